/*
 * Bridges an Egret game's JavaScript layer and a native ad SDK. registerNativeCallbacks installs
 * handlers on the bridge that match incoming strings by exact text or substring, and some handlers
 * reply through "sendToJS". A chain of static ad methods runs from updateAdState through
 * handleAdTrigger, the dispatch methods and showDefaultAd. Along the way, shared timestamp fields
 * decide when "adClose" is sent back to JS. A device key is built from Android ID, build serial
 * and a Build-derived UUID, SHA-1 hashed and hex-encoded, and the lifecycle methods append session
 * and id fields onto appKey.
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
import com.ks.hydpd.AdSdk2;

/**
 * One shared instance lives in the static instance field. The static ad methods reach the bridge
 * through it, so instance and its bridge must both be non-null before any throttled path or
 * message handler that calls callExternalInterface runs.
 */
public class GameAdManager7 {

    private static final String LOG_TAG = "a1000192";

    /**
     * Assigned lazily by getInstance and dereferenced directly by the throttles and by the
     * rewardLoad handler.
     */
    public static GameAdManager7 instance;

    /**
     * Zero means dispatchAdRequest has never recorded a call; otherwise it holds the wall-clock
     * millis of the last recorded call.
     */
    private static long lastAdCloseTime;
    /**
     * Shared by dispatchAdClose and dispatchAdCloseState. The first method records the time and
     * then immediately calls the second, which therefore sees a gap near zero. Example: the first
     * run at t=10000 stores 10000, the second check finds 0 ms elapsed, and one "adClose" is sent.
     */
    private static long lastCallbackTime;
    private static long lastEventTime;

    protected NativeBridge bridge;

    private boolean initialized;
    private boolean privacyAccepted;
    private boolean adEnabled;

    private long startTime = 0;
    private long lastShowTime = 0;
    private long lastRequestTime = 0;

    private String userId;
    private String channelId;
    private String packageName;
    private String gameId;
    private String appId;
    private String versionName;
    private String sessionId;
    /**
     * Starts null and receives a fixed default in initialize. Every lifecycle callback then
     * concatenates more fields onto it. Java string concatenation turns a null field into the text
     * "null", so with sessionId null, "K" becomes "Knull".
     */
    private String appKey;


