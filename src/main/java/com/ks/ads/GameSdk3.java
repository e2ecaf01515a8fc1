/*
 * Connects an Egret native player's JavaScript messages to ad and SDK calls through a static
 * singleton, and builds a device ID by SHA-1 hashing several hardware and settings identifiers.
 * The static ad-close methods call one another in a chain that ends by resetting ads, and they
 * throttle through shared static timestamps, sending "adClose" to JavaScript when a close repeats
 * within 3 seconds of the recorded time. The lifecycle methods grow appId by appending the name
 * fields, and several of them call each other, so one event can append many times. The bridge must
 * be set before onSetup, which registers the callbacks, and before any throttled close sends
 * through instance.bridge.
 */
package com.ks.ads;

import android.Manifest;
import android.app.Activity;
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

public class GameSdk3 {
    /**
     * Created and initialized lazily by getInstance; the static close methods dereference it to
     * reach the bridge, so it must be set before a repeated close inside the 3 second window.
     */
    public static GameSdk3 instance = null;
    private static final String TAG = "a100051";

    private boolean shown;
    private boolean loadedFlag;
    private boolean initialized;

    /**
     * These timestamps are static, so every instance shares one throttle state; zero means no
     * close has been recorded yet.
     */
    private static long lastBannerTime = 0;
    private static long lastTime = 0;
    private static long lastCloseTime = 0;

    private long startTime = 0;
    private long lastLoadTime = 0;
    private long lastShowTime = 0;

    public static int getBuildNumber() {
        return 566;
    }

    public static int getMajorVersion() {
        return 10;
    }

    private String deviceName, channelName, versionName, userName, serverName, extraInfo, tagInfo;

    /**
     * Joins each non-empty part with "|" in a fixed order: phone info, android_id, serial, then
     * the UUID without hyphens (for example "abc|XYZ|<32 hex chars>"). The joined string is SHA-1
     * hashed and returned as 40 uppercase hex characters. Returns "" when every part is empty or
     * when hashing yields no hex.
     */
    public String getDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneInfo = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serialNo = getSerial();
        String uuid = getDeviceUuid();
        // getDeviceUuid returns "" rather than null on failure, so this replace cannot throw; an
        // empty UUID is then skipped below.
        uuid = uuid.replace("-", "");
        if (phoneInfo != null && phoneInfo.length() > 0) {
            sb.append(phoneInfo);
            sb.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }

