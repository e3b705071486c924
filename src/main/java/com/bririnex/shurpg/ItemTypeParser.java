package com.bririnex.shurpg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Parses an item file (JSON) into GameEvents: an array of
 * <pre>
 * {"id", "name", "description", "icon": "items_weapons:0", "category", "rarity", "price", "tier",
 *  "equip": {"effects": [effect spec...], "stats": {"atk": 5, ...}},
 *  "use": {"self": [effect spec...], "other": [effect spec...], "effect": {"ap", "hp", "exp", "type"}},
 *  "rolls": [[range, scale], ...]}
 * </pre>
 * An effect spec is {@code {"condition", "amount", "duration", "chance"}} (chance optional:
 * always). The stats are the StatDelta bonuses without their "Bonus" suffix (guard, gauge, ap,
 * hp, atk, def, strikeMax, strike, agility, armor, extra, mp, magicAtk, magicArmor, castMax, cast,
 * magicStrength, focus), 0 when left out. An item of a category with a slot is worn and always
 * gets attrs; "use" makes an item usable; rolls fill roll1..4Range/Scale.
 */
public final class ItemTypeParser extends JsonParser<GameEvent> {
    private final TileImageRegistry tiles;
    private final Registry<EffectKey> actorConditions;
    private final Registry<GameEvent.Category> itemCategories;
    private final AssetLoader assets;

    public ItemTypeParser(final TileImageRegistry tiles, final Registry<EffectKey> actorConditions,
                          final Registry<GameEvent.Category> itemCategories, final AssetLoader assets) {
        super("Items");
        this.tiles = tiles;
        this.actorConditions = actorConditions;
        this.itemCategories = itemCategories;
        this.assets = assets;
    }

    @Override
    protected GameEvent build(final String id, final JSONObject entry) throws JSONException {
        final String icon = entry.getString("icon");
        // The frame is looked up before anything is built, and its result is not kept.
        tiles.getFrame(icon);
        final GameEvent.Category category = itemCategories.find(entry.getString("category"));
        // An unknown category stops the entry, and JsonParser adds the file kind and the id to the
        // message.
        if (category == null) {
            throw new IllegalArgumentException("unknown category " + entry.getString("category"));
        }
        // Enum valueOf throws IllegalArgumentException on an unknown rarity name, which is
        // reported the same way. A missing price counts as 0.
        final GameEvent item = new GameEvent(id, assets.translate(entry.getString("name")),
                assets.translate(entry.optString("description", "")), icon, category,
                GameEvent.ItemRarity.valueOf(entry.optString("rarity", GameEvent.ItemRarity.ordinary.name())),
                entry.optInt("price", 0));
        item.tier = entry.optInt("tier", 0);
        final JSONObject equip = entry.optJSONObject("equip");
        // A category with a slot gets attrs even without "equip". Its effects then stay null and
        // its bonuses are all zero.
        if (equip != null || category.slot != null) {
            item.attrs = new EquipAttributes();
            item.attrs.effects = equip == null ? null : parseSpecs(equip.optJSONArray("effects"), actorConditions);
            item.attrs.bonuses = parseStats(equip == null ? null : equip.optJSONObject("stats"));
        }
        item.modifier = parseModifier(entry.optJSONObject("use"), actorConditions);
        final JSONArray rolls = entry.optJSONArray("rolls");
        if (rolls != null) {
            // Only four roll fields exist. Rolls left out keep whatever the item already had.
            if (rolls.length() > 4) {
                throw new IllegalArgumentException("more than 4 rolls");
            }
            for (int r = 0; r < rolls.length(); r++) {
                // Each roll is a two-element array with the range first. A shorter array throws
                // JSONException.
                final ProtectedInt range = new ProtectedInt(rolls.getJSONArray(r).getInt(0));
                final ProtectedInt scale = new ProtectedInt(rolls.getJSONArray(r).getInt(1));
                if (r == 0) {
                    item.roll1Range = range;
                    item.roll1Scale = scale;
                } else if (r == 1) {
                    item.roll2Range = range;
                    item.roll2Scale = scale;
                } else if (r == 2) {
                    item.roll3Range = range;
                    item.roll3Scale = scale;
                } else {
                    item.roll4Range = range;
                    item.roll4Scale = scale;
                }
            }
        }
        return item;
    }

