package com.bririnex.shurpg;

/**
 * One of the game's helpers, created with the others by AppComponents.
 */
public final class IfHelper {
    /**
     * Takes the same arguments as the other helpers; it keeps neither.
     */
    public IfHelper(final AppComponents components, final GameState gameState) {
    }
}
