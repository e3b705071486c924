/*
 * Shows the hero screen: a tab host with five fragment tabs over the shared GameState, topped by a
 * title line made of the hero's name, a rank title and a power figure. onCreate builds the tabs,
 * reopens the tab recorded in renderState.lastTabTag, picks the rank title and title color from
 * bag and unlock checks, and fills stats.savedTitle and savedSubtitle from device identifiers when
 * those fields are short. onPause writes the current tab tag back into renderState, and onResume
 * rebuilds the title text from the stored rankTitle with a fresh power figure. Lifecycle and focus
 * callbacks stamp CalnoroApplication.setDurationMillis and set or clear the application's flag
 * fields.
 */
package com.bririnex.shurpg.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.bririnex.shurpg.DeviceInfo;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.PlayerStats;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.activity.fragment.HeroinfoActivity_Inventory;
import com.bririnex.shurpg.activity.fragment.HeroinfoActivity_Quests;
import com.bririnex.shurpg.activity.fragment.HeroinfoActivity_Skills;
import com.bririnex.shurpg.activity.fragment.HeroinfoActivity_Stats;
import com.bririnex.shurpg.activity.fragment.HeroinfoActivity_qita;

public final class HeroinfoActivity extends FragmentActivity {
    private GameState gameState;
    private FragmentTabHost tabHost;
    private TextView heroTitleView;
    /**
     * Rank title chosen in onCreate, special titles included, kept so onResume can rebuild the
     * header text without repeating the bag and unlock checks.
     */
    private String rankTitle;

