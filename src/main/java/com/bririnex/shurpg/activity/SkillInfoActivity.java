package com.bririnex.shurpg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bririnex.shurpg.BattleCalculator;
import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.SkillConfig;
import com.bririnex.shurpg.SkillTable;

/**
 * A skill's screen (the skill named by the extra "skillID"): its name and level; 学习 spends a
 * rank point on the next level through BattleCalculator.tryLearnSkill and returns RESULT_OK. nameOf
 * gives the name of a skill for the combat log.
 */
public class SkillInfoActivity extends Activity {
    private GameState gameState;
    private SkillConfig skill;

    /** The game data names no skill yet, so every skill shows under the one word for a skill. */
    public static int nameOf(final SkillTable.SkillId skill) {
        return R.string.skill_name;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final CalnoroApplication app = CalnoroApplication.getApp(this);
        final String id = getIntent().getStringExtra("skillID");
        // Needs a loaded game and the skillID extra.
        if (!app.isPlayerReady() || id == null) {
            finish();
            return;
        }
        gameState = app.getPlayer();
        // The extra is matched against every enum name; with no match skill stays null and the
        // screen closes.
        for (final SkillTable.SkillId skillId : SkillTable.SkillId.values()) {
            if (skillId.name().equals(id)) {
                skill = gameState.skillTable.getSkill(skillId);
            }
        }
        if (skill == null) {
            finish();
            return;
        }
        setContentView(R.layout.skillinfo);
        findViewById(R.id.skillinfo_learn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // RESULT_OK is set whether or not a level was learned; the caller only shows the
                // list again.
                app.getComponents().battleCalculator.tryLearnSkill(gameState.renderState.stats, skill);
                setResult(RESULT_OK);
                // Shows the new level and enables 学习 only while canLearnSkill allows another
                // level.
                show();
            }
        });
        findViewById(R.id.skillinfo_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        show();
    }

    private void show() {
        ((TextView) findViewById(R.id.skillinfo_title)).setText(nameOf(skill.id));
        ((TextView) findViewById(R.id.skillinfo_level)).setText(getString(R.string.skillinfo_level,
                gameState.renderState.stats.getEffectiveSkillLevel(skill.id, gameState), skill.maxLevel.getValue()));
        ((Button) findViewById(R.id.skillinfo_learn)).setEnabled(BattleCalculator.canLearnSkill(gameState.renderState.stats, skill));
    }
}
