/*
 * Runs the battle engine under Robolectric on the shared application object. Each test gives a
 * fresh hero a place beside a map's first monster and drives approach, start, engage,
 * onPlayerAction and escape. It then advances the main looper so that delayed enemy phases run. A
 * Screen listener records each callback's name and arguments, which tests count or filter. Because
 * the game state and controller outlive a test, setup resets kill counts and turn flags, and
 * teardown ends any battle and clears the render state and challenge skills.
 */
package com.bririnex.shurpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Battles on the game's own data: a new hero (with the stat hash the turn refresh builds) against
 * the monsters of the maps, driven through BattleController as the screens drive it, with the
 * enemy phase and the hit effects played by the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleControllerTest {
    /** A screen registered on the battle's view and queue: it records what it is told. */
    static final class Screen implements EventListener, ActionListener {
        /**
         * calls and results run in parallel: results.get(i) belongs to calls.get(i), and it is
         * null for callbacks without arguments.
         */
        final List<String> calls = new ArrayList<String>();
        final List<EventArgs> results = new ArrayList<EventArgs>();
        /** The hero's mana when each of its strikes or casts was shown. */
        final List<Integer> heroMana = new ArrayList<Integer>();
        /**
         * Must be set before any hero strike is shown, because those callbacks read its focus.
         */
        PlayerStats hero;

        private void result(final String name, final EventArgs args) {
            calls.add(name);
            results.add(args);
        }

        int count(final String name) {
            return Collections.frequency(calls, name);
        }

        /**
         * Keeps call order across the names. For example, resultsOf("playerHit", "playerMiss")
         * gives the hero's strikes and casts in the order shown, with hits and misses mixed.
         */
        List<EventArgs> resultsOf(final String... names) {
            final List<EventArgs> list = new ArrayList<EventArgs>();
            for (int i = 0; i < calls.size(); i++) {
                if (Arrays.asList(names).contains(calls.get(i))) {
                    list.add(results.get(i));
                }
            }
            return list;
        }

        @Override public void onHeroAttackResult(EntityId e, EventArgs a) { result("playerHit", a); heroMana.add(hero.focus.getCurrent()); }
        @Override public void onHeroMissed(EntityId e, EventArgs a) { result("playerMiss", a); heroMana.add(hero.focus.getCurrent()); }
        @Override public void onMonsterAttackResult(EntityId e, EventArgs a) { result("enemyHit", a); }
        @Override public void onMonsterMissed(EntityId e, EventArgs a) { result("enemyMiss", a); }
        @Override public void onAllyAttackResult(EntityId e, EventArgs a) { result("companionHit", a); }
        @Override public void onAllyMissed(EntityId e, EventArgs a) { result("companionMiss", a); }
        @Override public void onMonsterMoved(EntityId e) { result("enemyMoved", null); }
        @Override public void onRemoved(EntityId e) { result("defeated", null); }
        /**
         * These record nothing, so they never show up in calls or counts. That is why the first
         * test can expect exactly reset and then advance.
         */
        @Override public void onFleeStarted() { }
        @Override public void onNotEnoughAp() { }
        /**
         * A failed flee is logged as "interrupted"; the movement test reads it as the enemies
         * cutting in.
         */
        @Override public void onFleeFailed() { result("interrupted", null); }
        @Override public void markActed(EntityId f) { result("acted", null); }
        @Override public void highlight(EntityId f) { }
        @Override public void refresh() { }
        @Override public void advance() { result("advance", null); }
        @Override public void reset() { result("reset", null); }
        @Override public void clear() { result("clear", null); }
    }

    private GameState state;
    private AppComponents components;
    private BattleController battle;
    private PlayerStats hero;
    private final Screen screen = new Screen();

    /** A new game, its stats refreshed as the game does before play. */
    @Before
    public void newGame() {
        final CalnoroApplication app = (CalnoroApplication) RuntimeEnvironment.getApplication();
        state = app.getPlayer();
        components = app.getComponents();
        battle = components.battleController;
        // the game state lives as long as the process: no battle and no kills from an earlier game
        state.setup.killCounts = new StatsTracker();
        state.setup.turn.pending = false;
        state.setup.turn.playerTurn = false;
        hero = new PlayerStats();
        hero.startNewGame(new NewGameContext(), state.dropLists, "Li");
        state.renderState = new RenderState(hero);
        hero.syncStats();
        // Runs the game's end-of-turn refresh, so the hero's stats match what the battle checks.
        // aStatRaisedBehindTheTurnRefreshAbortsTheBattle shows what happens when a stat changes
        // without it.
        components.combatStatManager.finishPlayerTurn(hero);
        screen.hero = hero;
        // Hit and miss results come through the view, and acted, advance, reset and clear come
        // through the queue, so both registrations are needed.
        battle.view.addListener(screen);
        battle.queue.addListener(screen);
    }

    /** The game state outlives the test: no game, no battle and no challenge for the next one. */
    @After
    public void endGame() {
        // false is passed here as the teardown always does; it ends any battle still running.
        battle.finish(false);
        state.renderState = null;
        CalnoroApplication.setOpponentSkills(null);
    }

    /** The first monster of the map, with the hero on the tile left of it. */
    private EntityId monsterOf(final String map) {
        state.setup.field = state.worldMap.getMap(map);
        final EntityId monster = state.setup.field.teams[0].members.get(0);
        // The hero stands at x - 1 on the same row, next to the monster, so the first action can
        // reach it.
        hero.position.x = monster.position.x - 1;
        hero.position.y = monster.position.y;
        return monster;
    }

    /** Lets the enemy phase and the hit effects play out. */
    private static void idle() {
        // Running 30 seconds of virtual time also runs every delayed post due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    /**
     * A miss carries damage 0, as the range check in the strike test shows, so summing hits and
     * misses gives the total dealt.
     */
    private static int damageOf(final List<EventArgs> results) {
        int sum = 0;
        for (final EventArgs result : results) {
            sum += result.damage;
        }
        return sum;
    }

    @Test
    public void startingABattleGivesTheHeroTheFirstTurnWithThePetAtItsSide() {
        hero.bag.grantItem("xiaohu01");
        hero.bag.equip(BuffType.Slot.zmoka, "xiaohu01");
        final EntityId boar = monsterOf("home");
        battle.approach(boar);
        battle.start(0);

        // the pet's card lends the hero a share of its hp: 120 * (30 / 4005 + 0.3)
        assertEquals(995 + 36, hero.maxHp());
        assertTrue(state.setup.turn.pending);
        assertTrue(state.setup.turn.playerTurn);
        assertEquals(CharacterCard.Kind.mchongwu, state.renderState.partner.kind());
        // The boar holds no AP while the hero has the first turn.
        assertEquals(0, boar.gauge.getCurrent());
        assertEquals(Arrays.asList("reset", "advance"), screen.calls);

        // With the boar selected and adjacent, one action runs both the hero's strike and its
        // cast.
        battle.onPlayerAction(0, 0);
        idle();
        // The pet and the hero each struck and cast: the stat, signature and range checks passed.
        assertEquals(2, screen.count("companionHit") + screen.count("companionMiss"));
        assertEquals(2, screen.count("playerHit") + screen.count("playerMiss"));
        assertTrue(state.setup.turn.pending);
    }

    @Test
    public void theHerosStrikeAndCastDealTheirRangeLessTheDefenseToTheSelectedMonster() {
        final EntityId boar = monsterOf("home");
        battle.approach(boar);
        // No idle() follows, so only the hero's blows count, and the boar's hp reflects only them.
        battle.start(0);
        battle.onPlayerAction(0, 0);

        final List<EventArgs> strikes = screen.resultsOf("playerHit", "playerMiss");
        assertEquals(2, strikes.size());
        assertFalse(strikes.get(0).bigHit);
        // The second result is the cast, flagged bigHit.
        assertTrue(strikes.get(1).bigHit);
        for (final EventArgs strike : strikes) {
            // damage 5..9 against armor 0; no critical hits at criticalSkill 0
            assertFalse(strike.critical);
            assertTrue(strike.hit ? strike.damage >= 5 && strike.damage <= 9 : strike.damage == 0);
        }
        // The boar starts at 30 hp; for example, hits of 6 and 8 leave it at 16.
        assertEquals(30 - damageOf(strikes), boar.hp());
    }

    @Test
    public void theHeroMovesTowardTheSelectedTileUnlessTheEnemiesInterrupt() {
        monsterOf("home");
        final EntryValue from = new EntryValue(hero.position);
        // y - 1 is the tile above the hero, away from the monster on its right.
        final EntryValue to = new EntryValue(from.x, from.y - 1);
        battle.selectTarget(null, to);
        battle.start(0);
        battle.onPlayerAction(0, 0);
        idle();

        if (screen.count("interrupted") == 0) {
            assertTrue(hero.position.sameAs(to));
            // The step costs 5 of the hero's 12 AP, leaving 7.
            assertEquals(12 - 5, hero.gauge.getCurrent());
        } else {
            // the enemies' round starts at once
            assertTrue(hero.position.sameAs(from));
            assertTrue(screen.count("acted") > 0);
        }
    }

    @Test
    public void theMonstersActInTheirPhaseAndTheNextRoundFollows() {
        final EntityId boar = monsterOf("home");
        // engage gives the boar the first phase: after idle() it has acted twice and the turn is
        // back with the hero.
        battle.engage(boar);
        idle();
        // the boar attacked and cast once each (AP 10 and mana 10 at cost 10)
        assertEquals(2, screen.count("acted"));
        List<EventArgs> blows = screen.resultsOf("enemyHit", "enemyMiss");
        assertEquals(2, blows.size());
        // The hero starts at 995 hp and loses exactly the summed damage.
        assertEquals(995 - damageOf(blows), hero.hp());
        assertTrue(state.setup.turn.playerTurn);

        battle.onPlayerAction(0, 0);
        idle();
        // the hero spent its AP and mana, so the boar got its AP back and acted again
        assertEquals(4, screen.count("acted"));
        blows = screen.resultsOf("enemyHit", "enemyMiss");
        // blows now covers both rounds, so the sum is cumulative.
        assertEquals(995 - damageOf(blows), hero.hp());
        assertTrue(state.setup.turn.playerTurn);
        // The hero's AP is back at its full 12 for the new turn.
        assertEquals(12, hero.gauge.getCurrent());
    }

    @Test
    public void boarsGuardingTheirGroundWalkUpToTheHeroInIt() {
        final EntityId boar = monsterOf("home");
        // The map's second boar, engaged below while the first stays nearer the hero.
        final EntityId other = state.setup.field.teams[0].members.get(1);
        // inside the boars' spawn area (11..14, 9..11), two tiles from the nearer boar
        hero.position.x = 14;
        hero.position.y = 11;
        battle.engage(other);
        idle();

        assertTrue(screen.count("enemyMoved") >= 1);
        // Either boar may be the one that closed in.
        assertTrue(other.position.isAdjacent(hero.position) || boar.position.isAdjacent(hero.position));
        assertTrue(state.setup.turn.playerTurn);
    }

    @Test
    public void aStatRaisedBehindTheTurnRefreshAbortsTheBattle() {
        final EntityId boar = monsterOf("home");
        battle.approach(boar);
        battle.start(0);
        battle.onPlayerAction(0, 0);
        idle();
        final int before = screen.resultsOf("playerHit", "playerMiss").size();
        // Raised directly, not through finishPlayerTurn, so it no longer matches what the refresh
        // recorded.
        hero.atk = hero.atk.plus(500);
        battle.onPlayerAction(0, 0);

        // The second action showed no strike and ended the battle.
        assertEquals(before, screen.resultsOf("playerHit", "playerMiss").size());
        assertFalse(state.setup.turn.pending);
        // the boar is back to its card's stats
        assertEquals(30, boar.hp());
    }

    @Test
    public void aCastSpendsManaAndTheLearnedSkillPutsItsEffectOnTheHero() {
        // level 10 brings the first skill point; the quest stage 130 opens jswugong12
        while (hero.getRankLevel() == 0) {
            components.combatStatManager.applyStatKind(hero, CombatStatManager.StatKind.values()[0]);
        }
        // Quest stage 130 opens jswugong12, which tryLearnSkill needs.
        hero.unlock(new UnlockEntry("keyjianxia02", 130));
        final SkillConfig skill = state.skillTable.getSkill(SkillTable.SkillId.jswugong12);
        components.battleCalculator.tryLearnSkill(hero, skill);
        assertEquals(1, hero.getEffectiveSkillLevel(SkillTable.SkillId.jswugong12, state));

        final EntityId boar = monsterOf("home");
        battle.approach(boar);
        battle.start(0);
        // No idle() follows, so the recorded mana comes from the hero's own actions only.
        battle.onPlayerAction(0, 0);

        // the strike leaves the mana alone, the cast spends all 12
        assertEquals(Arrays.asList(12, 0), screen.heroMana);
        // The effect only lands on a hit, so a double miss skips these checks.
        if (screen.count("playerHit") > 0) {
            assertEquals(1, hero.effects.size());
            assertEquals("jinengxueji", hero.effects.get(0).key.name);
            // at the skill's level, for 6 rounds (one may have run if the round ended at once)
            assertEquals(1, hero.effects.get(0).amount.getValue());
            assertTrue(hero.effects.get(0).duration.getValue() >= 5);
        }
    }

    @Test
    public void learningASkillSpendsTheSkillPoint() {
        while (hero.getRankLevel() == 0) {
            components.combatStatManager.applyStatKind(hero, CombatStatManager.StatKind.values()[0]);
        }
        hero.unlock(new UnlockEntry("keyjianxia02", 130));
        final SkillConfig skill = state.skillTable.getSkill(SkillTable.SkillId.jswugong12);
        components.battleCalculator.tryLearnSkill(hero, skill);
        // The second attempt finds no point left and leaves the skill at level 1.
        components.battleCalculator.tryLearnSkill(hero, skill);

        assertEquals(0, hero.getRankLevel());
        assertEquals(1, hero.getEffectiveSkillLevel(SkillTable.SkillId.jswugong12, state));
    }

    @Test
    public void aDefeatedMonsterPaysMoneyDropsItsHideAndIsCounted() {
        final EntityId boar = monsterOf("home");
        final int money = hero.getMoney();
        battle.approach(boar);
        battle.start(0);
        // Up to 20 rounds; the loop stops as soon as the boar dies.
        for (int round = 0; round < 20 && boar.isAlive(); round++) {
            battle.onPlayerAction(0, 0);
            idle();
        }

        // Both boars of the map can fall in these rounds, so there may be more than one kill.
        final int kills = state.setup.killCounts.getCount("yezhu01");
        assertTrue(kills >= 1);
        assertEquals(kills, screen.count("defeated"));
        // 0..87 plus the drop list's 5 for each boar
        final int paid = hero.getMoney() - money;
        // For example, 2 kills allow between 10 and 184.
        assertTrue(paid >= 5 * kills && paid <= 92 * kills);
        assertEquals(kills, hero.bag.count("yezhupi01"));
        // The dead boar leaves its team and joins the effects' corpses.
        assertFalse(state.setup.field.teams[0].members.contains(boar));
        assertTrue(components.effects.corpses.contains(boar));
    }

    @Test
    public void theLastMonsterDownEndsTheBattleAndSparesTheVillager() {
        final EntityId boar = monsterOf("home");
        final EntityId villager = state.setup.field.teams[1].members.get(0);
        battle.approach(boar);
        battle.start(0);
        // The 40-round cap keeps the loop finite; it stops once no battle is pending.
        for (int round = 0; round < 40 && state.setup.turn.pending; round++) {
            battle.onPlayerAction(0, 0);
            idle();
        }

        assertFalse(state.setup.turn.pending);
        assertEquals(2, state.setup.killCounts.getCount("yezhu01"));
        // The villager is on team 1 and keeps its 100 hp.
        assertEquals(100, villager.hp());
        assertEquals(2, hero.bag.count("yezhupi01"));
    }

    @Test
    public void theNextBattleGivesTheHeroBackTheAPItSpentOnTheLastBlow() {
        final EntityId boar = monsterOf("home");
        battle.approach(boar);
        battle.start(0);
        for (int round = 0; round < 40 && state.setup.turn.pending; round++) {
            battle.onPlayerAction(0, 0);
            idle();
        }
        final EntityId wolf = monsterOf("home01");
        battle.approach(wolf);
        battle.start(0);
        // Clearing the calls makes the count below cover only the new battle's first action.
        screen.calls.clear();
        battle.onPlayerAction(0, 0);

        // Both strike and cast ran, so the AP spent on the last blow was not carried over.
        assertEquals(2, screen.count("playerHit") + screen.count("playerMiss"));
    }

    @Test
    public void theHeroFallsToTheWolfKingAndTheBattleEnds() {
        final EntityId wolf = monsterOf("home01");
        battle.engage(wolf);
        idle();
        // Up to 100 rounds, ending once the battle is over.
        for (int round = 0; round < 100 && state.setup.turn.pending; round++) {
            battle.onPlayerAction(0, 0);
            idle();
        }

        assertFalse(state.setup.turn.pending);
        // The wolf still lives, so targetDead here marks the hero's fall.
        assertTrue(battle.lastResult.targetDead);
        assertTrue(wolf.isAlive());
        assertEquals(0, state.setup.killCounts.getCount("langwang01"));
        // revived where the battle left it
        assertEquals(hero.maxHp(), hero.hp());
    }

    @Test
    public void fleeingEndsTheFight() {
        final EntityId boar = monsterOf("home");
        battle.engage(boar);
        idle();
        // The escape comes after the boar's opening phase has run.
        battle.escape(false);

        assertFalse(state.setup.turn.pending);
        assertNull(state.setup.turn.selectedEnemy);
        assertTrue(boar.isAlive());
    }

    @Test
    public void fleeingWhileTheWolfKingStillHasBlowsLeftStopsThem() {
        final EntityId wolf = monsterOf("home01");
        battle.engage(wolf);
        // Counted before idle(), which is when queued blows would play.
        final int blows = screen.resultsOf("enemyHit", "enemyMiss").size();
        battle.escape(false);
        final int hp = hero.hp();
        idle();

        assertEquals(blows, screen.resultsOf("enemyHit", "enemyMiss").size());
        // After idle(), neither the blow count nor the hero's hp moved, so the pending phase was
        // dropped.
        assertEquals(hp, hero.hp());
    }

    @Test
    public void theOddsBeforeAFightAreBetween0And100() {
        final EntityId boar = monsterOf("home");
        final EntityId wolf = state.worldMap.getMap("home01").teams[0].members.get(0);
        // Ten rates: three hero odds against each monster, plus duels and spell duels in both
        // orders.
        final int[] odds = {battle.attackWinRate(boar), battle.playerWinRate(boar), battle.playerSpellWinRate(boar),
                battle.attackWinRate(wolf), battle.playerWinRate(wolf), battle.playerSpellWinRate(wolf),
                battle.duelWinRate(boar, wolf), battle.duelWinRate(wolf, boar),
                battle.spellDuelWinRate(boar, wolf), battle.spellDuelWinRate(wolf, boar)};
        for (final int odd : odds) {
            assertTrue(odd >= 0 && odd <= 100);
        }
        assertTrue(battle.attackWinRate(boar) > battle.attackWinRate(wolf));
        // The boar is easier for the hero, while the wolf beats the boar in a duel.
        assertTrue(battle.duelWinRate(wolf, boar) > battle.duelWinRate(boar, wolf));
        // a boar that never casts (mana use 0) counts as mana use 10, as the boar's own
        boar.mp = new ProtectedInt(0);
        // All three spell rates match the values taken before mp was zeroed.
        assertEquals(odds[2], battle.playerSpellWinRate(boar));
        assertEquals(odds[8], battle.spellDuelWinRate(boar, wolf));
        assertEquals(odds[9], battle.spellDuelWinRate(wolf, boar));
    }

    @Test
    public void aChallengeOpponentStrikesWithTheSkillLevelsTheChallengeStored() {
        // the challenge stores the opponent's skill levels; index 26 is jswugong45, here level 3
        final List<String> levels = new ArrayList<String>(Collections.nCopies(34, "0"));
        levels.set(26, "3");
        CalnoroApplication.setOpponentSkills(levels);
        final IntPair damage = new IntPair(12, 8);
        final IntPair mdamage = new IntPair(6, 4);
        // The card's signature string is built from the same stat values the card is given below.
        final String signature = "mo" + 400 + 10 + 10 + 90 + damage.encode() + 0 + 1.0f + 30 + 0 + 10 + 10 + 50
                + mdamage.encode() + 20 + 0 + "-1";
        final CharacterCard card = new CharacterCard("tiaozhanwj01", "Wang", "tiaozhanwj01", 80, null, null,
                CharacterCard.Kind.mtiaozhan, false, null, "moguai01", "moguai01", null, null, null, 10, 400, 10, 10, 90,
                0, 1.0f, damage, 30, 0, 10, 10, 50, mdamage, 20, 0, -1, -1, -1, -1, signature, null);
        final EntityId opponent = new EntityId(card);
        // A team with a 2×2 area at the origin, holding only the opponent.
        final Team arena = new Team(new MapArea(0, 0, 2, 2));
        arena.members.add(opponent);
        // A 4×4 field whose only team is the arena.
        state.setup.field = new PairKey("arena", new StatLimits(4, 4));
        state.setup.field.teams = new Team[] {arena};
        hero.position.x = 1;

        battle.engage(opponent);
        idle();

        // its first strike of the round opens with 0.7% of the hero's max hp per level
        final EventArgs first = screen.resultsOf("enemyHit", "enemyMiss").get(0);
        assertSame(SkillTable.SkillId.jswugong45, first.skillA);
        // 995 × 0.007 × 3 is 20.895, kept as 20.
        assertEquals((int) (995 * 0.007 * 3), first.skillAValue);
        // The hero's hp is 995, minus the 20 opening damage, minus every blow's damage.
        assertEquals(995 - first.skillAValue - damageOf(screen.resultsOf("enemyHit", "enemyMiss")), hero.hp());
        // The opponent stays selected, so the battle is still on.
        assertNotNull(state.setup.turn.selectedEnemy);
    }
}
