/*
 * Builds a tab of extra buttons for the current hero, where each button either starts a screen
 * from SaveActions with startActivityForResult or changes the game state directly and saves it to
 * slot 0. onCreate takes gameState, components and hero from the application, and onCreateView and
 * every click handler need them set. The weixin02, bang, dashi and guai buttons share one
 * lastClickTime, so an accepted click on any of them starts the two-second wait for all four.
 * After the buttons are built, the hero's savedTitle is compared with this device's identifiers,
 * and on a mismatch five of the buttons are disabled.
 */
package com.bririnex.shurpg.activity.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.bmob.v3.Bmob;

import com.bririnex.shurpg.DeviceInfo;
import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.PlayerStats;
import com.bririnex.shurpg.SaveActions;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.savegames.Savegames;

/**
 * 其它按钮
 */
public final class HeroinfoActivity_qita extends Fragment {

    /**
     * Set in onCreate only when the player is ready; the click handlers read these without a null
     * check.
     */
    private AppComponents components;
    private GameState gameState;


    private Button shopWeixinButton;
    private Button bangButton;
    private Button dashiButton;
    private Button dashi02Button;
    private Button weixin02Button;
    private Button weixin03Button;

    private Button guaiButton;

    /**
     * Stays null when no game is loaded, which onCreateView tests before building anything.
     */
    private PlayerStats hero;
    /**
     * Only the weixin03 click sets this; onCreateView and onResume clear it.
     */
    boolean returningFromShop = false;

    private Button dashihuiButton;

    //执行按钮操作之间的2秒时间间隔
    public long lastClickTime = 0;

    public HeroinfoActivity_qita() {
        // 模拟器特征目录（未使用）
        String[] emulatorPaths = {Environment.getDataDirectory() + "/data/com.bluestacks.appsettings/",
                Environment.getDataDirectory() + "/data/com.bluestacks.bstfolder/",
                Environment.getDataDirectory() + "/app-lib/com.bluestacks.home"};
    }

