/*
 * Bridges the game's JavaScript layer and native Android code: it turns ad-close requests into a
 * chain of static calls and answers a few JS messages. It also builds a hashed device identifier.
 * The close chain runs closeAllAds → closeAds → closeAdsLater → closeAd → closeAdDebounced →
 * closeAdsDebounced → closeBannerAds → closeInterAd → closeFullAd. Three checks along the way
 * compare the current time with shared static timestamps and may post "adClose" to JS through the
 * singleton's bridge. Lifecycle hooks call init, register the bridge callbacks, or append field
 * values onto logBuffer. Static members that use instance.bridge need getInstance to have run and
 * bridge to be set first.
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

/**
 * 广告调度与原生消息桥接管理器
 */
public class GameAdManager4 {
    /**
     * Created lazily by getInstance; the static close methods dereference it and its bridge
     * directly, so a null here fails there.
     */
    public static GameAdManager4 instance;
    protected NativeBridge bridge;
    private boolean initialized;
    private boolean adReady;

    // 辅助字段
    private long pendingTime = 0;
    private long retryTime = 0;
    /**
     * Timestamp in milliseconds read and written only by closeInterAd; 0 means no earlier call has
     * been recorded.
     */
    private static long lastAdTime;
    /**
     * Shared by closeAdDebounced and closeAdsDebounced, so each can update it for the other; 0
     * means no close has been recorded yet.
     */
    private static long lastCloseTime;  // 上次关闭广告时间
    private String userId;
    private String serverId;
    private String gameVersion;
    private long sessionTime = 0;
    private boolean loggedIn;
    private String deviceId;

    /**
     * Starts as "a1000143" after the first init; the append methods only ever grow it by string
     * concatenation.
     */
    private String logBuffer;

    // 扩展字段
    private String channel;
    private String appId;
    private String extraInfo;
    private static final String LOG_TAG = "a1000142";
    public static int getBuildNumber(){
        return 566;
    }
    public static void reportRole(String event) {
        new HashMap<>().put("ss", "1");
    }

    public static void onAdEvent(String name) {

    }

    public static void onAdShown() {}

    public static void onAdHidden() {}

    public static void onAdClosed() {

    }

