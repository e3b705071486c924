package com.bririnex.shurpg;

/**
 * The game's settings: full screen, and the delay in ms between the steps of a battle's
 * animations (0 runs them at once).
 */
public final class GameBinder {
    public boolean fullScreen = true;
    public ProtectedInt animationDelay = new ProtectedInt(300);
}
