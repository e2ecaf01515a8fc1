/*
 * Connects an Egret game's JavaScript side with native ad handling: registerNativeCallbacks maps
 * string messages from JS to calls on the shared instance, and replies go back through
 * nativePlayer's sendToJS interface. Most ad entry points are static and call into one another, so
 * showAdWithFallback or refreshAd ends up running the adClose time checks, handleAdShow and
 * onAdReady in turn, telling GameSdkHelper of the ad state along the way. The static instance must
 * exist, with nativePlayer set, before any path reaches a sendToJS call. For the userid request a
 * SHA-1 device key is built from device identifiers, and the lifecycle methods append field values
 * to logBuffer.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生与Egret之间的消息桥接。
 */
public class GameAdSdk2 {
    private static final String TAG = "a1000172";
    private long lastClickTime = 0;
    private long lastShowTime = 0;
    private long lastRequestTime = 0;
    
    /**
     * Shared object used by the static methods and the JS callbacks; getInstance creates it
     * lazily, and the static paths that send to JS dereference it without a null check.
     */
    public static GameAdSdk2 instance;
    /**
     * Bridge to the Egret runtime that registration and every sendToJS call go through, so it has
     * to be assigned before initPlayer runs, since registration dereferences it.
     */
    protected NativeBridge nativePlayer;
    private boolean adLoaded;
    /**
     * adClose消息节流用的时间戳
     */
    private static long lastCloseTime;
    /**
     * adClose消息节流用的时间戳
     */
    private static long lastRewardTime;

    private String adUnitId;
    private String channelId;
    private static long lastLoadTime;
    private boolean debugMode;
    private String packageName;
    private String sessionId;
    private String userToken;
    private String regionCode;
    private String deviceModel;
    private boolean inited;

    /**
     * Starts null; initSdk seeds it with a fixed text, and the lifecycle methods then append field
     * values to it, so it only grows over the object's life.
     */
    private String logBuffer;
    

