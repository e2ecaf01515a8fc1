/*
 * Connects an Egret native player's JavaScript messages to ad actions in GameAdHelper, and answers
 * identity requests with a hashed device fingerprint. registerNativeCallbacks installs handlers on
 * nativePlayer; most ad-related messages end in initSdk, and a "userid" request is answered with
 * buildDeviceFingerprint's hex digest sent back over "sendToJS". Closing ads runs one chain of
 * static calls, from hideAds through throttledClose to closeAllAdsAndReport, which shares the
 * static close timestamps and reaches JS through the static instance. Because of this, instance
 * and its nativePlayer must both be set before any close path runs. Lifecycle hooks append the
 * string fields onto pendingPayload, which initSdk seeds when it is null.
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

public class EgretAdBridge4 {

    /**
     * Must be assigned before onAppCreate or any close method runs, because
     * registerNativeCallbacks and the throttled close methods dereference it.
     */
    protected NativeBridge nativePlayer;
    /**
     * Shared singleton; the static close methods and the message handlers reach nativePlayer and
     * initSdk through it, so it must be non-null before they run.
     */
    public static EgretAdBridge4 instance;

    //TAG
    private static final String TAG = "a100072";

    private String pendingPayload;
    private String userId;
    private String channelId;
    private String roleId;
    private String areaId;
    private String chapterId;
    private String versionName;
    private String sessionToken;

    /**
     * Wall-clock milliseconds of the last close that fell outside the 3 s window; 0 means no close
     * has been recorded yet. Shared by all instances because it is static.
     */
    private static long lastThrottleTime;
    private static long lastCloseTime;
    private static long lastAdShowTime;

    private long lastInitTime = 0L;
    private long lastLoadTime = 0L;
    private long lastRewardTime = 0L;


    private boolean initialized;
    private boolean adReady;

    private boolean debugEnabled;

    public static int getSdkVersion(){
        return 10;
    }

    /**
     * Each byte is masked with 255 so that negative bytes become 0..255; single hex digits are
     * zero-padded. For example, byte -1 becomes 255 and then "ff", byte 10 becomes "a" and then
     * "0a", and uppercasing gives "FF0A".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        String hex = "";

        for(int index = 0; index < bytes.length; ++index) {
            hex = Integer.toHexString(bytes[index] & 255);
            if (hex.length() == 1) {
                builder.append("0");
            }

            builder.append(hex);
        }

        return builder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * The seed is a fixed prefix followed by the last decimal digit of the length of several Build
     * fields, some of them repeated. For example, a BRAND of "google" contributes 6. The seed's
     * hashCode and the serial's hashCode, both ints widened to long, give the UUID's high and low
     * halves, so the result is the same on each call on one device.
     */
    private String getDeviceUuid() {
        String seed = "";

        try {
            StringBuilder builder = new StringBuilder();
            builder.append("3883756");
            builder.append(Build.BOARD.length() % 10);
            builder.append(Build.BRAND.length() % 10);
            builder.append(Build.DEVICE.length() % 10);
            builder.append(Build.HARDWARE.length() % 10);
            builder.append(Build.HARDWARE.length() % 10);
            builder.append(Build.HARDWARE.length() % 10);
            builder.append(Build.ID.length() % 10);
            builder.append(Build.MODEL.length() % 10);
            builder.append(Build.MODEL.length() % 10);
            builder.append(Build.PRODUCT.length() % 10);
            builder.append(Build.SERIAL.length() % 10);
            seed = builder.toString();
            // UUID.toString gives the 36-character dashed form; buildDeviceFingerprint strips the
            // dashes before hashing.
            seed = (new UUID(seed.hashCode(), Build.SERIAL.hashCode())).toString();
            return seed;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void sendStatus(String status) {
        HashMap params = new HashMap();
        params.put("ss", "1");
    }

    /**
     * notifyChange always runs first; onRewardReady runs only when both flags are true.
     */
    public static void maybeShowAd(boolean show, boolean reward) {
        notifyChange(show);
        if (show && reward) {
            onRewardReady();
        }
    }

    public static void refreshState(boolean force) {
        onFullVideoReady();
    }

    public static void scheduleRefresh(boolean force) {
        refreshState(force);
    }

    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * In every path this returns "", so it never adds a part to the fingerprint. A null context
     * throws NullPointerException, which is caught here.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null,"android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logFeedAdShown() {
        Log.i(TAG, "展示feed广告---->");
    }

    /**
     * The date pattern uses hh, a 12-hour clock, so the same stamp can occur in the morning and in
     * the afternoon. The remainder of nextInt() % 100000 lies in -99999..99999 and is then made
     * non-negative. For example, -1234567 gives -34567, which becomes 34567. %05d pads it to five
     * digits, giving a 22-character ID.
     */
    public static String generateRequestId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = (new SecureRandom()).nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }

        String requestId = String.format("%s%05d", format.format(new Date()), random);
        // Both calls run only for their side effects. getBuildNumber's return value is discarded.
        prepareRequest();

        getBuildNumber();
        return requestId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void prepareRequest() {
        prepareRoleData();
        getSdkVersion();
    }

    public static void notifyChange(boolean changed) {
    }

    private void registerNativeCallbacks() {
        // Branch order matters because several checks are substring matches. "openBanner2" is
        // caught by the first branch, while "showFullVideo2", "openInterAd2" and "rewardLoad"
        // contain none of its substrings and reach their own branches. A message that only
        // contains "rewardAd", such as "rewardAdLoad", goes to the first branch. message must be
        // non-null, since equals is called on it.
        nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                if(message.equals("userid")) {
                    // A null context makes the Android ID and phone-state lookups throw inside
                    // their try blocks and return "", so the hash here is built from the serial
                    // and the Build-derived UUID only.
                    String deviceId = buildDeviceFingerprint(null);
                    // The reply is the literal "userid" prefix followed by the 40-character SHA-1
                    // hex, or by nothing if hashing produced "". A separate "ppp" message follows
                    // it.
                    EgretAdBridge4.this.nativePlayer.callExternalInterface("sendToJS", "userid" + deviceId);
                    EgretAdBridge4.this.nativePlayer.callExternalInterface("sendToJS", "ppp");
                }else if(message.indexOf("rewardAd") != -1 || message.indexOf("a1148") != -1 || message.equals("showFullVideo") || message.indexOf("openBanner2") != -1 || message.indexOf("openBanner") != -1 || message.equals("closeBanner") || message.equals("openInterAd")) {
                    EgretAdBridge4.instance.initSdk();
                }else if(message.equals("openInterAd2")) {
                    EgretAdBridge4.showInterstitialAd();
                }else if (message.equals("showFullVideo2")) {
                    EgretAdBridge4.instance.initSdk();
                }else if (message.equals("rewardLoad")) {
                    EgretAdBridge4.instance.initSdk();
                    EgretAdBridge4.instance.initSdk();
                    EgretAdBridge4.instance.initSdk();
                }else if(message.indexOf("copy") != -1){
                    message.replace("copy", "");
                }else if(message.equals("moreBtn")){
                    Log.e(TAG, "--oq3ccq2572");
                }else if(message.indexOf("setGameInfo:") != -1){
                    try {
                        String gameInfo = message.replace("setGameInfo:", "");
                        JSONObject jsonObject = new JSONObject(gameInfo);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(message.equals("openCustomAd")){
                    return;
                }else if(message.equals("closeCustomAd")) {
                    return;
                }else if(message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                }

            }
        });
        nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String state) {
            }
        });
        nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Creates the singleton lazily and runs initSdk once, at creation; later calls return the same
     * object without initialising again.
     */
    public static EgretAdBridge4 getInstance() {
        if (instance == null) {
            instance = new EgretAdBridge4();
            instance.initSdk();
        }
        return instance;
    }

    public static void onRewardReady() {}

    public static void onFullVideoReady() {}



    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
    }

    public static void showInterstitialAd() {}

    /**
     * hideAds runs the whole close chain before the feed log and before GameAdHelper hears
     * onVideoClosed, so JS may already have received "adClose" by then.
     */
    public static void dismissAd(boolean showFeed, boolean reward) {
        hideAds(showFeed);
        if (showFeed) {
            logFeedAdShown();
        }
        GameAdHelper.getInstance().onVideoClosed();
    }
    /**
     * Returns "" when context is null or key is empty, and also when the package lookup throws.
     * Otherwise it returns the meta-data value as a string when the value is non-null and not an
     * empty string; for example, an Integer 5 becomes "5". In the remaining cases it returns
     * defaultValue.
     */
    public static String readMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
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
                result = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The hide flag is not consulted; the close chain runs, and GameAdHelper is then told
     * onAdStatus(true).
     */
    public static void hideAds(boolean hide) {
        closeAllAds();
        GameAdHelper.getInstance().onAdStatus(true);
    }

    public static void closeAllAds() {
        closeAdsPath();
    }

    public static void closeAdsPath() {
        closeWithThrottle();
    }

    /**
     * Here and in closeWithThrottleAndReset the same lastCloseTime is checked twice in a row. On
     * the first close ever, at t=10000, this method sees 0 and stores 10000. The next method then
     * sees a difference of 0 ms, which is not over 3000, and sends "adClose". So every pass
     * through this chain sends "adClose" to JS at least once.
     */
    public static void closeWithThrottle() {
        long now = System.currentTimeMillis();

        // Outside the 3 s window only the timestamp is updated; inside it JS is told the ad closed
        boolean outsideWindow = (0L == lastCloseTime || now - lastCloseTime > 3000L);
        if (outsideWindow) {
            lastCloseTime = now;
        }else{
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }

        closeWithThrottleAndReset();
    }

    public static void closeWithThrottleAndReset() {
        long now = System.currentTimeMillis();

        boolean outsideWindow = (0L == lastCloseTime || now - lastCloseTime > 3000L);
        if (outsideWindow) {
            lastCloseTime = now;
        }else{
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }

        GameAdHelper.getInstance().onAdStatus(true);
        closeAdsAndNotify();
    }

    /**
     * throttledClose keeps its own timestamp, lastThrottleTime, so its 3 s window is independent
     * of lastCloseTime.
     */
    public static void closeAdsAndNotify() {
        throttledClose((String)null);
        GameAdHelper.getInstance().onAdStatus(true);
    }

    /**
     * This is the end of the close chain. maybeShowAd(true, true) calls notifyChange and
     * onRewardReady, and showInterstitialAd follows.
     */
    public static void closeAllAdsAndReport() {
        onCloseHook((String)null);
        maybeShowAd(true, true);
        showInterstitialAd();
    }

    public static void onCloseHook(String reason) {
    }

    /**
     * Outside the 3 s window, measured from the last recorded throttled close, only
     * lastThrottleTime is updated. Inside the window, "adClose" is sent to JS. For example, calls
     * at t=1000 and t=2500 record 1000 and then send once. A third call at t=5000 is 4000 ms after
     * 1000, so it records 5000 instead. closeAllAdsAndReport runs in both cases.
     */
    public static void throttledClose(String reason) {
        long now = System.currentTimeMillis();
        boolean outsideWindow = (0L == lastThrottleTime || now - lastThrottleTime > 3000L);
        if (outsideWindow) {
            lastThrottleTime = now;
        }else{
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }


        closeAllAdsAndReport();
    }


    public static void initEmptyParams(String name, int value) {
        HashMap params = new HashMap();
    }

    /**
     * Any failure, whether an unknown algorithm or an encoding error, returns an empty array.
     * bytesToHex turns that into "", and buildDeviceFingerprint then returns "".
     */
    private byte[] sha1Bytes(String text) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
        }
        return "".getBytes();
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String loginInfo = "";
        Log.i(TAG, loginInfo);
        TextUtils.isEmpty(loginInfo);
    }

    public static void reportUserStatus(String status) {
        sendStatus("");
    }

    /**
     * The role map is filled with empty values and then discarded; only the reportUserStatus call
     * leaves this method.
     */
    public static void prepareRoleData() {
        Map roleData = new HashMap();
        roleData.put("roleId", "");
        roleData.put("roleName", "");
        roleData.put("roleLevel", "");
        roleData.put("areaId", "");
        roleData.put("areaName", "");
        roleData.put("chapter", "");
        roleData.put("combatValue", "");
        roleData.put("pointValue", "");
        reportUserStatus((String)null);
    }

    /**
     * Each non-null field is appended in a fixed order. If pendingPayload is still null, Java
     * string concatenation writes the text "null" before the first appended value.
     */
    protected void appendPendingRestart() {
        if(pendingPayload != null) {
            pendingPayload = pendingPayload + userId;
        }
        if(userId != null) {
            pendingPayload = pendingPayload + userId;
        }
        if(channelId != null) {
            pendingPayload = pendingPayload + userId;
        }
        if(roleId != null) {
            pendingPayload = pendingPayload + roleId;
        }
        if(areaId != null) {
            pendingPayload = pendingPayload + areaId;
        }
        if(chapterId != null) {
            pendingPayload = pendingPayload + chapterId;
        }
        if(versionName != null) {
            pendingPayload = pendingPayload + versionName;
        }
        if(sessionToken != null) {
            pendingPayload = pendingPayload + sessionToken;
        }
    }

    /**
     * onNewIntentHandler runs the start and resume appenders first, so one call here appends
     * several times over.
     */
    public void onCreateWithBundle(Bundle savedInstanceState) {
        onNewIntentHandler((Intent)null);
        if (pendingPayload != null) {
            pendingPayload = pendingPayload + userId;
        }
        if (userId != null) {
            pendingPayload = pendingPayload + userId;
        }
        if (channelId != null) {
            pendingPayload = pendingPayload + userId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Runs the start and resume appenders before its own appends, so the append order matches
     * start followed by resume.
     */
    protected void onNewIntentHandler(Intent intent) {
        onStartAppendix();
        onResumeAppendix();
        if (pendingPayload != null) {
            pendingPayload = pendingPayload + userId;
        }
        if (userId != null) {
            pendingPayload = pendingPayload + userId;
        }
        if (channelId != null) {
            pendingPayload = pendingPayload + userId;
        }
    }

    protected void onStartAppendix() {
        if (pendingPayload != null) {
            pendingPayload = pendingPayload + userId;
        }
        if (userId != null) {
            pendingPayload = pendingPayload + userId;
        }
        if (channelId != null) {
            pendingPayload = pendingPayload + userId;
        }
    }
    protected void onResumeAppendix() {
        if (pendingPayload != null) {
            pendingPayload = pendingPayload + userId;
        }
        if (userId != null) {
            pendingPayload = pendingPayload + userId;
        }
        if (channelId != null) {
            pendingPayload = pendingPayload + userId;
        }
    }
    protected void onPauseAppendix() {
        if (pendingPayload != null) {
            pendingPayload = pendingPayload + userId;
        }
        if (userId != null) {
            pendingPayload = pendingPayload + userId;
        }
        if (channelId != null) {
            pendingPayload = pendingPayload + userId;
        }
    }

    /**
     * onDestroyAppendix and appendPendingRestart both append the full field set before the appends
     * below, so the payload grows several times per call.
     */
    protected void onStopAppendix() {
        initEmptyParams((String)null, 1);
        onDestroyAppendix();
        appendPendingRestart();
        if (pendingPayload != null) {
            pendingPayload = pendingPayload + userId;
        }
        if (channelId != null) {
            pendingPayload = pendingPayload + userId;
        }
    }

    protected void onDestroyAppendix() {
        if(pendingPayload != null) {
            pendingPayload = pendingPayload + userId;
        }
        if(userId != null) {
            pendingPayload = pendingPayload + userId;
        }
        if(channelId != null) {
            pendingPayload = pendingPayload + userId;
        }
        if(roleId != null) {
            pendingPayload = pendingPayload + roleId;
        }
        if(areaId != null) {
            pendingPayload = pendingPayload + areaId;
        }
        if(chapterId != null) {
            pendingPayload = pendingPayload + chapterId;
        }
        if(sessionToken != null) {
            pendingPayload = pendingPayload + sessionToken;
        }
    }

    /**
     * The non-empty parts are joined with "|", and the joined text is SHA-1 hashed and returned as
     * 40 uppercase hex characters. Only the last part, the UUID, has no trailing separator. If
     * every part is empty, or hashing fails, the result is "".
     */
    public String buildDeviceFingerprint(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = this.getPhoneState(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerialNumber();
        String uuid = this.getDeviceUuid().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            builder.append(phoneState);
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

        if (uuid != null && uuid.length() > 0) {
            builder.append(uuid);
        }

        if (builder.length() > 0) {
            try {
                String hash = this.bytesToHex(this.sha1Bytes(builder.toString()));
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * initSdk runs before registerNativeCallbacks, so GameAdHelper is initialised before any JS
     * message can reach the handlers. nativePlayer must already be set for the registration.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        this.initSdk();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    /**
     * Reuses the create path, which in turn runs the new-intent, start and resume appenders, and
     * then appends once more.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.onCreateWithBundle(null);
        if(pendingPayload != null) {
            pendingPayload = pendingPayload + userId;
        }
        if(userId != null) {
            pendingPayload = pendingPayload + userId;
        }
        if(channelId != null) {
            pendingPayload = pendingPayload + userId;
        }
    }

    /**
     * Every ad message routed here calls GameAdHelper.init again; pendingPayload is seeded only
     * while it is null, so later calls keep the existing payload.
     */
    public void initSdk() {
        GameAdHelper.getInstance().init();
        if (pendingPayload == null) {
            pendingPayload = new String("a100073");
        }
    }
}
