/*
 * Connects an Egret native player's JavaScript messages to native handlers, derives a hashed
 * device key, and keeps lifecycle hooks that append configuration fields to sdkCode. getInstance
 * creates the single instance and runs initSdk, and onCreate then registers the bridge callbacks,
 * so bridge must be set before onCreate runs. The static ad methods form one call chain: checkAds
 * → startAdCheck → doAdCheck → onAdClose → refreshAdState → checkInterCloseTimeout →
 * onBannerRefresh. Along it, two static timestamps detect a second close within 3000 ms, and that
 * case sends "adClose" to JavaScript.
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
 * 游戏SDK管理类
 */
public class GameSdk7 {

    /**
     * Tag passed to every Log call in this class.
     */
    private static final String TAG = "a100085";

    /**
     * Created lazily by getInstance; the static ad methods dereference instance.bridge, so they
     * need both the instance and its bridge to exist first.
     */
    public static GameSdk7 instance;

    /**
     * Player interface used to register the JavaScript callbacks and to send "sendToJS" replies;
     * it stays null until a caller assigns it.
     */
    protected NativeBridge bridge;

    /**
     * Constant version read by initReport.
     */
    public static int getSdkVersion() {
        return 10;
    }

    private boolean enabled;
    private boolean debugMode = false;
    private boolean soundOn = false;
    private String appId;
    private String gameId;
    private String channelId;
    /**
     * Seeded in initSdk only while null, then grown by every lifecycle hook; string concatenation
     * turns a null field into the text "null".
     */
    private String sdkCode;
    private String extraInfo;
    private String deviceId;
    private long startTime = 0;
    private long lastRewardTime = 0;
    private long lastBannerTime = 0;

    private String platformId;
    private String userToken;

