/*
 * Runs the libGDX overworld screen. It loads the hero's Tiled map into a Box2D world of static
 * walls, key triggers and portals plus a dynamic hero circle, and steers that body toward touches.
 * Each frame it draws the map, nearby monsters, the partner, status icons and combat text. As the
 * listener for map, battle, item and result events, it turns them into HUD text and stacked
 * messages. Map switches are deferred through CalnoroApplication.sMapRebuildPending, which render
 * handles at the start of the next frame. show must run before render, as it creates the world,
 * camera, viewport, map loader and hud.
 */
package com.bririnex.shurpg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.SystemClock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.bririnex.shurpg.activity.SkillInfoActivity;
import com.bririnex.shurpg.savegames.Savegames;
import com.bririnex.shurpg.view.StatusView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One instance carries battle state across events: the prevHeroHp and prevEnemyHp snapshots turn
 * HP changes into shown damage, and drawOverlay reads back each frame the hud fields that the
 * handlers write. It receives events only between registerListeners and unregisterListeners, which
 * show, pause, resume and dispose call.
 */
public class GameScreen implements Screen, MapListener, EventListener, CombatListener, Inventory, ItemListener, ResultListener {
    /**
     * Recomputed from the map name on every drawOverlay call, so a value set elsewhere lasts at
     * most until the next frame.
     */
    public String      locationName = "";
    /**
     * Time of the last touch that passed isHitCooldownReady; the 600 ms window is measured from
     * it.
     */
    public long        lastTapMillis;
    public MainGame    game;
    /**
     * The Tiled map currently held by mapLoader. The create* methods read its layers, and
     * resetPlayerBody replaces it together with mapRenderer.
     */
    private TiledMap   map;
    private float      stateTime;
    /**
     * Its world width and height place overlay text relative to the hero, e.g. the message line
     * sits half the world width left of the hero and half the world height above.
     */
    private StretchViewport viewport;
    private SpriteBatch batch;
    public  BattleHud hud;
    private OrthographicCamera camera;
    private CircleShape playerShape;
    /**
     * Static, so code without a reference to this screen can queue one message. render moves it
     * onto the message stack and empties it, so only the last value set between two frames is
     * shown.
     */
    public static String pendingMessage = "";
    /**
     * Created with zero gravity in show, so bodies move only through the velocities that
     * handleTouch sets.
     */
    public World world;
    private BitmapFont font;
    private GlyphLayout glyphLayout;

    private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * Static, yet assigned from game.player in each constructor, so it refers to the player of the
     * most recently built screen.
     */
    public static PlayerCharacter hero;

    /**
     * Card of the hero's current partner, looked up by the bag's partner id; when no card matches
     * it stays null and no partner is drawn.
     */
    CharacterCard  partnerCard;
    /**
     * drawMonsters reassigns it to the icon of each monster it draws, so after the first match it
     * refers to a texture held in monsterIcons.
     */
    Texture        monsterTexture = (new Texture(Gdx.files.internal("mchong02.png")));
    /**
     * Placeholder until a partner card exists; the constructor and resume dispose it before
     * replacing it with a texture built from the card.
     */
    Texture        partnerTexture = (new Texture(Gdx.files.internal("mchong02.png")));
    /**
     * "g" is a one-character marker: drawMonsters resets the label to it before the icon lookup
     * and skips any monster whose label is still shorter than two characters.
     */
    String         label = "g";
    /**
     * Hero HP that the floating hit text is measured against; 0 means it has not been read yet,
     * and drawOverlay then takes the current HP.
     */
    int            previousHp    = 0;
    /**
     * Frames the hero's hit text has been rising; drawOverlay resets it after 100.
     */
    int            hitTextTimer  = 0;
    /**
     * Frames the target's hit text has been rising; reset after 100 frames.
     */
    int            targetTextTimer = 0;
    /**
     * Middle state of the two-step toggle in handleTouch: during a pending turn the first accepted
     * touch arms it, and the second shows the battle buttons and disarms it.
     */
    boolean        toggleArmed   = false;
    /**
     * Tile coordinates of the last tap, with y counted down from the top of the map, as the game's
     * tile positions are.
     */
    private EntryValue tapTarget     = new EntryValue(0, 0);
    /**
     * Number of jumps in the wall-clock-to-uptime gap seen by onMonsterAttackResult; this class
     * only ever increments it.
     */
    int            speedWarnCount = 0;
    private MapLoader mapLoader;

    /**
     * Touch position in screen pixels with y flipped to grow upward, matching screenCenter.
     */
    private Vector2 touchPoint;
    private Vector2 screenCenter;

    /**
     * Static list of per-card textures and names for the current map. loadItemIcons fills it and
     * drawMonsters searches it by key; the copy-on-write list can be iterated while it is being
     * modified.
     */
    public static CopyOnWriteArrayList<ItemInfo> monsterIcons = new CopyOnWriteArrayList<ItemInfo>();

    /**
     * Portals of the current map, cleared and refilled by createPortals each time the map is
     * rebuilt.
     */
    public  static ArrayList<Portal> portals     = new ArrayList<Portal>();
    /**
     * Static bodies built from the current map's collision, key and portal layers; resetPlayerBody
     * also reuses it as the buffer that world.getBodies fills.
     */
    private        Array<Body>       bodies;
    /**
     * Time of the last accepted long-cooldown check; it starts at 0, so the first check always
     * passes.
     */
    public  long                     lastAutosaveMillis;
    /**
     * Wall-clock time minus uptime when last stored; 0 means no sample has been taken yet.
     */
    long                           clockOffset = 0;

    /**
     * HP snapshots taken by onBattleStart and moved on after each reported hit. onTurnStart zeroes
     * them, and onRoundDamage reports nothing while either is 0.
     */
    int prevHeroHp  = 0;
    int prevEnemyHp = 0;

    /**
     * One texture per status icon sheet; each holds a row of 64 by 64 frames that drawOverlay
     * picks by column.
     */
    private Texture statusTexture0;
    private Texture statusTexture1;
    private Texture statusTexture2;
    private Texture statusTexture3;
    private Texture statusTexture4;
    private Texture statusTexture5;

    /**
     * One sprite per sheet, given a new position and region for each queue entry drawn from that
     * sheet.
     */
    private Sprite statusSprite0;
    private Sprite statusSprite1;
    private Sprite statusSprite2;
    private Sprite statusSprite3;
    private Sprite statusSprite4;
    private Sprite statusSprite5;

    /**
     * Needs game.player, game.uiFont and a loaded gameState, since it reads the partner id and the
     * card table straight away. Its GL calls mean it must run on the rendering thread.
     */
    public GameScreen(MainGame game) {
        this.batch = new SpriteBatch();
        this.font = new BitmapFont();
        this.game = game;
        // Loads the Box2D natives, which must be present before show creates the World.
        Box2D.init();
        this.hero = this.game.player;
        this.camera = new OrthographicCamera();
        // The new BitmapFont is released at once and the game's shared uiFont is used instead, so
        // this screen draws with that font but does not own it.
        this.font.dispose();
        this.font = this.game.uiFont;
        this.glyphLayout = new GlyphLayout();
        String partnerId = this.game.gameState.renderState.stats.bag.getPartnerId();
        this.partnerCard = this.game.gameState.cards.find(partnerId);
        if(this.partnerCard != null){
            // The partner texture is sized from the card's size in tiles at 32 pixels per tile,
            // e.g. a 2 by 3 card gives a 64 by 96 texture.
            StatLimits size = this.partnerCard.size;
            final int ty = size.height * 32;
            final int tx = size.width * 32;
            this.partnerTexture.dispose();
            this.partnerTexture = createTexture(this.partnerCard.texturePath, tx, ty);
        }
        // The icon names in drawOverlay's queue choose among these six sheets by exact name.
        this.statusTexture0 = new Texture("ui/items_zhuangtai.png");
        this.statusTexture1 = new Texture("ui/items_zhuangtai01.png");
        this.statusTexture2 = new Texture("ui/items_zhuangtai02.png");
        this.statusTexture3 = new Texture("ui/items_zhuangtai03.png");
        this.statusTexture4 = new Texture("ui/items_zhuangtai04.png");
        this.statusTexture5 = new Texture("ui/items_zhuangtai05.png");

        this.statusSprite0 = new Sprite(this.statusTexture0);
        this.statusSprite1 = new Sprite(this.statusTexture1);
        this.statusSprite2 = new Sprite(this.statusTexture2);
        this.statusSprite3 = new Sprite(this.statusTexture3);
        this.statusSprite4 = new Sprite(this.statusTexture4);
        this.statusSprite5 = new Sprite(this.statusTexture5);

        this.touchPoint = new Vector2(0, 0);
        this.screenCenter  = new Vector2(0, 0);

        this.tapTarget = new EntryValue(0, 0);
        this.bodies = new Array<>();
    }

