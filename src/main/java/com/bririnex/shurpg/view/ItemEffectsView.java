/*
 * Lists an item's or a monster's effects as coloured text lines, first clearing any earlier lines.
 * The full bind rolls four bonuses from the hero's seeds and adds them to the item's worn stats,
 * then lists worn effects and the use, hit and kill modifier lists; the short bind lists only the
 * effects and modifiers. Zero stats, null lists and empty lists add nothing, so only what an item
 * actually changes is shown.
 */
package com.bririnex.shurpg.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririnex.shurpg.EffectSpec;
import com.bririnex.shurpg.EquipAttributes;
import com.bririnex.shurpg.GameEvent;
import com.bririnex.shurpg.ItemModifier;
import com.bririnex.shurpg.PlayerStats;
import com.bririnex.shurpg.StatDelta;

import java.util.List;

/**
 * An item's or a monster's effects, one line each: what an item gives while worn (its stats with
 * the rolls of this hero, the way CombatStatManager.applyEquipmentDelta adds them), what using it
 * does, and what a hit and a kill do.
 */
public final class ItemEffectsView extends LinearLayout {
    private int color = Color.WHITE;

    public ItemEffectsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * An item's effects. The rolls are the item's roll1..4 range and scale; each adds
     * (seed % range) * scale of the hero's hidden seeds (daysElapsed, luck, stamina, spirit).
     */
    public void bind(final EquipAttributes equip, final List<ItemModifier> use, final List<ItemModifier> hit,
                     final List<ItemModifier> kill, final boolean isWeapon, final PlayerStats player,
                     final int range1, final int range2, final int range3, final int range4,
                     final int scale1, final int scale2, final int scale3, final int scale4, final GameEvent.ItemRarity rarity) {
        // The colour applies to every line added afterwards; any rarity other than ordinary turns
        // the lines gold.
        color = rarity == GameEvent.ItemRarity.ordinary ? Color.WHITE : Color.parseColor("#FFD700");
        removeAllViews();
        if (equip != null) {
            add("装备时：");
            final StatDelta d = equip.bonuses;
            if (d != null) {
                // Each seed pairs with its own range and scale, in the order roll1 to roll4.
                final int attack = roll(player.daysElapsed.getValue(), range1, scale1);
                final int defense = roll(player.luck.getValue(), range2, scale2);
                final int magic = roll(player.stamina.getValue(), range3, scale3);
                final int resist = roll(player.spirit.getValue(), range4, scale4);
                // Each roll feeds several lines: the first adds to 气血, 命中 and 格挡, the second to
                // both ends of 伤害 and to 减伤, the third to 气血, 法术命中 and 法术格挡, the fourth to both
                // ends of 法术伤害 and to 法术减伤.
                stat("气血", d.guardBonus.getValue() + attack + magic);
                stat("体力", d.gaugeBonus.getValue());
                stat("行动力", d.apBonus.getValue());
                stat("攻击消耗", d.hpBonus.getValue());
                stat("命中", d.atkBonus.getValue() + attack);
                stat("暴击", d.defBonus.getValue());
                range("伤害", d.strikeBonus.getValue() + defense, d.strikeMaxBonus.getValue() + defense);
                stat("格挡", d.agilityBonus.getValue() + attack);
                stat("减伤", d.armorBonus.getValue() + defense);
                stat("暴击倍率", d.extraBonus.getValue());
                stat("法力", d.focusBonus.getValue());
                stat("法术消耗", d.mpBonus.getValue());
                stat("法术命中", d.magicAtkBonus.getValue() + magic);
                range("法术伤害", d.castBonus.getValue() + resist, d.castMaxBonus.getValue() + resist);
                stat("法术格挡", d.magicArmorBonus.getValue() + magic);
                stat("法术减伤", d.magicStrengthBonus.getValue() + resist);
            }
            // The worn effects are listed even when the item carries no stat bonuses.
            specs("", equip.effects);
        }
        modifiers("使用时：", use);
        modifiers(isWeapon ? "武器命中时：" : "命中时：", hit);
        modifiers("击败对手时：", kill);
    }

    /** A monster's effects (its on-hit effects) or an item's without a hero to roll for. */
    public void bind(final EquipAttributes equip, final List<ItemModifier> use, final List<ItemModifier> hit,
                     final List<ItemModifier> kill, final boolean isWeapon) {
        // This form never sets the colour, so its lines keep the colour of the last rolled bind,
        // white before any.
        removeAllViews();
        if (equip != null) {
            add("装备时：");
            specs("", equip.effects);
        }
        modifiers("使用时：", use);
        modifiers(isWeapon ? "武器命中时：" : "命中时：", hit);
        modifiers("击败对手时：", kill);
    }

    private static int roll(final int seed, final int range, final int scale) {
        // A zero range yields no roll instead of a modulo by zero, and Java's % keeps the seed's
        // sign. Example: seed 17, range 5, scale 3 gives 17 % 5 = 2, times 3 = 6.
        return range == 0 ? 0 : seed % range * scale;
    }

    private void add(final String text) {
        final TextView line = new TextView(getContext());
        line.setText(text);
        line.setTextColor(color);
        addView(line);
    }

    private void stat(final String name, final int amount) {
        // Zero amounts print nothing; a negative amount carries its own minus sign, e.g. -4 gives
        // "  命中 -4".
        if (amount != 0) {
            add("  " + name + (amount > 0 ? " +" : " ") + amount);
        }
    }

    private void range(final String name, final int low, final int high) {
        // A range is shown unless both ends are zero.
        if (low != 0 || high != 0) {
            add("  " + name + " +" + low + "~" + high);
        }
    }

    private void specs(final String who, final EffectSpec[] specs) {
        // A null array lists nothing.
        for (int i = 0; specs != null && i < specs.length; i++) {
            final EffectSpec spec = specs[i];
            // An instant effect is marked as a removal instead of a turn count, and a null chance
            // drops the chance part.
            add("  " + who + spec.key.name + " " + spec.amount.getValue()
                    + (spec.isInstant() ? "（解除）" : "，" + spec.duration.getValue() + "回合")
                    + (spec.chance == null ? "" : "，几率" + spec.chance + "%"));
        }
    }

    private void modifiers(final String title, final List<ItemModifier> modifiers) {
        // A missing or empty list adds neither its title nor any lines.
        if (modifiers == null || modifiers.isEmpty()) {
            return;
        }
        add(title);
        for (final ItemModifier modifier : modifiers) {
            if (modifier.effect != null) {
                // Null amounts count as zero, which stat then skips.
                stat("体力", modifier.effect.apAmount == null ? 0 : modifier.effect.apAmount);
                stat("气血", modifier.effect.hpAmount == null ? 0 : modifier.effect.hpAmount);
                stat("经验", modifier.effect.expAmount == null ? 0 : modifier.effect.expAmount);
            }
            specs("自身：", modifier.selfEffects);
            specs("对方：", modifier.otherEffects);
        }
    }
}
