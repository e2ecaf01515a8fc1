/*
 * Connects an Egret native player's JavaScript messages to ad handling and device-id handling,
 * using a static singleton. registerNativeCallbacks installs handlers on bridge that dispatch
 * string commands from the game. Most commands re-run init, which initializes NativeAdBridge2; the
 * "userid" command instead replies over "sendToJS" with a hashed device id. A chain of static
 * close methods runs from showAdSequence down to onAdRefreshed, and static timestamps decide when
 * "adClose" is forwarded to JS. Lifecycle hooks such as onConfigChanged, restoreAll and pauseState
 * append identity fields to the logBuffer string.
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

public class AdManager16 {
    /**
     * Created lazily by getInstance. The message callbacks and the throttled close methods
     * dereference it, so it must be set (and its bridge assigned) before either runs.
     */
    public static AdManager16 instance;
    protected NativeBridge bridge;
    /**
     * Timestamp in milliseconds for the window used only by throttledCloseAd; 0 means no call has
     * been recorded yet.
     */
    private static long lastHandleTime;
    /**
     * Shared by closeAdThrottled and closeAdAndRefresh, so the second check in one close chain
     * sees the time the first one just stored.
     */
    private static long lastCloseTime;
    private static long lastCallTime;
    private final static String logTag = "a100074";
    private String sdkVersion;
    private String platform;
    private String channel;
    private String deviceId;
    private String gameId;
    private String userId;
    private String extraInfo;
    private boolean bannerShown;
    private boolean adEnabled;
    private boolean initialized;
    /**
     * Starts as the fixed tag set in init. Every lifecycle hook then grows it by string
     * concatenation, and a null field is appended as the text "null".
     */
    private String logBuffer;

    public static int getVersion() {

        return 10;
    }

    private String toHex(byte[] bytes){
        StringBuilder hex = new StringBuilder();
        // Each byte becomes a two-digit hex pair (padded with "0" when needed), and that pair is
        // written twice as noted below. For example, 0xAB gives "ABAB", while 0x0A gives "0" then
        // "a" twice, which becomes "0AA" after upper-casing.
        for(int i=0; i<bytes.length; i++){
            String tmp = Integer.toHexString(bytes[i]&0xff);
            if(tmp.length()==1){
                hex.append("0");
            }
            // each hex digit pair is written twice
            hex.append(tmp);
            hex.append(tmp);
        }
        // A 20-byte SHA-1 digest therefore yields between 60 and 80 characters, depending on how
        // many bytes are below 0x10.
        return hex.toString().toUpperCase(Locale.CHINA);
    }

    private String getDeviceUuid() {
        try {
            String serial = Build.SERIAL;
            // Each length % 10 is a single digit appended to the string prefix, so the result is
            // that prefix plus eleven digits. HARDWARE contributes three of those digits and MODEL
            // contributes two.
            String m_szDevIDShort = "3883756" + Build.BOARD.length()%10+ Build.BRAND.length()%10 + Build.DEVICE.length()%10 + Build.HARDWARE.length()%10 + Build.HARDWARE.length()%10 + Build.HARDWARE.length()%10+ Build.ID.length()%10+ Build.MODEL.length()%10 + Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + serial.length()%10;
            // The digit string's hashCode becomes the most significant 64 bits (sign-extended from
            // int), and the serial's hashCode becomes the least significant bits. The result is
            // the standard 36-character dashed UUID form.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * bridge must already be assigned, because registerNativeCallbacks calls setExternalInterface
     * on it right after init.
     */
    protected void onCreateSdk(Bundle bundle) {
        init();
        registerNativeCallbacks();
        onLoginSuccess();
    }


    public static void recordEvent(String event) {
        Map<String, String> param = null;
        param = new HashMap();
        String value = "1";
        param.put("ss", value);
    }

    public static void refreshAds(boolean hidden, boolean showBanner) {
        setAdEnabled(hidden);
        // onVideoReady runs only when both flags are true; setAdEnabled receives hidden in every
        // case.
        if (hidden && showBanner) {
            onVideoReady();
        }

    }

    public static void resetAds(boolean hidden) {
        onBannerReady();
    }

    public static void resetAdsDelayed(boolean hidden) {
        resetAds(hidden);
    }

    private String getSerial() {
        String serial = "";
        try {
            serial = android.os.Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    public static void logFeedAdShown() {
        Log.i(logTag, "展示feed广告---->");
    }

    public static void prepareReport() {
        reportRoleInfo();
        getVersion();
    }

    private void registerNativeCallbacks() {
        // Dispatch is an if/else chain. Exact matches use equals, and the prefixed commands
        // ("rewardAd", "a1148", "openBanner2", "openBanner", "copy", "setGameInfo:") use indexOf,
        // so the first branch that matches wins.
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String data) {
                Log.d(logTag, "Get message: " + data);
                String sData = data;
                String key = "rewardAd";
                if (data.equals("userid")) {

                    // With a null context, getPhoneState and getAndroidId both return "", so the
                    // id is built only from the serial and the build-derived UUID.
                    String id = computeDeviceId(null);
                    // The id is appended directly after "userid" with no separator, and a second
                    // "ppp" message always follows on the same channel.
                    bridge.callExternalInterface("sendToJS", "userid" + id);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else if (data.indexOf(key) != -1) {
                    sData = data.replace(key, "");
                    // Reaching instance here requires getInstance to have run first, otherwise
                    // these branches throw NullPointerException.
                    instance.init();
                } else {
                    key = "a1148";
                    if (data.indexOf(key) != -1) {
                        sData = data.replace(key, "");
                        instance.init();
                    } else if (data.equals("showFullVideo")) {
                        instance.init();
                    } else if (data.equals("openCustomAd")) {
                    } else if (data.equals("closeCustomAd")) {
                    } else {
                        key = "openBanner2";
                        // "openBanner2" is tested before "openBanner" because any message
                        // containing "openBanner2" also contains "openBanner" and would otherwise
                        // take that branch.
                        if (data.indexOf(key) != -1) {
                            sData = data.replace(key, "");
                            instance.init();
                        } else {
                            key = "openBanner";
                            if (data.indexOf(key) != -1) {
                                sData = data.replace(key, "");
                                instance.init();
                            } else if (data.equals("closeBanner")) {
                                instance.init();
                            } else if (data.equals("openInterAd")) {
                                instance.init();
                            } else if (data.equals("openInterAd2")) {
                                instance.onInterReady();
                            } else if (data.equals("showFullVideo2")) {
                                instance.init();
                            } else if (data.equals("rewardLoad")) {
                                // Each init call re-initializes NativeAdBridge2, while logBuffer
                                // is only set on the first call, when it is still null.
                                instance.init();
                                instance.init();
                                instance.init();
                            } else if (data.indexOf("copy") != -1) {
                                sData = data.replace("copy", "");
                            } else if (data.equals("moreBtn")) {
                                Log.e(logTag, "--oq3ccq2574");
                            } else if (data.equals("privacy")) {
                                Log.e(logTag, "--showClDialog");
                            } else if (data.indexOf("setGameInfo:") != -1) {

                                try {
                                    sData = data.replace("setGameInfo:", "");
                                    // Malformed JSON after the "setGameInfo:" prefix raises
                                    // JSONException, which is caught and printed, so the callback
                                    // returns normally.
                                    JSONObject jsonObject = new JSONObject(sData);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                Log.e(logTag, "Get @onError: " + data);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                Log.e(logTag, "Get @onJSError: " + data);
            }
        });
    }

    public static String generateRequestId() {
        // "hh" is the 12-hour clock field and the pattern uses the default locale, so the
        // timestamp part is 17 characters long.
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddhhmmssSSS");

        // nextInt() % 100000 lies in -99999..99999, and the negation below folds it into 0..99999.
        // For example, -42 becomes 42, which %05d renders as "00042", giving a 22-character id
        // overall.
        int number = (new SecureRandom().nextInt() % 100000);
        number = (number < 0) ? -number : number;
        String result = String.format("%s%05d", sd.format(new Date()), number);
        // The id is already fixed at this point; prepareReport only adds side effects through
        // reportRoleInfo and trackEvent.
        prepareReport();
        getBuildNumber();
        return result;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void setAdEnabled(boolean enabled) {
    }

    public static void onVideoReady() {

    }

    public static void onBannerReady() {

    }

    public static void onInterReady() {

    }

    public AdManager16() {
        lastRewardTime = 0;
        lastLoadTime = 0;
        lastShowTime = 0;
    }

    public static void showAdSequence(boolean visibility, boolean reload) {
        // Runs the whole close chain first, then logs the feed ad when visible, and finally resets
        // reward state in NativeAdBridge2.
        closeAdFlow(visibility);

        if (visibility) {
            logFeedAdShown();
        }

        NativeAdBridge2.getInstance().resetRewardState();
    }

    public static void closeAdFlow(boolean visibility) {
        closeAd();
        // Together with the calls in closeAdAndRefresh and onAdDismissed, one closeAdFlow calls
        // updateState(true) three times.
        NativeAdBridge2.getInstance().updateState(true);
    }

    public static void closeAd() {
        dismissAd();
    }

    public static void dismissAd() {
        closeAdThrottled();
    }

    public static void closeAdThrottled() {
        long now = System.currentTimeMillis();

        long interval = 3000;
        // The comparison is strictly greater than, so a call exactly 3000 ms after the last stored
        // time still counts as inside the window.
        boolean windowExpired = (lastCloseTime == 0) || (now - lastCloseTime > interval);

        // adClose is only forwarded when a close repeats within the interval
        if (windowExpired) {
            lastCloseTime = now;
        } else {
            // In this branch lastCloseTime is left unchanged, so repeated calls keep measuring
            // from the first call in the window.
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        closeAdAndRefresh();

    }

    public static void closeAdAndRefresh() {
        long now = System.currentTimeMillis();

        long interval = 3000;
        // When closeAdThrottled has just stored now in lastCloseTime, this difference is about 0.
        // The window counts as open, so one pass through the chain sends "adClose" here even on
        // the very first close.
        boolean windowExpired = (lastCloseTime == 0) || (now - lastCloseTime > interval);

        if (windowExpired) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        NativeAdBridge2.getInstance().updateState(true);

        onAdDismissed();
    }

    public static void onAdDismissed() {
        throttledCloseAd(null);

        NativeAdBridge2.getInstance().updateState(true);
    }

    public static void throttledCloseAd(String message) {

        long now = System.currentTimeMillis();

        long interval = 3000;

        // This check uses lastHandleTime instead of lastCloseTime, so its 3000 ms window is
        // tracked separately from the two earlier checks.
        boolean windowExpired = (lastHandleTime == 0) || (now - lastHandleTime > interval);

        if (windowExpired) {
            lastHandleTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        // The chain ends here with refreshAds(true, true), which passes true to setAdEnabled and
        // calls onVideoReady, followed by onInterReady.
        onAdRefreshed();
    }

    public static void onAdEvent(String message) {

    }

    public static void onAdRefreshed() {
        onAdEvent(null);
        refreshAds(true, true);
        onInterReady();

    }

    public static void initEventMap(String eventKey, int eventValue) {
        Map map = new HashMap();
    }

    private String getAndroidId(Context context) {
        String id = "";
        try {
            // "android_id" is the Settings.Secure.ANDROID_ID key. A null context or lookup failure
            // is caught, and the method returns "".
            id = Settings.Secure.getString(context.getContentResolver(), "android_id");

        } catch (Exception e) {
            e.printStackTrace();

        }
        return id;
    }

    private String getPhoneState(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // imei is never reassigned, so this method returns "" on both paths and the IMEI slot
            // in computeDeviceId is never filled.
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return imei;
    }

    private long lastRewardTime;
    private long lastLoadTime;
    private long lastShowTime;

    public static AdManager16 getInstance() {
        // On the first call the singleton is created and init runs once; later calls return the
        // same object without re-initializing.
        if (instance == null) {
            instance = new AdManager16();
            instance.init();
        }
        return instance;
    }


    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        // A null context or empty key returns "" rather than defaultValue.
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                if (info != null) {
                    Object object = info.metaData != null ? info.metaData.get(key) : null;
                    // A missing key, a null value or an empty String keeps defaultValue. Any other
                    // object is stringified; for example, Integer 5 gives "5".
                    if (object != null && (!(object instanceof String) || !((String) object).isEmpty())) {
                        defaultValue = String.valueOf(object);
                    }
                } else {
                    defaultValue = value;
                }
                // If getApplicationInfo throws (for example, for an unknown package), the
                // exception is caught before this assignment and "" is returned.
                value = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }


    public void init() {
        NativeAdBridge2.getInstance().initialize();
        if (logBuffer == null) {
            logBuffer = new String("a100075");
        }
    }

    public void onConfigChanged(Configuration config) {
        // onRestoreState runs onHandleIntent, which runs saveState and clearState first, so
        // several sdkVersion appends happen before this method's own ones.
        onRestoreState(null);
        if (logBuffer != null) {
            // With logBuffer "X" and sdkVersion, platform both null, this block leaves "Xnull",
            // because Java string concatenation writes null as "null".
            logBuffer = logBuffer + sdkVersion;
        }
        if (sdkVersion != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (platform != null) {
            // This check tests platform but appends sdkVersion, just as the same block does in the
            // other hooks.
            logBuffer = logBuffer + sdkVersion;
        }

    }

    private void onLoginSuccess() {
        Log.i(logTag, "login onSuccess ");

        String userId = "";
        Log.i(logTag, userId);
        TextUtils.isEmpty(userId);

    }

    public static void trackEvent(String event) {
        recordEvent("");
    }

    private byte[] sha1(String sourceStr) {
        byte[] result = null;
        try {
            // "SHA1" is a standard alias for SHA-1. If it is unavailable, or the encoding fails,
            // the catch returns an empty array, toHex then gives "", and computeDeviceId returns
            // "".
            MessageDigest md = MessageDigest.getInstance("SHA1");

            md.reset();
            md.reset();
            md.update(sourceStr.getBytes("UTF-8"));
            result = md.digest();

        } catch (Exception e) {
            result = "".getBytes();
        }
        return result;
    }

    public String computeDeviceId(Context context) {
        StringBuilder ids = new StringBuilder();
        String phoneIMEI = getPhoneState(context);
        String androidId = getAndroidId(context);
        String phoneSerial = getSerial();
        String uuId = getDeviceUuid();
        // Removing the dashes leaves 32 hex characters. If getDeviceUuid failed it returned "", so
        // this part is skipped below.
        uuId = uuId.replace("-", "");

        if (phoneIMEI != null && phoneIMEI.length() > 0) {
            // Each non-empty part is followed by "|" and the UUID comes last without one. For
            // example, a serial "ABC" with a null context gives "ABC|" followed by the 32 UUID
            // characters.
            ids.append(phoneIMEI).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            ids.append(androidId).append("|");
        }
        if (phoneSerial != null && phoneSerial.length() > 0) {
            ids.append(phoneSerial).append("|");
        }

        if (uuId != null && uuId.length() > 0) {
            ids.append(uuId);
        }
        String realDeviceId = "";
        // When every part is empty, no hash is computed and the method returns "".
        if (ids.length() > 0) {
            try {
                byte[] sha1 = sha1(ids.toString());
                realDeviceId = toHex(sha1);
                if (realDeviceId != null && realDeviceId.length() > 0) {
                    return realDeviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return "";
    }

    public static void reportRoleInfo() {
        String roleId = "";
        String roleLevel = "";
        String chapter = "";
        String roleName = "";
        String areaId = "";
        String areaName = "";
        String power = "";
        String powerlevel = "";

        // Keys follow the report format: power is sent as combatValue and powerlevel as
        // pointValue, and all eight values are empty strings.
        Map<String, String> param = new HashMap();
        //角色信息
        param.put("roleId", roleId);
        param.put("roleName", roleName);
        param.put("roleLevel", roleLevel);
        param.put("areaId", areaId);
        param.put("areaName", areaName);
        param.put("chapter", chapter);
        param.put("combatValue", power);
        param.put("pointValue", powerlevel);

        // trackEvent passes "" on to recordEvent regardless of the argument given here.
        trackEvent(null);
    }

    protected void restoreAll() {
        // Order matters for logBuffer content: flushState appends its fields first, then
        // refreshState appends the same fields plus userId.
        initEventMap(null, 1);
        flushState();
        refreshState();
        if (logBuffer != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (platform != null) {
            logBuffer = logBuffer + sdkVersion;
        }

    }

    protected void refreshState() {
        if (logBuffer != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (sdkVersion != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (platform != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (channel != null) {
            logBuffer = logBuffer + channel;
        }
        if (deviceId != null) {
            logBuffer = logBuffer + deviceId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + gameId;
        }
        // Appending userId is the only difference between this method and flushState.
        if (userId != null) {
            logBuffer = logBuffer + userId;
        }
        if (extraInfo != null) {
            logBuffer = logBuffer + extraInfo;
        }

    }

    protected void flushState() {
        if (logBuffer != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (sdkVersion != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (platform != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (channel != null) {
            logBuffer = logBuffer + channel;
        }
        if (deviceId != null) {
            logBuffer = logBuffer + deviceId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + gameId;
        }
        if (extraInfo != null) {
            logBuffer = logBuffer + extraInfo;
        }

    }

    public void onRestoreState(Bundle savedInstanceState) {
        // The saved bundle is not read; this hook forwards to onHandleIntent before appending its
        // own fields.
        onHandleIntent(null);
        if (logBuffer != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (sdkVersion != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (platform != null) {
            logBuffer = logBuffer + sdkVersion;
        }

    }

    protected void onHandleIntent(Intent intent) {
        // saveState runs before clearState, and each one appends sdkVersion to logBuffer up to
        // three times depending on which fields are non-null.
        saveState();
        clearState();
        if (logBuffer != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (sdkVersion != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (platform != null) {
            logBuffer = logBuffer + sdkVersion;
        }

    }

    protected void saveState() {
        if (logBuffer != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (sdkVersion != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (platform != null) {
            logBuffer = logBuffer + sdkVersion;
        }

    }

    protected void clearState() {
        if (logBuffer != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (sdkVersion != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (platform != null) {
            logBuffer = logBuffer + sdkVersion;
        }

    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void pauseState() {
        // When logBuffer is null but sdkVersion is set, the second check concatenates onto null,
        // which yields "null" followed by sdkVersion.
        if (logBuffer != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (sdkVersion != null) {
            logBuffer = logBuffer + sdkVersion;
        }
        if (platform != null) {
            logBuffer = logBuffer + sdkVersion;
        }

    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

}
