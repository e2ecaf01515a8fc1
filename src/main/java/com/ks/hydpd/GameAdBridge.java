/*
 * Connects an Egret native player to an ad manager. It hashes device properties into an
 * identifier, answers messages that the game's JavaScript sends through "sendToNative", and chains
 * static ad helpers that send "adClose" back to JavaScript when calls fall inside 3-second
 * windows. The lifecycle methods call each other in cascades, and each one appends appKey and
 * other fields to the shared gameCode string. The static helpers read instance.player, so
 * getInstance must have run and player must be non-null before they are called.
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

@SuppressWarnings("unused")
public class GameAdBridge {

    private static final String TAG = "a1000131";

    private String appKey;
    private String channelId;
    private boolean debugMode;


    // 时间记录
    private long startTime = 0;
    private long lastActiveTime = 0;
    private long pauseTime = 0;

    /**
     * Registers the JavaScript-to-native handlers and sends every "sendToJS" reply, so it must be
     * set before registerNativeCallbacks or any static close helper runs.
     */
    protected NativeBridge player;


    private boolean privacyAccepted;
    private boolean adEnabled;
    /**
     * Lazily created by getInstance; static helpers reach the player only through this field.
     */
    public static GameAdBridge instance;

    /**
     * initPlayer sets this once, while it is null, and lifecycle methods keep appending to it. If
     * gameCode is null when an append runs, Java concatenation produces the text "null" followed
     * by the appended value.
     */
    private String gameCode;
    private String gameId;
    private String sdkVersion;
    private String packageId;
    private String extraInfo;
    private String tagInfo;

    /**
     * 工具函数
     */

    private String toHexString(byte[] bytes) {
        // Writes each byte as two hex digits. Masking with 0xFF maps negative bytes into 0..255,
        // so byte -1 becomes "ff" and 0x0A becomes "a", padded to "0a". The output is twice the
        // input length and upper-cased.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                result.append("0");
            }
            result.append(hex);
        }
        return result.toString().toUpperCase(Locale.CHINA);
    }

    private byte[] sha1Bytes(String content) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            // UTF-8 is fixed so the digest does not depend on the platform's default charset. Any
            // exception returns an empty array, which toHexString turns into "".
            messageDigest.update(content.getBytes("UTF-8"));
            return messageDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    private String getImei(Context context) {
        // Both the try path and the catch path return "", so buildUniqueId never contributes an
        // IMEI part.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getAndroidId(Context context) {
        try {
            // A null context throws a NullPointerException here, which is caught and turns into
            // "". This is what the "userid" callback gets, because it passes null.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 生成以硬件信息为主的设备唯一id
     */
    private String getDeviceUuid() {
        try {
            // Each int is added to a String, so it is appended as a digit, not summed. Every term
            // contributes the length of one Build string mod 10; for example, a BOARD of length 12
            // adds "2". HARDWARE is counted three times and MODEL twice. A null Build field throws
            // inside the try block and the method returns "".
            String dev = "3883756" +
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

            // The two 32-bit hash codes are widened to longs and used as the high and low halves
            // of the UUID. Its text form has 36 characters with hyphens, which buildUniqueId
            // strips.
            UUID uuid = new UUID(dev.hashCode(), Build.SERIAL.hashCode());
            String uuidStr = uuid.toString();
            return uuidStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Joins the non-empty parts with "|", with sysId last and no trailing separator. For example,
     * an androidId "a", an empty serial and a sysId "s" give "a|s". The joined text is SHA-1
     * hashed to 40 upper-case hex characters. The result is "" when every part is empty or hashing
     * fails.
     */
    public String buildUniqueId(Context context) {
        StringBuilder sb = new StringBuilder();

        String imei = this.getImei(context);
        String androidId = this.getAndroidId(context);
        String serialNo = this.getSerial();
        String sysId = this.getDeviceUuid().replace("-", "");

        if (imei != null && imei.length() > 0) {
            sb.append(imei);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serialNo != null && serialNo.length() > 0) {
            sb.append(serialNo);
            sb.append("|");
        }
        if (sysId != null && sysId.length() > 0) {
            sb.append(sysId);
        }

        if (sb.length() > 0) {
            try {
                String id = toHexString(sha1Bytes(sb.toString()));
                if (id != null && id.length() > 0) {
                    return id;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * initPlayer
     */
    public void initPlayer() {
        // AdManager.init runs on every call, even after gameCode is set; only the gameCode
        // assignment is limited to the first call.
        AdManager adm = AdManager.getInstance();
        adm.init();
        if (null != gameCode) {
            return;
        }
        gameCode = new String("a1000132");
    }

    /**
     * 获取metaData的value
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        // Returns "" rather than defaultValue for a null context, an empty key, a null
        // ApplicationInfo or any exception, such as an unknown package. defaultValue is used only
        // when the key is absent, the metaData bundle is null, or the value is an empty String.
        // Non-String values are stringified, so an Integer 5 gives "5".
        String value = "";
        if (null == context || TextUtils.isEmpty(key)) {
            return value;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != appInfo) {
                Object tmp_value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (null != tmp_value && (!(tmp_value instanceof String) || !((String) tmp_value).isEmpty())) {
                    value = String.valueOf(tmp_value);
                } else {
                    value = defaultValue;
                }
            } else {
                value = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    protected void appendBaseInfo() {
        // Each of the first three checks appends appKey, so with gameCode "G", appKey "K" and
        // channelId set, gameCode becomes "GKKK" before gameId and the later fields are added.
        if (null != this.gameCode) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.appKey) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.channelId) {
            this.gameCode = this.gameCode + this.appKey;
        }

        if (null != this.gameId) {
            this.gameCode = this.gameCode + this.gameId;
        }

        if (null != this.sdkVersion) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (null != this.packageId) {
            this.gameCode = this.gameCode + this.packageId;
        }
        if (null != this.extraInfo) {
            this.gameCode = this.gameCode + this.extraInfo;
        }
        if (null != this.tagInfo) {
            this.gameCode = this.gameCode + this.tagInfo;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // This call cascades through onActivityCreate, onNewIntentHelper, onStartHelper and
        // onResumeHelper, each adding up to three copies of appKey. Together with the three checks
        // below, one configuration change can append up to fifteen copies.
        onActivityCreate(null);
        if (null != this.gameCode) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.appKey) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.channelId) {
            this.gameCode = this.gameCode + this.appKey;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // initPlayer runs first so gameCode and AdManager are ready. registerNativeCallbacks then
        // dereferences player, which must already be set.
        initPlayer();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        // response is the empty string, so the method returns right after the two log calls.
        String response = "";
        Log.i(TAG, response);
        if (TextUtils.isEmpty(response)) {
            return;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    protected void onResumeHelper() {
        if (null != this.gameCode) {
            this.gameCode = this.gameCode + this.appKey;
        }

        if (null != this.appKey) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.channelId) {
            this.gameCode = this.gameCode + this.appKey;
        }
    }

    protected void onActivityResultHelper(int requestCode, int resultCode, Intent data) {
    }

    protected void onNewIntentHelper(Intent intent) {
        // The start and resume helpers run before this method's own three checks, so one call can
        // add up to nine copies of appKey.
        onStartHelper();
        onResumeHelper();
        if (null != this.gameCode) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.appKey) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.channelId) {
            this.gameCode = this.gameCode + this.appKey;
        }
    }

    protected void onPause() {
        if (null != this.gameCode) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.appKey) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.channelId) {
            this.gameCode = this.gameCode + this.appKey;
        }
    }

    public void onActivityCreate(Bundle savedInstanceState) {
        onNewIntentHelper(null);
        if (null != this.gameCode) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.appKey) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.channelId) {
            this.gameCode = this.gameCode + this.appKey;
        }
    }

    protected void onDestroy() {
        // The order means onStop appends gameId, sdkVersion, packageId and tagInfo, and then
        // appendBaseInfo appends them again along with extraInfo.
        initStatMap(null, 1);
        onStop();
        appendBaseInfo();
        if (null != this.gameCode) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.channelId) {
            this.gameCode = this.gameCode + this.appKey;
        }
    }

    protected void onStop() {
        if (null != this.gameCode) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.appKey) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.channelId) {
            this.gameCode = this.gameCode + this.appKey;
        }
        // Unlike appendBaseInfo, this sequence does not append extraInfo.
        if (null != this.gameId) {
            this.gameCode = this.gameCode + this.gameId;
        }
        if (null != this.sdkVersion) {
            this.gameCode = this.gameCode + this.sdkVersion;
        }
        if (null != this.packageId) {
            this.gameCode = this.gameCode + this.packageId;
        }
        if (null != this.tagInfo) {
            this.gameCode = this.gameCode + this.tagInfo;
        }
    }

    protected void onStartHelper() {
        if (null != this.gameCode) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.appKey) {
            this.gameCode = this.gameCode + this.appKey;
        }
        if (null != this.channelId) {
            this.gameCode = this.gameCode + this.appKey;
        }

    }

    private static long lastTime = 0L;

    /**
     * Creates the singleton and runs initPlayer on it only on the first call. Later calls return
     * the same object without initialising it again.
     */
    public static GameAdBridge getInstance() {
        if (null == instance) {
            instance = new GameAdBridge();
            instance.initPlayer();
        }
        return instance;
    }

    private void registerNativeCallbacks() {
        // The branches fall into three groups. Branches ending in return skip the final initPlayer
        // call, and so do unmatched messages, which reach the else branch. The banner, reward,
        // interstitial, "a1148" and full-video branches without return fall through to initPlayer.
        // indexOf tests match anywhere in the message, so "xrewardAdY" takes the rewardAd branch.
        this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.d(TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    // The reply is "userid" joined directly to the 40-character hash, followed by
                    // a separate "ppp" message.
                    String uid = GameAdBridge.this.buildUniqueId(null);
                    GameAdBridge.this.player.callExternalInterface("sendToJS", "userid" + uid);
                    GameAdBridge.this.player.callExternalInterface("sendToJS", "ppp");
                    return;
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                } else if (message.equals("showFullVideo")) {
                } else if (message.equals("openCustomAd") ||
                        message.equals("closeCustomAd")) {
                    return;
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                } else if (message.equals("closeBanner")) {
                } else if (message.equals("openInterAd")) {
                } else if (message.equals("openInterAd2")) {
                    GameAdBridge.onInterstitialReady();
                    return;
                } else if (message.equals("showFullVideo2")) {
                } else if (message.equals("rewardLoad")) {
                    // Together with the call after the chain, a "rewardLoad" message runs
                    // initPlayer three times, and AdManager.init runs each time.
                    GameAdBridge.instance.initPlayer();
                    GameAdBridge.instance.initPlayer();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                    return;
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25131");
                    return;
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                    return;
                } else if (message.indexOf("setGameInfo:") != -1) {
                    // The text after the prefix is parsed as JSON. Malformed JSON is only printed,
                    // and the handler returns in both cases.
                    String jsonStr = message.replace("setGameInfo:", "");
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    return;
                }

                GameAdBridge.instance.initPlayer();
            }
        });
        // State notifications are accepted and ignored; errors from the two handlers below only go
        // to the error log.
        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
            }
        });
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * These hold the start of the current 3-second window. closeAdOnce and closeAdRateLimited
     * share lastCloseTime, and closeBannerIfReady has its own lastBannerTime.
     */
    private static long lastBannerTime = 0L;
    private static long lastCloseTime = 0L;

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static int getSdkCode() {
        return 566;
    }

    public static int getCodeVersion() {
        return 10;
    }

    public static void onBannerClosed(String unitId) {
    }

    public static void onAdEvent(boolean isBanner) {
    }

    public static void onInterstitialReady() {
    }

    public static void onBannerReady() {
    }

    public static void onFeedReady() {
    }

    public static void initStatMap(String key, int value) {
        Map<String, String> params = new HashMap<>();
    }

    /**
     * The call passes through scheduleCloseAd, ensureCloseAd, closeAdRateLimited, closeAdOnce,
     * closeBannerAd, closeBannerIfReady and closeInterstitialAd. setAdClosed(true) is set by
     * closeAdOnce, by closeBannerAd and again here.
     */
    public static void closeAd(boolean startTipsDailog) {
        scheduleCloseAd();
        AdManager.getInstance();
        AdManager.setAdClosed(true);
    }

    public static void showAd(boolean isFeed, boolean isInterstitial) {
        // onAdEvent always runs; onFeedReady runs only when both flags are true.
        onAdEvent(isFeed);
        if (isFeed) {
            if (isInterstitial) {
                onFeedReady();
            }
        }
    }

    public static void closeInterstitialAd() {
        onBannerClosed(null);
        showAd(true, true);
        onInterstitialReady();
    }

    public static void handleAdResult(boolean isFeed, boolean isExtra) {
        // closeAd runs the whole close chain before the feed log and AdManager.onReady.
        closeAd(isFeed);
        if (isFeed) {
            logFeedAd();
        }
        AdManager.getInstance();
        AdManager.onReady();
    }

    public static void resetAd(boolean extra) {
        refreshAd(extra);
    }

    public static void closeAdOnce() {
        // The first call, when lastCloseTime is 0, or any call more than 3000 ms after the stored
        // time only records now. A call inside the window sends "adClose" and leaves the stamp
        // unchanged. For example, calls at 10000 and 11000 ms record 10000 and then send adClose,
        // and a call at 13500 ms records again. Either way the ad is then marked closed and the
        // banner close runs.
        long now = System.currentTimeMillis();
        boolean needUpdate = 0 == lastCloseTime || now - lastCloseTime > 3000;
        if (needUpdate) {
            lastCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdManager.getInstance();
        AdManager.setAdClosed(true);
        closeBannerAd();
    }

    public static void scheduleCloseAd() {
        ensureCloseAd();
    }

    public static void refreshAd(boolean isSplash) {
        onBannerReady();
    }

    public static void closeBannerAd() {
        closeBannerIfReady(null);
        AdManager.getInstance();
        AdManager.setAdClosed(true);
    }

    public static void sendStat(String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    public static void ensureCloseAd() {
        closeAdRateLimited();
    }

    public static void prepareRoleData() {
        reportRoleInfo();
        getCodeVersion();
    }

    public static void closeAdRateLimited() {
        // Uses the same stamp as closeAdOnce. On a fresh start this call records now, and the
        // closeAdOnce call right after it sees almost no time passed, so it sends "adClose".
        long now = System.currentTimeMillis();
        boolean needUpdate = 0 == lastCloseTime || now - lastCloseTime > 3000;
        if (needUpdate) {
            lastCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        closeAdOnce();
    }

    public static void sendEmptyStat(String uidInput) {
        // The argument is ignored and an empty uid is passed on.
        sendStat("");
    }

    public static void closeBannerIfReady(String unitId) {
        long now = System.currentTimeMillis();
        // Same windowing as closeAdOnce, but timed by lastBannerTime. closeInterstitialAd runs
        // whether or not "adClose" was sent.
        boolean needUpdate = 0 == lastBannerTime || now - lastBannerTime > 3000;
        if (needUpdate) {
            lastBannerTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        closeInterstitialAd();
    }

    public static void reportRoleInfo() {
        // Every role field is an empty string, and the map is not passed to sendEmptyStat.
        Map<String, String> params = new HashMap<>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        sendEmptyStat(null);
    }

    public static String createTimestampId() {
        // "hh" is the 12-hour clock hour, so the 17-character prefix has the same hour digits for
        // morning and evening times. The formatter uses the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom rand = new SecureRandom();
        // nextInt() % 100000 lies in -99999..99999, and negating gives 0..99999. %05d pads it, so
        // -4213 becomes "04213", which makes every id 22 characters long.
        int number = rand.nextInt() % 100000;
        if (number < 0) {
            number = -number;
        }
        String id = String.format("%s%05d", formatter.format(new Date()), number);

        GameAdBridge.prepareRoleData();
        GameAdBridge.getSdkCode();
        return id;
    }


}
