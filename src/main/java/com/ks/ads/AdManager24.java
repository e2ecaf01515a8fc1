/*
 * Bridges a game's JavaScript layer to native ad calls and derives a hashed device identifier for
 * it. Strings sent from JS are routed by registerNativeCallbacks, and most routes end in
 * initGameId, which calls AdManager's initSdk and seeds gameId. The "userid" message makes
 * buildUniqueId join device values with "|", hash them with SHA-1 and send the upper-case hex back
 * to JS. The static ad chain shares lastCloseTime and lastRewardTime, and a repeat call within
 * 3000 ms sends "adClose" to JS. nativeBridge and INSTANCE must be set before
 * registerNativeCallbacks or any throttled path runs, because both are dereferenced without
 * checks.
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

public class AdManager24 {
    /**
     * Returned unchanged by getSdkCode.
     */
    private static final int SDK_CODE_603 = 10;
    private static final String LOG_TAG = "a100056";
    /**
     * Shared instance that the static methods reach directly; it stays null until getInstance
     * first runs.
     */
    public static AdManager24 INSTANCE;
    /**
     * Time in milliseconds of the last accepted rewarded-ad call, used by
     * doShowRewardedAd(String); 0 means none yet.
     */
    private static long lastRewardTime;
    /**
     * Time in milliseconds of the last accepted close, shared by getInitTime and
     * doAdCloseCallback; 0 means none yet.
     */
    private static long lastCloseTime;
    private static long lastTime;
    /**
     * Used both to register JS handlers and to push "sendToJS" messages back to the game.
     */
    protected NativeBridge nativeBridge;
    private String packageName;
    private String channel;
    private String macAddress;
    private String serialNumber;
    private String androidId;
    private String imei;
    private String deviceId;
    private String gameId;
    private boolean rewardReady;
    private boolean initialized;
    private long lastRequestTime = 0;
    private long lastLoadTime = 0;
    private long lastInterstitialTime = 0;
    private boolean bannerVisible;

    /**
     * Parts that are null or empty are skipped, so the hash covers only the values available. For
     * example, with no IMEI, androidId "abc" and serial "XYZ", the input is "abc|XYZ|" followed by
     * the 32-digit uuid, and the output is 40 upper-case hex characters. It returns "" when
     * nothing was appended or when hashing fails.
     */
    public String buildUniqueId(Context context) {
        StringBuilder sb = new StringBuilder();
        String device = getImei(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        String deviceUuid = this.generateDeviceUuid();
        // Removing the dashes leaves only the uuid's 32 hex digits in the hashed text.
        deviceUuid = deviceUuid.replace("-", "");

        if (device != null && device.length() > 0) {
            sb.append(device).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId).append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            sb.append(serialNumber).append("|");
        }
        // The uuid comes last, so it takes no trailing separator.
        if (deviceUuid != null && deviceUuid.length() > 0) {
            sb.append(deviceUuid);
        }
        if (sb.length() > 0) {
            try {
                byte[] sha1 = this.sha1(sb.toString());
                String sha1Str = toHex(sha1);
                // When sha1 fails it yields an empty array, toHex then gives "", and this check
                // sends the method on to return "".
                if (sha1Str != null && sha1Str.length() > 0) {
                    return sha1Str;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return "";
    }

    /**
     * Any exception, such as a missing algorithm, yields an empty array rather than propagating.
     */
    private byte[] sha1(String text) {
        byte[] result;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            // Encoding as UTF-8 keeps the hashed bytes the same whatever the platform's default
            // charset is.
            md.update(text.getBytes("UTF-8"));
            result = md.digest();
        } catch (Exception e) {
            result = "".getBytes();
        }

        return result;
    }

    /**
     * After the fixed prefix, each Build field adds one digit, its length mod 10; for example,
     * BRAND "google" has length 6 and adds "6". The uuid's high half is the hash of that digit
     * string and its low half is the hash of SERIAL, so the same device gives the same value on
     * every call.
     */
    private String generateDeviceUuid() {
        try {
            int FIXED_ID = 3883756;
            String devIDShort = Integer.toString(FIXED_ID).concat(Build.BOARD.length() % 10 + "").concat(Build.BRAND.length() % 10 + "").concat(Build.DEVICE.length() % 10 + "").concat(Build.HARDWARE.length() % 10 + "").concat(Build.HARDWARE.length() % 10 + "").concat(Build.HARDWARE.length() % 10 + "").concat(Build.ID.length() % 10 + "").concat(Build.MODEL.length() % 10 + "").concat(Build.MODEL.length() % 10 + "").concat(Build.PRODUCT.length() % 10 + "").concat(Build.SERIAL.length() % 10 + "");
            // Each int hash widens to a long with sign extension, so a negative hash fills its
            // half's upper 32 bits with ones.
            UUID deviceUuid = new UUID(devIDShort.hashCode(), (Build.SERIAL.hashCode()));
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Always returns "", whether or not the permission check throws, so buildUniqueId never
     * includes an IMEI part.
     */
    private String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The value read from Settings may be null, which buildUniqueId skips; a null context throws
     * inside the try and gives "".
     */
    private String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getSerialNumber() {
        try {
            String serialnumber = Build.SERIAL;
            return serialnumber;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Masking with 255 turns a signed byte into 0–255 before conversion, so -1 becomes "ff" rather
     * than eight digits. Single digits are padded, so 10 becomes "0a"; upper-casing then gives
     * "FF" and "0A".
     */
    private String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < buffer.length; i++) {
            String hex = Integer.toHexString(buffer[i] & 255);
            if (hex.length() == 1) {
                sb.append("0");
            }

            sb.append(hex);
        }

        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * The first call both creates the instance and runs initGameId, so a non-null gameId is in
     * place before the caller gets the instance.
     */
    public static AdManager24 getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AdManager24();
            INSTANCE.initGameId();
        }

        return INSTANCE;
    }

    /**
     * Returns "" when context is null, key is empty, the lookup throws or appInfo is null.
     * defaultValue is used only when the key is absent or holds an empty string. Non-string values
     * are converted, so an Integer 5 gives "5".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String resultValue = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        resultValue = String.valueOf(value);
                    } else {
                        resultValue = defaultValue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultValue;
        } else {
            return resultValue;
        }
    }

    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");
        TextUtils.isEmpty("");
    }

    /**
     * Installs four handlers on nativeBridge; only "sendToNative" acts on the message text, and
     * the three "@" handlers either ignore or log it.
     */
    private void registerNativeCallbacks() {
        this.nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(AdManager24.LOG_TAG, "Get message: " + message);
                // With a null context, getImei and getAndroidId each catch their exception and
                // return "", so this id is built only from the serial and the generated uuid. The
                // reply is "userid" followed directly by the hash, then a separate "ppp" message.
                if (message.equals("userid")) {
                    String uniqueId = AdManager24.this.buildUniqueId(null);

                    AdManager24.this.nativeBridge.callExternalInterface("sendToJS", "userid".concat(uniqueId));
                    AdManager24.this.nativeBridge.callExternalInterface("sendToJS", "ppp");
                    return;
                } else if (message.indexOf("rewardAd") == -1) {
                    if (message.indexOf("a1148") == -1) {
                        if (message.equals("showFullVideo")) {
                            // only the initGameId call below
                        } else if (message.equals("openCustomAd")) {
                            return;
                        } else if (message.equals("closeCustomAd")) {
                            return;
                        } else if (message.indexOf("openBanner2") == -1) {
                            if (message.indexOf("openBanner") == -1) {
                                if (message.equals("closeBanner") || message.equals("openInterAd")) {
                                    // only the initGameId call below
                                } else if (message.equals("openInterAd2")) {
                                    // Unlike most routes, this one returns before the shared
                                    // initGameId call.
                                    AdManager24.showNextPage();
                                    return;
                                } else if (message.equals("showFullVideo2")) {
                                    // only the initGameId call below
                                } else if (message.equals("rewardLoad")) {
                                    // With the shared call below, this route runs initGameId three
                                    // times; only a first call on a null gameId seeds it, and
                                    // AdManager's initSdk runs each time.
                                    AdManager24.INSTANCE.initGameId();
                                    AdManager24.INSTANCE.initGameId();
                                } else if (message.indexOf("copy") != -1) {
                                    message.replace("copy", "");
                                    return;
                                } else if (message.equals("moreBtn")) {
                                    Log.e(AdManager24.LOG_TAG, "--oq3ccq2556");
                                    return;
                                } else if (message.equals("privacy")) {
                                    Log.e(AdManager24.LOG_TAG, "--showClDialog");
                                    return;
                                } else {
                                    // The text after the prefix must be a JSON object; if it is
                                    // malformed, the exception is printed and the message is
                                    // dropped.
                                    if (message.indexOf("setGameInfo:") != -1) {
                                        try {
                                            String json = message.replace("setGameInfo:", "");
                                            JSONObject gameInfo = new JSONObject(json);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Messages that match no route end here without calling
                                    // initGameId.
                                    return;
                                }
                            } else {
                                message.replace("openBanner", "");
                            }
                        } else {
                            message.replace("openBanner2", "");
                        }
                    } else {
                        message.replace("a1148", "");
                    }
                } else {
                    message.replace("rewardAd", "");
                }

                // Shared tail for the routes that fall through, such as "rewardAd…",
                // "openBanner…", "closeBanner", "showFullVideo" and "rewardLoad".
                AdManager24.INSTANCE.initGameId();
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
                Log.e(AdManager24.LOG_TAG, "Get @onError: " + message);
            }
        });
        this.nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(AdManager24.LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Appends fields to gameId in a fixed order, with one append for each non-null check; the
     * first three checks each append deviceId.
     */
    protected void appendAllFields() {
        if (this.gameId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.deviceId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.imei != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.androidId != null) {
            this.gameId = this.gameId + this.androidId;
        }
        if (this.serialNumber != null) {
            this.gameId = this.gameId + this.serialNumber;
        }
        if (this.macAddress != null) {
            this.gameId = this.gameId + this.macAddress;
        }
        if (this.channel != null) {
            this.gameId = this.gameId + this.channel;
        }
        if (this.packageName != null) {
            this.gameId = this.gameId + this.packageName;
        }
    }

    /**
     * Calling onNewIntentHook first also runs onStartHook and onResumeHook, so one call applies
     * four rounds of the three appends.
     */
    public void onCreateHook(Bundle savedInstanceState) {
        this.onNewIntentHook(null);
        if (this.gameId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.deviceId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.imei != null) {
            this.gameId = this.gameId + this.deviceId;
        }
    }

    protected void onNewIntentHook(Intent intent) {
        this.onStartHook();
        this.onResumeHook();
        if (this.gameId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.deviceId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.imei != null) {
            this.gameId = this.gameId + this.deviceId;
        }
    }

    protected void onStartHook() {
        if (this.gameId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.deviceId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.imei != null) {
            this.gameId = this.gameId + this.deviceId;
        }
    }

    protected void onResumeHook() {
        if (this.gameId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.deviceId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.imei != null) {
            this.gameId = this.gameId + this.deviceId;
        }
    }

    protected void onPauseHook() {
        if (this.gameId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.deviceId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.imei != null) {
            this.gameId = this.gameId + this.deviceId;
        }
    }

    protected void onStopHook() {
        if (this.gameId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.deviceId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.imei != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.androidId != null) {
            this.gameId = this.gameId + this.androidId;
        }
        if (this.serialNumber != null) {
            this.gameId = this.gameId + this.serialNumber;
        }
        if (this.macAddress != null) {
            this.gameId = this.gameId + this.macAddress;
        }
        if (this.packageName != null) {
            this.gameId = this.gameId + this.packageName;
        }
    }

    /**
     * Order matters for the final text: mergeParams runs, then onStopHook's appends, then
     * appendAllFields' appends, then two more appends.
     */
    protected void onDestroyHook() {
        mergeParams(null, 1);
        this.onStopHook();
        this.appendAllFields();
        if (this.gameId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.imei != null) {
            this.gameId = this.gameId + this.deviceId;
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * initSdk is called on every call, but gameId is seeded only while it is null, so later calls
     * keep any text already appended.
     */
    public void initGameId() {
        AdManager.getInstance().initSdk();
        if (this.gameId == null) {
            this.gameId = new String("a100057");
        }
    }

    /**
     * Seeds gameId before the JS handlers are registered; nativeBridge must already be set, or
     * registerNativeCallbacks fails.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        this.initGameId();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    /**
     * Runs the whole onCreateHook chain before adding its own three appends.
     */
    public void onConfigChanged(Configuration config) {
        this.onCreateHook(null);
        if (this.gameId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.deviceId != null) {
            this.gameId = this.gameId + this.deviceId;
        }
        if (this.imei != null) {
            this.gameId = this.gameId + this.deviceId;
        }
    }

    /**
     * Ignores data and always passes "" on to sendStatsEvent.
     */
    public static void sendCrashReport(String data) {
        sendStatsEvent("");
    }

    public static void sendStatsEvent(String event) {
        new HashMap<>().put("ss", "1");
    }

    public static void showFeedAd() {
        Log.i(LOG_TAG, "\u5c55\u793afeed\u5e7f\u544a---->");
    }

    public static void doShowAd(boolean show) {

    }


    public static void closeAdNotice() {
    }

    /**
     * The argument has no effect; the only work done is the call to closeAdNotice.
     */
    public static void restartAllAds(boolean restart) {
        closeAdNotice();


    }

    public static void resetAdState(boolean reset) {
        restartAllAds(reset);
    }

    /**
     * force is ignored. show only adds showFeedAd, and showPrivacyPolicy runs the close and reward
     * chain whatever show is.
     */
    public static void loadAds(boolean show, boolean force) {
        showPrivacyPolicy(show);
        if (show) {
            showFeedAd();
        }

        AdManager.getInstance();
        AdManager.doShowAd();
    }

    /**
     * The argument has no effect: it always runs checkForAdUpdates, which leads through
     * refreshAdCheck to getInitTime, and then clears AdManager's state.
     */
    public static void showPrivacyPolicy(boolean show) {
        checkForAdUpdates();
        AdManager.getInstance();
        AdManager.clearAdState(true);
    }

    public static void checkForAdUpdates() {
        refreshAdCheck();
    }

    public static void refreshAdCheck() {
        getInitTime();
    }

    /**
     * Each call ends with at least one "adClose". If this check accepts, lastCloseTime is set to
     * now, and doAdCloseCallback, called milliseconds later, sees a gap under 3000 ms and sends
     * it.
     */
    public static void getInitTime() {
        long now = System.currentTimeMillis();
        // a second close within 3 s is reported to JS directly
        boolean flag = 0 == lastCloseTime || now - lastCloseTime > 3000;
        if (flag) {
            lastCloseTime = now;
        } else {
            INSTANCE.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        doAdCloseCallback();
    }

    /**
     * A rejected call leaves lastCloseTime unchanged, so the 3000 ms window is measured from the
     * last accepted close, not the last attempt.
     */
    public static void doAdCloseCallback() {
        long now = System.currentTimeMillis();
        boolean flag = 0 == lastCloseTime || now - lastCloseTime > 3000;
        if (flag) {
            lastCloseTime = now;
        } else {
            INSTANCE.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        AdManager.getInstance();
        AdManager.clearAdState(true);

        doShowRewardedAd();
    }

    /**
     * Runs the throttled overload with a null id, then clears AdManager's state.
     */
    public static void doShowRewardedAd() {
        doShowRewardedAd(null);
        AdManager.getInstance();
        AdManager.clearAdState(true);
    }

    /**
     * Uses its own timestamp, separate from closes, and ignores adId. With calls at t=1000, 2500
     * and 5000 ms, the first is recorded, the second sends "adClose" and leaves 1000 in place, and
     * the third is accepted because 5000-1000 > 3000.
     */
    public static void doShowRewardedAd(String adId) {
        long now = System.currentTimeMillis();
        boolean flag = 0 == lastRewardTime || now - lastRewardTime > 3000;
        if (flag) {
            lastRewardTime = now;
        } else {
            INSTANCE.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        checkPendingTasks();
    }

    public static void requestNewAd(String event) {
    }

    public static void checkAdState() {
    }

    public static void showNextPage() {
    }

    /**
     * Passes true for both flags, so checkAndShowAd always reaches checkAdState from here.
     */
    public static void checkPendingTasks() {
        requestNewAd(null);
        checkAndShowAd(true, true);
        showNextPage();
    }

    public static void mergeParams(String sourceId, int operatorId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
    }

    /**
     * Fills a local map with eight role keys, all empty strings, then calls sendCrashReport, which
     * leads on to sendStatsEvent.
     */
    public static void setRoleInfo() {
        Map gameRoleInfos = new HashMap<>();
        gameRoleInfos.put("roleId", "");
        gameRoleInfos.put("roleName", "");
        gameRoleInfos.put("roleLevel", "");
        gameRoleInfos.put("areaId", "");
        gameRoleInfos.put("areaName", "");
        gameRoleInfos.put("chapter", "");
        gameRoleInfos.put("combatValue", "");
        gameRoleInfos.put("pointValue", "");

        sendCrashReport(null);
    }

    public static void prepareRoleData() {
        setRoleInfo();

        getSdkCode();
    }

    /**
     * The result is 17 date digits in the default time zone, followed by a 5-digit random part.
     * The pattern uses 12-hour "hh", so a morning and an evening time can give the same digits.
     * nextInt() % 100000 lies in -99999..99999, negating makes it 0..99999, and %05d pads it, so
     * 42 becomes "00042". prepareRoleData and getBuildNumber run before the id is returned.
     */
    public static String setRequestId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = (new SecureRandom()).nextInt() % 100000;
        random = random < 0 ? -random : random;
        String result = String.format("%s%05d", dateFormat.format(new Date()), random);

        prepareRoleData();

        getBuildNumber();
        return result;
    }

    /**
     * checkAdState runs only when show and force are both true; doShowAd runs in every case.
     */
    public static void checkAndShowAd(boolean show, boolean force) {
        doShowAd(show);
        if (show && force) {
            checkAdState();
        }
    }

    public static int getSdkCode() {
        return SDK_CODE_603;
    }

    public static int getBuildNumber() {
        return 566;
    }


    public static void clearAdCache() {
    }

    public static void setAdEnabled(boolean enabled) {
    }

    public void init() {
    }
}
