/*
 * Connects an Egret game's JavaScript side to native Android code. A singleton registers handlers
 * on a NativeBridge for messages such as userid, banner and reward requests, and replies through
 * sendToJS. It builds a stable user id by hashing device identifiers with SHA-1. A chain of static
 * ad methods throttles close and reward events against timestamps in static fields, posts adClose
 * to JavaScript on repeats within three seconds, and re-enables ads through AdManager. The static
 * methods and callbacks go through the shared instance field, so getInstance and a set
 * nativeBridge must come before them.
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

/**
 * EgretAdSdk
 * 负责与原生桥交互，以及管理生命周期的回调。
 */
public class EgretAdSdk {
    /**
     * Shared singleton that getInstance fills lazily; the static ad methods and the bridge
     * callbacks reach nativeBridge through it, so they throw NullPointerException while it is
     * null.
     */
    public static EgretAdSdk instance;
    /**
     * Must be set before initSdk or any throttle method runs, since they call setExternalInterface
     * and callExternalInterface on it without a null check.
     */
    protected NativeBridge nativeBridge;

    private String appKey;
    private String channelId;
    private boolean debugMode;
    private String userToken;
    private String deviceInfo;
    private String sessionId;
    private String gameId;
    private String roleInfo;
    private String orderId;
    private static long lastAdTime;
    /**
     * A value of 0 means no close has been recorded yet, which tryCloseAd and tryCloseAdAndRefresh
     * treat as outside the throttle window.
     */
    private static long lastCloseTime;
    /**
     * Same 0-means-never rule as lastCloseTime, used only by throttleRewardAd.
     */
    private static long lastRewardTime;

    /**
     * Tag for every Log call in this class.
     */
    private static final String logTag = "a1000167";
    private boolean initialized;
    private boolean loggedIn;
    private long lastInterstitialTime = 0;
    private long lastBannerTime = 0;
    private long lastVideoTime = 0;

