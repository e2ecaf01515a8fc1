/*
 * Bridges an Egret native player and an ad manager. JS messages that arrive on "sendToNative" are
 * dispatched to ad initialization, logging or a device-key reply, and replies go back through
 * "sendToJS". The static ad methods form one call chain, from triggerAdLoad through two time-based
 * throttles to requestReward and handleAdState. That chain shares static timestamps and the
 * singleton instance, whose playerBridge must be set before any throttle sends. Lifecycle handlers
 * append tag and identity strings onto buildInfo and nest into one another, while a device key is
 * made by joining device identifiers with "|" and hashing them to upper-case SHA-1 hex.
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

import com.ks.hydpd.AdManager5;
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

public class NativeAdBridge5 {
    private static final String logTag = "a100093";
    /**
     * Player side used to register handlers and push strings to JS; registerNativeCallbacks and
     * the throttles dereference it, so it must be non-null before either runs.
     */
    protected NativeBridge playerBridge;
    /**
     * Singleton built lazily by getInstance; the static throttles reach the player only through
     * it, so it must exist before they send.
     */
    public static NativeAdBridge5 instance;
    private String packageName;

    private long lastLoadTime = 0;
    private long lastRequestTime = 0;
    private long lastPingTime = 0;
    public static int getVersionCode() {
        return 10;
    }

    public static void logFeedAdShow() {
        Log.i(logTag, "展示feed广告---->");

    }

    /**
     * Runs the reporting chain reportRoleInfo, reportGameStart, sendStatus; the getVersionCode
     * result is discarded.
     */
    public static void prepareReport() {
        reportRoleInfo();
        getVersionCode();
    }
    /**
     * Builds a 22-character id: 17 digits from the date pattern, where hh is a 12-hour hour with
     * no AM/PM marker, followed by five random digits.
     */
    public static String generateUniqueId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // nextInt() % 100000 lies in -99999..99999 and the sign flip below maps it to 0..99999;
        // for example -42 becomes 42, which %05d renders as 00042.
        int randomNum = random.nextInt() % 100000;
        if(randomNum < 0){
            randomNum = -randomNum;
        }
        String id = String.format("%s%05d",dateFormat.format(new Date()), randomNum);
        // The reporting chain runs after the id is formatted, so the id does not depend on it.
        prepareReport();
        getConfigCode();

        return id;
    }
    public static int getConfigCode() {
        return 566;
    }


    public static void showInterAd() {
    }


    /**
     * Entry point of the ad chain: triggerAdShow, checkAdCloseThrottle, checkAdCloseAndLoad,
     * loadAllAds, checkRewardThrottle, requestReward, ending in handleAdState(true, true) and
     * showInterAd.
     */
    public static void triggerAdLoad() {
        triggerAdShow();
    }

    public static void triggerAdShow() {
        checkAdCloseThrottle();
    }

    // 3秒内重复调用时通知JS关闭广告，否则记录本次时间
    public static void checkAdCloseThrottle() {
        long now = System.currentTimeMillis();
        long lastReqTime = lastAdCloseTime;
        // A zero timestamp means no earlier call, so the first call only records the time; a call
        // 2500 ms after the last accepted one sees 2500 <= 3000 and notifies JS instead, leaving
        // the stored time unchanged.
        boolean tooSoon = (0 != lastReqTime && now - lastReqTime <= 3000);
        if (!tooSoon) {
            lastAdCloseTime = now;
        } else {
            instance.playerBridge.callExternalInterface("sendToJS", "adClose");
        }
        // checkAdCloseAndLoad reads the same lastAdCloseTime, so after an accepted call here it
        // finds a near-zero gap and sends "adClose" itself; a too-soon call here therefore sends
        // it twice.
        checkAdCloseAndLoad();
    }

    // 3秒内重复调用时通知JS关闭广告，否则记录本次时间
    public static void checkAdCloseAndLoad() {
        long now = System.currentTimeMillis();
        long lastReqTime = lastAdCloseTime;
        boolean tooSoon = (0 != lastReqTime && now - lastReqTime <= 3000);
        if (!tooSoon) {
            lastAdCloseTime = now;
        } else {
            instance.playerBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager5.getInstance().setAdFlag(true);
        loadAllAds();
    }

    public static void loadAllAds() {
        // Passes null; checkRewardThrottle never reads its message argument.
        checkRewardThrottle(null);
        AdManager5.getInstance().setAdFlag(true);
    }

    // 3秒内重复调用时通知JS关闭广告，否则记录本次时间
    public static void checkRewardThrottle(String message) {
        long now = System.currentTimeMillis();
        // Uses lastHomeCloseTime, separate from the timestamp of the two methods above, so the
        // first pass only records the time and a repeat within 3000 ms sends "adClose".
        long lastReqTime = lastHomeCloseTime;
        boolean tooSoon = (0 != lastReqTime && now - lastReqTime <= 3000);
        if (!tooSoon) {
            lastHomeCloseTime = now;
        } else {
            instance.playerBridge.callExternalInterface("sendToJS", "adClose");
        }
        requestReward();
    }

    public static void notifyRewardEvent(String event) {
    }

    public static void requestReward() {
        notifyRewardEvent(null);
        // Both flags are true, so handleAdState reaches notifyAdReady after applyAdFlag.
        handleAdState(true, true);
        showInterAd();
    }

    public static void logAdEvent(String eventKey, int eventValue) {
        Map<String, String> map = new HashMap<>();
    }

    public static void refreshAdState(boolean flag) {
        resetAdState(flag);
    }

    public static void resetAdState(boolean flag) {
        resetPlayerState();
    }

    public static void checkAllAds() {
    }


    /**
     * Runs the full ad chain through stopAds before logging the feed impression and notifying the
     * manager, so the throttles fire on every call; isHideBanner is not read.
     */
    public static void hideAds(boolean show, boolean isHideBanner) {
        stopAds(show);
        if(show){
            logFeedAdShow();
        }
        AdManager5.getInstance().notifyReady();

    }

    public static void stopAds(boolean feed) {
        triggerAdLoad();
        AdManager5.getInstance().setAdFlag(true);
    }

    /**
     * Millisecond timestamps of the last accepted call for each throttle; 0 marks that none has
     * happened yet.
     */
    private static long lastHomeCloseTime = 0;
    private static long lastAdCloseTime = 0;

    /**
     * applyAdFlag runs in every case, but only the pair true, true reaches notifyAdReady.
     */
    public static void handleAdState(boolean flag, boolean isShow) {


        applyAdFlag(flag);

        if (flag) {
            if (isShow) {
                notifyAdReady();
            }
        }
    }

    public static void resetPlayerState() {
    }

    public static void applyAdFlag(boolean enabled) {
    }

    public static void notifyAdReady() {

    }
    /**
     * The most significant half is the int hashCode of the literal prefix followed by eleven
     * single digits, each a Build field length mod 10 (HARDWARE three times, MODEL twice),
     * sign-extended to long; the least significant half is Build.SERIAL's hashCode. Any exception
     * yields an empty string.
     */
    private String getDeviceUuid() {
        try {
            return new UUID(("3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10).hashCode(), (Build.SERIAL.hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns an empty string on both paths, so computeDeviceKey never adds an IMEI part.
     */
    private String getDeviceImei(Context context) {
        try {
            TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * A null context throws inside the try and yields an empty string.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Joins the non-empty parts in the fixed order imei|androidId|serial|uuid, with no separator
     * after uuid; for example androidId "a1", an empty serial and uuid "0f..." give "a1|0f...".
     * The SHA-1 of that string becomes 40 upper-case hex characters, and an empty string is
     * returned when nothing was collected or hashing fails.
     */
    public String computeDeviceKey(Context context){
        StringBuilder uqBuilder = new StringBuilder();
        String imei = "";
        String androidId = "";
        imei = getDeviceImei(context);
        androidId = getAndroidId(context);
        String serial = getSerialNumber();
        String uuid = getDeviceUuid();
        // Removing the hyphens turns the 36-character UUID form into 32 hex characters before
        // joining.
        uuid = uuid.replace("-", "");
        if(imei != null && imei.length() > 0){
            uqBuilder.append(imei);
            uqBuilder.append("|");
        }

        if(androidId != null && androidId.length() > 0){
            uqBuilder.append(androidId);
            uqBuilder.append("|");
        }

        if(serial != null && serial.length() > 0){
            uqBuilder.append(serial);
            uqBuilder.append("|");
        }

        if(uuid != null && uuid.length() > 0){
            uqBuilder.append(uuid);
        }

        if (uqBuilder.length()>0) {
            try {
                byte[] byteDatas = sha1Bytes(uqBuilder.toString());
                String deviceKey = toHexString(byteDatas);
                // An empty digest from a failed sha1Bytes hexes to an empty string, which falls
                // through to the empty return.
                if (deviceKey != null && deviceKey.length() > 0) {
                    return deviceKey;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    private String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF reads the byte as 0..255, so -1 becomes ff rather than ffffffff; a
            // one-digit result such as a for 10 is padded to 0a.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) sb.append("0");
            sb.append(hex);
        }

        return sb.toString().toUpperCase(Locale.CHINA);
    }

    private byte[] sha1Bytes(String content) {
        // Starts as an empty array, so an unavailable algorithm or encoding returns zero bytes
        // rather than null.
        byte[] bytes = "".getBytes();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            bytes = digest.digest();
        } catch (Exception e) {
        }
        return bytes;
    }


    public static void sendStatus(String event) {
        Map<String, String> uploadParams = new HashMap<>();
        uploadParams.put("ss", "1");
    }

    public static void reportGameStart(String event) {
        sendStatus("");
    }

    public static void reportRoleInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        reportGameStart(null);
    }

    /**
     * Calls onNewIntentHandle, which runs onStartHandle and onResumeHandle, so each create appends
     * to buildInfo several times before its own appends. Java concatenation writes a null sdkTag
     * as "null", and a null buildInfo given += becomes "null" plus the tag.
     */
    public void onActivityCreate(Bundle savedInstanceState) {
        onNewIntentHandle(null);
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
    }
    /**
     * Re-runs the whole create chain, so buildInfo grows on every configuration change.
     */
    public void onConfigChanged(Configuration newConfig) {
        onActivityCreate(null);
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
    }

    /**
     * Creates the instance on the first call only and runs initAds for it; later calls return the
     * same object.
     */
    public static NativeAdBridge5 getInstance(){
        if(instance == null){
            instance = new NativeAdBridge5();
            instance.initAds();
        }
        return instance;
    }

    /**
     * AdManager5.init runs on every call, while buildInfo gets its starting value only when null,
     * so text already appended survives repeated calls.
     */
    public void initAds(){
        AdManager5.getInstance().init();
        if(this.buildInfo == null){
            this.buildInfo = new String("a100094");
        }
    }

    /**
     * Order matters: initAds first, then registerNativeCallbacks, which needs playerBridge, then
     * the login log.
     */
    protected void onGameCreate(Bundle savedInstanceState) {
        initAds();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onNewIntentHandle(Intent intent) {
        onStartHandle();
        onResumeHandle();
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
    }

    protected void onStartHandle(){
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
    }

    protected void onResumeHandle(){
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
    }

    protected void onPauseHandle(){
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
    }

    /**
     * Logs an event, then runs onStopHandle and buildGameInfo, each appending to buildInfo before
     * the two appends here.
     */
    protected void onDestroyHandle (){
        logAdEvent(null, 1);
        onStopHandle();
        buildGameInfo();
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
    }

    /**
     * Appends each non-null identity field in a fixed order; unlike buildGameInfo it leaves out
     * userAgent.
     */
    protected void onStopHandle(){
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.gameId != null){
            this.buildInfo += this.gameId;
        }
        if(this.packageName != null){
            this.buildInfo += this.packageName;
        }
        if(this.versionName != null){
            this.buildInfo += this.versionName;
        }
        if(this.deviceInfo != null){
            this.buildInfo += this.deviceInfo;
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data){
    }
    public void handlePermissionResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults){

    }

    private String sdkTag;
    private String channelId;
    private String gameId;
    /**
     * Accumulates tags and identity strings across lifecycle calls; initAds seeds it only when
     * null.
     */
    private String buildInfo;
    private String versionName;
    private String userAgent;
    private String deviceInfo;
    private boolean isInitialized;
    private boolean isRewardReady;
    private boolean isLoading;

    /**
     * Returns "" for a null context, an empty key or a failed package lookup, and defaultValue
     * only when the lookup succeeds but the key is missing or maps to an empty string. Non-string
     * values are converted, so an integer entry 5 returns "5".
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null) {
            if (TextUtils.isEmpty(key)) {
                return "";
            } else {
                try {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (ai != null) {
                        Object value = ai.metaData != null ? ai.metaData.get(key) : null;
                        result = value != null && (!(value instanceof String) || !((String) value).isEmpty()) ? String.valueOf(value) : defaultValue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return result;
    }

    private void registerNativeCallbacks() {
        this.playerBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d("a100093", "Get message: " + message);
                // Replies with "userid" followed by the device key, then "ppp"; the null context
                // makes both context lookups fail inside their try blocks, so the key comes from
                // the serial and the build-based UUID only.
                if (message.equals("userid")) {
                    String userId = computeDeviceKey(null);
                    playerBridge.callExternalInterface("sendToJS", "userid" + userId);
                    playerBridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    NativeAdBridge5.instance.initAds();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    NativeAdBridge5.instance.initAds();
                } else if (message.equals("showFullVideo")) {
                    NativeAdBridge5.instance.initAds();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {

                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    NativeAdBridge5.instance.initAds();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    NativeAdBridge5.instance.initAds();
                } else if (!message.equals("closeBanner") && !message.equals("openInterAd")) {
                    if (message.equals("openInterAd2")) {
                        showInterAd();
                    } else if (!message.equals("showFullVideo2")) {
                        // rewardLoad calls initAds three times, so AdManager5.init runs three
                        // times.
                        if (message.equals("rewardLoad")) {
                            instance.initAds();
                            instance.initAds();
                            instance.initAds();
                        } else if (message.indexOf("copy") != -1) {
                            message.replace("copy", "");
                        } else if (!message.equals("moreBtn")) {
                            if (message.equals("privacy")) {
                                Log.e("a100093", "--showClDialog");
                            } else if (message.indexOf("setGameInfo:") != -1) {
                                try {
                                    // Strips every occurrence of the prefix and parses the rest as
                                    // JSON; a parse error is printed and the message is otherwise
                                    // dropped.
                                    message = message.replace("setGameInfo:", "");
                                    JSONObject jsonObject = new JSONObject(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Log.e("a100093", "--oq3ccq2593");
                        }
                    } else {
                        NativeAdBridge5.instance.initAds();
                    }
                } else {
                    NativeAdBridge5.instance.initAds();
                }
            }

        });
        this.playerBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String message) {
            }
        });
        this.playerBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e("a100093", "Get @onError: " + message);
            }
        });
        this.playerBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e("a100093", "Get @onJSError: " + message);
            }
        });
    }

    private void logLoginSuccess() {
        Log.i(logTag,"login onSuccess ");
        String openId = "";
        Log.i(logTag, openId);
        if (!TextUtils.isEmpty(openId)) {
        }
    }

    /**
     * Appends each non-null field in turn, including userAgent, which onStopHandle omits; sdkTag
     * can be appended three times, once for each of the buildInfo, sdkTag and channelId checks.
     */
    protected void buildGameInfo(){

        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.gameId != null){
            this.buildInfo += this.gameId;
        }
        if(this.packageName != null){
            this.buildInfo += this.packageName;
        }
        if(this.versionName != null){
            this.buildInfo += this.versionName;
        }
        if(this.userAgent != null){
            this.buildInfo += this.userAgent;
        }
        if(this.deviceInfo != null){
            this.buildInfo += this.deviceInfo;
        }
    }
    private static long lastShowTime = 0;

}
