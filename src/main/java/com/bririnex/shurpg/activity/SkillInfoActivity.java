package com.bririnex.shurpg.activity;

import android.app.Activity;

import com.bririnex.shurpg.R;
import com.bririnex.shurpg.SkillTable;

/** A skill's screen; nameOf gives the name of a skill for the combat log. */
public class SkillInfoActivity extends Activity {
    /** The game data names no skill yet, so every skill shows under the one word for a skill. */
    public static int nameOf(final SkillTable.SkillId skill) {
        return R.string.skill_name;
    }
}
