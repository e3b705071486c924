/*
 * Handles the lookup of the current user's entry. If exactly one row comes back, it saves that row
 * with zcishu raised by one and passes the result to SummonUpdateListener. Zero or several rows
 * show a "not taking part" toast, and an error is only logged.
 */
package com.bririnex.shurpg.activity;

import android.util.Log;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

class SummonFindListener extends FindListener<userzbs> {
    final ChallengeSummonListener summonListener;

    SummonFindListener(ChallengeSummonListener challengeSummonListener) {
        summonListener = challengeSummonListener;
    }

    @Override
    public void done(List<userzbs> rows, BmobException e) {
        if (e == null) {
            // Two or more matching rows are treated the same as none.
            if (rows.size() == 1) {
                new userzbs();
                userzbs row = rows.get(0);
                userzbs update = new userzbs();
                // Only the fields set here are sent. For example, a zcishu of 4 is written as 5,
                // and keyzhanli, qita, zedu and zno are copied over unchanged.
                update.setzcishu(row.getzcishu() + 1);
                update.setkeyzhanli(row.getkeyzhanli());
                update.setqita(row.getqita());
                update.setzedu(row.getzedu());
                update.setzno(row.getzno());
                // The update targets the found row's objectId. Its callback continues the summon.
                update.update(row.getObjectId(), new SummonUpdateListener(this));
                return;
            }
            Toast.makeText(summonListener.clickListener.rankAdapter.activity, "你目前没有参与王者争霸赛！", Toast.LENGTH_LONG).show();
            return;
        }
        Log.i("bmob", "失败：" + e.getMessage() + "," + e.getErrorCode());
    }
}
