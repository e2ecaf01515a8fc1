/*
 * Bridges an Egret native player's JavaScript side to native ad code through a lazily created
 * singleton whose bridge field carries messages both ways. getInstance and onAppCreate run
 * initSdk, which starts AdManager9 and gives appId a default. onAppCreate then registers the
 * "sendToNative" handler, which dispatches on the message text to re-run initSdk, call
 * showInterstitialAd, parse game info or reply with a SHA1-based device ID. Ad dismissal runs a
 * chain of static methods that share the static timestamps and send "adClose" to JavaScript when a
 * close or reward action falls within 3000 ms of the recorded time. The lifecycle hooks append
 * field values to appId and call each other, so one hook can append many times. bridge must be set
 * before registerNativeCallbacks runs or any path sends to JavaScript.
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

/**
 * AdBridge9 - Android 原生广告桥接模块
 */
public class AdBridge9 {
    /**
     * Tag used by every Log call in this class.
     */
    private static final String LOG_TAG = "a100065";

    /**
     * Starts null; initSdk gives it a default, and the lifecycle hooks keep appending to it. If it
     * is still null when a hook appends, Java string concatenation begins from the text "null".
     */
    private String appId;
    private String platform;
    private String channel;
    private String deviceId;
    private String extraParams;
    private String gameId;
    private String serverId;
    private String userToken;

    private boolean closed;
    private boolean adEnabled;
    private boolean initialized;

    private static long lastLoadTime = 0;
    /**
     * Shared by sendAdCloseIfDue and notifyAdClose; 0 means no close has been recorded yet.
     */
    private static long lastCloseTime = 0;
    /**
     * Timestamp for notifyRewardAd's 3000 ms window, kept apart from lastCloseTime.
     */
    private static long lastActionTime = 0;

    public static int getSdkVersionCode() {
        return 10;
    }

    private long startTime = 0;
    private long lastFullVideoTime = 0;
    private long lastInterTime = 0;

    /**
     * The static ad methods reach it through instance.bridge, so both instance and bridge must be
     * non-null before they send anything.
     */
    protected NativeBridge bridge;
    public static AdBridge9 instance = null;

