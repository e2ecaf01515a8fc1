/*
 * Connects an Egret native player's JavaScript side to native ad and game logic, and derives a
 * hashed device id. registerNativeCallbacks maps text messages from JS onto native calls, and
 * replies go back through the same player as "sendToJS" calls. Static close and banner handlers
 * chain into one another and use shared static timestamps to debounce repeated events within 3000
 * ms. The lazily created singleton in instance is how static code reaches the player, so
 * getInstance must run and player must be assigned before any path sends to JS. Lifecycle hooks
 * append the string fields onto sdkVersion, which initSdk first sets when it is null.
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

public class AdController5 {
    /**
     * Shared singleton; every static method that sends "adClose" dereferences instance.player, so
     * it needs getInstance to have run and player to be assigned.
     */
    public static AdController5 instance = null;
    private static final String logTag = "a1000116";
    /**
     * Two-way bridge to the JS runtime: setExternalInterface registers handlers for incoming
     * messages, and callExternalInterface("sendToJS", ...) sends a string back.
     */
    protected NativeBridge player;
    private String sdkVersion;
    private String gameId;
    private String userInfo;
    private String channelId;
    private String appId;
    private String versionName;
    private String packageName;
    private String deviceInfo;
    private boolean adShowing;
    private boolean ready;
    private boolean loaded;
    private long startTime = 0;
    private long lastClickTime = 0;
    private long lastLoadTime = 0;

    public static int getVersion() {
        return 10;
    }
    public static int getBuildNumber() {
        return 566;
    }
    public static void recordStatus(String state) {
        Map<String,String> map = new HashMap<>();
        map.put("ss","1");
    }
    public static void resetReport() {
        reportRoleInfo();
        AdController5.getVersion();
    }
    public static void onAdStart() {

    }
    public static void onAdDone() {

    }
    public static void onLoadDone(String event) {

    }
    public static void onAdReady() {

    }
    public static void updateFlag(boolean enabled) {

    }
    /**
     * Records the close time when none is recorded yet or more than 3000 ms have passed; otherwise
     * it tells JS "adClose" and leaves the timestamp alone. Example: closes at t=10000 and t=11500
     * differ by 1500 ms, so the second one sends "adClose" and lastCloseTime stays 10000. Either
     * way it continues into throttleCloseAndRefresh.
     */
    public static void throttleClose() {
        long now = System.currentTimeMillis();
        // 防抖
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            AdController5.instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdController5.throttleCloseAndRefresh();
    }
    public static void onCloseAdCheck() {
        AdController5.throttleClose();
    }
    public static void onCloseAd() {
        AdController5.onCloseAdCheck();
    }
    /**
     * Applies the same 3000 ms rule to the same lastCloseTime, then sets the GameActivity ad flag
     * and starts a banner refresh through throttleLoad.
     */
    public static void throttleCloseAndRefresh() {
        long now = System.currentTimeMillis();
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            AdController5.instance.player.callExternalInterface("sendToJS", "adClose");
        }

        GameActivity.getInstance();
        GameActivity.setAdFlag(true);
        AdController5.refreshBanner();
    }
    /**
     * Same 3000 ms window as the close handlers, but on lastBannerTime, so banner timing is
     * tracked separately from close timing; it always ends in refreshAll.
     */
    public static void throttleLoad(String event) {
        long now = System.currentTimeMillis();
        if (0 == lastBannerTime || now - lastBannerTime > 3000) {
            lastBannerTime = now;
        } else {
            AdController5.instance.player.callExternalInterface("sendToJS", "adClose");
        }

        AdController5.refreshAll();
    }
    public static void refreshBanner() {
        AdController5.throttleLoad(null);
        GameActivity.getInstance();
        GameActivity.setAdFlag(true);
    }
    /**
     * Runs the load, show and done hooks in that order; showAd(true, true) passes its check, so
     * onAdReady is reached too.
     */
    public static void refreshAll() {
        AdController5.onLoadDone(null);

        AdController5.showAd(true, true);

        AdController5.onAdDone();
    }
    /**
     * onAdReady is reached only when both arguments are true; updateFlag runs regardless.
     */
    public static void showAd(boolean enabled, boolean notifyReady) {
        AdController5.updateFlag(enabled);
        if (enabled && notifyReady) {
            AdController5.onAdReady();
        }
    }
    public static void toggleAd(boolean b) {
        AdController5.hideAd(b);
    }
    public static void hideAd(boolean b) {
        AdController5.onAdStart();
    }
    /**
     * The close chain runs first, then the optional feed log, and the GameActivity ad queue is
     * reset last.
     */
    public static void showInterstitial(boolean showFeed, boolean reload) {
        AdController5.closeInterstitial(showFeed);
        if (showFeed) {
            AdController5.logFeedAd();
        }
        GameActivity.getInstance();
        GameActivity.resetAdQueue();
    }
    public static void closeInterstitial(boolean showFeed) {
        AdController5.onCloseAd();
        GameActivity.getInstance();
        GameActivity.setAdFlag(true);
    }

    /**
     * Read and written only by throttleLoad; zero means no banner event has been seen yet.
     */
    private static long lastBannerTime;
    private static long lastShowTime;

    public static void logFeedAd(){
        Log.i(logTag, "展示feed广告---->");
    }

    private String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * Builds a string from a fixed prefix plus one digit per Build field, each being that field's
     * length mod 10 (a 12-character BOARD adds "2"). Its hashCode and the hashCode of SERIAL
     * become the two halves of a UUID; any exception yields "".
     */
    private String getDeviceUuid() {
        String deviceUuid;
        try {
            String m_szDevIDShort = "3883756" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            deviceUuid = new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode()).toString();
        }catch (Exception e){
            deviceUuid = "";
            e.printStackTrace();
        }
        return deviceUuid;
    }

    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * phoneState is never reassigned, so this returns "" and buildDeviceId never includes a
     * phone-state part.
     */
    private String getPhoneState(Context context) {
        String phoneState = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneState;
    }

    /**
     * Joins every non-empty source (phone state, Android id, serial, UUID with dashes removed)
     * with "|" and hashes the result with SHA-1 into 40 uppercase hex characters. It returns ""
     * when every source is empty or when hashing yields no bytes.
     */
    public String buildDeviceId(Context context) {
        StringBuilder deviceId = new StringBuilder();

        String phoneState = getPhoneState(context);

        String androidId = getAndroidId(context);

        String serial = getSerial();

        String deviceUuid = getDeviceUuid().replace("-", "");

        if (phoneState != null && phoneState.length() > 0)      deviceId.append(phoneState).append("|");

        if (androidId != null && androidId.length() > 0)      deviceId.append(androidId).append("|");

        if (serial != null && serial.length() > 0)      deviceId.append(serial).append("|");

        if (deviceUuid != null && deviceUuid.length() > 0)      deviceId.append(deviceUuid);

        // sha1 returns an empty array on failure; toHex then gives "", which the length check
        // turns into the "" result.
        if (deviceId.length() > 0) {
            try {
                byte[] input = sha1(deviceId.toString());
                String data = toHex(input);
                if (data != null && data.length() > 0)
                    return data;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Appends each non-null field onto sdkVersion in a fixed order; the lifecycle hooks below
     * repeat the same pattern, so each call makes sdkVersion longer.
     */
    protected void appendFields() {
        if(sdkVersion !=null){
            sdkVersion +=deviceInfo;
        }
        if(deviceInfo !=null){
            sdkVersion +=deviceInfo;
        }
        if(userInfo!=null){
            sdkVersion +=deviceInfo;
        }
        if(channelId !=null){
            sdkVersion +=channelId;
        }
        if(versionName !=null){
            sdkVersion +=versionName;
        }
        if(packageName !=null){
            sdkVersion +=packageName;
        }
        if(appId!=null){
            sdkVersion +=appId;
        }
        if(gameId!=null){
            sdkVersion +=gameId;
        }
    }

    /**
     * Creates the instance and runs initSdk only on the first call; later calls return the same
     * object without re-initialising.
     */
    public static AdController5 getInstance() {
        if (instance == null) {
            instance = new AdController5();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * Masks each byte with 0xFF so negative bytes print as two digits and left-pads single digits:
     * byte -1 gives "ff" and byte 10 gives "0a". The joined string is uppercased at the end.
     */
    private String toHex(byte[] bytes) {
        final StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1)
                hexString.append("0");
            hexString.append(hex);
        }
        return hexString.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Any failure, such as an unavailable algorithm or charset, returns an empty array rather than
     * throwing.
     */
    private byte[] sha1(String token) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.reset();
            sha1.reset();
            sha1.update(token.getBytes("UTF-8"));
            return sha1.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void reportDefault(String sceneId){

        recordStatus( "");
    }
    /**
     * Returns "" for a null context or an empty key, and also when the package lookup throws. A
     * non-string value such as Integer 5 becomes "5"; a missing value or an empty string falls
     * back to defaultValue.
     */
    public static String getMetaData(Context ctx, String key, String defaultValue) {
        String info = "";
        if (ctx == null || TextUtils.isEmpty(key)) {
            return info;
        }
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (applicationInfo != null) {
                Object object = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                if (object != null && (!(object instanceof String) || (!((String) object).isEmpty()))) {
                    info = String.valueOf(object);
                } else {
                    info = defaultValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private static long lastCloseTime = 0;

    /**
     * The "sendToNative" handler tests its branches top to bottom, and the first one that matches
     * wins. Some branches use exact equals and others match a substring, where data is the message
     * with the marker removed.
     */
    private void registerNativeCallbacks() {
    	player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
    		@Override
    		public void callback(String message) {
    			Log.d(logTag, "Get message: " + message);

    			// Replies with "userid" immediately followed by the hashed device id, then sends a
    			// separate "ppp" message.
    			if (message.equals("userid")) {
                    String data = buildDeviceId(null);
                    player.callExternalInterface("sendToJS", "userid" + data);
                    player.callExternalInterface("sendToJS", "ppp");
                }else if(message.indexOf("rewardAd")!=-1){
                    String data=message.replace("rewardAd","");
                    instance.initSdk();
                }else if(message.indexOf("a1148")!=-1){
                    String data=message.replace("a1148","");
                    instance.initSdk();
                }else if (message.equals("showFullVideo")){
                    instance.initSdk();
                }else if (message.equals("openCustomAd")){

                }else if (message.equals("closeCustomAd")){

                }else if (message.indexOf("openBanner2")!=-1){
                    String data=message.replace("openBanner2","");
                    instance.initSdk();
                }else if (message.indexOf("openBanner")!=-1){
                    String data=message.replace("openBanner","");
                    instance.initSdk();
                }else if (message.equals("closeBanner")){
                    String data="";
                    instance.initSdk();
                }else if (message.equals("openInterAd")||message.equals("closeBanner")){
                    String data="";
                    instance.initSdk();
                }else if (message.equals("openInterAd2")){
                    instance.onAdDone();
                }else if (message.equals("showFullVideo2")){
                    instance.initSdk();
                }else if (message.equals("rewardLoad")){
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                }else if (message.indexOf("copy")!=-1){
                    String data=message.replace("copy","");
                }else if (message.equals("moreBtn")){
                    Log.e(logTag,"--oq3ccq25116");
                }else if(message.indexOf("setGameInfo:")!=-1){
                    try {
                        String replace = message.replace("setGameInfo:", "");
                        JSONObject jsonObject=new JSONObject(replace);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else if (message.equals("privacy")){
                    Log.e(logTag,"--showClDialog");
                }

    		}
		});

        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
           @Override
            public void callback(String message) {
            }
        });
        
        // Engine and script errors are only logged under logTag; nothing is forwarded to JS.
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {        	
            @Override
            public void callback(String message) {
            	Log.e(logTag, "Get @onError: " + message);
            }
        });

        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {            
            @Override
            public void callback(String message) {
            	Log.e(logTag, "Get @onJSError: " + message);
            }
        });

    }

    /**
     * Combines a 17-character timestamp (yyyyMMddhhmmssSSS, 12-hour clock) with a five-digit
     * random suffix, 22 characters in all. nextInt() % 100000 lies between -99999 and 99999, so
     * its absolute value always fits %05d; for example -42 becomes "00042".
     */
    public static String generateOrderId(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int rand = new SecureRandom().nextInt() % 100000;
        int absRand = rand < 0 ? -rand : rand;
        String orderId = String.format("%s%05d", sdf.format(new Date()), absRand);
        // These calls run before returning but don't affect orderId.
        resetReport();
        getBuildNumber();
        return orderId;
    }

    public static void reportRoleInfo(){
        Map<String,String> map=new HashMap<>();

        map.put("roleId","");
        map.put("roleName","");
        map.put("roleLevel","");
        map.put("areaId","");
        map.put("areaName","");
        map.put("chapter","");
        map.put("combatValue","");
        map.put("pointValue","");
        reportDefault(null);
    }

    private void logLoginSuccess(){
        String value="login onSuccess "+"";

        Log.i(logTag, value);

        Log.i(logTag, "");

        TextUtils.isEmpty("");
    }

    /**
     * onNewIntent also runs onStart and onResume, so one onCreate appends deviceInfo to sdkVersion
     * through several hooks before its own checks run.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if(sdkVersion !=null){
            sdkVersion +=deviceInfo;
        }
        if(deviceInfo !=null){
            sdkVersion +=deviceInfo;
        }
        if(userInfo!=null){
            sdkVersion +=deviceInfo;
        }
    }

    /**
     * initSdk runs before registerNativeCallbacks, and the callbacks dereference player, so player
     * must be assigned before this is called.
     */
    protected void onAppCreate(Bundle savedInstanceState){
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    /**
     * Runs the event hook, then onPauseAll, then appendFields, then its own appends, so sdkVersion
     * grows at each of these steps.
     */
    protected void onStopAll(){
        trackEvent(null,1);
        onPauseAll();
        this.appendFields();
        if(sdkVersion !=null){
            sdkVersion +=deviceInfo;
        }
        if(userInfo!=null){
            sdkVersion +=deviceInfo;
        }
    }

    protected void onPauseAll() {
        if(sdkVersion !=null){
            sdkVersion +=deviceInfo;
        }
        if(deviceInfo !=null){
            sdkVersion +=deviceInfo;
        }
        if(userInfo!=null){
            sdkVersion +=deviceInfo;
        }
        if(channelId !=null){
            sdkVersion +=channelId;
        }
        if(versionName !=null){
            sdkVersion +=versionName;
        }
        if(packageName !=null){
            sdkVersion +=packageName;
        }
        if(gameId!=null){
            sdkVersion +=gameId;
        }
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if(sdkVersion !=null){
            sdkVersion +=deviceInfo;
        }
        if(deviceInfo !=null){
            sdkVersion +=deviceInfo;
        }
        if(userInfo!=null){
            sdkVersion +=deviceInfo;
        }
    }

    protected void onStart() {
        if(sdkVersion !=null){
            sdkVersion +=deviceInfo;
        }
        if(deviceInfo !=null){
            sdkVersion +=deviceInfo;
        }
        if(userInfo!=null){
            sdkVersion +=deviceInfo;
        }
    }

    public static void trackEvent(String flagName, int actionType){
        Map<String,String> map=new HashMap<>();
    }

    protected void onResume() {
        if(sdkVersion !=null){
            sdkVersion +=deviceInfo;
        }
        if(deviceInfo !=null){
            sdkVersion +=deviceInfo;
        }
        if(userInfo!=null){
            sdkVersion +=deviceInfo;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Calls GameActivity's loadGameSdk on every call, including from many JS messages. sdkVersion
     * is set only while it is null, so a repeated call keeps whatever has already been appended to
     * it.
     */
    public void initSdk(){
        GameActivity.getInstance().loadGameSdk();
        if(sdkVersion==null){
            sdkVersion=new String("a1000117");
        }
        
    }

    /**
     * Runs the whole onCreate chain, including onNewIntent, onStart and onResume, before appending
     * once more.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.onCreate(null);
        if(sdkVersion !=null){
            sdkVersion +=deviceInfo;
        }
        if(deviceInfo !=null){
            sdkVersion +=deviceInfo;
        }
        if(userInfo!=null){
            sdkVersion +=deviceInfo;
        }
    }

    protected void onDestroy() {
        if(sdkVersion !=null){
            sdkVersion +=deviceInfo;
        }
        if(deviceInfo !=null){
            sdkVersion +=deviceInfo;
        }
        if(userInfo!=null){
            sdkVersion +=deviceInfo;
        }
    }

    protected void applyState() {
    }
}
