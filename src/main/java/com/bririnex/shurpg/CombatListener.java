package com.bririnex.shurpg;

/** Callbacks for the course of a battle: its start and end, turns, rounds and the fighters in it. */
public interface CombatListener {
    /**
     * No callback has a default body, so implementations must provide every one.
     */
    void onBattleStart();
    void onBattleEnded();
    void onBattleReset();
    void onTurnStart();
    void onTurnEnd();
    void onRoundEnd();
    void onRoundDamage(EntityId current);
    void onFighterQueued(EntityId current);
    void onFighterLeft(EntityId fighter);
    void onIdle();
}
