/*
 * Bridges messages from an Egret native player's JavaScript side to ad handling and device
 * identification, through a lazily created singleton held in the static instance field. A "userid"
 * request from JS is answered with a SHA-1 hex hash of device identifiers, and most ad commands
 * route to ensureInit. The static close methods run as one chain: closeAds, stopAds, closeAllAds,
 * closeCurrentAd, throttleClose, throttleCloseAndNotify, clearAdState, throttleRewardCheck,
 * onAdClosed. Each throttle step checks a shared static timestamp against a 3-second window and
 * sends "adClose" to JS when a call falls inside it. The lifecycle-style hooks append field values
 * onto the sdkVersionTag string.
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
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class extends nothing, so none of its hook methods are called by Android; whoever owns it
 * must call onCreateMain and the hooks itself.
 */
public class GameAdActivity {

	private String channelId;
	private String userName;
	private String sdkVersionTag;
	private String gameId;
	private String packageName;
	private String serverId;
	private String extraInfo;
	private boolean adReady;
	private boolean bannerShown;
	private boolean feedShown;
	private String appKey;
	/**
	 * Must be assigned before onCreateMain runs, because registerNativeCallbacks and every
	 * throttle method that sends "adClose" dereference it.
	 */
	protected NativeBridge nativePlayer;

	/**
	 * Created by getInstance, then read without a null check by the JS callbacks and the throttle
	 * methods.
	 */
	public static GameAdActivity instance;
	private static final String TAG = "a1000120";

	private long lastCheckTime = 0L;
	private long lastReportTime = 0L;
	private long startTime = 0L;
	/**
	 * Shared by throttleClose and throttleCloseAndNotify; 0 means no close has been accepted yet.
	 */
	private static long lastCloseTime = 0L;
	/**
	 * Throttle timestamp used only by throttleRewardCheck, with the same 0-means-never rule.
	 */
	private static long lastAdTime = 0L;
	private static long lastLoadTime;

