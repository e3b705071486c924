package com.bririnex.shurpg;

import java.util.Random;

/**
 * Random rolls for battles: percent chances and damage within a range. interruptRate is the
 * percent chance that an enemy interrupts the player's move.
 */
public final class Dice {
    private static final Random RANDOM = new Random();
    public static final ProtectedInt interruptRate = new ProtectedInt(20);

    public static boolean chance(final int percent) {
        // nextInt(100) gives 0 to 99, so 0 percent never hits and 100 or more always does.
        return RANDOM.nextInt(100) < percent;
    }

    /** A value from the range's current (lower) end to its base (upper) end. */
    public static int roll(final Attack range) {
        final int low = Math.min(range.current.getValue(), range.base.getValue());
        final int high = Math.max(range.current.getValue(), range.base.getValue());
        // The ends are ordered first, so a reversed range still rolls inclusively: 3 to 6 gives 3,
        // 4, 5 or 6.
        return low + RANDOM.nextInt(high - low + 1);
    }
}
