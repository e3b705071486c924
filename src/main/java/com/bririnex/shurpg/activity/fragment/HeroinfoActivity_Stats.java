/*
 * Shows the hero's numbers as one text row per group, each formatted by its own string resource,
 * and hands the rows to the tab's shared list.
 */
package com.bririnex.shurpg.activity.fragment;

import com.bririnex.shurpg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The hero screen's first tab (属性): the hero's level, experience, pools and the effective
 * combat stats, one line each.
 */
public class HeroinfoActivity_Stats extends HeroinfoTab {
    @Override
    protected void show() {
        List<String> rows = new ArrayList<String>();
        rows.add(getString(R.string.heroinfo_stats_level, hero.getLevel(), hero.getRankName()));
        rows.add(getString(R.string.heroinfo_stats_exp, hero.getEnergy()));
        rows.add(getString(R.string.heroinfo_stats_hp, hero.hp(), hero.maxHp()));
        rows.add(getString(R.string.heroinfo_stats_pools, hero.stamina(), hero.mana()));
        // Shows the current strike value next to its base value; the spell row below does the same
        // for cast.
        rows.add(getString(R.string.heroinfo_stats_attack, hero.accuracy(), hero.strike.getCurrent(), hero.strike.base.getValue(), hero.attackCost()));
        rows.add(getString(R.string.heroinfo_stats_defense, hero.dodge(), hero.defense()));
        rows.add(getString(R.string.heroinfo_stats_spell, hero.spellAccuracy(), hero.cast.getCurrent(), hero.cast.base.getValue(), hero.spellCost()));
        rows.add(getString(R.string.heroinfo_stats_spelldefense, hero.spellResist(), hero.spellDefense()));
        rows.add(getString(R.string.heroinfo_stats_crit, hero.critChance(), hero.critMultiplier()));
        // Every value is read from the hero at the moment show runs, so a change appears only when
        // show is called again.
        rows.add(getString(R.string.heroinfo_stats_money, hero.getMoney()));
        showRows(rows);
    }
}
