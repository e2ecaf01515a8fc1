/*
 * Bridges an Egret native player and native ad handling. Messages the game sends on "sendToNative"
 * are matched by name, and most of them call init(), which starts AdManager31 and seeds the
 * payload string. A static chain starts at showAd and runs through hideAd, closeAd, dismissAd,
 * checkCloseThrottle, finishAd, notifyBanner, checkBannerThrottle and refreshBanner. Along it, two
 * 3000 ms timestamp throttles send "adClose" back to the game through the singleton's player. A
 * device key is built by SHA-1 hashing the Android ID, the build serial and a build-derived UUID,
 * and the lifecycle methods append the string fields to payload.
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
import java.util.Random;
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class EgretAdSdk2 {

    private String appId;
    private static final String TAG = "a1000144";
    /**
     * Lazily created singleton. The static throttle methods use it to reach player, so it and its
     * player must be set before a throttle falls inside its window.
     */
    public static EgretAdSdk2 instance;
    private long lastLoadTime = 0;
    private long startTime = 0;
    private boolean initialized;
    private String payload;
    private String channel;
    private String serverId;
    private String sessionToken;
    private String gameId;
    private String platform;
    private boolean debugMode;
    private String extraInfo;
    private boolean ready;
    private long lastShowTime = 0;
    protected NativeBridge player;
    /**
     * Time in milliseconds of the last close that passed the throttle; 0 means none has passed
     * yet, so the first check always passes.
     */
    private static long lastCloseTime;
    /**
     * Same role as lastCloseTime, but for the banner throttle in checkBannerThrottle.
     */
    private static long lastBannerTime;
    private static long lastRewardTime;

    /**
     * Writes two uppercase hex digits per byte, padding single digits with a zero. For example,
     * byte -1 masks to 0xFF and gives "FF", and byte 10 gives "a", padded to "0a" and upper-cased
     * to "0A". An empty array yields "".
     */
    private String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            String hex = Integer.toHexString(buffer[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);

    }

    public static int getVersion() {
        return 10;
    }

    private String getDeviceUuid() {
        try {
            String serial = null;
            // Builds a digit string from "3883756" followed by eleven digits, each the length of a
            // build field modulo 10. For example, a BOARD value of length 7 contributes '7'.
            String sPreKey = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                    + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10
                    + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            serial = Build.SERIAL;
            // The two int hash codes are widened to long and used as the UUID's high and low
            // halves. A null serial throws here, and the catch then returns "".
            UUID deviceUuid = new UUID(sPreKey.hashCode(), serial.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void reportEvent(String event) {
        HashMap<String, Object> dParams = new HashMap<String, Object>();
        dParams.put("ss", "1");
    }

    /**
     * Always passes success to setAdEnabled; onAdShown runs only when both flags are true.
     */
    public static void handleAdResult(boolean success, boolean hit) {
        setAdEnabled(success);
        if (success && hit) {
            onAdShown();
        }
    }

    public static void prepareAds(boolean force) {
        onAdReady();
    }

    public static void refreshAds(boolean force) {
        prepareAds(force);
    }

    private String getDeviceSerial() {

        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    public static void logAdDisplay() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void resetState() {
        reportRoleInfo();
        getVersion();
    }

    /**
     * Returns a 17-character timestamp followed by a zero-padded 5-digit random number, 22
     * characters in all; the hh pattern gives a 12-hour clock.
     */
    public static String generateRequestId() {
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        Random random = new SecureRandom();
        // The remainder lies in -99999..99999 and is taken before negation, so flipping the sign
        // cannot overflow; for example, -42 becomes 42 and is formatted as "00042".
        int randomNum = random.nextInt() % 100000;
        if (randomNum < 0) {
            randomNum = -randomNum;
        }
        String requestId = String.format("%s%05d", sd.format(new Date()), randomNum);
        resetState();
        getSdkBuild();
        return requestId;
    }

    public static int getSdkBuild() {
        return 566;
    }

    public static void setAdEnabled(boolean enabled) {
    }

    /**
     * 注册本地向游戏传送接口
     */
    private void registerNativeCallbacks() {
        // Registers four named handlers on player, so player must be non-null here. On
        // "sendToNative", exact names are tested with equals and prefixed commands with indexOf,
        // and the first matching branch wins. A null message throws at the first equals.
        player.setExternalInterface("sendToNative",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        Log.d(TAG, "Get message: " + message);
                        if (message.equals("userid")) {
                            String deviceId = getUniqueDeviceKey(null);
                            // Replies with "userid" immediately followed by the device key, then
                            // sends "ppp". Because the context is null, the Android ID lookup
                            // fails and falls back to "".
                            player.callExternalInterface("sendToJS", "userid" + deviceId);
                            player.callExternalInterface("sendToJS", "ppp");
                        } else if (message.indexOf("rewardAd") != -1) {
                            message.replace("rewardAd", "");
                            instance.init();
                        } else if (message.indexOf("a1148") != -1) {
                            message.replace("a1148", "");
                            instance.init();
                        } else if (message.equals("showFullVideo")) {
                            instance.init();
                        } else if (message.equals("openCustomAd")) {
                        } else if (message.equals("closeCustomAd")) {
                        } else if (message.indexOf("openBanner2") != -1) {
                            // This branch stays ahead of the "openBanner" test, because
                            // indexOf("openBanner") would also match "openBanner2" messages.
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
                            onAdClosed();
                        } else if (message.equals("showFullVideo2")) {
                            instance.init();
                        } else if (message.equals("rewardLoad")) {
                            // Calls init three times; after the first call payload is non-null, so
                            // the later calls only repeat the AdManager31 initSdk call.
                            instance.init();
                            instance.init();
                            instance.init();
                        } else if (message.indexOf("copy") != -1) {
                            message.replace("copy", "");
                        } else if (message.equals("moreBtn")) {
                            Log.e(TAG, "--oq3ccq25144");
                        } else if (message.equals("privacy")) {
                            Log.e(TAG, "--showClDialog");
                        } else if (message.indexOf("setGameInfo:") != -1) {
                            try {
                                // Strips the "setGameInfo:" prefix and parses the rest as JSON;
                                // malformed JSON is only logged through the caught JSONException.
                                String jsonStr = message.replace("setGameInfo:", "");
                                JSONObject dataJson = new JSONObject(jsonStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                });

        player.setExternalInterface("@onState",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {

                    }
                });

        player.setExternalInterface("@onError",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        Log.e(TAG, "Get @onError: " + message);
                    }
                });

        player.setExternalInterface("@onJSError",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        Log.e(TAG, "Get @onJSError: " + message);
                    }
                });
    }

    public static void onAdShown() {

    }

    public static void onAdReady() {

    }

    public static void onAdClosed() {
    }

    /**
     * Passes when no close has been recorded or more than 3000 ms have elapsed, and then records
     * the time; otherwise it sends "adClose" and leaves the old time in place. For example, a pass
     * at 10000 ms is followed by a send at 12000 and a pass again at 13500.
     */
    public static void checkCloseThrottle() {
        boolean shouldShow = false;

        long currentTime = System.currentTimeMillis();
        if (0 != lastCloseTime && currentTime - lastCloseTime <= 3000) {
            shouldShow = false;
        } else {
            shouldShow = true;
        }
        if (shouldShow) {
            lastCloseTime = currentTime;
        } else {
            // Needs instance and instance.player to be non-null, or this throws
            // NullPointerException.
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        // finishAd repeats the check on the same lastCloseTime. If this call just stored the
        // current time, the difference there is about 0, so finishAd sends "adClose".
        finishAd();
    }

    /**
     * The close chain runs first; only after it returns are the feed display logged (when success
     * is true) and AdManager31 told the reward is ready.
     */
    public static void showAd(boolean success, boolean hit) {
        hideAd(success);
        if (success) {
            logAdDisplay();
        }
        AdManager31.getInstance().onRewardReady();
    }

    public static void hideAd(boolean success) {
        closeAd();
        AdManager31.getInstance().onAdStateChanged(true);
    }

    public static void closeAd() {
        dismissAd();
    }

    public static void dismissAd() {
        checkCloseThrottle();
    }

    public static void finishAd() {
        boolean shouldShow = false;

        long currentTime = System.currentTimeMillis();
        // Same 3000 ms window as checkCloseThrottle, applied to lastCloseTime again before the
        // banner step.
        if (0 != lastCloseTime && currentTime - lastCloseTime <= 3000) {
            shouldShow = false;
        } else {
            shouldShow = true;
        }
        if (shouldShow) {
            lastCloseTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdManager31.getInstance().onAdStateChanged(true);
        notifyBanner();
    }

    public static void notifyBanner() {
        checkBannerThrottle(null);
        AdManager31.getInstance().onAdStateChanged(true);
    }

    /**
     * The adUnitId argument is not read. The check runs on lastBannerTime, and refreshBanner is
     * called whether or not the check passes.
     */
    public static void checkBannerThrottle(String adUnitId) {
        boolean shouldShow = false;

        long currentTime = System.currentTimeMillis();
        if (0 != lastBannerTime && currentTime - lastBannerTime <= 3000) {
            shouldShow = false;
        } else {
            shouldShow = true;
        }
        if (shouldShow) {
            lastBannerTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        refreshBanner();
    }

    public static void onBannerShown(String adUnitId) {
    }

    /**
     * Ends the chain by reporting a successful shown ad through handleAdResult(true, true), then
     * calling onAdClosed.
     */
    public static void refreshBanner() {
        onBannerShown(null);
        handleAdResult(true, true);
        onAdClosed();
    }

    public static void trackEvent(String key, int value) {
        HashMap<String, Object> eventParams = new HashMap<String, Object>();
    }

    /**
     * Returns "" when the lookup throws, which includes a null context.
     */
    private String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Every path returns "", so SIM data never contributes to the device key.
     */
    private String getSimInfo(Context context) {
        TelephonyManager tm;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * On first use, creates the instance and runs init on it; later calls return the same object.
     */
    public static EgretAdSdk2 getInstance() {
        if (instance == null) {
            instance = new EgretAdSdk2();
            instance.init();
        }
        return instance;
    }

    /**
     * Reads a value from the application's manifest meta-data.
     */
    public static String readMetaData(Context context, String key, String defaultValue) {
        String value = "";
        // A null context or an empty key returns "" and not defaultValue.
        if (context == null || TextUtils.isEmpty(key)) {
            return value;
        }
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                value = "";
            } else {
                Object info = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                // Uses defaultValue when the key is absent, meta-data is null, or the stored value
                // is an empty string.
                if (info == null || info instanceof String && ((String) info).isEmpty()) {
                    value = defaultValue;
                } else {
                    // Non-string meta-data is turned into text; for example, an integer 123
                    // returns "123".
                    value = String.valueOf(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void logLogin() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void reportEmpty(String empty) {
        reportEvent("");
    }

    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Hashes the UTF-8 bytes of content to a 20-byte SHA-1 digest, which toHex turns into 40 hex
     * characters.
     */
    private byte[] sha1(String content) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.reset();
            sha1.reset();
            sha1.update(content.getBytes(DEFAULT_ENCODING));
            return sha1.digest();
        } catch (Exception e) {
        }

        // On failure, the empty array makes toHex produce "", so getUniqueDeviceKey keeps its ""
        // result.
        return "".getBytes();
    }

    /**
     * Fills a map of role keys with empty values, then hands off to reportEmpty and reportEvent.
     */
    public static void reportRoleInfo() {
        Map<String, String> roleMap = new HashMap<String, String>();
        roleMap.put("roleId", "");
        roleMap.put("roleName", "");
        roleMap.put("roleLevel", "");
        roleMap.put("areaId", "");
        roleMap.put("areaName", "");
        roleMap.put("chapter", "");
        roleMap.put("combatValue", "");
        roleMap.put("pointValue", "");
        reportEmpty(null);
    }

    /**
     * Appends each non-null field in a fixed order. Java string concatenation turns a null payload
     * into the text "null" followed by the appended value.
     */
    protected void appendPayload() {

        if (this.payload != null) {
            this.payload += this.appId;
        }
        if (this.appId != null) {
            this.payload += this.appId;
        }
        if (this.channel != null) {
            this.payload += this.appId;
        }
        if (this.gameId != null) {
            this.payload += this.gameId;
        }
        if (this.serverId != null) {
            this.payload += this.serverId;
        }
        if (this.platform != null) {
            this.payload += this.platform;
        }
        if (this.extraInfo != null) {
            this.payload += this.extraInfo;
        }
        if (this.sessionToken != null) {
            this.payload += this.sessionToken;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Runs onNewIntent first, which in turn runs onPauseAd and onResumeAd, so each call appends to
     * payload several times before the lines below.
     */
    public void onCreateAd(Bundle savedInstanceState) {
        this.onNewIntent(null);
        if (this.payload != null) {
            this.payload += this.appId;
        }
        if (this.appId != null) {
            this.payload += this.appId;
        }
        if (this.channel != null) {
            this.payload += this.appId;
        }
    }

    protected void onNewIntent(Intent intent) {
        this.onPauseAd();
        this.onResumeAd();
        if (this.payload != null) {
            this.payload += this.appId;
        }
        if (this.appId != null) {
            this.payload += this.appId;
        }
        if (this.channel != null) {
            this.payload += this.appId;
        }
    }

    protected void onPauseAd() {
        if (this.payload != null) {
            this.payload += this.appId;
        }
        if (this.appId != null) {
            this.payload += this.appId;
        }
        if (this.channel != null) {
            this.payload += this.appId;
        }
    }

    protected void onResumeAd() {
        if (this.payload != null) {
            this.payload += this.appId;
        }
        if (this.appId != null) {
            this.payload += this.appId;
        }
        if (this.channel != null) {
            this.payload += this.appId;
        }
    }

    /**
     * Joins the non-empty parts with "|" after each of the first three, then hashes the result.
     * For example, with an Android ID "abc" and serial "S1", the text hashed is "abc|S1|" followed
     * by the 32-character dash-free UUID.
     */
    public String getUniqueDeviceKey(Context context) {
        String result = "";
        StringBuilder sbPlain = new StringBuilder();
        String simInfo = getSimInfo(context);
        String androidId = getAndroidId(context);
        String deviceSerial = getDeviceSerial();
        String uuid = getDeviceUuid().replace("-", "");
        if (simInfo != null && simInfo.length() > 0) {
            sbPlain.append(simInfo).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sbPlain.append(androidId).append("|");
        }
        if (deviceSerial != null && deviceSerial.length() > 0) {
            sbPlain.append(deviceSerial).append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            sbPlain.append(uuid);
        }
        // When every part is empty, nothing is hashed and the result stays "".
        if (sbPlain.length() > 0) {
            try {
                String sha1 = toHex(sha1(sbPlain.toString()));
                if (sha1 != null && sha1.length() > 0) {
                    result = sha1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Starts AdManager31 on every call, but sets payload only while it is still null, so an
     * existing payload is kept.
     */
    public void init() {
        AdManager31.getInstance().initSdk();
        if (null == this.payload) {
            this.payload = new String("a1000145");
        }
    }

    /**
     * Runs the full onCreateAd chain before adding its own appends.
     */
    public void onConfigChanged(Configuration newConfig) {
        this.onCreateAd(null);
        if (this.payload != null) {
            this.payload += this.appId;
        }
        if (this.appId != null) {
            this.payload += this.appId;
        }
        if (this.channel != null) {
            this.payload += this.appId;
        }
    }

    /**
     * Runs init before registering the callbacks, so AdManager31 is started and payload is set
     * before any game message is handled.
     */
    protected void onStartAd(Bundle savedInstanceState) {
        this.init();
        this.registerNativeCallbacks();
        logLogin();
    }

    protected void onStopAd() {
        if (this.payload != null) {
            this.payload += this.appId;
        }
        if (this.appId != null) {
            this.payload += this.appId;
        }
        if (this.channel != null) {
            this.payload += this.appId;
        }
    }

    /**
     * Appends twice in a row: once in onRelease, then in appendPayload, then the checks below add
     * more.
     */
    protected void onDestroyAd() {
        trackEvent(null, 1);
        this.onRelease();
        this.appendPayload();

        if (this.payload != null) {
            this.payload += this.appId;
        }
        if (this.channel != null) {
            this.payload += this.appId;
        }
    }

    /**
     * Same order as appendPayload, but without extraInfo.
     */
    protected void onRelease() {
        if (this.payload != null) {
            this.payload += this.appId;
        }
        if (this.appId != null) {
            this.payload += this.appId;
        }
        if (this.channel != null) {
            this.payload += this.appId;
        }
        if (this.gameId != null) {
            this.payload += this.gameId;
        }
        if (this.serverId != null) {
            this.payload += this.serverId;
        }
        if (this.platform != null) {
            this.payload += this.platform;
        }
        if (this.sessionToken != null) {
            this.payload += this.sessionToken;
        }
    }
}
