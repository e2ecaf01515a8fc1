/*
 * Bridges an Egret native player to the ad hooks in AdGameHost, and builds a device identifier
 * that it sends back to the JavaScript side. A lazily created singleton holds the player and a set
 * of string fields. registerNativeCallbacks routes each message on "sendToNative" to initAds, to
 * showInterstitial or to a reply on "sendToJS". The static chain from refreshAdState through
 * resetAds, checkAdState, checkAdTimeout, sendAdCloseEvent, sendAdCloseOnce, notifyAdEnd,
 * throttleAdEvent and finishAdCycle runs in that fixed order, and static timestamps decide when
 * "adClose" is sent to JS. The lifecycle methods append userId and other non-null fields onto
 * channelCode, so the value grows with every call.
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
 * 游戏广告中间件
 */
public class AdSdkManager2 {

    private static final String TAG = "a100060";
    /**
     * Assigned by getInstance. The static throttling methods dereference instance.player without a
     * check, so getInstance must have run and player must be set before those methods fire.
     */
    public static AdSdkManager2 instance;
    /**
     * Must be non-null before registerNativeCallbacks and before any "adClose" send, because both
     * call it directly.
     */
    protected  NativeBridge player;


    /**
     * Starts null. initAds gives it an initial value only while it is null, and every lifecycle
     * method then appends to it, so the value only ever grows.
     */
    private String channelCode;
    private String userId;
    private String gameId;
    private String appId;
    private String appKey;
    private String adSlotId;
    private String serverId;
    private String platformName;
    private boolean privacyAccepted;


    private boolean loginSuccess;
    private boolean adVisible;
    private long startTime = 0;

    public static int getVersionCode() {
        return 10;
    }

    private long lastLoadTime = 0;
    private long lastClickTime = 0;


    /**
     * Turns each byte into two hex digits. A negative byte is shifted into 0..255, and values
     * below 16 get a leading zero. For example, byte -1 becomes 255, then "ff", then "FF", and
     * byte 10 becomes "0" plus "a", giving "0A". An empty array gives "".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder();
        //把数组每一字节换成16进制（每字节写两遍）连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase(Locale.CHINA);
    }


    /**
     * Returns "" rather than defValue when context is null or key is empty. Returns defValue when
     * the key is missing or holds an empty string. Any other value goes through String.valueOf, so
     * integer meta-data 5 comes back as "5". If the package lookup throws, the result is "".
     */
    public static String getMetaData(Context context, String key, String defValue) {
        // 空值检查（参数合法性校验）
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        String strData = "";
        try {
            // 获取应用信息（添加GET_META_DATA标志）
            ApplicationInfo applicationInfo = null;
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            // 处理元数据
            if (applicationInfo != null) {
                // metaData is null when the manifest declares no meta-data, and that case is
                // treated like a missing key.
                Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;

                // 空值处理与类型转换
                if (value == null ||
                        (value instanceof String && ((String) value).isEmpty())) {
                    strData = defValue;
                } else {
                    strData = String.valueOf(value);
                }
            }
        } catch (Exception e) {
            // 异常处理
            e.printStackTrace();
        }
        return strData;
    }


