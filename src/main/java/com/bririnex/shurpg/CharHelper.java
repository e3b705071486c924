package com.bririnex.shurpg;

/**
 * One of the game's helpers, created with the others by AppComponents.
 */
public final class CharHelper {
    public CharHelper(final AppComponents components, final GameState gameState) {
    }
}
