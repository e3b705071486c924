/*
 * Holds skill configurations in a table keyed by each SkillId's ordinal. The constructor leaves
 * the table empty, initSkills fills it with fixed entries through register, getSkill and getSkills
 * read it, and clear empties it. The table is plain instance state with no locking, and all of
 * these methods work on the same SparseArray. A static initializer separately builds ProtectedInt
 * constants. A few of them are stored in public fields and read later in the same block, together
 * with StatProvider values, to compute further constants.
 */
package com.bririnex.shurpg;

import android.util.SparseArray;

import com.bririnex.shurpg.PlayerStats.StatType;
import com.bririnex.shurpg.SkillConfig.SkillEffect;
import com.bririnex.shurpg.SkillConfig.SkillFlags;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Final, so no subclass can change how configs are keyed or registered.
 */
public final class SkillTable
{
	/**
	 * Assigned in the static block and read there as divisors. A static final field read by simple
	 * name before its assignment in the initializer is a compile error, so the assignments must
	 * stay above the expressions that use them.
	 */
	public static final ProtectedInt FLOOR_DIVISOR;
	public static final ProtectedInt FIRST_RATIO_DIVISOR;
	public static final ProtectedInt SECOND_RATIO_DIVISOR;
	public static final ProtectedInt HUNDRED_DIVISOR;
	public static final ProtectedInt SEVENTY_DIVISOR;
	public static final ProtectedInt TWENTY_FIRST;
	public static final ProtectedInt TWENTY_SECOND;
	public static final ProtectedInt TWENTY_THIRD;
	/**
	 * Keys are SkillId ordinals, not registration order. SparseArray keeps its keys sorted, so
	 * walking it by index visits skills in enum declaration order.
	 */
	private final SparseArray<SkillConfig> skills;

	/**
	 * Each constant's position is its storage key in the table. Inserting or reordering constants
	 * moves every later constant to a different key.
	 */
	public  enum SkillId
	{
		wdjianfa01, 
		wdjianfa02, 
		wdjianfa03, 
		wdjianfa04, 
		wdjianfa05, 
		ssjianfa01, 
		ssjianfa02, 
		ssjianfa03, 
		ssjianfa04, 
		ssjianfa05, 
		mjdaofa01, 
		mjdaofa02, 
		mjdaofa03, 
		mjdaofa04, 
		mjdaofa05, 
		
		wdneigong01, 
		wdneigong02, 
		wdneigong03, 
		wdneigong04, 
			
		ssneigong01, 
		ssneigong02, 
		ssneigong03, 
		ssneigong04, 
		
		mjneigong01, 
		mjneigong02, 
		mjneigong03, 
		mjneigong04, 
		
		jswugong01, 
		jswugong02, 
		jswugong03, 
		jswugong04, 
		jswugong05, 
		jswugong06, 
		jswugong07, 
		jswugong08, 
		jswugong09, 
		jswugong10, 
		jswugong11, 
		jswugong12, 
		jswugong13, 
		jswugong14, 
		jswugong15, 
		jswugong16, 
		jswugong17, 
		jswugong18, 
		jswugong19, 
		jswugong20, 
		jswugong21, 
		jswugong22, 
		jswugong23, 
		jswugong24, 
		jswugong25, 
		jswugong26, 
		jswugong27, 
		jswugong28, 
		jswugong29, 
		jswugong30, 
		jswugong31, 
		jswugong32, 
		jswugong33, 
		jswugong34, 
		jswugong35, 
		jswugong36, 
		jswugong37, 
		jswugong38, 
        jswugong39, 
        jswugong40, 
        jswugong41, 
        jswugong42, 
        jswugong43, 
        jswugong44, 
        jswugong45, 
        jswugong46, 
        jswugong47, 
        jswugong48, 
        jswugong49, 
        jswugong50
	}

	/**
	 * The table starts empty, so getSkill returns null for every id until initSkills runs.
	 */
	public SkillTable() {
		super();
		this.skills = new SparseArray<>();
	}
	
	// Skills are keyed by the ordinal of their id.
	private void register(SkillConfig config) {
		// put replaces any entry already stored under the same key. Registering an id twice keeps
		// the later config, and running initSkills again overwrites entries instead of duplicating
		// them. For example, registering wdneigong01 (ordinal 15) twice leaves a single entry at
		// key 15.
		this.skills.put(config.id.ordinal(), config);
	}
	
	
	/**
	 * Returns null when no config is registered for the id, for example before initSkills or after
	 * clear. A null skillId throws NullPointerException from ordinal().
	 */
	public SkillConfig getSkill(SkillId skillId) {
		return this.skills.get(skillId.ordinal());
	}
	
