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
        public final int progress;
        public final String logText;

        public Stage(final int progress, final String logText) {
            this.progress = progress;
            this.logText = logText;
        }
    }

    /**
     * A requirement that a map's key or portal names (its requireType, requireId and
     * requireValue): a quest stage reached, items held or given, monsters killed, a skill level
     * or an item worn.
     */
    public static final class Entry {
        /** The kinds of requirement, named as a map's requireType names them. */
        public enum Progress {
            questProgress, inventoryRemove, inventoryKeep, killedMonster, skillLevel, wear
        }

        public final Progress type;
        public final String id;
        public final int value;

        public Entry(final Progress type, final String id, final int value) {
            this.type = type;
            this.id = id;
            this.value = value;
        }
    }

    public final String id;
    public final String name;
    public final List<Stage> stages = new ArrayList<Stage>();

    public Quest(final String id, final String name) {
        this.id = id;
        this.name = name;
    }
}
