/*
 * Connects an Egret JavaScript game to native ad handling through a single shared instance.
 * Messages from JS on "sendToNative" mostly call initSdk, which initializes GameAdBridge3 and
 * seeds result. The static ad methods form one call chain, from showBanner to reloadAds, and two
 * static timestamps shared by all callers decide when "adClose" is sent back to JS. getDeviceHash
 * hashes several device identifiers into the id returned for the "userid" message. The lifecycle
 * methods append the part fields onto result, and anything that reads instance.jsBridge needs
 * getInstance to have run and jsBridge to be set first.
 */
package com.ks.ads;

import android.Manifest;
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

public class AdSdkManager3 {

    /**
     * Created lazily by getInstance; the JS callbacks and the throttle methods read it directly
     * and get a NullPointerException if it is still null.
     */
    public static AdSdkManager3 instance;

    /**
     * Not assigned in this class, so it must be set before onInit registers callbacks or any
     * throttle method sends "sendToJS".
     */
    protected NativeBridge jsBridge;

    private String part1;
    private String part2;
    private String part3;
    private String part4;
    private String part5;

    /**
     * Starts null and is set by initSdk; the lifecycle methods then keep appending to it. In Java,
     * += on a null String yields "null" followed by the appended text.
     */
    private String result;
    private String part6;
    private boolean loaded;
    private boolean active;
    private String part7;

    private long startTime = 0L;
    private long lastTime = 0L;

    private boolean paused;
    private long pauseTime = 0L;

    private static final String TAG = "a1000196";

    //发送时间间隔限制
    private static long lastCloseTime = 0;
    /**
     * Kept separate from lastCloseTime, so throttleRequest's 3000 ms window runs independently of
     * the close-side window.
     */
    private static long lastRequestTime = 0;
    private static long lastCheckTime = 0;

    /**
     * Masking with 0xFF stops negative bytes from sign-extending, and single digits get a leading
     * zero. For example, byte -1 becomes "ff" and byte 10 becomes "0a", upper-cased to "FF" and
     * "0A", so a 20-byte SHA-1 digest gives 40 characters.
     */
    private String toHex(byte[] bytes){
        StringBuilder ret = new StringBuilder();
        for(int i = 0; i < bytes.length; i++){
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                ret.append("0");
            }
            ret.append(hex);
        }
        return ret.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersion() {
        return 10;
    }


