package com.bririnex.shurpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application object comes up with the game's state, and a new game starts from the data. */
@RunWith(RobolectricTestRunner.class)
public class CalnoroApplicationTest {
    @Test
    public void applicationHandsItsStateToEveryActivity() {
        CalnoroApplication app = (CalnoroApplication) RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(app, CalnoroApplication.getApp(activity));
        assertSame(app.getPlayer(), CalnoroApplication.sPlayer);
        assertNotNull(app.getHelper().battleController);
        assertNotNull(app.getHelper().battleMover);
        assertNotNull(app.getConnector());
        assertNotNull(app.getSettings());
        assertFalse(app.isPlayerReady());
    }

    @Test
    public void newGameGivesTheDefaultHeroWithTheStartItems() {
        CalnoroApplication app = (CalnoroApplication) RuntimeEnvironment.getApplication();
        PlayerStats hero = new PlayerStats();
        hero.startNewGame(new NewGameContext(), app.getPlayer().dropLists, "Li");
        assertEquals("Li", hero.playerName);
        assertEquals(1, hero.getLevel());
        assertEquals(3, hero.missionLog.count("xiaohuandan01"));
        assertEquals(100, hero.getMissionProgress());
        assertTrue(hero.isSaveValid());
        assertTrue(hero.isUnlocked("keyjianxia02", 100));
        assertEquals("\u5251\u58eb1\u7ea7", hero.getRankName());
        app.getPlayer().renderState = new RenderState(hero);
        assertTrue(app.isPlayerReady());
        app.getPlayer().renderState = null;
    }
}
