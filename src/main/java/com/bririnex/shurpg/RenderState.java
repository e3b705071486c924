package com.bririnex.shurpg;

/**
 * The game in play: the hero and its pet.
 */
public final class RenderState {
    public final PlayerStats stats;
    public EntityId partner;

    public RenderState(final PlayerStats stats) {
        this.stats = stats;
    }
}
