/*
 * Bridges an Egret native player and a game's JavaScript. It registers handlers for messages from
 * the script, answers a "userid" request with a SHA-1 device fingerprint, and routes most ad
 * messages back into initSdk. A lazily created static singleton holds the bridge and the game-info
 * strings, and the static ad methods reach the bridge through it, so getInstance must have run and
 * a bridge must be set before any of them sends. The lifecycle-style hooks call one another and
 * append channel and other info strings onto gameId. Closing an ad runs a fixed chain of static
 * calls that uses two shared timestamps to decide when to send "adClose".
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

public class GameSdkHelper {
    /**
     * Log tag used by most log calls in this class.
     */
    private static final String TAG = "a1000173";
    /**
     * Shared singleton set by getInstance; the static ad methods dereference instance.bridge
     * directly, so they need it to be non-null whenever they reach a send.
     */
    public static GameSdkHelper instance = null;
    private String gameId = null;
    private String channelId = null;
    private String subChannelId = null;
    private String buildVersion = null;
    private String serverId = null;
    private String platform = null;
    private String extraInfo = null;
    private String tokenInfo = null;
    private long startTime = 0;
    private long lastLoadTime = 0;
    private long lastRequestTime = 0;
    private static long lastShowTime = 0;
    /**
     * Time of the last onAdCallback run, kept apart from lastCloseTime; 0 means no call yet.
     */
    private static long lastHandleTime = 0;
    /**
     * Shared by onAdClose and onAdCloseWithDelay; 0 means no close has been recorded yet.
     */
    private static long lastCloseTime = 0;
    boolean startedFlag = false;
    boolean adShown = false;
    boolean rewarded = false;
    /**
     * Player bridge used to register message handlers and to send strings back to JavaScript; it
     * must be set before registerNativeCallbacks or any send.
     */
    protected NativeBridge bridge;

    public GameSdkHelper() {
    }

    /**
     * Turns each byte into two uppercase hex digits. Masking with 255 maps a negative byte to
     * 0..255, so byte -1 becomes "FF", and a single digit gets a leading zero, so byte 10 becomes
     * "0A".
     */
    private String bytesToHex(byte[] hash) {
        StringBuilder hexString = new StringBuilder();

        for(int i = 0; i < hash.length; ++i) {
            String hex = Integer.toHexString(255 & hash[i]);
            if (hex.length() == 1) {
                hexString.append("0");
            }

            hexString.append(hex);
        }

        return hexString.toString().toUpperCase(Locale.CHINA);
    }

    public static int getSdkVersion() {
        return 10;
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds "3883756" followed by eleven single digits, each a Build string length mod 10 (a
     * 12-character BOARD adds 2). The hash of that string and the hash of SERIAL, sign-extended to
     * long, become the two halves of a UUID, so the result is stable for one device build.
     */
    private String getDeviceUuid() {
        try {
            String dev = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            return (new UUID(dev.hashCode(), Build.SERIAL.hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both paths return the empty string, so getDeviceFingerprint never adds a phone-state part.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Joins the non-empty parts with "|", with the dash-free 32-character UUID last and no
     * trailing separator, then hashes the text with SHA-1 into a 40-character uppercase hex
     * string. If every part is empty, or sha1 fails and returns no bytes, the result is the empty
     * string. With a null context, getPhoneState and getAndroidId catch the exception and give "",
     * so only the serial and the derived UUID count.
     */
    public String getDeviceFingerprint(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneState = this.getPhoneState(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerial();
        String deviceUuid = this.getDeviceUuid().replace("-", "");
        if (null != phoneState && phoneState.length() > 0) {
            sb.append(phoneState);
            sb.append("|");
        }

        if (null != androidId && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }

        if (null != serial && serial.length() > 0) {
            sb.append(serial);
            sb.append("|");
        }

        if (null != deviceUuid && deviceUuid.length() > 0) {
            sb.append(deviceUuid);
        }

        if (sb.length() <= 0) {
            return "";
        } else {
            try {
                byte[] bytes = this.sha1(sb.toString());
                String hash = this.bytesToHex(bytes);
                if (null != hash && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * The first call creates the object and runs initSdk, so gameId gets its default; later calls
     * return the same object.
     */
    public static GameSdkHelper getInstance() {
        if (null == instance) {
            instance = new GameSdkHelper();
            instance.initSdk();
        }

        return instance;
    }

    /**
     * Runs the new-intent hook, which in turn runs the start and resume hooks, so one call appends
     * onto gameId many times. For example, with gameId "g", channelId "c" and subChannelId null,
     * each three-branch block turns "g" into "gcc". If gameId is null and channelId is set,
     * concatenation yields a string beginning with "null".
     */
    public void onCreateHook(Bundle savedInstanceState) {
        this.onNewIntentHook((Intent)null);
        if (this.gameId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.channelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.subChannelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

    }

    protected void onNewIntentHook(Intent intent) {
        this.onStartHook();
        this.onResumeHook();
        if (this.gameId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.channelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.subChannelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

    }

    protected void onStartHook() {
        if (this.gameId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.channelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.subChannelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

    }

    protected void onResumeHook() {
        if (this.gameId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.channelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.subChannelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

    }

    protected void onActivityResultHook(int requestCode, int responseCode, Intent intent) {
    }

    public void onRequestPermissionsHook(int requestPermissionsCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Returns "" when the context is null, the key is empty, the package lookup throws, or no
     * ApplicationInfo comes back. Returns defaultResult when the key is absent or maps to an empty
     * string. Any other value goes through String.valueOf, so integer meta-data 5 comes back as
     * "5".
     */
    public static String getMetaData(Context context, String key, String defaultResult) {
        String result = "";
        if (null != context && !TextUtils.isEmpty(key)) {
            try {
                PackageManager manager = context.getPackageManager();
                ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    boolean isEmptyResult = null == obj || obj instanceof String && ((String)obj).isEmpty();
                    if (isEmptyResult) {
                        result = defaultResult;
                    } else {
                        result = String.valueOf(obj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Sets the default gameId only while it is null, so repeated calls keep whatever has been
     * appended since.
     */
    public void initSdk() {
        AdManager7.getInstance().initGame();
        if (null == this.gameId) {
            this.gameId = new String("a1000174");
        }
    }

    /**
     * Appends every non-null info field in a fixed order; channelId is added up to three times
     * before the others.
     */
    protected void appendGameInfo() {
        if (this.gameId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.channelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.subChannelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.buildVersion != null) {
            this.gameId = this.gameId + this.buildVersion;
        }

        if (this.serverId != null) {
            this.gameId = this.gameId + this.serverId;
        }

        if (this.platform != null) {
            this.gameId = this.gameId + this.platform;
        }

        if (this.extraInfo != null) {
            this.gameId = this.gameId + this.extraInfo;
        }

        if (this.tokenInfo != null) {
            this.gameId = this.gameId + this.tokenInfo;
        }

    }

    /**
     * Replays the whole create chain before its own appends.
     */
    public void onConfigChangedHook(Configuration newConfig) {
        this.onCreateHook((Bundle)null);
        if (this.gameId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.channelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.subChannelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

    }

    /**
     * Initialises the SDK, registers the JavaScript handlers on the bridge, then logs the login
     * step; the bridge must already be set.
     */
    protected void onGameCreate(Bundle savedInstanceState) {
        this.initSdk();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    protected void onPauseHook() {
        if (this.gameId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.channelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.subChannelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

    }

    /**
     * Runs initParams, the destroy appends, appendGameInfo and two more appends, in that order, so
     * gameId grows further on each stop.
     */
    protected void onStopHook() {
        initParams((String)null, 1);
        this.onDestroyHook();
        this.appendGameInfo();
        if (this.gameId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.subChannelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

    }

    /**
     * Same append order as appendGameInfo, without extraInfo.
     */
    protected void onDestroyHook() {
        if (this.gameId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.channelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.subChannelId != null) {
            this.gameId = this.gameId + this.channelId;
        }

        if (this.buildVersion != null) {
            this.gameId = this.gameId + this.buildVersion;
        }

        if (this.serverId != null) {
            this.gameId = this.gameId + this.serverId;
        }

        if (this.platform != null) {
            this.gameId = this.gameId + this.platform;
        }

        if (this.tokenInfo != null) {
            this.gameId = this.gameId + this.tokenInfo;
        }

    }

    private void registerNativeCallbacks() {
        // Dispatches on the raw message text. Messages with a prefix or payload are matched with
        // indexOf, exact commands with equals, and the first matching branch wins.
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a1000173","Get message: " + message);
                if(message.equals("userid")) {
                    // Passes a null context, so the reply is built from the serial and the derived
                    // UUID only. Two strings go back to JavaScript, the fingerprint prefixed with
                    // "userid" and then a fixed second message.
                    String userid = getDeviceFingerprint(null);
                    bridge.callExternalInterface("sendToJS", "userid" + userid);
                    bridge.callExternalInterface("sendToJS", "ppp");
                }
                else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd","");
                    GameSdkHelper.instance.initSdk();
                }
                else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148","");
                    GameSdkHelper.instance.initSdk();
                }
                else if (message.equals("showFullVideo")) {
                    GameSdkHelper.instance.initSdk();
                }
                else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                    // Custom ads need no handling
                }
                else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2","");
                    GameSdkHelper.instance.initSdk();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner","");
                    GameSdkHelper.instance.initSdk();
                }
                else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    GameSdkHelper.instance.initSdk();
                }
                else if (message.equals("openInterAd2")) {
                    GameSdkHelper.showInterstitial();
                }
                else if (message.equals("showFullVideo2")) {
                    GameSdkHelper.instance.initSdk();
                }
                else if (message.equals("rewardLoad")) {
                    GameSdkHelper.instance.initSdk();
                    GameSdkHelper.instance.initSdk();
                    GameSdkHelper.instance.initSdk();
                }
                else if (message.indexOf("copy") != -1) {
                    message.replace("copy","");
                }
                else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25173");

                }
                else if(message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                }
                else if(message.indexOf("setGameInfo:") != -1) {
                    String jsonStr = message.replace("setGameInfo:","");
                    try {
                        JSONObject jsonObject=new JSONObject(jsonStr);
                        return;
                    }catch(JSONException e) {
                        e.printStackTrace();
                        return ;
                    }

                }
                return;
            }
        });
        // State events are received and ignored; error and script-error events are only logged.
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG,"Get @onError: " + message);
            }
        });
        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG,"Get @onJSError: " + message);
            }
        });
    }

    /**
     * Runs the whole close chain first, then sets the AdManager7 flag.
     */
    public static void preloadAds(boolean ignoreFrequency) {

        closeAd();
        AdManager7.getInstance();
        AdManager7.setFlag(true);
    }

    public static void closeAd() {
        closeAdDelayed();
    }

    public static void closeAdDelayed() {
        onAdClose();
    }

    // The first close only records the time; a repeat within 3 seconds notifies the game
    public static void onAdClose() {
        long currentTime = System.currentTimeMillis();
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3000) {
            lastCloseTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        onAdCloseWithDelay();
    }
    /**
     * Because onAdClose stamps lastCloseTime just before calling this, a call that comes through
     * onAdClose sees a gap of a few milliseconds and sends "adClose" at once. A second close
     * within 3000 ms therefore sends it from both methods.
     */
    public static void onAdCloseWithDelay() {
        long currentTime = System.currentTimeMillis();
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3000) {
            lastCloseTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager7.getInstance();
        AdManager7.setFlag(true);
        onAdStop();
    }

    /**
     * Hands on to onAdCallback, which keeps its own 3-second window through lastHandleTime and
     * then reloads.
     */
    public static void onAdStop() {
        onAdCallback(null);
        AdManager7.getInstance();
        AdManager7.setFlag(true);
    }

    public static void onAdCallback(String event) {
        long currentTime = System.currentTimeMillis();
        if (0 == lastHandleTime || currentTime - lastHandleTime > 3000) {
            lastHandleTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        reloadAds();
    }

    /**
     * Calls onEvent, runAdFlow with both flags true and showInterstitial, which have empty bodies
     * here.
     */
    public static void reloadAds() {
        onEvent(null);
        runAdFlow(true, true);
        showInterstitial();
    }

    public static void onEvent(String event) {

    }
    /**
     * Logs the feed line only when ignoreFrequency is true, then signals AdManager7 that an ad is
     * ready.
     */
    public static void refreshAds(boolean ignoreFrequency, boolean forceRefresh) {
        preloadAds(ignoreFrequency);
        if (ignoreFrequency) {
            logFeedAd();
        }
        AdManager7.getInstance();
        AdManager7.onAdReady();
    }

    public static void onVideoAdReady() {

    }

    public static void onBannerReady() {

    }
    public static void showInterstitial() {

    }
    public static void updateAdState(boolean adReady) {
    }

    /**
     * onVideoAdReady runs only when both flags are true.
     */
    public static void runAdFlow(boolean adReady,boolean isClosed) {
        updateAdState(adReady);
        if (adReady) {
            if (isClosed) {
                onVideoAdReady();
            }
        }

    }

    public static void startAds(boolean feed) {
        initAds(feed);
    }

    public static void initAds(boolean feed) {
        onBannerReady();
    }
    public static void logFeedAd() {
        Log.i("a1000173", "展示feed广告---->");
    }
    public static void initParams(String params, int flag) {
        Map<String,Object> map = new HashMap<String,Object>();
    }

    /**
     * uid is the empty literal, so the isEmpty check returns right after the two log lines.
     */
    private void logLoginSuccess() {
        Log.i(TAG,"login onSuccess ");
        String uid = "";
        Log.i(TAG, uid);
        if(TextUtils.isEmpty(uid)) {
            return;
        }

    }

    /**
     * Digests the UTF-8 bytes of the text. Any exception yields an empty array, which bytesToHex
     * turns into "", and getDeviceFingerprint then returns "".
     */
    private byte[] sha1(String content) {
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
     * Fills a map with eight role keys set to empty strings, then runs reportUserEvent, which goes
     * on to reportStatus.
     */
    public static void reportRoleInfo() {
        Map<String,String> dm = new HashMap<String,String>();
        dm.put("roleId","");
        dm.put("roleName","");
        dm.put("roleLevel","");
        dm.put("areaId","");
        dm.put("areaName","");
        dm.put("chapter","");
        dm.put("combatValue","");
        dm.put("pointValue","");
        reportUserEvent(null);
    }
    public static void reportUserEvent(String eventType) {
        reportStatus("");
    }
    public static void reportStatus(String status) {
        Map<String,String> dm = new HashMap<String,String>();
        dm.put("ss","1");
    }
    public static void prepareRoleInfo() {
        reportRoleInfo();
        getSdkVersion();
    }
    /**
     * Builds a 22-character id: a 17-digit local timestamp plus a 5-digit random number. "hh" is
     * the 12-hour field, so morning and evening times of the same clock reading give the same
     * prefix.
     */
    public static String generateOrderId() {
        String orderId;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");

        SecureRandom secureRandom = new SecureRandom();

        // The remainder lies in -99999..99999, and the sign flip maps it to 0..99999. For example,
        // -42 becomes 42 and is padded to "00042".
        int random = secureRandom.nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }
        orderId = dateFormat.format(new Date()) + String.format("%05d", random);

        // Both calls run after the id is built, and their results play no part in it.
        prepareRoleInfo();
        getBuildNumber();
        return orderId;
    }
    public static int getBuildNumber() {
        return 566;
    }
}
