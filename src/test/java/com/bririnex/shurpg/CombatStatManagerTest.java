/*
 * Exercises the combat stat manager on a freshly started hero: experience and levelling, timed
 * effects on the hero and on monsters, the partner pet, the equipment refresh and power score,
 * kill-count unlocks and rebirth. Each test starts from a new default hero, installed as the
 * shared render state and refreshed once by finishPlayerTurn. Kill counts, render state and
 * mEnabled all live on the application singleton. Teardown resets them so one test's changes do
 * not reach the next.
 */
package com.bririnex.shurpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The hero's progress: experience and level-up, timed effects, the pet, the power score, rebirth. */
@RunWith(RobolectricTestRunner.class)
public class CombatStatManagerTest {
    private CalnoroApplication app;
    private GameState game;
    private CombatStatManager mover;
    private PlayerStats hero;

    @Before
    public void startNewGame() {
        app = (CalnoroApplication) RuntimeEnvironment.getApplication();
        game = app.getPlayer();
        mover = app.getComponents().combatStatManager;
        // Kill counts sit on the shared game setup, so a new tracker keeps counts from earlier
        // tests out.
        game.setup.killCounts = new StatsTracker();
        hero = new PlayerStats();
        hero.startNewGame(new NewGameContext(), game.dropLists, "Li");
        game.renderState = new RenderState(hero);
        // One refresh before each test applies worn items and derived stats, so later reads start
        // from a settled hero.
        mover.finishPlayerTurn(hero);
    }

    @After
    public void endGame() {
        game.renderState = null;
        game.setup.killCounts = new StatsTracker();
        // Restored here as well, because a failing assertion in experienceStaysWithinItsCaps would
        // skip that test's own restore.
        CalnoroApplication.getInstance().mEnabled = true;
    }

    @Test
    public void experiencePastTheLevelThresholdRaisesTheLevel() {
        assertFalse(hero.canAdvance());
        // The new hero holds 10 energy, so 60 ticks give 70, enough to advance from level 1.
        mover.applyTicks(60);
        assertEquals(70, hero.getEnergy());
        assertTrue(hero.canAdvance());

        // Advancing through attackChance takes the level to 2 and the stat from its starting 100
        // to 140; accuracy follows the stat directly.
        mover.applyStatKind(hero, CombatStatManager.StatKind.attackChance);
        assertEquals(2, hero.getLevel());
        assertEquals(140, hero.stats.attackChance.getValue());
        assertEquals(140, hero.accuracy());
        assertTrue(hero.isSaveValid());
        assertTrue(hero.isBalanced());
        assertFalse(hero.canAdvance());
    }

    @Test
    public void experienceStaysWithinItsCaps() {
        // With mEnabled off, neither applyTicks nor applyTicksLong adds anything, so energy stays
        // at the starting 10.
        CalnoroApplication.getInstance().mEnabled = false;
        mover.applyTicks(50);
        mover.applyTicksLong(50);
        assertEquals(10, hero.getEnergy());
        CalnoroApplication.getInstance().mEnabled = true;

        // Below level 8 a gain above 2280 counts as 2200.
        mover.applyTicks(3000);
        // The starting 10 plus the capped 2200 gives 2210.
        assertEquals(10 + 2200, hero.getEnergy());
        // Progress past five times the level's cost stops all further experience.
        mover.applyTicks(10);
        mover.applyTicksLong(10);
        // Both further gains of 10 are refused, so the total stays at 2210.
        assertEquals(2210, hero.getEnergy());
    }

    @Test
    public void anEffectOnTheHeroCountsDownAndEnds() {
        final List<Integer> durations = new ArrayList<Integer>();
        // The listener records the remaining duration at each notification, so the list's length
        // counts the notifications.
        final Notifier.Listener listener = new Notifier.Listener() {
            @Override
            public void onEffectChanged(MapCell cell, Follower effect) {
                durations.add(effect.duration.getValue());
            }
        };
        mover.notifier.addListener(listener);
        try {
            // Puts huixue on the hero with amount 1 for 3 turns; the second argument is the amount
            // and the third the duration.
            mover.applyOption(hero, new EffectSpec(game.actorConditions.find("huixue"), 1, 3, null));
            assertEquals(1, hero.effects.size());
            mover.tickPlayer(hero, false);
            // One tick takes the duration from 3 to 2; two more reach 0 and remove the effect.
            assertEquals(2, hero.effects.get(0).duration.getValue());
            mover.tickPlayer(hero, false);
            mover.tickPlayer(hero, false);
            assertTrue(hero.effects.isEmpty());
            // Told of the add, two countdowns and the removal.
            assertEquals(4, durations.size());
        } finally {
            // Removed in finally, so a failing assertion does not leave the listener on the shared
            // notifier.
            mover.notifier.removeListener(listener);
        }
    }

