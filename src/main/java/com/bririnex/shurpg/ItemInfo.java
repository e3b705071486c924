package com.bririnex.shurpg;

import com.badlogic.gdx.graphics.Texture;

public class ItemInfo {
    public String name;
    public String key;
    public Texture icon;

    /**
     * iconName is accepted but not stored; only the name, key and icon are kept.
     */
    public ItemInfo(String name, String key, Texture icon, String iconName) {
        this.name = name;
        this.key = key;
        this.icon = icon;
    }

}
