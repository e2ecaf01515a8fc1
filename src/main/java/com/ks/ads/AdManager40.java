/*
 * Routes ad-display requests from a game running on a native player, and reports device and
 * session data back to the game's JS side. The static show methods call each other in one long
 * chain that ends in onAdError. Along the way, two 3-second windows (lastCloseTime and
 * lastPopupTime) decide whether to send "adClose" to JS through the shared singleton's
 * nativeBridge. The singleton comes from getInstance, and nativeBridge must be set before onStart
 * or any throttled show call, since both dereference it. The lifecycle methods only grow the
 * gameInfo string. The "userid" message is answered with a SHA-1 key built from device
 * identifiers.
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
 * Most instance fields are optional strings that the lifecycle methods concatenate into gameInfo.
 * The static timestamps are shared by every caller of the static show methods.
 */
public class AdManager40 {
    private boolean initialized;
    protected NativeBridge nativeBridge;
    /**
     * Set only by getInstance. The static show methods reach the bridge through this field, so
     * they fail with NullPointerException if it is still null.
     */
    public static AdManager40 instance;
    private boolean adEnabled;
    private boolean debugMode;
    private String gameInfo;
    private String userId;
    private static final String TAG = "a100062";
    private String buildTag;
    private String channelName;
    private String deviceInfo;
    private String extraInfo;
    private String packageTag;
    private String sessionTag;
    private long lastAdTime = 0;
    private long lastLoadTime = 0;
    private long lastCallTime = 0;
    /**
     * A value of zero means no request has been recorded yet. Both showFullVideoAd and
     * showBannerAd read and write this same field.
     */
    private static long lastCloseTime;
    /**
     * Read and written only by showAdByName, so its window is independent of lastCloseTime.
     */
    private static long lastPopupTime;
    private static long lastShowTime;
    public static int getVersionCode() {
        return 10;
    }

    /**
     * Masking with 255 maps each signed byte to 0..255 before conversion. Single-digit results are
     * padded, so -1 becomes "ff" and 10 becomes "0a". A 20-byte SHA-1 therefore yields 40
     * upper-case characters.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString().toUpperCase(Locale.CHINA);
    }

    private String getDeviceUuid() {
        String uuid;
        try {
            // The most significant half is the hashCode of a fixed prefix followed by the last
            // digit of several Build field lengths; for example, a 7-character BOARD contributes
            // "7". The least significant half is Build.SERIAL's hashCode. Both ints are widened to
            // long with sign extension.
            uuid = new UUID(    ("3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10)).hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            uuid = "";
        }
        return uuid;
    }

    /**
     * Runs last in onStart, after the callbacks are registered, and only writes to the log.
     */
    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    /**
     * Re-runs GameAdManager11 init on every call. gameInfo is only seeded when null, so any text
     * already appended survives repeated calls from getInstance, onStart and the callback
     * branches.
     */
    public void initAds() {
        GameAdManager11.getInstance().init();
        if (this.gameInfo == null) {
            this.gameInfo = new String("a100063");
        }
    }

    public static void onRewardClosed() {
    }

    public static void onInterClosed() {
    }

    public static void onBannerClosed() {
    }

    /**
     * isSplash only decides whether the feed log line is written. The whole chain through
     * showInterAd runs before GameAdManager11.onVideoStart in every case.
     */
    public static void showAd(boolean isSplash, boolean forceRefresh) {
           showInterAd(isSplash);
           if (isSplash) {
               logFeedAd();
           }

        GameAdManager11.getInstance();
        GameAdManager11.onVideoStart();
    }

    /**
     * The full chain below showSplashAd finishes before GameAdManager11 is notified with true.
     */
    public static void showInterAd(boolean isSplash) {
        showSplashAd();
        GameAdManager11.getInstance();
        GameAdManager11.notifyAdState(true);
    }

    public static void showSplashAd() {
        showRewardAd();
    }

    public static void showRewardAd() {
        showFullVideoAd();
    }

    // Records the time once more than 3 s have passed; otherwise tells the JS side the ad was closed.
    public static void showFullVideoAd() {
        long currentTime = System.currentTimeMillis();
        // The comparison is strict, so a request exactly 3000 ms after the last recorded one still
        // counts as too soon.
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3000L){
            lastCloseTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        showBannerAd();
    }

