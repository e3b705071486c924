package com.bririnex.shurpg;

/**
 * A monster, pet or challenge opponent on the map, built from its CharacterCard with full pools.
 */
public class EntityId extends MapCell {
    private final CharacterCard card;
    public String signature;
    /** A merchant's stock (getItemEntry), filled from its card's drop list when first asked for. */
    private ItemEntry stock;
    public ProtectedInt luck = new ProtectedInt(0);

    /**
     * Starts with the card's stats and full pools, like a fighter after a battle.
     */
    public EntityId(final CharacterCard card) {
        // The size comes from the card; the two flags are passed as false for every card-built
        // fighter.
        super(card.size, false, false);
        this.card = card;
        // The card's array is assigned, not copied: every fighter of one card holds the same hit
        // effects.
        this.hitEffects = card.hitEffects;
        restore();
    }

    /**
     * Keeps this fighter's stats and its pools' current values as they are: a scaled challenge pet
     * stays scaled, and a wounded monster stays wounded. A current above a lowered maximum comes
     * down to it in the flushes that follow (CombatStatManager.refreshPartner), as the hero's does
     * after its own refresh. Only the partner takes its card's stats back, as its bonus is layered
     * on them again next.
     */
    public void recalculate() {
        // Any other fighter keeps the stats it has, including ones scaled or lowered since it was
        // built.
        if (tags().contains("Partner")) {
            takeCardStats();
        }
    }

    /** The card's stats and pool sizes; the pools keep their current values. */
    private void takeCardStats() {
        // Each pool takes the card's maximum but is passed its own current value, so damage taken
        // is kept.
        guard.set(card.maxHp.getValue(), guard.getCurrent());
        gauge.set(card.maxAp.getValue(), gauge.getCurrent());
        focus.set(card.maxMana.getValue(), focus.getCurrent());
        moveCost = card.moveCost;
        hp = card.attackCost;
        atk = card.attackChance;
        def = card.criticalSkill;
        dodge = card.criticalMultiplier;
        strike.set(card.damage.first.getValue(), card.damage.second.getValue());
        agility = card.blockChance;
        armor = card.damageResistance;
        mp = card.mattackCost;
        magicAtk = card.mattackChance;
        cast.set(card.mdamage.first.getValue(), card.mdamage.second.getValue());
        magicArmor = card.mblockChance;
        magicStrength = card.mdamageResistance;
        signature = card.signature;
    }

    /** The card this fighter was made from: its name, kind, size, pictures and drops. */
    public CharacterCard stats() {
        return card;
    }

    /** The name the card gives this fighter. */
    public String getName() {
        return card.name;
    }

    public CharacterCard.Kind kind() {
        return card.kind;
    }

    public CharacterCard.AiMode aiMode() {
        return card.aiMode;
    }

    public String typeId() {
        return card.id;
    }

    public boolean isAlive() {
        return !isDead();
    }

    /** Monsters from the game data are checked like every other fighter. */
    public boolean isTrusted() {
        return false;
    }

    /** Ends this fighter's actions for the round. */
    public void cancelAction() {
        gauge.drain();
        focus.drain();
    }

    /** Back to the card's stats with full pools, as after a battle. */
    public void restore() {
        // Stats and sizes are taken first so the pools below are filled at the card's sizes, not
        // those left from before.
        takeCardStats();
        guard.fill();
        gauge.fill();
        focus.fill();
    }

    public void rollDrop(final ChestTile loot, final PlayerStats player) {
        // A card without a drop list adds nothing to the loot.
        if (card.dropList != null) {
            card.dropList.createLoot(loot, player);
        }
    }

    /**
     * A merchant's stock: each item of its card's drop list, as many as the list gives at most; it
     * is the same bag for as long as this merchant lasts, so what the hero buys or sells stays.
     */
    public ItemEntry getItemEntry(final PlayerStats player) {
        // Built only on the first call; later calls return this same bag with the trades made
        // since.
        if (stock == null) {
            stock = new ItemEntry();
            if (card.dropList != null) {
                for (final DropList.Drop drop : card.dropList.drops) {
                    // Each item is stocked at the list's maximum count, not at a rolled amount.
                    stock.add(drop.itemId, drop.maxCount);
                }
            }
        }
        return stock;
    }

    /** From 1000 kills of this type on, the loot is rolled twice. */
    public void rollBonusDrop(final ChestTile loot, final PlayerStats player, final int kills) {
        // Two separate rolls, each adding to the same loot.
        rollDrop(loot, player);
        rollDrop(loot, player);
    }
}
