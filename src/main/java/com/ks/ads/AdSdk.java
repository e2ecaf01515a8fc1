/*
 * Connects a JavaScript game runtime to native ad and device-id handling through a lazily created
 * singleton. registerNativeCallbacks installs handlers on the bridge, and its "sendToNative"
 * handler dispatches string commands from JS, answering through "sendToJS". Lifecycle methods
 * append session and user fields to a shared string buffer. The static ad methods form a single
 * call chain. Within it, close handlers compare the current time with stored close timestamps and
 * post "adClose" to JS for closes less than three seconds apart. The bridge must be assigned
 * before initSdk runs, and the static close handlers read it through instance.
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

import com.ks.hydpd.SdkManager;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSdk {
	/**
	 * Text buffer that the lifecycle methods keep extending. It stays null until loadConfig sets
	 * it. Java string concatenation turns a null operand into "null", so appending an unset field
	 * adds that text.
	 */
	private String logBuffer;
	private String deviceInfo;
	private String extraInfo;
	private long startTime = 0;
	private long lastPauseTime = 0;
	private long lastResumeTime = 0;
	private String sessionId;
	private String channelId;
	private String userName;
	private String roleName;
	private String serverName;
	/**
	 * Singleton created by getInstance. The static close handlers dereference it and its bridge
	 * when they report to JS.
	 */
	public static AdSdk instance;
	private boolean initialized;
	private boolean loggedIn;
	private boolean debugEnabled;
	protected NativeBridge bridge;
	private static final String logTag = "a1000138";
	/**
	 * Time in milliseconds of the last recorded close, shared by onRewardClose and onInterClose.
	 * Zero means no close has been recorded yet.
	 */
	private static long lastAdCloseTime;
	/**
	 * Close timestamp used only by onVideoClose, kept apart from lastAdCloseTime so that chain
	 * step has its own window.
	 */
	private static long lastHeaderCloseTime;
	private static long lastUpdateTime;
	/**
	 * Returns an empty string if reading Build.SERIAL throws.
	 */
	private String getSerial() {
		try {
			return Build.SERIAL;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Builds a UUID that is fixed for a given build. The seed is a constant prefix followed by the
	 * last decimal digit of each field's length, with hardware counted three times and model
	 * twice. For example, a board of length 7 adds "7" and a brand of length 12 adds "2". The
	 * seed's hash becomes the high bits and the serial's hash becomes the low bits.
	 */
	private String getDeviceUuid() {
		try {
			String board = Build.BOARD;
			String brand = Build.BRAND;
			String device = Build.DEVICE;
			String hardware = Build.HARDWARE;
			String buildId = Build.ID;
			String model = Build.MODEL;
			String product = Build.PRODUCT;
			String serial = Build.SERIAL;
			String seed = "3883756" + board.length() % 10 + brand.length() % 10 + device.length() % 10 + hardware.length() % 10 + hardware.length() % 10 + hardware.length() % 10 + buildId.length() % 10 + model.length() % 10 + model.length() % 10 + product.length() % 10 + serial.length() % 10;
			UUID uuid = new UUID(seed.hashCode(), serial.hashCode());
			return uuid.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Creates the instance on first use and runs loadConfig once for that creation. Later calls
	 * return the same object.
	 */
	public static AdSdk getInstance() {
		if (instance == null) {
			instance = new AdSdk();
			instance.loadConfig();
		}

		return instance;
	}

	/**
	 * Masking each byte with 255 stops negative bytes from sign-extending: byte -1 gives "ff".
	 * Single digits are zero-padded, so 0x0A gives "0a". A 20-byte SHA-1 digest therefore yields
	 * 40 uppercase characters.
	 */
	private String toHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();

		for(int i = 0; i < bytes.length; ++i) {
			String hex = Integer.toHexString(bytes[i] & 255);
			if (hex.length() == 1) {
				builder.append("0");
			}

			builder.append(hex);
		}

		return builder.toString().toUpperCase(Locale.CHINA);
	}

	/**
	 * On any failure it returns an empty array. toHexString turns that into an empty string, and
	 * buildUserId then returns "".
	 */
	private byte[] sha1Bytes(String input) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.reset();
			digest.reset();
			digest.update(input.getBytes("UTF-8"));
			return digest.digest();
		} catch (Exception e) {
			return "".getBytes();
		}
	}

	/**
	 * Joins each non-empty identifier with a trailing "|" and ends with the dash-free UUID, then
	 * returns the uppercase SHA-1 hex of that string. For example, androidId "abc" with an empty
	 * serial hashes "abc|" followed by the 32 UUID hex digits.
	 */
	public String buildUserId(Context context) {
		StringBuilder builder = new StringBuilder();
		String imei = this.getImei(context);
		String androidId = this.getAndroidId(context);
		String serial = this.getSerial();
		String deviceUuid = this.getDeviceUuid();
		String uuidHex = deviceUuid.replace("-", "");
		if (imei != null && imei.length() > 0) {
			builder.append(imei);
			builder.append("|");
		}

		if (androidId != null && androidId.length() > 0) {
			builder.append(androidId);
			builder.append("|");
		}

		if (serial != null && serial.length() > 0) {
			builder.append(serial);
			builder.append("|");
		}

		if (uuidHex != null && uuidHex.length() > 0) {
			builder.append(uuidHex);
		}

		// The builder can only be empty when every identifier is empty, for instance when
		// getDeviceUuid caught an exception.
		if (builder.length() <= 0) {
			return "";
		} else {
			try {
				String hash = this.toHexString(this.sha1Bytes(builder.toString()));
				return hash != null && hash.length() > 0 ? hash : "";
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
	}

	private String getImei(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
			ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");

			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * A null context throws inside the try, so the result is an empty string. The provider may
	 * also return null, which buildUserId checks for.
	 */
	private String getAndroidId(Context context) {
		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
			return androidId;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Order matters here. Configuration is loaded first, then the bridge handlers are registered,
	 * which needs bridge to be non-null.
	 */
	protected void initSdk(Bundle savedInstanceState) {
		this.loadConfig();
		this.registerNativeCallbacks();
		this.onLoginSuccess();
	}

	private void onLoginSuccess() {
		Log.i("a1000138", "login onSuccess ");
		String loginResult = "";
		if (TextUtils.isEmpty(loginResult)) {
			Log.i("a1000138", "");
		}

	}

	/**
	 * Registers four named handlers on the bridge. Only "sendToNative" carries commands. The "@"
	 * handlers receive state and error notifications.
	 */
	private void registerNativeCallbacks() {
		this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d("a1000138", "Get message: " + message);
				// Exact match. The reply is "userid" immediately followed by the hash, with no
				// separator, and then "ppp" is sent. Because the context is null here, the Android
				// ID part is empty.
				if (message.equals("userid")) {
					String userId = AdSdk.this.buildUserId((Context)null);
					AdSdk.this.bridge.callExternalInterface("sendToJS", "userid" + userId);
					AdSdk.this.bridge.callExternalInterface("sendToJS", "ppp");
				} else if (message.indexOf("rewardAd") != -1) {
					message.replace("rewardAd", "");
					AdSdk.instance.loadConfig();
				} else if (message.indexOf("a1148") != -1) {
					message.replace("a1148", "");
					AdSdk.instance.loadConfig();
				} else if (message.equals("showFullVideo")) {
					AdSdk.instance.loadConfig();
				} else if (!message.equals("openCustomAd") && !message.equals("closeCustomAd")) {
					// "openBanner2" must be tested before "openBanner", because every message
					// containing "openBanner2" also contains "openBanner".
					if (message.indexOf("openBanner2") != -1) {
						message.replace("openBanner2", "");
						AdSdk.instance.loadConfig();
					} else if (message.indexOf("openBanner") != -1) {
						message.replace("openBanner", "");
						AdSdk.instance.loadConfig();
					} else if (message.equals("closeBanner") || message.equals("openInterAd")) {
						AdSdk.instance.loadConfig();
					} else if (message.equals("openInterAd2")) {
						AdSdk.closeAdOverlay();
					} else if (message.equals("showFullVideo2")) {
						AdSdk.instance.loadConfig();
					} else if (message.equals("rewardLoad")) {
						// Each loadConfig call runs SdkManager initialization again, so this
						// command triggers it three times.
						AdSdk.instance.loadConfig();
						AdSdk.instance.loadConfig();
						AdSdk.instance.loadConfig();
					} else {
						JSONObject gameInfo;
						if (message.indexOf("copy") != -1) {
							message.replace("copy", "");
						} else if (message.equals("moreBtn")) {
							Log.e("a1000138", "--oq3ccq25138");
						} else if (message.equals("privacy")) {
							Log.e("a1000138", "--showClDialog");
						} else if (message.indexOf("setGameInfo:") != -1) {
							try {
								String gameInfoJson = message.replace("setGameInfo:", "");
								gameInfo = new JSONObject(gameInfoJson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String state) {
			}
		});
		// Runtime and script errors are written to the error log and go no further.
		this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String error) {
				Log.e("a1000138", "Get @onError: " + error);
			}
		});
		this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String error) {
				Log.e("a1000138", "Get @onJSError: " + error);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	}

	/**
	 * Runs the onNewIntent sequence first (saveState, then restoreState), then appends to the
	 * buffer. Every guard appends sessionId, whichever field it tests.
	 */
	public void handleCreate(Bundle savedInstanceState) {
		this.onNewIntent((Intent)null);
		if(this.logBuffer != null) {
			this.logBuffer += this.sessionId;
		}

		if(this.sessionId != null) {
			this.logBuffer += this.sessionId;
		}

		if(this.channelId != null) {
			this.logBuffer += this.sessionId;
		}

	}

	protected void handleStart() {
		if(this.logBuffer != null) {
			this.logBuffer += this.sessionId;
		}

		if(this.sessionId != null) {
			this.logBuffer += this.sessionId;
		}

		if(this.channelId != null) {
			this.logBuffer += this.sessionId;
		}

	}

	/**
	 * Each call initializes SdkManager again. The buffer is set only while null, so text appended
	 * earlier survives later calls.
	 */
	public void loadConfig() {
		SdkManager.getInstance().init();
		if(this.logBuffer == null) {
			this.logBuffer = new String("a1000139");
		}

	}

	protected void onNewIntent(Intent intent) {
		this.saveState();
		this.restoreState();
		if(this.logBuffer != null) {
			this.logBuffer += this.sessionId;
		}

		if(this.sessionId != null) {
			this.logBuffer += this.sessionId;
		}

		if(this.channelId != null) {
			this.logBuffer += this.sessionId;
		}

	}

	protected void saveState() {
		if(this.logBuffer != null) {
			this.logBuffer = this.logBuffer + this.sessionId;
		}

		if(this.sessionId != null) {
			this.logBuffer = this.logBuffer + this.sessionId;
		}

		if(this.channelId != null) {
			this.logBuffer = this.logBuffer + this.sessionId;
		}

	}

	protected void restoreState() {
		if(this.logBuffer != null) {
			this.logBuffer = this.logBuffer + this.sessionId;
		}

		if(this.sessionId != null) {
			this.logBuffer = this.logBuffer + this.sessionId;
		}

		if(this.channelId != null) {
			this.logBuffer = this.logBuffer + this.sessionId;
		}

	}

	/**
	 * Runs onStop before mergeFields. Both append the user, role and server names, so a pause adds
	 * each of those twice.
	 */
	protected void onPause() {
		logCount((String)null, 1);
		this.onStop();
		this.mergeFields();
		if(this.logBuffer != null) {
			this.logBuffer += this.sessionId;
		}

		if(this.channelId != null) {
			this.logBuffer += this.sessionId;
		}

	}

	protected void onStop() {
		if(this.logBuffer != null) {
			this.logBuffer += this.sessionId;
		}

		if(this.sessionId != null) {
			this.logBuffer += this.sessionId;
		}

		if(this.channelId != null) {
			this.logBuffer += this.sessionId;
		}

		if(this.userName != null) {
			this.logBuffer += this.userName;
		}

		if(this.roleName != null) {
			this.logBuffer += this.roleName;
		}

		if(this.serverName != null) {
			this.logBuffer += this.serverName;
		}

		if(this.deviceInfo != null) {
			this.logBuffer += this.deviceInfo;
		}

	}

	protected void mergeFields() {
		if(this.logBuffer != null) {
			this.logBuffer += this.sessionId;
		}

		if(this.sessionId != null) {
			this.logBuffer += this.sessionId;
		}

		if(this.channelId != null) {
			this.logBuffer += this.sessionId;
		}

		if(this.userName != null) {
			this.logBuffer += this.userName;
		}

		if(this.roleName != null) {
			this.logBuffer += this.roleName;
		}

		if(this.serverName != null) {
			this.logBuffer += this.serverName;
		}

		if(this.extraInfo != null) {
			this.logBuffer += this.extraInfo;
		}

		if(this.deviceInfo != null) {
			this.logBuffer += this.deviceInfo;
		}

	}

	public void applyConfig(Configuration config) {
		this.handleCreate((Bundle)null);
		if(this.logBuffer != null) {
			this.logBuffer += this.sessionId;
		}

		if(this.sessionId != null) {
			this.logBuffer += this.sessionId;
		}

		if(this.channelId != null) {
			this.logBuffer += this.sessionId;
		}

	}

	/**
	 * Returns "" rather than defaultValue when ctx is null, key is empty, or the package lookup
	 * throws. defaultValue is used only when the key is absent or maps to an empty String.
	 * Non-string values are converted, so an Integer 12345 becomes "12345".
	 */
	public static String getMetaData(Context ctx,String key,String defaultValue){
		String resultStr = "";
		try {
			PackageManager pm;
			// 获取packagemanager的实例
			if (ctx == null || TextUtils.isEmpty(key)) {
				return resultStr;
			}
			pm = ctx.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				Object dataObj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
				if (dataObj != null && ((!(dataObj instanceof String)) || !((String) dataObj).isEmpty()))
					resultStr = String.valueOf(dataObj);
				else
					resultStr = defaultValue;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultStr;
	}



	public static void logCount(String key, int intVal) {
		Map<String, String> param = new HashMap();
	}

	public static void logStat(String key) {
		Map<String, String> param = new HashMap();
		param.put("ss", "1");
	}

	public static void logAnalytics(String label) {
		logStat("");
	}

	public static void logAdShow() {
		Log.i("a1000138", "展示feed广告---->");
		return;
	}

	/**
	 * startAdFlow runs the whole close chain: skip, complete, reward close, interstitial close,
	 * banner close, video close, dismiss. Only after that does it optionally log a feed show and
	 * notify SdkManager.
	 */
	public static void finishAdFlow(boolean showFeed, boolean hit) {
		startAdFlow(showFeed);
		if (showFeed) logAdShow();
		SdkManager.getInstance().onFeedHookA();
	}

	public static void startAdFlow(boolean showFeed) {
		onAdSkip();
		SdkManager.getInstance().onAdState(true);
	}

	public static void onAdSkip() {
		onAdComplete();
		return;
	}

	public static void onAdComplete() {
		onRewardClose();
		return;
	}

	/**
	 * Within one pass, onRewardClose records the time and onInterClose immediately sees a
	 * difference of zero, so it posts "adClose". For example, a first call at 10000 ms sends one
	 * "adClose". A second call at 11000 ms finds every gap at 1000 ms and sends three: from this
	 * method, onInterClose and onVideoClose.
	 */
	public static void onRewardClose() {
		long curr = System.currentTimeMillis();
		// The first close, or one more than 3 seconds after the recorded one, only records the time;
		// a close within 3 seconds is reported to JS.
		if ((0 == lastAdCloseTime || curr - lastAdCloseTime > 3000)) {
			lastAdCloseTime = curr;
		} else {
			instance.bridge.callExternalInterface("sendToJS", "adClose");
		}
		onInterClose();
		return;
	}

	/**
	 * Same three-second test as onRewardClose, against the same timestamp. It also reports the ad
	 * state as true to SdkManager before moving on to the banner step.
	 */
	public static void onInterClose() {
		long curr = System.currentTimeMillis();
		if ((0 == lastAdCloseTime || curr - lastAdCloseTime > 3000)) {
			lastAdCloseTime = curr;
		} else {
			instance.bridge.callExternalInterface("sendToJS", "adClose");
		}
		SdkManager.getInstance().onAdState(true);

		onBannerClose();
		return;
	}

	public static void onBannerClose() {
		onVideoClose(null);
		SdkManager.getInstance().onAdState(true);
		return;
	}

	/**
	 * Uses its own timestamp, so its first call in a process only records the time, whatever the
	 * other handlers did.
	 */
	public static void onVideoClose(String info) {
		long curr = System.currentTimeMillis();
		if ((0 == lastHeaderCloseTime || curr - lastHeaderCloseTime > 3000)) {
			lastHeaderCloseTime = curr;
		} else {
			instance.bridge.callExternalInterface("sendToJS", "adClose");
		}
		onAdDismiss();
		return;
	}

	public static void onAdEvent(String event) {
		return;
	}

	public static void onAdDismiss() {
		onAdEvent(null);
		refreshAds(true, true);
		closeAdOverlay();
		return;
	}

	public static void showAds(boolean force) {
		resetAds(force);
		return;
	}

	public static void resetAds(boolean interval) {
		pauseAds();
		return;
	}

	/**
	 * clearAdCache runs only when both flags are true, as onAdDismiss passes them.
	 */
	public static void refreshAds(boolean enabled, boolean status) {
		setTrackingEnabled(enabled);
		if (enabled && status) clearAdCache();
		return;
	}

	public static void prepareReport() {
		reportRoleInfo();
		int ver = getVersion();
		return;
	}

	public static void reportRoleInfo() {
		Map<String, String> extraData = new HashMap<String, String>();
		extraData.put("roleId", "");
		extraData.put("roleName", "");
		extraData.put("roleLevel", "");
		extraData.put("areaId", "");
		extraData.put("areaName", "");
		extraData.put("chapter", "");
		extraData.put("combatValue", "");
		extraData.put("pointValue", "");
		logAnalytics(null);
		return;
	}

	/**
	 * nextInt() % 100000 falls between -99999 and 99999. Negating a negative result keeps it
	 * within 0..99999, and "%05d" pads it. For example, -1234567 gives -34567, then 34567, and 42
	 * becomes "00042". The id is the 17-digit timestamp followed by those five digits, and role
	 * reporting runs before it is returned.
	 */
	public static String createRandomId() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		Random rnd = new SecureRandom();
		int uid = rnd.nextInt() % 100000;
		if (uid < 0) {
			uid = -uid;
		}
		String dateString = dateFormat.format(new Date());
		String adId = String.format("%s%05d", dateString, uid);
		prepareReport();
		int build = getBuildCode();
		return adId;
	}

	public static void clearAdCache() {
		return;
	}

	public static void closeAdOverlay() {
		return;
	}

	public static void pauseAds() {
		return;
	}

	public static void setTrackingEnabled(boolean hover) {
		return;
	}

	public static int getVersion() {
		return 10;
	}

	public static int getBuildCode() {
		return 566;
	}

	public static void showRewardVideo() {
	}

	public static void setAdVisible(boolean visible) {
	}

	public void init() {
	}
}
