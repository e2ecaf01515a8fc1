/*
 * Connects a web game running in an embedded native player to the Android host. Named callbacks
 * registered on the bridge react to string messages from script: a "userid" request is answered
 * with a device hash, and most ad-related messages go to initSdk. A single static instance holds
 * the bridge and a set of string fields, and the lifecycle hooks append those fields onto
 * gameVersion. Ad closing runs a chain of static methods, closeAd → onCloseAd → onHideAd →
 * onDismissAd → onDismissAdTimed → onRefreshAd → onClickAdTimed → onAdFinished. The chain shares
 * static timestamps that decide whether "adClose" is posted back to script.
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

public class GameSdk {
    /**
     * Set lazily by getInstance. The static ad-close chain reads instance.bridge whenever a repeat
     * falls inside the 3000 ms window, so the instance and its bridge must exist before any close
     * event.
     */
    public static GameSdk instance = null;
    /**
     * Channel to the script side. It must be non-null before registerNativeCallbacks runs and
     * before any "adClose" is posted.
     */
    protected NativeBridge bridge;
    private String platform;
    private String appVersion;
    private String deviceId;
    private String imei;
    private String macAddress;
    private String gameVersion;
    private String sdkVersion;
    private String channelCode;
    private boolean debugMode;
    private long loadTime = 0;
    private long resumeTime = 0;
    private long startTime = 0;
    private boolean loginDone;
    private boolean adEnabled;


    private static final String logTag = "a100095";
    /**
     * Millisecond timestamp used by onClickAdTimed for its 3000 ms window; zero means no earlier
     * event has been recorded.
     */
    private static long lastClickTime = 0l;
    /**
     * Millisecond timestamp shared by onDismissAd and onDismissAdTimed; zero means no close has
     * been recorded yet.
     */
    private static long lastCloseTime = 0l;
    private static long lastShowTime = 0l;

    public static int getSdkCode() {
        return 10;
    }

    /**
     * Masks each byte with 255 to get 0–255 and pads it to two digits, so the output is twice as
     * long as the input. For example, byte -1 becomes "ff" and then "FF"; an empty array gives "".
     */
    private String bytesToHexUpper(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * The seed is a fixed prefix followed by the last decimal digit of the length of several Build
     * strings. Its int hashCode becomes the UUID's high 64 bits and the serial's hashCode the low
     * 64 bits, both sign-extended. The same build values always give the same string; any
     * exception gives "".
     */
    private String getDeviceUuid() {
        try {
            String seed =
                    ("3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                            + (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10)
                            + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10)
                            + (Build.ID.length() % 10) + (Build.MODEL.length() % 10)
                            + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)) +
                            (Build.SERIAL.length() % 10);
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logEvent(String name) {
        HashMap hashMap = new HashMap();
        hashMap.put("ss", "1");
    }

    /**
     * onAdChecked runs on every call; onAdShown runs only when both flags are true, as
     * onAdFinished passes them.
     */
    public static void updateAdState(boolean skipCheck, boolean forceRefresh) {
        onAdChecked(skipCheck);
        if (skipCheck && forceRefresh) {
            onAdShown();
        }
    }

    public static void clearState(boolean checkFrequency) {
        onAdHidden();
    }

    /**
     * Delegates to clearState, which ends in onAdHidden whatever the flag.
     */
    public static void resetState(boolean checkFrequency) {
        clearState(checkFrequency);
    }


    /**
     * Falls back to "" if reading Build.SERIAL throws.
     */
    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logFeedAd() {
        Log.i(logTag, "展示feed广告---->");
    }

    /**
     * Runs sendRoleData, which builds the role map and then reaches logEvent through sendRoleInfo.
     */
    public static void prepareReport() {
        sendRoleData();
        getSdkCode();
    }


    public static void onAdChecked(boolean skipCheck) {
    }

    public static int getBuildCode() {
        return 566;
    }


    /**
     * The result is a 17-character timestamp followed by a five-digit random suffix, 22 characters
     * in all. nextInt() % 100000 lies in -99999..99999, the sign is dropped, and %05d pads it, so
     * 42 becomes "00042". prepareReport runs before the id is returned.
     */
    public static String generateOrderId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = new SecureRandom().nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }
        String orderId = String.format("%s%05d", new Object[]{
                dateFormat.format(new Date()), Integer.valueOf(random)
        });
        prepareReport();
        getBuildCode();
        return orderId;
    }

    // Registers the handlers for messages sent from the JS side.
    private void registerNativeCallbacks() {
        // Checks run in a fixed order. The exact message "userid" is answered first with "userid"
        // plus the device hash, then "ppp". Substring checks (indexOf) match any message that
        // merely contains the key, so "openBanner2" is tested before "openBanner", which is a
        // prefix of it.
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(final String message) {
                Log.d(GameSdk.logTag, "Get message: " + message);
                if (message.equals("userid")) {
                    // With a null context, getAndroidId and getImei both end up returning "", so
                    // the hash is built from the serial and the Build-derived UUID only.
                    String userId = GameSdk.this.computeDeviceHash(null);
                    StringBuilder sb = new StringBuilder();
                    sb.append("userid");
                    sb.append(userId);
                    GameSdk.this.bridge.callExternalInterface("sendToJS", sb.toString());
                    GameSdk.this.bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                String rewardAdKey = "rewardAd";
                if (message.indexOf(rewardAdKey) != -1) {
                    message.replace(rewardAdKey, "");
                    GameSdk.instance.initSdk();
                    return;
                }
                String adKey = "a1148";
                if (message.indexOf(adKey) != -1) {
                    message.replace(adKey, "");
                    GameSdk.instance.initSdk();
                    return;
                }
                // "showFullVideo" skips every inner check and reaches the single initSdk at the
                // end. "showFullVideo2" also reaches only that last call. "rewardLoad" runs the
                // two calls below and then the last one, three in all. Any message matched by none
                // of these returns without action.
                if (!message.equals("showFullVideo")) {
                    if (message.equals("openCustomAd")) {
                        return;
                    }
                    if (message.equals("closeCustomAd")) {
                        return;
                    }
                    String banner2Key = "openBanner2";
                    if (message.indexOf(banner2Key) != -1) {
                        message.replace(banner2Key, "");
                        GameSdk.instance.initSdk();
                        return;
                    }
                    String bannerKey = "openBanner";
                    if (message.indexOf(bannerKey) != -1) {
                        message.replace(bannerKey, "");
                        GameSdk.instance.initSdk();
                        return;
                    }
                    if (message.equals("closeBanner")) {
                        GameSdk.instance.initSdk();
                        return;
                    }
                    if (message.equals("openInterAd")) {
                        GameSdk.instance.initSdk();
                        return;
                    }
                    if (message.equals("openInterAd2")) {
                        // Only this message goes to onAdClicked instead of initSdk.
                        GameSdk.onAdClicked();
                        return;
                    }
                    if (!message.equals("showFullVideo2")) {
                        if (!message.equals("rewardLoad")) {
                            String copyKey = "copy";
                            if (message.indexOf(copyKey) != -1) {
                                message.replace(copyKey, "");
                                return;
                            }
                            if (message.equals("moreBtn")) {
                                Log.e(GameSdk.logTag, "--oq3ccq2595");
                                return;
                            }
                            if (message.equals("privacy")) {
                                Log.e(GameSdk.logTag, "--showClDialog");
                                return;
                            }
                            String gameInfoKey = "setGameInfo:";
                            // The text after the prefix is parsed as JSON; a JSONException is
                            // printed and the handler still returns.
                            if (message.indexOf(gameInfoKey) != -1) {
                                try {
                                    new JSONObject(message.replace(gameInfoKey, ""));
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                        GameSdk.instance.initSdk();
                        GameSdk.instance.initSdk();
                    }
                }
                GameSdk.instance.initSdk();
            }
        });
        // State notifications are accepted and ignored, while the two error channels below only
        // write to the error log.
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String message) {
            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(GameSdk.logTag, "Get @onError: " + message);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(GameSdk.logTag, "Get @onJSError: " + message);
            }
        });
    }

    public static void onAdShown() {
    }

    public static void onAdHidden() {
    }

    public static void onAdClicked() {
    }

    /**
     * Runs the full close chain first, logs the feed message only when ignoreFrequency is set,
     * then notifies BaseGameActivity.
     */
    public static void handleAdResult(boolean ignoreFrequency, boolean forceRefresh) {
        closeAd(ignoreFrequency);
        if (ignoreFrequency) {
            logFeedAd();
        }
        BaseGameActivity.getInstance();
        BaseGameActivity.onAdHidden();
    }

    /**
     * Entry to the close chain; BaseGameActivity's ad flag is set to true here and again at two
     * later steps.
     */
    public static void closeAd(boolean ignoreFrequency) {
        onCloseAd();
        BaseGameActivity.getInstance();
        BaseGameActivity.setAdFlag(true);
    }

    public static void onCloseAd() {
        onHideAd();
    }

    public static void onHideAd() {
        onDismissAd();
    }

    /**
     * Debounce: if the previous close is no more than 3000 ms old, "adClose" is sent and the old
     * timestamp is kept; otherwise the current time is recorded. Trace: with lastCloseTime 0 at
     * t=10000, this step records 10000 and sends nothing. onDismissAdTimed then sees a gap of
     * about 0 ms and sends "adClose", so one close call yields one message.
     */
    public static void onDismissAd() {
        boolean expired = true;
        long currentTimeMillis = System.currentTimeMillis();
        long lastTime = lastCloseTime;
        if (lastTime != 0 && currentTimeMillis - lastTime <= 3000) {
            expired = false;
        }
        if (expired) {
            lastCloseTime = currentTimeMillis;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        onDismissAdTimed();
    }

    /**
     * Repeats the same 3000 ms test on lastCloseTime that onDismissAd has just updated, so in a
     * single pass it normally takes the send branch.
     */
    public static void onDismissAdTimed() {
        boolean expired = true;
        long currentTimeMillis = System.currentTimeMillis();
        long lastTime = lastCloseTime;
        if (lastTime != 0 && currentTimeMillis - lastTime <= 3000) {
            expired = false;
        }
        if (expired) {
            lastCloseTime = currentTimeMillis;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        BaseGameActivity.getInstance();
        BaseGameActivity.setAdFlag(true);
        onRefreshAd();
    }

    public static void onRefreshAd() {
        onClickAdTimed(null);
        BaseGameActivity.getInstance();
        BaseGameActivity.setAdFlag(true);
    }

    /**
     * Same window logic, but on lastClickTime. The first call only records the time; a second call
     * within 3000 ms posts "adClose".
     */
    public static void onClickAdTimed(String message) {
        boolean expired = true;
        long currentTimeMillis = System.currentTimeMillis();
        long lastTime = lastClickTime;
        if (lastTime != 0 && currentTimeMillis - lastTime <= 3000) {
            expired = false;
        }
        if (expired) {
            lastClickTime = currentTimeMillis;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        onAdFinished();
    }

    public static void onAdEvent(String message) {
    }

    /**
     * Calls updateAdState(true, true), so both onAdChecked and onAdShown run, then onAdClicked.
     */
    public static void onAdFinished() {
        onAdEvent(null);
        updateAdState(true, true);
        onAdClicked();
    }


    public static void trackEvent(String eventKey, int eventValue) {
        HashMap hashMap = new HashMap();
    }

    /**
     * Reads Settings.Secure "android_id" through the context's resolver; any exception, including
     * one from a null context, gives "".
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
     * Both paths return the initial empty string, so this never adds an IMEI segment to
     * computeDeviceHash.
     */
    private String getImei(Context context) {
        String result = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * The first call creates the instance and runs initSdk once; later calls return the same
     * object without re-initialising it.
     */
    public static GameSdk getInstance(){
        if(instance==null){
            instance=new GameSdk();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * A null context or an empty key returns "", not defaultValue. Otherwise defaultValue is kept
     * when the key is absent or holds an empty string. Non-string values go through
     * String.valueOf, so an integer 5 gives "5". Any exception, such as an unknown package, gives
     * "".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String empty = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return empty;
        }
        String result = defaultValue;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                    result = String.valueOf(value);
                }
            } else {
                result = empty;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return empty;
        }
    }

    private void logLoginSuccess() {
        Log.i(logTag, "login onSuccess ");
        String uid = "";
        Log.i(logTag, uid);
        TextUtils.isEmpty(uid);
    }

    public static void sendRoleInfo(String event) {
        logEvent("");
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes. On an exception it returns a zero-length
     * array, which bytesToHexUpper turns into "".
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

    /**
     * Every role field is filled with an empty string before sendRoleInfo is called with null.
     */
    public static void sendRoleData() {
        Map map = new HashMap();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        sendRoleInfo((String) null);
    }

    /**
     * Appends to gameVersion in a fixed order, once per non-null field. Java string concatenation
     * turns a null operand into the text "null". gameVersion only grows: no shown method ever
     * shortens it.
     */
    protected void buildInfoString() {
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (appVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (deviceId != null) {
            gameVersion = gameVersion + deviceId;
        }
        if (imei != null) {
            gameVersion = gameVersion + imei;
        }
        if (macAddress != null) {
            gameVersion = gameVersion + macAddress;
        }
        if (sdkVersion != null) {
            gameVersion = gameVersion + sdkVersion;
        }
        if (channelCode != null) {
            gameVersion = gameVersion + channelCode;
        }
    }

    /**
     * Goes through onNewIntentSdk, which runs onStartSdk and then onResumeSdk, so one call appends
     * to gameVersion in three stages.
     */
    public void onCreateSdk(Bundle bundle) {
        onNewIntentSdk(null);
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (appVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
    }

    protected void onNewIntentSdk(Intent intent) {
        onStartSdk();
        onResumeSdk();
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (appVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
    }

    protected void onStartSdk() {
        if (gameVersion != null) {
            gameVersion += appVersion;
        }
        if (appVersion != null) {
            gameVersion += appVersion;
        }
        if (platform != null) {
            gameVersion += appVersion;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    protected void onResumeSdk() {
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (appVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
    }

    /**
     * Non-empty parts are joined with "|", with no separator after the last, then hashed with
     * SHA-1 and rendered as 40 upper-case hex characters. Trace: an empty IMEI and android id,
     * with serial "ABC", hashes "ABC|" followed by the 32 UUID hex digits once dashes are removed.
     * If every part is empty, or hashing yields nothing, the result is "".
     */
    public String computeDeviceHash(Context context) {
        String imeiValue = getImei(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        String deviceUuid = getDeviceUuid().replace("-", "");
        StringBuilder sb = new StringBuilder();
        if (imeiValue != null && imeiValue.length() > 0) {
            sb.append(imeiValue);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            sb.append(serialNumber);
            sb.append("|");
        }
        if (deviceUuid != null && deviceUuid.length() > 0) {
            sb.append(deviceUuid);
        }
        if (sb.length() > 0) {
            try {
                byte[] bytes = sha1Bytes(sb.toString());
                String hash = bytesToHexUpper(bytes);
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Delegates to BaseGameActivity's initSdk on every call. gameVersion gets its fixed starting
     * value only while it is still null, so the many repeat calls from message handlers leave it
     * unchanged.
     */
    public void initSdk() {
        BaseGameActivity.getInstance().initSdk();
        if (gameVersion == null) {
            gameVersion = new String("a100096");
        }
    }

    /**
     * Runs the whole onCreateSdk chain before its own appends, so one configuration change appends
     * to gameVersion four times.
     */
    public void onConfigChangedSdk(Configuration newConfig) {
        onCreateSdk(null);
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (appVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
    }

    /**
     * Order matters: initSdk first, then callback registration, which dereferences bridge, then
     * the login log.
     */
    protected void onPostCreateSdk(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onPauseSdk() {
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (appVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
    }

    /**
     * onStopSdk and buildInfoString each append their fields before the two final appends, so
     * gameVersion grows three times in one call.
     */
    protected void onDestroySdk() {
        trackEvent(null, 1);
        onStopSdk();
        buildInfoString();
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
    }

    /**
     * Appends the same fields as buildInfoString except sdkVersion, in the same order and only for
     * non-null values.
     */
    protected void onStopSdk() {
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (appVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (deviceId != null) {
            gameVersion = gameVersion + deviceId;
        }
        if (imei != null) {
            gameVersion = gameVersion + imei;
        }
        if (macAddress != null) {
            gameVersion = gameVersion + macAddress;
        }
        if (channelCode != null) {
            gameVersion = gameVersion + channelCode;
        }
    }
}
