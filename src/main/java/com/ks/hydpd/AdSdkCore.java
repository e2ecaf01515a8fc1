/*
 * Bridges messages from an Egret native player's JavaScript side to native ad handling, and builds
 * a hashed device key to send back. A single lazily created instance holds the runtime bridge and
 * a combinedInfo string, which the lifecycle-style methods keep lengthening by concatenating
 * configuration fields. The static close methods form one call chain, from closeAllAds down to
 * closeAllBanners, and some of its steps send "adClose" to JavaScript only when a timestamp was
 * recorded less than 3000 ms earlier. Those steps dereference instance.runtime, so getInstance
 * must have run and runtime must be set before any close method is called.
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

import com.ks.ads.AdBridgeBase;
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

public class AdSdkCore {
    private static final String LOG_TAG = "a1000151";
    /**
     * Set by getInstance; the static close methods and the sendToNative handler read it directly
     * rather than calling getInstance.
     */
    public static AdSdkCore instance = null;
    /**
     * Used both to register the JavaScript-facing handlers and to push "sendToJS" replies.
     */
    protected NativeBridge runtime;

    private String appId;
    private String channelId;
    private String userId;
    private String token;
    private String serverUrl;
    private String gameId;
    private String versionName;
    private boolean isLoggedIn;
    private boolean isShowing;
    private long startTime = 0;
    private long endTime = 0;
    private long pauseTime = 0;
    private boolean isReady;
    /**
     * Timestamps in milliseconds from System.currentTimeMillis, where zero means nothing recorded
     * yet; closeBanner uses this one, while closeRewardAd and closeAdOnce share lastAdCloseTime.
     */
    private static long lastCallbackTime;
    private static long lastAdCloseTime;
    private static long lastShowTime;
    /**
     * Stays null until initSdk seeds it; Java concatenation turns a null left side into the text
     * "null", so an append before initSdk starts the string with "null".
     */
    private String combinedInfo;
    public static int getVersion()
    {
        return 10;
    }

    // Pseudo device id built from the lengths of several build properties
    private String getDeviceUuid() {
        try
        {
            // The seed is the fixed prefix followed by eleven digits, each one a property length
            // modulo 10; for example, a BOARD of length 12 contributes the digit 2.
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // The int hash codes widen to long with sign extension, so a negative seed hash fills
            // the upper 32 bits of the most significant half with ones.
            UUID uuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached only when a step above throws; buildDeviceKey then leaves this part out.
        return "";
    }
    public static void reportStat(String event) {
        Map params = new HashMap();
        params.put("ss", "1");
    }
    /**
     * onAdReady runs only when both flags are true, as in the call from closeAllBanners.
     */
    public static void updateAdState(boolean show, boolean reload) {
        setAdFlag(show);
        if ((show) && (reload)) {
            onAdReady();
        }
    }
    public static void toggleAds(boolean show) {
        resetAds(show);
    }
    public static void resetAds(boolean show) {
        onAdHidden();
    }

    private String getSerialNumber()
    {
        String serial = "";
        try
        {
            serial = Build.SERIAL;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return serial;
    }
    public static void logFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }
    public static void prepareAdData()
    {
        reportRoleInfo();
        getVersion();
    }
    /**
     * Builds an order id from the current time as yyyyMMddhhmmssSSS (hh is the 12-hour clock) plus
     * a five-digit random suffix, 22 characters in all.
     */
    public static String generateOrderId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        Object rnd = new SecureRandom();
        Object value = Integer.valueOf(((SecureRandom)rnd).nextInt());
        int positive = 0;
        // Java's remainder keeps the sign of the dividend, so number lies in -99999..99999; for
        // example, -1234567 gives -34567, which becomes 34567, and negating it cannot overflow
        // because the magnitude is bounded.
        int number = ((Integer)value).intValue() % 100000;
        if (number < 0) {
            positive = -number;
        } else {
            positive = number;
        }

        Object[] args = new Object[2];
        args[0] = sdf.format(new Date());
        args[1] = Integer.valueOf(positive);
        // %05d zero-pads small values, so 42 becomes "00042".
        value = String.format("%s%05d", args);

        prepareAdData();
        getBuildNumber();
        return (String) value;
    }
    public static void setAdFlag(boolean show) {
    }
    public static int getBuildNumber() {
        return 566;
    }
    public static void onAdReady() {}

    public static void onAdHidden() {}

    public static void onAdClosed() {}
    /**
     * stopAds runs the whole close chain first (closeAds, closeInterstitial, closeRewardAd,
     * closeAdOnce, closeAdChain, closeBanner, closeAllBanners); only after that are the feed log
     * and onAdLoaded triggered.
     */
    public static void closeAllAds(boolean show, boolean reload) {
        stopAds(show);
        if ((show))
            logFeedAd();
        AdBridgeBase.getInstance().onAdLoaded();
    }
    public static void stopAds(boolean show) {
        closeAds();
        AdBridgeBase.getInstance().notifyStateChanged(true);
    }
    public static void closeAds()
    {
        closeInterstitial();
    }
    public static void closeInterstitial() {
        closeRewardAd();
    }
    public static void closeRewardAd() {
        long now = System.currentTimeMillis();
        // expired is 0 when the last close was at most 3000 ms ago; with a stored value of 10000
        // and now at 12500, "adClose" is sent and the timestamp stays put, while at 13500 the time
        // is recorded and nothing is sent.
        int expired = (lastAdCloseTime != 0) && (now - lastAdCloseTime <= 3000) ? 0 : 1;
        if (expired == 0)
        {
            instance.runtime.callExternalInterface("sendToJS", "adClose");
        }
        else
        {
            lastAdCloseTime = now;

        }
        // On a first call, the branch above has just stored now, so closeAdOnce finds a gap of
        // about 0 ms and sends "adClose" itself.
        closeAdOnce();
    }
    /**
     * Applies the same 3000 ms window to lastAdCloseTime, then notifies the bridge and continues
     * the chain.
     */
    public static void closeAdOnce() {
        long now = System.currentTimeMillis();
        int expired = (lastAdCloseTime != 0) && (now - lastAdCloseTime <= 3000) ? 0 : 1;
        if (expired == 0)
        {
            instance.runtime.callExternalInterface("sendToJS", "adClose");
        }
        else
        {
            lastAdCloseTime = now;

        }

        AdBridgeBase.getInstance().notifyStateChanged(true);
        closeAdChain();
    }
    public static void closeAdChain() {
        closeBanner(null);
        AdBridgeBase.getInstance().notifyStateChanged(true);
    }
    public static void closeBanner(String message) {
        long now = System.currentTimeMillis();
        int expired = 0;
        // Same window as the other close steps, written as its negation, but tracked in
        // lastCallbackTime, so a first call here only records the time.
        if ((lastCallbackTime == 0) || (now - lastCallbackTime > 3000))
            expired = 1;
        if (expired == 0)
        {
            instance.runtime.callExternalInterface("sendToJS", "adClose");
        }
        else
        {
            lastCallbackTime = now;

        }
        closeAllBanners();
    }
    public static void onBannerLoaded(String event) {}
    /**
     * Ends the chain; updateAdState(true, true) always reaches onAdReady from here.
     */
    public static void closeAllBanners() {
        onBannerLoaded(null);
        updateAdState(true, true);
        onAdClosed();
    }
    public static void logEvent(String event, int count) {
        Map params = new HashMap();
    }

    /**
     * With a null context, as in the userid handler, getContentResolver throws; the exception is
     * caught and the empty string is returned.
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
    private String getImei(Context context)
    {
        String imei = "";
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * The first call constructs the object and runs initSdk; later calls return the same object.
     */
    public static AdSdkCore getInstance() {
        if (instance == null) {
            instance = new AdSdkCore();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * Returns "" when context is null, the key is empty or the package lookup throws; otherwise it
     * returns the metadata value via String.valueOf, so an integer 5 becomes "5". An absent value
     * or empty string gives defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object obj = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                        defaultValue = String.valueOf(obj);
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
    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");
        TextUtils.isEmpty("");
    }
    public static void reportLogin(String event)
    {
        reportStat("");
    }

    /**
     * On any failure this returns an empty array, which bytesToHex turns into "", so
     * buildDeviceKey returns "".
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
        catch (Exception e)
        {
        }
        return "".getBytes();
    }
    public static  void reportRoleInfo()
    {
        HashMap roleData = new HashMap();
        roleData.put("roleId", "");
        roleData.put("roleName", "");
        roleData.put("roleLevel", "");
        roleData.put("areaId", "");
        roleData.put("areaName", "");
        roleData.put("chapter", "");
        roleData.put("combatValue", "");
        roleData.put("pointValue", "");
        reportLogin(null);
    }
    /**
     * Each non-null check appends a field, and the first three checks all append appId; with
     * combinedInfo "a1000152", appId "x", channelId "c" and every other field null, the result is
     * "a1000152xxx".
     */
    protected void appendAllFields() {
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
        if (userId != null)
            combinedInfo += userId;
        if (serverUrl != null)
            combinedInfo += serverUrl;
        if (token != null)
            combinedInfo += token;
        if (gameId != null)
            combinedInfo += gameId;
        if (versionName != null) {
            combinedInfo += versionName;
        }
    }

    private void registerNativeCallbacks() {
        // "userid" is answered with the device key, then "ppp"; the other recognised ad messages
        // fall through to the initSdk call at the end of the handler.
        runtime.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(AdSdkCore.LOG_TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    String deviceId = AdSdkCore.this.buildDeviceKey(null);
                    AdSdkCore.this.runtime.callExternalInterface("sendToJS", "userid" + deviceId);
                    AdSdkCore.this.runtime.callExternalInterface("sendToJS", "ppp");
                } else {
                    // Containment checks come before the exact-match branches, so any message
                    // containing either substring takes this branch, even one that also equals a
                    // later name.
                    if ((message.indexOf("rewardAd") != -1) || (message.indexOf("a1148") != -1)) {
                        message.replace((message.indexOf("rewardAd") != -1) ? "rewardAd" : "a1148", "");
                    } else if (message.equals("showFullVideo")) {
                    } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                        return;
                    } else if ((message.indexOf("openBanner2") != -1) || (message.indexOf("openBanner") != -1)) {
                        message.replace((message.indexOf("openBanner2") != -1) ? "openBanner2" : "openBanner", "");
                    } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    } else if (message.equals("openInterAd2")) {
                        AdSdkCore.instance.onAdClosed();
                        return;
                    } else if (message.equals("showFullVideo2")) {
                    } else if (message.equals("rewardLoad")) {
                        // With the initSdk call after the chain, "rewardLoad" runs initSdk three
                        // times; only the first of those can seed combinedInfo, because initSdk
                        // checks it for null.
                        AdSdkCore.instance.initSdk();
                        AdSdkCore.instance.initSdk();
                    } else {
                        if (message.indexOf("copy") != -1) {
                            message.replace("copy", "");
                        } else if (message.equals("moreBtn")) {
                            Log.e(AdSdkCore.LOG_TAG, "--oq3ccq25151");
                        } else if (message.equals("privacy")) {
                            Log.e(AdSdkCore.LOG_TAG, "--showClDialog");
                        } else if (message.indexOf("setGameInfo:") != -1) {
                            try {
                                String jsonStr = message.replace("setGameInfo:", "");
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        // Messages that match none of the names above, and those handled in this
                        // inner block, return here without calling initSdk.
                        return;
                    }
                    // Reached for the reward, full-video, banner and interstitial messages and for
                    // "rewardLoad"; the custom-ad messages and "openInterAd2" return before it.
                    AdSdkCore.instance.initSdk();
                }
            }

        });

        // State notifications are accepted and ignored; the two error channels below are only
        // logged.
        runtime.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) { }
        });

        runtime.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(AdSdkCore.LOG_TAG, "Get @onError: " + message);
            }
        });

        runtime.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(AdSdkCore.LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }
    /**
     * Runs onNewIntentInfo, and through it appendBaseInfo and appendExtraInfo, before its own
     * appends; with combinedInfo set, appId "x" and channelId null, one call adds eight copies of
     * "x".
     */
    public void onCreateInfo(Bundle state) {
        onNewIntentInfo(null);
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
    }



    /**
     * Each call lengthens combinedInfo further, since nothing here resets it.
     */
    protected void onNewIntentInfo(Intent intent) {
        appendBaseInfo();
        appendExtraInfo();
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
    }



    protected void appendBaseInfo() {
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
    }

    protected void appendExtraInfo() {
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) { }
    /**
     * Joins the non-empty identifiers, placing "|" after each of the first three, for example
     * "abc|S1|" plus the 32-character UUID without dashes. It then hashes the text with SHA-1 into
     * 40 uppercase hex characters, and returns "" if the text or the hash is empty.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder builder = new StringBuilder();
        String deviceId = getImei(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        String genDeviceId = getDeviceUuid().replace("-", "");
        if ((deviceId != null) && (deviceId.length() > 0)) {
            builder.append(deviceId);
            builder.append("|");
        }
        if ((androidId != null) && (androidId.length() > 0)) {
            builder.append(androidId);
            builder.append("|");
        }
        if ((serialNumber != null) && (serialNumber.length() > 0)) {
            builder.append(serialNumber);
            builder.append("|");
        }
        if ((genDeviceId != null) && (genDeviceId.length() > 0)) {
            builder.append(genDeviceId);
        }
        if (builder.length() > 0) {
            try {
                String hash = bytesToHex(sha1(builder.toString()));
                if ((hash != null) && (hash.length() > 0)) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // The mask maps the signed byte into 0..255, so -1 becomes "ff" and 10 becomes "a",
            // which the check below pads to "0a".
            Object hex = Integer.toHexString(bytes[i] & 0xFF);
            if (((String) hex).length() == 1) {
                builder.append("0");
            }
            builder.append((String) hex);
        }
        // Only the letters a to f change case here, so the output is the same in any locale.
        return builder.toString().toUpperCase(Locale.CHINA);
    }
    public void onPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] results) { }
    /**
     * The bridge init runs on every call, while combinedInfo is seeded only while it is null, so
     * later calls keep what has been appended.
     */
    public void initSdk() {
        AdBridgeBase.getInstance().init();
        if (combinedInfo == null) {
            combinedInfo = new String("a1000152");
        }
    }

    /**
     * Runs the whole onCreateInfo chain and then appends again, adding ten copies of appId per
     * call under the same conditions as onCreateInfo.
     */
    public void onConfigChanged(Configuration newConfig) {
        onCreateInfo(null);
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
    }
    /**
     * registerNativeCallbacks dereferences runtime, so runtime must be set before this is called.
     */
    protected void initAll(Bundle savedState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }



    protected void appendStartInfo() {
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
    }

    /**
     * Runs appendPauseInfo, then appendAllFields, then two more checks, so a single call appends
     * appId several times over.
     */
    protected void appendResumeInfo() {
        logEvent(null, 1);
        appendPauseInfo();
        appendAllFields();
        if (combinedInfo != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
    }

    /**
     * Appends the same fields as appendAllFields except gameId.
     */
    protected void appendPauseInfo() {
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
        if (userId != null)
            combinedInfo += userId;
        if (serverUrl != null)
            combinedInfo += serverUrl;
        if (token != null)
            combinedInfo += token;
        if (versionName != null)
            combinedInfo += versionName;
    }


}
