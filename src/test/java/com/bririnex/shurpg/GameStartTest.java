/*
 * Runs the whole game through AndroidLauncher under a paused looper, as a player starts it, one
 * behaviour per test. The run field keeps the ActivityController, so tests can drive the lifecycle
 * (pause, stop, destroy) and relaunch over the same save. frames advances the game loop between
 * steps, and StartGame's helpers turn map tiles and HUD spots into touches. The application
 * singleton outlives each launch, so teardown resets its render state, pending turn and
 * map-rebuild flag.
 */
package com.bririnex.shurpg;

import static com.bririnex.shurpg.StartGame.dialog;
import static com.bririnex.shurpg.StartGame.frames;
import static com.bririnex.shurpg.StartGame.game;
import static com.bririnex.shurpg.StartGame.launch;
import static com.bririnex.shurpg.StartGame.screen;
import static com.bririnex.shurpg.StartGame.tapColumn;
import static com.bririnex.shurpg.StartGame.tapHud;
import static com.bririnex.shurpg.StartGame.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.WindowManager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.bririnex.shurpg.savegames.Savegames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game started as a player starts it (AndroidLauncher), one test per job. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameStartTest {
    private ActivityController<AndroidLauncher> run;

    private AndroidLauncher start() {
        run = launch();
        // Three frames move the game from the start screen to the map screen, as the fresh-install
        // test shows.
        frames(3);
        return run.get();
    }

    @After
    public void leave() {
        CalnoroApplication.sPlayer.renderState = null;
        CalnoroApplication.sPlayer.setup.turn.pending = false;
        CalnoroApplication.sMapRebuildPending = false;
    }

    private static PlayerStats hero(final AndroidLauncher launcher) {
        // Reads the hero through the launcher's own game state.
        return game(launcher).gameState.renderState.stats;
    }

    @Test
    public void aFreshInstallStartsANewGameOnTheStartMap() {
        run = launch();
        final AndroidLauncher launcher = run.get();
        // Before any frame the start screen is showing, titled for a new game because no save
        // exists.
        assertEquals("新游戏", ((StartScreen) game(launcher).getScreen()).title);
        assertNotNull(game(launcher).uiFont);
        assertTrue((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        frames(3);
        assertTrue(game(launcher).getScreen() instanceof GameScreen);
        assertEquals("home", game(launcher).map.name);
        assertEquals(StartScreen.START_X, hero(launcher).position.x);
        assertEquals(StartScreen.HERO_NAME, hero(launcher).playerName);
    }

    @Test
    public void leavingSavesSlot0AndReleasesTheHerosFramesAndTheNextStartContinuesFromIt() {
        AndroidLauncher launcher = start();
        walk(launcher, 14, 7);
        final int textures = Texture.getNumManagedTextures();
        // Destroying the launcher saves slot 0 and releases the hero's frame textures.
        run.pause().stop().destroy();
        assertTrue(Savegames.exists(launcher, 0));
        // 8 standing, 2 x 8 x 20 running, 2 x 8 x 30 attacking and 10 effect frames
        assertEquals(textures - 818, Texture.getNumManagedTextures());
        final int x = hero(launcher).position.x;
        run = launch();
        // The relaunch logs the save it continues under the StartScreen tag; its last entry names
        // the hero.
        final java.util.List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog.getLogsForTag("StartScreen");
        assertEquals("继续游戏：" + StartScreen.HERO_NAME, logs.get(logs.size() - 1).msg);
        // The hero resumes at the x recorded when the game was left.
        assertEquals(x, hero(run.get()).position.x);
    }

    @Test
    public void withoutWindowFocusPausingDoesNotSave() {
        final AndroidLauncher launcher = start();
        // Losing window focus first is what makes the following pause skip the save.
        launcher.onWindowFocusChanged(false);
        run.pause();
        assertFalse(Savegames.exists(launcher, 0));
    }

    @Test
    public void theMapScreenShowsTheMapTheMonstersAndTheHud() {
        final AndroidLauncher launcher = start();
        final GameScreen screen = screen(launcher);
        final Array<Body> bodies = new Array<Body>();
        screen.world.getBodies(bodies);
        // three collision objects, the tablet's key, the portal and the hero
        assertEquals(6, bodies.size);
        assertEquals("武阳镇", screen.locationName);
        // The HUD shows the new hero's current and max hp, 995 of 995.
        assertEquals("995/995", screen.hud.hpLabel.getText().toString());
        // one monster icon for each team (boars, the old man)
        assertEquals(2, GameScreen.monsterIcons.size());
    }

    @Test
    public void aTouchMovesTheHeroTowardIt() {
        final AndroidLauncher launcher = start();
        walk(launcher, 14, 7);
        // The walk stops within a tile of the target.
        assertTrue(hero(launcher).position.x >= 13);
        assertEquals(7, hero(launcher).position.y, 1);
        assertEquals(PlayerCharacter.State.Idle, game(launcher).player.state);
        // a touch at the screen's centre, on the walking hero, stops him there (after one more step)
        StartGame.tapTile(launcher, 14, 12);
        frames(15);
        final Vector2 at = new Vector2(game(launcher).player.body.getPosition());
        launcher.touch(640, 360);
        frames(10);
        assertEquals(PlayerCharacter.State.Idle, game(launcher).player.state);
        // He ends within 4 units of where the touch caught him.
        assertEquals(0, at.dst(game(launcher).player.body.getPosition()), 4);
    }

    @Test
    public void afterAWalkEachArrowMovesTheHeroItsOwnWay() {
        final AndroidLauncher launcher = start();
        walk(launcher, 14, 7);
        // the arrows' centres on the HUD (right, up, left, down) and their ways
        final float[][] arrows = {{300, 40, 1, 0}, {220, 120, 0, 1}, {140, 40, -1, 0}, {215, 40, 0, -1}};
        for (final float[] arrow : arrows) {
            final Vector2 from = new Vector2(game(launcher).player.body.getPosition());
            tapHud(launcher, arrow[0], arrow[1]);
            frames(30);
            final Vector2 moved = new Vector2(game(launcher).player.body.getPosition()).sub(from);
            // at least half a tile its way, a tile or so at most, and none across it
            assertEquals(25, moved.x * arrow[2] + moved.y * arrow[3], 9);
            assertEquals(0, moved.x * arrow[3] + moved.y * arrow[2], 0.5);
            assertEquals(PlayerCharacter.State.Idle, game(launcher).player.state);
        }
    }

    @Test
    public void thePortalLoadsItsMapAtItsTarget() {
        final AndroidLauncher launcher = start();
        // Tile 19,8 holds the portal; the 30 frames give the new map time to load.
        walk(launcher, 19, 8);
        frames(30);
        assertEquals("home01", game(launcher).map.name);
        assertEquals("home01", game(launcher).gameState.setup.field.name);
        // The target puts the hero near x 64, two 32-pixel tiles in, within 4.
        assertEquals(64, game(launcher).player.position.x, 4);
    }

    @Test
    public void aPortalWhoseRequirementIsNotMetShowsItsMessage() {
        final AndroidLauncher launcher = start();
        // Relocking keyjianxia05 at 10 leaves the portal's requirement unmet, so the map stays
        // home and the HUD shows the guard's message.
        hero(launcher).relock(new UnlockEntry("keyjianxia05", 10));
        walk(launcher, 19, 8);
        frames(30);
        assertEquals("home", game(launcher).map.name);
        assertEquals("守卫：未拜师者不得入后山。", screen(launcher).hud.messageText);
    }

    @Test
    public void walkingOntoTheTabletShowsItsMessage() {
        final AndroidLauncher launcher = start();
        walk(launcher, 7, 4);
        assertEquals("石碑：剑侠之路，始于足下。", screen(launcher).hud.messageText);
    }

    @Test
    public void theMainButtonTalksToTheNpcAndTheChestOpensWhenSteppedOn() {
        final AndroidLauncher launcher = start();
        walk(launcher, 5, 7);
        StartGame.tapMainButton(launcher);
        assertEquals("老者：少侠，往东走便是后山。山上野猪成群，狼王更是凶猛，带上几颗还丹再去吧。", dialog());
        StartGame.closeDialog();
        // The money is read from bag.cap; the chest's loot adds 50 to it.
        final int money = hero(launcher).bag.cap.getValue();
        final ChestTile chest = game(launcher).map.chestAt(new EntryValue(2, 12));
        // The loot text is taken before opening, because an opened chest is removed from the map.
        final String loot = LootMessages.describe(launcher, chest);
        // The route runs through 2,7 first, then down to the chest at 2,12.
        walk(launcher, 2, 7);
        walk(launcher, 2, 12);
        assertEquals("宝箱：" + loot, dialog());
        assertEquals(money + 50, hero(launcher).bag.cap.getValue());
        assertEquals(1, hero(launcher).bag.count("mudun01"));
        assertEquals(null, game(launcher).map.chestAt(new EntryValue(2, 12)));
    }

    @Test
    public void theSideColumnButtonsReachTheirDialogs() {
        final AndroidLauncher launcher = start();
        // The tap at 1555,93 opens the side column; its buttons are then reached through
        // tapColumn.
        tapHud(launcher, 1555, 93);
        assertTrue(screen(launcher).hud.controlsVisible);
        tapColumn(launcher, StartGame.LOG);
        assertTrue(dialog().startsWith("记录："));
        StartGame.closeDialog();
        tapColumn(launcher, StartGame.MAP);
        assertEquals("地图：home（当前）\nhome01", dialog());
        StartGame.closeDialog();
        tapColumn(launcher, StartGame.SAVE);
        final AlertDialog saves = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the slot list writes save slot 2, and the toast confirms it.
        shadowOf(saves).clickOnItem(1);
        assertTrue(Savegames.exists(launcher, 2));
        assertEquals(launcher.getString(R.string.menu_save_gamesaved, 2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inBattleTheMainButtonNamesTheSaveFileLastWritten() {
        final AndroidLauncher launcher = start();
        tapHud(launcher, 1555, 93);
        // Slot 2 is saved first, so the main button in battle has a last-written file to name.
        tapColumn(launcher, StartGame.SAVE);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        walk(launcher, 10, 9);
        // The boar stands at 11,9, next to the hero at 10,9; tapping it starts the battle.
        StartGame.tapTile(launcher, 11, 9);
        frames(10);
        StartGame.tapMainButton(launcher);
        assertEquals("savegame2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theQuickItemIsSetInItsSettingsAndUsedFromTheHud() {
        final AndroidLauncher launcher = start();
        tapHud(launcher, 1555, 93);
        tapColumn(launcher, StartGame.USE);
        // With no quick item set, USE only warns.
        assertEquals("暂未设置快捷物品！", ShadowToast.getTextOfLatestToast());
        tapColumn(launcher, StartGame.ITEM);
        // Picks the first item offered, the starting pills, so one use leaves 2 of the 3.
        StartGame.pickQuickItem(0);
        assertEquals("设置快捷物品：小还丹", ShadowToast.getTextOfLatestToast());
        tapColumn(launcher, StartGame.USE);
        assertEquals("使用小还丹。剩余数量：2", ShadowToast.getTextOfLatestToast());
        assertEquals(2, hero(launcher).bag.count("xiaohuandan01"));
    }

    @Test
    public void theSoundButtonTurnsTheSoundOff() {
        final AndroidLauncher launcher = start();
        tapHud(launcher, 1555, 93);
        final boolean before = CalnoroApplication.getInstance().mEnabled;
        tapColumn(launcher, StartGame.SOUND);
        assertNotEquals(before, CalnoroApplication.getInstance().mEnabled);
        // mEnabled lives on the shared application, so it is restored for later tests.
        CalnoroApplication.getInstance().mEnabled = before;
    }

    @Test
    public void tappingAMonsterStartsABattleThatTheHudTickFinishes() throws InterruptedException {
        final AndroidLauncher launcher = start();
        final int money = hero(launcher).bag.cap.getValue();
        walk(launcher, 10, 9);
        StartGame.tapTile(launcher, 11, 9);
        frames(10);
        assertTrue(game(launcher).gameState.setup.turn.pending);
        StartGame.fight(launcher);
        // After the fight the turn is no longer pending, the money has grown and the log records
        // the win.
        assertFalse(game(launcher).gameState.setup.turn.pending);
        assertTrue(hero(launcher).bag.cap.getValue() > money);
        assertTrue(game(launcher).gameState.renderState.messages.contains("你击败了野猪"));
        // the toast tells of the money and the boar's hide, which is in the bag once
        final String won = "获得 金钱" + (hero(launcher).bag.cap.getValue() - money) + " 野猪皮×1";
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(won));
        assertEquals(1, hero(launcher).bag.count("yezhupi01"));
    }

    @Test
    public void theHerosDefeatShowsTheToastAndReturnsToTheRevivePoint() {
        final AndroidLauncher launcher = start();
        walk(launcher, 14, 7);
        final int textures = Texture.getNumManagedTextures();
        // The first monster icon is kept so the test can later check that its texture was disposed
        // (handle 0).
        final Texture icon = GameScreen.monsterIcons.get(0).icon;
        // Runs the game-over path directly, as the hero's death would.
        game(launcher).components.mapController.showGameOver();
        frames(5);
        // home is loaded anew, and the last load's tiles and monster icons are released
        assertEquals(textures, Texture.getNumManagedTextures());
        assertEquals(0, icon.getTextureObjectHandle());
        assertEquals("你被击败了，打回了复活点！！", ShadowToast.getTextOfLatestToast());
        assertEquals(launcher.getString(R.string.combat_hero_dies, 0), game(launcher).gameState.renderState.messages.getLast());
        // The hero returns to the start tile, START_X × 32 pixels, within 4.
        assertEquals(StartScreen.START_X * 32, game(launcher).player.position.x, 4);
    }

    /** Leaves a game whose save names the owner's device id, and starts the app anew (a cold start). */
    private void coldStartOnASaveOwnedBy(final String owner) {
        // savedTitle holds the owner's device id, which is written into the save.
        hero(start()).savedTitle = owner;
        run.pause().stop().destroy();
        // Cleared so the relaunch reads the hero from the save rather than from the still-live
        // render state.
        CalnoroApplication.sPlayer.renderState = null;
        // Reset so a toast from the first run cannot pass for one shown at the new start.
        ShadowToast.reset();
        run = launch();
        assertEquals(owner, hero(run.get()).savedTitle);
    }

    @Test
    public void aColdStartOnASaveFromAnotherDeviceShowsTheBindingToast() {
        coldStartOnASaveOwnedBy("a1b2c3d4e");
        assertEquals("非本机存档，功能受限！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aColdStartOnTheDevicesOwnSaveShowsNoToast() {
        coldStartOnASaveOwnedBy("5f2c81d9a");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void regainingFocusClearsTheFlagsAndSetsTheFocusFlag() {
        final AndroidLauncher launcher = start();
        // flag7 is set first so that clearing it can be seen.
        CalnoroApplication.getInstance().flag7 = true;
        launcher.onWindowFocusChanged(true);
        assertFalse(CalnoroApplication.getInstance().flag7);
        assertTrue(CalnoroApplication.getInstance().flag22);
    }

    @Test
    public void floatingTextRisesAndGoesAfterOneAndAHalfSeconds() {
        start();
        final FloatingTextActor actor = new FloatingTextActor();
        actor.texts.add(new FloatingLabel("-8", new Vector2(10, 20), 40));
        // After 1.0 s the label is still there with its time at 1.0; 0.6 s more passes 1.5 and
        // removes it.
        actor.act(1.0f);
        assertEquals(1.0f, actor.texts.get(0).time, 0.001f);
        actor.act(0.6f);
        assertTrue(actor.texts.isEmpty());
    }

    @Test
    public void aFrameAnimationDrawsItsPngSequenceAndLoops() {
        // Frame paths are the prefix plus a five-digit index and .png; after three looped draws
        // the last path is frame 2 and the index has wrapped to 0.
        final FrameAnimation animation = new FrameAnimation(null, "anim/hit", 3, true);
        final Bitmap target = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            animation.draw(RuntimeEnvironment.getApplication(), new Canvas(target), new Paint(), 32, 32);
        }
        assertEquals("anim/hit00002.png", animation.currentFramePath);
        assertEquals(0, animation.frameIndex);
    }

    @Test
    public void aOneShotFrameAnimationDrawsItsThreeFramesAndThenNothing() {
        // Without looping, the fourth draw has no frame left and draws nothing.
        final FrameAnimation animation = new FrameAnimation(null, "anim/hit", 3, false);
        for (int i = 0; i < 4; i++) {
            final Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
            animation.draw(RuntimeEnvironment.getApplication(), canvas, new Paint(), 32, 32);
            // an 8x8 frame centred on (32, 32) and raised by a quarter of its height
            assertEquals(i < 3, shadowOf(canvas).getDescription().contains("Bitmap at (28,26)"));
        }
    }
}
