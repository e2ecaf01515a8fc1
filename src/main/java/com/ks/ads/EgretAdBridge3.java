/*
 * Bridges an Egret native player and its JavaScript side for ad and login events.
 * registerNativeCallbacks installs handlers on nativePlayer and replies through
 * callExternalInterface("sendToJS", ...). The static close and reload methods call one another in
 * a chain and share two 3-second throttles. They reach JavaScript through the static instance, so
 * instance and its nativePlayer must be non-null whenever a call lands inside a throttle window.
 * Lifecycle hooks grow sessionInfo by string appends from the seed set in ensureSession, and
 * getUserIdentifier hashes joined device identifiers into upper-case SHA-1 hex.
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

public class EgretAdBridge3 {
    private static final String logTag = "a100049";
    /**
     * Carries messages both ways; registerNativeCallbacks and every throttled "adClose" send
     * dereference it, so it must be set before either runs.
     */
    protected NativeBridge nativePlayer;
    /**
     * Filled lazily by getInstance; the static throttle methods and the end of the sendToNative
     * handler go through this field rather than through a particular object.
     */
    public static EgretAdBridge3 instance;
    private boolean adEnabled;
    private boolean debugMode;
    private String appKey;
    private String gameId;
    private String channelId;

    /**
     * Masking with 0xff turns a negative byte such as -1 into 255, giving "ff", and a one-digit
     * result such as "a" for 10 gets a leading zero, giving "0a"; an empty array yields "".
     */
    private String bytesToHex(byte[] hash) {
        StringBuilder hexString = new StringBuilder();
        for(int i=0; i<hash.length; i++) {
            String hex = Integer.toHexString(0xff & hash[i]);
            if(hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString().toUpperCase(Locale.CHINA);
    }
    public static int getApiLevel () { return 10; }
    /**
     * Falls back to "" when reading Build.SERIAL throws.
     */
    private String getSerialNumber() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    public static void logFeedAdShown() {
        Log.i(logTag, "展示feed广告---->");
    }
    /**
     * The same Build values and serial always give the same UUID; any exception leaves the result
     * as "".
     */
    private String getDeviceUuid() {
        String deviceUuid = "";
        try {
            String serialNumber = Build.SERIAL;
            // The expression starts with a String, so each length % 10 is appended as a digit, not
            // summed: eleven digits follow the prefix, e.g. a BOARD length of 12 adds "2".
            // HARDWARE appears three times and MODEL twice.
            String seed = "3883756"+Build.BOARD.length()%10+Build.BRAND.length()%10
                    +Build.DEVICE.length()%10+Build.HARDWARE.length()%10+Build.HARDWARE.length()%10
                    +Build.HARDWARE.length()%10+Build.ID.length()%10+Build.MODEL.length()%10
                    +Build.MODEL.length()%10+Build.PRODUCT.length()%10+serialNumber.length()%10;

            // The two int hash codes become the most and least significant halves, so a given seed
            // and serial always map to one UUID.
            deviceUuid = new UUID(seed.hashCode(), serialNumber.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceUuid;
    }
    private long lastClickTime = 0l;
    private long lastRequestTime = 0l;
    private long lastLoadTime = 0l;
    /**
     * Time in ms of the last recorded close; 0 means none yet. Shared by sendAdCloseThrottled and
     * sendAdCloseAndRefresh.
     */
    private static long lastAdCloseTime;
    /**
     * Separate timestamp for reloadAdsWithId, so reloads are windowed independently of closes.
     */
    private static long lastAdCloseTimeH;
    private static long lastAdShowTime;
    public static void initAdData() {
        setRoleInfo();
        getApiLevel();
    }

    public static void recordStatus(String status) {
        Map<String, String> map = new HashMap<>();
        map.put("ss","1");
    }

    public static int getPatchNumber() { return 566; }

    private void logLoginSuccess() {
        Log.i(logTag, "login onSuccess ");

        String userId = "";
        Log.i(logTag, "");

        TextUtils.isEmpty(userId);
    }

    /**
     * Produces 22 characters: 17 from the pattern (hh is the 12-hour clock, 01 to 12) plus a
     * 5-digit random suffix. initAdData runs on every call after formatting.
     */
    public static String generateTransactionId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999; flipping the sign maps it into 0..99999, and
        // %05d pads, so -42 becomes "00042".
        int random = new SecureRandom().nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }
        String orderNo = String.format("%s%05d", sdf.format(new Date()), random);
        initAdData();
        getPatchNumber();
        return orderNo;
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes, or an empty array if the algorithm or encoding
     * is unavailable.
     */
    private byte[] sha1Bytes(String content) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(content.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
            // An empty array hex-encodes to "", so a hashing failure makes getUserIdentifier
            // return "".
            return "".getBytes();
        }
    }
    /**
     * notifyAdReady fires only when both flags are true; (true, false) calls setAdVisible(true)
     * but skips it.
     */
    public static void onAdFinished(boolean success, boolean flag) {
        setAdVisible(success);
        if (success && flag) {
            notifyAdReady();
        }
    }

    /**
     * With a null context getContentResolver throws, the catch logs it and the result stays "".
     */
    private String getAndroidId(Context ctx) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }



    public static void setRoleInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("roleId","");
        map.put("roleName","");
        map.put("roleLevel","");
        map.put("areaId","");
        map.put("areaName", "");
        map.put("chapter","");
        map.put("combatValue", "");
        map.put("pointValue","");
        sendDefaultStatus(null);
    }
    public static void onAdLoaded(String message) { }
    private String getPhoneIdentifier(Context ctx) {
        String phoneId = "";
        try {
            TelephonyManager tel = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneId;
    }
    /**
     * Runs onNewIntent(null) and then three more checks, so with all three fields set one call
     * appends channelId twelve times.
     */
    public void onCreate(Bundle savedInstanceState) {

        onNewIntent(null);
        if (sessionInfo != null) { sessionInfo += channelId; }
        if (channelId != null) { sessionInfo += channelId; }
        if (gameId != null) { sessionInfo += channelId; }
    }
    /**
     * A null context, empty key, unknown package or any exception returns "" rather than
     * defaultValue; defaultValue comes back only when the lookup succeeds but finds no usable
     * entry.
     */
    public static String getMetaData(Context ctx, String key, String defaultValue) {
        String result = "";
        if (ctx != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(
                        ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // Non-string values are stringified, so an integer entry 5 returns "5"; an
                    // empty string entry falls back to defaultValue.
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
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
    public static void notifyAdReady() { }
    public static void setAdVisible(boolean visible) { }
    public static void prepareParams(String placement, int count) {
        Map<String, String> params = new HashMap<>();
    }

    private String appVersion;
    private String packageName;
    public static void finishAdFlow(boolean closeAd, boolean nativeAd) {
        closeAd(closeAd);
        if (closeAd) {
            logFeedAdShown();
        }
        GameAdBridge2.getInstance();
        GameAdBridge2.onVideoReady();
    }
    /**
     * ensureSession seeds sessionInfo and initialises GameAdBridge2 before handlers are
     * registered; nativePlayer must already be non-null or registerNativeCallbacks throws.
     */
    protected void onAppStart(Bundle savedInstanceState) {

        ensureSession();
        registerNativeCallbacks();
        logLoginSuccess();
    }
    /**
     * Grown only by appends and null until ensureSession seeds it; appending to a null String in
     * Java yields text starting with "null".
     */
    private String sessionInfo;
    private String extraInfo;
    /**
     * Enters the chain dismissAds, dismissAllAds, sendAdCloseThrottled, sendAdCloseAndRefresh,
     * reloadAds, reloadAdsWithId, refreshAds; counting the call here, one closeAd triggers three
     * GameAdBridge2.onAdShown(true) calls.
     */
    public static void closeAd(boolean closeNotify) {
        dismissAds();
        GameAdBridge2.getInstance();
        GameAdBridge2.onAdShown(true);
    }
    public static void resetAdState(boolean showBanner) {
        prepareAd();
    }
    /**
     * Each passing check appends channelId whichever field it tests: sessionInfo "s", channelId
     * "c" and gameId set give "sccc"; sessionInfo null, channelId "c" and gameId null give
     * "nullc".
     */
    protected void onStartCallback() {
        if (sessionInfo != null) { sessionInfo += channelId; }
        if (channelId != null) { sessionInfo += channelId; }
        if (gameId != null) { sessionInfo += channelId; }
    }
    /**
     * Runs the full part list twice, first without extraInfo and then with it, followed by up to
     * two more channelId appends.
     */
    protected void flushSession() {
        prepareParams(null, 1);
        appendSessionPartsEnd();
        appendSessionParts();
        if (sessionInfo != null) { sessionInfo += channelId; }
        if (gameId != null) { sessionInfo += channelId; }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { }
    /**
     * Runs the start and resume passes before its own three checks, so with all three fields set
     * one call appends channelId nine times.
     */
    protected void onNewIntent(Intent intent) {
        onStartCallback();
        onResumeCallback();
        if (sessionInfo != null) { sessionInfo += channelId; }
        if (channelId != null) { sessionInfo += channelId; }
        if (gameId != null) { sessionInfo += channelId; }
    }
    public static void prepareAd() { }
    protected void onStopCallback() {
        if (sessionInfo != null) { sessionInfo += channelId; }
        if (channelId != null) { sessionInfo += channelId; }
        if (gameId != null) { sessionInfo += channelId; }
    }
    private String deviceInfo;
    /**
     * Null fields are skipped; unlike appendSessionParts, extraInfo is never added.
     */
    protected void appendSessionPartsEnd() {
        if (sessionInfo != null) { sessionInfo += channelId; }
        if (channelId != null) { sessionInfo += channelId; }
        if (gameId != null) { sessionInfo += channelId; }
        if (appKey != null) { sessionInfo += appKey; }
        if (appVersion != null) { sessionInfo += appVersion; }
        if (packageName != null) { sessionInfo += packageName; }
        if (deviceInfo != null) { sessionInfo += deviceInfo; }
    }
    public static void dismissAllAds() { sendAdCloseThrottled(); }
    public static void showInterstitial() { }
    public static void requestAdState(boolean showBanner) { resetAdState(showBanner); }
    /**
     * From a stored time of 0 the current time is recorded; a second call 1000 ms later fails 1000
     * > 3000, sends "adClose" and keeps the old time, so the window runs from the recorded call,
     * not the latest one.
     */
    public static void sendAdCloseAndRefresh() {
        long now = System.currentTimeMillis();
        // Only records the time when none is set or more than 3 s passed; otherwise notifies JS
        boolean intervalElapsed = (0L == lastAdCloseTime) || (now - lastAdCloseTime > 3000);
        if (intervalElapsed) {
            lastAdCloseTime = now;
        } else {
            // Throws unless instance and its nativePlayer have been set.
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        GameAdBridge2.getInstance();
        GameAdBridge2.onAdShown(true);
        reloadAds();
    }
    public static void reloadAds() {
        reloadAdsWithId(null);
        GameAdBridge2.getInstance();
        GameAdBridge2.onAdShown(true);
    }
    public static void dismissAds() { dismissAllAds(); }
    private boolean initialized;
    public static void sendDefaultStatus(String status) { recordStatus(""); }
    public static void refreshAds() {
        onAdLoaded(null);
        onAdFinished(true, true);
        showInterstitial();
    }
    /**
     * After this test it always calls sendAdCloseAndRefresh, which tests the same field again:
     * from a fresh state the first test stores now, and the second, a few ms later, falls inside
     * the 3 s window and sends "adClose".
     */
    public static void sendAdCloseThrottled() {
        long now = System.currentTimeMillis();
        boolean intervalElapsed = (0L == lastAdCloseTime) || (now - lastAdCloseTime > 3000);
        if (intervalElapsed) {
            lastAdCloseTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        sendAdCloseAndRefresh();
    }
    /**
     * Same 3 s rule on lastAdCloseTimeH, then refreshAds runs either way.
     */
    public static void reloadAdsWithId(String adKey) {
        long now = System.currentTimeMillis();
        boolean intervalElapsed = (0L == lastAdCloseTimeH) || (now - lastAdCloseTimeH > 3000);
        if (intervalElapsed) {
            lastAdCloseTimeH = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        refreshAds();
    }
    /**
     * Creates the singleton on the first call and seeds its session; later calls return the same
     * object without repeating ensureSession.
     */
    public static EgretAdBridge3 getInstance() {
        if (instance == null) {
            instance = new EgretAdBridge3();
            instance.ensureSession();
        }
        return instance;
    }
    protected void onResumeCallback() {
        if (sessionInfo != null) { sessionInfo += channelId; }
        if (channelId != null) { sessionInfo += channelId; }
        if (gameId != null) { sessionInfo += channelId; }
    }
    // Hex-encoded SHA-1 of the collected device identifiers, or "" when none is available
    public String getUserIdentifier(Context ctx) {
        // Parts join in a fixed order, phone id, Android ID, serial, UUID, each of the first three
        // followed by "|" only when non-empty; changing the order changes the hash.
        StringBuilder sb = new StringBuilder();
        String phoneIdentifier = getPhoneIdentifier(ctx);
        if (phoneIdentifier != null && phoneIdentifier.length() > 0) {
            sb.append(phoneIdentifier);
            sb.append("|");
        }
        String androidId = getAndroidId(ctx);
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        String serialNumber = getSerialNumber();
        if (serialNumber != null && serialNumber.length() > 0) {
            sb.append(serialNumber);
            sb.append("|");
        }
        // getDeviceUuid returns "" on failure, so this gives either "" or 32 hex characters.
        String deviceUuid = getDeviceUuid().replace("-", "");
        if (deviceUuid != null && deviceUuid.length() > 0) {
            sb.append(deviceUuid);
        }
        // With no parts hashing is skipped; otherwise the 20-byte digest becomes 40 hex
        // characters.
        if (sb.length() > 0) {
            try {
                byte[] sha1 = sha1Bytes(sb.toString());
                String userIdentifier = bytesToHex(sha1);
                if (userIdentifier != null && userIdentifier.length() > 0) {
                    return userIdentifier;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) { }
    /**
     * GameAdBridge2 init runs on every call, but sessionInfo is seeded only while null, so
     * accumulated text survives repeated calls.
     */
    public void ensureSession() {
        GameAdBridge2.getInstance().init();
        if (sessionInfo == null) {
            sessionInfo = new String("a100050");
        }
    }
    /**
     * Replays onCreate plus three checks, fifteen channelId appends per call with all three fields
     * set.
     */
    public void onConfigChanged(Configuration newConfig) {
        onCreate(null);
        if (sessionInfo != null) { sessionInfo += channelId; }
        if (channelId != null) { sessionInfo += channelId; }
        if (gameId != null) { sessionInfo += channelId; }
    }
    protected void appendSessionParts() {
        if (sessionInfo != null) { sessionInfo += channelId; }
        if (channelId != null) { sessionInfo += channelId; }
        if (gameId != null) { sessionInfo += channelId; }
        if (appKey != null) { sessionInfo += appKey; }
        if (appVersion != null) { sessionInfo += appVersion; }
        if (packageName != null) { sessionInfo += packageName; }
        if (extraInfo != null) { sessionInfo += extraInfo; }
        if (deviceInfo != null) { sessionInfo += deviceInfo; }
    }
    /**
     * message must be non-null, since every branch calls methods on it.
     */
    private void registerNativeCallbacks() {
        nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String keyword;
                Log.d(logTag, "Get message: " + message);
                // The identifier is computed with a null context, so only the serial and derived
                // UUID feed the hash; the reply is "userid" plus the hash, then "ppp".
                if (message.equals("userid")) {
                    String userID = EgretAdBridge3.this.getUserIdentifier(null);
                    EgretAdBridge3.this.nativePlayer.callExternalInterface("sendToJS", "userid" + userID);
                    EgretAdBridge3.this.nativePlayer.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                // Substring checks run in order, so a message containing both "rewardAd" and
                // "openBanner" is handled as rewardAd.
                if (message.indexOf("rewardAd") != -1) {
                    keyword = "rewardAd";
                } else if (message.indexOf("a1148") != -1) {
                    keyword = "a1148";
                } else if (message.equals("showFullVideo")) {
                    keyword = null;
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                    return;
                } else if (message.indexOf("openBanner2") != -1) {
                    keyword = "openBanner2";
                } else if (message.indexOf("openBanner") == -1) {
                    keyword = null;
                    // Reached only without "openBanner": "closeBanner", "openInterAd",
                    // "showFullVideo2" and "rewardLoad" all fall through to the final
                    // ensureSession.
                    if (!message.equals("closeBanner") && !message.equals("openInterAd")) {
                        if (message.equals("openInterAd2")) {
                            EgretAdBridge3.showInterstitial();
                            return;
                        }
                        if (message.equals("showFullVideo2")) {
                        } else if (message.equals("rewardLoad")) {
                            instance.ensureSession();
                            instance.ensureSession();
                        } else {
                            if (message.indexOf("copy") != -1) {
                                message.replace("copy", "");
                                return;
                            }
                            if (message.equals("moreBtn")) {
                                Log.e(logTag, "--oq3ccq2549");
                                return;
                            }
                            if (message.equals("privacy")) {
                                Log.e(logTag, "--showClDialog");
                                return;
                            }
                            // Unmatched messages lacking "setGameInfo:" return without touching
                            // the session.
                            if (message.indexOf("setGameInfo:") == -1) {
                                return;
                            }
                            try {
                                // The text after the prefix must parse as a JSON object; malformed
                                // input is logged and the handler returns either way.
                                new JSONObject(message.replace("setGameInfo:", ""));
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                } else {
                    keyword = "openBanner";
                }
                if (keyword != null) {
                    message.replace(keyword, "");
                }
                // Runs on the static instance, not on the object that registered the handler.
                instance.ensureSession();
            }
        });
        nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) { }
        });
        // Player and JavaScript errors are only logged under logTag, while "@onState" messages are
        // accepted and ignored.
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
}
