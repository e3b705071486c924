/*
 * Checks the rules beneath the map screen without any view: QuestRules requirement checks and
 * completion, a quick slot used past its last item, Pathfinder's directions and lengths, and
 * merging loot chests with their toast text. Before each test a fresh PlayerStats starts a new
 * game and becomes the shared GameState's render state; after each test the render state is
 * cleared.
 */
package com.bririnex.shurpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules the map screen rests on: requirements of keys and portals, the quick slot, directions, loot. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {
    private GameState state;
    private PlayerStats hero;

    @Before
    public void newGame() {
        state = ((CalnoroApplication) RuntimeEnvironment.getApplication()).getPlayer();
        hero = new PlayerStats();
        hero.startNewGame(new NewGameContext(), state.dropLists, "Li");
        state.renderState = new RenderState(hero);
    }

    @After
    public void noGame() {
        state.renderState = null;
    }

    @Test
    public void requirementsAreMetByQuestStageItemsAndKills() {
        // questProgress holds for keyjianxia05 at 10 but not for keyjianxia02 at 110.
        assertTrue(QuestRules.canComplete(state, new Requirements.Key(Requirements.Key.Type.questProgress, "keyjianxia05", 10)));
        assertFalse(QuestRules.canComplete(state, new Requirements.Key(Requirements.Key.Type.questProgress, "keyjianxia02", 110)));
        // A new hero carries 3 pills: keeping 3 is met, and keeping 4 is not.
        assertTrue(QuestRules.canComplete(state, new Requirements.Key(Requirements.Key.Type.inventoryKeep, "xiaohuandan01", 3)));
        assertFalse(QuestRules.canComplete(state, new Requirements.Key(Requirements.Key.Type.inventoryKeep, "xiaohuandan01", 4)));
        // Kills are read from the state, so the equal count is met and one more is not, whatever
        // the count is.
        final int kills = state.setup.killCounts.getCount("yezhu01");
        assertTrue(QuestRules.canComplete(state, new Requirements.Key(Requirements.Key.Type.killedMonster, "yezhu01", kills)));
        assertFalse(QuestRules.canComplete(state, new Requirements.Key(Requirements.Key.Type.killedMonster, "yezhu01", kills + 1)));
        assertFalse(QuestRules.canComplete(state, new Requirements.Key(Requirements.Key.Type.wear, "ironsword01", 1)));
    }

    @Test
    public void completingAnInventoryRemoveRequirementTakesItsItems() {
        final Requirements.Key give = new Requirements.Key(Requirements.Key.Type.inventoryRemove, "xiaohuandan01", 2);
        // Removing 2 of the 3 pills leaves 1; completing an inventoryKeep requirement afterwards
        // takes nothing.
        QuestRules.complete(state, give);
        assertEquals(1, hero.bag.count("xiaohuandan01"));
        QuestRules.complete(state, new Requirements.Key(Requirements.Key.Type.inventoryKeep, "xiaohuandan01", 1));
        assertEquals(1, hero.bag.count("xiaohuandan01"));
    }

    @Test
    public void theQuickSlotUsesNothingOnceTheItemIsGone() {
        final ItemController items = ((CalnoroApplication) RuntimeEnvironment.getApplication()).getComponents().items;
        final GameEvent pill = state.items.find("xiaohuandan01");
        items.assign(pill, 0);
        // Four uses against 3 pills: the fourth finds none, and heldCount then reports -1.
        for (int i = 0; i < 4; i++) {
            items.useSlot(0);
        }
        assertEquals(0, hero.bag.count("xiaohuandan01"));
        assertEquals(-1, items.heldCount(pill));
        // The slot is cleared because the ItemController comes from the application's components,
        // not from this test.
        items.assign(null, 0);
    }

    @Test
    public void directionsAreEighthsOfATurnClockwiseFromUp() {
        final Vector2 centre = new Vector2(0, 0);
        // Up is 0 and each eighth of a turn clockwise adds one: right is 2, down 4, left 6 and
        // up-left 7.
        assertEquals(0, Pathfinder.direction(centre, new Vector2(0, 10)));
        assertEquals(2, Pathfinder.direction(centre, new Vector2(10, 0)));
        assertEquals(4, Pathfinder.direction(centre, new Vector2(0, -10)));
        assertEquals(6, Pathfinder.direction(centre, new Vector2(-10, 0)));
        assertEquals(7, Pathfinder.direction(centre, new Vector2(-10, 10)));
        // length is the hypotenuse: √(3² + 4²) = 5.
        assertEquals(5f, Pathfinder.length(3, 4), 0.001f);
    }

    @Test
    public void mergedLootAddsUpAndIsRareWithARareItem() {
        final ChestTile a = new ChestTile();
        a.add("yezhupi01", 1);
        a.money = new ProtectedInt(5);
        final ChestTile b = new ChestTile();
        b.add("yezhupi01", 2);
        // Merging adds counts and money: 1 + 2 = 3 hides, and 5 plus no money from b = 5 money.
        final ChestTile all = ChestTile.merge(Arrays.asList(a, b));
        assertEquals(Integer.valueOf(3), all.items.get("yezhupi01"));
        assertEquals(5, all.money.getValue());
        assertFalse(all.isRare());
        // Adding langya01 to b makes the merged loot rare.
        b.add("langya01", 1);
        assertTrue(ChestTile.merge(Arrays.asList(a, b)).isRare());
        assertEquals("获得 金钱5 野猪皮×3", LootMessages.describe(RuntimeEnvironment.getApplication(), all));
    }
}
