package com.bririnex.shurpg;

/**
 * Forwards each TripleListener event to every registered listener. The three event methods differ
 * only in how many EntryValue arguments they carry.
 */
public final class TripleEventDispatcher extends ListenerSupport<TripleListener>
        implements TripleListener {
    /**
     * Built once per dispatcher and reused, so dispatching allocates no new caller objects.
     */
    private final ListenerSupport
            .ThreeArgCall<TripleListener, EntityId, EntryValue, EntryValue>
                tripleChangedCaller =
                new ListenerSupport
                        .ThreeArgCall<TripleListener, EntityId, EntryValue, EntryValue>() {
                    @Override
                    public void call(TripleListener listener, EntityId i,
                            EntryValue next, EntryValue result) {
                        listener.onTripleChanged(i, next, result);
                    }
                };

    @Override
    public void onTripleChanged(EntityId i,
            EntryValue next, EntryValue result) {
        // Arguments reach each listener in the same order they were given here.
        dispatch(tripleChangedCaller, i, next, result);
    }

    private final ListenerSupport
            .TwoArgCall<TripleListener, EntryValue, EntryValue> pairChangedCaller =
                new ListenerSupport
                        .TwoArgCall<TripleListener, EntryValue, EntryValue>() {
            @Override
            public void call(TripleListener listener, EntryValue next, EntryValue result) {
                listener.onPairChanged(next, result);
            }
        };

    @Override
    public void onPairChanged(EntryValue next, EntryValue result) {
        dispatch(pairChangedCaller, next, result);
    }

    private final ListenerSupport
            .OneArgCall<TripleListener, EntryValue> singleChangedCaller =
                new ListenerSupport
                        .OneArgCall<TripleListener, EntryValue>() {
            @Override
            public void call(TripleListener listener, EntryValue value) {
                listener.onSingleChanged(value);
            }
        };

    @Override
    public void onSingleChanged(EntryValue value) {
        dispatch(singleChangedCaller, value);
    }

}