	public void clear() {
		// The table then stays empty until initSkills is called again, and getSkill returns null
		// meanwhile.
		this.skills.clear();
	}

	
	public Collection<SkillConfig> getSkills() {
		// Copies references into a new list sized to the current count. Adding or removing list
		// elements leaves the table untouched, but the SkillConfig objects themselves are shared.
		// Because valueAt follows ascending keys, wdjianfa01 (key 0) comes before wdneigong01 (key
		// 15), even though wdneigong01 is registered first.
		ArrayList<SkillConfig> list = new ArrayList<>(this.skills.size());
        for(int i = 0; i < this.skills.size(); i++) {
            list.add(this.skills.valueAt(i));
        }
        return list;
	}


	/**
	 * Registers a SkillConfig for each listed id. Each one carries the id, a number, a SkillFlags
	 * value, an optional SkillEffect array (null for most entries) and a four-element int array.
	 * Since keys come from ordinals, the order of calls matters only when the same id is
	 * registered twice.
	 */
	public void initSkills() {

		// This one array instance is passed to every entry that uses noRequirements below.
		int[] noRequirements = {0, 0,0,0};
		
		// Each of these entries gets its own freshly allocated int array. Unlike the
		// noRequirements entries further down, a change to one config's array here does not reach
		// any other config.
		this.register(new SkillConfig(SkillId.wdneigong01, 10, SkillFlags.alwaysShown, null,new int[]{100, 0,0,0}));
		this.register(new SkillConfig(SkillId.wdneigong02, 8, SkillFlags.onlyByQuests, null,new int[]{0, 200,300,400}));
		this.register(new SkillConfig(SkillId.wdneigong03, 8, SkillFlags.onlyByQuests, null,new int[]{100, 0,0,400}));
		this.register(new SkillConfig(SkillId.wdneigong04, 9, SkillFlags.alwaysShown, null,new int[]{100, 200,0,0}));
		
		this.register(new SkillConfig(SkillId.ssneigong01, 9, SkillFlags.alwaysShown, null,new int[]{100, 0,300,0}));
		this.register(new SkillConfig(SkillId.ssneigong02, 8, SkillFlags.alwaysShown, null,new int[]{100, 200,300,400}));
		this.register(new SkillConfig(SkillId.ssneigong03, 10, SkillFlags.alwaysShown, null,new int[]{120, 250,350,450}));
		this.register(new SkillConfig(SkillId.ssneigong04, 6, SkillFlags.onlyByQuests, null,new int[]{150, 250,350,450}));
		
		this.register(new SkillConfig(SkillId.mjneigong01, 8, SkillFlags.alwaysShown, null,new int[]{120, 240,340,440}));
		this.register(new SkillConfig(SkillId.mjneigong02, 8, SkillFlags.alwaysShown, null,new int[]{120, 240,340,440}));
		this.register(new SkillConfig(SkillId.mjneigong03, 8, SkillFlags.alwaysShown, null,new int[]{120, 240,340,440}));
		this.register(new SkillConfig(SkillId.mjneigong04, 8, SkillFlags.alwaysShown, null,new int[]{120, 240,340,440}));
		
		// The noRequirements entries share one array reference, so a write through any of these configs'
		// arrays is visible through all of them.
		this.register(new SkillConfig(SkillId.wdjianfa01, 3, SkillFlags.onlyByQuests, null, noRequirements));
		this.register(new SkillConfig(SkillId.wdjianfa02, 3, SkillFlags.onlyByQuests, null, noRequirements));
		this.register(new SkillConfig(SkillId.wdjianfa03, 3, SkillFlags.onlyByQuests, null, noRequirements));
		this.register(new SkillConfig(SkillId.wdjianfa04, 3, SkillFlags.onlyByQuests, null, noRequirements));
		this.register(new SkillConfig(SkillId.wdjianfa05, 3, SkillFlags.onlyByQuests, null, noRequirements));

		this.register(new SkillConfig(SkillId.ssjianfa01, 3, SkillFlags.onlyByQuests, null, noRequirements));
		this.register(new SkillConfig(SkillId.ssjianfa02, 3, SkillFlags.onlyByQuests, null, noRequirements));
		this.register(new SkillConfig(SkillId.ssjianfa03, 3, SkillFlags.onlyByQuests, null, noRequirements));
		// These two entries stop using the shared zero array and SkillFlags.onlyByQuests. They get
		// their own arrays and SkillFlags.alwaysShown.
		this.register(new SkillConfig(SkillId.ssjianfa04, 8, SkillFlags.alwaysShown, null,new int[]{130, 250,350,450}));
		this.register(new SkillConfig(SkillId.ssjianfa05, 8, SkillFlags.alwaysShown, null,new int[]{130, 250,350,450}));

		this.register(new SkillConfig(SkillId.mjdaofa01, 5, SkillFlags.alwaysShown, null,new int[]{140, 250,350,450}));
		this.register(new SkillConfig(SkillId.mjdaofa02, 10, SkillFlags.alwaysShown, null,new int[]{130, 250,350,450}));
		this.register(new SkillConfig(SkillId.mjdaofa03, 10, SkillFlags.alwaysShown, null,new int[]{140, 270,660,660}));
		this.register(new SkillConfig(SkillId.mjdaofa04, 5, SkillFlags.alwaysShown, null,new int[]{140, 660,370,470}));
		this.register(new SkillConfig(SkillId.mjdaofa05, 5, SkillFlags.alwaysShown, null,new int[]{140, 660,660,460}));
		
		this.register(new SkillConfig(SkillId.jswugong01, 10, SkillFlags.onlyByQuests, null,new int[]{110, 0, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong02, 10, SkillFlags.onlyByQuests, null,new int[]{110, 0, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong03, 8, SkillFlags.onlyByQuests, null,new int[]{110, 0, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong04, 8, SkillFlags.onlyByQuests, null,new int[]{110, 0, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong05, 10, SkillFlags.onlyByQuests, null,new int[]{120, 0, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong06, 10, SkillFlags.onlyByQuests, null,new int[]{120, 0, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong07, 8, SkillFlags.onlyByQuests, null,new int[]{120, 0, 0, 0}));	
		this.register(new SkillConfig(SkillId.jswugong08, 8, SkillFlags.onlyByQuests, null,new int[]{120, 0, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong09, 8, SkillFlags.alwaysShown, null,new int[]{120, 0, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong10, 8, SkillFlags.onlyByQuests, null,new int[]{130, 0, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong11, 8, SkillFlags.onlyByQuests, null,new int[]{130, 0, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong12, 8, SkillFlags.alwaysShown, null,new int[]{130, 0, 0, 0}));

		this.register(new SkillConfig(SkillId.jswugong13, 5, SkillFlags.alwaysShown, null,new int[]{110, 210, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong14, 8, SkillFlags.onlyByQuests, null,new int[]{0, 210, 0, 0}));
		// One of the few entries with a SkillEffect array: a single SkillEffect.of result built
		// from a StatType and two ints. Most other entries pass null here, so any code reading
		// effects from a SkillConfig has to handle null.
		this.register(new SkillConfig(SkillId.jswugong15, 4, SkillFlags.alwaysShown,new SkillEffect[] {SkillEffect.of(StatType.blockChance, 0, 1288)}, new int[]{140, 210, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong16, 3, SkillFlags.alwaysShown, null,new int[]{110, 220, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong17, 5, SkillFlags.alwaysShown, null,new int[]{110, 220, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong18, 5, SkillFlags.onlyByQuests, null,new int[]{0, 220, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong19, 5, SkillFlags.alwaysShown, null,new int[]{110, 230, 0, 0}));
		this.register(new SkillConfig(SkillId.jswugong20, 8, SkillFlags.alwaysShown, null,new int[]{120, 230, 0, 0}));
		
		this.register(new SkillConfig(SkillId.jswugong21, 5, SkillFlags.alwaysShown, null, new int[]{110, 0, 310, 0}));
		this.register(new SkillConfig(SkillId.jswugong22, 8, SkillFlags.onlyByQuests, null, new int[]{0, 0, 310, 0}));
		this.register(new SkillConfig(SkillId.jswugong23, 4, SkillFlags.alwaysShown, new SkillEffect[] {SkillEffect.of(StatType.mblockChance, 0, 1288)}, new int[]{140, 0, 310, 0}));
		this.register(new SkillConfig(SkillId.jswugong24, 3, SkillFlags.alwaysShown, null, new int[]{110, 0, 320, 0}));
		this.register(new SkillConfig(SkillId.jswugong25, 5, SkillFlags.alwaysShown, null, new int[]{110, 0, 320, 0}));
		this.register(new SkillConfig(SkillId.jswugong26, 5, SkillFlags.onlyByQuests, null, new int[]{0, 0, 320, 0}));
		this.register(new SkillConfig(SkillId.jswugong27, 5, SkillFlags.alwaysShown, null, new int[]{110, 0, 330, 0}));
		this.register(new SkillConfig(SkillId.jswugong28, 8, SkillFlags.alwaysShown, null, new int[]{120, 0, 330, 0}));
		this.register(new SkillConfig(SkillId.jswugong29, 4, SkillFlags.alwaysShown,new SkillEffect[] {SkillEffect.of(StatType.attackChance, 0, 1288)}, new int[]{140, 0, 0, 410}));
		this.register(new SkillConfig(SkillId.jswugong30, 4, SkillFlags.alwaysShown,new SkillEffect[] {SkillEffect.of(StatType.mattackChance, 0, 1288)}, new int[]{140, 0, 0, 410}));
	
		this.register(new SkillConfig(SkillId.jswugong31, 8, SkillFlags.onlyByQuests, null, new int[]{0, 0, 0, 410}));
		this.register(new SkillConfig(SkillId.jswugong32, 8, SkillFlags.onlyByQuests, null, new int[]{0, 0, 0, 410}));
		this.register(new SkillConfig(SkillId.jswugong33, 6, SkillFlags.onlyByQuests, null, new int[]{0, 0, 0, 420}));
		this.register(new SkillConfig(SkillId.jswugong34, 6, SkillFlags.onlyByQuests, null, new int[]{0, 0, 0, 420}));
		this.register(new SkillConfig(SkillId.jswugong35, 6, SkillFlags.onlyByQuests, null, new int[]{0, 0, 0, 420}));
		this.register(new SkillConfig(SkillId.jswugong36, 6, SkillFlags.onlyByQuests, null, new int[]{0, 0, 0, 420}));
		this.register(new SkillConfig(SkillId.jswugong37, 1, SkillFlags.onlyByQuests, null, new int[]{0, 0, 0, 430}));
		this.register(new SkillConfig(SkillId.jswugong38, 1, SkillFlags.onlyByQuests, null, new int[]{0, 0, 0, 430}));
		this.register(new SkillConfig(SkillId.jswugong39, 10, SkillFlags.onlyByQuests, null, new int[]{0, 0, 0, 430}));
		this.register(new SkillConfig(SkillId.jswugong40, 8, SkillFlags.onlyByQuests, null, new int[]{0, 0, 0, 430}));
		
		// From here several entries carry one SkillEffect each. The third SkillEffect.of argument
		// differs per entry, 888 for these and 78888 for the maxHP entry below.
		this.register(new SkillConfig(SkillId.jswugong41, 4, SkillFlags.alwaysShown, new SkillEffect[] {SkillEffect.of(StatType.damagePotentialMin, 0, 888)}, new int[]{140, 260,660, 660}));
		this.register(new SkillConfig(SkillId.jswugong42, 4, SkillFlags.alwaysShown, new SkillEffect[] {SkillEffect.of(StatType.damagemPotentialMin, 0, 888)}, new int[]{140, 660, 360,660}));
		this.register(new SkillConfig(SkillId.jswugong43, 10, SkillFlags.alwaysShown, null,new int[]{130, 270,370, 660}));
		this.register(new SkillConfig(SkillId.jswugong44, 4, SkillFlags.alwaysShown, new SkillEffect[] {SkillEffect.of(StatType.mdamageResistance, 0, 888)},new int[]{140, 260,360, 460} ));
		this.register(new SkillConfig(SkillId.jswugong45, 3, SkillFlags.alwaysShown, new SkillEffect[] {SkillEffect.of(StatType.maxHP, 0, 78888)},new int[]{140, 660,660, 470} ));
		this.register(new SkillConfig(SkillId.jswugong46, 4, SkillFlags.alwaysShown, new SkillEffect[] {SkillEffect.of(StatType.damageResistance, 0, 888)},new int[]{140, 250,350, 450} ));
		this.register(new SkillConfig(SkillId.jswugong47, 10, SkillFlags.alwaysShown, null,new int[]{130, 250,350, 450}));
		this.register(new SkillConfig(SkillId.jswugong48, 4, SkillFlags.onlyByQuests, null,new int[]{150, 250,350, 450}));
		this.register(new SkillConfig(SkillId.jswugong49, 4, SkillFlags.onlyByQuests, null,new int[]{150, 250,350, 450}));
	}
	
	static {
		// Static fields are assigned in textual order within this block. Each field therefore has
		// to be assigned above the later expressions that read it; moving FLOOR_DIVISOR's
		// assignment below its use would not compile.
		new ProtectedInt(25);
		new ProtectedInt(15);
		new ProtectedInt(10);
		new ProtectedInt(25);
		new ProtectedInt(20);
		new ProtectedInt(4);
		new ProtectedInt(4);
		new ProtectedInt(1);
		FLOOR_DIVISOR = new ProtectedInt(7);
		new ProtectedInt(10);
		new ProtectedInt(20);
		new ProtectedInt(20);
		new ProtectedInt(20);
		new ProtectedInt(1);
		new ProtectedInt(10);
		new ProtectedInt(8);
		FIRST_RATIO_DIVISOR = new ProtectedInt(10);
		SECOND_RATIO_DIVISOR = new ProtectedInt(10);
		new ProtectedInt(20);
		HUNDRED_DIVISOR = new ProtectedInt(20);
		SEVENTY_DIVISOR = new ProtectedInt(10);
		new ProtectedInt(5);
		new ProtectedInt(50);
		new ProtectedInt(50);
		new ProtectedInt(20);
		new ProtectedInt(25);
		new ProtectedInt(1);
		new ProtectedInt(550);
		new ProtectedInt(20);
		TWENTY_FIRST = new ProtectedInt(20);
		TWENTY_SECOND = new ProtectedInt(20);
		TWENTY_THIRD = new ProtectedInt(20);
		new ProtectedInt(20);
		new ProtectedInt(2);
		new ProtectedInt(5);
		new ProtectedInt(1);
		new ProtectedInt(10);
		new ProtectedInt(30);
		new ProtectedInt(20);
		new ProtectedInt(25);
		new ProtectedInt(25);
		new ProtectedInt(30);
		new ProtectedInt(50);
		new ProtectedInt(20);
		new ProtectedInt(25);
		new ProtectedInt(25);
		new ProtectedInt(50);
		new ProtectedInt(30);
		new ProtectedInt(100);
		new ProtectedInt(50);
		new ProtectedInt(25);
		new ProtectedInt(50);
		new ProtectedInt(30);
		new ProtectedInt(30);
		// Converts to float before dividing, then floors and casts back to int, so a fractional
		// quotient rounds down. For example, a base of 15 and a divisor of 7 give 15f / 7 ≈ 2.14,
		// so the result is 2. For positive operands this matches integer division. A zero divisor
		// yields float infinity instead of an exception, and casting positive infinity to int
		// gives Integer.MAX_VALUE. Ints above 2^24 may lose precision in the float conversion.
		new ProtectedInt((int) Math.floor((float) StatProvider.FLOOR_BASE.getValue() / FLOOR_DIVISOR.getValue()));
		new ProtectedInt(25);
		new ProtectedInt(15);
		// Each quotient is truncated by integer division before the two are compared. For bases of
		// 35 and 28 with divisors of 10, the candidates are 3 and 2, so the result is 3. A zero
		// divisor throws ArithmeticException, which surfaces as ExceptionInInitializerError when
		// the class loads.
		new ProtectedInt(Math.max(StatProvider.FIRST_RATIO_BASE.getValue() / FIRST_RATIO_DIVISOR.getValue(), StatProvider.SECOND_RATIO_BASE.getValue() / SECOND_RATIO_DIVISOR.getValue()));
		// Integer division truncates, so a divisor of 30 would give 3 rather than 3.33. The result
		// depends on what HUNDRED_DIVISOR.getValue() returns at this point.
		new ProtectedInt(100 / HUNDRED_DIVISOR.getValue());
		
		// The same truncating division with 70 as the dividend: a divisor of 10 gives 7, while 20
		// would give 3.
		new ProtectedInt(70 / SEVENTY_DIVISOR.getValue());
	}
}
