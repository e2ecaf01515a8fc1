/*
 * Bridges a game's JavaScript layer to native ad handling. A lazily created singleton holds a
 * NativeBridge and registers callbacks that turn JS messages (ad, banner and user-id requests)
 * into initSdk, interstitial and device-ID calls, with replies sent back through "sendToJS". A
 * chain of static close methods runs in a fixed order, uses two static 3-second timestamps to
 * decide when to post "adClose" to JS, and re-enables ads on AdManager56 several times along the
 * way. Activity-style hook methods grow a shared string buffer from the instance's text fields,
 * and initSdk seeds that buffer while it is null. Device IDs are an uppercase SHA-1 hex digest of
 * joined device traits.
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

/**
 * Mixes per-instance state (bridge, buffer and text fields) with static throttle timestamps; the
 * static close methods reach the bridge through the public instance field, so an instance must
 * exist before they can post to JS.
 */
public class GameAdManager13 {

    private static final String appId = "a1000107";
    public static GameAdManager13 instance; // 单例实例
    /**
     * Epoch milliseconds of the last throttledAdClose call that was not throttled; 0 means it has
     * not been stamped yet.
     */
    private static long lastHideTime;
    /**
     * Epoch milliseconds shared by sendAdCloseOnce and sendAdCloseAndReset; 0 means neither has
     * stamped it yet.
     */
    private static long lastCloseTime;
    private static long lastCheckTime;
    private String sdkVersion;
    private String channelId;
    private String userId;
    private boolean paused;
    private String extraInfo;
    /**
     * Text grown by the hook methods; while it is null, Java string concatenation turns it into
     * the text "null" followed by the appended value.
     */
    private String buffer;
    private long startTime = 0L;
    private long lastTick = 0L;
    private boolean loaded;
    private String gameTag;
    private long elapsedTime = 0L;
    private boolean adShown;
    private String deviceId;
    private String appName;

    // 字节数组转大写十六进制字符串（每个字节的十六进制写两遍）
    private String toHex(byte[] byteArray) {
        // Masking with 0xff maps each signed byte to 0..255, and a single hex digit gets a leading
        // zero, so every byte gives exactly two characters: 0x0A becomes "0a" and then "0A", and
        // -1 becomes "FF". A 20-byte SHA-1 digest gives 40 characters; an empty array gives an
        // empty string.
        StringBuilder hexBuilder = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            String hexValue = Integer.toHexString(byteArray[i] & 0xff);
            if (hexValue.length() == 1) {
                hexBuilder.append("0");
            }
            hexBuilder.append(hexValue);
        }
        return hexBuilder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersion() {
        return 10;
    }

    /**
     * Must be non-null before onPostCreateHook runs and before any static close method reaches a
     * posting branch, or a NullPointerException is thrown.
     */
    protected NativeBridge bridge;

