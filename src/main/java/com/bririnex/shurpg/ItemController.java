package com.bririnex.shurpg;

import java.util.List;

/**
 * Items: using the quick slot and buying and selling in the shop.
 */
public final class ItemController {
    private final AppComponents components;
    private final GameState gameState;

    public ItemController(final AppComponents components, final GameState gameState) {
        this.components = components;
        this.gameState = gameState;
    }

    /** The item the hero fights with: the one worn in the weapon slot. */
    public static GameEvent getActiveItem(final PlayerStats player) {
        return player.bag.getEquipped(BuffType.Slot.weapon);
    }

    /**
     * Buys amount of the item from the merchant's stock: the hero pays priceFor each and the items
     * move from the stock to the bag. False, with nothing changed, when the stock holds fewer or
     * the hero's money pays for fewer (maxAffordable). gameState is the game in play.
     */
    public static boolean purchase(final GameState gameState, final PlayerStats hero, final GameEvent item,
                                   final ItemEntry merchant, final int amount) {
        // All checks come before any change, so a refused purchase leaves bag and stock as they
        // were.
        if (amount < 1 || merchant.count(item.tag) < amount || maxAffordable(hero, item) < amount) {
            return false;
        }
        final ChestTile bought = new ChestTile();
        bought.add(item.tag, amount);
        // A negative sum is paid: 3 items at 12 cost -36.
        bought.money = new ProtectedInt(-item.priceFor(hero) * amount);
        hero.bag.addItems(bought);
        // The stock loses the amount the bag gained.
        merchant.add(item.tag, -amount);
        return true;
    }

    /**
     * Sells amount of the item to the merchant: the hero gets priceFor each and the items move
     * from the bag to the stock. False, with nothing changed, for an item that can't be sold or
     * more than the hero may sell (maxSellable).
     */
    public static boolean sell(final PlayerStats hero, final GameEvent item, final ItemEntry merchant, final int amount) {
        if (amount < 1 || !canSell(hero, item) || maxSellable(hero, item) < amount) {
            return false;
        }
        final ChestTile sold = new ChestTile();
        // A negative count takes the items out of the bag; the money comes in the same addItems.
        sold.add(item.tag, -amount);
        sold.money = new ProtectedInt(item.priceFor(hero) * amount);
        hero.bag.addItems(sold);
        merchant.add(item.tag, amount);
        return true;
    }

    /** How many of the item the hero's money pays for. */
    public static int maxAffordable(final PlayerStats hero, final GameEvent item) {
        final int price = item.priceFor(hero);
        // Rounded down: 100 at a price of 30 pays for 3. A price of 0 or less pays for any number.
        return price <= 0 ? Integer.MAX_VALUE : hero.bag.cap.getValue() / price;
    }

    /** Whether the hero can pay for that many (maxAffordable) of an item: at least one. */
    public static boolean canAfford(final PlayerStats hero, final int affordable) {
        return affordable >= 1;
    }

    /** How many of the item the hero may sell: those in the bag, less the ones worn. */
    public static int maxSellable(final PlayerStats hero, final GameEvent item) {
        int worn = 0;
        for (final BuffType.Slot slot : BuffType.Slot.values()) {
            final GameEvent wornItem = hero.bag.getEquipped(slot);
            // Items are matched by tag, so each slot wearing this item counts once.
            if (wornItem != null && wornItem.tag.equals(item.tag)) {
                worn++;
            }
        }
        // 3 in the bag with 1 worn leaves 2; the result never drops below 0.
        return Math.max(0, hero.bag.count(item.tag) - worn);
    }

    /** Whether a shop takes the item at all: quest items and items without a price it does not. */
    public static boolean canSell(final PlayerStats hero, final GameEvent item) {
        return item.rarity != GameEvent.ItemRarity.quest && item.priceFor(hero) > 0;
    }

    /**
     * Puts the items of the rewards in the hero's bag once and tells the map screens what was won:
     * the money (total, already paid) and the items. Nothing won shows nothing.
     */
    public void showRewards(final List<ChestTile> rewards, final int total) {
        // Money alone still shows; only no items and no money show nothing.
        if (rewards.isEmpty() && total <= 0) {
            return;
        }
        // The merged copy is only shown; the bag gets each reward on its own below.
        final ChestTile won = ChestTile.merge(rewards);
        for (final ChestTile reward : rewards) {
            gameState.renderState.stats.bag.addItems(reward);
        }
        // Emptied so the same rewards are not put in the bag again by a later call.
        rewards.clear();
        // The total replaces whatever money the merge summed.
        won.money = new ProtectedInt(total);
        components.mapController.listeners.addItem(won);
    }

    /** The items put on the quick slots of the game screen; slot 0 is the one the HUD uses. */
    public final QuickSlot[] quickSlots = new QuickSlot[4];

    public void assign(final GameEvent item, final int slot) {
        // A null item clears the slot.
        quickSlots[slot] = item == null ? null : new QuickSlot(item);
    }

    /** How many of the item the hero holds, or -1 when none. */
    public int heldCount(final GameEvent item) {
        final int count = gameState.renderState.stats.bag.count(item.tag);
        // An empty bag gives -1, not 0, so callers test for less than 0.
        return count > 0 ? count : -1;
    }

    /** Uses one item of the quick slot on the hero, when the hero still holds one. */
    public void useSlot(final int slot) {
        final QuickSlot quick = quickSlots[slot];
        // An empty slot or an item no longer held does nothing.
        if (quick == null || heldCount(quick.item) < 0) {
            return;
        }
        final ChestTile used = new ChestTile();
        // One item leaves the bag before its modifier is applied to the hero.
        used.add(quick.item.tag, -1);
        gameState.renderState.stats.bag.addItems(used);
        components.combatStatManager.applyItemModifier(gameState.renderState.stats, null, quick.item.modifier);
    }
}