    /**
     * Records the time on a first call or after a gap of more than 3000 ms; otherwise it posts
     * "adClose" to JS. In both cases it continues into closeFullAd.
     */
    public static void closeInterAd(String adType) {
        long currentTime = System.currentTimeMillis();
        // 距上次记录超过3秒则只更新时间，否则通知JS关闭广告
        boolean shouldShowAd = lastAdTime == 0 || currentTime - lastAdTime > 3000;
        if (shouldShowAd) {
            lastAdTime = currentTime;
        } else {
            // Requires instance and instance.bridge to be non-null at this point.
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        closeFullAd();
    }

    /**
     * Calls handleAdResult(true, true), so onAdShown runs on every close before onAdClosed.
     */
    public static void closeFullAd() {
        onAdEvent(null);
        handleAdResult(true, true);
        onAdClosed();
    }

    public static void showFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    /**
     * Entry to the whole close chain; the feed ad is shown only after every close step has
     * returned.
     */
    public static void closeAllAds(boolean showFeed, boolean reload) {
        closeAds(showFeed);
        if (showFeed) {
            showFeedAd();
        }
        SdkManager3.getInstance();
        SdkManager3.noopV();
    }

    public static void applyFlag(boolean flag) {
    }

    public static void logEvent(String eventName) {
        reportRole("");
    }

    /**
     * onAdShown runs only when both flags are true, while applyFlag receives isSuccess in every
     * case.
     */
    public static void handleAdResult(boolean isSuccess, boolean shouldShowAd) {
        applyFlag(isSuccess);
        if (isSuccess && shouldShowAd) {
            onAdShown();
        }
    }

    public static void closeAds(boolean adClose) {
        closeAdsLater();
        SdkManager3.getInstance();
        SdkManager3.noopToggle(true);
    }

    public static void onAdClose(boolean c) {
        onAdHidden();
    }
    public static void createEventMap(String eventKey, int value) {
        new HashMap <>();
    }

    private static long lastShowTime2;
    public static void closeAdsLater() {
        closeAd();
    }

    public static void closeAd() {
        closeAdDebounced();
    }
    /**
     * Worked case: the first call at t=10000 finds lastCloseTime 0, so it stores 10000 and posts
     * nothing. closeAdsDebounced then sees a gap of about 0 ms and posts "adClose" once.
     */
    public static void closeAdDebounced() {
        long current = System.currentTimeMillis();
        // Strictly more than 3000 ms is needed; a gap of exactly 3000 still counts as a repeat.
        boolean shouldClose = (0 == lastCloseTime || current - lastCloseTime > 3000);
        if (shouldClose) {
            lastCloseTime = current;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // Runs whether or not this call updated lastCloseTime, so the second check always follows
        // the first.
        closeAdsDebounced();
    }

    /**
     * Repeats the same 3-second test on lastCloseTime. Called right after closeAdDebounced, it
     * usually finds the timestamp just written and takes the notify branch.
     */
    public static void closeAdsDebounced() {
        long current = System.currentTimeMillis();
        boolean shouldClose = (0 == lastCloseTime || current - lastCloseTime > 3000);
        if (shouldClose) {
            lastCloseTime = current;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        SdkManager3.getInstance();
        SdkManager3.noopToggle(true);
        closeBannerAds();
    }

    /**
     * Passes null as the ad type; closeInterAd keys only on time, not on the type.
     */
    public static void closeBannerAds() {
        closeInterAd(null);
        SdkManager3.getInstance();
        SdkManager3.noopToggle(true);

    }

    public static void resetAds(boolean b) {
        onAdClose(b);
    }

    /**
     * First call constructs the singleton and runs init once. Later calls return the same object
     * without re-running init.
     */
    public static GameAdManager4 getInstance() {
        if (instance == null) {
            instance = new GameAdManager4();
            instance.init();
        }
        return instance;
    }

    /**
     * May run many times (the rewardLoad message calls it three times). The SDK init is repeated
     * on each call, but logBuffer is set only while it is still null.
     */
    public void init() {
        SdkManager3.getInstance().init();
        if (logBuffer == null) {
            logBuffer = new String("a1000143");
        }
    }

    /**
     * Returns "" when context is null, name is empty, or the package lookup throws. Otherwise it
     * returns the meta-data value as text, or defaultValue when the value is missing or an empty
     * string.
     */
    public static String getMetaData(Context context, String name, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(name)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object metaData = appInfo.metaData != null ? appInfo.metaData.get(name) : null;
                    // Non-string values are accepted as-is; an integer 5 becomes "5". An empty
                    // string falls back to defaultValue.
                    if (metaData != null && (!(metaData instanceof String) || !((String) metaData).isEmpty())) {
                        defaultValue = String.valueOf(metaData);
                    }
                } else {
                    // With no ApplicationInfo, the caller's default is discarded and the result is
                    // "".
                    defaultValue = "";
                }
                // Reached only without an exception, so a failed lookup keeps value at "" rather
                // than defaultValue.
                value = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }
    /**
     * Produces 22 characters: 17 from the timestamp pattern followed by 5 zero-padded digits. In
     * this pattern, hh is the 1 to 12 clock hour.
     */
    public static String generateOrderId() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmssSSS");

        // 时间后追加5位随机尾数
        int nextInt = new SecureRandom().nextInt() % 100000;
        // nextInt() % 100000 lies between -99999 and 99999, so negating gives 0 to 99999. For
        // example, -1234567 % 100000 = -34567, which becomes 34567.
        int rand = nextInt < 0 ? -nextInt : nextInt;
        // %05d pads short values, so 42 is written as "00042" and the suffix width stays fixed.
        String orderId = String.format("%s%05d", df.format(new Date()),rand);
        prepareReport();
        getBuildNumber();
        return orderId;
    }

    public static void prepareReport() {
        reportRoleInfo();
        getSdkCode();
    }

    /**
     * Every role field is filled with an empty string, then logEvent is called with null.
     */
    public static void reportRoleInfo() {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("roleId", "");
        eventData.put("roleName", "");
        eventData.put("roleLevel", "");
        eventData.put("areaId", "");
        eventData.put("areaName", "");
        eventData.put("chapter", "");
        eventData.put("combatValue", "");
        eventData.put("pointValue", "");

        logEvent(null);
    }

    public static int getSdkCode() {
        return 10;
    }

    /**
     * Appends the same fields as appendAllFields except deviceId. Note that the appId check
     * appends channel, not appId. Concatenating a null field writes the text "null".
     */
    protected void appendFieldsAndRecurse() {
        if (logBuffer != null) {
            logBuffer += channel;
        }
        if (channel != null) {
            logBuffer += channel;
        }
        if (appId != null) {
            logBuffer += channel;
        }
        if (gameVersion != null) {
            logBuffer += gameVersion;
        }
        if (userId != null) {
            logBuffer += userId;
        }
        if (serverId != null) {
            logBuffer += serverId;
        }
        if (extraInfo != null) {
            logBuffer += extraInfo;
        }
    }

    /**
     * If logBuffer is null but channel is set, the concatenation turns logBuffer into "null"
     * followed by channel.
     */
    protected void appendBaseFields() {
        if (logBuffer != null) {
            logBuffer += channel;
        }
        if (channel != null) {
            logBuffer += channel;
        }
        if (appId != null) {
            logBuffer += channel;
        }
    }

    protected void appendExtraFields() {
        if (logBuffer != null) {
            logBuffer += channel;
        }
        if (channel != null) {
            logBuffer += channel;
        }
        if (appId != null) {
            logBuffer += channel;
        }
    }

    protected void appendPendingFields() {
        if (logBuffer != null) {
            logBuffer += channel;
        }
        if (channel != null) {
            logBuffer += channel;
        }
        if (appId != null) {
            logBuffer += channel;
        }
    }

    /**
     * Appends each non-null field in a fixed order; channel can be added up to three times per
     * call.
     */
    protected void appendAllFields() {
        if (logBuffer != null) {
            logBuffer += channel;
        }
        if (channel != null) {
            logBuffer += channel;
        }
        if (appId != null) {
            logBuffer += channel;
        }
        if (gameVersion != null) {
            logBuffer += gameVersion;
        }
        if (userId != null) {
            logBuffer += userId;
        }
        if (serverId != null) {
            logBuffer += serverId;
        }
        if (deviceId != null) {
            logBuffer += deviceId;
        }
        if (extraInfo != null) {
            logBuffer += extraInfo;
        }
    }

    /**
     * 生成设备标识：将IMEI、Android ID、硬件序列号和UUID用"|"拼接，
     * 取SHA1后转为大写十六进制字符串。
     */
    public String buildDeviceId(Context context) {
        // Joins the non-empty parts with "|" after each of the first three and none after the
        // UUID. For example, ANDROID_ID "abc", serial "S1" and UUID "u" give "abc|S1|u".
        StringBuilder sb = new StringBuilder();
        
        // 获取IMEI
        String imei = getImei(context);
        
        // 获取Android ID
        String androidId = getAndroidId(context);
        
        // 获取硬件序列号
        String deviceSn = getSerialNumber();
        
        // 获取UUID
        String uuid = getDeviceUuid().replace("-", "");
        
        // 组合所有数据
        if (imei != null && imei.length() > 0) {
            sb.append(imei).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId).append("|");
        }
        if (deviceSn != null && deviceSn.length() > 0) {
            sb.append(deviceSn).append("|");
        }
        // getDeviceUuid returns a 36-character string with dashes, or "". Dashes are stripped
        // above, leaving 32 hex characters.
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }
        
