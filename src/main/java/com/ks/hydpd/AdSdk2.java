/*
 * Bridges an Egret web game running in a native player to an ad manager and a device identifier.
 * registerNativeCallbacks routes string messages from JavaScript to AdManager38 initialisation or
 * to a reply on "sendToJS", such as a SHA-1 device key for "userid". Static ad-close handlers
 * chain into one another, throttle repeated events with shared static timestamps, and re-enable
 * ads. Lifecycle-style methods append identifier fields onto appId. The player field must be set
 * and the static instance created before JavaScript messages or close events arrive.
 */
package com.ks.hydpd;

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

import com.ks.ads.AdManager38;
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

public class AdSdk2 {
	/**
	 * Native player bridge; every callback registration and every "sendToJS" reply goes through
	 * it, so it must be assigned before onCreate runs.
	 */
	protected NativeBridge player;

    private static final String TAG = "a1000193";
	/**
	 * Shared singleton, created lazily by getInstance; the JS callbacks and the static close
	 * handlers reach the object through it rather than through this.
	 */
	public static AdSdk2 instance;
    private String appId;
    private String userId;
    private String channelId;
    private boolean initialized;
    private String deviceId;
    private String imei;
    private String extraInfo;
    private String gameInfo;
    private String channel;
    /**
     * Time in milliseconds of the last recorded ad close; 0 means none yet, and it is shared by
     * onAdClosed and onAdCloseAndRefresh.
     */
    private static long lastCloseTime;
    /**
     * Separate throttle timestamp for onRewardAdEvent, so reward events do not reset the close
     * timer.
     */
    private static long lastHandleTime;
    private static long lastTime;
    private boolean debugMode;
    private boolean showingAd;
    private long lastShowTime=0L;
    private long lastLoadTime = 0;
    private long lastPlayTime = 0;

    public static int getSdkLevel() {
        return 10;
    }


