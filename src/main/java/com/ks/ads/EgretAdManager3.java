/*
 * Bridges an Egret native player to ad, stats and lifecycle hooks through a lazily created static
 * singleton. A JS message handler registered on the player routes command strings to ad actions,
 * and can answer "userid" with a SHA-1 device key built from Android ID, serial number and a UUID
 * derived from build properties. The static ad methods call one another in a chain, and two of
 * them use time stamps to throttle repeat calls, sending "adClose" back to JS when calls come too
 * close together. The lifecycle methods extend the shared gameInfo string each time they run.
 */
package com.ks.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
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

public class EgretAdManager3 {

    /**
     * Singleton filled by getInstance; the static throttle methods reach the player through it, so
     * it must be set and hold a player before they run.
     */
    public static EgretAdManager3 instance = null;
    
    private static final String TAG = "a100042";
    
    /**
     * Used by registerNativeCallbacks and the throttle methods; it must be assigned before
     * onCreateStage runs.
     */
    protected NativeBridge player;
    private String userId;
    private String gameInfo;
    private String channelId;
    private String packageTag;
    private String versionName;
    private String sessionToken;
    private boolean initialized;
    private boolean adReady;
    private String appName;
    private String extraInfo;
    private boolean loggedIn;

	/**
	 * Time of the last recorded showRewardAd call in milliseconds, where 0 means none yet; shared
	 * by every instance because it is static.
	 */
	private static long lastShowTimeH = 0;
	/**
	 * Shared by reportAdClose and reportAdCloseAndRefresh, so the first call's update makes the
	 * second call's check fall inside the window.
	 */
	private static long lastCloseTime = 0;
	private static long lastRewardTime = 0;
	private long lastRefreshTime = 0;
	private long lastInterTime = 0;
	private long lastVideoTime = 0;

