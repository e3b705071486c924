package com.bririnex.shurpg;

/**
 * The map controller: what happens to the hero and the map when a battle ends.
 */
public final class IntHelper {
    private final AppComponents components;
    private final GameState gameState;

    public IntHelper(final AppComponents components, final GameState gameState) {
        this.components = components;
        this.gameState = gameState;
    }

    /** The map screens: told when the hero falls (addCoins with the experience lost, none here). */
    public final PageEventDispatcher listeners = new PageEventDispatcher();

    /**
     * The hero fell: the battle ends without rewards, the hero is revived with full pools and the
     * death sound plays.
     */
    public void showGameOver() {
        components.battleController.finish(false);
        final PlayerStats hero = gameState.renderState.stats;
        hero.guard.fill();
        hero.gauge.fill();
        hero.focus.fill();
        SoundPlayer.play("death", 1, false);
        listeners.addCoins(0);
    }

    /** A challenge ended: the map is rebuilt without the opponent on the next frame. */
    public void endChallenge() {
        CalnoroApplication.sIsLoggingEnabled = true;
    }
}
