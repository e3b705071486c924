package com.bririnex.shurpg;

import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.physics.box2d.World;

/**
 * Loads a Tiled map of the assets (maps/&lt;name&gt;.tmx, its tilesets beside it) with libGDX's
 * TmxMapLoader, and the renderer that draws it. The screen builds the map's bodies in world.
 */
public class MapLoader {
    public final TiledMap map;
    public final OrthogonalTiledMapRenderer renderer;

    public MapLoader(final String path, final World world, final MainGame game) {
        // Tileset images are resolved relative to the folder of the .tmx file.
        this.map = new TmxMapLoader().load(path);
        // Draws one world unit per map pixel, which is the renderer's default unit scale.
        this.renderer = new OrthogonalTiledMapRenderer(map);
    }
}
