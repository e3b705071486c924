package com.bririnex.shurpg;

/**
 * The hero's place in the game in play (AppComponents.store): restore takes the hero back to the
 * revive point, commit has the map screen rebuild the map around the hero as it is now (after a
 * rebirth).
 */
public final class HeroStore {
    private final GameState gameState;

    public HeroStore(final GameState gameState) {
        this.gameState = gameState;
    }

    /** The map is rebuilt on the map screen's next frame. */
    public void commit() {
        // Only sets the flag; the map screen does the rebuild on its next frame.
        CalnoroApplication.sMapRebuildPending = true;
    }

    /** Back to the revive point: the start tile of the home map (where a new game starts). */
    public void restore() {
        // Needs a game in play: renderState is null until one is started or loaded.
        final PlayerStats hero = gameState.renderState.stats;
        // The map changes before the position, so the start tile is read on the home map.
        gameState.setup.field = gameState.worldMap.getMap("home");
        hero.position.x = StartScreen.START_X;
        hero.position.y = StartScreen.START_Y;
    }
}