    /**
     * Shares lastCloseTime with showFullVideoAd, which calls it straight after possibly recording
     * the current time. For example, on the first call at t=10000, showFullVideoAd stores 10000.
     * This method then sees 0 ms elapsed and sends "adClose".
     */
    public static void showBannerAd() {
        long currentTime = System.currentTimeMillis();
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3000L){
            lastCloseTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        GameAdManager11.getInstance();
        GameAdManager11.notifyAdState(true);
        showCustomAd();
    }

    public static void showCustomAd() {
        showAdByName(null);
        GameAdManager11.getInstance();
        GameAdManager11.notifyAdState(true);
    }

    /**
     * Example: a call at t=0 records 0 only if no earlier time is stored. A call at t=2000 then
     * sends "adClose" and keeps the old time. A call at t=3500 records 3500.
     */
    public static void showAdByName(String name) {
        long currentTime = System.currentTimeMillis();
        if (0 == lastPopupTime || currentTime - lastPopupTime > 3000L){
            lastPopupTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        onAdError();
    }

    /**
     * End of the show chain. showAdIfReady receives true for both flags, so onRewardClosed runs
     * before onBannerClosed.
     */
    public static void onAdError() {
        onAdEvent(null);
        showAdIfReady(true, true);
        onBannerClosed();
    }

    public static void onAdEvent(String event) {
    }

    /**
     * onRewardClosed runs only when both flags are true; setAdFlag runs in every case.
     */
    public static void showAdIfReady(boolean flag, boolean forceRefresh) {
        setAdFlag(flag);
        if (flag && forceRefresh) {
            onRewardClosed();
        }
    }

    public static void logFeedAd(){
        Log.i(TAG, "展示feed广告---->");
    }

    public static void setAdFlag(boolean flag) {
    }

    /**
     * Called from onPause with a null proId and style 1.
     */
    public static void loadAd(String proId, int styleId) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
    }

    public static void hideAd(boolean checkFrequency) {
        onInterClosed();
    }

    /**
     * Delegates to hideAd, which ends in onInterClosed.
     */
    public static void toggleAd(boolean checkFrequency) {
        hideAd(checkFrequency);
    }

    /**
     * With a null context, the getContentResolver call throws NullPointerException, which is
     * caught here and yields "". buildDeviceKey is called that way from the "userid" callback.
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
     * Both the normal path and the catch path return "", so this never contributes to the device
     * key.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Any exception while reading Build.SERIAL gives "", which buildDeviceKey then skips.
     */
    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Creates the object on the first call and runs initAds on it once; later calls return the
     * same object.
     */
    public static AdManager40 getInstance() {
        if (instance == null) {
            instance = new AdManager40();
            instance.initAds();
        }
        return instance;
    }

