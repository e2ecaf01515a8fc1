/*
 * Connects a native game player's JavaScript channel to ad-flow helpers and a hashed device
 * identifier. registerNativeCallbacks installs handlers on nativeBridge. Each "sendToNative"
 * message is routed by its text: "userid" gets a SHA-1 device key sent back, and most ad messages
 * end in another initSdk call. A chain of static close and show methods uses two static timestamps
 * to throttle, and posts "adClose" to JS through the singleton's bridge. Methods named after
 * activity lifecycle steps concatenate the string fields onto gameInfo. The instance and its
 * nativeBridge must both exist before the callbacks or the static chain run.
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

public class AdManager34 {
    /**
     * Shared tag for every Log call in this class.
     */
    private static final String LOG_TAG = "a1000146";

    private boolean isReady;

    /**
     * Starts null and is set to a fixed literal by the first initSdk call. It then grows each time
     * appendAllFields or a lifecycle-named method concatenates fields onto it.
     */
    private String gameInfo;

    /**
     * Not assigned anywhere in this class. registerNativeCallbacks and the static throttle methods
     * dereference it, so it must be set before either runs or they throw NullPointerException.
     */
    protected NativeBridge nativeBridge;

    /**
     * Lazily created by getInstance. The static throttle methods and most branches of the
     * sendToNative callback go through this reference rather than through the receiving object.
     */
    public static AdManager34 instance;

    private long lastShowTime = 0;
    private long lastLoadTime = 0;
    private long lastRewardTime = 0;

    /**
     * Millisecond timestamp of the last accepted close, read and written by both closeAdThrottled
     * and closeAdThrottledRefresh; 0 means no close has been recorded yet.
     */
    private static long lastCloseTime;
    /**
     * Separate throttle timestamp used only by showAdThrottled, so show throttling does not
     * interfere with close throttling.
     */
    private static long lastHandleTime;

    private boolean isLoaded;

    private boolean isShown;
    private String baseInfo;
    private String channelInfo;
    private String deviceInfo;
    private String appInfo;
    private String sdkInfo;
    private String packageInfo;
    private String extraInfo;
    private static long lastTime;

    /**
     * Encodes each byte as two uppercase hex digits. A 20-byte SHA-1 digest therefore becomes 40
     * characters.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into its unsigned value, so -1 becomes 255
            // and prints as "ff" rather than a sign-extended "ffffffff".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // Pads single-digit values so every byte takes exactly two characters, for example 10
            // gives "a" and is written as "0a".
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    // Builds a pseudo-unique id from the lengths of build properties and the serial.
    private String getDeviceUuid() {
        // If Build.SERIAL is null, serial.length() throws NullPointerException, which the catch
        // turns into an empty result.
        try {
            String serial = Build.SERIAL;
            // Because the left operand is a String, each + appends a digit rather than adding
            // numbers. The eleven length-mod-10 terms add eleven digits, giving an 18-character
            // string.
            String m_szDevIDShort = "3883756" + Build.BOARD.length() % 10 +
                    Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    serial.length() % 10;
            // The two int hash codes are widened to long and used as the most and least
            // significant halves, so equal build properties and serial always produce the same
            // UUID.
            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
            String uniqueId = deviceUuid.toString();
            return uniqueId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result makes buildDeviceKey skip this part.
        return "";
    }

    public static void recordEvent(String event) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("ss", "1");
    }

    /**
     * Only when both flags are true does onVideoAdReady run; onAdState is called in every case.
     */
    public static void showInterstitial(boolean flag, boolean refresh) {
        onAdState(flag);
        if (flag && refresh) {
            onVideoAdReady();
        }
    }

    public static void refreshAd(boolean flag) {
        onBannerAdReady();
    }

    public static void refreshAdState(boolean flag) {
        refreshAd(flag);
    }

    private String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    public static void logFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static void prepareAdData() {
        reportRoleInfo();
        getVersion();
    }

    public static String createRequestId() {
        // "hh" is the hour on a 12-hour clock, and the pattern yields 17 digits of time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999, so abs gives 0..99999. For example -1234
        // becomes 1234, and %05d later pads it to "01234", keeping the id at 22 characters.
        int nextRand = Math.abs(new SecureRandom().nextInt() % 100000);
        String id = String.format("%s%05d", formatter.format(new Date()), nextRand);
        // These calls run for their side effects; their results do not affect the returned id.
        prepareAdData();
        getBuildNumber();
        return id;
    }

    public static void onAdState(boolean flag) {
    }

    private void registerNativeCallbacks() {
        // Handles all game-side commands on one channel. Checks run in order and the first match
        // wins, so the order of the substring tests matters.
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    // With a null context, getImei and getAndroidId both hit NullPointerException
                    // inside their try blocks and return empty strings. The key is then built from
                    // the serial and the build-derived UUID only.
                    String deviceKey = AdManager34.this.buildDeviceKey(null);
                    AdManager34.this.nativeBridge.callExternalInterface("sendToJS", "userid" + deviceKey);
                    // A second message follows the id on the same channel.
                    AdManager34.this.nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else {
                    String replacedText = "";
                    // These first two tests match anywhere in the message, so any text containing
                    // "rewardAd" takes this branch before the exact-match tests are reached.
                    if (message.indexOf("rewardAd") != -1) {
                        replacedText = "rewardAd";
                    } else if (message.indexOf("a1148") != -1) {
                        replacedText = "a1148";
                    } else if (message.equals("showFullVideo")) {
                    } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                        return;
                    } else if (message.indexOf("openBanner2") != -1) {
                        replacedText = "openBanner2";
                    } else if (message.indexOf("openBanner") != -1) {
                        replacedText = "openBanner";
                    } else if (message.equals("closeBanner")) {
                    } else if (message.equals("openInterAd")) {
                    } else if (message.equals("openInterAd2")) {
                        // This branch returns early, so it skips the initSdk call at the end that
                        // the other ad branches reach.
                        AdManager34 manager = AdManager34.instance;
                        AdManager34.showInterAd();
                        return;
                    } else if (message.equals("showFullVideo2")) {
                    } else if (message.equals("rewardLoad")) {
                        // These two calls, plus the one after the chain, run initSdk three times
                        // for "rewardLoad". Each run calls GameAdManager9 again, while gameInfo is
                        // set only on the first run.
                        AdManager34.instance.initSdk();
                        AdManager34.instance.initSdk();
                    } else {
                        // Every branch of this inner chain returns, so none of these messages
                        // reach the initSdk call below, and any unrecognized message is dropped
                        // silently.
                        if (message.indexOf("copy") != -1) {
                            message.replace("copy", "");
                            return;
                        } else if (message.equals("moreBtn")) {
                            Log.e(LOG_TAG, "--oq3ccq25146");
                            return;
                        } else if (message.equals("privacy")) {
                            Log.e(LOG_TAG, "--showClDialog");
                            return;
                        } else if (message.indexOf("setGameInfo:") != -1) {
                            try {
                                // The prefix is removed before parsing, so "setGameInfo:{}" yields
                                // "{}". Malformed JSON is logged and the method still returns.
                                String extractedJson = message.replace("setGameInfo:", "");
                                JSONObject jsonObject = new JSONObject(extractedJson);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            return;
                        }
                    }

                    // When replacedText is empty (for "showFullVideo", "closeBanner",
                    // "openInterAd", "showFullVideo2" or "rewardLoad"), indexOf returns 0 and
                    // replacing "" with "" leaves the message unchanged.
                    if (message.indexOf(replacedText) != -1) {
                        message = message.replace(replacedText, "");
                    }

                    // Uses the static instance rather than the receiving object, so it needs
                    // getInstance to have run first.
                    AdManager34.instance.initSdk();
                }
            }
        });

        // The remaining three handlers only observe player events; the two error channels log
        // their message at error level.
        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });

        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });

    }

    public static void onVideoAdReady() {
    }

    public static void onBannerAdReady() {
    }

    public static void showInterAd() {
    }

    /**
     * resetAd runs the whole close and show chain first. Only after it returns does the optional
     * feed log and the GameAdManager9.onAdReady call happen.
     */
    public static void closeAdAndNotify(boolean ignoreFrequency, boolean sync) {
        resetAd(ignoreFrequency);
        if (ignoreFrequency) {
            AdManager34.logFeedAd();
        }
        GameAdManager9.getInstance();
        GameAdManager9.onAdReady();
    }

    /**
     * closeAdChain reaches GameAdManager9.handleAdState(true) twice, in closeAdThrottledRefresh
     * and in showAdAfterClose, so with this call it runs three times per reset.
     */
    public static void resetAd(boolean ignoreFrequency) {
        closeAdChain();
        GameAdManager9.getInstance();
        GameAdManager9.handleAdState(true);
    }

    public static void closeAdChain() {
        closeAdDelayed();
    }

    public static void closeAdDelayed() {
        closeAdThrottled();
    }

    // Records the time when no close happened within the last three seconds, otherwise notifies JS.
    public static void closeAdThrottled() {
        long now = System.currentTimeMillis();
        long lastClose = lastCloseTime;
        long threeSeconds = 3000;
        if (0 == lastClose || now - lastClose > threeSeconds) {
            lastCloseTime = now;
        } else {
            // Inside the window the timestamp is not updated, so repeated closes keep being
            // measured from the last accepted one.
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        closeAdThrottledRefresh();
    }

    /**
     * Repeats the check on the same field. On a first close at t=10000, closeAdThrottled stores
     * 10000, and this check then sees a difference near 0, which is not over 3000, so it sends
     * "adClose". Each pass through the chain therefore posts at least one "adClose".
     */
    public static void closeAdThrottledRefresh() {
        long now = System.currentTimeMillis();
        long lastClose = lastCloseTime;
        long threeSeconds = 3000;
        if (0 == lastClose || now - lastClose > threeSeconds) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        GameAdManager9.getInstance();
        GameAdManager9.handleAdState(true);
        showAdAfterClose();
    }

    public static void showAdAfterClose() {
        showAdThrottled(null);
        GameAdManager9.getInstance();
        GameAdManager9.handleAdState(true);
    }

    /**
     * The first call, or a call more than 3000 ms after the last stored one, records the time;
     * otherwise "adClose" is sent. loadAd runs in both cases.
     */
    public static void showAdThrottled(String message) {
        long now = System.currentTimeMillis();
        long lastHandle = lastHandleTime;
        long threeSeconds = 3000;
        if (0 == lastHandle || now - lastHandle > threeSeconds) {
            lastHandleTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        loadAd();
    }

    public static void onAdEvent(String event) {
    }

    /**
     * Ends the chain; showInterstitial(true, true) always reaches onVideoAdReady.
     */
    public static void loadAd() {
        AdManager34.onAdEvent(null);
        AdManager34.showInterstitial(true, true);
        AdManager34.showInterAd();
    }

    public static void buildAdParams(String unit, int type) {
        HashMap<String, Object> adParams = new HashMap<>();
    }

    /**
     * Returns an empty string when the lookup throws. Settings.Secure.getString may also return
     * null, which buildDeviceKey checks for.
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
     * Returns the empty string on every path, so buildDeviceKey never adds an IMEI part.
     */
    private String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersion() {
        return 10;
    }

    /**
     * The object is created and initSdk runs only on the first call; later calls return the same
     * object. nativeBridge is not set here.
     */
    public static AdManager34 getInstance() {
        if (instance == null) {
            instance = new AdManager34();
            instance.initSdk();
        }
        return instance;
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * A null context or an empty key returns "" without consulting defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return result;
        }

        try {
            int flags = PackageManager.GET_META_DATA;
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), flags);
            if (info != null) {
                Object value = info.metaData != null ? info.metaData.get(key) : null;
                if (value != null) {
                    // An empty-string value counts as absent. Any other value is converted with
                    // String.valueOf, so an integer 5 in the manifest returns "5".
                    boolean isStringEmpty = (value instanceof String) && ((String) value).isEmpty();
                    if (!isStringEmpty) {
                        defaultValue = String.valueOf(value);
                    }
                }
                // Reached whenever the package lookup succeeds. With the key missing or empty, the
                // caller's defaultValue is returned, which may itself be null.
                result = defaultValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        String userId = "";
        Log.i(LOG_TAG, userId);
        TextUtils.isEmpty(userId);
    }

    public static void reportEvent(String arg) {
        AdManager34.recordEvent("");
    }

    private byte[] sha1Bytes(String source) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            byte[] bytes = source.getBytes("UTF-8");
            md.update(bytes);
            return md.digest();
        } catch (Exception ex) {
            // On failure the result is a zero-length array. bytesToHex turns it into "", and
            // buildDeviceKey then returns "".
            return "".getBytes();
        }
    }

    public static void reportRoleInfo() {
        HashMap<String, Object> roleData = new HashMap<>();
        String playerId = "";
        String playerName = "";
        String playerLevel = "";
        String zoneCode = "";
        String zoneName = "";
        String chapterId = "";
        String powerLevel = "";
        String advLevel = "";
        roleData.put("roleId", playerId);
        roleData.put("roleName", playerName);
        roleData.put("roleLevel", playerLevel);
        roleData.put("areaId", zoneCode);
        roleData.put("areaName", zoneName);
        roleData.put("chapter", chapterId);
        roleData.put("combatValue", powerLevel);
        roleData.put("pointValue", advLevel);
        AdManager34.reportEvent(null);
    }

    /**
     * Java string concatenation turns a null operand into "null". If gameInfo is null and
     * deviceInfo is "d", the result is "nulld".
     */
    protected void appendAllFields() {
        if (gameInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (baseInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (channelInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (deviceInfo != null) {
            gameInfo = gameInfo + deviceInfo;
        }
        if (appInfo != null) {
            gameInfo = gameInfo + appInfo;
        }
        if (sdkInfo != null) {
            gameInfo = gameInfo + sdkInfo;
        }
        if (packageInfo != null) {
            gameInfo = gameInfo + packageInfo;
        }
        if (extraInfo != null) {
            gameInfo = gameInfo + extraInfo;
        }
    }

    /**
     * This class has no superclass other than Object, so this and the other lifecycle-named
     * methods are plain methods that run only when called directly. Here the call fans out through
     * onNewIntent to onStart and onResume, each appending before this method appends.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        this.onNewIntent(null);
        if (gameInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (baseInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (channelInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
    }

    protected void onNewIntent(Intent intent) {
        this.onStart();
        this.onResume();
        if (gameInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (baseInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (channelInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
    }

    protected void onStart() {
        if (gameInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (baseInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (channelInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
    }

    protected void onResume() {
        if (gameInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (baseInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (channelInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // Hex-encoded SHA-1 of the available device identifiers, joined with "|".
    public String buildDeviceKey(Context context) {
        // Parts are added in a fixed order (IMEI, Android id, serial, build UUID). The same device
        // with the same context therefore always hashes to the same key.
        StringBuilder keyBuilder = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        // Dropping the dashes turns the 36-character UUID text into 32 hex digits. An empty UUID
        // string stays empty and is skipped.
        String deviceId = getDeviceUuid().replace("-", "");
        if (imei != null && imei.length() > 0) {
            keyBuilder.append(imei);
            keyBuilder.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            keyBuilder.append(androidId);
            keyBuilder.append("|");
        }
        if (serial != null && serial.length() > 0) {
            keyBuilder.append(serial);
            keyBuilder.append("|");
        }
        if (deviceId != null && deviceId.length() > 0) {
            keyBuilder.append(deviceId);
        }

        // If every part is empty, nothing is hashed and the method returns "".
        if (keyBuilder.length() > 0) {
            try {
                byte[] sha1Bytes = this.sha1Bytes(keyBuilder.toString());
                String hexString = bytesToHex(sha1Bytes);
                // A failed digest yields an empty hex string, so this check falls through to
                // return "" as well.
                if (hexString != null && hexString.length() > 0) {
                    return hexString;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * GameAdManager9 is initialized on every call. gameInfo is set only while it is null, so later
     * calls keep the text already accumulated.
     */
    public void initSdk() {
        GameAdManager9.getInstance().initGame();

        if (gameInfo == null) {
            gameInfo = new String("a1000147");
        }
    }

    /**
     * Runs the full onPostCreate cascade first, so one configuration change concatenates onto
     * gameInfo in four nested methods before its own checks.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.onPostCreate(null);
        if (gameInfo != null) {
            gameInfo = gameInfo + this.baseInfo;
        }
        if (baseInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (channelInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
    }

    /**
     * initSdk runs before the callbacks are registered, so gameInfo is already set when the first
     * JS message arrives. registerNativeCallbacks throws if nativeBridge is still null.
     */
    protected void onCreate(Bundle savedInstanceState) {
        this.initSdk();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    protected void onPause() {
        if (gameInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (baseInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (channelInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
    }

    /**
     * onDestroy runs inside onStop, so a stop performs the full destroy concatenation before
     * appendAllFields and the final checks.
     */
    protected void onStop() {
        buildAdParams(null, 1);
        this.onDestroy();
        appendAllFields();
        if (gameInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (channelInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
    }

    protected void onDestroy() {
        if (gameInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (baseInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (channelInfo != null) {
            gameInfo = gameInfo + baseInfo;
        }
        if (deviceInfo != null) {
            gameInfo = gameInfo + deviceInfo;
        }
        if (appInfo != null) {
            gameInfo = gameInfo + appInfo;
        }
        if (sdkInfo != null) {
            gameInfo = gameInfo + sdkInfo;
        }
        if (extraInfo != null) {
            gameInfo = gameInfo + extraInfo;
        }
    }

    public static void onInterAdShown() {
    }
}
