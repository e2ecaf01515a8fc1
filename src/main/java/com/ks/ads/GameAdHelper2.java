/*
 * Bridges an Egret native player and an ad SDK. It registers native-interface handlers that
 * receive string messages from the game's JavaScript, answers "userid" with a SHA-1 hash of device
 * identifiers, and sends most ad messages to initGameId so the ad manager exists. Ad dismissal
 * runs a chain of static methods that stamp close times in static fields and send "adClose" to JS
 * when closes come within 3 seconds of each other. That chain reaches the player through the
 * static instance, so instance and its player must be set before any close event. A static helper
 * reads manifest meta-data with a fallback.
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

public class GameAdHelper2 {
    /**
     * Log tag shared by every Log call here, including those in the anonymous callbacks.
     */
    private static final String TAG = "a1000166";
    /**
     * Lazily created by getInstance. The static close-throttle methods dereference
     * instance.player, so this must be non-null before they run.
     */
    public static GameAdHelper2 instance;

    /**
     * registerNativeCallbacks registers handlers on this player, and the replies go back through
     * callExternalInterface("sendToJS", ...).
     */
    protected NativeBridge player;
    private long startTime = 0;
    private long lastCheckTime = 0;
    private long elapsedTime = 0;
    /**
     * Seeded by initGameId only while null. The append and refresh helpers then concatenate
     * infoPart fields onto it in a fixed order, so each call lengthens it.
     */
    private String infoBuffer;
    private String infoPart1;
    private String infoPart2;
    private String infoPart3;
    private String infoPart4;
    private String infoPart5;
    private String infoPart6;
    private String infoPart7;


    /***
     * 上次关闭广告的时间
     */
    private static long lastCloseTime;
    private static long lastShowTime;
    /**
     * Timestamp for onRewardThrottled, kept apart from lastCloseTime so the reward check has its
     * own 3-second window.
     */
    private static long lastRewardTime;
    private boolean isInitialized;
    private boolean isAdReady;
    private boolean isLoggedIn;

    public static int getVersion() {
        return 10;
    }


    /**
     * Runs the role-report path (reportRoleInfo, then logStatus, then reportStatus) and then calls
     * getVersion.
     */
    public static void initRoleData() {
        reportRoleInfo();
        getVersion();
    }

    /**
     * Fills a map with every role field set to an empty string, then passes control to
     * logStatus(null), which calls reportStatus with an empty order.
     */
    public static void reportRoleInfo() {
        Map<String, String> eventData = new HashMap();
        eventData.put("roleId", "");
        eventData.put("roleName", "");
        eventData.put("roleLevel", "");
        eventData.put("areaId", "");
        eventData.put("areaName", "");
        eventData.put("chapter", "");
        eventData.put("combatValue", "");
        eventData.put("pointValue","");
        logStatus(null);
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String loginName = "";
        Log.i(TAG, loginName);
        TextUtils.isEmpty(loginName);
    }

    public static void reportStatus(String order) {
        Map<String, String> eventData = new HashMap();
        eventData.put("ss", "1");
    }

    public static void logStatus(String order) {
        reportStatus("");
    }

    // 生成订单号：时间戳 + 5位随机数
    public static String generateOrderId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = new SecureRandom().nextInt() % 100000;
        int positive = random < 0 ? -random : random;
        String orderId = String.format("%s%05d", format.format(new Date()), positive);
        initRoleData();
        getBuildCode();
        return orderId;
    }


    public static int getBuildCode() {
        return 566;
    }


    /**
     * The result flag is not read; the call simply reaches onVideoFinish. syncAdState delegates
     * here unchanged.
     */
    public static void resetAdState(boolean result) {

        onVideoFinish();

    }

    public static void onVideoFinish() {

    }

    public static void syncAdState(boolean result) {
        resetAdState(result);
    }

    /**
     * onAdEvent always receives isPreload. onVideoStart runs only when both flags are true, which
     * onAdCallbackChain guarantees by passing (true, true).
     */
    public static void updateAdState(boolean isPreload, boolean isSuccess) {
        onAdEvent(isPreload);

        if (isPreload && isSuccess) {
            onVideoStart();
        }
    }

    public static void onVideoStart() {

    }

    public static void onAdEvent(boolean isSuccess) {
    }

    /**
     * The whole close chain under onAdDismiss finishes before the feed log and the SDK's onAdShown
     * run, so any "adClose" sends come first.
     */
    public static void handleAdResult(boolean preload, boolean isSuccess) {
        onAdDismiss(preload);
        if (preload) {
            logFeedAd();
        }

        EgretAdSdk.getInstance().onAdShown();
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    /**
     * Starts the chain onCloseAdRequest, onCloseAdCheck, onCloseAdThrottled, onCloseAdDelayed,
     * onRewardAdClose, onRewardThrottled, onAdCallbackChain, and hides the banner only after the
     * whole chain returns.
     */
    public static void onAdDismiss(boolean isAdEnd) {
        onCloseAdRequest();
        EgretAdSdk.getInstance().hideBanner(true);
    }

    public static void onCloseAdRequest() {
        onCloseAdCheck();
    }

    public static void onCloseAdCheck() {
        onCloseAdThrottled();
    }

    // 3 秒内重复关闭时通知 JS
    public static void onCloseAdThrottled() {
        // The first call, or one more than 3000 ms after the stored time, records the time.
        // Otherwise the time is left unchanged and "adClose" is sent, so the window is measured
        // from the last recorded close.
        long currentTime = System.currentTimeMillis();
        if (lastCloseTime == 0 || currentTime - lastCloseTime > 3000L) {
            lastCloseTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        onCloseAdDelayed();
    }

    public static void onCloseAdDelayed() {
        long currentTime = System.currentTimeMillis();
        // Same check on the same field, run right after onCloseAdThrottled. Trace: with
        // lastCloseTime at 0, the first check stores t and this one sees a gap under 3000 ms, so
        // it sends one "adClose". If the previous stored close was under 3 s ago, both checks
        // send, giving two.
        if (lastCloseTime == 0 || currentTime - lastCloseTime > 3000L) {
            lastCloseTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        EgretAdSdk.getInstance().hideBanner(true);

        onRewardAdClose();
    }

    public static void onRewardAdClose() {
        onRewardThrottled(null);

        EgretAdSdk.getInstance().hideBanner(true);
    }

    public static void onRewardThrottled(String isAdEnd) {
        long currentTime = System.currentTimeMillis();
        // Uses lastRewardTime, so the first pass through here only records the time, and a later
        // pass within 3000 ms of it sends "adClose". The string parameter is not read.
        if (lastRewardTime == 0 || currentTime - lastRewardTime > 3000L) {
            lastRewardTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        onAdCallbackChain();
    }

    public static void onAdTrigger(String isAdEnd) {
    }

    public static void onAdCallbackChain() {
        // End of the close chain: onAdTrigger, then updateAdState(true, true), which reaches
        // onVideoStart, then showInterstitial.
        onAdTrigger(null);
        updateAdState(true, true);
        showInterstitial();
    }

    public static void showInterstitial() {
    }


    protected void appendInfoTail() {
        // Appends in field order, each step guarded by its own null check. Because Java string
        // concatenation turns a null operand into the text "null", the result depends on which
        // fields are set.
        if (this.infoBuffer != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart1 != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart2 != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart3 != null) this.infoBuffer += this.infoPart3;
        if (this.infoPart4 != null) this.infoBuffer += this.infoPart4;
        if (this.infoPart5 != null) this.infoBuffer += this.infoPart5;
        if (this.infoPart6 != null) this.infoBuffer += this.infoPart6;
        if (this.infoPart7 != null) this.infoBuffer += this.infoPart7;
    }

    public void restoreState(Bundle savedInstanceState) {

        // The bundle is ignored. handleIntent runs appendInfoHead and appendInfoMiddle and then
        // its own appends before the three below, so one restoreState call grows infoBuffer many
        // times.
        this.handleIntent(null);
        if (this.infoBuffer != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart1 != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart2 != null) this.infoBuffer += this.infoPart1;
    }

    protected void handleIntent(Intent intent) {
        this.appendInfoHead();
        this.appendInfoMiddle();

        if (this.infoBuffer != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart1 != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart2 != null) this.infoBuffer += this.infoPart1;
    }

    protected void appendInfoHead() {
        if (this.infoBuffer != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart1 != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart2 != null) this.infoBuffer += this.infoPart1;
    }

    protected void appendInfoMiddle() {
        if (this.infoBuffer != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart1 != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart2 != null) this.infoBuffer += this.infoPart1;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Runs the full restoreState sequence and then one more round of appends, so each
        // configuration change lengthens infoBuffer further.
        this.restoreState(null);
        if (this.infoBuffer != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart1 != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart2 != null) this.infoBuffer += this.infoPart1;
    }


    public static GameAdHelper2 getInstance() {
        // Construction and the initial initGameId call happen only on the first call; later calls
        // return the same object unchanged.
        if (instance == null) {
            instance = new GameAdHelper2();
            instance.initGameId();
        }
        return instance;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // registerNativeCallbacks dereferences player, so player must already be set when onCreate
        // runs.
        this.initGameId();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void initGameId() {

        // Runs on every call, including each ad message from JS, and relies on ensureAdManager to
        // handle repeat calls.
        EgretAdSdk egretAdSdk = EgretAdSdk.getInstance();
        egretAdSdk.ensureAdManager();

        // Guarded by the null check, so repeated calls keep the accumulated buffer rather than
        // resetting it.
        if (this.infoBuffer == null) this.infoBuffer = new String("a1000167");
    }

    protected void restoreInfo() {
        if (this.infoBuffer != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart1 != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart2 != null) this.infoBuffer += this.infoPart1;
    }

    protected void refreshStateOn() {
        // Order: createParamMap, then refreshStateOff, then appendInfoTail, then two more appends.
        createParamMap(null, 1);
        this.refreshStateOff();
        this.appendInfoTail();
        if (this.infoBuffer != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart2 != null) this.infoBuffer += this.infoPart1;
    }

    protected void refreshStateOff() {
        // Same sequence as appendInfoTail except that infoPart6 is not appended.
        if (this.infoBuffer != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart1 != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart2 != null) this.infoBuffer += this.infoPart1;
        if (this.infoPart3 != null) this.infoBuffer += this.infoPart3;
        if (this.infoPart4 != null) this.infoBuffer += this.infoPart4;
        if (this.infoPart5 != null) this.infoBuffer += this.infoPart5;
        if (this.infoPart7 != null) this.infoBuffer += this.infoPart7;
    }

    private void registerNativeCallbacks() {
        // Four handlers are registered: "sendToNative" carries game commands, "@onState" is
        // ignored, and "@onError" and "@onJSError" are only logged.
        this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {

            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Branch order matters because some tests use equals and others use indexOf.
                // "openBanner2" is tested before "openBanner", since any message containing the
                // first also contains the second. For example, "openBanner2x" takes the first
                // branch and "openBannerx" the second. "openInterAd" and "openInterAd2" are exact
                // matches, so each reaches its own branch.
                if (message.equals("userid")) {
                    // Passing a null context makes getPhoneId and getAndroidId hit a caught
                    // exception and return "". The hash is then built from the serial and the
                    // build-derived UUID, and JS receives "userid" followed by the hex hash, then
                    // "ppp".
                    String id = GameAdHelper2.this.buildDeviceInfo(null);
                    GameAdHelper2.this.player.callExternalInterface("sendToJS", "userid" + id);
                    GameAdHelper2.this.player.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.initGameId();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initGameId();
                } else if (message.equals("showFullVideo")) {
                    instance.initGameId();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.initGameId();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.initGameId();
                } else if (message.equals("closeBanner")) {
                    instance.initGameId();
                } else if (message.equals("openInterAd")) {
                    instance.initGameId();
                } else if (message.equals("openInterAd2")) {
                    instance.showInterstitial();
                } else if (message.equals("showFullVideo2")) {
                    instance.initGameId();
                } else if (message.equals("rewardLoad")) {
                    instance.initGameId();
                    instance.initGameId();
                    instance.initGameId();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {

                    Log.e(TAG, "--oq3ccq25166");
                } else if (message.equals("privacy")) {


                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {//设置游戏信息
                    try {

                        // Strips the prefix and parses the remainder as JSON. A JSONException is
                        // caught and printed, so malformed input never escapes the callback.
                        String jsonStr = message.replace("setGameInfo:", "");
                        new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {

            public void callback(String message) {
            }
        });
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {

            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {

            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });

    }


    // 增加权限回调
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }


    public static void createParamMap(final String name, int age) {
        HashMap<String, Object> map = new HashMap();
    }

    private String getSerialNumber() {
        try {

            // Returns Build.SERIAL, or "" if reading it throws.
            String serial = Build.SERIAL;

            return serial;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getAndroidId(Context context) {
        try {

            // Returns "" when the lookup throws, including when context is null.
            String andrid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            return andrid;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getPhoneId(Context context) {
        try {
            // Every path through this method returns "", so the phone-id part never contributes to
            // buildDeviceInfo.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, android.Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public String buildDeviceInfo(Context context) {
        // Each non-empty part is followed by "|" except the UUID, which comes last. Example:
        // android id "abc", serial "S1" and UUID "u" give "abc|S1|u", which is hashed to 40
        // uppercase hex characters.
        StringBuilder sb = new StringBuilder();
        String pid = this.getPhoneId(context);
        String androidId = this.getAndroidId(context);
        String cpuSerial = this.getSerialNumber();
        // Removing the dashes leaves the UUID's 32 hex digits.
        String uuid = this.generateDeviceUuid().replace("-", "");
        if (pid != null && pid.length() > 0) {
            sb.append(pid);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (cpuSerial != null && cpuSerial.length() > 0) {
            sb.append(cpuSerial);
            sb.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }

        // If nothing was appended, or the hash came back empty, the method returns "".
        if (sb.length() > 0) {
            try {
                String key = this.bytesToHex(this.sha1Bytes(sb.toString()));
                if (key != null && key.length() > 0) {
                    return key;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    private String bytesToHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder();

        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 255 turns a signed byte into 0..255. For example, byte 10 gives "a",
            // which is padded to "0a" and ends as "0A".
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() == 1) {
                ret.append("0");
            }

            ret.append(hex);
        }

        return ret.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Hashes the UTF-8 bytes with SHA-1, giving 20 bytes. Any exception yields an empty array,
     * which bytesToHex turns into "".
     */
    private byte[] sha1Bytes(String content) {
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

    private String generateDeviceUuid() {
        try {
            StringBuilder sb = new StringBuilder();
            // A fixed prefix followed by one digit per build field, the field's length mod 10; a
            // BRAND of length 7 adds "7" and a MODEL of length 12 adds "2".
            sb.append("3883756");
            sb.append(Build.BOARD.length() % 10);
            sb.append(Build.BRAND.length() % 10);
            sb.append(Build.DEVICE.length() % 10);
            sb.append(Build.HARDWARE.length() % 10);
            sb.append(Build.HARDWARE.length() % 10);
            sb.append(Build.HARDWARE.length() % 10);
            sb.append(Build.ID.length() % 10);
            sb.append(Build.MODEL.length() % 10);
            sb.append(Build.MODEL.length() % 10);
            sb.append(Build.PRODUCT.length() % 10);
            sb.append(Build.SERIAL.length() % 10);
            // The high 64 bits come from the digit string's hashCode and the low 64 bits from
            // Build.SERIAL's hashCode, each an int widened to long. The same build values
            // therefore give the same UUID on every run.
            return (new UUID(sb.toString().hashCode(), Build.SERIAL.hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /***
     * 获取meta元数据
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static String readMetaData(Context context, String key, String defaultValue) {
        // Returns "" rather than defaultValue when context is null, key is empty, the lookup
        // throws or appInfo is null. It returns defaultValue when the key is absent or maps to an
        // empty string. Non-string values go through String.valueOf, so integer meta-data 5
        // becomes "5".
        String value = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return value;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (null != appInfo) {
                Object object = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (null != object) {
                    if (object instanceof String) {
                        if (!((String) object).isEmpty()) {
                            value = String.valueOf(object);
                        } else {
                            value = defaultValue;
                        }
                    } else {
                        value = String.valueOf(object);
                    }
                } else {
                    value = defaultValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }
}
