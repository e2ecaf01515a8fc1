/*
 * Connects an Egret native player's JS messages to ad SDK calls and keeps a single shared
 * AdBridge6 in the static instance field. onCreateSdk registers the player callbacks, which route
 * each message to initSdk or another handler. The static close methods form one chain:
 * closeAdFlow, closeAllAds, closeHomeAd, closeRewardAd, closeBannerAd, closeInterAd, showHomeAd,
 * hideAds. Timestamp fields shared across that chain decide when "adClose" is sent back to JS. A
 * device hash is built from phone identifiers with SHA-1, and the lifecycle hooks append id
 * strings onto deviceInfo.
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

public class AdBridge6{
    private static final String LOG_TAG = "a100059";
    public static AdBridge6 instance;
    /**
     * Epoch millis of the last expired showHomeAd call, kept apart from lastCloseTime; 0 means not
     * yet called.
     */
    private static long lastHomeAdTime;
    /**
     * Shared by closeRewardAd and closeBannerAd. It is written only when the 3-second window has
     * expired, so the window runs from the first call of a burst, not from the latest call.
     */
    private static long lastCloseTime;
    private static long lastShownTime;
    /**
     * Static close methods reach this through instance, so instance and its player must be set
     * before any of them runs or before onCreateSdk registers callbacks.
     */
    protected NativeBridge player;
    private String appId;
    private String channelId;
    private String gameId;
    private String userId;
    private String sessionId;
    private String deviceInfo;
    private String extraInfo;
    private boolean initialized;
    private long lastRequestTime = 0L;
    private long lastRewardTime = 0L;
    private long lastBannerTime = 0L;
    private String platformInfo;
    private boolean debugMode;
    private boolean adReady;

    public static int getVersionNumber() {
        return 0xa;
    }
    /**
     * Worked example: byte 0x3F gives "3F3F", while 0x0A gives the pad "0" then "a" twice, "0AA".
     * A 20-byte SHA-1 digest therefore yields 60 to 80 characters.
     */
    private String toHexString(byte[] bytes) { // upper-case hex, each byte's digits appended twice
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {// 1 get 01
                sb.append("0");
            }
            sb.append(hex);
            sb.append(hex);
        }
        // Only hex letters are affected by the upper-casing, so the locale does not change the
        // digits.
        return sb.toString().toUpperCase(Locale.CHINA);
    }
    private String getDeviceUuid() {
        try {
            // Builds the prefix plus eleven single digits, each a field length mod 10; HARDWARE is
            // counted three times and MODEL twice. For example, a BOARD of length 12 contributes
            // the digit 2.
            String m_szDevIDShort = "3883756" + Build.BOARD.length() % 10
                    + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
                    + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10 + Build.ID.length() % 10
                    + Build.MODEL.length() % 10 + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;

            // The two int hash codes are widened to long for the UUID's high and low halves, so
            // the same build fields always give the same UUID string.
            return new UUID(m_szDevIDShort.hashCode(),
                    Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }
    /**
     * Puts one entry into a local map and ignores event; nothing leaves the method.
     */
    public static void sendStat(String event) {

        HashMap params = new HashMap<>();
        params.put("ss", "1");

    }
    /**
     * onRewardEvent runs only when both flags are true; onAdStateChanged always gets closeAd.
     */
    public static void closeAdWithFlags(boolean closeAd, boolean hideAd) {
        onAdStateChanged(closeAd);
        if (closeAd) {
            if (hideAd) {
                onRewardEvent();
            }

        }
    }
    /**
     * isShow is not read; only onBannerEvent is called.
     */
    public static void refreshAds(boolean isShow) {
        onBannerEvent();

    }
    public static void refreshAdsWrapper(boolean isShow){
        refreshAds(isShow);
    }

    private String getSerialNumber() {
        try {
            String serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }


    public static void showFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static void resetAdState() {
        reportRoleInfo();
        int version = getVersionNumber();
    }
    /**
     * Output is 17 timestamp characters ("hh" is the 12-hour hour) followed by 5 random digits.
     */
    public static String createRequestId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // nextInt() % 100000 lies in -99999..99999, and the sign flip maps it to 0..99999. For
        // example, -4217 becomes 4217 and is formatted as "04217".
        int random_int = random.nextInt() % 100000;
        if (random_int < 0) {
            random_int = -random_int;
        }
        String requestId = String.format("%s%05d", dateFormat.format(new Date()),random_int);

        // These calls run for their side effects only; the returned id does not depend on them.
        resetAdState();
        getSdkCode();
        return requestId;

    }
    public static int getSdkCode(){
        // Evaluates to 566.
        return  302+264;
    }
    public static void onAdStateChanged(boolean state) {
    }

    private void registerNativeCallbacks() {
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // A null message would throw at the equals call below.
                Log.d(LOG_TAG, "Get message: " + message);
                // Replies with two separate JS messages: "userid" followed by the hash, then
                // "ppp". The hash gets a null context, so the phone-state and Android-id lookups
                // fail inside their catch blocks and only the serial and UUID parts feed the hash.
                if (message.equals("userid")) {
                    String id = buildDeviceHash(null);
                    player.callExternalInterface("sendToJS", "userid"+id);
                    player.callExternalInterface("sendToJS", "ppp");
                } else {
                    // Branches are tested top to bottom, and indexOf matches anywhere in the
                    // message, so an earlier substring test wins. For example,
                    // "setGameInfo:{\"copy\":1}" is taken by the "copy" branch first.
                    if (message.indexOf("rewardAd") != -1) {
                        message.replace("rewardAd","");
                        instance.initSdk();

                    } else if (message.indexOf("a1148") != -1) {
                        message.replace("a1148","");
                        instance.initSdk();
                    } else if (message.equals("showFullVideo")) {
                        instance.initSdk();
                    } else if (message.equals("openCustomAd")) {
                    } else if (message.equals("closeCustomAd")) {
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
                        instance.onInterstitialEvent();
                    } else if (message.equals("showFullVideo2")) {
                        instance.initSdk();
                    } else if (message.equals("rewardLoad")) {
                        // Each initSdk call also calls AdSdkManager2.initAds, so this branch
                        // triggers it three times.
                        instance.initSdk();
                        instance.initSdk();
                        instance.initSdk();
                    } else if (message.indexOf("copy") != -1) {
                        message.replace("copy", "");
                    } else if (message.equals("moreBtn")) {
                        Log.e(LOG_TAG, "--oq3ccq2559");
                    } else if (message.equals("privacy")) {
                        Log.e(LOG_TAG, "--showClDialog");
                    } else if (message.indexOf("setGameInfo:") != -1) {
                        try {
                            // Only the prefix is stripped, and the remainder must be a JSON
                            // object; otherwise the JSONException is printed and the message is
                            // dropped.
                            String jsonStr = message.replace("setGameInfo:", "");
                            JSONObject jsonObject = new JSONObject(jsonStr);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });
        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });

    }
    public static void onRewardEvent() {
    }
    public static void onBannerEvent() {
    }
    public static void onInterstitialEvent() {
    }
    /**
     * The whole close chain runs before the feed ad and the onAdLoaded notice, and flag is not
     * read.
     */
    public static void showAdFlow(boolean showFeed, boolean flag) {
        closeAdFlow(showFeed);
        if (showFeed) {
            showFeedAd();
        }
        AdSdkManager2.getInstance().onAdLoaded();
    }
    public static void closeAdFlow(boolean flag) {
        closeAllAds();
        AdSdkManager2.getInstance().onAdStatusChanged(true);
    }
    public static void closeAllAds() {

        closeHomeAd();
    }
    public static void closeHomeAd() {

        closeRewardAd();
    }
    /**
     * Trace of one pass at t=10000 with all timestamps 0: this method stores 10000, then
     * closeBannerAd sees a 0 ms gap and sends "adClose", and showHomeAd stores 10000 in
     * lastHomeAdTime.
     */
    public static void closeRewardAd() {
        // a repeated call within 3 seconds tells JS that the ad closed
        boolean expired = true;
        long currtime = System.currentTimeMillis();
        if (0L != lastCloseTime && (currtime - lastCloseTime) <= 3000L) {
            expired = false;
        }
        if (expired) {
            lastCloseTime = currtime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        closeBannerAd();
    }
    /**
     * Runs right after closeRewardAd has used the same lastCloseTime, so within one chain pass the
     * gap here is close to 0 and "adClose" is sent. A second closeAllAds 2000 ms later sends it
     * three times: here, in closeRewardAd and in showHomeAd.
     */
    public static void closeBannerAd() {
        boolean expired = true;
        long currtime = System.currentTimeMillis();
        if (0L != lastCloseTime && (currtime - lastCloseTime) <= 3000L) {
            expired = false;
        }
        if (expired) {
            lastCloseTime = currtime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdSdkManager2.getInstance().onAdStatusChanged(true);
        closeInterAd();
    };
    public static void closeInterAd() {
        showHomeAd(null);
        AdSdkManager2.getInstance().onAdStatusChanged(true);
    }
    /**
     * event is ignored. This reuses the 3-second rule with its own lastHomeAdTime, so home-ad
     * timing does not reset the close timestamp.
     */
    public static void showHomeAd(String event) {
        boolean expired = true;
        long currtime = System.currentTimeMillis();
        if (0L != lastHomeAdTime && (currtime - lastHomeAdTime) <= 3000L) {
            expired = false;
        }
        if (expired) {
            lastHomeAdTime = currtime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        hideAds();
    }
    public static void onAdShown(String event) {
    }
    /**
     * Ends the close chain, and its closeAdWithFlags(true, true) call always reaches
     * onRewardEvent.
     */
    public static void hideAds() {
        onAdShown(null);
        closeAdWithFlags(true, true);
        onInterstitialEvent();
    }
    public static void loadAdConfig(final String key, int value) {
        final HashMap params = new HashMap<>();
    }
    private String getAndroidId(Context context) {
        try {
            // A null context throws inside the try, and the method returns "".
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }
    /**
     * id is never reassigned, so every path returns "".
     */
    private  String getPhoneState(Context context){
        String id = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService (Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        }  catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Lazily creates the shared bridge and runs initSdk once at creation. player is not set here.
     */
    public static AdBridge6 getInstance() {

        if (instance == null) {
            instance = new AdBridge6();
            instance.initSdk();
        }

        return instance;
    }
    /**
     * A null context or empty key returns "" rather than defaultValue. A present, non-empty meta
     * value is returned through String.valueOf, so an Integer 5 becomes "5". A missing or
     * empty-string value returns defaultValue, and an exception returns "".
     */
    public static String getMetaDataValue(Context context, String key,
                                          String defaultValue) {
        String result = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return result;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                Object obj = info.metaData != null ? info.metaData.get(key) : null;
                if (obj != null) {
                    if ((obj instanceof String) && ((String)obj).isEmpty()) {
                    } else {
                        defaultValue = String.valueOf(obj);
                    }
                }
            } else {
                defaultValue = "";
            }
            result = defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        String channel = "";
        Log.i(LOG_TAG, channel);
        TextUtils.isEmpty(channel);
    }
    public static void sendEventToNative(String event){
        sendStat("");
    };
    private byte[] sha1Bytes(String data) {


            byte[] hash;
            try {
                // Any failure, such as the algorithm or charset not being available, falls back to
                // an empty array. toHexString then yields "", and buildDeviceHash returns "".
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.reset();
                md.reset();
                md.update( data.getBytes("UTF-8") );
                hash =  md.digest();
            } catch (Exception e) {
                hash =  "".getBytes();
            }
            return hash;

    }
    /**
     * Fills a local map with empty role fields. The map is not passed on, and sendEventToNative is
     * called with null.
     */
    public static void reportRoleInfo() {
        Map<String, String> accountMap = new HashMap<String, String>();

        accountMap.put("roleId", "");
        accountMap.put("roleName", "");
        accountMap.put("roleLevel", "");
        accountMap.put("areaId", "");
        accountMap.put("areaName", "");
        accountMap.put("chapter", "");
        accountMap.put("combatValue", "");
        accountMap.put("pointValue", "");
        sendEventToNative(null);

    }
    /**
     * When deviceInfo is null and a later branch runs, += produces the text "null" followed by the
     * value, because Java string concatenation renders null as "null".
     */
    protected void appendStateOnStart(){
        if (deviceInfo != null){
            deviceInfo += appId;
        }
        if (appId != null){
            deviceInfo += appId;
        }
        if (channelId != null){
            deviceInfo += appId;
        }
        if (gameId != null){
            deviceInfo += gameId;
        }
        if (userId != null){
            deviceInfo += userId;
        }
        if (sessionId != null){
            deviceInfo += sessionId;
        }
        if (extraInfo != null) {
            deviceInfo += extraInfo;
        }
        if (platformInfo != null) {
            deviceInfo += platformInfo;
        }
    }
    /**
     * Appends to deviceInfo here and again through onNewIntentAd, onResumeAd and onPauseAd, so
     * each call grows the string further.
     */
    public void onCreateAd(Bundle savedInstanceState) {
        onNewIntentAd(null);
        if (deviceInfo != null){
            deviceInfo += appId;
        }
        if (appId != null){
            deviceInfo += appId;
        }
        if (channelId != null){
            deviceInfo += appId;
        }
    }
    protected void onNewIntentAd(Intent intent) {
        onResumeAd();
        onPauseAd();
        if (deviceInfo != null){
            deviceInfo += appId;
        }
        if (appId != null){
            deviceInfo += appId;
        }
        if (channelId != null){
            deviceInfo += appId;
        }
    }
    protected void onActivityResultAd(int requestCode, int resultCode, Intent intent) {

    }
    protected void onResumeAd() {
        if (deviceInfo != null){
            deviceInfo += appId;
        }
        if (appId != null){
            deviceInfo += appId;
        }
        if (channelId != null){
            deviceInfo += appId;
        }
    }

    /**
     * Joins the non-empty identifiers with "|", with the dash-free UUID last. For example, with
     * only a serial S and UUID hex U it hashes "S|U". When every part is empty it returns ""
     * without hashing.
     */
    public String buildDeviceHash(Context context) {
        String result = "";
        StringBuilder infos = new StringBuilder();
        String id =   getPhoneState(context);;
        if (id != null && id.length() > 0) {
            infos.append(id);
            infos.append("|");
        }
        id =  getAndroidId(context);
        if (id != null && id.length() > 0) {
            infos.append(id);
            infos.append("|");
        }
        id =   getSerialNumber();
        if (id != null && id.length() > 0) {
            infos.append(id);
            infos.append("|");
        }
        id = getDeviceUuid().replace("-", "");
        if (id != null && id.length() > 0) {
            infos.append(id);
        }
        if (infos.length() > 0) {
            try {
                String hex = this.toHexString(this.sha1Bytes(infos.toString()));
                if (hex != null && hex.length() > 0) {
                    result = hex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
    protected void onPauseAd() {
        if (deviceInfo != null){
            deviceInfo += appId;
        }
        if (appId != null){
            deviceInfo += appId;
        }
        if (channelId != null){
            deviceInfo += appId;
        }
    }

    public void onPermissionResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults) {

    }
    /**
     * Safe to repeat: AdSdkManager2.initAds runs on every call, but deviceInfo is seeded only
     * while it is null.
     */
    public void initSdk() {
        AdSdkManager2.getInstance().initAds();
        if (deviceInfo == null) {
            deviceInfo = new String("a100060");
        }
    }
    /**
     * Goes through onCreateAd, so a single configuration change adds several more copies of appId
     * to deviceInfo.
     */
    public  void onConfigChanged(Configuration newConfig) {
        onCreateAd(null);
        if (deviceInfo != null){
            deviceInfo += appId;
        }
        if (appId != null){
            deviceInfo += appId;
        }
        if (channelId != null){
            deviceInfo += appId;
        }
    }
    /**
     * initSdk runs before registerNativeCallbacks so that deviceInfo is seeded before any JS
     * message arrives. registerNativeCallbacks needs player to be non-null.
     */
    protected  void onCreateSdk(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }
    protected void onStartAd() {
        if (deviceInfo != null){
            deviceInfo += appId;
        }
        if (appId != null){
            deviceInfo += appId;
        }
        if (channelId != null){
            deviceInfo += appId;
        }
    }
    /**
     * Order: loadAdConfig, then onDestroyAd and appendStateOnStart, which both append every set
     * id, then two more appId appends.
     */
    protected void onStopAd() {
        loadAdConfig(null,1);
        onDestroyAd();
        appendStateOnStart();
        if (deviceInfo != null){
            deviceInfo += appId;
        }
        if (channelId != null){
            deviceInfo += appId;
        }

    }
    /**
     * Appends every non-null id field except extraInfo. The channelId branch appends appId, not
     * channelId.
     */
    protected void onDestroyAd() {
        if (deviceInfo != null){
            deviceInfo += appId;
        }
        if (appId != null){
            deviceInfo += appId;
        }
        if (channelId != null){
            deviceInfo += appId;
        }
        if (gameId != null){
            deviceInfo += gameId;
        }
        if (userId != null){
            deviceInfo += userId;
        }
        if (sessionId != null){
            deviceInfo += sessionId;
        }
        if (platformInfo != null) {
            deviceInfo += platformInfo;
        }
    }
}
