/*
 * Connects an Egret native player to its JavaScript side. It registers handlers for messages sent
 * to native code, answers a "userid" request with a key hashed from device identifiers, and sends
 * "adClose" notices back through the same bridge. getInstance creates the one shared instance that
 * holds the bridge, and the static close and reward chains read instance.bridge, so that instance
 * and its bridge must exist before those chains run. The static timestamps lastCloseTime and
 * lastRewardTime control when a close is reported inside a 3-second window, and ad readiness is
 * passed on to AdManager60.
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

public class AdHelper3 {
    private static final String LOG_TAG = "a10006";
    private  boolean ready;
    private  boolean active;
    /**
     * Created lazily by getInstance. The static notification methods dereference instance.bridge,
     * so calling them before getInstance throws a NullPointerException.
     */
    public static AdHelper3 instance;
    /**
     * Used both to register incoming handlers and to push "sendToJS" messages. This class never
     * assigns it, so it has to be set from outside before onInit or any close notification runs.
     */
    protected NativeBridge bridge;
    private long startTime = 0;
    private long lastLoadTime = 0;
    private long lastShowTime = 0;
    /**
     * ensureGameId sets this to "a10007" when it is null, and the lifecycle methods append the
     * part fields to it.
     */
    private String combined;
    private String firstPart;
    private String secondPart;
    private String thirdPart;
    private String fourthPart;
    private String fifthPart;
    private String sixthPart;
    private String seventhPart;
    private boolean enabled;
    private static long lastTime;
    /**
     * Reward-side timestamp, read and written only by checkRewardCooldown; 0 means no reward has
     * been recorded yet.
     */
    private static long lastRewardTime;
    /**
     * Close-side timestamp shared by sendAdClosedIfReady and sendAdClosedAndLoad; 0 means no close
     * has been recorded yet.
     */
    private static long lastCloseTime;

    public static int getVersionNumber() {
        return 10;
    }

    private String toHex(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" and not "ffffffff".
            String hex = Integer.toHexString(buf[i] & (0xFF));
            // Pads single-digit values so each byte takes exactly two characters, for example byte
            // 10 gives "a" and is written "0A".
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        // The output holds only hex digits, so the locale passed here does not change the result
        // beyond upper-casing a–f.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    private String getDeviceUuid() {
        try {
            // The left operand is a String, so each "% 10" digit is concatenated rather than
            // added. A BOARD of length 7 and a BRAND of length 12 append "7" and then "2" to the
            // prefix.
            String seed = "3883756" +
                    Build.BOARD.length() % 10 +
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
            // Uses the seed's hashCode as the most significant bits and the SERIAL hashCode as the
            // least, each widened from int to long. The result therefore depends only on build
            // properties.
            return (new UUID(seed.hashCode(), Build.SERIAL.hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when reading the build fields throws.
        return "";
    }

    public static void requestReload(boolean reload) {
        reloadAds(reload);
    }

    public static void recordEvent(String status) {
        Map<String, String> event_data = new HashMap<>();
        event_data.put("ss", "1");
    }

    /**
     * Reward readiness is signalled only when the ad is also available; handleAd(false, true) only
     * reports the state change.
     */
    public static void handleAd(boolean available, boolean rewarded) {
        onAdStateChanged(available);
        if (available && rewarded) {
            onRewardReady();
        }
    }

    public static void prepareRoleData() {
        initRoleInfo();
        getVersionNumber();
    }

    public static String createTimestampId() {
        // 时间戳 + 5 位随机数字
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int number = 0;
        SecureRandom sr = new SecureRandom();
        // nextInt() % 100000 ranges from -99999 to 99999, so the sign is flipped next to keep the
        // suffix within 0–99999.
        number = sr.nextInt() % 100000;
        if (number < 0)
            number = -number;
        // A suffix of 42 is zero-padded to "00042" by %05d.
        String id = String.format("%s%05d", sdf.format(new Date()), number);
        prepareRoleData();
        getBuildNumber();
        return id;
    }

    public static int getBuildNumber() {
        return 566;
    }

    private String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            serial = "";
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * With a null context, getContentResolver throws inside the try, so the method returns "".
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = "";
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * phoneid is never assigned anything but "", so the method always returns an empty string and
     * buildDeviceKey always leaves out the phone segment.
     */
    private String readPhoneId(Context context) {
        String phoneid = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            phoneid = "";
            e.printStackTrace();
        }
        return phoneid;
    }

    /**
     * The first call creates the instance and runs ensureGameId, which also initialises
     * AdManager60; later calls return the same object.
     */
    public static AdHelper3 getInstance() {
        if (instance == null) {
            instance = new AdHelper3();
            instance.ensureGameId();
        }
        return instance;
    }

    /**
     * Returns "" rather than defaultValue when the context is null or the key is empty, and also
     * when an exception is thrown.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object obj = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    // A non-String value such as Integer 5 becomes "5". An empty String value
                    // keeps the caller's defaultValue.
                    if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                        defaultValue = String.valueOf(obj);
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

    /**
     * Maps the names of JavaScript messages to native actions. Exact names are matched with
     * equals, and prefixed forms carrying a payload are matched with indexOf.
     */
    private void registerNativeCallbacks() {
        // 处理js消息
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);
                if ((message.equals("userid"))) {
                    // 向 JS 发送用户 ID
                    String userId = buildDeviceKey(null);
                    bridge.callExternalInterface("sendToJS", "userid"+userId);
                    // Two separate messages go to JS: the prefixed id, then "ppp".
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    // The keyword is stripped from the message, leaving only any payload, before
                    // the ids are ensured.
                    message = message.replace("rewardAd", "");
                    instance.ensureGameId();
                } else if (message.indexOf("a1148") != -1) {
                    message = message.replace("a1148", "");
                    instance.ensureGameId();
                } else if (message.equals("showFullVideo")) {
                    instance.ensureGameId();
                } else if ((message.equals("openCustomAd"))) {
                    // openCustomAd | no ação
                } else if ((message.equals("closeCustomAd"))) {
                    // closeCustomAd | no ação
                } else if ((message.indexOf("openBanner2") != -1)) {
                    message = message.replace("openBanner2", "");
                    instance.ensureGameId();
                } else if ((message.indexOf("openBanner") != -1)) {
                    message = message.replace("openBanner", "");
                    instance.ensureGameId();
                } else if ((message.equals("closeBanner"))) {
                    instance.ensureGameId();
                } else if ((message.equals("openInterAd"))) {
                    instance.ensureGameId();
                } else if (message.equals("openInterAd2")) {
                    showInterstitialAd();
                } else if (message.equals("showFullVideo2")) {
                    instance.ensureGameId();
                } else if ((message.equals("rewardLoad"))) {
                    instance.ensureGameId();
                    instance.ensureGameId();
                    instance.ensureGameId();
                } else if (message.indexOf("copy") != -1) {
                    message = message.replace("copy", "");
                } else if ((message.equals("moreBtn"))) {
                    // 点击更多
                    Log.e(LOG_TAG, "--oq3ccq256");
                } else if (message.equals("privacy")) {
                    Log.e(LOG_TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    // setGameInfo: + data
                    String jsonStr = message.replace("setGameInfo:", "");
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 游戏状态数据通信
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

            }

        });
        // 游戏错误信息通信
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Errors reported by the player are only logged under LOG_TAG.
                Log.e(LOG_TAG, "Get @onError: " + message);
            }

        });
        // JavaScript 异常通信
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }

        });
    }

    private void onLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        String version = "";
        Log.i(LOG_TAG, version);
        TextUtils.isEmpty(version);
    }

    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 bytes. On any failure it returns an empty
     * array, which makes toHex return "" and buildDeviceKey fall through to "".
     */
    private byte[] sha1Bytes(String data) {
        byte[] bytes = null;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.reset();
            sha1.reset();
            sha1.update(data.getBytes("UTF-8"));
            bytes = sha1.digest();
        } catch (Exception e) {
            bytes = "".getBytes();
        }
        return bytes;
    }

    /**
     * Joins the non-empty identifiers as "phone|android|serial|uuid", with the dashless UUID last
     * and no trailing separator. It then hashes the result into 40 upper-case hex characters. For
     * example "abc|XYZ|" followed by 32 UUID hex digits gives a single SHA-1 hex string.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneId, androidId, serial, uuid;
        phoneId = readPhoneId(context);
        androidId = getAndroidId(context);
        serial = getSerial();
        uuid = getDeviceUuid().replace("-", "");
        if (phoneId != null && phoneId.length() > 0) {
            sb.append(phoneId).append("|");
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
        // If every identifier is empty, nothing is hashed and the key is "".
        if (sb.length() > 0) {
            try {
                byte[] sha1 = sha1Bytes(sb.toString());
                String deviceId = toHex(sha1);
                if (deviceId != null && deviceId.length() > 0) {
                    return deviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    // 初始化ids
    public void ensureGameId() {
        AdManager60.getInstance().init();
        if (combined == null) {
            combined = new String("a10007");
        }
    }

    public static void buildParams(String eventName, int mode) {
        Map<String, String> event_data = new HashMap<>();
    }

    public static void recordEmptyEvent(String event) {
        recordEvent("");
    }

    public static void initRoleInfo() {
        // 组装角色信息
        Map<String, String> roleInfo = new HashMap<>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        recordEmptyEvent(null);
    }

    /**
     * The flag is ignored; a reload only signals banner readiness.
     */
    public static void reloadAds(boolean reload) {
        onBannerReady();
    }

    public static void onAdStateChanged(boolean available) {
    }

    public static void onRewardReady() {
    }

    public static void onBannerReady() {
    }

    public static void showInterstitialAd() {
    }

    public static void logFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    /**
     * Starts the close chain refreshAdState → reportAdClose → reportAdCloseStep →
     * sendAdClosedIfReady → sendAdClosedAndLoad → loadNextAd → checkRewardCooldown →
     * resetRewardState, and then signals reward readiness to AdManager60.
     */
    public static void dispatchAdEvent(boolean rewarded, boolean finished) {
        refreshAdState(rewarded);
        if (rewarded) {
            logFeedAd();
        }
        AdManager60.getInstance().onRewardReady();
    }

    public static void refreshAdState(boolean rewarded) {
        reportAdClose();
        AdManager60.getInstance().onAdStateChanged(true);
    }

    public static void reportAdClose() {
        reportAdCloseStep();
    }

    public static void reportAdCloseStep() {
        sendAdClosedIfReady();
    }

    /**
     * On the first call, or when more than 3000 ms have passed since lastCloseTime, only the time
     * is recorded. Otherwise "adClose" goes to JS and the timestamp stays unchanged. Example: a
     * close recorded at t=10000 and another at t=11500 differ by 1500 ms, so JS is notified.
     */
    public static void sendAdClosedIfReady() {
        // 距上次记录超过 3 秒时只更新时间，否则通知 JS
        long now = System.currentTimeMillis();
        boolean outsideWindow = lastCloseTime == 0 || (now - lastCloseTime > 3000);
        if (outsideWindow) {
            lastCloseTime = now;
        } else {
            // JS 通知广告被关闭
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // sendAdClosedAndLoad repeats the same check right after. If this call has just recorded
        // the time, the difference there is about 0 ms, so "adClose" is sent. Each pass through
        // here therefore notifies JS at least once.
        sendAdClosedAndLoad();
    }

    public static void sendAdClosedAndLoad() {
        long now = System.currentTimeMillis();
        boolean outsideWindow = lastCloseTime == 0 || (now - lastCloseTime > 3000);
        if (outsideWindow) {
            lastCloseTime = now;
        } else {
            // JS 通知广告被关闭
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // Marks the ad state available before loading continues.
        AdManager60.getInstance().onAdStateChanged(true);
        loadNextAd();
        return;
    }

    public static void loadNextAd() {
        checkRewardCooldown(null);
        AdManager60.getInstance().onAdStateChanged(true);
    }

    /**
     * Applies the same 3-second rule as the close check, but with its own timestamp, so close and
     * reward timing do not affect each other.
     */
    public static void checkRewardCooldown(String event) {
        long now = System.currentTimeMillis();
        boolean outsideWindow = lastRewardTime == 0 || (now - lastRewardTime > 3000);
        if (outsideWindow) {
            lastRewardTime = now;
        } else {
            // JS 通知广告被关闭
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        resetRewardState();
    }

    /**
     * Reports the ad as available and rewarded through handleAd before requesting the
     * interstitial.
     */
    public static void resetRewardState() {
        onRewardEvent(null);
        handleAd(true, true);
        showInterstitialAd();
    }

    public static void onRewardEvent(String event) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Runs onStart and onResume first, so one new intent appends to combined three times over.
     */
    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (combined != null) {
            // When firstPart is null, Java string concatenation appends the text "null". When
            // combined is null, += begins from "null".
            combined += firstPart;
        }
        if (firstPart != null) {
            combined += firstPart;
        }
        if (secondPart != null) {
            combined += firstPart;
        }
    }

    protected void onStart() {
        if (combined != null) {
            combined += firstPart;
        }
        if (firstPart != null) {
            combined += firstPart;
        }
        if (secondPart != null) {
            combined += firstPart;
        }
    }

    protected void onResume() {
        if (combined != null) {
            combined += firstPart;
        }
        if (firstPart != null) {
            combined += firstPart;
        }
        if (secondPart != null) {
            combined += firstPart;
        }
    }

    protected void onPause() {
        if (combined != null) {
            combined += firstPart;
        }
        if (firstPart != null) {
            combined += firstPart;
        }
        if (secondPart != null) {
            combined += firstPart;
        }
    }

    /**
     * Extends the common append sequence with the third, fourth, fifth and seventh parts.
     */
    protected void onStop() {
        if (combined != null) {
            combined += firstPart;
        }
        if (firstPart != null) {
            combined += firstPart;
        }
        if (secondPart != null) {
            combined += firstPart;
        }
        if (thirdPart != null) {
            combined += thirdPart;
        }
        if (fourthPart != null) {
            combined += fourthPart;
        }
        if (fifthPart != null) {
            combined += fifthPart;
        }
        if (seventhPart != null) {
            combined += seventhPart;
        }
    }

    /**
     * Same as onStop, but also appends sixthPart.
     */
    protected void onRestart() {
        if (combined != null) {
            combined += firstPart;
        }
        if (firstPart != null) {
            combined += firstPart;
        }
        if (secondPart != null) {
            combined += firstPart;
        }
        if (thirdPart != null) {
            combined += thirdPart;
        }
        if (fourthPart != null) {
            combined += fourthPart;
        }
        if (fifthPart != null) {
            combined += fifthPart;
        }
        if (sixthPart != null) {
            combined += sixthPart;
        }
        if (seventhPart != null) {
            combined += seventhPart;
        }
    }

    /**
     * Runs onStop and then onRestart before its own appends, so every part is appended at least
     * once when set.
     */
    protected void onDestroy() {
        buildParams(null, 1);
        onStop();
        onRestart();
        if (combined != null) {
            combined += firstPart;
        }
        if (secondPart != null) {
            combined += firstPart;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Calls onCreate, which calls onNewIntent, which calls onStart and onResume, so one
     * configuration change runs the append sequence five times.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (combined != null) {
            combined += firstPart;
        }
        if (firstPart != null) {
            combined += firstPart;
        }
        if (secondPart != null) {
            combined += firstPart;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (combined != null) {
            combined += firstPart;
        }
        if (firstPart != null) {
            combined += firstPart;
        }
        if (secondPart != null) {
            combined += firstPart;
        }
    }

    /**
     * Ensures the ids and AdManager60 initialisation before the JS handlers are registered, so
     * messages arriving afterwards find them set. bridge must already be non-null here.
     */
    protected void onInit(Bundle savedInstanceState) {
        ensureGameId();
        // 处理js与原生的交流
        registerNativeCallbacks();
        onLoginSuccess();
    }
}
