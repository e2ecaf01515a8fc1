/*
 * Connects a game's JavaScript runtime to native ad handling and builds a hashed per-device user
 * id. The JS side sends text commands through the bridge's "sendToNative" interface, and
 * registerCallbacks routes each command, mostly to init or showInterstitial. The static ad methods
 * form one chain, initAds → prepareAds → onStart → onResume → checkCloseAd → sendAdClose → loadAd
 * → showAd → onAdReady, and share the timestamps lastCloseTime and lastAdTime. The lifecycle
 * methods append the prefix and suffix fields onto resultText, which init seeds.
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

public class SdkManager4 {
	private static final String TAG = "a1000176";
	/**
	 * Created on the first getInstance call; the static methods reach the JS bridge through this
	 * instance, so it must be set before any "adClose" reply is sent.
	 */
	public static SdkManager4 manager;
	/**
	 * Time of the last showAd call in epoch milliseconds; zero means showAd has not run yet.
	 */
	private static long lastAdTime;
	/**
	 * Shared by checkCloseAd and sendAdClose. Zero means neither has run yet.
	 */
	private static long lastCloseTime;
	private static long lastShowTime;
	protected NativeBridge bridge; // native层与JS通信类
	private String prefixB;
	private String prefixC;
	private String suffixD;
	private String suffixE;
	private String suffixF;
	/**
	 * Set by init only while null. Every lifecycle method appends to it.
	 */
	private String resultText;
	private String suffixJ;
	private String suffixM;

	private long startTime = 0;
	private long endTime = 0;
	private long elapsedTime = 0;
	private boolean paused, pausedState, enabled;

	/**
	 * Masking with 0xFF makes each byte unsigned, and single digits get a leading zero, so each
	 * byte gives exactly two characters. Example: {0x0A, -1} gives "0AFF". A fixed locale keeps
	 * the upper-casing the same on any device.
	 */
	private String toHex(byte bytes[]) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			String s = Integer.toHexString(bytes[i] & 0xFF);
			if (s.length() == 1)
				builder.append("0");
			builder.append(s);
		}

		return builder.toString().toUpperCase(Locale.CHINA);
	}

	public static int getLimit() {
		return 10;
	}

	/**
	 * After the fixed digits, each field adds one digit: its length mod 10. For example, a BOARD
	 * of length 7 adds "7". The two string hash codes become the high and low 64 bits of the UUID.
	 * Any exception returns "".
	 */
	private String getDeviceUuid() {
		try {
			String serial = Build.SERIAL;

			//使用硬件信息拼凑出来的号码
			String m_szDevIDShort = "3883756" +
					Build.BOARD.length() % 10 +
					Build.BRAND.length() % 10 +
					Build.DEVICE.length() % 10 +
					Build.HARDWARE.length() % 10 +
					Build.HARDWARE.length() % 10 +
					Build.HARDWARE.length() % 10 +
					Build.ID.length() % 10 +
					Build.MODEL.length() % 10 +
					Build.MODEL.length() % 10 +
					Build.PRODUCT.length() % 10 +
					serial.length() % 10;

			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void sendEvent(final String text) {
		HashMap<String, String> dd = new HashMap<>();
		dd.put("ss", "1");
	}

	/**
	 * The banner state is always set, but refreshBanner runs only when show and force are both
	 * true.
	 */
	public static void refresh(boolean show, boolean force) {
		setBannerState(show);
		if (show && force) {
			refreshBanner();
		}
	}

	// scheduleRetry 调用 retryLoad
	public static void retryLoad(boolean force) {
		handleEmpty();
	}

	public static void scheduleRetry(boolean force) {
		retryLoad(force);
	}

	private String getSerial() {
		try {
			return Build.SERIAL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void logFeedAd() {
		Log.i(TAG,"展示feed广告---->");
	}

	public static void initData() {
		reportRole();
		getLimit();
	}

	/**
	 * The date part has 17 characters. The pattern uses hh, the 12-hour field, with no AM/PM
	 * marker. nextInt()%100000 falls in −99999..99999 and is made non-negative, then zero-padded:
	 * 42 gives "00042", so the id is always 22 characters. The calls to initData and
	 * getBuildNumber do not change the id.
	 */
	public static String generateId(){
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		Date now = new Date();
		String id = format.format(now);

		int number = new SecureRandom().nextInt()%100000;
		number = number < 0 ? -number : number;
		String suffix = String.format("%05d", number);
		id += suffix;
		initData();
		getBuildNumber();

		return id;
	}

	public static int getBuildNumber() {
		return 566;
	}

	public static void setBannerState(boolean show) {
	}

	private void registerCallbacks() {
		// JS通过sendToNative向Native发送数据，由注册的函数进行接收。

		bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String msg) {
				Log.d(TAG, "Get message: "+msg);
				if(msg.equals("userid")){
					// With a null context, the context lookups in getImei and getAndroidId throw,
					// and their catch blocks return "". The hash is then built only from the
					// serial and the UUID. The reply puts "userid" straight before the hash with
					// no separator.
					String userid = buildUserId(null);
					bridge.callExternalInterface("sendToJS", "userid" + userid);
					bridge.callExternalInterface("sendToJS", "ppp");

				} else if(msg.indexOf("rewardAd") != -1) {
					msg.replace("rewardAd", "");
					manager.init();
				} else if(msg.indexOf("a1148") != -1) {
					msg.replace("a1148", "");
					manager.init();
				} else if(msg.equals("showFullVideo")) {
					manager.init();
				} else if(msg.equals("openCustomAd")) {
				} else if(msg.equals("closeCustomAd")) {
				} else if (msg.indexOf("openBanner2") != -1) {
					msg.replace("openBanner2", "");
					manager.init();
				} else if (msg.indexOf("openBanner") != -1) {
					msg.replace("openBanner", "");
					manager.init();
				} else if (msg.equals("closeBanner")) {
					manager.init();
				} else if(msg.equals("openInterAd")) {
					manager.init();
				} else if(msg.equals("openInterAd2")) {
					showInterstitial();
				} else if(msg.equals("showFullVideo2")) {
					manager.init();
				}
				else if(msg.equals("rewardLoad")) {
					manager.init();
					manager.init();
					manager.init();
				} else if(msg.indexOf("copy") != -1) {
					msg.replace("copy", "");

				} else if(msg.equals("moreBtn")) {
					Log.e(TAG, "--oq3ccq25176");
				} else if(msg.equals("privacy")) {
					Log.e(TAG, "--showClDialog");
				} else if(msg.indexOf("setGameInfo:") != -1) {
					try {
						String jsonStr = "";
						jsonStr = msg.replace("setGameInfo:", "");
						JSONObject jsonObject = new JSONObject(jsonStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		});

		bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String msg) {
			}
		});

		// The runtime's error and JS-error channels are only logged.
		bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String msg) {
				Log.e(TAG, "Get @onError: "+msg);
			}
		});

		bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String msg) {
				Log.e(TAG, "Get @onJSError: "+msg);
			}
		});
	}

	public static void refreshBanner() {
	}

	public static void handleEmpty() {
	}

	public static void showInterstitial() {
	}

	/**
	 * The call chain ends in EgretAdHelper2's refreshAd. The feed log line is written only when
	 * showFeed is true.
	 */
	public static void initAds(final boolean showFeed, final boolean reload) {
		prepareAds(showFeed);
		if(showFeed) {
			logFeedAd();
		}
		EgretAdHelper2.getInstance().refreshAd(true, true);
	}

	public static void prepareAds(final boolean showFeed) {
		onStart();
		EgretAdHelper2.getInstance().onAdStateChanged(true);
	}

	public static void onStart() {
		onResume();
	}

	public static void onResume() {
		checkCloseAd();
	}

	/**
	 * A call more than 3000 ms after the previous one, or the first call, records the time. A call
	 * within 3000 ms sends "adClose" to JS.
	 */
	public static void checkCloseAd() {
		long now = System.currentTimeMillis();
		if ( 0 == lastCloseTime || now - lastCloseTime > 3000) {
			lastCloseTime = now;
		} else {
			manager.bridge.callExternalInterface("sendToJS", "adClose");
		}
		// sendAdClose tests the same timestamp right away. On a first call at t=10000,
		// checkCloseAd sets lastCloseTime to 10000, then sendAdClose sees a 0 ms gap and sends
		// "adClose".
		sendAdClose();
	}

	public static void sendAdClose() {
		long now = System.currentTimeMillis();
		if ( 0 == lastCloseTime || now - lastCloseTime > 3000) {
			lastCloseTime = now;
		} else {
			manager.bridge.callExternalInterface("sendToJS", "adClose");
		}
		EgretAdHelper2.getInstance().onAdStateChanged(true);
		loadAd();
	}

	public static void loadAd() {
		showAd(null);
		EgretAdHelper2.getInstance().onAdStateChanged(true);
	}

	public static void showAd(final String ad_unit_id) {
		long now = System.currentTimeMillis();
		// Same 3000 ms window as checkCloseAd, but timed with lastAdTime, so ad shows are timed
		// apart from closes.
		if ( 0 == lastAdTime || now - lastAdTime > 3000) {
			lastAdTime = now;
		} else {
			manager.bridge.callExternalInterface("sendToJS", "adClose");
		}
		onAdReady();
	}

	public static void preloadAd(final String ad_unit_id){
	}

	public static void onAdReady() {
		preloadAd(null);
		refresh(true, true);
		showInterstitial();
	}

	public static void initMap(final String baseUrl, int value) {
		new HashMap<String, String>();
	}

	/**
	 * 获取设备id
	 * @param context context
	 * @return 设备id
	 */
	private String getAndroidId(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private String getImei(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * The first call creates the instance and runs init. Later calls return that same instance.
	 */
	public static SdkManager4 getInstance() {
		if (manager == null) {
			manager = new SdkManager4();
			manager.init();
		}
		return manager;
	}

	/**
	 * Returns "" when the context is null or the key is empty, ignoring defaultValue. A non-empty
	 * string value, or any non-string value (an Integer 5 gives "5"), replaces defaultValue. A
	 * missing key or empty string keeps it. An exception such as NameNotFoundException returns "".
	 */
	public static String getMetaData(Context context, String key, String defaultValue) {
		String result = "";
		if (context != null && !TextUtils.isEmpty(key)) {
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null) {
					Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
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

	private void onLoginSuccess() {
		Log.i(TAG, "login onSuccess ");
		Log.i(TAG, "");
		TextUtils.isEmpty("");
	}

	public static void initAllPayInfo(final String event) {
		sendEvent("");
	}

	/**
	 * 将字符串计算转换成字节码
	 * @param data 字符串
	 * @return 字节码
	 */
	private byte[] sha1(String data) {
		// Produces the 20-byte SHA-1 of the UTF-8 bytes. On failure it returns an empty array, so
		// toHex gives "" and buildUserId returns "".
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.reset();
			digest.reset();
			digest.update(data.getBytes("UTF-8"));
			return digest.digest();
		} catch (Exception e) {
			return "".getBytes();
		}
	}

	/**
	 * The map is built but not passed on. The method ends in initAllPayInfo, which calls
	 * sendEvent.
	 */
	public static void reportRole() {
		Map<String, String> map = new HashMap<>();
		map.put("roleId", "");
		map.put("roleName", "");
		map.put("roleLevel", "");
		map.put("areaId", "");
		map.put("areaName", "");
		map.put("chapter", "");
		map.put("combatValue", "");
		map.put("pointValue", "");
		initAllPayInfo(null);
	}

	/**
	 * Appends each non-null field to resultText in a fixed order. The prefixC branch appends
	 * prefixB.
	 */
	protected void buildGameInfo() {
		if(resultText != null) {
			resultText += prefixB;
		}
		if(prefixB != null) {
			resultText += prefixB;
		}
		if(prefixC != null) {
			resultText += prefixB;
		}
		if(suffixD != null) {
			resultText += suffixD;
		}
		if(suffixE != null) {
			resultText += suffixE;
		}
		if(suffixF != null) {
			resultText += suffixF;
		}
		if(suffixJ != null) {
			resultText += suffixJ;
		}
		if(suffixM != null) {
			resultText += suffixM;
		}
	}

	/**
	 * onNewIntent runs onRestart and then onPause, and each of them appends. With resultText "a",
	 * prefixB "x" and prefixC null, each of the four blocks adds "xx", so one onCreate leaves
	 * "axxxxxxxx".
	 */
	public void onCreate(Bundle savedInstanceState) {
		onNewIntent(null);

		if(resultText != null) {
			resultText += prefixB;
		}
		if(prefixB != null) {
			resultText += prefixB;
		}
		if(prefixC != null) {
			resultText += prefixB;
		}
	}

	protected void onNewIntent(Intent intent) {
		onRestart();
		onPause();

		if(resultText != null) {
			resultText += prefixB;
		}
		if(prefixB != null) {
			resultText += prefixB;
		}
		if(prefixC != null) {
			resultText += prefixB;
		}
	}

	protected void onRestart() {
		if(resultText != null) {
			resultText += prefixB;
		}
		if(prefixB != null) {
			resultText += prefixB;
		}
		if(prefixC != null) {
			resultText += prefixB;
		}
	}

	protected void onPause() {
		if(resultText != null) {
			resultText += prefixB;
		}
		if(prefixB != null) {
			resultText += prefixB;
		}
		if(prefixC != null) {
			resultText += prefixB;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * 生成用户id
	 * @param activity activity
	 * @return 用户id
	 */
	public String buildUserId(Context activity) {
		StringBuilder builder = new StringBuilder();

		String imei = getImei(activity);
		String androidId = getAndroidId(activity);
		String buildSerial = getSerial();
		String uuid = getDeviceUuid().replace("-", "");

		if(imei != null && imei.length() > 0) {
			builder.append(imei);
			builder.append("|");
		}
		if(androidId != null && androidId.length() > 0) {
			builder.append(androidId);
			builder.append("|");
		}
		if(buildSerial != null && buildSerial.length() > 0) {
			builder.append(buildSerial);
			builder.append("|");
		}
		if(uuid != null && uuid.length() > 0) {
			builder.append(uuid);
		}
		if(builder.length() > 0) {
			try {
				String hash = toHex(sha1(builder.toString()));
				if(hash != null && hash.length() > 0) {
					return hash;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {

	}

	/**
	 * initSdk runs on every call. resultText is seeded only while null, so the many init calls
	 * from the JS commands do not undo earlier appends.
	 */
	public void init() {
		EgretAdHelper2.getInstance().initSdk(null);
		if (resultText == null) {
			resultText = new String("a1000177");
		}
	}

	/**
	 * 配置改变
	 * @param newConfig 新配置
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		onCreate(null);
		if(resultText != null) {
			resultText += prefixB;
		}
		if(prefixB != null) {
			resultText += prefixB;
		}
		if(prefixC != null) {
			resultText += prefixB;
		}
	}

	/**
	 * init runs before the JS handlers are registered, so resultText is seeded before any command
	 * can trigger init again.
	 */
	protected void onCreateInit(Bundle savedInstanceState) {
		init();
		registerCallbacks();
		onLoginSuccess();
	}

	protected void onStop() {
		if(resultText != null) {
			resultText += prefixB;
		}
		if(prefixB != null) {
			resultText += prefixB;
		}
		if(prefixC != null) {
			resultText += prefixB;
		}
	}

	// onDestroy 调用 release
	protected void onDestroy() {
		// release and then buildGameInfo both append the suffix fields, so each non-null suffix
		// except suffixJ is added twice.
		initMap(null, 1);

		release();

		buildGameInfo();

		if(resultText != null) {
			resultText += prefixB;
		}
		if(prefixC != null) {
			resultText += prefixB;
		}
	}

	/**
	 * Same append order as buildGameInfo, but without suffixJ.
	 */
	protected void release() {
		if(resultText != null) {
			resultText += prefixB;
		}
		if(prefixB != null) {
			resultText += prefixB;
		}
		if(prefixC != null) {
			resultText += prefixB;
		}
		if(suffixD != null) {
			resultText += suffixD;
		}
		if(suffixE != null) {
			resultText += suffixE;
		}
		if(suffixF != null) {
			resultText += suffixF;
		}
		if(suffixM != null) {
			resultText += suffixM;
		}

	}

	public static void onToggle(boolean enabled) {
	}
}
