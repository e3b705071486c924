package com.bririnex.shurpg;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.bririnex.shurpg.activity.QuickDialog;

import java.util.LinkedList;
import java.util.List;

/**
 * Application subclass holding game-wide state. Most values are static; getInstance returns the
 * system-created instance once it is created.
 */
public final class CalnoroApplication extends Application {
    public boolean flag1;
    public boolean flag2;
    public boolean flag3;
    public boolean flag4;
    public boolean flag5;
    public boolean flag6;
    public boolean flag7;
    public boolean flag8;
    public boolean flag9;
    public boolean flag10;
    public boolean flag11;
    public boolean flag12;
    public boolean flag13;
    public boolean flag14;
    public boolean flag15;
    public boolean flag16;
    public boolean flag17;
    public boolean flag18;
    public boolean flag19;
    public boolean flag20;
    public boolean flag21;
    public boolean flag22 = false;
    public boolean flag23 = false;
    public boolean flag24 = false;
    public boolean flag25 = false;
    public static int sFlag;
    public boolean mEnabled = true;
    /** Set by the gift-pack screen (calnoro01) when it opens and when it gets the focus. */
    public boolean doshowad;
    public QuickDialog mQuickDialog = null;
    private List<Activity> mActivities = new LinkedList<Activity>();
    private static CalnoroApplication sInstance;
    static  {
        // 版本信息，结果未使用
        "4.2版,QQ交流群：123456789".matches(".*[a-d].*");
        // Runs once when the class is first loaded, before any instance exists. The later field
        // initializer for sMapRebuildPending runs after this block, because static initializers run
        // in source order.
        System.loadLibrary("native-lib");
        sMapRebuildPending = false;
    }

