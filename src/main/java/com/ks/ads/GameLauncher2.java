/*
 * Bridges an Egret native player and an ad SDK manager. Static ad entry points run a fixed chain
 * of calls that applies the manager's config and sends "adClose" to JavaScript when a gated call
 * repeats within 3000 ms. The instance registers player callbacks; most "sendToNative" messages
 * re-run initSdk, and "userid" returns a SHA-1 hex key built from device identifiers. Lifecycle
 * methods append id fields to gameId. The static instance is created lazily by getInstance, and
 * the gated static methods read instance.player on a repeat, so both must be non-null by then.
 */
package com.ks.ads;

import android.annotation.SuppressLint;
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

public class GameLauncher2
{
	private static final String TAG = "a1000195";
    /**
     * Shared by checkCloseInterval and checkVideoInterval; zero means no call has been recorded
     * yet.
     */
    private static long lastCloseTime;
    /**
     * Gate time for checkBannerInterval only, kept apart from lastCloseTime.
     */
    private static long lastRewardTime;
    private static long lastTime;

    /**
     * Egret player that both receives JS messages and sends "sendToJS" replies; static methods
     * reach it through instance.
     */
    protected NativeBridge player;

    private String userId;
    private String serverId;
    private String roleId;
    private String gameId;
    private String channelId;
    private String appId;
    private String extraInfo;
    private boolean initialized;
	private boolean bannerShown;
    private long lastInterTime = 0;
    private boolean privacyAccepted;
    private long lastBannerTime = 0;
    private long lastVideoTime = 0;
    private String platformTag;

    public static GameLauncher2 instance;

    /**
     * Masks each byte with 0xFF so negative bytes do not sign-extend, then pads single digits: -1
     * becomes "ff" and 10 becomes "0a", upper-cased to "FF" and "0A".
     */
    private String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersion() {
		return 10;
	}

