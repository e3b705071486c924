package com.bririnex.shurpg;

/**
 * The name of the skill an item refers to, marked once it has been looked up.
 */
public final class SkillRef {
    public final String name;
    public boolean used;

    public SkillRef(final String name) {
        this.name = name;
    }

    /**
     * The flag is only ever set here, never cleared.
     */
    public void markUsed() {
        used = true;
    }
}
