/*
 * Callbacks for a quest completing for a hero with a result, and for a fighter's removal.
 */
package com.bririnex.shurpg;

public interface ResultListener {

    void onComplete(PairKey quest, EntityId hero, ResultValue result);

    void onRemoved(EntityId fighter);
}
