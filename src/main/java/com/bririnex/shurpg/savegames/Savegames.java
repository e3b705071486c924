package com.bririnex.shurpg.savegames;

import android.content.Context;

import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.PairKey;
import com.bririnex.shurpg.PlayerStats;
import com.bririnex.shurpg.RenderState;
import com.bririnex.shurpg.StatsTracker;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The saved games: one file per slot ("savegame" + slot) in the app's files dir; slot 0 is the
 * autosave. A file holds, as Data streams write them: int file version, UTF hero name, UTF display
 * info (the caption the callers build from R.string.savegame_currenthero_displayinfo), the hero
 * (PlayerStats.write), the kill and event counts (StatsTracker.save), UTF name of the current map
 * ("" for none) and the hero's tile position (int x, int y). Every part is read with the file's
 * version, so files of older versions go through SaveMigrator where PlayerStats' reader calls it.
 */
public final class Savegames {
    /** The version written now. Above 33, so the hero is read in its newest layout. */
    public static final int CURRENT_VERSION = 34;

    private Savegames() {
    }

    /**
     * Slot 2 is the file "savegame2" in the app's files dir; slot 0 is the autosave.
     */
    private static File getFile(final Context context, final int slot) {
        return new File(context.getFilesDir(), "savegame" + slot);
    }

    /**
     * Only a regular file counts, so a directory of that name reads as no save.
     */
    public static boolean exists(final Context context, final int slot) {
        return getFile(context, slot).isFile();
    }

    /**
     * Writes the game in play to the slot and returns true; the slot's file is then the game's
     * save file (RenderState.saveInfo.file). False, with the slot left as it was, when no game is
     * in play, when the hero fails its checks (PlayerStats.write then writes nothing) or when the
     * file cannot be written.
     */
    public static boolean save(final GameState gameState, final Context context, final int slot, final String displayInfo) {
        if (gameState.renderState == null) {
            return false;
        }
        final PlayerStats hero = gameState.renderState.stats;
        // The whole save is built in memory first, so nothing touches the disk until every part
        // has been written.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            final DataOutputStream data = new DataOutputStream(bytes);
            data.writeInt(CURRENT_VERSION);
            data.writeUTF(hero.playerName);
            data.writeUTF(displayInfo == null ? "" : displayInfo);
            // Flushed so bytes.size() counts everything written so far; heroStart is then where
            // the hero's bytes begin.
            data.flush();
            final int heroStart = bytes.size();
            hero.write(data, CURRENT_VERSION);
            data.flush();
            // PlayerStats.write writes nothing when the hero fails its checks, so an unchanged
            // size means no save. This returns before any file is opened.
            if (bytes.size() == heroStart) {
                return false;
            }
            gameState.setup.killCounts.save(data, CURRENT_VERSION);
            final PairKey field = gameState.setup.field;
            data.writeUTF(field == null ? "" : field.name);
            data.writeInt(hero.position.x);
            data.writeInt(hero.position.y);
            data.flush();

            // Written beside the slot first, so a failed write never costs the save already there.
            final File file = getFile(context, slot);
            final File temp = new File(file.getPath() + ".tmp");
            final FileOutputStream out = new FileOutputStream(temp);
            try {
                bytes.writeTo(out);
                // Forces the bytes to storage before the rename puts them in the slot's place.
                out.getFD().sync();
            } finally {
                out.close();
            }
            // If the rename fails, the slot keeps its old file and saveInfo is not pointed at the
            // new one.
            if (!temp.renameTo(file)) {
                return false;
            }
            // Set only once the file is in the slot's place.
            gameState.renderState.saveInfo.file = file;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the slot back into the game state: a new RenderState with the hero and the slot's file
     * as its save file, the kill counts, the current map and the hero's position; then the hero's
     * stats, its pet and the key that the battle checks are rebuilt with
     * components.combatStatManager.finishPlayerTurn. False, with the game state left as it was, when the
     * slot holds no save or one that cannot be read (a newer or damaged file).
     */
    public static boolean load(final GameState gameState, final AppComponents components, final Context context, final int slot) {
        if (!exists(context, slot)) {
            return false;
        }
        final PlayerStats hero;
        final StatsTracker killCounts;
        final String mapName;
        final int x;
        final int y;
        try {
            final DataInputStream data = new DataInputStream(new FileInputStream(getFile(context, slot)));
            try {
                final int version = data.readInt();
                // A file from a newer version is rejected before anything past the version is
                // read.
                if (version > CURRENT_VERSION) {
                    return false;
                }
                // The hero name and display info are read past; load does not use them.
                data.readUTF();
                data.readUTF();
                hero = PlayerStats.read(data, gameState, components, version);
                killCounts = new StatsTracker(data, gameState, version);
                mapName = data.readUTF();
                x = data.readInt();
                y = data.readInt();
            } finally {
                data.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            // A damaged file can end early (IOException) or hold values the readers reject
            // (IllegalArgumentException); either way, nothing has been assigned yet.
            return false;
        }
        // Everything was read into locals first, so the game state changes only after the whole
        // file has been read.
        gameState.renderState = new RenderState(hero);
        gameState.renderState.saveInfo.file = getFile(context, slot);
        gameState.setup.killCounts = killCounts;
        // An empty name stands for no current map.
        gameState.setup.field = mapName.isEmpty() ? null : gameState.worldMap.getMap(mapName);
        hero.position.x = x;
        hero.position.y = y;
        // Runs last, on the hero as it now stands in the new RenderState.
        components.combatStatManager.finishPlayerTurn(hero);
        return true;
    }
}
