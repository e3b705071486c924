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
        // A missing item starts from 0, so repeated adds of one id sum.
        items.put(itemId, (held == null ? 0 : held) + count);
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    /** One bag holding the money and items of all the bags. */
    public static ChestTile merge(final java.util.Collection<ChestTile> bags) {
        final ChestTile all = new ChestTile();
        for (final ChestTile bag : bags) {
            // Builds a fresh bag; the bags passed in are not changed.
            all.money = all.money.plus(bag.money.getValue());
            for (final Map.Entry<String, Integer> item : bag.items.entrySet()) {
                all.add(item.getKey(), item.getValue());
            }
        }
        return all;
    }

    /** Holds an item of the rare rarities or above. */
    public boolean isRare() {
        for (final String id : items.keySet()) {
            final GameEvent item = CalnoroApplication.sPlayer.items.find(id);
            // Anything ranked after quest in ItemRarity's declared order counts as rare, so
            // reordering the enum changes this.
            if (item != null && item.rarity != null && item.rarity.ordinal() > GameEvent.ItemRarity.quest.ordinal()) {
                return true;
            }
        }
        return false;
    }

    /** A chest that still holds loot: it opens when the hero steps on it or presses the main button there. */
    public boolean isOpen() {
        // Money alone keeps a chest open even when it holds no items.
        return hasItems() || money.getValue() > 0;
    }
}
