/*
 * Connects an Egret native player to ad and device-ID logic. A "sendToNative" handler takes string
 * messages from the JavaScript side: most call init, and "userid" is answered with a SHA-1 hex
 * digest of device identifiers. Static show and close throttles keep their timestamps in shared
 * static fields and send "adClose" back through the singleton's player when a repeat arrives
 * within 3 seconds. Static methods call each other in long chains, and the lifecycle-style methods
 * append version and identifier fields onto appId.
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

public class AdManager29 {
    private static final String TAG = "a100058";
    private static long timeStamp;

    /**
     * Must be non-null before registerNativeHandlers or any throttle that sends to JS runs, since
     * both dereference it directly.
     */
    protected NativeBridge player;

    /**
     * Created lazily by getInstance; the static throttles and the native handler read it directly,
     * so they throw NullPointerException while it is still null.
     */
    public static AdManager29 instance;

    private String imsi;
    private String imei;
    private String serialNo;
    private String androidId;
    private String channelId;
    private String version;
    private String appId;
    private String extraInfo;
    private boolean ready;
    private boolean loaded;
    private boolean enabled;
    /**
     * Both timestamps are static and shared by every caller; zero means no show or close has been
     * recorded yet.
     */
    private static long lastShowTime;
    private static long lastCloseTime;
    private long startTime = 0;
    private long lastSeenTime = 0;
    private long elapsedTime = 0;

    public static int getLevel() {
        return 10;
    }

    /**
     * Each byte is masked with 0xFF so negative bytes map to 0-255, and a single hex digit gets a
     * leading "0" because the int 0 is concatenated to the string. For example, -1 becomes "ff",
     * then "FF", and 10 becomes "a", then "0A". The result is always twice the byte count in
     * length.
     */
    private String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        String s;
        s = "";
        for (int i = 0; i < buffer.length; i++) {
            s = Integer.toHexString(0xFF & buffer[i]);
            sb.append(s.length() == 1 ? 0 + s : s);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Builds a numeric string from the fixed prefix plus the last digit of several Build field
     * lengths, some fields counted more than once. A BOARD of length 7 adds "7". The UUID's high
     * half comes from that string's hashCode and its low half from Build.SERIAL's hashCode. Any
     * exception, such as a null serial, yields "".
     */
    private String getDeviceUuid() {
        try {
            String m_szDevIDShort = "3883756" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE
                    .length() % 10 + Build.HARDWARE.length() % 10 + Build.ID
                    .length() % 10 + Build.MODEL.length() % 10 + Build.MODEL
                    .length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL
                    .length() % 10;

            String serial = Build.SERIAL;

            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void sendStat(String event) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ss", "1");
    }

    /**
     * Always calls onAdConfig; onAdReady runs only when both flags are true, as they are when
     * called from resetAd.
     */
    public static void onAdEvent(boolean frontOrBack, boolean repeat) {
        onAdConfig(frontOrBack);
        if (frontOrBack && repeat) {
            onAdReady();
        }
    }

    public static void showAd(boolean frontOrBack) {
        onAdLoad();
    }

    public static void showAdDelayed(boolean aBoolean) {
        showAd(aBoolean);
    }

    private String getSerial() {
        try {
            String serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void submitRoleInfo() {
        reportRoleInfo();
        int level = getLevel();
    }

    /**
     * The result is a 17-character timestamp followed by a 5-digit zero-padded number, 22
     * characters in all. The "hh" field is the 12-hour clock, so 13:00 formats as 01. Calling this
     * also triggers submitRoleInfo as a side effect.
     */
    public static String generateTradeNo() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom rnd = new SecureRandom();

        // The remainder lies in -99999..99999, so negating it cannot overflow. For example, -427
        // becomes 427 and formats as "00427".
        int number = rnd.nextInt() % 100000;
        if (number < 0) {
            number = -number;
        }

        String res = String.format("%s%05d", sdf.format(new Date()), number);
        submitRoleInfo();

        int buildNumber = getBuildNumber();

        return res;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void onAdConfig(boolean config) {}

    /**
     * Registers four handlers on player, so it must run after player is assigned; onCreate calls
     * it after init.
     */
    private void registerNativeHandlers() {
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // With a null context, getImei and getAndroidId hit a NullPointerException, catch
                // it and return "", so the digest is built only from the serial and the device
                // UUID. The reply is "userid" followed by 40 hex characters, then a separate "ppp"
                // message.
                if (message.equals("userid")) {
                    String deviceId = buildDeviceId(null);
                    player.callExternalInterface("sendToJS", "userid" + deviceId);
                    player.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.init();
                } else if (message.equals("showFullVideo")) {
                    instance.init();
                } else if (message.equals("openCustomAd") ||
                        message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.init();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.init();
                } else if (message.equals("closeBanner")) {
                    instance.init();
                } else if (message.equals("openInterAd")) {
                    instance.init();
                } else if (message.equals("openInterAd2")) {
                    // onInterAdDone is static, so calling it through the instance reference does
                    // not depend on instance's state.
                    AdManager29.instance.onInterAdDone();
                } else if (message.equals("showFullVideo2")) {
                    instance.init();
                } else if (message.equals("rewardLoad")) {
                    // Each of the three calls runs initSdk again; appId is only defaulted on the
                    // first call where it is still null.
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq2558");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        // The prefix is removed before parsing; malformed JSON is caught here and
                        // only its stack trace is printed.
                        String value = message.replace("setGameInfo:", "");
                        JSONObject jsonObject = new JSONObject(value);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

            }});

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

    public static void onAdReady() {}

    public static void onAdLoad() {}

    public static void onInterAdDone() {}

    /**
     * The repeat flag is not read. Control flows through closeAdFlow, then logFeedAd only when
     * frontOrBack is true, then the reward event.
     */
    public static void refreshAdState(boolean frontOrBack, boolean repeat) {
        closeAdFlow(frontOrBack);
        if (frontOrBack) {
            logFeedAd();
        }

        AdBridge6.getInstance().onRewardEvent();
    }

    /**
     * Starts the longest chain: dismissAd, dismissAdNow, checkCloseAd, checkCloseAdAgain,
     * showBannerAd, throttleShowAd, resetAd.
     */
    public static void closeAdFlow(boolean show) {
        dismissAd();

        AdBridge6.getInstance().onAdStateChanged(true);
    }

    public static void dismissAd() {
        dismissAdNow();
    }

    public static void dismissAdNow() {
        checkCloseAd();
    }

    /**
     * For example, with lastCloseTime at 0 the flag is true, so now is stored and nothing is sent.
     * A second call 2000 ms later finds 2000 <= 3000, so it sends "adClose" and leaves the stored
     * time unchanged.
     */
    public static void checkCloseAd() {
        long now = System.currentTimeMillis();
        // true when no close was recorded in the last 3 seconds
        boolean isClickTooFast = (0 != lastCloseTime &&
                (now - lastCloseTime) <= 3000) ? false : true;
        if (isClickTooFast) {
            lastCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        checkCloseAdAgain();
    }

    /**
     * Runs right after checkCloseAd. If that call has just stored now, the elapsed time here is
     * about 0 ms, so this check sends "adClose" on the same pass.
     */
    public static void checkCloseAdAgain() {
        long now = System.currentTimeMillis();
        boolean isClickTooFast = (0 != lastCloseTime &&
                (now - lastCloseTime) <= 3000) ? false : true;
        if (isClickTooFast) {
            lastCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        AdBridge6.getInstance().onAdStateChanged(true);

        showBannerAd();
    }

    public static void showBannerAd() {
        throttleShowAd(null);

        AdBridge6.getInstance().onAdStateChanged(true);
    }

    /**
     * Uses its own lastShowTime rather than lastCloseTime, but within 3 seconds it sends the same
     * "adClose" message.
     */
    public static void throttleShowAd(String event) {
        long now = System.currentTimeMillis();
        boolean isClickTooFast = (0 != lastShowTime &&
                (now - lastShowTime) <= 3000) ? false : true;
        if (isClickTooFast) {
            lastShowTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        resetAd();
    }

    public static void onAdCallback(String event) {}

    /**
     * Calls onAdEvent(true, true), so onAdReady runs at the end of every show chain.
     */
    public static void resetAd() {
        onAdCallback(null);
        onAdEvent(true, true);
        onInterAdDone();
    }

    public static void createAdParams(String url, int value) {
        Map<String, String> params = new HashMap<String, String>();
    }

    /**
     * A null context or a failing lookup returns "".
     */
    private String getAndroidId(Context ctx) {
        try {
            return Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getImei(Context ctx) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            int check = ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The null check is not synchronized. A new instance gets init before it is returned, so appId
     * is already set.
     */
    public static AdManager29 getInstance() {
        if (instance == null) {
            instance = new AdManager29();
            instance.init();
        }
        return instance;
    }

    /**
     * Returns "" for a null context, an empty key, or any exception such as a missing package.
     * Otherwise a present, non-empty metadata value is returned as a string: an int 5 gives "5". A
     * missing key or an empty string value returns defaultValue, which may be null.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String resultData = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return resultData;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                if (value != null) {
                    if ((value instanceof String) && ((String) value).isEmpty()) {
                    } else {
                        defaultValue = String.valueOf(value);
                    }
                }

                resultData = defaultValue;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultData;
    }

    private void logLoginSuccess() {
        String uid = "";
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, uid);
        String userId = "";
        if (TextUtils.isEmpty(userId)) {

        }
    }

    public static void sendStatEvent(String event) {
        sendStat("");
    }

    /**
     * On any exception this returns an empty array; toHex turns that into "", and buildDeviceId
     * then returns "".
     */
    private byte[] sha1(String data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(data.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * All role fields are empty strings; the report ends in sendStatEvent, which forwards to
     * sendStat with "".
     */
    public static void reportRoleInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");

        sendStatEvent(null);
    }

    /**
     * When appId is null, Java's string concatenation turns "appId += version" into "null" plus
     * version, so a null appId and a version of "1" give "null1". appId is never reset, so every
     * call keeps lengthening it.
     */
    protected void buildInfo() {
        if (appId != null) appId += version;
        if (version != null) appId += version;
        if (channelId != null) appId += version;
        if (imei != null) appId += imei;
        if (androidId != null) appId += androidId;
        if (serialNo != null) appId += serialNo;
        if (imsi != null) appId += imsi;
        if (extraInfo != null) appId += extraInfo;
    }

    /**
     * onNewIntent also runs onStart and onRestart, so one call appends several times. With appId
     * "a", version "1" and channelId null, each of the four blocks adds "11", giving "a11111111".
     */
    public void onCreateAd(Bundle savedInstanceState) {

        onNewIntent(null);
        if (appId != null) appId += version;
        if (version != null) appId += version;
        if (channelId != null) appId += version;

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onRestart();
        if (appId != null) appId += version;
        if (version != null) appId += version;
        if (channelId != null) appId += version;
    }

    protected void onStart() {
        if (appId != null) appId += version;
        if (version != null) appId += version;
        if (channelId != null) appId += version;
    }

    protected void onRestart() {
        if (appId != null) appId += version;
        if (version != null) appId += version;
        if (channelId != null) appId += version;
    }

    /**
     * Non-empty parts are joined with "|", and the UUID comes last with its hyphens stripped and
     * no trailing separator. If the UUID is empty, the last part keeps a trailing "|". The output
     * is 40 uppercase hex characters, or "" when there are no parts or hashing fails.
     */
    public String buildDeviceId(Context context) {
        StringBuilder deviceId = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid().replace("-", "");
        if (imei != null && imei.length() > 0) {
            deviceId.append(imei);
            deviceId.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            deviceId.append(androidId);
            deviceId.append("|");
        }
        if (serial != null && serial.length() > 0) {
            deviceId.append(serial);
            deviceId.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            deviceId.append(uuid);
        }
        if (deviceId.length() > 0) {
            try {
                byte[] hash = sha1(deviceId.toString());
                String sha1 = toHex(hash);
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

    /**
     * initSdk runs on every call. The default is applied only while appId is null, so text
     * appended later is kept.
     */
    public void init() {
        AdBridge6.getInstance().initSdk();

        if (appId == null) {
            appId = new String("a100059");
        }
    }

    /**
     * Goes through onCreateAd, so the whole onNewIntent chain appends before these three lines do.
     */
    public void onConfigChanged(Configuration newConfig) {

        onCreateAd(null);
        if (appId != null) appId += version;
        if (version != null) appId += version;
        if (channelId != null) appId += version;

    }

    /**
     * init runs before registerNativeHandlers, so the SDK is started and appId is set before any
     * JS message can arrive.
     */
    protected void onCreate(Bundle savedInstanceState) {
        init();
        registerNativeHandlers();
        logLoginSuccess();
    }

    protected void onResume() {
        if (appId != null) appId += version;
        if (version != null) appId += version;
        if (channelId != null) appId += version;
    }

    /**
     * onStop runs before buildInfo, and both append to appId, so one pause adds the version and
     * identifiers twice before these last two lines.
     */
    protected void onPause() {
        createAdParams(null, 1);
        onStop();
        buildInfo();
        if (appId != null) appId += version;
        if (channelId != null) appId += version;

    }

    /**
     * Appends every non-null identifier field except imsi.
     */
    protected void onStop() {
        if (appId != null) appId += version;
        if (version != null) appId += version;
        if (channelId != null) appId += version;
        if (imei != null) appId += imei;
        if (androidId != null) appId += androidId;
        if (serialNo != null) appId += serialNo;
        if (extraInfo != null) appId += extraInfo;
    }
}