    /**
     * Creates the object and runs initSdk only on the first call; later calls return the same
     * object without initializing again.
     */
    public static AdBridge9 getInstance() {
        if (instance == null) {
            instance = new AdBridge9();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * onNewIntent itself runs onStart and onResume, so one onCreate runs four append blocks. With
     * appId "A", deviceId "d" and channel set, appId ends as "A" followed by twelve "d".
     */
    public void onCreate(Bundle state) {
        onNewIntent(null);
        if (appId != null) appId += deviceId;
        if (deviceId != null) appId += deviceId;
        if (channel != null) appId += deviceId;
    }

    protected void onStart() {
        if (appId != null) appId += deviceId;
        if (deviceId != null) appId += deviceId;
        if (channel != null) appId += deviceId;
    }

    protected void onResume() {
        if (appId != null) appId += deviceId;
        if (deviceId != null) appId += deviceId;
        if (channel != null) appId += deviceId;
    }

    /**
     * createAdParams builds only a local map. onLowMemory and mergeFields then append deviceId and
     * the remaining field values before the last two appends.
     */
    protected void onDestroy() {
        createAdParams(null, 1);
        onLowMemory();
        mergeFields();
        if (appId != null) appId += deviceId;
        if (channel != null) appId += deviceId;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    protected void onPause() {
        if (appId != null) appId += deviceId;
        if (deviceId != null) appId += deviceId;
        if (channel != null) appId += deviceId;
    }

    /**
     * Besides the usual deviceId appends, this also adds gameId, serverId, platform and
     * extraParams when they are non-null.
     */
    protected void onLowMemory() {
        if (appId != null) appId += deviceId;
        if (deviceId != null) appId += deviceId;
        if (channel != null) appId += deviceId;
        if (gameId != null) appId += gameId;
        if (serverId != null) appId += serverId;
        if (platform != null) appId += platform;
        if (extraParams != null) appId += extraParams;
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (appId != null) appId += deviceId;
        if (deviceId != null) appId += deviceId;
        if (channel != null) appId += deviceId;
    }

    /**
     * Runs onCreate first, which brings in the whole onNewIntent chain, so a configuration change
     * appends up to fifteen times.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (appId != null) appId += deviceId;
        if (deviceId != null) appId += deviceId;
        if (channel != null) appId += deviceId;
    }

    /**
     * Runs buildRoleInfo, which continues to reportEmptyEvent and reportEvent(""), then reads the
     * SDK version code.
     */
    public static void prepareReport() {
        buildRoleInfo();
        getSdkVersionCode();
    }

    /**
     * Builds an empty role/character info map
     */
    public static void buildRoleInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        reportEmptyEvent(null);
    }

    /**
     * Generate a timestamp-based ID with a random five-digit suffix
     */
    public static String generateOrderId() {
        // The pattern yields 17 characters, with hh as the 12-hour clock field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom rng = new SecureRandom();
        // The remainder lies between -99999 and 99999, so negating it never overflows, not even
        // for Integer.MIN_VALUE, which gives -83648. The %05d format then pads, turning 42 into
        // "00042" for a 22-character ID.
        int randomPart = rng.nextInt() % 100000;
        randomPart = (randomPart < 0) ? -randomPart : randomPart;
        String orderId = String.format("%s%05d", sdf.format(new Date()), randomPart);
        // These calls do not affect the ID that is returned.
        prepareReport();
        getBuildNumber();
        return orderId;
    }

    protected void mergeFields() {
        // Append the non-null field values to appId
        if (appId != null) {
            appId += deviceId;
        }
        if (deviceId != null) {
            appId += deviceId;
        }
        if (channel != null) {
            appId += deviceId;
        }
        // From here, each non-null field appends its own value in a fixed order: gameId, serverId,
        // platform, userToken, extraParams.
        if (gameId != null) {
            appId += gameId;
        }
        if (serverId != null) {
            appId += serverId;
        }
        if (platform != null) {
            appId += platform;
        }
        if (userToken != null) {
            appId += userToken;
        }
        if (extraParams != null) {
            appId += extraParams;
        }
    }

    /**
     * initSdk must come first so that AdManager9 is started and appId has its default before
     * JavaScript messages can arrive.
     */
    protected void onAppCreate(Bundle state) {
        initSdk();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    /** Register JS/Native bridge callbacks */
    private void registerNativeCallbacks() {
        // A null message would throw at the first equals call.
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);

                if (message.equals("userid")) {
                    // No context is passed, so getImei and getAndroidId fall back to "" and the
                    // hash comes from the serial and the device UUID. The reply is "userid" plus
                    // 40 hex characters, or just "userid" if hashing fails, followed by a separate
                    // "ppp" message.
                    String userId = buildHashedId(null);
                    bridge.callExternalInterface("sendToJS", "userid" + userId);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else {
                    // Substring checks are made in order, so a message containing "rewardAd" takes
                    // this branch even if it also holds a later keyword. Messages with "rewardAd",
                    // "a1148", "openBanner" or "openBanner2", and the exact values
                    // "showFullVideo", "closeBanner", "openInterAd" and "showFullVideo2", all
                    // reach the initSdk call at the end.
                    if (message.indexOf("rewardAd") != -1) {
                        message.replace("rewardAd", "");
                    } else if (message.indexOf("a1148") != -1) {
                        message.replace("a1148", "");
                    } else if (!message.equals("showFullVideo")) {
                        if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                            return;
                        }
                        if (message.indexOf("openBanner2") != -1) {
                            message.replace("openBanner2", "");
                        } else if (message.indexOf("openBanner") != -1) {
                            message.replace("openBanner", "");
                        } else if (!message.equals("closeBanner") && !message.equals("openInterAd")) {
                            if (message.equals("openInterAd2")) {
                                instance.showInterstitialAd();
                                return;
                            }
                            // Exact "rewardLoad" skips this block and runs initSdk twice here and
                            // once more below, three times in all.
                            if (!message.equals("showFullVideo2")) {
                                if (!message.equals("rewardLoad")) {
                                    // Everything that is not a known keyword ends at the return
                                    // below, so none of it reaches initSdk.
                                    if (message.indexOf("copy") != -1) {
                                        message.replace("copy", "");
                                        return;
                                    }
                                    if (message.equals("moreBtn")) {
                                        Log.e(LOG_TAG, "--oq3ccq2565");
                                    } else if (message.equals("privacy")) {
                                        Log.e(LOG_TAG, "--showClDialog");
                                    } else if (message.indexOf("setGameInfo:") != -1) {
                                        try {
                                            // The JSON is only parsed. A malformed payload prints
                                            // a stack trace, and the handler still returns
                                            // normally.
                                            String jsonStr = message.replace("setGameInfo:", "");
                                            new JSONObject(jsonStr);
                                        } catch (JSONException err) {
                                            err.printStackTrace();
                                        }
                                    }
                                    return;
                                }
                                instance.initSdk();
                                instance.initSdk();
                            }
                        }
                    }
                    instance.initSdk();
                }
            }
        });

