/*
 * Connects an Egret native player to the host app through a lazily created singleton. The
 * singleton registers handlers for messages that JavaScript sends on "sendToNative" and answers on
 * "sendToJS". Most recognised messages re-run init, which initialises the AdBridge7 singleton and
 * gives gameId a default when it is null. The "userid" message replies with a hex token hashed
 * from device identifiers. The lifecycle methods append appId and other fields onto gameId, so
 * each call lengthens it. Static ad helpers call one another in a chain and keep timestamps in
 * static fields, which limit "adClose" replies to JS within a 3000 ms window.
 */
package com.ks.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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

public class EgretAdBridge7 {

	/**
	 * Nothing in this class assigns it, so it has to be set before onAppCreate runs, or
	 * registerNativeCallbacks dereferences null.
	 */
	protected NativeBridge nativePlayer;

	private static final String logTag = "a1000148";
	private boolean debugMode;

	private boolean consentGiven;
	private boolean adLoaded;

	/**
	 * Starts null and is filled in by init, after which every lifecycle call only ever appends to
	 * it.
	 */
	private String gameId;
	/**
	 * Neither this field nor the fields below it are assigned in this class. Appending a null one
	 * with += adds the four characters "null", and a null gameId receiving += becomes "null"
	 * followed by the appended text.
	 */
	private String channelCode;
	private String appId;
	private String userId;
	private String serverId;
	private String roleId;
	private String sessionToken;
	private String deviceInfo;
	private long lastPauseTime = 0;
	private long lastResumeTime = 0;
	private long lastStartTime = 0;

	/**
	 * The static ad helpers reach the player through this field, so getInstance must have run
	 * before any of them sends "adClose".
	 */
	public static EgretAdBridge7 instance = null;

	public EgretAdBridge7() {
	}

	/**
	 * Creates the object and calls init only on the first call; later calls return the same object
	 * without re-initialising it.
	 */
	public static EgretAdBridge7 getInstance() {
		if (instance == null) {
			instance = new EgretAdBridge7();
			instance.init();
		}
		return instance;
	}

	/**
	 * init comes first so gameId has its default before anything reads it; onLoginSuccess only
	 * writes log lines.
	 */
	protected void onAppCreate(Bundle bundle) {
		init();
		registerNativeCallbacks();
		onLoginSuccess();
	}

	/**
	 * 注册与JS脚本交互的原生回调
	 */
	private void registerNativeCallbacks() {
		// Checks run top to bottom and the first match returns, so order matters. Tests using
		// indexOf match the keyword anywhere in the message. A message that matches nothing falls
		// through and is ignored.
		nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Log.d(logTag, "Get message: " + message);
				// The reply is "userid" with the token appended and no separator, followed by a
				// separate "ppp" message. With a null context, getPhoneState and getAndroidId
				// catch the resulting exception and yield "", so the token comes from the serial
				// and the build-derived UUID alone.
				if (message.equals("userid")) {
					String userToken = buildUserToken(null);
					nativePlayer.callExternalInterface("sendToJS", "userid" + userToken);
					nativePlayer.callExternalInterface("sendToJS", "ppp");
					return;
				}
				// 激励
				if (message.indexOf("rewardAd") != -1) {
					message = message.replace("rewardAd", "");
					EgretAdBridge7.instance.init();
					return;
				}
				if (message.indexOf("a1148") != -1) {
					message = message.replace("a1148", "");
					EgretAdBridge7.instance.init();
					return;
				}
				// 全屏
				if (message.equals("showFullVideo")) {
					EgretAdBridge7.instance.init();
					return;
				}
				//自定义内容
				if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
					return;
				}
				// Must stay ahead of the "openBanner" test, because any message containing
				// "openBanner2" also contains "openBanner" and would otherwise be caught there.
				if (message.indexOf("openBanner2") != -1) {
					message = message.replace("openBanner2", "");
					EgretAdBridge7.instance.init();
					return;
				}

				if (message.indexOf("openBanner") != -1) {
					message = message.replace("openBanner", "");
					EgretAdBridge7.instance.init();
					return;
				}

				if (message.equals("closeBanner") || message.equals("openInterAd")) {
					EgretAdBridge7.instance.init();
					return;
				}

