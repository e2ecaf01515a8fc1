/*
 * Keeps a lazily created singleton that links an Egret native player to ad and host calls. Its
 * handlers answer "userid" requests from JS with a hashed device key and route other JS commands
 * into init or onAdFinished. A chain of static calls passes through 3000 ms timestamp throttles,
 * and each throttle tells JS "adClose" when an event repeats too soon. Instance string fields are
 * joined onto gameId by the lifecycle hooks. nativePlayer and instance must be set before
 * registerNativeCallbacks or any throttle runs, because those methods dereference them.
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
 * Instance state is the text fields joined by the hooks; static state is the singleton plus the
 * throttle timestamps.
 */
public class AdManager53 {
    /**
     * The Log calls below pass this same literal directly instead of reading TAG.
     */
    private static final String TAG = "a1000178";
    private String gameId;
    private String channel;
    private String version;
    private String appKey;
    private String packageName;
    private String userInfo;
    private String extraInfo;
    private String deviceId;
    private boolean enabled;
    private boolean initialized;
    private boolean loaded;
    private long lastVideoTime = 0;
    private long lastLoadTime = 0;
    private long lastCallTime = 0;
    /**
     * Created by getInstance; the static throttle methods read instance.nativePlayer, so it must
     * be non-null before they run.
     */
    public static AdManager53 instance;
    /**
     * Used both to register JS message handlers and to push "sendToJS" replies back to the script
     * side.
     */
    protected NativeBridge nativePlayer;

    /**
     * Masking with 255 turns a signed byte into 0..255, so byte -1 becomes "ff" and not
     * "ffffffff"; 10 gives "a", which is padded to "0a". Every byte yields two characters, so a
     * 20-byte SHA-1 digest becomes 40 uppercase characters.
     */
    private String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for (int index = 0; index < bytes.length; ++index) {
            String hex = Integer.toHexString(bytes[index] & 255);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }

        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getSdkLevel() {
        return 10;
    }

