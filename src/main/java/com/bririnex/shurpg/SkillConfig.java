package com.bririnex.shurpg;

import com.bririnex.shurpg.PlayerStats.StatType;

/**
 * One skill of the SkillTable: its id, level cap, how it is learned, its stat effects and, for
 * each of the four keyjianxia02 tiers, the unlock level that learning it needs.
 */
public final class SkillConfig {
    public enum SkillFlags {
        alwaysShown, onlyByQuests, firstLevelRequiresQuest
    }

    /** A stat that each level of the skill raises. */
    public static final class SkillEffect {
        public final StatType stat;
        public final int perLevel;
        public final int max;

        private SkillEffect(final StatType stat, final int perLevel, final int max) {
            this.stat = stat;
            this.perLevel = perLevel;
            this.max = max;
        }

        public static SkillEffect of(final StatType stat, final int perLevel, final int max) {
            return new SkillEffect(stat, perLevel, max);
        }
    }

    public final SkillTable.SkillId id;
    public final ProtectedInt maxLevel;
    public final SkillFlags flags;
    public final SkillEffect[] effects;
    public final int[] requirements;

    public SkillConfig(final SkillTable.SkillId id, final int maxLevel, final SkillFlags flags,
                       final SkillEffect[] effects, final int[] requirements) {
        this.id = id;
        this.maxLevel = new ProtectedInt(maxLevel);
        this.flags = flags;
        this.effects = effects;
        this.requirements = requirements;
    }

    /**
     * A maxLevel of 0 or below means the skill has no level cap.
     */
    public boolean hasMaxLevel() {
        return maxLevel.getValue() > 0;
    }

    /** Whether the skill can be held at that level. */
    public boolean allows(final PlayerStats player, final int level) {
        // Only the cap decides; the player is not read. With maxLevel 5, level 5 passes and level
        // 6 fails. With no cap, every level passes.
        return !hasMaxLevel() || level <= maxLevel.getValue();
    }
}
