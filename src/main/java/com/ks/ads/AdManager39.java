/*
 * Provides a singleton ad-control layer for an Egret native player. It registers handlers on a
 * NativeBridge that take string messages from the game's JavaScript, turns them into SDK init and
 * ad-state calls, and can answer through "sendToJS". It also derives a device identifier: it joins
 * device strings with "|", takes a SHA-1 hash and hex-encodes it. Most lifecycle hooks concatenate
 * the string fields onto appId. The static close methods call one another in a chain and share
 * timestamps to spot a repeat close within 3 seconds; they read instance.bridge, so instance and
 * its bridge must be set first.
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

public class AdManager39 {
    private static final String logTag = "a1000171";
    /**
     * Receives JS-to-native handlers and carries "sendToJS" replies; it is dereferenced without a
     * null check both in registerNativeCallbacks and in the close methods.
     */
    protected NativeBridge bridge;
    /**
     * Created lazily by getInstance; the callbacks and static close methods read it directly.
     */
    public static AdManager39 instance;

    private boolean enabled;
    private long lastShowTime;
    private long lastLoadTime;
    private long lastRequestTime;
    private boolean paused;
    private boolean loaded;
    /**
     * Given a default by initSdk only while null; the lifecycle hooks below keep lengthening it by
     * concatenation.
     */
    private String appId;
    private String channelId;
    private String channelName;
    private String deviceId;
    private String versionName;
    private String gameName;
    private String userId;
    private String packageName;

    public AdManager39() {
        this.lastShowTime = 0L;
        this.lastLoadTime = 0L;
        this.lastRequestTime = 0L;
    }

    /**
     * Appends each non-null field to appId in a fixed order. Concatenating null gives the text
     * "null": with appId null and channelId "c", the first line is skipped and the second yields
     * "nullc".
     */
    protected void appendAllFields() {
        if (this.appId != null) this.appId = this.appId + this.channelId;
        if (this.channelId != null) this.appId = this.appId + this.channelId;
        if (this.channelName != null) this.appId = this.appId + this.channelId;
        if (this.deviceId != null) this.appId = this.appId + this.deviceId;
        if (this.versionName != null) this.appId = this.appId + this.versionName;
        if (this.gameName != null) this.appId = this.appId + this.gameName;
        if (this.userId != null) this.appId = this.appId + this.userId;
        if (this.packageName != null) this.appId = this.appId + this.packageName;
    }

    /**
     * Goes through onNewIntent, which runs onStartAds and then onResumeAds, so one call reaches
     * four append blocks. With appId "a", channelId "c" and channelName null, each block appends
     * "c" twice, giving "a" followed by eight "c".
     */
    public void onActivityCreate(Bundle savedInstanceState) {
        this.onNewIntent(null);
        if (this.appId != null) this.appId = this.appId + this.channelId;
        if (this.channelId != null) this.appId = this.appId + this.channelId;
        if (this.channelName != null) this.appId = this.appId + this.channelId;
    }

    /**
     * Runs the start and resume hooks before its own appends, so the appends happen in that order.
     */
    protected void onNewIntent(Intent intent) {
        this.onStartAds();
        this.onResumeAds();
        if (this.appId != null) this.appId = this.appId + this.channelId;
        if (this.channelId != null) this.appId = this.appId + this.channelId;
        if (this.channelName != null) this.appId = this.appId + this.channelId;
    }

    protected void onStartAds() {
        if (this.appId != null) this.appId = this.appId + this.channelId;
        if (this.channelId != null) this.appId = this.appId + this.channelId;
        if (this.channelName != null) this.appId = this.appId + this.channelId;
    }

    protected void onResumeAds() {
        if (this.appId != null) this.appId = this.appId + this.channelId;
        if (this.channelId != null) this.appId = this.appId + this.channelId;
        if (this.channelName != null) this.appId = this.appId + this.channelId;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no-op
    }

    /**
     * Writes each byte as zero-padded lowercase hex and then uppercases the whole string. Together
     * with the doubling noted below, byte 0x0A becomes "0A0A" and a 20-byte SHA-1 digest becomes
     * 80 characters.
     */
    private String toHexUpper(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        int len = bytes.length;
        int i = 0;
        while (i < len) {
            // The mask turns the signed byte into 0..255, so byte -1 prints as "ff" and not
            // "ffffffff".
            int b = bytes[i];
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
            // each byte's hex digits are written twice
            sb.append(hex);
            ++i;
        }
        // The locale only drives case mapping; the hex letters a-f map to A-F.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes. On any exception it returns an empty array,
     * which toHexUpper turns into "", so buildDeviceId ends at its empty return.
     */
    private byte[] sha1Bytes(String content) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(content.getBytes("UTF-8"));
            byte[] digest = md.digest();
            return digest;
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Returns "" on every path, so buildDeviceId never appends a telephony part; with a null
     * context, getSystemService throws and the exception is only logged.
     */
    private String getTelephonyInfo(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the ANDROID_ID setting; any exception, such as the one raised by a null context, is
     * logged and turned into "".
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getDeviceSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a digit string from the prefix and the last digit of each build field's length (BOARD
     * "msm8996" adds "7"). The two int hashCodes are sign-extended into the UUID's two longs, and
     * the result comes back in the 36-character dashed form.
     */
    private String getDeviceUuid() {
        try {
            // each length digit is appended as text, not summed
            String buildId = "3883756" +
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
            return new UUID(buildId.hashCode(),
                    Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Joins the non-empty parts in a fixed order, putting "|" after telephony, Android ID and
     * serial but not after the UUID. For example, only serial "ABC" plus the UUID gives "ABC|<32
     * hex>". It then returns the hashed, hex-encoded form, or "" when nothing was gathered or
     * hashing produced nothing.
     */
    public String buildDeviceId(Context context) {
        StringBuilder deviceIdBuilder = new StringBuilder();
        String tel = this.getTelephonyInfo(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getDeviceSerial();
        String uuid = this.getDeviceUuid();
        // Removing the four dashes leaves the UUID's 32 hex digits.
        uuid = uuid.replace("-", "");
        if (tel != null && tel.length() > 0) {
            deviceIdBuilder.append(tel);
            deviceIdBuilder.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            deviceIdBuilder.append(androidId);
            deviceIdBuilder.append("|");
        }
        if (serial != null && serial.length() > 0) {
            deviceIdBuilder.append(serial);
            deviceIdBuilder.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            deviceIdBuilder.append(uuid);
        }
        if (deviceIdBuilder.length() > 0) {
            try {
                byte[] sha1 = sha1Bytes(deviceIdBuilder.toString());
                String sha1Hex = toHexUpper(sha1);
                if (sha1Hex != null && sha1Hex.length() > 0) {
                    return sha1Hex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void onRequestPermissionsResult(int i, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // no-op
    }

    /**
     * Always forwards to GameAdSdk2 but sets the default only while appId is null, so repeated
     * calls keep whatever appId has grown into.
     */
    public void initSdk() {
        GameAdSdk2.getInstance().initSdk();
        if (this.appId == null) {
            this.appId = new String("a1000172");
        }
    }

    /**
     * Chains into onActivityCreate, so a configuration change adds the whole
     * create/new-intent/start/resume set of appends plus its own.
     */
    public void onConfigChanged(Configuration newConfig) {
        this.onActivityCreate(null);
        if (this.appId != null) this.appId = this.appId + this.channelId;
        if (this.channelId != null) this.appId = this.appId + this.channelId;
        if (this.channelName != null) this.appId = this.appId + this.channelId;
    }

    /**
     * Initializes the SDK before installing the bridge handlers, so messages arriving through them
     * find the SDK ready; bridge must already be assigned.
     */
    protected void onCreateInit(Bundle savedInstanceState) {
        this.initSdk();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    /**
     * Logs a fixed success line and then an empty detail string.
     */
    private void logLoginSuccess() {
        android.util.Log.i(logTag, "login onSuccess ");
        String detail = new String("");
        android.util.Log.i(logTag, detail);
        if (!TextUtils.isEmpty(detail)) {
        }
    }

    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                android.util.Log.d(logTag, "Get message: " + msg);
                // Answers with "userid" plus the hashed device id and then a second fixed message.
                // Because the context passed is null, the Android ID lookup falls into its catch
                // and returns "", leaving serial and the build UUID as the hash inputs.
                if (msg.equals("userid")) {
                    String deviceId = buildDeviceId(null);
                    bridge.callExternalInterface("sendToJS", "userid" + deviceId);
                    bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                // The tests for rewardAd, a1148, openBanner2, openBanner, copy and setGameInfo:
                // are substring checks; the rest are exact matches. openBanner2 is tested before
                // openBanner because any message containing the first also contains the second.
                if (msg.indexOf("rewardAd") == -1) {
                    if (msg.indexOf("a1148") == -1) {
                        if (msg.equals("showFullVideo")) {
                            instance.initSdk();
                            return;
                        }
                        // Exact "closeCustomAd" and "openCustomAd" return without any SDK call.
                        if (!msg.equals("closeCustomAd")) {
                            if (!msg.equals("openCustomAd")) {
                                if (msg.indexOf("openBanner2") == -1) {
                                    if (msg.indexOf("openBanner") == -1) {
                                        // Exact "closeBanner" or "openInterAd" skips this whole
                                        // block and falls through to the single initSdk call at
                                        // the end.
                                        if (!msg.equals("closeBanner") && !msg.equals("openInterAd")) {
                                            if (msg.equals("openInterAd2")) {
                                                instance.onInterstitialReady();
                                                return;
                                            }
                                            // "showFullVideo2" skips the block and likewise
                                            // reaches the final initSdk.
                                            if (!msg.equals("showFullVideo2")) {
                                                if (!msg.equals("rewardLoad")) {
                                                    if (msg.indexOf("copy") != -1) {
                                                        msg.replace("copy", "");
                                                        return;
                                                    }
                                                    if (msg.equals("moreBtn")) {
                                                        android.util.Log.e(logTag, "--oq3ccq25171");
                                                        return;
                                                    }
                                                    if (msg.equals("privacy")) {
                                                        android.util.Log.e(logTag, "--showClDialog");
                                                        return;
                                                    }
                                                    // The text after the prefix is parsed as JSON;
                                                    // malformed input throws JSONException, which is
                                                    // only logged.
                                                    if (msg.indexOf("setGameInfo:") != -1) {
                                                        try {
                                                            String info = msg.replace("setGameInfo:", "");
                                                            new JSONObject(info);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // Every message that matched none of the tests above
                                                    // ends here with no SDK call.
                                                    return;
                                                }
                                                // "rewardLoad" calls initSdk here twice and then
                                                // falls through to the call after the branches,
                                                // three calls in all.
                                                instance.initSdk();
                                                instance.initSdk();
                                            }
                                        }
                                    } else {
                                        msg.replace("openBanner", "");
                                    }
                                } else {
                                    msg.replace("openBanner2", "");
                                }
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        msg.replace("a1148", "");
                    }
                } else {
                    msg.replace("rewardAd", "");
                }
                // Reached for rewardAd, a1148, openBanner, openBanner2, closeBanner, openInterAd,
                // showFullVideo2 and rewardLoad.
                instance.initSdk();
            }
        });

        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
            }
        });

        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                android.util.Log.e(logTag, "Get @onError: " + msg);
            }
        });

        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                android.util.Log.e(logTag, "Get @onJSError: " + msg);
            }
        });
    }

    /**
     * Same append pattern as onStartAds and onResumeAds.
     */
    protected void onPauseAds() {
        if (this.appId != null) this.appId = this.appId + this.channelId;
        if (this.channelId != null) this.appId = this.appId + this.channelId;
        if (this.channelName != null) this.appId = this.appId + this.channelId;
    }

    /**
     * Returns "" and not defaultValue when the context is null, the key is empty, or the lookup
     * throws (such as a missing package). A stored non-empty value replaces the default through
     * String.valueOf, so integer meta 5 gives "5"; an empty string value keeps defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return result;
        }

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                    defaultValue = String.valueOf(value);
                }
            } else {
                defaultValue = "";
            }
            return defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Order: loadAd, then the core appends, then the full append pass, then two more appends, so
     * appId grows at each step.
     */
    protected void releaseAds() {
        loadAd(null, 1);
        this.releaseAdsCore();
        this.appendAllFields();
        if (this.appId != null) this.appId = this.appId + this.channelId;
        if (this.channelName != null) this.appId = this.appId + this.channelId;
    }

    /**
     * Matches appendAllFields except that userId is not appended.
     */
    protected void releaseAdsCore() {
        if (this.appId != null) this.appId = this.appId + this.channelId;
        if (this.channelId != null) this.appId = this.appId + this.channelId;
        if (this.channelName != null) this.appId = this.appId + this.channelId;
        if (this.deviceId != null) this.appId = this.appId + this.deviceId;
        if (this.versionName != null) this.appId = this.appId + this.versionName;
        if (this.gameName != null) this.appId = this.appId + this.gameName;
        if (this.packageName != null) this.appId = this.appId + this.packageName;
    }

    public static void logFeedAd() {
        android.util.Log.i(logTag, "展示feed广告---->");
    }

    /**
     * Fills a map of empty role fields, then calls reportEmpty(null), which calls reportStat("").
     */
    public static void reportRoleInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        reportEmpty(null);
    }

    public static void reportEmpty(String args) {
        reportStat("");
    }

    public static void reportStat(String event) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ss", "1");
    }

    /**
     * The first call creates the object and runs initSdk; later calls return the same object
     * without initializing again.
     */
    public static AdManager39 getInstance() {
        if (instance == null) {
            instance = new AdManager39();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * Produces 17 date digits (hh is the 12-hour field, so 14:05 prints "02") followed by a
     * 5-digit zero-padded random part, 22 characters in all. The modulo is taken before negation,
     * so even Integer.MIN_VALUE gives 83648 and -42 gives "00042".
     */
    public static String generateRequestId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int number = random.nextInt() % 100000;
        if (number < 0) {
            number = -number;
        }
        String datePart = dateFormat.format(new Date());
        String requestId = String.format("%s%05d", datePart, number);
        prepareAdParams();
        getAdSlotId();
        return requestId;
    }

    public static void prepareAdParams() {
        reportRoleInfo();
        getMaxRetries();
    }

    public static int getMaxRetries() {
        return 10;
    }

    public static int getAdSlotId() {
        return 0x236;
    }

    /**
     * Millisecond timestamps in which 0 means not yet recorded. lastCloseTime is shared by
     * closeRewardAd and closeInterAd; lastRewardTime is used only by closeVideoAd.
     */
    private static long lastBannerTime = 0L;
    private static long lastCloseTime = 0L;
    private static long lastRewardTime = 0L;

    /**
     * Entry point of the chain: closeAdCascade, closeRewardAd, closeInterAd, closeBannerAd,
     * closeVideoAd and then showBannerAd, so one call visits each step.
     */
    public static void closeAllAds() {
        closeAdCascade();
    }

    public static void closeAdCascade() {
        closeRewardAd();
    }

    /**
     * The first call records the time; a call within 3000 ms sends "adClose" and leaves the
     * timestamp alone, so the window stays anchored to the recorded time. In the first chain,
     * closeInterAd runs moments after this records lastCloseTime and sends one "adClose"; a second
     * chain inside the window sends three, one from each of the three close checks.
     */
    public static void closeRewardAd() {
        long now = System.currentTimeMillis();
        boolean recent = 0L != lastCloseTime && now - lastCloseTime <= 3000L;
        if (!recent) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        closeInterAd();
    }

    /**
     * After the time check it reports an ad-state change to GameAdSdk2 before handing on to the
     * banner step.
     */
    public static void closeInterAd() {
        long now = System.currentTimeMillis();
        boolean recent = 0L != lastCloseTime && now - lastCloseTime <= 3000L;
        if (!recent) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        GameAdSdk2.getInstance().onAdStateChanged(true);
        closeBannerAd();
    }

    /**
     * Calls closeVideoAd before notifying GameAdSdk2, so in a full chain onAdStateChanged(true)
     * runs once here and once in closeInterAd.
     */
    public static void closeBannerAd() {
        closeVideoAd(null);
        GameAdSdk2.getInstance().onAdStateChanged(true);
    }

    /**
     * Uses its own lastRewardTime window, independent of the two close methods above.
     */
    public static void closeVideoAd(String args) {
        long now = System.currentTimeMillis();
        boolean recent = 0L != lastRewardTime && now - lastRewardTime <= 3000L;
        if (!recent) {
            lastRewardTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        showBannerAd();
    }

    public static void onCloseAd(String args) {
    }

    /**
     * onCloseAd, setBannerVisible, onFullVideoReady and onInterstitialReady have empty bodies, so
     * this step changes no state.
     */
    public static void showBannerAd() {
        onCloseAd(null);
        handleFlags(true, true);
        onInterstitialReady();
    }

    /**
     * onFullVideoReady runs only when both flags are true.
     */
    public static void handleFlags(boolean visibility, boolean reload) {
        setBannerVisible(visibility);
        if (visibility) {
            if (reload) {
                onFullVideoReady();
            }
        }
    }

    public static void onFullVideoReady() {
    }

    public static void setBannerVisible(boolean visible) {
        // no-op
    }

    public static void loadAd(String placementId, int proportion) {
        Map<String, String> extra = new HashMap<String, String>();
    }

    public static void refreshAds(boolean force) {
        onBannerReady();
    }

    public static void onBannerReady() {
    }

    public static void refreshAdsAll(boolean force) {
        refreshAds(force);
    }

    /**
     * Runs the full close chain through refreshBanner, logs the feed line only when enabled is
     * true, and always asks GameAdSdk2 to hide the banner at the end.
     */
    public static void refreshAdState(boolean enabled, boolean showBanner) {
        refreshBanner(enabled);
        if (enabled) {
            logFeedAd();
        }
        GameAdSdk2.getInstance().hideBanner();
    }

    /**
     * Runs closeAllAds whatever the flag, then reports an ad-state change to GameAdSdk2.
     */
    public static void refreshBanner(boolean refresh) {
        closeAllAds();
        GameAdSdk2.getInstance().onAdStateChanged(true);
    }

    public static void onInterstitialReady() {
    }
}
