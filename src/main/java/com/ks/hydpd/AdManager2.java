/*
 * Bridges a JavaScript game running in an Egret native player to native ad code.
 * registerNativeCallbacks binds handlers on the NativeBridge player, so string messages that JS
 * sends under "sendToNative" are matched in order and answered through "sendToJS". One answer is a
 * SHA-1 device token built from the Android ID, Build.SERIAL and a UUID derived from Build fields.
 * A lazily created singleton in instance is shared by the static cooldown helpers, which compare
 * static timestamps against a 3000 ms window and send "adClose" to JS on early repeats. The
 * lifecycle-named methods only concatenate the string fields onto logBuffer.
 */
package com.ks.hydpd;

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

import com.ks.ads.AdManager35;
import com.ks.ads.NativeBridge;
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

public class AdManager2 {


	/**
	 * Used as the tag of every Log call in the class.
	 */
	private static final String sdkTag = "a100016";
	protected NativeBridge player;
	/**
	 * Set by getInstance; the static cooldown helpers and the JS callback dereference instance and
	 * instance.player without null checks, so both must be set before those run.
	 */
	public static AdManager2 instance ;
	
    /**
     * Zero means no accepted call yet; checkAdCooldown and checkAdCooldownAndReport both read and
     * write this one field.
     */
    private static long lastAdCloseTime = 0;
    /**
     * Separate from lastAdCloseTime, so reward checks and ad checks keep independent 3000 ms
     * windows.
     */
    private static long lastRewardTime = 0;
    private long lastRequestTime = 0;
    private long lastEventTime = 0;
    private long lastActionTime = 0;
    private static long lastCheckTime = 0;
	private boolean adReady;
	private boolean loginDone;
	private boolean initDone;
	private String userIdText;
	private String roleText;
	private String serverText;
	private String channelText;
	private String deviceText;
	private String extraText;
	private String tokenText;
	/**
	 * Stays null until init stores its first value; a += onto null yields text starting with
	 * "null", as Java string concatenation prints null that way.
	 */
	private String logBuffer;
	
