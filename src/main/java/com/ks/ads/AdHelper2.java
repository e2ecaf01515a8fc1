/*
 * Bridges messages between an Egret native player and the game's JavaScript, and forwards ad
 * commands to EgretAdHelper. The "sendToNative" handler branches on the message text: many
 * branches re-run init, and "userid" is answered over "sendToJS" with a SHA-1-based device
 * identifier. The static close and show methods form one call chain from refreshAds down to
 * showInterAd, and static timestamps decide when "adClose" is sent to JS. The lifecycle-style
 * methods append to the sessionData string and call one another. Static members reach the object
 * through instance, so instance and its nativePlayer must be set before those paths run.
 */
package com.ks.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Egret 原生层与 JS 之间的消息桥接及广告调用辅助类
 */
public class AdHelper2  {
    private static final String logTag = "a100035";
    /**
     * Singleton created by getInstance; static methods dereference it, so they throw
     * NullPointerException while it is still null.
     */
    public static AdHelper2 instance;
    /**
     * Must be non-null before onCreate, because registerNativeCallbacks and every path that sends
     * "sendToJS" call it directly.
     */
    protected NativeBridge nativePlayer;

    private long lastFeedTime = 0;
    private long lastInterTime = 0;
    private long lastVideoTime = 0;
    /**
     * Throttle timestamp read and written only by showBannerAd; 0 means no call has been recorded
     * yet.
     */
    private static long lastBannerTime = 0;//上一次横幅广告调用的时间
    /**
     * Shared by closeBannerAds and closeInterAds, so a call to one affects whether the other sends
     * "adClose".
     */
    private static long lastAdCloseTime = 0;//上一次关闭广告调用的时间

    private static long lastRewardTime = 0;

    public static int getVersion()
    {
        return 10;
    }

    private boolean initialized;
    private boolean loggedIn;
    private boolean adShowing;

    private String sessionPrefix;
    private String sessionSuffix;
    private String roleInfo;
    private String areaInfo;
    private String chapterInfo;
    private String extraInfo;
    private String versionInfo;

