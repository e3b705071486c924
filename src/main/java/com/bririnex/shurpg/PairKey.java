package com.bririnex.shurpg;

import java.util.ArrayList;
import java.util.List;

/**
 * A map of the world: its name, size, monster teams and the loot lying on it. entry is the corner
 * opposite the origin: entry.x is the width and entry.y the height, in tiles.
 */
public final class PairKey {
    public final String name;
    public final EntryValue entry;
    /**
     * Empty rather than null, so findEntity can loop before any teams are set; it is replaced
     * whole, not grown.
     */
    public Team[] teams = new Team[0];
    public final List<ChestTile> drops = new ArrayList<ChestTile>();
    /** The tiles the map's collision polygons cover. */
    public final List<EntryValue> walls = new ArrayList<EntryValue>();

    public PairKey(final String name, final StatLimits size) {
        this.name = name;
        this.entry = new EntryValue(size.width, size.height);
    }

    /** A new loot bag for the tile at point. */
    public ChestTile dropAt(final EntryValue point) {
        // Only builds the bag: it is on the map only after addDrop.
        final ChestTile drop = new ChestTile();
        drop.position.assign(point);
        return drop;
    }

    public void addDrop(final ChestTile drop) {
        drops.add(drop);
    }

    /** Equipment lying on the map. */
    public final List<Equipment> equipment = new ArrayList<Equipment>();

    public ChestTile chestAt(final EntryValue point) {
        // Linear scan where the first match wins, so of two bags on one tile only the
        // earlier-added one is found.
        for (final ChestTile drop : drops) {
            if (drop.position.sameAs(point)) {
                return drop;
            }
        }
        return null;
    }

    public Equipment equipmentAt(final EntryValue point) {
        for (final Equipment item : equipment) {
            if (item.position.sameAs(point)) {
                return item;
            }
        }
        return null;
    }

    public boolean isWall(final EntryValue point) {
        for (final EntryValue wall : walls) {
            if (wall.sameAs(point)) {
                return true;
            }
        }
        return false;
    }

    /** The monster or NPC standing on the tile, or null. */
    public EntityId findEntity(final EntryValue point) {
        // Teams are searched in array order and members in list order; the first one on the tile
        // wins.
        for (final Team team : teams) {
            for (final EntityId member : team.members) {
                if (member.position.sameAs(point)) {
                    return member;
                }
            }
        }
        return null;
    }
}
