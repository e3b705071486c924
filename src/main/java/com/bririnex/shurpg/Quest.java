package com.bririnex.shurpg;

import java.util.ArrayList;
import java.util.List;

/**
 * A quest from the game data: its id (the key that PlayerStats.unlock and isUnlocked name, for
 * example "keyjianxia02"), its name and its stages. The hero reaches a stage by unlocking the
 * quest's key at the stage's progress value.
 */
public final class Quest {
    /** One stage of the quest and the text of its log entry. */
    public static final class Stage {
        /**
         * The value unlock must reach for isUnlocked(id, progress) to count this stage; the quest
         * log then lists it.
         */
        public final int progress;
        public final String logText;

        public Stage(final int progress, final String logText) {
            this.progress = progress;
            this.logText = logText;
        }
    }

    public final String id;
    public final String name;
    /**
     * Kept in the order of the file's stages array.
     */
    public final List<Stage> stages = new ArrayList<Stage>();

    public Quest(final String id, final String name) {
        this.id = id;
        this.name = name;
    }
}
