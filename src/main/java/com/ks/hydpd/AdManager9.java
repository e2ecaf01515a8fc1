/*
 * Connects an Egret native player to the ad SDK singleton AdSdkManager7 and derives a hashed
 * device key. A lazily created static instance holds the player and a string buffer. Most static
 * methods form one call chain that throttles ad-close events over a three-second window, sends
 * "adClose" to the JS side when a close comes too soon, and re-enables ads. Messages from JS
 * arrive on the "sendToNative" interface and mostly trigger initAds; "userid" is answered with the
 * device key. Lifecycle hooks append field values to the buffer. The static close methods
 * dereference instance.player, so getInstance must have run and player must be set first.
 */
package com.ks.hydpd;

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

import com.ks.ads.AdSdkManager7;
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

public class AdManager9 {
    private static final String tag = "a100066";
    private boolean initialized;

    private String userId;
    private String channel;
    private String gameId;
    private String token;
    private boolean debugMode;
    private long startTime = 0;
    private long lastTime = 0;
    /**
     * Timestamp in milliseconds of the last recorded reward close. It is kept apart from
     * lastCloseTime so the reward throttle has its own three-second window; 0 means none recorded
     * yet.
     */
    private static long lastCloseTimeR;
    private boolean adEnabled;
    private String appVersion;
    private String packageName;
    private long lastShowTime = 0;
    /**
     * Shared by dispatchCloseThrottled and throttleCloseAndRefresh. Both compare against it and
     * both may overwrite it, so the second check in a chain sees the time the first one stored.
     */
    private static long lastCloseTime;
    /**
     * Stays null until initAds seeds it. The lifecycle hooks then keep appending field values to
     * it.
     */
    private String buffer;
    private String extraInfo;
    private static long pendingTime;
    protected NativeBridge player;



    /**
     * Calls setAdFlag first, whatever the flags are. onAdReady runs only when both show and
     * needShow are true.
     */
    public static void refreshAd(boolean show, boolean needShow) {
        setAdFlag(show);
        if (show) {
            if (needShow) {
                onAdReady();
            }
        }
    }

    /**
     * Masks each byte with 255 so that negative bytes map to 0–255, and pads single digits with a
     * zero. For example, -1 becomes "ff" and 10 becomes "0a". A 20-byte SHA1 digest therefore
     * gives 40 characters. Uppercasing with a fixed locale keeps the result independent of the
     * device's default locale.
     */
    private String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for(int index = 0; index < bytes.length; ++index) {
            String hex = Integer.toHexString(bytes[index] & 255);
            if (hex.length() == 1) {
                builder.append("0");
            }

            builder.append(hex);
        }

