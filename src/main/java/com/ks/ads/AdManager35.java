/*
 * Connects an Egret native player to an ad controller singleton and also builds a device key.
 * getInstance creates the shared instance and initializes the controller. handleInit then
 * registers callbacks on nativeBridge, which route string messages from the game script to
 * controller initialization, a device-key reply or logging; nativeBridge must be assigned before
 * handleInit, since registration dereferences it. The static close helpers call one another in a
 * fixed chain and share static timestamps, so a repeated close inside a three-second window posts
 * "adClose" back to the script. The lifecycle handlers append the buffer fields onto the shared
 * pageTag string.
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

public class AdManager35 {
    private static final String TAG = "a100017";

    /**
     * Created lazily by getInstance. The static close helpers read instance.nativeBridge whenever
     * a close falls inside the throttle window, so the instance and its bridge must both exist
     * before that happens.
     */
    public static AdManager35 instance;
    /**
     * Timestamp of the last accepted request in throttleAdClose, in epoch milliseconds; zero means
     * no request has been recorded yet.
     */
    private static long lastRequestTime;
    /**
     * Shared by closeAd and closeAdThrottled, so a timestamp recorded by one is seen by the other
     * in the same close chain; zero means no close has been recorded.
     */
    private static long lastCloseTime;
    private static long lastTime;

    /**native bridge*/
    protected NativeBridge nativeBridge;

    private String bufferB;
    private String bufferC;
    private String bufferD;
    private String bufferE;
    private String bufferF;
    private String pageTag;
    private boolean started;
    private String bufferJ;
    private boolean paused;
    private String bufferM;
    private boolean stopped;
    private long startTime = 0L;
    private long pauseTime = 0L;
    private long stopTime = 0L;

    /**
     * The first call builds the instance and runs initSdk once; later calls skip initialization
     * and return the same object.
     */
    public static AdManager35 getInstance() {
        if (instance == null) {
            instance = new AdManager35();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * Forwards to the AdController singleton on every call, but sets pageTag only while it is
     * null, so repeated calls never reset a tag that has already grown.
     */
    public void initSdk() {
        AdController.getInstance().initSdk();
        if(pageTag == null){
            pageTag = new String("a100018");
        }

    }

    /**
     * Each byte is masked with 0xff so that negative bytes map to 0..255, then padded to two
     * digits. For example, byte -1 gives 255, which becomes "ff" and then "FF", while byte 10
     * gives "a", which becomes "0A". The output is twice as long as the input.
     */
    private String toHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xff;
            String hex = Integer.toHexString(value);
            if (hex.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getCodeTen(){
        return 10;
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Each non-null buffer is concatenated onto pageTag. If pageTag is null while a buffer is not,
     * Java string concatenation starts the result with the text "null".
     */
    protected void appendFlagsA() {
        if(pageTag != null){
            pageTag+=bufferB;
        }
        if(bufferB != null){
            pageTag+=bufferB;
        }
        if(bufferC != null){
            pageTag+=bufferB;
        }
        if(bufferD != null){
            pageTag+=bufferD;
        }
        if(bufferE != null){
            pageTag+=bufferE;
        }
        if(bufferF != null){
            pageTag+=bufferF;
        }
        if(bufferJ != null){
            pageTag+=bufferJ;
        }
        if(bufferM != null){
            pageTag+=bufferM;
        }
    }

    /**
     * handleCreate calls handleNewIntent, which in turn runs handleStart and handleResume, so one
     * configuration change appends to pageTag through several handlers before this method adds its
     * own part.
     */
    public void handleConfigChanged(Configuration newConfig) {
        handleCreate(null);
        if(pageTag != null){
            pageTag+=bufferB;
        }
        if(bufferB != null){
            pageTag+=bufferB;
        }
        if(bufferC != null){
            pageTag+=bufferB;
        }
    }

    private String getIMEI(Context context){
        String    imei = "";
        try {
            TelephonyManager ts = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }

    /**
     * 获取AndroidId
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

    /**
     * 获取SerialNumber
     */
    private String getSerialNumber(){
        String realSerial = "";
        try {
            realSerial = Build.SERIAL;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return realSerial;
    }

    /**
     * Each Build field contributes one digit, its length mod 10, after a fixed prefix. For
     * example, a MODEL of "Pixel 5" has length 7 and gives 7, and a length of 12 gives 2. Fields
     * that are listed twice add the same digit twice. The hash of that string becomes the high
     * bits of the UUID and the SERIAL hash becomes the low bits, both sign-extended from int to
     * long.
     */
    private String getDeviceUuid(){
        try {
            int boardDigit = Build.BOARD.length()%10;
            int brandDigit = Build.BRAND.length()%10;
            int deviceDigit = Build.DEVICE.length()%10;
            int hardwareDigit = Build.HARDWARE.length()%10;
            int hardwareDigit2 = Build.HARDWARE.length()%10;
            int hardwareDigit3 = Build.HARDWARE.length()%10;
            int idDigit = Build.ID.length()%10;
            int modelDigit = Build.MODEL.length()%10;
            int modelDigit2 = Build.MODEL.length()%10;
            int productDigit = Build.PRODUCT.length()%10;
            int serialDigit = Build.SERIAL.length()%10;
            String devUuid = "3883756"+
                    boardDigit+brandDigit+deviceDigit+hardwareDigit+hardwareDigit2+hardwareDigit3+idDigit+modelDigit+modelDigit2+productDigit+serialDigit;

            return new UUID(devUuid.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The text is hashed as UTF-8 into a 20-byte SHA-1 digest. On any failure the method returns
     * an empty array, which toHexString turns into "", so getDeviceKey then falls through to its
     * empty result.
     */
    private byte[] sha1Digest(String content) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            messageDigest.update(content.getBytes("UTF-8"));
            return messageDigest.digest();
        } catch (Exception e) {
        }
        return "".getBytes();
    }

    /**
     * The non-empty parts are joined in a fixed order (IMEI, Android ID, serial, then the UUID
     * with its dashes removed), with "|" after each of the first three. For example, Android ID
     * "abc", serial "XYZ" and a UUID give "abc|XYZ|<uuid>". That string is SHA-1 hashed into 40
     * uppercase hex characters.
     */
    public String getDeviceKey(Context context) {
        StringBuilder sb = new StringBuilder();
        //imei
        String imei = getIMEI(context);
        //androidid
        String androidId = getAndroidId(context);
        //serialnumber
        String serialNumber = getSerialNumber();
        //设备唯一标识
        String uuid = getDeviceUuid().replace("-", "");
        if(null != imei && imei.length() > 0){
            sb.append(imei);
            sb.append("|");
        }
        if(null != androidId && androidId.length() > 0){
            sb.append(androidId);
            sb.append("|");
        }
        if(null != serialNumber && serialNumber.length() > 0){
            sb.append(serialNumber);
            sb.append("|");
        }
        if(null != uuid && uuid.length() > 0){
            sb.append(uuid);
        }
        // An empty builder means no identifier was found, and the method returns "" without
        // hashing anything.
        if(sb.length() > 0){
            try {
                byte[] sha1Digest = sha1Digest(sb.toString());
                String key = toHexString(sha1Digest);
                //防止崩
                if(null != key && key.length() > 0){
                    return key;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 读取AndroidManifest中的meta-data，取不到时使用默认值
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object data = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if (data != null && (!(data instanceof String) || !((String) data).isEmpty())) {
                        defaultValue = String.valueOf(data);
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

    /**
     * Order matters: the controller is initialized before callbacks are registered, so a message
     * arriving right after registration finds the controller ready.
     */
    protected void handleInit(Bundle savedInstanceState) {
        initSdk();
        //注册监听事件
        registerNativeCallbacks();
        onLoginSuccess();
    }

    private void onLoginSuccess() {
        Log.i(AdManager35.TAG, "login onSuccess " );
        String token = "";

        Log.i(AdManager35.TAG,"");
        TextUtils.isEmpty(token);
    }

    private void registerNativeCallbacks() {
        // Branches are tested in order and the first match wins. Some compare the whole message
        // and others only check for a substring. "openBanner2" must be tested before "openBanner",
        // because "openBanner2" also contains "openBanner". Any message containing "rewardAd" is
        // caught by the first substring branch.
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // The reply is the literal "userid" with the key appended directly, followed by a
                // separate "ppp" message to the script.
                if (message.equals("userid")) {
                    String deviceKey = getDeviceKey(null);
                    nativeBridge.callExternalInterface("sendToJS", "userid" + deviceKey);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    instance.initSdk();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.initSdk();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.initSdk();
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    instance.initSdk();
                } else if(message.equals("openInterAd2")) {
                    // This message triggers the static onAdShown instead of controller
                    // initialization.
                    onAdShown();
                } else if (message.equals("showFullVideo2")) {
                    instance.initSdk();
                } else if (message.equals("rewardLoad")) {
                    // Calls the controller's initSdk three times in a row, once for each line.
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                } else if (message.indexOf("copy") != -1) {//复制
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq2517");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        JSONObject info = new JSONObject(message.replace("setGameInfo:", ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        /**监听游戏状态 */
        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        /**监听错误消息 */
        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        /**监听JavaScript错误 */
        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    protected void handlePause() {
        if(pageTag != null){
            pageTag+=bufferB;
        }
        if(bufferB != null){
            pageTag+=bufferB;
        }
        if(bufferC != null){
            pageTag+=bufferB;
        }
    }

    public static void saveStatus(String event){
        Map<String, String> map = new HashMap<>();
        map.put("ss", "1");
    }

    /**
     * handleDestroy runs recordEvent, then handleStop, then appendFlagsA, then its own appends, so
     * pageTag grows from all three steps in that order.
     */
    protected void handleDestroy() {
        recordEvent(null, 1);
        handleStop();
        appendFlagsA();
        if(pageTag != null){
            pageTag+=bufferB;
        }
        if(bufferC != null){
            pageTag+=bufferB;
        }
    }

    protected void handleStop() {
        if(pageTag != null){
            pageTag+=bufferB;
        }
        if(bufferB != null){
            pageTag+=bufferB;
        }
        if(bufferC != null){
            pageTag+=bufferB;
        }
        if(bufferD != null){
            pageTag+=bufferD;
        }
        if(bufferE != null){
            pageTag+=bufferE;
        }
        if(bufferF != null){
            pageTag+=bufferF;
        }
        if(bufferM != null){
            pageTag+=bufferM;
        }


    }

    protected void handleStart() {
        if(pageTag != null){
            pageTag+=bufferB;
        }
        if(bufferB != null){
            pageTag+=bufferB;
        }
        if(bufferC != null){
            pageTag+=bufferB;
        }
    }

    protected void handleResume() {
        if(pageTag != null){
            pageTag+=bufferB;
        }
        if(bufferB != null){
            pageTag+=bufferB;
        }
        if(bufferC != null){
            pageTag+=bufferB;
        }
    }

    /**
     * handleNewIntent runs the start and resume handlers first, then appends its own parts to
     * pageTag.
     */
    protected void handleNewIntent(Intent intent) {
        handleStart();
        handleResume();
        if(pageTag != null){
            pageTag+=bufferB;
        }
        if(bufferB != null){
            pageTag+=bufferB;
        }
        if(bufferC != null){
            pageTag+=bufferB;
        }
    }

    public void handleCreate(Bundle savedInstanceState) {
        handleNewIntent(null);
        if(pageTag != null){
            pageTag+=bufferB;
        }
        if(bufferB != null){
            pageTag+=bufferB;
        }
        if(bufferC != null){
            pageTag+=bufferB;
        }
    }

    /**
     * The close chain runs first whatever isShow is. The feed log line is written only when isShow
     * is true, and the controller is told an ad is ready last.
     */
    public static void showAdDialog(boolean isShow,boolean flag){
        hideAds(isShow);
        if (isShow)
            logFeedAd();
        AdController.getInstance().onAdReady();
    }

    public static void logFeedAd() {
        Log.i(TAG,"展示feed广告---->");
    }

    /**
     * Starts the close chain: triggerClose, triggerCloseStep, closeAd, closeAdThrottled,
     * closeAdWithHandler, throttleAdClose, reportAdEvent.
     */
    public static void hideAds(boolean show){
        triggerClose();
        AdController.getInstance().onAdStateChanged(true);
    }

    /**关闭广告*/
    public static void triggerClose() {
        triggerCloseStep();
    }

    public static void onAdStateChanged(boolean changed) {

    }

    public static void triggerCloseStep() {
        closeAd();
    }

    /**
     * The window is 3000 ms, inclusive. An accepted close records its time; a close inside the
     * window leaves the timestamp alone, so the window is measured from the last accepted close.
     * For example, from a first close at t, a close at t+2000 posts "adClose" and one at t+3500 is
     * accepted. Because closeAdThrottled repeats this check right away, it finds a difference near
     * zero after an accepted close here and posts "adClose".
     */
    public static void closeAd() {
        boolean validCloseTime;
        long currentTime = System.currentTimeMillis();
        if(0 != lastCloseTime && (currentTime - lastCloseTime) <= 3000){
            validCloseTime = false;
        }else{
            validCloseTime = true;
        }

        // 间隔内的重复关闭才通知JS
        if(validCloseTime){
            lastCloseTime = currentTime;
        }else{
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        closeAdThrottled();
    }

    /**
     * Uses the same check on the same lastCloseTime as closeAd, then notifies the controller
     * before continuing the chain.
     */
    public static void closeAdThrottled() {
        boolean validCloseTime;
        long currentTime = System.currentTimeMillis();
        if(0 != lastCloseTime && (currentTime - lastCloseTime) <= 3000){
            validCloseTime = false;
        }else{
            validCloseTime = true;
        }

        if(validCloseTime){
            lastCloseTime = currentTime;
        }else{
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        AdController.getInstance().onAdStateChanged(true);
        closeAdWithHandler();
    }

    /**
     * The controller receives a second state change after the throttled request path has finished.
     */
    public static void closeAdWithHandler() {
        throttleAdClose(null);
        AdController.getInstance().onAdStateChanged(true);
    }

    public static void onAdShown() {

    }

    public static void onAdReady() {

    }

    public static void reloadAds(boolean isShow) {
        onAdLoaded();
    }

    public static void reloadAdsWrapper(boolean isShow){
        reloadAds(isShow);
        return;
    }

    public static void sendStatistics(String event) {
        saveStatus("");
    }

    public static void onAdLoaded() {

    }

    public static void recordEvent(String key, int state) {
        Map<String, String> map = new HashMap<>();
    }

    /**
     * Uses its own lastRequestTime, so the first request in a chain is recorded without posting,
     * even if closeAd already posted in that chain.
     */
    public static void throttleAdClose(String data) {

        boolean validRequestTime;
        long currentTime = System.currentTimeMillis();
        if(0 != lastRequestTime && (currentTime - lastRequestTime) <= 3000){
            validRequestTime = false;
        }else{
            validRequestTime = true;
        }

        if(validRequestTime){
            lastRequestTime = currentTime;
        }else{
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        reportAdEvent();
    }

    /**
     * closeAdIfNeeded is passed true for both arguments, so it always reaches onAdReady from here.
     */
    public static void reportAdEvent() {
        onAdEvent(null);
        closeAdIfNeeded(true, true);
        onAdShown();
        return;
    }

    public static void onAdEvent(String event) {

    }

    /**
     * onAdStateChanged runs every time; onAdReady runs only when both flags are true.
     */
    public static void closeAdIfNeeded(boolean show,boolean reload){
        onAdStateChanged(show);
        if(show && reload){
            onAdReady();
        }
    }

    /**
     * Builds a map with the fixed role keys, each set to an empty value, then goes on to
     * sendStatistics, which calls saveStatus.
     */
    public static void reportRoleInfo() {
        Map<String, String> roleParams = new HashMap<>();
        roleParams.put("roleId", "");
        roleParams.put("roleName", "");
        roleParams.put("roleLevel", "");
        roleParams.put("areaId", "");
        roleParams.put("areaName", "");
        roleParams.put("chapter", "");
        roleParams.put("combatValue", "");
        roleParams.put("pointValue", "");

        AdManager35.sendStatistics(null);

    }

    public static void resetReport() {
        AdManager35.reportRoleInfo();
        getCodeTen();
    }

    /**
     * The id is 17 timestamp digits followed by five random digits, 22 characters in all. The "hh"
     * pattern gives the hour as 01 to 12 with no AM/PM marker.
     */
    public static String generateTradeId() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies between -99999 and 99999; the next line drops the sign, so -4217
        // becomes 4217, which %05d pads to "04217".
        Integer random = new SecureRandom().nextInt() % 100000;
        random = random < 0 ? -random : random;
        String tradeId = String.format("%s%05d", sf.format(new Date()), random);
        resetReport();
        getBuildCode();
        return tradeId;
    }

    public static int getBuildCode() {

        return 566;
    }

    public static void isForground(boolean flag) {
    }

    public void init() {
    }
}
