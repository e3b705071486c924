package com.bririnex.shurpg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.bririnex.shurpg.activity.ItemInfoActivity;
import com.bririnex.shurpg.activity.MonsterInfoActivity;
import com.bririnex.shurpg.activity.ShopAmountActivity;
import com.bririnex.shurpg.activity.calnoro01;
import com.bririnex.shurpg.activity.QuickDialog;
import com.bririnex.shurpg.activity.ShopActivity;

import java.io.File;

/**
 * The Android dialogs of the game screen: the quest log (menu), the save slots, a chest's loot,
 * equipment found on the map and an NPC's words.
 */
public final class SaveActions {
    /** The save slots the save dialog offers; slot 0 is the autosave. */
    public static final int SLOTS = 3;

    /**
     * Builds a dialog with only a close button and shows it at once. It is returned so callers can
     * attach listeners, as showEquipment does.
     */
    private static QuickDialog show(final Context context, final String title, final String message) {
        final QuickDialog shown = new QuickDialog.DialogBuilder(context).setTitle(title).setMessage(message)
                .setNegativeButtonRes(R.string.dialog_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        shown.show();
        return shown;
    }

    /** The quest log: the log text of every quest stage the hero has reached. */
    public static void showQuestLog(final Context context, final AppComponents components, final GameState gameState) {
        final StringBuilder log = new StringBuilder();
        // Quests come in registry order and stages in file order, one line for each reached stage.
        for (final Quest quest : gameState.quests.getAll()) {
            for (final Quest.Stage stage : quest.stages) {
                if (gameState.renderState.stats.isUnlocked(quest.id, stage.progress)) {
                    log.append(quest.name).append('：').append(stage.logText).append('\n');
                }
            }
        }
        // trim drops the last newline; an empty log shows the placeholder text instead.
        show(context, "记录", log.length() == 0 ? "暂无记录" : log.toString().trim());
    }

    /**
     * Equipment found on the map. A rest place (the revive point the main button uses) offers a
     * rest: the hero's pools fill up and the rested message follows. Other equipment stops the map
     * screen's tile checks (BattleHud sets player.active) until its dialog closes: then the hero
     * counts as on its tile, and the map reacts again to the next one.
     */
    public static void showEquipment(final Activity activity, final AppComponents components, final Equipment equipment) {
        if (equipment.status != Equipment.Status.rest) {
            final QuickDialog found = show(activity, "装备", "发现装备（" + equipment.position.x + "," + equipment.position.y + "）");
            // The dismiss step needs the launcher's game, so under any other activity the dialog
            // only closes.
            if (activity instanceof AndroidLauncher) {
                found.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        final MainGame game = ((AndroidLauncher) activity).game;
                        // The position is set before active is cleared, so when the tile checks
                        // resume the hero already stands on this tile.
                        game.gameState.renderState.stats.position.assign(equipment.position);
                        game.player.active = false;
                    }
                });
            }
            return;
        }
        new QuickDialog.DialogBuilder(activity).setTitle("复活点").setMessage("在此休息，恢复气血、体力和法力？")
                .setPositiveButton("休息", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Reads the hero from CalnoroApplication.sPlayer, not from a state passed
                        // in.
                        final PlayerStats hero = CalnoroApplication.sPlayer.renderState.stats;
                        hero.guard.fill();
                        hero.gauge.fill();
                        hero.focus.fill();
                        showRested(activity, components);
                    }
                })
                .setNegativeButtonRes(R.string.dialog_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /** The hero rested (MainActivity's clearAll): the message that the pools are full again. */
    public static void showRested(final Activity activity, final AppComponents components) {
        show(activity, "休息", "你休息了片刻，气血、体力和法力都已恢复。");
    }

    /**
     * The hero met a monster (MainActivity's consume): its name and how hard it is; 战斗 starts
     * the battle as a tap on it does, 查看 opens its MonsterInfoActivity.
     */
    public static void showEncounter(final Activity activity, final AppComponents components, final EntityId monster) {
        // The difficulty is read once, when the dialog is built.
        final String difficulty = activity.getString(MonsterInfoActivity.getDifficultyStringRes(components, monster));
        new QuickDialog.DialogBuilder(activity).setTitle(monster.getName()).setMessage("遭遇" + monster.getName() + "（" + difficulty + "）")
                .setPositiveButton("战斗", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        components.battleController.engage(monster);
                    }
                })
                .setNegativeButton("查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // These are the same "x" and "y" extras that readFromIntent reads.
                        activity.startActivity(new Intent(activity, MonsterInfoActivity.class)
                                .putExtra("x", monster.position.x).putExtra("y", monster.position.y));
                    }
                }).create().show();
    }

    /** The monster standing at the intent's "x", "y" on the current map; null without them. */
    public static EntityId readFromIntent(final Intent intent, final GameState gameState) {
        // Without "x" or a current map this gives null; a missing "y" is read as 0.
        if (!intent.hasExtra("x") || gameState.setup.field == null) {
            return null;
        }
        return gameState.setup.field.findEntity(new EntryValue(intent.getIntExtra("x", 0), intent.getIntExtra("y", 0)));
    }

    /** A fighter made from the card the intent's "monsterTypeId" names (the pet, a challenge opponent); null without it. */
    public static EntityId buildFromIntent(final Intent intent, final GameState gameState) {
        final String id = intent.getStringExtra("monsterTypeId");
        // A missing id or an unknown card gives null. Each call makes a new EntityId.
        final CharacterCard card = id == null ? null : gameState.cards.find(id);
        return card == null ? null : new EntityId(card);
    }

    /** What the chest holds. */
    public static String describeChest(final Context context, final ChestTile chest) {
        return LootMessages.describe(context, chest);
    }

    /** Opens the chest: its loot goes into the bag and the chest leaves the map. */
    public static void openChest(final Activity activity, final AppComponents components, final GameState gameState,
                                 final ChestTile chest, final String info) {
        // The loot reaches the bag even when there is no current map.
        gameState.renderState.stats.bag.addItems(chest);
        if (gameState.setup.field != null) {
            gameState.setup.field.drops.remove(chest);
        }
        show(activity, "宝箱", info);
    }

    /** The monsters' loot (all, merged into one): each bag leaves the map, the merged loot goes into the bag. */
    public static void takeLoot(final Activity activity, final AppComponents components, final GameState gameState,
                                        final java.util.Collection<ChestTile> loot, final ChestTile merged, final String info) {
        if (gameState.setup.field != null) {
            // openChest then also tries to remove merged from drops, which changes nothing unless
            // merged is itself on the map.
            gameState.setup.field.drops.removeAll(loot);
        }
        openChest(activity, components, gameState, merged, info);
    }

    /**
     * The save slots 1..SLOTS; choosing one hands request code 8 with the extra "slot" to the
     * launcher, which saves there.
     */
    public static void showSaveDialog(final Activity activity, final AppComponents components, final GameState gameState) {
        // Slot 0 is never offered, since the names cover 1..SLOTS.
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

    /** An NPC's words: the text of its conversation, under its name. */
    public static void showConversation(final Activity activity, final AppComponents components, final String conversationId, final EntityId npc) {
        // If no conversation file holds the id, the id itself is shown.
        String text = conversationId;
        // Every file whose ids contain it is parsed in full, and the last match wins. A read
        // failure surfaces as IllegalStateException.
        for (final java.util.Map.Entry<Integer, java.util.Collection<String>> entry : CalnoroApplication.sPlayer.conversations.entrySet()) {
            if (entry.getValue().contains(conversationId)) {
                try {
                    final android.content.res.Resources res = activity.getResources();
                    text = new ConversationListParser(new AssetLoader(res.getAssets(), res))
                            .parse(ResourceLoader.readRawResourceText(res, entry.getKey())).get(conversationId);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException("Conversation " + conversationId + " could not be read", e);
                }
            }
        }
        show(activity, npc.stats().name, text);
    }

    /** The gift-pack screen (calnoro01), from the hero screen's three WeChat buttons. */
    public static Intent openShopWeixin(final Activity activity) {
        return new Intent(activity, calnoro01.class);
    }

    /**
     * Same screen as openShopWeixin.
     */
    public static Intent openShopWeixin02(final Activity activity) {
        return openShopWeixin(activity);
    }

    /**
     * Same screen as openShopWeixin.
     */
    public static Intent openShopWeixin03(final Activity activity) {
        return openShopWeixin(activity);
    }

    /** The master's shop (the merchant card dashi01), from the hero screen. */
    public static Intent openDashi(final Activity activity) {
        return new Intent(activity, ShopActivity.class).putExtra("monsterTypeId", "dashi01");
    }

    /** The beast trader's shop (the merchant card guai01), from the hero screen. */
    public static Intent openGuai(final Activity activity) {
        return new Intent(activity, ShopActivity.class).putExtra("monsterTypeId", "guai01");
    }

    /**
     * An item's screen (ItemInfoActivity) with one action button: the extras "itemTypeID",
     * "buttonText", "buttonEnabled", "moreaction" (the ItemAction's name) and, for a worn item,
     * "inventorySlot" (its Slot's name); the screen hands them back with RESULT_OK on the action.
     */
    public static Intent itemIntent(final Activity activity, final String itemTypeId, final ItemInfoActivity.ItemAction action,
                                    final String buttonText, final boolean buttonEnabled, final BuffType.Slot slot) {
        final Intent intent = new Intent(activity, ItemInfoActivity.class).putExtra("itemTypeID", itemTypeId)
                .putExtra("buttonText", buttonText).putExtra("buttonEnabled", buttonEnabled).putExtra("moreaction", action.name());
        // Without a slot the "inventorySlot" extra is left out.
        return slot == null ? intent : intent.putExtra("inventorySlot", slot.name());
    }

    /**
     * The merchant a shop's intent names: the monster at its "x", "y" on the map, or else the
     * merchant of the card its "monsterTypeId" names (met once per game state, so its stock lasts);
     * null without either.
     */
    public static EntityId resolveEntity(final Intent intent, final GameState gameState) {
        final EntityId onMap = readFromIntent(intent, gameState);
        if (onMap != null) {
            return onMap;
        }
        final String id = intent.getStringExtra("monsterTypeId");
        // A merchant is built only on the first request for its id and reused after that. When the
        // build fails nothing is cached, so the next request tries again.
        if (id != null && !gameState.merchants.containsKey(id)) {
            final EntityId merchant = buildFromIntent(intent, gameState);
            if (merchant != null) {
                gameState.merchants.put(id, merchant);
            }
        }
        // Null when there is no id, or when the id names no card.
        return id == null ? null : gameState.merchants.get(id);
    }

    /**
     * How many of the item to buy (ShopAmountActivity, at most max): RESULT_OK hands back
     * "itemTypeID" and "selectedAmount".
     */
    public static Intent buyIntent(final Activity activity, final String itemTypeId, final int max) {
        // "selling" is the only extra that tells a buy from a sell.
        return new Intent(activity, ShopAmountActivity.class).putExtra("itemTypeID", itemTypeId)
                .putExtra("maxAmount", max).putExtra("selling", false);
    }

    /** How many of the item to sell, as buyIntent. */
    public static Intent sellIntent(final Activity activity, final String itemTypeId, final int max) {
        return new Intent(activity, ShopAmountActivity.class).putExtra("itemTypeID", itemTypeId)
                .putExtra("maxAmount", max).putExtra("selling", true);
    }

    /** Opens a save file to look at: there is no viewer for it in the game, so it only names it. */
    public static void openFile(final Context context, final File file) {
        Toast.makeText(context, file.getName(), Toast.LENGTH_SHORT).show();
    }
}
