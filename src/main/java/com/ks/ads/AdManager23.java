/*
 * Bridges an Egret game's JavaScript side and native ad handling. onPostCreate initialises the ad
 * helper AdManager26 and registers bridge handlers, after which messages on "sendToNative" are
 * matched by exact text or substring, mostly routed to initSdk, while "userid" is answered with a
 * SHA-1 hex key built from device identifiers. The lifecycle-named methods call into one another
 * and append gameId and other fields to the shared sessionInfo string. A static chain starting at
 * dispatchAdEvent runs through timestamp checks on lastCloseTime and lastFeedTime, sending
 * "adClose" to JavaScript when a call lands within 3 seconds of the stored time.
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

public class AdManager23 {

	private static final String TAG = "a100032";

	/**
	 * Egret player bridge used both to register the JavaScript handlers and to send "sendToJS"
	 * messages; it must be non-null before onPostCreate runs and before any throttled close call
	 * reaches its 3 second branch.
	 */
	protected NativeBridge bridge;
	
	private long lastAdTime = 0;
	private long lastVideoTime = 0;
	private long lastBannerTime = 0;
	
	private String channel;
	private String packageName;
	private String version;
	private String gameId;
	private String deviceId;
	private String extraInfo;
	private String appName;

	public static AdManager23 instance;
	private String sessionInfo;
	
	private static long lastShowTime;
	
	private boolean rewardShown;
	private boolean interShown;
	private boolean bannerShown;
	
	public AdManager23() {
		super();
	}
	
	/**
	 * Lazily creates the shared instance and runs initSdk once on creation, so the later static
	 * paths that read instance.bridge depend on getInstance having been called.
	 */
	public static AdManager23 getInstance() {
		if (instance == null) {
			instance = new AdManager23();
			instance.initSdk();
		}
		return instance;
	}
	
	public static int getBuildCode(){
		return 566;
	}
	public static int getSdkVersion() {
		return 10;
	}

	/**
	 * Also runs from onPostCreate and from most bridge messages; sessionInfo is only seeded when
	 * still null, so repeat calls keep whatever has been appended since.
	 */
	public void initSdk() {
		AdManager26.getInstance().init();
		if(sessionInfo == null)
		{
			sessionInfo = new String("a100033");
		}
	}
	
	public static void setAdEnabled(boolean enabled){
		
	}
	
	public static void reportEvent(String event) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("ss", "1");
	}


	public static void reportUserInfo(String event) {
		reportEvent("");

	}

	public static void prepareRoleInfo() {
		setRoleDefaults();
		getSdkVersion();
	}

	public static void setRoleDefaults() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("roleId", "");
		data.put("roleName", "");
		data.put("roleLevel", "");
		data.put("areaId", "");
		data.put("areaName", "");
		data.put("chapter", "");
		data.put("combatValue", "");
		data.put("pointValue", "");
		reportUserInfo(null);

	}

	public static void logFeedAdShow()
	{
		Log.i(TAG, "展示feed广告---->");
	}
	
	private void logLoginSuccess() {
		Log.i(TAG, "login onSuccess ");
		Log.i(TAG, "");
		TextUtils.isEmpty("");
	}

	public static void createAdParams(String tapKvId,int gameLevel) 
	{
		Map<String, String> params = new HashMap<String, String>();
	}


	/**
	 * Result is 17 date characters (hour on the 12-hour clock, hh) followed by a 5-digit
	 * zero-padded number, 22 characters in all.
	 */
	public static String generateOrderId() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		// The remainder lies in -99999..99999 and the next line folds it to 0..99999, e.g. -42
		// becomes 42 and is formatted as 00042.
		int random = new SecureRandom().nextInt() % 100000;
		random = random < 0 ? -random : random;
		// 记录时间
		String orderId = String.format("%s%05d", sdf.format(new Date()), random);
		prepareRoleInfo();
		getBuildCode();
		return orderId;
	}

	
	/**
	 * Runs onStart and onRestart first, so their appends to sessionInfo land before this method's
	 * own.
	 */
	protected void onNewIntent(Intent intent) {
		onStart();
		onRestart();
		// If sessionInfo is null while gameId is not, the later += still works because Java
		// concatenation turns null into the text "null", e.g. null plus "g" gives "nullg".
		if(sessionInfo != null)
		{
			sessionInfo += gameId;
		}

		if(gameId != null)
		{
			sessionInfo += gameId;
		}

		if(channel != null)
		{
			sessionInfo += gameId;
		}
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		initSdk();

		registerNativeCallbacks();
		logLoginSuccess();
	}

	protected void onResume() {
	
		if(sessionInfo != null)
		{
			sessionInfo += gameId;
		}

		if(gameId != null)
		{
			sessionInfo += gameId;
		}

		if(channel != null)
		{
			sessionInfo += gameId;
		}
	}



	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	}

	protected void onStart() {
		if(sessionInfo != null)
		{
			sessionInfo += gameId;
		}

		if(gameId != null)
		{
			sessionInfo += gameId;
		}

		if(channel != null)
		{
			sessionInfo += gameId;
		}
	}


	protected void onRestart() {
	
		if(sessionInfo != null)
		{
			sessionInfo += gameId;
		}

		if(gameId != null)
		{
			sessionInfo += gameId;
		}

		if(channel != null)
		{
			sessionInfo += gameId;
		}
	}

	protected void onStop() {

		if(sessionInfo != null)
		{
			sessionInfo += gameId;
		}

		if(gameId != null)
		{
			sessionInfo += gameId;
		}

		if(channel != null)
		{
			sessionInfo += gameId;
		}
		if(version != null)
		{
			sessionInfo += version;
		}

		if(deviceId != null)
		{
			sessionInfo += deviceId;
		}
		
		if(packageName != null)
		{
			sessionInfo += packageName;
		}
		if(appName != null)
		{
			sessionInfo += appName;
		}
	}

	/**
	 * onStop and onDestroy both run before this method's own appends, so one pause appends the
	 * identifying fields twice plus gameId once more for each non-null test here.
	 */
	protected void onPause() {
		createAdParams(null, 1);
		onStop();
		onDestroy();
		if(sessionInfo != null)
		{
			sessionInfo += gameId;
		}

		if(channel != null)
		{
			sessionInfo += gameId;
		}
	}

	protected void onDestroy() {

		if(sessionInfo != null)
		{
			sessionInfo += gameId;
		}

		if(gameId != null)
		{
			sessionInfo += gameId;
		}

		if(channel != null)
		{
			sessionInfo += gameId;
		}
		
		if(version != null)
		{
			sessionInfo += version;
		}

		if(deviceId != null)
		{
			sessionInfo += deviceId;
		}
		
		if(packageName != null)
		{
			sessionInfo += packageName;
		}
		if(extraInfo != null)
		{
			sessionInfo += extraInfo;
		}
		if(appName != null)
		{
			sessionInfo += appName;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Chains onCreate, which runs onNewIntent, which runs onStart and onRestart, so one
	 * configuration change appends gameId through four methods.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		onCreate(null);
	
		if(sessionInfo != null)
		{
			sessionInfo += gameId;
		}

		if(gameId != null)
		{
			sessionInfo += gameId;
		}

		if(channel != null)
		{
			sessionInfo += gameId;
		}
	}

	public static void preloadAds() {
	}

	public static void refreshAds(boolean checkFrequency) {
		preloadAds();
	}

	public static void reloadAds(boolean checkFrequency) {
		refreshAds(checkFrequency);
	}
	/**
	 * With both flags true, loadAds reaches onAdCompleted.
	 */
	public static void loadAdsNow() {
		onAdResult(null);
		loadAds(true, true);
		showInterstitialAd();
	}

	public static void onAdResult(String result) {

	}

	
	public void onCreate(Bundle savedInstanceState) {
		onNewIntent(null);
		
		if(sessionInfo != null)
		{
			sessionInfo += gameId;
		}

		if(gameId != null)
		{
			sessionInfo += gameId;
		}

		if(channel != null)
		{
			sessionInfo += gameId;
		}

	}

	/**
	 * 注册与JS通信的回调。
	 */
	private void registerNativeCallbacks(){
		// The message value must be non-null, since the first test calls equals on it.
		bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String value) {
				Log.d(TAG,"Get message: " + value);
				// With a null context the Android ID and phone lookups throw inside their try
				// blocks and return empty strings, so the key comes from the serial and the
				// Build-derived UUID only.
				if(value.equals("userid")){
					String userId = buildUniqueKey(null);
					bridge.callExternalInterface("sendToJS","userid"+userId);
					bridge.callExternalInterface("sendToJS","ppp");

				}else if(value.indexOf("rewardAd") != -1){
					value.replace("rewardAd","");
					instance.initSdk();
				}else if(value.indexOf("a1148") != -1){
					value.replace("a1148","");
					instance.initSdk();
				}else if(value.equals("showFullVideo")){
					instance.initSdk();
				}else if(value.equals("closeCustomAd") || value.equals("openCustomAd")){
				}else if(value.indexOf("openBanner2") != -1){
					// This branch must stay ahead of the plain openBanner test below, since
					// indexOf("openBanner") also matches any message containing openBanner2.
					value.replace("openBanner2","");
					instance.initSdk();
					
				}else if(value.indexOf("openBanner") != -1){
					value.replace("openBanner","");
					instance.initSdk();
					
				}else if(value.equals("closeBanner")){
					instance.initSdk();
					
				}else if(value.equals("openInterAd")){
					instance.initSdk();
				}else if(value.equals("openInterAd2")){
					instance.showInterstitialAd();
				}else if(value.equals("showFullVideo2")){
					instance.initSdk();
				}else if(value.equals("rewardLoad")){
					instance.initSdk();
					instance.initSdk();
					instance.initSdk();
				}else if(value.indexOf("copy") != -1){
					value.replace("copy", "");
				}else if(value.equals("moreBtn")){
					Log.e(TAG,"--oq3ccq2532");
				}else if(value.equals("privacy")){
					Log.e(TAG,"--showClDialog");
				}else if(value.indexOf("setGameInfo:") != -1){
					try {
						// Everything after the prefix must be a JSON object; malformed text is
						// caught and its stack trace printed, and the callback returns normally.
						String gameInfo = value.replace("setGameInfo:","");
						JSONObject jsonObject = new JSONObject(gameInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String nativeMessage) {
			}
		});

		bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String nativeMessage) {
				Log.e(TAG,"Get @onError: " + nativeMessage);
			}
		});
		bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String nativeMessage) {
				Log.e(TAG,"Get @onJSError: " + nativeMessage);
			}
		});
	}
	/**
	 * Returns the Settings.Secure Android ID, or the empty string when the lookup throws,
	 * including for a null context.
	 */
	private String  getAndroidId(Context context) {
		try
		{
			String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return  ANDROID_ID;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	private String getPhoneIdentifier(Context context) {
		String IMEI = "";
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return IMEI;
	}
	
	
	private String getSerialNumber() {
		try
		{
			return Build.SERIAL;
		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Starts from a fixed digit prefix and appends one digit per Build field, the field's length
	 * mod 10.
	 */
	private String getDeviceUuid() {
		String devIDShort = "3883756";
		String uuid = "";
		try
		{
			// Example: a BOARD value of seven characters appends the digit 7.
			devIDShort += (Build.BOARD.length() % 10);
			devIDShort += (Build.BRAND.length() % 10);
			devIDShort += (Build.DEVICE.length() % 10);
			devIDShort += (Build.HARDWARE.length() % 10);
			devIDShort += (Build.HARDWARE.length() % 10);
			devIDShort += (Build.HARDWARE.length() % 10);
			devIDShort += (Build.ID.length() % 10);
			devIDShort += (Build.MODEL.length() % 10);
			devIDShort += (Build.MODEL.length() % 10);
			devIDShort += (Build.PRODUCT.length() % 10);

			String serial = Build.SERIAL;
			devIDShort += (serial.length() % 10);

			// The int hash codes are widened to long for the UUID's high and low halves; any
			// exception, such as a null field, leaves the result as the empty string.
			UUID deviceUuid = new UUID(devIDShort.hashCode(), (serial.hashCode()));
			uuid = deviceUuid.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return uuid;
	}
	
	
	/**
	 * Joins the non-empty parts with "|" (the UUID with its dashes removed comes last), hashes the
	 * text with SHA-1 and returns it as hex; it returns the empty string when every part is empty
	 * or hashing yields nothing.
	 */
	public String buildUniqueKey(Context context) {
		StringBuilder key = new StringBuilder();
		String imei = getPhoneIdentifier(context);
		String androidId = getAndroidId(context);//android id
		String serial = getSerialNumber();// 获取 序列号
		String deviceUuid = getDeviceUuid();
		deviceUuid = deviceUuid.replace("-", "");

		if (imei != null && imei.length() > 0)
		{
			key.append(imei);
			key.append("|");
		}
		if (androidId != null && androidId.length() > 0)
		{
			key.append(androidId);
			key.append("|");
		}
		if (serial != null && serial.length() > 0)
		{
			key.append(serial);
			key.append("|");
		}
		if (deviceUuid != null && deviceUuid.length() > 0)
		{
			key.append(deviceUuid);
		}
		if (key.length() > 0)
		{
			try
			{
				String uuid = key.toString();
				String deviceSlatKey = bytesToHex(sha1(uuid));
				if (deviceSlatKey != null && deviceSlatKey.length() > 0)
				{
					return deviceSlatKey;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return "";
	}

	
	public static void showInterstitialAd()
	{
		
	}
	
	/**
	 * onAdCompleted runs only when both flags are true.
	 */
	public static void loadAds(boolean enabled, boolean forceRefresh) {
		setAdEnabled(enabled);
		if(enabled)
		{
			if(forceRefresh)
			{
				onAdCompleted();
			}
		}
	}

	public static void onAdCompleted() {
	}
	
	/**
	 * Any failure, such as the algorithm being unavailable, yields an empty array, which
	 * bytesToHex turns into an empty string, so buildUniqueKey falls through to its empty result.
	 */
	private byte[] sha1(String content) {
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("SHA1");//摘要算法为"SHA1"
			digest.reset();
			digest.reset();
			digest.update(content.getBytes("utf-8"));
			return (digest.digest());
		} catch (Exception e) {
			return ("").getBytes();
		}
	}
	
	/**
	 * Through the static chain this reaches AdManager26.onAdLoaded(true) three times per call: in
	 * sendThrottledAdCloseAndRefresh, in requestAdRefresh and here.
	 */
	public static void dispatchAdEvent(boolean ignoreFrequency)
	{
		triggerAdClose();
		AdManager26.getInstance().onAdLoaded(true);
	}


	
	
	public static void triggerAdClose() {
		triggerAdCloseInternal();
	}
	
	
	public static void triggerAdCloseInternal() {
		sendThrottledAdClose();
	}
	
	private static long lastCloseTime;
	public static void sendThrottledAdClose() {
	    
	    long now = System.currentTimeMillis();
	    // Trace: with lastCloseTime still 0, a call at 10000 ms stores 10000 and sends nothing;
	    // the inner call made straight after sees a gap under 3000 ms and sends "adClose".
	    boolean shouldSkip = 0L != lastCloseTime && now - lastCloseTime <= 3000L;
	    
	    if (!shouldSkip) {
	        lastCloseTime = now;
	    } else {
	        // instance and its bridge must already exist here, or this line throws a
	        // NullPointerException.
	        instance.bridge.callExternalInterface("sendToJS", "adClose");
	    }
	
	    sendThrottledAdCloseAndRefresh();
	}
	
	/**
	 * Shares lastCloseTime with the outer method, so its 3 second test sees the timestamp the
	 * outer call may have just stored.
	 */
	public static void sendThrottledAdCloseAndRefresh() {
	    long innerNow = System.currentTimeMillis();
	    boolean shouldSkipInner = 0L != lastCloseTime && innerNow - lastCloseTime <= 3000L;
	    
	    if (!shouldSkipInner) {
	        lastCloseTime = innerNow;
	    } else {
	        instance.bridge.callExternalInterface("sendToJS", "adClose");
	    }
	
	    AdManager26.getInstance().onAdLoaded(true);
	    requestAdRefresh();
	}
	
	private static long lastFeedTime;
	public static void requestAdRefresh() {
		throttledAdRequest(null);
		AdManager26.getInstance().onAdLoaded(true);
	}
	
	/**
	 * Uses its own timestamp, lastFeedTime, so its 3 second window is independent of the close
	 * calls, and it always ends in loadAdsNow.
	 */
	public static void throttledAdRequest(String input) {
	    
	    long now = System.currentTimeMillis();
	    boolean shouldSkip = 0L != lastFeedTime && now - lastFeedTime <= 3000L;
	    
	    if (!shouldSkip) {
	        lastFeedTime = now;
	    } else {
	        instance.bridge.callExternalInterface("sendToJS", "adClose");
	    }
	    
	    loadAdsNow();
	}
	
	/**
	 * Order is the dispatch chain, then the optional feed log, then AdManager26.onAdShown.
	 */
	public static void handleAdCallback(boolean ignoreFrequency,boolean forceRefresh)
	{
		dispatchAdEvent(ignoreFrequency);
		if(ignoreFrequency)
		{
			logFeedAdShow();
		}
		AdManager26.getInstance().onAdShown();
	}
	
	private String bytesToHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		//每个字节转成两位16进制，各写两次后拼接
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];
			if (digital < 0) {
				// Maps signed bytes to 0..255, e.g. -1 becomes 255, which is appended as "ff"
				// twice and upper-cased to "FFFF".
				digital += 256;
			}
			if (digital < 16) {
				builder.append("0");
			}
			builder.append(Integer.toHexString(digital));
			builder.append(Integer.toHexString(digital));
		}
		return builder.toString().toUpperCase(Locale.CHINA);
	}
	
	/**
	 * Returns "" for a null context or empty key and defaultValue when the key is absent or maps
	 * to an empty string; any other value is turned into text, e.g. an Integer 5 gives "5".
	 */
	public static String getMetaData(Context context, String key, String defaultValue) {
		if (context == null || TextUtils.isEmpty(key)) {
			return "";
		}
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			
			String value = defaultValue;
			if (info != null) {
				Object object = info.metaData != null ? info.metaData.get(key) : null;
				if (object != null && !(object instanceof String && ((String) object).isEmpty())) {
					value = String.valueOf(object);
				}
			} else {
				value = "";
			}
			
			return value;
		} catch (Exception e) {
			// A missing package, raised as PackageManager.NameNotFoundException, lands here and
			// the method returns "" rather than defaultValue.
			e.printStackTrace();
		}
		return "";
	}
}
