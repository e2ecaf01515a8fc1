/*
 * A singleton that connects a native game player's message channel to ad actions, builds a hashed
 * device key, and throttles ad-close notifications sent back to JavaScript. getInstance creates
 * the shared instance and runs ensureInit, and onStartup then registers handlers on nativePlayer.
 * Messages from the script side arrive on "sendToNative" and are dispatched by matching their
 * text. The static close and reload chain shares the timestamps lastAdTime and lastAdTimeH and
 * reads instance.nativePlayer directly, so getInstance must have run and nativePlayer must be
 * non-null first. The append helpers grow buffer from the chunk fields in a fixed order.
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
 * 广告管理
 * 外部框架直接调用getInstance接口获取该类的实例
 */
public class AdManager46 {
    /**
     * Used both to register script-to-native handlers and to send "sendToJS" replies; it is
     * dereferenced without null checks, so it must be set before onStartup or any throttle method
     * runs.
     */
    protected NativeBridge nativePlayer;

    /**
     * Milliseconds of the last accepted close in checkAdCloseThrottle and checkAdCloseAndNotify,
     * where 0 means none yet; it is static, so both methods read and write the same value.
     */
    private static long lastAdTime = 0L;
    /**
     * Separate timestamp for reloadAdThrottle, so its 3000 ms window runs independently of
     * lastAdTime.
     */
    private static long lastAdTimeH = 0L;

    /**
     * Static methods such as checkAdCloseThrottle read this field directly, so getInstance has to
     * be called before them.
     */
    public static AdManager46 instance = null;

    /**
     * Accumulator grown by the append helpers; ensureInit seeds it only while it is null, so
     * repeated calls keep whatever was appended.
     */
    private String buffer;
    private boolean flagK;
    private String chunkC;
    private String chunkB;
    private String chunkE;
    private String chunkD;
    private String chunkF;
    private String chunkJ;
    private String chunkM;
    private boolean flagH;

    private long timeO = 0L;

    private long timeI = 0L;
    private long timeL = 0L;

    private boolean flagN;

    private static final String TAG = "a1000104";

    private static long sessionStartTime;

    /**
     * 获取广告管理实例
     */
    public static AdManager46 getInstance() {
        // Only the first call creates the instance and runs ensureInit; later calls return the
        // same object without reinitialising.
        if (instance == null) {
            instance = new AdManager46();
            instance.ensureInit();
        }
        return instance;
    }

    /**
     * AdManager48 init runs on every call, but the buffer seed applies only once; the message
     * handler calls this repeatedly.
     */
    public void ensureInit() {
        AdManager48.getInstance().init();
        if (buffer == null) {
            buffer = new String("a1000105");
        }
    }

    protected void onStartup(Bundle savedInstanceState) {
        ensureInit();
        // Registration dereferences nativePlayer, so it must be assigned before onStartup is
        // called.
        registerNativeCallbacks();
        logLoginSuccess();
    }

    /**
     * Each passing check appends chunkB, never chunkC; with buffer "x", chunkB "b" and chunkC
     * non-null, the result is "xbbb".
     */
    protected void appendA() {
        if (buffer != null) {
            buffer += chunkB;
        }
        if (chunkB != null) {
            buffer += chunkB;
        }
        if (chunkC != null) {
            buffer += chunkB;
        }
    }

    /**
     * Same three chunkB appends as appendA.
     */
    protected void appendF() {
        if (buffer != null) {
            buffer += chunkB;
        }
        if (chunkB != null) {
            buffer += chunkB;
        }
        if (chunkC != null) {
            buffer += chunkB;
        }
    }

    /**
     * Same three chunkB appends as appendA.
     */
    protected void appendV() {
        if (buffer != null) {
            buffer += chunkB;
        }
        if (chunkB != null) {
            buffer += chunkB;
        }
        if (chunkC != null) {
            buffer += chunkB;
        }
    }

    /**
     * Starts like appendA, then appends chunkD, chunkE, chunkF and chunkM in that order, each only
     * when non-null; with buffer "x", chunkB "b", chunkC null and only chunkD "d" set, the result
     * is "xbbd".
     */
    protected void appendY() {
        if (buffer != null) {
            buffer += chunkB;
        }
        if (chunkB != null) {
            buffer += chunkB;
        }
        if (chunkC != null) {
            buffer += chunkB;
        }
        if (chunkD != null) {
            buffer += chunkD;
        }
        if (chunkE != null) {
            buffer += chunkE;
        }
        if (chunkF != null) {
            buffer += chunkF;
        }
        if (chunkM != null) {
            buffer += chunkM;
        }
    }

