/*
 * Passes value added and removed callbacks on to listeners through the inherited ListenerSupport
 * dispatch, so it can stand in for one ValueListener. Each int amount is autoboxed to Integer for
 * the Action1 dispatcher, which unboxes it again when calling the listener.
 */
package com.bririnex.shurpg;

public final class ValueNotifier extends ListenerSupport<ValueListener> implements ValueListener {

    private final Action1<ValueListener, Integer> removedDispatcher = new Action1<ValueListener, Integer>() {
        @Override
        public void call(ValueListener listener, Integer arg) {
            listener.onValueRemoved(arg);
        }

    };
    private final Action1<ValueListener, Integer> addedDispatcher = new Action1<ValueListener, Integer>() {
        @Override
        public void call(ValueListener listener, Integer arg) {
            listener.onValueAdded(arg);
        }

    };

    @Override
    public void onValueAdded(int amount) {
        dispatch(addedDispatcher, amount);
    }

    @Override
    public void onValueRemoved(int amount) {
        dispatch(removedDispatcher, amount);
    }
}