    /**
     * Finishes every registered activity, skipping null entries. The process then always exits,
     * even if finishing one of them throws.
     */
    public void finishAllActivities() {
        flag22 = false;
        try {
            for (Activity activity: mActivities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This is in finally, so the process exits whether or not the loop completed.
            System.exit(0);
        }
    }


    /**
     * An activity added here removes itself with removeActivity when it is destroyed.
     */
    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * The context must be an Activity; any other Context fails the cast with a ClassCastException.
     */
    public static CalnoroApplication getApp(Context context) {
        return getApp(toActivity(context));
    }

    private static Activity toActivity(Context context) {
        return (Activity)context;
    }

    public static CalnoroApplication getApp(Activity activity) {
        return (CalnoroApplication)activity.getApplication();
    }

    private final GameBinder mSettings = new GameBinder();
    /**
     * Instance initializers run in source order. sPlayer is static and already set at this point.
     * mComponents must stay above mConnector because mConnector receives it.
     */
    public AppComponents mComponents = new AppComponents(this, sPlayer);
    public StartParams mConnector = new StartParams(sPlayer, mComponents, this);

    public AppComponents getComponents() {
        return mComponents;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mConnector.load();
    }

    /**
     * Call this before the activity sets its content view, because Android only accepts
     * requestWindowFeature before content is added.
     */
    public void setupWindow(Activity activity) {
        //去除标题栏
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean fullScreen = mSettings.fullScreen;
        Window window = activity.getWindow();
        if (fullScreen) {
            //设置全屏
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // A value of 0 under the FLAG_FULLSCREEN mask clears the flag, so the window leaves
            // full screen.
            window.setFlags(0,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static final ProtectedInt sFixedValue = new ProtectedInt(1081);

    /** A gift pack is paid for in WeChat and waits for the pay server's word (calnoro01). */
    public static boolean isDebug = false;

    /** The order number (ordersn) of that gift pack, and which pack it is (its token). */
    public static String userName = "";

    public static String userToken = "";

    public static int sChallengeWins = 0;


    private static int sBonusLevel = 30;

    private static int sStatus = 0;

    private static int sPower = 0;

    private static int sRetryCount = 0;
    private static String sPrimaryKey = "a";
    private static String sSecondaryKey = "a";
    private static String sSuffix = "b";

    private static List sOpponentSkills = null;

    private static List sOpponentAttributes = null;

    private static EntityId sChallengeOpponent = null;


    private static EntityId sSummonedPet = null;


    private static EntityId sChallengeTarget = null;

    private static int sLevel = 0;
    private static String sLevelTag = "0mo";


    private static int sItemCount = 0;


    private static ProtectedInt sCounter = new ProtectedInt(0);

    private static long sDuration = 0;


    public static void setDuration(long duration) {
        sDuration = duration;
    }


    private static double sLatitude = 0;


    private static double sLongitude = 0;


    private static boolean sDebug = false;


    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    private static int sMode = 0;

    public static void setMode(int mode) {
        sMode = mode;
    }


    public static boolean sMapRebuildPending = false;


    public static void setBonusLevel(int bonusLevel) {
        sBonusLevel = bonusLevel;
    }


    public static void setStatus(int status) {
        sStatus = status;
    }

    public static GameState sPlayer = new GameState();



    /**
     * Returns the system-created Application, set in onCreate; only before that (outside Android)
     * is an instance made here with new.
     */
    public static synchronized CalnoroApplication getInstance() {
        if (sInstance == null) {
            sInstance = new CalnoroApplication();
        }
        return sInstance;
    }


    public static void setChallengeWins(int count) {
        sChallengeWins = count;
    }

    public static void setPrimaryKey(String key) {
        sPrimaryKey = key;
    }
    public static void setSecondaryKey(String key) {
        sSecondaryKey = key;
    }

    public static void setSuffix(String suffix) {
        sSuffix = suffix;
    }

    public static void setRetryCount(int count) {
        sRetryCount = count;
    }


    public static void setPower(int power) {
        sPower = power;
    }

    public static void setOpponentSkills(List list) {
        sOpponentSkills = list;
    }

    public static void setOpponentAttributes(List list) {
        sOpponentAttributes = list;
    }


    public static void setChallengeOpponent(EntityId entity) {
        sChallengeOpponent = entity;
    }

    public static void setSummonedPet(EntityId entity) {
        sSummonedPet = entity;
    }

    public static void setChallengeTarget(EntityId entity) {
        sChallengeTarget = entity;
    }

    /**
     * The challenge opponent's leaderboard row (quota zedu, power keyzhanli01, user id zuserid),
     * kept for the challenge; nothing else in the game stores these.
     */
    private static int sQuota = 0;
    private static int sOpponentPower = 0;
    private static String sOpponentUserId = null;

    public static void setQuota(int quota) {
        sQuota = quota;
    }

    public static void setOpponentPower(int power) {
        sOpponentPower = power;
    }

    public static void setOpponentUserId(String userId) {
        sOpponentUserId = userId;
    }

    /**
     * The level and its tag are always written together so that getLevel can check them against
     * each other. For example, setLevel(5) stores 5 and "5mo".
     */
    public static void setLevel(int level) {
        sLevel = level;
        sLevelTag = String.valueOf(sLevel) + "mo";
    }

    /**
     * Replaces the wrapper object rather than changing the existing one.
     */
    public static void setCounter(int counter) {
        sCounter = new ProtectedInt(counter);
    }

    public static void setItemCount(int itemCount) {
    }

    public static void setDurationMillis(long durationMillis) {
    }


    /**
     * Reads the static field once into a local, so the null check and the call use the same
     * reference.
     */
    public static void refreshPlayer() {
        GameState player = sPlayer;
        if (player != null) {
            player.refresh();
        }
    }

    public static int getBonusLevel() {
        return sBonusLevel;
    }


    public static int getChallengeWins() {
        return sChallengeWins;
    }


    public static List getOpponentSkills() {
        return sOpponentSkills;
    }

    public static List getOpponentAttributes() {
        return sOpponentAttributes;
    }

    public static EntityId getChallengeOpponent() {
        return sChallengeOpponent;
    }


    public static EntityId getSummonedPet() {
        return sSummonedPet;
    }

    public static EntityId getChallengeTarget() {
        return sChallengeTarget;
    }

    public static int getPower() {
        return sPower;
    }

    // 标记与数值不一致时视为被篡改，返回0
    public static int getLevel() {
        // If sLevel was changed without updating sLevelTag, the values disagree and 0 is returned
        // instead of the level.
        if (!(sLevelTag.equals(String.valueOf(sLevel) + "mo"))) {
            return 0;
        }
        return sLevel;
    }


    public static int getItemCount() {
        return sItemCount;
    }

    public static long getDuration() {
        return sDuration;
    }


    public static int getCounter() {
        return sCounter.getValue();
    }

    public static double getLongitude() {
        return sLongitude;
    }
    public static double getLatitude() {
        return sLatitude;
    }


    public static int getMode() {
        return sMode;
    }

    public static int getRetryCount() {
        return sRetryCount;
    }

    public static int getStatus() {
        return sStatus;
    }

    public static String getPrimaryKey() {
        return sPrimaryKey;
    }
    public static String getSecondaryKey() {
        return sSecondaryKey;
    }
    public static String getSuffix() {
        return sSuffix;
    }

    public static String getLevelTag() {
        return sLevelTag;
    }

    public GameState getPlayer() {
        return sPlayer;
    }


    public GameBinder getSettings() {
        return mSettings;
    }

    public StartParams getConnector() {
        return mConnector;
    }


    /**
     * True only once the player's data has been assigned.
     */
    public boolean isPlayerReady() {
        return sPlayer.renderState != null;
    }


    public static boolean isDebug() {
        return sDebug;
    }
}
