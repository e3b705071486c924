package com.bririnex.shurpg;

/**
 * Fans each EventListener callback out to every registered listener through ListenerSupport.
 */
public final class EventNotifier extends ListenerSupport<EventListener> implements EventListener {

    /**
     * One dispatcher per callback, built once and reused for every dispatch.
     */
    private final Action2<EventListener, EntityId, EventArgs> showingDispatcher = new Action2<EventListener, EntityId, EventArgs>() {
        @Override
        public void call(EventListener listener, EntityId arg1, EventArgs arg2) {
            listener.onShowing(arg1, arg2);
        }

    };
    private final Action2<EventListener, EntityId, EventArgs> shownDispatcher = new Action2<EventListener, EntityId, EventArgs>() {
        @Override
        public void call(EventListener listener, EntityId arg1, EventArgs arg2) {
            listener.onShown(arg1, arg2);
        }

    };
    private final Action2<EventListener, EntityId, EventArgs> hidingDispatcher = new Action2<EventListener, EntityId, EventArgs>() {
        @Override
        public void call(EventListener listener, EntityId arg1, EventArgs arg2) {
            listener.onHiding(arg1, arg2);
        }

    };
    private final Action2<EventListener, EntityId, EventArgs> hiddenDispatcher = new Action2<EventListener, EntityId, EventArgs>() {
        @Override
        public void call(EventListener listener, EntityId arg1, EventArgs arg2) {
            listener.onHidden(arg1, arg2);
        }

    };
    private final Action2<EventListener, EntityId, EventArgs> movingDispatcher = new Action2<EventListener, EntityId, EventArgs>() {
        @Override
        public void call(EventListener listener, EntityId arg1, EventArgs arg2) {
            listener.onMoving(arg1, arg2);
        }

    };
    private final Action2<EventListener, EntityId, EventArgs> movedDispatcher = new Action2<EventListener, EntityId, EventArgs>() {
        @Override
        public void call(EventListener listener, EntityId arg1, EventArgs arg2) {
            listener.onMoved(arg1, arg2);
        }

    };
    /**
     * Removal callbacks carry only the entity, with no event arguments.
     */
    private final Action1<EventListener, EntityId> removingDispatcher = new Action1<EventListener, EntityId>() {
        @Override
        public void call(EventListener listener, EntityId arg) {
            listener.onRemoving(arg);
        }

    };
    private final Action1<EventListener, EntityId> removedDispatcher = new Action1<EventListener, EntityId>() {
        @Override
        public void call(EventListener listener, EntityId arg) {
            listener.onRemoved(arg);
        }
    };
    /**
     * Whole-state callbacks take no arguments at all.
     */
    private final Action0<EventListener> clearedDispatcher = new Action0<EventListener>() {
        @Override
        public void call(EventListener listener) {
            listener.onCleared();
        }

    };
    private final Action0<EventListener> resetDispatcher = new Action0<EventListener>() {
        @Override
        public void call(EventListener listener) {
            listener.onReset();
        }

    };
    private final Action0<EventListener> pausedDispatcher = new Action0<EventListener>() {
        @Override
        public void call(EventListener listener) {
            listener.onPaused();
        }

    };

    /**
     * Each override forwards its arguments unchanged to the matching dispatcher.
     */
    @Override
    public void onShown(EntityId entity, EventArgs args) {
        dispatch(shownDispatcher, entity, args);
    }

    @Override
    public void onMoving(EntityId entity, EventArgs args) {
        dispatch(movingDispatcher, entity, args);
    }

    /**
     * Removal hooks dispatch only the entity id.
     */
    @Override
    public void onRemoved(EntityId entity) {
        dispatch(removedDispatcher, entity);
    }

    @Override
    public void onMoved(EntityId entity, EventArgs args) {
        dispatch(movedDispatcher, entity, args);
    }

    @Override
    public void onRemoving(EntityId entity) {
        dispatch(removingDispatcher, entity);
    }

    @Override
    public void onHidden(EntityId entity, EventArgs args) {
        dispatch(hiddenDispatcher, entity, args);
    }

    /**
     * Pause, clear and reset are broadcast without any entity.
     */
    @Override
    public void onPaused() {
        dispatch(pausedDispatcher);
    }

    @Override
    public void onShowing(EntityId entity, EventArgs args) {
        dispatch(showingDispatcher, entity, args);
    }

    @Override
    public void onHiding(EntityId entity, EventArgs args) {
        dispatch(hidingDispatcher, entity, args);
    }

    @Override
    public void onCleared() {
        dispatch(clearedDispatcher);
    }

    @Override
    public void onReset() {
        dispatch(resetDispatcher);
    }
}