        // SHA1散列并返回结果
        if (sb.length() > 0) {
            // A SHA-1 digest is 20 bytes, so a successful hash yields 40 uppercase hex characters.
            try {
                String sha1 = toHexString(sha1Bytes(sb.toString()));
                if (sha1 != null && sha1.length() > 0) {
                    return sha1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Reached when every part is empty, or when hashing produced an empty byte array.
        return "";
    }

    /**
     * Builds a deterministic UUID from device build properties, so repeated calls on one device
     * give the same value.
     */
    private String getDeviceUuid() {
        String seed = null;

        try {
            // Each term adds one digit, the length of a build property modulo 10, after the fixed
            // prefix.
            seed = "3883756" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 + Build.MODEL.length() % 10 +
                    Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;
            // The two int hash codes are widened to long as the high and low halves of the UUID.
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * 获取硬件序列号
     */
    private String getSerialNumber() {
        // Falls back to "" only if reading Build.SERIAL throws.
        String serial = "";
        
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serial;
    }

    /**
     * 对数据进行SHA1加密，得到一个byte数组。
     */
    private byte[] sha1Bytes(String data) {
        // Any failure, such as an unsupported algorithm or charset, yields an empty array, which
        // toHexString turns into "".
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(data.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    // 每个字节的十六进制串写两遍
    private String toHexString(byte[] bytes) {
        // Each byte is masked to 0 to 255 and written as exactly two hex digits. For example, 0x0A
        // gives "a", padded to "0A".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }

            sb.append(hex);
        }
        // Upper-casing with a fixed locale keeps the result independent of the device's default
        // locale.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Returns an empty string on both paths, so buildDeviceId never includes an IMEI part.
     */
    private String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A null context throws inside the try, which yields "".
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 应用启动
     */
    protected void startup(Bundle savedState) {
        // 初始化广告SDK
        init();
        
        // 注册事件监听
        registerNativeCallbacks();
        logLoginSuccess();
      
    }
    /**
     * 应用恢复
     */
    public void restoreState(Bundle savedData) {
        // Calls handleIntent with a null intent, then appends the pending fields once more.
        handleIntent(null);
        appendPendingFields();
    }
    /**
     * 配置更改（如屏幕旋转）
     */
    public void handleConfigChange(Configuration config) {
        // One configuration change appends the pending fields three times: once in handleIntent,
        // once in restoreState and once here.
        restoreState(null);
        appendPendingFields();
    }
    /**
     * 处理意图
     */
    protected void handleIntent(Intent intent) {
        appendBaseFields();
        appendExtraFields();
        appendPendingFields();
    }
    /**
     * 应用关闭
     */
    protected void shutdown() {
        // Appends through appendFieldsAndRecurse and appendAllFields, then adds channel up to
        // twice more.
        createEventMap(null, 1);
        appendFieldsAndRecurse();
        appendAllFields();
        if (logBuffer != null) {
            logBuffer += channel;
        }
        if (appId != null) {
            logBuffer += channel;
        }
    }
    /**
     * 处理权限请求结果
     */
    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
    /**
     * 处理Activity结果
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Logs a fixed message and an empty user id; userId here is a local variable that shadows the
     * field.
     */
    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        String userId = "";
        Log.i(LOG_TAG, userId);
        TextUtils.isEmpty(userId);
    }

    private void registerNativeCallbacks() {
        // Registers a single handler for "sendToNative" that dispatches on message text. Branches
        // are tested in order, and only the first match runs.
        bridge.setExternalInterface("sendToNative", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    // With a null context, the ANDROID_ID and IMEI lookups both yield "". The hash
                    // then comes from the serial and the build-derived UUID alone.
                    String uuid = buildDeviceId(null);
                    // The id is sent right after the literal "userid" with no separator, followed
                    // by a separate "ppp" message.
                    bridge.callExternalInterface("sendToJS", "userid" + uuid);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.init();
                } else if (message.equals("showFullVideo")) {
                    instance.init();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                    // 自定义广告消息不做处理
                } else if (message.indexOf("openBanner2") != -1) {
                    // Reached only for messages containing openBanner2. That test comes before the
                    // plain openBanner test because any such message also contains openBanner.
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
                    GameAdManager4.onAdClosed();
                } else if (message.equals("showFullVideo2")) {
                    instance.init();
                } else if (message.equals("rewardLoad")) {
                    // Each of the three calls re-runs the SDK init inside init.
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (message.indexOf("copy") != -1) {
                    String copyStr = message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(LOG_TAG, "--oq3ccq25142");
                } else if (message.equals("privacy")) {
                    Log.e(LOG_TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    // The text after "setGameInfo:" must be a JSON object; a parse failure is only
                    // logged.
                    String jsonStr = message.replace("setGameInfo:", "");
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        
        // Registers an empty handler for "@onState"; state messages are accepted and ignored.
        bridge.setExternalInterface("@onState", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        
        // Error messages from the runtime and from JS are only written to the error log under
        // LOG_TAG.
        bridge.setExternalInterface("@onError", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });
        
        bridge.setExternalInterface("@onJSError", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }
}