	/**
	 * Masking with 0xFF turns negative bytes into 0..255, and single digits are zero-padded, so
	 * the output is always twice the input length. For example, byte -1 gives "ff" and byte 10
	 * gives "0a"; after uppercasing they read "FF" and "0A". An empty array gives "".
	 */
	private String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			int intVal = bytes[i] & 0xFF;
			String hex = Integer.toHexString(intVal);
			if (hex.length() == 1) {
				sb.append("0");
			}
			sb.append(hex);
		}
		return sb.toString().toUpperCase(Locale.CHINA);
	}

	public static int getLibMajorVersion() {
		return 10;
	}

	// Builds a UUID from the lengths of several Build fields and the serial number
	private String buildDeviceUuid() {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("3883756");
			sb.append(Build.BOARD.length() % 10);
			sb.append(Build.BRAND.length() % 10);
			sb.append(Build.DEVICE.length() % 10);
			sb.append(Build.HARDWARE.length() % 10);
			sb.append(Build.HARDWARE.length() % 10);
			sb.append(Build.HARDWARE.length() % 10);
			sb.append(Build.ID.length() % 10);
			sb.append(Build.MODEL.length() % 10);
			sb.append(Build.MODEL.length() % 10);
			sb.append(Build.PRODUCT.length() % 10);
			sb.append(Build.SERIAL.length() % 10);

			// The result is a 7-character prefix plus 11 single digits (each a length mod 10), 18
			// characters in all. For example, a MODEL of "Pixel 5" (length 7) contributes "7"
			// twice.
			String m_szDevIDShort = sb.toString();
			// The string's hashCode becomes the most significant 64 bits and the serial's hashCode
			// the least significant, so the same device fields always give the same UUID text.
			UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode());
			return deviceUuid.toString();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return "";
	}

	public static void reportStatus(String statusCode) {

		HashMap<String, String> statusMap = new HashMap<String, String>();
		statusMap.put("ss", "1");
		return;

	}

	/**
	 * onReadyHook runs only when both flags are true; onAdStateChanged runs on every call.
	 */
	public static void showAdIfReady(boolean forceShow, boolean once) {
		onAdStateChanged(forceShow);
		if ((forceShow == true) && (once == true)) {
			onReadyHook();
		}

	}

	public static void refreshAds(boolean loadNew) {
		onPauseHook();

	}

	/**
	 * Delegates synchronously on the caller's thread and passes the flag through unchanged.
	 */
	public static void refreshAdsAsync(boolean showFullscreen) {
		refreshAds(showFullscreen);
	}

	/**
	 * Returns "" only if reading Build.SERIAL throws; otherwise returns whatever the platform
	 * reports.
	 */
	private String getSerialNumber() {
		String serial = "";
		try {
			serial = Build.SERIAL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serial;
	}

	public static void logFeedAd() {
		Log.i(TAG, "展示feed广告---->");
	}

	public static void prepareReport() {
		reportRoleInfo();
		getLibMajorVersion();
	}

	/**
	 * "hh" is the 12-hour clock field, so morning and evening times share digits. nextInt() %
	 * 100000 lies in -99999..99999, and negative values are negated. %05d pads the number, so 42
	 * becomes "00042" and the id is always 17 + 5 = 22 characters.
	 */
	public static String generateRequestId() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		SecureRandom secureRandom = new SecureRandom();
		int randInt = secureRandom.nextInt() % 100000;
		if (randInt < 0) {
			randInt = -randInt;
		}
		String requestId = String.format("%s%05d", df.format(new Date()), randInt);
		// These calls run only after the id is built; their results do not affect it.
		prepareReport();
		getBuildNumber();
		return requestId;

	}

	public static int getBuildNumber() {
		return 0x236;
	}

	/**
	 * Registers four handlers on nativePlayer, so nativePlayer must be non-null here. The branch
	 * order in the "sendToNative" handler matters because several tests are substring matches.
	 */
	private void registerNativeCallbacks() {
		nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String data) {
				Log.d(TAG, "Get message: " + data);
				// getDeviceHash is given a null context, so context.getSystemService and
				// context.getContentResolver throw inside their try blocks. Those parts come back
				// empty, and the hash is built from the serial and UUID parts only. The reply is
				// "userid" followed directly by the hash, then a separate "ppp" message.
				if (data.equals("userid")) {
					String hash = getDeviceHash(null);
					nativePlayer.callExternalInterface("sendToJS", "userid" + hash);
					nativePlayer.callExternalInterface("sendToJS", "ppp");
				} else {
					if (data.indexOf("rewardAd") != -1) {
						data.replace("rewardAd", "");
						instance.ensureInit();

					} else {
						if ((data.indexOf("a1148") != -1)) {
							data.replace("a1148", "");
							instance.ensureInit();

						} else {
							if ((data.equals("showFullVideo"))) {
								instance.ensureInit();

							} else if ((data.equals("openCustomAd"))) {

							} else if ((data.equals("closeCustomAd"))) {

							} else if ((data.indexOf("openBanner2") != -1)) {
								data.replace("openBanner2", "");
								instance.ensureInit();

							} else {
								if (data.indexOf("openBanner") != -1) {
									data.replace("openBanner", "");
									instance.ensureInit();

								} else {
									if (data.equals("closeBanner")) {
										instance.ensureInit();

									} else if ((data.equals("openInterAd"))) {
										instance.ensureInit();

									} else if ((data.equals("openInterAd2"))) {
										showInterstitialAd();
									} else {
										// Exact match only: the earlier equals("showFullVideo")
										// test does not catch "showFullVideo2", so this branch is
										// reachable.
										if (data.equals("showFullVideo2")) {

											instance.ensureInit();

										} else {
											if (data.equals("rewardLoad")) {
												// ensureInit only fills sdkVersionTag while it is
												// null, so the second and third calls change
												// nothing.
												instance.ensureInit();
												instance.ensureInit();
												instance.ensureInit();

											} else if (data.indexOf("copy") != -1) {
												data.replace("copy", "");

											} else if (data.equals("moreBtn")) {
												Log.e(TAG, "--oq3ccq25120");

											} else if (data.equals("privacy")) {
												Log.e(TAG, "--showClDialog");

											} else if (data.indexOf("setGameInfo:") != -1) {

												// Every occurrence of the prefix is removed and the
												// rest is parsed as JSON; a parse failure is printed
												// and otherwise ignored.
												String jsonStr = data.replace("setGameInfo:", "");
												try {
													JSONObject json = new JSONObject(jsonStr);
												} catch (JSONException e) {
													e.printStackTrace();
												}

											}
										}
									}

								}
							}
						}
					}
				}
			}
		});
		nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String data) {


			}
		});
		nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String data) {
				Log.e(TAG, "Get @onError: " + data);

			}
		});
		nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String data) {
				Log.e(TAG, "Get @onJSError: " + data);

			}
		});
	}

	/**
	 * The content is hashed as UTF-8, giving a 20-byte digest. Any exception yields an empty
	 * array, which toHexString turns into "", so getDeviceHash then falls through and returns "".
	 */
	private byte[] sha1Digest(String content) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.reset();
			digest.reset();
			digest.update(content.getBytes("UTF-8"));

			return digest.digest();

		} catch (Exception e) {
			return "".getBytes();
		}
	}

	/**
	 * Non-empty parts are joined in a fixed order, with "|" after each of the first three. For
	 * example, an empty phone id, android id "abc", serial "XYZ" and UUID "12ab…" give
	 * "abc|XYZ|12ab…", which hashes to 40 uppercase hex characters. If every part is empty, "" is
	 * returned without hashing.
	 */
	public String getDeviceHash(Context context) {
		StringBuilder deviceHashBuilder = new StringBuilder();
		Context ctx = context;
		String phoneId = getImei(ctx);
		String androidId = getAndroidId(ctx);
		String serialId = getSerialNumber();
		String deviceUuid = buildDeviceUuid();
		String uuid = deviceUuid.replace("-", "");
		if ((phoneId != null) && (phoneId.length() > 0)) {
			deviceHashBuilder.append(phoneId).append("|");
		}
		if ((androidId != null) && (androidId.length() > 0)) {
			deviceHashBuilder.append(androidId).append("|");
		}
		if ((serialId != null) && (serialId.length() > 0)) {
			deviceHashBuilder.append(serialId).append("|");
		}
		if ((uuid != null) && (uuid.length() > 0)) {
			deviceHashBuilder.append(uuid);
		}

		if (deviceHashBuilder.length() > 0) {
			try {
				String sha1Hash = toHexString(sha1Digest(deviceHashBuilder.toString()));
				if ((sha1Hash != null) && (sha1Hash.length() > 0)) {
					return sha1Hash;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public static void initCache(String channelCode, int priority) {
		HashMap<String, String> customMap = new HashMap<>();
	}

	/**
	 * Settings.Secure.getString returns null when the setting is absent, which is why
	 * getDeviceHash checks for null as well as empty. A null context throws inside the try and
	 * leaves "".
	 */
	private String getAndroidId(Context context) {
		String androidId = "";
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return androidId;
	}

	private String getImei(Context context) {
		String imei = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");

		} catch (Exception e) {
			e.printStackTrace();

		}
		return imei;
	}

	/**
	 * Lazily creates the singleton and runs ensureInit once; later calls return the same object.
	 */
	public static GameAdActivity getInstance() {
		if (instance == null) {
			instance = new GameAdActivity();
			instance.ensureInit();
		}

		return instance;

	}


	/**
	 * stopAds runs first and starts the whole close chain; logFeedAd only logs, and only when
	 * forceReplay is true. rewardGranted is not read.
	 */
	public static void closeAds(boolean forceReplay, boolean rewardGranted) {
		stopAds(forceReplay);
		if (forceReplay == true) {
			logFeedAd();
		}
		GameAdActivity.getInstance();
		GameAdActivity.resetState();

	}

	public static void stopAds(boolean showAd) {

		closeAllAds();

		GameAdActivity.getInstance();
		GameAdActivity.updateState(true);


		return;

	}


	public static void closeAllAds() {
		closeCurrentAd();

	}

	public static void closeCurrentAd() {
		throttleClose();

	}

	/**
	 * Idempotent: it sets the tag only while it is null, so repeated calls keep the first value.
	 */
	public void ensureInit() {

		if(sdkVersionTag == null){
			sdkVersionTag = "a1000121";
		}

	}


	// Records the time when more than 3 seconds have passed; otherwise notifies JS with adClose
	public static void throttleClose() {
		long now = System.currentTimeMillis();
		// The interval must be strictly greater than 3000 ms. For example, with lastCloseTime
		// 10000 and now 12500, the 2500 ms gap fails, so "adClose" is sent and the timestamp is
		// left alone; the window is then measured from the last accepted call, not the rejected
		// one.
		boolean bOk = ((0L == lastCloseTime) || (now - lastCloseTime > 3000));
		if (bOk) {
			lastCloseTime = now;
		} else {
			instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
		}

		// If this method just accepted the call, lastCloseTime is now almost equal to the current
		// time. The repeated check in throttleCloseAndNotify then falls inside the window and
		// sends "adClose", so every pass through here emits at least one "adClose".
		throttleCloseAndNotify();
	}

	public static void throttleCloseAndNotify() {
		long now = System.currentTimeMillis();
		boolean bOk = ((0L == lastCloseTime) || (now - lastCloseTime > 3000));
		if (bOk) {
			lastCloseTime = now;
		} else {
			instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
		}

		GameAdActivity.getInstance();
		GameAdActivity.updateState(true);

		clearAdState();

		return;

	}

	public static void clearAdState() {
		throttleRewardCheck(null);

		GameAdActivity.getInstance();
		GameAdActivity.updateState(true);


	}

	/**
	 * tag is not read; only lastAdTime decides whether "adClose" is sent.
	 */
	public static void throttleRewardCheck(String tag) {
		long now = System.currentTimeMillis();
		boolean bOk = ((0L == lastAdTime) || (now - lastAdTime > 3000));
		if (bOk) {
			lastAdTime = now;
		} else {
			instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
		}


		onAdClosed();

		return;

	}

	public static void noopLog(String message) {

	}

	/**
	 * Ends the close chain by calling showAdIfReady(true, true), which reaches onReadyHook, and
	 * then showInterstitialAd.
	 */
	public static void onAdClosed() {
		noopLog(null);
		showAdIfReady(true, true);
		showInterstitialAd();
	}

	public static void onReadyHook() {
		return;
	}

	public static void onPauseHook() {
		return;
	}

	public static void showInterstitialAd() {
		return;
	}


	public static void onAdStateChanged(boolean showInterstitial) {

	}

	protected void onActivityResultHook(int requestCode, int resultCode, Intent data) {

		return;


	}

	public void onPermissionsResultHook(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		return;

	}

	/**
	 * Each call cascades through onCreateHook, onNewIntentHook, onStartHook and onResumeHook, and
	 * each appends channelId. With tag "a1000121", channelId "c" and gameId null, one call appends
	 * "c" ten times. Concatenating a null channelId appends the text "null". The gameId check
	 * appends channelId too.
	 */
	public void onConfigChangedHook(Configuration newConfig) {
		onCreateHook(null);
		if (sdkVersionTag != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (channelId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (gameId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}

		return;
	}

	public static void reportRoleInfo() {

		HashMap<String, String> roleMap = new HashMap<>();
		roleMap.put("roleId", "");
		roleMap.put("roleName", "");
		roleMap.put("roleLevel", "");
		roleMap.put("areaId", "");
		roleMap.put("areaName", "");
		roleMap.put("chapter", "");
		roleMap.put("combatValue", "");
		roleMap.put("pointValue", "");
		reportRoleStart(null);
		return;

	}

	private void onLoginSuccess() {
		Log.i(TAG, "login onSuccess ");
		String userId = "";
		Log.i(TAG, userId);

		if (!TextUtils.isEmpty(userId)) {

		}
	}

	public void onCreateHook(Bundle savedInstanceState) {
		onNewIntentHook(null);
		if (sdkVersionTag != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (channelId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (gameId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}

		return;

	}

	/**
	 * ensureInit runs before callbacks are registered, so sdkVersionTag is set before any JS
	 * message arrives. nativePlayer must already be assigned.
	 */
	protected void onCreateMain(Bundle savedInstanceState) {
		ensureInit();

		registerNativeCallbacks();

		onLoginSuccess();

	}

	protected void onStartHook() {

		if (sdkVersionTag != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (channelId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (gameId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}

		return;
	}

	protected void onStopHook() {

		if (sdkVersionTag != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (channelId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (gameId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}

		return;
	}


	/**
	 * Runs initCache, onRestartHook and appendStateA in that order, then appends its own values,
	 * so the tag grows several times in one destroy call.
	 */
	protected void onDestroyHook() {

		initCache(null, 1);
		onRestartHook();
		appendStateA();

		if (sdkVersionTag != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (gameId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}

		return;
	}

	protected void onNewIntentHook(Intent intent) {
		onStartHook();
		onResumeHook();

		if (sdkVersionTag != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (channelId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (gameId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}

		return;

	}

	/**
	 * Appends each non-null field in a fixed order. The tag is never reset, so it keeps growing
	 * with every call.
	 */
	protected void appendStateA() {
		if (sdkVersionTag != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (channelId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (gameId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (userName != null) {
			sdkVersionTag = sdkVersionTag + userName;
		}
		if (serverId != null) {
			sdkVersionTag = sdkVersionTag + serverId;
		}
		if (packageName != null) {
			sdkVersionTag = sdkVersionTag + packageName;
		}
		if (appKey != null) {
			sdkVersionTag = sdkVersionTag + appKey;
		}
		if (extraInfo != null) {
			sdkVersionTag = sdkVersionTag + extraInfo;
		}

		return;
	}


	protected void onRestartHook() {

		if (sdkVersionTag != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (channelId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (gameId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (userName != null) {
			sdkVersionTag = sdkVersionTag + userName;
		}
		if (serverId != null) {
			sdkVersionTag = sdkVersionTag + serverId;
		}
		if (packageName != null) {
			sdkVersionTag = sdkVersionTag + packageName;
		}
		if (extraInfo != null) {
			sdkVersionTag = sdkVersionTag + extraInfo;
		}
		return;
	}

	protected void onResumeHook() {

		if (sdkVersionTag != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (channelId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}
		if (gameId != null) {
			sdkVersionTag = sdkVersionTag + channelId;
		}

		return;
	}


	public static void reportRoleStart(String statusCode) {

		reportStatus("");

		return;

	}

	/**
	 * A null context or empty key returns "" rather than defValue. An empty-string metadata entry,
	 * or a missing key, keeps defValue. Other values go through String.valueOf, so an integer 5
	 * becomes "5". Any exception, such as the package not being found, returns "".
	 */
	public static String getMetaDataValue(Context context, String key, String defValue) {
		String result = "";
		if (context == null || TextUtils.isEmpty(key)) {
			return result;
		}
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				Bundle metaData = appInfo.metaData;
				if (metaData != null) {
					Object objValue = metaData.get(key);
					if (objValue != null && ((objValue instanceof String && !((String) objValue).isEmpty()) || !(objValue instanceof String))) {
						defValue = String.valueOf(objValue);
					}
				}
			} else {
				defValue = "";
			}
			result = defValue;
		} catch (Exception e) {

			e.printStackTrace();

		}

		return result;

	}

	public static void resetState() {
	}

	public static void updateState(boolean state) {
	}
}
