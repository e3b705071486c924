package com.bririnex.shurpg;

/**
 * Two numbers, first and second; as a range, first is the upper and second the lower end.
 */
public final class IntPair {
    public final ProtectedInt first;
    public final ProtectedInt second;

    /**
     * As a range, pass the upper end first, then the lower.
     */
    public IntPair(final int first, final int second) {
        this.first = new ProtectedInt(first);
        this.second = new ProtectedInt(second);
    }

    /** The middle of the range, as the check strings write it. */
    public String encode() {
        // Integer division rounds down: first 10 and second 5 give "7".
        return String.valueOf((first.getValue() + second.getValue()) / 2);
    }
}
