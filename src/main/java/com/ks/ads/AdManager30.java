/*
 * Bridges an Egret native player's script messages to ad calls and builds a hashed device
 * identifier for the script side. startAds runs init, which initialises AdSdk and seeds the state
 * string, then registers handlers on player; most incoming commands just call init again on the
 * shared static instance. A chain of static methods ends in loadAds and keeps timestamps in static
 * fields, sending "adClose" to JS when a call repeats within three seconds. The lifecycle hooks
 * only append the part fields onto state. Every throttle path dereferences instance.player, so
 * both must be set before the chain runs.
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
 * Kept as a singleton through the public static instance field, which getInstance fills lazily and
 * the message handlers read directly.
 */
public class AdManager30 {
    private static final String TAG = "a100081";
    /**
     * Shared by the static methods; the throttle methods and the message handlers dereference it
     * without a null check.
     */
    public static AdManager30 instance = null;
    private long startTime = 0;
    private long endTime = 0;
    private long pauseTime = 0;

    public static int getVersion() {
        return 10;
    }

    /**
     * The same player receives the handler registrations and carries replies back through
     * sendToJS.
     */
    protected NativeBridge player;
    private String firstPart;
    private String secondPart;
    private String thirdPart;
    private String fourthPart;
    private String fifthPart;
    private String sixthPart;
    private boolean active;
    private String seventhPart;
    private boolean enabled;
    private boolean ready;

    /**
     * Starts null and is seeded once by init. After that, every lifecycle hook lengthens it,
     * because the first guarded block in each hook appends whenever state is non-null.
     */
    private String state;