    /**
     * Builds a fixed prefix followed by the last digit of each Build field's length, for example a
     * 12-character BOARD adds "2". That string's hashCode becomes the high bits and the serial's
     * hashCode the low bits; any exception yields "".
     */
    private String getDeviceUuid() {
        try {
            String unique = "3883756" + Build.BOARD.length() % 10 +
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
            UUID uuid = new UUID(unique.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

	public static void reportStat(String type){
    		Map map=new HashMap();
    		map.put("ss","1");
	}

	public static void trackEvent(String eventName,int eventData){
	        Map eventMap = new HashMap();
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
     * Runs the whole showRewardAd chain first, logs the feed tip only when ignoreFrequency is
     * true, then signals the ad manager as ready.
     */
    public static void showInterAd(boolean ignoreFrequency, boolean userInitiated) {
		showRewardAd(ignoreFrequency);
	   if(ignoreFrequency) {
		   logAdTip();
	   }

		AdSdkManager3 adSdkManager3=AdSdkManager3.getInstance();
	   adSdkManager3.onAdReady();
    }

	/**
	 * Reaches checkCloseInterval, checkVideoInterval, showBannerAd, checkBannerInterval and
	 * refreshAds in that order, so one call applies the config three times and may send several
	 * "adClose" messages.
	 */
	public static void showRewardAd(boolean ignoreFrequency){
		closeAllAds();
		AdSdkManager3 adSdkManager3=AdSdkManager3.getInstance();
		adSdkManager3.applyConfig(true);
	}

    public static void closeAllAds() {
		resetAdState();
    }

	public static void resetAdState() {
		checkCloseInterval();
    }

    // 3秒内重复调用时通知JS关闭广告
    public static void checkCloseInterval(){

    	long curTime = System.currentTimeMillis();
    	// The first call or a gap above 3000 ms records the time; a call inside the window sends
    	// "adClose" without updating it, so the window counts from the last recorded call. Calls
    	// at 1000 and 2500 ms send one close; a call at 4500 ms is recorded again.
    	if(0L == lastCloseTime || curTime - lastCloseTime > 3000){
    	    lastCloseTime = curTime;
    	}else{
    		instance.player.callExternalInterface("sendToJS", "adClose");

    	}
		checkVideoInterval();
    }

    public static void checkVideoInterval(){
    	long curTime = System.currentTimeMillis();
    	// Reads the time checkCloseInterval has just stored, so when reached from there this
    	// branch sends "adClose" unless more than 3000 ms passed between the two reads.
    	if(0L == lastCloseTime || curTime - lastCloseTime > 3000){
    	    lastCloseTime = curTime;

    	}else{
    		instance.player.callExternalInterface("sendToJS", "adClose"); 

    	}
		AdSdkManager3 adSdkManager3 = AdSdkManager3.getInstance();;
		adSdkManager3.applyConfig(true);
		showBannerAd();
    }

    public static void showBannerAd() {
		checkBannerInterval(null);
		AdSdkManager3 adSdkManager3 = AdSdkManager3.getInstance();
		adSdkManager3.applyConfig(true);
    }

    public static void checkBannerInterval(String type){
    	long curTime = System.currentTimeMillis();
    	// Same 3000 ms rule as the close check, using lastRewardTime.
    	if(0L == lastRewardTime || curTime - lastRewardTime > 3000){
    	    lastRewardTime = curTime;
    	}else{
    		instance.player.callExternalInterface("sendToJS", "adClose");

    	}
       	refreshAds();
    }

    /**
     * Of its three calls, only showVideoAd(true, true) does any work here, reaching onAdShown.
     */
    public static void refreshAds() {
		onBannerEvent(null);
		showVideoAd(true, true);
		onInterAdClosed();
    }

    public static void onAdHidden() {
    }

    public static void onInterAdClosed() {
    }

	public static void setMuted(boolean muted){

	}

    /**
     * Fills the empty role map and reaches reportStat through showFeedAd.
     */
    public static void refreshRoleData() {
		sendRoleInfo();
		getVersion();
    }

    public static void hideBanner(boolean checkFrequency) {
    	onAdHidden();

    }

    public static void toggleBanner(boolean checkFrequency) {
    	hideBanner(checkFrequency);
    }

	/**
	 * onAdShown runs only when both flags are true.
	 */
	public static void showVideoAd(boolean muted, boolean userInitiated){
		setMuted(muted);
	    if (muted && userInitiated) {
	         onAdShown();
	    }
	}

	public static void onBannerEvent(String with){
	}

	public static void onAdShown() {
	}

    public static void logAdTip(){

    	Log.i(TAG, "展示feed广告---->");
    }

    /**
     * 玩家登录
     */
    private void onLoginSuccess() {

		Log.i(TAG, "login onSuccess ");

  		String openid = "";
 		Log.i(TAG, "");

 		TextUtils.isEmpty(openid);
    }

    /**
     * Every role field is set to an empty string before showFeedAd is called.
     */
    public static void sendRoleInfo() {

        Map roleInfo = new HashMap();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue","");
        roleInfo.put("pointValue","");
		showFeedAd(null);
    }

	public static void showFeedAd(String scene) {
		reportStat("");
	}
    public static int getCode()
	{
		return 566;
	}

    /**
     * Concatenates a 17-character timestamp with a five-digit random suffix, giving 22 characters.
     * The pattern uses 12-hour "hh", so morning and afternoon times format alike.
     */
    public static String generateOrderId() {
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        String data = dataFormat.format(new Date());
        SecureRandom random = new SecureRandom();
        // The remainder ranges from -99999 to 99999; negating gives 0..99999, which "%05d" pads,
        // so -42 becomes "00042".
        int number = random.nextInt() % 100000;
        if (number < 0) {
            number = -number;
        }

        refreshRoleData();
        String order = String.format("%s%05d", data, number);
		getCode();
        return order;
    }

        /**
         * Must run after player is set. Ordering matters: "openBanner2" is tested before
         * "openBanner" because indexOf("openBanner") also matches "openBanner2", and equals-tested
         * names must match exactly.
         */
        private void registerNativeCallbacks() {
		player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(TAG, "Get message: " + message);
				if (message.equals("userid")) {
					String device;

					// Called with a null context, so the phone and Android ID lookups fail inside
					// their try blocks and return "", leaving the key to the serial and UUID
					// parts.
					device = buildDeviceKey(null);
					// Sends the key prefixed with "userid", followed by a separate "ppp" message.
					player.callExternalInterface("sendToJS", "userid" + device);
					player.callExternalInterface("sendToJS", "ppp");
				} else if (message.indexOf("rewardAd") != -1) {
					message.replace("rewardAd", "");
					instance.initSdk();
				} else if (message.indexOf("a1148") != -1) {
					message.replace("a1148", "");
					instance.initSdk();
				} else if (message.equals("showFullVideo")) {
					instance.initSdk();
				} else if (message.equals("openCustomAd")) {
				} else if (message.equals("closeCustomAd")) {
				} else if (message.indexOf("openBanner2") != -1) {
					message.replace("openBanner2", "");
					instance.initSdk();
				} else if (message.indexOf("openBanner") != -1) {
					message.replace("openBanner", "");
					instance.initSdk();
				} else if (message.equals("closeBanner")) {
					instance.initSdk();
				} else if (message.equals("openInterAd")) {
					instance.initSdk();
				} else if (message.equals("openInterAd2")) {
					onInterAdClosed(); 
				} else if (message.equals("showFullVideo2")) {
					instance.initSdk();
				} else if (message.equals("rewardLoad")) {
					instance.initSdk();
					instance.initSdk();
					instance.initSdk();
				} else if (message.indexOf("copy") != -1) {
					message = message.replace("copy", "");
				} else if (message.equals("moreBtn")) {
					Log.e(TAG, "--oq3ccq25195");
					
				} else if (message.equals("privacy")) {
					Log.e(TAG, "--showClDialog");
					
				} else if (message.indexOf("setGameInfo:") != -1) {
					// Strips the prefix so the rest can be parsed as JSON; malformed JSON is only
					// logged.
					message = message.replace("setGameInfo:", "");
					try {
						JSONObject jsonObject = new JSONObject(message);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});

		player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {

			}
		});

		// Player and JS errors are logged under the shared tag and not forwarded.
		player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.e(TAG, "Get @onError: " + message);
			}
		});

