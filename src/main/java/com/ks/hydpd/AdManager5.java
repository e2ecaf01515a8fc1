/*
 * Connects a native game player's script bridge to ad-flow and device-identity helpers. A shared
 * instance, made lazily by getInstance and init, registers handlers on nativeBridge that take
 * string messages from the script side. The "userid" message gets back a hashed device id, and
 * most ad messages route to init. The static close and show chain runs through several methods
 * that share static timestamps, send "adClose" to the script when calls fall within 3000 ms, and
 * notify DeviceAdManager. Lifecycle hooks grow combinedInfo by appending tag fields, and static
 * methods that reach instance.nativeBridge need both set first.
 */
package com.ks.hydpd;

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

import com.ks.ads.DeviceAdManager;
import com.ks.ads.NativeBridge;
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

public class AdManager5 {
    /**
     * 打印标识符
     */
    private static final String LOG_TAG = "a100083";
    /**
     * Epoch milliseconds of the last show accepted by checkAdTimeout; 0 means none yet, so the
     * first call always passes.
     */
    private static long lastPopupTime = 0;
    /**
     * Shared by checkCloseThrottle and checkCloseThrottleAndClose, so one close chain tests the
     * same timestamp twice.
     */
    private static long lastCloseTime = 0;
    private static long lastRewardTime = 0;
    /**
     * Singleton set by getInstance; the static throttle methods and the native handlers
     * dereference it, so it must be non-null before they run.
     */
    public static AdManager5 instance;
    /**
     * Channel to the script side; it must be assigned before registerNativeCallbacks or any static
     * method that sends "adClose".
     */
    protected NativeBridge nativeBridge;
    private boolean initialized;
    private boolean adEnabled;
    private boolean debugMode;
    private long lastCallTime = 0;
    private long lastLoadTime = 0;
    private long lastTime = 0;
    private String footerInfo;
    private String packageTag;
    private String deviceTag;
    private String bannerTag;
    private String channelTag;
    private String buildTag;
    private String extraInfo;
    /**
     * Seeded by init with a fixed string when null, then grown by the lifecycle methods; if it is
     * still null when a tag is appended, Java string concatenation gives "null" followed by the
     * tag.
     */
    private String combinedInfo;

    public static int getVersionCode() {
        return 10;
    }

