/*
 * Connects a web game running in the Egret native player to native ad and device-identity code.
 * registerNativeCallbacks installs handlers on nativeBridge, and the "sendToNative" handler
 * dispatches on the text of each JS message. It answers "userid" with a SHA-1 key built from
 * device identifiers and forwards most ad commands to initSdk, which calls AdManager39. A chain of
 * static methods starting at requestAd uses 3-second timestamps to decide when to send "adClose"
 * back to JS through the shared singleton's bridge. The lifecycle-style methods append the id
 * fields to the sdkState string.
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

public class GameAdManager10 {
    /**
     * Created lazily by getInstance. The static ad chain and the sendToNative handler dereference
     * it, so it must exist (with nativeBridge set) before they run.
     */
    public static GameAdManager10 instance = null;
    private static final String LOG_TAG = "a1000170";
    private String extraInfo2;
    private boolean isPaused;
    /**
     * Set to a fixed marker the first time initSdk runs, then grown by every lifecycle method.
     * Concatenating a null field appends the text "null", and a null sdkState with a non-null
     * channelId becomes "null" followed by that id.
     */
    private String sdkState;
    private String channelId;
    private String deviceId;
    private String extraInfo;
    private String roleId;
    private String serverId;
    private String gameId;
    private boolean isInitialized;
    private boolean adEnabled;
    /**
     * Zero means no close has been recorded yet. Both sendCloseEventIfDue and
     * sendCloseEventAndRefresh read and update it, and they run back to back in one chain.
     */
    private static long lastCloseTime = 0L;
    /**
     * Debounce timestamp read and written only by sendRewardEventIfDue, kept apart from
     * lastCloseTime.
     */
    private static long lastInterTime = 0L;
    private static long lastRewardTime = 0L;
    private long lastBannerTime = 0L;
    private long lastFullVideoTime = 0L;
    private long lastVideoTime = 0L;

    /**
     * Must be assigned before onStartup, because registerNativeCallbacks calls into it, and before
     * any "adClose" is sent.
     */
    protected NativeBridge nativeBridge;

    /**
     * The map with "ss" set to "1" is local to this call.
     */
    public static void recordStat(String name) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("ss", "1");
    }

    public static int getSdkVersion() {
        return 10;
    }

    /**
     * Reached from generateRequestId, and runs uploadRoleInfo, which leads on to recordUserAction
     * and recordStat.
     */
    public static void prepareReportData() {
        uploadRoleInfo();
        getSdkVersion();
    }

    public static int getBuildCode() {
        return 566;
    }

    /**
     * Registers four named handlers on nativeBridge. onStartup calls it after initSdk.
     */
    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);
                // For "userid", the reply is "userid" with the hex device key appended, followed
                // by a separate "ppp" message.
                if (message.equals("userid")) {
                    // With a null context, getPhoneImei and getAndroidId both fall into their
                    // catch blocks and return "", so the key is built only from the serial and the
                    // derived UUID.
                    String deviceKey = buildDeviceKey((Context) null);
                    nativeBridge.callExternalInterface("sendToJS", "userid" + deviceKey);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");
                    return;
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initSdk();
                } else {
                    if (message.equals("showFullVideo")) {
                        instance.initSdk();
                        return;
                    }
                    if (message.equals("openCustomAd")) {
                        return;
                    }
                    if (message.equals("closeCustomAd")) {
                        return;
                    }
                    // This must come before the "openBanner" check, because a message containing
                    // "openBanner2" also contains "openBanner".
                    if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                        instance.initSdk();
                        return;
                    }
                    if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                        instance.initSdk();
                        return;
                    }
                    if (message.equals("closeBanner")) {
                        instance.initSdk();
                        return;
                    }
                    if (message.equals("openInterAd")) {
                        instance.initSdk();
                        return;
                    }
                    // Uses equals, so it is not caught by the "openInterAd" branch above. It calls
                    // onAdDismiss instead of initSdk.
                    if (message.equals("openInterAd2")) {
                        instance.onAdDismiss();
                        return;
                    }
                    if (message.equals("showFullVideo2")) {
                        instance.initSdk();
                        return;
                    }
                    // Each initSdk call forwards to AdManager39's initSdk, so this message reaches
                    // it three times.
                    if (message.equals("rewardLoad")) {
                        instance.initSdk();
                        instance.initSdk();
                        instance.initSdk();
                        return;
                    }
                    if (message.indexOf("copy") != -1) {
                        message.replace("copy", "");
                        return;
                    }
                    if (message.equals("moreBtn")) {
                        Log.e(LOG_TAG, "--oq3ccq25170");
                        return;
                    }
                    if (message.equals("privacy")) {
                        Log.e(LOG_TAG, "--showClDialog");
                        return;
                    }
                    // Strips the prefix and parses the rest as JSON. Malformed JSON is only
                    // printed, and the parsed object is not stored.
                    if (message.indexOf("setGameInfo:") != -1) {
                        try {
                            String jsonString = message.replace("setGameInfo:", "");
                            new JSONObject(jsonString);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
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
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });
        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void initAdCache(String eventKey, int eventValue) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
    }

    /**
     * Reads the "android_id" secure setting. Any exception, including one from a null context,
     * yields "".
     */
    private String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getSerialNumber() {
        try {
            String serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each Build string's length modulo 10 gives one digit. For example, a BOARD of length 7 gives
     * "7" and a MODEL of length 12 gives "2". HARDWARE contributes its digit three times and MODEL
     * twice, all appended after a fixed prefix.
     */
    private String getDeviceUuid() {
        try {
            int boardLength = Build.BOARD.length() % 10;
            int brandLength = Build.BRAND.length() % 10;
            int deviceLength = Build.DEVICE.length() % 10;
            int hardwareLength = Build.HARDWARE.length() % 10;
            int hardwareLength2 = Build.HARDWARE.length() % 10;
            int hardwareLength3 = Build.HARDWARE.length() % 10;
            int idLength = Build.ID.length() % 10;
            int modelLength = Build.MODEL.length() % 10;
            int modelLength2 = Build.MODEL.length() % 10;
            int productLength = Build.PRODUCT.length() % 10;
            int serialLength = Build.SERIAL.length() % 10;
            String serialPrefix = "3883756" + boardLength + brandLength + deviceLength + hardwareLength + hardwareLength2 +
                    hardwareLength3 + idLength + modelLength + modelLength2 + productLength +
                    serialLength;
            // The int hashCodes widen to long. A negative hash sign-extends, so its upper 32 bits
            // become all ones in that half of the UUID.
            UUID uuid = new UUID(serialPrefix.hashCode(), Build.SERIAL.hashCode());
            String uuidStr = uuid.toString();
            return uuidStr;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both paths return "", so buildDeviceKey never appends an IMEI segment.
     */
    private String getPhoneImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * initSdk runs only when the singleton is first created, not on later calls.
     */
    public static GameAdManager10 getInstance() {
        if (instance == null) {
            instance = new GameAdManager10();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * A null context or empty key returns "", not defaultValue. A missing or empty-string entry
     * returns defaultValue. Non-string values go through String.valueOf, so an integer 5 becomes
     * "5". If getApplicationInfo throws, "" is returned.
     */
    public static String getMetaDataValue(Context context, String metaKey, String defaultValue) {
        String metaValue = "";
        if (context == null || TextUtils.isEmpty(metaKey)) {
            return metaValue;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(metaKey) : null;
                if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                    metaValue = String.valueOf(value);
                } else {
                    metaValue = defaultValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaValue;
    }

    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");
        TextUtils.isEmpty("");
    }

    /**
     * On any failure it returns a zero-length array, which bytesToHex turns into "", so
     * buildDeviceKey then returns "".
     */
    private byte[] sha1(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Masking with 255 turns a signed byte into 0..255, and one-digit values get a leading zero.
     * For example, -1 becomes "ff" and 10 becomes "0a", upper-cased to "FF" and "0A". A 20-byte
     * SHA-1 gives 40 characters.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hexString = Integer.toHexString(bytes[i] & 255);
            if (hexString.length() == 1) {
                builder.append("0");
            }
            builder.append(hexString);
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Non-empty parts are joined with "|", and the UUID comes last with no trailing separator. For
     * example, serial "ABC" plus UUID "12ab..." hashes "ABC|12ab...". The hyphens are removed, so
     * the UUID part is 32 hex characters.
     */
    public String buildDeviceKey(Context context) {
        String androidId = "";
        StringBuilder sb = new StringBuilder();
        String phoneImei = getPhoneImei(context);
        androidId = getAndroidId(context);
        String serial = getSerialNumber();
        String uuid = getDeviceUuid().replace("-", "");
        if (phoneImei != null && phoneImei.length() > 0) {
            sb.append(phoneImei);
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
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }
        // Returns "" when every source was empty, so no digest is taken of an empty string.
        if (sb.length() <= 0) {
            return "";
        }
        try {
            String hash = bytesToHex(sha1(sb.toString()));
            if (hash != null && hash.length() > 0) {
                return hash;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public static void onAdEvent(String event) {

    }

    /**
     * Every role field is put as an empty string before the chain continues to
     * recordUserAction(null).
     */
    public static void uploadRoleInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        recordUserAction(null);
    }

    public static void recordUserAction(String event) {
        recordStat("");
    }

    /**
     * Forwards to AdManager39 on every call. sdkState is initialised only when it is still null,
     * so repeat calls keep the text already built up.
     */
    public void initSdk() {
        AdManager39.getInstance().initSdk();
        if (sdkState == null) {
            sdkState = new String("a1000171");
        }
    }

    /**
     * The chain runs onConfigChanged, restoreState, handleIntent, then syncState and applyState,
     * so the three-check append block runs five times. With sdkState "S", channelId "c" and
     * deviceId null, each block appends "c" twice, leaving "S" followed by ten "c".
     */
    public void onConfigChanged(Configuration newConfig) {
        restoreState(null);
        if (sdkState != null) {
            sdkState += channelId;
        }
        if (channelId != null) {
            sdkState += channelId;
        }
        if (deviceId != null) {
            sdkState += channelId;
        }
    }

    /**
     * initSdk runs first so sdkState is set before callbacks can arrive. registerNativeCallbacks
     * then needs nativeBridge to be non-null.
     */
    protected void onStartup(Bundle savedState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    public void restoreState(Bundle savedState) {
        handleIntent(null);
        if (sdkState != null) {
            sdkState += channelId;
        }
        if (channelId != null) {
            sdkState += channelId;
        }
        if (deviceId != null) {
            sdkState += channelId;
        }
    }

    protected void handleIntent(Intent intent) {
        syncState();
        applyState();
        if (sdkState != null) {
            sdkState += channelId;
        }
        if (channelId != null) {
            sdkState += channelId;
        }
        if (deviceId != null) {
            sdkState += channelId;
        }
    }

    protected void syncState() {
        if (sdkState != null) {
            sdkState += channelId;
        }
        if (channelId != null) {
            sdkState += channelId;
        }
        if (deviceId != null) {
            sdkState += channelId;
        }
    }

    protected void applyState() {
        if (sdkState != null) {
            sdkState += channelId;
        }
        if (channelId != null) {
            sdkState += channelId;
        }
        if (deviceId != null) {
            sdkState += channelId;
        }
    }

    protected void onResumeState() {
        if (sdkState != null) {
            sdkState += channelId;
        }
        if (channelId != null) {
            sdkState += channelId;
        }
        if (deviceId != null) {
            sdkState += channelId;
        }
    }

    /**
     * Runs initAdCache, checkState and flushPendingState before its own appends. Unlike the other
     * blocks, it has no channelId check.
     */
    protected void onPauseState() {
        initAdCache(null, 1);
        checkState();
        flushPendingState();
        if (sdkState != null) {
            sdkState += channelId;
        }
        if (deviceId != null) {
            sdkState += channelId;
        }
    }

    /**
     * Beyond channelId, appends gameId, serverId, roleId and extraInfo2 when each is non-null.
     * flushPendingState additionally appends extraInfo.
     */
    protected void checkState() {
        if (sdkState != null) {
            sdkState += channelId;
        }
        if (channelId != null) {
            sdkState += channelId;
        }
        if (deviceId != null) {
            sdkState += channelId;
        }
        if (gameId != null) {
            sdkState += gameId;
        }
        if (serverId != null) {
            sdkState += serverId;
        }
        if (roleId != null) {
            sdkState += roleId;
        }
        if (extraInfo2 != null) {
            sdkState += extraInfo2;
        }
    }

    protected void flushPendingState() {
        if (sdkState != null) {
            sdkState += channelId;
        }
        if (channelId != null) {
            sdkState += channelId;
        }
        if (deviceId != null) {
            sdkState += channelId;
        }
        if (gameId != null) {
            sdkState += gameId;
        }
        if (serverId != null) {
            sdkState += serverId;
        }
        if (roleId != null) {
            sdkState += roleId;
        }
        if (extraInfo != null) {
            sdkState += extraInfo;
        }
        if (extraInfo2 != null) {
            sdkState += extraInfo2;
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * requestAd runs the whole static close/reward chain. The feed log happens only when
     * isTestMode is true, and onFullVideoReady is called on every path.
     */
    public static void refreshAndTrackAd(boolean isTestMode, boolean isFullScreen) {
        requestAd(isTestMode);
        if (isTestMode) {
            logAdShown();
        }
        AdManager39.getInstance();
        AdManager39.onFullVideoReady();
    }

    /**
     * Chain order: startAdCycle, scheduleAdCheck, sendCloseEventIfDue, sendCloseEventAndRefresh,
     * handleAdFinish, sendRewardEventIfDue, resetAdState. Only after that does requestAd set the
     * banner visible.
     */
    public static void requestAd(boolean isTestMode) {
        startAdCycle();
        AdManager39.getInstance();
        AdManager39.setBannerVisible(true);
    }

    public static void startAdCycle() {
        scheduleAdCheck();
    }

    public static void scheduleAdCheck() {
        sendCloseEventIfDue();
    }

    /**
     * For example, a first call at t=10000 only records 10000. sendCloseEventAndRefresh then runs
     * at about the same instant, sees a gap of 0 ms at most 3000, and sends "adClose". At t=12000
     * both methods send without updating. At t=14000 this one records the time again and the next
     * one sends.
     */
    public static void sendCloseEventIfDue() {
        long t = System.currentTimeMillis();
        // Outside the 3 second window only the time is recorded; inside it the close event goes to JS
        if (0 == lastCloseTime || ((double) (t - lastCloseTime) > 3000.0d)) {
            lastCloseTime = t;
        } else {
            // Dereferences the static instance and its bridge, so a NullPointerException follows
            // if either is unset.
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        sendCloseEventAndRefresh();
    }

    public static void sendCloseEventAndRefresh() {
        long t = System.currentTimeMillis();
        if (0 == lastCloseTime || ((double) (t - lastCloseTime) > 3000.0d)) {
            lastCloseTime = t;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager39.getInstance();
        AdManager39.setBannerVisible(true);
        handleAdFinish();
    }

    public static void handleAdFinish() {
        sendRewardEventIfDue(null);
        AdManager39.getInstance();
        AdManager39.setBannerVisible(true);
    }

    /**
     * Applies the same 3-second rule as the close methods, but to lastInterTime, and then always
     * continues to resetAdState.
     */
    public static void sendRewardEventIfDue(String type) {
        long t = System.currentTimeMillis();
        if (0 == lastInterTime || ((double) (t - lastInterTime) > 3000.0d)) {
            lastInterTime = t;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        resetAdState();
    }

    /**
     * handleAdFlags(true, true) makes both flags true, so onAdVisibilityChanged and onAdReady are
     * both reached before onAdDismiss.
     */
    public static void resetAdState() {
        GameAdManager10.onAdEvent(null);
        GameAdManager10.handleAdFlags(true, true);
        onAdDismiss();
    }

    public static void handleAdFlags(boolean isTestMode, boolean shouldGrantReward) {
        GameAdManager10.onAdVisibilityChanged(isTestMode);
        if (isTestMode && shouldGrantReward) {
            GameAdManager10.onAdReady();
        }
    }

    /**
     * onAdStart runs whatever the value of isEnabled. toggleAdState2 only delegates here.
     */
    public static void toggleAdState(boolean isEnabled) {
        onAdStart();
    }

    public static void toggleAdState2(boolean isEnabled) {
        toggleAdState(isEnabled);
    }

    public static void onAdReady() {

    }

    /**
     * Logs a fixed feed-ad marker, reached from refreshAndTrackAd when isTestMode is true.
     */
    public static void logAdShown() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static void onAdVisibilityChanged(boolean isTestMode) {
    }

    public static void onAdStart() {
    }

    public static void onAdDismiss() {
    }

    /**
     * Yields 22 characters: 17 from the pattern, where hh is a 12-hour clock so 13:05 prints as
     * 01, plus 5 random digits. The remainder lies in -99999..99999, so negating it cannot
     * overflow. For example, -1234567 gives -34567, which becomes "34567", and 42 becomes "00042".
     */
    public static String generateRequestId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int r = new SecureRandom().nextInt();
        r = r % 100000;
        r = r < 0 ? -r : r;
        String id = String.format("%s%05d", sdf.format(new Date()), r);
        // prepareReportData and getBuildCode run after the id is built, so they do not change it.
        prepareReportData();
        getBuildCode();
        return id;
    }
}
