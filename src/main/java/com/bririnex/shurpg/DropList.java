package com.bririnex.shurpg;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One drop list: items with a count range and a percent chance, and an amount of money.
 */
public final class DropList {
    /** One possible drop. */
    public static final class Drop {
        public final String itemId;
        public final int minCount;
        public final int maxCount;
        public final int chance;

        public Drop(final String itemId, final int minCount, final int maxCount, final int chance) {
            this.itemId = itemId;
            this.minCount = minCount;
            this.maxCount = maxCount;
            this.chance = chance;
        }
    }

    private static final Random RANDOM = new Random();
    public final String id;
    public final int money;
    public final List<Drop> drops = new ArrayList<Drop>();

    public DropList(final String id, final int money) {
        this.id = id;
        this.money = money;
    }

    /** Rolls each drop into the loot and adds the money. */
    public void createLoot(final ChestTile loot, final PlayerStats player) {
        // Money is added on every call, without a roll.
        loot.money = loot.money.plus(money);
        for (final Drop drop : drops) {
            // Each drop is rolled on its own; a chance of 100 always drops.
            if (RANDOM.nextInt(100) < drop.chance) {
                // The count is inclusive: min 1, max 3 gives 1, 2 or 3. With max below min,
                // nextInt would throw.
                loot.add(drop.itemId, drop.minCount + RANDOM.nextInt(drop.maxCount - drop.minCount + 1));
            }
        }
    }
}