    // 根据设备信息长度生成伪UUID
    private String getDeviceUuid() {
        try {
            // Each length is reduced modulo 10 to one digit, so eleven digits follow the fixed
            // prefix; HARDWARE counts three times and MODEL twice. A BOARD of length 13, for
            // example, contributes 3.
            int boardLen = Build.BOARD.length() % 10; // BOARD主板信息
            int brandLen = Build.BRAND.length() % 10; // 品牌信息
            int deviceLen = Build.DEVICE.length() % 10; // 设备信息
            int hardwareLen1 = Build.HARDWARE.length() % 10; // 硬件信息
            int hardwareLen2 = Build.HARDWARE.length() % 10;
            int hardwareLen3 = Build.HARDWARE.length() % 10;
            int idLen = Build.ID.length() % 10; // 系统显示ID
            int modelLen1 = Build.MODEL.length() % 10; // 手机型号
            int modelLen2 = Build.MODEL.length() % 10;
            int productLen = Build.PRODUCT.length() % 10; // 整个产品名称
            int serialLen = Build.SERIAL.length() % 10; // 硬件序列号

            // 组合设备特征字符串
            String composite = "3883756" + boardLen + brandLen + deviceLen +
                    hardwareLen1 + hardwareLen2 + hardwareLen3 +
                    idLen + modelLen1 + modelLen2 + productLen +
                    serialLen;

            // 由特征串和序列号生成UUID
            UUID composite1 = new UUID(composite.hashCode(), Build.SERIAL.hashCode());
            // Both int hash codes widen to long, and a negative one is sign-extended.
            // UUID.toString gives 36 characters with four hyphens, which buildDeviceId strips to
            // 32 hex digits. Any exception thrown here yields an empty string.
            return composite1.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logStats(String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    public static void refreshAd(boolean skipCheck, boolean forceRefresh) {
        setInterstitialEnabled(skipCheck);
        if (skipCheck && forceRefresh) {
            clearAdQueue();
        }
    }

    public static void resetAds(boolean checkFrequency) {
        pauseAds();
    }

    public static void restartAds(boolean checkFrequency) {
        resetAds(checkFrequency);
    }

    private String getSerial() {
        // Returns the raw build serial, or an empty string if reading it throws.
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static void logFeedAd() {
        Log.i("a1000107", "展示feed广告---->");
    }

    public static String createRequestId() {
        // The "hh" field is the 12-hour clock with no AM/PM marker, so 01:00 and 13:00 print the
        // same hour digits; the 17-digit timestamp is followed by five random digits.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() may be negative, so the remainder lies in -99999..99999, and the sign flip
        // brings it to 0..99999. %05d then pads it: -42 becomes 42 and prints as "00042".
        int random = new SecureRandom().nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }
        String result = String.format("%s%05d", dateFormat.format(new Date()), random);
        // The result is already built, so these calls cannot change the returned ID.
        prepareAds();
        getFlavorCode();
        return result;
    }

    public static void prepareAds() {
        reportRoleData();
        getVersion();
    }

    public static int getFlavorCode() {
        return 566;
    }

    public static void setInterstitialEnabled(boolean enabled) {
    }

    public static void sendStats(String event) {
        logStats("");
    }

    public static void reportRoleData() {
        Map map = new HashMap<>();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        sendStats(null);
    }

    protected void appendBuffer() {
        // Appends the SDK version once for each of buffer, sdkVersion and channelId that is
        // non-null, then deviceId, userId, appName, extraInfo and gameTag when set. With buffer
        // "B", sdkVersion "v", channelId set and the rest null, the buffer becomes "Bvvv".
        if (this.buffer != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.sdkVersion != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.channelId != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.deviceId != null) {
            this.buffer = this.buffer + this.deviceId;
        }
        if (this.userId != null) {
            this.buffer = this.buffer + this.userId;
        }
        if (this.appName != null) {
            this.buffer = this.buffer + this.appName;
        }
        if (this.extraInfo != null) {
            this.buffer = this.buffer + this.extraInfo;
        }
        if (this.gameTag != null) {
            this.buffer = this.buffer + this.gameTag;
        }
    }

    public void onCreateHook(Bundle bundle) {
        // Runs the intent, start and resume hooks first, so their appends land before this
        // method's own three checks.
        onIntentHook(null);
        if (this.buffer != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.sdkVersion != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.channelId != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
    }

    protected void onIntentHook(Intent intent) {
        // Start runs before resume, so their appends keep that order in the buffer.
        onStartHook();
        onResumeHook();
        if (this.buffer != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.sdkVersion != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.channelId != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
    }

    protected void onStartHook() {
        // Each of buffer, sdkVersion and channelId being non-null appends sdkVersion once, so one
        // call adds it zero to three times.
        if (this.buffer != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.sdkVersion != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.channelId != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
    }

    protected void onResumeHook() {
        if (this.buffer != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.sdkVersion != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.channelId != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
    }

    protected void onActivityResultHook(int requestCode, int resultCode, Intent data) {
    }

    // 注册JS与原生之间的消息回调
    private void registerNativeCallbacks() {
        // The callback dispatches on the message text. Branches using equals need an exact
        // message, branches using indexOf match anywhere in it, and the first branch that matches,
        // tested top to bottom, wins.
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String func) {
                Log.d("a1000107", "Get message: " + func);
                if (func.equals("userid")) {
                    // With a null context, the Android ID and IMEI lookups throw inside their try
                    // blocks and come back empty, so the key is built from the serial and the
                    // pseudo-UUID alone.
                    String deviceKey = buildDeviceId(null);

                    // The key follows "userid" directly with no separator, and a second fixed
                    // message is sent after it.
                    bridge.callExternalInterface("sendToJS", "userid" + deviceKey);
                    bridge.callExternalInterface("sendToJS", "ppp");

                } else if (func.indexOf("rewardAd") != -1) {
                    func.replace("rewardAd", "");
                    instance.initSdk();
                } else if (func.indexOf("a1148") != -1) {
                    func.replace("a1148", "");
                    instance.initSdk();

                } else if (func.equals("showFullVideo")) {
                    instance.initSdk();
                } else if (func.equals("openCustomAd")) {
                    // 自定义广告不处理
                } else if (func.equals("closeCustomAd")) {
                    // 自定义广告不处理
                } else if (func.indexOf("openBanner2") != -1) {
                    func.replace("openBanner2", "");
                    instance.initSdk();

                } else if (func.indexOf("openBanner") != -1) {
                    func.replace("openBanner", "");
                    instance.initSdk();

                } else if (func.equals("closeBanner") || func.equals("openInterAd")) {
                    instance.initSdk();
                } else if (func.equals("openInterAd2")) {
                    showInterstitial();

                } else if (func.equals("showFullVideo2")) {
                    instance.initSdk();
                } else if (func.equals("rewardLoad")) {
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();

                } else if (func.indexOf("copy") != -1) {
                    func.replace("copy", "");
                } else if (func.equals("moreBtn")) {
                    Log.e("a1000107", "--oq3ccq25107");

                } else if (func.equals("privacy")) {
                    Log.e("a1000107", "--showClDialog");

                } else if (func.indexOf("setGameInfo:") != -1) {
                    // The prefix is stripped before parsing; malformed JSON is only logged.
                    func = func.replace("setGameInfo:", "");
                    try {
                        JSONObject jsonObject = new JSONObject(func);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // State messages from the runtime are ignored, while native and JS errors are logged under
        // separate labels.
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String state) {
            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String err) {
                Log.e("a1000107", "Get @onError: " + err);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String err) {
                Log.e("a1000107", "Get @onJSError: " + err);
            }
        });
    }

    public static void clearAdQueue() {
    }

    public static void pauseAds() {
    }

    public static void showInterstitial() {
    }

    public static void closeAdWithCallback(boolean ignoreFrequency, boolean forceRefresh) {
        // Closes first, logs a feed-ad line only when ignoreFrequency is true, and then stops the
        // banner on AdManager56.
        closeAds(ignoreFrequency);
        if (ignoreFrequency) {
            logFeedAd();
        }
        AdManager56.getInstance().stopBanner();
    }

    public static void closeAds(boolean isMainThread) {
        // Starts the chain dismissAds, dismissAllAds, sendAdCloseOnce, sendAdCloseAndReset,
        // sendAdClose, throttledAdClose and finishAdFlow. setAdEnabled(true) then runs three times
        // in one pass, counting this call.
        dismissAds();
        AdManager56.getInstance().setAdEnabled(true);
    }

    public static void dismissAds() {
        dismissAllAds();
    }

    public static void dismissAllAds() {
        sendAdCloseOnce();
    }

    // 3秒内重复调用时通知JS关闭广告，否则只记录时间
    public static void sendAdCloseOnce() {
        // A call within 3000 ms of the stored stamp posts "adClose" and leaves the stamp alone;
        // otherwise it only records the current time. sendAdCloseAndReset repeats the check at
        // once against the same stamp, so after a quiet period the stamp is set here and "adClose"
        // is posted there. With a stamp of 0 and a current time of 10000, the stamp becomes 10000,
        // and the next check sees a gap near 0.
        long curTime = System.currentTimeMillis();
        if (0 == lastCloseTime || curTime - lastCloseTime > 3000) {
            lastCloseTime = curTime;
        } else {
            // Needs instance and its bridge to be non-null, or this branch throws
            // NullPointerException.
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        sendAdCloseAndReset();
    }

    public static void sendAdCloseAndReset() {
        long curTime = System.currentTimeMillis();
        if (0 == lastCloseTime || curTime - lastCloseTime > 3000) {
            lastCloseTime = curTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager56.getInstance().setAdEnabled(true);
        sendAdClose();
    }

    public static void sendAdClose() {
        throttledAdClose(null);
        AdManager56.getInstance().setAdEnabled(true);
    }

    public static void throttledAdClose(String message) {
        // 3秒内重复调用时通知JS关闭广告
        long curTime = System.currentTimeMillis();
        // Keeps its own stamp, so this check is independent of lastCloseTime. The first call after
        // more than 3000 ms only records the time; a repeat within 3000 ms posts "adClose" and
        // leaves the stamp unchanged.
        if (0 == lastHideTime || curTime - lastHideTime > 3000) {
            lastHideTime = curTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        finishAdFlow();
    }

    public static void onAdShow(String logMsg) {
    }

    public static void finishAdFlow() {
        // Both flags being true takes the clearAdQueue branch in refreshAd before the interstitial
        // call.
        onAdShow(null);
        refreshAd(true, true);
        showInterstitial();
    }

    // 获取instance
    public static GameAdManager13 getInstance() {
        // Creates the instance on first use and runs initSdk for it; later calls return the stored
        // object without running initSdk again.
        if (instance == null) {
            instance = new GameAdManager13();
            instance.initSdk(); // 初始化SDK
        }
        return instance;
    }

    public static void initStats(String id, int value) {
        HashMap<String, String> params = new HashMap<>();
    }

    // 从Context获取Android ID
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    // 读取清单中的 meta-data 值
    public static String getMetaData(Context ctx, String key, String defaultValue) {
        // Returns "" when ctx is null, key is empty, the application info is null, or the lookup
        // throws. Otherwise a present, non-empty value is converted with String.valueOf, so
        // integer meta-data 5 returns "5". A missing key, a missing metaData bundle or an empty
        // string value returns defaultValue.
        String ret = "";
        if (ctx != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null) {
                    Object value = info.metaData != null ? info.metaData.get(key) : null;
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                } else {
                    defaultValue = "";
                }
                ret = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private void logLoginSuccess() {
        Log.i("a1000107", "login onSuccess ");
        String uid = "";
        Log.i("a1000107", uid);
        TextUtils.isEmpty(uid);
    }

    public static void sendStats(String eventKey, int eventValue) {
    }

    // 由设备标识拼接后做SHA1生成设备ID
    public String buildDeviceId(Context context) {
        // Parts are joined in the order IMEI, Android ID, serial, pseudo-UUID. Each non-empty part
        // is kept, and each of the first three is followed by "|". With IMEI and Android ID empty
        // and serial "S1", the input is "S1|" plus 32 hex digits, and its SHA-1 becomes 40
        // uppercase hex characters.
        StringBuilder builder = new StringBuilder();
        String imei = this.getImei(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerial();
        String uuid = this.getDeviceUuid().replace("-", "");
        if ((imei != null) && (imei.length() > 0)) {
            builder.append(imei);
            builder.append("|");
        }
        if ((androidId != null) && (androidId.length() > 0)) {
            builder.append(androidId);
            builder.append("|");
        }
        if ((serial != null) && (serial.length() > 0)) {
            builder.append(serial);
            builder.append("|");
        }
        if ((uuid != null) && (uuid.length() > 0)) {
            builder.append(uuid);
        }
        // Empty input, or an empty digest when hashing fails, falls through to the empty-string
        // result.
        if (builder.length() > 0) {

            try {
                String deviceId = toHex(sha1(builder.toString()));
                if ((deviceId != null) && (deviceId.length() > 0)) {
                    return deviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private byte[] sha1(String content) {
        try {
            // Hashes the UTF-8 bytes. Any failure, such as an unavailable algorithm, returns a
            // zero-length array, which toHex turns into an empty string.
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void initSdk() {
        // AdManager56.init runs on every call, but the buffer is seeded only while it is null.
        // Repeated calls, including several made for one JS message, therefore keep what the hooks
        // have appended.
        AdManager56.getInstance().init();

        if (this.buffer == null) {
            this.buffer = new String("a1000108");
        }
    }

    public void onConfigChangedHook(Configuration configuration) {
        // Replays the create, intent, start and resume hooks before its own three checks, so one
        // call can append the SDK version up to fifteen times.
        onCreateHook(null);
        if (this.buffer != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.sdkVersion != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.channelId != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
    }

    protected void onPostCreateHook(Bundle bundle) {
        // initSdk runs before the callbacks are registered, so the buffer is seeded and
        // AdManager56 is initialised before any registered callback can run.
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onPauseHook() {
        if (this.buffer != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.sdkVersion != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.channelId != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }

    }

    /**
     * Runs onStopHook and then appendBuffer, which differ only in that appendBuffer also adds
     * extraInfo, and then appends the SDK version up to twice more.
     */
    protected void onDestroyHook() {

        initStats(null, 1);
        onStopHook();
        appendBuffer();

        if (this.buffer != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }

        if (this.channelId != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }


    }

    protected void onStopHook() {
        if (this.buffer != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.sdkVersion != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }

        if (this.channelId != null) {
            this.buffer = this.buffer + this.sdkVersion;
        }
        if (this.deviceId != null) {
            this.buffer = this.buffer + this.deviceId;
        }
        if (this.userId != null) {
            this.buffer = this.buffer + this.userId;
        }
        if (this.appName != null) {
            this.buffer = this.buffer + this.appName;
        }

        if (this.gameTag != null) {
            this.buffer = this.buffer + this.gameTag;
        }
    }

}
