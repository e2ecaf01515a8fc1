/*
 * Connects an Egret native player to an ad SDK controller. It registers named interfaces on the
 * player that receive string messages from the game's JavaScript, answers a "userid" request with
 * a hashed device identifier, and triggers SDK initialization for several ad-related messages.
 * Lifecycle handlers call into one another and append the channel, version, device and user fields
 * onto the gameInfo string. A static chain of close handlers sends "adClose" to JavaScript, timed
 * by 3000 ms windows kept in static timestamps. That chain dereferences instance.player, so
 * getInstance must have run and the player must be assigned first.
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

public class GameAdBridge3 {
    public static GameAdBridge3 instance = null;
    protected NativeBridge player;
    private boolean initialized;
    /**
     * Text built up by the lifecycle handlers; it stays null until init() gives it its starting
     * value. Java turns a null operand of += into the text "null".
     */
    private String gameInfo;

    private String channelId;
    private String versionName;
    private String deviceId;
    private String userId;
    private String sdkVersion;
    private String platformTag;
    private String extraInfo;

    private long startTime = 0;
    private long endTime = 0;
    private long elapsedTime = 0;
    private static final String TAG = "a1000197";

    private boolean paused;
    private boolean rewardReady;

    /**
     * Timestamps in milliseconds, where 0 means no close has been recorded yet; they are static,
     * so the windows are shared by all callers.
     */
    private static long lastShowTime;
    private static long lastCloseTime;
    private static long lastHandlerTime;

    /**
     * Masks each byte with 0xFF so negative bytes map to 0..255, and pads one-digit values with a
     * 0. For example, byte -1 becomes "FF" and 0x0A becomes "0A". The result has two characters
     * per input byte, so an empty array gives "".
     */
    private String bytesToHex(byte[] sha) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < sha.length; i++) {
            String hex = Integer.toHexString(sha[i] & 0xFF);
            if (hex.length() == 1) {
                buf.append("0");
            }
            buf.append(hex);
        }
        return buf.toString().toUpperCase(Locale.CHINA);
    }

    public static int getRetryCount() {
        return 10;
    }

    /**
     * Builds a seed from a fixed digit prefix plus one digit per Build field, that field's length
     * mod 10. A BRAND of 6 characters adds "6", and a MODEL of 12 characters adds "2". HARDWARE is
     * counted three times and MODEL twice. Any exception, such as a null field, returns "".
     */
    private String getDeviceUuid() {
        String seed = "3883756";
        try {
            seed += Build.BOARD.length() % 10;
            seed += Build.BRAND.length() % 10;
            seed += Build.DEVICE.length() % 10;
            seed += Build.HARDWARE.length() % 10;
            seed += Build.HARDWARE.length() % 10;
            seed += Build.HARDWARE.length() % 10;
            seed += Build.ID.length() % 10;
            seed += Build.MODEL.length() % 10;
            seed += Build.MODEL.length() % 10;
            seed += Build.PRODUCT.length() % 10;
            seed += Build.SERIAL.length() % 10;
            // Both int hash codes are sign-extended to long, so a negative hash fills the upper 32
            // bits of its half of the UUID with ones.
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs onBundleRestored first, which in turn runs onNewIntentHandler, onStartHandler and
     * onResumeHandler. A single configuration change can therefore append channelId up to fifteen
     * times.
     */
    public void onConfigurationChanged(Configuration config) {
        onBundleRestored(null);
        if (gameInfo != null) {
            gameInfo += channelId;
        }
        if (channelId != null) {
            gameInfo += channelId;
        }
        // A non-null versionName triggers one more append, and the value appended is channelId.
        if (versionName != null) {
            gameInfo += channelId;
        }
    }

    /**
     * Each of the three non-null checks appends channelId, so one call adds zero to three copies.
     */
    protected void onStartHandler() {
        if (gameInfo != null) {
            gameInfo += channelId;
        }
        if (channelId != null) {
            gameInfo += channelId;
        }
        if (versionName != null) {
            gameInfo += channelId;
        }
    }

    protected void onResumeHandler() {
        if (gameInfo != null) {
            gameInfo += channelId;
        }
        if (channelId != null) {
            gameInfo += channelId;
        }
        if (versionName != null) {
            gameInfo += channelId;
        }
    }

    protected void onActivityResultHandler(int requestCode, int resultCode, Intent data) {
    }

    protected void onPauseHandler() {
        if (gameInfo != null) {
            gameInfo += channelId;
        }
        if (channelId != null) {
            gameInfo += channelId;
        }
        if (versionName != null) {
            gameInfo += channelId;
        }
    }

    /**
     * Order matters for the resulting text. onDestroyHandler appends its fields, then
     * appendAllFields appends the same fields again plus extraInfo, and finally up to two more
     * channelId copies are added.
     */
    protected void onStopHandler() {
        buildEventMap(null, 1);
        onDestroyHandler();
        appendAllFields();
        if (gameInfo != null) {
            gameInfo += channelId;
        }
        if (versionName != null) {
            gameInfo += channelId;
        }
    }

    /**
     * Appends fields in a fixed order, each only when its guard is non-null: three guarded copies
     * of channelId, then deviceId, userId, sdkVersion and platformTag.
     */
    protected void onDestroyHandler() {
        if (gameInfo != null) {
            gameInfo += channelId;
        }
        if (channelId != null) {
            gameInfo += channelId;
        }
        if (versionName != null) {
            gameInfo += channelId;
        }
        if (deviceId != null) {
            gameInfo += deviceId;
        }
        if (userId != null) {
            gameInfo += userId;
        }
        if (sdkVersion != null) {
            gameInfo += sdkVersion;
        }
        if (platformTag != null) {
            gameInfo += platformTag;
        }
    }


    /**
     * Same sequence as onDestroyHandler, but with extraInfo inserted before platformTag.
     */
    protected void appendAllFields() {
        if (gameInfo != null) {
            gameInfo += channelId;
        }
        if (channelId != null) {
            gameInfo += channelId;
        }
        if (versionName != null) {
            gameInfo += channelId;
        }
        if (deviceId != null) {
            gameInfo += deviceId;
        }
        if (userId != null) {
            gameInfo += userId;
        }
        if (sdkVersion != null) {
            gameInfo += sdkVersion;
        }
        if (extraInfo != null) {
            gameInfo += extraInfo;
        }
        if (platformTag != null) {
            gameInfo += platformTag;
        }
    }

    /**
     * init runs before the callbacks are registered, so gameInfo is set and the SDK has started
     * before any JavaScript message arrives. player must already be assigned, because
     * registerNativeCallbacks dereferences it.
     */
    protected void onCreateApp(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    private void registerNativeCallbacks() {
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Answered at once with two messages: "userid" directly followed by the hash, then
                // "ppp". With a null context, getAndroidId and getPhoneState both return "", so
                // the hash covers only the serial and the Build-derived UUID.
                if (message.equals("userid")) {
                    String uid = buildUserId(null);
                    player.callExternalInterface("sendToJS", "userid" + uid);
                    player.callExternalInterface("sendToJS", "ppp");
                    return;
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                } else if (message.equals("showFullVideo")) {
                    // handled by init() below
                } else if (message.equals("openCustomAd")) {
                    return;
                } else if (message.equals("closeCustomAd")) {
                    return;
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                } else if (message.equals("closeBanner")) {
                    // handled by init() below
                } else if (message.equals("openInterAd")) {
                    // handled by init() below
                } else if (message.equals("openInterAd2")) {
                    showInterstitial();
                    return;
                } else if (message.equals("showFullVideo2")) {
                    // handled by init() below
                } else if (message.equals("rewardLoad")) {
                    // Together with the call after the chain, "rewardLoad" runs init three times.
                    // initSdk runs each time, but gameInfo is only set on the first, while it is
                    // still null.
                    instance.init();
                    instance.init();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                    return;
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25197");
                    return;
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                    return;
                } else if (message.indexOf("setGameInfo:") != -1) {
                    String param = message.replace("setGameInfo:", "");
                    try {
                        new JSONObject(param);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    return;
                }
                // Reached only by the branches above that break out of the if-chain without
                // returning.
                instance.init();
            }
        });
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * The banner is updated first, and the reward is granted only when both flags are true.
     */
    public static void onAdResult(boolean enabled, boolean ready) {
        onBannerChanged(enabled);
        if (enabled && ready) {
            onRewardGranted();
        }
    }

    /**
     * The event name is ignored, and the map stays local to the method.
     */
    public static void logEvent(String event) {
        Map<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    public static void sendEmptyEvent(String event) {
        logEvent("");
    }

    public static void buildEventMap(String key, int value) {
        Map<String, String> params = new HashMap<>();
    }

    public static void onBannerChanged(boolean status) {
    }

    public static void resetAll(boolean reset) {
        onAdReady();
    }

    public static void restart(boolean reset) {
        resetAll(reset);
    }

    /**
     * Every role property is an empty string, and the map stays local before an empty event is
     * logged.
     */
    public static void reportRoleInfo() {
        Map<String, Object> props = new HashMap<>();
        props.put("roleId", "");
        props.put("roleName", "");
        props.put("roleLevel", "");
        props.put("areaId", "");
        props.put("areaName", "");
        props.put("chapter", "");
        props.put("combatValue", "");
        props.put("pointValue", "");
        sendEmptyEvent(null);
    }

    public static void prepareReport() {
        reportRoleInfo();
        getRetryCount();
    }

    /**
     * extInfo is the empty string, so the log shows a fixed line followed by an empty line.
     */
    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String extInfo = "";
        Log.i(TAG, extInfo);
        if (!TextUtils.isEmpty(extInfo)) {

        }
    }

    /**
     * Returns "" if reading Build.SERIAL throws.
     */
    private String getSerial() {
        String serial = "";
        try {
            serial = android.os.Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * A null context or a failed lookup is caught and gives "".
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
     * The returned value stays the empty string it starts with. The lookups inside matter only
     * through the exceptions they may raise, which are printed.
     */
    private String getPhoneState(Context context) {
        String phoneState = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneState;
    }

    /**
     * Returns "" when context is null or key is empty. Otherwise a non-empty metadata value wins:
     * an Integer 5 gives "5", while a missing key or "" falls back to defaultValue. An exception
     * such as an unknown package leaves result at "" rather than the default.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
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

    /**
     * Joins the non-empty parts in a fixed order, with "|" after each of the first three and the
     * dash-free UUID last. For example, androidId "abc", an empty serial and UUID "X" give
     * "abc|X". The SHA-1 of that text is returned as 40 uppercase hex characters, or "" when every
     * part is empty.
     */
    public String buildUserId(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid().replace("-", "");
        if (null != phoneState && phoneState.length() > 0) {
            sb.append(phoneState + "|");
        }
        if (null != androidId && androidId.length() > 0) {
            sb.append(androidId + "|");
        }
        if (null != serial && serial.length() > 0) {
            sb.append(serial + "|");
        }
        if (null != uuid && uuid.length() > 0) {
            sb.append(uuid + "");
        }
        if (sb.length() > 0) {
            try {
                String sha1 = bytesToHex(sha1(sb.toString()));
                if (null != sha1 && sha1.length() > 0) {
                    return sha1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Produces a 20-byte digest of the UTF-8 bytes. On any exception it returns an empty array,
     * which bytesToHex turns into "", so buildUserId then returns "".
     */
    private byte[] sha1(String data) {
        byte[] bytes = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(data.getBytes("UTF-8"));
            bytes = md.digest();
        } catch (Exception e) {
            bytes = "".getBytes();
        }
        return bytes;
    }

    /**
     * Lazily creates the single instance and runs init once at creation. The player field is not
     * set here.
     */
    public static GameAdBridge3 getInstance() {
        if (instance == null) {
            instance = new GameAdBridge3();
            instance.init();
        }
        return instance;
    }

    /**
     * Builds a 17-digit timestamp, using "hh" for a 12-hour clock, followed by five random digits.
     * nextInt() % 100000 lies in -99999..99999 and is made non-negative, and %05d pads it, so 42
     * becomes "00042". The id is 22 characters long.
     */
    public static String generateRequestId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        String datePart = format.format(new Date());
        SecureRandom secureRandom = new SecureRandom();
        int randomInt = secureRandom.nextInt() % 100000;
        if (randomInt < 0) {
            randomInt = -randomInt;
        }
        String requestId = String.format("%s%05d", datePart, randomInt);
        prepareReport();
        getAppCode();
        return requestId;
    }

    public static int getAppCode() {
        return 566;
    }

    /**
     * initSdk is called on every call, while gameInfo gets its fixed starting value only while it
     * is null.
     */
    public void init() {
        AdSdkController.getInstance().initSdk();
        String value = "a1000198";
        if (gameInfo == null) {
            gameInfo = new String(value);
        }
    }

    /**
     * The reload flag is not read. dispatchAdClose runs the whole throttle chain, through
     * refreshAdsNow, before the feed log and onRewardReady.
     */
    public static void notifyAdClosed(boolean showFeed, boolean reload) {
        dispatchAdClose(showFeed);
        if (showFeed) {
            logFeedAd();
        }

        AdSdkController adManager = AdSdkController.getInstance();
        adManager.onRewardReady();
    }

    public static void dispatchAdClose(boolean showFeed) {
        scheduleClose();
        AdSdkController gameSdk = AdSdkController.getInstance();
        gameSdk.onAdStatus(true);
    }

    public static void scheduleClose() {
        scheduleCloseDelayed();
    }

    public static void scheduleCloseDelayed() {
        throttleClose();
    }

    /**
     * If no close is recorded or more than 3000 ms have passed, the time is stored; otherwise
     * "adClose" is sent. throttleCloseAndRefresh repeats the check on the same lastCloseTime
     * milliseconds later. So a call that opens a new window still sends one "adClose" from the
     * second check.
     */
    public static void throttleClose() {
        long current = System.currentTimeMillis();
        boolean expired = (0 == lastCloseTime) || (current - lastCloseTime > 3000);
        if (expired) {
            lastCloseTime = current;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        throttleCloseAndRefresh();
    }

    public static void throttleCloseAndRefresh() {
        long current = System.currentTimeMillis();

        boolean expired = (0 == lastCloseTime) || (current - lastCloseTime > 3000);
        if (expired) {
            lastCloseTime = current;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdSdkController gameSdk = AdSdkController.getInstance();
        gameSdk.onAdStatus(true);

        refreshAds();
    }

    public static void refreshAds() {
        throttleCloseWithTag(null);
        AdSdkController gameSdk = AdSdkController.getInstance();
        gameSdk.onAdStatus(true);
    }

    /**
     * Uses its own timestamp, lastHandlerTime, so this 3000 ms window runs independently of
     * lastCloseTime.
     */
    public static void throttleCloseWithTag(String tag) {
        long current = System.currentTimeMillis();
        boolean expired = (0 == lastHandlerTime) || (current - lastHandlerTime > 3000);
        if (expired) {
            lastHandlerTime = current;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        refreshAdsNow();
    }

    /**
     * onAdResult(true, true) updates the banner and grants the reward before the interstitial is
     * requested.
     */
    public static void refreshAdsNow() {
        loadAdTag(null);
        onAdResult(true, true);
        showInterstitial();
    }

    public static void loadAdTag(String tag) {
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");

    }

    public static void onRewardGranted() {

    }

    public static void onAdReady() {

    }

    public static void showInterstitial() {

    }

    /**
     * The bundle is not read. The onNewIntentHandler chain runs before this method's own three
     * appends.
     */
    public void onBundleRestored(Bundle savedInstanceState) {
        onNewIntentHandler(null);
        if (gameInfo != null) {
            gameInfo += channelId;
        }
        if (channelId != null) {
            gameInfo += channelId;
        }
        if (versionName != null) {
            gameInfo += channelId;
        }
    }

    /**
     * Runs the start handler, then the resume handler, then its own checks. A single call can
     * append channelId up to nine times.
     */
    protected void onNewIntentHandler(Intent intent) {
        onStartHandler();
        onResumeHandler();
        if (gameInfo != null) {
            gameInfo += channelId;
        }
        if (channelId != null) {
            gameInfo += channelId;
        }
        if (versionName != null) {
            gameInfo += channelId;
        }
    }

    public void onRequestPermissionsResult(int permissionCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

}
