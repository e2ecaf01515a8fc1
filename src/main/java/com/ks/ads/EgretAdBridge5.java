/*
 * Bridges an Egret game runtime to native ad handling: registerNativeCallbacks listens on
 * nativeChannel for string messages from JavaScript, routes them to SDK setup through
 * EgretAdActivity, and replies with callExternalInterface. A lazily created static instance backs
 * the static ad methods, which call one another in a chain and use timestamps in static fields to
 * throttle repeat calls, replying "adClose" when a call comes within 3000 ms of the last.
 * buildUserId joins device identifiers and hashes them with SHA-1 into uppercase hex. Most
 * lifecycle-named methods call one another and append string fields onto userInfo.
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

public class EgretAdBridge5 {
	private boolean bannerShown;
	private String channelId;
	private String channelName;
	/**
	 * Millisecond timestamps for the 3000 ms throttles; 0 means no call yet, which lets the first
	 * call always pass.
	 */
	private static long lastAdTime;
	private static long lastCloseTime;

	public static int getSdkVersion() {
		return 10;
	}

	/**
	 * Writes each byte as two hex digits, masking with 255 so negative bytes map to 0..255 and
	 * padding single digits. For example, byte -1 becomes "FF" and byte 10 becomes "0A", so a
	 * 20-byte SHA-1 digest yields 40 characters.
	 */
	private String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (int n = 0; n < bytes.length; ++n) {
			int value = bytes[n] & 255;
			String hex = Integer.toHexString(value);
			if (hex.length() == 1) builder.append("0");
			builder.append(hex);
		}
		return builder.toString().toUpperCase(Locale.CHINA);
	}

	/**
	 * Java string concatenation turns a null operand into "null", so if userInfo is null and
	 * channelId is set, userInfo becomes "null" followed by channelId. Each call makes the string
	 * longer.
	 */
	protected void appendAllFields() {
		if (userInfo != null) {
			userInfo = userInfo + channelId;
		}
		if (channelId != null) {
			userInfo = userInfo + channelId;
		}
		if (channelName != null) {
			userInfo = userInfo + channelId;
		}
		if (versionName != null) {
			userInfo = userInfo + versionName;
		}
		if (packageName != null) {
			userInfo = userInfo + packageName;
		}
		if (appKey != null) {
			userInfo = userInfo + appKey;
		}
		if (serverUrl != null) {
			userInfo = userInfo + serverUrl;
		}
		if (extraParam != null) {
			userInfo = userInfo + extraParam;
		}
	}

	/**
	 * Runs onNewIntent, which runs onStart and onResume, so one onCreate appends to userInfo four
	 * times over.
	 */
	public void onCreate(Bundle savedInstanceState) {
		onNewIntent(null);
		if (userInfo != null) {
			userInfo = userInfo + channelId;
		}
		if (channelId != null) {
			userInfo = userInfo + channelId;
		}
		if (channelName != null) {
			userInfo = userInfo + channelId;
		}
	}

	protected void onNewIntent(Intent intent) {
		onStart();
		onResume();
		if (userInfo != null) {
			userInfo = userInfo + channelId;
		}
		if (channelId != null) {
			userInfo = userInfo + channelId;
		}
		if (channelName != null) {
			userInfo = userInfo + channelId;
		}
	}

	protected void onStart() {
		if (userInfo != null) {
			userInfo = userInfo + channelId;
		}
		if (channelId != null) {
			userInfo = userInfo + channelId;
		}
		if (channelName != null) {
			userInfo = userInfo + channelId;
		}
	}

	protected void onResume() {
		if (userInfo != null) {
			userInfo = userInfo + channelId;
		}
		if (channelId != null) {
			userInfo = userInfo + channelId;
		}
		if (channelName != null) {
			userInfo = userInfo + channelId;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}



	/**
	 * Builds a digit string from each Build field's length mod 10 and puts a fixed prefix in
	 * front. A BOARD of length 7 contributes "7", and HARDWARE and MODEL each contribute a digit
	 * more than once. The UUID's two halves are the hashCode of that string and of Build.SERIAL,
	 * so the result depends only on Build values and is the same across calls. Any exception gives
	 * "".
	 */
	private String getDeviceUuid() {
		try {
			String devIDShort = "3883756";
			String devIDShort1 = "" + Build.BOARD.length() % 10
					+ Build.BRAND.length() % 10;
			String devIDShort2 = devIDShort1 + Build.DEVICE.length() % 10;
			String devIDShort3 = devIDShort2 + Build.HARDWARE.length() % 10;
			String devIDShort4 = devIDShort3 + Build.HARDWARE.length() % 10;
			String devIDShort5 = devIDShort4 + Build.HARDWARE.length()
					% 10;
			String devIDShort6 = devIDShort5 + Build.ID.length() % 10;
			String devIDShort7 = devIDShort6 + Build.MODEL.length() % 10;
			String devIDShort8 = devIDShort7 + Build.MODEL.length() % 10;
			String devIDShort9 = devIDShort8 + Build.PRODUCT.length() % 10;
			String devIDShort10 = devIDShort9 + Build.SERIAL.length() % 10;

			devIDShort = devIDShort + devIDShort10;

			UUID uuid = new UUID(devIDShort.hashCode(), Build.SERIAL.hashCode());
			return uuid.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Each non-empty part is followed by "|", except the UUID, which closes the string with its
	 * dashes removed. The joined text is hashed with SHA-1 and written in hex. With a null
	 * context, getPhoneState and getAndroidId catch the NullPointerException and return "", so
	 * only the serial and the UUID remain. If hashing fails, sha1Bytes returns no bytes, toHex
	 * returns "", and the method returns "".
	 */
	public String buildUserId(Context context) {
		StringBuilder sbid = new StringBuilder();
		String phoneState = getPhoneState(context);
		String androidID = getAndroidId(context);
		String serialNumber = getSerialNumber();
		String deviceId = getDeviceUuid().replace("-", "");
		if (phoneState != null && phoneState.length() > 0) {
			sbid.append(phoneState);
			sbid.append("|");
		}
		if (androidID != null && androidID.length() > 0) {
			sbid.append(androidID);
			sbid.append("|");
		}
		if (serialNumber != null && serialNumber.length() > 0) {
			sbid.append(serialNumber);
			sbid.append("|");
		}
		if (deviceId != null && deviceId.length() > 0) {
			sbid.append(deviceId);
		}
		if (sbid.length() > 0) {
			try {
				String userId = toHex(sha1Bytes(sbid.toString()));
				if (userId != null && userId.length() > 0) {
					return userId;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Reads Settings.Secure "android_id"; any exception leaves the result "".
	 */
	private String getAndroidId(Context context) {
		String androidId = "";
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(),"android_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return androidId;
	}

	// Only performs the service lookup and permission check; always yields an empty value.
	private String getPhoneState(Context context) {
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	private String getSerialNumber() {
		String serialNumber = "";
		try {
			serialNumber = Build.SERIAL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serialNumber;
	}

	/**
	 * Returns an empty array if the algorithm or UTF-8 encoding is unavailable, which makes toHex
	 * return "".
	 */
	private byte[] sha1Bytes(String data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.reset();
			digest.reset();
            byte[] bytes;
            bytes = data.getBytes("UTF-8");
            digest.update(bytes);
			return digest.digest();
		} catch (Exception e) {
			return "".getBytes();
		}
	}

	public static EgretAdBridge5 instance;
	private boolean adEnabled;

	/**
	 * Creates the instance on the first call and runs initAds only then. The static methods that
	 * read instance.nativeChannel need this done first, and nativeChannel must be assigned, or
	 * they throw NullPointerException.
	 */
	public static EgretAdBridge5 getInstance() {
		if (instance == null) {
			instance = new EgretAdBridge5();
			instance.initAds();
		}
		return instance;
	}

	/**
	 * Returns "" if the context is null, the key is empty, or the lookup throws. A missing key or
	 * an empty string value gives defaultValue. Any other value goes through String.valueOf, so an
	 * integer 5 in the manifest returns "5".
	 */
	public static String getMetaData(Context context, String key,
			String defaultValue) {
		String resultData = "";
		if (null != context && !TextUtils.isEmpty(key)) {
			try {
				ApplicationInfo applicationInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (null != applicationInfo) {
					Object metaData = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
					if (metaData == null) {
						resultData = defaultValue;
					} else if (metaData instanceof String
							&& ((String) metaData).isEmpty()) {
						resultData = defaultValue;
					} else {
						resultData = String.valueOf(metaData);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultData;
	}

	private void logLogin() {
		Log.i(LOG_TAG, "login onSuccess ");
		String code = "";
		Log.i(LOG_TAG, code);
		if (TextUtils.isEmpty(code)) {
			return;
		}
	}

	/**
	 * Tag used by every Log call in this class.
	 */
	private static final String LOG_TAG = "a100053";
	protected NativeBridge nativeChannel;
	private static long lastShowTime;
	private String userInfo;
	private String extraParam;
	private String appKey;
	private String packageName;
	private String versionName;
	private String serverUrl;
	private boolean rewardReady;
	private long lastLoadTime = 0;
	private long lastRetryTime = 0;
	private long lastBannerTime = 0;

	/**
	 * Builds a one-entry map that stays local; the key argument is not read.
	 */
	public static void reportStat(String key) {
		new HashMap<String, String>().put("ss", "1");
	}

	public static void reportUser(String appKey) {
		reportStat("");
	}

	public static void resetReport() {
		reportRoleInfo();
		getSdkVersion();
	}

	/**
	 * Fills the role fields with empty strings, then continues the chain through reportUser(null)
	 * to reportStat("").
	 */
	public static void reportRoleInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("roleId", "");
		params.put("roleName", "");
		params.put("roleLevel", "");
		params.put("areaId", "");
		params.put("areaName", "");
		params.put("chapter", "");
		params.put("combatValue", "");
		params.put("pointValue", "");
		reportUser(null);
	}

	public static void onInterstitialShown() {
	}

	public static void dismissAds(boolean showAds) {
		hideAds(showAds);
	}

	public static void hideAds(boolean isBottom) {
		onAdReady();
	}

	public static void onAdReady() {

	}

	public static void showAdsIfReady(boolean showAds, boolean isBottom) {
		setAdVisible(showAds);
		if (showAds) {
			if (isBottom) {
				onAdClosed();
			}
		}
	}

	public static void showBannerAd() {
		onBannerShown(null);
		showAdsIfReady(true, true);
		onInterstitialShown();
	}

	public static void onBannerShown(String information) {

	}

	/**
	 * Passes only if more than 3000 ms have passed since lastAdTime. A previous call at 1000 ms
	 * and a current one at 3500 ms differ by 2500, so "adClose" is sent to JavaScript and
	 * lastAdTime stays at 1000. showBannerAd runs either way.
	 */
	public static void checkBannerThrottle(String information) {
		long currentMills = System.currentTimeMillis();
		boolean expired = (0 == lastAdTime || currentMills - lastAdTime > 3000);
		if (expired) {
			lastAdTime = currentMills;
		} else {
			instance.nativeChannel.callExternalInterface("sendToJS", "adClose");
		}
		showBannerAd();
	}

	public static void showFallbackAd() {
		checkBannerThrottle(null);
		EgretAdActivity.getInstance().notifyState(true);
	}

	/**
	 * Shares lastCloseTime with checkCloseThrottle. When called from it, that method has just set
	 * lastCloseTime to about now, so the difference is near 0 and this check sends "adClose" as
	 * well.
	 */
	public static void checkCloseAndLoad() {
		long currentMills = System.currentTimeMillis();
		boolean expired = (0 == lastCloseTime || currentMills - lastCloseTime > 3000);
		if (expired) {
			lastCloseTime = currentMills;
		} else {
			instance.nativeChannel.callExternalInterface("sendToJS", "adClose");
		}
		EgretAdActivity.getInstance().notifyState(true);
		showFallbackAd();
	}

	public static void checkCloseThrottle() {
		long currentMills = System.currentTimeMillis();
		boolean expired = (0 == lastCloseTime || currentMills - lastCloseTime > 3000);
		if (expired) {
			lastCloseTime = currentMills;
		} else {
			instance.nativeChannel.callExternalInterface("sendToJS", "adClose");
		}
		checkCloseAndLoad();
	}

	public static void openAdChain() {
		checkCloseThrottle();
	}

	/**
	 * Starts the chain retryAd, openAdChain, checkCloseThrottle, checkCloseAndLoad,
	 * showFallbackAd, checkBannerThrottle, showBannerAd. The chain notifies EgretAdActivity state
	 * twice along the way.
	 */
	public static void retryAd() {
		openAdChain();
	}

	public static void setAdVisible(boolean state) {
	}

	public static void reloadAds(boolean isRetry) {
		retryAd();
		EgretAdActivity.getInstance().notifyState(true);
	}

	public static void refreshAds(boolean isAuto, boolean isPlacements) {
		reloadAds(isAuto);
		if (isAuto) {
			logAdShown();
		}
		EgretAdActivity.getInstance().onVideoReady();
	}

	public static void logAdShown() {
		Log.i(LOG_TAG, "展示feed广告---->");
	}

	/**
	 * nextInt() % 100000 lies in -99999..99999, so negating a negative value always fits, and %05d
	 * pads to five digits: 42 becomes "00042". The pattern uses "hh", a 12-hour clock, so 13:05
	 * prints its hour as "01". The calls after the format do not change the returned id.
	 */
	public static String generateOrderId() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		int number = new SecureRandom().nextInt() % 100000;
		if (number < 0) {
			number = -number;
		}
		String orderId = String.format("%s%05d", dateFormat.format(new Date()), number);
		resetReport();
		getBuildNumber();
		return orderId;
	}

	public static int getBuildNumber() {
		return 566;
	}

	public static void onAdClosed() {
	}

	public static void trackEvent(String event_id, int is_click) {
		Map<String, String> params = new HashMap<String, String>();
	}

	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
	}

	/**
	 * Sets userInfo to its initial literal only while it is null, so later lifecycle appends build
	 * on that value.
	 */
	public void initAds() {
		EgretAdActivity.getInstance().initSdk();
		if (userInfo == null) {
			userInfo = new String("a100054");
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		onCreate(null);
		if (userInfo != null) {
			userInfo = userInfo + channelId;
		}
		if (channelId != null) {
			userInfo = userInfo + channelId;
		}
		if (channelName != null) {
			userInfo = userInfo + channelId;
		}
	}

	/**
	 * initAds must run before registerNativeCallbacks, which dereferences nativeChannel.
	 */
	protected void onCreateGame(Bundle bundle) {
		initAds();
		registerNativeCallbacks();
		logLogin();
	}

	/**
	 * Branches are tested in order and several match by substring. A message "copy rewardAd"
	 * therefore hits the rewardAd branch and never the copy branch.
	 */
	private void registerNativeCallbacks() {
		nativeChannel.setExternalInterface("sendToNative",
				new INativePlayer.INativeInterface() {
					@Override
					public void callback(String param) {
						Log.d(LOG_TAG, "Get message: " + param);
						if (param.equals("userid")) {
							// The reply is "userid" followed directly by the hex id with no
							// separator, then a separate "ppp" message.
							String userid = buildUserId(null);
							nativeChannel.callExternalInterface("sendToJS", "userid" + userid);
							nativeChannel.callExternalInterface("sendToJS", "ppp");
						} else if(param.indexOf("rewardAd") != -1 || param.indexOf("a1148") != -1)	{
							instance.initAds();
						}else if(param.equals("showFullVideo")){
							instance.initAds();
						}else if(param.equals("openCustomAd") || param.equals("closeCustomAd")){
							// custom ads need no handling
						}else if(param.indexOf("openBanner2") != -1 || param.indexOf("openBanner") != -1 || param.equals("closeBanner") || param.equals("openInterAd")){
							instance.initAds();
						}else if(param.equals("openInterAd2")){
							instance.onInterstitialShown();
						}else if(param.equals("showFullVideo2")){
							instance.initAds();
						}else if(param.equals("rewardLoad")){
							instance.initAds();
							instance.initAds();
							instance.initAds();
						}else if(param.indexOf("copy") != -1){
							param.replace("copy","");
						}else if(param.equals("moreBtn")) {
							Log.e(LOG_TAG,"--oq3ccq2553");
						}else if(param.equals("privacy")) {
							Log.e(LOG_TAG,"--showClDialog");
						}else if(param.indexOf("setGameInfo:") != -1){
							try {
								String gameJson = param.replace("setGameInfo:","");
								JSONObject jsObj = new JSONObject(gameJson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		nativeChannel.setExternalInterface("@onState",
				new INativePlayer.INativeInterface() {
					@Override
					public void callback(String param) {
					}
				});
		nativeChannel.setExternalInterface("@onError",
				new INativePlayer.INativeInterface() {
					@Override
					public void callback(String param) {
						Log.e(LOG_TAG, "Get @onError: " + param);
					}
				});
		nativeChannel.setExternalInterface("@onJSError",
				new INativePlayer.INativeInterface() {
					@Override
					public void callback(String param) {
						Log.e(LOG_TAG, "Get @onJSError: " + param);
					}
				});
	}

	protected void onPause() {
		if (userInfo != null) {
			userInfo = userInfo + channelId;
		}
		if (channelId != null) {
			userInfo = userInfo + channelId;
		}
		if (channelName != null) {
			userInfo = userInfo + channelId;
		}
	}

	/**
	 * Runs onDestroy and then appendAllFields, so a single onStop appends most fields to userInfo
	 * twice.
	 */
	protected void onStop() {
		trackEvent(null, 1);
		onDestroy();
		appendAllFields();
		if (userInfo != null) {
			userInfo = userInfo + channelId;
		}
		if (channelName != null) {
			userInfo = userInfo + channelId;
		}
	}

	protected void onDestroy() {
		if (userInfo != null) {
			userInfo = userInfo + channelId;
		}
		if (channelId != null) {
			userInfo = userInfo + channelId;
		}
		if (channelName != null) {
			userInfo = userInfo + channelId;
		}
		if (versionName != null) {
			userInfo = userInfo + versionName;
		}
		if (packageName != null) {
			userInfo = userInfo + packageName;
		}
		if (appKey != null) {
			userInfo = userInfo + appKey;
		}
		if (extraParam != null) {
			userInfo = userInfo + extraParam;
		}
	}
}
