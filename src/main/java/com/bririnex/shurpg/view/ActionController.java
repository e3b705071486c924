package com.bririnex.shurpg.view;

import android.app.Activity;

import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.CharacterCard;
import com.bririnex.shurpg.ChestTile;
import com.bririnex.shurpg.EntityId;
import com.bririnex.shurpg.EntryValue;
import com.bririnex.shurpg.Equipment;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.PairKey;
import com.bririnex.shurpg.R;

/**
 * Moves the hero of the Android game screen by the d-pad, one tile a press. The map's edge and
 * walls stop the hero; a monster in the way is met (the map screens are told,
 * mapController.listeners.consume); an NPC stands in the way. A tile the hero steps on tells the
 * screens where it is (fighterPicker.listeners), then about loot lying there (removeItem: the hero
 * takes it) and equipment (keyarea: removeEquipment, the status line; a rest place or other
 * equipment: addEquipment, its dialog); the status bar then shows the hero's values. During a
 * battle a press strikes the enemy, as a tap on it does. Nothing moves while the game is paused.
 */
public class ActionController implements VirtualDpadView.Listener {
    private final AppComponents components;
    private final GameState gameState;
    private final Activity activity;

    public ActionController(final AppComponents components, final GameState gameState, final Activity activity) {
        this.components = components;
        this.gameState = gameState;
        this.activity = activity;
    }

    public void register() {
        ((VirtualDpadView) activity.findViewById(R.id.main_virtual_dpad)).setListener(this);
    }

    public void unregister() {
        ((VirtualDpadView) activity.findViewById(R.id.main_virtual_dpad)).setListener(null);
    }

    @Override
    public void onDpad(final int dx, final int dy) {
        final PairKey map = gameState.setup.field;
        // With no game, no map or a paused loop, a press does nothing.
        if (gameState.renderState == null || map == null || components.gameLoop.paused) {
            return;
        }
        // During a battle, any direction strikes the enemy; dx and dy are ignored.
        if (gameState.setup.turn.pending) {
            components.battleController.onPlayerAction(0, 0);
            return;
        }
        final EntryValue from = new EntryValue(gameState.renderState.stats.position);
        final EntryValue to = new EntryValue(from.x + dx, from.y + dy);
        // map.entry is the map's size, so the tiles run from 0 to entry-1. On a map 10 wide, x 10
        // is off the edge.
        if (to.x < 0 || to.y < 0 || to.x >= map.entry.x || to.y >= map.entry.y || map.isWall(to)) {
            return;
        }
        final EntityId fighter = map.findEntity(to);
        // A dead or removed fighter no longer blocks; the hero walks onto its tile.
        if (fighter != null && !fighter.isDead() && !fighter.isRemoved()) {
            // An NPC blocks without anything happening; only a monster is met.
            if (fighter.kind() != CharacterCard.Kind.npc) {
                components.mapController.listeners.consume(fighter);
            }
            return;
        }
        // The position is set before the listeners run, so they see the hero on the new tile.
        gameState.renderState.stats.position.assign(to);
        components.fighterPicker.listeners.onTileChanged(to, from);
        final ChestTile loot = map.chestAt(to);
        // Only an open chest counts as loot lying there.
        if (loot != null && loot.isOpen()) {
            components.mapController.listeners.removeItem(loot);
        }
        final Equipment equipment = map.equipmentAt(to);
        // Keyarea equipment is removed; any other equipment is added.
        if (equipment != null && equipment.status == Equipment.Status.keyarea) {
            components.mapController.listeners.removeEquipment(equipment);
        } else if (equipment != null) {
            components.mapController.listeners.addEquipment(equipment);
        }
        ((StatusView) activity.findViewById(R.id.main_statusview)).update();
    }
}
