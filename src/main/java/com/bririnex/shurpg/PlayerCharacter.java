/*
 * Loads and animates a player sprite in a libGDX game, steps it toward a target point through a
 * Box2D body, and holds the background music and attack sound it uses. The constructor reads one
 * PNG per frame into TextureRegion grids with eight direction rows and wraps each row in an
 * Animation, so it needs a running libGDX application with a GL context. Each frame, update
 * advances stateTime and moves the body by moveDelta until the sprite reaches or overshoots
 * target, and draw then picks the row given by animIndex and the clip given by state. The body
 * field must be assigned before update is called, and dispose frees every loaded texture and both
 * audio objects.
 */
package com.bririnex.shurpg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

/**
 * Owns 818 textures in total (8 idle, 10 buff, 160 run, 160 sword-run, 240 magic-attack and 240
 * sword-attack), each loaded from its own file. Building one instance is therefore costly, and
 * dispose must be called once the character is no longer drawn.
 */
public class PlayerCharacter implements Disposable{
    // Sprite动作动画
    private ArrayList<Animation> idleAnims,runAnims,magicAttackAnims,
            buffAnims,swordAttackAnims,swordRunAnims;
    /**
     * Seconds per animation frame, fixed in the constructor as 20 / moveSpeed. With moveSpeed 500
     * that is 0.04 s, so a 20-frame run loop lasts 0.8 s and a 30-frame attack lasts 1.2 s.
     * Changing moveSpeed later does not alter animations that are already built.
     */
    private float frameDuration;
    public float bodyRadius;
    /**
     * position mirrors the body's position after each moving update and anchors the sprite in
     * draw, and target is the point update steers toward. Both start at (1200, 500), so a new
     * instance already sits on its target.
     */
    public Vector2 position,target;
    /**
     * Direction row used by draw for every per-direction animation list, so it must stay within
     * 0..7 or ArrayList.get throws. Row i holds the files numbered (i + 6) % 8. For example,
     * animIndex 2 shows the *_0_* images and animIndex 0 shows the *_6_* images.
     */
    public int animIndex;
    /**
     * Selects both the movement rules in update and the clip in draw. Fuhuo, Baoxiang and Duihua
     * freeze movement, Hitting moves without any target checks, and Idle stops the body.
     */
    public State state;
    /**
     * Read only in the constructor to derive frameDuration; update moves the body by moveDelta,
     * not by this value.
     */
    public float moveSpeed;
    /**
     * Must be assigned before the first update call, because update reads and moves this field
     * directly.
     */
    public Body body;
    private TextureRegion[][] idleRegions,runRegions,magicAttackRegions,
            buffRegions,swordAttackRegions,swordRunRegions;
    // 背景音乐
    public Music music;
    // 攻击音效
    public Sound attackSound; // 角色攻击音效
    public String mapPath; // 角色所在的地图路径
    /**
     * Idle and Dieing both draw the idle frame. Fuhuo, Baoxiang and Duihua also end up on the idle
     * frame in draw, because the switch there has no case for them and the default clip is idle.
     */
    public enum State{Idle, Running, Dieing,Hitting,Duihua,Baoxiang,Fuhuo};
    /**
     * Offset added to the body's position on each moving update, in the body's own units. It is
     * applied with setTransform, so it is a jump per call rather than a velocity, and update
     * zeroes it whenever the character stops or is frozen.
     */
    public Vector2 moveDelta;
    /**
     * Added to position to get the lower-left corner of each 192x192 sprite draw. With position
     * (1200, 500) the corner lands at (1136, 461).
     */
    public Vector2 drawOffset;
    /**
     * Seconds accumulated by update and used as the playback time for every animation, so frames
     * keep advancing across state changes instead of restarting at frame 0.
     */
    public float stateTime;
    /**
     * Divisor for the buff animation's frame time, read once in the constructor. At 1 the buff
     * steps every frameDuration; at 2 it would step twice as fast.
     */
    public float animSpeed;
    public boolean active = false;
    /**
     * Smallest integer distances to target seen so far on each axis, used by update to detect
     * overshoot. They start at 2000, and this class only ever lowers them, so the values carry
     * over from one target to the next.
     */
    public int minDeltaX = 2000,minDeltaY = 2000;
    /**
     * Sets the size of the buff image drawn while Hitting: the larger the value, the larger the
     * square, from 92 pixels below 200 up to 512 pixels at 30000 or more. This class does not
     * change it.
     */
    public int hitElapsed = 0;
    /**
     * Lower-left anchor for the buff drawing while Hitting. originX also selects the attack
     * layers, with a positive value choosing the magic and sword attack clips.
     */
    public float originX = 0;
    public float originY = 0;

