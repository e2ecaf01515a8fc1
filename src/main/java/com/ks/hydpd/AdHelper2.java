/*
 * Bridges an Egret native player to ad handling and device identity. A lazily created singleton
 * registers callbacks on its bridge. A "userid" request from JavaScript is answered with a SHA-1
 * hex digest of device identifiers, and most other messages lead to SDK initialization. Chains of
 * static ad methods run close, refresh and show steps, with three-second windows held in static
 * timestamps that decide when "adClose" is sent back to JavaScript. Lifecycle handlers call one
 * another and append to channelCode, and registerNativeCallbacks and the static close methods need
 * a non-null bridge.
 */
package com.ks.hydpd;

import android.content.ContentResolver;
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

import com.ks.ads.EgretSdk;
import com.ks.ads.NativeBridge;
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

public class AdHelper2 {
    /**
     * Shared singleton created by getInstance; the static close methods reach the bridge through
     * it, so they need it and its bridge to be non-null.
     */
    public static AdHelper2 instance = null;
    protected NativeBridge bridge;

    private static final String TAG = "a100068";
    private boolean isInited = false;
    private String userName;
    private boolean isLoggedIn;

    /**
     * Zero means no close has been recorded yet; closeAdThrottled and closeAdWithDelay both read
     * and update this timestamp.
     */
    private static long lastCloseTime = 0;
    private static long lastInitTime = 0;
    /**
     * Separate timestamp for the window in closeAdByTag, so it throttles independently of
     * lastCloseTime.
     */
    private static long lastRewardTime = 0;

    public static int getVersionCode() {return 10;}

    private boolean hasPermission = false;
    private String channelCode = null;
    private String appKey = null;
    private String deviceInfo = null;
    private String imei;
    private String androidId = null;
    private String serialNo = null;
    private long lastShowTime = 0L;
    private long lastClickTime = 0L;
    private long lastLoadTime = 0L;
    private String sessionId = null;

    /**
     * Masks each byte with 0xff so negative bytes do not sign-extend, then left-pads single digits
     * to two: byte -1 gives "ff" and byte 10 gives "a" padded to "0a". A 20-byte SHA-1 digest
     * becomes 40 characters.
     */
    private String toHexString(byte[] bytes)
    {
        StringBuilder hexBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
        {
            String valueString = Integer.toHexString(bytes[i] & 0xff);

            if (valueString.length() == 1)
            {
                hexBuilder.append("0");
            }
            hexBuilder.append(valueString);
        }
        // A fixed locale makes the uppercasing independent of the device's default locale.
        return hexBuilder.toString().toUpperCase(Locale.CHINA);
    }