    @Test
    public void effectsMergeOrGiveWayByStrengthAndATamperedOneIsDropped() {
        EffectKey bleeding = game.actorConditions.find("liuxue");
        EntityId boar = new EntityId(game.cards.find("yezhu01"));
        mover.applyOption(boar, new EffectSpec(bleeding, 3, 4, null));
        // A weaker bleeding (2 against 3) does not replace the stronger one, and no second entry
        // is added.
        mover.applyOption(boar, new EffectSpec(bleeding, 2, 9, null));
        assertEquals(1, boar.effects.size());
        assertEquals(3, boar.effects.get(0).amount.getValue());
        // A stronger bleeding (5 against 3) takes over the amount.
        mover.applyOption(boar, new EffectSpec(bleeding, 5, 2, null));
        assertEquals(5, boar.effects.get(0).amount.getValue());
        // Amounts above 2990 are refused.
        mover.applyOption(boar, new EffectSpec(bleeding, 3000, 2, null));
        assertEquals(5, boar.effects.get(0).amount.getValue());

        // With isGlobal set, a new application adds to the existing amount instead: 5 plus 4 gives
        // 9.
        bleeding.isGlobal = true;
        try {
            mover.applyOption(boar, new EffectSpec(bleeding, 4, 2, null));
            assertEquals(1, boar.effects.size());
            assertEquals(9, boar.effects.get(0).amount.getValue());
        } finally {
            // The effect key comes from the shared game data, so the flag is reset in finally for
            // the other tests.
            bleeding.isGlobal = false;
        }

        // Overwriting sig makes the effect count as tampered, and the next arena tick drops it.
        boar.effects.get(0).sig = "mo12";
        mover.tickArena(field(boar), false);
        assertTrue(boar.effects.isEmpty());
    }

    @Test
    public void bleedingFromAHeroSkillLowersAWoundedMonstersHpAndNeverRefillsIt() {
        EntityId boar = new EntityId(game.cards.find("yezhu01"));
        // The boar starts at 30 hp; taking 10 leaves 20, and applying the skill's effect must not
        // change that.
        mover.tryReduceGuard(boar, 10);
        // What wdjianfa03 puts on the monster that struck the hero: 3 hp a turn.
        app.getComponents().battleCalculator.sendEffect(boar, "xxdfa02", 1, 3);
        assertEquals(20, boar.hp());
        // One arena tick applies the 3 hp bleed: 20 drops to 17, while max hp stays 30.
        mover.tickArena(field(boar), true);
        assertEquals(17, boar.hp());
        assertEquals(30, boar.maxHp());
    }

    @Test
    public void aFullGuardDrainsToZero() {
        EntityId boar = new EntityId(game.cards.find("yezhu01"));
        // drainGuard empties the whole pool, so the boar's 30 hp reach exactly 0.
        mover.drainGuard(boar);
        assertEquals(0, boar.hp());
    }

    /**
     * Builds a minimal PairKey holding one team with the given monster, which is all tickArena
     * needs to tick its effects.
     */
    private static PairKey field(EntityId monster) {
        PairKey field = new PairKey("test", new StatLimits(4, 4));
        Team team = new Team(null);
        team.members.add(monster);
        field.teams = new Team[] {team};
        return field;
    }

