package com.bririnex.shurpg;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The maps of the world by name, and the world map's segments: groups of maps with the place of
 * each map in its segment (res/xml/worldmap.xml).
 */
public final class WorldMap {
    /** One part of the world map: the maps in it and the tile position of each. */
    public static final class Segment {
        public final String id;
        /**
         * Keeps the order the XML lists the maps; a repeated id keeps its first place and takes
         * the last position.
         */
        public final Map<String, EntryValue> positions = new LinkedHashMap<String, EntryValue>();

        public Segment(final String id) {
            this.id = id;
        }
    }

    private final Map<String, PairKey> maps = new LinkedHashMap<String, PairKey>();
    public final Map<String, Segment> segments = new LinkedHashMap<String, Segment>();

    /**
     * Replaces every map; of two maps with one name, the later wins.
     */
    public void setMaps(final Collection<PairKey> list) {
        maps.clear();
        for (final PairKey map : list) {
            maps.put(map.name, map);
        }
    }

    /** The map with that name (the name of its .tmx file), or null. */
    public PairKey getMap(final String name) {
        return maps.get(name);
    }
}
