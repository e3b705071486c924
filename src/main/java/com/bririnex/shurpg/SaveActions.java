package com.bririnex.shurpg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.bririnex.shurpg.activity.QuickDialog;

import java.io.File;

/**
 * The Android dialogs of the game screen: the quest log (menu), the save slots, a chest's loot,
 * equipment found on the map and an NPC's words.
 */
public final class SaveActions {
    /** The save slots the save dialog offers; slot 0 is the autosave. */
    public static final int SLOTS = 3;

    private static void show(final Context context, final String title, final String message) {
        new QuickDialog.DialogBuilder(context).setTitle(title).setMessage(message)
                .setNegativeButtonRes(R.string.dialog_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /** The quest log: the log text of every quest stage the hero has reached. */
    public static void showMenu(final Context context, final AppComponents components, final GameState gameState) {
        final StringBuilder log = new StringBuilder();
        for (final Quest quest : gameState.quests.getAll()) {
            for (final Quest.Stage stage : quest.stages) {
                if (gameState.renderState.stats.isUnlocked(quest.id, stage.progress)) {
                    log.append(quest.name).append('：').append(stage.logText).append('\n');
                }
            }
        }
        show(context, "记录", log.length() == 0 ? "暂无记录" : log.toString().trim());
    }

    /** Equipment found on the map. */
    public static void showHeroInfo(final Activity activity, final AppComponents components, final Equipment equipment) {
        show(activity, "装备", "发现装备（" + equipment.position.x + "," + equipment.position.y + "）");
    }

    /** What the chest holds. */
    public static String readSaveInfo(final Context context, final ChestTile chest) {
        return LootMessages.describe(context, chest);
    }

    /** Opens the chest: its loot goes into the bag and the chest leaves the map. */
    public static void loadChest(final Activity activity, final AppComponents components, final GameState gameState,
                                 final ChestTile chest, final String info) {
        gameState.renderState.stats.missionLog.addItems(chest);
        if (gameState.setup.field != null) {
            gameState.setup.field.drops.remove(chest);
        }
        show(activity, "宝箱", info);
    }

    /**
     * The save slots 1..SLOTS; choosing one hands request code 8 with the extra "slot" to the
     * launcher, which saves there.
     */
    public static void showSaveDialog(final Activity activity, final AppComponents components, final GameState gameState) {
        final String[] names = new String[SLOTS];
        for (int i = 0; i < SLOTS; i++) {
            names[i] = "存档" + (i + 1);
        }
        new android.app.AlertDialog.Builder(activity).setTitle("保存游戏").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (activity instanceof AndroidLauncher) {
                    ((AndroidLauncher) activity).onActivityResult(8, Activity.RESULT_OK, new Intent().putExtra("slot", which + 1));
                }
            }
        }).show();
    }

    /** An NPC's words: the text of its conversation (action, a conversation id), under its name. */
    public static void showItem(final Activity activity, final AppComponents components, final String action, final EntityId id) {
        String text = action;
        for (final java.util.Map.Entry<Integer, java.util.Collection<String>> list : CalnoroApplication.sPlayer.conversations.entrySet()) {
            if (list.getValue().contains(action)) {
                try {
                    final android.content.res.Resources res = activity.getResources();
                    text = new ConversationListParser(new AssetLoader(res.getAssets(), res))
                            .parse(ResourceLoader.readRawResourceText(res, list.getKey())).get(action);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException("Conversation " + action + " could not be read", e);
                }
            }
        }
        show(activity, id.info().name, text);
    }

    /** Opens a save file to look at: there is no viewer for it in the game, so it only names it. */
    public static void openFile(final Context context, final File file) {
        Toast.makeText(context, file.getName(), Toast.LENGTH_SHORT).show();
    }
}