    private void registerNativeCallbacks() {
        
        // Messages are matched in this order with equals or substring tests, and the first match
        // wins; a message containing both "rewardAd" and "copy" takes the rewardAd branch.
        this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String nativedata) {

                Log.d(TAG, "Get message: " + nativedata);
                // Replies with "userid" followed by the 40-character device key, then sends "ppp"
                // as a second message. Because the context is null, the Android ID part is empty
                // (see getAndroidId).
                if (nativedata.equals("userid")) {
                    String deviceKey = AdSdk2.this.buildDeviceKey(null);
                    AdSdk2.this.player.callExternalInterface("sendToJS", "userid" + deviceKey);
                    AdSdk2.this.player.callExternalInterface("sendToJS", "ppp");
                } else if (nativedata.indexOf("rewardAd") != -1) {
                	nativedata.replace("rewardAd","");
                    AdSdk2.instance.init();
                } else if (nativedata.indexOf("a1148") != -1) {
                	nativedata.replace("a1148","");
                    AdSdk2.instance.init();
                } else if (nativedata.equals("showFullVideo")) {
		
					AdSdk2.instance.init();
                } else if (nativedata.equals("openCustomAd")
                        || nativedata.equals("closeCustomAd")) {


                } else if (nativedata.indexOf("openBanner2") != -1) {
                	nativedata.replace("openBanner2","");
					AdSdk2.instance.init();
                } else if (nativedata.indexOf("openBanner") != -1) {
                	nativedata.replace("openBanner","");
					AdSdk2.instance.init();
                } else if (nativedata.equals("closeBanner")) {
                    AdSdk2.instance.init();
                } else if (nativedata.equals("openInterAd")) {
					AdSdk2.instance.init();
                } else if (nativedata.equals("openInterAd2")) {
					onAdEnd();

                } else if (nativedata.equals("showFullVideo2")) {
                    AdSdk2.instance.init();
                } else if (nativedata.equals("rewardLoad")) {
                    AdSdk2.instance.init();
                    AdSdk2.instance.init();
                    AdSdk2.instance.init();
                } else if (nativedata.indexOf("copy") != -1) {
                	nativedata.replace("copy", "");

                } else if (nativedata.equals("moreBtn")) {

                    Log.e(TAG,"--oq3ccq25193");

                } else if (nativedata.equals("privacy")) {
                	Log.e(TAG,"--showClDialog");

                } else if (nativedata.indexOf("setGameInfo:") != -1) {
                    try {
                    	// Everything after the prefix is parsed as JSON; a malformed body only
                    	// prints the JSONException, and the message is otherwise ignored.
                    	String conJson = nativedata.replace("setGameInfo:", "");
						new JSONObject(conJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String nativedata) {

            }
        });
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String nativedata) {
                Log.e(TAG, "Get @onError: " + nativedata);
            }
        });
        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String nativedata) {
                Log.e(TAG, "Get @onJSError: " + nativedata);
            }
        });
    }

	public static void onAdReady() {
	}

	public static void onAdStart() {
	}

	/**
	 * onDebugChanged always receives skipCheck; onAdReady runs only when both flags are true.
	 */
	public static void applyConfig(boolean skipCheck, boolean forceRefresh) {
		onDebugChanged(skipCheck);
		if (skipCheck && forceRefresh) {
			onAdReady();
		}
	}

	public static void onAdEnd() {
	}

	/**
	 * Runs the full close chain through dismissAd, logs the feed ad only when ignoreFrequency is
	 * true, and always ends by granting the reward through AdManager38.
	 */
	public static void showAdWithFlags(boolean ignoreFrequency, boolean forceRefresh) {
        dismissAd(ignoreFrequency);
        if (ignoreFrequency) {
           logFeedAd();
        }

        	AdManager38.getInstance().onRewardGranted();
	}

	public static void dismissAd(boolean ignoreFrequency) {
        resetAds();
		AdManager38.getInstance().setAdsEnabled(true);
	}

	public static void resetAds() {
        stopAds();
	}

	public static void stopAds() {
        onAdClosed();
	}

	/**
	 * Builds a one-entry map locally; nothing else reads it.
	 */
	public static void recordStat(String name) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ss", "1");
	}

	public static void initSdkData() {
		reportRoleInfo();
		getSdkLevel();
	}

	public static void logAdLoad(String eventKey, int eventValue) {
		HashMap<String, String> map = new HashMap<String, String>();
	}

	public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");

	}

	/**
	 * Builds a 22-character id: 17 timestamp digits followed by five random digits. For example,
	 * nextInt() % 100000 may give -42, which is negated to 42 and padded by %05d to "00042". The
	 * remainder lies in -99999..99999, so the result after negation always fits five digits. "hh"
	 * is the 12-hour clock hour.
	 */
	public static String generateRequestId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int rand = random.nextInt() % 100000;
        if (rand < 0) {
            rand = -rand;
        }

        String requestId = String.format("%s%05d", format.format(new Date()), rand);

        // Both calls run for their side effects before returning; their results do not change
        // requestId.
        initSdkData();
        getBuildNumber();

        return requestId;
	}

	public static void onAdCloseAndRefresh() {
        long timeMillis = System.currentTimeMillis();
        // Only a repeated close within 3 seconds is reported to JS; otherwise the time is recorded
        if (lastCloseTime==0L || timeMillis-lastCloseTime > 1000 * 3) {
            lastCloseTime = timeMillis;
        }
        else{
            // Reached when a close comes within 3 seconds of the last recorded one; lastCloseTime
            // is not updated here, so the window is measured from the first close.
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

		AdManager38.getInstance().setAdsEnabled(true);
		refreshAll();
	}

	/**
	 * Runs the same 3-second check as onAdCloseAndRefresh and then calls it. The first check has
	 * just set lastCloseTime to the current time, so the second check almost always falls within
	 * the window and sends "adClose". Both send it when the first check also falls in the window.
	 */
	public static void onAdClosed() {
        long timeMillis = System.currentTimeMillis();
        if (lastCloseTime==0L || timeMillis-lastCloseTime > 1000 * 3) {
            lastCloseTime = timeMillis;
        }
        else{
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        onAdCloseAndRefresh();
    }

	public static void reloadAd(boolean checkFrequency) {
		prepareAd(checkFrequency);
	}

	public static void prepareAd(boolean checkFrequency) {
        onAdStart();

	}

	/**
	 * Leads through onRewardAdEvent and clearAdState to applyConfig(true, true), so onAdReady and
	 * onAdEnd run on every refresh before ads are re-enabled here.
	 */
	public static void refreshAll() {
        onRewardAdEvent(null);
		AdManager38.getInstance().setAdsEnabled(true);
	}

	public static void clearAdState() {
        onAdEvent(null);
		applyConfig(true, true);
        onAdEnd();
	}

	/**
	 * Same throttle pattern as the close handlers but on lastHandleTime: a first event or one more
	 * than 3000 ms later is recorded, and one within 3000 ms sends "adClose". The message is not
	 * read.
	 */
	public static void onRewardAdEvent(String message) {
        long timeMillis = System.currentTimeMillis();
        if (lastHandleTime==0L || timeMillis-lastHandleTime > 1000 * 3) {
            lastHandleTime = timeMillis;
        }
        else{
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

		clearAdState();
	}

	public static void onAdEvent(String message) {
	}

	public static void onDebugChanged(boolean enabled) {

	}


	/**
	 * Creates the singleton and runs init on the first call only; later calls return the same
	 * object without re-initialising.
	 */
	public static AdSdk2 getInstance() {
        if (instance == null) {
            instance = new AdSdk2();
            instance.init();
        }
        return instance;
	}

	/**
	 * Returns "" rather than defaultValue when context is null, key is empty, or the lookup
	 * throws. A non-null metadata value is stringified unless it is an empty String, so an Integer
	 * 5 gives "5" and "" falls back to defaultValue.
	 */
	public static String getMetaData(Context context, String key, String defaultValue) {
		String result = "";
		if (context != null && !TextUtils.isEmpty(key)) {
			try {
				ApplicationInfo applicationInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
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
	 * szImei is never assigned, so every path returns "", and buildDeviceKey never includes a
	 * phone part.
	 */
	private String getPhoneInfo(Context context) {
		String szImei = "";
		try {
			// 得到TELEPHONY_SERVICE服务
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // 检查权限
            ContextCompat.checkSelfPermission(null,
                    Manifest.permission.READ_PHONE_STATE);
		} catch (Exception e) {
            e.printStackTrace();
		}
        return szImei;
	}

    /**
     * With a null context, getContentResolver throws and the catch returns "", which is the case
     * for the "userid" request.
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {

            // 读取Secure.ANDROID_ID
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return androidId;
    }

    private String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }


    /**
     * Pads each byte to two hex digits and uppercases the result. For example, 0x0A gives "a",
     * then "0a", then "0A", and byte -1 masked with 0xFF gives "FF".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder retString = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                retString.append("0");
            }
            retString.append(hex);
        }
        return retString.toString().toUpperCase(Locale.CHINA);
    }


	private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");

        String info = "";
        Log.i(TAG, info);
        TextUtils.isEmpty(info);

	}

	public static void recordEmptyEvent(String event) {
        recordStat("");
	}

	/**
	 * Returns an empty array on any failure, which makes bytesToHex return "" and buildDeviceKey
	 * fall through to its empty result.
	 */
	private byte[] sha1(String data) {
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("SHA1");
            msgDigest.reset();
            msgDigest.reset();
            msgDigest.update(data.getBytes("UTF-8"));
            return msgDigest.digest();
        } catch (Exception e) {
        }
        return "".getBytes();
	}

    private String getDeviceUuid() {
        try {

            // Because the left operand is a String, each "+ +x" appends one digit. The result is
            // the fixed prefix followed by eleven digits, each a field length mod 10; a BOARD of
            // length 7 contributes "7".
            String dev = "3883756"+ Build.BOARD.length() % 10 +
                    +Build.BRAND.length() % 10 +
                    +Build.DEVICE.length() % 10 +
                    +Build.HARDWARE.length() % 10 +
                    +Build.HARDWARE.length() % 10 +
                    +Build.HARDWARE.length() % 10 +
                    +Build.ID.length() % 10 +
                    +Build.MODEL.length() % 10 +
                    +Build.MODEL.length() % 10 +
                    +Build.PRODUCT.length() % 10 +
                    +Build.SERIAL.length() % 10;

            // The int hash codes are sign-extended to long for the UUID halves, so the same build
            // fields always give the same UUID string.
            UUID deviceUuid = new UUID(dev.hashCode(), Build.SERIAL.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Joins the non-empty parts with "|", with the UUID last and no trailing separator, then
     * returns the SHA-1 as 40 uppercase hex characters. From the "userid" path the data is serial
     * + "|" + the 32-hex-digit UUID with hyphens removed. If every part is empty, it returns "".
     */
    public String buildDeviceKey(Context context) {
        StringBuilder data = new StringBuilder();

        String phoneInfo = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid().replace("-", "");

        if (phoneInfo != null && phoneInfo.length() > 0) {
            data.append(phoneInfo).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            data.append(androidId).append("|");
        }
        if (serial != null && serial.length() > 0) {
            data.append(serial).append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            data.append(uuid);
        }

        if (data.length() > 0) {
            try {
                byte[] buff = sha1(data.toString());
                String hash = bytesToHex(buff);
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * init runs before registerNativeCallbacks, so AdManager38 and appId are ready before any JS
     * message can call init again.
     */
    protected void onCreate(Bundle savedInstanceState) {

        init();

        registerNativeCallbacks();

        logLoginSuccess();

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


    }

	/**
	 * Builds a map of empty role fields that is not passed on; only recordEmptyEvent has an
	 * effect, and that only builds another local map.
	 */
	public static void reportRoleInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("roleId", "");// 账号
        map.put("roleName", "");// 角色
        map.put("roleLevel", "");// 等级
        map.put("areaId", "");// 区服
        map.put("areaName", "");// 区服
        map.put("chapter", "");// 关卡
        map.put("combatValue", "");// 战斗力
        map.put("pointValue", "");// 积分
        recordEmptyEvent(null);
	}

	public static int getBuildNumber() {
		return 566;
	}

    /**
     * AdManager38.init runs on every call. appId is set only while null, so text appended by the
     * lifecycle methods survives later calls.
     */
    public void init() {
        AdManager38.getInstance().init();

        if (this.appId == null) {
            this.appId = new String("a1000194");
        }
    }

    /**
     * Order: onStop appends, then collectInfo, then two more appends. A null field concatenates as
     * "null", so appId "X" with a null userId becomes "Xnull" after the first append.
     */
    protected void onDestroy() {

		logAdLoad(null, 1);

        this.onStop();
        collectInfo();
        if (this.appId != null) {
            this.appId += this.userId;
        }

        if (this.channelId != null) {
            this.appId += this.userId;
        }
    }

    /**
     * Every non-null field is appended to appId. The first three checks append userId whatever
     * they test, so a null userId adds the text "null".
     */
    protected void collectInfo() {
        if (this.appId != null) {
            this.appId += this.userId;
        }
        if (this.userId != null) {
            this.appId += this.userId;
        }
        if (this.channelId != null) {
            this.appId += this.userId;
        }
        if (this.deviceId != null) {
            this.appId += this.deviceId;
        }
        if (this.imei != null) {
            this.appId += this.imei;
        }
        if (this.extraInfo != null) {
            this.appId += this.extraInfo;
        }
        if (this.gameInfo != null) {
            this.appId += this.gameInfo;
        }
        if (this.channel != null) {
            this.appId += this.channel;
        }
    }

    protected void onStart() {
        if (this.appId != null) {
            this.appId += this.userId;
        }
        if (this.userId != null) {
            this.appId += this.userId;
        }
        if (this.channelId != null) {
            this.appId += this.userId;
        }
    }

    /**
     * Like collectInfo but without gameInfo; onDestroy calls it before collectInfo, so appId grows
     * twice for the same fields.
     */
    protected void onStop() {
        if (this.appId != null) {
            this.appId += this.userId;
        }
        if (this.userId != null) {
            this.appId += this.userId;
        }
        if (this.channelId != null) {
            this.appId += this.userId;
        }

        if (this.deviceId != null) {
            this.appId += this.deviceId;
        }
        if (this.imei != null) {
            this.appId += this.imei;
        }
        if (this.extraInfo != null) {
            this.appId += this.extraInfo;
        }
        if (this.channel != null) {
            this.appId += this.channel;
        }

    }

    protected void onPause() {
        if (this.appId != null) {
            this.appId += this.userId;
        }

        if (this.userId != null) {
            this.appId += this.userId;
        }
        if (this.channelId != null) {
            this.appId += this.userId;
        }
    }

    protected void onResume() {
        if (this.appId != null) {
            this.appId += this.userId;
        }

        if (this.userId != null) {
            this.appId += this.userId;
        }
        if (this.channelId != null) {
            this.appId += this.userId;
        }
    }

    /**
     * Cascades through onCreateAdInfo, onNewIntent, onStart and onResume. Each level appends
     * userId up to three times, so one configuration change adds it many times to appId.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        this.onCreateAdInfo(null);

        if (this.appId != null) {
            this.appId += this.userId;
        }
        if (this.userId != null) {
            this.appId += this.userId;
        }

        if (this.channelId != null) {
            this.appId += this.userId;
        }

    }

    public void onCreateAdInfo(Bundle savedInstanceState) {

        this.onNewIntent(null);

        if (this.appId != null) {
            this.appId += this.userId;
        }
        if (this.userId != null) {
            this.appId += this.userId;
        }

        if (this.channelId != null) {
            this.appId += this.userId;
        }

    }

    /**
     * Runs onStart then onResume before its own appends, so each call repeats their growth of
     * appId.
     */
    protected void onNewIntent(Intent intent) {

        this.onStart();
        this.onResume();

        if (this.appId != null) {
            this.appId += this.userId;
        }
        if (this.userId != null) {
            this.appId += this.userId;
        }

        if (this.channelId != null) {
            this.appId += this.userId;
        }

    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

}
