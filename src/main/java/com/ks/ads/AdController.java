/*
 * Connects a game's JavaScript layer, reached through nativeBridge, to native ad handling, and
 * derives a hashed device identifier for it. registerNativeCallbacks installs handlers for named
 * messages: most ad commands go to initSdk, which delegates to AdBridge2 and seeds payload, while
 * "userid" is answered with the hex digest from buildUserId. One static instance is shared;
 * getInstance creates it lazily, and the static close chain (closeAds through checkCloseThrottle,
 * checkCloseThrottleAndRefresh, closeAllAds, checkAdTimeout and showAds) sends "adClose" through
 * instance.nativeBridge, so that instance and its bridge must exist first. The lifecycle hooks
 * call one another and keep appending the part fields to payload.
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

public class AdController {
    private static final String LOG_TAG = "a1000159";
    /**
     * Time in milliseconds of the last call to checkAdTimeout that started a new 3-second window;
     * 0 means no call has been recorded yet.
     */
    private static long lastHandleTime = 0;
    /**
     * Window start shared by checkCloseThrottle and checkCloseThrottleAndRefresh, so a call to
     * either one affects the other's throttling.
     */
    private static long lastCloseTime = 0;
    private static long lastTime = 0;
    public static AdController instance = null;
    /**
     * Must be non-null before registerNativeCallbacks or any static close check runs, since all of
     * them dereference it without a check.
     */
    protected NativeBridge nativeBridge;
    private long lastCallTime = 0;
    private long lastLoadTime = 0;
    private long lastShowTime = 0;
    private boolean initialized;
    /**
     * Starts null; initSdk gives it a first value, and the lifecycle and append methods then keep
     * adding the part fields to it.
     */
    private String payload;
    private String partB;
    private String partC;
    private String partD;
    private String partE;
    private String partF;
    private String tailInfo;
    private boolean enabled;
    private boolean ready;
    private String extraInfo;

    /**
     * Upper-case hex form of the given bytes; every byte's hex is written twice.
     */
    private String toHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 turns the signed byte into 0..255 before conversion, so -1 becomes
            // 255 and prints as "ff" rather than a negative value.
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() == 1) {
                stringBuilder.append("0");
            }

            stringBuilder.append(hex);
            stringBuilder.append(hex);
        }
        return stringBuilder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getSdkVersion() {
        return 10;
    }

    private String getDeviceUuid() {
        try {
            // Each term is a build string's length mod 10, so every term adds exactly one digit
            // after the fixed prefix; a null build field throws here and is caught below.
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
            // The two int hash codes are widened to long and used as the UUID's high and low
            // halves, so the same build values give the same UUID on every run.
            return new UUID(seed.hashCode(), (Build.SERIAL).hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logStat(String msg) {
        Map<String, String> stats = new HashMap<>();
        stats.put("ss", "1");
    }

    public static void handleFlags(boolean flag1, boolean flag2) {
        setAdFlag(flag1);
        // onAdReady runs only when both flags are true; setAdFlag runs in every case.
        if (flag1 && flag2) {
            onAdReady();
        }
    }

    public static void resetAds(boolean flag) {
        onAdShown();
    }

    public static void resetAdsAgain(boolean flag) {
        resetAds(flag);
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static void prepareReport() {
        buildRoleData();
        getSdkVersion();
    }

    /**
     * Timestamp followed by five random digits.
     */
    public static String generateRequestId() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999, and abs maps it to 0..99999; %05d pads it, so
        // 42 becomes "00042" and the id always ends in five digits.
        int random = Math.abs(new SecureRandom().nextInt() % 100000);
        String requestId = String.format("%s%05d", new Object[]{simpleDateFormat.format(new Date()), Integer.valueOf(random)});
        // These calls run after the id is formatted, and their results play no part in the
        // returned string.
        prepareReport();
        getBuildNumber();
        return requestId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void setAdFlag(boolean flag) {
    }

    private void registerNativeCallbacks() {
        // Handlers are tested in order, and the first match returns, so a message triggers at most
        // one branch.
        this.nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);
                // commands sent from the JS side
                if (message.equals("userid")) {
                    // With a null context, getPhoneState and getAndroidId each throw inside their
                    // try and return "", so this id rests only on the serial and the build-based
                    // UUID.
                    String userId = AdController.this.buildUserId(null);
                    // The hex id is appended to "userid" with no separator; a second message,
                    // "ppp", follows it.
                    AdController.this.nativeBridge.callExternalInterface("sendToJS", "userid" + userId);
                    AdController.this.nativeBridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                // indexOf makes this a substring test, so "rewardAd" anywhere in the message, as
                // in "xrewardAd1", takes this branch.
                if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    AdController.instance.initSdk();
                    return;
                }
                if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    AdController.instance.initSdk();
                    return;
                }
                if (message.equals("showFullVideo")) {
                    AdController.instance.initSdk();
                    return;
                }
                if (message.equals("openCustomAd")) {
                    return;
                }
                if (message.equals("closeCustomAd")) {
                    return;
                }
                // This must stay ahead of the openBanner test, because every message containing
                // "openBanner2" also contains "openBanner" and would otherwise be caught there.
                if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    AdController.instance.initSdk();
                    return;
                }
                if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    AdController.instance.initSdk();
                    return;
                }
                if (message.equals("closeBanner")) {
                    AdController.instance.initSdk();
                    return;
                }
                if (message.equals("openInterAd")) {
                    AdController.instance.initSdk();
                    return;
                }
                if (message.equals("openInterAd2")) {
                    AdController.onAdClosed();
                    return;
                }
                if (message.equals("showFullVideo2")) {
                    AdController.instance.initSdk();
                    return;
                }
                if (message.equals("rewardLoad")) {
                    AdController.instance.initSdk();
                    AdController.instance.initSdk();
                    AdController.instance.initSdk();
                    return;
                }
                if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                    return;
                }
                if (message.equals("moreBtn")) {
                    Log.e(LOG_TAG, "--oq3ccq25159");
                    return;
                }
                if (message.equals("privacy")) {
                    Log.e(LOG_TAG, "--showClDialog");
                    return;
                }
                // The text after the prefix is parsed as a JSON object; malformed JSON throws
                // JSONException, whose trace is printed before returning.
                if (message.indexOf("setGameInfo:") != -1) {
                    String replace = message.replace("setGameInfo:", "");
                    try {
                        new JSONObject(replace);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        // State notifications are accepted and ignored, while the error channels below are only
        // logged.
        this.nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        this.nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });
        this.nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }

    private void onLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");
        TextUtils.isEmpty("");
    }

    public static void sendEmptyReport(String event) {
        logStat("");
    }

    /**
     * Any failure, such as a missing digest algorithm, yields an empty array; toHex then gives ""
     * and buildUserId falls through to its empty result.
     */
    private byte[] sha1Bytes(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void buildRoleData() {
        Map<String, String> map = new HashMap<>();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        sendEmptyReport(
                null
        );
    }

    /**
     * A null context or a lookup failure is caught, and "" is returned.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" on both paths, so buildUserId never adds a device-id segment.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * On the first call this creates the shared instance and runs initSdk; later calls return it
     * without initializing again.
     */
    public static AdController getInstance() {
        if (AdController.instance == null) {
            instance = new AdController();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * A null context or empty key returns "" rather than defaultValue; otherwise defaultValue is
     * replaced only by a meta-data value that is present and is not an empty string.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        String result = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                // An absent key or an empty string keeps defaultValue; a non-string value is
                // converted, so an integer 5 becomes "5".
                if (obj != null && !(obj instanceof String && ((String) obj).isEmpty())) {
                    defaultValue = String.valueOf(obj);
                }
            } else {
                defaultValue = "";
            }
            result = defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * initSdk runs before the handlers are registered, so payload is already seeded when the first
     * JS message arrives.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    /**
     * Appends each non-null part field to payload in a fixed order; appendTail follows the same
     * order without extraInfo.
     */
    protected void appendAll() {
        if (payload != null) {
            this.payload += partB;
        }
        if (partB != null) {
            payload += partB;
        }
        if (partC != null) {
            payload += partB;
        }
        if (partD != null) {
            payload += partD;
        }
        if (partE != null) {
            payload += partE;
        }
        if (partF != null) {
            payload += partF;
        }
        if (extraInfo != null) {
            payload += extraInfo;
        }
        if (tailInfo != null) {
            payload += tailInfo;
        }
    }

    /**
     * Joins the non-empty identifiers with "|", adds the dash-free UUID last, hashes the text with
     * SHA-1 and hex-encodes it; androidId "abc", serial "s1" and UUID "u" hash the text
     * "abc|s1|u".
     */
    public String buildUserId(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        String deviceId = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid().replace("-", "");
        if (deviceId != null && deviceId.length() > 0) {
            stringBuilder.append(deviceId).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            stringBuilder.append(androidId).append("|");
        }
        if (serial != null && serial.length() > 0) {
            stringBuilder.append(serial).append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            stringBuilder.append(uuid);
        }
        // If every source is empty, nothing is hashed and "" is returned.
        if (stringBuilder.length() > 0) {
            try {
                String hexID = toHex(sha1Bytes(stringBuilder.toString()));
                if (hexID != null && hexID.length() > 0) {
                    return hexID;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * This runs onCreate, which runs onNewIntent, which runs onStartBase and onResumeBase, so one
     * configuration change performs five rounds of appending to payload.
     */
    public void onConfigChanged(Configuration configuration) {
        onCreate(null);
        if (payload != null) {
            payload += partB;
        }
        if (partB != null) {
            payload += partB;
        }
        if (partC != null) {
            payload += partB;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (payload != null) {
            payload += partB;
        }
        if (partB != null) {
            payload += partB;
        }
        if (partC != null) {
            payload += partB;
        }
    }

    /**
     * appendTail runs before appendAll, and each appends its fields again, so the tail fields end
     * up in payload twice.
     */
    protected void onDestroy() {
        createEmptyMap(null, 1);
        appendTail();
        appendAll();
        if (payload != null) {
            payload += partB;
        }
        if (partC != null) {
            payload += partB;
        }
    }

    protected void onStartBase() {
        if (payload != null) {
            payload += partB;
        }
        if (partB != null) {
            payload += partB;
        }
        if (partC != null) {
            payload += partB;
        }
    }

    protected void onNewIntent(Intent intent) {
        onStartBase();
        onResumeBase();
        if (payload != null) {
            payload += partB;
        }
        if (partB != null) {
            payload += partB;
        }
        if (partC != null) {
            payload += partB;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    protected void onPauseBase() {
        if (payload != null) {
            payload += partB;
        }
        if (partB != null) {
            payload += partB;
        }
        if (partC != null) {
            payload += partB;
        }
    }

    protected void onResumeBase() {
        if (payload != null) {
            payload += partB;
        }
        if (partB != null) {
            payload += partB;
        }
        if (partC != null) {
            payload += partB;
        }
    }

    /**
     * AdBridge2 is initialized on every call, but payload is set only while it is null, so later
     * calls keep the text built up so far.
     */
    public void initSdk() {
        AdBridge2.getInstance().initSdk();
        if (payload == null) {
            payload = new String("a1000160");
        }
    }

    protected void appendTail() {
        if (payload != null) {
            payload += partB;
        }
        if (partB != null) {
            payload += partB;
        }
        if (partC != null) {
            payload += partB;
        }
        if (partD != null) {
            payload += partD;
        }
        if (partE != null) {
            payload += partE;
        }
        if (partF != null) {
            payload += partF;
        }
        if (tailInfo != null) {
            payload += tailInfo;
        }
    }

    public static void onAdReady() {
    }

    /**
     * refreshAds runs the whole static close chain before the feed log and AdBridge2's video
     * notice.
     */
    public static void triggerAds(boolean flag1, boolean flag2) {
        refreshAds(flag1);
        if (flag1) {
            logFeedAd();
        }
        AdBridge2.getInstance();
        AdBridge2.onVideoReady();
    }

    public static void refreshAds(boolean flag1) {
        closeAds();
        AdBridge2.getInstance();
        AdBridge2.onAdStateChanged(true);
    }

    public static void closeAds() {
        closeAdsQuick();
    }

    public static void closeAdsQuick() {
        checkCloseThrottle();
    }

    // A repeated call within 3 seconds tells the JS side that the ad was closed.
    public static void checkCloseThrottle() {
        long currentTimeMillis = System.currentTimeMillis();
        if ((0 == lastCloseTime || currentTimeMillis - lastCloseTime > 3000)) {
            lastCloseTime = currentTimeMillis;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        checkCloseThrottleAndRefresh();
    }

    /**
     * When reached from checkCloseThrottle, lastCloseTime was just set: a first close at 10000 ms
     * records 10000 there, then this check sees a gap near 0 and sends "adClose".
     */
    public static void checkCloseThrottleAndRefresh() {
        long currentTimeMillis = System.currentTimeMillis();
        if ((0 == lastCloseTime || currentTimeMillis - lastCloseTime > 3000)) {
            lastCloseTime = currentTimeMillis;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdBridge2.getInstance();
        AdBridge2.onAdStateChanged(true);
        closeAllAds();
    }

    public static void noop(String event) {
    }

    /**
     * checkAdTimeout runs first, so its "adClose" message and the showAds chain come before this
     * state notice.
     */
    public static void closeAllAds() {
        checkAdTimeout(null);
        AdBridge2.getInstance();
        AdBridge2.onAdStateChanged(true);
    }

    /**
     * Uses its own timestamp: calls at 1000 and 2500 ms send "adClose" on the second, while a call
     * at 5000 after 1000 ms only starts a new window; showAds runs either way.
     */
    public static void checkAdTimeout(String adType) {
        long currentTimeMillis = System.currentTimeMillis();
        if ((0 == lastHandleTime || currentTimeMillis - lastHandleTime > 3000)) {
            lastHandleTime = currentTimeMillis;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        showAds();
    }

    /**
     * handleFlags with two true flags reaches onAdReady, and onAdClosed follows.
     */
    public static void showAds() {
        noop(null);
        handleFlags(true, true);
        onAdClosed();
    }

    public static void createEmptyMap(String key, int number) {
        new HashMap<String, Object>();
    }

    public static void onAdShown() {
    }

    public static void onAdClosed() {
    }

    public static void setFlag(boolean flag) {
    }

    public void init() {
    }

    public static void onAdStateChanged(boolean state) {
    }
}
