package com.bririnex.shurpg;

/**
 * Callbacks of a battle: the result of each strike of the hero, a monster or the hero's ally, hit
 * or missed; a monster moving toward the hero; a fighter defeated (onRemoved); the hero's flight
 * starting or failing, and the hero lacking the AP for an action.
 */
public interface EventListener {
    /**
     * Each fighter kind has one callback for a hit and one for a miss; both carry the full result.
     */
    void onHeroAttackResult(EntityId entity, EventArgs args);
    void onHeroMissed(EntityId entity, EventArgs args);
    void onMonsterAttackResult(EntityId entity, EventArgs args);
    void onMonsterMissed(EntityId entity, EventArgs args);
    void onAllyAttackResult(EntityId entity, EventArgs args);
    void onAllyMissed(EntityId entity, EventArgs args);
    void onMonsterMoved(EntityId entity);
    /**
     * Called once a fighter is defeated.
     */
    void onRemoved(EntityId entity);
    void onFleeStarted();
    /**
     * Told when the hero tries an action the AP can't pay for.
     */
    void onNotEnoughAp();
    void onFleeFailed();
}
