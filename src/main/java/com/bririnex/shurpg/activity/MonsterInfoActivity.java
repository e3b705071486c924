/*
 * Shows a monster's info screen: name with kill count, physical and spell hit and block
 * percentages, status effects, health, stamina and mana. onCreate looks up the views once the
 * player is ready. onResume then resolves the monster from the launching intent and fills those
 * views through bindStats and bindMonsterView, so the views must exist before onResume runs. A
 * monster that has to be built from the intent data first has its attack, magic attack, strike and
 * cast values rescaled by a level factor and by the item equipped in the shenyu slot. Lifecycle
 * and focus callbacks record the current time on the application, and focus changes also toggle
 * its flag17.
 */
package com.bririnex.shurpg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.BuffType;
import com.bririnex.shurpg.EntityId;
import com.bririnex.shurpg.GameEvent;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.MapCell;
import com.bririnex.shurpg.ProtectedInt;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.SaveActions;
import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.SkillTable;
import com.bririnex.shurpg.view.EntityViewBinder;
import com.bririnex.shurpg.view.ItemEffectsView;
import com.bririnex.shurpg.view.RangeBar;

import java.security.MessageDigest;

public final class MonsterInfoActivity extends Activity {
	private TextView titleView;
	private ViewGroup container;
	private ItemEffectsView onHitEffects;
	private RangeBar healthBar;
	private GameState gameState;
	private TextView maxApView;
	private TextView attackChanceView;
	private TextView xAttackChanceView;     //气攻
	private TextView blockChanceView;

	private TextView xBlockChanceView;//气防
	private TextView maxMpView;


	/**
	 * Maps the player's win rate against the monster to a difficulty label. Bands are checked from
	 * the top, so 45 gives normal and 80 or more gives very easy. Values from 1 to 19, and any
	 * negative value, fall through to very hard, while exactly 0 is impossible.
	 */
	public static int getDifficultyStringRes(AppComponents components, EntityId monster) {
		int hitChance = components.battleController.playerWinRate(monster);
		if (hitChance >= 80) {
			return R.string.monster_difficulty_veryeasy;
		}
		if (hitChance >= 60) {
			return R.string.monster_difficulty_easy;
		}
		if (hitChance >= 40) {
			return R.string.monster_difficulty_normal;
		}
		if (hitChance >= 20) {
			return R.string.monster_difficulty_hard;
		}
		if (hitChance == 0) {
			return R.string.monster_difficulty_impossible;
		}
		return R.string.monster_difficulty_veryhard;
	}
	/**
	 * Returns a physical hit percentage from the attacker's accuracy against the defender's dodge,
	 * clamped to 10..95. The ratio goes through atan and is scaled by 2/PI into 0..1 as p, and the
	 * result is p*(0.5+p). Example: accuracy 100 against dodge 100 gives atan(1)=0.785, p=0.5 and
	 * 0.5*1.0=0.5, so 50. Accuracy 0 gives 0, which is raised to 10, while a huge accuracy pushes
	 * p toward 1 and the value toward 150, which is capped at 95.
	 */
	private static int computeAttackChance(MapCell attacker, MapCell defender) {

		int def = defender.dodge();
		// The floor also stops a dodge of zero or less from making the ratio infinite or negative.
		if (def < 10) {
			def = 10;    //默认低于10的防御为10
		}
		//以下采用类反正切反比例函数算法

		float x = (float) Math.atan((float) attacker.accuracy() / def);


		// 0.63661975 = 2/PI
		float f = 0.63661975f;

		x = (x * f) * (0.5f + (x * f));


		// The cast truncates toward zero, so 0.499 becomes 49.
		int result = (int) ((float) (x * 100));


		//保障 基础命中率至少有10
		if (result < 10) {
			result = 10;
		}
		if (result > 95) {
			result = 95;
		}
		return result;
	}

