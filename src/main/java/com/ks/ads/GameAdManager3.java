/*
 * Bridges a game's JavaScript side with native Android code. A lazily created singleton registers
 * handlers on a player object for messages sent to "sendToNative", answers "userid" through
 * "sendToJS", and routes most ad messages to initAds. A chain of static methods, entered through
 * showAdFlow or hideAdFlow, passes through throttled close checks that compare static timestamps
 * against a 3000 ms window and ends in refreshAllAds. A device key is derived by joining device
 * identifiers with "|" and hashing them with SHA-1 into uppercase hex. Lifecycle-style instance
 * methods append field strings onto one shared stateText.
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

/**
 * 游戏API
 */
public class GameAdManager3 {
    /**
     * Log tag shared by every Log call here, including the anonymous callbacks registered in
     * registerNativeCallbacks.
     */
    private static final String logTag = "a100027";

    /**
     * Bridge used in both directions: setExternalInterface registers native handlers and
     * callExternalInterface sends strings to JavaScript; registerNativeCallbacks and the throttled
     * close methods need it non-null.
     */
    protected NativeBridge player;

    /**
     * Set by getInstance on first use; the static throttle methods and the callbacks dereference
     * it, so getInstance must have run before them or they throw NullPointerException.
     */
    public static GameAdManager3 instance = null;

    private boolean adReady;
    private String dataB;
    private String dataC;
    private boolean initialized;
    private String dataD;
    private String dataE;
    private String dataF;
    private String dataJ;
    /**
     * Accumulator seeded by initAds when null and appended to by the lifecycle methods; it is
     * never reset here.
     */
    private String stateText;
    private String dataM;
    private boolean loginFlag;
    private long lastTimeI = 0;
    private long lastTimeL = 0;
    private long lastTimeO = 0;

    /**
     * Millisecond timestamps where 0 means nothing recorded yet; lastAdCloseTime is shared by
     * sendAdCloseThrottled and throttleAdClose, lastRewardCloseTime is used only by
     * throttleRewardClose.
     */
    private static long lastAdCloseTime;
    private static long lastRewardCloseTime;
    private static long lastLoadTime;

