/*
 * Holds the player's stats, skill levels, unlock keys, counters and item containers, and moves
 * them to and from a binary save stream whose layout depends on a save version number. Key values
 * are paired with a hash string: the first six hex digits of MD5 over the value followed by "mo".
 * The hash is set whenever the value is set, and isSaveValid, canAdvance and the rank getters
 * compare it again before using the value. A fresh player comes from initStats, resetGame or
 * startNewGame, and a saved one from read. syncStats then copies the inner Stats values into the
 * inherited MapCell fields that the attribute getters read. The order in which write emits fields
 * mirrors the newest branch of the reading constructor, so any layout change must be made in both.
 */
package com.bririnex.shurpg;

import android.util.SparseIntArray;

import com.bririnex.shurpg.savegames.SaveMigrator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

/**
 * The player character's stats and progress state.
 */
public final class PlayerStats extends MapCell
{
    public static final ProtectedInt BASE_STAT = new ProtectedInt(12);

    /**
     * gold and fame stay null until syncStats points them at stats.evasion and stats.speed, so
     * getGold and getFame need syncStats to have run first.
     */
    public ProtectedInt gold;
    public ProtectedInt fame;
    public ProtectedInt reputation = new ProtectedInt(0);
    public String savedTitle = "0";
    public String savedSubtitle = "0";

    /**
     * Inner stat set whose values are saved and hash-checked; syncStats copies its references onto
     * the MapCell fields.
     */
    public final Stats stats = new Stats();

    /**
     * Skill level keyed by SkillId ordinal, or by position for saves of version 21 or older.
     * SparseIntArray returns 0 for absent keys, so a skill never raised reads as level 0.
     */
    private final SparseIntArray skillLevels = new SparseIntArray();

    public ProtectedInt rankLevel = new ProtectedInt(0);
    /**
     * Plain check string, not a hash: daysElapsed followed by "mo", so 700 gives "700mo".
     * isSaveValid compares it as its last step.
     */
    public String daysCheck = "mo";
    public ProtectedInt daysElapsed = new ProtectedInt(0);
    public ProtectedInt luck = new ProtectedInt(0);
    public ProtectedInt stamina = new ProtectedInt(0);
    public ProtectedInt spirit = new ProtectedInt(0);
    public ProtectedInt timeLeft = new ProtectedInt(0);

    /**
     * Sum of all stored skill levels, built up while loading and raised by one on each
     * addSkillLevel; hasEnoughEnergy compares it with a level-based cap.
     */
    public int skillTotal = 0;
    public String lastSaveKey = null;

    /**
     * Key name mapped to the set of integer levels unlocked under it; after relock a key can
     * remain with an empty set.
     */
    private final HashMap<String, HashSet<Integer>> unlockedKeys;
    /**
     * Named integer counters; an absent name reads as 0 through getCounter.
     */
    private final HashMap<String, Integer> counters;

    public final EntryValue inventory;
    public final EntryValue equipment;
    public final EntryValue storage;
    public final Attack skillProgress;
    public final BuffType bag;

    /**
     * Null after the no-argument constructor until initStats, resetGame, startNewGame or loading
     * assigns them; every hash check dereferences them.
     */
    public ProtectedInt level;
    public ProtectedInt energy;
    private String currentScene;
    private String currentAction;
    /**
     * Each hash is md5Prefix of the matching value plus "mo". Code that assigns energy, level or
     * rankLevel must refresh its hash too, or isSaveValid and the checking getters reject the
     * value.
     */
    public String energyHash;
    public String levelHash;
    public String rankHash;

    /**
     * Leaves level, energy, gold, fame, currentScene and currentAction null; one of the setup
     * paths must run before write or the getters are used.
     */
    public PlayerStats()
    {
        super(new StatLimits(1, 1), true, false);
        new ProtectedInt(0);
        this.unlockedKeys = new HashMap<>();
        this.counters = new HashMap<>();
        this.inventory = new EntryValue();
        this.equipment = new EntryValue();
        this.storage = new EntryValue();
        this.skillProgress = new Attack();
        this.bag = new BuffType();
    }

