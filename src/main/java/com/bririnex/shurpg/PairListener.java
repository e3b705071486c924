package com.bririnex.shurpg;

/**
 * Callbacks for an entry of a map being added, removed or updated.
 */
public interface PairListener {
    void onEntryAdded(PairKey key, EntryValue value);
    void onEntryRemoved(PairKey key, EntryValue value);
    /**
     * Unlike the other two callbacks, an update passes a PairPayload, not the EntryValue.
     */
    void onEntryUpdated(PairKey key, PairPayload value);
}
