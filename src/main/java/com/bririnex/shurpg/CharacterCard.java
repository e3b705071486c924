/*
 * Holds one monster type as loaded from the game data, fixed at construction apart from kind,
 * aiMode and dropList, which stay assignable. The constructor wraps each numeric stat in a
 * ProtectedInt or ProtectedFloat and stores the text fields, the trophy item, the hit effects and
 * both damage ranges as passed. It computes nothing itself, so signature must already match the
 * stats handed in, in the order the class comment gives.
 */
package com.bririnex.shurpg;

/**
 * A monster type from the game data (also a pet or a challenge opponent): its looks, kind and
 * stats. signature is "mo" + maxHp + maxAp + attackCost + attackChance + damage + criticalSkill +
 * criticalMultiplier + blockChance + damageResistance + maxMana + mattackCost + mattackChance +
 * mdamage + mblockChance + mdamageResistance + requiredItem, the order in which EntityId's stats
 * are checked against it; the damage ranges count with their middle value.
 */
public final class CharacterCard {
    /**
     * Names the card's roles; monster is the fallback the constructor uses when no kind is given.
     */
    public enum Kind {
        monster, npc, mchongwu, mtiaozhan
    }

    /** How a monster moves in a battle: not at all, within its spawn area, to help others, anywhere. */
    public enum AiMode {
        none, protectSpawn, helpOthers, wholeMap
    }

    public final String id;
    public final String name;
    public final String key;
    public final ProtectedInt level;
    public final GameEvent trophy;
    public final String phrase;
    public Kind kind;
    /**
     * Not a constructor argument: every card starts as protectSpawn and keeps that mode until
     * another one is assigned.
     */
    public AiMode aiMode = AiMode.protectSpawn;
    public final boolean isUnique;
    public final ItemModifier[] hitEffects;
    public final String texturePath;
    public final String icon;
    public final String idleFrames;
    public final String attackFrames;
    public final String hurtFrames;
    /**
     * Also not a constructor argument, so it is null until it is assigned after construction.
     */
    public DropList dropList;
    public final ProtectedInt maxAp;
    public final ProtectedInt maxHp;
    public final ProtectedInt moveCost;
    public final ProtectedInt attackCost;
    public final ProtectedInt attackChance;
    public final ProtectedInt criticalSkill;
    public final ProtectedFloat criticalMultiplier;
    public final IntPair damage;
    public final ProtectedInt blockChance;
    public final ProtectedInt damageResistance;
    public final ProtectedInt maxMana;
    public final ProtectedInt mattackCost;
    public final ProtectedInt mattackChance;
    public final IntPair mdamage;
    public final ProtectedInt mblockChance;
    public final ProtectedInt mdamageResistance;
    /**
     * requiredItem and requiredCount are stored as plain numbers; the constructor neither looks
     * them up nor checks them against each other.
     */
    public final ProtectedInt requiredItem;
    public final ProtectedInt requiredCount;
    public final ProtectedInt rank;
    public final ProtectedInt score;
    /**
     * Taken as passed, not derived: whoever changes a stat listed in the class comment must
     * rebuild this string the same way, or a check that compares a fighter's stats with it will
     * disagree.
     */
    public final String signature;
    public final String faction;
    /** The sprite's size in map tiles. */
    public final StatLimits size = new StatLimits(1, 1);

    /**
     * Each int argument becomes a fresh ProtectedInt and criticalMultiplier becomes a
     * ProtectedFloat, while damage, mdamage, hitEffects and trophy are kept as the very objects
     * passed, so later changes to those objects show through the card.
     */
    public CharacterCard(final String id, final String name, final String key, final int level, final GameEvent trophy,
                         final String phrase, final Kind kind, final boolean isUnique, final ItemModifier[] hitEffects,
                         final String texturePath, final String icon, final String idleFrames, final String attackFrames,
                         final String hurtFrames, final int maxAp, final int maxHp, final int moveCost, final int attackCost,
                         final int attackChance, final int criticalSkill, final float criticalMultiplier, final IntPair damage,
                         final int blockChance, final int damageResistance, final int maxMana, final int mattackCost,
                         final int mattackChance, final IntPair mdamage, final int mblockChance, final int mdamageResistance,
                         final int requiredItem, final int requiredCount, final int rank, final int score,
                         final String signature, final String faction) {
        this.id = id;
        this.name = name;
        this.key = key;
        this.level = new ProtectedInt(level);
        this.trophy = trophy;
        this.phrase = phrase;
        // A data entry without a kind arrives as null and ends up as Kind.monster; any non-null
        // value is kept as it is.
        this.kind = kind == null ? Kind.monster : kind;
        this.isUnique = isUnique;
        this.hitEffects = hitEffects;
        this.texturePath = texturePath;
        this.icon = icon;
        this.idleFrames = idleFrames;
        this.attackFrames = attackFrames;
        this.hurtFrames = hurtFrames;
        this.maxAp = new ProtectedInt(maxAp);
        this.maxHp = new ProtectedInt(maxHp);
        this.moveCost = new ProtectedInt(moveCost);
        this.attackCost = new ProtectedInt(attackCost);
        this.attackChance = new ProtectedInt(attackChance);
        this.criticalSkill = new ProtectedInt(criticalSkill);
        this.criticalMultiplier = new ProtectedFloat(criticalMultiplier);
        this.damage = damage;
        this.blockChance = new ProtectedInt(blockChance);
        this.damageResistance = new ProtectedInt(damageResistance);
        this.maxMana = new ProtectedInt(maxMana);
        this.mattackCost = new ProtectedInt(mattackCost);
        this.mattackChance = new ProtectedInt(mattackChance);
        this.mdamage = mdamage;
        this.mblockChance = new ProtectedInt(mblockChance);
        this.mdamageResistance = new ProtectedInt(mdamageResistance);
        this.requiredItem = new ProtectedInt(requiredItem);
        this.requiredCount = new ProtectedInt(requiredCount);
        this.rank = new ProtectedInt(rank);
        this.score = new ProtectedInt(score);
        this.signature = signature;
        this.faction = faction;
    }
}
