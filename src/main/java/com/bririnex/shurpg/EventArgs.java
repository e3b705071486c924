/*
 * Carries one immutable result per strike or cast to the battle callbacks. Every field is final
 * and set only by the single constructor, so a result is never edited after it is built. The
 * constructor takes each skill directly followed by its value, although the fields are declared as
 * all eight skills and then all eight values.
 */
package com.bririnex.shurpg;

/**
 * The result of one strike or cast in a battle: whether it hit, was critical, its damage, whether
 * the target died, whether it was a spell (bigHit), and up to eight skills that took part, each with
 * its value.
 */
public final class EventArgs {
    /**
     * A missed physical action: no hit, no damage, no death, every skill slot null with value 0.
     */
    public static final EventArgs NONE = new EventArgs(false, false, 0, false, false, null, 0, null, 0, null, 0, null, 0,
            null, 0, null, 0, null, 0, null, 0);
    /**
     * The same empty result, but with bigHit true, so a miss is reported as a spell.
     */
    public static final EventArgs NONE_SPELL = new EventArgs(false, false, 0, false, true, null, 0, null, 0, null, 0, null, 0,
            null, 0, null, 0, null, 0, null, 0);

    public final boolean hit;
    public final boolean critical;
    public final int damage;
    public final boolean targetDead;
    public final boolean bigHit;
    /**
     * An unused slot holds null, and its value is 0.
     */
    public final SkillTable.SkillId skillA;
    public final SkillTable.SkillId skillB;
    public final SkillTable.SkillId skillC;
    public final SkillTable.SkillId skillD;
    public final SkillTable.SkillId skillE;
    public final SkillTable.SkillId skillF;
    public final SkillTable.SkillId skillG;
    public final SkillTable.SkillId skillH;
    /**
     * Each value belongs to the skill with the same letter: skillAValue goes with skillA.
     */
    public final int skillAValue;
    public final int skillBValue;
    public final int skillCValue;
    public final int skillDValue;
    public final int skillEValue;
    public final int skillFValue;
    public final int skillGValue;
    public final int skillHValue;

    /**
     * The order is hit, critical, damage, targetDead, bigHit, and then eight skill and value
     * pairs. Swapping a skill with its own value will not compile, but swapping two whole pairs
     * compiles and quietly changes which letter each skill lands on.
     */
    public EventArgs(final boolean hit, final boolean critical, final int damage, final boolean targetDead,
                     final boolean bigHit, final SkillTable.SkillId skillA, final int skillAValue, final SkillTable.SkillId skillB, final int skillBValue, final SkillTable.SkillId skillC, final int skillCValue, final SkillTable.SkillId skillD, final int skillDValue, final SkillTable.SkillId skillE, final int skillEValue, final SkillTable.SkillId skillF, final int skillFValue, final SkillTable.SkillId skillG, final int skillGValue, final SkillTable.SkillId skillH, final int skillHValue) {
        this.hit = hit;
        this.critical = critical;
        this.damage = damage;
        this.targetDead = targetDead;
        this.bigHit = bigHit;
        this.skillA = skillA;
        this.skillAValue = skillAValue;
        this.skillB = skillB;
        this.skillBValue = skillBValue;
        this.skillC = skillC;
        this.skillCValue = skillCValue;
        this.skillD = skillD;
        this.skillDValue = skillDValue;
        this.skillE = skillE;
        this.skillEValue = skillEValue;
        this.skillF = skillF;
        this.skillFValue = skillFValue;
        this.skillG = skillG;
        this.skillGValue = skillGValue;
        this.skillH = skillH;
        this.skillHValue = skillHValue;
    }
}
