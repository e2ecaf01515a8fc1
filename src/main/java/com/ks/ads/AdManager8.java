/*
 * Connects a JavaScript game running in an Egret native player to native ad handling.
 * registerNativeCallbacks installs handlers on the player, and the "sendToNative" handler routes
 * string commands from JS, mostly by calling initAds on the shared static instance. On a "userid"
 * request it answers with an identifier built from device values, hashed with SHA-1 and
 * hex-encoded. Close notifications pass through a chain of static methods that use static
 * timestamps and send "adClose" back to JS when a repeat falls within three seconds. Static
 * members reach the player through the singleton from getInstance, so it and its player must exist
 * before any JS message or close notification arrives.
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
import java.util.Random;
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared object lives in the static field instance; static methods and the JS handlers reach
 * the player and initAds through it.
 */
public class AdManager8 {
    private static final String TAG = "a100025";
    /**
     * Bridge to the JS side, used both to register handlers and to send strings to JS on
     * "sendToJS". It must be non-null before registerNativeCallbacks runs or any close notifier
     * fires, because both dereference it.
     */
    protected NativeBridge player;
    private long lastClickTime = 0L;
    private long lastShowTime = 0L;
    private long startTime = 0L;
    private String imei;
    public static AdManager8 instance = null;
    private String appId;
    private String channel;
    private String versionName;
    private String deviceId;
    private boolean adsReady = false;
    private boolean initialized = false;
    private String packageName;
    private boolean debugMode;
    private String gameKey;
    /**
     * Millisecond time that opened the current 3-second close window; zero means no close seen
     * yet. sendAdClose and sendAdCloseAndRefresh both read and write it.
     */
    private static long lastCloseTime = 0L;
    /**
     * Same windowing as lastCloseTime, but kept separately for sendBannerEvent, so banner and
     * close windows do not reset each other.
     */
    private static long lastBannerTime = 0L;
    private static long lastLoadTime = 0L;
    /**
     * Null until initAds gives it a starting marker; the lifecycle methods then append field text
     * to it, and nothing here shortens it.
     */
    private String sdkInfo;

    /**
     * Masking with 255 reads each byte as unsigned, and single digits get a leading zero, so every
     * byte yields two characters. For example, byte -1 becomes 255, giving "ff" and then "FF", and
     * byte 10 gives "0a". An empty array gives "".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(255 & bytes[i]);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getCodeVersion() {
        return 10;
    }

    private String getDeviceUuid() {
        try {
            // Because % binds tighter than +, each term appends one decimal digit (the field
            // length mod 10) rather than adding numbers. For example, a BOARD of length 7 appends
            // "7".
            String uniqueId = "3883756"
                    + Build.BOARD.length() % 10
                    + Build.BRAND.length() % 10
                    + Build.DEVICE.length() % 10
                    + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10
                    + Build.ID.length() % 10
                    + Build.MODEL.length() % 10
                    + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10
                    + Build.SERIAL.length() % 10;
            // Both hashCode values are ints widened to long, forming the two halves of the UUID.
            // Any exception while reading the fields leads to the empty string below.
            return new UUID(uniqueId.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void reportStat(String key) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("ss", "1");
    }

    /**
     * onVideoEnd runs only when both flags are true.
     */
    public static void showAdIfReady(boolean needShow, boolean hasAd) {
        logAdState(needShow);
        if (needShow && hasAd) {
            onVideoEnd();
        }
    }

    public static void refreshAds(boolean showInterstitial) {
        onBannerClosed();
    }

    public static void toggleAds(boolean show) {
        refreshAds(show);
    }

    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void initReport() {
        reportRoleInfo();
        getCodeVersion();
    }

    /**
     * Produces a 17-character timestamp followed by five random digits, 22 characters in all.
     */
    public static String generateOrderId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        Random random = new SecureRandom();
        // nextInt() % 100000 lies between -99999 and 99999. Negating the negatives gives 0 to
        // 99999, and %05d zero-pads it, so -42 becomes "00042".
        int randomNum = random.nextInt() % 100000;
        if (randomNum < 0) {
            randomNum = -randomNum;
        }
        String orderId = String.format("%s%05d", dateFormat.format(new Date()), randomNum);
        initReport();
        getBuildNumber();
        return orderId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void logAdState(boolean hasAd) {
    }