    /**
     * Returns the same value on every call on a given device. If anything in the try throws, the
     * result is "".
     */
    private String generateDeviceUuid() {
        StringBuilder sbDeviceId = new StringBuilder();
        try {
            // The left operand is a String, so each "+ length % 10" appends one decimal digit
            // rather than adding numbers. For example, a BRAND of length 6 contributes the
            // character "6".
            final String m_szDevIDShort = "3883756"
                    + Build.BOARD.length()%10 + Build.BRAND.length()%10 +Build.DEVICE.length()%10 + Build.HARDWARE.length()%10
                    +Build.HARDWARE.length()%10 +Build.HARDWARE.length()%10+Build.ID.length()%10+Build.MODEL.length()%10
                    +Build.MODEL.length()%10+Build.PRODUCT.length()%10+Build.SERIAL.length()%10;
            // Both hashCode results are ints that widen to long. They form the high and low 64
            // bits of the UUID.
            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode());
            String m_szUUID = deviceUuid.toString();
            sbDeviceId.append(m_szUUID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbDeviceId.toString();
    }


    public static void recordEvent(String s) {
        Map<String,String> params = new HashMap<>();
        params.put("ss","1");

    }

    /**
     * finishAdCycle passes true, true, so that path always reaches onAdLoaded. Other flag
     * combinations only notify onAdStatusChanged.
     */
    public static void onAdFinished(boolean skipCheck, boolean forceRefresh) {
        onAdStatusChanged(skipCheck);
        if(skipCheck && forceRefresh){
            onAdLoaded();
        }
    }

    public static void resetAdState(boolean checkFrequency) {

        onAdDismissed();

    }

    public static void setAdState(boolean checkFrequency) {
        resetAdState(checkFrequency);
    }

    /**
     * Any exception from reading Build.SERIAL is caught, and "" is returned.
     */
    private String getDeviceSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    public static void logFeedAdShown() {
        Log.i(TAG,"展示feed广告---->");
    }


    /**
     * reportRoleInfo ends in recordEvent through reportEmptyEvent.
     */
    public static void prepareReport() {
        reportRoleInfo();
        getVersionCode();
    }

    /**
     * Builds a 22-character id: 17 characters of date and time followed by a 5-digit random
     * suffix. The "hh" pattern is the 12-hour clock, so 14:05 and 02:05 produce the same hour
     * digits.
     */
    public static String generateRequestId() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // A Java remainder keeps the sign of the dividend, so n lies in -99999..99999 and negating
        // it is enough. For example, -42 becomes 42 and is formatted by %05d as "00042".
        int n = (new SecureRandom()).nextInt() % 100000;
        if (n < 0) {
            n = -n;
        }
        String requestId = String.format("%s%05d", simpleDateFormat.format(new Date()), n);
        prepareReport();
        getBuildNumber();
        return requestId;
    }

