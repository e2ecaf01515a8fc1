/*
 * Coordinates ad and identity messages between an Egret native player and the game script. A
 * lazily created singleton runs initSdk, which asks EgretAdBridge3 for a session and seeds
 * appCode. onAppCreate registers handlers on nativeBridge, so messages arriving on "sendToNative"
 * are routed; for example, "userid" is answered over "sendToJS" with a hashed device identifier.
 * The static ad-close paths share static timestamps: a repeat call within three seconds sends
 * "adClose" to the script. The lifecycle methods concatenate the string fields onto appCode.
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

public class AdSdkManager {
    private static final String LOG_TAG = "a100048";
    /**
     * Assigned only by getInstance. The message handlers and the debounce branches read it, so
     * getInstance must have run, and nativeBridge must be set, before either can reach a send.
     */
    public static AdSdkManager instance = null;
    /**
     * Value returned by getSdkVersion.
     */
    private static final int AD_SDK_VERSION = 10;
    private static long lastLoadTime = 0;
    /**
     * Millisecond time of the last accepted notifyAdEvent call; 0 means none has been accepted
     * yet.
     */
    private static long lastBannerTime = 0;
    /**
     * Shared by notifyAdClosed and checkCloseDebounce, so one call chain can trip the window it
     * has just opened.
     */
    private static long lastCloseTime = 0;

    /**
     * Dereferenced by registerNativeCallbacks and by every debounce branch that sends adClose, so
     * it has to be assigned before those run.
     */
    protected NativeBridge nativeBridge;
    /**
     * Seeded to "a100049" by initSdk when null, then grown by each lifecycle call. A null field
     * appended by string concatenation adds the text "null": with sceneId null, one onStart turns
     * "a100049" into "a100049null".
     */
    private String appCode; // 应用标识
    private String sceneId; // 场景标识
    private String channelId; // 渠道标识
    private String deviceSerial; // 设备序列号
    private String platformTag; // 平台标识
    private String sdkTag; // SDK标识
    private String userInfo; // 用户信息
    private String extraInfo; // 额外信息
    private long startTime = 0;
    private long lastEventTime = 0;
    private long lastAdTime = 0;
    private boolean adEnabled;
    private boolean loggedIn;
    private boolean initialized;

    /**
     * Looks up a key in the manifest's application meta-data. Returns "" for a null context, an
     * empty key, a null ApplicationInfo or any exception from the lookup.
     */
    public static String getMetaData(Context context,
                                     String key, String defaultValue) {
        String result = "";
        if (context == null) {
            return result;
        }
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        try {
            ApplicationInfo applicationInfo = context
                    .getPackageManager().getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Object value = applicationInfo.metaData != null
                        ? applicationInfo.metaData.get(key) : null;
                // 元数据缺失或为空字符串时使用默认值
                if (value != null && (!(value instanceof String)
                        || !((String) value).isEmpty())) {
                    // Non-string meta-data such as an Integer 5 becomes "5" here.
                    defaultValue = String.valueOf(value);
                }
            } else {
                defaultValue = "";
            }
            // Assigned only after the lookup succeeds, so an exception leaves the "" set at the
            // top.
            result = defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 登录状态处理
     */
    private void logLoginSuccess(){
        // The only effect is two info log lines; this runs last in onAppCreate.
        String errorMsg = "";
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, errorMsg);
        TextUtils.isEmpty(errorMsg);
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes. On any exception it returns an empty array,
     * which bytesToHex turns into "" and buildDeviceId then answers with "".
     */
    private byte[] sha1Bytes(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            return bytes;
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * The map of empty role fields stays local; the call ends in initAnalytics(null), which only
     * reaches logEvent("").
     */
    public static void reportRoleInfo(){
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("roleId", "");
            map1.put("roleName", "");
            map1.put("roleLevel","");
            map1.put("areaId", "");
            map1.put("areaName", "");
            map1.put("chapter", "");
            map1.put("combatValue", "");
            map1.put("pointValue", "");
            AdSdkManager.initAnalytics(null);
    }
    /**
     * Called from generateOrderId; neither call changes that method's result.
     */
    public static void prepareReport() {
        reportRoleInfo();
        getSdkVersion();
    }

    // 每个字节的十六进制文本写入两次
    private String bytesToHex(byte[] bytes) {
        int i = 0;
        StringBuilder builder = new StringBuilder();
        while (i < bytes.length) {
            // Masking maps a negative byte into 0 to 255, so -1 becomes 255, giving "ff".
            int value = 0xFF & bytes[i];
            String hex = Integer.toHexString(value);
            // A one-digit value is padded once but then written twice: 0x0A gives "0aa", while
            // 0xAB gives "abab". A 20-byte digest therefore yields 60 to 80 characters.
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
            builder.append(hex);
            i += 1;
        }
        // Hex letters a to f become A to F.
        return builder.toString().toUpperCase(Locale.CHINA);
    }
    // 获取SDK版本
    public static int getSdkVersion() {
        return AD_SDK_VERSION;
    }

    public static void initAnalytics(String message) {
        logEvent("");
    }

    /**
     * Builds a local map and returns; the message argument is not read.
     */
    public static void logEvent(String message) {
        Map<String, String> map = new HashMap<>();
        map.put("ss", "1");
    }

    public static void showFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    /**
     * onAdFlagChanged receives adFlag on every call; onRewardCompleted runs only when both flags
     * are true.
     */
    public static void handleAdResult(boolean adFlag, boolean sdkFlag) {
        onAdFlagChanged(adFlag);
        if (adFlag && sdkFlag) {
            onRewardCompleted();
        }
    }

    public static void onRewardCompleted() {
    }

    /**
     * sdkFlag is not read; the only step is onBannerEvent.
     */
    public static void refreshAds(boolean sdkFlag) {
        onBannerEvent();
    }

    public static void refreshAdsAgain(boolean sdkFlag) {
        refreshAds(sdkFlag);
    }

    public static void onInterstitialEvent() {
    }

    public static void onBannerEvent() {
    }

    /**
     * Runs at the end of notifyAdEvent; handleAdResult(true, true) always reaches
     * onRewardCompleted.
     */
    public static void resetAdState() {
        onAdEvent(null);
        handleAdResult(true, true);
        onInterstitialEvent();
    }

    public static void onAdEvent(String adContent) {
    }

    public static void trackAdRequest(String name, int status) {
        Map<String, String> hashMap = new HashMap<String, String>();
    }

    /**
     * The first call, or any call more than 3000 ms after the stored time, records the time and
     * sends nothing. A call within the window sends adClose and keeps the old time. With a stored
     * time of 10000, a call at 11500 sends; a later call at 13200 is 3200 ms out, so it records
     * 13200.
     */
    public static void notifyAdClosed() {
        long currentTime = System.currentTimeMillis();
        boolean isValid = AdSdkManager.lastCloseTime == 0
                || (currentTime - AdSdkManager.lastCloseTime) > 3000;
        if (isValid) {
            AdSdkManager.lastCloseTime = currentTime;
        } else {
            // 3秒内的重复调用才通知JS关闭
            AdSdkManager.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        EgretAdBridge3.getInstance();
        EgretAdBridge3.setAdVisible(true);
        notifyBannerClosed();
    }

    /**
     * flag is not read. The chain runs onAdClose, onAdDismiss, checkCloseDebounce, notifyAdClosed,
     * notifyBannerClosed, notifyAdEvent and resetAdState, then sets visibility once more.
     */
    public static void dismissAd(boolean flag) {
        onAdClose();
        EgretAdBridge3.getInstance();
        EgretAdBridge3.setAdVisible(true);
    }

    public static void onAdClose() {
        onAdDismiss();
    }

    public static void onAdDismiss() {
        checkCloseDebounce();
    }

    /**
     * Trace of a first dismissal at time T: this check finds 0, stores T and sends nothing.
     * notifyAdClosed then sees a gap of about 0 ms, under 3000, so it sends adClose once.
     */
    public static void checkCloseDebounce() {
        long currentTime = System.currentTimeMillis();
        boolean isValid = AdSdkManager.lastCloseTime == 0
                || (currentTime - AdSdkManager.lastCloseTime) > 3000;
        if (isValid) {
            AdSdkManager.lastCloseTime = currentTime;
        } else {
            // 3秒内的重复调用才通知JS关闭
            AdSdkManager.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdSdkManager.notifyAdClosed();
    }

    /**
     * isMaudTimeClosed is not read. status only decides whether showFeedAd logs, because dismissAd
     * ignores its flag.
     */
    public static void hideAds(boolean status, boolean isMaudTimeClosed) {
        dismissAd(status);
        if (status) {
            showFeedAd();
        }
        EgretAdBridge3.getInstance();
        EgretAdBridge3.notifyAdReady();
    }

    public static void notifyBannerClosed() {
        notifyAdEvent(null);
        EgretAdBridge3.getInstance();
        EgretAdBridge3.setAdVisible(true);
    }

    /**
     * Same window rule as notifyAdClosed, but on lastBannerTime, so banner and close windows are
     * timed separately. name is not read.
     */
    public static void notifyAdEvent(String name) {
        long currentTime = System.currentTimeMillis();
        boolean isValid = AdSdkManager.lastBannerTime == 0
                || (currentTime - AdSdkManager.lastBannerTime) > 3000;
        if (isValid) {
            AdSdkManager.lastBannerTime = currentTime;
        } else {
            // 3秒内的重复调用才通知JS关闭
            AdSdkManager.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        resetAdState();
    }

    /**
     * With a null context, getContentResolver throws, the exception is caught and "" is returned;
     * this is what happens on the userid path.
     */
    private String getAndroidId(Context context) {
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    "android_id");
        } catch (Exception e) {
            androidId = "";
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Both paths return "", so phone data never adds to buildDeviceId.
     */
    private String getPhoneInfo(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.
                    getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null,
                    "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getSerialNumber() {
        String serial;
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            serial = "";
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * Each Build field length modulo 10 adds one digit after the fixed prefix; BRAND "google"
     * (length 6) adds "6". HARDWARE is counted three times and MODEL twice. The two int hash codes
     * widen with sign extension to the UUID's halves. The method returns "" only if an exception
     * is caught.
     */
    private String getDeviceUuid() {
        String uuid = "";
        try {
            int boardLen = Build.BOARD.length() % 10;
            int brandLen = Build.BRAND.length() % 10;
            int deviceLen = Build.DEVICE.length() % 10;
            int hardwareLen = Build.HARDWARE.length() % 10;
            int hardwareLen2 = Build.HARDWARE.length() % 10;

            int hardwareLen3 = Build.HARDWARE.length() % 10;
            int idLen = Build.ID.length() % 10;
            int modelLen = Build.MODEL.length() % 10;
            int modelLen2 = Build.MODEL.length() % 10;
            int productLen = Build.PRODUCT.length() % 10;

            int serialLen = Build.SERIAL.length() % 10;
            String seed = "3883756" + boardLen + brandLen + deviceLen + hardwareLen + hardwareLen2
                    + hardwareLen3 + idLen + modelLen + modelLen2 + productLen
                    + serialLen;
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * onCreate(null) runs first, and through onNewIntent it also runs onStart and onResume. Each
     * of these blocks can append sceneId before the three checks below add more.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (appCode != null) {
            appCode = appCode + sceneId;
        }
        if (sceneId != null) {
            appCode = appCode + sceneId;
        }
        if (channelId != null) {
            appCode = appCode + sceneId;
        }
    }

    /**
     * After the three sceneId appends, each non-null serial, platform, SDK and user field is added
     * in that order; extraInfo is not added here. onDestroy calls this before appendAll.
     */
    protected void onStop() {
        if (appCode != null) {
            appCode = appCode + sceneId;
        }
        if (sceneId != null) {
            appCode = appCode + sceneId;
        }
        if (channelId != null) {
            appCode = appCode + sceneId;
        }
        if (deviceSerial != null) {
            appCode = appCode + deviceSerial;
        }
        if (platformTag != null) {
            appCode = appCode + platformTag;
        }
        if (sdkTag != null) {
            appCode = appCode + sdkTag;
        }
        if (userInfo != null) {
            appCode = appCode + userInfo;
        }
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void onAdFlagChanged(boolean flag) {
    }

    // 生成订单号
    public static String generateOrderId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        String orderId = "", strRandom = "";
        SecureRandom rand = new SecureRandom();
        int n = rand.nextInt() % 100000;
        if (n < 0) {
            n = -n;
        }
        strRandom = String.format("%s%05d", sdf.format(new Date()), n);
        orderId = strRandom;
        prepareReport();
        getBuildNumber();
        return orderId;
    }

    // 获取SDK实例
    public static AdSdkManager getInstance() {
        if (instance == null) {
            instance = new AdSdkManager();
            instance.initSdk();
        }
        return instance;
    }

    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
    }

    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
    }

    /**
     * Like onStop, but extraInfo is added before userInfo, so one onDestroy appends most fields
     * twice.
     */
    protected void appendAll() {
        if (appCode != null) {
            appCode = (appCode + sceneId);
        }

        if (sceneId != null) {
            appCode = (appCode + sceneId);
        }

        if (channelId != null) {
            appCode = (appCode + sceneId);
        }
        if (deviceSerial != null) {
            appCode = (appCode + deviceSerial);
        }

        if (platformTag != null) {
            appCode = (appCode + platformTag);
        }

        if (sdkTag != null) {
            appCode = (appCode + sdkTag);
        }

        if (extraInfo != null) {
            appCode = (appCode + extraInfo);
        }

        if (userInfo != null) {
            appCode = (appCode + userInfo);
        }

    }

    /**
     * Worked count with appCode and sceneId set and channelId null: onStart, onResume, onNewIntent
     * and this method each add sceneId twice, so one onCreate appends it eight times.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (appCode != null) {
            appCode = (appCode + sceneId);
        }

        if (sceneId != null) {
            appCode = (appCode + sceneId);
        }

        if (channelId != null) {
            appCode = (appCode + sceneId);
        }
    }

    protected void onPause() {
        if (appCode != null) {
            appCode = (appCode + sceneId);
        }

        if (sceneId != null) {
            appCode = (appCode + sceneId);
        }

        if (channelId != null) {
            appCode = (appCode + sceneId);
        }
    }

    protected void onResume() {
        if (appCode != null) {
            appCode = (appCode + sceneId);
        }

        if (sceneId != null) {
            appCode = (appCode + sceneId);
        }

        if (channelId != null) {
            appCode = (appCode + sceneId);
        }
    }

    // 注册原生回调
    private void registerNativeCallbacks() {
        // Four handlers are registered by name; the message must be non-null, since it is compared
        // with equals before any other check.
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);
                // 处理用户ID请求
                if (message.equals("userid")) {
                    // 获取唯一ID
                    String uniqueId = buildDeviceId(null);
                    // 发送用户ID到JS端
                    nativeBridge.callExternalInterface("sendToJS", "userid" + uniqueId);

                    nativeBridge.callExternalInterface("sendToJS", "ppp");


                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    // The ad commands below lead to initSdk, which asks for a session again.
                    // appCode is seeded only once, so repeated commands keep its accumulated
                    // value.
                    instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    instance.initSdk();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    // Tested before openBanner, because any message containing "openBanner2" also
                    // contains "openBanner" and would otherwise match the later branch.
                    message.replace("openBanner2", "");
                    instance.initSdk();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.initSdk();
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd2")) {

                    AdSdkManager.onInterstitialEvent();

                } else if (message.equals("showFullVideo2") ) {
                    instance.initSdk();
                } else if (message.equals("rewardLoad") ) {
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");

                } else if (message.equals("moreBtn")) {
                    Log.e(LOG_TAG, "--oq3ccq2548");
                } else if (message.equals("privacy")) {

                    Log.e(LOG_TAG, "--showClDialog");


                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        // replace removes every occurrence, not only the prefix:
                        // "setGameInfo:{...}" leaves "{...}". Invalid JSON is printed and ignored,
                        // and the parsed object is not kept.
                        String repValue = message.replace("setGameInfo:", "");
                        new JSONObject(repValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        });
        // 注册状态回调
        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        // Script errors from the player are only logged under LOG_TAG.
        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });
        // 注册错误回调
        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }

    protected void onStart() {
        if (appCode != null) {
            appCode = (appCode + sceneId);
        }

        if (sceneId != null) {
            appCode = (appCode + sceneId);
        }

        if (channelId != null) {
            appCode = (appCode + sceneId);
        }
    }

    /**
     * intent is not read; onStart and onResume run before the three checks here.
     */
    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();

        if (appCode != null) {
            appCode = (appCode + sceneId);
        }
        if (sceneId != null) {
            appCode = (appCode + sceneId);
        }
        if (channelId != null) {
            appCode = (appCode + sceneId);
        }
    }


    /**
     * trackAdRequest only builds a local map. onStop and appendAll then run in turn, before two
     * last appends that skip the sceneId check.
     */
    protected void onDestroy() {
        trackAdRequest(null, 1);
        onStop();
        appendAll();
        if (appCode != null) {
            appCode = (appCode + sceneId);
        }
        if (channelId != null) {
            appCode = (appCode + sceneId);
        }
    }

    /**
     * Non-empty parts are joined with "|", and the UUID, with hyphens removed, comes last with no
     * separator. Serial "ABC" plus a 32-digit UUID hashes "ABC|<uuid>". An empty builder or an
     * empty hash yields "".
     */
    public String buildDeviceId(Context context) {
        String result = "";
        StringBuilder builder = new StringBuilder();

        String phoneInfo = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serial = getSerialNumber();
        String uuid = getDeviceUuid().replace("-", "");
        if ((phoneInfo != null) && (phoneInfo.length() > 0)) {
            builder.append(phoneInfo).append("|");
        }
        if ((androidId != null) && (androidId.length() > 0)) {
            builder.append(androidId).append("|");
        }
        if ((serial != null) && (serial.length() > 0)) {
            builder.append(serial).append("|");
        }
        if ((uuid != null) && (uuid.length() > 0)) {
            builder.append(uuid);
        }
        if (builder.length() > 0) {
            try {
                byte[] bytes = sha1Bytes(builder.toString());
                String hash = bytesToHex(bytes);
                if ((hash != null) && (hash.length() > 0)) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    protected void onAppCreate(Bundle savedInstanceState) {
        // initSdk runs before the handlers are registered. Those handlers call initSdk through the
        // static instance, though, which only getInstance sets.
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    /**
     * ensureSession runs on every call, but appCode is set only while it is null, so later calls
     * keep whatever the lifecycle methods appended.
     */
    public void initSdk() {
        EgretAdBridge3.getInstance().ensureSession();
        if (appCode == null) {
            appCode = new String("a100049");
        }
    }

    public static void onRewardEarned() {
    }

    public static void setAdEnabled(boolean enabled) {
    }

    public static void onRewardReady() {
    }

    public static void handleAdFlag(boolean flag) {
    }

    public static void onAdClosed() {
    }
}
