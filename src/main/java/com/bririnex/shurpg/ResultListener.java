package com.bririnex.shurpg;

/**
 * Callbacks for a result being completed or removed.
 */
public interface ResultListener {

    void onComplete(PairKey pairKey, EntityId subId, ResultValue result);

    void onRemoved(EntityId subId);
}
