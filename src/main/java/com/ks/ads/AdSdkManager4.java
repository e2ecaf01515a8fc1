/*
 * Bridges a game's JavaScript layer to native ad and SDK hooks, and derives a hashed device
 * identifier. Messages from JavaScript arrive through the "sendToNative" handler registered by
 * registerNativeCallbacks, and most of them re-run initAds on the shared singleton. Ad-close
 * events run a fixed chain of static calls that ends back in the ad-ready hooks, sending "adClose"
 * to JavaScript whenever two closes fall within three seconds. The lifecycle methods rebuild appId
 * by appending channel and session strings, so each call lengthens it. initAds and
 * registerNativeCallbacks must run on an instance whose nativeBridge is already set.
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

public class AdSdkManager4 {
    /**
     * Singleton created lazily by getInstance; the static throttle methods reach the bridge
     * through it, so it must exist before any ad-close chain sends "adClose".
     */
    public static AdSdkManager4 instance;
    private static final String TAG = "a1000175";
    /**
     * Millisecond timestamps for the three-second throttles; zero means no event has been recorded
     * yet.
     */
    private static long lastClickTime;
    private static long lastCloseTime;
    private static long lastShowTime;
    private String channelId;
    private String subChannelId;
    private String appId;
    protected NativeBridge nativeBridge;
    private boolean adsReady;
    private boolean reportSent;
    private long lastInterTime = 0;
    private long lastVideoTime = 0;
    private long lastFeedTime = 0;
    private boolean loggedIn;
    private String deviceInfo;
    private String sessionInfo;
    private String userInfo;
    private String roleInfo;
    private String serverInfo;


    /**
     * The force flag is passed along but not read; both refresh entry points end in the empty
     * onInterReady hook.
     */
    public static void refreshAds(boolean force) {
        onInterReady();
    }


    public static void resetAds(boolean force) {
        refreshAds(force);
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void prepareReport() {
        reportRoleData();
        getConfigVersion();

    }

    /**
     * The reward hook runs only when the ad is both ready and rewarded; the state hook runs for
     * every call.
     */
    public static void handleAdResult(boolean ready, boolean rewarded) {
        onAdStateChanged(ready);
        if (ready && rewarded) {
            onRewardReady();
        }
    }

    public static void onInterReady() {

    }

    public static void onBannerReady() {

    }

    /**
     * Entry point for an ad close: runs the whole close chain through onAdClosed, logs the feed ad
     * only when closed is true, then tells SdkManager4 to handle the empty case.
     */
    public static void handleAdClose(boolean closed, boolean rewarded) {
        onAdClosed(closed);
        if (closed) {
            logFeedAd();
        }

        SdkManager4.getInstance().handleEmpty();
    }

    public static void onRewardReady() {
    }

    public static void onFullVideo(String type) {

    }

    /**
     * Ends the close chain by calling the ready hooks with ready and rewarded both true, so it
     * does not loop back into the close methods.
     */
    public static void showPendingAds() {
        onFullVideo(null);
        handleAdResult(true, true);
        onBannerReady();
    }

    public static void onAdStateChanged(boolean enabled){

    }

    /**
     * The chain runs onVideoClosed, onInterClosed, throttledClose, throttledCloseAndNotify,
     * onBannerClosed, throttledRewardAd and finally showPendingAds, before toggling SdkManager4
     * here.
     */
    public static void onAdClosed(boolean closed) {
        onVideoClosed();
        SdkManager4.getInstance().onToggle(true);
    }

    public static void onVideoClosed() {
        onInterClosed();
    }

    public static void onInterClosed() {
        throttledClose();
    }

    public static void throttledClose() {
        // If the last recorded close is zero or more than 3000 ms old, the time is stored;
        // otherwise "adClose" goes to JavaScript.
        long now = System.currentTimeMillis();
        boolean throttle = 0 == lastCloseTime
                || now - lastCloseTime > 3000;
        if (throttle) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        // The next method reads the same lastCloseTime just stored here, so it usually finds a gap
        // near 0 ms and sends "adClose". For example, with a first close at t=10000 this method
        // stores 10000, and the next check sees a gap of 0, which is not over 3000.
        throttledCloseAndNotify();
    }

    public static void throttledCloseAndNotify() {
        long now = System.currentTimeMillis();
        boolean throttle = 0 == lastCloseTime
                || now - lastCloseTime > 3000;
        if (throttle) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        SdkManager4.getInstance().onToggle(true);
        onBannerClosed();
    }

    public static void onBannerClosed() {
        throttledRewardAd(null);
        SdkManager4.getInstance().onToggle(true);
    }

    /**
     * Same three-second rule as the close throttles, but keyed on lastClickTime, so it is
     * independent of the close timestamps.
     */
    public static void throttledRewardAd(String type) {
        long now = System.currentTimeMillis();
        boolean throttle = 0 == lastClickTime
                || now - lastClickTime > 3000;
        if (throttle) {
            lastClickTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        showPendingAds();
    }

    public static void logEvent(String event, int value) {
        Map<String, String> params = new HashMap<>();
    }

    /**
     * Returns "" when context is null, key is empty, the package has no ApplicationInfo, or the
     * lookup throws. Otherwise it returns the meta-data value as text, or defaultValue when the
     * key is absent.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object objValue = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // an empty string entry falls back to the default value
                    if (objValue != null && (!(objValue instanceof String) || !((String) objValue).isEmpty())) {
                        // Non-string meta-data such as an Integer is converted through
                        // String.valueOf.
                        defaultValue = String.valueOf(objValue);
                    }
                } else {
                    defaultValue = "";
                }
                value = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static int getConfigVersion() {
        return 10;
    }

    /**
     * Builds a digit string from a fixed prefix plus the last decimal digit of several Build field
     * lengths. HARDWARE is counted three times and MODEL twice. For example, a BOARD of length 12
     * contributes the digit 2. The UUID is formed from that string's hashCode as the high bits and
     * the SERIAL hashCode as the low bits; any exception yields "".
     */
    private String getDeviceUuid() {
        String uuid = "";
        try {
            int len1 = Build.BOARD.length();
            int len2 = Build.BRAND.length();
            int len3 = Build.DEVICE.length();
            int len4 = Build.ID.length();
            int len5 = Build.MODEL.length();
            int len6 = Build.PRODUCT.length();
            String uidString = "3883756"
                    + (len1 % 10)
                    + (len2 % 10)
                    + (len3 % 10)
                    + (Build.HARDWARE.length() % 10)
                    + (Build.HARDWARE.length() % 10)
                    + (Build.HARDWARE.length() % 10)
                    + (len4 % 10)
                    + (len5 % 10)
                    + (len5 % 10)
                    + (len6 % 10)
                    + (Build.SERIAL.length() % 10);
            UUID id = new UUID(uidString.hashCode(), Build.SERIAL.hashCode());
            uuid = id.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Reads the Settings.Secure android_id, or "" when the lookup throws, for example on a null
     * context.
     */
    private String getAndroidId(Context context) {
        String ssaid;
        try {
            ssaid = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            ssaid = "";
        }
        return ssaid;
    }

    /**
     * Every path leaves imei as "", so this source never contributes to buildUserId.
     */
    private String getPhoneState(Context context) {
        String imei = "";
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int hasPermission = ContextCompat.checkSelfPermission(null, android.Manifest.permission.READ_PHONE_STATE);
            imei = "";
        } catch (Exception e) {
            imei = "";
            e.printStackTrace();
        }

        return imei;
    }

    /**
     * Returns Build.SERIAL, or "" if reading it throws.
     */
    private String getSerialNumber() {
        String serial = null;

        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            serial = "";
        }

        return serial;
    }

    public static int getBuildCode() {
        return 566;
    }

    /**
     * Produces a 17-character timestamp followed by a 5-digit random suffix, 22 characters in all.
     * The "hh" pattern gives the hour on a 12-hour clock.
     */
    public static String generateRequestId() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom secureRandom = new SecureRandom();

        // The remainder keeps the sign of nextInt, so it lies between -99999 and 99999. Negating
        // it gives 0 to 99999, and %05d pads it, so -42 becomes "00042".
        int random = secureRandom.nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }

        String requestId = String.format("%s%05d", simpleDateFormat.format(new Date()), random);

        // Running prepareReport here means every request ID also triggers the role-data report
        // chain.
        prepareReport();
        getBuildCode();

        return requestId;
    }

    /**
     * Hashes the UTF-8 bytes with SHA-1 into a 20-byte digest. On any failure it returns an empty
     * array, which toHex turns into "".
     */
    private byte[] sha1(String content) {
        byte[] bytes;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            bytes = digest.digest();
        } catch (Exception e) {

            bytes = "".getBytes();
        }

        return bytes;
    }

    private String toHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 maps signed bytes to 0 to 255, so -1 becomes "ff". Single-digit
            // results are zero-padded, so 10 becomes "0a"; a 20-byte digest gives 40 hex
            // characters.
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() == 1) {
                result.append('0');
            }

            result.append(hex);
        }

        // Upper-casing with a fixed locale keeps the output independent of the device language.
        return result.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Fills a local map with empty role fields and then runs reportGameEvent, which calls
     * reportStat with an empty event.
     */
    public static void reportRoleData() {
        Map<String, String> params = new HashMap<>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        reportGameEvent(null);
    }

    public static void reportStat(String event) {
        Map<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    public static void reportGameEvent(String event) {
        reportStat("");
    }


    /**
     * The first call creates the instance and runs initAds once for it; later calls return the
     * same object.
     */
    public static AdSdkManager4 getInstance() {
        if (instance == null) {
            instance = new AdSdkManager4();
            instance.initAds();
        }
        return instance;
    }

    /**
     * Registers four JavaScript-to-native handlers on nativeBridge, which must already be
     * non-null.
     */
    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.d(AdSdkManager4.TAG, "Get message: " + s);
                // Replies with "userid" plus the hashed ID, then a second "ppp" message. With a
                // null context, the Android ID and phone lookups both fall back to "", so the hash
                // comes from the serial and the device UUID.
                if (s.equals("userid")) {
                    String userid = "";
                    userid = buildUserId(null);
                    nativeBridge.callExternalInterface("sendToJS", "userid" + userid);
                    nativeBridge.callExternalInterface("sendToJS","ppp");
                } else if (s.indexOf("rewardAd") != -1) {
                    s.replace("rewardAd", "");
                    instance.initAds();
                } else if (s.indexOf("a1148") != -1) {
                    s.replace("a1148", "");
                    instance.initAds();
                } else if (s.equals("showFullVideo")) {
                    instance.initAds();
                } else if (s.equals("openCustomAd") || s.equals("closeCustomAd")) {
                    return;
                } else if (s.indexOf("openBanner2") != -1) {
                    s.replace("openBanner2", "");
                    instance.initAds();
                } else if (s.indexOf("openBanner") != -1) {
                    s.replace("openBanner", "");
                    instance.initAds();
                } else if (s.equals("closeBanner") || s.equals("openInterAd")) {
                    instance.initAds();
                } else if (s.equals("openInterAd2")) {
                    onBannerReady();
                } else if (s.equals("showFullVideo2")) {
                    instance.initAds();
                } else if (s.equals("rewardLoad")) {
                    instance.initAds();
                    instance.initAds();
                    instance.initAds();
                } else if (s.indexOf("copy") != -1) {
                    s.replace("copy", "");
                } else if (s.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25175");
                } else if (s.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (s.indexOf("setGameInfo:") != -1) {
                    try {
                        String jsonStr = s.replace("setGameInfo:", "");
                        JSONObject o = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });
        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG, "Get @onError: " + s);
            }
        });
        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG, "Get @onJSError: " + s);
            }
        });
    }

    /**
     * Logs the login success; it has no other effect.
     */
    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");

        Log.i(TAG, "");
        boolean isEmpty = TextUtils.isEmpty("");
    }

    /**
     * Calls SdkManager4.init on every call, but assigns appId only while it is still null.
     */
    public void initAds() {
        SdkManager4.getInstance().init();
        if (appId == null) {
            this.appId = new String("a1000176");
        }
    }

    /**
     * Order matters: initAds sets appId and initializes SdkManager4 before the callbacks that call
     * initAds are registered.
     */
    protected void initialize(Bundle bundle) {
        initAds();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Each refresh helper, and each block that fires here, appends channelId to appId, so repeated
     * calls keep lengthening it. A null channelId is appended as the text "null", so an appId of
     * "X" becomes "Xnull".
     */
    protected void onNewIntent(Intent intent) {
        refreshChannelInfo();
        refreshUserInfo();

        if (this.appId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.subChannelId != null) {
            this.appId = this.appId + this.channelId;
        }
    }

    /**
     * Each of the three checks that passes appends channelId. When appId is null but channelId is
     * set, the second check yields "null" followed by channelId.
     */
    protected void refreshChannelInfo() {
        if (this.appId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.subChannelId != null) {
            this.appId = this.appId + this.channelId;
        }
    }

    protected void refreshUserInfo() {
        if (this.appId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.subChannelId != null) {
            this.appId = this.appId + this.channelId;
        }
    }

    protected void refreshSessionInfo() {
        if (this.appId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.subChannelId != null) {
            this.appId = this.appId + this.channelId;
        }
    }

    /**
     * Like refreshRoleInfo, and also appends roleInfo; each non-null info string is concatenated
     * onto appId in a fixed order.
     */
    protected void refreshGameInfo() {
        if (this.appId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.subChannelId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.deviceInfo != null) {
            this.appId = this.appId + this.deviceInfo;
        }
        if (this.sessionInfo != null) {
            this.appId = this.appId + this.sessionInfo;
        }
        if (this.userInfo != null) {
            this.appId = this.appId + this.userInfo;
        }
        if (this.roleInfo != null) {
            this.appId = this.appId + this.roleInfo;
        }
        if (this.serverInfo != null) {
            this.appId = this.appId + this.serverInfo;
        }
    }

    protected void refreshRoleInfo() {
        if (this.appId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.subChannelId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.deviceInfo != null) {
            this.appId = this.appId + this.deviceInfo;
        }
        if (this.sessionInfo != null) {
            this.appId = this.appId + this.sessionInfo;
        }
        if (this.userInfo != null) {
            this.appId = this.appId + this.userInfo;
        }
        if (this.serverInfo != null) {
            this.appId = this.appId + this.serverInfo;
        }

    }

    /**
     * Runs refreshRoleInfo and then refreshGameInfo, so the shared fields are appended twice
     * before the final channel appends.
     */
    protected void refreshServerInfo() {
        logEvent(null, 1);
        refreshRoleInfo();
        refreshGameInfo();
        if (this.appId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.subChannelId != null) {
            this.appId = this.appId + this.channelId;
        }
    }


    /**
     * Calls onNewIntent first, which already runs two refresh helpers, so one onCreate call can
     * append channelId up to nine times.
     */
    public void onCreate(Bundle bundle) {
        onNewIntent(null);

        if (this.appId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.subChannelId != null) {
            this.appId = this.appId + this.channelId;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Repeats the whole onCreate sequence and then appends again.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (this.appId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.channelId != null) {
            this.appId = this.appId + this.channelId;
        }
        if (this.subChannelId != null) {
            this.appId = this.appId + this.channelId;
        }
    }

    /**
     * Joins the non-empty phone, Android ID and serial values with "|" and adds the dash-free
     * device UUID last. It returns the upper-case SHA-1 hex of that string, or "" when every
     * source is empty or hashing yields nothing.
     */
    public String buildUserId(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneSt = getPhoneState(context);
        String androidIdSt = getAndroidId(context);
        String serialSt = getSerialNumber();
        String deviceUuidSt = getDeviceUuid().replace("-", "");
        if (phoneSt != null && phoneSt.length() > 0) {
            builder.append(phoneSt);
            builder.append("|");
        }
        if (androidIdSt != null && androidIdSt.length() > 0) {
            builder.append(androidIdSt);
            builder.append("|");
        }
        if (serialSt != null && serialSt.length() > 0) {
            builder.append(serialSt);
            builder.append("|");
        }
        if (deviceUuidSt != null && deviceUuidSt.length() > 0) {
            builder.append(deviceUuidSt);
        }
        if (builder.length() > 0) {
            try {
                byte[] sha1 = sha1(builder.toString());
                String userIdSt = toHex(sha1);
                if (userIdSt != null && userIdSt.length() > 0) {

                    return userIdSt;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


}
