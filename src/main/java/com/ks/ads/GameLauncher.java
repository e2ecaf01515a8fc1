/*
 * Links the game's JavaScript side to native ad handling and answers its requests for a device
 * identifier. JavaScript messages reach the handlers that registerNativeCallbacks installs on
 * nativePlayer, and the answers go back through the "sendToJS" interface. One call to
 * refreshAdFlow runs a chain of static methods, each calling the next, ending in resetAdState and
 * maybeShowAd. Along the way, timestamps throttle the "adClose" notices. The static methods reach
 * the bridge through the shared static instance, so instance and its nativePlayer must be set
 * before any ad-close path runs. The lifecycle-style methods only concatenate string fields, and
 * getMetaData reads manifest meta-data.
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

/**
 * A single shared object, held in the static instance field, is what the static ad methods and the
 * message handlers use to reach nativePlayer.
 */
public class GameLauncher {

    /**
     * Every Log call in the class uses this tag.
     */
    private static final String logTag = "a1000115";

    /**
     * Assigned by getInstance. The throttled close paths dereference instance.nativePlayer
     * directly, so they throw if this is null.
     */
    public static GameLauncher instance;

    public static int getChannelCode() {
        return 566;
    }

    /**
     * 0xA is decimal 10.
     */
    public static int getRevision() {
        return 0xA;
    }

    /**
     * Calls submitStat, which calls reportStat, so the chain ends in reportStat.
     */
    public static void reportRoleInfo() {
        Map<String, String> statInfo = new HashMap<>();
        statInfo.put("roleId", "");
        statInfo.put("roleName", "");
        statInfo.put("roleLevel", "");
        statInfo.put("areaId", "");
        statInfo.put("areaName", "");
        statInfo.put("chapter", "");
        statInfo.put("combatValue", "");
        statInfo.put("pointValue", "");
        submitStat(null);
    }

    public static void prepareReport() {
        GameLauncher.reportRoleInfo();
        getRevision();
    }

