/*
 * A singleton that connects an Egret native player to native code. It builds a hashed device key
 * from device identifiers, appends field values to a string log as lifecycle methods run, and
 * routes "sendToNative" messages from the player to handlers that mostly call init(). A chain of
 * static close methods sends "adClose" back to JS, throttled by static timestamps in 3-second
 * windows. Those close methods and the registered callbacks go through instance.nativeBridge, so
 * getInstance() must have run and nativeBridge must be set before any of them.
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

public class AdBridge8
{
	/**
	 * Created lazily by getInstance(). The static close methods go through this reference, so it
	 * must not be null when they run.
	 */
	public static AdBridge8 instance;
	/**
	 * Dereferenced directly by registerCallbacks and by every "adClose" notification, so it has to
	 * be assigned before either runs.
	 */
	protected NativeBridge nativeBridge;
	private static final String TAG = "a1000126";

	private String androidId;
	private String imei;
	private String serialNumber;
	private String deviceId;
	private String userTag;
	private long lastClickTime = 0;
	private long lastLoadTime = 0;
	private long startTime = 0;
	private String channel;
	private boolean loggedIn;
	private String appId;
	private boolean ready;
	private boolean adShowing;
	/**
	 * Stays null until init() runs. In the lifecycle methods, if it is null and appId is not, the
	 * later `stateLog += appId` lines give the text "null" followed by appId, because Java string
	 * concatenation turns a null operand into "null".
	 */
	private String stateLog;


	/**
	 * The instance is created and init() is run only on the first call, and no locking guards that
	 * check.
	 */
	public static AdBridge8 getInstance()
	{
		if (AdBridge8.instance == null)
		{
			AdBridge8.instance = new AdBridge8();
			AdBridge8.instance.init();
		}
		return AdBridge8.instance;
	}

	/**
	 * Calls EgretAdBridge8's initialize on every call, but sets stateLog only the first time. Many
	 * message branches in registerCallbacks call this again and again.
	 */
	public void init()
	{
		EgretAdBridge8.getInstance().initialize();
		if(stateLog == null){
			stateLog = new String("a1000127");
		}
	}

	/**
	 * Joins each non-empty identifier with a trailing "|", then returns the SHA-1 of the joined
	 * text as 40 uppercase hex characters, or "" when nothing was collected. With a null context,
	 * getImei returns "" and getAndroidId catches the null dereference and returns "". The key
	 * then comes from the serial and the device UUID only, as with "SER|<32 hex>".
	 */
	public  String buildDeviceKey(Context context)
	{
		String imeiSrc = getImei(context);
		String androidId = getAndroidId(context);
		String serial = getSerial();
		String uuid = getDeviceUuid().replace("-", "");
		StringBuilder sb = new StringBuilder();
		if (imeiSrc != null && imeiSrc.length() > 0)
		{
			sb.append(imeiSrc).append("|");
		}
		if (androidId != null && androidId.length() > 0)
		{
			sb.append(androidId).append("|");
		}
		if (serial != null && serial.length() > 0)
		{
			sb.append(serial).append("|");
		}
		if (uuid != null && uuid.length() > 0)
		{
			sb.append(uuid);
		}
		if (sb.length() > 0)
		{
			try {
				// If sha1 fails, it returns an empty array and toHex turns that into "". The
				// length check then makes the method fall through to return "".
				final String hash = toHex(sha1(sb.toString()));
				if (hash != null && hash.length() > 0)
				{
					return hash;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public static int getVersion()
	{
		return 10;
	}

	public static int getBuildNumber()
	{
		return 566;
	}

	/**
	 * Each byte becomes two hex digits, with single digits zero-padded, so 0x0A gives "0A". The &
	 * 0xFF stops sign extension: byte -1 would otherwise give "ffffffff" instead of "ff".
	 */
	private String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<bytes.length; i++) {
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if(hex.length() == 1){
				sb.append("0");
			}
			sb.append(hex);
		}
		return sb.toString().toUpperCase(Locale.CHINA);
	}

	private byte[] sha1(String value)
	{
		try
		{
			// Any exception here, including an unknown algorithm or encoding, is swallowed and an
			// empty array is returned.
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.reset();
			digest.reset();
			digest.update(value.getBytes("UTF-8"));
			return digest.digest();
		} catch (Exception e)
		{
		}
		return "".getBytes();
	}

	// The permission check result is not used; an empty value is always returned
	private String getImei(Context context)
	{
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
			return "";
		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	private String getAndroidId(Context context)
	{
		String result = "";
		try
		{
			// Settings.Secure.getString can return null. buildDeviceKey checks for null before
			// appending.
			result = Settings.Secure.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	private String getSerial()
	{
		String serial = "";
		try
		{
				serial = Build.SERIAL;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return serial;
	}

	private String getDeviceUuid()
	{
		try
		{
			final String _machine = "3883756";
			// The left operand is a String, so each `length() % 10` is appended as one decimal
			// digit and not added up. A BOARD length of 12, for example, adds "2".
			String dev_info = _machine +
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
					Build.SERIAL.length() % 10;
			// The high 64 bits come from the hash of the digit string and the low 64 bits from the
			// hash of SERIAL. toString gives 36 characters, and buildDeviceKey strips the hyphens
			// to leave 32 hex characters.
			final UUID uuidRaw = new UUID(dev_info.hashCode(),Build.SERIAL.hashCode());
			return uuidRaw.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * onNewIntentState runs onStartState and onResumeState first, so one call appends through
	 * three methods. In each of them the channel check appends appId, not channel.
	 */
	public void onCreateState(Bundle savedInstanceState)
	{
		onNewIntentState(null);
		if(stateLog != null){
			stateLog += appId;
		}
		if(appId != null){
			stateLog += appId;
		}
		if(channel != null){
			stateLog += appId;
		}
	}

	protected void onNewIntentState(Intent intent)
	{
		onStartState();
		onResumeState();
		if(stateLog != null){
			stateLog += appId;
		}
		if(appId != null){
			stateLog += appId;
		}
		if(channel != null){
			stateLog += appId;
		}
	}

	protected void onStartState()
	{
		if(stateLog != null){
			stateLog += appId;
		}
		if(appId != null){
			stateLog += appId;
		}
		if(channel != null){
			stateLog += appId;
		}
	}

	protected void onResumeState()
	{
		if(stateLog != null){
			stateLog += appId;
		}
		if(appId != null){
			stateLog += appId;
		}
		if(channel != null){
			stateLog += appId;
		}
	}

	/**
	 * Also appends the identifier fields, but only those that are non-null.
	 */
	protected void onPauseState()
	{
		if(stateLog != null){
			stateLog += appId;
		}
		if(appId != null){
			stateLog += appId;
		}
		if(channel != null){
			stateLog += appId;
		}
		if(deviceId != null){
			stateLog += deviceId;
		}
		if(imei != null){
			stateLog += imei;
		}
		if(androidId != null){
			stateLog += androidId;
		}
		if(userTag != null){
			stateLog += userTag;
		}
	}

	protected void onDestroyState()
	{
		if(stateLog != null){
			stateLog += appId;
		}
		if(appId != null){
			stateLog += appId;
		}
		if(channel != null){
			stateLog += appId;
		}
		if(deviceId != null){
			stateLog += deviceId;
		}
		if(imei != null){
			stateLog += imei;
		}
		if(androidId != null){
			stateLog += androidId;
		}
		if(serialNumber != null){
			stateLog += serialNumber;
		}
		if(userTag != null){
			stateLog += userTag;
		}
	}

	protected void onActivityResultState(int requestCode, int resultCode, Intent data)
	{
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

	}

	/**
	 * Runs the whole create, new-intent, start, resume chain before its own appends.
	 */
	public void onConfigChanged(Configuration config)
	{
		onCreateState(null);
		if(stateLog != null){
			stateLog += appId;
		}
		if(appId != null){
			stateLog += appId;
		}
		if(channel != null){
			stateLog += appId;
		}
	}

	/**
	 * Returns "" (not defaultValue) when context is null, key is empty, or the lookup throws.
	 * Returns defaultValue when the key is absent or maps to an empty string. Any other value goes
	 * through String.valueOf, so integer meta-data 5 gives "5".
	 */
	public static String getMetaData(final Context context, final String key, final String defaultValue)
	{
		String result = "";
		if (context != null && !TextUtils.isEmpty(key))
		{
			try
			{
				final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null)
				{
					final Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
					result = (value == null || (value instanceof String && ((String) value).isEmpty())) ? defaultValue : String.valueOf(value);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	private void registerCallbacks()
	{
		nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface()
		{
			@Override
			public void callback(final String param)
			{
				Log.d(TAG, "Get message: " + param);
				// param must be non-null, since equals is called on it directly.
				if (param.equals("userid")) {

					String userId = buildDeviceKey(null);
					// The key is joined to "userid" with no separator, giving "userid" followed by
					// 40 hex characters or nothing. A second message, "ppp", follows.
					AdBridge8.this.nativeBridge.callExternalInterface("sendToJS", "userid" + userId);
					AdBridge8.this.nativeBridge.callExternalInterface("sendToJS", "ppp");
				} else if (param.indexOf("rewardAd") != -1) {
					param.replace("rewardAd", "");
					AdBridge8.instance.init();
				} else if (param.indexOf("a1148") != -1) {
					param.replace("a1148", "");
					AdBridge8.instance.init();
				} else if (param.equals("showFullVideo")) {
					AdBridge8.instance.init();
				} else if (param.equals("openCustomAd") || param.equals("closeCustomAd")) {
				} else if (param.indexOf("openBanner2") != -1) {
					param.replace("openBanner2", "");
					AdBridge8.instance.init();
				} else if (param.indexOf("openBanner") != -1) {
					param.replace("openBanner", "");
					AdBridge8.instance.init();
				} else if (param.equals("closeBanner")) {
					AdBridge8.instance.init();
				} else if (param.equals("openInterAd")) {
					AdBridge8.instance.init();
				} else if (param.equals("openInterAd2")) {
					AdBridge8.instance.onInterEvent();
				} else if (param.equals("showFullVideo2")) {
					AdBridge8.instance.init();
				} else if (param.equals("rewardLoad")) {
					AdBridge8.instance.init();
					AdBridge8.instance.init();
					AdBridge8.instance.init();
				} else if (param.indexOf("copy") != -1) {
					param.replace("copy", "");
				} else {
					// These exact messages only log and return, so the setGameInfo check below
					// never sees them.
					if (param.equals("moreBtn")) {
						Log.e(TAG, "--oq3ccq25126");
						return;
					}
					if (param.equals("privacy")){
						Log.e(TAG, "--showClDialog");
						return;
					}
					// Strips the prefix and parses the rest as JSON. Malformed JSON only prints a
					// stack trace.
					if (param.indexOf("setGameInfo:") != -1) {
						try {
							String jsonString = param.replace("setGameInfo:", "");
							JSONObject jsonObject = new JSONObject(jsonString);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		// Registered with an empty handler, so state messages are accepted and ignored.
		nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface()
		{
			@Override
			public void callback(final String param)
			{
			}
		});
		nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface()
		{
			@Override
			public void callback(final String param)
			{
				Log.e(TAG, "Get @onError: " + param);
			}
		});
		nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface()
		{
			@Override
			public void callback(final String param)
			{
				Log.e(TAG, "Get @onJSError: " + param);
			}
		});
	}

	/**
	 * init() runs before registerCallbacks, so stateLog is set before any message arrives.
	 * nativeBridge must already be assigned by then.
	 */
	protected void onCreate(final Bundle savedInstanceState)
	{
		init();
		this.registerCallbacks();
		this.logLogin();
	}

	protected void onStart()
	{
		if (stateLog != null)
		{
			stateLog += appId;
		}
		if (appId != null)
		{
			stateLog += appId;
		}
		if (channel != null)
		{
			stateLog += appId;
		}
	}

	/**
	 * Runs both the pause and destroy appends on every pause.
	 */
	protected void onPause()
	{
		AdBridge8.reportEvent(null, 1);
		onPauseState();
		onDestroyState();
		if (stateLog != null)
		{
			stateLog += appId;
		}
		if (channel != null)
		{
			stateLog += appId;
		}
	}



	private void logLogin()
	{
		Log.i(TAG, "login onSuccess ");
		final String uid = "";
		Log.i(TAG, uid);
		TextUtils.isEmpty(uid);
	}

	public static void initRoleData ()
	{
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("roleId", "");
		config.put("roleName", "");
		config.put("roleLevel", "");
		config.put("areaId", "");
		config.put("areaName", "");
		config.put("chapter", "");
		config.put("combatValue", "");
		config.put("pointValue", "");
		clearStats(null);
	}

	
	public static void markSession(String sessionId) {
        Map<String, String> sessionRemark = new HashMap<String, String>();
        sessionRemark.put("ss", "1");
    }

	public static void clearStats(String sessionId)
	{
		markSession("");
	}

	public static String generateOrderId() {
        // "hh" is the 12-hour clock, so times one half-day apart share a prefix. The timestamp
        // part is 17 digits long.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int number = 0;
        // nextInt() % 100000 lies in -99999..99999, and the negation below brings it into
        // 0..99999. %05d pads it, so 42 becomes "00042" and the id is 22 characters in all.
        number = random.nextInt() % 100000;
        if (number < 0) {
            number = -number;
        }
        String orderId = String.format("%s%05d", dateFormat.format(new Date()), number);
        // Both results are discarded. privHandle still runs initRoleData and getVersion as side
        // calls.
        privHandle();
        getBuildNumber();
        return orderId;
    }

	public static void reportEvent(String eventName, int value)
	{
		new HashMap<String, Object>();
	}

	public static void onInterEvent()
	{
	}

	public static void onBannerEvent()
	{
	}

	public static void resetState( boolean split )
	{
		AdBridge8.onBannerEvent();
	}

	/**
	 * onVideoEvent runs only when both flags are true. onAdEvent always runs.
	 */
	public static void refreshAd(boolean flag, boolean mixVideo) {
        onAdEvent(flag);
        if (flag && mixVideo) {
            onVideoEvent();
        }
    }

	public static void onVideoEvent()
	{
	}

	public static void privHandle() {
        initRoleData();
        getVersion();
    }

	public static void closeAllAds(boolean mixVideo) {
        closeAd();
        EgretAdBridge8.getInstance().onAdRequested();
    }

	public static void onAdEvent(boolean paused)
	{
	}

	public static void resetAll(boolean mixVideo) {
        resetState(mixVideo);
    }

	public static void closeAll()
	{
		onEmptyEvent(null);
		refreshAd(true, true);
		onInterEvent();
	}

	public static void onEmptyEvent(String splashId)
	{
	}

	public static void closeAd() {
        closeFullAd();
    }

	/**
	 * logFeedAd runs only when isCache is true. closeAllAds and privHandle run in both cases.
	 */
	public static void closeAds (boolean isCache, boolean isAdshowing)
	{
		closeAllAds(isCache);
		if( isCache ) logFeedAd();
		EgretAdBridge8.getInstance().privHandle();
	}

	public static void logFeedAd() {
        Log.i("a1000126", "展示feed广告---->");
    }

	private static long lastSdkTime;
	private static long lastCloseTime;
	private static long lastRewardTime;
	/**
	 * Starts the chain sendAdClose, sendAdCloseRefresh, closeBanner, sendRewardClose, closeAll.
	 */
	public static void closeFullAd() {
		sendAdClose();
	}

	public static void closeBanner()
	{
		sendRewardClose(null);
		EgretAdBridge8.getInstance().onAdRequested();
	}

	// Only records the time when the last call is older than 3 seconds; otherwise notifies JS of the close
	public static void sendAdClose() {
        // lastCloseTime moves only once the 3000 ms window has passed, so repeated calls inside a
        // window keep the old timestamp. On a first call, lastCloseTime is 0: the time is recorded
        // and nothing is sent. sendAdCloseRefresh then reads that fresh value, finds under 3000 ms
        // elapsed, and sends "adClose".
        long curTime = System.currentTimeMillis();
        boolean refershTime = (0 == lastCloseTime || curTime - lastCloseTime > 3000);
        if (refershTime) {
            lastCloseTime = curTime;
        } else {
            AdBridge8.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        sendAdCloseRefresh();
    }

	public static void sendRewardClose(String adId)
	{
		// Uses its own lastRewardTime, so reward closes are throttled apart from ad closes. The
		// first call, or the first after 3 seconds, only records the time.
		long curTime = System.currentTimeMillis();
		boolean refershTime = (0 == lastRewardTime || curTime - lastRewardTime > 3000);
		if (refershTime) {
			lastRewardTime = curTime;
		} else {
			AdBridge8.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
		}
		// closeAll runs whether or not a message was sent.
		AdBridge8.closeAll();
	}

	public static void sendAdCloseRefresh() {
        // Shares lastCloseTime with sendAdClose, so a window opened there also throttles this
        // method.
        long curTime = System.currentTimeMillis();
        boolean refershTime = (0 == lastCloseTime || curTime - lastCloseTime > 3000);
        if (refershTime) {
            lastCloseTime = curTime;
        } else {
            AdBridge8.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        EgretAdBridge8.getInstance().onAdRequested();
        // Goes on into sendRewardClose and closeAll, so one sendAdClose call reaches every step of
        // the chain.
        closeBanner();
    }
}
