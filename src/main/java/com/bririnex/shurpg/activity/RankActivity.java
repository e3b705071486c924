package com.bririnex.shurpg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.PlayerStats;
import com.bririnex.shurpg.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

/**
 * The leaderboard of the 王者争霸赛: the rows of the Bmob table userzbs, strongest first, each
 * with a challenge button (RankAdapter, ChallengeClickListener). Needs a loaded game; without one
 * it finishes at once.
 */
public class RankActivity extends Activity {
    /** Set by every tap on a challenge button. */
    public boolean rankSubmitted;
    /** The player's own id in the table (zuserid): the device id the save is bound to. */
    public String userId;
    public PlayerStats hero;
    public GameState gameState;
    public AppComponents components;
    public RankAdapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CalnoroApplication app = CalnoroApplication.getApp(this);
        // The code below reads the loaded game, so without one the screen closes before any
        // layout.
        if (!app.isPlayerReady()) {
            finish();
            return;
        }
        gameState = app.getPlayer();
        components = app.getComponents();
        hero = gameState.renderState.stats;
        userId = hero.savedTitle;
        setContentView(R.layout.rank);
        // Must come after gameState is set: the RankAdapter constructor reads
        // activity.gameState.cards.
        adapter = new RankAdapter(this, new ArrayList<userzbs>());
        ((ListView) findViewById(R.id.rank_list)).setAdapter(adapter);
        Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");
        // The query has no filter: it fetches the rows of userzbs as the service returns them.
        new BmobQuery<userzbs>().findObjects(new FindListener<userzbs>() {
            @Override
            public void done(final List<userzbs> rows, final BmobException e) {
                // On a failure the list stays empty; only the log shows why.
                if (e != null) {
                    Log.i("bmob", "失败：" + e.getMessage() + "," + e.getErrorCode());
                    return;
                }
                // Highest keyzhanli first; Integer.compare cannot overflow as a subtraction could.
                Collections.sort(rows, new Comparator<userzbs>() {
                    @Override
                    public int compare(final userzbs a, final userzbs b) {
                        return Integer.compare(b.getkeyzhanli(), a.getkeyzhanli());
                    }
                });
                // Fills the adapter's own list in place, since the adapter holds that list object.
                adapter.rankRows.clear();
                adapter.rankRows.addAll(rows);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
