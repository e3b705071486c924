package com.bririnex.shurpg;

/**
 * An item type from the game data. tag is its id. An equippable item names the slot it goes to
 * through its category and carries its attrs; a usable one carries a modifier.
 */
public final class GameEvent {
    public enum ItemRarity {
        /**
         * Only ordinary hides the rarity line; ordinary01 and the rest show it.
         */
        ordinary, ordinary01, quest, rare, rare01, extraordinary, extraordinary01, legendary, legendary01,
        shenji, shenji01, shenji02
    }

    /** An item category: its label and, for equipment, the slot it is worn in. */
    public static final class Category {
        public final String id;
        public final String label;
        /**
         * Null for a category whose items are not worn.
         */
        public final BuffType.Slot slot;

        public Category(final String id, final String label, final BuffType.Slot slot) {
            this.id = id;
            this.label = label;
            this.slot = slot;
        }
    }

    public final String tag;
    public final String name;
    public final String description;
    public final String iconId;
    public final Category category;
    public final ItemRarity rarity;
    public final ProtectedInt price;
    public EquipAttributes attrs;
    public ItemModifier modifier;
    /** What a hit and a kill with the item do; the game data gives items none (null). */
    public ItemModifier modifier2;
    public ItemModifier modifier3;
    /**
     * Each roll's range and scale start at 0.
     */
    public ProtectedInt roll1Range = new ProtectedInt(0);
    public ProtectedInt roll1Scale = new ProtectedInt(0);
    public ProtectedInt roll2Range = new ProtectedInt(0);
    public ProtectedInt roll2Scale = new ProtectedInt(0);
    public ProtectedInt roll3Range = new ProtectedInt(0);
    public ProtectedInt roll3Scale = new ProtectedInt(0);
    public ProtectedInt roll4Range = new ProtectedInt(0);
    public ProtectedInt roll4Scale = new ProtectedInt(0);
    public SkillRef skill;
    /** The stat set (1 to 4) the item belongs to; 0 for none. */
    public int tier;

    public GameEvent(final String tag, final String name, final String description, final String iconId,
                     final Category category, final ItemRarity rarity, final int price) {
        this.tag = tag;
        this.name = name;
        this.description = description;
        this.iconId = iconId;
        this.category = category;
        this.rarity = rarity;
        this.price = new ProtectedInt(price);
    }

    public String getName() {
        return name;
    }

    /** The name as the hero sees it: "$playername" in it stands for the hero's name. */
    public String getDisplayName(final PlayerStats player) {
        // Every "$playername" is replaced: "$playername's Sword" for a hero named Hero reads
        // "Hero's Sword".
        return name.replace("$playername", player.playerName);
    }

    /** Null when the item has none. */
    public String getDescription() {
        // An empty description counts as none, so callers check only for null.
        return description == null || description.isEmpty() ? null : description;
    }

    /** True for weapons: their on-hit effects are shown as the wearer's. */
    public boolean isWeapon() {
        // A null category is never a weapon.
        return category != null && category.slot == BuffType.Slot.weapon;
    }

    /** Ordinary items show no rarity line. */
    public boolean isTypeHidden() {
        return rarity == ItemRarity.ordinary;
    }

    /** An item that can be used (put on a quick slot). */
    public boolean isShortcut() {
        // Only items with a modifier can be put on a quick slot or used from one.
        return modifier != null;
    }

    /** What the item costs the hero in a shop, and what a shop pays the hero for it. */
    public int priceFor(final PlayerStats player) {
        return price.getValue();
    }

    /** True for equipment: items worn in a slot. */
    public boolean isEquippable() {
        // Needs both a category and a slot; a category without a slot holds items that are not
        // worn.
        return category != null && category.slot != null;
    }
}
