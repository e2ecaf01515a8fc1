/*
 * Connects a game running in an embedded Egret native player to native ad and device-id code. The
 * "sendToNative" handler answers a "userid" request with a hex SHA-1 digest of device identifiers,
 * and it sends most ad commands to init(). A lazily created static singleton holds the player
 * bridge and a set of ad slot ids, and each lifecycle method appends some of those ids onto adId.
 * The static close and reward methods call each other in a chain and share two 3-second timestamps
 * that decide when "adClose" is sent back to the script. Because these paths read bridge and
 * instance directly, both must be set before they run.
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

public class AdManager20 {

    /**
     * Shared singleton. The static close and reward helpers dereference it directly, so
     * getInstance (or some other assignment) must have run before any of them is called.
     */
    public static AdManager20 instance;

    private static final String TAG  = "a1000188";

    /**
     * This is never assigned in this class, yet registerNativeCallbacks and every "adClose" send
     * dereference it, so it must be set before onAppCreate or any close path runs.
     */
    protected NativeBridge bridge;
    private boolean enabled;
    private boolean initialized;
    private boolean loaded;
    private long startTime = 0;
    private long lastAdTime = 0;
    private long lastShowTime = 0;
    private String bannerId;
    private String interstitialId;
    private String videoId;
    private String rewardId;
    private String splashId;
    private String customId;
    private String feedId;
    /**
     * init seeds this only when it is null. After that, every lifecycle method appends slot ids to
     * it, so it grows with each callback and is never reset.
     */
    private String adId;

    public static int getBuildNumber() {
        return 10;
    }

    public static int getSdkVersion() {
        return 566;
    }

    /**
     * The first call creates the object and runs init on it; later calls return the same object.
     * init also runs again from onAppCreate and from many message handlers.
     */
    public static AdManager20 getInstance() {
        if (instance == null) {
            instance = new AdManager20();
            instance.init();
        }
        return instance;
    }

    /**
     * A missing key, or one mapped to an empty string, yields defaultValue; other values go
     * through String.valueOf, so an integer 5 gives "5". A null context, an empty key or a failed
     * lookup returns "" rather than defaultValue, while a missing meta-data bundle leaves
     * metaValue null and so returns defaultValue.
     */
    public static String getMetaData(Context ctx, String key, String defaultValue) {
        String value = "";
        if (ctx != null) {
            if (!TextUtils.isEmpty(key)) {
                try {
                    ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(
                            ctx.getPackageName(), PackageManager.GET_META_DATA);
                    value = "";
                    if (info != null) {
                        Object metaValue = info.metaData != null ? info.metaData.get(key) : null;
                        if (metaValue == null || (metaValue instanceof String && ((String) metaValue).isEmpty())) {
                            value = defaultValue;
                        } else {
                            value = String.valueOf(metaValue);
                        }

                    }
                } catch (Exception e) {
                    value = "";
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public static String generateId() {
        // "hh" is the 12-hour clock, so the stamp is 17 digits that do not tell morning from
        // afternoon.
        SimpleDateFormat ts = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int id = new SecureRandom().nextInt();
        // Java's % keeps the sign of the dividend, so a negative value is reduced first and then
        // negated: -1234567 % 100000 is -34567, which becomes 34567, always in 0..99999.
        if (id < 0) {
            id %= 100000;
            id = -id;
        } else {
            id %= 100000;
        }

        // The random part is zero-padded to five digits, so 42 is written as "00042" and the whole
        // id is always 22 digits.
        String name = String.format("%s%05d", ts.format(new Date()), id);
        // Both calls run only for their side effects or are discarded. prepareReport ends in
        // trackEvent, which fills a local map and returns.
        prepareReport();
        getSdkVersion();
        return name;
    }

    public static void prepareReport() {
        reportRoleInfo();
        getBuildNumber();
    }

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
        // submitRoleInfo ignores its argument and only calls trackEvent("").
        submitRoleInfo(null);
    }

    private String getDeviceUuid() {
        String uniqueId = "";
        try {
            // 使用硬件信息拼凑出一个数字串然后hash成一个字符串
            long dev = ("3883756" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 + Build.MODEL.length() % 10 +
                    Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10).hashCode();
            // The digit string is the prefix followed by the last decimal digit of each listed
            // Build field's length; a 7-character BOARD, for example, contributes "7". Its String
            // hashCode is an int widened to long, so the high 64 bits are sign-extended, and the
            // low 64 bits come from the serial's hash.
            UUID uuid = new UUID(dev, (Build.SERIAL.hashCode()));
            uniqueId = uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uniqueId;
    }

    /**
     * Any exception, such as the null context passed from the "userid" handler, is caught and
     * leaves "". Settings.Secure.getString itself can return null, which buildDeviceId skips.
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    private String getSerialNumber() {
        String result = "";
        try {
            result = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * result is never reassigned, so this always returns "". A null context throws inside
     * getSystemService and is caught here.
     */
    private String getPhoneInfo(Context context) {
        String result = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The non-empty parts are joined in a fixed order: phone info, Android ID, serial, then the
     * UUID with its dashes removed. Only the UUID gets no trailing "|", so if it is empty the
     * string ends with "|". The joined text is SHA-1 hashed and hex-encoded; if there are no
     * parts, or the hash is empty, the result is "".
     */
    public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String imei = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serialNo = getSerialNumber();
        String deviceUuid = getDeviceUuid().replace("-", "");

        if (imei != null && imei.length() > 0) {
            sb.append(imei);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serialNo != null && serialNo.length() > 0) {
            sb.append(serialNo);
            sb.append("|");
        }
        if (deviceUuid != null && deviceUuid.length() > 0) {
            sb.append(deviceUuid);
        }

        if (sb.length() > 0) {
            try {
                // sha1 returns an empty array on failure, so toHex gives "" and control falls
                // through to the final return "".
                byte[] data = this.sha1(sb.toString());
                String deviceId = this.toHex(data);
                if (deviceId != null && deviceId.length() > 0) {
                    return deviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private byte[] sha1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(text.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
            // The empty array is how failure reaches the caller: no exception is thrown.
            return "".getBytes();
        }
    }

    // each byte's hex digits are written twice
    private String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // The & 0xff turns a negative byte into 0..255. A byte of 0xab gives "ab" written
            // twice as "abab", but 0x0a gives "0" followed by "aa", which is "0aa", so the 20-byte
            // digest yields between 60 and 80 characters.
            String hex = Integer.toHexString(data[i] & 0xff);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
            sb.append(hex);
        }
        String v = sb.toString();
        // Upper-casing hex digits gives the same result in every locale; "0aa" becomes "0AA".
        return v.toUpperCase(Locale.CHINA);
    }

    /**
     * The order matters: init first, then handler registration, which needs bridge to be set. If
     * getInstance already ran, init and GameSdk4's init run a second time here.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    private void logLoginSuccess() {
        String token = "";
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, token);
        TextUtils.isEmpty(token);
    }

    private void registerNativeCallbacks() {
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                String uuid = null;
                String link = null;
                String uu = null;
                // "userid" is matched exactly, while several other branches match substrings, so
                // the first branch that matches wins. "openBanner2" must be tested before
                // "openBanner": "openBanner2xyz" gives uu "xyz" here, but reversing the two
                // branches would give "2xyz".
                if (message.equals("userid")) {
                    // Passing a null context makes the phone and Android-ID lookups fail and
                    // return "", so the id rests on the serial and the Build-derived UUID.
                    uuid = buildDeviceId(null);
                    // The id is appended straight after "userid" with no separator, and a separate
                    // "ppp" message follows.
                    bridge.callExternalInterface("sendToJS", "userid" + uuid);
                    bridge.callExternalInterface("sendToJS", "ppp");
                }

                //视频广告
                else if (message.indexOf("rewardAd") != -1) {
                    // replace removes every occurrence of the marker, not just a leading one, so
                    // "rewardAdXrewardAd" gives "X".
                    uu = message.replace("rewardAd", "");
                    instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    uu = message.replace("a1148", "");
                    instance.init();
                } else if (message.equals("showFullVideo")) {
                    instance.init();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
                    //banner广告
                } else if (message.indexOf("openBanner2") != -1) {
                    uu = message.replace("openBanner2", "");
                    instance.init();
                } else if (message.indexOf("openBanner") != -1) {
                    uu = message.replace("openBanner", "");
                    instance.init();
                } else if (message.equals("closeBanner")) {
                    instance.init();
                    //插屏
                } else if (message.equals("openInterAd")) {
                    instance.init();
                } else if (message.equals("openInterAd2")) {
                    // This is the only branch that calls onAdClosed; the others that act call
                    // init.
                    AdManager20.onAdClosed();
                } else if (message.equals("showFullVideo2")) {
                    instance.init();
                } else if (message.equals("rewardLoad")) {
                    // Each of these calls runs GameSdk4's init again, while adId keeps its
                    // existing value.
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (message.indexOf("copy") != -1) {
                    // This check comes late, so a message such as "openBannercopy" is taken by the
                    // earlier banner branch instead.
                    link = message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25188");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                }
                else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        // What remains after the marker is removed must be a JSON object.
                        // Malformed text throws JSONException, which is printed, and the message
                        // is then dropped.
                        message = message.replace("setGameInfo:", "");
                        JSONObject json = new JSONObject(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                // 这里不需要做任何操作
            }
        });
        // Player and script errors are only logged under TAG; nothing is sent back.
        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void submitRoleInfo(String data) {
        trackEvent("");
    }

    public static void notifyAdState(boolean flagShowInter) {
    }

    public static void trackEvent(String token) {
        Map<String, String> payload = new HashMap<>();
        payload.put("ss", "1");
    }

    /**
     * onNewIntent runs onStart and onResume before the three appends here. With adId "A", bannerId
     * "B" and interstitialId set, each method appends "BBB". A null bannerId appends the text
     * "null", and a null adId with bannerId "B" becomes "nullB".
     */
    public void onActivityCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (adId != null) {
            adId = adId + bannerId;
        }
        if (bannerId != null) {
            adId = adId + bannerId;
        }
        if (interstitialId != null) {
            adId = adId + bannerId;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change therefore appends through onStart, onResume, onNewIntent and
        // onActivityCreate before this method adds its own three appends.
        onActivityCreate(null);
        if (adId != null) {
            adId = adId + bannerId;
        }
        if (bannerId != null) {
            adId = adId + bannerId;
        }
        if (interstitialId != null) {
            adId = adId + bannerId;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (adId != null) {
            adId = adId + bannerId;
        }
        if (bannerId != null) {
            adId = adId + bannerId;
        }
        if (interstitialId != null) {
            adId = adId + bannerId;
        }
    }

    protected void onStart() {
        if (adId != null) {
            adId = adId + bannerId;
        }
        if (bannerId != null) {
            adId = adId + bannerId;
        }
        if (interstitialId != null) {
            adId = adId + bannerId;
        }
    }

    protected void onStop() {
        if (adId != null) {
            adId = adId + bannerId;
        }
        if (bannerId != null) {
            adId = adId + bannerId;
        }
        if (interstitialId != null) {
            adId = adId + bannerId;
        }
        // Unlike onRestart, this method does not append customId.
        if (videoId != null) {
            adId = adId + videoId;
        }
        if (rewardId != null) {
            adId = adId + rewardId;
        }
        if (splashId != null) {
            adId = adId + splashId;
        }
        if (feedId != null) {
            adId = adId + feedId;
        }
    }

    protected void onResume() {
        if (adId != null) {
            adId = adId + bannerId;
        }
        if (bannerId != null) {
            adId = adId + bannerId;
        }
        if (interstitialId != null) {
            adId = adId + bannerId;
        }
    }

    protected void onPause() {
        if (adId != null) {
            adId = adId + bannerId;
        }
        if (bannerId != null) {
            adId = adId + bannerId;
        }

        if (interstitialId != null) {
            adId = adId + bannerId;
        }
    }

    protected void onRestart() {
        if (adId != null) {
            adId = adId + bannerId;
        }
        if (bannerId != null) {
            adId = adId + bannerId;
        }

        if (interstitialId != null) {
            adId = adId + bannerId;
        }
        if (videoId != null) {
            adId = adId + videoId;
        }
        if (rewardId != null) {
            adId = adId + rewardId;
        }
        if (splashId != null) {
            adId = adId + splashId;
        }
        if (customId != null) {
            adId = adId + customId;
        }
        if (feedId != null) {
            adId = adId + feedId;
        }
    }

    protected void onDestroy() {
        // recordAdLoad only builds a local map. The onStop and onRestart that follow append every
        // non-null slot id before this method adds its own appends.
        recordAdLoad(null, 1);
        onStop();
        onRestart();
        if (adId != null) {
            adId = adId + bannerId;
        }

        if (interstitialId != null) {
            adId = adId + bannerId;
        }
    }

    /**
     * The argument is ignored, and onAdShown has an empty body.
     */
    public static void refreshAd(boolean selfOnly) {
        onAdShown();
    }

    public static void reloadAd(boolean selfOnly) {
        refreshAd(selfOnly);
    }

    /**
     * delayClose is ignored. The chain runs onCloseRequest, onCloseDispatch, sendCloseEvent,
     * onCloseAfterDelay, onRewardClose, onRewardEvent and onDefaultAdDone in order, and
     * GameSdk4.onAdStateChanged(true) is called three times per close.
     */
    public static void closeAd(boolean delayClose) {
        onCloseRequest();
        GameSdk4.getInstance().onAdStateChanged(true);
    }

    public static void showInterstitial(boolean enable, boolean flagShowInter) {
        // The whole close chain, including any "adClose" sends, finishes before the optional feed
        // log and the final onInterAdClosed call.
        closeAd(enable);
        if (enable) {
            logFeedAdShown();
        }
        GameSdk4.getInstance().onInterAdClosed();
    }

    public static void logFeedAdShown() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void recordAdLoad(String adType, int actionTriggerId) {
        Map<String, Object> params = new HashMap<>();
    }

    public static void maybeShowAd(boolean enable, boolean flagIsInter) {
        // notifyAdState and onAdLoaded both have empty bodies, so this method has no effect.
        notifyAdState(enable);
        if (enable && flagIsInter) {
            onAdLoaded();
        }
    }

    public static void onDefaultAdDone() {
        onStateChanged(null);
        maybeShowAd(true, true);
        onAdClosed();
    }

    public static void onStateChanged(String state) {
    }

    /**
     * Zero means onRewardEvent has never run. The stamp moves only when more than 3 s have passed,
     * so calls at 0 s, 2 s and 4 s send at 2 s, and the 4 s call resets the stamp without sending.
     */
    private static long lastRewardTime;

    // sends adClose only when called again within 3 seconds
    public static void onRewardEvent(String adLoadKey) {
        long now = System.currentTimeMillis();
        if (0 == lastRewardTime || now - lastRewardTime > 3 * 1000L) {
            lastRewardTime = now;
        } else {
            // A null instance or bridge throws here, since both are dereferenced without a check.
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        onDefaultAdDone();
    }

    /**
     * This stamp is shared by sendCloseEvent and onCloseAfterDelay. On the very first closeAd,
     * sendCloseEvent sets it and onCloseAfterDelay sees a gap of about 0 ms, so one "adClose" is
     * sent. A second closeAd within 3 s sends three: one from each of the two close methods and
     * one from onRewardEvent.
     */
    private static long lastCloseTime;

    public static void sendCloseEvent() {
        long now = System.currentTimeMillis();
        if (0 == lastCloseTime || now - lastCloseTime > 3 * 1000L) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        onCloseAfterDelay();
    }

    public static void onCloseRequest() {
        onCloseDispatch();
    }

    public static void onCloseDispatch() {
        sendCloseEvent();
    }

    public static void onCloseAfterDelay() {
        long now = System.currentTimeMillis();
        // This check runs in the same chain right after sendCloseEvent has compared or set the
        // same stamp, so when called through that chain the gap is at most 3 s and "adClose" is
        // sent.
        if (0 == lastCloseTime || now - lastCloseTime > 3 * 1000L) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        GameSdk4.getInstance().onAdStateChanged(true);
        onRewardClose();
    }

    public static void onRewardClose() {
        onRewardEvent(null);
        GameSdk4.getInstance().onAdStateChanged(true);
    }

    private static long lastLoadTime;

    public static void onAdLoaded() {
    }

    public static void onAdShown() {
    }

    public static void onAdClosed() {
    }

    /**
     * GameSdk4's init runs on every call. adId is seeded only while it is null, so later calls
     * keep the appended value.
     */
    public void init() {
        GameSdk4.getInstance().init();
        if (adId == null) {
            adId = new String("a1000189");
        }

    }

}
