package com.bririnex.shurpg;

/**
 * An effect that an item, skill or monster applies: its kind, amount, duration and the percent
 * chance that it takes hold (null: always). A duration of 0 makes it instant: it removes the named
 * effect. sig is "mo" + amount + duration.
 */
public final class EffectSpec {
    public final EffectKey key;
    public ProtectedInt amount;
    public ProtectedInt duration;
    public final Integer chance;
    public String sig;

    /**
     * chance is kept as given, so null stays null rather than becoming 0.
     */
    public EffectSpec(final EffectKey key, final int amount, final int duration, final Integer chance) {
        this.key = key;
        this.amount = new ProtectedInt(amount);
        this.duration = new ProtectedInt(duration);
        this.chance = chance;
        // String concatenation from "mo" onward: amount 5 and duration 3 give "mo53".
        this.sig = "mo" + amount + duration;
    }

    /**
     * An instant spec is not counted down; it removes the named effect instead.
     */
    public boolean isInstant() {
        return duration.getValue() == 0;
    }

    /**
     * The duration comes from the caller, not from this spec's own duration.
     */
    public Follower createFollower(final int duration) {
        return new Follower(key, amount.getValue(), duration);
    }
}