    /**
     * Formats each byte as two hex digits, masking with 0xFF so negative bytes map to 80..FF
     * instead of sign-extended ints. For example, byte -1 gives "ff" and byte 10 gives "a", padded
     * to "0a"; after uppercasing these become "FF" and "0A". A 20-byte SHA-1 digest yields 40
     * characters, and an empty array yields an empty string.
     */
    private String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        // A fixed locale makes the uppercasing independent of the device's default locale.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    // Pseudo device id built from the lengths of the build properties.
    private String getDeviceUuid() {
        try {
            // Each property contributes only the last digit of its length, so a 7-character model
            // adds "7" twice. The result is a fixed prefix followed by eleven digits that stay the
            // same while the build values do.
            String m_szDevIDShort = "3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);

            // The high 64 bits come from the digit string's hash code and the low bits from the
            // serial's, each int widened to long. Nothing is random, so the same build values
            // always give the same UUID text.
            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string when a build lookup throws, and buildDeviceHash then skips this
        // source.
        return "";
    }

    public static void logStatus(String event) {
        HashMap m_mapData = new HashMap();
        m_mapData.put("ss", "1");
    }

    /**
     * Passes show to handleAdStatus and calls onVideoReady only when both flags are true; loadAds
     * always passes true, true.
     */
    public static void refreshAds(boolean show, boolean reload) {
        handleAdStatus(show);
        if (show && reload) {
            onVideoReady();
        }
    }

    public static void applyAdState(boolean flag) {
        onBannerReady();

    }

    public static void updateAdState(boolean flag) {
        applyAdState(flag);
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

    public static void showFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void prepareData() {
        reportRoleInfo();
        getVersion();
    }

    /**
     * Builds a 22-character id: 17 timestamp digits followed by a five-digit zero-padded random
     * suffix. The pattern's "hh" is the 12-hour field, so 14:05 and 02:05 both format their hour
     * as "02".
     */
    public static String generateRequestId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // nextInt() % 100000 lies in -99999..99999, so abs always stays in range and gives
        // 0..99999; for example, -123 becomes 123 and formats as "00123".
        int suffix = Math.abs(random.nextInt() % 100000);
        Date now = new Date();
        String timestamp = format.format(now);
        String requestId = String.format("%s%05d", timestamp, suffix);

        // These calls run after the id is built and do not change it.
        prepareData();
        getBuildNumber();
        return requestId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void handleAdStatus(boolean visible) {

    }

    /**
     * Registers four handlers on player: sendToNative carries game commands and the other three
     * receive player state and error notices. Registration dereferences player, so it must already
     * be set.
     */
    private void registerNativeCallbacks() {
        this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a100081", "Get message: " + message);
                // userid is the only command that replies. It sends "userid" immediately followed
                // by the device hash, then sends "ppp". Because the context passed is null, the
                // phone and Android ID lookups throw inside their try blocks and return empty
                // strings, so only the serial and the build UUID feed the hash.
                if (message.equals("userid")) {

                    String userid = buildDeviceHash(null);

                    player.callExternalInterface("sendToJS", "userid" + userid);
                    player.callExternalInterface("sendToJS", "ppp");

                } else {
                    // Substring checks and exact matches are mixed in one else-if chain, so order
                    // decides the branch. Any message containing "rewardAd" is taken here before
                    // later tests, and "openBanner2" is tested before "openBanner", which would
                    // also match it.
                    if (message.indexOf("rewardAd") != -1) {
                        message.replace("rewardAd", "");
                        AdManager30.instance.init();
                    } else if (message.indexOf("a1148") != -1) {
                        message.replace("a1148", "");
                        AdManager30.instance.init();
                    } else if (message.equals("showFullVideo")) {
                        AdManager30.instance.init();
                    } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {

                    } else if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                        AdManager30.instance.init();
                    } else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                        AdManager30.instance.init();
                    } else if (message.equals("closeBanner")) {
                        AdManager30.instance.init();
                    } else if (message.equals("openInterAd")) {
                        AdManager30.instance.init();
                    } else if (message.equals("openInterAd2")) {
                        // openInterAd2 is the one command routed to resetInterstitial instead of
                        // init.
                        AdManager30.resetInterstitial();
                    } else if (message.equals("showFullVideo2")) {
                        AdManager30.instance.init();
                    } else if (message.equals("rewardLoad")) {
                        // AdSdk init runs on each of the three calls, while the state seeding in
                        // init takes effect at most on the first.
                        AdManager30.instance.init();
                        AdManager30.instance.init();
                        AdManager30.instance.init();
                    } else if (message.indexOf("copy") != -1) {
                        message.replace("copy", "");
                    } else if (message.equals("moreBtn")) {
                        Log.e(TAG, "--oq3ccq2581");
                    } else if (message.equals("privacy")) {
                        Log.e(TAG, "--showClDialog");
                    } else if (message.indexOf("setGameInfo:") != -1) {

                        try {
                            // The prefix is stripped and the rest is parsed as JSON only as a
                            // check. A JSONException is printed and the message is otherwise
                            // ignored.
                            String strJSON = message.replace("setGameInfo:", "");
                            new JSONObject(strJSON);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
        // Registered with an empty body, so state notices are accepted without action.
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

    public static void onVideoReady() {
    }

    public static void onBannerReady() {

    }

    public static void resetInterstitial() {
    }

    /**
     * processAdState enters the throttle chain before the optional feed log, and AdSdk is asked
     * for a reward video whatever either flag holds.
     */
    public static void processAdEvent(boolean showFeed, boolean force) {
        processAdState(showFeed);

        if (showFeed) {
            showFeedAd();
        }

        // The getInstance result is not stored; the video and visibility calls are static on
        // AdSdk.
        AdSdk.getInstance();
        AdSdk.showRewardVideo();
    }

    public static void processAdState(boolean flag) {
        triggerAdCheck();
        AdSdk.getInstance();
        AdSdk.setAdVisible(true);
    }


    /**
     * One link in a chain in which each method calls the next: triggerAdCheck, triggerAdRefresh,
     * checkCloseThrottle, checkCloseThrottleAndReset, requestAd, throttleReward, loadAds.
     */
    public static void triggerAdCheck() {
        triggerAdRefresh();
    }

    public static void triggerAdRefresh() {

        checkCloseThrottle();
    }

    /**
     * checkCloseThrottle and checkCloseThrottleAndReset test the same lastCloseTime one after the
     * other. Traced from lastCloseTime 0 at time t: the first records t, and the second,
     * milliseconds later, is inside the window and sends "adClose". A pass at t+1000 sends
     * "adClose" from both checks, and a pass at t+5000 records the new time and then sends once.
     */
    public static void checkCloseThrottle() {
        long currentTime = System.currentTimeMillis();
        // The window is in milliseconds. The test uses strict greater-than, so a gap of exactly
        // 3000 ms still counts as inside the window.
        long timeWindow = 3000;

        // A second close within the time window is reported to JS instead of restarting the window.
        if (0 == lastCloseTime || currentTime - lastCloseTime > timeWindow) {
            lastCloseTime = currentTime;
        } else {
            // instance and its player must be non-null when this branch runs.
            AdManager30.instance.player.callExternalInterface("sendToJS", "adClose");
        }

        checkCloseThrottleAndReset();
    }

    public static void checkCloseThrottleAndReset() {
        long currentTime = System.currentTimeMillis();
        long timeWindow = 3000;

        if (0 == lastCloseTime || currentTime - lastCloseTime > timeWindow) {
            lastCloseTime = currentTime;
        } else {
            AdManager30.instance.player.callExternalInterface("sendToJS", "adClose");
        }

        AdSdk.getInstance();
        AdSdk.setAdVisible(true);
        requestAd();
    }

    /**
     * Zero means no close has been recorded yet. Only the two close throttles assign it, and it is
     * shared by every caller.
     */
    private static long lastCloseTime;
    /**
     * A separate timestamp for throttleReward, so its window runs independently of the close
     * window.
     */
    private static long lastAdTime;
    private static long lastTickTime;

    public static void requestAd() {
        throttleReward(null);

        AdSdk.getInstance();
        AdSdk.setAdVisible(true);
    }

    /**
     * Applies the same 3000 ms rule as the close throttles but uses lastAdTime. loadAds runs
     * whether or not the call fell inside the window.
     */
    public static void throttleReward(String slotType) {
        long currentTime = System.currentTimeMillis();
        long timeWindow = 3000;

        if (0 == lastAdTime || currentTime - lastAdTime > timeWindow) {
            lastAdTime = currentTime;
        } else {
            AdManager30.instance.player.callExternalInterface("sendToJS", "adClose");
        }

        loadAds();
    }

    public static void onAdEvent(String event) {
    }

    /**
     * As the end of the chain, it reaches handleAdStatus and onVideoReady through refreshAds(true,
     * true), then calls resetInterstitial.
     */
    public static void loadAds() {

        onAdEvent(null);
        refreshAds(true, true);
        resetInterstitial();
    }

    public static void prepareParams(String name, int code) {
        new HashMap<>();
    }

    /**
     * Any exception yields an empty string, including the null-pointer one raised when the userid
     * handler's null context reaches getContentResolver.
     */
    private String getAndroidId(Context context) {
        String androidId = "";

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidId;
    }

    /**
     * phoneInfo is never reassigned, so the result is an empty string whether or not the lookup
     * succeeds.
     */
    private String getPhoneInfo(Context context) {
        String phoneInfo = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return phoneInfo;
    }

    /**
     * Creates the instance lazily; init runs only on the instance created here, and later calls
     * return it unchanged.
     */
    public static AdManager30 getInstance() {

        if (instance == null) {
            instance = new AdManager30();
            instance.init();
        }

        return instance;
    }

    /**
     * Returns "" rather than defaultValue when context is null, key is empty, or the package
     * lookup throws. Otherwise a present metadata value replaces defaultValue through
     * String.valueOf, so an integer entry 5 comes back as "5", while a missing key returns
     * defaultValue.
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // Non-String values such as Integer or Boolean are always accepted; only an
                    // empty String falls back to the default.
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

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void sendStatus(String status) {

        logStatus("");
    }

    /**
     * Hashes the UTF-8 bytes with SHA-1 to give 20 bytes. On any failure it returns an empty
     * array, which toHex turns into an empty string, so buildDeviceHash keeps its empty result.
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
            return "".getBytes();
        }

    }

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

        sendStatus(null);
    }

    /**
     * String concatenation turns a null operand into "null", so if state is still null and
     * firstPart is set, state becomes "null" followed by firstPart. The parts are then appended in
     * field order from third to seventh.
     */
    protected void appendFields() {

        if (this.state != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.firstPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.secondPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.thirdPart != null) {
            String temp = state;
            temp += thirdPart;
            state = temp;
        }

        if (this.fourthPart != null) {
            String temp = state;
            temp += fourthPart;
            state = temp;
        }

        if (this.fifthPart != null) {
            String temp = state;
            temp += fifthPart;
            state = temp;
        }

        if (this.sixthPart != null) {
            String temp = state;
            temp += sixthPart;
            state = temp;
        }

        if (this.seventhPart != null) {
            String temp = state;
            temp += seventhPart;
            state = temp;
        }

    }


    /**
     * Runs onNewIntentAds first, which in turn runs onStartAds and onResumeAds, so one call
     * applies four rounds of the same three guarded appends.
     */
    public void onCreateAds(Bundle savedInstanceState) {
        onNewIntentAds(null);
        if (this.state != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.firstPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.secondPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

    }

    protected void onNewIntentAds(Intent intent) {

        // Order is start, then resume, then this method's own appends; the intent argument is not
        // consulted.
        onStartAds();
        onResumeAds();
        if (this.state != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.firstPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.secondPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }
    }

    protected void onStartAds() {

        if (this.state != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.firstPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.secondPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }
    }

    protected void onResumeAds() {
        if (this.state != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.firstPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.secondPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }


    }

    protected void onActivityResultAds(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Joins the non-empty sources in the order phone info, Android ID, serial, dashless UUID, with
     * "|" after each except the UUID, then hashes the joined text. With only serial S and UUID
     * text U present, the input is "S|U" and the result is its SHA-1 as 40 uppercase hex
     * characters. If every source is empty, the method returns "" without hashing.
     */
    public String buildDeviceHash(Context context) {
        String result = "";
        StringBuilder builder = new StringBuilder();
        String phoneInfo = this.getPhoneInfo(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerial();
        String deviceId = this.getDeviceUuid();
        // Removing the dashes leaves 32 hex characters from the 36-character UUID text.
        String compactDeviceId = deviceId.replace("-", "");

        if (phoneInfo != null && 0 < phoneInfo.length()) {
            builder.append(phoneInfo);
            builder.append("|");
        }

        if (androidId != null && 0 < androidId.length()) {
            builder.append(androidId);
            builder.append("|");
        }

        if (serial != null && 0 < serial.length()) {
            builder.append(serial);
            builder.append("|");
        }

        if (compactDeviceId != null && 0 < compactDeviceId.length()) {
            builder.append(compactDeviceId);
        }

        if (0 < builder.length()) {
            try {
                byte[] hash = this.sha1Bytes(builder.toString());
                String hex = this.toHex(hash);
                if (hex != null && 0 < hex.length()) {
                    result = hex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * AdSdk init runs on every call, but state is seeded only while it is null, so repeated calls
     * from the message handlers leave existing state text intact.
     */
    public void init() {
        AdSdk.getInstance().init();
        if (state == null) {
            state = new String("a100082");
        }
    }

    public void onConfigChanged(Configuration newConfig) {
        // Runs the whole create chain before its own three guarded appends.
        onCreateAds(null);

        if (this.state != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.firstPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.secondPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }
    }

    /**
     * init runs before registration, so AdSdk is initialised and state is seeded before any script
     * command can arrive.
     */
    protected void startAds(Bundle savedInstanceState) {
        init();
        this.registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onPauseAds() {


        if (this.state != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.firstPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.secondPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

    }

    /**
     * onStopAds and appendFields both run here, so one destroy appends the third, fourth, fifth
     * and seventh parts twice and the sixth once, followed by two more guarded appends.
     */
    protected void onDestroyAds() {

        prepareParams(null, 1);
        onStopAds();

        appendFields();

        if (this.state != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.secondPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }
    }

    /**
     * Covers every part field except sixthPart, which only appendFields appends.
     */
    protected void onStopAds() {
        if (this.state != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.firstPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.secondPart != null) {
            String temp = state;
            temp += firstPart;
            state = temp;
        }

        if (this.thirdPart != null) {
            String temp = state;
            temp += thirdPart;
            state = temp;
        }

        if (this.fourthPart != null) {
            String temp = state;
            temp += fourthPart;
            state = temp;
        }

        if (this.fifthPart != null) {
            String temp = state;
            temp += fifthPart;
            state = temp;
        }

        if (this.seventhPart != null) {
            String temp = state;
            temp += seventhPart;
            state = temp;
        }

    }

    public static void resetAds() {
    }

    public void initAds() {
    }
}
