/*
 * Passes item selection and move callbacks on to listeners through the inherited ListenerSupport
 * dispatch, so one ItemNotifier can stand in for a single ItemListener. Each callback hands a
 * prebuilt dispatcher and its arguments to dispatch.
 */
package com.bririnex.shurpg;

public final class ItemNotifier extends ListenerSupport<ItemListener> implements ItemListener {

    private final Action3<ItemListener, Item.ItemId, Integer, Integer> moveDispatcher = new Action3<ItemListener, Item.ItemId, Integer, Integer>() {
        @Override
        public void call(ItemListener listener, Item.ItemId arg1, Integer arg2, Integer arg3) {
            listener.onItemMoved(arg1, arg2, arg3);
        }
    };
    private final Action1<ItemListener, Item.ItemId> selectDispatcher = new Action1<ItemListener, Item.ItemId>() {
        @Override
        public void call(ItemListener listener, Item.ItemId arg) {
            listener.onItemSelected(arg);
        }

    };

    @Override
    public void onItemSelected(Item.ItemId id) {
        dispatch(selectDispatcher, id);
    }

    @Override
    public void onItemMoved(Item.ItemId id, int posX, int posY) {
        // posX and posY are autoboxed to Integer here to fit Action3, and unboxed again when the
        // dispatcher calls onItemMoved.
        dispatch(moveDispatcher, id, posX, posY);
    }
}
