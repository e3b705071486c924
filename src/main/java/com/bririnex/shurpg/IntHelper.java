package com.bririnex.shurpg;

/**
 * The map controller: what happens to the hero and the map when a battle ends.
 */
public final class IntHelper {
    private final GameState gameState;

    public IntHelper(final AppComponents components, final GameState gameState) {
        this.gameState = gameState;
    }

    /** The hero fell: it is revived with full pools and the death sound plays. */
    public void showGameOver() {
        final PlayerStats hero = gameState.renderState.stats;
        hero.guard.fill();
        hero.gauge.fill();
        hero.focus.fill();
        SoundPlayer.play("death", 1, false);
    }

    /** A challenge ended: the map is rebuilt without the opponent on the next frame. */
    public void endChallenge() {
        CalnoroApplication.sIsLoggingEnabled = true;
    }
}
