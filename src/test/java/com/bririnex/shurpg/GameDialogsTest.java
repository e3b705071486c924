/*
 * Drives dialogs and info activities on a game started through the launcher under a paused
 * Robolectric looper. Each step is therefore followed by frames, so the game loop and queued UI
 * work can run. Map interactions go through the StartGame helpers, and dialog buttons are clicked
 * on ShadowDialog's latest dialog. The info activities are built straight from Intents carrying
 * the extras their callers send, then checked by view text and result code. Teardown clears the
 * shared render state, the pending turn and the map-rebuild flag so the next launch starts clean.
 */
package com.bririnex.shurpg;

import static com.bririnex.shurpg.StartGame.dialog;
import static com.bririnex.shurpg.StartGame.frames;
import static com.bririnex.shurpg.StartGame.game;
import static com.bririnex.shurpg.StartGame.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bririnex.shurpg.activity.ItemInfoActivity;
import com.bririnex.shurpg.activity.MonsterInfoActivity;
import com.bririnex.shurpg.activity.SkillInfoActivity;
import com.bririnex.shurpg.view.RangeBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.view.ViewGroup;

/**
 * The game's dialogs and info screens, each started from a game the launcher started,
 * as its caller starts it. The quick item, the log, the save slots, the chest, the NPC's words and
 * the world map are GameStartTest's.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameDialogsTest {
    private AndroidLauncher launcher;

    private AndroidLauncher start() {
        launcher = launch().get();
        // Three frames after launch let the start screen hand over to the map before a test acts.
        frames(3);
        return launcher;
    }

    @After
    public void leave() {
        CalnoroApplication.sPlayer.renderState = null;
        CalnoroApplication.sPlayer.setup.turn.pending = false;
        CalnoroApplication.sMapRebuildPending = false;
    }

    private static PlayerStats hero() {
        return CalnoroApplication.sPlayer.renderState.stats;
    }

    private static EntityId boar(final AndroidLauncher launcher) {
        return game(launcher).map.teams[0].members.get(0);
    }

    /**
     * Reads a view's text by id; the view has to be a TextView or the cast throws.
     */
    private static String text(final Activity screen, final int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Adds a newline after every child's text, so the expected strings end in one; every child has
     * to be a TextView.
     */
    private static String lines(final View group) {
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            text.append(((TextView) ((ViewGroup) group).getChildAt(i)).getText()).append('\n');
        }
        return text.toString();
    }

    /**
     * Clicks a button on the newest dialog, then runs three frames so the click's effect reaches
     * the game before the next check.
     */
    private static void click(final int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        frames(3);
    }

    /** The old man's words, from the main button next to him: the map still reacts to the hero. */
    private void talkToTheOldMan() {
        // Tile 5,7 is beside the old man, where the main button talks to him.
        StartGame.walk(launcher, 5, 7);
        StartGame.tapMainButton(launcher);
        assertEquals("老者：少侠，往东走便是后山。山上野猪成群，狼王更是凶猛，带上几颗还丹再去吧。", dialog());
    }

    @Test
    public void theRevivePointOfTheMapOffersARestThatFillsThePools() {
        start();
        // Takes 500 hp first, so the rest has something to restore.
        hero().guard.take(500, false);
        // the hero starts on the revive point (home 10,7, the map's equipment layer): off to the
        // east, then west across it, where it stops the hero (a tap on it would open it at once)
        StartGame.walk(launcher, 12, 7);
        StartGame.walk(launcher, 8, 7);
        // The walk toward 8 stopped the hero on tile 10, the revive point.
        assertEquals(10, hero().position.x);
        StartGame.tapMainButton(launcher);
        assertEquals("复活点：在此休息，恢复气血、体力和法力？", dialog());
        // Accepting the rest restores the pools and opens the confirmation dialog.
        click(R.id.positiveButton);
        assertEquals("休息：你休息了片刻，气血、体力和法力都已恢复。", dialog());
        assertEquals(hero().maxHp(), hero().hp());
        click(R.id.negativeButton);
        // The old man answers only if the closed dialogs no longer block the map.
        talkToTheOldMan();
    }

    @Test
    public void closingTheDialogOfEquipmentFoundOnTheMapLetsTheMapReactAgain() {
        start();
        final Equipment found = new Equipment();
        found.position.assign(new EntryValue(8, 7));
        // Equipment placed at 8,7 is found by walking onto that tile, which opens its dialog.
        game(launcher).map.equipment.add(found);
        StartGame.walk(launcher, 8, 7);
        assertEquals("装备：发现装备（8,7）", dialog());
        // Closing with the negative button must release the map again, which the talk to the old
        // man then checks.
        click(R.id.negativeButton);
        talkToTheOldMan();
    }

    @Test
    public void theGamesTextIsShownInTheMiddleOfTheScreen() {
        start();
        game(launcher).showToast("石碑上的字迹已经模糊。");
        // The looper is paused, so one frame is run before the toast is read.
        frames(1);
        assertEquals("石碑上的字迹已经模糊。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theItemScreenShowsTheItemAndReturnsTheChosenAction() {
        start();
        // itemTypeID picks the item; buttonText and buttonEnabled make the action button shown and
        // clickable.
        final Intent intent = new Intent().putExtra("itemTypeID", "dahuandan01").putExtra("buttonText", "使用").putExtra("buttonEnabled", true);
        final ItemInfoActivity screen = Robolectric.buildActivity(ItemInfoActivity.class, intent).setup().get();
        assertEquals("大还丹", text(screen, R.id.iteminfo_title));
        assertEquals(Color.parseColor("#8A2BE2"), ((TextView) screen.findViewById(R.id.iteminfo_title)).getCurrentTextColor());
        assertEquals("稀有", text(screen, R.id.iteminfo_displaytype));
        assertEquals("药品", text(screen, R.id.iteminfo_category));
        assertEquals("服下可恢复200点气血，并在三回合内持续回血。", text(screen, R.id.iteminfo_description));
        // The direct gain is listed first, then the effect on the user with its amount and turns,
        // one TextView per line.
        assertEquals("使用时：\n  气血 +200\n  自身：huixue 1，3回合\n", lines(screen.findViewById(R.id.iteminfo_effects)));
        screen.findViewById(R.id.iteminfo_action).performClick();
        // The action returns RESULT_OK with the same item id, so the caller knows which item to
        // act on.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("dahuandan01", shadowOf(screen).getResultIntent().getStringExtra("itemTypeID"));
    }

    @Test
    public void withoutButtonTextTheItemScreenOnlyCloses() {
        start();
        final ItemInfoActivity screen = Robolectric.buildActivity(ItemInfoActivity.class,
                new Intent().putExtra("itemTypeID", "ironsword01")).setup().get();
        // Without buttonText the action button is gone; this sword also shows no display type.
        assertEquals(View.GONE, screen.findViewById(R.id.iteminfo_action).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iteminfo_displaytype).getVisibility());
        assertEquals("装备时：\n  命中 +10\n  伤害 +2~4\n", lines(screen.findViewById(R.id.iteminfo_effects)));
        screen.findViewById(R.id.iteminfo_close).performClick();
        // The close button finishes the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theMonsterScreenShowsTheMonsterOnTheMap() {
        start();
        final EntityId boar = boar(launcher);
        final MonsterInfoActivity screen = Robolectric.buildActivity(MonsterInfoActivity.class,
                new Intent().putExtra("x", boar.position.x).putExtra("y", boar.position.y)).setup().get();
        assertEquals("野猪  击杀次数：" + game(launcher).gameState.setup.killCounts.getCount("yezhu01"), text(screen, R.id.monsterinfo_title));
        assertEquals("气血 30/30", ((RangeBar) screen.findViewById(R.id.monsterinfo_healthbar)).getText().toString());
        assertEquals("11", text(screen, R.id.monsterinfo_max_ap));
        assertEquals("11", text(screen, R.id.monsterinfo_max_mp));
        assertTrue(text(screen, R.id.actorinfo_guaigjcheng).startsWith("对方命中率："));
        assertTrue(lines(screen.findViewById(R.id.monsterinfo_container)).startsWith("攻击消耗：10  命中：60  伤害：1~3\n"));
    }

    @Test
    public void aMonsterBuiltFromItsCardIsScaledByTheHerosLevelShare() {
        start();
        final MonsterInfoActivity screen = Robolectric.buildActivity(MonsterInfoActivity.class,
                new Intent().putExtra("monsterTypeId", "xiaohu01")).setup().get();
        // atk 80 and mattackChance 60 times 0.9 + 30/4006; the damage ranges 3..6 and 2..4 become
        // their top (base) times 0.85 + 30/4006 at both ends
        assertEquals("攻击消耗：10  命中：72  伤害：5~5\n格挡：20  减伤：0\n法术消耗：10  法术命中：54  法术伤害：3~3\n法术格挡：10  法术减伤：0\n",
                lines(screen.findViewById(R.id.monsterinfo_container)));
    }

    @Test
    public void withoutAMonsterInTheIntentTheMonsterScreenCloses() {
        start();
        // Neither coordinates nor a type id leaves nothing to show, so the activity finishes at
        // once.
        assertTrue(Robolectric.buildActivity(MonsterInfoActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void theSkillScreenLearnsALevelWithARankPoint() {
        start();
        hero().rankLevel = new ProtectedInt(1);
        // Gives the hero one rank point, with rankHash built by md5Prefix to go with it.
        hero().rankHash = PlayerStats.md5Prefix("1mo");
        hero().unlock(new UnlockEntry("keyjianxia02", 100));
        final SkillInfoActivity screen = Robolectric.buildActivity(SkillInfoActivity.class,
                new Intent().putExtra("skillID", "wdneigong01")).setup().get();
        assertEquals("技能", text(screen, R.id.skillinfo_title));
        assertEquals("等级：0 / 10", text(screen, R.id.skillinfo_level));
        // Learning spends the point: the level goes from 0 to 1 and the points from 1 to 0, and
        // with none left the button is disabled.
        screen.findViewById(R.id.skillinfo_learn).performClick();
        assertEquals("等级：1 / 10", text(screen, R.id.skillinfo_level));
        assertEquals(0, hero().rankLevel.getValue());
        assertFalse(((Button) screen.findViewById(R.id.skillinfo_learn)).isEnabled());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void meetingAMonsterOffersItsInfoOrTheBattle() {
        start();
        final EntityId boar = boar(launcher);
        // The encounter dialog offers the monster's info on the negative button and the battle on
        // the positive one.
        SaveActions.showEncounter(launcher, game(launcher).components, boar);
        assertTrue(dialog().startsWith("野猪：遭遇野猪（"));
        click(R.id.negativeButton);
        final Intent info = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MonsterInfoActivity.class.getName(), info.getComponent().getClassName());
        // The started intent carries the monster, so readFromIntent resolves it to the same entity
        // in the game state.
        assertEquals(boar, SaveActions.readFromIntent(info, game(launcher).gameState));
        SaveActions.showEncounter(launcher, game(launcher).components, boar);
        click(R.id.positiveButton);
        // Choosing battle only marks a turn as pending; the fight itself runs later.
        assertTrue(game(launcher).gameState.setup.turn.pending);
    }
}
