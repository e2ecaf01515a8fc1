/*
 * Bridges an Egret native player's JavaScript messages to ad actions and derives a device
 * identifier by hashing device properties with SHA-1. On creation, onCreated runs init, registers
 * the message handlers on host, and then runs onLoginSuccess; most "sendToNative" messages end in
 * instance.init, which asks GameAdBridge4 to initialise its SDK. The public static ad methods call
 * each other in long chains that share the lastCloseTime and lastRewardTime timestamps, which
 * throttle "adClose" replies to JS. Lifecycle hooks append configuration fields onto extraInfo.
 * The static methods go through instance and instance.host, so both must be set before they run.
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

public class EgretAdSdk3 {
    /**
     * Tag shared by every Log call in the class.
     */
    private static final String logTag = "a100021";

    /**
     * Shared object created lazily by getInstance; static methods and the registered callbacks
     * reach host and init through it.
     */
    public static EgretAdSdk3 instance;

    /**
     * Player that receives the registered interfaces and carries "sendToJS" replies; nothing in
     * this class assigns it, so it must be set before registerNativeCallbacks or any static method
     * that sends a message.
     */
    protected NativeBridge host;

    private long startTime = 0;
    private long pauseTime = 0;
    private long resumeTime = 0;

    /**
     * Set to a fixed tag by init when null, then grown by the lifecycle hooks, which concatenate
     * the other fields onto it.
     */
    private String extraInfo;
    private String appId;
    private String channel;
    private String gameId;
    private String platform;
    private String deviceId;
    private String sessionId;
    private String token;
    private boolean debugMode;
    private boolean initialized;
    private boolean adEnabled;


    /**
     * Each byte is masked with 0xFF so negative bytes map to 0..255, then padded to two digits:
     * byte -1 gives "ff" and byte 10 gives "0a". The output is twice the input length, uppercased
     * with a fixed locale so the result doesn't vary with the device language.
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

    public static int getSdkVersion() {
        return 10;
    }

    private String getDeviceUuid() {
        try {
            // Because the left operand is a String and % binds tighter than +, each term adds
            // exactly one digit (a length mod 10, for example a 12-character BOARD gives "2"). The
            // seed is therefore the fixed prefix followed by eleven digits.
            String seed = "3883756" + Build.BOARD.length() % 10 +
                    Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;

            // The two int hash codes are widened to long and used as the UUID's high and low
            // halves, so the same build values always give the same UUID.
            UUID uuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }

    public static void trackEvent(String eventName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    /**
     * setBannerVisible always runs first; clearCache runs only when both flags are true.
     */
    public static void showAdIfReady(boolean visible, boolean rewardFlow) {
        setBannerVisible(visible);
        if (visible && rewardFlow) {
            clearCache();
        }
    }

    public static void initAds(boolean initFlag) {
        stopAds();
    }

    public static void restartAds(boolean restartFlag) {
        initAds(restartFlag);
    }

    /**
     * Returns "" instead of throwing if Build.SERIAL cannot be read.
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

    public static void showFeedAd() {
        Log.i(logTag, "展示feed广告---->");
    }

    /**
     * Runs the chain uploadRoleData, then sendRoleInfo, then trackEvent.
     */
    public static void prepareAdData() {
        uploadRoleData();
        getSdkVersion();
    }

    public static String generateOrderId() {
        // The pattern "hh" is the 12-hour clock, so 1 pm prints as 01. The timestamp part is
        // always 17 digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // The remainder lies in -99999..99999 and is negated into 0..99999. Taking % first means
        // Integer.MIN_VALUE cannot overflow on negation: it becomes -83648 and then 83648.
        int random = (new SecureRandom()).nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }

        // "%05d" pads to five digits, so 42 becomes "00042" and the id is always 22 characters.
        String orderId = String.format("%s%05d", format.format(new Date()), random);
        prepareAdData();
        getBuildNumber();
        return orderId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void setBannerVisible(boolean visible) {
    }

    private void registerNativeCallbacks() {
        // Dispatch stops at the first matching branch. Some branches test with indexOf, which
        // matches anywhere in the message (rewardAd, a1148, openBanner2, openBanner, copy,
        // setGameInfo:). Others require equals. A null message would throw at the first equals.
        host.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(logTag, "Get message: " + message);

                if (message.equals("userid")) {
                    // With a null context, getImei and getAndroidId catch their exceptions and
                    // return "", so the hash is built from the serial and the derived UUID. The
                    // reply joins "userid" and the hash with no separator and is followed by a
                    // separate "ppp" message.
                    String uid = computeDeviceHash(null);
                    host.callExternalInterface("sendToJS", "userid" + uid);
                    host.callExternalInterface("sendToJS", "ppp");
                    return;
                }

                if (message.indexOf("rewardAd") != -1) {
                    message = message.replace("rewardAd", "");
                    instance.init();
                    return;
                }

                if (message.indexOf("a1148") != -1) {
                    message = message.replace("a1148", "");
                    instance.init();
                    return;
                }

                if (message.equals("showFullVideo")) {
                    instance.init();
                    return;
                }

                if (message.equals("openCustomAd")) {
                    return;
                }

                if (message.equals("closeCustomAd")) {
                    return;
                }

                // This check must stay before "openBanner", because indexOf("openBanner") also
                // matches "openBanner2".
                if (message.indexOf("openBanner2") != -1) {
                    message = message.replace("openBanner2", "");
                    instance.init();
                    return;
                }

                if (message.indexOf("openBanner") != -1) {
                    message = message.replace("openBanner", "");
                    instance.init();
                    return;
                }

                if (message.equals("closeBanner")) {
                    instance.init();
                    return;
                }

                if (message.equals("openInterAd")) {
                    instance.init();
                    return;
                }

                if (message.equals("openInterAd2")) {
                    loadInterstitial();
                    return;
                }

                if (message.equals("showFullVideo2")) {
                    instance.init();
                    return;
                }

                // Each init call invokes GameAdBridge4's initSdk again; extraInfo is only assigned
                // on the first call, and only if it is still null.
                if (message.equals("rewardLoad")) {
                    instance.init();
                    instance.init();
                    instance.init();
                    return;
                }

                if (message.indexOf("copy") != -1) {
                    String text = message.replace("copy", "");
                    return;
                }

                if (message.equals("moreBtn")) {
                    Log.e(logTag, "--oq3ccq2521");
                    return;
                }
                if (message.equals("privacy")) {
                    Log.e(logTag, "--showClDialog");
                    return;
                }

                // Only the text after the prefix is parsed. Malformed JSON is printed and the
                // message is still treated as handled.
                if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        String info = message.replace("setGameInfo:", "");
                        new JSONObject(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        });


        host.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String state) {

            }
        });


        host.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e(logTag, "Get @onError: " + error);
            }
        });

        host.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e(logTag, "Get @onJSError: " + error);
            }
        });

    }

    public static void clearCache() {
    }

    public static void stopAds() {
    }

    public static void loadInterstitial() {
    }

    /**
     * A single call runs the whole chain hideAds, closeAllAds, closeInterstitial, onAdClose,
     * onAdCloseCheck, refreshAd, showReward, showInterstitial, showAdIfReady. This can send
     * several "adClose" messages to JS.
     */
    public static void closeAd(boolean showFeed, boolean rewardFlow) {
        hideAds(showFeed);
        if (showFeed) {
            showFeedAd();
        }
        GameAdBridge4.getInstance();
        GameAdBridge4.stubV();
    }

    public static void hideAds(boolean enabled) {
        closeAllAds();
        GameAdBridge4.getInstance();
        GameAdBridge4.stubToggle(true);
    }

    public static void closeAllAds() {
        closeInterstitial();
    }

    public static void closeInterstitial() {
        onAdClose();
    }

    /**
     * Shared by onAdClose and onAdCloseCheck. Zero means no close has been recorded yet.
     */
    private static long lastCloseTime;

    /**
     * Both checks use the same timestamp, so when onAdClose records a fresh time, the
     * onAdCloseCheck that follows sees a gap under 3000 ms and sends "adClose". For example, with
     * lastCloseTime 0 at t=10000, no message is sent first and one is sent second. At t=12000 both
     * checks see a 2000 ms gap and each sends one. The time only advances after a gap of more than
     * 3000 ms.
     */
    public static void onAdClose() {
        long nowTime = System.currentTimeMillis();
        // A repeated close within 3 s is reported to the game
        boolean expired = (0 == lastCloseTime || (nowTime - lastCloseTime) > 3000) ? true : false;
        if (expired) {
            lastCloseTime = nowTime;
        } else {
            instance.host.callExternalInterface("sendToJS", "adClose");
        }
        onAdCloseCheck();
    }

    public static void onAdCloseCheck() {
        long nowTime = System.currentTimeMillis();
        boolean expired = (0 == lastCloseTime || (nowTime - lastCloseTime) > 3000) ? true : false;
        if (expired) {
            lastCloseTime = nowTime;
        } else {
            instance.host.callExternalInterface("sendToJS", "adClose");
        }

        GameAdBridge4.getInstance();
        GameAdBridge4.stubToggle(true);
        refreshAd();
    }

    public static void refreshAd() {
        showReward(null);

        GameAdBridge4.getInstance();
        GameAdBridge4.stubToggle(true);
    }

    /**
     * Kept separate from lastCloseTime, so reward and close throttling don't affect each other.
     */
    private static long lastRewardTime;

    /**
     * Uses the same 3000 ms window as onAdClose, measured from the last accepted call rather than
     * the last call.
     */
    public static void showReward(String placement) {
        long nowTime = System.currentTimeMillis();
        boolean expired = (0 == lastRewardTime || (nowTime - lastRewardTime) > 3000) ? true : false;

        if (expired) {
            lastRewardTime = nowTime;
        } else {
            instance.host.callExternalInterface("sendToJS", "adClose");
        }

        showInterstitial();
    }

    public static void onRewardResult(String result) {
    }

    /**
     * Through showAdIfReady(true, true) this runs both setBannerVisible and clearCache, then
     * loadInterstitial.
     */
    public static void showInterstitial() {
        onRewardResult(null);

        showAdIfReady(true, true);
        loadInterstitial();
    }

    private static long lastBannerTime;

    public static void setAdPosition(String index, int pos) {
        HashMap<String, String> params = new HashMap<>();
    }

    /**
     * Returns "" if the lookup throws, for example on a null context. Settings.Secure.getString
     * may itself return null, which computeDeviceHash checks for.
     */
    private String getAndroidId(Context cx) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(cx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Exceptions, including those from a null context, are caught and printed, so callers get a
     * string rather than an exception.
     */
    private String getImei(Context cx) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * init runs only once, when the object is first created; host is not assigned here.
     */
    public static EgretAdSdk3 getInstance() {
        if (instance == null) {
            instance = new EgretAdSdk3();
            instance.init();
        }
        return instance;
    }

    /**
     * Non-empty parts are joined with "|" and the UUID's dashes are removed. With IMEI and Android
     * id empty and serial "ABC", the input is "ABC|" followed by the UUID hex. A trailing "|"
     * remains only when the UUID is empty. SHA-1 yields 20 bytes, which become 40 uppercase hex
     * characters.
     */
    public String computeDeviceHash(Context context) {
        StringBuilder builder = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String deviceUuid = getDeviceUuid().replace("-", "");
        if (imei != null && imei.length() > 0) {
            builder.append(imei);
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
        if (deviceUuid != null && deviceUuid.length() > 0) {
            builder.append(deviceUuid);
        }
        if (builder.length() > 0) {
            try {
                // If sha1 fails it returns an empty array, toHex gives "", and the method falls
                // through to return "".
                String hashString = toHex(sha1(builder.toString()));
                if (hashString != null && hashString.length() > 0) {
                    return hashString;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns "" (not defaultVal) when cx is null, key is empty or the lookup throws. It returns
     * defaultVal when the key is absent or maps to an empty string. Non-string values go through
     * String.valueOf, so integer meta-data 123 becomes "123".
     */
    public static String getMetaData(Context cx, String key, String defaultVal) {
        String value = "";
        if (cx != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo info = cx.getPackageManager().getApplicationInfo(cx.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null) {
                    Object data = info.metaData != null ? info.metaData.get(key) : null;
                    if (data == null || ((data instanceof String) && ((String) data).isEmpty())) {
                        value = defaultVal;
                    } else {
                        value = String.valueOf(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    private void onLoginSuccess() {
        Log.i(logTag, "login onSuccess ");

        String uid = "";
        Log.i(logTag, uid);

        TextUtils.isEmpty(uid);

    }

    public static void sendRoleInfo(String level) {
        trackEvent("");
    }

    /**
     * On any failure this returns a zero-length array instead of throwing.
     */
    private byte[] sha1(String content) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.reset();
            sha1.reset();
            sha1.update(content.getBytes("UTF-8"));
            return sha1.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void uploadRoleData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        sendRoleInfo(null);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Fields are appended in a fixed order. If extraInfo is null but a later field is set, Java
     * string concatenation starts the result with the text "null".
     */
    protected void appendExtras() {
        if (extraInfo != null) {
            extraInfo += appId;
        }
        if (appId != null) {
            extraInfo += appId;
        }
        if (channel != null) {
            extraInfo += appId;
        }
        if (gameId != null) {
            extraInfo += gameId;
        }
        if (platform != null) {
            extraInfo += platform;
        }
        if (deviceId != null) {
            extraInfo += deviceId;
        }
        if (sessionId != null) {
            extraInfo += sessionId;
        }
        if (token != null) {
            extraInfo += token;
        }
    }

    /**
     * Runs onNewIntent first, which itself runs onStartInner and onResumeInner. With extraInfo
     * "T", appId "A" and channel null, each of those four blocks appends "A" twice, so one call
     * adds eight "A"s.
     */
    public void onCreateView(Bundle savedInstanceState) {
        onNewIntent(null);

        if (extraInfo != null) {
            extraInfo += appId;
        }
        if (appId != null) {
            extraInfo += appId;
        }
        if (channel != null) {
            extraInfo += appId;
        }
    }

    protected void onNewIntent(Intent intent) {
        onStartInner();
        onResumeInner();

        if (extraInfo != null) {
            extraInfo += appId;
        }
        if (appId != null) {
            extraInfo += appId;
        }
        if (channel != null) {
            extraInfo += appId;
        }
    }

    protected void onStartInner() {
        if (extraInfo != null) {
            extraInfo += appId;
        }
        if (appId != null) {
            extraInfo += appId;
        }
        if (channel != null) {
            extraInfo += appId;
        }
    }

    protected void onResumeInner() {
        if (extraInfo != null) {
            extraInfo += appId;
        }
        if (appId != null) {
            extraInfo += appId;
        }
        if (channel != null) {
            extraInfo += appId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * initSdk is called on every invocation. extraInfo is assigned only when null, so calling init
     * again keeps the text already accumulated.
     */
    public void init() {
        GameAdBridge4.getInstance().initSdk();

        if (extraInfo == null) {
            extraInfo = new String("a100022");
        }
    }

    /**
     * Runs the full onCreateView chain before its own appends.
     */
    public void onConfigChanged(Configuration newConfig) {
        onCreateView(null);

        if (extraInfo != null) {
            extraInfo += appId;
        }
        if (appId != null) {
            extraInfo += appId;
        }
        if (channel != null) {
            extraInfo += appId;
        }
    }

    /**
     * init runs before registration, so the bridge SDK is initialised and extraInfo is non-null
     * before any JS message arrives; host must already be set.
     */
    protected void onCreated(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    protected void onStart() {
        if (extraInfo != null) {
            extraInfo += appId;
        }
        if (appId != null) {
            extraInfo += appId;
        }
        if (channel != null) {
            extraInfo += appId;
        }
    }

    /**
     * Order is setAdPosition, onPauseInner, appendExtras, then its own appends; each step grows
     * extraInfo further.
     */
    protected void onStop() {
        setAdPosition(null, 1);
        onPauseInner();

        appendExtras();

        if (extraInfo != null) {
            extraInfo += appId;
        }
        if (channel != null) {
            extraInfo += appId;
        }
    }

    /**
     * Appends the same fields as appendExtras except sessionId.
     */
    protected void onPauseInner() {
        if (extraInfo != null) {
            extraInfo += appId;
        }
        if (appId != null) {
            extraInfo += appId;
        }
        if (channel != null) {
            extraInfo += appId;
        }
        if (gameId != null) {
            extraInfo += gameId;
        }
        if (platform != null) {
            extraInfo += platform;
        }
        if (deviceId != null) {
            extraInfo += deviceId;
        }
        if (token != null) {
            extraInfo += token;
        }
    }

}
