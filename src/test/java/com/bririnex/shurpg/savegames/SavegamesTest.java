/*
 * Tests Savegames against files in the Robolectric application's files directory. Each test builds
 * a fresh new hero, wraps it in a RenderState on the shared GameState, saves it to a numbered slot
 * file and loads it back through that same GameState. A load replaces renderState and can set
 * setup.field and setup.killCounts, so @Before and @After reset these shared fields. Other tests
 * write older formats by hand to check the readers for earlier versions, and the refusal of a
 * newer file.
 */
package com.bririnex.shurpg.savegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.EffectKey;
import com.bririnex.shurpg.Follower;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.NewGameContext;
import com.bririnex.shurpg.PlayerStats;
import com.bririnex.shurpg.ProtectedInt;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.RenderState;
import com.bririnex.shurpg.StatsTracker;
import com.bririnex.shurpg.UnlockEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Saving the game to a slot and reading it back. */
@RunWith(RobolectricTestRunner.class)
public class SavegamesTest {
    private CalnoroApplication app;
    private GameState game;
    private AppComponents components;
    private PlayerStats hero;

    @Before
    public void startNewGame() {
        app = (CalnoroApplication) RuntimeEnvironment.getApplication();
        game = app.getPlayer();
        components = app.getComponents();
        // The GameState comes from the application and is shared by all tests, so the kill counts
        // and current map are replaced before each one.
        game.setup.killCounts = new StatsTracker();
        game.setup.field = null;
        hero = new PlayerStats();
        // The asserts below rely on the starting kit: 3 xiaohuandan01, 100 money and a
        // keyjianxia05 unlock.
        hero.startNewGame(new NewGameContext(), game.dropLists, "Li");
        game.renderState = new RenderState(hero);
        // Runs before any save, so the saved hero already carries the stat key and power that the
        // loaded hero is compared against.
        components.combatStatManager.finishPlayerTurn(hero);
    }

    @After
    public void endGame() {
        game.renderState = null;
        game.setup.killCounts = new StatsTracker();
        game.setup.field = null;
    }

    /**
     * Builds the slot caption from level, energy and money with the app's format string; save
     * stores it with the slot.
     */
    private String caption(final PlayerStats stats) {
        return app.getString(R.string.savegame_currenthero_displayinfo, stats.getLevel(), stats.getEnergy(),
                stats.getMoney());
    }

    @Test
    public void aNewGameSavedToSlotOneReadsBackAsTheSameHero() {
        hero.unlock(new UnlockEntry("keyjianxia02", 110));
        hero.addCounter("chests", 2);
        hero.position.x = 4;
        hero.position.y = 7;
        game.setup.field = game.worldMap.getMap("home");
        assertNotNull(game.setup.field);

        assertTrue(Savegames.save(game, app, 1, caption(hero)));
        assertTrue(Savegames.exists(app, 1));
        // Clearing renderState and field before the load shows that the values asserted below come
        // from the file, not from the old objects.
        game.renderState = null;
        game.setup.field = null;
        assertTrue(Savegames.load(game, components, app, 1));

        PlayerStats loaded = game.renderState.stats;
        // Slot 1 is stored as the file savegame1 in the app's files directory.
        assertEquals(new File(app.getFilesDir(), "savegame1"), game.renderState.saveInfo.file);
        assertNotSame(hero, loaded);
        assertEquals("Li", loaded.playerName);
        assertEquals(hero.getLevel(), loaded.getLevel());
        assertEquals(hero.getEnergy(), loaded.getEnergy());
        assertEquals(hero.maxHp(), loaded.maxHp());
        assertEquals(hero.hp(), loaded.hp());
        assertEquals(hero.accuracy(), loaded.accuracy());
        assertEquals(hero.strike.getValue(), loaded.strike.getValue());
        assertEquals(3, loaded.bag.count("xiaohuandan01"));
        assertEquals(hero.bag.count("ironsword01"), loaded.bag.count("ironsword01"));
        assertEquals(100, loaded.getMoney());
        // The unlock added above keeps its number 110, and the starting keyjianxia05 unlock at 10
        // survives as well.
        assertTrue(loaded.isUnlocked("keyjianxia02", 110));
        assertTrue(loaded.isUnlocked("keyjianxia05", 10));
        assertEquals(2, loaded.getCounter("chests"));
        assertEquals(hero.daysElapsed.getValue(), loaded.daysElapsed.getValue());
        assertEquals(4, loaded.position.x);
        assertEquals(7, loaded.position.y);
        // The field comes back as the very map object held by worldMap, not a copy.
        assertSame(game.worldMap.getMap("home"), game.setup.field);
        // finishPlayerTurn ran: the battle's stat key and the power score match the hero's stats.
        assertEquals(hero.lastSaveKey, loaded.lastSaveKey);
        assertTrue(loaded.isSaveValid());
        // getPower is static on the application, so the load updates an application-wide score.
        assertEquals(components.combatStatManager.computePower(hero), CalnoroApplication.getPower());
    }

    @Test
    public void aKillRecordedBeforeTheSaveIsCountedAfterTheLoad() {
        // With no kills the summary is null, while kills below the threshold give an empty string,
        // so null and "" mean different things.
        assertNull(game.setup.killCounts.buildSummary(game, app.getResources()));
        game.setup.killCounts.incrementCount("yezhu01");
        game.setup.killCounts.incrementCount("yezhu01");
        assertTrue(Savegames.save(game, app, 0, caption(hero)));

        game.setup.killCounts = new StatsTracker();
        assertTrue(Savegames.load(game, components, app, 0));
        // An id that was never killed reads 0 rather than failing.
        assertEquals(2, game.setup.killCounts.getCount("yezhu01"));
        assertEquals(0, game.setup.killCounts.getCount("langwang01"));
        // Only monsters scoring 12000 or more are named in the summary.
        assertEquals("", game.setup.killCounts.buildSummary(game, app.getResources()));
    }

