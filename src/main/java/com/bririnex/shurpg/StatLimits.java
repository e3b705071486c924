package com.bririnex.shurpg;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A width and height: a sprite's grid or cell size, or the size of a map cell.
 */
public final class StatLimits {
    public final int width;
    public final int height;

    public StatLimits(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public StatLimits(final DataInputStream data, final int version) throws IOException {
        // Width comes before height in the stream, each a big-endian four-byte int.
        this(data.readInt(), data.readInt());
    }
}
