/*
 * Builds and drives a libGDX HUD for battle and exploration on one Stage, which also becomes the
 * input processor: hero HP and focus bars with text, an enemy bar and label, a main action button,
 * four arrow buttons and a column of menu buttons. The owner calls updateStage every frame, which
 * advances the stage and runs update at most once per 50 ms; draw renders the stage and dispose
 * releases it. update reads hero stats and the battle turn from MainGame's gameState and swaps
 * button images to match the sound and control flags. During a pending turn it holds the hero
 * facing the selected enemy, sending handler messages and playing the hit sound on separate
 * timers; outside battle it checks the tile the hero stepped onto and sets a hero state. The click
 * listeners are inner classes that share the hero, pendingToggle, actionCell and the button styles
 * through the enclosing instance, and the main button dispatches on the state that update set.
 */
package com.bririnex.shurpg;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.FillViewport;

/**
 * Other game classes read and write the public fields directly. The four last*Time fields hold
 * System.currentTimeMillis stamps used by the throttle helpers below.
 */
public class BattleHud implements Disposable {
    private Texture hudTexture;
    /**
     * Holds the tile the hero last stepped onto, in map cells: x is position.x/32 and y counts
     * down from map.entry.y. ActionClickListener looks up entities, chests and equipment at this
     * cell. The object is reused, never replaced.
     */
    private EntryValue actionCell = new EntryValue(0, 0);
    /**
     * True while the menu column is shown. Only setControlsVisible changes it, and update reads it
     * to choose the toggle button's image.
     */
    public boolean controlsVisible = false;
    public String messageText = ".";
    public String heroHitText = ".";
    public String targetHitText = ".";
    public boolean dialogOpen = false;
    /**
     * The three labels share this font; the constructor sets its scale to 1.
     */
    private BitmapFont font = new BitmapFont();
    public int hitCount = 0;
    public int missCount = 0;
    public float hpBarValue = 0.0f;
    public float mpBarValue = 0.0f;
    /** The floating text over the battle target (targetHitText): shown while targetHitShown, at targetHitX/Y, kept for targetHitTimer frames. */
    public boolean targetHitShown = false;
    public int targetHitTimer = 0;
    public float targetHitX = 0.0f;
    public float targetHitY = 0.0f;
    /**
     * update sets this to "hp/maxHp" on each run and places it near the horizontal centre at y 28,
     * just above the focus label at y 5.
     */
    public Label hpLabel = new Label("0", new Label.LabelStyle(this.font, null));
    public Label mpLabel = new Label("0", new Label.LabelStyle(this.font, null));
    public Label enemyLabel = new Label("0", new Label.LabelStyle(this.font, null));
    /**
     * These strings are rebuilt on each update, and their lengths set how far left of centre each
     * label starts.
     */
    String hpString = "";
    String mpString = "";
    String enemyString = "";
    /**
     * All four stamps start at 0, so the first check of each throttle passes at once.
     */
    public long lastUpdateTime = 0;
    public long lastHitSoundTime = 0;
    public long lastAttackTime = 0;
    public long lastLowHpTime = 0;
    /**
     * An arrow tap during a pending turn with a selected enemy only arms this flag. The next such
     * tap activates the hit box, sets Running and clears it. All four arrows share the flag, so
     * any two arrow taps in a row make a pair.
     */
    boolean pendingToggle = false;
    /**
     * Reused on each battle tick to hold the selected enemy's tile converted to world units, with
     * y flipped the same way as actionCell.
     */
    private Vector2 enemyPosition;
    private MainGame game;
    private OrthographicCamera camera;
    public Stage stage;
    private TextureAtlas atlas;
    private Skin skin;
    public Image hpBar;
    public Image mpBar;
    public Image enemyHpBar;
    public ImageButton enemyHpFrame;
    public Texture renTexture;
    private Texture taoTexture;
    private Texture duiTexture;
    private Texture jiluTexture;
    private Texture saveTexture;
    private Texture mapTexture;
    private Texture kaiTexture;
    private Texture guanTexture;
    private Texture ykaiTexture;
    private Texture yguanTexture;
    private Texture yaoTexture;
    private Texture yao02Texture;
    private Texture paoTexture;
    private Texture downArrowTexture;
    private Texture upArrowTexture;
    private Texture rightArrowTexture;
    private Texture leftArrowTexture;
    /**
     * The same instance is published as game.components.hitBox, and the arrow listeners activate
     * it through that reference.
     */
    public HitBox hitBox;
    private Table buttonTable;
    private Button.ButtonStyle jiluStyle;
    private Button.ButtonStyle saveStyle;
    private Button.ButtonStyle mapStyle;
    private Button.ButtonStyle renStyle;
    private Button.ButtonStyle taoStyle;
    private Button.ButtonStyle duiStyle;
    private Button.ButtonStyle kaiStyle;
    private Button.ButtonStyle ykaiStyle;
    private Button.ButtonStyle yaoStyle;
    private Button.ButtonStyle yao02Style;
    private Button.ButtonStyle downStyle;
    private Button.ButtonStyle upStyle;
    private Button.ButtonStyle rightStyle;
    private Button.ButtonStyle leftStyle;
    private Button downButton;
    private Button upButton;
    private Button rightButton;
    private Button leftButton;
    private Button renButton;
    private Button jiluButton;
    private Button saveButton;
    private Button mapButton;
    private Button kaiButton;
    private Button ykaiButton;
    private Button yaoButton;
    private Button yao02Button;

