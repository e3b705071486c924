package com.bririnex.shurpg;

/**
 * Callbacks for a change carried by one, two or three values.
 */
public interface TripleListener {
    void onTripleChanged(EntityId entity, EntryValue next, EntryValue result);
    void onPairChanged(EntryValue next, EntryValue result);
    void onSingleChanged(EntryValue value);
}
