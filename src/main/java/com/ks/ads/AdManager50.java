/*
 * Connects an Egret native player's JavaScript messages to ad calls on GameAdManager13 and builds
 * a hashed device identifier. registerNativeCallbacks installs handlers on player, and most
 * "sendToNative" messages end in initAds, which starts the SDK and gives channel a default value.
 * hideAds runs a fixed chain down to loadAds, and along the way two static timestamps decide when
 * "adClose" is sent back to JavaScript. getUniqueDeviceId joins whichever identifiers it can read
 * and returns their SHA-1 as uppercase hex. The static instance is shared, and its player must be
 * set before any callback is registered or a repeated close reaches the JavaScript side.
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

public class AdManager50 {

    private static final String TAG = "a1000106";

    /**
     * Lazily created by getInstance. The static close methods dereference instance.player, so
     * instance and its player must both be non-null before a close repeats within the 3-second
     * window.
     */
    public static AdManager50 instance;
    /**
     * Shared by throttleClose and throttleCloseAndNotify. Zero means no close has been recorded,
     * and nothing resets it to zero afterwards.
     */
    private static long lastCloseTime = 0;
    /**
     * Separate window used only by throttleCloseByKey, so its repeat detection runs independently
     * of lastCloseTime.
     */
    private static long lastHelperCloseTime = 0;
    private String appKey;
    private String appSecret;
    private String bannerId;
    private boolean bannerShown = false;
    private String channel;
    private String customId;
    private String feedId;
    private String interstitialId;
    private long lastClickTime = 0;
    private long lastLoadTime = 0;
    private long lastShowTime = 0;
    private static long lastUpdateTime = 0;
    private boolean initialized = false;
    protected NativeBridge player;
    private boolean rewardReady = false;
    private String videoId;

    /**
     * Masking with 255 turns a signed byte into 0..255 before formatting, and single-digit results
     * are zero-padded. For example, byte -1 becomes 255, then "ff", then "FF", and byte 10 becomes
     * "a", then "0a", then "0A". Each byte therefore yields exactly two characters.
     */
    private String bytesToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            int val = (data[i] & 255);
            String tmp = Integer.toHexString(val);
            if (tmp.length() == 1) {
                buf.append("0");
            }
            buf.append(tmp);
        }
        return buf.toString().toUpperCase(Locale.CHINA);
    }

    public static int getStatusCode() {
        return 10;
    }

    /**
     * The string starts with a fixed prefix, followed by the last digit of several Build field
     * lengths (HARDWARE three times, MODEL twice). Its int hashCode becomes the UUID's high bits
     * and SERIAL's hashCode its low bits, each sign-extended to long. Any exception yields "".
     */
    private String getDeviceUuid() {
        try {
            return new UUID((((("3883756" + (Build.BOARD.length() % 10)) + (Build.BRAND.length() % 10)) + (Build.DEVICE.length() % 10)) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10)).hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logStatus(String params) {
        Map<String, String> map = new HashMap<>();
        map.put("ss", "1");
    }

    /**
     * onAdReady runs only when both flags are true, while updateState always receives success.
     */
    public static void handleAdResult(boolean success, boolean sdkInit) {
        updateState(success);
        if (success && sdkInit) {
            onAdReady();
        }
    }

    public static void refreshAds(boolean delay) {
        resetAds();
    }

    public static void reloadAds(boolean delay) {
        refreshAds(delay);
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void showFeedAdLog() {
        Log.i("a1000106", "展示feed广告---->");
    }

    public static void initReport() {
        reportRoleData();
        getStatusCode();
    }

    /**
     * nextInt() % 100000 lies in -99999..99999, and negating it gives 0..99999. "%05d" pads this
     * to five digits, so salt 42 becomes "00042", appended to the 17-digit timestamp for a
     * 22-character id.
     */
    public static String generateRequestId() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int salt = new SecureRandom().nextInt() % 100000;
        if (salt < 0) {
            salt = -salt;
        }
        String requestId = String.format("%s%05d", formatter.format(new Date()), salt);
        initReport();
        getSlotCode();
        return requestId;
    }

    public static int getSlotCode() {
        return 566;
    }

    public static void updateState(boolean success) {
    }

    /**
     * Requires player to be non-null. Handlers are keyed by name, and "sendToNative" carries the
     * game's commands.
     */
    private void registerNativeCallbacks() {
        this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a1000106", "Get message: " + message);
                // message must be non-null, since the first check calls equals on it. For
                // "userid", getUniqueDeviceId(null) is used. With a null context, both the Android
                // ID and IMEI lookups fall into their catch blocks, so the reply hashes only the
                // serial and the build-derived UUID.
                if (message.equals("userid")) {
                    String uuid = AdManager50.this.getUniqueDeviceId(null);
                    AdManager50.this.player.callExternalInterface("sendToJS", "userid" + uuid);
                    AdManager50.this.player.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    AdManager50.instance.initAds();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    AdManager50.instance.initAds();
                } else if (message.equals("showFullVideo")) {
                    AdManager50.instance.initAds();
                } else if (!message.equals("openCustomAd") && !message.equals("closeCustomAd")) {
                    // "openBanner2" must be tested before "openBanner", because any message
                    // containing "openBanner2" also contains "openBanner" and would otherwise be
                    // caught by the shorter check.
                    if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                        AdManager50.instance.initAds();
                    } else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                        AdManager50.instance.initAds();
                    } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                        AdManager50.instance.initAds();
                    } else if (message.equals("openInterAd2")) {
                        AdManager50.showInterAd();
                    } else if (message.equals("showFullVideo2")) {
                        AdManager50.instance.initAds();
                    } else if (message.equals("rewardLoad")) {
                        AdManager50.instance.initAds();
                        AdManager50.instance.initAds();
                        AdManager50.instance.initAds();
                    } else if (message.indexOf("copy") != -1) {
                        message.replace("copy", "");
                    } else if (message.equals("moreBtn")) {
                        Log.e(AdManager50.TAG, "--oq3ccq25106");
                    } else if (message.equals("privacy")) {
                        Log.e(AdManager50.TAG, "--showClDialog");
                    } else if (message.indexOf("setGameInfo:") != -1) {
                        // Malformed JSON after the prefix throws JSONException, which is logged
                        // and does not escape the callback.
                        try {
                            String info = message.replace("setGameInfo:", "");
                            new JSONObject(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Registered with an empty body, so state notifications are accepted but ignored.
        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a1000106", "Get @onError: " + message);
            }
        });
        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a1000106", "Get @onJSError: " + message);
            }
        });
    }

    public static void onAdReady() {
    }

    public static void resetAds() {
    }

    public static void showInterAd() {
    }

    /**
     * dismissAds runs the whole throttle chain, including loadAds, before the ad queue is cleared.
     */
    public static void hideAds(boolean destroy, boolean immediate) {
        dismissAds(destroy);
        if (destroy) {
            showFeedAdLog();
        }
        GameAdManager13.getInstance().clearAdQueue();
    }

    public static void dismissAds(boolean reset) {
        stopAds();
        GameAdManager13.getInstance().setInterstitialEnabled(true);
    }

    public static void stopAds() {
        stopAdsTimer();
    }

    public static void stopAdsTimer() {
        throttleClose();
    }

    /**
     * The window is strict: a gap of exactly 3000 ms still counts as a repeat. A repeat sends
     * "adClose" without moving lastCloseTime, so the window is measured from the first close.
     */
    public static void throttleClose() {
        long now = System.currentTimeMillis();
        // A repeated call within 3 seconds notifies JS that the ad was closed
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        // This next method tests the same lastCloseTime immediately. On a first-ever call at
        // t=10000, this method records 10000, and throttleCloseAndNotify then sees a gap of about
        // 0 and sends "adClose". A lone first call therefore still emits one notification.
        throttleCloseAndNotify();
    }

    public static void throttleCloseAndNotify() {
        long now = System.currentTimeMillis();
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        GameAdManager13.getInstance().setInterstitialEnabled(true);
        throttleCloseAll();
    }

    /**
     * The key is passed through as null and throttleCloseByKey does not read it.
     */
    public static void throttleCloseAll() {
        throttleCloseByKey(null);
        GameAdManager13.getInstance().setInterstitialEnabled(true);
    }

    /**
     * Trace with this timestamp: a first chain at t=10000 records 10000 here. A second chain at
     * t=11000 sends "adClose" from all three throttle methods. A third at t=20000 resets both
     * timestamps, yet throttleCloseAndNotify still sends one.
     */
    public static void throttleCloseByKey(String key) {
        long now = System.currentTimeMillis();
        if (0 == lastHelperCloseTime || now - lastHelperCloseTime > 3000) {
            lastHelperCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        loadAds();
    }

    public static void onAdError(String error) {
    }

    /**
     * Runs last in every close chain: error hook with null, then a successful result with SDK init
     * (which reaches onAdReady), then the interstitial call.
     */
    public static void loadAds() {
        onAdError(null);
        handleAdResult(true, true);
        showInterAd();
    }

    public static void prepareAdData(String adId, int count) {
        new HashMap();
    }

    /**
     * A null context makes getContentResolver throw, which the catch turns into "".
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
     * The try and the catch both return "", so getUniqueDeviceId never adds an IMEI segment.
     */
    private String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * initAds runs once, on creation. Later calls return the same object without re-running it,
     * and callbacks are not registered here.
     */
    public static AdManager50 getInstance() {
        if (instance == null) {
            instance = new AdManager50();
            instance.initAds();
        }
        return instance;
    }

    /**
     * Returns "" for a null context, an empty key, or any exception such as an unknown package.
     * Otherwise it returns the metadata value via String.valueOf, so integer 5 becomes "5". A
     * missing value or an empty string falls back to defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null) {
                    Object objValue = info.metaData != null ? info.metaData.get(key) : null;
                    if (objValue != null && (!(objValue instanceof String) || !((String) objValue).isEmpty())) {
                        defaultValue = String.valueOf(objValue);
                    }
                } else {
                    defaultValue = "";
                }
                value = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    private void logLoginSuccess() {
        Log.i("a1000106", "login onSuccess ");
        Log.i("a1000106", "");
        TextUtils.isEmpty("");
    }

    public static void logEvent(String eventId) {
        logStatus("");
    }

    /**
     * "SHA1" is a standard alias for SHA-1, giving 20 bytes and therefore 40 hex characters. On
     * failure the empty array becomes "" in bytesToHex, and getUniqueDeviceId then returns "".
     */
    private byte[] sha1(String data) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.reset();
            sha1.reset();
            sha1.update(data.getBytes("UTF-8"));
            return sha1.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Every role field is an empty string. The map stays local, and logEvent(null) forwards "" to
     * logStatus.
     */
    public static void reportRoleData() {
        Map<String, String> params = new HashMap<>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        logEvent((String) null);
    }

    /**
     * Concatenation with += on a null channel produces the text "null" followed by the value, so
     * the order of checks matters. Example: channel "c", appKey "k", appSecret null gives "ckk"
     * after the first two blocks. Further blocks append bannerId, interstitialId, videoId, feedId
     * and customId when present.
     */
    protected void onPause() {
        if (this.channel != null) {
            this.channel += this.appKey;
        }
        String key = this.appKey;
        if (key != null) {
            this.channel += key;
        }
        if (this.appSecret != null) {
            this.channel += this.appKey;
        }
        String banner = this.bannerId;
        if (banner != null) {
            this.channel += banner;
        }
        String interstitial = this.interstitialId;
        if (interstitial != null) {
            this.channel += interstitial;
        }
        String video = this.videoId;
        if (video != null) {
            this.channel += video;
        }
        String feed = this.feedId;
        if (feed != null) {
            this.channel += feed;
        }
        if (this.customId != null) {
            this.channel += this.customId;
        }
    }

    /**
     * onNewIntent runs onStart and onResume first, so one onCreate appends appKey in four
     * successive methods before these lines.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (this.channel != null) {
            this.channel += this.appKey;
        }
        String key = this.appKey;
        if (key != null) {
            this.channel += key;
        }
        if (this.appSecret != null) {
            this.channel += this.appKey;
        }
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (this.channel != null) {
            this.channel += this.appKey;
        }
        String key = this.appKey;
        if (key != null) {
            this.channel += key;
        }
        if (this.appSecret != null) {
            this.channel += this.appKey;
        }
    }

    protected void onStart() {
        if (this.channel != null) {
            this.channel += this.appKey;
        }
        String key = this.appKey;
        if (key != null) {
            this.channel += key;
        }
        if (this.appSecret != null) {
            this.channel += this.appKey;
        }
    }

    protected void onResume() {
        if (this.channel != null) {
            this.channel += this.appKey;
        }
        String key = this.appKey;
        if (key != null) {
            this.channel += key;
        }
        if (this.appSecret != null) {
            this.channel += this.appKey;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Present parts are joined as imei|androidId|serial|uuid, and the UUID has its dashes removed
     * and carries no trailing separator. If nothing was collected, it returns "" without hashing.
     * Otherwise the result is 40 uppercase hex characters.
     */
    public String getUniqueDeviceId(Context context) {
        StringBuilder deviceIdBuilder = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid().replace("-", "");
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
        if (deviceIdBuilder.length() <= 0) {
            return "";
        }
        try {
            String resultId = bytesToHex(sha1(deviceIdBuilder.toString()));
            return (resultId == null || resultId.length() <= 0) ? "" : resultId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * initSdk runs on every call, but channel is only set while null, so text already appended by
     * lifecycle methods is kept.
     */
    public void initAds() {
        GameAdManager13.getInstance().initSdk();
        if (this.channel == null) {
            this.channel = new String("a1000107");
        }
    }

    /**
     * onCreate, with its nested onNewIntent, onStart and onResume, appends first, and then this
     * method appends once more.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (this.channel != null) {
            this.channel += this.appKey;
        }
        String key = this.appKey;
        if (key != null) {
            this.channel += key;
        }
        if (this.appSecret != null) {
            this.channel += this.appKey;
        }
    }

    /**
     * initAds runs before callbacks are registered, so channel and the SDK are initialised before
     * any JavaScript message can arrive.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        initAds();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onRestart() {
        if (this.channel != null) {
            this.channel += this.appKey;
        }
        String key = this.appKey;
        if (key != null) {
            this.channel += key;
        }
        if (this.appSecret != null) {
            this.channel += this.appKey;
        }
    }

    /**
     * Order: prepareAdData, then onStop's appends, then onPause's appends, then the final appKey
     * appends below.
     */
    protected void onDestroy() {
        prepareAdData(null, 1);
        onStop();
        onPause();
        String current = this.channel;
        if (current != null) {
            this.channel = current + this.appKey;
        }
        if (this.appSecret != null) {
            this.channel += this.appKey;
        }
    }

    /**
     * Same appends as onPause in the same order, except that feedId is not added.
     */
    protected void onStop() {
        if (this.channel != null) {
            this.channel += this.appKey;
        }
        String key = this.appKey;
        if (key != null) {
            this.channel += key;
        }
        if (this.appSecret != null) {
            this.channel += this.appKey;
        }
        String banner = this.bannerId;
        if (banner != null) {
            this.channel += banner;
        }
        String interstitial = this.interstitialId;
        if (interstitial != null) {
            this.channel += interstitial;
        }
        String video = this.videoId;
        if (video != null) {
            this.channel += video;
        }
        if (this.customId != null) {
            this.channel += this.customId;
        }
    }
}
