package com.bririnex.shurpg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One timed effect on a map cell: its kind, amount and remaining duration. sig is "mo" + amount +
 * duration.
 */
public final class Follower {
    public final EffectKey key;
    public ProtectedInt amount;
    public ProtectedInt duration;
    public String sig;

    /**
     * The sig is built from the values as given, the same way EffectSpec builds its own.
     */
    public Follower(final EffectKey key, final int amount, final int duration) {
        this.key = key;
        this.amount = new ProtectedInt(amount);
        this.duration = new ProtectedInt(duration);
        this.sig = "mo" + amount + duration;
    }

    public Follower(final DataInputStream data, final GameState state, final int version) throws IOException {
        // Reads the effect's name, amount and duration in the order write puts them.
        this(state.actorConditions.find(data.readUTF()), data.readInt(), data.readInt());
    }

    public void write(final DataOutputStream data, final int version) throws IOException {
        // The effect is saved by name and found again by name in actorConditions on loading.
        data.writeUTF(key.name);
        data.writeInt(amount.getValue());
        data.writeInt(duration.getValue());
    }

    /** A timed effect counts down; a persistent one stays until it is removed. */
    public boolean isDone() {
        return !key.isPersistent;
    }
}
