package com.bririnex.shurpg;

import com.badlogic.gdx.math.Vector2;

/** Directions on the screen for the hero's eight-direction sprites. */
public final class Pathfinder {
    /**
     * The direction from one point to another in eighths of a turn, y up: 0 up, 1 up-right, 2
     * right, 3 down-right, 4 down, 5 down-left, 6 left, 7 up-left.
     */
    public static int direction(final Vector2 from, final Vector2 to) {
        // atan2 takes dx before dy, so 0° points up and angles grow clockwise.
        final double angle = Math.toDegrees(Math.atan2(to.x - from.x, to.y - from.y));
        // Adding 360 keeps the angle positive. For example, left gives -90, then 270 / 45 = 6.
        return (int) Math.round((angle + 360) / 45) % 8;
    }

    public static float length(final float x, final float y) {
        return (float) Math.sqrt(x * x + y * y);
    }
}
