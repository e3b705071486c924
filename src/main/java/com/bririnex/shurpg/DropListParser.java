package com.bririnex.shurpg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a drop list file (JSON): an array of
 * {@code {"id", "money", "items": [{"item", "min", "max", "chance"}, ...]}}; chance is a percent
 * (default 100), max defaults to min and min to 1. Every item must be a loaded item.
 */
public final class DropListParser extends JsonParser<DropList> {
    private final Registry<GameEvent> items;

    public DropListParser(final Registry<GameEvent> items) {
        super("Drop lists");
        this.items = items;
    }

    @Override
    protected DropList build(final String id, final JSONObject entry) throws JSONException {
        final DropList dropList = new DropList(id, entry.optInt("money", 0));
        final JSONArray drops = entry.optJSONArray("items");
        for (int d = 0; drops != null && d < drops.length(); d++) {
            final JSONObject drop = drops.getJSONObject(d);
            final String itemId = drop.getString("item");
            // Items must be loaded before drop lists, or every item here counts as unknown.
            if (items.find(itemId) == null) {
                throw new IllegalArgumentException("unknown item " + itemId);
            }
            final int min = drop.optInt("min", 1);
            final int max = drop.optInt("max", min);
            // Rejected here because createLoot's nextInt throws when max is below min.
            if (min < 0 || max < min) {
                throw new IllegalArgumentException("bad count " + min + ".." + max + " of " + itemId);
            }
            // chance is not range-checked: above 100 acts as 100, and 0 or below never drops.
            dropList.drops.add(new DropList.Drop(itemId, min, max, drop.optInt("chance", 100)));
        }
        return dropList;
    }
}
