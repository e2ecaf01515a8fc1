/*
 * Links an Egret native player to ad-related calls. It registers handlers for messages the
 * JavaScript side sends through sendToNative, and answers a userid request with a hashed device
 * identifier. The static ad methods form one chain from triggerAdFlow down to refreshAll; the
 * chain shares two static timestamps and the static instance, whose bridge must be set before any
 * of them runs, and may send adClose back through sendToJS. Most lifecycle-style instance methods
 * append segment fields to one shared payloadBuffer string, and some call others, so a single
 * entry point can append many times.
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

/**
 * Holds one shared instance in the static field, created by getInstance. The static ad methods
 * reach the bridge through that field, so they need getInstance to have run and bridge to be
 * assigned first.
 */
public class SdkController {
    private static final String LOG_TAG = "a1000101";
    public static SdkController instance;
    /**
     * Start of the current 3 s window for checkHandleThrottle; 0 means no window has been recorded
     * yet.
     */
    private static long lastHandleTime = 0;
    /**
     * Shared by checkCloseThrottle and checkCloseThrottleAndRefresh; 0 means no window has been
     * recorded yet.
     */
    private static long lastCloseTime = 0;
    private static long lastTime = 0;

    /**
     * Used both to register the native handlers and to send sendToJS messages; it must be non-null
     * before onCreate or any throttle check runs.
     */
    protected NativeBridge bridge;

    private boolean stateFlag;
    private boolean pendingFlag;
    private boolean readyFlag;

    private String baseSegment;
    private String checkSegment;
    private String headSegment;
    private String bodySegment;
    private String tailSegment;
    private String extraSegment;
    private String metaSegment;
    /**
     * Seeded once by init, then extended by the segment-appending methods below.
     */
    private String payloadBuffer;

    private long startCounter = 0;
    private long showCounter = 0;
    private long loadCounter = 0;

    /**
     * Produces two uppercase hex characters per byte, so a 20-byte SHA-1 digest gives 40
     * characters. Masking with 255 maps a signed byte to 0..255; for example byte -1 becomes 255,
     * giving "ff", and byte 10 gives "a", which is padded to "0a". An empty array yields an empty
     * string.
     */
    private String toHexUpper(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 255);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static int getMinimumLevel() {
        return 0xa;
    }

