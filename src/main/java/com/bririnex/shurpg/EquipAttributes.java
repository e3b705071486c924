package com.bririnex.shurpg;

/**
 * What an equipped item gives while it is worn: timed effects and stat bonuses.
 */
public final class EquipAttributes {
    /**
     * Applied for as long as the item is worn, like the bonuses.
     */
    public EffectSpec[] effects;
    public StatDelta bonuses;
}
