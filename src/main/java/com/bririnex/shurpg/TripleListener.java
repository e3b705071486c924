package com.bririnex.shurpg;

/**
 * Callbacks for a change carried by one, two or three values.
 */
public interface TripleListener {
    /**
     * Every variant passes the value from before the change as previous.
     */
    void onTripleChanged(EntityId fighter, EntryValue point, EntryValue previous);
    void onPairChanged(EntryValue point, EntryValue previous);
    void onSingleChanged(EntryValue previous);
}
