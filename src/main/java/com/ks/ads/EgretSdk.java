/*
 * Bridges an Egret native player and a set of ad and lifecycle hooks. Callbacks registered on the
 * player take strings from the JavaScript side and route them to SDK initialization, the
 * interstitial hook, or a "userid" reply that carries a SHA-1 hex digest of device identifiers.
 * Ad-close and reward paths each keep a static timestamp and send "adClose" to the script when
 * called again within 3000 ms. The static instance field is shared by the callbacks and the static
 * ad methods, so it and its player must be set before they run. The lifecycle hooks only grow the
 * info string from channelId, versionName and other fields.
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
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class EgretSdk {
    protected NativeBridge player;
    private static final String logTag = "a100069";
    private String channelId;
    private String userId = null;
    private String deviceName;
    private String sdkVersion;
    private String gameName;
    private long elapsedTime = 0;

    private long lastRewardTime=0;
    private String versionName;
    private String info;
    private String extraInfo;
    private boolean debugMode;
    private boolean inited;
    private boolean loggedIn;
    private long lastActiveTime = 0;

    /**
     * Shared singleton, null until getInstance creates it; onAdClosed, onRewardAd and the native
     * callbacks dereference it and its player without checking.
     */
    public static EgretSdk instance;

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * Masking with 0xFF turns a signed byte into 0..255 before conversion, and single-digit
     * results get a leading zero. For example, byte -1 gives "ff" and byte 0x0A gives "0a", so the
     * output is always twice the input length: 40 characters for a 20-byte SHA-1 digest,
     * uppercased at the end.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String temp = Integer.toHexString(bytes[i] & 0xFF);
            if (temp.length() == 1) {
                sb.append("0");
            }
            sb.append(temp);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    private String buildDeviceUuid() {
        try {
            // The seed is a fixed prefix followed by the last decimal digit of each Build field's
            // length, 11 digits in all, because HARDWARE is counted three times and MODEL twice.
            // For example, a BOARD of length 17 contributes "7".
            String boardId = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                    + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10
                    + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // The high half of the UUID is the seed's hashCode and the low half is the serial's
            // hashCode, so the same Build values always give the same UUID. Any exception yields
            // an empty string, which buildUserId skips.
            return new UUID(boardId.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static void logSdkEvent(String event) {
        HashMap params = new HashMap();
        params.put("ss", "1");
    }

    /**
     * onAdToggle always receives the visibility flag; onAdPrepare runs only when visibility and
     * reload are both true.
     */
    public static void handleAdResult(boolean visibility, boolean reload) {
        onAdToggle(visibility);
        if (!visibility || !reload) {
            return;
        }
        onAdPrepare();
    }

    public static void onAdPrepare() {
    }

    public static void onAdToggle(boolean visibility) {
    }



    public static void onAdCleanup() {
    }


    public static void logFeedAdShown() {
        Log.i(logTag, "展示feed广告---->");
    }


    public static void refreshAllAds(boolean visibility) {
        onAdCleanup();
    }

    public static void refreshAds(boolean visibility) {
        refreshAllAds(visibility);
    }


    public static void prepareRoleData() {
        initRoleInfo();
        getMinorVersion();
    }

    /**
     * The id is the formatted timestamp (17 digits from this pattern) followed by five zero-padded
     * random digits. For example, a random value of 42 yields the suffix "00042". The later calls
     * to prepareRoleData and getBuildNumber do not change the returned string.
     */
    public static String generateOrderId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");

        SecureRandom random = new SecureRandom();
        // Java's % keeps the sign of the dividend, so the remainder lies in -99999..99999, and the
        // negation below maps it to 0..99999. Because negation happens after the remainder,
        // Integer.MIN_VALUE gives -83648 and then 83648, with no overflow.
        int number = random.nextInt() % 100000;
        if (number < 0) {
            number = -number;
        }
        String orderId = String.format("%s%05d", sdf.format(new Date()), number);

        prepareRoleData();
        getBuildNumber();
        return orderId;
    }

    public static int getMinorVersion() {
        return 10;
    }

    /**
     * Any exception reading Build.SERIAL yields an empty string, which buildUserId then leaves out
     * of the joined input.
     */
    private String readSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Reads ANDROID_ID through the context's content resolver. Any exception, including one from a
     * null context, is caught and yields an empty string.
     */
    private String readAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    private void registerNativeCallbacks() {
        // 注册 sendToNative 回调
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(logTag, "Get message: " + message);
                // Only an exact "userid" message is answered: the reply is "userid" directly
                // followed by the 40-character hash (or by nothing if hashing yields ""), then a
                // separate "ppp" message.
                if (message.equals("userid")) {
                    String uid = buildUserId(null);
                    player.callExternalInterface("sendToJS", "userid" + uid);
                    player.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    EgretSdk.instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    EgretSdk.instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    instance.initSdk();
                } else if (message.equals("openCustomAd")) {
                    // nothing to do
                } else if (message.equals("closeCustomAd")) {
                    // nothing to do
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.initSdk();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.initSdk();
                } else if (message.equals("closeBanner")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd2")) {
                    // openInterAd2 is the only branch that calls showInterstitialAd; the other ad
                    // messages go to initSdk.
                    instance.showInterstitialAd();
                } else if (message.equals("showFullVideo2")) {
                    instance.initSdk();
                } else if (message.equals("rewardLoad")) {
                    // Each of the three calls runs AdManager's initSdk again; info is assigned
                    // only on the first call that finds it null.
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(logTag, "--oq3ccq2569");
                } else if (message.equals("privacy")) {
                    Log.e(logTag, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        String gameInfo = message.replace("setGameInfo:", "");
                        new JSONObject(gameInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // 注册 @onState 回调
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        // 注册 @onError 回调
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onError: " + message);
            }
        });

        // 注册 @onJSError 回调
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });

    }

    protected void onActivityResultSdk(int requestCode, int resultCode, Intent data) {

    }


    public static void showInterstitialAd() {
    }


    /**
     * Timestamp of the last close that started a window, read and written by both onAdClosed and
     * onAdClosedDebounced; zero means no close yet.
     */
    private static long lastCloseTime = 0;
    /**
     * A first call, or one more than 3000 ms after the stored time, records the current time and
     * sends nothing. A call inside the window sends "adClose" and leaves the stored time
     * unchanged. For example, calls at t=10000, 11500 and 13001 record, send, then record again.
     * The chained onAdClosedDebounced reruns the check immediately, so a call that just recorded
     * falls inside the window there and sends "adClose".
     */
    public static void onAdClosed() {
        long currentTime = System.currentTimeMillis();
        boolean expired = false;
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3000) {
            expired = true;
        }
        if (expired) {
            lastCloseTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        onAdClosedDebounced();
    }

    /**
     * Uses the same 3000 ms rule as onAdClosed but on its own lastBannerTime, so close and reward
     * windows don't affect each other. It then always continues to showAdsNow.
     */
    public static void onRewardAd(String message) {
        long currentTime = System.currentTimeMillis();
        boolean expired = false;
        if (0 == lastBannerTime || currentTime - lastBannerTime > 3000) {
            expired = true;
        }
        if (expired) {
            lastBannerTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        showAdsNow();
    }



    public static void onAdRequest(String message) {
    }

    /**
     * Runs the request hook first, then handleAdResult with both flags true (toggle, then
     * prepare), then the interstitial hook.
     */
    public static void showAdsNow() {
        onAdRequest(null);
        handleAdResult(true, true);
        showInterstitialAd();
    }



    private static long lastShowTime = 0;
    /**
     * Window start for onRewardAd; zero means no reward call has been recorded yet.
     */
    private static long lastBannerTime = 0;
    /**
     * Runs the same window check on lastCloseTime, then toggles AdManager and continues through
     * resetAd into onRewardAd and showAdsNow.
     */
    public static void onAdClosedDebounced() {
        long currentTime = System.currentTimeMillis();
        boolean expired = false;
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3000) {
            expired = true;
        }
        if (expired) {
            lastCloseTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdManager.getInstance();
        AdManager.onAdToggle(true);
        resetAd();
    }

    public static void resetAd() {
        onRewardAd(null);
        AdManager.getInstance();
        AdManager.onAdToggle(true);
    }

    public static void closeAds(boolean visibility) {
        closeAdsNow();
        AdManager.getInstance();
        AdManager.onAdToggle(true);
    }

    /**
     * Full call chain: closeAds, closeAdsNow, closeAdsChain, onAdClosed, onAdClosedDebounced,
     * resetAd, onRewardAd, showAdsNow. The feed-ad log line is written only when visibility is
     * true, and AdManager's prepare hook runs last.
     */
    public static void closeAdAndNotify(boolean visibility, boolean reload) {
        closeAds(visibility);
        if (visibility) {
            logFeedAdShown();
        }
        AdManager.getInstance();
        AdManager.onAdPrepare();
    }

    public static void closeAdsNow() {
        closeAdsChain();
    }

    public static void closeAdsChain() {
        onAdClosed();
    }

    public static void reportEvent(String event, int value) {
        new HashMap();
    }

    private String readPhoneState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int permission = ContextCompat.checkSelfPermission(null,
                    "android.permission.READ_PHONE_STATE");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * SHA-1 over the UTF-8 bytes yields 20 bytes. On any failure an empty array is returned, so
     * bytesToHex gives "" and buildUserId returns "".
     */
    private byte[] sha1Bytes(String content) {
        byte[] bytes;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            messageDigest.update(content.getBytes("UTF-8"));
            bytes = messageDigest.digest();
        } catch (Exception ex) {
            return "".getBytes();
        }
        return bytes;
    }

    public static void onSdkNotice(String event) {
        logSdkEvent("");
    }

    private void logLoginSuccess() {
        Log.i(logTag, "login onSuccess ");
        String userId = "";
        Log.i(logTag, userId);
        TextUtils.isEmpty(userId);
    }

    public static void initRoleInfo() {
        HashMap roleInfo = new HashMap();
        roleInfo.put("roleId", "");
        String roleName = "";
        roleInfo.put("roleName", roleName);
        roleInfo.put("roleLevel", roleName);
        roleInfo.put("areaId", roleName);
        roleInfo.put("areaName", roleName);
        roleInfo.put("chapter", roleName);
        roleInfo.put("combatValue", roleName);
        roleInfo.put("pointValue", roleName);
        onSdkNotice(null);
    }

    /**
     * Creates the instance on the first call and runs initSdk on it once; later calls return the
     * same object without reinitializing.
     */
    public static EgretSdk getInstance() {
        if (instance == null) {
            instance = new EgretSdk();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * Returns "" when context is null, key is empty, application info is null, or lookup throws.
     * Otherwise it returns the metadata value as text, or defaultValue when the key is absent or
     * maps to an empty string. For example, an integer entry 123 yields "123".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            ApplicationInfo applicationInfo = null;
            try {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                applicationInfo = packageManager.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object obj = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    // Accepts any non-null value except an empty string; non-string types such as
                    // integers or booleans are converted with String.valueOf.
                    if (obj != null
                            && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                        defaultValue = String.valueOf(obj);
                    }
                    return defaultValue;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }

        }
        return result;
    }

    /**
     * Runs onNewIntentSdk first, which in turn runs onStartSdk and onResumeSdk, so one call
     * appends to info many times. Each branch appends channelId, and Java string concatenation
     * renders a null operand as "null". For example, with info null and channelId "c1", the second
     * branch yields "nullc1".
     */
    public void onCreateSdk(Bundle bundle) {
        onNewIntentSdk(null);
        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
    }

    protected void onNewIntentSdk(Intent intent) {
        onStartSdk();
        onResumeSdk();
        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    protected void onStartSdk() {
        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
    }

    protected void onResumeSdk() {
        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
    }

    /**
     * Applies the same three channelId appends, then appends userId, sdkVersion, deviceName,
     * gameName and extraInfo in that order, each only when non-null.
     */
    protected void appendState() {
        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
        if (userId != null) {
            info = info + userId;
        }
        if (sdkVersion != null) {
            info = info + sdkVersion;
        }
        if (deviceName != null) {
            info = info + deviceName;
        }
        if (gameName != null) {
            info = info + gameName;
        }
        if (extraInfo != null) {
            info = info + extraInfo;
        }
    }

    /**
     * Runs the whole onCreateSdk cascade before its own three appends.
     */
    public void onConfigChanged(Configuration newConfig) {
        onCreateSdk(null);
        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
    }

    /**
     * initSdk runs first so info and AdManager are set up. registerNativeCallbacks then needs
     * player to be non-null and instance to be set, because the callbacks dispatch through
     * instance.
     */
    protected void onCreateActivity(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onStartActivity() {
        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
    }

    /**
     * Order: the event hook, then onStopActivity, then appendState, then two more appends, so a
     * single pause extends info several times.
     */
    protected void onPauseActivity() {
        reportEvent(null, 1);
        onStopActivity();
        appendState();
        if (info != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
    }

    /**
     * Same as appendState except gameName is not appended.
     */
    protected void onStopActivity() {
        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
        if (userId != null) {
            info = info + userId;
        }
        if (sdkVersion != null) {
            info = info + sdkVersion;
        }
        if (deviceName != null) {
            info = info + deviceName;
        }
        if (extraInfo != null) {
            info = info + extraInfo;
        }
    }

    /**
     * readPhoneState returns "" on every path, so the hashed input is the non-empty values of
     * androidId, serial and the dash-free UUID, joined with "|". For example, "abc|XYZ|0123..." is
     * hashed to 40 uppercase hex characters. The result is "" only if every part is empty or
     * hashing fails.
     */
    public String buildUserId(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneState = readPhoneState(context);
        String androidId = readAndroidId(context);
        String serial = readSerial();
        String uuid = buildDeviceUuid();

        String uuidHex = uuid.replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            sb.append(phoneState);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serial != null && serial.length() > 0) {
            sb.append(serial);
            sb.append("|");
        }
        if (uuidHex != null && uuidHex.length() > 0) {
            sb.append(uuidHex);
        }
        if (sb.length() > 0) {
            try {
                byte[] sha1Bytes = sha1Bytes(sb.toString());
                String hexString = bytesToHex(sha1Bytes);
                if (hexString != null) {
                    if (hexString.length() > 0) {
                        return hexString;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    /**
     * AdManager's initSdk runs on every call, while info gets its fixed starting value only when
     * still null, so repeated calls keep the accumulated text.
     */
    public void initSdk() {
        AdManager.getInstance().initSdk();
        if (info == null) {
            info = new String("a100070");
        }
    }
}
