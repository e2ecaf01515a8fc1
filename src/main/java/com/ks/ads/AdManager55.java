/*
 * Connects a native player bridge to the game's JS side and to a game activity.
 * registerNativeCallbacks installs named handlers: a "userid" message is answered with a SHA-1 hex
 * key built from device properties, and most other messages end up calling initSdk. The static
 * methods form one synchronous call chain, from dispatchAd through the close and request
 * throttles, where a repeat call within 3000 ms sends "adClose" to JS. The lifecycle hooks call
 * each other in a fixed order, and each appends field values to the shared statusText string.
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

// AdManager55 管理类
public class AdManager55 {

    private static final String TAG = "a100091";
    /**
     * Each holds the System.currentTimeMillis() value of the last call accepted by its throttle,
     * and 0 means no call yet; the checks treat 0 as outside the 3000 ms window.
     */
    private static long lastRequestTime = 0;
    private static long lastShownTime = 0;
    private static long lastCloseTime = 0;

    /**
     * Set lazily by getInstance; the throttle methods read instance.bridge in their within-window
     * branch, so instance and its bridge must exist before such a call.
     */
    public static AdManager55 instance;

    public static void showInterstitial() {

    }

    public static void clearPendingAd() {

    }

    public static int getSdkCode() {
        return 10;
    }

    /**
     * Four handlers are registered on bridge by name, so bridge must already be assigned when
     * onAppCreate reaches this call.
     */
    private void registerNativeCallbacks() {

        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String json) {
                Log.d(TAG, "Get message: " + json);

                if (json.equals("userid")) {
                    // The context is null here, so context.getSystemService and
                    // context.getContentResolver throw NullPointerException inside their try
                    // blocks and both fall back to ""; the key then comes only from the serial and
                    // the build-derived UUID. JS receives two messages: "userid" followed by the
                    // 40-character key, then "ppp".
                    String deviceKey = buildDeviceKey(null);
                    bridge.callExternalInterface("sendToJS", "userid" + deviceKey);
                    bridge.callExternalInterface("sendToJS", "ppp");

                } else if (-1 != json.indexOf("rewardAd")) {

                    // Only the first matching branch runs, and substring tests such as this one
                    // match anywhere in the message. For example, "xrewardAdy" also takes this
                    // branch.
                    json = json.replace("rewardAd", "");

                    AdManager55.instance.initSdk();

                } else if (-1 != json.indexOf("a1148")) {

                    json = json.replace("a1148", "");

                    AdManager55.instance.initSdk();

                } else if (json.equals("showFullVideo")) {

                    AdManager55.instance.initSdk();

                } else if (json.equals("openCustomAd")) {

                } else if (json.equals("closeCustomAd")) {

                } else if (-1 != json.indexOf("openBanner2")) {

                    // This test must stay ahead of the "openBanner" test. indexOf("openBanner")
                    // also matches "openBanner2", so the other order would send every openBanner2
                    // message to the wrong branch.
                    json = json.replace("openBanner2", "");

                    AdManager55.instance.initSdk();

                } else if (-1 != json.indexOf("openBanner")) {

                    json = json.replace("openBanner", "");

                    AdManager55.instance.initSdk();

                } else if (json.equals("closeBanner")) {

                    AdManager55.instance.initSdk();

                } else if (json.equals("openInterAd")) {

                    AdManager55.instance.initSdk();

                } else if (json.equals("openInterAd2")) {

                    showInterstitial();

                } else if (json.equals("showFullVideo2")) {

                    AdManager55.instance.initSdk();

                } else if (json.equals("rewardLoad")) {

                    // After the first initSdk call statusText is non-null, so the second and third
                    // calls only repeat ensureStateInit.
                    AdManager55.instance.initSdk();
                    AdManager55.instance.initSdk();
                    AdManager55.instance.initSdk();

                } else if (-1 != json.indexOf("copy")) {

                    json.replace("copy", "");

                } else if (json.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq2591");

                } else if (json.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");

                } else if (-1 != json.indexOf("setGameInfo:")) {

                    try {
                        // The prefix is removed and the rest parsed as a JSON object, so
                        // "setGameInfo:{\"a\":1}" parses {"a":1}. Malformed text raises
                        // JSONException, which is printed and not passed on.
                        json = json.replace("setGameInfo:", "");

                        JSONObject jsonObject = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // 接收状态
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        // 接收错误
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

    public static void resetAdState() {

    }

    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void setSsFlag(String ss) {

        Map<String, String> extInfo = new HashMap<>();
        extInfo.put("ss", "1");
    }

    public static void buildParams(String adType, int value) {
        new HashMap<String, String>();
    }

    public static void dispatchAd() {

        // One call runs the whole synchronous chain: dispatchAd2, notifyAdClose,
        // notifyAdCloseSync, refreshAdState, requestAdThrottled, requestAdDefault. It also calls
        // handleAdFlag(true) twice on the way.
        dispatchAd2();
    }

    public static void showAdWithFlags(boolean showFeed, boolean flag) {

        // triggerAd ignores its argument and always runs the dispatch chain. showFeed only
        // controls the feed log line that follows.
        triggerAd(showFeed);

        if (showFeed) {
            logFeedAd();
        }

        GameBaseActivity2.getInstance().onAdReady();
    }

    public static void showAdIfReady(boolean enabled, boolean show) {

        setAdEnabled(enabled);

        if (enabled && show) {

            clearPendingAd();
        }
    }

    public static void setAdEnabled(boolean enabled) {

    }

    public static void triggerAd(boolean flag) {
        dispatchAd();

        GameBaseActivity2.getInstance().handleAdFlag(true);
    }

    public static void dispatchAd2() {

        notifyAdClose();
    }

    public static void prepareRoleData() {

        sendRoleInfo();
        getSdkCode();
    }

    public static String createTraceId() {
        // hh is the 12-hour hour field, so the 17-character timestamp does not tell morning from
        // evening.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // Java's % keeps the sign of the dividend, so value falls in -99999..99999, and the
        // negation maps it into 0..99999.
        int value = random.nextInt() % 100000;
        if (value < 0) {
            value = -value;
        }

        // %05d pads to five digits, so a value of 42 at 20240101093005123 gives
        // "2024010109300512300042" (22 characters).
        String traceId = String.format("%s%05d", format.format(new Date()), value);
        prepareRoleData();
        getAppCode();
        return traceId;
    }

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

        // setSsFlag ignores its argument and always puts "ss" = "1" into its map.
        reportEmptySs(null);
    }

    public static void reportEmptySs(String value) {

        setSsFlag("");
    }

    public static int getAppCode() {

        return 566;
    }

    public static void logFeedAd() {

        Log.i(TAG, "展示feed广告---->");
    }

    public static void onAdResult(String reward) {

    }

    public static void requestAdDefault() {

        onAdResult(null);

        showAdIfReady(true, true);

        showInterstitial();
    }

    public static void reloadAds(boolean killPopups) {

        resetAdState();
    }

    public static void reloadAdsNow(boolean killPopups) {

        reloadAds(killPopups);
    }

    public static void notifyAdCloseSync() {

        long currentTime = System.currentTimeMillis();

        // Within the window adClose is sent and lastCloseTime is left unchanged, so the window is
        // measured from the last accepted call. For example, calls at 10000, 11000 and 14000 ms
        // record, send, then record again.
        if (0 == lastCloseTime || (currentTime - lastCloseTime > 3000)) { // 3秒间隔
            lastCloseTime = currentTime;

        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        GameBaseActivity2.getInstance().handleAdFlag(true);
        refreshAdState();
    }

    public static void notifyAdClose() {

        long currentTime = System.currentTimeMillis();

        if (0 == lastCloseTime || (currentTime - lastCloseTime > 3000)) { // 3秒间隔
            lastCloseTime = currentTime;

        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        // notifyAdClose may have set lastCloseTime a moment earlier, and then the sync check falls
        // inside the window. So a first notifyAdClose call still sends one adClose from
        // notifyAdCloseSync before the chain goes on to refreshAdState.
        notifyAdCloseSync();
    }

    public static void requestAdThrottled(String source) {
        long currentTime = System.currentTimeMillis();

        // This throttle keeps its own clock, lastRequestTime, with the same 3000 ms rule, so close
        // and request calls do not share a window.
        if (0 == lastRequestTime || (currentTime - lastRequestTime > 3000)) { // 3秒间隔
            lastRequestTime = currentTime;

        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        requestAdDefault();
    }

    public static void refreshAdState() {

        // This runs the request throttle, then sets handleAdFlag(true) after requestAdDefault
        // returns.
        requestAdThrottled(null);

        GameBaseActivity2.getInstance().handleAdFlag(true);
    }

    /**
     * 字节数组转大写十六进制字符串，每个字节的十六进制写两遍
     *
     * @param digestInt 字节数组
     * @return 十六进制字符串
     */
    private String bytesToHex(byte[] digestInt) {
        // Each byte is masked with 0xFF so negative bytes become 0..255. Values below 16 get a
        // leading 0, so 0x0A gives "0A" and -1 gives "FF". A 20-byte SHA-1 digest gives 40
        // characters.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digestInt.length; i++) {
            String shaHex = Integer.toHexString(digestInt[i] & 0xFF);
            if (shaHex.length() < 2) {
                sb.append(0);
            }
            sb.append(shaHex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    private byte[] sha1Bytes(String strSrc) {
        MessageDigest md = null;
        byte[] bt;
        try {
            // The input is hashed as UTF-8 bytes. If anything throws, such as an unknown algorithm
            // name, the catch returns an empty array, bytesToHex turns that into "", and
            // buildDeviceKey returns "".
            md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            byte[] input = strSrc.getBytes("UTF-8");
            md.update(input);
            bt = md.digest();

        } catch (Exception e) {

            return "".getBytes();
        }
        return bt;
    }

    /**
     * @detail 检查读取手机状态的权限，始终返回空字符串
     */
    private String getPhoneInfo(Context context) {
        try {
            // Every path returns "", whether the permission check fails, passes, or something
            // throws.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                return "";

            String phoneMessage = "";

            return phoneMessage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getAndroidId(Context context) {
        try {
            // Any exception, including one from a null context, is printed, and the method returns
            // "".
            return android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    private String getDeviceUuid() {
        String uuid = "";
        try {
            // The leading string literal makes each term append as a decimal digit, not add as a
            // number. A BRAND of length 6 appends "6", so dev is the fixed prefix plus 11 digits.
            String dev = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
                    + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10
                    + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // The two int hashCodes are widened to long for the high and low 64 bits.
            // buildDeviceKey removes the dashes, leaving 32 hex characters.
            uuid = new UUID(dev.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    //获取deviceid
    public String buildDeviceKey(Context context) {
        StringBuilder sbOut = new StringBuilder();
        String imei = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String deviceid = getDeviceUuid().replace("-", "");
        // Non-empty parts are joined with "|" in a fixed order. For example, androidId "abc", an
        // empty serial and uuid "f0..." give "abc|f0...". If the UUID is empty, a trailing "|"
        // stays in the hashed input.
        if (imei != null && imei.length() > 0) {
            sbOut.append(imei);
            sbOut.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sbOut.append(androidId);
            sbOut.append("|");
        }
        if (serial != null && serial.length() > 0) {
            sbOut.append(serial);
            sbOut.append("|");
        }
        if (deviceid != null && deviceid.length() > 0) {
            sbOut.append(deviceid);
        }

        // If every part is empty, nothing is hashed and the method returns "".
        if (sbOut.length() > 0) {
            try {

                byte[] bytes = sha1Bytes(sbOut.toString());

                String res = bytesToHex(bytes);
                if (res != null && res.length() > 0) {

                    return res;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    protected NativeBridge bridge;
    private boolean loggedIn = false;

    private String appId;

    private String channel;

    private String deviceId;
    private String gameId;
    private String version;

    private String sessionTag;

    private boolean sdkReady;

    private boolean paused;

    private long startTime = 0;
    private long lastLoginTime = 0;

    private long sessionStart = 0;

    private String statusText;
    private String extraInfo;

    public static AdManager55 getInstance() {
        // Not synchronized. The first call creates the instance and runs initSdk, and later calls
        // return the same object.
        if (null == AdManager55.instance) {
            AdManager55.instance = new AdManager55();
            AdManager55.instance.initSdk();
        }
        return AdManager55.instance;
    }

    public void initSdk() {

        // ensureStateInit runs on every call. statusText is only seeded the first time, while it
        // is still null.
        GameBaseActivity2.getInstance().ensureStateInit();

        if (null == this.statusText) {

            this.statusText = new String("a100092");
        }
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        // A null context or an empty key returns "" without ever using defaultValue.
        if (context == null || TextUtils.isEmpty(key)) {
            return result;
        }
        try {

            ApplicationInfo appInfo;
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object metaData = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                // Once the package lookup succeeds, the result starts as defaultValue. A missing
                // key or an empty string value keeps it.
                result = defaultValue;

                if (metaData != null) {
                    // Non-string values are converted with String.valueOf, so integer meta-data 5
                    // becomes "5". An exception after this point returns whatever result already
                    // holds.
                    if (!(metaData instanceof String)) {
                        result = String.valueOf(metaData);
                    } else if (!((String) metaData).isEmpty()) {
                        result = (String) metaData;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public void onConfigChanged(Configuration newConfig) {

        // onActivityCreate runs onNewIntentHandle, which runs onStartHandle and onResumeHandle, so
        // one config change appends through four levels before the appends below.
        this.onActivityCreate(null);

        // String += writes "null" for a null operand. With statusText "a100092" and a null appId,
        // the first check yields "a100092null".
        if (null != this.statusText) {

            this.statusText += this.appId;
        }

        if (null != this.appId) {

            this.statusText += this.appId;
        }

        if (null != this.channel) {

            this.statusText += this.appId;
        }
    }

    protected void onAppCreate(Bundle savedState) {
        // initSdk runs first so the singleton state exists. Then the handlers are registered, and
        // the login log comes last.
        initSdk();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    public void onActivityCreate(Bundle savedInstanceState) {

        this.onNewIntentHandle(null);

        if (null != this.statusText) {

            this.statusText += this.appId;
        }

        if (null != this.appId) {

            this.statusText += this.appId;
        }

        if (null != this.channel) {

            this.statusText += this.appId;
        }
    }

    protected void onNewIntentHandle(Intent intent) {

        this.onStartHandle();

        this.onResumeHandle();

        if (null != this.statusText) {

            this.statusText += this.appId;
        }

        if (null != this.appId) {

            this.statusText += this.appId;
        }

        if (null != this.channel) {

            this.statusText += this.appId;
        }
    }

    protected void onActivityResultHandle(int requestCode, int resultCode, Intent data) {

    }

    protected void onStartHandle() {

        if (null != this.statusText) {

            this.statusText += this.appId;
        }

        if (null != this.appId) {

            this.statusText += this.appId;
        }

        if (null != this.channel) {

            this.statusText += this.appId;
        }
    }

    protected void onResumeHandle() {

        if (null != this.statusText) {

            this.statusText += this.appId;
        }

        if (null != this.appId) {

            this.statusText += this.appId;
        }

        if (null != this.channel) {

            this.statusText += this.appId;
        }
    }

    protected void onPauseHandle() {

        if (null != this.statusText) {

            this.statusText += this.appId;
        }

        if (null != this.appId) {

            this.statusText += this.appId;
        }

        if (null != this.channel) {

            this.statusText += this.appId;
        }
    }

    protected void onStopHandle() {

        if (null != this.statusText) {

            this.statusText += this.appId;
        }

        if (null != this.appId) {

            this.statusText += this.appId;
        }

        if (null != this.channel) {

            this.statusText += this.appId;
        }

        if (null != this.deviceId) {

            this.statusText += this.deviceId;
        }

        if (null != this.gameId) {

            this.statusText += this.gameId;
        }

        if (null != this.version) {

            this.statusText += this.version;
        }

        if (null != this.sessionTag) {

            this.statusText += this.sessionTag;
        }

    }

    protected void onDestroyHandle() {

        // onStopHandle and appendStatusFields both append appId, deviceId, gameId, version and
        // sessionTag where set, so each of those fields lands in statusText at least twice per
        // destroy.
        buildParams(null, 1);

        this.onStopHandle();

        this.appendStatusFields();

        if (null != this.statusText) {

            this.statusText += this.appId;
        }

        if (null != this.channel) {

            this.statusText += this.appId;
        }
    }

    protected void appendStatusFields() {

        // This is the same sequence as onStopHandle, with extraInfo added before sessionTag.
        if (null != this.statusText) {

            this.statusText += this.appId;
        }

        if (null != this.appId) {

            this.statusText += this.appId;
        }

        if (null != this.channel) {

            this.statusText += this.appId;
        }

        if (null != this.deviceId) {

            this.statusText += this.deviceId;
        }

        if (null != this.gameId) {

            this.statusText += this.gameId;
        }

        if (null != this.version) {

            this.statusText += this.version;
        }

        if (null != this.extraInfo) {

            this.statusText += this.extraInfo;
        }

        if (null != this.sessionTag) {

            this.statusText += this.sessionTag;
        }
    }

}