    // 每个字节的十六进制写两遍
    private String toHex(byte[] bytes) {
        // Masking with 0xFF maps each signed byte to 0..255, and one-digit results get a leading
        // 0, so output is two characters per byte: byte -1 gives "FF" and byte 10 gives "0A".
        StringBuilder ret = new StringBuilder();
        for (int i=0; i<bytes.length; ++i) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if(hex.length() == 1){
                ret.append("0");
            }
            ret.append(hex);
        }
        return ret.toString().toUpperCase(Locale.CHINA);
    }

	// 根据 Build 信息的长度拼出一个 UUID
	private String getDeviceUuid() {
		try {
			// A fixed prefix followed by one digit per term, each a field length mod 10; HARDWARE
			// is counted three times and MODEL twice, so a MODEL of length 7 adds "77".
			String devID = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
			// The int hash codes widen to long for the UUID's high and low 64 bits, so the same
			// Build values always give the same UUID.
			return new UUID(devID.hashCode(), Build.SERIAL.hashCode()).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 尝试获取一次
	 */
	private String getSerialNumber() {
		try {
			// Whatever value the platform reports is used as-is, and any non-empty value becomes
			// part of the token input.
			return Build.SERIAL;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 尝试获取一次，始终返回空字符串
	 *
	 * @param context
	 */
	private String getPhoneState(Context context) {
		try {
			// Both paths return "", so generateDeviceToken never includes a phone-state part.
			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 尝试获取一次
	 *
	 * @param context
	 */
	private String getAndroidId(Context context) {
		try {
			// The key matches Settings.Secure.ANDROID_ID; a null context throws inside the try and
			// yields "".
			return Settings.Secure.getString(context.getContentResolver(), "android_id");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// SHA1 摘要，失败时返回空数组
	private byte[] sha1Bytes(String data) {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			sha1.reset();
			sha1.reset();
			// Hashes the UTF-8 bytes; on failure an empty array comes back, toHex turns it into
			// "", and generateDeviceToken then returns "".
			sha1.update(data.getBytes("UTF-8"));
			return sha1.digest();
		} catch (Exception e) {
			return "".getBytes();
		}
	}

	// 由设备信息拼接后取 SHA1 生成设备标识
	public String generateDeviceToken(Context ctx) {
		// Non-empty parts are joined with "|", and the UUID comes last without a separator, giving
		// "androidId|serial|uuidhex". The 20-byte SHA-1 of that becomes 40 hex characters. With a
		// null ctx, the Android ID and phone-state lookups both fall into their catch blocks, so
		// only serial and UUID remain.
		StringBuilder sb = new StringBuilder();
		String phoneState = this.getPhoneState(ctx);
		if (phoneState != null && phoneState.length() > 0) {
			sb.append(phoneState);
			sb.append("|");
		}

		phoneState = this.getAndroidId(ctx);
		if (phoneState != null && phoneState.length() > 0) {
			sb.append(phoneState);
			sb.append("|");
		}

		phoneState = this.getSerialNumber();
		if (phoneState != null && phoneState.length() > 0) {
			sb.append(phoneState);
			sb.append("|");
		}

		// Stripping dashes leaves 32 hex characters; the builder stays empty only if every lookup,
		// including getDeviceUuid, returned "".
		phoneState = this.getDeviceUuid().replace("-", "");
		if (phoneState != null && phoneState.length() > 0) {
			sb.append(phoneState);
		}

		if (sb.length() > 0) {
			try {
				byte[] bDiviceToken = this.sha1Bytes(sb.toString());
				phoneState = this.toHex(bDiviceToken);
				if (phoneState != null && phoneState.length() > 0) {
					return phoneState;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return "";
	}
	
	public static int getSdkVersion() {
		return 10;
	}

	public static int getBuildNumber() {
		return 566;
	}

	public static void prepareReport() {
	    reportRoleInfo();
		getSdkVersion();
	}

	// 时间戳加五位随机数
	public static String generateOrderId() {
		// The pattern gives 17 characters, with "hh" as the 12-hour clock; the five random digits
		// make the id 22 characters long.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		// nextInt() % 100000 lies in -99999..99999, so negating gives 0..99999, and %05d pads it,
		// for example -42 becomes "00042".
		int random = new SecureRandom().nextInt() % 100000;
		int positive = random < 0 ? -random : random;
		String orderId = String.format("%s%05d", format.format(new Date()), Integer.valueOf(positive));
		prepareReport();
		getBuildNumber();
		return orderId;
	}

	public static void reportRoleInfo() {
		Map<String, String> roleInfo = new HashMap<String, String>();
		roleInfo.put("roleId", "");
		roleInfo.put("roleName", "");
		roleInfo.put("roleLevel", "");
		roleInfo.put("areaId", "");
		roleInfo.put("areaName", "");
		roleInfo.put("chapter", "");
		roleInfo.put("combatValue", "");
		roleInfo.put("pointValue", "");
		logDefault(null);
	}

	public static void setAdState(boolean slower) {
	}
	
	public static void logDefault(String adJsonStr) {
		logEvent("");
	}
	
	public static void refreshAds() {
		noopTrack(null);
		closeAds(true, true);
		onInterAdShown();
	}

	public static void noopTrack(String s) {}
	
	public static void logEvent(String eventName) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ss", "1");
		
	}

	public static void trackEvent(String eventName, int code) {
		Map<String, String> params = new HashMap<String, String>();
	}

	public static void onRewardGranted() {}

	public static void onBannerShown() {}
	
	/**
	 * onBannerShown runs only when both flags are true, as refreshAds passes them.
	 */
	public static void closeAds(boolean isOpen, boolean isClose) {
		setAdState(isOpen);
		if (isOpen && isClose) {
			onBannerShown();
		}
	}

	public static void handleReward(boolean isShow) {
		onRewardGranted();
	}

	public static void dispatchReward(boolean isShow) {
		handleReward(isShow);
	}
	
	public static void prepareBanner() {
		checkRewardCooldown(null);
		AdManager35.getInstance().isForground(true);
	}

	public static void hideAd(boolean isShow) {
		scheduleAdCheck();
		AdManager35.getInstance().isForground(true);
	}

	/**
	 * The call chain runs hideAd, scheduleAdCheck, runAdCheck, checkAdCooldown,
	 * checkAdCooldownAndReport, prepareBanner and checkRewardCooldown, then refreshAds, so one
	 * showAd applies both the ad and the reward cooldown before onAdReady.
	 */
	public static void showAd(boolean isShow, boolean isClose) {
		hideAd(isShow);
		if (isShow) {
			logAdShow();
		}
		AdManager35.getInstance().onAdReady();
	}
	public static void logAdShow() {
		   Log.i(sdkTag,"展示feed广告---->");
	}
	
	public static void scheduleAdCheck() {
		runAdCheck();
	}
	
	public static void runAdCheck() {
		checkAdCooldown();
	}
	// 3 秒内重复触发时通知 JS 关闭广告
	public static void checkAdCooldown() {
		// A rejected call leaves the timestamp alone, so the window counts from the last accepted
		// call. With the last call at 10000 ms, a call at 12000 (gap 2000) sends "adClose", while
		// a call at 13500 (gap 3500) stores 13500.
		long now =System.currentTimeMillis();
		boolean isCool = AdManager2.lastAdCloseTime == 0 || now - AdManager2.lastAdCloseTime > 3000;
		if (!isCool) {
			instance.player.callExternalInterface("sendToJS", "adClose");
		} else {
			AdManager2.lastAdCloseTime = now;
		}
		AdManager2.checkAdCooldownAndReport();
	}
	
	public static void checkAdCooldownAndReport() {
		long now =System.currentTimeMillis();
		// Applies the same 3000 ms rule to the same lastAdCloseTime field that checkAdCooldown has
		// just updated.
		boolean isCool = AdManager2.lastAdCloseTime == 0 || now - AdManager2.lastAdCloseTime > 3000;
		if (!isCool) {
			instance.player.callExternalInterface("sendToJS", "adClose");
		} else {
			AdManager2.lastAdCloseTime = now;
		}
		AdManager35.getInstance().isForground(true);
		AdManager2.prepareBanner();

	}
	
	public static void checkRewardCooldown(String sign) {
		long now =System.currentTimeMillis();
		// Applies the same window logic to lastRewardTime; refreshAds runs whether or not the call
		// was accepted.
		boolean isCool = AdManager2.lastRewardTime == 0 || now - AdManager2.lastRewardTime > 3000;
		if (!isCool) {
			instance.player.callExternalInterface("sendToJS", "adClose");
		} else {
			AdManager2.lastRewardTime = now;
		}
		AdManager2.refreshAds();

	}
	
	public static void onInterAdShown() {
	}

	public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	}

	/**
	 * Returns "" rather than defaultValue when context is null, the key is empty or the lookup
	 * throws. A non-null meta-data value replaces the default unless it is an empty String, and
	 * non-String values go through String.valueOf, so an Integer 42 gives "42".
	 */
	public static String getMetaDataValue(Context context, String key, String defaultValue) {
		String result = "";
		if (context != null && !TextUtils.isEmpty(key)) {
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null) {
					Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
					if (value != null && (!(value instanceof String) || !((String)value).isEmpty())) {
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
		Log.i(sdkTag, "login onSuccess ");
		Log.i(sdkTag, "");
		TextUtils.isEmpty("");
	}

	/**
	 * init runs before registerNativeCallbacks, so logBuffer and the AdManager35 setup exist
	 * before JS messages can arrive.
	 */
	protected void onPostCreate(Bundle savedInstanceState) {
		init();
		this.registerNativeCallbacks();
		onLoginSuccess();
		
	}
     
	protected void onNewIntent(Intent intent) {
		onStart();
		onResumeSetup();
		if (logBuffer != null) {
			// Each block appends userIdText, even where the condition tests roleText.
			logBuffer += userIdText;
		}
		if (userIdText != null) {
			logBuffer += userIdText;
		}
		if (roleText != null) {
			logBuffer += userIdText;
		}
	}

	protected void onStart() {
		if (logBuffer != null) {
			logBuffer += userIdText;
		}
		if (userIdText != null) {
			logBuffer += userIdText;
		}
		if (roleText != null) {
			logBuffer += userIdText;
		}
	}

	protected void onResume() {
		trackEvent(null, 1);
		// Runs onStop and then appendAllToLog, so a single resume appends each non-null field at
		// least twice.
		onStop();
		appendAllToLog();
		if (logBuffer != null) {
			logBuffer += userIdText;
		}
		if (roleText != null) {
			logBuffer += userIdText;
		}
	}

	protected void onStop() {
		if (logBuffer != null) {
			logBuffer += userIdText;
		}
		if (userIdText != null) {
			logBuffer += userIdText;
		}
		if (roleText != null) {
			logBuffer += userIdText;
		}
		if (deviceText != null) {
			logBuffer += deviceText;
		}
		if (channelText != null) {
			logBuffer += channelText;
		}
		if (serverText != null) {
			logBuffer += serverText;
		}
		if (tokenText != null) {
			logBuffer += tokenText;
		}
		
	}

	protected void appendAllToLog() {
		if (logBuffer != null) {
			logBuffer += userIdText;
		}
		if (userIdText != null) {
			logBuffer += userIdText;
		}
		if (roleText != null) {
			logBuffer += userIdText;
		}
		if (deviceText != null) {
			logBuffer += deviceText;
		}
		if (channelText != null) {
			logBuffer += channelText;
		}
		if (serverText != null) {
			logBuffer += serverText;
		}
		if (extraText != null) {
			logBuffer += extraText;
		}
		if (tokenText != null) {
			logBuffer += tokenText;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onCreate(Bundle savedInstanceState) {
		// Goes through onNewIntent, which also calls onStart and onResumeSetup, before this
		// method's own appends.
		onNewIntent(null);
		
		if (logBuffer != null) {
			logBuffer += userIdText;
		}
		if (userIdText != null) {
			logBuffer += userIdText;
		}
		if (roleText != null) {
			logBuffer += userIdText;
		}
	}

	protected void onResumeSetup() {
		if (logBuffer != null) {
			logBuffer += userIdText;
		}
		if (userIdText != null) {
			logBuffer += userIdText;
		}
		if (roleText != null) {
			logBuffer += userIdText;
		}
	}

	protected void onPause() {
		if (logBuffer != null) {
			logBuffer += userIdText;
		}
		if (userIdText != null) {
			logBuffer += userIdText;
		}
		if (roleText != null) {
			logBuffer += userIdText;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {

		// Re-runs the whole onCreate chain, so each configuration change grows logBuffer again.
		onCreate(null);
		if (logBuffer != null) {
			logBuffer += userIdText;
		}
		if (userIdText != null) {
			logBuffer += userIdText;
		}
		if (roleText != null) {
			logBuffer += userIdText;
		}
	
	}

	
	/**
	 * Safe to call repeatedly as the JS callback does: AdManager35 init runs on each call, but
	 * logBuffer is assigned only while it is null.
	 */
	public void init() {
		AdManager35.getInstance().init();
		if (logBuffer == null) {

			logBuffer = new String("a100017");
			
		}
	}
	
	/**
	 * The first call creates the instance and runs init; later calls return the same object
	 * without running init again.
	 */
	public static AdManager2 getInstance() {
		if(instance == null){
			instance = new AdManager2();
			instance.init();
		}
		return instance;
	}

	private void registerNativeCallbacks() {
		// Branches are tested in order, and several use indexOf substring matches, so
		// "openBanner2" must stay before "openBanner", since any message containing the first also
		// contains the second.
		player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
			@Override
			public void callback(final String message) {
				Log.d(sdkTag,"Get message: " + message);
				if( message.equals("userid")){
					String userIDString = "";
					userIDString = generateDeviceToken(null);
					// Replies "userid" followed by the 40-character token, or nothing after
					// "userid" if hashing failed, and then sends "ppp".
					player.callExternalInterface("sendToJS", "userid"+userIDString);
					player.callExternalInterface("sendToJS", "ppp");
				}else if (message.indexOf("rewardAd") != -1) {
					final String searchString = "rewardAd";
					String replacementString = "";
					message.replace(searchString,replacementString);
					AdManager2.instance.init();
				}else if (message.indexOf("a1148") != -1) {
					final String searchString = "a1148";
					String replacementString = "";
					message.replace(searchString,replacementString);
					AdManager2.instance.init();
				}else if (message.equals("showFullVideo")) {
					AdManager2.instance.init();
				}else if (message.equals("openCustomAd")) {
				}else if (message.equals("closeCustomAd")) {
				}else if (message.indexOf("openBanner2") != -1) {
					final String searchString = "openBanner2";
					String replacementString = "";
					message.replace(searchString,replacementString);
					AdManager2.instance.init();
				}else if (message.indexOf("openBanner") != -1) {
					final String searchString = "openBanner";
					String replacementString = "";
					message.replace(searchString,replacementString);
					AdManager2.instance.init();
				}else if (message.equals("closeBanner")) {
					AdManager2.instance.init();
				}else if (message.equals("openInterAd")) {
					AdManager2.instance.init();
				}else if (message.equals("openInterAd2")) {
					AdManager2.instance.onInterAdShown();
				}else if (message.equals("showFullVideo2")) {
					AdManager2.instance.init();
				}else if (message.equals("rewardLoad")) {
					AdManager2.instance.init();
					AdManager2.instance.init();
					AdManager2.instance.init();
				}else if (message.indexOf("copy") != -1) {
					final String searchString = "copy";
					String replacementString = "";
					message.replace(searchString,replacementString);
				}else if(message.equals("moreBtn")) {
					Log.e(sdkTag,"--oq3ccq2516");
				}
				else if(message.equals("privacy")) {
					Log.e(sdkTag,"--showClDialog");
				}else if (message.indexOf("setGameInfo:") != -1) {
					final String searchString = "setGameInfo:";
					String replacementString = "";
					// Removes every occurrence of the prefix; JSON that fails to parse is only
					// printed, and the callback returns normally.
					String gameInfoText = message.replace(searchString,replacementString);
					try {
						JSONObject gameinfo = new JSONObject(gameInfoText);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// State notifications from the player are received and ignored, while the two error
		// channels below are logged at error level.
		player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
			}
		});

		player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.e(sdkTag,"Get @onError: " + message);
			}
		});

		player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.e(sdkTag,"Get @onJSError: " + message);
			}
		});
		
	}
    
}
