/*
 * Acts as the Android host activity for a libGDX game and as a static hub the game calls into.
 * onCreate publishes the one instance in mainActivity, and the static helpers reach it through
 * get(). Lifecycle callbacks are passed on to the platform, analytics and optional store. onCreate
 * opens one main preferences file plus four indexed ones and asks the platform for server time.
 * That server time anchors the daily-bonus streak, kept in preferences slot 1, and the daily
 * repeating alarms. Ad, rating and purchase requests are turned into messages posted to the
 * platform or billing handlers.
 */
package com.misalix.entry;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.sponsorpay.SponsorPay;
import com.tapjoy.TapjoyConnect;

import java.util.Date;
import java.util.Hashtable;

public class DoodleGame extends AndroidApplication implements DBI {
    /**
     * Abstract base for the items passed to initGoods; concrete subclasses can call
     * checkAndSetAdFree with an integer.
     */
    protected abstract static class MyGoods extends Goods {
        protected MyGoods(String productId) {
            super(productId);
        }
        /**
         * Turns ads off for any n that is not a multiple of 6. For example, n = 7 gives 7 % 6 = 1
         * and calls setAdFree, while n = 12 gives 0 and does nothing. For negative n Java's
         * remainder is zero or negative, so nothing happens.
         */
        protected void checkAndSetAdFree(final int n) {
            if (n % 6 > 0) {
                DoodleGame.setAdFree();
            }
        }
    }
    /**
     * Set in onCreate; every static helper goes through get(), so none may run before the activity
     * is created.
     */
    public static DoodleGame mainActivity = null;
    public static DoodleGame get() {
        return mainActivity;
    }
    private final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
    private final String GA_ID = "YOUR_GA_TRACKING_ID";
    private final String ADMOB_ID = "YOUR_ADMOB_AD_UNIT_ID";
    /**
     * Key handed to the Store built in initGoods.
     */
    private final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    // TapJoy
    public String getTapjoyID() { return null;}
    public String getTapjoySID() { return null;}
    /**
     * Returning null makes initFyber skip the start call on every resume.
     */
    public String getFyberID() {
        return null;
    }
    /**
     * Window flags must be changed on the UI thread, so the change is posted with runOnUiThread
     * and callers may run on the game thread.
     */
    public static void KeepScreenOn(final boolean on) {
        final DoodleGame g = get();
        g.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (on) {
                    g.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    g.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The IDs are handed over before Platform.onCreate so they are already in place when it
        // runs.
        Platform.setFull_Admob_ID(ADMOB_ID);
        Platform.setGoogleAnalyticsID(GA_ID);
        Platform.onCreate(this, true);
        // From here on the static helpers such as getPref, setRate and buyGoods can reach this
        // activity.
        mainActivity = this;
        try {
            // The main key-value file is named after the package plus ".db" and backs the DBI
            // getters and setters below.
            preferences = getSharedPreferences(getPackageName() + ".db", Context.MODE_PRIVATE);
            // Four extra files are named "." + index + package + ".db"; getPref(int) hands them
            // out, and slot 1 holds the daily-bonus data.
            prefs = new SharedPreferences[4];
            for(int i = 0; i<prefs.length; ++i) {
                prefs[i] = getSharedPreferences("." + i + getPackageName() + ".db", Context.MODE_PRIVATE);
            }
            // The listener routes the reply to onReceivedTime, and it is registered before the
            // request below so the reply has somewhere to go.
            Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {

                @Override
                public void onServerTimeRecived(long servertime) {
                    onReceivedTime(servertime);
                }
            });
            Platform.getServerTime();
        } catch (Exception e) {
            // A failure here is only printed, which can leave preferences or prefs null.
            e.printStackTrace();
        }
        // store is non-null only once initGoods has run; otherwise billing setup is skipped.
        if (store !=null) store.onCreate(this);
        initTapJoy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Platform.onDestroy();
        if (store != null) store.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, FLURRY_ID);
        Platform.onStart();
        // Both alarms are re-armed each time the activity becomes visible, using the current claim
        // state for the bonus alarm.
        initNotification();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        Platform.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Platform.onPause();
    }

    protected void onResume() {
        super.onResume();
        Platform.onResume();
        initFyber();
    }

    private void initTapJoy() {
        // Both IDs are needed; the flag map asks Tapjoy to skip its advertising-id check.
        if(getTapjoyID() !=null && getTapjoySID() != null){
            Hashtable<String, String> connectFlag = new Hashtable<String, String>();
            connectFlag.put("disable_advertising_id_check", "true");
            TapjoyConnect.requestTapjoyConnect(getApplicationContext(), getTapjoyID(), getTapjoySID(), connectFlag);
        }
    }

    private void initFyber(){
        if(getFyberID() !=null){
            try {
                SponsorPay.start(getFyberID(), null, null, this);
            } catch (RuntimeException e) {
                log("FYBER", e.getLocalizedMessage());
            }
        }
    }

    /** 退出游戏 */
    public static void myFinish() {
        get().finish();
    }

    // 是否获得焦点
    public static boolean isFocused() {
        return get().isFocused;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Landscape is requested again each time focus returns, and music pauses on focus loss and
        // resumes on regain. Audio may not be set up yet, hence the null checks.
        isFocused = hasFocus;
        Audio audio = Audio.getInstance();
        if (hasFocus) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (audio != null) audio.resumeMusic();
        } else {
            if (audio != null) audio.pauseMusic();
        }
    }

    /**
     * Tracks window focus; it stays false until the first focus callback.
     */
    boolean isFocused = false;

    // 查询onActivityResult
    public void onActivityResult(int request, int response, Intent data) {
        // A result the store does not take, or any result when no store was set up, goes to the
        // superclass.
        if (store == null || !store.onActivityResult(request, response, data))
            super.onActivityResult(request, response, data);
    }

    public void lazyInit() {
         // Restores the rating flag from the main file, so preferences must already be open.
         hasRated = getBool("hasRated", false);
    }
