package com.bririnex.shurpg;

/** One listener call with 1 argument(s), used by ListenerSupport.dispatch. */
public interface Action1<L, A> {
    /**
     * The argument comes from dispatch, so one lambda serves every argument.
     */
    void call(L listener, A arg);
}
