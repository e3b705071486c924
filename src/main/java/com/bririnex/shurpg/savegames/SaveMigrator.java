package com.bririnex.shurpg.savegames;

import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.PlayerStats;

import java.io.DataInputStream;

/**
 * Brings a hero read from an older save up to the current layout. Saves of this game start at the
 * current file version, so the header and legacy steps have nothing to read; migrate rebuilds the
 * hero's effective stats after every load.
 */
public final class SaveMigrator {
    public static void migrateHeader(final DataInputStream data, final int version) {
    }

    public static void migrateLegacy(final PlayerStats player, final DataInputStream data, final GameState state, final int version) {
    }

    public static void migrate(final PlayerStats player, final GameState state, final AppComponents components, final int version) {
        player.syncStats();
        player.refreshSkills();
    }
}
