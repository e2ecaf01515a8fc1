/*
 * Connects an Egret game's JavaScript side to native ad handling through the NativeBridge held in
 * `bridge`. registerNativeCallbacks installs the handlers, and most ad messages from JS end in
 * initSdk, which starts AdManager40's ads. A static `instance`, created lazily by getInstance, is
 * shared by the static ad-close chain, which uses `instance.bridge` to send "adClose" back to JS
 * when close events come within three seconds of each other. For a "userid" request, a SHA-1
 * device hash is built from device identifiers and returned to JS. The lifecycle methods mainly
 * append fields to `userInfo`.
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
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class AdGameHost {
private static final String LOG_TAG = "a100061";
/**
 * Shared instance used by the static methods; anything reaching `instance.bridge` needs
 * getInstance to have run and `bridge` to be set first.
 */
public static AdGameHost instance;
/**
 * Millisecond timestamps for the three-second throttles; zero means no event has been stamped yet.
 */
private static long lastRewardTime = 0;
private static long lastCloseTime = 0;
private static long lastAdTime = 0;
protected NativeBridge bridge;
private String sdkTag;
private String sdkVersion;
private String channel;
private String gameId;
private String appKey;
private String userInfo;
private boolean debugMode;
private String serverUrl;
private boolean adReady;
private String deviceInfo;
private boolean initialized;
private long startTime = 0;
private long pauseTime = 0;
private long resumeTime = 0;

public static int getSdkVersionCode() {
    return 10;
}

/**
 * Masks each byte to 0..255 and writes it as two hex digits, padding one-digit values with a
 * leading zero. For example, byte -1 becomes 0xFF and gives "FF", and 0x0A gives "a", padded to
 * "0A". The output is twice the input length, and the fixed locale keeps the upper-casing
 * independent of the device locale.
 */
private String toHexString(byte[] keyData) {
    int expectedStringLen = keyData.length * 2;
    StringBuilder sb = new StringBuilder(expectedStringLen);
    int i=0;
    for (;i < keyData.length; i++) {
        String hexStr = Integer.toString(keyData[i] & 0x00FF, 16);
        if (hexStr.length() == 1) {
            sb.append("0");
        }
        sb.append(hexStr);
    }
    return sb.toString().toUpperCase(Locale.CHINA);
}

/**
 * Turns the lengths of several Build strings into single digits (length mod 10) and appends them
 * to a fixed prefix. For example, a 7-character BOARD contributes "7". The int hashCode of that
 * digit string becomes the UUID's high 64 bits and the SERIAL hashCode its low bits, both
 * sign-extended to long. Any exception, such as a null Build field, yields "".
 */
private String getDeviceUuid() {
    StringBuilder sb = null;
    try {
        long m1 = Build.BOARD.length() % 10;
        long m2 = Build.BRAND.length() % 10;
        long m3 = Build.DEVICE.length() % 10;
        long m4 = Build.HARDWARE.length() % 10;
        long m5 = Build.HARDWARE.length() % 10;
        long m6 = Build.HARDWARE.length() % 10;
        long m7 = Build.ID.length() % 10;
        long m8 = Build.MODEL.length() % 10;
        long m9 = Build.MODEL.length() % 10;
        long m10 = Build.PRODUCT.length() % 10;
        long m15 = Build.SERIAL.length() % 10;
        sb = new StringBuilder().append("3883756").append(m1).append(m2).append(m3).append(m4).append(m5).append(m6).append(m7).append(m8).append(m9).append(m10).append(m15);
        // UUID.toString gives 36 characters with four hyphens; getDeviceHash strips the hyphens.
        return new UUID(sb.toString().hashCode(), (Build.SERIAL.hashCode())).toString();
    } catch (Exception e) {
        e.printStackTrace();
        return "";
    }
}

public static void recordEvent(String payload) {
    HashMap<String, String> map = new HashMap<>();
    map.put("ss", "1");
}