    /**
     * The format prints the date and time with hh, an hour on a 12-hour clock, to millisecond
     * precision in 17 digits. The remainder of nextInt() lies in -99999..99999; abs and %05d turn,
     * say, -42 into "00042", so the ID is 22 characters long. reportRoleInfo and getSdkVersion
     * also run before returning.
     */
    public static String generateOrderId() {
        int random = new SecureRandom().nextInt() % 100000;
        String orderId = String.format("%s%05d", new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date()), Integer.valueOf(Math.abs(random)));
        reportRoleInfo();
        getSdkVersion();
        return orderId;
    }

    public static int getSdkVersion() {
        return 566;
    }

    public static void reportRoleInfo() {
        reportRoleData();
        getVersionCode();
    }

    /**
     * Every role field is an empty string under a fixed key. Control then passes to
     * sendEmptyMessage, which calls sendMessage with an empty event.
     */
    public static void reportRoleData(){
        String roleid = "";
        String rolename = "";
        String rolelevel = "";
        String areaid = "";
        String areaname = "";
        String chapter = "";
        String fightingvalue ="";
        String chapterId = "";
        Map<String, Object> hashMap = new HashMap();
        hashMap.put("roleId", roleid);
        hashMap.put("roleName", rolename);
        hashMap.put("roleLevel", rolelevel);
        hashMap.put("areaId", areaid);
        hashMap.put("areaName", areaname);
        hashMap.put("chapter", chapter);
        hashMap.put("combatValue", fightingvalue);
        hashMap.put("pointValue", chapterId);
        sendEmptyMessage(null);
    }

    public static void sendEmptyMessage(String event){
        sendMessage("");
    }

    public static void sendMessage(String event){
        new HashMap<String, Object>().put("ss", "1");
    }

    /**
     * Java string concatenation turns a null operand into "null". With gameInfo null and userId
     * "u", the second branch yields "nullu". With gameInfo "g", userId "u" and channelName null,
     * the result is "guu".
     */
    protected void appendDeviceInfo() {
        if (this.gameInfo != null) {
            this.gameInfo += this.userId;
        }
        if (this.userId != null) {
            this.gameInfo += this.userId;
        }
        if (this.channelName != null) {
            this.gameInfo += this.userId;
        }
    }

    /**
     * Same three appends as appendDeviceInfo, with the same growth of gameInfo.
     */
    protected void appendExtraInfo() {
        if (this.gameInfo != null) {
            this.gameInfo += this.userId;
        }
        if (this.userId != null) {
            this.gameInfo += this.userId;
        }
        if (this.channelName != null) {
            this.gameInfo += this.userId;
        }
    }

    /**
     * Does the first three appends of appendDeviceInfo, then adds deviceInfo, buildTag, packageTag
     * and sessionTag in that order, each only when non-null.
     */
    protected void appendUserInfo() {
        if (this.gameInfo != null) {
            this.gameInfo += this.userId;
        }
        if (this.userId != null) {
            this.gameInfo += this.userId;
        }
        if (this.channelName != null) {
            this.gameInfo += this.userId;
        }
        if (this.deviceInfo != null) {
            this.gameInfo += this.deviceInfo;
        }
        if (this.buildTag != null) {
            this.gameInfo += this.buildTag;
        }
        if (this.packageTag != null) {
            this.gameInfo += this.packageTag;
        }
        if (this.sessionTag != null) {
            this.gameInfo += this.sessionTag;
        }
    }

    /**
     * Same as appendUserInfo, but extraInfo is inserted between packageTag and sessionTag.
     */
    protected void appendGameInfo() {
        if (this.gameInfo != null) {
            this.gameInfo += this.userId;
        }
        if (this.userId != null) {
            this.gameInfo += this.userId;
        }
        if (this.channelName != null) {
            this.gameInfo += this.userId;
        }
        if (this.deviceInfo != null) {
            this.gameInfo += this.deviceInfo;
        }
        if (this.buildTag != null) {
            this.gameInfo += this.buildTag;
        }
        if (this.packageTag != null) {
            this.gameInfo += this.packageTag;
        }
        if (this.extraInfo != null) {
            this.gameInfo += this.extraInfo;
        }
        if (this.sessionTag != null) {
            this.gameInfo += this.sessionTag;
        }
    }

    /**
     * The intent is not read. With gameInfo "g", userId "u" and channelName null, each of the
     * three steps adds "uu", leaving "guuuuuu".
     */
    protected void onNewIntent(Intent intent) {
        appendDeviceInfo();
        appendExtraInfo();
        if (this.gameInfo != null) {
            this.gameInfo += this.userId;
        }
        if (this.userId != null) {
            this.gameInfo += this.userId;
        }
        if (this.channelName != null) {
            this.gameInfo += this.userId;
        }
    }

    /**
     * Same three conditional appends used throughout the lifecycle methods.
     */
    protected void onResume() {
        if (this.gameInfo != null) {
            this.gameInfo += this.userId;
        }
        if (this.userId != null) {
            this.gameInfo += this.userId;
        }
        if (this.channelName != null) {
            this.gameInfo += this.userId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * After loadAd and the two longer append methods, this adds userId only through the gameInfo
     * and channelName checks; there is no userId-only branch here.
     */
    protected void onPause() {
        loadAd(null, 1);
        appendUserInfo();
        appendGameInfo();
        if (this.gameInfo != null) {
            this.gameInfo += this.userId;
        }
        if (this.channelName != null) {
            this.gameInfo += this.userId;
        }
    }

    /**
     * onNewIntent runs first, so from "g" with userId "u" and no channelName, gameInfo gains six
     * copies of "u" there and two more here.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (this.gameInfo != null) {
            this.gameInfo += this.userId;
        }
        if (this.userId != null) {
            this.gameInfo += this.userId;
        }
        if (this.channelName != null) {
            this.gameInfo += this.userId;
        }
    }

    /**
     * Repeats all of onCreate's growth and then adds two more copies in the example case, ten in
     * total.
     */
    public void onConfigurationChanged(Configuration configuration) {
        onCreate(null);
        if (this.gameInfo != null) {
            this.gameInfo += this.userId;
        }
        if (this.userId != null) {
            this.gameInfo += this.userId;
        }
        if (this.channelName != null) {
            this.gameInfo += this.userId;
        }
    }

    /**
     * The order matters: nativeBridge must already be set, because registerNativeCallbacks
     * dereferences it. This class never assigns that field itself.
     */
    protected void onStart(Bundle savedInstanceState) {
        initAds();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    private void registerNativeCallbacks() {
        this.nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG,  "Get message: " + message);
                String text;
                // Passing a null context makes both the android id and the phone state empty, so
                // the key comes from the serial and the UUID. Two separate messages go back to JS:
                // "userid" plus the key, then "ppp".
                if (message.equals("userid")) {
                    String deviceKey = AdManager40.this.buildDeviceKey(null);
                    AdManager40.this.nativeBridge.callExternalInterface("sendToJS", "userid" + deviceKey);
                    AdManager40.this.nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1 || message.indexOf("a1148") != -1) {
                    message.replace("rewardAd", "");
                    message.replace("a1148", "");
                    AdManager40.instance.initAds();
                } else if (message.equals("showFullVideo")) {
                    AdManager40.instance.initAds();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                    return;
                } else if (message.indexOf("openBanner2") != -1 || message.indexOf("openBanner") != -1) {
                    message.replace("openBanner2", "");
                    message.replace("openBanner", "");
                    AdManager40.instance.initAds();
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    AdManager40.instance.initAds();
                } else if (message.equals("openInterAd2")) {
                    AdManager40.onBannerClosed();
                } else if (message.equals("showFullVideo2")) {
                    AdManager40.instance.initAds();
                } else if (message.equals("rewardLoad")) {
                    // Each of these calls re-runs GameAdManager11 init; gameInfo is untouched
                    // because it is already non-null.
                    AdManager40.instance.initAds();
                    AdManager40.instance.initAds();
                    AdManager40.instance.initAds();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    text="--oq3ccq2562";
                    Log.e(TAG, text);
                } else if (message.equals("privacy")) {
                    text="--showClDialog";
                    Log.e(TAG, text);
                } else if (message.indexOf("setGameInfo:") != -1) {
                    // Every occurrence of the prefix is removed before parsing. Malformed JSON is
                    // caught and only its stack trace is printed.
                    text = message.replace("setGameInfo:", "");
                    try {
                        new JSONObject(text);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        this.nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

            }
        });
        this.nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG,  "Get @onError: " + message);
            }
        });
        this.nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG,  "Get @onJSError: " + message);
            }
        });
    }

    // Joins the available device identifiers and returns their SHA-1 as upper-case hex.
    public String buildDeviceKey(Context context) {
        // Separators follow only the first three parts, and only when each part is non-empty. The
        // UUID loses its hyphens, leaving 32 characters. With a null context this gives
        // "SERIAL|uuid32" before hashing. If every part is empty, "" is returned without hashing.
        StringBuilder stringBuilder = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        String uuid = getDeviceUuid().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            stringBuilder.append(phoneState);
            stringBuilder.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            stringBuilder.append(androidId);
            stringBuilder.append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            stringBuilder.append(serialNumber);
            stringBuilder.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            stringBuilder.append(uuid);
        }
        if (stringBuilder.length() > 0) {
            try {
                String deviceId = bytesToHex(sha1(stringBuilder.toString()));
                if (deviceId != null && deviceId.length() > 0) {
                    return deviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private byte[] sha1(String content) {
        try {
            // If the digest cannot be created or the bytes cannot be encoded, an empty array is
            // returned. bytesToHex turns that into "", which buildDeviceKey also turns into "".
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Returns "", not defaultValue, when context is null, key is empty or the lookup throws.
     * defaultValue is used only when the entry is missing, null or an empty String. Non-String
     * values go through String.valueOf, so an integer 5 becomes "5".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object obj = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                        result = String.valueOf(obj);
                    } else {
                        result = defaultValue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
