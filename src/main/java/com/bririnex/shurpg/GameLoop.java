package com.bririnex.shurpg;

/**
 * The game loop: the battle panel, pausing and resuming.
 */
public final class GameLoop {
    private final AppComponents components;
    private final GameState gameState;

    public GameLoop(final AppComponents components, final GameState gameState) {
        this.components = components;
        this.gameState = gameState;
    }

    /** The screens draw the battle panel from setup.turn every frame, so there is nothing to push. */
    public void refreshStatus() {
    }

    public void refreshButtons() {
    }

    /** A new round: every monster of the map may act again. */
    public void onRoundStart() {
        // The battle panel reads this flag from setup.turn on its next frame.
        gameState.setup.turn.active = true;
    }

    public void closeBattle() {
        gameState.setup.turn.active = false;
    }

    /** Back to walking the map: the hero's pools are kept as the battle left them. */
    public void returnToMap() {
        // Clears the tile the hero picked in battle.
        gameState.setup.turn.selectedPoint = null;
    }

    /** Whether the game is paused (the app left the screen). */
    public boolean paused;

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Back on the screen: the battle panel is shown again as the turn left it. */
    public void showMenu() {
        // Both are empty: the panel is drawn from setup.turn, so showing it again needs no state
        // pushed.
        refreshStatus();
        refreshButtons();
    }

    /** Everyone on the map revives: each monster back to its card's stats with full pools. */
    public void resetAll() {
        // Before any map is entered there is no one to revive.
        if (gameState.setup.field == null) {
            return;
        }
        for (final Team team : gameState.setup.field.teams) {
            for (final EntityId member : team.members) {
                // Each member goes back to its card's stats, then to full pools.
                member.restore();
            }
        }
    }
}
