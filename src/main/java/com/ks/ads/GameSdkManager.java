/*
 * Connects an Egret native player's JavaScript channel to ad, login and device-identity hooks
 * through one lazily created GameSdkManager shared in a static field. registerNativeCallbacks
 * routes "sendToNative" messages to initSdk, or to a reply that carries a SHA-1 token built from
 * device identifiers. The static ad methods call one another in a fixed chain and share three
 * static timestamps, which rate-limit "adClose" messages sent back through instance.bridge. The
 * appendInfo lifecycle methods concatenate the instance's string fields onto infoBuffer, and
 * several of them call each other first.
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

public class GameSdkManager {

    private String platformName;
    private String sdkVersion;
    private String gameVersion;
    private String appId;
    private String channelId;
    private String userToken;
    private String roleInfo;
    /**
     * Stays null until initSdk seeds it. If an appendInfo method runs while it is still null, Java
     * string concatenation makes the result start with "null".
     */
    private String infoBuffer;
    private boolean privacyAccepted;
    private boolean loginDone;
    private boolean adLoaded;

    /**
     * Log tag for every Log call in this class.
     */
    private static final String TAG = "a100077";

    /**
     * Fixed value; reportInitData calls this and discards the result.
     */
    public static int getSdkLevel() {
        return 10;
    }

    /**
     * The static timestamps are shared by all callers and use 0 to mean "never happened", which
     * lets the first event pass the 3-second check.
     */
    private static long lastAdTimeShown = 0L;
    private static long lastAdTimeClosed = 0L;
    private static long lastAdTimeHidden = 0L;
    private long lastInterAdTime = 0L;
    private long lastBannerTime = 0L;
    private long lastRewardTime = 0L;

    // Every hex pair is appended twice.
    private String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // The & 255 maps a signed byte to 0..255, so -1 becomes "ff" rather than a negative
            // value.
            String hx = Integer.toHexString(data[i] & 255);
            if (hx.length() == 1) sb.append("0");
            // The zero pad is appended once but the digits twice, so byte 10 gives "0aa" and byte
            // 255 gives "ffff" before upper-casing.
            sb.append(hx).append(hx);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Each Build field contributes one digit, its length mod 10, so a MODEL of length 7 adds "7".
     * Any exception, such as a null field, yields "".
     */
    private String buildDeviceUuid() {
        try {
            int boardHash = Build.BOARD.length() % 10;
            int brandHash = Build.BRAND.length() % 10;
            int deviceHash = Build.DEVICE.length() % 10;
            String hardware = Build.HARDWARE;
            int hwHash1 = hardware.length() % 10;
            int hwHash2 = hardware.length() % 10;
            int hwHash3 = hardware.length() % 10;
            int idHash = Build.ID.length() % 10;
            String model = Build.MODEL;
            int modelHash1 = model.length() % 10;
            int modelHash2 = model.length() % 10;
            int productHash = Build.PRODUCT.length() % 10;
            String serial = Build.SERIAL;
            int serialHash = serial.length() % 10;
            String composed = "3883756" + boardHash + brandHash + deviceHash + hwHash1 + hwHash2 + hwHash3 + idHash
                    + modelHash1 + modelHash2 + productHash + serialHash;
            // Both int hash codes are widened to long, sign included, to form the UUID's high and
            // low 64 bits.
            return new UUID(composed.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void trackEvent(String eventName) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ss", "1");
    }

    /**
     * onAdEvent always fires; onRewardClosed fires only when both flags are true.
     */
    public static void handleAdResult(boolean isSuccess, boolean isRewarded) {
        onAdEvent(isSuccess);
        if (isSuccess && isRewarded) {
            onRewardClosed();
        }
    }

    public static void resetAdState(boolean val) {
        onInterstitialShown();
    }

    public static void refreshAdState(boolean val) {
        resetAdState(val);
    }

    public static void onAdEvent(boolean success) {}

    /**
     * Any exception while reading Build.SERIAL yields "", which buildUserToken then leaves out.
     */
    private String getDeviceSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logFeedAdShow() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void reportInitData() {
        buildRoleData();
        getSdkLevel();
    }

    // Timestamp followed by a five-digit random suffix.
    public static String createTraceId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom sr = new SecureRandom();
        // nextInt() % 100000 lies in -99999..99999, and the next line folds it into 0..99999.
        int rnd = sr.nextInt() % 100000;
        if (rnd < 0) rnd = -rnd;
        // The %05d format pads the suffix, so 42 becomes "00042", after a 17-character "hh"
        // (12-hour) timestamp.
        String traceId = String.format("%s%05d", sdf.format(new Date()), rnd);
        reportInitData();
        getBuildNumber();
        return traceId;
    }

    public static int getBuildNumber() { return 566; }

    public static void onRewardClosed() {}

    public static void onInterstitialShown() {}

    public static void onInterstitialClosed() {}

    /**
     * One call walks hideAd → refreshAd → checkAdTiming → checkCloseTiming →
     * checkCloseTimingAndRefresh → showBannerAd → showInterstitialAd → loadInterstitialAd. It
     * therefore touches both the close and the shown timestamps and fires NativeBridge2.onAdEvent
     * several times.
     */
    public static void showAd(boolean visible, boolean clickable) {
        hideAd(visible);
        if (visible) logFeedAdShow();
        NativeBridge2.getInstance();
        NativeBridge2.onAdReady();
    }

    public static void hideAd(boolean interactive) {
        refreshAd();
        NativeBridge2.getInstance();
        NativeBridge2.onAdEvent(true);
    }

    public static void refreshAd() {
        checkAdTiming();
    }

    public static void checkAdTiming() {
        checkCloseTiming();
    }

    // A second close within 3 seconds is forwarded to JS as "adClose".
    public static void checkCloseTiming() {
        long nowTime = System.currentTimeMillis();
        // A call at least 3000 ms after the last recorded time, or the very first call, records
        // the time. A closer call sends "adClose" and leaves the timestamp alone, so calls at
        // 10,000, 12,000 and 14,000 ms record, send, then record.
        if (0L == lastAdTimeClosed || nowTime - lastAdTimeClosed > 3000L) {
            lastAdTimeClosed = nowTime;
        } else {
            // Needs getInstance to have run and bridge to be set, or this throws
            // NullPointerException.
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // This repeats the same test on lastAdTimeClosed milliseconds after it was just set. So a
        // first close records the time here, and the nested check then finds a gap under 3000 ms
        // and sends "adClose".
        checkCloseTimingAndRefresh();
    }

    public static void checkCloseTimingAndRefresh() {
        long nowTime = System.currentTimeMillis();
        if (0L == lastAdTimeClosed || nowTime - lastAdTimeClosed > 3000L) {
            lastAdTimeClosed = nowTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        NativeBridge2.getInstance();
        NativeBridge2.onAdEvent(true);
        showBannerAd();
    }

    public static void showBannerAd() {
        showInterstitialAd(null);
        NativeBridge2.getInstance();
        NativeBridge2.onAdEvent(true);
    }

    public static void showInterstitialAd(String placementId) {
        long nowTime = System.currentTimeMillis();
        // Uses the same 3-second rule as checkCloseTiming but tracks lastAdTimeShown.
        if (0L == lastAdTimeShown || nowTime - lastAdTimeShown > 3000L) {
            lastAdTimeShown = nowTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        loadInterstitialAd();
    }

    public static void onInterstitialLoaded(String adType) {}

    /**
     * Reports success with a reward, so handleAdResult runs both onAdEvent and onRewardClosed.
     */
    public static void loadInterstitialAd() {
        onInterstitialLoaded(null);
        handleAdResult(true, true);
        onInterstitialClosed();
    }

    public static void logAdRequest(String placementId, int adCount) {
        HashMap<String, Object> params = new HashMap<String, Object>();
    }

    /**
     * A null context makes getContentResolver throw. The exception is caught and "" is returned.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" on every path, so buildUserToken never gets a phone-state part.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static GameSdkManager instance;
    /**
     * Creates the singleton and runs initSdk only on the first call. Later calls return the same
     * object without re-initialising it.
     */
    public static GameSdkManager getInstance() {
        if (instance == null) {
            instance = new GameSdkManager();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * Static ad methods and registerNativeCallbacks use it through instance, so it must be
     * assigned before either runs.
     */
    protected NativeBridge bridge;

    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String value = "";
        // A null context or empty key returns "", not defaultValue.
        if (context == null || TextUtils.isEmpty(key)) return value;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object val = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                // defaultValue replaces only a missing, null or empty-string entry. Other types
                // are stringified, so an integer 5 becomes "5".
                value = (val == null || ((val instanceof String) && ((String) val).isEmpty())) ? defaultValue : String.valueOf(val);
            } else {
                value = "";
            }
        } catch (Exception e) {
            // A failed lookup, such as an unknown package, leaves value as "".
            e.printStackTrace();
        }
        return value;
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void reportRoleInfo(String roleJson) {
        trackEvent("");
    }

    /**
     * Needs bridge set. initLauncher calls this after initSdk.
     */
    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    // With a null context the Android ID part is empty, so the token rests on the
                    // serial and the built UUID.
                    String userId = buildUserToken(null);
                    bridge.callExternalInterface("sendToJS", "userid" + userId);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else {
                    // Substring tests use indexOf and exact ones use equals. "openBanner2" must be
                    // tested before "openBanner", which it contains. Branches without a return
                    // fall through to the initSdk call at the end, and unmatched messages return.
                    if (message.indexOf("rewardAd") != -1) {
                        message = message.replace("rewardAd", "");
                    } else if (message.indexOf("a1148") != -1) {
                        message = message.replace("a1148", "");
                    } else if (message.equals("showFullVideo")) {

                    } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                        return;
                    } else if (message.indexOf("openBanner2") != -1) {
                        message = message.replace("openBanner2", "");
                    } else if (message.indexOf("openBanner") != -1) {
                        message = message.replace("openBanner", "");
                    } else if (message.equals("closeBanner")) {

                    } else if (message.equals("openInterAd")) {

                    } else if (message.equals("openInterAd2")) {
                        onInterstitialClosed();
                        return;
                    } else if (message.equals("showFullVideo2")) {

                    } else if (message.equals("rewardLoad")) {
                        // Together with the call after the chain, a "rewardLoad" message runs
                        // initSdk three times. Each run calls initPlayer, but only the first seeds
                        // infoBuffer.
                        instance.initSdk();
                        instance.initSdk();
                    } else if (message.indexOf("copy") != -1) {
                        message = message.replace("copy", "");
                        return;
                    } else if (message.equals("moreBtn")) {
                        Log.e(TAG, "--oq3ccq2577");
                        return;
                    } else if (message.equals("privacy")) {
                        Log.e(TAG, "--showClDialog");
                        return;
                    } else if (message.indexOf("setGameInfo:") != -1) {
                        message = message.replace("setGameInfo:", "");
                        try {
                            // Parsing only checks the payload is valid JSON; the object is dropped
                            // and a parse error is just logged.
                            new JSONObject(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    } else {
                        return;
                    }
                    instance.initSdk();
                }
            }
        });

        // State notifications are accepted and ignored; error channels below are only logged.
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

    private byte[] sha1Digest(String content) {
        try {
            // "SHA1" gives a 20-byte digest. Any failure returns an empty array, which toHexString
            // turns into "".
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
     * Builds a role map with blank values, then calls reportRoleInfo with null.
     */
    public static void buildRoleData() {
        Map<String, String> role = new HashMap();
        role.put("roleId", "");
        role.put("roleName", "");
        role.put("roleLevel", "");
        role.put("areaId", "");
        role.put("areaName", "");
        role.put("chapter", "");
        role.put("combatValue", "");
        role.put("pointValue", "");
        reportRoleInfo(null);
    }

    /**
     * Each non-null field check appends one string, so repeated lifecycle calls keep growing
     * infoBuffer.
     */
    protected void appendInfoOnStop() {
        if (infoBuffer != null) infoBuffer += appId;
        if (appId != null) infoBuffer += appId;
        if (channelId != null) infoBuffer += appId;
        if (gameVersion != null) infoBuffer += gameVersion;
        if (platformName != null) infoBuffer += platformName;
        if (sdkVersion != null) infoBuffer += sdkVersion;
        if (userToken != null) infoBuffer += userToken;
        if (roleInfo != null) infoBuffer += roleInfo;
    }

    /**
     * appendInfoOnNewIntent first runs appendInfoOnStart and appendInfoOnResume, so one create
     * call appends four rounds.
     */
    public void appendInfoOnCreate(Bundle savedInstanceState) {
        appendInfoOnNewIntent(null);
        if (infoBuffer != null) infoBuffer += appId;
        if (appId != null) infoBuffer += appId;
        if (channelId != null) infoBuffer += appId;
    }

    protected void appendInfoOnNewIntent(Intent intent) {
        appendInfoOnStart();
        appendInfoOnResume();
        if (infoBuffer != null) infoBuffer += appId;
        if (appId != null) infoBuffer += appId;
        if (channelId != null) infoBuffer += appId;
    }

    protected void appendInfoOnStart() {
        if (infoBuffer != null) infoBuffer += appId;
        if (appId != null) infoBuffer += appId;
        if (channelId != null) infoBuffer += appId;
    }

    protected void appendInfoOnResume() {
        if (infoBuffer != null) infoBuffer += appId;
        if (appId != null) infoBuffer += appId;
        if (channelId != null) infoBuffer += appId;
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {}

    // SHA-1 over the available device identifiers joined by "|".
    public String buildUserToken(Context context) {
        StringBuilder tokenBuilder = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String deviceSerial = getDeviceSerial();
        // Dashes are stripped, leaving 32 hex digits unless buildDeviceUuid returned "".
        String uuid = buildDeviceUuid().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) tokenBuilder.append(phoneState).append("|");
        if (androidId != null && androidId.length() > 0) tokenBuilder.append(androidId).append("|");
        if (deviceSerial != null && deviceSerial.length() > 0) tokenBuilder.append(deviceSerial).append("|");
        // Parts are joined as "androidId|serial|uuid", and only non-empty parts are included. The
        // UUID comes last with no trailing separator.
        if (uuid != null && uuid.length() > 0) tokenBuilder.append(uuid);
        if (tokenBuilder.length() > 0) {
            try {
                // With each byte's hex doubled, the 20-byte digest gives 80 characters. Every byte
                // under 16 gives three characters instead of four, so 20 such bytes would give 60.
                String token = toHexString(sha1Digest(tokenBuilder.toString()));
                if (token != null && token.length() > 0) return token;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {}

    public void initSdk() {
        NativeBridge2.getInstance().initPlayer();
        // Seeds infoBuffer only when null, so repeated initSdk calls keep the accumulated text.
        if (infoBuffer == null) infoBuffer = new String("a100078");
    }

    public void appendInfoOnConfigChanged(Configuration newConfig) {
        // Runs the full create chain first, adding a fifth round of appends.
        appendInfoOnCreate(null);
        if (infoBuffer != null) infoBuffer += appId;
        if (appId != null) infoBuffer += appId;
        if (channelId != null) infoBuffer += appId;
    }

    /**
     * Order matters: initSdk runs before callbacks are registered, and both before the login log.
     */
    protected void initLauncher(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void appendInfoOnPause() {
        if (infoBuffer != null) infoBuffer += appId;
        if (appId != null) infoBuffer += appId;
        if (channelId != null) infoBuffer += appId;
    }

    protected void appendInfoOnDestroy() {
        // Runs restart then stop appends before its own, so the buffer grows by all three in that
        // order.
        logAdRequest(null, 1);
        appendInfoOnRestart();
        appendInfoOnStop();
        if (infoBuffer != null) infoBuffer += appId;
        if (channelId != null) infoBuffer += appId;
    }

    protected void appendInfoOnRestart() {
        if (infoBuffer != null) infoBuffer += appId;
        if (appId != null) infoBuffer += appId;
        if (channelId != null) infoBuffer += appId;
        if (gameVersion != null) infoBuffer += gameVersion;
        if (platformName != null) infoBuffer += platformName;
        if (sdkVersion != null) infoBuffer += sdkVersion;
        if (roleInfo != null) infoBuffer += roleInfo;
    }

}
