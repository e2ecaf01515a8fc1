/*
 * Connects a game running in the Egret native player to ad calls and to a device identifier. A
 * single instance, made by getInstance, registers string handlers on its bridge. Messages sent to
 * "sendToNative" are matched by text and routed to initSdk, showInterstitialAd or logging. Replies
 * go back through callExternalInterface("sendToJS", ...). The static ad methods call one another
 * in a fixed chain and share two timestamps that decide, within a three-second window, when to
 * send "adClose". The lifecycle hooks mostly append text fields onto the buffer string.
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

public class SdkMain {
    private static long lastTime = 0;
    private static final String TAG = "a100052";


    /**
     * Start of the current three-second window for throttleReward; zero means no window has
     * started yet.
     */
    private static long lastHandleTime = 0;
    /**
     * Start of the current three-second window shared by notifyAdClosed and
     * notifyAdClosedAndRefresh; zero means no window yet.
     */
    private static long lastCloseTime = 0;

    /**
     * Set by getInstance. The static ad methods reach the bridge through it, so it and its bridge
     * must be set before any of them takes the branch that sends "adClose".
     */
    public static SdkMain instance = null;

    //sdk相关
    protected NativeBridge bridge;
    private long timeI = 0;
    private String textB = null;
    private long timeL = 0;
    private String textC = null;
    private long timeO = 0;
    private String textD = null;
    private boolean flagH = false;
    private String textE = null;
    private String textF = null;
    private boolean flagK = false;
    private String textM = null;
    private boolean flagN = false;
    private String textJ = null;

    /**
     * Starts null and is seeded by initSdk. Java string concatenation turns a null operand into
     * "null", so appending textB "x" to a null buffer gives "nullx", and appending a null textB to
     * "a" gives "anull".
     */
    private String buffer = null;

    /**
     * onNewIntent runs onStart and onResume and then appends once itself, and one more append
     * follows here, so a single onCreate makes four append passes.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (buffer != null) {
            buffer += textB;
        }
        if (textB != null) {
            buffer += textB;
        }
        if (textC != null) {
            buffer += textB;
        }
    }

    /**
     * initSdk runs before the handlers are registered, and registering needs bridge to be assigned
     * already.
     */
    protected void onInit(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Masking with 0xFF turns a signed byte into 0–255 before conversion, and single digits get a
     * leading zero. For example, byte -1 gives "ff" and then "FF", and byte 10 gives "a", then
     * "0a", then "0A". The output is two characters per byte, and an empty array gives "".
     */
    private String toHexUpper(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Non-empty parts are joined in the order phone, Android id, serial, UUID, with "|" after each
     * of the first three. For example, "", "abc", "S1", "12ab" gives "abc|S1|12ab". The result is
     * the 40-character uppercase SHA-1 hex of that text, or "" when nothing was gathered or
     * hashing failed.
     */
    public String getDeviceHash(Context context) {
        StringBuilder deviceIdBuilder = new StringBuilder();
        String phoneIme = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNo = getSerialNumber();
        // getDeviceUuid returns "" rather than null on failure, so this replace can run on either
        // result.
        String deviceID = getDeviceUuid().replace("-", "");

        if (phoneIme != null && phoneIme.length() > 0) {
            deviceIdBuilder.append(phoneIme).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            deviceIdBuilder.append(androidId).append("|");
        }
        if (serialNo != null && serialNo.length() > 0) {
            deviceIdBuilder.append(serialNo).append("|");
        }
        if (deviceID != null && deviceID.length() > 0) {
            deviceIdBuilder.append(deviceID);
        }

        if (deviceIdBuilder.length() > 0) {
            try {
                // sha1Bytes returns an empty array on failure; toHexUpper turns that into "", so
                // the length check falls through to the final return.
                byte[] hash = sha1Bytes(deviceIdBuilder.toString());
                String sha1Hex = toHexUpper(hash);
                if (sha1Hex != null && sha1Hex.length() > 0) {
                    return sha1Hex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * The first UUID half is the String hashCode of a fixed prefix followed by the last decimal
     * digit of each listed Build field length. HARDWARE is counted three times and MODEL twice,
     * giving eleven digits. Because % binds tighter than + and the left operand is a String, each
     * digit is appended as text; a BOARD length of 12, for example, adds "2". Both int hashes are
     * sign-extended to long, and the result depends only on build properties.
     */
    private String getDeviceUuid() {
        String developIdShort = "3883756";
        try {
            return new UUID(
                    (developIdShort + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                            + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10
                            + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10
                            + Build.ID.length() % 10 + Build.MODEL.length() % 10
                            + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                            + Build.SERIAL.length() % 10)
                            .hashCode(),
                    Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Up to three appends of textB, depending on which fields are non-null; with buffer, textB and
     * textC all null, buffer is left unchanged.
     */
    protected void onStart() {
        if (buffer != null) {
            buffer += textB;
        }
        if (textB != null) {
            buffer += textB;
        }
        if (textC != null) {
            buffer += textB;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
    }

    /**
     * Same appends as onStart.
     */
    protected void onResume() {
        if (buffer != null) {
            buffer += textB;
        }
        if (textB != null) {
            buffer += textB;
        }
        if (textC != null) {
            buffer += textB;
        }
    }

    /**
     * Same appends as onStart.
     */
    protected void onPause() {
        if (buffer != null) {
            buffer += textB;
        }
        if (textB != null) {
            buffer += textB;
        }
        if (textC != null) {
            buffer += textB;
        }
    }

    /**
     * createEventMap only builds a local map. releaseResources and appendFieldsA each append
     * again, so buffer keeps growing at this point.
     */
    protected void onDestroy() {
        createEventMap(null, 1);
        releaseResources();
        appendFieldsA();
        if (buffer != null) {
            buffer += textB;
        }
        if (textC != null) {
            buffer += textB;
        }
    }

    /**
     * Appends textD, textE, textF and textM when each is non-null; unlike appendFieldsA, it leaves
     * out textJ.
     */
    protected void releaseResources() {
        if (buffer != null) {
            buffer += textB;
        }
        if (textB != null) {
            buffer += textB;
        }
        if (textC != null) {
            buffer += textB;
        }
        if (textD != null) {
            buffer += textD;
        }
        if (textE != null) {
            buffer += textE;
        }
        if (textF != null) {
            buffer += textF;
        }
        if (textM != null) {
            buffer += textM;
        }
    }

    protected void appendFieldsA() {
        if (buffer != null) {
            buffer += textB;
        }
        if (textB != null) {
            buffer += textB;
        }
        if (textC != null) {
            buffer += textB;
        }
        if (textD != null) {
            buffer += textD;
        }
        if (textE != null) {
            buffer += textE;
        }
        if (textF != null) {
            buffer += textF;
        }
        if (textJ != null) {
            buffer += textJ;
        }
        if (textM != null) {
            buffer += textM;
        }
    }


    /**
     * The intent is not read. Because onCreate and onConfigurationChanged both reach this method,
     * its append pass runs inside each of them.
     */
    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (buffer != null) {
            buffer += textB;
        }
        if (textB != null) {
            buffer += textB;
        }
        if (textC != null) {
            buffer += textB;
        }
    }

    /**
     * Re-running onCreate means one configuration change makes five append passes.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (buffer != null) {
            buffer += textB;
        }
        if (textB != null) {
            buffer += textB;
        }
        if (textC != null) {
            buffer += textB;
        }
    }

    //广告部分 开始
    public static void handleAdState(boolean curAdCompleted, boolean isRewardAd) {
        // onFlagChanged has an empty body; the reward callback runs only when the ad both
        // completed and is a reward ad.
        onFlagChanged(curAdCompleted);


        if (curAdCompleted && isRewardAd) {
            onRewardDone();
        }

    }

    public static void onFlagChanged(boolean flag) {

    }

    /**
     * Calls initAds on the EgretAdBridge5 instance on every call, so each repeated initSdk from
     * the message handler reaches it. buffer is seeded only while it is still null.
     */
    public void initSdk() {
        EgretAdBridge5.getInstance().initAds();
        if (buffer == null) {
            buffer = new String("a100053");
        }
    }

    public static void onRewardDone() {

    }

    public static void onBannerReset() {
    }

    public static void restartAd(boolean fullAd) {

        onBannerReset();
    }

    public static void startAdCycle(boolean fullAd){
        restartAd(fullAd);
    }

    public static void showInterstitialAd(){
    }

    /**
     * Runs the whole chain: prepareAds, refreshAds, checkAdCooldown, notifyAdClosed,
     * notifyAdClosedAndRefresh, onAdTimeout, throttleReward, loadAds, and finally
     * handleAdState(true, true), which calls onRewardDone. Logging and onAdClosed follow. The
     * completed argument is not read.
     */
    public static void showSplashAd(boolean fullAd, boolean completed) {
        prepareAds(fullAd);
        if (fullAd) {
            logFeedAdShown();
        }
        EgretAdBridge5.getInstance().onAdClosed();
    }

    public static void setExtra(String extra) {

    }

    /**
     * fullAd is not read; visibility is set only after the full refresh chain returns.
     */
    public static void prepareAds(boolean fullAd) {

        refreshAds();

        EgretAdBridge5.getInstance().setAdVisible(true);
    }

    public static void logFeedAdShown() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void refreshAds() {
        checkAdCooldown();

    }

    public static void checkAdCooldown() {
        notifyAdClosed();

    }

    /**
     * The window is expired when lastCloseTime is zero or more than 3000 ms old. For example,
     * lastCloseTime 10000 and now 12500 gives 2500, which is not expired, so "adClose" is sent and
     * the timestamp is kept. At 13001 the gap is 3001, so the time is recorded instead. The window
     * is not sliding.
     */
    public static void notifyAdClosed() {
        long now = System.currentTimeMillis();
        boolean expired = !(0 != lastCloseTime && (now - lastCloseTime) <= 3 * 1000);
        if(expired){
            lastCloseTime = now;
        }else{
            instance.bridge.callExternalInterface("sendToJS",  "adClose");
        }

        // This runs right after the check above on the same timestamp. After a fresh window is
        // recorded here, the next check sees a gap of a few milliseconds and sends "adClose", so
        // an expired window still produces one "adClose" from this pair.
        notifyAdClosedAndRefresh();
    }

    public static void notifyAdClosedAndRefresh() {
        long now = System.currentTimeMillis();
        boolean expired = !(0 != lastCloseTime && (now - lastCloseTime) <= 3 * 1000);
        if(expired){
            lastCloseTime = now;
        }else{
            instance.bridge.callExternalInterface("sendToJS",  "adClose");
        }


        EgretAdBridge5.getInstance().setAdVisible(true);

        onAdTimeout();
    }

    public static void onAdTimeout() {
        throttleReward(null);

        EgretAdBridge5.getInstance().setAdVisible(true);
    }

    /**
     * Uses its own timestamp with the same 3000 ms rule as notifyAdClosed. The message argument is
     * not read, and loadAds runs whichever branch is taken.
     */
    public static void throttleReward(String message) {
        long now = System.currentTimeMillis();
        boolean expired = !(0 != lastHandleTime && (now - lastHandleTime) <= 3 * 1000);

        if(expired){
            lastHandleTime = now;
        }else{
            instance.bridge.callExternalInterface("sendToJS",  "adClose");
        }
        loadAds();

    }

    public static void loadAds(){
        setExtra(null);
        handleAdState(true, true);
        showInterstitialAd();
    }
    //end



    public static SdkMain getInstance() {
        // Creates the instance and runs initSdk on the first call only; bridge is not assigned
        // here.
        if (instance == null) {
            instance = new SdkMain();
            instance.initSdk();
        }

        return instance;
    }

    /**
     * Returns "" when context is null, key is empty, or the lookup throws. Otherwise it returns
     * the meta-data value as text, or defaultValue when the key is missing or maps to an empty
     * string. Non-string values go through String.valueOf, so an Integer 5 becomes "5".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                } else {
                    defaultValue = "";
                }
                result = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Requires bridge to be set. Checks run in order and only the first match acts. "openBanner2"
     * is tested before "openBanner" because the contains test for "openBanner" would also match
     * "openBanner2".
     */
    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.d(TAG, "Get message: " + value);
                if (value.equals("userid")) {
                    // With a null context, getPhoneState and getAndroidId hit exceptions and
                    // return "", so the hash is drawn only from the serial and the build-derived
                    // UUID.
                    String deviceHash = SdkMain.this.getDeviceHash(null);
                    // The hash is joined to "userid" with no separator, and a second message,
                    // "ppp", follows.
                    SdkMain.this.bridge.callExternalInterface("sendToJS", "userid" + deviceHash);
                    SdkMain.this.bridge.callExternalInterface("sendToJS", "ppp");
                } else if (value.indexOf("rewardAd") != -1) {
                    value.replace("rewardAd", "");
                    SdkMain.instance.initSdk();
                } else if (value.indexOf("a1148") != -1) {
                    value.replace("a1148", "");
                    SdkMain.instance.initSdk();
                } else if (value.equals("showFullVideo")) {
                    SdkMain.instance.initSdk();
                } else if (value.equals("openCustomAd")) {

                } else if (value.equals("closeCustomAd")) {

                } else if (value.indexOf("openBanner2") != -1) {
                    value.replace("openBanner2", "");
                    SdkMain.instance.initSdk();
                } else if (value.indexOf("openBanner") != -1) {
                    value.replace("openBanner", "");
                    SdkMain.instance.initSdk();
                } else if (value.equals("closeBanner")) {
                    SdkMain.instance.initSdk();
                } else if (value.equals("openInterAd")) {
                    SdkMain.instance.initSdk();
                } else if (value.equals("openInterAd2")) {
                    showInterstitialAd();
                } else if (value.equals("showFullVideo2")) {
                    SdkMain.instance.initSdk();
                } else if (value.equals("rewardLoad")) {
                    SdkMain.instance.initSdk();
                    SdkMain.instance.initSdk();
                    SdkMain.instance.initSdk();
                } else if (value.indexOf("copy") != -1) {
                    value.replace("copy", "");
                } else if (value.equals("moreBtn")) {
                    Log.e(TAG, "--" + "oq3ccq2552");
                } else if (value.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (value.indexOf("setGameInfo:") != -1) {
                    // replace removes every occurrence of the prefix, not just the leading one.
                    // Malformed JSON is caught and its stack trace printed.
                    value = value.replace("setGameInfo:", "");
                    try {
                        new JSONObject(value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // State notifications are accepted with an empty handler.
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {

            }
        });

        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.e(TAG, "Get @onError: " + value);
            }
        });

        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.e(TAG, "Get @onJSError: " + value);
            }
        });
    }

    public static int getMinorVersion() {
        return 10;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void reportRoleAndVersion() {
        reportRoleInfo();
        getMinorVersion();
    }

    // Timestamp followed by a five-digit random number
    public static String generateTimestampId() {
        // "hh" is the 12-hour clock, so 1 AM and 1 PM both give "01". The default time zone
        // applies, and the timestamp is 17 digits long.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999 and is then made non-negative. %05d pads it, so
        // 42 becomes "00042", giving a 22-character id.
        int random = new SecureRandom().nextInt() % 100000;
        int positive = random < 0 ? -random : random;
        String id = String.format("%s%05d", format.format(new Date()), Integer.valueOf(positive));
        reportRoleAndVersion();
        getBuildNumber();
        return id;
    }

    /**
     * Every path returns "": imei is not filled in, the permission check's result is ignored, and
     * any exception also gives "".
     */
    private String getPhoneState(Context context) {
        try {
            String imei = "";
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");

            return imei;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Settings.Secure.getString can return null; getDeviceHash checks for null before using the
     * value. A null context lands in the catch and yields "".
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private byte[] sha1Bytes(String data) {
        try {
            // A SHA-1 digest is 20 bytes, which gives 40 hex characters after toHexUpper. Any
            // failure yields an empty array instead of an exception.
            MessageDigest msgDigest = MessageDigest.getInstance("SHA1");
            msgDigest.reset();
            msgDigest.reset();
            msgDigest.update(data.getBytes("UTF-8"));
            return msgDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Fills a local map with empty role fields, then calls reportEvent, which ignores its argument
     * and calls reportStat.
     */
    public static void reportRoleInfo() {
        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("roleId", "");
        eventMap.put("roleName", "");
        eventMap.put("roleLevel", "");
        eventMap.put("areaId", "");
        eventMap.put("areaName", "");
        eventMap.put("chapter", "");
        eventMap.put("combatValue", "");
        eventMap.put("pointValue", "");
        reportEvent(null);
    }

    /**
     * Logs a fixed message and then an empty login name.
     */
    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");

        String loginName = "";
        Log.i(TAG, loginName);
        TextUtils.isEmpty(loginName);
    }

    public static void reportEvent(String message) {
        reportStat("");
    }

    /**
     * Builds a local map with one entry; the message argument is not read.
     */
    public static void reportStat(String message) {
        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("ss", "1");
    }

    public static void createEventMap(String message, int type) {
        Map<String, String> eventMap = new HashMap<String, String>();
    }

    public void init() {
    }
}