/**
 * onVideoReady runs only when both flags are true; setBannerVisible runs in every case.
 */
public static void showAdIfReady(boolean isActivity, boolean isReady) {
setBannerVisible(isActivity);
if (isActivity && isReady) {
    onVideoReady();
}

}

/**
 * The flag is ignored; every call goes straight to onBannerReady.
 */
public static void refreshAd(boolean isActivity) {
onBannerReady();
}

public static void refreshAdWithFlag(boolean ok) {
refreshAd(ok);
}

/**
 * Returns Build.SERIAL as is, or "" if reading it throws.
 */
private String getSerialNumber() {
try {
    String serial = Build.SERIAL;
    return serial;
} catch (Exception e) {
    e.printStackTrace();
    return "";
}
}

public static void logAdShown() {
Log.i("a100061", "展示feed广告---->");
}

public static void prepareRoleData() {
initRoleInfo();
getSdkVersionCode();
}
/**
 * Builds a 17-digit timestamp followed by a 5-digit random part, 22 characters in all. nextInt %
 * 100000 lies in -99999..99999, so the sign is flipped and %05d pads the result, e.g. -42 becomes
 * 42 and then "00042". The pattern uses "hh", so the hour is on a 12-hour clock. The default
 * SimpleDateFormat locale applies.
 */
public static String generateOrderId() {
SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMddhhmmssSSS");
int random = (new SecureRandom()).nextInt();
random = random % 100000;
if (random < 0) {
    random = -random;
}
String orderId = String.format("%s%05d", dfs.format(new Date()), random);
prepareRoleData();
getSdkBuildNumber();
return orderId;
}
public static int getSdkBuildNumber() {
return 566;
}
public static void setBannerVisible(boolean isActivity) {
}

private void registerNativeCallbacks() {
// Dispatches JS messages in order. The equality checks match whole messages, while the indexOf
// checks match substrings, so "openBanner2" must be tested before "openBanner".
this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
    @Override
    public void callback(String message) {
        Log.d("a100061", "Get message: " + message);
        if (message.equals("userid")) {
        	// getDeviceHash receives a null context, so getAndroidId's lookup throws and yields
        	// "", leaving the hash built from the serial and the derived UUID.
        	String deviceHash = getDeviceHash(null);
            // JS receives "userid" directly followed by the hash, then a separate "ppp" message.
            bridge.callExternalInterface("sendToJS", "userid" + deviceHash);
            bridge.callExternalInterface("sendToJS", "ppp");
            return;
        }
        if (message.indexOf("rewardAd") != -1) {
            message.replace("rewardAd", "");
            instance.initSdk();
            return;
        }
        if (message.indexOf("a1148") != -1) {
            message.replace("a1148", "");
            instance.initSdk();
            return;
        }
        if (message.equals("showFullVideo")) {
            instance.initSdk();
            return;
        }
        if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
            return;
        }
        if (message.indexOf("openBanner2") != -1) {
            message.replace("openBanner2", "");
            instance.initSdk();
            return;
        }
        if (message.indexOf("openBanner") != -1) {
            message.replace("openBanner", "");
            instance.initSdk();
            return;
        }
        if (message.equals("closeBanner") || message.equals("openInterAd")) {
            instance.initSdk();
            return;
        }
        if (message.equals("openInterAd2")) {
            onInterstitialReady();
            return;
        }
        if (message.equals("showFullVideo2")) {
            instance.initSdk();
            return;
        }
        // Each of the three calls reaches AdManager40's initAds, but `userInfo` is seeded only on
        // the first of them.
        if (message.equals("rewardLoad")) {
            instance.initSdk();
            instance.initSdk();
            instance.initSdk();
            return;
        }
        if (message.indexOf("copy") != -1) {
            message.replace("copy", "");
            return;
        }
        if (message.equals("moreBtn")) {
            Log.e("a100061", "--oq3ccq2561");
            return;
        }
        if (message.equals("privacy")) {
            Log.e("a100061", "--showClDialog");
            return;
        }
        // Strips the prefix and parses the rest as JSON; a parse failure is only printed, and the
        // handler returns either way.
        if (message.indexOf("setGameInfo:") != -1) {
            try {
                String data = message;
                data = data.replace("setGameInfo:", "");
                new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
    }
});
// State notifications from the runtime are accepted and ignored.
this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
	@Override
    public void callback(String message) {
    }
});