    /**
     * Same sequence as appendY with chunkJ inserted between chunkF and chunkM.
     */
    protected void appendTrailer() {
        if (buffer != null) {
            buffer += chunkB;
        }
        if (chunkB != null) {
            buffer += chunkB;
        }
        if (chunkC != null) {
            buffer += chunkB;
        }
        if (chunkD != null) {
            buffer += chunkD;
        }
        if (chunkE != null) {
            buffer += chunkE;
        }
        if (chunkF != null) {
            buffer += chunkF;
        }
        if (chunkJ != null) {
            buffer += chunkJ;
        }
        if (chunkM != null) {
            buffer += chunkM;
        }
    }

    /**
     * Runs appendY and then appendTrailer, so chunkD, chunkE, chunkF and chunkM are appended twice
     * and chunkJ once, followed by up to two more chunkB.
     */
    protected void appendW() {
        logAdSlot(null, 1);
        appendY();
        appendTrailer();
        if (buffer != null) {
            buffer += chunkB;
        }
        if (chunkC != null) {
            buffer += chunkB;
        }
    }

    public static void logAdSlot(String tag, int count) {
        HashMap payload = new HashMap<>();
    }

    /**
     * Goes through onCreateExtra and onNewIntentHelper, so one call performs five rounds of chunkB
     * appends: appendA, appendF, onNewIntentHelper's own, onCreateExtra's own and then this one.
     */
    public void onConfigChanged(Configuration newConfig) {
        onCreateExtra(null);
        if (buffer != null) {
            buffer += chunkB;
        }
        if (chunkB != null) {
            buffer += chunkB;
        }
        if (chunkC != null) {
            buffer += chunkB;
        }
    }

    /**
     * onNewIntentHelper contributes three rounds before this method's own, four in total.
     */
    public void onCreateExtra(Bundle savedInstanceState) {
        onNewIntentHelper(null);
        if (buffer != null) {
            buffer += chunkB;
        }
        if (chunkB != null) {
            buffer += chunkB;
        }
        if (chunkC != null) {
            buffer += chunkB;
        }
    }


    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    protected void onActivityResultHelper(int requestCode, int resultCode, Intent data) {

    }

    /**
     * appendA, then appendF, then this method's own round: three rounds of chunkB appends.
     */
    protected void onNewIntentHelper(Intent intent) {
        appendA();
        appendF();
        if (buffer != null) {
            buffer += chunkB;
        }
        if (chunkB != null) {
            buffer += chunkB;
        }
        if (chunkC != null) {
            buffer += chunkB;
        }
    }

