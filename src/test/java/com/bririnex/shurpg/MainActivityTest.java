/*
 * Tests MainActivity under Robolectric over the game state that the launcher loads and leaves
 * behind. open() starts the launcher, runs three frames, drops its focus and stops it, captures
 * the hero's PlayerStats, then builds the screen through setup() and gives it focus. Tests read
 * the hero's position, bag and stats directly to check what the d-pad, dialogs and battle changed.
 * press(), tap() and click() each run one frame after acting, and engageBoar() chains them into
 * the first boar's battle. leave() resets the static game flags after each test.
 */
package com.bririnex.shurpg;

import static com.bririnex.shurpg.StartGame.frames;
import static com.bririnex.shurpg.StartGame.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririnex.shurpg.activity.MainActivity;
import com.bririnex.shurpg.savegames.Savegames;
import com.bririnex.shurpg.view.StatusView;
import com.bririnex.shurpg.view.VirtualDpadView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The Android-view game screen (activity/MainActivity) over the game the launcher
 * started: the launcher runs its start screen into the game and is left (without autosaving), then
 * the screen opens as an activity does. The hero stands at 10,7 of home, the boars at 11,9 and 12,9.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityTest {
    private ActivityController<MainActivity> run;
    private MainActivity screen;
    /**
     * Taken before the screen is built; tests compare it with the map text and status bar as the
     * screen changes it.
     */
    private PlayerStats hero;

    private MainActivity open() {
        final ActivityController<AndroidLauncher> launcher = launch();
        frames(3);
        launcher.get().onWindowFocusChanged(false);
        launcher.pause().stop();
        hero = CalnoroApplication.sPlayer.renderState.stats;
        run = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        screen = run.get();
        return screen;
    }

    @After
    public void leave() {
        // The game state and flags live in static fields, so each is reset here: no loaded game,
        // no pending battle, no map rebuild, and the three application flags that some tests set,
        // flag23 after the boar's death and flag24 for a foreign save.
        CalnoroApplication.sPlayer.renderState = null;
        CalnoroApplication.sPlayer.setup.turn.pending = false;
        CalnoroApplication.sMapRebuildPending = false;
        CalnoroApplication.getInstance().flag22 = false;
        CalnoroApplication.getInstance().flag23 = false;
        CalnoroApplication.getInstance().flag24 = false;
    }

    private String text(final int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void press(final int arrow) {
        screen.findViewById(arrow).performClick();
        // One frame is enough for a d-pad step, as the position checks made right after each press
        // show.
        frames(1);
    }

    /** A finger's tap on the view, which a disabled button takes without a click. */
    private void tap(final int id) {
        final View view = screen.findViewById(id);
        final long now = SystemClock.uptimeMillis();
        // Both events share one timestamp and the point 1,1 inside the view, so together they make
        // a tap that goes through the view's own touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        frames(1);
    }

    /** The status bar shows the hero's current HP, AP, MP and money. */
    private void assertStatusShowsTheHero() {
        // The expected tail is built from the live stats, so it holds at any HP or money; at the
        // start it reads 气血995/995.
        assertTrue(((StatusView) screen.findViewById(R.id.main_statusview)).getText().toString().endsWith(
                "气血" + hero.hp() + "/" + hero.maxHp() + "  体力" + hero.gauge.getCurrent() + "/" + hero.stamina()
                        + "  法力" + hero.focus.getCurrent() + "/" + hero.mana() + "  金钱" + hero.bag.cap.getValue()));
    }

    /** Taps a button of the dialog on screen; the screen's window has the focus again after it. */
    private void click(final int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        run.windowFocusChanged(true);
        frames(1);
    }

    /** Walks next to the first boar and meets it: 战斗 starts the battle. */
    private EntityId engageBoar() {
        press(R.id.dpad_right);
        press(R.id.dpad_down);
        press(R.id.dpad_down);
        click(R.id.positiveButton);
        // Sixty frames let the battle start after 战斗; the selected enemy is the boar that the
        // fight test checks to be yezhu01.
        frames(60);
        return CalnoroApplication.sPlayer.setup.turn.selectedEnemy;
    }

    @Test
    public void theScreenOpensOnTheLoadedGameWithTheHerosMapAndStatus() {
        open();
        // The first text row is the map's name; map row y is text row 1 + y, and x is the
        // character index within it.
        final String[] map = text(R.id.main_mainview).split("\n");
        assertEquals("home", map[0]);
        assertEquals('@', map[1 + hero.position.y].charAt(hero.position.x));
        // The boars at 11,9 and 12,9 are characters 11 and 12 of text row 1 + 9.
        assertEquals("MM", map[1 + 9].substring(11, 13));
        assertTrue(((StatusView) screen.findViewById(R.id.main_statusview)).getText().toString()
                .startsWith(hero.getName() + "  等级1  气血995/995"));
        assertEquals(View.GONE, screen.findViewById(R.id.main_quickitemview).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.statusview_statustext).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void withoutALoadedGameTheScreenCloses() {
        CalnoroApplication.sPlayer.renderState = null;
        // create() alone is enough: with no render state, the activity finishes at once.
        assertTrue(Robolectric.buildActivity(MainActivity.class).create().get().isFinishing());
    }

    @Test
    public void aSaveFromAnotherDeviceIsFlaggedWithAToast() {
        final ActivityController<AndroidLauncher> launcher = launch();
        frames(3);
        launcher.pause().stop();
        // The save's title is overwritten before the screen opens; opening then shows the
        // limited-functions toast and sets flag24.
        CalnoroApplication.sPlayer.renderState.stats.savedTitle = "a1b2c3d4e5";
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("非本机存档，功能受限！", ShadowToast.getTextOfLatestToast());
        assertTrue(CalnoroApplication.getInstance().flag24);
    }

    @Test
    public void aDpadPressMovesTheHeroAndTheMapFollows() {
        open();
        // Right from 10,7 to 11,7; on text row 1 + 7 the '@' moves to character 11, uncovering the
        // '+' at 10.
        press(R.id.dpad_right);
        assertEquals(11, hero.position.x);
        assertEquals('@', text(R.id.main_mainview).split("\n")[1 + 7].charAt(11));
        // the revive point the hero stood on
        assertEquals('+', text(R.id.main_mainview).split("\n")[1 + 7].charAt(10));
    }

    @Test
    public void theDpadStopsAtAWallOfTheMapsCollisionObjects() {
        open();
        // Four ups and five lefts take the hero from 10,7 to 10,3 and on to 5,3.
        for (final int arrow : new int[] {R.id.dpad_up, R.id.dpad_up, R.id.dpad_up, R.id.dpad_up,
                R.id.dpad_left, R.id.dpad_left, R.id.dpad_left, R.id.dpad_left, R.id.dpad_left}) {
            press(arrow);
        }
        assertEquals(5, hero.position.x);
        assertEquals(3, hero.position.y);
        // 4,3 lies inside home's collision polygon
        press(R.id.dpad_left);
        // Both the position and the '@' on text row 1 + 3 stay at 5,3.
        assertEquals(5, hero.position.x);
        assertEquals('@', text(R.id.main_mainview).split("\n")[1 + 3].charAt(5));
    }

    @Test
    public void aFightWritesItsLinesToTheLogAndTheBoarsDeathAutosaves() {
        open();
        // Money before the fight, from which the amount named in the victory toast is derived.
        final int money = hero.bag.cap.getValue();
        final EntityId boar = engageBoar();
        assertEquals("yezhu01", boar.typeId());
        // In battle, a d-pad press is a strike; the extra 40 frames let the boar answer.
        press(R.id.dpad_down);
        frames(40);
        // the hero's strike and cast, then the boar's turn; the newest line is the one shown
        final java.util.Deque<String> log = CalnoroApplication.sPlayer.renderState.messages;
        assertTrue(log.toString(), log.stream().anyMatch(line -> line.startsWith("你")));
        assertTrue(log.toString(), log.stream().anyMatch(line -> line.startsWith("野猪")));
        final TextView shown = screen.findViewById(R.id.statusview_statustext);
        assertEquals(log.getLast(), shown.getText().toString());
        // The shown line is green #20AF56 when it mentions 法术 and red #E22922 otherwise.
        assertEquals(Color.parseColor(log.getLast().contains("法术") ? "#20AF56" : "#E22922"), shown.getCurrentTextColor());
        // At most 100 rounds of 41 frames each, with the status bar checked before every round;
        // the loop ends when turn.pending turns false.
        for (int i = 0; i < 100 && CalnoroApplication.sPlayer.setup.turn.pending; i++) {
            assertStatusShowsTheHero();
            press(R.id.dpad_down);
            frames(40);
        }
        assertStatusShowsTheHero();
        assertTrue(boar.isDead());
        // the toast tells of the money and the boar's hide, which is in the bag once
        final String won = "获得 金钱" + (hero.bag.cap.getValue() - money) + " 野猪皮×1";
        // startsWith, so text after the hide does not matter; with 100 money before and 112 after,
        // the toast must begin 获得 金钱12 野猪皮×1.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(won));
        assertEquals(1, hero.bag.count("yezhupi01"));
        assertTrue(CalnoroApplication.getInstance().flag23);
        // The boar's death set flag23 and wrote slot 0.
        assertTrue(Savegames.exists(screen, 0));
        // the battle's end clears the log
        assertEquals(View.GONE, shown.getVisibility());
    }

    @Test
    public void theHerosDeathIsLoggedAndATapHidesTheLine() {
        open();
        // The game-over path is taken directly, without a fight; the fresh hero's log line names a
        // loss of 0 experience.
        CalnoroApplication.getApp(screen).getComponents().mapController.showGameOver();
        assertEquals("你被击败了，损失0点经验", text(R.id.statusview_statustext));
        screen.findViewById(R.id.statusview_statustext).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.statusview_statustext).getVisibility());
    }

    @Test
    public void aSpeedHackShowsTheWarningInsteadOfTheHit() {
        open();
        final EntityId boar = engageBoar();
        // A hit doing 5 damage, the number the log line reports below.
        final EventArgs hit = new EventArgs(true, false, 5, false, false, null, 0, null, 0, null, 0, null, 0, null, 0, null, 0, null, 0, null, 0);
        final BattleController battle = CalnoroApplication.getApp(screen).getComponents().battleController;
        // an accelerator: between the boar's hits the uptime runs 2 s ahead of the wall clock
        for (int i = 0; i < 12; i++) {
            battle.view.onMonsterAttackResult(boar, hit);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        }
        assertEquals("野猪击中你，造成5点伤害", text(R.id.statusview_statustext));
        // The count taken before the thirteenth hit proves that the warning adds no log line.
        final int lines = CalnoroApplication.sPlayer.renderState.messages.size();
        battle.view.onMonsterAttackResult(boar, hit);
        assertEquals("检测到游戏速度异常，请勿用加速器",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertEquals(lines, CalnoroApplication.sPlayer.renderState.messages.size());
        // The warning also pauses the game loop.
        assertTrue(CalnoroApplication.getApp(screen).getComponents().gameLoop.paused);
    }

    @Test
    public void anItemAssignedToAQuickSlotFromItsMenuIsUsedByTheSlot() {
        open();
        press(R.id.statusview_quickbar_toggle);
        final ViewGroup quickbar = screen.findViewById(R.id.main_quickitemview);
        assertEquals(View.VISIBLE, quickbar.getVisibility());
        final TextView slot = (TextView) quickbar.getChildAt(0);
        // performLongClick returns true only when a long-click listener handled it.
        assertTrue(slot.performLongClick());
        // the slot's menu: 设置快捷物品 opens the bag's quick items, 小还丹 goes on the slot
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Slot 0 of the item controller now holds the pill.
        assertEquals("xiaohuandan01", CalnoroApplication.getApp(screen).getComponents().items.quickSlots[0].item.tag);
        slot.performClick();
        // The new hero starts with 3 pills; one use leaves 2, and the slot's text shows the count
        // as 小还丹×2.
        assertEquals(2, hero.bag.count("xiaohuandan01"));
        assertEquals("小还丹×2", slot.getText().toString());
        slot.performLongClick();
        // The menu's second item clears the slot to null.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(null, CalnoroApplication.getApp(screen).getComponents().items.quickSlots[0]);
    }

    @Test
    public void lootOnTheWayIsTakenAndTheStoneTabletShowsTheGreenLineForTenSeconds() throws InterruptedException {
        open();
        final PairKey map = CalnoroApplication.sPlayer.setup.field;
        // A drop on 10,6, directly above the hero, with 2 pills and 50 money.
        final ChestTile loot = map.dropAt(new EntryValue(10, 6));
        loot.add("xiaohuandan01", 2);
        loot.money = new ProtectedInt(50);
        map.addDrop(loot);
        press(R.id.dpad_up);
        // Stepping up takes it all: 3 + 2 = 5 pills and 100 + 50 = 150 money.
        assertEquals(5, hero.bag.count("xiaohuandan01"));
        assertEquals(150, hero.bag.cap.getValue());
        assertStatusShowsTheHero();
        assertTrue(StartGame.dialog(), StartGame.dialog().startsWith("宝箱："));
        // The chest's dialog is closed so the following presses move the hero.
        StartGame.closeDialog();
        // up to row 3 and left onto the stone tablet at 7,3 (the map's keys layer)
        for (final int arrow : new int[] {R.id.dpad_up, R.id.dpad_up, R.id.dpad_up, R.id.dpad_left, R.id.dpad_left, R.id.dpad_left}) {
            press(arrow);
        }
        final TextView green = screen.findViewById(R.id.statusview_statustext01);
        // The key tile's message goes to the second, green line, #20E056.
        assertEquals("这里似乎有什么机关。", green.getText().toString());
        assertEquals(Color.parseColor("#20E056"), green.getCurrentTextColor());
        assertEquals(View.VISIBLE, green.getVisibility());
        // 10.3 s of real sleep is just past the ten seconds; one frame then lets the screen hide
        // the line.
        Thread.sleep(10300);
        frames(1);
        assertEquals(View.GONE, green.getVisibility());
        // loot picked up is announced by a toast, unless the settings say nothing
        final PageEventDispatcher bus = CalnoroApplication.getApp(screen).getComponents().mapController.listeners;
        bus.addItem(loot);
        assertEquals(LootMessages.describe(screen, loot), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // displayLoot 2 is the setting under which the second addItem shows no toast.
        CalnoroApplication.getApp(screen).getComponents().gameBinder.displayLoot = 2;
        bus.addItem(loot);
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void theRoundResultTheHerosScreenAndTheSaveSlotsComeBackToTheScreen() {
        open();
        final ShadowActivity shadow = shadowOf(screen);
        // Request code 8 with slot 2 saves the game there and says so in a toast.
        shadow.callOnActivityResult(8, Activity.RESULT_OK, new Intent().putExtra("slot", 2));
        assertEquals("游戏已保存到存档2", ShadowToast.getTextOfLatestToast());
        assertTrue(Savegames.exists(screen, 2));
        press(R.id.statusview_toolbox_toggle);
        press(R.id.toolbox_hero);
        final Intent heroScreen = shadow.getNextStartedActivityForResult().intent;
        // atk is set to 1 before the hero screen returns; the result recomputes it from
        // attackChance and asks for a map rebuild.
        hero.atk = new ProtectedInt(1);
        shadow.receiveResult(heroScreen, Activity.RESULT_OK, null);
        assertEquals(hero.stats.attackChance.getValue(), hero.atk.getValue());
        assertTrue(CalnoroApplication.sMapRebuildPending);
        engageBoar();
        // the toolbox waits out the battle
        tap(R.id.toolbox_hero);
        assertNull(shadow.getNextStartedActivityForResult());
        // A canceled result for request code 2 clears turn.pending; the same tap then starts the
        // hero screen again.
        shadow.callOnActivityResult(2, Activity.RESULT_CANCELED, null);
        assertFalse(CalnoroApplication.sPlayer.setup.turn.pending);
        tap(R.id.toolbox_hero);
        assertEquals(heroScreen.getComponent(), shadow.getNextStartedActivityForResult().intent.getComponent());
    }

    @Test
    public void pausingTheFocusedScreenWritesSlot0() {
        open();
        press(R.id.dpad_right);
        // Without focus, the pause writes nothing; after focus returns, the next pause writes slot
        // 0.
        screen.onWindowFocusChanged(false);
        run.pause();
        assertFalse(Savegames.exists(screen, 0));
        run.resume();
        screen.onWindowFocusChanged(true);
        run.pause();
        assertTrue(Savegames.exists(screen, 0));
    }
}
