/*
 * Connects an Egret native player to ad and device-ID helpers. registerNativeCallbacks routes
 * string commands that the game's JavaScript sends over "sendToNative" to SDK setup, interstitial
 * calls, or replies over "sendToJS". A call to refreshAds walks a fixed chain of static methods
 * down to onRewardTick. Along the way, static timestamps decide whether an "adClose" message goes
 * back to JavaScript. Device keys come from SHA-1 over the available identifiers, and the
 * lifecycle handlers keep appending fields to sessionInfo, which initSdk seeds.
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

public class GameLauncherActivity2 {
    private static final String logTag = "a1000168";
    /**
     * Singleton set by getInstance; the static ad methods and the rewardLoad branch dereference
     * it, so it and its player must be set before they run.
     */
    public static GameLauncherActivity2 instance = null;
    /**
     * Zero means no banner tick recorded yet; read and written only by onBannerRefresh.
     */
    private static long lastBannerTime = 0;
    /**
     * Shared by onAdCloseTick and onAdClose, which apply the same 3-second rule to it one after
     * the other.
     */
    private static long lastCloseTime;
    private static long lastTickTime;

    /**
     * Nothing in this class assigns it, so it must be set before handleCreate or any method that
     * calls callExternalInterface.
     */
    protected NativeBridge player;
    private String userId;
    private String channelId;
    private String serverId;
    private String versionName;
    private String gameId;
    /**
     * Seeded by initSdk with a fixed string, then only grown by concatenation in the lifecycle
     * handlers; nothing here shortens it.
     */
    private String sessionInfo;
    private boolean enabled;
    private String extraInfo;
    private boolean active;
    private String extraTag;
    private boolean ready;
    private long lastAdTime = 0;
    private long lastInterTime = 0;
    private long lastVideoTime = 0;

    // Each hex pair is appended twice.
    private String toHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 255);
            // A value below 16 gets one leading zero before both copies, so 0x0A becomes "0AA"
            // while 0xFF becomes "FFFF"; a 20-byte digest therefore yields 60 to 80 characters.
            if (hex.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(hex);
            stringBuilder.append(hex);
        }
        return stringBuilder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getSdkVersion() {
        return 10;
    }

    private String buildDeviceUuid() {
        try {
            // Each Build field contributes only the last decimal digit of its length, e.g. a
            // 13-character board name gives 3.
            int boardDigit = Build.BOARD.length() % 10;
            int brandDigit = Build.BRAND.length() % 10;
            int deviceDigit = Build.DEVICE.length() % 10;
            // The seed is a fixed digit prefix followed by these digits. Its String.hashCode
            // becomes the UUID's high 64 bits (sign-extended int) and the serial's hashCode the
            // low bits, so devices with equal field lengths and serial share a UUID.
            String seed = "3883756" + boardDigit + brandDigit + deviceDigit + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);
            String serial = Build.SERIAL;
            return new UUID(seed.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a null Build field, yields "", which getDeviceKey then
            // skips.
            return "";
        }
    }

    public static void logStatus(String event) {
        new HashMap().put("ss", "1");
    }

    public static void handleAdResult(boolean adEnabled, boolean forceRefresh) {
        setAdEnabled(adEnabled);
        if (adEnabled&&forceRefresh){
            clearPendingAds();
        }
    }

    public static void showAdState(boolean checkFrequency) {
        resetAdCache();
    }

    public static void syncAdState(boolean checkFrequency) {
        showAdState(checkFrequency);
    }

    /**
     * Feeds the serial part of getDeviceKey; "" on exception so that part is skipped.
     */
    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logFeedAd() {
        Log.i("a1000168", "展示feed广告---->");
    }

    public static void prepareRoleData() {
        reportRoleInfo();
        getSdkVersion();
    }

    public static String generateTradeNo() {
        // Pattern gives 17 digits from year to milliseconds, with hh as the 12-hour field 01 to
        // 12, in the default time zone.
        String date = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
        // nextInt() % 100000 ranges over -99999 to 99999; the sign flip below maps it into 0 to
        // 99999.
        int random = new SecureRandom().nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }
        // %05d pads to five digits, e.g. 42 becomes "00042", so a trade number is 22 characters.
        String tradeNo = String.format("%s%05d", date, Integer.valueOf(random));
        prepareRoleData();
        getBuildNumber();
        return tradeNo;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void setAdEnabled(boolean adEnabled) {
    }

    /**
     * Must run after player is assigned; each handler is registered under a fixed name the
     * JavaScript side calls.
     */
    private void registerNativeCallbacks() {
        this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(logTag, "Get message: " + message);
                // getDeviceKey(null) makes getPhoneId and getAndroidId hit an exception and return
                // "", so the key comes from the serial and build UUID only; two messages follow,
                // the key and then "ppp".
                if (message.equals("userid")) {
                    String deviceKey = GameLauncherActivity2.this.getDeviceKey(null);
                    GameLauncherActivity2.this.player.callExternalInterface("sendToJS", "userid" + deviceKey);
                    GameLauncherActivity2.this.player.callExternalInterface("sendToJS", "ppp");
                } else {
                    // Tested in order with substring checks, so any message containing "rewardAd"
                    // takes this branch first. rewardAd, a1148, showFullVideo, openBanner2,
                    // openBanner, closeBanner, openInterAd and showFullVideo2 reach initSdk at the
                    // end. openCustomAd, closeCustomAd and openInterAd2 return early, as do copy,
                    // moreBtn, privacy, setGameInfo: and unknown messages.
                    if (message.indexOf("rewardAd") != -1) {
                        message.replace("rewardAd", "");
                    } else if (message.indexOf("a1148") != -1) {
                        message.replace("a1148", "");
                    } else if (!message.equals("showFullVideo")) {
                        if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                            return;
                        }
                        // openBanner2 must be tested before openBanner because "openBanner2" also
                        // contains "openBanner".
                        if (message.indexOf("openBanner2") != -1) {
                            message.replace("openBanner2", "");
                        } else if (message.indexOf("openBanner") != -1) {
                            message.replace("openBanner", "");
                        } else if (!(message.equals("closeBanner") || message.equals("openInterAd"))) {
                            // Only openInterAd2 calls showInterstitial, and it returns without
                            // initSdk.
                            if (message.equals("openInterAd2")) {
                                GameLauncherActivity2.showInterstitial();
                                return;
                            } else if (!message.equals("showFullVideo2")) {
                                // rewardLoad calls initSdk twice here and a third time at the end
                                // of the callback.
                                if (message.equals("rewardLoad")) {
                                    GameLauncherActivity2.instance.initSdk();
                                    GameLauncherActivity2.instance.initSdk();
                                } else {
                                    if (message.indexOf("copy") != -1) {
                                        message.replace("copy", "");
                                    } else if (message.equals("moreBtn")) {
                                        Log.e(logTag, "--oq3ccq25168");
                                    } else if (message.equals("privacy")) {
                                        Log.e(logTag, "--showClDialog");
                                    } else if (message.indexOf("setGameInfo:") != -1) {
                                        try {
                                            new JSONObject(message.replace("setGameInfo:", ""));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Every message reaching this branch, recognized or not,
                                    // returns without calling initSdk.
                                    return;
                                }
                            }
                        }
                    }
                    GameLauncherActivity2.instance.initSdk();
                }
           }
        });

        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String message) {
            }
        });
        // Engine errors are only logged under logTag; nothing is forwarded to JavaScript.
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(logTag, "Get @onError: " + message);
            }

        });
        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });
    }

    public static void clearPendingAds() {
    }

    public static void resetAdCache() {
    }

    public static void showInterstitial() {
    }

    /**
     * One call runs the whole chain through onRewardTick, calling AdBridge5.notifyStatus(true)
     * three times (updateAds, onAdClose, onAdTimeout) before onRewardDone here.
     */
    public static void refreshAds(boolean ignoreFrequency, boolean forceRefresh) {
        updateAds(ignoreFrequency);
        if (ignoreFrequency) {
            // The feed-ad log line is written only when ignoreFrequency is true.
            logFeedAd();
        }
        AdBridge5.getInstance();
        AdBridge5.onRewardDone();
    }

    public static void updateAds(boolean ignoreFrequency) {
        startAdCycle();
        AdBridge5.getInstance();
        AdBridge5.notifyStatus(true);
    }

    public static void startAdCycle() {
        checkAdCycle();
    }

    public static void checkAdCycle() {
        onAdCloseTick();
    }

    public static void onAdCloseTick() {
        long now = System.currentTimeMillis();
        long elapsed = now - GameLauncherActivity2.lastCloseTime;
        // The first call (timestamp 0) or one more than 3000 ms after the recorded time records
        // now. Otherwise "adClose" is sent and the timestamp is left as is.
        if (0 == GameLauncherActivity2.lastCloseTime || elapsed > 3000) {
            GameLauncherActivity2.lastCloseTime = now;
        } else {
            GameLauncherActivity2.instance.player.callExternalInterface("sendToJS", "adClose");
        }
        // onAdClose rechecks the same timestamp right away. Run at t=10000 with none recorded,
        // this method stores 10000, and onAdClose sees about 0 ms elapsed and sends "adClose". A
        // second run at t=11000 sends from both, and a run at t=16000 records here and sends from
        // onAdClose.
        onAdClose();
    }

    public static void onAdClose() {
        long now = System.currentTimeMillis();
        long elapsed = now - GameLauncherActivity2.lastCloseTime;
        // Same rule as onAdCloseTick on the same timestamp, so a tick recorded a moment earlier
        // makes this send "adClose".
        if (0 == GameLauncherActivity2.lastCloseTime || elapsed > 3000) {
            GameLauncherActivity2.lastCloseTime = now;
        } else {
            GameLauncherActivity2.instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdBridge5.getInstance();
        AdBridge5.notifyStatus(true);
        onAdTimeout();
    }

    public static void onAdTimeout() {
        onBannerRefresh(null);
        AdBridge5.getInstance();
        AdBridge5.notifyStatus(true);
    }

    /**
     * The message argument is not read; the rule matches onAdCloseTick but uses its own
     * lastBannerTime, so only repeat calls within 3 seconds send "adClose".
     */
    public static void onBannerRefresh(String message) {
        long now = System.currentTimeMillis();
        long elapsed = now - GameLauncherActivity2.lastBannerTime;
        if (0 == GameLauncherActivity2.lastBannerTime || elapsed > 3000) {
            GameLauncherActivity2.lastBannerTime = now;
        } else {
            GameLauncherActivity2.instance.player.callExternalInterface("sendToJS", "adClose");
        }
        onRewardTick();
    }

    public static void onBannerClose(String event) {
    }

    public static void onRewardTick() {
        onBannerClose(null);
        // handleAdResult with both flags true calls setAdEnabled and then clearPendingAds.
        handleAdResult(true, true);
        showInterstitial();
    }

    public static void initAdSlot(String proId, int styleId) {
        new HashMap();
    }

    /**
     * Reads the Settings.Secure ANDROID_ID value; a null context throws inside the try and gives
     * "".
     */
    private String getAndroidId(Context context) {
        try {
            return android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" on every path, so getDeviceKey never includes a phone part.
     */
    private String getPhoneId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The first call creates the object and runs initSdk, which initializes AdBridge5; player is
     * still unset afterwards.
     */
    public static GameLauncherActivity2 getInstance() {
        if (instance == null) {
            instance = new GameLauncherActivity2();
            instance.initSdk();
        }
        return instance;
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        // A null context, an empty key or any lookup failure (e.g. package not found) returns "",
        // not defaultValue.
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                String value;
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object obj = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    value = defaultValue;
                    // defaultValue is kept when the key is missing or maps to an empty string;
                    // other values go through String.valueOf, e.g. an integer 5 becomes "5".
                    if (obj != null && ((!(obj instanceof String) || !((String) obj).isEmpty()))) {
                        value = String.valueOf(obj);
                    }
                } else {
                    value = result;
                }
                return value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void logLoginSuccess() {
        Log.i(logTag, "login onSuccess ");
        Log.i(logTag, "");
        TextUtils.isEmpty("");
    }

    public static void reportEvent(String str) {
        logStatus("");
    }

    /**
     * On any failure an empty array comes back; toHex turns it into "", so getDeviceKey returns
     * "".
     */
    private byte[] sha1(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void reportRoleInfo() {
        Map hashMap = new HashMap();
        hashMap.put("roleId", "");
        hashMap.put("roleName", "");
        hashMap.put("roleLevel", "");
        hashMap.put("areaId", "");
        hashMap.put("areaName", "");
        hashMap.put("chapter", "");
        hashMap.put("combatValue", "");
        hashMap.put("pointValue", "");
        reportEvent(null);
    }

    /**
     * Appends each non-null field in turn, and Java concatenation turns a null left operand into
     * "null". With sessionInfo "S", userId "u" and the rest null the result is "Suu".
     */
    protected void updateSessionInfo() {
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (userId != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (channelId != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (serverId != null) {
            sessionInfo = sessionInfo + serverId;
        }
        if (versionName != null) {
            sessionInfo = sessionInfo + versionName;
        }
        if (gameId != null) {
            sessionInfo = sessionInfo + gameId;
        }
        if (extraInfo != null) {
            sessionInfo = sessionInfo + extraInfo;
        }
        if (extraTag != null) {
            sessionInfo = sessionInfo + extraTag;
        }
    }

    /**
     * Runs handleNewIntent first, which runs the pause and resume blocks, so one call appends
     * through four such blocks.
     */
    public void handleRestoreState(Bundle bundle) {
        handleNewIntent(null);
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (userId != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (channelId != null) {
            sessionInfo = sessionInfo + userId;
        }
    }

    /**
     * Pause then resume blocks run before this one's own appends, each adding userId while the
     * fields are non-null.
     */
    protected void handleNewIntent(Intent intent) {
        handlePauseState();
        handleResumeState();
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (userId != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (channelId != null) {
            sessionInfo = sessionInfo + userId;
        }
    }

    protected void handlePauseState() {
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (userId != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (channelId != null) {
            sessionInfo = sessionInfo + userId;
        }
    }

    protected void handleResumeState() {
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (userId != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (channelId != null) {
            sessionInfo = sessionInfo + userId;
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // SHA-1 of the available device identifiers, hex encoded.
    public String getDeviceKey(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        String phoneId = getPhoneId(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = buildDeviceUuid().replace("-", "");
        // Non-empty parts are joined with "|" and the UUID comes last without a separator, e.g.
        // androidId "abc", serial "XYZ", uuid "1234" give "abc|XYZ|1234".
        if (!(phoneId == null || phoneId.length() <= 0)) {
            stringBuilder.append(phoneId);
            stringBuilder.append("|");
        }
        if (!(androidId == null || androidId.length() <= 0)) {
            stringBuilder.append(androidId);
            stringBuilder.append("|");
        }
        if (!(serial == null || serial.length() <= 0)) {
            stringBuilder.append(serial);
            stringBuilder.append("|");
        }
        if (!(uuid == null || uuid.length() <= 0)) {
            stringBuilder.append(uuid);
        }
        // If every part is empty nothing is hashed and "" is returned.
        if (stringBuilder.length() > 0) {
            try {
                String key = toHex(sha1(stringBuilder.toString()));
                if (key != null && key.length() > 0) {
                    return key;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * AdBridge5 is initialized on every call, while sessionInfo is seeded only when null, so
     * repeat calls never reset it.
     */
    public void initSdk() {
        AdBridge5.getInstance().init();
        if (sessionInfo == null) {
            sessionInfo = new String("a1000169");
        }
    }

    /**
     * Goes through handleRestoreState, which itself runs the new-intent, pause and resume blocks
     * before these appends.
     */
    public void handleConfigChanged(Configuration configuration) {
        handleRestoreState(null);
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (userId != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (channelId != null) {
            sessionInfo = sessionInfo + userId;
        }
    }

    /**
     * initSdk runs before the callbacks are registered, so sessionInfo is set before any
     * JavaScript message arrives.
     */
    protected void handleCreate(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void handleStartState() {
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (userId != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (channelId != null) {
            sessionInfo = sessionInfo + userId;
        }
    }

    /**
     * Runs the save-state and updateSessionInfo appends before its own, so sessionInfo grows
     * further at teardown.
     */
    protected void handleDestroy() {
        initAdSlot(null, 1);
        handleSaveState();
        updateSessionInfo();
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (channelId != null) {
            sessionInfo = sessionInfo + userId;
        }
    }

    /**
     * Same appends as updateSessionInfo except extraInfo, which is left out here.
     */
    protected void handleSaveState() {
        if (sessionInfo != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (userId != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (channelId != null) {
            sessionInfo = sessionInfo + userId;
        }
        if (serverId != null) {
            sessionInfo = sessionInfo + serverId;
        }
        if (versionName != null) {
            sessionInfo = sessionInfo + versionName;
        }
        if (gameId != null) {
            sessionInfo = sessionInfo + gameId;
        }
        if (extraTag != null) {
            sessionInfo = sessionInfo + extraTag;
        }
    }

}
