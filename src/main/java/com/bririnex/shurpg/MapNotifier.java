/*
 * Each override forwards its arguments unchanged through ListenerSupport's dispatch, so listeners
 * run in the order they were added, a listener added twice is called once, and one added or
 * removed mid-call does not change that call. Because it implements MapListener itself, a single
 * instance can be handed to code that expects one listener.
 */
package com.bririnex.shurpg;

/**
 * Fans each MapListener call out to every registered listener: the screens told where the hero
 * moved (FighterPicker.listeners).
 */
public final class MapNotifier extends ListenerSupport<MapListener> implements MapListener {
    @Override
    public void onMapChange(final PairKey map, final EntryValue position) {
        dispatch((listener, a, b) -> listener.onMapChange(a, b), map, position);
    }

    @Override
    public void onTileChanged(final EntryValue position, final EntryValue previous) {
        dispatch((listener, a, b) -> listener.onTileChanged(a, b), position, previous);
    }

    @Override
    public void onMapLeft(final PairKey map, final EntryValue position) {
        dispatch((listener, a, b) -> listener.onMapLeft(a, b), map, position);
    }

    @Override
    public void onQuestBound(final PairKey quest, final EntityId hero) {
        dispatch((listener, a, b) -> listener.onQuestBound(a, b), quest, hero);
    }

    @Override
    public void onQuestRemoved(final PairKey quest, final EntityId hero, final ResultValue result) {
        // The only three-argument callback here, so it uses the three-argument dispatch.
        dispatch((listener, a, b, c) -> listener.onQuestRemoved(a, b, c), quest, hero, result);
    }

    @Override
    public void onQuestUnbound(final PairKey quest, final EntryValue position) {
        dispatch((listener, a, b) -> listener.onQuestUnbound(a, b), quest, position);
    }

    @Override
    public void onDialogClosed(final PairKey npc, final EntryValue position) {
        dispatch((listener, a, b) -> listener.onDialogClosed(a, b), npc, position);
    }
}
