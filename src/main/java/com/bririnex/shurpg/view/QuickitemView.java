package com.bririnex.shurpg.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.ItemEntry;
import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.GameBinder;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.MapCell;
import com.bririnex.shurpg.QuickSlot;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.Recorder;

import java.util.List;

/**
 * The quick-item bar: one button per quick slot (ItemController.quickSlots) showing its item and how
 * many the hero holds; a tap uses one, a long press opens the slot's menu (assign an item of the
 * bag that can go on a quick slot, or clear the slot), which the activity set as listener handles.
 */
public class QuickitemView extends LinearLayout implements View.OnClickListener, View.OnCreateContextMenuListener, Recorder.Listener {
    private final AppComponents components;
    private final GameState gameState;
    private final QuickSlots[] buttons;
    private Activity listener;

    public QuickitemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final CalnoroApplication app = CalnoroApplication.getApp(context);
        components = app.getComponents();
        gameState = app.getPlayer();
        // The button count is fixed when the view is built; button i always shows quick slot i.
        buttons = new QuickSlots[components.items.quickSlots.length];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new QuickSlots(context, i);
            buttons[i].setOnClickListener(this);
            buttons[i].setOnCreateContextMenuListener(this);
            addView(buttons[i]);
        }
    }

    /** The activity whose onContextItemSelected gets the slots' menu choices. */
    public void setListener(final Activity listener) {
        // Until this is set, a long press builds no menu.
        this.listener = listener;
    }

    /** Bottom left, or bottom right when the settings say so. */
    public void setPosition(final GameBinder settings) {
        // Gravity is set only under FrameLayout params; in any other parent, nothing changes.
        // quickbarPosition 1 means right, and any other value means left.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) getLayoutParams()).gravity = Gravity.BOTTOM
                    | (settings.quickbarPosition == 1 ? Gravity.RIGHT : Gravity.LEFT);
            requestLayout();
        }
    }

    public void attach() {
        components.combatStatManager.recorder.addListener(this);
        refresh();
    }

    public void detach() {
        components.combatStatManager.recorder.removeListener(this);
    }

    public void refresh() {
        for (final QuickSlots button : buttons) {
            final QuickSlot quick = components.items.quickSlots[button.slot];
            // -1 marks an empty slot. The count shown is clamped to 0, as in "name×0".
            final int count = quick == null ? -1 : components.items.heldCount(quick.item);
            button.setText(quick == null ? "空" : quick.getName() + "×" + Math.max(count, 0));
            // An empty slot stays enabled; a slot whose item the hero no longer holds is disabled.
            button.setEnabled(quick == null || count > 0);
        }
    }

    /** Back from a dialog (the slot's menu): the slots may have changed. */
    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            refresh();
        }
    }

    @Override
    public void onClick(final View v) {
        // Redrawn after use so the held count drops at once.
        components.items.useSlot(((QuickSlots) v).slot);
        refresh();
    }

    @Override
    public void onPoolsChanged(final MapCell cell) {
        refresh();
    }

    /** The assign submenu lists the bag's quick items, each under its index in the bag. */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        // No menu is built without a listener or a game in play.
        if (listener == null || gameState.renderState == null) {
            return;
        }
        listener.getMenuInflater().inflate(R.menu.quick_slot_menu, menu);
        final SubMenu assign = menu.findItem(R.id.quick_menu_assign).getSubMenu();
        final List<ItemEntry.Slot> bag = gameState.renderState.stats.bag.entries();
        // Each menu item's id is the item's index in the bag, not a running count, so the handler
        // can find it in entries(). Indices of items that cannot go on a quick slot are skipped.
        for (int i = 0; i < bag.size(); i++) {
            if (bag.get(i).item.isShortcut()) {
                assign.add(R.id.quick_menu_assign_group, i, Menu.NONE, bag.get(i).item.getName());
            }
        }
    }
}
