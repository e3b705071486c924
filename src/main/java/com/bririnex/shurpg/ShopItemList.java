package com.bririnex.shurpg;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * The icons a shop's lists show, loaded once by drawable id (GameState.display.buildItemList).
 */
public final class ShopItemList {
    private final HashMap<Integer, Drawable> icons = new HashMap<Integer, Drawable>();

    /**
     * Only TileIcons.Items.buildItemList fills the list here. A second put with the same id
     * replaces the earlier icon.
     */
    void put(final int id, final Drawable icon) {
        icons.put(id, icon);
    }

    /** The icon with that drawable id, or null when it was not loaded. */
    public Drawable get(final int id) {
        return icons.get(id);
    }
}