    /**
     * Resolves the name to a drawable resource id with getDrawableId and decodes it with the
     * context's resources. createTexture is the caller here and recycles the bitmap after upload.
     */
    public static Bitmap loadBitmap(Context context, String imageName) {
        int id = getDrawableId(context, imageName);
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * Builds a GL texture from an Android drawable rather than a libGDX file. The part of sprite
     * before the first ':' names the drawable, e.g. "name:3" loads drawable "name". The Texture is
     * first allocated at w by h, then GLUtils.texImage2D uploads the bitmap to its handle, and the
     * binding is reset to 0 so later binds start with nothing bound. The Texture object keeps w
     * and h as its size, which batch.draw uses for the drawn size.
     */
    private Texture createTexture(String sprite, int w, int h){
        String cleanLocation = "";
        String data[] = sprite.split(":");
        for (int i=0; i<data.length; i++) {
            cleanLocation = data[0];
        }
        Bitmap bitmap = loadBitmap(this.game.getContext(), cleanLocation);
        Texture texture = new Texture(w, h, Pixmap.Format.RGBA8888);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The pixels are on the GPU once texImage2D returns, so the bitmap's native memory is
        // released straight away.
        bitmap.recycle();
        return texture;
    }

    /**
     * Turns a Tiled polyline into a Box2D chain, taking the transformed x,y pairs as they are, so
     * map pixels are used as world units with no scaling. The caller owns the returned shape and
     * disposes it after making a fixture, which copies it.
     */
    private static ChainShape createChainShape(PolylineMapObject polyline) {
        float[] transformedVertices = polyline.getPolyline().getTransformedVertices();
        float[] worldSpaceVertices = new float[transformedVertices.length];
        for (int i = 0; i < transformedVertices.length; i += 2) {
            worldSpaceVertices[i] = transformedVertices[i];
            worldSpaceVertices[i + 1] = transformedVertices[i + 1];
        }
        ChainShape chain = new ChainShape();
        chain.createChain(worldSpaceVertices);
        return chain;
    }

    /**
     * Same pixel-for-unit copy as createChainShape, for closed polygons; PolygonShape.set needs a
     * convex outline within Box2D's limit of eight vertices.
     */
    private static PolygonShape createPolygonShape(PolygonMapObject polygon) {
        PolygonShape polygonShape = new PolygonShape();
        float[] transformedVertices = polygon.getPolygon().getTransformedVertices();
        float[] worldSpaceVertices = new float[transformedVertices.length];
        for (int i = 0; i < transformedVertices.length; i += 2) {
            worldSpaceVertices[i] = transformedVertices[i];
            worldSpaceVertices[i + 1] = transformedVertices[i + 1];
        }
        polygonShape.set(worldSpaceVertices);
        return polygonShape;
    }

    /**
     * Pushes the message onto the shared message stack and copies the newest entry into
     * hud.messageText; before show creates the hud, messages are only stored.
     */
    private void addMessage(String msg){
        this.game.gameState.renderState.messages.push(msg);
        if(this.hud != null){
            this.hud.messageText = this.game.gameState.renderState.messages.peek();
        }
    }

    /**
     * Only the last extension is stripped, e.g. "a.b.png" gives "a.b". getIdentifier returns 0
     * when the package has no drawable of that name.
     */
    public static int getDrawableId(Context context, String imgName) {
        int pos = imgName.lastIndexOf(".");
        if (pos != -1) {
            imgName = imgName.substring(0, pos);
        }
        return context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
    }

    /**
     * A battle whose save info is dirty is finished with finish(false) before the state is
     * written, so the save does not hold a fight in progress. The slot's display line is built
     * from the hero's level, energy and money. Callers in this class ignore the returned success
     * flag.
     */
    private boolean saveGame(int index){
        if(this.game.gameState.renderState.saveInfo.dirty == true){this.game.components.battleController.finish(false);}
        PlayerStats heroStats = this.game.gameState.renderState.stats;
        return Savegames.save(this.game.gameState, this.game.getContext(), index,
                              this.game.getContext().getString(R.string.savegame_currenthero_displayinfo, heroStats.getLevel(), heroStats.getEnergy(), heroStats.getMoney()));
    }

    /**
     * Passes at most once per 600 ms and records the time only when it passes, so rejected calls
     * do not extend the wait. Example: passes at 1000, fails at 1400, passes at 1600.
     */
    private boolean isHitCooldownReady(){
        long now = System.currentTimeMillis();
        if((now - this.lastTapMillis) < 600){
            return false;
        }
        this.lastTapMillis = now;
        return true;
    }

    /**
     * Same pattern with a 100000 ms (100 s) window, used to space out automatic saves.
     */
    private boolean isLongCooldownReady(){
        long now = System.currentTimeMillis();
        if((now - this.lastAutosaveMillis) < 100000){
            return false;
        }
        this.lastAutosaveMillis = now;
        return true;
    }

    /**
     * "." is a one-character placeholder: drawOverlay draws messageText and targetHitText only
     * when they are longer than one character, so this hides them.
     */
    private void clearHud(){
        this.game.gameState.renderState.messages.clear();
        if(this.hud != null){
            this.hud.messageText = ".";
            this.hud.heroHitText = ".";
            this.hud.targetHitText = ".";
            this.hud.targetHitShown = false;
        }
    }

    /**
     * Current focus over base focus, scaled to a bar of 188 units and clamped to 0..188. Example:
     * 30 of 60 gives 94.
     */
    private float getMpBarWidth(){
        float width = this.game.gameState.renderState.stats.focus.getCurrent() * 188f / this.game.gameState.renderState.stats.focus.base.getValue() * 1;
        if (width < 0) { width = 0; }
        if (width > 188) { width = 188; }
        return width;
    }

    /**
     * Selected enemy's HP over its maximum on a 185-unit bar, or 0 with no selected enemy; only
     * the lower end is clamped. Example: 40 of 160 gives 46.25.
     */
    private float getEnemyHpBarWidth(){
        float width = this.game.gameState.setup.turn.selectedEnemy != null ? (this.game.gameState.setup.turn.selectedEnemy.hp() * 185f / this.game.gameState.setup.turn.selectedEnemy.maxHp() * 1) : 0;
        if (width < 0) { width = 0; }
        return width;
    }

    /**
     * Runs inside batch.begin and end in render. The batch's projection is the camera matrix set
     * at the end of the previous frame, so all positions here are world coordinates around the
     * hero's pixel position.
     */
    private void drawOverlay(){
        if(this.hud != null){
            if(this.previousHp == 0){
                this.previousHp = this.game.gameState.renderState.stats.hp();
            }
            // The newest message is drawn at the top-left corner of the view: half the world width
            // left of the hero and half the world height above.
            if(this.hud.messageText.length() > 1){
                this.font.getData().setScale(1f, 1f);
                this.font.setColor(Color.RED);
                this.font.draw(this.batch, this.hud.messageText, this.game.player.position.x - this.viewport.getWorldWidth() / 2, this.game.player.position.y + this.viewport.getWorldHeight() / 2);}

            // While hero HP differs from previousHp, the hit text rises one unit per frame from
            // 128 above the hero and is shifted left 4 units per character. After 100 frames
            // previousHp catches up with the current HP and the text stops.
            if(this.previousHp != this.game.gameState.renderState.stats.hp()){
                // The text is rewritten with the signed HP change only while hitCount is below 5,
                // e.g. 80 to 65 gives "-15". onMonsterMissed sets hitCount to 60, which keeps its
                // "Miss" instead.
                if (this.hud.hitCount < 5){
                    this.hud.heroHitText = "" + (this.game.gameState.renderState.stats.hp() - this.previousHp);
                    this.hud.hitCount = this.hud.hitCount - 1;
                }
                this.hitTextTimer++;
                this.font.setColor(Color.RED);
                this.font.getData().setScale(1.3f, 1.3f);
                this.font.draw(this.batch, this.hud.heroHitText, this.game.player.position.x - (4 * this.hud.heroHitText.length()), this.game.player.position.y + 128 + this.hitTextTimer);
                this.font.getData().setScale(1f, 1f);
                if(this.hitTextTimer > 100){
                    this.previousHp = this.game.gameState.renderState.stats.hp();
                    this.hitTextTimer  = 0;
                }}

            // The target text rises from hud.targetHitX/Y as targetTextTimer grows. Every 100
            // frames the timer restarts, and the text is blanked only when targetHitTimer has
            // fallen below 5 and no enemy is selected.
            if(this.hud.targetHitShown == true){
                this.targetTextTimer++;
                this.font.setColor(Color.GREEN);
                this.font.getData().setScale(1.3f, 1.3f);
                if(this.hud.targetHitText.length() > 1){
                    this.font.draw(this.batch, this.hud.targetHitText, this.hud.targetHitX, this.hud.targetHitY + this.targetTextTimer);
                }
                // targetHitTimer counts down one per frame while the text is shown; onRemoved sets
                // it to 60.
                if(this.hud.targetHitTimer > 0){
                    this.hud.targetHitTimer = this.hud.targetHitTimer - 1;
                }
                this.font.getData().setScale(1f, 1f);
                if(this.targetTextTimer > 100){
                    this.targetTextTimer = 0;
                    if(this.hud.targetHitTimer < 5 && this.game.gameState.setup.turn.selectedEnemy == null){
                        this.hud.targetHitText = ".";
                    }
                }
            }
        }
        // The status icon row sits 150 units below the top of the view.
        float yOffset = this.game.player.position.y + this.viewport.getWorldHeight()/2 - 150;
        if(this.game.view != null){
            if (this.game.view.queue != null && this.game.view.queue.size() > 0) {
                // Iteration runs under a lock on the queue object, excluding any other code that
                // locks the same list while icons are read.
                synchronized (this.game.view.queue) {
                    int j = 0;
                    // Each entry takes a 48-unit slot, left to right by j. A missing icon, entry
                    // or duration, or a duration below 1, ends the row at that point, so the
                    // entries after it are not drawn this frame.
                    for (StatusView.QueueEntry itemEntry : this.game.view.queue) {
                        if(itemEntry == null || itemEntry.icon == null || itemEntry.entry == null || itemEntry.entry.duration == null){break;}
                        String iconName = "";

                        // Icon strings have the form "sheet:column": the sheet picks one of six
                        // sprites and the column picks the 64-pixel frame. For example,
                        // "items_zhuangtai02:3" draws the region at x 192 of sheet 02, scaled to
                        // 48 by 48. A string with no ':' or a non-integer column makes the
                        // parseInt below throw.
                        String[] data = itemEntry.icon.split(":");
                        for (int i=0; i<data.length; i++) {
                            iconName = data[0];
                        }

                        String countText = "0";
                        // skip some when we should hide them
                        if(itemEntry != null && itemEntry != null && itemEntry.entry != null){
                            if(itemEntry.entry.duration == null){break;}
                            countText = Integer.toString(itemEntry.entry.duration.getValue());
                            if(countText == null || countText == ""){break;}
                            if(itemEntry.entry != null && itemEntry.entry.duration.getValue() < 1){break;}
                        }
                        int frameCol = Integer.parseInt(data[1]);

                        // Sheet names must match exactly; an entry naming any other sheet draws no
                        // icon but still gets its count and uses a slot.
                        if (iconName.equals("items_zhuangtai")) {
                            this.statusSprite0.setPosition(this.game.player.position.x - this.viewport.getWorldWidth() / 2 + (j * 48), yOffset);
                            this.statusSprite0.setRegion(64 * frameCol, 0, 64, 64);
                            this.statusSprite0.setSize(48f, 48f);

                            if (itemEntry != null && itemEntry != null && itemEntry.entry != null && itemEntry.entry.duration.getValue() > 0) {
                                this.statusSprite0.draw(batch);
                            }
                        } else if (iconName.equals("items_zhuangtai01")) {
                            this.statusSprite1.setPosition(this.game.player.position.x - this.viewport.getWorldWidth() / 2 + (j * 48), yOffset);
                            this.statusSprite1.setRegion(64 * frameCol + 0, 0, 64, 64);
                            this.statusSprite1.setSize(48f, 48f);

                            if (itemEntry != null && itemEntry != null && itemEntry.entry != null && itemEntry.entry.duration.getValue() > 0) {
                                this.statusSprite1.draw(batch);
                            }
                        } else if (iconName.equals("items_zhuangtai02")) {
                            this.statusSprite2.setPosition(this.game.player.position.x - this.viewport.getWorldWidth() / 2 + (j * 48), yOffset);
                            this.statusSprite2.setRegion(64 * frameCol + 0, 0, 64, 64);
                            this.statusSprite2.setSize(48f, 48f);

                            if (itemEntry != null && itemEntry != null && itemEntry.entry != null && itemEntry.entry.duration.getValue() > 0) {
                                this.statusSprite2.draw(batch);
                            }
                        } else if (iconName.equals("items_zhuangtai03")) {
                            this.statusSprite3.setPosition(this.game.player.position.x - this.viewport.getWorldWidth() / 2 + (j * 48), yOffset);
                            this.statusSprite3.setRegion(64 * frameCol + 0, 0, 64, 64);
                            this.statusSprite3.setSize(48f, 48f);

                            if (itemEntry != null && itemEntry != null && itemEntry.entry != null && itemEntry.entry.duration.getValue() > 0) {
                                this.statusSprite3.draw(batch);
                            }
                        } else if (iconName.equals("items_zhuangtai04")) {
                            this.statusSprite4.setPosition(this.game.player.position.x - this.viewport.getWorldWidth() / 2 + (j * 48), yOffset);
                            this.statusSprite4.setRegion(64 * frameCol + 0, 0, 64, 64);
                            this.statusSprite4.setSize(48f, 48f);

                            if (itemEntry != null && itemEntry != null && itemEntry.entry != null && itemEntry.entry.duration.getValue() > 0) {
                                this.statusSprite4.draw(batch);
                            }
                        } else if (iconName.equals("items_zhuangtai05")) {
                            this.statusSprite5.setPosition(this.game.player.position.x - this.viewport.getWorldWidth() / 2 + (j * 48), yOffset);
                            this.statusSprite5.setRegion(64 * frameCol + 0, 0, 64, 64);
                            this.statusSprite5.setSize(48f, 48f);

                            if (itemEntry != null && itemEntry != null && itemEntry.entry != null && itemEntry.entry.duration.getValue() > 0) {
                                this.statusSprite5.draw(batch);
                            }
                        }
                        // The remaining duration is drawn 62 above the row and shifted left for
                        // longer numbers, e.g. "120" starts 7 units into its slot and "1200"
                        // starts at −3.
                        if (itemEntry != null && itemEntry.entry != null && itemEntry.entry.duration.getValue() > 0) {
                            this.font.setColor(Color.RED);
                            int subOffset = 0;
                            if(countText.length() >= 4) {
                                subOffset = 15;
                            } else if(countText.length() >= 3) {
                                subOffset = 5;
                            }
                            this.font.draw(this.batch, countText, this.game.player.position.x - this.viewport.getWorldWidth() / 2 + (j * 48) + 12 - subOffset, 62 + yOffset);
                        }
                        j++;
                    }
                }
            }
        }
        // The first matching test wins, so order matters: "home" and "home01" must match exactly,
        // while the later tests match substrings, e.g. "home02b" takes the second branch. A name
        // matching no test gets the last label.
        if(this.game.map != null){
            if(this.game.map.name.equals("home") || this.game.map.name.equals("home01")){
                this.locationName = "武阳镇";
            }else if(this.game.map.name.contains("home02")){
                this.locationName = "魔宠岛";
            }else if(this.game.map.name.contains("mochong03") || this.game.map.name.contains("mochong04")){
                this.locationName = "魔宠谷";
            }else if(this.game.map.name.contains("beidi")){
                this.locationName = "北极魔岭";
            }else if(this.game.map.name.contains("mochong01")){
                this.locationName = "天凤台";
            }else if(this.game.map.name.contains("mochong02")){
                this.locationName = "锁龙坛";
            }else if(this.game.map.name.contains("anhei")){
                this.locationName = "幽冥峡谷";
            }else if(this.game.map.name.contains("tongmo")){
                this.locationName = "通魔台";
            }else if(this.game.map.name.contains("jingji")){
                this.locationName = "竞技场";
            }else if(this.game.map.name.contains("xiacheng")){
                this.locationName = "蜀山";
            }else{
                this.locationName = "无名之地";
            }
            if(this.locationName.length() > 1){
                this.font.setColor(Color.RED);
                this.font.getData().setScale(1.2f, 1.2f);
                // The name is drawn 40 units left of the hero and 10 below the top of the view.
                this.font.draw(this.batch, this.locationName, this.game.player.position.x - 40 , this.game.player.position.y + this.viewport.getWorldHeight()/2 - 10);
                this.font.getData().setScale(1f, 1f);
            }
        }
    }

    /**
     * For each team on the current map, draws the members within 12 tiles of the hero on both
     * axes, using the texture and name found in monsterIcons by the monster's stats key. Monster
     * tile y counts down from the top, and map.entry.y serves as the map height in tiles, so the
     * bottom-left pixel is ((x − w/2)·32, (entry.y − y − h/2)·32). Example: with entry.y 50, a 2
     * by 2 monster at (10, 20) is drawn at (288, 928).
     */
    private void drawMonsters(){
        if(this.game.map == null){
            return;
        }
        for(Team monsters : this.game.map.teams){

            int shownCount = 0;
            for(EntityId monster : monsters.members){
                // Distance uses the stats tile position, which handleTouch keeps up to date, not
                // the body's pixel position.
                int diffX = Math.abs(monster.position.x - this.game.gameState.renderState.stats.position.x);
                int diffY = Math.abs(monster.position.y - this.game.gameState.renderState.stats.position.y);
                if(diffX > 12 || diffY > 12){
                    continue;
                }
                shownCount++;

                boolean see = true;
                if(see == false){
                    continue;
                }
                // Reset for every monster, so one without an icon is skipped rather than drawn
                // with the previous monster's name.
                this.label = "g";
                if(monsterIcons != null){
                    for(int j = 0; j < this.monsterIcons.size(); j++ ){
                        if(monster.stats().key.equals(this.monsterIcons.get(j).key)){
                            this.monsterTexture = this.monsterIcons.get(j).icon;
                            this.label = this.monsterIcons.get(j).name;
                            break;
                        }
                    }
                    if(this.label.length() < 2){
                        continue;
                    }
                    if(monster == null){
                        continue;
                    }
                    final float px = (monster.position.x - monster.stats().size.width / 2) * 32;
                    final float py = (this.game.map.entry.y - monster.position.y - monster.stats().size.height / 2) * 32;
                    // The tag decides only the label colour; tags are checked in this order, so a
                    // monster with several tags gets the colour of the first one listed here.
                    if(monster.tags().contains("shenji")){
                        this.font.setColor(Color.GOLDENROD);
                        this.glyphLayout.setText(this.font, this.label);
                        // shownCount counts only the monsters within range, so a name label is drawn
                        // only for the first one in each team.
                        if(shownCount < 2){this.font.draw(this.batch, this.label, px - (this.glyphLayout.width / 2) + (monster.stats().size.width * 32 / 2), py + 15 + (monster.stats().size.height * 32));}
                    }else if(monster.tags().contains("guaib")){
                        this.font.setColor(Color.RED);
                        this.glyphLayout.setText(this.font, this.label);
                        if(shownCount < 2){this.font.draw(this.batch, this.label, px - (this.glyphLayout.width / 2) + (monster.stats().size.width * 32 / 2), py + 15 + (monster.stats().size.height * 32));}
                    }else if(monster.tags().contains("mchong")){
                        this.font.setColor(Color.GOLD);
                        this.glyphLayout.setText(this.font, this.label);
                        if(shownCount < 2){this.font.draw(this.batch, this.label, px - (this.glyphLayout.width / 2) + (monster.stats().size.width * 32 / 2), py + 15 + (monster.stats().size.height * 32));}
                    }else if(monster.tags().contains("moguai")){
                        this.font.setColor(Color.RED);
                        this.glyphLayout.setText(this.font, this.label);
                        if(shownCount < 2){this.font.draw(this.batch, this.label, px - (this.glyphLayout.width / 2) + (monster.stats().size.width * 32 / 2), py + 15 + (monster.stats().size.height * 32));}
                    }else{
                        this.font.setColor(Color.YELLOW);
                        this.glyphLayout.setText(this.font, this.label);
                        if(shownCount < 2){this.font.draw(this.batch, this.label, px - (this.glyphLayout.width / 2) + (monster.stats().size.width * 32 / 2), py + 15 + (monster.stats().size.height * 32));}
                    }
                    // The texture is drawn whether or not its label was, at the size loadItemIcons
                    // gave it: the card's size in tiles times 32.
                    this.batch.draw(this.monsterTexture, px, py);
                }else{
                    return;
                }
            }

        }
        // In battle, the current partner card's texture is drawn beside the player, offset by half
        // its tile width and a quarter of its tile height in pixels.
        if(this.game.gameState.renderState.stats.bag.getPartnerId() != null && this.game.gameState.setup.turn.pending){
            if(this.partnerCard != null){
                this.batch.draw(this.partnerTexture, this.game.player.position.x + (this.partnerCard.size.width * 16), this.game.player.position.y - (this.partnerCard.size.height * 8));
            }
        }
    }

    /**
     * Hero HP over maximum HP on a 185-unit bar, clamped only below. Example: 120 of 200 gives
     * 111.
     */
    private float getHpBarWidth(){
        float width = this.game.gameState.renderState.stats.hp() * 185f / this.game.gameState.renderState.stats.maxHp() * 1;
        if (width < 0) { width = 0; }
        return width;
    }

    /**
     * Builds static chain bodies for polylines on the "keys" layer whose requirement is not yet
     * met. Each fixture carries a KeyItem made from the object's keymsg as user data, for contact
     * handling to read. Objects whose requirement QuestRules.canComplete accepts get no body.
     * Every object must have keymsg, requireType, requireId and an integer requireValue: a missing
     * property throws at toString, and a non-integer value throws NumberFormatException.
     */
    private void createKeyTriggers() {
        MapObjects objects = map.getLayers().get("keys") != null ? map.getLayers().get("keys").getObjects() : null;
        if(null == objects){
            return;
        }
        for (MapObject object : objects) {
            KeyItem keyItem = new KeyItem((object.getProperties().get("keymsg").toString()));
            // Defaults to questProgress when no keyword is found. The keywords are substring tests
            // in order, e.g. "inventoryKeepAll" maps to inventoryKeep.
            Requirements.Key.Type requireType = Requirements.Key.Type.questProgress;
            if(object.getProperties().get("requireType").toString().contains("inventoryRemove")){
                requireType = Requirements.Key.Type.inventoryRemove;
            }else if(object.getProperties().get("requireType").toString().contains("inventoryKeep")){
                requireType = Requirements.Key.Type.inventoryKeep;
            }else if(object.getProperties().get("requireType").toString().contains("killedMonster")){
                requireType = Requirements.Key.Type.killedMonster;
            }else if(object.getProperties().get("requireType").toString().contains("skillLevel")){
                requireType = Requirements.Key.Type.skillLevel;
            }else if(object.getProperties().get("requireType").toString().contains("wear")){
                requireType = Requirements.Key.Type.wear;
            }
            int requireValue = Integer.parseInt(object.getProperties().get("requireValue").toString());
            String requireId = object.getProperties().get("requireId").toString();
            Requirements.Key requireKey = new Requirements.Key(requireType, requireId, requireValue);
            // A requirement that can already be completed leaves the way open, so no blocking body
            // is made for it.
            if (QuestRules.canComplete(this.game.gameState, requireKey)) {
                continue;
            }
            // Only polylines get a body; other object types on this layer are passed over after
            // the requirement check.
            if (object instanceof PolylineMapObject) {
                Shape collisionShape = createChainShape((PolylineMapObject) object);
                BodyDef bodyDef = new BodyDef();
                bodyDef.type = BodyType.StaticBody;
                Body containerBody = world.createBody(bodyDef);
                Fixture keyFixture = containerBody.createFixture(collisionShape, 1);
                keyFixture.setUserData(keyItem);
                bodies.add(containerBody);
                // createFixture copies the shape, so it can be released right after.
                collisionShape.dispose();
            }
        }
    }

    /**
     * Destroys every body in the world, the old hero body included, then loads the map at
     * player.mapPath and gives the hero a new dynamic circle body at its pixel position. It must
     * run before createCollisionBodies, createKeyTriggers and createPortals, which read the map it
     * loads and add to bodies; show and the rebuild in render keep that order.
     */
    private void resetPlayerBody(){
        // getBodies clears the array and fills it with every body in the world, so static and
        // dynamic bodies alike are destroyed.
        this.world.getBodies(bodies);
        for (Body b : bodies) {
            this.world.destroyBody(b);
        }
        // Emptied so that from here on the array holds only the new map's static bodies; the hero
        // body is never added to it.
        this.bodies.clear();
        // Loading the map here replaces both the renderer and the map that the create* methods
        // read.
        // The previous ones are released.
        if (this.mapLoader != null) {
            this.mapLoader.map.dispose();
            this.mapLoader.renderer.dispose();
        }
        this.mapLoader = new MapLoader(this.game.player.mapPath, this.world, this.game);
        this.mapRenderer = this.mapLoader.renderer;
        this.map = this.mapLoader.map;
        BodyDef bodyDef = new BodyDef();
        // Dynamic, so the velocities handleTouch sets move it and static walls stop it; with zero
        // gravity it moves only by those velocities.
        bodyDef.type = BodyType.DynamicBody;
        bodyDef.position.set(this.game.player.position.x, this.game.player.position.y);
        this.game.player.body = world.createBody(bodyDef);
        CircleShape circle = new CircleShape();
        circle.setRadius(this.game.player.bodyRadius);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = circle;
        fixtureDef.density = 1f;
        fixtureDef.friction = 0.1f;
        // Low friction lets the hero slide along walls, and some restitution makes it bounce back
        // a little on contact.
        fixtureDef.restitution = 0.4f;
        fixtureDef.filter.categoryBits = 0x01; // Player category
        Fixture fixture = this.game.player.body.createFixture(fixtureDef);
        // The string user data marks the hero's fixture, so contact handling can tell it apart
        // from walls, key items and portals.
        fixture.setUserData("player");
        circle.dispose();
    }

    /**
     * Builds static walls from the "collisionObjects" layer: polygons become PolygonShapes,
     * polylines become chains, and other object types are skipped. The density of 1 has no effect,
     * since static bodies have no mass in Box2D.
     */
    private void createCollisionBodies() {
        MapObjects objects = map.getLayers().get("collisionObjects") != null ?
                             map.getLayers().get("collisionObjects").getObjects() : null;
        if(null == objects){
            return;
        }
        for (MapObject object : objects) {
            Shape collisionShape = null;
            if (object instanceof PolygonMapObject) {
                collisionShape = createPolygonShape((PolygonMapObject) object);
            }else if (object instanceof PolylineMapObject) {
                collisionShape = createChainShape((PolylineMapObject) object);
            }else{
                continue;
            }
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyType.StaticBody;
            Body body = world.createBody(bodyDef);
            body.createFixture(collisionShape, 1);
            bodies.add(body);
            collisionShape.dispose();
        }
    }

    /**
     * Builds a Portal for each object on the "portals" layer, with target map "mapto" and target
     * point (tox, mapHeight − toy). This turns toy from a distance below the top into a height
     * above the bottom: a 40-tile map has height 1280, so toy 320 becomes 960. Requirement fields
     * are copied only when requireType is set, with the game state as the requirement source. Each
     * portal is listed in portals, but only polyline portals get a body whose fixture carries the
     * portal as user data.
     */
    private void createPortals() {
        // The portals of the map left behind go with its bodies.
        portals.clear();
        MapObjects objects = map.getLayers().get("portals") != null ? map.getLayers().get("portals").getObjects() : null;
        if(null == objects){
            return;
        }
        for (MapObject object : objects) {
            int mapHeight = this.game.map.entry.y * 32;
            int targetY = Integer.parseInt(object.getProperties().get("toy").toString());
            targetY = mapHeight - targetY;
            Vector2 target = new Vector2(Integer.parseInt(object.getProperties().get("tox").toString()), targetY);
            Portal portal = new Portal(target, object.getProperties().get("mapto").toString());
            // With requireType present, keymsg, requireId and an integer requireValue must also be
            // present, or reading them throws.
            if(object.getProperties().get("requireType") != null){
                portal.keyMessage = object.getProperties().get("keymsg").toString();
                portal.requireId = object.getProperties().get("requireId").toString();
                portal.requireType = object.getProperties().get("requireType").toString();
                portal.requireValue = Integer.parseInt(object.getProperties().get("requireValue").toString());
                portal.requirement = this.game.gameState;
            }

            portals.add(portal);
            if (object instanceof PolylineMapObject) {
                Shape collisionShape = createChainShape((PolylineMapObject) object);
                BodyDef bodyDef = new BodyDef();
                bodyDef.type = BodyType.StaticBody;
                Body containerBody = world.createBody(bodyDef);
                Fixture portalFixture = containerBody.createFixture(collisionShape, 1);
                portalFixture.setUserData(portal);
                bodies.add(containerBody);
                collisionShape.dispose();
            }
        }
    }

    /**
     * Undoes registerListeners; pause and dispose call it, so no events reach the screen while it
     * is paused or after it is freed.
     */
    private void unregisterListeners(){
        this.game.components.battleController.view.removeListener(this);
        this.game.components.mapController.listeners.removeListener(this);
    }

    /**
     * Called from show and from resume, each time the screen comes back into use.
     */
    private void registerListeners(){
        this.game.components.mapController.listeners.addListener(this);
        this.game.components.battleController.view.addListener(this);
    }

    /**
     * Starts a fight with a clean HUD and takes the HP snapshots that onRoundDamage and the hit
     * handlers measure against. Without a selected enemy, the snapshots keep their previous
     * values.
     */
    @Override
    public void onBattleStart() {
        this.clearHud();
        if(this.game.gameState.setup.turn.selectedEnemy != null){
            prevHeroHp = this.game.gameState.renderState.stats.hp();
            prevEnemyHp = this.game.gameState.setup.turn.selectedEnemy.hp();
        }
    }

    /**
     * Called every frame from render; does nothing unless the screen is touched and the hud
     * exists. Touches over HUD controls are ignored: the bottom-right corner (right fifth, bottom
     * quarter) while controls are hidden, the right fifth below the top fifth while they are
     * shown, and the bottom-left corner (left quarter, bottom fifth). Otherwise, outside a pending
     * turn, it steers the hero toward the touch. On the first frame of a tap it engages a living
     * non-npc monster on the tapped tile, or opens a resting equipment item there.
     */
    public void handleTouch(float delta) {
        if (this.hud == null) { return; }
        PlayerCharacter player = this.game.player;

        if(!Gdx.input.isTouched()){return;}
        float x = Gdx.input.getX();
        float y = Gdx.input.getY();
        this.clearHud();
        touchPoint.x = x;
        // Input y grows downward; flipping it puts the touch in the same upward-y frame as
        // screenCenter.
        touchPoint.y = Gdx.graphics.getHeight() - y;
        screenCenter.x = Gdx.graphics.getWidth() / 2;
        screenCenter.y = Gdx.graphics.getHeight() / 2;

        if(x > Gdx.graphics.getWidth() * 4 / 5 && y > Gdx.graphics.getHeight() * 3 / 4 && this.hud.controlsVisible == false){
            return;
        }
        if(x > Gdx.graphics.getWidth() * 4 / 5 && y > Gdx.graphics.getHeight() / 5 && this.hud.controlsVisible == true){
            return;
        }
        if(x < Gdx.graphics.getWidth() / 4 && y > Gdx.graphics.getHeight() * 4 / 5){
            return;
        }


        if(y < Gdx.graphics.getHeight() / 2){
            if(x >= Gdx.graphics.getWidth() / 4 && x <= Gdx.graphics.getWidth() * 3 / 4){
                this.game.player.animIndex = 0;	// up
            }else if(x <= Gdx.graphics.getWidth() / 4){
                this.game.player.animIndex = 3;	// left
            }else{
                this.game.player.animIndex = 1;	// right
            }
        }else{
            if(x >= Gdx.graphics.getWidth() / 4 && x <= Gdx.graphics.getWidth() * 3 / 4){
                this.game.player.animIndex = 2;	// down
            }else if(x <= Gdx.graphics.getWidth() / 4){
                this.game.player.animIndex = 3;	// left
            }else{
                this.game.player.animIndex = 1;	// right
            }
        }
        this.game.player.animIndex = Pathfinder.direction(this.screenCenter, this.touchPoint);
        // Offset of the touch from the screen centre with y pointing up, e.g. a touch 100 pixels
        // above the centre gives y = +100.
        this.game.player.displacement.x = x - Gdx.graphics.getWidth() / 2;
        this.game.player.displacement.y = -y + Gdx.graphics.getHeight() / 2;

        float len = Pathfinder.length(game.player.displacement.x, game.player.displacement.y);
        // The offset from the screen centre is scaled to a length of moveSpeed. Example: an offset
        // of (300, 400) has length 500, so with speed 10 the velocity is (6, 8). A touch exactly
        // at the centre gives a length of 0.
        // That touch has no way to go, so its velocity is zero rather than 0/0.
        if (len == 0) { len = 1; }
        float velocityX = game.player.displacement.x * game.player.moveSpeed / len;
        float velocityY = game.player.displacement.y * game.player.moveSpeed / len;

        // During a pending turn the hero does not move; touches only drive the button toggle,
        // limited by isHitCooldownReady. Since this runs on every touched frame, holding a finger
        // down for 600 ms passes the second check too and shows the buttons.
        if(this.game.gameState.setup.turn.pending == true){
            if(isHitCooldownReady() == true){
                if(this.toggleArmed == true){
                    this.hud.setButtonsVisible(true); this.toggleArmed = false;
                }else{
                    this.toggleArmed = true;
                }
            }
            return;
        }else{
            // Leaving the turn disarms the toggle, so the next fight starts from the first step.
            this.toggleArmed = false;
        }
        // The per-frame step is the velocity times 0.015, clamped to ±3.2 on each axis, e.g. a
        // velocity of 300 gives 4.5, which is cut to 3.2.
        player.moveDelta.x = velocityX * 0.015f;
        player.moveDelta.y = velocityY * 0.015f;
        if(player.moveDelta.x > 3.2) { player.moveDelta.x = 3.2f; }
        if(player.moveDelta.y > 3.2) { player.moveDelta.y = 3.2f; }
        if(player.moveDelta.x < -3.2) { player.moveDelta.x = -3.2f; }
        if(player.moveDelta.y < -3.2) { player.moveDelta.y = -3.2f; }
        // unproject maps the touch from screen pixels (y down) to world coordinates, using the
        // camera updated earlier this frame.
        Vector3 moveTarget = new Vector3(x, y, 0);
        camera.unproject(moveTarget);
        player.target.x = moveTarget.x;
        player.target.y = moveTarget.y;
        player.stateTime = 2_000;
        player.animSpeed = 2_000;
        player.state = PlayerCharacter.State.Running;
        // A new move: the closest distances to the target start over (PlayerCharacter.update).
        player.minDeltaX = 2000;
        player.minDeltaY = 2000;
        // The body gets the unscaled velocity; moveDelta holds the scaled, clamped step.
        player.body.setLinearVelocity(velocityX, velocityY);
        // Converts the pixel position to a tile position with y counted from the top, e.g. a hero
        // at (330, 700) on a map with entry.y 50 is on tile (10, 29). The cast applies to the
        // coordinate before the division, so this is integer division.
        this.game.gameState.renderState.stats.position.x = (int) this.game.player.position.x / 32;
        this.game.gameState.renderState.stats.position.y = this.game.map.entry.y - (int) this.game.player.position.y / 32;
        // justTouched is true only on the first frame of a touch, so engaging and item overlays
        // happen once per tap, not on every held frame.
        if(Gdx.input.justTouched()){
            Vector3 tapPoint = new Vector3(x, y, 0);
            camera.unproject(tapPoint);
            this.tapTarget.x = (int) tapPoint.x / 32;
            this.tapTarget.y = this.game.map.entry.y - (int) tapPoint.y / 32;
            EntityId tapped = this.game.map.findEntity(this.tapTarget);
            if(tapped != null){
                // Dead monsters and npcs are ignored; only other kinds are engaged.
                if(tapped.isDead()){return;}
                if(tapped.kind() == CharacterCard.Kind.npc){return;}
                this.game.components.battleController.engage(tapped);
                // After engaging, a running hero is stopped, which also cancels the velocity set
                // earlier in this call; a hero in any other state keeps it.
                if(this.game.player.state != PlayerCharacter.State.Running)
                { return; }
                this.game.player.state = PlayerCharacter.State.Idle;
                this.game.player.body.setLinearVelocity(0f, 0f);
                this.game.player.moveDelta.x = 0;
                this.game.player.moveDelta.y = 0;
            } else {
                Equipment item = this.game.map.equipmentAt(this.tapTarget);
                // Only equipment whose status is rest opens the overlay, and the hero is then
                // stopped the same way as for an engaged monster.
                if (item != null && item.status == Equipment.Status.rest) {
                    this.game.showOverlay(item);
                    if (this.game.player.state != PlayerCharacter.State.Running) {
                        return;
                    }
                    this.game.player.state = PlayerCharacter.State.Idle;
                    this.game.player.moveDelta.x = 0;
                    this.game.player.moveDelta.y = 0;
                    this.game.player.body.setLinearVelocity(0f, 0f);
                }
            }
        }
    }

    /**
     * Plays the death sound, queues the experience-loss message, posts message 11 to the game's
     * handler, and clears the challenge target and opponent. The hero's new position is in pixels:
     * tile (START_X, START_Y) times 32, with y counted from the top. render's rebuild turns it
     * back into a tile position on the next frame.
     */
    @Override
    public void onHeroDefeated(int expLost) {
        SoundPlayer.play("death", 1, false);
        this.addMessage(this.game.getContext().getString(R.string.combat_hero_dies, expLost));
        this.game.messageHandler.sendEmptyMessage(11);
        CalnoroApplication.setChallengeTarget(null);
        CalnoroApplication.setChallengeOpponent(null);
        // Back to the revive point: the start of home, rebuilt on the next frame.
        this.game.player.mapPath = "maps/home.tmx";
        this.game.player.position = new Vector2(StartScreen.START_X * 32, (this.game.map.entry.y - StartScreen.START_Y) * 32);
        CalnoroApplication.sMapRebuildPending = true;
        return;
    }

    @Override
    public void onFighterQueued(EntityId current) {

    }

    /**
     * Positions the floating text over the selected enemy and shows the larger of the reported
     * damage and the HP actually lost since the last snapshot. Example: with snapshot 100, enemy
     * now at 70 and damage 25, hitTotal is 30 and "-30" is shown; with damage 40, "-40" is shown.
     * The hud must exist, as it is written without a check.
     */
    @Override
    public void onHeroAttackResult(EntityId npc, EventArgs result) {
        String npcName = npc.stats().name;
        EntityId target = this.game.gameState.setup.turn.selectedEnemy;
        if(target != null){
            final int oldTx = target.position.x, oldTy = target.position.y;
            final int w2 = target.stats().size.width / 2;
            final int h2 = target.stats().size.height / 2;
            this.hud.targetHitShown = true;
            // Text x is the enemy's left edge in pixels, minus half the text width last measured
            // by glyphLayout, plus 12 per tile of width, e.g. an enemy at x 10 that is two tiles
            // wide gives 312 minus half that width.
            this.hud.targetHitX = ((oldTx -  w2) * 32) - this.glyphLayout.width / 2 + (this.game.gameState.setup.turn.selectedEnemy.stats().size.width * 12);
            // Text y is the top of the enemy sprite: its bottom pixel row plus its height in tiles
            // times 32.
            this.hud.targetHitY = (this.game.map.entry.y - oldTy - h2) * 32 + (this.game.gameState.setup.turn.selectedEnemy.stats().size.height * 32);
        }
        this.game.player.state = PlayerCharacter.State.Hitting;
        final int hitTotal = this.prevEnemyHp - npc.hp();
        // The snapshot moves on so the next result counts from this HP.
        this.prevEnemyHp = npc.hp();
        if(result.damage > hitTotal){
            if(result.critical){
                this.hud.targetHitText = "Crit-" + result.damage;
            }else{
                this.hud.targetHitText = "-" + result.damage;
            }
        }else{
            if(result.critical){
                this.hud.targetHitText = "Crit-" + hitTotal;
            }else{
                this.hud.targetHitText = "-" + hitTotal;
            }
        }
        // One message is added for each skill slot A to H that is set, with the skill's name and
        // value; slots A to F use the first format, and G and H use the "01" format.
        String jinnengName;
        if(result.skillA != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillA));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillAValue));
        }
        if(result.skillB != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillB));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillBValue));
        }
        if(result.skillC != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillC));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillCValue));
        }
        if(result.skillD != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillD));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillDValue));
        }
        if(result.skillE != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillE));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillEValue));
        }
        if(result.skillF != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillF));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillFValue));
        }
        if(result.skillG != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillG));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillGValue));
        }
        if(result.skillH != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillH));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillHValue));
        }
        // The format is chosen by critical first and then bigHit, giving four string resources.
        this.addMessage(result.critical ?
                        result.bigHit ? this.game.getContext().getString(R.string.xcombat_result_herohitcritical, npcName, result.damage) :
                        this.game.getContext().getString(R.string.combat_result_herohitcritical, npcName, result.damage) :
                        result.bigHit ? this.game.getContext().getString(R.string.xcombat_result_herohit, npcName, result.damage) :
                        this.game.getContext().getString(R.string.combat_result_herohit, npcName, result.damage));

        // The kill message goes onto the stack after the hit message.
        if(result.targetDead){
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herokillsmonster, npcName));
        }
    }

    @Override
    public void onDialog(EntityId npc, String dialog) {
        this.game.showDialog(npc, dialog);
    }

    /**
     * Shows a toast describing the single looted item.
     */
    @Override
    public void addItem(ChestTile item) {
        String display = LootMessages.describe(this.game.getContext(), item);
        this.game.showToast(display);
    }

    @Override
    public void addEquipment(Equipment item) {
        this.game.showOverlay(item);
    }

    @Override
    public void onQuestBound(PairKey quest, EntityId hero) { }
    @Override
    public void onComplete(PairKey quest, EntityId hero, ResultValue result) { }
    /**
     * Switches the game's current map, marks the rebuild for the next render and stops the hero.
     * The pixel position comes from the tile position in stats using the new map's entry.y, e.g.
     * tile (5, 8) on a 30-tile map gives (160, 704), which the rebuild turns back into (5, 8).
     */
    @Override
    public void onMapChange(PairKey tile, EntryValue from) {
        this.clearHud();
        this.game.map = tile;
        this.game.player.mapPath = "maps/" + this.game.map.name + ".tmx";
        CalnoroApplication.sMapRebuildPending = true;
        this.game.player.position = new Vector2(this.game.gameState.renderState.stats.position.x * 32, (this.game.map.entry.y - this.game.gameState.renderState.stats.position.y) * 32);
        this.game.player.active = false;
        this.game.player.body.setLinearVelocity(0f, 0f);
        this.game.player.moveDelta.x=0f;
        this.game.player.moveDelta.y=0f;
        this.game.player.state = PlayerCharacter.State.Idle;
    }

    @Override
    public void onTileChanged(EntryValue pos, EntryValue old) { }

    /**
     * Merges the looted items into one chest for a single toast with the count, and plays a sound
     * when the merged chest is rare.
     */
    @Override
    public void addItems(Collection<ChestTile> items, int count) {
        ChestTile chest = ChestTile.merge(items);
        String display = LootMessages.describe(this.game.getContext(), chest, count);
        this.game.showToast(display);
        if(chest.isRare()){
            SoundPlayer.play("facai", 1, false);
        }
    }

    @Override
    public void onIdle() { }

    /**
     * Reports the HP each side has lost since the last snapshot, then moves the snapshots on.
     * Nothing is reported while either snapshot is 0, which also covers a fighter whose HP was
     * exactly 0 when the snapshot was taken. Example: hero 200 to 170 and enemy 90 to 60 shows
     * "-30" over the hero and a message giving both losses of 30.
     */
    @Override
    public void onRoundDamage(EntityId current) {
        if(this.prevHeroHp == 0 || this.prevEnemyHp == 0 || current  == null){return;}
        final int heroLoss = this.prevHeroHp - this.game.gameState.renderState.stats.hp();
        final int enemyLoss = this.prevEnemyHp - current.hp();
        this.prevHeroHp = this.game.gameState.renderState.stats.hp();
        this.prevEnemyHp = current.hp();
        if(this.hud != null){
            this.hud.heroHitText = "-" + heroLoss;}
        this.addMessage("你本轮减少血量：" + heroLoss + "对方减少：" + enemyLoss);
    }

    /**
     * "Miss" with hitCount 60 keeps drawOverlay from replacing the text with the HP difference.
     * All skill slots A to H use the first format here.
     */
    @Override
    public void onMonsterMissed(EntityId current, EventArgs result) {
        if(current == null){return;}
        if(this.hud != null){
            this.hud.heroHitText = "Miss";
            this.hud.hitCount = 60;
        }
        this.addMessage(result.bigHit ? this.game.getContext().getString(R.string.xcombat_result_monstermiss, current.stats().name) : this.game.getContext().getString(R.string.combat_result_monstermiss, current.stats().name));

        String jinnengName;
        if(result.skillA != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillA));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillAValue));
        }
        if(result.skillB != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillB));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillBValue));
        }
        if(result.skillC != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillC));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillCValue));
        }
        if(result.skillD != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillD));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillDValue));
        }
        if(result.skillE != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillE));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillEValue));
        }
        if(result.skillF != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillF));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillFValue));
        }
        if(result.skillG != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillG));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillGValue));
        }
        if(result.skillH != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillH));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillHValue));
        }
    }

    /**
     * Opens the panel for the removed item.
     */
    @Override
    public void removeItem(ChestTile item) {
        this.game.showPanel(item);
    }

    @Override
    public void removeEquipment(Equipment item) { }
    @Override
    public void onQuestRemoved(PairKey quest, EntityId hero, ResultValue result) { }
    @Override
    public void onQuestUnbound(PairKey quest, EntryValue position) { }
    /**
     * Merged into one chest, so a single panel shows all the removed items.
     */
    @Override
    public void removeItems(Collection<ChestTile> items, int count) {
        ChestTile chest = ChestTile.merge(items);
        this.game.showPanel(chest);
    }

    @Override
    public void clearAll() { }

    /**
     * Runs when an npc leaves the fight. A pending battle is finished with finish(true), the last
     * HP loss becomes the target text, targetHitTimer is set to 60, and the application's flag23
     * is set. Kind mtiaozhan raises the application level, clears the challenge and saves slot 0.
     * Kind mchongwu saves slot 0 and, when there is a summoned pet, equips this npc's type in the
     * zmoka slot and rescales the pet. The day check and an autosave may follow.
     */
    @Override
    public void onRemoved(EntityId npc) {
        if(this.game.gameState.setup.turn.pending == true){
            this.game.components.battleController.finish(true);
        }
        final int hp = npc.hp();
        final int hpLoss = this.prevEnemyHp - hp;
        this.prevEnemyHp = npc.hp();
        if(this.hud != null){
            // A zero or negative loss leaves the previous text in place.
            if(hpLoss > 0){
                this.hud.targetHitText = "-" + hpLoss;
            }
            this.hud.targetHitTimer = 60;
        }
        CalnoroApplication.getInstance().flag23 = true;
        if(npc.kind() == CharacterCard.Kind.mtiaozhan){
            CalnoroApplication.setLevel(CalnoroApplication.getLevel() + 1);
            CalnoroApplication.setChallengeTarget(null);
            CalnoroApplication.setChallengeOpponent(null);
            this.saveGame(0);
        } else if(npc.kind() == CharacterCard.Kind.mchongwu){
            this.saveGame(0);
            if(CalnoroApplication.getSummonedPet() != null){
                // Example of the summon ratio: a duration of 2003 gives 0.5. A stat of 100 then
                // becomes 80 (0.8 scaling) plus 50 (the ratio share), for 130 in total.
                // The duration here is the challenge's level, which SummonUpdateListener passes on as the bonus level.
                float summonRatio = CalnoroApplication.getBonusLevel() / 4006f;
                this.game.gameState.renderState.stats.bag.equip(BuffType.Slot.zmoka, npc.typeId());
                EntityId primaryPet = CalnoroApplication.getSummonedPet();
                Attack hpStat = primaryPet.guard;
                // guard base and mp keep 80% only; atk, armor, strike and cast get 80% plus the
                // ratio share, each part truncated on its own. For example, atk 37 at ratio 0.5
                // gives 29 + 18 = 47.
                hpStat.base = new ProtectedInt((int)(hpStat.base.getValue() * 0.8f));
                primaryPet.mp = new ProtectedInt((int)(primaryPet.mp.getValue() * 0.8f));
                primaryPet.atk = new ProtectedInt((int)(primaryPet.atk.getValue() * 0.8f) + (int) (primaryPet.atk.getValue() * summonRatio));
                primaryPet.armor = new ProtectedInt((int)(primaryPet.armor.getValue() * 0.8f) + (int) (primaryPet.armor.getValue() * summonRatio));
                int speed = (int)(primaryPet.strike.getValue() * 0.8f) + (int) (primaryPet.strike.getValue() * summonRatio);
                // speed and luck are passed to set() as the full new amount, not as a difference
                // from the old value.
                primaryPet.strike.set(speed, speed);
                int luck = (int)(primaryPet.cast.getValue() * 0.8f) + (int) (primaryPet.cast.getValue() * summonRatio);
                primaryPet.cast.set(luck, luck);
                // The partner's derived stats are recomputed after the rescale.
                this.game.components.combatStatManager.refreshPartner(primaryPet);
            }
            if(CalnoroApplication.getChallengeTarget() == null){
                CalnoroApplication.setChallengeOpponent(null);
            }
        }
        // the hero's check value must be its code followed by "mo" and match the application's copy
        if(!(this.game.gameState.renderState.stats.daysElapsed.getValue() + "mo").equals(this.game.gameState.renderState.stats.daysCheck) ||
           (this.game.gameState.renderState.stats.daysElapsed.getValue() != CalnoroApplication.getCounter())) {
            // A mismatch in either check refreshes the player, e.g. daysElapsed 12 with a
            // daysCheck other than "12mo", or with a counter other than 12.
            CalnoroApplication.getInstance().refreshPlayer();
        }
        // Autosaves at most once per 100 s, and only when mEnabled is set and no turn is pending.
        // The cooldown is tested last, so its window starts only when the other two conditions
        // hold; the kind-specific saves above ignore it.
        if(CalnoroApplication.getInstance().mEnabled == true && this.game.gameState.setup.turn.pending == false && this.isLongCooldownReady() == true){
            this.saveGame(0);
        }
    }

    /**
     * Before reporting the hit, compares the current wall-clock-minus-uptime gap with the stored
     * one. A change of more than 1000 ms either way stores the new gap and counts a warning, e.g.
     * stored 5000 and now 6500 counts one. Changing the device clock also counts, since only
     * wall-clock time follows it. After more than 10 warnings, each call passes the current time
     * to setDurationMillis, queues the warning, syncs stats, pauses the game loop and returns
     * before any message.
     */
    @Override
    public void onMonsterAttackResult(EntityId npc, EventArgs result) {
        long uptime = SystemClock.elapsedRealtime();
        long wallTime = System.currentTimeMillis();
        long gap;
        // a shifting gap between wall clock and uptime points to a speed hack
        if(this.clockOffset == 0){
            // The first call only stores the gap; later calls compare against it.
            this.clockOffset = wallTime - uptime;
        }else{
            if(this.speedWarnCount > 10){
                CalnoroApplication.setDurationMillis(System.currentTimeMillis());
                this.addMessage("检测到游戏速度异常，请勿用加速器");
                this.game.gameState.renderState.stats.syncStats();
                this.game.components.gameLoop.pause();
                return;
            }
            gap = wallTime - uptime;
            int lowto = 1000;
            int highto = 1000;
            if((this.clockOffset - gap) > lowto || (this.clockOffset - gap) < -highto){
                this.clockOffset = gap;
                this.speedWarnCount = this.speedWarnCount + 1;
            }
        }
        // The timing check runs even when npc is null; only the messages need the npc.
        if(npc == null){return;}
        String name = npc.stats().name;
        this.addMessage(result.critical ?
                        result.bigHit ? this.game.getContext().getString(R.string.xcombat_result_monsterhitcritical, name, result.damage) :
                        this.game.getContext().getString(R.string.combat_result_monsterhitcritical, name, result.damage) :
                        result.bigHit ? this.game.getContext().getString(R.string.xcombat_result_monsterhit, name, result.damage) :
                        this.game.getContext().getString(R.string.combat_result_monsterhit, name, result.damage));
        // All skill slots A to H use the "01" format here.
        String jinnengName;
        if(result.skillA != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillA));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillAValue));
        }
        if(result.skillB != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillB));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillBValue));
        }
        if(result.skillC != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillC));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillCValue));
        }
        if(result.skillD != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillD));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillDValue));
        }
        if(result.skillE != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillE));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillEValue));
        }
        if(result.skillF != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillF));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillFValue));
        }
        if(result.skillG != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillG));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillGValue));
        }
        if(result.skillH != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillH));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillHValue));
        }
    }

    @Override
    public void onDialogClosed(PairKey npc, EntryValue dialog) {
    }

    /**
     * Zeroes the snapshots, so onRoundDamage reports nothing until both are set again, as
     * onBattleStart does.
     */
    @Override
    public void onTurnStart() {
        this.clearHud();
        this.prevHeroHp = 0;
        this.prevEnemyHp = 0;
    }

    /**
     * Adds a message naming the monster that moved.
     */
    @Override
    public void onMonsterMoved(EntityId current) {
        if(current == null){return;}
        String monsterName = current.stats().name;
        this.addMessage(this.game.getContext().getString(R.string.combat_result_monstermoved, monsterName));
    }

    /**
     * Reports the partner's hit, taking the partner's name from renderState.partner, which must be
     * set. Skill slots use the first format, and a kill adds the kill message last.
     */
    @Override
    public void onAllyAttackResult(EntityId target, EventArgs result) {
        String name = target.stats().name;
        String heroName = this.game.gameState.renderState.partner.stats().name;
            this.addMessage(result.critical ?
                            result.bigHit ? this.game.getContext().getString(R.string.xcombat_result_mherohitcritical, heroName, name, result.damage) :
                            this.game.getContext().getString(R.string.combat_result_mherohitcritical, heroName, name, result.damage) :
                            result.bigHit ? this.game.getContext().getString(R.string.xcombat_result_mherohit, heroName, name, result.damage) :
                            this.game.getContext().getString(R.string.combat_result_mherohit, heroName, name, result.damage));
        String jinnengName;
        if(result.skillA != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillA));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillAValue));
        }
        if(result.skillB != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillB));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillBValue));
        }
        if(result.skillC != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillC));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillCValue));
        }
        if(result.skillD != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillD));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillDValue));
        }
        if(result.skillE != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillE));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillEValue));
        }
        if(result.skillF != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillF));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillFValue));
        }
        if(result.skillG != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillG));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillGValue));
        }
        if(result.skillH != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillH));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng, jinnengName, result.skillHValue));
        }
        if(result.targetDead){
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herokillsmonster, name));
        }
    }

    @Override
    public void unequip(Equipment item) { }

    @Override
    public void onMapLeft(PairKey map, EntryValue position) { }

    @Override
    public void onRoundEnd() { }

    @Override
    public void consume(EntityId npc) { }

    /**
     * Mirrors onHeroAttackResult for a miss: the hero enters its hitting state and the enemy text
     * becomes "Miss". The text position is updated only when an enemy is selected, but the text is
     * written either way, so the hud must exist. Skill slots use the "01" format.
     */
    @Override
    public void onHeroMissed(EntityId npcId, EventArgs result) {
        this.game.player.state = PlayerCharacter.State.Hitting;
        EntityId target = this.game.gameState.setup.turn.selectedEnemy;
        if(target != null){
            final int oldTx = target.position.x, oldTy = target.position.y;
            final int w2 = target.stats().size.width / 2;
            final int h2 = target.stats().size.height / 2;
            this.hud.targetHitShown = true;
            this.hud.targetHitX = ((oldTx - w2) * 32) - this.glyphLayout.width / 2 + (this.game.gameState.setup.turn.selectedEnemy.stats().size.width * 12);
            this.hud.targetHitY = (this.game.map.entry.y - oldTy - h2) * 32 + (this.game.gameState.setup.turn.selectedEnemy.stats().size.height * 32);
        }
        this.hud.targetHitText = "Miss";
        this.addMessage(result.bigHit ? this.game.getContext().getString(R.string.xcombat_result_heromiss) : this.game.getContext().getString(R.string.combat_result_heromiss));
        String jinnengName;
        if(result.skillA != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillA));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillAValue));
        }
        if(result.skillB != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillB));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillBValue));
        }
        if(result.skillC != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillC));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillCValue));
        }
        if(result.skillD != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillD));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillDValue));
        }
        if(result.skillE != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillE));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillEValue));
        }
        if(result.skillF != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillF));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillFValue));
        }
        if(result.skillG != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillG));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillGValue));
        }
        if(result.skillH != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillH));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillHValue));
        }
    }

    @Override
    public void onBattleEnded() { }

    @Override
    public void onFighterLeft(EntityId npc) { }

    /**
     * Reports the partner's miss, with the name taken from renderState.partner; skill slots use
     * the "01" format.
     */
    @Override
    public void onAllyMissed(EntityId npc, EventArgs result) {
        String petName = this.game.gameState.renderState.partner.stats().name;
        this.addMessage(result.bigHit ? this.game.getContext().getString(R.string.xcombat_result_mheromiss, petName) : this.game.getContext().getString(R.string.combat_result_mheromiss, petName));
        String jinnengName;
        if(result.skillA != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillA));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillAValue));
        }
        if(result.skillB != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillB));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillBValue));
        }
        if(result.skillC != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillC));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillCValue));
        }
        if(result.skillD != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillD));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillDValue));
        }
        if(result.skillE != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillE));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillEValue));
        }
        if(result.skillF != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillF));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillFValue));
        }
        if(result.skillG != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillG));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillGValue));
        }
        if(result.skillH != null){
            jinnengName = this.game.getContext().getString(SkillInfoActivity.nameOf(result.skillH));
            this.addMessage(this.game.getContext().getString(R.string.combat_result_herohitjineng01, jinnengName, result.skillHValue));
        }
    }

    @Override
    public void onTurnEnd() { }

    @Override
    public void onBattleReset() { }

    /**
     * Frees every texture in monsterIcons and refills the list for the current map; it uploads
     * textures, so it must run on the GL thread. On a map whose name contains "jingji01", only the
     * first member of each team is used, and every card matching that member's kind gets an icon
     * sized from the member. Elsewhere, each card id in a team's names gets an icon sized from its
     * own card, so each id must be known to the card table. Duplicate ids give duplicate entries,
     * and drawMonsters uses the first match.
     */
    public void loadItemIcons() {
        if(this.game.map == null){
            return;
        }
        // Textures are freed before the list is cleared, since clearing drops the list's
        // references to them.
        for (ItemInfo icon : monsterIcons) { icon.icon.dispose(); }
        if(monsterIcons != null){this.monsterIcons.clear();}

        boolean isArena = this.game.map.name.contains("jingji01");
        if(isArena){
            for(Team monsterTeam : this.game.map.teams){
                Iterator<EntityId> monsterIterator = monsterTeam.members.iterator();
                while(monsterIterator.hasNext()){
                    EntityId fighter = monsterIterator.next();
                    ArrayList<CharacterCard> matches = this.game.gameState.cards.lookup(fighter.kind());
                    final int ty = fighter.stats().size.height * 32;
                    final int tx = fighter.stats().size.width * 32;
                    for(CharacterCard card : matches){
                        Texture img = createTexture(card.texturePath, tx, ty);
                        ItemInfo info = new ItemInfo(card.name, card.key, img, card.icon);
                        monsterIcons.add(info);
                    }
                    // Only the first member of each team is read.
                    break;
                }
            }
        }else{
            for(Team monsterTeams : this.game.map.teams){
                for(String cardId : monsterTeams.names){
                    CharacterCard card = this.game.gameState.cards.find(cardId);
                    StatLimits size = card.size;
                    final int ty = size.height * 32;
                    final int tx = size.width * 32;
                    Texture img = createTexture(card.texturePath, tx, ty);
                    ItemInfo info = new ItemInfo(card.name, card.key, img, card.icon);
                    monsterIcons.add(info);
                }
            }
        }
    }

    /**
     * Creates a zero-gravity world with a CollisionListener, registers for events, starts the
     * music, then places the hero from the tile position in stats. The camera is orthographic at
     * the game's virtual size, and StretchViewport stretches it to the screen. Bodies are built in
     * the order resetPlayerBody, collisions, key triggers, portals, because the later steps read
     * the map the first one loads. The hud is created last.
     */
    @Override
    public void show() {
        this.world = new World(new Vector2(0, 0), true);
        this.world.setContactListener(new CollisionListener());
        this.registerListeners();
        this.game.player.music.play();
        // resetPlayerBody loads the map from this path, e.g. map name "home" gives
        // "maps/home.tmx".
        this.game.player.mapPath = "maps/" + this.game.map.name + ".tmx";
        this.game.player.position = new Vector2(this.game.gameState.renderState.stats.position.x * 32, (this.game.map.entry.y - this.game.gameState.renderState.stats.position.y) * 32);
        // lastHp takes the larger of current focus and the speed stat, e.g. focus 40 and speed 55
        // give 55.
        if(this.game.gameState.renderState.stats.focus.getCurrent() > this.game.gameState.renderState.stats.stats.speed.getValue()){
            this.game.player.lastHp = this.game.gameState.renderState.stats.focus.getCurrent();
        }else{
            this.game.player.lastHp = this.game.gameState.renderState.stats.stats.speed.getValue();
        }
        this.loadItemIcons();
        this.camera = new OrthographicCamera();
        this.camera.setToOrtho(false, this.game.virtualWidth, this.game.virtualHeight);
        // Starting values only; render moves the camera onto the hero every frame.
        this.camera.position.x = Gdx.graphics.getWidth() / 2;
        this.camera.position.y = 510;
        this.viewport = new StretchViewport(this.game.virtualWidth, this.game.virtualHeight, camera);
        this.viewport.apply();
        this.camera.update();
        this.resetPlayerBody();
        this.createCollisionBodies();
        this.createKeyTriggers();
        this.createPortals();
        mapRenderer = mapLoader.renderer;
        // Baseline for the hero hit text, so HP lost before show is not shown as a hit.
        this.previousHp = this.game.gameState.renderState.stats.hp();
        this.stateTime = 0f;
        this.hud = new BattleHud(this.game);
    }

    /**
     * One frame: clear the screen, apply a pending map rebuild, advance the hud and hero, and
     * centre the camera on the hero. Then draw the map, handle touch input, draw monsters and
     * overlay text, draw the hero with the map renderer's batch, size the three bars and draw the
     * hud. Finally move pendingMessage onto the stack and step the physics.
     */
    @Override
    public void render(float delta) {
        // Clear screen
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The rebuild first turns the hero's pixel position into tiles. It then resolves the map
        // from mapPath by cutting "maps/" (5 characters) and ".tmx" (4 characters), e.g.
        // "maps/home.tmx" gives "home", so mapPath must keep that form.
        if (CalnoroApplication.sMapRebuildPending) {
            this.game.gameState.renderState.stats.position.x = (int) this.game.player.position.x / 32;
            this.game.gameState.renderState.stats.position.y = this.game.map.entry.y - (int) this.game.player.position.y / 32;
            this.game.gameState.setup.field = this.game.map = this.game.gameState.worldMap.getMap(this.game.player.mapPath.substring(5, this.game.player.mapPath.length() - 4));
            this.game.components.mapController.placeChallenger(this.game.map, this.game.gameState.renderState.stats.position);
            this.game.gameState.renderState.stats.setScene(this.game.map.name, "rest");
            this.resetPlayerBody();
            this.createCollisionBodies();
            this.createKeyTriggers();
            this.createPortals();
            this.loadItemIcons();
            // The flag is cleared only after the rebuild completes, so the work runs once per
            // request.
            CalnoroApplication.sMapRebuildPending = false;
        }
        stateTime += delta;
        this.hud.update(delta);
        this.game.player.update(delta, this.game.player.body);
        this.camera.position.x = this.game.player.position.x;
        this.camera.position.y = this.game.player.position.y;
        this.camera.update();
        this.mapRenderer.setView(this.camera);
        mapRenderer.render();
        // Input is read after the camera update, so unproject uses this frame's camera.
        this.handleTouch(delta);
        this.batch.begin();
        this.drawMonsters();
        this.drawOverlay();
        this.batch.end();
        // Takes effect from the next frame's drawMonsters and drawOverlay, since this batch has
        // already ended.
        this.batch.setProjectionMatrix(this.camera.combined);
        this.mapRenderer.getBatch().begin();
        // The hero is drawn after monsters and text, through the map renderer's batch, which
        // setView gave the camera projection.
        this.game.player.draw(this.mapRenderer.getBatch());
        this.mapRenderer.getBatch().end();
        // Each bar's width method is named for the bar it sizes: the HP bar uses hero HP,
        // the MP bar uses hero MP, and the exp bar uses enemy HP.
        this.hud.hpBar.setWidth(getHpBarWidth());
        this.hud.mpBar.setWidth(getMpBarWidth());
        this.hud.enemyHpBar.setWidth(getEnemyHpBarWidth());
        this.hud.draw();
        // Drained once per frame, after the hud has drawn, so the message first appears on the
        // next frame.
        if(pendingMessage.length() > 0){
            this.addMessage(pendingMessage);
            pendingMessage = "";
        }
        // Fixed step of 1/30 s with 6 velocity and 2 position iterations, independent of delta, so
        // the simulated time per frame is the same at any frame rate.
        this.world.step(1 / 30f, 6, 2);
    }
    /**
     * Posts message 7 to the game's handler and stops receiving events until resume.
     */
    @Override
    public void pause() {
        this.game.messageHandler.sendEmptyMessage(7);
        this.unregisterListeners();
    }
    @Override
    public void resize(int width, int height) { }
    /**
     * Posts message 6 to the game's handler. The partner is looked up afresh, so a partner changed
     * while paused is the one drawn afterwards.
     */
    @Override
    public void resume() {
        this.clearHud();
        this.game.messageHandler.sendEmptyMessage(6);
        // Resume registers the listeners again and rebuilds the partner card's texture, since GL
        // textures may not survive a pause.
        this.registerListeners();
        String partnerId = this.game.gameState.renderState.stats.bag.getPartnerId();
        this.partnerCard = this.game.gameState.cards.find(partnerId);
        if(this.partnerCard != null){
            StatLimits size = this.partnerCard.size;
            final int ty = size.height * 32;
            final int tx = size.width * 32;
            this.partnerTexture.dispose();
            this.partnerTexture = createTexture(this.partnerCard.texturePath, tx, ty);
        }
    }
    /** The battle's pause, end of fighters and reset (EventListener): nothing to show for them. */
    @Override
    public void onFleeFailed() { }
    @Override
    public void onFleeStarted() { }
    @Override
    public void onNotEnoughAp() { }
    @Override
    public void onItemSelected(Item.ItemId id) { }
    @Override
    public void onItemMoved(Item.ItemId id, int posX, int posY) { }
    @Override
    public void hide() { }
    /**
     * Disposes the game first, then this screen's batch, status and partner textures, map,
     * renderer, world and hud, and finally stops events. The font is the game's uiFont and is not
     * freed here.
     */
    @Override
    public void dispose() {
        this.game.dispose();
        if (this.playerShape != null) {
            this.playerShape.dispose();
        }
        this.batch.dispose();
        // partnerTexture is either the placeholder or a createTexture result; in both cases this
        // screen owns it.
        for (Texture texture : new Texture[] {this.statusTexture0, this.statusTexture1, this.statusTexture2, this.statusTexture3, this.statusTexture4, this.statusTexture5, this.partnerTexture}) {
            texture.dispose();
        }
        this.mapLoader.map.dispose();
        this.mapRenderer.dispose();
        // Disposing the world also destroys the bodies in it, the hero body included.
        this.world.dispose();
        this.hud.dispose();
        this.unregisterListeners();
    }
}