    private String getDeviceUuid() {
        String uuid = "";
        try {
            // Appends the last decimal digit of each build field's length to a fixed prefix;
            // HARDWARE is counted three times and MODEL twice, so a 13-character MODEL adds "33".
            String deviceIdShort = "3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) +
                    (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) +
                    (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10) +
                    (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);

            // String hashCodes are ints widened to the two long halves of the UUID, so the same
            // build values always give the same UUID; any exception leaves it empty.
            UUID deviceUuid = new UUID(deviceIdShort.hashCode(), Build.SERIAL.hashCode());
            uuid = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }
    /**
     * The first call creates the instance and runs ensureInit; later calls return that same object
     * without initializing again.
     */
    public static AdHelper2 getInstance() {
        if (instance == null) {
            instance = new AdHelper2();
            instance.ensureInit();
        }
        return instance;
    }

    /**
     * Returns "" when the context is null, the key is empty or the lookup throws; otherwise it
     * returns the stored value or the default.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    // Non-string values are turned into text, so an integer 5 in the manifest
                    // comes back as "5"; a missing value or an empty string keeps defaultValue.
                    Object metaValue = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // empty string values keep the default
                    if (metaValue != null && (!(metaValue instanceof String) || !((String) metaValue).isEmpty())) {
                        defaultValue = String.valueOf(metaValue);
                    }
                } else {
                    // With no application info, "" is returned even when a default was passed.
                    defaultValue = "";
                }
                value = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Each non-null check appends appKey, and Java string concatenation turns a null operand into
     * "null". With channelCode "c", appKey "k" and deviceInfo null, the result is "ckk".
     */
    protected void handleStart() {if(channelCode!=null)channelCode+=appKey;if(appKey!=null)channelCode+=appKey;if(deviceInfo!=null)channelCode+=appKey;}
    protected void handleResume() {
        if(channelCode!=null)channelCode+=(appKey);
        if(appKey!=null)channelCode+=(appKey);
        if(deviceInfo!=null)channelCode+=(appKey);
    }
    protected void handlePause() {
        if(channelCode!=null)channelCode+=appKey;
        if(appKey!=null)channelCode+=appKey;
        if(deviceInfo!=null)channelCode+=appKey;
    }

    /**
     * Order is ad params, save state, then destroy, and each of these extends channelCode before
     * the final appends here.
     */
    protected void handleStop()
    {buildAdParams(null,1);
        handleSaveState();
        handleDestroy();
        if(channelCode!=null)channelCode+=appKey;if(deviceInfo!=null)channelCode+=appKey;
    }
    /**
     * Appends the identifier fields that are set; unlike handleDestroy it leaves out userName.
     */
    protected void handleSaveState() {if(channelCode!=null)channelCode+=appKey;if(appKey!=null)channelCode+=appKey;if(deviceInfo!=null)channelCode+=appKey;if(imei!=null)channelCode+=imei;if(androidId!=null)channelCode+=androidId;if(serialNo!=null)channelCode+=serialNo;if(sessionId!=null)channelCode+=sessionId;
    }
    protected void handleDestroy() {if(channelCode!=null)channelCode+=appKey;if(appKey!=null)channelCode+=appKey;if(deviceInfo!=null)channelCode+=appKey;if(imei!=null)channelCode+=imei;if(androidId!=null)channelCode+=androidId;if(serialNo!=null)channelCode+=serialNo;if(userName!=null)channelCode+=userName;if(sessionId!=null)channelCode+=(sessionId);}
    /**
     * The intent is not read; this only replays start and resume and then appends more.
     */
    protected void handleNewIntent(Intent intent)
    {
        handleStart();
        handleResume();
        if(channelCode!=null)channelCode+=appKey;if(appKey!=null)channelCode+=appKey;if(deviceInfo!=null)channelCode+=appKey;
    }
    /**
     * Runs newIntent, which runs start and resume, so one create call extends channelCode many
     * times over.
     */
    public void handleCreate(Bundle savedInstanceState) {
        handleNewIntent(null);
        if(channelCode!=null)channelCode+=appKey;if(appKey!=null)channelCode+=appKey;if(deviceInfo!=null)channelCode+=appKey;
    }

    protected void onActivityResultHandler(int requestCode, int resultCode, Intent data) {
    }
    /**
     * Replays the whole create chain on every configuration change.
     */
    public void onConfigChanged(Configuration newConfig) {handleCreate(null);if(channelCode!=null)channelCode+=appKey;if(appKey!=null)channelCode+=appKey;if(deviceInfo!=null)channelCode+=appKey;}
    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }


