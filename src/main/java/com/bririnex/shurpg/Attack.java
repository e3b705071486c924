package com.bririnex.shurpg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Two values, base (the maximum) and current, used for the pools (hp, ap and mana) and the
 * damage ranges (current to base). hash is current + "mo" and follows every change of current.
 */
public final class Attack {
    public ProtectedInt base = new ProtectedInt(0);
    public ProtectedInt current = new ProtectedInt(0);
    /**
     * Must match current: every later write to current goes through setCurrent, which rebuilds it.
     */
    public String hash = "0mo";
    /** A damage range rather than a pool: the two addValue forms raise its two ends. */
    private boolean isRange;

    public Attack() {
    }

    /** A damage range (strike, cast), from current (the low end) to base (the high end). */
    public static Attack range() {
        final Attack range = new Attack();
        range.isRange = true;
        return range;
    }

    public Attack(final int base, final int current) {
        set(base, current);
    }

    public Attack(final DataInputStream data, final int version) throws IOException {
        read(data, version);
    }

    public void read(final DataInputStream data, final int version) throws IOException {
        // Base is read before current, the order write uses; swapping them breaks saved games.
        final int savedBase = data.readInt();
        set(savedBase, data.readInt());
    }

    public void write(final DataOutputStream data, final int version) throws IOException {
        data.writeInt(base.getValue());
        data.writeInt(current.getValue());
    }

    public void set(final int base, final int current) {
        this.base = new ProtectedInt(base);
        // Both holders are replaced, and current goes through setCurrent so hash follows.
        setCurrent(current);
    }

    public void set(final Attack other) {
        set(other.base.getValue(), other.current.getValue());
    }

    private void setCurrent(final int value) {
        current = new ProtectedInt(value);
        hash = value + "mo";
    }

    /** The middle of the range. */
    public int getValue() {
        // Integer division rounds down: a range of 3 to 6 gives 4.
        return (base.getValue() + current.getValue()) / 2;
    }

    public int getCurrent() {
        return current.getValue();
    }

    /** Adds to current; without allowOverflow current stops at base. */
    public void add(final int amount, final boolean allowOverflow) {
        int value = current.getValue() + amount;
        if (!allowOverflow && value > base.getValue()) {
            value = base.getValue();
        }
        setCurrent(value);
    }

    /**
     * Raises (or lowers) a pool's maximum; a damage range's low end instead, where an item's
     * strike or cast bonus goes.
     */
    public void addValue(final int amount) {
        if (isRange) {
            setCurrent(current.getValue() + amount);
        } else {
            // Only base moves, so a lowered maximum can leave current above it until clampToBase.
            base = base.plus(amount);
        }
    }

    /**
     * Adds to a pool's current, which with allowOverflow may pass base; a damage range's high end
     * instead, where an item's strikeMax or castMax bonus goes.
     */
    public void addValue(final int amount, final boolean allowOverflow) {
        if (isRange) {
            // For ranges the roles swap: addValue(int) moves the low end in current, this form the
            // high end in base.
            base = base.plus(amount);
        } else {
            add(amount, allowOverflow);
        }
    }

    /** Adds to base and current; neither goes below 0. */
    public void addValue(final int baseAmount, final int currentAmount) {
        // Each is floored at 0 on its own, so current may still end above base.
        base = new ProtectedInt(Math.max(0, base.getValue() + baseAmount));
        setCurrent(Math.max(0, current.getValue() + currentAmount));
    }

    /**
     * Adds to current, between 0 and base unless allowOverflow. A gain on a full pool is refused
     * unless stack is set. Returns whether current changed.
     */
    public boolean tryAdd(final int amount, final boolean stack, final boolean allowOverflow) {
        // Only gains are refused on a full pool; a loss always goes through.
        if (amount == 0 || (amount > 0 && isFull() && !stack)) {
            return false;
        }
        final int before = current.getValue();
        int value = Math.max(0, before + amount);
        if (!allowOverflow && amount > 0 && value > base.getValue()) {
            // Math.max keeps a current already above base from dropping: with stack, current 12,
            // base 10 and +3 stay 12 and return false.
            value = Math.max(before, base.getValue());
        }
        setCurrent(value);
        return value != before;
    }

    /** Takes amount from current, never below 0 unless allowNegative. */
    public void take(final int amount, final boolean allowNegative) {
        final int value = current.getValue() - amount;
        // With allowNegative, 5 minus 8 leaves -3; without it, 0.
        setCurrent(allowNegative ? value : Math.max(0, value));
    }

    /**
     * Brings a current above base back down to base (after a bonus to the maximum ended) and tells
     * whether it did; a current at or below base is left as it is.
     */
    public boolean clampToBase() {
        if (current.getValue() <= base.getValue()) {
            return false;
        }
        setCurrent(base.getValue());
        return true;
    }

    public boolean isFull() {
        return current.getValue() >= base.getValue();
    }

    public boolean isReady() {
        return isFull();
    }

    public void fill() {
        setCurrent(base.getValue());
    }

    public void drain() {
        setCurrent(0);
    }
}
