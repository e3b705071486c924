package com.bririnex.shurpg;

/**
 * Tells its listeners that a cell's stats were rebuilt, or that an effect changed a pool by an
 * amount (shown as a heal or hit number).
 */
public final class Refresher extends ListenerSupport<Refresher.Listener> {
    public interface Listener {
        void onRefresh(MapCell cell);

        void onEffectAmount(EffectTable.EffectType type, int amount);
    }

    /**
     * One action per listener method; the refresh overload called decides which one fires.
     */
    private final Action1<Listener, MapCell> refreshed = (listener, cell) -> listener.onRefresh(cell);
    /**
     * amount is boxed to fit Action2, and listeners get it back as an int.
     */
    private final Action2<Listener, EffectTable.EffectType, Integer> amounts = (listener, type, amount) -> listener.onEffectAmount(type, amount);

    public void refresh(MapCell cell) {
        dispatch(refreshed, cell);
    }

    public void refresh(EffectTable.EffectType type, int amount) {
        dispatch(amounts, type, amount);
    }
}
