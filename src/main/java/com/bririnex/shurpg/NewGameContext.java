package com.bririnex.shurpg;

/**
 * What a new game starts from: the loaded game data.
 */
public final class NewGameContext {
    /** The item with that id in the loaded game data, or null. */
    public static GameEvent resolve(final String id) {
        // Reads the shared CalnoroApplication.sPlayer, so that must be set before any lookup.
        return CalnoroApplication.sPlayer.items.find(id);
    }
}
