/*
 * Bridges a game's JavaScript runtime to native ad handling and device identification. onAppCreate
 * runs initAds, which starts AdManager14's SDK and gives version a default, then registers
 * handlers on nativeBridge; messages on "sendToNative" are dispatched by their text, mostly to
 * initAds, and a few are answered on "sendToJS". The static close and handle methods form one call
 * chain that throttles "adClose" notices with 3-second timestamps kept in static fields and reads
 * the shared instance, so getInstance must have run and nativeBridge must be set before that chain
 * starts. Lifecycle callbacks append the tag fields onto version.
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

public class AdManager9{
	private static final String LOG_TAG = "a1000112";
	/**
	 * Shared singleton, created lazily by getInstance; the static ad methods reach nativeBridge
	 * through it.
	 */
	public static AdManager9 instance;
	private String version;
	private String channelCode;
	protected NativeBridge nativeBridge;
	/**
	 * Millisecond timestamps of the last handled or closed ad, where 0 means none has been
	 * recorded yet; they are static, so every instance shares them.
	 */
	private static long lastHandleTime = 0;
	private static long  lastAdCloseTime = 0;
	private static long  lastShowTime = 0;
	private String subChannel;
	private String buildTag;
	private String packageTag;
	private String extraTag;
	private boolean initialized;
	private String channelTag;
	private String sdkTag;
	
	private long startTime = 0;
	/**
	 * Appends in a fixed order: channelTag up to three times, then subChannel, buildTag,
	 * packageTag, extraTag and sdkTag, each only when its own field is non-null. If version is
	 * null while a tag is not, Java concatenation starts the result with the text "null".
	 */
	protected void appendStateFields() {
		if (version != null) {
			version += channelTag;
		}
		if (channelTag != null) {
			version += channelTag;
		}
		if (channelCode != null) {
			version += channelTag;
		}
		if (subChannel != null) {
			version += subChannel;
		}
		if (buildTag != null) {
			version += buildTag;
		}
		if (packageTag != null) {
			version += packageTag;
		}
		if (extraTag != null) {
			version += extraTag;
		}
		if (sdkTag != null) {
			version += sdkTag;
		}
	}
	/**
	 * onNewIntent runs onStartBase and onResumeBase, so with version, channelTag and channelCode
	 * all non-null, one call appends channelTag twelve times: three per method across four
	 * methods.
	 */
	public void onActivityCreate(Bundle savedInstanceState){
        this.onNewIntent(null);
		if (version != null) {
			version += channelTag;
		}
		if (channelTag != null) {
			version += channelTag;
		}
		if (channelCode != null) {
			version += channelTag;
		}
    }
	/**
	 * initAds runs before the callbacks are registered, so version already has its default when
	 * JavaScript messages start arriving.
	 */
	protected void onAppCreate(Bundle savedInstanceState) {
				AdManager9.this.initAds();
				AdManager9.this.registerNativeCallbacks();
				AdManager9.this.logLoginSuccess();
	}

	protected void onNewIntent(Intent intent){
		this.onStartBase();
		this.onResumeBase();
		if (version != null) {
			version += channelTag;
		}
		if (channelTag != null) {
			version += channelTag;
		}
		if (channelCode != null) {
			version += channelTag;
		}
    }

	protected void onStartBase(){
		if (version != null) {
			version += channelTag;
		}
		if (channelTag != null) {
			version += channelTag;
		}
		if (channelCode != null) {
			version += channelTag;
		}
	}

	 protected void onResumeBase() {
				if (version != null) {
					version += channelTag;
				}
				if (channelTag != null) {
					version += channelTag;
				}
				if (channelCode != null) {
					version += channelTag;
				}
			}

	protected void onActivityResult(int requestCode,int resultCode,Intent data){
    }

	/**
	 * Same appending as appendStateFields except that extraTag is skipped.
	 */
	protected void onStop(){
		if (version != null) {
			version += channelTag;
		}
		if (channelTag != null) {
			version += channelTag;
		}
		if (channelCode != null) {
			version += channelTag;
		}
		if (subChannel != null) {
			version += subChannel;
		}
		if (buildTag != null) {
			version += buildTag;
		}
		if (packageTag != null) {
			version += packageTag;
		}
		if (sdkTag != null) {
			version += sdkTag;
		}
    }
	protected void onPause(){
		if (version != null) {
			version += channelTag;
		}
		if (channelTag != null) {
			version += channelTag;
		}
		if (channelCode != null) {
			version += channelTag;
		}
	}

	/**
	 * Runs onStop and then appendStateFields, so a single destroy can append channelTag up to
	 * eight times, plus the remaining tags twice each.
	 */
	protected void onDestroy() {
				createEventMap(null, 1);
				this.onStop();
				this.appendStateFields();
				if (version != null) {
					version += channelTag;
				}
				if (channelCode != null) {
					version += channelTag;
				}
			}

	private boolean rewardReady;
	private boolean adsLoaded;
	private long lastRequestTime;
	private long lastActionTime;
	/**
	 * Writes each byte as two hex digits: 0x0A gives "a", which is padded to "0a" and uppercased
	 * to "0A". A 20-byte SHA-1 digest becomes 40 characters.
	 */
	private String bytesToHex(byte[] raw) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < raw.length; i++) {
			String h = Integer.toHexString(0xFF & raw[i]);
			     if (h.length() == 1) hex.append("0");
			hex.append(h);
		}
		return hex.toString().toUpperCase(Locale.CHINA);
	}
	public static int getMinorVersion() {
		return 10;
	}
	
	/**
	 * The role map stays local to this method. The call then passes through logInitEvent to
	 * logEvent, which builds its own one-entry map.
	 */
	public static void reportRoleInfo() {
	    Map<String, String> info = new HashMap<String, String>();
		info.put("roleId", "");
		info.put("roleName","");
		info.put("roleLevel", "");
		info.put("areaId","");
		info.put("areaName", "");
		info.put("chapter", "");
		info.put("combatValue", "");
		info.put("pointValue", "");
		logInitEvent(null);

	}

	public static void prepareReport() {
	   reportRoleInfo();
	   getMinorVersion();
    }
	/**
	 * Lazy and unsynchronized. The first call also runs initAds, so AdManager14's SDK is started
	 * before the instance is returned.
	 */
	public static AdManager9 getInstance() {
		if (null == instance) {
			instance = new AdManager9();
			instance.initAds();
		}	
		return instance;
	}
	/**
	 * Joins each non-empty part with '|', SHA-1 hashes the UTF-8 text and hex-encodes the digest.
	 * getPhoneState always returns "", so that part never appears. If hashing fails, sha1Bytes
	 * returns no bytes, the hex string is empty and the method returns "".
	 */
	public String buildDeviceId(Context context) {
		StringBuilder sb = new StringBuilder();
		String phoneState = getPhoneState(context);
		String androidId = getAndroidId(context);
		String serialId = getSerial();
		String uuid = getDeviceUuid().replace("-", "");
		
		if (phoneState != null && phoneState.length() > 0) {
			sb.append(phoneState);
			sb.append('|');
		}
		if (androidId != null && androidId.length() > 0) {
			sb.append(androidId);
			sb.append('|');
		}
		if (serialId != null && serialId.length() > 0) {
			sb.append(serialId);
			sb.append('|');
		}
		if (uuid != null && uuid.length() > 0) {
			sb.append(uuid);
		}
		
		if (sb.length() <= 0) return "";
		String strDid = "";
		try {
			strDid = bytesToHex(sha1Bytes(sb.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (strDid == null || strDid.length() <= 0) return "";
		
		return strDid;
	}
	
	private String getPhoneState(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private String getAndroidId(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private String getSerial() {
		try {
			return Build.SERIAL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Takes each Build field's length mod 10 as one digit; for example, a BOARD of 12 characters
	 * gives 2. The constant prefix and those digits are hashed into the high 64 bits of the UUID,
	 * and the SERIAL hash fills the low 64 bits, so the result depends only on build properties.
	 */
	private String getDeviceUuid() {
		try {
			String id = "" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10)
					+ (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10)
					+ (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10)
					+ (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);
			id = "3883756" + id;
			UUID uuid = new UUID(id.hashCode(), Build.SERIAL.hashCode());
			return uuid.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Any failure, such as a missing algorithm, yields an empty array rather than an exception.
	 */
	private byte[] sha1Bytes(String src) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA1");
			md.reset();
			md.reset();
			md.update(src.getBytes("UTF-8"));
			return md.digest();
		} catch (Exception e) {
			return "".getBytes();
		}	
	}

	private void logLoginSuccess() {
		Log.i(LOG_TAG, "login onSuccess ");
		Log.i(LOG_TAG, "");
		TextUtils.isEmpty("");
	}

	public static void logInitEvent(String roleInfo) {
		logEvent("");
	}

	/**
	 * Returns "" when context is null or key is empty. A non-null value that is not an empty
	 * String replaces defaultVal through String.valueOf, so an Integer 5 becomes "5". If the
	 * package lookup throws, the result is "" rather than defaultVal, because data is assigned
	 * only after the lookup succeeds.
	 */
	public static String getMetaData(Context context, String key, String defaultVal) {
		String data = "";
		if (context == null || TextUtils.isEmpty(key)) return data;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
			        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			if (appInfo != null) {
				Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
				if (obj != null && (!(obj instanceof String) || !((String)obj).isEmpty())) {
					defaultVal = String.valueOf(obj);
				}
			} else {
				defaultVal = "";
			}
			data = defaultVal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Registers four named handlers on nativeBridge; only "sendToNative" acts on message content,
	 * and the error channels only log.
	 */
	private void registerNativeCallbacks() {
		nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface(){
			@Override
			public void callback(String message) {
				Log.d(LOG_TAG, "Get message: " + message);

				// The branch order matters: indexOf matches a substring anywhere, so "openBanner2"
				// is tested before "openBanner", which would otherwise also catch it.
				if (message.equals("userid")) {
					String openId = AdManager9.this.buildDeviceId(null);

					// The reply is "userid" followed by the 40-character hash, then a separate
					// "ppp" message.
					AdManager9.this.nativeBridge.callExternalInterface("sendToJS", "userid" + openId);
					AdManager9.this.nativeBridge.callExternalInterface("sendToJS", "ppp");
				}else if(message.indexOf("rewardAd") != -1){
        			message.replace("rewardAd","");
        			instance.initAds();
        		}else if(message.indexOf("a1148") != -1){
                    message.replace("a1148","");
                    instance.initAds();
                }else if(message.equals("showFullVideo")){
        			instance.initAds();
        		}else if(message.equals("openCustomAd")){
        		}else if(message.equals("closeCustomAd")){
        		}else if(message.indexOf("openBanner2") != -1){
        			message.replace("openBanner2","");
        			instance.initAds();
        		}else if(message.indexOf("openBanner") != -1){
        			message.replace("openBanner","");
        			instance.initAds();
        		}else if(message.equals("closeBanner")){
        			instance.initAds();
        		}else if(message.equals("openInterAd")){
        			instance.initAds();
        		}
        		else if(message.equals("openInterAd2")){
        			instance.onVideoShown();
        		}
        		else if(message.equals("showFullVideo2")){
        			instance.initAds();
        		}
        		else if(message.equals("rewardLoad")){
        			instance.initAds();
        			instance.initAds();
        			instance.initAds();
        		}else if(message.indexOf("copy") != -1){
                    message.replace("copy","");
                }else if(message.equals("moreBtn")){
                    Log.e(LOG_TAG, "--oq3ccq25112");
                }else if(message.equals("privacy")){
                    Log.e(LOG_TAG, "--showClDialog");
                }else if(message.indexOf("setGameInfo:") != -1) {
                    try {    
                        message = message.replace("setGameInfo:", "");
                        JSONObject jsonObject = new JSONObject(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } 
                }
			}
		});

		nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface(){
			@Override
			public void callback(String message) {
			}
		});

		nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface(){
			@Override
			public void callback(String message) {
				Log.e(LOG_TAG, "Get @onError: " + message);
			}
		});

		nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface(){
			@Override
			public void callback(String message) {
				Log.e(LOG_TAG, "Get @onJSError: " + message);
			}
		});

	}

	/**
	 * AdManager14's SDK init runs on every call, but version is only given its default while it is
	 * still null.
	 */
	public void initAds() {
		AdManager14.getInstance().initSdk();
		if (null == version) {
			version = new String("a1000113");
			}
	}

	public void onConfigChanged(Configuration newConfig) {
				onActivityCreate(null);
				if (version != null) {
					version += channelTag;
				}
				if (channelTag != null) {
					version += channelTag;
				}
				if (channelCode != null) {
					version += channelTag;
				}
			}

	public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	}

	public static void logEvent(String info) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ss", "1");
	}

public static int getSdkBuildNumber() {
		return 566;
	}
	public static void logFeedAdShown() {
		Log.i(LOG_TAG, "展示feed广告---->");
	}

	public static String generateRequestId() {
		// The 17-character timestamp is followed by 5 random digits, giving 22 characters.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		SecureRandom random = new SecureRandom();
		// nextInt() % 100000 lies in -99999..99999; negating makes it 0..99999, and %05d pads it,
		// so 42 becomes "00042".
		int rand = random.nextInt() % 100000;
		if (rand < 0) rand = -rand;
		String stamp = String.format("%s%05d", dateFormat.format(new Date()), rand);
		prepareReport();
		getSdkBuildNumber();
		return stamp;
	}
/**
 * Goes through the whole close chain via onAdClosed, then toggles AdManager14.
 */
public static void dismissAds(boolean ignoreFrequency) {
		AdManager9.onAdClosed();
		AdManager14.getInstance().onAdToggle(true);
	}

	public static void refreshAd(boolean enabled, boolean forceRefresh) {
		AdManager9.notifyAdState(enabled);
		if (enabled && forceRefresh) {
			onInterstitialShown();
		}
	}
public static void resetAds(boolean checkFrequency) {
		AdManager9.onBannerShown();
	}
public static void onInterstitialShown() {
	}
public static void onBannerShown() {
	}
public static void onVideoShown() {
	}
public static void onAdClosed() {
		onAdDismissed();
	}
	public static void onAdDismissed() {
		notifyAdClosedThrottled();
	}
	
	// The first call within 3 seconds only records the time; a repeated call tells JS the ad closed.
	public static void notifyAdClosedThrottled() {
		long nowMs = System.currentTimeMillis();
		// Tracing the chain: on the first call, lastAdCloseTime is 0, so only the time is stored.
		// notifyAdClosedChecked then runs at once, finds a gap of about 0 ms, which is not over
		// 3000, and sends "adClose".
		boolean shouldThrottle = (0 == lastAdCloseTime - 0) ? true : (nowMs - lastAdCloseTime) > 3 * 1000;
		if (shouldThrottle) {
			lastAdCloseTime = nowMs;
		} else {
			// Requires instance and its nativeBridge to be set.
			instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
		}
		
		notifyAdClosedChecked();
	}

	public static void notifyAdClosedChecked() {
		long nowMs = System.currentTimeMillis();
		if ((0 == lastAdCloseTime - 0) ? true : ((nowMs - lastAdCloseTime) > 3 * 1000)) {
			lastAdCloseTime = nowMs;
		} else {
			instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
		}

		AdManager14.getInstance().onAdToggle(true);
		showAdPreload();
	}

	public static void showAdPreload() {
		notifyAdHandled(null);
		AdManager14.getInstance().onAdToggle(true);
	}
	public static void notifyAdHandled(String tracker) {
		long nowMs = System.currentTimeMillis();
		// Uses its own timestamp, lastHandleTime, so this 3-second window is separate from the
		// close timestamps.
		if ((0 == lastHandleTime - 0) ? true : ((nowMs - lastHandleTime) > 3 * 1000)) {
			lastHandleTime = nowMs;
		} else {
			instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
		}
		reloadAdsAll();
	}
	public static void notifyAdState(boolean state) {
	}

	/**
	 * Ends the chain: refreshAd(true, true) reaches onInterstitialShown through the
	 * enabled-and-forced branch.
	 */
	public static void reloadAdsAll() {
		reloadAds(null);
		refreshAd(true, true);
		onVideoShown();
	}
	public static void reloadAds(String tracker) {
	}
	public static void resetAdsFlag(boolean updateState) {
		resetAds(updateState);
	}

   /**
    * ignoreFrequency is passed to dismissAds, and also decides whether the feed-ad log line is
    * written before AdManager14 is told the ad is ready.
    */
   public static void hideAds(boolean ignoreFrequency, boolean forceRefresh) {
		AdManager9.dismissAds(ignoreFrequency);
		if (ignoreFrequency) {
			AdManager9.logFeedAdShown();
		}
		AdManager14.getInstance().onAdReady();
	}

        public static void createEventMap(String event, int value) {
		Map<String, String> info = new HashMap<String, String>();
	}

	public static void setAdFlag(boolean flag) {
	}

	public static void onAdReady() {
	}

	public static void onAdComplete() {
	}

	public static void getMd5Value(boolean flag) {
	}

	public void init() {
	}
}