		player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.e(TAG, "Get @onJSError: " + message);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The first call constructs the instance and runs initSdk; later calls return the same object
	 * without re-initialising.
	 */
	public static GameLauncher2 getInstance() {
		if (instance == null) {
			instance = new GameLauncher2();
			instance.initSdk();
		}
		return instance;

	}

	/**
	 * Returns the 20-byte SHA-1 of the UTF-8 text. Any exception yields a zero-length array, which
	 * toHexString turns into "", so buildDeviceKey falls back to "".
	 */
	private byte[] sha1Bytes(String content) {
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
	 * Returns "" when the context is null, the key is empty or the lookup throws. defaultValue is
	 * used only when the metadata entry is missing or an empty string. Non-string values are
	 * stringified, so an integer 5 gives "5".
	 */
	public static String getMetaData(Context context, String key, String defaultValue) {
		String metaDataValue = "";
		if (context != null && !TextUtils.isEmpty(key)) {
			try {
				ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					Object obj = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
					if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty())) {
						metaDataValue = String.valueOf(obj);
					} else {
						metaDataValue = defaultValue;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return metaDataValue;
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

	}

	/*SDK初始化*/
	public void initSdk() {
	   AdSdkManager3.getInstance().initSdk();
		if (gameId == null) {
			gameId = new String("a" + "10001" + "96");
		}
	}

    /** onCreate生命周期回调方法 */
    protected void onCreate(Bundle savedInstanceState) {
		// initSdk runs before callbacks are registered so gameId is set before any JS message can
		// arrive.
		initSdk();
		registerNativeCallbacks();
        onLoginSuccess();
    }

    /** onPostCreate生命周期回调方法 */
    public void onPostCreate(Bundle savedInstanceState) {
        // Runs onNewIntent first, which in turn runs onStop and onDestroy, so one call appends
        // several times.
        onNewIntent(null);
		if (gameId != null) {
			// String concatenation turns a null appId into the text "null", so gameId "X" becomes
			// "Xnull"; a null gameId likewise becomes "null" plus the appended value.
			gameId += appId;
		}
		if (appId != null) {
			gameId += appId;
		}
		if (channelId != null) {
			gameId += appId;
		}
    }

    /** onStart生命周期回调方法 */
    protected void onStart() {
		if (gameId != null) {
			gameId += appId;
		}
		if (appId != null) {
			gameId += appId;
		}
		if (channelId != null) {
			gameId += appId;
		}
    }

    /** onResume生命周期回调方法 */
    protected void onResume() {
		// Also runs onPause and onRestart, so every resume applies both of their append sequences
		// as well as its own.
		trackEvent(null, 1);
		onPause();
		onRestart();
		if (gameId != null) {
			gameId += appId;
		}
		if (channelId != null) {
			gameId += appId;
		}
    }

    /** onPause生命周期回调方法 */
    protected void onPause() {
		if (gameId != null) {
			gameId += appId;
		}
		if (appId != null) {
			gameId += appId;
		}
		if (channelId != null) {
			gameId += appId;
		}
		// Beyond the appId appends, each non-null session field adds its value to gameId in this
		// fixed order.
		if (userId != null) {
			gameId += userId;
		}
		if (serverId != null) {
			gameId += serverId;
		}
		if (roleId != null) {
			gameId += roleId;
		}
		if (platformTag != null) {
			gameId += platformTag;
		}
    }

    /** onConfigurationChanged生命周期回调方法 */
    public void onConfigurationChanged(Configuration newConfig) {
		onPostCreate(null);
		if (gameId != null) {
			gameId += appId;
		}
		if (appId != null) {
			gameId += appId;
		}
		if (channelId != null) {
			gameId += appId;
		}
    }

    /** onStop生命周期回调方法 */
    protected void onStop() {
		if (gameId != null) {
			gameId += appId;
		}
		if (appId != null) {
			gameId += appId;
		}
		if (channelId != null) {
			gameId += appId;
		}
    }

    /** onRestart生命周期回调方法 */
    protected void onRestart() {

		if (gameId != null) {
			gameId += appId;
		}
		if (appId != null) {
			gameId += appId;
		}
		if (channelId != null) {
			gameId += appId;
		}
		if (userId != null) {
			gameId += userId;
		}
		if (serverId != null) {
			gameId += serverId;
		}
		if (roleId != null) {
			gameId += roleId;
		}
		// extraInfo is appended here but not in onPause.
		if (extraInfo != null) {
			gameId += extraInfo;
		}
		if (platformTag != null) {
			gameId += platformTag;
		}
    }

    /** onNewIntent生命周期回调方法 */
    protected void onNewIntent(Intent intent) {
        // Runs onStop then onDestroy before its own appends.
        onStop();
        onDestroy();
		if (gameId != null) {
			gameId += appId;
		}
		if (appId != null) {
			gameId += appId;
		}
		if (channelId != null) {
			gameId += appId;
		}
    }

    /** onDestroy生命周期回调方法 */
    protected void onDestroy() {
		if (gameId != null) {
			gameId += appId;
		}
		if (appId != null) {
			gameId += appId;
		}
		if (channelId != null) {
			gameId += appId;
		}
    }

	@SuppressLint("HardwareIds")
	private String getAndroidId(Context context) {
		String androidID = "";
		try {
			androidID = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return androidID;
	}


	//获取设备标识(设备唯一的）

	public String buildDeviceKey(Context context) {
		StringBuilder stringBuilder = new StringBuilder();
		String subscriberId = getPhoneState(context);
		String androidId = getAndroidId(context);
		String serialNumber = getSerialNumber();
		String deviceUuid = getDeviceUuid().replace("-", "");
		if (subscriberId != null && subscriberId.length() > 0) {
			stringBuilder.append(subscriberId).append("|");
		}
		if (androidId != null && androidId.length() > 0) {
			stringBuilder.append(androidId).append("|");
		}
		if (serialNumber != null && serialNumber.length() > 0) {
			stringBuilder.append(serialNumber).append("|");
		}
		if (deviceUuid != null && deviceUuid.length() > 0) {
			stringBuilder.append(deviceUuid);
		}
		if (stringBuilder.length() > 0) {
			try {
				String deviceKey = toHexString(sha1Bytes(stringBuilder.toString()));
				if (deviceKey != null && deviceKey.length() > 0) {
					return deviceKey;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}


	// 只检查电话权限，始终返回空字符串
	private String getPhoneState(Context context) {
		String IMSI = "";
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ContextCompat.checkSelfPermission(null, android.Manifest.permission.READ_PHONE_STATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return IMSI;
	}

    public static void dispatchEvent() {
    }
}
