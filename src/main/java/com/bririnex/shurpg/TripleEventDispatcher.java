/*
 * Forwards TripleListener events to the listeners held by ListenerSupport, following the same
 * pattern as the other ListenerSupport dispatchers. Each event method hands a prebuilt caller and
 * its arguments to dispatch, and that caller makes the matching call on one listener.
 */
package com.bririnex.shurpg;

public final class TripleEventDispatcher extends ListenerSupport<TripleListener>
        implements TripleListener {
    /**
     * The three events carry three, two and one value, so each caller uses the call shape with the
     * matching number of arguments. Each caller passes its arguments on unchanged.
     */
    private final ListenerSupport
            .ThreeArgCall<TripleListener, EntityId, EntryValue, EntryValue>
                tripleChangedCaller =
                new ListenerSupport
                        .ThreeArgCall<TripleListener, EntityId, EntryValue, EntryValue>() {
                    @Override
                    public void call(TripleListener listener, EntityId fighter,
                            EntryValue point, EntryValue previous) {
                        listener.onTripleChanged(fighter, point, previous);
                    }
                };

    @Override
    public void onTripleChanged(EntityId fighter,
            EntryValue point, EntryValue previous) {
        dispatch(tripleChangedCaller, fighter, point, previous);
    }

    private final ListenerSupport
            .TwoArgCall<TripleListener, EntryValue, EntryValue> pairChangedCaller =
                new ListenerSupport
                        .TwoArgCall<TripleListener, EntryValue, EntryValue>() {
            @Override
            public void call(TripleListener listener, EntryValue point, EntryValue previous) {
                listener.onPairChanged(point, previous);
            }
        };

    @Override
    public void onPairChanged(EntryValue point, EntryValue previous) {
        dispatch(pairChangedCaller, point, previous);
    }

    private final ListenerSupport
            .OneArgCall<TripleListener, EntryValue> singleChangedCaller =
                new ListenerSupport
                        .OneArgCall<TripleListener, EntryValue>() {
            @Override
            public void call(TripleListener listener, EntryValue previous) {
                // For a single change only the previous value is forwarded, so listeners get no
                // fighter or new value from this event.
                listener.onSingleChanged(previous);
            }
        };

    @Override
    public void onSingleChanged(EntryValue previous) {
        dispatch(singleChangedCaller, previous);
    }

}
