package com.bririnex.shurpg;

/**
 * Starts the game: loads the game data once when the application comes up, and holds whether the
 * game is paused and whether its screens' checks and listeners are enabled.
 */
public final class StartParams {
    private final GameState gameState;
    private final CalnoroApplication app;
    public boolean paused;
    public boolean enabled = true;
    private boolean loaded;

    public StartParams(final GameState gameState, final AppComponents components, final CalnoroApplication app) {
        this.gameState = gameState;
        this.app = app;
    }

    public void load() {
        // Repeated calls return without touching the resources again.
        if (!loaded) {
            ResourceLoader.loadAll(gameState, app.getResources());
            // This is set only after loadAll returns, so a load that throws is tried again on the
            // next call.
            loaded = true;
        }
    }
}