////////////////////////////////////////////Time///////////////////////////////////
    private long serverTime = -1;
    /**
     * Device uptime in milliseconds when a valid server time arrived; 0 until then, while
     * serverTime stays -1.
     */
    private long elapTime = 0;

    void onReceivedTime(long servertime) {
        Log.e("ServerTime", "ServerTime: "+ servertime);
        // A negative reply means failure and leaves both fields unchanged. Adding the zone offset
        // in seconds makes the later divisions by 86400 split days at local midnight instead of
        // UTC midnight.
        if (servertime < 0) {
            Log.e("ServerTime", "Get ServerTime failed, you should ues local time instead.");
        } else {
            // 加上时区偏移，转换为本地时间
            DGlobalPrefences.serverTime = servertime + DGlobalPrefences.GetTimeZoneOffsetSecond();
            serverTime = DGlobalPrefences.serverTime;
            // The device's elapsed time when it came, the anchor for later current times.
            elapTime = SystemClock.elapsedRealtime();
        }
    }

    private long getLastBonusTime() {
        // -1 means no bonus has ever been claimed; reading slot 1 needs prefs to have been opened
        // in onCreate.
        return get().getPref(1).getLong("bonusTime1", -1);
    }

    /**
     * Returns the stored streak only while it is still alive, meaning the day numbers (seconds /
     * 86400) of now and of the last claim are equal or one apart. For example, last claim day
     * 19000 and now day 19001 give n = 1, so the stored count is kept. Now day 19003 gives n = 3
     * and a result of 0. With no claim stored the result is 0.
     */
    public int getBonusCount() {
        int i;
        long bt = getLastBonusTime();
        if (bt <= 0) i = 0; else {
            i = get().getPref(1).getInt("bonusCount", 0);
            long n = serverTime/86400 - bt/86400;
            if (n != 0 && n != 1) {
                i = 0;
            }
        }
        return i;
    }

    public void setBonusDay() {
        // Does nothing until server time is known. A first claim (bt = -1) or a claim on the next
        // day (n = 1) adds one, and a gap of more than one day restarts at 1. A second claim on
        // the same day (n = 0) keeps the count but rewrites the time. For example, count 3 with
        // last day 100 and today 101 gives 4; today 104 gives 1.
        if (serverTime > 0) {
            SharedPreferences sp = get().getPref(1);
            int bc = sp.getInt("bonusCount", 0);
            long bt = getLastBonusTime();
            long n = serverTime/86400 - bt/86400;
            if (n == 1 || bt < 0) ++bc;
            else if (n > 1) bc = 1;
            // Count and time go into one commit so they are stored together.
            sp.edit().putInt("bonusCount", bc).putLong("bonusTime1", serverTime).commit();
        }
    }

    public boolean isClaimedToday() {
        long bt = getLastBonusTime();
        // Before server time arrives, -1 / 86400 is 0 in Java, so any real stored claim compares
        // unequal and the result is false.
        return bt > 0 && serverTime / 86400 == bt / 86400;
    }

    public static long getStartedServerTime() {
        // Returns -1 before a valid server time arrives.
        return get().serverTime;
    }
    public static long getStartedElapseTime() {
        // Returns 0 before a valid server time arrives.
        return get().elapTime;
    }
