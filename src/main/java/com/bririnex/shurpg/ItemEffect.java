package com.bririnex.shurpg;

/**
 * What an effect does each time it runs: amountA goes to the AP pool, amountB to the hp pool and
 * amountC to experience; a null amount does nothing. sig is "mo" + amountB + amountA + amountC.
 */
public final class ItemEffect {
    public Integer amountA;
    public Integer amountB;
    public Integer amountC;
    public EffectTable.EffectType type;
    public String sig;

    public ItemEffect(final Integer amountA, final Integer amountB, final Integer amountC, final EffectTable.EffectType type) {
        this.amountA = amountA;
        this.amountB = amountB;
        this.amountC = amountC;
        this.type = type;
        this.sig = "mo" + amountB + amountA + amountC;
    }
}