	/**
	 * Returns the hex MD5 digest of the string, cut to its first six characters; onResume uses it
	 * to check the stored signature. Each char is narrowed to its low 8 bits before hashing, so
	 * ASCII text hashes as its UTF-8 bytes would, while wider characters lose their high bits.
	 * Returns an empty string when MD5 is unavailable.
	 */
	public static String md5(String str) {
		MessageDigest algorithm;
		try {
			algorithm = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] charArray = str.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];
		byte[] md5Bytes = algorithm.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff turns the signed byte into 0..255, and values below 16 get a
			// leading zero, so every byte yields exactly two hex digits.
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString().substring(0, 6);
	}


	/**
	 * Fills the title and the four chance views. The monster and the player's stats both go to the
	 * chance functions as MapCell. attackChance is the monster hitting the player. blockChance is
	 * 100 minus the player's chance to hit the monster, so it lies in 5..90 before the skill
	 * adjustment.
	 */
	private void bindStats(EntityId monster) {
		int killCount = gameState.setup.killCounts.getCount(monster.typeId());
		titleView.setText(monster.getName() + "  击杀次数：" + killCount);
		gameState.portrait.bind(getResources(), titleView, monster);
		int attackChance = computeAttackChance(monster, gameState.renderState.stats);

		int blockChance = 100 - computeAttackChance(gameState.renderState.stats, monster);

		// Each effective level of skill mjdaofa05 lowers the monster's block chance by 3, floored
		// at 0, so level 4 turns 30 into 18.
		if (gameState.renderState.stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa05, gameState) > 0) {
			blockChance = blockChance - gameState.renderState.stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa05, gameState) * 3;
			if (blockChance < 0) {
				blockChance = 0;
			}
		}
		attackChanceView.setText(getResources().getString(R.string.attackchance_cheng, attackChance));
		blockChanceView.setText(getResources().getString(R.string.blockchance_cheng, blockChance));


		// The spell pair repeats the same scheme, using spell accuracy against spell resist and
		// the same mjdaofa05 reduction.
		int xAttackChance = computeXAttackChance(monster, gameState.renderState.stats);
		int xBlockChance = 100 - computeXAttackChance(gameState.renderState.stats, monster);

		if (gameState.renderState.stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa05, gameState) > 0) {
			xBlockChance = xBlockChance - gameState.renderState.stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa05, gameState) * 3;
			if (xBlockChance < 0) {
				xBlockChance = 0;
			}
		}

		xAttackChanceView.setText(getResources().getString(R.string.xattackchance_cheng, xAttackChance));
		xBlockChanceView.setText(getResources().getString(R.string.xblockchance_cheng, xBlockChance));

	}

	/**
	 * Uses the same curve and 10..95 clamp as computeAttackChance, but with spell accuracy and
	 * spell resist. Example: spell accuracy 300 against resist 100 gives atan(3)=1.249 and
	 * p=0.795, and 0.795*1.295=1.03 is capped at 95.
	 */
	private static int computeXAttackChance(MapCell attacker, MapCell defender) {

		int def = defender.spellResist();
		if (def < 10) {
			def = 10;    //默认低于10的防御为10
		}
		//以下采用类反正切反比例函数算法

		float x = (float) Math.atan((float) attacker.spellAccuracy() / def);


		// 0.63661975 = 2/PI
		float f = 0.63661975f;

		x = (x * f) * (0.5f + (x * f));


		int result = (int) ((float) (x * 100));


		//保障 基础命中率至少有10
		if (result < 10) {
			result = 10;
		}
		if (result > 95) {
			result = 95;
		}
		return result;
	}


	/**
	 * Displayed stamina and mana are the stored values plus one, so a stored 9 shows as 10. A null
	 * effect array is passed on as null rather than as an empty list.
	 */
	private void bindMonsterView(EntityId monster) {
		EntityViewBinder.bind(container, monster);
		onHitEffects.bind(null, null, monster.statusEffects() == null ? null : java.util.Arrays.asList(monster.statusEffects()), null, false);
		healthBar.setValue(monster.maxHp(), monster.hp());
		maxApView.setText(Integer.toString(monster.stamina() + 1));
		maxMpView.setText(Integer.toString(monster.mana() + 1));
	}

	/**
	 * Calling finish() here sends the activity straight to onDestroy, so onResume never runs with
	 * gameState left null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records the time before anything else, as the other lifecycle and focus callbacks here
		// do.
		CalnoroApplication.setDurationMillis( System.currentTimeMillis());
		CalnoroApplication app = CalnoroApplication.getApp(this);
		if (!app.isPlayerReady()) {
			finish();
			return;
		}
		gameState = app.getPlayer();
		app.getComponents();

		// requestWindowFeature has to precede setContentView, and every findViewById below depends
		// on the layout that setContentView loads.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.monsterinfo);

		titleView = (TextView) findViewById(R.id.monsterinfo_title);
		maxApView = (TextView) findViewById(R.id.monsterinfo_max_ap);
		maxMpView = (TextView) findViewById(R.id.monsterinfo_max_mp);

		attackChanceView = (TextView) findViewById(R.id.actorinfo_guaigjcheng);
		blockChanceView = (TextView) findViewById(R.id.actorinfo_guaigdcheng);


		xAttackChanceView = (TextView) findViewById(R.id.actorinfo_xguaigjcheng);
		xBlockChanceView = (TextView) findViewById(R.id.actorinfo_xguaigdcheng);


		((Button) findViewById(R.id.monsterinfo_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		onHitEffects = (ItemEffectsView) findViewById(R.id.actorinfo_onhiteffects);

		healthBar = (RangeBar) findViewById(R.id.monsterinfo_healthbar);
		// Sets the bar's drawable and label once; bindMonsterView later only updates its values.
		healthBar.init(R.drawable.ui_progress_health, R.string.status_hp);

		container = (ViewGroup) findViewById(R.id.monsterinfo_container);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A monster read directly from the intent is shown as it is. Only a monster built from the
		// intent data gets the rescaling below, and if neither path yields a monster the screen
		// closes.
		EntityId monster = SaveActions.readFromIntent(getIntent(), gameState);
		if (monster == null) {
			monster = SaveActions.buildFromIntent(getIntent(), gameState);
			if (monster == null) {
				finish();
				return;
			}
			// abc is the level factor added on top of each base multiplier: the visionRange value
			// divided by 4006, so a value of 2003 gives 0.5.
			float abc = (float) gameState.renderState.stats.stats.visionRange.getValue() / (float) 4006.0;


			// the level bonus only counts when the stored signature matches the level value
			if (!md5(gameState.renderState.stats.stats.visionRange.getValue() + "mo").equals(gameState.renderState.stats.stats.visionRangeHash)) {
				abc = 0.0f;

			}
			// Each term is truncated separately: atk 1000 becomes 900 with abc 0, and 900 + 500 =
			// 1400 with abc 0.5. New ProtectedInt objects replace the old ones instead of being
			// changed in place.
			monster.atk = new ProtectedInt((int) (monster.atk.getValue() * 0.9F) + (int) (monster.atk.getValue() * (abc)));
			monster.magicAtk = new ProtectedInt((int) (monster.magicAtk.getValue() * 0.9F) + (int) (monster.magicAtk.getValue() * (abc)));
			// Strike and cast start from a 0.85 multiplier, which the equipped item checked below
			// can replace.
			int strikeValue = (int) (monster.strike.base.getValue() * 0.85F) + (int) (monster.strike.base.getValue() * (abc));
			int castValue = (int) (monster.cast.base.getValue() * 0.85F) + (int) (monster.cast.base.getValue() * (abc));

			// Only these four tags change the multiplier, to 1.34, 1.17, 1.01 or 0.93. Any other
			// item, or an empty slot, keeps 0.85, and abc is added in every case.
			GameEvent shenyuItem = gameState.renderState.stats.bag.getEquipped(BuffType.Slot.shenyu);
			if (shenyuItem != null) {
				if (shenyuItem.tag.equals("yufabao0404")) {
					strikeValue = (int) (monster.strike.base.getValue() * 1.34F) + (int) (monster.strike.base.getValue() * (abc));
					castValue = (int) (monster.cast.base.getValue() * 1.34F) + (int) (monster.cast.base.getValue() * (abc));
				} else if (shenyuItem.tag.equals("yufabao0403")) {
					strikeValue = (int) (monster.strike.base.getValue() * 1.17F) + (int) (monster.strike.base.getValue() * (abc));
					castValue = (int) (monster.cast.base.getValue() * 1.17F) + (int) (monster.cast.base.getValue() * (abc));
				} else if (shenyuItem.tag.equals("yufabao0402")) {
					strikeValue = (int) (monster.strike.base.getValue() * 1.01F) + (int) (monster.strike.base.getValue() * (abc));
					castValue = (int) (monster.cast.base.getValue() * 1.01F) + (int) (monster.cast.base.getValue() * (abc));
				} else if (shenyuItem.tag.equals("yufabao0401")) {
					strikeValue = (int) (monster.strike.base.getValue() * 0.93F) + (int) (monster.strike.base.getValue() * (abc));
					castValue = (int) (monster.cast.base.getValue() * 0.93F) + (int) (monster.cast.base.getValue() * (abc));
				}
			}

			monster.strike.set(strikeValue, strikeValue);
			monster.cast.set(castValue, castValue);
		}
		bindStats(monster);
		bindMonsterView(monster);
		CalnoroApplication.setDurationMillis( System.currentTimeMillis());
	}

	@Override
	public void onStart() {
		super.onStart();
		CalnoroApplication.setDurationMillis( System.currentTimeMillis());

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {

			CalnoroApplication.setDurationMillis( System.currentTimeMillis());
			CalnoroApplication.getInstance().flag17 = true;

		} else {
			CalnoroApplication.getInstance().flag17 = false;
			CalnoroApplication.setDurationMillis( System.currentTimeMillis());
		}
	}
}
