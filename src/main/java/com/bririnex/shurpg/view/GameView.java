package com.bririnex.shurpg.view;

import android.app.Activity;

import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.Follower;
import com.bririnex.shurpg.GameState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's view of the hero's status for the game screen: queue holds the status icons, one per
 * timed effect on the hero, while the view is started (the launcher is on screen).
 */
public class GameView {
    private final GameState gameState;
    /** Locked while read, as the screen draws from it. */
    public final List<StatusView.QueueEntry> queue = Collections.synchronizedList(new ArrayList<StatusView.QueueEntry>());
    private boolean started;

    public GameView(final AppComponents components, final GameState gameState, final Activity activity) {
        this.gameState = gameState;
    }

    /** Shows the hero's timed effects: each one's icon is its condition's status column. */
    public void start() {
        started = true;
        // The lock is held across both the clear and the refill, so the screen never reads a
        // half-built list.
        synchronized (queue) {
            queue.clear();
            // With no game in play, the queue stays empty.
            if (gameState.renderState != null) {
                for (final Follower effect : gameState.renderState.stats.effects) {
                    // The icon key uses the enum ordinal, so reordering the condition kinds
                    // changes the icons. Ordinal 2 gives "items_zhuangtai:2".
                    queue.add(new StatusView.QueueEntry("items_zhuangtai:" + effect.key.kind.ordinal(), effect));
                }
            }
        }
    }

    public void stop() {
        started = false;
        // The synchronized list's clear takes the list's lock itself.
        queue.clear();
    }

    public boolean isStarted() {
        return started;
    }
}
