/*
 * Recomputes a player's stats from the equipped weapon, shield, companion card and other slots
 * plus learned skill levels, decides and performs skill learning, and turns combat events into
 * status effects. applyEquipmentStats reads the bag slots and passes each item through per-stat
 * helpers, which add a percentage of the item's bonus plus a roll term to PlayerStats fields via
 * scalePercent. Learning runs tryLearnSkill, then canLearnSkill, then learnSkill, which raises the
 * level and flushes through components.combatStatManager. The combat hooks read effective skill
 * levels or numeric entries of an argument list and deliver effects through sendEffect. Many
 * instance methods take the current player from gameState.renderState.stats rather than from a
 * parameter.
 */
package com.bririnex.shurpg;

import java.security.MessageDigest;
import java.util.List;

/**
 * Skill effect calculator.
 *
 * Recalculates equipment and skill bonuses into player stats,
 * handles skill learning checks and sends combat effects.
 */
public final class BattleCalculator
{
    /**
     * components carries the event channel used to flush stats and send effects. gameState is the state
     * against which effective skill levels are resolved.
     */
    private final AppComponents components;
    private final GameState gameState;

    /**
     * Both collaborators are kept for the object's lifetime. Instance methods reach the player
     * through gameState.renderState.stats and send stat flushes and effects through
     * components.combatStatManager.
     */
    public BattleCalculator(AppComponents components, GameState gameState) {
        this.components = components;
        this.gameState  = gameState;
    }

    // ── Scale a base value by a percentage chosen by the base's sign ─────────
    private static int scalePercent(int base, int enableScale, int disableScale) {
        // Zero needs no scaling and returns at once, so neither percentage matters for it.
        if (base == 0) return 0;
        // Positive bases use enableScale and negative ones use disableScale. Every call in this
        // class passes 0 as disableScale, so a negative bonus total adds nothing: a base of -50
        // gives raw 0 and a result of 0.
        int raw = base > 0 ? base * enableScale : base * disableScale;
        // The percentage is applied by dividing by 100 and flooring, which rounds positive results
        // down and negative ones away from zero. Base 7 at 15 percent gives raw 105, then 1.05,
        // then 1. Base 250 at 12 percent gives exactly 30.
        return (int)Math.floor(raw / 100.0f);
    }

    // Damage dealt by an effect; zero when its target is disabled
    public static int calcHitDamage(EffectSpec spec, PlayerStats player) {
        // A dead player returns zero before getNoBonus is consulted. getNoBonus also yields zero,
        // so both paths give the same result.
        if (player.isDead()) return 0;
        return getNoBonus(spec, player);
    }

    // Skill level for the item's skill reference
    private static int skillLevelOf(PlayerStats stats, GameEvent event) {
        SkillTable.SkillId entry = findSkillEntry(event.skill);
        // A skill reference with no table entry counts as level 0, which makes applyAllBonuses
        // pass a zero percentage to every helper.
        if (entry == null) return 0;
        return stats.getSkillLevel(entry);
    }

    // Passive bonus from an ItemDef entry; always zero
    public static int getBaseBonus(ItemEntry.Slot entry, PlayerStats stats) {
        return 0;
    }

    // Look up the SkillId for a skill reference; always null
    public static SkillTable.SkillId findSkillEntry(SkillRef key) {
        // The key is marked before the result is returned, so a null key fails here with a
        // NullPointerException rather than returning null.
        key.markUsed();
        return null;
    }

