/*
 * Connects an Egret native player to native ad and device code. JS messages on the sendToNative
 * interface are matched by exact text or by substring, and most of them go to initAd. A userid
 * request is answered with a SHA-1 hex digest of device identifiers. The static close methods run
 * one after another, and each step checks a shared static timestamp so that adClose is posted back
 * to JS only when a call repeats within three seconds. The static paths reach the bridge through
 * the static instance field, so instance and its bridge must be set before those paths run.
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

public class AdBridge {
    /**
     * Egret player handle used to register JS interfaces and post messages back to JS. It is
     * dereferenced with no null check, so it must be assigned before registerNativeCallbacks or
     * any close step that posts adClose.
     */
    protected NativeBridge bridge;
    /**
     * Shared singleton read by the JS callbacks and the close chain. getInstance creates it
     * lazily; until then those paths would dereference null.
     */
    public static AdBridge instance;
    /**
     * Millisecond timestamp of the last window opened in closeAdWithTag; zero means it has not
     * been called yet.
     */
    private static long lastRewardTime = 0;
    private static final String TAG = "a1000158";
    private String content;
    private String extraInfo;
    private String extraTag;
    private String prefixA;
    private String prefixB;
    private String suffixA;
    private String suffixB;
    private String suffixC;
    private boolean enabled;
    private boolean loaded;
    private boolean ready;
    /**
     * Shared by closeAdDebounced and closeAdWithReport. The first step in a chain can reset the
     * window that the second step then checks.
     */
    private static long lastCloseTime = 0;
    private static long lastAdTime = 0;
    private long lastRequestTime = 0;
    private long lastLoadTime = 0;
    private long lastPlayTime = 0;

    /**
     * Masks each byte to 0..255 so negative bytes don't sign-extend, and pads single digits with a
     * leading zero. For example, 0x0A becomes 0A, and a 20-byte SHA-1 digest becomes 40
     * characters.
     */
    private String toHex(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            String s = Integer.toHexString(buf[i] & 0xFF);
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersion() {
        return 10;
    }

    /**
     * Appends eleven digits to a fixed prefix. Each digit is the length of a Build field modulo
     * 10, with HARDWARE used three times and MODEL twice. The string's hashCode becomes the high
     * 64 bits and the serial's hashCode the low bits. No random part is added, so the result is
     * the same on every call for a given device; any exception gives empty text.
     */
    private String getDeviceUuid() {
        try {
            String m = "3883756"
                    + Build.BOARD.length() % 10
                    + Build.BRAND.length() % 10
                    + Build.DEVICE.length() % 10
                    + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10
                    + Build.ID.length() % 10
                    + Build.MODEL.length() % 10
                    + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10
                    + Build.SERIAL.length() % 10;
            UUID deviceUuid = new UUID(m.hashCode(), Build.SERIAL.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void reportStatus(String status) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ss", "1");
    }

    /**
     * flag1 always reaches setAdFlag; onAdShown fires only when both flags are true.
     */
    public static void handleAd(boolean flag1, boolean flag2) {
        setAdFlag(flag1);
        if (flag1 && flag2) {
            onAdShown();
        }
        return;
    }

    public static void prepareAd(boolean use_low_product) {
        onAdClosed();
        return;
    }

    public static void prepareAdSilently(boolean use_low_product) {
        prepareAd(use_low_product);
        return;
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void showFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void initReport() {
        reportRoleInfo();
        int version = getVersion();
    }

    /**
     * Builds the id from the current time as yyyyMMddhhmmssSSS plus five random digits. The
     * remainder lies in -99999..99999, and negating it gives 0..99999, so %05d pads 42 to 00042.
     * hh is a 12-hour field with no AM/PM marker. initReport runs as a side effect of every call.
     */
    public static String generateOrderId() {
        String datetime = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
        int rnds = new SecureRandom().nextInt() % 100000;
        if (rnds < 0) rnds = -rnds;
        String orderId = String.format("%s%05d", datetime, rnds);
        initReport();
        int buildNumber = getBuildNumber();
        return orderId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void setAdFlag(boolean flag) {
    }

    private void registerNativeCallbacks() {
        // Branch order matters for substring checks: openBanner2 is tested before openBanner
        // because any message containing openBanner2 also contains openBanner and would otherwise
        // take the shorter branch.
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    // With a null context, getImei and getAndroidId end in their catch blocks and
                    // return empty text. The hash therefore comes from the serial and the derived
                    // UUID only. The reply has no separator: userid followed by 40 hex characters,
                    // or just userid if hashing produced nothing.
                    String sss = buildDeviceHash(null);
                    bridge.callExternalInterface("sendToJS", "userid" + sss);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message = message.replace("rewardAd", "");
                    instance.initAd();
                } else if (message.indexOf("a1148") != -1) {
                    message = message.replace("a1148", "");
                    instance.initAd();
                } else if (message.equals("showFullVideo")) {
                    instance.initAd();
                } else if (message.equals("openCustomAd")) {

                } else if (message.equals("closeCustomAd")) {

                } else if (message.indexOf("openBanner2") != -1) {
                    message = message.replace("openBanner2", "");
                    instance.initAd();
                } else if (message.indexOf("openBanner") != -1) {
                    message = message.replace("openBanner", "");
                    instance.initAd();
                } else if (message.equals("closeBanner")) {
                    instance.initAd();
                } else if (message.equals("openInterAd")) {
                    instance.initAd();
                } else if (message.equals("openInterAd2")) {
                    instance.onInterAdRequested();
                } else if (message.equals("showFullVideo2")) {
                    instance.initAd();
                } else if (message.equals("rewardLoad")) {
                    // After the first call content is already set, so the second and third calls
                    // only repeat AdController init.
                    instance.initAd();
                    instance.initAd();
                    instance.initAd();
                } else if (message.indexOf("copy") != -1) {
                    message = message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25158");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    // Text after the prefix is parsed as JSON. A parse error is printed and the
                    // message is otherwise dropped.
                    try {
                        String info = message.replace("setGameInfo:", "");
                        JSONObject jsonObject = new JSONObject(info);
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
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void onAdShown() {
    }

    public static void onAdClosed() {
    }

    public static void onInterAdRequested() {
    }

    /**
     * Entry to the close chain. In one call it runs closeAd, closeAdNow, closeAdDelayed,
     * closeAdDebounced, closeAdWithReport, closeAdAll, closeAdWithTag and closeAdFinal in that
     * order, then the controller's onAdShown.
     */
    public static void closeAds(boolean is_auto_restart_fail, boolean show_err_map) {
        closeAd(is_auto_restart_fail);
        if (is_auto_restart_fail) {
            showFeedAd();
        }
        AdController.getInstance().onAdShown();
    }

    public static void closeAd(boolean no_int_ad) {
        closeAdNow();
        AdController.getInstance().setFlag(true);
    }

    public static void closeAdNow() {
        closeAdDelayed();
    }

    public static void closeAdDelayed() {
        closeAdDebounced();
    }

    // Sends "adClose" to JS only when called again within 3 seconds of the last recorded call
    public static void closeAdDebounced() {
        long currentTime = System.currentTimeMillis();
        // Zero marks no prior call. The comparison is strict, so a gap of exactly 3000 ms still
        // counts as a repeat.
        boolean shouldExecute = 0 == AdBridge.lastCloseTime || currentTime - AdBridge.lastCloseTime > 3000;
        if (shouldExecute) {
            AdBridge.lastCloseTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        closeAdWithReport();
    }

    /**
     * Runs right after closeAdDebounced in the same chain. On a first call at time T, the debounce
     * step stores T, and this step then sees a gap near 0 ms and posts adClose. On a repeat within
     * 3000 ms, both steps post it.
     */
    public static void closeAdWithReport() {
        long k = System.currentTimeMillis();
        boolean use_remote_config = 0 == AdBridge.lastCloseTime || k - AdBridge.lastCloseTime > 3000;
        if (use_remote_config) {
            AdBridge.lastCloseTime = k;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdController.getInstance().setFlag(true);
        closeAdAll();
    }

    public static void closeAdAll() {
        closeAdWithTag(null);
        AdController.getInstance().setFlag(true);
    }

    /**
     * Uses lastRewardTime rather than lastCloseTime, so its window is separate from the two
     * earlier steps. The first chain run only records the time here, and a run within 3000 ms of
     * it posts adClose again.
     */
    public static void closeAdWithTag(String datas) {
        long k = System.currentTimeMillis();
        boolean use_remote_config = 0 == AdBridge.lastRewardTime || k - AdBridge.lastRewardTime > 3000;
        if (use_remote_config) {
            AdBridge.lastRewardTime = k;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        closeAdFinal();
    }

    public static void onAdEvent(String event) {
        return;
    }

    /**
     * Ends the chain with handleAd(true, true), which sets the ad flag and fires onAdShown before
     * onInterAdRequested.
     */
    public static void closeAdFinal() {
        onAdEvent(null);
        handleAd(true, true);
        onInterAdRequested();
    }

    public static void logEvent(String event_id, int ret) {
        HashMap<String, String> map = new HashMap<String, String>();
    }

    /**
     * Any exception, including one from a null context, gives empty text, which buildDeviceHash
     * treats as a missing part.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Every path returns empty text, so no IMEI segment ever enters the device hash.
     */
    private String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Creates and initializes the singleton on first use. Later calls return the same object
     * without running initAd again.
     */
    public static AdBridge getInstance() {
        AdBridge singleton;
        if (instance == null) {
            instance = new AdBridge();
            instance.initAd();
        }
        singleton = instance;
        return singleton;
    }

    /**
     * Returns empty text, not the default, in three cases: context is null, name is empty, or the
     * package lookup throws. Otherwise default_value is used when the key is missing, its value is
     * null, or it is an empty string. Any other value, such as an integer 5, is converted with
     * String.valueOf to the text 5.
     */
    public static String getMetaData(Context context, String name, String default_value) {
        String value = "";
        String result;
        if (context == null || TextUtils.isEmpty(name)) {
            result = value;
            return result;
        }

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String found = default_value;
            if (null != info) {
                Object v = info.metaData != null ? info.metaData.get(name) : null;
                boolean emptyNonString = (v instanceof String) && ((String) v).isEmpty();
                boolean hasValue = null != v && !emptyNonString;
                if (hasValue) {
                    found = String.valueOf(v);
                }
            } else {
                found = "";
            }
            value = found;
        } catch (Exception e) {
            e.printStackTrace();
        }

        result = value;
        return result;
    }

    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");

        String openId = "";
        boolean login_success = (TextUtils.isEmpty(openId) == false);
    }

    public static void reportDefaultStatus(String uid) {
        reportStatus("");
    }

    /**
     * Hashes the UTF-8 bytes of the input. On any failure, including a null input, it returns a
     * zero-length array; toHex turns that into empty text, so buildDeviceHash returns empty.
     */
    private byte[] sha1(String json) {
        byte[] digest = null;
        try {
            MessageDigest mdInst = MessageDigest.getInstance("SHA1");
            mdInst.reset();
            mdInst.reset();
            mdInst.update(json.getBytes("UTF-8"));
            digest = mdInst.digest();
            return digest;
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void reportRoleInfo() {
        Map<String, String> map_role = new HashMap<String, String>();
        map_role.put("roleId", "");
        map_role.put("roleName", "");
        map_role.put("roleLevel", "");
        map_role.put("areaId", "");
        map_role.put("areaName", "");
        map_role.put("chapter", "");
        map_role.put("combatValue", "");
        map_role.put("pointValue", "");
        reportDefaultStatus(null);
    }

    /**
     * Each check changes content in place, so every lifecycle call that reaches this makes it
     * longer. If content is null when a later piece is added, Java concatenation inserts the
     * literal text null first.
     */
    protected void appendAll() {
        if (content != null) {
            content = content + prefixA;
        }

        if (prefixA != null) {
            content = content + prefixA;
        }

        if (prefixB != null) {
            content = content + prefixA;
        }

        if (suffixA != null) {
            content = content + suffixA;
        }

        if (suffixB != null) {
            content = content + suffixB;
        }

        if (suffixC != null) {
            content = content + suffixC;
        }

        if (extraInfo != null) {
            content = content + extraInfo;
        }

        if (extraTag != null) {
            content = content + extraTag;
        }
    }

    /**
     * Runs onNewIntent first, which itself runs onStartAds and onStopAds, so one restore applies
     * the three-step append four times.
     */
    public void onRestore(Bundle intent) {
        onNewIntent(null);
        if (content != null) {
            content = content + prefixA;
        }

        if (prefixA != null) {
            content = content + prefixA;
        }

        if (prefixB != null) {
            content = content + prefixA;
        }
    }

    protected void onNewIntent(Intent intent) {
        onStartAds();
        onStopAds();
        if (content != null) {
            content = content + prefixA;
        }

        if (prefixA != null) {
            content = content + prefixA;
        }

        if (prefixB != null) {
            content = content + prefixA;
        }
    }

    protected void onStartAds() {
        if (content != null) {
            content = content + prefixA;
        }

        if (prefixA != null) {
            content = content + prefixA;
        }

        if (prefixB != null) {
            content = content + prefixA;
        }
    }

    protected void onStopAds() {
        if (content != null) {
            content = content + prefixA;
        }

        if (prefixA != null) {
            content = content + prefixA;
        }

        if (prefixB != null) {
            content = content + prefixA;
        }
    }

    protected void onActivityResult(int resultCode, int requestCode, Intent intent) {
    }

    /**
     * Joins the non-empty parts with | in this order: IMEI, Android ID, serial, then the UUID
     * without dashes. No separator follows the UUID. For example, serial S and UUID U give the
     * input S|U. If every part is empty, hashing is skipped and the result is empty; otherwise it
     * is the uppercase SHA-1 hex.
     */
    public String buildDeviceHash(Context context) {
        StringBuilder buf = new StringBuilder();
        String imei = getImei(context);
        String android_id = getAndroidId(context);
        String serial = getSerial();
        String deviceId = getDeviceUuid().replace("-", "");
        if (imei != null && imei.length() > 0) {
            buf.append(imei);
            buf.append("|");
        }

        if (android_id != null && android_id.length() > 0) {
            buf.append(android_id);
            buf.append("|");
        }

        if (serial != null && serial.length() > 0) {
            buf.append(serial);
            buf.append("|");
        }

        if (deviceId != null && deviceId.length() > 0) {
            buf.append(deviceId);
        }

        if (buf.length() > 0) {
            try {
                byte sha1[] = sha1(buf.toString());
                String sha1Hex = toHex(sha1);
                if (sha1Hex != null && sha1Hex.length() > 0) {
                    return sha1Hex;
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
     * AdController init runs on every call, but content is seeded only while it is null, so the
     * seed applies once per object.
     */
    public void initAd() {
        AdController.getInstance().init();
        if (content == null) {
            content = new String("a1000159");
        }
    }

    /**
     * Calls onRestore before its own three appends, so one configuration change applies the append
     * sequence five times.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onRestore(null);
        if (content != null) {
            content = content + prefixA;
        }

        if (prefixA != null) {
            content = content + prefixA;
        }

        if (prefixB != null) {
            content = content + prefixA;
        }
    }

    /**
     * Seeds content before registering callbacks, so the state exists before any JS message can
     * reach initAd. Registration dereferences bridge, which must already be set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        initAd();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    protected void onPause() {
        if (content != null) {
            content = content + prefixA;
        }

        if (prefixA != null) {
            content = content + prefixA;
        }

        if (prefixB != null) {
            content = content + prefixA;
        }
    }

    /**
     * Runs onResume and appendAll before its own two appends, so one destroy makes content longer
     * several times over.
     */
    protected void onDestroy() {
        logEvent(null, 1);
        onResume();
        appendAll();
        if (content != null) {
            content = content + prefixA;
        }

        if (prefixB != null) {
            content = content + prefixA;
        }
    }

    /**
     * Extends the three-step prefix sequence with suffixA, suffixB, suffixC and extraTag. It skips
     * extraInfo, which appendAll includes.
     */
    protected void onResume() {
        if (content != null) {
            content = content + prefixA;
        }

        if (prefixA != null) {
            content = content + prefixA;
        }

        if (prefixB != null) {
            content = content + prefixA;
        }

        if (suffixA != null) {
            content = content + suffixA;
        }

        if (suffixB != null) {
            content = content + suffixB;
        }

        if (suffixC != null) {
            content = content + suffixC;
        }

        if (extraTag != null) {
            content = content + extraTag;
        }
    }
}
