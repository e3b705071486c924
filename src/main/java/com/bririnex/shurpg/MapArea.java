/*
 * A tile rectangle given by its top-left corner and size, with a point test.
 */
package com.bririnex.shurpg;

/**
 * A rectangle of tiles on a map.
 */
public final class MapArea {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public MapArea(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean contains(final EntryValue point) {
        // Edges at x + width and y + height fall outside; width 0 contains nothing.
        return point.x >= x && point.x < x + width && point.y >= y && point.y < y + height;
    }
}
