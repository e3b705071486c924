package com.bririnex.shurpg;

import com.badlogic.gdx.graphics.Texture;

public class ItemInfo {
    public String name;
    public String description;
    public Texture icon;

    /**
     * equippedSlotName is accepted but not stored; only the name, description and icon are kept.
     */
    public ItemInfo(String name, String description, Texture icon, String equippedSlotName) {
        this.name = name;
        this.description = description;
        this.icon = icon;
    }

}
