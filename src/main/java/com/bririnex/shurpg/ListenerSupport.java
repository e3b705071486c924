package com.bririnex.shurpg;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a list of listeners and calls each of them in the order they were added. The list may be
 * changed while a dispatch runs; that dispatch still sees the listeners it started with.
 */
public abstract class ListenerSupport<T> {
    public interface NoArgCall<L> extends Action0<L> {}
    public interface OneArgCall<L, A> extends Action1<L, A> {}
    public interface TwoArgCall<L, A, B> extends Action2<L, A, B> {}
    public interface ThreeArgCall<L, A, B, C> extends Action3<L, A, B, C> {}

    /**
     * Iteration works on a snapshot, so a listener can add or remove listeners in the middle of a
     * dispatch.
     */
    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<T>();

    public void addListener(T listener) {
        // The same listener is kept only once, so it is never called twice in one dispatch.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(T listener) {
        listeners.remove(listener);
    }

    protected void dispatch(Action0<T> action) {
        // An exception from one listener stops the dispatch, and the listeners after it are not
        // called.
        for (T listener : listeners) {
            action.call(listener);
        }
    }

    protected <A> void dispatch(Action1<T, A> action, A arg) {
        for (T listener : listeners) {
            action.call(listener, arg);
        }
    }

    protected <A, B> void dispatch(Action2<T, A, B> action, A arg1, B arg2) {
        for (T listener : listeners) {
            action.call(listener, arg1, arg2);
        }
    }

    protected <A, B, C> void dispatch(Action3<T, A, B, C> action, A arg1, B arg2, C arg3) {
        for (T listener : listeners) {
            action.call(listener, arg1, arg2, arg3);
        }
    }
}