    /**
     * Creates the instance and runs initPlayer on the first call, then returns the cached one;
     * there is no locking around the null check.
     */
    public static EgretAdManager3 getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new EgretAdManager3();
        instance.initPlayer();
        return instance;
    }
    
    /**
     * Joins the non-empty phone-state, Android ID and serial values, each followed by "|", plus
     * the UUID without hyphens, then returns the SHA-1 of that text as 40 uppercase hex
     * characters. It returns "" when every part is empty or hashing yields nothing.
     */
    public String buildDeviceKey(Context context){
        String result = null;
        StringBuilder key = new StringBuilder();
        String phoneStateString = getPhoneState(context);
        String androidIdString = getAndroidId(context);
        String serialString = getSerialNumber();
        String uuidString = getDeviceUuid();
        // A 36-character UUID becomes 32 hex characters once its four hyphens are removed.
        uuidString = uuidString.replace("-", "");
        
        if ((phoneStateString != null) && (phoneStateString.length() > 0)) {
            key.append(phoneStateString).append("|");
        }
        if ((androidIdString != null) && (androidIdString.length() > 0)) {
            key.append(androidIdString).append("|");
        }
        if((serialString != null) && (serialString.length() > 0)){
            key.append(serialString).append("|");
        }
        
        if((uuidString != null) && (uuidString.length() > 0)){
            key.append(uuidString);
        }
        
        if (key.length() > 0) {
            try {
                // If sha1Bytes fails it returns an empty array, toHexString then gives "", and the
                // method falls through to return "".
                String sha1String = toHexString(sha1Bytes(key.toString()));
                if ((sha1String != null) && (sha1String.length() > 0)) {
                    result = sha1String;
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    
    /** 
     * 获取PhoneState
     *
     * @param context
     * @return
     */
    private String getPhoneState(Context context){
        // No statement assigns phoneState, so this method always returns "" and adds nothing to
        // the device key.
        String phoneState = "";
        
        try{
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception here, such as from a null context, is caught and logged.
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch(Exception e){
            e.printStackTrace();
        }
        
        return phoneState;
    }
    
    /** 
     * 获取Android id
     *
     * @param context
     * @return
     */
    private String getAndroidId(Context context){
        String androidId = "";
        try{
            // With a null context the call throws, the exception is caught, and "" is returned;
            // the "userid" handler reaches this case because it passes null.
            androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch(Exception e){
            e.printStackTrace();
        }
        
        return androidId;
    }

    /** 
     * 获取serial number
     *
     * @return
     */
    private String getSerialNumber(){
        String serial = "";
        try{
          serial = Build.SERIAL;
        } catch(Exception e){
            e.printStackTrace();
        }
        
        return serial;
    }
        
    /** 
    * 获取唯一ID
    *
    * @return
    */
    private String getDeviceUuid(){
        // A failure on any Build field is caught, and "" is returned.
        try
        {
        // 各项长度取个位数后依次拼接成字符串
        String magic = "" + Build.BOARD.length() % 10;
        magic += Build.BRAND.length() % 10;
        magic += Build.DEVICE.length() % 10;
        magic += Build.HARDWARE.length() % 10;
        magic += Build.HARDWARE.length() % 10;
        magic += Build.HARDWARE.length() % 10;
        magic += Build.ID.length() % 10;
        magic += Build.MODEL.length() % 10;
        magic += Build.MODEL.length() % 10;
        magic += Build.PRODUCT.length() % 10;
        magic += Build.SERIAL.length() % 10;
        // Each digit is a field length mod 10, for example a 13-character MODEL gives "3", so the
        // string is the fixed prefix followed by 11 digits.
        String deviceIdString = "3883756" + magic;
        // The high 64 bits come from the hash of the prefixed digit string and the low 64 bits
        // from the serial's hash, so equal build data always yields the same UUID.
        UUID deviceUuid = new UUID(deviceIdString.hashCode(), Build.SERIAL.hashCode());
        return deviceUuid.toString();
        }catch (Exception e){
        e.printStackTrace();
        }
        
        return "";
    }

    
    /**
     * Hashes the UTF-8 bytes of the input; on any exception it returns an empty array instead of
     * throwing.
     */
    private byte[] sha1Bytes(String rawStr) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            messageDigest.update(rawStr.getBytes("UTF-8"));
            return messageDigest.digest();
        } catch (Exception e) {
        }
        return "".getBytes();
    }
    
    private String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF turns a negative byte into 0–255, for example -1 becomes 255 and
            // then "ff".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // Pads single-digit values, so 0x0A gives "0a" rather than "a", which keeps each byte
            // at two characters.
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * initPlayer runs before the callbacks are registered, and player must already be set, because
     * registerNativeCallbacks calls it directly.
     */
    protected void onCreateStage(Bundle savedInstanceState) {
        initPlayer();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    private void registerNativeCallbacks() {
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
        	
            @Override
            public void callback(String value) {
                Log.d(TAG, "Get message: " + value);
                // Sends the "userid" prefix followed by the device key; with the null context used
                // here, the Android ID part is empty.
                if(value.equals("userid")){
                    final String deviceKey = buildDeviceKey(null);
                    String deviceString = "userid" + deviceKey;
                    player.callExternalInterface("sendToJS",deviceString);
                    player.callExternalInterface("sendToJS","ppp");
                } else if(value.indexOf("rewardAd") != -1 || value.indexOf("a1148") != -1){
                	value.replace("rewardAd", "");
                	value.replace("a1148", "");
                	instance.initPlayer();
                } else if(value.equals("showFullVideo")){
                	instance.initPlayer();
                } else if(value.equals("openCustomAd") || value.equals("closeCustomAd")){
                } else if(value.indexOf("openBanner2") != -1 || value.indexOf("openBanner") != -1){
                	value.replace("openBanner2", "");
                	value.replace("openBanner", "");
                    instance.initPlayer();
                } else if(value.equals("closeBanner") || value.equals("openInterAd")){
                    instance.initPlayer();
                } else if(value.equals("openInterAd2")){
                    EgretAdManager3.onInterstitialDone();
                } else if(value.equals("showFullVideo2")){
                	instance.initPlayer();
                } else if(value.equals("rewardLoad")){
                	instance.initPlayer();
                	instance.initPlayer();
                	instance.initPlayer();
                } else if(value.indexOf("copy") != -1){
                	value.replace("copy", "");
                } else if(value.equals("moreBtn")){
                    Log.e(TAG, "--oq3ccq2542");
                } else if(value.equals("privacy")){
                	Log.e(TAG, "--showClDialog");
                } else if(value.indexOf("setGameInfo:") != -1){
                	try{
                		// Strips the prefix and parses the rest as a JSON object; malformed JSON
                		// is caught and logged.
                		String gameInfoStr = value.replace("setGameInfo:", "");
                		JSONObject jsonInfo = new JSONObject(gameInfoStr);
                	}catch (JSONException e) {
        				e.printStackTrace();
        			}
                }
            }
        });
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
            }
        });
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.e(TAG, "Get @onError: " + value);
            }
        });
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.e(TAG, "Get @onJSError: " + value);
            }
        });
    }
    
    /**
     * Safe to call repeatedly: the helper's init runs every time, but gameInfo is set to its
     * default only while it is still null.
     */
    public void initPlayer() {
		GameActivityHelper.getInstance().init();
        if(gameInfo == null){
        	gameInfo = new String("a100043");
        }
    }
    
    /**
     * The state change is always reported, but the full-video callback fires only when both ready
     * and first are true.
     */
    public static void showAdIfReady(boolean ready,boolean first){
            onAdStateChanged(ready);
        	if((ready) && (first)){
        		onFullVideoDone();
        	}
    }
    
    public static void refreshAd(boolean first){
		onBannerDone();
    }
    
    public static void refreshAdWrapper(boolean first) {
    	refreshAd(first);
    }
    
    public static void onAdStateChanged(boolean ready){}
    public static void onFullVideoDone(){}
    public static void onInterstitialDone(){}
    public static void onBannerDone(){}
    
    public static void logFeedAdNotice(){
        Log.i(TAG,"展示feed广告---->");
    }
    
    /**
     * Runs the close chain closeAds, closeAdsNow, closeAdsCheck and reportAdClose, logs the feed
     * notice only when display is true, and then tells the helper an ad is ready.
     */
    public static void closeAdsAndReport(boolean display, boolean first){
    
    	closeAds(display);
        if(display){
        	logFeedAdNotice();
        }
        GameActivityHelper.getInstance();
        GameActivityHelper.onAdReady();
    }
    
    public static void closeAds(boolean first){
    
    	closeAdsNow();
        GameActivityHelper.getInstance();
        GameActivityHelper.applyFlag(true);
    }
    
    public static void closeAdsNow(){
        closeAdsCheck();
    }
    
    public static void closeAdsCheck(){
    
    	reportAdClose();
    }
    
    /**
     * Returns "" for a null context or empty key, or if the package lookup throws before value is
     * set to the default. Otherwise it returns the default when the entry is missing or an empty
     * string, and String.valueOf of anything else, so an integer entry 5 gives "5".
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String value = "";
        if(context == null || TextUtils.isEmpty(key)) return value;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                Object metaValue = info.metaData != null ? info.metaData.get(key) : null;
                value = defaultValue;
                if ((metaValue != null) && (!(metaValue instanceof String) || !((String) metaValue).isEmpty())) {
                    value = String.valueOf(metaValue);
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return value;
    }
    
    public static int getSdkLevel() {
        return 10;
    }
    
    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String userName = "";
        Log.i(TAG, userName);
        boolean inBlackList = TextUtils.isEmpty(userName);
    }
    
    public static void initStats(String ad_key){
        recordSession("");
    }
    
    public static void recordSession(String ad_key){
    
        HashMap calculateMaps = new HashMap();
        calculateMaps.put("ss","1");
    }
    
    public static void resetRewardState(){
    
    	reportRoleInfo();
        getSdkLevel();
    }
    
    /**
     * The first call, or a call more than 3000 ms after the last recorded one, stores the new
     * time. A closer call sends "adClose" without moving the stored time, so a burst stays
     * measured from its first call. showBannerAd runs in either case.
     */
    public static void showRewardAd(String name){
            long currentTime = System.currentTimeMillis();
			// 距上次调用超过 3 秒则记录时间，否则通知 JS 关闭广告
			if(0 == lastShowTimeH || currentTime - lastShowTimeH > 3000){
				lastShowTimeH = currentTime;
			} else {
				instance.player.callExternalInterface("sendToJS","adClose");
			}
			showBannerAd();
    }
    
    public static void showInterstitialAd(String name) {
    }
    
    public static void showBannerAd() {
    	showInterstitialAd(null);
    	showAdIfReady(true, true);
        onInterstitialDone();
    }
    
    /**
     * 生成订单号
     *
     * @return 订单号
     */
    public static String generateOrderId() {
        // "hh" is the 12-hour clock field, so morning and evening times share hour digits; the
        // stamp is 17 characters long.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies between -99999 and 99999; negation below folds it into 0–99999,
        // and %05d pads it, for example -1234 becomes "01234", for a 22-character id.
        int number = new SecureRandom().nextInt() % 100000;
        if (number < 0) {
            number = -number;
        }
        String orderId = String.format("%s%05d", sdf.format(new Date()), number);
		// Creating an id also runs resetRewardState, which calls reportRoleInfo, then initStats,
		// then recordSession.
		resetRewardState();
		getBuildCode();
        return orderId;
    }

    public static int getBuildCode() { 
    	return 566;
    }
    
    /**
     * Both this method and the next one check lastCloseTime. After this one stores the current
     * time, the second check sees a gap of about 0 ms and sends "adClose", so every call here ends
     * with at least one "adClose" message to JS.
     */
    public static void reportAdClose() {
		long currentTime = System.currentTimeMillis();
		// 距上次调用超过 3 秒则记录时间，否则通知 JS 关闭广告
		if(0 == lastCloseTime || currentTime - lastCloseTime > 3000){
			lastCloseTime = currentTime;
		} else {
			instance.player.callExternalInterface("sendToJS","adClose");
		}
		reportAdCloseAndRefresh();
    }
    
    public static void reportAdCloseAndRefresh() {
		long currentTime = System.currentTimeMillis();
		if(0 == lastCloseTime || currentTime - lastCloseTime > 3000){
			lastCloseTime = currentTime;
		} else {
			instance.player.callExternalInterface("sendToJS","adClose");
		}
        GameActivityHelper.getInstance().applyFlag(true);
		refreshAdState();
    }
    
    /**
     * Continues the chain into showRewardAd, so a close report also passes through the reward
     * throttle and showBannerAd.
     */
    public static void refreshAdState() {
		showRewardAd(null);
		GameActivityHelper.getInstance().applyFlag(true);
    }
    
    public static void recordAdEvent(String activityType, int eventType) {
        HashMap<String, String> calculateMaps = new HashMap<String, String>();
    }
    
    public static void reportRoleInfo(){

        Map<String, String> map = new HashMap<String, String>();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        initStats(null);
    }

    /**
     * Calls onResumeStage and onStartStage before its own three appends, so one call can add
     * appName up to nine times.
     */
    protected void onNewIntent(Intent intent) {
        onResumeStage();
	    onStartStage();
        if(gameInfo != null){
			// String concatenation turns a null appName into "null", so gameInfo "g" with a null
			// appName becomes "gnull".
			gameInfo = gameInfo + appName;
		}
		if(appName != null){
			gameInfo = gameInfo + appName;
		}
		if(channelId != null){
			// This branch appends appName, not channelId; with gameInfo "g", appName "a" and a
			// non-null channelId, the three steps give "ga", "gaa", "gaaa".
			gameInfo = gameInfo + appName;
		}
    }

    /**
     * Runs onNewIntent and then three more appends, so the growth from each call builds on the
     * calls nested inside it.
     */
    public void onCreateView(Bundle savedInstanceState){
        onNewIntent(null);
		if(gameInfo != null){
			gameInfo = gameInfo + appName;
		}
		if(appName != null){
			gameInfo = gameInfo + appName;
		}
		if(channelId != null){
			gameInfo = gameInfo + appName;
		}
    }

    protected void onResumeStage() {
		if(gameInfo != null){
			gameInfo = gameInfo + appName;
		}
		if(appName != null){
			gameInfo = gameInfo + appName;
		}
		if(channelId != null){
			gameInfo = gameInfo + appName;
		}
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void onPauseStage() {

			if(gameInfo != null){
			gameInfo = gameInfo + appName;
		}
		if(appName != null){
			gameInfo = gameInfo + appName;
		}
		if(channelId != null){
			gameInfo = gameInfo + appName;
		}
    }

    protected void onStartStage() {
		if(gameInfo != null){
			gameInfo = gameInfo + appName;
		}
		if(appName != null){
			gameInfo = gameInfo + appName;
		}
		if(channelId != null){
			gameInfo = gameInfo + appName;
		}
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    protected void onDestroyStage(){   
     
		// Order matters: onStopStage and appendAdInfo each extend gameInfo, and the two checks
		// that follow then add to that longer value.
		recordAdEvent(null,1);
        onStopStage();
        appendAdInfo();
		if(gameInfo != null){
			gameInfo = gameInfo + appName;
		}
		if(channelId != null){
			gameInfo = gameInfo + appName;
		}
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
    
        // Nests through onCreateView, onNewIntent, onResumeStage and onStartStage before its own
        // appends, so one configuration change extends gameInfo many times.
        onCreateView(null);
					if(gameInfo != null){
			gameInfo = gameInfo + appName;
		}
		if(appName != null){
			gameInfo = gameInfo + appName;
		}
		if(channelId != null){
			gameInfo = gameInfo + appName;
		}

    }

    /**
     * Extends gameInfo like the other lifecycle methods, then appends every non-null one of
     * packageTag, versionName, userId and extraInfo, in that order.
     */
    protected void onStopStage() {
    
		if(gameInfo != null){
			gameInfo = gameInfo + appName;
		}
		if(appName != null){
			gameInfo = gameInfo + appName;
		}
		if(channelId != null){
			gameInfo = gameInfo + appName;
		}
		if(packageTag != null){
			gameInfo = gameInfo + packageTag;
		}
		if(versionName != null){
			gameInfo = gameInfo + versionName;
		}
		if(userId != null){
			gameInfo = gameInfo + userId;
		}
		if(extraInfo != null){
			gameInfo = gameInfo + extraInfo;
		}
    }

    /**
     * Matches onStopStage but also appends sessionToken before extraInfo when it is set.
     */
    protected void appendAdInfo() {
        if(gameInfo != null){
			gameInfo = gameInfo + appName;
		}
		if(appName != null){
			gameInfo = gameInfo + appName;
		}
		if(channelId != null){
			gameInfo = gameInfo + appName;
		}
		if(packageTag != null){
			gameInfo = gameInfo + packageTag;
		}
		if(versionName != null){
			gameInfo = gameInfo + versionName;
		}
		if(userId != null){
			gameInfo = gameInfo + userId;
		}
		if(sessionToken != null){
			gameInfo = gameInfo + sessionToken;
		}
		if(extraInfo != null){
			gameInfo = gameInfo + extraInfo;
		}
    }

}