    public Vector2 displacement;
    /** The larger of the hero's mana and speed when the map screen came up. */
    public int lastHp;
    /**
     * Sets starting values, creates the audio, then loads every frame image and builds the
     * animations. The Animation objects are created last because they read frameDuration and the
     * filled region rows.
     */
    public PlayerCharacter() {
        /* ----- 构造函数开始 ----- */
        position = new Vector2(1200,500);
        target = new Vector2(1200,500);
        displacement = new Vector2(0,0);
        moveSpeed = 500;
        bodyRadius = 16;
        // With moveSpeed 500 this gives 20 / 500 = 0.04 seconds per frame. It must come after
        // moveSpeed is set, or the division would see the field's default of 0.
        frameDuration = 20/moveSpeed;
        state = State.Idle;
        animSpeed = 1;

        // The music is set to loop at half volume, but this constructor only creates it and never
        // calls play.
        music = Gdx.audio.newMusic(Gdx.files.internal("music/base1.ogg"));
        music.setLooping(true);
        music.setVolume(0.5f);
        // Created here for use on attacks; this class itself never plays it.
        attackSound = Gdx.audio.newSound(Gdx.files.internal("sounds/melee.wav"));
        mapPath = "maps/home.tmx";
        moveDelta = new Vector2(0,0);
        // Shifts each sprite draw 64 units left and 39 units down from position.
        drawOffset = new Vector2(-64,-39);
        stateTime = 0;
        // 保存行走的动作帧，每一行代表一个方向，8个方向
        runRegions = new TextureRegion[8][20];
        runAnims = new ArrayList<>();
        // sword_run
        swordRunRegions = new TextureRegion[8][20];
        swordRunAnims = new ArrayList<>();

        // The attack clips use 30 columns, for frames 0000 through 0029.
        magicAttackRegions = new TextureRegion[8][30];
        magicAttackAnims = new ArrayList<>();

        swordAttackRegions = new TextureRegion[8][30];
        swordAttackAnims = new ArrayList<>();

        // One column per direction, because the idle clip is a single still frame.
        idleRegions = new TextureRegion[8][1];
        idleAnims = new ArrayList<>();

        // A single row because the buff effect has no direction. Its ten frames come from dian01
        // through dian10.
        buffRegions = new TextureRegion[1][10];
        buffAnims = new ArrayList<>();
        /* ----- 构造函数结束 ----- */

        /*-----站立动画开始--------*/
        FileHandle internal_0 = Gdx.files.internal("spirit/Idle/idle_6_0000.png");
        Texture texture_0 = new Texture(internal_0);
        TextureRegion textureRegion_0 = new TextureRegion(texture_0);
        idleRegions[0][0] = textureRegion_0;

        FileHandle internal_1 = Gdx.files.internal("spirit/Idle/idle_7_0000.png");
        Texture texture_1 = new Texture(internal_1);
        TextureRegion textureRegion_1 = new TextureRegion(texture_1);
        idleRegions[1][0] = textureRegion_1;

        FileHandle internal_2 = Gdx.files.internal("spirit/Idle/idle_0_0000.png");
        Texture texture_2 = new Texture(internal_2);
        TextureRegion textureRegion_2 = new TextureRegion(texture_2);
        idleRegions[2][0] = textureRegion_2;

        FileHandle internal_3 = Gdx.files.internal("spirit/Idle/idle_1_0000.png");
        Texture texture_3 = new Texture(internal_3);
        TextureRegion textureRegion_3 = new TextureRegion(texture_3);
        idleRegions[3][0] = textureRegion_3;

        FileHandle internal_4 = Gdx.files.internal("spirit/Idle/idle_2_0000.png");
        Texture texture_4 = new Texture(internal_4);
        TextureRegion textureRegion_4 = new TextureRegion(texture_4);
        idleRegions[4][0] = textureRegion_4;

        FileHandle internal_5 = Gdx.files.internal("spirit/Idle/idle_3_0000.png");
        Texture texture_5 = new Texture(internal_5);
        TextureRegion textureRegion_5 = new TextureRegion(texture_5);
        idleRegions[5][0] = textureRegion_5;

        FileHandle internal_6 = Gdx.files.internal("spirit/Idle/idle_4_0000.png");
        Texture texture_6 = new Texture(internal_6);
        TextureRegion textureRegion_6 = new TextureRegion(texture_6);
        idleRegions[6][0] = textureRegion_6;

        FileHandle internal_7 = Gdx.files.internal("spirit/Idle/idle_5_0000.png");
        Texture texture_7 = new Texture(internal_7);
        TextureRegion textureRegion_7 = new TextureRegion(texture_7);
        idleRegions[7][0] = textureRegion_7;
        /*-----站立动画结束 --------*/


        /*-----buff动画开始--------*/
        for (int j = 1; j < 11; j++) {
            // j runs from 1 to 10 to match the file numbers, and j - 1 gives columns 0 to 9.
            // Values of j below 10 get a leading zero, so j = 3 reads dian03.png and j = 10 reads
            // dian10.png.
            if (j < 10) {
                FileHandle buff_internal_0 = Gdx.files.internal("buff/dian0" + j + ".png");
                Texture buff_texture_0 = new Texture(buff_internal_0);
                TextureRegion buff_textureRegion_0 = new TextureRegion(buff_texture_0);
                buffRegions[0][j - 1] = buff_textureRegion_0;
            }else {
                FileHandle buff_internal_0 = Gdx.files.internal("buff/dian" + j + ".png");
                Texture buff_texture_0 = new Texture(buff_internal_0);
                TextureRegion buff_textureRegion_0 = new TextureRegion(buff_texture_0);
                buffRegions[0][j - 1] = buff_textureRegion_0;
            }
        }
        /*-----buff动画结束 --------*/

        /*-----奔跑动画开始--------*/
        for (int i = 0; i < 20; i++) {
            // The two branches build a four-digit frame number: i = 5 gives run_6_0005.png and i =
            // 15 gives run_6_0015.png. Every frame loop below uses the same pattern.
            if(i < 10) {
                FileHandle runInternal_0 = Gdx.files.internal("spirit/Run/run_6_000" + i + ".png");
                Texture runTexture_0 = new Texture(runInternal_0);
                TextureRegion runTextureRegion_0 = new TextureRegion(runTexture_0);
                runRegions[0][i] = runTextureRegion_0;
            }else {
                FileHandle runInternal_0 = Gdx.files.internal("spirit/Run/run_6_00" + i + ".png");
                Texture runTexture_0 = new Texture(runInternal_0);
                TextureRegion runTextureRegion_0 = new TextureRegion(runTexture_0);
                runRegions[0][i] = runTextureRegion_0;
            }
        }
        // Magic-attack frames for row 0 come from file set 6, frames 0000 to 0029.
        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_6_000" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[0][i] = magicAttackTextureRegion_0;
            }else {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_6_00" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[0][i] = magicAttackTextureRegion_0;
            }
        }

        // Sword-attack frames for row 0 come from the sattack folder and use the same numbering as
        // the magic set.
        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_6_000" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[0][i] = swordAttackTextureRegion_0;
            }else {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_6_00" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[0][i] = swordAttackTextureRegion_0;
            }
        }

        // run_7
        for (int i = 0; i < 20; i++) {
            // Row 1 takes file set 7 for run, magic attack and sword attack, continuing the (row +
            // 6) % 8 rotation.
            if(i < 10) {
                FileHandle runInternal_1 = Gdx.files.internal("spirit/Run/run_7_000" + i + ".png");
                Texture runTexture_1 = new Texture(runInternal_1);
                TextureRegion runTextureRegion_1 = new TextureRegion(runTexture_1);
                runRegions[1][i] = runTextureRegion_1;
            }else {
                FileHandle runInternal_1 = Gdx.files.internal("spirit/Run/run_7_00" + i + ".png");
                Texture runTexture_1 = new Texture(runInternal_1);
                TextureRegion runTextureRegion_1 = new TextureRegion(runTexture_1);
                runRegions[1][i] = runTextureRegion_1;
            }
        }
        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_7_000" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[1][i] = magicAttackTextureRegion_0;
            }else {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_7_00" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[1][i] = magicAttackTextureRegion_0;
            }
        }

        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_7_000" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[1][i] = swordAttackTextureRegion_0;
            }else {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_7_00" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[1][i] = swordAttackTextureRegion_0;
            }
        }

        // run_0
        for (int i = 0; i < 20; i++) {
            // Row 2 takes file set 0, and rows 3 to 7 below take sets 1 to 5 in turn.
            if(i < 10) {
                FileHandle runInternal_2 = Gdx.files.internal("spirit/Run/run_0_000" + i + ".png");
                Texture runTexture_2 = new Texture(runInternal_2);
                TextureRegion runTextureRegion_2 = new TextureRegion(runTexture_2);
                runRegions[2][i] = runTextureRegion_2;
            }else {
                FileHandle runInternal_2 = Gdx.files.internal("spirit/Run/run_0_00" + i + ".png");
                Texture runTexture_2 = new Texture(runInternal_2);
                TextureRegion runTextureRegion_2 = new TextureRegion(runTexture_2);
                runRegions[2][i] = runTextureRegion_2;
            }
        }
        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_0_000" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[2][i] = magicAttackTextureRegion_0;
            }else {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_0_00" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[2][i] = magicAttackTextureRegion_0;
            }
        }
        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_0_000" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[2][i] = swordAttackTextureRegion_0;
            }else {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_0_00" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[2][i] = swordAttackTextureRegion_0;
            }
        }
        // run_1
        for (int i = 0; i < 20; i++) {
            if(i < 10) {
                FileHandle runInternal_2 = Gdx.files.internal("spirit/Run/run_1_000" + i + ".png");
                Texture runTexture_2 = new Texture(runInternal_2);
                TextureRegion runTextureRegion_2 = new TextureRegion(runTexture_2);
                runRegions[3][i] = runTextureRegion_2;
            }else {
                FileHandle runInternal_2 = Gdx.files.internal("spirit/Run/run_1_00" + i + ".png");
                Texture runTexture_2 = new Texture(runInternal_2);
                TextureRegion runTextureRegion_2 = new TextureRegion(runTexture_2);
                runRegions[3][i] = runTextureRegion_2;
            }
        }
        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_1_000" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[3][i] = magicAttackTextureRegion_0;
            }else {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_1_00" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[3][i] = magicAttackTextureRegion_0;
            }
        }
        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_1_000" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[3][i] = swordAttackTextureRegion_0;
            }else {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_1_00" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[3][i] = swordAttackTextureRegion_0;
            }
        }
        // run_2
        for (int i = 0; i < 20; i++) {
            if(i < 10) {
                FileHandle runInternal_2 = Gdx.files.internal("spirit/Run/run_2_000" + i + ".png");
                Texture runTexture_2 = new Texture(runInternal_2);
                TextureRegion runTextureRegion_2 = new TextureRegion(runTexture_2);
                runRegions[4][i] = runTextureRegion_2;
            }else {
                FileHandle runInternal_2 = Gdx.files.internal("spirit/Run/run_2_00" + i + ".png");
                Texture runTexture_2 = new Texture(runInternal_2);
                TextureRegion runTextureRegion_2 = new TextureRegion(runTexture_2);
                runRegions[4][i] = runTextureRegion_2;
            }
        }
        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_2_000" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[4][i] = magicAttackTextureRegion_0;
            }else {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_2_00" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[4][i] = magicAttackTextureRegion_0;
            }
        }
        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_2_000" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[4][i] = swordAttackTextureRegion_0;
            }else {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_2_00" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[4][i] = swordAttackTextureRegion_0;
            }
        }
        // run_3
        for (int i = 0; i < 20; i++) {
            if(i < 10) {
                FileHandle runInternal_2 = Gdx.files.internal("spirit/Run/run_3_000" + i + ".png");
                Texture runTexture_2 = new Texture(runInternal_2);
                TextureRegion runTextureRegion_2 = new TextureRegion(runTexture_2);
                runRegions[5][i] = runTextureRegion_2;
            }else {
                FileHandle runInternal_2 = Gdx.files.internal("spirit/Run/run_3_00" + i + ".png");
                Texture runTexture_2 = new Texture(runInternal_2);
                TextureRegion runTextureRegion_2 = new TextureRegion(runTexture_2);
                runRegions[5][i] = runTextureRegion_2;
            }
        }
        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_3_000" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[5][i] = magicAttackTextureRegion_0;
            }else {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_3_00" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[5][i] = magicAttackTextureRegion_0;
            }
        }
        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_3_000" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[5][i] = swordAttackTextureRegion_0;
            }else {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_3_00" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[5][i] = swordAttackTextureRegion_0;
            }
        }
        // run_4
        for (int i = 0; i < 20; i++) {
            if(i < 10) {
                FileHandle runInternal_2 = Gdx.files.internal("spirit/Run/run_4_000" + i + ".png");
                Texture runTexture_2 = new Texture(runInternal_2);
                TextureRegion runTextureRegion_2 = new TextureRegion(runTexture_2);
                runRegions[6][i] = runTextureRegion_2;
            }else {
                FileHandle runInternal_2 = Gdx.files.internal("spirit/Run/run_4_00" + i + ".png");
                Texture runTexture_2 = new Texture(runInternal_2);
                TextureRegion runTextureRegion_2 = new TextureRegion(runTexture_2);
                runRegions[6][i] = runTextureRegion_2;
            }
        }
        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_4_000" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[6][i] = magicAttackTextureRegion_0;
            }else {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_4_00" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[6][i] = magicAttackTextureRegion_0;
            }
        }
        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_4_000" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[6][i] = swordAttackTextureRegion_0;
            }else {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_4_00" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[6][i] = swordAttackTextureRegion_0;
            }
        }
        // run_5
        for (int i = 0; i < 20; i++) {
            if(i < 10) {
                FileHandle runInternal_2 = Gdx.files.internal("spirit/Run/run_5_000" + i + ".png");
                Texture runTexture_2 = new Texture(runInternal_2);
                TextureRegion runTextureRegion_2 = new TextureRegion(runTexture_2);
                runRegions[7][i] = runTextureRegion_2;
            }else {
                FileHandle runInternal_2 = Gdx.files.internal("spirit/Run/run_5_00" + i + ".png");
                Texture runTexture_2 = new Texture(runInternal_2);
                TextureRegion runTextureRegion_2 = new TextureRegion(runTexture_2);
                runRegions[7][i] = runTextureRegion_2;
            }
        }
        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_5_000" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[7][i] = magicAttackTextureRegion_0;
            }else {
                FileHandle magicAttackInternal_0 = Gdx.files.internal("spirit/attack/magic_attack_5_00" + i + ".png");
                Texture magicAttackTexture_0 = new Texture(magicAttackInternal_0);
                TextureRegion magicAttackTextureRegion_0 = new TextureRegion(magicAttackTexture_0);
                magicAttackRegions[7][i] = magicAttackTextureRegion_0;
            }
        }
        for (int i = 0; i < 30; i++) {
            if(i < 10) {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_5_000" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[7][i] = swordAttackTextureRegion_0;
            }else {
                FileHandle swordAttackInternal_0 = Gdx.files.internal("spirit/sattack/sword_magic_attack_5_00" + i + ".png");
                Texture swordAttackTexture_0 = new Texture(swordAttackInternal_0);
                TextureRegion swordAttackTextureRegion_0 = new TextureRegion(swordAttackTexture_0);
                swordAttackRegions[7][i] = swordAttackTextureRegion_0;
            }
        }
        /*-----奔跑动画结束--------*/

        /*-----奔跑动画开始--------*/
        // run_6
        for (int i = 0; i < 20; i++) {
            // Sword-run overlay frames use the same row-to-file rotation as the plain run frames.
            // This keeps both layers aligned when draw stacks them for the same animIndex.
            if(i < 10) {
                FileHandle runInternal_6 = Gdx.files.internal("spirit/SRun/sword_run_6_000" + i + ".png");
                Texture runTexture_6 = new Texture(runInternal_6);
                TextureRegion runTextureRegion_6 = new TextureRegion(runTexture_6);
                swordRunRegions[0][i] = runTextureRegion_6;
            }else {
                FileHandle runInternal_6 = Gdx.files.internal("spirit/SRun/sword_run_6_00" + i + ".png");
                Texture runTexture_6 = new Texture(runInternal_6);
                TextureRegion runTextureRegion_6 = new TextureRegion(runTexture_6);
                swordRunRegions[0][i] = runTextureRegion_6;
            }
        }
        // run_7
        for (int i = 0; i < 20; i++) {
            if(i < 10) {
                FileHandle runInternal_7 = Gdx.files.internal("spirit/SRun/sword_run_7_000" + i + ".png");
                Texture runTexture_7 = new Texture(runInternal_7);
                TextureRegion runTextureRegion_7 = new TextureRegion(runTexture_7);
                swordRunRegions[1][i] = runTextureRegion_7;
            }else {
                FileHandle runInternal_7 = Gdx.files.internal("spirit/SRun/sword_run_7_00" + i + ".png");
                Texture runTexture_7 = new Texture(runInternal_7);
                TextureRegion runTextureRegion_7 = new TextureRegion(runTexture_7);
                swordRunRegions[1][i] = runTextureRegion_7;
            }
        }
        // run_0
        for (int i = 0; i < 20; i++) {
            if(i < 10) {
                FileHandle runInternal_0 = Gdx.files.internal("spirit/SRun/sword_run_0_000" + i + ".png");
                Texture runTexture_0 = new Texture(runInternal_0);
                TextureRegion runTextureRegion_0 = new TextureRegion(runTexture_0);
                swordRunRegions[2][i] = runTextureRegion_0;
            }else {
                FileHandle runInternal_0 = Gdx.files.internal("spirit/SRun/sword_run_0_00" + i + ".png");
                Texture runTexture_0 = new Texture(runInternal_0);
                TextureRegion runTextureRegion_0 = new TextureRegion(runTexture_0);
                swordRunRegions[2][i] = runTextureRegion_0;
            }
        }
        // run_1
        for (int i = 0; i < 20; i++) {
            if(i < 10) {
                FileHandle runInternal_1 = Gdx.files.internal("spirit/SRun/sword_run_1_000" + i + ".png");
                Texture runTexture_1 = new Texture(runInternal_1);
                TextureRegion runTextureRegion_1 = new TextureRegion(runTexture_1);
                swordRunRegions[3][i] = runTextureRegion_1;
            }else {
                FileHandle runInternal_1 = Gdx.files.internal("spirit/SRun/sword_run_1_00" + i + ".png");
                Texture runTexture_1 = new Texture(runInternal_1);
                TextureRegion runTextureRegion_1 = new TextureRegion(runTexture_1);
                swordRunRegions[3][i] = runTextureRegion_1;
            }
        }
        // run_2
        for (int i = 0; i < 20; i++) {
            if(i < 10) {
                FileHandle runInternal_2 = Gdx.files.internal("spirit/SRun/sword_run_2_000" + i + ".png");
                Texture runTexture_2 = new Texture(runInternal_2);
                TextureRegion runTextureRegion_2 = new TextureRegion(runTexture_2);
                swordRunRegions[4][i] = runTextureRegion_2;
            }else {
                FileHandle runInternal_2 = Gdx.files.internal("spirit/SRun/sword_run_2_00" + i + ".png");
                Texture runTexture_2 = new Texture(runInternal_2);
                TextureRegion runTextureRegion_2 = new TextureRegion(runTexture_2);
                swordRunRegions[4][i] = runTextureRegion_2;
            }
        }
        // run_3
        for (int i = 0; i < 20; i++) {
            if(i < 10) {
                FileHandle runInternal_3 = Gdx.files.internal("spirit/SRun/sword_run_3_000" + i + ".png");
                Texture runTexture_3 = new Texture(runInternal_3);
                TextureRegion runTextureRegion_3 = new TextureRegion(runTexture_3);
                swordRunRegions[5][i] = runTextureRegion_3;
            }else {
                FileHandle runInternal_3 = Gdx.files.internal("spirit/SRun/sword_run_3_00" + i + ".png");
                Texture runTexture_3 = new Texture(runInternal_3);
                TextureRegion runTextureRegion_3 = new TextureRegion(runTexture_3);
                swordRunRegions[5][i] = runTextureRegion_3;
            }
        }
        // run_4
        for (int i = 0; i < 20; i++) {
            if(i < 10) {
                FileHandle runInternal_4 = Gdx.files.internal("spirit/SRun/sword_run_4_000" + i + ".png");
                Texture runTexture_4 = new Texture(runInternal_4);
                TextureRegion runTextureRegion_4 = new TextureRegion(runTexture_4);
                swordRunRegions[6][i] = runTextureRegion_4;
            }else {
                FileHandle runInternal_4 = Gdx.files.internal("spirit/SRun/sword_run_4_00" + i + ".png");
                Texture runTexture_4 = new Texture(runInternal_4);
                TextureRegion runTextureRegion_4 = new TextureRegion(runTexture_4);
                swordRunRegions[6][i] = runTextureRegion_4;
            }
        }
        // run_5
        for (int i = 0; i < 20; i++) {
            if(i < 10) {
                FileHandle runInternal_5 = Gdx.files.internal("spirit/SRun/sword_run_5_000" + i + ".png");
                Texture runTexture_5 = new Texture(runInternal_5);
                TextureRegion runTextureRegion_5 = new TextureRegion(runTexture_5);
                swordRunRegions[7][i] = runTextureRegion_5;
            }else {
                FileHandle runInternal_5 = Gdx.files.internal("spirit/SRun/sword_run_5_00" + i + ".png");
                Texture runTexture_5 = new Texture(runInternal_5);
                TextureRegion runTextureRegion_5 = new TextureRegion(runTexture_5);
                swordRunRegions[7][i] = runTextureRegion_5;
            }
        }
        /*-----奔跑动画结束--------*/

        for (int i = 0; i < 8; i++) {
            // One Animation per clip per direction is appended in row order, so each list index
            // equals the row index that animIndex selects.
            TextureRegion[] runFrames = runRegions[i];
            // In LOOP mode with 0.04 s frames, getKeyFrame(0.85) computes frame (int)(0.85 / 0.04)
            // = 21, then 21 % 20 = 1, the second run frame.
            Animation runAnim = new Animation<TextureRegion>(frameDuration, runFrames);
            runAnim.setPlayMode(Animation.PlayMode.LOOP);
            runAnims.add(runAnim);

            TextureRegion[] swordRunFrames = swordRunRegions[i];
            Animation swordRunAnim = new Animation<TextureRegion>(frameDuration, swordRunFrames);
            swordRunAnim.setPlayMode(Animation.PlayMode.LOOP);
            swordRunAnims.add(swordRunAnim);

            TextureRegion[] magicAttackFrames = magicAttackRegions[i];
            Animation magicAttackAnim = new Animation<TextureRegion>(frameDuration, magicAttackFrames);
            magicAttackAnim.setPlayMode(Animation.PlayMode.LOOP);
            magicAttackAnims.add(magicAttackAnim);

            TextureRegion[] swordAttackFrames = swordAttackRegions[i];
            Animation swordAttackAnim = new Animation<TextureRegion>(frameDuration, swordAttackFrames);
            swordAttackAnim.setPlayMode(Animation.PlayMode.LOOP);
            swordAttackAnims.add(swordAttackAnim);

            TextureRegion[] idleFrames = idleRegions[i];
            Animation idleAnim = new Animation<TextureRegion>(frameDuration, idleFrames);
            // With a single frame, the idle clip shows one still image whatever its play mode. The
            // other clips wrap from their last frame back to the first.
            idleAnim.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
            idleAnims.add(idleAnim);
        }

        // The buff frame time is frameDuration / animSpeed, 0.04 / 1 = 0.04 s, so the ten-frame
        // buff repeats every 0.4 s.
        float delaySpeed = frameDuration /animSpeed;
        TextureRegion[] buffDiFrames = buffRegions[0];
        Animation buffAnim = new Animation<TextureRegion>(delaySpeed, buffDiFrames);
        buffAnim.setPlayMode(Animation.PlayMode.LOOP);
        // This is the only buff animation, which draw fetches as index 0.
        buffAnims.add(buffAnim);
    }

    /**
     * Advances the clock, then freezes, stops or steps the body depending on state and the
     * distance to target. Each path that stops the character zeroes moveDelta and the body
     * velocity before returning.
     */
    public void update(float delta, Body body) {
        // Runs before any early return, so animations keep playing while the character is idle or
        // frozen.
        stateTime+=delta;
        // These three states zero moveDelta but do not return. The code below still runs
        // setTransform with a zero offset and copies the body position into position.
        if(state == State.Fuhuo || state == State.Baoxiang || state == State.Duihua){
            moveDelta.x = 0;
            moveDelta.y = 0;
        }else if(state != State.Hitting) {
            // The difference is cast to int before abs, which truncates toward zero. A gap of 4.9
            // becomes 4, and a gap of -5.7 becomes 5.
            int deltaX = Math.abs((int)(position.x - target.x));
            int deltaY = Math.abs((int)(position.y - target.y));
            minDeltaX = Math.min(minDeltaX,deltaX);
            minDeltaY = Math.min(minDeltaY,deltaY);
            // Arrival needs both axes under 5. Deltas of 4 and 3 stop the character, but 4 and 6
            // keep it moving.
            if(deltaX < 5 && deltaY < 5) {
                state = State.Idle;
                this.body.setLinearVelocity(0,0);
                moveDelta.x = 0;
                moveDelta.y = 0;
                return;
            }
            // 距离比最近时又远了16以上，说明已越过目标，停止移动
            if(deltaX > minDeltaX + 16 || deltaY > minDeltaY + 16) {
                state = State.Idle;
                this.body.setLinearVelocity(0,0);
                moveDelta.x = 0;
                moveDelta.y = 0;
                return;
            }
        }
        // Catches an Idle state that passed the checks above. Running, Dieing, Hitting and the
        // three frozen states continue on to the transform.
        if(state == State.Idle) {
            this.body.setLinearVelocity(0,0);
            moveDelta.x = 0;
            moveDelta.y = 0;
            return;
        }
        // Moves the body by teleporting it while keeping its angle. setLinearVelocity is used only
        // to zero its speed.
        this.body.setTransform(this.body.getPosition().x + moveDelta.x,
                this.body.getPosition().y + moveDelta.y,
                this.body.getAngle());
        // Copies back the body position so that draw and the next distance check both use the
        // moved value.
        position.x = this.body.getPosition().x;
        position.y = this.body.getPosition().y;

    }

    /**
     * Draws in layers: the buff image first when Hitting, then the character frame, then a second
     * frame on top for running or for a hit with positive originX. Later batch draws cover earlier
     * ones.
     */
    public void draw(Batch batch) {
        // Every local starts on a valid clip for animIndex, so states with no case in the switch
        // below still draw. magicAttackAnim and swordAttackAnim default to the idle clip.
        Animation bodyAnim = idleAnims.get(animIndex);
        Animation swordRunAnim = swordRunAnims.get(animIndex);
        Animation buffAnim = buffAnims.get(0);
        Animation magicAttackAnim = idleAnims.get(animIndex);
        Animation swordAttackAnim = idleAnims.get(animIndex);
        switch (state){
            case Idle:
            case Dieing:
                bodyAnim = idleAnims.get(animIndex);
                break;
            case Running:
                bodyAnim = runAnims.get(animIndex);
                swordRunAnim = swordRunAnims.get(animIndex);
                break;
            case Hitting:
                magicAttackAnim = magicAttackAnims.get(animIndex);
                swordAttackAnim = swordAttackAnims.get(animIndex);
                break;
        }

        // The buff size steps up with hitElapsed: under 200 gives 92, under 500 gives 128, under
        // 1000 gives 160, under 2500 gives 192, under 5000 gives 224, under 10000 gives 256, under
        // 20000 gives 320, under 30000 gives 448, and 30000 or more gives 512. The buff is
        // anchored at originX and originY rather than at position, and its x offset grows with its
        // size.
        if(state == State.Hitting) {
            if (hitElapsed >= 200) {
                if (hitElapsed >= 500) {
                    if (hitElapsed >= 1000) {
                        // For example, hitElapsed 3000 passes the 200, 500 and 1000 tests, fails
                        // both the < 2500 and >= 5000 tests, and lands in the final else. That
                        // draws a 224-pixel square at originX - 92.
                        if (hitElapsed < 2500) {
                            // Every buff branch reads the same looping buff clip at stateTime, so
                            // only the size and offset differ between them.
                            TextureRegion buffFrame = (TextureRegion) buffAnim.getKeyFrame(stateTime);
                            batch.draw(buffFrame, originX - 64 - 16, originY, 160 + 32, 160 + 32);
                        } else if (hitElapsed >= 5000) {
                            if (hitElapsed < 10000) {
                                TextureRegion buffFrame = (TextureRegion) buffAnim.getKeyFrame(stateTime);
                                batch.draw(buffFrame, originX - 32 - 86, originY - 32, 192 + 64, 192 + 64);
                            } else if (hitElapsed < 20000) {
                                TextureRegion buffFrame = (TextureRegion) buffAnim.getKeyFrame(stateTime);
                                batch.draw(buffFrame, originX - 64 - 94, originY - 48, 256 + 64, 256 + 64);
                            } else if (hitElapsed < 20000) {
                                TextureRegion buffFrame = (TextureRegion) buffAnim.getKeyFrame(stateTime);
                                batch.draw(buffFrame, originX - 64 - 94, originY - 48, 320 + 64, 320 + 64);
                            } else if (hitElapsed < 30000) {
                                TextureRegion buffFrame = (TextureRegion) buffAnim.getKeyFrame(stateTime);
                                batch.draw(buffFrame, originX - 64 - 104, originY - 48, 384 + 64, 384 + 64);
                            } else {
                                TextureRegion buffFrame = (TextureRegion) buffAnim.getKeyFrame(stateTime);
                                batch.draw(buffFrame, originX - 64 - 114, originY - 64, 448 + 64, 448 + 64);
                            }
                        } else {
                            TextureRegion buffFrame = (TextureRegion) buffAnim.getKeyFrame(stateTime);
                            batch.draw(buffFrame, originX - 64 - 28, originY, 160 + 64, 160 + 64);
                        }
                    } else {
                        TextureRegion buffFrame = (TextureRegion) buffAnim.getKeyFrame(stateTime);
                        batch.draw(buffFrame, originX - 64, originY, 160, 160);
                    }
                } else {
                    TextureRegion buffFrame = (TextureRegion) buffAnim.getKeyFrame(stateTime);
                    batch.draw(buffFrame, originX - 48, originY, 128, 128);
                }
            } else {
                // A hitElapsed below 200, including negative values, draws the smallest 92-pixel
                // buff at originX - 32.
                TextureRegion buffFrame = (TextureRegion) buffAnim.getKeyFrame(stateTime);
                batch.draw(buffFrame, originX - 32, originY, 92, 92);
            }
        }

        TextureRegion currentFrame = null;
        // 根据animIndex渲染对应方向的动画
        // 人物渲染完毕后再渲染sword_run
        if(state == State.Running) {
            // Running draws two full 192x192 frames at the same spot with the same stateTime, so
            // the sword overlay stays in step with the body frames.
            currentFrame = (TextureRegion) bodyAnim.getKeyFrame(stateTime);
            batch.draw(currentFrame, position.x + drawOffset.x,position.y + drawOffset.y,192,192);
            currentFrame = (TextureRegion) swordRunAnim.getKeyFrame(stateTime);
            batch.draw(currentFrame, position.x + drawOffset.x,position.y + drawOffset.y,192,192);
        }else {
            if(state == State.Hitting) {
                // A positive originX draws the magic attack, with the sword attack drawn over it
                // by the shared draw call below. Otherwise only the sword-run clip for animIndex
                // is drawn, and it keeps playing its loop during the hit.
                if(originX > 0) {
                    currentFrame = (TextureRegion) magicAttackAnim.getKeyFrame(stateTime);
                    batch.draw(currentFrame, position.x + drawOffset.x, position.y + drawOffset.y, 192, 192);
                    currentFrame = (TextureRegion) swordAttackAnim.getKeyFrame(stateTime);
                }else {
                    currentFrame = (TextureRegion) swordRunAnim.getKeyFrame(stateTime);
                }
            }else {
                // Idle, Dieing, Fuhuo, Baoxiang and Duihua all reach this line, and bodyAnim is
                // the idle clip for each of them.
                currentFrame = (TextureRegion) bodyAnim.getKeyFrame(stateTime);
            }
            // Shared final draw for every non-running state, using whichever frame was chosen
            // above: the sword-attack frame, the sword-run frame or the idle frame.
            batch.draw(currentFrame, position.x + drawOffset.x,position.y + drawOffset.y,192,192);
        }
    }

    /** Releases every frame's texture, the music and the attack sound. */
    @Override
    public void dispose() {
        // Each TextureRegion wraps its own Texture created in the constructor, so each file's
        // texture is released once per call. All six grids are completely filled by the
        // constructor, so no cell is null here.
        for (TextureRegion[][] regions : new TextureRegion[][][] {idleRegions, runRegions, swordRunRegions, magicAttackRegions, swordAttackRegions, buffRegions}) {
            for (TextureRegion[] row : regions) {
                for (TextureRegion region : row) {
                    region.getTexture().dispose();
                }
            }
        }
        // Frees the music and the attack sound created in the constructor, after which this
        // instance can no longer play either of them.
        music.dispose();
        attackSound.dispose();
    }
}