    /**
     * The seed is a fixed prefix followed by one digit per Build field, namely its length mod 10,
     * with HARDWARE used three times and MODEL twice. A BOARD value of length 7 adds "7", so the
     * same device always gives the same UUID. On an exception the result is "".
     */
    private String getDeviceUuid() {
        try {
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
            // Both hashCodes are ints widened to long, so a negative hash fills the upper 32 bits
            // of that half with ones.
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void reportSession(String sid) {
        HashMap<String, String> data = new HashMap<>();
        data.put("ss", "1");
    }

    /**
     * applyConfig has an empty body; onAdReady runs only when both flags are true, which is how
     * reloadAds calls it.
     */
    public static void refreshAds(boolean force, boolean isLanding) {
        applyConfig(force);
        if (force && isLanding) {
            onAdReady();
        }
    }

    /**
     * The flag is ignored and only onAdHide runs.
     */
    public static void resetState(boolean flag) {
        onAdHide();
    }

    public static void syncState(boolean flag) {
        resetState(flag);
    }


    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logFeedAdShow() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void initEvents() {
        reportRoleData();
        getVersion();
    }

    /**
     * The result is 17 timestamp digits plus 5 random digits, 22 characters in all. "hh" is the
     * 12-hour field (01–12) with no AM/PM marker. nextInt() % 100000 lies in -99999..99999 and is
     * negated if negative, so -4321 becomes "04321". Taking the remainder first keeps
     * Integer.MIN_VALUE from overflowing on negation.
     */
    public static String generateRequestId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int r = (new SecureRandom().nextInt()) % 100000;
        if (r < 0) r = -r;
        String requestId = String.format("%s%05d", sdf.format(new Date()), r);
        initEvents();
        getBuildNumber();
        return requestId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void applyConfig(boolean flag) {
    }

    /**
     * Registers four handlers on jsBridge, so jsBridge must be non-null before this runs.
     */
    private void registerNativeCallbacks() {
        jsBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // The indexOf branches match a substring anywhere in the message, and the first
                // matching branch wins. A message containing "rewardAd" never reaches the later
                // checks. The stripped message is not used afterwards.
                if (message.indexOf("rewardAd") != -1) {
                    message = message.replace("rewardAd", "");
                    instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message = message.replace("a1148", "");
                    instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    instance.initSdk();
                } else if (message.indexOf("openBanner2") != -1) {
                    message = message.replace("openBanner2", "");
                    instance.initSdk();
                } else if (message.indexOf("openBanner") != -1) {
                    message = message.replace("openBanner", "");
                    instance.initSdk();
                } else if (message.equals("closeBanner")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd2")) {
                    onAdShown();
                } else if (message.equals("showFullVideo2")) {
                    instance.initSdk();
                } else if (message.equals("rewardLoad")) {

                    // initSdk runs three times, so GameAdBridge3 is initialized three times, while
                    // result is seeded at most once because of the null guard.
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25196");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");

                } else if (message.equals("openCustomAd")) {

                } else if (message.equals("closeCustomAd")) {

                } else if (message.equals("userid")) {
                    // With a null context, getAndroidId and getPhoneState both catch the exception
                    // and return "", so the hash comes only from the serial and the Build-derived
                    // UUID. JS receives "userid" followed by the hash, then "ppp".
                    String did = getDeviceHash(null);
                    jsBridge.callExternalInterface("sendToJS", "userid" + did);
                    jsBridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    message = message.replace("setGameInfo:", "");
                    try {
                        // The parsed object is not used afterwards; malformed JSON only logs a
                        // stack trace.
                        JSONObject data = new JSONObject(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        jsBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        jsBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        jsBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void onAdReady() {

    }

    public static void onAdHide(){

    }

    public static void onAdShown() {
    }

    /**
     * reload is ignored. onRewardGranted runs whether show is true or false, after the whole
     * close/reload chain has already run inside showBannerInternal.
     */
    public static void showBanner(boolean show, boolean reload) {
        showBannerInternal(show);
        if (show) {
            logFeedAdShow();
        }
        GameAdBridge3.getInstance().onRewardGranted();
    }


    /**
     * The show argument is ignored and true is always passed to onBannerChanged.
     */
    public static void showBannerInternal(boolean show) {
        showInterstitial();
        GameAdBridge3.getInstance().onBannerChanged(true);
    }

    public static void showInterstitial() {
        loadInterstitial();
    }

    public static void loadInterstitial() {
        closeAdThrottled();
    }

    /**
     * A call is accepted when no earlier close was recorded or more than 3000 ms have passed since
     * the last accepted one. Otherwise "adClose" is sent and the timestamp is left as it was. For
     * example, the first call stores now; a call 1000 ms later is inside the window and sends
     * "adClose".
     */
    public static void closeAdThrottled() {
        long now1 = System.currentTimeMillis();
        long gap = 0 == lastCloseTime ? 0 : now1 - lastCloseTime;
        boolean flag = 0 == lastCloseTime || gap > 3000L;
        if (flag) {
            lastCloseTime = now1;
        } else {
            instance.jsBridge.callExternalInterface("sendToJS", "adClose");
        }
        // closeAdAndNotify repeats the same check on the same timestamp right away. After an
        // accepted call here the gap is about 0 ms, so it sends "adClose", which means every pass
        // through this pair sends at least one.
        closeAdAndNotify();
    }

    public static void closeAdAndNotify() {
        long now1 = System.currentTimeMillis();
        long gap = 0 == lastCloseTime ? 0 : now1 - lastCloseTime;
        boolean flag = 0 == lastCloseTime || gap > 3000L;
        if (flag) {
            lastCloseTime = now1;
        } else {
            instance.jsBridge.callExternalInterface("sendToJS", "adClose");
        }
        GameAdBridge3.getInstance().onBannerChanged(true);
        notifyAdClosed();
    }

    public static void notifyAdClosed() {
        throttleRequest(null);
        GameAdBridge3.getInstance().onBannerChanged(true);
    }

    /**
     * reason is ignored. The window logic matches closeAdThrottled but uses lastRequestTime, and
     * reloadAds runs whichever branch is taken.
     */
    public static void throttleRequest(String reason) {
        long now1 = System.currentTimeMillis();
        long gap = 0 == lastRequestTime ? 0 : now1 - lastRequestTime;
        boolean flag = 0 == lastRequestTime || gap > 3000L;
        if (flag) {
            lastRequestTime = now1;
        } else {
            instance.jsBridge.callExternalInterface("sendToJS", "adClose");
        }
        reloadAds();
    }

    public static void onAdEvent(String event) {

    }

    /**
     * onAdEvent has an empty body, and refreshAds(true, true) reaches onAdReady.
     */
    public static void reloadAds() {
        onAdEvent(null);
        refreshAds(true, true);
        onAdShown();
    }


    public static void trackAd(String key, int type) {
        Map<String, String> conf = new HashMap<String, String>();
    }

    /**
     * A null context or a lookup failure is caught and leaves the result as "".
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidId;
    }

    /**
     * deviceid is never assigned, so either path returns the empty string, and getDeviceHash never
     * adds this part.
     */
    private String getPhoneState(Context context) {

        String deviceid = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return deviceid;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceid;
    }


    /**
     * Creates the instance on the first call only and runs initSdk at that point. Later calls just
     * return the stored instance.
     */
    public static AdSdkManager3 getInstance() {
        if (instance == null) {
            instance = new AdSdkManager3();
            instance.initSdk();
        }

        return instance;
    }

    /**
     * Returns "" when context is null or key is empty, without using defValue. A present value
     * other than an empty String is converted with String.valueOf, so an integer 5 becomes "5". A
     * missing key or an empty String yields defValue, and an exception such as an unknown package
     * leaves "".
     */
    public static String getMetaData(Context context, String key, String defValue) {
        String ret = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                        ret = String.valueOf(obj);
                    } else {
                        ret = defValue;
                    }
                } else {
                    ret = "";
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return ret;
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String userId = "";
        Log.i(TAG, "");
        TextUtils.isEmpty(userId);
    }

    public static void reportUserInfo(String sid) {
        reportSession("");
    }


    /**
     * On any exception this returns an empty byte array. toHex then yields "", and getDeviceHash
     * falls through to returning "".
     */
    private byte[] sha1(String content) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.reset();
            sha1.reset();
            byte[] bytes = (content).getBytes("UTF-8");
            sha1.update(bytes);
            return sha1.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Builds a local map with empty values and then calls reportUserInfo(null), which ends in
     * reportSession("").
     */
    public static void reportRoleData() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("roleId", "");

        data.put("roleName", "");

        data.put("roleLevel", "");

        data.put("areaId", "");

        data.put("areaName", "");

        data.put("chapter", "");

        data.put("combatValue", "");

        data.put("pointValue", "");

        reportUserInfo(null);
    }

    /**
     * Appends in this order: part2 when result is set, part2 when part2 is set, part2 when part3
     * is set, then part4, part5, part1, part6 and part7, each only when non-null.
     */
    protected void appendAll() {

        if (result != null) {
            result += part2;
        }
        if (part2 != null) {
            result += part2;
        }
        if (part3 != null) {
            result += part2;
        }
        if (part4 != null) {
            result += part4;
        }
        if (part5 != null) {
            result += part5;
        }
        if (part1 != null) {
            result += part1;
        }
        if (part6 != null) {
            result += part6;
        }
        if (part7 != null) {
            result += part7;
        }
    }

    /**
     * onNewIntent runs onStart and onResume, each applying the same three-step append, before its
     * own and this one. With result "R", part2 "x" and part3 null, each pass adds "xx", leaving
     * "R" followed by eight x characters.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);

        if (result != null) {
            result += part2;
        }
        if (part2 != null) {
            result += part2;
        }
        if (part3 != null) {
            result += part2;
        }
    }


    protected void onNewIntent(Intent intent) {

        onStart();
        onResume();
        if (result != null) {
            result += part2;
        }
        if (part2 != null) {
            result += part2;
        }
        if (part3 != null) {
            result += part2;
        }
    }

    protected void onStart() {

        if (result != null) {
            result += part2;
        }
        if (part2 != null) {
            result += part2;
        }
        if (part3 != null) {
            result += part2;
        }
    }

    protected void onResume() {

        if (result != null) {
            result += part2;
        }
        if (part2 != null) {
            result += part2;
        }
        if (part3 != null) {
            result += part2;
        }
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Non-empty parts are joined with "|", and the UUID has its dashes removed. With a null
     * context, a serial of "ABC" gives "ABC|" plus 32 hex digits, whose SHA-1 becomes 40 uppercase
     * hex characters. If no part is present, or the hash comes out empty, the method returns "".
     */
    public String getDeviceHash(Context context) {
        String imei = "";
        imei = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialId = getSerial();
        String uuid = getDeviceUuid();

        uuid = uuid.replace("-", "");

        StringBuilder hashDeviceId = new StringBuilder();

        if (imei != null && imei.length() > 0) {
            hashDeviceId.append(imei);
            hashDeviceId.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            hashDeviceId.append(androidId);
            hashDeviceId.append("|");
        }

        if (serialId != null && serialId.length() > 0) {
            hashDeviceId.append(serialId);
            hashDeviceId.append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            hashDeviceId.append(uuid);
        }

        if (hashDeviceId.length() > 0) {
            try {
                byte[] bytes = sha1(hashDeviceId.toString());
                String hash = toHex(bytes);
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * GameAdBridge3.init runs on every call, but result is assigned only while it is null, so text
     * already appended is never reset.
     */
    public void initSdk() {
        //初始化SDK
        GameAdBridge3.getInstance().init();
        if (result == null) {
            result = new String("a1000197");
        }
    }

    /**
     * Calls onCreate, which appends eight times in the example above, then adds its own three
     * steps, for ten x characters in that case.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (result != null) {
            result += part2;
        }
        if (part2 != null) {
            result += part2;
        }
        if (part3 != null) {
            result += part2;
        }
    }

    /**
     * initSdk runs before registerNativeCallbacks, so the bridge is initialized before any JS
     * message can call back into it.
     */
    protected void onInit(Bundle savedInstanceState) {
        initSdk();

        registerNativeCallbacks();
        logLoginSuccess();
    }


    /**
     * Applies the same three-step append as onStart.
     */
    protected void onRestart() {

        if (result != null) {
            result += part2;
        }
        if (part2 != null) {
            result += part2;
        }
        if (part3 != null) {
            result += part2;
        }
    }

    /**
     * trackAd only builds a local map. Then onPause, appendAll and two final guarded appends run
     * in that order, so one call can add up to seventeen pieces to result.
     */
    protected void onDestroy() {
        trackAd(null, 1);

        onPause();
        appendAll();

        if (result != null) {
            result += part2;
        }
        if (part3 != null) {
            result += part2;
        }
    }

    /**
     * Follows appendAll's order except that part6 is never appended.
     */
    protected void onPause() {

        if (result != null) {
            result += part2;
        }
        if (part2 != null) {
            result += part2;
        }
        if (part3 != null) {
            result += part2;
        }
        if (part4 != null) {
            result += part4;
        }
        if (part5 != null) {
            result += part5;
        }
        if (part1 != null) {
            result += part1;
        }
        if (part7 != null) {
            result += part7;
        }
    }

}
