/*
 * Relays messages from an Egret native player's scripts to a native ad manager, and builds a
 * hashed device identifier from build and settings data. The "sendToNative" callback routes each
 * message by exact or substring match. Most ad requests call init, and "userid" sends back the
 * hashed ID through "sendToJS". The static close methods form one chain from closeAllAds to
 * reloadAllAds, throttled by two shared timestamps, and they read instance.bridge, so instance and
 * its bridge must be set before they run. The lifecycle hooks append the app fields to deviceInfo
 * by string concatenation.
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

public class AdBridge5 {
    /**
     * init seeds this when it is null, and the hooks then grow it. If it is still null when
     * appended to, Java concatenation writes the text "null" before the appended value.
     */
    private String deviceInfo;
    protected NativeBridge bridge;
    private boolean adLoaded;
    private boolean adClosed;
    private boolean initialized;
    private long lastLoadTime = 0;
    private long lastShowTime = 0;
    private long lastClickTime = 0;
    private static final String TAG = "a1000169";
    /**
     * getInstance sets this. The static close methods dereference instance.bridge, so calling them
     * before both are set throws NullPointerException.
     */
    public static AdBridge5 instance;
    private String imei;
    /**
     * Shared by sendCloseEventOnce and sendCloseEventThenHide; zero means no close has been
     * recorded.
     */
    private static long lastCloseTime;
    private static long lastTime;
    private String versionName;
    /**
     * Read and written only by sendCloseEventByRewardTime, so its throttle runs apart from
     * lastCloseTime's.
     */
    private static long lastBannerTime;
    private String osVersion;
    private String appId;
    private String deviceModel;
    private String channelId;
    private String packageName;


    // Each byte's hex digits are written twice.
    private String toHex(byte[] bytes)
    {
        String result = "";
        for (int i = 0; i < bytes.length; i++)
        {
            // The 0xFF mask maps a negative byte to 0–255, so -1 becomes "ff" rather than
            // "ffffffff".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1)
            {
                result = result + "0";
            }
            // Example: bytes {0x0A, 0xAB} give "0" + "aa", then "abab", which is "0AAABAB" after
            // uppercasing. A byte below 0x10 yields three characters and any other yields four, so
            // a 20-byte digest yields 60 to 80 characters.
            result = result + hex + hex;
        }
        return result.toUpperCase(Locale.CHINA);
    }


    public static int getProtocolVersion() {
        return 10;
    }

    private String getDeviceUuid()
    {
        try
        {
        // The string is the prefix followed by one digit (length mod 10) per listed field, in
        // order. A BOARD of "msm8998" contributes 7, and a field listed more than once repeats its
        // digit.
        String[] infos = {
                "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                        Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 +
                        Build.HARDWARE .length() % 10 + Build.HARDWARE .length() % 10 +
                        Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL .length() % 10 +
                        Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10 };

            String sn = Build.SERIAL;
            // The high 64 bits come from the sign-extended hashCode of that string and the low 64
            // bits from the serial's hashCode. The result depends only on build fields, so
            // repeated calls on one device return the same UUID.
            UUID deviceUuid = new UUID(infos[0].hashCode(), sn.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception. buildDeviceId treats the empty result as an absent
        // part.
        return "";
    }



    public static void recordStat(String MsgType) {
        HashMap params = new HashMap();
        params.put("ss", "1");
    }

    public static void handleAdResult(boolean visibility, boolean reload) {
        notifyStatus(visibility);
        if ((reload) && (visibility)) {
            onRewardDone();
        }
    }



    public static void refreshState(boolean visibility) {
        resetState(visibility);
    }

    public static void resetState(boolean visibility) {
        onBannerDone();
    }



    private String getSerial()
    {
        try
        {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logAdShow()
    {
        Log.i("a1000169", "展示feed广告---->");
    }

    public static void prepareReport() {
        reportRoleData();
        getProtocolVersion();
    }

    public static String createRequestId() {
        // "hh" is the 12-hour clock, so 01:00 and 13:00 produce the same digits.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMddhhmmssSSS");
        SecureRandom secureRandom = new SecureRandom();
        int rand = secureRandom.nextInt();
        // Java's % keeps the sign of rand, so number lies in -99999..99999 before negation and in
        // 0..99999 after. Example: rand -1234567 gives -34567, then 34567.
        int number = rand % 100000;
        if (number < 0) {
            number = -number;
        }
        // %05d pads to five digits, so 42 becomes "00042" and the ID is 17 time digits followed by
        // 5 random digits.
        String requestId = String.format("%s%05d", new Object[]{sdf.format(new Date()),
                Integer.valueOf(number)});

        // Runs reportRoleData, and through it reportStat and recordStat, before the ID is
        // returned.
        prepareReport();

        getSdkVersionCode();
        return requestId;
    }


    public static int getSdkVersionCode() {
        return 566;
    }


    public static void notifyStatus(boolean visibility) {
    }

    private void registerNativeCallbacks()
    {
        // Order matters here. Substring checks run before later exact matches, so any message
        // containing "rewardAd" or "a1148" reaches init whatever else it contains.
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message) {
                Log.d(AdBridge5.TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    // With a null context, getPhoneState and getAndroidId both throw inside their
                    // try blocks and return "". The ID then rests on the serial and getDeviceUuid.
                    String uid = AdBridge5.this.buildDeviceId(null);
                    // The hash follows "userid" with no separator, and a separate "ppp" message is
                    // sent after it.
                    AdBridge5.this.bridge.callExternalInterface("sendToJS", "userid" + uid);
                    AdBridge5.this.bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1)
                {
                    message.replace("rewardAd", "");
                    AdBridge5.instance.init();
                } else if (message.indexOf("a1148") != -1)
                {
                    message.replace("a1148", "");
                    AdBridge5.instance.init();
                } else if (message.equals("showFullVideo"))
                {
                    AdBridge5.instance.init();
                } else if ((!message.equals("openCustomAd")) && (!message.equals("closeCustomAd"))) {
                    // "openBanner2" must be tested before "openBanner", because every message
                    // containing the first also contains the second.
                    if (message.indexOf("openBanner2") != -1)
                    {
                        message.replace("openBanner2", "");
                        AdBridge5.instance.init();
                    } else if (message.indexOf("openBanner") != -1)
                    {
                        message.replace("openBanner", "");
                        AdBridge5.instance.init();
                    } else
                    {
                        if (message.equals("closeBanner") || message.equals("openInterAd"))
                        {
                            AdBridge5.instance.init();
                        }
                        else if (message.equals("openInterAd2"))
                        {
                            AdBridge5.onInterstitialDone();
                        } else if (message.equals("showFullVideo2"))
                        {
                            AdBridge5.instance.init();
                        }
                        else if (message.equals("rewardLoad")) {
                            AdBridge5.instance.init();
                            AdBridge5.instance.init();
                            AdBridge5.instance.init();
                        } else if (message.indexOf("copy") != -1)
                        {
                            message.replace("copy", "");
                        } else if (message.equals("moreBtn"))
                        {

                            Log.e(AdBridge5.TAG, "--oq3ccq25169");
                        } else if (message.equals("privacy"))
                        {

                            Log.e(AdBridge5.TAG, "--showClDialog");
                        } else if (message.indexOf("setGameInfo:") != -1)
                        {
                            try {
                                // Only the text after the prefix is parsed. Malformed JSON throws
                                // JSONException, which is printed and otherwise ignored.
                                String gameInfo = message.replace("setGameInfo:", "");
                                new JSONObject(gameInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message) {
            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message) {
                Log.e(AdBridge5.TAG, "Get @onError: " + message);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message) {
                Log.e(AdBridge5.TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void onRewardDone()
    {
    }

    public static void onBannerDone() {
    }

    public static void onInterstitialDone() {
    }


    /**
     * Each static method in the chain calls the next: hideBannerAds, refreshAds, reloadAds,
     * sendCloseEventOnce, sendCloseEventThenHide, hideAllAds, sendCloseEventByRewardTime,
     * reloadAllAds. onAdReady runs after the chain returns. visibility only decides whether
     * logAdShow runs.
     */
    public static void closeAllAds(boolean visibility, boolean reload) {
        hideBannerAds(visibility);
        if (visibility)
        {
            logAdShow();
        }
        GameAdManager10.getInstance().onAdReady();
    }

    public static void hideBannerAds(boolean visibility)
    {
        refreshAds();
        GameAdManager10.getInstance().onAdVisibilityChanged(true);
    }

    public static void refreshAds() {
        reloadAds();
    }

    public static void reloadAds() {
        sendCloseEventOnce();
    }

    /**
     * If no close is recorded or more than 3000 ms have passed, this records the time and sends
     * nothing. Otherwise it sends "adClose" without updating the time.
     */
    public static void sendCloseEventOnce()
    {
        boolean expired = false;
        long now = System.currentTimeMillis();
        if ((lastCloseTime == 0) || (now - lastCloseTime > 3000) ||(lastCloseTime == 0) || (now - lastCloseTime > 3000))
            expired = true;
        if (expired)
            lastCloseTime = now;
        else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // Example: with lastCloseTime 0 at t=10000, this call records 10000 silently.
        // sendCloseEventThenHide then sees a gap under 3000 ms and sends "adClose". A second chain
        // at t=11000 sends "adClose" from both methods and from sendCloseEventByRewardTime, three
        // events in all.
        sendCloseEventThenHide();
    }

    public static void sendCloseEventThenHide()
    {
       boolean expired = false;
        long now = System.currentTimeMillis();
        if ((lastCloseTime == 0) || (now - lastCloseTime > 3000) ||(lastCloseTime == 0) || (now - lastCloseTime > 3000))
            expired = true;
        if (expired)
            lastCloseTime = now;
        else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        GameAdManager10.getInstance().onAdVisibilityChanged(true);
        hideAllAds();
    }

    public static void hideAllAds()
    {
        sendCloseEventByRewardTime(null);
        GameAdManager10.getInstance().onAdVisibilityChanged(true);
    }

    public static void sendCloseEventByRewardTime(String message)
    {
        boolean expired = false;
        long now = System.currentTimeMillis();
        // Its own timestamp means the first call records lastBannerTime and stays silent. A call
        // within the next 3000 ms sends "adClose".
        if ((lastBannerTime == 0) || (now - lastBannerTime > 3000) ||(lastBannerTime == 0) || (now - lastBannerTime > 3000))
            expired = true;
        if (expired)
            lastBannerTime = now;
        else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        reloadAllAds();
    }

    public static void onAdStart(String message)
    {
    }

    public static void reloadAllAds()
    {
        onAdStart(null);
        handleAdResult(true, true);
        onInterstitialDone();
    }

    public static void buildParams(String MsgType, int adType) {
        HashMap params = new HashMap();
    }



    private String getAndroidId(Context ctx)
    {
        try
        {
            return Settings.Secure.getString(ctx.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    private String getPhoneState(Context ctx)
    {
        try {
            TelephonyManager tm = (TelephonyManager)ctx.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Creates the instance on first use and runs init only then. bridge is not assigned here.
     */
    public static AdBridge5 getInstance() {
        if (instance == null)
        {
            instance = new AdBridge5();
            instance.init();
        }
        return instance;
    }





    /**
     * onNewIntentHook also runs onStartHook and onResumeHook, so one call makes four rounds of the
     * same three checks. Each round appends appId up to three times, once in the channelId branch
     * too. Example: "D" with appId "A" and channelId "C" becomes "DAAA" after one round.
     */
    public void onActivityCreate(Bundle savedInstanceState) {
        onNewIntentHook(null);
        if (deviceInfo != null)
        {
            deviceInfo += appId;
        }
        if (appId != null)
        {
            deviceInfo += appId;
        }
        if (channelId != null)
        {
            deviceInfo += appId;
        }
    }

    protected void onNewIntentHook(Intent intent) {
        onStartHook();
        onResumeHook();
        if (deviceInfo != null)
        {
            deviceInfo += appId;
        }
        if (appId != null)
        {
            deviceInfo += appId;
        }
        if (channelId != null)
        {
            deviceInfo += appId;
        }
    }
    protected void onStartHook()
    {
        if (deviceInfo != null)
        {
            deviceInfo += appId;
        }
        if (appId != null)
        {
            deviceInfo += appId;
        }
        if (channelId != null)
        {
            deviceInfo += appId;
        }
    }

    protected void onResumeHook()
    {
        if (deviceInfo != null)
        {
            deviceInfo += appId;
        }
        if (appId != null)
        {
            deviceInfo += appId;
        }
        if (channelId != null)
        {
            deviceInfo += appId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns the manifest meta-data value for metaKey as a string, or defaultValue when the key
     * is missing or maps to an empty string.
     */
    public static String getMetaData(Context context, String metaKey, String defaultValue)
    {
        ApplicationInfo appInfo = null;
        String metaData = "";
        if ((context != null) && (!TextUtils.isEmpty(metaKey)))
        {
            try
            {
                appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                if (appInfo != null)
                {
                    Object metaObj = appInfo.metaData != null ? appInfo.metaData.get(metaKey) : null;
                    // && binds tighter than ||, so defaultValue is used for a missing value or an
                    // empty String. Any other type goes through String.valueOf, so an Integer 5
                    // becomes "5".
                    if ((metaObj == null) || ((metaObj instanceof String)) && (((String)metaObj).isEmpty()))
                        metaData = defaultValue;
                    else
                        metaData = String.valueOf(metaObj);
                }
            }catch(Exception e)
            {
                // A failed lookup, such as an unknown package, leaves metaData as "".
                e.printStackTrace();
            }
        }
        else
        {
            // A null context or empty key returns "", not defaultValue.
            return metaData;
        }
        return metaData;
    }

    private void logLoginSuccess()
    {
        Log.i("a1000169", "login onSuccess ");
        Log.i("a1000169", "");
        TextUtils.isEmpty("");
    }

    public static void reportStat(String event) {
        recordStat("");
    }

    /**
     * Joins the non-empty identifiers with "|" separators, hashes the result with SHA-1 and
     * encodes it with toHex. If every part is empty or hashing fails, it returns "".
     */
    public String buildDeviceId(Context ctx) {
        StringBuilder sb = new StringBuilder();
        // getPhoneState returns "" on every path, so no phone segment is ever added.
        String phone = getPhoneState(ctx);
        String androidId = getAndroidId(ctx);
        String sn = getSerial();
        // Removing the dashes leaves 32 hex digits. This part is added last and has no trailing
        // separator.
        String duuid = getDeviceUuid().replace("-", "");
        if ((phone != null) && (phone.length() > 0)) {
            sb.append(phone).append("|");
        }
        if ((androidId != null) && (androidId.length() > 0)) {
            sb.append(androidId).append("|");
        }
        if ((sn != null) && (sn.length() > 0)) {
            sb.append(sn).append("|");
        }
        if ((duuid != null) && (duuid.length() > 0)) {
            sb.append(duuid);
        }
        if (sb.length() > 0) {
            try {
                // The digest encodes to 60–80 uppercase characters, since toHex writes three or
                // four characters per byte.
                String sha1 = toHex(sha1(sb.toString()));
                if ((sha1 != null) && (sha1.length() > 0))
                    return sha1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Hashes the UTF-8 bytes of content. On any exception it returns an empty array, which toHex
     * turns into "", and buildDeviceId then returns "".
     */
    private byte[] sha1(String content) {
        String s = "";
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA1");
            sha.reset();
            sha.reset();
            sha.update(content.getBytes("UTF-8"));
            return sha.digest();
        } catch (Exception e) {
        }
        return s.getBytes();
    }
    public static void reportRoleData() {
        Map roleInfo = new HashMap();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");

        reportStat(null);
    }

    /**
     * Appends each non-null field in a fixed order. If deviceInfo is null and appId is set, the
     * result starts with the text "null".
     */
    protected void appendSuffixes() {
        if (deviceInfo != null) {
            deviceInfo += appId;
        }
        if (appId != null) {
            deviceInfo += appId;
        }
        if (channelId != null) {
            deviceInfo += appId;
        }
        if (packageName != null) {
            deviceInfo += packageName;
        }
        if (versionName != null) {
            deviceInfo += versionName;
        }
        if (deviceModel != null) {
            deviceInfo += deviceModel;
        }
        if (osVersion != null) {
            deviceInfo += osVersion;
        }
        if (imei != null) {
            deviceInfo += imei;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * initSdk runs on every call, and the ad messages call this repeatedly. Only a null deviceInfo
     * is reseeded, so accumulated text survives later calls.
     */
    public void init()
    {
        GameAdManager10.getInstance().initSdk();
        if (deviceInfo == null) {
            deviceInfo = new String("a1000170");
        }
    }

    /**
     * onActivityCreate contributes four rounds of appends, and this method adds a fifth.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onActivityCreate(null);
        if (deviceInfo != null) {
            deviceInfo += appId;
        }
        if (appId != null) {
            deviceInfo += appId;
        }
        if (channelId != null) {
            deviceInfo += appId;
        }
    }

    /**
     * init runs before the callbacks are registered so deviceInfo is seeded first. bridge must
     * already be assigned, or registration throws NullPointerException.
     */
    protected void onCreate(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onPause() {
        if (deviceInfo != null) {
            deviceInfo += appId;
        }
        if (appId != null) {
            deviceInfo += appId;
        }
        if (channelId != null) {
            deviceInfo += appId;
        }
    }

    /**
     * The order is onStop, then appendSuffixes, then two more appends. onStop checks the same
     * fields as appendSuffixes except osVersion, so most values end up appended at least twice.
     */
    protected void onDestroy() {
        buildParams(null, 1);
        onStop();
        appendSuffixes();
        if (deviceInfo != null) {
            deviceInfo += appId;
        }
        if (channelId != null) {
            deviceInfo += appId;
        }
    }

    protected void onStop() {
        if (deviceInfo != null) {
            deviceInfo += appId;
        }
        if (appId != null) {
            deviceInfo += appId;
        }
        if (channelId != null) {
            deviceInfo += appId;
        }
        if (packageName != null) {
            deviceInfo += packageName;
        }
        if (versionName != null) {
            deviceInfo += versionName;
        }
        if (deviceModel != null) {
            deviceInfo += deviceModel;
        }
        if (imei != null) {
            deviceInfo += imei;
        }
    }
}
