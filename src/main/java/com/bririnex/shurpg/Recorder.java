package com.bririnex.shurpg;

/**
 * Tells its listeners that a map cell's pools changed (AP, hp, costs), so that bars and labels can
 * be redrawn.
 */
public final class Recorder extends ListenerSupport<Recorder.Listener> {
    public interface Listener {
        void onPoolsChanged(MapCell cell);
    }

    /**
     * All four methods send the same onPoolsChanged, and the value given to onHp and onAp never
     * reaches listeners.
     */
    private final Action1<Listener, MapCell> changed = (listener, cell) -> listener.onPoolsChanged(cell);

    public void flush(MapCell cell) {
        dispatch(changed, cell);
    }

    public void flushGuard(MapCell cell) {
        dispatch(changed, cell);
    }

    public void onHp(MapCell cell, int value) {
        dispatch(changed, cell);
    }

    public void onAp(MapCell cell, int value) {
        dispatch(changed, cell);
    }
}
