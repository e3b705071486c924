package com.bririnex.shurpg;

/**
 * What an effect does each time it runs: apAmount goes to the AP pool, hpAmount to the hp pool and
 * expAmount to experience; a null amount does nothing. sig is "mo" + hpAmount + apAmount + expAmount.
 */
public final class ItemEffect {
    public Integer apAmount;
    public Integer hpAmount;
    public Integer expAmount;
    public EffectTable.EffectType type;
    public String sig;

    public ItemEffect(final Integer apAmount, final Integer hpAmount, final Integer expAmount, final EffectTable.EffectType type) {
        this.apAmount = apAmount;
        this.hpAmount = hpAmount;
        this.expAmount = expAmount;
        this.type = type;
        // A null amount concatenates as "null": hp 5, ap null and exp 10 give "mo5null10".
        this.sig = "mo" + hpAmount + apAmount + expAmount;
    }
}
