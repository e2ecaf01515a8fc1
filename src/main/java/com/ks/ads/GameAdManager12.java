/*
 * Connects an Egret native player to ad calls. registerNativeCallbacks puts handlers on the
 * bridge, which match string messages from the JavaScript side by exact or substring tests; most
 * of them lead to init, which starts AdSdkHelper5's ad setup and seeds the buffer string once. A
 * lazily built singleton in the static instance field is what static helpers and callbacks use to
 * send "adClose" back to JavaScript. The "userid" message is answered with an uppercase SHA-1 hex
 * digest of device identifiers. Lifecycle hooks append identity fields to buffer, and shutdown
 * starts a long static call chain ending in three-second close and reward throttles that keep
 * static timestamps.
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

public class GameAdManager12 {
    private static final String TAG = "a1000129";

    /**
     * Set only by getInstance. Static helpers and the message callbacks reach the object through
     * this field, so it and its bridge must be set before any throttle sends "adClose", or those
     * calls throw NullPointerException.
     */
    public static GameAdManager12 instance;

    private String appId;
    private String appKey;

    private String gameId;
    private String userId;
    private String channel;

    private boolean initialized;
    private String token;
    private String extra;

    private boolean loginDone;
    private boolean bannerShown;
    private String buffer;

    /**
     * Zero means no close has been recorded yet. Both throttleClose and throttleCloseChecked read
     * and update this one timestamp.
     */
    private static long lastCloseTime;
    /**
     * Kept apart from lastCloseTime, so the reward throttle counts its three-second window on its
     * own.
     */
    private static long lastRewardTime;

    private static long lastLoadTime;
    private long lastPlayTime = 0L;
    private long lastOpenTime = 0L;
    private long lastShowTime = 0L;

    /**
     * Channel to the player: setExternalInterface registers handlers for incoming messages and
     * callExternalInterface("sendToJS", ...) sends replies.
     */
    protected NativeBridge bridge;

    /**
     * Masking with 0xFF stops sign extension, so byte -1 becomes "ff" and not "ffffffff".
     * Single-digit values are padded, so 10 becomes "0a", and the result is upper-cased. A 20-byte
     * SHA-1 digest gives 40 characters, and an empty array gives "".
     */
    private String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String s = Integer.toHexString(0xFF & data[i]);
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static int getSdkCode() {
        return 10;
    }

    /**
     * Concatenates the literal prefix with the last decimal digit of each Build field's length.
     * For example, a brand of length 6 adds "6" and a model of length 12 adds "2" twice. The same
     * device therefore yields the same UUID on every run, and any exception yields "".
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

            // Each int hashCode is widened to long, so the upper 32 bits of each UUID half only
            // repeat the sign bit.
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void recordEvent(String tag) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ss", "1");
    }

    /**
     * applyConfig runs on every call, but releaseBanner runs only when both flags are true.
     */
    public static void handleOpen(boolean loadFlag, boolean openFlag) {
        applyConfig(loadFlag);
        if (loadFlag && openFlag) {
            releaseBanner();
        }
    }

    public static void resetState(boolean flag) {
        releaseInterstitial();
    }

    public static void restartState(boolean flag) {
        resetState(flag);
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void clearRoleInfo() {
        sendRoleInfo();
        getSdkCode();
    }

    /**
     * The 17-character timestamp is followed by five digits. nextInt() % 100000 lies in
     * -99999..99999, so negatives are flipped and %05d pads, for example 42 becomes "00042", for a
     * 22-character id. The clearRoleInfo and getBuildNumber calls run before returning, and their
     * results are ignored.
     */
    public static String generateRequestId() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = new SecureRandom().nextInt() % 100000;
        random = random < 0 ? -random : random;
        String requestId = String.format("%s%05d", simpleDateFormat.format(new Date()), random);
        clearRoleInfo();
        getBuildNumber();
        return requestId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void applyConfig(boolean flag) {
    }

    private void registerNativeCallbacks() {
        // Messages from JavaScript arrive as plain strings. equals branches need an exact match,
        // while indexOf branches fire on any message containing the word, so branch order decides
        // which handler wins.
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String content) {
                Log.d(TAG, "Get message: " + content);
                if (content.equals("userid")) {
                    // A null context makes getPhoneInfo and getAndroidId hit their catch blocks
                    // and return "", so the id comes only from the serial and the Build-derived
                    // UUID.
                    String deviceId = buildDeviceId(null);
                    // The reply is "userid" followed by 40 hex characters, or just "userid" when
                    // buildDeviceId returns "".
                    String message = "userid" + deviceId;
                    bridge.callExternalInterface("sendToJS", message);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else if (content.indexOf("rewardAd") != -1) {
                    content.replace("rewardAd", "");
                    GameAdManager12.instance.init();
                } else if (content.indexOf("a1148") != -1) {
                    content.replace("a1148", "");
                    GameAdManager12.instance.init();
                } else if (content.equals("showFullVideo")) {
                    GameAdManager12.instance.init();
                } else if (content.equals("openCustomAd") || content.equals("closeCustomAd")) {
                    // nothing to do for custom ads
                } else if (content.indexOf("openBanner2") != -1) {
                    content.replace("openBanner2", "");
                    GameAdManager12.instance.init();
                } else if (content.indexOf("openBanner") != -1) {
                    content.replace("openBanner", "");
                    GameAdManager12.instance.init();
                } else if (content.equals("openInterAd") || content.equals("closeBanner")) {
                    GameAdManager12.instance.init();
                } else if (content.equals("openInterAd2")) {
                    releaseFullVideo();
                } else if (content.equals("showFullVideo2")) {
                    GameAdManager12.instance.init();
                } else if (content.equals("rewardLoad")) {
                    GameAdManager12.instance.init();
                    GameAdManager12.instance.init();
                    GameAdManager12.instance.init();
                } else if (content.indexOf("copy") != -1) {
                    content.replace("copy", "");
                } else if (content.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25129");
                } else if (content.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (content.indexOf("setGameInfo:") != -1) {
                    try {
                        String newStr = content.replace("setGameInfo:", "");
                        new JSONObject(newStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String content) {

            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String content) {
                Log.e(TAG, "Get @onError: " + content);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String content) {
                Log.e(TAG, "Get @onJSError: " + content);
            }
        });
    }


    public static void releaseBanner() {

    }

    public static void releaseInterstitial() {

    }

    public static void releaseFullVideo() {

    }

    /**
     * Returns "" when context is null, key is empty, or lookup throws, for example for an unknown
     * package name. Otherwise it returns the meta-data value as text, so an integer 5 becomes "5".
     * A missing or empty-string value falls back to defaultValue.
     */
    public static String readMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo app = context.getPackageManager().
                        getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (app != null) {
                    Object value = app.metaData != null ? app.metaData.get(key) : null;
                    // empty strings keep the default value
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

    /**
     * Creates the singleton on first use and runs init once at that moment. Later calls return the
     * same object.
     */
    public static GameAdManager12 getInstance() {
        if (instance == null) {
            instance = new GameAdManager12();
            instance.init();
        }
        return instance;
    }

    /**
     * stopAds walks cancelTasks, cancelPending, throttleClose, throttleCloseChecked, resetChannel,
     * throttleReward and notifyReady, and all of that finishes before the feed log and
     * onBannerHide.
     */
    public static void shutdown(boolean isLive, boolean success) {
        stopAds(isLive);
        if (isLive) {
            logFeedAd();
        }
        AdSdkHelper5.getInstance().onBannerHide();
    }

    public static void stopAds(boolean flag) {
        cancelTasks();
        AdSdkHelper5.getInstance().onAdToggle(true);
    }

    public static void cancelTasks() {
        cancelPending();
    }

    public static void cancelPending() {
        throttleClose();
    }

    /**
     * Records the time when there is no earlier close or more than 3000 ms have passed, and
     * otherwise sends "adClose". For example, with the last close at 10000 and now at 11500, the
     * 1500 ms gap sends "adClose", while at 13001 only the time is recorded.
     */
    public static void throttleClose() {
        long current = System.currentTimeMillis();
        boolean shouldNotify = lastCloseTime == 0L || current - lastCloseTime > 3000L;
        if (shouldNotify) {
            lastCloseTime = current;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // This repeats the same test straight after an update, so a timestamp just recorded above
        // is seen as under 3000 ms old and "adClose" is sent here. A first call therefore produces
        // one "adClose", and a call inside the window produces two.
        throttleCloseChecked();
    }

    public static void throttleCloseChecked() {
        long current = System.currentTimeMillis();
        boolean shouldNotify = lastCloseTime == 0L || current - lastCloseTime > 3000L;
        if (shouldNotify) {
            lastCloseTime = current;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdSdkHelper5.getInstance().onAdToggle(true);
        resetChannel();
    }

    public static void resetChannel() {
        throttleReward(null);
        AdSdkHelper5.getInstance().onAdToggle(true);
    }

    /**
     * Same three-second rule as throttleClose, applied to lastRewardTime.
     */
    public static void throttleReward(String reward) {
        long current = System.currentTimeMillis();
        boolean shouldNotify = lastRewardTime == 0L || current - lastRewardTime > 3000L;
        if (shouldNotify) {
            lastRewardTime = current;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        notifyReady();
    }

    public static void onStartAd(String startType) {

    }

    /**
     * The handleOpen(true, true) call runs both applyConfig and releaseBanner.
     */
    public static void notifyReady() {
        onStartAd(null);
        handleOpen(true, true);
        releaseFullVideo();
    }

    public static void prepareParams(String proId, int styleId) {
        HashMap<String, String> map = new HashMap<String, String>();
    }

    /**
     * A null context or a failing resolver is caught and turned into "", which buildDeviceId
     * skips.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" on both paths, so buildDeviceId never adds a phone segment.
     */
    private String getPhoneInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE
            );
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void reportEvent(String eventType) {
        recordEvent("");
    }

    /**
     * Hashes the UTF-8 bytes into a 20-byte digest. On any failure it returns an empty array,
     * which toHexString turns into "" so that buildDeviceId also returns "".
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
     * Builds a map with eight empty role fields, then forwards to reportEvent.
     */
    public static void sendRoleInfo() {
        Map<String, String> roleInfo = new HashMap<>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        reportEvent(null);
    }

    /**
     * Appends each non-null field in turn. Java concatenation writes a null buffer or a null
     * userId as the text "null", and the channel check appends userId.
     */
    protected void appendFields() {
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
        if (gameId != null) {
            buffer = buffer + gameId;
        }
        if (appId != null) {
            buffer = buffer + appId;
        }
        if (appKey != null) {
            buffer = buffer + appKey;
        }
        if (token != null) {
            buffer = buffer + token;
        }
        if (extra != null) {
            buffer = buffer + extra;
        }
    }

    /**
     * Joins the non-empty parts in a fixed order with "|": phone, android id, serial, then the
     * dash-free 32-character UUID. For example, "abc", "XYZ" and a UUID give "abc|XYZ|<32 hex>",
     * which is hashed to 40 hex characters, and empty input gives "".
     */
    public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneInfo = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String deviceUuid = getDeviceUuid().replace("-", "");
        if (phoneInfo != null && phoneInfo.length() > 0) {
            sb.append(phoneInfo).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId).append("|");
        }
        if (serial != null && serial.length() > 0) {
            sb.append(serial).append("|");
        }
        if (deviceUuid != null && deviceUuid.length() > 0) {
            sb.append(deviceUuid);
        }

        if (sb.length() > 0) {
            try {
                byte[] sha1Data = sha1Bytes(sb.toString());
                String id = toHexString(sha1Data);
                if (id != null && id.length() > 0) {
                    return id;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * initAds runs on every call, but buffer is seeded only while it is null, so repeated calls
     * from messages keep any text already appended.
     */
    public void init() {
        AdSdkHelper5.getInstance().initAds();
        if (buffer == null) {
            buffer = new String("a1000130");
        }
    }

    /**
     * onCreateAppend calls onNewIntentAppend, which calls onStartAppend and onResumeAppend, and
     * each layer appends its own fields before this method adds three more.
     */
    public void onConfigChanged(Configuration newConfig) {
        onCreateAppend(null);
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
    }

    /**
     * init runs before the handlers are registered, and the handlers act on the static instance
     * rather than this object, so getInstance must have set it before messages arrive.
     */
    protected void onCreateInit(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    protected void onDestroyAppend() {
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
    }

    /**
     * The order is parameter preparation, then the full onStopAppend pass, then appendFields, then
     * two further appends, so most fields appear twice in buffer.
     */
    protected void onPauseAppend() {
        prepareParams(null, 1);
        onStopAppend();
        appendFields();
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
    }

    /**
     * Same sequence as appendFields except that token is not appended.
     */
    protected void onStopAppend() {
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
        if (gameId != null) {
            buffer = buffer + gameId;
        }
        if (appId != null) {
            buffer = buffer + appId;
        }
        if (appKey != null) {
            buffer = buffer + appKey;
        }
        if (extra != null) {
            buffer = buffer + extra;
        }
    }

    protected void onStartAppend() {
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
    }

    protected void onResumeAppend() {
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
    }

    /**
     * Runs the start and resume appends first, then its own three, so userId can be written up to
     * nine times.
     */
    protected void onNewIntentAppend(Intent intent) {
        onStartAppend();
        onResumeAppend();
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Adds three appends after everything onNewIntentAppend has already written.
     */
    public void onCreateAppend(Bundle savedInstanceState) {
        onNewIntentAppend(null);
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
    }

    public static void setAdEnabled(boolean enabled) {
    }
}
