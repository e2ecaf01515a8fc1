/*
 * Glue between an Egret game's JavaScript side and native ad code: JS messages arrive through the
 * "sendToNative" interface on the bridge and mostly route to initSdk, which delegates to
 * EgretAdBridge6. The static ad methods form one long call chain, from closeAdFlow down to
 * requestAd, and enable EgretAdBridge6 again as each step returns. Two static timestamps give a
 * 3-second window that decides when "adClose" is sent back to JS. The static instance, created by
 * getInstance, is shared state, so it and its bridge must exist before any static method that
 * sends to JS runs. Lifecycle methods call each other and append extra fields onto channelId.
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

public class EgretAdHelper {

    private static final String TAG = "a100036";

    /**
     * Created lazily by getInstance; fireAdClose, fireAdCloseAndReload, throttleAdRequest and the
     * callbacks dereference it, so they throw NullPointerException if it is still null.
     */
    public static EgretAdHelper instance = null;
    /**
     * Start of the current 3-second window for throttleAdRequest; 0 means no request has been seen
     * yet.
     */
    private static long lastInterTime = 0;
    /**
     * Start of the current 3-second close window, shared by fireAdClose and fireAdCloseAndReload.
     */
    private static long lastCloseTime = 0;
    private static long lastRewardTime = 0;

    /**
     * Egret player interface used both to register the named JS callbacks and to send "sendToJS"
     * replies.
     */
    protected NativeBridge bridge;

    private long lastRequestTime = 0;
    private long lastLoadTime = 0;
    private long lastStartTime = 0;
    /**
     * Set to "a100037" by the first initSdk call if still null; the lifecycle methods later
     * concatenate extra fields onto it.
     */
    private String channelId;
    private boolean isReady;

    private String extraA;
    private String extraB;
    private String extraC;
    private String extraD;
    private String extraE;
    private String extraF;
    private String extraG;
    private boolean isShown;
    private boolean isLoaded;

    public static void setAdFlag(boolean enabled) {
    }

    /**
     * Registers four named interfaces on the bridge; onAppCreate calls it after initSdk, and the
     * handlers reach other members through the static instance.
     */
    private void registerNativeCallbacks() {
        // Register JS bridge callbacks
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);

                // The reply carries the id appended directly after the "userid" prefix, then a
                // separate "ppp" message; buildUserId gets a null context here, so only the serial
                // and the build-derived UUID feed the hash.
                if (message.equals("userid")) {
                    String userId = buildUserId(null);
                    bridge.callExternalInterface("sendToJS", "userid" + userId);
                    bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }

                // Substring tests run in order and the first match returns, so a message such as
                // "xrewardAdopenBanner" is handled by this branch.
                if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.initSdk();
                    return;
                }

                if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initSdk();
                    return;
                }

                if (message.equals("showFullVideo")) {
                    instance.initSdk();
                    return;
                }

                if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                    return;
                }

                // "openBanner2" is tested before "openBanner" because the shorter name is a
                // substring of the longer one and would match it first.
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

                if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    instance.initSdk();
                    return;
                }

                if (message.equals("openInterAd2")) {
                    showInterstitial();
                    return;
                }

                if (message.equals("showFullVideo2")) {
                    instance.initSdk();
                    return;
                }

                // Calls initSdk three times; channelId is set only on the first of these if it was
                // null, but EgretAdBridge6.initSdk runs each time.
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
                    Log.e(TAG, "--oq3ccq2536");
                    return;
                }

                if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                    return;
                }

                // Strips the prefix and parses the rest as JSON; a parse failure is only printed,
                // and a message matching no branch falls through without effect.
                if (message.indexOf("setGameInfo:") != -1) {
                    String json = message.replace("setGameInfo:", "");
                    try {
                        new JSONObject(json);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Registered with an empty handler, so state events from the player are accepted and
        // ignored.
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e(TAG, "Get @onError: " + error);
            }
        });

        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e(TAG, "Get @onJSError: " + error);
            }
        });
    }

    public static void reportEvent(String eventName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ss", "1");
    }

    /**
     * Sets the ad flag, and starts video only when both arguments are true.
     */
    public static void refreshAd(final boolean flag, boolean autoStart) {
        setAdFlag(flag);
        if (flag && autoStart) {
            onVideoStart();
        }
    }

    public static void onVideoStart() {
        // no-op
    }

    public static void dispatchAd(final boolean flag) {
        onVideoEnd();
    }

    public static void onVideoEnd() {
        // no-op
    }

    public static void showInterstitial() {
        // no-op
    }

    /**
     * Runs stopAdTimer, which walks scheduleAd, scheduleAdSlot, fireAdClose, fireAdCloseAndReload,
     * reloadAd, throttleAdRequest and requestAd, before logging the feed ad and resetting
     * EgretAdBridge6.
     */
    public static void closeAdFlow(boolean showFeed, boolean force) {
        stopAdTimer(showFeed);
        if (showFeed) {
            logFeedAd();
        }
        EgretAdBridge6.getInstance();
        EgretAdBridge6.resetAds();
    }

    public static void relayAd(boolean flag) {
        dispatchAd(flag);
    }

    public static void stopAdTimer(boolean flag) {
        scheduleAd();
        EgretAdBridge6.getInstance();
        EgretAdBridge6.setAdEnabled(true);
    }

    public static void scheduleAd() {
        scheduleAdSlot();
    }

    public static void scheduleAdSlot() {
        fireAdClose();
    }

    /**
     * The window is anchored at the first close: with lastCloseTime 0, a call at t stores t; a
     * call at t+1200 sends "adClose" and leaves t stored; a call at t+3500 starts a new window.
     * Because fireAdCloseAndReload repeats the check right away, usually within 3000 ms, a first
     * call also ends up sending "adClose" once.
     */
    public static void fireAdClose() {
        final long time = System.currentTimeMillis();
        // A repeated close within 3 seconds is reported to JS
        boolean windowExpired = true;
        if (0L != lastCloseTime) {
            final long elapsed = time - lastCloseTime;
            if (elapsed <= 3000L) {
                windowExpired = false;
            }
        }
        if (windowExpired) {
            lastCloseTime = time;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        fireAdCloseAndReload();
    }

    /**
     * Same 3-second check on the shared lastCloseTime, then enables ads in EgretAdBridge6 and
     * continues into reloadAd.
     */
    public static void fireAdCloseAndReload() {
        final long time = System.currentTimeMillis();
        boolean windowExpired = true;
        if (0L != lastCloseTime) {
            final long elapsed = time - lastCloseTime;
            if (elapsed <= 3000L) {
                windowExpired = false;
            }
        }
        if (windowExpired) {
            lastCloseTime = time;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        EgretAdBridge6.getInstance();
        EgretAdBridge6.setAdEnabled(true);
        reloadAd();
    }

    public static void reloadAd() {
        throttleAdRequest(null);
        EgretAdBridge6.getInstance();
        EgretAdBridge6.setAdEnabled(true);
    }

    /**
     * Same window logic as the close check but on lastInterTime, so request bursts and close
     * bursts are timed separately; requestAd runs in both branches.
     */
    public static void throttleAdRequest(final String adId) {
        final long time = System.currentTimeMillis();
        boolean windowExpired = true;
        if (0L != lastInterTime) {
            final long elapsed = time - lastInterTime;
            if (elapsed <= 3000L) {
                windowExpired = false;
            }
        }
        if (windowExpired) {
            lastInterTime = time;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        requestAd();
    }

    public static void onAdLoaded(final String adId) {
        // no-op
    }

    /**
     * Ends the chain: refreshAd(true, true) sets the flag and starts video, then the interstitial
     * is shown.
     */
    public static void requestAd() {
        onAdLoaded(null);
        refreshAd(true, true);
        showInterstitial();
    }

    public static void logFeedAd() {
        Log.i("a100036", "\u5c55\u793afeed\u5e7f\u544a---->");
    }

    public static void logAdPosition(final String adId, final int slot) {
        new HashMap<String, Object>();
    }

    public static void prepareRoleData() {
        reportRoleInfo();
        getVersion();
    }

    /**
     * Produces a 22-character id: 17 timestamp digits (12-hour "hh", so afternoon times repeat
     * morning values) plus a 5-digit suffix. nextInt() % 100000 lies in -99999..99999 and is
     * negated if negative, and %05d pads it, so 42 becomes "00042". The calls after formatting do
     * not change the returned value.
     */
    public static String generateOrderId() {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int n = new SecureRandom().nextInt() % 100000;
        if (n < 0) {
            n = -n;
        }
        final String orderId = String.format("%s%05d", simpleDateFormat.format(new Date()), n);
        prepareRoleData();
        getBuildNumber();
        return orderId;
    }

    /**
     * Returns "" when the lookup throws, which includes a null context.
     */
    private String getAndroidId(final Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" on both the normal and the exception path, so the IMEI never contributes to
     * buildUserId.
     */
    private String getImei(final Context context) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Hashes the UTF-8 bytes with SHA-1, giving 20 bytes; any exception yields an empty array,
     * which bytesToHex turns into "".
     */
    private byte[] sha1(final String input) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(input.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception ex) {
            return "".getBytes();
        }
    }

    /**
     * Masks each byte with 0xFF so negative bytes map to 0..255, and pads single digits, e.g. 0x0A
     * gives "0A"; 20 bytes give 40 uppercase hex characters.
     */
    private String bytesToHex(final byte[] array) {
        final StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < array.length) {
            final String hexString = Integer.toHexString(array[i] & 0xFF);
            if (hexString.length() == 1) {
                sb.append("0");
            }
            sb.append(hexString);
            ++i;
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * The "+" chain is string concatenation, so each length % 10 adds one decimal digit after the
     * prefix. That string's hashCode becomes the high 64 bits and the serial's hashCode the low 64
     * bits, each sign-extended from int, giving a value that is stable for the same device build
     * fields.
     */
    private String getDeviceUuid() {
        try {
            return new UUID(("3883756" + Build.BOARD.length() % 10
                    + Build.BRAND.length() % 10 + Build.DEVICE.length()
                    % 10 + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10 + Build.ID.length() % 10
                    + Build.MODEL.length() % 10 + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10 + Build.SERIAL.length()
                    % 10).hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Joins the non-empty identifiers with "|", then returns the uppercase SHA-1 hex of that
     * string, or "" when no part is available or hashing fails.
     */
    public String buildUserId(final Context context) {
        final StringBuilder sb = new StringBuilder();
        final String imei = this.getImei(context);
        final String androidId = this.getAndroidId(context);
        final String serial = this.getSerial();
        // The UUID's dashes are removed so only its 32 hex digits enter the hashed string.
        final String uuid = this.getDeviceUuid().replace("-", "");
        if (imei != null && imei.length() > 0) {
            sb.append(imei);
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
        if (sb.length() <= 0) {
            return "";
        }
        try {
            final String hash = this.bytesToHex(this.sha1(sb.toString()));
            String s = "";
            if (hash != null) {
                s = "";
                if (hash.length() > 0) {
                    s = hash;
                }
            }
            return s;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Creates the shared instance on first use and runs initSdk exactly once at that point; later
     * calls return the same object.
     */
    public static EgretAdHelper getInstance() {
        if (instance == null) {
            instance = new EgretAdHelper();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * Returns "" when the context is null or the key is empty, ignoring defaultValue in that case.
     * Otherwise it returns the meta-data value as text if it is present and not an empty string,
     * else defaultValue; a lookup exception also yields "".
     */
    public static String readMetaData(final Context context, final String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null) {
                    Object value = info.metaData != null ? info.metaData.get(key) : null;
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                } else {
                    defaultValue = "";
                }
                result = defaultValue;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static int getVersion() {
        return 10;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void reportAdInit(final String data) {
        reportEvent("");
    }

    /**
     * Builds a map of role fields with empty values, then calls reportAdInit, which calls
     * reportEvent.
     */
    public static void reportRoleInfo() {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        reportAdInit(null);
    }

    private void logLoginSuccess() {
        Log.i("a100036", "login onSuccess ");
        Log.i("a100036", "");
        TextUtils.isEmpty("");
    }

    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        // no-op
    }

    /**
     * Delegates to EgretAdBridge6 on every call, and assigns the default channelId only while the
     * field is still null.
     */
    public void initSdk() {
        EgretAdBridge6.getInstance().initSdk();
        if (this.channelId == null) {
            this.channelId = new String("a100037");
        }
    }

    /**
     * Each non-null part is appended in turn; Java string concatenation turns a null operand into
     * the text "null", so a null channelId becomes "null" followed by the part.
     */
    protected void appendAllParts() {
        if (this.channelId != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraA != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraB != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraC != null) {
            this.channelId = this.channelId + this.extraC;
        }
        if (this.extraD != null) {
            this.channelId = this.channelId + this.extraD;
        }
        if (this.extraE != null) {
            this.channelId = this.channelId + this.extraE;
        }
        if (this.extraF != null) {
            this.channelId = this.channelId + this.extraF;
        }
        if (this.extraG != null) {
            this.channelId = this.channelId + this.extraG;
        }
    }

    /**
     * Runs onCreate, which runs onNewIntent, which runs onStart and onResume, so one configuration
     * change applies the append steps four times before its own.
     */
    public void onConfigurationChanged(final Configuration configuration) {
        this.onCreate(null);
        if (this.channelId != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraA != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraB != null) {
            this.channelId = this.channelId + this.extraA;
        }
    }

    /**
     * initSdk runs before the callbacks are registered, so channelId is set before any JS message
     * can reach the handlers.
     */
    protected void onAppCreate(final Bundle bundle) {
        this.initSdk();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    /**
     * Runs onNewIntent, and through it onStart and onResume, before its own appends.
     */
    public void onCreate(final Bundle bundle) {
        this.onNewIntent(null);
        if (this.channelId != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraA != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraB != null) {
            this.channelId = this.channelId + this.extraA;
        }
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // no-op
    }

    /**
     * Runs onStart and then onResume before its own appends.
     */
    protected void onNewIntent(final Intent intent) {
        this.onStart();
        this.onResume();
        if (this.channelId != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraA != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraB != null) {
            this.channelId = this.channelId + this.extraA;
        }
    }

    protected void onStart() {
        if (this.channelId != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraA != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraB != null) {
            this.channelId = this.channelId + this.extraA;
        }
    }

    protected void onResume() {
        if (this.channelId != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraA != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraB != null) {
            this.channelId = this.channelId + this.extraA;
        }
    }

    protected void onPause() {
        if (this.channelId != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraA != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraB != null) {
            this.channelId = this.channelId + this.extraA;
        }
    }

    /**
     * Logs an ad position, then runs onStop and appendAllParts before its own appends, so
     * channelId grows across all three steps.
     */
    protected void onDestroy() {
        logAdPosition(null, 1);
        this.onStop();
        this.appendAllParts();
        if (this.channelId != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraB != null) {
            this.channelId = this.channelId + this.extraA;
        }
    }

    /**
     * Appends every extra field except extraF; appendAllParts is the step that includes it.
     */
    protected void onStop() {
        if (this.channelId != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraA != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraB != null) {
            this.channelId = this.channelId + this.extraA;
        }
        if (this.extraC != null) {
            this.channelId = this.channelId + this.extraC;
        }
        if (this.extraD != null) {
            this.channelId = this.channelId + this.extraD;
        }
        if (this.extraE != null) {
            this.channelId = this.channelId + this.extraE;
        }
        if (this.extraG != null) {
            this.channelId = this.channelId + this.extraG;
        }
    }

}
