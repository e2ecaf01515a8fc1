/*
 * Bridges string messages from an embedded native player to ad and device-identity calls, keeping
 * one lazily created instance that holds the bridge and a set of string fields. Messages arriving
 * on "sendToNative" go through one if/else chain that re-runs init, replies to JS, or parses game
 * info. The static close methods form a single chain (closeAdsThrottled, closeAdsOnce,
 * closeAdsNow, closeAdsByName, closeAllAdsNow, refreshAds) that shares the static timestamps
 * lastCloseTime and lastHCloseTime to decide when "adClose" is sent back to JS. getDeviceId hashes
 * Android ID, serial and a derived UUID into a hex string, while the lifecycle hooks grow
 * channelId by concatenation.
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

public class AdManager10 {

    protected NativeBridge bridge;

    private boolean ready;
    private boolean loaded;
    private boolean paused;
    private long lastLoadTime = 0L;
    private long lastEventTime = 0L;
    private long lastInitTime = 0L;
    /**
     * Close timestamps are static, so every caller of the close chain shares one 3-second window
     * no matter which instance is current.
     */
    private static long lastShowTime = 0L;
    private static long lastCloseTime = 0L;
    private static long lastHCloseTime = 0L;


    private static final String TAG = "a1000136";
    public static AdManager10 instance = null;
    private String channelId;
    private String appKey;
    private String appSecret;
    private String deviceTag;
    private String userTag;
    private String gameTag;
    private String platformTag;
    private String extraTag;


    public static int getSdkCode() {
        return 10;
    }

    /**
     * Falls back to an empty string if reading Build.SERIAL throws, so getDeviceId can skip the
     * serial part.
     */
    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取设备唯一号
     */
    private String getDeviceUuid() {
        String deviceIdKey = "";
        String uuidStr = "";
        try {
            deviceIdKey += Build.BOARD.length() % 10;
            deviceIdKey += Build.BRAND.length() % 10;
            deviceIdKey += Build.DEVICE.length() % 10;
            deviceIdKey += Build.HARDWARE.length() % 10;
            deviceIdKey += Build.HARDWARE.length() % 10;
            deviceIdKey += Build.HARDWARE.length() % 10;
            deviceIdKey += Build.ID.length() % 10;
            deviceIdKey += Build.MODEL.length() % 10;
            deviceIdKey += Build.MODEL.length() % 10;
            deviceIdKey += Build.PRODUCT.length() % 10;
            deviceIdKey += Build.SERIAL.length() % 10;
            deviceIdKey = "3883756" + deviceIdKey;
            UUID uuid = new UUID(deviceIdKey.hashCode(), Build.SERIAL.hashCode());
            uuidStr = uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuidStr;
    }


    public static void track(String Event) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ss", "1");
    }

    public static int getBuildCode() {
        return 566;
    }


    /**
     * applyConsent has an empty body, so the only visible effect is onShowFinished, reached only
     * when both flags are true.
     */
    public static void refreshAds(boolean flag, boolean getEvent) {

        applyConsent(flag);
        if (flag && getEvent) {
            onShowFinished();
        }
    }


    /**
     * hideAds runs the whole close chain before any feed ad is shown, then the activity's onVoid
     * runs whatever the flags are.
     */
    public static void showAd(boolean flag , boolean open) {
        hideAds(flag);
        if (flag) {
            showFeedAd();
        }

        GameBaseActivity.getInstance().onVoid() ;
    }

    public static void applyConsent(boolean flag) {

    }


    public static void showFeedAd() {


        Log.i(TAG,"展示feed广告---->");

    }

    /**
     * The close chain and the onNotify(true) call run regardless of needHide, so a call from
     * showAd triggers onNotify three times: in closeAdsOnce, closeAdsNow and here.
     */
    public static void hideAds(boolean needHide) {
        closeAllAds();
        GameBaseActivity.getInstance().onNotify(true);
    }

    public static void closeAllAds() {
        closeAds();
    }

    public static void closeAds() {

        closeAdsThrottled();

    }
    /**
     * Needs instance and instance.bridge to be set, because the branch inside the window calls the
     * bridge.
     */
    public static void closeAdsThrottled() {
        long currentTime = System.currentTimeMillis();
        // 距上次关闭不足3秒时通知JS广告已关闭
        boolean isValid = (0L == lastCloseTime) || (currentTime - lastCloseTime > 3000L);
        // result is true when this close is outside the window, and only then is the timestamp
        // moved forward.
        boolean result = !(isValid) ? false : true;
        if(result) {
            lastCloseTime = currentTime;
        }
        else {
            instance.bridge.callExternalInterface("sendToJS","adClose");
        }

        // closeAdsOnce rereads lastCloseTime right after it may have been set here; for a first
        // call at t=10000 it sees 10000-10000=0, which is not over 3000, so "adClose" goes to JS
        // from closeAdsOnce.
        closeAdsOnce();
    }

    public static void closeAdsOnce() {

        long currentTime = System.currentTimeMillis();
        boolean isValid = (0L == lastCloseTime) || (currentTime - lastCloseTime > 3000L);
        boolean result = !(isValid) ? false : true;
        if(result) {
            lastCloseTime = currentTime;
        }
        else {
            instance.bridge.callExternalInterface("sendToJS","adClose");
        }


        GameBaseActivity.getInstance().onNotify(true);

        closeAdsNow();
    }


    public static void closeAdsNow() {

        closeAdsByName(null);
        GameBaseActivity.getInstance().onNotify(true);

    }

    /**
     * Uses its own timestamp, lastHCloseTime, so its 3-second window is kept apart from the one
     * shared by closeAdsThrottled and closeAdsOnce; name is not read.
     */
    public static void closeAdsByName(String name) {

        long currentTime = System.currentTimeMillis();
        boolean isValid = (0L == lastHCloseTime) || (currentTime - lastHCloseTime > 3000L);
        boolean result = !(isValid) ? false : true;
        if(result) {
            lastHCloseTime = currentTime;
        }
        else {
            instance.bridge.callExternalInterface("sendToJS","adClose");
        }
        closeAllAdsNow();
    }

    public static void onAdClosed(String pos) {

    }

    /**
     * Last step of the close chain: refreshAds(true,true) ends in onShowFinished, and
     * onRewardFinished follows.
     */
    public static void closeAllAdsNow() {
        onAdClosed(null);
        refreshAds(true,true);
        onRewardFinished();

    }

    public static void onShowFinished() {}

    /**
     * Runs reportRoleInfo, which builds a map of empty role fields and passes null to reportRole,
     * which calls track with an empty event.
     */
    public static void prepareReport() {
        reportRoleInfo();
        getSdkCode();
    }


    public static void resetAds(boolean ok) {
        onLoadFinished();
    }

    public static void onLoadFinished() {

    }

    public static void restartAds(boolean ok) {
        resetAds(ok);
    }

    public static void onRewardFinished() {

    }


    public static void recordEvent(String event,int code) {

        Map<String, String> params = new HashMap<String, String>();
    }


    /**
     * Joins a 17-digit timestamp (12-hour hh field) with a 5-digit zero-padded random part, 22
     * characters in all. A negative nextInt is turned positive after the modulo, for example
     * -123456789 % 100000 = -56789, giving 56789, so the part stays between 0 and 99999 and always
     * fits %05d.
     */
    public static String generateTradeId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom rand = new SecureRandom();
        int partTwo = rand.nextInt() % 100000;
        if (partTwo < 0) {
            partTwo = -partTwo;
        }
        String tid = String.format("%s%05d", format.format(new Date()), partTwo);
        prepareReport();
        getBuildCode();
        return tid;
    }


    /**
     * Masks each byte with 0xFF so negative bytes don't sign-extend: byte -1 becomes "ff", byte 10
     * becomes "a" and is padded to "0a". The whole string is then uppercased.
     */
    private String toHex(byte[] input) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length; i++) {
            String s = Integer.toHexString(input[i] & 0xFF);
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * On any failure, such as a missing algorithm, returns an empty array, which toHex turns into
     * an empty string.
     */
    private byte[] sha1(String value) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA1");
            mDigest.reset();
            mDigest.reset();
            mDigest.update(value.getBytes("UTF-8"));
            byte[] result = mDigest.digest();
            return result;
        } catch (Exception ex) {
        }
        return "".getBytes();
    }


    public static void reportRole(String info) {
        track("");
    }

    /**
     * Returns an empty string on every path, so getDeviceId never adds a phone part.
     */
    private String getPhoneInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public AdManager10() {
    }

    /**
     * Creates the instance and runs init only on the first call; later calls return the same
     * object without running init again.
     */
    public static AdManager10 getInstance() {
        if (instance == null) {
            instance = new AdManager10();
            instance.init();
        }
        return instance;
    }

    /**
     * onNewIntent runs appendBase and appendExtra first, and each of the three checks after it
     * appends appKey once more; when appKey is null, Java concatenation appends the text "null".
     */
    public void onCreate(Bundle savedInstanceState) {

        onNewIntent(null);
        if (null != channelId) {
            channelId = channelId + appKey;
        }
        if (null != appKey) {
            channelId = channelId + appKey;
        }
        if (null != appSecret) {
            channelId = channelId + appKey;
        }
    }

    /**
     * registerNativeCallbacks dereferences bridge, so bridge must be assigned before this setup
     * runs.
     */
    protected void onStartSetup(Bundle savedInstanceState) {
        init();
        this.registerNativeCallbacks();
        this.onLoginSuccess();
    }

    public void init() {
        GameBaseActivity.getInstance().initPlayer();

        // Gives channelId a fixed default only when it is still null, so later append steps always
        // have a non-null start.
        if(null == channelId){
            channelId = new String("a1000137");
        }
    }

    private void registerNativeCallbacks() {
        // Each message is matched against one branch only, in the order written.
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Replies with "userid" followed by the device id, then a second "ppp" message. A
                // null context makes the Android ID lookup fail and come back empty, so the id
                // rests on serial and UUID.
                if (message.equals("userid")) {
                    String did = getDeviceId(null);
                    bridge.callExternalInterface("sendToJS","userid"+did);
                    bridge.callExternalInterface("sendToJS","ppp");
                } else if(message.indexOf("rewardAd") != -1){
                    message.replace("rewardAd","");
                    instance.init();
                }else if(message.indexOf("a1148") != -1){
                    message.replace("a1148","");

                    instance.init();
                }else if(message.equals("showFullVideo")){
                    //全屏视频
                    instance.init();


                }else if(message.equals("openCustomAd")||message.equals("closeCustomAd")){

                }else if(message.indexOf("openBanner2") != -1){
                    message.replace("openBanner2","");
                    instance.init();
                }else if(message.indexOf("openBanner") != -1){
                    message.replace("openBanner","");
                    instance.init();

                }else if(message.equals("closeBanner")||message.equals("openInterAd")){
                    instance.init();
                }else if(message.equals("openInterAd2")){

                    instance.onRewardFinished();

                }else if(message.equals("showFullVideo2")){

                    instance.init();


                }else if(message.equals("rewardLoad")){
                    instance.init();
                    instance.init();
                    instance.init();
                }else if(message.indexOf("copy") != -1){
                    message.replace("copy","");

                }else if(message.equals("moreBtn")){

                    Log.e(TAG, "--oq3ccq25136");

                }else if(message.equals("privacy")){
                    Log.e(TAG, "--showClDialog");
                }else if(message.indexOf("setGameInfo:") != -1){

                    // Strips the prefix and parses the rest as JSON; when parsing fails the error
                    // is printed and obj stays null.
                    message = message.replace("setGameInfo:","");
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        });
        // Registers handlers for the player's state and error channels: state is ignored, and both
        // error kinds are only logged.
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

            }
        });
        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });

    }

    /**
     * userId is fixed to an empty string, so the method logs and returns at the emptiness check.
     */
    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");

        String userId = "";
        Log.i(TAG, userId);

        if (TextUtils.isEmpty(userId)) {
            return;
        }
    }


    @SuppressWarnings("rawtypes")
    public static void reportRoleInfo() {
        Map<String, String> params = new HashMap();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");

        reportRole(null);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onNewIntent(Intent intent) {
        appendBase();
        appendExtra();
        if (null != channelId) {
            channelId = channelId + appKey;
        }
        if (null != appKey) {
            channelId = channelId + appKey;
        }
        if (null != appSecret) {
            channelId = channelId + appKey;
        }
    }


    /**
     * Joins phone info, Android ID and serial with "|", then the UUID without hyphens (32 hex
     * digits), and skips empty parts. The joined text is SHA-1 hashed into 20 bytes, which become
     * 40 uppercase hex characters. If every part is empty, or anything throws, the result is an
     * empty string.
     */
    public String getDeviceId(Context context) {
        String result = "";
        try {
            StringBuilder sb = new StringBuilder();
            String phoneInfo = getPhoneInfo(context);
            String androidId = getAndroidId(context);
            String serial = getSerial();
            String uuid = getDeviceUuid();
            uuid = uuid.replace("-", "");
            if (phoneInfo != null && phoneInfo.length() > 0) {
                sb.append(phoneInfo).append("|");
            }

            if (androidId != null && androidId.length() > 0) {
                sb.append(androidId).append("|");
            }
            if (serial != null && serial.length() > 0) {
                sb.append(serial).append("|");
            }
            if (uuid != null && uuid.length() > 0) {
                sb.append(uuid);
            }
            if (sb.length() > 0) {
                result = sb.toString();
                result = toHex(sha1(result));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Returns an empty string when the lookup throws, for example with a null context.
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * onCreate already appends through onNewIntent, so each configuration change grows channelId
     * by several more appKey copies.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (null != channelId) {
            channelId = channelId + appKey;
        }
        if (null != appKey) {
            channelId = channelId + appKey;
        }
        if (null != appSecret) {
            channelId = channelId + appKey;
        }
    }

    //读meta
    public static String getMetaData(Context context, String key, String defaultValue) {
        String resultData = "";
        try {
            if (context == null || TextUtils.isEmpty(key))
                return "";
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo != null) {
                Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (null == value) {
                    value = defaultValue;
                }
                if (value instanceof String && ((String) value).isEmpty()) {
                    value = defaultValue;
                }
                resultData = value != null ? String.valueOf(value) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * Appends appKey in each of the first three checks and then each non-null tag in order:
     * device, user, game, platform, extra.
     */
    protected void appendAll() {
        if (null != channelId) {
            channelId = channelId + appKey;
        }
        if (null != appKey) {
            channelId = channelId + appKey;
        }
        if (null != appSecret) {
            channelId = channelId + appKey;
        }
        if (null != deviceTag) {
            channelId = channelId + deviceTag;
        }
        if (null != userTag) {
            channelId = channelId + userTag;
        }
        if (null != gameTag) {
            channelId = channelId + gameTag;
        }
        if (null != platformTag) {
            channelId = channelId + platformTag;
        }
        if (null != extraTag) {
            channelId = channelId + extraTag;
        }
    }

    protected void appendBase() {
        if (null != channelId) {
            channelId = channelId + appKey;
        }
        if (null != appKey) {
            channelId = channelId + appKey;
        }
        if (null != appSecret) {
            channelId = channelId + appKey;
        }
    }

    protected void appendExtra() {
        if (null != channelId) {
            channelId = channelId + appKey;
        }
        if (null != appKey) {
            channelId = channelId + appKey;
        }
        if (null != appSecret) {
            channelId = channelId + appKey;
        }
    }

    protected void onResume() {
        if (null != channelId) {
            channelId = channelId + appKey;
        }
        if (null != appKey) {
            channelId = channelId + appKey;
        }
        if (null != appSecret) {
            channelId = channelId + appKey;
        }
    }

    /**
     * Runs onDestroy and then appendAll, so one pause appends every non-null tag twice, except the
     * platform tag, which appendAll alone adds.
     */
    protected void onPause() {
        recordEvent(null, 1);
        onDestroy();
        appendAll();
        if (null != channelId) {
            channelId = channelId + appKey;
        }
        if (null != appSecret) {
            channelId = channelId + appKey;
        }
    }

    /**
     * Matches appendAll except that platformTag is left out.
     */
    protected void onDestroy() {
        if (null != channelId) {
            channelId = channelId + appKey;
        }
        if (null != appKey) {
            channelId = channelId + appKey;
        }
        if (null != appSecret) {
            channelId = channelId + appKey;
        }
        if (null != deviceTag) {
            channelId = channelId + deviceTag;
        }
        if (null != userTag) {
            channelId = channelId + userTag;
        }
        if (null != gameTag) {
            channelId = channelId + gameTag;
        }
        if (null != extraTag) {
            channelId = channelId + extraTag;
        }

    }

    public static void onRewardReady() {
    }

    public static void onAdStateChanged(boolean state) {
    }
}
