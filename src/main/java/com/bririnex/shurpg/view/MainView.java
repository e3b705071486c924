/*
 * Renders the current map as text, one symbol per tile, and redraws it whenever the fighter picker
 * reports a map or tile change or the battle queue reports an acted, reset or cleared turn.
 * Registering hooks both sources and draws once; unregistering removes them in reverse order. Each
 * redraw rebuilds the whole string from the shared game state, so the view keeps no map state of
 * its own.
 */
package com.bririnex.shurpg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bririnex.shurpg.ActionListener;
import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.CharacterCard;
import com.bririnex.shurpg.ChestTile;
import com.bririnex.shurpg.EntityId;
import com.bririnex.shurpg.EntryValue;
import com.bririnex.shurpg.Equipment;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.MapListener;
import com.bririnex.shurpg.PairKey;
import com.bririnex.shurpg.ResultValue;

/**
 * The map of the Android game screen, one character a tile under the map's name: @ the hero, M a
 * monster, N an NPC, $ loot lying there, + a rest place, * other equipment, . open ground. It is
 * drawn again when the hero moves and when a battle's order changes.
 */
public class MainView extends TextView implements MapListener, ActionListener {
    private final AppComponents components;
    private final GameState gameState;

    public MainView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final CalnoroApplication app = CalnoroApplication.getApp(context);
        components = app.getComponents();
        gameState = app.getPlayer();
    }

    public void registerListeners() {
        components.fighterPicker.listeners.addListener(this);
        components.battleController.queue.addListener(this);
        // Draws at once so the map shows before the first event arrives.
        redraw();
    }

    public void unregisterListeners() {
        components.battleController.queue.removeListener(this);
        components.fighterPicker.listeners.removeListener(this);
    }

    public void redraw() {
        final PairKey map = gameState.setup.field;
        // Without a map or a hero there is nothing to place, so the view is blanked.
        if (map == null || gameState.renderState == null) {
            setText("");
            return;
        }
        final StringBuilder text = new StringBuilder(map.name);
        // One coordinate object is reused for every tile; rows run over y and columns over x, each
        // row after a newline, so a map whose entry is 3 by 2 gives the name and then two lines of
        // three symbols.
        final EntryValue tile = new EntryValue();
        for (tile.y = 0; tile.y < map.entry.y; tile.y++) {
            text.append('\n');
            for (tile.x = 0; tile.x < map.entry.x; tile.x++) {
                text.append(symbol(map, tile));
            }
        }
        setText(text);
    }

    private char symbol(final PairKey map, final EntryValue tile) {
        // Checks run in priority order: the hero, a living fighter, open loot, equipment, then
        // open ground; a dead or removed fighter lets the tile fall through to what lies beneath
        // it.
        if (tile.sameAs(gameState.renderState.stats.position)) {
            return '@';
        }
        final EntityId fighter = map.findEntity(tile);
        if (fighter != null && !fighter.isDead() && !fighter.isRemoved()) {
            return fighter.kind() == CharacterCard.Kind.npc ? 'N' : 'M';
        }
        final ChestTile loot = map.chestAt(tile);
        if (loot != null && loot.isOpen()) {
            return '$';
        }
        final Equipment equipment = map.equipmentAt(tile);
        if (equipment != null) {
            // Only the rest status draws '+'; keyarea and every other status draw '*'.
            return equipment.status == Equipment.Status.rest ? '+' : '*';
        }
        return '.';
    }

    @Override
    public void onMapChange(final PairKey map, final EntryValue position) {
        redraw();
    }

    @Override
    public void onTileChanged(final EntryValue position, final EntryValue previous) {
        redraw();
    }

    /**
     * Leaving a map, quest changes and a closed dialog don't redraw; the tile and map events
     * already cover what the map shows.
     */
    @Override
    public void onMapLeft(final PairKey map, final EntryValue position) {
    }

    @Override
    public void onQuestBound(final PairKey quest, final EntityId hero) {
    }

    @Override
    public void onQuestRemoved(final PairKey quest, final EntityId hero, final ResultValue result) {
    }

    @Override
    public void onQuestUnbound(final PairKey quest, final EntryValue position) {
    }

    @Override
    public void onDialogClosed(final PairKey npc, final EntryValue position) {
    }

    /**
     * Among battle-queue events only markActed, reset and clear redraw; highlight, refresh and
     * advance leave the map as it is.
     */
    @Override
    public void markActed(final EntityId fighter) {
        redraw();
    }

    @Override
    public void highlight(final EntityId fighter) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void advance() {
    }

    @Override
    public void reset() {
        redraw();
    }

    @Override
    public void clear() {
        redraw();
    }
}