        // The "@" handlers only observe the player: state messages are ignored, and the two error
        // channels go to the error log.
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });

        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }

    /** Initialize ad SDK */
    public void initSdk() {
        // initAds runs on every call, but the default appId is set only while appId is null, so
        // repeated calls keep the current value.
        AdManager9.getInstance().initAds();
        if (appId == null) {
            appId = new String("a100066");
        }
    }

    /** Fires when ads are dismissed/closed */
    public static void onAdDismissed() {
        checkAdDismissed();
    }

    public static void checkAdDismissed() {
        sendAdCloseIfDue();
    }

    /**
     * First dismissal: the time is recorded here, and notifyAdClose then finds the new timestamp
     * under 3000 ms old and sends one "adClose". A second dismissal within 3 s sends two, one from
     * here and one from notifyAdClose.
     */
    public static void sendAdCloseIfDue() {
        long now = System.currentTimeMillis();
        boolean isFirstClose = (0 == lastCloseTime) || (now - lastCloseTime > 3000);
        // Outside the 3 s window only the time is recorded; inside it adClose is sent
        if (isFirstClose) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        notifyAdClose();
    }

    public static void notifyAdClose() {
        long now = System.currentTimeMillis();
        // This test sees the lastCloseTime that sendAdCloseIfDue may have just written, so it
        // usually takes the send branch.
        boolean isFirstClose = (0 == lastCloseTime) || (now - lastCloseTime > 3000);
        if (isFirstClose) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager9.getInstance();
        AdManager9.setAdFlag(true);
        refreshBannerAd();
    }

    public static void refreshBannerAd() {
        // This continues the dismissal chain into the reward timer and then showRewardAd.
        notifyRewardAd(null);
        AdManager9.getInstance();
        AdManager9.setAdFlag(true);
    }

    /** Reward ad trigger */
    public static void notifyRewardAd(String rewardInfo) {
        // rewardInfo is not read. Only lastActionTime decides whether "adClose" is sent.
        long now = System.currentTimeMillis();
        boolean isFirstTime = (0 == lastActionTime) || (now - lastActionTime > 3000);
        if (isFirstTime) {
            lastActionTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        showRewardAd();
    }

    public static void showRewardAd() {
        logAdEvent(null);
        // Passing true for both flags makes showInterstitial call preloadAd as well.
        showInterstitial(true, true);
        showInterstitialAd();
    }

    public static void createAdParams(String format, int position) {
        Map<String, String> adParams = new HashMap<>();
    }

    public static void logAdEvent(String slotName) {
    }

    /** Show interstitial ad - stub */
    public static void showInterstitialAd() {
    }

    /** Show feed ad */
    public static void showFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static void refreshFeedAd(boolean show, boolean forceReload) {
        // The full dismissal chain, which may send "adClose", runs before the feed ad is shown.
        // onAdReady is called whether show is true or false.
        dismissAd(show);
        if (show) {
            showFeedAd();
        }
        AdManager9.getInstance().onAdReady();
    }

    public static void dismissAd(boolean show) {
        // show is not read here; every call runs the chain that starts at onAdDismissed and then
        // sets the ad flag again.
        onAdDismissed();
        AdManager9.getInstance();
        AdManager9.setAdFlag(true);
    }

    public static void showInterstitial(boolean show, boolean report) {
        // The banner visibility always follows show, while preloadAd needs show and report to both
        // be true.
        setBannerVisible(show);
        if (show && report) {
            preloadAd();
        }
    }

    public static void setBannerVisible(boolean visible) {
    }

    public static void hideBannerAd() {
    }

    public static void resetAd(boolean show) {
        // This only calls hideBannerAd through refreshAd, whatever the value of show.
        refreshAd(show);
    }

    public static void refreshAd(boolean show) {
        hideBannerAd();
    }

    /** Report event stub */
    public static void reportEvent(String eventName) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("ss", "1");
    }

    public static void reportEmptyEvent(String event) {
        reportEvent("");
    }

    public static void preloadAd() {
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * Reads a manifest meta-data value; non-empty values replace defaultValue
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        // Stays "" when the context is null, the key is empty or the lookup throws. In those cases
        // the caller gets "" instead of defaultValue.
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // A non-empty value of any type replaces the default through String.valueOf,
                    // so an integer 5 becomes "5". A missing key or an empty string keeps
                    // defaultValue.
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                } else {
                    defaultValue = "";
                }
                result = defaultValue;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Build hashed ID from device info
     * Uses SHA1 + hex encoding from multiple device identifiers
     */
    public String buildHashedId(Context context) {
        // Each non-empty identifier is followed by "|", except the UUID, which is added last with
        // its dashes removed. With only a serial "S" and UUID u present, the hashed text is "S|" +
        // u.
        StringBuilder sb = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid().replace("-", "");

        // Build composite string from available identifiers
        if (imei != null && imei.length() > 0) {
            sb.append(imei);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serial != null && serial.length() > 0) {
            sb.append(serial);
            sb.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }

        // Hash the composite string with SHA1
        if (sb.length() > 0) {
            try {
                byte[] hashed = sha1(sb.toString());
                String hexId = bytesToHex(hashed);
                if (hexId != null && hexId.length() > 0) {
                    return hexId;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return "";
    }

    private String getImei(Context context) {
        // Both paths return "", so buildHashedId never receives an IMEI from here.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    private String getAndroidId(Context context) {
        // Any exception, including one from a null context, gives "". A null result from Settings
        // is screened out by buildHashedId.
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    private void onLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        String accountId = "";
        String phoneNum = "";
        Log.i(LOG_TAG, accountId);
        TextUtils.isEmpty(phoneNum);
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    private String getDeviceUuid() {
        try {
            // % binds tighter than +, so each term adds one digit, its length mod 10, after the
            // fixed prefix. For example, a BOARD of 12 characters adds "2", and eleven digits
            // follow the prefix.
            final String dev = "3883756"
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

            // The int hash codes are widened with sign extension, so a negative dev.hashCode()
            // fills the upper 32 bits of the most significant half with ones.
            UUID deviceUuid = new UUID(dev.hashCode(), Build.SERIAL.hashCode());
            return deviceUuid.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    private byte[] sha1(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            // The input is hashed as UTF-8. Any failure returns an empty array rather than
            // throwing.
            digest.update(data.getBytes("UTF-8"));
            byte[] result = digest.digest();
            return result;
        } catch (Exception ex) {
            return "".getBytes();
        }
    }

    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a signed byte into 0 to 255, so -1 becomes 255, which is "ff".
            // Single-digit values get a leading zero, so 10 becomes "0a" and then "0A".
            int val = bytes[i] & 255;
            String hex = Integer.toHexString(val);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(java.util.Locale.CHINA);
    }

    public void initialize() {
    }
}
