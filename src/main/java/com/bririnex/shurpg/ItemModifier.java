package com.bririnex.shurpg;

/**
 * What using an item (or a monster's hit) does: effects on the user, effects on the other side,
 * and a direct change.
 */
public final class ItemModifier {
    /**
     * Either array is null when its key is missing from the data.
     */
    public EffectSpec[] selfEffects;
    public EffectSpec[] otherEffects;
    public ItemEffect effect;
}
