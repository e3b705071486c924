/*
 * Plays the game screen through one fixed session and prints, after each step, what a player would
 * see: the status text, any visible message line, the battle text, the quick bar, the map when it
 * has changed, the log, the latest toast and an open dialog. The launcher is started, run for
 * three frames and left, so MainActivity opens on the game the launcher loaded. Each later step
 * starts where the hero stood after the one before, so moving or removing a press changes what the
 * hero meets.
 */
package com.bririnex.shurpg;

import static com.bririnex.shurpg.StartGame.dialog;
import static com.bririnex.shurpg.StartGame.frames;
import static com.bririnex.shurpg.StartGame.launch;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririnex.shurpg.activity.MainActivity;
import com.bririnex.shurpg.savegames.Savegames;
import com.bririnex.shurpg.view.CombatView;
import com.bririnex.shurpg.view.StatusView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the Android-view game screen (activity/MainActivity) as a player would and prints what the
 * player sees (README, "Start"): the launcher starts the game and is left, the screen opens on it,
 * the d-pad walks the hero to a boar, the meeting's 战斗 starts a fight that d-pad presses carry to
 * the end, a quick slot gets 小还丹 from its menu and uses it, the hero walks to a wall and stops
 * there, the toolbox opens the quest log, the d-pad walks the hero onto the stone tablet (its key
 * message), and leaving the screen autosaves to slot 0.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityStart {
    private MainActivity screen;

    private ActivityController<MainActivity> run;
    /**
     * Map text printed last; it starts empty so the first show() prints the map, and later calls
     * print it only when it differs.
     */
    private String lastMap = "";

    private void show(final String what) {
        System.out.println("== " + what);
        System.out.println("   status   " + ((StatusView) screen.findViewById(R.id.main_statusview)).getText());
        // Both message lines are checked and only visible ones are printed, so a hidden line's
        // text never reaches the output.
        for (final int line : new int[] {R.id.statusview_statustext, R.id.statusview_statustext01}) {
            final TextView text = screen.findViewById(line);
            if (text.getVisibility() == View.VISIBLE) {
                System.out.println("   message  " + text.getText());
            }
        }
        final CombatView combat = screen.findViewById(R.id.main_combatview);
        if (combat.getVisibility() == View.VISIBLE) {
            // Newlines become slashes so each printed item stays on one output line.
            System.out.println("   battle   " + combat.getText().toString().replace("\n", " / "));
        }
        final ViewGroup quickbar = screen.findViewById(R.id.main_quickitemview);
        if (quickbar.getVisibility() == View.VISIBLE) {
            System.out.println("   quickbar " + ((TextView) quickbar.getChildAt(0)).getText() + " " + ((TextView) quickbar.getChildAt(1)).getText());
        }
        final String map = ((TextView) screen.findViewById(R.id.main_mainview)).getText().toString();
        if (!map.equals(lastMap)) {
            System.out.println("   map      " + map.replace("\n", "\n            "));
            lastMap = map;
        }
        if (!CalnoroApplication.sPlayer.renderState.messages.isEmpty()) {
            System.out.println("   log      " + CalnoroApplication.sPlayer.renderState.messages);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast    " + ShadowToast.getTextOfLatestToast());
            // Resetting after printing keeps the next show() from printing the same toast again.
            ShadowToast.reset();
        }
        if (dialog() != null) {
            System.out.println("   dialog   " + dialog().replace("\n", " "));
        }
    }

    private void press(final int id) {
        screen.findViewById(id).performClick();
        // Forty frames let the game loop finish the step, or a battle round, before the caller
        // prints.
        frames(40);
    }

    @Test
    public void start() {
        final ActivityController<AndroidLauncher> launcher = launch();
        frames(3);
        // Focus is dropped before pausing so the launcher is left without autosaving.
        launcher.get().onWindowFocusChanged(false);
        launcher.pause().stop();
        run = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        screen = run.get();
        show("MainActivity opened on the game");
        // From 10,7 the hero steps right to 11,7 and down to 11,8; the next down meets the boar at
        // 11,9 and opens the meeting dialog.
        press(R.id.dpad_right);
        press(R.id.dpad_down);
        show("d-pad: right, down");
        press(R.id.dpad_down);
        show("d-pad: down, onto the boar");
        // The positive button is 战斗; the dialog took the window's focus, so focus is handed back
        // before the 60 frames of the boar's first round.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        run.windowFocusChanged(true);
        frames(60);
        show("战斗: the boar's first round");
        // At most 29 strikes, ending as soon as turn.pending turns false at the battle's end.
        for (int i = 1; i < 30 && CalnoroApplication.sPlayer.setup.turn.pending; i++) {
            press(R.id.dpad_down);
            show("d-pad in the battle: strike " + i);
        }
        press(R.id.statusview_quickbar_toggle);
        final View slot = ((ViewGroup) screen.findViewById(R.id.main_quickitemview)).getChildAt(0);
        // The long press opens the slot's menu; its first item opens the bag's quick items, whose
        // first item puts 小还丹 on the slot.
        slot.performLongClick();
        System.out.println("== long press on quick slot 1\n   menu     " + dialog());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        System.out.println("== 设置快捷物品\n   menu     " + dialog());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        run.windowFocusChanged(true);
        show("小还丹 on quick slot 1");
        slot.performClick();
        show("quick slot 1 used");
        // Eleven single-frame clicks: i from 0 to 4 goes up, and 5 to 10 goes left.
        for (int i = 0; i < 11; i++) {
            screen.findViewById(i < 5 ? R.id.dpad_up : R.id.dpad_left).performClick();
            frames(1);
        }
        show("d-pad: up 5, left 6");
        // One more left would enter the wall, so the printed position shows where the hero
        // stopped.
        press(R.id.dpad_left);
        final EntryValue hero = CalnoroApplication.sPlayer.renderState.stats.position;
        show("d-pad: left, into the wall of 3..4,3..4 (home's collision polygon): the hero stays at " + hero.x + "," + hero.y);
        press(R.id.statusview_toolbox_toggle);
        press(R.id.toolbox_log);
        show("toolbox: 记录");
        // The log dialog is closed and focus restored so the d-pad moves the hero again.
        StartGame.closeDialog();
        run.windowFocusChanged(true);
        for (final int arrow : new int[] {R.id.dpad_up, R.id.dpad_up, R.id.dpad_up, R.id.dpad_up, R.id.dpad_up, R.id.dpad_left, R.id.dpad_left, R.id.dpad_left, R.id.dpad_left}) {
            press(arrow);
        }
        show("d-pad: up and left onto the stone tablet");
        // Leaving a focused screen writes slot 0, which Savegames.exists then confirms.
        run.pause().stop().destroy();
        System.out.println("== left the screen: slot 0 saved: " + Savegames.exists(screen, 0));
    }
}
