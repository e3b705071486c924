package com.bririnex.shurpg;

/** One listener call with 0 argument(s), used by ListenerSupport.dispatch. */
public interface Action0<L> {
    /**
     * Makes the one call on the given listener; dispatch repeats it for each.
     */
    void call(L listener);
}