    /**
     * Reads fields in the exact order write emits them, with branches for older versions. For
     * example, a version 21 save reads criticalMultiplier as a float and skill levels as bare
     * values keyed by position. It also ends with rank 0 and no counters, while version 26 and
     * later also read the counters block. The constructor finishes by recomputing every hash from
     * the loaded values, so later checks compare against what was read.
     */
    public PlayerStats(final DataInputStream data, final GameState state, final int version) throws IOException
    {
        this();
        // Saves of version 33 or older carry an extra header before the stats version, handled by
        // SaveMigrator.
        if (version <= 33)
        {
            SaveMigrator.migrateHeader(data, version);
        }
        // stats.version is the first value of every layout once any old header is consumed.
        this.stats.version = data.readInt();
        if (version <= 33)
        {
            new StatLimits(data, version);
        }
        this.stats.maxAp = new ProtectedInt(data.readInt());
        this.stats.maxSp = new ProtectedInt(data.readInt());
        this.stats.maxHp = new ProtectedInt(data.readInt());
        this.playerName = data.readUTF();
        this.moveCost = new ProtectedInt(data.readInt());
        this.stats.attackCost = new ProtectedInt(data.readInt());
        this.stats.attackChance = new ProtectedInt(data.readInt());
        this.stats.mattackCost = new ProtectedInt(data.readInt());
        this.stats.mattackChance = new ProtectedInt(data.readInt());
        this.stats.criticalSkill = new ProtectedInt(data.readInt());
        // Versions after 20 store the multiplier as a float; older saves stored an int, which is
        // widened here.
        if (version > 20)
        {
            this.stats.criticalMultiplier = new ProtectedFloat(data.readFloat());
        }
        else
        {
            this.stats.criticalMultiplier = new ProtectedFloat(data.readInt());
        }
        // damagePotential and mdamagePotential read themselves in place; their base values feed
        // the damage hashes computed below.
        this.stats.damagePotential.read(data, version);
        this.stats.blockChance = new ProtectedInt(data.readInt());
        this.stats.damageResistance = new ProtectedInt(data.readInt());
        this.stats.mdamagePotential.read(data, version);
        this.stats.mblockChance = new ProtectedInt(data.readInt());
        this.stats.mdamageResistance = new ProtectedInt(data.readInt());
        // Up to version 16 no move cost is stored, and stats.moveCost becomes the same object as
        // the cell's moveCost rather than a copy.
        this.stats.moveCost = (version <= 16) ? moveCost : new ProtectedInt(data.readInt());
        this.stats.visionRange = new ProtectedInt(data.readInt());
        this.gauge.set(new Attack(data, version));
        // focus is not in the stream: it restarts at 12 and 12 on load, and write leaves it out
        // too.
        this.focus.set(new Attack(12, 12));
        this.guard.set(new Attack(data, version));
        this.bankItems.assign(new EntryValue(data, version));
        // Saves of version 16 or below have no effects list.
        if (version > 16)
        {
            for (int count = data.readInt(), i = 0; i < count; ++i)
            {
                this.effects.add(new Follower(data, state, version));
            }
        }
        this.equipment.read(data, version);
        this.storage.read(data, version);
        this.level = new ProtectedInt(data.readInt());
        this.energy = new ProtectedInt(data.readInt());
        this.reputation = new ProtectedInt(data.readInt());
        this.savedTitle = data.readUTF();
        this.savedSubtitle = data.readUTF();
        this.daysElapsed = new ProtectedInt(data.readInt());
        // Rebuilt from the loaded value rather than read, so the days check holds right after
        // loading.
        this.daysCheck = this.daysElapsed.getValue() + "mo";
        this.luck = new ProtectedInt(data.readInt());
        this.stamina = new ProtectedInt(data.readInt());
        this.spirit = new ProtectedInt(data.readInt());
        this.timeLeft = new ProtectedInt(data.readInt());
        this.bag.read(data, state, version);
        // Version 13 and older have a legacy block at this point, which SaveMigrator consumes
        // before evasion and speed are read.
        if (version <= 13)
        {
            SaveMigrator.migrateLegacy(this, data, state, version);
        }
        this.stats.evasion = new ProtectedInt(data.readInt());
        this.stats.speed = new ProtectedInt(data.readInt());
        for (int count = data.readInt(), i = 0; i < count; ++i)
        {
            // Up to version 21 only levels are stored, and the loop index becomes the key; later
            // versions store id and level pairs. Example: old values 3, 0, 2 give keys 0, 1, 2 and
            // a skillTotal of 5.
            if (version <= 21)
            {
                final int skillLevel = data.readInt();
                this.skillLevels.put(i, skillLevel);
                this.skillTotal += skillLevel;
            }
            else
            {
                final int skillId = data.readInt();
                final int skillLevel = data.readInt();
                this.skillLevels.put(skillId, skillLevel);
                this.skillTotal += skillLevel;
            }
        }
        this.currentScene = data.readUTF();
        this.currentAction = data.readUTF();
        // Unlock keys exist only from version 14 on; each key name is followed by its count of
        // levels, then the levels.
        if (version > 13)
        {
            for (int count = data.readInt(), i = 0; i < count; ++i)
            {
                final String key = data.readUTF();
                this.unlockedKeys.put(key, new HashSet<Integer>());
                for (int levelCount = data.readInt(), k = 0; k < levelCount; ++k)
                {
                    final int value = data.readInt();
                    this.unlockedKeys.get(key).add(value);
                }
            }
        }
        // Set first so saves of version 21 or below end with rank 0.
        this.rankLevel = new ProtectedInt(0);
        if (version > 21)
        {
            this.rankLevel = new ProtectedInt(data.readInt());
        }
        // The counters block starts with version 26.
        if (version >= 26)
        {
            for (int count = data.readInt(), i = 0; i < count; ++i)
            {
                final String key = data.readUTF();
                final int counterValue = data.readInt();
                this.counters.put(key, counterValue);
            }
        }
        // Hashes come from the values just read, in the same value plus "mo" form that isSaveValid
        // uses.
        this.energyHash = md5Prefix(this.energy.getValue() + "mo");
        this.levelHash = md5Prefix(this.level.getValue() + "mo");
        this.rankHash = md5Prefix(this.rankLevel.getValue() + "mo");
        this.stats.maxApHash = md5Prefix(this.stats.maxAp.getValue() + "mo");
        this.stats.maxHpHash = md5Prefix(this.stats.maxHp.getValue() + "mo");
        this.stats.attackCostHash = md5Prefix(this.stats.attackCost.getValue() + "mo");
        this.stats.attackChanceHash = md5Prefix(this.stats.attackChance.getValue() + "mo");
        this.stats.criticalSkillHash = md5Prefix(this.stats.criticalSkill.getValue() + "mo");
        this.stats.criticalMultiplierHash = md5Prefix(this.stats.criticalMultiplier.getValue() + "mo");
        this.stats.damagePotentialHash = md5Prefix(this.stats.damagePotential.base.getValue() + "mo");
        this.stats.blockChanceHash = md5Prefix(this.stats.blockChance.getValue() + "mo");
        this.stats.damageResistanceHash = md5Prefix(this.stats.damageResistance.getValue() + "mo");
        this.stats.maxSpHash = md5Prefix(this.stats.maxSp.getValue() + "mo");
        this.stats.mattackCostHash = md5Prefix(this.stats.mattackCost.getValue() + "mo");
        this.stats.mattackChanceHash = md5Prefix(this.stats.mattackChance.getValue() + "mo");
        this.stats.mdamagePotentialMaxHash = md5Prefix(this.stats.mdamagePotential.base.getValue() + "mo");
        this.stats.mblockChanceHash = md5Prefix(this.stats.mblockChance.getValue() + "mo");
        this.stats.mdamageResistanceHash = md5Prefix(this.stats.mdamageResistance.getValue() + "mo");
        this.stats.visionRangeHash = md5Prefix(this.stats.visionRange.getValue() + "mo");
    }

    /**
     * Loading entry point: builds the player from the stream, then lets SaveMigrator.migrate
     * adjust it for the given version and components.
     */
    public static PlayerStats read(final DataInputStream data, final GameState state, final AppComponents components, final int version) throws IOException
    {
        final PlayerStats player = new PlayerStats(data, state, version);
        SaveMigrator.migrate(player, state, components, version);
        return player;
    }

    /**
     * Sums levelCost for every level below the given one, so level 1 or less gives 0. Example:
     * level 3 gives levelCost(1) + levelCost(2) = 60 + 240 = 300.
     */
    private static int totalCostUpTo(final int level)
    {
        int cost = 0;
        for (int i = 1; i < level; ++i)
        {
            cost += levelCost(i);
        }
        return cost;
    }

    /**
     * level / 400 is integer division, so the exponent stays 2 below level 400. Below 60 the cost
     * is 60 times level squared, so 10 gives 6000; from 60 on it is 2 times level cubed, so 60
     * gives 432000. Casting a double beyond int range yields Integer.MAX_VALUE.
     */
    private static int levelCost(final int level)
    {
        if (level < 60)
        {
            return (int)(60.0 * Math.pow(level, 2 + level / 400));
        }
        return (int)(2 * level * Math.pow(level, 2 + level / 400));
    }

