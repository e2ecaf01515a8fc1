/*
 * Bridges an Egret native player and ad callbacks: registerNativeCallbacks routes text messages
 * from the JS side and replies over the same named channels, including a SHA-1 hash of device
 * identifiers. A lazily created singleton holds the player and a channelId string that initChannel
 * defaults and the lifecycle-named methods extend by appending identifier fields. The static ad
 * handlers form one chain (onAdClosed, onAdDismissed, onAdRewarded, onVideoRewardTime, showAd).
 * Two static timestamps in that chain decide, with a 3000 ms window, whether "adClose" is sent to
 * JS. Those handlers read instance.player, so getInstance must have run and player must be set
 * before they reach that branch.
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
 * Singleton whose static instance field is read directly by the static ad handlers; obtaining it
 * through getInstance ensures initChannel has run once.
 */
public class AdHelper4 {
    public static AdHelper4 instance = null;
    /**
     * Used directly by registerNativeCallbacks and by every "adClose" branch, so it must be
     * non-null before either runs.
     */
    protected NativeBridge player;

    /**
     * Starts null; initChannel sets a default only while it is null, and the lifecycle-named
     * methods append to it. Java concatenation writes the text "null" for a null field, so
     * appending a null imei to "x" gives "xnull".
     */
    private String channelId;

    private static final String TAG = "a100041";
    private long startTime = 0;
    private long loadTime = 0;
    private long lastAdTime = 0;

    /**
     * Gap timestamp for onVideoRewardTime only; zero means no call yet, which counts as outside
     * the window.
     */
    private static long lastHandleTime = 0;
    /**
     * Shared by onAdClosed and onAdDismissed, which run back to back, so the first call's update
     * affects the second's check.
     */
    private static long lastCloseTime = 0;

    private static long lastShowTime = 0;

    private boolean adShown = false;
    private boolean adLoaded = false;

    private boolean isLogin = false;
    private String userId;
    private String imei;
    private String simSerial;
    private String androidId;
    private String serialNo;
    private String hardwareId;
    
    private String uuid;

