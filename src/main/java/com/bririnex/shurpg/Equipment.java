package com.bririnex.shurpg;

/** A piece of equipment lying on the map. */
public final class Equipment {
    /** rest: a resting place the main button uses; keyarea: a place the hero walks over. */
    public enum Status {
        /**
         * A new piece starts as found.
         */
        rest, keyarea, found
    }

    public final EntryValue position = new EntryValue();
    public Status status = Status.found;
}
