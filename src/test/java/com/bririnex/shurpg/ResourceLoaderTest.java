/*
 * Reads the GameState that the Robolectric application has already built, and checks that maps,
 * cards, items, quests and conversations resolve by id with the expected contents. Every test goes
 * through loaded(), so all of them share one loaded data set and rely on the application's
 * onCreate having run first. The last test rebuilds each card's signature string from the stats
 * the battle code sees through EntityId, and compares it with the stored signature.
 */
package com.bririnex.shurpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game data that CalnoroApplication loads at start (StartParams.load, ResourceLoader.loadAll)
 * answers look-ups by id, and its monster cards pass the checks the battle code makes.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {
    /** The data loaded by the application's onCreate. */
    private static GameState loaded() {
        // The cast throws a ClassCastException if Robolectric built another application class for
        // this test.
        return ((CalnoroApplication) RuntimeEnvironment.getApplication()).getPlayer();
    }

    @Test
    public void worldMapHasTheStartMapWithItsMonstersAndChest() {
        final PairKey home = loaded().worldMap.getMap("home");
        assertNotNull(home);
        assertEquals(20, home.entry.x);
        assertEquals(15, home.entry.y);
        assertEquals("yezhu01", home.teams[0].names.get(0));
        assertEquals(2, home.teams[0].members.size());
        assertEquals(1, home.drops.size());
        // the walls are the tiles whose centre the collision polygon covers; the edge's polylines add none
        assertEquals(4, home.walls.size());
        // isWall checks the exact tile: (3,3) and (4,4) are walls, while (5,4), next to them, is
        // not.
        assertTrue(home.isWall(new EntryValue(3, 3)) && home.isWall(new EntryValue(4, 4)));
        assertFalse(home.isWall(new EntryValue(5, 4)));
        assertNotNull(loaded().worldMap.getMap("home01"));
    }

    @Test
    public void cardsHaveTheMonsters() {
        final CharacterCard card = loaded().cards.find("langwang01");
        assertNotNull(card);
        // maxHp is a ProtectedInt, so reading 600 also shows the loaded value passed its check; an
        // altered value would read 0.
        assertEquals(600, card.maxHp.getValue());
        assertEquals("langwang01", card.dropList.id);
        assertEquals(CharacterCard.Kind.npc, loaded().cards.find("laozhe01").kind);
    }

    @Test
    public void itemsHaveTheItems() {
        final GameEvent sword = loaded().items.find("ironsword01");
        assertNotNull(sword);
        assertEquals(BuffType.Slot.weapon, sword.category.slot);
        assertEquals(10, sword.attrs.bonuses.atkBonus.getValue());
        // hpAmount is a boxed Integer, so the expected value is boxed too, and assertEquals
        // compares the two with equals.
        assertEquals(Integer.valueOf(50), loaded().items.find("xiaohuandan01").modifier.effect.hpAmount);
    }

    @Test
    public void questsHaveTheQuestKeys() {
        final Quest quest = loaded().quests.find("keyjianxia02");
        assertNotNull(quest);
        assertEquals(5, quest.stages.get(0).progress);
        assertNotNull(loaded().quests.find("keyjianxia05"));
    }

    @Test
    public void conversationsHaveTheNpcsConversation() {
        final String phrase = loaded().cards.find("laozhe01").phrase;
        // Conversations are grouped by the raw resource they came from, and the NPC's phrase key
        // must be among those read from conversationlist.
        final int file = R.raw.conversationlist;
        assertTrue(loaded().conversations.get(file).contains(phrase));
    }

    @Test
    public void monsterCardsPassTheirSignatureCheck() {
        // Goes through every card, so a single card whose stats changed without an updated
        // signature fails the whole test.
        for (final CharacterCard card : loaded().cards.getAll()) {
            // The check string of CombatStatManager.applyPartnerBonus.
            final MapCell partner = new EntityId(card);
            // The expected string is "mo" followed by sixteen numbers joined with no separator,
            // the last being the card's requiredItem; the card id serves only as the failure
            // message.
            assertEquals(card.id, "mo" + partner.maxHp() + partner.stamina() + partner.hp.getValue()
                    + partner.atk.getValue() + partner.strike.getValue() + partner.def.getValue()
                    + partner.dodge.getValue() + partner.agility.getValue() + partner.armor.getValue()
                    + partner.mana() + partner.mp.getValue() + partner.magicAtk.getValue()
                    + partner.cast.getValue() + partner.magicArmor.getValue()
                    + partner.magicStrength.getValue() + card.requiredItem.getValue(), card.signature);
        }
    }
}
