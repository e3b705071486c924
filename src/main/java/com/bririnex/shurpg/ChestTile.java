package com.bririnex.shurpg;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bag of loot: money and items (item id to count), from a drop list, a chest or a defeated
 * monster.
 */
public final class ChestTile {
    public final EntryValue position = new EntryValue();
    public ProtectedInt money = new ProtectedInt(0);
    public final Map<String, Integer> items = new LinkedHashMap<String, Integer>();

    public void add(final String itemId, final int count) {
        final Integer held = items.get(itemId);
        items.put(itemId, (held == null ? 0 : held) + count);
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }
}
