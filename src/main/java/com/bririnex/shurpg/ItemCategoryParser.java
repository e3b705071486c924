package com.bririnex.shurpg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses an item category file (JSON): an array of {@code {"id", "name", "slot"}}, where slot is
 * the BuffType.Slot that items of the category are worn in (weapon, shield, shenyu, zmoka) and
 * is left out for items that are not worn.
 */
public final class ItemCategoryParser implements Registry.Parser<GameEvent.Category> {
    private final AssetLoader assets;

    public ItemCategoryParser(final AssetLoader assets) {
        this.assets = assets;
    }

    @Override
    public Map<String, GameEvent.Category> parse(final String text) {
        final Map<String, GameEvent.Category> result = new LinkedHashMap<String, GameEvent.Category>();
        if (text == null) {
            throw new IllegalArgumentException("Item categories: the file could not be read");
        }
        String id = null;
        try {
            final JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject entry = array.getJSONObject(i);
                id = entry.getString("id");
                final String slot = entry.isNull("slot") ? null : entry.getString("slot");
                result.put(id, new GameEvent.Category(id, assets.translate(entry.getString("name")),
                        slot == null ? null : BuffType.Slot.valueOf(slot)));
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Item categories: bad entry " + id, e);
        }
        return result;
    }
}