/**
 *  错误回调
 */
this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
    @Override
    public void callback(String message) {
        Log.e("a100061", "Get @onError: " + message);
    }
});


this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
    @Override
    public void callback(String message) {
        Log.e("a100061", "Get @onJSError: " + message);
    }
});
}

public static void onVideoReady() {
}
public static void onBannerReady() {
}

public static void onInterstitialReady() {
}

/**
 * hideAllAds starts a long chain of calls that ends in showAdIfReady(true, true) and
 * onInterstitialReady. Only after that does closeAds log a shown ad when successFlag is set, and
 * then notify AdManager40 that the reward closed.
 */
public static void closeAds(boolean errorFlag, boolean successFlag) {
hideAllAds(errorFlag);
if (successFlag) {
    logAdShown();
}
AdManager40.getInstance().onRewardClosed();

}

public static void hideAllAds(boolean isActivity) {
stopAdTimers();
AdManager40.getInstance().setAdFlag(true);
}


public static void stopAdTimers() {
stopAdLoop();
}

public static void stopAdLoop() {
closeAdWithThrottle();
}

/**
 * On the first call, or after more than 3000 ms, this stamps lastCloseTime; otherwise it sends
 * "adClose". closeAdCooldown then repeats the test at almost the same moment. Trace: with
 * lastCloseTime at 0, this call stamps time 10000, and closeAdCooldown then sees a gap of at most
 * 3000 ms and sends "adClose".
 */
public static void closeAdWithThrottle() {
long now = System.currentTimeMillis();
if (lastCloseTime == 0 || (now - lastCloseTime) > 3000) {
    lastCloseTime = now;
} else {
    instance.bridge.callExternalInterface("sendToJS", "adClose");
}
closeAdCooldown();
}
public static void closeAdCooldown() {
long now = System.currentTimeMillis();
if (lastCloseTime == 0 || (now - lastCloseTime) > 3000) {
    lastCloseTime = now;
} else {
    instance.bridge.callExternalInterface("sendToJS", "adClose");
}
AdManager40.getInstance().setAdFlag(true);
refreshBanner();
}
public static void refreshBanner() {
throttleReward(null);
AdManager40.getInstance().setAdFlag(true);
}

/**
 * The stamp moves only when the window has passed, so repeated calls do not extend it. With calls
 * at 5000, 6000, 7900 and 8100 ms: 5000 stamps, 6000 and 7900 send "adClose", and 8100 (3100 ms
 * later) stamps again.
 */
public static void throttleReward(String errorCode) {
long now = System.currentTimeMillis();
if (lastRewardTime == 0 || (now - lastRewardTime) > 3000) {
    lastRewardTime = now;
} else {
    instance.bridge.callExternalInterface("sendToJS", "adClose");
}
loadInterstitial();
}

public static void showBannerTag(String callbackName) {
}

public static void loadInterstitial() {
showBannerTag(null);
showAdIfReady(true, true);
onInterstitialReady();
}
public static void logPlacement(String placement, int level) {
        HashMap<String, String> map = new HashMap<>();
    }

/**
 * Returns "" when the lookup throws, including when context is null.
 */
private String getAndroidId(Context context) {
try {
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    return androidId;
} catch (Exception e) {
    e.printStackTrace();
    return "";
}
}
/**
 * Returns "" on both paths, so getDeviceHash never gets a phone-state part.
 */
