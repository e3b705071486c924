/*
 * Runs the libGDX game and links it to the Android host through a GameListener, which must be set
 * before create, since getContext goes through it. create takes the components and game state from
 * CalnoroApplication, loads the font, sets the virtual size and runs the in-memory data checks in
 * leakedTest before it shows the start screen. The host drives play by calling handleAction, which
 * forwards to listener callbacks. It also posts numbered messages to messageHandler, which use the
 * quick slot, show toasts, or call the battle controller, game loop and fighter picker.
 */
package com.bririnex.shurpg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.security.MessageDigest;

public class MainGame extends Game {

    /**
     * The callbacks the game uses to reach the Android host. getContext supplies the Context that
     * the toasts below are built with.
     */
    public interface GameListener {
        void onAction();

        void showDialog(EntityId eventId, String message);

        void showPanel(ChestTile tile);

        //装备界面
        void showOverlay(Equipment equipment);

        //吐司
        void showToast(String message);

        //去往
        void onGoto();

        //存档
        void onSave();
        //快捷设置
        void onQuickSettings();

        void onLog();

        Context getContext();
        //地图
        void onMap();
    }

    /**
     * Action codes: 1 action, 2 save, 3 map, 4 goto, 5 quest log, 6 quick settings. Other codes
     * are ignored. listener must already be set.
     */
    public void handleAction(int action) {

        switch (action) {
            case 1:
                listener.onAction();
                break;
            case 2:
                listener.onSave();
                break;
            case 3:
                listener.onMap();
                break;
            case 4:
                listener.onGoto();
                break;

            case 6:
                listener.onQuickSettings();
                break;
            case 5:
                listener.onLog();
                break;
        }
    }

    /**
     * Read only by message 2, which passes them to battleController.onPlayerAction.
     */
    public int targetX = 0;
    public int targetY = 0;

    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * builds MainGame, so handleMessage runs on that thread. Codes other than 2, 5, 6, 7 and 11
     * are ignored.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 5: {
                    Toast toast;
                    QuickSlot[] quickSlots = components.items.quickSlots;
                    // Only slot 0 is used. An empty slot and a negative held count show the same
                    // notice.
                    if (quickSlots[0] == null) {
                        toast = Toast.makeText(getContext(), "暂未设置快捷物品！",
                                Toast.LENGTH_LONG);
                    } else {

                        // count is read before useSlot and lowered by one after it, so the toast
                        // shows the figure left after
                        // this use. A negative value means the item was not found.
                        int count = components.items.heldCount(quickSlots[0].item);

                        if (count >= 0) {

                            components.items.useSlot(0);
                            count--;
                            String text = "使用" + components.items.quickSlots[0].getName()
                                    + "。剩余数量：" + count;

                            toast = Toast.makeText(getContext(), text,
                                    Toast.LENGTH_LONG);
                        } else {
                            toast = Toast.makeText(getContext(), "暂未设置快捷物品！",
                                    Toast.LENGTH_LONG);
                        }

                    }
                    toast.show();
                }
                break;
                // The defeat notice is built through DialogHelper with its default style.
                case 11:
                    //死掉以后提示打回复活点！
                    Toast toast = DialogHelper.show(getContext(), "你被击败了，打回了复活点！！",
                            Toast.LENGTH_LONG, DialogHelper.defaultStyle, true);

                    toast.show();
                    break;

