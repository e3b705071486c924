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

    /** The screens told where the hero's moves took it (the d-pad of the Android game screen). */
    public final MapNotifier listeners = new MapNotifier();

    /** Whether the player's touches move the hero. */
    public boolean enabled = true;

    /**
     * The same switch as release and pickNext, set directly.
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /** Takes the hero from the player: touches no longer move it. */
    public void release() {
        enabled = false;
    }

    /** The hero is the player's to move again. */
    public void pickNext() {
        enabled = true;
    }

    /** After a screen that changed the hero's gear: its stats are rebuilt from its base stats. */
    public static void pick(final java.io.File source, final PlayerStats hero) {
        // The file is not read; only the hero's stats are rebuilt.
        hero.syncStats();
    }
}
