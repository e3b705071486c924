package com.bririnex.shurpg.activity.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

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
public class HeroinfoActivity_Skills extends HeroinfoTab {
    @Override
    protected void show() {
        final List<String> rows = new ArrayList<String>();
        final List<SkillConfig> skills = new ArrayList<SkillConfig>();
        for (SkillConfig skill : gameState.skillTable.getSkills()) {
            int level = gameState.renderState.stats.getEffectiveSkillLevel(skill.id, gameState);
            // Lists learned skills and, at level 0, the skills flagged alwaysShown.
            if (level > 0 || skill.flags == SkillConfig.SkillFlags.alwaysShown) {
                rows.add(getString(R.string.heroinfo_skill_row, getString(SkillInfoActivity.nameOf(skill.id)),
                        skill.id.name(), level, skill.maxLevel.getValue()));
                // skills stays parallel to rows, so a click position picks its skill.
                skills.add(skill);
            }
        }
        showRows(rows);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Request code 4 is the one onActivityResult handles.
                startActivityForResult(new Intent(getActivity(), SkillInfoActivity.class)
                        .putExtra("skillID", skills.get(position).id.name()), 4);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, cancel too, shows the levels again; list is null when the tab built no view.
        if (requestCode == 4 && list != null) {
            show();
        }
    }
}
