/*
 * Hosts the libGDX game in an Android activity and acts as the game's listener, turning game
 * callbacks into Android screens. Callbacks that open dialogs post a Message whose what code picks
 * the screen in messageHandler: 1 shortcut picker, 2 quest log, 3 equipment, 4 chest, 5 long
 * toast, 6 save dialog. Data for the handler travels in the message (the chest) or in fields set
 * just before posting (pendingEquipment, pendingText). onCreate takes the shared components and
 * state from the application and starts MainGame, then warns when the save's title matches neither
 * device identifier. onResume checks player stats against fixed bounds before resuming the loop,
 * and onPause saves to slot 0 while flag22, set by window focus changes, is true.
 */
package com.bririnex.shurpg;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.bririnex.shurpg.activity.HeroinfoActivity;
import com.bririnex.shurpg.activity.QuickDialog;
import com.bririnex.shurpg.savegames.Savegames;
import com.bririnex.shurpg.view.GameView;

import java.util.ArrayList;
import java.util.List;

/**
 * MainGame calls back through the listener that onCreate registers; getContext returns this
 * activity to those callbacks.
 */
public class AndroidLauncher extends AndroidApplication implements MainGame.GameListener {
	MainGame game;
	public AppComponents components;
	public GameState gameState;

	private View menuView;
	private ListView menuListView;
	private ShortcutAdapter shortcutAdapter;

	/**
	 * onCreate replaces this with the result of getDeviceId, which can be null below Q when
	 * READ_PHONE_STATE is not granted.
	 */
	private String device_id = "0";
	/**
	 * showOverlay sets this just before posting code 3, so a second showOverlay before the handler
	 * runs replaces the equipment the first one set.
	 */
	Equipment pendingEquipment;
	ChestTile pendingChest;

	QuickDialog quickDialog;

	/**
	 * Built with the no-arg Handler constructor, so it uses the looper of the thread that creates
	 * the activity; queued messages run one at a time in posting order.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 lists the bag's shortcut-capable entries in a dialog; tapping a row passes
			// that item to components.items.assign with 0.
			if (msg.what == 1) {
				// 快捷对话框
				menuView = View.inflate(getContext(), R.layout.gridview_menu,
						null);
				// 获得列表
				menuListView = (ListView) menuView.findViewById(R.id.mmlistView);

				// 生成动态Item
				List<ItemEntry.Slot> items = new ArrayList<>();
				// Keeps bag entries in bag order and only those whose item reports isShortcut;
				// with none, the dialog shows an empty list.
				for (int i = 0; i < gameState.renderState.stats.bag.entries().size(); i++) {
					ItemEntry.Slot item = gameState.renderState.stats.bag.entries().get(i);
					if (item.item.isShortcut()) {
						items.add(item);
					}
				}
				shortcutAdapter = new ShortcutAdapter(items);

				// 添加Item到适配器中
				if (shortcutAdapter != null) {
					menuListView.setAdapter(shortcutAdapter);
				}

				QuickDialog.DialogBuilder builder = new QuickDialog.DialogBuilder(
						getContext());
				builder.setTitle("快捷设置");
				builder.setView(menuView);

				builder.setNegativeButtonRes(R.string.dialog_close,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});

				quickDialog = builder.create();
				quickDialog.show();
			} else if (msg.what == 2) {
				SaveActions.showQuestLog(getContext(), components, gameState);
			} else if (msg.what == 3) {
				SaveActions.showEquipment(AndroidLauncher.this, components,
						pendingEquipment);
			} else if (msg.what == 4) {
				// The chest travels in the message, so a second showPanel before this runs keeps
				// the first chest.
				String info = SaveActions.describeChest(getContext(), (ChestTile) msg.obj);
				// The description is computed from the chest first and passed to openChest along
				// with that same chest.
				SaveActions.openChest(AndroidLauncher.this,components, gameState, (ChestTile) msg.obj, info);
			} else if (msg.what == 5) {
				// Text of one character or less is skipped; clearing afterwards means a later code
				// 5 with no new showToast shows nothing.
				if (pendingText.length() > 1) {
					DialogHelper.show(AndroidLauncher.this, pendingText, Toast.LENGTH_LONG,
							DialogHelper.defaultStyle, true).show();
					pendingText = "";
				}
			} else if (msg.what == 6) {
				SaveActions.showSaveDialog((Activity) getContext(), components,
						gameState);
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Adapter over the filtered slot list; each row's position doubles as its id.
	 */
	class ShortcutAdapter extends BaseAdapter {
		List<ItemEntry.Slot> items;

