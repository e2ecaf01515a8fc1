/*
 * Connects a native game player to ad handling: registerNativeCallbacks routes string messages
 * from JavaScript, replies over "sendToJS", and answers "userid" with a hashed device key. The
 * static ad entry points call one another in chains that reach AdManager30 and pass through two
 * 3-second throttles kept in static timestamps. A single shared instance, made lazily by
 * getInstance, holds nativePlayer and a statusCode string that the lifecycle methods keep
 * appending to. Both instance and its nativePlayer must be set before any path that sends to JS or
 * registers callbacks, because those paths dereference them directly.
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

public class AdManager27 {

    private static final String TAG = "a100080";

    /**
     * Time in milliseconds when throttledShowAd last opened its 3-second window; 0 means no window
     * has been opened yet.
     */
    static private long lastHandleTime;
    private static long lastShowTime;
    /**
     * Time in milliseconds of the last accepted close, shared by throttledAdClose and
     * throttledAdCloseAndRefresh, so one call can affect the other's check.
     */
    private static long lastCloseTime;

    /**
     * Shared object read by the static throttle methods and the callbacks; getInstance fills it on
     * first use.
     */
    public static AdManager27 instance;
    private long sequence = 0;
    private boolean loaded;
    private boolean visible;
    /**
     * Channel to the game's JavaScript; every "sendToJS" reply and every callback registration
     * goes through it.
     */
    protected NativeBridge nativePlayer;
    private boolean debugMode;
    private String deviceInfo;
    /**
     * Starts as "a100081" in initSdk and then only grows as the lifecycle methods append to it.
     */
    private String statusCode;
    private String channel;
    private String appVersion;
    private String sdkVersion;
    private String packageName;
    private String extra;

    public static int getSdkLevel() {
        return 10;
    }

    private String tag;
    private long startTime = 0;
    private long pauseTime = 0;

    /**
     * Masks each byte to 0..255 and pads it to two hex digits, so the length is always twice the
     * byte count: byte -1 gives "ff" and byte 10 gives "0a", uppercased to "FF" and "0A".
     */
    private String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            int value = b[i] & 0xff;

            String hex = Integer.toHexString(value);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Builds the seed from a fixed prefix and eleven single digits, each a Build field length mod
     * 10, so BOARD "msm8998" adds "7"; returns "" if anything throws.
     */
    private String getDeviceUuid() {
        try {
            // each length digit is appended to the prefix, not summed
            String seed = "3883756" +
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
            // The seed hash becomes the high 64 bits and the serial hash the low 64 bits, so equal
            // Build values always give the same UUID.
            UUID deviceUuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            return deviceUuid.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static void logEvent(String name) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("ss", "1");
    }

    public static void updateAdState(boolean ad, boolean fullVideo) {
        setAdEnabled(ad);
        if (ad && fullVideo) {
            onFullVideoClosed();
        }
    }

    public static void setAdEnabled(boolean ad) {

    }


    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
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

    public static void initRoleInfo() {
        AdManager27.reportRoleInfo();
        getSdkLevel();
    }

    /**
     * Returns 22 digits: a 17-digit timestamp, with hours taken from the 12-hour field hh,
     * followed by a 5-digit random part.
     */
    public static String generateOrderId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() can be negative, so the remainder lies in -99999..99999; even
        // Integer.MIN_VALUE gives -83648, which the next line can negate without overflow.
        int random = new SecureRandom().nextInt() % 100000;
        int positive = random < 0 ? -random : random;
        // %05d pads the number to five digits, so 42 becomes "00042".
        String orderId = String.format("%s%05d", format.format(new Date()), positive);
        initRoleInfo();
        getBuildNumber();
        return orderId;
    }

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
        reportEvent(null);
    }

    public static void reportEvent(String name) {
        logEvent("");
    }

    public static void resetAds(boolean full) {
        onInterstitialClosed();
    }

    public static void onInterstitialClosed() {

    }

    public static void restartAds(boolean full) {
        resetAds(full);
    }

    public static void onFullVideoClosed() {

    }

    public static void onCustomAdClosed() {

    }

    /**
     * The close flag is not read; prepareAd runs the whole close-and-refresh chain before
     * AdManager30's resetAds is called.
     */
    public static void handleAdResult(boolean show, boolean close) {
        prepareAd(show);
        if (show) {
            logFeedAd();
        }
        AdManager30.getInstance().resetAds();
    }

    public static void requestAdClose() {
        requestAdCloseNow();
    }

    public static void requestAdCloseNow() {
        throttledAdClose();
    }

    /**
     * Ends by calling refreshAdState, which runs the show throttle with its own lastHandleTime
     * timestamp, so a single close also counts as a show attempt.
     */
    public static void throttledAdCloseAndRefresh() {
        long currentTimeMillis = System.currentTimeMillis();
        long adCloseTime = AdManager27.lastCloseTime;
        // a repeated call within 3 seconds tells JS that the ad was closed
        if (0 == adCloseTime || currentTimeMillis - adCloseTime > 3000) {
            AdManager27.lastCloseTime = currentTimeMillis;
        } else {
            AdManager27.instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        AdManager30.getInstance().handleAdStatus(true);
        AdManager27.refreshAdState();
    }

    /**
     * Trace of the first call: lastCloseTime is 0, so it is set to now; throttledAdCloseAndRefresh
     * then finds a gap near 0 ms and sends "adClose". A second call within 3 s therefore sends it
     * twice.
     */
    public static void throttledAdClose() {
        long currentTimeMillis = System.currentTimeMillis();
        long adCloseTime = AdManager27.lastCloseTime;
        if (0 == adCloseTime || currentTimeMillis - adCloseTime > 3000) {
            AdManager27.lastCloseTime = currentTimeMillis;
        } else {
            AdManager27.instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        AdManager27.throttledAdCloseAndRefresh();
    }

    /**
     * Reads the Android ID; with a null context the call throws, the exception is caught, and ""
     * is returned.
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    private String getPhoneState(Context context) {
        String phoneState = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneState;
    }

    /**
     * Creates the object on the first call and runs initSdk once for it; later calls return the
     * same object without running initSdk again.
     */
    static public AdManager27 getInstance() {
        if (AdManager27.instance == null) {
            AdManager27.instance = new AdManager27();
            AdManager27.instance.initSdk();
        }
        return AdManager27.instance;
    }

    /**
     * Calls AdManager30's initAds each time it runs, while statusCode is set only when null, so
     * repeated calls from callbacks do not reset the accumulated text.
     */
    public void initSdk() {
        AdManager30.getInstance().initAds();
        if (statusCode == null) {
            statusCode = new String("a100081");
        }
    }

    /**
     * The order matters: registerNativeCallbacks dereferences nativePlayer, so that field must be
     * set before this runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    /**
     * Returns "" when context is null, key is empty, or the package lookup throws; otherwise it
     * returns the meta-data value as text, or defaultValue when the value is missing or an empty
     * String.
     */
    static public String getMetaDataValue(Context context, String key, String defaultValue) {
        String metaData = "";
        // The do/while(false) lets the guard use break to skip to the single return.
        do {

            if (context == null || TextUtils.isEmpty(key))
                break;
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    Object value = ai.metaData != null ? ai.metaData.get(key) : null;
                    if (value != null) {
                        // A non-String value such as integer 5 becomes "5"; an empty String keeps
                        // defaultValue, which may itself be null.
                        if (!(value instanceof String) || !((String) value).isEmpty()) {
                            defaultValue = String.valueOf(value);
                        }

                    }
                    metaData = defaultValue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } while (false);
        return metaData;
    }

    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String data = "";
        Log.i(TAG, data);
        if (!(!TextUtils.isEmpty(data)));
        if (true) {
            return;
        }
    }

    /**
     * Java concatenation writes the text "null" for a null operand, so when deviceInfo is unset
     * each append adds "null"; with statusCode null and deviceInfo set, the second append starts
     * from "null".
     */
    protected void onStart() {
        if (statusCode != null) {
            statusCode += deviceInfo;
        }
        if (deviceInfo != null) {
            statusCode += deviceInfo;
        }
        if (channel != null) {
            statusCode += deviceInfo;
        }
    }

    protected void onResume() {
        if (statusCode != null) {
            statusCode += deviceInfo;
        }
        if (deviceInfo != null) {
            statusCode += deviceInfo;
        }

        if (channel != null) {
            statusCode += deviceInfo;
        }
    }

    protected void onPause() {
        if (statusCode != null) {
            statusCode += deviceInfo;
        }
        if (deviceInfo != null) {
            statusCode += deviceInfo;
        }
        if (channel != null) {
            statusCode += deviceInfo;
        }
    }

    protected void onStop() {
        if (statusCode != null) {
            statusCode += deviceInfo;
        }
        if (deviceInfo != null) {
            statusCode += deviceInfo;
        }
        if (channel != null) {
            statusCode += deviceInfo;
        }
        if (appVersion != null) {
            statusCode += appVersion;
        }
        if (sdkVersion != null) {
            statusCode += sdkVersion;
        }
        if (packageName != null) {
            statusCode += packageName;
        }
        if (tag != null) {
            statusCode += tag;
        }
    }

    /**
     * Runs initStatMap, then onStop and buildState, then two more appends, in that order, so
     * statusCode grows by every part of those methods before this method's own steps.
     */
    protected void onDestroy() {

        initStatMap(null, 1);

        onStop();

        buildState();

        if (statusCode != null) {
            statusCode += deviceInfo;
        }
        if (channel != null) {
            statusCode += deviceInfo;
        }

    }

    /**
     * Appends the same fields as onStop plus extra, each only when its own null check passes,
     * except deviceInfo, which is appended under three different checks.
     */
    protected void buildState() {

        if (statusCode != null) {
            statusCode += deviceInfo;
        }
        if (deviceInfo != null) {
            statusCode += deviceInfo;
        }

        if (channel != null) {
            statusCode += deviceInfo;
        }
        if (appVersion != null) {
            statusCode += appVersion;
        }
        if (sdkVersion != null) {
            statusCode += sdkVersion;
        }
        if (packageName != null) {
            statusCode += packageName;
        }
        if (extra != null) {
            statusCode += extra;
        }
        if (tag != null) {
            statusCode += tag;
        }

    }

    public static void onAdShown(String event) {
    }

    public static void notifyAdReady() {
        onAdShown(null);
        updateAdState(true, true);
        onCustomAdClosed();
    }

    /**
     * Uses the same 3-second window as the close throttle but keeps its own timestamp; a repeat
     * within the window also sends "adClose", and notifyAdReady runs in either case.
     */
    public static void throttledShowAd(String type) {
        long currentTimeMillis = System.currentTimeMillis();
        long adLoadTime = AdManager27.lastHandleTime;
        if (0 == adLoadTime || currentTimeMillis - adLoadTime > 3000) {
            AdManager27.lastHandleTime = currentTimeMillis;
        } else {
            AdManager27.instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        AdManager27.notifyAdReady();
    }

    public static void refreshAdState() {
        throttledShowAd(null);
        AdManager30.getInstance().handleAdStatus(true);
    }

    public static void initStatMap(String key, int value) {
        final HashMap<String, String> paramsMap = new HashMap<>();
    }

    public static void prepareAd(boolean hideBanner) {
        requestAdClose();
        AdManager30.getInstance().handleAdStatus(true);

    }

    /**
     * Runs onStart and onResume first, so with statusCode, deviceInfo and channel all set, one
     * call appends deviceInfo 9 times.
     */
    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (statusCode != null) {
            statusCode += deviceInfo;
        }
        if (deviceInfo != null) {
            statusCode += deviceInfo;
        }
        if (channel != null) {
            statusCode += deviceInfo;
        }
    }

    public void onPostCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (statusCode != null) {
            statusCode += deviceInfo;
        }
        if (deviceInfo != null) {
            statusCode += deviceInfo;
        }
        if (channel != null) {
            statusCode += deviceInfo;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Calls onPostCreate, which calls onNewIntent, so one configuration change appends deviceInfo
     * 15 times when statusCode, deviceInfo and channel are all non-null.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onPostCreate(null);
        if (statusCode != null) {
            statusCode += deviceInfo;
        }
        if (deviceInfo != null) {
            statusCode += deviceInfo;
        }
        if (channel != null) {
            statusCode += deviceInfo;
        }
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes of content.
     */
    private byte[] sha1(String content) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            messageDigest.update(content.getBytes("UTF-8"));

            return messageDigest.digest();
        } catch (Exception e) {
            // On failure it returns a zero-length array, which toHexString turns into "", making
            // buildDeviceKey return "".
            return "".getBytes();
        }
    }

    /**
     * Joins the non-empty phone, Android ID, serial and UUID parts, hashes them with SHA-1, and
     * returns 40 uppercase hex characters, or "" when no part is available.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder rawKey = new StringBuilder();
        String androidId = "";
        String phoneId = "";
        String serialNo = "";
        String uuid = "";

        phoneId = getPhoneState(context);

        androidId = getAndroidId(context);

        serialNo = getSerialNumber();

        uuid = getDeviceUuid();
        // Removing the dashes turns the 36-character UUID text into 32 hex characters.
        uuid = uuid.replace("-", "");

        // Each part is added only when non-empty, and "|" follows every part except the UUID, so
        // serial "XYZ" plus UUID u gives "XYZ|u".
        if (phoneId != null && phoneId.length() > 0) {
            rawKey.append(phoneId);
            rawKey.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            rawKey.append(androidId);
            rawKey.append("|");
        }
        if (serialNo != null && serialNo.length() > 0) {
            rawKey.append(serialNo);
            rawKey.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            rawKey.append(uuid);
        }

        // An empty builder skips hashing, because a hash of nothing would give the same key on
        // every device.
        if (rawKey.length() > 0) {
            try {
                byte[] bytes = sha1(rawKey.toString());
                String deviceKeyHex = toHexString(bytes);
                if (deviceKeyHex != null && deviceKeyHex.length() > 0) {
                    return deviceKeyHex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";    //一个设备都没有，没法生成key。
    }

    public static int getBuildNumber() {
        return 566;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Registers four handlers on nativePlayer; the "sendToNative" handler checks branches in order
     * and stops at the first match, so a message such as "rewardAdcopy" is handled as rewardAd.
     */
    private void registerNativeCallbacks() {

        nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Passes a null context, so the Android ID and phone parts come back empty and the
                // key rests on the serial and UUID parts.
                if (message.equals("userid")) {
                    String deviceKey = buildDeviceKey(null);
                    // The key is appended straight after "userid" with no separator, and "ppp" is
                    // sent right after it.
                    nativePlayer.callExternalInterface("sendToJS", "userid" + deviceKey);
                    nativePlayer.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    AdManager27.instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    AdManager27.instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    AdManager27.instance.initSdk();
                } else if (message.equals("showFullVideo2")) {
                    AdManager27.instance.initSdk();
                } else if (message.equals("closeCustomAd")) {
                } else if (message.equals("openCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    AdManager27.instance.initSdk();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    AdManager27.instance.initSdk();
                } else if (message.equals("closeBanner")) {
                    AdManager27.instance.initSdk();
                } else if (message.equals("openInterAd")) {
                    AdManager27.instance.initSdk();
                } else if (message.equals("openInterAd2")) {
                    AdManager27.onCustomAdClosed();
                } else if (message.equals("rewardLoad")) {
                    AdManager27.instance.initSdk();
                    AdManager27.instance.initSdk();
                    AdManager27.instance.initSdk();
                } else if (message.indexOf("copy") != -1) {
                    String copyMsg = message.replace("copy", "");
                } else if (message.equals("moreBtn")) {

                    Log.e(TAG, "--oq3ccq2580");
                } else if (message.equals("privacy")) {

                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    String msg = message.replace("setGameInfo:", "");
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });



        // State messages from the player are accepted and ignored.
        nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

            }
        });

        nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        // Errors thrown in the game's JavaScript arrive here and are only logged.
        nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {      //js运行出错回调
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }
}
