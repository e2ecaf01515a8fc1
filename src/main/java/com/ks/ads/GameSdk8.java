/*
 * Builds a hashed device token, a timestamp-plus-random ID and lifecycle string bookkeeping, and
 * wires ad open/close requests between a game's JavaScript side and an ad manager. The single
 * shared instance is created lazily by getInstance, whose init also initialises AdManager3. The
 * JavaScript side talks to it through bridge, which registerNativeCallbacks fills with handlers
 * for named messages. Static ad methods call one another in chains; several send "adClose" back to
 * JavaScript when repeated within three seconds. The lifecycle callbacks mostly append channelId
 * and related fields onto extraInfo, and several of them call one another.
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

public class GameSdk8 {
    private static long lastTime;
    private long lastEventTime = 0;
    private long lastShowTime = 0;
    private String gameId;
    private String channelId;
    private boolean debugMode;
    /**
     * Channel to the JavaScript side; registerNativeCallbacks and the throttled close methods
     * dereference it (through instance), so it must be set before they run.
     */
    protected NativeBridge bridge;
    private boolean initialized;
    private static final String TAG = "a100046";
    private long firstTime = 0;
    /**
     * Shared instance used by the static ad methods; getInstance creates it on first use, and code
     * that reads it directly needs it to exist first.
     */
    public static GameSdk8 instance;

    /**
     * Joins the non-empty identifiers with "|" separators, hashes the result with SHA-1 and
     * hex-encodes it; with only androidId "abc" and serial "xyz" the input is "abc|xyz|" followed
     * by the dash-free UUID.
     */
    public String buildDeviceToken(Context context) {
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        // Dashes are removed so only the 32 hex digits of the UUID feed the hash.
        String uuid = getDeviceUuid().replace("-", "");
        StringBuilder builder = new StringBuilder();
        if (imei != null && imei.length() > 0) {
            builder.append(imei).append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId).append("|");
        }

        if (serial != null && serial.length() > 0) {
            builder.append(serial).append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            builder.append(uuid);
        }

        // An empty builder skips hashing, so a device with no identifiers gets "".
        if (builder.length() > 0) {
            try {
                // If sha1 fails it returns an empty array, toHex then yields "", and the method
                // falls through to return "".
                String token = this.toHex(this.sha1(builder.toString()));
                if (token != null && token.length() > 0) {
                    return token;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Converts each byte to lowercase hex, then uppercases the whole string at the end.
     */
    private String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 255 turns a signed byte such as -1 into 255, so toHexString gives "ff"
            // instead of a sign-extended int.
            String hex = Integer.toHexString(bytes[i] & 255);
            // Only single-digit values get the leading zero, so byte 0x0A becomes "0aa" and 0xFF
            // becomes "ffff" before uppercasing.
            if (hex.length() == 1) {
                builder.append("0");
            }

            // each hex pair is written twice
            builder.append(hex).append(hex);
        }

        // Only the letters a to f change here, so the locale passed does not alter the result.
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersion() {
        return 10;
    }

    /**
     * Reads the ANDROID_ID secure setting; any exception, including a null context, gives "".
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Any exception in this lookup, such as a null context, is caught and yields "".
     */
    private String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (this != null && ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                return "";
            } else {
                String imei = "";
                return imei;
            }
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
            return "";
        }
    }

    /**
     * Derives a UUID from build properties rather than a stored value, so it is the same on every
     * call on the same device build; an exception leaves it "".
     */
    private String getDeviceUuid() {
        String uuid = "";

        try {
            // Each term is a length mod 10, appended as one decimal digit because concatenation
            // runs left to right after the leading string; a 7-character board name adds the digit
            // 7, and eleven such digits follow the prefix.
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // The seed's int hash becomes the high 64 bits and the serial's hash the low 64 bits,
            // each sign-extended from int to long.
            uuid = (new UUID(seed.hashCode(), getSerial().hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uuid;
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes of text, or an empty array if the algorithm or
     * encoding is unavailable.
     */
    private byte[] sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Creates the instance and runs init only on the first call; later calls return the same
     * object.
     */
    public static GameSdk8 getInstance() {
        if (instance == null) {
            instance = new GameSdk8();
            instance.init();
        }
        return instance;
    }

    public static void trackEvent(String event, int count) {
        Map<String, String> map = new HashMap<String, String>();
    }

    public static void logEvent(String event) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("ss", "1");

    }

    public static void onInterClosed() {
    }

    /**
     * setFlag always runs; onReady runs only when both arguments are true.
     */
    public static void maybeShowAd(boolean flag, boolean ready) {
        setFlag(flag);
        if (flag && ready) {
            onReady();
        }
    }

    /**
     * Order is reward-closed callback, then readiness check with both flags true, then the
     * inter-closed callback.
     */
    public static void showInterAd() {
        onRewardClosed((String) null);
        maybeShowAd(true, true);
        onInterClosed();
    }

    public static void toggleAd(boolean enabled) {
        onPrepared();
    }

    public static void switchAd(boolean enabled) {
        toggleAd(enabled);
    }

    public static void showFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void onRewardClosed(String message) {
    }

    public static void onReady() {
    }

    public static void onPrepared() {
    }

    /**
     * The flag is not consulted; it always runs the closeAd chain and then re-enables ads in
     * AdManager3.
     */
    public static void hideBanner(boolean flag) {
        closeAd();


        AdManager3.getInstance().setAdEnabled(true);
    }

    /**
     * hideBanner runs first, then the feed ad log when showFeed is true, and AdManager3.onAdStart
     * runs in every case.
     */
    public static void closeAds(boolean showFeed, boolean forced) {
        hideBanner(showFeed);
        if (showFeed) {
            showFeedAd();
        }
        AdManager3.getInstance().onAdStart();
    }

    public static void closeAd() {
        closeAdChain();
    }

    public static void closeAdChain() {
        closeInterAd();
    }

    /**
     * Calls within 3000 ms of the last recorded reward time notify JavaScript with "adClose"
     * instead of updating the timestamp; showInterAd runs either way.
     */
    public static void showRewardAd(String placement) {

        long now = System.currentTimeMillis();
        // Zero means no reward call has been recorded yet, so the first call always counts as
        // expired.
        boolean expired = lastRewardTime == 0L || now - lastRewardTime > 3000L;
        if (expired) {
            lastRewardTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        showInterAd();
    }

    /**
     * Shares lastCloseTime with closeVideoAd and then calls it.
     */
    public static void closeInterAd() {
        long now = System.currentTimeMillis();
        // Because closeVideoAd reads the same timestamp right after this sets it, a first call at
        // time t stores t here, and closeVideoAd then sees a gap near 0 ms and sends "adClose".
        boolean expired = lastCloseTime == 0L || now - lastCloseTime > 3000L;
        if (expired) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        closeVideoAd();
    }

    /**
     * Same 3000 ms throttle as closeInterAd, then re-enables ads in AdManager3 and calls
     * closeBanner.
     */
    public static void closeVideoAd() {
        long now = System.currentTimeMillis();
        boolean expired = lastCloseTime == 0L || now - lastCloseTime > 3000L;
        if (expired) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager3.getInstance().setAdEnabled(true);
        closeBanner();
    }

    /**
     * Calls showRewardAd with a null placement before re-enabling ads.
     */
    public static void closeBanner() {
        showRewardAd((String) null);
        AdManager3.getInstance().setAdEnabled(true);
    }

    public static void setFlag(boolean flag) {
    }

    /**
     * Returns 4 × 100 + 166 = 566.
     */
    public static int getBuildNumber() {
        int secretP = 4;
        return secretP * 100 + 166;
    }
    private static long lastRewardTime;
    private static long lastCloseTime;

    /**
     * Returns a 22-character ID: 17 timestamp characters followed by 5 random digits; it also
     * calls prepareAds and getBuildNumber, discarding the latter's value.
     */
    public static String generateId() {
        // Lowercase "hh" is the 12-hour clock, so 1 PM and 1 AM produce the same hour digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // Remainder by 100000 lies in -99999..99999; negating negatives gives 0..99999.
        int number = random.nextInt() % 100000;
        if (number < 0) {
            number = -number;
        }

        // %05d zero-pads, so 42 becomes "00042" and every ID has the same length.
        String id = String.format("%s%05d", format.format(new Date()), number);
        prepareAds();
        getBuildNumber();
        return id;
    }

    public static void prepareAds() {
        reportRoleInfo();
        getVersion();
    }

    /**
     * Appends fields in a fixed order; with extraInfo "x", channelId "c" and gameId set, the first
     * three checks give "xccc", and a null extraInfo becomes "null" plus the appended text under
     * Java string concatenation.
     */
    protected void appendInfoAll() {

        if (extraInfo != null) {
            extraInfo += channelId;
        }
        if (channelId != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
        if (userName != null) {
            extraInfo += userName;
        }
        if (roleName != null) {
            extraInfo += roleName;
        }
        if (serverName != null) {
            extraInfo += serverName;
        }
        if (platformName != null) {
            extraInfo += platformName;
        }
        if (loginToken != null) {
            extraInfo += loginToken;
        }
    }

    private String extraInfo;
    private String userName;
    private String roleName;
    private String serverName;
    private String platformName;

    private String loginToken;
    private boolean loggedIn;

    /**
     * Returns "" for a null context, an empty key, a null ApplicationInfo or any exception, such
     * as an unknown package name.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // A missing value or an empty string keeps defaultValue; other types are
                    // stringified, so an integer meta-data 5 returns "5".
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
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
    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String message = "";

        Log.i(TAG, message);
        TextUtils.isEmpty("");

    }

    /**
     * Fills every role field with an empty string, then reports through reportRole with a null
     * argument, which passes "" on to logEvent.
     */
    public static void reportRoleInfo() {
        Map roleInfo = new HashMap();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        GameSdk8.reportRole((String) null);
    }

    public static void reportRole(String roleInfo) {
        logEvent("");
    }

    /**
     * Runs onStart then onResume before its own appends, so one call appends channelId through
     * three methods in turn.
     */
    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();

        if (extraInfo != null) {
            extraInfo += channelId;
        }
        if (channelId != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
    }

    protected void onStart() {
        if (extraInfo != null) {
            extraInfo += channelId;
        }
        if (channelId != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
    }

    protected void onResume() {
        if (extraInfo != null) {
            extraInfo += channelId;
        }
        if (channelId != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Chains into onCreate, which calls onNewIntent, which calls onStart and onResume, so each of
     * these appends its own copies of channelId before the appends here.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (extraInfo != null) {
            extraInfo += channelId;
        }
        if (channelId != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);

        if (extraInfo != null) {
            extraInfo += channelId;
        }
        if (channelId != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
    }

    /**
     * init runs before registerNativeCallbacks, and the login log comes after both.
     */
    protected void onCreateSdk(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();

        onLoginSuccess();
    }

    /**
     * Registers four named handlers on bridge; the "sendToNative" handler compares each message in
     * order and acts on the first branch that matches.
     */
    private void registerNativeCallbacks() {
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(GameSdk8.TAG, "Get message: " + message);
                String userId = "";
                // Replies with "userid" plus the token, then "ppp"; with a null context the IMEI
                // and Android ID lookups fail and yield "", so the token rests on the serial and
                // derived UUID.
                if(message.equals("userid")){
                    userId = buildDeviceToken(null);
                    bridge.callExternalInterface("sendToJS", "userid"+userId);
                    bridge.callExternalInterface("sendToJS", "ppp");
                }else if(message.indexOf("rewardAd") != -1){
                    message.replace("rewardAd", "");
                    instance.init();
                }else if(message.indexOf("a1148") != -1){
                    message.replace("a1148", "");
                    instance.init();
                }else if(message.equals("showFullVideo")){
                    instance.init();
                }else if(message.equals("openCustomAd")){

                }else if(message.equals("closeCustomAd")){

                }else if(message.indexOf("openBanner2") != -1){
                    message.replace("openBanner2", "");
                    instance.init();
                }else if(message.indexOf("openBanner") != -1){
                    message.replace("openBanner", "");
                    instance.init();
                }else if(message.equals("closeBanner")){
                    instance.init();
                }else if(message.equals("openInterAd")){
                    instance.init();
                }else if(message.equals("openInterAd2")){
                    onInterClosed();
                }else if(message.equals("showFullVideo2")){
                    instance.init();
                }else if(message.equals("rewardLoad")){
                    instance.init();
                    instance.init();
                    instance.init();
                }else if(message.indexOf("copy") != -1){
                    message.replace("copy", "");
                }else if(message.equals("moreBtn")){
                    Log.e(TAG, "--oq3ccq2546");
                }else if(message.equals("privacy")){
                    Log.e(TAG, "--showClDialog");
                }else if(message.indexOf("setGameInfo:") != -1) {
                    // The text after the prefix is parsed as JSON; malformed input only prints a
                    // stack trace.
                    String gameInfo = message.replace("setGameInfo:", "");
                    try {
                        JSONObject jsonObject = new JSONObject(gameInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(GameSdk8.TAG, "Get @onError: " + message);
            }
        });
        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(GameSdk8.TAG, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Initialises AdManager3 on every call and sets extraInfo to a fixed marker only when it is
     * still null, so repeated calls keep its accumulated contents.
     */
    public void init() {
        AdManager3.getInstance().init();
        if(extraInfo == null){
            extraInfo = new String("a100047");
        }
    }

    protected void onDestroy() {
        if (extraInfo != null) {
            extraInfo += channelId;
        }
        if (channelId != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
    }

    /**
     * Like appendInfoAll but without platformName.
     */
    protected void onStop() {
        if (extraInfo != null) {
            extraInfo += channelId;
        }
        if (channelId != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
        if (userName != null) {
            extraInfo += userName;
        }
        if (roleName != null) {
            extraInfo += roleName;
        }
        if (serverName != null) {
            extraInfo += serverName;
        }
        if (loginToken != null) {
            extraInfo += loginToken;
        }

    }

    /**
     * Order is event tracking, onStop, appendInfoAll, then two more channelId appends.
     */
    protected void onPause() {

        trackEvent((String) null, 1);

        onStop();
        appendInfoAll();
        if (extraInfo != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
    }

    public void initSdk() {
    }
}
