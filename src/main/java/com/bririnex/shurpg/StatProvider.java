package com.bririnex.shurpg;

import java.util.Random;

/**
 * The game's stat constants and its percent rolls. A level-up adds one of the stat amounts below
 * (CombatStatManager.applyStatKind); each is used only where its md5 check matches. The rank rises
 * every step levels from base.
 */
public final class StatProvider {
    /**
     * One unseeded Random serves every roll, so rolls differ from run to run.
     */
    private static final Random RANDOM = new Random();

    public static final ProtectedInt base = new ProtectedInt(0);
    /**
     * With base 0 and step 10, the rank rises at levels 10, 20, 30 and so on.
     */
    public static final ProtectedInt step = new ProtectedInt(10);
    public static final ProtectedInt FLOOR_BASE = new ProtectedInt(50);
    public static final ProtectedInt FIRST_RATIO_BASE = new ProtectedInt(25);
    public static final ProtectedInt SECOND_RATIO_BASE = new ProtectedInt(19);

    public static final ProtectedInt attackChance = new ProtectedInt(40);
    public static final ProtectedInt blockChance = new ProtectedInt(40);
    public static final ProtectedInt mattackChance = new ProtectedInt(40);
    public static final ProtectedInt mblockChance = new ProtectedInt(40);
    public static final ProtectedInt health = new ProtectedInt(0);
    public static final ProtectedInt attackDamage = new ProtectedInt(0);
    public static final ProtectedInt mattackDamage = new ProtectedInt(0);
    public static final ProtectedInt damageResistance = new ProtectedInt(0);
    public static final ProtectedInt mdamageResistance = new ProtectedInt(0);
    public static final ProtectedInt criticalSkill = new ProtectedInt(0);
    public static final ProtectedInt meili = new ProtectedInt(0);

    /** A null amount counts as 0. */
    public static int scale(final Integer amount) {
        // Unboxing a null Integer would throw, hence the check.
        return amount == null ? 0 : amount;
    }

    /** True with the given percent chance plus the bonus; a null chance always holds. */
    public static boolean roll(final Integer chance, final int bonus) {
        // nextInt(100) gives 0 to 99. With chance 40 and bonus 10, 50 of the 100 outcomes hold. A
        // sum of 100 or more always holds, and 0 or below never does.
        return chance == null || RANDOM.nextInt(100) < chance + bonus;
    }

    /** True with the given percent chance. */
    public static boolean check(final int percent) {
        // A percent of 0 never holds; 100 or more always does.
        return RANDOM.nextInt(100) < percent;
    }
}
