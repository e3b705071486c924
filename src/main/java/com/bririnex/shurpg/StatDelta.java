package com.bririnex.shurpg;

/**
 * A set of stat changes, applied by CombatStatManager.applyStatDelta and applyEquipmentDelta. A new
 * one changes nothing; sig covers the bonuses in the order applyStatDelta checks them.
 */
public final class StatDelta {
    /**
     * Each bonus has its own ProtectedInt starting at 0, so no two deltas share a value and a
     * fresh delta applies as no change.
     */
    public ProtectedInt guardBonus = new ProtectedInt(0);
    public ProtectedInt gaugeBonus = new ProtectedInt(0);
    public ProtectedInt apBonus = new ProtectedInt(0);
    public ProtectedInt hpBonus = new ProtectedInt(0);
    public ProtectedInt atkBonus = new ProtectedInt(0);
    public ProtectedInt defBonus = new ProtectedInt(0);
    public ProtectedInt strikeMaxBonus = new ProtectedInt(0);
    public ProtectedInt strikeBonus = new ProtectedInt(0);
    public ProtectedInt agilityBonus = new ProtectedInt(0);
    public ProtectedInt armorBonus = new ProtectedInt(0);
    public ProtectedInt extraBonus = new ProtectedInt(0);
    public ProtectedInt mpBonus = new ProtectedInt(0);
    public ProtectedInt magicAtkBonus = new ProtectedInt(0);
    public ProtectedInt magicArmorBonus = new ProtectedInt(0);
    public ProtectedInt castMaxBonus = new ProtectedInt(0);
    public ProtectedInt castBonus = new ProtectedInt(0);
    public ProtectedInt magicStrengthBonus = new ProtectedInt(0);
    public ProtectedInt focusBonus = new ProtectedInt(0);
    /**
     * If a bonus is added or reordered, keep sig in the order applyStatDelta checks the bonuses.
     */
    public String sig = "mo00000000000000000";
}
