/*
 * Fills a container with one text line per group of a fighter's combat values, clearing it first
 * so that binding again replaces the lines instead of appending to them.
 */
package com.bririnex.shurpg.view;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bririnex.shurpg.Attack;
import com.bririnex.shurpg.EntityId;

/** A fighter's traits, one line each, in a container: what its attacks and casts cost and do, and how it blocks them. */
public final class EntityViewBinder {
    private EntityViewBinder() {
    }

    public static void bind(final ViewGroup container, final EntityId fighter) {
        container.removeAllViews();
        line(container, "攻击消耗：" + fighter.attackCost() + "  命中：" + fighter.accuracy()
                + "  伤害：" + range(fighter.strike));
        // The crit line appears only for fighters that can crit; the others get four lines.
        if (fighter.canCrit()) {
            line(container, "暴击：" + fighter.critChance() + "%  暴击倍率：" + fighter.critMultiplier());
        }
        line(container, "格挡：" + fighter.dodge() + "  减伤：" + fighter.defense());
        line(container, "法术消耗：" + fighter.spellCost() + "  法术命中：" + fighter.spellAccuracy()
                + "  法术伤害：" + range(fighter.cast));
        line(container, "法术格挡：" + fighter.spellResist() + "  法术减伤：" + fighter.spellDefense());
    }

    /**
     * Orders the two values with min and max, so base 5 and current 3 still read "3~5".
     */
    private static String range(final Attack damage) {
        return Math.min(damage.base.getValue(), damage.current.getValue()) + "~" + Math.max(damage.base.getValue(), damage.current.getValue());
    }

    private static void line(final ViewGroup container, final String text) {
        final TextView view = new TextView(container.getContext());
        view.setText(text);
        container.addView(view);
    }
}
