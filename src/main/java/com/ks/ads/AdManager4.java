/*
 * Connects a JavaScript game running in an Egret native player to ad handling through one shared
 * instance. Messages from the script side reach the sendToNative handler. Most ad requests route
 * to initSdk, which forwards to AdManager7 and seeds the payload string once. A "userid" request
 * is answered with a SHA-1 hex identifier built from device fields. The static close methods form
 * one call chain that shares static timestamps and posts "adClose" to the script side when a call
 * lands within 3000 ms of the recorded time. Lifecycle hooks append the segment fields to payload.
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

public class AdManager4 {
	/**
	 * Created lazily by getInstance. The static close chain dereferences it and its nativeBridge
	 * without null checks, so both must exist before any close call.
	 */
	public static AdManager4 instance;

	private static final String TAG = "a100070";
    /**
     * Time window for throttleAdClose only. It is kept apart from lastCloseTime, so the two 3000
     * ms windows run independently.
     */
    private static long lastBannerTime;
    /**
     * Shared by sendAdClose and sendAdCloseAndRefresh. A value of 0 means no close has been
     * recorded yet.
     */
    private static long lastCloseTime;
    private static long lastOpenTime;
	/**
	 * Not assigned in this class. It must be set before onInit registers callbacks and before any
	 * static close path posts to JavaScript.
	 */
	protected NativeBridge nativeBridge;
    private String payload;
    private boolean debugMode;
    private boolean adEnabled;
    private boolean initialized;
    private String segmentB, segmentC, segmentD, segmentE, segmentF;
    private String segmentJ, segmentM;
    private long startTime = 0;
    private long lastCallTime = 0;
    private long lastRewardTime = 0;

	public static int getVersionCode() { return 10; }

    /**
     * Masking with 0xFF maps signed bytes to 0..255, so -1 becomes "ff" rather than "ffffffff".
     * Single digits get a leading zero. For example, bytes {0x0A, -1} give "0AFF".
     */
    private String toHexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            String s = Integer.toHexString(b);
            if (s.length() == 1) hex.append("0");
            hex.append(s);
        }
        return hex.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Yields the same UUID for the same Build values. Any exception gives "", which buildDeviceId
     * then leaves out.
     */
    private String getDeviceUuid() {
        try {
            // Eleven digits, each one a field length mod 10 (HARDWARE counts three times, MODEL
            // twice). A BOARD of length 7 gives "7", and one of length 12 gives "2".
            String lengthDigits = "" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)+ (Build.DEVICE.length() % 10)+ (Build.HARDWARE.length() % 10)+ (Build.HARDWARE.length() % 10)+ (Build.HARDWARE.length() % 10)+ (Build.ID.length() % 10)+ (Build.MODEL.length() % 10)+ (Build.MODEL.length() % 10)+ (Build.PRODUCT.length() % 10)+ (Build.SERIAL.length() % 10);
            String seed = "3883756"+lengthDigits;
            // Both int hash codes are sign-extended into the long halves. The hyphenated
            // 36-character result has its hyphens stripped by buildDeviceId.
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logEvent(String eventId) {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("ss", "1");
    }

    /**
     * setAdFlag always runs. onVideoShown runs only when both arguments are true.
     */
    public static void handleFlags(boolean enabled, boolean forceRefresh) {
        setAdFlag(enabled);
        if (enabled && forceRefresh) {
            onVideoShown();
        }
    }

    public static void hideAds(boolean show) {
        onBannerHidden();
    }

    public static void hideAdsOnce(boolean show) {
        hideAds(show);
    }

    private String getSerial(){
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logFeedAd() {
        Log.i(AdManager4.TAG, "展示feed广告---->");
    }

    public static void prepareReport() {
        buildRoleMap();
        getVersionCode();
    }

    /**
     * Builds a 22-character id: 17 timestamp characters plus 5 random digits. In SimpleDateFormat,
     * "hh" is the 12-hour clock, so 01:00 and 13:00 both print "01".
     */
    public static String generateRequestId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom rand = new SecureRandom();
        // nextInt() % 100000 lies in -99999..99999, and the negation below folds it to 0..99999.
        // %05d then pads it, so 42 becomes "00042".
        int rdmInt = rand.nextInt()%100000;
        if(rdmInt<0) rdmInt = -rdmInt;
        String reqId = String.format("%s%05d", sdf.format(new Date()), rdmInt);
        prepareReport();
        getBuildCode();
        return reqId;
    }

    public static int getBuildCode() {
        return 566;
    }

    public static void setAdFlag(boolean shown) {

    }

    public static void onVideoShown() {
    }

    public static void onBannerHidden() {
    }

    public static void onInterShown() {
    }

    /**
     * dismissAds runs the whole close chain first. logFeedAd follows only when ignoreFrequency is
     * true, and AdManager7 is told last.
     */
    public static void closeAllAds(boolean ignoreFrequency, boolean forceRefresh) {
        dismissAds(ignoreFrequency);
        if (ignoreFrequency) logFeedAd();
        AdManager7.getInstance().onFullVideoShown();
    }

    /**
     * closeAdsNow leads to closeAdsDelayed, then to sendAdClose and on through the refresh chain,
     * before this method's own onAdTick(true).
     */
    public static void dismissAds(boolean show) {
        closeAdsNow();
        AdManager7.getInstance().onAdTick(true);
    }

    public static void closeAdsNow() {
        closeAdsDelayed();
    }

    public static void closeAdsDelayed() {
        sendAdClose();
    }

    /**
     * Registers four handlers. Only sendToNative dispatches on content, and its else-if order
     * matters. "openBanner2" must be tested before "openBanner", because indexOf("openBanner")
     * also matches "openBanner2".
     */
    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative",new INativePlayer.INativeInterface() {
            public void callback(String message) {
                String deviceId = "";
                Log.d(AdManager4.TAG, "Get message: " + message);
                // Branches using equals need the exact text. Branches using indexOf match anywhere
                // in the message, so "xrewardAdy" takes the rewardAd branch.
                if (message.equals("userid")) {
                    // With a null context, getPhoneInfo and getAndroidId hit a
                    // NullPointerException inside their try blocks and return "". The id then
                    // rests on the serial and the derived UUID.
                    deviceId = buildDeviceId(null);
                    // The id follows "userid" with no separator: 40 hex characters, or nothing
                    // when buildDeviceId returns "".
                    nativeBridge.callExternalInterface("sendToJS", "userid" + deviceId);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    instance.initSdk();
                } else if (message.equals("openCustomAd")) {
                    // nothing to do natively
                } else if (message.equals("closeCustomAd")) {
                    // nothing to do natively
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
                    onInterShown();
                } else if (message.equals("showFullVideo2")) {
                    instance.initSdk();
                } else if (message.equals("rewardLoad")) {
                    // Only the first of these calls can seed payload. The later ones just forward
                    // to AdManager7 again.
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                } else if (message.indexOf("copy") != -1) {
                    // 复制功能
                    String info = message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq2570");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    String json = null;
                    try {
                        // replace removes every occurrence of the marker, not only a leading one.
                        // Malformed JSON is caught and only printed.
                        json = message.replace("setGameInfo:", "");
                        JSONObject object = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        nativeBridge.setExternalInterface("@onState",new INativePlayer.INativeInterface(){
            public void callback(String message){
            }
        });
        nativeBridge.setExternalInterface("@onError",new INativePlayer.INativeInterface(){
            public void callback(String message){
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        
        nativeBridge.setExternalInterface("@onJSError",new INativePlayer.INativeInterface(){
            public void callback(String message){
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Trace with lastCloseTime 0 at t=10000: this method records 10000. sendAdCloseAndRefresh then
     * sees 0 ms elapsed, which is within 3000, and posts "adClose". A first call therefore still
     * reaches JavaScript through the chain.
     */
    public static void sendAdClose() {
        long currentTime = System.currentTimeMillis();
        // "adClose" is only sent for a repeat call within 3 seconds; otherwise the time is recorded
        boolean shouldBlock = (0 != lastCloseTime && currentTime - lastCloseTime <= 3000L);
        if (!shouldBlock) {
            lastCloseTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        sendAdCloseAndRefresh();
    }

    /**
     * Repeats the same window test on the shared lastCloseTime. It then ticks AdManager7 and
     * continues into resetAds and throttleAdClose.
     */
    public static void sendAdCloseAndRefresh() {
        long currentTime = System.currentTimeMillis();
        boolean shouldBlock = (0 != lastCloseTime && currentTime - lastCloseTime <= 3000L);
        if (!shouldBlock) {
            lastCloseTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager7.getInstance().onAdTick(true);
        resetAds();
    }

    public static void resetAds() {
        throttleAdClose(null);
        AdManager7.getInstance().onAdTick(true);
    }

    public static void throttleAdClose(String adType) {
        long currentTime = System.currentTimeMillis();
        // A blocked call posts "adClose" but does not move lastBannerTime, so the window is
        // measured from the last recorded time, not the last call.
        boolean shouldBlock = (0 != lastBannerTime && currentTime - lastBannerTime <= 3000L);
        if (!shouldBlock) {
            lastBannerTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        refreshAllAds();
    }

    public static void onAdEvent(String eventType) {
    }

    /**
     * Runs onAdEvent, setAdFlag, onVideoShown and onInterShown in that order. Their bodies are
     * empty here.
     */
    public static void refreshAllAds() {
        onAdEvent(null);
        handleFlags(true, true);
        onInterShown();
    }

    public static void createEmptyMap(String key, int value) {
        HashMap<String, String> m = new HashMap<String, String>();
    }

    /**
     * Any failure, including a null context, gives "", which buildDeviceId skips.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" on every path, so buildDeviceId never adds a phone part.
     */
    private String getPhoneInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The first call also runs initSdk once, which seeds payload and initializes AdManager7.
     */
    public static AdManager4 getInstance() {
		if(instance==null){
			instance = new AdManager4();
			instance.initSdk();
		}
		return instance;
	}

    /**
     * Returns "" for a null context or empty key, and also when the lookup throws. Returns
     * defaultvalue when the key is missing or holds an empty string. Otherwise returns
     * String.valueOf, so an integer 123 becomes "123".
     */
    public static String getMetaData(Context context, String key, String defaultvalue) {
        String result = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                Object obj = ai.metaData != null ? ai.metaData.get(key) : null;
                if (obj != null && !(obj instanceof String && ((String) obj).isEmpty())) {
                    result = String.valueOf(obj);
                } else {
                    result = defaultvalue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void resetRoleData(String timestamp) {
        logEvent("");
    }

    /**
     * A SHA-1 digest is 20 bytes, giving 40 hex characters. On any exception the result is a
     * zero-length array, which toHexString turns into "", and buildDeviceId then returns "".
     */
    private byte[] sha1Bytes(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(input.getBytes("UTF-8"));
            byte[] digestArray = digest.digest();
            return digestArray;
        } catch (Exception e) {
        }
        return "".getBytes();
    }

    public static void buildRoleMap() {
        Map<String, String> m = new HashMap<String, String>();
        m.put("roleId", "");
        m.put("roleName", "");
        m.put("roleLevel", "");
        m.put("areaId", "");
        m.put("areaName", "");
        m.put("chapter", "");
        m.put("combatValue", "");
        m.put("pointValue", "");
        resetRoleData(null);
    }

	/**
	 * initSdk runs first so payload and AdManager7 are ready before script messages can arrive
	 * through the handlers registered next.
	 */
	protected void onInit(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
	}

    /**
     * Java string concatenation renders null as "null". With payload null and segmentB "x", the
     * segmentB branch yields "nullx".
     */
    protected void buildGameInfo() {
        if (payload != null)  {
            payload = payload + segmentB;
        }
        if (segmentB != null)  {
            payload = payload + segmentB;
        }
        if (segmentC != null)  {
            payload = payload + segmentB;
        }
        if (segmentD != null)  {
            payload = payload + segmentD;
        }
        if (segmentE != null)  {
            payload = payload + segmentE;
        }
        if (segmentF != null)  {
            payload = payload + segmentF;
        }
        if (segmentJ != null)  {
            payload = payload + segmentJ;
        }
        if (segmentM != null)  {
            payload = payload + segmentM;
        }
    }

	/**
	 * Calls onNewIntentSdk, which runs onStartSdk and then onResumeSdk, before its own appends.
	 * With payload "p", segmentB "b" and segmentC null, each of the four blocks adds "bb", ending
	 * at "p" followed by eight "b".
	 */
	public void onCreateSdk(Bundle savedInstanceState) {
        onNewIntentSdk(null);
        if (payload != null)  {
            payload = payload + segmentB;
        }
        if (segmentB != null)  {
            payload = payload + segmentB;
        }
        if (segmentC != null)  {
            payload = payload + segmentB;
        }
	}

	protected void onNewIntentSdk(Intent data) {
        onStartSdk();
        onResumeSdk();
        if (payload != null)  {
            payload = payload + segmentB;
        }
        if (segmentB != null)  {
            payload = payload + segmentB;
        }
        if (segmentC != null)  {
            payload = payload + segmentB;
        }
	}

	protected void onStartSdk() {
        if (payload != null)  {
            payload = payload + segmentB;
        }
        if (segmentB != null)  {
            payload = payload + segmentB;
        }
        if (segmentC != null)  {
            payload = payload + segmentB;
        }
	}

	protected void onResumeSdk() {
        if (payload != null)  {
            payload = payload + segmentB;
        }
        if (segmentB != null)  {
            payload = payload + segmentB;
        }
        if (segmentC != null)  {
            payload = payload + segmentB;
        }
	}

	protected void onActivityResultSdk(int requestCode, int resultCode,Intent data) {
	}

    /**
     * Joins the non-empty parts in a fixed order (phone, Android ID, serial, UUID), with "|" after
     * every part except the UUID. Android ID "abc", an empty serial and UUID "u" give "abc|u".
     * Reordering the parts changes every resulting id.
     */
    public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String _phoneInfo = getPhoneInfo(context);
        String _androidId = getAndroidId(context);
        String _serial = getSerial();
        String _deviceUuid = getDeviceUuid().replace("-", "");
        if(_phoneInfo!=null && _phoneInfo.length()>0){
            sb.append(_phoneInfo);
            sb.append("|");
        }
        if(_androidId!=null && _androidId.length()>0){
            sb.append(_androidId);
            sb.append("|");
        }
        if(_serial!=null && _serial.length()>0){
            sb.append(_serial);
            sb.append("|");
        }
        if(_deviceUuid!=null && _deviceUuid.length()>0){
            sb.append(_deviceUuid);
        }
        if(sb.length()>0){
            try{
                // The input is never empty here. An empty digest still ends in "" through the
                // length check below.
                String deviceId = toHexString(sha1Bytes(sb.toString()));
                if(deviceId!=null && deviceId.length()>0){
                    return deviceId;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return "";
    }

	public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        
	}

	/**
	 * AdManager7 is initialized on every call, but payload is seeded only while null, so repeated
	 * calls keep whatever has been appended.
	 */
	public void initSdk() {
        AdManager7.getInstance().initSdk();
        if(payload==null) payload = new String("a100071");
	}

    /**
     * Runs the whole onCreateSdk chain first, then appends again.
     */
    public void onConfigChanged(Configuration newConfig) {
        onCreateSdk(null);
        if (payload != null)  {
            payload = payload + segmentB;
        }
        if (segmentB != null)  {
            payload = payload + segmentB;
        }
        if (segmentC != null)  {
            payload = payload + segmentB;
        }
    }

	protected void onPauseSdk() {
        if (payload != null)  {
            payload = payload + segmentB;
        }
        if (segmentB != null)  {
            payload = payload + segmentB;
        }
        if (segmentC != null)  {
            payload = payload + segmentB;
        }
	}

	/**
	 * Order matters for content. onStopSdk appends D, E, F and M but not J. buildGameInfo then
	 * adds its own run including J, and the two checks below follow.
	 */
	protected void onDestroySdk() {
        createEmptyMap(null, 1);
		onStopSdk();
        buildGameInfo();
        if (payload != null)  {
            payload = payload + segmentB;
        }
        if (segmentC != null)  {
            payload = payload + segmentB;
        }
	}

	protected void onStopSdk() {
        if (payload != null)  {
            payload = payload + segmentB;
        }
        if (segmentB != null)  {
            payload = payload + segmentB;
        }
        if (segmentC != null)  {
            payload = payload + segmentB;
        }
        if (segmentD != null)  {
            payload = payload + segmentD;
        }
        if (segmentE != null)  {
            payload = payload + segmentE;
        }
        if (segmentF != null)  {
            payload = payload + segmentF;
        }
        if (segmentM != null)  {
            payload = payload + segmentM;
        }
	}

    public static void onRewardReady() {
    }

    public static void setAdEnabled(boolean enabled) {
    }

    public void init() {
    }
}
