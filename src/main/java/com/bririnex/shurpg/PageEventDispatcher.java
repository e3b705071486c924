/*
 * Forwards each Inventory event to the listeners held by ListenerSupport. Each Inventory method
 * passes a prebuilt caller object and its own arguments to the inherited dispatch, and that caller
 * invokes the same Inventory method on a single listener. Because the dispatcher itself implements
 * Inventory, it can be handed to code that expects one Inventory and will relay every call it
 * receives. The caller objects are final fields created once per dispatcher, so dispatching an
 * event creates no new caller. Which listeners are reached, and in what order, is decided by
 * dispatch in ListenerSupport.
 */
package com.bririnex.shurpg;

import java.util.Collection;

public final class PageEventDispatcher extends ListenerSupport<Inventory>
        implements Inventory {
    /**
     * Adapts the two-argument dialog call to the generic dispatch shape, so the dispatcher only
     * has to know how to invoke one listener.
     */
    private final ListenerSupport.TwoArgCall<Inventory, EntityId, String> dialogCaller =
        new ListenerSupport.TwoArgCall<Inventory, EntityId, String>() {
            @Override
            public void call(Inventory listener, EntityId entity, String message) {
                listener.onDialog(entity, message);
            }
        };

    @Override
    public void onDialog(EntityId entity, String message) {
        // Passes the entity and message through unchanged to each listener.
        dispatch(dialogCaller, entity, message);
    }

    /**
     * Built like dialogCaller but uses the one-argument call shape, because consume carries only
     * the entity.
     */
    private final ListenerSupport.OneArgCall<Inventory, EntityId> consumeCaller =
        new ListenerSupport.OneArgCall<Inventory, EntityId>() {
            @Override
            public void call(Inventory listener, EntityId entity) {
                listener.consume(entity);
            }
        };

    @Override
    public void consume(EntityId entity) {
        dispatch(consumeCaller, entity);
    }

    /**
     * Each event needs its own caller even when the argument types match. removeEquipmentCaller,
     * unequipCaller and addEquipmentCaller all take an Equipment and differ only in the listener
     * method they call, so pairing a method with the wrong caller would still compile.
     */
    private final ListenerSupport.OneArgCall<Inventory, Equipment> removeEquipmentCaller =
        new ListenerSupport.OneArgCall<Inventory, Equipment>() {
            @Override
            public void call(Inventory listener, Equipment equipment) {
                listener.removeEquipment(equipment);
            }
        };

    @Override
    public void removeEquipment(Equipment equipment) {
        dispatch(removeEquipmentCaller, equipment);
    }

    private final ListenerSupport.OneArgCall<Inventory, Equipment> unequipCaller =
        new ListenerSupport.OneArgCall<Inventory, Equipment>() {
            @Override
            public void call(Inventory listener, Equipment equipment) {
                listener.unequip(equipment);
            }
        };

    @Override
    public void unequip(Equipment equipment) {
        dispatch(unequipCaller, equipment);
    }

    private final ListenerSupport.OneArgCall<Inventory, Equipment> addEquipmentCaller =
        new ListenerSupport.OneArgCall<Inventory, Equipment>() {
            @Override
            public void call(Inventory listener, Equipment equipment) {
                listener.addEquipment(equipment);
            }
        };

    @Override
    public void addEquipment(Equipment equipment) {
        dispatch(addEquipmentCaller, equipment);
    }

    private final ListenerSupport.OneArgCall<Inventory, ChestTile> removeItemCaller =
        new ListenerSupport.OneArgCall<Inventory, ChestTile>() {
            @Override
            public void call(Inventory listener, ChestTile item) {
                listener.removeItem(item);
            }
        };

    @Override
    public void removeItem(ChestTile item) {
        dispatch(removeItemCaller, item);
    }

    private final ListenerSupport.OneArgCall<Inventory, ChestTile> addItemCaller =
        new ListenerSupport.OneArgCall<Inventory, ChestTile>() {
            @Override
            public void call(Inventory listener, ChestTile item) {
                listener.addItem(item);
            }
        };

    @Override
    public void addItem(ChestTile item) {
        dispatch(addItemCaller, item);
    }

    /**
     * The count is declared as Integer because the generic call takes object arguments.
     * removeItems autoboxes its int count at dispatch, and this caller unboxes it again, so a
     * count of 3 reaches each listener as 3.
     */
    private final ListenerSupport.TwoArgCall<Inventory, Collection<ChestTile>, Integer>
        removeItemsCaller =
            new ListenerSupport.TwoArgCall<Inventory, Collection<ChestTile>, Integer>() {
                @Override
                public void call(Inventory listener, Collection<ChestTile> items, Integer count) {
                    listener.removeItems(items, count);
                }
            };

    @Override
    public void removeItems(Collection<ChestTile> items, int count) {
        dispatch(removeItemsCaller, items, count);
    }

    /**
     * Mirrors removeItemsCaller for additions; the item collection is handed to listeners as the
     * same reference that addItems received.
     */
    private final ListenerSupport.TwoArgCall<Inventory, Collection<ChestTile>, Integer>
        addItemsCaller =
            new ListenerSupport.TwoArgCall<Inventory, Collection<ChestTile>, Integer>() {
                @Override
                public void call(Inventory listener, Collection<ChestTile> items, Integer count) {
                    listener.addItems(items, count);
                }
            };

    @Override
    public void addItems(Collection<ChestTile> items, int count) {
        dispatch(addItemsCaller, items, count);
    }

    /**
     * clearAll carries no data, so it uses the no-argument call shape and the caller only names
     * the listener method.
     */
    private final ListenerSupport.NoArgCall<Inventory> clearAllCaller =
        new ListenerSupport.NoArgCall<Inventory>() {
            @Override
            public void call(Inventory listener) {
                listener.clearAll();
            }
        };

    @Override
    public void clearAll() {
        dispatch(clearAllCaller);
    }

    /**
     * The lost experience is boxed for the generic call. Unboxing a null Integer would throw, but
     * onHeroDefeated only ever passes a primitive int.
     */
    private final ListenerSupport.OneArgCall<Inventory, Integer> heroDefeatedCaller =
        new ListenerSupport.OneArgCall<Inventory, Integer>() {
            @Override
            public void call(Inventory listener, Integer lostExperience) {
                listener.onHeroDefeated(lostExperience);
            }
        };

    @Override
    public void onHeroDefeated(int lostExperience) {
        // The int is autoboxed when it is passed to dispatch, and heroDefeatedCaller unboxes it
        // before calling the listener.
        dispatch(heroDefeatedCaller, lostExperience);
    }

}