		public ShortcutAdapter(List<ItemEntry.Slot> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 如果传递进来的View为空，则加载新的layout为View
			final Activity activity = (Activity) getContext();
			// A recycled row is reused as is; mlist_item is inflated only when no row is supplied.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.mlist_item, null);
			}
			final GameEvent event = items.get(position).item;
			// 获得列表项布局中的TextView
			TextView nameText = (TextView) convertView.findViewById(R.id.pujhdes02);

			// A null name empties the row, which on a recycled row held another item's name.
			if (items.get(position).item.getName() != null) {
				nameText.setText(items.get(position).item.getName());
			} else {
				nameText.setText("");
			}
			// A new listener is set on every call, so a recycled row acts on the item it now
			// shows, not on the one it showed before.
			nameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					components.items.assign(event, 0);
					Toast.makeText(getContext(),
							"设置快捷物品：" + event.getName(), Toast.LENGTH_LONG)
							.show();
				}
			});

			return convertView;
		}

	}
	/**
	 * On Q and later returns the first nine characters of ANDROID_ID; below Q returns null without
	 * READ_PHONE_STATE, else the telephony id.
	 */
	public static String getDeviceId(Context context) {
		String device_id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				device_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).substring(0, 9);
			} else {
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					return null;
				}
				device_id = tm.getDeviceId();
			}
			// A null or empty telephony id falls back to the same nine-character ANDROID_ID
			// prefix.
			if (device_id == null || "".equals(device_id)) {
				device_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).substring(0, 9);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (device_id == null || "".equals(device_id)) {
				device_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).substring(0, 9);
			}
		}
		return device_id;
	}


	/**
	 * Carries text from showToast to the code 5 handler, which clears it after showing.
	 */
	String pendingText = "";
	/**
	 * onCreate overwrites this with the first seven characters of DeviceInfo's id when that id is
	 * longer than seven characters.
	 */
	private String device_id_0 = "00000000";

	/**
	 * Opens HeroinfoActivity directly instead of posting to the handler.
	 */
	@Override
	public void onAction() {
		Intent intent = new Intent(AndroidLauncher.this, HeroinfoActivity.class);
		startActivity(intent);

	}

	@Override
	public void showDialog(EntityId id, String action) {

		SaveActions.showConversation(this, game.components, action, id);

	}

	@Override
	public void showPanel(ChestTile info) {
		// The handler reads the chest from msg.obj, not from this field, so each message shows the
		// chest it was sent with.
		pendingChest = info;

		Message msg = new Message();
		msg.what = 4;
		msg.obj = info;
		messageHandler.sendMessage(msg);

	}

	@Override
	public void showOverlay(Equipment item) {
		pendingEquipment = item;

		Message msg = new Message();
		msg.what = 3;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void showToast(String info) {
		// Strings shorter than two characters are dropped: "a" returns at once, "ok" is stored and
		// posted.
		if (info.isEmpty() || info.length() < 2) {
			return;
		}
		pendingText = info;

		Message msg = new Message();
		msg.what = 5;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onGoto() {

		// Runs directly on the calling thread, unlike the callbacks that post messages.
		GotoAction.start(getContext(), gameState);

	}

	@Override
	public void onSave() {
		Message msg = new Message();
		msg.what = 6;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onQuickSettings() {
		Message msg = new Message();
		msg.what = 1;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onLog() {
		Message msg = new Message();
		msg.what = 2;
		messageHandler.sendMessage(msg);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onMap() {
		// Does nothing when the save info has no file.
		if (game.gameState.renderState.saveInfo.file != null) {
			SaveActions.openFile(getContext(),
					game.gameState.renderState.saveInfo.file);
		}
	}

	/**
	 * A dirty save info first ends the running battle with finish(false); the save's label is
	 * formatted from level, energy and money, and the boolean from Savegames.save decides the
	 * toast in onActivityResult.
	 */
	private boolean saveGame(int slot) {
		if (game.gameState.renderState.saveInfo.dirty) {
			game.components.battleController.finish(false);
		}

		PlayerStats stats = game.gameState.renderState.stats;
		return Savegames.save(game.gameState,
				this,
				slot,
				this.getString(R.string.savegame_currenthero_displayinfo,
						stats.getLevel(), stats.getEnergy(), stats.getMoney()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 2 is a battle effect result, 4 reruns fighter picking and sets a static map
		// rebuild flag, 8 is a save-slot choice; any other code is ignored.
		switch (requestCode) {
			case 2:
				BattleController controller = game.components.battleController;
				// RESULT_OK reports the effect done with 0; any other result ends the battle with
				// finish(false).
				if (resultCode == RESULT_OK) {
					controller.onEffectDone(0);
				} else {
					controller.finish(false);
				}
				break;
			case 4:
				RenderState render = game.gameState.renderState;
				FighterPicker.pick(render.pickSource, render.stats);
				CalnoroApplication.sMapRebuildPending = true;
				break;
			case 8:
				if (resultCode == RESULT_OK) {
					// A missing slot extra defaults to slot 1; success shows a short toast with
					// the slot number, failure a long one.
					int slot = data.getIntExtra("slot", 1);
					Toast toast;
					if (saveGame(slot)) {
						toast = Toast.makeText(
								this,
								getResources().getString(
										R.string.menu_save_gamesaved, slot),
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application's activity list, which finishAllActivities uses and
		// onDestroy undoes.
		CalnoroApplication.getInstance().addActivity(this);
		CalnoroApplication app = CalnoroApplication.getApp(this);
		components = app.getComponents();
		gameState = app.getPlayer();
		device_id = getDeviceId(this);
		// Keeps device_id_0 at its default when DeviceInfo returns null or seven characters or
		// fewer.
		if (DeviceInfo.getDeviceId(this) != null && DeviceInfo.getDeviceId(this).length()>7) {
			device_id_0= DeviceInfo.getDeviceId(this).substring(0,7);
		}

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		game = new MainGame();
		game.setListener(this);
		// The view gets the shared components and state before initialize starts the game.
		game.view = new GameView(components, gameState, this);
		initialize(game, config);

		// Runs after initialize, whose create() has had the start screen load the game (slot 0 or new).
		// 存档记录的设备标识与本机不符时提示
		if ((gameState.renderState.stats.savedTitle.length()>3 || gameState.renderState.stats.savedTitle.length()>3)
		&&!device_id.equals(gameState.renderState.stats.savedTitle)&&!device_id_0.substring(0,7).equals(gameState.renderState.stats.savedTitle)) {
			// Shown when savedTitle is longer than three characters and equals neither device_id
			// nor device_id_0's first seven characters; the text says the save is not from this
			// device and features are limited.
			Toast.makeText(this,"非本机存档，功能受限！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The slot 0 save runs only while flag22 is true, and losing window focus sets it false.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		components.gameLoop.pause();
		components.fighterPicker.release();
		if (CalnoroApplication.getInstance().flag22)
		{
			saveGame(0);
		}

	}

	/**
	 * Stats outside any bound, or an unbalanced PlayerStats, make finishAllActivities close every
	 * activity; each group is checked on its own, so one resume can call it several times.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		CalnoroApplication.setCounter(gameState.renderState.stats.daysElapsed.getValue());
		PlayerStats playerStats = gameState.renderState.stats;
		// 数值超出合理范围时关闭所有界面
		if (playerStats.stats.attackChance.getValue()>15500
				||playerStats.stats.blockChance.getValue()>15500||playerStats.stats.evasion.getValue()>19500
				||playerStats.stats.maxHp.getValue()>552000||playerStats.stats.maxSp.getValue()>19200
				||playerStats.level.getValue()<-1||playerStats.rankLevel.getValue()>126){
			CalnoroApplication.getInstance().finishAllActivities();
		}
		if (playerStats.stats.mblockChance.getValue()>19500
				||playerStats.stats.criticalSkill.getValue()>19500||playerStats.stats.damageResistance.getValue()>95
				||playerStats.stats.mattackChance.getValue()>19500
				||playerStats.stats.maxHp.getValue()>552000||playerStats.stats.mdamageResistance.getValue()>19200
				||playerStats.level.getValue()<-1||playerStats.rankLevel.getValue()>126){
			CalnoroApplication.getInstance().finishAllActivities();
		}
		// For example maxAp 51, criticalMultiplier 1.25 or luck 9 each trigger the close.
		if (playerStats.stats.maxAp.getValue()>50
				||playerStats.stats.criticalMultiplier.getValue()>1.2f||playerStats.stats.visionRange.getValue()<10
				||playerStats.luck.getValue()<10){
			CalnoroApplication.getInstance().finishAllActivities();}
		// These bounds are relative: skill progress above base plus 1000 or below -100, or energy
		// above the cap plus 200.
		if (playerStats.skillProgress.current.getValue()>playerStats.skillProgress.base.getValue()+1000
				||playerStats.energy.getValue()>playerStats.getEnergyCap()+200
				||playerStats.skillProgress.current.getValue()<-100){
			CalnoroApplication.getInstance().finishAllActivities();
		}
		if (!playerStats.isBalanced()) {
			CalnoroApplication.getInstance().finishAllActivities();
		}
		// Resumes the loop even after finishAllActivities was called above.
		components.gameLoop.resume();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The same timestamp is recorded again on every focus change.
		CalnoroApplication.setDurationMillis(System.currentTimeMillis());
		game.view.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		game.view.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CalnoroApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Gaining focus sets flag22, which lets onPause save, and clears flag1 through flag21.
		if (hasFocus) {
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
