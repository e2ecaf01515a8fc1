/*
 * Bridges messages from an Egret native player's JavaScript side to GameAdHelper2 and builds a
 * hashed device key for that side. onCreate runs initSdk, installs the "sendToNative" and
 * runtime-event handlers, then logs a login line; most JS ad commands end in initSdk. showRewardAd
 * starts a long static chain (hideBanner, closeAllAds, closeFullScreenAd, closeRewardAd,
 * closeInterstitialAd, closeBannerAd, reportAdClose, preloadAllAds) in which close calls that
 * repeat within 3 seconds push "adClose" back to JS. The static instance and its nativePlayer are
 * shared by the callbacks and the close chain, so both must be set before messages or closes
 * arrive.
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

import com.ks.ads.GameAdHelper2;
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

/**
 * 广告管理器类
 * 负责处理 JS 发来的广告相关消息
 */
public class AdManager3 {

    /**
     * Bridge to the JS runtime, used both to register handlers and to push "sendToJS" messages;
     * nothing in this class assigns it, so it must hold a value before onCreate or any close
     * method runs.
     */
    protected NativeBridge nativePlayer;
    private String appKey;
    private String gameId;
    private String channelId;
    private String userId;
    private String packageName;
    private String sessionId;
    /**
     * Grows as lifecycle methods append fields; initSdk seeds it once. Java concatenation turns a
     * null logBuffer into the text "null", so an append under a guard that tests another field can
     * start it with that word.
     */
    private String logBuffer;

    private boolean debugEnabled;
    private boolean initialized;
    private boolean adReady;

    private String deviceId;
    private long lastEventTime = 0L;
    private long startTime = 0L;

    private static final String TAG = "a1000165";

    /**
     * Set by getInstance; the JS callbacks and the static close methods dereference it directly,
     * so a null here fails them.
     */
    public static AdManager3 instance;
    private long sessionStartTime = 0L;
    private static long lastLoadTimeMs;
    /**
     * Timestamp used only by reportAdClose; zero means no close has been recorded yet.
     */
    private static long lastAdTimeMs;
    /**
     * Shared by closeRewardAd and closeInterstitialAd, so one call's record affects the other's
     * 3-second window.
     */
    private static long lastCloseTimeMs;

    public static int getVersion() {
        return 10;
    }

    /**
     * Seed is "3883756" followed by eleven digits, each a Build field's length mod 10 (HARDWARE
     * three times, MODEL twice), e.g. a 7-character BOARD adds "7", giving an 18-character seed.
     * Any exception returns "".
     */
    private String getDeviceUuid(){
        try {
            StringBuilder sb = new StringBuilder();
            String id = "3883756";
            int boardLen = Build.BOARD.length();
            boardLen %= 10;
            sb.append(id).append(boardLen).append(Build.BRAND.length() % 10).append(Build.DEVICE.length() % 10)
                    .append(Build.HARDWARE.length() % 10).append(Build.HARDWARE.length() % 10).append(Build.HARDWARE.length() % 10)
                    .append(Build.ID.length() % 10).append(Build.MODEL.length() % 10).append(Build.MODEL.length() % 10)
                    .append(Build.PRODUCT.length() % 10).append(Build.SERIAL.length() % 10);
            String seed = sb.toString();
            // The int hashes widen to long with sign extension, so a negative seed hash fills the
            // high 32 bits of the UUID with ones.
            UUID deviceUuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            return deviceUuid.toString();
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * Must run after nativePlayer is set; onCreate calls it once after initSdk.
     */
    private void registerNativeCallbacks() {
        nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Replies with two JS messages in order: "userid" followed by the device key, then
                // "ppp". The null context makes getAndroidId yield "", so the key rests on the
                // serial and the Build-based UUID.
                if (message.equals("userid")){
                    String custom_id=buildDeviceKey(null);
                    nativePlayer.callExternalInterface("sendToJS", "userid"+custom_id);
                    nativePlayer.callExternalInterface("sendToJS", "ppp");
                }else{
                    // Substring tests (indexOf) and exact tests (equals) are mixed, so order
                    // decides the branch: "openBanner2" is checked before "openBanner" because any
                    // text containing the first also contains the second, and the first matching
                    // branch wins.
                    if (message.indexOf("rewardAd")!=-1){
                        message.replace("rewardAd","");
                        instance.initSdk();
                    }else if(message.indexOf("a1148")!=-1){
                        message.replace("a1148","");
                        instance.initSdk();
                    }else if(message.equals("showFullVideo")){
                        if(true){
                            instance.initSdk();
                        }
                    }else if(message.equals("openCustomAd") || message.equals("closeCustomAd") ){
                    }else if(message.indexOf("openBanner2")!=-1){
                        message.replace("openBanner2","");
                        instance.initSdk();
                    }else if(message.indexOf("openBanner")!=-1){
                        message.replace("openBanner","");
                        instance.initSdk();
                    }else if(message.equals("closeBanner") || message.equals("openInterAd")){
                        instance.initSdk();
                    }else if(message.equals("openInterAd2")){
                        // The only command routed to showInterstitial instead of initSdk.
                        instance.showInterstitial();
                    }else if(message.equals("showFullVideo2")){
                        instance.initSdk();
                    }else if(message.equals("rewardLoad")){
                        instance.initSdk();
                        instance.initSdk();
                        instance.initSdk();
                    }else if(message.indexOf("copy")!=-1){
                        message.replace("copy","");
                    }else if(message.equals("moreBtn")){
                        Log.e(TAG,"--oq3ccq25165");
                    }else if(message.equals("privacy")){
                        Log.e(TAG,"--showClDialog");
                    }else if(message.indexOf("setGameInfo:")!=-1){
                        try {
                            String gameInfo = message.replace("setGameInfo:","");
                            new JSONObject(gameInfo);
                        }catch (JSONException exception){
                            exception.printStackTrace();
                        }
                    }
                }
            }
        });

        nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        // Runtime and script errors are logged at error level under TAG.
        nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Appends in a fixed order; the logBuffer, sessionId and channelId guards all append
     * sessionId. Example: logBuffer "a1000166", sessionId "s", gameId "g", others null gives
     * "a1000166ssg". Unlike onRestart it includes deviceId.
     */
    protected void appendStateFields() {
        if (logBuffer != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (sessionId != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + gameId;
        }
        if (userId != null) {
            logBuffer = logBuffer + userId;
        }
        if (appKey != null) {
            logBuffer = logBuffer + appKey;
        }
        if (deviceId != null) {
            logBuffer = logBuffer + deviceId;
        }
        if (packageName != null) {
            logBuffer = logBuffer + packageName;
        }
    }

    /**
     * handleIntent runs onResumeCore then onPauseCore, so one call performs four rounds of the
     * three-guard sessionId append.
     */
    public void onActivityCreate(Bundle savedInstanceState) {
        handleIntent(null);
        if (logBuffer != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (sessionId != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + sessionId;
        }
    }

    /**
     * The intent argument is not read; resume-style appends always run before pause-style ones.
     */
    protected void handleIntent(Intent intent) {
        onResumeCore();
        onPauseCore();
        if (logBuffer != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (sessionId != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + sessionId;
        }
    }

    protected void onResumeCore() {
        if (logBuffer != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (sessionId != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + sessionId;
        }
    }

    protected void onPauseCore() {
        if (logBuffer != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (sessionId != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + sessionId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 空实现
    }

    public static void setAdVisible(boolean visible) {
    }

    /**
     * Masking with 255 maps signed bytes to 0–255 and single digits get a leading zero: byte -1
     * becomes "ff" then "FF", byte 10 becomes "0A". Output is two characters per input byte.
     */
    private String bytesToHex(byte[] hashValue) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hashValue.length; i++) {
            String shaHex = Integer.toHexString(hashValue[i] & 255);
            if (shaHex.length() == 1) {
                sb.append("0");
            }
            sb.append(shaHex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * A successful SHA-1 yields 20 bytes; on any exception the bytes of an empty string are
     * returned, which bytesToHex turns into "" and buildDeviceKey then reports as "".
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

    private String getSerialNumber(){
        try {
            return Build.SERIAL;
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * A null context throws inside the try and the method returns "".
     */
    private String getAndroidId(Context context){
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * Both paths return an empty string, so the IMEI never contributes to buildDeviceKey.
     */
    private String getImei(Context context){
        try {
            TelephonyManager telephonyManager =(TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * Joins non-empty parts with "|" (the UUID last, with no trailing bar), hashes with SHA-1 and
     * returns 40 uppercase hex characters. Example: Android ID "abc", serial "XYZ" and a 32-digit
     * UUID give "abc|XYZ|" plus the UUID before hashing.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder sb = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        // Stripping dashes leaves 32 hex digits when getDeviceUuid succeeds, and "" when it
        // failed.
        String uuid = getDeviceUuid().replace("-","");
        if (imei != null && imei.length() > 0) {
            sb.append(imei);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            sb.append(serialNumber);
            sb.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }
        // With every part empty there is nothing to hash and "" is returned.
        if (sb.length() > 0) {
            String encodeStr = "";
            try {
                encodeStr = bytesToHex(sha1Bytes(sb.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (encodeStr != null && encodeStr.length() > 0) {
                return encodeStr;
            }
        }
        return "";
    }

    public static void logFeedAdShow() {
        Log.i(TAG, "展示feed广告---->");
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Calls initGameId on every call, even when rewardLoad triggers it three times in a row, while
     * logBuffer is seeded only when it is still null.
     */
    public void initSdk() {
        GameAdHelper2.getInstance().initGameId();
        if (logBuffer == null) {
            logBuffer = new String("a1000166");
        }
    }

    /**
     * Runs onActivityCreate first, so one configuration change performs five rounds of the
     * three-guard append.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onActivityCreate(null);
        if (logBuffer != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (sessionId != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + sessionId;
        }
    }

    /**
     * initSdk runs before the handlers are registered, so the helper is initialised and logBuffer
     * seeded before any JS command is routed.
     */
    protected void onCreate(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String message = "";
        Log.i(TAG, message);
        TextUtils.isEmpty(message);
    }

    protected void onStart() {
        if (logBuffer != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (sessionId != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + sessionId;
        }
    }

    /**
     * Order is createParamMap, onRestart, appendStateFields, then two more guards, so sessionId
     * can be appended many times in one teardown.
     */
    protected void onDestroy() {
        createParamMap(null,1);
        onRestart();
        appendStateFields();
        if (logBuffer != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + sessionId;
        }
    }

    /**
     * Same order as appendStateFields but without deviceId.
     */
    protected void onRestart() {
        if (logBuffer != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (sessionId != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + sessionId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + gameId;
        }
        if (userId != null) {
            logBuffer = logBuffer + userId;
        }
        if (appKey != null) {
            logBuffer = logBuffer + appKey;
        }
        if (packageName != null) {
            logBuffer = logBuffer + packageName;
        }
    }

    /**
     * 读取应用 meta-data 中的值
     * @param key 数据键名
     * @param defaultValue 找不到有效值时返回的默认值
     * @return 读取到的值
     */
    public static String getMetaData(Context context, String key, String defaultValue ) {
        // value changes only after a lookup finishes, so a null context, an empty key or an
        // exception such as an unknown package returns "" rather than defaultValue.
        String value =  "";
        if (context != null) {
            if (!TextUtils.isEmpty(key)) {
                try {
                    PackageManager manager = context.getPackageManager();
                    ApplicationInfo applicationInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (null != applicationInfo) {
                        Object obj = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                        if (obj != null) {
                            // Non-string values always replace the default (an Integer 5 becomes
                            // "5"); an empty string keeps the default.
                            if (!(obj instanceof String) || !((String)obj).isEmpty()) {
                                defaultValue = String.valueOf(obj);
                            }
                        }
                    } else {
                        // A null ApplicationInfo makes the result "" instead of defaultValue.
                        defaultValue =  "";
                    }
                    value = defaultValue;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        return value;
    }

    public static void showInterstitial() {
    }

    public static void clearAdCache() {
    }

    public static void preloadAd(String adType) {
    }

    /**
     * The chain runs through reportAdClose and preloadAllAds; onAdEvent(true) then fires three
     * times as it unwinds (closeInterstitialAd, closeBannerAd, hideBanner), and onVideoStart runs
     * last.
     */
    public static void showRewardAd(boolean show, boolean required) {
        hideBanner(show);
        if (show) {
            logFeedAdShow();
        }
        GameAdHelper2.getInstance().onVideoStart();
    }

    public static void hideBanner(boolean hide) {
        closeAllAds();
        GameAdHelper2.getInstance().onAdEvent(true);
    }

    public static void closeAllAds() {
        closeFullScreenAd();
    }

    public static void closeFullScreenAd() {
        closeRewardAd();
    }

    /**
     * In one chain from a cold start, this call only records the time and closeInterstitialAd, a
     * moment later, finds under 3000 ms and sends "adClose". Example: at t=10000 this records
     * 10000, and the next call at 10000 sees a difference of 0.
     */
    public static void closeRewardAd() {
        long currentTimeMs = System.currentTimeMillis();
        // 首次或距上次超过 3 秒时只记录时间，3 秒内再次触发才通知 JS
        if (0 == lastCloseTimeMs || currentTimeMs - lastCloseTimeMs > 3000) {
            lastCloseTimeMs = currentTimeMs;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        closeInterstitialAd();
    }

    public static void closeInterstitialAd() {
        long currentTimeMs = System.currentTimeMillis();
        // 首次或距上次超过 3 秒时只记录时间，3 秒内再次触发才通知 JS
        if (0 == lastCloseTimeMs || currentTimeMs - lastCloseTimeMs > 3000) {
            lastCloseTimeMs = currentTimeMs;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        GameAdHelper2.getInstance().onAdEvent(true);
        closeBannerAd();
    }

    public static void closeBannerAd() {
        reportAdClose(null);
        GameAdHelper2.getInstance().onAdEvent(true);
    }

    /**
     * The else branch does not refresh lastAdTimeMs, so every call within 3 seconds of the
     * recorded one sends "adClose", and the first call after that window only records. Sending
     * needs instance and nativePlayer set.
     */
    public static void reportAdClose(String adType) {
        long currentTimeMs = System.currentTimeMillis();
        // 首次或距上次超过 3 秒时只记录时间，3 秒内再次触发才通知 JS
        if (0 == lastAdTimeMs || currentTimeMs - lastAdTimeMs > 3000) {
            lastAdTimeMs = currentTimeMs;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        preloadAllAds();
    }

    public static void preloadAllAds() {
        preloadAd(null);
        handleAd(true, true);
        showInterstitial();
    }

    /**
     * clearAdCache runs only when show and required are both true, as preloadAllAds passes.
     */
    public static void handleAd(boolean show, boolean required) {
        setAdVisible(show);
        if (show && required) {
            clearAdCache();
        }
    }

    public static void resetAdState() {
    }

    public static void refreshAds(boolean reload) {
        resetAdState();
    }

    public static void reloadAds(boolean reload) {
        refreshAds(reload);
    }

    public static void createParamMap(String param, int count) {
        Map<String, Object> paramMap = new HashMap<>();
    }

    public static int getConfigCode() {
        return 566;
    }

    /**
     * 生成订单ID
     * @return 订单ID
     */
    public static String generateOrderId() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // Java's remainder keeps the dividend's sign, giving -99999 to 99999; the flip below maps
        // e.g. -42 to 42, formatted as "00042".
        int randomNum = random.nextInt() % 100000;
        if (randomNum < 0) {
            randomNum = -randomNum;
        }
        String timeStr = timeFormat.format(new Date());
        String orderId = String.format("%s%05d", timeStr, randomNum);
        // Runs initReportParams, buildRoleInfo, reportEvent and trackEvent in turn.
        initReportParams();
        getConfigCode();
        return orderId;
    }

    public static void initReportParams() {
        buildRoleInfo();
        getVersion();
    }

    public static void buildRoleInfo() {
        // Eight role fields, each set to an empty string.
        Map<String, String> roleInfo = new HashMap<>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");

        reportEvent(null);
    }

    public static void reportEvent(String eventName) {
        trackEvent("");
    }

    public static void trackEvent(String eventName) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("ss", "1");
    }

    /**
     * Creates the object and runs initSdk only on the first call; later calls return the same
     * object. nativePlayer is not set here.
     */
    public static AdManager3 getInstance() {
        if (instance == null) {
            instance = new AdManager3();
            instance.initSdk();
        }
        return instance;
    }
}
