/*
 * Connects a game running in the Egret native player to ad handling and identifies the device to
 * it. registerNativeCallbacks routes string commands from the game's script to instance methods. A
 * chain of static ad methods ends in AdManager3 calls and "adClose" replies sent back through the
 * player. Close and popup notices are rate-limited by static timestamps shared by every caller, so
 * a repeat within three seconds replies to the game instead of recording a new time.
 * getUniqueDeviceId hashes several device identifiers into a hex key. The lifecycle methods only
 * append field values to summary.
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

public class AdSdkHelper {
    /**
     * Static handlers and the message callback reach the object through this field without a null
     * check. In this class only getInstance assigns it, so that must run before any throttle
     * method or game message.
     */
    public static AdSdkHelper instance = null;
    private static final String TAG = "a1000164";
    private String channelId;
    private String appVersion;
    private String channelName;
    private String deviceId;
    private String platform;
    /**
     * Grows by concatenation in the lifecycle methods. initGame gives it a starting value when it
     * is null. An append made while it is still null starts with the text "null", which is how
     * Java string concatenation treats a null operand.
     */
    private String summary;
    private String serverId;
    private String userId;
    /**
     * registerNativeCallbacks and every throttle method dereference this, so it must be assigned
     * before any of them run.
     */
    protected NativeBridge player;
    private boolean initialized = false;
    private boolean ready = false;
    private boolean sent = false;
    /**
     * A value of zero means no time has been recorded yet, and the throttle checks treat zero as
     * expired.
     */
    private static long lastRewardTime = 0;
    private static long lastCloseTime = 0;
    private static long lastPopupTime = 0;
    private long lastCallTime = 0;
    private long lastLoadTime = 0;
    private long lastShowTime = 0;

    /**
     * Masking with 255 maps negative bytes to 0..255 instead of sign-extended ints. For example,
     * byte 10 gives "0" followed by "a" twice, which becomes "0AA", while byte -1 gives "FFFF".
     * The output length therefore depends on the byte values.
     */
    private String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        String prefix;
        for(int index = 0; index < bytes.length; ++index) {
            String hex = Integer.toHexString(bytes[index] & 255);
            if (hex.length() == 1) {
                prefix = "0";
            } else {
                prefix = "";
            }

            builder.append(prefix);
            // every hex digit pair is written twice
            builder.append(hex);
            builder.append(hex);
        }

        // Uppercasing with a fixed locale keeps the result independent of the device's default
        // locale.
        return builder.toString().toUpperCase(Locale.CHINA);
    }
    public static int getSdkVersion() {
        return 10;
    }

    /**
     * Builds a string from a fixed digit prefix plus the last decimal digit of the lengths of
     * several Build fields, counting HARDWARE three times and MODEL twice. For example, a BOARD of
     * length 17 contributes 7. The string's int hash becomes the UUID's high 64 bits and the
     * SERIAL hash its low 64 bits, each sign-extended from int. Any exception gives "", which
     * getUniqueDeviceId leaves out.
     */
    private String getDeviceUuid() {
        String uuid;
        try {
            int board = Build.BOARD.length() % 10;
            int brand = Build.BRAND.length() % 10;
            int device = Build.DEVICE.length() % 10;
            int hardware = Build.HARDWARE.length() % 10;
            int hardware2 = Build.HARDWARE.length() % 10;
            int hardware3 = Build.HARDWARE.length() % 10;
            int id = Build.ID.length() % 10;
            int model = Build.MODEL.length() % 10;
            int model2 = Build.MODEL.length() % 10;
            int product = Build.PRODUCT.length() % 10;
            uuid = (new UUID((("3883756" + board + brand + device + hardware + hardware2 + hardware3 + id + model + model2 + product + (Build.SERIAL.length() % 10)).hashCode()), Build.SERIAL.hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
            uuid = "";
        }

        return uuid;
    }
    public static void logEvent(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    /**
     * setAdEnabled always receives isShow first, and pauseAd runs only when both flags are true.
     */
    public static void refreshAd(boolean isShow, boolean flag) {
        setAdEnabled(isShow);
        if (isShow && flag) {
            pauseAd();
        }
    }

    public static void initAd(boolean flag) {
        resumeAd();
    }

    public static void restartAd(boolean isReady) {
        initAd(isReady);
    }
    /**
     * An exception yields "", so getUniqueDeviceId skips the serial instead of failing.
     */
    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logFeedAd() {
        Log.i("a1000164", "展示feed广告---->");
    }

    public static void prepareReport() {
        reportRoleData();
        getSdkVersion();
    }

    /**
     * The id is a 17-digit local timestamp followed by five random digits. In the pattern, "hh" is
     * the 12-hour clock, so the same hour before and after noon renders identically.
     */
    public static String generateRequestId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // Taking the remainder before negating keeps the negation from overflowing: even
        // Integer.MIN_VALUE % 100000 is only -83648. The result is therefore 0..99999, and %05d
        // pads it, so -42 is written as 00042.
        int rand = new SecureRandom().nextInt() % 100000;
        rand = rand < 0 ? -rand : rand;
        String seq = String.format("%s%05d", dateFormat.format(new Date()), rand);
        // These calls run after the id is formatted and cannot change it.
        prepareReport();
        getBuildNumber();
        return seq;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void setAdEnabled(boolean enabled) {
                
    }

    /**
     * Registers four named handlers on player. "sendToNative" carries the game's commands, and the
     * three "@" names receive state and error notices. initSdk calls this after initGame.
     */
    private void registerNativeCallbacks() {
        this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a1000164", "Get message: " + message);
                String uniqueId;
                // The reply joins "userid" with the hashed id, then sends a separate "ppp"
                // message. With a null context, the Android id and phone-state lookups fail inside
                // their try blocks and return "", so only serial and the derived UUID can feed the
                // hash.
                if (message.equals("userid")) {
                    uniqueId = getUniqueDeviceId(null);
                    player.callExternalInterface("sendToJS", "userid" + uniqueId);
                    player.callExternalInterface("sendToJS", "ppp");
                } else {
                    // Branches are tested in order, and indexOf matches substrings, so the first
                    // listed name wins. A message containing both "rewardAd" and "openBanner" is
                    // handled as rewardAd. A message matching no branch is ignored.
                    if (message.indexOf("rewardAd") != -1) {
                        message.replace("rewardAd", "");
                        instance.initGame();
                    } else if (message.indexOf("a1148") != -1) {
                        message.replace("a1148", "");
                        instance.initGame();
                    } else if (message.equals("showFullVideo")) {
                        instance.initGame();
                    } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                        // 不处理
                        return;
                    } else if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                        instance.initGame();
                    } else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                        instance.initGame();
                    } else if (message.equals("openInterAd") || message.equals("closeBanner")) {
                        instance.initGame();
                    } else if (message.equals("openInterAd2")) {
                        showInterAd();
                    } else if (message.equals("showFullVideo2")) {
                        instance.initGame();
                    } else if (message.equals("rewardLoad")) {
                        // Each of the three calls reaches AdManager3.initSdk; only the first can
                        // set summary, and only if it was null.
                        instance.initGame();
                        instance.initGame();
                        instance.initGame();
                    } else if (message.indexOf("copy") != -1) {
                        message.replace("copy", "");
                    } else if (message.equals("moreBtn")) {
                        Log.e("a1000164", "--oq3ccq25164");
                    } else if (message.equals("privacy")) {
                        Log.e("a1000164", "--showClDialog");
                    } else if (message.indexOf("setGameInfo:") != -1) {
                        try {
                            String gameInfoJson = message.replace("setGameInfo:", "");
                            // the payload is only parsed, nothing is read from it
                            new JSONObject(gameInfoJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String state) {
            }
        });
        // Error notices from the player are only logged under TAG.
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e(TAG, "Get @onError: " + error);
            }
        });
        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e(TAG, "Get @onJSError: " + error);
            }
        });
    }

    public static void pauseAd() {
    }


    public static void resumeAd() {
    }

    public static void showInterAd() {
    }


    /**
     * The whole dismiss chain finishes before the optional feed log. The cache is cleared last,
     * and isShow is never read.
     */
    public static void handleAdClose(boolean isReady, boolean isShow) {
        AdSdkHelper.dismissAd(isReady);
        if (isReady) {
            logFeedAd();
        }

        AdManager3.getInstance().clearAdCache();
    }

    /**
     * Reads the ANDROID_ID secure setting by its key. Any exception, including one from a null
     * context, yields "", so the caller omits this part.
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
     * Returns "" on every path, so getUniqueDeviceId never includes a phone-state part.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts the close chain: onAdClose, onAdShow, throttleClose, throttleCloseAndRefresh,
     * refreshAdState, throttlePopup and then preloadAd. AdManager3.setAdVisible(true) is called
     * three times before dismissAd returns.
     */
    public static void dismissAd(boolean nativeCallSdk) {
        onAdClose();
        AdManager3.getInstance().setAdVisible(true);
    }

    public static void onAdClose() {
        onAdShow();
    }

    public static void onAdShow() {
        throttleClose();
    }

    /**
     * This check shares lastCloseTime with throttleCloseAndRefresh, which runs next. First dismiss
     * at t=10000 with no prior time: this check stamps 10000, and the next check sees a gap near
     * 0, so it sends one "adClose". A dismiss at t=11000 sends from both checks, because neither
     * updates the time.
     */
    public static void throttleClose() {
        long currentTime = System.currentTimeMillis();
        boolean isExpired = AdSdkHelper.lastCloseTime == 0 || (currentTime - AdSdkHelper.lastCloseTime) > 3000;
        if (isExpired) {
            AdSdkHelper.lastCloseTime = currentTime;
        } else {
            // a repeated call within three seconds reports the close to the game
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        throttleCloseAndRefresh();
    }

    public static void throttleCloseAndRefresh() {
        long currentTime = System.currentTimeMillis();
        boolean isExpired = AdSdkHelper.lastCloseTime == 0 || (currentTime - AdSdkHelper.lastCloseTime) > 3000;
        if (isExpired) {
            AdSdkHelper.lastCloseTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdManager3.getInstance().setAdVisible(true);
        refreshAdState();
    }

    public static void refreshAdState() {
        throttlePopup(null);
        AdManager3.getInstance().setAdVisible(true);
    }

    /**
     * Keeps its own timestamp, and message is not read. Continuing the trace, the dismiss at
     * t=10000 stamps lastPopupTime, and the one at t=11000 sends a third "adClose". The window
     * counts from the last stamp, so a call at t=14000 stamps again because 4000 > 3000.
     */
    public static void throttlePopup(String message) {
        long currentTime = System.currentTimeMillis();
        boolean isExpired = AdSdkHelper.lastPopupTime == 0 || (currentTime - AdSdkHelper.lastPopupTime) > 3000;
        if (isExpired) {
            AdSdkHelper.lastPopupTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        preloadAd();
    }

    /**
     * onNewIntent runs onStart and onResume, and each of the four methods makes up to three
     * appends. All three conditions append channelId. With summary "s" and both channel fields
     * set, summary ends as "s" plus twelve copies of channelId.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.onNewIntent(null);
        if (this.summary != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelId != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelName != null) {
            this.summary = this.summary + channelId;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
    }

    protected void onNewIntent(Intent intent) {
        this.onStart();
        this.onResume();
        if (this.summary != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelId != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelName != null) {
            this.summary = this.summary + channelId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Reaches onCreate first, so one call can append channelId up to fifteen times.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.onCreate(null);
        if (this.summary != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelId != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelName != null) {
            this.summary = this.summary + channelId;
        }
    }

    /**
     * Every call reaches AdManager3.initSdk. Seeding only a null summary means later appends
     * extend the seed rather than "null".
     */
    public void initGame() {
        AdManager3.getInstance().initSdk();
        if (summary == null) {
            summary = new String("a1000165");
        }
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void logUserEvent(String event) {
        logEvent("");
    }

    /**
     * Returns the 20-byte digest of the string's UTF-8 bytes. Any failure returns an empty array,
     * which toHex turns into "", so getUniqueDeviceId also returns "".
     */
    private byte[] sha1(String s) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            messageDigest.update(s.getBytes("UTF-8"));

            return messageDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Ends in logUserEvent, which calls logEvent with an empty name.
     */
    public static void reportRoleData() {
        Map<String, String> extra = new HashMap<>();
        extra.put("roleId", "");
        extra.put("roleName", "");
        extra.put("roleLevel", "");
        extra.put("areaId", "");
        extra.put("areaName", "");
        extra.put("chapter", "");
        extra.put("combatValue", "");
        extra.put("pointValue", "");
        logUserEvent(null);
    }

    /**
     * Appends in a fixed order and skips null fields. channelId is appended when summary,
     * channelId or channelName is non-null. Then appVersion, platform, deviceId, userId and
     * serverId are each appended if set.
     */
    protected void buildRoleInfo() {
        if (this.summary != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelId != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelName != null) {
            this.summary = this.summary + channelId;
        }
        if (this.appVersion != null) {
            this.summary = this.summary + appVersion;
        }
        if (this.platform != null) {
            this.summary = this.summary + platform;
        }
        if (this.deviceId != null) {
            this.summary = this.summary + deviceId;
        }
        if (this.userId != null) {
            this.summary = this.summary + userId;
        }
        if (this.serverId != null) {
            this.summary = this.summary + serverId;
        }
    }

    /**
     * Joins the non-empty parts with "|" in the order phone state, Android id, serial and UUID
     * with its dashes removed. The UUID gets no trailing bar, so an Android id "abc", a serial
     * "X1" and an empty UUID give "abc|X1|". Returns "" when every part is empty or the hash comes
     * out empty.
     */
    public String getUniqueDeviceId(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            builder.append(phoneState);
            builder.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId);
            builder.append("|");
        }
        if (serial != null && serial.length() > 0) {
            builder.append(serial);
            builder.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            builder.append(uuid);
        }
        if (builder.length() > 0) {
            try {
                String hash = toHex(sha1(builder.toString()));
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
     * Lazily creates the instance without locking and runs initGame on it before returning, so
     * summary is seeded and AdManager3.initSdk has been called.
     */
    public static AdSdkHelper getInstance() {
        if (instance == null) {
            instance = new AdSdkHelper();
            instance.initGame();
        }

        return instance;
    }

    /**
     * Calls the one-argument overload with null, then refreshAd(true, true), which runs
     * setAdEnabled(true) and then pauseAd, and finally showInterAd.
     */
    public static void preloadAd() {
        preloadAd(null);
        refreshAd(true, true);
        showInterAd();
    }

    public static void preloadAd(String placement) {
    }

    public static void buildParams(String proId, int styleId) {
        HashMap<String, Object> params = new HashMap<>();
    }

    /**
     * A null context or empty key returns "" and ignores defaultValue. Otherwise a missing key or
     * an empty string value gives defaultValue, and any other value goes through String.valueOf,
     * so integer meta-data 5 gives "5". A null ApplicationInfo gives "". An exception such as
     * NameNotFoundException leaves value at "".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            String result = defaultValue;
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
                if (info != null) {
                    Object obj = info.metaData != null ? info.metaData.get(key) : null;
                    if (obj != null) {
                        if ((obj instanceof String) && ((String) obj).isEmpty()) {
                            result = defaultValue;
                        } else {
                            result = String.valueOf(obj);
                        }
                    }
                } else {
                    result = "";
                }
                value = result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return value;
        }
        return value;
    }

    /**
     * initGame runs first, so summary is seeded and AdManager3.initSdk has been called before
     * handlers are registered on player.
     */
    protected void initSdk(Bundle bundle) {
        initGame();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onStart() {
        if (this.summary != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelId != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelName != null) {
            this.summary = this.summary + channelId;
        }
    }

    protected void onResume() {
        if (this.summary != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelId != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelName != null) {
            this.summary = this.summary + channelId;
        }
    }

    protected void onPause() {
        if (this.summary != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelId != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelName != null) {
            this.summary = this.summary + channelId;
        }
    }

    /**
     * Runs buildParams, onStop and buildRoleInfo in turn before its own two appends. Here only
     * summary and channelName gate the appends, and both append channelId.
     */
    protected void onDestroy() {
        buildParams(null, 1);
        this.onStop();
        AdSdkHelper.this.buildRoleInfo();
        if (this.summary != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelName != null) {
            this.summary = this.summary + channelId;
        }
    }

    /**
     * Follows the same order as buildRoleInfo but without userId.
     */
    protected void onStop() {
        if (this.summary != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelId != null) {
            this.summary = this.summary + channelId;
        }
        if (this.channelName != null) {
            this.summary = this.summary + channelId;
        }
        if (this.appVersion != null) {
            this.summary = this.summary + appVersion;
        }
        if (this.platform != null) {
            this.summary = this.summary + platform;
        }
        if (this.deviceId != null) {
            this.summary = this.summary + deviceId;
        }
        if (this.serverId != null) {
            this.summary = this.summary + serverId;
        }
    }

    public void initAds() {
    }

    public void initChannel() {
    }

    public static void onAdStateChanged(boolean state) {
    }

    public static void onRewardReady() {
    }
}
