package com.bririnex.shurpg;

/** An item put on a quick slot of the game screen: using the slot uses one of that item. */
public final class QuickSlot {
    public final GameEvent item;

    public QuickSlot(final GameEvent item) {
        this.item = item;
    }

    /**
     * item must be non-null.
     */
    public String getName() {
        return item.getName();
    }
}