    /**
     * Builds a UUID from build properties without asking for permissions. Each property
     * contributes the last digit of its length; for example a MODEL of "Pixel 5" (7 characters)
     * adds "7". The hash of the prefixed digit string fills the high 64 bits and the serial's hash
     * fills the low 64 bits, both widened from int. Any exception, such as a null SERIAL, yields
     * an empty string.
     */
    private String getDeviceUuid() {
        try {
            String boardDigit = String.valueOf(Build.BOARD.length() % 10);
            String brandDigit = String.valueOf(Build.BRAND.length() % 10);
            String deviceDigit = String.valueOf(Build.DEVICE.length() % 10);
            String hardwareDigit1 = String.valueOf(Build.HARDWARE.length() % 10);
            String hardwareDigit2 = String.valueOf(Build.HARDWARE.length() % 10);
            String hardwareDigit3 = String.valueOf(Build.HARDWARE.length() % 10);
            String idDigit = String.valueOf(Build.ID.length() % 10);
            String modelDigit1 = String.valueOf(Build.MODEL.length() % 10);
            String modelDigit2 = String.valueOf(Build.MODEL.length() % 10);
            String productDigit = String.valueOf(Build.PRODUCT.length() % 10);
            String serial = Build.SERIAL;
            String serialDigit = String.valueOf(serial.length() % 10);
            // The same hardware and model digit is repeated, so the string always has the fixed
            // prefix plus 11 digits.
            return new UUID(("3883756" + boardDigit + brandDigit + deviceDigit + hardwareDigit1 + hardwareDigit2 + hardwareDigit3 + idDigit + modelDigit1 + modelDigit2 + productDigit + serialDigit).hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void reportStat(String msg) {
        new HashMap().put("ss", "1");
    }

    /**
     * onAdShown runs only when both flags are true; setAdVisible runs on every call.
     */
    public static void handleFlags(boolean visible, boolean notifyShown) {
        SdkController.setAdVisible(visible);
        if(visible && notifyShown) {
            SdkController.onAdShown();
        }
    }

    public static void setAdVisible(boolean visible) {
    }

    public static void onAdShown() {
    }

    /**
     * The flag is not read; the call always reaches onSessionReset.
     */
    public static void resetSession(boolean flag) {
        SdkController.onSessionReset();
    }

    public static void onSessionReset() {
    }

    public static void refreshSession(boolean flag) {
        SdkController.resetSession(flag);
    }

    public static void showInterstitial() {
    }

    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * forceRefresh is not read. The full throttle chain runs through runAdChain before the
     * optional feed log, and onRewardReady is always called last.
     */
    public static void triggerAdFlow(boolean ignoreFrequency, boolean forceRefresh) {
        SdkController.runAdChain(ignoreFrequency);
        if(ignoreFrequency) {
            SdkController.logExhibitionFeed();
        }

        AdManager42.getInstance().onRewardReady();
    }

    public static void logExhibitionFeed() {
        Log.i("a1000101", "\u5c55\u793afeed\u5e7f\u544a---->");
    }

    /**
     * flag is not read. The whole chain from resetAdState down to refreshAll completes before
     * onStateChanged(true) is called here.
     */
    public static void runAdChain(boolean flag) {
        SdkController.resetAdState();
        AdManager42.getInstance().onStateChanged(true);
    }

    public static void resetAdState() {
        SdkController.checkAdThrottle();
    }

    public static void checkAdThrottle() {
        SdkController.checkCloseThrottle();
    }

    /**
     * Throws if instance or its bridge is null, but only when the else branch runs. Trace of one
     * pass: with no recent call, this check stores the current time. checkCloseThrottleAndRefresh
     * then runs a few milliseconds later and sees a difference under 3000, so it sends adClose.
     * Each pass through the chain therefore sends at least one adClose.
     */
    public static void checkCloseThrottle() {
        long currentTime = System.currentTimeMillis();
        // Within 3 s of the recorded time, JS is told that the ad closed
        if (0 == SdkController.lastCloseTime || currentTime - SdkController.lastCloseTime > 3000) {
            SdkController.lastCloseTime = currentTime;
        }
        else {
            SdkController.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        SdkController.checkCloseThrottleAndRefresh();
    }

    /**
     * Repeats the lastCloseTime window test, so it sees any time just stored by
     * checkCloseThrottle. It then notifies AdManager42 before continuing down the chain.
     */
    public static void checkCloseThrottleAndRefresh() {
        long currentTime = System.currentTimeMillis();
        if (0 == SdkController.lastCloseTime || currentTime - SdkController.lastCloseTime > 3000) {
            SdkController.lastCloseTime = currentTime;
        }
        else {
            SdkController.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        AdManager42.getInstance().onStateChanged(true);
        SdkController.refreshAdsAndLog();
    }

    public static void refreshAdsAndLog() {
        SdkController.checkHandleThrottle(null);
        AdManager42.getInstance().onStateChanged(true);
    }

    /**
     * message is not read. It keeps its own window in lastHandleTime, separate from lastCloseTime.
     * For example, a first call at t=10000 stores the time, a second at t=12000 sends adClose, and
     * a third at t=14000 stores t=14000.
     */
    public static void checkHandleThrottle(String message) {
        long currentTime = System.currentTimeMillis();
        if (0 == SdkController.lastHandleTime || currentTime - SdkController.lastHandleTime > 3000) {
            SdkController.lastHandleTime = currentTime;
        }
        else {
            SdkController.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        SdkController.refreshAll();
    }

    /**
     * This is the end of the static chain: it marks the ad visible and shown through
     * handleFlags(true, true), then calls showInterstitial.
     */
    public static void refreshAll() {
        SdkController.notifyAdState(null);
        SdkController.handleFlags(true, true);
        SdkController.showInterstitial();
    }

    public static void notifyAdState(String message) {
    }

    public static void prepareReport() {
        SdkController.buildRoleParams();
        SdkController.getMinimumLevel();
    }

    /**
     * Builds a map of empty role fields, which goes no further than this method, then goes on to
     * trackRole and reportStat.
     */
    public static void buildRoleParams() {
        Map params = new HashMap();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        SdkController.trackRole(null);
    }

    public static void trackRole(String role) {
        SdkController.reportStat("");
    }

    public static int getBuildNumber() {
        return 0x236;
    }

    public static void clearCache(String key, int length) {
        Map params = new HashMap();
    }

    /**
     * Returns "" when the context is null, the key is empty or the lookup throws. When the
     * metadata entry is missing, or is an empty String, it returns defValue. A non-String value is
     * converted with String.valueOf, so an integer entry 5 becomes "5".
     */
    public static String readMetaData(Context context, String key, String defValue) {
        String value = "";
        if(context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(ai != null) {
                    Object obj = ai.metaData != null ? ai.metaData.get(key) : null;
                    if(obj != null && (!(obj instanceof String) || !((String)obj).isEmpty())) {
                        value = String.valueOf(obj);
                    }
                    else {
                        value = defValue;
                    }
                }

                return value;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Returns "" on any exception, including a null context; buildDeviceId passes null from the
     * userid handler, so no Android ID is added there.
     */
    private String getAndroidId(Context ctx) {
        try {
            return Settings.Secure.getString(ctx.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Every path returns "", so buildDeviceId never adds an IMEI part.
     */
    private String getImei(Context ctx) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Creates the instance lazily; init runs only on that first creation, and later calls return
     * the same object.
     */
    public static SdkController getInstance() {
        if (instance == null) {
            instance = new SdkController();
            instance.init();
        }
        return instance;
    }

    /**
     * The id is 22 characters: 17 from the date pattern (4+2+2+2+2+2+3) and a random part padded
     * to 5 digits. The remainder lies in -99999..99999, so negating it cannot overflow. For
     * example, -4217 becomes 4217, which is formatted as "04217".
     */
    public static String generateOrderId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int next = random.nextInt() % 0x186a0;
        if (next < 0) {
            next = -next;
        }
        String orderId = String.format("%s%05d", dateFormat.format(new Date()), Integer.valueOf(next));
        // The values from these two calls are not used; they run only for their own side effects.
        SdkController.prepareReport();
        SdkController.getBuildNumber();
        return orderId;
    }

    /**
     * Must run after bridge is assigned. Each handler is keyed by a channel name, and sendToNative
     * carries commands from JavaScript.
     */
    private void registerNativeCallbacks() {
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(SdkController.LOG_TAG, "Get message: " + message);
                // Replies with two messages in order: "userid" followed by the hashed id, then
                // "ppp". If no id part is available, the first reply is just "userid".
                if (message.equals("userid")) {
                    String userId = SdkController.this.buildDeviceId(null);
                    SdkController.this.bridge.callExternalInterface("sendToJS", "userid" + userId);
                    SdkController.this.bridge.callExternalInterface("sendToJS", "ppp");
                } else {
                    // The order of the tests matters because several of them match substrings. Any
                    // message containing rewardAd or a1148 is caught here before the exact-match
                    // cases below.
                    if (
                            message.indexOf("rewardAd") != -1 ||
                                    message.indexOf("a1148") != -1) {
                        message.replace(
                                message.indexOf("rewardAd") != -1 ? "rewardAd" : "a1148",
                                "");
                        SdkController.instance.init();
                    } else if (message.equals("showFullVideo")
                    ) {
                        SdkController.instance.init();
                    } else if (message.equals("openCustomAd")
                            || message.equals("closeCustomAd")) {
                    } else if (message.indexOf("openBanner2") != -1
                            || message.indexOf("openBanner") != -1
                    ) {
                        message.replace(
                                message.indexOf("openBanner2") != -1 ? "openBanner2" : "openBanner",
                                "");
                        SdkController.instance.init();

                    } else if (message.equals("closeBanner") ||
                            message.equals("openInterAd")) {
                        SdkController.instance.init();
                    } else if (message.equals("openInterAd2")) {
                        SdkController.showInterstitial();
                    } else if (message.equals("showFullVideo2")) {
                        SdkController.instance.init();
                    } else if (message.equals("rewardLoad")) {
                        SdkController.instance.init();
                        SdkController.instance.init();
                        SdkController.instance.init();
                    } else if (message.indexOf("copy") != -1) {
                        message.replace("copy", "");
                    } else if (message.equals("moreBtn")
                    ) {
                        Log.e(SdkController.LOG_TAG, "--oq3ccq25101");
                    } else if (message.equals("privacy")
                    ) {
                        Log.e(SdkController.LOG_TAG, "--showClDialog");
                    } else if (message.indexOf("setGameInfo:") != -1) {
                        try {
                            new JSONObject(message.replace("setGameInfo:", ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(SdkController.LOG_TAG, "Get @onError: " + message);
            }
        });
        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(SdkController.LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }

    private void onLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");

        Log.i(LOG_TAG, "");

        TextUtils.isEmpty("");
    }

    /**
     * Returns a 20-byte digest of the UTF-8 bytes, or an empty array if anything fails, in which
     * case toHexUpper yields "" and buildDeviceId falls back to "".
     */
    private byte[] sha1(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(data.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * If payloadBuffer is null, Java string concatenation treats it as the text "null". For
     * example, a null buffer with baseSegment "B" becomes "nullB". Unlike flushSegments, this also
     * appends extraSegment.
     */
    protected void appendSegments() {
        if (this.payloadBuffer != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.baseSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.checkSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }

        if (this.headSegment != null) {
            this.payloadBuffer += this.headSegment;
        }
        if (this.bodySegment != null) {
            this.payloadBuffer += this.bodySegment;
        }
        if (this.tailSegment != null) {
            this.payloadBuffer += this.tailSegment;
        }

        if (this.extraSegment != null) {
            this.payloadBuffer += this.extraSegment;
        }
        if (this.metaSegment != null) {
            this.payloadBuffer += this.metaSegment;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The nested calls run first, so the appends in this method land after theirs. Trace with
     * buffer "P", baseSegment "B" and a null checkSegment: onStartPhase, onResumePhase and
     * onIntentReceived each add "BB", onRestoreState adds "BB", and this method adds "BB", leaving
     * "P" followed by ten B's.
     */
    public void onConfigChanged(Configuration newConfig) {
        onRestoreState(null);
        if (this.payloadBuffer != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.baseSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.checkSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }
    }

    /**
     * init must come first so the instance is seeded before any callback can call instance.init;
     * bridge must already be set for registerNativeCallbacks.
     */
    protected void onCreate(Bundle bundle) {
        init();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    /**
     * Joins each non-empty part with a trailing "|", hashes the joined text with SHA-1 and returns
     * 40 uppercase hex characters. The UUID has its dashes removed first. It returns "" when no
     * part is available or hashing fails.
     */
    public String buildDeviceId(Context context) {
        StringBuilder deviceId = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        String deviceUuid = getDeviceUuid().replace("-", "");
        if (imei != null) {
            if (imei.length() > 0) {
                deviceId.append(imei);
                deviceId.append("|");
            }
        }
        if (androidId != null) {
            if (androidId.length() > 0) {
                deviceId.append(androidId);
                deviceId.append("|");
            }
        }
        if (serialNumber != null) {
            if (serialNumber.length() > 0) {
                deviceId.append(serialNumber);
                deviceId.append("|");
            }
        }
        if (deviceUuid != null && deviceUuid.length() > 0) {
            deviceId.append(deviceUuid);
        }
        if (deviceId.length() > 0) {
            try {
                String realDeviceId = toHexUpper(sha1(deviceId.toString()));
                if (realDeviceId != null && realDeviceId.length() > 0) {
                    return realDeviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Can run many times, from onCreate, getInstance and the message handlers. AdManager42 is
     * initialized on every call, while payloadBuffer is seeded only while it is null, so its later
     * contents are kept.
     */
    public void init() {
        AdManager42.getInstance().initialize();
        if (this.payloadBuffer == null) {
            this.payloadBuffer = new String(
                    new byte[]{(byte) 'a', (byte) 49,
                            (byte) '0', (byte) '0',
                            (byte) '0', (byte) '1',
                            (byte) '0', (byte) '2'});
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Runs onIntentReceived, which itself runs the start and resume phases, before adding its own
     * appends.
     */
    public void onRestoreState(Bundle savedInstanceState) {
        onIntentReceived(null);
        if (this.payloadBuffer != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.baseSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.checkSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }
    }

    protected void onIntentReceived(Intent intent) {
        onStartPhase();
        onResumePhase();
        if (this.payloadBuffer != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.baseSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.checkSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }
    }

    protected void onPausePhase() {
        if (this.payloadBuffer != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.baseSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.checkSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }
    }

    protected void onResumePhase() {
        if (this.payloadBuffer != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.baseSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.checkSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }
    }

    /**
     * The order sets the payload layout: flushSegments, then appendSegments, then one more pair of
     * baseSegment appends.
     */
    protected void onShutdown() {
        SdkController.clearCache(null, 1);
        flushSegments();
        appendSegments();
        if (this.payloadBuffer != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.checkSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }
    }

    protected void onStartPhase() {
        if (this.payloadBuffer != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.baseSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.checkSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }
    }

    /**
     * Appends the same segments as appendSegments, in the same order, but without extraSegment.
     */
    protected void flushSegments() {
        if (this.payloadBuffer != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.baseSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }
        if (this.checkSegment != null) {
            this.payloadBuffer += this.baseSegment;
        }

        if (this.headSegment != null) {
            this.payloadBuffer += this.headSegment;
        }
        if (this.bodySegment != null) {
            this.payloadBuffer += this.bodySegment;
        }
        if (this.tailSegment != null) {
            this.payloadBuffer += this.tailSegment;
        }

        if (this.metaSegment != null) {
            this.payloadBuffer += this.metaSegment;
        }

    }

    public static void onAdPrepared() {
    }

    public static void setAdEnabled(boolean enabled) {
    }
}