    /**
     * Masks each byte with 0xFF so negative bytes map to 0..255, then pads single digits: byte -1
     * becomes 255, "ff", "FF"; byte 10 becomes "a", "0a", "0A". Output is twice the input length,
     * so a 20-byte SHA-1 digest gives 40 characters.
     */
    private String bytesToHex(byte[] bytes)
    {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
        {
            int value = bytes[i] & 0xFF;
            String hexStr = Integer.toHexString(value);
            if (hexStr.length() == 1)
            {
                stringBuilder.append("0");
            }
            stringBuilder.append(hexStr);
        }
        return stringBuilder.toString().toUpperCase(Locale.CHINA);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public static int getVersionCode() {
        return 10;
    }

    /**
     * Builds a digit string from a fixed prefix plus each build field's length mod 10, with
     * HARDWARE counted three times and MODEL twice; a 12-character BOARD contributes "2". The UUID
     * takes that string's hashCode as its high bits and the serial's hashCode as its low bits, so
     * identical build values give the same UUID on each call. Any exception, such as a null field,
     * yields "".
     */
    private String generateDeviceUuid() {
        try
        {
            String dev = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            UUID uuid = new UUID(dev.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public static void logEvent(String name) {
        new HashMap().put("ss", "1");
    }

    /**
     * onAdStateChanged runs on every call, while notifyVideoReady runs only when both flags are
     * true, as refreshAllAds passes them.
     */
    public static void handleAdResult(boolean enabled, boolean forceRefresh) {
        onAdStateChanged(enabled);
        if ((enabled) && (forceRefresh)) {
            notifyVideoReady();
        }
    }

    public static void notifyVideoReady() {
    }

    public static void onAdStateChanged(boolean enabled) {
    }

    public static void refreshAds(boolean checkFrequency) {
        notifyBannerReady();
    }

    public static void refreshAdsWith(boolean checkFrequency) {
        refreshAds(checkFrequency);
    }

    public static void notifyBannerReady() {
    }

    private String getSerialNumber() {
        try
        {
            return Build.SERIAL;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * hideAdFlow runs first and pulls in the whole throttle chain before the feed log and
     * AdLauncher.onAdReady.
     */
    public static void showAdFlow(boolean ignoreFrequency, boolean forceRefresh) {
        hideAdFlow(ignoreFrequency);
        if (ignoreFrequency) {
            logFeedAd();
        }
        AdLauncher.getInstance();
        AdLauncher.onAdReady();
    }

    public static void showInterstitialAd() {
    }

    public static void logFeedAd() {
        Log.i(logTag, "展示feed广告---->");
    }

    /**
     * Starts the chain cycleAdsA, cycleAdsB, sendAdCloseThrottled, throttleAdClose, reloadAds,
     * throttleRewardClose, refreshAllAds, handleAdResult; AdLauncher.onAdStateChanged(true) fires
     * three times per call, from throttleAdClose, reloadAds and here.
     */
    public static void hideAdFlow(boolean ignoreFrequency) {
        cycleAdsA();
        AdLauncher.getInstance();
        AdLauncher.onAdStateChanged(true);
    }

    public static void cycleAdsA() {
        cycleAdsB();
    }

    public static void cycleAdsB() {
        sendAdCloseThrottled();
    }

    /**
     * Records the time on the first call or after more than 3000 ms; otherwise sends "adClose".
     * Example: first call with lastAdCloseTime 0 records now; a call 1000 ms later sends
     * "adClose". throttleAdClose then repeats the check on the same field, so after this method
     * has just recorded the time, that second check sees about 0 ms elapsed and sends "adClose".
     */
    public static void sendAdCloseThrottled() {
        long now = System.currentTimeMillis();
        boolean flag = (lastAdCloseTime == 0) || (now - lastAdCloseTime > 3000);
        if (flag) {
            lastAdCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        throttleAdClose();
    }

    public static void resetState() {
        reportRoleInfo();
        getVersionCode();
    }

    public static void throttleAdClose() {
        long now = System.currentTimeMillis();
        boolean flag = (lastAdCloseTime == 0) || (now - lastAdCloseTime > 3000);
        if (flag) {
            lastAdCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdLauncher.getInstance();
        AdLauncher.onAdStateChanged(true);
        reloadAds();
    }

    public static void reloadAds() {
        throttleRewardClose(null);
        AdLauncher.getInstance();
        AdLauncher.onAdStateChanged(true);
    }

    /**
     * Same 3000 ms rule as sendAdCloseThrottled but on its own timestamp, so reward and ad closes
     * do not block each other; refreshAllAds runs whichever branch is taken.
     */
    public static void throttleRewardClose(String adId) {
        long now = System.currentTimeMillis();
        boolean flag = (lastRewardCloseTime == 0) || (now - lastRewardCloseTime > 3000);
        if (flag) {
            lastRewardCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        refreshAllAds();
    }

    public static void hookEvent(String event) {
    }

    /**
     * Produces a 17-digit timestamp followed by 5 random digits, 22 characters in all. nextInt() %
     * 100000 lies in -99999..99999 and the remainder can never be Integer.MIN_VALUE, so negating
     * it is safe; 42 is padded to "00042". resetState runs before the id is returned.
     */
    public static String generateRequestId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom r = new SecureRandom();
        int randomPart = r.nextInt();
        randomPart = randomPart % 100000;
        if (randomPart < 0) {
            randomPart = -randomPart;
        }
        String requestId = String.format("%s%05d", new Object[]{format.format(new Date()), Integer.valueOf(randomPart)});
        resetState();
        getBuildNumber();
        return requestId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void refreshAllAds() {
        hookEvent(null);
        handleAdResult(true, true);
        showInterstitialAd();
    }

    public static void createConfigMap(String proId, int styleId) {
        new HashMap();
    }

    /**
     * Returns "" when any exception occurs, including a null context, so buildDeviceKey(null)
     * drops this segment.
     */
    private String getAndroidId(Context context) {
        try
        {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    private String getPhoneState(Context context) {
        try
        {
            TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Assigns instance before calling initAds, so initAds already sees the singleton; later calls
     * return the same object without calling initAds again.
     */
    public static GameAdManager3 getInstance() {
        if (instance == null)
        {
            instance = new GameAdManager3();
            instance.initAds();
        }
        return instance;
    }

    /**
     * Returns "" rather than defaultValue when the context is null, the key is empty, the package
     * lookup throws, or ApplicationInfo is null. A present value other than an empty string is
     * converted with String.valueOf, so an Integer 5 gives "5"; a missing key or empty string
     * gives defaultValue.
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String result = "";
        if ((context != null) && (!TextUtils.isEmpty(key)))
        {
            try
            {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null)
                {
                    Object metaData = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    if ((metaData != null) && (!(metaData instanceof String) || !((String)metaData).isEmpty())) {
                        defaultValue = String.valueOf(metaData);
                    }
                }
                else
                {
                    defaultValue = "";
                }
                result = defaultValue;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }


    private void onLoginSuccess()
    {
        Log.i(logTag, "login onSuccess ");
        String momoid = "";
        Log.i(logTag, "");
        TextUtils.isEmpty(momoid);
    }

    public static void trackRoleEvent(String event) {
        logEvent("");
    }

    /**
     * Resets the digest, then hashes the UTF-8 bytes into 20 bytes; on any exception it returns an
     * empty array, which bytesToHex turns into "" and buildDeviceKey then returns "".
     */
    private byte[] sha1(String content)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        }
        catch (Exception e) {}
        return "".getBytes();
    }

    /**
     * Fills eight role keys with empty strings, then calls trackRoleEvent.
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
        trackRoleEvent(null);
    }

    /**
     * Each non-null field is appended in declaration order; when stateText is null, Java string
     * concatenation writes the text "null" before the appended value.
     */
    protected void appendStateA()
    {
        if (stateText != null) {
            stateText += dataB;
        }
        if (dataB != null) {
            stateText += dataB;
        }
        if (dataC != null) {
            stateText += dataB;
        }
        if (dataD != null) {
            stateText += dataD;
        }
        if (dataE != null) {
            stateText += dataE;
        }
        if (dataF != null) {
            stateText += dataF;
        }
        if (dataJ != null) {
            stateText += dataJ;
        }
        if (dataM != null) {
            stateText += dataM;
        }
    }

    /**
     * AdLauncher.getInstance().initPlayer() runs on every call, while stateText is seeded only the
     * first time; callbacks such as "rewardLoad" therefore call initPlayer several times.
     */
    public void initAds()
    {
        AdLauncher.getInstance().initPlayer();
        if (stateText == null) {
            stateText = new String("a100028");
        }
    }

    /**
     * restoreState calls handleIntentState, which calls refreshAppState and refreshUserState, so
     * one call appends to stateText through four methods in that order.
     */
    public void onConfigChanged(Configuration newConfig)
    {
        restoreState(null);
        if (stateText != null) {
            stateText += dataB;
        }
        if (dataB != null) {
            stateText += dataB;
        }
        if (dataC != null) {
            stateText += dataB;
        }
    }

    public void restoreState(Bundle bundle)
    {
        handleIntentState(null);
        if (stateText != null) {
            stateText += dataB;
        }
        if (dataB != null) {
            stateText += dataB;
        }
        if (dataC != null) {
            stateText += dataB;
        }
    }

    protected void handleIntentState(Intent intent)
    {
        refreshAppState();
        refreshUserState();
        if (stateText != null) {
            stateText += dataB;
        }
        if (dataB != null) {
            stateText += dataB;
        }
        if (dataC != null) {
            stateText += dataB;
        }
    }

    protected void refreshAppState()
    {
        if (stateText != null) {
            stateText += dataB;
        }
        if (dataB != null) {
            stateText += dataB;
        }
        if (dataC != null) {
            stateText += dataB;
        }
    }

    protected void refreshUserState()
    {
        if (stateText != null) {
            stateText += dataB;
        }
        if (dataB != null) {
            stateText += dataB;
        }
        if (dataC != null) {
            stateText += dataB;
        }
    }

    protected void onActivityResultHandler(int requestCode, int resultCode, Intent data) {}

    /**
     * initAds must precede registerNativeCallbacks because the callbacks use
     * GameAdManager3.instance and player, which must be non-null by then.
     */
    protected void onCreateGame(Bundle savedInstanceState) {
        initAds();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    protected void onResumeState()
    {
        if (stateText != null) {
            stateText += dataB;
        }
        if (dataB != null) {
            stateText += dataB;
        }
        if (dataC != null) {
            stateText += dataB;
        }
    }

    /**
     * onDestroyState runs before appendStateA, so their appends land on stateText in that order,
     * followed by this method's own.
     */
    protected void onPauseState()
    {
        createConfigMap(null, 1);
        onDestroyState();
        appendStateA();
        if (stateText != null) {
            stateText += dataB;
        }
        if (dataC != null) {
            stateText += dataB;
        }
    }

    protected void onDestroyState() {
        if (stateText != null) {
            stateText += dataB;
        }
        if (dataB != null) {
            stateText += dataB;
        }
        if (dataC != null) {
            stateText += dataB;
        }
        if (dataD != null) {
            stateText += dataD;
        }
        if (dataE != null) {
            stateText += dataE;
        }
        if (dataF != null) {
            stateText += dataF;
        }
        if (dataM != null) {
            stateText += dataM;
        }
    }

    /**
     * Joins the non-empty identifiers with "|" in a fixed order and hashes them; getPhoneState
     * returns "" on both of its paths, so that segment is skipped. Example: Android ID "abc",
     * serial "XYZ" and a dashless UUID "u" give "abc|XYZ|u", hashed into a 40-character hex key.
     * Reordering the parts or changing the separator changes every key. An all-empty input returns
     * "" without hashing.
     */
    public String buildDeviceKey(Context context)
    {
        StringBuilder stringBuilder = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNo = getSerialNumber();
        String deviceUuid = generateDeviceUuid().replace("-", "");
        if ((phoneState != null) && (phoneState.length() > 0))
        {
            stringBuilder.append(phoneState).append("|");
        }
        if ((androidId != null) && (androidId.length() > 0))
        {
            stringBuilder.append(androidId).append("|");
        }
        if ((serialNo != null) && (serialNo.length() > 0))
        {
            stringBuilder.append(serialNo).append("|");
        }
        if ((deviceUuid != null) && (deviceUuid.length() > 0))
        {
            stringBuilder.append(deviceUuid);
        }
        if (stringBuilder.length() > 0)
        {
            try
            {
                String result = bytesToHex(sha1(stringBuilder.toString()));
                if ((result != null) && (result.length() > 0)) {
                    return result;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Registers four handlers on player; in "sendToNative" the first matching branch wins and
     * returns.
     */
    private void registerNativeCallbacks()
    {
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                Log.d(logTag, "Get message: " + message);
                // The reply is "userid" directly followed by the device key, then a separate "ppp"
                // message; buildDeviceKey(null) leaves the Android ID segment empty.
                if (message.equals("userid"))
                {
                    String deviceKey = GameAdManager3.this.buildDeviceKey(null);
                    player.callExternalInterface("sendToJS", "userid" + deviceKey);
                    player.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                else if (message.indexOf("rewardAd") != -1)
                {
                    message.replace("rewardAd", "");
                    GameAdManager3.instance.initAds();
                    return;
                }
                else if (message.indexOf("a1148") != -1)
                {
                    message.replace("a1148", "");
                    GameAdManager3.instance.initAds();
                    return;
                }
                else if (message.equals("showFullVideo")) {
                    GameAdManager3.instance.initAds();
                    return;
                }
                else if (message.equals("openCustomAd")) {
                    return;
                }
                else if (message.equals("closeCustomAd")) {
                    return;
                }
                else if (message.indexOf("openBanner2") != -1)
                {
                    message.replace("openBanner2", "");
                    GameAdManager3.instance.initAds();
                    return;
                }
                else if (message.indexOf("openBanner") != -1)
                {
                    message.replace("openBanner", "");
                    GameAdManager3.instance.initAds();
                    return;
                }
                else if (message.equals("closeBanner")) {
                    GameAdManager3.instance.initAds();
                    return;
                }
                else if (message.equals("openInterAd")) {
                    GameAdManager3.instance.initAds();
                    return;
                }
                else if (message.equals("openInterAd2"))
                {
                    GameAdManager3.showInterstitialAd();
                    return;
                }
                else if (message.equals("showFullVideo2"))
                {
                    GameAdManager3.instance.initAds();
                    return;
                }
                else if (message.equals("rewardLoad")) {
                    GameAdManager3.instance.initAds();
                    GameAdManager3.instance.initAds();
                    GameAdManager3.instance.initAds();
                    return;
                }
                else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                    return;
                }
                else if (message.equals("moreBtn"))
                {
                    Log.e(logTag, "--" + "oq3ccq" + "2527" + "");
                    return;
                }
                else if (message.equals("privacy"))
                {
                    Log.e(logTag, "--showClDialog");
                    return;
                }
                else if (message.indexOf("setGameInfo:") != -1)
                {
                    String setGameInfo = message.replace("setGameInfo:", "");
                    try
                    {
                        JSONObject gameInfo = new JSONObject(setGameInfo);
                        return;
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
            }
        });
        // Engine and script errors are only logged under the shared tag.
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                Log.e(logTag, "Get @onError: " + message);
            }
        });
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });
    }
}
