package com.bririnex.shurpg;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * How maps are drawn: the tile size of the maps (32 pixels), the size of a tile on the screen, and
 * the frames of the map tilesets.
 */
public final class MapData {
    public final int tileSize = 32;
    /**
     * The frame id of the first cell of each map tileset, by the tileset's image name as the
     * maps name it (for example "map_grass.jpg"); a tile's frame is that id plus its index in the
     * tileset. Filled by TileImageRegistry.transformMaps.
     */
    public final Map<String, Integer> tilesetPaths = new HashMap<String, Integer>();
    /** The size of a tile on the screen in pixels, after load. */
    public int viewTileSize = tileSize;

    /** Scales the tiles to the screen's density. */
    public void load(final Resources res) {
        // Density 1.5 gives 48 pixels and 0.75 gives 24. The floor of 1 keeps a tile from
        // shrinking to nothing at very small densities.
        viewTileSize = Math.max(1, Math.round(tileSize * res.getDisplayMetrics().density));
    }
}
