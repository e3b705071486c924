/*
 * Sends each message to Android's log at info level under one fixed tag.
 */
package com.bririnex.shurpg;

import android.util.Log;

/** Writes the game's log lines. */
public final class GameLog {
    private static final String TAG = "shurpg";

    private GameLog() {
    }

    public static void log(final String message) {
        Log.i(TAG, message);
    }
}
