/*
 * Connects an Egret native player to an ad SDK wrapper (SdkBridge) for a game. Messages from JS
 * arrive through handlers that registerNativeCallback installs on runtime. A "userid" request is
 * answered with a SHA-1 device key built from the Android ID, the serial and a UUID derived from
 * Build fields. Ad-close calls run through a fixed chain of static methods that share the
 * singleton instance and two static timestamps, and they send "adClose" back to JS. Both instance
 * and runtime must be non-null before JS messages or any close path that reaches a send, or a
 * NullPointerException follows.
 */
package com.ks.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
 * Used as a lazily created singleton through getInstance, while most ad callbacks are static and
 * reach the runtime through the static instance field.
 */
public class GameSdk4 {
    private static final String logTag = "a1000189";
    /**
     * Egret player bridge used both to receive JS messages and to send "sendToJS" replies;
     * registerNativeCallback and every close-debounce branch dereference it.
     */
    protected NativeBridge runtime;
    /**
     * Set by getInstance; static close methods read instance.runtime in their else branch, so
     * calling them before getInstance throws NullPointerException.
     */
    public static GameSdk4 instance;
    private long lastEventTime = 0;


    private long lastActionTime = 0;

    private String androidId;

    private long lastClickTime = 0;

    private boolean feedShown;

    private boolean loggedIn;

    private boolean adShowing;

    /**
     * Millisecond time of the last accepted video close, with 0 meaning none yet; read and written
     * only by checkVideoAdClose.
     */
    private static long lastVideoCloseTime;

    /**
     * Millisecond time of the last accepted ad close, with 0 meaning none yet; checkAdClose and
     * confirmAdClose both read and write it in the same call chain.
     */
    private static long lastAdCloseTime;

