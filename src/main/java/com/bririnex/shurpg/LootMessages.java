package com.bririnex.shurpg;

import android.content.Context;

import java.util.Map;

/** The text that tells the player what loot was found: its money and items with their counts. */
public final class LootMessages {
    public static String describe(final Context context, final ChestTile loot) {
        final StringBuilder text = new StringBuilder("获得");
        // Zero money is left out. 50 money and two of an item give "获得 金钱50 <name>×2".
        if (loot.money.getValue() > 0) {
            text.append(" 金钱").append(loot.money.getValue());
        }
        for (final Map.Entry<String, Integer> item : loot.items.entrySet()) {
            // An id the items data lacks is shown as the raw id.
            final GameEvent type = CalnoroApplication.sPlayer.items.find(item.getKey());
            text.append(' ').append(type == null ? item.getKey() : type.getName()).append('×').append(item.getValue());
        }
        return text.toString();
    }

    /** The loot of count monsters or chests at once. */
    public static String describe(final Context context, final ChestTile loot, final int count) {
        return describe(context, loot) + "（" + count + "）";
    }
}
