/*
 * Bridges messages from an Egret native player's JavaScript to ad actions run through AdBridge4,
 * and answers a "userid" request with a hashed device key. getInstance lazily creates one shared
 * instance, and its init starts the ads layer. onMainCreate needs a non-null player, because it
 * registers the sendToNative, @onState, @onError and @onJSError handlers on it. The static ad
 * callbacks form one chain, from startAdChain through onAdClosed, onAdDismissed,
 * sendAdCloseAndRefresh and dispatchAdEventWithId to onAdClick. Along that chain the static
 * timestamps lastCloseTime and lastHookTime decide when "adClose" is sent back to JavaScript.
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

public class AdBridge3 {
    /**
     * Shared by the static callbacks, which reach the player through it, so it must be set before
     * any path that sends "adClose" runs.
     */
    public static AdBridge3 instance;
    protected NativeBridge player;

    private static final String logTag = "a100030";

    private String sessionId;
    private String channel;
    private String gameId;
    private String serverId;
    private String playerId;
    private String roleName;
    private String areaName;
    private String extraInfo;
    private boolean adReady;
    private boolean debugMode;

    /**
     * Every call starts AdBridge4's ads again. extraInfo gets a fixed starting text only while it
     * is null, so later appends build on that text.
     */
    public void init()
    {
        AdBridge4.getInstance().initAds();
        if (extraInfo == null) {
            extraInfo = new String("a100031");
        }
    }

    /**
     * Order is init, then handler registration, then the login log line; registration dereferences
     * player, so it must already be assigned.
     */
    protected void onMainCreate(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    private void registerNativeCallbacks() {
        // 注册 sendToNative 回调（JS 向 Native 发送消息）
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.d(logTag, "Get message: " + s);
                // Builds the key with a null context, so only the serial number and the
                // Build-derived UUID feed the hash. JavaScript then receives "userid" with the key
                // glued on, followed by a separate "ppp" message.
                if (s.equals("userid")) {
                    String userKey = AdBridge3.this.buildUserKey(null);
                    player.callExternalInterface("sendToJS", "userid" + userKey);
                    player.callExternalInterface("sendToJS", "ppp");
                }
                else if (s.indexOf("rewardAd") != -1) {
                    s.replace("rewardAd", "");
                    instance.init();
                }
                else if (s.indexOf("a1148") != -1) {
                    s.replace("a1148", "");
                    instance.init();
                }
                else if (s.equals("showFullVideo")) {
                    instance.init();
                }
                else if (s.indexOf("openBanner2") != -1) {
                    s.replace("openBanner2", "");
                    instance.init();
                }
                else if (s.indexOf("openBanner") != -1) {
                    s.replace("openBanner", "");
                    instance.init();
                }
                else if (s.equals("openCustomAd") || s.equals("closeCustomAd")) {
                    // 自定义广告：不处理
                }
                else if (s.equals("closeBanner") || s.equals("openInterAd")) {
                    instance.init();
                }
                else if (s.equals("openInterAd2")) {
                    // The only JavaScript message routed to showInterstitial rather than to init.
                    instance.showInterstitial();
                }
                else if (s.equals("showFullVideo2")) {
                    instance.init();
                }
                else if (s.equals("rewardLoad")) {
                    // Each init call runs AdBridge4's initAds, so this message starts it three
                    // times in a row.
                    instance.init();
                    instance.init();
                    instance.init();
                }
                else if (s.indexOf("copy") != -1) {
                    s.replace("copy", "");
                }
                else if (s.equals("moreBtn")) {
                    Log.e(logTag, "--oq3ccq2530");
                }
                else if (s.equals("privacy")) {
                    Log.e(logTag, "--showClDialog");
                }
                else if (s.indexOf("setGameInfo:") != -1) {
                    try {
                        // Strips the prefix and parses the rest as JSON, e.g.
                        // "setGameInfo:{\"a\":1}" parses "{\"a\":1}". Malformed JSON only prints a
                        // stack trace.
                        String gameJson = s.replace("setGameInfo:", "");
                        JSONObject gameData = new JSONObject(gameJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // 注册 @onState 回调
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });

        // 注册 @onError 回调
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Player and script errors are logged under logTag and go no further.
                Log.e(logTag, "Get @onError: " + s);
            }
        });

        // 注册 @onJSError 回调（JS 错误）
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(logTag, "Get @onJSError: " + s);
            }
        });
    }

    public static int getSdkVersion() {
        return 10;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void startAdChain() {
        runAdChain();
    }

    public static void runAdChain() {
        onAdClosed();
    }

    public static void prepareReport() {
        reportRoleInfo();
        getSdkVersion();
    }

    public static String generateRequestId() {
        // The pattern gives 17 characters; "hh" is the 12-hour clock, so morning and evening times
        // share hour digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // The remainder lies in -99999..99999 and is made non-negative below. For example, -42
        // becomes 42 and is then padded by %05d to "00042", giving 22 characters in all.
        int randomInt = random.nextInt() % 100000;
        if (randomInt < 0) {
            randomInt = -randomInt;
        }
        String requestId = String.format("%s%05d", sdf.format(new Date()), randomInt);
        prepareReport();
        getBuildNumber();
        return requestId;
    }

    public static void onAdEvent(String adTag) {

    }

    public static void reportGameEvent(String eventName) {
        trackEvent("");
    }

    public static void trackEvent(String eventName) {
        Map<String, String> properties = new HashMap<>();
        properties.put("ss", "1");
    }

    public static void recordEvent(String eventId, int count) {
        Map<String, String> properties = new HashMap<>();
    }

    public static void onAdClick() {
        onAdEvent(null);
        refreshAd(true, true);
        showInterstitial();
    }

    /**
     * Debounces on lastCloseTime. The first call, or one more than 3000 ms after the stored time,
     * only stores the current time, while a call within 3000 ms sends "adClose" to JavaScript.
     */
    public static void onAdClosed() {
        long currentTime = System.currentTimeMillis();
        long lastTime = lastCloseTime;
        boolean firstOrExpired = (0 == lastTime) || (currentTime - lastTime > 3000);
        // 3 秒内再次触发时才通知 JS
        if (firstOrExpired) {
            lastCloseTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        // onAdDismissed repeats the same check right away. After a fresh store the gap is about 0
        // ms, so a first close at time 10000 stores 10000 here and onAdDismissed then sends
        // "adClose".
        onAdDismissed();
    }

    public static void onAdDismissed() {
        long currentTime = System.currentTimeMillis();
        long lastTime = lastCloseTime;
        boolean firstOrExpired = (0 == lastTime) || (currentTime - lastTime > 3000);
        if (firstOrExpired) {
            lastCloseTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdBridge4.getInstance();
        AdBridge4.handleAdFlag(true);
        sendAdCloseAndRefresh();
    }

    public static void sendAdCloseAndRefresh() {
        dispatchAdEventWithId(null);
        AdBridge4.getInstance();
        AdBridge4.handleAdFlag(true);
    }

    /**
     * Uses its own timestamp, lastHookTime, so its 3000 ms window runs apart from the close
     * window.
     */
    public static void dispatchAdEventWithId(String eventId) {
        long currentTime = System.currentTimeMillis();
        long lastTime = lastHookTime;
        boolean firstOrExpired = (0 == lastTime) || (currentTime - lastTime > 3000);
        if (firstOrExpired) {
            lastHookTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        // Ends the chain: onAdClick fires the event hook, calls refreshAd(true, true) and calls
        // showInterstitial, and none of these call back into the close path.
        onAdClick();
    }

    public static void clearAdsQuietly(boolean success) {
        onAdHidden();
    }

    public static void clearAds(boolean success) {
        clearAdsQuietly(success);
    }

    public static void showFeedAd() {
        Log.i(logTag, "展示feed广告---->");
    }

    /**
     * Runs the whole close chain before raising AdBridge4's flag again.
     */
    public static void closeAds(boolean flag) {
        startAdChain();
        AdBridge4.getInstance();
        AdBridge4.handleAdFlag(true);
    }

    /**
     * closeAds runs first, the feed log follows only when showFeed is true, and AdBridge4.resetAd
     * always runs last.
     */
    public static void reloadAds(boolean showFeed, boolean newSession) {
        closeAds(showFeed);
        if (showFeed) {
            showFeedAd();
        }
        AdBridge4.getInstance();
        AdBridge4.resetAd();
    }

    /**
     * onAdReady is reached only when both flags are true; onAdChanged runs in every case.
     */
    public static void refreshAd(boolean hasReward, boolean isNew) {
        onAdChanged(hasReward);
        if (hasReward) {
            if (isNew) {
                onAdReady();
            }
        }
    }

    public static void onAdChanged(boolean hasReward) {
    }

    public static void onAdReady() {
    }

    public static void onAdHidden() {
    }

    public static void showInterstitial() {
    }

    private void logLoginSuccess() {
        Log.i(logTag, "login onSuccess ");
        String deviceInfo = "";
        Log.i(logTag, deviceInfo);
        TextUtils.isEmpty(deviceInfo);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * onNewIntent also runs onStart and onResume, so one onCreate appends through four methods in
     * turn. With extraInfo and sessionId both set, each method appends sessionId up to three
     * times.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (extraInfo != null) {
            extraInfo += sessionId;
        }
        if (sessionId != null) {
            extraInfo += sessionId;
        }
        if (channel != null) {
            extraInfo += sessionId;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Reruns the whole onCreate sequence before its own appends.
        onCreate(null);
        if (extraInfo != null) {
            extraInfo += sessionId;
        }
        if (sessionId != null) {
            extraInfo += sessionId;
        }
        if (channel != null) {
            extraInfo += sessionId;
        }
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (extraInfo != null) {
            extraInfo += sessionId;
        }
        if (sessionId != null) {
            extraInfo += sessionId;
        }
        if (channel != null) {
            extraInfo += sessionId;
        }
    }

    protected void onStart() {
        if (extraInfo != null) {
            extraInfo += sessionId;
        }
        if (sessionId != null) {
            extraInfo += sessionId;
        }
        if (channel != null) {
            extraInfo += sessionId;
        }
    }

    protected void onResume() {
        if (extraInfo != null) {
            extraInfo += sessionId;
        }
        if (sessionId != null) {
            extraInfo += sessionId;
        }
        if (channel != null) {
            extraInfo += sessionId;
        }
    }

    protected void onPause() {
        if (extraInfo != null) {
            extraInfo += sessionId;
        }
        if (sessionId != null) {
            extraInfo += sessionId;
        }
        if (channel != null) {
            extraInfo += sessionId;
        }
    }

    /**
     * Adds the game, server, player and area fields after the session appends. Unlike
     * appendExtraInfo, it leaves out roleName.
     */
    protected void onStop() {
        if (extraInfo != null) {
            extraInfo += sessionId;
        }
        if (sessionId != null) {
            extraInfo += sessionId;
        }
        if (channel != null) {
            extraInfo += sessionId;
        }
        if ((gameId != null)) {
            extraInfo += gameId;
        }
        if ((serverId != null)) {
            extraInfo += serverId;
        }
        if ((playerId != null)) {
            extraInfo += playerId;
        }
        if ((areaName != null)) {
            extraInfo += areaName;
        }
    }

    /**
     * Appends in three stages: through onStop, then through appendExtraInfo, then its own two
     * session checks.
     */
    protected void onDestroy() {
        recordEvent(null, 1);
        onStop();
        appendExtraInfo();
        if (extraInfo != null) {
            extraInfo += sessionId;
        }
        if (channel != null) {
            extraInfo += sessionId;
        }
    }

    protected void appendExtraInfo() {
        if (extraInfo != null) {
            extraInfo += sessionId;
        }
        if (sessionId != null) {
            extraInfo += sessionId;
        }
        if (channel != null) {
            extraInfo += sessionId;
        }
        if ((gameId != null)) {
            extraInfo += gameId;
        }
        if ((serverId != null)) {
            extraInfo += serverId;
        }
        if ((playerId != null)) {
            extraInfo += playerId;
        }
        if ((roleName != null)) {
            extraInfo += roleName;
        }
        if ((areaName != null)) {
            extraInfo += areaName;
        }
    }

    /**
     * Creates the instance and runs init only on the first call; later calls return the stored
     * object without running init again.
     */
    public static AdBridge3 getInstance() {
        if (instance == null) {
            instance = new AdBridge3();
            instance.init();
        }
        return instance;
    }

    /**
     * Joins the non-empty parts with "|" in a fixed order (phone state, Android ID, serial, UUID)
     * and returns the uppercase SHA-1 hex of the result. An empty join returns "", and so does a
     * failure inside the try.
     */
    public String buildUserKey(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        String deviceId = getDeviceUuid();
        // Turns the 36-character UUID text into 32 hex characters.
        deviceId = deviceId.replace("-", "");
        if (!TextUtils.isEmpty(phoneState)) {
            sb.append(phoneState);
            sb.append("|");
        }
        if (!TextUtils.isEmpty(androidId)) {
            sb.append(androidId);
            sb.append("|");
        }
        if (!TextUtils.isEmpty(serialNumber)) {
            sb.append(serialNumber);
            sb.append("|");
        }
        if (!TextUtils.isEmpty(deviceId)) {
            sb.append(deviceId);
        }

        String userKey = "";
        // userKey is still empty at this point, so hashing depends only on whether any part was
        // appended.
        if (TextUtils.isEmpty(userKey) && sb.length() > 0) {
            try {
                userKey = toHexString(sha1Digest(sb.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userKey;
    }

    private String toHexString(byte[] bytes) {
        StringBuilder hexBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking maps a signed byte to 0..255, e.g. -1 becomes 255, which gives "ff". A value
            // of 10 gives "a", which is padded to "0a" so that each byte takes exactly two
            // characters.
            int val = bytes[i] & 255;
            String hex = Integer.toHexString(val);
            if (hex.length() == 1) {
                hexBuilder.append("0");
            }
            hexBuilder.append(hex);
        }
        // A SHA-1 digest of 20 bytes gives 40 uppercase characters; the empty array returned on
        // failure gives "".
        return hexBuilder.toString().toUpperCase(Locale.CHINA);
    }

    private byte[] sha1Digest(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(input.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            // An empty array makes the caller's hex string empty.
            return "".getBytes();
        }
    }

    private String getDeviceUuid() {
        try {
            int boardPlus = Build.BOARD.length() % 10;
            int brandPlus = Build.BRAND.length() % 10;
            int devicePlus = Build.DEVICE.length() % 10;
            String hardware = Build.HARDWARE;
            int hardwarePlus = hardware.length() % 10;
            int idPlus = Build.ID.length() % 10;
            String model = Build.MODEL;
            int modelPlus = model.length() % 10;
            int productPlus = Build.PRODUCT.length() % 10;
            String serial = Build.SERIAL;
            // The seed is a fixed prefix followed by the last digit of each Build field's length;
            // the hardware digit appears three times and the model digit twice. For example, a
            // BOARD of length 17 adds the digit 7.
            String seed = "3883756" + boardPlus + brandPlus + devicePlus + hardwarePlus + hardwarePlus + hardwarePlus + idPlus + modelPlus + modelPlus + productPlus + serial.length() % 10;
            // The two int hash codes are widened to long as the high and low halves, so the UUID
            // depends only on those hashes, and equal seed and serial always give the same text.
            UUID uuid = new UUID(seed.hashCode(), serial.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" on both paths, so phone state never adds a part to the key. A null context makes
     * getSystemService throw, which the catch turns into "".
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A null context throws when dereferenced, so the key built for "userid" never includes the
     * Android ID.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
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
     * Every role field is an empty placeholder. The map goes nowhere, and reporting ends in
     * trackEvent.
     */
    public static void reportRoleInfo() {
        Map<String, String> roleData = new HashMap<>();
        roleData.put("roleId", "");
        roleData.put("roleName", "");
        roleData.put("roleLevel", "");
        roleData.put("areaId", "");
        roleData.put("areaName", "");
        roleData.put("chapter", "");
        roleData.put("combatValue", "");
        roleData.put("pointValue", "");
        reportGameEvent(null);
    }

    /**
     * A null context or an empty key returns "" without looking anything up. A lookup failure also
     * leaves "", and a null ApplicationInfo returns "" in place of the default.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String metaValue = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return metaValue;
        }
        try {
            // PackageManager.GET_META_DATA
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object rawValue = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                // A stored value is used unless it is an empty String. Non-String values go
                // through String.valueOf, so an Integer 5 becomes "5". A missing key falls back to
                // defaultValue.
                if (rawValue != null && (!(rawValue instanceof String) || !((String) rawValue).isEmpty())) {
                    defaultValue = String.valueOf(rawValue);
                }
            } else {
                defaultValue = "";
            }
            metaValue = defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaValue;
    }

    /**
     * Zero means no time has been stored yet, and the debounce checks treat it as their first
     * call. lastCloseTime is shared by onAdClosed and onAdDismissed.
     */
    private static long lastHookTime;
    private static long lastCloseTime;
    private static long lastAdTime;
    private long lastRewardTime = 0;
    private long lastBannerTime = 0;
    private long lastInterTime = 0;
    private boolean consentGiven;
}
