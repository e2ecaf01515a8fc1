/*
 * Bridges an Egret native player and its JavaScript side: string commands arriving on
 * "sendToNative" are matched and routed to SDK initialisation or ad handlers, and some are
 * answered on "sendToJS". One static instance holds the player and the buffer state. The static ad
 * methods reach the player through that instance, so both must be set before those methods run.
 * showRewardAd starts a fixed chain: showFullVideo, the load and check steps, sendAdClose,
 * sendAdCloseCheck, showBannerAd, showBannerCheck and finally showAdPanel. Shared static
 * timestamps in that chain decide whether "adClose" goes to JS. Activity-style lifecycle methods
 * append tag strings to sendBuffer, and a user id is answered by SHA-1 hashing device identifiers.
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

public class NativeAdBridge4 {
    private boolean loggedIn;
    /**
     * Zero means no time is recorded yet. Only showBannerCheck reads and writes this field.
     */
    private static long lastInterAdTime;
    /**
     * Shared by sendAdClose and sendAdCloseCheck, so a time recorded by one is seen by the other.
     */
    private static long lastCloseTime;
    /**
     * Used by registerNativeCallbacks and, through instance, by every static method that messages
     * JS; it must be non-null before they run.
     */
    protected NativeBridge player;
    private boolean bannerShown;
    private static final String TAG = "a100045";
    /**
     * Milliseconds. The checks use <=, so two calls exactly 3000 ms apart still count as inside
     * the window.
     */
    private static final long TIME_INTERVAL = 3000L;
    private String extraTag;
    private String channelTag;
    private String appVersionTag;
    /**
     * Assigned by getInstance. The static methods dereference it without a null check.
     */
    public static NativeAdBridge4 instance;
    private String osTag;
    private String modelTag;
    /**
     * Null until init sets it. Java string concatenation with a null operand produces the text
     * "null", so appending to or from a null field inserts that word.
     */
    private String sendBuffer;
    private String sessionTag;
    private String userTag;
    private long lastBannerTime = 0;
    private long lastFeedTime = 0;
    private long lastFullVideoTime = 0;
    private static long lastRewardTime;

    private boolean adReady;

    /**
     * Masking with 255 turns a signed byte into 0–255, and the zero pad keeps every byte at two
     * characters. For example, -1 becomes 255, then "ff", then "FF", and 10 becomes "a", then
     * "0a", then "0A". The output is twice the input length, and an empty array gives "".
     */
    private String bytesToHex(byte[] bytes) {
        final StringBuilder builder = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            String byteStr = Integer.toHexString(bytes[i] & 255);
            if (byteStr.length() == 1) {
                builder.append("0");
            }

            builder.append(byteStr);
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersion() {
        return 10;
    }

    /**
     * Builds an identifier from the lengths of build properties and the serial number.
     *
     * @return identifier or empty string
     */
    private String getDeviceUuid() {
        // Each appended term adds exactly one digit, the property length mod 10; a BOARD of length
        // 12, for example, adds "2". The result is the fixed prefix followed by eleven digits.
        try {
            String devId = "3883756";
            devId += Build.BOARD.length() % 10;
            devId += Build.BRAND.length() % 10;
            devId += Build.DEVICE.length() % 10;
            devId += Build.HARDWARE.length() % 10;
            devId += Build.HARDWARE.length() % 10;
            devId += Build.HARDWARE.length() % 10;
            devId += Build.ID.length() % 10;
            devId += Build.MODEL.length() % 10;
            devId += Build.MODEL.length() % 10;
            devId += Build.PRODUCT.length() % 10;
            devId += Build.SERIAL.length() % 10;
            // use a number based on manufacturing info
            int manufacturerHashCode = devId.hashCode();
            int deviceHashCode = Build.SERIAL.hashCode();
            // use 2 element uuid
            UUID deviceUuid = new UUID(manufacturerHashCode, deviceHashCode);
            String uuid = deviceUuid.toString();
            return uuid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void reportStat(String event) {

        Map extraMap = new HashMap<>();
        extraMap.put("ss", "1");
    }

    /**
     * @param isTest
     * @param needBanner
     */
    public static void setAdFlags(boolean isTest, boolean needBanner) {
        setDebug(isTest);

        // hideBanner runs only when both flags are true. setDebug is called regardless of the
        // flags.
        if (isTest) {
            if (needBanner)
                hideBanner();
        }

    }

    /**
     * @param shouldClose
     */
    public static void resetState(boolean shouldClose) {
        hideInterAd();

    }

    /**
     * @param shouldClose
     */
    public static void resetStateAgain(boolean shouldClose) {
        resetState(shouldClose);
    }

    private String getSerial() {
        try {
            // Any exception is caught and turned into "", so callers get a string, possibly empty,
            // and never an exception.
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logFeedAd() {
        Log.i(TAG, "\u5c55\u793afeed\u5e7f\u544a---->");
    }

    public static void resetRoleData() {
        reportRoleInfo();
        getVersion();
    }

    /**
     * Builds an order id from the current time and a random five-digit suffix.
     *
     * @return
     */
    public static String generateOrderId() {
        // The pattern gives a 17-digit timestamp with hh on the 12-hour clock. A new formatter is
        // built on each call, so no formatter instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMddhhmmssSSS");
        SecureRandom secureRandom = new SecureRandom();
        // The remainder lies between -99999 and 99999, so negating it cannot overflow.
        // Integer.MIN_VALUE, for instance, gives -83648, which becomes 83648.
        int number = secureRandom.nextInt() % 100000;
        if (number < 0) {
            number = -number;
        }

        // %05d pads the suffix to five digits, so 42 becomes "00042" and the id is 22 characters.
        // The calls that follow do not change it.
        String orderId = String.format("%s%05d", sdf.format(new Date()), number);

        resetRoleData();
        getCode();
        return orderId;
    }

    /**
     * @return
     */
    public static int getCode() {
        return 566;
    }

    public static void setDebug(boolean debug) {
    }

    private void registerNativeCallbacks() {
        // content.equals dereferences the message, so a null message throws here. Branches are
        // tried top to bottom and the first match wins.
        this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String content) {
                Log.d(TAG, "Get message: " + content);

                if (content.equals("userid")) {
                    // With a null context, getImei and getAndroidId each catch the failure and
                    // return "". The id then rests on the serial and the build-derived UUID.
                    String hashedId = buildHashedId(null);
                    // The hash follows "userid" with no separator, for example "userid" plus 40
                    // hex characters. If hashing yields nothing, the reply is just "userid".
                    player.callExternalInterface("sendToJS", "userid"
                            + hashedId);

                    // A second, separate message is sent on the same interface right after the id.
                    player.callExternalInterface("sendToJS", "ppp");

                } else if (content.indexOf("rewardAd") != -1) {
                    // This is a substring test, so any message containing the marker lands here
                    // unless an earlier branch matched.
                    content = content.replace("rewardAd", "");

                    instance.init();
                } else if (content.indexOf("a1148") != -1) {
                    content = content.replace("a1148", "");

                    instance.init();
                } else if (content.equals("showFullVideo")) {
                    instance.init();
                } else if (content.equals("openCustomAd")) {
                    // unhandled
                } else if (content.equals("closeCustomAd")) {
                    // unhandled
                } else if (content.indexOf("openBanner2") != -1) {
                    content = content.replace("openBanner2", "");
                    instance.init();
                } else if (content.indexOf("openBanner") != -1) {
                    content = content.replace("openBanner", "");
                    instance.init();
                } else if (content.equals("closeBanner")) {
                    content = "";
                    instance.init();
                } else if (content.equals("openInterAd")) {
                    instance.init();
                } else if (content.equals("openInterAd2")) {
                    instance.showInterAd();
                } else if (content.equals("showFullVideo2")) {
                    instance.init();
                } else if (content.equals("rewardLoad")) {
                    // init re-runs initSdk each time, but it creates sendBuffer only while that
                    // field is null, so the second and third calls leave the buffer as it is.
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (content.indexOf("copy") != -1) {
                    content = content.replace("copy", "");
                } else if (content.equals("moreBtn")) {
                    Log.e(TAG, "--o" + "q3c" + "cq2545");
                } else if (content.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (content.indexOf("setGameInfo:") != -1) {
                    // the game info is only parsed, not stored
                    try {
                        // replace removes every occurrence of the prefix, not just the leading
                        // one. Malformed JSON is only logged.
                        String jsonStr = content.replace("setGameInfo:", "");
                        JSONObject jsonObject = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String content) {
            }
        });

        // Errors reported by the player are logged only and are not forwarded to JS.
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void hideBanner() {
    }

    public static void hideInterAd() {
    }

    public static void showInterAd() {
    }

    /**
     * @param bReward
     * @param bloadAd
     */
    public static void showRewardAd(boolean bReward, boolean bloadAd) {
        // The whole static chain runs before logFeedAd and onReady, so an "adClose" may reach JS
        // before onReady is called.
        showFullVideo(bReward);
        if (bReward) {
            logFeedAd();
        }

        GameSdk8.getInstance().onReady();
    }

    /**
     * @param showFeed
     */
    public static void showFullVideo(boolean showFeed) {
        showFullVideoLoad();


        GameSdk8.getInstance().setFlag(true);
    }

    public static void showFullVideoLoad() {
        showFullVideoCheck();
    }

    public static void showFullVideoCheck() {
        sendAdClose();
    }

    /**
     * Sends adClose when called again within the interval; otherwise only records the time.
     */
    public static void sendAdClose() {
        long now = System.currentTimeMillis();

        // Example: the first call finds 0 and records t. A call at t+2000 sends "adClose" and
        // keeps t. A call at t+4000 is outside the window and records a new time. The window is
        // therefore measured from the last recorded time, not from the previous call.
        if ((0 != lastCloseTime) && (now - lastCloseTime <= TIME_INTERVAL)) {
            instance.player.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = now;
        }

        sendAdCloseCheck();
    }

    public static void sendAdCloseCheck() {
        long now = System.currentTimeMillis();

        // sendAdClose has just recorded or kept lastCloseTime, so this check normally finds a gap
        // near zero and sends "adClose" even on the first call through the chain.
        if ((0 != lastCloseTime) && (now - lastCloseTime <= TIME_INTERVAL)) {
            instance.player.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = now;
        }
        GameSdk8.getInstance().setFlag(true);

        showBannerAd();
    }

    public static void showBannerAd() {
        showBannerCheck(null);
        GameSdk8.getInstance().setFlag(true);
    }

    /**
     * @param bannerAdView
     */
    public static void showBannerCheck(final String bannerAdView) {
        final long now = System.currentTimeMillis();

        // Same window logic as sendAdClose, but on its own timestamp, so close-time calls do not
        // affect it.
        if ((0 != lastInterAdTime)
                && (now - lastInterAdTime <= TIME_INTERVAL)) {
            instance.player.callExternalInterface("sendToJS", "adClose");
        } else {
            lastInterAdTime = now;
        }
        showAdPanel();
    }

    /**
     * @param adStg
     */
    public static void hideBannerAd(String adStg) {
    }

    public static void showAdPanel() {
        hideBannerAd(null);
        // With both flags true, this calls setDebug(true) and then hideBanner.
        setAdFlags(true, true);
        showInterAd();
    }

    /**
     * @param daoUrl
     * @param open
     */
    public static void loadAdConfig(String daoUrl, final int open) {
        final Map adParams = new HashMap<>();
    }

    /**
     * @param context
     * @return
     */
    private String getAndroidId(Context context) {
        try {
            // Reads the secure setting by name. A null context or any other exception yields "".
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Always yields an empty string; the permission check result is not used.
     *
     * @param context
     * @return
     */
    private String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, android.Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @return
     */
    public static NativeAdBridge4 getInstance() {
        // Only the first call creates the instance and runs init, which calls initSdk; later calls
        // return the same object without initialising again.
        if (null == instance) {
            instance = new NativeAdBridge4();
            instance.init();
        }
        return instance;
    }

    /**
     * Reads a meta-data value of the application, falling back to the default value
     * when the entry is missing or empty.
     *
     * @param context
     * @return
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String metaData = "";

        // A null context or an empty key returns "" rather than defaultValue.
        if (context == null || TextUtils.isEmpty(key)) {
            return metaData;
        }

        try {
            String packageName = context.getPackageName();

            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Reset before the lookup, so a failure such as an unknown package name falls through
            // to the catch and returns "".
            metaData = "";

            if (null != appInfo) {
                Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                // Non-string values are converted with String.valueOf, so an integer 5 gives "5".
                // A missing value or an empty string gives defaultValue instead.
                if (null != value
                        && (!(value instanceof String)
                        || !((String) value).isEmpty())) {
                    metaData = String.valueOf(value);
                } else {
                    metaData = defaultValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return metaData;
    }

    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    /**
     * @param info
     */
    public static void sendRoleInfo(String info) {
        reportStat("");
    }

    /**
     * @param input
     * @return
     */
    private byte[] sha1(String input) {
        byte[] sha1 = "".getBytes();
        try {
            // The standard providers accept "SHA1" as a name for SHA-1, which gives a 20-byte
            // digest. Any failure returns the empty array, which bytesToHex turns into "".
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(input.getBytes("UTF-8"));
            sha1 = digest.digest();
        } catch (Exception e) {
            return sha1;
        }

        return sha1;
    }

    public static void reportRoleInfo() {

        // Every role field is an empty string. The map stays local, and the method then calls
        // sendRoleInfo(null), which only calls reportStat.
        Map roleInfoMap = new HashMap<>();

        roleInfoMap.put("roleId", "");
        roleInfoMap.put("roleName", "");
        roleInfoMap.put("roleLevel", "");
        roleInfoMap.put("areaId", "");
        roleInfoMap.put("areaName", "");
        roleInfoMap.put("chapter", "");
        roleInfoMap.put("combatValue", "");
        roleInfoMap.put("pointValue", "");

        sendRoleInfo(null);
    }

    /**
     * Tags are appended in a fixed order, and each one only when it is non-null. The first three
     * checks all append userTag.
     */
    protected void appendBuffer() {
        if (null != sendBuffer) {
            sendBuffer += userTag;
        }
        if (null != userTag) {
            sendBuffer += userTag;
        }
        if (null != channelTag) {
            sendBuffer += userTag;
        }
        if (null != appVersionTag) {
            sendBuffer += appVersionTag;
        }
        if (null != osTag) {
            sendBuffer += osTag;
        }
        if (null != modelTag) {
            sendBuffer += modelTag;
        }
        if (null != sessionTag) {
            sendBuffer += sessionTag;
        }
        if (null != extraTag) {
            sendBuffer += extraTag;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // onNewIntent runs onStart and onRestart, and each method in the chain applies the same
        // three userTag checks. With all three fields non-null, one onCreate therefore appends
        // userTag 12 times (4 methods × 3).
        onNewIntent(null);

        if (sendBuffer != null) {
            sendBuffer += userTag;
        }
        if (userTag != null) {
            sendBuffer += userTag;
        }
        if (channelTag != null) {
            sendBuffer += userTag;
        }
    }

    protected void onNewIntent(Intent intent) {
        onStart();

        onRestart();

        if (sendBuffer != null) {
            sendBuffer += userTag;
        }
        if (userTag != null) {
            sendBuffer += userTag;
        }
        if (channelTag != null) {
            sendBuffer += userTag;
        }
    }

    protected void onStart() {
        if (sendBuffer != null) {
            sendBuffer += userTag;
        }
        if (userTag != null) {
            sendBuffer += userTag;
        }
        if (channelTag != null) {
            sendBuffer += userTag;
        }
    }

    protected void onRestart() {
        if (sendBuffer != null) {
            sendBuffer += userTag;
        }
        if (userTag != null) {
            sendBuffer += userTag;
        }
        if (channelTag != null) {
            sendBuffer += userTag;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
    }

    /**
     * Builds a SHA-1 based hex id from device identifiers.
     *
     * @return
     */
    public String buildHashedId(Context context) {
        // Each non-empty part is followed by "|" except the UUID, whose hyphens are removed first.
        // A serial "X1" and UUID "ab" would hash "X1|ab".
        StringBuilder strSalt = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String deviceSerial = getSerial();
        String uuid = getDeviceUuid().replace("-", "");

        if (null != imei && imei.length() > 0) {
            strSalt.append(imei);
            strSalt.append("|");
        }

        if (null != androidId && androidId.length() > 0) {
            strSalt.append(androidId);
            strSalt.append("|");
        }

        if (null != deviceSerial && deviceSerial.length() > 0) {
            strSalt.append(deviceSerial);
            strSalt.append("|");
        }

        if (null != uuid && uuid.length() > 0) {
            strSalt.append(uuid);
        }

        // Any empty result, from no parts or an empty digest, falls through to "".
        if (strSalt.length() > 0) {
            try {
                String hashuuid = bytesToHex(sha1(strSalt.toString()));

                if (null != hashuuid && hashuuid.length() > 0) {
                    return hashuuid;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void init() {
        // The SDK is initialised on every call. sendBuffer gets its starting value only the first
        // time.
        GameSdk8.getInstance().initSdk();

        if (sendBuffer == null) {
            sendBuffer = new String("a100046");
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        // Through onCreate, and with all fields non-null, one configuration change appends userTag
        // 15 times: 12 from the onCreate chain and 3 here.
        onCreate(null);
        if (sendBuffer != null) {
            sendBuffer += userTag;
        }
        if (userTag != null) {
            sendBuffer += userTag;
        }
        if (channelTag != null) {
            sendBuffer += userTag;
        }
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        // init runs before the handlers are registered, so the SDK and sendBuffer are ready before
        // any JS message is handled. registerNativeCallbacks needs player to be non-null.
        init();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    protected void onResume() {
        if (sendBuffer != null) {
            sendBuffer += userTag;
        }
        if (userTag != null) {
            sendBuffer += userTag;
        }
        if (channelTag != null) {
            sendBuffer += userTag;
        }
    }

    /**
     * The order is loadAdConfig, then onStop, then appendBuffer, then two further userTag checks.
     * Each step appends after the previous one has finished.
     */
    protected void onPause() {

        loadAdConfig(null, 1);

        onStop();

        appendBuffer();

        if (sendBuffer != null) {
            sendBuffer += userTag;
        }
        if (channelTag != null) {
            sendBuffer += userTag;
        }
    }

    protected void onStop() {
        if (sendBuffer != null) {
            sendBuffer += userTag;
        }
        if (userTag != null) {
            sendBuffer += userTag;
        }
        if (channelTag != null) {
            sendBuffer += userTag;
        }
        // After the userTag group, the version, os, model and extra tags follow in that order.
        // sessionTag, unlike in appendBuffer, is not appended here.
        if (null != appVersionTag) {
            sendBuffer += appVersionTag;
        }
        if (null != osTag) {
            sendBuffer += osTag;
        }
        if (null != modelTag) {
            sendBuffer += modelTag;
        }
        if (null != extraTag) {
            sendBuffer += extraTag;
        }

    }
}
