package com.bririnex.shurpg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an actor condition file (JSON) into EffectKeys: an array of
 * {@code {"id", "kind", "icon", "persistent", "global", "onStart", "onEnd", "active"}}. The id is
 * the key's name (saves name a condition by it); kind is blood, buff (the default) or debuff; icon
 * is an image reference ("actorconditions_1:3"); onStart, onEnd and active are effects
 * {@code {"ap", "hp", "exp", "type"}} (see parseEffect), each optional.
 */
public final class ActorConditionsParser extends JsonParser<EffectKey> {
    private final TileImageRegistry tiles;

    public ActorConditionsParser(final TileImageRegistry tiles, final AssetLoader assets) {
        super("Actor conditions");
        this.tiles = tiles;
    }

    @Override
    protected EffectKey build(final String id, final JSONObject entry) throws JSONException {
        final EffectKey key = new EffectKey();
        key.name = id;
        if (!entry.isNull("kind")) {
            // valueOf throws IllegalArgumentException for a kind outside the enum, so a misspelled
            // kind fails the entry rather than keeping the default.
            key.kind = EffectKey.Kind.valueOf(entry.getString("kind"));
        }
        if (!entry.isNull("icon")) {
            tiles.getFrame(entry.getString("icon"));
        }
        key.isPersistent = entry.optBoolean("persistent", false);
        key.isGlobal = entry.optBoolean("global", false);
        key.onStart = parseEffect(entry.optJSONObject("onStart"));
        key.onEnd = parseEffect(entry.optJSONObject("onEnd"));
        key.activeEffect = parseEffect(entry.optJSONObject("active"));
        return key;
    }

    private static Integer optInteger(final JSONObject object, final String name) throws JSONException {
        // isNull is true for a missing key and for JSON null, so both give null rather than 0.
        return object.isNull(name) ? null : Integer.valueOf(object.getInt(name));
    }

    /**
     * An effect {@code {"ap", "hp", "exp", "type"}}: the change to the AP pool (apAmount), the hp
     * pool (hpAmount) and experience (expAmount), each optional, and the EffectTable.EffectType to
     * show (optional). Null for a null object.
     */
    static ItemEffect parseEffect(final JSONObject object) throws JSONException {
        if (object == null) {
            return null;
        }
        // A missing or null type passes null to parse; the three amounts stay null when absent.
        return new ItemEffect(optInteger(object, "ap"), optInteger(object, "hp"), optInteger(object, "exp"),
                EffectTable.EffectType.parse(object.isNull("type") ? null : object.getString("type"), null));
    }
}
