package com.bririnex.shurpg;

/**
 * The game's settings: full screen, the delay in ms between the steps of a battle's animations (0
 * runs them at once), and the pay server's address.
 */
public final class GameBinder {
    public boolean fullScreen = true;
    /**
     * In milliseconds; 0 runs a battle's animations at once.
     */
    public ProtectedInt animationDelay = new ProtectedInt(300);
    /** Where the gift-pack screen (calnoro01) orders packs and asks for their status. */
    public String payServer = "http://shop.example/ss05/";
    /**
     * How loot that is picked up is announced on the Android game screen: 1 and 4 a toast, 5 a
     * toast only for loot with items, 2 nothing at all.
     */
    public int displayLoot = 1;
    /** Where the quick-item bar sits: 0 bottom left, 1 bottom right. */
    public int quickbarPosition = 0;
}