    /**
     * Writes each byte as two uppercase hex digits: byte -1 becomes 255 after adding 256 and
     * prints "FF", and byte 10 is padded to "0A", so a 20-byte SHA-1 digest yields 40 characters.
     */
    private String toHex(byte[] buffer) {
        StringBuilder builder = new StringBuilder();
        int digital;
        for (int i = 0; i < buffer.length; i++) {
            digital = buffer[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                builder.append("0");
            }

            builder.append(Integer.toHexString(digital));
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * 获取Android 设备基本信息
     */
    private String getDeviceUuid() {
        try {
            // The left operand is a String, so each int is appended as a digit rather than summed;
            // a MODEL of length 13, for example, contributes "3" twice.
            String dev = "3883756" + Build.BOARD.length() % 10 +
                    Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;

            // The high 64 bits come from the sign-extended int hash of dev, and the low 64 bits
            // from the serial's hash; any exception makes the method return "".
            UUID deviceUuid = new UUID(dev.hashCode(),
                    Build.SERIAL.hashCode());
            String uuid = deviceUuid.toString();
            return uuid;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static void logEvent(String eventName) {
        Map map = new HashMap();
        map.put("ss", "1");
    }

    /**
     * onVideoReady runs only when both flags are true; setDebug runs either way.
     */
    public static void handleFlags(boolean debugFlag, boolean verboseFlag) {
        setDebug(debugFlag);
        if (debugFlag && verboseFlag) {
            onVideoReady();
        }
    }

    public static void resetAds(boolean opt) {
        onBannerReady();
    }

    public static void resetAdsAgain(boolean opt) {
        resetAds(opt);
    }

    /**
     * Returns Build.SERIAL, or "" if reading it throws.
     */
    private String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
            return serial;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return serial;
    }

    /**
     * 打印信息
     */
    public static void logFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static void prepareReport() {
        buildRoleMap();
        getVersionCode();
    }

    /**
     * Builds a 22-character id from a 17-character timestamp and 5 random digits; "hh" is the
     * 12-hour clock, so morning and evening times of the same day can share a prefix.
     */
    public static String generateRequestId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999, and negatives are flipped; "%05d" then pads,
        // so 42 becomes "00042".
        int random = new SecureRandom().nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }
        String requestId = String.format("%s%05d", dateFormat.format(new Date()), random);
        // These calls run before returning but do not change requestId.
        prepareReport();
        getBuildNumber();
        return requestId;
    }

    /**
     * 获取传输代码
     */
    public static int getBuildNumber() {
        return 566;
    }

    public static void setDebug(boolean opt) {
    }

    /**
     * 原生代码
     */
    private void registerNativeCallbacks() {
        // Branches are tested in order, and the indexOf branches match substrings. "openBanner2"
        // must come before "openBanner", because any message containing "openBanner2" also
        // contains "openBanner". A null message would throw NullPointerException at the first
        // equals.
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    // With a null context, getAndroidId and getPhoneState catch the resulting
                    // exception and return "", so the id hashes only the serial and the
                    // Build-derived UUID.
                    String userid = AdManager5.this.buildDeviceId(null);
                    // The id is appended straight after "userid" with no separator, and a second
                    // "ppp" message follows.
                    AdManager5.this.nativeBridge.callExternalInterface("sendToJS", "userid" + userid);
                    AdManager5.this.nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    AdManager5.instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    AdManager5.instance.init();
                } else if (message.equals("showFullVideo")) {
                    AdManager5.instance.init();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    AdManager5.instance.init();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    AdManager5.instance.init();
                } else if (message.equals("closeBanner")) {
                    AdManager5.instance.init();
                } else if (message.equals("openInterAd")) {
                    AdManager5.instance.init();
                } else if (message.equals("openInterAd2")) {
                    AdManager5.instance.onInterReady();
                } else if (message.equals("showFullVideo2")) {
                    AdManager5.instance.init();
                } else if (message.equals("rewardLoad")) {
                    AdManager5.instance.init();
                    AdManager5.instance.init();
                    AdManager5.instance.init();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(LOG_TAG, "--oq3ccq2583");
                } else if (message.equals("privacy")) {
                    Log.e(LOG_TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    // A malformed JSON payload only prints a stack trace; the handler returns
                    // normally.
                    try {
                        String gameInfo = message.replace("setGameInfo:", "");
                        JSONObject dataInfo = new JSONObject(gameInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        // Both error channels are only logged at error level.
        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });

        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * 广告获取部分代码
     */
    public static void onVideoReady() {
    }

    public static void onBannerReady() {
    }

    public static void onInterReady() {
    }

    /**
     * 广告节奏代码
     */
    public static void runAdFlow(boolean opt, boolean reload) {
        closeAds(opt);
        if (opt) {
            logFeedAd();
        }

        DeviceAdManager.getInstance().onVideoReady();
    }

    /**
     * 广告关闭代码
     */
    public static void closeAds(boolean opt) {
        // closeAds leads through closeAdsNow, closeAdsQuick, checkCloseThrottle,
        // checkCloseThrottleAndClose, closeAllAds, checkAdTimeout and showAdChain; one call
        // notifies DeviceAdManager three times.
        closeAdsNow();
        DeviceAdManager.getInstance().notifyAdState(true);
    }

    public static void closeAdsNow() {
        closeAdsQuick();
    }

    public static void closeAdsQuick() {
        checkCloseThrottle();
    }

    /**
     * A gap of exactly 3000 ms counts as too soon, because the test uses ">". A throttled call
     * keeps the old timestamp, so repeated calls don't extend the window.
     */
    public static void checkCloseThrottle() {
        long nowTime = System.currentTimeMillis();
        if (0 == lastCloseTime || nowTime - lastCloseTime > 3000) {
            lastCloseTime = nowTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        // This second check reads the timestamp the first check just stored. For example, at
        // t=10000 with lastCloseTime 0, the first check stores 10000, and the second sees a gap
        // near 0 ms and sends "adClose".
        checkCloseThrottleAndClose();
    }

    public static void checkCloseThrottleAndClose() {
        long nowTime = System.currentTimeMillis();
        if (0 == lastCloseTime || nowTime - lastCloseTime > 3000) {
            lastCloseTime = nowTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        DeviceAdManager.getInstance().notifyAdState(true);
        closeAllAds();
    }

    public static void closeAllAds() {
        checkAdTimeout(null);
        DeviceAdManager.getInstance().notifyAdState(true);
    }

    /**
     * 广告显示代码
     */
    public static void checkAdTimeout(String adId) {
        // With lastPopupTime 5000, a call at 7000 sends "adClose" and keeps 5000, and a call at
        // 8001 is recorded. showAdChain runs in both cases.
        long nowTime = System.currentTimeMillis();
        if (0 != lastPopupTime && nowTime - lastPopupTime <= 3000) {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastPopupTime = nowTime;
        }

        showAdChain();
    }

    public static void onAdEvent(String adInfo) {
    }

    /**
     * feed广告代码
     */
    public static void showAdChain() {
        // handleFlags(true, true) always reaches onVideoReady, and onInterReady follows.
        onAdEvent(null);
        handleFlags(true, true);
        onInterReady();
    }

    public static void createEmptyMap(String roleId, int index) {
        Map map = new HashMap();
    }

    /**
     * 通过Settings.Secure获取
     */
    private String getAndroidId(Context context) {
        // Returns "" when the lookup throws, for example on a null context.
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID
            );
            return androidId;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return androidId;
    }

    /**
     * value is never reassigned, so every path returns "", and buildDeviceId never adds a phone
     * segment.
     */
    private String getPhoneState(Context context) {
        String value = "";
        try {
            TelephonyManager phoneService = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return value;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * 获取实例代码
     */
    public static AdManager5 getInstance() {
        // Creates and initializes the instance on first use; the instance it makes has no
        // nativeBridge assigned here.
        if (instance == null) {
            instance = new AdManager5();
            instance.init();
        }
        return instance;
    }

    /**
     * Returns "" for a null context, an empty key, or when the lookup throws, for example when the
     * package is not found. defaultValue is used only when the key is missing or maps to an empty
     * string.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return value;
        }
        try {
            PackageManager pm = context.getPackageManager();
            String pn = "";
            if (context != null) {
                pn = context.getPackageName();
            }
            ApplicationInfo appInfo = pm.getApplicationInfo(pn, PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object tmpValue = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (tmpValue != null) {
                    // Non-string values go through String.valueOf, so meta-data 123 gives "123"
                    // and true gives "true".
                    if (!(tmpValue instanceof String) || !((String) tmpValue).isEmpty()) {
                        value = String.valueOf(tmpValue);
                    } else {
                        value = defaultValue;
                    }
                } else {
                    value = defaultValue;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }


    /**
     * 登录代码
     */
    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        String infoWords = "";
        Log.i(LOG_TAG, infoWords);
        TextUtils.isEmpty(infoWords);
    }

    public static void reportEmptyEvent(String eventName) {
        logEvent("");
    }

    /**
     * 获取签名
     */
    private byte[] sha1Bytes(String toSign) {
        // Returns the 20-byte SHA-1 digest of the UTF-8 bytes. On failure it returns a zero-length
        // array, so toHex gives "" and buildDeviceId returns "".
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();

            md.reset();
            md.update(toSign.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {

        }
        return "".getBytes();
    }

    /**
     * Builds eight role fields, all empty strings, then routes through reportEmptyEvent to
     * logEvent("").
     */
    public static void buildRoleMap() {
        Map map = new HashMap();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");

        reportEmptyEvent(null);
    }

    /**
     * Appends the tag fields in a fixed order, with footerInfo last; appendTail follows the same
     * order without extraInfo.
     */
    protected void appendExtras() {
        if (this.combinedInfo != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }
        if (this.bannerTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }
        if (this.channelTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }
        if (this.deviceTag != null) {
            this.combinedInfo = this.combinedInfo + this.deviceTag;
        }
        if (this.buildTag != null) {
            this.combinedInfo = this.combinedInfo + this.buildTag;
        }
        if (this.packageTag != null) {
            this.combinedInfo = this.combinedInfo + this.packageTag;
        }
        if (this.extraInfo != null) {
            this.combinedInfo = this.combinedInfo + this.extraInfo;
        }
        if (this.footerInfo != null) {
            this.combinedInfo = this.combinedInfo + this.footerInfo;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // onNewIntent runs appendBase and appendLate and then its own checks, so one onCreate runs
        // the three-check block four times. With combinedInfo "A", bannerTag "b" and channelTag
        // null, each block appends "b" twice, giving "A" plus eight "b".
        onNewIntent(null);
        if (this.combinedInfo != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }

        if (this.bannerTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }

        if (this.channelTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }
    }

    protected void onNewIntent(Intent intent) {
        appendBase();
        appendLate();
        if (this.combinedInfo != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }

        if (this.bannerTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }

        if (this.channelTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }
    }

    protected void appendBase() {
        if (this.combinedInfo != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }

        if (this.bannerTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }

        if (this.channelTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }
    }

    protected void appendLate() {
        if (this.combinedInfo != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }

        if (this.bannerTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }

        if (this.channelTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Joins the non-empty parts with "|", leaving no separator after the UUID, whose 36 characters
     * lose their dashes to become 32. The joined text is hashed with SHA-1 into 40 uppercase hex
     * characters, or "" if nothing was gathered or hashing fails.
     */
    public String buildDeviceId(Context context) {
        StringBuilder sbDeviceId = new StringBuilder();
        String imei = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialID = getSerial();
        String uniqueId = getDeviceUuid().replace("-", "");
        if (imei != null && imei.length() > 0) {
            sbDeviceId.append(imei);
            sbDeviceId.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sbDeviceId.append(androidId);
            sbDeviceId.append("|");
        }
        if (serialID != null && serialID.length() > 0) {
            sbDeviceId.append(serialID);
            sbDeviceId.append("|");
        }
        if (uniqueId != null && uniqueId.length() > 0) {
            sbDeviceId.append(uniqueId);
        }
        if (sbDeviceId.length() > 0) {
            try {
                byte[] bt = sha1Bytes(sbDeviceId.toString());
                String idStr = toHex(bt);
                if (idStr != null && idStr.length() > 0) {
                    return idStr;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Initializes DeviceAdManager on every call, but seeds combinedInfo only when it is null, so
     * earlier appends survive repeat calls.
     */
    public void init() {
        DeviceAdManager.getInstance().initialize();
        if (this.combinedInfo == null) {
            this.combinedInfo = new String("a100084");
        }
    }

    /**
     * Runs onCreate's four blocks and then a fifth, so each configuration change grows
     * combinedInfo again.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (this.combinedInfo != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }

        if (this.bannerTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }

        if (this.channelTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }
    }

    /**
     * init runs before the handlers are registered. The handlers call AdManager5.instance rather
     * than this object, so instance and nativeBridge must both be set before any message arrives.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onPause() {
        if (this.combinedInfo != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }
        if (this.bannerTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }
        if (this.channelTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }
    }

    /**
     * createEmptyMap leaves no state behind; appendTail and then appendExtras each append their
     * full tag sequence before the last two checks.
     */
    protected void onDestroy() {
        createEmptyMap(null, 1);
        appendTail();
        appendExtras();
        if (this.combinedInfo != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }

        if (this.channelTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }
    }

    protected void appendTail() {
        if (this.combinedInfo != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }
        if (this.bannerTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }
        if (this.channelTag != null) {
            this.combinedInfo = this.combinedInfo + this.bannerTag;
        }
        if (this.deviceTag != null) {
            this.combinedInfo = this.combinedInfo + this.deviceTag;
        }
        if (this.buildTag != null) {
            this.combinedInfo = this.combinedInfo + this.buildTag;
        }
        if (this.packageTag != null) {
            this.combinedInfo = this.combinedInfo + this.packageTag;
        }
        if (this.footerInfo != null) {
            this.combinedInfo = this.combinedInfo + this.footerInfo;
        }
    }

    public static void showRewardVideo() {
    }

    public static void setAdVisible(boolean visible) {
    }

    public static void setAdFlag(boolean flag) {
    }

    public static void notifyReady() {
    }
}
