package com.bririnex.shurpg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses a drop list file (JSON): an array of
 * {@code {"id", "money", "items": [{"item", "min", "max", "chance"}, ...]}}; chance is a percent
 * (default 100), max defaults to min and min to 1. Every item must be a loaded item.
 */
public final class DropListParser implements Registry.Parser<DropList> {
    private final Registry<GameEvent> items;

    public DropListParser(final Registry<GameEvent> items) {
        this.items = items;
    }

    @Override
    public Map<String, DropList> parse(final String text) {
        if (text == null) {
            throw new IllegalArgumentException("Drop lists: the file could not be read");
        }
        final Map<String, DropList> result = new LinkedHashMap<String, DropList>();
        String id = null;
        try {
            final JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject entry = array.getJSONObject(i);
                id = entry.getString("id");
                final DropList dropList = new DropList(id, entry.optInt("money", 0));
                final JSONArray drops = entry.optJSONArray("items");
                for (int d = 0; drops != null && d < drops.length(); d++) {
                    final JSONObject drop = drops.getJSONObject(d);
                    final String itemId = drop.getString("item");
                    if (items.find(itemId) == null) {
                        throw new IllegalArgumentException("unknown item " + itemId);
                    }
                    final int min = drop.optInt("min", 1);
                    final int max = drop.optInt("max", min);
                    if (min < 0 || max < min) {
                        throw new IllegalArgumentException("bad count " + min + ".." + max + " of " + itemId);
                    }
                    dropList.drops.add(new DropList.Drop(itemId, min, max, drop.optInt("chance", 100)));
                }
                result.put(id, dropList);
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Drop lists: bad entry " + id, e);
        }
        return result;
    }
}
