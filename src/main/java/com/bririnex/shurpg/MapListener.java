package com.bririnex.shurpg;

/** Callbacks for the hero's place in the world: the map and tile it is on, and its quests there. */
public interface MapListener {
    void onMapChange(PairKey map, EntryValue position);
    /**
     * The new tile comes first, then the tile that was left.
     */
    void onTileChanged(EntryValue position, EntryValue previous);
    /**
     * Gets the map being left and the position on it.
     */
    void onMapLeft(PairKey map, EntryValue position);
    void onQuestBound(PairKey quest, EntityId hero);
    void onQuestRemoved(PairKey quest, EntityId hero, ResultValue result);
    void onQuestUnbound(PairKey quest, EntryValue position);
    void onDialogClosed(PairKey npc, EntryValue position);
}
