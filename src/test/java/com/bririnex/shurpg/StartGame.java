package com.bririnex.shurpg;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.bririnex.shurpg.savegames.Savegames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Runs the game as a player would on a fresh install and prints what the player sees (README,
 * "Start"): AndroidLauncher starts, the start screen gets the player into a new game, the map
 * screen comes up; taps walk the hero to the stone tablet (a key), fight a boar from the HUD, an
 * arrow walks a tile, taps walk onto the revive point (its main button offers a rest) and through
 * the portal to the next map; the HUD's buttons open their dialogs; leaving the app autosaves to
 * slot 0 and a second start continues from it. The static helpers serve the tests.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartGame {
    /** The screen is 1280x720 and the HUD's stage 1600x900: a HUD unit is 0.8 pixels. */
    static final float HUD = 0.8f;

    /**
     * A device's ANDROID_ID. Android answers Settings.System.getString("android_id") from the secure
     * settings; Robolectric's Settings.System does not, so the run puts it where the launcher reads it.
     */
    static void deviceId() {
        // A fixed id, so every run sees the same device.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c81d9a07b4e13");
    }

    /** Starts the launcher as the home screen does; the start screen is up until the first frames run. */
    static ActivityController<AndroidLauncher> launch() {
        // The id must be in place before the launcher starts and reads it.
        deviceId();
        return Robolectric.buildActivity(AndroidLauncher.class).setup().windowFocusChanged(true);
    }

    static void frames(final int n) {
        // 16 ms of looper time a frame, about 60 a second: three frames are 48 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n));
    }

    static MainGame game(final AndroidLauncher launcher) {
        return (MainGame) launcher.getApplicationListener();
    }

    static GameScreen screen(final AndroidLauncher launcher) {
        return (GameScreen) game(launcher).getScreen();
    }

    /** Taps the map at the tile (x, y counted from the map's top), as the camera shows it around the hero. */
    static void tapTile(final AndroidLauncher launcher, final int x, final int y) {
        final MainGame game = game(launcher);
        // A tile is 32 pixels and +16 is its centre; y is flipped about the map's entry row. With
        // entry row 15, tile (7, 4) is at world (240, 368).
        final float worldX = x * 32 + 16, worldY = (game.map.entry.y - y) * 32 + 16;
        // The hero is at the screen's centre (640, 360) and a world pixel shows as 1 / 1.25 screen
        // pixels; screen y grows downwards.
        launcher.touch(Math.round(640 + (worldX - game.player.position.x) / 1.25f), Math.round(360 - (worldY - game.player.position.y) / 1.25f));
    }

    /** Taps a HUD button by the HUD coordinates of its centre. */
    static void tapHud(final AndroidLauncher launcher, final float x, final float y) {
        // HUD y grows upwards and screen y downwards: the main button (45, 42) is touched at (36,
        // 686).
        launcher.touch(Math.round(x * HUD), Math.round(720 - y * HUD));
        // Three frames let the HUD handle the touch.
        frames(3);
    }

    /** The side column's buttons, top to bottom (they show while the column is open). */
    static final int SOUND = 0, LOG = 1, SAVE = 2, MAP = 3, ITEM = 4, USE = 5, COLUMN = 6;

    static void tapColumn(final AndroidLauncher launcher, final int row) {
        // Rows are 64 HUD units apart from 477: LOG is at 413, COLUMN at 477 - 64 × 6 = 93.
        tapHud(launcher, 1555, 477 - 64 * row);
    }

    static void tapMainButton(final AndroidLauncher launcher) {
        tapHud(launcher, 45, 42);
    }

    /** Walks: taps the tile and lets the hero get there (3.2 pixels a frame at most). */
    static void walk(final AndroidLauncher launcher, final int x, final int y) {
        tapTile(launcher, x, y);
        // 150 frames at 3.2 pixels are 480 pixels at most, 15 tiles.
        frames(150);
    }

    /** The title and text of the dialog on screen, or null. */
    static String dialog() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so whether it is showing is checked too.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        if (dialog instanceof AlertDialog) {
            final ListView list = ((AlertDialog) dialog).getListView();
            final StringBuilder text = new StringBuilder();
            // A plain alert has no list; then only its empty text is returned.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                text.append(' ').append(list.getAdapter().getItem(i));
            }
            return text.toString().trim();
        }
        final TextView title = dialog.findViewById(R.id.title);
        final TextView message = dialog.findViewById(R.id.message);
        final ListView list = dialog.findViewById(R.id.mmlistView);
        // Custom dialogs show "title：message"; one without a message gives the title and "：".
        final StringBuilder text = new StringBuilder(title.getText()).append("：").append(message == null ? "" : message.getText());
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            text.append(' ').append(((ItemEntry.Slot) list.getAdapter().getItem(i)).item.getName());
        }
        return text.toString();
    }

    /** Taps the row of the quick-item settings dialog. */
    static void pickQuickItem(final int row) {
        final ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.mmlistView);
        list.getAdapter().getView(row, null, list).findViewById(R.id.pujhdes02).performClick();
        closeDialog();
    }

    static void closeDialog() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cleared so dialog() returns null until a new dialog shows.
        ShadowDialog.reset();
    }

    private static void show(final String what, final AndroidLauncher launcher) {
        final MainGame game = game(launcher);
        System.out.println("== " + what);
        System.out.println("   screen   " + game.getScreen().getClass().getSimpleName()
                + (game.getScreen() instanceof StartScreen ? " (" + ((StartScreen) game.getScreen()).title + ")" : ""));
        if (game.getScreen() instanceof GameScreen) {
            final GameScreen screen = (GameScreen) game.getScreen();
            final PlayerStats hero = game.gameState.renderState.stats;
            System.out.println("   map      " + game.map.name + " (" + screen.locationName + ")");
            System.out.println("   hero     " + hero.playerName + " at tile " + hero.position.x + "," + hero.position.y
                    + ", HP " + screen.hud.hpLabel.getText() + ", MP " + screen.hud.mpLabel.getText()
                    + ", money " + hero.bag.cap.getValue() + (game.gameState.setup.turn.pending ? ", in battle" : ""));
            for (final Team team : game.map.teams) {
                for (final EntityId monster : team.members) {
                    System.out.println("   nearby   " + monster.stats().name + " at tile " + monster.position.x + "," + monster.position.y
                            + ", HP " + monster.hp() + "/" + monster.maxHp());
                }
            }
            System.out.println("   log      " + game.gameState.renderState.messages);
            System.out.println("   HUD      " + screen.hud.messageText + " / " + screen.hud.heroHitText + " / " + screen.hud.targetHitText);
            // Cleared so the next show prints only new messages.
            game.gameState.renderState.messages.clear();
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast    " + ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        if (dialog() != null) {
            System.out.println("   dialog   " + dialog());
            closeDialog();
            // Focus goes back to the game window, as when a dialog closes on a device.
            launcher.onWindowFocusChanged(true);
        }
    }

    /**
     * Lets the battle run until it is over, at most a minute. The HUD paces the hero's strikes by the
     * wall clock (one every 600 ms), so the run waits in real time as a player would.
     */
    static void fight(final AndroidLauncher launcher) throws InterruptedException {
        // At most 600 rounds of 6 frames and a 100 ms sleep, about a minute.
        for (int i = 0; i < 600 && game(launcher).gameState.setup.turn.pending; i++) {
            frames(6);
            Thread.sleep(100);
        }
    }

    @Test
    public void start() throws InterruptedException {
        ActivityController<AndroidLauncher> run = launch();
        AndroidLauncher launcher = run.get();
        show("AndroidLauncher started", launcher);
        frames(3);
        show("the first frames: the game screen", launcher);
        walk(launcher, 7, 4);
        show("walked north-west to the stone tablet", launcher);
        walk(launcher, 5, 7);
        show("walked to the old man", launcher);
        tapMainButton(launcher);
        show("main button: talk", launcher);
        walk(launcher, 2, 7);
        walk(launcher, 2, 12);
        show("walked onto the chest", launcher);
        // (1555, 93) is the COLUMN row: it opens the side column.
        tapHud(launcher, 1555, 93);
        tapColumn(launcher, LOG);
        show("opened the side column, LOG", launcher);
        tapColumn(launcher, SAVE);
        show("SAVE", launcher);
        tapColumn(launcher, MAP);
        show("MAP", launcher);
        tapColumn(launcher, USE);
        show("USE (the quick item)", launcher);
        tapColumn(launcher, ITEM);
        // Printed without closing: pickQuickItem needs the dialog.
        System.out.println("== ITEM (quick-item settings)\n   dialog   " + dialog());
        pickQuickItem(0);
        launcher.onWindowFocusChanged(true);
        show("picked the first item", launcher);
        tapColumn(launcher, USE);
        show("USE (the quick item)", launcher);
        walk(launcher, 10, 9);
        // The boar is on the next tile east; the tap starts the fight.
        tapTile(launcher, 11, 9);
        frames(60);
        show("tapped the boar: a fight", launcher);
        fight(launcher);
        show("the fight is over", launcher);
        // (300, 40) is the RIGHT arrow.
        tapHud(launcher, 300, 40);
        frames(30);
        show("the RIGHT arrow: a tile east", launcher);
        walk(launcher, 8, 7);
        walk(launcher, 12, 7);
        show("walked east across the revive point, which stops the hero", launcher);
        tapMainButton(launcher);
        System.out.println("== main button: the revive point\n   dialog   " + dialog());
        // Confirms the rest the revive point offers.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        frames(3);
        show("休息", launcher);
        walk(launcher, 8, 8);
        walk(launcher, 19, 8);
        frames(60);
        show("walked east through the portal", launcher);
        // Leaving the app autosaves to slot 0; the next launch continues from it.
        run.pause().stop().destroy();
        System.out.println("== left the game: slot 0 saved: " + Savegames.exists(launcher, 0));
        run = launch();
        show("started again", run.get());
        frames(3);
        show("the game screen", run.get());
    }
}
