package com.bririnex.shurpg.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.SkillConfig;
import com.bririnex.shurpg.activity.SkillInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The hero screen's skills tab (技能): the skills shown to everyone and those the hero has learned,
 * with the hero's level and the cap; a row opens the skill's screen (SkillInfoActivity), and the
 * list shows the levels again on the way back.
 */
public class HeroinfoActivity_Skills extends Fragment {
    private GameState game;
    private ListView list;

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
        list = (ListView) v.findViewById(R.id.heroinfo_list);
        show();
        return v;
    }

    private void show() {
        final List<String> rows = new ArrayList<String>();
        final List<SkillConfig> skills = new ArrayList<SkillConfig>();
        for (SkillConfig skill : game.skillTable.getSkills()) {
            int level = game.renderState.stats.getEffectiveSkillLevel(skill.id, game);
            if (level > 0 || skill.flags == SkillConfig.SkillFlags.alwaysShown) {
                rows.add(getString(R.string.heroinfo_skill_row, getString(SkillInfoActivity.nameOf(skill.id)),
                        skill.id.name(), level, skill.maxLevel.getValue()));
                skills.add(skill);
            }
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivityForResult(new Intent(getActivity(), SkillInfoActivity.class)
                        .putExtra("skillID", skills.get(position).id.name()), 4);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && list != null) {
            show();
        }
    }
}
