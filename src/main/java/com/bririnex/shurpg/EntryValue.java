/*
 * Holds a mutable tile position that can be copied, compared, tested for closeness and saved or
 * loaded as two ints; the version argument is accepted but not consulted.
 */
package com.bririnex.shurpg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A tile position on the map.
 */
public final class EntryValue {
    public int x;
    public int y;

    public EntryValue() {
    }

    public EntryValue(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public EntryValue(final EntryValue other) {
        assign(other);
    }

    public EntryValue(final DataInputStream data, final int version) throws IOException {
        read(data, version);
    }

    public void assign(final EntryValue other) {
        x = other.x;
        y = other.y;
    }

    /**
     * A null other gives false rather than throwing.
     */
    public boolean sameAs(final EntryValue other) {
        return other != null && x == other.x && y == other.y;
    }

    /** True for the eight tiles around this one. */
    public boolean isAdjacent(final EntryValue other) {
        // Diagonals count: (3,4) and (4,5) are adjacent, (3,4) and (5,4) are not. other must not
        // be null, because after sameAs fails the line reads other.x.
        return !sameAs(other) && Math.abs(x - other.x) <= 1 && Math.abs(y - other.y) <= 1;
    }

    /**
     * Reads x then y, the same order write uses; swapping either side would transpose every loaded
     * position.
     */
    public void read(final DataInputStream data, final int version) throws IOException {
        x = data.readInt();
        y = data.readInt();
    }

    public void write(final DataOutputStream data, final int version) throws IOException {
        data.writeInt(x);
        data.writeInt(y);
    }
}
