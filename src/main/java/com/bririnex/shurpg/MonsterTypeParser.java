package com.bririnex.shurpg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a monster file (JSON) into CharacterCards: an array of
 * <pre>
 * {"id", "name", "key" (default: id), "level", "kind" (monster, npc, mchongwu, mtiaozhan),
 *  "aiMode", "unique", "phrase" (an NPC's conversation id), "faction",
 *  "texture": "moguai01:0", "icon", "idleFrames", "attackFrames", "hurtFrames", "droplist",
 *  "maxHp", "maxAp", "moveCost", "attackCost", "attackChance", "damage": [min, max],
 *  "criticalSkill", "criticalMultiplier", "blockChance", "damageResistance",
 *  "maxMana", "mattackCost", "mattackChance", "mdamage": [min, max], "mblockChance",
 *  "mdamageResistance", "requiredItem" (-1: none), "requiredCount", "rank", "score",
 *  "hitEffects": [{"self": [...], "other": [...], "effect": {...}}, ...]}
 * </pre>
 * maxHp, maxAp, attackCost, attackChance and damage are required; the other numbers default to
 * 0, criticalMultiplier to 1 and requiredItem to -1. The card's signature is computed from its
 * stats as CharacterCard describes.
 */
public final class MonsterTypeParser extends JsonParser<CharacterCard> {
    private final DropListRegistry dropLists;
    private final Registry<EffectKey> actorConditions;
    private final TileImageRegistry tiles;
    private final AssetLoader assets;

    public MonsterTypeParser(final DropListRegistry dropLists, final Registry<EffectKey> actorConditions,
                             final TileImageRegistry tiles, final AssetLoader assets) {
        super("Monsters");
        this.dropLists = dropLists;
        this.actorConditions = actorConditions;
        this.tiles = tiles;
        this.assets = assets;
    }

    private static String optString(final JSONObject object, final String name) throws JSONException {
        // A missing key and a JSON null both give null.
        return object.isNull(name) ? null : object.getString(name);
    }

    /** A [min, max] range as an IntPair (first the upper end, second the lower). */
    private static IntPair range(final JSONObject object, final String name, final boolean required) throws JSONException {
        // Only an optional range may be missing, and it then counts as [0, 0].
        if (!required && object.isNull(name)) {
            return new IntPair(0, 0);
        }
        final JSONArray pair = object.getJSONArray(name);
        final int min = pair.getInt(0);
        final int max = pair.getInt(1);
        // Equal ends are allowed, and [2, 5] becomes IntPair(5, 2).
        if (min > max) {
            throw new IllegalArgumentException(name + " has its minimum above its maximum");
        }
        return new IntPair(max, min);
    }

    /**
     * "mo" followed by the stats in the order EntityId's stats are checked against a card
     * (CharacterCard's javadoc): the ranges count with their middle value and the critical
     * multiplier as ProtectedFloat gives it back.
     */
    private static String signature(final int maxHp, final int maxAp, final int attackCost, final int attackChance,
                            final IntPair damage, final int criticalSkill, final float criticalMultiplier,
                            final int blockChance, final int damageResistance, final int maxMana,
                            final int mattackCost, final int mattackChance, final IntPair mdamage,
                            final int mblockChance, final int mdamageResistance, final int requiredItem) {
        // maxHp comes before maxAp here, while the CharacterCard constructor takes maxAp first.
        return "mo" + maxHp + maxAp + attackCost + attackChance + damage.encode() + criticalSkill
                + new ProtectedFloat(criticalMultiplier).getValue() + blockChance + damageResistance + maxMana
                + mattackCost + mattackChance + mdamage.encode() + mblockChance + mdamageResistance + requiredItem;
    }

    @Override
    protected CharacterCard build(final String id, final JSONObject entry) throws JSONException {
        final String texture = entry.getString("texture");
        // The icon falls back to the texture. Both frames are looked up before the card is built.
        tiles.getFrame(texture);
        final String icon = entry.isNull("icon") ? texture : entry.getString("icon");
        tiles.getFrame(icon);

        final JSONArray hitArray = entry.optJSONArray("hitEffects");
        ItemModifier[] hitEffects = null;
        if (hitArray != null) {
            hitEffects = new ItemModifier[hitArray.length()];
            // A hit effect that is not a JSON object throws JSONException, which stops the whole
            // entry.
            for (int h = 0; h < hitEffects.length; h++) {
                hitEffects[h] = ItemTypeParser.parseModifier(hitArray.getJSONObject(h), actorConditions);
            }
        }

        // These values are required. A missing one throws JSONException, which is reported with
        // the entry's id.
        final int maxHp = entry.getInt("maxHp");
        final int maxAp = entry.getInt("maxAp");
        final int attackCost = entry.getInt("attackCost");
        final int attackChance = entry.getInt("attackChance");
        final IntPair damage = range(entry, "damage", true);
        final int criticalSkill = entry.optInt("criticalSkill", 0);
        // Read as a double and narrowed to float before both the card and the signature get it.
        final float criticalMultiplier = (float) entry.optDouble("criticalMultiplier", 1.0);
        final int blockChance = entry.optInt("blockChance", 0);
        final int damageResistance = entry.optInt("damageResistance", 0);
        final int maxMana = entry.optInt("maxMana", 0);
        final int mattackCost = entry.optInt("mattackCost", 0);
        final int mattackChance = entry.optInt("mattackChance", 0);
        final IntPair mdamage = range(entry, "mdamage", false);
        final int mblockChance = entry.optInt("mblockChance", 0);
        final int mdamageResistance = entry.optInt("mdamageResistance", 0);
        // -1 means no required item, and it is part of the signature as well.
        final int requiredItem = entry.optInt("requiredItem", -1);

        // level defaults to 1, not 0. An unknown kind name makes valueOf throw
        // IllegalArgumentException.
        final CharacterCard card = new CharacterCard(id, assets.translate(entry.getString("name")),
                entry.isNull("key") ? id : entry.getString("key"), entry.optInt("level", 1), null,
                optString(entry, "phrase"),
                entry.isNull("kind") ? CharacterCard.Kind.monster : CharacterCard.Kind.valueOf(entry.getString("kind")),
                entry.optBoolean("unique", false), hitEffects, texture, icon,
                optString(entry, "idleFrames"), optString(entry, "attackFrames"), optString(entry, "hurtFrames"),
                maxAp, maxHp, entry.optInt("moveCost", 0), attackCost, attackChance, criticalSkill,
                criticalMultiplier, damage, blockChance, damageResistance, maxMana, mattackCost, mattackChance,
                mdamage, mblockChance, mdamageResistance, requiredItem, entry.optInt("requiredCount", 0),
                entry.optInt("rank", 0), entry.optInt("score", 0),
                signature(maxHp, maxAp, attackCost, attackChance, damage, criticalSkill, criticalMultiplier,
                        blockChance, damageResistance, maxMana, mattackCost, mattackChance, mdamage,
                        mblockChance, mdamageResistance, requiredItem),
                optString(entry, "faction"));
        // Without aiMode the card keeps the mode its constructor gives it.
        if (!entry.isNull("aiMode")) {
            card.aiMode = CharacterCard.AiMode.valueOf(entry.getString("aiMode"));
        }
        if (!entry.isNull("droplist")) {
            // A drop list that is named but doesn't exist stops the entry instead of leaving
            // dropList null.
            card.dropList = dropLists.find(entry.getString("droplist"));
            if (card.dropList == null) {
                throw new IllegalArgumentException("unknown drop list " + entry.getString("droplist"));
            }
        }
        return card;
    }
}