    public static void reportStat(String content) {
        Map<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    public static void submitStat(String content) {
        reportStat("");
    }

    /**
     * Builds a 22-character id: 17 characters of local time from the pattern, then five random
     * digits. hh is the 12-hour field (01–12). nextInt() % 100000 lies in -99999..99999, and the
     * sign flip maps it to 0..99999. %05d pads the result, so 42 becomes "00042". Before
     * returning, it runs prepareReport, which goes through reportRoleInfo and submitStat.
     */
    public static String generateOrderId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = new SecureRandom().nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }
        String orderId = String.format("%s%05d", sdf.format(new Date()), random);
        GameLauncher.prepareReport();
        GameLauncher.getChannelCode();
        return orderId;
    }

    public static void applyAdFlag(boolean isCustom) {
    }

    public static void refreshAdsSafe(boolean isVideo) {
        GameLauncher.refreshAds(isVideo);
    }

    /**
     * onAdReady is reached only when both flags are true. resetAdState passes true, true, so that
     * path always reaches it.
     */
    public static void maybeShowAd(boolean isCustom, boolean rewarded) {
        GameLauncher.applyAdFlag(isCustom);
        if (isCustom && rewarded) {
            GameLauncher.onAdReady();
        }
    }

    /**
     * The argument is ignored, and only onAdCleared runs.
     */
    public static void refreshAds(boolean isCustom) {
        GameLauncher.onAdCleared();
    }

    public static void logFeedAd() {
        Log.i(logTag, "展示feed广告---->");
    }

    /**
     * Millisecond timestamps, where 0 means no event yet. lastCloseTime is shared by
     * closeAdThrottled and closeAdAndReload, and lastRewardTime by throttleReward alone, so reward
     * closes have their own 3-second window.
     */
    private static long lastCloseTime = 0;
    private static long lastLoadTime = 0;
    private static long lastRewardTime = 0;

    /**
     * Runs the whole chain: triggerAdCheck, checkAdClose, closeAdThrottled, closeAdAndReload,
     * reloadRewardAd, throttleReward, resetAdState, maybeShowAd(true, true), onAdReady. After that
     * it calls updateFlag(true) on the controller.
     */
    public static void refreshAdFlow(boolean isCustom) {
        GameLauncher.triggerAdCheck();
        AdController5.getInstance().updateFlag(true);
    }

    /**
     * Runs the full refreshAdFlow chain, logs the feed line only for custom ads, and then applies
     * the controller state last.
     */
    public static void showAdFlow(boolean isCustom, boolean rewarded) {
        GameLauncher.refreshAdFlow(isCustom);
        if (isCustom) {
            GameLauncher.logFeedAd();
        }
        AdController5.getInstance().applyState();
    }

    public static void onAdCleared() {
    }

    public static void onAdPrepared() {
    }

    public static void triggerAdCheck() {
        GameLauncher.checkAdClose();
    }

    public static void checkAdClose() {
        GameLauncher.closeAdThrottled();
    }

    /**
     * The timestamp is stored only outside the window, so repeated hits do not extend it. With
     * lastCloseTime 10000, a call at 12000 (diff 2000) sends "adClose" and keeps 10000, while a
     * call at 13500 (diff 3500) stores 13500. This method goes on to closeAdAndReload, which
     * checks the same field almost at once, so it finds the time just stored and also sends
     * "adClose".
     */
    public static void closeAdThrottled() {
        long now = System.currentTimeMillis();
        // a second close within 3 seconds is reported to the game
        if (0 == lastCloseTime || now - lastCloseTime > 3 * 1000) {
            lastCloseTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        GameLauncher.closeAdAndReload();
    }

    /**
     * Uses the same 3-second test on lastCloseTime as closeAdThrottled. When called from there,
     * the check sees a difference near 0 and takes the notify branch.
     */
    public static void closeAdAndReload() {
        long now = System.currentTimeMillis();
        if (0 == lastCloseTime || now - lastCloseTime > 3 * 1000) {
            lastCloseTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        AdController5.getInstance().updateFlag(true);
        GameLauncher.reloadRewardAd();
    }

    public static void reloadRewardAd() {
        GameLauncher.throttleReward(null);
        AdController5.getInstance().updateFlag(true);
    }

    /**
     * Same pattern as the close throttle but on lastRewardTime. With lastRewardTime 5000, a call
     * at 7000 sends "adClose" and keeps 5000, while one at 8500 stores 8500. It then continues to
     * resetAdState.
     */
    public static void throttleReward(String scene) {
        long now = System.currentTimeMillis();
        if (0 == lastRewardTime || now - lastRewardTime > 3 * 1000) {
            lastRewardTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        GameLauncher.resetAdState();
    }

    /**
     * The fixed arguments true, true make maybeShowAd call onAdReady before onAdPrepared runs.
     */
    public static void resetAdState() {
        GameLauncher.onAdEvent(null);
        GameLauncher.maybeShowAd(true, true);
        GameLauncher.onAdPrepared();
    }

    public static void onAdReady() {
    }

    public static void onAdEvent(String eventName) {
    }

    /**
     * Not assigned in this class. It must be non-null before registerNativeCallbacks, the "userid"
     * reply or any throttled close path runs.
     */
    protected NativeBridge nativePlayer;
    /**
     * Stays null until initState first runs and stores the fixed text. Every state method appends
     * to it.
     */
    private String stateText;
    private long elapsedA = 0;
    private long lastResumeTime = 0;
    private long sessionStart = 0;
    private String pendingTextB;
    private String pendingTextC;
    private String pendingTextD;
    private String pendingTextE;
    private String pendingTextF;
    private String pendingTextJ;
    private String pendingTextM;
    private boolean initialized;
    private boolean loaded;
    private boolean paused;

    /**
     * Reads the static Build.SERIAL field and falls back to an empty string if the read throws.
     */
    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A null context makes getContentResolver throw, which is caught, so the result is "". This is
     * what happens for the "userid" handler, which passes null.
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
     * Returns "" whether the try block completes or throws, so buildDeviceHash never receives a
     * phone segment from it.
     */
    private String getPhoneId(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Appends one digit per Build field read, each being the field length mod 10, after a fixed
     * prefix. A MODEL of "Pixel 5" has length 7, so it adds 7 twice, since MODEL is read twice.
     * The UUID takes that string's hashCode as its high bits and SERIAL's hashCode as its low
     * bits, both sign-extended to long. On any exception it returns "".
     */
    private String getDeviceUuid() {
        String uuid = "";
        try {
            StringBuilder uniqueString = new StringBuilder();
            uniqueString.append("3883756");
            uniqueString.append(Build.BOARD.length() % 10);
            uniqueString.append(Build.BRAND.length() % 10);
            uniqueString.append(Build.DEVICE.length() % 10);
            uniqueString.append(Build.HARDWARE.length() % 10);
            uniqueString.append(Build.HARDWARE.length() % 10);
            uniqueString.append(Build.HARDWARE.length() % 10);
            uniqueString.append(Build.ID.length() % 10);
            uniqueString.append(Build.MODEL.length() % 10);
            uniqueString.append(Build.MODEL.length() % 10);
            uniqueString.append(Build.PRODUCT.length() % 10);
            uniqueString.append(Build.SERIAL.length() % 10);
            String m_szDevIDShort = uniqueString.toString();
            uuid = new UUID(m_szDevIDShort.hashCode(), (Build.SERIAL.hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * The SHA-1 digest is 20 bytes. On any failure, including a null value, it returns an empty
     * array, which toHexString turns into "" and buildDeviceHash then returns as "".
     */
    private byte[] sha1(String value) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(value.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
        }
        return ("").getBytes();
    }

    /**
     * Each byte is masked to 0..255 and padded to two digits, so 0x0A gives "a", then "0a", and
     * finally "0A" after upper-casing. A 20-byte digest becomes 40 characters.
     */
    private String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Installs four handlers on nativePlayer. Only "sendToNative" acts on the message text, and
     * the three "@" interfaces either ignore it or log it.
     */
    private void registerNativeCallbacks() {
        nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(logTag, "Get message: " + message);
                // Sends two messages in order: "userid" with the 40-character hash appended
                // directly, then "ppp". With a null context, the hash covers only the serial and
                // the Build-derived UUID.
                if (message.equals("userid")) {
                    final String deviceHash = GameLauncher.this.buildDeviceHash(null);
                    GameLauncher.this.nativePlayer.callExternalInterface("sendToJS", "userid" + deviceHash);
                    GameLauncher.this.nativePlayer.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                // This is a substring test, so any message containing "rewardAd", such as
                // "xrewardAdx", is handled here and returns before the later branches.
                if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    GameLauncher.instance.initState();
                    return;
                }
                if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    GameLauncher.instance.initState();
                } else if (message.equals("showFullVideo")) {
                    GameLauncher.instance.initState();
                } else if (message.equals("openCustomAd")) {
                    // nothing to do
                } else if (message.equals("closeCustomAd")) {
                    // nothing to do
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    GameLauncher.instance.initState();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    GameLauncher.instance.initState();
                } else if (message.equals("closeBanner")) {
                    GameLauncher.instance.initState();
                } else if (message.equals("openInterAd")) {
                    GameLauncher.instance.initState();
                } else if (message.equals("openInterAd2")) {
                    GameLauncher.onAdPrepared();
                } else if (message.equals("showFullVideo2")) {
                    GameLauncher.instance.initState();
                } else if (message.equals("rewardLoad")) {
                    // initState only creates stateText while it is null, so the second and third
                    // calls just repeat AdController5.initSdk().
                    GameLauncher.instance.initState();
                    GameLauncher.instance.initState();
                    GameLauncher.instance.initState();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(logTag, "--oq3ccq25115");
                } else if (message.equals("privacy")) {
                    Log.e(logTag, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        String gameInfo = message.replace("setGameInfo:", "");
                        // only parsed, the result is not used
                        new JSONObject(gameInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onError: " + message);
            }
        });
        nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Appends through a nested chain: onCreateState, then onNewIntentState, then onStartState and
     * onResumeState, then the appends of each caller on the way back out. One call therefore runs
     * five rounds of appends.
     */
    public void onConfigChanged(Configuration configuration) {
        onCreateState(null);
        if (stateText != null) {
            stateText += pendingTextB;
        }

        if (pendingTextB != null) {
            stateText += pendingTextB;
        }
        if (pendingTextC != null) {
            stateText += pendingTextB;
        }
    }

    public void onCreateState(Bundle savedInstanceState) {
        onNewIntentState(null);
        if (stateText != null) {
            stateText += pendingTextB;
        }

        if (pendingTextB != null) {
            stateText += pendingTextB;
        }
        if (pendingTextC != null) {
            stateText += pendingTextB;
        }
    }

    /**
     * Runs onStartState and onResumeState before its own appends, so their text comes first in
     * stateText.
     */
    protected void onNewIntentState(Intent intent) {
        onStartState();
        onResumeState();
        if (stateText != null) {
            stateText += pendingTextB;
        }

        if (pendingTextB != null) {
            stateText += pendingTextB;
        }
        if (pendingTextC != null) {
            stateText += pendingTextB;
        }
    }

    protected void onStartState() {
        if (stateText != null) {
            stateText += pendingTextB;
        }

        if (pendingTextB != null) {
            stateText += pendingTextB;
        }
        if (pendingTextC != null) {
            stateText += pendingTextB;
        }
    }

    protected void onResumeState() {
        if (stateText != null) {
            stateText += pendingTextB;
        }
        if (pendingTextB != null) {
            stateText += pendingTextB;
        }
        if (pendingTextC != null) {
            stateText += pendingTextB;
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    public void handlePermissionResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {

    }

    /**
     * Appends the optional fields in a fixed order: B and C first, then D, E, F, J and M, each
     * only when non-null.
     */
    protected void appendState() {
        if (stateText != null) {
            stateText += pendingTextB;
        }

        if (pendingTextB != null) {
            stateText += pendingTextB;
        }
        if (pendingTextC != null) {
            stateText += pendingTextB;
        }
        if (pendingTextD != null) {
            stateText += pendingTextD;
        }
        if (pendingTextE != null) {
            stateText += pendingTextE;
        }
        if (pendingTextF != null) {
            stateText += pendingTextF;
        }
        if (pendingTextJ != null) {
            stateText += pendingTextJ;
        }
        if (pendingTextM != null) {
            stateText += pendingTextM;
        }
    }

    protected void onStopState() {
        if (stateText != null) {
            stateText += pendingTextB;
        }

        if (pendingTextB != null) {
            stateText += pendingTextB;
        }
        if (pendingTextC != null) {
            stateText += pendingTextB;
        }
    }

    /**
     * Order matters for the final text: mapEvent runs first, then onPauseState's appends, then
     * appendState's, then this method's own.
     */
    protected void onDestroyState() {
        GameLauncher.mapEvent(null, 1);

        onPauseState();
        appendState();
        if (stateText != null) {
            stateText += pendingTextB;
        }

        if (pendingTextC != null) {
            stateText += pendingTextB;
        }
    }

    /**
     * Same sequence as appendState except that pendingTextJ is not appended.
     */
    protected void onPauseState() {
        if (stateText != null) {
            stateText += pendingTextB;
        }

        if (pendingTextB != null) {
            stateText += pendingTextB;
        }
        if (pendingTextC != null) {
            stateText += pendingTextB;
        }
        if (pendingTextD != null) {
            stateText += pendingTextD;
        }
        if (pendingTextE != null) {
            stateText += pendingTextE;
        }
        if (pendingTextF != null) {
            stateText += pendingTextF;
        }
        if (pendingTextM != null) {
            stateText += pendingTextM;
        }
    }

    public static void mapEvent(String userId, int report) {
        HashMap<String, String> hashMap = new HashMap();
    }

    /**
     * Joins the non-empty parts with "|" and puts the UUID last with no trailing bar. A serial
     * "ABC" and a UUID "12ab…" give "ABC|12ab…", which is hashed with SHA-1 and returned as 40
     * uppercase hex characters. If every part is empty, or hashing fails, it returns "". The UUID
     * string has its dashes removed first.
     */
    public String buildDeviceHash(Context ctxArg) {
        StringBuilder sbArg = new StringBuilder();
        String phoneId = getPhoneId(ctxArg);
        String androidId = getAndroidId(ctxArg);
        String serial = getSerial();
        String deviceId = getDeviceUuid().replace("-", "");
        if (phoneId != null && phoneId.length() > 0) {
            sbArg.append(phoneId);
            sbArg.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sbArg.append(androidId);
            sbArg.append("|");
        }
        if (serial != null && serial.length() > 0) {
            sbArg.append(serial);
            sbArg.append("|");
        }
        if (deviceId != null && deviceId.length() > 0) {
            sbArg.append(deviceId);
        }
        String deviceSign = "";
        if (sbArg.length() > 0) {
            try {
                deviceSign = toHexString(sha1(sbArg.toString()));
                if (deviceSign != null && deviceSign.length() > 0) {
                    return deviceSign;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * initState runs before the handlers are registered, so stateText already exists when the
     * first JavaScript message arrives.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        initState();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    /**
     * The fixed text is stored only on the first call. Later calls leave stateText alone but still
     * call initSdk each time.
     */
    public void initState() {
        AdController5.getInstance().initSdk();
        if (this.stateText == null) {
            this.stateText = new String("a1000116");
        }
    }

    private void logLoginSuccess() {
        Log.i(logTag, "login onSuccess ");

        String userId = "";
        Log.i(logTag, userId);

        TextUtils.isEmpty(userId);
    }

    /**
     * Creates and initializes the object on the first call and returns the same one afterwards. It
     * does not set nativePlayer.
     */
    public static GameLauncher getInstance() {
        if (instance == null) {
            instance = new GameLauncher();
            instance.initState();
        }
        return instance;
    }

    /**
     * A null context or empty name returns "", not defaultValue. A missing key or an empty string
     * value returns defaultValue. Other values go through String.valueOf, so an Integer 5 becomes
     * "5". A failed package lookup or a null ApplicationInfo returns "".
     */
    public static String getMetaData(Context context, String metaName, String defaultValue) {
        String value = defaultValue;
        if ((context == null) || TextUtils.isEmpty(metaName)) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                Object obj = ai.metaData != null ? ai.metaData.get(metaName) : null;
                if ((obj == null) || ((obj instanceof String) && ((String) obj).isEmpty())) {
                } else {
                    value = String.valueOf(obj);
                }
            } else {
                value = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }
}