    /**
     * When the player is not ready this returns early and gameState, components and hero stay null.
     * onCreateView reads them without a check, so it expects isPlayerReady() to be true.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Records the current time in CalnoroApplication; onCreateView and onStart record it
        // again.
        CalnoroApplication.setDurationMillis(System.currentTimeMillis());
        CalnoroApplication application = CalnoroApplication.getApp(getActivity());
        if (!application.isPlayerReady())
            return;
        gameState = application.getPlayer();
        components = application.getComponents();
        hero = gameState.renderState.stats;
        //初始化Bmob
        Bmob.initialize(getActivity(), "YOUR_BMOB_APPLICATION_ID");
    }

    /**
     * On API 29 (Q) and above this returns the first nine characters of ANDROID_ID. Below that, it
     * returns null when READ_PHONE_STATE is not granted and the telephony device ID otherwise. A
     * null or empty telephony ID falls back to the ANDROID_ID prefix, and so does an exception,
     * after its stack trace is printed.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceId = Settings.System.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID).substring(0,9);
            } else { //android小于10：需要动态权限
                // 0 is PackageManager.PERMISSION_GRANTED, so any other result returns null at once
                // and the ANDROID_ID fallback below is never reached.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_STATE) != 0) {
                    return null;
                }else {

                    deviceId = tm.getDeviceId();
                }
            }

            if (deviceId == null || "".equals(deviceId)) {
                deviceId = Settings.System.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID).substring(0,9);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (deviceId == null || "".equals(deviceId)) {
                deviceId = Settings.System.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID).substring(0,9);
            }
        }
        return deviceId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without a game in play (onCreate returned early) the tab shows nothing.
        if (hero == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.heroinfo_qita, container, false);
        // The flag is cleared each time the view is rebuilt.
        returningFromShop = false;

        // 微信按钮
        shopWeixinButton = (Button) v.findViewById(R.id.hshop_weixin);
        // Unlike weixin02, this button has no click cooldown.
        shopWeixinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = SaveActions.openShopWeixin(getActivity());
                // Results for request codes 8 and 9 reach onActivityResult, which only passes them
                // to super.
                startActivityForResult(intent, 8);
            }
        });


        // 微信按钮2
        weixin02Button = (Button) v.findViewById(R.id.hshop_weixin02);
        weixin02Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A passing check also moves lastClickTime forward, so this click blocks the other
                // cooldown buttons for two seconds.
                if (!isClickCooldownPassed()) {//2秒间隔
                    Toast.makeText(getActivity(), "请稍后2秒重试！", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = SaveActions.openShopWeixin02(getActivity());
                    startActivityForResult(intent, 8);
                }
            }
        });

        // 微信按钮3
        weixin03Button = (Button) v.findViewById(R.id.hshop_weixin03);
        weixin03Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = SaveActions.openShopWeixin03(getActivity());
                returningFromShop = true;
                startActivityForResult(intent, 8);

            }
        });

        // 帮按钮（默认禁用并隐藏）
        bangButton = (Button) v.findViewById(R.id.hshop_bang);
        // Starts disabled and hidden; the device check below can disable it again.
        bangButton.setEnabled(false);
        bangButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickCooldownPassed()) {//2秒间隔
                    Toast.makeText(getActivity(), "请稍后2秒重试！", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = SaveActions.openShopWeixin(getActivity());
                    startActivityForResult(intent, 8);
                }
            }
        });
        bangButton.setVisibility(View.GONE);

        // 大师按钮
        dashiButton = (Button) v.findViewById(R.id.hshop_dashi);
        // weixin03 is shown only from hero level 2 upward; for example, level 1 hides it.
        if (hero.level.getValue() < 2) {
            weixin03Button.setVisibility(View.GONE);

        } else {
            weixin03Button.setVisibility(View.VISIBLE);

        }
        dashiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickCooldownPassed()) {//2秒间隔
                    Toast.makeText(getActivity(), "请稍后2秒重试！", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = SaveActions.openDashi(getActivity());
                    startActivityForResult(intent, 9);
                }
            }
        });

        // 大师2按钮
        dashi02Button = (Button) v.findViewById(R.id.hshop_dashi02);
        // Hidden once isUnlocked("keyjianxia05", 789) is true; the click itself tests a different
        // key.
        boolean keyjianxia05 = hero.isUnlocked("keyjianxia05", 789);
        if (keyjianxia05) {
            dashi02Button.setVisibility(View.GONE);
        }
        dashi02Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "";
                boolean keyjianxia02 = hero.isUnlocked("keyjianxia02", 150);
                if (keyjianxia02) {
                    // The stats are reset first so that finishPlayerTurn and the store commit act
                    // on the reset hero; the save comes last so slot 0 holds the reset state.
                    gameState.renderState.stats.resetGame(gameState);

                    components.combatStatManager.finishPlayerTurn(gameState.renderState.stats);
                    components.store.commit();
                    //保存游戏
                    saveGame(0);
                    msg = "转生成功，请手动存档后重启游戏！";
                } else {
                    msg = "蜀山掌门以上才能转生！";
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });

        // 大师灰按钮
        dashihuiButton = (Button) v.findViewById(R.id.hshop_dashihui);
        gameState.renderState.stats.level.getValue();
        dashihuiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The store is restored and saved to slot 0 before finishAllActivities closes the
                // screens.
                components.store.restore();
                //保存游戏
                saveGame(0);

                Toast.makeText(getActivity(), "返回复活点成功！", Toast.LENGTH_LONG).show();

                CalnoroApplication.getInstance().finishAllActivities();


            }
        });


        guaiButton = (Button) v.findViewById(R.id.hshop_guai);
        guaiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickCooldownPassed()) {//2秒间隔
                    Toast.makeText(getActivity(), "请稍后10秒重试！", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = SaveActions.openGuai(getActivity());
                    startActivityForResult(intent, 9);
                }
            }
        });


        // 授权
        String myDeviceId = getDeviceId(getActivity());
        String myTel;

        // An ID longer than seven characters is cut to its first seven; for example, "1234567890"
        // gives "1234567". Anything shorter or null gives "00000000", whose first seven characters
        // are compared below.
        if (DeviceInfo.getDeviceId(getActivity()) != null && DeviceInfo.getDeviceId(getActivity()).length() > 7) {
            myTel = DeviceInfo.getDeviceId(getActivity()).substring(0, 7);
        } else {
            myTel = "00000000";
        }
        // Only titles longer than three characters are checked, so an empty title leaves the
        // buttons as set above.
        if (hero.savedTitle.length() > 3 || hero.savedTitle.length() > 3) {
            // Buttons are disabled only when savedTitle matches neither the full myDeviceId nor
            // the seven-character myTel.
            if (!hero.savedTitle.equals(myDeviceId) && !myTel.substring(0, 7).equals(hero.savedTitle)) {
                bangButton.setEnabled(false);
                guaiButton.setEnabled(false);
                dashiButton.setEnabled(false);
                dashi02Button.setEnabled(false);

                dashihuiButton.setEnabled(false);


                Toast.makeText(getActivity(), "非本机存档，功能受限！", Toast.LENGTH_LONG).show();
            }
        }


        CalnoroApplication.setDurationMillis(System.currentTimeMillis());
        return v;

    }


    @Override
    public void onResume() {
        super.onResume();
        if (returningFromShop) {
            returningFromShop = false;
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        CalnoroApplication.setDurationMillis(System.currentTimeMillis());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Returns false when less than 2000 ms have passed since the last accepted click, and in that
     * case lastClickTime is left unchanged, so rejected clicks don't extend the wait. For example,
     * with an accepted click at 10000, a click at 11500 fails and one at 12000 passes and stores
     * 12000. Because lastClickTime starts at 0, the first click always passes.
     */
    private boolean isClickCooldownPassed() {
        //获取当前系统时间的时间戳（单位毫秒）
        long currentTime = System.currentTimeMillis();
        //2秒间隔
        long fastClickInterval = 2 * 1000;

        //如果小于最小时间间隔则不执行方法
        if (currentTime - lastClickTime < fastClickInterval) {
            return false;
        }
        //如果不快则正常执行
        lastClickTime = currentTime;

        return true;
    }

    /**
     * Formats level, energy and money into savegame_currenthero_displayinfo and passes that label
     * with gameState to Savegames.save. The returned result is ignored by both callers.
     */
    private boolean saveGame(int slotId) {
        PlayerStats stats = gameState.renderState.stats;
        return Savegames.save(gameState,
                getActivity(), slotId,
                getString(R.string.savegame_currenthero_displayinfo,
                        stats.level.getValue(), stats.getEnergy(), stats.getMoney()
                )
        );
    }

}
