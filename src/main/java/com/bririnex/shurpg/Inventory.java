package com.bririnex.shurpg;

import java.util.Collection;

/**
 * Operations for changing coins, items and equipment held by an entity.
 */
public interface Inventory {
    void addCoins(int l);

    void renameEntity(EntityId entity, String nickname);

    void addItem(ChestTile index);

    void addEquipment(Equipment index);

    /**
     * The collection forms take one quantity that applies to every tile.
     */
    void addItems(Collection<ChestTile> entities, int newQuantity);

    void removeItem(ChestTile index);

    void removeEquipment(Equipment index);

    void removeItems(Collection<ChestTile> entities, int newQuantity);

    void unequip(Equipment quantity);

    void consume(EntityId entity);

    void clearAll();
}
