/*
 * Bridges an Egret game's JavaScript side to native ad handling through a lazily created
 * singleton. registerNativeCallbacks hooks the "sendToNative" channel and routes message strings
 * to init, a device-key reply, JSON parsing or logging, while "adClose" replies go back over
 * "sendToJS". Ad-close handling is a chain of static calls, from closeAds through two 3000 ms
 * throttles into dispatchAdEvents, that reaches the singleton through the static instance field,
 * so getInstance must have run and nativeBridge must be set before a throttled branch fires.
 * Lifecycle callbacks append game fields onto statBuffer, and a device key is the SHA-1 hex of
 * Android ID, serial and a Build-derived UUID.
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

public class AdManager51 {

    private long startTime = 0;
    private long pendingTime = 0;
    private long resumeTime = 0;

    private static final String TAG = "a100013";
    public static AdManager51 instance = null;
    protected NativeBridge nativeBridge;

    /**
     * Time of the last accepted throttleAdClose call in epoch milliseconds; 0 means no call has
     * been accepted yet, so the first call is never throttled.
     */
    private static long lastHandleTime = 0;
    private static long lastTickTime = 0;

    private String statBuffer;

    // ---- Game info ----
    private String gameId, channelId, deviceId, sessionId, userName, roleTag, areaTag;

    // ---- State flags ----
    private boolean ready;
    private boolean debugEnabled;
    private boolean loginDone;
    /**
     * Shared by onCloseThrottled and onCloseFinished, so the first of them to pass records the
     * time the second one compares against.
     */
    private static long lastCloseTime = 0;


    // ========== Getters ==========

    public static AdManager51 getInstance() {
        // Lazy creation: the first caller builds the object and runs init, and later callers get
        // the same object without init running again.
        if (instance == null) {
            instance = new AdManager51();
            instance.init();
        }
        return instance;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static int getCodeTen() {
        return 10;
    }

    public static void reportRoleInfo() {
        Map<String, String> roleData = new HashMap<>();
        roleData.put("roleId", "");
        roleData.put("roleName", "");
        roleData.put("roleLevel", "");
        roleData.put("areaId", "");
        roleData.put("areaName", "");
        roleData.put("chapter", "");
        roleData.put("combatValue", "");
        roleData.put("pointValue", "");
        reportEmpty(null);
    }

    public static void sendStat(String dummy) {
        Map<String, String> stat = new HashMap<>();
        stat.put("ss", "1");
    }

    public static void reportEmpty(String dummy) {
        // ---- Stat collection ----
        sendStat("");
    }

    public static void prepareReport() {
        reportRoleInfo();
        getCodeTen();
    }

    public static void prepareStats(String dummy, int count) {
        // ---- Battle stat preparation ----
        Map<String, String> battleStats = new HashMap<>();
    }
    /**
     * Produces a 17-character date stamp plus five random digits, 22 characters in all; "hh" is
     * the 12-hour clock, so morning and evening times share hour values.
     */
    public static String createTimestampId() {
        // ---- Timestamp ID generation ----
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        final SecureRandom secureRandom = new SecureRandom();
        // The remainder lies between -99999 and 99999, so negating keeps it within five digits;
        // for example -42 becomes 42 and %05d formats it as "00042".
        int rndInt = secureRandom.nextInt() % 100000;
        if (rndInt < 0) {
            rndInt = -rndInt;
        }
        String result = String.format("%s%05d", dateFormat.format(new Date()), rndInt);
        prepareReport();
        getBuildNumber();
        return result;
    }

    private void registerNativeCallbacks() {
        // Must run after nativeBridge is set, since each registration dereferences it.
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.d(AdManager51.TAG, "Get message: " + s);
                // Exact matches and substring matches are mixed, so the order of the branches
                // decides which one wins for a message that contains several keys.
                if (s.equals("userid")) {
                    // A null context makes the Android ID lookup throw, which getAndroidId turns
                    // into an empty string, so the key comes from the serial and the Build-derived
                    // UUID.
                    String deviceKey = buildDeviceKey((Context) null);
                    // The JS side receives the literal prefix "userid" followed directly by the
                    // 40-character hex key, or the bare prefix if the key is empty.
                    nativeBridge.callExternalInterface("sendToJS", "userid" + deviceKey);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else if (s.indexOf("rewardAd") != -1) {
                    s.replace("rewardAd", "");
                    AdManager51.instance.init();
                } else if (s.indexOf("a1148") != -1) {
                    s.replace("a1148", "");
                    AdManager51.instance.init();
                } else if (s.equals("showFullVideo")) {
                    AdManager51.instance.init();
                } else if (s.equals("openCustomAd") || s.equals("closeCustomAd")) {
                    // custom ads are not handled
                } else if (s.indexOf("openBanner2") != -1) {
                    s.replace("openBanner2", "");
                    AdManager51.instance.init();
                } else if (s.indexOf("openBanner") != -1) {
                    s.replace("openBanner", "");
                    AdManager51.instance.init();
                } else if (s.equals("closeBanner") || s.equals("openInterAd")) {
                    AdManager51.instance.init();
                } else if (s.equals("openInterAd2")) {
                    AdManager51.onInterAdShown();
                } else if (s.equals("showFullVideo2")) {
                    AdManager51.instance.init();
                } else if (s.equals("rewardLoad")) {
                    AdManager51.instance.init();
                    AdManager51.instance.init();
                    AdManager51.instance.init();
                } else if (s.indexOf("copy") != -1) {
                    s.replace("copy", "");
                } else if (s.equals("moreBtn")) {
                    Log.e(AdManager51.TAG, "--oq3ccq2513");
                } else if (s.equals("privacy")) {
                    Log.e(AdManager51.TAG, "--showClDialog");
                } else if (s.indexOf("setGameInfo:") != -1) {
                    try {
                        // Strips every occurrence of the prefix and parses the rest; malformed
                        // JSON only prints a stack trace and leaves all state unchanged.
                        String jsonText = s.replace("setGameInfo:", "");
                        new JSONObject(jsonText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // ========== onState Handler ==========
        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });

        // ========== onError Handler ==========
        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(AdManager51.TAG, "Get @onError: " + s);
            }
        });

        // ========== onJsError Handler ==========
        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(AdManager51.TAG, "Get @onJSError: " + s);
            }
        });
    }

    // ========== Event handlers ==========

    public static void onVideoAdReady() {
    }

    public static void throttleAdClose(String dummy) {
        // Worked trace: an accepted call at 10000 ms stores it; a call at 12000 ms is 2000 ms
        // later, within the window, so it sends "adClose" and keeps 10000; a call at 14000 ms is
        // 4000 ms later and is stored.
        final long now = System.currentTimeMillis();
        final long lt = lastHandleTime;
        boolean throttled = (0 != lt && (now - lt) <= 3000);
        if (!throttled) {
            lastHandleTime = now;
        } else {
            // Reads the static instance, so getInstance must have been called before any throttled
            // call arrives.
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        // Runs whether or not the call was throttled.
        dispatchAdEvents();
    }

    /**
     * Entry point of the close chain: closeAdsAndHide runs the whole throttle and dispatch
     * sequence before the feed-ad log and the reward notification.
     */
    public static void closeAds(boolean isClick, boolean closeConfirm) {
        // ---- Ad interaction handling ----
        closeAdsAndHide(isClick);
        if (isClick) {
            showFeedAd(); // 再显示信息流
        }
        // ---- EgretAd helper ----
        EgretAdHost.getInstance();
        EgretAdHost.onRewardReady();
    }

    public static void onCloseRequested() {
        onCloseDispatched();
    }

    public static void closeAdsAndHide(boolean isClick) {
        // ---- Ad interaction handling ----
        onCloseRequested();
        EgretAdHost.getInstance();
        EgretAdHost.onAdToggle(true);
    }

    public static void onCloseDispatched() {
        onCloseThrottled();
    }

    public static void onCloseThrottled() {
        final long now = System.currentTimeMillis();
        final long lt = lastCloseTime;
        // On a first call lt is 0 and the time is stored; onCloseFinished then runs at once with a
        // gap near 0 ms, so it takes its throttled branch and sends "adClose".
        boolean throttled = (0 != lt && (now - lt) <= 3000);
        if (!throttled) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        onCloseFinished();
    }

    public static void onCloseFinished() {
        final long now = System.currentTimeMillis();
        final long lt = lastCloseTime;
        boolean throttled = (0 != lt && (now - lt) <= 3000);
        if (!throttled) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        // ---- EgretAd helper ----
        EgretAdHost.getInstance();
        EgretAdHost.onAdToggle(true);
        // Continues the chain into throttleAdClose, which uses its own timestamp, lastHandleTime,
        // separate from lastCloseTime.
        onAdSkipped();
    }

    public static void dispatchAdEvents() {
        onAdEvent(null);
        // Passing true for both flags means onVideoAdClosed is always reached on this path.
        handleAdResult(true, true);
        onInterAdShown();
    }

    public static void onAdEvent(String dummy) {
    }

    public static void onInterAdShown() {
    }

    public static void refreshAds(boolean adType) {
        // ---- Ad lifecycle handling ----
        onVideoAdReady();
    }

    public static void onAdSkipped() {
        throttleAdClose(null);
        EgretAdHost.getInstance();
        EgretAdHost.onAdToggle(true);
    }

    public static void onVideoAdClosed() {
    }

    public static void showFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void refreshAdsForced(boolean adType) {
        refreshAds(adType);
    }

    public static void handleAdResult(boolean success, boolean reward) {
        applyFlag(success);
        if (success && reward) {
            onVideoAdClosed();
        }
    }

    public static void applyFlag(boolean flag) {
    }

    // ========== Lifecycle entry points ==========

    protected void onGameStart(Bundle savedInstanceState) {
        // Order matters: init prepares statBuffer and the host, then the JS callbacks are
        // registered, then the login message is logged.
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    public void onActivityCreate(Bundle savedInstanceState) {
        // Runs onStart and onResume through onNewIntent, so each of their appends lands on
        // statBuffer before this method adds its own.
        onNewIntent(null);
        if (statBuffer != null) statBuffer += gameId;
        // If statBuffer is still null here, Java's += with a null left side yields the text "null"
        // followed by gameId.
        if (gameId != null) statBuffer += gameId;
        // The check is on channelId, but the value appended is gameId.
        if (channelId != null) statBuffer += gameId;
    }

    protected void onStart() {
        if (statBuffer != null) statBuffer += gameId;
        if (gameId != null) statBuffer += gameId;
        if (channelId != null) statBuffer += gameId;
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (statBuffer != null) statBuffer += gameId;
        if (gameId != null) statBuffer += gameId;
        if (channelId != null) statBuffer += gameId;
    }

    protected void onResume() {
        if (statBuffer != null) statBuffer += gameId;
        if (gameId != null) statBuffer += gameId;
        if (channelId != null) statBuffer += gameId;
    }

    protected void onPause() {
        if (statBuffer != null) statBuffer += gameId;
        if (gameId != null) statBuffer += gameId;
        if (channelId != null) statBuffer += gameId;
    }

    protected void onStop() {
        if (statBuffer != null) statBuffer += gameId;
        if (gameId != null) statBuffer += gameId;
        if (channelId != null) statBuffer += gameId;
        if (deviceId != null) statBuffer += deviceId;
        if (sessionId != null) statBuffer += sessionId;
        if (userName != null) statBuffer += userName;
        if (areaTag != null) statBuffer += areaTag;
    }

    protected void onDestroy() {
        // Ordering: onStop and buildGameInfo both append to statBuffer before the final two
        // appends.
        prepareStats(null, 1);
        onStop();
        buildGameInfo();
        if (statBuffer != null) statBuffer += gameId;
        if (channelId != null) statBuffer += gameId;
    }

    protected void buildGameInfo() {
        if (statBuffer != null) statBuffer += gameId;
        if (gameId != null) statBuffer += gameId;
        if (channelId != null) statBuffer += gameId;
        if (deviceId != null) statBuffer += deviceId;
        if (sessionId != null) statBuffer += sessionId;
        if (userName != null) statBuffer += userName;
        if (roleTag != null) statBuffer += roleTag;
        if (areaTag != null) statBuffer += areaTag;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Non-empty parts are joined with "|"; for example Android ID "abc", serial "XYZ" and a
     * 32-character UUID give "abc|XYZ|" followed by that UUID, which is then hashed.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneInfo = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serialNum = getSerialNumber();
        // Removing the hyphens leaves 32 hex digits; a failed UUID build yields "", which simply
        // drops that part.
        String deviceUUID = getDeviceUuid().replace("-", "");
        if (phoneInfo != null && phoneInfo.length() > 0) {
            sb.append(phoneInfo);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serialNum != null && serialNum.length() > 0) {
            sb.append(serialNum);
            sb.append("|");
        }
        if (deviceUUID != null && deviceUUID.length() > 0) {
            sb.append(deviceUUID);
        }
        // When every part is empty, or hashing fails, nothing is hashed and the method returns an
        // empty string.
        if (sb.length() > 0) {
            try {
                byte[] hash = sha1(sb.toString());
                String hashStr = bytesToHex(hash);
                if (hashStr != null && hashStr.length() > 0) {
                    return hashStr;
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
     * Keeps an existing statBuffer, so repeated calls from the JS callbacks add nothing to it,
     * while the host init still runs each time.
     */
    public void init() {
        EgretAdHost.getInstance().init();
        if (statBuffer == null) {
            statBuffer = new String("a100014");
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Replays the whole create sequence, so onStart and onResume append again on every
        // configuration change.
        onActivityCreate(null);
        if (statBuffer != null) statBuffer += gameId;
        if (gameId != null) statBuffer += gameId;
        if (channelId != null) statBuffer += gameId;
    }

    // ========== Device identification ==========

    private String getPhoneInfo(Context context) {
        try {
            // Returns an empty string on every path, so it never contributes a part to the device
            // key.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getAndroidId(Context context) {
        try {
            // May throw on a null context; the catch then returns an empty string instead.
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getDeviceUuid() {
        try {
            // Builds the seed by string concatenation: after the leading text, each term appends
            // one digit, the field's length mod 10, so a BOARD of length 12 contributes "2".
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
            // Both hash codes are ints widened to long with their sign, filling the UUID's high
            // and low halves.
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private byte[] sha1(String data) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.reset();
            sha1.reset();
            // Two resets leave the same fresh state as one; the input is hashed as UTF-8 and
            // yields 20 bytes.
            sha1.update(data.getBytes("UTF-8"));
            return sha1.digest();
        } catch (Exception e) {
            // On any failure the result is an empty array, which bytesToHex turns into an empty
            // string.
            return "".getBytes();
        }
    }

    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF keeps negative bytes positive, so -1 becomes "ff" rather than a
            // sign-extended value.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // Pads single-digit values, so 0x0A becomes "0a" and every byte takes exactly two
            // characters, 40 for a SHA-1 digest.
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    // ========== Metadata ==========

    public static String getMetaData(Context context, String key, String fallback) {
        String result = "";
        // A null context or an empty key returns "" without consulting the fallback.
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA
            );
            if (appInfo != null) {
                // A missing metaData bundle is treated like a missing key and takes the fallback.
                Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (value != null) {
                    // Non-string values are stringified, so an integer entry 5 comes back as "5";
                    // only an empty string value switches to the fallback.
                    result = String.valueOf(value);
                    if (value instanceof String && ((String) value).isEmpty()) {
                        result = fallback;
                    }
                } else {
                    result = fallback;
                }
            }
        } catch (Exception e) {
            // A lookup failure, such as an unknown package name, leaves result as its initial
            // empty string.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Logs under the same tag as TAG; called last in onGameStart, after the callbacks are
     * registered.
     */
    private void logLoginSuccess() {
        Log.i("a100013", "login onSuccess ");
        Log.i("a100013", "");
        if (!TextUtils.isEmpty("")) {
        }
    }

    public void initSdk() {
    }
}