    /**
     * First six hex digits of the MD5 digest of the string's low bytes.
     */
    public static String md5Prefix(final String value)
    {
        // If MD5 is unavailable the method prints the stack trace and returns an empty string
        // instead of throwing.
        MessageDigest md;
        try
        {
            md = MessageDigest.getInstance("MD5");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
        // Each char is cast to a byte, keeping only its low eight bits. The result therefore
        // equals MD5 of the UTF-8 bytes only for ASCII input, such as the number strings passed
        // here.
        final char[] charArray = value.toCharArray();
        final byte[] byteArray = new byte[charArray.length];
        for (int i = 0; i < charArray.length; ++i)
        {
            byteArray[i] = (byte)charArray[i];
        }
        final byte[] md5Bytes = md.digest(byteArray);
        final StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; ++i)
        {
            // The mask reads the byte as 0 to 255. Values below 16 get a leading zero, so each
            // byte gives exactly two hex digits and the six-digit prefix stays aligned.
            final int val = md5Bytes[i] & 0xFF;
            if (val < 16)
            {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        // 16 digest bytes give 32 hex digits, of which the first six are kept.
        return hexValue.toString().substring(0, 6);
    }

    /**
     * Java's remainder keeps the sign of the dividend, so levels below base match only when the
     * gap is an exact multiple of step. A step of zero throws ArithmeticException.
     */
    private static boolean isMilestone(final int level)
    {
        return (level - StatProvider.base.getValue()) % StatProvider.step.getValue() == 0;
    }

    /**
     * Reports 0 for every skill once skillTotal has reached the cap from hasEnoughEnergy.
     * Otherwise it returns the raw stored level, without the clamp that getEffectiveSkillLevel
     * applies.
     */
    public int getSkillLevel(final SkillTable.SkillId skillId)
    {
        if (!this.hasEnoughEnergy())
        {
            return 0;
        }
        return this.skillLevels.get(skillId.ordinal());
    }

    /**
     * Min variants return the Attack's current value and Max variants its base. The multiplier is
     * floored, so 1.5 reads as 1. A null type throws NullPointerException from the switch.
     */
    public int getStat(final StatType type)
    {
        switch (type)
        {
        case maxHP:
            return this.stats.maxHp.getValue();
        case maxAP:
            return this.stats.maxAp.getValue();
        case moveCost:
            return this.stats.moveCost.getValue();
        case attackCost:
            return this.stats.attackCost.getValue();
        case attackChance:
            return this.stats.attackChance.getValue();
        case criticalSkill:
            return this.stats.criticalSkill.getValue();
        case criticalMultiplier:
            return (int)Math.floor(this.stats.criticalMultiplier.getValue());
        case damagePotentialMin:
            return this.stats.damagePotential.current.getValue();
        case damagePotentialMax:
            return this.stats.damagePotential.base.getValue();
        case blockChance:
            return this.stats.blockChance.getValue();
        case damageResistance:
            return this.stats.damageResistance.getValue();
        case damagemPotentialMin:
            return this.stats.mdamagePotential.current.getValue();
        case damagemPotentialMax:
            return this.stats.mdamagePotential.base.getValue();
        case mblockChance:
            return this.stats.mblockChance.getValue();
        case mdamageResistance:
            return this.stats.mdamageResistance.getValue();
        case mattackChance:
            return this.stats.mattackChance.getValue();
        }
        return 0;
    }

    /**
     * Restores starting stats and clears progress for an existing player, keeping playerName and
     * stats.version. The stats are assigned first because gauge, focus and guard are then set from
     * maxAp, maxSp and maxHp.
     */
    public void initStats(final GameState state)
    {
        this.stats.maxAp = new ProtectedInt(12);
        this.stats.maxHp = new ProtectedInt(995);
        this.stats.moveCost = new ProtectedInt(5);
        this.stats.attackCost = new ProtectedInt(12);
        this.stats.attackChance = new ProtectedInt(100);
        this.stats.criticalSkill = new ProtectedInt(0);
        this.stats.criticalMultiplier = new ProtectedFloat(1.0f);
        this.stats.damagePotential.set(9, 5);
        this.stats.blockChance = new ProtectedInt(80);
        this.stats.damageResistance = new ProtectedInt(0);
        this.stats.evasion = new ProtectedInt(8);
        this.stats.speed = new ProtectedInt(8);
        this.stats.maxSp = new ProtectedInt(12);
        this.stats.mattackCost = new ProtectedInt(12);
        this.stats.mattackChance = new ProtectedInt(100);
        this.stats.mdamagePotential.set(9, 5);
        this.stats.mblockChance = new ProtectedInt(80);
        this.stats.mdamageResistance = new ProtectedInt(0);
        this.stats.visionRange = new ProtectedInt(30);
        this.level = new ProtectedInt(1);
        this.energy = new ProtectedInt(10);
        // These hashes are literal strings matching the values assigned above; changing a starting
        // value without its string makes isSaveValid fail.
        this.energyHash = md5Prefix("10mo");
        this.levelHash = md5Prefix("1mo");
        // Read before unlockedKeys is cleared; moving it below the clear would always give false
        // and drop this unlock.
        final boolean preservedUnlock789 = this.isUnlocked("keyjianxia05", 789);
        this.unlockedKeys.clear();
        this.skillLevels.clear();
        this.rankLevel = new ProtectedInt(0);
        this.counters.clear();
        this.gauge.set(this.stats.maxAp.getValue(), this.stats.maxAp.getValue());
        this.focus.set(this.stats.maxSp.getValue(), this.stats.maxSp.getValue());
        this.guard.set(this.stats.maxHp.getValue(), this.stats.maxHp.getValue());
        this.effects.clear();
        this.bag.apply(this);
        // After bag.apply, a cap above 500000 is cut to 500000, and its hash is rebuilt from the
        // new value.
        if (this.bag.cap.getValue() > 500000)
        {
            this.bag.cap = new ProtectedInt(500000);
            this.bag.capHash = md5Prefix(this.bag.cap.getValue() + "mo");
        }
        this.unlock(new UnlockEntry("keyjianxia05", 10));
        this.unlock(new UnlockEntry("keyjianxia02", 100));
        if (preservedUnlock789)
        {
            this.unlock(new UnlockEntry("keyjianxia05", 789));
        }
        this.rankHash = md5Prefix("0mo");
        this.stats.maxApHash = md5Prefix("12mo");
        this.stats.maxHpHash = md5Prefix("995mo");
        this.stats.attackCostHash = md5Prefix("12mo");
        this.stats.attackChanceHash = md5Prefix("100mo");
        this.stats.criticalSkillHash = md5Prefix("0mo");
        this.stats.criticalMultiplierHash = md5Prefix("1mo");
        this.stats.damagePotentialHash = md5Prefix("9mo");
        this.stats.blockChanceHash = md5Prefix("80mo");
        this.stats.damageResistanceHash = md5Prefix("0mo");
        this.stats.maxSpHash = md5Prefix("12mo");
        this.stats.mattackCostHash = md5Prefix("12mo");
        this.stats.mattackChanceHash = md5Prefix("100mo");
        this.stats.mdamagePotentialMaxHash = md5Prefix("9mo");
        this.stats.mblockChanceHash = md5Prefix("80mo");
        this.stats.mdamageResistanceHash = md5Prefix("0mo");
        this.stats.visionRangeHash = md5Prefix("30mo");
        this.currentScene = "home";
        this.currentAction = "rest";
    }

    /**
     * Writes the effective, clamped level plus one, so a stored 5 with a max of 3 becomes 4, and a
     * skill with no config becomes 1. skillTotal rises by exactly one either way.
     */
    public void addSkillLevel(final SkillTable.SkillId skillId, final GameState state)
    {
        this.skillLevels.put(skillId.ordinal(), this.getEffectiveSkillLevel(skillId, state) + 1);
        ++this.skillTotal;
    }

    /**
     * Sets up a brand-new character with version 1, the given name, starting stats, an emptied bag
     * filled from the "startitems" drop list, and random values for the five day and resource
     * fields. Unlike initStats and resetGame, it calls bag.reset and never bag.apply or the cap
     * clamp.
     */
    public void startNewGame(final NewGameContext state, final DropListRegistry dropLists, final String name)
    {
        this.stats.version = 1;
        this.stats.maxAp = new ProtectedInt(12);
        this.stats.maxHp = new ProtectedInt(995);
        this.stats.moveCost = new ProtectedInt(5);
        this.stats.attackCost = new ProtectedInt(12);
        this.stats.attackChance = new ProtectedInt(100);
        this.stats.criticalSkill = new ProtectedInt(0);
        this.stats.criticalMultiplier = new ProtectedFloat(1.0f);
        this.stats.damagePotential.set(9, 5);
        this.stats.blockChance = new ProtectedInt(80);
        this.stats.damageResistance = new ProtectedInt(0);
        this.stats.evasion = new ProtectedInt(8);
        this.stats.speed = new ProtectedInt(8);
        this.stats.maxSp = new ProtectedInt(12);
        this.stats.mattackCost = new ProtectedInt(12);
        this.stats.mattackChance = new ProtectedInt(100);
        this.stats.mdamagePotential.set(9, 5);
        this.stats.mblockChance = new ProtectedInt(80);
        this.stats.mdamageResistance = new ProtectedInt(0);
        this.stats.visionRange = new ProtectedInt(30);
        this.playerName = name;
        this.level = new ProtectedInt(1);
        this.energy = new ProtectedInt(10);
        this.energyHash = md5Prefix("10mo");
        this.levelHash = md5Prefix("1mo");
        this.bag.reset();
        this.unlockedKeys.clear();
        this.skillLevels.clear();
        this.rankLevel = new ProtectedInt(0);
        this.counters.clear();
        this.gauge.set(this.stats.maxAp.getValue(), this.stats.maxAp.getValue());
        this.focus.set(this.stats.maxSp.getValue(), this.stats.maxSp.getValue());
        this.guard.set(this.stats.maxHp.getValue(), this.stats.maxHp.getValue());
        this.effects.clear();
        this.rankHash = md5Prefix("0mo");
        this.stats.maxApHash = md5Prefix("12mo");
        this.stats.maxHpHash = md5Prefix("995mo");
        this.stats.attackCostHash = md5Prefix("12mo");
        this.stats.attackChanceHash = md5Prefix("100mo");
        this.stats.criticalSkillHash = md5Prefix("0mo");
        this.stats.criticalMultiplierHash = md5Prefix("1mo");
        this.stats.damagePotentialHash = md5Prefix("9mo");
        this.stats.blockChanceHash = md5Prefix("80mo");
        this.stats.damageResistanceHash = md5Prefix("0mo");
        this.stats.maxSpHash = md5Prefix("12mo");
        this.stats.mattackCostHash = md5Prefix("12mo");
        this.stats.mattackChanceHash = md5Prefix("100mo");
        this.stats.mdamagePotentialMaxHash = md5Prefix("9mo");
        this.stats.mblockChanceHash = md5Prefix("80mo");
        this.stats.mdamageResistanceHash = md5Prefix("0mo");
        this.stats.visionRangeHash = md5Prefix("30mo");
        // Loot is built into a temporary ChestTile and then added to the bag, which bag.reset
        // emptied above.
        final ChestTile startItems = new ChestTile();
        dropLists.find("startitems").createLoot(startItems, this);
        this.bag.addItems(startItems);
        this.unlock(new UnlockEntry("keyjianxia05", 10));
        // nextInt(n) + k gives k to k + n - 1: daysElapsed 698 to 8897, luck 598 to 9497, stamina
        // 698 to 8797, spirit 598 to 9197 and timeLeft 98 to 297.
        final Random rand = new Random();
        this.daysElapsed = new ProtectedInt(rand.nextInt(8200) + 698);
        // daysCheck must be rebuilt after every change to daysElapsed.
        this.daysCheck = this.daysElapsed.getValue() + "mo";
        this.luck = new ProtectedInt(rand.nextInt(8900) + 598);
        this.stamina = new ProtectedInt(rand.nextInt(8100) + 698);
        this.spirit = new ProtectedInt(rand.nextInt(8600) + 598);
        this.timeLeft = new ProtectedInt(rand.nextInt(200) + 98);
        this.unlock(new UnlockEntry("keyjianxia02", 100));
        this.currentScene = "home";
        this.currentAction = "rest";
    }

    /**
     * Writes nothing at all when isSaveValid fails, leaving the caller's stream untouched. The
     * version argument only reaches the nested writers. playerName, currentScene and currentAction
     * must be non-null, because writeUTF rejects null.
     */
    public void write(final DataOutputStream data, final int version) throws IOException
    {
        if (!this.isSaveValid())
        {
            return;
        }
        data.writeInt(this.stats.version);
        data.writeInt(this.stats.maxAp.getValue());
        data.writeInt(this.stats.maxSp.getValue());
        data.writeInt(this.stats.maxHp.getValue());
        data.writeUTF(this.playerName);
        // The inherited moveCost is written here and stats.moveCost further down, matching the two
        // separate reads in the constructor.
        data.writeInt(this.moveCost.getValue());
        data.writeInt(this.stats.attackCost.getValue());
        data.writeInt(this.stats.attackChance.getValue());
        data.writeInt(this.stats.mattackCost.getValue());
        data.writeInt(this.stats.mattackChance.getValue());
        data.writeInt(this.stats.criticalSkill.getValue());
        data.writeFloat(this.stats.criticalMultiplier.getValue());
        this.stats.damagePotential.write(data, version);
        data.writeInt(this.stats.blockChance.getValue());
        data.writeInt(this.stats.damageResistance.getValue());
        this.stats.mdamagePotential.write(data, version);
        data.writeInt(this.stats.mblockChance.getValue());
        data.writeInt(this.stats.mdamageResistance.getValue());
        data.writeInt(this.stats.moveCost.getValue());
        data.writeInt(this.stats.visionRange.getValue());
        // focus is left out, matching the constructor, which rebuilds it.
        this.gauge.write(data, version);
        this.guard.write(data, version);
        this.bankItems.write(data, version);
        data.writeInt(this.effects.size());
        for (final Follower follower : this.effects)
        {
            follower.write(data, version);
        }
        this.equipment.write(data, version);
        this.storage.write(data, version);
        data.writeInt(this.level.getValue());
        data.writeInt(this.energy.getValue());
        data.writeInt(this.reputation.getValue());
        data.writeUTF(this.savedTitle);
        data.writeUTF(this.savedSubtitle);
        data.writeInt(this.daysElapsed.getValue());
        data.writeInt(this.luck.getValue());
        data.writeInt(this.stamina.getValue());
        data.writeInt(this.spirit.getValue());
        data.writeInt(this.timeLeft.getValue());
        this.bag.write(data, version);
        data.writeInt(this.stats.evasion.getValue());
        data.writeInt(this.stats.speed.getValue());
        // Always uses the id and level pair form that the constructor expects for versions after
        // 21.
        data.writeInt(this.skillLevels.size());
        for (int i = 0; i < this.skillLevels.size(); ++i)
        {
            data.writeInt(this.skillLevels.keyAt(i));
            data.writeInt(this.skillLevels.valueAt(i));
        }
        data.writeUTF(this.currentScene);
        data.writeUTF(this.currentAction);
        data.writeInt(this.unlockedKeys.size());
        for (final Map.Entry<String, HashSet<Integer>> entry : this.unlockedKeys.entrySet())
        {
            data.writeUTF(entry.getKey());
            data.writeInt(entry.getValue().size());
            for (final int value : entry.getValue())
            {
                data.writeInt(value);
            }
        }
        // The constructor reads rankLevel only after version 21 and the counters block only from
        // version 26.
        data.writeInt(this.rankLevel.getValue());
        data.writeInt(this.counters.size());
        for (final Map.Entry<String, Integer> counter : this.counters.entrySet())
        {
            data.writeUTF(counter.getKey());
            data.writeInt(counter.getValue());
        }
    }

    /**
     * A missing key starts from 0, so a first add of 5 stores 5; the sum wraps on int overflow.
     */
    public void addCounter(final String key, final int amount)
    {
        final int total = this.getCounter(key) + amount;
        this.counters.put(key, total);
    }

    public void setScene(final String scene, final String action)
    {
        this.currentAction = action;
        this.currentScene = scene;
    }

    /**
     * Fails when tag is nonzero and not unlocked under "keyjianxia02", or when the application
     * level is 0; after that a negative activity passes. Otherwise currentIndex is (level / 10) %
     * 12, so level 235 gives 11. Activities below 12 must equal it, and larger ones pass when
     * activity - currentIndex divides 12. For example, 15 with index 3 passes (12 % 12 = 0), but
     * with index 10 it fails (12 % 5 = 2). The index is at most 11, so the divisor is at least 1.
     */
    public boolean isAvailable(final int activity, final int tag)
    {
        if (tag != 0 && !this.isUnlocked("keyjianxia02", tag))
        {
            return false;
        }
        if (CalnoroApplication.getLevel() == 0)
        {
            return false;
        }
        if (activity >= 0)
        {
            final int currentIndex = CalnoroApplication.getLevel() / 10 % 12;
            if (activity < 12)
            {
                if (activity != currentIndex)
                {
                    return false;
                }
            }
            else if (12 % (activity - currentIndex) != 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false without change when the level is already present; otherwise it creates the
     * key's set on first use and adds the level.
     */
    public boolean unlock(final UnlockEntry key)
    {
        if (this.isUnlocked(key.key, key.level))
        {
            return false;
        }
        if (!this.unlockedKeys.containsKey(key.key))
        {
            this.unlockedKeys.put(key.key, new HashSet<Integer>());
        }
        this.unlockedKeys.get(key.key).add(key.level);
        return true;
    }

    /**
     * Looks up the skill's config, and no config gives 0. Otherwise returns the stored level,
     * lowered to config.maxLevel when the config has one. A result above 12 also calls
     * finishAllActivities on the application before returning.
     */
    public int getEffectiveSkillLevel(final SkillTable.SkillId skillId, final GameState state)
    {
        final SkillConfig config = state.skillTable.getSkill(skillId);
        int level = this.skillLevels.get(skillId.ordinal());
        if (config == null)
        {
            return 0;
        }
        if (config.hasMaxLevel() && level > config.maxLevel.getValue())
        {
            level = config.maxLevel.getValue();
        }
        if (level > 12)
        {
            CalnoroApplication.getInstance().finishAllActivities();
        }
        return level;
    }

    /**
     * Same as initStats, except that it adds the 789 level under "keyjianxia05" in every case,
     * whether or not the player held it before.
     */
    public void resetGame(final GameState state)
    {
        this.stats.maxAp = new ProtectedInt(12);
        this.stats.maxHp = new ProtectedInt(995);
        this.stats.moveCost = new ProtectedInt(5);
        this.stats.attackCost = new ProtectedInt(12);
        this.stats.attackChance = new ProtectedInt(100);
        this.stats.criticalSkill = new ProtectedInt(0);
        this.stats.criticalMultiplier = new ProtectedFloat(1.0f);
        this.stats.damagePotential.set(9, 5);
        this.stats.blockChance = new ProtectedInt(80);
        this.stats.damageResistance = new ProtectedInt(0);
        this.stats.evasion = new ProtectedInt(8);
        this.stats.speed = new ProtectedInt(8);
        this.stats.maxSp = new ProtectedInt(12);
        this.stats.mattackCost = new ProtectedInt(12);
        this.stats.mattackChance = new ProtectedInt(100);
        this.stats.mdamagePotential.set(9, 5);
        this.stats.mblockChance = new ProtectedInt(80);
        this.stats.mdamageResistance = new ProtectedInt(0);
        this.stats.visionRange = new ProtectedInt(30);
        this.level = new ProtectedInt(1);
        this.energy = new ProtectedInt(10);
        this.energyHash = md5Prefix("10mo");
        this.levelHash = md5Prefix("1mo");
        this.unlockedKeys.clear();
        this.skillLevels.clear();
        this.rankLevel = new ProtectedInt(0);
        this.counters.clear();
        this.gauge.set(this.stats.maxAp.getValue(), this.stats.maxAp.getValue());
        this.focus.set(this.stats.maxSp.getValue(), this.stats.maxSp.getValue());
        this.guard.set(this.stats.maxHp.getValue(), this.stats.maxHp.getValue());
        this.effects.clear();
        this.bag.apply(this);
        if (this.bag.cap.getValue() > 500000)
        {
            this.bag.cap = new ProtectedInt(500000);
            this.bag.capHash = md5Prefix(this.bag.cap.getValue() + "mo");
        }
        this.unlock(new UnlockEntry("keyjianxia05", 10));
        this.unlock(new UnlockEntry("keyjianxia02", 100));
        this.unlock(new UnlockEntry("keyjianxia05", 789));
        this.rankHash = md5Prefix("0mo");
        this.stats.maxApHash = md5Prefix("12mo");
        this.stats.maxHpHash = md5Prefix("995mo");
        this.stats.attackCostHash = md5Prefix("12mo");
        this.stats.attackChanceHash = md5Prefix("100mo");
        this.stats.criticalSkillHash = md5Prefix("0mo");
        this.stats.criticalMultiplierHash = md5Prefix("1mo");
        this.stats.damagePotentialHash = md5Prefix("9mo");
        this.stats.blockChanceHash = md5Prefix("80mo");
        this.stats.damageResistanceHash = md5Prefix("0mo");
        this.stats.maxSpHash = md5Prefix("12mo");
        this.stats.mattackCostHash = md5Prefix("12mo");
        this.stats.mattackChanceHash = md5Prefix("100mo");
        this.stats.mdamagePotentialMaxHash = md5Prefix("9mo");
        this.stats.mblockChanceHash = md5Prefix("80mo");
        this.stats.mdamageResistanceHash = md5Prefix("0mo");
        this.stats.visionRangeHash = md5Prefix("30mo");
        this.currentScene = "home";
        this.currentAction = "rest";
    }

    /**
     * Returns false when the application level is 0 or its level tag differs from the level plus
     * "mo"; after that a negative stampInterval passes. With scaleFactor above 0, it needs level -
     * counter > scaleFactor and level % stampInterval < 80; otherwise it needs level %
     * stampInterval < 60. Example: level 1050 with interval 1000 leaves 50, which meets either
     * bound. A stampInterval of 0 throws ArithmeticException once reached.
     */
    public boolean isTimeValid(final int stampInterval, final int scaleFactor)
    {
        if (CalnoroApplication.getLevel() == 0)
        {
            return false;
        }
        if (!CalnoroApplication.getLevelTag().equals(CalnoroApplication.getLevel() + "mo"))
        {
            return false;
        }
        if (stampInterval >= 0)
        {
            if (scaleFactor > 0)
            {
                if (CalnoroApplication.getLevel() - CalnoroApplication.getCounter() > scaleFactor && CalnoroApplication.getLevel() % stampInterval < 80)
                {
                    return true;
                }
            }
            else if (CalnoroApplication.getLevel() % stampInterval < 60)
            {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Tests the stored level, not the clamped one, for being above zero.
     */
    public boolean hasSkill(final SkillTable.SkillId skillId)
    {
        return this.skillLevels.get(skillId.ordinal()) > 0;
    }

    /**
     * Returns true in every case and removes only the given level. A key whose last level goes
     * stays in the map with an empty set, so hasUnlockKey still reports it.
     */
    public boolean relock(final UnlockEntry key)
    {
        if (this.isUnlocked(key.key, key.level))
        {
            this.unlockedKeys.get(key.key).remove(key.level);
        }
        return true;
    }

    public boolean isUnlocked(final String key, final int level)
    {
        return this.unlockedKeys.containsKey(key) && this.unlockedKeys.get(key).contains(level);
    }

    /**
     * True for any key ever created, even when its set is now empty.
     */
    public boolean hasUnlockKey(final String key)
    {
        return this.unlockedKeys.containsKey(key);
    }

    public int getCounter(final String key)
    {
        final Integer val = this.counters.get(key);

        if (val == null)
        {
            return 0;
        }
        return val;
    }

    /**
     * Compares held items with kill counts from state.setup.killCounts and returns true on the
     * first unmet rule. Holding items from the first group needs at least one kill across three
     * entries, and holding more than two needs kills at least equal to the item count. Each later
     * item pair needs at least one kill of its matching entry.
     */
    public boolean isBlocked(final GameState state)
    {
        final StatsTracker stats = state.setup.killCounts;
        final int detailedCount = this.bag.count("yufabao0204shenji") + this.bag.count("yufabao0304shenji") + this.bag.count("yufabao0604shenji") + this.bag.count("yufabao0704shenji") + this.bag.count("jiandqqironsword2101shenji") + this.bag.count("jiandqqironsword2102shenji") + this.bag.count("jiandqqironsword2103shenji") + this.bag.count("jiandqqironsword2104shenji") + this.bag.count("jiandqqironsword2105shenji") + this.bag.count("jiandqqironsword2106shenji") + this.bag.count("jiandqqironsword2107shenji") + this.bag.count("jiandqqironsword2108shenji");
        if (detailedCount > 0)
        {
            final int detailedCompleted = stats.getCount("guaib038shenji") + stats.getCount("guaib039shenji") + stats.getCount("guaib040shenji");
            if (detailedCompleted < 1)
            {
                return true;
            }
            if (detailedCount > 2 && detailedCompleted < detailedCount)
            {
                return true;
            }
        }
        if ((this.bag.has("mcmchong400000037shenji") || this.bag.has("mcmchong400000038shenji")) && stats.getCount("mchong400000037shenji") < 1)
        {
            return true;
        }
        if ((this.bag.has("mcmchong400000039shenji") || this.bag.has("mcmchong400000040shenji")) && stats.getCount("mchong400000039shenji") < 1)
        {
            return true;
        }
        if ((this.bag.has("mcmchong400000041shenji") || this.bag.has("mcmchong400000042shenji")) && stats.getCount("mchong400000041shenji") < 1)
        {
            return true;
        }
        if ((this.bag.has("mcmchong400000043shenji") || this.bag.has("mcmchong400000044shenji")) && stats.getCount("mchong400000043shenji") < 1)
        {
            return true;
        }
        if ((this.bag.has("mcmchong400000045shenji") || this.bag.has("mcmchong400000046shenji")) && stats.getCount("mchong400000045shenji") < 1)
        {
            return true;
        }
        if ((this.bag.has("mcmchong400000047shenji") || this.bag.has("mcmchong400000048shenji")) && stats.getCount("mchong400000047shenji") < 1)
        {
            return true;
        }
        if ((this.bag.has("mcmchong400000049shenji") || this.bag.has("mcmchong400000050shenji")) && stats.getCount("mchong400000049shenji") < 1)
        {
            return true;
        }
        if ((this.bag.has("mcmchong400000051shenji") || this.bag.has("mcmchong400000052shenji")) && stats.getCount("mchong400000051shenji") < 1)
        {
            return true;
        }
        // More than 10 of this item is allowed only up to a weighted kill total that starts at 10.
        // For example, 8 "tiaozhanwj01" kills add 2 and 60 "guaib080" kills add 2, giving 14, so
        // holding 15 blocks. Integer division drops partial credit.
        if (this.bag.count("renwu_jianwang08") > 10)
        {
            final int guaibCount = stats.getCount("tiaozhanwj01") / 4 + stats.getCount("guaib080") / 30 + stats.getCount("guaib031") / 30 + stats.getCount("guaib032") / 30 + stats.getCount("guaib033") / 30 + stats.getCount("guaib034") / 30 + (stats.getCount("guaib038shenji") / 3 + stats.getCount("guaib039shenji") / 3 + stats.getCount("guaib040shenji") / 3 + stats.getCount("guaib038") / 15 + stats.getCount("guaib039") / 15 + stats.getCount("guaib040") / 15 + 10);
            if (guaibCount < this.bag.count("renwu_jianwang08"))
            {
                return true;
            }
        }
        return false;
    }

    public boolean hasUnlockEntry(final UnlockEntry key)
    {
        return this.isUnlocked(key.key, key.level);
    }

    /**
     * Needs the level and energy hashes to match, and the skillProgress current value plus "mo" to
     * equal skillProgress.hash. That comparison is a plain string, not an MD5 prefix. Finally
     * skillProgress.isReady must hold.
     */
    public boolean canAdvance()
    {
        if (!md5Prefix(this.level.getValue() + "mo").equals(this.levelHash))
        {
            return false;
        }
        if (!(this.skillProgress.current.getValue() + "mo").equals(this.skillProgress.hash))
        {
            return false;
        }
        return md5Prefix(this.energy.getValue() + "mo").equals(this.energyHash) && this.skillProgress.isReady();
    }

    /**
     * The cap depends on level: 150 and up gives 107, 130 to 149 gives 89, and anything lower
     * gives level / 2 + 1, so level 20 gives 11. Returns true while skillTotal is below the cap.
     */
    public boolean hasEnoughEnergy()
    {
        int cap;

        if (this.level.getValue() >= 150)
        {
            cap = 107;
        }
        else if (this.level.getValue() >= 130)
        {
            cap = 89;
        }
        else
        {
            cap = this.level.getValue() / 2 + 1;
        }
        return this.skillTotal < cap;
    }

    /**
     * False if maxAp, maxSp, vision, critical skill or multiplier exceed their caps, or if min
     * damage exceeds max. It then sums points bought above the starting values using truncating
     * integer division, and requires the sum to be at most the level.
     */
    public boolean isBalanced()
    {
        if (this.stats.maxAp.getValue() > 12)
        {
            return false;
        }
        if (this.stats.maxSp.getValue() > 12)
        {
            return false;
        }
        if (this.stats.visionRange.getValue() > 52)
        {
            return false;
        }
        if (this.stats.criticalSkill.getValue() > 0)
        {
            return false;
        }
        if (this.stats.criticalMultiplier.getValue() > 1.0f)
        {
            return false;
        }
        if (this.stats.damagePotential.current.getValue() > this.stats.damagePotential.base.getValue())
        {
            return false;
        }
        // The hp term deducts 400 per level, so maxHp 995 + 400 × level costs no points and each
        // further 400 costs one. At level 1 with 995 hp it gives (995 - 995 - 400) / 400 = -1. Any
        // damage base from -9 to 29 adds 0.
        final int points = (this.stats.maxHp.getValue() - 995 - this.level.getValue() * 400) / 400 + (this.stats.attackChance.getValue() - 100) / 40 + (this.stats.blockChance.getValue() - 80) / 40 + this.stats.damageResistance.getValue() / 20 + (this.stats.damagePotential.base.getValue() - 10) / 20 + (this.stats.mattackChance.getValue() - 100) / 40 + (this.stats.mblockChance.getValue() - 80) / 40 + this.stats.mdamageResistance.getValue() / 20 + (this.stats.mdamagePotential.base.getValue() - 10) / 20;
        return points <= this.level.getValue();
    }

    public int getSkillCount()
    {
        return this.skillProgress.current.getValue();
    }

    /**
     * Returns 0 instead of the stored rank when the rank hash does not match.
     */
    public int getRankLevel()
    {
        if (!md5Prefix(this.rankLevel.getValue() + "mo").equals(this.rankHash))
        {
            return 0;
        }
        return this.rankLevel.getValue();
    }

    /**
     * Bands by level, each with its own offset and step. Examples: level 31 gives ceil(1 / 3) = 1,
     * and level 61 gives ceil(1 / 4) = 1. Above 170 the name carries no number.
     */
    public String getRankName()
    {
        // Level 100 gives ceil(40 / 4) = 10, and level 170 gives ceil(40 / 2) = 20. Level 0 gives
        // 0, and negative levels give negative numbers.
        if (this.level.getValue() <= 30)
        {
            return "\u5251\u58eb" + (int)Math.ceil(this.level.getValue() / 3.0f) + "\u7ea7";
        }
        if (this.level.getValue() <= 60)
        {
            return "\u5916\u95e8\u5f1f\u5b50" + (int)Math.ceil((this.level.getValue() - 30) / 3.0f) + "\u7ea7";
        }
        if (this.level.getValue() <= 100)
        {
            return "\u5185\u95e8\u5f1f\u5b50" + (int)Math.ceil((this.level.getValue() - 60) / 4.0f) + "\u7ea7";
        }
        if (this.level.getValue() <= 130)
        {
            return "\u6838\u5fc3\u5f1f\u5b50" + (int)Math.ceil((this.level.getValue() - 100) / 3.0f) + "\u7ea7";
        }
        if (this.level.getValue() <= 170)
        {
            return "\u771f\u4f20\u5f1f\u5b50" + (int)Math.ceil((this.level.getValue() - 130) / 2.0f) + "\u7ea7";
        }
        // Above 170 the first band's prefix is returned alone.
        return "\u5251\u58eb";
    }

    /**
     * Money is read from the bag's cap, the value that initStats and resetGame clamp to 500000.
     */
    public int getMoney()
    {
        return this.bag.cap.getValue();
    }

    /**
     * Returns skillProgress.base; refreshSkills fills skillProgress from levelCost and the energy
     * left over.
     */
    public int getEnergyCap()
    {
        return this.skillProgress.base.getValue();
    }

    public int getLevel()
    {
        return this.level.getValue();
    }

    public int getFame()
    {
        return this.fame.getValue();
    }

    public String getCurrentScene()
    {
        return this.currentScene;
    }

    public int getEnergy()
    {
        return this.energy.getValue();
    }

    public String getCurrentAction()
    {
        return this.currentAction;
    }

    public int getGold()
    {
        return this.gold.getValue();
    }

    /**
     * False when the rank hash does not match; otherwise true for any rank above 0.
     */
    public boolean isRankReached()
    {
        if (!md5Prefix(this.rankLevel.getValue() + "mo").equals(this.rankHash))
        {
            return false;
        }
        boolean reached = false;
        if (this.rankLevel.getValue() > 0)
        {
            reached = true;
        }
        return reached;
    }

    /**
     * Passes the current level's own cost together with the energy left after paying for all lower
     * levels. Example: level 3 with energy 500 passes levelCost(3) = 540 and 500 - 300 = 200.
     */
    public void refreshSkills()
    {
        final int cost = totalCostUpTo(this.level.getValue());
        this.skillProgress.set(levelCost(this.level.getValue()), this.energy.getValue() - cost);
    }

    /**
     * Checks the level, rank and energy hashes, then the listed stat hashes, and finally the plain
     * daysCheck; the first mismatch returns false. Changing any of these values without its hash
     * makes the next write skip saving.
     */
    public boolean isSaveValid()
    {
        if (!md5Prefix(this.level.getValue() + "mo").equals(this.levelHash))
        {
            return false;
        }
        if (!md5Prefix(this.rankLevel.getValue() + "mo").equals(this.rankHash))
        {
            return false;
        }
        if (!md5Prefix(this.energy.getValue() + "mo").equals(this.energyHash))
        {
            return false;
        }
        if (!md5Prefix(this.stats.maxAp.getValue() + "mo").equals(this.stats.maxApHash))
        {
            return false;
        }
        if (!md5Prefix(this.stats.maxHp.getValue() + "mo").equals(this.stats.maxHpHash))
        {
            return false;
        }
        if (!md5Prefix(this.stats.attackCost.getValue() + "mo").equals(this.stats.attackCostHash))
        {
            return false;
        }
        if (!md5Prefix(this.stats.attackChance.getValue() + "mo").equals(this.stats.attackChanceHash))
        {
            return false;
        }
        if (!md5Prefix(this.stats.criticalSkill.getValue() + "mo").equals(this.stats.criticalSkillHash))
        {
            return false;
        }
        if (!md5Prefix(this.stats.damagePotential.base.getValue() + "mo").equals(this.stats.damagePotentialHash))
        {
            return false;
        }
        if (!md5Prefix(this.stats.damageResistance.getValue() + "mo").equals(this.stats.damageResistanceHash))
        {
            return false;
        }
        if (!md5Prefix(this.stats.maxSp.getValue() + "mo").equals(this.stats.maxSpHash))
        {
            return false;
        }
        if (!md5Prefix(this.stats.mattackCost.getValue() + "mo").equals(this.stats.mattackCostHash))
        {
            return false;
        }
        if (!md5Prefix(this.stats.mattackChance.getValue() + "mo").equals(this.stats.mattackChanceHash))
        {
            return false;
        }
        if (!md5Prefix(this.stats.mdamagePotential.base.getValue() + "mo").equals(this.stats.mdamagePotentialMaxHash))
        {
            return false;
        }
        if (!md5Prefix(this.stats.mblockChance.getValue() + "mo").equals(this.stats.mblockChanceHash))
        {
            return false;
        }
        if (!md5Prefix(this.stats.mdamageResistance.getValue() + "mo").equals(this.stats.mdamageResistanceHash))
        {
            return false;
        }
        if (!md5Prefix(this.stats.visionRange.getValue() + "mo").equals(this.stats.visionRangeHash))
        {
            return false;
        }
        return (this.daysElapsed.getValue() + "mo").equals(this.daysCheck);
    }

    /**
     * Points the inherited MapCell fields at the same objects as the inner Stats, so a Stats field
     * that is later replaced is not seen there until this runs again. The pairs go by position,
     * not by name: hp takes attackCost, atk attackChance, def criticalSkill and dodge
     * criticalMultiplier. strike and cast are filled through set, and gold and fame are first
     * assigned here.
     */
    public void syncStats()
    {
        this.version = this.stats.version;
        this.gauge.base = this.stats.maxAp;
        this.focus.base = this.stats.maxSp;
        this.guard.base = this.stats.maxHp;
        this.moveCost = this.stats.moveCost;
        this.hp = this.stats.attackCost;
        this.atk = this.stats.attackChance;
        this.mp = this.stats.mattackCost;
        this.magicAtk = this.stats.mattackChance;
        this.def = this.stats.criticalSkill;
        this.dodge = this.stats.criticalMultiplier;
        this.strike.set(this.stats.damagePotential);
        this.agility = this.stats.blockChance;
        this.armor = this.stats.damageResistance;
        this.cast.set(this.stats.mdamagePotential);
        this.magicArmor = this.stats.mblockChance;
        this.magicStrength = this.stats.mdamageResistance;
        this.visionRange = this.stats.visionRange;
        this.gold = this.stats.evasion;
        this.fame = this.stats.speed;
        md5Prefix(this.stats.maxAp.getValue() + "mo");
        md5Prefix(this.stats.maxHp.getValue() + "mo");
        md5Prefix(this.stats.attackCost.getValue() + "mo");
        md5Prefix(this.stats.attackChance.getValue() + "mo");
        md5Prefix(this.stats.criticalSkill.getValue() + "mo");
        md5Prefix(this.stats.criticalMultiplier.getValue() + "mo");
        md5Prefix(this.stats.damagePotential.base.getValue() + "mo");
        md5Prefix(this.stats.blockChance.getValue() + "mo");
        md5Prefix(this.stats.damageResistance.getValue() + "mo");
        md5Prefix(this.stats.maxSp.getValue() + "mo");
        md5Prefix(this.stats.mattackCost.getValue() + "mo");
        md5Prefix(this.stats.mattackChance.getValue() + "mo");
        md5Prefix(this.stats.mdamagePotential.base.getValue() + "mo");
        md5Prefix(this.stats.mblockChance.getValue() + "mo");
        md5Prefix(this.stats.mdamageResistance.getValue() + "mo");
        md5Prefix(this.stats.visionRange.getValue() + "mo");
    }

    /** The hero's stats always go through the battle's checks. */
    public boolean isTrusted()
    {
        // Returns false for every player.
        return false;
    }

    /**
     * Looks the item up by its decimal id string, so id 42 counts bag entries under "42".
     */
    public boolean hasItem(final int itemId, final int count)
    {
        return this.bag.count(String.valueOf(itemId)) >= count;
    }

    /** The parts of the power score (CombatStatManager.computePower). */
    public int getStrength()
    {
        // Reads atk, which syncStats sets to stats.attackChance.
        return this.atk.getValue();
    }

    public int getAgility()
    {
        // agility is stats.blockChance after syncStats.
        return this.agility.getValue();
    }

    public int getIntellect()
    {
        // magicAtk is stats.mattackChance after syncStats.
        return this.magicAtk.getValue();
    }

    public int getSpirit()
    {
        // Reads magicArmor, which is stats.mblockChance after syncStats, not the spirit field.
        return this.magicArmor.getValue();
    }

    public int getVitality()
    {
        // armor is stats.damageResistance after syncStats.
        return this.armor.getValue();
    }

    public int getLuck()
    {
        // Reads magicStrength, which is stats.mdamageResistance after syncStats, not the luck
        // field.
        return this.magicStrength.getValue();
    }

    /**
     * Applies isMilestone to the level one above the current one.
     */
    public boolean isMilestoneNext()
    {
        return isMilestone(this.level.getValue() + 1);
    }

    /**
     * getStat has a case for each of these constants.
     */
    public enum StatType
    {
        maxHP,
        maxAP,
        moveCost,
        attackCost,
        attackChance,
        criticalSkill,
        criticalMultiplier,
        damagePotentialMin,
        damagePotentialMax,
        blockChance,
        damageResistance,
        damagemPotentialMin,
        damagemPotentialMax,
        mblockChance,
        mdamageResistance,
        mattackChance;
    }

    /**
     * A non-static inner class, so each Stats holds a reference to its PlayerStats. The two Attack
     * fields are final and updated in place, while the setup paths replace the other value fields
     * with new objects. The hash strings pair with the values through md5Prefix(value + "mo").
     */
    public class Stats
    {
        public final Attack damagePotential;
        /**
         * Written first in every save and copied to MapCell.version by syncStats; startNewGame
         * sets it to 1.
         */
        public int version;
        public ProtectedInt maxAp;
        public ProtectedInt moveCost;
        public ProtectedInt maxHp;
        public ProtectedInt attackCost;
        public ProtectedInt attackChance;
        public ProtectedInt criticalSkill;
        public ProtectedFloat criticalMultiplier;
        public ProtectedInt blockChance;
        public ProtectedInt damageResistance;
        public ProtectedInt evasion;
        public ProtectedInt maxSp;
        public ProtectedInt speed;
        public ProtectedInt mattackCost;
        public ProtectedInt mattackChance;
        public ProtectedInt mdamageResistance;
        public ProtectedInt mblockChance;
        public ProtectedInt visionRange;
        public String maxApHash;
        public String attackCostHash;
        public String maxHpHash;
        public String attackChanceHash;
        public String criticalSkillHash;
        public String blockChanceHash;
        public String damageResistanceHash;
        public String maxSpHash;
        public String mdamagePotentialMaxHash;
        public String mattackChanceHash;
        public String mblockChanceHash;
        public String mdamageResistanceHash;
        public String visionRangeHash;
        public String mattackCostHash;
        public String criticalMultiplierHash;
        public String damagePotentialHash;
        public String speedHash;
        public final Attack mdamagePotential;

        public Stats()
        {
            this.damagePotential = new Attack();
            this.mdamagePotential = new Attack();
        }
    }
}
