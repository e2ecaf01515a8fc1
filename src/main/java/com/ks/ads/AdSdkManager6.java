/*
 * Keeps a lazily created singleton that links an Egret native player to ad handling.
 * registerNativeCallbacks installs JS message handlers that mostly route into initAd, and it
 * answers "userid" with a SHA-1 based device key. Static ad-flow methods call one another in a
 * long chain and share static timestamps that send "adClose" to JS inside 3-second windows. The
 * lifecycle-style methods append appId and other string fields to content on every call, so it
 * only grows. instance and bridge must both be set before the callbacks or the throttle methods
 * run, because those paths dereference both without checks.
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
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSdkManager6 {

    private static final String LOG_TAG = "a1000153";
    /**
     * Shared singleton created by getInstance; the native callbacks and the static throttle
     * methods reach it directly and throw NullPointerException if it is still null.
     */
    public static AdSdkManager6 instance;
    /**
     * Used both to register JS handlers and to send "sendToJS" messages back to the player.
     */
    protected NativeBridge bridge;
    private boolean enabled;
    private long lastRewardTime;
    private long lastLoadTime;
    private String channelId;
    private String appId;
    /**
     * Seeded by initAd when null and extended by every lifecycle method. If it is null while appId
     * is set, string concatenation starts the text with the literal "null".
     */
    private String content;
    private long lastFullVideoTime;
    private boolean debugMode;
    private String appVersion;
    private String sdkVersion;
    private String packageName;
    private String userName;
    private String extraInfo;
    private boolean adShown;

    public AdSdkManager6() {
        this.lastRewardTime = 0L;
        this.lastLoadTime = 0L;
        this.lastFullVideoTime = 0L;
    }

    // Each byte's hex pair is appended twice
    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 255 maps the signed byte into 0..255, so byte -1 gives "ff". The "0"
            // pad goes in only once, before the first copy: 0x0A yields "0aa" and 0xAB yields
            // "abab".
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() == 1) {
                builder.append("0");
            }

            builder.append(hex);
            builder.append(hex);
        }

        // Only hex digits reach this point, so the locale passed to toUpperCase does not change
        // the result.
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getSdkVersion() {
        return 10;
    }

    private String getDeviceUuid() {
        String uuid = "";

        try {
            // The left operand is a String, so each "length % 10" digit is appended as text, not
            // summed. That gives the literal plus 11 single digits. The hash of that string fills
            // the high 64 bits, and Build.SERIAL's hash fills the low 64 bits, with both ints
            // sign-extended. Any exception leaves the result as "".
            uuid = (new UUID(("3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10).hashCode(), Build.SERIAL.hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uuid;
    }

    public static void logState(String state) {
        HashMap params = new HashMap();
        params.put("ss", "1");
    }

    /**
     * setAdFlag always runs first. onAdReady runs only when flag and ready are both true.
     */
    public static void handleAdResult(boolean flag, boolean ready) {
        setAdFlag(flag);
        if (!flag) {
            return;
        }

        if (ready) {
            onAdReady();
        }

    }

    public static void resetAd(boolean force) {
        onAdShow();
    }

    /**
     * reloadAd calls resetAd, which ends in onAdShow.
     */
    public static void reloadAd(boolean force) {
        resetAd(force);
    }

    /**
     * Returns Build.SERIAL, or "" if reading it throws.
     */
    private String getSerial() {
        String serial = "";

        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serial;
    }

    public static void logFeedAd() {
        Log.i("a1000153", "展示feed广告---->");
    }

    /**
     * Called from generateOrderId. sendRoleInfo ends in setStatus, which calls logState.
     */
    public static void prepareRoleInfo() {
        sendRoleInfo();
        getSdkVersion();
    }

    public static String generateOrderId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999, and the sign flip below maps it into 0..99999.
        int random = (new SecureRandom()).nextInt() % 100000;
        int positive = 0;
        if (random < 0) {
            positive = -random;
        } else {
            positive = random;
        }

        // Prints a 17-character timestamp plus five zero-padded digits, 22 characters in all; for
        // example, random -42 becomes "00042". The "hh" pattern is a 12-hour clock, so a morning
        // time and the matching afternoon time share the same prefix.
        String orderId = String.format("%s%05d", format.format(new Date()), positive);
        // Runs after the id is built; neither call affects the returned value.
        prepareRoleInfo();
        getBuildNumber();
        return orderId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void setAdFlag(boolean flag) {
    }

    private void registerNativeCallbacks() {

        // Substring checks go in this order on purpose: any message containing "openBanner2" also
        // contains "openBanner", so the longer token must be tested first. The equals checks, such
        // as "openInterAd" versus "openInterAd2", match exactly, so their order does not matter.
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.d(LOG_TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    // With a null context, getPhoneState and getAndroidId hit NullPointerException
                    // inside their try blocks and return "". The key therefore comes from the
                    // serial and the device UUID only.
                    String uid = buildDeviceKey(null);
                    // The key is appended straight after "userid" with no separator, and "ppp"
                    // follows as a second message.
                    bridge.callExternalInterface("sendToJS", "userid" + uid);
                    bridge.callExternalInterface("sendToJS", "ppp");

                } else if (message.indexOf("rewardAd") != -1) {

                    message.replace("rewardAd", "");
                    instance.initAd();
                } else if (message.indexOf("a1148") != -1) {

                    message.replace("a1148", "");
                    instance.initAd();
                } else if (message.equals("showFullVideo")) {

                    instance.initAd();

                } else if (message.equals("openCustomAd")) {

                } else if (message.equals("closeCustomAd")) {

                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.initAd();

                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.initAd();

                } else if (message.equals("closeBanner")) {

                    instance.initAd();

                } else if (message.equals("openInterAd")) {
                    instance.initAd();
                } else if (message.equals("openInterAd2")) {
                    instance.onAdClosed();
                } else if (message.equals("showFullVideo2")) {

                    instance.initAd();

                } else if (message.equals("rewardLoad")) {

                    // Each call runs the helper's initSdk again. content is seeded only on the
                    // first call, and only if it was still null.
                    instance.initAd();
                    instance.initAd();
                    instance.initAd();

                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");

                } else if (message.equals("moreBtn")) {
                    Log.e(LOG_TAG, "--oq3ccq25153");
                } else if (message.equals("privacy")) {

                    Log.e(LOG_TAG, "--showClDialog");

                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        // Removes every occurrence of the prefix, not just the leading one, before
                        // parsing. Malformed JSON is caught and its stack trace printed.
                        message = message.replace("setGameInfo:", "");
                        JSONObject gameinfo = new JSONObject(message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Player error handlers only log, under the shared tag.
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });

        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });

    }

    public static void onAdReady() {
    }

    public static void onAdShow() {
    }

    public static void onAdClosed() {
    }

    /**
     * closeAds runs a long chain before the feed log: clearAds, clearAdsInner, checkCloseThrottle,
     * checkCloseThrottleAndRefresh, refreshBanner, checkHandleThrottle, showAdsDefault, then
     * handleAdResult(true, true) and onAdClosed. The helper's resetAdState runs last.
     */
    public static void refreshAds(boolean showFeed, boolean unused) {
        closeAds(showFeed);
        if (showFeed) {
            logFeedAd();
        }

        AdSdkHelper6.getInstance();
        AdSdkHelper6.resetAdState();
    }

    public static void closeAds(boolean flag) {
        clearAds();
        AdSdkHelper6.getInstance();
        AdSdkHelper6.setAdVisible(true);
    }

    public static void clearAds() {
        clearAdsInner();
    }

    public static void clearAdsInner() {
        checkCloseThrottle();
    }

    // Within 3 seconds of the last recorded close, notifies JS of "adClose"
    public static void checkCloseThrottle() {
        long now = System.currentTimeMillis();
        // A zero timestamp means no close has been recorded yet. A notification does not update
        // the timestamp, so the window counts from the first recorded close. Example: a close
        // recorded at t=0 makes calls at 1200 ms and 2900 ms send "adClose", and a call at 3500 ms
        // records a new window.
        boolean expired = 0L == lastCloseTime || now - lastCloseTime > 3000L;
        if (!expired) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = now;
        }

        // The next method repeats the same check against the same timestamp. From a fresh state,
        // this call records now, and the second check sees an interval near 0 ms and sends
        // "adClose" at once.
        checkCloseThrottleAndRefresh();
    }

    public static void checkCloseThrottleAndRefresh() {
        long now = System.currentTimeMillis();
        boolean expired = 0L == lastCloseTime || now - lastCloseTime > 3000L;
        if (!expired) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = now;
        }

        AdSdkHelper6.getInstance();
        AdSdkHelper6.setAdVisible(true);
        refreshBanner();
    }

    public static void refreshBanner() {
        checkHandleThrottle((String) null);
        AdSdkHelper6.getInstance();
        AdSdkHelper6.setAdVisible(true);

    }

    /**
     * Uses its own lastHandleTime, so this window runs independently of the close window.
     * showAdsDefault runs whether or not a notification was sent.
     */
    public static void checkHandleThrottle(String tag) {
        long now = System.currentTimeMillis();
        boolean expired = 0L == lastHandleTime || now - lastHandleTime > 3000L;
        if (!expired) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastHandleTime = now;
        }

        showAdsDefault();
    }

    /**
     * Static and shared across all callers; 0 means never set.
     */
    private static long lastCloseTime;
    private static long lastHandleTime;
    private static long lastAdTime;

    public static void setUserState(String state) {
    }


    public static void showAdsDefault() {
        setUserState((String) null);
        handleAdResult(true, true);
        onAdClosed();
    }

    public static void recordEvent(String event, int count) {
        HashMap params = new HashMap();

    }

    /**
     * Returns the Settings.Secure "android_id" value, or "" if the lookup throws; a null context
     * ends up here too.
     */
    private String getAndroidId(Context context) {
        String androidId = "";

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidId;
    }

    private String getPhoneState(Context context) {
        String phoneState = "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (ContextCompat.checkSelfPermission((Context) null, "android.permission.READ_PHONE_STATE") == 0) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return phoneState;
    }

    /**
     * The first call creates the instance and runs initAd once; later calls return the same
     * object.
     */
    public static AdSdkManager6 getInstance() {
        if (instance == null) {
            instance = new AdSdkManager6();
            instance.initAd();
        }

        return instance;
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        // A null context or an empty key returns "" rather than defaultValue.
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                Object value = ai.metaData != null ? ai.metaData.get(key) : null;
                // defaultValue is replaced only by a present value that is not an empty String.
                // Other types go through String.valueOf, so Integer 5 becomes "5" and Boolean true
                // becomes "true".
                if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                    defaultValue = String.valueOf(value);
                }
            } else {
                defaultValue = "";
            }
        } catch (Exception e) {
            // Any failure, such as a package lookup error, returns "" rather than defaultValue.
            e.printStackTrace();
            return "";
        }
        return defaultValue;
    }

    private void onLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        String id = "";
        Log.i(LOG_TAG, id);
        TextUtils.isEmpty(id);
    }

    public static void setStatus(String status) {
        logState("");
    }

    /**
     * Returns a 20-byte digest. On any failure it returns an empty array, which bytesToHex turns
     * into "", and buildDeviceKey then returns "".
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

    public static void sendRoleInfo() {
        HashMap roleInfo = new HashMap();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        // setStatus calls logState, which ends this chain.
        setStatus((String) null);
    }

    /**
     * Appends each non-null field in a fixed order. The content, appId and channelId branches all
     * append appId. Example: content "c", appId "a" and channelId null give "caa" before the later
     * fields are added.
     */
    protected void appendFields() {

        if (this.content != null) {
            this.content = this.content + this.appId;
        }

        if (this.appId != null) {
            this.content = this.content + this.appId;
        }

        if (this.channelId != null) {
            this.content = this.content + this.appId;
        }

        if (this.appVersion != null) {
            this.content = this.content + this.appVersion;
        }

        if (this.sdkVersion != null) {
            this.content = this.content + this.sdkVersion;
        }

        if (this.packageName != null) {
            this.content = this.content + this.packageName;

        }

        if (this.userName != null) {
            this.content = this.content + this.userName;

        }

        if (this.extraInfo != null) {
            this.content = this.content + this.extraInfo;
        }

    }


    public void onCreate(Bundle savedInstanceState) {
        // onNewIntent runs onStart and onResume first, and each adds two copies of appId when
        // content and appId are set. Example: content "c" and appId "a" end this method as "c"
        // plus eight "a".
        this.onNewIntent(null);
        if (this.content != null) {
            this.content = this.content + this.appId;
        }

        if (this.appId != null) {
            this.content = this.content + this.appId;
        }

        if (this.channelId != null) {
            this.content = this.content + this.appId;
        }

    }

    protected void onNewIntent(Intent intent) {

        this.onStart();
        this.onResume();

        if (this.content != null) {
            this.content = this.content + this.appId;
        }

        if (this.appId != null) {
            this.content = this.content + this.appId;
        }

        if (this.channelId != null) {
            this.content = this.content + this.appId;
        }

    }

    protected void onStart() {

        if (this.content != null) {
            this.content = this.content + this.appId;
        }

        if (this.appId != null) {
            this.content = this.content + this.appId;
        }

        if (this.channelId != null) {
            this.content = this.content + this.appId;
        }

    }

    protected void onResume() {

        if (this.content != null) {
            this.content = this.content + this.appId;
        }

        if (this.appId != null) {
            this.content = this.content + this.appId;
        }

        if (this.channelId != null) {
            this.content = this.content + this.appId;
        }

    }

    protected void onPause() {

        if (this.content != null) {
            this.content = this.content + this.appId;
        }

        if (this.appId != null) {
            this.content = this.content + this.appId;
        }

        if (this.channelId != null) {
            this.content = this.content + this.appId;
        }

    }

    /**
     * Appends the same fields as appendFields except userName.
     */
    protected void onStop() {
        if (this.content != null) {
            this.content = this.content + this.appId;
        }

        if (this.appId != null) {
            this.content = this.content + this.appId;
        }

        if (this.channelId != null) {
            this.content = this.content + this.appId;
        }

        if (this.appVersion != null) {
            this.content = this.content + this.appVersion;
        }

        if (this.sdkVersion != null) {
            this.content = this.content + this.sdkVersion;
        }

        if (this.packageName != null) {
            this.content = this.content + this.packageName;
        }


        if (this.extraInfo != null) {
            this.content = this.content + this.extraInfo;
        }



    }

    /**
     * onStop and appendFields both append before the final two appends, so one call adds appId at
     * least three times when content and appId are set.
     */
    protected void onDestroy() {
        recordEvent((String) null, 1);
        this.onStop();
        this.appendFields();
        if (this.content != null) {
            this.content = this.content + this.appId;
        }

        if (this.channelId != null) {
            this.content = this.content + this.appId;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    // Joins the available device identifiers with "|" and hashes them into a hex key
    public String buildDeviceKey(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = this.getPhoneState(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerial();
        // Dashes are removed, so a successful UUID adds 32 hex characters.
        String uuid = this.getDeviceUuid().replace("-", "");
        // Every segment except the UUID is followed by "|". Example: androidId "abc", serial "S1"
        // and a UUID give "abc|S1|" plus the 32 characters. With every segment empty, the method
        // returns "".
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
                // Each of the 20 digest bytes gives 3 or 4 characters in bytesToHex, so a key is
                // 60 to 80 characters long.
                String key = this.bytesToHex(this.sha1(builder.toString()));
                if (key != null && key.length() > 0) {
                    return key;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Calls the helper's initSdk on every invocation, but seeds content only when it is null.
     */
    public void initAd() {
        AdSdkHelper6.getInstance().initSdk();
        if (this.content == null) {
            this.content = new String("a1000154");
        }

    }

    /**
     * Runs the whole onCreate chain and then appends again, so content grows on every
     * configuration change.
     */
    public void onConfigurationChanged(Configuration configuration) {
        this.onCreate((Bundle) null);
        if (this.content != null) {
            this.content = this.content + this.appId;
        }

        if (this.appId != null) {
            this.content = this.content + this.appId;
        }

        if (this.channelId != null) {
            this.content = this.content + this.appId;
        }

    }

    /**
     * initAd seeds content before the callbacks are registered. The handlers act through the
     * static instance, not through this object.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        initAd();
        registerNativeCallbacks();
        onLoginSuccess();
    }
}
