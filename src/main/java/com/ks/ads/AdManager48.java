/*
 * Routes ad requests, ad-close events and messages from an Egret native player's JavaScript side
 * through one class that holds a lazily created singleton. Closing an ad starts a fixed chain:
 * closeAd, the cooldown checks, sendAdClose, sendAdCloseAndReset, refreshAdState,
 * checkShowCooldown, then requestAd, which calls prepareAd, refreshAd and showInterstitial. The
 * cooldown steps share the static lastCloseTime and lastShowTime stamps and send "adClose" through
 * the singleton's bridge, so instance and its bridge must be set before any close path runs.
 * initialize loads the SDK, then registers the bridge callbacks that answer "sendToNative"
 * messages, including a SHA-1 device hash for "userid".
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

public class AdManager48 {

	public static int getVersion() {
		return 10;
	}

	public static void showFeedAd() {
		Log.i(TAG, "展示feed广告---->");
	}

	public static void prepareRoleData() {
		buildRoleData();
		getVersion();
	}

	public static int getCode() {
		return 566;
	}

	/**
	 * clearAds runs only when both flags are true, so requestAd, which passes true and true,
	 * always reaches it after ensureAd.
	 */
	public static void refreshAd(boolean showBorder, boolean newIndex) {
		ensureAd(showBorder);
		if (showBorder && newIndex) {
			clearAds();
		}
	}

	public static void resetAll(boolean showBorder) {
		resetAds();
	}

	public static void resetAllWith(boolean showBorder) {
		resetAll(showBorder);
	}

	public static void showInterstitial() {

	}

	public static void ensureAd(boolean showBorder) {

	}

	public static void clearAds() {

	}

	public static void resetAds() {

	}

	/**
	 * isPass decides only whether the feed ad log runs; AdManager50 is told the ad is ready on
	 * every path, after closeAd's whole chain has finished.
	 */
	public static void closeAdSafely(boolean isPass, boolean isOnly) {
		AdManager48.closeAd(isPass);
		if (isPass) {
			AdManager48.showFeedAd();
		}
		AdManager50.getInstance().onAdReady();
	}

	public static void closeAd(boolean isPass) {
		checkAdCooldown();
		AdManager50.getInstance().updateState(true);
	}

	public static void checkAdCooldown() {
		checkCloseCooldown();
	}

	public static void checkCloseCooldown() {
		sendAdClose();
	}

	// Sends "adClose" only when called again within 3 seconds; otherwise records the time.
	public static void sendAdClose() {
		// Worked case: with lastCloseTime at 0 and a call at t=10000, this branch stores 10000;
		// sendAdCloseAndReset then runs at about t=10000, sees a gap of 0 ms, which is within
		// 3000, and sends "adClose".
		long now = System.currentTimeMillis();
		if (0L != lastCloseTime && now - lastCloseTime <= 3000L) {
			instance.bridge.callExternalInterface("sendToJS", "adClose");
		} else {
			lastCloseTime = now;
		}
		sendAdCloseAndReset();
	}

	public static void sendAdCloseAndReset() {
		// Repeats the close-time check that sendAdClose has just done, against the stamp it may
		// have just written.
		long now = System.currentTimeMillis();
		if (0L != lastCloseTime && now - lastCloseTime <= 3000L) {
			instance.bridge.callExternalInterface("sendToJS", "adClose");
		} else {
			lastCloseTime = now;
		}
		AdManager50.getInstance().updateState(true);
		refreshAdState();
	}

	public static void refreshAdState() {
		checkShowCooldown(null);
		AdManager50.getInstance().updateState(true);
	}

	/**
	 * slot is not read. The window is 3000 ms inclusive, so a gap of exactly 3000 ms still sends
	 * "adClose", and 3001 ms restamps lastShowTime instead.
	 */
	public static void checkShowCooldown(String slot) {
		long now = System.currentTimeMillis();
		if (0L != lastShowTime && now - lastShowTime <= 3000L) {
			instance.bridge.callExternalInterface("sendToJS", "adClose");
		} else {
			lastShowTime = now;
		}
		requestAd();
	}

	public static void requestAd() {
		prepareAd(null);
		refreshAd(true, true);
		showInterstitial();
	}

	public static void prepareAd(String slot) {

	}

	public static void recordStat(String property) {
		Map<String, String> model = new HashMap<String, String>();
		model.put("ss", "1");
	}

	public static void prepareEvent(String eventId, int num) {
		Map<String, String> map = new HashMap<String, String>();
	}

	/**
	 * The map is filled with empty placeholder values but never passed on; reportRoleInfo receives
	 * null.
	 */
	public static void buildRoleData() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("roleId", "");
		data.put("roleName", "");
		data.put("roleLevel", "");
		data.put("areaId", "");
		data.put("areaName", "");
		data.put("chapter", "");
		data.put("combatValue", "");
		data.put("pointValue", "");
		reportRoleInfo(null);
	}

	public static void reportRoleInfo(String data) {
		recordStat("");
	}

	public static String createRequestId() {
		// hh is the 12-hour clock, so morning and evening times on one day give the same digits.
		// The format uses the default locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		// nextInt() % 100000 lies in -99999..99999; negating gives 0..99999, and %05d pads it,
		// e.g. 1234 becomes "01234", for 22 characters in all.
		int randomInt = new SecureRandom().nextInt() % 100000;
		if (randomInt < 0) {
			randomInt = -randomInt;
		}
		String id = String.format("%s%05d", new Object[] { format.format(new Date()), randomInt });
		// The results of these calls are discarded; they run only for their side effects.
		prepareRoleData();
		getCode();
		return id;
	}

	/**
	 * Shared log tag for every message this class writes, including those from the bridge
	 * callbacks.
	 */
	private static final String TAG = "a1000105";

	/**
	 * Public and static, so the cooldown methods read its bridge directly; it stays null until
	 * getInstance first runs.
	 */
	public static AdManager48 instance;

	public AdManager48() {

	}

	public static AdManager48 getInstance() {
		// loadSdk runs once here, on creation. initialize and many bridge messages call it again
		// later.
		if (instance == null) {
			instance = new AdManager48();
			instance.loadSdk();
		}
		return instance;
	}

	public static String getMetaData(Context context, String key, String defaultValue) {
		String value;
		value = "";
		// A null context or empty key returns "" and ignores defaultValue; only a key that is
		// absent or holds an empty string yields defaultValue.
		if (context == null || TextUtils.isEmpty(key)) {
			return value;
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);

			if (appInfo != null) {
				//从配置文件中获得一个Meta-Data对象
				Object appObj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
				// Non-string values are converted with String.valueOf, e.g. an Integer 5 becomes
				// "5". If the lookup throws, for example when the package is not found, the method
				// returns "".
				if (null != appObj && (!(appObj instanceof String) || !((String) appObj).isEmpty())) {
					value = String.valueOf(appObj);
				} else {
					value = defaultValue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	protected NativeBridge bridge;
	private String result;
	private boolean loaded;
	private String channel;
	private String deviceId;
	private String userId;
	private String imei;
	private String appId;
	private String androidId;
	private String gameId;
	private boolean enabled;
	private boolean ready;
	private long lastReward = 0L;
	private long lastBanner = 0L;
	/**
	 * Static so every caller shares one window. A value of 0 means nothing has been recorded yet,
	 * and the checks skip the time comparison.
	 */
	private static long lastShowTime;
	private static long lastCloseTime;
	private static long lastAdTime;
	private long startTime = 0L;

	private String getSerial() {
		String serial;
		try {
			serial = Build.SERIAL;
		} catch (Exception e) {
			e.printStackTrace();
			serial = "";
		}
		return serial;
	}

	private String getAndroidId(Context context) {
		String id;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), "android_id");
		} catch (Exception e) {
			e.printStackTrace();
			id = "";
		}
		return id;
	}

	/**
	 * Both branches set the id to "", so this always returns an empty string.
	 */
	private String getImei(Context context) {
		String id;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
			ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
			id = "";
		} catch (Exception e) {
			e.printStackTrace();
			id = "";
		}
		return id;
	}

	private String getDeviceUuid() {
		String uuid;
		try {
			// The most significant half comes from the hashCode of a digit string built from
			// build-field lengths modulo 10; the int is widened to long with its sign. The least
			// significant half is Build.SERIAL's hashCode.
			uuid = new UUID(("3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
					+ Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10
					+ Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10
					+ Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10).hashCode(),
					Build.SERIAL.hashCode()).toString();
		} catch (Exception e) {
			e.printStackTrace();
			uuid = "";
		}
		return uuid;
	}

	/**
	 * Appends the fields in a fixed order. If result is null, Java string concatenation turns it
	 * into "null", e.g. null plus userId "u" gives "nullu".
	 */
	protected void appendTags() {
		if (this.result != null)
			this.result += this.userId;
		if (this.userId != null)
			this.result += this.userId;
		if (this.channel != null)
			this.result += this.userId;
		if (this.appId != null)
			this.result += this.appId;
		if (this.gameId != null)
			this.result += this.gameId;
		if (this.imei != null)
			this.result += this.imei;
		if (this.deviceId != null)
			this.result += this.deviceId;
		if (this.androidId != null)
			this.result += this.androidId;
	}

	/**
	 * Returns the 20-byte digest, or an empty array if hashing or UTF-8 encoding fails. The empty
	 * array makes toHex return "".
	 */
	private byte[] sha1(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.reset();
			digest.reset();
			digest.update(text.getBytes("UTF-8"));
			byte[] bytes = digest.digest();
			return bytes;
		} catch (Exception e) {
		}
		return "".getBytes();
	}

	private String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns a signed byte into 0..255, e.g. -1 gives "ff"; single digits
			// get a leading zero, so 10 becomes "0a". A 20-byte digest gives 40 uppercase
			// characters.
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1)
				builder.append("0");
			builder.append(hex);
		}
		return builder.toString().toUpperCase(Locale.CHINA);
	}

	public String buildDeviceHash(Context context) {
		StringBuilder builder = new StringBuilder();
		String imeiPart = getImei(context);
		String androidIdPart = getAndroidId(context);
		String serialPart = getSerial();
		String uuidPart = getDeviceUuid().replace("-", "");
		// Each non-empty part is followed by "|" except the UUID, which comes last with dashes
		// removed; empty parts are skipped. If every part is empty, the method returns "" without
		// hashing.
		if ((imeiPart != null) && (imeiPart.length() > 0)) {
			builder.append(imeiPart);
			builder.append("|");
		}
		if ((androidIdPart != null) && (androidIdPart.length() > 0)) {
			builder.append(androidIdPart);
			builder.append("|");
		}
		if ((serialPart != null) && (serialPart.length() > 0)) {
			builder.append(serialPart);
			builder.append("|");
		}
		if ((uuidPart != null) && (uuidPart.length() > 0))
			builder.append(uuidPart);
		if (builder.length() > 0)
			try {
				String hash = toHex(sha1(builder.toString()));
				if ((hash != null) && (hash.length() > 0))
					return hash;
			} catch (Exception e) {
				e.printStackTrace();
			}
		return "";
	}

	/**
	 * onNewIntent also runs onStart and onResume, so one onCreate makes several rounds of appends
	 * to result.
	 */
	public void onCreate(Bundle bundle) {
		onNewIntent(null);
		if (this.result != null)
			this.result += this.userId;
		if (this.userId != null)
			this.result += this.userId;
		if (this.channel != null)
			this.result += this.userId;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The order matters: loadSdk first, then the callbacks, which need a non-null bridge, then the
	 * login log.
	 */
	protected void initialize(Bundle bundle) {
		loadSdk();
		registerNativeCallbacks();
		logLoginSuccess();
	}

	protected void onNewIntent(Intent intent) {
		onStart();
		onResume();
		if (this.result != null)
			this.result += this.userId;
		if (this.userId != null)
			this.result += this.userId;
		if (this.channel != null)
			this.result += this.userId;
	}

	protected void onStart() {
		if (this.result != null) {
			this.result += this.userId;
		}
		if (this.userId != null) {
			this.result += this.userId;
		}
		if (this.channel != null) {
			this.result += this.userId;
		}
	}

	protected void onResume() {
		if (this.result != null)
			this.result += this.userId;
		if (this.userId != null)
			this.result += this.userId;
		if (this.channel != null)
			this.result += this.userId;
	}

	protected void onPause() {
		if (this.result != null)
			this.result += this.userId;
		if (this.userId != null)
			this.result += this.userId;
		if (this.channel != null)
			this.result += this.userId;
	}

	protected void onStop() {
		if (this.result != null)
			this.result += this.userId;
		if (this.userId != null)
			this.result += this.userId;
		if (this.channel != null)
			this.result += this.userId;
		if (this.appId != null)
			this.result += this.appId;
		if (this.gameId != null)
			this.result += this.gameId;
		if (this.imei != null)
			this.result += this.imei;
		if (this.androidId != null)
			this.result += this.androidId;
	}

	/**
	 * onStop and appendTags both append, followed by two more appends, so result grows by several
	 * copies of the ids.
	 */
	protected void onDestroy() {
		prepareEvent(null, 1);
		onStop();
		appendTags();
		if (this.result != null) {
			this.result += this.userId;
		}
		if (this.channel != null) {
			this.result += this.userId;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Goes through onCreate, onNewIntent, onStart and onResume, so one configuration change
		// appends userId to result up to eleven times when userId and channel are set.
		onCreate(null);
		if (this.result != null)
			this.result += this.userId;
		if (this.userId != null)
			this.result += this.userId;
		if (this.channel != null)
			this.result += this.userId;
	}

	public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	}

	/**
	 * initAds runs on every call. result is set only while it is still null, so later calls keep
	 * whatever has been appended.
	 */
	public void loadSdk() {

		AdManager50.getInstance().initAds();
		if (this.result == null)
			this.result = new String("a1000106");
	}

	private void registerNativeCallbacks() {
		this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(AdManager48.TAG, "Get message: " + message);
				if (message.equals("userid")) {// 获取用户上线数据
					// With a null context, the IMEI and Android ID lookups throw inside their try
					// blocks and give "", so the hash comes from the serial and the UUID only.
					String deviceHash = buildDeviceHash(null);
					// The reply is the "userid" prefix followed directly by the hash, and is
					// always followed by a separate "ppp" message.
					bridge.callExternalInterface("sendToJS", "userid" + deviceHash);
					bridge.callExternalInterface("sendToJS", "ppp");
				} else if (message.indexOf("rewardAd") != -1) {

					message.replace("rewardAd", "");
					instance.loadSdk();
				} else if (message.indexOf("a1148") != -1) {

					message.replace("a1148", "");
					instance.loadSdk();
				} else if (message.equals("showFullVideo")) {
					instance.loadSdk();
				} else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {

				} else if (message.indexOf("openBanner2") != -1) {
					message.replace("openBanner2", "");

					instance.loadSdk();
				} else if (message.indexOf("openBanner") != -1) {
					message.replace("openBanner", "");

					instance.loadSdk();
				} else if (message.equals("closeBanner")) {
					instance.loadSdk();
				} else if (message.equals("openInterAd")) {
					instance.loadSdk();
				} else if (message.equals("openInterAd2")) {
					instance.showInterstitial();
				} else if (message.equals("showFullVideo2")) {
					instance.loadSdk();
				} else if (message.equals("rewardLoad")) {
					instance.loadSdk();
					instance.loadSdk();
					instance.loadSdk();
				} else if (message.indexOf("copy") != -1) {
					message.replace("copy", "");
				} else if (message.equals("moreBtn")) {
					Log.e(AdManager48.TAG, "--oq3ccq25105");
				} else if (message.equals("privacy")) {
					Log.e(AdManager48.TAG, "--showClDialog");
				} else if (message.indexOf("setGameInfo:") != -1) {
					String jsonStr = message.replace("setGameInfo:", "");
					try {
						JSONObject jsonData = new JSONObject(jsonStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});

		// The state callback ignores its argument; the two error callbacks only log theirs.
		this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String state) {}
		});
		this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String error) {
				Log.e(AdManager48.TAG, "Get @onError: " + error);
			}
		});
		this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String error) {
				Log.e(AdManager48.TAG, "Get @onJSError: " + error);
			}
		});
	}

	/**
	 * userId here is a local variable set to "", so the logged value is always empty and the field
	 * is untouched.
	 */
	private void logLoginSuccess() {
		Log.i(TAG, "login onSuccess ");
		String userId;
		userId = "";
		Log.i(TAG, userId);
		TextUtils.isEmpty(userId);
	}

	public void init() {
	}
}
