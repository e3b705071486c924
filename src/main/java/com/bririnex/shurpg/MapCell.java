package com.bririnex.shurpg;

import java.util.ArrayList;
import java.util.List;

/**
 * Anything that fights on the map: the hero (PlayerStats) and every EntityId. Its stats are the
 * effective ones, after bonuses: hp and mp are the AP and mana costs of an attack and a cast, atk
 * and magicAtk the hit ratings, agility and magicArmor the block ratings, armor and magicStrength
 * the damage resistances, def the critical chance and dodge the critical multiplier; strike and
 * cast are the damage ranges; guard, gauge and focus are the hp, AP and mana pools.
 */
public class MapCell {
    public final boolean isPlayer;
    private final boolean removed;
    public final StatLimits size;
    public final EntryValue position = new EntryValue();
    public final Area reach = new Area();
    public MapCell owner;
    public String playerName = "";
    public int version;
    public ProtectedInt moveCost = new ProtectedInt(0);
    public ProtectedInt visionRange = new ProtectedInt(0);
    public final EntryValue bankItems = new EntryValue();
    public final List<Follower> effects = new ArrayList<Follower>();
    private final List<String> tags = new ArrayList<String>();

    public ProtectedInt hp = new ProtectedInt(0);
    public ProtectedInt mp = new ProtectedInt(0);
    public ProtectedInt ap = new ProtectedInt(0);
    public ProtectedInt atk = new ProtectedInt(0);
    public ProtectedInt def = new ProtectedInt(0);
    public ProtectedFloat dodge = new ProtectedFloat(1.0f);
    public ProtectedInt agility = new ProtectedInt(0);
    public ProtectedInt armor = new ProtectedInt(0);
    public ProtectedInt magicAtk = new ProtectedInt(0);
    public ProtectedInt magicArmor = new ProtectedInt(0);
    public ProtectedInt magicStrength = new ProtectedInt(0);
    public final Attack strike = Attack.range();
    public final Attack cast = Attack.range();
    public final Attack guard = new Attack();
    public final Attack gauge = new Attack();
    public final Attack focus = new Attack();
    public ItemModifier[] hitEffects;

    public MapCell(final StatLimits size, final boolean isPlayer, final boolean isRemoved) {
        this.size = size;
        this.isPlayer = isPlayer;
        this.removed = isRemoved;
        // A cell owns itself until another owner is assigned.
        this.owner = this;
    }

    /** The tiles this cell can strike from its position: its own and the eight around it. */
    public final class Area {
        public boolean contains(final EntryValue point) {
            // Diagonals count, so up to nine tiles are in reach. A null point is never in reach.
            return point != null && Math.abs(point.x - position.x) <= 1 && Math.abs(point.y - position.y) <= 1;
        }

        /** The tile one step from this cell's position toward point. */
        public EntryValue stepToward(final EntryValue point) {
            // Each axis moves by at most one: from (3,5) toward (7,2) gives (4,4). At the point
            // itself it gives the same tile.
            return new EntryValue(position.x + Integer.signum(point.x - position.x), position.y + Integer.signum(point.y - position.y));
        }

        public void moveTo(final EntryValue point) {
            // Writes into the existing position object, so every holder of position sees the move.
            position.assign(point);
        }
    }

    /** Whether this cell has left the map. */
    public boolean isRemoved() {
        return removed;
    }

    public void addTag(final String tag) {
        tags.add(tag);
    }

    public List<String> tags() {
        // Returns the live list, not a copy, so changes to it change the cell's tags.
        return tags;
    }

    /** The name shown for this cell: the hero's name (an EntityId gives its card's). */
    public String getName() {
        return playerName;
    }

    public int hp() {
        return guard.getCurrent();
    }

    public int maxHp() {
        return guard.base.getValue();
    }

    /**
     * The size of the AP pool (maxAp), as the signatures, the stat hash and the range limits read
     * it; hasStamina tells whether the AP left pays for an action.
     */
    public int stamina() {
        return gauge.base.getValue();
    }

    /** The size of the mana pool; hasMana tells whether the mana left pays for a cast. */
    public int mana() {
        return focus.base.getValue();
    }

    public boolean isDead() {
        // Zero hp already counts as dead.
        return hp() <= 0;
    }

    public int attackCost() {
        return hp.getValue();
    }

    public int spellCost() {
        return mp.getValue();
    }

    public int moveCost() {
        return moveCost.getValue();
    }

    public boolean hasStamina(final int amount) {
        return gauge.getCurrent() >= amount;
    }

    public boolean hasMana(final int amount) {
        return focus.getCurrent() >= amount;
    }

    /** Attacks and casts that a full AP or mana pool pays for in one turn. */
    public int attackSpeed() {
        // Integer division: an AP pool of 10 and an attack cost of 3 give 3. A cost of zero or
        // less gives 0 instead of dividing by zero.
        return hp.getValue() <= 0 ? 0 : gauge.base.getValue() / hp.getValue();
    }

    public int spellSpeed() {
        return mp.getValue() <= 0 ? 0 : focus.base.getValue() / mp.getValue();
    }

    public int accuracy() {
        return atk.getValue();
    }

    public int spellAccuracy() {
        return magicAtk.getValue();
    }

    public int dodge() {
        return agility.getValue();
    }

    public int spellResist() {
        return magicArmor.getValue();
    }

    public int defense() {
        return armor.getValue();
    }

    public int spellDefense() {
        return magicStrength.getValue();
    }

    public int critChance() {
        return def.getValue();
    }

    public float critMultiplier() {
        return dodge.getValue();
    }

    public boolean canCrit() {
        // Needs both a positive chance and a multiplier above 1, so the default multiplier of 1.0
        // never crits.
        return critChance() > 0 && critMultiplier() > 1.0f;
    }

    public boolean critImmune() {
        return false;
    }

    public ItemModifier[] statusEffects() {
        // May be null when no hit effects were set.
        return hitEffects;
    }
}
