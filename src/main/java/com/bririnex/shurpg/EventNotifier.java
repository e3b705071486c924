/*
 * Acts as a single EventListener that passes every combat, movement, removal, flight and
 * action-point callback on to listeners through the inherited ListenerSupport dispatch. Each
 * callback picks a prebuilt dispatcher field and hands it, with its arguments, to dispatch. The
 * dispatcher's call method then invokes the same-named method on the listener it is given. The
 * dispatchers are final fields built once per notifier, so no callback creates a new dispatcher
 * object. Three dispatcher shapes match the callback forms: entity plus event arguments, entity
 * alone, or no arguments.
 */
package com.bririnex.shurpg;

/**
 * Extending ListenerSupport for EventListener while also implementing EventListener lets this
 * object be registered wherever one listener is expected and still fan the callback out to many.
 */
public final class EventNotifier extends ListenerSupport<EventListener> implements EventListener {

    /**
     * The six Action2 dispatchers share one shape: each forwards arg1 and arg2 to its listener
     * method without changing them, and only the method called differs.
     */
    private final Action2<EventListener, EntityId, EventArgs> heroAttackResultDispatcher = new Action2<EventListener, EntityId, EventArgs>() {
        @Override
        public void call(EventListener listener, EntityId arg1, EventArgs arg2) {
            listener.onHeroAttackResult(arg1, arg2);
        }

    };
    private final Action2<EventListener, EntityId, EventArgs> heroMissedDispatcher = new Action2<EventListener, EntityId, EventArgs>() {
        @Override
        public void call(EventListener listener, EntityId arg1, EventArgs arg2) {
            listener.onHeroMissed(arg1, arg2);
        }

    };
    private final Action2<EventListener, EntityId, EventArgs> monsterAttackResultDispatcher = new Action2<EventListener, EntityId, EventArgs>() {
        @Override
        public void call(EventListener listener, EntityId arg1, EventArgs arg2) {
            listener.onMonsterAttackResult(arg1, arg2);
        }

    };
    private final Action2<EventListener, EntityId, EventArgs> monsterMissedDispatcher = new Action2<EventListener, EntityId, EventArgs>() {
        @Override
        public void call(EventListener listener, EntityId arg1, EventArgs arg2) {
            listener.onMonsterMissed(arg1, arg2);
        }

    };
    private final Action2<EventListener, EntityId, EventArgs> allyAttackResultDispatcher = new Action2<EventListener, EntityId, EventArgs>() {
        @Override
        public void call(EventListener listener, EntityId arg1, EventArgs arg2) {
            listener.onAllyAttackResult(arg1, arg2);
        }

    };
    private final Action2<EventListener, EntityId, EventArgs> allyMissedDispatcher = new Action2<EventListener, EntityId, EventArgs>() {
        @Override
        public void call(EventListener listener, EntityId arg1, EventArgs arg2) {
            listener.onAllyMissed(arg1, arg2);
        }

    };
    /**
     * These callbacks carry only the entity, with no event arguments.
     */
    private final Action1<EventListener, EntityId> monsterMovedDispatcher = new Action1<EventListener, EntityId>() {
        @Override
        public void call(EventListener listener, EntityId arg) {
            listener.onMonsterMoved(arg);
        }

    };
    private final Action1<EventListener, EntityId> removedDispatcher = new Action1<EventListener, EntityId>() {
        @Override
        public void call(EventListener listener, EntityId arg) {
            listener.onRemoved(arg);
        }
    };
    /**
     * The flight and AP callbacks take no arguments at all.
     */
    private final Action0<EventListener> fleeStartedDispatcher = new Action0<EventListener>() {
        @Override
        public void call(EventListener listener) {
            listener.onFleeStarted();
        }

    };
    private final Action0<EventListener> notEnoughApDispatcher = new Action0<EventListener>() {
        @Override
        public void call(EventListener listener) {
            listener.onNotEnoughAp();
        }

    };
    private final Action0<EventListener> fleeFailedDispatcher = new Action0<EventListener>() {
        @Override
        public void call(EventListener listener) {
            listener.onFleeFailed();
        }

    };

    /**
     * Every override has this same form. Because this final class implements EventListener, a new
     * interface method needs an override here, plus a dispatcher field of the matching Action
     * arity to hand to dispatch.
     */
    @Override
    public void onHeroMissed(EntityId entity, EventArgs args) {
        dispatch(heroMissedDispatcher, entity, args);
    }

    @Override
    public void onAllyAttackResult(EntityId entity, EventArgs args) {
        dispatch(allyAttackResultDispatcher, entity, args);
    }

    @Override
    public void onRemoved(EntityId entity) {
        // onRemoved takes only the entity, like onMonsterMoved, so it uses an Action1 dispatcher
        // rather than the two-argument form.
        dispatch(removedDispatcher, entity);
    }

    @Override
    public void onAllyMissed(EntityId entity, EventArgs args) {
        dispatch(allyMissedDispatcher, entity, args);
    }

    @Override
    public void onMonsterMoved(EntityId entity) {
        dispatch(monsterMovedDispatcher, entity);
    }

    @Override
    public void onMonsterMissed(EntityId entity, EventArgs args) {
        dispatch(monsterMissedDispatcher, entity, args);
    }

    /**
     * Flight and AP callbacks are broadcast without any entity.
     */
    @Override
    public void onFleeFailed() {
        // An Action0 dispatcher receives only the listener, so dispatch is called with the
        // dispatcher alone.
        dispatch(fleeFailedDispatcher);
    }

    @Override
    public void onHeroAttackResult(EntityId entity, EventArgs args) {
        dispatch(heroAttackResultDispatcher, entity, args);
    }

    @Override
    public void onMonsterAttackResult(EntityId entity, EventArgs args) {
        dispatch(monsterAttackResultDispatcher, entity, args);
    }

    @Override
    public void onFleeStarted() {
        dispatch(fleeStartedDispatcher);
    }

    @Override
    public void onNotEnoughAp() {
        dispatch(notEnoughApDispatcher);
    }
}
