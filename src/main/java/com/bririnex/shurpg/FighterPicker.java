package com.bririnex.shurpg;

/**
 * The player's hold on the hero: whether touches move it.
 */
public final class FighterPicker {
    private final AppComponents components;
    private final GameState gameState;

    public FighterPicker(final AppComponents components, final GameState gameState) {
        this.components = components;
        this.gameState = gameState;
    }

    /** Whether the player's touches move the hero. */
    public boolean enabled = true;

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
