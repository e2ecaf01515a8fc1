/*
 * Connects an Egret native player's JavaScript bridge to an ad manager and builds a hashed device
 * identifier. Messages sent from JS to "sendToNative" mostly lead to an initSdk or
 * showInterstitial call on the static adManager, and a "userid" request is answered over
 * "sendToJS". The static show and dismiss helpers call each other in a fixed chain and share two
 * static timestamps, sending "adClose" to JS when a call repeats within 3000 ms. The instance
 * lifecycle hooks call each other in a nested order and append the stored id fields onto the text
 * string.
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

public class AdSdkHelper4  {
    private boolean initialized;
    private long startTime = 0;
    private long lastRequestTime = 0;
    private long lastLoadTime = 0;
    private boolean debugEnabled;
    private boolean paused;
    private String userId;
    private String channel;
    /**
     * Must be assigned before onAppCreate runs, because registerNativeCallbacks dereferences it
     * and the "userid" branch replies through it.
     */
    protected NativeBridge nativePlayer;
    private String appVersion;
    /**
     * Accumulator that initAds seeds with logTag when it is null, and that every lifecycle hook
     * below appends to.
     */
    private String text;
    private String deviceId;
    private String imei;
    private String extra;
    private String region;
    private static final String logTag = "a10003";
    /**
     * Created lazily by getAdManager; the message handlers and the throttle helpers use this
     * static field directly, so it must already be set when they run.
     */
    public static AdManager19 adManager = null;
    /**
     * Returns an empty string if reading Build.SERIAL throws, so buildUserId then leaves the
     * serial part out.
     */
    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static void logFeedAdShown() {
        Log.i(logTag,"展示feed广告---->");
    }

    public static void reportSs(String ss) {
        Map<String,String> map = new HashMap<>();
        map.put("ss","1");
    }
    public static void prepareReport() {
        reportRoleInfo();
        int sdkVersion = getSdkVersion();
    }

    /**
     * Builds a 22-character id: 17 date digits from the pattern, where hh is the 12-hour clock,
     * followed by a 5-digit random suffix. It also runs prepareReport on each call.
     */
    public static String generateRequestId() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom secureRandom = new SecureRandom();
        // nextInt() % 100000 lies between -99999 and 99999, and the next line takes its absolute
        // value so the suffix is never negative.
        int rand = secureRandom.nextInt() % 100000;
        rand = (rand >= 0 ? rand : -rand);
        // %05d zero-pads small values, so a random value of -42 becomes 42 and is printed as
        // "00042".
        String requestId = String.format("%s%05d", df.format(new Date()), rand);
        // 上报
        prepareReport();
        int sdkBuild = getSdkBuild();
        return requestId;
    }
    public static void logRequest(String requestId, int type) {
        Map<String,String> map = new HashMap<>();
    }
    public static void reloadAds(boolean force) {
        onFullVideoReady();
    }
    public static void reloadAdsNow(boolean force) {
        reloadAds(force);
    }

    /**
     * Hides first through the dismiss chain, which ends in a show; logs the feed message only
     * while loading; then tells the manager an ad is ready.
     */
    public static void refreshAllAds(boolean isLoading, boolean isVisible) {
        hideAds(isLoading);
        if (isLoading) {
            logFeedAdShown();
        }
        AdManager19.getInstance().onAdReady();
    }

    /**
     * Masking with 0xFF turns a negative byte into 0–255, so -1 becomes "ff". A single hex digit
     * gets a leading zero, so 0x0A becomes "0a". Upper-casing then gives "0A", and 20 SHA-1 bytes
     * give 40 characters.
     */
    private String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        String result = builder.toString();
        return result.toUpperCase(Locale.CHINA);
    }

    /**
     * Joins the non-empty identifier parts with "|", with no separator after the UUID part, and
     * returns the SHA-1 of that string as upper-case hex. It returns "" when every part is empty.
     * When hashing fails, sha1Bytes returns a zero-length array and the result is also "".
     */
    public String buildUserId(Context context) {
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serial = getSerialNumber();
        String deviceUuid = getDeviceUuid();

        // UUID.toString gives 36 characters in five hyphen-separated groups, and removing the
        // hyphens leaves 32 hex digits.
        deviceUuid = deviceUuid.replace("-", "");// 去掉多余的-号

        StringBuilder builder = new StringBuilder();
        String result = "";

        if (phoneState != null && phoneState.length() > 0) {
            builder.append(phoneState).append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId).append("|");
        }

        if (serial != null && serial.length() > 0) {
            builder.append(serial).append("|");
        }

        if (deviceUuid != null && deviceUuid.length() > 0) {
            builder.append(deviceUuid);
        }
        if (builder.length() > 0) {
            try {
                byte[] byteResult = null;
                byteResult = sha1Bytes(builder.toString());
                if (null != byteResult) {
                    result = toHexString(byteResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
    }
    /**
     * Any failure, such as the algorithm or charset being unavailable, yields a zero-length array
     * rather than null, so the caller's null check passes and the hex string comes out empty.
     */
    private byte[] sha1Bytes(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(input.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            return bytes;
        } catch (Exception e) {
            return "".getBytes();
        }
    }
    public static int getSdkVersion() {
        return 10;
    }

    public static int getSdkBuild() {
        return 566;
    }

    /**
     * The string part is a fixed prefix followed by one digit per field: its length mod 10.
     * Because % binds tighter than + and the left operand is already a String, each digit is
     * appended rather than summed; for example, a 12-character BOARD appends "2". That string's
     * hashCode becomes the UUID's high 64 bits and the serial's hashCode its low bits.
     */
    private String getDeviceUuid() {
        try {
            return new UUID(("3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                    + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10
                    + Build.ID.length() % 10 + Build.MODEL.length() % 10
                    + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                    + Build.SERIAL.length() % 10).hashCode(), Build.SERIAL.hashCode())
                    .toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" when the lookup throws, for example on a null context.
     */
    private String getAndroidId(Context context) {
        String result = "";
        try {
            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * result is never reassigned here, so this always returns "" and buildUserId always skips the
     * first part.
     */
    private String getPhoneState(Context context) {
        String result = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null,
                    "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lazy creation: initSdk runs only on the call that creates the instance, and later calls
     * return the same object untouched.
     */
    public static AdManager19 getAdManager() {
        if (adManager == null) {
            adManager = new AdManager19();
            adManager.initSdk();
        }
        return adManager;
    }

    public static void onVideoAdState(boolean video) {
    }

    /**
     * The reward callback fires only when both flags are true.
     */
    public static void onAdResult(boolean video, boolean sound) {
        onVideoAdState(video);
        if (video) {
            if (sound) {
                onRewardReady();
            }
        }
    }

    /**
     * Entry to the show chain: throttleShowAd runs showAdIfReady, which calls onAdShown,
     * onAdResult(true, true) and onInterstitialReady, and only then is the state change reported.
     */
    public static void showDefaultAd() {
        throttleShowAd((String)null);
        AdManager19.getInstance().onAdStateChange(true);
    }

    public static void onAdShown(String adType) {
    }

    public static void showAdIfReady() {
        onAdShown(null);
        onAdResult(true, true);
        onInterstitialReady();
    }

    public static void onRewardReady() {
    }

    public static void onFullVideoReady() {
    }

    public static void onInterstitialReady() {
    }
    // 3秒内重复调用时通知JS关闭广告
    public static void throttleShowAd(String path) {
        // The first call records its time. Another call within 3000 ms of that recorded time sends
        // "adClose" to JS and keeps the old timestamp, so the window is measured from the last
        // call that was not throttled. showAdIfReady runs in both cases.
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastHandleTime ;
        if(lastHandleTime != 0 && interval <= 3000){
            adManager.bridge.callExternalInterface("sendToJS","adClose");
        }else{
            lastHandleTime = currentTime;
        }

        showAdIfReady();
    }
    public static void throttleDismiss(){
        throttleDismissCheck();
    }
    /**
     * Uses the same 3000 ms rule as throttleShowAd, but keeps lastAdCloseTime, which is separate
     * from lastHandleTime.
     */
    public static void throttleDismissCheck() {
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastAdCloseTime ;
        if(0 == lastAdCloseTime || interval > 3000){
            lastAdCloseTime = currentTime;
        }else{
            // 3秒内重复调用时通知JS关闭广告
            adManager.bridge.callExternalInterface("sendToJS","adClose");
        }
        // Since lastAdCloseTime was just stored on the non-throttled path, the check in
        // throttleDismissAndRefresh sees an interval of about 0 ms and sends "adClose" on that
        // path too.
        throttleDismissAndRefresh();
    }
    public static void dismissAds() {
        throttleDismiss();
    }
    /**
     * Ends in showDefaultAd, so every dismiss through this chain is followed by a throttled show
     * attempt.
     */
    public static void throttleDismissAndRefresh() {
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastAdCloseTime ;
        if(0 == lastAdCloseTime || interval > 3000){
            lastAdCloseTime = currentTime;
        }else{
            // 3秒内重复调用时通知JS关闭广告
            adManager.bridge.callExternalInterface("sendToJS","adClose");
        }
        AdManager19.getInstance().onAdStateChange(true);
        showDefaultAd();
    }
    /**
     * The visible flag is not read. The call passes through dismissAds and the whole
     * dismiss-and-show chain before reporting the state change.
     */
    public static void hideAds(boolean visible) {
        dismissAds();
        AdManager19.getInstance().onAdStateChange(true);
    }
    /**
     * Time of the last throttleShowAd call that was not throttled; 0 means it has never been set.
     */
    private static long lastHandleTime = 0;
    /**
     * Shared by throttleDismissCheck and throttleDismissAndRefresh, so each of them affects the
     * other's window.
     */
    private static long lastAdCloseTime = 0;
    private static long lastShowTime = 0;

    /**
     * Fills a map of role and area keys with empty values; the map is not passed on, and the
     * method ends by calling reportStatus(null).
     */
    public static void reportRoleInfo() {
        Map<String,String> map = new HashMap<>();
        map.put("roleId","");
        map.put("roleName","");
        map.put("roleLevel","");
        map.put("areaId","");
        map.put("areaName","");
        map.put("chapter","");
        map.put("combatValue","");
        map.put("pointValue","");
        reportStatus(null);
    }
    public static void reportStatus(String status){
        reportSs("");
    }
    /**
     * Registers four named handlers on the native player. The handler for "sendToNative" decides
     * by exact match or substring, and it tests in order, so only the first matching branch runs.
     */
    private void registerNativeCallbacks() {
        nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // message is dereferenced without a check, so it must not be null.
                Log.d(logTag, "Get message: " + message);
                if (message.equals("userid")) {
                    // With a null context, both context-based lookups throw and are caught. Their
                    // parts stay empty, so the id rests on the serial and the build-derived UUID.
                    String userId = buildUserId(null);
                    // The reply is "userid" with the hex id appended directly after it, followed
                    // by a separate "ppp" message.
                    nativePlayer.callExternalInterface("sendToJS","userid"+userId);
                    nativePlayer.callExternalInterface("sendToJS","ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    adManager.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    adManager.initSdk();
                } else if (message.equals("showFullVideo")) {
                    adManager.initSdk();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    adManager.initSdk();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    adManager.initSdk();
                } else if (message.equals("closeBanner")) {
                    adManager.initSdk();
                } else if (message.equals("openInterAd")) {
                    adManager.initSdk();
                } else if (message.equals("openInterAd2")) {
                    adManager.showInterstitial();
                } else if (message.equals("showFullVideo2")) {
                    adManager.initSdk();
                } else if (message.equals("rewardLoad")) {
                    adManager.initSdk();
                    adManager.initSdk();
                    adManager.initSdk();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(logTag,"--oq3ccq252");
                } else if (message.equals("privacy")) {
                    Log.e(logTag,"--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        String dataString = message.replace("setGameInfo:", "");
                        JSONObject data = new JSONObject(dataString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag,"Get @onError: " + message);
            }
        });
        nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag,"Get @onJSError: " + message);
            }
        });
    }

    protected void onActivityResultAd(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Order matters: initAds seeds text and starts the SDK before the native callbacks, which can
     * reach adManager, are registered.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        initAds();

        // 注册Native回调方法
        registerNativeCallbacks();
        logLoginSuccess();
    }
    private void logLoginSuccess()
    {
        Log.i(logTag,"login onSuccess ");
        String userid = "";
        Log.i(logTag,userid);
        TextUtils.isEmpty(userid);
    }

    /**
     * Runs onStartAd and onResumeAd before its own appends. Each non-null check, including the one
     * for channel, appends userId. For example, text "x", userId "u" and a non-null channel give
     * "xuuu" from one block; if text is null and userId is "u", concatenation gives "nullu".
     */
    protected void onNewIntentAd(Intent intent) {
        onStartAd();
        onResumeAd();
        if(text != null){
            text = text + userId;
        }
        if(userId != null){
            text = text + userId;
        }
        if(channel != null){
            text = text + userId;
        }
    }

    protected void onStartAd() {
        if(text != null){
            text = text + userId;
        }
        if(userId != null){
            text = text + userId;
        }
        if(channel != null){
            text = text + userId;
        }
    }

    protected void onResumeAd() {
        if(text != null){
            text = text + userId;
        }
        if(userId != null){
            text = text + userId;
        }
        if(channel != null){
            text = text + userId;
        }
    }

    /**
     * The first three checks append userId as in the other hooks. The rest append each remaining
     * field that is not null, in the order shown.
     */
    protected void appendAllFields() {
        if(text != null){
            text = text + userId;
        }
        if(userId != null){
            text = text + userId;
        }
        if(channel != null){
            text = text + userId;
        }
        if(appVersion != null){
            text = text + appVersion;
        }
        if(deviceId != null){
            text = text + deviceId;
        }
        if(imei != null){
            text = text + imei;
        }
        if(extra != null){
            text = text + extra;
        }
        if(region != null){
            text = text + region;
        }
    }

    /**
     * Calls onCreateAd, which calls onNewIntentAd, which calls onStartAd and onResumeAd. One
     * configuration change therefore runs five blocks of appends.
     */
    public void onConfigChangedAd(Configuration newConfig) {
        onCreateAd(null);
        if(text != null){
            text = text + userId;
        }
        if(userId != null){
            text = text + userId;
        }
        if(channel != null){
            text = text + userId;
        }
    }

    public void onCreateAd(Bundle savedInstanceState) {
        onNewIntentAd(null);
        if(text != null){
            text = text + userId;
        }
        if(userId != null){
            text = text + userId;
        }
        if(channel != null){
            text = text + userId;
        }
    }

    public void onRequestPermissionsResultAd(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    protected void onPauseAd() {
        if(text != null){
            text = text + userId;
        }
        if(userId != null){
            text = text + userId;
        }
        if(channel != null){
            text = text + userId;
        }
    }

    /**
     * Runs onSaveAd and appendAllFields before its own two checks, so text grows through all three
     * in that order.
     */
    protected void onDestroyAd() {
        logRequest(null,1);
        onSaveAd();
        appendAllFields();
        if(text != null){
            text = text + userId;
        }
        if(channel != null){
            text = text + userId;
        }
    }

    /**
     * Performs the same appends as appendAllFields except for extra.
     */
    protected void onSaveAd() {
        if(text != null){
            text = text + userId;
        }
        if(userId != null){
            text = text + userId;
        }
        if(channel != null){
            text = text + userId;
        }
        if(appVersion != null){
            text = text + appVersion;
        }
        if(deviceId != null){
            text = text + deviceId;
        }
        if(imei != null){
            text = text + imei;
        }
        if(region != null){
            text = text + region;
        }
    }

    /**
     * text is seeded only when it is null, so repeated calls keep what has been accumulated.
     */
    public void initAds() {
        AdManager19.getInstance().initSdk();
        if(text == null){
            text = new String(logTag);
        }
    }
    /**
     * Returns "" when the context is null, the key is empty, or the package lookup throws, in
     * which case defaultValue is not used. When the lookup succeeds, defaultValue is returned for
     * a missing key or an empty string. Any other value is converted with String.valueOf, so
     * integer meta-data 123 becomes "123".
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue)
    {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)){
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null)
                {
                    Object metaValue = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    result = defaultValue;
                    if (metaValue != null)
                    {
                        if (!(metaValue instanceof String) || !((String)metaValue).isEmpty()){
                            result = String.valueOf(metaValue);
                        }
                    }
                }
            } catch (Exception exception){
                exception.printStackTrace();
            }

        }
        return result;
    }
}
