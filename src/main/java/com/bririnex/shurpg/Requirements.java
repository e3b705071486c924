package com.bririnex.shurpg;

/**
 * The requirements that a map's keys and portals name (their requireType, requireId and
 * requireValue); QuestRules tells whether the hero meets one.
 */
public final class Requirements {
    /**
     * Only a holder for Key, never instantiated.
     */
    private Requirements() {
    }

    /** One requirement: a quest stage reached, items held or given, monsters killed, a skill level or an item worn. */
    public static final class Key {
        /** The kinds of requirement, named as a map's requireType names them. */
        public enum Type {
            /**
             * Names must match the map's requireType text exactly; canComplete treats any type
             * without its own case as wear.
             */
            questProgress, inventoryRemove, inventoryKeep, killedMonster, skillLevel, wear
        }

        public final Type type;
        public final String id;
        public final int value;

        public Key(final Type type, final String id, final int value) {
            this.type = type;
            this.id = id;
            this.value = value;
        }
    }
}