				// chashpin
				if (message.equals("openInterAd2")) {
					EgretAdBridge7.instance.showInterstitialAd();
					return;
				}
				// 全屏
				if (message.equals("showFullVideo2")) {
					EgretAdBridge7.instance.init();
					return;
				}
				//激励加载
				if (message.equals("rewardLoad")) {
					// Only the first of these three calls can set the gameId default, since gameId
					// is non-null afterwards; each call still re-runs AdBridge7.init.
					EgretAdBridge7.instance.init();
					EgretAdBridge7.instance.init();
					EgretAdBridge7.instance.init();
					return;
				}

				if (message.indexOf("copy") != -1) {
					message.replace("copy", "");
					return;
				}

				if (message.equals("moreBtn")) {
					Log.e(logTag, "--oq3ccq25" + "148");
					return;
				}

				if (message.equals("privacy")) {
					Log.e(logTag, "--showClDialog");
					return;
				}

				// The prefix is stripped before parsing, so the rest must be a JSON object; a
				// malformed payload is caught, its stack trace printed, and the handler returns as
				// it does on success.
				if (message.indexOf("setGameInfo:") != -1) {
					message = message.replace("setGameInfo:", "");
					try {
						JSONObject json = new JSONObject(message);
						return;
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		});

		nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
			}
		});

		// Errors reported by the player are only logged under logTag; neither handler answers JS.
		nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(final String message) {
				Log.e(logTag, "Get @onError: " + message);
			}
		});

		nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(final String message) {
				Log.e(logTag, "Get @onJSError: " + message);
			}
		});
	}

	/**
	 * Appends happen three times here: in onGameLoad, in buildGameInfo, and in the channelCode
	 * branch below. With gameId "g", appId "a" and every other field null, onGameLoad gives "gaa",
	 * and buildGameInfo then gives "gaaaa".
	 */
	protected void onGameStart() {

		initEventParams(null, 1);
		onGameLoad();
		/**
		 * 拼接gameId信息
		 */
		buildGameInfo();
		if (this.gameId != null) {
			this.gameId += this.appId;
		}
		if (this.channelCode != null) {
			this.gameId += this.appId;
		}
	}


	/**
	 * 获取AndroidManifest中metaData的值，未配置时返回默认值
	 */
	public static String getMetaDataValue(final Context context, final String
			tag, String
			defaultValue) {
		// Three outcomes. It returns "" when context is null, tag is empty, or the package lookup
		// throws. It returns defaultValue when the key is absent or holds an empty String. Any
		// other value goes through String.valueOf, so an integer 5 comes back as "5".
		String value = "";
		if (context != null && !TextUtils.isEmpty(tag)) {
			try {
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					Object obj = applicationInfo.metaData != null ? applicationInfo.metaData.get(tag) : null;
					if (obj != null && !(obj instanceof String && ((String) obj).isEmpty())) {
						value = String.valueOf(obj);
					} else {
						value = defaultValue;
					}
				} else {
					value = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	private static final int MAX_RETRIES = 10;

	/** 用于初始化平台的方法{@link AdBridge7#getInstance()} **/
	public void init() {
		final AdBridge7 adBridge7 = AdBridge7.getInstance();
		adBridge7.init();

		if (null == this.gameId) {
			this.gameId = new String("a1000149");
		}
	}


	/**
	 * The intent is not read. onStart and onResume each append before this method's own appends,
	 * so one call extends gameId three times over.
	 */
	protected void onNewIntent(final Intent intent) {
		this.onStart();
		this.onResume();
		if (this.gameId != null) {
			this.gameId += this.appId;
		}
		if (this.appId != null) {
			this.gameId += this.appId;
		}
		if (this.channelCode != null) {
			this.gameId += this.appId;
		}
	}

	public void onConfigurationChanged(final Configuration newConfig) {
		// Calls chain onCreate to onNewIntent to onStart and onResume. With gameId "g", appId "a"
		// and channelCode null, each of the four methods appends "aa", so one configuration change
		// plus this method's own block turns "g" into "g" followed by ten "a".
		this.onCreate(null);
		if (this.gameId != null) {
			this.gameId += this.appId;
		}
		if (this.appId != null) {
			this.gameId += this.appId;
		}
		if (this.channelCode != null) {
			this.gameId += this.appId;
		}
	}

	public void onCreate(final Bundle savedInstanceState) {
		this.onNewIntent(null);
		if (this.gameId != null) {
			this.gameId += this.appId;
		}
		if (this.appId != null) {
			this.gameId += this.appId;
		}
		if (this.channelCode != null) {
			this.gameId += this.appId;
		}
	}

	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	}

	/**
	 * The channelCode branch appends appId, as every such branch in this class does. The value of
	 * channelCode only decides whether the append happens.
	 */
	protected void onStart() {
		if (this.gameId != null) {
			this.gameId += this.appId;
		}
		if (this.appId != null) {
			this.gameId += this.appId;
		}
		if (this.channelCode != null) {
			this.gameId += this.appId;
		}
	}

	protected void onResume() {
		if (this.gameId != null) {
			this.gameId += this.appId;
		}
		if (this.appId != null) {
			this.gameId += this.appId;
		}
		if (this.channelCode != null) {
			this.gameId += this.appId;
		}
	}

	/**
	 * Beyond the appId appends, it adds userId, serverId, roleId and deviceInfo but not
	 * sessionToken, unlike buildGameInfo.
	 */
	protected void onGameLoad() {
		if (this.gameId != null) {
			this.gameId += this.appId;
		}
		if (this.appId != null) {
			this.gameId += this.appId;
		}
		if (this.channelCode != null) {
			this.gameId += this.appId;
		}
		if (this.userId != null) {
			this.gameId += this.userId;
		}
		if (this.serverId != null) {
			this.gameId += this.serverId;
		}
		if (this.roleId != null) {
			this.gameId += this.roleId;
		}
		if (this.deviceInfo != null) {
			this.gameId += this.deviceInfo;
		}
	}

	protected void onStop() {
		if (this.gameId != null) {
			this.gameId += this.appId;
		}
		if (this.appId != null) {
			this.gameId += this.appId;
		}
		if (this.channelCode != null) {
			this.gameId += this.appId;
		}
	}

	private void onLoginSuccess() {

		Log.i(logTag, "login onSuccess ");
		Log.i(logTag, "");
		TextUtils.isEmpty("");
	}

	/**
	 * Non-empty parts are joined with "|". The separator after serial is added whether or not a
	 * UUID follows: androidId "abc", serial "s1", UUID "u" give "abc|s1|u", and an empty UUID
	 * gives "abc|s1|". If every part is empty, or hashing yields no bytes, the result is "".
	 */
	public String buildUserToken(Context applicationContext) {

        StringBuilder userTokenBuilder = new StringBuilder();

        String phoneState = getPhoneState(applicationContext);
        String androidId = getAndroidId(applicationContext);
        String serialNumber = getSerialNumber();
		String deviceUuid = getDeviceUuid();
		// UUID.toString always has four dashes, so removing them leaves 32 hex characters; an
		// empty string from a failed getDeviceUuid passes through unchanged.
		deviceUuid = deviceUuid.replace("-","");

        if (phoneState != null && phoneState.length() > 0) {
            userTokenBuilder.append(phoneState).append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            userTokenBuilder.append(androidId).append("|");
        }

        if (serialNumber != null && serialNumber.length() > 0) {
            userTokenBuilder.append(serialNumber).append("|");
        }

        if (deviceUuid != null && deviceUuid.length() > 0) {
            userTokenBuilder.append(deviceUuid);
        }

        String buffer = userTokenBuilder.toString();
        if (buffer.length() > 0) {
            try {
                String userToken = bytesToHex(sha1Bytes(buffer));
                if (userToken != null && userToken.length() > 0) {
                    return userToken;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * A successful digest is 20 bytes. Any failure, such as an unknown algorithm name, returns a
     * zero-length array, which bytesToHex turns into "" so buildUserToken falls back to "".
     */
    private byte[] sha1Bytes(String data) {
        String empty = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(data.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return empty.getBytes();
        }
    }

    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking maps negative bytes into 0 to 255, so byte -1 becomes 255 and prints as
            // "ff".
            int value = bytes[i] & 255;
            String hex = Integer.toHexString(value);
            // The zero pad is written once and the digit twice. Byte 0x0A gives "0AA" and byte
            // 0xAB gives "ABAB", so each byte takes three or four characters in the output.
            if (hex.length() == 1) {
                builder.append("0");
            }
            // 每个字节的十六进制追加两次
            builder.append(hex);
            builder.append(hex);
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    /**
	 * @param applicationContext
	 * @return #正确返回id 错误返回空字符串
	 */
	private String getAndroidId(Context applicationContext) {
		try {
			// Settings can return null here; buildUserToken's null check covers that case.
			return Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
			//若发生异常返回空字符串
			return "";
		}
	}

    /**
     * 根据设备的构建信息生成UUID
     * @return 生成的UUID，异常时返回空字符串
     */
    private String getDeviceUuid() {
        try {
            // Each value is a single digit, the field length modulo 10; a BOARD of length 7
            // contributes 7. HARDWARE is counted three times and MODEL twice, so the seed is a
            // fixed prefix plus eleven digits.
            int BOARD1 = android.os.Build.BOARD.length() % 10;
            int BRAND1 = android.os.Build.BRAND.length() % 10;
            int DEVICE1 = android.os.Build.DEVICE.length() % 10;
            int HARDWARE1 = android.os.Build.HARDWARE.length() % 10;
            int HARDWARE2 = android.os.Build.HARDWARE.length() % 10;
            int HARDWARE3 = android.os.Build.HARDWARE.length() % 10;
            int ID1 = android.os.Build.ID.length() % 10;
            int MODEL1 = android.os.Build.MODEL.length() % 10;
            int MODEL2 = android.os.Build.MODEL.length() % 10;
            int PRODUCT1 = android.os.Build.PRODUCT.length() % 10;
            int SERIAL1 = android.os.Build.SERIAL.length() % 10;
            String SERIAL2 = android.os.Build.SERIAL;

            String seed = "3883756" + BOARD1 + BRAND1 + DEVICE1 + HARDWARE1 + HARDWARE2 + HARDWARE3 + ID1 + MODEL1 + MODEL2 + PRODUCT1 + SERIAL1;
            // The seed's hash fills the high 64 bits and the serial's hash the low 64 bits, so the
            // result depends only on build strings and stays the same across calls on one device.
            UUID deviceUuid = new UUID(seed.hashCode(), SERIAL2.hashCode());
            return deviceUuid.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
	/**
	 * 不读取设备号，始终返回空字符串
	 */
	private String getPhoneState(Context applicationContext) {
		TelephonyManager tm;
		try {
			tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
			ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
			return "";

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

    /**序列号*/
    private String getSerialNumber() {
        try {
            return android.os.Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
	/**
	 * SDK版本号
	 */
	public static int getSdkVersion() {
		return 566;
	}

	/**
	 * Same appends as onGameLoad with sessionToken added before deviceInfo.
	 */
	protected void buildGameInfo() {
		if (this.gameId != null) {
			this.gameId += this.appId;
		}
		if (this.appId != null) {
			this.gameId += this.appId;
		}
		if (this.channelCode != null) {
			this.gameId += this.appId;
		}
		if (this.userId != null) {
			this.gameId += this.userId;
		}
		if (this.serverId != null) {
			this.gameId += this.serverId;
		}
		if (this.roleId != null) {
			this.gameId += this.roleId;
		}
		if (this.sessionToken != null) {
			this.gameId += this.sessionToken;
		}
		if (this.deviceInfo != null) {
			this.gameId += this.deviceInfo;
		}
	}

	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
	}

	public static void initEventParams(String name, int value) {
		HashMap<String, String> eventParams = new HashMap<>();

	}

	/**
	 * orderId生成规则
	 */
	public static String generateOrderId(){

		// "hh" is a 12-hour field with no AM/PM marker, so 01:00 and 13:00 both print "01". The
		// timestamp has 17 digits and the random part adds 5.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		SecureRandom rnd = new SecureRandom();
		int rand = rnd.nextInt();
		// The remainder lies between -99999 and 99999, and negation makes it non-negative,
		// including for Integer.MIN_VALUE, whose remainder is -83648. %05d then pads it, so 42
		// becomes "00042".
		rand = rand % 100000;
		rand = rand < 0 ? -rand : rand;
		String orderId = String.format("%s%05d", dateFormat.format(new Date()), rand);
		// The calls below do not change orderId.
		prepareRoleData();
		getSdkVersion();
		return orderId;
	}

	public static void prepareRoleData(){
		reportRoleInfo();
		getMaxRetries();
	}

	public static int getMaxRetries() {
		return MAX_RETRIES;
	}

	public static void reportRoleInfo(){

		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("roleId", "");
		eventParams.put("roleName", "");
		eventParams.put("roleLevel", "");
		eventParams.put("areaId", "");
		eventParams.put("areaName", "");
		eventParams.put("chapter", "");
		eventParams.put("combatValue", "");
		eventParams.put("pointValue", "");
		reportEmptyStatus(null);
	}

	public static void reportEmptyStatus(String eventId){
		sendStatus("");
	}

    public static void sendStatus(String ss) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ss", "1");
    }

    /**
     * onFullVideoReady runs only when both flags are true; notifyAdState runs every time.
     */
    public static void handleAdResult(boolean state, boolean show) {
		notifyAdState(state);
		if (state && show) {
			onFullVideoReady();
		}
	}

	public static void resetAdState(boolean refresh) {
		resetRewardState();
	}

	public static void refreshAdState(boolean refresh) {
		resetAdState(refresh);
	}

	public static void notifyAdState(boolean state) {
	}

	public static void onFullVideoReady() {
	}

	public static void resetRewardState() {
	}

	public static void showInterstitialAd() {
	}

	private static long lastShowTime;
	public static void logFeedAdShown() {
		Log.i(logTag, "展示feed广告---->");
    }

	/**
	 * The close chain runs before the feed log and the AdBridge7 reset. The second flag is not
	 * read.
	 */
	public static void refreshAds(boolean feed, boolean unusedFlag) {
		dismissAds(feed);
		if(feed){
			logFeedAdShown();
		}
		AdBridge7 adBridge = AdBridge7.getInstance();
		adBridge.resetAds();
	}

	/**
	 * The flag is not read. Through the chain below, AdBridge7.onAdChanged(true) ends up called
	 * three times per dismissal: twice inside the chain and once here.
	 */
	public static void dismissAds(boolean closeFeed) {
		dismissAllAds();
		AdBridge7 adBridge = AdBridge7.getInstance();
		adBridge.onAdChanged(true);
	}

	public static void dismissAllAds() {
		dismissAdsInternal();
	}

	public static void dismissAdsInternal() {
		onAdClosedThrottled();
	}

	/**
	 * Zero means never stamped. This field is shared by onAdClosedThrottled and
	 * onAdCloseThrottled, while lastRewardTime is kept separately.
	 */
	private static long lastCloseTime;
	public static void onAdClosedThrottled() {
		long currentTimeMillis = System.currentTimeMillis();
		// Outside the window, the call records the time and sends nothing. Inside it, the call
		// sends "adClose" and keeps the old stamp, so the window is measured from the last stamped
		// call.
		boolean expired = 0 == EgretAdBridge7.lastCloseTime || currentTimeMillis - EgretAdBridge7.lastCloseTime > 3000L;
		if (expired) {
			EgretAdBridge7.lastCloseTime = currentTimeMillis;
		} else {
			// Reaches the player through instance, so instance and nativePlayer must both be set
			// before a call lands inside the window.
			EgretAdBridge7.instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
		}
		// The next method checks the field this one may have just stamped. A first dismissal at
		// t=10000 stamps here, then sees 0 ms elapsed and sends "adClose". A second dismissal at
		// t=11000 sends from both methods and, through onRewardAdTriggered, a third time. At
		// t=14001 the cycle restarts as at t=10000.
		onAdCloseThrottled();
	}

	public static void onAdCloseThrottled() {
		long currentTimeMillis = System.currentTimeMillis();
		boolean expired = 0 == EgretAdBridge7.lastCloseTime || currentTimeMillis - EgretAdBridge7.lastCloseTime > 3000L;
		if (expired) {
			EgretAdBridge7.lastCloseTime = currentTimeMillis;
		} else {
			EgretAdBridge7.instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
		}
		AdBridge7 adBridge = AdBridge7.getInstance();
		adBridge.onAdChanged(true);
		onAdCloseHandled();
	}

	public static void onAdCloseHandled() {
		onRewardAdTriggered(null);
		AdBridge7 adBridge = AdBridge7.getInstance();
		adBridge.onAdChanged(true);
	}

	private static long lastRewardTime;
	/**
	 * The tag is not read. The throttle works like onAdClosedThrottled but on its own timestamp,
	 * so reward and close windows do not affect each other.
	 */
	public static void onRewardAdTriggered(String tag) {
		long currentTimeMillis = System.currentTimeMillis();
		boolean z2 = 0 == EgretAdBridge7.lastRewardTime || currentTimeMillis - EgretAdBridge7.lastRewardTime > 3000L;
		if (z2) {
			EgretAdBridge7.lastRewardTime = currentTimeMillis;
		} else {
			EgretAdBridge7.instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
		}
		finishAdFlow();
	}

	public static void onAdFinished(String tag) {
	}

	/**
	 * Passing true twice means onFullVideoReady is always reached along this path before
	 * showInterstitialAd.
	 */
	public static void finishAdFlow() {
		onAdFinished(null);
		handleAdResult(true, true);
		showInterstitialAd();
	}
}
