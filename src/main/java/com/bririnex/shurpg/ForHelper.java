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
}
