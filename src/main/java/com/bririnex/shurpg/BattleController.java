/*
 * Runs turn-based combat between the player (gameState.renderState.stats), an optional partner and
 * the enemy teams on the battle field, and estimates win rates from the same hit, crit and defense
 * formulas. A battle opens through start or engage, which mark the turn pending and active;
 * startRound then arms the once-per-round opening effects, refills gauges and hands control to
 * runEnemyPhase, where chooseActingEnemy picks currentFighter to attack, cast or move. Player
 * input enters through onPlayerAction, which lets the partner act before running playerAttack and
 * playerCast. Each attack or cast turns its outcome into an EventArgs stored in lastResult; a hit
 * plays an effect whose end returns through onEffectDone, step 0 continuing the enemy phase and
 * step 1 running afterPlayerAction and checkRoundEnd. finish, escape and abort clear the selection
 * and queue, close the battle and show the money and chests that onFighterDefeated gathered in
 * pendingRewards and pendingTotal.
 */
package com.bririnex.shurpg;

import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Battle state and combat actions.
 */
public final class BattleController implements Item.BattleCallback {
    /**
     * Outcome of the latest attack or cast by the player, partner or an enemy. afterEnemyEffect
     * reads its targetDead flag to decide whether the player has fallen, which is why enemyAttack
     * and enemyCast store it before they start the hit effect.
     */
    public EventArgs lastResult;
    /**
     * Receives selection changes from selectTarget: a triple when a fighter is chosen, a pair when
     * only a point is chosen, and a single carrying the old point when the selection is cleared.
     */
    public final TripleEventDispatcher eventBus = new TripleEventDispatcher();
    /**
     * Listener for what the player sees: hero, ally and monster attack results and misses, monster
     * moves, removal of defeated fighters and a failed flee.
     */
    public final EventNotifier view = new EventNotifier();
    /**
     * Turn order display: reset when a battle starts, marked as each enemy acts, highlighted,
     * refreshed and advanced when the player's turn begins, and cleared by finish, escape and
     * abort.
     */
    public final ActionQueue queue = new ActionQueue();
    /**
     * Enemy chosen by chooseActingEnemy for the current step; enemyAttack, enemyCast and enemyMove
     * all act on it. It is set back to null at round start and by clearRewards, so the next scan
     * starts from the first team.
     */
    public EntityId currentFighter = null;
    /**
     * Chests that still hold items, won while the battle is pending; handed to showRewards
     * together with pendingTotal and emptied by clearRewards.
     */
    private final CopyOnWriteArrayList<ChestTile> pendingRewards = new CopyOnWriteArrayList<>();
    /**
     * Money credited for kills in this battle. At the battle's end the reward screen is shown only
     * when this is above zero and the caller passed true.
     */
    private int pendingTotal = 0;
    /**
     * Read only by resolveAttack and resolveSpell, the paths for enemies of kind mtiaozhan; the
     * plain resolvers leave it as it is.
     */
    private boolean enemyOpeningReady = false;
    /**
     * Read by resolveAttack, resolvePlainAttack, resolveSpell and resolvePlainSpell, and consumed
     * by whichever of them first runs with a source that has isPlayer set, so an attack and a
     * spell share one opening per round.
     */
    private boolean playerOpeningReady = false;
    /**
     * Delayed driver for the enemy phase: scheduleNextAction posts message 0 here when an
     * animation delay is set. The no-argument Handler constructor ties it to the Looper of the
     * thread that builds the controller, so the delayed enemy steps run on that thread.
     */
    private final Handler turnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops any other queued message 0, so several schedules made while one was waiting
            // collapse into a single enemy step instead of running the phase several times.
            removeMessages(0);
            BattleController.this.runEnemyPhase();
        }
    };
    /**
     * Collaborators used throughout: stat and gauge changes, effects and animations, item rewards,
     * the game loop, the map controller, monster movement and the battle calculator hooks.
     */
    private final AppComponents components;
    /**
     * Shared battle state: the player stats and partner in renderState, the field with its teams,
     * the turn flags and selection, and kill counts in setup.
     */
    private final GameState gameState;

    /**
     * Stores the two references and nothing else; no battle begins until start or engage is
     * called.
     */
    public BattleController(AppComponents components, GameState gameState) {
        this.components = components;
        this.gameState = gameState;
    }

    // Returns 0 when no enemy can act, 1 when an enemy acts in place, 2 when it has to move first.
    private int chooseActingEnemy(EntryValue point) {
        // The fighter already chosen keeps acting while it has stamina or mana for an action and
        // the point lies in its reach, which saves rescanning the teams between its actions.
        EntityId current = currentFighter;
        if (current != null && canAct(current, point)) {
            return 1;
        }
        // Teams and their members are scanned in order and the first fighter that qualifies is
        // taken, so list order decides which enemy acts or moves first.
        for (Team team : gameState.setup.field.teams) {
            for (EntityId fighter : team.members) {
                // Dead fighters are passed over and can be neither chosen to act nor to move.
                if (!fighter.isAlive()) {
                    continue;
                }
                // A non-null current fighter was just found unable to act by the check above, so
                // it is skipped here and not even considered for a move; after enemyMove finds no
                // path this is what makes the rerun choose someone else.
                EntityId active = currentFighter;
                if (active != null && active.equals(fighter)) {
                    continue;
                }
                // Choosing a fighter writes currentFighter as a side effect; runEnemyPhase and the
                // enemy actions read it rather than a return value.
                if (canAct(fighter, point)) {
                    currentFighter = fighter;
                    return 1;
                }
                // A fighter that cannot act where it stands may still be chosen to move, depending
                // on its AI mode as decided by shouldMoveToward.
                if (shouldMoveToward(fighter, team, point)) {
                    currentFighter = fighter;
                    return 2;
                }
            }
        }
        // No living fighter can act or move, which makes runEnemyPhase end the enemy turn.
        return 0;
    }

    /**
     * Resolves a strike when an enemy of kind mtiaozhan faces the player: from enemyAttackResult
     * the enemy is source and the player target, from playerAttackResult the reverse. Each skill
     * effect belongs to one side, and fires for whichever side owns it, with the player's level
     * taken from getEffectiveSkillLevel and the opponent's from the stats list. Steps run as
     * opening effects, hit roll, then either the miss reactions or damage, on-hit bonuses, reflect
     * and thorns. A null source or target ends the battle through finish(true).
     */
    private EventArgs resolveAttack(MapCell source, MapCell target, List stats) {
        PlayerStats player = gameState.renderState.stats;
        if (source != null && target != null) {
            // Opponent skill levels sit at fixed indexes of the stats list, read as text, parsed
            // as float and truncated, so "2.9" becomes 2. The list must hold at least 31 entries
            // because index 30 is read, and each entry read must parse, or parseFloat throws
            // NumberFormatException.
            int modSsneigong04 = (int) Float.parseFloat(stats.get(1).toString());
            int modMjneigong03 = (int) Float.parseFloat(stats.get(4).toString());
            int modJswugong15 = (int) Float.parseFloat(stats.get(14).toString());
            int modJswugong40 = (int) Float.parseFloat(stats.get(22).toString());
            int modJswugong20 = (int) Float.parseFloat(stats.get(15).toString());
            int modJswugong39 = (int) Float.parseFloat(stats.get(21).toString());
            int modSsneigong03 = (int) Float.parseFloat(stats.get(0).toString());
            int modJswugong03 = (int) Float.parseFloat(stats.get(10).toString());
            int modJswugong14 = (int) Float.parseFloat(stats.get(13).toString());
            int modJswugong31 = (int) Float.parseFloat(stats.get(19).toString());
            int modMjneigong01 = (int) Float.parseFloat(stats.get(2).toString());
            int modMjdaofa05 = (int) Float.parseFloat(stats.get(23).toString());
            int modJswugong43 = (int) Float.parseFloat(stats.get(24).toString());
            int modJswugong44 = (int) Float.parseFloat(stats.get(25).toString());
            int modJswugong45 = (int) Float.parseFloat(stats.get(26).toString());
            int modJswugong46 = (int) Float.parseFloat(stats.get(29).toString());
            int modJswugong47 = (int) Float.parseFloat(stats.get(30).toString());
            int modSsjianfa04 = (int) Float.parseFloat(stats.get(27).toString());
            int modSsjianfa05 = (int) Float.parseFloat(stats.get(28).toString());
            // Skill and amount pairs start empty; whichever no effect sets below reach the result
            // as null and zero.
            SkillTable.SkillId evadeSkill = null;
            SkillTable.SkillId manaSkill = null;
            int manaValue = 0;
            SkillTable.SkillId bonusSkill = null;
            int bonusDamage = 0;
            SkillTable.SkillId reflectSkill = null;
            int reflectDamage = 0;
            SkillTable.SkillId thornsSkill = null;
            // playerOpeningReady and enemyOpeningReady are set at round start and cleared after the
            // first player or enemy strike, so opening effects fire once per round.
            SkillTable.SkillId counterSkill = null;
            // Each of these is assigned on both branches of the opening check before use; they
            // carry the player's opening damage, its skill and the stun.
            int openingDamage;
            SkillTable.SkillId openingSkill;
            SkillTable.SkillId stunSkill;
            // The player's opening fires on the first player strike of the round, and only when
            // the player is the attacker.
            if (playerOpeningReady && source.isPlayer) {
                // Stun chance is 25 percent per jswugong44 level, so level 2 gives 50 and level 4
                // reaches 100. applyEffect is handed the player's own stats object.
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong44, gameState) > 0
                        && Dice.chance(player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong44, gameState) * 25)) {
                    components.combatStatManager.applyEffect(gameState.renderState.stats);
                    stunSkill = SkillTable.SkillId.jswugong44;
                } else {
                    stunSkill = null;
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong45, gameState) > 0) {
                    // Opening damage is 0.7 percent of the target's max hp per jswugong45 level,
                    // then cut 3 percent per opponent jswugong43 level and 8 percent per
                    // jswugong46 level, truncating after each step. Example: max hp 10000 at level
                    // 3 gives 210; jswugong43 level 2 leaves 197; jswugong46 level 1 leaves 181.
                    openingDamage = (int) (float) (target.maxHp() * 0.007 * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong45, gameState));
                    if (modJswugong43 > 0) {
                        openingDamage = (int) ((float) openingDamage * (1.0 - modJswugong43 * 0.03));
                    }
                    if (modJswugong46 > 0) {
                        openingDamage = (int) ((float) openingDamage * (1.0 - modJswugong46 * 0.08));
                    }
                    // Applied before the hit roll, so opening damage lands even when the strike
                    // itself misses.
                    components.combatStatManager.tryReduceGuard(target, openingDamage);
                    openingSkill = SkillTable.SkillId.jswugong45;
                } else {
                    openingSkill = null;
                    openingDamage = 0;
                }
                // Cleared whether or not either skill fired, so the first player strike of the
                // round spends the opening.
                playerOpeningReady = false;
            } else {
                openingSkill = null;
                stunSkill = null;
                openingDamage = 0;
            }
            int counterValue;
            // Mirror for the opponent: its first strike of the round against the player can stun
            // and deal opening damage, using its stats-list levels.
            if (enemyOpeningReady && target.isPlayer) {
                // The stun goes on the attacking enemy through applyEffect(source); counterSkill
                // records it and is replaced below if jswugong45 also fires.
                if (modJswugong44 > 0 && Dice.chance(modJswugong44 * 25)) {
                    components.combatStatManager.applyEffect(source);
                    counterSkill = SkillTable.SkillId.jswugong44;
                }
                if (modJswugong45 > 0) {
                    // Scaled by the player's max hp, since the player is the target here, and cut
                    // by the player's own jswugong43 and jswugong46 levels. Example: max hp 8000
                    // at opponent level 2 gives 112; player jswugong43 level 1 leaves 108.
                    counterValue = (int) (float) (target.maxHp() * 0.007 * modJswugong45);
                    if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong43, gameState) > 0) {
                        counterValue = (int) ((float) counterValue * (1.0 - player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong43, gameState) * 0.03));
                    }
                    if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong46, gameState) > 0) {
                        counterValue = (int) ((float) counterValue * (1.0 - player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong46, gameState) * 0.08));
                    }
                    components.combatStatManager.tryReduceGuard(target, counterValue);
                    counterSkill = SkillTable.SkillId.jswugong45;
                } else {
                    counterValue = 0;
                }
                enemyOpeningReady = false;
            } else {
                counterSkill = null;
                counterValue = 0;
            }
            // Base chance from accuracy against dodge, 10 to 95 percent; the attacker's mjdaofa05
            // then adds 3 points per level, capped at 100. Example: 88 plus level 5 gives 103,
            // capped to 100.
            int hitChance = calcHitChance(source, target);
            if (source.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa05, gameState) > 0) {
                    hitChance += player.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa05, gameState) * 3;
                    if (hitChance > 100) {
                        hitChance = 100;
                    }
                }
            } else if (modMjdaofa05 > 0) {
                hitChance += modMjdaofa05 * 3;
                if (hitChance > 100) {
                    hitChance = 100;
                }
            }
            // Miss path: the defender's reactions fire, and the method returns before any damage
            // step.
            if (!Dice.chance(hitChance)) {
                int drained;
                // The defender gains guard worth 0.15 percent of its missing hp per ssneigong04
                // level. Example: max hp 10000 and hp 4000 at level 2 give 6000 * 0.0015 * 2 = 18.
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong04, gameState) > 0) {
                    drained = (int) ((target.maxHp() - target.hp()) * 0.0015F
                            * player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong04, gameState));
                    components.combatStatManager.tryAddGuard(target, drained);
                    evadeSkill = SkillTable.SkillId.ssneigong04;
                } else if (!source.isPlayer || modSsneigong04 <= 0) {
                    drained = 0;
                } else {
                    drained = (int) ((target.maxHp() - target.hp()) * 0.0015F * modSsneigong04);
                    components.combatStatManager.tryAddGuard(target, drained);
                    evadeSkill = SkillTable.SkillId.ssneigong04;
                }
                // The defender's mjneigong03 strikes back at the attacker for 3 percent of a fresh
                // roll of the attacker's strike per level; it overwrites counterSkill and
                // counterValue, replacing an enemy opening recorded above.
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong03, gameState) > 0) {
                    counterValue = (int) (Dice.roll(source.strike) * 0.03F * player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong03, gameState));
                    components.combatStatManager.tryReduceGuard(source, counterValue);
                    counterSkill = SkillTable.SkillId.mjneigong03;
                } else if (source.isPlayer && modMjneigong03 > 0) {
                    counterValue = (int) (Dice.roll(source.strike) * 0.03F * modMjneigong03);
                    components.combatStatManager.tryReduceGuard(source, counterValue);
                    counterSkill = SkillTable.SkillId.mjneigong03;
                }
                // jswugong15 adds 6 percent of a fresh attacker strike roll per level to the
                // defender's guard and replaces drained, which then serves as the fallback evade
                // amount.
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong15, gameState) > 0) {
                    drained = (int) (Dice.roll(source.strike) * 0.06F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong15, gameState));
                    components.combatStatManager.tryAddGuard(target, drained);
                    evadeSkill = SkillTable.SkillId.jswugong15;
                } else if (source.isPlayer && modJswugong15 > 0) {
                    drained = (int) (Dice.roll(source.strike) * 0.06F * modJswugong15);
                    components.combatStatManager.tryAddGuard(target, drained);
                    evadeSkill = SkillTable.SkillId.jswugong15;
                }
                int evadeValue;
                // The defender's ssjianfa04 rolls the defender's strike and, at 8 percent per
                // level and with a positive roll, deals it to the attacker; when it does not fire,
                // evadeValue falls back to the last drained amount, which may be 0.
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa04, gameState) > 0) {
                    evadeValue = Dice.roll(target.strike);
                    if (Dice.chance(player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa04, gameState) * 8) && evadeValue > 0) {
                        components.combatStatManager.tryReduceGuard(source, evadeValue);
                        evadeSkill = SkillTable.SkillId.ssjianfa04;
                    } else {
                        evadeValue = drained;
                    }
                } else if (source.isPlayer && modSsjianfa04 > 0) {
                    evadeValue = Dice.roll(target.strike);
                    if (Dice.chance(modSsjianfa04 * 8) && evadeValue > 0) {
                        components.combatStatManager.tryReduceGuard(source, evadeValue);
                        evadeSkill = SkillTable.SkillId.ssjianfa04;
                    } else {
                        evadeValue = drained;
                    }
                } else {
                    evadeValue = drained;
                }
                // ssjianfa05 works the same way with a roll of the defender's cast and reports the
                // amount in the mana pair.
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa05, gameState) > 0) {
                    int manaDrained = Dice.roll(target.cast);
                    if (Dice.chance(player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa05, gameState) * 8) && manaDrained > 0) {
                        components.combatStatManager.tryReduceGuard(source, manaDrained);
                        manaSkill = SkillTable.SkillId.ssjianfa05;
                        manaValue = manaDrained;
                    }
                } else if (source.isPlayer && modSsjianfa05 > 0) {
                    manaValue = Dice.roll(target.cast);
                    if (Dice.chance(modSsjianfa05 * 8) && manaValue > 0) {
                        components.combatStatManager.tryReduceGuard(source, manaValue);
                        manaSkill = SkillTable.SkillId.ssjianfa05;
                    } else {
                        manaSkill = null;
                        manaValue = 0;
                    }
                } else {
                    manaSkill = null;
                    manaValue = 0;
                }
                // A miss reports zero damage but still reads targetDead, because opening damage
                // was already applied to the target before the roll. The fifth argument is false
                // in both attack resolvers and true in the spell ones.
                return new EventArgs(false, false, 0, target.isDead(), false, counterSkill, counterValue, evadeSkill,
                        evadeValue, manaSkill, manaValue, null, 0, null, 0, null, 0, openingSkill, openingDamage,
                        stunSkill, 0);
            }
            // Hit path: damage starts as a fresh roll of the attacker's strike.
            int rawDamage = Dice.roll(source.strike);
            boolean critical;
            // A crit needs an attacker that can crit and a target that is not crit immune; the
            // attacking side's jswugong40 adds 2 points of crit chance per level.
            if (canCritAgainst(source, target)) {
                int critBonus;
                if (source.isPlayer) {
                    if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong40, gameState) > 0) {
                        critBonus = player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong40, gameState) * 2;
                    } else {
                        critBonus = 0;
                    }
                } else if (target.isPlayer && modJswugong40 > 0) {
                    critBonus = modJswugong40 * 2;
                } else {
                    critBonus = 0;
                }
                // Example: crit chance 20 with jswugong40 level 3 gives 26 percent; a roll of 120
                // with multiplier 1.5 becomes 180.
                critical = Dice.chance(source.critChance() + critBonus);
                if (critical) {
                    rawDamage = (int) (rawDamage * source.critMultiplier());
                }
            } else {
                critical = false;
            }
            // The attacker's jswugong20 strips 6 percent of defense per level, then jswugong39
            // another 5 percent per level of what remains, truncating each cut. Example: defense
            // 100 with both at level 2 becomes 88, then 80.
            int defense = target.defense();
            if (source.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong20, gameState) > 0) {
                    defense -= (int) (defense * 0.06F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong20, gameState));
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong39, gameState) > 0) {
                    defense -= (int) (defense * 0.05F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong39, gameState));
                }
            } else if (target.isPlayer) {
                if (modJswugong20 > 0) {
                    defense -= (int) (defense * 0.06F * modJswugong20);
                }
                if (modJswugong39 > 0) {
                    defense -= (int) (defense * 0.05F * modJswugong39);
                }
            }
            // Damage is floored at 0 here, before the defender's cuts.
            int damage = rawDamage - defense;
            if (damage < 0) {
                damage = 0;
            }
            // The defender's jswugong43 cuts 3 percent per level and jswugong46 8 percent per
            // level, one after the other. Example: 100 damage with both at level 1 becomes 97,
            // then 89.
            if (target.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong43, gameState) > 0) {
                    damage = (int) ((float) damage * (1.0 - player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong43, gameState) * 0.03));
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong46, gameState) > 0) {
                    damage = (int) ((float) damage * (1.0 - player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong46, gameState) * 0.08));
                }
            } else {
                if (modJswugong43 > 0) {
                    damage = (int) ((float) damage * (1.0 - modJswugong43 * 0.03));
                }
                if (modJswugong46 > 0) {
                    damage = (int) ((float) damage * (1.0 - modJswugong46 * 0.08));
                }
            }
            // Main damage is applied here; the bonuses, reflect and lifesteal below are computed
            // from this final value.
            components.combatStatManager.tryReduceGuard(target, damage);
            // Attacker bonuses need a pending battle: ssneigong03 adds 0.08 percent of the
            // attacker's max hp per level as extra damage, and jswugong03, jswugong14 and
            // jswugong31 give the attacker guard of 5, 3 and 3 percent of damage per level.
            // Example: 89 damage with jswugong03 level 2 gives 8 guard.
            if (source.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong03, gameState) > 0) {
                    int amount = (int) (player.maxHp() * 0.0008F * player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong03, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryReduceGuard(target, amount);
                        bonusSkill = SkillTable.SkillId.ssneigong03;
                        bonusDamage = amount;
                    }
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong03, gameState) > 0) {
                    int amount = (int) (damage * 0.05F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong03, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(player, amount);
                    }
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong14, gameState) > 0) {
                    int amount = (int) (damage * 0.03F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong14, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(player, amount);
                    }
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong31, gameState) > 0) {
                    int amount = (int) (damage * 0.03F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong31, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(player, amount);
                    }
                }
            } else if (target.isPlayer) {
                // Opponent attacking the player: the same bonuses from its stats-list levels, with
                // ssneigong03 scaled by the opponent's own max hp.
                if (modSsneigong03 > 0) {
                    int amount = (int) (source.maxHp() * 0.0008F * modSsneigong03);
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryReduceGuard(target, amount);
                        bonusSkill = SkillTable.SkillId.ssneigong03;
                        bonusDamage = amount;
                    }
                }
                if (modJswugong03 > 0) {
                    int amount = (int) (damage * 0.05F * modJswugong03);
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(source, amount);
                    }
                }
                if (modJswugong14 > 0) {
                    int amount = (int) (damage * 0.03F * modJswugong14);
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(source, amount);
                    }
                }
                if (modJswugong31 > 0) {
                    int amount = (int) (damage * 0.03F * modJswugong31);
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(source, amount);
                    }
                }
            } else {
                // Neither side is the player, so no bonus is reported.
                bonusSkill = null;
                bonusDamage = 0;
            }
            // The defender's mjneigong01 reflects 3 percent of damage per level onto the attacker
            // while the battle is pending. Example: 89 damage at level 2 reflects 5.
            if (target.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong01, gameState) > 0) {
                    int amount = (int) (damage * 0.03F * player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong01, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryReduceGuard(source, amount);
                        reflectSkill = SkillTable.SkillId.mjneigong01;
                        reflectDamage = amount;
                    }
                } else {
                    reflectSkill = null;
                    reflectDamage = 0;
                }
            } else if (source.isPlayer && modMjneigong01 > 0) {
                reflectDamage = (int) (damage * 0.03F * modMjneigong01);
                if (gameState.setup.turn.pending) {
                    components.combatStatManager.tryReduceGuard(source, reflectDamage);
                    reflectSkill = SkillTable.SkillId.mjneigong01;
                } else {
                    reflectSkill = null;
                    reflectDamage = 0;
                }
            } else {
                reflectSkill = null;
                reflectDamage = 0;
            }
            int thornsDamage;
            // The defender's jswugong47 hits the attacker for 6 percent of the defender's armor
            // value per level while pending. Example: armor 100 at level 2 deals 12.
            if (target.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong47, gameState) > 0) {
                    thornsDamage = (int) (target.armor.getValue() * 0.06F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong47, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryReduceGuard(source, thornsDamage);
                        thornsSkill = SkillTable.SkillId.jswugong47;
                    } else {
                        thornsDamage = 0;
                    }
                } else {
                    thornsSkill = null;
                    thornsDamage = 0;
                }
            } else if (source.isPlayer && modJswugong47 > 0) {
                thornsDamage = (int) (target.armor.getValue() * 0.06F * modJswugong47);
                if (gameState.setup.turn.pending) {
                    components.combatStatManager.tryReduceGuard(source, thornsDamage);
                    thornsSkill = SkillTable.SkillId.jswugong47;
                } else {
                    thornsSkill = null;
                    thornsDamage = 0;
                }
            } else {
                thornsSkill = null;
                thornsDamage = 0;
            }
            // Calculator hooks run after all damage has been applied, then the attacker's status
            // effects are put on the target.
            components.battleCalculator.onSkillCastWithArgs(source, target, stats);
            components.battleCalculator.onAttackWithArgs(source, target, stats);
            applyPostAttackEffects(source, target);
            return new EventArgs(true, critical, damage, target.isDead(), false, counterSkill, counterValue, null, 0,
                    null, 0, bonusSkill, bonusDamage, reflectSkill, reflectDamage, thornsSkill, thornsDamage,
                    openingSkill, openingDamage, stunSkill, 0);
        }
        // Reached with a null source or target: the battle ends with rewards and an empty result
        // is returned.
        finish(true);
        return EventArgs.NONE;
    }

    /**
     * Partner attacking an enemy of kind mtiaozhan. Four stats-list levels matter, each only when
     * the defender has that kind: ssneigong04 and jswugong15 heal the defender on a miss,
     * jswugong43 and jswugong46 cut damage on a hit. There are no opening effects, crit bonus or
     * defense reduction, and a miss returns EventArgs.NONE without detail.
     */
    private EventArgs resolveFighterAttack(EntityId attacker, EntityId defender, List stats) {
        if (attacker != null && defender != null) {
            int modSsneigong04 = (int) Float.parseFloat(stats.get(1).toString());
            int modJswugong15 = (int) Float.parseFloat(stats.get(14).toString());
            int modJswugong43 = (int) Float.parseFloat(stats.get(24).toString());
            int modJswugong46 = (int) Float.parseFloat(stats.get(29).toString());
            if (!Dice.chance(calcHitChance(attacker, defender))) {
                if (defender.kind() == CharacterCard.Kind.mtiaozhan && modSsneigong04 > 0) {
                    // Same 0.15 percent of missing hp per level as in resolveAttack.
                    int drained = (int) ((defender.maxHp() - defender.hp()) * 0.0015F * modSsneigong04);
                    components.combatStatManager.tryAddGuard(defender, drained);
                }
                if (defender.kind() == CharacterCard.Kind.mtiaozhan && modJswugong15 > 0) {
                    // Scaled by a roll of the attacker's cast value, 6 percent per level.
                    int drained = (int) (Dice.roll(attacker.cast) * 0.06F * modJswugong15);
                    components.combatStatManager.tryAddGuard(defender, drained);
                }
                return EventArgs.NONE;
            }
            int rawDamage = Dice.roll(attacker.strike);
            boolean critical;
            if (canCritAgainst(attacker, defender)) {
                critical = Dice.chance(attacker.critChance());
                if (critical) {
                    rawDamage = (int) (rawDamage * attacker.critMultiplier());
                }
            } else {
                critical = false;
            }
            // The defender's cuts below act on the raw difference, and the zero floor comes after
            // them.
            int damage = rawDamage - defender.defense();
            if (defender.kind() == CharacterCard.Kind.mtiaozhan) {
                if (modJswugong43 > 0) {
                    damage = (int) ((float) damage * (1.0 - modJswugong43 * 0.03));
                }
                if (modJswugong46 > 0) {
                    damage = (int) ((float) damage * (1.0 - modJswugong46 * 0.08));
                }
            }
            if (damage < 0) {
                damage = 0;
            }
            components.combatStatManager.tryReduceGuard(defender, damage);
            // Reported through onSkillCastWithArgs, then the partner's status effects are applied.
            components.battleCalculator.onSkillCastWithArgs(attacker, defender, stats);
            applyPostAttackEffects(attacker, defender);
            return new EventArgs(true, critical, damage, defender.isDead(), false, null, 0, null, 0, null, 0, null, 0,
                    null, 0, null, 0, null, 0, null, 0);
        }
        finish(true);
        return EventArgs.NONE;
    }

    /**
     * Applies the attacker's status effects to the target through applyItemModifier in array
     * order; a null array means there are none.
     */
    private void applyPostAttackEffects(MapCell source, MapCell target) {
        ItemModifier[] effects = source.statusEffects();
        if (effects == null) {
            return;
        }
        for (ItemModifier effect : effects) {
            components.combatStatManager.applyItemModifier(source, target, effect);
        }
    }

    /**
     * Plays the hit splash at the given point and lets the effect system call back with step when
     * it ends. With an animation delay of zero or less it calls onEffectDone at once, so the
     * follow-up runs synchronously inside the caller. Step 0 marks an enemy action and step 1 a
     * player or partner action, as routed by onEffectDone.
     */
    private void playHitEffect(EventArgs result, EntryValue point, Item.BattleCallback callback, int step) {
        if (components.gameBinder.animationDelay.getValue() <= 0) {
            callback.onEffectDone(step);
            return;
        }
        components.effects.playEffect(point, EffectTable.EffectType.redSplash, result.damage, callback, step);
    }

    /**
     * Decides whether a fighter that cannot act should step toward the point, which runEnemyPhase
     * sets to the player's position. Fighters with AI mode none, without stamina for a move or
     * already adjacent stay put; protectSpawn moves when the point lies in the team's spawn area;
     * helpOthers moves for a mchongwu while the battle is pending, or when another member has the
     * point in reach; wholeMap moves whenever the earlier checks pass.
     */
    private boolean shouldMoveToward(EntityId fighter, Team team, EntryValue point) {
        CharacterCard.AiMode mode = fighter.aiMode();
        if (mode == CharacterCard.AiMode.none) {
            return false;
        }
        if (!fighter.hasStamina(fighter.moveCost())) {
            return false;
        }
        if (fighter.position.isAdjacent(point)) {
            return false;
        }
        if (mode == CharacterCard.AiMode.protectSpawn) {
            if (team.spawn.contains(point)) {
                return true;
            }
        } else if (mode == CharacterCard.AiMode.helpOthers) {
            if (fighter.kind() == CharacterCard.Kind.mchongwu && gameState.setup.turn.pending) {
                return true;
            }
            Iterator<EntityId> iterator = team.members.iterator();
            while (iterator.hasNext()) {
                MapCell other = iterator.next();
                // Compared by reference, so the fighter's own reach does not count.
                if (other != fighter && other.reach.contains(point)) {
                    return true;
                }
            }
        } else if (mode == CharacterCard.AiMode.wholeMap) {
            return true;
        }
        return false;
    }

    /**
     * Strike between the player side and an enemy not of kind mtiaozhan, or the partner against
     * such an enemy. Only the player's own skill levels apply: attacker effects when source has
     * isPlayer, defender effects when target has it, so with neither it is a strike roll and
     * possible crit against unmodified defense. It never reads enemyOpeningReady and reports no
     * stun in its result.
     */
    private EventArgs resolvePlainAttack(MapCell source, MapCell target) {
        PlayerStats player = gameState.renderState.stats;
        if (source != null && target != null) {
            SkillTable.SkillId openingSkill = null;
            int openingDamage;
            // The player's opening: the stun has the same 25 percent per level chance as in
            // resolveAttack, and opening damage is 0.7 percent of target max hp per jswugong45
            // level with no cuts, since no opponent levels are read here.
            if (playerOpeningReady && source.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong44, gameState) > 0
                        && Dice.chance(player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong44, gameState) * 25)) {
                    components.combatStatManager.applyEffect(gameState.renderState.stats);
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong45, gameState) > 0) {
                    openingDamage = (int) (float) (target.maxHp() * 0.007 * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong45, gameState));
                    components.combatStatManager.tryReduceGuard(target, openingDamage);
                    openingSkill = SkillTable.SkillId.jswugong45;
                } else {
                    openingDamage = 0;
                }
                playerOpeningReady = false;
            } else {
                openingSkill = null;
                openingDamage = 0;
            }
            // Only the player gains the mjdaofa05 bonus here.
            int hitChance = calcHitChance(source, target);
            if (source.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa05, gameState) > 0) {
                hitChance += player.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa05, gameState) * 3;
                if (hitChance > 100) {
                    hitChance = 100;
                }
            }
            boolean hit = Dice.chance(hitChance);
            SkillTable.SkillId evadeSkill = null;
            int evadeValue = 0;
            SkillTable.SkillId manaSkill = null;
            int manaValue = 0;
            SkillTable.SkillId bonusSkill = null;
            int bonusDamage = 0;
            SkillTable.SkillId reflectSkill = null;
            int reflectDamage = 0;
            SkillTable.SkillId thornsSkill = null;
            int thornsDamage = 0;
            SkillTable.SkillId counterSkill = null;
            int counterValue = 0;
            // On a miss only the player, as defender, reacts, with the same formulas as
            // resolveAttack.
            if (!hit) {
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong04, gameState) > 0) {
                    int drained = (int) ((target.maxHp() - target.hp()) * 0.0015F
                            * player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong04, gameState));
                    components.combatStatManager.tryAddGuard(target, drained);
                }
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong03, gameState) > 0) {
                    counterValue = (int) (Dice.roll(source.strike) * 0.03F
                            * player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong03, gameState));
                    components.combatStatManager.tryReduceGuard(source, counterValue);
                    counterSkill = SkillTable.SkillId.mjneigong03;
                }
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong15, gameState) > 0) {
                    int drained = (int) (Dice.roll(source.strike) * 0.06F
                            * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong15, gameState));
                    components.combatStatManager.tryAddGuard(target, drained);
                }
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa04, gameState) > 0) {
                    int amount = Dice.roll(target.strike);
                    if (Dice.chance(player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa04, gameState) * 8) && amount > 0) {
                        components.combatStatManager.tryReduceGuard(source, amount);
                        evadeSkill = SkillTable.SkillId.ssjianfa04;
                        evadeValue = amount;
                    }
                }
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa05, gameState) > 0) {
                    int amount = Dice.roll(target.cast);
                    if (Dice.chance(player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa05, gameState) * 8) && amount > 0) {
                        components.combatStatManager.tryReduceGuard(source, amount);
                        manaSkill = SkillTable.SkillId.ssjianfa05;
                        manaValue = amount;
                    }
                }
                // targetDead is read even on a miss because opening damage was applied before the
                // roll.
                return new EventArgs(false, false, 0, target.isDead(), false, openingSkill, openingDamage, evadeSkill,
                        evadeValue, manaSkill, manaValue, null, 0, null, 0, null, 0, counterSkill, counterValue, null, 0);
            }
            int rawDamage = Dice.roll(source.strike);
            boolean critical;
            if (canCritAgainst(source, target)) {
                // Only the player gets the jswugong40 crit bonus of 2 points per level.
                int critBonus = source.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong40, gameState) > 0
                        ? player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong40, gameState) * 2 : 0;
                critical = Dice.chance(source.critChance() + critBonus);
                if (critical) {
                    rawDamage = (int) (rawDamage * source.critMultiplier());
                }
            } else {
                critical = false;
            }
            // Defense is pierced only when the player attacks; an enemy attacking the player meets
            // full defense.
            int defense = target.defense();
            if (source.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong20, gameState) > 0) {
                    defense -= (int) (defense * 0.06F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong20, gameState));
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong39, gameState) > 0) {
                    defense -= (int) (defense * 0.05F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong39, gameState));
                }
            }
            // The player's damage cuts act on the raw difference here, before the zero floor.
            int damage = rawDamage - defense;
            if (target.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong43, gameState) > 0) {
                    damage = (int) ((float) damage * (1.0 - player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong43, gameState) * 0.03));
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong46, gameState) > 0) {
                    damage = (int) ((float) damage * (1.0 - player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong46, gameState) * 0.08));
                }
            }
            if (damage < 0) {
                damage = 0;
            }
            components.combatStatManager.tryReduceGuard(target, damage);
            // Player attacker bonuses as in resolveAttack; the extra ssneigong03 damage is
            // reported only when it was applied.
            if (source.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong03, gameState) > 0) {
                    bonusDamage = (int) (player.maxHp() * 0.0008F * player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong03, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryReduceGuard(target, bonusDamage);
                        bonusSkill = SkillTable.SkillId.ssneigong03;
                    } else {
                        bonusDamage = 0;
                    }
                } else {
                    bonusDamage = 0;
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong03, gameState) > 0) {
                    int amount = (int) (damage * 0.05F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong03, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(player, amount);
                    }
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong14, gameState) > 0) {
                    int amount = (int) (damage * 0.03F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong14, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(player, amount);
                    }
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong31, gameState) > 0) {
                    int amount = (int) (damage * 0.03F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong31, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(player, amount);
                    }
                }
            }
            // Player as defender: reflect and thorns as in resolveAttack, both only while pending.
            if (target.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong01, gameState) > 0) {
                    reflectDamage = (int) (damage * 0.03F * player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong01, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryReduceGuard(source, reflectDamage);
                        reflectSkill = SkillTable.SkillId.mjneigong01;
                    } else {
                        reflectDamage = 0;
                    }
                } else {
                    reflectDamage = 0;
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong47, gameState) > 0) {
                    int amount = (int) (target.armor.getValue() * 0.06F
                            * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong47, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryReduceGuard(source, amount);
                        thornsSkill = SkillTable.SkillId.jswugong47;
                        thornsDamage = amount;
                    }
                }
            }
            // Calculator hooks depend on which side is the player; a fight where neither side is
            // calls none of them.
            if (source.isPlayer) {
                components.battleCalculator.onSkillCast(source, target);
                components.battleCalculator.onAttackBonus(source, target);
            }
            if (target.isPlayer) {
                components.battleCalculator.onAttackBonus(source, target);
            }
            applyPostAttackEffects(source, target);
            return new EventArgs(true, critical, damage, target.isDead(), false, openingSkill, openingDamage, null, 0,
                    null, 0, bonusSkill, bonusDamage, reflectSkill, reflectDamage, thornsSkill, thornsDamage, null, 0,
                    null, 0);
        }
        finish(true);
        return EventArgs.NONE;
    }

    /**
     * Spell counterpart of resolveAttack for enemies of kind mtiaozhan, with the same flow and
     * ownership rules: hit chance from calcSpellHitChance, damage from a cast roll against
     * spellDefense, defense pierced by jswugong28 and jswugong39, guard gains from jswugong04,
     * jswugong22 and jswugong32, reflect from mjneigong02 and thorns from magicStrength. Opening
     * effects use the same flags as attacks.
     */
    private EventArgs resolveSpell(MapCell source, MapCell target, List stats) {
        PlayerStats player = gameState.renderState.stats;
        if (source != null && target != null) {
            // Indexes match resolveAttack for shared skills; the spell-only ones are 3 for
            // mjneigong02, 5 mjneigong04, 11 jswugong04, 16 jswugong22, 17 jswugong23, 18
            // jswugong28 and 20 jswugong32.
            int modSsneigong04 = (int) Float.parseFloat(stats.get(1).toString());
            int modMjneigong04 = (int) Float.parseFloat(stats.get(5).toString());
            int modJswugong23 = (int) Float.parseFloat(stats.get(17).toString());
            int modJswugong40 = (int) Float.parseFloat(stats.get(22).toString());
            // Entry 15 is parsed and its value dropped; a non-numeric entry there still throws.
            Float.parseFloat(stats.get(15).toString());
            int modJswugong28 = (int) Float.parseFloat(stats.get(18).toString());
            int modJswugong39 = (int) Float.parseFloat(stats.get(21).toString());
            int modSsneigong03 = (int) Float.parseFloat(stats.get(0).toString());
            int modJswugong04 = (int) Float.parseFloat(stats.get(11).toString());
            int modJswugong22 = (int) Float.parseFloat(stats.get(16).toString());
            int modJswugong32 = (int) Float.parseFloat(stats.get(20).toString());
            int modMjneigong02 = (int) Float.parseFloat(stats.get(3).toString());
            int modMjdaofa05 = (int) Float.parseFloat(stats.get(23).toString());
            int modJswugong43 = (int) Float.parseFloat(stats.get(24).toString());
            int modJswugong44 = (int) Float.parseFloat(stats.get(25).toString());
            int modJswugong45 = (int) Float.parseFloat(stats.get(26).toString());
            int modJswugong46 = (int) Float.parseFloat(stats.get(29).toString());
            int modJswugong47 = (int) Float.parseFloat(stats.get(30).toString());
            int modSsjianfa04 = (int) Float.parseFloat(stats.get(27).toString());
            int modSsjianfa05 = (int) Float.parseFloat(stats.get(28).toString());
            SkillTable.SkillId evadeSkill = null;
            SkillTable.SkillId manaSkill = null;
            int manaValue = 0;
            SkillTable.SkillId bonusSkill = null;
            int bonusDamage = 0;
            SkillTable.SkillId reflectSkill = null;
            int reflectDamage = 0;
            SkillTable.SkillId thornsSkill = null;
            // Stays null unless the enemy's opening damage fires below.
            SkillTable.SkillId enemyOpeningSkill = null;
            int openingDamage;
            SkillTable.SkillId openingSkill;
            // Player opening as in resolveAttack, but the stun and the damage share openingSkill,
            // so when both fire jswugong45 is the one reported.
            if (playerOpeningReady && source.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong44, gameState) > 0
                        && Dice.chance(player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong44, gameState) * 25)) {
                    components.combatStatManager.applyEffect(gameState.renderState.stats);
                    openingSkill = SkillTable.SkillId.jswugong44;
                } else {
                    openingSkill = null;
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong45, gameState) > 0) {
                    openingDamage = (int) (float) (target.maxHp() * 0.007 * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong45, gameState));
                    if (modJswugong43 > 0) {
                        openingDamage = (int) ((float) openingDamage * (1.0 - modJswugong43 * 0.03));
                    }
                    if (modJswugong46 > 0) {
                        openingDamage = (int) ((float) openingDamage * (1.0 - modJswugong46 * 0.08));
                    }
                    components.combatStatManager.tryReduceGuard(target, openingDamage);
                    openingSkill = SkillTable.SkillId.jswugong45;
                } else {
                    openingDamage = 0;
                }
                playerOpeningReady = false;
            } else {
                openingSkill = null;
                openingDamage = 0;
            }
            SkillTable.SkillId enemyStunSkill;
            int enemyOpeningDamage;
            // Enemy opening against the player, kept in its own variables and reported at the end
            // of the result.
            if (enemyOpeningReady && target.isPlayer) {
                if (modJswugong44 > 0 && Dice.chance(modJswugong44 * 25)) {
                    components.combatStatManager.applyEffect(source);
                    enemyStunSkill = SkillTable.SkillId.jswugong44;
                } else {
                    enemyStunSkill = null;
                }
                if (modJswugong45 > 0) {
                    enemyOpeningDamage = (int) (float) (target.maxHp() * 0.007 * modJswugong45);
                    if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong43, gameState) > 0) {
                        enemyOpeningDamage = (int) ((float) enemyOpeningDamage * (1.0 - player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong43, gameState) * 0.03));
                    }
                    if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong46, gameState) > 0) {
                        enemyOpeningDamage = (int) ((float) enemyOpeningDamage * (1.0 - player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong46, gameState) * 0.08));
                    }
                    components.combatStatManager.tryReduceGuard(target, enemyOpeningDamage);
                    enemyOpeningSkill = SkillTable.SkillId.jswugong45;
                } else {
                    enemyOpeningDamage = 0;
                }
                enemyOpeningReady = false;
            } else {
                enemyOpeningSkill = null;
                enemyStunSkill = null;
                enemyOpeningDamage = 0;
            }
            // Spell accuracy against spell resistance, then the same mjdaofa05 bonus of 3 points
            // per level, capped at 100.
            int hitChance = calcSpellHitChance(source, target);
            if (source.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa05, gameState) > 0) {
                    hitChance += player.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa05, gameState) * 3;
                    if (hitChance > 100) {
                        hitChance = 100;
                    }
                }
            } else if (modMjdaofa05 > 0) {
                hitChance += modMjdaofa05 * 3;
                if (hitChance > 100) {
                    hitChance = 100;
                }
            }
            if (!Dice.chance(hitChance)) {
                int drained;
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong04, gameState) > 0) {
                    drained = (int) ((target.maxHp() - target.hp()) * 0.0015F
                            * player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong04, gameState));
                    components.combatStatManager.tryAddGuard(target, drained);
                    evadeSkill = SkillTable.SkillId.ssneigong04;
                } else if (!source.isPlayer || modSsneigong04 <= 0) {
                    drained = 0;
                } else {
                    drained = (int) ((target.maxHp() - target.hp()) * 0.0015F * modSsneigong04);
                    components.combatStatManager.tryAddGuard(target, drained);
                    evadeSkill = SkillTable.SkillId.ssneigong04;
                }
                // The defender's mjneigong04 counter takes 3 percent of a fresh attacker cast roll
                // per level and is stored in openingSkill and openingDamage, replacing the
                // player's opening values in the returned result.
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong04, gameState) > 0) {
                    openingDamage = (int) (Dice.roll(source.cast) * 0.03F * player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong04, gameState));
                    components.combatStatManager.tryReduceGuard(source, openingDamage);
                    openingSkill = SkillTable.SkillId.mjneigong04;
                } else if (source.isPlayer && modMjneigong04 > 0) {
                    openingDamage = (int) (Dice.roll(source.cast) * 0.03F * modMjneigong04);
                    components.combatStatManager.tryReduceGuard(source, openingDamage);
                    openingSkill = SkillTable.SkillId.mjneigong04;
                }
                // jswugong23 heals the defender by 6 percent of a fresh attacker cast roll per
                // level and becomes the fallback evade amount.
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong23, gameState) > 0) {
                    drained = (int) (Dice.roll(source.cast) * 0.06F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong23, gameState));
                    components.combatStatManager.tryAddGuard(target, drained);
                    evadeSkill = SkillTable.SkillId.jswugong23;
                } else if (source.isPlayer && modJswugong23 > 0) {
                    drained = (int) (Dice.roll(source.cast) * 0.06F * modJswugong23);
                    components.combatStatManager.tryAddGuard(target, drained);
                    evadeSkill = SkillTable.SkillId.jswugong23;
                }
                int evadeValue;
                // Defender ripostes mirror resolveAttack: ssjianfa04 rolls strike and ssjianfa05
                // rolls cast, each at 8 percent per level and only with a positive roll.
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa04, gameState) > 0) {
                    evadeValue = Dice.roll(target.strike);
                    if (Dice.chance(player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa04, gameState) * 8) && evadeValue > 0) {
                        components.combatStatManager.tryReduceGuard(source, evadeValue);
                        evadeSkill = SkillTable.SkillId.ssjianfa04;
                    } else {
                        evadeValue = drained;
                    }
                } else if (source.isPlayer && modSsjianfa04 > 0) {
                    evadeValue = Dice.roll(target.strike);
                    if (Dice.chance(modSsjianfa04 * 8) && evadeValue > 0) {
                        components.combatStatManager.tryReduceGuard(source, evadeValue);
                        evadeSkill = SkillTable.SkillId.ssjianfa04;
                    } else {
                        evadeValue = drained;
                    }
                } else {
                    evadeValue = drained;
                }
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa05, gameState) > 0) {
                    int manaDrained = Dice.roll(target.cast);
                    if (Dice.chance(player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa05, gameState) * 8) && manaDrained > 0) {
                        components.combatStatManager.tryReduceGuard(source, manaDrained);
                        manaSkill = SkillTable.SkillId.ssjianfa05;
                        manaValue = manaDrained;
                    }
                } else if (source.isPlayer && modSsjianfa05 > 0) {
                    manaValue = Dice.roll(target.cast);
                    if (Dice.chance(modSsjianfa05 * 8) && manaValue > 0) {
                        components.combatStatManager.tryReduceGuard(source, manaValue);
                        manaSkill = SkillTable.SkillId.ssjianfa05;
                    } else {
                        manaSkill = null;
                        manaValue = 0;
                    }
                } else {
                    manaSkill = null;
                    manaValue = 0;
                }
                return new EventArgs(false, false, 0, target.isDead(), true, openingSkill, openingDamage, evadeSkill,
                        evadeValue, manaSkill, manaValue, null, 0, null, 0, null, 0, enemyOpeningSkill,
                        enemyOpeningDamage, enemyStunSkill, 0);
            }
            // Hit path: a cast roll, then the same crit rule and jswugong40 bonus as attacks.
            int rawDamage = Dice.roll(source.cast);
            boolean critical;
            if (canCritAgainst(source, target)) {
                int critBonus;
                if (source.isPlayer) {
                    if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong40, gameState) > 0) {
                        critBonus = player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong40, gameState) * 2;
                    } else {
                        critBonus = 0;
                    }
                } else if (target.isPlayer && modJswugong40 > 0) {
                    critBonus = modJswugong40 * 2;
                } else {
                    critBonus = 0;
                }
                critical = Dice.chance(source.critChance() + critBonus);
                if (critical) {
                    rawDamage = (int) (rawDamage * source.critMultiplier());
                }
            } else {
                critical = false;
            }
            // Spell defense is cut by jswugong28 at 6 percent per level, then by jswugong39 at 5
            // percent per level of what remains. Example: spell defense 100 with both at level 1
            // becomes 94, then 90.
            int defense = target.spellDefense();
            if (source.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong28, gameState) > 0) {
                    defense -= (int) (defense * 0.06F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong28, gameState));
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong39, gameState) > 0) {
                    defense -= (int) (defense * 0.05F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong39, gameState));
                }
            } else if (target.isPlayer) {
                if (modJswugong28 > 0) {
                    defense -= (int) (defense * 0.06F * modJswugong28);
                }
                if (modJswugong39 > 0) {
                    defense -= (int) (defense * 0.05F * modJswugong39);
                }
            }
            // The defender's jswugong43 and jswugong46 cuts act before the zero floor in this
            // method.
            int damage = rawDamage - defense;
            if (target.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong43, gameState) > 0) {
                    damage = (int) ((float) damage * (1.0 - player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong43, gameState) * 0.03));
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong46, gameState) > 0) {
                    damage = (int) ((float) damage * (1.0 - player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong46, gameState) * 0.08));
                }
            } else {
                if (modJswugong43 > 0) {
                    damage = (int) ((float) damage * (1.0 - modJswugong43 * 0.03));
                }
                if (modJswugong46 > 0) {
                    damage = (int) ((float) damage * (1.0 - modJswugong46 * 0.08));
                }
            }
            if (damage < 0) {
                damage = 0;
            }
            components.combatStatManager.tryReduceGuard(target, damage);
            // Attacker bonuses while pending: ssneigong03 extra damage from the attacker's max hp,
            // and guard from jswugong04 at 5 percent and jswugong22 and jswugong32 at 3 percent of
            // damage per level.
            if (source.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong03, gameState) > 0) {
                    int amount = (int) (player.maxHp() * 0.0008F * player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong03, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryReduceGuard(target, amount);
                        bonusSkill = SkillTable.SkillId.ssneigong03;
                        bonusDamage = amount;
                    }
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong04, gameState) > 0) {
                    int amount = (int) (damage * 0.05F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong04, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(player, amount);
                    }
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong22, gameState) > 0) {
                    int amount = (int) (damage * 0.03F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong22, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(player, amount);
                    }
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong32, gameState) > 0) {
                    int amount = (int) (damage * 0.03F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong32, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(player, amount);
                    }
                }
            } else if (target.isPlayer) {
                if (modSsneigong03 > 0) {
                    int amount = (int) (source.maxHp() * 0.0008F * modSsneigong03);
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryReduceGuard(target, amount);
                        bonusSkill = SkillTable.SkillId.ssneigong03;
                        bonusDamage = amount;
                    }
                }
                if (modJswugong04 > 0) {
                    int amount = (int) (damage * 0.05F * modJswugong04);
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(source, amount);
                    }
                }
                if (modJswugong22 > 0) {
                    int amount = (int) (damage * 0.03F * modJswugong22);
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(source, amount);
                    }
                }
                if (modJswugong32 > 0) {
                    int amount = (int) (damage * 0.03F * modJswugong32);
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(source, amount);
                    }
                }
            } else {
                bonusSkill = null;
                bonusDamage = 0;
            }
            // mjneigong02 reflects 3 percent of spell damage per level onto the attacker while
            // pending.
            if (target.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong02, gameState) > 0) {
                    int amount = (int) (damage * 0.03F * player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong02, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryReduceGuard(source, amount);
                        reflectSkill = SkillTable.SkillId.mjneigong02;
                        reflectDamage = amount;
                    }
                } else {
                    reflectSkill = null;
                    reflectDamage = 0;
                }
            } else if (source.isPlayer && modMjneigong02 > 0) {
                reflectDamage = (int) (damage * 0.03F * modMjneigong02);
                if (gameState.setup.turn.pending) {
                    components.combatStatManager.tryReduceGuard(source, reflectDamage);
                    reflectSkill = SkillTable.SkillId.mjneigong02;
                } else {
                    reflectSkill = null;
                    reflectDamage = 0;
                }
            } else {
                reflectSkill = null;
                reflectDamage = 0;
            }
            int thornsDamage;
            // Spell thorns scale with the defender's magicStrength at 6 percent per level.
            // Example: magicStrength 100 at level 2 deals 12 to the attacker.
            if (target.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong47, gameState) > 0) {
                    thornsDamage = (int) (target.magicStrength.getValue() * 0.06F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong47, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryReduceGuard(source, thornsDamage);
                        thornsSkill = SkillTable.SkillId.jswugong47;
                    } else {
                        thornsDamage = 0;
                    }
                } else {
                    thornsSkill = null;
                    thornsDamage = 0;
                }
            } else if (source.isPlayer && modJswugong47 > 0) {
                thornsDamage = (int) (target.magicStrength.getValue() * 0.06F * modJswugong47);
                if (gameState.setup.turn.pending) {
                    components.combatStatManager.tryReduceGuard(source, thornsDamage);
                    thornsSkill = SkillTable.SkillId.jswugong47;
                } else {
                    thornsSkill = null;
                    thornsDamage = 0;
                }
            } else {
                thornsSkill = null;
                thornsDamage = 0;
            }
            // Spell hooks are onSkillCastWithArgs and onDefendWithArgs, followed by the attacker's
            // status effects.
            components.battleCalculator.onSkillCastWithArgs(source, target, stats);
            components.battleCalculator.onDefendWithArgs(source, target, stats);
            applyPostAttackEffects(source, target);
            return new EventArgs(true, critical, damage, target.isDead(), true, openingSkill, openingDamage, null, 0,
                    null, 0, bonusSkill, bonusDamage, reflectSkill, reflectDamage, thornsSkill, thornsDamage,
                    enemyOpeningSkill, enemyOpeningDamage, enemyStunSkill, 0);
        }
        // A null source or target ends the battle and returns the empty spell result.
        finish(true);
        return EventArgs.NONE_SPELL;
    }

    /**
     * Spell version of resolveFighterAttack for the partner against an enemy of kind mtiaozhan: a
     * cast roll against spellDefense, spell hit chance, jswugong23 in place of jswugong15 for the
     * miss heal, and onAttackWithArgs as the calculator hook.
     */
    private EventArgs resolveFighterSpell(EntityId attacker, EntityId defender, List stats) {
        if (attacker != null && defender != null) {
            int modSsneigong04 = (int) Float.parseFloat(stats.get(1).toString());
            int modJswugong23 = (int) Float.parseFloat(stats.get(17).toString());
            int modJswugong43 = (int) Float.parseFloat(stats.get(24).toString());
            int modJswugong46 = (int) Float.parseFloat(stats.get(29).toString());
            if (!Dice.chance(calcSpellHitChance(attacker, defender))) {
                if (defender.kind() == CharacterCard.Kind.mtiaozhan && modSsneigong04 > 0) {
                    int drained = (int) ((defender.maxHp() - defender.hp()) * 0.0015F * modSsneigong04);
                    components.combatStatManager.tryAddGuard(defender, drained);
                }
                if (defender.kind() == CharacterCard.Kind.mtiaozhan && modJswugong23 > 0) {
                    int drained = (int) (Dice.roll(attacker.cast) * 0.06F * modJswugong23);
                    components.combatStatManager.tryAddGuard(defender, drained);
                }
                return EventArgs.NONE_SPELL;
            }
            int rawDamage = Dice.roll(attacker.cast);
            boolean critical;
            if (canCritAgainst(attacker, defender)) {
                critical = Dice.chance(attacker.critChance());
                if (critical) {
                    rawDamage = (int) (rawDamage * attacker.critMultiplier());
                }
            } else {
                critical = false;
            }
            int damage = rawDamage - defender.spellDefense();
            if (defender.kind() == CharacterCard.Kind.mtiaozhan) {
                if (modJswugong43 > 0) {
                    damage = (int) ((float) damage * (1.0 - modJswugong43 * 0.03));
                }
                if (modJswugong46 > 0) {
                    damage = (int) ((float) damage * (1.0 - modJswugong46 * 0.08));
                }
            }
            if (damage < 0) {
                damage = 0;
            }
            components.combatStatManager.tryReduceGuard(defender, damage);
            components.battleCalculator.onAttackWithArgs(attacker, defender, stats);
            applyPostAttackEffects(attacker, defender);
            return new EventArgs(true, critical, damage, defender.isDead(), true, null, 0, null, 0, null, 0, null, 0,
                    null, 0, null, 0, null, 0, null, 0);
        }
        finish(true);
        return EventArgs.NONE_SPELL;
    }

    /**
     * Makes currentFighter attack the player. It needs more than 1 stamina, at least the attack
     * cost and a successful gauge spend; failing any returns silently, leaving enemyCast, which
     * runEnemyPhase calls next, to act or not.
     */
    private void enemyAttack() {
        if (currentFighter.stamina() <= 1) {
            return;
        }
        if (currentFighter.stamina() < currentFighter.attackCost()) {
            return;
        }
        if (!components.combatStatManager.tryConsumeGauge(currentFighter, currentFighter.attackCost())) {
            return;
        }
        // Marked in the queue before resolving, so the fighter shows as having acted whether the
        // strike hits or misses.
        queue.markActed(currentFighter);
        EventArgs result = enemyAttackResult(currentFighter);
        // Stored for afterEnemyEffect, which runs once the hit effect ends.
        lastResult = result;
        if (result.hit) {
            view.onMonsterAttackResult(currentFighter, result);
            // The splash plays at the player's position with step 0, so its end continues the
            // enemy phase.
            playHitEffect(result, gameState.renderState.stats.position, this, 0);
        } else {
            view.onMonsterMissed(currentFighter, result);
            // A miss has no effect to wait for, so the next enemy step is scheduled directly.
            scheduleNextAction();
        }
    }

    /**
     * Moves the player to the chosen point when no enemy is selected. The move cost is spent
     * first; a roll against Dice.interruptRate can then stop the move, keeping the spent stamina,
     * reporting a failed flee and starting a new round. Otherwise the nearest enemy's action is
     * cancelled, the player's reach moves to the point, the fighter picker is disabled and
     * checkRoundEnd runs.
     */
    private void movePlayerTo(EntryValue point) {
        if (gameState.setup.turn.selectedEnemy != null) {
            return;
        }
        if (point == null) {
            return;
        }
        if (!consumePlayerStamina(gameState.renderState.stats.moveCost())) {
            return;
        }
        // Looked up before the interrupt roll and used only when the move goes ahead.
        EntityId nearest = findNearestEnemy();
        if (Dice.chance(Dice.interruptRate.getValue())) {
            interruptMove();
            return;
        }
        if (nearest != null) {
            nearest.cancelAction();
        }
        gameState.renderState.stats.reach.moveTo(point);
        components.fighterPicker.setEnabled(false);
        checkRoundEnd();
    }

    /**
     * A fighter can act when it has stamina for an attack or mana for a spell, and the point lies
     * inside its reach.
     */
    private static boolean canAct(EntityId fighter, EntryValue point) {
        if (!fighter.hasStamina(fighter.attackCost()) && !fighter.hasMana(fighter.spellCost())) {
            return false;
        }
        if (!fighter.reach.contains(point)) {
            return false;
        }
        return true;
    }

    /**
     * Average strike damage without dice: hit chance times the strike value, plus the crit share
     * when crits apply, minus the target's defense. Example: hit 80 and strike 100 give 80; crit
     * 20 with multiplier 1.5 adds 24; defense 30 leaves 74. The result can be negative.
     */
    private static float expectedDamage(MapCell source, MapCell target) {
        float base = (float) calcHitChance(source, target) * source.strike.getValue() / 100.0F;
        return (canCritAgainst(source, target) ? base + source.critChance() * base * source.critMultiplier() / 100.0F : base)
                - target.defense();
    }

    /**
     * Hands the turn to the player without forcing, so startPlayerTurn returns early while the
     * player side can still act.
     */
    private void endEnemyTurn() {
        startPlayerTurn(false);
    }

    /**
     * Spends cost from the player's focus; false when tryConsumeFocus refuses.
     */
    private boolean consumePlayerMana(int cost) {
        if (components.combatStatManager.tryConsumeFocus(gameState.renderState.stats, cost)) {
            return true;
        }
        return false;
    }

    // Hit chance in percent from accuracy against dodge, clamped to 10..95; 0.63661975 is 2 / PI.
    private static int calcHitChance(MapCell source, MapCell target) {
        // A dodge below 10 counts as 10, which keeps the divisor positive.
        int dodge = target.dodge();
        int divisor = dodge < 10 ? 10 : dodge;
        float ratio = (float) Math.atan((float) source.accuracy() / divisor) * 0.63661975F;
        // Example: accuracy equal to dodge gives atan(1) * 2 / PI = 0.5, and 0.5 * 1.0 * 100 = 50
        // percent; zero accuracy gives 0, lifted to 10; very high accuracy tends toward 150,
        // capped at 95.
        int chance = (int) (ratio * (0.5F + ratio) * 100.0F);
        if (chance < 10) {
            chance = 10;
        }
        return chance > 95 ? 95 : chance;
    }

    /**
     * Used by start for modes other than 0 and 1. Does nothing on the player's turn or while the
     * player or partner still has stamina or mana for an action; otherwise the enemy phase runs.
     */
    private void resumeTurn() {
        if (gameState.setup.turn.playerTurn) {
            return;
        }
        if (playerCanAttack()) {
            return;
        }
        if (playerCanCast()) {
            return;
        }
        if (companionCanAttack()) {
            return;
        }
        if (companionCanCast()) {
            return;
        }
        runEnemyPhase();
    }

    /**
     * Spends cost from the player's gauge; false when tryConsumeGauge refuses.
     */
    private boolean consumePlayerStamina(int cost) {
        if (components.combatStatManager.tryConsumeGauge(gameState.renderState.stats, cost)) {
            return true;
        }
        return false;
    }

    /**
     * Expected strike damage scaled by the attacker's attack speed; turnsToKill divides max hp by
     * this.
     */
    private static float damagePerTurn(MapCell source, MapCell target) {
        return expectedDamage(source, target) * source.attackSpeed();
    }

    /**
     * Player strike on the selected enemy, gated by the save key check, the stat ranges and the
     * enemy's hp check string; a failed check aborts the battle, while too little stamina just
     * returns.
     */
    private void playerAttack() {
        PlayerStats player = gameState.renderState.stats;
        // The stat string must match the stored hash unless the player object is trusted; a
        // mismatch aborts the battle.
        if (player.lastSaveKey != null) {
            // The same string, with the same prefix and stat order, is built in startPlayerTurn,
            // playerCast and start; all four must keep one order to match lastSaveKey.
            String expected = "mo" + player.atk.getValue() + player.hp.getValue() + player.agility.getValue()
                    + player.dodge.getValue() + player.def.getValue() + player.armor.getValue()
                    + player.magicAtk.getValue() + player.mp.getValue() + player.magicArmor.getValue()
                    + player.magicStrength.getValue() + player.luck.getValue() + player.stamina() + player.maxHp() + player.mana()
                    + player.strike.getValue() + player.cast.getValue();
            if (!player.isTrusted() && !expected.equals(player.lastSaveKey)) {
                abort(true);
                return;
            }
        }
        // Stats outside these ranges abort the battle.
        if (player.stamina() <= 35 && player.maxHp() <= 7998666 && !(player.dodge.getValue() > 5.9F)
                && player.def.getValue() <= 3699 && player.hp.getValue() >= 7 && player.defense() <= 58997
                && player.strike.base.getValue() <= 59997) {
            // Too little stamina returns without aborting and without acting.
            if (!consumePlayerStamina(gameState.renderState.stats.attackCost())) {
                return;
            }
            Turn turn = gameState.setup.turn;
            EntityId enemy = turn.selectedEnemy;
            EntryValue point = turn.selectedPoint;
            if (enemy != null) {
                // Each enemy's hp check string must equal its current hp plus the fixed suffix, or the
                // battle aborts.
                String expected = enemy.guard.current.getValue() + "mo";
                if (!enemy.guard.hash.equals(expected)) {
                    abort(true);
                    return;
                }
            }
            // A null selected enemy yields EventArgs.NONE.
            EventArgs result = playerAttackResult(enemy);
            lastResult = result;
            if (result.hit) {
                view.onHeroAttackResult(enemy, result);
                // Defeat is handled before the effect plays, so drops and removal happen at once;
                // the effect's end then runs afterPlayerAction through step 1.
                if (result.targetDead) {
                    onFighterDefeated(enemy);
                }
                playHitEffect(result, point, this, 1);
            } else {
                view.onHeroMissed(enemy, result);
                // A miss has no effect, so the follow-up runs directly.
                afterPlayerAction();
            }
            return;
        }
        // Reached when a stat lies outside the ranges above.
        abort(true);
    }

    /**
     * Gives the turn to the player; with no enemy left it finishes the battle instead. Unless
     * forced, it returns early while the player or partner can still attack or cast, so refills
     * happen once the player side is spent. On the full path it checks the save key, refills gauge
     * and focus for player and partner, refreshes status and buttons when not forced, and
     * refreshes and advances the queue.
     */
    private void startPlayerTurn(boolean force) {
        if (noEnemiesLeft()) {
            finish(true);
            return;
        }
        // Set before the early returns, so checkRoundEnd sees the player's turn even when nothing
        // is refilled.
        gameState.setup.turn.playerTurn = true;
        if (!force) {
            if (playerCanAttack()) {
                return;
            }
            if (playerCanCast()) {
                return;
            }
            if (companionCanAttack()) {
                return;
            }
            if (companionCanCast()) {
                return;
            }
            EntityId enemy = gameState.setup.turn.selectedEnemy;
            if (enemy != null) {
                // With the player side spent, the selected enemy is highlighted in the queue
                // before the refill.
                queue.highlight(enemy);
            }
        }
        PlayerStats player = gameState.renderState.stats;
        if (player.lastSaveKey != null) {
            String expected = "mo" + player.atk.getValue() + player.hp.getValue() + player.agility.getValue()
                    + player.dodge.getValue() + player.def.getValue() + player.armor.getValue()
                    + player.magicAtk.getValue() + player.mp.getValue() + player.magicArmor.getValue()
                    + player.magicStrength.getValue() + player.luck.getValue() + player.stamina() + player.maxHp() + player.mana()
                    + player.strike.getValue() + player.cast.getValue();
            if (!player.isTrusted() && !expected.equals(player.lastSaveKey)) {
                abort(true);
                return;
            }
        }
        // Refills come after the key check, so a failed check aborts before the player gains gauge
        // or focus.
        components.combatStatManager.fillGauge(gameState.renderState.stats);
        components.combatStatManager.fillFocus(gameState.renderState.stats);
        EntityId companion = gameState.renderState.partner;
        if (companion != null) {
            components.combatStatManager.fillGauge(companion);
            components.combatStatManager.fillFocus(gameState.renderState.partner);
        }
        if (!force) {
            components.gameLoop.refreshStatus();
            components.gameLoop.refreshButtons();
        }
        queue.refresh();
        queue.advance();
    }

    /**
     * False when there is no partner or its gauge spend fails.
     */
    private boolean consumeCompanionStamina(int cost) {
        EntityId companion = gameState.renderState.partner;
        return companion != null && components.combatStatManager.tryConsumeGauge(companion, cost);
    }

    /**
     * Spell version of expectedDamage: spell hit chance times the cast value, plus the crit share,
     * minus spell defense.
     */
    private static float expectedSpellDamage(MapCell source, MapCell target) {
        float base = (float) calcSpellHitChance(source, target) * source.cast.getValue() / 100.0F;
        return (canCritAgainst(source, target) ? base + source.critChance() * base * source.critMultiplier() / 100.0F : base)
                - target.spellDefense();
    }

    /**
     * Partner strike on the selected enemy, reported through the ally callbacks; a killing hit
     * runs onFighterDefeated before the splash, and both hit and miss end in afterPlayerAction.
     */
    private void companionAttack() {
        MapCell companion = gameState.renderState.partner;
        if (companion == null) {
            return;
        }
        if (!consumeCompanionStamina(companion.attackCost())) {
            return;
        }
        Turn turn = gameState.setup.turn;
        EntityId enemy = turn.selectedEnemy;
        EntryValue point = turn.selectedPoint;
        EventArgs result = companionAttackResult(enemy);
        lastResult = result;
        if (result.hit) {
            view.onAllyAttackResult(enemy, result);
            if (result.targetDead) {
                onFighterDefeated(enemy);
            }
            playHitEffect(result, point, this, 1);
        } else {
            view.onAllyMissed(enemy, result);
            afterPlayerAction();
        }
    }

    /**
     * False when there is no partner or its focus spend fails.
     */
    private boolean consumeCompanionMana(int cost) {
        EntityId companion = gameState.renderState.partner;
        return companion != null && components.combatStatManager.tryConsumeFocus(companion, cost);
    }

    /**
     * Expected spell damage scaled by spell speed; turnsToKillWithSpells divides max hp by this.
     */
    private static float spellDamagePerTurn(MapCell source, MapCell target) {
        return expectedSpellDamage(source, target) * source.spellSpeed();
    }

    /**
     * Enemies of kind mtiaozhan use resolveAttack with the opponent skill list, others the plain
     * version; either result is passed to battleCalculator.onEvent.
     */
    private EventArgs enemyAttackResult(EntityId fighter) {
        EventArgs result;
        if (fighter.stats().kind == CharacterCard.Kind.mtiaozhan) {
            result = resolveAttack(fighter, gameState.renderState.stats, CalnoroApplication.getOpponentSkills());
        } else {
            result = resolvePlainAttack(fighter, gameState.renderState.stats);
        }
        components.battleCalculator.onEvent(result, fighter);
        return result;
    }

    /**
     * Spell version of companionAttack, spending the partner's focus for its spell cost.
     */
    private void companionCast() {
        MapCell companion = gameState.renderState.partner;
        if (companion == null) {
            return;
        }
        if (!consumeCompanionMana(companion.spellCost())) {
            return;
        }
        Turn turn = gameState.setup.turn;
        EntityId enemy = turn.selectedEnemy;
        EntryValue point = turn.selectedPoint;
        EventArgs result = companionSpellResult(enemy);
        lastResult = result;
        if (result.hit) {
            view.onAllyAttackResult(enemy, result);
            if (result.targetDead) {
                onFighterDefeated(enemy);
            }
            playHitEffect(result, point, this, 1);
        } else {
            view.onAllyMissed(enemy, result);
            afterPlayerAction();
        }
    }

    /**
     * Estimated turns for source to kill target: 999 when the best possible hit, base strike times
     * the crit multiplier if crits apply, cannot exceed defense; 100 when expected damage per turn
     * is zero or less; otherwise max hp over damage per turn, rounded up. Example: max hp 1000 at
     * 74 per turn gives 13.5, rounded to 14.
     */
    private static int turnsToKill(MapCell source, MapCell target) {
        if (canCritAgainst(source, target)) {
            if (source.strike.base.getValue() * source.critMultiplier() <= target.defense()) {
                return 999;
            }
        } else if (source.strike.base.getValue() <= target.defense()) {
            return 999;
        }
        float perTurn = damagePerTurn(source, target);
        if (perTurn <= 0.0F) {
            return 100;
        }
        return (int) Math.ceil(target.maxHp() / perTurn);
    }

    /**
     * Spell counterpart of enemyAttackResult, choosing resolveSpell or resolvePlainSpell by the
     * same kind test.
     */
    private EventArgs enemySpellResult(EntityId fighter) {
        EventArgs result;
        if (fighter.stats().kind == CharacterCard.Kind.mtiaozhan) {
            result = resolveSpell(fighter, gameState.renderState.stats, CalnoroApplication.getOpponentSkills());
        } else {
            result = resolvePlainSpell(fighter, gameState.renderState.stats);
        }
        components.battleCalculator.onEvent(result, fighter);
        return result;
    }

    /**
     * Spell counterpart of playerAttack: same key check, its own stat ranges, focus spent instead
     * of stamina, and the same enemy hp check string before resolving.
     */
    private void playerCast() {
        PlayerStats player = gameState.renderState.stats;
        if (player.lastSaveKey != null) {
            String expected = "mo" + player.atk.getValue() + player.hp.getValue() + player.agility.getValue()
                    + player.dodge.getValue() + player.def.getValue() + player.armor.getValue()
                    + player.magicAtk.getValue() + player.mp.getValue() + player.magicArmor.getValue()
                    + player.magicStrength.getValue() + player.luck.getValue() + player.stamina() + player.maxHp() + player.mana()
                    + player.strike.getValue() + player.cast.getValue();
            if (!player.isTrusted() && !expected.equals(player.lastSaveKey)) {
                abort(true);
                return;
            }
        }
        // Stats outside these ranges abort the battle.
        if (player.stamina() <= 35 && player.maxHp() <= 6998666 && !(player.dodge.getValue() > 5.9F)
                && player.def.getValue() <= 2999 && player.hp.getValue() >= 7 && player.defense() <= 58997
                && player.strike.base.getValue() <= 56997) {
            if (!consumePlayerMana(gameState.renderState.stats.spellCost())) {
                return;
            }
            Turn turn = gameState.setup.turn;
            EntityId enemy = turn.selectedEnemy;
            EntryValue point = turn.selectedPoint;
            if (enemy != null) {
                String expected = enemy.guard.current.getValue() + "mo";
                if (!enemy.guard.hash.equals(expected)) {
                    abort(true);
                    return;
                }
            }
            EventArgs result = playerSpellResult(enemy);
            lastResult = result;
            if (result.hit) {
                view.onHeroAttackResult(enemy, result);
                if (result.targetDead) {
                    onFighterDefeated(enemy);
                }
                playHitEffect(result, point, this, 1);
            } else {
                view.onHeroMissed(enemy, result);
                afterPlayerAction();
            }
            return;
        }
        abort(true);
    }

    /**
     * Spell counterpart of turnsToKill, comparing base cast against spell defense, with the same
     * 999 and 100 results.
     */
    private static int turnsToKillWithSpells(MapCell source, MapCell target) {
        if (canCritAgainst(source, target)) {
            if (source.cast.base.getValue() * source.critMultiplier() <= target.spellDefense()) {
                return 999;
            }
        } else if (source.cast.base.getValue() <= target.spellDefense()) {
            return 999;
        }
        float perTurn = spellDamagePerTurn(source, target);
        if (perTurn <= 0.0F) {
            return 100;
        }
        return (int) Math.ceil(target.maxHp() / perTurn);
    }

    /**
     * Nearest enemy to the player as found by FieldQuery; null means none is left, which
     * noEnemiesLeft relies on.
     */
    private EntityId findNearestEnemy() {
        return FieldQuery.nearestEnemy(gameState.setup.field, gameState.renderState.stats);
    }

    /**
     * A null enemy, or a dead enemy of kind mtiaozhan, gives EventArgs.NONE; other enemies go to
     * resolvePlainAttack without an alive check.
     */
    private EventArgs companionAttackResult(EntityId enemy) {
        if (enemy == null) {
            return EventArgs.NONE;
        }
        EventArgs result;
        if (enemy.stats().kind == CharacterCard.Kind.mtiaozhan) {
            if (!enemy.isAlive()) {
                return EventArgs.NONE;
            }
            result = resolveFighterAttack(gameState.renderState.partner, enemy, CalnoroApplication.getOpponentSkills());
        } else {
            result = resolvePlainAttack(gameState.renderState.partner, enemy);
        }
        return result;
    }

    // Spell hit chance in percent from spell accuracy against spell resistance, clamped to 10..95.
    private static int calcSpellHitChance(MapCell source, MapCell target) {
        // Resistance below 10 counts as 10; the curve and clamp match calcHitChance, so equal
        // spell accuracy and resistance give 50 percent.
        int resist = target.spellResist();
        int divisor = resist < 10 ? 10 : resist;
        float ratio = (float) Math.atan((float) source.spellAccuracy() / divisor) * 0.63661975F;
        int chance = (int) (ratio * (0.5F + ratio) * 100.0F);
        if (chance < 10) {
            chance = 10;
        }
        return chance > 95 ? 95 : chance;
    }

    /**
     * Same choice as companionAttackResult with the player as attacker; enemies of kind mtiaozhan
     * go through resolveAttack with the opponent skill list.
     */
    private EventArgs playerAttackResult(EntityId enemy) {
        if (enemy == null) {
            return EventArgs.NONE;
        }
        EventArgs result;
        if (enemy.stats().kind == CharacterCard.Kind.mtiaozhan) {
            if (!enemy.isAlive()) {
                return EventArgs.NONE;
            }
            result = resolveAttack(gameState.renderState.stats, enemy, CalnoroApplication.getOpponentSkills());
        } else {
            result = resolvePlainAttack(gameState.renderState.stats, enemy);
        }
        return result;
    }

    /**
     * Reports the failed flee and starts a non-silent round, which begins with the enemy phase.
     */
    private void interruptMove() {
        view.onFleeFailed();
        startRound(false);
    }

    /**
     * Spell counterpart of companionAttackResult, returning EventArgs.NONE_SPELL for a null or
     * dead enemy of kind mtiaozhan.
     */
    private EventArgs companionSpellResult(EntityId enemy) {
        if (enemy == null) {
            return EventArgs.NONE_SPELL;
        }
        EventArgs result;
        if (enemy.stats().kind == CharacterCard.Kind.mtiaozhan) {
            if (!enemy.isAlive()) {
                return EventArgs.NONE_SPELL;
            }
            result = resolveFighterSpell(gameState.renderState.partner, enemy, CalnoroApplication.getOpponentSkills());
        } else {
            result = resolvePlainSpell(gameState.renderState.partner, enemy);
        }
        return result;
    }

    /**
     * One step of the enemy side, entered from startRound, resumeTurn, the turn handler,
     * afterEnemyEffect and enemyMove. Nothing happens once the turn is not active; otherwise the
     * chosen fighter attacks and then casts, or moves, and with no one able to act the turn passes
     * to the player. Actions that go ahead schedule the next step, so the phase repeats until
     * chooseActingEnemy returns 0.
     */
    private void runEnemyPhase() {
        if (!gameState.setup.turn.active) {
            return;
        }
        int action = chooseActingEnemy(gameState.renderState.stats.position);
        if (action == 0) {
            endEnemyTurn();
        } else if (action == 1) {
            if (currentFighter != null) {
                enemyAttack();
                // Runs right after the attack; with no animation delay the attack's follow-up can
                // finish the battle or change currentFighter first, which is why enemyCast
                // rechecks it.
                enemyCast();
            }
        } else if (action == 2) {
            enemyMove();
        }
    }

    /**
     * A crit needs an attacker able to crit and a target that is not crit immune.
     */
    private static boolean canCritAgainst(MapCell source, MapCell target) {
        if (!source.canCrit()) {
            return false;
        }
        return !target.critImmune();
    }

    /**
     * Spell counterpart of resolvePlainAttack: only the player's levels apply, with spell hit
     * chance, a cast roll and spell defense; the crit carries no jswugong40 bonus even for the
     * player, and the calculator hooks are onSkillCast and onDefendBonus.
     */
    private EventArgs resolvePlainSpell(MapCell source, MapCell target) {
        PlayerStats player = gameState.renderState.stats;
        if (source != null && target != null) {
            SkillTable.SkillId openingSkill = null;
            int openingDamage;
            if (playerOpeningReady && source.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong44, gameState) > 0
                        && Dice.chance(player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong44, gameState) * 25)) {
                    components.combatStatManager.applyEffect(gameState.renderState.stats);
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong45, gameState) > 0) {
                    openingDamage = (int) (float) (target.maxHp() * 0.007 * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong45, gameState));
                    components.combatStatManager.tryReduceGuard(target, openingDamage);
                    openingSkill = SkillTable.SkillId.jswugong45;
                } else {
                    openingDamage = 0;
                }
                playerOpeningReady = false;
            } else {
                openingSkill = null;
                openingDamage = 0;
            }
            int hitChance = calcSpellHitChance(source, target);
            if (source.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa05, gameState) > 0) {
                hitChance += player.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa05, gameState) * 3;
                if (hitChance > 100) {
                    hitChance = 100;
                }
            }
            boolean hit = Dice.chance(hitChance);
            SkillTable.SkillId evadeSkill = null;
            int evadeValue = 0;
            SkillTable.SkillId manaSkill = null;
            int manaValue = 0;
            SkillTable.SkillId bonusSkill = null;
            int bonusDamage = 0;
            SkillTable.SkillId reflectSkill = null;
            int reflectDamage = 0;
            SkillTable.SkillId thornsSkill = null;
            int thornsDamage = 0;
            if (!hit) {
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong04, gameState) > 0) {
                    int drained = (int) ((target.maxHp() - target.hp()) * 0.0015F
                            * player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong04, gameState));
                    components.combatStatManager.tryAddGuard(target, drained);
                }
                int counterValue;
                SkillTable.SkillId counterSkill;
                // The player's mjneigong04 counter takes 3 percent of a fresh attacker cast roll
                // per level.
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong04, gameState) > 0) {
                    counterValue = (int) (Dice.roll(source.cast) * 0.03F
                            * player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong04, gameState));
                    components.combatStatManager.tryReduceGuard(source, counterValue);
                    counterSkill = SkillTable.SkillId.mjneigong04;
                } else {
                    counterSkill = null;
                    counterValue = 0;
                }
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong23, gameState) > 0) {
                    int drained = (int) (Dice.roll(source.cast) * 0.06F
                            * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong23, gameState));
                    components.combatStatManager.tryAddGuard(target, drained);
                }
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa04, gameState) > 0) {
                    int amount = Dice.roll(target.strike);
                    if (Dice.chance(player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa04, gameState) * 8) && amount > 0) {
                        components.combatStatManager.tryReduceGuard(source, amount);
                        evadeSkill = SkillTable.SkillId.ssjianfa04;
                        evadeValue = amount;
                    }
                }
                if (target.isPlayer && player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa05, gameState) > 0) {
                    int amount = Dice.roll(target.cast);
                    if (Dice.chance(player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa05, gameState) * 8) && amount > 0) {
                        components.combatStatManager.tryReduceGuard(source, amount);
                        manaSkill = SkillTable.SkillId.ssjianfa05;
                        manaValue = amount;
                    }
                }
                return new EventArgs(false, false, 0, target.isDead(), true, counterSkill, counterValue, evadeSkill,
                        evadeValue, manaSkill, manaValue, null, 0, null, 0, null, 0, openingSkill, openingDamage, null, 0);
            }
            int rawDamage = Dice.roll(source.cast);
            boolean critical;
            if (canCritAgainst(source, target)) {
                critical = Dice.chance(source.critChance());
                if (critical) {
                    rawDamage = (int) (rawDamage * source.critMultiplier());
                }
            } else {
                critical = false;
            }
            // Only the player pierces spell defense, with jswugong28 and jswugong39.
            int defense = target.spellDefense();
            if (source.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong28, gameState) > 0) {
                    defense -= (int) (defense * 0.06F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong28, gameState));
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong39, gameState) > 0) {
                    defense -= (int) (defense * 0.05F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong39, gameState));
                }
            }
            int damage = rawDamage - defense;
            if (target.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong43, gameState) > 0) {
                    damage = (int) ((float) damage * (1.0 - player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong43, gameState) * 0.03));
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong46, gameState) > 0) {
                    damage = (int) ((float) damage * (1.0 - player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong46, gameState) * 0.08));
                }
            }
            if (damage < 0) {
                damage = 0;
            }
            components.combatStatManager.tryReduceGuard(target, damage);
            if (source.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong03, gameState) > 0) {
                    bonusDamage = (int) (player.maxHp() * 0.0008F * player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong03, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryReduceGuard(target, bonusDamage);
                        bonusSkill = SkillTable.SkillId.ssneigong03;
                    } else {
                        bonusDamage = 0;
                    }
                } else {
                    bonusDamage = 0;
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong04, gameState) > 0) {
                    int amount = (int) (damage * 0.05F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong04, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(player, amount);
                    }
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong22, gameState) > 0) {
                    int amount = (int) (damage * 0.03F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong22, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(player, amount);
                    }
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong32, gameState) > 0) {
                    int amount = (int) (damage * 0.03F * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong32, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryAddGuard(player, amount);
                    }
                }
            }
            // Player as defender: mjneigong02 reflect and magicStrength thorns, both only while
            // pending.
            if (target.isPlayer) {
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong02, gameState) > 0) {
                    reflectDamage = (int) (damage * 0.03F * player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong02, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryReduceGuard(source, reflectDamage);
                        reflectSkill = SkillTable.SkillId.mjneigong02;
                    } else {
                        reflectDamage = 0;
                    }
                } else {
                    reflectDamage = 0;
                }
                if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong47, gameState) > 0) {
                    int amount = (int) (target.magicStrength.getValue() * 0.06F
                            * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong47, gameState));
                    if (gameState.setup.turn.pending) {
                        components.combatStatManager.tryReduceGuard(source, amount);
                        thornsSkill = SkillTable.SkillId.jswugong47;
                        thornsDamage = amount;
                    }
                }
            }
            if (source.isPlayer) {
                components.battleCalculator.onSkillCast(source, target);
                components.battleCalculator.onDefendBonus(source, target);
            }
            if (target.isPlayer) {
                components.battleCalculator.onDefendBonus(source, target);
            }
            applyPostAttackEffects(source, target);
            return new EventArgs(true, critical, damage, target.isDead(), true, null, 0, null, 0, null, 0, bonusSkill,
                    bonusDamage, reflectSkill, reflectDamage, thornsSkill, thornsDamage, openingSkill, openingDamage,
                    null, 0);
        }
        finish(true);
        return EventArgs.NONE_SPELL;
    }

    /**
     * Same choice as playerAttackResult for spells, routing enemies of kind mtiaozhan through
     * resolveSpell.
     */
    private EventArgs playerSpellResult(EntityId enemy) {
        if (enemy == null) {
            return EventArgs.NONE_SPELL;
        }
        EventArgs result;
        if (enemy.stats().kind == CharacterCard.Kind.mtiaozhan) {
            if (!enemy.isAlive()) {
                return EventArgs.NONE_SPELL;
            }
            result = resolveSpell(gameState.renderState.stats, enemy, CalnoroApplication.getOpponentSkills());
        } else {
            result = resolvePlainSpell(gameState.renderState.stats, enemy);
        }
        return result;
    }

    /**
     * True when a partner exists and has stamina for its attack cost.
     */
    private boolean companionCanAttack() {
        MapCell companion = gameState.renderState.partner;
        return companion != null && companion.hasStamina(companion.attackCost());
    }

    /**
     * Follow-up after a player or partner action. An empty selection gets the nearest enemy, and a
     * selected mchongwu is replaced by the nearest enemy, which may be the same one; then
     * checkRoundEnd decides whether the round is over.
     */
    private void afterPlayerAction() {
        if (gameState.setup.turn.selectedEnemy == null) {
            selectNearestEnemy();
        }
        EntityId enemy = gameState.setup.turn.selectedEnemy;
        if (enemy != null && enemy.kind() == CharacterCard.Kind.mchongwu) {
            selectNearestEnemy();
        }
        checkRoundEnd();
    }

    /**
     * Runs when an enemy hit's effect ends. If that hit killed its target outside the player's
     * turn and the player is dead, the game-over screen is shown and the enemy phase stops; in
     * other cases the phase continues.
     */
    private void afterEnemyEffect() {
        if (lastResult.targetDead) {
            if (!gameState.setup.turn.playerTurn && gameState.renderState.stats.isDead()) {
                components.mapController.showGameOver();
                return;
            }
        }
        runEnemyPhase();
    }

    /**
     * True when a partner exists and has mana for its spell cost.
     */
    private boolean companionCanCast() {
        MapCell companion = gameState.renderState.partner;
        return companion != null && companion.hasMana(companion.spellCost());
    }

    /**
     * Moves currentFighter a step toward the player. The move cost is spent first and the result
     * of that spend is not checked. With no path to the player the phase reruns at once; the
     * fighter, still unable to act, is skipped by chooseActingEnemy's scan, so another fighter is
     * chosen or the enemy turn ends.
     */
    private void enemyMove() {
        components.combatStatManager.tryConsumeGauge(currentFighter, currentFighter.moveCost());
        if (!components.monsterMover.hasPath(currentFighter, gameState.renderState.stats.position)) {
            runEnemyPhase();
            return;
        }
        components.monsterMover.moveToward(currentFighter, gameState.setup.field);
        view.onMonsterMoved(currentFighter);
        scheduleNextAction();
    }

    /**
     * Does nothing unless a battle is pending. With no enemies left the battle finishes with
     * rewards; when it is the player's turn and neither player nor partner can attack or cast, a
     * new round starts and gives the enemies their phase.
     */
    private void checkRoundEnd() {
        if (!gameState.setup.turn.pending) {
            return;
        }
        if (noEnemiesLeft()) {
            finish(true);
            return;
        }
        if (!playerCanAttack() && !playerCanCast() && !companionCanAttack() && !companionCanCast()
                && gameState.setup.turn.playerTurn) {
            startRound(false);
        }
    }

    /**
     * True when the player has mana for its spell cost.
     */
    private boolean playerCanCast() {
        MapCell player = gameState.renderState.stats;
        if (player.hasMana(player.spellCost())) {
            return true;
        }
        return false;
    }

    /**
     * True when the player has stamina for its attack cost.
     */
    private boolean playerCanAttack() {
        MapCell player = gameState.renderState.stats;
        if (player.hasStamina(player.attackCost())) {
            return true;
        }
        return false;
    }

    /**
     * Resets the reward list, the money total and currentFighter; called when a battle starts and
     * after the reward screen is shown at its end.
     */
    private void clearRewards() {
        pendingRewards.clear();
        pendingTotal = 0;
        currentFighter = null;
    }

    /**
     * Targets the nearest enemy through approach and returns true, or clears the selection and
     * returns false when none is left.
     */
    private boolean selectNearestEnemy() {
        EntityId nearest = findNearestEnemy();
        if (nearest == null) {
            selectTarget(null, null);
            return false;
        }
        approach(nearest);
        return true;
    }

    /**
     * Spell counterpart of enemyAttack, spending focus: it needs more than 1 mana, at least the
     * spell cost and a successful focus spend.
     */
    private void enemyCast() {
        MapCell fighter = currentFighter;
        // currentFighter may be null here when enemyAttack's synchronous follow-up has already
        // finished the battle.
        if (fighter == null) {
            return;
        }
        if (fighter.mana() <= 1) {
            return;
        }
        if (currentFighter.mana() < currentFighter.spellCost()) {
            return;
        }
        if (!components.combatStatManager.tryConsumeFocus(currentFighter, currentFighter.spellCost())) {
            return;
        }
        queue.markActed(currentFighter);
        EventArgs result = enemySpellResult(currentFighter);
        lastResult = result;
        if (result.hit) {
            view.onMonsterAttackResult(currentFighter, result);
            playHitEffect(result, gameState.renderState.stats.position, this, 0);
        } else {
            view.onMonsterMissed(currentFighter, result);
            scheduleNextAction();
        }
    }

    /**
     * With no animation delay the next enemy step runs synchronously, so enemy turns recurse
     * through runEnemyPhase until none can act.
     */
    private void scheduleNextAction() {
        if (components.gameBinder.animationDelay.getValue() <= 0) {
            runEnemyPhase();
        } else {
            // The delay is in milliseconds; when it fires, the handler clears other queued message
            // 0 and runs the enemy phase.
            turnHandler.sendEmptyMessageDelayed(0, components.gameBinder.animationDelay.getValue());
        }
    }

    /**
     * Quick win estimate against one fighter from turns to kill on both sides: 0 when the player's
     * count reaches 999, otherwise each turn of advantage is worth 2 points around 50, clamped to
     * 1 through 100. Example: player needs 10 turns, fighter 20, giving 70; a fighter whose count
     * is 999 pushes the rate to 100.
     */
    public int attackWinRate(EntityId fighter) {
        int playerTurns = turnsToKill(gameState.renderState.stats, fighter);
        if (playerTurns >= 999) {
            return 0;
        }
        int rate = (turnsToKill(fighter, gameState.renderState.stats) - playerTurns) * 2 + 50;
        if (rate <= 1) {
            return 1;
        }
        if (rate > 100) {
            return 100;
        }
        return rate;
    }

    /**
     * Win estimate for attacker against defender that also weighs how many actions each can afford
     * and the defender's max hp. Rounds are stamina divided by the hp field value, a value below 2
     * counting as 10, at least 1; hpFactor is one per 20000 max hp, at least 1. Attacker turns per
     * round of 100 or more give 0; otherwise each turn of difference is worth 3 points around 45,
     * with 1 or less mapped to 0 and over 100 to 100.
     */
    public int duelWinRate(EntityId attacker, EntityId defender) {
        int attackerUse = attacker.hp.getValue();
        int defenderUse = defender.hp.getValue();
        int attackerDivisor = attackerUse < 2 ? 10 : attackerUse;
        int defenderDivisor = defenderUse < 2 ? 10 : defenderUse;
        int attackerRounds = attacker.stamina() / attackerDivisor;
        int defenderRounds = defender.stamina() / defenderDivisor;
        if (defenderRounds < 1) {
            defenderRounds = 1;
        }
        if (attackerRounds < 1) {
            attackerRounds = 1;
        }
        int hpFactor = defender.maxHp() / 20000;
        if (hpFactor < 1) {
            hpFactor = 1;
        }
        int attackerTurns = turnsToKill(attacker, defender) / attackerRounds;
        if (attackerTurns >= 100) {
            return 0;
        }
        // Example: attacker stamina 30 over 10 gives 3 rounds, and 12 turns to kill give 4;
        // defender stamina 20 over 5 gives 4 rounds, 40 turns give 10, and max hp 50000 gives
        // factor 2, so 5; rate is (5 - 4) * 3 + 45 = 48.
        int rate = (turnsToKill(defender, attacker) / defenderRounds / hpFactor - attackerTurns) * 3 + 45;
        if (rate <= 1) {
            return 0;
        }
        if (rate > 100) {
            return 100;
        }
        return rate;
    }

    /**
     * Callback at the end of a hit effect, or called at once by playHitEffect without animation.
     * Ignored once the battle is no longer pending, so an effect that outlives finish does not
     * resume combat; step 0 continues the enemy phase and step 1 runs afterPlayerAction.
     */
    @Override
    public void onEffectDone(int step) {
        if (!gameState.setup.turn.pending) {
            return;
        }
        if (step == 0) {
            afterEnemyEffect();
        } else if (step == 1) {
            afterPlayerAction();
        }
    }

    /**
     * Handles the player's action button. With an enemy selected, one that requires an item is
     * fought only when the player holds the required count; the partner attacks and casts, then
     * the player attacks and casts. With no enemy but a point selected, the player moves there
     * instead. Otherwise, while no effect plays, enemies remain and both offsets are zero, the
     * nearest enemy is approached and fought the same way.
     */
    public void onPlayerAction(int offsetX, int offsetY) {
        Turn turn = gameState.setup.turn;
        if (!turn.playerTurn) {
            return;
        }
        EntityId enemy = turn.selectedEnemy;
        if (enemy != null) {
            // A required item id below 0 means no requirement.
            if (enemy.stats().requiredItem.getValue() >= 0) {
                if (!gameState.renderState.stats.hasItem(gameState.setup.turn.selectedEnemy.stats().requiredItem.getValue(),
                        gameState.setup.turn.selectedEnemy.stats().requiredCount.getValue())) {
                    return;
                }
            }
            companionAttack();
            companionCast();
        } else {
            EntryValue point = turn.selectedPoint;
            if (point != null) {
                movePlayerTo(point);
                return;
            }
            if (components.effects.isPlaying()) {
                return;
            }
            // A nonzero offset stops the path that picks and fights the nearest enemy.
            if (noEnemiesLeft() || offsetX != 0 || offsetY != 0) {
                return;
            }
            EntityId next = gameState.setup.turn.selectedEnemy;
            if (next == null) {
                next = findNearestEnemy();
            }
            if (next == null) {
                return;
            }
            approach(next);
            if (gameState.renderState.partner != null) {
                companionAttack();
                companionCast();
            }
        }
        playerAttack();
        // An attack that ended the battle (a failed check aborts it) leaves nothing to cast on.
        if (gameState.setup.turn.pending) {
            playerCast();
        }
    }

    /**
     * Changes the selection and notifies eventBus. A non-null fighter must match its signature
     * string unless trusted, or the battle aborts; a dead fighter leaves the selection unchanged.
     * A non-null point is copied into a new EntryValue and marks the battle pending.
     */
    public void selectTarget(EntityId fighter, EntryValue point) {
        if (fighter != null) {
            // The fighter string uses its own order, starting with max hp and ending with the
            // required item id, unlike the order of the player key.
            if (!fighter.isTrusted() && !("mo" + fighter.maxHp() + fighter.stamina() + fighter.hp.getValue()
                    + fighter.atk.getValue() + fighter.strike.getValue() + fighter.def.getValue() + fighter.dodge.getValue()
                    + fighter.agility.getValue() + fighter.armor.getValue() + fighter.mana() + fighter.mp.getValue()
                    + fighter.magicAtk.getValue() + fighter.cast.getValue() + fighter.magicArmor.getValue() + fighter.magicStrength.getValue()
                    + fighter.stats().requiredItem.getValue()).equals(fighter.signature)) {
                abort(true);
                return;
            }
            if (!fighter.isAlive()) {
                return;
            }
        }
        Turn turn = gameState.setup.turn;
        EntryValue previous = turn.selectedPoint;
        if (previous != null) {
            turn.selectedPoint = null;
            // Reselecting the same point drops the old one from the notice, so listeners are not
            // told it was cleared.
            if (point != null && point.sameAs(previous)) {
                previous = null;
            }
        }
        turn.selectedEnemy = fighter;
        if (point != null) {
            turn.selectedPoint = new EntryValue(point);
            // Selecting a point is what marks a battle pending, which approach depends on.
            gameState.setup.turn.pending = true;
        } else {
            turn.selectedPoint = null;
        }
        // The notice follows the new selection: fighter with its point and the old point, a point
        // with the old point, or only the cleared old point.
        if (fighter != null) {
            eventBus.onTripleChanged(fighter, point, previous);
        } else if (point != null) {
            eventBus.onPairChanged(point, previous);
        } else if (previous != null) {
            eventBus.onSingleChanged(previous);
        }
    }

    /**
     * Begins a round: arms both opening flags, ticks the player and partner with false and then
     * true, gives the enemy side the turn, refills gauge and focus for every team member, and runs
     * the enemy phase. silent skips the round-start callback to the game loop.
     */
    public void startRound(boolean silent) {
        playerOpeningReady = true;
        enemyOpeningReady = true;
        components.combatStatManager.tickPlayer(gameState.renderState.stats, false);
        components.combatStatManager.tickPlayer(gameState.renderState.stats, true);
        EntityId companion = gameState.renderState.partner;
        if (companion != null) {
            components.combatStatManager.tickPartner(companion, false);
            components.combatStatManager.tickPartner(gameState.renderState.partner, true);
        }
        BattleSetup setup = gameState.setup;
        Turn turn = setup.turn;
        int index = 0;
        turn.playerTurn = false;
        Team[] teams = setup.field.teams;
        int length = teams.length;
        // Every member of every team is refilled, alive or not.
        for (; index < length; index++) {
            for (EntityId fighter : teams[index].members) {
                components.combatStatManager.fillGauge(fighter);
                components.combatStatManager.fillFocus(fighter);
            }
        }
        // Cleared so chooseActingEnemy starts its scan from the first team.
        currentFighter = null;
        if (!silent) {
            components.gameLoop.onRoundStart();
        }
        // Enemies take the first phase of each round while the turn is active.
        runEnemyPhase();
    }

    /**
     * True when findNearestEnemy finds no enemy.
     */
    public boolean noEnemiesLeft() {
        return findNearestEnemy() == null;
    }

    /**
     * Same formula as duelWinRate with the player as attacker, without the defender hp factor.
     */
    public int playerWinRate(EntityId fighter) {
        int playerUse = gameState.renderState.stats.hp.getValue();
        int fighterUse = fighter.hp.getValue();
        int playerDivisor = playerUse < 2 ? 10 : playerUse;
        int fighterDivisor = fighterUse < 2 ? 10 : fighterUse;
        int playerRounds = gameState.renderState.stats.stamina() / playerDivisor;
        int fighterRounds = fighter.stamina() / fighterDivisor;
        if (fighterRounds < 1) {
            fighterRounds = 1;
        }
        int rounds = playerRounds < 1 ? 1 : playerRounds;
        int playerTurns = turnsToKill(gameState.renderState.stats, fighter) / rounds;
        if (playerTurns >= 100) {
            return 0;
        }
        // The fighter's turns are divided only by its rounds here, with no hp factor.
        int rate = (turnsToKill(fighter, gameState.renderState.stats) / fighterRounds - playerTurns) * 3 + 45;
        if (rate <= 1) {
            return 0;
        }
        if (rate > 100) {
            return 100;
        }
        return rate;
    }

    /**
     * Spell version of duelWinRate: rounds come from mana over the mp field value, the attacker
     * getting 5 extra mana, and turns from turnsToKillWithSpells. Example: attacker mana 25 and mp
     * 10 give (25 + 5) / 10 = 3 rounds.
     */
    public int spellDuelWinRate(EntityId attacker, EntityId defender) {
        int attackerUse = attacker.mp.getValue();
        int defenderUse = defender.mp.getValue();
        // Mana use below 2 is treated as 10, as for stamina in duelWinRate.
        int attackerRounds = (attacker.mana() + 5) / (attackerUse < 2 ? 10 : attackerUse);
        int defenderRounds = defender.mana() / (defenderUse < 2 ? 10 : defenderUse);
        if (defenderRounds < 1) {
            defenderRounds = 1;
        }
        if (attackerRounds < 1) {
            attackerRounds = 1;
        }
        // Example: max hp 45000 gives factor 2, and anything below 40000 gives 1.
        int hpFactor = defender.maxHp() / 20000;
        if (hpFactor < 1) {
            hpFactor = 1;
        }
        int attackerTurns = turnsToKillWithSpells(attacker, defender) / attackerRounds;
        if (attackerTurns >= 100) {
            return 0;
        }
        int rate = (turnsToKillWithSpells(defender, attacker) / defenderRounds / hpFactor - attackerTurns) * 3 + 45;
        if (rate <= 1) {
            return 0;
        }
        if (rate > 100) {
            return 100;
        }
        return rate;
    }

    /**
     * Opens a battle. It first ends the player's turn through finishPlayerTurn, then checks the
     * partner's signature and stat limits, the player's save key with no trusted exemption, and
     * any item the selected enemy requires; a failed check returns quietly without aborting. It
     * then marks the battle pending and active, clears rewards and resets the queue. Mode 0 gives
     * the player the first turn, mode 1 starts a silent round with enemies first, and other modes
     * resume through resumeTurn.
     */
    public void start(int mode) {
        components.combatStatManager.finishPlayerTurn(gameState.renderState.stats);
        if (gameState.renderState.partner != null) {
            String expected = "mo" + gameState.renderState.partner.atk.getValue()
                    + gameState.renderState.partner.hp.getValue() + gameState.renderState.partner.agility.getValue()
                    + gameState.renderState.partner.dodge.getValue() + gameState.renderState.partner.def.getValue()
                    + gameState.renderState.partner.armor.getValue()
                    + gameState.renderState.partner.magicAtk.getValue()
                    + gameState.renderState.partner.mp.getValue()
                    + gameState.renderState.partner.magicArmor.getValue()
                    + gameState.renderState.partner.magicStrength.getValue() + gameState.renderState.partner.luck.getValue()
                    + gameState.renderState.partner.stamina() + gameState.renderState.partner.maxHp()
                    + gameState.renderState.partner.mana() + gameState.renderState.partner.strike.getValue()
                    + gameState.renderState.partner.cast.getValue();
            String signature = gameState.renderState.partner.signature;
            // A null signature skips the string check but not the range checks below.
            if (signature != null && !expected.equals(signature)) {
                return;
            }
            if (gameState.renderState.partner.stamina() > 48 || gameState.renderState.partner.maxHp() > 8298666
                    || gameState.renderState.partner.dodge.getValue() > 4.9F
                    || gameState.renderState.partner.def.getValue() > 2999
                    || gameState.renderState.partner.hp.getValue() < 7
                    || gameState.renderState.partner.defense() > 49997
                    || gameState.renderState.partner.strike.base.getValue() > 59997
                    || gameState.renderState.partner.mana() > 48
                    || gameState.renderState.partner.mp.getValue() < 7
                    || gameState.renderState.partner.spellDefense() > 59997
                    || gameState.renderState.partner.cast.base.getValue() > 69997) {
                return;
            }
        }
        PlayerStats player = gameState.renderState.stats;
        if (player.lastSaveKey != null && !("mo" + player.atk.getValue() + player.hp.getValue() + player.agility.getValue()
                + player.dodge.getValue() + player.def.getValue() + player.armor.getValue() + player.magicAtk.getValue()
                + player.mp.getValue() + player.magicArmor.getValue() + player.magicStrength.getValue() + player.luck.getValue()
                + player.stamina() + player.maxHp() + player.mana() + player.strike.getValue() + player.cast.getValue())
                .equals(player.lastSaveKey)) {
            return;
        }
        EntityId enemy = gameState.setup.turn.selectedEnemy;
        if (enemy != null && enemy.stats().requiredItem.getValue() >= 0) {
            if (!gameState.renderState.stats.hasItem(gameState.setup.turn.selectedEnemy.stats().requiredItem.getValue(),
                    gameState.setup.turn.selectedEnemy.stats().requiredCount.getValue())) {
                return;
            }
        }
        gameState.setup.turn.pending = true;
        gameState.setup.turn.active = true;
        clearRewards();
        queue.reset();
        if (mode == 0) {
            // Forced, so the player is refilled at once; the selected enemy is restored and its
            // action cancelled afterwards.
            startPlayerTurn(true);
            EntityId selected = gameState.setup.turn.selectedEnemy;
            if (selected != null) {
                selected.restore();
                gameState.setup.turn.selectedEnemy.cancelAction();
            }
        } else if (mode == 1) {
            EntityId selected = gameState.setup.turn.selectedEnemy;
            if (selected != null) {
                selected.restore();
                gameState.setup.turn.selectedEnemy.cancelAction();
            }
            startRound(true);
        } else {
            resumeTurn();
        }
    }

    /**
     * Ends the battle: clears the selection, pending flag, queue and current fighter, closes the
     * battle view, then shows rewards when asked and money was earned, or returns to the map.
     * clearRewards runs after showRewards has been handed the list.
     */
    public void finish(boolean rewarded) {
        selectTarget(null, null);
        gameState.setup.turn.pending = false;
        queue.clear();
        currentFighter = null;
        Turn turn = gameState.setup.turn;
        turn.selectedPoint = null;
        turn.selectedEnemy = null;
        components.gameLoop.closeBattle();
        int total;
        // Example: two kills worth 50 and 30 leave pendingTotal at 80, so finish(true) shows
        // rewards and finish(false) returns to the map.
        if (rewarded && (total = pendingTotal) > 0) {
            components.items.showRewards(pendingRewards, total);
        } else {
            components.gameLoop.returnToMap();
        }
        clearRewards();
    }

    /**
     * Targets the fighter and starts a battle in mode 1, so the enemies act first.
     */
    public void engage(EntityId fighter) {
        approach(fighter);
        start(1);
    }

    /**
     * Leaves the battle: cancels the nearest enemy's action, runs the same teardown as finish and
     * then clears the player's effects.
     */
    public void escape(boolean rewarded) {
        EntityId nearest = findNearestEnemy();
        if (nearest != null) {
            nearest.cancelAction();
        }
        selectTarget(null, null);
        gameState.setup.turn.pending = false;
        queue.clear();
        Turn turn = gameState.setup.turn;
        turn.selectedPoint = null;
        turn.selectedEnemy = null;
        components.gameLoop.closeBattle();
        int total;
        if (rewarded && (total = pendingTotal) > 0) {
            components.items.showRewards(pendingRewards, total);
        } else {
            components.gameLoop.returnToMap();
        }
        clearRewards();
        components.combatStatManager.clearEffects(gameState.renderState.stats);
    }

    /**
     * Same as spellDuelWinRate with the player as attacker and no hp factor; the player's mana
     * also gets 5 extra.
     */
    public int playerSpellWinRate(EntityId fighter) {
        int playerUse = gameState.renderState.stats.mp.getValue();
        int fighterUse = fighter.mp.getValue();
        // Same floor for mana use as in spellDuelWinRate.
        int playerRounds = (gameState.renderState.stats.mana() + 5) / (playerUse < 2 ? 10 : playerUse);
        int fighterRounds = fighter.mana() / (fighterUse < 2 ? 10 : fighterUse);
        if (fighterRounds < 1) {
            fighterRounds = 1;
        }
        int rounds = playerRounds < 1 ? 1 : playerRounds;
        int playerTurns = turnsToKillWithSpells(gameState.renderState.stats, fighter) / rounds;
        if (playerTurns >= 100) {
            return 0;
        }
        int rate = (turnsToKillWithSpells(fighter, gameState.renderState.stats) / fighterRounds - playerTurns) * 3 + 45;
        if (rate <= 1) {
            return 0;
        }
        if (rate > 100) {
            return 100;
        }
        return rate;
    }

    /**
     * Ends a battle after a failed check or out-of-range stat. The nearest enemy's action is
     * cancelled; an enemy of kind mtiaozhan clears the application's challenge state and ends the
     * challenge on the map, any other enemy is restored. It then clears effects or ends the
     * encounter for that fighter and runs the same teardown as escape.
     */
    public void abort(boolean rewarded) {
        EntityId nearest = findNearestEnemy();
        if (nearest != null) {
            nearest.cancelAction();
            if (nearest.stats().kind == CharacterCard.Kind.mtiaozhan) {
                CalnoroApplication.setChallengeOpponent(null);
                CalnoroApplication.setChallengeTarget(null);
                components.mapController.endChallenge();
            } else {
                nearest.restore();
            }
            // A fighter with isPlayer set has its effects cleared; others end their encounter.
            if (nearest.isPlayer) {
                components.combatStatManager.clearEffects(nearest);
            } else {
                components.combatStatManager.endEncounter(nearest);
            }
        }
        selectTarget(null, null);
        gameState.setup.turn.pending = false;
        queue.clear();
        Turn turn = gameState.setup.turn;
        turn.selectedPoint = null;
        turn.selectedEnemy = null;
        components.gameLoop.closeBattle();
        int total;
        if (rewarded && (total = pendingTotal) > 0) {
            components.items.showRewards(pendingRewards, total);
        } else {
            components.gameLoop.returnToMap();
        }
        clearRewards();
        components.combatStatManager.clearEffects(gameState.renderState.stats);
    }

    /**
     * Handles a kill: rolls drops into the chest at the fighter's position, replaces the fighter
     * with a corpse, credits money and counts the kill, checks for a level up, then files the
     * chest and refreshes the reward display.
     */
    public void onFighterDefeated(EntityId fighter) {
        PlayerStats player = gameState.renderState.stats;
        // Kill count before this kill; from 1000 kills of the same type on, the bonus drop roll is
        // used.
        int kills = gameState.setup.killCounts.getCount(fighter.typeId());
        ChestTile reward = gameState.setup.field.dropAt(fighter.position);
        if (kills >= 1000) {
            fighter.rollBonusDrop(reward, player, kills);
        } else {
            fighter.rollDrop(reward, player);
        }
        components.effects.addCorpse(gameState.setup.field, fighter);
        components.effects.removeFighter(gameState.setup.field, fighter);
        // Money is a random 0 to 87 plus the chest's money. Example: chest money 100 and a roll of
        // 40 credit 140.
        int money = new Random().nextInt(88) + reward.money.getValue();
        gameState.setup.killCounts.incrementCount(fighter.typeId());
        components.combatStatManager.addMoney(money);
        pendingTotal += money;
        // The chest's money is set to zero after being credited, so it carries items only.
        reward.money = new ProtectedInt(0);
        components.combatStatManager.checkLevelUp(player);
        // A chest without items is left on the field; one with items joins pendingRewards while
        // the battle is pending and is not kept otherwise.
        if (!reward.hasItems()) {
            gameState.setup.field.addDrop(reward);
        } else if (gameState.setup.turn.pending) {
            pendingRewards.add(reward);
        }
        view.onRemoved(fighter);
        // The reward display is updated after each kill, not just at the battle's end.
        components.items.showRewards(pendingRewards, pendingTotal);
        // If the defeated fighter was the target, the nearest enemy is targeted next.
        if (gameState.setup.turn.selectedEnemy == fighter) {
            selectNearestEnemy();
        }
    }

    /**
     * Selects the fighter with the step point its reach gives toward the player's position; a
     * non-null point also marks the battle pending through selectTarget.
     */
    public void approach(EntityId fighter) {
        selectTarget(fighter, fighter.reach.stepToward(gameState.renderState.stats.position));
    }
}
