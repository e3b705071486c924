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
    public void done(List<userzbs> list, BmobException e) {
        if (e == null) {
            if (list.size() == 1) {
                new userzbs();
                userzbs userzbs2 = list.get(0);
                // A fresh object is sent, so only the fields set here are updated: zcishu goes up
                // by one, and the other four are copied unchanged.
                userzbs userzbs3 = new userzbs();
                userzbs3.setzcishu(userzbs2.getzcishu() + 1);
                userzbs3.setkeyzhanli(userzbs2.getkeyzhanli());
                userzbs3.setqita(userzbs2.getqita());
                userzbs3.setzedu(userzbs2.getzedu());
                userzbs3.setzno(userzbs2.getzno());
                userzbs3.update(userzbs2.getObjectId(), new SummonUpdateListener(this));
                return;
            }
            Toast.makeText(summonListener.clickListener.rankAdapter.activity, "你目前没有参与王者争霸赛！", 1).show();
            return;
        }
        // On a query error nothing is shown to the user; it is only logged.
        Log.i("bmob", "失败：" + e.getMessage() + "," + e.getErrorCode());
    }
}
