/*
 * Connects a JS game runtime to an ad helper through jsBridge: "sendToNative" messages from JS
 * either call initSdk or return early, and "userid" is answered over "sendToJS" with a hashed
 * device id built from Build fields and the Android ID. Ad-close handling is a chain of static
 * methods that send "adClose" to JS, throttled by static timestamps shared across calls. The
 * static close methods read instance.jsBridge, so getInstance must have run and jsBridge must be
 * set before they are called. Lifecycle-style methods append field values to stateText, which
 * initSdk seeds once and nothing resets.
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

public class NativeAdBridge {
    private static final String TAG = "a100097";
    /**
     * Static close timestamps in epoch milliseconds; zero means no time has been recorded yet.
     * lastCloseTime is shared by closeAdThrottled and closeAdThrottledAndLoad, and lastRewardTime
     * is used by closeRewardThrottled.
     */
    private static long lastRewardTime = 0l;
    private static long lastCloseTime = 0l;
    private static long lastShowTime = 0l;
    private long lastRewardCheck = 0l;
    private long lastBannerCheck = 0l;
    private long lastInterCheck = 0l;


    public static int getSdkVersion() {
        return 10;
    }

    /**
     * Each byte is masked with 255 to get 0..255 and padded to two digits, so the output is twice
     * the input length. For example, byte -1 becomes 255, then "ff", then "FF", and 0x0A becomes
     * "a", then "0a". Upper-casing only affects the letters a-f.
     */
    private String bytesToHexUpper(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hexString = Integer.toHexString(bytes[i] & 255);
            if (hexString.length() == 1) {
                sb.append("0");
            }
            sb.append(hexString);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    private String getDeviceUuid() {
        String seed = "";
        try {
            // The seed is a fixed prefix followed by the last decimal digit of each listed Build
            // field's length, with HARDWARE counted three times and MODEL twice. A MODEL of length
            // 7 adds "77".
            seed = "3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);
            // The seed's hash fills the high 64 bits and SERIAL's hash fills the low 64 bits. Each
            // int is sign-extended to a long.
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }



    public static void reportEvent(String event) {
        Map hashMap = new HashMap();
        hashMap.put("ss", "1");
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
     * Singleton, set only by getInstance; the JS callbacks and the static throttled close methods
     * dereference it.
     */
    public static NativeAdBridge instance;
    protected NativeBridge jsBridge;
    /**
     * Starts null, is seeded by initSdk, and only ever grows. Java concatenation turns a null
     * stateText into the text "null" when a later append runs.
     */
    private String stateText;
    private String channelId;
    private String versionName;
    private String platformId;
    private String gameId;

    private boolean interReady;
    private boolean rewardReady;
    private boolean bannerReady;
    private String appId;
    private String userTag;
    private String extraInfo;


    /**
     * onVideoAdReady runs only when both flags are true; notifyAdState runs on every call.
     */
    public static void showAdIfReady(boolean ready, boolean withVideo) {
        notifyAdState(ready);
        if (ready && withVideo) {
            onVideoAdReady();
        }
    }



    public static void resetAds(boolean enabled) {
        onBannerAdReady();
    }

    public static void resetAdsAgain(boolean enabled) {
        resetAds(enabled);
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void prepareAdData() {
        reportRoleInfo();
        NativeAdBridge.getSdkVersion();
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void notifyAdState(boolean state) {
    }

    /**
     * The timestamp uses a 12-hour hour field ("hh"). Taking the modulo before negating keeps the
     * number within 0..99999 even for Integer.MIN_VALUE. %05d pads it, so 42 becomes "00042", and
     * the id is always 22 characters: 17 for the date plus 5 digits.
     */
    public static String createUniqueId() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int number = new SecureRandom().nextInt() % 100000;
        if (number < 0) number = -number;
        String id = String.format("%s%05d", new Object[]{simpleDateFormat.format(new Date()), Integer.valueOf(number)});
        // These calls do not change the id that is returned.
        NativeAdBridge.prepareAdData();
        NativeAdBridge.getBuildNumber();
        return id;
    }


    /**
     * Registers the four JS handlers; jsBridge must be non-null first, which is why onCreateApp
     * calls this after initSdk.
     */
    private void registerNativeCallbacks() {
        this.jsBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // With a null context, getAndroidId and getPhoneState both hit an exception and
                // return "". The id is then hashed only from the serial number and the device
                // UUID, and JS gets "userid" plus that hash followed by a separate "ppp" message.
                if (message.equals("userid")) {
                    String uid = NativeAdBridge.this.buildDeviceId(null);
                    NativeAdBridge.this.jsBridge.callExternalInterface("sendToJS", "userid" + uid);
                    NativeAdBridge.this.jsBridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    instance.initSdk();
                } else {
                    // These two messages return without calling initSdk.
                    if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                        return;
                    } else if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                    } else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                    } else if (message.equals("closeBanner")) {

                    } else if (message.equals("openInterAd")) {

                    } else if (message.equals("openInterAd2")) {
                        // Unlike "openInterAd", this message returns before the initSdk call at
                        // the end of the chain.
                        NativeAdBridge.onInterstitialReady();
                        return;
                    } else if (message.equals("showFullVideo2")) {

                    } else if (message.equals("rewardLoad")) {
                        // This message leads to three initSdk calls in total, because the final
                        // call after the chain also runs.
                        instance.initSdk();
                        instance.initSdk();
                    } else if (message.indexOf("copy") != -1) {
                        message.replace("copy", "");
                        return;
                    } else if (message.equals("moreBtn")) {
                        Log.e(TAG, "--oq3ccq2597");
                        return;
                    } else if (message.equals("privacy")) {
                        Log.e(TAG, "--showClDialog");
                        return;
                    } else if (message.indexOf("setGameInfo:") != -1) {
                        try {
                            // Only checks that the text after the prefix parses as JSON. A parse
                            // failure is printed, the parsed object is not kept, and the branch
                            // returns either way.
                            message = message.replace("setGameInfo:", "");
                            new JSONObject(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    } else {
                        return;
                    }
                    // Reached only by openBanner2, openBanner, closeBanner, openInterAd,
                    // showFullVideo2 and rewardLoad; every other branch returns first.
                    instance.initSdk();
                }
            }
        });
        // "@onState" messages are ignored; the two error channels below are only logged.
        this.jsBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        this.jsBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(NativeAdBridge.TAG, "Get @onError: " + message);
            }
        });
        this.jsBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(NativeAdBridge.TAG, "Get @onJSError: " + message);
            }
        });
    }




    public static void onVideoAdReady() {
    }

    public static void onBannerAdReady() {
    }

    public static void onInterstitialReady() {
    }

    public static void cacheAdData(String key, int count) {
        Map map = new HashMap();
    }

    /**
     * closeAds runs the chain closeAdsStep1, closeAdsStep2, closeAdThrottled,
     * closeAdThrottledAndLoad, closeAdWithNotify, closeRewardThrottled, closeAllAds. Along that
     * chain AdHelper.notifyAdState(true) is reached three times before onAdClosed.
     */
    public static void closeAdsAndSync(boolean showFeed, boolean sync) {
        NativeAdBridge.closeAds(showFeed);
        if (showFeed) {
            NativeAdBridge.logFeedAd();
        }
        AdHelper.getInstance();
        AdHelper.onAdClosed();
    }

    public static void closeAds(boolean showFeed) {

        NativeAdBridge.closeAdsStep1();
        AdHelper.getInstance();
        AdHelper.notifyAdState(true);
    }

    public static void closeAdsStep1() {

        NativeAdBridge.closeAdsStep2();
    }

    public static void closeAdsStep2() {
        NativeAdBridge.closeAdThrottled();
    }

    /**
     * Sends "adClose" to JS when called again within 3 seconds of the last recorded close.
     */
    public static void closeAdThrottled() {
        long cTime = System.currentTimeMillis();
        // Example: with lastCloseTime 0, the time is recorded and nothing is sent. A call two
        // seconds later sends "adClose" without updating the timestamp, so the three-second window
        // stays anchored to the recorded time.
        boolean noThrottle = 0 == NativeAdBridge.lastCloseTime || cTime - NativeAdBridge.lastCloseTime > 3000;
        if (noThrottle) {
            NativeAdBridge.lastCloseTime = cTime;
        } else {
            NativeAdBridge.instance.jsBridge.callExternalInterface("sendToJS", "adClose");
        }
        // This repeats the same check on lastCloseTime. If the line above just stored cTime, the
        // difference here is about zero, so this step sends "adClose". Each pass through the chain
        // therefore sends it once or twice.
        NativeAdBridge.closeAdThrottledAndLoad();
    }

    public static void closeAdThrottledAndLoad() {
        long cTime = System.currentTimeMillis();
        boolean noThrottle = 0 == NativeAdBridge.lastCloseTime || cTime - NativeAdBridge.lastCloseTime > 3000;
        if (noThrottle) {
            NativeAdBridge.lastCloseTime = cTime;
        } else {
            NativeAdBridge.instance.jsBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdHelper.getInstance();
        AdHelper.notifyAdState(true);
        NativeAdBridge.closeAdWithNotify();
    }

    public static void closeAdWithNotify() {
        NativeAdBridge.closeRewardThrottled(null);
        AdHelper.getInstance();
        AdHelper.notifyAdState(true);
    }

    public static void closeRewardThrottled(String message) {
        long cTime = System.currentTimeMillis();
        // Uses its own timestamp, so reward closes are throttled apart from the lastCloseTime
        // checks.
        boolean noThrottle = 0 == NativeAdBridge.lastRewardTime || cTime - NativeAdBridge.lastRewardTime > 3000;
        if (noThrottle) {
            NativeAdBridge.lastRewardTime = cTime;
        } else {
            NativeAdBridge.instance.jsBridge.callExternalInterface("sendToJS", "adClose");
        }
        NativeAdBridge.closeAllAds();
    }

    public static void onAdLoaded(String message) {
    }

    /**
     * showAdIfReady(true, true) calls notifyAdState and then onVideoAdReady.
     */
    public static void closeAllAds() {
        NativeAdBridge.onAdLoaded(null);
        NativeAdBridge.showAdIfReady(true, true);
        NativeAdBridge.onInterstitialReady();
    }


    private String getAndroidId(Context context) {
        try {
            // A null context or any lookup failure gives "".
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }



    /**
     * Returns "" on every path, so buildDeviceId never includes a phone-state part.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static NativeAdBridge getInstance() {
        if (instance == null) {
            // The instance is stored before initSdk runs, so later calls return it without
            // initialising again.
            NativeAdBridge bridge = new NativeAdBridge();
            instance = bridge;
            bridge.initSdk();
        }
        return instance;
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        // A null context or empty key returns "", not defaultValue.
        if (context == null || TextUtils.isEmpty(key)) {
            return result;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Object obj = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                // An absent key or an empty String value keeps defaultValue; other values go
                // through String.valueOf, so an Integer 5 returns "5".
                if (obj != null && (!(obj instanceof String) || !TextUtils.isEmpty((String) obj))) {
                    defaultValue = String.valueOf(obj);
                }
            } else {
                defaultValue = "";
            }
            return defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as the package not being found, also returns "" rather than
            // defaultValue.
            return result;
        }
    }




    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void reportEmptyEvent(String roleId) {
        NativeAdBridge.reportEvent("");

    }

    private byte[] sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            // The text is encoded as UTF-8 and hashed into a 20-byte digest. On any exception an
            // empty array is returned, which buildDeviceId turns into "".
            digest.update(text.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void reportRoleInfo() {
        // Every role field is filled with an empty string before reportEmptyEvent is called.
        Map hashMap = new HashMap();
        hashMap.put("roleId", "");
        hashMap.put("roleName", "");
        hashMap.put("roleLevel", "");
        hashMap.put("areaId", "");
        hashMap.put("areaName", "");
        hashMap.put("chapter", "");
        hashMap.put("combatValue", "");
        hashMap.put("pointValue", "");
        NativeAdBridge.reportEmptyEvent(null);
    }


    /**
     * Appends the non-null identifiers to stateText on every call and never resets it, so repeated
     * lifecycle cycles keep lengthening it.
     */
    protected void onRestart() {

        if (this.stateText != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.channelId != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.versionName != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.platformId != null) {
            this.stateText = this.stateText + this.platformId;
        }

        if (this.gameId != null) {
            this.stateText = this.stateText + this.gameId;
        }
        if (this.appId != null) {
            this.stateText = this.stateText + this.appId;
        }

        if (this.userTag != null) {
            this.stateText = this.stateText + this.userTag;
        }
        if (this.extraInfo != null) {
            this.stateText = this.stateText + this.extraInfo;
        }
    }

    public void onRestoreState(Bundle bundle) {

        // onNewIntent itself calls onStart and onResume, so one restore runs four append blocks.
        onNewIntent(null);
        if (this.stateText != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.channelId != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.versionName != null) {
            this.stateText = this.stateText + this.channelId;
        }

    }

    protected void onNewIntent(Intent intent) {

        // Example: with stateText "s", channelId "c" and versionName set, onStart alone turns "s"
        // into "sc", then "scc", then "sccc".
        onStart();
        onResume();
        if (this.stateText != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.channelId != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.versionName != null) {
            this.stateText = this.stateText + this.channelId;
        }

    }

    protected void onStart() {

        if (this.stateText != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.channelId != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.versionName != null) {
            this.stateText = this.stateText + this.channelId;
        }

    }

    protected void onResume() {

        if (this.stateText != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.channelId != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.versionName != null) {
            this.stateText = this.stateText + this.channelId;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * The non-empty parts are joined with "|", with dashes stripped from the UUID. The result is
     * SHA-1 hashed and hex-encoded into 40 uppercase characters.
     */
    public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        String deviceUuid = getDeviceUuid().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            sb.append(phoneState);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            sb.append(serialNumber);
            sb.append("|");
        }
        if (deviceUuid != null && deviceUuid.length() > 0) {
            sb.append(deviceUuid);
        }
        // With no parts, or when the digest comes back empty, the method returns "".
        if (sb.length() > 0) {
            try {
                phoneState = bytesToHexUpper(sha1(sb.toString()));
                if (phoneState != null && phoneState.length() > 0) {
                    return phoneState;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    protected void onCreateApp(Bundle savedInstanceState) {

        // initSdk must come before the callbacks are registered; the callbacks also depend on
        // jsBridge already being set.
        this.initSdk();

        this.registerNativeCallbacks();
        this.logLoginSuccess();

    }



    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
    public void initSdk() {
        // Delegates to the AdHelper singleton on every call. Only the first call seeds stateText,
        // so repeated calls (three for "rewardLoad") keep its accumulated text.
        AdHelper.getInstance().initSdk();

        if (this.stateText == null) {
            this.stateText = new String("a100098");
        }
     }
    protected void onPause() {

        if (this.stateText != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.channelId != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.versionName != null) {
            this.stateText = this.stateText + this.channelId;
        }

    }

    protected void onDestroy() {

        // Runs onStop and then onRestart, so one destroy appends the identifiers through both
        // methods before its own two checks.
        cacheAdData(null, 1);
        onStop();
        onRestart();
        if (this.stateText != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.versionName != null) {
            this.stateText = this.stateText + this.channelId;
        }

    }

    /**
     * Same appends as onRestart except userTag.
     */
    protected void onStop() {

        if (this.stateText != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.channelId != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.versionName != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.platformId != null) {
            this.stateText = this.stateText + this.platformId;
        }

        if (this.gameId != null) {
            this.stateText = this.stateText + this.gameId;
        }
        if (this.appId != null) {
            this.stateText = this.stateText + this.appId;
        }

        if (this.extraInfo != null) {
            this.stateText = this.stateText + this.extraInfo;
        }

    }

    public void onConfigChanged(Configuration configuration) {

        // Chains through onRestoreState, onNewIntent, onStart and onResume before its own appends.
        onRestoreState(null);
        if (this.stateText != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.channelId != null) {
            this.stateText = this.stateText + this.channelId;
        }
        if (this.versionName != null) {
            this.stateText = this.stateText + this.channelId;
        }

    }


    public static void setAdFlag(boolean flag) {
    }
}