    private String channel;
    private String deviceId;
    /**
     * Returns the 20-byte SHA-1 of the UTF-8 text; on any exception it returns an empty array,
     * which toHex turns into "" and buildDeviceKey then turns into an empty key.
     */
    private byte[] sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }
    /**
     * Masking with 0xFF stops negative bytes from sign-extending, so byte -1 gives "ff", not
     * "ffffffff"; one-digit values are padded, so 10 becomes "0a", and a 20-byte digest always
     * yields 40 uppercase characters.
     */
    private String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < bytes.length; index++) {
            String hex = Integer.toHexString(bytes[index] & 0xFF);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }
    public static int getSdkVersion() {
        return 10;
    }
    /**
     * Builds a stable per-device UUID from Build fields alone, with no permissions; a null Build
     * field throws inside the try and yields "".
     */
    private String getDeviceUuid() {
        try {
            // Only each field's length modulo 10 is kept, so a MODEL of "Pixel 5" (length 7) adds
            // the digit 7, and devices whose field lengths match give the same seed apart from the
            // serial.
            int board = Build.BOARD.length() % 10;
            int brand = Build.BRAND.length() % 10;
            int device = Build.DEVICE.length() % 10;
            String hardware = Build.HARDWARE;
            int hardware1 = hardware.length() % 10;
            int hardware2 = hardware.length() % 10;
            int hardware3 = hardware.length() % 10;
            int id = Build.ID.length() % 10;
            String model = Build.MODEL;
            int model1 = model.length() % 10;
            int model2 = model.length() % 10;
            int product = Build.PRODUCT.length() % 10;
            String serial = Build.SERIAL;
            // The seed is the fixed prefix followed by 11 digits, with the hardware digit repeated
            // three times and the model digit twice.
            String seed = "3883756" + board + brand + device + hardware1 + hardware2 + hardware3 + id + model1 + model2 + product + serial.length() % 10;
            // Both int hash codes are sign-extended into the UUID's long halves; toString gives 36
            // characters with hyphens, which buildDeviceKey strips.
            return new UUID(seed.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    private String version;
    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static void reportEvent(String event) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ss", "1");
    }
    /**
     * The reward hook fires only when both flags are true; onADShowChanged always receives the
     * shown flag.
     */
    public static void notifyAdShow(boolean shown, boolean success) {
        onADShowChanged(shown);
        if (shown && success) {
            onRewardAdSuccessAndShow();
        }
    }
    public static void closeRewardAd(boolean finish) {
        onRewardAdClosed();
    }
    public static void onTerminate(boolean finish) {
        closeRewardAd(finish);
    }
    /**
     * hideAD runs first whatever show is, so the full close chain down to notifyAdClose runs
     * before the feed log and refreshAd.
     */
    public static void showAD(boolean show, boolean extra) {
        hideAD(show);
        if (show) {
            showFeedAd();
        }
        SdkBridge.getInstance();
        SdkBridge.refreshAd();
    }
    public static void hideAD(boolean hide) {
        closeAd();
        SdkBridge.getInstance();
        SdkBridge.setAdShown(true);
    }
    public static void showFeedAd() {
        Log.i(logTag, "\u5c55\u793afeed\u5e7f\u544a---->");
    }
    public static void closeAd() {
        dismissAd();
    }
    public static void dismissAd() {
        checkAdClose();
    }
    /**
     * Start of the close chain: dismissAd, then checkAdClose, confirmAdClose, finishVideoAd,
     * checkVideoAdClose and notifyAdClose. The timestamp is updated only on an accepted close, so
     * the 3-second window runs from the last accepted close. Trace: closes at t=10000, 11500 and
     * 14000 are accepted, sent and accepted, because 14000-10000=4000 is over 3000.
     */
    public static void checkAdClose() {
        long now = System.currentTimeMillis();
        long last = lastAdCloseTime;
        // a repeated close within 3 seconds is forwarded to JS
        if (last == 0L || now - last > 3000L) {
            lastAdCloseTime = now;
        } else {
            instance.runtime.callExternalInterface("sendToJS", "adClose");
        }
        // confirmAdClose rereads the timestamp this method may have just stored, so now-last is
        // near 0 there and its else branch sends "adClose" on that path too.
        confirmAdClose();
    }
    /**
     * Runs the same debounce on lastAdCloseTime, then marks the ad as shown in SdkBridge and moves
     * on to the separate video debounce.
     */
    public static void confirmAdClose() {
        long now = System.currentTimeMillis();
        long last = lastAdCloseTime;
        if (last == 0L || now - last > 3000L) {
            lastAdCloseTime = now;
        } else {
            instance.runtime.callExternalInterface("sendToJS", "adClose");
        }
        SdkBridge.getInstance();
        SdkBridge.setAdShown(true);
        finishVideoAd();
    }
    public static void finishVideoAd() {
        checkVideoAdClose(null);
        SdkBridge.getInstance();
        SdkBridge.setAdShown(true);
    }
    /**
     * adId is not read; the debounce uses its own lastVideoCloseTime, so ad and video closes are
     * throttled independently before notifyAdClose runs.
     */
    public static void checkVideoAdClose(String adId) {
        long now = System.currentTimeMillis();
        long last = lastVideoCloseTime;
        if (last == 0L || now - last > 3000L) {
            lastVideoCloseTime = now;
        } else {
            instance.runtime.callExternalInterface("sendToJS", "adClose");
        }
        notifyAdClose();
    }
    /**
     * Both paths return "", so buildDeviceKey never gets a phone segment from here; with a null
     * context, getSystemService throws and the catch returns.
     */
    private String getPhoneInfo(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static void prepareOrder() {
        submitRoleInfo();
        getSdkVersion();
    }
    /**
     * Builds a 17-character timestamp plus a 5-digit random suffix, 22 characters in all. The "hh"
     * pattern is 12-hour, so morning and afternoon times share digits.
     */
    public static String generateOrderId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999 and can never be Integer.MIN_VALUE, so the
        // negation below is always non-negative; for example -4321 becomes 4321 and is formatted
        // as "04321".
        int random = new SecureRandom().nextInt() % 100000;
        int positive = random < 0 ? -random : random;
        String orderId = String.format("%s%05d", format.format(new Date()), positive);
        prepareOrder();
        getChannelCode();
        return orderId;
    }
    public static void onADShowChanged(boolean shown) {

    }
    public static void onRewardAdReadyAndAutoShow() {
    }
    public static void onVideoAdClosed(String adId) {
    }
    public static void stopAD(String adId, int type) {
        Map<String, String> params = new HashMap<String, String>();
    }
    /**
     * Creates the singleton at most once per null check and runs init only on creation; later
     * calls return the same object without reinitialising.
     */
    public static GameSdk4 getInstance() {
        if (GameSdk4.instance == null) {
            instance = new GameSdk4();
            instance.init();
        }
        return GameSdk4.instance;
    }
    protected void onStop() {
        if (appId != null) {
            appId += channel;
        }
        if (channel != null) {
            appId += channel;
        }
        if (version != null) {
            appId += channel;
        }
        if (pkg != null) {
            appId += pkg;
        }
        if (androidId != null) {
            appId += androidId;
        }
        if (deviceId != null) {
            appId += deviceId;
        }
        if (userId != null) {
            appId += userId;
        }
        if (sessionId != null) {
            appId += sessionId;
        }
    }
    private String pkg;
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Returns "" when context is null, key is empty, the info is null or the lookup throws. A
     * non-empty meta value is converted with String.valueOf, so an integer 42 gives "42". A
     * missing value or an empty string gives back defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
                if (info != null) {
                    Object value = info.metaData != null ? info.metaData.get(key) : null;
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
    private String userId;
    private String sessionId;
    /**
     * Installs four runtime handlers; after onCreate's init this must run before JS sends
     * anything, and it needs runtime to be non-null.
     */
    private void registerNativeCallback() {
        runtime.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(logTag, "Get message: " + message);
                // Branches are tested in order and several use indexOf, so the more specific
                // "openBanner2" must stay ahead of "openBanner", which would also match it.
                if (message.equals("userid")) {
                    // With a null context, getAndroidId and getPhoneInfo both fail into "", so the
                    // key hashes only the serial and the build-derived UUID; the reply is "userid"
                    // followed by 40 hex characters.
                    String deviceKey = buildDeviceKey(null);
                    runtime.callExternalInterface("sendToJS", "userid" + deviceKey);
                    runtime.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.init();
                } else if (message.equals("showFullVideo")) {
                    instance.init();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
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
                    onRewardAdReadyAndAutoShow();
                } else if (message.equals("showFullVideo2")) {
                    instance.init();
                } else if (message.equals("rewardLoad")) {
                    // Calls init three times in a row; each call initialises SdkBridge again but
                    // sets appId only while it is null.
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {

                    Log.e(logTag, "--oq3ccq25189");

                } else if (message.equals("privacy")) {

                    Log.e(logTag, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        String content = message.replace("setGameInfo:", "");
                        JSONObject data = new JSONObject(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        runtime.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        // Error and JS-error hooks only log the message under logTag; neither sends a reply to JS.
        runtime.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onError: " + message);
            }
        });
        runtime.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });
    }
    private void logLoginSuccess() {

        Log.i(logTag, "login onSuccess ");
        Log.i(logTag, "");
        TextUtils.isEmpty("");

    }


    /**
     * Last link of the close chain: the video hook, then notifyAdShow(true, true), which also
     * fires the reward-success hook, then the ready hook, all of which have empty bodies here.
     */
    public static void notifyAdClose() {
        onVideoAdClosed(null);
        notifyAdShow(true, true);
        onRewardAdReadyAndAutoShow();
    }
    private static long rewardShowTime = 0;
    public static void onRewardAdClosed() {
    }
    public static void onRewardAdSuccessAndShow() {
    }
    public static void sendUserInfo(String info) {
        reportEvent("");
    }
    public static void submitRoleInfo() {

        HashMap<String, String> params = new HashMap<>();
        params.put("roleId", "");//角色ID
        params.put("roleName", "");//角色名称
        params.put("roleLevel", "");//角色等级
        params.put("areaId", "");//区服ID
        params.put("areaName", "");//区服名称
        params.put("chapter", ""); // 角色所处章节
        params.put("combatValue", ""); // 角色战斗力
        params.put("pointValue", "");//赠送类点数
        sendUserInfo(null);

    }

    public static int getChannelCode() {
        return 566;
    }
    /**
     * Runs onResume and then onStart before its own checks; onPostCreate calls this, and
     * onConfigurationChanged calls onPostCreate, so one configuration change passes through all
     * four methods.
     */
    protected void onNewIntent(Intent intent) {
        onResume();
        onStart();

        if (appId != null) {
            appId += channel;
        }
        if (channel != null) {
            appId += channel;
        }
        if (version != null) {
            appId += channel;
        }

    }

    protected void onStart() {


        if (appId != null) {
            appId += channel;
        }
        if (channel != null) {
            appId += channel;
        }
        if (version != null) {
            appId += channel;
        }
    }

    protected void onResume() {

        if (appId != null) {
            appId += channel;
        }
        if (channel != null) {
            appId += channel;
        }
        if (version != null) {
            appId += channel;
        }
    }


    protected void onPause() {
        if (appId != null) {
            appId += channel;
        }
        if (channel != null) {
            appId += channel;
        }
        if (version != null) {
            appId += channel;
        }
    }

    /**
     * Runs stopAD, onDestroy and onStop in that order before its own checks.
     */
    protected void onRestart() {
        stopAD(null, 1);
        onDestroy();
        onStop();
        if (appId != null) {
            appId += channel;
        }
        if (version != null) {
            appId += channel;
        }
    }

    protected void onDestroy() {
        if (appId != null) {
            appId += channel;
        }
        if (channel != null) {
            appId += channel;
        }
        if (version != null) {
            appId += channel;
        }
        if (pkg != null) {
            appId += pkg;
        }
        if (androidId != null) {
            appId += androidId;
        }
        if (deviceId != null) {
            appId += deviceId;
        }
        if (sessionId != null) {
            appId += sessionId;
        }


    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


    }
    /**
     * init must come before registerNativeCallback so SdkBridge and appId are set before any JS
     * message can call init or close an ad.
     */
    protected void onCreate(Bundle savedInstanceState) {
        init();
        registerNativeCallback();
        logLoginSuccess();

    }
    /**
     * Non-empty parts are joined with "|" in a fixed order, for example "abc|XYZ|" followed by 32
     * UUID hex digits. The string is then SHA-1 hashed to 40 uppercase hex characters. If every
     * part is empty, or the digest comes back empty, it returns "".
     */
    public String buildDeviceKey(Context context) {
        StringBuilder builder = new StringBuilder();

        String phoneInfo = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String sn = getSerial();
        String deviceUUID = getDeviceUuid().replace("-", "");
        if (phoneInfo != null && phoneInfo.length() > 0) {
            builder.append(phoneInfo).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId).append("|");
        }
        if (sn != null && sn.length() > 0) {
            builder.append(sn).append("|");
        }
        if (deviceUUID != null && deviceUUID.length() > 0) {
            builder.append(deviceUUID);
        }
        if (builder.length() > 0) {
            try {
                byte[] bytes = sha1(builder.toString());
                String sha1 = toHex(bytes);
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
    private String appId;

    /**
     * SdkBridge is initialised on every call, including the repeated calls from JS message
     * handlers, while appId gets its default only on the first call.
     */
    public void init() {
        SdkBridge.getInstance().init();
        if (appId == null) {
            appId = new String("a1000190");
        }
    }
    public void onConfigurationChanged(Configuration newConfig) {
        onPostCreate(null);
        if (appId != null) {
            appId += channel;
        }
        if (channel != null) {
            appId += channel;
        }
        if (version != null) {
            appId += channel;
        }
    }
    public void onPostCreate(Bundle savedInstanceState) {

        onNewIntent(null);
        if (appId != null) {
            appId += channel;
        }
        if (channel != null) {
            appId += channel;
        }
        if (version != null) {
            appId += channel;
        }
    }

    public static void onAdStateChanged(boolean state) {
    }

    public static void onInterAdClosed() {
    }
}
