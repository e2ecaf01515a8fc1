/*
 * Bridges Egret JS messages to an ad layer backed by AdManager24 and builds a hashed device
 * identifier. getInstance creates the one instance and runs init, which initialises AdManager24
 * and seeds summary; initSdk then installs the handlers on bridge. Most ad messages from
 * "sendToNative" end in init, and "userid" is answered with a SHA-1 hex digest over "sendToJS".
 * The static ad methods form the chain initAds → startAdTask → runAdTask → checkAdCloseThrottle →
 * notifyAdClose → showRewardAd → showRewardAdThrottled → processAdQueue. Two of its 3-second
 * windows share lastCloseTime, and one uses lastPopupTime. The lifecycle methods append field
 * strings to summary.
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

public final class Utils {
  /**
   * The private constructor leaves getInstance as the only way to create an instance, and that
   * path always runs init.
   */
  private Utils() {}
    /**
     * The static throttles send through instance.bridge, so both must be set before an "adClose"
     * send can happen.
     */
    public static Utils instance;
    /**
     * notifyAdClose and checkAdCloseThrottle both read and write this value and run back to back;
     * 0 means no accepted close yet.
     */
    private static long lastCloseTime = 0;
    /**
     * Window start used only by showRewardAdThrottled.
     */
    private static long lastPopupTime = 0;
    private static long lastAdTime;
    private static final String LOG_TAG = "a100055";
    private boolean initialized = false;
    /**
     * Player used for the handlers and "sendToJS"; it is not assigned in this class.
     */
    protected NativeBridge bridge;
    /**
     * appId through appVersion are never assigned in this class and only feed the appends to
     * summary.
     */
    private String appId;
    private String platform;
    private String channelId;
    private String serverId;
    private boolean debugMode = false;
    private String userId;
    private String deviceId;
    /**
     * Null until init seeds it; the lifecycle methods keep making it longer.
     */
    private String summary;
    private String appVersion;
    private boolean loggedIn = false;
    private long createTime = 0L;
    private long resumeTime = 0L;
    private long pauseTime = 0L;

    private void registerNativeCallbacks() {
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(Utils.LOG_TAG, "Get message: " + message);
                // A null message throws here. With a null context, buildDeviceId falls back to the
                // serial and the Build-derived UUID.
                if (message.equals("userid")) {
                    String deviceKey = buildDeviceId(null);
                    Utils.this.bridge.callExternalInterface("sendToJS", "userid" + deviceKey);
                    Utils.this.bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    Utils.instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    Utils.instance.init();
                } else if (message.equals("showFullVideo")) {
                    Utils.instance.init();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    Utils.instance.init();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    Utils.instance.init();
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    Utils.instance.init();
                } else if (message.equals("openInterAd2")) {
                    Utils.onInterReady();
                } else if (message.equals("showFullVideo2")) {
                    Utils.instance.init();
                } else if (message.equals("rewardLoad")) {
                    Utils.instance.init();
                    Utils.instance.init();
                    Utils.instance.init();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(Utils.LOG_TAG, "--oq3ccq2555");
                } else if (message.equals("privacy")) {
                    Log.e(Utils.LOG_TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        String json = message.replace("setGameInfo:", "");
                        new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(Utils.LOG_TAG, "Get @onError: " + message);
            }
        });
        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(Utils.LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static int getVersionCode() {
        return 10;
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * Masking with 0xFF maps a negative byte into 0–255, and single digits get a leading zero,
     * e.g. byte -16 → "F0" and byte 5 → "05"; each byte gives two uppercase characters.
     */
    private String toHex(byte[] input) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length; i++) {
            int n = input[i] & 0xFF;
            String s = Integer.toHexString(n);
            if (s.length() == 1) sb.append("0");
            sb.append(s);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Returns a 20-byte SHA-1 of the UTF-8 bytes. Any exception gives a zero-length array, which
     * toHex turns into "" and buildDeviceId into its empty fallback.
     */
    private byte[] sha1(String content) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(content.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * The seed is "3883756" plus the last digit of eleven Build lengths, e.g. a 12-character BOARD
     * adds "2". Its hashCode, sign-extended, gives the high 64 bits and SERIAL's hashCode the low
     * ones. A null field throws and returns "".
     */
    private String getDeviceUuid() {
        try {
            int boardPart = Build.BOARD.length();
            int brandPart = Build.BRAND.length();
            int devicePart = Build.DEVICE.length();
            int hwPart1 = Build.HARDWARE.length();
            int hwPart2 = Build.HARDWARE.length();
            int hwPart3 = Build.HARDWARE.length();
            int hwPart4 = Build.ID.length();
            int hwPart5 = Build.MODEL.length();
            int hwPart6 = Build.MODEL.length();
            int hwPart7 = Build.PRODUCT.length();
            int serialLen = Build.SERIAL.length();
            String uniqueId = "3883756"
                    + boardPart % 10 + brandPart % 10 + devicePart % 10
                    + hwPart1 % 10 + hwPart2 % 10 + hwPart3 % 10
                    + hwPart4 % 10 + hwPart5 % 10 + hwPart6 % 10
                    + hwPart7 % 10 + serialLen % 10;
            return new UUID(uniqueId.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A null context throws inside the try and returns "", which buildDeviceId skips.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Every path returns "", so the IMEI slot in buildDeviceId is always skipped.
     */
    private String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    android.content.Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void onVideoReady() {
    }

    public static void onBannerReady() {
    }

    public static void onInterReady() {
    }

    /**
     * initAds runs the whole throttle chain before the enabled check. forceRefresh is not read,
     * and clearAdCache is called statically.
     */
    public static void loadAds(boolean enabled, boolean forceRefresh) {
        initAds(enabled);
        if (enabled) logFeedAd();
        AdManager24.getInstance();
        AdManager24.clearAdCache();
    }

    /**
     * onVideoReady fires only when both flags are true, as in the processAdQueue call.
     */
    public static void refreshAd(boolean enabled, boolean isFirstDay) {
        setAdEnabled(enabled);
        if (enabled) {
            if (isFirstDay) onVideoReady();
        }
    }

    public static void showAds(boolean enabled) {
        onBannerReady();
    }

    public static void showAdsAgain(boolean enabled) {
        showAds(enabled);
    }

    public static void setAdEnabled(boolean enabled) {}
    /**
     * The throttled popup path runs first, then ads are enabled on AdManager24.
     */
    public static void showRewardAd() {
        showRewardAdThrottled(null);
        AdManager24.getInstance();
        AdManager24.setAdEnabled(true);
    }

    /**
     * The instance is created and given its init call only on the first call; handlers are
     * installed separately by initSdk.
     */
    public static Utils getInstance() {
        if (Utils.instance == null) {
            Utils.instance = new Utils();
            Utils.instance.init();
        }
        return Utils.instance;
    }

    /**
     * Returns "" for a null context, an empty key or a failed lookup. Returns defaultValue for a
     * missing key or an empty string, and otherwise String.valueOf of the value, e.g. true →
     * "true".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return value;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (obj != null && !(obj instanceof String && ((String) obj).isEmpty())) {
                    value = String.valueOf(obj);
                } else {
                    value = defaultValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Builds a 17-digit timestamp followed by 5 zero-padded digits. nextInt() % 100000 spans
     * -99999..99999 and negation folds it into 0..99999, e.g. -42 → "00042".
     */
    public static String generateRequestId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = new SecureRandom().nextInt() % 100000;
        if (random < 0) random = -random;
        String id = String.format("%s%05d", sdf.format(new Date()), random);
        prepareReport();
        getBuildNumber();
        return id;
    }

    public static void logEvent(String eventName) {
        Map<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    public static void reportUserInfo(String data) {
        logEvent("");
    }

    public static void startAdTask() {
        runAdTask();
    }

    public static void logFeedAd() { Log.i(LOG_TAG, "\u5c55\u793afeed\u5e7f\u544a---->"); }

    public static void runAdTask() {
        checkAdCloseThrottle();
    }

    public static void prepareReport() {
        buildRoleInfo();
        getVersionCode();
    }

    /**
     * startAdTask runs the throttle chain before AdManager24 is enabled; forceReload is not read.
     */
    public static void initAds(boolean forceReload) {
        startAdTask();
        AdManager24.getInstance();
        AdManager24.setAdEnabled(true);
    }

    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");
        TextUtils.isEmpty("");
    }

    /**
     * onNewIntent runs onStart and onResume first, so one onCreate performs four rounds of appends
     * on summary.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (summary != null) summary = summary + channelId;
        if (channelId != null) summary = summary + channelId;
        if (appVersion != null) summary = summary + channelId;
    }

    protected void onStart() {
        if (summary != null) summary = summary + channelId;
        if (channelId != null) summary = summary + channelId;
        if (appVersion != null) summary = summary + channelId;
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (summary != null) summary = summary + channelId;
        if (channelId != null) summary = summary + channelId;
        if (appVersion != null) summary = summary + channelId;
    }

    protected void onResume() {
        if (summary != null) summary = summary + channelId;
        if (channelId != null) summary = summary + channelId;
        if (appVersion != null) summary = summary + channelId;
    }

    protected void onPause() {
        if (summary != null) summary = summary + channelId;
        if (channelId != null) summary = summary + channelId;
        if (appVersion != null) summary = summary + channelId;
    }

    /**
     * Besides the three shared appends, it adds platform, deviceId, serverId and appId when each
     * is set.
     */
    protected void onStop() {
        if (summary != null) summary = summary + channelId;
        if (channelId != null) summary = summary + channelId;
        if (appVersion != null) summary = summary + channelId;
        if (platform != null) summary = summary + platform;
        if (deviceId != null) summary = summary + deviceId;
        if (serverId != null) summary = summary + serverId;
        if (appId != null) summary = summary + appId;
    }

    /**
     * Runs prepareParams, then onStop, then appendAllFields, then two more appends, so summary
     * grows at each step.
     */
    protected void onDestroy() {
        prepareParams(null, 1);
        onStop();
        appendAllFields();
        if (summary != null) summary = summary + channelId;
        if (appVersion != null) summary = summary + channelId;
    }

    // NOP
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
    // NOP
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {}

    /**
     * init runs before registerNativeCallbacks, so AdManager24 is initialised before the handlers
     * are installed; bridge must already be set.
     */
    protected void initSdk(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    /**
     * AdManager24 init runs on every call. summary is seeded only while null, so repeated calls
     * from the handlers keep the accumulated text.
     */
    public void init() {
        AdManager24.getInstance().init();
        if (summary == null) {
            summary = new String("a100056");
        }
    }

    /**
     * Repeats the full onCreate chain of four append rounds and then adds one more, five in total.
     */
    public void onConfigChanged(Configuration configuration) {
        onCreate(null);
        if (summary != null) summary = summary + channelId;
        if (channelId != null) summary = summary + channelId;
        if (appVersion != null) summary = summary + channelId;
    }

    /**
     * refreshAd(true, true) reaches onVideoReady; onAdRequest and onInterReady have empty bodies.
     */
    public static void processAdQueue() {
        onAdRequest(null);
        refreshAd(true, true);
        onInterReady();
    }

    public static void onAdRequest(String requestId) {
    }

    public static void prepareParams(String requestId, int maxResults) {
        new HashMap<>();
    }

    /**
     * The gap must exceed 3000 ms strictly: exactly 3000 ms counts as a repeat, while 3001 ms
     * passes. processAdQueue runs either way.
     */
    public static void showRewardAdThrottled(String adId) {
        long now = System.currentTimeMillis();
        // a repeated call within 3 seconds tells JS the ad was closed
        boolean isNewClose = Utils.lastPopupTime == 0
                || (now - Utils.lastPopupTime) > 3000;
        if (!isNewClose) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            Utils.lastPopupTime = now;
        }
        processAdQueue();
    }

    /**
     * When reached from checkAdCloseThrottle, now was just stored in lastCloseTime. For example, a
     * first call at t=5000 stores 5000, this check sees a 0 ms gap and sends "adClose".
     */
    public static void notifyAdClose() {
        long now = System.currentTimeMillis();
        // a repeated call within 3 seconds tells JS the ad was closed
        boolean isNewClose = Utils.lastCloseTime == 0
                || (now - Utils.lastCloseTime) > 3000;
        if (!isNewClose) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            Utils.lastCloseTime = now;
        }
        AdManager24.getInstance();
        AdManager24.setAdEnabled(true);
        showRewardAd();
    }

    /**
     * Whatever its own result, notifyAdClose then repeats the test on the same timestamp, so each
     * call through here sends at least one "adClose".
     */
    public static void checkAdCloseThrottle() {
        long now = System.currentTimeMillis();
        // a repeated call within 3 seconds tells JS the ad was closed
        boolean isNewClose = Utils.lastCloseTime == 0
                || (now - Utils.lastCloseTime) > 3000;
        if (!isNewClose) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            Utils.lastCloseTime = now;
        }
        notifyAdClose();
    }

    /**
     * Every role field is empty and the map stays local; reportUserInfo receives null.
     */
    public static void buildRoleInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        reportUserInfo(null);
    }

    /**
     * Non-empty parts are joined as IMEI, Android id, serial, UUID, with "|" after each but the
     * last, then hashed to 40 uppercase hex characters. For example, "id|SN|" plus a 32-digit UUID
     * gives one digest. If every part is empty or hashing fails, the result is "".
     */
    public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid().replace("-", "");

        if (imei != null && imei.length() > 0) {
            sb.append(imei).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId).append("|");
        }
        if (serial != null && serial.length() > 0) {
            sb.append(serial).append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }

        if (sb.length() > 0) {
            try {
                String hex = toHex(sha1(sb.toString()));
                if (hex != null && hex.length() > 0) {
                    return hex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    /**
     * Applies the same appends as onStop plus userId. A null operand becomes the text "null" in
     * summary.
     */
    protected void appendAllFields() {
        if (summary != null) summary = summary + channelId;
        if (channelId != null) summary = summary + channelId;
        if (appVersion != null) summary = summary + channelId;
        if (platform != null) summary = summary + platform;
        if (deviceId != null) summary = summary + deviceId;
        if (serverId != null) summary = summary + serverId;
        if (userId != null) summary = summary + userId;
        if (appId != null) summary = summary + appId;
    }}