    /**
     * Builds a seed from a fixed digit prefix followed by the last digit of the length of several
     * Build fields; for example, a BRAND of "google" (6 characters) contributes 6. The UUID's high
     * bits come from the seed's hashCode and its low bits from Build.SERIAL's hashCode, each int
     * widened to long, so the same device gives the same string. Returns "" if reading any field
     * throws.
     */
    private String getDeviceUuid() {

        try {
            // 硬件信息，每项取长度的个位数拼接
            String seed = new StringBuilder().append("3883756")
                    .append(Build.BOARD.length() % 10)
                    .append(Build.BRAND.length() % 10).append(Build.DEVICE.length() % 10)
                    .append(Build.HARDWARE.length() % 10).append(Build.HARDWARE.length() % 10)
                    .append(Build.HARDWARE.length() % 10).append(Build.ID.length() % 10)
                    .append(Build.MODEL.length() % 10).append(Build.MODEL.length() % 10)
                    .append(Build.PRODUCT.length() % 10).append(Build.SERIAL.length() % 10)
                    .toString();
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersion() {

        return 10;
    }

    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 bytes of info, or an empty array if digesting
     * fails (including a null info), which buildDeviceKey then turns into an empty key.
     */
    private byte[] sha1Bytes(String info) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(info.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {

        }
        return "".getBytes();
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String token = "";
        Log.i(TAG, token);

        TextUtils.isEmpty(token);
    }

    public static void logRoleEvent(String data) {
        logEvent("");
    }

    /**
     * Appends each non-null field to logBuffer in a fixed order; onDestroy calls it right after
     * onPause, so these fields are appended twice on teardown.
     */
    protected void appendAllParts() {
        if (null != logBuffer) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.adUnitId) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.channelId) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.packageName) {
            logBuffer = logBuffer + this.packageName;
        }
        if (null != this.sessionId) {
            logBuffer = logBuffer + this.sessionId;
        }
        if (null != this.userToken) {
            logBuffer = logBuffer + this.userToken;
        }
        if (null != this.deviceModel) {
            logBuffer = logBuffer + this.deviceModel;
        }
        if (null != this.regionCode) {
            logBuffer = logBuffer + this.regionCode;
        }
    }



    /**
     * Reads Build.SERIAL and returns "" if that read throws; buildDeviceKey leaves out the part
     * when it is empty.
     */
    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Runs the onNewIntent chain (onStart, then onResume) before its own appends, so one call
     * appends to logBuffer from four methods in turn.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.onNewIntent(null);
        if (null != logBuffer) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.adUnitId) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.channelId) {
            logBuffer = logBuffer + this.adUnitId;
        }

    }


    /**
     * 记录信息流广告展示日志
     */
    public static void logFeedAdShow() {
        Log.i(TAG, "展示feed广告---->");
    }

    /**
     * onCreate calls this with null, and the intent is not read.
     */
    protected void onNewIntent(Intent intent) {
        this.onStart();
        this.onResume();
        if (null != logBuffer) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.adUnitId) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.channelId) {
            logBuffer = logBuffer + this.adUnitId;
        }

    }

    protected void onStart() {
        if (null != logBuffer) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.adUnitId) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.channelId) {
            logBuffer = logBuffer + this.adUnitId;
        }
    }

    protected void onResume() {
        if (null != logBuffer) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.adUnitId) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.channelId) {
            logBuffer = logBuffer + this.adUnitId;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void prepareReport() {
        reportRoleData();
        getVersion();
    }

    /**
     * 生成order_id：时间戳加5位随机数
     */
    public static String generateOrderId() {
        Date dat = new Date();
        // hh is the hour on a 12-hour clock, so the 17-character stamp holds year, month, day, an
        // hour from 01 to 12, minutes, seconds and milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt can be negative, so the remainder lies in -99999..99999, and abs maps it into
        // 0..99999.
        int value = Math.abs(new SecureRandom().nextInt() % 100000);
        // %05d pads to five digits, so 42 becomes 00042, giving a 22-character id: the
        // 17-character stamp followed by 00042.
        String orderId = String.format("%s%05d", format.format(dat), value);
        // Called after the id is built, so reporting cannot change the returned value.
        prepareReport();
        getBuildNumber();
        return orderId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * 注册Egret端消息回调
     */
    private void registerNativeCallbacks() {
        // 处理来自JS的消息
        nativePlayer.setExternalInterface("sendToNative", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // userid must match exactly; the reply is the text userid followed by the
                // 40-character hex key, or the bare prefix when no key could be built, then a
                // separate ppp message.
                if (message.equals("userid")) {
                    // 获取device key
                    String device_key = GameAdSdk2.this.buildDeviceKey(null);
                    GameAdSdk2.this.nativePlayer.callExternalInterface("sendToJS", "userid" + device_key);
                    GameAdSdk2.this.nativePlayer.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message = message.replace("rewardAd", "");
                    instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message = message.replace("a1148", "");
                    instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    instance.initSdk();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message = message.replace("openBanner2", "");
                    instance.initSdk();
                } else if (message.indexOf("openBanner") != -1) {
                    message = message.replace("openBanner", "");
                    instance.initSdk();
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd2")) {
                    GameAdSdk2.instance.showInterAd();
                } else if (message.equals("showFullVideo2")) {
                    instance.initSdk();
                } else if (message.equals("rewardLoad")) {
                    // sdk初始化
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25172");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    // The text after the setGameInfo: prefix must be a JSON object; a malformed
                    // payload is caught and only printed.
                    try {
                        String jsonString = message.replace("setGameInfo:", "");
                        JSONObject json = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // Runtime event hooks: state changes are ignored, while runtime errors and JS errors are
        // logged under TAG.
        nativePlayer.setExternalInterface("@onState", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        nativePlayer.setExternalInterface("@onError", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        nativePlayer.setExternalInterface("@onJSError", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }
    
    public static void showInterAd() {

    }

    /**
     * doShow only controls the feed log line here, because refreshAd ignores it; refreshAd walks
     * the whole close and show chain before GameSdkHelper is told a video ad is ready, and
     * useNativeBridge is not read.
     */
    public static void showAdWithFallback(boolean doShow, boolean useNativeBridge) {
        refreshAd(doShow);
        if (doShow) {
            logFeedAdShow();
        }
        GameSdkHelper.getInstance().onVideoAdReady();
    }
    /**
     * A load failure is routed into the close path, which also ends in handleAdShow and onAdReady.
     */
    public static void onLoadFailed() {
        handleAdClose();
    }

    public static void refreshAd(boolean doShow) {
        onLoadFailed();
        GameSdkHelper.getInstance().updateAdState(true);
    }

    public static void refreshAds(boolean checkFrequency) {
        hideInterAd();
    }

    public static void toggleAds(boolean checkFrequency) {
        refreshAds(checkFrequency);
    }    

    public static void hideInterAd() {
        
    }    

    public static void onAdStateChanged(boolean loaded) {
        
    }

    /**
     * hideBanner runs only when both flags are true, as they are when onAdReady calls this.
     */
    public static void showInterstitial(boolean loaded, boolean useNativeBridge) {
        onAdStateChanged(loaded);
        if (loaded && useNativeBridge) {
            hideBanner();
        }
    }

    /**
     * End of the close and show chain; the three callees only call one another, so this step sends
     * nothing to JS.
     */
    public static void onAdReady() {
        onAdEvent(null);
        showInterstitial(true, true);
        showInterAd();
    }

    public static void hideBanner() {
    }

    public static void onAdEvent(String message) {
    }

    /**
     * 按时间间隔向Egret发送adClose消息
     */
    public static void handleAdCloseAndNotify() {
        long now = System.currentTimeMillis();
        // adClose is sent only when this call lands within 3000 ms of the recorded time; a first
        // call, or one after a longer gap, records now and sends nothing. For example, with 10000
        // recorded, a call at 11500 sends and keeps 10000, while a call at 14000 records 14000
        // instead.
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }

        // GameSdkHelper is updated whichever branch ran, and then the reward check follows through
        // handleAdShow.
        GameSdkHelper.getInstance().updateAdState(true);
        handleAdShow();
    }

    public static void handleAdClose() {
        handleAdCloseThrottled();
    }

    /**
     * 按时间间隔向Egret发送adClose消息
     */
    public static void handleAdCloseThrottled() {
        long now = System.currentTimeMillis();
        // Shares lastCloseTime with handleAdCloseAndNotify, which it calls right afterwards. When
        // this check records the time, the follow-up check sees a gap near 0 ms and sends adClose,
        // and when this check already falls inside the window, both send, so a call through here
        // normally sends at least once.
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        handleAdCloseAndNotify();
    }

    public static void handleAdShow() {
        // The reward check runs first, so onAdReady has finished before updateAdState(true) is
        // called here.
        handleRewardThrottled(null);
        GameSdkHelper.getInstance().updateAdState(true);
    }

    public static void initReport(String objectId, int role_id) {
        Map<String, String> params = new HashMap<>();
    }

    /**
     * 按时间间隔向Egret发送adClose消息
     *
     * @param locator
     */
    public static void handleRewardThrottled(String locator) {
        long now = System.currentTimeMillis();
        // Uses the same 3000 ms window rule as the close checks but keeps its own lastRewardTime,
        // so the reward and close windows don't affect each other; the message it sends is still
        // adClose.
        if (0 == lastRewardTime || now - lastRewardTime > 3000) {
            lastRewardTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        onAdReady();
    }

    public static void logEvent(String eventName) {
        Map<String, String> extParams = new HashMap<>();
        extParams.put("ss", "1");
    }

    private String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // & 0xFF turns a signed byte into 0..255, so -1 gives ff rather than ffffffff, and a
            // single digit gets a leading 0, so 10 gives 0a.
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1) {
                // 每个字节8为2个16进制数字
                sb.append("0");
            }
            sb.append(hex);
        }
        // The output is upper case, so 0a becomes 0A, and a 20-byte SHA-1 digest becomes 40
        // characters.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * 获取android设备的id，用于构建device_key
     */
    private String getAndroidId(Context context) {
        // A null context throws here, as when the userid handler passes null, and the Android ID
        // part then becomes empty.
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both exits return "", so the first part of the device key is always empty; the
     * TelephonyManager and the permission result are not read.
     */
    private String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            int permission =
                    ContextCompat.checkSelfPermission(null, android.Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Joins the non-empty parts in the order IMEI, Android ID, serial and UUID, with | after each
     * of the first three, then returns the upper-case SHA-1 hex of that text. An empty join or a
     * failed digest gives "". Because the joined text shifts when a part appears or disappears,
     * the key changes with it.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder sb = new StringBuilder();
        String device = getImei(context);
        String androidId = getAndroidId(context);
        String serialNo = getSerialNumber();
        // Dashes are removed, so a 36-character UUID contributes 32 hex characters.
        String deviceId = getDeviceUuid().replace("-", "");

        if (device != null && device.length() > 0) {
            sb.append(device);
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
        if (deviceId != null && deviceId.length() > 0) {
            sb.append(deviceId);
        }

        if (sb.length() > 0) {
            try {
                byte[] sha1Data = sha1Bytes(sb.toString());
                sb = new StringBuilder(toHexString(sha1Data));
                if (sb.length() > 0) {
                    return sb.toString();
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
     * Lazily creates the shared instance and runs initSdk once at creation; later calls return the
     * same object.
     */
    public static GameAdSdk2 getInstance() {
        if (instance == null) {
            instance = new GameAdSdk2();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * Replays onCreate, and through it onNewIntent, onStart and onResume, before appending, so
     * each configuration change appends to logBuffer several times.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.onCreate(null);
        if (null != logBuffer) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.adUnitId) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.channelId) {
            logBuffer = logBuffer + this.adUnitId;
        }
    }

    /**
     * initSdk runs before the callbacks are registered, and logLoginSuccess only writes log lines.
     */
    protected void initPlayer(Bundle savedInstanceState) {
        this.initSdk();
        registerNativeCallbacks();

        logLoginSuccess();
    }

    public void initSdk() {
        GameSdkHelper.getInstance().initSdk();

        // logBuffer is seeded only on the first call, so repeated initSdk calls, such as the three
        // the rewardLoad handler makes, don't reset it; GameSdkHelper.initSdk still runs every
        // time.
        if (null == logBuffer) {
            logBuffer = new String("a1000173");
        }
    }

    protected void onStop() {
        if (null != logBuffer) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.adUnitId) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.channelId) {
            logBuffer = logBuffer + this.adUnitId;
        }
    }

    /**
     * Runs onPause and appendAllParts before its own appends, so teardown adds most fields to
     * logBuffer more than once.
     */
    protected void onDestroy() {
        initReport(null, 1);        
        this.onPause();
        this.appendAllParts();
        if (null != logBuffer) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.channelId) {
            logBuffer = logBuffer + this.adUnitId;
        }
    }

    protected void onPause() {
        if (null != logBuffer) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.adUnitId) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.channelId) {
            logBuffer = logBuffer + this.adUnitId;
        }
        if (null != this.packageName) {
            logBuffer = logBuffer + this.packageName;
        }
        if (null != this.sessionId) {
            logBuffer = logBuffer + this.sessionId;
        }
        if (null != this.userToken) {
            logBuffer = logBuffer + this.userToken;
        }
        if (null != this.regionCode) {
            logBuffer = logBuffer + this.regionCode;
        }
    }

    /**
     * Every value put in the map is empty, and the map is not passed on; the method ends by
     * calling logRoleEvent.
     */
    public static void reportRoleData() {
        Map<String, String> params = new HashMap<>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        logRoleEvent(null);
    }

    /**
     * Returns "" rather than defValue when ctx is null, when key is empty, or when the lookup
     * throws, for example for an unknown package name. Returns defValue when the key is absent or
     * maps to an empty string; otherwise it returns String.valueOf of the value, so an integer 5
     * becomes "5".
     */
    public static String getMetaData(final Context ctx, final String key, final String defValue) {
        String ret = "";
        try {
            if (null != ctx && !TextUtils.isEmpty(key)) {
                ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    // metaData is null when the application declares none, and that case is
                    // handled like a missing key.
                    Object value = ai.metaData != null ? ai.metaData.get(key) : null;
                    if (value != null) {
                        if(value instanceof String && ((String)value).isEmpty()) {
                            ret = defValue;
                        } else {
                            ret = String.valueOf(value);
                        }
                    } else {
                        ret = defValue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