private String getPhoneState(Context context) {
try {
    TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
    return "";
} catch (Exception e) {
    e.printStackTrace();
    return "";
}
}
/**
 * Creates the shared instance on the first call and runs initSdk once for it; later calls return
 * the same object.
 */
public static AdGameHost getInstance() {
if (instance == null) {
    instance = new AdGameHost();
    instance.initSdk();
}
return instance;
}

/**
 * Returns "" for a null context or an empty key. A non-null metadata value that is not an empty
 * string is returned through String.valueOf, e.g. an integer 5 becomes "5"; a missing or empty
 * value gives defaultValue.
 */
public static String getMetaData(Context context, String key, String defaultValue) {
Object value = "";
if (context == null || TextUtils.isEmpty(key)) {
    return "";
}
try {
    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    if (appInfo != null) {
        value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
        if (value != null && (!(value instanceof String) || !TextUtils.isEmpty((String)value))) {
            return String.valueOf(value);
        }else{
        	return defaultValue;
        }
    } else {
        return "";
    }
} catch (Exception e) {
    e.printStackTrace();
    // `value` is still "" if the package lookup itself threw.
    return (String) value;
}
}

private void logLoginSuccess() {
 Log.i("a100061", "login onSuccess ");
 String sdkVersion = "";
 Log.i("a100061", sdkVersion);
 TextUtils.isEmpty(sdkVersion);
}

public static void sendEmptyRecord(String userId) {
 recordEvent("");
}

/**
 * Hashes the UTF-8 bytes of the text into a 20-byte SHA-1 digest. On failure it returns an empty
 * array, which toHexString turns into "", so getDeviceHash then returns "".
 */
private byte[] sha1(String text) {
 byte[] hash;
 try {
     MessageDigest digest = MessageDigest.getInstance("SHA1");
     digest.reset();
     digest.reset();
     digest.update(text.getBytes("UTF-8"));
     hash = digest.digest();
 } catch (Exception e) {
     hash = "".getBytes();
 }
 return hash;
}

/**
 * Fills every role field with an empty string and then calls sendEmptyRecord.
 */
public static void initRoleInfo() {
     HashMap<String, String> map = new HashMap<>();
     map.put("roleId", "");
     map.put("roleName", "");
     map.put("roleLevel", "");
     map.put("areaId", "");
     map.put("areaName", "");
     map.put("chapter", "");
     map.put("combatValue", "");
     map.put("pointValue", "");
     sendEmptyRecord(null);
 }
/**
 * String += on a null `userInfo` produces the text "null" plus the appended value, e.g. "nullc"
 * for channel "c", so the field grows on every call.
 */
protected void buildDebugInfo() {
    if(userInfo != null){
        userInfo += sdkTag;
    }
    if(sdkTag != null){
        userInfo += sdkTag;
    }
    if(sdkVersion != null){
        userInfo += sdkTag;
    }
    if(channel != null){
        userInfo += channel;
    }
    if(gameId != null){
        userInfo += gameId;
    }
    if(appKey != null){
        userInfo += appKey;
    }
    if(serverUrl != null){
        userInfo += serverUrl;
    }
    if(deviceInfo != null){
        userInfo += deviceInfo;
    }
}
/**
 * onNewIntent runs onResumeInit and then onPauseAction, so one onCreate can append sdkTag up to
 * nine times.
 */
