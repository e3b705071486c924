package com.bririnex.shurpg;

/**
 * The rules for quests: whether a requirement is met, and completing it.
 */
public final class QuestRules {
    private final AppComponents components;
    private final GameState gameState;

    public QuestRules(final AppComponents components, final GameState gameState) {
        this.components = components;
        this.gameState = gameState;
    }

    /** Whether the hero meets the requirement (a map's key or portal names it). */
    public static boolean canComplete(final GameState state, final Requirements.Key requirement) {
        final PlayerStats hero = state.renderState.stats;
        switch (requirement.type) {
            case questProgress:
                return hero.isUnlocked(requirement.id, requirement.value);
            case inventoryRemove:
            case inventoryKeep:
                // Holding at least value is enough for both; inventoryRemove takes the items only
                // in complete.
                return hero.bag.count(requirement.id) >= requirement.value;
            case killedMonster:
                return state.setup.killCounts.getCount(requirement.id) >= requirement.value;
            case skillLevel:
                // valueOf throws IllegalArgumentException when id names no SkillId.
                return hero.getSkillLevel(SkillTable.SkillId.valueOf(requirement.id)) >= requirement.value;
            // Any other type (wear) is met when the item in any equipped slot has the tag id;
            // value is ignored.
            default:
                for (final BuffType.Slot slot : BuffType.Slot.values()) {
                    final GameEvent worn = hero.bag.getEquipped(slot);
                    if (worn != null && worn.tag.equals(requirement.id)) {
                        return true;
                    }
                }
                return false;
        }
    }

    /** Completes a met requirement: an inventoryRemove requirement takes its items from the bag. */
    public static void complete(final GameState state, final Requirements.Key requirement) {
        // Only inventoryRemove changes state; the other types are met by what the hero holds or
        // has done.
        if (requirement.type == Requirements.Key.Type.inventoryRemove) {
            final ChestTile taken = new ChestTile();
            // The negative count makes addItems take value items out of the bag.
            taken.add(requirement.id, -requirement.value);
            state.renderState.stats.bag.addItems(taken);
        }
    }
}
