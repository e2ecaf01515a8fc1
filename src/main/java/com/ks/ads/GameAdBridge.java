/*
 * Connects an Egret native player to a game's ad calls. registerNativeCallbacks installs handlers
 * for string commands sent from the game's JavaScript: "userid" is answered with a SHA-1 hex hash
 * of device identifiers, and ad commands go to ensureInit or showInterstitial. The static ad path
 * runs as one chain: prepareAd → loadAd → checkCloseAd → checkAdTimeout → refreshBanner →
 * checkRewardTime → showVideoAd. Along it, three-second throttles on shared static timestamps send
 * "adClose" to JS through instance.bridge, so both must be non-null before the chain runs. The
 * lifecycle-style methods append the string fields onto buildTag.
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

public class GameAdBridge {
    /**
     * Singleton created lazily by getInstance. The message handlers and the throttle methods also
     * dereference it directly.
     */
    public static GameAdBridge instance = null;
    /**
     * Native player that receives the JS handlers and carries "sendToJS" replies back.
     * registerNativeCallbacks and the throttled branches use it without a null check.
     */
    protected NativeBridge bridge;
    private boolean adShown = false;
    private boolean loggedIn = false;
    private boolean ready = false;
    private static final String TAG = "a100023";
    /**
     * Set to a fixed string by ensureInit when null. Each lifecycle-style method appends to it, so
     * it grows with every call and is never reset.
     */
    private String buildTag;
    private String channelId;
    private String gameId;
    private String packageName;
    private String deviceName;
    private String osVersion;
    private String sdkVersion;
    private String extraInfo;

    /**
     * Time in milliseconds of the last call that was let through, with 0 meaning none yet.
     * checkCloseAd and checkAdTimeout share lastCloseTime; checkRewardTime keeps lastRewardTime.
     */
    private static long lastCloseTime = 0;
    private static long lastRewardTime = 0;
    private static long lastInterTime = 0;
    private long lastBannerTime = 0;
    private long lastVideoTime = 0;
    private long lastFeedTime = 0;


    /**
     * Masking with 0xFF maps each signed byte to 0..255, so -1 gives "ff" rather than "ffffffff".
     * One-character results get a leading zero: byte 10 gives "a", then "0a". The output is two
     * characters per byte, so a 20-byte SHA-1 digest becomes 40 uppercase characters. A fixed
     * locale keeps the case mapping the same on every device.
     */
    private String bytesToHex(byte[] bytes){
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i < bytes.length;i++){
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static int getSdkVersion() {
        return 10;
    }

    /**
     * Builds a digit string from a fixed prefix and the last decimal digit of the length of
     * several Build fields; HARDWARE and MODEL are counted more than once. Its String hashCode,
     * sign-extended to long, becomes the high 64 bits and SERIAL's hashCode the low 64 bits. For
     * example, a BOARD of length 7 adds "7". The same build values give the same UUID, and any
     * exception gives "".
     */
    private String getDeviceUuid() {
        String ret = "";
        try {
            String dev = "3883756".concat("" + (Build.BOARD.length() % 10)).concat("" + (Build.BRAND.length() % 10)).concat("" + (Build.DEVICE.length() % 10)).concat("" + (Build.HARDWARE.length() % 10)).concat("" + (Build.HARDWARE.length() % 10)).concat("" + (Build.HARDWARE.length() % 10)).concat("" + (Build.ID.length() % 10)).concat("" + (Build.MODEL.length() % 10)).concat("" + (Build.MODEL.length() % 10)).concat("" + (Build.PRODUCT.length() % 10)).concat("" + (Build.SERIAL.length() % 10));

            UUID deviceUuid = new UUID(dev.hashCode(), Build.SERIAL.hashCode());
            ret = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    public static void logStat(String message) {
        new HashMap<>().put("ss", "1");
    }

    /**
     * handleAdState always runs. onRewardReady runs only when success and close are both true.
     */
    public static void handleAdResult(boolean success, boolean close) {
        handleAdState(success);
        if (success && close) {
            onRewardReady();
        }
    }

    public static void handleAdState(boolean state) {
    }

    public static void closeAd(boolean enabled) {
        onBannerReady();
    }

    public static void refreshAd(boolean enabled) {
        closeAd(enabled);
    }

    /**
     * Returns "" if reading Build.SERIAL throws, so callers can treat an empty string as "not
     * available".
     */
    private String getDeviceSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            serial = "";
        }
        return serial;
    }

    /**
     * Registers four handlers on bridge, so bridge must be set first. initSdk calls this after
     * ensureInit.
     */
    private void registerNativeCallbacks() {

        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message );
                // Commands are tested in order and the first match returns. buildDeviceHash gets a
                // null context here, so the IMEI and Android ID lookups fail inside their try
                // blocks and yield "". The hash then rests only on the serial and the derived
                // UUID. The reply puts "userid" directly in front of the hash, with no separator,
                // and is followed by a separate "ppp" message.
                if(message.equals("userid")){
                    String userId = buildDeviceHash(null);
                    bridge.callExternalInterface("sendToJS","userid"+userId);
                    bridge.callExternalInterface("sendToJS","ppp");
                    return;
                }
                // indexOf tests match the command anywhere in the message, while equals tests need
                // the exact string.
                if(message.indexOf("rewardAd") != -1){
                    message.replace("rewardAd", "");
                    GameAdBridge.instance.ensureInit();
                    return;
                }
                if(message.indexOf("a1148") != -1){
                    message.replace("a1148", "");
                    GameAdBridge.instance.ensureInit();
                    return;
                }
                if(message.equals("showFullVideo")){
                    GameAdBridge.instance.ensureInit();
                    return;
                }
                if(message.equals("openCustomAd")){
                    return;
                }
                if(message.equals("closeCustomAd")){
                    return;
                }
                // This must stay before the "openBanner" test: every message containing
                // "openBanner2" also contains "openBanner" and would otherwise be taken by that
                // branch.
                if(message.indexOf("openBanner2") != -1){
                    message.replace("openBanner2", "");
                    GameAdBridge.instance.ensureInit();
                    return;
                }
                if(message.indexOf("openBanner") != -1){
                    message.replace("openBanner", "");
                    GameAdBridge.instance.ensureInit();
                    return;
                }
                if(message.equals("closeBanner")){
                    GameAdBridge.instance.ensureInit();
                    return;
                }
                if(message.equals("openInterAd")){
                    GameAdBridge.instance.ensureInit();
                    return;
                }
                if(message.equals("openInterAd2")){
                    // The only command routed to showInterstitial rather than ensureInit.
                    GameAdBridge.showInterstitial();
                    return;
                }
                if(message.equals("showFullVideo2")){
                    GameAdBridge.instance.ensureInit();
                    return;
                }
                // Each ensureInit call also calls EgretAdBridge2.initGame, so this command reaches
                // it three times.
                if(message.equals("rewardLoad")) {
                    GameAdBridge.instance.ensureInit();
                    GameAdBridge.instance.ensureInit();
                    GameAdBridge.instance.ensureInit();
                    return;
                }
                if(message.indexOf("copy") != -1){
                    message.replace("copy", "");
                    return;
                }
                if(message.equals("moreBtn")){
                    Log.e(TAG, "--oq3ccq2523");
                    return;
                }
                if(message.equals("privacy")){
                    Log.e(TAG, "--showClDialog");
                    return;
                }
                // replace removes every occurrence of the prefix, not just a leading one. A
                // JSONException only prints a stack trace, and the command still returns normally.
                // A message that matches no test falls off the end with no reply.
                if(message.indexOf("setGameInfo:") != -1){
                    String jsonStr = message.replace("setGameInfo:","");
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        });


        // Registered with an empty body, so state events from the player are accepted and dropped.
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
            }
        });

        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void onRewardReady() {
    }

    public static void onBannerReady() {
    }

    public static void showInterstitial() {
    }

    /**
     * showRewardAd starts the prepareAd chain first. logFeedAd runs only on success. onAdFinished
     * is sent to EgretAdBridge2 whatever success is.
     */
    public static void showFeedAd(boolean success, boolean state) {
        GameAdBridge.showRewardAd(success);
        if(success){
            GameAdBridge.logFeedAd();
        }
        EgretAdBridge2.getInstance().onAdFinished();

    }

    /**
     * prepareAd leads into the throttle chain, which itself calls applyAdState(true) twice. This
     * adds one more call after it.
     */
    public static void showRewardAd(boolean success) {
        GameAdBridge.prepareAd();
        EgretAdBridge2.getInstance().applyAdState(true);
    }

    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String flags = "";
        Log.i(TAG, flags);
        TextUtils.isEmpty(flags);
    }

    public static void reportAdStat(String message) {
        GameAdBridge.logStat("");
    }

    /**
     * The "SHA1" digest runs over the UTF-8 bytes of the input. On any exception the method
     * returns an empty array, which bytesToHex turns into "", and buildDeviceHash then returns "".
     */
    private byte[] sha1Bytes(String plainText) {

        try {

            MessageDigest md = MessageDigest.getInstance("SHA1");

            md.reset();

            md.reset();

            md.update(plainText.getBytes("UTF-8"));

            byte[] sha1hash = md.digest();

            return sha1hash;

        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * The map holds only empty strings and stays local. reportAdStat receives null.
     */
    public static void submitRoleInfo() {

        Map roleData = new HashMap();

        roleData.put("roleId", "");

        roleData.put("roleName", "");

        roleData.put("roleLevel", "");

        roleData.put("areaId", "");

        roleData.put("areaName", "");

        roleData.put("chapter", "");

        roleData.put("combatValue", "");

        roleData.put("pointValue", "");

        reportAdStat(null);

    }

    public static void initRoleData() {

        submitRoleInfo();
        getSdkVersion();
    }

    /**
     * Forms a 22-character id: a 17-digit timestamp plus 5 random digits. In this pattern "hh" is
     * the 12-hour field (01–12).
     */
    public static String createTimestampId() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");

        SecureRandom random = new SecureRandom();

        // Java's % keeps the dividend's sign, so the value lies in -99999..99999. Negating it
        // gives 0..99999, and %05d pads it: -4321 becomes 4321, then "04321".
        int randomPart = random.nextInt() % 100000;

        if (randomPart < 0) {
            randomPart = -randomPart;
        }

        String idStr = String.format("%s%05d", sdf.format(new Date()), randomPart);
        initRoleData();

        getBuildNumber();
        return idStr;
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * Appends non-null fields to buildTag in a fixed order. Java concatenation writes a null
     * operand as the text "null": buildTag "T" with a null channelId becomes "Tnull" in the first
     * branch. A null buildTag followed by channelId "c" becomes "nullc".
     */
    protected void onRestart() {
        if (this.buildTag != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.channelId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.gameId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.packageName != null) {
            this.buildTag = this.buildTag + this.packageName;
            ;
        }

        if (this.deviceName != null) {
            this.buildTag = this.buildTag + this.deviceName;
            ;
        }

        if (this.osVersion != null) {
            this.buildTag = this.buildTag + this.osVersion;
            ;
        }

        if (this.sdkVersion != null) {
            this.buildTag = this.buildTag + this.sdkVersion;
            ;
        }

        if (this.extraInfo != null) {
            this.buildTag = this.buildTag + this.extraInfo;
            ;
        }
    }

    /**
     * Runs onNewIntentEvent first, which itself runs onStartEvent and onResumeEvent. One call
     * therefore appends through four methods' worth of branches. savedState is not read.
     */
    public void restoreState(Bundle savedState) {
        this.onNewIntentEvent(null);
        if (this.buildTag != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.channelId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.gameId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }
    }

    /**
     * onStartEvent and onResumeEvent run before this method's own appends, so their additions come
     * first.
     */
    protected void onNewIntentEvent(Intent intent) {
        this.onStartEvent();
        this.onResumeEvent();
        if (this.buildTag != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.channelId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.gameId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }
    }

    protected void onStartEvent() {
        if (this.buildTag != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.channelId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.gameId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }
    }

    protected void onResumeEvent() {
        if (this.buildTag != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.channelId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.gameId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }
    }

    protected void onPauseEvent() {
        if (this.buildTag != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.channelId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.gameId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }
    }

    /**
     * logEvent, then onDestroyEvent, then onRestart, so buildTag gets both methods' appends before
     * the two below.
     */
    protected void onStopEvent() {
        logEvent((String) null, 1);
        this.onDestroyEvent();
        this.onRestart();
        if (this.buildTag != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.gameId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }
    }

    protected void onDestroyEvent() {
        if (this.buildTag != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.channelId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.gameId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.packageName != null) {
            this.buildTag = this.buildTag + this.packageName;
            ;
        }

        if (this.deviceName != null) {
            this.buildTag = this.buildTag + this.deviceName;
            ;
        }

        if (this.osVersion != null) {
            this.buildTag = this.buildTag + this.osVersion;
            ;
        }

        if (this.extraInfo != null) {
            this.buildTag = this.buildTag + this.extraInfo;
            ;
        }
    }

    protected void onActivityResultEvent(int requestCode, int resultCode, Intent data) {
    }

    public static void logFeedAd() {

        Log.i(TAG, "展示feed广告---->");

    }

    /**
     * Only the first call creates the object and runs ensureInit on it. Later calls return the
     * same object without initialising it again.
     */
    public static GameAdBridge getInstance() {
        if (instance == null) {
            instance = new GameAdBridge();
            instance.ensureInit();
        }
        return instance;
    }

    // Reads a manifest meta-data value; falls back to defaultValue when it is missing or empty.
    public static String getMetaData(Context context, String key, String defaultValue) {
        // result stays "" when context is null, key is empty or the lookup throws. defaultValue is
        // returned only once the package lookup succeeds.
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // Non-string meta-data such as an integer 123 becomes "123". A missing key or
                    // an empty string keeps defaultValue.
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                } else {
                    defaultValue = "";
                }
                result = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * initGame is called on every invocation, while buildTag is set only while it is still null.
     */
    public void ensureInit() {
        EgretAdBridge2.getInstance().initGame();
        if (buildTag == null) {
            buildTag = new String("a100024");
        }
    }

    /**
     * The order matters: ensureInit sets buildTag, callbacks are registered on bridge, and then
     * the login handler logs.
     */
    protected void initSdk(Bundle savedInstanceState) {
        this.ensureInit();
        this.registerNativeCallbacks();
        this.onLoginSuccess();
    }

    public static void prepareAd() {
        GameAdBridge.loadAd();
    }

    public static void loadAd() {
        GameAdBridge.checkCloseAd();
    }

    /**
     * Throttle: if a time is recorded and at most 3000 ms have passed, "adClose" goes to JS and
     * the timestamp stays as it is; otherwise the current time is recorded. For example, with
     * lastCloseTime 10000, now 12500 gives 2500 and sends adClose, while now 13500 gives 3500 and
     * records 13500. The window runs from the last call that was let through.
     */
    public static void checkCloseAd() {
        long now = System.currentTimeMillis();
        if (!((0 != GameAdBridge.lastCloseTime) && (now - GameAdBridge.lastCloseTime) <= 3000)) {
            {
                GameAdBridge.lastCloseTime = now;
            }
        } else {
            GameAdBridge.instance.bridge.callExternalInterface("sendToJS", "adClose");
            ;
        }
        GameAdBridge.checkAdTimeout();
    }

    /**
     * Uses the same lastCloseTime and runs right after checkCloseAd. When checkCloseAd has just
     * recorded now, the gap here is about 0, so "adClose" is sent. Each pass through loadAd
     * therefore sends at least one "adClose".
     */
    public static void checkAdTimeout() {
        long now = System.currentTimeMillis();
        if (!((0 != GameAdBridge.lastCloseTime) && (now - GameAdBridge.lastCloseTime) <= 3000)) {
            {
                GameAdBridge.lastCloseTime = now;
            }
        } else {
            GameAdBridge.instance.bridge.callExternalInterface("sendToJS", "adClose");
            ;
        }

        EgretAdBridge2.getInstance().applyAdState(true);

        GameAdBridge.refreshBanner();
    }

    public static void refreshBanner() {
        GameAdBridge.checkRewardTime(null);
        EgretAdBridge2.getInstance().applyAdState(true);
    }

    /**
     * Same 3000 ms rule as checkCloseAd, but with its own lastRewardTime, so the two windows run
     * apart. message is not read.
     */
    public static void checkRewardTime(String message) {

        long now = System.currentTimeMillis();
        if (!((0 != GameAdBridge.lastRewardTime) && (now - GameAdBridge.lastRewardTime) <= 3000)) {
            {
                GameAdBridge.lastRewardTime = now;
            }
        } else {
            GameAdBridge.instance.bridge.callExternalInterface("sendToJS", "adClose");
            ;
        }
        GameAdBridge.showVideoAd();

    }

    public static void onVideoClose(String success) {
    }

    /**
     * Last step of the chain. It runs onVideoClose, then handleAdResult(true, true), which reaches
     * onRewardReady, then showInterstitial.
     */
    public static void showVideoAd() {
        onVideoClose(null);
        handleAdResult(true, true);
        showInterstitial();
    }

    public static void logEvent(String eventName, int pageId) {
        new HashMap<>();
    }

    /**
     * restoreState runs the whole onNewIntentEvent sequence before these appends.
     */
    public void onConfigChanged(Configuration newConfig) {

        this.restoreState(null);
        if (buildTag != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.channelId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }

        if (this.gameId != null) {
            this.buildTag = this.buildTag + this.channelId;
            ;
        }
    }

    /**
     * A null context throws inside the try, so this returns "" instead of propagating the failure.
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            androidId = "";
        }
        return androidId;
    }

    /**
     * Every path assigns "", so the caller always gets an empty string.
     */
    private String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            imei = "";
        } catch (Exception e) {
            e.printStackTrace();
            imei = "";
        }
        return imei;
    }

    /**
     * Joins the non-empty identifiers in the order IMEI, Android ID, serial, UUID, with "|" after
     * each of the first three and dashes removed from the UUID. For example, Android ID "abc" with
     * UUID "12ab..." gives "abc|12ab...", which is hashed to 40 uppercase hex characters. If every
     * part is empty, the method returns "" without hashing.
     */
    public String buildDeviceHash(Context context) {

        StringBuilder sbPara = new StringBuilder();

        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String deviceSerial = getDeviceSerial();
        String deviceUuid = getDeviceUuid().replace("-", "");
        String ret = null;

        if (imei != null && imei.length() > 0) {
            sbPara.append(imei);
            sbPara.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sbPara.append(androidId);
            sbPara.append("|");
        }
        if (deviceSerial != null && deviceSerial.length() > 0) {
            sbPara.append(deviceSerial);
            sbPara.append("|");
        }
        if (deviceUuid != null && deviceUuid.length() > 0) {
            sbPara.append(deviceUuid);
        }
        if (sbPara.length() > 0) {
            try {
                ret = bytesToHex(sha1Bytes(sbPara.toString()));
                if (ret != null && ret.length() > 0) {
                    return ret;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public static void setAdEnabled(boolean enabled) {
    }

    public static void showAlternateAd() {
    }
}
