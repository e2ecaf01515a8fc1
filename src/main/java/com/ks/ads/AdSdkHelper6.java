/*
 * Singleton helper that connects an Egret native player's JavaScript bridge to ad calls on
 * AdManager10 and answers device-ID requests from the game. JavaScript messages arrive on the
 * "sendToNative" interface set up in registerNativeHandlers, and most ad commands end in initSdk.
 * The close path runs a fixed chain: hideAds, closeAds, dismissAd, sendAdClosed,
 * sendAdClosedCheck, tryShowBanner, checkAdCooldown, showDefaultAd. Along that chain, static
 * timestamps decide when "adClose" is sent back to JavaScript. The user ID is an uppercase SHA-1
 * hex of joined device identifiers, and the activity-style lifecycle methods grow the payload
 * string by concatenation. Static paths that reach instance.bridge need getInstance to have run
 * and bridge to be set first.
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

public class AdSdkHelper6 {
    /**
     * Shared instance created lazily by getInstance; the static close and banner methods read it
     * directly to reach the bridge.
     */
    public static AdSdkHelper6 instance = null;
    /**
     * Text that the lifecycle and append methods extend with +=; initSdk gives it a starting value
     * only while it is null.
     */
    private String payload;
    private String gameId;
    private String channelId;
    private String appVersion;
    private String platform;
    private String token;
    private String extraInfo;
    private String deviceInfo;

    /**
     * Egret player bridge, used both to register JavaScript callbacks and to send "sendToJS"
     * messages; registerNativeHandlers needs it non-null.
     */
    protected NativeBridge bridge;
    private static final String logTag = "a1000154";
    private boolean adReady;
    private boolean loggedIn;
    private boolean initialized;

    //防频繁点击
    private static long lastShowTime;
    /**
     * Time of the last recorded close, shared by sendAdClosed and sendAdClosedCheck; 0 means no
     * close has been recorded yet.
     */
    private static long lastCloseTime;
    /**
     * Separate timestamp read and written only by checkAdCooldown, so banner timing does not
     * interfere with close timing.
     */
    private static long lastBannerTime;
    private long lastLoadTime = 0;
    private long lastLoginTime = 0;
    private long lastAdTime = 0;

    /**
     * Each byte is masked with 0xFF so negative bytes map to 0–255, and single digits are
     * left-padded. For example, byte -1 becomes "ff" and then "FF", and byte 10 becomes "a", then
     * "0a", then "0A". The output is always twice as long as the input.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String strHex = Integer.toHexString(bytes[i] & 0xFF);
            if (strHex.length() == 1) {
                sb.append("0");
            }
            sb.append(strHex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static int getAppCode()
    {
        return 10;
    }

    /**
     * Builds a string from a fixed prefix plus one digit per Build field, each digit being that
     * field's length mod 10; for example, a 7-character BOARD adds the digit 7. Any exception
     * yields "".
     */
    private String getDeviceUuid() {
        try {
            final String m_szDevIDShort = "3883756" +
                    Build.BOARD.length() % 10 +
                    Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;

            String serial = Build.SERIAL;
            // Both hash codes are ints widened to long for the UUID's two halves, so the same
            // Build values always give the same UUID.
            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logSsEvent(String key) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("ss", "1");
    }

    /**
     * The visibility flag is passed through unchanged, and the ad state is reset only when both
     * flags are true, as showDefaultAd passes them.
     */
    public static void showAdsIfReady(boolean adReady, boolean resumed) {
        setAdVisible(adReady);
        if (adReady && resumed) {
            resetAdState();
        }
    }

    public static void reloadAds(boolean force) {
        clearAdCache();
    }

    public static void reloadAdsAsync(boolean force) {
        reloadAds(force);
    }

    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logAdMessage() {
        Log.i(logTag, "展示feed广告---->");
    }

    public static void prepareRoleData() {
        buildRoleMap();
        getAppCode();
    }

    /**
     * The timestamp pattern gives 17 characters (hh is the 12-hour field) and %05d adds five
     * digits, so each ID is 22 characters; a random value of 42 is written as "00042".
     */
    public static String generateOrderId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // nextInt may be negative and Java's % keeps the sign, so rand lies in -99999..99999
        // before the flip below brings it to 0..99999.
        int rand = random.nextInt() % 100000;
        if (rand < 0) {
            rand = -rand;
        }
        String orderId = String.format("%s%05d", sdf.format(new Date()), rand);

        // These calls run after the ID is formatted and do not affect the returned value.
        prepareRoleData();
        getSdkVersion();

        return orderId;
    }

    public static int getSdkVersion() {
        return 566;
    }

    public static void setAdVisible(boolean visible) {
        
    }

    private void registerNativeHandlers() {

        // Branch order matters because several tests use indexOf. Any message containing
        // "rewardAd" is taken before later checks, and "openBanner2" must be tested before
        // "openBanner", which it contains.
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(logTag, "Get message: " + message);
                if (message.equals("userid")) {
                    // With a null context, the phone and Android-ID lookups throw inside their own
                    // try blocks and return "", so the hash comes from the serial and the UUID
                    // only. The reply is "userid" followed by that 40-character hash, then a
                    // second "ppp" message.
                    String uid = buildUserId(null);
                    bridge.callExternalInterface("sendToJS", "userid" + uid);
                    bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }

                if (message.indexOf("rewardAd") != -1) {
                    message = message.replace("rewardAd", "");
                    instance.initSdk();
                    return;
                }

                if (message.indexOf("a1148") != -1) {
                    message = message.replace("a1148", "");
                    instance.initSdk();
                    return;
                }

                if (message.equals("showFullVideo")) {
                    instance.initSdk();
                    return;
                }

                // Custom-ad open and close messages are accepted and return with no action.
                if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                    return;
                }

                if (message.indexOf("openBanner2") != -1) {
                    message = message.replace("openBanner2", "");
                    instance.initSdk();
                    return;
                }

                if (message.indexOf("openBanner") != -1) {
                    message = message.replace("openBanner", "");
                    instance.initSdk();
                    return;
                }

                if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    instance.initSdk();
                    return;
                }

                if (message.equals("openInterAd2")) {
                    instance.preloadAds();
                    return;
                }

                if (message.equals("showFullVideo2")) {
                    instance.initSdk();
                    return;
                }

                // Calls initSdk three times, so AdManager10.init runs three times, while payload
                // is seeded at most once because initSdk checks for null.
                if (message.equals("rewardLoad")) {
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                    return;
                }

                if (message.indexOf("copy") != -1) {
                    message = message.replace("copy", "");
                    return;
                }

                if (message.equals("moreBtn")) {
                    Log.e(logTag, "--oq3ccq25154");
                    return;
                }

                if (message.equals("privacy")) {
                    Log.e(logTag, "--showClDialog");
                    return;
                }

                // The text after the tag is parsed as JSON, and the parsed object is not kept. A
                // malformed body only prints a stack trace, and messages matching no branch fall
                // out of the callback silently.
                if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        String data = message.replace("setGameInfo:", "");
                        JSONObject json = new JSONObject(data);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }

        });
        // State notifications are received and ignored, while the two error channels below are
        // only logged.
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onError: " + message);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });
    }

    public static void resetAdState() {
        
    }

    public static void clearAdCache() {
        
    }

    public static void preloadAds() {
        
    }

    /**
     * rewardCompleted is not read. The full close chain runs first, a closed ad then logs the feed
     * message, and onRewardReady is always called last.
     */
    public static void handleAdResult(boolean adClosed, boolean rewardCompleted) {
        hideAds(adClosed);
        if (adClosed) {
            logAdMessage();
        }
        AdManager10.getInstance().onRewardReady();
    }

    /**
     * The flag is not read; closing always ends with AdManager10 told that the state changed to
     * true.
     */
    public static void hideAds(boolean adClosed) {
        closeAds();
        AdManager10.getInstance().onAdStateChanged(true);
    }

    public static void closeAds() {
        dismissAd();
    }

    public static void dismissAd() {
        sendAdClosed();
    }

    /**
     * If no close is recorded, or more than 3000 ms have passed, this only stores the time;
     * otherwise it sends "adClose". For example, a first call at t=10000 stores 10000 and sends
     * nothing. The sendAdClosedCheck call right after sees a gap near 0 ms and does send
     * "adClose".
     */
    public static void sendAdClosed() {
        long time = System.currentTimeMillis();
        boolean expired = (0 == lastCloseTime || time - lastCloseTime > 3000) ? true : false;
        if (expired) {
            lastCloseTime = time;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        sendAdClosedCheck();
    }

    /**
     * Applies the same 3000 ms rule to the same lastCloseTime, then notifies AdManager10 and
     * continues the chain to the banner step.
     */
    public static void sendAdClosedCheck() {
        long time = System.currentTimeMillis();
        boolean expired = (0 == lastCloseTime || time - lastCloseTime > 3000) ? true : false;
        if (expired) {
            lastCloseTime = time;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager10.getInstance().onAdStateChanged(true);

        tryShowBanner();
    }

    public static void tryShowBanner() {
        checkAdCooldown(null);
        AdManager10.getInstance().onAdStateChanged(true);
    }

    /**
     * Same 3000 ms rule on lastBannerTime. A first call or one after the gap only stores the time,
     * while a repeat within 3 s sends "adClose". switchName is not read.
     */
    public static void checkAdCooldown(String switchName) {
        long time = System.currentTimeMillis();
        boolean expired = (0 == lastBannerTime || time - lastBannerTime > 3000) ? true : false;
        if (expired) {
            lastBannerTime = time;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        showDefaultAd();
    }

    public static void recordAdEvent(String adKey) {
        
    }

    /**
     * Last link of the close chain: records an event, shows with both flags true (so the state is
     * reset), then preloads.
     */
    public static void showDefaultAd() {
        recordAdEvent(null);
        showAdsIfReady(true, true);
        preloadAds();
    }

    public static void recordAdValue(String adKey, int value) {
        Map<String, String> args = new HashMap<String, String>();
    }

    /**
     * A null context or a failed lookup is caught and gives "". Settings may also return null,
     * which buildUserId checks for.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" on every path, so buildUserId never gets a phone identity from here.
     */
    private String getPhoneIdentity(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * initSdk runs only once, when the instance is first made; later calls return the same object.
     */
    public static AdSdkHelper6 getInstance() {
        if (instance == null) {
            instance = new AdSdkHelper6();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * A null context, an empty key or a lookup exception returns "", not defaultValue. A missing
     * key or an empty string value returns defaultValue, and other values go through
     * String.valueOf, so an integer 123 becomes "123".
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    value = (obj == null || (obj instanceof String && ((String) obj).isEmpty())) ? defaultValue  : String.valueOf(obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Writes two log lines; the emptiness test on a literal "" is always true, so the method
     * returns there.
     */
    private void logLoginSuccess() {
        Log.i(logTag, "login onSuccess ");
        Log.i(logTag, "");
        if (TextUtils.isEmpty("")) {
            return;
        }
    }

    public static void logEmptyEvent(String action) {
        logSsEvent("");
    }

    /**
     * Returns the 20-byte digest of the UTF-8 bytes. On any exception it returns an empty array,
     * which bytesToHex turns into "", leaving buildUserId's result as "".
     */
    private byte[] sha1Bytes(String source) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.reset();
            sha1.reset();
            sha1.update(source.getBytes("UTF-8"));
            return sha1.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Fills a local map with eight role keys, all set to "", and then logs an empty event; the map
     * is not passed on.
     */
    public static void buildRoleMap() {
        Map<String, String> roleMap = new HashMap<String, String>();
        roleMap.put("roleId", "");
        roleMap.put("roleName", "");
        roleMap.put("roleLevel", "");
        roleMap.put("areaId", "");
        roleMap.put("areaName", "");
        roleMap.put("chapter", "");
        roleMap.put("combatValue", "");
        roleMap.put("pointValue", "");
        logEmptyEvent(null);
    }

    /**
     * Appends each non-null field to payload. Java string concatenation turns a null payload into
     * the text "null", so a null payload with gameId "g" becomes "nullg".
     */
    protected void appendAllFields() {
        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (channelId != null) {
            payload += gameId;
        }
        if (appVersion != null) {
            payload += appVersion;
        }
        if (platform != null) {
            payload += platform;
        }
        if (token != null) {
            payload += token;
        }
        if (extraInfo != null) {
            payload += extraInfo;
        }
        if (deviceInfo != null) {
            payload += deviceInfo;
        }
    }

    /**
     * Runs onNewIntent, and through it appendBaseFields and appendExtraFields, before its own
     * appends; the bundle is not read.
     */
    public void restoreFields(Bundle savedInstanceState) {
        onNewIntent(null);
        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (channelId != null) {
            payload += gameId;
        }
    }

    /**
     * The intent is not read; base and extra appends run before the three checks below, so payload
     * grows in that order.
     */
    protected void onNewIntent(Intent intent)
    {
        appendBaseFields(); appendExtraFields();

        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (channelId != null) {
            payload += gameId;
        }
    }

    protected void appendBaseFields() {
        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (channelId != null) {
            payload += gameId;
        }
    }

    protected void appendExtraFields() {
        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (channelId != null) {
            payload += gameId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        
    }

    /**
     * Joins the non-empty phone ID, Android ID and serial, each followed by "|", then the dashless
     * UUID. SHA-1 of that string gives a 40-character uppercase hex ID. If nothing was collected
     * or hashing fails, the result is "".
     */
    public String buildUserId(Context context) {
        String rawId = "";
        StringBuilder sb = new StringBuilder();
        String phoneId = getPhoneIdentity(context);
        String androidId = getAndroidId(context);
        String serial = getSerialNumber();
        // Removing the four dashes turns the 36-character UUID text into 32 hex characters.
        String uuid = getDeviceUuid().replace("-", "");

        if (phoneId != null && phoneId.length() > 0) {
            sb.append(phoneId);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serial != null && serial.length() > 0) {
            sb.append(serial);
            sb.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }
        if (sb.length() > 0) {
            try {
                String hash = bytesToHex(sha1Bytes(sb.toString()));
                if (hash != null && hash.length() > 0) {
                    rawId = hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rawId;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        
    }

    /**
     * AdManager10.init runs on every call, while payload is seeded only the first time it is null,
     * so repeated calls do not reset it.
     */
    public void initSdk() {
        AdManager10.getInstance().init();

        if (payload == null) {
            payload = new String("a1000155");
        }
    }

    /**
     * restoreFields runs first (with its own onNewIntent pass), then these three appends, so one
     * configuration change extends payload several times.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        restoreFields(null);
        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (channelId != null) {
            payload += gameId;
        }
    }

    /**
     * initSdk runs before the handlers are registered, so AdManager10 is initialised and payload
     * seeded before any JavaScript message can arrive.
     */
    protected void onCreate(Bundle savedInstanceState) {
        initSdk();
        registerNativeHandlers();
        logLoginSuccess();

    }

    protected void onResume() {
        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (channelId != null) {
            payload += gameId;
        }

    }

    protected void onPause()
    {
        // recordAdValue builds only a local map. The tail appends then run before the full
        // appends, and the two checks below add to payload after both.
        recordAdValue(null, 1); appendTailFields(); appendAllFields();

        if (payload != null) {
            payload += gameId;
        }
        if (channelId != null) {
            payload += gameId;
        }
    }

    /**
     * Matches appendAllFields except that extraInfo is not appended; null fields are skipped one
     * by one.
     */
    protected void appendTailFields() {
        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (channelId != null) {
            payload += gameId;
        }
        if (appVersion != null) {
            payload += appVersion;
        }
        if (platform != null) {
            payload += platform;
        }
        if (token != null) {
            payload += token;
        }
        if (deviceInfo != null) {
            payload += deviceInfo;
        }
    }

}
