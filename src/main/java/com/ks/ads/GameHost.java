/*
 * Manages an Egret game host's JavaScript bridge, device identifier and ad-event calls through a
 * single `GameHost` instance. The `sendToNative` handler registered by `registerNativeCallbacks`
 * takes messages from JS and mostly runs `initSdk`. `initSdk` ensures the `GameAdManager` session
 * and sets a default `gameId`. The static ad methods call each other in a fixed chain, and that
 * chain ends in `closeInterAd`. Along the way, throttled notifications push "adClose" back to JS
 * through `instance.bridge`. The lifecycle hooks append the stored identity fields onto `gameId`.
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

public class GameHost{
    /**
     * Set only by `getInstance`. The static throttle methods reach the bridge through it, so it
     * must exist before any of them hits its "adClose" branch.
     */
    public static GameHost instance;

    /**
     * Channel to the Egret player: `setExternalInterface` registers JS-to-native handlers and
     * `callExternalInterface` sends to JS, so it must be set before `registerNativeCallbacks`
     * runs.
     */
    protected NativeBridge bridge;
    private static final String TAG = "a1000179";

    private String versionName;

    private boolean enabled;

    private String channelId ;
    private String userId ;
    private String gameId ;
    private String serverId ;
    private String roleId ;
    private String platform ;

    private String deviceId ;
    private boolean reported ;
    private boolean paused ;
    private long lastLoadTime = 0;
    private long lastAdTime = 0;
    private long lastInterTime = 0;

    /**
     * Hex-encodes each byte by writing its hex digits twice. For example, 0x3C gives "3C3C", while
     * 0x0A gives "0AA" because the pad digit is added once before the doubled single digit. An
     * empty array gives "".
     */
    private String toHex(byte[] rawData) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int byteIndex = 0; byteIndex < rawData.length; byteIndex++) {
            String temporary = Integer.toHexString(rawData[byteIndex]&0xFF);
            if (temporary.length() == 1)
                //得到一位的进行补0操作
                stringBuilder.append("0");
            // 每个字节的十六进制写两遍
            stringBuilder.append(temporary+temporary);
        }
        // Uppercases the hex letters, so "3c3c" becomes "3C3C".
        return stringBuilder.toString().toUpperCase(Locale.CHINA);
    }

    public static int  getSdkVersion() {
        return 10;
    }

    public static void refreshAds(boolean status,boolean loading){
        setAdEnabled(status);
        if(status && loading) {
        	clearBanner();
        }
    }

    /**
     * Builds a digit string from the fixed prefix plus eleven digits, each a `Build` field length
     * modulo 10. HARDWARE counts three times and MODEL twice. Any exception yields "".
     */
    private String getDeviceUuid(){
        try {
            String dev = "3883756";
            dev = dev + (android.os. Build.BOARD.length()%10)+
                    (Build.BRAND .length()%10)+
                    (Build.DEVICE.length()%10)+
                    (Build.HARDWARE.length()%10)+
                    (Build.HARDWARE.length()%10)+
                    (Build.HARDWARE.length()%10)+
                    (Build .ID .length()%10)+
                    (Build .MODEL .length()%10)+
                    (Build .MODEL .length()%10)+
                    (Build.PRODUCT.length()%10)+
                    (Build.SERIAL.length()%10);
            // The two `int` hash codes are widened to `long` as the high and low halves of the
            // UUID. The same device fields therefore always give the same UUID string.
            return new UUID(dev.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getSerialNumber() {
        String serial = "";
        try {
            serial = android.os.Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    private String getAndroidId(Context context){
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

    private String getImei(Context context){
        // Nothing assigns `imei` after this, so the method returns "" whether or not the
        // permission check throws.
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }


    public static void recordEvent(String kind,int value){
    	Map<String,String> params = new HashMap<String,String>();
    }
    public static void logEvent(String eid){
    	 Map<String,String> params = new HashMap<String,String>();
    	 params.put("ss", "1");
    }
    public static void  sendRoleInfo(){
    	Map<String, String> extra = new HashMap<String, String>();
    	extra.put("roleId", "");
    	extra.put("roleName", "");
    	extra.put("roleLevel", "");
    	extra.put("areaId", "");
    	extra.put("areaName", "");
    	extra.put("chapter", "");
    	extra.put("combatValue", "");
    	extra.put("pointValue", "");
      
      reportStat(null);
    }

    public static void reportStat(String eid){
        logEvent("");
    }

    public static void prepareStats(){
    	sendRoleInfo();
    	getSdkVersion();
    }

    /**
     * End of the ad call chain: it calls `onVideoEnd` and `refreshAds(true,true)`, which clears
     * the banner, then `showInterstitial`, and calls nothing that leads back into the chain.
     */
    public static void closeInterAd(){

        onVideoEnd(null);
        refreshAds(true,true);
        showInterstitial();
   }

    /**
     * Chain run by `hideAds`: `closeAllAds`, `loadInterAd`, `notifyAdClosedThrottled`,
     * `notifyAdClosed`, `showRewardAd`, `showVideoAd`, `closeInterAd`. The `onAdStatus` and
     * `onAdClosed` calls run as each step returns.
     */
    public static void showAds(boolean success,boolean isSecond){
        hideAds(success);
        if(success)
        showFeedAd();
        GameAdManager.getInstance().onAdClosed();
    }

    public static void closeAllAds(){
        loadInterAd();
    }

    public static void loadInterAd(){
        notifyAdClosedThrottled();
    }
    public static void hideAds(boolean success){
        closeAllAds();

        GameAdManager.getInstance().onAdStatus(true);
    }
    public static void showRewardAd(){
        showVideoAd(null);

        GameAdManager.getInstance().onAdStatus(true);
    }

    public static void showFeedAd(){
        Log.i(TAG,"展示feed广告---->");
    }

    public static void onVideoEnd(String id){

    }
    /**
     * Millisecond timestamps for the 3-second windows. Zero means no call has been recorded yet.
     */
    private static long lastAdCloseTime;
    private static long lastVideoTime;
    private static long lastBannerTime;
    /**
     * Shares `lastAdCloseTime` with `notifyAdClosed`, which it calls straight after. On a first
     * call it records now, and `notifyAdClosed` then sees a gap near 0 ms and sends "adClose".
     */
    public static void notifyAdClosedThrottled(){

        long now = System.currentTimeMillis();
        //3秒内重复调用时通知JS广告关闭
        boolean flag = 0 == lastAdCloseTime? true : (now - lastAdCloseTime) > 3000;
        if(flag){
            lastAdCloseTime = now;
        }else {
            // Only a repeat within the window notifies JS, and the stored time is not moved
            // forward. The window is therefore measured from the last accepted call.
            instance.bridge.callExternalInterface("sendToJS", "adClose");

        }
        notifyAdClosed();
    }
    public static void notifyAdClosed(){

        long now = System.currentTimeMillis();
        //3秒内重复调用时通知JS广告关闭
        boolean flag = 0 == lastAdCloseTime? true : (now - lastAdCloseTime) > 3000;
        if(flag){
            lastAdCloseTime = now;
        }else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");

        }
        GameAdManager.getInstance().onAdStatus(true);
        // Continues the chain into `showVideoAd`, which applies its own window using
        // `lastVideoTime`.
        showRewardAd();
    }

    public static void showInterstitial(){

    }
    public static void showVideoAd(String id){
        long now = System.currentTimeMillis();
        //3秒内重复调用时通知JS广告关闭
        boolean flag = 0 == lastVideoTime? true : (now - lastVideoTime) > 3000;
        if(flag){
            lastVideoTime = now;
        }else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        closeInterAd();
    }

    public static void toggleBannerFlag(boolean bStatus){
        toggleBanner(bStatus);
    }

    public static void toggleBanner(boolean bStatus){

        resetBanner();
    }
    
    

    public static void resetBanner(){
    }
    public static void clearBanner(){

    }
    public static void setAdEnabled(boolean flag){
    }
    
    private void registerNativeCallbacks() {
       bridge.setExternalInterface("sendToNative",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Exact matches use `equals` and partial ones use `indexOf`, so a message such as
                // "rewardAd_1" still takes the `rewardAd` branch.
                if(message.equals("userid")) {
                	// Passes a null `Context`, so the `Settings` and telephony lookups fail inside
                	// their try blocks and return "". The id is then built from the serial and the
                	// `Build`-based UUID.
                	String id = buildDeviceId(null);
                	 // Sends the id with the "userid" prefix, followed by a separate "ppp"
                	 // message.
                	 bridge.callExternalInterface("sendToJS", "userid"+id);
                	 bridge.callExternalInterface("sendToJS", "ppp");
                }else if(message.indexOf("rewardAd")!=-1)
                {
                    // Strings are immutable, so this call returns a new string and leaves
                    // `message` as received.
                    message.replace("rewardAd","");
                    instance.initSdk();
                } else if(message.indexOf("a1148")!=-1)
                {
                    message.replace("a1148","");
                    instance.initSdk();
                }else if(message.equals("showFullVideo"))
                {
                    instance.initSdk();
                } else if(message.equals("openCustomAd"))
                {

                } else if(message.equals("closeCustomAd"))
                {
                } else if(message.indexOf("openBanner2")!=-1)
                {
                    message.replace("openBanner2","");
                    instance.initSdk();
                } else if(message.indexOf("openBanner")!=-1)
                {
                    // Comes after the "openBanner2" check because "openBanner2" also contains
                    // "openBanner". Swapping the order would send those messages here.
                    message.replace("openBanner","");
                    instance.initSdk();
                }
                else if(message.equals("closeBanner"))
                {
                    instance.initSdk();
                }
                else if(message.equals("openInterAd"))
                {
                    instance.initSdk();
                }
                else if(message.equals("openInterAd2"))
                {
                    	showInterstitial();
                }
                else if(message.equals("showFullVideo2"))
                {
                	 instance.initSdk();
                }
                else if(message.equals("rewardLoad"))
                {
                	 // `initSdk` sets `gameId` only while it is null, so the later calls only
                	 // repeat `ensureSession`.
                	 instance.initSdk();
                	 instance.initSdk();
                	 instance.initSdk();
                }
                else if(message.indexOf("copy")!=-1)
                {
                    message.replace("copy","");

                }
                else if(message.equals("moreBtn"))
                {
                    Log.e(TAG, "--oq3ccq25179");
                }
                else if(message.equals("privacy")){
                    Log.e(TAG,"--showClDialog");

                }else if(message.indexOf("setGameInfo:")!=-1) {
                    try {
                        // Strips the "setGameInfo:" prefix and parses the rest as JSON. Text that
                        // is not valid JSON is caught and printed.
                        String ret = message.replace("setGameInfo:", "");
                        JSONObject json = new JSONObject(ret);
                        // Returns without storing the parsed object.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

       bridge.setExternalInterface("@onState",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

       bridge.setExternalInterface("@onError",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

       bridge.setExternalInterface("@onJSError",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static int getChannelCode(){
        return 566;
    }

    /**
     * Lazily creates the shared instance and runs `initSdk` only at creation. Later calls return
     * the same object.
     */
    public static GameHost getInstance(){
        if(instance == null) {
            instance = new GameHost();
            instance.initSdk();
        }
        return instance;
    }

    public static String generateOrderId() {
        // "hh" is the 12-hour clock hour, so 1 PM and 1 AM both format as "01".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();

        // `nextInt() % 100000` lies in -99999..99999, and the sign flip maps it to 0..99999.
        int num = random.nextInt() % 100000;
        if (num < 0) {
            num = -num;
        }
        // "%05d" zero-pads, so -4213 becomes "04213". The id is the 17-character timestamp plus 5
        // digits, 22 characters in all.
        String order = String.format("%s%05d", format.format(new Date()), num);

    	prepareStats();
       	int channel = getChannelCode();
        return order;
    }

    /**
     * Returns "" rather than `defaultValue` when `context` is null, `key` is empty, the lookup
     * throws, or `appInfo` is null.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String data = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return data;
        }
        try {
            String value = defaultValue;
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                // Any non-null value other than an empty string replaces the default through
                // `String.valueOf`. For example, an integer meta-data value of 566 is returned as
                // "566".
                if (obj != null && !(obj instanceof String && ((String)obj).isEmpty())) {
                    value = String.valueOf(obj);
                }
            } else {
                value = "";
            }
            data = value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes. On any exception it returns an empty array,
     * which `toHex` turns into "".
     */
    private byte[] sha1(String in){
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(in.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }
    /**
     * Joins the non-empty identifiers with "|" in a fixed order: IMEI, Android id, serial, then
     * the hyphen-free UUID. The joined string is hashed and hex-encoded.
     */
    public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerialNumber();
        // Removing the hyphens leaves the 32 hex characters of the UUID.
        String uuid = getDeviceUuid().replace("-","");
        if(imei!=null && imei.length()>0){
            sb.append(imei);
            sb.append("|");
        }
        if(androidId!=null && androidId.length()>0){
            sb.append(androidId);
            sb.append("|");
        }
        if(serial!=null && serial.length()>0){
            sb.append(serial);
            sb.append("|");
        }
        if(uuid!=null && uuid.length()>0){
            sb.append(uuid);
        }
        // An empty builder skips hashing and returns "".
        if(sb.length()>0){
            String sHA1 = "";
            try {
                // Each digest byte becomes 3 or 4 characters, so a successful result is 60 to 80
                // characters long.
                sHA1 = toHex(sha1(sb.toString()));
                if(sHA1 != null && sHA1.length()>0){
                    return sHA1;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return "";
    }

    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String sign = "";
        Log.i(TAG, sign);
        if(!TextUtils.isEmpty("")) {
        }
    }


    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * `ensureSession` runs on every call, while `gameId` gets its default only on the first call
     * that finds it null.
     */
    public void initSdk(){
        GameAdManager.getInstance().ensureSession();
        if(gameId == null) {
            gameId = new String("a1000180");
        }
        }

    /**
     * Appends each non-null field to `gameId`. Java's `+=` on a null `gameId` with a non-null
     * field produces text starting with "null".
     */
    protected void appendAllFields(){
        if(gameId != null) {
            gameId += channelId;
        }
        if(channelId != null) {
            gameId += channelId;
        }
        if(versionName != null) {
            // A non-null `versionName` appends `channelId` again, not the version.
            gameId += channelId;
        }
        if(userId != null) {
            gameId += userId;
        }
        if(roleId != null) {
            gameId += roleId;
        }
        if(serverId != null) {
            gameId +=serverId;
        }
        if(platform != null) {
            gameId +=platform;
        }
        if(deviceId != null) {
            gameId +=deviceId;
        }
    }

    /**
     * Runs `recordEvent`, `onStopCleanup` and `appendAllFields` in that order, then two more
     * `channelId` appends. The fields are therefore added to `gameId` twice per destroy.
     */
    protected void onDestroyCleanup() {
        recordEvent(null,1);
        onStopCleanup();
        appendAllFields();
        if(gameId != null) {
            gameId += channelId;
        }

        if(versionName != null) {
            gameId += channelId;
        }
    }

    protected void onStopCleanup() {
        if(gameId != null) {
            gameId += channelId;
        }
        if(channelId != null) {
            gameId += channelId;
        }
        if(versionName != null) {
            gameId += channelId;
        }
        if(userId != null) {
            gameId += userId;
        }
        if(roleId != null) {
            gameId += roleId;
        }
        if(serverId != null) {
            gameId +=serverId;
        }

        if(deviceId != null) {
            gameId +=deviceId;
        }
    }
    /**
     * `initSdk` must come before `registerNativeCallbacks` so `gameId` and the ad session exist
     * when the first JS message arrives.
     */
    protected void onCreateHost(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        onLoginSuccess();
    }
   protected void onStartInit() {
        if(gameId != null) {
            // With `channelId` null, `gameId` "a1000180" becomes "a1000180null".
            gameId += channelId;
        }
        if(channelId != null) {
            gameId += channelId;
        }
        if(versionName != null) {
            gameId += channelId;
        }
    }
    protected void onPauseCleanup() {
        if(gameId != null) {
            gameId += channelId;
        }
        if(channelId != null) {
            gameId += channelId;
        }
        if(versionName != null) {
            gameId += channelId;
        }
    }
    protected void onResumeInit() {
        if(gameId != null) {
            gameId += channelId;
        }

        if(channelId != null) {
            gameId += channelId;
        }
        if(versionName != null) {
            gameId += channelId;
        }
    }
    /**
     * Calls `onNewIntentInit` before its own appends. That in turn runs `onStartInit` and
     * `onResumeInit`, so one restore adds the same fields several times.
     */
    public void onRestoreInit(Bundle savedInstanceState) {
        onNewIntentInit(null);
        if(gameId != null) {
            gameId += channelId;
        }
        if(channelId != null) {
            gameId += channelId;
        }
        if(versionName != null) {
            gameId += channelId;
        }
    }
    protected void onNewIntentInit(Intent data) {
        onStartInit();
        onResumeInit();
        if(gameId != null) {

            gameId += channelId;
        }
        if(channelId != null) {

            gameId += channelId;
        }
        if(versionName != null) {

            gameId += channelId;
        }
    }
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs the whole restore chain first, then appends the same three checks once more.
        onRestoreInit(null);
        if(gameId != null) {

            gameId += channelId;
        }
        if(channelId != null) {

            gameId += channelId;
        }
        if(versionName != null) {

            gameId += channelId;
        }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