    @Test
    public void anOldFilesKillsCountUnderTheMonstersId() throws Exception {
        // Up to file version 23 the kills name a card by its number: 0 is the first card, 野猪.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.writeInt(1);
        out.writeUTF("0");
        out.writeInt(4);
        // The last argument is the file version: 13 is below 23, so the key "0" is read as a card
        // number and its 4 kills land on yezhu01.
        final StatsTracker kills = new StatsTracker(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), game, 13);
        assertEquals(4, kills.getCount("yezhu01"));
    }

    @Test
    public void anEffectWhoseConditionIsGoneFromTheDataIsDroppedOnLoad() {
        // Built here rather than taken from the loaded data, so the name "gone" cannot be found
        // when the save is read.
        EffectKey gone = new EffectKey();
        gone.name = "gone";
        hero.effects.add(new Follower(gone, 1, 3));
        // huixue comes from actorConditions, so it resolves on load and is the only effect kept.
        hero.effects.add(new Follower(game.actorConditions.find("huixue"), 1, 3));
        assertTrue(Savegames.save(game, app, 6, caption(hero)));

        assertTrue(Savegames.load(game, components, app, 6));
        assertEquals(1, game.renderState.stats.effects.size());
        assertEquals("huixue", game.renderState.stats.effects.get(0).key.name);
    }

    @Test
    public void aHeroFailingItsChecksIsNotSavedAndTheSlotKeepsTheLastSave() {
        assertTrue(Savegames.save(game, app, 2, caption(hero)));
        // A stat raised without its hash: PlayerStats.write writes nothing.
        hero.stats.maxHp = new ProtectedInt(99999);
        assertFalse(hero.isSaveValid());
        // Overwriting slot 2 is refused, so the earlier file stays, and slot 3, never saved
        // before, is not even created.
        assertFalse(Savegames.save(game, app, 2, caption(hero)));
        assertFalse(Savegames.save(game, app, 3, caption(hero)));
        assertFalse(Savegames.exists(app, 3));

        assertTrue(Savegames.load(game, components, app, 2));
        // 995 is the max HP stored by the first save, not 99999.
        assertEquals(995, game.renderState.stats.stats.maxHp.getValue());
    }

    @Test
    public void aSlotWithoutASaveOrWithANewerFileLoadsNothing() throws Exception {
        assertFalse(Savegames.exists(app, 5));
        assertFalse(Savegames.load(game, components, app, 5));
        // A failed load leaves the current hero in place.
        assertSame(hero, game.renderState.stats);

        final DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(app.getFilesDir(), "savegame5")));
        // Only the leading version int is written; a version above CURRENT_VERSION makes load
        // refuse before it reads anything further.
        out.writeInt(Savegames.CURRENT_VERSION + 1);
        out.close();
        // exists only checks that the file is there, not that it can be read.
        assertTrue(Savegames.exists(app, 5));
        assertFalse(Savegames.load(game, components, app, 5));
        assertSame(hero, game.renderState.stats);
    }

    @Test
    public void aVersion33SaveIsReadThroughTheMigrator() throws Exception {
        game.setup.killCounts.incrementCount("yezhu01");
        final ByteArrayOutputStream heroBytes = new ByteArrayOutputStream();
        // The hero is written in the version 33 layout into a separate buffer, so the extra fields
        // can be spliced into it below.
        hero.write(new DataOutputStream(heroBytes), 33);
        final byte[] block = heroBytes.toByteArray();

        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(file);
        // The header holds the version, the hero name and the caption, in that order.
        out.writeInt(33);
        out.writeUTF("Li");
        out.writeUTF(caption(hero));
        // Up to version 33 the hero block opens with its fighting stats at save time ...
        out.writeBoolean(true);
        out.writeInt(12);
        out.writeInt(100);
        out.writeInt(0);
        out.writeFloat(1.0f);
        out.writeInt(9);
        out.writeInt(5);
        out.writeInt(80);
        out.writeInt(0);
        // ... and has the hero's tile size after its format version.
        out.write(block, 0, 4);
        out.writeInt(1);
        out.writeInt(1);
        out.write(block, 4, block.length - 4);
        // The kill counts follow the hero block, also written in the version 33 format.
        game.setup.killCounts.save(out, 33);
        out.writeUTF("");
        out.writeInt(0);
        out.writeInt(0);
        out.close();
        final FileOutputStream slot = new FileOutputStream(new File(app.getFilesDir(), "savegame4"));
        slot.write(file.toByteArray());
        slot.close();

        game.setup.killCounts = new StatsTracker();
        // load sees version 33 and has to get past the extra leading fields to reach the same
        // hero.
        assertTrue(Savegames.load(game, components, app, 4));
        PlayerStats loaded = game.renderState.stats;
        assertEquals("Li", loaded.playerName);
        assertEquals(hero.maxHp(), loaded.maxHp());
        assertEquals(3, loaded.bag.count("xiaohuandan01"));
        // This unlock at 100 comes from the new hero, since this test adds none.
        assertTrue(loaded.isUnlocked("keyjianxia02", 100));
        // The single kill recorded before writing survives the old-format path.
        assertEquals(1, game.setup.killCounts.getCount("yezhu01"));
    }
}