/////////////////////////////ServerTime////////////////////////////////////////////
    ///////////////////////////////////AdFree/////////////////////////////////////
    public static void setAdFree() {
        DoodleGame game = get();
        // Because isAdFree returns false in this class, each call reaches onAdFree unless a
        // subclass overrides isAdFree.
        if (!game.isAdFree()) {
            game.onAdFree();
        }
    }

    public boolean isAdFree() {
        // The show methods and closeFeatureView check this, so overriding it to return true
        // suppresses them.
        return false;
    }

    ////////////////////////////////Rating////////////////////////////////////////////
    private boolean hasRated = false;

    public static boolean hasRated() { return get().hasRated; }

    public static void setRate() {
        DoodleGame g = get();
        // The flag is written only once and committed to the main file, so lazyInit restores it on
        // the next launch.
        if (!g.hasRated) {
            g.hasRated = true;
            g.setBool("hasRated", true);
        }
    }

    public static void rate() {
        // Marks the app as rated before trying to open the store page, so the flag is set even if
        // no app handles the market link. Any failure to launch is only printed.
        setRate();
        get().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse("market://details?id=" + get().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    get().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void more() {
        Activity act = get();
        Platform.getHandler(act).sendEmptyMessage(2);
    }

    ///////////////////////////////////Rating//////////////////////////////////////
    ///////////////////////////FullScreen////////////////////////////////////

    public static boolean isShowingAd() {
        // True while either full-screen ad variant is on screen.
        return Platform.isFullScreenShowing() || Platform.isFullScreenSmallShowing();
    }

    public static boolean isAdReady() {
        // Only the readiness of the small full-screen variant is checked.
        return Platform.isFullScreenSmallIsReady();
    }

    public static void showFullAd() {
        DoodleGame act = get();
        if (!act.isAdFree()) {
            Platform.getHandler(act).sendEmptyMessage(9);
            // This is reported when the request is posted, not when an ad actually appears.
            MyFlurry.onShowFullAd();
        }
    }

    public static void showExitFullAd(boolean show) {
        DoodleGame act = get();
        if (!act.isAdFree()) {
            // The boolean travels as the message object.
            Message msg = Platform.getHandler(act).obtainMessage(17, show);
            Platform.getHandler(act).sendMessage(msg);
        }
    }

    public static void closeFullAd() {
        Activity act = get();
        Platform.getHandler(act).sendEmptyMessage(16);
    }

    public static void closeExitFullAd() {
        // Sends the same message as closeFullAd.
        closeFullAd();
    }

    /**
     * Mirrors only what this class requested and is not read back from the platform.
     */
    boolean isShowingFeatureview_ = false;
    /**
     * Bounds sent as the message object with each show request.
     */
    Rect featureview_rect = new Rect(150, 400, 650, 480);
    public boolean isShowingFeatureview() { return isShowingFeatureview_; }
    public static void showFeatureView() {
        DoodleGame act = get();
        if (!act.isAdFree()) {
            // Message code 5 carries 14 and 12 as arg1 and arg2 and the rect as obj.
            Message.obtain(Platform.getHandler(act),
                5, 14, 12, act.featureview_rect).sendToTarget();

            act.isShowingFeatureview_ = true;
        }
    }

    public static void closeFeatureView() {
        DoodleGame act = get();
        if (!act.isAdFree()) {
            Platform.getHandler(act).sendEmptyMessage(6);

            act.isShowingFeatureview_ = false;
        }
    }

    public void onAdFree() {
        // Sends the same two messages as closeFeatureView and closeFullAd, without their ad-free
        // checks.
        Platform.getHandler(this).sendEmptyMessage(6);
        Platform.getHandler(this).sendEmptyMessage(16);
    }
    //////////////////FullScreen////////////////////////////////////////////

    /////////////////////////////Setting & Data /////////////////////////////
    protected SharedPreferences preferences = null;
    protected SharedPreferences prefs[] = null;
    public static SharedPreferences getPref() {
        DoodleGame g = get();
        // Opens the main file lazily if onCreate did not; the indexed files have no such fallback.
        if (g.preferences == null) {
            g.preferences = g.getSharedPreferences(g.getPackageName() + ".db", Context.MODE_PRIVATE);
        }
        return g.preferences;
    }
    public SharedPreferences getPref(int i) {
        SharedPreferences ret = null;
        // Returns null for an index outside 0..3 or when prefs was never built.
        if (prefs != null && i >=0 && i < prefs.length) {
            ret = prefs[i];
        }
        return ret;
    }
    /////////////////////////////Setting & Data /////////////////////////////

    public void enableNotification() {

    }

    public void initNotification() {
        // Alarm 1 fires daily at 12:00 local time and skips today if the bonus is already claimed.
        // Alarm 2 is given hour 64, which is 16:00 two days after today's midnight, and then
        // repeats daily. Re-setting it on each start pushes it out again.
        setNotification(1, "Daily bonus is ready!", 12, 24 * 3600 * 1000, isClaimedToday());
        setNotification(2, "Come back, my friend!", 2 * 24 + 16, 24 * 3600 * 1000, false);

    }

    protected void cancelNotification() {
        cancelNotification(1);
        cancelNotification(2);
    }

    public void onClaimDailyBonus() {
        setBonusDay();
    }

    /**
     * Finds today's local midnight as now minus the time since midnight, then adds hour hours. It
     * pushes the start one interval later if that hour has begun today or next is set. For
     * example, at 14:30 with hour 12 the start is midnight + 12h, and 14 >= 12 moves it to
     * tomorrow at 12:00. The id is both the extra and the request code, so each id keeps its own
     * alarm and setting it again replaces the old one.
     */
    void setNotification(int id, String msg, int hour, long interval, boolean next) {
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, MyReceiver.class).setAction(MyReceiver.class.getName());
        intent.putExtra("id", id);
        intent.putExtra("title", "Arthur");
        intent.putExtra("msg", msg);

        Time t = new Time();
        t.setToNow();
        long currentMili = (t.hour * 3600 + t.minute * 60 + t.second) * 1000;
        long startTime = System.currentTimeMillis() + hour *3600 *1000 - currentMili;
        if (t.hour >= hour || next) startTime += interval;
        Date date = new Date(startTime);
        String str = "setNotification id=" + id;
        str += date.toString();
        Gdx.app.log("Arthur", str );
        // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm is due.
        am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, interval,
            PendingIntent.getBroadcast(this, id , intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public void cancelNotification(int id) {
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Extras play no part in PendingIntent matching, so an intent with the same component and
        // action plus the same id finds the alarm set earlier.
        Intent intent = new Intent(this, MyReceiver.class).setAction(MyReceiver.class.getName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id , intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pendingIntent);
    }


    ///////////////////////////Setting & Data//////////////////////////////////
    public static int getInt(SharedPreferences sp, String key, int defaultValue) {
        // These static helpers work on any file passed in, such as getPref(1), and each setter
        // commits synchronously.
        return sp.getInt(key, defaultValue);
    }
    public static long getLong(SharedPreferences sp, String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }
    public static float getFloat(SharedPreferences sp, String key, float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }
    public static boolean getBool(SharedPreferences sp, String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }
    public static String getString(SharedPreferences sp, String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }
    public static void setInt(SharedPreferences sp, String key, int v) {
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt(key, v);
        ed.commit();
    }

    public static void setLong(SharedPreferences sp, String key, long v) {
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong(key, v);
        ed.commit();
    }

    public static void setFloat(SharedPreferences sp, String key, float v) {
        SharedPreferences.Editor ed = sp.edit();
        ed.putFloat(key, v);
        ed.commit();
    }

    public static void setBool(SharedPreferences sp, String key, boolean b) {
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(key, b);
        ed.commit();
    }

    public static void setString(SharedPreferences sp, String key, String v) {
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(key, v);
        ed.commit();
    }

    @Override
    public int getInt(String key, int defaultValue) {
        // The DBI methods use the preferences field directly, unlike the static getPref, so they
        // need onCreate to have opened it.
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defV) {
        return preferences.getLong(key, defV);
    }

    @Override
    public float getFloat(String key, float def) {
        return preferences.getFloat(key, def);
    }

    @Override
    public boolean getBool(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    @Override
    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    @Override
    public void setInt(String key, int v) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(key, v);
        ed.commit();
    }

    @Override
    public void setLong(String key, long v) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putLong(key, v);
        ed.commit();
    }

    @Override
    public void setFloat(String key, float v) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putFloat(key, v);
        ed.commit();
    }

    @Override
    public void setBool(String key, boolean b) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean(key, b);
        ed.commit();
    }

    @Override
    public void setString(String key, String v) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(key, v);
        ed.commit();
    }
    ///////////////////////////Setting & Data//////////////////////////////////

    @Override
    public int getCurrentChan() {
        // A single channel is reported, with current index 0 and size 1; select ignores its
        // argument.
        return 0;
    }

    @Override
    public int getChanSize() {
        return 1;
    }

    @Override
    public void select(int chan) {

    }

    ///////////////////////////Store /////////////////////////////

    private Store store = null;
    /**
     * store, billHandler and goods stay null until initGoods gets a non-null array, and until then
     * buyGoods and the lifecycle hooks skip billing.
     */
    private Handler billHandler = null;
    private MyGoods[] goods = null;

    protected void initGoods(MyGoods[] gooods){
        // A null array is ignored and leaves any earlier store in place.
        if (gooods == null) return;
        this.goods = gooods;
        store = new Store(base64EncodedPublicKey, this.goods);
        billHandler = store.getBillingHandler();
    }

    public static void buyGoods(int i) {
        DoodleGame g = get();
        Gdx.app.log("Mario", "buy good id = "+ i);
        if (g.billHandler !=null) {
            // The index is sent as the message code; the flag is raised before posting so it is
            // already set when the handler acts.
            g.waitingBuyAck = true;
            g.billHandler.sendEmptyMessage(i);
        }
    }

    /**
     * Set by buyGoods; nothing in this class clears it.
     */
    protected boolean waitingBuyAck = false;
}
