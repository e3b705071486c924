/*
 * Builds the bag tab's rows alongside two parallel lists: the items, and the slot each is worn in
 * (null for bag entries), so a tapped position maps back to its item. A tap picks one action from
 * what the item is and opens the item's screen for a result with request code 3. The result
 * handler then equips, unequips or consumes one of the item. After an equip change it rebuilds the
 * hero's stats, then redraws.
 */
package com.bririnex.shurpg.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bririnex.shurpg.BuffType;
import com.bririnex.shurpg.ItemEntry;
import com.bririnex.shurpg.ChestTile;
import com.bririnex.shurpg.GameEvent;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.SaveActions;
import com.bririnex.shurpg.activity.ItemInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The hero screen's bag tab (物品): the items worn in each slot, then the bag. A row opens the
 * item's screen with the action it allows: unequip a worn item, equip equipment, use an item that
 * has a use (as the quick slot uses one); the action comes back here (request code 3), and a
 * change of the worn items rebuilds the stats (CombatStatManager.finishPlayerTurn).
 */
public class HeroinfoActivity_Inventory extends HeroinfoTab {
    @Override
    protected void show() {
        final List<String> rows = new ArrayList<String>();
        final List<GameEvent> items = new ArrayList<GameEvent>();
        // Parallel to rows and items: the slot a worn row sits in, or null for a bag row. showItem
        // reads it to choose unequip.
        final List<BuffType.Slot> slots = new ArrayList<BuffType.Slot>();
        final String[] slotNames = getResources().getStringArray(R.array.heroinfo_slots);
        for (BuffType.Slot slot : BuffType.Slot.values()) {
            GameEvent worn = hero.bag.getEquipped(slot);
            if (worn != null) {
                // Slot names are looked up by ordinal, so the heroinfo_slots array must list them
                // in the Slot enum's order.
                rows.add(getString(R.string.heroinfo_worn, slotNames[slot.ordinal()], worn.getDisplayName(hero)));
                items.add(worn);
                slots.add(slot);
            }
        }
        for (ItemEntry.Slot entry : hero.bag.entries()) {
            rows.add(getString(R.string.heroinfo_held, entry.item.getDisplayName(hero), entry.count));
            items.add(entry.item);
            slots.add(null);
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                gameState.display.applyTo(getResources(), row, items.get(position));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showItem(items.get(position), slots.get(position));
            }
        });
    }

    /** The item's screen with the one action the item allows here (a worn item's is unequip). */
    private void showItem(GameEvent item, BuffType.Slot wornIn) {
        // A bag row whose item is the very object worn in its category's slot counts as worn, so
        // it offers unequip rather than equip.
        if (wornIn == null && item.isEquippable() && hero.bag.getEquipped(item.category.slot) == item) {
            wornIn = item.category.slot;
        }
        ItemInfoActivity.ItemAction action = ItemInfoActivity.ItemAction.none;
        int text = 0;
        if (wornIn != null) {
            action = ItemInfoActivity.ItemAction.unequip;
            text = R.string.heroinfo_unequip;
        } else if (item.isEquippable()) {
            action = ItemInfoActivity.ItemAction.equip;
            text = R.string.heroinfo_equip;
        } else if (item.isShortcut()) {
            action = ItemInfoActivity.ItemAction.use;
            text = R.string.heroinfo_use;
        }
        // When no action applies, the button text passed is null and the action stays none.
        startActivityForResult(SaveActions.itemIntent(getActivity(), item.tag, action,
                text == 0 ? null : getString(text), true, wornIn), 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancels, and a tab that was opened with no game loaded.
        if (requestCode != 3 || resultCode != Activity.RESULT_OK || hero == null) {
            return;
        }
        GameEvent item = gameState.items.find(data.getStringExtra("itemTypeID"));
        switch (ItemInfoActivity.ItemAction.valueOf(data.getStringExtra("moreaction"))) {
            case equip:
                hero.bag.equip(item.category.slot, item.tag);
                break;
            case unequip:
                hero.bag.equip(BuffType.Slot.valueOf(data.getStringExtra("inventorySlot")), null);
                break;
            // Consumes by passing a count of -1 for the item to addItems, then applies the item's
            // modifier to the hero. It returns early and skips finishPlayerTurn, which only the
            // equip and unequip cases reach.
            case use:
                if (!hero.bag.has(item.tag)) {
                    return;
                }
                ChestTile used = new ChestTile();
                used.add(item.tag, -1);
                hero.bag.addItems(used);
                components.combatStatManager.applyItemModifier(hero, null, item.modifier);
                show();
                return;
            default:
                return;
        }
        // Reached only after equip or unequip. Rebuilding the stats brings the worn items'
        // modifiers and hit effects up to date before the list is redrawn.
        components.combatStatManager.finishPlayerTurn(hero);
        show();
    }
}
