/*
 * Acts as the native side of an Egret game page. It answers string messages from the JavaScript
 * runtime, derives a hashed device user id, and routes ad requests into NativeAdBridge5.
 * registerNativeCallbacks installs handlers on the shared bridge. The "sendToNative" handler
 * replies to "userid" with an upper-case SHA-1 hex of device identifiers, and most other
 * recognised messages end in ensureStateInit. The static ad methods reach the bridge through the
 * lazily created instance, and they call each other in fixed chains. Two three-second timestamps
 * in those chains decide whether "adClose" is sent back to JS, while the lifecycle hooks append
 * tag fields onto sdkState.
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

public class GameBaseActivity2 {
    private static final String LOG_TAG = "a100092";
    /**
     * Starts null. ensureStateInit seeds it, and the lifecycle hooks and onConfigChanged only ever
     * append to it, so it grows over the life of the object.
     */
    private String sdkState;
    private String pageTagA;
    private String pageTagB;
    private String pageTagC;
    private String pageTagD;
    private String pageTagE;
    private String pageTagF;
    private String pageTagG;
    /**
     * Shared singleton that the static ad methods use to reach bridge. getInstance fills it on
     * first use.
     */
    public static GameBaseActivity2 instance;
    private long lastReportTime = 0;
    private long lastLoadTime = 0;
    private long lastShowTime = 0;
    private static long lastCheckTime;
    /**
     * Epoch millis of the last recorded showRewardAdLimited call, with 0 meaning none yet. It is
     * kept apart from lastAdCloseTime, so the two windows run independently.
     */
    private static long lastSendTime;
    private boolean consentGiven;
    private boolean pendingLogin;
    private boolean initialized;
    /**
     * Egret player bridge used both to register the JS-callable handlers and to send "sendToJS"
     * messages. It must be non-null before registerNativeCallbacks or any static method that may
     * send "adClose".
     */
    protected NativeBridge bridge;
    /**
     * Epoch millis of the last recorded ad close, with 0 meaning none yet. It is read and written
     * by both closeAdRateLimited and closeAdsRateLimited, which run back to back in the same
     * chain.
     */
    private static long lastAdCloseTime;

    protected void handleActivityResult(final int requestCode, final int resultCode, final Intent intent) {

    }

    /**
     * The high 64 bits are the hashCode of a digit string: a fixed number followed by each listed
     * Build field's length mod 10, so a BOARD of length 12 adds the digit 2. The low 64 bits are
     * Build.SERIAL.hashCode. Both ints are widened to long, so negative hashes sign-extend. Any
     * exception yields "".
     */
    private String buildDeviceUuid() {
        try {
            return new UUID(
                new StringBuilder(String.valueOf(3883756)).append(
                        Integer.toString(Build.BOARD.length() % 10)).append(
                        Integer.toString(Build.BRAND.length() % 10)).append(
                        Integer.toString(Build.DEVICE.length() % 10)).append(
                        Integer.toString(Build.HARDWARE.length() % 10)).append(
                        Integer.toString(Build.HARDWARE.length() % 10)).append(
                        Integer.toString(Build.HARDWARE.length() % 10)).append(
                        Integer.toString(Build.ID.length() % 10)).append(
                        Integer.toString(Build.MODEL.length() % 10)).append(
                        Integer.toString(Build.MODEL.length() % 10)).append(
                        Integer.toString(Build.PRODUCT.length() % 10)).append(
                        Integer.toString(Build.SERIAL.length() % 10)).toString()
                .hashCode(),
                Build.SERIAL.hashCode()
            ).toString();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the "android_id" secure setting. Any exception gives "", and buildUserId drops empty
     * parts.
     */
    private String getAndroidId(final Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            androidId = "";
        }
        return androidId;
    }

    /**
     * Returns "" on both the normal and the exception path, so buildUserId never gets a
     * phone-state part from it.
     */
    private String getPhoneState(final Context context) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Any exception while reading Build.SERIAL gives "", which buildUserId then drops.
     */
    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the 20-byte digest of the UTF-8 bytes. On any exception it returns an empty array,
     * which toHexUpper turns into "", and buildUserId then returns "".
     */
    private byte[] sha1(String content) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            final byte[] bytes = digest.digest();
            return bytes;
        }
        catch (Exception ex) {
            return "".getBytes();
        }
    }

    /**
     * Emits two hex digits per byte. Masking with 0xFF turns a signed byte of -1 into 255, giving
     * "ff", and a single digit such as 0x0A ("a") gets a leading zero, giving "0a". The whole
     * string is upper-cased, so a 20-byte SHA-1 gives 40 characters.
     */
    private String toHexUpper(final byte[] array) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; ++i) {
            final String hexString = Integer.toHexString(array[i] & 0xFF);
            if (hexString.length() == 1) {
                sb.append("0");
            }
            sb.append(hexString);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    private void logLoginSuccess() {
        Log.i("a100092", "login onSuccess ");
        Log.i("a100092", "");
        TextUtils.isEmpty("");
    }

    /**
     * Fills a local map of role fields with empty values, then calls reportStartup, which in turn
     * calls reportEvent with an empty event.
     */
    public static void sendRoleInfo() {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        reportStartup(null);
    }

    public static void handleAdFlag(final boolean enabled) {

    }

    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {

            @Override
            public void callback(final String message) {
                Log.d("a100092", "Get message: " + message);
                if (message.equals("userid")) {
                    final String userId = GameBaseActivity2.this.buildUserId(null);
                    // The id goes out as "userid" followed directly by the 40-character hash, with
                    // no separator, and "ppp" is then sent as a second message.
                    GameBaseActivity2.this.bridge.callExternalInterface("sendToJS", "userid" + userId);
                    GameBaseActivity2.this.bridge.callExternalInterface("sendToJS", "ppp");
                } else {
                    // Prefix-style commands are found with indexOf, the rest with equals. The
                    // order of tests matters: "openBanner2" is checked before "openBanner",
                    // because any message containing the first also contains the second.
                    if (message.indexOf("rewardAd") != -1) {
                        message.replace("rewardAd", "");
                    } else if (message.indexOf("a1148") != -1) {
                        message.replace("a1148", "");
                    } else if (!message.equals("showFullVideo")) {
                        // These two messages return early and skip the ensureStateInit call at the
                        // end of the handler.
                        if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                            return;
                        }
                        if (message.indexOf("openBanner2") != -1) {
                            message.replace("openBanner2", "");
                        } else if (message.indexOf("openBanner") != -1) {
                            message.replace("openBanner", "");
                        } else if (!message.equals("closeBanner") && !message.equals("openInterAd")) {
                            // "openInterAd2" only calls onAdEnd and returns without touching
                            // state.
                            if (message.equals("openInterAd2")) {
                                GameBaseActivity2.onAdEnd();
                                return;
                            }
                            if (!message.equals("showFullVideo2")) {
                                // A "showFullVideo2" message skips this block and reaches the
                                // final ensureStateInit once. Every other message that gets this
                                // far is handled inside the block and returns.
                                if (!message.equals("rewardLoad")) {
                                    if (message.indexOf("copy") != -1) {
                                        message.replace("copy", "");
                                        return;
                                    }
                                    if (message.equals("moreBtn")) {
                                        Log.e("a100092", "--oq3ccq2592");
                                        return;
                                    }
                                    if (message.equals("privacy")) {
                                        Log.e("a100092", "--showClDialog");
                                        return;
                                    }
                                    // Parses the text after "setGameInfo:" as a JSON object. A
                                    // malformed payload only prints a stack trace, and the handler
                                    // returns either way.
                                    if (message.indexOf("setGameInfo:") != -1) {
                                        try {
                                            final String replace = message.replace("setGameInfo:", "");
                                            new JSONObject(replace);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Any message not matched above returns here without calling
                                    // ensureStateInit.
                                    return;
                                }
                                // Reached only for "rewardLoad", which runs ensureStateInit twice
                                // here and once more after the branches, three times in all.
                                GameBaseActivity2.instance.ensureStateInit();
                                GameBaseActivity2.instance.ensureStateInit();
                            }
                        }
                    }
                    // every handled message that did not return re-runs the state init
                    GameBaseActivity2.instance.ensureStateInit();
                }
            }
        });
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {

            @Override
            public void callback(final String message) {

            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(final String message) {
                Log.e("a100092", "Get @onError: " + message);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(final String message) {
                Log.e("a100092", "Get @onJSError: " + message);
            }
        });
    }

    /**
     * ensureStateInit runs first, so ads are initialised and sdkState is seeded before any JS
     * message can reach the handlers registered next. Only then is the login success logged.
     */
    protected void setupAndLogin(final Bundle savedInstanceState) {
        ensureStateInit();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    /**
     * Builds a local map holding "ss" = "1", and the method ends there.
     */
    public static void reportEvent(final String event) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("ss", "1");
    }

    /**
     * Joins the non-empty parts in this order: phone state, android id, serial, then the uuid
     * without dashes, with "|" after each of the first three. With android id A, serial S and uuid
     * U the input becomes "A|S|U". The method returns the upper-case SHA-1 hex of that string, or
     * "" when every part is empty or hashing fails.
     */
    public String buildUserId(final Context context) {
        final StringBuilder sb = new StringBuilder();
        final String phoneState = getPhoneState(context);
        final String androidId = getAndroidId(context);
        final String serialNumber = getSerialNumber();
        // Removing the four dashes shortens a 36-character UUID string to 32 hex characters. A
        // failed buildDeviceUuid gives "", which is skipped below.
        final String uuid = buildDeviceUuid().replace("-", "");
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
        // The builder is empty only when all four parts were empty, and then the method returns ""
        // without hashing.
        if (sb.length() > 0) {
            try {
                final String hexUpper = toHexUpper(this.sha1(sb.toString()));
                if (hexUpper != null && hexUpper.length() > 0) {
                    return hexUpper;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns the manifest meta-data value for key via String.valueOf, so an integer 5 becomes
     * "5". When the key is absent the caller's defaultValue is returned. A null context, an empty
     * key, or a lookup that throws (such as an unknown package name) returns "" instead of
     * defaultValue.
     */
    public static String getMetaData(final Context context, final String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    final Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    // an empty string entry keeps the default value
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                } else {
                    // A null ApplicationInfo returns "" rather than defaultValue.
                    defaultValue = "";
                }
                result = defaultValue;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static int getVersion() {
        return 10;
    }

    public static int getBuildCode() {
        return 566;
    }

    /**
     * Produces a 17-digit timestamp down to milliseconds (with hh giving a 12-hour hour field),
     * followed by a five-digit random suffix. nextInt() % 100000 lies in -99999..99999, negatives
     * are flipped, and %05d pads the result, so 42 becomes "00042" and the id is 22 characters
     * long. The two calls after formatting do not change the returned string.
     */
    public static String generateOrderId() {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int abs = new SecureRandom().nextInt() % 100000;
        if (abs < 0) {
            abs = -abs;
        }
        final String format2 = String.format("%s%05d", dateFormat.format(new Date()), abs);
        initRoleDefaults();
        getBuildCode();
        return format2;
    }

    /**
     * The first call creates the instance and runs ensureStateInit on it. Later calls return the
     * same object.
     */
    public static GameBaseActivity2 getInstance() {
        if (GameBaseActivity2.instance == null) {
            GameBaseActivity2.instance = new GameBaseActivity2();
            GameBaseActivity2.instance.ensureStateInit();
        }
        return instance;
    }

    /**
     * resetStateFields and onStopState each append first, and then this method appends again. Each
     * round adds pageTagA once for every non-null check among sdkState, pageTagA and pageTagB.
     * With sdkState "S", pageTagA "a" and pageTagB null, one round turns "S" into "Saa".
     */
    protected void onNewIntentState(final Intent intent) {
        this.resetStateFields();
        this.onStopState();
        if (this.sdkState != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagA != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagB != null) {
            this.sdkState += this.pageTagA;
        }
    }

    /**
     * Runs onNewIntentState before its own round of appends, so three rounds happen in one call.
     */
    public void onRestoreState(final Bundle bundle) {
        this.onNewIntentState(null);
        if (this.sdkState != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagA != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagB != null) {
            this.sdkState += this.pageTagA;
        }
    }

    /**
     * Appends pageTagC, pageTagD, pageTagE and pageTagG when non-null, after the pageTagA round.
     * pageTagF is not appended here, unlike in updateStateFromFields.
     */
    protected void onResumeState() {
        if (this.sdkState != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagA != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagB != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagC != null) {
            this.sdkState += this.pageTagC;
        }
        if (this.pageTagD != null) {
            this.sdkState += this.pageTagD;
        }
        if (this.pageTagE != null) {
            this.sdkState += this.pageTagE;
        }
        if (this.pageTagG != null) {
            this.sdkState += this.pageTagG;
        }
    }

    protected void onPauseState() {
        if (this.sdkState != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagA != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagB != null) {
            this.sdkState += this.pageTagA;
        }
    }

    protected void onStopState() {
        if (this.sdkState != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagA != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagB != null) {
            this.sdkState += this.pageTagA;
        }
    }

    /**
     * The order is fixed: cacheAdInfo, then the resume-style appends, then the full A to G pass in
     * updateStateFromFields, then a final partial round.
     */
    protected void onDestroyState() {
        cacheAdInfo(null, 1);
        onResumeState();
        updateStateFromFields();
        if (this.sdkState != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagB != null) {
            this.sdkState += this.pageTagA;
        }
    }

    /**
     * Appends the same pageTagA round as the other short hooks, and nothing is reset to null.
     */
    protected void resetStateFields() {
        if (this.sdkState != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagA != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagB != null) {
            this.sdkState += this.pageTagA;
        }
    }

    /**
     * Appends every tag field from A to G that is non-null, after the pageTagA round.
     */
    protected void updateStateFromFields() {
        if (this.sdkState != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagA != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagB != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagC != null) {
            this.sdkState += this.pageTagC;
        }
        if (this.pageTagD != null) {
            this.sdkState += this.pageTagD;
        }
        if (this.pageTagE != null) {
            this.sdkState += this.pageTagE;
        }
        if (this.pageTagF != null) {
            this.sdkState += this.pageTagF;
        }
        if (this.pageTagG != null) {
            this.sdkState += this.pageTagG;
        }
    }

    /**
     * The event argument is not passed on, and reportEvent receives "".
     */
    public static void reportStartup(final String event) {
        reportEvent("");
    }

    public static void logFullScreenAd() {
        Log.i("a100092", "\u5c55\u793afeed\u5e7f\u544a---->");
    }

    public static void initRoleDefaults() {
        GameBaseActivity2.sendRoleInfo();
        getVersion();
    }

    /**
     * initAds is called on every invocation. Only the seeding of sdkState is guarded, so sdkState
     * is set to "a100093" once and later calls leave it as it is.
     */
    public void ensureStateInit() {
        NativeAdBridge5.getInstance().initAds();
        if (this.sdkState == null) {
            this.sdkState = new String("a100093");
        }
    }

    /**
     * Triggers the full chain onRestoreState, then onNewIntentState, then resetStateFields and
     * onStopState, before adding its own round of appends.
     */
    public void onConfigChanged(final Configuration configuration) {
        this.onRestoreState(null);
        if (this.sdkState != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagA != null) {
            this.sdkState += this.pageTagA;
        }
        if (this.pageTagB != null) {
            this.sdkState += this.pageTagA;
        }
    }

    public void handlePermissionResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {

    }

    /**
     * Starts the longest static chain: closeAdsTimed, closeAdRateLimited, closeAdsRateLimited,
     * requestBannerAd, showRewardAdLimited, showInterAd.
     */
    public static void closeCustomAd() {
        closeAdsTimed();
    }

    public static void closeAdsTimed() {
        closeAdRateLimited();
    }

    /**
     * This method and closeAdsRateLimited share lastAdCloseTime and run one after the other. On
     * the very first call this method only records time T. closeAdsRateLimited then reads T, finds
     * less than 3000 ms elapsed, and sends "adClose".
     */
    public static void closeAdRateLimited() {
        final long currentTimeMillis = System.currentTimeMillis();
        final long last = GameBaseActivity2.lastAdCloseTime;
        // the first call or one after more than 3 seconds only records the time
        if (0L == last || currentTimeMillis - last > 3000L) {
            GameBaseActivity2.lastAdCloseTime = currentTimeMillis;
        }
        else {
            // The timestamp is not refreshed on this path, so the three-second window is always
            // measured from the last recorded close.
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        closeAdsRateLimited();
    }

    /**
     * Uses the same three-second test on lastAdCloseTime as closeAdRateLimited. It then applies
     * the ad flag and continues the chain into requestBannerAd.
     */
    public static void closeAdsRateLimited() {
        final long currentTimeMillis = System.currentTimeMillis();
        final long last = GameBaseActivity2.lastAdCloseTime;
        if (0L == last || currentTimeMillis - last > 3000L) {
            GameBaseActivity2.lastAdCloseTime = currentTimeMillis;
        }
        else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        NativeAdBridge5.getInstance();
        NativeAdBridge5.applyAdFlag(true);
        requestBannerAd();
    }

    public static void requestBannerAd() {
        showRewardAdLimited(null);
        NativeAdBridge5.getInstance();
        NativeAdBridge5.applyAdFlag(true);
    }

    /**
     * Uses its own timestamp, lastSendTime. The first call ever only records the time, a repeat
     * within 3000 ms sends "adClose", and showInterAd runs in either case.
     */
    public static void showRewardAdLimited(final String message) {
        final long currentTimeMillis = System.currentTimeMillis();
        final long last = GameBaseActivity2.lastSendTime;
        if (0L == last || currentTimeMillis - last > 3000L) {
            GameBaseActivity2.lastSendTime = currentTimeMillis;
        }
        else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        showInterAd();
    }

    public static void showFullVideoAd(final String event) {

    }

    /**
     * Runs showFullVideoAd, then showAdsIfReady with both flags true (which reaches onAdReady),
     * then onAdEnd.
     */
    public static void showInterAd() {
        showFullVideoAd(null);
        showAdsIfReady(true, true);
        onAdEnd();
    }

    /**
     * onAdReady is called only when enabled and forceRefresh are both true. handleAdFlag is called
     * regardless.
     */
    public static void showAdsIfReady(final boolean enabled, final boolean forceRefresh) {
        handleAdFlag(enabled);
        if (enabled && forceRefresh) {
            onAdReady();
        }
    }

    public static void onAdReady() {
    }

    public static void onAdStart() {
    }

    public static void onAdEnd() {
    }

    public static void resetAds(final boolean checkFrequency) {
        onAdStart();
    }

    public static void resetAdsDelayed(final boolean checkFrequency) {
        resetAds(checkFrequency);
    }

    /**
     * hideAds runs the whole closeCustomAd chain first. The feed-ad log line is written only when
     * ignoreFrequency is true, and NativeAdBridge5 is notified afterwards in every case.
     */
    public static void hideAdsAndReport(final boolean ignoreFrequency, final boolean forceRefresh) {
        hideAds(ignoreFrequency);
        if (ignoreFrequency) {
            logFullScreenAd();
        }
        NativeAdBridge5.getInstance();
        NativeAdBridge5.notifyAdReady();
    }

    /**
     * Runs the full close chain through closeCustomAd, then applies the ad flag once more.
     */
    public static void hideAds(final boolean ignoreFrequency) {
        closeCustomAd();
        NativeAdBridge5.getInstance();
        NativeAdBridge5.applyAdFlag(true);
    }

    /**
     * Called from onDestroyState with a null id and style 1. It builds a map and returns.
     */
    public static void cacheAdInfo(final String proId, final int styleId) {
        new HashMap<String, String>();
    }
}