    /**
     * Every button, label, bar and frame is created and added here, so the HUD is usable as soon
     * as the constructor returns. game.player and game.components must already exist, because
     * listeners and the hit box are wired to them.
     */
    public BattleHud(MainGame game) {
        this.enemyPosition = new Vector2(0.0f, 0.0f);
        this.game = game;
        // setToOrtho gives the camera a view 10 units tall at the screen's aspect; a 1920x1080
        // screen gives about 17.78 by 10. The stage's FillViewport takes game.virtualWidth by
        // virtualHeight as its world size.
        float aspectRatio = (float)Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        this.camera = new OrthographicCamera();
        this.camera.setToOrtho(false, aspectRatio * 10.0f, 10.0f);
        // A FillViewport keeps the world's aspect and fills the whole screen, cropping whatever
        // overflows on one axis.
        this.stage = new Stage(new FillViewport(game.virtualWidth, game.virtualHeight, this.camera));
        // A second stage that nothing uses; it is released at once.
        new Stage(new FillViewport(game.virtualWidth, game.virtualHeight, this.camera)).dispose();
        // Regions packed in ui/rpg1.pack become named skin resources, and the textures added below
        // join them so getDrawable can find everything by name.
        this.atlas = new TextureAtlas("ui/rpg1.pack");
        this.skin = new Skin(this.atlas);
        this.font.getData().setScale(1.0f);
        // Each inner bar sits 5 units right of and 8 units above its frame's corner so that it
        // lands inside the frame.
        this.hpBar = new Image(new Texture(Gdx.files.internal("ui/xuenei.png")));
        final Texture hpFrameTexture = new Texture(Gdx.files.internal("ui/xuewai.png"));
        final TextureRegion hpFrameRegion = new TextureRegion(hpFrameTexture);
        final TextureRegionDrawable hpFrameDrawable = new TextureRegionDrawable(hpFrameRegion);
        final Actor hpFrame = new ImageButton(hpFrameDrawable);
        // The frame is centred horizontally and shifted 10 units right. Its y equals its own
        // height, which stacks the HP frame directly above the focus frame at y 0. For example,
        // with virtualWidth 800 and a frame 200 wide, x = 400 - 100 + 10 = 310.
        hpFrame.setX(game.virtualWidth / 2 - hpFrame.getWidth() / 2.0f + 10.0f);
        hpFrame.setY(hpFrame.getHeight());
        this.hpBar.setX(hpFrame.getX() + 5.0f);
        this.hpBar.setY(hpFrame.getY() + 8.0f);
        this.mpBar = new Image(new Texture(Gdx.files.internal("ui/jingannei.png")));
        final Texture mpFrameTexture = new Texture(Gdx.files.internal("ui/xuewai.png"));
        final TextureRegion mpFrameRegion = new TextureRegion(mpFrameTexture);
        final TextureRegionDrawable mpFrameDrawable = new TextureRegionDrawable(mpFrameRegion);
        final Actor mpFrame = new ImageButton(mpFrameDrawable);
        // Uses the first frame's width, not mpFrame's own. Both load the same image, so the two
        // stay aligned.
        mpFrame.setX(game.virtualWidth / 2 - hpFrame.getWidth() / 2.0f + 10.0f);
        // The focus frame sits on the bottom edge of the virtual screen.
        mpFrame.setY(0.0f);
        this.mpBar.setX(mpFrame.getX() + 5.0f);
        this.mpBar.setY(mpFrame.getY() + 8.0f);
        this.enemyHpBar = new Image(new Texture(Gdx.files.internal("ui/xuenei.png")));
        final Texture enemyHpFrameTexture = new Texture(Gdx.files.internal("ui/xuewai.png"));
        final TextureRegion enemyHpFrameRegion = new TextureRegion(enemyHpFrameTexture);
        final TextureRegionDrawable enemyHpFrameDrawable = new TextureRegionDrawable(enemyHpFrameRegion);
        this.enemyHpFrame = new ImageButton(enemyHpFrameDrawable);
        // The enemy frame is centred with no 10-unit shift and placed 25 units below the top edge;
        // its label sits 22 below the top.
        this.enemyHpFrame.setX(game.virtualWidth / 2 - this.enemyHpFrame.getWidth() / 2.0f);
        this.enemyHpFrame.setY(game.virtualHeight - 25);
        this.enemyHpBar.setX(this.enemyHpFrame.getX() + 5.0f);
        this.enemyHpBar.setY(this.enemyHpFrame.getY() + 8.0f);
        // The button images load from internal paths; each texture is then registered in the skin
        // under the name that the styles use.
        this.renTexture = new Texture("ui/buttonren.png");
        this.taoTexture = new Texture("ui/buttontao.png");
        this.duiTexture = new Texture("ui/buttondui.png");
        this.jiluTexture = new Texture("ui/buttonjilu.png");
        this.saveTexture = new Texture("ui/buttonsave.png");
        this.mapTexture = new Texture("ui/buttonmap.png");
        this.kaiTexture = new Texture("ui/button01.png");
        this.guanTexture = new Texture("ui/button02.png");
        this.ykaiTexture = new Texture("ui/buttonsheng01.png");
        this.yguanTexture = new Texture("ui/buttonsheng02.png");
        this.yaoTexture = new Texture("ui/buttonyao.png");
        this.yao02Texture = new Texture("ui/buttonyao02.png");
        this.paoTexture = new Texture("ui/buttonpao.png");
        this.downArrowTexture = new Texture("ui/arrowdown.png");
        this.upArrowTexture = new Texture("ui/arrowup.png");
        this.rightArrowTexture = new Texture("ui/arrowright.png");
        this.leftArrowTexture = new Texture("ui/arrowleft.png");
        // This registers a String resource named "button", not a drawable.
        this.skin.add("button", "button");
        this.skin.add("buttonren", this.renTexture);
        this.skin.add("buttontao", this.taoTexture);
        this.skin.add("buttondui", this.duiTexture);
        this.skin.add("buttonjilu", this.jiluTexture);
        this.skin.add("buttonsave", this.saveTexture);
        this.skin.add("buttonmap", this.mapTexture);
        this.skin.add("buttonkai", this.kaiTexture);
        this.skin.add("buttonguan", this.guanTexture);
        this.skin.add("buttonykai", this.ykaiTexture);
        this.skin.add("buttonyguan", this.yguanTexture);
        this.skin.add("buttonyao", this.yaoTexture);
        this.skin.add("buttonyao02", this.yao02Texture);
        this.skin.add("buttonpao", this.paoTexture);
        this.skin.add("buttondown01", this.downArrowTexture);
        this.skin.add("buttonup01", this.upArrowTexture);
        this.skin.add("buttonright01", this.rightArrowTexture);
        this.skin.add("buttonleft01", this.leftArrowTexture);
        (this.hitBox = new HitBox()).setBounds(-100.0f, -100.0f, 100.0f, 100.0f);
        game.components.hitBox = this.hitBox;
        (this.buttonTable = new Table(this.skin)).setBounds(game.virtualWidth - 70, 260.0f, 50.0f, 50.0f);
        // Every style below uses one drawable for both up and down, so the only press feedback is
        // the content shifting 2 units right and 2 units down.
        this.jiluStyle = new Button.ButtonStyle();
        this.jiluStyle.up = this.skin.getDrawable("buttonjilu");
        this.jiluStyle.down = this.skin.getDrawable("buttonjilu");
        this.jiluStyle.pressedOffsetX = 2.0f;
        this.jiluStyle.pressedOffsetY = -2.0f;
        this.saveStyle = new Button.ButtonStyle();
        this.saveStyle.up = this.skin.getDrawable("buttonsave");
        this.saveStyle.down = this.skin.getDrawable("buttonsave");
        this.saveStyle.pressedOffsetX = 2.0f;
        this.saveStyle.pressedOffsetY = -2.0f;
        this.mapStyle = new Button.ButtonStyle();
        this.mapStyle.up = this.skin.getDrawable("buttonmap");
        this.mapStyle.down = this.skin.getDrawable("buttonmap");
        this.mapStyle.pressedOffsetX = 2.0f;
        this.mapStyle.pressedOffsetY = -2.0f;
        // update and ActionClickListener later swap this style's drawables between buttonren and
        // buttondui. A Button reads its style fields when it draws, so the new image shows without
        // rebuilding the button.
        this.renStyle = new Button.ButtonStyle();
        this.renStyle.up = this.skin.getDrawable("buttonren");
        this.renStyle.down = this.skin.getDrawable("buttonren");
        this.renStyle.pressedOffsetX = 2.0f;
        this.renStyle.pressedOffsetY = -2.0f;
        this.taoStyle = new Button.ButtonStyle();
        this.taoStyle.up = this.skin.getDrawable("buttontao");
        this.taoStyle.down = this.skin.getDrawable("buttontao");
        this.taoStyle.pressedOffsetX = 2.0f;
        this.taoStyle.pressedOffsetY = -2.0f;
        this.duiStyle = new Button.ButtonStyle();
        this.duiStyle.up = this.skin.getDrawable("buttondui");
        this.duiStyle.down = this.skin.getDrawable("buttondui");
        this.duiStyle.pressedOffsetX = 2.0f;
        this.duiStyle.pressedOffsetY = -2.0f;
        // update swaps this style between buttonkai and buttonguan according to controlsVisible.
        this.kaiStyle = new Button.ButtonStyle();
        this.kaiStyle.up = this.skin.getDrawable("buttonkai");
        this.kaiStyle.down = this.skin.getDrawable("buttonkai");
        this.kaiStyle.pressedOffsetX = 2.0f;
        this.kaiStyle.pressedOffsetY = -2.0f;
        // update swaps this style between buttonykai and buttonyguan according to the app's sound
        // flag.
        this.ykaiStyle = new Button.ButtonStyle();
        this.ykaiStyle.up = this.skin.getDrawable("buttonykai");
        this.ykaiStyle.down = this.skin.getDrawable("buttonykai");
        this.ykaiStyle.pressedOffsetX = 2.0f;
        this.ykaiStyle.pressedOffsetY = -2.0f;
        this.yaoStyle = new Button.ButtonStyle();
        this.yaoStyle.up = this.skin.getDrawable("buttonyao");
        this.yaoStyle.down = this.skin.getDrawable("buttonyao");
        this.yaoStyle.pressedOffsetX = 2.0f;
        this.yaoStyle.pressedOffsetY = -2.0f;
        this.yao02Style = new Button.ButtonStyle();
        this.yao02Style.up = this.skin.getDrawable("buttonyao02");
        this.yao02Style.down = this.skin.getDrawable("buttonyao02");
        this.yao02Style.pressedOffsetX = 2.0f;
        this.yao02Style.pressedOffsetY = -2.0f;
        this.downStyle = new Button.ButtonStyle();
        this.downStyle.up = this.skin.getDrawable("buttondown01");
        this.downStyle.down = this.skin.getDrawable("buttondown01");
        this.downStyle.pressedOffsetX = 2.0f;
        this.downStyle.pressedOffsetY = -2.0f;
        this.upStyle = new Button.ButtonStyle();
        this.upStyle.up = this.skin.getDrawable("buttonup01");
        this.upStyle.down = this.skin.getDrawable("buttonup01");
        this.upStyle.pressedOffsetX = 2.0f;
        this.upStyle.pressedOffsetY = -2.0f;
        this.rightStyle = new Button.ButtonStyle();
        this.rightStyle.up = this.skin.getDrawable("buttonright01");
        this.rightStyle.down = this.skin.getDrawable("buttonright01");
        this.rightStyle.pressedOffsetX = 2.0f;
        this.rightStyle.pressedOffsetY = -2.0f;
        this.leftStyle = new Button.ButtonStyle();
        this.leftStyle.up = this.skin.getDrawable("buttonleft01");
        this.leftStyle.down = this.skin.getDrawable("buttonleft01");
        this.leftStyle.pressedOffsetX = 2.0f;
        this.leftStyle.pressedOffsetY = -2.0f;
        // The arrows form a cross along the bottom: left at x 5, down at 80, right at 165, and up
        // at 85 above down. After the later 100-unit shift they sit at 105, 180, 265 and 185.
        this.downButton = new Button(this.downStyle);
        this.downButton.setBounds(80.0f, 5.0f, 70.0f, 70.0f);
        this.upButton = new Button(this.upStyle);
        this.upButton.setBounds(85.0f, 85.0f, 70.0f, 70.0f);
        this.rightButton = new Button(this.rightStyle);
        this.rightButton.setBounds(165.0f, 5.0f, 70.0f, 70.0f);
        this.leftButton = new Button(this.leftStyle);
        this.leftButton.setBounds(5.0f, 5.0f, 70.0f, 70.0f);
        // The 80 by 80 main button takes the bottom-left corner at (5, 2).
        this.renButton = new Button(this.renStyle);
        this.renButton.setBounds(5.0f, 2.0f, 80.0f, 80.0f);
        // The menu buttons get no bounds because the table sizes and places them.
        this.jiluButton = new Button(this.jiluStyle);
        this.saveButton = new Button(this.saveStyle);
        this.mapButton = new Button(this.mapStyle);
        this.kaiButton = new Button(this.kaiStyle);
        this.ykaiButton = new Button(this.ykaiStyle);
        this.yaoButton = new Button(this.yaoStyle);
        this.yao02Button = new Button(this.yao02Style);
        // Each listener gets the hero but ignores it and reads state through
        // BattleHud.this.game when clicked.
        this.renButton.addListener(new ActionClickListener(game.player));
        this.jiluButton.addListener(new LogButtonListener(game.player));
        this.saveButton.addListener(new SaveButtonListener(game.player));
        this.mapButton.addListener(new MapButtonListener(game.player));
        this.kaiButton.addListener(new VisibilityToggleListener(game.player));
        this.ykaiButton.addListener(new SoundToggleListener(game.player));
        this.yaoButton.addListener(new QuickSettingsListener(game.player));
        this.yao02Button.addListener(new QuickItemListener(game.player));
        this.leftButton.addListener(new MoveLeftListener(game.player));
        this.downButton.addListener(new MoveDownListener(game.player));
        this.upButton.addListener(new MoveUpListener(game.player));
        this.rightButton.addListener(new MoveRightListener(game.player));
        // Calling row() before each add puts one button per row, so the column reads top to
        // bottom: sound, log, save, map, quick settings, quick item, toggle.
        this.buttonTable.row();
        this.buttonTable.add(this.ykaiButton);
        this.buttonTable.row();
        this.buttonTable.add(this.jiluButton);
        this.buttonTable.row();
        this.buttonTable.add(this.saveButton);
        this.buttonTable.row();
        this.buttonTable.add(this.mapButton);
        this.buttonTable.row();
        this.buttonTable.add(this.yaoButton);
        this.buttonTable.row();
        this.buttonTable.add(this.yao02Button);
        this.buttonTable.row();
        this.buttonTable.add(this.kaiButton);
        // The labels stay empty until the first update fills them.
        this.hpLabel.setWidth(350.0f);
        this.hpLabel.setText("");
        this.mpLabel.setWidth(350.0f);
        this.mpLabel.setText("");
        this.enemyLabel.setWidth(350.0f);
        this.enemyLabel.setText("");
        // From here on, taps reach these listeners only through this stage; any input processor
        // set earlier is replaced.
        Gdx.input.setInputProcessor(this.stage);
        // Adding order is drawing order, so each bar is drawn first and its frame on top of it.
        // The arrows are added last, so they draw over everything else.
        this.stage.addActor(this.hpBar);
        this.stage.addActor(hpFrame);
        this.stage.addActor(this.mpBar);
        this.stage.addActor(mpFrame);
        this.stage.addActor(this.enemyHpBar);
        this.stage.addActor(this.enemyHpFrame);
        this.stage.addActor(this.renButton);
        this.stage.addActor(this.hpLabel);
        this.stage.addActor(this.mpLabel);
        this.stage.addActor(this.enemyLabel);
        this.stage.addActor(this.buttonTable);
        // The arrows sit right of the main button (renButton), which takes the bottom-left corner.
        for (final Button arrow : new Button[] {this.leftButton, this.downButton, this.upButton, this.rightButton}) {
            arrow.moveBy(100.0f, 0.0f);
        }
        this.stage.addActor(this.leftButton);
        this.stage.addActor(this.downButton);
        this.stage.addActor(this.upButton);
        this.stage.addActor(this.rightButton);
        // Both the enemy bar and the menu column start hidden. The toggle button is not part of
        // the column's visibility, so it stays visible to bring the column back.
        this.setButtonsVisible(false);
        this.setControlsVisible(this.controlsVisible);
    }

