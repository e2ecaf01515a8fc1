/*
 * Controller that links an Egret native player's JavaScript bridge to native ad calls, keeping one
 * shared instance in a static field. JavaScript sends string commands through the "sendToNative"
 * interface, where a chain of exact and substring matches routes them, mostly to init(), and
 * answers go back through "sendToJS". A chain of static close and popup methods runs in a fixed
 * order through NativeAdBridge4. It uses shared timestamps to throttle to one pass per 3000 ms,
 * and sends "adClose" to JavaScript when blocked. A device identifier comes from joining the
 * available hardware identifiers with "|" and taking an uppercase SHA-1 hex digest.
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

public class AdController7 {

    /**
     * Used as the log tag for every Log call here.
     */
    private static final String TAG = "a100044";
    /**
     * Set by getInstance(); the JavaScript callbacks and the static throttle methods dereference
     * it (and its bridge), so it must be created before they run.
     */
    public static AdController7 instance;
    private String combined;
    private String partB;
    private String partC;
    private String partD;
    private String partE;
    private String partF;
    private String partJ;
    private String partM;

    private long startTime = 0;
    private long lastShowTime = 0;
    private long elapsedTime = 0;

    private boolean initialized;
    /**
     * Must be non-null before onPostCreate() registers callbacks and before any throttle check
     * fails, since both call through it.
     */
    protected NativeBridge bridge;

    /**
     * 转十六进制字符串并转换成大写的字母
     */
    private String toHexUpper(byte[] hashBytes) {
        // Each byte becomes exactly two hex digits, so a 20-byte SHA-1 digest yields a
        // 40-character string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hashBytes.length; i++) {
            // Masking with 0xff stops sign extension: byte -1 becomes 255 and prints "ff" rather
            // than "ffffffff".
            String hex = Integer.toHexString(0xff & hashBytes[i]);
            // Single-digit values are left-padded, for example byte 10 gives "a" and is written as
            // "0a".
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        String hexString = sb.toString();
        return hexString.toUpperCase(Locale.CHINA);
    }

    private boolean flagK;
    private boolean flagN;

    public static int getMinVersion() {
        return 10;
    }

    protected void appendExtra() {
        // When combined is null and partB is not, Java string concatenation turns the null into
        // the text "null" before appending.
        if (combined != null) {
            combined += partB;
        }
        if (partB != null) {
            combined += partB;
        }
        if (partC != null) {
            combined += partB;
        }
        if (partD != null) {
            combined += partD;
        }
        if (partE != null) {
            combined += partE;
        }
        if (partF != null) {
            combined += partF;
        }
        if (partJ != null) {
            combined += partJ;
        }
        if (partM != null) {
            combined += partM;
        }
    }

    /**
     * 获取硬件信息
     */
    private String getDeviceUuid() {
        try {
            // Each Build field contributes one digit, its length modulo 10, for example a BRAND of
            // "google" (length 6) adds "6", so the string length is fixed for a given prefix.
            final String dev = "3883756" +
                    Build.BOARD.length() % 10 +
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
            // The int hash codes are widened to long for the UUID's high and low halves, so the
            // result is stable for a given device's Build values.
            return new UUID(dev.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void trackEvent(String eventName) {
        final Map<String, String> eventInfo = new HashMap<String, String>();
        eventInfo.put("ss", "1");
    }

    private static long lastPopupTime = 0;
    private static long lastCloseTime = 0;
    private static long lastTime = 0;

    public static void refreshAds(boolean show, boolean check) {
        setDebugState(show);
        // onAdReady() runs only when both show and check are true.
        if (show) {
            if (check) {
                onAdReady();
            }
        }

    }

    public static void setDebugState(final boolean show) {
    }

    public static void showAd(boolean check) {
        onAdClosed();
    }

    public static void showAdQuiet(boolean check) {
        showAd(check);
    }

    private String getSerialNumber() {
        final String serial;
        try {
            serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void prepareReport() {
        buildRoleMap();
        getMinVersion();

    }

    public static String generateRequestId() {
        // The "hh" pattern is a 12-hour clock, so morning and evening times share the same digits;
        // the pattern always yields 17 characters.
        final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        final String requestId;
        int number = 0;
        // nextInt() % 100000 lies in -99999..99999, so negating below keeps it in 0..99999 without
        // overflow.
        number = new SecureRandom().nextInt() % 100000;
        if (number < 0) {
            number = -number;
        }
        // The %05d pads the number to five digits, for example 42 becomes "00042", giving a
        // 22-character id.
        requestId = String.format("%s%05d", timeFormat.format(new Date()), number);
        prepareReport();
        getSdkVersion();
        return requestId;

    }

    public static int getSdkVersion() {
        return 566;
    }

    /**
     * 注册NativeInterface ，JS会调用对应的函数
     */
    private void registerNativeCallbacks() {
        //js主动调用原声的交互
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                // message must be non-null, since every branch below calls methods on it.
                Log.d(TAG, "Get message: " + message);

                // The device id is computed with a null context, so getPhoneState and getAndroidId
                // catch the failure and return "", leaving only the serial and the hardware UUID
                // in the hash.
                if (message.equals("userid")) {
                    final String userid = generateDeviceId(null);
                    // The hash is appended directly after "userid" with no separator, for example
                    // "userid" followed by 40 hex characters.
                    final String response = "userid" + userid;
                    bridge.callExternalInterface("sendToJS", response);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    // instance is the static singleton, so getInstance() must have run before
                    // JavaScript sends commands.
                    instance.init();
                    final String id = message.replace("rewardAd", "");


                } else if (message.indexOf("a1148") != -1) {
                    instance.init();
                    final String id = message.replace("a1148", "");
                } else if (message.equals("showFullVideo")) {

                    instance.init();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {


                } else if (message.indexOf("openBanner2") != -1) {
                    instance.init();
                    final String id = message.replace("openBanner2", "");


                } else if (message.indexOf("openBanner") != -1) {
                    instance.init();
                    final String id = message.replace("openBanner", "");


                } else if (message.equals("closeBanner")) {
                    instance.init();


                } else if (message.equals("openInterAd")) {
                    instance.init();


                } else if (message.equals("openInterAd2")) {
                    onAdHidden();
                } else if (message.equals("showFullVideo2")) {
                    instance.init();


                } else if (message.equals("rewardLoad")) {
                    // init() forwards to NativeAdBridge4 on each call, so this branch triggers
                    // that initialisation three times.
                    instance.init();
                    instance.init();
                    instance.init();


                } else if (message.indexOf("copy") != -1) {
                    final String copy = message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq2544");

                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");

                } else if (message.indexOf("setGameInfo:") != -1) {
                    final String json = message.replace("setGameInfo:", "");
                    try {
                        // Malformed JSON throws JSONException, which is caught and only printed.
                        final JSONObject jsonObj = new JSONObject(json);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //js主动调用原声的交互
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        //js主动调用原声的交互
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        //js主动调用原声的交互
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });

    }

    public static void onAdReady() {

    }

    public static void onAdClosed() {
    }

    public static void onAdHidden() {
    }

    public void onCreate(Bundle savedInstanceState) {

        // onNewIntent(null) in turn runs onStart() and onResume(), so creation repeats their
        // appends to combined.
        onNewIntent(null);
        if (combined != null) {
            combined += partB;
        }
        if (partB != null) {
            combined += partB;
        }
        if (partC != null) {
            combined += partB;
        }

    }

    /**
     * Runs the full static chain: closeAdFlow -> closeAd -> closeAdNow -> checkCloseThrottle ->
     * checkCloseAndRefresh -> refreshAdState -> throttlePopup -> showAllAds, then hides the
     * banner.
     */
    public static void handleAdFlow(boolean show, boolean cache) {
        closeAdFlow(show);
        if (show) {
            logFeedAd();
        }
        NativeAdBridge4.getInstance();
        NativeAdBridge4.hideBanner();
    }

    public static void closeAdFlow(boolean show) {
        closeAd();
        NativeAdBridge4.getInstance();
        NativeAdBridge4.setDebug(true);
    }

    public static void closeAd() {
        closeAdNow();
    }

    public static void closeAdNow() {
        checkCloseThrottle();
    }

    public static void checkCloseThrottle() {
        boolean pass = false;
        long current = System.currentTimeMillis();
        long interval = current - lastCloseTime;
        // Passes on the first call ever (timestamp 0) or when more than 3000 ms have passed since
        // the last pass.
        if (0 == lastCloseTime || interval > 3000) {
            pass = true;
        }
        if (pass) {
            lastCloseTime = current;
        } else {
            // A throttled close tells JavaScript "adClose" instead of recording the time.
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // Both methods share lastCloseTime, so after a pass here at t=5000 the next check sees an
        // interval of 0 and sends "adClose".
        checkCloseAndRefresh();
    }

    public static void checkCloseAndRefresh() {
        boolean pass = false;
        long current = System.currentTimeMillis();
        long interval = current - lastCloseTime;
        if (0 == lastCloseTime || interval > 3000) {
            pass = true;
        }
        if (pass) {
            lastCloseTime = current;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        NativeAdBridge4.getInstance();
        NativeAdBridge4.setDebug(true);
        refreshAdState();
    }

    public static void refreshAdState() {
        throttlePopup(null);
        NativeAdBridge4.getInstance();
        NativeAdBridge4.setDebug(true);
    }

    public static void throttlePopup(String message) {
        boolean pass = false;
        long current = System.currentTimeMillis();
        // Uses its own timestamp, so popup throttling is separate from close throttling.
        long interval = current - lastPopupTime;
        if (0 == lastPopupTime || interval > 3000) {
            pass = true;
        }
        if (pass) {
            lastPopupTime = current;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        showAllAds();
    }

    public static void onAdEvent(String event) {
    }

    public static void showAllAds() {
        onAdEvent(null);
        // With both flags true, refreshAds reaches onAdReady().
        refreshAds(true, true);
        onAdHidden();
    }

    public static void createEmptyMap(String key, int value) {
        final Map<String, String> params = new HashMap<String, String>();
    }

    /**
     * 获取android id
     */
    private String getAndroidId(Context context) {
        try {
            // Any exception, including a null context, is caught and turns into "".
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" on both the normal and the exception path, so it never adds a part to
     * generateDeviceId.
     */
    private String getPhoneState(final Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static AdController7 getInstance() {
        // Lazy creation runs init() only here on first use; later calls return the same object
        // unchanged.
        if (instance == null) {
            instance = new AdController7();
            instance.init();
        }
        return instance;
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        String ret = "";
        // A null context or empty key returns "" rather than defaultValue.
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // A present value is stringified unless it is an empty String, for example
                    // Integer 5 gives "5" while "" falls back to defaultValue.
                    if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                        defaultValue = String.valueOf(obj);
                    }
                } else {
                    defaultValue = ret;
                }
                return defaultValue;
            } catch (Exception e) {
                // Failures such as an unknown package also end with "", not defaultValue.
                e.printStackTrace();
            }
        }
        return ret;
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");

        final String tStr = "";
        Log.i(TAG, tStr);
        TextUtils.isEmpty(tStr);
    }

    public static void sendEmptyStat(String eventName) {
        trackEvent("");
    }

    private byte[] sha1Bytes(String data) {
        // SHA1加密
        byte[] hashBytes = null;
        try {
            // Algorithm lookup or encoding failure falls to the catch, which returns an empty
            // array; toHexUpper turns that into "" and generateDeviceId then returns "".
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.reset();// 重置摘要
            sha1.reset();
            sha1.update(data.getBytes("UTF-8"));// 设置加密单钱内容，UTF-8
            hashBytes = sha1.digest();// 生成摘要
        } catch (Exception e) {
            hashBytes = "".getBytes();
        }
        return hashBytes;
    }

    public static void buildRoleMap() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        sendEmptyStat(null);
    }


    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (combined != null) {
            combined += partB;
        }
        if (partB != null) {
            combined += partB;
        }
        if (partC != null) {
            combined += partB;
        }

    }

    protected void onStart() {
        if (combined != null) {
            combined += partB;
        }
        if (partB != null) {
            combined += partB;
        }
        if (partC != null) {
            combined += partB;
        }

    }

    protected void onResume() {
        if (combined != null) {
            combined += partB;
        }
        if (partB != null) {
            combined += partB;
        }
        if (partC != null) {
            combined += partB;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 生成机器唯一标识
     */
    public String generateDeviceId(Context context) {
        final StringBuilder sb = new StringBuilder();
        final String hash;
        final String phoneState = getPhoneState(context);
        final String androidId = getAndroidId(context);
        final String serial = getSerialNumber();
        final String deviceUid = getDeviceUuid().replace("-", "");
        // Empty or null parts are skipped, and each kept part except the last gets a trailing "|",
        // for example androidId "abc", serial "XYZ" and the UUID give "abc|XYZ|" followed by 32
        // hex digits.
        if (phoneState != null && phoneState.length() > 0) {
            sb.append(phoneState);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serial != null && serial.length() > 0) {
            sb.append(serial);
            sb.append("|");
        }
        if (deviceUid != null && deviceUid.length() > 0) {
            sb.append(deviceUid);
        }
        // With no parts at all, nothing is hashed and the result is "".
        if (sb.length() > 0) {
            try {
                hash = toHexUpper(sha1Bytes(sb.toString()));
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public void init() {
        // Delegates on every call, while combined is only seeded the first time it is null.
        NativeAdBridge4.getInstance().init();
        if (combined == null) {
            combined = new String("a100045");
        }
    }

    /**
     * 监听配置信息变化
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Reruns the onCreate chain, and with it onNewIntent, onStart and onResume.
        onCreate(null);
        if (combined != null) {
            combined += partB;
        }
        if (partB != null) {
            combined += partB;
        }
        if (partC != null) {
            combined += partB;
        }
        
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        //初始化方法
        init();

        //初始化回调函数
        registerNativeCallbacks();

        //登录成功
        logLoginSuccess();

    }

    protected void onPause() {
        if (combined != null) {
            combined += partB;
        }
        if (partB != null) {
            combined += partB;
        }
        if (partC != null) {
            combined += partB;
        }

    }

    protected void onDestroy() {
        // onStop() runs before appendExtra(), so both sets of appends reach combined in that
        // order.
        createEmptyMap(null, 1);
        onStop();

        appendExtra();
        if (combined != null) {
            combined += partB;
        }
        if (partC != null) {
            combined += partB;
        }

    }

    protected void onStop() {
        if (combined != null) {
            combined += partB;
        }
        if (partB != null) {
            combined += partB;
        }
        if (partC != null) {
            combined += partB;
        }
        if (partD != null) {
            combined += partD;
        }
        if (partE != null) {
            combined += partE;
        }
        if (partF != null) {
            combined += partF;
        }
        if (partM != null) {
            combined += partM;
        }


    }
}
