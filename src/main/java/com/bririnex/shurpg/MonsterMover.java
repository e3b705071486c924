package com.bririnex.shurpg;

/**
 * Moves the monsters of a battle across the map.
 */
public final class MonsterMover {
    private final GameState gameState;

    public MonsterMover(final AppComponents components, final GameState gameState) {
        this.gameState = gameState;
    }

    /** On the open map every tile can be reached. */
    public boolean hasPath(final EntityId fighter, final EntryValue target) {
        // Any non-null target counts as reachable.
        return target != null;
    }

    /** Moves the monster one tile toward the hero, stopping next to it. */
    public void moveToward(final EntityId fighter, final PairKey field) {
        final EntryValue step = fighter.reach.stepToward(gameState.renderState.stats.position);
        // A step onto the hero's own tile is skipped: from (2,2) with the hero at (3,3), the
        // monster stays where it is.
        if (!step.sameAs(gameState.renderState.stats.position)) {
            fighter.reach.moveTo(step);
        }
    }
}
