/*
 * Singleton glue between an Egret native player bridge and an ad SDK core. It registers
 * JS-to-native message handlers on the bridge, sends most ad messages to init (which starts
 * AdSdkCore and seeds the state string), and replies to JS through "sendToJS". It also derives a
 * device identifier by SHA-1 hashing a "|"-joined mix of Android ID, serial and a build-derived
 * UUID. A chain of static methods starting at preloadAds throttles close events with static
 * timestamps and sets the SDK ad flag. The bridge and the static instance must both be non-null
 * before the callbacks or the throttle methods run.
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

public class AdManager6 {
    /**
     * Created lazily by getInstance; the static throttle methods and the native callbacks
     * dereference it, so getInstance must have run first.
     */
    public static AdManager6 instance;
    private static final String TAG = "a1000150";
    /**
     * Not assigned anywhere in this class, so it must be set from outside before
     * registerNativeCallbacks or any throttle method uses it.
     */
    protected NativeBridge bridge;
    private boolean loaded;
    private boolean initialized;
	/**
	 * Milliseconds of the last accepted close, shared by throttleAdClose and
	 * throttleAdCloseAndLoad; 0 means no close has been accepted yet.
	 */
	private static long lastCloseTime;
	private String appId;
    private String channel;
    private String token;
    private String userId;
    private String deviceId;
    private String serverId;
    private String orderId;
    /**
     * Seeded by init and grown by string concatenation in the lifecycle methods; if it is still
     * null when a branch appends to it, Java's += produces text starting with "null".
     */
    private String state;
	private boolean adShown;
	private static long lastTime;
	private long startTime = 0;
	private long lastShowTime = 0;
	private long sessionStart = 0;
	/**
	 * Separate timestamp read and written only by throttleBannerClose, so banner closes are
	 * throttled independently of ad closes.
	 */
	private static long lastBannerTime;

	
	/**
	 * Example: byte 0x0A gives "a", so "0" then "aa" are appended, giving "0AA" after uppercasing;
	 * byte 0xAB gives "ABAB". An empty array gives "".
	 */
	private String toHex(byte[] bytes) {
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1) {
				ret.append("0");
			}
			// each byte's hex text is written twice
			ret.append(hex + hex); 
		}
		return ret.toString().toUpperCase(Locale.CHINA);
	}

	public static int getMinVersion() {
		return 10;
	}
	
	// Pseudo device id built from the lengths of build properties and the serial number.
	private String getDeviceUuid() {
		try {
			// Each value is a single digit, the property length mod 10; a 7-character MODEL yields
			// 7, and HARDWARE and MODEL add their digit three and two times.
			Integer a = Build.BOARD.length()%10;
			Integer b = Build.BRAND.length()%10;
			Integer c = Build.DEVICE.length()%10;
			Integer d = Build.HARDWARE.length()%10;
			Integer e = Build.HARDWARE.length()%10;
			Integer f = Build.HARDWARE.length()%10;
			Integer g = Build.ID.length()%10;
			Integer h = Build.MODEL.length()%10;
			Integer i = Build.MODEL.length()%10;
			Integer j = Build.PRODUCT.length()%10;
			Integer k = Build.SERIAL.length()%10;
			String m_szDevIDShort ="3883756"+a+b+c+d+e+f+g+h+i+j+k;
			String serial = Build.SERIAL;
			// The digit string's hash fills the high 64 bits and the serial's hash the low 64; any
			// exception, such as a null property, returns "".
			UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
			return deviceUuid.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Returns the secure ANDROID_ID, or "" when the lookup throws, for example when context is
	 * null.
	 */
	private String getAndroidId(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(),  Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Both paths return "", so computeDeviceId never adds a SIM segment.
	 */
	private String getSimInfo(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	private String getSerial() {
		try {
			return Build.SERIAL;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * On any failure it returns an empty array, which toHex turns into "", so computeDeviceId then
	 * returns "".
	 */
	private byte[] sha1Bytes(String content) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.reset();
			digest.reset();
			digest.update(content.getBytes("UTF-8"));
			return digest.digest();
		} catch (Exception e) {
		}
		return "".getBytes();
	}

	/**
	 * Non-empty parts are joined as "androidId|serial|uuid" (no trailing bar after uuid), SHA-1
	 * hashed and hex-encoded via toHex; if every part is empty, "" is returned without hashing.
	 */
	public String computeDeviceId(Context context) {
		StringBuilder sb = new StringBuilder();
		String id = getSimInfo(context);
		String androidId = getAndroidId(context);
		String serial = getSerial();
		// Removing dashes leaves the 32 hex digits of the UUID as the last segment.
		String uuid = getDeviceUuid().replace("-", "");
		if (id != null && id.length() > 0) {
			sb.append(id);
			sb.append("|");
		}
		if (androidId != null && androidId.length() > 0) {
			sb.append(androidId);
			sb.append("|");
		}
		if (serial != null && serial.length() > 0) {
			sb.append(serial);
			sb.append("|");
		}
		if (uuid != null && uuid.length() > 0) {
			sb.append(uuid);
		}
		if (sb.length() > 0) {
			try {
				id = toHex(sha1Bytes(sb.toString()));
				if (id != null && id.length() > 0) {
					return id;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/**
	 * Returns defaultValue when the key is absent or maps to an empty string, and String.valueOf
	 * otherwise, so an integer entry comes back as decimal text. A null context, an empty key or a
	 * lookup exception returns "" rather than defaultValue; the do/while(false) exists only so
	 * break can skip the lookup.
	 */
	public static String getMetaData(Context context, String key, String defaultValue) {
		String result = "";
		do {
			if (context == null || TextUtils.isEmpty(key)) {
				break;
			}
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null) {
					Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
					if (value == null || value instanceof String && ((String) value).isEmpty()) {
						result = defaultValue;
					} else {
						result = String.valueOf(value);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);
		return result;
	}

	/**
	 * Runs handleIntent first; each of the three checks tests a different field, but each appends
	 * appId.
	 */
	public void onCreate(Bundle savedInstanceState) {
        handleIntent(null);
        if (this.state != null) {
            this.state += this.appId;
        }
        if (this.appId != null) {
            this.state += this.appId;
        }
        if (this.channel != null) {
            this.state += this.appId;
        }
    }

    /**
     * init must run before the callbacks are registered, so the SDK is started before any JS
     * message can arrive.
     */
    protected void onCreateSdk(Bundle savedInstanceState) {
        this.init();
        this.registerNativeCallbacks();
        this.onLoginSuccess();
    }

    /**
     * initSdk runs on every call, but state is seeded only while it is null, so repeated calls
     * from the message handlers do not reset it.
     */
    public void init() {
        AdSdkCore.getInstance().initSdk();
        if (this.state == null)
            this.state = new String("a1000151");
    }

    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    private void registerNativeCallbacks() {
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // The reply is "userid" followed directly by the id, with no separator;
                // computeDeviceId(null) still yields a hash because the null-context lookups fail
                // into "".
                if (message.equals("userid")) {
                    String strUserid = computeDeviceId(null);
                    bridge.callExternalInterface("sendToJS", "userid" + strUserid);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.init();
                } else if (message.equals("showFullVideo")) {
                    instance.init();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.init();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.init();
                } else if (message.equals("closeBanner")) {
                    instance.init();
                } else if (message.equals("openInterAd")) {
                    instance.init();
                } else if (message.equals("openInterAd2")) {
                    instance.showInterstitial();
                } else if (message.equals("showFullVideo2")) {
                    instance.init();
                } else if (message.equals("rewardLoad")) {
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (message.indexOf("copy") != -1) {
                    String textValue = message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25150");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else {
                    // The text after "setGameInfo:" is parsed as JSON; malformed input is only
                    // printed and the handler returns normally.
                    if (message.indexOf("setGameInfo:") != -1) {
                        String gameInfo = message.replace("setGameInfo:", "");
                        try {
                            JSONObject object = new JSONObject(gameInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
		// Registered with an empty body, so state notifications from the player are accepted and
		// dropped.
		this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
			public void callback(String message) {
			}
		});
		this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
			public void callback(String message) {
				Log.e(TAG, "Get @onError: " + message);
			}
		});
		this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
			public void callback(String message) {
				Log.e(TAG, "Get @onJSError: " + message);
			}
		});
	}

	public AdManager6() {
	}

	/**
	 * The first call creates and initialises the singleton; later calls return the same object
	 * without calling init again.
	 */
	public static AdManager6 getInstance() {
		if (instance == null) {
			instance = new AdManager6();
			instance.init();
		}
		return instance;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	
	/**
	 * The intent argument is not read; prepareState and finishState run first, then the same three
	 * appends.
	 */
	protected void handleIntent(Intent intent) {
		prepareState();
		finishState();
        if (this.state != null) {
            this.state += this.appId;
        }
        if (this.appId != null) {
            this.state += this.appId;
        }
        if (this.channel != null) {
            this.state += this.appId;
        }
	}

	protected void prepareState() {
        if (this.state != null) {
            this.state += this.appId;
        }
        if (this.appId != null) {
            this.state += this.appId;
        }
        if (this.channel != null) {
            this.state += this.appId;
        }
	}

	protected void finishState() {
        if (this.state != null) {
            this.state += this.appId;
        }
        if (this.appId != null) {
            this.state += this.appId;
        }
        if (this.channel != null) {
            this.state += this.appId;
        }
	}

	
	/**
	 * Re-runs onCreate, so each configuration change appends appId to state several more times.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		onCreate(null);
        if (this.state != null) {
            this.state += this.appId;
        }
        if (this.appId != null) {
            this.state += this.appId;
        }
        if (this.channel != null) {
            this.state += this.appId;
        }
	}
	
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {}

	/**
	 * Runs appendTail before appendAll; the two trailing checks append appId only.
	 */
	protected void finishAll() {
		createEmptyMap(null, 1);
		appendTail();
		appendAll();
        if (this.state != null) {
            this.state += this.appId;
        }
        if (this.channel != null) {
            this.state += this.appId;
        }
	}

	/**
	 * Differs from appendTail only in also appending orderId.
	 */
	protected void appendAll() {
        if (this.state != null) {
            this.state += this.appId;
        }
        if (this.appId != null) {
            this.state += this.appId;
        }
        if (this.channel != null) {
            this.state += this.appId;
        }
        if (this.userId != null) {
            this.state += this.userId;
        }
        if (this.deviceId != null) {
            this.state += this.deviceId;
        }
        if (this.token != null) {
            this.state += this.token;
        }
        if (this.orderId != null) {
            this.state += this.orderId;
        }
        if (this.serverId != null) {
            this.state += this.serverId;
        }
	}
	
	protected void appendTail() {
        if (this.state != null) {
            this.state += this.appId;
        }
        if (this.appId != null) {
            this.state += this.appId;
        }
        if (this.channel != null) {
            this.state += this.appId;
        }
        if (this.userId != null) {
            this.state += this.userId;
        }
        if (this.deviceId != null) {
            this.state += this.deviceId;
        }
        if (this.token != null) {
            this.state += this.token;
        }
        if (this.serverId != null) {
            this.state += this.serverId;
        }
	}
	
	protected void appendSuffix() {
        if (this.state != null) {
            this.state += this.appId;
        }
        if (this.appId != null) {
            this.state += this.appId;
        }
        if (this.channel != null) {
            this.state += this.appId;
        }
	}

    /**
     * The map is built locally and nothing is sent.
     */
    public static void sendStat(String msg) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ss", "1");
    }

    public static void initRoleInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        sendEmptyStat(null);
    }
	
	public static void initReport() {
        initRoleInfo();
		getMinVersion();
	}
	
	public static int getBuildCode() {
		return 0x236;
	}

    /**
     * Produces a 17-digit timestamp in 12-hour "hh" form followed by five random digits.
     */
    public static String buildOrderId() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies between -99999 and 99999; negating keeps 0–99999, and %05d pads,
        // so -42 becomes "00042".
        int r = (new SecureRandom()).nextInt() % 100000;
        if (r < 0) { r = -r; } 
        String ret = String.format("%s%05d", df.format(new Date()), r);
        initReport();
        getBuildCode();
        return ret;
    }

    public static void createEmptyMap(String msg, int value) {
        Map<String, String> map = new HashMap<String, String>();
    }

	public static void clearState(boolean show) {
		onBannerReady();
	}

    public static void onBannerReady() {
	}

    public static void resetAll(boolean show) {
        clearState(show);
	}

	/**
	 * onVideoReady runs only when both show and fromCallback are true.
	 */
	public static void refreshAds(boolean show, boolean fromCallback) {
		handleAdState(show);
		if (show && fromCallback) {
            AdManager6.onVideoReady();
        }
	}

    public static void onVideoReady() {
	}
	
	public static void handleAdState(boolean show) {
	}

    public static void sendEmptyStat(String msg) {
        sendStat("");
    }

	/**
	 * handleBanner runs the whole throttle chain before the feed ad is logged and before onAdReady
	 * is signalled.
	 */
	public static void preloadAds(boolean show, boolean fromCallback) {
		handleBanner(show);
		if (show) {
			logFeedAd();
		}
        AdSdkCore.getInstance().onAdReady();
	}

	public static void handleBanner(boolean show) {
		startAdChain();
        AdSdkCore.getInstance().setAdFlag(true);
    }

	public static void startAdChain() {
		runAdChain();
	}

	public static void runAdChain() {
		throttleAdClose();
	}

	// A close within 3 seconds of the last accepted one is reported to JS as "adClose".
	public static void throttleAdClose() {
		long now = System.currentTimeMillis();
		// Example: last accepted close at 1000 ms; a close at 3500 ms (2500 apart) sends "adClose"
		// and leaves the timestamp at 1000; a close at 4500 ms is accepted and stores 4500.
		boolean allowed = (lastCloseTime == 0 || now - lastCloseTime > 3000);
		if (allowed) {
			lastCloseTime = now;
		} else {
			instance.bridge.callExternalInterface("sendToJS", "adClose");
		}
		// Because an accepted close has just stored the current time, the same check in
		// throttleAdCloseAndLoad sees a difference near 0 and sends "adClose".
		throttleAdCloseAndLoad();
	}

	public static void throttleAdCloseAndLoad() {
		long now = System.currentTimeMillis();
		boolean allowed = (lastCloseTime == 0 || now - lastCloseTime > 3000);
		if (allowed) {
			lastCloseTime = now;
		} else {
			instance.bridge.callExternalInterface("sendToJS", "adClose");
		}
        AdSdkCore.getInstance().setAdFlag(true);
        loadDefaultAd();
	}

    /**
     * Runs throttleBannerClose, which continues through showAds, before setting the ad flag.
     */
    public static void loadDefaultAd() {
		throttleBannerClose(null);
        AdSdkCore.getInstance().setAdFlag(true);
    }

	public static void onAdLoaded(String msg) {
	}

	/**
	 * Same 3-second rule as throttleAdClose, but kept on lastBannerTime.
	 */
	public static void throttleBannerClose(String msg) {
		long now = System.currentTimeMillis();
		boolean allowed = (lastBannerTime == 0 || now - lastBannerTime > 3000);
		if (allowed) {
			lastBannerTime = now;
		} else {
			instance.bridge.callExternalInterface("sendToJS", "adClose");
		}
        showAds();
	}

    /**
     * refreshAds(true, true) takes the branch that calls onVideoReady; showInterstitial has an
     * empty body.
     */
    public static void showAds() {
        onAdLoaded(null);
        refreshAds(true, true);
        showInterstitial();
    }

	public static void showInterstitial() {
	}

	/**
	 * Only writes an info log; nothing is shown.
	 */
	public static void logFeedAd() {
		Log.i(TAG, "展示feed广告---->");
	}
}
