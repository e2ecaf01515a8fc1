/*
 * Bridges an Egret native player to a chain of static ad-handling calls, and builds a hashed
 * device key. registerNativeCallbacks maps text messages from the JavaScript side onto init,
 * showInterAd or a device-key reply sent back through the bridge. The static close handlers share
 * two timestamps, lastRewardTime and lastCloseTime. They send "adClose" to JavaScript when a
 * repeat call lands within three seconds, and they reach the bridge through INSTANCE, so
 * getInstance must have run and a bridge must be set before those paths execute. Several
 * lifecycle-style instance methods rewrite appId by appending other string fields, and they call
 * one another, so one outer call applies several rounds.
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
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager15 {
    
    private static final String TAG = "a1000184";

    /**
     * Singleton created by getInstance. The static throttle methods and the native callbacks reach
     * the bridge and init through it, so it must be non-null before they run.
     */
    public static AdManager15 INSTANCE;
    private static long lastAdTime;
    /**
     * Egret player interface used in two ways: registerNativeCallbacks registers handlers on it,
     * and the throttle methods send "adClose" through it. It must be assigned before either of
     * those is used.
     */
    protected NativeBridge bridge;
    private String sceneId;
    private String channelId;
    private String gameId;
    private String packageName;
    private String versionName;
    private String appId;
    private boolean ready;
    private String orientation;
    private boolean enabled;
    private String appKey;
    private boolean debugMode;
    
    private long sessionTime=0L;
    
    private long lastTick = 0L;

    private long elapsedTime = 0L;
    
    /**
     * Renders each byte as two hex digits, masking with 255 so negative bytes map to 128-255 and
     * padding single digits with a zero. For example, bytes {10, -1} give "0a" and "ff", which are
     * joined and upper-cased to "0AFF". An empty array yields an empty string.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() == 1) {
                builder.append("0");
            }

            builder.append(hex);
        }

        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersionCode() {
        return 10;
    }
    
    
    /**
     * Builds a fixed digit prefix followed by the last decimal digit of the lengths of several
     * Build fields. That string's hash becomes the UUID's high 64 bits and the serial's hash the
     * low 64 bits. The result stays the same while those Build values do; any exception yields an
     * empty string.
     */
    private String getDeviceUuid() {
        try {
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            UUID uuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    public static void notifyAdState(boolean state) {
    }

    public static void logFeedAdShown() {
        Log.i("a1000184", "展示feed广告---->");
    }
    
    /**
     * Runs the close chain through checkAdState, whose result does not depend on the show flag. It
     * logs the feed message only when show is true, then calls AdController3.onRewardReady.
     */
    public static void refreshAdState(boolean show, boolean autoClose) {
        checkAdState(show);
        if (show) {
            logFeedAdShown();
        }

        AdController3.getInstance();
        AdController3.onRewardReady();
    }
    
    
    public static void onRewardReady() {
    
    }
    
    public static void showInterAd(){

    }

    
    /**
     * The state argument is ignored. Every call runs handleClose, which leads through
     * throttledAdClose, throttledAdCloseFull and reloadAd, and then notifies AdController3 with
     * true.
     */
    public static void checkAdState(boolean state) {
        handleClose();
    
        AdController3.getInstance();
        AdController3.notifyAdState(true);
    }
    
    public static void resetAds(boolean reset){
        onBannerReady();
    }
    
    public static void restartAds(boolean restart){
        resetAds(restart);
    }
    
    public static void onBannerReady() {

    }
    
    
    /**
     * onRewardReady runs only when both flags are true; for example, (true, false) reaches only
     * notifyAdState.
     */
    public static void handleAdResult(boolean rewarded, boolean autoClose) {
        notifyAdState(rewarded);
        if (rewarded && autoClose) {
            onRewardReady();
        }
    }

    public static void prepareConfig(String gameKey,int channel){
        new HashMap();
    }
    
    public static void initReport(){
        reportRoleInfo();
        getVersionCode();
    }

    /**
     * Reads the Android ID from secure settings. A null context or a lookup error is caught and
     * gives an empty string, which buildDeviceKey then skips.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns an empty string on both the normal path and the exception path, so buildDeviceKey
     * never gets a phone-state part from it.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Joins a 17-character timestamp (hh is the 12-hour clock) with a five-digit random suffix.
     * nextInt() % 100000 lies in -99999..99999, so negatives are flipped; for example, -42 becomes
     * 42 and prints as 00042, giving 22 characters in total. The later calls to initReport and
     * getBuildNumber do not change the returned id.
     */
    public static String generateRequestId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = (new SecureRandom()).nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }

        String requestId = String.format("%s%05d", format.format(new Date()), random);
        initReport();
        getBuildNumber();
        return requestId;
    }


    
    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Joins the non-empty identifiers, putting a "|" after each of the first three, hashes the
     * text with SHA-1 and returns it as 40 upper-case hex characters. For example, androidId abc,
     * serial S1 and uuid 12ab give "abc|S1|12ab" before hashing. If nothing is collected, or
     * hashing yields an empty array, it returns an empty string.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = this.getPhoneState(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerial();
        // Hyphens are stripped so the UUID adds only its 32 hex digits to the key.
        String uuid = this.getDeviceUuid().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            builder.append(phoneState);
            builder.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId);
            builder.append("|");
        }

        if (serial != null && serial.length() > 0) {
            builder.append(serial);
            builder.append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            builder.append(uuid);
        }

        if (builder.length() > 0) {
            try {
                String key = this.bytesToHex(this.sha1(builder.toString()));
                if (key != null && key.length() > 0) {
                    return key;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }


    public static int getBuildNumber() {
        return 566;
    }
    
    
    
    
    public static void reportStatus(String status) {
        HashMap params = new HashMap();
        params.put("ss", "1");
    }
    
    
    /**
     * Fills a local map with empty role fields, then runs sendStatus, which only reaches
     * reportStatus; the map is not passed on.
     */
    public static void reportRoleInfo(){
        HashMap roleInfo = new HashMap();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        sendStatus((String)null);
    }

    public static void sendStatus(String event) {
        reportStatus("");
    }
    
    /**
     * Digests the UTF-8 bytes of the text. On any failure it returns an empty array, which
     * bytesToHex turns into an empty string, so buildDeviceKey falls back to returning an empty
     * string.
     */
    private byte[] sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }
    

    
    private void registerNativeCallbacks() {
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    // The null context makes getAndroidId and getPhoneState catch their failures
                    // and return empty parts, so the key rests on the serial and the Build-derived
                    // UUID. The reply is "userid" followed by the key, then a separate "ppp"
                    // message.
                    String openId = AdManager15.this.buildDeviceKey(null);
                    AdManager15.this.bridge.callExternalInterface("sendToJS", "userid" + openId);
                    AdManager15.this.bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    AdManager15.INSTANCE.init();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    AdManager15.INSTANCE.init();
                } else if (message.equals("showFullVideo")) {
                    AdManager15.INSTANCE.init();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    AdManager15.INSTANCE.init();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    AdManager15.INSTANCE.init();
                } else if (message.equals("closeBanner")) {
                    AdManager15.INSTANCE.init();
                } else if (message.equals("openInterAd")) {
                    AdManager15.INSTANCE.init();
                } else if (message.equals("openInterAd2")) {
                    AdManager15.showInterAd();
                } else if (message.equals("showFullVideo2")) {
                    AdManager15.INSTANCE.init();
                }
                else if (message.equals("rewardLoad")) {
                    AdManager15.INSTANCE.init();
                    AdManager15.INSTANCE.init();
                    AdManager15.INSTANCE.init();
                }
                else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25184");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        // Strips the prefix and parses the rest as a JSON object. Malformed JSON
                        // only prints a stack trace, and the parsed object is not stored anywhere.
                        String infoStr = message.replace("setGameInfo:", "");
                        JSONObject jsonObject = new JSONObject(infoStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

            }
        });

        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.e(TAG, "Get @onError: " + message);
            }
        });

        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    private void logLoginSuccess() {
        Log.i("a1000184", "login onSuccess ");
        Log.i("a1000184", "");
        TextUtils.isEmpty("");
    }
    
    
    /**
     * Returns "" when context is null, when key is empty, or when the package lookup throws.
     * Otherwise a meta-data value is converted with String.valueOf, so an integer 5 becomes "5". A
     * missing value or an empty string falls back to defaultValue, and a null ApplicationInfo
     * gives "".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
    
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != info) {
                    Object value = info.metaData != null ? info.metaData.get(key) : null;
                    if (null != value) {
                        if (!(value instanceof String && ((String)value).isEmpty())) {
                            defaultValue = String.valueOf(value);
                        }
                    }
                } else {
                    defaultValue = "";
                }
                result = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    
        return result;
    }
    
    
    
    

    /**
     * Runs the reward-close throttle first, whose chain ends in handleAdResult(true, true), and
     * then notifies AdController3 with true.
     */
    public static void reloadAd() {
        throttledRewardClose((String)null);
        AdController3.getInstance();
        AdController3.notifyAdState(true);
    }

    // Sends adClose to JS when called again within 3 seconds of the last call
    public static void throttledRewardClose(String tag) {
        long now = System.currentTimeMillis();
        // The timestamp moves only when the window has expired, so the three seconds count from
        // the first call of a burst. For example, calls at 1000, 2500 and 4500 ms record 1000,
        // then send adClose, then record 4500 because 3500 exceeds 3000.
        boolean expired = 0L == AdManager15.lastRewardTime || now - AdManager15.lastRewardTime > 3000L;
        if (expired) {
            AdManager15.lastRewardTime = now;
        } else {
            AdManager15.INSTANCE.bridge.callExternalInterface("sendToJS", "adClose");
        }

        onRewardClosed();
    }
    
    
    /**
     * Zero means no reward close has been recorded yet; only throttledRewardClose reads and writes
     * it.
     */
    private static long lastRewardTime;

    
    /**
     * Both flags are fixed at true, so every call reaches onRewardReady through handleAdResult.
     */
    public static void onRewardClosed() {
        onCustomAd(null);
    
        boolean rewarded = true;
        boolean autoClose = true;
        handleAdResult(rewarded, autoClose);
    
        showInterAd();
    }
    
    

    public static void onCustomAd(String adTag) {
    }
    
    
    
    public static void handleCloseAll() {
        throttledAdClose();
    }
    
    public static void handleClose() {
        handleCloseAll();
    }

    // Sends adClose to JS when called again within 3 seconds of the last call
    public static void throttledAdClose() {
        long now = System.currentTimeMillis();
        // Shares lastCloseTime with throttledAdCloseFull, which runs right after this and checks
        // the same timestamp.
        boolean expired = 0L == AdManager15.lastCloseTime || now - AdManager15.lastCloseTime > 3000L;
        if (expired) {
            AdManager15.lastCloseTime = now;
        } else {
            AdManager15.INSTANCE.bridge.callExternalInterface("sendToJS", "adClose");
        }
    
        throttledAdCloseFull();
    }
    
    public static void throttledAdCloseFull() {
        long now = System.currentTimeMillis();
        // Because throttledAdClose has just set or checked lastCloseTime, this check normally
        // finds less than three seconds elapsed and sends adClose. For example, a first call at
        // 1000 ms records 1000 above and then sends adClose here.
        boolean expired = 0L == AdManager15.lastCloseTime || now - AdManager15.lastCloseTime > 3000L;
        if (expired) {
            AdManager15.lastCloseTime = now;
        } else {
            AdManager15.INSTANCE.bridge.callExternalInterface("sendToJS", "adClose");
        }
    
        AdController3.getInstance();
        AdController3.notifyAdState(true);
        // reloadAd continues into the reward-close throttle and notifies AdController3 again, so
        // one pass through this chain notifies it twice.
        reloadAd();
    }

    /**
     * Zero means no close has been recorded yet; both throttledAdClose and throttledAdCloseFull
     * read and write it.
     */
    private static long lastCloseTime;

    /**
     * Runs onStart first, which itself runs onResume and onPause, and then its own appends, so one
     * call applies four rounds of the appId rewrite.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.onStart((Intent)null);
        if (this.appId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.sceneId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.sceneId;
        }
    
    }
    
    
    /**
     * Applies the rewrites of onResume and onPause before its own. With appId, sceneId and
     * channelId all set, appId gains nine copies of sceneId per call.
     */
    protected void onStart(Intent intent) {
        this.onResume();
        this.onPause();
        if (this.appId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.sceneId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.sceneId;
        }
    
    }
    
    /**
     * Each non-null check appends sceneId, and Java prints a null sceneId as "null". For example,
     * with appId "a" and sceneId and channelId both null, one call turns appId into "anull"; a
     * null appId with sceneId "s" becomes "nulls".
     */
    protected void onResume() {
    
        if (this.appId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.sceneId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.sceneId;
        }
    
    }
    
    protected void onPause() {
        if (this.appId != null) {
            this.appId = this.appId + this.sceneId;
        }

        if (this.sceneId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.sceneId;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
    
    /**
     * Creates the singleton lazily and runs init only on that first creation; later calls return
     * the same instance without re-initialising it.
     */
    public static AdManager15 getInstance() {
        if (AdManager15.INSTANCE == null) {
            AdManager15.INSTANCE = new AdManager15();
            AdManager15.INSTANCE.init();
        }

        return AdManager15.INSTANCE;
    }

    /**
     * Initialises AdController3, then sets appId to a fixed default only when none is set, so
     * repeated calls from the native callbacks leave an existing appId as it is.
     */
    public void init() {
        AdController3.getInstance().init();
        if (this.appId == null) {
            this.appId = new String("a1000185");
        }
    }


    /**
     * Runs onCreate's four rounds and then one more, giving five rounds of the appId rewrite per
     * configuration change.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.onCreate((Bundle)null);

        if (this.appId != null) {
            this.appId = this.appId + this.sceneId;
        }

        if (this.sceneId != null) {
            this.appId = this.appId + this.sceneId;
        }

        if (this.channelId != null) {
            this.appId = this.appId + this.sceneId;
        }

    }
    /**
     * sdk初始化
     * @param bundle
     */
    protected void initSdk(Bundle bundle) {
        // init runs first so appId has its default before any JavaScript message can arrive
        // through the handlers registered next.
        this.init();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    protected void onDestroy() {
        if (this.appId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.sceneId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.sceneId;
        }
    }

    /**
     * Runs stopAdFlow before buildInfoString, so appId collects both methods' appends in that
     * order, then takes up to two more sceneId appends.
     */
    protected void startAdFlow() {
        prepareConfig(null, 1);
        stopAdFlow();
        this.buildInfoString();
        if (this.appId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.sceneId;
        }
    
    }
    
    /**
     * Appends sceneId up to three times, then each non-null field in a fixed order. For example,
     * appId "a" with only gameId "g" set becomes "anullg".
     */
    protected void buildInfoString() {
 
        if (this.appId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.sceneId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.gameId != null) {
            this.appId = this.appId + this.gameId;
        }
        if (this.packageName != null) {
            this.appId = this.appId + this.packageName;
        }
        if (this.versionName != null) {
            this.appId = this.appId + this.versionName;
        }
        if (this.orientation != null) {
            this.appId = this.appId + this.orientation;
        }
        if (this.appKey != null) {
            this.appId = this.appId + this.appKey;
        }
    
    }
    /**
     * Makes the same appends as buildInfoString except that orientation is not added.
     */
    protected void stopAdFlow() {
        if (this.appId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.sceneId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.sceneId;
        }
        if (this.gameId != null) {
            this.appId = this.appId + this.gameId;
        }
        if (this.packageName != null) {
            this.appId = this.appId + this.packageName;
        }
        if (this.versionName != null) {
            this.appId = this.appId + this.versionName;
        }
        if (this.appKey != null) {
            this.appId = this.appId + this.appKey;
        }
    }

}
