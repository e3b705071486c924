package com.bririnex.shurpg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an item category file (JSON): an array of {@code {"id", "name", "slot"}}, where slot is
 * the BuffType.Slot that items of the category are worn in (weapon, shield, shenyu, zmoka) and
 * is left out for items that are not worn.
 */
public final class ItemCategoryParser extends JsonParser<GameEvent.Category> {
    private final AssetLoader assets;

    public ItemCategoryParser(final AssetLoader assets) {
        super("Item categories");
        this.assets = assets;
    }

    @Override
    protected GameEvent.Category build(final String id, final JSONObject entry) throws JSONException {
        // isNull is true for a missing key and for a JSON null alike, so both give no slot.
        final String slot = entry.isNull("slot") ? null : entry.getString("slot");
        // The name goes through translate; an unknown slot name makes valueOf throw
        // IllegalArgumentException.
        return new GameEvent.Category(id, assets.translate(entry.getString("name")),
                        slot == null ? null : BuffType.Slot.valueOf(slot));
    }
}