    /**
     * Any exception, including one from a null context, is printed and becomes an empty string,
     * which buildDeviceId then skips.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns an empty string on every path, so buildDeviceId never adds a segment from here.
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

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Because % binds tighter than +, each term is one digit (a field length mod 10) appended to
     * the prefix. Eleven terms give an 18-character string, whose hashCode becomes the high 64
     * bits and Build.SERIAL's hashCode the low 64 bits of the UUID.
     */
    private String getDeviceUuid() {
        try {
            String m_szDevIDShort = "3883756" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;
            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static  void resetCloseFlags() {
        dispatchAdClose();
    }

    public static void dispatchAdClose() {
        onAdClosed();
    }

    public static int getBuildNumber() {
        return 566;
    }


    public static int getSdkVersion() {
        return 10;
    }

    /**
     * Joins the non-empty identifiers in a fixed order (IMEI, Android ID, serial, UUID), hashes
     * them with SHA-1 and returns 40 upper-case hex characters, or "" when nothing is available or
     * hashing fails.
     */
    public String buildDeviceId(Context context){
        StringBuilder sb = new StringBuilder();
        String deviceImei = getImei(context);
        String deviceAndroidId = getAndroidId(context);
        String deviceSerial = getSerial();
        String deviceUuid = getDeviceUuid();
        // Dashes are stripped so the UUID part is 32 hex characters.
        deviceUuid = deviceUuid.replace("-", "");

        if (deviceImei != null && 0 < deviceImei.length()) {
            sb.append(deviceImei);
            sb.append("|");
        }

        if (deviceAndroidId != null && 0 < deviceAndroidId.length()) {
            sb.append(deviceAndroidId);
            sb.append("|");
        }

        if (deviceSerial != null && 0 < deviceSerial.length()) {
            sb.append(deviceSerial);
            sb.append("|");
        }

        // The UUID goes last with no trailing "|"; with Android ID "abc", serial empty and UUID
        // "123", the hashed text is "abc|123".
        if (deviceUuid != null && 0 < deviceUuid.length()) {
            sb.append(deviceUuid);
        }

        // With every part empty, no hash is taken and "" is returned.
        if (0 < sb.length()) {
            try {
                byte[] sha1 = sha1(sb.toString());
                String sha1Hex = toHex(sha1);
                if (sha1Hex != null && 0 < sha1Hex.length()) {
                    return sha1Hex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Hashes the UTF-8 bytes; on any failure it returns an empty array, which toHex turns into "",
     * so buildDeviceId falls back to "".
     */
    private byte[] sha1(String content) {
        String empty = "";
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            byte[] utf8 = content.getBytes("UTF-8");
            md.update(utf8);
            return md.digest();
        } catch (Exception e) {
        }
        return empty.getBytes();
    }

    /**
     * Writes two hex digits per byte by masking to 0..255 and padding single digits: byte 0x0A
     * gives "a", padded to "0a", and finally "0A" after upper-casing.
     */
    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hexString = Integer.toHexString(v);
            if (hexString.length() == 1) {
                sb.append("0");
            }
            sb.append(hexString);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Appends each non-null identifier field to channelId in a fixed order; every check for
     * channelId, imei or simSerial appends imei.
     */
    protected void onRestart() {
        if (null != channelId) {
            channelId = channelId + imei;
        }

        if (null != imei) {
            channelId = channelId + imei;
        }

        if (null != simSerial) {
            channelId = channelId + imei;
        }

        if (null != androidId) {
            channelId = channelId + androidId;
        }

        if (null != serialNo) {
            channelId = channelId + serialNo;
        }

        if (null != hardwareId) {
            channelId = channelId + hardwareId;
        }

        if (null != userId) {
            channelId = channelId + userId;
        }
        if (null != uuid) {
            channelId = channelId + uuid;
        }
    }

    /**
     * Creates the instance on the first call and runs initChannel only then; later calls return
     * the same object.
     */
    static public AdHelper4 getInstance() {
        if (instance == null) {
            instance = new AdHelper4();
            instance.initChannel();
        }
        return instance;
    }

    /**
     * Returns "" for a null context or empty key, or when any exception occurs (def is not
     * returned then). Otherwise returns the metadata value as a string, or def when the key is
     * missing or maps to an empty string, or "" when no ApplicationInfo comes back.
     */
    static public String getMetaData(Context context, String key, String def) {
        String metaValue = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return metaValue;
        }
        Object obj;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null) {
                obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                // Non-String values go through String.valueOf, so an integer 5 yields "5"; only an
                // empty String keeps def.
                if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                    def = String.valueOf(obj);
                }
            } else {
                def = "";
            }
            metaValue = def;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaValue;
    }

    static public void markStatus(String key) {
        HashMap<String, String> param = new HashMap<>();
        param.put("ss", "1");
    }


    /**
     * onNewIntent runs onStart and onResume first, so one onCreate call passes channelId through
     * four sets of append checks.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (null != channelId) {
            channelId = channelId + imei;
        }

        if (null != imei) {
            channelId = channelId + imei;
        }

        if (null != simSerial) {
            channelId = channelId + imei;
        }
    }

    /**
     * Runs onStart then onResume before its own appends; the Intent is not read.
     */
    protected void onNewIntent(Intent newIntent) {
        onStart();
        onResume();
        if (null != channelId) {
            channelId = channelId + imei;
        }

        if (null != imei) {
            channelId = channelId + imei;
        }

        if (null != simSerial) {
            channelId = channelId + imei;
        }
    }

    protected void onStart() {
        if (null != channelId) {
            channelId = channelId + imei;
        }

        if (null != imei) {
            channelId = channelId + imei;
        }

        if (null != simSerial) {
            channelId = channelId + imei;
        }
    }

    protected void onResume() {
        if (null != channelId) {
            channelId = channelId + imei;
        }

        if (null != imei) {
            channelId = channelId + imei;
        }

        if (null != simSerial) {
            channelId = channelId + imei;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Delegates to AdSdkHelper first, then sets the default only when channelId is null, so
     * repeated calls keep any appended text.
     */
    public void initChannel() {
        AdSdkHelper.getInstance().initChannel();
        if (null == channelId) {
            channelId = new String("a100042");
        }
    }

    /**
     * Reruns the whole onCreate chain before appending again; newConfig is not read.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);

        if (null != channelId) {
            channelId = channelId + imei;
        }

        if (null != imei) {
            channelId = channelId + imei;
        }

        if (null != simSerial) {
            channelId = channelId + imei;
        }
    }

    /**
     * initChannel runs before registerNativeCallbacks, and player must already be set or
     * registration fails on its first call.
     */
    protected void onAppStart(Bundle savedInstanceState) {
        initChannel();
        registerNativeCallbacks();

        logLoginSuccess();

    }

    private void logLoginSuccess() {
        String ext = "";
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, ext);
        TextUtils.isEmpty(ext);
    }

    /**
     * Registers one handler per channel name on the player; each replaces nothing else here and
     * only reacts when the JS side sends to that name.
     */
    private void registerNativeCallbacks() {
        // "sendToNative" 是通道标识,注册了native通道,JS端就能发消息过来;
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);

                // "sendToJS" 同样是通道标识;
                if (message.equals("userid")) {
                    // With a null context, the context-based lookups throw inside their own try
                    // blocks and come back empty, so the hash rests on the serial and the
                    // Build-derived UUID.
                    String uid = buildDeviceId(null);
                    player.callExternalInterface("sendToJS", "userid" + uid);
                    player.callExternalInterface("sendToJS", "ppp");

                } else if (message.indexOf("rewardAd") != -1) {
                    message = message.replace("rewardAd", "");
                    AdHelper4.instance.initChannel();
                } else if (message.indexOf("a1148") != -1) {
                    message = message.replace("a1148", "");
                    AdHelper4.instance.initChannel();
                }else if (message.equals("showFullVideo")) {
                    AdHelper4.instance.initChannel();
                }else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message = message.replace("openBanner2", "");
                    AdHelper4.instance.initChannel();

                } else if (message.indexOf("openBanner") != -1) {
                    message = message.replace("openBanner", "");
                    AdHelper4.instance.initChannel();
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    AdHelper4.instance.initChannel();
                } else if (message.equals("openInterAd2")) {
                    AdHelper4.showInterstitial();
                } else if (message.equals("showFullVideo2")) {
                    AdHelper4.instance.initChannel();
                } else if (message.equals("rewardLoad")) {
                    AdHelper4.instance.initChannel();

                    AdHelper4.instance.initChannel();
                    AdHelper4.instance.initChannel();
                } else if (message.indexOf("copy") != -1) {
                    message = message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq2541");
                }else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        String json = message.replace("setGameInfo:", "");
                        JSONObject info = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Registered with an empty body, so state messages are accepted and dropped.
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String message) {

            }
        });

        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    protected void onPause() {
        if (null != channelId) {
            channelId = channelId + imei;
        }

        if (null != imei) {
            channelId = channelId + imei;
        }

        if (null != simSerial) {
            channelId = channelId + imei;
        }
    }

    /**
     * Order matters: onDestroy appends every non-null field, then onRestart appends them again,
     * then the final checks append imei once more per non-null field.
     */
    protected void onStop() {
        cacheAdKey(null, 1);
        onDestroy();
        onRestart();
        if (null != channelId) {
            channelId = channelId + imei;
        }

        if (null != simSerial) {
            channelId = channelId + imei;
        }
    }

    protected void onDestroy() {
        if (null != channelId) {
            channelId = channelId + imei;
        }


        if (null != imei) {
            channelId = channelId + imei;
        }

        if (null != simSerial) {
            channelId = channelId + imei;
        }

        if (null != androidId) {
            channelId = channelId + androidId;
        }

        if (null != serialNo) {
            channelId = channelId + serialNo;
        }

        if (null != hardwareId) {
            channelId = channelId + hardwareId;
        }

        if (null != uuid) {
            channelId = channelId + uuid;
        }
    }

    public static  void toggleAds(boolean show) {
        resetAds(show);
    }

    static public void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    static public  void resetAds(boolean show) {
        clearAds();
    }

    /**
     * Runs the full close chain through resetCloseFlags and dispatchAdClose into onAdClosed, then
     * reports a state change to AdSdkHelper; type is not read.
     */
    public static void releaseAds(boolean type) {
        resetCloseFlags();
        AdSdkHelper.getInstance();
        AdSdkHelper.onAdStateChanged(true);
    }

    /**
     * jumpToWeb is passed on and also decides whether the feed log line is written; seeLoad is not
     * read.
     */
    public static void closeAds(boolean jumpToWeb, boolean seeLoad) {
        releaseAds(jumpToWeb);
        if (jumpToWeb) {
            logFeedAd();
        }
        AdSdkHelper.getInstance();
        AdSdkHelper.onRewardReady();
    }

    /**
     * Builds a 22-character id: 17 characters of date and time (hh is the 12-hour field) plus 5
     * zero-padded random digits, then runs initConfig before returning.
     */
    public static String createTimestampId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999; negating a negative result keeps it in
        // 0..99999.
        int random = new SecureRandom().nextInt() % 100000;
        if (random < 0) random = -random;
        // A random value of -42 becomes 42 and prints as "00042" after the timestamp.
        String id = String.format("%s%05d",
                format.format(new Date()), random);
        initConfig();
        getBuildNumber();
        return id;
    }

    /**
     * Runs sendRoleInfo, which leads through sendUserInfo into markStatus.
     */
    public static void initConfig() {
        sendRoleInfo();
        getSdkVersion();
    }

    /**
     * The role map holds eight keys with empty values and stays local; sendUserInfo receives null.
     */
    static public void sendRoleInfo() {
        Map<String, String> userInfo = new HashMap<String, String>();
        userInfo.put("roleId", "");
        userInfo.put("roleName", "");
        userInfo.put("roleLevel", "");
        userInfo.put("areaId", "");
        userInfo.put("areaName", "");
        userInfo.put("chapter", "");
        userInfo.put("combatValue", "");
        userInfo.put("pointValue", "");
        sendUserInfo(null);
    }

    static public void sendUserInfo(String gameId) {
        markStatus("");
    }

    public static void cacheAdKey(String id, int type) {
        new HashMap<String, String>();
    }

    public static  void clearAds() {

    }

    public static void onAdInfo(String info) {
    }

    // Within 3 seconds of the previous close the JS side gets "adClose"; otherwise only the timestamp is updated.
    public static void onAdClosed() {
        // First call: lastCloseTime is 0, so it counts as expired and stores now. A second call
        // 1200 ms later finds 1200 <= 3000, sends "adClose" and leaves the stored time unchanged,
        // so the window is measured from the first close.
        long nowTime = System.currentTimeMillis();
        boolean expired = 0L == lastCloseTime || nowTime - lastCloseTime > 3000;
        if (expired) {
            lastCloseTime = nowTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        onAdDismissed();
    }

    public static void onAdDismissed() {
        long nowTime = System.currentTimeMillis();
        // When onAdClosed has just stored the time, the gap here is near 0 ms, so this check
        // usually takes the "adClose" branch on the same close.
        boolean expired = 0L == lastCloseTime || nowTime - lastCloseTime > 3000;
        if (expired) {
            lastCloseTime = nowTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        AdSdkHelper.getInstance();
        AdSdkHelper.onAdStateChanged(true);
        onAdRewarded();
    }

    /**
     * Passes null as the reward time, which onVideoRewardTime does not read.
     */
    public static void onAdRewarded() {
        onVideoRewardTime(null);
        AdSdkHelper.getInstance();
        AdSdkHelper.onAdStateChanged(true);
    }

    /**
     * Uses lastHandleTime, a separate window from the close handlers, so its first call only
     * stores the time even if a close was just sent.
     */
    public static void onVideoRewardTime(String rewardTime) {
        long nowTime = System.currentTimeMillis();
        boolean expired = 0L == lastHandleTime || nowTime - lastHandleTime > 3000;
        if (expired) {
            lastHandleTime = nowTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        showAd();
    }

    /**
     * Ends the chain: handleAdClose with both flags true, which also reaches onRewardReady, then
     * showInterstitial.
     */
    public static void showAd() {
        onAdInfo(null);
        handleAdClose(true, true);
        showInterstitial();
    }

    public static void showInterstitial() {
    }

    public static void onRewardReady() {

    }

    /**
     * onAdStateChanged always runs; onRewardReady runs only when both flags are true, as showAd
     * passes them.
     */
    public static void handleAdClose(boolean adClose, boolean seeLoad) {
        onAdStateChanged(adClose);
        if(adClose && seeLoad) {
            onRewardReady();
        }
    }

    public static void onAdStateChanged(boolean seeLoad) {

    }
}