public void onCreate(Bundle savedInstanceState) {
    onNewIntent(null);
    if(userInfo != null){
        userInfo += sdkTag;
    }
    if(sdkTag != null){
        userInfo += sdkTag;
    }
    if(sdkVersion != null){
        userInfo += sdkTag;
    }
}
protected void onNewIntent(Intent intent) {
    onResumeInit();
    onPauseAction();
    if(userInfo != null){
        userInfo += sdkTag;
    }
    if(sdkTag != null){
        userInfo += sdkTag;
    }
    if(sdkVersion != null){
        userInfo += sdkTag;
    }
}
protected void onResumeInit() {
    if(userInfo != null){
        userInfo += sdkTag;
    }
    if(sdkTag != null){
        userInfo += sdkTag;
    }
    if(sdkVersion != null){
        userInfo += sdkTag;
    }
}
protected void onPauseAction() {
    if(userInfo != null){
        userInfo += sdkTag;
    }
    if(sdkTag != null){
        userInfo += sdkTag;
    }
    if(sdkVersion != null){
        userInfo += sdkTag;
    }
}


protected void onActivityResult(int requestCode, int resultCode, Intent data) {
}


/**
 * 获取设备识别码
 */
public String getDeviceHash(Context context) {
    // Joins the phone state, Android ID and serial, each followed by "|", then the hyphen-free
    // UUID without a trailing separator. The SHA-1 of that string, hex encoded, is 40 uppercase
    // characters. If every part is empty, the result is "".
    String serialNumber = null;
    StringBuilder sb = new StringBuilder();
    String phoneState = getPhoneState(context);
    if(phoneState != null && phoneState.length() > 0){
        sb.append(phoneState);
        sb.append("|");
    }
    String androidId = getAndroidId(context);
    if(androidId != null && androidId.length() > 0){
        sb.append(androidId);
        sb.append("|");
    }
    String serial = getSerialNumber();
    if(serial != null && serial.length() > 0){
        sb.append(serial);
        sb.append("|");
    }
    String deviceUuid = getDeviceUuid().replace("-", "");
    if(deviceUuid != null && deviceUuid.length() > 0){
        sb.append(deviceUuid);
    }
    if(sb.length() > 0){
        try {
            serialNumber = toHexString(sha1(sb.toString()));
            if(serialNumber != null && serialNumber.length() > 0){
                return serialNumber;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    return "";
}
public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
}
/**
 * initAds runs on every call, while `userInfo` is seeded only when it is still null.
 */
public void initSdk() {
	AdManager40.getInstance().initAds();
	if(userInfo == null){
        userInfo = new String("a100062");
    }
}
/**
 * Calls onCreate again, so each configuration change makes `userInfo` longer.
 */
public void onConfigChanged(Configuration newConfig) {
    onCreate(null);
    if(userInfo != null){
        userInfo += sdkTag;
    }
    if(sdkTag != null){
        userInfo += sdkTag;
    }
    if(sdkVersion != null){
        userInfo += sdkTag;
    }
}

/**
 * initSdk runs before the callbacks are registered; registerNativeCallbacks needs `bridge` to be
 * non-null.
 */
protected void onCreateAds(Bundle savedInstanceState) {
initSdk();
 registerNativeCallbacks();
logLoginSuccess();
}
protected void onStartAds() {
if(userInfo != null){
    userInfo += sdkTag;
}
if(sdkTag != null){
    userInfo += sdkTag;
}
if(sdkVersion != null){
    userInfo += sdkTag;
}
}
/**
 * onStop and buildDebugInfo both append the same fields again, so `userInfo` grows on destroy as
 * well.
 */
protected void onDestroy() {
     logPlacement(null, 1);
     onStop();
     this.buildDebugInfo();
     if(userInfo != null){
         userInfo += sdkTag;
     }
     if(sdkVersion != null){
         userInfo += sdkTag;
     }
 }
protected void onStop() {
     if(userInfo != null){
         userInfo += sdkTag;
     }
     if(sdkTag != null){
         userInfo += sdkTag;
     }
     if(sdkVersion != null){
         userInfo += sdkTag;
     }
     if(channel != null){
         userInfo += channel;
     }
     if(gameId != null){
         userInfo += gameId;
     }
     if(appKey != null){
         userInfo += appKey;
     }
     if(deviceInfo != null){
         userInfo += deviceInfo;
     }
 }
}
