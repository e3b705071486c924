/*
 * Exercises the leaderboard challenge against stored user rows: rows are saved through row(), the
 * leaderboard activity reads them, and tap() and confirm() play the dialog. The player's own row
 * is the one whose user id equals the hero's savedTitle, so each test sets that title to its own
 * id me. Confirming adds one to the zcishu count of the player's own row, which challenges() reads
 * back. A confirmed challenge also sets static opponent and pet fields on the application, which
 * endGame() clears. Tests that fight start a real game through the launcher and use that game's
 * hero instead of the one built in newGame().
 */
package com.bririnex.shurpg;

import static com.bririnex.shurpg.StartGame.frames;
import static com.bririnex.shurpg.StartGame.game;
import static com.bririnex.shurpg.StartGame.launch;
import static com.bririnex.shurpg.StartGame.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bririnex.shurpg.activity.RankActivity;
import com.bririnex.shurpg.activity.userzbs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The leaderboard challenge with rows put in the Bmob stand-in: the leaderboard lists
 * them, a tap answers from its row, confirming counts the challenge in the player's own row and
 * arms the opponent that the game screen then fights. Rows outlive a test, so each test makes its
 * own ids.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardChallengeTest {
    /**
     * Static, so ids made by other() stay distinct across all tests of the class even though each
     * test has a new instance.
     */
    private static int next;
    /**
     * The time-based id keeps rows from earlier tests or runs from being taken for this test's own
     * row.
     */
    private final String me = "me" + System.nanoTime();
    private PlayerStats hero;

    @Before
    public void newGame() {
        // A new hero with the name "Li" is installed as the render state; the beaten-by text in
        // aTapAnswersFromItsRow names it.
        final CalnoroApplication app = (CalnoroApplication) RuntimeEnvironment.getApplication();
        hero = new PlayerStats();
        hero.startNewGame(new NewGameContext(), app.getPlayer().dropLists, "Li");
        app.getPlayer().renderState = new RenderState(hero);
        // The challenge code finds the player's own row by this title.
        hero.savedTitle = me;
    }

    @After
    public void endGame() {
        CalnoroApplication.sPlayer.renderState = null;
        CalnoroApplication.sPlayer.setup.turn.pending = false;
        // The opponent, target, pet and skills set by a confirmed challenge are static, so they
        // are cleared before the next test.
        CalnoroApplication.setChallengeOpponent(null);
        CalnoroApplication.setChallengeTarget(null);
        CalnoroApplication.setSummonedPet(null);
        CalnoroApplication.setOpponentSkills(null);
        CalnoroApplication.sMapRebuildPending = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An opponent's stats (keyshuxing): hp 400, AP 10, damage 8..12, mana 10, magic 4..6, level 30. */
    private static List<String> attributes() {
        // Returns a new mutable list on each call, so a test can change one entry, as index 17 for
        // the level, without touching other rows.
        return new ArrayList<String>(Arrays.asList("400", "10", "10", "90", "12", "8", "30", "0", "10", "10", "50",
                "6", "4", "20", "0", "0", "1.0", "30"));
    }

    /** Its skills (keyjineng): jswugong45 (index 26) at level 3, the pet card at 33. */
    private static List<String> skills(final String pet) {
        // The list has 34 entries, all "0" except index 26, index 32 (left empty) and index 33
        // (the pet id, "" for none).
        final List<String> skills = new ArrayList<String>(Collections.nCopies(34, "0"));
        skills.set(26, "3");
        skills.set(32, "");
        skills.set(33, pet);
        return skills;
    }

    /**
     * Every row starts with a zcishu count of 3, so one confirmed challenge makes it 4. The user
     * id is returned so the call can be used where the id is needed.
     */
    private static String row(final String userId, final String name, final int power, final List<String> attributes,
                              final List<String> skills, final String beatenBy) {
        final userzbs row = new userzbs();
        row.setUserid(userId);
        row.setusername(name);
        row.setkeyzhanli(power);
        row.setkeyshuxing(attributes);
        row.setkeyjineng(skills);
        row.setzuerdes(beatenBy);
        row.setzcishu(3);
        // The callback does nothing; the tests depend on rows read later, not on the save's
        // result.
        row.save(new SaveListener<String>() {
            @Override
            public void done(final String objectId, final BmobException e) {
            }
        });
        return userId;
    }

    private String other() {
        return me + "-" + next++;
    }

    private static RankActivity leaderboard() {
        // Idling lets the leaderboard's query callbacks fill the list before it is read.
        final RankActivity activity = Robolectric.buildActivity(RankActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps the challenge button of the user's row and gives the answer on screen. */
    private static String tap(final RankActivity activity, final String userId) {
        final ListView list = activity.findViewById(R.id.rank_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((userzbs) list.getAdapter().getItem(i)).getUserid().equals(userId)) {
                // The row view comes from the adapter's getView rather than from laid-out
                // children, so the row is found even when it would be off screen.
                list.getAdapter().getView(i, null, list).findViewById(R.id.rank_challenge).performClick();
                return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
            }
        }
        // Reached only when no row has that user id.
        throw new AssertionError("no row of " + userId);
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        idle();
    }

    private static int challenges(final String userId) {
        // Starts at -1, so a query whose callback has not run shows up as -1 rather than as a
        // count.
        final int[] count = {-1};
        new BmobQuery<userzbs>().addWhereEqualTo("zuserid", userId).findObjects(new FindListener<userzbs>() {
            @Override
            public void done(final List<userzbs> rows, final BmobException e) {
                // The first matching row is read, so only one row per user id is expected.
                count[0] = rows.get(0).getzcishu();
            }
        });
        // The count is read only after idling, once the callback has had the chance to fill it.
        idle();
        return count[0];
    }

    @Test
    public void theLeaderboardListsTheStoredRowsStrongestFirst() {
        final String weak = row(other(), "Zhao", 100, attributes(), skills(""), "");
        final String strong = row(other(), "Qian", 900, attributes(), skills(""), "");
        final RankActivity activity = leaderboard();

        final ListView list = activity.findViewById(R.id.rank_list);
        final List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((userzbs) list.getAdapter().getItem(i)).getUserid());
        }
        // Rows may remain from earlier tests, so only the relative order of the two rows is
        // checked: the power-900 row before the power-100 row.
        assertTrue(ids.indexOf(strong) >= 0 && ids.indexOf(strong) < ids.indexOf(weak));
        final View shown = list.getAdapter().getView(ids.indexOf(strong), null, list);
        // The name is prefixed with its 1-based position in the list.
        assertEquals((ids.indexOf(strong) + 1) + ". Qian", ((TextView) shown.findViewById(R.id.rank_name)).getText().toString());
    }

    @Test
    public void aTapAnswersFromItsRow() {
        // A row with null stat and skill lists is taken as old data.
        final String old = row(other(), "Sun", 10, null, null, "");
        final String own = row(me, "Li", 10, attributes(), skills(""), "");
        // The beaten-by text holds the player's name "Li", which marks the row as already beaten
        // by this player.
        final String beaten = row(other(), "Zhou", 10, attributes(), skills(""), "Li击败啦");
        final String open = row(other(), "Wu", 10, attributes(), skills(""), "");
        final RankActivity activity = leaderboard();

        assertEquals("旧版本玩家数据无法挑战", tap(activity, old));
        assertEquals("不能自己挑战自己", tap(activity, own));
        assertEquals("对方已经被你击败，暂时不能挑战", tap(activity, beaten));
        assertEquals("每天可召唤挑战15次，你现在召唤挑战吗？", tap(activity, open));
        // Tapping an open row also sets rankSubmitted on the leaderboard.
        assertTrue(activity.rankSubmitted);
    }

    @Test
    public void withoutAnOwnRowTheChallengeIsRefused() {
        final String open = row(other(), "Zheng", 10, attributes(), skills(""), "");
        final RankActivity activity = leaderboard();
        // No row with the id me exists, so the confirmed challenge finds no own row.
        tap(activity, open);
        confirm();

        assertEquals("你目前没有参与王者争霸赛！", ShadowToast.getTextOfLatestToast());
        assertNull(CalnoroApplication.getChallengeOpponent());
    }

    /** A game started by the launcher whose hero, with a row of its own, confirms a challenge of Wang (pet xiaohu01). */
    private AndroidLauncher challengeWang(final List<String> attributes) {
        final AndroidLauncher launcher = launch().get();
        frames(3);
        // The launcher builds its own hero, so the title is set on that hero rather than on the
        // one from newGame().
        final PlayerStats player = game(launcher).gameState.renderState.stats;
        player.savedTitle = me;
        // The own row uses the launched hero's name and the default stats; only Wang's stats come
        // from the argument.
        row(me, player.playerName, 10, attributes(), skills(""), "");
        final String open = row(other(), "Wang", 10, attributes, skills("xiaohu01"), "");
        tap(leaderboard(), open);
        confirm();
        return launcher;
    }

    @Test
    public void confirmingCountsTheChallengeAndTheGameScreenFightsTheOpponent() {
        final MainGame game = game(challengeWang(attributes()));
        final PlayerStats player = game.gameState.renderState.stats;

        // Three earlier challenges plus this confirm give 4.
        assertEquals(4, challenges(me));
        assertEquals("挑战召唤成功！", ShadowToast.getTextOfLatestToast());
        final EntityId opponent = CalnoroApplication.getChallengeOpponent();
        assertEquals("Wang", opponent.getName());
        assertEquals(CharacterCard.Kind.mtiaozhan, opponent.kind());
        // Max hp comes from the first stat entry, 400.
        assertEquals(400, opponent.maxHp());
        assertEquals(CharacterCard.Kind.mchongwu, CalnoroApplication.getSummonedPet().kind());

        // the next frame rebuilds the map with the opponent beside the hero
        frames(1);
        // The opponent is placed one cell to the right of the hero.
        assertSame(opponent, game.map.findEntity(new EntryValue(player.position.x + 1, player.position.y)));
        game.components.battleController.engage(opponent);
        idle();
        // its first strike opens with jswugong45 at the row's level 3: 0.7% of the hero's max hp a level
        assertNotNull(game.gameState.setup.turn.selectedEnemy);
        // At level 3 the strike takes at least 2.1% of max hp; with a max hp of 1000 that is (int)
        // 21.0 = 21, so hp is at most 979.
        assertTrue(player.hp() <= player.maxHp() - (int) (player.maxHp() * 0.007 * 3));
    }

    @Test
    public void theChallengesPetTakesItsLevelShareAndKeepsItsScalingThroughAnEffect() {
        final List<String> level2003 = attributes();
        // Index 17 holds the level.
        level2003.set(17, "2003");
        final AndroidLauncher launcher = challengeWang(level2003);
        final MainGame game = game(launcher);
        final EntityId pet = CalnoroApplication.getSummonedPet();
        final int maxHp = pet.maxHp();
        // The pet's stats before scaling are the baseline for every check below.
        final int[] stats = {pet.atk.getValue(), pet.armor.getValue(), pet.strike.getValue(), pet.cast.getValue()};

        // Beating a pet-kind monster scales the challenge's pet to 80% plus the level share (2003 gives half);
        // its hp only to 80%, and its full hp comes down to the new maximum.
        screen(launcher).onRemoved(new EntityId(game.gameState.cards.find("xiaohu01")));
        final int[] scaled = {pet.atk.getValue(), pet.armor.getValue(), pet.strike.getValue(), pet.cast.getValue()};
        for (int i = 0; i < stats.length; i++) {
            // Each stat becomes (int)(s × 0.8) plus (int)(s × 0.5); for s = 100 that is 80 + 50 =
            // 130.
            assertEquals((int) (stats[i] * 0.8f) + (int) (stats[i] * 0.5f), scaled[i]);
        }
        // For a max hp of 500 this gives 400, and current hp is brought down to match.
        assertEquals((int) (maxHp * 0.8f), pet.maxHp());
        assertEquals(pet.maxHp(), pet.hp());
        game.components.battleCalculator.sendEffect(pet, "xxdfa02", 1, 3);
        // The effect leaves the scaled max hp as it was and keeps accuracy at the scaled attack
        // value.
        assertEquals((int) (maxHp * 0.8f), pet.maxHp());
        assertEquals(scaled[0], pet.accuracy());
    }

    @Test
    public void aRowWithBrokenListsOrATooLongCardKeyIsRefused() {
        row(me, "Li", 10, attributes(), skills(""), "");
        // Only 16 stat entries, two short of the 18 that attributes() gives.
        final String broken = row(other(), "Feng", 10, attributes().subList(0, 16), skills(""), "");
        // The 25-character pet key is what makes the refusal about the version.
        final String newer = row(other(), "Chen", 10, attributes(), skills("xiaohu01xiaohu01xiaohu01x"), "");
        final RankActivity activity = leaderboard();

        tap(activity, broken);
        confirm();
        assertEquals("查找失败！", ShadowToast.getTextOfLatestToast());
        tap(activity, newer);
        confirm();
        final Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("不能挑战对方，版本过低", ((TextView) refusal.findViewById(R.id.message)).getText().toString());
        assertNull(CalnoroApplication.getChallengeOpponent());
        // Each of the two confirms still adds one to the own row's count, 3 + 2 = 5, although
        // neither challenge went ahead.
        assertEquals(5, challenges(me));
    }
}
