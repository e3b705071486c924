/*
 * Turns one ActionListener into a fan-out: each callback is handed to ListenerSupport.dispatch
 * together with a caller that knows which listener method to invoke, and markActed and highlight
 * also pass their fighter along.
 */
package com.bririnex.shurpg;

/**
 * Fans each ActionListener call of a battle out to every registered listener.
 */
public final class ActionQueue extends ListenerSupport<ActionListener> implements ActionListener {
    /**
     * Each caller is created once with the queue and reused on every call; it only names the
     * listener method to run and passes on either the fighter or nothing.
     */
    private final Action1<ActionListener, EntityId> actedCaller = (listener, fighter) -> listener.markActed(fighter);
    private final Action1<ActionListener, EntityId> highlightCaller = (listener, fighter) -> listener.highlight(fighter);
    private final Action0<ActionListener> refreshCaller = listener -> listener.refresh();
    private final Action0<ActionListener> advanceCaller = listener -> listener.advance();
    private final Action0<ActionListener> resetCaller = listener -> listener.reset();
    private final Action0<ActionListener> clearCaller = listener -> listener.clear();

    @Override
    public void markActed(EntityId fighter) {
        dispatch(actedCaller, fighter);
    }

    @Override
    public void highlight(EntityId fighter) {
        dispatch(highlightCaller, fighter);
    }

    @Override
    public void refresh() {
        dispatch(refreshCaller);
    }

    @Override
    public void advance() {
        dispatch(advanceCaller);
    }

    @Override
    public void reset() {
        dispatch(resetCaller);
    }

    @Override
    public void clear() {
        dispatch(clearCaller);
    }
}
