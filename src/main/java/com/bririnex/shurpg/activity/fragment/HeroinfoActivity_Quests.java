package com.bririnex.shurpg.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.PlayerStats;
import com.bririnex.shurpg.Quest;
import com.bririnex.shurpg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The hero screen's quests tab (任务): each quest the hero has begun, with the log text of the
 * furthest stage reached.
 */
public class HeroinfoActivity_Quests extends Fragment {
    private GameState game;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        CalnoroApplication app = CalnoroApplication.getApp(getActivity());
        if (app.isPlayerReady()) {
            game = app.getPlayer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (game == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.heroinfo_list, container, false);
        PlayerStats hero = game.renderState.stats;
        List<String> rows = new ArrayList<String>();
        for (Quest quest : game.quests.getAll()) {
            Quest.Stage reached = null;
            for (Quest.Stage stage : quest.stages) {
                if (hero.isUnlocked(quest.id, stage.progress) && (reached == null || stage.progress > reached.progress)) {
                    reached = stage;
                }
            }
            if (reached != null) {
                rows.add(getString(R.string.heroinfo_quest_row, quest.name, reached.logText));
            }
        }
        ((ListView) v.findViewById(R.id.heroinfo_list)).setAdapter(
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return v;
    }
}