    /**
     * Returns a string representing the current device.
     *
     * @return a string representing the current device, or null without phone state permission.
     */
    public static String getDeviceIdentifier(Context context) {
        // Resolution order: on Android 10 (Q) and later, the first 9 characters of ANDROID_ID.
        // Below Q, the telephony device ID, read only when READ_PHONE_STATE is granted; otherwise
        // the method returns null at once and skips every fallback. A null or empty telephony ID
        // is then replaced by the same 9-character ANDROID_ID prefix.
        String deviceId = null;
        try {
            //使用TelephonyManager类
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            //对于Android 10及以上，返回ANDROID_ID的前9位
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceId= Settings.System.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID).substring(0,9);
            }else {
                //检测READ_PHONE_STATE权限
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    deviceId = telephonyManager.getDeviceId();
                }else{return null;
                }
            }

            //如果设备ID为空或者取得失败，则返回AndroidId
            if(null == deviceId || "".equals(deviceId)){
                deviceId= Settings.System.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID).substring(0,9);
            }
        } catch (Exception e) {
            // The fallback in the catch runs only while deviceId is still null or empty, so a
            // value obtained before the exception is kept and returned.
            e.printStackTrace();
            //如果设备ID为空或者取得失败，则返回AndroidId
            if(null == deviceId || "".equals(deviceId)){
                deviceId= Settings.System.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID).substring(0,9);
            }
        }
        return deviceId;
    }

    /**
     * 加载图片
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Drawable loadDrawable(int drawableId, Context context) {
        // Resources come from this activity while the theme comes from the passed context. On
        // Lollipop and later the themed overload resolves theme attributes inside the drawable;
        // the older overload takes no theme.
        Resources res = getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return res.getDrawable(drawableId, context.getTheme());
        } else {
            return res.getDrawable(drawableId);
        }
    }

    public boolean shouldFinish() {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Stamps the time the screen starts being built; onStart and each focus change stamp it
        // again.
        CalnoroApplication.setDurationMillis(System.currentTimeMillis());

        CalnoroApplication app = CalnoroApplication.getApp(this);
        // Without a ready player there is no GameState to show, so the activity closes before any
        // layout is inflated.
        if (!app.isPlayerReady()) {
            finish();
            return;
        }

        gameState = app.getPlayer();



        app.setupWindow(this);

        setContentView(R.layout.tabbedlayout);

        Resources res = getResources();
        PlayerStats stats = gameState.renderState.stats;

        // 初始化FragmentTabHost
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup has to run before any addTab call; each tab's fragment is placed into the
        // realtabcontent container, and the tabs appear in the order they are added.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // 添加tab切换按钮
        tabHost.addTab(
                tabHost.newTabSpec("char")
                .setIndicator(res.getString(R.string.heroinfo_char),loadDrawable(R.drawable.char_hero32, this)),
                HeroinfoActivity_Stats.class,
                null);
        tabHost.addTab(
                tabHost.newTabSpec("inv")
                .setIndicator(res.getString(R.string.heroinfo_inv),loadDrawable(R.drawable.ui_icon_equipment32, this)),
                HeroinfoActivity_Inventory.class,null);
        tabHost.addTab(
                tabHost.newTabSpec("skills")
                .setIndicator(res.getString(R.string.heroinfo_skill), loadDrawable(R.drawable.ui_icon_skill, this)),
                HeroinfoActivity_Skills.class,null);
        tabHost.addTab(
                tabHost.newTabSpec("quests")
                .setIndicator(res.getString(R.string.heroinfo_quests), loadDrawable(R.drawable.ui_icon_save32, this)),
                HeroinfoActivity_Quests.class,null);
        tabHost.addTab(
                tabHost.newTabSpec("qita")
                        .setIndicator(res.getString(R.string.heroinfo_qita), loadDrawable(R.drawable.ui_icon_combat32, this)),
                HeroinfoActivity_qita.class,null);

        // 恢复上次标签/上次查看的标签选项卡，根据标签id设置成上次角色页面操作的
        String lastTab = gameState.renderState.lastTabTag;
        // Reopens the tab recorded by onPause; a null or empty tag leaves the first tab added
        // (char) selected.
        if (lastTab != null && lastTab.length() > 0) {
            tabHost.setCurrentTabByTag(lastTab);
        }

        heroTitleView = (TextView) findViewById(R.id.tapheroshuxing);

        // 按任务进度和等级确定称号
        String rankName = stats.getRankName();

        // The first branch whose test passes replaces the default rank name, and later branches
        // are not tried. For example, if the renwu_jianwang08 check with 30 passes and
        // countTierOne() is 5, the first title is used even when countTierTwo() is also above 3 or
        // the level is over 130. If no branch passes, the name from getRankName() stays.
        if(stats.bag.isAtLeast("renwu_jianwang08",30)&&stats.bag.countTierOne()>3){
            rankName = "天运剑王";
        }  else if(stats.bag.isAtLeast("renwu_jianwang08",30)&&stats.bag.countTierTwo()>3){
            rankName = "大地剑王";
        }else if(stats.bag.isAtLeast("renwu_jianwang08",30)&&stats.bag.countTierThree()>3){
            rankName = "生命剑王";
        }else if(stats.bag.isAtLeast("renwu_jianwang08",30)&&stats.bag.countTierFour()>3){
            rankName = "暴戾剑王";
        }  else if(stats.bag.isAtLeast("renwu_jianwang08",30)&&stats.level.getValue()>130){
            rankName = "剑之王者";
        }  else if(stats.bag.isAtLeast("renwu_jianwang08",20)&&stats.level.getValue()>130){
            rankName = "天下第二剑";
        }  else if(stats.bag.isAtLeast("renwu_jianwang08",10)&&stats.level.getValue()>130){
            rankName = "天下第三剑";
        }   else if(stats.isUnlocked("keyjianxia05", 150)&&stats.level.getValue()>130){
            rankName = "蜀山掌门";
        }
        // onResume shows the title again with this rank, special ranks included.
        rankTitle = rankName;

        // Power in units of ten thousand, shifted by 100 before integer division: power 29,950
        // gives 30,050 / 10000 = 3, shown as 3万, while 9,899 gives 9,999 / 10000 = 0.
        int powerInTenThousands=(CalnoroApplication.getPower()+100)/10000;
        heroTitleView.setText(
                stats.getName()+"（"+
                        rankName+powerInTenThousands+"万）"
        );

        // 按进度设置标题颜色
        if (stats.bag.isAtLeast("renwu_jianwang08", 30)&&stats.level.getValue()>130) {

            // The first matching branch sets the title color: the renwu_jianwang08 test comes
            // first, then keyjianxia02 thresholds from 150 down to 5, each above 5 paired with a
            // level bound (130, 130, 100, 60, 30). A hero matching none keeps the layout's default
            // color.
            heroTitleView.setTextColor(Color.parseColor("#B23AEE"));

        }else if (stats.isUnlocked("keyjianxia02", 150)&&stats.level.getValue()>130) {

            heroTitleView.setTextColor(Color.parseColor("#FF00FF"));
        }else if (stats.isUnlocked("keyjianxia02", 140)&&stats.level.getValue()>130) {
            heroTitleView.setTextColor(Color.parseColor("#FF4040"));
        } else if (stats.isUnlocked("keyjianxia02", 130)&&stats.level.getValue()>100) {

            heroTitleView.setTextColor(Color.parseColor("#FFD700"));
        } else if (stats.isUnlocked("keyjianxia02", 120)&&stats.level.getValue()>60) {

            heroTitleView.setTextColor(Color.parseColor("#FFEC8B"));
        } else if (stats.isUnlocked("keyjianxia02", 110)&&stats.level.getValue()>30) {

            heroTitleView.setTextColor(Color.parseColor("#5CACEE"));
        } else if (stats.isUnlocked("keyjianxia02", 5)) {

            heroTitleView.setTextColor(Color.parseColor("#ADFF2F"));
        }

        // savedTitle is filled from the identifier only when the identifier is longer than 2
        // characters and the saved value is shorter than 5, so a saved value of 5 or more
        // characters is kept. For example, an empty savedTitle on Android 10 becomes the
        // 9-character ANDROID_ID prefix.
        String ID = getDeviceIdentifier(this);
        if (ID != null && ID.length() > 2) {

            if (stats.savedTitle.length() < 5) {
                stats.savedTitle = ID;

            }
        }



        // Same rule for savedSubtitle, using DeviceInfo's identifier: when it is longer than 7
        // characters its first 7 are stored, and a null or shorter identifier leaves the field
        // unchanged.
        if (stats.savedSubtitle.length() < 5) {
            if (DeviceInfo.getDeviceId(this) != null && DeviceInfo.getDeviceId(this).length() > 7) {
                stats.savedSubtitle = DeviceInfo.getDeviceId(this).substring(0, 7);

            }
        }


        // Registers this screen in the application's activity list; onDestroy removes it, so the
        // two calls stay paired.
        CalnoroApplication.getInstance().addActivity(this);

    }




    /**
     * Runs before another screen covers this one, so the tab tag is in renderState by the time
     * onCreate next reads it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // 保存最后一次查看的标签选项卡
        gameState.renderState.lastTabTag = tabHost.getCurrentTabTag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // shouldFinish returns false in this class, so this branch does not run here.
        if (shouldFinish()) {
            finish();
        }

        // Same rounding as in onCreate, with the title onCreate computed.
        int powerInTenThousands=(CalnoroApplication.getPower()+100)/10000;
        // Rebuilt on each resume so the power figure follows getPower() at that moment; rankTitle
        // keeps the title chosen in onCreate and is not recomputed.
        heroTitleView.setText(
                gameState.renderState.stats.getName()+"（"+
                        rankTitle+powerInTenThousands+"万）"
        );

    }

    @Override
    public void onStart(){
        super.onStart();

        // Stamps the time again each time the screen becomes visible.
        CalnoroApplication.setDurationMillis(System.currentTimeMillis());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CalnoroApplication.getInstance().removeActivity(this);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Gaining focus sets flag1 and clears flag2 through flag22, 21 fields in all; losing focus
        // clears only flag1 and leaves the others as they were. Both paths stamp
        // setDurationMillis.
        if (hasFocus) {
            CalnoroApplication.setDurationMillis(System.currentTimeMillis());

            CalnoroApplication.getInstance().flag1 = true;
            CalnoroApplication.getInstance().flag2 = false;
            CalnoroApplication.getInstance().flag3 = false;
            CalnoroApplication.getInstance().flag4 = false;
            CalnoroApplication.getInstance().flag5 = false;
            CalnoroApplication.getInstance().flag6 = false;
            CalnoroApplication.getInstance().flag7 = false;
            CalnoroApplication.getInstance().flag8 = false;
            CalnoroApplication.getInstance().flag9 = false;
            CalnoroApplication.getInstance().flag10 = false;
            CalnoroApplication.getInstance().flag11 = false;
            CalnoroApplication.getInstance().flag12 = false;
            CalnoroApplication.getInstance().flag13 = false;
            CalnoroApplication.getInstance().flag14 = false;
            CalnoroApplication.getInstance().flag15 = false;
            CalnoroApplication.getInstance().flag16 = false;
            CalnoroApplication.getInstance().flag17 = false;
            CalnoroApplication.getInstance().flag18 = false;
            CalnoroApplication.getInstance().flag19 = false;
            CalnoroApplication.getInstance().flag20 = false;
            CalnoroApplication.getInstance().flag21 = false;
            CalnoroApplication.getInstance().flag22 = false;
        } else {
            CalnoroApplication.getInstance().flag1 = false;
            CalnoroApplication.setDurationMillis(System.currentTimeMillis());
        }

    }






}