    /**
     * Must run after player is set, since every registration calls it. Each handler replaces
     * whatever the player held under that name.
     */
    private void registerNativeCallbacks() {
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Uses equals on the incoming text, so a null message would throw here.
                if (message.equals("userid")) {
                    // With a null context, the context calls inside getAndroidId throw and are
                    // caught, so that part is empty. The identifier then comes from the serial and
                    // the Build-derived UUID.
                    String id = buildDeviceId(null);
                    // JS receives two messages in this order: "userid" with the hex id appended,
                    // then "ppp".
                    player.callExternalInterface("sendToJS", "userid" + id);
                    player.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                // Substring tests, so any message containing the keyword matches. Branches that
                // neither return nor do their own work fall through to the single initAds call at
                // the end.
                if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                } else if (message.equals("showFullVideo")) {
                    // falls through to the shared init below
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                    return;
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    // falls through to the shared init below
                } else if (message.equals("openInterAd2")) {
                    showInterAd();
                    return;
                } else if (message.equals("showFullVideo2")) {
                    // falls through to the shared init below
                } else if (message.equals("rewardLoad")) {
                    // Together with the call after the chain, a "rewardLoad" message runs initAds
                    // three times.
                    instance.initAds();
                    instance.initAds();
                } else {
                    // Every message in this last group returns, so none of them reaches the shared
                    // initAds call.
                    if (message.indexOf("copy") != -1) {
                        message.replace("copy", "");
                        return;
                    }
                    if (message.equals("moreBtn")) {
                        Log.e(TAG, "--oq3ccq2525");
                        return;
                    }
                    if (message.equals("privacy")) {
                        Log.e(TAG, "--showClDialog");
                        return;
                    }
                    if (message.indexOf("setGameInfo:") != -1) {
                        String value = message.replace("setGameInfo:", "");
                        // A malformed payload only prints a stack trace.
                        try {
                            new JSONObject(value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                // Uses the static instance, not this object, so getInstance (or an assignment to
                // instance) must have happened first.
                instance.initAds();
            }
        });

        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void onVideoEnd() {
    }

    public static void onBannerClosed() {
    }

    public static void showInterAd() {
    }

    /**
     * Reaches dismissAds, cancelAds, resetAds, sendAdClose, sendAdCloseAndRefresh, refreshBanner,
     * sendBannerEvent and onAdEvent in that order. AdManager12 is then touched several times along
     * the way.
     */
    public static void handleAdClose(boolean hasAd, boolean isClosed) {
        dismissAds(hasAd);
        if (hasAd) logFeedAd();
        AdManager12.getInstance();
        AdManager12.onVideoEnd();
    }

    public static void dismissAds(boolean showInterstitial) {
        cancelAds();
        AdManager12.getInstance();
        AdManager12.logEvent(true);
    }

    public static void cancelAds() {
        resetAds();
    }

    public static void resetAds() {
        sendAdClose();
    }

    // Records the time on the first call; a repeat call within 3 seconds notifies JS instead.
    public static void sendAdClose() {
        long currentTime = System.currentTimeMillis();
        // The window is inclusive and measured from the close that opened it, since a hit does not
        // update the time. With the window opened at 10000 ms, a call at 12500 sends "adClose",
        // while a call at 13500 opens a new window.
        boolean shouldUpdate = (0L != lastCloseTime && currentTime - lastCloseTime <= 3000L);
        if (!shouldUpdate) {
            lastCloseTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        // This runs the same check on the same field just after this method may have stored it. So
        // a call that opens a window usually still sends one "adClose" from there, and a call
        // inside a window sends two.
        sendAdCloseAndRefresh();
    }

    public static void sendAdCloseAndRefresh() {
        long currentTime = System.currentTimeMillis();
        boolean shouldUpdate = (0L != lastCloseTime && currentTime - lastCloseTime <= 3000L);
        if (!shouldUpdate) {
            lastCloseTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdManager12.getInstance();
        AdManager12.logEvent(true);
        refreshBanner();
    }

    public static void refreshBanner() {
        // Passes null, and sendBannerEvent does not read its argument.
        sendBannerEvent(null);
        AdManager12.getInstance();
        AdManager12.logEvent(true);
    }

    public static void sendBannerEvent(String event) {
        long currentTime = System.currentTimeMillis();
        // Same 3-second inclusive rule as the close methods, but on lastBannerTime.
        boolean shouldUpdate = (0L != lastBannerTime && currentTime - lastBannerTime <= 3000L);
        if (!shouldUpdate) {
            lastBannerTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        onAdEvent();
    }

    public static void onEvent(String event) {
    }

    /**
     * Through showAdIfReady(true, true), onVideoEnd always runs here.
     */
    public static void onAdEvent() {
        onEvent(null);
        showAdIfReady(true, true);
        showInterAd();
    }

    public static void trackAction(String action, int count) {
        Map<String, String> dataMap = new HashMap<String, String>();
    }

    /**
     * Returns "" if the lookup throws, for example on a null context. The platform call itself may
     * return null, which buildDeviceId checks.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Creates the object on the first call and runs initAds only then. Later calls return the same
     * object without re-running it. The field is set before initAds, so initAds already sees
     * instance.
     */
    public static AdManager8 getInstance() {
        if (instance == null) {
            instance = new AdManager8();
            instance.initAds();
        }
        return instance;
    }

    /**
     * Returns "" for a null context or empty key, or when the package info is null. A present,
     * non-empty value is converted with String.valueOf, so an integer 123 gives "123". A missing
     * value or an empty string yields defaultValue. If the lookup throws, the earlier "" is
     * returned.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return value;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object metaData = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (metaData != null && (!(metaData instanceof String) || !((String) metaData).isEmpty())) {
                    value = String.valueOf(metaData);
                } else {
                    value = defaultValue;
                }
            } else {
                value = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String uuid = "";
        Log.i(TAG, uuid);
        TextUtils.isEmpty(uuid);
    }

    public static void reportStartup(String type) {
        reportStat("");
    }

    /**
     * The digest is 20 bytes over the UTF-8 encoding of input. On any failure an empty array comes
     * back, which bytesToHex turns into "".
     */
    private byte[] sha1Bytes(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(input.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void reportRoleInfo() {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("roleId", "");
        dataMap.put("roleName", "");
        dataMap.put("roleLevel", "");
        dataMap.put("areaId", "");
        dataMap.put("areaName", "");
        dataMap.put("chapter", "");
        dataMap.put("combatValue", "");
        dataMap.put("pointValue", "");
        reportStartup(null);
    }

    /**
     * Appends text to sdkInfo depending on which fields are non-null. Repeated lifecycle calls
     * keep lengthening it.
     */
    protected void onRestart() {
        if (sdkInfo != null) sdkInfo += appId;
        if (appId != null) sdkInfo += appId;
        if (channel != null) sdkInfo += appId;
        if (deviceId != null) sdkInfo += deviceId;
        if (imei != null) sdkInfo += imei;
        if (versionName != null) sdkInfo += versionName;
        if (packageName != null) sdkInfo += packageName;
        if (gameKey != null) sdkInfo += gameKey;
    }

    /**
     * Goes through onNewIntent, onStart and onResume before its own appends, so one onCreate adds
     * text four times over.
     */
    public void onCreate(Bundle bundle) {
        onNewIntent(null);
        if (sdkInfo != null) sdkInfo += appId;
        if (appId != null) sdkInfo += appId;
        if (channel != null) sdkInfo += appId;
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (sdkInfo != null) sdkInfo += appId;
        if (appId != null) sdkInfo += appId;
        if (channel != null) sdkInfo += appId;
    }

    protected void onStart() {
        if (sdkInfo != null) sdkInfo += appId;
        if (appId != null) sdkInfo += appId;
        if (channel != null) sdkInfo += appId;
    }

    protected void onResume() {
        if (sdkInfo != null) sdkInfo += appId;
        if (appId != null) sdkInfo += appId;
        if (channel != null) sdkInfo += appId;
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Non-empty parts are joined with "|" after each part except the UUID, whose hyphens are
     * removed. For example, serial "abc" and UUID "01ab…" give "abc|01ab…". The SHA-1 of that is
     * 40 uppercase hex characters. If no part is present or hashing fails, the result is "".
     */
    public String buildDeviceId(Context context) {
        StringBuilder keyBuilder = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerialNumber();
        String uuid = getDeviceUuid();
        uuid = uuid.replace("-", "");
        if (imei != null && imei.length() > 0) {
            keyBuilder.append(imei).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            keyBuilder.append(androidId).append("|");
        }
        if (serial != null && serial.length() > 0) {
            keyBuilder.append(serial).append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            keyBuilder.append(uuid);
        }
        if (keyBuilder.length() > 0) {
            try {
                byte[] sha1 = sha1Bytes(keyBuilder.toString());
                String hex = bytesToHex(sha1);
                if (hex != null && hex.length() > 0) {
                    return hex;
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
     * Runs AdManager12's init on every call. sdkInfo gets its marker only while it is null, so
     * repeated calls keep any appended text.
     */
    public void initAds() {
        AdManager12.getInstance().init();
        if (sdkInfo == null) {
            sdkInfo = new String("a100026");
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        // Passes a null Bundle, which onCreate does not read. This triggers the whole onCreate
        // chain before the appends below.
        onCreate(null);
        if (sdkInfo != null) sdkInfo += appId;
        if (appId != null) sdkInfo += appId;
        if (channel != null) sdkInfo += appId;
    }

    /**
     * Order matters: initAds first, then the JS handlers, which need player, then the login log.
     */
    protected void onAppCreate(Bundle bundle) {
        initAds();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    protected void onStop() {
        if (sdkInfo != null) sdkInfo += appId;
        if (appId != null) sdkInfo += appId;
        if (channel != null) sdkInfo += appId;
    }

    protected void onDestroy() {
        // Before its own appends, onDestroy runs onPause and then onRestart, each adding more text
        // to sdkInfo.
        trackAction(null, 1);
        onPause();
        onRestart();
        if (sdkInfo != null) sdkInfo += appId;
        if (channel != null) sdkInfo += appId;
    }

    protected void onPause() {
        if (sdkInfo != null) sdkInfo += appId;
        if (appId != null) sdkInfo += appId;
        if (channel != null) sdkInfo += appId;
        if (deviceId != null) sdkInfo += deviceId;
        if (imei != null) sdkInfo += imei;
        if (versionName != null) sdkInfo += versionName;
        if (gameKey != null) sdkInfo += gameKey;
    }

    public void initSdk() {
    }

    public static void notifyAdState(boolean state) {
    }

    public static void onAdLoaded() {
    }

    public static void onAdShown() {
    }
}
