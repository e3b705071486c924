package com.bririnex.shurpg;

import java.util.ArrayList;
import java.util.List;

/**
 * Items: using the quick slot and buying and selling in the shop.
 */
public final class ForHelper {
    private final AppComponents components;
    private final GameState gameState;

    public ForHelper(final AppComponents components, final GameState gameState) {
        this.components = components;
        this.gameState = gameState;
    }

    /** The item the hero fights with: the one worn in the weapon slot. */
    public static GameEvent getActiveItem(final PlayerStats player) {
        return player.missionLog.getEquipped(BuffType.Slot.weapon);
    }

    /** The rewards of the battle shown last, and their money. */
    public List<ChestTile> shownRewards = new ArrayList<ChestTile>();
    public int shownTotal;

    /** Puts the items of the rewards in the hero's bag once, and keeps them for the reward dialog. */
    public void showRewards(final List<ChestTile> rewards, final int total) {
        for (final ChestTile reward : rewards) {
            gameState.renderState.stats.missionLog.addItems(reward);
            shownRewards.add(reward);
        }
        rewards.clear();
        shownTotal = total;
    }

    /** The items put on the quick slots of the game screen; slot 0 is the one the HUD uses. */
    public final QuickSlot[] quickSlots = new QuickSlot[4];

    public void assign(final GameEvent item, final int slot) {
        quickSlots[slot] = item == null ? null : new QuickSlot(item);
    }

    /** How many of the item the hero holds, or -1 when none. */
    public int indexOf(final GameEvent item) {
        final int count = gameState.renderState.stats.missionLog.count(item.tag);
        return count > 0 ? count : -1;
    }

    /** Uses one item of the quick slot on the hero, when the hero still holds one. */
    public void useSlot(final int slot) {
        final QuickSlot quick = quickSlots[slot];
        if (quick == null || indexOf(quick.item) < 0) {
            return;
        }
        final ChestTile used = new ChestTile();
        used.add(quick.item.tag, -1);
        gameState.renderState.stats.missionLog.addItems(used);
        components.battleMover.applyItemModifier(gameState.renderState.stats, null, quick.item.modifier);
    }
}
