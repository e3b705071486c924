package com.bririnex.shurpg.savegames;

import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.Follower;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.PlayerStats;
import com.bririnex.shurpg.UnlockEntry;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Brings a hero read from an older save up to the current layout, at the three points where
 * PlayerStats' reader hands over: the header of files up to version 33, the quest block of files
 * up to version 13, and the fixes that run once the whole hero is read.
 */
public final class SaveMigrator {
    /**
     * Files up to version 33 open the hero block with the fighting stats the hero had when it was
     * saved: a flag, and when it is set attackCost, attackChance, criticalSkill, the critical
     * multiplier (an int up to version 20, then a float), the damage range (max, current),
     * blockChance and damageResistance. Those are rebuilt from the base stats after every load, so
     * they are read and dropped.
     */
    public static void migrateHeader(final DataInputStream data, final int version) throws IOException {
        // A cleared flag means the header holds nothing more.
        if (!data.readBoolean()) {
            return;
        }
        // The reads must follow the file order: three ints, the multiplier, then four ints.
        data.readInt();
        data.readInt();
        data.readInt();
        // Version 20 and earlier hold the multiplier as an int; later files as a float.
        if (version <= 20) {
            data.readInt();
        } else {
            data.readFloat();
        }
        data.readInt();
        data.readInt();
        data.readInt();
        data.readInt();
    }

    /**
     * Files up to version 13 keep the quest progress right after the bag, as a count and then
     * (key, level) pairs; newer files keep it as the unlocked keys further on.
     */
    public static void migrateLegacy(final PlayerStats player, final DataInputStream data, final GameState state, final int version) throws IOException {
        // The count comes first; a count of 0 reads no pairs.
        for (int count = data.readInt(), i = 0; i < count; ++i) {
            final String key = data.readUTF();
            player.unlock(new UnlockEntry(key, data.readInt()));
        }
    }

    /**
     * Runs after every read. An effect whose condition is no longer in the game data is dropped
     * (it could neither run nor be saved again); then the hero's cell stats are taken from its base
     * stats and its progress toward the next level rebuilt.
     */
    public static void migrate(final PlayerStats player, final GameState state, final AppComponents components, final int version) {
        // Walks backward so remove(i) never skips the element after a removed one.
        for (int i = player.effects.size() - 1; i >= 0; i--) {
            final Follower effect = player.effects.get(i);
            if (effect.key == null) {
                player.effects.remove(i);
            }
        }
        player.syncStats();
        player.refreshSkills();
    }
}
