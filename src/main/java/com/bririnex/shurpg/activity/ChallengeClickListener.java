/*
 * Handles a tap on a row of the ranking list. It sets the activity's rankSubmitted flag, stores
 * the current time through CalnoroApplication.setDurationMillis and reads the row's attribute and
 * skill lists. It then builds one of four dialogs. Only the summon prompt gets a confirm button,
 * which hands this listener and both lists to ChallengeSummonListener. The other three dialogs
 * only dismiss.
 */
package com.bririnex.shurpg.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.bririnex.shurpg.CalnoroApplication;

import java.util.List;

class ChallengeClickListener implements View.OnClickListener {
    /**
     * The later callbacks reach back through this field and position to get the activity, the
     * current user and the tapped row.
     */
    final com.bririnex.shurpg.activity.RankAdapter rankAdapter;
    /**
     * Index into rankAdapter.rankRows. The summon callbacks look the row up again by this index.
     */
    final int position;

    ChallengeClickListener(com.bririnex.shurpg.activity.RankAdapter adapter, int rowPosition) {
        rankAdapter = adapter;
        position = rowPosition;
    }

    @Override
    public void onClick(View view) {
        rankAdapter.activity.rankSubmitted = true;
        CalnoroApplication.setDurationMillis(System.currentTimeMillis());
        rankAdapter.rankRows.get(position).getkeyzhanli();
        List keyshuxing = rankAdapter.rankRows.get(position).getkeyshuxing();
        List keyjineng = rankAdapter.rankRows.get(position).getkeyjineng();
        QuickDialog.DialogBuilder dialogBuilder;
        Dialog dialog;
        // If either list is missing, the row counts as old-version data and no challenge is
        // offered.
        if (keyshuxing != null && keyjineng != null) {
            // Checked before the defeat text, so tapping your own row always gives the
            // self-challenge message.
            if (rankAdapter.activity.userId.equals(rankAdapter.rankRows.get(position).getUserid())) {
                QuickDialog.DialogBuilder ownEntryBuilder = new QuickDialog.DialogBuilder(rankAdapter.activity);
                ownEntryBuilder.setMessage("不能自己挑战自己");
                ownEntryBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog = ownEntryBuilder.create();
            } else if (!rankAdapter.rankRows.get(position).getzuerdes().contains(rankAdapter.activity.hero.getName() + "击败啦")) {
                QuickDialog.DialogBuilder summonBuilder = new QuickDialog.DialogBuilder(rankAdapter.activity);
                summonBuilder.setMessage("每天可召唤挑战15次，你现在召唤挑战吗？");
                // Both lists are passed along so that later steps can build the opponent without
                // reading the row again.
                summonBuilder.setPositiveButton("确定", new ChallengeSummonListener(this, keyshuxing, keyjineng));
                summonBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog = summonBuilder.create();
            } else {
                dialogBuilder = new QuickDialog.DialogBuilder(rankAdapter.activity);
                dialogBuilder.setMessage("对方已经被你击败，暂时不能挑战");
                dialogBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog = dialogBuilder.create();
            }
        } else {
            dialogBuilder = new QuickDialog.DialogBuilder(rankAdapter.activity);
            dialogBuilder.setMessage("旧版本玩家数据无法挑战");
            dialogBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog = dialogBuilder.create();
        }
        // Every branch assigns dialog, so show() always has a dialog to display.
        dialog.show();
    }
}
