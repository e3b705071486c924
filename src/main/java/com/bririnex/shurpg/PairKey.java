package com.bririnex.shurpg;

import java.util.ArrayList;
import java.util.List;

/**
 * A map of the world: its name, size, monster teams and the loot lying on it.
 */
public final class PairKey {
    public final String name;
    public final StatLimits size;
    public Team[] teams = new Team[0];
    public final List<ChestTile> drops = new ArrayList<ChestTile>();

    public PairKey(final String name, final StatLimits size) {
        this.name = name;
        this.size = size;
    }

    /** A new loot bag for the tile at point. */
    public ChestTile dropAt(final EntryValue point) {
        final ChestTile drop = new ChestTile();
        drop.position.assign(point);
        return drop;
    }

    public void addDrop(final ChestTile drop) {
        drops.add(drop);
    }
}
