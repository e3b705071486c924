package com.bririnex.shurpg;

/**
 * The game in play: the hero and its pet.
 */
public final class RenderState {
    public final PlayerStats stats;
    public EntityId partner;
    /** The combat log, newest first; the map screen shows the newest. */
    public final java.util.ArrayDeque<String> messages = new java.util.ArrayDeque<String>();

    /** The save the game came from, and whether it changed in a battle since. */
    public final SaveInfo saveInfo = new SaveInfo();
    /** The save file a screen picks the fighters from (the current save). */
    public java.io.File pickSource;
    /** The hero screen's tab shown last (HeroinfoActivity restores it). */
    public String lastTabTag;

    public static final class SaveInfo {
        public java.io.File file;
        public boolean dirty;
    }

    /**
     * Only stats is needed up front; partner, pickSource and lastTabTag start null.
     */
    public RenderState(final PlayerStats stats) {
        this.stats = stats;
    }
}
