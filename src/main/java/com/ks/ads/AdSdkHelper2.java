/*
 * Bridges a game runtime's JavaScript layer to native ad handling and builds a hashed device key
 * for it. onAppStart initializes the ad manager, registers named handlers on nativePlayer, then
 * logs a login. Most "sendToNative" commands re-run init on the shared instance, while "userid"
 * replies with a SHA-1 hex key built from device identifiers. The static ad methods run as one
 * call chain that ends in onAdComplete, using the lastCloseTime and lastBannerTime timestamps to
 * decide when to send "adClose" back to JavaScript. The lifecycle methods each append channel and
 * device strings onto m_appId.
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

public class AdSdkHelper2 {
    private static final String TAG = "a1000141";
    /**
     * Millisecond timestamps of the last recorded banner and ad close; zero means no call has been
     * recorded yet, so the first check never counts as inside the window.
     */
    private static long lastBannerTime = 0l;
    private static long lastCloseTime = 0l;

    /**
     * Runtime bridge used to register JavaScript callbacks and send "sendToJS" messages;
     * registerNativeCallbacks and the static close chain dereference it, so it must be assigned
     * before either runs.
     */
    protected NativeBridge nativePlayer;
    private String m_channelId;
    private String m_versionName;
    private String m_appId;

    private String m_deviceId;
    private String m_androidId;
    private String m_imei;
    private String m_serialNumber;
    private boolean m_loginSuccess;
    private String m_packageName;

    private boolean adOpen;

    private boolean adOpenSuc;

    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
	}


	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * init runs first so the ad manager and the default m_appId exist before JavaScript can send
     * messages through the callbacks registered next.
     */
    protected void onAppStart(Bundle savedInstanceState) {

        init();
        registerNativeCallbacks();
		onLoginSuccess();
        
    }
    /**
     * Each byte is masked with 0xFF so negative bytes give two digits, and single digits are
     * zero-padded: byte -1 becomes "ff" then "FF", byte 10 becomes "a", padded to "0a", then "0A".
     */
    private String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }
    /**
     * Returns Build.SERIAL, or an empty string if reading it throws.
     */
    private String getSerial() {
        String serialNumber = "";
        try {
            serialNumber = android.os.Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serialNumber;
    }

	/**
	 * Builds a digit string from a fixed prefix plus the last digit of several Build field lengths
	 * (for example a BOARD of 12 characters adds "2"), then forms a UUID from that string's
	 * hashCode and the serial's hashCode. Returns an empty string if any step throws.
	 */
	private String generateDeviceUuid() {
		String uuid = "";
		try {

			final String dev = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
					+ Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10
					+ Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10
					+ Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;

			uuid = new UUID(dev.hashCode(), Build.SERIAL.hashCode()).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}

  
        public static AdSdkHelper2 instance=null;
        /**
         * Creates the shared instance lazily and runs init on it; nativePlayer is not set here, so
         * static paths that send messages rely on it being assigned elsewhere.
         */
        public static AdSdkHelper2 getInstance(){
            if(instance==null){
                instance=new AdSdkHelper2();
                instance.init();
            }

            return instance;
        }

 
	
	public static int getSdkVersion() {
		return 10;
	}
	
	public static int getAppCode() {
		return 566;
	}
	
	/**
	 * Returns the manifest meta-data value for key as text, so an integer 5 becomes "5"; a missing
	 * value or an empty string falls back to defaultValue. A null context, an empty key or a
	 * failed lookup returns an empty string instead of defaultValue.
	 */
	public static String getMetaDataValue(Context context, String key, String defaultValue) {
		String res = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if (value != null && !(value instanceof String && ((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }

                } else {
                    defaultValue = "";
                }
                res = defaultValue;
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        return res;

    }

	private long lastAdTime = 0;
	private long lastLoadTime = 0;
	private long lastShowTime = 0;
	private static long startTime;
	/**
	 * Joins a millisecond timestamp with a five-digit random suffix. nextInt() % 100000 lies
	 * between -99999 and 99999, and the sign flip keeps it between 0 and 99999, which %05d pads,
	 * so 42 becomes "00042". It also triggers prepareAdData as a side effect.
	 */
	public static String generateRequestId() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		int mRandNumber = new SecureRandom().nextInt() % 100000;
		if (mRandNumber < 0) {
			mRandNumber = -mRandNumber;
		}
		String requestId = String.format("%s%05d", dateFormat.format(new Date()), mRandNumber);
		prepareAdData();
		
		int adCode = getAppCode();

		return requestId;
	}
	
	
	/**
	 * Calls reportRoleInfo, which reaches sendStatistic through trackEvent.
	 */
	public static void prepareAdData() {
		
		reportRoleInfo();
		int sdkVersion = getSdkVersion();

	}
	
	
	public static void clearAdCache() {

	}
	
	public static void createAdMap(String advImei, int isSetGoogleAdv) {
        HashMap<String, String> bundle = new HashMap<String, String>();

	}
	
	public static void sendStatistic(String eventType) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("ss", "1");

	}
	
	public static void resetAdState() {
		
	}
	
	public static void notifyAdStatus(boolean isBannerAd) {

	}
	
	/**
	 * dismissAd runs the whole close chain, which ends in onAdComplete, before a banner shows its
	 * feed ad; the manager is notified last.
	 */
	public static void updateAdState(boolean isBannerAd, boolean needDelay) {
		dismissAd(isBannerAd);
		if (true == isBannerAd) {
			showFeedAd();
		}
        GameAdManager4.getInstance().onAdShown();
	}
	
	/**
	 * Passing true for both flags makes handleAdResult clear the ad cache before the interstitial
	 * is requested.
	 */
	public static void onAdComplete() {
		onAdEvent(null);
		handleAdResult(true, true);
		showInterstitial();
	}
	
	public static void onAdEvent(String adEvent) {

	}
	
	/**
	 * The cache is cleared only when the ad loaded and clearing was requested; the status is
	 * always reported first.
	 */
	public static void handleAdResult(boolean isLoaded, boolean shouldClear) {
		
		notifyAdStatus(isLoaded);
		
		if (isLoaded && shouldClear)
		{
			clearAdCache();
		}
	}
	
	public static void loadAd(boolean show) {
		loadAdInternal(show);
	}
	
	public static void loadAdInternal(boolean isAuto) {
		resetAdState();
	}
	
	public static void showInterstitial() {
	}

	public static void showFeedAd() {
		Log.i(TAG, "展示feed广告---->");
	}

	/**
	 * Starts the close chain dismissAdDelayed, dismissAdChain, throttleAdClose,
	 * throttleAdCloseAndReset, hideAdRequest, throttleBannerClose and onAdComplete, then sets the
	 * manager flag.
	 */
	public static void dismissAd(boolean show) {
		dismissAdDelayed();
        GameAdManager4.getInstance().applyFlag(true);
	}
	
	public static void dismissAdDelayed() {
        dismissAdChain();
	}
	
	public static void dismissAdChain() {
		throttleAdClose();
	}
	
	/**
	 * A first call, or a call more than 3000 ms after the recorded time, records the current time;
	 * a call inside the window sends "adClose" and leaves the recorded time as it was. Example:
	 * calls at T, T+2000 and T+4000 record T, send at T+2000, then record T+4000.
	 */
	public static void throttleAdClose() {
		long curTime = System.currentTimeMillis();
		boolean isInterval = 0 != lastCloseTime && curTime - lastCloseTime <= 3000; // 3s
		if (!isInterval) {
			lastCloseTime = curTime;
		} else {
            // Reached through the static instance, so instance and its nativePlayer must both be
            // set before any close call.
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
		}
		// throttleAdCloseAndReset checks the same lastCloseTime right away, so when this method
		// has just recorded the time, that check falls inside the window and sends "adClose"
		// instead.
		throttleAdCloseAndReset();
	}
	
	public static void throttleAdCloseAndReset() {
		long curTime = System.currentTimeMillis();
		boolean isInterval = 0 != lastCloseTime && curTime - lastCloseTime <= 3000; // 3s
		if (!isInterval) {
			lastCloseTime = curTime;
		} else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
		}
        GameAdManager4.getInstance().applyFlag(true);
		hideAdRequest();
	}
	
	public static void hideAdRequest() {
		throttleBannerClose(null);
        GameAdManager4.getInstance().applyFlag(true);
	}
	
	/**
	 * Uses its own lastBannerTime with the same 3000 ms rule as the close throttles, then finishes
	 * the chain through onAdComplete.
	 */
	public static void throttleBannerClose(String type) {
		long curTime = System.currentTimeMillis();
		boolean isInterval = 0 != lastBannerTime && curTime - lastBannerTime <= 3000; // 3s
		if (!isInterval) {
			lastBannerTime = curTime;
		} else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
		}

        onAdComplete();
	}

    /**
     * onNewIntent already runs onStart and onResume, so a single onCreate appends to m_appId
     * through three methods in turn.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (m_appId != null) {
            m_appId += m_channelId;
        }
        if (m_channelId != null) {
            m_appId += m_channelId;
        }
        if (m_packageName != null) {
            m_appId += m_channelId;
        }
    }

    /**
     * Each lifecycle call appends to m_appId again rather than setting it, so the string grows
     * with every call.
     */
    protected void onStart() {
        if (m_appId != null) {
            m_appId += m_channelId;
        }
        if (m_channelId != null) {
            m_appId += m_channelId;
        }
        if (m_packageName != null) {
            m_appId += m_channelId;
        }
    }

    protected void onResume() {
        if (m_appId != null) {
            m_appId += m_channelId;
        }
        if (m_channelId != null) {
            m_appId += m_channelId;
        }
        if (m_packageName != null) {
            m_appId += m_channelId;
        }
    }
    protected void onPause() {
        if (m_appId != null) {
            m_appId += m_channelId;
        }
        if (m_channelId != null) {
            m_appId += m_channelId;
        }
        if (m_packageName != null) {
            m_appId += m_channelId;
        }
    }
    
    /**
     * Unlike onStart, this also appends the version, device ID, IMEI and serial when they are set.
     */
    protected void onStop() {
        if (m_appId != null) {
            m_appId += m_channelId;
        }
        if (m_channelId != null) {
            m_appId += m_channelId;
        }
        if (m_packageName != null) {
            m_appId += m_channelId;
        }
        if (m_versionName != null) {
            m_appId += m_versionName;
        }
        if (m_deviceId != null) {
            m_appId += m_deviceId;
        }
        if (m_imei != null) {
            m_appId += m_imei;
        }
        if (m_serialNumber != null) {
            m_appId += m_serialNumber;
        }
        
    }

    protected void onNewIntent(Intent intent) {
       
        onStart();
        onResume();
     
        if (m_appId != null) {
            m_appId += m_channelId;
        }
        if (m_channelId != null) {
            m_appId += m_channelId;
        }
        if (m_packageName != null) {
            m_appId += m_channelId;
        }
    }
    /**
     * Order is createAdMap, then onStop, then appendBufferedFields, so the device fields are
     * appended twice before the final two channel appends.
     */
    protected void onDestroy() {
   
        createAdMap(null, 1);
        onStop();
        
        appendBufferedFields();
       
        if (m_appId != null) {
            m_appId += m_channelId;
        }
        if (m_packageName != null) {
            m_appId += m_channelId;
        }
       
    }

    /**
     * Appends each non-null field in a fixed order; unlike onStop it also includes m_androidId.
     */
    protected void appendBufferedFields() {
                if (m_appId != null) {
                    m_appId += m_channelId;
                }
                if (m_channelId != null) {
                    m_appId += m_channelId;
                }
                if (m_packageName != null) {
                    m_appId += m_channelId;
                }
                if (m_versionName != null) {
                    m_appId += m_versionName;
                }
                if (m_deviceId != null) {
                    m_appId += m_deviceId;
                }
                if (m_imei != null) {
                    m_appId += m_imei;
                }  
                if (m_androidId != null) {
                    m_appId += m_androidId;
                }
                if (m_serialNumber != null) {
                    m_appId += m_serialNumber;
                }
            }
    /**
     * Reuses the onCreate path, which reaches onNewIntent, onStart and onResume, before appending
     * three more times.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (m_appId != null) {
            m_appId += m_channelId;
        }
        if (m_channelId != null) {
            m_appId += m_channelId;
        }
        if (m_packageName != null) {
            m_appId += m_channelId;
        }
    }
	
	/**
	 * Registers four handlers by name; the runtime looks handlers up by these exact strings.
	 */
	private void registerNativeCallbacks() {
		
        nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
            }
        });

        nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                Log.e(TAG,"Get @onError: " + msg);
            }
        });

        nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                Log.e(TAG,"Get @onJSError: " + msg);
            }
        });
		
        // Commands are tested in order, and the indexOf checks match substrings, so "openBanner2"
        // has to come before "openBanner": any message containing "openBanner2" also contains
        // "openBanner".
        nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                Log.d(TAG,"Get message: " + msg);
                if (msg.equals("userid")) {
                    // With a null context, the IMEI and Android ID lookups throw inside their try
                    // blocks and yield empty strings, so this key comes from the serial and the
                    // generated UUID.
                    String guId = buildDeviceKey(null);
                    // The key is sent with the "userid" prefix, followed by a separate "ppp"
                    // message.
                    nativePlayer.callExternalInterface("sendToJS", "userid" + guId);
                    nativePlayer.callExternalInterface("sendToJS", "ppp");
					
                } else if (msg.indexOf("rewardAd") != -1) {
					msg.replace("rewardAd", "");

					instance.init();
				} else if (msg.indexOf("a1148") != -1) {
                    msg.replace("a1148", "");

                    instance.init();
                }
				else if (msg.equals("openCustomAd")) {
				} else if (msg.equals("closeCustomAd")) {
                } else if (msg.indexOf("openBanner2") != -1) {
                    msg.replace("openBanner2", "");

                    instance.init();
				} else if (msg.indexOf("openBanner") != -1) {
					msg.replace("openBanner", "");

					instance.init();
				} else if (msg.equals("closeBanner")) {
					instance.init();
				} else if (msg.equals("openInterAd")) {
					instance.init();
				} else if (msg.equals("openInterAd2")) {
					AdSdkHelper2.showInterstitial();
				}else if (msg.equals("showFullVideo")) {
					instance.init();
				} else if (msg.equals("showFullVideo2")) {
					instance.init();
                } else if (msg.equals("rewardLoad")) {
                    instance.init();
                    instance.init();
                    instance.init();
                }else if (msg.indexOf("copy") != -1) {
                    msg.replace("copy", "");

				}
				else if (msg.equals("moreBtn")) {
					Log.e("a1000141","--oq3ccq25141");
				}
				else if (msg.equals("privacy")) {
					Log.e("a1000141","--showClDialog");
				}
                else if (msg.indexOf("setGameInfo:") != -1) {
                    // Strips the prefix and parses the rest as JSON; a parse failure is printed
                    // and no error reaches JavaScript.
                    final String strInfo = msg.replace("setGameInfo:", "");
					try {
						JSONObject jsonObject = new JSONObject(strInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
            }
        });
    }


	private void onLoginSuccess() {
		Log.i(TAG, "login onSuccess ");
		Log.i(TAG, "");
		TextUtils.isEmpty("");
	}
	
	/**
	 * Fills every role field with an empty string, then reports through trackEvent.
	 */
	public static void reportRoleInfo() {
		Map<String, String> roleInfo = new HashMap<String, String>();
		
		roleInfo.put("roleId", "");
	    roleInfo.put("roleName",  "");
	    roleInfo.put("roleLevel", "");
	    
	    roleInfo.put("areaId", "");
	    roleInfo.put("areaName",  "");
	    
	    roleInfo.put("chapter", "");
	    roleInfo.put("combatValue", "");
	    roleInfo.put("pointValue", "");
		
		
		trackEvent(null);
	}
	
	public static void trackEvent(String eventName) {

        sendStatistic("");
	}
	
	/**
	 * Initializes the ad manager on every call, but sets m_appId only while it is null, so later
	 * calls keep whatever the lifecycle methods have appended.
	 */
	public void init() {
		GameAdManager4.getInstance().init();
		if (true && m_appId==null)
		m_appId = new String("a1000142");
	}

    
    /**
     * Joins the non-empty identifiers as IMEI, Android ID, serial and dashless UUID, with "|"
     * after each of the first three, so "A", "" , "S" and "U" give "A|S|U". That text is SHA-1
     * hashed and returned as 40 uppercase hex digits. It returns an empty string when every part
     * is empty or hashing yields nothing.
     */
    public String buildDeviceKey(Context context) {
    	StringBuilder sb = new StringBuilder();
    	String imeiKey = getImei(context);
    	String androidIdKey = getAndroidId(context);
    	String serialNumberKey = getSerial();
    	String deviceIdKey = generateDeviceUuid().replace("-", "");
    	if (imeiKey != null && imeiKey.length() > 0) {
        	sb.append(imeiKey);
        	sb.append("|");
        }
    	if (androidIdKey != null && androidIdKey.length() > 0) {
        	sb.append(androidIdKey);
        	sb.append("|");
        }
    	if (serialNumberKey != null && serialNumberKey.length() > 0) {
        	sb.append(serialNumberKey);
        	sb.append("|");
        }
    	if (deviceIdKey != null && deviceIdKey.length() > 0) {
        	sb.append(deviceIdKey);
        }
    	
    	if (sb.length() > 0) {
    		try {
				String res = toHexString(sha1(sb.toString()));
				if (res != null && res.length() > 0) {
					return res;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return "";
    }
    
    /**
     * Hashes the UTF-8 bytes; on any exception it returns an empty array, which toHexString turns
     * into "" and buildDeviceKey then rejects.
     */
    private byte[] sha1(String baseString) {
        try {
        	MessageDigest digest = MessageDigest.getInstance("SHA1");
        	digest.reset();
            digest.reset();
            digest.update(baseString.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }
    
    /**
     * The imei variable is never assigned, so every path here returns an empty string; exceptions,
     * including those from a null context, are printed.
     */
    private String getImei(Context context) {
    	String imei = "";
    	try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return imei;

        } catch (Exception e) {
            e.printStackTrace();
        }
		return imei;
    }
    
	/**
	 * Reads Settings.Secure.ANDROID_ID through the context's content resolver; a null context
	 * throws inside the try block and the result is an empty string.
	 */
	private String getAndroidId(Context context) {
		String androidId = "";
		try {
			androidId = Settings.Secure.getString((context).getContentResolver(), Settings.Secure.ANDROID_ID);
			return androidId;

		} catch (Exception e) {
			e.printStackTrace();

		}
		return androidId;
	}

	public void initSdk() {
	}
}
