package com.bririnex.shurpg;

import android.content.res.Resources;

import java.lang.ref.WeakReference;

/**
 * Holds the game's helpers and controllers, all created together from the application and the
 * game state.
 */
public final class AppComponents {

    /**
     * Weak reference, so getResources throws NullPointerException if the application has been
     * collected.
     */
    private final WeakReference<CalnoroApplication> applicationRef;

    public Resources getResources() {
        return applicationRef.get().getResources();
    }

    /**
     * Every helper receives this before all fields are assigned. A helper constructor that reads a
     * later field sees null, so creation order matters.
     */
    public AppComponents(final CalnoroApplication app, final GameState gameState) {

        applicationRef = new WeakReference<CalnoroApplication>(app);

        gameBinder = app.getSettings();

        mapController = new MapController(this, gameState);

        gameLoop = new GameLoop(this, gameState);

        battleController = new BattleController(this, gameState);

        questRules = new QuestRules(this, gameState);

        effects = new Item(this, gameState);

        items = new ItemController(this, gameState);

        monsterMover = new MonsterMover(this, gameState);

        battleCalculator = new BattleCalculator(this, gameState);

        fighterPicker = new FighterPicker(this, gameState);

        combatStatManager = new CombatStatManager(this, gameState);

        refresher = combatStatManager.refresher;

        ifHelper = new IfHelper(this, gameState);

        charHelper = new CharHelper(this, gameState);

        store = new HeroStore(gameState);
    }

    /**
     * Taken from the application's settings, not built from the game state.
     */
    public final GameBinder gameBinder;

    public final MapController mapController;

    public final GameLoop gameLoop;

    public final BattleController battleController;

    public final QuestRules questRules;

    public final Item effects;

    public final ItemController items;

    public final MonsterMover monsterMover;

    public final BattleCalculator battleCalculator;

    public final FighterPicker fighterPicker;

    public final CombatStatManager combatStatManager;

    /** The combat stat manager's refresh bus, which the helpers tell of changed stats. */
    public final Refresher refresher;

    /** The battle HUD's hit box, which a strike activates; the HUD sets it when it is built. */
    public HitBox hitBox;

    public final IfHelper ifHelper;

    public final CharHelper charHelper;

    /** The hero's place in the game: back to the revive point, the map rebuilt after a rebirth. */
    public final HeroStore store;


}
