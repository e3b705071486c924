/*
 * Callbacks for an item being selected or moved to a position.
 */
package com.bririnex.shurpg;

public interface ItemListener {
    void onItemSelected(Item.ItemId id);
    void onItemMoved(Item.ItemId id, int posX, int posY);
}
