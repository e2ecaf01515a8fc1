/*
 * Connects an Egret game's JavaScript side to native ad calls through a lazily created singleton.
 * onActivityCreate sets the SDK id, registers the "sendToNative" and status handlers on the
 * bridge, then runs the login hook. Page messages either get a hashed device identifier back or
 * call init. The static ad methods call one another in chains that post "adClose" to the page
 * through the singleton's bridge, throttled by static timestamps with a 3-second window. Most
 * lifecycle hooks grow the sdkId string by concatenating appendix fields onto it.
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
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager33 {
    /**
     * Shared singleton; the static throttled senders dereference instance.bridge, so both the
     * instance and its bridge must exist before any of them runs.
     */
    public static AdManager33 instance;
    /**
     * Used both to register page handlers and to send "sendToJS" messages; it must be assigned
     * before registerNativeCallbacks or any close message.
     */
    protected NativeBridge bridge;
    private boolean enabled;
    private boolean loaded;
    private boolean debug;
    /**
     * Null until init stores "a1000123"; afterwards each lifecycle append makes it longer and
     * nothing shortens it.
     */
    private String sdkId;
    private static final String TAG = "a1000122";
    /**
     * No code in this class assigns the appendix fields, so they stay null, and concatenating one
     * onto sdkId adds the four characters "null".
     */
    private String appendixB;
    private String appendixC;
    private String appendixD;
    private String appendixE;
    private String appendixF;
    private String appendixJ;
    private String appendixM;
    private long startTime = 0L;
    private long loadTime = 0L;
    private long showTime = 0L;

    // Each byte's two hex digits are appended twice.
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        for(int n= 0; n<bytes.length; ++n){
            String hexStr = Integer.toHexString(bytes[n] & 0xFF);
            // Single-digit values get one leading zero before the doubled digits, so byte 0x0A
            // becomes "0AA" while 0xAB becomes "ABAB"; a 20-byte SHA-1 digest therefore gives 60
            // to 80 characters.
            if (hexStr.length() == 1) {
                sb.append("0");
            }

            sb.append(hexStr).append(hexStr);
        }
        // A fixed locale keeps upper-casing independent of the device language; only the letters a
        // to f occur here.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Trace with sdkId "a1000123" and all appendix fields null: the first check appends appendixB,
     * giving "a1000123null", and every later check sees a null field and skips.
     */
    protected void buildGameInfo() {
        if (this.sdkId != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixB != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixC != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }

        if (this.appendixD != null) {
            this.sdkId = this.sdkId + this.appendixD;
        }
        if (this.appendixE != null) {
            this.sdkId = this.sdkId + this.appendixE;
        }
        if (this.appendixF != null) {
            this.sdkId = this.sdkId + this.appendixF;
        }
        if (this.appendixJ != null) {
            this.sdkId = this.sdkId + this.appendixJ;
        }
        if (this.appendixM != null) {
            this.sdkId = this.sdkId + this.appendixM;
        }
    }


    /**
     * onStart runs onPauseCommon and onResumeCommon before its own append, so one onCreate makes
     * four appends; with the appendix fields null, "a1000123" becomes "a1000123nullnullnullnull".
     */
    public void onCreate(Bundle savedInstanceState) {
        this.onStart((Intent)null);
        if (this.sdkId != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixB != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixC != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The intent is not read; only the append chain runs.
     */
    protected void onStart(Intent intent) {
        this.onPauseCommon();
        this.onResumeCommon();
        if (this.sdkId != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixB != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixC != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }

    }

    protected void onPauseCommon() {
        if (this.sdkId != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixB != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixC != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
    }

    protected void onResumeCommon() {
        if (this.sdkId != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixB != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixC != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
    }

    /**
     * Joins the non-empty identifiers with "|" separators, hashes the text with SHA-1 and renders
     * the digest with bytesToHex; each lookup catches its own exceptions, so a failed part is just
     * left out.
     */
    public String buildDeviceFingerprint(Context context) {
        StringBuilder builder = new StringBuilder();
        String imei = this.getTelephonyInfo(context);
        if (imei != null && imei.length() > 0) {
            builder.append(imei);
            builder.append("|");
        }
        String androidId = this.getAndroidId(context);
        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId);
            builder.append("|");
        }
        String serialNum = this.getSerialNumber();
        if (serialNum != null && serialNum.length() > 0) {
            builder.append(serialNum);
            builder.append("|");
        }
        // getDeviceUuid returns an empty string rather than null on failure, so replace always has
        // a string; removing dashes leaves 32 hex digits.
        String uuid = this.getDeviceUuid().replace("-", "");
        if (uuid != null && uuid.length() > 0) {
            builder.append(uuid);
        }
        // The builder is empty only when all four parts are empty, and then no hashing is done.
        if (builder.length() > 0) {
            byte[] sha1 = this.sha1Bytes(builder.toString());
            try {
                String hexSHA1 = this.bytesToHex(sha1);
                if (hexSHA1 != null && hexSHA1.length() > 0) {
                    return hexSHA1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Reached when there was nothing to hash or when sha1Bytes failed, because its empty array
        // turns into an empty hex string.
        return "";
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    private String getDeviceUuid() {
        try {
            // The seed is a fixed prefix followed by the last decimal digit of each Build field's
            // length; a BOARD of length 12, for example, contributes "2". The result is the same
            // on every call for a given device build.
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // Both int hash codes are sign-extended into the UUID's two 64-bit halves.
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * initSdk runs on every call, including each one from the page handlers; sdkId gets its
     * default only when null, so earlier appends are kept.
     */
    public void init() {
        GameAdManager8.getInstance().initSdk();
        if (null == this.sdkId) {
            this.sdkId = new String("a1000123");
        }
    }

    /**
     * Runs the whole onCreate chain before its own append, so one call makes five appends to a
     * non-null sdkId.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.onCreate((Bundle)null);
        if (this.sdkId != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixB != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixC != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
    }

    /**
     * init runs first so sdkId is set before any handler fires; bridge must already be assigned,
     * because registerNativeCallbacks uses it directly.
     */
    protected void onActivityCreate(Bundle savedInstanceState) {
        this.init();
        this.registerNativeCallbacks();
        this.onLoginSuccess();
    }

    private void registerNativeCallbacks() {

        // Checks run top to bottom and only the first match acts, so the order of the substring
        // tests below decides which branch handles a message.
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Replies with two messages: "userid" followed by the fingerprint, then "ppp".
                if (message.equals("userid")) {
                    // With a null context, the context-based lookups throw inside their own try
                    // blocks and return empty text, so the hash rests on the serial number and the
                    // build-derived UUID.
                    String deviceKey = AdManager33.this.buildDeviceFingerprint((Context)null);
                    bridge.callExternalInterface("sendToJS", "userid" + deviceKey);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.init();
                } else if (message.equals("showFullVideo")) {
                    instance.init();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.init();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.init();
                } else if (message.equals("closeBanner")) {
                    instance.init();
                } else if (message.equals("openInterAd")) {
                    instance.init();
                } else if (message.equals("openInterAd2")) {
                    onInterAdShow();
                } else if (message.equals("showFullVideo2")) {
                    instance.init();
                } else if (message.equals("rewardLoad")) {
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e("a1000122", "--oq3ccq25122");
                } else if (message.equals("privacy")) {
                    Log.e("a1000122", "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        String gameInfo = message.replace("setGameInfo:", "");

                        JSONObject json = new JSONObject(gameInfo);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // State notifications are accepted and ignored; the two error channels below are only
        // logged.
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


    protected void onPause() {
        if (this.sdkId != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixB != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixC != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }

    }

    /**
     * Runs onRestart and then buildGameInfo, so one call makes several appends to sdkId, following
     * the same pattern as the other hooks.
     */
    protected void onDestroy() {
        prepareAdParams((String)null, 1);
        this.onRestart();
        this.buildGameInfo();
        if (this.sdkId != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixC != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }

    }

    /**
     * Follows buildGameInfo's order but has no appendixJ step.
     */
    protected void onRestart() {
        if (this.sdkId != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixB != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }
        if (this.appendixC != null) {
            this.sdkId = this.sdkId + this.appendixB;
        }

        if (this.appendixD != null) {
            this.sdkId = this.sdkId + this.appendixD;
        }

        if (this.appendixE != null) {
            this.sdkId = this.sdkId + this.appendixE;
        }

        if (this.appendixF != null) {
            this.sdkId = this.sdkId + this.appendixF;
        }

        if (this.appendixM != null) {
            this.sdkId = this.sdkId + this.appendixM;
        }

    }

    private String getAndroidId(Context context) {
        try {
            // "android_id" is the key behind Settings.Secure.ANDROID_ID; a null or empty result is
            // skipped by the fingerprint.
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getTelephonyInfo(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
            // A result of -1 equals PackageManager.PERMISSION_DENIED.
            if (ContextCompat.checkSelfPermission((Context)null, "android.permission.READ_PHONE_STATE") == -1) {
                return "";
            } else {
                String result = "";
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The first call creates the instance and runs init; later calls return that same object
     * without calling init again.
     */
    public static AdManager33 getInstance() {
        if (instance == null) {
            instance = new AdManager33();
            instance.init();
        }
        return instance;
    }

    public static String getMetaDataString(Context context, String key, String defaultValue) {
        String result = "";
        // A null context or empty key returns "" rather than defaultValue.
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // Non-string values are converted to text, so an integer 5 gives "5"; a
                    // missing entry or an empty string keeps defaultValue.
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

    private void onLoginSuccess() {
        Log.i("a1000122", "login onSuccess ");
        String uin = new String();
        Log.i("a1000122", uin);

        if (!TextUtils.isEmpty(uin)) {

        }

    }

    private byte[] sha1Bytes(String text) {
        try {
            // The digest is reset before use and the text is encoded as UTF-8, so the same input
            // always gives the same 20 bytes.
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            // An empty array here makes bytesToHex return "", which buildDeviceFingerprint turns
            // into its empty result.
            return "".getBytes();
        }
    }

    public static void recordDefaultEvent(String eventName) {
        // eventName is ignored; an empty name is always passed on.
        recordEvent("");
    }

    public static int getChannelId() {
        return 10;
    }

    public static int getBuildNumber() {
        return 566;
    }

    // Timestamp followed by five random digits.
    public static String generateOrderId() {
        // "hh" is the 12-hour clock, so the stamp has 17 digits with no AM/PM marker, and the
        // order id is 22 characters long.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // The remainder lies between -99999 and 99999; taking the absolute value gives 0 to 99999,
        // which %05d pads, so 42 becomes "00042".
        int random = new SecureRandom().nextInt() % 100000;
        int positive = random < 0 ? -random : random;
        String orderId = String.format("%s%05d", format.format(new Date()), Integer.valueOf(positive));
        // Both calls run only for their side effects; the returned id does not depend on them.
        prepareAdData();
        getBuildNumber();
        return orderId;
    }

    public static void showAdIfReady(boolean adEnabled, boolean forceRefresh) {
        setAdFlag(adEnabled);
        // onAdReady runs only when both flags are true, as requestAdsAll passes them.
        if (adEnabled && forceRefresh) {
            onAdReady();
        }
    }

    /**
     * The flag is not used.
     */
    public static void reloadAds(boolean flag) {
        onAdClosed();
    }

    public static void reloadAdsWithFlag(boolean flag) {
        reloadAds(flag);
    }


    public static void logFeedAdShow() {
        Log.i("a1000122", "展示feed广告---->");
    }

    public static void recordEvent(String eventName) {
        HashMap params = new HashMap();
        params.put("ss", "1");
    }

    public static void setAdFlag(boolean flag) {
    }

    public static void reportRoleInfo() {
        HashMap roleInfo = new HashMap();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        recordDefaultEvent((String)null);
    }

    public static void prepareAdData() {
        reportRoleInfo();
        getChannelId();
    }

    // Sends "adClose" only when called again within 3 seconds; otherwise just records the time.
    public static void sendAdCloseThrottled() {
        long now = System.currentTimeMillis();
        boolean initial = false;
        boolean withinWindow = initial;
        if (0L != lastCloseTime) {
            withinWindow = initial;
            if (now - lastCloseTime <= 3000L) {
                withinWindow = true;
            }
        }

        // On the first call or after 3 seconds, only the time is stored; a repeat inside the
        // window sends "adClose" and leaves the stored time unchanged.
        if (!withinWindow) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // sendAdCloseAndRefresh reads lastCloseTime again, now set or still recent, so it also
        // finds itself inside the window and sends "adClose"; one call here thus sends the message
        // once or twice.
        sendAdCloseAndRefresh();
    }

    /**
     * Zero means no event has been recorded yet, which the throttled senders treat as outside the
     * window.
     */
    private static long lastHandleTime;
    private static long lastCloseTime;
    private static long lastShowTime;

    /**
     * Uses the same 3-second check as the close sender but with lastHandleTime, and it too sends
     * "adClose"; adType is not read, and requestAdsAll runs whether or not a message is sent.
     */
    public static void sendAdRequestThrottled(String adType) {
        long now = System.currentTimeMillis();
        boolean initial = false;
        boolean withinWindow = initial;
        if (0L != lastHandleTime) {
            withinWindow = initial;
            if (now - lastHandleTime <= 3000L) {
                withinWindow = true;
            }
        }

        if (!withinWindow) {
            lastHandleTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        requestAdsAll();
    }


    public static void onAdReady() {
    }

    /**
     * Passes true for both flags, so showAdIfReady always reaches onAdReady from here.
     */
    public static void requestAdsAll() {
        onAdRequest((String)null);
        showAdIfReady(true, true);
        onInterAdShow();
    }


    public static void prepareAdParams(String key, int value) {
        HashMap params = new HashMap();
    }

    public static void onAdRequest(String adType) {
    }

    /**
     * The flag is not read. The call chain goes through scheduleAdClose, sendAdCloseThrottled,
     * sendAdCloseAndRefresh, refreshAdState and sendAdRequestThrottled to requestAdsAll, and
     * GameAdManager8.onAdStateChanged(true) runs three times in all.
     */
    public static void dismissAd(boolean flag) {
        scheduleAdClose();
        // The returned instance is discarded; onAdStateChanged is called statically on the next
        // line.
        GameAdManager8.getInstance();
        GameAdManager8.onAdStateChanged(true);
    }

    public static void scheduleAdClose() {
        scheduleAdCloseCheck();
    }

    public static void sendAdCloseAndRefresh() {
        long now = System.currentTimeMillis();
        boolean initial = false;
        boolean withinWindow = initial;
        if (0L != lastCloseTime) {
            withinWindow = initial;
            if (now - lastCloseTime <= 3000L) {
                withinWindow = true;
            }
        }

        if (!withinWindow) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        GameAdManager8.getInstance();
        GameAdManager8.onAdStateChanged(true);
        refreshAdState();
    }

    /**
     * The close chain runs before the feed log and GameAdManager8.onAdReady, so close messages
     * reach the page first; the second flag is not used.
     */
    public static void onAdEvent(boolean showFeed, boolean flag) {
        dismissAd(showFeed);
        if (showFeed) {
            logFeedAdShow();
        }
        GameAdManager8.getInstance();
        GameAdManager8.onAdReady();
    }

    public static void scheduleAdCloseCheck() {
        sendAdCloseThrottled();
    }

    /**
     * Runs the request throttle before reporting the state change, so any "adClose" from it
     * reaches the page before GameAdManager8 is notified.
     */
    public static void refreshAdState() {
        sendAdRequestThrottled((String)null);
        GameAdManager8.getInstance();
        GameAdManager8.onAdStateChanged(true);
    }

    public static void onInterAdShow() {
    }


    public static void onAdClosed() {
    }
}
