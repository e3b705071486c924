package com.bririnex.shurpg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.bririnex.shurpg.savegames.Savegames;

/**
 * The start screen: gets the player into the game, the saved game of slot 0 when there is one and
 * a new game otherwise, shows which for one frame, then hands over to the game screen.
 */
public class StartScreen extends ScreenAdapter {
    /** Where a new game starts on its map, in tiles (y down, as the maps count). */
    public static final int START_X = 10, START_Y = 7;
    /** The new hero's name. */
    public static final String HERO_NAME = "剑侠";

    private final MainGame game;
    /** What the screen shows: 继续游戏 (the save of slot 0) or 新游戏. */
    public final String title;
    private SpriteBatch batch;
    private int frames;

    public StartScreen(final MainGame game) {
        this.game = game;
        final GameState state = game.gameState;
        // A slot 0 save that exists but fails to load falls through to a new game.
        if (Savegames.exists(game.getContext(), 0) && Savegames.load(state, game.components, game.getContext(), 0)) {
            title = "继续游戏";
        } else {
            final PlayerStats hero = new PlayerStats();
            hero.startNewGame(new NewGameContext(), state.dropLists, HERO_NAME);
            hero.position.x = START_X;
            hero.position.y = START_Y;
            // renderState must be set before the log line below, which reads
            // state.renderState.stats in both branches.
            state.renderState = new RenderState(hero);
            state.setup.field = state.worldMap.getMap(hero.getCurrentScene());
            game.components.combatStatManager.finishPlayerTurn(hero);
            title = "新游戏";
        }
        Gdx.app.log("StartScreen", title + "：" + state.renderState.stats.playerName);
    }

    @Override
    public void show() {
        batch = new SpriteBatch();
    }

    @Override
    public void render(final float delta) {
        // The first call (frames 0) draws the title and the second hands over to GameScreen. The
        // title is therefore on screen for exactly one frame.
        if (frames++ > 0) {
            game.setScreen(new GameScreen(game));
            return;
        }
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        game.uiFont.draw(batch, title, Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight() / 2f);
        batch.end();
    }

    @Override
    public void hide() {
        // The batch is created in show, so it is disposed here; setScreen calls hide when handing
        // over.
        batch.dispose();
    }
}
