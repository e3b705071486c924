/*
 * Runs when the summon prompt is confirmed. It queries Bmob for rows whose zuserid equals the
 * current user id, and hands itself to SummonFindListener so that later callbacks can reach the
 * clicked row and its lists.
 */
package com.bririnex.shurpg.activity;

import android.content.DialogInterface;

import cn.bmob.v3.BmobQuery;

import java.util.List;

class ChallengeSummonListener implements DialogInterface.OnClickListener {
    final ChallengeClickListener clickListener;
    final List attributes;
    final List skills;

    ChallengeSummonListener(ChallengeClickListener clicked, List rowAttributes, List rowSkills) {
        clickListener = clicked;
        attributes = rowAttributes;
        skills = rowSkills;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        BmobQuery bmobQuery = new BmobQuery();
        bmobQuery.addWhereEqualTo("zuserid", clickListener.rankAdapter.activity.userId);
        bmobQuery.findObjects(new SummonFindListener(this));
        // The prompt is dismissed at once, and the query result arrives later.
        dialogInterface.dismiss();
    }
}
