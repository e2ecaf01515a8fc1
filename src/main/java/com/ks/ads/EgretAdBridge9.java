/*
 * Bridges the Egret native player and ad events, and builds a device identifier. Messages from
 * JavaScript arrive through the handlers that registerNativeCallbacks installs. An ad close runs a
 * fixed chain of static calls: notifyAdEvent → notifyAdClose → dispatchAdClose → throttleAdClose →
 * sendAdClose → sendAdCloseThrottled → showAdAndRefresh → adaptScreen → completeAdPlayback →
 * buildOnlineUrl. Along the way it sends "adClose" to JavaScript when a close repeats within a
 * three-second window. That chain reads the static singleton's nativeBridge, so getInstance must
 * have run and nativeBridge must be assigned first. The lifecycle methods grow the shared
 * payloadBuffer string by concatenation.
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
import java.util.Map;
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Egret 原生接口与广告关闭回调的桥接
 */
public class EgretAdBridge9 {
    /**
     * Log tag passed to every Log call in this class.
     */
    private static final String TAG = "a100089";
    /**
     * Lazily created by getInstance; the static ad-close methods and the message handlers reach
     * nativeBridge and init through this reference.
     */
    public static EgretAdBridge9 instance;

    /**
     * Epoch milliseconds of the last recorded adaptScreen call; zero means none yet.
     */
    private static long lastCallbackTime;
    /**
     * Epoch milliseconds shared by sendAdClose and sendAdCloseThrottled; it is set only when a
     * call falls outside the 3000 ms window, so the window runs from the first call of a burst.
     */
    private static long lastCloseTime;
    private static long lastPlayTime;

    /**
     * Channel for both directions: setExternalInterface installs handlers, and
     * callExternalInterface("sendToJS", …) pushes strings to the game.
     */
    protected NativeBridge nativeBridge;

    private long lastRewardTime = 0;
    private long lastLaunchTime = 0;
    private long lastRequestTime = 0;

    private boolean isStart;
    private boolean isInited;

    public static int getSdkVersion() {
        return 10;
    }
    public static void onAdReady() {
    }

    public static void showInterstitial() {
    }
    public static void onAdPlayback(String message){
    }

    private String appId;
    private String channelId;

    private String imei;
    private String serialNumber;
    private String androidId;
    private String deviceUuid;
    private String packageName;


    /**
     * Stays null until init seeds it; the append methods then add to it with +=, and if it is
     * still null, Java concatenation yields the text "null" followed by the value.
     */
    private String payloadBuffer;
    private boolean ready;

    /**
     * Not synchronized; the first caller creates the instance and runs init once, and later calls
     * return the same object.
     */
    public static EgretAdBridge9 getInstance() {
        if (instance == null){
            instance = new EgretAdBridge9();
            instance.init();
        }


        return instance;
    }

    /**
     * Runs the whole close chain first, logs the feed-ad line only when isRewarded is true, and
     * then calls onAdReady on EgretAdManager4.
     */
    public static void notifyAdEvent(boolean isRewarded, boolean isInterstitial) {
        notifyAdClose(isRewarded);

        if (isRewarded){
            logFeedAd();
        }

        EgretAdManager4.getInstance().onAdReady();
    }

    public static void notifyAdClose(boolean isRewarded) {
        dispatchAdClose();

        // Runs after the nested chain, which has already called notifyAdState(true) twice, so each
        // close reaches it three times in total.
        EgretAdManager4.getInstance().notifyAdState(true);

    }

    public static void dispatchAdClose() {
        throttleAdClose();
    }

    public static void throttleAdClose(){
        sendAdClose();
    }

    public static void sendAdClose(){
        // 3秒内重复调用时通知 JS 广告关闭，否则只记录时间
        long now = System.currentTimeMillis();
        // Example: the first call at t=10000 with lastCloseTime 0 only records 10000, but
        // sendAdCloseThrottled then sees a 0 ms gap and sends "adClose". A second call at t=11000
        // sends it twice. At t=14500 the 4500 ms gap exceeds 3000, so the time is reset and only
        // one send follows.
        if (lastCloseTime == 0 || now - lastCloseTime > 3000L) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        sendAdCloseThrottled();
    }
    /**
     * Repeats the same check on lastCloseTime immediately after sendAdClose, so it usually falls
     * inside the window that sendAdClose has just opened.
     */
    public static void sendAdCloseThrottled(){
        long now = System.currentTimeMillis();
        if (lastCloseTime == 0 || now - lastCloseTime > 3000L) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        EgretAdManager4.getInstance().notifyAdState(true);
        showAdAndRefresh();
    }
    public static void showAdAndRefresh(){
        adaptScreen(null);
        EgretAdManager4.getInstance().notifyAdState(true);
    }

