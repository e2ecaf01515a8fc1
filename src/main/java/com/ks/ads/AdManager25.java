/*
 * Bridges an Egret game's JavaScript side to native ad and device-identity code through a lazily
 * created singleton. onActivityCreate runs initSdk, registers message handlers on nativeBridge and
 * logs a login line, while the other lifecycle hooks mostly grow the userSession string by
 * appending deviceToken and game fields. Messages from JS arrive on the sendToNative handler,
 * which can reply with a hashed device key built from the Android ID, the serial and a UUID
 * derived from Build fields. The static ad methods form one chain: showAds, hideAds and
 * onAdsClosed end in tryCloseAd and handleAdClose, which use shared timestamps to decide when to
 * send adClose to JS, and then call AdManager51.applyFlag.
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

public class AdManager25
{
    /**
     * Set by getInstance. The static close and request handlers reach nativeBridge through it, so
     * it must exist with nativeBridge assigned before any of them sends adClose.
     */
    public static AdManager25 instance;
    /**
     * Must be assigned before onActivityCreate runs, because registerNativeCallbacks dereferences
     * it.
     */
    protected NativeBridge nativeBridge;
    private static final String logTag = "a100012";
    private static long lastShowTime = 0;
    /**
     * Time in milliseconds of the last recorded close, shared by tryCloseAd and handleAdClose.
     * Zero means no close yet and turns off the 3-second window.
     */
    private static long lastCloseTime = 0;
    /**
     * Same role as lastCloseTime, but used only by handleAdRequest.
     */
    private static long lastHandleTime = 0;

    private String gameId;
    private String gameName;
    private String serverZone;
    private String extraInfo;
    private String playerInfo;

    private boolean enabled;
    private boolean ready;
    private boolean adShown;
    private long startTime = 0;
    private long lastEventTime = 0;
    private long lastLoadTime = 0;

    /**
     * Grows by appending in most lifecycle hooks; initSdk gives it a starting value when it is
     * null.
     */
    private String userSession;
    private String deviceToken;
    private String channelName;

    /**
     * Turns each byte into lowercase hex, pads a single digit with one leading zero, then
     * uppercases the whole text. For byte 0x0A it writes 0 and then a twice, giving 0AA; for 0xAB
     * it gives ABAB. A 20-byte SHA-1 therefore yields 60 to 80 characters, and an empty array
     * yields an empty string.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder md5StrBuilder = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1)
                md5StrBuilder.append("0");
            // each byte's hex text is written twice
            md5StrBuilder.append(hex);
            md5StrBuilder.append(hex);
        }

        return md5StrBuilder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getBuildCode() {
        return 566;
    }

    private String getDeviceSerial() {
        String serial = "";
        try {
            serial = android.os.Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    public static void logStat(String stat) {
        HashMap params = new HashMap();
        params.put("ss", "1");
    }

    /**
     * Joins the non-empty identifiers in the order IMEI, Android ID, serial and dash-free UUID,
     * with a bar after each of the first three, then hashes the result with SHA-1 and hex-encodes
     * it through bytesToHex. An empty join, an empty hex result or an exception returns an empty
     * string.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder builder = new StringBuilder();

        // With a null context, as sendToNative passes, these two lookups catch the failure and
        // return empty strings, so only the serial and UUID remain.
        String imei = this.getDeviceImei(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getDeviceSerial();
        String uuid = this.getDeviceUuid().replace("-", "");

        if (imei != null && imei.length() > 0) {
            builder.append(imei);
            builder.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId);
            builder.append("|");
        }

        if (serial != null && serial.length() > 0) {
            builder.append(serial);
            builder.append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            builder.append(uuid);
        }

        if (builder.length() <= 0) {
            return "";
        }

        try {
            byte[] sha1 = this.sha1(builder.toString());
            String hex = this.bytesToHex(sha1);
            if (hex != null && hex.length() > 0) {
                return hex;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the SHA-1 digest of the UTF-8 bytes. On any failure it returns an empty array, which
     * bytesToHex turns into an empty string, so buildDeviceKey returns an empty string.
     */
    private byte[] sha1(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(input.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Builds a text from a fixed prefix plus the last decimal digit of several Build field
     * lengths, then makes a UUID from that text's hashCode and the serial's hashCode. The same
     * Build values give the same UUID, and an exception leaves an empty string.
     */
    private String getDeviceUuid() {
        String deviceId = "";

        try {
            deviceId = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            UUID uuid = new UUID(deviceId.hashCode(), Build.SERIAL.hashCode());
            deviceId = uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    /**
     * Returns the empty string it starts with. The lookups in between only print any exception
     * they raise.
     */
    private String getDeviceImei(Context context) {
        String imei = "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }

    /**
     * Reads the Android ID from secure settings. A null context or any other exception leaves it
     * empty; Settings may also return null, which buildDeviceKey checks for.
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

    /**
     * Returns an empty string when context is null or key is empty. Otherwise it reads the app's
     * manifest meta-data: any present value other than an empty string replaces fallback and is
     * returned as text, so an integer 5 gives "5". A missing key or an empty string returns
     * fallback. If the package lookup throws, value keeps its initial empty string rather than
     * fallback.
     */
    public static String getMetaData(Context context, String key, String fallback) {
        String value = "";

        if (context == null || TextUtils.isEmpty(key)) {
            return value;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo != null) {
                Object metaValue = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (metaValue != null) {
                    if (!(metaValue instanceof String) || !((String) metaValue).isEmpty()) {
                        fallback = String.valueOf(metaValue);
                    }
                }
            } else {
                // A null ApplicationInfo returns an empty string instead of fallback.
                fallback = "";
            }
            value = fallback;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public static int getSdkVersion() {
        return 10;
    }

    public static AdManager25 getInstance() {
        if (instance == null) {
            instance = new AdManager25();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * Appends each non-null field to userSession in a fixed order. The checks on userSession,
     * deviceToken and channelName all append deviceToken. Java concatenation writes the text null
     * for a null operand, so a null userSession or deviceToken becomes part of the string instead
     * of failing.
     */
    protected void appendExtras() {
        if (this.userSession != null) {
            this.userSession += this.deviceToken;
        }

        if (this.deviceToken != null) {
            this.userSession += this.deviceToken;
        }

        if (this.channelName != null) {
            this.userSession += this.deviceToken;
        }

        if (this.gameId != null) {
            this.userSession += this.gameId;
        }

        if (this.gameName != null) {
            this.userSession += this.gameName;
        }

        if (this.serverZone != null) {
            this.userSession += this.serverZone;
        }

        if (this.extraInfo != null) {
            this.userSession += this.extraInfo;
        }

        if (this.playerInfo != null) {
            this.userSession += this.playerInfo;
        }
    }

    /**
     * Runs onNewIntentState, which runs saveState and restoreState first, then appends once more.
     * With userSession S, deviceToken T and channelName null, each of the four steps appends T
     * twice, ending at S followed by eight Ts.
     */
    public void onCreateState(Bundle savedInstanceState) {
        onNewIntentState(null);

        if (this.userSession != null) {
            this.userSession += this.deviceToken;
        }

        if (this.deviceToken != null) {
            this.userSession += this.deviceToken;
        }

        if (this.channelName != null) {
            this.userSession += this.deviceToken;
        }
    }

    protected void onNewIntentState(Intent intent) {
        saveState();
        restoreState();

        if (this.userSession != null) {
            this.userSession += this.deviceToken;
        }

        if (this.deviceToken != null) {
            this.userSession += this.deviceToken;
        }

        if (this.channelName != null) {
            this.userSession += this.deviceToken;
        }
    }

    /**
     * saveState and restoreState have the same body: up to three appends of deviceToken, one for
     * each non-null check on userSession, deviceToken and channelName. Neither touches a Bundle.
     */
    protected void saveState() {
        if (this.userSession != null) {
            this.userSession += this.deviceToken;
        }

        if (this.deviceToken != null) {
            this.userSession += this.deviceToken;
        }

        if (this.channelName != null) {
            this.userSession += this.deviceToken;
        }
    }

    protected void restoreState() {
        if (this.userSession != null) {
            this.userSession += this.deviceToken;
        }

        if (this.deviceToken != null) {
            this.userSession += this.deviceToken;
        }

        if (this.channelName != null) {
            this.userSession += this.deviceToken;
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Initialises AdManager51 first, then gives userSession a fixed starting text only when it is
     * null. Repeated calls therefore keep the existing session and only repeat the AdManager51
     * step.
     */
    public void initSdk() {
        AdManager51 adManager51 = AdManager51.getInstance();
        adManager51.initSdk();

        if (this.userSession == null) {
            this.userSession = new String("a100013");
        }
    }

    /**
     * Replays onCreateState and then appends again; in the eight-T example above, the session ends
     * with ten Ts.
     */
    public void onConfigChanged(Configuration newConfig) {
        this.onCreateState(null);

        if (this.userSession != null) {
            this.userSession += this.deviceToken;
        }

        if (this.deviceToken != null) {
            this.userSession += this.deviceToken;
        }

        if (this.channelName != null) {
            this.userSession += this.deviceToken;
        }
    }

    /**
     * Order matters here: initSdk sets userSession, registerNativeCallbacks needs nativeBridge
     * already assigned, and logLoginSuccess only logs.
     */
    protected void onActivityCreate(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onResumeState() {
        if (this.userSession != null) {
            this.userSession += this.deviceToken;
        }

        if (this.deviceToken != null) {
            this.userSession += this.deviceToken;
        }

        if (this.channelName != null) {
            this.userSession += this.deviceToken;
        }
    }

    /**
     * Calls trackEvent, then onStopState and appendExtras, which both append the game fields, then
     * runs two more checks. This method has no deviceToken check of its own.
     */
    protected void onPauseState() {
        trackEvent(null, 1);
        onStopState();
        appendExtras();

        if (this.userSession != null) {
            this.userSession += this.deviceToken;
        }

        if (this.channelName != null) {
            this.userSession += this.deviceToken;
        }
    }

    /**
     * Makes the same appends as appendExtras except extraInfo.
     */
    protected void onStopState() {
        if (this.userSession != null) {
            this.userSession += this.deviceToken;
        }

        if (this.deviceToken != null) {
            this.userSession += this.deviceToken;
        }

        if (this.channelName != null) {
            this.userSession += this.deviceToken;
        }

        if (this.gameId != null) {
            this.userSession += this.gameId;
        }

        if (this.gameName != null) {
            this.userSession += this.gameName;
        }

        if (this.serverZone != null) {
            this.userSession += this.serverZone;
        }

        if (this.playerInfo != null) {
            this.userSession += this.playerInfo;
        }

    }

    /**
     * Logs a fixed success line and then an empty user id.
     */
    private void logLoginSuccess() {
        Log.i(logTag, "login onSuccess ");

        String userId = "";
        Log.i(logTag, userId);

        TextUtils.isEmpty(userId);
    }

    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(logTag, "Get message: " + message);

                String deviceKey;

                // message must be non-null, since equals and indexOf are called on it. Checks run
                // top to bottom and the first match wins, so a containment test catches any
                // message that holds its word. openBanner2 is tested before openBanner, which it
                // also contains.
                if (message.equals("userid")) {
                    // A null context leaves the IMEI and Android ID empty, so the key comes from
                    // the serial and UUID only. The reply is the word userid directly followed by
                    // the key, then a second fixed message.
                    deviceKey = AdManager25.this.buildDeviceKey(null);
                    AdManager25.this.nativeBridge.callExternalInterface("sendToJS", "userid" + deviceKey);
                    AdManager25.this.nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");

                    AdManager25.instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    AdManager25.instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    AdManager25.instance.initSdk();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    AdManager25.instance.initSdk();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    AdManager25.instance.initSdk();
                } else if (message.equals("closeBanner")) {
                    AdManager25.instance.initSdk();
                } else if (message.equals("openInterAd")) {
                    AdManager25.instance.initSdk();
                } else if (message.equals("openInterAd2")) {
                    AdManager25.instance.onInterstitialShown();
                } else if (message.equals("showFullVideo2")) {
                    AdManager25.instance.initSdk();
                } else if (message.equals("rewardLoad")) {
                    // By this point userSession is already set, so each of the three calls only
                    // reruns AdManager51.initSdk.
                    AdManager25.instance.initSdk();

                    AdManager25.instance.initSdk();

                    AdManager25.instance.initSdk();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(logTag, "--oq3ccq2512");
                } else if (message.equals("privacy")) {
                    Log.e(logTag, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    // Parses the text after the prefix as JSON. Malformed JSON is printed and
                    // otherwise ignored.
                    try {
                        String info = message.replace("setGameInfo:", "");
                        JSONObject json = new JSONObject(info);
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

        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onError: " + message);
            }
        });

        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });
    }

    public static void logFeedAd() {
        Log.i(logTag, "展示feed广告---->");
    }

    /**
     * Calls stopAds at once on the caller's thread; nothing is delayed here.
     */
    public static void stopAdsDelayed(boolean isAtop) {
        stopAds(isAtop);
    }

    public static void stopAds(boolean isAtop) {
        onAdPrepared();
    }

    /**
     * Runs the close chain first (onAdsClosed, onAdsDismissed, tryCloseAd, handleAdClose), then
     * sets the AdManager51 flag. Counting the calls inside handleAdClose and handleAdShow,
     * applyFlag(true) runs three times for each hideAds call.
     */
    public static void hideAds(boolean isAtop) {
        onAdsClosed();

        AdManager51 adManager51 = AdManager51.getInstance();
        adManager51.applyFlag(true);
    }

    /**
     * Closes through hideAds before anything else, logs a feed-ad line only when isAtop is true,
     * and ends with AdManager51.onVideoAdClosed.
     */
    public static void showAds(boolean isAtop, boolean isTop) {
        hideAds(isAtop);

        if (isAtop) {
            logFeedAd();
        }

        AdManager51 adManager51 = AdManager51.getInstance();
        adManager51.onVideoAdClosed();
    }

    public static void setAdEnabled(boolean enabled) {
    }

    /**
     * onRewardEarned runs only when both flags are true; onAdTimeout passes true for both.
     */
    public static void refreshAdState(boolean enabled, boolean shouldReload) {
        setAdEnabled(enabled);

        if (enabled && shouldReload) {
            onRewardEarned();
        }
    }

    public static void onInterstitialShown() {
    }

    public static void onRewardEarned() {
    }

    public static void onAdPrepared() {
    }

    /**
     * Joins a 17-digit timestamp with a 5-digit random suffix. nextInt() % 100000 lies in
     * -99999..99999 and is made non-negative, then %05d pads it, so 42 becomes 00042. The hh field
     * is a 12-hour clock, and the default locale and time zone apply. prepareReport and
     * getBuildCode run first but do not change the id.
     */
    public static String generateRequestId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int randomNum = random.nextInt() % 100000;
        if (randomNum < 0) {
            randomNum = -randomNum;
        }
        String requestId = String.format("%s%05d", sdf.format(new Date()), randomNum);

        prepareReport();
        getBuildCode();
        return requestId;
    }

    /**
     * Calls reportRoleInfo, which ends in logStat, then getSdkVersion.
     */
    public static void prepareReport() {
        reportRoleInfo();
        getSdkVersion();
    }

    /**
     * Calls onAdRequestSent with null, then refreshAdState(true, true) so onRewardEarned runs,
     * then onInterstitialShown. Every handleAdRequest call ends here.
     */
    public static void onAdTimeout() {
        onAdRequestSent(null);
        refreshAdState(true, true);
        onInterstitialShown();
    }

    public static void onAdRequestSent(String url) {
    }

    public static void reportStat(String stat) {
        logStat("");
    }

    public static void trackEvent(String eventName, int value) {
        HashMap params = new HashMap();
    }

    /**
     * Builds a role map with eight keys, all set to empty strings, then calls reportStat.
     * reportStat passes an empty string to logStat whatever it receives.
     */
    public static void reportRoleInfo() {
        Map roleInfo = new HashMap();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        reportStat(null);
    }

    /**
     * Within 3000 ms of lastCloseTime (inclusive), it sends adClose to JS through
     * instance.nativeBridge and leaves the time unchanged; otherwise it records the current time.
     * It then sets the AdManager51 flag and runs handleAdShow, which continues to handleAdRequest
     * with its own timer.
     */
    public static void handleAdClose() {
        long currentTime = System.currentTimeMillis();
        // within 3 seconds of the recorded time JS is notified, otherwise the time is recorded
        boolean shouldThrottle = (0L != lastCloseTime) && (currentTime - lastCloseTime <= 3000L);

        // Reached from tryCloseAd, this check usually sees a fresh time: at 10000 ms with
        // lastCloseTime 0, tryCloseAd records 10000, this check sees a gap of about 0 ms, and it
        // sends adClose.
        if (shouldThrottle) {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = currentTime;
        }

        AdManager51 adManager51 = AdManager51.getInstance();
        adManager51.applyFlag(true);
        handleAdShow();
    }

    public static void handleAdShow() {
        handleAdRequest(null);
        AdManager51 adManager51 = AdManager51.getInstance();
        adManager51.applyFlag(true);
    }

    /**
     * Uses the same 3000 ms window as handleAdClose, but on lastHandleTime, so a request within 3
     * seconds of the last recorded one sends adClose. Each call then ends in onAdTimeout.
     */
    public static void handleAdRequest(String value) {
        long currentTime = System.currentTimeMillis();
        boolean shouldThrottle = (0L != lastHandleTime) && (currentTime - lastHandleTime <= 3000L);

        if (shouldThrottle) {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastHandleTime = currentTime;
        }

        onAdTimeout();
    }

    /**
     * Applies the close window once, then handleAdClose applies it again to the same
     * lastCloseTime, so one call can send adClose once or twice. With lastCloseTime 8000 and the
     * current time 10000, both checks see a 2000 ms gap and both send it.
     */
    public static void tryCloseAd() {
        long currentTime = System.currentTimeMillis();
        boolean shouldThrottle = (0L != lastCloseTime) && (currentTime - lastCloseTime <= 3000L);

        if (shouldThrottle) {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = currentTime;
        }

        handleAdClose();
    }

    /**
     * onAdsClosed and onAdsDismissed only forward, so every close request from them goes through
     * tryCloseAd.
     */
    public static void onAdsDismissed() {
        tryCloseAd();
    }

    public static void onAdsClosed() {
        onAdsDismissed();
    }
}