                case 2: {
                    // targetX and targetY must be set before message 2 is posted.
                    components.battleController.onPlayerAction(targetX, targetY);
                }
                break;
                case 6: {
                    //弹出界面
                    components.gameLoop.showMenu();
                }
                break;
                case 7: {
                    //全员复活
                    components.gameLoop.resetAll();
                    // The next fighter is picked only after everyone has been reset.
                    components.fighterPicker.pickNext();
                }
                break;
            }
        }

    };


    /**
     * Returns the first 6 hex digits of the MD5 digest of msg, or "" if MD5 is not available. Each
     * char is cut to its low 8 bits before hashing, so only one byte per char goes into the
     * digest.
     */
    public static String md5Prefix(String msg) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        char[] chars = msg.toCharArray();
        byte[] bytes = new byte[chars.length];

        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }

        byte[] digestedBytes = md5.digest(bytes);
        StringBuffer hexValue = new StringBuffer();

        for (int i = 0; i < digestedBytes.length; i++) {
            // Masking with 0xff turns a signed byte such as -1 into 255. Values under 16 get a
            // leading 0, so the byte 0x0a gives "0a" and every byte takes two digits.
            int val = ((int) digestedBytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        // The 16-byte digest always gives 32 hex digits, so taking the first 6 never fails.
        return hexValue.toString().substring(0, 6);
    }

    //校验内存中的数据是否被篡改，不通过则结束程序
    private void leakedTest() {

        // The level hash must equal md5Prefix of the level followed by "mo". For example, level 12
        // is checked against md5Prefix("12mo").
        String p = gameState.renderState.stats.level.getValue() + "mo";

        // No return follows any finishAllActivities call in this method, so the later checks still
        // run after a failed one.
        if (!md5Prefix(p).equals(gameState.renderState.stats.levelHash)) {

            //结束程序！
            CalnoroApplication.getInstance().finishAllActivities();

        }

        // The counter is set from daysElapsed before the compare below reads it back, and the
        // level is set to 0 before the reputation check reads it.
        CalnoroApplication.setCounter(gameState.renderState.stats.daysElapsed.getValue());

        CalnoroApplication.setLevel(0);

        CalnoroApplication.getInstance().flag23 = false;


        //内存检查字段
        String token = gameState.renderState.stats.daysElapsed.getValue() + "mo";
        // daysCheck must hold daysElapsed followed by "mo", for example "5mo" for 5 days.
        if (!token.equals(gameState.renderState.stats.daysCheck)) {
            CalnoroApplication.getInstance().finishAllActivities();
        }

        if (gameState.renderState.stats.daysElapsed.getValue() != CalnoroApplication.getCounter()) {
            CalnoroApplication.getInstance().finishAllActivities();
        }


        if (!token.equals(gameState.renderState.stats.daysCheck)) {
            CalnoroApplication.getInstance().finishAllActivities();
        }

        if(CalnoroApplication.getLevel()>0){

            gameState.renderState.stats.reputation = new ProtectedInt(CalnoroApplication.getLevel());

            CalnoroApplication.setLevel(CalnoroApplication.getLevel());

        }

        // The activities are also closed when the stats' own save check fails.
        if (!gameState.renderState.stats.isSaveValid()) {
            CalnoroApplication.getInstance().finishAllActivities();
        }


        int s = gameState.renderState.stats.level.getValue();
        // A level above 175 closes all activities as well.
        if(s > 175){
            CalnoroApplication.getInstance().finishAllActivities();
        }


    }

    public AppComponents components;
    public GameState gameState;

    public RenderState renderState;

    public PairKey map;

    public Context getContext() {
        return listener.getContext();
    }

    @Override
    public void create() {

        // Needs the listener to be set already, since getContext forwards to it.
        CalnoroApplication app = CalnoroApplication.getApp(getContext());
        components = app.getComponents();
        //状态
        gameState = app.getPlayer();
        uiFont = new BitmapFont(Gdx.files.internal("ui/myziti.fnt"));

        // The height is fixed at 900 and the width follows the screen's aspect ratio in integer
        // math: a 1920 by 1080 screen gives 900*1920/1080 = 1600.
        virtualHeight = 900;
        virtualWidth = virtualHeight * Gdx.graphics.getWidth() / Gdx.graphics.getHeight();


        bootCount = 0;
        player = new PlayerCharacter();
        if (bootCount > 0) {
            System.out.println("booted");
        }
        StartScreen start = new StartScreen(this);
        //render状态
        renderState = gameState.renderState;

        map = gameState.setup.field;

        //这是一处验证内码泄露的地方
        leakedTest();
        // The start screen is shown only after the render state and field are taken and leakedTest
        // has run.
        setScreen(start);


    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the player character after Game's own dispose.
        player.dispose();
    }


    @Override
    public void render() {
        super.render();

    }

    public int virtualWidth;
    public int virtualHeight;

    public int bootCount;

    public PlayerCharacter player;

    public BitmapFont uiFont;

    public com.bririnex.shurpg.view.GameView view;


    private GameListener listener;

    /**
     * Must be called before create and before any show method, since those forward straight to the
     * listener.
     */
    public void setListener(GameListener listener) {
        this.listener = listener;
    }

    public void showDialog(EntityId eventId, String message) {
        listener.showDialog(eventId, message);
    }

    public void showPanel(ChestTile tile) {
        listener.showPanel(tile);
    }

    public void showOverlay(final Equipment equip) {

        listener.showOverlay(equip);


    }

    public void showToast(String message) {
        listener.showToast(message);
    }


}
