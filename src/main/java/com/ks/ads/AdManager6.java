/*
 * Connects an Egret native player to ad handling and a device-derived user ID.
 * registerNativeCallbacks listens on the bridge's "sendToNative" channel and sends most ad
 * messages to initSdk, which initializes GameAdManager2 and seeds result. A chain of static
 * methods runs closeAdSession → dismissAds → dismissAllAds → onAdClosed → onAdDismissed →
 * onBannerClosed → throttleAdClose → refreshAdStatus. Along the way it re-enables ads and
 * throttles "adClose" messages to JS using shared static timestamps. buildDeviceHash turns device
 * identifiers into a SHA-1 hex ID that is answered on "userid", while the lifecycle methods keep
 * appending field values onto result. bridge must be non-null, and the close chain also needs the
 * static instance set, since both are dereferenced.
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

public class AdManager6 {
    private static final String TAG = "a1000134";

    private String appId;
    private String gameId;
    private String token;
    private String channel;
    private String clientInfo;
    private String deviceId;
    private String userId;
    /**
     * Starts null and is set once by initSdk; lifecycle methods then only append to it. Java
     * concatenation writes a null operand as the text "null", so an append while result or a field
     * is null adds those four characters.
     */
    private String result;
    private boolean loaded;
    private boolean paused;
    @SuppressWarnings("unused")
    private boolean adsEnabled;
    /**
     * Used by registerNativeCallbacks and, through instance, by the static close chain, so it must
     * be assigned before either runs.
     */
    protected NativeBridge bridge;
    private long startTime = 0;
    private long lastPauseTime = 0;
    private long lastResumeTime = 0;
    /**
     * Created lazily by getInstance; the static close methods reach the bridge through it.
     */
    public static AdManager6 instance;
    /**
     * Shared by onAdClosed and onAdDismissed; 0 means no close has been recorded yet.
     */
    private static long lastCloseTime;
    private static long lastRewardTime;
    /**
     * Used only by throttleAdClose, so its three-second window is separate from lastCloseTime.
     */
    private static long lastInterstitialTime;

    /**
     * Masking with 255 maps each signed byte to 0..255, and single-digit values get a leading
     * zero, so every byte becomes exactly two characters: -1 gives "ff" → "FF", and 10 gives "a" →
     * "0A". A 20-byte SHA-1 digest therefore becomes 40 characters, and an empty array becomes "".
     */
    private String toHex(byte[] input) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length; i++) {
            String hex = Integer.toHexString(input[i] & 255);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static int getMinVersion() {
        return 10;
    }

    /**
     * Yields the same UUID on every call for a given device build, since it depends only on Build
     * fields; any exception gives "".
     */
    private String getDeviceUuid() {
        try {
            int b = Build.BOARD.length() % 10;
            int b1 = Build.BRAND.length() % 10;
            int b2 = Build.DEVICE.length() % 10;
            int b3 = Build.HARDWARE.length() % 10;
            int b4 = Build.HARDWARE.length() % 10;
            int b5 = Build.HARDWARE.length() % 10;
            int b6 = Build.ID.length() % 10;
            int b7 = Build.MODEL.length() % 10;
            int b8 = Build.MODEL.length() % 10;
            int b9 = Build.PRODUCT.length() % 10;
            int b10 = Build.SERIAL.length() % 10;

            // Each Build field contributes one digit, its length mod 10, and HARDWARE and MODEL
            // are counted more than once. A MODEL of length 17, for example, adds the digit 7
            // twice, so the string is always the fixed prefix plus eleven digits.
            String m_szLongID = "3883756" + b + b1 + b2 + b3 + b4 + b5 + b6 + b7 + b8 + b9 + b10;
            // Both int hash codes are widened to long, so a negative hash sign-extends and fills
            // the upper 32 bits of its half with ones.
            String uuid = new UUID(m_szLongID.hashCode(), Build.SERIAL.hashCode()).toString();

            return uuid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logEvent(String eventName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ss", "1");
    }

    /**
     * notifyStateChanged always runs first, and onVideoAdReady follows only when both flags are
     * true.
     */
    public static void reloadAd(boolean earn, boolean success) {
        notifyStateChanged(earn);
        if (earn && success) {
            onVideoAdReady();
        }
    }

    public static void onVideoAdReady() {
    }

    public static void notifyStateChanged(boolean earn) {
    }

    public static void restartAd(boolean onlyReload) {
        onBannerReady();
    }

    public static void onBannerReady() {
    }

    public static void resetAd(boolean earn) {
        restartAd(earn);

    }

    /**
     * If reading Build.SERIAL throws, the caught exception leaves the result as "".
     */
    private String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes. Any failure returns an empty array instead of
     * throwing, which toHex turns into "".
     */
    private byte[] sha1(String input) {
        MessageDigest digest;
        byte[] bytes;
        try {
            digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(input.getBytes("UTF-8"));
            bytes = digest.digest();
        } catch (Exception e) {
            bytes = "".getBytes();
        }
        return bytes;
    }

    /**
     * Calls initSdk, then registers the bridge channels, then logs the login.
     */
    protected void onCreateGame(Bundle savedInstanceState) {
        this.initSdk();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    private void registerNativeCallbacks() {
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(AdManager6.TAG, "Get message: " + message);
                // This exact match replies with two sendToJS messages, "userid" plus the device
                // hash and then "ppp". The null context makes getImei and getAndroidId catch an
                // exception and return "", so the hash comes from the serial and the Build-derived
                // UUID.
                if (message.equals("userid")) {
                    String deviceid = buildDeviceHash(null);
                    bridge.callExternalInterface("sendToJS", "userid" + deviceid);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else {
                    // The branches mix substring tests (indexOf) with exact tests (equals) and are
                    // checked in order, so the first match wins.
                    if (message.indexOf("rewardAd") != -1) {
                        message.replace("rewardAd", "");
                        AdManager6.instance.initSdk();
                    } else if (message.indexOf("a1148") != -1) {
                        message.replace("a1148", "");
                        AdManager6.instance.initSdk();
                    } else if (message.equals("showFullVideo")) {
                        AdManager6.instance.initSdk();
                    } else if (message.equals("openCustomAd")) {

                    } else if (message.equals("closeCustomAd")) {

                    } else if (message.indexOf("openBanner2") != -1) {
                        // This test must stay ahead of the "openBanner" test, because any message
                        // containing "openBanner2" also contains "openBanner" and would otherwise
                        // take that branch.
                        message.replace("openBanner2", "");
                        AdManager6.instance.initSdk();
                    } else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                        AdManager6.instance.initSdk();
                    } else if (message.equals("closeBanner")) {
                        AdManager6.instance.initSdk();
                    } else if (message.equals("openInterAd")) {
                        AdManager6.instance.initSdk();
                    } else if (message.equals("openInterAd2")) {
                        // Unlike the other ad messages, this one skips initSdk and goes through
                        // the static inter-ad hook.
                        AdManager6.onInterAdShown();
                    } else if (message.equals("showFullVideo2")) {
                        AdManager6.instance.initSdk();
                    } else if (message.equals("rewardLoad")) {
                        // Each call invokes GameAdManager2.init, but result is seeded only on the
                        // first call while it is still null.
                        AdManager6.instance.initSdk();
                        AdManager6.instance.initSdk();
                        AdManager6.instance.initSdk();
                    } else if (message.indexOf("copy") != -1) {
                        message.replace("copy", "");
                    } else if (message.equals("moreBtn")) {
                        Log.e(TAG, "--oq3ccq25134");
                    } else if (message.equals("privacy")) {
                        Log.e(TAG, "--showClDialog");
                    } else if (message.indexOf("setGameInfo:") != -1) {
                        try {
                            // Removes every occurrence of the prefix before parsing. Malformed
                            // JSON is caught and printed, so the callback never throws for it.
                            String jsonStr = message.replace("setGameInfo:", "");
                            new JSONObject(jsonStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });

        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void logLoginSuccess() {
        String strId = "";

        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty(strId);
    }

    public static void reportEvent(String eventName) {
        logEvent("");
    }

    /**
     * Fills a map of role fields with empty values, then passes only null on to reportEvent, which
     * in turn calls logEvent with "".
     */
    public static void submitRoleInfo() {
        Map<String, String> rolemMap = new HashMap<String, String>();
        rolemMap.put("roleId", "");
        rolemMap.put("roleName", "");
        rolemMap.put("roleLevel", "");
        rolemMap.put("areaId", "");
        rolemMap.put("areaName", "");
        rolemMap.put("chapter", "");
        rolemMap.put("combatValue", "");
        rolemMap.put("pointValue", "");

        reportEvent(null);
    }

    public static void prepareRoleInfo() {
        submitRoleInfo();
        getMinVersion();
    }

    /**
     * The id is 17 timestamp characters (hh is the 12-hour field) plus 5 random digits. For
     * nextInt 42, the remainder 42 pads to "00042"; for -1234567, the remainder -34567 flips to
     * "34567". Negating never overflows because any remainder mod 100000 has magnitude below
     * 100000.
     */
    public static String createOrderId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = new SecureRandom().nextInt() % 100000;
        int positive = random < 0 ? -random : random;
        String orderId = String.format("%s%05d", format.format(new Date()), Integer.valueOf(positive));
        // These calls run for their side effects only; their results are not folded into the id.
        prepareRoleInfo();
        getSdkCode();
        return orderId;
    }

    public static int getSdkCode() {
        return 566;
    }

    /**
     * The full close chain runs before the optional feed log and before GameAdManager2 is told an
     * ad is ready.
     */
    public static void showAdAndTrack(boolean isFlow, boolean result) {
        closeAdSession(isFlow);
        if (isFlow) {
            logFeedAdShow();
        }
        GameAdManager2.getInstance().onAdReady();
    }

    /**
     * GameAdManager2.setAdEnabled(true) is reached three times per call: in onAdDismissed, in
     * onBannerClosed, and here.
     */
    public static void closeAdSession(boolean onlyResetAdStatus) {
        dismissAds();
        GameAdManager2.getInstance().setAdEnabled(true);
    }

    public static void logFeedAdShow() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void dismissAds() {
        dismissAllAds();
    }

    public static void dismissAllAds() {
        onAdClosed();
    }

    /**
     * On a first pass, lastCloseTime is 0, so this method records the current time and sends
     * nothing. onAdDismissed then runs moments later against the same timestamp and sends
     * "adClose", so one chain pass normally forwards a single close.
     */
    public static void onAdClosed() {
        Long currentTime = System.currentTimeMillis();
        boolean flag = false;
        // A gap of exactly 3000 ms still counts as a repeat; only a gap above 3000 re-arms the
        // timer.
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3 * 1000) {
            flag = true;
        }

        // only a repeated close within three seconds is forwarded to JS
        if (flag) {
            lastCloseTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        onAdDismissed();
    }

    /**
     * Runs the same three-second check as onAdClosed against the shared lastCloseTime, so its
     * behavior depends on whether onAdClosed just updated it.
     */
    public static void onAdDismissed() {
        Long currentTime = System.currentTimeMillis();
        boolean flag = false;
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3 * 1000) {
            flag = true;
        }

        if (flag) {
            lastCloseTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        GameAdManager2.getInstance().setAdEnabled(true);
        onBannerClosed();
    }

    public static void onBannerClosed() {
        throttleAdClose(null);
        GameAdManager2.getInstance().setAdEnabled(true);
    }

    /**
     * message is not read here. The window uses lastInterstitialTime, so the first call in any
     * 3000 ms span records the time and a later call within the span sends "adClose".
     */
    public static void throttleAdClose(String message) {
        Long currentTime = System.currentTimeMillis();
        boolean flag = false;
        if (0 == lastInterstitialTime || currentTime - lastInterstitialTime > 3 * 1000) {
            flag = true;
        }

        if (flag) {
            lastInterstitialTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        refreshAdStatus();
    }

    public static void onInterAdShown() {
    }

    /**
     * onAdEvent and reloadAd run before onInterAdShown, and reloadAd(true, true) also reaches
     * onVideoAdReady.
     */
    public static void refreshAdStatus() {
        onAdEvent(null);

        reloadAd(true, true);

        onInterAdShown();
    }

    public static void onAdEvent(String event) {
    }

    public static void recordAdRequest(String adId, int type) {
        new HashMap<String, String>();
    }

    /**
     * A null context or a settings failure is caught and yields "".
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
     * imeiStr stays "", so this method contributes no IMEI segment to buildDeviceHash.
     */
    private String getImei(Context context) {
        String imeiStr = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imeiStr;
    }

    /**
     * Creates the instance and runs initSdk only on the first call, but does not assign bridge.
     */
    public static AdManager6 getInstance() {
        if (instance == null) {
            (instance = new AdManager6()).initSdk();
        }
        return instance;
    }

    /**
     * Returns "" when context is null, key is empty, or the lookup throws. Otherwise it returns
     * the metadata value as text, or defaultValue when the key is absent or maps to "". An integer
     * entry 5 gives "5", and a missing key gives defaultValue.
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object metaValue = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    if (metaValue != null && (!(metaValue instanceof String) || !((String) metaValue).isEmpty())) {
                        defaultValue = String.valueOf(metaValue);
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

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Every call reaches GameAdManager2.init. The null check keeps later calls from wiping what
     * lifecycle methods appended to result.
     */
    public void initSdk() {
        GameAdManager2.getInstance().init();
        if (result == null) {
            result = "a1000135";
        }
    }

    /**
     * Non-empty parts are joined in a fixed order (IMEI, Android ID, serial, dashless UUID), with
     * "|" after each of the first three. With serial "S1" and UUID "ab12…", the input is
     * "S1|ab12…", which hashes to 40 uppercase hex characters. If every part is empty, it returns
     * "".
     */
    public String buildDeviceHash(Context context) {
        boolean isUseable = false;
        String dataId = "";
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid().replace("-", "");
        StringBuilder sb = new StringBuilder();
        if (null != imei && imei.length() > 0) {
            isUseable = true;
            sb.append(imei);
            sb.append("|");
        }
        if (null != androidId && androidId.length() > 0) {
            isUseable = true;
            sb.append(androidId);
            sb.append("|");
        }
        if (null != serial && serial.length() > 0) {
            isUseable = true;
            sb.append(serial);
            sb.append("|");
        }
        if (null != uuid && uuid.length() > 0) {
            isUseable = true;
            sb.append(uuid);
        }

        if (isUseable) {
            try {
                String dataString = sb.toString();
                dataId = toHex(sha1(dataString));
                // dataId is empty here only when sha1 failed and gave no bytes.
                if (null != dataId && dataId.length() > 0) {
                    return dataId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return dataId;
    }

    // lifecycle begin

    public void onCreate(Bundle savedInstanceState) {
        // onNewIntent runs onStart and onResume first. With result "R", appId "X" and channel
        // null, this whole call ends with R followed by eight X characters.
        onNewIntent(null);
        if (result != null) {
            result += appId;
        }
        if (appId != null) {
            result += appId;
        }
        if (channel != null) {
            result += appId;
        }
    }

    /**
     * Runs recordAdRequest, then onStop, then appendBuildInfo, so the field values get appended
     * twice before this method's own appends.
     */
    protected void onDestroy() {
        recordAdRequest(null, 1);
        onStop();
        appendBuildInfo();

        if (result != null) {
            result += appId;
        }
        if (channel != null) {
            result += appId;
        }
    }

    /**
     * The appId appends come first, then gameId, userId, token and deviceId, each only when
     * non-null.
     */
    protected void onStop() {
        if (result != null) {
            result += appId;
        }
        if (appId != null) {
            result += appId;
        }
        if (channel != null) {
            result += appId;
        }
        if (gameId != null) {
            result += gameId;
        }
        if (userId != null) {
            result += userId;
        }
        if (token != null) {
            result += token;
        }
        if (deviceId != null) {
            result += deviceId;
        }
    }

    /**
     * Re-runs the full onCreate chain, so each configuration change grows result again.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (result != null) {
            result += appId;
        }
        if (appId != null) {
            result += appId;
        }
        if (channel != null) {
            result += appId;
        }
    }

    /**
     * Appends the same fields as onStop in the same order, plus clientInfo between token and
     * deviceId.
     */
    protected void appendBuildInfo() {
        if (result != null) {
            result += appId;
        }
        if (appId != null) {
            result += appId;
        }
        if (channel != null) {
            result += appId;
        }
        if (gameId != null) {
            result += gameId;
        }
        if (userId != null) {
            result += userId;
        }
        if (token != null) {
            result += token;
        }
        if (clientInfo != null) {
            result += clientInfo;
        }
        if (deviceId != null) {
            result += deviceId;
        }
    }

    // android's lifecycle methods
    protected void onStart() {
        if (result != null) {
            result += appId;
        }
        if (appId != null) {
            result += appId;
        }
        if (channel != null) {
            result += appId;
        }
    }

    protected void onResume() {
        if (result != null) {
            result += appId;
        }
        if (appId != null) {
            result += appId;
        }
        if (channel != null) {
            result += appId;
        }
    }

    protected void onPause() {
        if (result != null) {
            result += appId;
        }
        if (appId != null) {
            result += appId;
        }
        if (channel != null) {
            result += appId;
        }
    }

    /**
     * onStart runs before onResume; this method's own appends come after both.
     */
    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();

        if (result != null) {
            result += appId;
        }
        if (appId != null) {
            result += appId;
        }
        if (channel != null) {
            result += appId;
        }
    }

    // lifecycle end
}
