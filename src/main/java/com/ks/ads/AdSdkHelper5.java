/*
 * Connects a game's JavaScript layer, reached through an Egret native player channel, to native ad
 * calls and device identification. A lazily created singleton registers handlers on the channel.
 * Text messages from the JS side are matched exactly or by substring and mostly lead to initAds,
 * which restarts the GameAdBridge player. A "userid" request is answered with a SHA-1 hex digest
 * built from the Android ID, the build serial and a UUID derived from build fields. Static
 * ad-close helpers share two timestamps that decide when "adClose" is sent back to JS, and the
 * lifecycle hooks call into one another while appending ids to the shared resultText field.
 */
package com.ks.ads;

import android.Manifest;
import android.content.ContentResolver;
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
import com.ks.hydpd.GameAdBridge;

public class AdSdkHelper5 {

    /**
     * Singleton set by getInstance. The JS message handlers and the static ad-close helpers reach
     * the object through this field rather than through a passed reference, so it must be set
     * before either runs.
     */
    public static AdSdkHelper5 instance;
    private static final String TAG = "a1000130";
    private String appVersion;
    private String channelName;
    private String accountId;
    private String deviceSerial;
    private String androidIdValue;
    private String sessionId;
    private String packageName;
    private long startTime = 0;
    private long lastAdTime = 0;
    private long createdAt = 0;
    /**
     * Channel to the Egret player. registerNativeCallbacks and the three close helpers call
     * through it, so it must be assigned before they run or they throw NullPointerException.
     */
    protected NativeBridge channel;
    private boolean enabled;
    /**
     * Milliseconds of the last recorded ad close, where zero means none yet. sendAdCloseIfDue and
     * updateAdCloseState both read and write it.
     */
    private static long lastAdCloseTime = 0L;
    /**
     * Counterpart of lastAdCloseTime, used only by sendRewardCloseIfDue.
     */
    private static long lastRewardCloseTime = 0L;
    /**
     * Text that the lifecycle hooks keep appending ids to. initAds sets it only when it is null,
     * and nothing shown here clears it.
     */
    private String resultText;
    private static long lastShowTime = 0L;
    private boolean adsPaused;
    private boolean hasPhonePermission;