    /**
     * Uses its own timestamp, lastCallbackTime, so the first call in a session only records the
     * time. A second call within 3000 ms (a gap of exactly 3000 counts as within) sends "adClose".
     */
    public static void adaptScreen(String message) {
        long now = System.currentTimeMillis();
        if (lastCallbackTime == 0 || now - lastCallbackTime > 3000L) {
            lastCallbackTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        completeAdPlayback();
    }

    /**
     * onAdPlayback, onAdStateChanged, onAdReady and showInterstitial have empty bodies in this
     * class, so the chain does nothing further here.
     */
    public static void completeAdPlayback() {
        onAdPlayback(null);
        buildOnlineUrl(true, true);
        showInterstitial();
    }


    /**
     * onAdReady runs only when canShow and reward are both true; onAdStateChanged runs in every
     * case.
     */
    public static void buildOnlineUrl(boolean canShow, boolean reward) {
        onAdStateChanged(canShow);
        if (canShow && reward) {
            onAdReady();
        }
    }
    public static void restartState(boolean isInserAd) {
        EgretAdBridge9.onAdShown();
    }

    public static void refreshState(boolean isInserAd) {
        restartState(isInserAd);
    }

    public static void onAdShown() {
    }

    public static void createTrackingMap(String roleId, int success) {
        Map<String,Object> param = new HashMap<String,Object>();

    }

    public static void reportEmptySession(String sessionId){
        markSession("");
    }
    public static void markSession(String sessionId) {
        Map<String,Object> json = new HashMap<String,Object>();
        json.put("ss", "1");
    }


    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void onAdStateChanged(boolean canShow) {

    }

    /**
     * All role fields are empty strings; the method then calls reportEmptySession, which marks the
     * session with an empty id.
     */
    public static void buildRoleParams() {
        Map<String,Object> param = new HashMap<String,Object>();
        param.put("roleId", "");
        param.put("roleName", "");
        param.put("roleLevel", "");
        param.put("areaId", "");
        param.put("areaName", "");
        param.put("chapter", "");
        param.put("combatValue", "");
        param.put("pointValue", "");


        EgretAdBridge9.reportEmptySession(null);
    }

    public static void prepareRoleData() {
        buildRoleParams();
        getSdkVersion();
    }

    /**
     * Builds a 22-character id: a 17-digit local timestamp plus a 5-digit random suffix. The hh
     * field is the 12-hour clock, so 01:00 and 13:00 both format as 01.
     */
    public static String createOrderId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom sr = null;
        int rand = 0;

        sr = new SecureRandom();
        // nextInt() % 100000 lies in -99999..99999; negating it gives 0..99999. For example, -42
        // becomes 42, and %05d then writes 00042.
        rand = sr.nextInt() % 100000;
        if (rand < 0) {
            rand = -rand;
        }
        String ord = String.format("%s%05d", format.format(new Date()), rand);
        // Role data preparation and the build-number lookup run after the id string is already
        // fixed, so they do not affect it.
        prepareRoleData();

        getBuildNumber();
        return ord;
    }

    public static int getBuildNumber() {
        return 566;
    }


    private void logLoginSuccess(){
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        String uid = "";
        if(!TextUtils.isEmpty(uid)){
        }
    }


