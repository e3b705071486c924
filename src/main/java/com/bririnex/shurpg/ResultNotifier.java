/*
 * Passes quest completion and removal callbacks on to listeners through the inherited
 * ListenerSupport dispatch, so one ResultNotifier can stand in for a single ResultListener. Each
 * callback passes its arguments to dispatch with a prebuilt dispatcher. Completion uses a
 * three-argument Action3 that carries quest, hero and result in the same order as onComplete's
 * parameters.
 */
package com.bririnex.shurpg;

public final class ResultNotifier extends ListenerSupport<ResultListener> implements ResultListener {

    private final Action1<ResultListener, EntityId> removedDispatcher = new Action1<ResultListener, EntityId>() {
        @Override
        public void call(ResultListener listener, EntityId arg) {
            listener.onRemoved(arg);
        }

    };
    private final Action3<ResultListener, PairKey, EntityId, ResultValue> completeDispatcher = new Action3<ResultListener, PairKey, EntityId, ResultValue>() {
        @Override
        public void call(ResultListener listener, PairKey arg1, EntityId arg2, ResultValue arg3) {
            listener.onComplete(arg1, arg2, arg3);
        }

    };

    @Override
    public void onComplete(PairKey quest, EntityId hero, ResultValue result) {
        dispatch(completeDispatcher, quest, hero, result);
    }

    @Override
    public void onRemoved(EntityId entity) {
        dispatch(removedDispatcher, entity);
    }
}
