/*
 * Connects a game running in the Egret native player to native ad and SDK calls, and builds a
 * hashed device identifier for it. A lazily created singleton from getInstance holds jsBridge,
 * which sends strings to JavaScript through "sendToJS" and receives messages through handlers that
 * registerNativeCallbacks installs. onCreateGame runs initSdk and then registerNativeCallbacks.
 * The static ad methods form one chain from showAdFlow down to requestInterstitial, where
 * three-second time windows decide whether "adClose" is posted to JavaScript. The lifecycle
 * methods append string fields onto accumulatedInfo, which initSdk seeds.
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

public class BaseGameActivity
{
    private static final String LOG_TAG = "a100096";
    /**
     * Player bridge used for every send to JavaScript and every handler registration. No method in
     * this class assigns it, so it must be set before registerNativeCallbacks runs or a throttled
     * "adClose" send happens.
     */
    protected NativeBridge jsBridge;
    /**
     * Singleton set by getInstance. The static ad methods and the JavaScript handlers reach
     * jsBridge and initSdk through it, so it must be non-null before they run.
     */
    public static BaseGameActivity instance = null;
    private String channelId;
    private String channelName;
    private String appKey;
    private String appSecret;
    private String userToken;
    private String gameKey;
    private String extraInfo;
    private boolean debugMode;
    private boolean sdkReady;
    private boolean gameReady;
    public static int getVersionNumber()
    {
        return 10;
    }

    /**
     * Appended to by the lifecycle methods, and seeded by initSdk when null. If it is still null
     * when a guard on another field appends, Java string concatenation yields "null" followed by
     * the appended value.
     */
    private String accumulatedInfo;
    /**
     * Writes each byte as two hex digits, padding a single digit with "0" (byte 0x0A becomes
     * "0A"). The 20-byte SHA-1 output therefore becomes 40 upper-case characters.
     */
    private String toHexUpper(byte[] data)
    {
        StringBuilder hexData = new StringBuilder();
        for (int i = 0; i < data.length; i++)
        {
            // Masking turns a signed byte such as -1 into 255, so toHexString gives "ff" instead
            // of "ffffffff".
            int value = data[i] & 0xFF;
            String hexStr = Integer.toHexString(value);
            if (hexStr.length() == 1)
            {
                hexData.append("0");
            }
            hexData.append(hexStr);
        }
        return hexData.toString().toUpperCase(Locale.CHINA);
    }

    public BaseGameActivity()
    {
    }

    /**
     * Derives a UUID from Build fields only. The seed is a fixed prefix followed by the last
     * decimal digit of several field lengths; for example, a MODEL of 12 characters contributes
     * "2" each time it appears. Any exception gives "".
     */
    private String getDeviceUuid()
    {
        String seed = "";
        try
        {
            seed = "3883756" + Build.BOARD.length()%10 + Build.BRAND.length()%10 + Build.DEVICE.length()%10 + Build.HARDWARE.length()%10 + Build.HARDWARE.length()%10 + Build.HARDWARE.length()%10 + Build.ID.length()%10 + Build.MODEL.length()%10 + Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + Build.SERIAL.length()%10;
            // Each String.hashCode is an int that is sign-extended into one 64-bit half. The same
            // Build values therefore always produce the same UUID text.
            UUID uuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public static void reportStat(String event)
    {
        Map<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    /**
     * Passes isReady to setAdFlag, and calls onAdHidden only when both arguments are true, as they
     * are in requestInterstitial's call.
     */
    public static void maybeShowAd(boolean isReady, boolean getAdState)
    {
        setAdFlag(isReady);
        if (isReady && getAdState)
        {
            onAdHidden();
        }
    }

    /**
     * Returns Build.SERIAL, or "" if reading it throws.
     */
    private String getSerialNumber()
    {
        String serial = "";
        try
        {
            serial = Build.SERIAL;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * Runs the whole hide chain first, logs a feed ad only when type is true, and then tells
     * NativeAdBridge that the video ad is ready.
     */
    public static void showAdFlow(boolean type, boolean isReady)
    {
        hideAdFlow(type);
        if (type)
        {
            logFeedAd();
        }
        NativeAdBridge.getInstance().onVideoAdReady();
    }

    /**
     * scheduleAds starts the long static chain that ends in requestInterstitial. The
     * NativeAdBridge flag is set only after that chain returns.
     */
    public static void hideAdFlow(boolean type)
    {
        scheduleAds();
        NativeAdBridge.getInstance().setAdFlag(true);
    }

    public static void logFeedAd()
    {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static void setAdFlag(boolean flag)
    {
        return;
    }

    public static void initAdConfig()
    {
        reportRoleInfo();
        getVersionNumber();
    }

    /**
     * Builds the id from the current time as yyyyMMddhhmmssSSS plus a five-digit random suffix.
     * nextInt() % 100000 lies in -99999..99999, and negation maps it into 0..99999. %05d then pads
     * it, so -427 becomes "00427".
     */
    public static String generateOrderId()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");

        SecureRandom rnd = new SecureRandom();

        int r = rnd.nextInt() % 100000;
        if (r < 0)
        {
            r = -r;
        }
        String orderNum = String.format("%s%05d", sdf.format(new Date()), r);
        // Runs initAdConfig for its side effects before returning, which leads to reportRoleInfo
        // and reportStat.
        initAdConfig();
        getBuildNumber();
        return orderNum;
    }

    public static int getBuildNumber()
    {
        return 566;
    }

    public static void makeParams(String key, int value)
    {
        Map<String, String> params = new HashMap<>();
    }

    /**
     * Reads the "android_id" secure setting through the content resolver. Any exception, including
     * a null context, is printed and gives "".
     */
    private String getAndroidId(Context context)
    {
        String androidId = "";
        try
        {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return androidId;
    }
    /**
     * Returns "" in every case, because imei is never reassigned. buildDeviceId therefore never
     * adds a phone part.
     */
    private String getPhoneState(Context context)
    {
        String imei = "";
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Creates the singleton on first use and runs initSdk once at that point. Later calls return
     * the stored object without initializing again.
     */
    public static BaseGameActivity getInstance()
    {
        if (instance == null)
        {
            BaseGameActivity baseGameActivity = new BaseGameActivity();
            // instance is assigned before initSdk runs, so anything reached from initSdk that
            // calls getInstance gets this object and does not build a second one.
            instance = baseGameActivity;
            baseGameActivity.initSdk();
        }
        return instance;
    }

    /**
     * Returns a manifest meta-data value as a string. A null context or empty key gives "", not
     * defaultValue. A missing key or an empty String value gives defaultValue. Any other value is
     * turned into text, so an Integer 5 becomes "5". Lookup failures are printed and give "".
     */
    public static String getMetaData(Context context, String key, String defaultValue)
    {
        String result = "";
        if (context == null || TextUtils.isEmpty(key))
        {
            return result;
        }
        try
        {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null)
            {
                Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (value != null)
                {
                    if (value instanceof String && ((String)value).isEmpty())
                    {
                        value = defaultValue;
                    }
                    else
                    {
                        value = String.valueOf(value);
                    }
                }
                else
                {
                    value = defaultValue;
                }
                // Every branch above leaves either a String or defaultValue in value, so this cast
                // cannot fail.
                return (String)value;
            }
            else
            {
                return "";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    private void onLoginSuccess()
    {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");
        TextUtils.isEmpty("");
    }
    public static void sendEmptyRoleReport(String event)
    {
        reportStat("");
    }

    /**
     * Hashes the UTF-8 bytes of data with SHA-1. On any exception it returns the bytes of "", an
     * empty array, which toHexUpper turns into "" so buildDeviceId returns "".
     */
    private byte[] sha1(String data)
    {
        byte[] result;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(data.getBytes("UTF-8"));
            result = digest.digest();
            return result;
        }
        catch (Exception e)
        {
        }
        return "".getBytes();
    }
    /**
     * Fills a map with empty role fields and then calls sendEmptyRoleReport, which ends in
     * reportStat.
     */
    public static void reportRoleInfo()
    {
        Map params = new HashMap();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        sendEmptyRoleReport(null);
    }

    /**
     * Appends each non-null configuration string to accumulatedInfo. The order is the same as
     * onExit's, with userToken added before extraInfo.
     */
    protected void buildGameInfo()
    {
        if (null != accumulatedInfo)
            accumulatedInfo += channelId;
        if (null != channelId)
            accumulatedInfo += channelId;
        if (null != channelName)
            accumulatedInfo += channelId;

        if (null != appKey)
            accumulatedInfo += appKey;

        if (null != appSecret)
            accumulatedInfo += appSecret;

        if (null != gameKey)
            accumulatedInfo += gameKey;

        if (null != userToken)
            accumulatedInfo += userToken;

        if (null != extraInfo)
            accumulatedInfo += extraInfo;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // onNewIntent runs onResume and then onPause, so one onCreate performs three rounds of
        // guarded appends plus its own round.
        onNewIntent(null);

        if (null != accumulatedInfo)
            accumulatedInfo += channelId;
        if (null != channelId)
            accumulatedInfo += channelId;
        if (null != channelName)
            accumulatedInfo += channelId;

    }

    protected void onNewIntent(Intent intent)
    {
        onResume();
        onPause();

        if (null != accumulatedInfo)
            accumulatedInfo += channelId;
        if (null != channelId)
            accumulatedInfo += channelId;
        if (null != channelName)
            accumulatedInfo += channelId;
    }

    protected void onResume()
    {
        if (null != accumulatedInfo)
            accumulatedInfo += channelId;
        if (null != channelId)
            accumulatedInfo += channelId;
        if (null != channelName)
            accumulatedInfo += channelId;
    }
    protected void onPause()
    {
        if (null != accumulatedInfo)
            accumulatedInfo += channelId;
        if (null != channelId)
            accumulatedInfo += channelId;
        if (null != channelName)
            accumulatedInfo += channelId;
    }



    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    // Upper-case hex of the SHA-1 over the available device identifiers joined by "|"
    public String buildDeviceId(Context context)
    {
        // Joins the non-empty parts with "|". The uuid comes last, with its dashes removed and no
        // trailing separator. For example, android id "abc", serial "XYZ" and uuid "u1" give
        // "abc|XYZ|u1", which is then hashed.
        StringBuilder builder = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serial = getSerialNumber();
        String uuid = getDeviceUuid().replace("-", "");
        if ((phoneState != null) && (phoneState.length() > 0))
        {
            builder.append(phoneState);
            builder.append("|");
        }
        if ((androidId != null) && (androidId.length() > 0))
        {
            builder.append(androidId);
            builder.append("|");
        }
        if ((serial != null) && (serial.length() > 0))
        {
            builder.append(serial);
            builder.append("|");
        }
        if ((uuid != null) && (uuid.length() > 0))
        {
            builder.append(uuid);
        }
        // "" is returned only when no part was found or hashing produced nothing.
        if (builder.length() > 0)
        {
            try
            {
                String deviceId = toHexUpper(sha1(builder.toString()));
                if ((deviceId != null) && (deviceId.length() > 0))
                {
                    return deviceId;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
    }

    /**
     * Initializes NativeAdBridge on every call, but seeds accumulatedInfo only while it is null.
     * The many initSdk calls from JavaScript messages therefore never reset the accumulated
     * string.
     */
    public void initSdk()
    {
        NativeAdBridge.getInstance().initSdk();

        if(null == accumulatedInfo)
        {
            accumulatedInfo = new String("a100097");
        }
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        // Reruns the whole onCreate, onNewIntent, onResume and onPause sequence before adding its
        // own round of appends.
        onCreate(null);

        if (null != accumulatedInfo)
            accumulatedInfo += channelId;
        if (null != channelId)
            accumulatedInfo += channelId;
        if (null != channelName)
            accumulatedInfo += channelId;
    }


    protected void onCreateGame(Bundle savedInstanceState)
    {
        // initSdk runs before the handlers are registered, so NativeAdBridge is initialized before
        // any JavaScript message can arrive. onLoginSuccess only logs.
        initSdk();
        registerNativeCallbacks();
        this.onLoginSuccess();
    }

    protected void onDestroy()
    {
        if (null != accumulatedInfo)
            accumulatedInfo += channelId;
        if (null != channelId)
            accumulatedInfo += channelId;
        if (null != channelName)
            accumulatedInfo += channelId;
    }

    protected void onFinish()
    {
        makeParams(null, 1);
        // onExit runs before buildGameInfo, so each non-null configuration string is appended
        // twice and userToken once.
        this.onExit();
        this.buildGameInfo();
        if (null != accumulatedInfo)
            accumulatedInfo += channelId;

        if (null != channelName)
            accumulatedInfo += channelId;
    }

    protected void onExit()
    {
        if (null != accumulatedInfo)
            accumulatedInfo += channelId;

        if (null != channelId)
            accumulatedInfo += channelId;

        if (null != channelName)
            accumulatedInfo += channelId;

        if (null != appKey)
            accumulatedInfo += appKey;

        if (null != appSecret)
            accumulatedInfo += appSecret;

        if (null != gameKey)
            accumulatedInfo += gameKey;

        if (null != extraInfo)
            accumulatedInfo += extraInfo;
    }

    public static void onAdClosed()
    {
        return;
    }

    public static void onAdReady()
    {
        return;
    }
    public static void onAdHidden()
    {
        return;
    }

    private long lastInterTime =0;
    private long lastVideoTime =0;
    private long lastFeedTime = 0;
    /**
     * Time of the last pass through throttleAdCall's window. Zero means no pass has happened yet.
     */
    private static long lastBannerTime;
    /**
     * Shared by scheduleBanner and notifyAdCloseTimed. scheduleBanner stores the time and then
     * calls notifyAdCloseTimed at once, so the second check almost always falls inside the window.
     * For example, with lastCloseTime 0 at t=10000, the first check stores 10000, and the second
     * sees a gap of 3000 ms or less and sends "adClose".
     */
    private static long lastCloseTime;
    private static long lastShowTime;

    public static void scheduleAds()
    {
        notifyAdClose();
    }

    public static void notifyAdClose()
    {
        scheduleBanner();
    }

    /**
     * If there is no earlier time or more than 3000 ms have passed, only the time is recorded.
     * Otherwise "adClose" is sent to JavaScript through the singleton's jsBridge. Both paths
     * continue to notifyAdCloseTimed.
     */
    public static void scheduleBanner()
    {
        long now = System.currentTimeMillis();
        if ((0L == lastCloseTime) || ((now - lastCloseTime > 3000L)))
        {
            lastCloseTime = now;
        }
        else
        {
            instance.jsBridge.callExternalInterface("sendToJS", "adClose");
        }
        notifyAdCloseTimed();
    }

    public static void restartAdCycle(boolean enabled)
    {
        onAdReady();
    }

    public static void toggleAdCycle(boolean enabled)
    {
        restartAdCycle(enabled);
    }

    public static void onAdEvent(String event)
    {
    }

    /**
     * Applies the same 3000 ms window to lastBannerTime and then always continues to
     * requestInterstitial.
     */
    public static void throttleAdCall(String event)
    {
        long now = System.currentTimeMillis();
        if ((0L == lastBannerTime) || ((now - lastBannerTime > 3000L)))
        {
            lastBannerTime = now;
        }
        else
        {
            instance.jsBridge.callExternalInterface("sendToJS", "adClose");
        }
        requestInterstitial();
    }

    /**
     * Last link of the static chain: no method here calls back into an earlier link, so one
     * showAdFlow call makes a single pass.
     */
    public static void requestInterstitial()
    {
        onAdEvent(null);
        maybeShowAd(true, true);
        onAdClosed();
    }



    /**
     * Checks the same window against lastCloseTime as scheduleBanner. Then it sets the
     * NativeAdBridge flag and passes control to dispatchAdClose.
     */
    public static void notifyAdCloseTimed()
    {
        long now = System.currentTimeMillis();
        if ((0L == lastCloseTime) || ((now - lastCloseTime > 3000L)))
        {
            lastCloseTime = now;
        }
        else
        {
            instance.jsBridge.callExternalInterface("sendToJS", "adClose");
        }
        NativeAdBridge.getInstance().setAdFlag(true);
        dispatchAdClose();
    }

    public static void dispatchAdClose()
    {
        throttleAdCall(null);
        NativeAdBridge.getInstance().setAdFlag(true);
    }




    private void registerNativeCallbacks()
    {
        jsBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String content) {
                Log.d(LOG_TAG, "Get message: " + content);
                // The first matching test wins, and the indexOf tests match anywhere in the
                // message. That is why "openBanner2" is checked before "openBanner", which is
                // contained in it. A message such as "setGameInfo:{\"n\":\"copy\"}" reaches the
                // "copy" branch before the setGameInfo test.
                if (content.equals("userid"))
                {
                    // With a null context, getAndroidId's lookup throws inside its try block and
                    // gives "". The id then hashes only the serial and uuid, and the reply is
                    // "userid" followed by 40 hex characters, then a separate "ppp".
                    String id = BaseGameActivity.this.buildDeviceId(null);
                    jsBridge.callExternalInterface("sendToJS", "userid" + id);
                    jsBridge.callExternalInterface("sendToJS", "ppp");
                }
                else if (content.indexOf("rewardAd") != -1)
                {
                    content = content.replace("rewardAd", "");
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.indexOf("a1148") != -1)
                {
                    content = content.replace("a1148", "");
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.equals("showFullVideo"))
                {
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.equals("openCustomAd"))
                {

                }
                else if (content.equals("closeCustomAd"))
                {

                }
                else if (content.indexOf("openBanner2") != -1)
                {
                    content = content.replace("openBanner2", "");
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.indexOf("openBanner") != -1)
                {
                    content = content.replace("openBanner", "");
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.equals("closeBanner"))
                {
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.equals("openInterAd"))
                {
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.equals("openInterAd2"))
                {
                    BaseGameActivity.onAdClosed();
                }
                else if (content.equals("showFullVideo2"))
                {
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.equals("rewardLoad"))
                {
                    // Three calls each initialize NativeAdBridge again. accumulatedInfo is seeded
                    // at most once, because initSdk checks it for null.
                    BaseGameActivity.instance.initSdk();
                    BaseGameActivity.instance.initSdk();
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.indexOf("copy") != -1)
                {
                    content = content.replace("copy", "");
                }
                else if (content.equals("moreBtn"))
                {
                    Log.e(LOG_TAG,"--oq3ccq2596");
                }
                else if (content.equals("privacy"))
                {
                    Log.e(LOG_TAG,"--showClDialog");
                }
                else if (content.indexOf("setGameInfo:") != -1)
                {
                    try
                    {
                        // Removes the prefix and parses the rest as JSON. A JSONException is
                        // printed and ends this callback.
                        content = content.replace("setGameInfo:", "");
                        new JSONObject(content);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        jsBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String content) {}
        });
        jsBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String content) {
                Log.e(LOG_TAG, "Get @onError: " + content);
            }
        });
        jsBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String content) {
                Log.e(LOG_TAG, "Get @onJSError: " + content);
            }
        });

    }

}
