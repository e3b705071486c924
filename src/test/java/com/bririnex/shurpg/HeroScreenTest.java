/*
 * Drives the hero screen end to end under Robolectric: each test relaunches the game, taps the
 * main button and opens the intent it produced, then checks one job of the screen. The screen
 * reads and writes the hero held in static application state, so tests change the hero through
 * hero() before or after opening it. The tests read results back from that same state. Tabs are
 * switched by tag and the paused main looper is idled, so fragment work has run before any
 * assertion. Actions in the bag go through act(), which plays the item screen and hands its result
 * back.
 */
package com.bririnex.shurpg;

import static com.bririnex.shurpg.StartGame.frames;
import static com.bririnex.shurpg.StartGame.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.bririnex.shurpg.activity.HeroinfoActivity;
import com.bririnex.shurpg.activity.ItemInfoActivity;
import com.bririnex.shurpg.activity.SkillInfoActivity;
import com.bririnex.shurpg.savegames.Savegames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The hero screen, opened from a game the launcher started, as the main button opens
 * it; one test per job, and rebirth refused before its key.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HeroScreenTest {
    /**
     * Kept from heroScreenIntent() so later steps, such as reloading slot 0 in the rebirth test,
     * reach the same game.
     */
    private AndroidLauncher launcher;

    /**
     * The cleared fields are static and the screen sets them, so each is reset; the next test then
     * starts with no render state, no pending turn and no map rebuild.
     */
    @After
    public void leave() {
        CalnoroApplication.sPlayer.renderState = null;
        CalnoroApplication.sPlayer.setup.turn.pending = false;
        CalnoroApplication.sMapRebuildPending = false;
    }

    /**
     * Valid only after heroScreenIntent() has loaded a game; before that renderState is null.
     */
    private static PlayerStats hero() {
        return CalnoroApplication.sPlayer.renderState.stats;
    }

    /**
     * The game as a player comes back to it (left once, so slot 0 is loaded), then the main button
     * with nothing to act on: the hero screen's intent.
     */
    private Intent heroScreenIntent() {
        // The first launch is torn down fully before the second, so the second starts from a game
        // left once.
        launch().pause().stop().destroy();
        launcher = launch().get();
        // Three frames let the loaded game settle before the button is tapped.
        frames(3);
        StartGame.tapMainButton(launcher);
        final Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Fails at once if the button started any other screen, so no later test runs against the
        // wrong activity.
        assertEquals(HeroinfoActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * setup() takes the activity through create, start and resume. Each call builds a new screen
     * from the same intent, which tests use to reopen it.
     */
    private static ActivityController<HeroinfoActivity> open(final Intent intent) {
        return Robolectric.buildActivity(HeroinfoActivity.class, intent).setup();
    }

    private static Fragment tab(final HeroinfoActivity screen, final String tag) {
        ((FragmentTabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        // With the paused looper the tab change is only posted; without this idle the fragment may
        // not be found or may have no view yet.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Each adapter item's text is followed by a newline, the last one included, so tests match
     * whole rows with startsWith, endsWith and contains. An empty list gives "".
     */
    private static String rows(final Fragment tab) {
        final ListView list = tab.getView().findViewById(R.id.heroinfo_list);
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(list.getAdapter().getItem(i)).append('\n');
        }
        return text.toString();
    }

    /**
     * The caption holds the hero name followed by rank and power in brackets.
     */
    private static String title(final HeroinfoActivity screen) {
        return ((TextView) screen.findViewById(R.id.tapheroshuxing)).getText().toString();
    }

    /**
     * Power in units of 10000, rounded by adding 100 first: 123456 gives 12, and 19950 gives 2
     * where plain division would give 1.
     */
    private static int power() {
        return (CalnoroApplication.getPower() + 100) / 10000;
    }

    @Test
    public void theHeroScreenShowsTheNameAndRankAndRestoresTheLastTab() {
        final Intent intent = heroScreenIntent();
        final ActivityController<HeroinfoActivity> run = open(intent);
        // A new hero is shown at the first swordsman rank.
        assertEquals(StartScreen.HERO_NAME + "（剑士1级" + power() + "万）", title(run.get()));
        tab(run.get(), "skills");
        // Leaving the screen stores the current tab tag in the render state, and a reopened screen
        // selects that tag.
        run.pause().stop().destroy();
        assertEquals("skills", CalnoroApplication.sPlayer.renderState.lastTabTag);
        final FragmentTabHost tabs = open(intent).get().findViewById(android.R.id.tabhost);
        assertEquals("skills", tabs.getCurrentTabTag());
    }

    @Test
    public void aSpecialRankAndItsColourStayAfterTheScreenResumes() {
        final Intent intent = heroScreenIntent();
        // Level 131 and both unlocks together give the special rank this test expects.
        hero().level = new ProtectedInt(131);
        hero().levelHash = PlayerStats.md5Prefix("131mo");
        hero().unlock(new UnlockEntry("keyjianxia05", 150));
        hero().unlock(new UnlockEntry("keyjianxia02", 150));
        final ActivityController<HeroinfoActivity> run = open(intent);
        // The caption must survive resume, which may rebuild it, not only the first draw.
        run.pause().resume();
        assertEquals(StartScreen.HERO_NAME + "（蜀山掌门" + power() + "万）", title(run.get()));
        assertEquals(Color.parseColor("#FF00FF"), ((TextView) run.get().findViewById(R.id.tapheroshuxing)).getCurrentTextColor());
    }

    @Test
    public void theStatsTabShowsTheHerosStats() {
        final HeroinfoActivity screen = open(heroScreenIntent()).get();
        final String rows = rows(tab(screen, "char"));
        // A level-1 hero has 995 of 995 hp.
        assertTrue(rows, rows.startsWith("等级：1（剑士1级）\n经验：" + hero().getEnergy() + "\n气血：995/995\n"));
        assertTrue(rows, rows.contains("命中：" + hero().accuracy() + "，伤害：" + hero().strike.getCurrent() + "~"));
        assertTrue(rows, rows.endsWith("金钱：" + hero().getMoney() + "\n"));
    }

    @Test
    public void equippingFromTheBagChangesTheStatsAndUnequippingUndoesIt() {
        final HeroinfoActivity screen = open(heroScreenIntent()).get();
        // The hero's values before equipping are captured as the baseline for both directions of
        // the test.
        final int accuracy = hero().accuracy();
        final int low = hero().strike.getCurrent();
        final int high = hero().strike.base.getValue();
        final Fragment bag = tab(screen, "inv");
        assertTrue(rows(bag), rows(bag).contains("铁剑 ×1\n"));
        final ListView list = bag.getView().findViewById(R.id.heroinfo_list);
        // The sword's position is found by its row text, because rows(bag) and the ListView share
        // the adapter's order.
        final int sword = java.util.Arrays.asList(rows(bag).split("\n")).indexOf("铁剑 ×1");
        shadowOf(list).performItemClick(sword);
        act(screen, "装备");
        assertEquals(accuracy + 10, hero().accuracy());
        // Once equipped, the weapon is listed first, marked with its slot, and no longer counted
        // in the bag.
        assertTrue(rows(bag), rows(bag).startsWith("[武器] 铁剑\n"));
        // 铁剑 reads 伤害 +2~4: 2 on the low end of the hero's damage, 4 on the high end.
        assertTrue(rows(tab(screen, "char")).contains("命中：" + (accuracy + 10) + "，伤害：" + (low + 2) + "~" + (high + 4) + "，"));

        // The stats tab is current after the last check, so the bag tab is selected again before
        // its row 0, the equipped sword, is tapped.
        shadowOf((ListView) tab(screen, "inv").getView().findViewById(R.id.heroinfo_list)).performItemClick(0);
        act(screen, "卸下");
        assertEquals(accuracy, hero().accuracy());
        assertFalse(rows(tab(screen, "inv")).contains("[武器]"));
    }

    @Test
    public void usingAnItemFromTheBagSpendsOne() {
        final HeroinfoActivity screen = open(heroScreenIntent()).get();
        // Damage first, so hp starts below the maximum and the pill's 50 is measured from there.
        hero().guard.take(100, false);
        final int hp = hero().hp();
        final Fragment bag = tab(screen, "inv");
        final int pill = java.util.Arrays.asList(rows(bag).split("\n")).indexOf("小还丹 ×3");
        shadowOf((ListView) bag.getView().findViewById(R.id.heroinfo_list)).performItemClick(pill);
        act(screen, "使用");
        // Three pills become two, found by the item id.
        assertEquals(2, hero().bag.count("xiaohuandan01"));
        assertEquals(hp + 50, hero().hp());
    }

    /** The item screen that the bag tab started: its action button (with that text) is tapped. */
    private static void act(final HeroinfoActivity screen, final String button) {
        // The bag tab started the item screen for a result; that request is replayed here.
        final Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        final ItemInfoActivity info = Robolectric.buildActivity(ItemInfoActivity.class, request).setup().get();
        assertEquals(button, ((TextView) info.findViewById(R.id.iteminfo_action)).getText().toString());
        info.findViewById(R.id.iteminfo_action).performClick();
        // The item screen's result code and intent go back to the hero screen, whose result
        // handling applies the action. Without this step the hero is never changed.
        shadowOf(screen).receiveResult(request, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSkillsTabListsTheSkillsAndOpensOne() {
        final HeroinfoActivity screen = open(heroScreenIntent()).get();
        final Fragment skills = tab(screen, "skills");
        final int skill = java.util.Arrays.asList(rows(skills).split("\n")).indexOf("技能（wdneigong01）0/10");
        // indexOf gives -1 when the row is missing; the check fails here with the list text rather
        // than on an invalid click.
        assertTrue(rows(skills), skill >= 0);
        shadowOf((ListView) skills.getView().findViewById(R.id.heroinfo_list)).performItemClick(skill);
        final Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SkillInfoActivity.class.getName(), request.getComponent().getClassName());
        // The skill id travels in the "skillID" extra.
        assertEquals("wdneigong01", request.getStringExtra("skillID"));
    }

    @Test
    public void theQuestsTabShowsHowFarEachQuestGot() {
        final Intent intent = heroScreenIntent();
        assertEquals("拜师学艺：拜入师门，可以去后山历练了。\n剑侠之路：踏上剑侠之路。\n", rows(tab(open(intent).get(), "quests")));
        hero().unlock(new UnlockEntry("keyjianxia02", 110));
        assertEquals("拜师学艺：拜入师门，可以去后山历练了。\n剑侠之路：读懂了石碑上的剑诀。\n", rows(tab(open(intent).get(), "quests")));
    }

    @Test
    public void theOtherTabsButtonsOpenTheShopsAndThePayScreen() {
        final HeroinfoActivity screen = open(heroScreenIntent()).get();
        final Fragment other = tab(screen, "qita");
        other.getView().findViewById(R.id.hshop_weixin).performClick();
        // Screen classes are compared by name string.
        assertEquals("com.bririnex.shurpg.activity.calnoro01", shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        other.getView().findViewById(R.id.hshop_dashi).performClick();
        Intent shop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.bririnex.shurpg.activity.ShopActivity", shop.getComponent().getClassName());
        // Both shop buttons open the same shop class and differ only in the "monsterTypeId" extra.
        assertEquals("dashi01", shop.getStringExtra("monsterTypeId"));
        // past the 2-second wait that the dashi button started
        ((com.bririnex.shurpg.activity.fragment.HeroinfoActivity_qita) other).lastClickTime -= 2000;
        other.getView().findViewById(R.id.hshop_guai).performClick();
        assertEquals("guai01", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("monsterTypeId"));
    }

    @Test
    public void rebirthIsRefusedBeforeItsKeyAndThenStartsTheHeroAgain() {
        final HeroinfoActivity screen = open(heroScreenIntent()).get();
        final Fragment other = tab(screen, "qita");
        other.getView().findViewById(R.id.hshop_dashi02).performClick();
        assertEquals("蜀山掌门以上才能转生！", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the rebirth key unset.
        assertFalse(hero().isUnlocked("keyjianxia05", 789));

        // This unlock meets the rank the refusal asked for.
        hero().unlock(new UnlockEntry("keyjianxia02", 150));
        other.getView().findViewById(R.id.hshop_dashi02).performClick();
        assertEquals("转生成功，请手动存档后重启游戏！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, hero().getLevel());
        assertFalse(hero().isUnlocked("keyjianxia02", 150));
        // Rebirth resets the level to 1, removes the rank unlock and sets the rebirth key with
        // 789.
        assertTrue(hero().isUnlocked("keyjianxia05", 789));
        // slot 0 holds the reborn hero
        CalnoroApplication.sPlayer.renderState = null;
        assertTrue(Savegames.load(CalnoroApplication.sPlayer, StartGame.game(launcher).components, screen, 0));
        assertEquals(1, hero().getLevel());
        assertTrue(hero().isUnlocked("keyjianxia05", 789));
    }

    @Test
    public void theFirstOpenBindsTheSaveToThisDevice() {
        final Intent intent = heroScreenIntent();
        // A fresh save holds "0" here until the screen is first opened.
        assertEquals("0", hero().savedTitle);
        open(intent);
        // The expected value is fixed, so the screen must write the same value on every run.
        assertEquals("5f2c81d9a", hero().savedTitle);
    }

    @Test
    public void aSaveBoundToAnotherDeviceDisablesTheMarkedButtons() {
        final Intent intent = heroScreenIntent();
        // Any value other than the one this device writes marks the save as bound elsewhere.
        hero().savedTitle = "a1b2c3d4e";
        final HeroinfoActivity screen = open(intent).get();
        final Fragment other = tab(screen, "qita");
        assertEquals("非本机存档，功能受限！", ShadowToast.getTextOfLatestToast());
        assertFalse(other.getView().findViewById(R.id.hshop_dashi).isEnabled());
        assertFalse(other.getView().findViewById(R.id.hshop_dashi02).isEnabled());
        assertFalse(other.getView().findViewById(R.id.hshop_dashihui).isEnabled());
        assertFalse(other.getView().findViewById(R.id.hshop_guai).isEnabled());
        // Only the pay screen button stays enabled.
        assertTrue(other.getView().findViewById(R.id.hshop_weixin).isEnabled());
        // Opening the screen does not rebind a save that is bound elsewhere.
        assertEquals("a1b2c3d4e", hero().savedTitle);
    }
}
