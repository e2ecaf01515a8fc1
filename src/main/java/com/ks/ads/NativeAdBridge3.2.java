/*
 * Bridges a game runtime to an ad manager and builds device and order identifiers. Static entry
 * points such as preloadAds run a fixed call chain through handleBanner, the throttle methods and
 * showAds. Along that chain, the throttles send an adClose message to the script side through the
 * shared instance's bridge when calls fall within three seconds. The singleton made by getInstance
 * runs init, which starts the ad manager SDK and gives appId a default value. buildDeviceId
 * gathers the Android ID, the serial and a build-derived UUID, joins them and hashes them with
 * SHA-1, while the lifecycle-style instance methods mostly append the prefix and suffix fields
 * onto appId.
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

public class NativeAdBridge3
{
    private static final String TAG = "a100018";
    /**
     * Shared singleton read by the static throttle methods, so getInstance must have run before
     * any of them reaches its adClose branch.
     */
    public static NativeAdBridge3 instance = null;
    private String appId;
    private String prefixA;
    protected NativeBridge bridge;
    private String prefixB;
    private String suffixA;
    private String suffixB;
    private String suffixC;
    private String suffixD;
    private String suffixE;

    private boolean initialized;
    private boolean adShowing;
    private boolean privacyAccepted;

    // Every byte is written twice as hex
    private String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; ; i++) {
            if (i >= buffer.length)
                return sb.toString().toUpperCase(Locale.CHINA);
            // Masking with 0xFF keeps negative bytes to two hex digits, and a fixed locale keeps
            // the uppercase letters stable; byte 0x0A gives "0a" twice, then "0A0A", so a 20-byte
            // SHA-1 digest becomes 80 characters.
            String str = Integer.toHexString(0xFF & buffer[i]);
            if (str.length() == 1)
                sb.append("0");
            sb.append(str);
            sb.append(str);
        }
    }

    public static int getMinVersion() {
        return 10;
    }

    private String getDeviceUuid() {
        try {
            // Each Build field length becomes one digit via % 10, so a 12-character BOARD gives 2.
            // The digits are appended to a fixed literal, whose hashCode forms the high 64 bits of
            // the UUID while the serial's hashCode forms the low 64 bits; any exception yields an
            // empty string.
            int k = Build.BOARD.length() % 10;
            int m = Build.BRAND.length() % 10;
            int n = Build.DEVICE.length() % 10;
            int i1 = Build.HARDWARE.length() % 10;
            int i2 = Build.HARDWARE.length() % 10;
            int i3 = Build.HARDWARE.length() % 10;
            int i4 = Build.ID.length() % 10;
            int i5 = Build.MODEL.length() % 10;
            int i6 = Build.MODEL.length() % 10;
            int i7 = Build.PRODUCT.length() % 10;
            int i8 = Build.SERIAL.length() % 10;
            String dev = "3883756" + k + m + n + i1 + i2 + i3 + i4 + i5 + i6 + i7 + i8;
            return new UUID(dev.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void sendStat(String paramString) {
        new java.util.HashMap().put("ss", "1");
    }

    public static void refreshAds(boolean checkInterval, boolean reset) {
        // handleAdState always runs; onVideoReady runs only when both flags are true.
        handleAdState(checkInterval);
        if (checkInterval == false || reset == false)
            return;
        onVideoReady();
    }

    public static void handleAdState(boolean flag) {
    }

    public static void clearState(boolean flag) {
        onBannerReady();
    }

    public static void resetAll(boolean flag) {
        clearState(flag);
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logFeedAd() {
        Log.i("a100018", "展示feed广告---->");
    }

    public static void initReport() {
        initRoleInfo();
        getMinVersion();
    }

    public static String buildOrderId() {
        // The id is a 17-character timestamp in 12-hour form followed by five random digits, 22
        // characters in all.
        String str = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
        // nextInt() % 100000 lies in -99999..99999; the sign is dropped and %05d pads, so 42
        // becomes 00042.
        int j = new SecureRandom().nextInt() % 100000;
        if (j < 0)
            j = -j;
        String s = String.format("%s%05d", str, Integer.valueOf(j));
        // initReport and getBuildCode run only for their effects; their results do not change the
        // returned id.
        initReport();
        NativeAdBridge3.getBuildCode();
        return s;
    }

    public static int getBuildCode() {
        return 566;
    }

    public static void onVideoReady() {
    }

    public static void onBannerReady() {
    }

    public static void showInterstitial() {
    }

    public static void preloadAds(boolean flag, boolean flag2) {
        // Each call runs the whole chain handleBanner, startAdChain, runAdChain, throttleAdClose,
        // throttleAdCloseAndLoad, loadDefaultAd, throttleBannerClose and showAds before the feed
        // log and the video call.
        handleBanner(flag);
        if (flag) logFeedAd();
        AdManager22.getInstance();
        AdManager22.onVideoReady();
    }

    public static void handleBanner(boolean flag) {
        startAdChain();
        AdManager22.getInstance();
        AdManager22.onInit(true);
    }

    public static void startAdChain() {
        runAdChain();
    }

    public static void runAdChain() {
        throttleAdClose();
    }

    private static long lastCloseTime = 0L;

    // Sends adClose when called again within 3 seconds of the last recorded time
    public static void throttleAdClose() {
        long now = System.currentTimeMillis();
        final long MIN_INTERVAL = 3000;
        // Zero means no time has been recorded yet, so the first call only stores the time. Later,
        // a call within 3000 ms of the stored time sends adClose and keeps the old time, so the
        // window runs from the last call that was let through, not the latest one.
        if (0L != lastCloseTime && now - lastCloseTime <= MIN_INTERVAL) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = now;
        }
        throttleAdCloseAndLoad();
    }

    public static void throttleAdCloseAndLoad() {
        long now = System.currentTimeMillis();
        final long MIN_INTERVAL = 3000;

        // Shares lastCloseTime with throttleAdClose; if that method has just stored the time, the
        // gap here is a few milliseconds, so this check also sends adClose.
        if (0L != lastCloseTime && now - lastCloseTime <= MIN_INTERVAL) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = now;
        }

        AdManager22.getInstance();
        AdManager22.onInit(true);
        loadDefaultAd();
    }

    public static void loadDefaultAd() {
        throttleBannerClose(null);
        AdManager22.getInstance();
        AdManager22.onInit(true);
    }

    /**
     * Kept apart from lastCloseTime, so banner throttling has its own 3000 ms window.
     */
    private static long lastBannerTime = 0;

    public static void throttleBannerClose(String className) {
        long now = System.currentTimeMillis();
        final long MIN_INTERVAL = 3000;
        if (0L != lastBannerTime && now - lastBannerTime <= MIN_INTERVAL) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastBannerTime = now;
        }
        NativeAdBridge3.showAds();
    }

    public static void onAdLoaded(String newOrderId) {
    }

    public static void showAds() {
        onAdLoaded(null);
        // Passing true twice makes refreshAds reach onVideoReady.
        refreshAds(true, true);
        showInterstitial();
    }

    public static void createEmptyMap(String paramString, int paramInt) {
        new HashMap();
    }

    private static long lastCallTime = 0L;

    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getSimInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            // Both this path and the catch return an empty string, so buildDeviceId never gets a
            // SIM part.
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static NativeAdBridge3 getInstance() {
        // Lazy creation: init runs on the first call, and later calls return the same object.
        if (instance == null) {
            instance = new NativeAdBridge3();
            instance.init();
        }
        return instance;
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        // A null context or empty key returns empty, not defaultValue.
        if (context == null || TextUtils.isEmpty(key))
            return result;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                // A present value that is not an empty string is converted with String.valueOf, so
                // an integer entry 5 gives "5". A missing or empty-string entry keeps
                // defaultValue, and a failed package lookup falls to the catch and returns empty.
                if (value != null && (!(value instanceof String) || !((String) value).isEmpty()))
                    defaultValue = String.valueOf(value);
            } else {
                defaultValue = "";
            }
            result = defaultValue;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    private void onLoginSuccess() {
        Log.i("a100018", "login onSuccess ");
        Log.i("a100018", "");
        if (TextUtils.isEmpty("")) {
        }
    }

    public static void sendEmptyStat(String paramString) {
        sendStat("");
    }

    private byte[] sha1Bytes(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            // Hashes the UTF-8 bytes into 20 bytes; on any exception an empty array is returned,
            // which toHex turns into an empty string that buildDeviceId treats as no id.
            digest.update(text.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void initRoleInfo() {
        Map params = new HashMap();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        sendEmptyStat(null);
    }

    protected void appendAll() {
        // Uses string concatenation, so when appId is null but a later field is set, appId becomes
        // the text "null" followed by that field.
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
        if (this.suffixA != null)
            this.appId += this.suffixA;
        if (this.suffixB != null)
            this.appId += this.suffixB;
        if (this.suffixC != null)
            this.appId += this.suffixC;
        if (this.suffixD != null)
            this.appId += this.suffixD;
        if (this.suffixE != null)
            this.appId += this.suffixE;
    }

    public void onCreateEx(Bundle savedInstanceState) {
        handleIntent(null);
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
    }

    protected void handleIntent(Intent intent) {
        // prepareState and finishState run before this method's own checks. With appId "x",
        // prefixA "p" and prefixB null, each of the three blocks adds "pp", giving "xpppppp".
        prepareState();
        finishState();
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
    }

    protected void prepareState() {
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
    }

    protected void finishState() {
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String simInfo = getSimInfo(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid();
        // Non-empty parts are joined as sim|androidId|serial|uuid with no separator after the
        // dash-free UUID. For androidId "abc" and serial "S1", the hashed text is "abc|S1|"
        // followed by 32 hex digits.
        String uuidHex = uuid.replace("-", "");
        if ((simInfo != null) && (simInfo.length() > 0))
            sb.append(simInfo).append("|");
        if ((androidId != null) && (androidId.length() > 0))
            sb.append(androidId).append("|");
        if ((serial != null) && (serial.length() > 0))
            sb.append(serial).append("|");
        if ((uuidHex != null) && (uuidHex.length() > 0))
            sb.append(uuidHex);
        // Empty input skips hashing; a failed hash gives an empty string, and both cases return
        // empty.
        if (sb.length() > 0)
            try {
                String deviceId = toHex(sha1Bytes(sb.toString()));
                if ((deviceId != null) && (deviceId.length() > 0))
                    return deviceId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void init() {
        // A repeated call, as from onCreate, runs initSdk again but keeps an appId already set.
        AdManager22 manager = AdManager22.getInstance();
        manager.initSdk();

        if (appId == null)
            appId = new String("a100019");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Goes through onCreateEx and handleIntent, so one call runs the appId block five times;
        // in the handleIntent example, "x" gains ten "p" characters.
        onCreateEx(null);
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
    }

    protected void onCreate(Bundle savedInstanceState) {
        init();
        registerCallbacks();
        onLoginSuccess();
    }

    protected void appendSuffix() {
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
    }

    protected void finishAll() {
        // appendTail runs first, then appendAll, then this method's own two checks, so appId grows
        // through all three in that order.
        createEmptyMap(null, 1);
        appendTail();
        appendAll();
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
    }

    protected void appendTail() {
        // Matches appendAll except that suffixD is not appended here.
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
        if (this.suffixA != null)
            this.appId += this.suffixA;
        if (this.suffixB != null)
            this.appId += this.suffixB;
        if (this.suffixC != null)
            this.appId += this.suffixC;
        if (this.suffixE != null)
            this.appId += this.suffixE;
    }
}
