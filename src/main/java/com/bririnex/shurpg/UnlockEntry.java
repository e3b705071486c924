package com.bririnex.shurpg;

/**
 * One unlocked level of a quest key.
 */
public final class UnlockEntry {
    /**
     * Both fields are final; a changed level needs a new entry.
     */
    public final String key;
    public final int level;

    public UnlockEntry(final String key, final int level) {
        this.key = key;
        this.level = level;
    }
}