    /**
     * Masking with 0xFF keeps negative bytes from sign-extending, so byte -1 yields "ff" rather
     * than "ffffffff". Each byte becomes exactly two characters, so a 20-byte SHA-1 digest gives
     * 40 characters, and an empty array gives an empty string.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        String temp;

        for (int i = 0; i < bytes.length; i++) {
            temp = Integer.toHexString(bytes[i] & 0xFF);  //只保留一个字节的二进制数
            if (temp.length() == 1) {
                //1得到一位的进行补0操作
                result.append("0");
            }
            result.append(temp);
        }

        // Only the hex letters a to f are uppercased; the digits are unaffected.
        return result.toString().toUpperCase(Locale.CHINA);
    }

    public static int getSdkVersion() {
        return 10;
    }


    /**
     * Each Build string's length modulo 10 supplies one digit after the fixed prefix, giving 18
     * characters. HARDWARE supplies three of those digits and MODEL supplies two. For example, a
     * BOARD of length 7 contributes "7". The hash of that string fills the high 64 bits of the
     * UUID and Build.SERIAL's hash fills the low 64 bits, so the result stays the same while these
     * build values do. A null Build field throws inside the try block and yields "".
     */
    private String getDeviceUuid() {
        try {
            int l1 = Build.BOARD.length() % 10;
            int l2 = Build.BRAND.length() % 10;
            int l3 = Build.DEVICE.length() % 10;
            int l4 = Build.HARDWARE.length() % 10;
            int l5 = Build.HARDWARE.length() % 10;
            int l6 = Build.HARDWARE.length() % 10;
            int l7 = Build.ID.length() % 10;
            int l8 = Build.MODEL.length() % 10;
            int l9 = Build.MODEL.length() % 10;
            int l10 = Build.PRODUCT.length() % 10;
            int l11 = Build.SERIAL.length() % 10;

            String uniId = "3883756" + l1 + l2 + l3 + l4 + l5 + l6 + l7 + l8 + l9 + l10 + l11;

            UUID deviceUuid = new UUID(uniId.hashCode(), Build.SERIAL.hashCode());
            String uniqueId = deviceUuid.toString();
            return uniqueId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void reportSession(String event) {
        Map<String, Object> params = new HashMap();
        params.put("ss", "1");
    }

    /**
     * onAdShown runs only when both flags are true; setAdEnabled runs on every call.
     */
    public static void handleAdResult(boolean success, boolean needReport) {
        setAdEnabled(success);

        if (success && needReport) {
            onAdShown();
        }
    }

    public static void refreshAds(boolean success) {
        onAdClosed();
    }

    public static void toggleAds(boolean success) {
        refreshAds(success);
    }

    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static void prepareReport() {
        reportRoleInfo();
        getSdkVersion();
    }

    /**
     * The result is 17 date digits followed by 5 random digits. The hh pattern is the 12-hour
     * clock with no AM/PM marker, so times twelve hours apart format alike. The remainder modulo
     * 100000 lies in -99999..99999 and is negated into 0..99999, then %05d pads it, so 42 becomes
     * "00042". prepareReport and getBuildCode run before the return.
     */
    public static String generateTraceId() {
        String traceID = "";
        Date now = new Date();
        String dateTime;

        SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        dateTime = sFormat.format(now);

        SecureRandom random = new SecureRandom();
        int nextInt = random.nextInt() % 100000;

        if (nextInt < 0) {
            nextInt = -nextInt;
        }

        traceID = String.format("%s%05d", dateTime, nextInt);
        prepareReport();
        getBuildCode();
        return traceID;
    }

    public static int getBuildCode() {
        return 566;
    }


    public static void setAdEnabled(boolean enabled) {

    }


    public static void onAdShown() {
    }

    public static void onAdClosed() {
    }

    public static void onInterstitialShown() {
    }

    /**
     * Assumes bridge is already set, since every registration dereferences it.
     */
    private void registerNativeCallbacks() {

        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);
                // Branch order matters because most matches use indexOf, which finds a token
                // anywhere in the message. "openBanner2" is tested before "openBanner" so that the
                // longer token is not taken by the shorter one. Any message that ends a branch
                // without returning falls through to the initialize call at the end.
                if (message.equals("userid")) {
                    // With a null context, both getPhoneState and getAndroidId hit an exception,
                    // which they catch, and return "". The key then comes from the serial and UUID
                    // only, and JS receives "userid" followed by 40 uppercase hex characters, then
                    // a separate "ppp" message.
                    String realUserId = buildDeviceKey(null);
                    bridge.callExternalInterface("sendToJS", "userid" + realUserId);
                    bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                } else if (message.indexOf("rewardAd") != -1) {
                    String res = message.replace("rewardAd", "");
                } else if (message.indexOf("a1148") != -1) {
                    String res = message.replace("a1148", "");
                } else if (message.equals("showFullVideo")) {
                } else if (message.equals("openCustomAd")) {
                    // 不执行动作
                    return;
                } else if (message.equals("closeCustomAd")) {
                    // 不执行动作
                    return;

                } else if (message.indexOf("openBanner2") != -1) {
                    String res = message.replace("openBanner2", "");
                } else if (message.indexOf("openBanner") != -1) {
                    String res = message.replace("openBanner", "");
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {

                } else if (message.equals("openInterAd2")) {
                    onInterstitialShown();
                    return;
                } else if (message.equals("showFullVideo2")) {
                } else if (message.equals("rewardLoad")) {

                    // rewardLoad does not return. Together with the call after the chain,
                    // initialize therefore runs three times, and each run calls AdSdk2 init.
                    instance.initialize();
                    instance.initialize();

                } else if (message.indexOf("copy") != -1) {
                    String c = message.replace("copy", "");
                    return;
                } else if (message.equals("moreBtn")) {
                    Log.e(LOG_TAG, "--oq3ccq25192");
                    return;
                } else if (message.equals("privacy")) {
                    Log.e(LOG_TAG, "--showClDialog");
                    return;

                } else if (message.indexOf("setGameInfo:") != -1) {
                    // Every occurrence of the prefix is removed, not just a leading one. Malformed
                    // JSON is printed and swallowed, and the handler returns whether or not
                    // parsing succeeded.
                    String json = message.replace("setGameInfo:", "");
                    try {
                        JSONObject data = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    // 未知消息不处理
                    return;
                }

                // Reached by rewardAd, a1148, showFullVideo, showFullVideo2, both banner tokens,
                // closeBanner, openInterAd and rewardLoad.
                GameAdManager7.instance.initialize();
            }
        });

        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
            }
        });

        // The error and JS-error channels only log, at error level; the state channel's callback
        // body is empty.
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });

        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * handleAdTrigger runs the whole dispatch chain first, so any "adClose" messages reach JS
     * before the feed log and before onAdReady.
     */
    public static void updateAdState(boolean show, boolean forceReload) {
        handleAdTrigger(show);

        if (show) {
            logFeedAd();
        }
        AdSdk2.getInstance().onAdReady();
    }

    public static void handleAdTrigger(boolean adShown) {
        triggerAd();
        AdSdk2.getInstance().onDebugChanged(true);
    }

    public static void triggerAd() {
        triggerAdClose();
    }

    public static void triggerAdClose() {
        dispatchAdClose();
    }

    public static void dispatchAdClose() {
        // 防止接口重复调用, 3秒内重复触发时通知 JS 关闭广告
        long currentTime = System.currentTimeMillis();
        boolean isFirstCall = lastCallbackTime == 0;
        boolean isIntervalEnd = ((currentTime - lastCallbackTime) > 3000);

        if (isFirstCall || isIntervalEnd) {
            lastCallbackTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        // dispatchAdCloseState is called on every path, whether or not "adClose" was sent.
        dispatchAdCloseState();
    }

    public static void dispatchAdCloseState() {
        // 防止接口重复调用, 3秒内重复触发时通知 JS 关闭广告
        long currentTime = System.currentTimeMillis();
        boolean isFirstCall = lastCallbackTime == 0;
        boolean isIntervalEnd = ((currentTime - lastCallbackTime) > 3000);

        if (isFirstCall || isIntervalEnd) {
            lastCallbackTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        AdSdk2.getInstance().onDebugChanged(true);
        triggerDefaultAd();
    }

    public static void triggerDefaultAd() {
        dispatchAdRequest(null);
        AdSdk2.getInstance().onDebugChanged(true);
    }

    /**
     * Uses its own timestamp, separate from lastCallbackTime. On the very first run it only
     * records the time. A later chain run within 3000 ms sends "adClose" here as well. A wall
     * clock set backwards makes the difference negative, which also counts as inside the window.
     */
    public static void dispatchAdRequest(String adType) {
        // 防止接口重复调用, 3秒内重复触发时通知 JS 关闭广告
        long currentTime = System.currentTimeMillis();
        boolean isFirstCall = lastAdCloseTime == 0;
        boolean isIntervalEnd = ((currentTime - lastAdCloseTime) > 3000);

        if (isFirstCall || isIntervalEnd) {
            lastAdCloseTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        showDefaultAd();
    }

    public static void onAdEvent(String adType) {
    }

    /**
     * handleAdResult(true, true) always reaches setAdEnabled and onAdShown.
     */
    public static void showDefaultAd() {
        onAdEvent(null);

        handleAdResult(true, true);

        onInterstitialShown();
    }

    public static void createParams(String extra, int type) {
        Map<String, Object> extraParams = new HashMap();
    }

    /**
     * A null context throws on getContentResolver; the exception is caught and an empty string
     * returned.
     */
    private String getAndroidId(Context ctx) {
        try {
            return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Every path returns an empty string, so buildDeviceKey never receives a phone part from it.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager telephonyManager = null;
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * Creates and initializes the instance on first call only. The bridge field is not assigned
     * here and stays null until something sets it.
     */
    public static GameAdManager7 getInstance() {
        if (instance == null) {
            instance = new GameAdManager7();
            instance.initialize();
        }

        return instance;
    }

    /**
     * Returns "" rather than defValue when the context is null or the key is empty. Otherwise, a
     * present metadata value wins unless it is an empty string. Non-string values such as the
     * integer 123 become "123" through String.valueOf. A lookup failure also leaves the result as
     * "", because value is assigned only after a successful lookup.
     */
    public static String getMetaData(Context context, String key, String defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        String value = "";
        try {
            PackageManager manager = context.getPackageManager();//获得包管理器
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);//获得应用信息

            if (info != null) {
                Object object = info.metaData != null ? info.metaData.get(key) : null;  //获取meta数据

                if (object != null) {
                    if (!(object instanceof String) || !((String) object).isEmpty()) {
                        defValue = String.valueOf(object);
                    }
                }
            } else {
                defValue = "";
            }
            value = defValue;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");

        String info = "";
        String token = "";

        Log.i(LOG_TAG, info);
        TextUtils.isEmpty(token);
    }

    public static void reportLaunch(String role) {
        GameAdManager7.reportSession("");
    }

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
        GameAdManager7.reportLaunch(null);
    }

    /**
     * On failure the method returns an empty array, which bytesToHex turns into "", and
     * buildDeviceKey then returns "".
     */
    private byte[] sha1Bytes(String value) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.reset();
            sha1.reset();
            sha1.update(value.getBytes("UTF-8"));

            return sha1.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * The appKey, sessionId and userId checks each append sessionId. Example: with appKey "K" and
     * sessionId "S", userId set and the other fields null, the result is "KSSS".
     */
    protected void onRestart() {
        if (appKey != null) {
            appKey = appKey + sessionId;
        }
        if (sessionId != null) {
            appKey = appKey + sessionId;
        }
        if (userId != null) {
            appKey = appKey + sessionId;
        }
        if (channelId != null) {
            appKey = appKey + channelId;
        }
        if (appId != null) {
            appKey = appKey + appId;
        }
        if (gameId != null) {
            appKey = appKey + gameId;
        }
        if (packageName != null) {
            appKey = appKey + packageName;
        }
        if (versionName != null) {
            appKey = appKey + versionName;
        }
    }

    /**
     * Calls onNewIntent, which runs onStart and onResume, before its own appends. One call
     * therefore applies four rounds of appends.
     */
    public void onRestoreState(Bundle savedInstanceState) {
        onNewIntent(null);
        if (appKey != null) {
            appKey = appKey + sessionId;
        }
        if (sessionId != null) {
            appKey = appKey + sessionId;
        }
        if (userId != null) {
            appKey = appKey + sessionId;
        }

    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (appKey != null) {
            appKey = appKey + sessionId;
        }
        if (sessionId != null) {
            appKey = appKey + sessionId;
        }
        if (userId != null) {
            appKey = appKey + sessionId;
        }
    }

    protected void onStart() {
        if (appKey != null) {
            appKey = appKey + sessionId;
        }
        if (sessionId != null) {
            appKey = appKey + sessionId;
        }
        if (userId != null) {
            appKey = appKey + sessionId;
        }
    }

    protected void onResume() {
        if (appKey != null) {
            appKey = appKey + sessionId;
        }
        if (sessionId != null) {
            appKey = appKey + sessionId;
        }
        if (userId != null) {
            appKey = appKey + sessionId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Non-empty parts are joined as phone|androidId|serial|uuid, with a separator after each of
     * the first three. The UUID loses its four hyphens and keeps 32 hex characters. The joined
     * text is hashed, so any change in one part changes the whole key. If every part is empty, or
     * hashing yields nothing, the result is "".
     */
    public String buildDeviceKey(Context context) {
        StringBuilder result = new StringBuilder();

        String phoneId = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        String uuid = getDeviceUuid();
        String uniqueId = uuid.replace("-", "");

        if (phoneId != null && phoneId.length() > 0) {
            result.append(phoneId).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            result.append(androidId).append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            result.append(serialNumber).append("|");
        }
        if (uniqueId != null && uniqueId.length() > 0) {
            result.append(uniqueId);
        }

        if (result.length() > 0) {
            try {
                byte[] resultBytes = sha1Bytes(result.toString());
                String resultKey = bytesToHex(resultBytes);

                if (resultKey != null && resultKey.length() > 0) {
                    return resultKey;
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
     * The SDK init runs on every call. The default appKey is assigned only while appKey is null,
     * so later calls keep the text already accumulated.
     */
    public void initialize() {
        AdSdk2.getInstance().init();
        if (appKey == null) appKey = new String("a1000193");
    }

    /**
     * Runs the onRestoreState to onNewIntent to onStart and onResume chain first, so a single
     * configuration change triggers five rounds of appends.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onRestoreState(null);
        if (appKey != null) {
            appKey = appKey + sessionId;
        }
        if (sessionId != null) {
            appKey = appKey + sessionId;
        } if (userId != null) {
            appKey = appKey + sessionId;
        }
    }

    /**
     * initialize runs before registerNativeCallbacks, so appKey already has its default when JS
     * messages start arriving.
     */
    protected void onCreate(Bundle savedInstanceState) {
        this.initialize();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    protected void onPause() {
        if (appKey != null) {
            appKey = appKey + sessionId;
        }
        if (sessionId != null) {
            appKey = appKey + sessionId;
        }
        if (userId != null) {
            appKey = appKey + sessionId;
        }
    }

    /**
     * onStop and onRestart run before the final appends, and both append every non-null field.
     */
    protected void onDestroy() {
        createParams(null, 1);
        onStop();
        onRestart();
        if (appKey != null) {
            appKey = appKey + sessionId;
        }
        if (userId != null) {
            appKey = appKey + sessionId;
        }
    }

    protected void onStop() {
        if (appKey != null) {
            appKey = appKey + sessionId;
        }
        if (sessionId != null) {
            appKey = appKey + sessionId;
        }
        if (userId != null) {
            appKey = appKey + sessionId;
        }
        if (channelId != null) {
            appKey = appKey + channelId;
        }
        if (appId != null) {
            appKey = appKey + appId;
        }
        if (gameId != null) {
            appKey = appKey + gameId;
        }
        if (versionName != null) {
            appKey = appKey + versionName;
        }
    }
}