    @Test
    public void thePetIsBuiltFromItsCardWithTheHerosBonus() {
        CharacterCard card = game.cards.find("xiaohu01");
        // Putting a card in the zmoka slot and refreshing is what creates the partner.
        hero.bag.equip(BuffType.Slot.zmoka, card.id);
        mover.finishPlayerTurn(hero);
        EntityId pet = game.renderState.partner;
        assertNotNull(pet);
        assertTrue(pet.tags().contains("Partner"));
        // The card's rating plus 0.9 of it, plus the share of the hero's vision range (30 / 4006).
        int rating = card.attackChance.getValue();
        // Each term is truncated on its own; for example, a rating of 80 gives 80 + 72 + 0 = 152.
        assertEquals(rating + (int) (rating * 0.9f) + (int) (rating * (30 / 4006.0f)), pet.accuracy());
        assertEquals(card.maxHp.getValue(), pet.maxHp());
        // An effect on the wounded pet layers the bonus on the card's stats once more, not on top
        // of the last one, and leaves its wound.
        final int accuracy = pet.accuracy();
        mover.tryReduceGuard(pet, 50);
        app.getComponents().battleCalculator.sendEffect(pet, "xxdfa02", 1, 3);
        assertEquals(accuracy, pet.accuracy());
        // The 50 hp taken before the effect survives the rebuild of the pet's stats.
        assertEquals(card.maxHp.getValue() - 50, pet.hp());

        // Clearing the slot and refreshing removes the partner again.
        hero.bag.equip(BuffType.Slot.zmoka, null);
        mover.finishPlayerTurn(hero);
        assertNull(game.renderState.partner);
    }

    @Test
    public void theRefreshAddsWornItemsCapsThePoolsAndStoresThePower() {
        // After the refresh the sword adds 10 accuracy to the base 100.
        hero.bag.equip(BuffType.Slot.weapon, "ironsword01");
        mover.finishPlayerTurn(hero);
        assertEquals(110, hero.accuracy());
        // The refresh stores the computed power on the application, where getPower reads it back.
        assertEquals(mover.computePower(hero), CalnoroApplication.getPower());

        // The pool is raised by 500 to 1495; the next refresh caps it back to the max of 995.
        hero.guard.addValue(500, true);
        assertEquals(1495, hero.hp());
        hero.bag.equip(BuffType.Slot.weapon, null);
        mover.finishPlayerTurn(hero);
        assertEquals(100, hero.accuracy());
        assertEquals(995, hero.hp());
        // The starter sword is granted for the empty slots once, not on every refresh.
        assertEquals(1, hero.bag.count("ironsword01"));
    }

    @Test
    public void thePowerScoreCapsTheAgilityPart() {
        // Below the cap the agility part is 15 per point (13253 gives 198795). From 13254 on it is
        // a fixed 198800, so 50000 scores the same.
        hero.agility = new ProtectedInt(13253);
        final int belowCap = mover.computePower(hero);
        hero.agility = new ProtectedInt(13254);
        final int atCap = mover.computePower(hero);
        assertEquals(198800 - 13253 * 15, atCap - belowCap);
        hero.agility = new ProtectedInt(50000);
        assertEquals(atCap, mover.computePower(hero));
    }

    @Test
    public void killCountsUnblockTheSpecialItems() {
        hero.bag.grantItem("mcmchong400000037shenji");
        // The granted item stays blocked until the matching kill-count key has been counted at
        // least once.
        assertTrue(hero.isBlocked(game));
        game.setup.killCounts.incrementCount("mchong400000037shenji");
        assertFalse(hero.isBlocked(game));
    }

    @Test
    public void rebirthReturnsTheHeroToTheDefaultsKeepingTheBagAndGrantingTheKey() {
        mover.applyTicks(60);
        // Levelling once through blockChance gives the rebirth a level, a raised stat and an extra
        // unlock to undo.
        mover.applyStatKind(hero, CombatStatManager.StatKind.blockChance);
        hero.unlock(new UnlockEntry("keyjianxia02", 150));
        assertEquals(2, hero.getLevel());

        // resetGame puts level, energy and blockChance back to 1, 10 and 80, drops the
        // keyjianxia02 unlock and grants keyjianxia05 at 789. The starting bag and money still
        // read 3 and 100.
        hero.resetGame(game);
        assertEquals(1, hero.getLevel());
        assertEquals(10, hero.getEnergy());
        assertEquals(80, hero.stats.blockChance.getValue());
        assertFalse(hero.isUnlocked("keyjianxia02", 150));
        assertTrue(hero.isUnlocked("keyjianxia05", 789));
        assertEquals(3, hero.bag.count("xiaohuandan01"));
        assertEquals(100, hero.getMoney());
        assertTrue(hero.isSaveValid());
        // The rebirth is saved to the autosave, as the button does.
        assertTrue(com.bririnex.shurpg.savegames.Savegames.save(game, app, 0, "rebirth"));
    }
}
