/*
 * Bridges a game's JavaScript side and an Android ad bridge. registerNativeCallbacks routes string
 * messages arriving on the native player's "sendToNative" interface: most ad commands
 * re-initialize the ad bridge through the shared static instance, and "userid" is answered with a
 * hashed device identifier. Closing an ad runs a fixed chain of static methods from closeAd down
 * to onAdReset, which throttles "adClose" replies to JS with static timestamps and a 3000 ms
 * window. Lifecycle hooks mostly append fields to statusText, which init seeds once. nativePlayer
 * must be set before onCreate, which calls init and then registers the callbacks.
 */
package com.ks.hydpd;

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

import com.ks.ads.EgretAdBridge;
import com.ks.ads.NativeBridge;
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
 * Used as a singleton through the static instance field. The static close-chain methods reach JS
 * through instance.nativePlayer, so getInstance or onCreate must have run on an object whose
 * nativePlayer is set.
 */
public class AdSdkManager {
    private long lastStartTime = 0;
    private long lastCheckTime = 0;
    private long lastShowTime = 0;
    private boolean initialized;
    private boolean ready;
    private boolean enabled;
    private String channelId;
    private String appId;
    private String gameId;
    private String userId;
    private String packageName;
    private String token;
    private String orderId;
    /**
     * Seeded once by init, then grown by the lifecycle hooks below.
     */
    private String statusText;

    private static final String TAG = "a1000132";
    /**
     * Carries both directions: registerNativeCallbacks installs handlers on it, and the close
     * chain sends "adClose" back to JS through it.
     */
    protected NativeBridge nativePlayer;

    /**
     * Shared by onAdClosed and onAdClosedFinal. Zero means no close has been recorded yet.
     */
    private static long lastCloseTime = 0;
    private static long lastAdTime = 0;
    /**
     * Throttle timestamp used only by onRewardTimeout, kept apart from lastCloseTime so the reward
     * path has its own 3000 ms window.
     */
    private static long lastRewardTime = 0;

