/*
 * Checks the application object under Robolectric. It hands one instance and one player state to
 * any activity. A new game gives the default hero with its starting bag, money, level and unlock.
 * A destroyed hero-info screen is no longer held once the render state is cleared. The tests share
 * the application's player, so each test that sets renderState sets it back to null.
 */
package com.bririnex.shurpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bririnex.shurpg.activity.HeroinfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

/** The application object comes up with the game's state, and a new game starts from the data. */
@RunWith(RobolectricTestRunner.class)
public class CalnoroApplicationTest {
    @Test
    public void applicationHandsItsStateToEveryActivity() {
        // RuntimeEnvironment returns the application Robolectric created, so getApp, getInstance
        // and sPlayer are all checked against this one object.
        CalnoroApplication app = (CalnoroApplication) RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(app, CalnoroApplication.getApp(activity));
        assertSame(app, CalnoroApplication.getInstance());
        assertSame(app.getPlayer(), CalnoroApplication.sPlayer);
        assertNotNull(app.getComponents().battleController);
        assertNotNull(app.getComponents().combatStatManager);
        assertNotNull(app.getConnector());
        assertNotNull(app.getSettings());
        // No render state has been set yet, so the player is not ready; the next test makes it
        // ready by setting one.
        assertFalse(app.isPlayerReady());
    }

    @Test
    public void newGameGivesTheDefaultHeroWithTheStartItems() {
        CalnoroApplication app = (CalnoroApplication) RuntimeEnvironment.getApplication();
        PlayerStats hero = new PlayerStats();
        // The hero is built from the application's loaded drop lists, so the start items come from
        // the game's own data.
        hero.startNewGame(new NewGameContext(), app.getPlayer().dropLists, "Li");
        assertEquals("Li", hero.playerName);
        assertEquals(1, hero.getLevel());
        assertEquals(3, hero.bag.count("xiaohuandan01"));
        assertEquals(100, hero.getMoney());
        assertTrue(hero.isSaveValid());
        assertTrue(hero.isUnlocked("keyjianxia02", 100));
        assertEquals("\u5251\u58eb1\u7ea7", hero.getRankName());
        app.getPlayer().renderState = new RenderState(hero);
        assertTrue(app.isPlayerReady());
        // Reset so later tests in the same process do not see a ready player.
        app.getPlayer().renderState = null;
    }

    @Test
    public void aClosedHeroScreenIsNotKeptByTheApplication() {
        CalnoroApplication app = (CalnoroApplication) RuntimeEnvironment.getApplication();
        PlayerStats hero = new PlayerStats();
        hero.startNewGame(new NewGameContext(), app.getPlayer().dropLists, "Li");
        app.getPlayer().renderState = new RenderState(hero);
        StartGame.deviceId();
        WeakReference<HeroinfoActivity> screen = new WeakReference<>(
                Robolectric.buildActivity(HeroinfoActivity.class).setup().pause().stop().destroy().get());
        // System.gc is only a request, so it is repeated up to ten times and stops as soon as the
        // reference has been cleared.
        for (int i = 0; i < 10 && screen.get() != null; i++) {
            System.gc();
        }
        // Cleared before the assertion, so the shared player is reset even when the assertion then
        // fails.
        app.getPlayer().renderState = null;
        assertNull(screen.get());
    }
}
