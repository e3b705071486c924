/*
 * Relays timed-effect events on map cells to the registered listeners through
 * ListenerSupport.dispatch.
 */
package com.bririnex.shurpg;

/**
 * Tells its listeners about the timed effects on map cells: added, removed, updated, run and
 * counted down.
 */
public final class Notifier extends ListenerSupport<Notifier.Listener> {
    public interface Listener {
        void onEffectChanged(MapCell cell, Follower effect);
    }

    /**
     * All five entry points dispatch this one action, so a listener gets the same onEffectChanged
     * call for an add, a removal, an update, a run or a tick, and cannot tell them apart.
     */
    private final Action2<Listener, MapCell, Follower> changed = (listener, cell, effect) -> listener.onEffectChanged(cell, effect);

    public void onAdd(MapCell cell, Follower effect) {
        dispatch(changed, cell, effect);
    }

    public void onRemove(MapCell cell, Follower effect) {
        dispatch(changed, cell, effect);
    }

    public void onUpdate(MapCell cell, Follower effect) {
        dispatch(changed, cell, effect);
    }

    public void onChange(MapCell cell, Follower effect) {
        dispatch(changed, cell, effect);
    }

    public void onTick(MapCell cell, Follower effect) {
        dispatch(changed, cell, effect);
    }
}
