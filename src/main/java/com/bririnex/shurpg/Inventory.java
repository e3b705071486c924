/*
 * Declares inventory operations for chest loot and equipment: adding, removing and clearing them,
 * singly or as counted collections, plus unequipping, consuming, and hero-defeat and dialog
 * callbacks.
 */
package com.bririnex.shurpg;

import java.util.Collection;

public interface Inventory {
    void onHeroDefeated(int lostExperience);

    void onDialog(EntityId entity, String message);

    void addItem(ChestTile loot);

    void addEquipment(Equipment equipment);

    void addItems(Collection<ChestTile> loot, int count);

    void removeItem(ChestTile loot);

    void removeEquipment(Equipment equipment);

    void removeItems(Collection<ChestTile> loot, int count);

    void unequip(Equipment equipment);

    void consume(EntityId entity);

    void clearAll();
}
