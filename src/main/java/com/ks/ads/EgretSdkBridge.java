/*
 * Connects an Egret native player's JavaScript side to native ad handling and device
 * identification, through a static singleton. registerNativeCallbacks installs a "sendToNative"
 * handler that acts on the message text. "userid" is answered over "sendToJS" with a SHA-1 hex key
 * built from device fields, and most ad messages call ensureInit, which initializes AdManager45
 * state. The static close methods call one another in a single long chain that passes three
 * 3-second throttles, and each throttle sends "adClose" to JS when a call lands inside its window.
 * The lifecycle-style methods only append the string fields onto buffer. getInstance must run, and
 * instance.bridge must be set, before any static close method runs, since they dereference it.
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

public class EgretSdkBridge{
    /**
     * Used both to register the JS-facing handlers and to push "sendToJS" messages. The static
     * close methods reach it through instance, so it must be non-null before they run.
     */
    protected NativeBridge bridge;
    /**
     * Created lazily by getInstance. Handlers and static methods dereference it without a null
     * check.
     */
    public static EgretSdkBridge instance;
    private boolean initialized;
    /**
     * Set to a fixed string by ensureInit only while it is null. After that, every lifecycle
     * method only appends to it.
     */
    private String buffer;
    private String title;
    private String subtitle;
    private String content;
    private String extra;
    private String suffix;
    private String prefix;
    private String tail;
    private static final String TAG = "a100087";
    /**
     * Window start for closeAdWithRule. It is kept apart from lastCloseTime so that throttle
     * counts on its own.
     */
    private static long lastHookCloseTime;

    /**
     * Shared by closeAdThrottled and closeAdThrottledFull. The first sets or keeps a recent value,
     * so the second, run milliseconds later in the same chain, usually falls inside the window and
     * sends "adClose".
     */
    private static long lastCloseTime;
    private static long lastOpenTime;

    public static int getSdkVersion() {
        return 10;
    }

    private boolean ready;
    private long createdAt = 0L;
    private long lastUpdate = 0L;
    private long elapsed = 0L;
    private boolean enabled;

    /**
     * Each byte is masked with 255 to read it as 0..255 and then padded to two digits. For
     * example, byte -1 gives 255, then "ff", then "FF", and byte 10 gives "a", then "0a". The
     * result is twice the input length.
     */
    private String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 255);
            if(hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    private String getDeviceUuid() {
        try {
            // Appends the last digit of several Build field lengths to a fixed prefix; a field of
            // length 17 contributes "7". HARDWARE is counted three times and MODEL twice.
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // The seed's hashCode forms the high 64 bits and the SERIAL hashCode the low 64 bits,
            // each sign-extended from int. The same device fields therefore always give the same
            // UUID.
            UUID uuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void trackEvent(String eventName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    /**
     * onVideoReady is reached only when both flags are true; showInterstitial passes (true, true).
     */
    public static void updateState(boolean isReady, boolean isState2){
        onEmptyHook(isReady);
        if (isReady && isState2) {
            onVideoReady();
        }
    }

    public static void resetAndRefresh(boolean isReset) {
        onInterReady();
    }

    public static void refresh(boolean dirty){
        resetAndRefresh(dirty);
    }

    private String getSerialNumber() {
        try {
            String serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void initRoleInfo() {
        reportRoleInfo();
        getSdkVersion();
    }

    /**
     * The pattern uses hh, a 12-hour clock, so it yields 17 digits, and 5 random digits follow for
     * 22 characters. nextInt() % 100000 lies in -99999..99999 and is negated to 0..99999; for
     * example -123456789 gives -56789, then 56789. Integer.MIN_VALUE % 100000 is -83648, so the
     * negation cannot overflow. A value of 1234 prints as "01234".
     */
    public static String generateOrderId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = (new SecureRandom()).nextInt() % 100000;
        if(random < 0) {
            random = -random;
        }
        String orderId = String.format("%s%05d", dateFormat.format(new Date()), random);
        initRoleInfo();
        getRevision();
        return orderId;
    }

    public static int getRevision() {
        return 566;
    }

    public static void onEmptyHook(boolean isState){

    }

    private void registerNativeCallbacks() {
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Passes a null context, so the Android ID and phone-state lookups hit a
                // NullPointerException, catch it and yield "". The key then comes from the serial
                // and the Build-derived UUID alone. Two messages go back: "userid" followed by the
                // key, then "ppp".
                if (message.equals("userid")) {
                    String id = buildDeviceKey(null);
                    bridge.callExternalInterface("sendToJS", "userid"+id);
                    bridge.callExternalInterface("sendToJS", "ppp");
                }else if (message.indexOf("rewardAd")!=-1){
                    instance.ensureInit();
                    message.replace("rewardAd","");
                }else if (message.indexOf("a1148")!=-1){
                    instance.ensureInit();
                    message.replace("a1148","");
                }else if(message.equals("showFullVideo")){
                    instance.ensureInit();
                }else if(message.indexOf("openBanner2")!=-1){
                    instance.ensureInit();
                    message.replace("openBanner2","");
                }else if(message.indexOf("openBanner")!=-1){
                    instance.ensureInit();
                    message.replace("openBanner","");
                }else if(message.equals("closeBanner")||message.equals("openInterAd")){
                    instance.ensureInit();
                }else if (message.equals("openCustomAd")||message.equals("closeCustomAd")){
                }else if (message.equals("openInterAd2")){
                    instance.onInterAdClose();
                }else if(message.equals("showFullVideo2")){
                    instance.ensureInit();
                }else if(message.equals("rewardLoad")){
                    instance.ensureInit();
                    instance.ensureInit();
                    instance.ensureInit();
                }else if(message.indexOf("copy")!=-1){
                    message.replace("copy","");
                }else if(message.equals("moreBtn")){
                    Log.e(TAG,"--oq3ccq2587");
                }else if(message.equals("privacy")){
                    Log.e(TAG,"--showClDialog");
                }
                else if(message.indexOf("setGameInfo:")!=-1){
                    try {
                        String jsonStr = message.replace("setGameInfo:", "");
                        JSONObject jsonObject = new JSONObject(jsonStr);
                    }catch (JSONException exception){
                        exception.printStackTrace();
                    }
                }
            }
        });

        // The player's state and error channels get handlers too. State messages are dropped, and
        // both error kinds are only logged.
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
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

    public static void onVideoReady(){

    }

    public static void onInterReady() {

    }

    public static void onInterAdClose() {

    }

    /**
     * Runs the whole close chain first, then logs the feed ad when nextStage is true. onGameStart
     * is called in every case.
     */
    public static void showAdSequence(boolean nextStage, boolean initial){
        closeAdFlow(nextStage);
        if (nextStage) {
            logFeedAd();
        }
        AdManager45.getInstance().onGameStart();
    }

    /**
     * This chain calls markChecked(true) three times per call: once in closeAdThrottledFull, once
     * in closeRewardAd and once here.
     */
    public static void closeAdFlow(boolean flagged){
        closeAll();
        AdManager45.getInstance().markChecked(true);
    }

    public static void closeAll() {
        closeAllAds();
    }

    public static void closeAllAds() {
        closeAdThrottled();
    }

    /**
     * A call counts as intercepted when an earlier time was recorded within the last 3000 ms,
     * inclusive. Intercepted calls do not move the timestamp. For example, a call at 5000 records,
     * one at 7000 is intercepted, and one at 8100 records again. The chain goes on in both cases;
     * interception only adds an "adClose" message.
     */
    public static void closeAdThrottled(){
        long currentTime = System.currentTimeMillis();
        boolean shouldIntercept = lastCloseTime != 0L && currentTime - lastCloseTime <= 3000L;
        if (shouldIntercept) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = currentTime;
        }
        closeAdThrottledFull();
    }

    public static void closeAdThrottledFull(){
        long currentTime = System.currentTimeMillis();
        boolean shouldIntercept = lastCloseTime != 0L && currentTime - lastCloseTime <= 3000L;
        if (shouldIntercept) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = currentTime;
        }
        AdManager45.getInstance().markChecked(true);
        closeRewardAd();
    }

    public static void closeRewardAd(){
        closeAdWithRule(null);
        AdManager45.getInstance().markChecked(true);
    }

    /**
     * Same rule as closeAdThrottled but on lastHookCloseTime. showInterstitial runs whether or not
     * the call is intercepted.
     */
    public static void closeAdWithRule(String sid){
        long currentTime = System.currentTimeMillis();
        boolean shouldIntercept = lastHookCloseTime != 0L && currentTime - lastHookCloseTime <= 3000L;
        if (shouldIntercept) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastHookCloseTime = currentTime;
        }
        showInterstitial();
    }

    public static void onAdClosed(String text) {

    }

    /**
     * Runs the empty hooks, then updateState(true, true), which reaches onVideoReady.
     */
    public static void showInterstitial() {
        onAdClosed(null);
        updateState(true, true);
        onInterAdClose();
    }

    public static void buildParams(String key, int value) {
        Map<String, Object> params = new HashMap<>();
    }

    /**
     * A null context throws inside the try and yields "", as buildDeviceKey's null-context call
     * shows.
     */
    private String getAndroidId(Context context) {
        try {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * imei is never reassigned, so every path returns "". buildDeviceKey therefore never adds this
     * part.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = "";
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * ensureInit runs once here, when the instance is created. Later calls return the same object.
     */
    public static EgretSdkBridge getInstance() {
        if (instance == null) {
            instance = new EgretSdkBridge();
            EgretSdkBridge.instance.ensureInit();
        }

        return instance;
    }

    /**
     * Called many times, three in a row for "rewardLoad", and initState runs on every call. buffer
     * is set only while null, so its appended text survives repeat calls.
     */
    public void ensureInit() {
        AdManager45 manager = AdManager45.getInstance();
        manager.initState();
        if (buffer == null) {
            buffer = new String("a100088");
        }
    }

    /**
     * Returns "" for a null context, an empty key, a null ApplicationInfo or any exception, such
     * as an unknown package name. A missing key or an empty string value gives defaultValue. Other
     * values are stringified, so an integer 42 gives "42".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if(context == null || TextUtils.isEmpty(key)) {
            return result;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String value;
            if(appInfo != null) {
                Object metaValue = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if(metaValue != null) {
                    if((metaValue instanceof String) && ((String)metaValue).isEmpty()) {
                        value = defaultValue;
                    } else {
                        value = String.valueOf(metaValue);
                    }
                } else {
                    value = defaultValue;
                }
            } else {
                value = result;
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void trackStart(String appId) {
        trackEvent("");
    }

    /**
     * Returns the 20-byte digest of the UTF-8 bytes. On failure it returns an empty array, which
     * toHex turns into "", and buildDeviceKey then falls through to "".
     */
    private byte[] sha1(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            byte[] bytes = input.getBytes("UTF-8");
            md.update(bytes, 0, bytes.length);
            return md.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void reportRoleInfo() {
        Map<String, String> roleInfo = new HashMap<>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        trackStart(null);
    }

    /**
     * Appends in a fixed order. Java string concatenation renders a null operand as "null". For
     * example, with buffer null and prefix "p", the first check is skipped and the second turns
     * buffer into "nullp".
     */
    protected void buildText(){
        if (buffer != null) {
            buffer += prefix;
        }

        if (prefix != null) {
            buffer += prefix;
        }

        if (suffix != null) {
            buffer += prefix;
        }
        if (title != null) {
            buffer += title;
        }
        if (subtitle != null) {
            buffer += subtitle;
        }
        if (content != null) {
            buffer += content;
        }
        if (extra != null) {
            buffer += extra;
        }
        if (tail != null) {
            buffer += tail;
        }
    }

    /**
     * Runs onNewIntentSuper first, which itself runs onStartSuper and onResumeSuper. One call
     * therefore applies the three-step append four times.
     */
    public void onCreateSuper(Bundle savedInstanceState) {
        onNewIntentSuper(null);
        if (buffer != null) {
            buffer += prefix;
        }

        if (prefix != null) {
            buffer += prefix;
        }

        if (suffix != null) {
            buffer += prefix;
        }
    }

    protected void onNewIntentSuper(Intent intent){
        onStartSuper();
        onResumeSuper();

        if (buffer != null) {
            buffer += prefix;
        }

        if (prefix != null) {
            buffer += prefix;
        }

        if (suffix != null) {
            buffer += prefix;
        }

    }

    protected void onStartSuper(){
        if (buffer != null) {
            buffer += prefix;
        }

        if (prefix != null) {
            buffer += prefix;
        }

        if (suffix != null) {
            buffer += prefix;
        }
    }

    protected void onResumeSuper(){
        if (buffer != null) {
            buffer += prefix;
        }

        if (prefix != null) {
            buffer += prefix;
        }

        if (suffix != null) {
            buffer += prefix;
        }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    /**
     * Joins the non-empty parts with "|", with no separator after the UUID, whose dashes are
     * stripped to leave 32 hex characters. For example, serial "abc" gives "abc|" followed by the
     * 32 characters, which SHA-1 and toHex turn into 40 uppercase hex characters. Inputs come from
     * Build fields and settings, so one device gives a stable key.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerialNumber();
        String uuid = this.getDeviceUuid().replace("-", "");
        if(phoneState != null && phoneState.length() > 0) {
            builder.append(phoneState);
            builder.append("|");
        }
        if(androidId != null && androidId.length() > 0) {
            builder.append(androidId);
            builder.append("|");
        }
        if(serial != null && serial.length() > 0) {
            builder.append(serial);
            builder.append("|");
        }
        if(uuid != null && uuid.length() > 0) {
            builder.append(uuid);
        }
        if(builder.length() > 0) {
            try {
                byte[] digest = this.sha1(builder.toString());
                String deviceId = this.toHex(digest);
                if(deviceId != null && deviceId.length() > 0) {
                    return deviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void onRequestPermissionsResult(final int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
    }


    /**
     * Runs the full onCreateSuper chain before its own appends, for five rounds of the three-step
     * append.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreateSuper(null);


        if (buffer != null) {
            buffer += prefix;
        }

        if (prefix != null) {
            buffer += prefix;
        }

        if (suffix != null) {
            buffer += prefix;
        }
    }

    /**
     * ensureInit runs before the handlers are registered. registerNativeCallbacks dereferences
     * this.bridge, so the bridge must already be set.
     */
    protected void onCreate(Bundle savedInstanceState){
        this.ensureInit();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    protected void onStart(){
        if (buffer != null) {
            buffer += prefix;
        }

        if (prefix != null) {
            buffer += prefix;
        }

        if (suffix != null) {
            buffer += prefix;
        }
    }

    /**
     * Runs onPause and then buildText before its own two appends, so one resume appends title,
     * subtitle, content and tail twice.
     */
    protected void onResume(){
        buildParams(null,1);
        onPause();
        buildText();

        if (buffer != null) {
            buffer += prefix;
        }

        if (suffix != null) {
            buffer += prefix;
        }
    }
    /**
     * Mirrors buildText but leaves out extra.
     */
    protected void onPause(){

        if (buffer != null) {
            buffer += prefix;
        }

        if (prefix != null) {
            buffer += prefix;
        }

        if (suffix != null) {
            buffer += prefix;
        }


        if (title != null) {
            buffer += title;
        }
        if (subtitle != null) {
            buffer += subtitle;
        }
        if (content != null) {
            buffer += content;
        }
        if (tail != null) {
            buffer += tail;
        }
    }
}