    // First six hex digits of the MD5 digest of the string's low bytes
    public static String md5Prefix(String s) {
        MessageDigest md5;
        try {
            // If the MD5 algorithm cannot be obtained, the stack trace is printed and an empty
            // string is returned, which tryLearnSkill would then store as the rankHash.
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] chars = s.toCharArray();
        // One byte per char, so the digest input has the same length as the string.
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // Each char is cut to its low 8 bits, so any character above U+00FF maps to the same
            // byte as some Latin-1 character. For the ASCII strings built in tryLearnSkill, this
            // equals the US-ASCII encoding.
            bytes[i] = (byte) chars[i];
        }
        // An MD5 digest is 16 bytes, which become 32 hex characters below.
        byte[] digest = md5.digest(bytes);
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Java bytes are signed, so the mask maps them to 0..255 before formatting. A byte of
            // -1 becomes 255 and prints as ff.
            int b = digest[i] & 0xff;
            if (b < 16) {
                // Integer.toHexString drops leading zeros, so values below 16 get a leading 0 to
                // keep two characters per byte. 10 becomes 0a, not a.
                hex.append("0");
            }
            hex.append(Integer.toHexString(b));
        }
        // Only the first six hex characters are kept, that is, the first three digest bytes.
        return hex.toString().substring(0, 6);
    }

    // Recalculate equipment and skill bonuses into stats
    public static void applyEquipmentStats(PlayerStats stats, GameState state) {
        // Every step adds onto the values already in stats, except hp and mp, which are replaced.
        // Running this twice on the same object therefore adds each bonus twice.
        GameEvent weapon;
        GameEvent shield;
        GameEvent shenyu;
        GameEvent zmoka;
        // Any slot may be empty (null). Each section below runs only when the slots it relies on
        // are filled.
        weapon = stats.bag.getEquipped(BuffType.Slot.weapon);
        shield = stats.bag.getEquipped(BuffType.Slot.shield);
        shenyu = stats.bag.getEquipped(BuffType.Slot.shenyu);
        zmoka  = stats.bag.getEquipped(BuffType.Slot.zmoka);
        // The companion section runs only when the zmoka slot holds an item, and it finds the card
        // by that item's tag.
        if (zmoka != null) {
            CharacterCard card = state.cards.find(zmoka.tag);
            // The card is wrapped as an EntityId so its stats can be read through the MapCell
            // accessors used in the signature below.
            MapCell pet = new EntityId(card);
            // The card's stats must match its stored signature, else the pending stats are dropped
            String signature = "mo" + pet.maxHp() + pet.stamina() + pet.hp.getValue() + pet.atk.getValue() + pet.strike.getValue() + pet.def.getValue() + pet.dodge.getValue() + pet.agility.getValue() + pet.armor.getValue() + pet.mana() + pet.mp.getValue() + pet.magicAtk.getValue() + pet.cast.getValue() + pet.magicArmor.getValue() + pet.magicStrength.getValue() + card.requiredItem.getValue();
            // The pieces are joined as decimal text, not summed, because the expression starts
            // with a String: values 10 and 5 give mo105. On a mismatch the partner is cleared and
            // the method returns at once. None of the later equipment, skill, tier or keyjianxia05
            // bonuses are then applied in this call.
            if (!signature.equals(card.signature)) {
                state.renderState.partner = null;
                return;
            }
            // visionRange is divided by 4005 in float arithmetic. A visionRange of 801 gives a
            // ratio of about 0.2.
            double ratio = stats.stats.visionRange.getValue() / 4005.0f;
            // The card's stats are shared only when the ratio is strictly between 0.001 and 0.4.
            // With a ratio of 0.2, the four stats below each gain 30 percent of the card's value,
            // so a card armor of 500 adds 150.
            if (ratio < 0.4 && ratio > 0.001) {
                // Each product is truncated toward zero by the int cast.
                stats.agility  = stats.agility.plus((int)((float)pet.agility.getValue() * (ratio + 0.1)));
                stats.armor        = stats.armor.plus((int)((float)pet.armor.getValue() * (ratio + 0.1)));
                stats.magicArmor   = stats.magicArmor.plus((int)((float)pet.magicArmor.getValue() * (ratio + 0.1)));
                stats.magicStrength  = stats.magicStrength.plus((int)((float)pet.magicStrength.getValue() * (ratio + 0.1)));
                // guard.base uses the larger factor of ratio plus 0.3, applied to the card's
                // maxHp. With ratio 0.2 and maxHp 1000, that adds 500.
                stats.guard.base = stats.guard.base.plus((int)((float)pet.maxHp() * (ratio + 0.3)));
            }
            // The mjdaofa skills use the effective level resolved against the given state, not the
            // raw learned level, and every use of a level in a formula asks for it again.
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa01, state)>0)
            {
                // mjdaofa01 adds 1.5 percent per level of the card's strike and cast, with the
                // current and base parts handled separately. At level 4, a card strike current of
                // 2000 adds 2000 × 0.06 = 120.
                stats.strike.current = stats.strike.current.plus((int)((float)pet.strike.current.getValue() * 0.015*stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa01,state)));
                stats.strike.base = stats.strike.base.plus((int)((float)pet.strike.base.getValue() * 0.015*stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa01,state)));
                stats.cast.current   = stats.cast.current.plus((int)((float)pet.cast.current.getValue() * 0.015*stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa01,state)));
                stats.cast.base = stats.cast.base.plus((int)((float)pet.cast.base.getValue() * 0.015*stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa01,state)));
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa03,state)>0)
            {
                // mjdaofa03 adds 1.5 percent per level of the card's guard base to the player's
                // guard base.
                stats.guard.base = stats.guard.base.plus((int)((float)pet.guard.base.getValue() * 0.015*stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa03,state)));
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa04,state)>0)
            {
                // This adds 4 percent per effective level of the card's magicStrength and armor.
                stats.magicStrength = stats.magicStrength.plus((int)((float)pet.magicStrength.getValue() * 0.04*stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa04,state)));
                stats.armor   = stats.armor.plus((int)((float)pet.armor.getValue() * 0.04*stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa04,state)));
            }
        }
        // mjdaofa02 sits outside the companion section, so it adds 0.15 dodge per effective level
        // even when the zmoka slot is empty. Level 3 adds 0.45.
        if (stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa02,state)>0)
        {
            stats.dodge = stats.dodge.plus(stats.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa02,state)*0.15f);
        }
        // These are the defaults for the keyjianxia02 tier bonus. They are only ever applied
        // through the tierSignature check further down.
        int agilityBonus = 40;
        int magicBonus = 0;
        int attackBonus = 0;
        // This section needs both slots filled and both items equippable, as decided by
        // bothEquipped.
        if (bothEquipped(weapon, shield)) {
            if (shield.attrs != null) {
                // hp and mp are replaced, not added to, by the larger of the two items' bonuses. A
                // weapon hpBonus of 300 and a shield hpBonus of 450 set hp to 450.
                stats.hp = new ProtectedInt(java.lang.Math.max(weapon.attrs.bonuses.hpBonus.getValue(), shield.attrs.bonuses.hpBonus.getValue()));
                stats.dodge = stats.dodge.plus(shield.attrs.bonuses.extraBonus.getValue());
                stats.mp = new ProtectedInt(java.lang.Math.max(weapon.attrs.bonuses.mpBonus.getValue(), shield.attrs.bonuses.mpBonus.getValue()));
                // ssneigong02 scales all nine of the shield's stat bonuses by 12 percent per
                // effective level. At level 5 that is 60 percent, so a shield atkBonus of 200 adds
                // 120 atk.
                if (stats.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong02, state) > 0) {
                    int percent = stats.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong02, state) * 12;
                    applyAtkBonus(stats, shield, percent, 0);
                    applyAgilityBonus(stats, shield, percent, 0);
                    applyDefBonus(stats, shield, percent, 0);
                    applyStrikeBonus(stats, shield, percent, 0);
                    applyMagicAtkBonus(stats, shield, percent, 0);
                    applyMagicArmorBonus(stats, shield, percent, 0);
                    applyCastBonus(stats, shield, percent, 0);
                    applyArmorBonus(stats, shield, percent, 0);
                    applyMagicStrengthBonus(stats, shield, percent, 0);
                }
                if (shenyu!=null)
                {
                    // The shenyu item's tag picks a fixed percentage of the shield's strike and
                    // cast bonuses: 68, 40, 24 or 12. The checks are exact string matches tried in
                    // order, and any other tag adds nothing.
                    if (shenyu.tag.equals("yufabao0504"))
                    {
                        applyStrikeBonus(stats, shield, 68, 0);
                        applyCastBonus(stats, shield, 68, 0);
                    }
                    else if (shenyu.tag.equals("yufabao0503"))
                    {
                        applyStrikeBonus(stats, shield, 40, 0);
                        applyCastBonus(stats, shield, 40, 0);
                    }
                    else if (shenyu.tag.equals("yufabao0502"))
                    {
                        applyStrikeBonus(stats, shield, 24, 0);
                        applyCastBonus(stats, shield, 24, 0);
                    }
                    else if (shenyu.tag.equals("yufabao0501"))
                    {
                        applyStrikeBonus(stats, shield, 12, 0);
                        applyCastBonus(stats, shield, 12, 0);
                    }
                }
            }
        }
        // The jswugong skills scale the weapon's bonuses by 15 percent per level for strike, cast,
        // atk and magicAtk, and by 20 percent for agility and magicArmor. With jswugong35 at level
        // 2, a weapon agilityBonus of 100 adds 40.
        if (weapon != null && weapon.attrs != null) {
            boolean hasSkills = stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong29, state) > 0;
            if (hasSkills) {
                applyStrikeBonus(stats, weapon, stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong29, state) * 15, 0);
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong30, state) > 0) {
                applyCastBonus(stats, weapon, stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong30, state) * 15, 0);
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong33, state) > 0) {
                applyAtkBonus(stats, weapon, stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong33, state) * 15, 0);
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong34, state) > 0) {
                applyMagicAtkBonus(stats, weapon, stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong34, state) * 15, 0);
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong35, state) > 0) {
                applyAgilityBonus(stats, weapon, stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong35, state) * 20, 0);
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong36, state) > 0) {
                applyMagicArmorBonus(stats, weapon, stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong36, state) * 20, 0);
            }
        }
        // The same jswugong skills are applied again to the shield, so with both items equipped
        // each one adds its own scaled bonus.
        if (shield != null && shield.attrs != null) {
            boolean hasSkills = stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong29, state) > 0;
            if (hasSkills) {
                applyStrikeBonus(stats, shield, stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong29, state) * 15, 0);
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong30, state) > 0) {
                applyCastBonus(stats, shield, stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong30, state) * 15, 0);
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong33, state) > 0) {
                applyAtkBonus(stats, shield, stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong33, state) * 15, 0);
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong34, state) > 0) {
                applyMagicAtkBonus(stats, shield, stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong34, state) * 15, 0);
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong35, state) > 0) {
                applyAgilityBonus(stats, shield, stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong35, state) * 20, 0);
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong36, state) > 0) {
                applyMagicArmorBonus(stats, shield, stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong36, state) * 20, 0);
            }
        }
        if (weapon != null) {
            if (weapon.attrs != null) {
                // wdjianfa05 scales the weapon's strike, atk and agility bonuses by 15 percent per
                // level. ssjianfa01 does the same for cast, magicAtk and magicArmor.
                boolean hasSkills = stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa05, state) > 0;
                if (hasSkills) {
                    applyStrikeBonus(stats, weapon, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa05, state) * 15, 0);
                    applyAtkBonus(stats, weapon, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa05, state) * 15, 0);
                    applyAgilityBonus(stats, weapon, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa05, state) * 15, 0);
                }
                if (stats.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa01, state) > 0) {
                    applyCastBonus(stats, weapon, stats.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa01, state) * 15, 0);
                    applyMagicAtkBonus(stats, weapon, stats.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa01, state) * 15, 0);
                    applyMagicArmorBonus(stats, weapon, stats.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa01, state) * 15, 0);
                }
            }
            // The weapon's shenyu percentages of 50, 40, 24 or 12 are checked even when
            // weapon.attrs is null, but each helper then returns early. Unlike the shield's shenyu
            // block, this one does not need a shield equipped.
            if (shenyu!=null)
            {if (shenyu.tag.equals("yufabao0504"))
            {
                applyStrikeBonus(stats, weapon, 50, 0);
                applyCastBonus(stats, weapon, 50, 0);
            }
            else if (shenyu.tag.equals("yufabao0503"))
            {
                applyStrikeBonus(stats, weapon, 40, 0);
                applyCastBonus(stats, weapon, 40, 0);
            }
            else if (shenyu.tag.equals("yufabao0502"))
            {
                applyStrikeBonus(stats, weapon, 24, 0);
                applyCastBonus(stats, weapon, 24, 0);
            }
            else if (shenyu.tag.equals("yufabao0501"))
            {
                applyStrikeBonus(stats, weapon, 12, 0);
                applyCastBonus(stats, weapon, 12, 0);
            }}
        }
        if (shield != null && shield.attrs != null) {
            // The wdjianfa05 and ssjianfa01 bonuses are applied to the shield as a separate item.
            boolean hasSkills = stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa05, state) > 0;
            if (hasSkills) {
                applyStrikeBonus(stats, shield, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa05, state) * 15, 0);
                applyAtkBonus(stats, shield, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa05, state) * 15, 0);
                applyAgilityBonus(stats, shield, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa05, state) * 15, 0);
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa01, state) > 0) {
                applyCastBonus(stats, shield, stats.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa01, state) * 15, 0);
                applyMagicAtkBonus(stats, shield, stats.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa01, state) * 15, 0);
                applyMagicArmorBonus(stats, shield, stats.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa01, state) * 15, 0);
            }
        }
        // keyjianxia02 progress grants flat bonuses, checked against a built signature string
        String tierSignature="mo";
        // Tiers are tested from unlock value 97 down to 81, and only the first match is used. A
        // player with several unlocked gets just the values of the first one in this order.
        if (stats.isUnlocked("keyjianxia02", 97))
        {
            agilityBonus = 400;
            // Each branch appends its three values to tierSignature in the order agility, magic,
            // attack. Tier 97 gives mo40012000400.
            tierSignature+=400;
            magicBonus = 12000;
            tierSignature+=magicBonus;
            attackBonus = 400;
            tierSignature+=attackBonus;
        }
        else if (stats.isUnlocked("keyjianxia02", 96))
        {
            agilityBonus = 300;
            tierSignature+=300;
            magicBonus = 8000;
            tierSignature+=magicBonus;
            attackBonus = 300;
            tierSignature+=attackBonus;
        }
        else if (stats.isUnlocked("keyjianxia02", 89))
        {
            agilityBonus = 250;
            tierSignature+=250;
            magicBonus = 6000;
            tierSignature+=magicBonus;
            attackBonus = 250;
            tierSignature+=attackBonus;
        }
        else if (stats.isUnlocked("keyjianxia02", 88))
        {
            agilityBonus = 200;
            tierSignature+=200;
            magicBonus = 5000;
            tierSignature+=magicBonus;
            attackBonus = 200;
            tierSignature+=attackBonus;
        }
        else if (stats.isUnlocked("keyjianxia02", 87))
        {
            agilityBonus = 160;
            tierSignature+=160;
            magicBonus = 4500;
            tierSignature+=magicBonus;
            attackBonus = 160;
            tierSignature+=attackBonus;
        }
        else if (stats.isUnlocked("keyjianxia02", 86))
        {
            agilityBonus = 150;
            tierSignature+=150;
            magicBonus = 4000;
            tierSignature+=magicBonus;
            attackBonus = 150;
            tierSignature+=attackBonus;
        }
        else if (stats.isUnlocked("keyjianxia02", 85))
        {
            agilityBonus = 120;
            tierSignature+=120;
            magicBonus = 4000;
            tierSignature+=magicBonus;
            attackBonus = 120;
            tierSignature+=attackBonus;
        }
        else if (stats.isUnlocked("keyjianxia02", 84))
        {
            agilityBonus = 100;
            tierSignature+=100;
            magicBonus = 3000;
            tierSignature+=magicBonus;
            attackBonus = 100;
            tierSignature+=attackBonus;
        }
        else if (stats.isUnlocked("keyjianxia02", 83))
        {
            agilityBonus = 80;
            tierSignature+=80;
            magicBonus = 3000;
            tierSignature+=magicBonus;
            attackBonus = 80;
            tierSignature+=attackBonus;
        }
        else if (stats.isUnlocked("keyjianxia02", 82))
        {
            agilityBonus = 60;
            tierSignature+=60;
            magicBonus = 2000;
            tierSignature+=magicBonus;
            attackBonus = 60;
            tierSignature+=attackBonus;
        }
        else if (stats.isUnlocked("keyjianxia02", 81))
        {
            agilityBonus = 40;
            tierSignature+=40;
            magicBonus = 2000;
            tierSignature+=magicBonus;
            attackBonus = 40;
            tierSignature+=attackBonus;
        }
        // When no tier is unlocked, tierSignature stays "mo" while the right side is "mo4000" (the defaults
        // 40, 0 and 0). So the default agility of 40 is never added. Each tier branch appends
        // exactly the three values it assigns, in the same order, so the check holds only while
        // the two stay in step.
        if (tierSignature.equals("mo"+agilityBonus+magicBonus+attackBonus))
        {
            // agilityBonus raises magicStrength and armor. attackBonus raises strike and cast, in
            // both their current and base parts. magicBonus raises guard.base. With tier 81 these
            // are +40, +40 and +2000.
            stats.magicStrength = stats.magicStrength.plus(agilityBonus);
            stats.armor   = stats.armor.plus(agilityBonus);
            stats.strike.current = stats.strike.current.plus(attackBonus);
            stats.strike.base = stats.strike.base.plus(attackBonus);
            stats.cast.current   = stats.cast.current.plus(attackBonus);
            stats.cast.base = stats.cast.base.plus(attackBonus);
            stats.guard.base = stats.guard.base.plus(magicBonus);
        }
        // This flat bonus sits outside the tier chain and the tierSignature check, so it applies even when no
        // tier is unlocked.
        if (stats.isUnlocked("keyjianxia05",789))
        {
            // Because this is in the same method, it is skipped when the companion signature check
            // has already returned early.
            stats.guard.base = stats.guard.base.plus(1000000);
        }
    }

    // Apply equipment atk bonus
    private static void applyAtkBonus(PlayerStats stats, GameEvent item, int enableScale, int disableScale) {
        // Items without attrs add nothing.
        if (item.attrs == null) return;
        // The roll term is daysElapsed modulo roll1Range, times roll1Scale. A zero range skips it,
        // which also avoids the ArithmeticException that modulo by zero throws. daysElapsed 17,
        // range 5 and scale 3 give 2 × 3 = 6.
        int bonus = (item.roll1Range.getValue() != 0)
            ? (stats.daysElapsed.getValue() % item.roll1Range.getValue()) * item.roll1Scale.getValue() : 0;
        // The roll is added to the base bonus before scaling. An atkBonus of 100 plus a roll of 6
        // at 30 percent gives 31.8, floored to 31.
        stats.atk = stats.atk.plus(scalePercent(item.attrs.bonuses.atkBonus.getValue() + bonus, enableScale, disableScale));
    }

    // Percentage check delegated to StatProvider
    public static boolean rollChance(int percent) {
        // How the percentage is decided is left to StatProvider.check. Callers here pass 40 or 50.
        return StatProvider.check(percent);
    }

    // Both weapon and shield equipped simultaneously?
    public static boolean bothEquipped(GameEvent weapon, GameEvent shield) {
        // Null slots fail first, so isEquippable is only called on items that are present.
        if (weapon == null) return false;
        if (shield == null) return false;
        return weapon.isEquippable() && shield.isEquippable();
    }

    // Base bonus for an Effect; always zero
    private static int getNoBonus(EffectSpec spec, PlayerStats player) {
        return 0;
    }

    // Passive bonus for an item entry; always zero
    public static int itemBonus(ItemEntry.Slot item, PlayerStats stats) {
        if (stats == null) return 0;
        // The resolve call is made only for its effect. Its result is discarded, and zero is
        // returned either way.
        NewGameContext.resolve(item.item.tag);
        return 0;
    }

    // Apply the active item's atk, agility and def bonuses scaled by its skill level
    public static void applyAllBonuses(PlayerStats stats) {
        // The active item comes from ItemController. With no active item, the stats are left
        // unchanged.
        GameEvent weapon = ItemController.getActiveItem(stats);
        if (weapon == null) return;
        // One level drives all three percentages. Level 0 makes every scale 0, so every positive
        // bonus adds nothing.
        int level = skillLevelOf(stats, weapon);
        // Each percentage is a SkillTable constant times the level. A constant of 5 at level 3
        // gives 15 percent.
        applyAtkBonus(stats, weapon, SkillTable.TWENTY_FIRST.getValue() * level, 0);
        applyAgilityBonus(stats, weapon, SkillTable.TWENTY_SECOND.getValue() * level, 0);
        applyDefBonus(stats, weapon, SkillTable.TWENTY_THIRD.getValue() * level, 0);
    }

    // Apply equipment agility bonuses
    private static void applyAgilityBonus(PlayerStats stats, GameEvent item, int enableScale, int disableScale) {
        if (item.attrs == null) return;
        // Agility uses the same daysElapsed and roll1 terms as atk, so both get the same roll for
        // the same item.
        int bonus = (item.roll1Range.getValue() != 0)
            ? (stats.daysElapsed.getValue() % item.roll1Range.getValue()) * item.roll1Scale.getValue() : 0;
        stats.agility = stats.agility.plus(scalePercent(item.attrs.bonuses.agilityBonus.getValue() + bonus, enableScale, disableScale));
    }

    // Whether the next level of a skill can be learned now
    public static boolean canLearnSkill(PlayerStats player, SkillConfig skill) {
        // Rank, level limit and quest flags are checked in that order. Any failure refuses
        // learning before the unlock requirements are read.
        if (!player.isRankReached()) return false;
        // This check uses the raw learned level, not the effective level used by matchesSkillSlot.
        if (!passesSkillRequirements(player, skill)) return false;
        if (skill.flags == SkillConfig.SkillFlags.onlyByQuests) return false;
        // With firstLevelRequiresQuest, a player without the skill is refused here. Once the
        // player has it, later levels go through the checks below.
        if (skill.flags == SkillConfig.SkillFlags.firstLevelRequiresQuest && !player.hasSkill(skill.id)) return false;
        // The requirements array is read at indexes 0 to 3, so it must hold at least four entries.
        int[] conditions = skill.requirements;
        // A requirement of 660 in any slot, together with keyjianxia02 660 unlocked, allows
        // learning and skips the tier checks.
        if ((conditions[0] == 660 || conditions[1] == 660 || conditions[2] == 660 || conditions[3] == 660)
                && player.isUnlocked("keyjianxia02", 660)) {
            return true;
        }
        // All four requirements being zero means there is no unlock requirement.
        if (conditions[0] == 0 && conditions[1] == 0 && conditions[2] == 0 && conditions[3] == 0) return true;
        // The player's keyjianxia02 tier picks one requirement slot: 100 selects slot 0, 200 slot
        // 1 and 300 slot 2. Otherwise 400 must be unlocked and slot 3 is used. The tests run in
        // that order, so a player with both 100 and 200 is checked against slot 0.
        if (player.isUnlocked("keyjianxia02", 100)) {
            return player.isUnlocked("keyjianxia02", skill.requirements[0]);
        } else if (player.isUnlocked("keyjianxia02", 200)) {
            return player.isUnlocked("keyjianxia02", skill.requirements[1]);
        } else if (player.isUnlocked("keyjianxia02", 300)) {
            return player.isUnlocked("keyjianxia02", skill.requirements[2]);
        } else {
            // A player without 100, 200 or 300 who also lacks 400 is refused outright.
            return player.isUnlocked("keyjianxia02", 400) && player.isUnlocked("keyjianxia02", skill.requirements[3]);
        }
    }

    // The skill's effective level must equal the expected one and its next level must be allowed
    private boolean matchesSkillSlot(PlayerStats player, SkillConfig skill, int expectedLevel) {
        int level;
        // Unlike passesSkillRequirements, this compares the effective level resolved against this
        // object's gameState.
        level = player.getEffectiveSkillLevel(skill.id, this.gameState);
        // The expectedLevel passed to tryLearnSkillAt arrives here as the expected effective level; a
        // mismatch returns false without learning.
        if (level != expectedLevel) return false;
        // A skill at its maximum is refused. For maxLevel 5, level 5 fails, while level 4 goes on
        // to check whether level 5 is allowed.
        if (skill.hasMaxLevel() && (level >= skill.maxLevel.getValue())) return false;
        if (!skill.allows(player, level + 1)) return false;
        return true;
    }

    // Apply equipment melee attack bonuses
    private static void applyStrikeBonus(PlayerStats stats, GameEvent item, int enableScale, int disableScale) {
        if (item.attrs == null) return;
        // Strike and armor rolls use luck with the second range and scale. The same roll is
        // added to both the value and the bonus bases.
        int bonus = (item.roll2Range.getValue() != 0)
            ? (stats.luck.getValue() % item.roll2Range.getValue()) * item.roll2Scale.getValue() : 0;
        // strikeBonus goes through the one-argument addValue and strikeMaxBonus through addValue
        // with false. Both get the same roll added before scaling, so a roll of 6 raises each
        // input by 6.
        stats.strike.addValue(scalePercent(item.attrs.bonuses.strikeBonus.getValue() + bonus, enableScale, disableScale));
        stats.strike.addValue(scalePercent(item.attrs.bonuses.strikeMaxBonus.getValue() + bonus, enableScale, disableScale), false);
    }

    // Increase def from equipment bonus
    private static void applyDefBonus(PlayerStats player, GameEvent item, int enableScale, int disableScale) {
        EquipAttributes attrs = item.attrs;
        if (attrs == null) return;
        // def has no roll term; only its base is scaled.
        player.def = player.def.plus(scalePercent(attrs.bonuses.defBonus.getValue(), enableScale, disableScale));
    }

    /**
     * Checks the raw learned level: a skill at maxLevel fails, and otherwise skill.allows decides
     * on the next level. For maxLevel 5 at level 4, level 5 is checked; at level 5 the result is
     * false.
     */
    private static boolean passesSkillRequirements(PlayerStats player, SkillConfig skill) {
        int level;
        int nextLevel;
        level = player.getSkillLevel(skill.id);
        nextLevel = 1 + level;
        if (skill.hasMaxLevel() && (level >= skill.maxLevel.getValue())) return false;
        if (!skill.allows(player, nextLevel)) return false;
        return true;
    }

    // Apply equipment armor bonuses
    private static void applyArmorBonus(PlayerStats stats, GameEvent item, int enableScale, int disableScale) {
        if (item.attrs == null) return;
        // Armor, like strike, uses luck modulo roll2Range. A zero range gives no roll.
        int bonus = (item.roll2Range.getValue() != 0)
            ? (stats.luck.getValue() % item.roll2Range.getValue()) * item.roll2Scale.getValue() : 0;
        stats.armor = stats.armor.plus(scalePercent(item.attrs.bonuses.armorBonus.getValue() + bonus, enableScale, disableScale));
    }

    // Apply equipment magicAtk bonuses
    private static void applyMagicAtkBonus(PlayerStats stats, GameEvent item, int enableScale, int disableScale) {
        if (item.attrs == null) return;
        // MagicAtk and magicArmor rolls use stamina with the third range and scale.
        int bonus = (item.roll3Range.getValue() != 0)
            ? (stats.stamina.getValue() % item.roll3Range.getValue()) * item.roll3Scale.getValue() : 0;
        stats.magicAtk = stats.magicAtk.plus(scalePercent(item.attrs.bonuses.magicAtkBonus.getValue() + bonus, enableScale, disableScale));
    }

    // Apply equipment magicArmor bonuses
    private static void applyMagicArmorBonus(PlayerStats stats, GameEvent item, int enableScale, int disableScale) {
        if (item.attrs == null) return;
        // magicArmor uses the same stamina roll as magicAtk.
        int bonus = (item.roll3Range.getValue() != 0)
            ? (stats.stamina.getValue() % item.roll3Range.getValue()) * item.roll3Scale.getValue() : 0;
        stats.magicArmor = stats.magicArmor.plus(scalePercent(item.attrs.bonuses.magicArmorBonus.getValue() + bonus, enableScale, disableScale));
    }

    // Apply equipment cast bonuses
    private static void applyCastBonus(PlayerStats stats, GameEvent item, int enableScale, int disableScale) {
        if (item.attrs == null) return;
        // Cast and magicStrength rolls use spirit with the fourth range and scale. Here the roll is added
        // to both the value and the bonus bases.
        int bonus = (item.roll4Range.getValue() != 0)
            ? (stats.spirit.getValue() % item.roll4Range.getValue()) * item.roll4Scale.getValue() : 0;
        // castBonus goes through the one-argument addValue and castMaxBonus through addValue with
        // false.
        stats.cast.addValue(scalePercent(item.attrs.bonuses.castBonus.getValue() + bonus, enableScale, disableScale));
        stats.cast.addValue(scalePercent(item.attrs.bonuses.castMaxBonus.getValue() + bonus, enableScale, disableScale), false);
    }

    // Apply equipment magicStrength bonuses
    private static void applyMagicStrengthBonus(PlayerStats stats, GameEvent item, int enableScale, int disableScale) {
        if (item.attrs == null) return;
        // magicStrength shares the spirit roll with cast.
        int bonus = (item.roll4Range.getValue() != 0)
            ? (stats.spirit.getValue() % item.roll4Range.getValue()) * item.roll4Scale.getValue() : 0;
        stats.magicStrength = stats.magicStrength.plus(scalePercent(item.attrs.bonuses.magicStrengthBonus.getValue() + bonus, enableScale, disableScale));
    }

    // Raise a skill's level and flush the player's stats
    public void learnSkill(SkillTable.SkillId skillId) {
        // The skill is raised on gameState.renderState.stats, not on whatever PlayerStats the
        // caller may have checked.
        PlayerStats stats = gameState.renderState.stats;
        stats.addSkillLevel(skillId, gameState);
        // The flush comes after the level change, so the turn finishes with the new level in
        // place.
        components.combatStatManager.finishPlayerTurn(stats);
    }

    // Learn a skill's next level if allowed and update the rank hash
    public void tryLearnSkill(PlayerStats stats, SkillConfig skill) {
        // When learning is refused, nothing changes and no point is spent.
        if (!canLearnSkill(stats, skill)) return;
        // Spends a point before the skill is raised and flushed. tryLearnSkillAt raises the skill
        // without touching rankLevel or rankHash.
        stats.rankLevel = stats.rankLevel.minus(1);
        learnSkill(skill.id);
        // The hash is computed after the point is spent, so it covers the new value. For
        // example, rankLevel 7 hashes the string "7mo".
        stats.rankHash = md5Prefix(stats.rankLevel.getValue() + "mo");
    }

    // Skill-hit effect from jswugong12
    public void onSkillCast(MapCell target, MapCell attacker) {
        PlayerStats stats = gameState.renderState.stats;
        // The effect level is the effective jswugong12 level, and the duration is always 6.
        if (stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong12, gameState) > 0) {
            sendEffect(stats, "jinengxueji", stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong12, gameState), 6);
        }
    }

    // Skill-hit effect from jswugong12 for the player, else from combat arg 12
    public void onSkillCastWithArgs(MapCell caster, MapCell target, List args) {
        PlayerStats stats = gameState.renderState.stats;
        // Entry 12 is parsed as a float from its string form and truncated, so 3.7 gives 3. It is
        // parsed before the caster check. The list therefore needs at least 13 entries with a
        // numeric entry 12 even for player casters, or an exception is thrown.
        int modJswugong12 = (int)Float.parseFloat(args.get(12).toString());
        // Player casters use their own skill level. Other casters use the list value as the level.
        if (caster.isPlayer) {
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong12, gameState) > 0) {
                sendEffect(stats, "jinengxueji", stats.getEffectiveSkillLevel(SkillTable.SkillId.jswugong12, gameState), 6);
            }
        } else if (modJswugong12 > 0) {
            sendEffect(caster, "jinengxueji", modJswugong12, 6);
        }
    }

    // Send an effect built from the named skill definition to a map cell
    public void sendEffect(MapCell target, String effectName, int level, int duration) {
        // The effect definition is looked up by name in gameState.actorConditions. Level and
        // duration go into a new EffectSpec whose fourth argument is null.
        EffectKey key = gameState.actorConditions.find(effectName);
        EffectSpec spec = new EffectSpec(key, level, duration, null);
        // combatStatManager applies the spec to the target.
        components.combatStatManager.applyOption(target, spec);
    }

    // Challenge-mode effects from combat args 8 and 9, scaled by the first card's power
    public void onTiaozhanStart(EntityId bossCard, EntityId playerCard, List args) {
        PlayerStats stats = gameState.renderState.stats;
        float bossZdl = Float.parseFloat(args.get(6).toString());
        // Entries 8 and 9 are truncated like the other list values and serve as effect durations,
        // not levels.
        int dfaValue = (int)Float.parseFloat(args.get(8).toString());
        int xuandfaValue = (int)Float.parseFloat(args.get(9).toString());
        // Effects are sent only for a player card of kind mtiaozhan.
        if (playerCard.kind() == CharacterCard.Kind.mtiaozhan) {
            if (dfaValue > 0) {
                int level = 1;
                if (bossCard != null) {
                    // The level is the boss's strike divided by 1300, rounded up. A strike of 2700
                    // gives 2.08, so level 3.
                    level = (int)Math.ceil(bossCard.strike.getValue() / 1300.0f);
                }
                // A strike of 0 or less yields level 0 or below, which is raised to 1.
                if (level < 1) level = 1;
                // dfaValue sends xxdfa01 to the player card and xxdfa02 to the boss, both lasting
                // dfaValue.
                if (playerCard != null) sendEffect(playerCard, "xxdfa01", level, dfaValue);
                sendEffect(bossCard, "xxdfa02", level, dfaValue);
            }
            if (xuandfaValue > 0) {
                int level = 1;
                if (bossCard != null) {
                    level = (int)Math.ceil(bossCard.strike.getValue() / 1300.0f);
                }
                if (level < 1) level = 1;
                // xuandfaValue sends xxuandfa01 to the player card but the same xxdfa02 to the
                // boss.
                if (playerCard != null) sendEffect(playerCard, "xxuandfa01", level, xuandfaValue);
                sendEffect(bossCard, "xxdfa02", level, xuandfaValue);
            }
        }
    }

    // No-op
    public void onTurnStart(PlayerStats player) {
    }

    // No-op
    public void onEvent(EventArgs event, EntityId card) {
    }

    // Learn a skill's next level only when its current effective level equals the given one
    public boolean tryLearnSkillAt(PlayerStats stats, SkillConfig skill, int expectedLevel) {
        if (!matchesSkillSlot(stats, skill, expectedLevel)) return false;
        learnSkill(skill.id);
        return true;
    }

    // Attack effects from wdjianfa01, wdjianfa03 and wdjianfa04
    public void onAttackBonus(MapCell target, MapCell attacker) {
        PlayerStats stats = gameState.renderState.stats;
        // A player target triggers wdjianfa01. Any other target triggers the wdjianfa03 and
        // wdjianfa04 effects.
        if (target.isPlayer) {
            // The wdjianfa01 effects use level 1, with the skill's effective level as the
            // duration.
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa01, gameState) > 0) {
                // Each rollChance call is a separate check, so the effect on the player and the one
                // on the attacker can fire independently.
                if (rollChance(40))
                    sendEffect(stats, "bmsgong01", 1, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa01, gameState));
                if (attacker != null && rollChance(40))
                    sendEffect(attacker, "bmsgong02", 1, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa01, gameState));
            }
        } else {
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa03, gameState) > 0) {
                int level = 1;
                if (target != null)
                    level = (int)Math.ceil(target.strike.getValue() / 1300.0f);
                // The level is the target's strike over 1300, rounded up, with 1 as the minimum.
                // Without a target it stays 1.
                if (level < 1) level = 1;
                sendEffect(stats, "xxdfa01", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa03, gameState));
                if (target != null)
                    sendEffect(target, "xxdfa02", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa03, gameState));
            }
            // wdjianfa04 sends the same xxdfa01 and xxdfa02 pair as wdjianfa03. With both skills,
            // the pair is sent twice, each time with its own skill's duration.
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa04, gameState) > 0) {
                int level = 1;
                if (target != null)
                    level = (int)Math.ceil(target.strike.getValue() / 1300.0f);
                if (level < 1) level = 1;
                sendEffect(stats, "xxdfa01", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa04, gameState));
                if (target != null)
                    sendEffect(target, "xxdfa02", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa04, gameState));
            }
        }
    }

    // Attack effects from wdjianfa skills and combat args 6, 8 and 9
    public void onAttackWithArgs(MapCell caster, MapCell target, List args) {
        PlayerStats stats = gameState.renderState.stats;
        // Entries 6, 8 and 9 are all parsed up front, so each must be numeric whichever branch
        // runs.
        int bmsValue = (int)Float.parseFloat(args.get(6).toString());
        int dfaValue = (int)Float.parseFloat(args.get(8).toString());
        int xuandfaValue = (int)Float.parseFloat(args.get(9).toString());
        // For a player caster, the dfa and xuandfa levels come from the caster's strike. In the
        // other branch, the wdjianfa03 and wdjianfa04 levels come from the target's strike.
        if (caster.isPlayer) {
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa01, gameState) > 0) {
                if (rollChance(40)) sendEffect(stats, "bmsgong01", 1, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa01, gameState));
                if (target != null && rollChance(40)) sendEffect(target, "bmsgong02", 1, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa01, gameState));
            }
            // Here xxdfa01 goes to the target and xxdfa02 to the caster, both lasting dfaValue.
            if (dfaValue > 0) {
                int level = 1;
                if (caster != null) level = (int)Math.ceil(caster.strike.getValue() / 1300.0f);
                if (level < 1) level = 1;
                if (target != null) sendEffect(target, "xxdfa01", level, dfaValue);
                sendEffect(caster, "xxdfa02", level, dfaValue);
            }
            if (xuandfaValue > 0) {
                int level = 1;
                if (caster != null) level = (int)Math.ceil(caster.strike.getValue() / 1300.0f);
                if (level < 1) level = 1;
                if (target != null) sendEffect(target, "xxuandfa01", level, xuandfaValue);
                sendEffect(caster, "xxdfa02", level, xuandfaValue);
            }
        } else {
            // A non-player caster uses bmsValue as the duration of its bmsgong effects, with the
            // same 40 percent rolls.
            if (bmsValue > 0) {
                if (rollChance(40)) sendEffect(caster, "bmsgong01", 1, bmsValue);
                if (target != null && rollChance(40)) sendEffect(target, "bmsgong02", 1, bmsValue);
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa03, gameState) > 0) {
                int level = 1;
                if (target != null) level = (int)Math.ceil(target.strike.getValue() / 1300.0f);
                if (level < 1) level = 1;
                sendEffect(stats, "xxdfa01", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa03, gameState));
                if (target != null) sendEffect(target, "xxdfa02", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa03, gameState));
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa04, gameState) > 0) {
                int level = 1;
                if (target != null) level = (int)Math.ceil(target.strike.getValue() / 1300.0f);
                if (level < 1) level = 1;
                // In this branch wdjianfa04 sends xxuandfa01 to the player, whereas onAttackBonus
                // sends xxdfa01.
                sendEffect(stats, "xxuandfa01", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa04, gameState));
                if (target != null) sendEffect(target, "xxdfa02", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa04, gameState));
            }
        }
    }

    // Challenge-mode effects from combat args 8 and 9, scaled by card speed
    public void onAttackTiaozhan(EntityId halfCard, EntityId myCard, List args) {
        // Only entries 8 and 9 are read, so the list needs at least ten entries.
        int dfaValue = (int)Float.parseFloat(args.get(8).toString());
        int xuandfaValue = (int)Float.parseFloat(args.get(9).toString());
        if (myCard.kind() == CharacterCard.Kind.mtiaozhan) {
            if (dfaValue > 0) {
                int level = 1;
                // The dfaValue level comes from halfCard's cast, while the xuandfaValue level
                // below comes from myCard's cast. Both round up over 1300 with a minimum of 1.
                if (halfCard != null) level = (int)Math.ceil(halfCard.cast.getValue() / 1300.0f);
                if (level < 1) level = 1;
                if (myCard != null) sendEffect(myCard, "xxdfa01", level, dfaValue);
                // halfCard receives xxuandfa02 in both branches.
                sendEffect(halfCard, "xxuandfa02", level, dfaValue);
            }
            if (xuandfaValue > 0) {
                int level = 1;
                if (myCard != null) level = (int)Math.ceil(myCard.cast.getValue() / 1300.0f);
                if (level < 1) level = 1;
                if (myCard != null) sendEffect(myCard, "xxuandfa01", level, xuandfaValue);
                sendEffect(halfCard, "xxuandfa02", level, xuandfaValue);
            }
        }
    }

    // Defend effects from wdjianfa02, wdjianfa03 and wdjianfa04
    public void onDefendBonus(MapCell target, MapCell attacker) {
        PlayerStats stats = gameState.renderState.stats;
        // A player target triggers the wdjianfa02 bmxgong effects with 40 percent rolls. Other
        // targets get wdjianfa03 and wdjianfa04 effects whose levels come from the target's cast
        // rather than its strike.
        if (target.isPlayer) {
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa02, gameState) > 0) {
                if (rollChance(40))
                    sendEffect(stats, "bmxgong01", 1, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa02, gameState));
                if (attacker != null && rollChance(40))
                    sendEffect(attacker, "bmxgong02", 1, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa02, gameState));
            }
        } else {
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa03, gameState) > 0) {
                int level = 1;
                if (target != null)
                    level = (int)Math.ceil(target.cast.getValue() / 1300.0f);
                if (level < 1) level = 1;
                // wdjianfa03 sends xxdfa01 to the player and xxuandfa02 to the target. wdjianfa04
                // below sends xxuandfa01 instead.
                sendEffect(stats, "xxdfa01", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa03, gameState));
                if (target != null)
                    sendEffect(target, "xxuandfa02", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa03, gameState));
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa04, gameState) > 0) {
                int level = 1;
                if (target != null)
                    level = (int)Math.ceil(target.cast.getValue() / 1300.0f);
                if (level < 1) level = 1;
                sendEffect(stats, "xxuandfa01", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa04, gameState));
                if (target != null)
                    sendEffect(target, "xxuandfa02", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa04, gameState));
            }
        }
    }

    // Defend effects from wdjianfa skills and combat args 7, 8 and 9
    public void onDefendWithArgs(MapCell caster, MapCell target, List args) {
        // Entries 7, 8 and 9 are parsed first, so the list needs at least ten entries, with
        // numeric values in those three.
        int bmxValue = (int)Float.parseFloat(args.get(7).toString());
        int dfaValue = (int)Float.parseFloat(args.get(8).toString());
        int xuandfaValue = (int)Float.parseFloat(args.get(9).toString());
        PlayerStats stats = gameState.renderState.stats;
        if (caster.isPlayer) {
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa02, gameState) > 0) {
                // The bmxgong rolls here use 50 percent, against 40 in onDefendBonus.
                if (rollChance(50)) sendEffect(stats, "bmxgong01", 1, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa02, gameState));
                if (target != null && rollChance(50)) sendEffect(target, "bmxgong02", 1, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa02, gameState));
            }
            if (dfaValue > 0) {
                int level = 1;
                // The dfaValue level uses the caster's cast, while the xuandfaValue level uses the
                // target's.
                if (caster != null) level = (int)Math.ceil(caster.cast.getValue() / 1300.0f);
                if (level < 1) level = 1;
                if (target != null) sendEffect(target, "xxdfa01", level, dfaValue);
                sendEffect(caster, "xxuandfa02", level, dfaValue);
            }
            if (xuandfaValue > 0) {
                int level = 1;
                if (target != null) level = (int)Math.ceil(target.cast.getValue() / 1300.0f);
                if (level < 1) level = 1;
                if (target != null) sendEffect(target, "xxuandfa01", level, xuandfaValue);
                sendEffect(caster, "xxuandfa02", level, xuandfaValue);
            }
        } else {
            // A non-player caster uses bmxValue as the duration of its bmxgong effects.
            if (bmxValue > 0) {
                if (rollChance(50)) sendEffect(caster, "bmxgong01", 1, bmxValue);
                if (target != null && rollChance(50)) sendEffect(target, "bmxgong02", 1, bmxValue);
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa03, gameState) > 0) {
                int level = 1;
                // The level is the target's cast over 1300, rounded up, with a minimum of 1. A
                // cast of exactly 1300 gives level 1, and 1301 gives level 2.
                if (target != null) level = (int)Math.ceil(target.cast.getValue() / 1300.0f);
                if (level < 1) level = 1;
                sendEffect(stats, "xxdfa01", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa03, gameState));
                if (target != null) sendEffect(target, "xxuandfa02", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa03, gameState));
            }
            if (stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa04, gameState) > 0) {
                int level = 1;
                if (target != null) level = (int)Math.ceil(target.cast.getValue() / 1300.0f);
                if (level < 1) level = 1;
                sendEffect(stats, "xxuandfa01", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa04, gameState));
                if (target != null) sendEffect(target, "xxuandfa02", level, stats.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa04, gameState));
            }
        }
    }
}