    /**
     * Returns two uppercase hex digits per byte, so a 20-byte SHA-1 digest becomes 40 characters
     * and an empty array becomes an empty string.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder();
        // 把数组每一字节转换成16进制追加到字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255, so -1 gives ff rather than the
            // sign-extended ffffffff.
            digital = bytes[i] & 0xFF;
            // Single-digit values are zero-padded so every byte takes two characters, e.g. 10
            // becomes 0a and then 0A.
            if (Integer.toHexString(digital).length() == 1) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase(Locale.CHINA);
    }

    public static int getSdkVersion() {
        return 10;
    }

    public static int getVersionNumber() {
        return 566;
    }

    /**
     * Returns "" when the lookup throws, including a NullPointerException when context is null, as
     * it is for the userid message.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both paths return "", so the IMEI never adds a segment to buildUserId.
     */
    private String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Builds a UUID from two hash codes: one of a 7-digit constant followed by the last digit of
     * the length of each Build field listed, the other of Build.SERIAL. For example, a
     * 12-character BOARD adds the digit 2. Each int hash is widened to a long for the UUID halves.
     */
    private String getDeviceUuid() {
        try {
            String devIDShort =
                    "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            UUID deviceUuid = new UUID(devIDShort.hashCode(), Build.SERIAL.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes of data, or an empty array if the digest or the
     * encoding fails, which later makes buildUserId return "".
     */
    private byte[] sha1Bytes(String data) {
        String sha1Str = "";
        try {
            MessageDigest sha1Digest = MessageDigest.getInstance("SHA1");
            sha1Digest.reset();
            sha1Digest.reset();
            sha1Digest.update(data.getBytes("UTF-8"));
            byte[] sha1Bytes = sha1Digest.digest();

            return sha1Bytes;
        } catch (Exception e) {
            return sha1Str.getBytes();
        }
    }

    /**
     * Joins the non-empty identifiers as androidId|serial|uuid, with no pipe after the last one,
     * hashes the result with SHA-1 and returns 40 uppercase hex characters. It returns "" when no
     * part is present or when hashing yields nothing.
     */
    public String buildUserId(Context ctx) {
        StringBuilder sb = new StringBuilder();
        String machineInfo = "";
        String tmpInfo;

        tmpInfo = getImei(ctx);
        if (tmpInfo != null && tmpInfo.length() > 0) {
            sb.append(tmpInfo);
            sb.append("|");
        }

        tmpInfo = getAndroidId(ctx);
        if (tmpInfo != null && tmpInfo.length() > 0) {
            sb.append(tmpInfo);
            sb.append("|");
        }

        tmpInfo = getSerialNumber();
        if (tmpInfo != null && tmpInfo.length() > 0) {
            sb.append(tmpInfo);
            sb.append("|");
        }

        tmpInfo = getDeviceUuid();
        // The UUID's hyphens are removed so the segment is 32 hex characters.
        tmpInfo = tmpInfo.replace("-", "");
        if (tmpInfo != null && tmpInfo.length() > 0) {
            sb.append(tmpInfo);
        }

        machineInfo = sb.toString();
        // An empty input is not hashed, so the result stays "" instead of the digest of an empty
        // string.
        if (machineInfo.length() > 0) {
            try {
                byte[] machineInfoSha1Bytes = sha1Bytes(machineInfo);
                String machineInfoSha1Str = this.bytesToHex(machineInfoSha1Bytes);
                if (machineInfoSha1Str != null && machineInfoSha1Str.length() > 0) {
                    return machineInfoSha1Str;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * Logs a fixed line and then the empty extInfo.
     */
    private void logLoginSuccess() {
        Log.i(logTag, "login onSuccess ");
        String extInfo = "";
        Log.i(logTag, "" + extInfo);

        if( !TextUtils.isEmpty( extInfo)) {

        }
    }

    /**
     * Ensures AdManager and the default gameId exist before the JavaScript handlers are
     * registered, so the first message already finds them.
     */
    protected void initSdk(Bundle savedInstanceState) {
        this.ensureAdManager();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    /**
     * Registers sendToNative, which dispatches JavaScript commands by exact match or substring,
     * plus three @-prefixed status hooks, of which only the error ones log.
     */
    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(logTag, "Get message: " + message);
                String prefix = "";
                // Sends two messages back: userid followed by the hash, then a separate ppp.
                if (message.equals("userid")) {
                    prefix = "userid";
                    String userId = buildUserId(null);
                    nativeBridge.callExternalInterface("sendToJS", prefix + userId);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    prefix = "rewardAd";
                    message.replace(prefix, "");
                    instance.ensureAdManager();
                } else if (message.indexOf("a1148") != -1) {
                    prefix = "a1148";
                    message.replace(prefix, "");
                    instance.ensureAdManager();
                } else if (message.equals("showFullVideo")) {
                    instance.ensureAdManager();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    // This must stay ahead of the openBanner test, because indexOf("openBanner")
                    // also matches openBanner2 and would take that message.
                    prefix = "openBanner2";
                    message.replace(prefix, "");
                    instance.ensureAdManager();
                } else if (message.indexOf("openBanner") != -1) {
                    prefix = "openBanner";
                    message.replace(prefix, "");
                    instance.ensureAdManager();
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    instance.ensureAdManager();
                } else if (message.equals("openInterAd2")) {
                    EgretAdSdk.onInterstitialShown();
                } else if (message.equals("showFullVideo2")) {
                    instance.ensureAdManager();
                } else if (message.equals("rewardLoad")) {
                    // Runs ensureAdManager three times in a row, so AdManager.initSdk is called
                    // three times.
                    instance.ensureAdManager();
                    instance.ensureAdManager();
                    instance.ensureAdManager();
                } else if (message.indexOf("copy") != -1) {
                    prefix = "copy";
                    message.replace(prefix, "");
                } else if (message.equals("moreBtn")) {
                    Log.e(logTag, "--oq3ccq25167");
                } else if (message.equals("privacy")) {
                    Log.e(logTag, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        // The text after the prefix must be a JSON object; a parse failure is only
                        // logged.
                        prefix = "setGameInfo:";
                        String subMessage = message.replace(prefix, "");
                        JSONObject gameInfo = new JSONObject(subMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Registered with an empty body, so state events from the runtime are accepted and
        // ignored.
        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onError: " + message);
            }
        });

        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Returns a 17-character timestamp in 12-hour form followed by a 5-digit random part, 22
     * characters in all, then triggers the report chain.
     */
    public static String generateOrderId() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // The remainder lies in -99999..99999 and the next line folds it to 0..99999; for example
        // -42 becomes 42 and is formatted as 00042.
        int rand = (new SecureRandom().nextInt()) % 100000;
        rand = (rand < 0) ? -rand : rand;
        String orderNum = String.format("%s%05d", new Object[]{df.format(new Date()), Integer.valueOf(rand)});
        prepareReport();
        getVersionNumber();
        return orderNum;
    }

    /**
     * Runs reportRoleInfo, which goes on to reportUserId and reportEvent; the version value is
     * read and not used.
     */
    public static void prepareReport() {
        reportRoleInfo();
        getSdkVersion();
    }

    public static void reportEvent(String event) {
        Map<String, String> _evt = new HashMap();
        _evt.put("ss", "1");
    }

    public static void reportUserId(String eventName) {
        reportEvent("");
    }

    /**
     * Builds a role map with every field empty; the map stays local and control passes on to
     * reportUserId.
     */
    public static void reportRoleInfo() {
        Map<String, String> _roleinfo = new HashMap();
        _roleinfo.put("roleId", "");
        _roleinfo.put("roleName", "");
        _roleinfo.put("roleLevel", "");
        _roleinfo.put("areaId", "");
        _roleinfo.put("areaName", "");
        _roleinfo.put("chapter", "");
        _roleinfo.put("combatValue", "");
        _roleinfo.put("pointValue", "");
        reportUserId(null);
    }

    /**
     * Applies the close throttle and then calls tryCloseAd, which checks the same lastCloseTime
     * again. On a first-ever call the outer check records the time, and the inner check then sees
     * an interval near 0 and posts adClose.
     */
    public static void tryCloseAdAndRefresh() {
        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - lastCloseTime;
        boolean flag = true;
        // A zero timestamp marks the first call, which always records the time and never posts
        // adClose.
        if (0 == lastCloseTime) {
            flag = false;
        }
        // Outside the 3000 ms window the timestamp moves forward; inside it adClose goes to
        // JavaScript and the old timestamp is kept, so the window counts from the last recorded
        // close.
        if (!flag || intervalTime > 3000) {
            lastCloseTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        tryCloseAd();
    }

    /**
     * Throttles closes like tryCloseAdAndRefresh, re-enables ads in AdManager and then runs the
     * banner and reward chain.
     */
    public static void tryCloseAd()
    {
        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - lastCloseTime;
        boolean flag = true;
        if (0 == lastCloseTime) {
            flag = false;
        }
        if (!flag || intervalTime > 3000) {
            lastCloseTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        // Ads are set enabled whether or not this call fell inside the throttle window.
        AdManager.getInstance().setAdEnabled(true);
        refreshBannerState();
    }

    /**
     * Goes through resetAdState into tryCloseAdAndRefresh, so each check runs the full close,
     * reward and interstitial chain.
     */
    public static void checkAdState() {
        resetAdState();
    }

    public static void resetAdState() {
        tryCloseAdAndRefresh();
    }

    /**
     * Same 3000 ms rule as tryCloseAd but keyed on lastRewardTime, so closes and rewards are
     * throttled separately; it ends by calling showInterstitialAd.
     */
    public static void throttleRewardAd(String event) {

        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - lastRewardTime;
        boolean flag = true;
        if (0 == lastRewardTime) {
            flag = false;
        }
        if (!flag || intervalTime > 3000) {
            lastRewardTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        showInterstitialAd();
    }

    /**
     * Calls onRewardGranted and onInterstitialShown, both empty, and showAdIfReady with both flags
     * true, so onAdShown is reached.
     */
    public static void showInterstitialAd() {
        onRewardGranted(null);
        showAdIfReady(true, true);
        onInterstitialShown();
    }

    public static void onRewardGranted(String event) {
    }

    public static void forwardAdEvent(boolean tried) {
        onAdHidden();
    }

    public static void sendAdEvent(boolean tried) {
        forwardAdEvent(tried);
    }

    /**
     * Throttles rewards first and only then enables ads, so AdManager.setAdEnabled(true) runs
     * again after the chain.
     */
    public static void refreshBannerState() {
        throttleRewardAd(null);
        AdManager.getInstance().setAdEnabled(true);
    }

    /**
     * The argument is not read: ads end up enabled after the full check chain runs.
     */
    public static void refreshAds(boolean enabled) {
        checkAdState();
        AdManager.getInstance().setAdEnabled(true);
    }

    public static void hideBanner(boolean enable) {

    }

    public static void onInterstitialShown() {

    }

    /**
     * hideBanner always runs first; onAdShown follows only when both flags are true.
     */
    public static void showAdIfReady(boolean enabled, boolean ready) {
        hideBanner(enabled);
        if (enabled && ready) {
            onAdShown();
        }
    }

    public static void onAdShown() {

    }

    public static void logFeedAd() {
        Log.i(logTag, "展示feed广告---->");
    }

    /**
     * Runs refreshAds, logs the feed line when showFeed is true, and then clears AdManager's
     * pending ads whatever the flags are.
     */
    public static void showRewardAd(boolean showFeed, boolean reload) {
        refreshAds(showFeed);
        if (showFeed) {
            logFeedAd();
        }
        AdManager.getInstance().clearPendingAds();
    }

    public static void onAdHidden() {

    }

    /**
     * Calls AdManager.initSdk on every call and sets gameId to its default only while it is null,
     * so later appends start from that value.
     */
    public void ensureAdManager() {
        AdManager.getInstance().initSdk();
        if (gameId == null) {
            gameId = new String("a1000168");
        }
    }

    /**
     * Creates the singleton on the first call and runs ensureAdManager once then; later calls
     * return the same object.
     */
    public static EgretAdSdk getInstance() {
        if (instance == null) {
            instance = new EgretAdSdk();
            instance.ensureAdManager();
        }

        return instance;
    }

    /**
     * Returns "" when context is null, key is empty or the lookup throws, without using
     * defaultValue. Otherwise it returns the metadata entry as text, or defaultValue when the
     * entry is missing or an empty string.
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String value = "";

        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                String packageName = context.getPackageName();
                PackageManager pm = context.getPackageManager();
                //必须使用这个标志位
                ApplicationInfo appInfo= pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object valueObj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // Non-string entries such as an integer are accepted and converted with
                    // String.valueOf; only an empty String falls back to the default.
                    if (valueObj != null
                            && (!(valueObj instanceof String) || !((String) valueObj).isEmpty())) {
                        defaultValue = String.valueOf(valueObj);
                    }
                } else {
                    defaultValue = "";
                }
                // This assignment comes after the lookup, so an exception leaves value at "".
                value = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * onActivityResult 回调处理。
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    protected void onActivityResultHandler(int requestCode, int resultCode, Intent data) {

    }

    public void onPermissionResult(int code, @NonNull String[] permission, @NonNull int[] results) {
    }

    /**
     * onConfigurationChanged 回调处理。
     *
     * @param newConfig newConfig
     */
    public void onConfigChanged(Configuration newConfig) {
        // Calls onRestoreState, which calls onNewIntentState, which calls pauseAds and resumeAds.
        // Each of the five steps appends appKey to gameId twice, or three times when channelId is
        // set. With gameId g, appKey k and no channelId, gameId ends as g followed by ten k.
        onRestoreState(null);
        if (gameId != null) {
            gameId = gameId + appKey;
        }
        if (appKey != null) {
            gameId = gameId + appKey;
        }
        if (channelId != null) {
            gameId = gameId + appKey;
        }
    }

    /**
     * Appends appKey up to three times and then each other non-null field in turn. String
     * concatenation writes a null appKey as the text null, and when gameId is null the second step
     * produces null followed by appKey.
     */
    protected void appendAdState() {
        if (gameId != null) {
            gameId = gameId + appKey;
        }
        if (appKey != null) {
            gameId = gameId + appKey;
        }
        if (channelId != null) {
            gameId = gameId + appKey;
        }
        if (userToken != null) {
            gameId = gameId + userToken;
        }
        if (deviceInfo != null) {
            gameId = gameId + deviceInfo;
        }
        if (sessionId != null) {
            gameId = gameId + sessionId;
        }
        if (roleInfo != null) {
            gameId = gameId + roleInfo;
        }
        if (orderId != null) {
            gameId = gameId + orderId;
        }
    }

    /**
     * onRestoreInstanceState 回调处理。
     *
     * @param savedInstanceState input bundle
     */
    public void onRestoreState(Bundle savedInstanceState) {
        // Runs the new-intent path first, so its pause and resume appends land before this
        // method's own.
        onNewIntentState(null);

        if (gameId != null) {
            gameId = gameId + appKey;
        }
        if (appKey != null) {
            gameId = gameId + appKey;
        }
        if (channelId != null) {
            gameId = gameId + appKey;
        }
    }

    /**
     * onNewIntent 回调处理。
     *
     * @param intent new intent
     */
    protected void onNewIntentState(Intent intent) {
        // Pause then resume each append appKey to gameId before this method adds its own.
        pauseAds();
        resumeAds();

        if (gameId != null) {
            gameId = gameId + appKey;
        }
        if (appKey != null) {
            gameId = gameId + appKey;
        }
        if (channelId != null) {
            gameId = gameId + appKey;
        }
    }

    /**
     * Appends appKey by the same rules as pauseAds, with no other call.
     */
    protected void onStartAds() {
        if (gameId != null) {
            gameId = gameId + appKey;
        }
        if (appKey != null) {
            gameId = gameId + appKey;
        }
        if (channelId != null) {
            gameId = gameId + appKey;
        }
    }

    /**
     * Order matters for the final text: the onDestroyAds appends come first, then appendAdState's,
     * then two more appKey appends gated on gameId and channelId.
     */
    protected void onStopAds() {
        recordAdRequest(null, 1);
        onDestroyAds();
        appendAdState();

        if (gameId != null) {
            gameId = gameId + appKey;
        }
        if (channelId != null) {
            gameId = gameId + appKey;
        }
    }

    public static void recordAdRequest(String candidate, int limit) {
        Map<String, String> args = new HashMap();
    }

    /**
     * Like appendAdState, except that roleInfo is not appended.
     */
    protected void onDestroyAds() {
        if (gameId != null) {
            gameId = gameId + appKey;
        }
        if (appKey != null) {
            gameId = gameId + appKey;
        }
        if (channelId != null) {
            gameId = gameId + appKey;
        }
        if (userToken != null) {
            gameId = gameId + userToken;
        }
        if (deviceInfo != null) {
            gameId = gameId + deviceInfo;
        }
        if (sessionId != null) {
            gameId = gameId + sessionId;
        }
        if (orderId != null) {
            gameId = gameId + orderId;
        }

    }

    /**
     * Appends appKey twice when gameId and appKey are set, and a third time when channelId is set.
     */
    protected void pauseAds() {
        if (gameId != null) {
            gameId = gameId + appKey;
        }
        if (appKey != null) {
            gameId = gameId + appKey;
        }
        if (channelId != null) {
            gameId = gameId + appKey;
        }
    }


    /**
     * Mirrors pauseAds; in onNewIntentState it runs right after it, so each new intent adds appKey
     * at least four times.
     */
    protected void resumeAds() {
        if (gameId != null) {
            gameId = gameId + appKey;
        }
        if (appKey != null) {
            gameId = gameId + appKey;
        }
        if (channelId != null) {
            gameId = gameId + appKey;
        }
    }

}
