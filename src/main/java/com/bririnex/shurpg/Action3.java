package com.bririnex.shurpg;

/** One listener call with 3 argument(s), used by ListenerSupport.dispatch. */
public interface Action3<L, A, B, C> {
    /**
     * All three arguments come from dispatch, so the lambda needs no captured state.
     */
    void call(L listener, A arg1, B arg2, C arg3);
}