        return builder.toString().toUpperCase(Locale.CHINA);
    }

    private String getDeviceUuid() {
        try {
            // Each Build field adds one digit, its length mod 10, to a fixed prefix. For example,
            // a MODEL of "Pixel 5" (length 7) adds "7". Devices with matching field lengths
            // produce the same seed.
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // The seed's hashCode becomes the high 64 bits and SERIAL's hashCode the low 64 bits.
            // The result is repeatable for the same hardware values, not random.
            return (new UUID(seed.hashCode(), Build.SERIAL.hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void reportStatus(String status) {
        Map<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    public static int getSdkCode() {
        return 10;
    }

    public static void resetAds(boolean reset) {
        onAdLoaded();
    }
    public static void resetAdsCycle(boolean reset) {
        resetAds(reset);
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logFeedAd() {
        Log.i("a100066", "展示feed广告---->");
    }

    /**
     * Creates the singleton on the first call and runs initAds once at that point. Later calls
     * return the same object. The static close methods read the instance field directly, so they
     * rely on this having run.
     */
    public static AdManager9 getInstance() {
        if (instance == null) {
            instance = new AdManager9();
            instance.initAds();
        }

        return instance;
    }
    public static void onAdReady() {
    }


    public static void setAdFlag(boolean flag) {
    }

    public static void onAdLoaded() {
    }
    public static void prepareAdData() {
        buildRoleInfo();
        getSdkCode();

    }

    /**
     * The date pattern gives 17 characters. nextInt() % 100000 lies between -99999 and 99999, and
     * negating a negative value keeps it non-negative. %05d then pads it, so 42 becomes "00042",
     * giving a 22-character id. The prepareAdData and getBuildNumber calls do not affect the id.
     */
    public static String generateRequestId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int counter = random.nextInt() % 100000;
        if (counter < 0) {
            counter = -counter;
        }
        String requestId = String.format("%s%05d", format.format(new Date()), counter);
        prepareAdData();
        getBuildNumber();
        return requestId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * closeAd starts the whole close chain: resetState, checkState, dispatchCloseThrottled,
     * throttleCloseAndRefresh, refreshAdState, throttleRewardClose, loadAdChain, refreshAd. Only
     * after that chain returns are the feed log and onRewardClosed called.
     */
    public static void showAdOnce(boolean show, boolean needFeed) {
        closeAd(show);
        if (show) {
            logFeedAd();
        }
        AdSdkManager7.getInstance().onRewardClosed();
    }


    /**
     * Ads are re-enabled here after the chain. refreshAdState and throttleCloseAndRefresh also do
     * this inside the chain.
     */
    public static void closeAd(boolean close) {
        resetState();
        AdSdkManager7.getInstance().setAdEnabled(true);
    }

    public static void resetState() {
        checkState();
    }


    public static void checkState() {
        dispatchCloseThrottled();
    }

    public static void dispatchCloseThrottled() {
        // A repeated call within 3 seconds sends "adClose" to JS; otherwise the time is recorded
        long now = System.currentTimeMillis();
        // Zero means no close has been recorded yet. The comparison is strict, so a call exactly
        // 3000 ms later still counts as too soon and sends adClose.
        boolean canRecord = 0L == lastCloseTime || now - lastCloseTime > 3000L;
        if (!canRecord) {
            instance.player.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = now;
        }
        // This repeats the same check on lastCloseTime. Example: a first call at t=10000 records
        // 10000 here. The next check then sees under 3000 ms elapsed and takes its adClose branch.
        throttleCloseAndRefresh();
    }

    public static void throttleCloseAndRefresh() {
        long now = System.currentTimeMillis();
        // Same rule as dispatchCloseThrottled. A too-soon call notifies JS and leaves the stored
        // time unchanged, so the window is measured from the last recorded close, not the last
        // attempt.
        boolean canRecord = 0L == lastCloseTime || now - lastCloseTime > 3000L;
        if (!canRecord) {
            instance.player.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = now;
        }
        AdSdkManager7.getInstance().setAdEnabled(true);
        refreshAdState();
    }

    public static void refreshAdState() {
        throttleRewardClose(null);
        AdSdkManager7.getInstance().setAdEnabled(true);
    }

    /**
     * Uses lastCloseTimeR, so reward closes are throttled independently of lastCloseTime.
     * loadAdChain runs whether or not adClose was sent.
     */
    public static void throttleRewardClose(String pID) {
        long now = System.currentTimeMillis();
        boolean canRecord = 0L == lastCloseTimeR || now - lastCloseTimeR > 3000L;
        if (!canRecord) {
            instance.player.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTimeR = now;
        }
        loadAdChain();
    }

    public static void onInterAdShown() {
    }
    public static void onRewardClick(String pID) {
    }
    /**
     * Ends the close chain by calling refreshAd(true, true), which reaches setAdFlag and
     * onAdReady.
     */
    public static void loadAdChain() {
        onRewardClick(null);
        refreshAd(true, true);
        onInterAdShown();

    }
    private void logLoginSuccess() {
        String info = "login onSuccess ";
        String mUserId = "";
        Log.i("a100066", info);
        Log.i("a100066", mUserId);
        TextUtils.isEmpty(mUserId);
    }

    /**
     * player must be non-null here, because each registration dereferences it. Four handlers are
     * installed, one per interface name.
     */
    private void registerNativeCallbacks() {
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(tag, "Get message: " + message);



                // Branches are tested in order and only the first match runs. Substring tests
                // (indexOf) come before later exact ones, so "openBanner2" must stay ahead of
                // "openBanner", which would also match it.
                if (message.equals("userid")){
                    String userid = getDeviceKey(null);
                    // The key is concatenated directly after "userid" with no separator, and a
                    // second "ppp" message follows.
                    player.callExternalInterface("sendToJS","userid" + userid);
                    player.callExternalInterface("sendToJS","ppp");
                }
                else if(message.indexOf("rewardAd")!=-1){
                    message.replace("rewardAd","");
                    instance.initAds();
                }
                else if(message.indexOf("a1148")!=-1){
                    message.replace("a1148","");
                    instance.initAds();
                }
                else if(message.equals("showFullVideo")){
                    instance.initAds();
                }
                else if(message.equals("openCustomAd")){

                }
                else if(message.equals("closeCustomAd") ){

                }
                else if(message.indexOf("openBanner2")!=-1){
                    message.replace("openBanner2","");
                    instance.initAds();
                }
                else if(message.indexOf("openBanner")!=-1){
                    message.replace("openBanner","");
                    instance.initAds();
                }
                else if(message.equals("closeBanner")){
                    instance.initAds();
                }
                else if(message.equals("openInterAd")){
                    instance.initAds();
                }
                else if(message.equals("openInterAd2")){
                    onInterAdShown();
                }
                else if(message.equals("showFullVideo2")){
                    instance.initAds();
                }
                else if(message.equals("rewardLoad")){
                    // Only the first initAds seeds buffer. Later calls skip the seeding because
                    // buffer is no longer null, but still call initSdk each time.
                    instance.initAds();
                    instance.initAds();
                    instance.initAds();
                }
                else if(message.indexOf("copy")!=-1){
                    message.replace("copy","");
                }
                else if(message.equals("moreBtn")){
                    String info = "--oq3ccq2566";
                    Log.e("a100066", info);
                }
                else if(message.equals("privacy")){
                    String info = "--showClDialog";
                    Log.e("a100066", info);
                }
                else if(message.indexOf("setGameInfo:")!=-1){
                    try{
                        message = message.replace("setGameInfo:","");
                        JSONObject json =new JSONObject(message);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            }
        });

        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        // Errors reported by the player are only logged under the class tag.
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(tag, "Get @onError: " + message);
            }
        });
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(tag, "Get @onJSError: " + message);
            }
        });
    }



    /**
     * Reads the secure "android_id" setting. Any exception is printed and turned into "", which
     * getDeviceKey treats as an absent part.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getPhoneState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");

            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Hashes the UTF-8 bytes. If the algorithm or encoding lookup throws, it returns an empty
     * array. toHexString turns that into "", and getDeviceKey then returns "".
     */
    private byte[] sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Builds a map of role keys with empty values, then reports through reportEmptyStatus, which
     * calls reportStatus.
     */
    public static void buildRoleInfo() {
        Map<String, String> roleInfo = new HashMap<>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        reportEmptyStatus(null);
    }

    public static void reportEmptyStatus(String status) {
        reportStatus("");
    }

    /**
     * Assigned only through getInstance in this class. The static methods use it without a null
     * check.
     */
    public static AdManager9 instance;

    /**
     * Each non-null field is appended in order, so the buffer grows on every call. If buffer is
     * null when a later field is appended, Java string concatenation yields the text "null" first:
     * userId "u" gives "nullu".
     */
    protected void appendFields() {
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
        if (appVersion != null) {
            buffer = buffer + appVersion;
        }
        if (packageName != null) {
            buffer = buffer + packageName;
        }
        if (gameId != null) {
            buffer = buffer + gameId;
        }
        if (token != null) {
            buffer = buffer + token;
        }
        if (extraInfo != null) {
            buffer = buffer + extraInfo;
        }
    }

    /**
     * onIntentAds in turn calls onPauseAds and onStopAds, so one onCreateAds appends this field
     * group three times plus its own.
     */
    public void onCreateAds(Bundle savedInstanceState) {
        onIntentAds(null);
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
    }
    protected void onIntentAds(Intent intent) {
        onPauseAds();
        onStopAds();
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
    }

    protected void onActivityResultAds(int requestCode, int resultCode, Intent data) {
    }

    // Joins the available device identifiers and returns their SHA1 digest as hex
    public String getDeviceKey(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        // Removing the dashes turns the 36-character UUID text into 32 hex characters.
        String uuid = getDeviceUuid().replace("-", "");
        // Each non-empty part is followed by "|", and the UUID comes last with no separator. For
        // example, androidId "abc", serial "S1" and uuid "u" give "abc|S1|u". Empty parts are
        // skipped entirely.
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
        // When every part is empty, nothing is hashed and "" is returned directly.
        if (builder.length() > 0) {
            try {
                String key = toHexString(sha1(builder.toString()));
                if (key != null && key.length() > 0) {
                    return key;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    protected void onPauseAds() {
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
    }

    protected void onStopAds() {
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
    }



    /**
     * Returns "" when context is null or key is empty. A missing value or an empty String
     * meta-data value falls back to defaultValue. Non-String values are stringified, so an Integer
     * 5 becomes "5". If the lookup throws, the result stays "" rather than defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null) {
                    Object obj = info.metaData != null ? info.metaData.get(key) : null;
                    if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                        defaultValue = String.valueOf(obj);
                    }

                    result = defaultValue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        } else {
            return "";
        }
    }

    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * initSdk runs on every call, but buffer is seeded only while it is null. Calling this
     * repeatedly never resets accumulated text.
     */
    public void initAds() {
        AdSdkManager7.getInstance().initSdk();
        if (buffer == null) {
            buffer = new String("a100067");
        }


    }
    /**
     * Order of appends: appendFieldsAndReset, then appendFields, then the userId and channel
     * checks. Each step concatenates onto the result of the previous one.
     */
    protected void onRestartAds() {
        prepareParams(null, 1);
        appendFieldsAndReset();
        appendFields();
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }



    }
    public static void prepareParams(String key, int value) {
        final Map<String, Object> params = new HashMap<>();

    }

    /**
     * Re-runs the full onCreateAds chain, including the pause and stop appends, before adding its
     * own group.
     */
    public void onConfigChangedAds(Configuration newConfig) {
        onCreateAds(null);
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
    }
    /**
     * Matches appendFields except that token is not appended.
     */
    protected void appendFieldsAndReset() {
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
        if (appVersion != null) {
            buffer = buffer + appVersion;
        }
        if (packageName != null) {
            buffer = buffer + packageName;
        }
        if (gameId != null) {
            buffer = buffer + gameId;
        }
        if (extraInfo != null) {
            buffer = buffer + extraInfo;
        }
    }

    /**
     * initAds runs first so buffer is seeded before any callback can arrive.
     * registerNativeCallbacks needs player already set.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        initAds();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    /**
     * Appends the same userId-based group as the other lifecycle hooks. Nothing is released or
     * cleared here.
     */
    protected void onDestroyAds() {
        if (buffer != null) {
            buffer = buffer + userId;
        }
        if (userId != null) {
            buffer = buffer + userId;
        }
        if (channel != null) {
            buffer = buffer + userId;
        }
    }



}
