/*
 * Bridges an Egret native player's JavaScript messages to ad SDK calls and returns a hashed device
 * identifier to the game. getInstance lazily creates one shared instance and runs initSdk on it,
 * which also seeds stateCode; lifecycle-style methods then append session, device and app fields
 * onto that string. "sendToNative" messages are matched by exact text or by substring, and most of
 * them route to initSdk. The static ad methods form one call chain through three-second throttle
 * checks, which send "adClose" to JS when they are hit again too soon. Those checks reach
 * nativeBridge through the shared instance, so getInstance must have run and nativeBridge must be
 * non-null first.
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

public class AdBaseActivity {
	/**
	 * Evaluates to "a1000162" by string concatenation; logLoginSuccess and logFeedAdShown repeat
	 * the same expression rather than using this constant.
	 */
	private static final String TAG = "a1000" + 162;
	
	/**
	 * Nothing in this class assigns it, yet registerNativeCallbacks and the throttle checks
	 * dereference it directly, so it must be set before either runs.
	 */
	protected NativeBridge nativeBridge;
	private boolean initialized;
	private long lastLaunchTime = 0;
	private long lastAdTime = 0;
	private long lastSaveTime = 0;
	private boolean debugMode;
	
	public static AdBaseActivity instance = null;
	/**
	 * The first call builds the instance and runs initSdk on it before returning, so AdSdk2 is
	 * initialised and stateCode is non-null for every later caller.
	 */
	public static AdBaseActivity getInstance() {
		if (instance == null) {
			instance = new AdBaseActivity();
			instance.initSdk();
		}
		return instance;
	}

   private String sessionId;
   private String deviceKey;
   private String channelId;

   /**
    * initSdk runs first so stateCode is seeded before any append, and nativeBridge must already be
    * set for registerNativeCallbacks.
    */
   protected void onCreate(Bundle savedInstanceState) {
       initSdk();
       registerNativeCallbacks();
       logLoginSuccess();
   }

   /**
    * Each branch appends sessionId, even the deviceKey branch; with stateCode "a1000163",
    * sessionId "s1" and deviceKey set, the result is "a1000163s1s1s1". If stateCode were null
    * while sessionId is set, Java concatenation would insert the text "null".
    */
   protected void onStart() {
       if(this.stateCode != null) {
           this.stateCode += this.sessionId;
       }

       if(this.sessionId != null) {
           this.stateCode += this.sessionId;
       }

       if(this.deviceKey != null) {
           this.stateCode += this.sessionId;
       }
   }

   protected void onResume() {
       // buildParamMap only creates a throwaway map, so only the append steps change stateCode
       // here.
       buildParamMap(null, 1);
       appendExtraFields();
       appendAllFields();
       if(this.stateCode != null) {
           this.stateCode += this.sessionId;
       }

       if(this.deviceKey != null) {
           this.stateCode += this.sessionId;
       }
   }

   private String versionName;
   private String appName;
   private static long lastCloseCheckTime;
   private String packageName;
   private String extraInfo;
   private static long lastRewardCheckTime;
   private static long lastPlayTime;
   private boolean adEnabled;
   private String stateCode;

   /**
    * Returns "" when context is null, key is empty, the lookup throws, or info is null. Returns
    * defaultValue when the key is absent or maps to an empty string. Any other value goes through
    * String.valueOf, so an integer entry 5 comes back as "5".
    */
   public static String getMetaData(Context context, String key, String defaultValue) {
		String value = "";
		if (context != null && !TextUtils.isEmpty(key)) {
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (info != null) {
					Object metaValue = info.metaData != null ? info.metaData.get(key) : null;
					if (metaValue != null) {
						if (metaValue instanceof String && ((String)metaValue).isEmpty())
							return defaultValue;
						value = String.valueOf(metaValue);
					} else {
						value = defaultValue;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	private void registerNativeCallbacks() {
		// Messages are tested top to bottom and the first match wins, so substring tests must stay
		// ordered from longer to shorter text.
		nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
			@Override public void callback(String message) {
				Log.d(TAG, "Get message: " + message);

				// A null message throws here, because equals is called on it.
				if (message.equals("userid")) {
					// With a null context, getPhoneState and getAndroidId both catch the resulting
					// exception and return "", so the id is built only from the serial and the
					// build-derived UUID.
					String uid = buildDeviceId(null);
					// The id is appended straight after "userid" with no separator, and "ppp"
					// follows as a separate message.
					nativeBridge.callExternalInterface("sendToJS", "userid" + uid);
					nativeBridge.callExternalInterface("sendToJS", "ppp");
				} else if (message.indexOf("rewardAd") != -1) {
					message.replace("rewardAd", "");
					instance.initSdk();
				} else if (message.indexOf("a1148") != -1) {
					message.replace("a1148", "");
					instance.initSdk();
				} else if (message.equals("showFullVideo")) {
					instance.initSdk();
				} else if (message.equals(("openCustomAd"))) {
					
				} else if (message.equals(("closeCustomAd"))) {
					
				} else if (message.indexOf("openBanner2") != -1) {
					message.replace("openBanner2", "");
					instance.initSdk();
				} else if (message.indexOf("openBanner") != -1) {
					message.replace("openBanner", "");
					instance.initSdk();
				} else if (message.equals("closeBanner") || message.equals("openInterAd")) {
					instance.initSdk();
				} else if (message.equals("openInterAd2")) {
					onAdClosed();
				} else if (message.equals("showFullVideo2")) {
					instance.initSdk();
				} else if (message.equals("rewardLoad")) {
					instance.initSdk();
					instance.initSdk();
					instance.initSdk();
				} else if (message.indexOf("copy") != -1) {
					message.replace("copy", "");
				} else if (message.equals("moreBtn")) {
					Log.e(TAG, "--" + "oq3ccq" + "25162");
				} else if (message.equals("privacy")) {
					Log.e(TAG, "--showClDialog");
				} else if (message.indexOf("setGameInfo:") != -1) {
					try {
						String recordStr = message.replace("setGameInfo:", "");
						JSONObject jsonObject = new JSONObject(recordStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// The "@"-prefixed names receive player state and error events; only the two error
		// handlers log their payload.
		nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
			@Override public void callback(String message) {
			}
		});
		nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
			@Override public void callback(String message) {
				Log.e(TAG, "Get @onError: " + message);
			}
		});
		nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
			@Override public void callback(String jsStackTrace) {
				Log.e(TAG, "Get @onJSError: " + jsStackTrace);
			}
		});
	}

   /**
    * onNewIntent(null) runs appendCoreFields and appendBaseFields first, so one call performs nine
    * guarded appends in total.
    */
   public void appendOptionalFields(Bundle bundle) {
       onNewIntent(null);
       if(this.stateCode != null) {
           this.stateCode += this.sessionId;
       }

       if(this.sessionId != null) {
           this.stateCode += this.sessionId;
       }

       if(this.deviceKey != null) {
           this.stateCode += this.sessionId;
       }
   }

   /**
    * Builds a local map with "ss" = "1" and returns without using it, so the call changes nothing.
    */
   public static void recordStartup(String source) {
       HashMap params = new HashMap();
       params.put("ss", "1");
   }

   private void logLoginSuccess() {
       Log.i("a1000" + 162, "login onSuccess ");
       Log.i("a1000" + 162, "");
       TextUtils.isEmpty("");
   }

   public static void recordStartupNoop(String source) {
       // The source argument is ignored and "" is always passed on.
       AdBaseActivity.recordStartup("");
   }

   /**
    * onToggle always runs; onAdShown runs only when both flags are true.
    */
   public static void onAdStateChanged(boolean show, boolean notify) {
       AdBaseActivity.onToggle(show);
       if(show && notify) {
           AdBaseActivity.onAdShown();
       }
   }

   public static void onToggle(boolean enabled) {
   }

   public static void onAdShown() {
   }

   public static void onAdHidden() {
   }

   /**
    * Non-empty parts are joined with "|", and the UUID is added last with no trailing bar. The
    * result is SHA-1 hashed and rendered as 40 uppercase hex characters. If every part is empty,
    * or hashing fails and yields no bytes, "" is returned.
    */
   public String buildDeviceId(Context context) {
       StringBuilder builder = new StringBuilder();
       String phoneState = this.getPhoneState(context);
       String androidId = this.getAndroidId(context);
       String serial = this.getSerialNumber();
       // Removing the dashes turns the 36-character UUID text into 32 hex characters; an empty
       // string from a failed getDeviceUuid stays empty.
       String uuid = this.getDeviceUuid().replace("-", "");
       if(phoneState != null && phoneState.length() > 0) {
           builder.append(phoneState);
           builder.append("|");
       }

       if(androidId != null && androidId.length() > 0) {
           builder.append(androidId);
           builder.append("|");
       }

       if(serial != null && serial.length() > 0) {
           builder.append(serial);
           builder.append("|");
       }

       if(uuid != null && uuid.length() > 0) {
           builder.append(uuid);
       }

       String retVal = "";
       if(builder.length() > 0) {
           try {
               retVal = this.toHex(this.sha1(builder.toString()));
               if(retVal != null && retVal.length() > 0) {
                   return retVal;
               }
           }
           catch(Exception e) {
               e.printStackTrace();
           }
       }

       return retVal;
   }

   private String toHex(byte[] buf) {
       StringBuilder retBuf;
       int byteVal;
       retBuf = new StringBuilder();
       for (byte bt: buf) {
           // Masking widens a signed byte into 0..255, so byte -1 becomes 255 and prints as "ff".
           byteVal = bt & 0xFF;
           String pureHexStr =
               Integer.toHexString(byteVal);
           // Single-digit values are zero-padded, so 10 prints as "0a" and every byte yields
           // exactly two characters.
           if (pureHexStr.length() == 1) {
               retBuf.append("0");
           }
           retBuf.append(pureHexStr);
       }
       String retStr = retBuf.toString().
           toUpperCase(Locale.CHINA);
       return retStr;
   }

   private byte[] sha1(String text) {
       byte[] digest;
       try {
           MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
           messageDigest.reset();
           messageDigest.reset();
           messageDigest.update(text.getBytes("UTF-8"));
           digest = messageDigest.digest();
       }
       catch(Exception e) {
           // On any failure an empty array is returned, which toHex turns into "".
           digest = "".getBytes();
       }

       return digest;
   }

   private String getAndroidId(Context context) {
       try {
           // "android_id" is the key behind Settings.Secure.ANDROID_ID. A null context throws
           // inside the try and ends up as "".
           return Settings.Secure.getString(context.getContentResolver(), "android_id");
       }
       catch(Exception e) {
           e.printStackTrace();
           return "";
       }
   }

   private String getSerialNumber() {
       try {
           return Build.SERIAL;
       }
       catch(Exception e) {
           e.printStackTrace();
           return "";
       }
   }

   private String getDeviceUuid() {
       String seed;
       try {
           // One digit per build property length, followed by the serial's length digit
           seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
                   + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10
                   + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10
                   + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
           // The seed's int hash is widened to long for the most significant 64 bits; a hash of -1
           // fills them with 0xFFFFFFFFFFFFFFFF. The serial's hash fills the low 64 bits. The same
           // build values therefore produce the same UUID text on every run.
           UUID uuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
           return uuid.toString();
       }
       catch(Exception e) {
           e.printStackTrace();
       }

       return "";
   }

   /**
    * Returns "" on every path, whether or not the telephony lookup throws.
    */
   private String getPhoneState(Context context) {
       String result;
       try {
           TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
           ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");

           result = "";
       }
       catch(Exception e) {
           e.printStackTrace();
           result = "";
       }

       return result;
   }

   protected void onNewIntent(Intent intent) {
       // The intent is not read; the core fields are appended first, then the base fields, then
       // the three appends below.
       appendCoreFields();
       appendBaseFields();
       if(this.stateCode != null) {
           this.stateCode += this.sessionId;
       }

       if(this.sessionId != null) {
           this.stateCode += this.sessionId;
       }

       if(this.deviceKey != null) {
           this.stateCode += this.sessionId;
       }
   }

   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
   }

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   }

   /**
    * With stateCode, sessionId and deviceKey all set, this call appends sessionId fifteen times:
    * three each in appendCoreFields, appendBaseFields, onNewIntent, appendOptionalFields and here.
    */
   public void onConfigurationChanged(Configuration newConfig) {
       appendOptionalFields(null);
       if(this.stateCode != null) {
           this.stateCode += this.sessionId;
       }

       if(this.sessionId != null) {
           this.stateCode += this.sessionId;
       }

       if(this.deviceKey != null) {
           this.stateCode += this.sessionId;
       }
   }

   public void initSdk() {
       // Every call reaches AdSdk2.initSdk, including the three calls for "rewardLoad", while
       // stateCode is seeded to "a1000163" only on the first call and then keeps its appended
       // text.
       AdSdk2.getInstance().initSdk();
       if(this.stateCode == null) {
           this.stateCode = new String("a1000" + 163);
       }
   }

   public static int getBuildNumber() {
       return 566;
   }

   public static void prepareReport() {
       AdBaseActivity.reportRoleInfo();
       AdBaseActivity.getMaxRetries();
   }

   /**
    * Builds a local map of blank role fields, then runs the startup record with no source.
    */
   public static void reportRoleInfo() {
       Map roleInfo = new HashMap();
       roleInfo.put("roleId", "");
       roleInfo.put("roleName", "");
       roleInfo.put("roleLevel", "");
       roleInfo.put("areaId", "");
       roleInfo.put("areaName", "");
       roleInfo.put("chapter", "");
       roleInfo.put("combatValue", "");
       roleInfo.put("pointValue", "");
       AdBaseActivity.recordStartupNoop(null);
   }

   public static int getMaxRetries() {
       return 10;
   }

   public static void buildParamMap(String mark, int result) {
       new HashMap();
   }
   
   public static void loadAd(boolean show) {
       // Starts the chain requestAd, requestInterstitial, checkAdCloseTimeout,
       // checkAdCloseTimeoutAndReport, showBanner, checkRewardTimeout, resetAdState; the show flag
       // is not read.
       AdBaseActivity.requestAd();
       AdSdk2.getInstance();
       AdSdk2.onAdStateChanged(true);
   }

   public static void requestAd() {
       AdBaseActivity.requestInterstitial();
   }

   public static void requestInterstitial() {
       AdBaseActivity.checkAdCloseTimeout();
   }

   // Records the time when the last check is unset or older than 3 s; otherwise tells JS the ad closed.
   public static void checkAdCloseTimeout() {
       // A repeated call within the window leaves the timestamp unchanged, so the window counts
       // from the last accepted call: last 10000 and now 11500 gives 1500 ≤ 3000, so "adClose" is
       // sent.
       boolean expired = false;
       long now = System.currentTimeMillis();
       long last = AdBaseActivity.lastCloseCheckTime;
       if(0 == last || now - last > 3000) {
           expired = true;
       }

       if(expired) {
           AdBaseActivity.lastCloseCheckTime = now;
       }
       else {
           AdBaseActivity.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
       }

       // The next check reads the same lastCloseCheckTime. After an expired check it was just set
       // to now, so the follow-up sees a gap of about 0 ms and sends "adClose".
       AdBaseActivity.checkAdCloseTimeoutAndReport();
   }

   public static void checkAdCloseTimeoutAndReport() {
       boolean expired = false;
       long now = System.currentTimeMillis();
       // Shares lastCloseCheckTime with checkAdCloseTimeout, so each updates the window the other
       // tests.
       long last = AdBaseActivity.lastCloseCheckTime;
       if(0 == last || now - last > 3000) {
           expired = true;
       }

       if(expired) {
           AdBaseActivity.lastCloseCheckTime = now;
       }
       else {
           AdBaseActivity.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
       }

       AdSdk2.getInstance();
       AdSdk2.onAdStateChanged(true);
       AdBaseActivity.showBanner();
   }

   public static void showBanner() {
       checkRewardTimeout(null);
       AdSdk2.getInstance();
       AdSdk2.onAdStateChanged(true);
   }

   public static void checkRewardTimeout(String tag) {
       boolean expired = false;
       long now = System.currentTimeMillis();
       // Uses its own lastRewardCheckTime, so this window is independent of the close checks; the
       // tag argument is not read.
       long last = AdBaseActivity.lastRewardCheckTime;
       if(0 == last || now - last > 3000) {
           expired = true;
       }

       if(expired) {
           AdBaseActivity.lastRewardCheckTime = now;
       }
       else {
           AdBaseActivity.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
       }

       AdBaseActivity.resetAdState();
   }

   public static void resetAdState() {
       // The banner event and onAdStateChanged(true, true) run before onAdClosed.
       onBannerEvent(null);
       onAdStateChanged(true, true);
       onAdClosed();
   }

   public static void onAdClosed() {
   }

   public static void onBannerEvent(String event) {
   }

   public static void showAdWithFlags(boolean showFeed, boolean inter2) {
       // Runs the whole loadAd chain first, logs only when showFeed is true, then always signals
       // video end; inter2 is not read.
       AdBaseActivity.loadAd(showFeed);
       if (showFeed) {
           AdBaseActivity.logFeedAdShown();
       }

       AdSdk2.getInstance();
       AdSdk2.onVideoEnd();
   }

   public static void logFeedAdShown() {
       Log.i("a1000" + 162, "\u5c55\u793afeed\u5e7f\u544a---->");
   }

   public static void refreshAds(boolean force) {
       AdBaseActivity.onAdHidden();
   }

   public static void reloadAds(boolean force) {
       // Forwards to refreshAds, which ends in onAdHidden; the force flag is not read on either
       // path.
       AdBaseActivity.refreshAds(force);
   }

   /**
    * After the three sessionId appends, appends channelId, versionName, appName, packageName and
    * extraInfo in that order, skipping each one that is null.
    */
   protected void appendAllFields() {
       if(this.stateCode != null) {
           this.stateCode += this.sessionId;
       }

       if(this.sessionId != null) {
           this.stateCode += this.sessionId;
       }

       if(this.deviceKey != null) {
           this.stateCode += this.sessionId;
       }

       if(this.channelId != null) {
           this.stateCode += this.channelId;
       }

       if(this.versionName != null) {
           this.stateCode += this.versionName;
       }

       if(this.appName != null) {
           this.stateCode += this.appName;
       }

       if(this.packageName != null) {
           this.stateCode += this.packageName;
       }

       if(this.extraInfo != null) {
           this.stateCode += this.extraInfo;
       }
   }

   /**
    * Same sequence as appendAllFields except that packageName is not appended.
    */
   protected void appendExtraFields() {
       if(this.stateCode != null) {
           this.stateCode += this.sessionId;
       }

       if(this.sessionId != null) {
           this.stateCode += this.sessionId;
       }

       if(this.deviceKey != null) {
           this.stateCode += this.sessionId;
       }

       if(this.channelId != null) {
           this.stateCode += this.channelId;
       }

       if(this.versionName != null) {
           this.stateCode += this.versionName;
       }

       if(this.appName != null) {
           this.stateCode += this.appName;
       }

       if(this.extraInfo != null) {
           this.stateCode += this.extraInfo;
       }
   }

   /**
    * Three guarded appends of sessionId, the same steps appendCoreFields performs.
    */
   protected void appendBaseFields() {
       if(this.stateCode != null) {
           this.stateCode += this.sessionId;
       }

       if(this.sessionId != null) {
           this.stateCode += this.sessionId;
       }

       if(this.deviceKey != null) {
           this.stateCode += this.sessionId;
       }
   }

   protected void appendCoreFields() {
       if(this.stateCode != null) {
           this.stateCode += this.sessionId;
       }

       if(this.sessionId != null) {
           this.stateCode += this.sessionId;
       }

       if(this.deviceKey != null) {
           this.stateCode += this.sessionId;
       }
   }

   public static String generateRequestId() {
       // "hh" is the 12-hour clock, so 01:00 and 13:00 format alike; the stamp has 17 digits and
       // the suffix adds 5, giving 22 characters.
       SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
       SecureRandom secureRandom = new SecureRandom();
       // Taking the remainder first keeps the value within -99999..99999, so the negation cannot
       // overflow: nextInt -123456789 gives -56789, then 56789, printed as "56789".
       int rand = secureRandom.nextInt() % 100000;
       if (rand < 0) {
           rand = -rand;
       }
       String requestId = sdf.format(new Date()) + String.format("%05d", rand);
       // Both calls run after the id is built, and their results do not affect it.
       AdBaseActivity.prepareReport();
       AdBaseActivity.getBuildNumber();
       return requestId;
   }
}
