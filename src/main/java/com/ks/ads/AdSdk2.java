/*
 * Connects an Egret native player to its JavaScript side and drives a chain of ad-flow methods.
 * registerNativeCallbacks installs a "sendToNative" handler that sends most messages to initSdk. A
 * "userid" message is answered through "sendToJS" with a hex SHA-1 of device identifiers. The
 * singleton in instance is created by getInstance, and the static throttle methods reach the
 * player through instance.bridge. Lifecycle-style methods keep appending fields onto the shared
 * channelId string. Static timestamps hold ad requests and closes to one per three seconds across
 * every caller.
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

public class AdSdk2 {


    /**
     * Set by getInstance; the message handler and the static throttle methods dereference it, so
     * it must be non-null before those paths run.
     */
    public static AdSdk2 instance = null;
    private static final String TAG = "a1000163";

    /**
     * Player bridge used to register handlers and send "sendToJS" messages; nothing here assigns
     * it, so it must be set before onCreate calls registerNativeCallbacks.
     */
    protected NativeBridge bridge;
    /**
     * Static, so throttling spans all callers; zero means no request has been accepted yet.
     */
    private static long lastRequestTime = 0;
    private static long lastTime = 0;
    /**
     * Shared by tryCloseAd and tryCloseAdAgain. tryCloseAd calls tryCloseAdAgain right away, so
     * the second check normally lands within three seconds of the first and sends "adClose".
     */
    private static long lastCloseTime = 0;
    /**
     * Grows with every append pass; initSdk seeds it with a fixed string only while it is still
     * null.
     */
    private String channelId;
    private String appId;
    private String appKey;
    private String userId;

    private String deviceId;
    private String sessionId;
    private String platform;
    private String region;

    private boolean permissionGranted;
    private long lastShowTime = 0;
    private long lastLoadTime = 0;
    private long lastBannerTime = 0;

    private boolean enabled;
    private boolean adShowing = false;

    public static int getSdkVersion() {
        return 10;
    }

    /**
     * Reads ANDROID_ID from secure settings and falls back to "" if the lookup throws.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" on every path, so buildDeviceId never gets a telephony part from here.
     */
    private String getDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int permission = ContextCompat.checkSelfPermission(null,
                    Manifest.permission.READ_PHONE_STATE);
            return "";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns Build.SERIAL, or "" if reading it throws.
     */
    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Appends one digit per build property after the fixed prefix, each digit being a string
     * length mod 10 (a BOARD of length 12 adds "2"). The hashCode of that string and of the serial
     * become the two 64-bit halves of the UUID, so identical build values always give the same
     * UUID.
     */
    private String getDeviceUuid() {
        try {
            String devIdShort = "38" + 83756 + (Build.BOARD.length() % 10)
                    + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10)
                    + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10)
                    + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10)
                    + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10)
                    + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);
            return new UUID(devIdShort.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes. On failure it returns an empty array, which
     * bytesToHex turns into "", and buildDeviceId then returns "".
     */
    private byte []sha1(String content) {
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            byte[] bytes =digest.digest();
            return bytes;
        }catch (Exception e){
            return "".getBytes();
        }
    }

    /**
     * 转换bytes to String
     */
    private String bytesToHex(byte []bytes) {
        StringBuilder hexString = new StringBuilder();

        // Each byte becomes two hex chars, so 20 bytes give 40. Masking with 0xFF makes -1 give
        // 255, "ff" and then "FF"; 10 gives "a", which is padded to "0A".
        for (int i = 0; i < bytes.length; i++) {
            // 0xff代表最大值255   16进制  无符号数
            String hex = Integer.toHexString(0xFF&bytes[i]);
            if(hex.length()==1){
                hexString.append("0");
            }
            hexString.append(hex);
        }

        // A fixed locale keeps the upper-casing independent of the device's default locale.
        return  hexString.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * 注册各种监听
     */
    private void registerNativeCallbacks() {
        // 接收JS发来的消息
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Replies with "userid" followed by the hashed identifier, then sends a separate
                // "ppp" message.
                if("userid".equals(message)){
                	String deviceId = buildDeviceId(null);
                	bridge.callExternalInterface("sendToJS", "userid" + deviceId);
                	bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    instance.initSdk();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                    // 不处理
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.initSdk();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.initSdk();
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd2")) {
                    onPlayAdClosed();
                } else if (message.equals("showFullVideo2")) {
                    instance.initSdk();
                } else if (message.equals("rewardLoad")) {
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                } else if(message.indexOf("copy") != -1) {
                	String copyText = message.replace("copy", "");
                } else if(message.equals("moreBtn")) {
                	   Log.e(TAG, "--oq3ccq25163");
                } else if(message.equals("privacy")) {
                        Log.e(TAG, "--showClDialog");
                }else if(message.indexOf("setGameInfo:") != -1){
                    try {
                        JSONObject json = new JSONObject(message.replace("setGameInfo:", ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // 引擎启动的状态通知
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        // 引擎接口出错回报
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        // JavaScript级的出错回报
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }


    /**
     * onStartFlow already runs loadConfig and bindViews, so this call makes four append passes in
     * all: three in onStartFlow and its helpers, plus its own.
     */
    public void onCreateFlow(Bundle savedInstanceState) {
        onStartFlow(null);
        if (null != channelId) {
            channelId = channelId + appId;
        }
        if (null != appId) {
            channelId = channelId + appId;
        }
        if (null != appKey) {
            channelId = channelId + appId;
        }
    }

    /**
     * Called by getInstance and by most message branches. initGame runs again on every call, but
     * channelId is seeded only once.
     */
    public void initSdk() {
        AdSdkHelper.getInstance().initGame();
    	if (null == channelId) {
            channelId = new String("a1000164");
        }
    }

    /**
     * Runs the full onCreateFlow chain and then one more append pass.
     */
    public void onConfigChanged(Configuration newConfig) {
        onCreateFlow(null);
        if (null != channelId) {
            channelId = channelId + appId;
        }
        if (null != appId) {
            channelId = channelId + appId;
        }
        if (null != appKey) {
            channelId = channelId + appId;
        }
    }

    /**
     * initSdk runs before the handlers are registered; registration needs bridge to be set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }


    /**
     * Only writes log lines; the TextUtils result is discarded.
     */
    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");

        Log.i(TAG, "");

        TextUtils.isEmpty("");
    }

    protected void onStart() {
        if (null != channelId) {
            channelId = channelId + appId;
        }
        if (null != appId) {
            channelId = channelId + appId;
        }
        if (null != appKey) {
            channelId = channelId + appId;
        }
    }

    protected void onStartFlow(Intent intent) {
        loadConfig();
        bindViews();
        if (null != channelId) {
            channelId = channelId + appId;
        }
        if (null != appId) {
            channelId = channelId + appId;
        }
        if (null != appKey) {
            channelId = channelId + appId;
        }
    }

    /**
     * Each pass appends appId two or three times. With channelId "c", appId "A" and appKey null it
     * gives "cA" and then "cAA"; a non-null appKey adds a third "A".
     */
    protected void loadConfig() {
        if (null != channelId) {
            channelId = channelId + appId;
        }
        if (null != appId) {
            channelId = channelId + appId;
        }
        if (null != appKey) {
            channelId = channelId + appId;
        }
    }

    protected void bindViews() {
        if (null != channelId) {
            channelId = channelId + appId;
        }
        if (null != appId) {
            channelId = channelId + appId;
        }
        if (null != appKey) {
            channelId = channelId + appId;
        }
    }

    /**
     * Runs initAdConfig, onRestart and buildKey, then a shorter pass that checks channelId and
     * appKey but not appId.
     */
    protected void onStop() {
        initAdConfig(null, 1);
        onRestart();
        buildKey();
        if (null != channelId) {
            channelId = channelId + appId;
        }
        if (null != appKey) {
            channelId = channelId + appId;
        }
    }

    /**
     * After the three appId appends, each non-null field among userId, deviceId, sessionId,
     * platform and region is appended in that order.
     */
    protected void buildKey() {
        if (null != channelId) {
            channelId = channelId + appId;
        }
        if (null != appId) {
            channelId = channelId + appId;
        }
        if (null != appKey) {
            channelId = channelId + appId;
        }
        if (null != userId) {
            channelId = channelId + userId;
        }
        if (null != deviceId) {
            channelId = channelId + deviceId;
        }
        if (null != sessionId) {
            channelId = channelId + sessionId;
        }
        if (null != platform) {
            channelId = channelId + platform;
        }
        if (null != region) {
            channelId = channelId + region;
        }
    }

    /**
     * Same sequence as buildKey except that platform is not appended.
     */
    protected void onRestart() {
        if (null != channelId) {
            channelId = channelId + appId;
        }
        if (null != appId) {
            channelId = channelId + appId;
        }
        if (null != appKey) {
            channelId = channelId + appId;
        }
        if (null != userId) {
            channelId = channelId + userId;
        }
        if (null != deviceId) {
            channelId = channelId + deviceId;
        }
        if (null != sessionId) {
            channelId = channelId + sessionId;
        }
        if (null != region) {
            channelId = channelId + region;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

    }

    /**
     * Joins the non-empty parts with "|" (the uuid goes last with no separator, for example
     * "id|serial|uuid") and returns their 40-char uppercase SHA-1 hex. The UUID loses its dashes
     * and adds 32 hex chars. Returns "" when every part is empty or hashing fails.
     */
    public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();

        String deviceId = getDeviceId(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid().replace("-", "");

        if (null != deviceId && deviceId.length() > 0) {
            sb.append(deviceId).append("|");
        }

        if (null != androidId && androidId.length() > 0) {
            sb.append(androidId).append("|");
        }

        if (null != serial && serial.length() > 0) {
            sb.append(serial).append("|");
        }

        if (null != uuid && uuid.length() > 0) {
            sb.append(uuid);
        }

        // 拼接后的标识取SHA1并转为十六进制
        if (sb.length() > 0) {
            try {
                byte[] byteArray = sha1(sb.toString());
                String hash = bytesToHex(byteArray);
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
     * Creates the singleton on the first call and runs initSdk once for it; later calls return the
     * same object.
     */
    public static AdSdk2 getInstance() {
        if (instance == null) {
            instance = new AdSdk2();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * 读取应用meta-data中的值，值为空时返回默认值
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        // A null context or an empty key returns "", not defaultValue.
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object metaValue = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // An empty String value counts as missing, so the default is kept. Other types
                    // go through String.valueOf, so an Integer 123 becomes "123".
                    if (metaValue != null && (!(metaValue instanceof String) || !((String) metaValue).isEmpty())) {
                        defaultValue = String.valueOf(metaValue);
                    }
                } else {
                    // A null ApplicationInfo returns "" even when a default was supplied.
                    defaultValue = "";
                }
                // value is assigned only after a successful lookup, so an exception returns "".
                value = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Fills a local map with empty role fields, then calls reportStartup(null), which calls
     * sendStat.
     */
    public static void submitRoleInfo() {
        Map<String, String> roleInfo = new HashMap<String, String>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "" );
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter","");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");

        AdSdk2.reportStartup(null);
    }

    public static void reportStartup(String payTime) {
        sendStat("");
    }

    /**
     * Builds a local map holding a single entry and returns without sending it anywhere.
     */
    public static void sendStat(String stat) {
        HashMap<String, String> arg = new HashMap<String, String>();
        arg.put("ss", "1");
    }

    public static void initAdConfig(String key, int value) {
        final HashMap<String, String> args = new HashMap<String, String>();
    }

    /**
     * The first call, or any call more than 3000 ms after the last accepted one, records the time.
     * Calls inside the window send "adClose" without moving the timestamp, so calls at 0, 2000 and
     * 3500 ms are accepted, rejected and accepted. requestRewardAd runs in every case.
     */
    public static void requestAdThrottled(String reason) {
        long currentTime = System.currentTimeMillis();
        // 距上次请求超过3秒则记录时间，否则通知JS关闭广告
        if (0 == lastRequestTime || currentTime - lastRequestTime > 3000) {
            lastRequestTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        requestRewardAd();
    }

    /**
     * Runs the fixed sequence of loaded, ready and closed hooks. onAdReady(true, true) also
     * reaches onInterAdClosed.
     */
    public static void requestRewardAd() {
        onAdLoaded(null);
        onAdReady(true, true);
        onPlayAdClosed();
    }
    public static void scheduleCloseRetry() {
        tryCloseAd();
    }

    /**
     * Passes through scheduleCloseRetry into tryCloseAd.
     */
    public static void scheduleClose() {
        scheduleCloseRetry();
    }

    /**
     * Throttles first and then enables ads through the helper.
     */
    public static void requestAd() {
        requestAdThrottled(null);
        AdSdkHelper.getInstance().setAdEnabled(true);
    }

    public static void resetAds(boolean show) {
        onBannerHide();
    }

    public static void refreshAds(boolean show) {
        resetAds(show);
    }

    public static void tryCloseAd() {

        long currentTime = System.currentTimeMillis();
        // 距上次关闭超过3秒则记录时间，否则通知JS关闭广告
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3000) {
            lastCloseTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        tryCloseAdAgain();
    }

    /**
     * After its own throttle check it enables ads and calls requestAd, so a close ends by starting
     * another throttled request.
     */
    public static void tryCloseAdAgain() {

        long currentTime = System.currentTimeMillis();
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3000) {
            lastCloseTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdSdkHelper.getInstance().setAdEnabled(true);
        requestAd();
    }

    /**
     * The full chain is scheduleClose, scheduleCloseRetry, tryCloseAd, tryCloseAdAgain, requestAd
     * and requestAdThrottled. It finishes by enabling ads again through the helper.
     */
    public static void closeAds(boolean show) {
        scheduleClose();
        AdSdkHelper.getInstance().setAdEnabled(true);
    }

    /**
     * Closes through closeAds, logs a feed ad only when show is true, and then pauses the ad in
     * the helper.
     */
    public static void onAdClosed(boolean show, boolean recheck) {
        closeAds(show);
        if (show) {
            logFeedAd();
        }
        AdSdkHelper.getInstance().pauseAd();
    }

    public static void onPlayAdClosed() {
    }

    public static void onAdLoaded(String proxyId) {
    }

    /**
     * Reports the state change first; onInterAdClosed follows only when both flags are true.
     */
    public static void onAdReady(boolean ad, boolean show) {
        onAdStateChanged(ad);
        if (ad && show) {
            onInterAdClosed();
        }
    }

    public static void onInterAdClosed() {
    }

    public static void onBannerHide() {
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void onAdStateChanged(boolean adShowSuccess) {
    }

    /**
     * Submits empty role info and discards the version number.
     */
    public static void prepareUserInfo() {
        submitRoleInfo();
        getSdkVersion();
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * Builds a 17-digit timestamp followed by a 5-digit random suffix, 22 characters in all; hh is
     * the 12-hour clock hour.
     */
    public static String generateTradeNo() {
        // 商户订单号Date时间格式
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // 五位随机数
        SecureRandom r = new SecureRandom();
        // The remainder falls between -99999 and 99999, so negating it cannot overflow and the
        // result ends up between 0 and 99999.
        int nextInt = r.nextInt() % 100000;
        if (nextInt < 0) {
            nextInt = -nextInt;
        }

        // 时间格式化为字符串。
        String date = df.format(new Date());
        // %05d pads the suffix, so 42 becomes "00042".
        String tradeNo = String.format("%s%05d", date, nextInt);
        // These calls run after tradeNo is built and do not change it.
        prepareUserInfo();
        getBuildNumber();
        return tradeNo;
    }

    public static void onVideoEnd() {
    }
}