    /**
     * Builds a digit string from a fixed prefix plus the last digit of each Build field's length;
     * for example, a 12-character BOARD adds "2". That string's hashCode fills the high 64 bits of
     * the UUID and SERIAL's hashCode fills the low 64, so the result is stable for unchanged build
     * values. It returns "" if anything throws.
     */
    private String getDeviceUuid() {
        try {
            String result = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            result = (new UUID(result.hashCode(), Build.SERIAL.hashCode())).toString();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static void sendStatus(String status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ss", "1");
    }

    /**
     * onAdLoadStart runs only when both arguments are true; applyFlag runs in every case.
     */
    public static void refreshAds(boolean flag, boolean load) {
        applyFlag(flag);
        if (flag && load) {
            onAdLoadStart();
        }

    }

    public static void resetAdState(boolean flag) {
        onAdReady();
    }

    public static void restartAds(boolean flag) {
        resetAdState(flag);
    }

    /**
     * Returns "" instead of propagating an exception, so buildDeviceKey just leaves out the serial
     * segment.
     */
    private String getSerialNumber() {
        try {
            String serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logFeedAdShow() {
        Log.i("a1000178", "展示feed广告---->");
    }

    public static void prepareAdData() {
        buildRoleParams();
        getSdkLevel();
    }

    /**
     * nextInt() % 100000 lies in -99999..99999 (Integer.MIN_VALUE gives -83648), so the negation
     * below never overflows. The result is then 0..99999, printed as five zero-padded digits; -42
     * becomes "00042". The id is 17 timestamp characters plus 5 digits, 22 in all.
     */
    public static String createUniqueId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int randomNumber = (new SecureRandom()).nextInt() % 100000;
        randomNumber = randomNumber < 0 ? -randomNumber : randomNumber;
        String id = String.format("%s%05d", format.format(new Date()), randomNumber);
        prepareAdData();
        getSdkBuild();
        return id;
    }

    public static int getSdkBuild() {
        return 566;
    }

    public static void applyFlag(boolean flag) {
    }

    /**
     * Registers four named handlers on nativePlayer, so nativePlayer must be non-null here; JS
     * reaches the native side through "sendToNative".
     */
    private void registerNativeCallbacks() {
        this.nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d("a1000178", "Get message: " + message);
                // The key is built with a null Context, so the phone and Android-id lookups throw
                // inside their own try blocks and return "". The key then hashes only the serial
                // and the build-derived UUID. The reply joins "userid" and the key with no
                // separator, then sends "ppp".
                if (message.equals("userid")) {
                    String userId = AdManager53.this.buildDeviceKey((Context) null);
                    AdManager53.this.nativePlayer.callExternalInterface("sendToJS", "userid" + userId);
                    AdManager53.this.nativePlayer.callExternalInterface("sendToJS", "ppp");
                    return;
                }

                // Messages containing rewardAd or a1148, or equal to showFullVideo, skip the inner
                // chain and reach the single init call at the end of this handler.
                if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                } else if (!message.equals("showFullVideo")) {
                    // These two commands return before any init call.
                    if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                        return;
                    }

                    // openBanner2 is tested before openBanner because a message holding
                    // "openBanner2" also contains "openBanner"; both reach the final init.
                    // closeBanner and openInterAd fail the next condition and reach that init as
                    // well.
                    if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                    } else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                    } else if (!message.equals("closeBanner") && !message.equals("openInterAd")) {
                        // openInterAd2 is the only command that calls onAdFinished, and it returns
                        // before init.
                        if (message.equals("openInterAd2")) {
                            AdManager53.onAdFinished();
                            return;
                        }

                        // Equality tests are used here because indexOf on "showFullVideo" would
                        // also match "showFullVideo2". showFullVideo2 skips this block and gets
                        // one init; rewardLoad skips the inner chain and reaches three init calls
                        // in total.
                        if (!message.equals("showFullVideo2")) {
                            if (!message.equals("rewardLoad")) {
                                // Every remaining message, matched or not, returns inside this
                                // chain without calling init.
                                if (message.indexOf("copy") != -1) {
                                    message.replace("copy", "");
                                    return;
                                } else if (message.equals("moreBtn")) {
                                    Log.e("a1000178", "--oq3ccq25178");
                                    return;
                                } else if (message.equals("privacy")) {
                                    Log.e("a1000178", "--showClDialog");
                                    return;
                                } else if (message.indexOf("setGameInfo:") != -1) {
                                    // Strips the prefix and parses the rest as JSON; malformed
                                    // text is caught and printed, and the handler returns either
                                    // way.
                                    try {
                                        String gameInfo = message.replace("setGameInfo:", "");
                                        JSONObject gameInfoJson = new JSONObject(gameInfo);
                                        return;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            }

                            AdManager53.instance.init();
                            AdManager53.instance.init();
                        }
                    }
                }

                AdManager53.instance.init();
            }
        });
        // State messages are accepted and ignored; the two error channels below only log.
        this.nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String message) {
            }
        });
        this.nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e("a1000178", "Get @onError: " + message);
            }
        });
        this.nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e("a1000178", "Get @onJSError: " + message);
            }
        });
    }

    public static void onAdLoadStart() {
    }

    public static void onAdReady() {
    }

    public static void onAdFinished() {
    }

    /**
     * prepareAds starts a long chain: both close throttles, the banner throttle, loadInterstitial
     * and refreshAds(true, true). After it returns, the feed log runs if requested and the banner
     * is cleared.
     */
    public static void showAdsWithCheck(boolean showFeed, boolean flag) {
        prepareAds(showFeed);
        if (showFeed) {
            logFeedAdShow();
        }
        GameHost.getInstance().clearBanner();
    }

    public static void prepareAds(boolean flag) {
        runCloseChain();
        GameHost.getInstance().setAdEnabled(true);
    }

    public static void runCloseChain() {
        runCloseThrottle();
    }

    public static void runCloseThrottle() {
        throttleCloseEvent();
    }

    /**
     * A zero timestamp means no event yet, so the first call always passes. An event at most 3000
     * ms after the last allowed one is blocked and JS receives "adClose". Only allowed events
     * update the timestamp: with an event allowed at t=1000, one at t=3500 (gap 2500) is blocked
     * and one at t=4001 passes. throttleCloseAndGo runs whether or not this event was blocked.
     */
    public static void throttleCloseEvent() {
        long now = System.currentTimeMillis();
        boolean allowed = true;
        if (0L != AdManager53.lastCloseTime && now - AdManager53.lastCloseTime <= 3000L) {
            allowed = false;
        }

        if (allowed) {
            AdManager53.lastCloseTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        throttleCloseAndGo();
    }

    /**
     * Shared by both close throttles, so a pass in one counts against the other.
     */
    private static long lastCloseTime = 0L;

    /**
     * Reached from throttleCloseEvent in the same call, so when that step has just stored now,
     * this check sees a gap near zero and takes the adClose branch.
     */
    public static void throttleCloseAndGo() {
        long now = System.currentTimeMillis();
        boolean allowed = true;
        if (0L != AdManager53.lastCloseTime && now - AdManager53.lastCloseTime <= 3000L) {
            allowed = false;
        }

        if (allowed) {
            AdManager53.lastCloseTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }

        GameHost.getInstance().setAdEnabled(true);
        refreshBanner();
    }

    /**
     * The null event is passed through; throttleBannerEvent does not read its argument.
     */
    public static void refreshBanner() {
        throttleBannerEvent((String) null);
        GameHost.getInstance().setAdEnabled(true);
    }

    /**
     * Separate from lastCloseTime, so banner events are throttled independently of close events.
     */
    private static long lastBannerTime = 0L;

    /**
     * Same 3000 ms rule as the close throttles, using its own timestamp; loadInterstitial runs
     * whether or not the event was blocked.
     */
    public static void throttleBannerEvent(String event) {
        long now = System.currentTimeMillis();
        boolean allowed = true;
        if (0L != AdManager53.lastBannerTime && now - AdManager53.lastBannerTime <= 3000L) {
            allowed = false;
        }

        if (allowed) {
            AdManager53.lastBannerTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }

        loadInterstitial();
    }

    public static void handleBannerStatus(String status) {
    }

    /**
     * End of the throttle chain; refreshAds(true, true) goes on to trigger onAdLoadStart.
     */
    public static void loadInterstitial() {
        handleBannerStatus((String) null);
        refreshAds(true, true);
        onAdFinished();
    }

    private static long lastRewardTime = 0L;

    public static void prepareParams(String name, int value) {
        Map<String, Object> params = new HashMap<String, Object>();
    }

    /**
     * Reads the "android_id" secure setting; a null context or any failure gives "".
     */
    private String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both paths return "", so buildDeviceKey never adds a phone segment from here.
     */
    private String getPhoneIdentifier(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission((Context) null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Creates the instance and runs init only on first use; later calls return the same object
     * without running init again.
     */
    public static AdManager53 getInstance() {
        if(instance == null) {
            AdManager53.instance = new AdManager53();
            AdManager53.instance.init();
        }

        return AdManager53.instance;
    }

    /**
     * Returns "" when context is null or key is empty, even if a default is supplied. Otherwise a
     * present, non-empty meta-data value wins; an integer 5 becomes "5". A missing value or an
     * empty string falls back to defaultValue. A lookup failure also yields "".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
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
        Log.i("a1000178", "login onSuccess ");
        String userId = "";
        Log.i("a1000178", userId);
        TextUtils.isEmpty(userId);
    }

    public static void reportEmptyUser(String user) {
        sendStatus("");
    }

    /**
     * Hashes the UTF-8 bytes into a 20-byte digest. On failure it returns an empty array, which
     * toHex turns into "", so buildDeviceKey then returns "".
     */
    private byte[] sha1Bytes(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            return hash;
        } catch (Exception e) {
            byte[] empty = "".getBytes();
            return empty;
        }
    }

    public static void buildRoleParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        reportEmptyUser((String) null);
    }

    /**
     * Each non-null field is appended to gameId, which grows on every call. If gameId is null and
     * a later field is set, Java string concatenation writes "null" first: version "1" gives
     * "null1".
     */
    protected void appendAllFields() {
        if (this.gameId != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.userInfo != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.channel != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.version != null) {
            this.gameId = this.gameId + this.version;
        }

        if (this.appKey != null) {
            this.gameId = this.gameId + this.appKey;
        }

        if (this.packageName != null) {
            this.gameId = this.gameId + this.packageName;
        }

        if (this.deviceId != null) {
            this.gameId = this.gameId + this.deviceId;
        }

        if (this.extraInfo != null) {
            this.gameId = this.gameId + this.extraInfo;
        }

    }

    /**
     * Runs onNewIntentHook first, which runs onStartHook and onResumeHook. With userInfo "u" and
     * channel null, one call adds eight "u" characters: two in each of the four hooks.
     */
    public void onCreateHook(Bundle savedInstanceState) {
        this.onNewIntentHook((Intent) null);
        if (this.gameId != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.userInfo != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.channel != null) {
            this.gameId = this.gameId + this.userInfo;
        }

    }

    protected void onNewIntentHook(Intent intent) {
        this.onStartHook();
        this.onResumeHook();
        if (this.gameId != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.userInfo != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.channel != null) {
            this.gameId = this.gameId + this.userInfo;
        }

    }

    protected void onStartHook() {
        if (this.gameId != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.userInfo != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.channel != null) {
            this.gameId = this.gameId + this.userInfo;
        }

    }

    protected void onResumeHook() {
        if (this.gameId != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.userInfo != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.channel != null) {
            this.gameId = this.gameId + this.userInfo;
        }

    }

    protected void onActivityResultHook(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Joins the non-empty parts with "|"; the UUID comes last with its dashes removed and no
     * trailing bar. For example, serial "ABC" gives "ABC|" followed by 32 hex digits. That text is
     * SHA-1 hashed into 40 uppercase hex characters, and "" is returned if no part was found.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneId = this.getPhoneIdentifier(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerialNumber();
        String uuid = this.getDeviceUuid();
        uuid = uuid.replace("-", "");
        if (phoneId != null && phoneId.length() > 0) {
            builder.append(phoneId).append("|");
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

        if (builder.length() > 0) {
            try {
                String key = this.toHex(this.sha1Bytes(builder.toString()));
                if (key != null && key.length() > 0) {
                    return key;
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
     * Calls initSdk on every call but sets gameId only when it is null, so text added by the hooks
     * is kept across repeated init calls.
     */
    public void init() {
        GameHost.getInstance().initSdk();
        if(this.gameId == null) {
            this.gameId = new String("a1000179");
        }

    }

    /**
     * Runs the whole onCreateHook chain, then appends once more, so gameId grows further on each
     * configuration change.
     */
    public void onConfigurationChanged(Configuration configuration) {
        this.onCreateHook((Bundle) null);
        if (this.gameId != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.userInfo != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.channel != null) {
            this.gameId = this.gameId + this.userInfo;
        }

    }

    /**
     * init runs first so gameId is non-null before the handlers can trigger more init calls;
     * registerNativeCallbacks needs nativePlayer already set.
     */
    protected void onSdkCreate(Bundle savedInstanceState) {
        this.init();
        this.registerNativeCallbacks();
        this.onLoginSuccess();
    }

    /**
     * Same append pattern as the other hooks: userInfo, or "null" when it is null, is added while
     * gameId is set.
     */
    protected void onPauseHook() {
        if (this.gameId != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.userInfo != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.channel != null) {
            this.gameId = this.gameId + this.userInfo;
        }

    }

    /**
     * Runs onStopHook and then appendAllFields, so the fields are appended twice before the last
     * two appends.
     */
    protected void onDestroyHook() {
        prepareParams((String) null, 1);
        this.onStopHook();
        this.appendAllFields();
        if (this.gameId != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.channel != null) {
            this.gameId = this.gameId + this.userInfo;
        }

    }

    /**
     * Appends the same fields as appendAllFields except deviceId.
     */
    protected void onStopHook() {
        if (this.gameId != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.userInfo != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.channel != null) {
            this.gameId = this.gameId + this.userInfo;
        }

        if (this.version != null) {
            this.gameId = this.gameId + this.version;
        }

        if (this.appKey != null) {
            this.gameId = this.gameId + this.appKey;
        }

        if (this.packageName != null) {
            this.gameId = this.gameId + this.packageName;
        }

        if (this.extraInfo != null) {
            this.gameId = this.gameId + this.extraInfo;
        }

    }

}
