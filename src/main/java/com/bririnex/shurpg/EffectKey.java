package com.bririnex.shurpg;

/**
 * A kind of timed effect: an actor condition from the game data. onStart runs on the pass after an
 * action, onEnd on the pass before it, and activeEffect on every stat refresh.
 */
public final class EffectKey {
    /**
     * Only these three kinds exist; a condition that names none is a buff (the default below).
     */
    public enum Kind {
        blood, buff, debuff
    }

    public String name;
    public Kind kind = Kind.buff;
    public boolean isPersistent;
    public boolean isGlobal;
    public ItemEffect onStart;
    public ItemEffect onEnd;
    public ItemEffect activeEffect;
}
