/*
 * Bridges an Egret native player and a game SDK for ad handling. It registers handlers for strings
 * sent from the JavaScript side and maps them to SDK initialization or log calls, and it answers a
 * "userid" request with a hashed device identifier. A lazily created singleton holds the player
 * and the string fields. The static ad-close methods call each other in one fixed chain, share
 * static timestamps, and send "adClose" back to JavaScript when closes repeat within 3000 ms.
 * Lifecycle methods append field values onto sdkVersion, and several of them call one another.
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
 * Most state is per instance, but the static close chain reaches the player only through INSTANCE,
 * so getInstance must have run and player must be set before any close method is called.
 */
public class EgretAdBridge6 {

    private static final String TAG = "a100037";
    private String channel;
    private String userToken;

    private String deviceId;
    private boolean bannerVisible;
    private String packageName;
    private String appVersion;
    private String gameId;
    private String imei;
    private boolean debugMode;


    /**
     * Read by registerNativeCallbacks and, through INSTANCE, by the close chain; a null value
     * there ends in a NullPointerException.
     */
    protected NativeBridge player;
    public static EgretAdBridge6 INSTANCE;
    private String sdkVersion;
    private boolean rewardReady;

    /**
     * The instance is created and initialized on the first call only; later calls return the same
     * object. There is no locking, so the first call is expected to come from one thread.
     */
    public static EgretAdBridge6 getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EgretAdBridge6();
            INSTANCE.initSdk();
        }
        return INSTANCE;
    }


    /**
     * Masks each byte with 0xff so negative bytes map to 0..255, then left-pads single digits; for
     * example, byte -1 becomes "ff" and byte 10 becomes "a", then "0a". A 20-byte SHA-1 digest
     * gives 40 characters.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xff);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }

        // The fixed locale keeps the uppercase result the same whatever the device's default
        // locale is.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersionCode() {
        return 10;
    }

    /**
     * Concatenation runs left to right, so each "length % 10" term is appended as a single digit;
     * a BOARD of length 15, for example, adds "5". The UUID takes the hash of that digit string as
     * its high half and the serial's hash as its low half. Any exception yields "".
     */
    private String getDeviceUuid() {
        try {
            String mszDevIDShort = "3883756" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 + Build.MODEL.length() % 10 +
                    Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;

            String serial = Build.SERIAL;

            // Each int hashCode is widened to long, so a negative hash sign-extends and the upper
            // 32 bits of that half become all ones.
            UUID deviceUuid = new UUID(mszDevIDShort.hashCode(), serial.hashCode());
            String uuid = deviceUuid.toString();
            return uuid;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static void recordSession(String message) {
        Map<String, String> map = new HashMap<>();
        map.put("ss", "1");
    }

    /**
     * Both flags must be true for a reset; setAdEnabled runs every time, and resetAds runs only
     * when visible and reload are both set.
     */
    public static void refreshAd(boolean visible, boolean reload) {
        setAdEnabled(visible);
        if (visible && reload) {
            resetAds();
        }
    }

    public static void restoreAds(boolean enabled) {
        clearAdState();
    }

    public static void reloadAds(boolean enabled) {
        restoreAds(enabled);
    }

    /**
     * releaseAds runs the whole dismiss chain first. The feed log follows only when adsPresent is
     * set, and onRewardReady is called on every path.
     */
    public static void closeAds(boolean adsPresent, boolean acquiredAd) {
        releaseAds(adsPresent);
        if (adsPresent) {
            logFeedAdShown();
        }

        GameSdk6.getInstance().onRewardReady();
    }

    /**
     * 展示 Feed 广告回调
     */
    public static void logFeedAdShown() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void prepareAdData() {
        reportRoleData();
        getVersionCode();
    }

    /**
     * The 17-character timestamp uses "hh", a 12-hour clock. Taking the modulo first keeps random
     * in -99999..99999, so negating it cannot overflow. For example, -1234567 % 100000 is -34567,
     * which becomes "34567"; 42 becomes "00042". The id is always 22 characters.
     */
    public static String generateRequestId() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom secureRandom = new SecureRandom();
        int random = secureRandom.nextInt();
        random = random % 100000;
        if (random < 0) {
            random = -random;
        }
        String mRequestId = String.format("%s%05d", df.format(new Date()), random);
        prepareAdData();

        getSdkBuild();
        return mRequestId;
    }

    public static int getSdkBuild() {
        return 566;
    }

    public static void setAdEnabled(boolean visible) {
    }

    /**
     * 开始监听Egret发送的信息
     */
    private void registerNativeCallbacks() {
        // Matching is first-match in this order, and many checks are "contains", so order matters:
        // "openBanner2" must be tested before "openBanner", which would also match it. A null
        // message throws on the first equals call.
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                final String s = message;
                Log.d(TAG, "Get message: " + s);
                if (s.equals("userid")) {
                    // With a null context, getAndroidId and getPhoneImei catch their exceptions
                    // and return "", so this id comes only from the serial and the generated UUID.
                    String deviceKey = buildDeviceId(null);
                    // The reply is "userid" followed by 40 hex characters, or just "userid" when
                    // buildDeviceId returns "".
                    player.callExternalInterface("sendToJS", "userid" + deviceKey);
                    player.callExternalInterface("sendToJS", "ppp");

                } else if (s.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    INSTANCE.initSdk();
                } else if (s.indexOf("a1148") != -1) {
                    s.replace("a1148", "");
                    INSTANCE.initSdk();
                } else if (s.equals("showFullVideo")) {
                    INSTANCE.initSdk();
                } else if (s.equals("openCustomAd")) {
                } else if (s.equals("closeCustomAd")) {
                } else if (s.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    INSTANCE.initSdk();
                } else if (s.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    INSTANCE.initSdk();
                } else if (s.equals("closeBanner")) {
                    INSTANCE.initSdk();
                } else if (s.equals("openInterAd")) {
                    INSTANCE.initSdk();
                } else if (s.equals("openInterAd2")) {
                    showInterstitial();
                } else if (s.equals("showFullVideo2")) {
                    INSTANCE.initSdk();
                } else if (s.equals("rewardLoad")) {
                    // Every call to initSdk also calls GameSdk6.initSdk, so this branch reaches
                    // the SDK three times.
                    INSTANCE.initSdk();
                    INSTANCE.initSdk();
                    INSTANCE.initSdk();
                } else if (s.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (s.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq2537");
                } else if (s.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (s.indexOf("setGameInfo:") != -1) {
                    try {
                        // Strips the prefix and parses the remainder as JSON; malformed input is
                        // caught and only printed.
                        message = message.replace("setGameInfo:", "");
                        JSONObject jsonObject = new JSONObject(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
            }
        });

        // Engine and script errors are only logged under TAG.
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void resetAds() {
    }

    public static void clearAdState() {
    }

    public static void showInterstitial() {
    }


    /**
     * The adsPresent flag does not change the path: the dismiss chain always runs, and the SDK is
     * told the ad state is true.
     */
    public static void releaseAds(boolean adsPresent) {
        dismissAds();
        GameSdk6.getInstance().notifyAdState(true);
    }

    public static void dismissAds() {
        dismissBanner();
    }

    public static void dismissBanner() {
        dismissInterstitial();
    }

    /**
     * Shares lastCloseTime with dismissFullVideo, and the time is stored only in the else branch,
     * so the 3000 ms window counts from the last stored time. Trace of a first call: lastCloseTime
     * is 0, so it is set to now. dismissFullVideo then finds a gap near 0 ms and sends "adClose".
     * Each pass through this pair therefore sends at least one "adClose".
     */
    public static void dismissInterstitial() {
        long time = System.currentTimeMillis();
        if (0 != lastCloseTime && time - lastCloseTime <= 3000) {
            INSTANCE.player.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = time;
        }

        dismissFullVideo();
    }

    /**
     * When this method runs right after dismissInterstitial, it usually takes the send branch; it
     * updates lastCloseTime only once more than 3000 ms have passed.
     */
    public static void dismissFullVideo() {
        long time = System.currentTimeMillis();
        if (0 != lastCloseTime && time - lastCloseTime <= 3000) {
            INSTANCE.player.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = time;
        }
        GameSdk6.getInstance().notifyAdState(true);

        dismissRewardAd();
    }

    public static void dismissRewardAd() {
        reportAdClose(null);
        GameSdk6.getInstance().notifyAdState(true);
    }

    /**
     * Uses its own lastRequestTime. The first call only stores the time; later calls within 3000
     * ms of that stored time send "adClose". adId does not affect the result.
     */
    public static void reportAdClose(String adId) {
        long time = System.currentTimeMillis();
        if (0 != lastRequestTime && time - lastRequestTime <= 3000) {
            INSTANCE.player.callExternalInterface("sendToJS", "adClose");
        } else {
            lastRequestTime = time;
        }
        notifyAdClosed();
    }

    public static void onAdEvent(String event) {
    }

    /**
     * refreshAd(true, true) takes the reset path, so setAdEnabled and resetAds both run before
     * showInterstitial.
     */
    public static void notifyAdClosed() {
        onAdEvent(null);
        refreshAd(true, true);
        showInterstitial();
    }


    /**
     * Zero means no request time has been stored yet, which disables the 3000 ms check on the
     * first call.
     */
    private static long lastRequestTime;

    /**
     * A null context or lookup failure is caught and yields "". A null result from the provider is
     * passed through, and buildDeviceId's null check handles it.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getSerialNumber() {
        try {

            String serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Every path here returns "": permission denied, permission granted, or an exception such as
     * one from a null context. buildDeviceId therefore never adds this segment.
     */
    private String getPhoneImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void reportAppState(final String message) {
        recordSession("");
    }

    /**
     * A failure, for example an unsupported charset or algorithm, returns an empty array, which
     * bytesToHex turns into "", so buildDeviceId then returns "".
     */
    private byte[] sha1(String content) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            messageDigest.update(content.getBytes("UTF-8"));
            return messageDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Every map value is an empty string, and the map is not passed on; the call ends in
     * reportAppState and then recordSession.
     */
    public static void reportRoleData() {
        Map<String, String> map = new HashMap<>();
        map.put("roleId", "");//角色id
        map.put("roleName", "");//角色名称
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        //关卡
        map.put("chapter", "");
        //战力
        map.put("combatValue", "");
        //点数
        map.put("pointValue", "");
        reportAppState(null);
    }


    /**
     * Each non-null field appends its value; the gameId check appends channel, not gameId. If
     * sdkVersion is null and channel is "c", concatenation gives "nullc". With sdkVersion "a",
     * channel "c" and the rest null, the result is "acc".
     */
    protected void flushLog() {
        if (sdkVersion != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (channel != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (gameId != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (appVersion != null) {
            sdkVersion = sdkVersion + appVersion;
        }
        if (deviceId != null) {
            sdkVersion = sdkVersion + deviceId;
        }
        if (imei != null) {
            sdkVersion = sdkVersion + imei;
        }
        if (userToken != null) {
            sdkVersion = sdkVersion + userToken;
        }
        if (packageName != null) {
            sdkVersion = sdkVersion + packageName;
        }
    }

    /**
     * initSdk seeds sdkVersion before the handlers are registered. The handlers call INSTANCE, not
     * this, so getInstance must have created INSTANCE before messages arrive.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        this.initSdk();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    /**
     * onNewIntent calls onStart and onResume, so one onCreate can append channel up to twelve
     * times when sdkVersion, channel and gameId are all set.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (sdkVersion != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (channel != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (gameId != null) {
            sdkVersion = sdkVersion + channel;
        }
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (sdkVersion != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (channel != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (gameId != null) {
            sdkVersion = sdkVersion + channel;
        }
    }

    protected void onStart() {
        if (sdkVersion != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (channel != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (gameId != null) {
            sdkVersion = sdkVersion + channel;
        }
    }

    protected void onResume() {
        if (sdkVersion != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (channel != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (gameId != null) {
            sdkVersion = sdkVersion + channel;
        }
    }

    protected void handleActivityResult(int requestCode, int returnCode, Intent data) {
    }

    /**
     * Joins the non-empty parts with "|", with no separator after the last UUID part, then hashes.
     * For example, android id "abc", serial "XYZ" and UUID digits "12ab..." give
     * "abc|XYZ|12ab...", then a 40-character uppercase SHA-1 hex string. If no part is present,
     * the result is "".
     */
    public String buildDeviceId(Context context) {
        StringBuilder deviceIdBuilder = new StringBuilder();
        String imei = getPhoneImei(context);
        String ViewAndroid = getAndroidId(context);
        String textSerial = getSerialNumber();
        String textGuid = getDeviceUuid();
        // Removing the dashes turns the 36-character UUID text into 32 hex digits; an empty UUID
        // string stays empty.
        textGuid = textGuid.replace("-", "");

        if (imei != null && imei.length() > 0) {
            deviceIdBuilder.append(imei);
            deviceIdBuilder.append("|");
        }

        if (ViewAndroid != null && ViewAndroid.length() > 0) {
            deviceIdBuilder.append(ViewAndroid);
            deviceIdBuilder.append("|");
        }

        if (textSerial != null && textSerial.length() > 0) {
            deviceIdBuilder.append(textSerial);
            deviceIdBuilder.append("|");
        }

        if (textGuid != null && textGuid.length() > 0) {
            deviceIdBuilder.append(textGuid);
        }
        if (deviceIdBuilder.length() > 0) {
            try {
                String output = bytesToHex(sha1(deviceIdBuilder.toString()));
                if (output != null && output.length() > 0) {
                    return output;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * GameSdk6 initialization runs on every call, but sdkVersion is seeded only while it is still
     * null, so later appends build on that first value.
     */
    public void initSdk() {
        GameSdk6.getInstance().initSdk();
        if (sdkVersion == null) {
            sdkVersion = new String("a100038");
        }
    }

    /**
     * Runs the whole onCreate cascade, then three more conditional appends of channel.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (sdkVersion != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (channel != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (gameId != null) {
            sdkVersion = sdkVersion + channel;
        }
    }

    protected void onPause() {
        if (sdkVersion != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (channel != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (gameId != null) {
            sdkVersion = sdkVersion + channel;
        }
    }


    /**
     * Order: buildAdParams builds only a local map, then onDestroy and flushLog each append their
     * field values, followed by two final appends of channel.
     */
    protected void onStop() {
        buildAdParams(null, 1);
        onDestroy();
        flushLog();
        if (sdkVersion != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (gameId != null) {
            sdkVersion = sdkVersion + channel;
        }
    }

    protected void onDestroy() {
        if (sdkVersion != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (channel != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (gameId != null) {
            sdkVersion = sdkVersion + channel;
        }
        if (appVersion != null) {
            sdkVersion = sdkVersion + appVersion;
        }
        if (deviceId != null) {
            sdkVersion = sdkVersion + deviceId;
        }
        if (imei != null) {
            sdkVersion = sdkVersion + imei;
        }

        if (packageName != null) {
            sdkVersion = sdkVersion + packageName;
        }

    }

    public static void buildAdParams(String isExisted, int maxStoreCompareGoldCoinCount) {
        Map<String, Object> headerParams = new HashMap<>();
    }


    /**
     * read metaData
     *
     * @param context {@link Context}
     * @param key     metaData key string
     * @param defaultValue   读不到或为空时返回的默认值
     * @return metaData String，context 为空或 key 为空时返回空串
     */
    public static String readMetaData(Context context, String key, String defaultValue) {
        String metaDataValue = "";
        try {
            if (null != context && !TextUtils.isEmpty(key)) {
                // A missing package or any other exception is caught and leaves "". Non-string
                // values are returned through toString; an integer entry of 5, for example, gives
                // "5". An empty string value falls back to defaultValue.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != appInfo) {
                    Object valueObj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if (null == valueObj || (valueObj instanceof String && ((String) valueObj).isEmpty())) {
                        metaDataValue = defaultValue;
                    } else {
                        metaDataValue = valueObj.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaDataValue;
    }

    private long lastLoadTime = 0;
    private long lastClickTime = 0;
    /**
     * Static, so every close in the process shares one 3000 ms window; zero means no time has been
     * stored yet.
     */
    private static long lastCloseTime;
    private long lastPlayTime = 0;
    private static long lastShowTime;
}
