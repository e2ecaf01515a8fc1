/*
 * Connects an Egret native player's JavaScript side to native ad and device code. It registers
 * handlers on the player for messages such as "userid", ad requests and runtime errors, and
 * answers through the "sendToJS" interface. getInstance creates a single static instance that
 * holds the player. The static ad-close and reward methods reach JS through that instance, so it
 * and its player must be set before those methods send anything. Those methods form one chain of
 * calls that limits how often "adClose" is sent, using static timestamps and a 3000 ms window. The
 * class also derives a SHA-1 device hash, makes time-stamped order ids, reads manifest meta-data,
 * and grows a shared info string from its lifecycle-named methods.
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

public class EgretAdActivity3 {
	private boolean sdkInited = false;
	// 信息体
	private String infoBuilder = null;
	/**
	 * Shared object that the static ad-close and reward methods use to reach player. Whenever
	 * their throttle window has not passed, they dereference it, so it must be non-null by then.
	 */
	public static EgretAdActivity3 instance = null;
	/**
	 * 主Player
	 */
	protected NativeBridge player;

	private long lastLoadTime = 0;
	private long lastShowTime = 0;
	private long lastClickTime = 0;

	private static final String logTag = "a100015";
	private String infoPartB;
	private String infoPartC;
	private String infoPartD;
	private String infoPartE;
	private String infoPartF;
	private String infoPartJ;
	private String infoPartM;
	/**
	 * Time of the last recorded ad close, shared by all callers. A value of 0 means none has been
	 * recorded, so the first check always counts as timed out.
	 */
	private static long lastCloseTime = 0;
	/**
	 * Same scheme as lastCloseTime, but for reward checks only.
	 */
	private static long lastRewardTime = 0;
	private static long lastBannerTime = 0;

	/**
	 * 获取版本号
	 */
	public static int getVersion() {
		return 10;
	}

	/**
	 * 生成设备UUID
	 */
	private String buildDeviceUuid() {
		try {
			// Because the expression starts with a string, each term is appended as text, not
			// summed. Each length % 10 adds one digit, e.g. a BOARD of length 7 adds "7". That
			// gives "3883756" plus 11 digits, an 18-character string.
			String devIDShort = "388" + 3756 + Build.BOARD.length() % 10
					+ Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
					+ Build.HARDWARE.length() % 10
					+ Build.HARDWARE.length() % 10
					+ Build.HARDWARE.length() % 10 + Build.ID.length() % 10
					+ Build.MODEL.length() % 10 + Build.MODEL.length() % 10
					+ Build.PRODUCT.length() % 10
					+ Build.SERIAL.length() % 10;
			String serial = Build.SERIAL;
			// Each int hashCode is widened to a long for the high and low halves of the UUID. The
			// same build values therefore give the same UUID on every run.
			String uuid = new UUID(devIDShort.hashCode(), serial.hashCode()).toString();
			return uuid;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 记录事件
	 * 
	 * @param event
	 */
	public static void recordEvent(String event) {
		Map<String, String> kv = new HashMap<String, String>();
		kv.put("ss", "1");
	}

	/**
	 * onAdShown runs only when both flags are true.
	 */
	public static void handleAdFlag(boolean isAdShowing, boolean reload){
		setAdFlag(isAdShowing);
		if (isAdShowing && reload) {
			onAdShown();
		}
	}

	public static void refreshAd(boolean reload){
		onAdLoaded();
	}

	public static void retryRefreshAd(boolean show){
		refreshAd(show);
	}

	private String getSerialNumber() {
		try {
			String serial = Build.SERIAL;
			return serial;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void logFeedAdNotice() {
		Log.i(logTag, "展示feed广告---->");
	}


	public static void prepareRoleData(){
		reportRoleInfo();
		getVersion();
	}

	public static String generateOrderId() {
		// "hh" is the hour on a 1–12 clock, and the pattern yields 17 digits.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		SecureRandom random = new SecureRandom();
		// nextInt() % 100000 lies in -99999..99999. The next line makes it non-negative, and %05d
		// pads it, e.g. -4207 becomes "04207", so the id is always 22 characters.
		Integer randInt = random.nextInt() % 100000;
		randInt = (randInt > 0) ? randInt : -randInt;
		String orderId = String.format("%s%05d", format.format(new Date()), randInt);
		// These calls run before returning and do not change orderId.
		prepareRoleData();
		getCodeNumber();
		return orderId;
	}

	public static int getCodeNumber(){
		return 1024 - 458;
	}

	public static void setAdFlag(boolean isAdShowing){

	}

	private boolean adReady = false;
	private boolean adShowing = false;

	private void onLoginSuccess() {
		Log.i(logTag, "login onSuccess ");
		Log.i(logTag, "");
		TextUtils.isEmpty("");
	}

	private void registerNativeCallbacks() {
		// Dispatches on exact matches or substrings in the order written, and the first branch
		// that matches wins. For example, "openBanner2" is tested before "openBanner", which would
		// also match it.
		player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
					@Override
					public void callback(String message) {
                        Log.d(logTag, "Get message: " + message);
						if (message.equals("userid")) {
							// With a null context, getAndroidId hits an exception and returns "".
							// The hash then comes only from the serial and the UUID, and is sent
							// as "userid" plus 40 hex characters with no separator, followed by a
							// separate "ppp".
							String userId = getDeviceHash(null);
							player.callExternalInterface("sendToJS", "userid" + userId);
							player.callExternalInterface("sendToJS", "ppp");
						} else if (message.indexOf("rewardAd") != -1) {
							message.replace("rewardAd", "");
							EgretAdActivity3.instance.initSdk();
						} else if (message.indexOf("a1148") != -1) {
							message.replace("a1148", "");
							EgretAdActivity3.instance.initSdk();
						} else if (message.equals("showFullVideo")) {
							EgretAdActivity3.instance.initSdk();
						} else if (message.equals("openCustomAd")
								|| message.equals("closeCustomAd")) {

						} else if (message.indexOf("openBanner2") != -1) {
							message.replace("openBanner2", "");
							EgretAdActivity3.instance.initSdk();
						} else if (message.indexOf("openBanner") != -1) {
							// Reached only by messages that do not contain "openBanner2".
							message.replace("openBanner", "");
							EgretAdActivity3.instance.initSdk();
						} else if (message.equals("closeBanner")
								|| message.equals("openInterAd")) {
							EgretAdActivity3.instance.initSdk();
						} else if (message.equals("openInterAd2")) {
							// 插屏广告
							EgretAdActivity3.instance.showInterstitialAd();
						} else if (message.equals("showFullVideo2")) {
							// FullVideo 全屏视频广告
							EgretAdActivity3.instance.initSdk();
						} else if (message.equals("rewardLoad")) {
							// initSdk sets infoBuilder only on the first of these calls, but each
							// call still runs AdManager2's init.
							EgretAdActivity3.instance.initSdk();
							EgretAdActivity3.instance.initSdk();
							EgretAdActivity3.instance.initSdk();
						} else if (message.indexOf("copy") != -1) {
							message.replace("copy", "");

						} else if (message.equals("moreBtn")) {
							Log.e(logTag, "--oq3ccq2515");

						} else if (message.equals("privacy")) {
							Log.e(logTag, "--showClDialog");
						} else if (message.indexOf("setGameInfo:") != -1) {
							try {
								// Every "setGameInfo:" occurrence is removed and the rest is
								// parsed as JSON. A parse failure is printed and caught, so the
								// callback does not throw for bad JSON.
								String json = message.replace("setGameInfo:", "");
								JSONObject jsonObject = new JSONObject(json);
							} catch (JSONException e) {
								e.printStackTrace();

							}

						}
					}
				}
		);

		player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
					@Override
					public void callback(String message) {
					}
				}
		);

		// Errors reported by the runtime are only logged here.
		player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
					@Override
					public void callback(String message) {
						Log.e(logTag, "Get @onError: " + message);
					}
				}
		);

		player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
					@Override
					public void callback(String message) {
						Log.e(logTag, "Get @onJSError: " + message);
					}
				}
		);
	}

	public static void onAdShown(){

	}
	public static void onAdLoaded(){

	}

	public static void showInterstitialAd(){

	}

	/**
	 * Starts the chain handleAdClose → triggerAdClose → dispatchAdClose → checkAdCloseTimeout →
	 * checkAdCloseFlag → refreshAdAndNotify → checkRewardTimeout → notifyRewardState, then reports
	 * a granted reward through AdManager2.
	 */
	public static void refreshAdState(boolean interstitialNotice, boolean adShown){
		handleAdClose(interstitialNotice);

		if (interstitialNotice) {
			logFeedAdNotice();
		}
		AdManager2.getInstance();
		AdManager2.onRewardGranted();
	}

	public static void handleAdClose(boolean processFlag){
		triggerAdClose();
		AdManager2.getInstance();
		AdManager2.setAdState(true);
	}

	public static void triggerAdClose() {
		dispatchAdClose();
	}

	public static void dispatchAdClose() {
		checkAdCloseTimeout();
	}

	public static void checkAdCloseTimeout(){
		long currentTime = System.currentTimeMillis();
		long timeDelta = currentTime - lastCloseTime;
		// Counts as timed out when no close is recorded or more than 3000 ms have passed. In that
		// case the time is recorded; otherwise "adClose" is sent to JS.
		boolean timeoutReached = (0 == lastCloseTime || timeDelta > 1 * 3000);
		if (timeoutReached) {
			lastCloseTime = currentTime;
		} else {
			instance.player.callExternalInterface("sendToJS", "adClose"); 
		}
		// checkAdCloseFlag repeats the same test right after. If this call has just recorded the
		// time, the delta there is near 0, so it sends "adClose". A chain started with
		// lastCloseTime at 0 therefore still sends one "adClose".
		checkAdCloseFlag();
	}

	public static void checkAdCloseFlag(){
		long currentTime = System.currentTimeMillis();
		long timeDelta = currentTime - lastCloseTime;
		boolean timeoutReached = (0 == lastCloseTime || timeDelta > 1 * 3000);
		if (timeoutReached) {
			lastCloseTime = currentTime;
		} else {
			instance.player.callExternalInterface("sendToJS", "adClose"); 
		}
		AdManager2.getInstance();
		AdManager2.setAdState(true);
		refreshAdAndNotify();
	}

	public static void refreshAdAndNotify(){
		checkRewardTimeout(null);
		AdManager2.getInstance();
		AdManager2.setAdState(true);
	}

	public static void checkRewardTimeout(String rewardData){
		long currentTime = System.currentTimeMillis();
		long timeDelta = currentTime - lastRewardTime;
		// Uses its own timestamp. Two calls 1000 ms apart send "adClose" on the second; calls 4000
		// ms apart record the new time instead.
		boolean timeoutReached = (0 == lastRewardTime || timeDelta > 1 * 3000);
		if (timeoutReached) {
			lastRewardTime = currentTime;
		} else {
			instance.player.callExternalInterface("sendToJS", "adClose"); 
		}

		notifyRewardState();
	}

	public static void onRewardResult(String data){

	}

	public static void notifyRewardState() {
		onRewardResult(null);
		// Passing true twice makes handleAdFlag call onAdShown.
		handleAdFlag(true, true);
		showInterstitialAd();
	}

	public static void logAdInfo(String serverName, int size){
		Map<String, String> kv = new HashMap<String, String>();
	}

	
	/**
	 * 获取Android id
	 */
	private String getAndroidId(Context context) {
		// A null context makes getContentResolver throw; the catch then returns "".
		try {
			String androidID = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return androidID;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 检查读取电话状态的权限,始终返回空串
	 */
	private String getPhoneState(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			ContextCompat.checkSelfPermission(null,
					"android.permission.READ_PHONE_STATE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取类的实例
	 */
	public static EgretAdActivity3 getInstance() {
		// The first call creates the object and runs initSdk once, and later calls return that
		// same object. player is not set here.
		if (EgretAdActivity3.instance == null) {
			EgretAdActivity3.instance = new EgretAdActivity3();
			EgretAdActivity3.instance.initSdk();
		}
		return EgretAdActivity3.instance;
	}

	/**
	 * 读取应用meta-data中的值
	 */
	public static String getMetaData(Context context, String key, String defaultValue) {
		String result = "";
		// A null context or empty key returns "", not defaultValue, and so does any exception.
		if (context != null && !TextUtils.isEmpty(key)) {
			try {
				ApplicationInfo applicationInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
					// Non-string values are converted to text, e.g. an Integer 5 becomes "5". A
					// missing value or an empty string keeps defaultValue.
					if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
						defaultValue = String.valueOf(value);
					}
				} else {
					defaultValue = "";
				}
				result = defaultValue;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 计算字符串的SHA1摘要
	 * 
	 * @param content
	 */
	private byte[] sha1Bytes(String content) {
		MessageDigest md;
		try {
			// Digests the UTF-8 bytes into 20 bytes. On failure it returns an empty array, which
			// gives "" through bytesToHex and makes getDeviceHash return "".
			md = MessageDigest.getInstance("SHA1");
			md.reset();
			md.reset();
			md.update(content.getBytes("UTF-8"));
			return md.digest();
		} catch (Exception e) {
		}
		return "".getBytes();
	}

	private String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		// 把数组每一字节换成16进制(每个写两遍)连成字符串
		int digital;
		// Writes two hex digits per byte: -1 becomes 255 and then "ff", and 10 becomes "0a". So 20
		// bytes give 40 characters.
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(digital));
		}
		// Hex letters a–f upper-case the same in this locale.
		return sb.toString().toUpperCase(Locale.CHINA);
	}

	/**
	 * 上报角色信息
	 */
	public static void reportRoleInfo() {
		Map<String, String> roleMap = new HashMap<String, String>();
		roleMap.put("roleId", "");
		roleMap.put("roleName", "");
		roleMap.put("roleLevel", "");
		roleMap.put("areaId", "");
		roleMap.put("areaName", "");
		roleMap.put("chapter", "");
		roleMap.put("combatValue", "");
		roleMap.put("pointValue", "");
		sendRoleInfo(null);
	}

	/**
	 * 上报角色信息
	 * 
	 * @param data
	 */
	public static void sendRoleInfo(String data) {
		recordEvent("");
	}

	/**
	 * Joins the non-empty parts in a fixed order (phone state, Android ID, serial, dashless UUID),
	 * with "|" after each part except the UUID. For example, "abc|XYZ|<uuid>" is hashed to 40
	 * upper-case hex characters, and reordering the parts would change the hash for the same
	 * device.
	 */
	public String getDeviceHash(Context ctx) {
		StringBuilder sb = new StringBuilder();
		// getPhoneState always returns "", so this part is always skipped.
		String phoneState = getPhoneState(ctx);
		String androidDeviceKey = getAndroidId(ctx);
		String serialDeviceKey = getSerialNumber();
		String uuid = buildDeviceUuid().replace("-", "");

		if (null != phoneState && phoneState.length() > 0) {
			sb.append(phoneState);
			sb.append("|");
		}
		if (null != androidDeviceKey && androidDeviceKey.length() > 0) {
			sb.append(androidDeviceKey);
			sb.append("|");
		}
		if (null != serialDeviceKey && serialDeviceKey.length() > 0) {
			sb.append(serialDeviceKey);
			sb.append("|");
		}
		if (null != uuid && uuid.length() > 0) {
			sb.append(uuid);
		}
		// When every part is empty, nothing is hashed and "" is returned.
		if (sb.length() > 0) {
			try {
				byte[] bt = sha1Bytes(sb.toString());
				String sha1devid = bytesToHex(bt);
				if (null != sha1devid && sha1devid.length() > 0) {
					return sha1devid;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public void initSdk(){
		// AdManager2's init runs on every call, while infoBuilder is set only while it is still
		// null.
		AdManager2.getInstance().init();
		if (infoBuilder == null) {
			infoBuilder = new String("a100016");
		}
	}

	protected void appendAllInfo(){
		if (infoBuilder != null) {
			// Java string concatenation turns a null part into the text "null". If infoBuilder is
			// null, appending a part starts from "null".
			infoBuilder += infoPartB;
		}
		if (infoPartB != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartC != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartD != null) {
			infoBuilder += infoPartD;
		}
		if (infoPartE != null) {
			infoBuilder += infoPartE;
		}
		if (infoPartF != null) {
			infoBuilder += infoPartF;
		}
		if (infoPartJ != null) {
			infoBuilder += infoPartJ;
		}
		if (infoPartM != null) {
			infoBuilder += infoPartM;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data){

	}

	public void onConfigurationChanged(Configuration newConfig){
		// onPostCreate goes on to onNewIntent, onStart and onResume, so one call here appends to
		// infoBuilder at each of those steps.
		onPostCreate(null);
		if (infoBuilder != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartB != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartC != null) {
			infoBuilder += infoPartB;
		}
	}

	public void onPostCreate(Bundle savedInstanceState){
		onNewIntent(null);
		if (infoBuilder != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartB != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartC != null) {
			infoBuilder += infoPartB;
		}
	}

	/**
	 * initSdk runs first so infoBuilder exists. registerNativeCallbacks needs player to be
	 * non-null.
	 */
	protected void onCreate(Bundle savedInstanceState){
		initSdk();
		registerNativeCallbacks();
		onLoginSuccess();
	}

	protected void onDestroy() {
		logAdInfo(null, 1);
		// onStop appends its parts before appendAllInfo and the lines below append more.
		onStop();
		appendAllInfo();
		if (infoBuilder != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartC != null) {
			infoBuilder += infoPartB;
		}
	}

	protected void onNewIntent(Intent intent){
		onStart();
		onResume();
		if (infoBuilder != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartB != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartC != null) {
			infoBuilder += infoPartB;
		}
	}

	protected void onPause(){
		if (infoBuilder != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartB != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartC != null) {
			infoBuilder += infoPartB;
		}
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){

	}

	protected void onStart() {
		if (infoBuilder != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartB != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartC != null) {
			infoBuilder += infoPartB;
		}
	}

	protected void onStop() {
		if (infoBuilder != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartB != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartC != null) {
			infoBuilder += infoPartB;
		}
		// Unlike appendAllInfo, this method does not append infoPartJ.
		if (infoPartD != null) {
			infoBuilder += infoPartD;
		}
		if (infoPartE != null) {
			infoBuilder += infoPartE;
		}
		if (infoPartF != null) {
			infoBuilder += infoPartF;
		}
		if (infoPartM != null) {
			infoBuilder += infoPartM;
		}
	}

	protected void onResume(){
		if (infoBuilder != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartB != null) {
			infoBuilder += infoPartB;
		}
		if (infoPartC != null) {
			infoBuilder += infoPartB;
		}
	}
}
