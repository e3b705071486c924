/*
 * The main game screen: it subscribes to the map, battle and fighter-picker listener lists and
 * turns their callbacks into status-line text, loot toasts, dialogs and save actions. Combat
 * callbacks push lines into the shared RenderState message list through showErrorMessage (red) or
 * showPositiveMessage (green), and the status line shows only the newest line. The secondary
 * status line is hidden by a TimerTask that posts to messageHandler, so views are changed only on
 * the UI thread. In the lifecycle, onCreate binds views and compares stored stats with their check
 * fields, onStart registers listeners, onResume checks stat ranges before resuming the game loop,
 * onPause pauses and autosaves, and onStop unregisters. Any failed check calls
 * finishAllActivities.
 */
package com.bririnex.shurpg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.ActionListener;
import com.bririnex.shurpg.BattleController;
import com.bririnex.shurpg.CharacterCard;
import com.bririnex.shurpg.ChestTile;
import com.bririnex.shurpg.CombatListener;
import com.bririnex.shurpg.DeviceInfo;
import com.bririnex.shurpg.Equipment;
import com.bririnex.shurpg.EntityId;
import com.bririnex.shurpg.EntryValue;
import com.bririnex.shurpg.EventArgs;
import com.bririnex.shurpg.EventListener;
import com.bririnex.shurpg.FighterPicker;
import com.bririnex.shurpg.GameBinder;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.Inventory;
import com.bririnex.shurpg.MapListener;
import com.bririnex.shurpg.AndroidLauncher;
import com.bririnex.shurpg.BuffType;
import com.bririnex.shurpg.MessageFormatter;
import com.bririnex.shurpg.PairKey;
import com.bririnex.shurpg.PlayerStats;
import com.bririnex.shurpg.ProtectedInt;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.RenderState;
import com.bririnex.shurpg.ResultValue;
import com.bririnex.shurpg.SaveActions;
import com.bririnex.shurpg.LootMessages;
import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.SoundPlayer;
import com.bririnex.shurpg.savegames.Savegames;
import com.bririnex.shurpg.view.ActionController;
import com.bririnex.shurpg.view.CombatView;
import com.bririnex.shurpg.view.MainView;
import com.bririnex.shurpg.view.QuickSlots;
import com.bririnex.shurpg.view.QuickitemView;
import com.bririnex.shurpg.view.StatusView;
import com.bririnex.shurpg.view.ToolboxView;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements all four listener interfaces itself, so one instance is added to and removed from
 * every listener list in registerListeners and unregisterListeners.
 */
public final class MainActivity extends Activity implements MapListener, EventListener, ActionListener, Inventory {
	/**
	 * The hide task scheduled for the secondary status line; each new status message cancels it
	 * and replaces it.
	 */
	private HideStatusTask hideStatusTask;
	private TextView secondaryStatusText;
	private TextView statusText;
	private Timer timer;
	/**
	 * Written by removeEquipment and read later by the handler's case 2, so the text crosses from
	 * the callback to the UI thread through this field.
	 */
	private String pendingMessage;
	private MessageFormatter.Formatter messageFormatter;
	private CombatView combatView;
	private QuickitemView quickItemView;
	private MainView mainView;
	private ActionController actionController;
	private StatusView statusView;
	private ToolboxView toolboxView;
	private GameState gameState;
	private AppComponents components;
	/**
	 * Held weakly so a single Toast is reused while it lives; once collected, showToast makes a
	 * new one.
	 */
	private WeakReference<Toast> lastToast = null;
	/**
	 * Remembers the quick-slot menu info from the "assign" choice so a later pick in the assign
	 * group knows which slot to fill.
	 */
	private ContextMenu.ContextMenuInfo contextMenuInfo = null;
	
	/* security */
	private String deviceId = "0";
	/**
	 * Together with deviceId, compared against the save's savedTitle in onCreate; it is
	 * overwritten with the first 7 characters of the DeviceInfo id when that id is longer than 7.
	 */
	private String hashPrefix = "00000000";
	
	/* Timer Task */
	class HideStatusTask extends TimerTask {
		/**
		 * Runs on the Timer's background thread, so it only posts what=1 and lets the handler
		 * change the view.
		 */
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			messageHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Built with no Looper argument, so it is bound to the thread that constructs the activity;
	 * what=1 hides the secondary line, what=2 shows pendingMessage if set, any other value is
	 * ignored.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Hide Status Message Text
				case 1:
					hideStatusText(); 
					break;
				// Show Pending Message
				case 2:
					if (pendingMessage != null) {
						showStatusMessage(pendingMessage); 
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/* security */
	public static String md5Prefix(final String s) {
		// Returns the first 6 hex characters of the MD5 of the input; if MD5 is not available it
		// prints the stack trace and returns an empty string.
		final String MD5 = "MD5";
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(MD5);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Each char is cast to a byte, which keeps only its low 8 bits, so the digest is taken
		// over those bytes rather than a charset encoding.
		char[] x = s.toCharArray();
		byte[] b = new byte[x.length];
		
		for (int i = 0; i < x.length; i++) {
			b[i] = (byte)x[i];
		}
		
		byte[] digest = md.digest(b);
		StringBuffer hexString = new StringBuffer();
		
		for (int i = 0; i < digest.length; i++) {
			// Masking turns the signed byte into 0..255; values under 16 get a leading zero, so
			// byte 10 becomes "0a" and byte -1 becomes "ff", giving two characters per byte.
			int v = digest[i] & 0xFF;
			if (v < 16) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(v));
		}
		String data = hexString.toString();
		
		// Six hex characters are the first three digest bytes.
		return data.substring(0, 6);
	}