    /**
     * Installs four handlers on nativeBridge, which must already be non-null. onStartup calls this
     * after init.
     */
    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Equality tests need an exact message, while indexOf tests match anywhere in the
                // message, so the order of the branches decides which substring wins.
                if (message.equals("userid")) {
                    // Passing a null context makes the IMEI and Android ID lookups throw inside
                    // their try blocks, so both return "". The hash then comes only from the
                    // serial and the build-derived UUID.
                    String userid = buildDeviceId(null);
                    // The hash is appended right after "userid" with no separator, and a second
                    // "ppp" message follows.
                    nativeBridge.callExternalInterface("sendToJS", "userid" + userid);

                    nativeBridge.callExternalInterface("sendToJS", "ppp");

                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");

                    EgretAdBridge9.instance.init();

                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");

                    EgretAdBridge9.instance.init();

                } else if (message.equals("showFullVideo")) {

                    EgretAdBridge9.instance.init();

                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");

                    EgretAdBridge9.instance.init();

                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");

                    EgretAdBridge9.instance.init();

                } else if (message.equals("closeBanner")) {

                    EgretAdBridge9.instance.init();

                } else if (message.equals("openInterAd")) {

                    EgretAdBridge9.instance.init();

                } else if (message.equals("openInterAd2")) {
                    EgretAdBridge9.showInterstitial();

                } else if (message.equals("showFullVideo2")) {
                    EgretAdBridge9.instance.init();

                } else if (message.equals("rewardLoad")) {
                    EgretAdBridge9.instance.init();
                    EgretAdBridge9.instance.init();
                    EgretAdBridge9.instance.init();


                } else if (message.equals("openCustomAd")) {

                } else if (message.equals("closeCustomAd")) {

                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");

                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq2589");

                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");

                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        // Strips the prefix and parses the rest as JSON; malformed JSON is caught
                        // below and only its stack trace is printed.
                        String param = message.replace("setGameInfo:", "");
                        new JSONObject(param);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Acquire Phone INfo
     * @param context
     * @return
     */
    private String getPhoneInfo(Context context){
        // Returns an empty string on every path: the variable is set back to "" after the lookups,
        // and exceptions are caught.
        String imei = "";
        try {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            imei = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID; any exception, such as a null context, leaves the result
     * as "".
     */
    private String getAndroidId(Context context){
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    private String getSerialNumber(){
        String sn = "";
        try {
            sn = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sn;
    }

    /**
     * Builds a string from a fixed digit prefix plus the last decimal digit of the length of each
     * Build field, and turns it into a name-based UUID. For example, a MODEL of "Pixel 5" (length
     * 7) adds 7, and HARDWARE and MODEL add their digit three and two times.
     */
    private String getDeviceUuid(){
        String uuid = "";
        try {
            int boardMod = Build.BOARD.length() % 10;
            int brandMod = Build.BRAND.length() % 10;
            int deviceMod = Build.DEVICE.length() % 10;
            int hardwareMod1 = Build.HARDWARE.length() % 10;
            int hardwareMod2 = Build.HARDWARE.length() % 10;
            int hardwareMod3 = Build.HARDWARE.length() % 10;
            int idMod = Build.ID.length() % 10;
            int modelMod1 = Build.MODEL.length() % 10;
            int modelMod2 = Build.MODEL.length() % 10;
            int productMod = Build.PRODUCT.length() % 10;
            int serialMod = Build.SERIAL.length() % 10;

            String frag = "" + "3883756"
                    + boardMod
                    + brandMod
                    + deviceMod
                    + hardwareMod1 + hardwareMod2 + hardwareMod3
                    + idMod + modelMod1 + modelMod2
                    + productMod
                    + serialMod;


            // The fragment's int hash becomes the sign-extended high 64 bits and SERIAL's hash the
            // low bits, so the same build values always yield the same UUID.
            uuid = new UUID(frag.hashCode(), Build.SERIAL.hashCode()).toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Joins the non-empty parts with "|" in the order IMEI, Android ID, serial, dash-free UUID,
     * then hashes them with SHA-1 into 40 uppercase hex characters. It returns "" when every part
     * is empty or when hashing yields nothing.
     */
    public String buildDeviceId(Context context){
        StringBuilder sb = new StringBuilder();
        String imei = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        String uuid = getDeviceUuid().replace("-", "");
        if(imei != null && imei.length() > 0){
            sb.append(imei);
            sb.append("|");
        }
        if(androidId != null && androidId.length() > 0){
            sb.append(androidId);
            sb.append("|");
        }
        if(serialNumber != null && serialNumber.length() > 0){
            sb.append(serialNumber);
            sb.append("|");
        }
        if(uuid != null && uuid.length() > 0){
            sb.append(uuid);
        }
        if(sb.length() > 0){
            try {
                byte[] theRealByte = sha1Bytes(sb.toString());
                String theRealHexStr = toHexUpper(theRealByte);
                if(theRealHexStr != null && theRealHexStr.length() > 0){
                    return theRealHexStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Any failure, such as a missing algorithm, returns a zero-length array, which toHexUpper
     * turns into "".
     */
    private byte[] sha1Bytes(String data) {
        try {
            byte[] sha1Bytes = "".getBytes();
            // 获取SHA-1摘要算法的 MessageDigest 对象
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();    // 清除之前的计算摘要
            md.reset();    // 清除之前的计算摘要
            md.update(data.getBytes("UTF-8"));  // 更新原始字节数组进行摘要计算
            byte[] sha1Code = md.digest();   // 进行Hash运算
            sha1Bytes = sha1Code;
            return sha1Bytes;
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    private String toHexUpper(byte[] byteResult){
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < byteResult.length; i++) {// 迭代每一个字节byte
            // Masking removes sign extension: byte -1 becomes 255, which gives "ff" and finally
            // "FF".
            int temp = byteResult[i] & 0xFF;
            String tempHex = Integer.toHexString(temp);
            if (tempHex.length() == 1) {// 如果是个位数，则前面补零
                stringBuilder.append("0");
            }
            stringBuilder.append(tempHex);
        }
        String shaHexStr = stringBuilder.toString();
        return shaHexStr.toUpperCase(Locale.CHINA);
    }

    /**
     * Each branch concatenates onto payloadBuffer, and the first branch runs whenever the buffer
     * is already non-null.
     */
    protected void appendHeader() {
        if (payloadBuffer != null){
            payloadBuffer += appId;
        }
        if(appId != null){
            payloadBuffer += appId;
        }
        if(channelId != null){
            payloadBuffer += appId;
        }
    }

    protected void appendBaseInfo(){
        if (payloadBuffer != null){
            payloadBuffer += appId;
        }
        if(appId != null){
            payloadBuffer += appId;
        }
        if(channelId != null){
            payloadBuffer += appId;
        }
    }

    /**
     * Appends the device fields after the id fields in a fixed order: UUID, Android ID, serial,
     * package name, IMEI.
     */
    protected void appendDeviceInfo(){
        if (payloadBuffer != null){
            payloadBuffer += appId;
        }
        if(appId != null){
            payloadBuffer += appId;
        }
        if(channelId != null){
            payloadBuffer += appId;
        }
        if(deviceUuid != null){
            payloadBuffer += deviceUuid;
        }
        if(androidId != null){
            payloadBuffer += androidId;
        }
        if(serialNumber != null){
            payloadBuffer += serialNumber;
        }
        if(packageName != null){
            payloadBuffer += packageName;
        }
        if(imei != null){
            payloadBuffer += imei;
        }
    }

    protected void appendExtraInfo(){
        if (payloadBuffer != null){
            payloadBuffer += appId;
        }
        if(appId != null){
            payloadBuffer += appId;
        }
        if(channelId != null){
            payloadBuffer += appId;
        }
    }

    /**
     * Calls appendPayloadFields and then appendDeviceInfo, which both append the device fields, so
     * those values occur twice in the buffer.
     */
    protected void buildRequestPayload(){
        createTrackingMap(null,1);

        appendPayloadFields();
        appendDeviceInfo();
        if (payloadBuffer != null){
            payloadBuffer += appId;
        }
        if(channelId != null){
            payloadBuffer += appId;
        }
    }

    protected void appendPayloadFields(){
        if (payloadBuffer != null){
            payloadBuffer += appId;
        }
        if(appId != null){
            payloadBuffer += appId;
        }
        if(channelId != null){
            payloadBuffer += appId;
        }
        if(deviceUuid != null){
            payloadBuffer += deviceUuid;
        }
        if(androidId != null){
            payloadBuffer += androidId;
        }
        if(serialNumber != null){
            payloadBuffer += serialNumber;
        }
        if(imei != null){
            payloadBuffer += imei;
        }
    }


    /**
     * Returns "" for a null context, an empty key, or any lookup exception. A non-empty meta value
     * is converted with String.valueOf (an integer 5 becomes "5"). A missing value or an empty
     * string gives defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {

        String resultData = "";

        if (context == null || TextUtils.isEmpty(key)) return "";

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (null != appInfo) {

                Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;

                if (null != value && (!(value instanceof String) || !((String) value).isEmpty()))

                    defaultValue = String.valueOf(value);

            } else {
                defaultValue = "";
            }

            resultData = defaultValue;

        } catch (Exception e) {
            e.printStackTrace();
        }


        return resultData;

    }

    public EgretAdBridge9(){
    }

    /**
     * Initializes EgretAdManager4 on every call but seeds payloadBuffer only while it is null.
     * Repeated calls from getInstance, onStartup and the message handlers therefore keep what has
     * already been appended.
     */
    public void init() {
        EgretAdManager4.getInstance().init();


        if(this.payloadBuffer == null){
            this.payloadBuffer = new String("a100090");
        }

    }

    /**
     * Nested call order is onConfigChanged → onActivityCreate → onIntentReceived, so the innermost
     * appends land in the buffer first.
     */
    public void onConfigChanged(Configuration newConfig) {
        onActivityCreate(null);

        if (payloadBuffer != null){
            payloadBuffer += appId;
        }
        if(appId != null){
            payloadBuffer += appId;
        }
        if(channelId != null){
            payloadBuffer += appId;
        }
    }

    /**
     * init runs before registerNativeCallbacks, so the handlers find payloadBuffer already seeded.
     */
    protected void onStartup(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    public void onActivityCreate(Bundle savedInstanceState) {
        onIntentReceived(null);

        if (payloadBuffer != null){
            payloadBuffer += appId;
        }
        if(appId != null){
            payloadBuffer += appId;
        }
        if(channelId != null){
            payloadBuffer += appId;
        }
    }

    /**
     * Appends the base info, then the extra info, then its own three conditional appends, all in
     * that order.
     */
    protected void onIntentReceived(Intent intent){


        appendBaseInfo();
        appendExtraInfo();

        if (payloadBuffer != null){
            payloadBuffer += appId;
        }
        if(appId != null){
            payloadBuffer += appId;
        }
        if(channelId != null){
            payloadBuffer += appId;
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {


    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void initSession() {
    }

    public static void onAdLoaded() {
    }
}
