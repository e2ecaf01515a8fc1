/*
 * Bridges an Egret native player to ad handling. registerNativeCallbacks installs handlers for
 * messages from the JS side, and most ad keywords lead to initSdk, which calls AdManager43 and
 * sets sessionInfo if it is still null. The static close and interstitial helpers form one fixed
 * call chain; each step compares the clock with shared static timestamps and may send "adClose" to
 * JS. buildDeviceKey hashes the device identifiers it can read into the user id returned to JS.
 * The lifecycle hooks append segment fields to sessionInfo, and any static path that uses
 * instance.nativeBridge needs instance and its nativeBridge to be non-null first.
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

public class EgretAdManager2 {
    private static final String LOG_TAG = "a100039";
    /**
     * Time of the last recorded close, shared by throttleCloseAd and throttleCloseAndRefresh. Zero
     * means no close has been recorded yet; being static, it is shared by every instance.
     */
    private static long lastCloseTime;
    /**
     * Last recorded call of throttleInterstitial, kept apart from lastCloseTime so the two windows
     * do not affect each other.
     */
    private static long lastInterstitialTime;
    private static long lastShowTime;
    public static EgretAdManager2 instance = null;
    /**
     * Read only by the lifecycle hooks. segmentCondition is only null-checked, and when it is set
     * the hooks append firstSegment, not segmentCondition.
     */
    private String firstSegment, segmentCondition, secondSegment, thirdSegment, fourthSegment, fifthSegment, sixthSegment;
    /**
     * Stays null until initSdk sets it. Java string concatenation turns a null operand into
     * "null": if sessionInfo is null and firstSegment is "x", one append gives "nullx".
     */
    private String sessionInfo;
    private boolean loginDone;
    protected NativeBridge nativeBridge;
    private boolean permissionGranted;
    private boolean adReady;
    private long lastBannerTime = 0;
    private long lastRewardTime = 0;
    private long lastFullVideoTime = 0;

    /**
     * Masking with 0xFF maps negative bytes to 0..255, and single-digit results get a leading
     * zero. For example, byte 0x0A gives "a", then "0a", then "0A" after upper-casing. A 20-byte
     * SHA-1 digest becomes 40 characters.
     */
    private String toHexString(byte[] input) {
        StringBuilder hexBuilder = new StringBuilder();
        for (int i = 0; i < input.length; i++) {
            String hex = Integer.toHexString(input[i] & 0xFF);
            if (hex.length() == 1) {
                hexBuilder.append("0");
            }
            hexBuilder.append(hex);
        }
        return hexBuilder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersion() {
        return 0xa;
    }

    /**
     * The seed is a fixed digit prefix followed by the last decimal digit of each Build field's
     * length, with some fields repeated. A 12-character BOARD, for example, adds "2". The seed's
     * hash becomes the most significant bits and the serial's hash the least, so a device gives
     * the same UUID on every call. Any exception yields "".
     */
    private String getDeviceUuid() {
        try {
            String seed = "3883756"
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
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void reportStat(String statName) {
        new HashMap<String, String>().put("ss", "1");
    }

    /**
     * setAdFlag always receives skipCheck, but onAdStarted runs only when both flags are true;
     * showAdChain passes true, true.
     */
    public static void handleAdResult(boolean skipCheck, boolean forceRefresh) {
        setAdFlag(skipCheck);
        if (skipCheck && forceRefresh) {
            onAdStarted();
        }
    }

    /**
     * The flag is not consulted, so every call reaches onAdFinished.
     */
    public static void resetAdState(boolean enabled) {
        onAdFinished();
    }

    public static void refreshAdState(boolean enabled) {
        resetAdState(enabled);
    }

    private String getSerialNumber() {
        try {
            return android.os.Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logAdShown() {
        Log.i("a100039", "\u5c55\u793afeed\u5e7f\u544a---->");
    }

    public static void prepareRoleInfo() {
        reportRoleInfo();
        getVersion();
    }

    /**
     * The id is a 17-character timestamp followed by a 5-digit zero-padded number, 22 characters
     * in all. nextInt() % 100000 lies in -99999..99999 and negative values are flipped, so -4321
     * becomes "04321". In the pattern, hh is the hour on a 12-hour clock.
     */
    public static String generateRequestId() {
        int random;

        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom rand = new SecureRandom();
        int randomValue = rand.nextInt() % 100000;
        if (randomValue >= 0) {
            random = randomValue;
        } else {
            random = -randomValue;
        }
        String requestId = String.format("%s%05d", fmt.format(new Date()), random);
        // Runs the role-info and build-number calls as side steps; their results do not enter the
        // id.
        prepareRoleInfo();
        getSdkBuild();


        return requestId;
    }

    public static int getSdkBuild() {
        return 0x236;
    }

    public static void setAdFlag(boolean enabled) {
    }

    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);
                // With a null context the Android id lookup throws and is caught, and getImei
                // returns "", so the key comes only from the serial and the Build-derived UUID.
                // The reply is "userid" with the key appended, then a separate "ppp" message.
                if (message.equals("userid")) {
                    String userId = buildDeviceKey(null);
                    nativeBridge.callExternalInterface("sendToJS", "userid" + userId);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initSdk();
                } else if ("showFullVideo".equals(message)) {
                    instance.initSdk();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.initSdk();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.initSdk();
                } else if (message.equals("closeBanner")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd2")) {
                    // This is the one ad keyword that calls onInterstitialShown instead of
                    // initSdk.
                    onInterstitialShown();
                } else if ("showFullVideo2".equals(message)) {
                    instance.initSdk();
                } else if ("rewardLoad".equals(message)) {
                    // Only the first call can set sessionInfo. The two later calls repeat just the
                    // AdManager43 initState step.
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else {
                    // Messages matching no ad keyword land here. moreBtn and privacy are only
                    // logged. For setGameInfo:, the text after the prefix is parsed as JSON, and a
                    // parse failure is printed and swallowed.
                    if (message.equals("moreBtn")) {
                        Log.e(LOG_TAG, "--oq3ccq2539");
                    } else if (message.equals("privacy")) {
                        Log.e(LOG_TAG, "--showClDialog");
                    } else if (message.indexOf("setGameInfo:") != -1) {
                        try {
                            new JSONObject(message.replace("setGameInfo:", ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Registered with an empty handler, so state messages are accepted and ignored. The two
        // error channels below only log.
        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String message) {
            }
        });
        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });
        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void onAdStarted() {
    }

    public static void onAdFinished() {
    }

    public static void onInterstitialShown() {
    }

    /**
     * extra is not read. The close chain always runs first, the log line depends on
     * showInterstitial, and the reward cache call always runs last.
     */
    public static void showAdWithCheck(boolean showInterstitial, boolean extra) {
        closeAdChain(showInterstitial);
        if (showInterstitial) {
            logAdShown();
        }
        AdManager43.getInstance().clearRewardCache();

    }

    /**
     * Starts the chain closeAd → closeAdInternal → throttleCloseAd → throttleCloseAndRefresh →
     * showInterstitialAd → throttleInterstitial → showAdChain. Each step calls the next one
     * unconditionally.
     */
    public static void closeAdChain(boolean flag) {
        closeAd();
        AdManager43.getInstance().notifyAd(true);
    }

    public static void closeAd() {
        closeAdInternal();
    }

    public static void closeAdInternal() {
        throttleCloseAd();
    }

    // A second call within 3 seconds tells the JS side that the ad was closed
    public static void throttleCloseAd() {
        // The flag is true when the window has passed, which means "record the time". A gap of
        // exactly 3000 ms still counts as inside the window, and inside the window lastCloseTime
        // is not updated, so the window is measured from the last recorded call.
        boolean throttled = false;
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastCloseTime;
        if (0 == lastCloseTime || timeDiff > 3000) {
            throttled = true;
        }
        if (throttled) {
            lastCloseTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        // Because this runs right after the timestamp is recorded, the follow-up check sees a gap
        // of about 0 ms. So even the first close sends "adClose" once, and a second close within 3
        // seconds sends it twice.
        throttleCloseAndRefresh();
    }

    public static void throttleCloseAndRefresh() {
        boolean throttled = false;
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastCloseTime;
        if (0 == lastCloseTime || timeDiff > 3000) {
            throttled = true;
        }
        if (throttled) {
            lastCloseTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager43.getInstance().notifyAd(true);
        showInterstitialAd();
    }

    public static void showInterstitialAd() {
        throttleInterstitial(null);
        AdManager43.getInstance().notifyAd(true);
    }

    /**
     * adName is not read. The first call, or any call after more than 3 seconds, only records the
     * time; a call sooner than that sends "adClose". showAdChain runs in both cases.
     */
    public static void throttleInterstitial(String adName) {
        boolean throttled = false;
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastInterstitialTime;
        if (0 == lastInterstitialTime || timeDiff > 3000) {
            throttled = true;
        }
        if (throttled) {
            lastInterstitialTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        showAdChain();
    }

    public static void onAdEvent(String adname) {
    }

    public static void showAdChain() {
        onAdEvent(null);
        handleAdResult(true, true);
        onInterstitialShown();
    }

    public static void logAdRequest(String adName, int result) {
        new HashMap();
    }

    /**
     * Any exception, including one caused by a null context, is caught and yields "".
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
     * Every path returns "", so buildDeviceKey never includes an IMEI part.
     */
    private String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int permissionResult = ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Creates the object on the first call and runs initSdk for it once; later calls return the
     * same object. initialize is not called here, so the message handlers exist only after
     * initialize runs.
     */
    public static EgretAdManager2 getInstance() {
        if (instance == null) {
            instance = new EgretAdManager2();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * A null context or empty key yields "", not defaultValue. Otherwise a present, non-empty
     * meta-data value is returned as a string: an integer 5 gives "5". A missing key or an empty
     * string value yields defaultValue. An exception also yields "".
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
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

    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");
        TextUtils.isEmpty("");
    }

    public static void sendRoleInfo(String roleInfo) {

        reportStat("");
    }

    /**
     * The bytes are taken as UTF-8, and the result is the 20-byte digest. On failure an empty
     * array is returned, which toHexString turns into "", and buildDeviceKey then returns "".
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

    public static void reportRoleInfo() {
        Map<String, String> event = new HashMap<>();
        event.put("roleId", "");
        event.put("roleName", "");
        event.put("roleLevel", "");
        event.put("areaId", "");
        event.put("areaName", "");
        event.put("chapter", "");
        event.put("combatValue", "");
        event.put("pointValue", "");


        sendRoleInfo(null);
    }

    /**
     * Each hook appends in the same way. With sessionInfo "S", firstSegment "x", and
     * segmentCondition null, one hook gives "Sxx", because firstSegment is appended twice.
     */
    protected void onResumeInternal() {
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (firstSegment != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (segmentCondition != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (secondSegment != null) {
            sessionInfo = sessionInfo + secondSegment;
        }
        if (thirdSegment != null) {
            sessionInfo = sessionInfo + thirdSegment;
        }
        if (fourthSegment != null) {
            sessionInfo = sessionInfo + fourthSegment;
        }
        if (fifthSegment != null) {
            sessionInfo = sessionInfo + fifthSegment;
        }
        if (sixthSegment != null) {
            sessionInfo = sessionInfo + sixthSegment;
        }
    }

    public void onCreate(Bundle bundle) {
        // onCreateInternal also runs the start and restart hooks, so one onCreate appends up to
        // four rounds of segments.
        onCreateInternal(null);
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (firstSegment != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (segmentCondition != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
    }

    protected void onCreateInternal(Intent intent) {
        onStartInternal();
        onRestartInternal();
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (firstSegment != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (segmentCondition != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
    }

    protected void onStartInternal() {
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (firstSegment != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (segmentCondition != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
    }

    protected void onRestartInternal() {
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (firstSegment != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (segmentCondition != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
    }

    protected void onActivityResultInternal(int requestCode, int resultCode, Intent intent) {
    }

    // Joins the available device identifiers and returns their SHA-1 as hex
    public String buildDeviceKey(Context context) {
        StringBuilder builder = new StringBuilder();
        String imei = this.getImei(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerialNumber();
        String deviceUuid = this.getDeviceUuid().replace("-", "");

        // The parts are joined in the order IMEI, Android id, serial, UUID with "|" between them,
        // and empty parts are skipped. With Android id "ab", serial "cd" and UUID "u" the input is
        // "ab|cd|u". Dashes are removed from the UUID first.
        if (imei != null && imei.length() > 0) {
            builder.append(imei);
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
        if (deviceUuid != null && deviceUuid.length() > 0) {
            builder.append(deviceUuid);
        }

        // If no identifier was available the builder is empty, and "" is returned without hashing.
        if (builder.length() > 0) {
            try {
                String sha1 = this.toHexString(sha1Bytes(builder.toString()));
                if (sha1 != null && sha1.length() > 0) {
                    return sha1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void initSdk() {
        // AdManager43 initState runs on every call. sessionInfo is set only while it is null, so
        // later calls keep whatever the hooks have appended.
        AdManager43.getInstance().initState();
        if (sessionInfo == null) {
            sessionInfo = new String("a100040");
        }
    }

    public void onConfigurationChanged(Configuration config) {
        // Reruns the whole onCreate chain before appending, so each configuration change grows
        // sessionInfo further.
        onCreate(null);
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (firstSegment != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (segmentCondition != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
    }

    protected void initialize(Bundle bundle) {
        // initSdk runs before the handlers are registered. The handlers call through the static
        // instance rather than this object, and registration needs nativeBridge to be non-null.
        this.initSdk();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    protected void onPauseInternal() {
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (firstSegment != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (segmentCondition != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
    }

    protected void onDestroyInternal() {
        // The stop and resume hooks run before this method's own appends, so one destroy appends
        // three rounds.
        logAdRequest(null, 1);
        onStopInternal();
        onResumeInternal();
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (segmentCondition != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
    }

    protected void onStopInternal() {
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (firstSegment != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (segmentCondition != null) {
            sessionInfo = sessionInfo + firstSegment;
        }
        if (secondSegment != null) {
            sessionInfo = sessionInfo + secondSegment;
        }
        if (thirdSegment != null) {
            sessionInfo = sessionInfo + thirdSegment;
        }
        if (fourthSegment != null) {
            sessionInfo = sessionInfo + fourthSegment;
        }
        if (sixthSegment != null) {
            sessionInfo = sessionInfo + sixthSegment;
        }
    }

    public static void onRewardReady() {
    }
}