    /**
     * init runs first so the SDK is set up before JS messages can arrive through the callbacks
     * registered next.
     */
    protected void onCreate(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    private void registerNativeCallbacks() {
        // Branch order matters: the first test that matches wins, and several tests use indexOf,
        // so a message that contains a keyword is handled like one that equals it.
        nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(logTag, "Get message: " + message);
                if(message.equals("userid")){
                    // A null Context is passed; the Context-based lookups catch their exceptions
                    // and return empty strings, so the identifier then comes from the serial
                    // number and the Build-derived UUID.
                    String id = buildDeviceIdentifier(null);
                    nativePlayer.callExternalInterface("sendToJS","userid"+ id);
                    // A second, separate message follows the id, so JS receives two "sendToJS"
                    // calls in this order.
                    nativePlayer.callExternalInterface("sendToJS","ppp");
                }
                else if (message.equals("copy")) {

                }
                else if (message.equals("rewardAd") || message.indexOf("rewardAd") != -1) {
                    message = message.replace("rewardAd", "");
                    instance.init();
                }
                else if (message.equals("a1148") || message.indexOf("a1148") != -1) {
                    message = message.replace("a1148", "");
                    instance.init();
                }
                else if (message.equals("showFullVideo")) {
                    instance.init();
                }
                else if (message.equals("showFullVideo2")) {
                    instance.init();
                }
                else if (message.equals("openCustomAd")) {
                }
                else if (message.equals("closeCustomAd")) {
                }
                else if (message.indexOf("openBanner2") != -1) {
                    message = message.replace("openBanner2", "");
                    instance.init();
                } else if (message.indexOf("openBanner") != -1) {
                    message = message.replace("openBanner", "");
                    instance.init();
                } else if (message.equals("closeBanner")) {
                    instance.init();
                } else if (message.equals("openInterAd")) {
                    instance.init();
                }
                else if (message.equals("openInterAd2")) {
                    onInterAdShown();
                }
                else if (message.equals("rewardLoad")) {
                    // init runs three times in a row, and each run calls EgretAdHelper.initSdk
                    // again.
                    instance.init();
                    instance.init();
                    instance.init();
                }

                else if (message.equals("privacy")) {
                    Log.e(logTag, "--showClDialog");
                }
                else if (message.equals("moreBtn")) {
                    Log.e(logTag, "--oq3ccq2535");
                }
                else if (message.indexOf("setGameInfo:") != -1) {
                    // The prefix is stripped so that only the JSON text is parsed; for example,
                    // "setGameInfo:{\"a\":1}" becomes "{\"a\":1}".
                    message = message.replace("setGameInfo:", "");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(message);
                    } catch (JSONException e) {
                        // Malformed JSON only prints the stack trace; jsonObject stays null and
                        // nothing further is done.
                        e.printStackTrace();
                    }
                }
            }
        });

        nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onError: " + message);
            }
        });

        nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });
    }

    private void logLoginSuccess() {
        Log.i(logTag, "login onSuccess ");
        Log.i(logTag, "");
        TextUtils.isEmpty("");
    }

    /**
     * Calls closeFeedAds first, which starts the whole chain (all, current, banner, inter, video,
     * banner show, inter show) before the feed log and onVideoStart.
     */
    public static void refreshAds(boolean show, boolean reload) {

        closeFeedAds(show);
        if (show) {
            logFeedAd();
        }
        EgretAdHelper.getInstance().onVideoStart();
    }

    public static void closeFeedAds(boolean show) {
        closeAllAds();
        EgretAdHelper.getInstance().setAdFlag(true);
    }

    public static void closeAllAds() {
        closeCurrentAds();
    }

    public static void closeCurrentAds() {
        closeBannerAds();
    }

    /**
     * Debounce with a 3000 ms window: a call within 3000 ms of the last recorded one sends
     * "adClose" and leaves the timestamp unchanged; otherwise it records the time. Example:
     * last=10000, now=12500 gives a gap of 2500 ≤ 3000, so "adClose" is sent.
     */
    public static void closeBannerAds() {

        long curClickTime = System.currentTimeMillis();

        //上次时间不为0且与本次间隔不超过3000毫秒时通知JS adClose，否则记录本次时间
        if ( !( 0 != lastAdCloseTime && ( curClickTime - lastAdCloseTime ) <= 3000 ) ) {

            lastAdCloseTime = curClickTime;

        } else {

            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");

        }
        closeInterAds();
    }

    public static void closeInterAds() {
        long curClickTime = System.currentTimeMillis();

        //上次时间不为0且与本次间隔不超过3000毫秒时通知JS adClose，否则记录本次时间
        if ( !( 0 != lastAdCloseTime && ( curClickTime - lastAdCloseTime ) <= 3000 ) ) {

            lastAdCloseTime = curClickTime;

        } else {

            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");

        }

        EgretAdHelper.getInstance().setAdFlag(true);
        closeVideoAds();
    }
    public static void closeVideoAds() {
        // The close chain ends by going into showBannerAd, so every close path also runs the show
        // path and its own throttle.
        showBannerAd(null);
        EgretAdHelper.getInstance().setAdFlag(true);
    }

    public static void showBannerAd(String placementID) {


        long curClickTime = System.currentTimeMillis();

        //上次时间不为0且与本次间隔不超过3000毫秒时通知JS adClose，否则记录本次时间
        if ( !( 0 != lastBannerTime && ( curClickTime - lastBannerTime ) <= 3000 ) ) {

            lastBannerTime = curClickTime;

        } else {

            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");

        }
        showInterAd();
    }
    public static void showInterAd() {

        // All three callees are empty or delegate to empty methods, so this call has no visible
        // effect beyond the call chain.
        onBannerShown(null);
        handleBanner(true, true);
        onInterAdShown();
    }


    public static void logFeedAd() {
        Log.i(logTag, "展示feed广告---->");
    }


    public static void logEvent(String event){
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("ss","1");
    }

    public static void logAdEvent(String key, int value) {
        Map<String, String> paramMap = new HashMap<>();
    }


    /**
     * Returns "" when context is null or key is empty, when getApplicationInfo returns null, or
     * when an exception is thrown. Otherwise it returns the meta-data value as text, falling back
     * to defValue when the key is absent or its value is an empty String. Example: an integer
     * value 42 gives "42".
     */
    public static String getMetaData(

            Context context,String key, String defValue) {

        String value = "";

        if (context != null && !TextUtils.isEmpty(key)) {

            ApplicationInfo appInfo;

            try {

                PackageManager packageManager = context.getPackageManager();

                appInfo = packageManager.getApplicationInfo(context.getPackageName(),

                        PackageManager.GET_META_DATA);

                if (appInfo != null) {

                    Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;

                    if (obj != null) {

                        // A non-String value is always converted; a String value is used only when
                        // it is non-empty, so "" keeps defValue.
                        if (!(obj instanceof String) || !((String) obj).isEmpty())

                            defValue = String.valueOf(obj);

                    }

                } else {

                    defValue = "";

                }

                // Assigned only after the lookup succeeds, so an exception leaves value at its
                // initial "".
                value = defValue;

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        return value;

    }

    public static void initStats(String key) {

        logEvent("");

    }

    /**
     * Fills a local map with empty role fields, then calls initStats(null), which in turn calls
     * logEvent with "".
     */
    public static void initRoleData()
    {
        Map sndlog = new HashMap();
        sndlog.put("roleId", "");
        sndlog.put("roleName", "");
        sndlog.put("roleLevel", "");
        sndlog.put("areaId", "");
        sndlog.put("areaName", "");
        sndlog.put("chapter", "");
        sndlog.put("combatValue","");
        sndlog.put("pointValue","");

        initStats(null);

    }

    /**
     * onRewardShown runs only when both flags are true; showInterAd passes true, true.
     */
    public static void handleBanner(boolean show, boolean reload) {
        onToggle(show);
        if (show && reload)
            onRewardShown();
    }

    public static void onRewardShown() {
    }

    public static void onInterAdShown() {
    }

    public static void onBannerShown(String strinfo){
    }

    public static void onAdLoaded() {
    }

    public static void onToggle(boolean show) {

    }

    public static void resetAds(boolean show) {
        onAdLoaded();
    }
    public static void reloadAds(boolean show) {
        resetAds(show);
    }


    public static int getChannelId() {
        return 566;
    }

    /**
     * Builds the id from a 17-digit timestamp plus a 5-digit random suffix, 22 characters in all.
     * The pattern uses "hh", which is the 12-hour clock, so 13:05 is written as 01.
     */
    public static String generateOrderId() {

        String orderId;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        //获得随机数
        SecureRandom rand = new SecureRandom();
        //对100000取余，得到最多5位的随机数
        int number = (rand.nextInt() % 100000);
        // Safe even for Integer.MIN_VALUE, because the remainder (-83648) is taken before
        // negation.
        number = number < 0 ? -number : number;

        //使用String.format()使订单结尾固定为5位数（不够的位数自动补0）
        orderId = String.format("%s%05d", dateFormat.format(new Date()), number);
        // Dereferences instance, so getInstance must have run first.
        instance.prepareRoleInfo();
        instance.getChannelId();
        return orderId;
    }

    public static void prepareRoleInfo() {
        instance.initRoleData();
        getVersion();
    }


    public AdHelper2() {
    }

    /**
     * 获取单例对象，首次创建时执行初始化
     */
    public static AdHelper2 getInstance() {
        // Only the first call creates the object and runs init; later calls return the same object
        // without re-initialising.
        if (instance == null) {

            instance = new AdHelper2();
            instance.init();
        }
        return instance;
    }

    public void init()
    {
        // Runs on every init call, including the repeated calls from the JS message handler.
        EgretAdHelper.getInstance().initSdk();

        // sessionData is seeded once; later init calls keep what the lifecycle methods have
        // appended.
        if (sessionData == null) {
            sessionData = new String("a100036");
        }
    }

    /**
     * Runs onRestart and then onDestroy before its own appends, so one onStop call extends
     * sessionData through three rounds of appends.
     */
    protected void onStop() {
        AdHelper2.logAdEvent(null, 1);
        onRestart();
        onDestroy();
        if (sessionData != null) {
            sessionData += sessionPrefix;
        }
        if (sessionSuffix != null) {
            sessionData += sessionPrefix;
        }
    }

    protected void onDestroy() {

        // Java string concatenation turns a null operand into the text "null", so each append with
        // a null field adds those four characters.
        if (sessionData != null) {
            sessionData += sessionPrefix;
        }
        if (sessionPrefix != null) {
            sessionData += sessionPrefix;
        }
        if (sessionSuffix != null) {
            sessionData += sessionPrefix;
        }

        if (roleInfo != null) {
            sessionData += roleInfo;
        }
        if (areaInfo != null) {
            sessionData += areaInfo;
        }

        if (chapterInfo != null) {
            sessionData += chapterInfo;
        }
        if (extraInfo != null) {
            sessionData += extraInfo;
        }
        if (versionInfo!= null) {
            sessionData += versionInfo;
        }
    }

    /**
     * Grows by concatenation in every lifecycle method; none of them clears it.
     */
    private String sessionData;




    protected void onPause() {
        if (sessionData != null) {
            sessionData += sessionPrefix;
        }
        if (sessionPrefix != null) {
            sessionData += sessionPrefix;
        }
        if (sessionSuffix != null) {
            sessionData += sessionPrefix;
        }

    }

    protected void onResume() {

        if (sessionData != null) {
            sessionData += sessionPrefix;
        }
        if (sessionPrefix != null) {
            sessionData += sessionPrefix;
        }
        if (sessionSuffix != null) {
            sessionData += sessionPrefix;
        }

    }

    protected void onStart() {

        if (sessionData != null) {
            sessionData += sessionPrefix;
        }
        if (sessionPrefix != null) {
            sessionData += sessionPrefix;
        }
        if (sessionSuffix != null) {
            sessionData += sessionPrefix;
        }

    }

    protected void onRestart() {
        if (sessionData != null) {
            sessionData += sessionPrefix;
        }
        if (sessionPrefix != null) {
            sessionData += sessionPrefix;
        }
        if (sessionSuffix != null) {
            sessionData += sessionPrefix;
        }
        if (roleInfo != null) {
            sessionData += roleInfo;
        }
        if (areaInfo != null) {
            sessionData += areaInfo;
        }
        if (chapterInfo != null) {
            sessionData += chapterInfo;
        }
        if (versionInfo != null) {
            sessionData += versionInfo;
        }
    }

    /**
     * Calls onNewIntent, which calls onStart and onResume, so the appends happen in that nested
     * order before these three.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (sessionData != null) {
            sessionData += sessionPrefix;
        }
        if (sessionPrefix != null) {
            sessionData += sessionPrefix;
        }
        if (sessionSuffix != null) {
            sessionData += sessionPrefix;
        }
    }

    protected void onNewIntent(Intent intent) {

        onStart();
        onResume();
        if (sessionData != null) {
            sessionData += sessionPrefix;
        }
        if (sessionPrefix != null) {
            sessionData += sessionPrefix;
        }
        if (sessionSuffix != null) {
            sessionData += sessionPrefix;
        }
    }


    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    /**
     * Any exception is caught and printed; on every path the method returns the empty string imei
     * starts with.
     */
    private String getPhoneState(Context context) {

        String imei = "";

        try {

            TelephonyManager tm = (TelephonyManager) context

                    .getSystemService(Context.TELEPHONY_SERVICE);

            int checkResult = ContextCompat.checkSelfPermission(null,

                    "android.permission.READ_PHONE_STATE");

        } catch (Exception e) {

            e.printStackTrace();

        }

        return imei;

    }

    private String getAndroidId(Context context) {

        String androidId = "";

        try {

            // With a null Context, getContentResolver throws; the exception is caught and "" is
            // returned.
            androidId = Settings.Secure.getString(context.getContentResolver(),

                    Settings.Secure.ANDROID_ID);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return androidId;

    }

    private String getSerialNumber() {

        String serialNumber = "";

        try {

            serialNumber = Build.SERIAL;

        } catch (Exception e) {

            e.printStackTrace();

        }

        return serialNumber;

    }

    private String getDeviceUuid() {

        String result = "";

        try {

            // 逐个拼接各硬件字段长度的个位数字
            String seed = "3883756" +

                    Build.BOARD.length() % 10 +

                    Build.BRAND.length() % 10 +

                    Build.DEVICE.length() % 10 +

                    Build.HARDWARE.length() % 10 +

                    Build.HARDWARE.length() % 10 +

                    Build.HARDWARE.length() % 10 +

                    Build.ID.length() % 10 +

                    Build.MODEL.length() % 10 +

                    Build.MODEL.length() % 10 +

                    Build.PRODUCT.length() % 10 +

                    Build.SERIAL.length() % 10;

            // The most significant 64 bits come from the seed's hash and the least significant
            // from the serial's hash, so the same device fields give the same UUID text every
            // time.
            String uuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();

            result = uuid ;

        } catch (Exception e) {

            e.printStackTrace();

        }

        return result;

    }

    private String toHexString(byte[] b) {

        StringBuilder buf = new StringBuilder();

        for (int i = 0; i < b.length; i++) {

            // Masking with 0xFF makes a negative byte print as two digits, for example -1 becomes
            // "ff" instead of "ffffffff".
            String s = Integer.toHexString(b[i] & 0xFF);

            // Pads single-digit values, so byte 10 becomes "0a".
            if (s.length() == 1) {

                buf.append("0");

            }

            buf.append(s);

            buf.append(s);

        }

        String result = buf.toString();

        result = result.toUpperCase(Locale.CHINA);

        return result;

    }

    private byte[] sha1Bytes(String text) {
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(text.getBytes("UTF-8"));
            return md.digest();

        } catch (Exception e) {
            // If hashing fails, an empty array is returned, which toHexString turns into "", so
            // the caller gets an empty identifier.
            return "".getBytes();
        }
    }

    /**
     * Joins the non-empty parts with "|", hashes the joined string with SHA-1 and renders the
     * digest as uppercase hex. Example: androidId "abc", an empty serial and UUID text "u1" are
     * hashed as "abc|u1".
     */
    public String buildDeviceIdentifier(Context context) {

        StringBuilder builder = new StringBuilder();

        String phoneState = getPhoneState(context);

        String androidId = getAndroidId(context);

        String serialNumber = getSerialNumber();

        String deviceUuid = getDeviceUuid();

        // Dashes are removed, so the standard 36-character UUID text shrinks to 32 hex characters
        // before being joined.
        deviceUuid = deviceUuid.replace("-","");
        if (phoneState != null && phoneState.length() > 0) {

            builder.append(phoneState);

            builder.append("|");

        }

        if (androidId != null && androidId.length() > 0) {

            builder.append(androidId);

            builder.append("|");

        }

        if (serialNumber != null && serialNumber.length() > 0) {

            builder.append(serialNumber);

            builder.append("|");

        }

        if (deviceUuid != null && deviceUuid.length() > 0) {

            builder.append(deviceUuid);

        }

        String result = "";

        // An empty builder skips hashing, and "" is returned instead of the hash of an empty
        // string.
        if (builder != null && builder.length() > 0) {

            try {

                byte[] data = sha1Bytes(builder.toString());

                result = toHexString(data);

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        if (result == null || "".equals(result)) {

            result = "";

        }

        return result;

    }
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Calls onPostCreate, which starts the onNewIntent → onStart → onResume chain, so a single
     * configuration change appends to sessionData many times.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        onPostCreate(null);
        if (sessionData != null) {
            sessionData += sessionPrefix;
        }
        if (sessionPrefix != null) {
            sessionData += sessionPrefix;
        }
        if (sessionSuffix != null) {
            sessionData += sessionPrefix;
        }
    }
}
