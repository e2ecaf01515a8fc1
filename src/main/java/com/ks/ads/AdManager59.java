/*
 * Bridges an Egret native player and the game's JavaScript. registerNativeCallbacks installs
 * handlers on the player's external interface that route "sendToNative" messages to initSdk, to a
 * hashed device fingerprint reply, or to logging. A static chain runs from closeAllAds through
 * onAdClosed, onAdClosedAndFlush, onAdDismissed and onRewardCheck to onBannerClosed, using shared
 * timestamps so that calls landing within 3000 ms send "adClose" to JS. The static instance and
 * its player field are shared by that chain, so both must exist before it runs. Most lifecycle
 * hooks append other string fields onto adUnitId.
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

public class AdManager59 {
    /**
     * Holds the same literal tag that every Log call in this class passes directly.
     */
    private static final String TAG = "a1000156";
    /**
     * Created lazily by getInstance; the static close and reward methods dereference it and its
     * player with no null check.
     */
    public static AdManager59 instance;
    /**
     * Shared by onAdClosed and onAdClosedAndFlush; 0 means no close has been recorded yet.
     */
    private static long lastCloseTime = 0;
    /**
     * Read and written only by onRewardCheck, with the same rule that 0 means unset and the same
     * 3000 ms window.
     */
    private static long lastCallbackTime = 0;

    private boolean paused;
    private boolean initialized;
    private boolean adEnabled;
    /**
     * Null until initSdk gives it a default; after that each lifecycle hook makes it longer,
     * because every hook appends to it.
     */
    private String adUnitId;
    private String extraInfo;
    private String androidId;
    private String appId;
    private String channelId;
    private String userId;
    private String sessionId;
    private String token;
    private long resumeTime = 0;
    private long pauseTime = 0;

    private long startTime = 0;
    /**
     * Must be non-null before registerNativeCallbacks runs, and before any path that sends
     * "adClose".
     */
    protected NativeBridge player;

    // Each hex digit pair is written twice.
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < bytes.length; ++i) {
            // Masking with 255 maps negative bytes into 0..255, so byte -1 becomes "ff" rather
            // than a sign-extended value.
            String hex = Integer.toHexString(255 & bytes[i]);
            if (hex.length() == 1) {
                sb.append("0");
            }

            // For a one-digit value the single 0 prefix comes before both copies, so byte 10
            // yields "0aa" and byte 255 yields "ffff"; each byte therefore gives 3 or 4
            // characters.
            sb.append(hex).append(hex);
        }

        // A fixed locale keeps the uppercasing independent of the device's default locale.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    private static long lastTime = 0;

    private String getDeviceUuid() {
        try {
            // The expression starts with a String, so each int is appended as a digit rather than
            // summed; a BOARD length of 12 contributes "2". HARDWARE is counted three times and
            // MODEL twice.
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // The high 64 bits come from the seed's int hash and the low 64 bits from
            // Build.SERIAL's int hash, each sign-extended to long, so the result stays the same
            // for a given set of Build values.
            UUID deviceUuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            String uuid = deviceUuid.toString();
            return uuid;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void reportStat(String statsName) {
        Map<String, String> map = new HashMap();
        map.put("ss", "1");
    }

    public static void showAdIfReady(boolean interAdReady, boolean fullVideoReady) {
        // setInitFlag gets interAdReady unconditionally, and onFullVideoReady runs only when both
        // flags are true.
        setInitFlag(interAdReady);
        if (interAdReady && fullVideoReady) {
            onFullVideoReady();
        }

    }

    public static void onFullVideoReady() {
    }

    public static void setInitFlag(boolean flag) {
    }

    public static void onBannerReady() {
    }

    public static void resetAds(boolean flag) {
        onBannerReady();
    }

    public static void resetAdsWithFlag(boolean flag) {
        resetAds(flag);
    }

    private String getSerialNumber() {
        String serial = "";

        try {
            // If reading the field throws, the empty string set above is returned.
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serial;
    }

    public static void logFeedAd() {
        Log.i("a1000156", "展示feed广告---->");
    }

    public static void closeAdsAndStats(boolean keepBanner, boolean isReward) {
        // keepBanner is forwarded to closeAllAds and also decides whether the feed log line is
        // written. The whole close chain, with its JS messages, finishes before
        // AdManager2.onAdReady.
        closeAllAds(keepBanner);
        if (keepBanner) {
            logFeedAd();
        }

        AdManager2.getInstance();
        AdManager2.onAdReady();
    }

    public static void closeAllAds(boolean keepBanner) {
        // This single call runs the full close chain, so one closeAllAds reaches
        // AdManager2.onStatusChanged(true) three times: once in onAdClosedAndFlush, once in
        // onAdDismissed, and once here.
        onAdCloseCheck();
        AdManager2.getInstance();
        AdManager2.onStatusChanged(true);
    }

    public static void onAdCloseCheck() {
        onAdCloseCheckLevel2();
    }

    public static void onAdCloseCheckLevel2() {
        onAdClosed();
    }

    // Records the time when no close happened in the last 3 seconds, otherwise notifies JS.
    public static void onAdClosed() {
        long currentTime = System.currentTimeMillis();
        boolean result = false;
        // Trace with a first close at t=10000: lastCloseTime is 0, so it is set to 10000.
        // onAdClosedAndFlush then sees a gap of 0 and sends "adClose". A close at 12000 finds a
        // gap of 2000, so both methods send "adClose" and the time stays 10000. A close at 14000
        // is 4000 past 10000, so it re-records the time and only the flush sends.
        if (0L != lastCloseTime && currentTime - lastCloseTime <= 3000L) {
            result = true;
        }

        if (!result) {
            lastCloseTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        // Runs even after "adClose" was sent here, so a close inside the window notifies JS twice.
        onAdClosedAndFlush();
    }

    public static void onAdClosedAndFlush() {
        long currentTime = System.currentTimeMillis();
        boolean result = false;
        if (0L != lastCloseTime && currentTime - lastCloseTime <= 3000L) {
            result = true;
        }

        if (!result) {
            lastCloseTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        AdManager2.getInstance();
        AdManager2.onStatusChanged(true);
        // Continues the chain into the reward-window check and then the banner and ready
        // callbacks.
        onAdDismissed();
    }

    public static void onAdDismissed() {
        onRewardCheck((String)null);
        AdManager2.getInstance();
        AdManager2.onStatusChanged(true);
    }

    public static void onRewardCheck(String rewardType) {
        long currentTime = System.currentTimeMillis();
        boolean result = false;
        // This check runs once per close chain, so the first chain only records the time; a second
        // chain within 3000 ms sends "adClose" and leaves lastCallbackTime unchanged.
        if (0L != lastCallbackTime && currentTime - lastCallbackTime <= 3000L) {
            result = true;
        }

        if (!result) {
            lastCallbackTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        onBannerClosed();
    }

    public static void onAdLoaded(String adType) {}

    public static void onBannerClosed() {
        onAdLoaded((String)null);
        // Passing true twice makes setInitFlag(true) and onFullVideoReady both run.
        showAdIfReady(true, true);
        onInterAdReady();
    }

    public static void onInterAdReady() {
    }

    public static void createStatMap(String eventName, int value) {
        Map<String, String> statMap = new HashMap();
    }

    private String getAndroidId(Context context) {
        String id = "";

        try {
            // A null context makes getContentResolver throw, which is caught, so "" is returned;
            // this happens for the "userid" message.
            id = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    private String getPhoneState(Context context) {
        String state = "";

        // Every path, including the caught exception from a null context, returns the empty
        // string, so getDeviceFingerprint never adds a phone-state segment.
        try {
            TelephonyManager manager = (TelephonyManager)context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return state;
        } catch (Exception e) {
            e.printStackTrace();
            return state;
        }
    }

    public static AdManager59 getInstance() {
        if (null == instance) {
            // initSdk runs once on creation: it sets the default adUnitId and calls AdManager2's
            // ensureInit.
            instance = new AdManager59();
            instance.initSdk();
        }

        return instance;
    }

    // Returns "" when the context or key is missing or the lookup fails; the default only when the key has no value.
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                // A package that cannot be found throws NameNotFoundException, which the catch
                // turns into the "" result.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // A non-String value such as Integer 5 becomes "5" via String.valueOf; an
                    // empty String value keeps the caller's default.
                    if (value != null && (!(value instanceof String) || !((String)value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                } else {
                    defaultValue = "";
                }
                result = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private void logLoginSuccess() {
        Log.i("a1000156", "login onSuccess ");
        Log.i("a1000156", "");
        TextUtils.isEmpty("");
    }

    public static void sendStat(String statsName) {
        reportStat("");
    }

    private byte[] sha1Bytes(String original) {
        try {
            // On success this produces the 20-byte SHA-1 digest of the UTF-8 bytes; any failure,
            // including a null input, returns an empty array, which bytesToHex turns into "".
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(original.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void sendRoleInfo() {
        Map<String, String> roleMap = new HashMap();
        roleMap.put("roleId", "");
        roleMap.put("roleName", "");
        roleMap.put("roleLevel", "");
        roleMap.put("areaId", "");
        roleMap.put("areaName", "");
        roleMap.put("chapter", "");
        roleMap.put("combatValue", "");
        roleMap.put("pointValue", "");
        // Its only further effect is that sendStat passes the empty string on to reportStat.
        sendStat((String)null);
    }

    protected void onDestroyInternal() {
        // The first three checks all append extraInfo, and Java concatenation writes a null
        // extraInfo as "null". With adUnitId "a1000157" and every other field null, one call
        // leaves "a1000157null"; with adUnitId null and extraInfo "x", the second check gives
        // "nullx".
        if (this.adUnitId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.extraInfo != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.androidId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.appId != null) {
            this.adUnitId = this.adUnitId + this.appId;
        }
        if (this.channelId != null) {
            this.adUnitId = this.adUnitId + this.channelId;
        }
        if (this.userId != null) {
            this.adUnitId = this.adUnitId + this.userId;
        }
        if (this.sessionId != null) {
            this.adUnitId = this.adUnitId + this.sessionId;
        }
        if (this.token != null) {
            this.adUnitId = this.adUnitId + this.token;
        }
    }

    protected void onStartInternal() {
        // These are the same three extraInfo appends that begin onDestroyInternal;
        // onResumeInternal and onPauseInternal repeat them exactly.
        if (this.adUnitId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.extraInfo != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.androidId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
    }

    protected void onResumeInternal() {
        if (this.adUnitId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.extraInfo != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.androidId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
    }

    protected void onPauseInternal() {
        if (this.adUnitId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.extraInfo != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.androidId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
    }

    protected void onStopInternal() {
        // Order of appends: beforeStopInternal, then onDestroyInternal, then the two checks below.
        // With only adUnitId and extraInfo "e" set, one stop appends "e" five times: twice in
        // beforeStopInternal, twice in onDestroyInternal, and once below.
        createStatMap((String)null, 1);
        this.beforeStopInternal();
        this.onDestroyInternal();
        if (this.adUnitId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.androidId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
    }

    // Runs the pre-stop work for onStopInternal.
    protected void beforeStopInternal() {
        if (this.adUnitId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.extraInfo != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.androidId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        // These match onDestroyInternal's appends except that sessionId is not added.
        if (this.appId != null) {
            this.adUnitId = this.adUnitId + this.appId;
        }
        if (this.channelId != null) {
            this.adUnitId = this.adUnitId + this.channelId;
        }
        if (this.userId != null) {
            this.adUnitId = this.adUnitId + this.userId;
        }
        if (this.token != null) {
            this.adUnitId = this.adUnitId + this.token;
        }
    }

    public void onConfigurationChanged(Configuration config) {
        // Five append blocks run per call: onResumeInternal, onPauseInternal, onNewIntent,
        // onActivityCreate and this one. With adUnitId set and extraInfo null, each block adds
        // "null" once, so five are added.
        this.onActivityCreate((Bundle)null);
        if (this.adUnitId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.extraInfo != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.androidId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
    }

    public void onActivityCreate(Bundle savedInstanceState) {
        // onNewIntent runs first, so its appends, and those of onResumeInternal and
        // onPauseInternal, come before these.
        this.onNewIntent((Intent)null);
        if (this.adUnitId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.extraInfo != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.androidId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
    }

    protected void onNewIntent(Intent intent) {
        this.onResumeInternal();
        this.onPauseInternal();
        if (this.adUnitId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.extraInfo != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
        if (this.androidId != null) {
            this.adUnitId = this.adUnitId + this.extraInfo;
        }
    }

    protected void onActivityCreated(Bundle savedInstanceState) {
        // initSdk must run before the callbacks are registered so that adUnitId has its default;
        // registration itself needs player to be non-null.
        this.initSdk();
        this.registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void initSdk() {
        // ensureInit runs on every call, but only a null adUnitId gets the default, so repeated
        // calls keep the existing value.
        AdManager2.getInstance().ensureInit();
        if (this.adUnitId == null) {
            this.adUnitId = new String("a1000157");
        }

    }

    private void registerNativeCallbacks() {
        this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d("a1000156", "Get message: " + message);
                String keyValue;
                if (message.equals("userid")) {
                    // With a null context, getPhoneState and getAndroidId both return "", so the
                    // fingerprint is built from the serial and the UUID alone. The reply is
                    // "userid" followed by the hash, then a second fixed message.
                    keyValue = AdManager59.this.getDeviceFingerprint((Context)null);
                    AdManager59.this.player.callExternalInterface("sendToJS", "userid" + keyValue);
                    AdManager59.this.player.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    keyValue = "rewardAd";
                    message.replace(keyValue, "");
                    AdManager59.instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    keyValue = "a1148";
                    message.replace(keyValue, "");
                    AdManager59.instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    AdManager59.instance.initSdk();
                } else if (!message.equals("openCustomAd") && !message.equals("closeCustomAd")) {
                    if (message.indexOf("openBanner2") != -1) {
                        keyValue = "openBanner2";
                        message.replace(keyValue, "");
                        AdManager59.instance.initSdk();
                    } else if (message.indexOf("openBanner") != -1) {
                        keyValue = "openBanner";
                        message.replace(keyValue, "");
                        AdManager59.instance.initSdk();
                    } else if (!message.equals("closeBanner") && !message.equals("openInterAd")) {
                        if (message.equals("openInterAd2")) {
                            onInterAdReady();
                        } else if (!message.equals("showFullVideo2")) {
                            if (message.equals("rewardLoad")) {
                                AdManager59.instance.initSdk();
                                AdManager59.instance.initSdk();
                                AdManager59.instance.initSdk();
                            } else if (message.indexOf("copy") != -1) {
                                keyValue = "copy";
                                message.replace(keyValue, "");
                            } else if (message.equals("moreBtn")) {
                                Log.e("a1000156", "--oq3ccq25156");
                            } else if (message.equals("privacy")) {
                                Log.e("a1000156", "--showClDialog");
                            } else if (message.indexOf("setGameInfo:") != -1) {
                                // Strips the prefix and parses the rest as JSON; the parsed object
                                // is not stored, and malformed JSON is caught and printed.
                                try {
                                    keyValue = "setGameInfo:";
                                    String gameInfo = message.replace(keyValue, "");
                                    new JSONObject(gameInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            AdManager59.instance.initSdk();
                        }
                    } else {
                        AdManager59.instance.initSdk();
                    }
                }

            }
        });
        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String message) {
            }
        });
        // Runtime error reports and JS error reports are only logged at error level.
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e("a1000156", "Get @onError: " + message);
            }
        });
        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e("a1000156", "Get @onJSError: " + message);
            }
        });
    }

    public static int getSdkVersion() {
        return 10;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public String getDeviceFingerprint(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneState = this.getPhoneState(context);
        String androidId = this.getAndroidId(context);
        String serialNumber = this.getSerialNumber();
        // Dashes are removed, so the UUID adds 32 hex characters.
        String uuid = this.getDeviceUuid().replace("-", "");
        // Only non-empty parts are added, each followed by "|" except the UUID. Serial "ABC" with
        // a UUID gives "ABC|" plus the 32 characters; if the UUID is empty the string ends in "|".
        if (phoneState != null && phoneState.length() > 0) {
            sb.append(phoneState);
            sb.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }

        if (serialNumber != null && serialNumber.length() > 0) {
            sb.append(serialNumber);
            sb.append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }

        // If every part is empty, or hashing yields nothing, the method returns "" instead of a
        // hash.
        if (sb.length() > 0) {
            try {
                String fingerprint = this.bytesToHex(this.sha1Bytes(sb.toString()));
                if (fingerprint != null && fingerprint.length() > 0) {
                    return fingerprint;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public static String generateRequestId() {
        // yyyyMMddhhmmssSSS gives 17 characters in the default time zone. hh is the 12-hour field,
        // so 13:05 formats as 01.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // nextInt() % 100000 lies in -99999..99999, and negating keeps the result in 0..99999.
        // %05d pads it, so -42 becomes "00042" and the id is always 22 characters.
        int randomPart = random.nextInt() % 100000;
        if (randomPart < 0) {
            randomPart = -randomPart;
        }

        String sid = String.format("%s%05d", timeStampFormat.format(new Date()), randomPart);
        // These calls run after sid is built and do not change it.
        prepareRoleData();
        getSdkBuild();
        return sid;
    }

    public static void prepareRoleData() {
        sendRoleInfo();
        getSdkVersion();
    }

    public static int getSdkBuild() {
        return 566;
    }
}
