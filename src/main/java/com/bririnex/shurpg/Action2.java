package com.bririnex.shurpg;

/** One listener call with 2 argument(s), used by ListenerSupport.dispatch. */
public interface Action2<L, A, B> {
    /**
     * Both arguments come from dispatch, so the lambda needs no captured state.
     */
    void call(L listener, A arg1, B arg2);
}