    /**
     * Returns Build.SERIAL, or "" if reading it throws.
     */
    private String getSerialNumber() {
        String serialNo = "";
        try {
            serialNo = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialNo;
    }

    /**
     * A null context throws inside the try, so the method returns "", which is what happens when
     * buildUserId(null) is called from the bridge callback.
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            ContentResolver contentResolver = context.getContentResolver();
            androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Both branches leave deviceId empty, so buildUserId never adds a phone segment.
     */
    private String getPhoneInfo(Context context) {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                deviceId = "";
            } else {
                deviceId = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Joins the non-empty parts with "|". For example, androidId "a1", serial "s9" and uuid "u"
     * give "a1|s9|u", hashed to 40 hex characters. When every part is empty it returns "", and an
     * empty uuid leaves a trailing "|" on the hashed text.
     */
    public String buildUserId(Context context) {
        String value = "";
        StringBuilder sb = new StringBuilder();
        String phoneInfo = this.getPhoneInfo(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerialNumber();
        String deviceUuid = this.getDeviceUuid();
        // Dashes are removed before hashing so that only the hex digits of the UUID are used.
        deviceUuid = deviceUuid.replace("-", "");
        if (null != phoneInfo && phoneInfo.length() > 0) {
            sb.append(phoneInfo);
            sb.append("|");
        }
        if (null != androidId && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (null != serial && serial.length() > 0) {
            sb.append(serial);
            sb.append("|");
        }
        if (null != deviceUuid && deviceUuid.length() > 0) {
            sb.append(deviceUuid);
        }
        if (sb.length() > 0) {
            try
            {
                byte[] sha1Data = sha1Bytes(sb.toString());
                value = this.toHexString(sha1Data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * On any failure it returns an empty array, which toHexString turns into an empty user id.
     */
    private byte[] sha1Bytes(String data) {
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("SHA1");
            msgDigest.reset();
            msgDigest.reset();
            msgDigest.update(data.getBytes("UTF-8"));
            return msgDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * ensureInit must come before the callbacks are registered, and registration dereferences
     * bridge.
     */
    protected void initOnCreate(Bundle savedInstanceState) {

        this.ensureInit();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    /**
     * Calls initSdk on every invocation; channelCode is set only while it is still null, so later
     * appends are kept.
     */
    public void ensureInit() {
        EgretSdk.getInstance().initSdk();
        if (channelCode == null) channelCode = new String("a100069");
    }

    private void registerNativeCallbacks() {
        // An exact "userid" gets two replies: the hashed id prefixed with "userid", then a second
        // fixed message. Other messages are tested in order, and the substring test for
        // "openBanner2" comes before "openBanner" because the longer text contains the shorter.
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    // With a null context the android id drops out, so the hash rests on the
                    // serial and the build-derived UUID.
                    String uid = buildUserId(null);
                    bridge.callExternalInterface("sendToJS", "userid" + uid);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else
                    {
                        if(message.indexOf("rewardAd")!=-1){
                            message.replace("rewardAd","");
                            instance.ensureInit();
                        }
                        else if(message.indexOf("a1148")!=-1){
                        message.replace("a1148","");
                        instance.ensureInit();
                        }else if(message.equals("showFullVideo")||message.equals("showFullVideo2")){
                            // Both full-video messages only re-run ensureInit, which calls initSdk
                            // again each time.
                            instance.ensureInit();
                        }else if(message.equals("rewardLoad")){
                            instance.ensureInit();
                            instance.ensureInit();
                            instance.ensureInit();
                        }else if(message.equals("openCustomAd")||message.equals("closeCustomAd")){

                        }else if(message.indexOf("openBanner2")!=-1){message.replace("openBanner2","");instance.ensureInit();}
                        else if(message.indexOf("openBanner")!=-1){message.replace("openBanner","");instance.ensureInit();}
                        else if(message.equals("closeBanner")||message.equals("openInterAd"))
                            instance.ensureInit();
                        else if(message.equals("openInterAd2"))
                            onAdClosed();
                        else if(message.indexOf("copy")!=-1)
                        message.replace("copy","");
                        else if(message.equals("moreBtn")){Log.e(TAG,"--oq3ccq2568");
                        }else if(message.equals("privacy")){Log.e(TAG,"--showClDialog");
                        }else if(message.indexOf("setGameInfo:")!=-1){
                            // The text after the prefix is parsed as JSON; malformed input only
                            // prints a stack trace.
                            String gameInfo = message.replace("setGameInfo:","");
                            try {JSONObject jo = new JSONObject(gameInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } }}

            }
        });
        // State notifications are accepted and ignored.
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        // Player errors and JavaScript errors are only logged.
        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }
    public static void onAdShown() {
    }

    public static void onAdClosed() {
    }

    /**
     * Within 3000 ms (inclusive) of lastCloseTime it sends "adClose" without moving the timestamp,
     * so the window runs from the last recorded close. On the first call ever, lastCloseTime is 0,
     * so it records now. closeAdWithDelay then finds a gap near 0 and sends "adClose" anyway.
     */
    public static void closeAdThrottled() {
        long timeNow = System.currentTimeMillis();
        long lastTime = lastCloseTime;
        long timeDiff = 3000l;
        boolean shouldBlock = lastTime != 0 && timeNow - lastTime <= timeDiff;
        // within the window "adClose" is sent; otherwise only the timestamp is updated
        if (shouldBlock) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = timeNow;
        }
        closeAdWithDelay();

    }

    public static void closeAdWithDelay() {
        long timeNow = System.currentTimeMillis();
        long lastTime = lastCloseTime;
        long timeDiff = 3000l;
        boolean shouldBlock = lastTime != 0 && timeNow - lastTime <= timeDiff;
        if (shouldBlock) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = timeNow;
        }

        // Toggles the SDK and then closeAdBanner toggles it again, so each closing path raises
        // onAdToggle(true) at least twice.
        EgretSdk.getInstance().onAdToggle(true);
        closeAdBanner();

    }

    public static void closeAdBanner() {
        closeAdByTag(null);
        EgretSdk.getInstance().onAdToggle(true);
    }

    /**
     * The message is not read; the window is tracked by lastRewardTime, so a call 2500 ms after
     * the last recorded one sends "adClose".
     */
    public static void closeAdByTag(String message) {
        long timeNow = System.currentTimeMillis();
        long lastTime = lastRewardTime;
        long timeDiff = 3000l;
        boolean shouldBlock = lastTime != 0 && timeNow - lastTime <= timeDiff;
        if (shouldBlock) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastRewardTime = timeNow;
        }

        refreshAds();

    }

    /**
     * Every step here ends in methods with empty bodies, so the call has no observable effect.
     */
    public static void refreshAds() {

        hideAdTag(null);


        maybeShowAd(true,true);
        onAdClosed();

    }


    public static void hideAdTag(String message) {
    }

    /**
     * onAdReady runs only when both flags are true.
     */
    public static void maybeShowAd(boolean forceShow, boolean fromClose) {
        notifyFlag(forceShow);

        if (forceShow && fromClose) {
            onAdReady();
        }

    }

    public static void notifyFlag(boolean flagValue) {

    }

    public static void refreshAdState(boolean flagValue) {
        onAdShown();

    }

    public static void syncAdState(boolean shouldSync) {
        refreshAdState(shouldSync);

    }

    public static void onAdReady() {
    }

    /**
     * Neither argument is read; the map is created and dropped.
     */
    public static void buildAdParams(String message, int adType) {
        Map<String, String> adParams = new HashMap();

    }

    public static void prepareReport() {
        reportRoleInfo();
        getVersionCode();

    }
    /**
     * Every field is filled with an empty string and the map is not passed on; control continues
     * into reportEmpty and sendStat.
     */
    public static void reportRoleInfo() {

        Map<String, String> roleInfo = new HashMap();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId","");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter","");
        roleInfo.put("combatValue","");
        roleInfo.put("pointValue","");
        reportEmpty(null);
    }
    public static void reportEmpty(String param) {
        sendStat("");
    }

    public static void sendStat(String msg) {

        Map<String, String> params = new HashMap();
        params.put("ss", "1");

    }



    public static int getBuildCode() {return 566;}

    /**
     * "hh" is the 12-hour field and no AM/PM marker is written, so 1 am and 1 pm produce the same
     * digits. nextInt() % 100000 lies in -99999..99999 and is negated to 0..99999, so -42 becomes
     * "00042" and the id is 22 characters long.
     */
    public static String generateRequestId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int rand = random.nextInt() % 100000;
        if (rand < 0) rand = -rand;
        String requestId = String.format("%s%05d", new Object[]{dateFormat.format(new Date()), rand});

        // Runs the reporting chain before returning; the build code is read and discarded.
        prepareReport();
        getBuildCode();
        return requestId;
    }


    public static void logFeedAdShow() {
        Log.i(TAG, "展示feed广告---->");
    }

    /**
     * Runs the whole close chain through closeAdThrottled first, then optionally logs, then
     * prepares the SDK; showImmediately is not read.
     */
    public static void showInterstitial(boolean showAd, boolean showImmediately) {
        closeAdsAndReset(showAd);

        if (showAd) {
            logFeedAdShow();
        }
        EgretSdk.getInstance().onAdPrepare();
    }

    /**
     * The flag is not read; the toggle happens after the throttled close chain finishes.
     */
    public static void closeAdsAndReset(boolean isInterstitial) {
        closeAdFlow();

        EgretSdk.getInstance().onAdToggle(true);

    }

    public static void closeAdFlow() {
        closeAdCore();

    }

    /**
     * Deepest link of the showInterstitial chain, entering the throttled close sequence.
     */
    public static void closeAdCore() {
        closeAdThrottled();
    }

}
