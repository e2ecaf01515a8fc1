/*
 * Bridges messages from an Egret native player to ad actions, and builds a hashed device
 * identifier. The lifecycle hook methods call one another in chains, and each appends the
 * instance's string fields to buffer. onCreateSdk calls registerNativeCallbacks, which installs
 * handlers on nativeBridge that dispatch on the message text, mostly to initSdk. The static
 * close/show methods form one long chain that shares the lastCloseTime and lastInterTime
 * timestamps and replies "adClose" through instance.nativeBridge, so the singleton and its
 * nativeBridge must exist before that chain runs.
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
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAdBridge4 {
    private static final String TAG = "a100022";
    private String deviceId;
    private String appKey;
    private String channelId;
    private String packageName;
    private String versionName;
    private String userToken;
    private String extraInfo;
    private boolean rewardPending;
    private boolean adReady;
    private long startTime = 0;
    private long lastTaskTime = 0;
    private long lastPauseTime = 0;
    private boolean permissionGranted;
    /**
     * Starts null; initSdk seeds it once, and every lifecycle method appends to it, so it grows
     * with each lifecycle call.
     */
    private String buffer;
    /**
     * Must be assigned before onCreateSdk or any static close/show method runs, since both
     * dereference it.
     */
    protected NativeBridge nativeBridge;

    /**
     * Set by getInstance; the static throttle methods and the message handlers reach the bridge
     * only through this field, so they throw NullPointerException while it is null.
     */
    public static GameAdBridge4 instance = null;
    /**
     * Shared by closeAdThrottled and closeAdThrottledBanner; 0 means no close has been recorded
     * yet.
     */
    private static long lastCloseTime = 0;
    /**
     * Read and written only by showRewardThrottled, independently of lastCloseTime.
     */
    private static long lastInterTime = 0;
    private static long lastVideoTime = 0;

    public GameAdBridge4() {
    }

    /**
     * Appends appKey up to three times, once per non-null check. If buffer is null but appKey is
     * not, Java string concatenation makes buffer "null" followed by appKey.
     */
    protected void onStartChain() {

        if (buffer != null) {
            buffer += appKey;
        }

        if (appKey != null) {
            buffer += appKey;
        }
        if (channelId != null) {
            buffer += appKey;
        }

    }

    /**
     * Runs the start and resume steps before its own three appends; intent is not read, so callers
     * pass null.
     */
    protected void onNewIntentChain(Intent intent) {

        onStartChain();
        onResumeChain();
        if (buffer != null) {
            buffer += appKey;
        }

        if (appKey != null) {
            buffer += appKey;
        }
        if (channelId != null) {
            buffer += appKey;
        }

    }

    protected void onActivityResultChain(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Performs the same three guarded appends as onStartChain; since onNewIntentChain calls both,
     * each new intent appends up to nine times.
     */
    protected void onResumeChain() {

        if (buffer != null) {
            buffer += appKey;
        }

        if (appKey != null) {
            buffer += appKey;
        }
        if (channelId != null) {
            buffer += appKey;
        }
    }

    /**
     * After the appKey appends, adds each non-null identity field in a fixed order: packageName,
     * versionName, deviceId, userToken, extraInfo.
     */
    protected void onStopChain() {

        if (buffer != null) {
            buffer += appKey;
        }

        if (appKey != null) {
            buffer += appKey;
        }
        if (channelId != null) {
            buffer += appKey;
        }
        if (packageName != null) {
            buffer += packageName;
        }

        if (versionName != null) {
            buffer += versionName;
        }
        if (deviceId != null) {
            buffer += deviceId;
        }
        if (userToken != null) {
            buffer += userToken;
        }
        if (extraInfo != null) {
            buffer += extraInfo;
        }

    }

    /**
     * Head of the create chain: onNewIntentChain (start, resume, its own appends), then this
     * method's appends; bundle is not read.
     */
    public void onCreateChain(Bundle bundle) {
        onNewIntentChain(null);
        if (buffer != null) {
            buffer += appKey;
        }

        if (appKey != null) {
            buffer += appKey;
        }
        if (channelId != null) {
            buffer += appKey;
        }

    }

    // Each byte's hex digits are appended twice.
    private String toHex(byte[] bytes) {
        // Worked example: byte 0x0A gives s = "a", so "0", "a", "a" are appended, becoming "0AA"
        // after upper-casing, while 0xFF gives "FFFF"; a 20-byte SHA-1 digest thus yields 60 to 80
        // characters.
        StringBuilder sb = new StringBuilder();
        String s;
        for (int i = 0; i < bytes.length; i++) {
            s = Integer.toHexString(bytes[i] & 0xFF);
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s);
            sb.append(s);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Returns "" on any exception, including the NullPointerException raised when context is null,
     * as in the userid handler's buildDeviceId(null) call.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Both paths return "", so buildDeviceId never includes phone data; the service lookup and
     * permission call affect only whether an exception is logged.
     */
    private String getPhoneInfo(Context context) {
        try {
            TelephonyManager phoneManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Appends to a fixed prefix the last digit of several Build string lengths; e.g. a BRAND of
     * length 7 adds "7", and a MODEL of length 12 adds "2" twice. The UUID's high bits are that
     * string's hashCode and its low bits Build.SERIAL's hashCode, both ints sign-extended to long.
     */
    private String buildDeviceUuid() {
        try {
            String uuid = "3883756";

            uuid += Build.BOARD.length() % 10;
            uuid += Build.BRAND.length() % 10;
            uuid += Build.DEVICE.length() % 10;
            uuid += Build.HARDWARE.length() % 10;
            uuid += Build.HARDWARE.length() % 10;
            uuid += Build.HARDWARE.length() % 10;
            uuid += Build.ID.length() % 10;
            uuid += Build.MODEL.length() % 10;
            uuid += Build.MODEL.length() % 10;
            uuid += Build.PRODUCT.length() % 10;
            uuid += Build.SERIAL.length() % 10;

            return new UUID(uuid.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Joins the non-empty parts as phone info, Android ID, serial, dashless UUID, each of the
     * first three followed by "|", then returns the hex of their SHA-1. With a null context only
     * serial and UUID contribute, e.g. "SERIAL|uuidhex"; if the UUID is empty, the string ends in
     * "|".
     */
    public String buildDeviceId(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneInfo = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String deviceUuid = buildDeviceUuid().replace("-", "");
        if (phoneInfo != null && phoneInfo.length() > 0) {
            builder.append(phoneInfo);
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
        if (deviceUuid != null && deviceUuid.length() > 0) {
            builder.append(deviceUuid);
        }
        // builder is empty only when all four parts are empty, in which case "" is returned
        // without hashing.
        if (builder.length() > 0) {
            try {
               String hash = toHex(sha1Bytes(builder.toString()));
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }

    /**
     * On any failure, returns an empty array, which toHex turns into "", so buildDeviceId then
     * returns "".
     */
    private byte[] sha1Bytes(String data) {
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("SHA1");
            digester.reset();
            digester.reset();
            digester.update(data.getBytes("UTF-8"));
            return digester.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Uses the same literal as TAG for its tag; the isEmpty result is discarded.
     */
    private void logLoginSuccess() {
        Log.i("a100022", "login onSuccess ");
        Log.i("a100022", "");
        TextUtils.isEmpty("");
    }

    /**
     * logTag is not read; the call always forwards an empty event name.
     */
    public static void sendEmptyEvent(String logTag) {
        reportEvent("");
    }

    public static void reportEvent(String event) {

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("ss", "1");
    }

    /**
     * Ensures GameAdBridge is initialized on every call, but seeds buffer only while it is null,
     * so content already appended is kept.
     */
    public void initSdk() {
        GameAdBridge.getInstance().ensureInit();
        if (buffer == null) {
            buffer = new String("a100023");
        }
    }

    /**
     * Reruns the whole create chain (create, new intent, start, resume) and then appends again;
     * newConfig is not read.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreateChain(null);
        if (buffer != null) {
            buffer += appKey;
        }

        if (appKey != null) {
            buffer += appKey;
        }
        if (channelId != null) {
            buffer += appKey;
        }

    }

    /**
     * The value returned by getReadyState is discarded.
     */
    public static void initRoleData() {
        reportRoleInfo();
        getReadyState();
    }

    public static int getReadyState() {
        return 10;
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * Builds a 17-character timestamp (hh is the 12-hour field) plus a 5-digit suffix. nextInt() %
     * 100000 lies in -99999..99999, and negating a negative value keeps it in 0..99999; %05d pads
     * it, e.g. -42 becomes "00042", for 22 characters in all. initRoleData and getBuildNumber run
     * after the id is built, and their results are dropped.
     */
    public static String generateOrderId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = new SecureRandom().nextInt() % 100000;
        int positive = random < 0 ? -random : random;
        String orderId = String.format("%s%05d", format.format(new Date()), Integer.valueOf(positive));
        initRoleData();
        getBuildNumber();
        return orderId;
    }

    /**
     * Needs nativeBridge set beforehand; onCreateSdk calls it. Each handler is registered under a
     * name on the native player.
     */
    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a100022", "Get message: " + message);
                // Replies "userid" immediately followed by the hash, with no separator, then a
                // second fixed message. Because the context is null, the Android ID is left out of
                // the hash.
                if (message.equals("userid")) {
                    String deviceId = buildDeviceId(null);
                    nativeBridge.callExternalInterface("sendToJS", "userid" + deviceId);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");

                } else {
                    // Checks are substring matches tried top to bottom, so any message containing
                    // "rewardAd" lands here before later tests; these handlers use the static
                    // instance, not the enclosing object.
                    if (message.indexOf("rewardAd") != -1) {
                        message = message.replace("rewardAd", "");

                        instance.initSdk();
                    } else if ((message.indexOf("a1148") != -1) ) {
                        message = message.replace("a1148", "");

                        instance.initSdk();
                    } else if (message.equals("showFullVideo")) {

                        instance.initSdk();

                    } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {

                    } else if ((message.indexOf("openBanner2") != -1) ) {
                        // Must stay ahead of the openBanner test, since every message containing
                        // "openBanner2" also contains "openBanner" and would otherwise match
                        // there.
                        message = message.replace("openBanner2", "");

                        instance.initSdk();

                    } else if ((message.indexOf("openBanner") != -1) ) {
                        message = message.replace("openBanner", "");

                        instance.initSdk();

                    } else if (message.equals("closeBanner") || message.equals("openInterAd")) {

                        instance.initSdk();
                    } else if (message.equals("openInterAd2")) {

                        // Only the exact text "openInterAd2" reaches showSplash; "openInterAd" is
                        // matched exactly by the branch above and goes to initSdk.
                        showSplash();
                    } else if ((message.equals("showFullVideo2"))) {

                        instance.initSdk();
                    } else if (message.equals("rewardLoad")) {

                        // rewardLoad calls initSdk three times; after the first call buffer is
                        // non-null, so later calls only repeat GameAdBridge's ensureInit.
                        instance.initSdk();
                        instance.initSdk();
                        instance.initSdk();
                    } else if (message.indexOf("copy") != -1) {
                        message = message.replace("copy", "");

                    } else if (message.equals("moreBtn")) {
                        Log.e(TAG, "--oq3ccq2522");
                    } else if (message.equals("privacy")) {
                        Log.e(TAG, "--showClDialog");
                    } else if (message.indexOf("setGameInfo:") != -1) {
                        // Strips the prefix and parses the rest as JSON; on a parse error it
                        // prints the stack trace and returns early.
                        message = message.replace("setGameInfo:", "");
                        try {
                            JSONObject jsonObject = new JSONObject(message);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }
        });

        // @onState messages are accepted with no action; @onError and @onJSError are only logged
        // under TAG.
        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * All role fields are empty strings and the map stays local; the only outward effect is the
     * sendEmptyEvent call.
     */
    public static void reportRoleInfo() {

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("roleId", "");
        paramMap.put("roleName", "");
        paramMap.put("roleLevel", "");
        paramMap.put("areaId", "");
        paramMap.put("areaName", "");
        paramMap.put("chapter", "");
        paramMap.put("combatValue", "");
        paramMap.put("pointValue", "");
        sendEmptyEvent(null);
    }

    /**
     * ready is not read. Starts the chain closeAdChain → closeAdStep → closeAdThrottled →
     * closeAdThrottledBanner → closeAdWithFallback → showRewardThrottled → refreshRewardAd, then
     * calls GameAdBridge.setAdEnabled(true).
     */
    public static void closeInterstitial(boolean ready) {
        closeAdChain();
        GameAdBridge.getInstance();
        GameAdBridge.setAdEnabled(true);
    }

    public static void closeAdChain() {
        closeAdStep();

    }

    public static void closeAdStep() {
        closeAdThrottled();

    }

    public static void closeAdThrottled() {

        long now = System.currentTimeMillis();
        // When shouldSend is true, the time is only recorded; the else branch is the one that
        // messages JS. With lastCloseTime at 0, the first call stores now and sends nothing.
        boolean shouldSend = 0 == lastCloseTime || now - lastCloseTime > 3000;
        if (shouldSend) {
            lastCloseTime = now;
        } else {
            // A repeated close within 3 seconds is forwarded to the JS side.
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        // lastCloseTime was just set when shouldSend was true, so the banner step sees an interval
        // near 0 ms and sends "adClose"; one pass of the chain therefore sends it at least once,
        // and twice when both checks fall within 3000 ms.
        closeAdThrottledBanner();
    }

    public static void closeAdThrottledBanner() {

        long now = System.currentTimeMillis();
        boolean shouldSend = 0 == lastCloseTime || now - lastCloseTime > 3000;
        if (shouldSend) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        GameAdBridge.getInstance();
        GameAdBridge.setAdEnabled(true);
        closeAdWithFallback();
    }

    public static void closeAdWithFallback() {
        showRewardThrottled(null);
        GameAdBridge.getInstance();
        GameAdBridge.setAdEnabled(true);
    }

    /**
     * type is not read. Example: calls at t=10000, 12000 and 14000 store 10000, send at 12000
     * (diff 2000) without updating, then store 14000 (diff 4000 > 3000).
     */
    public static void showRewardThrottled(String type) {
        long now = System.currentTimeMillis();
        boolean shouldSend = 0 == lastInterTime || now - lastInterTime > 3000;
        if (shouldSend) {
            lastInterTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        refreshRewardAd();
    }

    public static void showRewardVideo(String type) {
    }

    /**
     * updateAdState always runs; showAlternateAd runs only when both flags are true.
     */
    public static void refreshAds(boolean ready, boolean showAlternate) {
        updateAdState(ready);
        if (ready && showAlternate) {
            showAlternateAd();
        }
    }

    /**
     * Calls showRewardVideo, updateAdState, showAlternateAd and showSplash in that order; each of
     * these has an empty body.
     */
    public static void refreshRewardAd() {
        showRewardVideo(null);
        refreshAds(true, true);
        showSplash();
    }

    public static void updateAdState(boolean ready) {
    }

    public static void showAlternateAd() {
    }

    public static void clearAds() {
    }

    public static void showSplash() {
    }

    /**
     * showAlternate is not read; the feed log runs only when ready is true, after the whole close
     * chain has finished.
     */
    public static void hideAllAds(boolean ready, boolean showAlternate) {
        closeInterstitial(ready);
        if (ready) {
            logFeedAd();
        }
        GameAdBridge.getInstance();
        GameAdBridge.showAlternateAd();
    }

    public static void hideAds(boolean ready) {
        clearAds();
    }

    /**
     * Routes through hideAds to clearAds; enabled is passed along, but neither method reads it.
     */
    public static void setAdEnabled(boolean enabled) {
        hideAds(enabled);
    }

    /**
     * Returns "" for a null context, an empty key, a null ApplicationInfo, or any exception such
     * as an unknown package. A missing key or an empty string value yields aDefault, e.g. ("x"
     * default) → "x"; any other value is converted with String.valueOf, so an integer 5 yields
     * "5".
     */
    public static String getMetaData(Context context, String key, String aDefault) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        String value = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info =
                    pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                Object obj = info.metaData != null ? info.metaData.get(key) : null;
                if (obj != null && !(obj instanceof String && ((String) obj).isEmpty())) {
                    aDefault = String.valueOf(obj);
                }
            } else {
                aDefault = "";
            }
            value = aDefault;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Logs a fixed info message under TAG; hideAllAds calls it only when ready is true.
     */
    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    /**
     * Order: destroy appends, then stop appends, then two more guarded appends; noopLog has no
     * effect on state.
     */
    protected void onPauseSdk() {
        noopLog(null, 1);
        onDestroySdk();
        onStopChain();
        if (buffer != null) {
            buffer += appKey;
        }

        if (channelId != null) {
            buffer += appKey;
        }

    }

    /**
     * Makes the same appends as onStopChain, except that userToken is left out.
     */
    protected void onDestroySdk() {
        if (buffer != null) {
            buffer += appKey;
        }

        if (appKey != null) {
            buffer += appKey;
        }
        if (channelId != null) {
            buffer += appKey;
        }
        if (packageName != null) {
            buffer += packageName;
        }

        if (versionName != null) {
            buffer += versionName;
        }
        if (deviceId != null) {
            buffer += deviceId;
        }
        if (extraInfo != null) {
            buffer += extraInfo;
        }

    }

    public static void noopLog(String tag, int level) {
        new HashMap<>();
    }

    /**
     * Creates the singleton and runs initSdk on it only on the first call; it neither sets
     * nativeBridge nor registers callbacks, which must be done separately.
     */
    public static GameAdBridge4 getInstance() {
        if (instance == null) {
            instance = new GameAdBridge4();
            instance.initSdk();

        }
        return instance;
    }

    /**
     * Makes the same three guarded appends as onResumeChain.
     */
    protected void onResumeSdk() {
        if (buffer != null) {
            buffer += appKey;
        }

        if (appKey != null) {
            buffer += appKey;
        }
        if (channelId != null) {
            buffer += appKey;
        }

    }

    /**
     * Runs initSdk, then registers handlers on nativeBridge, which must already be non-null, then
     * writes the login log lines.
     */
    protected void onCreateSdk(Bundle bundle) {
        initSdk();
        // 注册回调
        this.registerNativeCallbacks();
        this.logLoginSuccess();

    }

    public static void stubV() {
    }

    public static void stubToggle(boolean flag) {
    }
}
