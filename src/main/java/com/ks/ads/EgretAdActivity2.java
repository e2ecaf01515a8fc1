/*
 * Connects an Egret game's JavaScript layer to native ad calls through a lazily created singleton
 * that holds a NativeBridge. JS sends string commands on "sendToNative"; the handler set up in
 * registerNativeCallbacks routes them, answering "userid" with an uppercase SHA-1 hex digest of
 * device identifiers built by buildDeviceId. The static ad methods form one call chain
 * (closeAdsWithCheck, closeAds, closeAdsThrottled, notifyAdClosed, notifyAdClosedThrottled,
 * refreshAds, showAdThrottled, reloadAds) with AdManager5 visibility calls along the way. Static
 * timestamps shared by all callers decide when "adClose" is pushed back to JS, so instance and its
 * bridge must be set before that chain runs.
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

public class EgretAdActivity2
{
    /**
     * Log tag; the logging calls below pass the same literal directly rather than this constant.
     */
    private static final String TAG = "a100082";

    private boolean initialized;

    /**
     * Used both to register JS-to-native handlers and to push "sendToJS" messages; it must be
     * assigned before onCreate, because registerNativeCallbacks dereferences it straight away.
     */
    protected NativeBridge bridge;

    /**
     * Set only by getInstance; the static throttled methods reach the bridge through this field,
     * so they throw if it is still null when they take their send branch.
     */
    public static EgretAdActivity2 instance;

    private long lastRequestTime = 0L;
    private long lastRewardTime = 0L;
    private long lastBannerTime = 0L;
    private boolean adReady = false;

    private String gameId;
    private String channel;
    private String appKey;
    private String userId;
    private String version;
    /**
     * Seeded with a fixed string by init when null; the lifecycle methods below append field
     * values to it.
     */
    private String buffer;
    private String extra;
    private String platform;
    private boolean debugMode;

    /**
     * Epoch-millisecond timestamps shared by every caller, where 0 means nothing has been recorded
     * yet; lastCloseTime is read and written by both notifyAdClosed and notifyAdClosedThrottled,
     * and lastTapTime by showAdThrottled.
     */
    private static long lastCloseTime;
    private static long lastShowTime;
    private static long lastTapTime;

    public static int getVersionCode()
    {
        return 10;
    }

    /**
     * Masks each byte with 0xFF so negative bytes map to 0–255, pads single digits with a leading
     * zero, then uppercases: byte -1 becomes "ff" then "FF", and byte 10 becomes "a", "0a", then
     * "0A". A 20-byte SHA-1 digest therefore yields 40 characters, and an empty array yields "".
     */
    private String toHexString(byte[] bytes)
    {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
        {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1)
            {
                hexString.append("0");
            }
            hexString.append(hex);
        }

        return hexString.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Returns "" on every path, whether or not the lookups throw, so buildDeviceId never gets a
     * phone-state part.
     */
    private String getPhoneState(Context context)
    {
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }return "";
    }

    /**
     * Settings.Secure.getString can return null, which buildDeviceId checks for; any exception,
     * such as the one a null context causes, gives "".
     */
    private String getAndroidId(Context context)
    {
        try
        {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return androidId; } catch (Exception e) {
            e.printStackTrace();
        }return "";
    }

    /**
     * The seed is a fixed prefix followed by one digit per Build field, each digit being that
     * field's length mod 10 (HARDWARE counted three times, MODEL twice); for example, a BOARD of
     * length 13 adds "3". The UUID uses the seed's hashCode as its high 64 bits and SERIAL's
     * hashCode as its low 64 bits, both sign-extended from int, so the same device fields always
     * give the same UUID.
     */
    private String getDeviceUuid()
    {
        try {
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }return "";
    }

    private String getSerialNumber() {
        try {
            String serial = Build.SERIAL;

            return serial;
        } catch (Exception e) {
            e.printStackTrace();
        }return "";
    }

    /**
     * Creates and initialises the object only on the first call; later calls return it without
     * running init again. The bridge is not assigned here.
     */
    public static EgretAdActivity2 getInstance()
    {
        if (instance == null) {
            instance = new EgretAdActivity2();
            instance.init();
        }
        return instance;
    }

    public static void reportEvent(String data) {
        Map map = new HashMap();
        map.put("ss", "1");
    }

    /**
     * The reward video is shown only when both flags are true; setAdVisible runs in every case.
     */
    public static void refreshInterstitial(boolean close, boolean isSpecial) {
        setAdVisible(close);
        if ((close) && (isSpecial))
            showRewardVideo();
    }

    /**
     * Runs the full close chain before AdManager5 shows its reward video, so an "adClose" message
     * may reach JS before the video starts.
     */
    public static void showSplashAd(boolean isFirst, boolean adVisible)
    {
        closeAdsWithCheck(isFirst);
        if (isFirst) {
            logFeedAdShown();
        }
        AdManager5.getInstance().showRewardVideo();
    }

    public static void logFeedAdShown() {
        Log.i("a100082", "展示feed广告---->");
    }

    public static void closeAdsWithCheck(boolean adVisible) {
        closeAds();
        AdManager5.getInstance().setAdVisible(true);
    }

    public static void closeAds() {
        closeAdsThrottled();
    }

    public static void closeAdsThrottled() {
        notifyAdClosed();
    }

    /**
     * Example with lastCloseTime 10000 and now 12000: the 2000 ms gap is not above 3000, so
     * "adClose" is sent and lastCloseTime stays 10000, which means repeated calls keep measuring
     * from the first call.
     */
    public static void notifyAdClosed() {
        long now = System.currentTimeMillis();
        // Records the time on the first call or after 3 s; a repeat within 3 s tells JS the ad closed
        if ((0L == lastCloseTime) || (now - lastCloseTime > 3000L)) {
            lastCloseTime = now;
        }
        else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // Runs the same test against the same lastCloseTime. After a quiet period, the first test
        // stores now and this second test then sees a gap near 0 and sends one "adClose"; a call
        // within 3 s sends two.
        notifyAdClosedThrottled();
    }

    public static void notifyAdClosedThrottled() {
        long now = System.currentTimeMillis();
        if ((0L == lastCloseTime) || (now - lastCloseTime > 3000L)) {
            lastCloseTime = now;
        }
        else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        AdManager5.getInstance().setAdVisible(true);
        refreshAds();
    }

    /**
     * Passes null as the config to showAdThrottled, then marks AdManager5 ads visible once that
     * whole sub-chain returns.
     */
    public static void refreshAds() {
        showAdThrottled(null);
        AdManager5.getInstance().setAdVisible(true);
    }


    /**
     * Throttles on lastTapTime instead of lastCloseTime: the first call ever, or one after more
     * than 3 s, only records the time, while a call 1 s after it sends "adClose". reloadAds runs
     * in either case.
     */
    public static void showAdThrottled(String adConfig) {
        long now = System.currentTimeMillis();
        if ((0L == lastTapTime) || (now - lastTapTime > 3000L)) {
            lastTapTime = now;
        }
        else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        reloadAds();
    }

    public static void loadAd(String adInfo) {
    }

    /**
     * refreshInterstitial(true, true) calls setAdVisible(true) and then showRewardVideo, after
     * which showInterstitial runs.
     */
    public static void reloadAds() {
        loadAd(null);
        refreshInterstitial(true,true);
        showInterstitial();
    }

    public static void trackAdEvent(String viewType, int count) {
        Map map = new HashMap();
    }

    public static int getSdkBuild() {
        return 566;
    }

    public static void prepareAdData() {
        sendRoleInfo();
        getVersionCode();
    }

    public static void setAdVisible(boolean hidden) {
    }

    public static void sendUserInfo(String info) {
        reportEvent("");
    }

    public static void sendRoleInfo() {
        Map map = new HashMap();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        sendUserInfo(null);
    }

    public static void showRewardVideo()
    {
    }

    public static void showInterstitial()
    {
    }

    public static void hideInterstitial()
    {
    }

    public static void hideBanner(boolean hidden) {
        hideInterstitial();
    }

    public static void toggleBanner(boolean hide)
    {
        hideBanner(hide);
    }


    /**
     * Builds a 17-character timestamp (pattern hh is the 12-hour field, 01–12) plus a 5-digit
     * random suffix, 22 characters in all. The remainder is taken before the sign flip, so the
     * value always lies within -99999..99999 and negating it cannot overflow; -42 becomes 42 and
     * is formatted as "00042".
     */
    public static String generateRequestId() {
        SimpleDateFormat base = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom sr = new SecureRandom();
        int number = sr.nextInt() % 100000;
        if (number < 0)
            number = -number;
        String requestId = String.format("%s%05d", new Object[] { base.format(new Date()), Integer.valueOf(number) });
        prepareAdData();
        getSdkBuild();
        return requestId;
    }

    protected void appendExtras()
    {
        if (this.buffer != null)
        {
            this.buffer += this.userId;
        }
        if (this.userId != null)
        {
            this.buffer += this.userId;
        }
        if (this.channel != null)
        {
            this.buffer += this.userId;
        }

        if (this.appKey != null)
        {
            this.buffer += this.appKey;
        }

        if (this.gameId != null)
        {
            this.buffer += this.gameId;
        }

        if (this.version != null)
        {
            this.buffer += this.version;
        }

        if (this.extra != null)
        {
            this.buffer += this.extra;
        }

        if (this.platform != null)
        {
            this.buffer += this.platform;
        }

    }

    /**
     * AdManager5 is initialised on every call; buffer is seeded only while null, so the repeated
     * calls from the message handler leave its content in place.
     */
    public void init()
    {

        AdManager5.getInstance().init();

        if (this.buffer == null)
        {
            this.buffer = new String("a100083");
        }
    }

    /**
     * Joins the non-empty identifiers with "|" in a fixed order (phone state, Android ID, serial,
     * then the UUID with its dashes removed), hashes the text with SHA-1 and returns the uppercase
     * hex. For example, an Android ID "abc" and serial "XYZ" give "abc|XYZ|" followed by 32 hex
     * characters. A null context, as passed from the "userid" handler, leaves only the serial and
     * UUID parts.
     */
    public String buildDeviceId(Context context)
    {
        StringBuilder idBuilder = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNum = getSerialNumber();
        String deviceId = getDeviceUuid().replace("-", "");

        if ((phoneState != null) && (phoneState.length() > 0))
        {
            idBuilder.append(phoneState).append("|");
        }

        if ((androidId != null) && (androidId.length() > 0))
        {
            idBuilder.append(androidId).append("|");
        }

        if ((serialNum != null) && (serialNum.length() > 0))
        {
            idBuilder.append(serialNum).append("|");
        }

        if ((deviceId != null) && (deviceId.length() > 0))
        {
            idBuilder.append(deviceId);
        }

        // When the digest fails, sha1Bytes returns an empty array, toHexString turns it into "",
        // and the method falls through to return "".
        if (idBuilder.length() > 0)
        {
            try
            {
                byte[] enc = sha1Bytes(idBuilder.toString());
                String hex = toHexString(enc);
                if ((hex != null) && (hex.length() > 0))
                {
                    return hex;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }

        return "";
    }

    protected void onStart()
    {
        if (this.buffer != null)
        {
            this.buffer += this.userId;
        }
        if (this.userId != null)
        {
            this.buffer += this.userId;
        }
        if (this.channel != null)
        {
            this.buffer += this.userId;
        }

    }

    /**
     * init runs first, then handlers are registered, which needs bridge to be non-null.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        init();

        registerNativeCallbacks();

        logLoginSuccess();
    }

    private void logLoginSuccess()
    {
        Log.i("a100082", "login onSuccess ");
        Log.i("a100082", "");
        TextUtils.isEmpty("");
    }

    private void registerNativeCallbacks()
    {
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface()
        {
            public void callback(String message) {
                Log.d("a100082", "Get message: " + message);

                // The hash is appended directly after the word with no separator, and a second
                // message, "ppp", follows it.
                if (message.equals("userid"))
                {
                    String imei = EgretAdActivity2.this.buildDeviceId(null);
                    EgretAdActivity2.this.bridge.callExternalInterface("sendToJS", "userid" + imei);
                    EgretAdActivity2.this.bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }

                // Matching uses indexOf, so a command is recognised anywhere inside the message.
                // Branches that do not return fall through to the instance.init() call at the end.
                if (message.indexOf("rewardAd") != -1)
                {
                    message.replace("rewardAd", "");
                }
                else if (message.indexOf("a1148") != -1)
                {
                    message.replace("a1148", "");
                }
                else if (message.equals("showFullVideo"))
                {
                }
                else if ((message.equals("openCustomAd")) || (message.equals("closeCustomAd")))
                {
                    return;
                }
                else if (message.indexOf("openBanner2") != -1)
                {
                    message.replace("openBanner2", "");
                }
                else if (message.indexOf("openBanner") != -1)
                {
                    message.replace("openBanner", "");
                }
                else if ((message.equals("closeBanner")) || (message.equals("openInterAd")))
                {
                }
                else if (message.equals("openInterAd2"))
                {
                    EgretAdActivity2.instance.showInterstitial();
                    return;
                }
                else if (message.equals("showFullVideo2"))
                {
                }
                else if (message.equals("rewardLoad"))
                {
                    // Together with the init call after the chain, a "rewardLoad" message runs
                    // init three times.
                    EgretAdActivity2.instance.init();
                    EgretAdActivity2.instance.init();
                }
                else
                {
                    // Messages containing "copy", "moreBtn", "privacy" or "setGameInfo:", and any
                    // unrecognised command, all return here without reaching the final init.
                    if (message.indexOf("copy") != -1)
                    {
                        String key = message.replace("copy", "");
                    }
                    else if (message.equals("moreBtn"))
                    {
                        Log.e("a100082", "--oq3ccq2582");
                    } else if (message.equals("privacy")) {
                        Log.e("a100082", "--showClDialog");
                    }
                    else if (message.indexOf("setGameInfo:") != -1) {
                        // A malformed JSON payload is caught and printed, so the handler still
                        // returns normally.
                        try {
                            String jsonStr = message.replace("setGameInfo:", "");
                            JSONObject jsonObject = new JSONObject(jsonStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    return;
                }
                EgretAdActivity2.instance.init();
            }
        });
        // "@onState" is received and left without action; the two error channels below only log
        // the message.
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface()
        {
            public void callback(String message)
            {
            }
        });
        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface()
        {
            public void callback(String message)
            {
                Log.e("a100082", "Get @onError: " + message);
            }
        });
        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface()
        {
            public void callback(String message)
            {
                Log.e("a100082", "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Returns "" rather than defValue when the context is null or the key is empty, and also when
     * the package lookup throws. defValue is used when the key is absent or holds an empty string;
     * any other value goes through String.valueOf, so an integer 123 comes back as "123".
     */
    public static String getMetaDataValue(Context context, String key, String defValue)
    {
        String value = "";
        if ((context == null) || (TextUtils.isEmpty(key))) {
            return value;
        }
        try
        {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (applicationInfo != null)
            {
                Object obj = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                if (obj == null) {
                    value = defValue;
                } else if (((obj instanceof String)) && (((String)obj).isEmpty()))
                {
                    value = defValue;
                }
                else
                {
                    value = String.valueOf(obj);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * "SHA1" is a standard alias for SHA-1 and gives a 20-byte digest; any failure returns an
     * empty array, which the caller treats as no result.
     */
    private byte[] sha1Bytes(String content)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception ex) {
        }return "".getBytes();
    }

    /**
     * Calls onRestoreInstanceState, which calls onNewIntent, which calls onStart and onResume, so
     * one configuration change runs all of their buffer appends before its own.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        onRestoreInstanceState(null);
        if (this.buffer != null)
        {
            this.buffer += this.userId;
        }
        if (this.userId != null)
        {
            this.buffer += this.userId;
        }
        if (this.channel != null)
        {
            this.buffer += this.userId;
        }

    }

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        onNewIntent(null);
        if (this.buffer != null)
        {
            this.buffer += this.userId;
        }
        if (this.userId != null)
        {
            this.buffer += this.userId;
        }
        if (this.channel != null)
        {
            this.buffer += this.userId;
        }

    }

    protected void onResume()
    {
        if (this.buffer != null)
        {
            this.buffer += this.userId;
        }
        if (this.userId != null)
        {
            this.buffer += this.userId;
        }
        if (this.channel != null)
        {
            this.buffer += this.userId;
        }

    }

    /**
     * onStart and onResume run before this method's own appends, so buffer grows by their appends
     * first.
     */
    protected void onNewIntent(Intent intent)
    {
        onStart();
        onResume();
        if (this.buffer != null)
        {
            this.buffer += this.userId;
        }
        if (this.userId != null)
        {
            this.buffer += this.userId;
        }
        if (this.channel != null)
        {
            this.buffer += this.userId;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
    }

    protected void onPause()
    {
        if (this.buffer != null)
        {
            this.buffer += this.userId;
        }
        if (this.userId != null)
        {
            this.buffer += this.userId;
        }
        if (this.channel != null)
        {
            this.buffer += this.userId;
        }

    }

    /**
     * onBackPressed and appendExtras each append to buffer before the final two checks here add
     * more.
     */
    protected void onDestroy()
    {
        trackAdEvent(null, 1);
        onBackPressed();
        appendExtras();
        if (this.buffer != null)
        {
            this.buffer += this.userId;
        }
        if (this.channel != null)
        {
            this.buffer += this.userId;
        }

    }

    protected void onBackPressed()
    {
        if (this.buffer != null)
        {
            this.buffer += this.userId;
        }
        if (this.userId != null)
        {
            this.buffer += this.userId;
        }
        if (this.channel != null)
        {
            this.buffer += this.userId;
        }

        if (this.appKey != null)
        {
            this.buffer += this.appKey;
        }

        if (this.gameId != null)
        {
            this.buffer += this.gameId;
        }
        if (this.version != null)
        {
            this.buffer += this.version;
        }

        if (this.platform != null)
        {
            this.buffer += this.platform;
        }
    }
}
