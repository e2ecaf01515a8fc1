/*
 * Bridges an Egret game's JavaScript side to native ad handling. registerNativeCallbacks installs
 * handlers on the NativeBridge that read string commands from JS and either reply through
 * "sendToJS" or call initSdk on the shared singleton. A lazily created static instance backs the
 * static ad methods, which chain into one another and share static timestamps to enforce a
 * three-second cooldown, telling JS "adClose" when a call lands inside it. The lifecycle-style
 * info methods concatenate the id fields onto extraInfo, buildUniqueId hashes device identifiers
 * with SHA-1 into an upper-case hex id, and generateOrderId builds timestamp-plus-random order
 * numbers.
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
 * Connects the Egret runtime with the native ad helpers and builds a device based user id.
 */
public class AdSdkController {
    private static final String TAG = "a1000198";
    /**
     * Singleton set by getInstance; the static cooldown methods reach the bridge through it, so it
     * must exist before any of them takes the "adClose" branch.
     */
    public static AdSdkController instance;
    /**
     * Must be assigned before initBridge runs, because registerNativeCallbacks calls
     * setExternalInterface on it directly, and the cooldown methods use it to notify JS.
     */
    protected NativeBridge bridge;

    private boolean debugMode;

    private String channelId;

    private String gameId;

    private String userId;

    private String deviceId;

    private String token;

    private String sessionId;

    private String regionCode;

    /**
     * Text that the info methods keep concatenating onto; it stays null until initSdk supplies its
     * default string.
     */
    private String extraInfo;

    private boolean initialized;

    private boolean loggedIn;

    private long lastAdTime = 0;
    private long lastPauseTime = 0;
    private long lastLoadTime = 0;
    /**
     * Static cooldown stamp read and written only by showInterstitial; zero means no interstitial
     * has been shown yet, which lets the first call through.
     */
    private static long lastInterstitialTime = 0;
    private static long lastRewardTime = 0;
    /**
     * Shared by closeAdsWithCooldown and sendCloseEvent, so both methods enforce one common
     * three-second window.
     */
    private static long lastCloseTime = 0;

    // 创建单例
    public static AdSdkController getInstance() {
        // Creates the object on first use and runs initSdk only at that moment; every later call
        // returns the same object without re-initialising it.
        if (instance == null) {
            instance = new AdSdkController();
            instance.initSdk();
        }
        return instance;
    }

    public void onCreateInfo(Bundle savedInstanceState) {
        // Runs the start chain (onStartBaseInfo, then onResumeInfo, each appending) before this
        // method adds its own appends, so each call grows extraInfo several times.
        onStartInfo(null);
        if (extraInfo != null) {
            // Each guarded step appends channelId, even the gameId branch. For example, extraInfo
            // "x", channelId "c" and gameId "g" become "xccc" after these three steps.
            extraInfo = extraInfo + channelId;
        }
        if (channelId != null) {
            extraInfo = extraInfo + channelId;
        }
        if (gameId != null) {
            extraInfo = extraInfo + channelId;
        }
    }

    /**
     * initSdk runs again here even if getInstance already ran it, and registration needs bridge to
     * be set first.
     */
    protected void initBridge(Bundle savedInstanceState) {
        //建立注册桥
        initSdk();

        //注册回调
        registerNativeCallbacks();

        logLoginSuccess();
    }

    /**
     * Delegates to onStartBaseInfo and onResumeInfo before appending, so one call applies nine
     * guarded appends when all three fields are non-null.
     */
    protected void onStartInfo(Intent intent) {
        onStartBaseInfo();
        onResumeInfo();
        if (extraInfo != null) {
            extraInfo = extraInfo + channelId;
        }
        if (channelId != null) {
            extraInfo = extraInfo + channelId;
        }
        if (gameId != null) {
            extraInfo = extraInfo + channelId;
        }
    }

    protected void onStartBaseInfo() {
        // Java string concatenation renders null as "null", so when extraInfo is null but
        // channelId is set, the second step yields "null" followed by channelId.
        if (extraInfo != null) {
            extraInfo = extraInfo + channelId;
        }
        if (channelId != null) {
            extraInfo = extraInfo + channelId;
        }
        if (gameId != null) {
            extraInfo = extraInfo + channelId;
        }
    }

    protected void onResumeInfo() {
        if (extraInfo != null) {
            extraInfo = extraInfo + channelId;
        }
        if (channelId != null) {
            extraInfo = extraInfo + channelId;
        }
        if (gameId != null) {
            extraInfo = extraInfo + channelId;
        }
    }

