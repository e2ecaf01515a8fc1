/*
 * Connects a JavaScript game layer to a native ad SDK through a message bridge. One shared
 * instance, created lazily by getInstance, holds the bridge and a summary string that lifecycle
 * callbacks keep extending from config fields. onAppCreate starts the SDK, registers the bridge
 * handlers and then logs. Incoming "sendToNative" messages are matched against the string
 * constants at the end of the class. Most of them route to initSdk, while "userid" is answered
 * with a SHA-1 hex digest of device identifiers. The static close handlers call one another in a
 * chain and share timestamps that decide when to send an "adClose" notice back to JS.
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

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager52 {
    /**
     * Tag used by every Log call in this class.
     */
    private static final String TAG = "a100020";

    //最后关闭时间
    private static long lastCloseTime;

    private static long lastTime;



    /**
     * Time in milliseconds of the last recorded reward close, used only by onRewardClosed. Zero
     * means no close has been recorded yet.
     */
    private static long lastRewardTime;
    private long lastBannerTime = 0;
    private long lastInterTime = 0;
    private long lastLoadTime = 0;

    /**
     * Shared instance. The throttled close paths read INSTANCE.bridge, so INSTANCE and its bridge
     * must both be set before a second close can land inside the three-second window.
     */
    public static AdManager52 INSTANCE;

    /**
     * Used by registerNativeCallbacks and by the close throttles to reach JS, so it must be
     * assigned before onAppCreate runs.
     */
    protected NativeBridge bridge;

    private boolean initialized;

    /**
     * Starts out null. initSdk seeds it when it is still null, and the lifecycle methods then
     * append to it; nothing in this class ever shortens or resets it.
     */
    private String configSummary;
    private String sdkVersion;
    private String appId;
    private String sessionKey;
    private String platform;
    private String extraInfo;
    private String suffix;
    private String sdkTag;

    private boolean debugMode;

    private boolean loggedIn;

    /**
     * Appends every non-null field to configSummary in the fixed order below. Each call lengthens
     * the string again, so calling it twice repeats the appended text.
     */
    protected void buildState() {
        if (this.configSummary != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkTag != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkVersion != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.appId != null) {
            this.configSummary = this.configSummary + this.appId;
        }

        if (this.platform != null) {
            this.configSummary = this.configSummary + this.platform;
        }

        if (this.sessionKey != null) {
            this.configSummary = this.configSummary + this.sessionKey;
        }

        if (this.extraInfo != null) {
            this.configSummary = this.configSummary + this.extraInfo;
        }

        if (this.suffix != null) {
            this.configSummary = this.configSummary + this.suffix;
        }

    }

    /**
     * The bundle is not read. Passing null to onNewIntent runs onStart and then onResume before
     * this method does its own appends.
     */
    public void onActivityCreate(final Bundle savedInstanceState) {
        onNewIntent(null);
        if (this.configSummary != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkTag != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkVersion != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }


    }

    /**
     * The intent is ignored. onStart must run before onResume here, and each adds its own appends
     * before this method's three checks.
     */
    protected void onNewIntent(final Intent intent) {
        this.onStart();
        this.onResume();
        if (this.configSummary != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkTag != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkVersion != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

    }

    protected void onStart() {
        if (this.configSummary != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkTag != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkVersion != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

    }

    protected void onResume() {
        if (this.configSummary != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkTag != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkVersion != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static int getChannelCode() {
        return 566;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Calls the SDK's init on every invocation, and many bridge messages trigger it. configSummary
     * is seeded only while it is null, so later calls keep the text already built up.
     */
    public void initSdk() {
        EgretAdSdk3.getInstance().init();
        if (this.configSummary == null) {
            this.configSummary = new String("a100021");
        }
    }

    /**
     * newConfig is ignored. The whole onActivityCreate chain runs again, then three more appends
     * follow.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.onActivityCreate(null);
        if (this.configSummary != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }


        if (this.sdkTag != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkVersion != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }
    }


    public static int getSdkVersion() {
        return 10;
    }

    /**
     * Order matters here. The SDK is initialized first, then the handlers are registered, which
     * needs bridge to be non-null; only after that is the login line written.
     */
    protected void onAppCreate(Bundle savedInstanceState) {

        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onStop() {
        if (this.configSummary != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkTag != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkVersion != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

    }

    /**
     * Runs createParams, then onExit's appends, then buildState's appends, and finally two more
     * checks. Because of this sequence, one destroy extends configSummary several times.
     */
    protected void onDestroy() {

        this.createParams(null, 1);

        this.onExit();




        this.buildState();
        if (this.configSummary != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkVersion != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

    }

    protected void onExit() {
        if (this.configSummary != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkTag != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.sdkVersion != null) {
            this.configSummary = this.configSummary + this.sdkTag;
        }

        if (this.appId != null) {
            this.configSummary = this.configSummary + this.appId;
        }

        if (this.platform != null) {
            this.configSummary = this.configSummary + this.platform;
        }

        if (this.sessionKey != null) {
            this.configSummary = this.configSummary + this.sessionKey;
        }

        if (this.suffix != null) {
            this.configSummary = this.configSummary + this.suffix;
        }

    }

    /**
     * The full flag is passed along but never read; the call ends in preloadAd.
     */
    public static void resetAds(boolean full) {
        restartAds(full);
    }

    public static void showFeedAd() {
        Log.i(TAG,"展示feed广告---->");
    }

    public static void restartAds(boolean full) {
        preloadAd();
    }

    /**
     * Joins the non-empty identifiers with "|" and puts no separator after the last one. For
     * example, an Android ID "abc" and a UUID "X", with the phone and serial empty, give "abc|X".
     * That key is hashed with SHA-1 and returned as 40 uppercase hex characters. If every part is
     * empty, or hashing yields no bytes, the result is an empty string.
     */
    public String buildHashedId(Context context) {

        String deviceUUIDStr = "";
        StringBuilder actKey = new StringBuilder();

        String phoneStr = getPhoneState(context);

        String androidId = getAndroidId(context);

        String serialStr = getSerialNumber();

        // Hyphens are stripped, so a successful UUID adds 32 hex characters to the key.
        deviceUUIDStr = getDeviceUuid().replace("-", "");

        if (null != phoneStr && phoneStr.length() > 0) {
            actKey.append(phoneStr);
            actKey.append("|");
        }

        if (null != androidId && androidId.length() > 0) {
            actKey.append(androidId);
            actKey.append("|");
        }

        if (null != serialStr && serialStr.length() > 0) {
            actKey.append(serialStr);
            actKey.append("|");
        }

        if (null != deviceUUIDStr && deviceUUIDStr.length() > 0) {
            actKey.append(deviceUUIDStr);
        }

        String result = "";

        if (actKey.length() > 0) {
            try {
                byte[] sha1 = sha1(actKey.toString());
                String hash = toHex(sha1);
                if (null != hash && hash.length() > 0) {
                    result = hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns an empty string on both the normal path and the exception path, so it never adds
     * anything to the key.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Any exception, including one from a null context, is printed and yields an empty string, and
     * buildHashedId then skips that part.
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
     * Starts from a fixed digit prefix and appends the last digit of the length of each listed
     * Build field. For example, a BOARD of length 12 adds "2" and a BRAND of length 7 adds "7".
     * The hashCode of that digit string becomes the UUID's high 64 bits and the serial's hashCode
     * its low bits. An exception leaves the result empty.
     */
    private String getDeviceUuid() {
        StringBuilder devIDShort = new StringBuilder("3883756");
        String deviceUUID = "";

        try {

            devIDShort.append(Build.BOARD.length() % 10);
            devIDShort.append(Build.BRAND.length() % 10);
            devIDShort.append(Build.DEVICE.length() % 10);
            devIDShort.append(Build.HARDWARE.length() % 10);
            devIDShort.append(Build.HARDWARE.length() % 10);
            devIDShort.append(Build.HARDWARE.length() % 10);
            devIDShort.append(Build.ID.length() % 10);
            devIDShort.append(Build.MODEL.length() % 10);
            devIDShort.append(Build.MODEL.length() % 10);
            devIDShort.append(Build.PRODUCT.length() % 10);
            devIDShort.append(Build.SERIAL.length() % 10);

            UUID uuid = new UUID(devIDShort.toString().hashCode(), Build.SERIAL.hashCode());
            deviceUUID = uuid.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceUUID;
    }

    /**
     * Returns an empty array if the digest cannot be computed, which toHex turns into an empty
     * string.
     */
    private byte[] sha1(String value) {
        byte[] result = "".getBytes();

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(value.getBytes("UTF-8"));
            result = md.digest();
        } catch (Exception ignored) {

        }
        return result;
    }

    /**
     * Masks each byte to 0–255 and pads it to two digits. For example, byte -1 becomes 0xFF and
     * gives "ff", and 0x0A gives "a" padded to "0a". A 20-byte digest therefore gives 40
     * characters, upper-cased at the end.
     */
    private String toHex(byte[] bytes) {

        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                ret.append("0");
            }

            ret.append(hex);
        }
        return ret.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * 角色信息上报
     */
    public static void reportRoleInfo() {
        HashMap roleInfo = new HashMap<String, String>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        reportEmpty(null);
    }

    public static void onBannerClosed(String ad) {
    }

    /**
     * The close chain ends here. It calls onBannerClosed, then showAdIfReady with both flags true,
     * which reaches clearAdCache, and then showInterstitial.
     */
    public static void onAdDismissed() {
        onBannerClosed(null);
        showAdIfReady(true,true);
        showInterstitial();
    }
    /**
     * isFromShow is not read. The chain goes closeFullVideo, closeRewardAd, closeAdWithThrottle,
     * closeInterAd, closeBannerAd, onRewardClosed and onAdDismissed, and the banner is made
     * visible only afterwards.
     */
    public static void closeAllAds(boolean isFromShow) {
         closeFullVideo();
        EgretAdSdk3.getInstance().setBannerVisible(true);
    }

    public static void closeFullVideo() {
        closeRewardAd();
    }

    public static void closeRewardAd() {
        closeAdWithThrottle();
    }



    /**
     * A close is recorded when none has been seen yet or when more than 3000 ms have passed.
     * Otherwise "adClose" is sent and the stored time is left unchanged, so the window counts from
     * the last recorded close and not from the last call. For example, closes at t=0 and t=1500
     * send one notice, and a third close at t=3500 is recorded again.
     */
    public static void closeAdWithThrottle() {
        long now = System.currentTimeMillis();
        if (0L == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            INSTANCE.bridge.callExternalInterface("sendToJS", "adClose");
        }

        // closeInterAd checks the same lastCloseTime. Right after a recording in this method, it
        // sees a gap near zero and sends "adClose".
        closeInterAd();
    }

    /**
     * Applies the same three-second rule as closeAdWithThrottle, but keeps its own timestamp, so
     * reward closes and other closes do not affect each other's window.
     */
    public static void onRewardClosed(String rewardTypeString) {
        long now = System.currentTimeMillis();
        if (0 == lastRewardTime || now - lastRewardTime > 3000) {
            lastRewardTime = now;
        } else {
            INSTANCE.bridge.callExternalInterface("sendToJS", "adClose");
        }

        onAdDismissed();
    }

    /**
     * Shares lastCloseTime with closeAdWithThrottle. The banner is made visible before
     * closeBannerAd continues the chain.
     */
    public static void closeInterAd() {
        long now = System.currentTimeMillis();
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            INSTANCE.bridge.callExternalInterface("sendToJS", "adClose");
        }

        EgretAdSdk3.getInstance().setBannerVisible(true);

        closeBannerAd();
    }

    public static void closeBannerAd() {
        onRewardClosed(null);

        EgretAdSdk3.getInstance().setBannerVisible(true);
    }

    public static void setAdVisible(boolean isVisible) {
    }

    private void registerNativeCallbacks() {
        // Branches are tried in order, and the first match wins. openBanner2 must be checked
        // before openBanner, because any message containing "openBanner2" also contains
        // "openBanner". The userid reply puts the hash straight after "userid" with no separator,
        // and a second "ppp" message follows it.
        bridge.setExternalInterface("sendToNative", (msg) -> {
            Log.d(TAG, "Get message: " + msg);
            if (msg.equals("userid")) {
                String userID = buildHashedId(null);
                bridge.callExternalInterface("sendToJS", "userid" + userID);
                bridge.callExternalInterface("sendToJS", "ppp");
            } else if (msg.indexOf(ANDROID_show_rewardAd) != -1) {
                msg.replace(ANDROID_show_rewardAd, "");
                INSTANCE.initSdk();
            } else if (msg.indexOf(ANDROID_show_a1148) != -1) {
                msg.replace(ANDROID_show_a1148, "");
                INSTANCE.initSdk();

            } else if (msg.equals(ANDROID_show_FullVideo)) {
                INSTANCE.initSdk();
            } else if (msg.equals(ANDROID_show_openCustomAd)) {
            } else if (msg.equals(ANDROID_show_closeCustomAd)) {
            } else if (msg.indexOf(ANDROID_show_openBanner2) != -1) {
                msg.replace(ANDROID_show_openBanner2, "");
                INSTANCE.initSdk();
            } else if (msg.indexOf(ANDROID_show_openBanner) != -1) {
                msg.replace(ANDROID_show_openBanner, "");
                INSTANCE.initSdk();
            } else if (msg.equals(ANDROID_show_closeBanner)) {
                INSTANCE.initSdk();
            } else if (msg.equals(ANDROID_show_openInterAd)) {
                INSTANCE.initSdk();
            } else if (msg.equals(ANDROID_show_openInterAd2)) {
                showInterstitial();
            } else if (msg.equals(ANDROID_show_FullVideo2)) {
                INSTANCE.initSdk();
            } else if (msg.equals(ANDROID_show_rewardLoad)) {
                INSTANCE.initSdk();
                INSTANCE.initSdk();
                INSTANCE.initSdk();
            } else if (msg.indexOf(ANDROID_show_copy) != -1) {
                msg.replace(ANDROID_show_copy, "");
            } else if (msg.equals(ANDROID_show_moreBtn)) {
                Log.e(TAG, "--oq3ccq2520");
            } else if (msg.equals(ANDROID_show_privacy)) {
                Log.e(TAG, "--showClDialog");
            } else if (msg.indexOf(ANDROID_set_gameInfo) != -1) {
                try {
                    // Removes the prefix, so "setGameInfo:{\"a\":1}" parses as {"a":1}. A
                    // malformed remainder only prints the JSONException.
                    String jsonData = msg.replace(ANDROID_set_gameInfo, "");
                    JSONObject dataObj = new JSONObject(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // State messages are accepted and ignored, while the two error channels below are only
        // logged.
        bridge.setExternalInterface("@onState", (msg) -> {
        });
        bridge.setExternalInterface("@onError", (msg) -> {
            Log.e(TAG, "Get @onError: " + msg);
        });
        bridge.setExternalInterface("@onJSError", (msg) -> {
            Log.e(TAG, "Get @onJSError: " + msg);
        });
    }


    /**
     * Writes two log lines and changes no state.
     */
    private void logLoginSuccess() {
        Log.i(TAG, "login " + "onSuccess ");
        String next = "";
        Log.i(TAG, next);
        TextUtils.isEmpty(next);
    }


    /**
     * The cache is cleared only when showBanner and showInter are both true; either flag alone
     * only reaches setAdVisible.
     */
    public static void showAdIfReady(boolean showBanner, boolean showInter) {
        setAdVisible(showBanner);

        if (showBanner && showInter) {
            clearAdCache();
        }
    }

    public static void clearAdCache() {
    }

    /**
     * The first call creates the instance and runs initSdk on it. Every later call returns that
     * same object without initializing it again.
     */
    public static AdManager52 getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AdManager52();
            INSTANCE.initSdk();
        }
        return INSTANCE;
    }

    public static void createParams(String pageName, int columnName) {
        new HashMap<String, String>();
    }

    public static void preloadAd() {
    }

    public static void showInterstitial() {
    }



    /**
     * Builds a 17-digit timestamp and appends a five-digit number, giving 22 characters. nextInt %
     * 100000 falls between -99999 and 99999, and its magnitude is then taken. For example,
     * -1234567 gives -34567 and then 34567, and a value of 7 is padded to "00007". Since the
     * remainder's magnitude is below 100000, the negation cannot overflow.
     */
    public static String generateOrderId() {

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom rand = new SecureRandom();
        int number = rand.nextInt();
        number %= 100000;
        number = number < 0 ? -number : number;
        String orderId = String.format("%s%05d", sdf.format(new Date()), number);
        prepareRoleData();
        getChannelCode();
        return orderId;
    }

    /**
     * Returns an empty string, not defaultValue, when the context is null or the key is empty, and
     * also on any exception. A missing key or an empty String value yields defaultValue. A
     * non-String value is converted with String.valueOf, so an integer 5 gives "5".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context == null || TextUtils.isEmpty(key)) return value;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object object = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (object != null && (!(object instanceof String) || !TextUtils.isEmpty((String) object))) {
                    value = String.valueOf(object);
                } else value = defaultValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void reportStat(String reportType) {
        Map params = new HashMap<String, String>();
        params.put("ss", "1");
    }


    public static void reportEmpty(final String reportType) {
        reportStat("");
    }


    public static void prepareRoleData() {
        reportRoleInfo();
        getSdkVersion();
    }

    /**
     * report is never read. ignoreFrequency is passed to closeAllAds, and when it is true a
     * feed-ad log line is also written. The SDK cache is cleared after the whole close chain has
     * run.
     */
    public static void closeAdsAndReport(final boolean ignoreFrequency, final boolean report) {
         closeAllAds(ignoreFrequency);

        if (ignoreFrequency) {
            showFeedAd();
        }

        EgretAdSdk3.getInstance().clearCache();
    }

    /// ------define api --------
    private static final String ANDROID_show_rewardAd = "rewardAd";
    /**
     * rewardAd, a1148, openBanner2, openBanner, copy and setGameInfo: are matched anywhere in a
     * message; every other constant must equal the whole message.
     */
    private static final String ANDROID_show_a1148 = "a1148";

    private static final String ANDROID_show_FullVideo = "showFullVideo";
    private static final String ANDROID_show_openCustomAd = "openCustomAd";
    private static final String ANDROID_show_closeCustomAd = "closeCustomAd";
    private static final String ANDROID_show_openBanner2 = "openBanner2";
    private static final String ANDROID_show_openBanner = "openBanner";
    private static final String ANDROID_show_closeBanner = "closeBanner";
    private static final String ANDROID_show_openInterAd = "openInterAd";
    private static final String ANDROID_show_openInterAd2 = "openInterAd2";
    private static final String ANDROID_show_FullVideo2 = "showFullVideo2";
    private static final String ANDROID_show_rewardLoad = "rewardLoad";
    private static final String ANDROID_show_copy = "copy";
    private static final String ANDROID_show_moreBtn = "moreBtn";
    private static final String ANDROID_show_privacy = "privacy";
    /**
     * The colon belongs to the prefix and is stripped along with it before the JSON is parsed.
     */
    private static final String ANDROID_set_gameInfo = "setGameInfo:";
}