    /** The specs of an array of {"condition", "amount", "duration", "chance"}; null for null. */
    static EffectSpec[] parseSpecs(final JSONArray array, final Registry<EffectKey> actorConditions) throws JSONException {
        // A missing array gives null, while an empty array gives an empty array.
        if (array == null) {
            return null;
        }
        final EffectSpec[] specs = new EffectSpec[array.length()];
        for (int i = 0; i < specs.length; i++) {
            final JSONObject spec = array.getJSONObject(i);
            final EffectKey key = actorConditions.find(spec.getString("condition"));
            if (key == null) {
                throw new IllegalArgumentException("unknown actor condition " + spec.getString("condition"));
            }
            // A missing or JSON null chance gives a null chance. Amount and duration are required.
            specs[i] = new EffectSpec(key, spec.getInt("amount"), spec.getInt("duration"),
                    spec.isNull("chance") ? null : Integer.valueOf(spec.getInt("chance")));
        }
        return specs;
    }

    /** The modifier of {"self": [...], "other": [...], "effect": {...}}; null for null. */
    static ItemModifier parseModifier(final JSONObject object, final Registry<EffectKey> actorConditions) throws JSONException {
        if (object == null) {
            return null;
        }
        final ItemModifier modifier = new ItemModifier();
        modifier.selfEffects = parseSpecs(object.optJSONArray("self"), actorConditions);
        modifier.otherEffects = parseSpecs(object.optJSONArray("other"), actorConditions);
        modifier.effect = ActorConditionsParser.parseEffect(object.optJSONObject("effect"));
        return modifier;
    }

    /**
     * A StatDelta with the given bonuses, signed the way CombatStatManager.applyStatDelta checks
     * it. A null object gives one that changes nothing.
     */
    private static StatDelta parseStats(final JSONObject stats) throws JSONException {
        final StatDelta delta = new StatDelta();
        if (stats == null) {
            return delta;
        }
        // Keys may come in any order. Each key sets one bonus, and the bonuses not named keep
        // their zero.
        for (final Iterator<String> keys = stats.keys(); keys.hasNext(); ) {
            final String name = keys.next();
            final ProtectedInt value = new ProtectedInt(stats.getInt(name));
            switch (name) {
                case "guard": delta.guardBonus = value; break;
                case "gauge": delta.gaugeBonus = value; break;
                case "ap": delta.apBonus = value; break;
                case "hp": delta.hpBonus = value; break;
                case "atk": delta.atkBonus = value; break;
                case "def": delta.defBonus = value; break;
                case "strikeMax": delta.strikeMaxBonus = value; break;
                case "strike": delta.strikeBonus = value; break;
                case "agility": delta.agilityBonus = value; break;
                case "armor": delta.armorBonus = value; break;
                case "extra": delta.extraBonus = value; break;
                case "mp": delta.mpBonus = value; break;
                case "magicAtk": delta.magicAtkBonus = value; break;
                case "magicArmor": delta.magicArmorBonus = value; break;
                case "castMax": delta.castMaxBonus = value; break;
                case "cast": delta.castBonus = value; break;
                case "magicStrength": delta.magicStrengthBonus = value; break;
                case "focus": delta.focusBonus = value; break;
                // A misspelt stat name stops the entry instead of being ignored.
                default: throw new IllegalArgumentException("unknown stat " + name);
            }
        }
        // The order of CombatStatManager.applyStatDelta's check; apBonus is not part of it.
        delta.sig = "mo" + delta.guardBonus.getValue() + delta.gaugeBonus.getValue() + delta.hpBonus.getValue()
                + delta.atkBonus.getValue() + delta.agilityBonus.getValue() + delta.strikeMaxBonus.getValue()
                + delta.strikeBonus.getValue() + delta.defBonus.getValue() + delta.extraBonus.getValue()
                + delta.armorBonus.getValue() + delta.mpBonus.getValue() + delta.magicAtkBonus.getValue()
                + delta.magicArmorBonus.getValue() + delta.castMaxBonus.getValue() + delta.castBonus.getValue()
                + delta.magicStrengthBonus.getValue() + delta.focusBonus.getValue();
        // With guard 5 and atk 3 only, the signature is "mo5003" followed by thirteen zeros.
        return delta;
    }
}
