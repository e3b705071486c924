package com.bririnex.shurpg;

/**
 * Callbacks for the order in which the fighters of a battle act: a fighter is highlighted when its
 * turn comes and marked once it has acted; the order is refreshed, advanced, reset and cleared
 * with the rounds.
 */
public interface ActionListener {
    /**
     * Called once the fighter has acted; highlight marks whose turn comes.
     */
    void markActed(EntityId fighter);
    void highlight(EntityId fighter);
    void refresh();
    void advance();
    void reset();
    void clear();
}