    /**
     * Gates the hit sound. It returns true at most once per 1000 ms and records the time only on
     * success, so the wait counts from the last true result. For example, after a success at 5000,
     * a call at 5999 returns false and a call at 6000 returns true.
     */
    private boolean isReadyAfter1s() {
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.lastHitSoundTime < 1000L) {
            return false;
        }
        this.lastHitSoundTime = currentTimeMillis;
        return true;
    }

    /**
     * Lets updateStage run update at most once per 50 ms, about 20 times a second, whatever the
     * frame rate.
     */
    private boolean isReadyAfter50ms() {
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.lastUpdateTime < 50L) {
            return false;
        }
        this.lastUpdateTime = currentTimeMillis;
        return true;
    }

    /**
     * Limits battle message 2 to one send per 600 ms.
     */
    private boolean isReadyAfter600ms() {
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.lastAttackTime < 600L) {
            return false;
        }
        this.lastAttackTime = currentTimeMillis;
        return true;
    }

    /**
     * Limits the low-HP quick-item message to one per 2000 ms.
     */
    private boolean isReadyAfter2s() {
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.lastLowHpTime < 2000L) {
            return false;
        }
        this.lastLowHpTime = currentTimeMillis;
        return true;
    }

    /**
     * Restarts the Hitting state from a state time of 0. The sound plays only when the app-wide
     * flag is on, the same flag that SoundToggleListener flips.
     */
    public void playHitSound() {
        this.game.player.state = PlayerCharacter.State.Hitting;
        this.game.player.stateTime = 0.0f;
        if (CalnoroApplication.getInstance().mEnabled) {
            this.game.player.attackSound.play();
        }
    }

    /**
     * The delta argument is not used; timing comes from the throttle helpers.
     */
    public void update(final float delta) {
        // A dead hero is halted and the method returns before the labels are refreshed, so they
        // keep their last text.
        if (this.game.gameState.renderState.stats.isDead()) {
            this.game.player.state = PlayerCharacter.State.Idle;
            this.game.player.body.setLinearVelocity(0.0f, 0.0f);
            this.game.player.moveDelta.x = 0.0f;
            this.game.player.moveDelta.y = 0.0f;
            return;
        }
        this.hpString = this.game.gameState.renderState.stats.hp() + "/" + this.game.gameState.renderState.stats.maxHp();
        // Focus is shown as current over base value.
        this.mpString = this.game.gameState.renderState.stats.focus.getCurrent() + "/" + this.game.gameState.renderState.stats.focus.base.getValue();
        this.hpLabel.setText(this.hpString);
        // Each character moves the label 3 units left of centre. For "120/200", 7 characters, x =
        // virtualWidth/2 - 21.
        this.hpLabel.setPosition(this.game.virtualWidth / 2 - this.hpString.length() * 3, 28.0f);
        this.mpLabel.setText(this.mpString);
        this.mpLabel.setPosition(this.game.virtualWidth / 2 - this.mpString.length() * 3, 5.0f);
        // The enemy label shows "name/level" only while an enemy is selected; otherwise it is
        // hidden.
        if (this.game.gameState.setup.turn.selectedEnemy != null) {
            this.enemyString = this.game.gameState.setup.turn.selectedEnemy.stats().name + "/" + this.game.gameState.setup.turn.selectedEnemy.stats().level.getValue();
            this.enemyLabel.setVisible(true);
            this.enemyLabel.setText(this.enemyString);
            this.enemyLabel.setPosition(this.game.virtualWidth / 2 - this.enemyString.length() * 3, this.game.virtualHeight - 22);
        }
        else {
            this.enemyLabel.setVisible(false);
        }
        if (this.controlsVisible) {
            this.kaiStyle.up = this.skin.getDrawable("buttonguan");
            this.kaiStyle.down = this.skin.getDrawable("buttonguan");
        }
        else {
            this.kaiStyle.up = this.skin.getDrawable("buttonkai");
            this.kaiStyle.down = this.skin.getDrawable("buttonkai");
        }
        if (CalnoroApplication.getInstance().mEnabled) {
            this.ykaiStyle.up = this.skin.getDrawable("buttonykai");
            this.ykaiStyle.down = this.skin.getDrawable("buttonykai");
        }
        else {
            this.ykaiStyle.up = this.skin.getDrawable("buttonyguan");
            this.ykaiStyle.down = this.skin.getDrawable("buttonyguan");
        }
        // Zero or negative HP sets active, so the early return below skips the battle and tile
        // logic from then on.
        if (this.game.gameState.renderState.stats.hp() <= 0) {
            this.game.player.active = true;
        }
        // With no map loaded, only the labels and button images above are kept current.
        if (this.game.map == null) {
            return;
        }
        // While active is set, the battle and tile logic wait; the labels and images above still
        // update.
        if (this.game.player.active) {
            return;
        }
        // The && chain calls isReadyAfter2s only when no turn is pending. It records its stamp
        // even if the quick slot is empty or HP is high, so the 2-second wait restarts anyway.
        // With maxHp 200, HP 99 sends message 5 and HP 100 does not.
        if (!this.game.gameState.setup.turn.pending && this.isReadyAfter2s() && this.game.components.items.quickSlots[0] != null && this.game.gameState.renderState.stats.hp() < this.game.gameState.renderState.stats.maxHp() / 2) {
            this.game.messageHandler.sendEmptyMessage(5);
        }
        // On each tick of a pending turn the hero is halted and the enemy bar is shown.
        if (this.game.gameState.setup.turn.pending) {
            this.game.player.body.setLinearVelocity(0.0f, 0.0f);
            this.game.player.moveDelta.x = 0.0f;
            this.game.player.moveDelta.y = 0.0f;
            this.setButtonsVisible(true);
            final MapCell encounter = this.game.gameState.setup.turn.selectedEnemy;
            if (encounter != null) {
                this.game.targetX = encounter.position.x;
                this.game.targetY = encounter.position.y;
                // This converts the enemy's tile to world units with y flipped from the map's
                // entry row. With entry.y 20 and a target tile at (4, 5), the position is (128,
                // 480). This mirrors the cell formula used outside battle.
                this.enemyPosition.x = this.game.targetX * 32;
                this.enemyPosition.y = this.game.map.entry.y * 32 - this.game.targetY * 32;
                this.game.player.originX = this.enemyPosition.x;
                this.game.player.originY = this.enemyPosition.y;
                // The hero faces the enemy, using the direction that Pathfinder computes from the
                // hero's position to the enemy's.
                this.game.player.animIndex = Pathfinder.direction(this.game.player.position, this.enemyPosition);
                // Both timed actions need a selected enemy: message 2 goes out at most every 600
                // ms and the hit sound plays at most every second.
                if (this.isReadyAfter600ms()) {
                    this.game.messageHandler.sendEmptyMessage(2);
                }
                if (this.isReadyAfter1s()) {
                    this.playHitSound();
                }
            }
        }
        else {
            // On leaving battle, a hero still in Hitting returns to Idle and its origin, set to
            // the enemy position during battle, is cleared.
            if (this.game.player.state == PlayerCharacter.State.Hitting) {
                this.game.player.state = PlayerCharacter.State.Idle;
                this.game.player.originX = 0.0f;
                this.game.player.originY = 0.0f;
            }
            this.setButtonsVisible(false);
            final Vector2 position = this.game.player.position;
            // The cast happens before the integer division. At position (100, 300) with entry.y
            // 20, the cell is (3, 20 - 9) = (3, 11).
            final int cellX = (int)position.x / 32;
            final int cellY = this.game.map.entry.y - (int)position.y / 32;
            // currentCell is the stats object itself, so the write further down changes the saved
            // hero position in place.
            final EntryValue currentCell = this.game.gameState.renderState.stats.position;
            // Only react when the hero has stepped onto a new tile
            checkCell:
            if (cellX != currentCell.x || cellY != currentCell.y) {
                // actionCell keeps the new tile for ActionClickListener, which looks it up again when
                // the main button is tapped.
                this.actionCell.x = cellX;
                this.actionCell.y = cellY;
                // All three lookups run before any branch, and the branches below use them in
                // priority order: entity, chest, equipment.
                final EntityId entity = this.game.map.findEntity(this.actionCell);
                final ChestTile chestAt = this.game.map.chestAt(this.actionCell);
                final Equipment equipmentAt = this.game.map.equipmentAt(this.actionCell);
                // An open chest shows its panel as soon as the hero steps on it, whatever branch
                // runs next.
                if (chestAt != null && chestAt.isOpen()) {
                    this.game.showPanel(chestAt);
                }
                // A removed entity sets no state but still skips the chest and equipment checks,
                // so the code falls through to the image swap and the halt below.
                if (entity != null) {
                    if (!entity.isRemoved()) {
                        this.game.player.state = PlayerCharacter.State.Duihua;
                    }
                }
                else if (chestAt != null) {
                    this.game.player.state = PlayerCharacter.State.Baoxiang;
                }
                else if (equipmentAt != null) {
                    final Equipment.Status status = equipmentAt.status;
                    // A rest status leads to Fuhuo, and keyarea leaves the block with nothing
                    // changed. Any other status opens its overlay right away.
                    if (status != Equipment.Status.rest) {
                        if (status == Equipment.Status.keyarea) {
                            break checkCell;
                        }
                        // Sets active, which makes later ticks return early. Returning here also
                        // skips the currentCell update, so the same tile is checked again later.
                        // Closing its dialog clears active and moves currentCell here (SaveActions).
                        this.game.player.active = true;
                        this.game.showOverlay(equipmentAt);
                        return;
                    }
                    this.game.player.state = PlayerCharacter.State.Fuhuo;
                }
                else {
                    // On an empty tile the main image returns to buttonren only when the hero is
                    // Idle, and the hero keeps moving.
                    if (this.game.player.state == PlayerCharacter.State.Idle) {
                        this.renStyle.up = this.skin.getDrawable("buttonren");
                        this.renStyle.down = this.skin.getDrawable("buttonren");
                    }
                    break checkCell;
                }
                // When the tile holds something, the main button shows the buttondui image and the
                // hero stops on the tile.
                this.renStyle.up = this.skin.getDrawable("buttondui");
                this.renStyle.down = this.skin.getDrawable("buttondui");
                this.game.player.body.setLinearVelocity(0.0f, 0.0f);
                this.game.player.moveDelta.x = 0.0f;
                this.game.player.moveDelta.y = 0.0f;
            }
            // Idle and Running always show buttonren, which overrides the swap above when the hero
            // is in either state.
            if (this.game.player.state == PlayerCharacter.State.Idle || this.game.player.state == PlayerCharacter.State.Running) {
                this.renStyle.up = this.skin.getDrawable("buttonren");
                this.renStyle.down = this.skin.getDrawable("buttonren");
            }
            // The cell is saved only when the hero is not Idle. An Idle hero on a new tile
            // therefore fails the new-tile test on each tick and repeats the empty-tile branch.
            if (this.game.player.state != PlayerCharacter.State.Idle) {
                final EntryValue heroCell = this.game.gameState.renderState.stats.position;
                final Vector2 heroPosition = this.game.player.position;
                heroCell.x = (int)heroPosition.x / 32;
                heroCell.y = this.game.map.entry.y - (int)heroPosition.y / 32;
            }
        }
    }

    /**
     * Despite its name, this shows or hides only the enemy HP bar and its frame: they are shown
     * during a pending turn and hidden otherwise.
     */
    public void setButtonsVisible(final boolean visible) {
        this.enemyHpBar.setVisible(visible);
        this.enemyHpFrame.setVisible(visible);
    }

    /**
     * This only renders. The actors move and update only through updateStage, which should run
     * first in each frame.
     */
    public void draw() {
        this.stage.draw();
    }

    public void updateStage(final float delta) {
        // Called with no argument, act() takes the frame time from Gdx.graphics, so the delta
        // passed in here reaches only update.
        this.stage.act();
        if (this.isReadyAfter50ms()) {
            this.update(delta);
        }
    }

    /**
     * Six menu buttons follow the flag. The toggle button itself is left visible so it can always
     * reverse the change, and update reads the stored flag to pick that button's image.
     */
    public void setControlsVisible(final boolean controlsVisible) {
        this.saveButton.setVisible(controlsVisible);
        this.jiluButton.setVisible(controlsVisible);
        this.mapButton.setVisible(controlsVisible);
        this.ykaiButton.setVisible(controlsVisible);
        this.yaoButton.setVisible(controlsVisible);
        this.yao02Button.setVisible(controlsVisible);
        this.controlsVisible = controlsVisible;
    }

    /**
     * An arrow's walk outside battle: its goal is one tile (32 units) its way, and the closest
     * distances to the goal start over, as for a map tap's walk (GameScreen.handleTouch), so that
     * PlayerCharacter.update stops the hero there and not at an earlier tap's goal.
     */
    private void walkOneTile(final int dx, final int dy) {
        final PlayerCharacter player = this.game.player;
        // With the hero at (100, 300), a right step (dx 1) targets (132, 300).
        player.target.set(player.position.x + dx * 32, player.position.y + dy * 32);
        player.minDeltaX = 2000;
        player.minDeltaY = 2000;
    }

    @Override
    public void dispose() {
        // After dispose, draw and updateStage must not be called, because the stage and its batch
        // are released.
        this.stage.dispose();
        this.atlas.dispose();
        // The skin releases the button textures added to it.
        this.skin.dispose();
        this.font.dispose();
    }

    /**
     * An arrow does two jobs. During a pending turn it arms or fires the attack pair through
     * pendingToggle. Outside battle it walks one tile to the right at 100 units per second.
     */
    public class MoveRightListener extends ClickListener
    {
        public MoveRightListener(final PlayerCharacter playerCharacter) {
        }

        @Override
        public void clicked(final InputEvent inputEvent, final float x, final float y) {
            // Facing changes even during a pending turn. The indices are up 0, right 2, down 4 and
            // left 6.
            BattleHud.this.game.player.animIndex = 2;
            if (BattleHud.this.game.gameState.setup.turn.pending) {
                // With no selected enemy, a tap during a pending turn only changes the facing.
                if (BattleHud.this.game.gameState.setup.turn.selectedEnemy != null) {
                    if (BattleHud.this.pendingToggle) {
                        BattleHud.this.game.components.hitBox.setActive(true);
                        BattleHud.this.game.player.state = PlayerCharacter.State.Running;
                        BattleHud.this.pendingToggle = false;
                    }
                    else {
                        BattleHud.this.pendingToggle = true;
                    }
                }
            }
            else {
                BattleHud.this.walkOneTile(1, 0);
                // moveDelta is the velocity scaled by 0.02, so 100 units per second gives 2 units.
                BattleHud.this.game.player.body.setLinearVelocity(100.0f, 0.0f);
                BattleHud.this.game.player.moveDelta.x = 100.0f * 0.02f;
                BattleHud.this.game.player.moveDelta.y = 0.0f * 0.02f;
                BattleHud.this.game.player.state = PlayerCharacter.State.Running;
            }
        }
    }

    /**
     * Works the same as the right arrow, but faces index 0 and walks one tile up, toward +y.
     */
    public class MoveUpListener extends ClickListener
    {
        public MoveUpListener(final PlayerCharacter playerCharacter) {
        }

        @Override
        public void clicked(final InputEvent inputEvent, final float x, final float y) {
            BattleHud.this.game.player.animIndex = 0;
            if (BattleHud.this.game.gameState.setup.turn.pending) {
                if (BattleHud.this.game.gameState.setup.turn.selectedEnemy != null) {
                    if (BattleHud.this.pendingToggle) {
                        BattleHud.this.game.components.hitBox.setActive(true);
                        BattleHud.this.game.player.state = PlayerCharacter.State.Running;
                        BattleHud.this.pendingToggle = false;
                    }
                    else {
                        BattleHud.this.pendingToggle = true;
                    }
                }
            }
            else {
                BattleHud.this.walkOneTile(0, 1);
                BattleHud.this.game.player.body.setLinearVelocity(0.0f, 100.0f);
                BattleHud.this.game.player.moveDelta.x = 0.0f * 0.02f;
                BattleHud.this.game.player.moveDelta.y = 100.0f * 0.02f;
                BattleHud.this.game.player.state = PlayerCharacter.State.Running;
            }
        }
    }

    /**
     * Works the same as the right arrow, but faces index 4 and walks one tile down at -100 on y.
     */
    public class MoveDownListener extends ClickListener
    {
        public MoveDownListener(final PlayerCharacter playerCharacter) {
        }

        @Override
        public void clicked(final InputEvent inputEvent, final float x, final float y) {
            BattleHud.this.game.player.animIndex = 4;
            if (BattleHud.this.game.gameState.setup.turn.pending) {
                if (BattleHud.this.game.gameState.setup.turn.selectedEnemy != null) {
                    if (BattleHud.this.pendingToggle) {
                        BattleHud.this.game.components.hitBox.setActive(true);
                        BattleHud.this.game.player.state = PlayerCharacter.State.Running;
                        BattleHud.this.pendingToggle = false;
                    }
                    else {
                        BattleHud.this.pendingToggle = true;
                    }
                }
            }
            else {
                BattleHud.this.walkOneTile(0, -1);
                BattleHud.this.game.player.body.setLinearVelocity(0.0f, -100.0f);
                BattleHud.this.game.player.moveDelta.x = 0.0f * 0.02f;
                BattleHud.this.game.player.moveDelta.y = -100.0f * 0.02f;
                BattleHud.this.game.player.state = PlayerCharacter.State.Running;
            }
        }
    }

    /**
     * Works the same as the right arrow, but faces index 6 and walks one tile left at -100 on x.
     */
    public class MoveLeftListener extends ClickListener
    {
        public MoveLeftListener(final PlayerCharacter playerCharacter) {
        }

        @Override
        public void clicked(final InputEvent inputEvent, final float x, final float y) {
            BattleHud.this.game.player.animIndex = 6;
            if (BattleHud.this.game.gameState.setup.turn.pending) {
                if (BattleHud.this.game.gameState.setup.turn.selectedEnemy != null) {
                    if (BattleHud.this.pendingToggle) {
                        BattleHud.this.game.components.hitBox.setActive(true);
                        BattleHud.this.game.player.state = PlayerCharacter.State.Running;
                        BattleHud.this.pendingToggle = false;
                    }
                    else {
                        BattleHud.this.pendingToggle = true;
                    }
                }
            }
            else {
                BattleHud.this.walkOneTile(-1, 0);
                BattleHud.this.game.player.body.setLinearVelocity(-100.0f, 0.0f);
                BattleHud.this.game.player.moveDelta.x = -100.0f * 0.02f;
                BattleHud.this.game.player.moveDelta.y = 0.0f * 0.02f;
                BattleHud.this.game.player.state = PlayerCharacter.State.Running;
            }
        }
    }

    /**
     * Flips the menu column and writes the hero's state to the Android log.
     */
    public class VisibilityToggleListener extends ClickListener
    {
        public VisibilityToggleListener(final PlayerCharacter playerCharacter) {
        }

        @Override
        public void clicked(final InputEvent inputEvent, final float x, final float y) {
            BattleHud.this.setControlsVisible(!BattleHud.this.controlsVisible);
            Log.i("6666", "888888888eee" + BattleHud.this.game.player.state);
        }
    }

    /**
     * Flips the app-wide sound flag, which also gates the hit sound and sets the sound button's
     * image on the next update. The hero's music is then played or paused to match the flag.
     */
    public class SoundToggleListener extends ClickListener
    {
        public SoundToggleListener(final PlayerCharacter playerCharacter) {
        }

        @Override
        public void clicked(final InputEvent inputEvent, final float x, final float y) {
            CalnoroApplication.getInstance().mEnabled = !CalnoroApplication.getInstance().mEnabled;
            if (CalnoroApplication.getInstance().mEnabled) {
                BattleHud.this.game.player.music.play();
            }
            else {
                BattleHud.this.game.player.music.pause();
            }
        }
    }

    /**
     * The map, log, save and quick-settings listeners each only forward a fixed code to
     * MainGame.handleAction: 4, 5, 2 and 6 in that order.
     */
    public class MapButtonListener extends ClickListener
    {
        public MapButtonListener(final PlayerCharacter playerCharacter) {
        }

        @Override
        public void clicked(final InputEvent inputEvent, final float x, final float y) {
            BattleHud.this.game.handleAction(4);
        }
    }

    /**
     * Sends message 5, the same message update sends on its own when HP falls below half and a
     * quick slot is filled.
     */
    public class QuickItemListener extends ClickListener
    {
        public QuickItemListener(final PlayerCharacter playerCharacter) {
        }

        @Override
        public void clicked(final InputEvent inputEvent, final float x, final float y) {
            BattleHud.this.game.messageHandler.sendEmptyMessage(5);
        }
    }

    public class LogButtonListener extends ClickListener
    {
        public LogButtonListener(final PlayerCharacter playerCharacter) {
        }

        @Override
        public void clicked(final InputEvent inputEvent, final float x, final float y) {
            BattleHud.this.game.handleAction(5);
        }
    }

    public class SaveButtonListener extends ClickListener
    {
        public SaveButtonListener(final PlayerCharacter playerCharacter) {
        }

        @Override
        public void clicked(final InputEvent inputEvent, final float x, final float y) {
            BattleHud.this.game.handleAction(2);
        }
    }

    public class QuickSettingsListener extends ClickListener
    {
        public QuickSettingsListener(final PlayerCharacter playerCharacter) {
        }

        @Override
        public void clicked(final InputEvent inputEvent, final float x, final float y) {
            BattleHud.this.game.handleAction(6);
        }
    }

    /**
     * Dispatches the main button by hero state. A battle takes priority, and each tile action
     * looks the tile up again at actionCell in case it changed since the hero stepped there.
     */
    public class ActionClickListener extends ClickListener
    {
        public ActionClickListener(final PlayerCharacter playerCharacter) {
        }

        @Override
        public void clicked(final InputEvent inputEvent, final float x, final float y) {
            // While a turn is pending, the tap always sends action 3, whatever the hero's state
            // is.
            if (BattleHud.this.game.gameState.setup.turn.pending) {
                BattleHud.this.game.handleAction(3);
            }
            else if (BattleHud.this.game.player.state == PlayerCharacter.State.Duihua) {
                final EntityId entity = BattleHud.this.game.map.findEntity(BattleHud.this.actionCell);
                // If the entity is gone or removed since the step, the tap does nothing.
                if (entity != null && !entity.isRemoved()) {
                    BattleHud.this.game.showDialog(entity, entity.stats().phrase);
                }
            }
            else if (BattleHud.this.game.player.state == PlayerCharacter.State.Baoxiang) {
                final ChestTile chestAt = BattleHud.this.game.map.chestAt(BattleHud.this.actionCell);
                // The chest must still be open for the panel to show.
                if (chestAt != null && chestAt.isOpen()) {
                    BattleHud.this.game.showPanel(chestAt);
                }
            }
            else if (BattleHud.this.game.player.state == PlayerCharacter.State.Fuhuo) {
                final Equipment equipmentAt = BattleHud.this.game.map.equipmentAt(BattleHud.this.actionCell);
                // Only rest-status equipment opens here; other statuses, apart from keyarea,
                // opened their overlay at the moment of the step in update.
                if (equipmentAt != null && equipmentAt.status == Equipment.Status.rest) {
                    BattleHud.this.game.showOverlay(equipmentAt);
                }
            }
            else if (BattleHud.this.game.player.state == PlayerCharacter.State.Running) {
                // A tap while running stops the hero at once and restores the main button's
                // buttonren image.
                BattleHud.this.game.player.state = PlayerCharacter.State.Idle;
                BattleHud.this.game.player.body.setLinearVelocity(0.0f, 0.0f);
                BattleHud.this.game.player.moveDelta.x = 0.0f;
                BattleHud.this.game.player.moveDelta.y = 0.0f;
                BattleHud.this.renStyle.up = BattleHud.this.skin.getDrawable("buttonren");
                BattleHud.this.renStyle.down = BattleHud.this.skin.getDrawable("buttonren");
            }
            else {
                // Any other state, such as Idle, sends action 1.
                BattleHud.this.game.handleAction(1);
            }
        }
    }
}
