package com.bririnex.shurpg.view;

import android.content.Context;
import android.view.ContextMenu;
import android.widget.Button;

/**
 * One button of the quick-item bar; its context menu (QuickitemView builds it) carries the slot
 * it was opened on.
 */
public class QuickSlots extends Button {
    /** The quick slot a context menu was opened on. */
    public static final class SlotMenuInfo implements ContextMenu.ContextMenuInfo {
        public final int slot;

        public SlotMenuInfo(final int slot) {
            this.slot = slot;
        }
    }

    public final int slot;
    /**
     * Built once per button and returned for every menu it opens, so the menu's handler can read
     * the slot from it.
     */
    private final SlotMenuInfo menuInfo;

    public QuickSlots(final Context context, final int slot) {
        super(context);
        this.slot = slot;
        this.menuInfo = new SlotMenuInfo(slot);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // View returns null here by default; this hands the slot to the context menu instead.
        return menuInfo;
    }
}
