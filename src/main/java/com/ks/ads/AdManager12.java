/*
 * Bridges an Egret game runtime's JavaScript side to native ad handling. registerNativeCallbacks
 * installs handlers on the shared bridge, and the "sendToNative" handler matches incoming strings
 * either to reply with a hashed device identifier or to re-run init. Ad-close events pass down a
 * chain of static methods, from notifyAdClosed through checkCloseDebounce, handleAdCloseState,
 * refreshState and checkRewardDebounce to finishAdFlow. Along that chain, two static timestamps
 * decide when "adClose" is sent back to JavaScript. Those sends go through the static instance
 * field, which must be non-null and carry a non-null bridge by then. The lifecycle methods mostly
 * grow the result string by appending the channel field.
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

public class AdManager12 {
    private static final String TAG = "a100026";
    private boolean loaded;
    private long startTime = 0L;
    private long lastTime = 0L;
    private long elapsed = 0L;
    /**
     * Shared by checkCloseDebounce and handleAdCloseState; zero means no close time has been
     * stored yet.
     */
    private static long lastCloseTime = 0L;
    private String channel;
    private String gameId;
    private String userId;
    private String serverId;
    private String roleName;
    private boolean initialized;
    private String extra;
    private String deviceInfo;
    private String result;
    private boolean paused;
    private static long lastShowTime;
    /**
     * Used only by checkRewardDebounce, with the same zero-means-unset rule as lastCloseTime.
     */
    private static long lastRewardTime = 0L;
    /**
     * Used both to register the JavaScript-facing handlers and to send replies, including from
     * static methods through instance.bridge.
     */
    protected NativeBridge bridge;
    public static AdManager12 instance;

    // Every byte's two hex digits are appended twice.
    private String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for(int index = 0; index < bytes.length; ++index) {
            // Masking with 255 turns a signed byte into 0..255, so -1 prints as "ff" rather than
            // "ffffffff"; a single digit such as "a" for 10 is zero-padded to "0a".
            String hex = Integer.toHexString(bytes[index] & 255);
            if (hex.length() == 1) {
                builder.append("0");
            }

            builder.append(hex);
            builder.append(hex);
        }

        // A 20-byte SHA1 digest comes out as 80 uppercase characters, because each byte
        // contributes its two digits twice, e.g. 0x0A becomes "0A0A".
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersionCode() {
        return 10;
    }

    private String getDeviceUuid() {
        String uuid = "";

        try {
            // The seed is the fixed prefix followed by eleven single digits, each a build field's
            // length mod 10; HARDWARE is counted three times and MODEL twice. For example, a BOARD
            // of length 12 contributes "2".
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // The seed's int hash, sign-extended to long, becomes the high 64 bits and SERIAL's
            // hash the low 64 bits, so identical build fields always give the same UUID.
            UUID deviceUuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            uuid = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uuid;
    }

    public static void sendStatus(String status) {
        HashMap params = new HashMap();
        params.put("ss", "1");
    }

    /**
     * onAdShown runs only when both flags are true; logEvent runs in every case.
     */
    public static void handleAdResult(boolean success, boolean notify) {
        logEvent(success);
        if (success && notify) {
            onAdShown();
        }

    }

    public static void refreshAds(boolean enabled) {
        onAdHidden();
    }

    public static void toggleAds(boolean enabled) {
        refreshAds(enabled);
    }

    private String getSerial() {
        String serial = "";

        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serial;
    }

    public static void showFeedAdLog() {
        Log.i("a100026", "展示feed广告---->");
    }

    public static void prepareSession() {
        reportRoleInfo();
        getVersionCode();
    }

    public static String generateRequestId() {
        // "hh" is the 12-hour clock field (01–12), so the stamp is 17 digits: date, hour, minute,
        // second and milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999, and the negation below folds it into 0..99999.
        int random = (new SecureRandom()).nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }

        // %05d pads the random part to five digits, e.g. 42 becomes "00042", giving a 22-character
        // ID.
        String requestId = String.format("%s%05d", format.format(new Date()), random);
        // These calls come after the ID is built and do not affect the returned value.
        prepareSession();
        getRevision();
        return requestId;
    }

    public static int getRevision() {
        return 566;
    }

    public static void logEvent(boolean success) {
    }

    /**
     * Must run only once bridge is set, since each registration dereferences it.
     */
    private void registerNativeCallbacks() {
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a100026", "Get message: " + message);
                // With a null context, getImei returns "" and getAndroidId catches the resulting
                // exception and returns "", so the ID is built from the serial and build-derived
                // UUID alone.
                if (message.equals("userid")) {
                    String deviceId = AdManager12.this.buildDeviceId((Context)null);
                    // The reply is "userid" immediately followed by the hex digest, then a
                    // separate "ppp" message.
                    AdManager12.this.bridge.callExternalInterface("sendToJS", "userid" + deviceId);
                    AdManager12.this.bridge.callExternalInterface("sendToJS", "ppp");
                } else {
                    String prefix;
                    // Matching is by substring for the prefixes and by equality for the rest.
                    // "openBanner2" is tested before "openBanner" because any message containing
                    // the first also contains the second. Messages that match "rewardAd", "a1148",
                    // either banner prefix, "showFullVideo", "showFullVideo2", "closeBanner" or
                    // "openInterAd" fall through to the single init call at the end.
                    if (message.indexOf(prefix = "rewardAd") == -1) {
                        if (message.indexOf(prefix = "a1148") == -1) {
                            if (!message.equals("showFullVideo")) {
                                // These two messages return before any init call.
                                if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                                    return;
                                }

                                if (message.indexOf(prefix = "openBanner2") == -1) {
                                    if (message.indexOf(prefix = "openBanner") == -1) {
                                        if (!message.equals("closeBanner") && !message.equals("openInterAd")) {
                                            if (message.equals("openInterAd2")) {
                                                AdManager12.onAdReady();
                                                return;
                                            }

                                            if (!message.equals("showFullVideo2")) {
                                                // "rewardLoad" skips this block and runs init here
                                                // twice, then once more after the branch, three
                                                // calls in all.
                                                if (!message.equals("rewardLoad")) {
                                                    String copyPrefix;
                                                    // Every message handled inside this block (copy,
                                                    // moreBtn, privacy, setGameInfo or anything
                                                    // unmatched) returns at the end without calling
                                                    // init.
                                                    if (message.indexOf(copyPrefix = "copy") != -1) {
                                                        message.replace(copyPrefix, "");
                                                    } else if (message.equals("moreBtn")) {
                                                        Log.e("a100026", "--oq3ccq2526");
                                                    } else if (message.equals("privacy")) {
                                                        Log.e("a100026", "--showClDialog");
                                                    } else if (message.indexOf("setGameInfo:") != -1) {
                                                        try {
                                                            String gameInfo = message.replace("setGameInfo:", "");
                                                            // Parsing only checks the payload: a malformed one
                                                            // throws JSONException, which is printed and
                                                            // otherwise ignored.
                                                            new JSONObject(gameInfo);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    return;
                                                }

                                                AdManager12.instance.init();
                                                AdManager12.instance.init();
                                            }
                                        }
                                    } else {
                                        message.replace(prefix, "");
                                    }
                                } else {
                                    message.replace(prefix, "");
                                }
                            }
                        } else {
                            message.replace(prefix, "");
                        }
                    } else {
                        message.replace(prefix, "");
                    }

                    AdManager12.instance.init();
                }

            }
        });
        // Registers a handler with an empty body; the two that follow only log what they receive.
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a100026", "Get @onError: " + message);
            }
        });
        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a100026", "Get @onJSError: " + message);
            }
        });
    }

    public static void onAdShown() {
    }

    public static void onAdHidden() {
    }

    public static void onAdReady() {
    }

    /**
     * closeAds runs the whole close chain first; the feed log and GameAdManager3.notifyVideoReady
     * follow it.
     */
    public static void notifyAdClosed(boolean showFeed, boolean notify) {
        closeAds(showFeed);
        if (showFeed) {
            showFeedAdLog();
        }

        GameAdManager3.getInstance();
        GameAdManager3.notifyVideoReady();
    }

    public static void closeAds(boolean showFeed) {
        dismissAds();
        GameAdManager3.getInstance();
        GameAdManager3.onAdStateChanged(true);
    }

    public static void dismissAds() {
        dismissFullAds();
    }

    public static void dismissFullAds() {
        checkCloseDebounce();
    }

    // Stores the time when none is set or more than 3 seconds have passed; otherwise sends "adClose".
    public static void checkCloseDebounce() {
        long now = System.currentTimeMillis();
        // Example: with lastCloseTime at 0 the time is stored and nothing is sent; a call 1,500 ms
        // later sends "adClose" without updating the time, so the 3-second window is measured from
        // the stored time.
        if (0L == lastCloseTime || now - lastCloseTime > 3000L) {
            lastCloseTime = now;
        } else {
            // Throws NullPointerException if instance or its bridge is null.
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        // handleAdCloseState repeats the same test on the same field. After this method has just
        // stored the time, the gap is about 0 ms, so it sends "adClose". One pass through the
        // chain therefore sends at least once, and twice when called inside the window.
        handleAdCloseState();
    }

    public static void handleAdCloseState() {
        long now = System.currentTimeMillis();
        if (0L == lastCloseTime || now - lastCloseTime > 3000L) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        GameAdManager3.getInstance();
        GameAdManager3.onAdStateChanged(true);
        refreshState();
    }

    public static void refreshState() {
        // On the first pass, and after more than 3 seconds, this only stores the reward time;
        // within 3 seconds it also sends "adClose".
        checkRewardDebounce((String)null);
        GameAdManager3.getInstance();
        GameAdManager3.onAdStateChanged(true);
    }

    public static void checkRewardDebounce(String reward) {
        long now = System.currentTimeMillis();
        if (0L == lastRewardTime || now - lastRewardTime > 3000L) {
            lastRewardTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        finishAdFlow();
    }

    public static void onRewardVideo(String reward) {
    }

    /**
     * Ends the close chain: handleAdResult(true, true) runs logEvent and onAdShown, then
     * onAdReady.
     */
    public static void finishAdFlow() {
        onRewardVideo((String)null);
        handleAdResult(true, true);
        onAdReady();
    }

    public static void initCache(String key, int size) {
        HashMap cache = new HashMap();
    }

    private String getAndroidId(Context context) {
        String androidId = "";

        try {
            // "android_id" is the key of Settings.Secure.ANDROID_ID. A null context throws here
            // and is caught, and getString may return null, which buildDeviceId checks for.
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidId;
    }

    /**
     * Every path returns an empty string, so buildDeviceId never includes an IMEI.
     */
    private String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Creates the instance on the first call and runs init only at that time.
     */
    public static AdManager12 getInstance() {
        if (instance == null) {
            instance = new AdManager12();
            instance.init();
        }

        return instance;
    }

    /**
     * Returns "" when context is null, key is empty or the lookup throws. It returns defaultValue
     * when the metadata bundle, the entry or a String entry is missing or empty. Other values go
     * through String.valueOf, e.g. an Integer 5 gives "5".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object metaValue = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    if (metaValue != null && (!(metaValue instanceof String) || !((String)metaValue).isEmpty())) {
                        value = String.valueOf(metaValue);
                    } else {
                        value = defaultValue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    private void logLoginSuccess() {
        Log.i("a100026", "login onSuccess ");
        Log.i("a100026", "");
        TextUtils.isEmpty("");
    }

    public static void reportDefault(String status) {
        sendStatus("");
    }

    /**
     * The result feeds toHex in buildDeviceId; on failure an empty array comes back, toHex turns
     * it into "", and buildDeviceId then returns "".
     */
    private byte[] sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            return hash;
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * The map is filled with empty values and not passed on; the call ends in reportDefault, which
     * calls sendStatus with an empty string.
     */
    public static void reportRoleInfo() {
        Map<String, String> roleInfo = new HashMap<>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        reportDefault((String)null);
    }

    protected void appendAllInfo() {
        // After init, result starts as "a100027", so this branch appends channel to it.
        if (this.result != null) {
            this.result = this.result + this.channel;
        }

        // If result is still null, string concatenation writes "null" before the value, e.g. a
        // null result plus "c" gives "nullc".
        if (this.channel != null) {
            this.result = this.result + this.channel;
        }

        if (this.gameId != null) {
            this.result = this.result + this.channel;
        }

        if (this.userId != null) {
            this.result = this.result + this.userId;
        }

        if (this.serverId != null) {
            this.result = this.result + this.serverId;
        }

        if (this.roleName != null) {
            this.result = this.result + this.roleName;
        }

        if (this.extra != null) {
            this.result = this.result + this.extra;
        }

        if (this.deviceInfo != null) {
            this.result = this.result + this.deviceInfo;
        }

    }

    public void onActivityCreate(Bundle savedInstanceState) {
        // onNewIntent runs onStart and onResume before its own appends, so one call here passes
        // through four methods' append blocks.
        this.onNewIntent((Intent)null);
        if (this.result != null) {
            this.result = this.result + this.channel;
        }

        if (this.channel != null) {
            this.result = this.result + this.channel;
        }

        if (this.gameId != null) {
            this.result = this.result + this.channel;
        }

    }

    protected void onNewIntent(Intent intent) {
        this.onStart();
        this.onResume();
        if (this.result != null) {
            this.result = this.result + this.channel;
        }

        if (this.channel != null) {
            this.result = this.result + this.channel;
        }

        if (this.gameId != null) {
            this.result = this.result + this.channel;
        }

    }

    protected void onStart() {
        if (this.result != null) {
            this.result = this.result + this.channel;
        }

        if (this.channel != null) {
            this.result = this.result + this.channel;
        }

        if (this.gameId != null) {
            this.result = this.result + this.channel;
        }

    }

    protected void onResume() {
        if (this.result != null) {
            this.result = this.result + this.channel;
        }

        if (this.channel != null) {
            this.result = this.result + this.channel;
        }

        if (this.gameId != null) {
            this.result = this.result + this.channel;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // SHA1 of the available device identifiers joined with "|".
    public String buildDeviceId(Context context) {
        StringBuilder deviceIdBuilder = new StringBuilder();

        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        // Dashes are stripped, so a UUID contributes 32 hex characters.
        String uuid = getDeviceUuid().replace("-", "");

        // Each non-empty identifier is followed by "|", but the UUID is appended last without one,
        // e.g. "abc|" followed by the 32 UUID characters.
        if (imei != null && imei.length() > 0) {
            deviceIdBuilder.append(imei);
            deviceIdBuilder.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            deviceIdBuilder.append(androidId);
            deviceIdBuilder.append("|");
        }

        if (serial != null && serial.length() > 0) {
            deviceIdBuilder.append(serial);
            deviceIdBuilder.append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            deviceIdBuilder.append(uuid);
        }

        // When every identifier is empty, no hash is computed and "" is returned.
        if (deviceIdBuilder.length() <= 0) {
            return "";
        } else {
            try {
                String rawDeviceId = deviceIdBuilder.toString();
                byte[] rawDeviceIdSha1 = sha1(rawDeviceId);
                String realDeviceId = toHex(rawDeviceIdSha1);
                if (realDeviceId != null && realDeviceId.length() > 0) {
                    return realDeviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void init() {
        // initAds runs on every call, but result is only seeded when null, so repeated init keeps
        // whatever has been appended.
        GameAdManager3.getInstance().initAds();
        if (this.result == null) {
            this.result = new String("a100027");
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Calls the whole onActivityCreate–onNewIntent–onStart–onResume sequence. With result,
        // channel "c" and gameId all non-null, one call here appends "c" fifteen times, three per
        // method.
        this.onActivityCreate((Bundle)null);
        if (this.result != null) {
            this.result = this.result + this.channel;
        }

        if (this.channel != null) {
            this.result = this.result + this.channel;
        }

        if (this.gameId != null) {
            this.result = this.result + this.channel;
        }

    }

    /**
     * init comes before registerNativeCallbacks; after getInstance, calling this runs initAds a
     * second time.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        this.init();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    protected void onStop() {
        if (this.result != null) {
            this.result = this.result + this.channel;
        }

        if (this.channel != null) {
            this.result = this.result + this.channel;
        }

        if (this.gameId != null) {
            this.result = this.result + this.channel;
        }

    }

    protected void onDestroy() {
        // onSaveState and appendAllInfo each run their own append blocks before the two checks
        // below, so result grows in three places per call.
        initCache((String)null, 1);
        this.onSaveState((Bundle)null);
        this.appendAllInfo();
        if (this.result != null) {
            this.result = this.result + this.channel;
        }

        if (this.gameId != null) {
            this.result = this.result + this.channel;
        }

    }

    /**
     * Follows the same pattern as appendAllInfo except that extra is not appended.
     */
    protected void onSaveState(Bundle outState) {
        if (this.result != null) {
            this.result = this.result + this.channel;
        }

        if (this.channel != null) {
            this.result = this.result + this.channel;
        }

        if (this.gameId != null) {
            this.result = this.result + this.channel;
        }

        if (this.userId != null) {
            this.result = this.result + this.userId;
        }

        if (this.serverId != null) {
            this.result = this.result + this.serverId;
        }

        if (this.roleName != null) {
            this.result = this.result + this.roleName;
        }

        if (this.deviceInfo != null) {
            this.result = this.result + this.deviceInfo;
        }

    }

    public static void onVideoEnd() {
    }
}