	/**
	 * Null or empty text shows nothing; otherwise the live toast gets the new text and duration,
	 * so repeated loot replaces the previous toast instead of queuing new ones.
	 */
	private void showToast(String msg, int duration) {
		if (msg == null) {
			return;
		}
		if (msg.length() == 0) {
			return;
		}

		Toast toast = null;

		if (lastToast != null) {
			toast = lastToast.get();
		}

		if (toast == null) {
			toast = Toast.makeText(this, msg, duration);
			lastToast = new WeakReference<Toast>(toast);
		} else {
			toast.setText(msg);
			toast.setDuration(duration);
		}
		toast.show();
	}
	
	/**
	 * Appends to renderState.messages and shows the newest entry in red; the list keeps growing
	 * until hideErrorMessage clears it.
	 */
	private void showErrorMessage(String message) {
		RenderState state = gameState.renderState;
		state.messages.add(message);
		statusText.setTextColor(Color.parseColor("#E22922"));
		statusText.setText(state.messages.getLast());
		statusText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A dirty save first ends the battle with finish(false), then the save is written with a
	 * display line built from level, energy and money; the boolean result is what onActivityResult
	 * turns into a success or failure toast.
	 */
	private boolean saveGame(int slot) {
		if (gameState.renderState.saveInfo.dirty) {
			components.battleController.finish(false);
		}
		
		PlayerStats stats = gameState.renderState.stats;
		
		return Savegames.save(gameState, this, slot, this.getString(
				R.string.savegame_currenthero_displayinfo,
				stats.getLevel(),
				stats.getEnergy(),
				stats.getMoney()));
	}
	
	/**
	 * Every call cancels the pending hide task and schedules a new one for 10000 ms, so the line
	 * stays up 10 seconds after the latest message; with no timer it stays until tapped.
	 */
	private void showStatusMessage(String message) {
		secondaryStatusText.setTextColor(Color.parseColor("#20E056"));
		secondaryStatusText.setText(message);
		secondaryStatusText.clearAnimation();
		secondaryStatusText.setVisibility(View.VISIBLE);
		if (timer != null) {
			if (hideStatusTask != null) {
				hideStatusTask.cancel();
			}
			hideStatusTask = new HideStatusTask();
			timer.schedule(hideStatusTask, 10000);
		}
	}
	
	private void showPositiveMessage(String message) {
		RenderState state = gameState.renderState;
		state.messages.add(message);
		statusText.setTextColor(Color.parseColor("#20AF56"));
		statusText.setText(state.messages.getLast());
		statusText.setVisibility(View.VISIBLE);
	}
	
	// Plays the sound for rare items and tells whether the pickup should be announced.
	private boolean shouldAnnounceLoot(ChestTile item) {
		if (item.isRare()) {
			SoundPlayer.play("facai", 1.0f, false);
		}
		
		// displayLoot codes: 1 or 4 always announce, 5 announces only when the chest has items,
		// any other value does not; code 2 is filtered out by the callers before this method runs.
		int displayLoot = components.gameBinder.displayLoot;
		
		// For example, code 5 with an empty rare chest plays the sound above but returns false, so
		// no toast appears.
		if (displayLoot == 1 || displayLoot == 4) {
			return true;
		}
		
		if (displayLoot != 5) {
			return false;
		}
		
		return item.hasItems();
	}
	
	/**
	 * Clears the whole message list, not just the view, so the next message starts a fresh list.
	 */
	private void hideErrorMessage() {
		RenderState state = gameState.renderState;
		state.messages.clear();
		statusText.setVisibility(View.GONE);
	}
	
	/* security */
	public long lastCooldownTime = 0;
	
	/**
	 * A successful check also stores the new time, so it consumes the window: from a stored time
	 * of 0 the first call returns true, a call 150 s later returns false, and a call 200 s after
	 * the first returns true.
	 */
	private boolean checkCooldown() {
		long nowCooldownTime = System.currentTimeMillis();
		// at most once every 200 seconds
		if ( ( nowCooldownTime - lastCooldownTime ) < 200 * 1000 ) {
			return false;
		}
		
		lastCooldownTime = nowCooldownTime;
		return true;
	}
	
	private void hideStatusText() {
		secondaryStatusText.setVisibility(View.GONE);
	}
	
	/**
	 * Listener lists are joined first, then each view is started; unregisterListeners undoes the
	 * same steps in reverse order.
	 */
	private void registerListeners() {
		components.mapController.listeners.addListener(this);
		components.battleController.queue.addListener(this);
		components.battleController.view.addListener(this);
		components.fighterPicker.listeners.addListener(this);
		statusView.start();
		quickItemView.attach();
		mainView.registerListeners();
		combatView.attach();
		actionController.register();
	}
	
	private void resumeViews() {
		statusView.resume();
		quickItemView.refresh();
		combatView.refresh();
		toolboxView.refresh();
	}
	
	/* security */
	long clockOffset = 0;
	/**
	 * Counts clock jumps seen in onMonsterAttackResult; the count is never lowered in this class.
	 */
	int speedAnomalyCount = 0;
	
	private void unregisterListeners() {
		actionController.unregister();
		combatView.detach();
		mainView.unregisterListeners();
		quickItemView.detach();
		statusView.pause();
		components.fighterPicker.listeners.removeListener(this);
		components.battleController.view.removeListener(this);
		components.battleController.queue.removeListener(this);
		components.mapController.listeners.removeListener(this);
	}

	/**
	 * Same effect as clear(): empty the red message list and redraw the toolbox.
	 */
	@Override
	public void reset() {
		hideErrorMessage();
		toolboxView.refresh();
	}

	/**
	 * The challenge opponent and target are both cleared when the hero dies.
	 */
	@Override
	public void onHeroDefeated(int experienceLost) {
		showErrorMessage(getString(R.string.combat_hero_dies, experienceLost));
		SoundPlayer.play("death", 1.0f, false);
		CalnoroApplication.setChallengeOpponent(null);
		CalnoroApplication.setChallengeTarget(null);
	}

	@Override
	public void markActed(EntityId entity) {
	}

	/**
	 * Skill lines come first in A to H order (A to F use one string, G and H use the 01 variant),
	 * then the hit line, then the kill line; because the status line shows the newest entry, the
	 * kill or hit text is what stays visible.
	 */
	@Override
	public void onHeroAttackResult(EntityId monster, EventArgs e) {
		String monsterName = monster.getName();
		String msg;
		
		// skill effect
		if (e.skillA != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillA)), e.skillAValue);
			showErrorMessage(msg);
		}
		if (e.skillB != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillB)), e.skillBValue);
			showErrorMessage(msg);
		}
		if (e.skillC != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillC)), e.skillCValue);
			showErrorMessage(msg);
		}
		if (e.skillD != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillD)), e.skillDValue);
			showErrorMessage(msg);
		}
		if (e.skillE != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillE)), e.skillEValue);
			showErrorMessage(msg);
		}
		if (e.skillF != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillF)), e.skillFValue);
			showErrorMessage(msg);
		}
		if (e.skillG != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillG)), e.skillGValue);
			showErrorMessage(msg);
		}
		if (e.skillH != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillH)), e.skillHValue);
			showErrorMessage(msg);
		}
		
		// A big hit is shown in green through showPositiveMessage; an ordinary hit goes to the red
		// line, both critical and normal.
		if (e.critical) {
			if (!e.bigHit) {
				msg = getString(R.string.combat_result_herohitcritical, monsterName, e.damage);
				showErrorMessage(msg);
			} else {
				msg = getString(R.string.xcombat_result_herohitcritical, monsterName, e.damage);
				showPositiveMessage(msg);
			}
		} else {
			if (!e.bigHit) {
				msg = getString(R.string.combat_result_herohit, monsterName, e.damage);
				showErrorMessage(msg);
			} else {
				msg = getString(R.string.xcombat_result_herohit, monsterName, e.damage);
				showPositiveMessage(msg);
			}
		}
		
		if (e.targetDead) {
			msg = getString(R.string.combat_result_herokillsmonster, monsterName, e.damage);
			showErrorMessage(msg);
		}
	}

	@Override
	public void onDialog(EntityId ally, String name) {
	}

	@Override
	public void addItem(ChestTile item) {
		// Code 2 returns before shouldAnnounceLoot, so not even the rare-item sound plays.
		int displayLoot = components.gameBinder.displayLoot;

		if (displayLoot == 2) {
			return;
		}

		if (!shouldAnnounceLoot(item)) {
			return;
		}

		// The toast is LENGTH_LONG and reuses any live toast, so only the latest loot text is
		// seen.
		showToast(LootMessages.describe(this, item), Toast.LENGTH_LONG);
	}

	@Override
	public void addEquipment(Equipment equipment) {
		SaveActions.showEquipment(this, components, equipment);
	}

	@Override
	public void onMapChange(PairKey side, EntryValue destination) {
	}

	@Override
	public void onMapLeft(PairKey map, EntryValue position) {
	}

	@Override
	public void onQuestBound(PairKey quest, EntityId hero) {
	}

	@Override
	public void onQuestRemoved(PairKey quest, EntityId hero, ResultValue result) {
	}

	@Override
	public void onQuestUnbound(PairKey quest, EntryValue position) {
	}

	@Override
	public void onDialogClosed(PairKey npc, EntryValue position) {
	}

	@Override
	public void onTileChanged(EntryValue oldTile, EntryValue newTile) {
	}

	/**
	 * Several chests are merged into one ChestTile, which decides both the rare sound and whether
	 * to announce; count goes into the text.
	 */
	@Override
	public void addItems(Collection<ChestTile> items, int count) {
		int displayLoot = components.gameBinder.displayLoot;

		if (displayLoot == 2) {
			return;
		}

		ChestTile firstItem = ChestTile.merge(items);

		if (!shouldAnnounceLoot(firstItem)) {
			return;
		}

		showToast(LootMessages.describe(this, firstItem, count), Toast.LENGTH_LONG);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void highlight(EntityId entity) {
	}

	/**
	 * A null monster returns before any text; here all eight skill slots use the non-01 string.
	 */
	@Override
	public void onMonsterMissed(EntityId monster, EventArgs e) {
		if (monster == null) {
			return;
		}

		String msg;
		if (e.bigHit) {
			msg = getString(R.string.xcombat_result_monstermiss, monster.getName());
			showPositiveMessage(msg);
		} else {
			msg = getString(R.string.combat_result_monstermiss, monster.getName());
			showErrorMessage(msg);
		}
		
		// skill effect
		if (e.skillA != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillA)), e.skillAValue);
			showErrorMessage(msg);
		}
		if (e.skillB != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillB)), e.skillBValue);
			showErrorMessage(msg);
		}
		if (e.skillC != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillC)), e.skillCValue);
			showErrorMessage(msg);
		}
		if (e.skillD != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillD)), e.skillDValue);
			showErrorMessage(msg);
		}
		if (e.skillE != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillE)), e.skillEValue);
			showErrorMessage(msg);
		}
		if (e.skillF != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillF)), e.skillFValue);
			showErrorMessage(msg);
		}
		if (e.skillG != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillG)), e.skillGValue);
			showErrorMessage(msg);
		}
		if (e.skillH != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillH)), e.skillHValue);
			showErrorMessage(msg);
		}
	}

	/**
	 * The chest text is built first and passed in, so openChest receives the message ready made.
	 */
	@Override
	public void removeItem(ChestTile item) {
		String itemMessage = SaveActions.describeChest(this, item);
		SaveActions.openChest(this, components, gameState, item, itemMessage);
	}

	/**
	 * The formatted status is handed to the UI thread through pendingMessage and a what=2 message;
	 * a null result shows nothing.
	 */
	@Override
	public void removeEquipment(Equipment equipment) {
		pendingMessage = messageFormatter.format(equipment.status);
		if (pendingMessage != null) {
			Message msg = new Message();
			msg.what = 2;
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * The merged chest only picks the text; takeLoot still receives the full collection.
	 */
	@Override
	public void removeItems(Collection<ChestTile> items, int count) {
		ChestTile firstItem = ChestTile.merge(items);

		String itemMessage = LootMessages.describe(this, firstItem, count);
		SaveActions.takeLoot(this, components, gameState, items, firstItem, itemMessage);
	}

	@Override
	public void advance() {
	}

	/**
	 * Order: finish a pending turn, mark flag23, handle the removed entity by kind, check the day
	 * counter, then autosave slot 0.
	 */
	@Override
	public void onRemoved(EntityId entity) {
		if (gameState.setup.turn.pending) {
			components.battleController.finish(true);
		}

		CalnoroApplication.getInstance().flag23 = true;
		
		// A challenge win raises the win count by one and ends the challenge; a pet-kind entity
		// ends the challenge and, with a summoned pet, equips this entity's type and rescales the
		// pet.
		if (entity.kind() == CharacterCard.Kind.mtiaozhan) {
			CalnoroApplication.setChallengeWins(1 + CalnoroApplication.getChallengeWins());
			CalnoroApplication.setChallengeOpponent(null);
			CalnoroApplication.setChallengeTarget(null);
			
			components.mapController.endChallenge();
		} else if (entity.kind() == CharacterCard.Kind.mchongwu) {
			components.mapController.endChallenge();
			
			if (CalnoroApplication.getSummonedPet() != null) {
				// This is the bonus share added on top of the 80% base. For example, a bonus level of
				// 2003 gives a rate of 0.5, so a defense of 100 becomes 80 + 50 = 130.
				float rate = CalnoroApplication.getBonusLevel() / 4006.0F;
				gameState.renderState.stats.bag.equip(BuffType.Slot.zmoka, entity.typeId());
				
				EntityId pet = CalnoroApplication.getSummonedPet();
				// guard.base and mp fall to 80% with no bonus share; atk, armor, strike and cast
				// get 80% plus the rate share.
				pet.guard.base = new ProtectedInt((int) (0.8f * pet.guard.base.getValue()));
				pet.mp = new ProtectedInt((int) (0.8f * pet.mp.getValue()));
				// Each part is truncated on its own: atk 101 with rate 0.5 gives (int)80.8 = 80
				// plus (int)50.5 = 50, so 130.
				pet.atk = new ProtectedInt((int) (0.8f * pet.atk.getValue()) + (int) (rate * pet.atk.getValue()));
				pet.armor = new ProtectedInt((int) (0.8f * pet.armor.getValue()) + (int) (rate * pet.armor.getValue()));
				int hpMax = (int) (0.8f * pet.strike.getValue()) + (int) (rate * pet.strike.getValue());
				// strike and cast are set with the same value for both arguments, so each becomes
				// full at its new maximum.
				pet.strike.set(hpMax, hpMax);
				int mpMax = (int) (0.8f * pet.cast.getValue()) + (int) (rate * pet.cast.getValue());
				pet.cast.set(mpMax, mpMax);
				components.combatStatManager.refreshPartner(pet);
			}
			
			// The challenge target is cleared only when there is no challenge opponent.
			if (CalnoroApplication.getChallengeOpponent() == null) {
				CalnoroApplication.setChallengeTarget(null);
			}
		}
		
		PlayerStats stats = gameState.renderState.stats;
		// daysElapsed plus "mo" must equal daysCheck (7 days needs "7mo"), and daysElapsed must
		// still equal the counter recorded in onCreate or onResume; either mismatch closes every
		// activity.
		if ( (stats.daysElapsed.getValue() + "mo").equals(stats.daysCheck) == false || stats.daysElapsed.getValue() != CalnoroApplication.getCounter()) {
			CalnoroApplication.getInstance().finishAllActivities();
		}
		
		// checkCooldown is evaluated first, so the 200 s window is used up even when flag22 is
		// false and no save happens.
		if (checkCooldown() && CalnoroApplication.getInstance().flag22) {
			saveGame(0);
		}
	}

	@Override
	public void onMonsterAttackResult(EntityId monster, EventArgs e) {
		/* security */
		long elapsedRealtime = SystemClock.elapsedRealtime();
		long realtime = System.currentTimeMillis();
		// The first call stores the offset between wall clock and uptime; later calls measure
		// drift against it.
		if (clockOffset == 0) {
			clockOffset = realtime - elapsedRealtime;
		} else {
			// too many clock jumps: speed hack suspected
			if (speedAnomalyCount > 10) {
				// Once more than 10 jumps have been counted, every later monster attack shows the
				// dialog, syncs stats, pauses the game loop and returns before any combat text.
				CalnoroApplication.setDurationMillis(System.currentTimeMillis());
				QuickDialog.DialogBuilder builder = new QuickDialog.DialogBuilder(this);
				builder.setMessage("检测到游戏速度异常，请勿用加速器");
				builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				
				gameState.renderState.stats.syncStats();
				components.gameLoop.pause();
				return;
			}
			
			// wall clock drifted against the monotonic clock by more than a second
			long gap = realtime - elapsedRealtime - clockOffset;
			if (gap > 1000 || gap < -1000) {
				// Taking a new baseline counts each jump once; a wall clock moved 5 s forward
				// gives a gap of 5000 and adds 1, and later calls compare with the new offset.
				clockOffset = realtime - elapsedRealtime;
				speedAnomalyCount++;
			}
		}
		
		String monsterName = monster.getName();
		String msg;
		
		// Big hits by the monster use green like the hero's, and here all eight skill slots use
		// the 01 string.
		if (e.critical) {
			if (!e.bigHit) {
				msg = getString(R.string.combat_result_monsterhitcritical, monsterName, e.damage);
				showErrorMessage(msg);
			} else {
				msg = getString(R.string.xcombat_result_monsterhitcritical, monsterName, e.damage);
				showPositiveMessage(msg);
			}
		} else {
			if (!e.bigHit) {
				msg = getString(R.string.combat_result_monsterhit, monsterName, e.damage);
				showErrorMessage(msg);
			} else {
				msg = getString(R.string.xcombat_result_monsterhit, monsterName, e.damage);
				showPositiveMessage(msg);
			}
		}
		
		// skill effect
		if (e.skillA != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillA)), e.skillAValue);
			showErrorMessage(msg);
		}
		if (e.skillB != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillB)), e.skillBValue);
			showErrorMessage(msg);
		}
		if (e.skillC != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillC)), e.skillCValue);
			showErrorMessage(msg);
		}
		if (e.skillD != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillD)), e.skillDValue);
			showErrorMessage(msg);
		}
		if (e.skillE != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillE)), e.skillEValue);
			showErrorMessage(msg);
		}
		if (e.skillF != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillF)), e.skillFValue);
			showErrorMessage(msg);
		}
		if (e.skillG != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillG)), e.skillGValue);
			showErrorMessage(msg);
		}
		if (e.skillH != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillH)), e.skillHValue);
			showErrorMessage(msg);
		}
	}

	@Override
	public void clear() {
		hideErrorMessage();
		toolboxView.refresh();
	}

	@Override
	public void onMonsterMoved(EntityId monster) {
		if (monster == null) {
			return;
		}
		String msg = getString(R.string.combat_result_monstermoved, monster.getName());
		showErrorMessage(msg);
	}

	/**
	 * Lines name the partner from renderState, so renderState.partner must be set when an ally
	 * attacks.
	 */
	@Override
	public void onAllyAttackResult(EntityId enemy, EventArgs e) {
		String enemyName = enemy.getName();
		String msg;
		
		if (e.critical) {
			if (!e.bigHit) {
				msg = getString(R.string.combat_result_mherohitcritical, gameState.renderState.partner.getName(), enemyName, e.damage);
				showErrorMessage(msg);
			} else {
				msg = getString(R.string.xcombat_result_mherohitcritical, gameState.renderState.partner.getName(), enemyName, e.damage);
				showPositiveMessage(msg);
			}
		} else {
			if (!e.bigHit) {
				msg = getString(R.string.combat_result_mherohit, gameState.renderState.partner.getName(), enemyName, e.damage);
				showErrorMessage(msg);
			} else {
				msg = getString(R.string.xcombat_result_mherohit, gameState.renderState.partner.getName(), enemyName, e.damage);
				showPositiveMessage(msg);
			}
		}
		
		// skill effect
		if (e.skillA != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillA)), e.skillAValue);
			showErrorMessage(msg);
		}
		if (e.skillB != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillB)), e.skillBValue);
			showErrorMessage(msg);
		}
		if (e.skillC != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillC)), e.skillCValue);
			showErrorMessage(msg);
		}
		if (e.skillD != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillD)), e.skillDValue);
			showErrorMessage(msg);
		}
		if (e.skillE != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillE)), e.skillEValue);
			showErrorMessage(msg);
		}
		if (e.skillF != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillF)), e.skillFValue);
			showErrorMessage(msg);
		}
		if (e.skillG != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillG)), e.skillGValue);
			showErrorMessage(msg);
		}
		if (e.skillH != null) {
			msg = getString(R.string.combat_result_herohitjineng, getString(SkillInfoActivity.nameOf(e.skillH)), e.skillHValue);
			showErrorMessage(msg);
		}
		
		if (e.targetDead) {
			msg = getString(R.string.combat_result_herokillsmonster, enemyName, e.damage);
			showErrorMessage(msg);
		}
	}

	@Override
	public void unequip(Equipment equipment) {
	}

	/**
	 * Shown on the red line like other combat text.
	 */
	@Override
	public void onNotEnoughAp() {
		showErrorMessage(getString(R.string.combat_not_enough_ap));
	}

	/**
	 * The encounter display is handed entirely to SaveActions.
	 */
	@Override
	public void consume(EntityId entity) {
		SaveActions.showEncounter(this, components, entity);
	}

	/**
	 * The enemy argument is not read; only bigHit picks the colour and string, then the 01 skill
	 * lines follow.
	 */
	@Override
	public void onHeroMissed(EntityId enemy, EventArgs e) {
		String msg;
		
		if (e.bigHit) {
			msg = getString(R.string.xcombat_result_heromiss);
			showPositiveMessage(msg);
		} else {
			msg = getString(R.string.combat_result_heromiss);
			showErrorMessage(msg);
		}
		
		// skill effect
		if (e.skillA != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillA)), e.skillAValue);
			showErrorMessage(msg);
		}
		if (e.skillB != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillB)), e.skillBValue);
			showErrorMessage(msg);
		}
		if (e.skillC != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillC)), e.skillCValue);
			showErrorMessage(msg);
		}
		if (e.skillD != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillD)), e.skillDValue);
			showErrorMessage(msg);
		}
		if (e.skillE != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillE)), e.skillEValue);
			showErrorMessage(msg);
		}
		if (e.skillF != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillF)), e.skillFValue);
			showErrorMessage(msg);
		}
		if (e.skillG != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillG)), e.skillGValue);
			showErrorMessage(msg);
		}
		if (e.skillH != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillH)), e.skillHValue);
			showErrorMessage(msg);
		}
	}

	/**
	 * The rest display is handed entirely to SaveActions.
	 */
	@Override
	public void clearAll() {
		SaveActions.showRested(this, components);
	}

	/**
	 * Same pattern as onHeroMissed, but the miss line names the partner.
	 */
	@Override
	public void onAllyMissed(EntityId enemy, EventArgs e) {
		String msg;
		
		if (e.bigHit) {
			msg = getString(R.string.xcombat_result_mheromiss, gameState.renderState.partner.getName());
			showPositiveMessage(msg);
		} else {
			msg = getString(R.string.combat_result_mheromiss, gameState.renderState.partner.getName());
			showErrorMessage(msg);
		}
		
		// skill effect
		if (e.skillA != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillA)), e.skillAValue);
			showErrorMessage(msg);
		}
		if (e.skillB != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillB)), e.skillBValue);
			showErrorMessage(msg);
		}
		if (e.skillC != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillC)), e.skillCValue);
			showErrorMessage(msg);
		}
		if (e.skillD != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillD)), e.skillDValue);
			showErrorMessage(msg);
		}
		if (e.skillE != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillE)), e.skillEValue);
			showErrorMessage(msg);
		}
		if (e.skillF != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillF)), e.skillFValue);
			showErrorMessage(msg);
		}
		if (e.skillG != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillG)), e.skillGValue);
			showErrorMessage(msg);
		}
		if (e.skillH != null) {
			msg = getString(R.string.combat_result_herohitjineng01, getString(SkillInfoActivity.nameOf(e.skillH)), e.skillHValue);
			showErrorMessage(msg);
		}
	}
	
	@Override
	public void onFleeStarted() {
		showErrorMessage(getString(R.string.combat_begin_flee));
	}

	@Override
	public void onFleeFailed() {
		showErrorMessage(getString(R.string.combat_flee_failed));
	}
	
	/**
	 * Request code 4 re-picks the fighter and flags a map rebuild, 2 ends an effect (RESULT_OK
	 * continues with onEffectDone(0), anything else finishes the battle), and 8 saves to the
	 * chosen slot.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)  {
			case 4:
				RenderState renderState = gameState.renderState;
				FighterPicker.pick(renderState.pickSource, renderState.stats);
				CalnoroApplication.sMapRebuildPending = true;
				break;
			case 2:
				BattleController battle = components.battleController;
				if (resultCode == RESULT_OK) {
					battle.onEffectDone(0);
				} else {
					battle.finish(false);
				}
				break;
			case 8:
				if (resultCode == RESULT_OK) {
					// A missing "slot" extra falls back to slot 1, and that number appears in the
					// success toast.
					int slot = data.getIntExtra("slot", 1);
					Toast toast;
					if (saveGame(slot)) {
						toast = Toast.makeText(this,
								getResources().getString(R.string.menu_save_gamesaved, slot),
								Toast.LENGTH_SHORT);
					} else {
						toast = Toast.makeText(this, 
								R.string.menu_save_failed,
								Toast.LENGTH_LONG);
					}
					toast.show();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Assigning takes two picks: "assign" stores the slot's menu info, then an item from the
	 * assign group uses its item id as an index into the bag entries and puts that item in the
	 * stored slot.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() == R.id.quick_menu_assign_group) {
			QuickSlots.SlotMenuInfo slotInfo = (QuickSlots.SlotMenuInfo) contextMenuInfo;
			components.items.assign(gameState.renderState.stats.bag.entries().get(item.getItemId()).item, slotInfo.slot);
			return true;
		}
		
		int itemId = item.getItemId();
		if (itemId == R.id.quick_menu_assign) {
			contextMenuInfo = (QuickSlots.SlotMenuInfo) item.getMenuInfo();
			return true;
		} else if (itemId == R.id.quick_menu_unassign) {
			// Unassigning puts null in the slot taken from the menu info.
			QuickSlots.SlotMenuInfo slotInfo = (QuickSlots.SlotMenuInfo) item.getMenuInfo();
			components.items.assign(null, slotInfo.slot);
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* security */
		CalnoroApplication.setDurationMillis(System.currentTimeMillis());
		
		CalnoroApplication app = CalnoroApplication.getApp(this);
		
		// When there is no player, gameState stays null. onDestroy checks for that case.
		if (!app.isPlayerReady()) {
			finish();
			return;
		}
		
		GameBinder settings = app.getSettings();
		// Clears the connector's paused flag before the rest of setup.
		app.mConnector.paused = false;
		gameState = app.getPlayer();
		components = app.getComponents();
		app.setupWindow(this);
		// The formatter gets the live gameState and components, so removeEquipment's text reflects
		// current state.
		messageFormatter = new MessageFormatter.Formatter(gameState, app.getComponents(), this.getResources());
		// The status line's countdowns run on this timer (a daemon: it never keeps the process up).
		timer = new Timer(true);
		setContentView(R.layout.mmain);
		mainView = (MainView) findViewById(R.id.main_mainview);
		statusView = (StatusView) findViewById(R.id.main_statusview);
		combatView = (CombatView) findViewById(R.id.main_combatview);
		quickItemView = (QuickitemView) findViewById(R.id.main_quickitemview);
		actionController = new ActionController(this.components,this.gameState, this);
		toolboxView = (ToolboxView) findViewById(R.id.main_toolboxview);
		statusView.bind(toolboxView, quickItemView);
		
		statusText = (TextView) findViewById(R.id.statusview_statustext);
		statusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statusText.setVisibility(View.GONE);
			}
		});
		
		secondaryStatusText = (TextView) findViewById(R.id.statusview_statustext01);
		secondaryStatusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				secondaryStatusText.setVisibility(View.GONE);
			}
		});
		
		// Both status lines start hidden, and quick items are hidden until shown elsewhere.
		hideErrorMessage();
		hideStatusText();
		quickItemView.setVisibility(View.GONE);
		quickItemView.setListener(this);
		
		quickItemView.setPosition(settings);
		// Each bringToFront moves its view to the top, so after these four calls statusView is
		// topmost and quickItemView lowest.
		quickItemView.bringToFront();
		toolboxView.bringToFront();
		combatView.bringToFront();
		statusView.bringToFront();
		
		/* security */
		String taverncheck = md5Prefix(gameState.renderState.stats.level.getValue() + "mo");
		// The level plus "mo", hashed by md5Prefix, must match the stored levelHash; a mismatch
		// closes every activity.
		if (!taverncheck.equals(gameState.renderState.stats.levelHash)) {
			CalnoroApplication.getInstance().finishAllActivities();
		}
		
		// The counter stored here is what onRemoved compares with daysElapsed later.
		CalnoroApplication.setCounter(gameState.renderState.stats.daysElapsed.getValue());
		CalnoroApplication.setLevel(0);
		CalnoroApplication.getInstance().flag23 = false;
				
		String str = ( gameState.renderState.stats.daysElapsed.getValue() + "mo");
		if (!str.equals(gameState.renderState.stats.daysCheck)) {
			CalnoroApplication.getInstance().finishAllActivities();
		}
		
		if (gameState.renderState.stats.daysElapsed.getValue() != CalnoroApplication.getCounter()) {
			CalnoroApplication.getInstance().finishAllActivities();
		}
		
		String str1 = ( gameState.renderState.stats.daysElapsed.getValue() + "mo");
		if (!str1.equals(gameState.renderState.stats.daysCheck)) {
			CalnoroApplication.getInstance().finishAllActivities();
		}
		
		if (CalnoroApplication.getLevel() > 0) {
			gameState.renderState.stats.reputation = new ProtectedInt(CalnoroApplication.getLevel());
			CalnoroApplication.setLevel(CalnoroApplication.getLevel());
		}
		
		if (!gameState.renderState.stats.isSaveValid()) {
			CalnoroApplication.getInstance().finishAllActivities();
		}
		
		// Levels above 175 also close every activity.
		if (gameState.renderState.stats.level.getValue() > 175) {
			CalnoroApplication.getInstance().finishAllActivities();
		}
		
		// the save is bound to the device it was created on
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (AndroidLauncher.getDeviceId(this) != null) {
			deviceId = AndroidLauncher.getDeviceId(this);
		}
		
		// The DeviceInfo id is used only when longer than 7 characters, and only its first 7 form
		// the prefix.
		if (DeviceInfo.getDeviceId(this) != null && DeviceInfo.getDeviceId(this).length() > 7) {
			hashPrefix = DeviceInfo.getDeviceId(this).substring(0, 7);
		}
		// Only titles longer than 3 characters are checked; a title matching neither id sets
		// flag24 and shows a toast, and the activity keeps running.
		if (gameState.renderState.stats.savedTitle.length() > 3 || gameState.renderState.stats.savedTitle.length() > 3) {
			if (!deviceId.equals(gameState.renderState.stats.savedTitle)
					&& !hashPrefix.substring(0, 7).equals(gameState.renderState.stats.savedTitle)) {
				CalnoroApplication.getInstance().flag24 = true;
				Toast.makeText(this, "非本机存档，功能受限！", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	/**
	 * Ends a battle whose save is dirty, then cancels the timer so no hide task runs after the
	 * activity is gone.
	 */
	@Override
	protected void onDestroy () {
		// gameState is null when onCreate finished early.
		if (gameState != null && gameState.renderState.saveInfo.dirty) {
			components.battleController.finish(false);
		}
		if (timer != null) {
			timer.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Pauses the loop and releases the picker before the autosave to slot 0, which runs only while
	 * flag22 is set.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		components.gameLoop.pause();
		
		components.fighterPicker.release();
		if (CalnoroApplication.getInstance().flag22) {
			saveGame(0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// With the connector disabled, no checks run and the game loop stays paused.
		if (!CalnoroApplication.getApp(this).getConnector().enabled) {
			return;
		}
				
		// Refreshes the counter so onRemoved's comparison uses the value current at resume.
		CalnoroApplication.setCounter(gameState.renderState.stats.daysElapsed.getValue());
		
		PlayerStats stats = gameState.renderState.stats;
		// Chance-type stats above 9500, maxHp above 352000, maxSp above 9200, level below -1 or
		// rankLevel above 126 close every activity.
		if (stats.stats.attackChance.getValue() > 9500 || stats.stats.blockChance.getValue() > 9500 || stats.stats.evasion.getValue() > 9500
				|| stats.stats.maxHp.getValue() > 352000 || stats.stats.maxSp.getValue() > 9200 || stats.level.getValue() < -1
				|| (stats.rankLevel.getValue() > 126)) {
			CalnoroApplication.getInstance().finishAllActivities();
		}
		if (stats.stats.mblockChance.getValue() > 9500 || stats.stats.criticalSkill.getValue() > 9500 || stats.stats.damageResistance.getValue() > 95
				|| stats.stats.mattackChance.getValue() > 9500 || stats.stats.maxHp.getValue() > 352000 || stats.stats.mdamageResistance.getValue() > 9200
				|| stats.level.getValue() < -1 || (stats.rankLevel.getValue() > 126)) {
			CalnoroApplication.getInstance().finishAllActivities();
		}
		// maxAp above 50, criticalMultiplier above 1.2, or visionRange or luck below 10 close
		// every activity.
		if (stats.stats.maxAp.getValue() > 50 || stats.stats.criticalMultiplier.getValue() > 1.2f || stats.stats.visionRange.getValue() < 10 || stats.luck.getValue() < 10) {
			CalnoroApplication.getInstance().finishAllActivities();
		}
		// Below level 6 the skill cap is 50 times the energy cap, otherwise 9 times; an energy cap
		// of 20 at level 10 allows 180 skills.
		int foo = (stats.level.getValue() < 6) ? (50 * stats.getEnergyCap()) : (9 * stats.getEnergyCap());
		if (stats.getSkillCount() > foo) {
			CalnoroApplication.getInstance().finishAllActivities();
		}
		// Skill progress must stay between -100 and its base plus 1000, and energy at most 200
		// above its cap.
		if (stats.skillProgress.current.getValue() > stats.skillProgress.base.getValue() + 1000 || stats.energy.getValue() > stats.getEnergyCap() + 200 || stats.skillProgress.current.getValue() < -100) {
			CalnoroApplication.getInstance().finishAllActivities();
		}
		
		if (!stats.isBalanced()) {
			CalnoroApplication.getInstance().finishAllActivities();
		}
		
		if (stats.isBlocked(gameState)) {
			CalnoroApplication.getInstance().finishAllActivities();
		}
		
		// The loop resumes only after every check, and the views refresh last.
		components.gameLoop.resume();
		
		resumeViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		/* security */
		CalnoroApplication.setDurationMillis(System.currentTimeMillis());
		
		// With the connector disabled, listeners are not registered.
		if (!CalnoroApplication.getApp(this).getConnector().enabled) {
			return;
		}
		
		registerListeners();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregisters after the framework stop, undoing registerListeners.
		unregisterListeners();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Gaining focus sets flag22, which permits autosaves in onPause and onRemoved, and clears
		// flag1 through flag21; losing focus clears flag22; both record the current time.
		if (hasFocus) {
			/* security */
			CalnoroApplication.setDurationMillis(System.currentTimeMillis());
		
			CalnoroApplication.getInstance().flag22 = true;
		
			CalnoroApplication.getInstance().flag1 = false;
			CalnoroApplication.getInstance().flag2 = false;
			CalnoroApplication.getInstance().flag3 = false;
			CalnoroApplication.getInstance().flag4 = false;
			CalnoroApplication.getInstance().flag5 = false;
			CalnoroApplication.getInstance().flag6 = false;
			CalnoroApplication.getInstance().flag7 = false;
			CalnoroApplication.getInstance().flag8 = false;
			CalnoroApplication.getInstance().flag9 = false;
			CalnoroApplication.getInstance().flag10 = false;
			CalnoroApplication.getInstance().flag11 = false;
			CalnoroApplication.getInstance().flag12 = false;
			CalnoroApplication.getInstance().flag13 = false;
			CalnoroApplication.getInstance().flag14 = false;
			CalnoroApplication.getInstance().flag15 = false;
			CalnoroApplication.getInstance().flag16 = false;
			CalnoroApplication.getInstance().flag17 = false;
			CalnoroApplication.getInstance().flag18 = false;
			CalnoroApplication.getInstance().flag19 = false;
			CalnoroApplication.getInstance().flag20 = false;
			CalnoroApplication.getInstance().flag21 = false;
		} else {
			CalnoroApplication.getInstance().flag22 = false;
			CalnoroApplication.setDurationMillis(System.currentTimeMillis());
		}
	}

}