    public static void onAdStatusChanged(boolean skipCheck) {
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * Needs player to be non-null. It registers four named handlers that JavaScript can invoke.
     */
    private void registerNativeCallbacks(){
        //注册Native接口供JavaScript调用，callback中的代码会在JavaScript调用 player.sendToNative(params) 后被执行
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String params) {
                Log.d(TAG, "Get message: " + params);
                // An exact "userid" message gets two replies on "sendToJS", and the return skips
                // every other branch.
                if(params.equals("userid")){  //用来获取userId后回传给JS
                    // With a null context, getAndroidId and getPhoneInfo both catch their
                    // exception and return "". The fingerprint then comes only from the serial and
                    // the generated UUID.
                    String userId = getDeviceFingerprint(null);
                    player.callExternalInterface("sendToJS","userid"+userId);
                    player.callExternalInterface("sendToJS","ppp");
                    return;
                }

                // The branches are tested in order, and substring tests come before some exact
                // matches. Any message containing "rewardAd", such as "rewardAdX", takes this
                // branch.
                if(params.indexOf("rewardAd") != -1){
                    params.replace("rewardAd", "");
                    instance.initAds();
                }else if(params.indexOf("a1148") != -1){
                    params.replace("a1148", "");
                    instance.initAds();
                }else if(params.equals("showFullVideo")){
                    instance.initAds();
                }else if(params.equals("openCustomAd") || params.equals("closeCustomAd")) {
                    return;
                }else if(params.indexOf("openBanner2") != -1){
                    params.replace("openBanner2", "");
                    instance.initAds();
                }else if(params.indexOf("openBanner") != -1){
                    params.replace("openBanner", "");
                    instance.initAds();
                }else if(params.equals("closeBanner") || params.equals("openInterAd")) {
                    instance.initAds();
                }else if(params.equals("openInterAd2")){
                    // Calls the static hook directly rather than going through instance, then
                    // returns.
                    showInterstitial();
                    return ;
                }else if(params.equals("showFullVideo2")){
                    instance.initAds();
                }
                else if(params.equals("rewardLoad")){
                    // Each call runs AdGameHost.initSdk again. channelCode only gets its initial
                    // value on the first of these calls, if it was null.
                    instance.initAds();
                    instance.initAds();
                    instance.initAds();
                }
                else if(params.indexOf("copy") != -1){
                    params.replace("copy", "");
                }else if(params.equals("moreBtn")){
                    Log.e(TAG,"--oq3ccq2560");

                }else if(params.equals("privacy")){
                    Log.e(TAG,"--showClDialog");
                }else if(params.indexOf("setGameInfo:") != -1){
                    // String.replace removes every occurrence of the prefix, not only the leading
                    // one. The remainder must be a JSON object, and a parse failure is only
                    // logged.
                    params = params.replace("setGameInfo:", "");
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        //注册状态回调，供JavaScript调用。
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {

            }
        });

        //注册Native错误回调，供JavaScript调用。
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String params) {
                // Errors reported from the native side are only logged under TAG. The @onState
                // handler has an empty body.
                Log.e(TAG, "Get @onError: " + params);
            }
        });

        //注册Native JS 错误回调，供JavaScript调用。
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String params) {
                Log.e(TAG, "Get @onJSError: " + params);
            }
        });

    }


    /**
     * Empty hooks. onAdFinished reaches onAdLoaded, resetAdState reaches onAdDismissed, and
     * finishAdCycle and the "openInterAd2" message reach showInterstitial.
     */
    public static void onAdLoaded() {
    }

    public static void onAdDismissed() {
    }

    public static void showInterstitial() {
    }


    /**
     * Runs the whole close-throttling chain through resetAds first. It logs the feed ad only when
     * isLoading is true, and then tells AdGameHost the video is ready.
     */
    public static void refreshAdState(boolean isLoading,boolean isLoaded) {
        AdSdkManager2.resetAds(isLoading);
        if(isLoading){
            AdSdkManager2.logFeedAdShown();
        }
        AdGameHost.getInstance().onVideoReady();
    }

    public static void resetAds(boolean value) {
        checkAdState();
        // The banner is set visible here and again in sendAdCloseOnce and notifyAdEnd.
        AdGameHost.getInstance().setBannerVisible(true);
    }

    public static void checkAdState() {
        checkAdTimeout();
    }

    public static void checkAdTimeout() {
        sendAdCloseEvent();
    }

    /**
     * If no close is recorded yet, or more than 3000 ms have passed since the last one, this only
     * stores the time. Otherwise it sends "adClose".
     */
    public static void sendAdCloseEvent() {
        long currentTime = System.currentTimeMillis();
        //间隔超过3秒只记录时间，否则通知JS广告关闭
        if(0 == lastAdCloseTime || currentTime - lastAdCloseTime > 3000){
            lastAdCloseTime = currentTime;
        }else{
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        // sendAdCloseOnce repeats the same test against the time just stored. Take a first pass
        // where lastAdCloseTime is 0: this method stores the current time, the next test sees a
        // gap of about 0 ms, and one "adClose" is sent. A pass within 3000 ms of a stored time
        // sends two.
        sendAdCloseOnce();
    }

    public static void sendAdCloseOnce() {
        long currentTime = System.currentTimeMillis();
        //间隔超过3秒只记录时间，否则通知JS广告关闭
        if(0 == lastAdCloseTime || currentTime - lastAdCloseTime > 3000){
            lastAdCloseTime = currentTime;
        }else{
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdGameHost.getInstance().setBannerVisible(true);
        notifyAdEnd();
    }

    public static void notifyAdEnd() {
        throttleAdEvent(null);
        AdGameHost.getInstance().setBannerVisible(true);
    }

    /**
     * Uses its own timestamp, lastPromptTime, which is independent of lastAdCloseTime. Calls at
     * t=1000 and t=2500 ms send nothing on the first and "adClose" on the second, because the gap
     * of 1500 ms is not above 3000.
     */
    public static void throttleAdEvent(String event) {
        long currentTime = System.currentTimeMillis();

        if(0 == lastPromptTime || currentTime - lastPromptTime > 3000){
            lastPromptTime = currentTime;
        }else{
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        finishAdCycle();
    }

    /**
     * All three values are epoch milliseconds from System.currentTimeMillis. A value of 0 means no
     * event has been recorded yet.
     */
    private static long lastShowTime = 0;
    private static long lastAdCloseTime = 0;
    private static long lastPromptTime = 0;

    public static void onAdEvent(String event) {
    }

    /**
     * Ends the chain. It fires onAdEvent, then onAdFinished(true, true), which reaches onAdLoaded,
     * then showInterstitial.
     */
    public static void finishAdCycle() {
        onAdEvent(null);
        onAdFinished(true,true);
        showInterstitial();
    }

    public static void createAdParams(String adPosition, int count) {
        Map<String, String> params = new HashMap<>();
    }

    /**
     * Returns "" if the lookup throws, for example with a null context. Settings can also return
     * null, which later emptiness checks treat the same as "".
     */
    private String getAndroidId(Context context){
        String androidId =  "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }


    /**
     * phoneInfo is never reassigned, so every path returns "". Exceptions from the service lookup
     * or the permission check are caught.
     */
    private String getPhoneInfo(Context context){
        String phoneInfo = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.
                    TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null,
                    android.Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneInfo;
    }


    //单例延迟加载
    public static AdSdkManager2 getInstance() {
        // The first call stores instance before running initAds, so AdGameHost.initSdk runs on
        // first access. Later calls return the same object.
        if (instance == null) {
            instance = new AdSdkManager2();
            instance.initAds();
        }
        return instance;
    }


    private void onLoginSuccess(){
        Log.i(TAG,"login onSuccess ");
        Log.i(TAG,"");
        if(TextUtils.isEmpty("")){

        }
    }


    public static void reportEmptyEvent(String param) {
        recordEvent("");
    }


    /**
     * sha1摘要，出错时返回空数组
     */
    private byte[] sha1(String data) {
        // A null data argument throws inside the try and gives the empty array. bytesToHex then
        // turns that into "", so getDeviceFingerprint keeps "".
        byte[] bytes = {};
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            messageDigest.update(data.getBytes("UTF-8"));
            bytes = messageDigest.digest();
        } catch (Exception e) {
            bytes = "".getBytes();
            return bytes;
        }
        return bytes;
    }

    /**
     * Fills every role field with "" and ends in recordEvent("").
     */
    public static void reportRoleInfo() {
        Map<String, String> map = new HashMap();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        reportEmptyEvent(null);
    }


    /**
     * Appends fields in a fixed order and skips any that are null. Java concatenation turns a null
     * operand into the text "null". For example, if channelCode is null and appId is "7", the
     * result is "null7".
     */
    protected void assembleFields() {
        if (null != channelCode) {
            channelCode = channelCode+userId;
        }
        if (null != userId) {
            channelCode = channelCode+userId;
        }
        if (null != gameId) {
            channelCode = channelCode+userId;
        }
        if (null != appId) {
            channelCode = channelCode+appId;
        }
        if (null != appKey) {
            channelCode = channelCode+appKey;
        }
        if (null != adSlotId) {
            channelCode = channelCode+adSlotId;
        }

        if (null != serverId) {
            channelCode = channelCode+serverId;
        }

        if (null != platformName) {
            channelCode = channelCode+platformName;
        }

    }


    /**
     * Runs onNewIntentAds, which runs onStartAds and onResumeAds, and then appends again itself.
     * Suppose channelCode is set while userId and gameId are null. Each of the four methods then
     * appends "null" once, so a single onCreateAds adds "null" four times.
     */
    public void onCreateAds(Bundle savedInstanceState) {
        onNewIntentAds(null);

        if (null != channelCode) {
            channelCode = channelCode+userId;
        }
        if (null != userId) {
            channelCode = channelCode+userId;
        }
        if (null != gameId) {
            channelCode = channelCode+userId;
        }
    }


    protected void onNewIntentAds(Intent intent) {
        onStartAds();
        onResumeAds();

        if (null != channelCode) {
            channelCode = channelCode+userId;
        }
        if (null != userId) {
            channelCode = channelCode+userId;
        }
        if (null != gameId) {
            channelCode = channelCode+userId;
        }
    }

    protected void onStartAds() {

        if (null != channelCode) {
            channelCode = channelCode+userId;
        }
        if (null != userId) {
            channelCode = channelCode+userId;
        }
        if (null != gameId) {
            channelCode = channelCode+userId;
        }
    }

    protected void onResumeAds() {

        if (null != channelCode) {
            channelCode = channelCode+userId;
        }
        if (null != userId) {
            channelCode = channelCode+userId;
        }
        if (null != gameId) {
            channelCode = channelCode+userId;
        }
    }

    protected void onActivityResultAds(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Joins the non-empty parts with "|" and puts the dash-free UUID last with no trailing
     * separator. It hashes the result with SHA-1 and returns 40 uppercase hex characters. It
     * returns "" when every part is empty or the hash comes back empty.
     */
    public String getDeviceFingerprint(Context context) {
        String deviceFingerprint = "";
        try {
            StringBuilder deviceId = new StringBuilder();

            String phoneInfo, androidId, deviceUuid,  serial, uuid;

            phoneInfo = getPhoneInfo(context);

            androidId = getAndroidId(context);

            deviceUuid = generateDeviceUuid();

            serial = getDeviceSerial();

            // Dashes are stripped, so the 36-character UUID form becomes 32 hex characters.
            uuid = deviceUuid.replace("-", "");

            if (!TextUtils.isEmpty(phoneInfo)) {
                deviceId.append(phoneInfo);
                deviceId.append("|");

            }

            //Android ID
            if (!TextUtils.isEmpty(androidId)) {
                deviceId.append(androidId);
                deviceId.append("|");

            }

            //硬件序列号
            if (!TextUtils.isEmpty(serial)) {
                deviceId.append(serial);
                deviceId.append("|");

            }

            //使用硬件信息拼凑出来的 UUID

            if (!TextUtils.isEmpty(uuid)) {
                deviceId.append(uuid);

            }

            //综合起来的
            if (deviceId.length() > 0) {
                try {
                    byte[] hash = sha1(deviceId.toString());
                    String sha1 = bytesToHex(hash);
                    if (!TextUtils.isEmpty(sha1)) {
                        deviceFingerprint = sha1;

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return deviceFingerprint;
    }


    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Runs AdGameHost.initSdk on every call, but sets channelCode only while it is null, so
     * repeated calls keep the accumulated value.
     */
    public void initAds() {

        AdGameHost.getInstance().initSdk();

        if(null == channelCode){
            channelCode = new String("a100061");
        }
    }

    /**
     * Runs the full onCreateAds chain before its own three appends.
     */
    public void onConfigChanged(Configuration newConfig) {
        onCreateAds(null);
        if (null != channelCode) {
            channelCode = channelCode+userId;
        }
        if (null != userId) {
            channelCode = channelCode+userId;
        }
        if (null != gameId) {
            channelCode = channelCode+userId;
        }
    }


    /**
     * 游戏广告中间件初始化
     *
     */
    protected void onInit(Bundle savedInstanceState) {

        // The order matters. initAds sets up the SDK first, registerNativeCallbacks needs player
        // to be set, and onLoginSuccess only logs.
        initAds();
        registerNativeCallbacks();
        onLoginSuccess();
    }


    protected void onPauseAds() {

        if (null != channelCode) {
            channelCode = channelCode+userId;
        }
        if (null != userId) {
            channelCode = channelCode+userId;
        }
        if (null != gameId) {
            channelCode = channelCode+userId;
        }
    }

    /**
     * Calls onBackAds and then assembleFields, so most fields are appended twice before the final
     * two appends.
     */
    protected void onDestroyAds() {

        createAdParams(null,1);
        onBackAds();
        assembleFields();
        if (null != channelCode) {
            channelCode = channelCode+userId;
        }
        if (null != gameId) {
            channelCode = channelCode+userId;
        }
    }


    /**
     * Follows the same pattern as assembleFields except that serverId is never appended here.
     */
    protected void onBackAds() {
        if (null != channelCode) {
            channelCode = channelCode+userId;
        }
        if (null != userId) {
            channelCode = channelCode+userId;
        }
        if (null != gameId) {
            channelCode = channelCode+userId;
        }
        if (null != appId) {
            channelCode = channelCode+appId;
        }
        if (null != appKey) {
            channelCode = channelCode+appKey;
        }
        if (null != adSlotId) {
            channelCode = channelCode+adSlotId;
        }

        if (null != platformName) {
            channelCode = channelCode+platformName;
        }

    }

}