    /**
     * The first call constructs the object and runs initSdk on it; later calls return the same
     * object without re-initialising.
     */
    public static GameSdk7 getInstance() {
        if (instance == null) {
            instance = new GameSdk7();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * Returns "" for a null context or empty name, and also when the lookup throws, because value
     * is assigned only after success. A present meta-data entry replaces defValue unless it is an
     * empty string, and String.valueOf turns non-string entries such as the integer 123 into
     * "123". A missing key yields defValue.
     */
    public static String getMetaData(Context context, String metaName, String defValue) {
        String value = "";
        if (context == null || TextUtils.isEmpty(metaName)) {
            return value;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object obj = appInfo.metaData != null ? appInfo.metaData.get(metaName) : null;
                if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                    defValue = String.valueOf(obj);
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

    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending, so byte -1 gives "ff"
            // rather than "ffffffff".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // A single digit is zero-padded so each byte takes exactly two characters: 0x0A
            // becomes "0a", and the result is upper-cased to "0A".
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 text. If the digest fails, it returns the bytes of an
     * empty string, which bytesToHex turns into "", and buildDeviceKey then falls through to its
     * empty result.
     */
    private byte[] sha1Bytes(String value) {
        String s = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(value.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
        }
        return s.getBytes();
    }

    /**
     * Always returns "", so buildDeviceKey never includes a phone segment; any exception inside is
     * caught and logged.
     */
    private String getPhoneState(Context context) {
        String phone = "";
        try {
            TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, android.Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    /**
     * With a null context, as passed from the "userid" message, the dereference throws and is
     * caught, so this returns "".
     */
    private String getAndroidId(Context context) {
        String androidID = "";
        try {
            androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidID;
    }

    private String getSerialNumber() {
        String serial = "";
        try {
            serial = android.os.Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * Each build-field length mod 10 is appended as a single digit because the left operand is a
     * String, so a 12-character BOARD adds "2" rather than being summed. The digit string's
     * hashCode becomes the UUID's high bits and SERIAL's hashCode its low bits; both ints are
     * sign-extended to long.
     */
    private String getDeviceUuid() {
        String deviceId = "";
        try {
            String m_szDevIDShort = "3883756" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 +
                    Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            deviceId = new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Joins the non-empty identifiers with "|", hashes them with SHA-1 and returns 40 upper-case
     * hex characters. For example, an Android ID "abc" and serial "XYZ" give "abc|XYZ|" followed
     * by the 32-hex-digit UUID before hashing. If every part is empty, it returns "".
     */
    public String buildDeviceKey(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        // Removing the dashes leaves a UUID of 32 hex characters.
        String deviceUuid = getDeviceUuid().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            sb.append(phoneState).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId).append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            sb.append(serialNumber).append("|");
        }
        if (deviceUuid != null && deviceUuid.length() > 0) {
            sb.append(deviceUuid);
        }

        String result = "";
        if (sb.length() > 0) {
            try {
                byte[] shaBytes = sha1Bytes(sb.toString());
                String shaHex = bytesToHex(shaBytes);
                if (shaHex != null && shaHex.length() > 0) {
                    return shaHex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Runs AdManager41's init on every call, including each call from the message handlers.
     * sdkCode is seeded only when null, so text appended by the lifecycle hooks survives
     * re-initialisation.
     */
    public void initSdk() {
        final AdManager41 ad = AdManager41.getInstance();
        ad.init();
        if (sdkCode == null) {
            sdkCode = new String("a100086");
        }
    }

    /**
     * initSdk runs before registerNativeCallbacks, and registration dereferences bridge.
     */
    protected void onCreate(Bundle savedInstanceState) {
        initSdk();

        registerNativeCallbacks();
        logLoginSuccess();
    }

    // 注册 JS 与原生之间的消息回调
    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Exact-match messages use equals; others match on a substring, so any message
                // containing "rewardAd" anywhere takes that branch.
                if (message.equals("userid")) {
                    // Replies with "userid" followed by the device key, then sends a second fixed
                    // message.
                    String deviceKey = GameSdk7.this.buildDeviceKey(null);
                    GameSdk7.this.bridge.callExternalInterface("sendToJS", "userid" + deviceKey);
                    GameSdk7.this.bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    GameSdk7.instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    GameSdk7.instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    GameSdk7.instance.initSdk();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                    return;
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    GameSdk7.instance.initSdk();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    GameSdk7.instance.initSdk();
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    GameSdk7.instance.initSdk();
                } else if (message.equals("openInterAd2")) {
                    GameSdk7.showInterstitialAd();
                } else if (message.equals("showFullVideo2")) {
                    GameSdk7.instance.initSdk();
                } else if (message.equals("rewardLoad")) {
                    // Runs initSdk three times in a row, so AdManager41's init is called three
                    // times.
                    GameSdk7.instance.initSdk();
                    GameSdk7.instance.initSdk();
                    GameSdk7.instance.initSdk();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq2585");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    // Strips the prefix and parses the rest as JSON; malformed payloads are logged
                    // by the catch.
                    try {
                        String gameInfo = message.replace("setGameInfo:", "");
                        new JSONObject(gameInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Appends each non-null field to sdkCode. With sdkCode "a100086", appId "7" and the other
     * fields null, the first two checks both append appId, giving "a10008677".
     */
    protected void onRestart() {
        if (sdkCode != null) {
            sdkCode = sdkCode + appId;
        }
        if (appId != null) {
            sdkCode = sdkCode + appId;
        }
        if (channelId != null) {
            sdkCode = sdkCode + appId;
        }
        if (gameId != null) {
            sdkCode = sdkCode + gameId;
        }
        if (platformId != null) {
            sdkCode = sdkCode + platformId;
        }
        if (deviceId != null) {
            sdkCode = sdkCode + deviceId;
        }
        if (userToken != null) {
            sdkCode = sdkCode + userToken;
        }
        if (extraInfo != null) {
            sdkCode = sdkCode + extraInfo;
        }
    }

    /**
     * Each of the short hooks appends appId up to three times, depending on which of sdkCode,
     * appId and channelId are non-null.
     */
    protected void onStart() {
        if (sdkCode != null) {
            sdkCode = sdkCode + appId;
        }
        if (appId != null) {
            sdkCode = sdkCode + appId;
        }
        if (channelId != null) {
            sdkCode = sdkCode + appId;
        }
    }

    protected void onResume() {
        if (sdkCode != null) {
            sdkCode = sdkCode + appId;
        }
        if (appId != null) {
            sdkCode = sdkCode + appId;
        }
        if (channelId != null) {
            sdkCode = sdkCode + appId;
        }
    }

    protected void onPause() {
        if (sdkCode != null) {
            sdkCode = sdkCode + appId;
        }
        if (appId != null) {
            sdkCode = sdkCode + appId;
        }
        if (channelId != null) {
            sdkCode = sdkCode + appId;
        }
    }

    protected void onStop() {
        if (sdkCode != null) {
            sdkCode = sdkCode + appId;
        }
        if (appId != null) {
            sdkCode = sdkCode + appId;
        }
        if (channelId != null) {
            sdkCode = sdkCode + appId;
        }
        if (gameId != null) {
            sdkCode = sdkCode + gameId;
        }
        if (platformId != null) {
            sdkCode = sdkCode + platformId;
        }
        if (deviceId != null) {
            sdkCode = sdkCode + deviceId;
        }
        if (extraInfo != null) {
            sdkCode = sdkCode + extraInfo;
        }
    }

    /**
     * Runs onStop and then onRestart, so most fields are appended twice before two further appends
     * of appId.
     */
    protected void onDestroy() {
        initStatMap(null, 1);
        onStop();
        onRestart();

        if (sdkCode != null) {
            sdkCode = sdkCode + appId;
        }
        if (channelId != null) {
            sdkCode = sdkCode + appId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Calls onNewIntent, which also runs onStart and onResume. With sdkCode and appId set and
     * channelId null, one call appends appId 8 times: 2 each from onStart, onResume, onNewIntent
     * and itself.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (sdkCode != null) {
            sdkCode = sdkCode + appId;
        }
        if (appId != null) {
            sdkCode = sdkCode + appId;
        }
        if (channelId != null) {
            sdkCode = sdkCode + appId;
        }
    }

    protected void onNewIntent(Intent data) {
        onStart();
        onResume();
        if (sdkCode != null) {
            sdkCode = sdkCode + appId;
        }
        if (appId != null) {
            sdkCode = sdkCode + appId;
        }
        if (channelId != null) {
            sdkCode = sdkCode + appId;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Runs the whole onPostCreate chain first, so with sdkCode and appId set and channelId null,
     * one configuration change appends appId 10 times.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onPostCreate(null);
        if (sdkCode != null) {
            sdkCode = sdkCode + appId;
        }
        if (appId != null) {
            sdkCode = sdkCode + appId;
        }
        if (channelId != null) {
            sdkCode = sdkCode + appId;
        }
    }

    /**
     * Logs a login message and an empty token; the emptiness check's result is not read.
     */
    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String token = "";
        Log.i(TAG, token);
        TextUtils.isEmpty(token);
    }

    /**
     * Ignores its argument and always calls logEvent with "".
     */
    public static void trackEvent(String event) {
        logEvent("");
    }

    /**
     * Builds a local map that is discarded when the method returns.
     */
    public static void logEvent(String name) {
        HashMap ssMap = new HashMap();
        ssMap.put("ss", "1");
    }

    /**
     * Fills a local map with empty role values, then calls trackEvent(null).
     */
    public static void reportRoleInfo() {
        Map<String, String> roleInfo = new HashMap<>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        trackEvent(null);
    }

    public static void initReport() {
        reportRoleInfo();
        int sVersion = getSdkVersion();
    }

    /**
     * 生成由时间戳和五位随机数组成的编号
     */
    public static String generateTraceId() {
        // The pattern uses "hh", a 12-hour hour, followed by milliseconds, giving 17 digits.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999, so negating negatives keeps the value in
        // 0..99999.
        int random = new SecureRandom().nextInt() % 100000;
        int value = random < 0 ? -random : random;
        // %05d pads to five digits, so a random value of -42 becomes 42 and ends the id with
        // "00042", making 22 digits in all.
        String traceId = String.format("%s%05d", dateFormat.format(new Date()), value);
        initReport();
        getBuildNumber();
        return traceId;
    }

    public static void initStatMap(String token, int breakType) {
        new HashMap<String, Object>();
    }

    public static void onRewardStart() {
    }

    public static void onBannerReady() {
    }

    /**
     * Ignores visible and only calls the empty onBannerReady; requestBanner below adds one more
     * level to this chain.
     */
    public static void prepareBanner(boolean visible) {
        onBannerReady();
    }

    public static void requestBanner(boolean visible) {
        prepareBanner(visible);
    }

    /**
     * Entry point of the ad-check chain; its only effect is to call startAdCheck, which calls
     * doAdCheck.
     */
    public static void checkAds() {
        startAdCheck();
    }

    public static void startAdCheck() {
        doAdCheck();
    }

    /**
     * A close within 3000 ms of the stored time sends "adClose" and leaves the timestamp
     * unchanged, so the window is measured from the first close. For example, a close at 10000 ms
     * with the field at 0 stores 10000, and a close at 12000 ms then sends "adClose".
     */
    public static void onAdClose() {
        long now = System.currentTimeMillis();
        boolean expired = true;
        if (0 != lastAdCloseTime && now - lastAdCloseTime <= 3000L) {
            expired = false;
        }
        if (expired) {
            lastAdCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // After the timing check, it notifies AdManager41 with true and continues the chain
        // through refreshAdState.
        final AdManager41 ad = AdManager41.getInstance();
        ad.onAdStateChanged(true);
        refreshAdState();
    }

    public static void refreshAdState() {
        // Calls checkInterCloseTimeout first and only then notifies AdManager41 with true.
        checkInterCloseTimeout(null);
        final AdManager41 ad = AdManager41.getInstance();
        ad.onAdStateChanged(true);
    }

    /**
     * Uses its own timestamp, separate from lastAdCloseTime, under the same 3000 ms rule; message
     * is not read.
     */
    public static void checkInterCloseTimeout(String message) {
        long now = System.currentTimeMillis();
        boolean expired = true;
        if (0 != lastInterCloseTime && now - lastInterCloseTime <= 3000L) {
            expired = false;
        }
        if (expired) {
            lastInterCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        onBannerRefresh();
    }

    /**
     * Shares lastAdCloseTime with onAdClose and then calls it. When this call stores the current
     * time, onAdClose sees a gap near 0 ms and sends "adClose".
     */
    public static void doAdCheck() {
        long now = System.currentTimeMillis();
        boolean expired = true;
        if (0 != lastAdCloseTime && now - lastAdCloseTime <= 3000L) {
            expired = false;
        }
        if (expired) {
            lastAdCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        onAdClose();
    }

    /**
     * Finishes the chain with two empty hooks, handleAdResult(true, true) and showInterstitialAd.
     */
    public static void onBannerRefresh() {
        GameSdk7.onBannerClose(null);
        GameSdk7.handleAdResult(true, true);
        showInterstitialAd();
    }

    /**
     * onRewardStart runs only when both flags are true.
     */
    public static void handleAdResult(boolean hideCover, boolean closeCover) {
        setAdFlag(hideCover);
        if (hideCover && closeCover) {
            onRewardStart();
        }
    }

    public static void onBannerClose(String pushId) {
    }

    public static void setAdFlag(boolean hideCover) {
    }

    public static void showInterstitialAd() {
    }

    public static void showFeedAd() {
        Log.i(TAG, "\u5c55\u793afeed\u5e7f\u544a---->");
    }

    /**
     * Starts the full check chain through dispatchAd and shows the feed ad only when
     * ignoreFrequency is true; isForeground is not read.
     */
    public static void runAdCycle(boolean ignoreFrequency, boolean isForeground) {
        dispatchAd(ignoreFrequency);
        if (ignoreFrequency) {
            showFeedAd();
        }
        final AdManager41 ad = AdManager41.getInstance();
        ad.onAdShown();
    }

    /**
     * Starts the check chain, then notifies AdManager41 with true.
     */
    public static void dispatchAd(boolean ignoreFrequency) {
        checkAds();
        final AdManager41 ad = AdManager41.getInstance();
        ad.onAdStateChanged(true);
    }

    /**
     * 获取sdk的构建号
     *
     * @return sdkBuildNumber
     */
    public static int getBuildNumber() {
        // Constant build number requested by generateTraceId.
        return 566;
    }

    /**
     * Zero means no close has been recorded yet, so the first check for each of these two
     * timestamps always counts as expired.
     */
    private static long lastInterCloseTime;
    private static long lastAdCloseTime;
    private static long lastShowTime;

}
