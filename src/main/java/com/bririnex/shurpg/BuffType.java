package com.bririnex.shurpg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * The hero's bag: items by id with their counts (ItemEntry), the items worn in each slot, and the
 * money (cap, with capHash = md5Prefix(cap + "mo")). Item ids resolve through the game data's items.
 */
public final class BuffType extends ItemEntry {
    /** Where an item is worn. The zmoka slot holds the card of the hero's pet. */
    public enum Slot {
        weapon, shield, shenyu, zmoka
    }

    private final EnumMap<Slot, String> equipped = new EnumMap<Slot, String>(Slot.class);
    public ProtectedInt cap = new ProtectedInt(0);
    /**
     * Starts matching cap 0; every change of cap must recompute capHash the same way.
     */
    public String capHash = PlayerStats.md5Prefix("0mo");

    private static GameEvent find(final String id) {
        return CalnoroApplication.sPlayer.items.find(id);
    }

    public void reset() {
        counts.clear();
        equipped.clear();
        cap = new ProtectedInt(0);
        capHash = PlayerStats.md5Prefix("0mo");
    }

    /** Keeps the bag, the worn items and the money for a hero whose stats were reset. */
    public void apply(final PlayerStats player) {
        // Only rebuilds capHash from cap; counts and worn items stay as they are.
        capHash = PlayerStats.md5Prefix(cap.getValue() + "mo");
    }

    /**
     * Hands the hero a starter item: one of it, only while the bag holds none (the power score
     * grants the starter sword this way each time it finds an empty weapon or shield slot).
     */
    public void grantItem(final String id) {
        // A bag that already holds the item keeps its count, so granting twice adds nothing.
        if (!has(id)) {
            counts.put(id, 1);
        }
    }

    /** Wears the item (or, for the zmoka slot, the pet's card) with that id in the slot; null takes it off. */
    public void equip(final Slot slot, final String id) {
        if (id == null) {
            equipped.remove(slot);
        } else {
            equipped.put(slot, id);
        }
    }

    /** Puts the loot's items and money in the bag. */
    public void addItems(final ChestTile loot) {
        for (final Map.Entry<String, Integer> item : loot.items.entrySet()) {
            // Loot counts add to what the bag holds rather than replacing it.
            counts.put(item.getKey(), count(item.getKey()) + item.getValue());
        }
        cap = cap.plus(loot.money.getValue());
        // capHash has to follow every change of cap.
        capHash = PlayerStats.md5Prefix(cap.getValue() + "mo");
    }

    public GameEvent getEquipped(final Slot slot) {
        final String id = equipped.get(slot);
        return id == null ? null : find(id);
    }

    /** The card id of the pet: the card worn in the zmoka slot. */
    public String getPartnerId() {
        return equipped.get(Slot.zmoka);
    }

    private int countTier(final int tier) {
        int n = 0;
        for (final String id : equipped.values()) {
            // Worn ids whose item is not found are skipped rather than counted.
            if (find(id) != null && find(id).tier == tier) {
                n++;
            }
        }
        return n;
    }

    public int countTierOne() {
        return countTier(1);
    }

    public int countTierTwo() {
        return countTier(2);
    }

    public int countTierThree() {
        return countTier(3);
    }

    public int countTierFour() {
        return countTier(4);
    }

    /** Whether the bag holds at least count of the item (the hero screen reads its tokens so). */
    public boolean isAtLeast(final String id, final int count) {
        return count(id) >= count;
    }

    /** Worn items of the shenji rarities. */
    public int getBonusItems() {
        int n = 0;
        for (final String id : equipped.values()) {
            final GameEvent item = find(id);
            // Any rarity whose enum name starts with shenji counts, so a new shenji rarity needs
            // no change here.
            if (item != null && item.rarity != null && item.rarity.name().startsWith("shenji")) {
                n++;
            }
        }
        return n;
    }

    public void read(final DataInputStream data, final GameState state, final int version) throws IOException {
        // Cleared first, so a reused bag holds only what the save lists.
        reset();
        for (int count = data.readInt(), i = 0; i < count; ++i) {
            final String id = data.readUTF();
            counts.put(id, data.readInt());
        }
        for (int count = data.readInt(), i = 0; i < count; ++i) {
            // valueOf throws for a slot name outside the enum, failing the read.
            final Slot slot = Slot.valueOf(data.readUTF());
            equipped.put(slot, data.readUTF());
        }
        cap = new ProtectedInt(data.readInt());
        // capHash is not saved; it is rebuilt from the cap just read.
        capHash = PlayerStats.md5Prefix(cap.getValue() + "mo");
    }

    public void write(final DataOutputStream data, final int version) throws IOException {
        data.writeInt(counts.size());
        for (final Map.Entry<String, Integer> item : counts.entrySet()) {
            data.writeUTF(item.getKey());
            data.writeInt(item.getValue());
        }
        data.writeInt(equipped.size());
        for (final Map.Entry<Slot, String> item : equipped.entrySet()) {
            data.writeUTF(item.getKey().name());
            data.writeUTF(item.getValue());
        }
        // The order bag, worn slots, money must match read.
        data.writeInt(cap.getValue());
    }
}
