/*
 * Bridges a game's JavaScript side, through an Egret native player, to native device and ad hooks.
 * The static ad methods form one call chain: closeAds descends through resetAds, resetAdState and
 * several throttles to the ready notifications, and each throttle shares a static timestamp whose
 * 3-second window decides whether "adClose" is sent to JS. The singleton from getInstance is what
 * those throttles and the JS callbacks use, so it must exist and its bridge must be non-null
 * first. onAppCreate runs init and then registers the JS interfaces, and the lifecycle hooks grow
 * gameCode by string appends.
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
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkHelper2
{
    // 日志TAG
    private static final String LOG_TAG = "a10009";
    // 单例
    public  static GameSdkHelper2 instance;
    private boolean isInitialized;
    private String sdkVersion;
    private String channel;
    /**
     * Set to a fixed default by init only while null, then lengthened by every lifecycle hook and
     * by appendExtraA; a null field appended with + contributes the text "null".
     */
    private String gameCode;
    // native桥接
    protected NativeBridge bridge;
    private boolean isReady;
    private boolean  loginDone;
    private String    imei;
    private String    androidId;
    private String    deviceId;
    private String    imsi;
    private String    serialNo;

    private long lastLaunchTime = 0;
    private long lastPauseTime = 0;
    private long lastResumeTime = 0;

    /**
     * Epoch milliseconds of the last throttled event; 0 means none yet, so the first call always
     * counts as expired.
     */
    private static long lastHeadAdTime = 0;
    private static long lastAdCloseTime = 0;
    private static long lastVideoTime = 0;

    public static int getSdkCode() { return 10; }

    public static int getBuildNumber() { return 566; }

    /**
     * Each byte is masked to 0..255 and left-padded to two hex digits, e.g. -1 gives "ff" and 10
     * gives "0a", so output is always twice the input length, upper-cased with a fixed locale.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(255 & bytes[i]);
            if (hex.length() == 1) {
                sb.append("0");
            }

            sb.append(hex);
        }

        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * The seed is a fixed prefix followed by one digit (length mod 10) per Build field, so devices
     * with equal field lengths share a seed; the serial's hash fills the low half.
     */
    private String getDeviceUuid() {
        String seed = "";

        try {
            seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // Any exception yields an empty string, which generateDeviceToken then skips.
            return (new UUID(seed.hashCode(), Build.SERIAL.hashCode())).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    private void logLoginSuccess() {
        Log.i("a10009", "login onSuccess ");
        Log.i("a10009", "");
        TextUtils.isEmpty("");

    }

    /**
     * Appends each non-null identity field to gameCode in a fixed order; the sdkVersion and
     * channel checks both append sdkVersion, so one call can add sdkVersion up to three times.
     */
    protected void appendExtraA() {
        if (this.gameCode != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }

        if (this.sdkVersion != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }

        if (this.channel != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }

        if (this.deviceId != null) {
            this.gameCode = this.gameCode + this.deviceId;
        }

        if (this.imei != null) {
            this.gameCode = this.gameCode + this.imei;
        }

        if (this.androidId != null) {
            this.gameCode = this.gameCode + this.androidId;
        }

        if (this.imsi != null) {
            this.gameCode = this.gameCode + this.imsi;
        }

        if (this.serialNo != null) {
            this.gameCode = this.gameCode + this.serialNo;
        }

    }

    /**
     * Runs onDestroy and appendExtraA before its own appends, so one back press applies three
     * separate rounds of appends to gameCode.
     */
    protected void onBackPressed()
    {
        recordAdEvent(null, 1);
        onDestroy();
        appendExtraA();

        if (this.gameCode != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (this.channel != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }

    }

    /**
     * Chains onStart and onResume before its own appends; with gameCode "g", sdkVersion "1" and
     * channel "c", each of those three rounds adds "111", giving "g111111111".
     */
    protected void onNewIntent(Intent intent)
    {
        onStart();
        onResume();

        if (this.gameCode != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (this.sdkVersion != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (this.channel != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
    }

    protected void onResume()
    {
        if (this.gameCode != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (this.sdkVersion != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (this.channel != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    /**
     * Same three sdkVersion appends as the other hooks, then the device fields except imsi, which
     * only appendExtraA adds.
     */
    protected void onDestroy()
    {
        if (this.gameCode != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (this.sdkVersion != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (this.channel != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }

        if (this.deviceId != null) {
            this.gameCode = this.gameCode + this.deviceId;
        }
        if (this.imei != null) {
            this.gameCode = this.gameCode + this.imei;
        }
        if (this.androidId != null) {
            this.gameCode = this.gameCode + this.androidId;
        }
        if (this.serialNo != null) {
            this.gameCode = this.gameCode + this.serialNo;
        }

    }

    protected void onPause()
    {
        if (this.gameCode != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (this.sdkVersion != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (this.channel != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
    }

    protected void onStart()
    {
        if (this.gameCode != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (this.sdkVersion != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (this.channel != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
    }

    /**
     * Order matters: init sets gameCode and the ad manager before register_callbacks, which
     * dereferences bridge and so needs it assigned beforehand.
     */
    protected void onAppCreate(Bundle savedInstanceState)
    {
        init();
        register_callbacks();
        logLoginSuccess();
    }

    /**
     * Calls onNewIntent first, so one onCreate performs four rounds of appends: onStart, onResume,
     * onNewIntent, then its own.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        onNewIntent(null);

        if (this.gameCode != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (this.sdkVersion != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (this.channel != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
    }

    /**
     * Re-enters onCreate, so one configuration change performs five rounds of appends on gameCode.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        onCreate(null);

        if (this.gameCode != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (this.sdkVersion != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (this.channel != null) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
    }

    public static void recordStat(String statType) {
        HashMap<String, String> stats = new HashMap<>();
        stats.put("ss", "1");
    }

    /**
     * Both flags must be true for the video-ready hook; hasAd alone only reaches onAdStateChanged.
     */
    public static void handleAdState(boolean hasAd, boolean isReset) {
        GameSdkHelper2.onAdStateChanged(hasAd);
        if (hasAd && isReset) {
            GameSdkHelper2.onVideoReady();
        }
    }

    public static void refreshAds(boolean hasAd) {
        GameSdkHelper2.onBannerReady();
    }

    public static void refreshAdsAgain(boolean hasAd) {
        GameSdkHelper2.refreshAds(hasAd);
    }

    /**
     * Returns Build.SERIAL directly; the empty default is used only if reading it throws.
     */
    private String getSerial() {
        String serial = "";
        try {
            return Build.SERIAL;
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return serial;
    }

    public static void logFeedAd() {
        Log.i("a10009", "展示feed广告---->");
    }

    public static void onAdStateChanged(boolean hasAd) {
    }

    public static void onBannerReady() {
    }

    public static void onVideoReady() {
    }

    public static void onInterstitialReady() {
    }

    /**
     * Head of the ad chain: hideAds runs the whole throttle cascade before the feed log and the
     * final onAdShown call on the ad manager.
     */
    public static void closeAds(boolean hasAd, boolean isReset) {
        GameSdkHelper2.hideAds(hasAd);
        if (hasAd) {
            GameSdkHelper2.logFeedAd();
        }
        AdManager32.getInstance().onAdShown();
    }

    public static void hideAds(boolean hasAd) {
        GameSdkHelper2.resetAds();
        AdManager32.getInstance().setDebug(true);
    }

    public static void resetAds() {
        GameSdkHelper2.resetAdState();
    }

    public static void resetAdState() {
        GameSdkHelper2.throttleCloseAd();
    }

    /**
     * Needs instance and its bridge set, since the non-expired branch calls the bridge through the
     * static singleton.
     */
    public static void throttleCloseAd() {
        long now = System.currentTimeMillis();
        // 超过3秒记录时间，3秒内再次触发则通知JS关闭
        boolean expired = 0 == GameSdkHelper2.lastAdCloseTime || now - GameSdkHelper2.lastAdCloseTime > 3000;
        // Example: first call with lastAdCloseTime 0 stores now; a second call 1200 ms later is
        // within 3000 ms, so JS receives "adClose" and the timestamp is left unchanged.
        if (expired) {
            GameSdkHelper2.lastAdCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // The next method checks the same lastAdCloseTime that was just updated, so unless 3
        // seconds pass between the two checks it falls into the branch that sends "adClose".
        GameSdkHelper2.throttleCloseAdAndReset();
    }

    public static void throttleCloseAdAndReset() {
        long now = System.currentTimeMillis();
        // Same 3000 ms rule and field as throttleCloseAd, evaluated again with a fresh clock
        // reading.
        boolean expired = 0 == GameSdkHelper2.lastAdCloseTime || now - GameSdkHelper2.lastAdCloseTime > 3000;
        if (expired) {
            GameSdkHelper2.lastAdCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager32.getInstance().setDebug(true);
        GameSdkHelper2.resetHeadAd();
    }

    public static void resetHeadAd() {
        GameSdkHelper2.throttleHeadAd(null);
        AdManager32.getInstance().setDebug(true);
    }

    /**
     * Uses its own timestamp, lastHeadAdTime, so head-ad throttling runs independently of the
     * close-ad window; the argument is not read.
     */
    public static void throttleHeadAd(String headAdInfo) {
        long now = System.currentTimeMillis();
        boolean expired = 0 == GameSdkHelper2.lastHeadAdTime || now - GameSdkHelper2.lastHeadAdTime > 3000;
        if (expired) {
            GameSdkHelper2.lastHeadAdTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        GameSdkHelper2.resetAdsWithDefault();
    }

    public static void onHeadAdShown(String headAdInfo) {
    }

    /**
     * End of the cascade: fires the head-ad, ad-state, video-ready and interstitial hooks in that
     * order.
     */
    public static void resetAdsWithDefault() {
        GameSdkHelper2.onHeadAdShown(null);
        GameSdkHelper2.handleAdState(true, true);
        GameSdkHelper2.onInterstitialReady();
    }

    public static void recordAdEvent(String slotId, int value) {
        HashMap<String, String> stats = new HashMap<>();
    }

    /**
     * Creates the singleton on the first call and runs init once then; later calls return the
     * stored object without re-running init.
     */
    public static GameSdkHelper2 getInstance() {
        if (instance == null) {
            instance = new GameSdkHelper2();
            instance.init();
        }
        return instance;
    }

    /**
     * Safe to call repeatedly for gameCode, because the default is assigned only while it is null;
     * the ad manager's init runs on every call.
     */
    public void init() {
        AdManager32.getInstance().init();
        if (this.gameCode == null) {
            this.gameCode = new String("a100010");
        }
    }

    private void register_callbacks()
    {
        // Dispatches on the exact text or a substring of each JS message; the first matching
        // branch wins, so test order decides which handler runs.
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {

                Log.d("a10009", "Get message: " + message);
                String text;
                // For "userid" the token is built with a null context, so the Android ID lookup
                // fails inside its catch and contributes nothing.
                if (message.equals("userid"))
                {

                    String userid = GameSdkHelper2.this.generateDeviceToken(null);
                    GameSdkHelper2.this.bridge.callExternalInterface("sendToJS", "userid" + userid);
                    GameSdkHelper2.this.bridge.callExternalInterface("sendToJS", "ppp");
                } else {
                    // Most branches re-run init on the static instance, which must already exist
                    // or this callback throws.
                    if (message.indexOf("rewardAd") != -1) {
                        message.replace("rewardAd", "");
                        GameSdkHelper2.instance.init();
                    } else if (message.indexOf("a1148") != -1) {
                        message.replace("a1148", "");
                        GameSdkHelper2.instance.init();
                    } else if (message.equals("showFullVideo")) {
                        GameSdkHelper2.instance.init();
                    } else if (message.equals("openCustomAd")) {
                    } else if (message.equals("closeCustomAd")) {
                    } else if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                        GameSdkHelper2.instance.init();
                    } else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                        GameSdkHelper2.instance.init();
                    } else if (message.equals("closeBanner")) {
                        GameSdkHelper2.instance.init();
                    } else if (message.equals("openInterAd")) {
                        GameSdkHelper2.instance.init();
                    } else if (message.equals("openInterAd2")) {
                        GameSdkHelper2.onInterstitialReady();
                    } else if (message.equals("showFullVideo2")) {
                        GameSdkHelper2.instance.init();
                    } else if (message.equals("rewardLoad")) {
                        GameSdkHelper2.instance.init();
                        GameSdkHelper2.instance.init();
                        GameSdkHelper2.instance.init();
                    } else if (message.indexOf("copy") != -1) {

                        // Any message containing "copy" that no earlier test matched reaches here;
                        // text is the message with every "copy" removed.
                        text = message.replace("copy", "");
                    } else if (message.equals("moreBtn")) {
                        Log.e("a10009", "--oq3ccq259");
                    } else if (message.equals("privacy")) {
                        Log.e("a10009", "--showClDialog");
                    } else {
                        // Fallback: a message carrying the "setGameInfo:" marker has it stripped
                        // and the rest parsed as a JSON object; malformed JSON is only logged.
                        text = "setGameInfo:";
                        if (message.indexOf(text) != -1) {
                            try {
                                String json = message.replace(text, "");
                                JSONObject jsonObject = new JSONObject(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // Registered so native player state, error and JS error events have a receiver; state
        // events are ignored, errors are logged.
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });

        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);

            }
        });
    }

    /**
     * A null context or a missing resolver throws inside the try and yields the empty default.
     */
    private String getAndroidId(Context context) {
        String id = "";
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * Both the success path and the catch path return an empty string, so the IMEI segment never
     * enters the device token.
     */
    private String getImei(Context context) {
        String id = "";
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            int permission = ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    // 拼接设备信息后取SHA1作为用户标识
    public String generateDeviceToken(Context context) {
        // Non-empty parts are joined with "|" and the UUID ends the string, e.g. "abc|XYZ|" plus
        // the 32-hex-character UUID with dashes removed.
        StringBuilder sb = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid().replace("-","");
        if(imei != null && imei.length() > 0 ){
            sb.append(imei);
            sb.append("|");
        }
        if(androidId != null && androidId.length() > 0){
            sb.append(androidId);
            sb.append("|");
        }

        if(serial != null && serial.length() > 0){
            sb.append(serial);
            sb.append("|");
        }

        if(uuid != null && uuid.length() > 0){
            sb.append(uuid);
        }

        // SHA-1 gives 20 bytes, so a successful token is 40 upper-case hex characters; a failed
        // digest returns no bytes, which leads to the empty-string result.
        if(sb.length() > 0) {
            try {
                String sha1 = bytesToHex(sha1(sb.toString()));
                if(sha1 != null && sha1.length() > 0){
                    return sha1;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns "" when context is null or name is empty, or when the package lookup throws;
     * defaultValue is used only when the key is absent or maps to an empty string.
     */
    public static String getMetaData(Context context, String name, String defaultValue){

        String value = "";
        if(context == null || TextUtils.isEmpty(name)) {
            return value;
        }

        try{
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if(appInfo != null){
                Object meta = appInfo.metaData != null ? appInfo.metaData.get(name) : null;
                // Non-string values are accepted and stringified, e.g. an integer 5 becomes "5";
                // only an empty String falls back to the default.
                if(meta != null && (!(meta instanceof String) || !((String)meta).isEmpty())){
                    value = String.valueOf(meta);
                }
                else{
                    value = defaultValue;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Hashes the UTF-8 bytes of content; on any exception it returns an empty array instead of
     * throwing, which callers see as a zero-length digest.
     */
    private byte[] sha1(String content){
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception ex) {
            return "".getBytes();
        }
    }

    public static void prepareReport() {
        GameSdkHelper2.reportRoleInfo();
        GameSdkHelper2.getSdkCode();
    }

    /**
     * Builds a 17-digit timestamp (12-hour hh field) plus a zero-padded 5-digit random suffix,
     * then runs the reporting chain before returning.
     */
    public static String generateRequestId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999; negating a negative remainder, e.g. -56789 to
        // 56789, keeps it within five digits, and %05d pads 42 to "00042".
        int rand = new SecureRandom().nextInt() % 100000;
        if (rand < 0) {
            rand = -rand;
        }
        String requestId = String.format("%s%05d", sdf.format(new Date()), rand);
        GameSdkHelper2.prepareReport();
        GameSdkHelper2.getBuildNumber();
        return requestId;
    }

    /**
     * Fills a local map of role fields with empty strings, then continues to reportEvent with a
     * null code.
     */
    public static void reportRoleInfo() {
        HashMap<String, String> reportInfo = new HashMap<>();
        reportInfo.put("roleId", "");
        reportInfo.put("roleName", "");
        reportInfo.put("roleLevel", "");
        reportInfo.put("areaId", "");
        reportInfo.put("areaName", "");
        reportInfo.put("chapter", "");
        reportInfo.put("combatValue", "");
        reportInfo.put("pointValue", "");
        GameSdkHelper2.reportEvent(null);
    }

    /**
     * Ignores eventCode and forwards an empty statistic type to recordStat, which builds its own
     * local map.
     */
    public static void reportEvent(String eventCode) {
        GameSdkHelper2.recordStat("");
    }
}