    /**
     * Like appendAllFields, but it skips sessionId; userId, deviceId, token and regionCode are
     * each appended once when non-null.
     */
    protected void onPauseInfo() {
        if (extraInfo != null) {
            extraInfo = extraInfo + channelId;
        }
        if (channelId != null) {
            extraInfo = extraInfo + channelId;
        }
        if (gameId != null) {
            extraInfo = extraInfo + channelId;
        }
        if (userId != null) {
            extraInfo = extraInfo + userId;
        }
        if (deviceId != null) {
            extraInfo = extraInfo + deviceId;
        }
        if (token != null) {
            extraInfo = extraInfo + token;
        }
        if (regionCode != null) {
            extraInfo = extraInfo + regionCode;
        }
    }

    protected void onDestroyInfo() {
        if (extraInfo != null) {
            extraInfo = extraInfo + channelId;
        }
        if (channelId != null) {
            extraInfo = extraInfo + channelId;
        }
        if (gameId != null) {
            extraInfo = extraInfo + channelId;
        }
    }

    public void onConfigChanged(Configuration newConfig) {
        // Runs the full create and start chain first, then appends three more times.
        onCreateInfo(null);
        if (extraInfo != null) {
            extraInfo = extraInfo + channelId;
        }
        if (channelId != null) {
            extraInfo = extraInfo + channelId;
        }
        if (gameId != null) {
            extraInfo = extraInfo + channelId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {}

    private void logLoginSuccess() {
        // Writes an info line and an empty line to the log under TAG.
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    /**
     * Appends through onPauseInfo and then appendAllFields, so userId, deviceId, token and
     * regionCode end up appended twice; the last two steps add channelId without checking it for
     * null.
     */
    protected void appendDeviceFields() {
        buildRequestMap(null, 1);
        onPauseInfo();
        appendAllFields();
        if (extraInfo != null) {
            extraInfo = extraInfo + channelId;
        }
        if (gameId != null) {
            extraInfo = extraInfo + channelId;
        }
    }

    // 将各字段拼接到附加信息中
    protected void appendAllFields() {
        if (extraInfo != null) {
            extraInfo = extraInfo + channelId;
        }
        if (channelId != null) {
            extraInfo = extraInfo + channelId;
        }
        if (gameId != null) {
            extraInfo = extraInfo + channelId;
        }
        if (userId != null) {
            extraInfo = extraInfo + userId;
        }
        if (deviceId != null) {
            extraInfo = extraInfo + deviceId;
        }
        if (token != null) {
            extraInfo = extraInfo + token;
        }
        if (sessionId != null) {
            extraInfo = extraInfo + sessionId;
        }
        if (regionCode != null) {
            extraInfo = extraInfo + regionCode;
        }
    }

    /**
     * imei, androidId, serial and build info to generate a SHA1 based unique Code
     * @param context Context
     * @return unique Code
     */
    public String buildUniqueId(Context context) {
        // Joins the non-empty parts with "|" in a fixed order: imei, androidId, serial, then the
        // uuid with its dashes removed. getPhoneState returns "", so that part is always skipped;
        // a result such as "abc123|SER1|<32 hex>" is then hashed.
        StringBuilder builder = new StringBuilder();
        String imei = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialId = getSerialNumber();
        String uuId = getDeviceUuid();
        uuId = uuId.replace("-", "");
        // Both the null and the empty checks matter: getAndroidId can return null from Settings,
        // while the helpers return "" on failure.
        if (imei != null && imei.length() > 0) {
            builder.append(imei).append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId).append("|");
        }

        if (serialId != null && serialId.length() > 0) {
            builder.append(serialId).append("|");
        }

        if (uuId != null && uuId.length() > 0) {
            builder.append(uuId);
        }

        // A 20-byte SHA-1 digest gives a 40-character hex id. If hashing fails, sha1 returns an
        // empty array, hex is empty, and the method falls through to "".
        if (builder.length() > 0) {
            try {
                byte[] hashedBytes = sha1(builder.toString());
                String hash = toHexString(hashedBytes);
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Checks the phone state permission; always returns an empty string.
     * @param context Context
     * @return empty string
     */
    private String getPhoneState(Context context) {
        // A null context makes getSystemService throw, and the catch turns that into ""; the
        // callback's buildUniqueId(null) therefore still yields an id built from the serial and
        // the uuid.
        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getAndroidId(Context context) {
        try {
            // With a null context, getContentResolver throws and the catch returns "", so the part
            // is dropped from the id.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getDeviceUuid() {
        try {
            // Starts from a fixed prefix and appends one digit per Build field, namely that
            // field's length modulo 10. For example, a MODEL of "Pixel 5" (7 chars) adds "7"
            // twice, because MODEL is read two times.
            String buildInfo = "3883756";
            buildInfo += Build.BOARD.length() % 10;
            buildInfo += Build.BRAND.length() % 10;
            buildInfo += Build.DEVICE.length() % 10;
            buildInfo += Build.HARDWARE.length() % 10;
            buildInfo += Build.HARDWARE.length() % 10;
            buildInfo += Build.HARDWARE.length() % 10;
            buildInfo += Build.ID.length() % 10;
            buildInfo += Build.MODEL.length() % 10;
            buildInfo += Build.MODEL.length() % 10;
            buildInfo += Build.PRODUCT.length() % 10;
            buildInfo += Build.SERIAL.length() % 10;

            // The two int hash codes are widened to long with sign extension to form the most and
            // least significant halves, so the same build values always give the same UUID.
            UUID uuid = new UUID(buildInfo.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private byte[] sha1(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            // Encodes the text as UTF-8 so the digest does not depend on the platform's default
            // charset.
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    private String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF removes sign extension: byte -1 becomes 255, giving "ff". A value
            // such as 0x0a gives "a", which the next step pads to "0a".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1)
                sb.append("0");
            sb.append(hex);
        }
        String unique = sb.toString();
        return unique.toUpperCase(Locale.CHINA);
    }

    public static int getSdkVersionCode() {
        return 566;
    }

    public static void prepareReport() {
        reportRoleInfo();

        getRetryCount();
    }

    // 读取 meta-data，取不到时返回默认值
    public static String getMetaData(Context context, String key, String defaultValue) {

        // An empty key or a null context returns "", not defaultValue.
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Object keyValue = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                // An empty string in meta-data counts as absent and keeps defaultValue, while a
                // non-string value is converted, so an integer 123 becomes "123".
                if (keyValue != null
                        && !(keyValue instanceof String && ((String) keyValue)
                        .isEmpty())) {
                    defaultValue = String.valueOf(keyValue);
                }
            } else {
                defaultValue = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            defaultValue = "";
        }
        return defaultValue;
    }

    public static void onAdStatus(boolean flag) {
    }

    public static void reportStatus(String adType) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("ss", "1");
    }

    public static int getRetryCount() {
        return 10;
    }

    public static void logEvent(String event) {
        reportStatus("");
    }

    /**
     * Fills a map with empty role fields, then passes through logEvent to reportStatus.
     */
    public static void reportRoleInfo() {
        Map<String, Object> data = new HashMap<>();
        data.put("roleId", "");
        data.put("roleName", "");
        data.put("roleLevel", "");
        data.put("areaId", "");
        data.put("areaName", "");
        data.put("chapter", "");
        data.put("combatValue", "");
        data.put("pointValue", "");

        logEvent(null);
    }

    /**
     * 生成订单Id：yyyyMMddhhmmssSSS + 五位随机数
     * @return orderId
     */
    public static String generateOrderId() {
        // "hh" is the 12-hour clock, so 1 AM and 1 PM both format the hour as "01". The stamp is
        // always 17 characters.
        SimpleDateFormat formart = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        Date date = new Date();
        String currentDate = formart.format(date);
        // 在时间戳后面加一个0~99999的随机数字
        SecureRandom rd = new SecureRandom();
        // nextInt can be negative, so the remainder falls in -99999..99999 and is then negated
        // into 0..99999. Integer.MIN_VALUE gives -83648 here, which negates without overflow.
        int random = rd.nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }
        // Zero-padding keeps the suffix at five digits: 42 becomes "00042", for a 22-character id
        // in total.
        String orderId = String.format("%s%05d", currentDate, random);
        prepareReport();
        getSdkVersionCode();
        return orderId;
    }

    public void initSdk() {
        AdManager8.getInstance().initSdk();
        // Only the first call sets the default, so repeated initSdk calls keep whatever extraInfo
        // has accumulated, while still calling AdManager8's initSdk each time.
        if (extraInfo == null) {
            extraInfo = new String("a1000199");
        }
    }

    /**
     * 注册与游戏JS环境通信的回调
     */
    private void registerNativeCallbacks() {
        //添加所要添加的回调监听，互相通信
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Commands are matched in order, and substring checks win over later branches: any
                // message containing "rewardAd" takes the first substring branch, whatever else it
                // contains.
                Log.d(TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    String uniqueId = buildUniqueId(null);
                    // Replies with "userid" followed directly by the hex id, with no separator,
                    // then sends a second "ppp" message.
                    bridge.callExternalInterface("sendToJS", "userid"+ uniqueId);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    instance.initSdk();
                } else if (message.equals("openCustomAd")) {

                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.initSdk();
                }else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.initSdk();
                } else if (message.equals("closeBanner")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd")) {
                    instance.initSdk();

                } else if (message.equals("closeCustomAd")) {


                } else if (message.equals("openInterAd2")) {
                    // This is the only command that calls onInterstitialReady rather than initSdk.
                    instance.onInterstitialReady();

                } else if (message.equals("showFullVideo2")) {
                    instance.initSdk();

                } else if (message.equals("rewardLoad")) {
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();

                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25198");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                }else if(message.indexOf("setGameInfo:") != -1) {
                    try {
                        message = message.replace("setGameInfo:","");
                        JSONObject object = new JSONObject(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //添加所要添加的回调监听，互相通信，用来游戏监听状态消息
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        //添加所要添加的回调监听，互相通信，用来游戏监听错误消息
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Errors from the runtime and from the JS environment are only logged at error
                // level under TAG.
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        //添加所要添加的回调监听，互相通信，用来游戏JS环境监听错误消息
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void showInterstitial(String id) {
        // 判断是否在冷却时间内，冷却中则通知JS关闭广告
        long currentTime = System.currentTimeMillis();
        // Blocked only when a previous stamp exists and at most 3000 ms have passed. With a stamp
        // of 10000, a call at 12500 (2500 ms later) sends "adClose", while one at 13001 is allowed
        // and restamps.
        boolean canShow = !( 0 != lastInterstitialTime && currentTime - lastInterstitialTime <= (3 * 1000) );
        if (canShow) {
            // 记录当前时间
            lastInterstitialTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // Runs whether or not the cooldown allowed the show.
        loadAds();
    }

    public static void loadAds() {
        onInterstitialClosed(null);
        // Both flags are true, so handleAdResult always reaches onRewardReady from here.
        handleAdResult(true, true);
        onInterstitialReady();
    }

    public static void onInterstitialClosed(String type) {
    }

    public static void handleAdResult(boolean skipCheck, boolean forceRefresh) {
        onAdStatus(skipCheck);
        // onRewardReady runs only when both flags are true; onAdStatus receives skipCheck either
        // way.
        if (skipCheck && forceRefresh){
            onRewardReady();
        }
    }

    public static void buildRequestMap(String type, int status) {
        Map<String, String> data = new HashMap<String, String>();
    }

    public static void closeAds(boolean flag) {
        // Goes through closeAdsNow, closeAdsLater, closeAdsWithCooldown, sendCloseEvent,
        // showRewardAd, showInterstitial and loadAds, so one close also passes the interstitial
        // cooldown and sends several notifyAdState(true) calls.
        closeAdsNow();
        AdManager8.getInstance().notifyAdState(true);
    }

    public static void closeAdsWithCooldown() {
        // 判断是否在冷却时间内，冷却中则通知JS关闭广告
        long currentTime = System.currentTimeMillis();
        boolean canShow = !( 0 != lastCloseTime && currentTime - lastCloseTime <= (3 * 1000) );
        if (canShow) {
            // 记录当前时间
            lastCloseTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        // closeAdsWithCooldown stamps lastCloseTime just before this call, so sendCloseEvent
        // checks a stamp only milliseconds old and takes its "adClose" branch.
        sendCloseEvent();
    }

    public static void closeAdsLater() {
        closeAdsWithCooldown();
    }

    public static void closeAdsNow() {
        closeAdsLater();
    }

    public static void closeAdsAll(boolean ignoreFrequency,boolean forceRefresh) {
        closeAds(ignoreFrequency);
        // The feed log line is written only when ignoreFrequency is true; onAdShown runs in both
        // cases.
        if(ignoreFrequency){
            logFeedAd();
        }
        AdManager8.getInstance().onAdShown();
    }

    public static void onRewardReady() {
    }

    public static void onRewardClosed() {
    }

    public static void onInterstitialReady() {
    }

    public static void sendCloseEvent() {
        // 判断是否在冷却时间内，冷却中则通知JS关闭广告
        long currentTime = System.currentTimeMillis();
        // Uses the same three-second rule as showInterstitial, but on the shared lastCloseTime.
        boolean canShow = !( 0 != lastCloseTime && currentTime - lastCloseTime <= (3 * 1000) );
        if (canShow) {
            // 记录当前时间
            lastCloseTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        AdManager8.getInstance().notifyAdState(true);
        showRewardAd();
    }

    public static void showRewardAd() {
        // Reaches the interstitial cooldown through showInterstitial, then notifies AdManager8.
        showInterstitial(null);
        AdManager8.getInstance().notifyAdState(true);
    }

    public static void resetAds(boolean flag) {
        onRewardClosed();
    }

    public static void refreshAds(boolean flag) {
        // Forwards to resetAds, which ends at the empty onRewardClosed.
        resetAds(flag);
    }

    /**
     * 展示feed广告日志
     */
    public static void logFeedAd() {
        // Writes one info line under TAG.
        Log.i(TAG, "展示feed广告---->");
    }

}