    /**
     * Joins the non-empty identifiers in the fixed order phone state, Android ID, serial, UUID
     * with "|", hashes the text with SHA-1 and returns 40 upper-case hex characters; with Android
     * ID "a", serial "b" and UUID "c", the hashed text is "a|b|c". It returns "" when nothing was
     * collected or an exception occurs.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder sb = new StringBuilder();

        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        // Removing dashes leaves 32 hex characters; an empty result from getDeviceUuid stays empty
        // and is skipped below.
        String deviceUuid = getDeviceUuid().replace("-", "");

        try {

            if (phoneState != null && phoneState.length() > 0) {
                sb.append(phoneState).append("|");
            }

            if (androidId != null && androidId.length() > 0) {
                sb.append(androidId).append("|");
            }

            if (serialNumber != null && serialNumber.length() > 0) {
                sb.append(serialNumber).append("|");
            }

            if (deviceUuid != null && deviceUuid.length() > 0) {
                sb.append(deviceUuid);
            }

            // Hashing happens only when at least one part was collected, so an all-empty device
            // yields "" instead of a digest.
            if (sb.length() > 0) {

                byte[] sha1 = sha1Bytes(sb.toString());
                String sha1Str = toHexString(sha1);
                // sha1Bytes returns an empty array on failure, making the hex string empty, so
                // control falls through to "".
                if (sha1Str != null && sha1Str.length() > 0) {
                    return sha1Str;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The setting can be null, which buildDeviceKey skips; any exception, including a null
     * context, yields "".
     */
    private String getAndroidId(Context context) {
        try {
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Because the left operand is a string and % binds tighter than +, each term appends the last
     * decimal digit of a Build field's length as text; a BOARD of length 12 adds "2". The seed's
     * hashCode becomes the UUID's high half and Build.SERIAL's hashCode its low half, so the same
     * device gives the same UUID on every call.
     */
    private String getDeviceUuid() {
        try {
            String seed = "3883756" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 + Build.ID.length() % 10 +
                    Build.MODEL.length() % 10 + Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // Both int hash codes are sign-extended to long, so a negative hash fills the upper 32
            // bits of its half with ones.
            UUID uuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //-----------------------------------sha1 start-----------------------------------
    private byte[] sha1Bytes(String content) {
        try {
            // A SHA-1 digest is 20 bytes, which toHexString turns into 40 characters.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            // Encoding as UTF-8 makes the key independent of the platform's default charset.
            byte[] byteArray = content.getBytes("UTF-8");
            return messageDigest.digest(byteArray);

        } catch (Exception e) {
        }
        return "".getBytes();
    }

    private String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Masking with 0xFF maps a signed byte to 0–255; -1 becomes 255, written "ff", and 10
        // becomes "a", padded below to "0a".
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }
    //-----------------------------------sha1 end-----------------------------------

    /**
     * 获取meta-data字符串属性
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        // Returns "" rather than defaultValue when context is null, key is empty or the lookup
        // throws; otherwise it returns the manifest value as text, or defaultValue when the key is
        // absent or maps to an empty string.
        String metaDataValue = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // Non-string values go through String.valueOf, so an integer entry 5 returns
                    // "5"; an empty string counts as missing.
                    if (value != null && !((value instanceof String) && ((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                } else {
                    defaultValue = "";
                }
                metaDataValue = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return metaDataValue;
    }


    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");

        String loginName = "";
        Log.i(TAG, loginName);
        TextUtils.isEmpty(loginName);
    }

    public static void reportSs(String event) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    /**
     * Entry of the close chain: checkAdClose, checkAdCloseTimer, checkAdCloseThrottle,
     * checkAdCloseAndNotify, notifyAdClosed, reloadAdThrottle, reloadAds.
     */
    public static void checkAdClose() {
        checkAdCloseTimer();
    }

    public static void checkAdCloseTimer() {
        checkAdCloseThrottle();
    }

    public static void checkAdCloseThrottle() {
        long currentTs = System.currentTimeMillis();
        boolean cleared;
        // A close is cleared when no timestamp exists or more than 3000 ms have passed; at 10000
        // ms a first call records the time, a call at 12000 sends "adClose" and leaves the
        // timestamp, and a call at 13500 records again.
        if (0 == lastAdTime || currentTs - lastAdTime > 3000) {
            cleared = true;
        } else {
            cleared = false;
        }
        if (cleared) {
            lastAdTime = currentTs;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }

        // The next method tests the same lastAdTime immediately, so if this call just recorded the
        // time, that check sees a gap near 0 ms and sends "adClose".
        checkAdCloseAndNotify();
    }

    public static void checkAdCloseAndNotify() {
        long tsA = System.currentTimeMillis();
        boolean adClearedB;
        if (0 == lastAdTime || tsA - lastAdTime > 3000) {
            adClearedB = true;
        } else {
            adClearedB = false;
        }
        if (adClearedB) {
            lastAdTime = tsA;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }

        // ensureAd(true) runs here and again in notifyAdClosed, so one pass through the chain
        // calls it twice.
        AdManager48.getInstance().ensureAd(true);
        notifyAdClosed();
    }

    public static void notifyAdClosed() {
        reloadAdThrottle(null);

        AdManager48.getInstance().ensureAd(true);
    }

    public static void reloadAdThrottle(String message) {
        long tsB = System.currentTimeMillis();
        boolean adClearedC;
        // Uses the same 3000 ms rule on lastAdTimeH, which the two upstream checks do not touch;
        // reloadAds runs whether or not the call was cleared.
        if (0 == lastAdTimeH || tsB - lastAdTimeH > 3000) {
            adClearedC = true;
        } else {
            adClearedC = false;
        }
        if (adClearedC) {
            lastAdTimeH = tsB;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }

        reloadAds();
    }

    /**
     * Runs the hooks in the order placeholder, flag set, show and load; onAdShow runs because both
     * flags are passed as true.
     */
    public static void reloadAds() {
        onAdPlaceholder(null);
        applyAdFlags(true, true);
        onAdLoad();
    }

    public static void applyAdFlags(boolean flagA, boolean flagB) {
        onFlagSet(flagA);
        // onFlagSet receives flagA every time, while onAdShow needs both flags to be true.
        if (flagA && flagB) {
            onAdShow();
        }
    }

    public static void delegateReset(boolean keep) {
        resetAds(keep);
    }

    public static void resetAds(boolean keep) {
        onAdHide();
    }

    public static void onAdPlaceholder(String message) {
    }

    public static void onFlagSet(boolean flag) {
    }

    public static void onAdShow() {
    }

    public static void onAdHide() {
    }

    public static void onAdLoad() {
    }


    /**
     * The whole close chain runs through notifyAdState whatever flagA is; the feed log happens
     * only when flagA is true, and clearAds runs last.
     */
    public static void triggerAdEvents(boolean flagA, boolean flagB) {
        notifyAdState(flagA);
        if (flagA) {
            logFeedAdShown();
        }

        AdManager48.getInstance().clearAds();
    }

    /**
     * Runs the full close chain from checkAdClose and then calls ensureAd(true) once more.
     */
    public static void notifyAdState(boolean isClosed) {
        checkAdClose();

        AdManager48.getInstance().ensureAd(true);
    }

    public static void logFeedAdShown() {
        Log.i(TAG, "展示feed广告---->" );
    }

    public static void resetCounters() {
        sendRoleInfo();

        getVersion();
    }

    public static void sendRoleInfo() {
        //传角色信息
        Map<String, String> data = new HashMap<>();

        data.put("roleId", "");//玩家角色ID
        data.put("roleName", "");//玩家角色名
        data.put("roleLevel", "");//玩家角色等级
        data.put("areaId", "");//服务器id
        data.put("areaName", "");//服务器名称
        data.put("chapter", "");//游戏进度
        data.put("combatValue", "");//战力
        data.put("pointValue", "");//点数
        reportEmptyInfo(null);

    }

    public static int getVersion() {
        return 10;
    }

    public static void reportEmptyInfo(String event) {
        reportSs("");
    }

    public static String generateRequestId() {
        // The pattern gives 17 digits, using hh as a 12-hour clock with no AM/PM marker, so 13:05
        // formats its hour as 01.
        String reqBase = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
        // Java's % keeps the dividend's sign, giving a value in -99999..99999; its magnitude is
        // below 100000, so negating it cannot overflow.
        int rval = (new SecureRandom().nextInt()) % 100000;
        if (rval < 0) {
            rval = -rval;
        }
        // Pads to five digits, so -42 becomes "00042" and the id has 22 characters.
        String reqId = String.format("%s%05d", reqBase, rval);

        // Each id generation also runs resetCounters, which in turn runs sendRoleInfo.
        resetCounters();

        getCodeValue();
        return reqId;
    }

    public static int getCodeValue() {
        return 566;
    }


    private void registerNativeCallbacks() {
        nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // The "userid" request gets two replies in order: "userid" followed by the key,
                // then "ppp".
                if (message.equals("userid")) {
                    // With a null context, getAndroidId and getPhoneState fail inside their try
                    // blocks and return "", so the key comes only from the serial and the UUID.
                    String userIdStr = buildDeviceKey(null);
                    //回调js
                    nativePlayer.callExternalInterface("sendToJS", "userid" + userIdStr);

                    //回调js
                    nativePlayer.callExternalInterface("sendToJS", "ppp");
                    return;
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.ensureInit();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.ensureInit();
                } else if (message.equals("showFullVideo")) {
                    instance.ensureInit();
                } else if (message.equals("openCustomAd")) {
                    return;
                } else if (message.equals("closeCustomAd")) {
                    return;
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.ensureInit();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.ensureInit();
                } else if (message.equals("closeBanner")) {
                    instance.ensureInit();
                } else if (message.equals("openInterAd")) {
                    instance.ensureInit();
                } else if (message.equals("openInterAd2")) {
                    onAdLoad();
                } else if (message.equals("showFullVideo2")) {
                    instance.ensureInit();
                } else if (message.equals("rewardLoad")) {
                    instance.ensureInit();
                    instance.ensureInit();
                    instance.ensureInit();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    // Strips the prefix and parses the rest as JSON; parse errors are printed and
                    // then ignored.
                    String json = message.replace("setGameInfo:", "");
                    try {
                        new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (message.equals("privacy")) {
                        Log.e(TAG, "--showClDialog" );
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25104" );
                }
            }
        });

        // "@onState" does nothing with its message, while "@onError" and "@onJSError" only log
        // theirs under TAG.
        nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void onAdsClosed() {
    }
}
