package com.bririnex.shurpg;

import java.util.Collection;
import java.util.HashMap;

/**
 * Everything the game holds: the loaded game data, and once a game is started or loaded, the
 * hero and the map and battle state.
 */
public final class GameState {
    public final MapData mapData = new MapData();
    public final EffectTable visualEffects = new EffectTable();
    public final SkillTable skillTable = new SkillTable();
    public final Registry<GameEvent.Category> itemCategories = new Registry<GameEvent.Category>();
    public final Registry<EffectKey> actorConditions = new Registry<EffectKey>();
    public final Registry<GameEvent> items = new Registry<GameEvent>();
    public final DropListRegistry dropLists = new DropListRegistry();
    public final Registry<Quest> quests = new Registry<Quest>();
    /**
     * Keyed by a number, each with its lines of text.
     */
    public final HashMap<Integer, Collection<String>> conversations = new HashMap<Integer, Collection<String>>();
    public final CardRegistry cards = new CardRegistry();
    public final WorldMap worldMap = new WorldMap();
    public final BattleSetup setup = new BattleSetup();
    /** Shows an item's icon beside its name, and a fighter's picture beside its name. */
    public final TileIcons.Items display = new TileIcons.Items();
    public final TileIcons.Fighters portrait = new TileIcons.Fighters();
    /** The merchants the hero has met away from the map (SaveActions.resolveEntity), by card id. */
    public final HashMap<String, EntityId> merchants = new HashMap<String, EntityId>();
    /** Null until a game is started or loaded. */
    public RenderState renderState;

    /** Rebuilds the hero's stats from its base stats. */
    public void refresh() {
        // Before a game is started or loaded there is no hero to refresh.
        if (renderState != null) {
            renderState.stats.syncStats();
        }
    }
}
