/*
 * Builds a hashed device identifier from the Android ID, the build serial and a UUID derived from
 * build properties, and routes string messages from the Egret JavaScript side to native handlers
 * through a NativeBridge. One shared instance lives in the static instance field, which
 * getInstance creates and initialises. The static ad helpers call one another in chains that end
 * in EgretAdBridge4 calls and "adClose" messages sent through instance.bridge, so the instance and
 * its bridge must be set before those helpers run. Lifecycle hooks append appKey and other string
 * fields onto channelCode. Two static timestamps hold "adClose" messages back unless they come
 * within three seconds of a recorded time.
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
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager7 {
    /**
     * Joins every non-empty id with "|" after each of the first three (the UUID part, if present,
     * is last and gets none), then returns the SHA-1 of that text as 40 uppercase hex characters.
     * For example Android ID "abc" and serial "X1" give "abc|X1|" plus the dashless UUID before
     * hashing. It returns "" when nothing was collected or when hashing fails: sha1 then yields an
     * empty array, toHexString turns it into "", and the length check falls through.
     */
    public String buildDeviceId(Context context)
    {
        StringBuilder deviceId = new StringBuilder();
        // phone info
        String imeiOrMeid = getPhoneInfo(context);
        if (imeiOrMeid != null && imeiOrMeid.length() > 0)
        {
            deviceId.append(imeiOrMeid);
            deviceId.append("|");
        }

        // get android devices id
        String androidId = getAndroidId(context);
        if (androidId != null && androidId.length() > 0)
        {
            deviceId.append(androidId);
            deviceId.append("|");
        }

        // get serial number
        String serialNumber = getSerial();
        if (serialNumber != null && serialNumber.length() > 0)
        {
            deviceId.append(serialNumber);
            deviceId.append("|");
        }
        // uuid derived from build properties
        String szDevIdShort = getDeviceUuid().replace("-", "");

        if (szDevIdShort != null && szDevIdShort.length() > 0)
        {
            deviceId.append(szDevIdShort);
        }

        // hash the collected ids into a hex string
        String deviceIDString = "";
        if (deviceId.length() > 0) {
            try {
                deviceIDString = toHexString(sha1(deviceId.toString()));
                if(deviceIDString != null && deviceIDString.length()>0){
                    return deviceIDString;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  "";
    }
    /**
     * Returns the ANDROID_ID, or an empty string on failure.
     * @param context
     * @return
     */
    private String getAndroidId(Context context)
    {
        // Settings.Secure.getString can return null, which buildDeviceId's null check absorbs; a
        // null context throws inside the try and leaves "".
        String szAndroidID = "";
        try
        {
            szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            e.printStackTrace();
        }

        return  szAndroidID;
    }

    private String getPhoneInfo(Context context)
    {
        String szEid = "";
        try
        {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  szEid;
    }

    private byte[] sha1(String content)
    {
        try
        {
            // "SHA1" is an accepted algorithm name for SHA-1, which gives a 20-byte digest, hence
            // 40 hex characters after toHexString.
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            // An empty array here makes toHexString return "", which buildDeviceId treats as no
            // id.
            return "".getBytes();
        }
    }

    private String toHexString(byte[] bytes)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // The 0xFF mask stops sign extension: byte -1 becomes 255 and gives "ff", not
            // "ffffffff". Single-digit results such as "a" for byte 10 are padded to "0a" below,
            // so each byte is exactly two characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        // Uppercasing gives "0A" and "FF" style output.
        return builder.toString().toUpperCase(Locale.CHINA);
    }
    /**
     * Serial Number of the device, or an empty string on failure.
     */
    private String getSerial()
    {
        String szRet = "";
        try
        {
            // Build.SERIAL is a static field; any failure leaves "".
            szRet= Build.SERIAL ;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return szRet;
    }

    /**
     * create device uuid
     */
    private String getDeviceUuid()
    {
        try
        {
            // A fixed prefix followed by one digit per term: the last decimal digit of each
            // property's length. A BOARD of length 12, for example, adds "2". HARDWARE is counted
            // three times and MODEL twice, so the digits follow the terms exactly as written.
            String szDevIdShort = "3883756" + (Build.BOARD.length()%10) + (Build.BRAND.length()%10) + (Build.DEVICE.length()%10) + (Build.HARDWARE.length()%10) +
                    (Build.HARDWARE.length()%10) + (Build.HARDWARE.length()%10) + (Build.ID.length()%10) + (Build.MODEL.length()%10) + (Build.MODEL.length()%10) +
                    (Build.PRODUCT.length()%10) +(Build.SERIAL.length()%10);
            // The most significant 64 bits come from the prefix string's hashCode and the least
            // significant from SERIAL's hashCode, each int sign-extended to long. Devices with the
            // same property lengths and serial therefore get the same UUID.
            return new UUID(szDevIdShort.hashCode(), Build.SERIAL.hashCode()).toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * registerNativeCallbacks and the static close helpers all call through this field, so it must
     * be assigned before either runs.
     */
    protected NativeBridge bridge;

    public void onCreateSdk(Bundle savedInstanceState)
    {
        // Runs onNewIntentSdk first, which in turn runs the pause and resume appends before this
        // method's own appends.
        onNewIntentSdk(null);
        // Java string concatenation turns a null appKey into the text "null", and appending to a
        // null channelCode starts from "null".
        if(channelCode!=null) channelCode += appKey;
        if(appKey!=null) channelCode += appKey;
        if(channelId!=null) channelCode += appKey;
    }

    protected void onStartSdk()
    {
        if(channelCode!=null) channelCode += appKey;
        if(appKey!=null) channelCode += appKey;
        if(channelId!=null) channelCode += appKey;
    }

    public void initSdk()
    {
        // The EgretAdBridge4 call runs on every initSdk call. The default channel code is set only
        // while channelCode is still null, so repeated calls keep any value already built.
        EgretAdBridge4.getInstance().initSdk();
        if (channelCode == null) {
            channelCode = new String("a100072");
        }
    }

    protected void onNewIntentSdk(Intent intent)
    {
        onPauseSdk();
        onResumeSdk();
        if(channelCode!=null) channelCode += appKey;
        if(appKey!=null) channelCode += appKey;
        if(channelId!=null) channelCode += appKey;
    }

    protected void onResumeSdk()
    {
        if(channelCode!=null) channelCode += appKey;
        if(appKey!=null) channelCode += appKey;
        if(channelId!=null) channelCode += appKey;
    }
    public static void onAdTick(boolean show) {
    }
    protected void onPauseSdk()
    {
        if(channelCode!=null) channelCode += appKey;
        if(appKey!=null) channelCode += appKey;
        if(channelId!=null) channelCode += appKey;
    }
    private String extraData;
    protected void onDestroySdk()
    {
        // Besides the common appKey appends, this also folds gameId, userId, deviceId and
        // extraData into channelCode, in that order.
        if(channelCode!=null) channelCode += appKey;
        if(appKey!=null) channelCode += appKey;
        if(channelId!=null) channelCode += appKey;
        if(gameId!=null) channelCode += gameId;
        if(userId!=null) channelCode += userId;
        if(deviceId!=null) channelCode += deviceId;
        if(extraData!=null) channelCode += extraData;
    }

    private void registerNativeCallbacks()
    {
        // JavaScript reaches native code through the "sendToNative" name; the three "@" names
        // receive runtime state and error reports.
        bridge.setExternalInterface("sendToNative",  new INativePlayer.INativeInterface()
        {
            public void callback(String message)
            {
                Log.d(TAG, "Get message: " + message);

                // An exact "userid" message sends two replies through "sendToJS": the id prefixed
                // with "userid", then "ppp". With a null context the Android ID lookup throws
                // inside its own try and gives "", so the id rests on the serial and the build
                // UUID.
                if(message.equals("userid")){
                    String uid = buildDeviceId(null);
                    bridge.callExternalInterface("sendToJS", "userid"+uid);
                    bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                // Substring matches are tested before exact ones in this chain, and the first
                // match wins. "openBanner2" must be tested before "openBanner", because every
                // message containing "openBanner2" also contains "openBanner". Handlers reach the
                // object through the static instance field, so it must be set first.
                if(message.indexOf("rewardAd")!=-1) {
                    message.replace("rewardAd","");
                    AdManager7.instance.initSdk();
                }
                else if(message.indexOf("a1148")!=-1){
                    message.replace("a1148","");
                    AdManager7.instance.initSdk();
                }
                else if(message.equals("showFullVideo")){
                    AdManager7.instance.initSdk();
                }
                else if(message.equals("openCustomAd")){
                }
                else if(message.equals("closeCustomAd")){
                }
                else if(message.indexOf("openBanner2")!=-1) {
                    message.replace("openBanner2","");
                    AdManager7.instance.initSdk();
                }
                else if(message.indexOf("openBanner")!=-1) {
                    message.replace("openBanner","");
                    AdManager7.instance.initSdk();
                }
                else if(message.equals("closeBanner")){
                    AdManager7.instance.initSdk();
                }
                else if(message.equals("openInterAd")){
                    AdManager7.instance.initSdk();
                }
                else if(message.equals("openInterAd2")){
                    // Unlike its neighbours, this branch calls the static shown-hook instead of
                    // initSdk.
                    AdManager7.onInterAdShown();
                }
                else if(message.equals("showFullVideo2")){
                    AdManager7.instance.initSdk();
                }
                else if(message.equals("rewardLoad")){
                    AdManager7.instance.initSdk();
                    AdManager7.instance.initSdk();
                    AdManager7.instance.initSdk();
                }

                else if(message.indexOf("copy")!=-1) {
                    message.replace("copy","");
                }
                else if(message.equals("moreBtn")){
                    Log.e(TAG, "--oq3ccq2571");
                }
                else if(message.equals("privacy"))
                {
                    Log.e(TAG, "--showClDialog");
                }else if(message.indexOf("setGameInfo:")!=-1)
                {
                    try
                    {
                        // The text after the "setGameInfo:" prefix must be a JSON object;
                        // malformed input is caught and only printed.
                        String jstring = message.replace("setGameInfo:", "");
                        JSONObject obj = new JSONObject(jstring);
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        bridge.setExternalInterface("@onState",  new INativePlayer.INativeInterface()
        {
            public void callback(String message) {}
        });

        bridge.setExternalInterface("@onError",  new INativePlayer.INativeInterface()
        {
            public void callback(String message)
            {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        bridge.setExternalInterface("@onJSError",  new INativePlayer.INativeInterface()
        {
            public void callback(String message)
            {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    protected void onInit(Bundle savedInstanceState)
    {
        // initSdk runs before registerNativeCallbacks, and the registration needs bridge to be
        // set.
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }
    private void logLoginSuccess()
    {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }
    public void onPermissionsResultSdk(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {

    }

    public void onConfigChangedSdk(Configuration newConfig)
    {
        // Reruns the whole create sequence, including its nested intent, pause and resume appends,
        // before this method's own appends.
        onCreateSdk(null);
        if(channelCode!=null) channelCode += appKey;
        if(appKey!=null) channelCode += appKey;
        if(channelId!=null) channelCode += appKey;
    }
    private static final String TAG = "a100071";
    private String gameId;
    private String appKey;
    private String channelCode;
    private String channelId;
    private String deviceId, userId, extraInfo;
    protected void onDestroy()
    {
        // Order: initAdConfig, the destroy appends, the game-info appends, then two more appKey
        // appends.
        initAdConfig(null, 1);
        onDestroySdk();
        buildGameInfo();
        if(channelCode!=null) channelCode += appKey;
        if(channelId!=null) channelCode += appKey;
    }

    protected void onActivityResultSdk(int requestCode, int resultCode, Intent data)
    {
    }

    protected void buildGameInfo()
    {
        if(channelCode!=null) channelCode += appKey;
        if(appKey!=null) channelCode += appKey;
        if(channelId!=null) channelCode += appKey;
        if(gameId!=null) channelCode += gameId;
        if(userId!=null) channelCode += userId;
        if(deviceId!=null) channelCode += deviceId;
        if(extraInfo!=null) channelCode += extraInfo;
        if(extraData!=null) channelCode += extraData;
    }
    public static int getRevision() { return 566; }

    public static AdManager7 instance;
    public static AdManager7 getInstance()
    {
        // The instance is created on the first call only, and initSdk runs once at that point.
        // Later calls return the same object.
        if (instance == null) {
            instance = new AdManager7();
            instance.initSdk();
        }
        return instance;
    }

    // reads a manifest meta-data value, falling back to defaultValue when it is missing or empty
    public static String getMetaValue(Context context, String key, String defaultValue)
    {
        // Returns "" when context is null, key is empty, or the lookup throws (for example when
        // the package is not found). Otherwise it returns the meta-data value as a string.
        // Non-string values are converted, so an integer 5 becomes "5". A missing or empty-string
        // value yields defaultValue.
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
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
    public static void refreshAd(boolean show, boolean force_click) {
        AdManager7.onAdTick(show);
        // The full-video hook runs only when both flags are true.
        if(show && force_click) {
            AdManager7.onFullVideoShown();
        }
    }
    public static void hideAdsOnce(boolean show) {
        // The show argument is not passed on; the banner hook runs regardless.
        AdManager7.onBannerHidden();
    }
    public static void onBannerHidden() {

    }
    public static void onInterAdShown() {
    }
    public static void hideAds(boolean show) {
        AdManager7.hideAdsOnce(show);
    }
    public static void closeAdsDelayed() {
        AdManager7.sendAdClose();
    }
    private static long lastTimerTime = 0;
    public static void sendStatus(String event){
        HashMap<String, String> params = new HashMap();
        params.put("ss","1");
    }
    private boolean isInited;
    public static void refreshAllAds() {
        AdManager7.onAdEvent(null);

        AdManager7.refreshAd(true, true);

        AdManager7.onInterAdShown();
    }
    public static void initAdConfig(String appId,int chapter_id)
    {
        HashMap<String, Object> map = new HashMap();

    }
    private static long lastCloseTime = 0;
    public static void logFeedAd(){
        Log.i(TAG,"展示feed广告---->");
    }
    public static void closeAllAds(boolean hasBanner, boolean hasFeed) {
        // Starts the chain dismissAds, closeAdsNow, closeAdsDelayed, sendAdClose,
        // sendAdCloseAndRefresh, resetAds, throttleAdClose, refreshAllAds. Each of these runs once
        // and none calls back up the chain.
        AdManager7.dismissAds(hasBanner);
        if(hasFeed) {
            AdManager7.logFeedAd();
        }

        EgretAdBridge4.getInstance().onRewardReady();
    }
    public static void resetRoleData(String event){
        AdManager7.sendStatus("");
    }
    public static void prepareRoleInfo() {
        initRoleInfo();
        getCodeVersion();
    }
    public static int getCodeVersion() {
        return 10;
    }
    public static void onFullVideoShown() {
    }
    public static String generateOrderId(){
        // "hh" is the 12-hour field, so the 17-digit stamp does not tell morning from afternoon.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom rand = new SecureRandom();
        int randkey = rand.nextInt();
        // The remainder lies between -99999 and 99999 and is flipped to non-negative below. "%05d"
        // then pads it to five digits, for example 42 becomes "00042", giving a 22-character id.
        randkey %= 100000;
        if (randkey < 0)
            randkey = -randkey;
        String productId = String.format("%s%05d",sdf.format(new Date()),randkey);
        prepareRoleInfo();
        getRevision();
        return productId;
    }
    private static long lastBannerTime = 0;
    public static void onAdEvent(String message) {
    }
    public static void closeAdsNow() {
        AdManager7.closeAdsDelayed();
    }
    public static void throttleAdClose(String message) {
        long now = System.currentTimeMillis();
        // first call or more than 3 seconds since the recorded time: only record; otherwise notify JS
        boolean timeElapsed = 0 == AdManager7.lastBannerTime || now - AdManager7.lastBannerTime > 3000;
        if (timeElapsed) {
            AdManager7.lastBannerTime = now;
        } else {
            AdManager7.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager7.refreshAllAds();
    }

    public static void resetAds() {
        AdManager7.throttleAdClose(null);
        EgretAdBridge4.getInstance().notifyChange(true);
    }
    public static void initRoleInfo() {

        HashMap<String, Object> data = new HashMap();
        data.put("roleId", "");
        data.put("roleName", "");
        data.put("roleLevel", "");
        data.put("areaId", "");
        data.put("areaName", "");
        data.put("chapter", "");
        data.put("combatValue", "");
        data.put("pointValue", "");

        AdManager7.resetRoleData(null);
    }

    public static void sendAdCloseAndRefresh() {
        long now = System.currentTimeMillis();
        // first call or more than 3 seconds since the recorded time: only record; otherwise notify JS
        boolean timeElapsed = 0 == AdManager7.lastCloseTime || now - AdManager7.lastCloseTime > 3000;
        if (timeElapsed) {
            AdManager7.lastCloseTime = now;
        } else {
            AdManager7.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        // The change notice and resetAds run on both paths, after the throttle check.
        EgretAdBridge4.getInstance().notifyChange(true);
        AdManager7.resetAds();
    }
    private long startTime = 0;
    private long lastRequestTime=0;
    private long lastRewardTime=0;

    public static void sendAdClose() {
        long now = System.currentTimeMillis();
        // first call or more than 3 seconds since the recorded time: only record; otherwise notify JS
        boolean timeElapsed = 0 == AdManager7.lastCloseTime || now - AdManager7.lastCloseTime > 3000;
        if (timeElapsed) {
            AdManager7.lastCloseTime = now;
        } else {
            AdManager7.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        AdManager7.sendAdCloseAndRefresh();
    }
    private boolean isLogin;
    public static void dismissAds(boolean hasBanner) {
        // The close chain runs before the EgretAdBridge4 notification; hasBanner is not used.
        AdManager7.closeAdsNow();
        EgretAdBridge4.getInstance().notifyChange(true);
    }
    private boolean isPaused;

    public void initGame() {
    }

    public static void setFlag(boolean flag) {
    }

    public static void onAdReady() {
    }
}