        if (serialNo != null && serialNo.length() > 0) {
            sb.append(serialNo);
            sb.append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }
        String hash = "";
        if (sb.length() > 0) {
            try {
                byte[] bytes = sha1(sb.toString());
                hash = toHex(bytes);
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Masking with 0xff stops sign extension, so byte -1 becomes 255 and then "ff"; single digits
     * get a leading zero ("a" becomes "0a"), so each byte gives exactly two characters.
     */
    private String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            String hex = Integer.toHexString(buffer[i] & 0xff);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * On any failure this returns an empty array, so toHex yields "" and getDeviceId falls through
     * to return "".
     */
    private byte[] sha1(String data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            byte[] sha1hash = new byte[40];
            messageDigest.update(data.getBytes("UTF-8"));
            sha1hash = messageDigest.digest();
            return sha1hash;
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    private String getPhoneInfo(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String phone = "";
            if (ContextCompat.checkSelfPermission((Activity) null, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            }
            return phone;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 返回设备android_id
     */
    private String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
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

    /**
     * Builds a digit string from a fixed prefix plus one digit per Build field, that field's
     * length mod 10 (a BOARD of length 12 adds "2"). Its hashCode and SERIAL's hashCode become the
     * UUID's two halves, so the result depends only on these Build values.
     */
    private String getDeviceUuid() {
        try {
            String devIDShort = "38" + "83" + "75" + "6" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                    + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10
                    + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                    + Build.SERIAL.length() % 10;
            return new UUID(devIDShort.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Chains into onResume and onStart before its own appends, so one call appends deviceName up
     * to nine times.
     */
    protected void onNewIntent(Intent intent) {
        onResume();
        onStart();
        if (appId != null) {
            // String concatenation turns a null deviceName into the text "null", so appId
            // "a100052" becomes "a100052null".
            appId = appId + deviceName;
        }
        if (deviceName != null) {
            appId = appId + deviceName;
        }
        if (channelName != null) {
            appId = appId + deviceName;
        }
    }

    protected void onResume() {
        if (appId != null) {
            appId = appId + deviceName;
        }
        if (deviceName != null) {
            appId = appId + deviceName;
        }
        if (channelName != null) {
            appId = appId + deviceName;
        }
    }

    protected void onStart() {
        if (appId != null) {
            appId = appId + deviceName;
        }
        if (deviceName != null) {
            appId = appId + deviceName;
        }
        if (channelName != null) {
            appId = appId + deviceName;
        }
    }

    /**
     * Goes through onCreate, which calls onNewIntent, so the appends from onCreate, onNewIntent,
     * onResume and onStart all run before these.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (appId != null) {
            appId = appId + deviceName;
        }
        if (deviceName != null) {
            appId = appId + deviceName;
        }
        if (channelName != null) {
            appId = appId + deviceName;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Delegates to SdkMain first, then gives appId a default only while it is null, so later calls
     * keep any appended value.
     */
    public void init() {
        SdkMain.getInstance().init();
        if (appId == null) {
            appId = new String("a100052");
        }
    }

    protected void buildStatus() {
        if (appId != null) {
            appId = appId + deviceName;
        }
        if (deviceName != null) {
            appId = appId + deviceName;
        }
        if (channelName != null) {
            appId = appId + deviceName;
        }
        if (versionName != null) {
            appId = appId + versionName;
        }
        if (userName != null) {
            appId = appId + userName;
        }
        if (serverName != null) {
            appId = appId + serverName;
        }
        if (extraInfo != null) {
            appId = appId + extraInfo;
        }
        if (tagInfo != null) {
            appId = appId + tagInfo;
        }
    }

    public static void syncState(boolean flag) {
        onInterReady();
    }

    /**
     * Reports the state every time, but signals reward readiness only when both flags are true.
     */
    public static void tryShowAd(boolean custom, boolean loan) {
        onAdState(custom);
        if (custom && loan) {
            onRewardReady();
        }
    }

    /**
     * The window is measured from the recorded time, not from the last call: with a record at t=0,
     * calls at 1000 and 2500 both send adClose, and a call at 3001 records a new time. Ads are
     * reset on every call.
     */
    public static void throttleClose(String ad) {
        long now = System.currentTimeMillis();
        // The first call within 3 seconds only records the time; a repeated one sends adClose
        if (0 == lastTime || now - lastTime > 3000) {
            lastTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        resetAds();
    }

    public static void reportInfo(String unitId) {
        reportStatus("");
    }

    public static void reportRoleInfo() {

        Map<String, String> params = new HashMap<>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");

        reportInfo(null);
    }

    public static void prepareReport() {
        reportRoleInfo();

        getMajorVersion();
    }

    /**
     * Hides everything through the close chain, logs only when once is true, then reports the
     * reward as done.
     */
    public static void closeAd(boolean once, boolean async) {
        hideAd(once);
        if (once) {
            logFeedAdShown();
        }

        SdkMain.getInstance().onRewardDone();
    }

    public static void onAdTag(String unitId) {
    }

    public static void closeFullAds() {
        closeInterAd();
    }

    public static void closeAllAds() {
        closeFullAds();
    }

    /**
     * Shares lastCloseTime with closeVideoAd, which it calls next. Starting from zero, this
     * records now, and closeVideoAd then sees a gap of about 0 ms and sends adClose as well.
     */
    public static void closeInterAd() {
        long now = System.currentTimeMillis();
        // The first call within 3 seconds only records the time; a repeated one sends adClose
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        closeVideoAd();
    }

    /**
     * Continues into closeAdsAgain, which applies the separate lastTime throttle in throttleClose
     * and then resets ads.
     */
    public static void closeVideoAd() {
        long now = System.currentTimeMillis();
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        SdkMain.getInstance().onFlagChanged(true);
        closeAdsAgain();
    }

    public static void closeAdsAgain() {
        throttleClose(null);

        SdkMain.getInstance().onFlagChanged(true);
    }

    /**
     * The last step of the close chain: clears the tag, then calls tryShowAd with both flags true
     * so the reward-ready hook runs.
     */
    public static void resetAds() {
        onAdTag(null);
        tryShowAd(true, true);
        onVideoReady();
    }

    public static void logFeedAdShown() {
        Log.i(TAG, "\u5c55\u793afeed\u5e7f\u544a---->");
    }

    public static void ads(boolean flag) {
        syncState(flag);
    }

    public static void onVideoReady() {

    }

    public static void onInterReady() {

    }

    public static void onRewardReady() {

    }

    public static void reportStatus(String unitId) {
        Map<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    /**
     * Runs the whole close chain (closeAllAds to closeFullAds to closeInterAd to closeVideoAd to
     * closeAdsAgain to throttleClose to resetAds), then sets the SDK flag once more.
     */
    public static void hideAd(boolean once) {
        closeAllAds();
        SdkMain.getInstance().onFlagChanged(true);
    }

    /**
     * Returns a 17-character timestamp followed by five random digits. For example, 42 is padded
     * to "00042", giving 22 characters in total.
     */
    public static String generateTradeNo() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        Random random = new SecureRandom();
        // The Java remainder keeps the sign, so this lies in -99999..99999; the next line folds it
        // to 0..99999.
        int rand = random.nextInt() % 100000;
        rand = 0 > rand ? 0 - rand : rand;
        String tradeNo = String.format("%s%05d", sdf.format(new Date()), rand);
        prepareReport();
        getBuildNumber();
        return tradeNo;
    }

    /**
     * Returns "" when context is null, key is empty, or the lookup throws, and in those cases
     * defaultValue is ignored. Otherwise it returns the metadata value as text when it exists and
     * is not an empty string (an int 5 gives "5"), and defaultValue when it doesn't.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return result;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != appInfo) {
                Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (null != value && (!(value instanceof String) || !((String) value).isEmpty())) {
                    defaultValue = String.valueOf(value);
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

    // Native

    protected NativeBridge bridge;
    /**
     * Starts null until init supplies a default; the lifecycle methods then only append to it.
     */
    private String appId;

    /**
     * Calls onNewIntent first, which in turn runs onResume and onStart, so their appends come
     * before these.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (appId != null) {
            appId = appId + deviceName;
        }
        if (deviceName != null) {
            appId = appId + deviceName;
        }
        if (channelName != null) {
            appId = appId + deviceName;
        }
    }

    protected void onPause() {
        if (appId != null) {
            appId = appId + deviceName;
        }
        if (deviceName != null) {
            appId = appId + deviceName;
        }
        if (channelName != null) {
            appId = appId + deviceName;
        }
    }

    protected void onStop() {
        if (appId != null) {
            appId = appId + deviceName;
        }
        if (deviceName != null) {
            appId = appId + deviceName;
        }
        if (channelName != null) {
            appId = appId + deviceName;
        }
        if (versionName != null) {
            appId = appId + versionName;
        }
        if (userName != null) {
            appId = appId + userName;
        }
        if (serverName != null) {
            appId = appId + serverName;
        }
        if (tagInfo != null) {
            appId = appId + tagInfo;
        }
    }

    /**
     * The order matters: init sets up SdkMain and appId before the callbacks that call back into
     * instance are registered.
     */
    protected void onSetup(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    /**
     * Runs onStop's appends and then buildStatus's, then appends its own two.
     */
    protected void onDestroy() {
        logEvent(null, 1);
        onStop();
        buildStatus();
        if (appId != null) {
            appId = appId + deviceName;
        }
        if (channelName != null) {
            appId = appId + deviceName;
        }
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String openId = "";
        Log.i(TAG, openId);
        if (openId != null && !openId.isEmpty()) {
        }
    }

    public static void logEvent(String eventId, int accType) {
        Map<String, String> params = new HashMap<String, String>();
    }

    /**
     * Dispatches on the message text, some by exact match and some by substring, and the first
     * branch that matches wins.
     */
    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    // Sends the device ID as "userid" followed by the hash, then a separate "ppp"
                    // message.
                    String userId = getDeviceId(null);
                    bridge.callExternalInterface("sendToJS", "userid" + userId);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1 || message.indexOf("a1148") != -1) {
                    message.replace(message.indexOf("rewardAd") != -1 ? "rewardAd" : "a1148", "");
                    instance.init();
                } else if (message.equals("showFullVideo")) {
                    instance.init();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {

                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.init();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.init();
                } else if (message.equals("closeBanner")
                        || message.equals("openInterAd")) {
                    instance.init();
                } else if (message.equals("openInterAd2")) {
                    GameSdk3.onVideoReady();
                } else if (message.equals("showFullVideo2")) {
                    instance.init();
                } else if (message.equals("rewardLoad")) {
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (message.indexOf("copy") != -1) {
                    String content = message.replace("copy", "");

                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq2551");

                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");

                } else if (message.indexOf("setGameInfo:") != -1) {
                    String data = message.replace("setGameInfo:", "");
                    try {
                        JSONObject jsonObj = new JSONObject(data);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void onAdState(boolean isFlag) {
    }

    /**
     * Only the first call creates and initializes; later calls return the same object without
     * calling init again.
     */
    public static GameSdk3 getInstance() {
        if (instance == null) {
            instance = new GameSdk3();
            instance.init();
        }
        return instance;
    }
}
