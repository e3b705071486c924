package com.bririnex.shurpg;

/**
 * The battle side of the game: the current map (its monster teams and drops), the turn and the
 * kill counts.
 */
public final class BattleSetup {
    public PairKey field;
    public final Turn turn = new Turn();
    /**
     * Not final, unlike turn, so a new StatsTracker can replace it.
     */
    public StatsTracker killCounts = new StatsTracker();
}