    /**
     * Pads each byte to two hex digits, so 0x0A gives "0A" rather than "A". A 20-byte SHA-1 digest
     * therefore always becomes 40 uppercase characters.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() == 1) {
                builder.append('0');
            }

            builder.append(hex);
        }

        return builder.toString().toUpperCase(Locale.CHINA);
    }


public static int getMaxRetry(){
        return 10;
}

    /**
     * Because the prefix is a String, each length % 10 is appended as one decimal digit rather
     * than summed. A BOARD of length 7 adds "7", so the seed is the prefix plus eleven digits.
     */
    private String getDeviceUuid() {
        try {
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 + Build.MODEL.length() % 10 +
                    Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;
            // The seed's int hash, sign-extended, fills the high 64 bits and the serial's hash
            // fills the low 64 bits. The same build fields therefore always give the same UUID.
            UUID uuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

public static void markSession(String event){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ss", "1");
}

    /**
     * onAdToggle runs on every call, but onBannerHide runs only when enabled and forceRefresh are
     * both true.
     */
    public static void handleAdResult(boolean enabled, boolean forceRefresh){
onAdToggle(enabled);
        if (enabled && forceRefresh) {
onBannerHide();
        }
    }


public static void resetAds(boolean checkFrequency){
onVideoReset();
}

    private String getSerialNumber() {
        String ret = "";
        try {
            return Build.SERIAL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

public static void reloadAds(boolean checkFrequency){
        resetAds(checkFrequency);
}
public static void logFeedAdShown(){
        Log.i(TAG, "展示feed广告---->");
}

public static void prepareRoleData(){
setRoleInfo();
getMaxRetry();

}
/**
 * Builds a trade number from a 17-character timestamp and a zero-padded 5-digit random suffix, 22
 * characters in all. The pattern uses hh, a 12-hour clock, so 1 PM and 1 AM give the same hour
 * digits.
 */
public static String generateTradeNo() {
        SecureRandom rd = new SecureRandom();
        String dateStr = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
        // five random digits
        int random = rd.nextInt() % 100000;
        // nextInt() % 100000 lies in -99999..99999, so negating leaves 0..99999. For example,
        // -4213 becomes 4213.
        if (random < 0) {
            random = -random;
        }

        // %05d pads the suffix, so 42 becomes "00042" and the total length stays fixed.
        String trade_no = String.format("%s%05d", dateStr, random);
// Both calls only run their side chains; neither result affects trade_no.
prepareRoleData();
getChannelCode();

        return trade_no;
}

public static int getChannelCode(){
return 566;
}

public static void onAdToggle(boolean enabled){

}


    private String getAndroidId(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * The try block never returns, so every path ends with an empty string. buildDeviceId
     * therefore never includes a phone part.
     */
    private String getPhoneInfo(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // 判断权限
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Creates the singleton on the first call and runs initAds once at that point. Later calls
     * return the same object without running initAds again.
     */
    public static AdSdkHelper5 getInstance(){
        if (instance == null) {
            instance = new AdSdkHelper5();
            instance.initAds();
        }
        return instance;
    }

    /**
     * Returns "" when context is null, key is empty, the package lookup fails, or an exception
     * occurs. It returns def when the key is absent or maps to an empty string. Non-string values
     * are converted with String.valueOf, so an Integer 5 gives "5".
     */
    public static String getMetaData(Context context, String key, String def) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        Object v;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                v = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
            } else {
                return "";
            }
            if (v != null) {
                if (v instanceof String) {
                    if (!((String)v).isEmpty()) {
                        return String.valueOf(v);
                    } else {
                        return def;
                    }
                } else {
                    return String.valueOf(v);
                }
            } else {
                return def;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Handlers call AdSdkHelper5.instance rather than this object, so getInstance must have run
     * before messages arrive.
     */
    private void registerNativeCallbacks() {
        // messages sent from the JS side
        channel.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Handled first and returns early: the reply is "userid" plus the digest, followed
                // by a second "ppp" message. buildDeviceId receives a null context here, so
                // getAndroidId hits its catch block and that part of the id is empty.
                if (message.equals("userid")) {
                    String userid = buildDeviceId(null);
                    channel.callExternalInterface("sendToJS", "userid"+userid);
                    channel.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                if (message.indexOf("rewardAd") != -1) {
                    message = message.replace("rewardAd", "");
                    AdSdkHelper5.instance.initAds();
                } else if (message.indexOf("a1148") != -1) {
                    message = message.replace("a1148", "");
                    AdSdkHelper5.instance.initAds();
                } else if (message.equals("showFullVideo")) {
                    AdSdkHelper5.instance.initAds();
                } else if (message.equals("openCustomAd")) {
                    return;
                } else if (message.equals("closeCustomAd")) {
                    return;
                } else if (message.indexOf("openBanner2") != -1) {
                    message = message.replace("openBanner2", "");
                    AdSdkHelper5.instance.initAds();
                } else if (message.indexOf("openBanner") != -1) {
                    message = message.replace("openBanner", "");
                    AdSdkHelper5.instance.initAds();
                } else if (message.equals("closeBanner")) {
                    AdSdkHelper5.instance.initAds();
                } else if (message.equals("openInterAd")) {
                    AdSdkHelper5.instance.initAds();
                } else if (message.equals("openInterAd2")) {
                    AdSdkHelper5.instance.onInterAdReset();
                } else if (message.equals("showFullVideo2")) {
                    AdSdkHelper5.instance.initAds();
                } else if (message.equals("rewardLoad")) {
                    AdSdkHelper5.instance.initAds();
                    AdSdkHelper5.instance.initAds();
                    AdSdkHelper5.instance.initAds();
                } else if (message.indexOf("copy") != -1) {
                    message = message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25130");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        String gameInfo = message.replace("setGameInfo:", "");
                        JSONObject obj = new JSONObject(gameInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        channel.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        channel.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        channel.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String token = "";
        Log.i(TAG, token);
        TextUtils.isEmpty(token);
    }

   

    public static void initSdkState(String event){
                markSession("");
    }

    /**
     * The second reset has no added effect. update feeds the UTF-8 bytes, and digest returns the
     * 20-byte hash.
     */
    private byte[] sha1Bytes(String content) {
        //获取sha1加密算法
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            //utf-8编码
            digest.update(content.getBytes("UTF-8"));

            return digest.digest();
        } catch (Exception ex) {

        }
        // Reached only when the digest or encoding step throws. The empty array becomes "" in
        // bytesToHex, which makes buildDeviceId return "".
        return "".getBytes();
    }
public static void setRoleInfo(){
        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("roleId", "");
        eventMap.put("roleName", "");
        eventMap.put("roleLevel", "");
        eventMap.put("areaId", "");
        eventMap.put("areaName", "");
        eventMap.put("chapter", "");
        eventMap.put("combatValue", ""); // 角色战斗力
        eventMap.put("pointValue", ""); // 角色计分
        initSdkState(null);
}
    protected void appendInfo() {
        if(resultText!=null){
            resultText += accountId;
        }

        if(accountId!=null){
            resultText += accountId;
        }
        if(sessionId!=null){
            resultText += accountId;
        }
        if(packageName!=null){
            resultText += packageName;
        }
        if(appVersion!=null){
            resultText += appVersion;
        }
        if(channelName!=null){
            resultText += channelName;
        }
        if(deviceSerial!=null){
            resultText += deviceSerial;
        }
        if(androidIdValue!=null){
            resultText += androidIdValue;
        }
    }

    /**
     * Runs the start chain before its own checks. With resultText, accountId and sessionId all
     * non-null, onStartAds, onResumeAds, onStartWithIntent and this method each append accountId
     * three times, twelve in total.
     */
    public void onCreateAds(Bundle savedInstanceState) {
        onStartWithIntent(null);

        if (resultText != null) {
            resultText += accountId;
        }


        if (accountId != null) {
            resultText += accountId;
        }
        if(sessionId!=null){
            resultText += accountId;
        }
    }

    protected void onStartWithIntent(Intent intent) {
        onStartAds();
        onResumeAds();

        if (resultText != null) {
            resultText += accountId;
        }


        if (accountId != null) {
            resultText += accountId;
        }
        if(sessionId!=null){
            resultText += accountId;
        }
    }

    protected void onStartAds() {
        if (resultText != null) {
            resultText += accountId;
        }


        if (accountId != null) {
            resultText += accountId;
        }
        if(sessionId!=null){
            resultText += accountId;
        }
    }

    protected void onResumeAds() {
        if (resultText != null) {
            resultText += accountId;
        }


        if (accountId != null) {
            resultText += accountId;
        }
        if(sessionId!=null){
            resultText += accountId;
        }

    }

    protected void onActivityResultAds(int requestCode, int resultCode, Intent data) {

    }

    public static void onAdEvent(String scene){

    }

    /**
     * Terminates the close chain: onAdEvent, onAdToggle, onBannerHide and onInterAdReset are all
     * empty, so nothing here loops back into the close helpers.
     */
    public static void onAdClosed() {
        onAdEvent(null);
        handleAdResult(true, true);
        onInterAdReset();

    }
    public static void onBannerHide(){

    }

public static void onVideoReset(){

}
public static void onInterAdReset(){

}
    public static void createEventMap(String eventKey, int eventValue){
        Map<String, Integer> eventMap = new HashMap<String, Integer>();
    }
/**
 * GameAdBridge.initPlayer runs on every call, but resultText is seeded only once, so repeated
 * calls keep any text appended since.
 */
public void initAds() {
GameAdBridge.getInstance().initPlayer();

if (resultText == null) {
        resultText = new String("a1000131");
        }
        }

/**
 * hideAds leads through dismissAds and dismissAdsNow into sendAdCloseIfDue and the whole close
 * chain. The feed log line runs only when ignoreFrequency is true, and onFeedReady always runs
 * last.
 */
public static void refreshAdState(boolean ignoreFrequency, boolean forceRefresh){
        hideAds(ignoreFrequency);

        if(ignoreFrequency){
        logFeedAdShown();
        }

        GameAdBridge.getInstance().onFeedReady();
        }
public static void dismissAds(){
dismissAdsNow();

        }
public static void dismissAdsNow(){
sendAdCloseIfDue();
        }

public static void hideAds(boolean ignoreFrequency){

        dismissAds();
        GameAdBridge.getInstance().onAdEvent(true);
        }

/**
 * Sends "adClose" only when it is called again within three seconds of the recorded close.
 * Otherwise it just records the current time, and in both cases it continues into
 * updateAdCloseState.
 */
public static void sendAdCloseIfDue(){

        long curt = System.currentTimeMillis();
        // The check is true on the first call, when the stored time is zero, or when more than
        // 3000 ms have passed. Exactly 3000 ms still counts as within the window.
        boolean expired = 0L == lastAdCloseTime || (curt - lastAdCloseTime) > 3 * 1000;
        if (expired) {
        lastAdCloseTime = curt;
        }else{
        instance.channel.callExternalInterface("sendToJS", "adClose");
        }

        // This runs right after the timestamp may have been updated. From a zero start, the first
        // call stores time T, and updateAdCloseState then sees a gap near 0 ms, so it sends
        // "adClose" at once.
        updateAdCloseState();

        }

public static void refreshBanner(){
        sendRewardCloseIfDue(null);

        GameAdBridge.getInstance().onAdEvent(true);
        }

/**
 * Same throttle as sendAdCloseIfDue but on lastRewardCloseTime. The scen argument is not read, and
 * onAdClosed always runs afterwards.
 */
public static void sendRewardCloseIfDue(String scen){

        long curt = System.currentTimeMillis();
        boolean expired = 0L == lastRewardCloseTime || (curt - lastRewardCloseTime) > 3 * 1000;
        if (expired) {
        lastRewardCloseTime = curt;
        }else{
        instance.channel.callExternalInterface("sendToJS", "adClose");
        }

        onAdClosed();

        }

/**
 * Shares lastAdCloseTime with sendAdCloseIfDue. Each call ends with GameAdBridge.onAdEvent(true)
 * and then refreshBanner, which applies the separate reward throttle.
 */
public static void updateAdCloseState(){
        long curt = System.currentTimeMillis();
        boolean expired = 0L == lastAdCloseTime || (curt - lastAdCloseTime) > 3 * 1000;
        if (expired) {
        lastAdCloseTime = curt;
        }else{
        instance.channel.callExternalInterface("sendToJS", "adClose");
        }

        GameAdBridge.getInstance().onAdEvent(true);
        refreshBanner();
        }


/**
 * Joins the non-empty parts with "|", such as "id|serial|uuid", with the UUID's dashes removed,
 * and then hashes the joined text. The same inputs therefore always give the same 40-character id.
 */
public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneInfo = getPhoneInfo(context);
        String android_id = getAndroidId(context);
        String serial = getSerialNumber();
        String uuid = getDeviceUuid().replace("-", "");

        if (phoneInfo != null && phoneInfo.length() > 0) {
        sb.append(phoneInfo).append("|");
        }
        if (android_id != null && android_id.length() > 0) {
        sb.append(android_id).append("|");
        }
        if (serial != null && serial.length() > 0) {
        sb.append(serial).append("|");
        }
        if (uuid != null && uuid.length() > 0) {
        sb.append(uuid);
        }


        // When every part is empty, nothing is hashed and the method returns "". A failed digest
        // also ends in "".
        if (sb.length() > 0) {
        try {
        String deviceId = bytesToHex(sha1Bytes(sb.toString()));
        if (deviceId != null && deviceId.length() > 0) {
                return deviceId;
        }
        } catch (Exception ex) {
        ex.printStackTrace();
        }
        }

        return "";
}

/**
 * Runs the internal teardown first, then appendInfo, and then its own two checks, so with all
 * fields set accountId is appended several more times per call.
 */
public void onDestroyAds() {
        createEventMap(null, 1);
        onDestroyAdsInternal();

        appendInfo();
        if (resultText != null) {
        resultText += accountId;
        }
        if (sessionId != null) {
        resultText += accountId;
        }
        }
protected void onDestroyAdsInternal() {
        if (resultText != null) {
        resultText += accountId;
        }
        if (accountId != null) {
        resultText += accountId;
        }
        if (sessionId != null) {
        resultText += accountId;
        }
        if (packageName != null) {
        resultText += packageName;
        }
        if (appVersion != null) {
        resultText += appVersion;
        }
        if (channelName != null) {
        resultText += channelName;
        }

        if (androidIdValue != null) {
        resultText += androidIdValue;
        }

        }

public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        }

/**
 * Reruns the full create chain on every configuration change, so resultText grows again each time.
 */
public void onConfigChanged(Configuration newConfig) {
        onCreateAds(null);
        if (resultText != null) {
        resultText += accountId;
        }


        if (accountId != null) {
        resultText += accountId;
        }
        if(sessionId!=null){
        resultText += accountId;
        }
        }

    /**
     * initAds runs before the handlers are registered. That order means the player is initialised
     * before any JS message can reach the handlers.
     */
    protected void onCreateSdk(Bundle savedInstanceState) {
        initAds();
        registerNativeCallbacks();

        logLoginSuccess();
    }

/**
 * Appends accountId up to three times, depending on which of resultText, accountId and sessionId
 * are non-null.
 */
protected void onPauseAds() {
        if (resultText != null) {
        resultText += accountId;
        }


        if (accountId != null) {
        resultText += accountId;
        }
        if(sessionId!=null){
        resultText += accountId;
        }

        }
}
