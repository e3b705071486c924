package com.bririnex.shurpg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A bag of items by id with their counts: a merchant's stock (EntityId.getItemEntry), and the
 * hero's bag, which BuffType extends with the worn items and the money. Ids resolve through the
 * game data's items.
 */
public class ItemEntry {
    /** One kind of item in the bag: the item and how many of it are held. */
    public static final class Slot {
        public final GameEvent item;
        public final int count;

        public Slot(final GameEvent item, final int count) {
            this.item = item;
            this.count = count;
        }
    }

    /**
     * Insertion order is kept, and an id stays in its place even after its count falls to zero.
     */
    protected final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();

    public int count(final String id) {
        final Integer count = counts.get(id);
        return count == null ? 0 : count;
    }

    public boolean has(final String id) {
        return count(id) > 0;
    }

    /** Puts count of the item in the bag; a negative count takes them out. */
    public void add(final String id, final int count) {
        // An id never seen counts from 0. The count may go to zero or below, and the entry stays.
        counts.put(id, count(id) + count);
    }

    /** The kinds of item held, in the order they came in. */
    public List<Slot> entries() {
        final List<Slot> list = new ArrayList<Slot>();
        for (final Map.Entry<String, Integer> item : counts.entrySet()) {
            final GameEvent type = CalnoroApplication.sPlayer.items.find(item.getKey());
            // Ids at zero or below, and ids the items data doesn't know, are left out.
            if (item.getValue() > 0 && type != null) {
                list.add(new Slot(type, item.getValue()));
            }
        }
        return list;
    }
}
