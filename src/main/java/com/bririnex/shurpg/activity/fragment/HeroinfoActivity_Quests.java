package com.bririnex.shurpg.activity.fragment;

import com.bririnex.shurpg.Quest;
import com.bririnex.shurpg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The hero screen's quests tab (任务): each quest the hero has begun, with the log text of the
 * furthest stage reached.
 */
public class HeroinfoActivity_Quests extends HeroinfoTab {
    @Override
    protected void show() {
        List<String> rows = new ArrayList<String>();
        for (Quest quest : gameState.quests.getAll()) {
            Quest.Stage reached = null;
            for (Quest.Stage stage : quest.stages) {
                // Stages are not taken to be in order: the highest unlocked progress wins.
                if (hero.isUnlocked(quest.id, stage.progress) && (reached == null || stage.progress > reached.progress)) {
                    reached = stage;
                }
            }
            // A quest with no unlocked stage is left out.
            if (reached != null) {
                rows.add(getString(R.string.heroinfo_quest_row, quest.name, reached.logText));
            }
        }
        showRows(rows);
    }
}