    /**
     * Turns a digest into uppercase hex, two characters per byte, so a 20-byte SHA-1 result yields
     * 40 characters.
     */
    private String toHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF maps signed bytes to 0..255. For example, byte -1 becomes 255 and
            // then "ff", and byte 10 becomes "a", which the next check pads to "0a".
            String hexStr = Integer.toHexString(bytes[i] & 0xFF);
            if (hexStr.length() == 1) {
                result.append("0");
            }
            result.append(hexStr);
        }
        return result.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersionCode() {
        return 10;
    }

    /**
     * Builds a UUID that stays stable across calls on one device, from a fixed digit seed plus the
     * last digit of several Build field lengths. For example, a 12-character MODEL contributes
     * "2", and it does so twice.
     */
    private String getDeviceUuid() {
        try {
            // Each length digit is appended to the seed, not summed
            StringBuilder serial = new StringBuilder("3883756");
            serial.append(Build.BOARD.length() % 10);
            serial.append(Build.BRAND.length() % 10);
            serial.append(Build.DEVICE.length() % 10);
            serial.append(Build.HARDWARE.length() % 10);
            serial.append(Build.HARDWARE.length() % 10);
            serial.append(Build.HARDWARE.length() % 10);
            serial.append(Build.ID.length() % 10);
            serial.append(Build.MODEL.length() % 10);
            serial.append(Build.MODEL.length() % 10);
            serial.append(Build.PRODUCT.length() % 10);
            serial.append(Build.SERIAL.length() % 10);
            // The seed string's int hash, widened to long, forms the high 64 bits, and the
            // serial's hash forms the low 64 bits. The result is the usual dashed 36-character
            // form, which buildDeviceInfo strips of its dashes.
            return new UUID(serial.toString().hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void reportStatus(String eventId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ss", "1");
    }

    public static void handleAdState(boolean hasAd, boolean show) {
        onSdkState(hasAd);
        if (hasAd && show) {
            onReady();
        }
    }

    public static void resetAds(boolean show) {
        onReset();
    }

    public static void refreshAds(boolean show) {
        resetAds(show);
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logFeedAd() {
        Log.i("a1000132", "展示feed广告---->");
    }

    public static void onSdkState(boolean hasAd) {
    }

    public static void initReport() {
        submitRoleData();
        getVersionCode();
    }

    /**
     * Returns a timestamp plus five random digits. The pattern's "hh" is the 12-hour hour field.
     */
    public static String generateRequestId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // The remainder lies between -99999 and 99999, and the next line folds it to 0..99999.
        int rand = new SecureRandom().nextInt() % 100000;
        rand = (rand < 0) ? -rand : rand;
        // %05d left-pads the number, so a value of 42 becomes "00042" and the id always ends in
        // exactly five digits.
        String requestId = String.format("%s%05d", sdf.format(new Date()), rand);
        initReport();
        getBuildCode();
        return requestId;
    }

    public static int getBuildCode() {
        return 566;
    }

    /**
     * Must run after nativePlayer is set. The handlers call instance.init(), so they also need the
     * static instance to be non-null when messages arrive.
     */
    private void registerNativeCallbacks() {
        nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // With a null context, the Android ID lookup throws, is caught and contributes
                // nothing. The reply therefore hashes only the serial and the UUID.
                if (message.equals("userid")) {
                    String deviceId = buildDeviceInfo(null);
                    nativePlayer.callExternalInterface("sendToJS", "userid" + deviceId);
                    nativePlayer.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                // Substring matches, so any message containing "rewardAd" takes this branch and
                // falls through to the init at the end.
                if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                } else if (message.equals("showFullVideo")) {
                    // Only re-initializes below
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                    return;
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    // Only re-initializes below
                } else if (message.equals("openInterAd2")) {
                    onRewardReady();
                    return;
                } else if (message.equals("showFullVideo2")) {
                    // Only re-initializes below
                } else if (message.equals("rewardLoad")) {
                    instance.init();
                    instance.init();
                } else {
                    if (message.indexOf("copy") != -1) {
                        message.replace("copy", "");
                    } else if (message.equals("moreBtn")) {
                        Log.e(TAG, "--oq3ccq25132");
                    } else if (message.equals("privacy")) {
                        Log.e(TAG, "--showClDialog");
                    } else if (message.indexOf("setGameInfo:") != -1) {
                        try {
                            message = message.replace("setGameInfo:", "");
                            // A malformed payload throws JSONException, which is caught and
                            // printed.
                            new JSONObject(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                // Reached by all ad messages that neither returned nor were handled only through
                // onRewardReady.
                instance.init();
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

    public static void onReady() {
    }

    public static void onReset() {
    }

    public static void onRewardReady() {
    }

    public static void showAdAndReset(boolean show, boolean close) {
        closeAd(show);
        if (show) {
            logFeedAd();
        }
        EgretAdBridge.getInstance().onRewardAdCompleted();
    }

    /**
     * Calling this sends onAdStateChanged(true) three times, because onAdClosedFinal and
     * onRewardClosed each send it before this line does.
     */
    public static void closeAd(boolean reloadBanner) {
        closeAdChain();
        EgretAdBridge.getInstance().onAdStateChanged(true);
    }

    public static void closeAdChain() {
        closeAdNow();
    }

    public static void closeAdNow() {
        onAdClosed();
    }

    /**
     * On a first close at time T, this records T and sends nothing. onAdClosedFinal then sees a
     * gap under 3000 ms and sends "adClose". A second close 1000 ms later sends "adClose" from
     * both methods and leaves lastCloseTime at T.
     */
    public static void onAdClosed() {
        long now = System.currentTimeMillis();
        boolean shouldSkip = 0 == lastCloseTime || now - lastCloseTime > 3000;
        if (shouldSkip) {
            lastCloseTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        onAdClosedFinal();
    }

    /**
     * Repeats the same throttle on the same timestamp, so it runs after onAdClosed has possibly
     * just recorded it.
     */
    public static void onAdClosedFinal() {
        long now = System.currentTimeMillis();
        boolean shouldSkip = 0 == lastCloseTime || now - lastCloseTime > 3000;
        if (shouldSkip) {
            lastCloseTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        EgretAdBridge.getInstance().onAdStateChanged(true);
        onRewardClosed();
    }

    public static void onRewardClosed() {
        onRewardTimeout(null);
        EgretAdBridge.getInstance().onAdStateChanged(true);
    }

    /**
     * Same pattern on lastRewardTime. The first call only records the time, and later calls within
     * 3000 ms send "adClose".
     */
    public static void onRewardTimeout(String adStatus) {
        long now = System.currentTimeMillis();
        boolean shouldSkip = 0 == lastRewardTime || now - lastRewardTime > 3000;
        if (shouldSkip) {
            lastRewardTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        onAdReset();
    }

    public static void onBannerEvent(String eventId) {
    }

    /**
     * Ends the close chain. handleAdState(true, true) reaches onReady, since both flags are true.
     */
    public static void onAdReset() {
        onBannerEvent(null);
        handleAdState(true, true);
        onRewardReady();
    }

    public static void recordEvent(String eventId, int value) {
        HashMap<String, String> params = new HashMap<>();
    }

    /**
     * Any exception, including one from a null context, leaves the result as the empty string.
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    private String getPhoneInfo(Context context) {
        String phoneInfo = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneInfo;
    }

    /**
     * The first call creates and initializes the object. Later calls return that same object
     * without calling init again.
     */
    public static AdSdkManager getInstance() {
        if (instance == null) {
            instance = new AdSdkManager();
            instance.init();
        }
        return instance;
    }

    /**
     * Returns "" for a null context or an empty key. Otherwise it returns the manifest metadata
     * value as a string, or defaultValue if the key is absent.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object metaValue = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (metaValue != null) {
                    // Non-string values are converted, so an Integer 5 becomes "5". An empty
                    // string value keeps defaultValue instead.
                    if (!(metaValue instanceof String) || !((String) metaValue).isEmpty()) {
                        defaultValue = String.valueOf(metaValue);
                    }
                }
            } else {
                defaultValue = "";
            }
            value = defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void logLoginSuccess() {
        Log.i("a1000132", "login onSuccess ");
        String userId = "";
        Log.i("a1000132", userId);
        TextUtils.isEmpty("");
    }

    public static void reportUserInfo(String userId) {
        reportStatus("");
    }

    /**
     * Hashes the UTF-8 bytes of the input.
     */
    private byte[] sha1Bytes(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(input.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            // A failure returns a zero-length array, which toHex turns into "", so buildDeviceInfo
            // then returns "".
            return "".getBytes();
        }
    }

    public static void submitRoleData() {
        Map<String, String> roleData = new HashMap<>();
        roleData.put("roleId", "");
        roleData.put("roleName", "");
        roleData.put("roleLevel", "");
        roleData.put("areaId", "");
        roleData.put("areaName", "");
        roleData.put("chapter", "");
        roleData.put("combatValue", "");
        roleData.put("pointValue", "");
        reportUserInfo(null);
    }

    /**
     * Appends each non-null field to statusText in a fixed order. onDestroy calls it after onStop,
     * so both sets of appends apply.
     */
    protected void appendFields() {
        if (statusText != null) {
            statusText += channelId;
        }
        if (channelId != null) {
            statusText += channelId;
        }
        if (appId != null) {
            statusText += channelId;
        }
        if (gameId != null) {
            statusText += gameId;
        }
        if (userId != null) {
            statusText += userId;
        }
        if (packageName != null) {
            statusText += packageName;
        }
        if (orderId != null) {
            statusText += orderId;
        }
        if (token != null) {
            statusText += token;
        }
    }

    /**
     * Runs onNewIntent first, which in turn runs onStart and onResume, so each set of appends
     * happens before this method's own.
     */
    public void onRestoreState(Bundle savedInstanceState) {
        onNewIntent(null);
        if (statusText != null) {
            statusText += channelId;
        }
        if (channelId != null) {
            statusText += channelId;
        }
        if (appId != null) {
            statusText += channelId;
        }
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (statusText != null) {
            statusText += channelId;
        }
        if (channelId != null) {
            statusText += channelId;
        }
        if (appId != null) {
            statusText += channelId;
        }
    }

    protected void onStart() {
        if (statusText != null) {
            statusText += channelId;
        }
        if (channelId != null) {
            statusText += channelId;
        }
        if (appId != null) {
            statusText += channelId;
        }
    }

    protected void onResume() {
        if (statusText != null) {
            statusText += channelId;
        }
        if (channelId != null) {
            statusText += channelId;
        }
        if (appId != null) {
            statusText += channelId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Joins the non-empty identifiers with "|" separators, then SHA-1 hashes the joined string.
     * The hash is returned as 40 uppercase hex characters, or "" when nothing was collected or
     * hashing fails.
     */
    public String buildDeviceInfo(Context context) {
       StringBuilder deviceInfo = new StringBuilder();
        String phoneInfo = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid();
        // Dashes are removed, so the UUID adds 32 hex characters to the joined string.
        uuid = uuid.replace("-", "");
        if (phoneInfo != null && phoneInfo.length() > 0) {
            deviceInfo.append(phoneInfo).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            deviceInfo.append(androidId).append("|");
        }
        if (serial != null && serial.length() > 0) {
            deviceInfo.append(serial).append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            deviceInfo.append(uuid);
        }
        // If every identifier is empty, hashing is skipped and the method returns an empty string.
        if (deviceInfo.length() > 0) {
            try {
                byte[] hashBytes = sha1Bytes(deviceInfo.toString());
                String hexStr = toHex(hashBytes);
                if (hexStr != null && hexStr.length() > 0) {
                    return hexStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Calls initAds on every invocation. statusText, however, is seeded only when it is still
     * null, so repeated calls never reset the appended text.
     */
    public void init() {
        EgretAdBridge.getInstance().initAds();
        if (statusText == null) {
            statusText = new String("a1000133");
        }
    }

    /**
     * Triggers the whole onRestoreState, onNewIntent, onStart and onResume chain before doing its
     * own appends.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onRestoreState(null);
        if (statusText != null) {
            statusText += channelId;
        }
        if (channelId != null) {
            statusText += channelId;
        }
        if (appId != null) {
            statusText += channelId;
        }
    }

    /**
     * init has to run first so statusText is seeded. After that, the JS handlers are registered on
     * nativePlayer.
     */
    protected void onCreate(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onPause() {
        if (statusText != null) {
            statusText += channelId;
        }
        if (channelId != null) {
            statusText += channelId;
        }
        if (appId != null) {
            statusText += channelId;
        }
    }

    /**
     * Calls recordEvent, then onStop, then appendFields, then this method's own appends, in that
     * order.
     */
    protected void onDestroy() {
        recordEvent(null, 1);
        onStop();
        appendFields();
        if (statusText != null) {
            statusText += channelId;
        }
        if (appId != null) {
            statusText += channelId;
        }
    }

    protected void onStop() {
        if (statusText != null) {
            statusText += channelId;
        }
        if (channelId != null) {
            statusText += channelId;
        }
        if (appId != null) {
            statusText += channelId;
        }
        if (gameId != null) {
            statusText += gameId;
        }
        if (userId != null) {
            statusText += userId;
        }
        if (packageName != null) {
            statusText += packageName;
        }
        if (token != null) {
            statusText += token;
        }
    }

    /**
     * Assigned by getInstance. The static ad methods and the JS handlers all read it directly.
     */
    public static AdSdkManager instance = null;
}
