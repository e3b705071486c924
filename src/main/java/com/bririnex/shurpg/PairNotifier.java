/*
 * Passes entry added, removed and updated callbacks on to listeners through the inherited
 * ListenerSupport dispatch, so callers can hold it as one PairListener. Each callback hands its
 * key and value, together with a dispatcher built once as a final field, to dispatch. The
 * dispatcher then calls the same-named method on a listener.
 */
package com.bririnex.shurpg;

public final class PairNotifier extends ListenerSupport<PairListener> implements PairListener {

    private final Action2<PairListener, PairKey, EntryValue> addedDispatcher = new Action2<PairListener, PairKey, EntryValue>() {
        @Override
        public void call(PairListener listener, PairKey arg1, EntryValue arg2) {
            listener.onEntryAdded(arg1, arg2);
        }

    };
    private final Action2<PairListener, PairKey, EntryValue> removedDispatcher = new Action2<PairListener, PairKey, EntryValue>() {
        @Override
        public void call(PairListener listener, PairKey arg1, EntryValue arg2) {
            listener.onEntryRemoved(arg1, arg2);
        }

    };
    /**
     * Unlike the added and removed dispatchers, updates carry a PairPayload rather than an
     * EntryValue, so this field has its own type arguments.
     */
    private final Action2<PairListener, PairKey, PairPayload> updatedDispatcher = new Action2<PairListener, PairKey, PairPayload>() {
        @Override
        public void call(PairListener listener, PairKey arg1, PairPayload arg2) {
            listener.onEntryUpdated(arg1, arg2);
        }

    };

    @Override
    public void onEntryUpdated(PairKey key, PairPayload value) {
        dispatch(updatedDispatcher, key, value);
    }

    @Override
    public void onEntryAdded(PairKey key, EntryValue value) {
        dispatch(addedDispatcher, key, value);
    }

    @Override
    public void onEntryRemoved(PairKey key, EntryValue value) {
        dispatch(removedDispatcher, key, value);
    }
}
