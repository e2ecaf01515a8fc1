/*
 * Connects an Egret native player's JavaScript bridge to ad calls and derives a hashed device key.
 * registerNativeCallbacks installs handlers on nativePlayer. The "sendToNative" handler matches
 * message text and either replies with "userid" plus a hex SHA-1 device key, or calls initAds or
 * showInterAd. The static close methods call one another in one long chain, throttled by
 * lastCloseTime and lastRewardTime, sending "adClose" to JS and setting AdManager23's enabled
 * flag. Many instance methods repeatedly append channelId and other fields onto appId.
 */
package com.ks.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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

public class AdBridge4 {
    private static final String TAG = "a100031";
    private boolean bannerShown;
    public static AdBridge4 instance = null;
    /**
     * Close timestamp shared by sendAdCloseThrottled and sendAdCloseAndRefresh; 0 means no close
     * has been recorded yet.
     */
    private static long lastCloseTime = 0;
    private static long lastHandleTime = 0;
    private boolean m_bGuest;
    private String sdkVersion;
    private String extraInfo;
    private String gameId;
    private String accountName;
    /**
     * Used without a null check by registerNativeCallbacks and by the close methods when they send
     * "adClose", so it must be set before either runs.
     */
    protected NativeBridge nativePlayer;
    private String appId;
    private String channelId;
    private long elapsedTime = 0;
    private String deviceToken;
    private String userName;
    private boolean adEnabled;
    private long lastAdTime = 0;
    /**
     * Separate timestamp read and written only by sendAdCloseWithTag, so its 3000 ms window runs
     * independently of lastCloseTime.
     */
    private static long lastRewardTime = 0;
    private long lastLoadTime = 0;

    /**
     * Masks each byte with 0xFF so negative bytes do not sign-extend, and pads single digits with
     * a zero. Example: 0x0A gives "a", padded to "0a"; -1 gives "ff". Output is two characters per
     * byte, uppercased.
     */
    private String toHexString(byte[] data) {
        StringBuilder hexString = new StringBuilder();
        String shex;

        for (int i = 0; i < data.length; i++) {
            shex = Integer.toHexString(data[i] & 0xFF);
            if (shex.length() == 1) hexString.append("0");
            hexString.append(shex);
        }

        return hexString.toString().
                toUpperCase(Locale.CHINA);

    }

    public static int getMinVersion() {
        return 10;
    }

    /**
     * Turns the length of each Build string, mod 10, into one decimal digit and appends the eleven
     * digits to a fixed prefix. HARDWARE supplies three digits and MODEL two. Example: a BOARD of
     * length 7 adds "7". Any exception, such as a null Build field, yields "".
     */
    private String getDeviceUuid() {
        try {
            int len1 = android.os.Build.BOARD.length() % 10;
            int len2 = android.os.Build.BRAND.length() % 10;
            int len3 = android.os.Build.DEVICE.length() % 10;
            int len4 = android.os.Build.HARDWARE.length() % 10;
            int len5 = android.os.Build.HARDWARE.length() % 10;
            int len6 = android.os.Build.HARDWARE.length() % 10;
            int len7 = android.os.Build.ID.length() % 10;
            int len8 = android.os.Build.MODEL.length() % 10;
            int len9 = android.os.Build.MODEL.length() % 10;
            int len10 = android.os.Build.PRODUCT.length() % 10;
            int len11 = android.os.Build.SERIAL.length() % 10;
            String uniqueID = "3883756" + len1 + len2 + len3 + len4 + len5 + len6 + len7 + len8 + len9 + len10 + len11;
            // Each int hashCode widens to a long with sign extension. toString gives the
            // hyphenated 36-character form, and buildDeviceKey strips the hyphens from it.
            UUID uuidd = new UUID(uniqueID.hashCode(), android.os.Build.SERIAL.hashCode());
            return uuidd.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void trackEvent(String name) {
        Map params = new HashMap();
        params.put("ss", "1");
    }

    /**
     * resetAd runs only when both flags are true; loadAds passes (true, true).
     */
    public static void refreshAd(boolean skipCheck, boolean resetstate) {
        handleAdFlag(skipCheck);
        if (skipCheck && resetstate) {
            resetAd();
        }
    }


    /**
     * The status argument is not read; this always goes to clearAd.
     */
    public static void hideAd(boolean status) {
        clearAd();
    }

    public static void toggleAd(boolean status) {
        hideAd(status);
    }

    private String getSerialNumber() {
        String serial = null;
        try {
            serial = android.os.Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            serial = "";
        }
        return serial;
    }

    public static void showFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void prepareRoleData() {
        reportRoleInfo();
        getMinVersion();
    }

    /**
     * Builds a 17-digit timestamp (hh is the 01-12 clock hour) followed by a 5-digit random part,
     * 22 characters in all. Example: nextInt() of -1234567 % 100000 gives -34567, which is flipped
     * to 34567. Any remainder has a magnitude below 100000, so negation cannot overflow.
     */
    public static String createOrderId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = new SecureRandom().nextInt() % 100000;
        if (random < 0) random = -random;
        String orderId = String.format("%s%05d", format.format(new Date()), random);
        // The results of these two calls are discarded and do not affect the returned id.
        prepareRoleData();
        getBuildNumber();
        return orderId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void handleAdFlag(boolean skipCheck) {
    }

    /**
     * Registers four named handlers on nativePlayer, so nativePlayer must already be set; onCreate
     * calls this after initAds.
     */
    private void registerNativeCallbacks() {
        nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() { // from class: com.ks.ads.AdBridge4.1
            @Override // org.egret.runtime.launcherInterface.INativePlayer.INativeInterface
            public void callback(String message) {
                Log.d(AdBridge4.TAG, "Get message: " + message);
                // Passes a null context. getAndroidId and getPhoneState then catch the resulting
                // exception and return "", so the key comes only from the serial number and the
                // UUID. Two messages follow: the key with a "userid" prefix, then "ppp".
                if (message.equals("userid")) {
                    String userId = AdBridge4.this.buildDeviceKey(null);
                    AdBridge4.this.nativePlayer.callExternalInterface("sendToJS", "userid" + userId);
                    AdBridge4.this.nativePlayer.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    AdBridge4.instance.initAds();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    AdBridge4.instance.initAds();
                } else if (message.equals("showFullVideo")) {
                    AdBridge4.instance.initAds();
                } else {
                    // These two exact messages return with no action.
                    if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                        return;
                    }
                    // Messages containing openBanner2 or openBanner, and the exact closeBanner and
                    // openInterAd, do nothing here and fall through to the final initAds.
                    if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                    } else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                    } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    } else {
                        // showInterAd is called, and the early return skips the final initAds.
                        if (message.equals("openInterAd2")) {
                            AdBridge4.instance.showInterAd();
                            return;
                        }
                        // showFullVideo2 skips this block and reaches the final initAds.
                        // rewardLoad calls initAds twice here and once more at the end, three
                        // times in total.
                        if (!message.equals("showFullVideo2")) {
                            if (message.equals("rewardLoad")) {
                                AdBridge4.instance.initAds();
                                AdBridge4.instance.initAds();
                            } else if (message.indexOf("copy") != -1) {
                                message.replace("copy", "");
                                return;
                            } else if (message.equals("moreBtn")) {
                                Log.e(AdBridge4.TAG, "--oq3ccq2531");
                                return;
                            } else if (message.equals("privacy")) {
                                Log.e(AdBridge4.TAG, "--showClDialog");
                                return;
                            } else if (message.indexOf("setGameInfo:") != -1) {
                                try {
                                    String msg = message.replace("setGameInfo:", "");
                                    new JSONObject(msg);
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            } else {
                                // Any message not matched above is ignored.
                                return;
                            }
                        }
                    }
                    // Reached for showFullVideo, the banner messages, closeBanner, openInterAd,
                    // showFullVideo2 and rewardLoad.
                    AdBridge4.instance.initAds();
                }
            }
        });
        nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() { // from class: com.ks.ads.AdBridge4.2
            @Override // org.egret.runtime.launcherInterface.INativePlayer.INativeInterface
            public void callback(String message) {
            }
        });
        nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() { // from class: com.ks.ads.AdBridge4.3
            @Override // org.egret.runtime.launcherInterface.INativePlayer.INativeInterface
            public void callback(String message) {
                Log.e(AdBridge4.TAG, "Get @onError: " + message);
            }
        });
        nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() { // from class: com.ks.ads.AdBridge4.4
            @Override // org.egret.runtime.launcherInterface.INativePlayer.INativeInterface
            public void callback(String message) {
                Log.e(AdBridge4.TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void resetAd() {
    }

    public static void clearAd() {
    }

    public static void showInterAd() {
    }

    /**
     * Starts a chain: notifyAdClosed, onAdClick, sendAdClose, sendAdCloseThrottled,
     * sendAdCloseAndRefresh, refreshAds, sendAdCloseWithTag, loadAds. loadAds then runs onAdEvent,
     * refreshAd(true, true) and showInterAd. On the way back, setAdEnabled(true) is called three
     * times. showFeedAd and onAdCompleted run last.
     */
    public static void closeAd(boolean ignoreFrequency, boolean forceRefresh) {
        notifyAdClosed(ignoreFrequency);
        if (ignoreFrequency) {
            showFeedAd();
        }
        AdManager23.getInstance().onAdCompleted();
    }

    public static void notifyAdClosed(boolean isExit) {
        onAdClick();
        AdManager23.getInstance().setAdEnabled(true);
    }

    public static void onAdClick() {
        sendAdClose();
    }

    public static void sendAdClose() {
        sendAdCloseThrottled();
    }

    /**
     * The first call, or any call more than 3000 ms after the last mark, records the time and
     * sends nothing. A call within the window sends "adClose" and leaves the time unchanged.
     * Example: on the first closeAd this sets lastCloseTime, and sendAdCloseAndRefresh runs about
     * 0 ms later and sends one "adClose". A second closeAd within 3000 ms sends three: one here,
     * one in sendAdCloseAndRefresh and one in sendAdCloseWithTag.
     */
    public static void sendAdCloseThrottled() {
        long now = System.currentTimeMillis();
        boolean expired = (0 == lastCloseTime) || now - lastCloseTime > 3000;
        if (expired) {
            lastCloseTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        sendAdCloseAndRefresh();
    }

    public static void sendAdCloseAndRefresh() {
        long now = System.currentTimeMillis();
        boolean expired = (0 == lastCloseTime) || now - lastCloseTime > 3000;
        if (expired) {
            lastCloseTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        AdManager23.getInstance().setAdEnabled(true);
        refreshAds();
    }

    public static void refreshAds() {
        sendAdCloseWithTag(null);
        AdManager23.getInstance().setAdEnabled(true);
    }

    /**
     * tag is not read. The throttle logic matches sendAdCloseThrottled but uses lastRewardTime, so
     * the first call in a fresh 3000 ms window sends nothing here.
     */
    public static void sendAdCloseWithTag(String tag) {
        long now = System.currentTimeMillis();
        boolean expired = (0 == lastRewardTime) || now - lastRewardTime > 3000;
        if (expired) {
            lastRewardTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        loadAds();
    }

    public static void onAdEvent(String eventId) {
    }

    public static void loadAds() {
        onAdEvent(null);
        refreshAd(true, true);
        showInterAd();
    }

    public static void createParamMap(String k, int v) {
        Map<String, String> paramMap = new HashMap();
    }


    /**
     * Reads the "android_id" secure setting. A null context, or any other exception, gives "".
     * buildDeviceKey also checks for null.
     */
    private String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            androidId = "";
        }
        return androidId;
    }


    /**
     * deviceId is only ever assigned "", so this always returns "" and buildDeviceKey never adds a
     * phone segment.
     */
    private String getPhoneState(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * 获取AdBridge4实例
     *
     * @return ADBridge实例
     */
    public static AdBridge4 getInstance() {
        // On first creation initAds runs once, so appId gets its default and AdManager23's initSdk
        // is called before the instance is returned.
        if (instance == null) {
            instance = new AdBridge4();
            instance.initAds();
        }
        return instance;
    }

    /**
     * Returns "" for a null context or an empty key, and also when the package lookup throws.
     * Otherwise it returns defValue, unless the metadata holds a non-empty value for the key.
     * Example: an integer 5 becomes "5", while an empty string keeps defValue.
     */
    public static String getMetaData(Context ctx, String key, String defValue) {
        String metaStr = "";
        if (ctx == null || TextUtils.isEmpty(key)) {
            return metaStr;
        }
        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            String value = defValue;
            if (appInfo != null) {
                Object meta = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (meta != null) {
                    boolean isEmpty = false;
                    if ((meta instanceof String) && ((String) meta).isEmpty()) {
                        isEmpty = true;
                    }
                    if (!isEmpty) {
                        value = String.valueOf(meta);
                    }
                }
            } else {
                value = "";
            }
            metaStr = value;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return metaStr;
    }

    /**
     * ch is an empty literal, so strBaseStation stays "" and an empty line is logged.
     */
    private void logLogin() {
        Log.i(TAG, "login onSuccess ");
        String strBaseStation = "";
        String ch = "";
        if (!TextUtils.isEmpty(ch)) {
            strBaseStation = ch;
        }
        Log.i(TAG, strBaseStation);
    }

    public static void reportEvent(String param) {
        trackEvent("");
    }

    /**
     * A SHA-1 digest gives 20 bytes, which toHexString turns into 40 characters. Any exception,
     * including an unsupported encoding or algorithm, falls through to the empty-string bytes.
     */
    private byte[] sha1Bytes(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
        }
        return "".getBytes();
    }

    /**
     * Fills a map with empty role fields, then calls reportEvent(null), which leads to
     * trackEvent("").
     */
    public static void reportRoleInfo() {
        Map<String, String> values = new HashMap<>();
        values.put("roleId", "");
        values.put("roleName", "");
        values.put("roleLevel", "");
        values.put("areaId", "");
        values.put("areaName", "");
        values.put("chapter", "");
        values.put("combatValue", "");
        values.put("pointValue", "");
        reportEvent(null);
    }

    /**
     * Each non-null field appends to appId. A null appId concatenates as the text "null". Example:
     * appId "a", channelId "c", gameId set gives "ac", then "acc", then "accc", because the gameId
     * check also appends channelId.
     */
    protected void buildText() {
        if (this.appId != null) {
            this.appId += this.channelId;
        }
        if (this.channelId != null) {
            this.appId += this.channelId;
        }
        if (this.gameId != null) {
            this.appId += this.channelId;
        }
        if (this.sdkVersion != null) {
            this.appId += this.sdkVersion;
        }
        if (this.deviceToken != null) {
            this.appId += this.deviceToken;
        }
        if (this.accountName != null) {
            this.appId += this.accountName;
        }
        if (this.extraInfo != null) {
            this.appId += this.extraInfo;
        }
        if (this.userName != null) {
            this.appId += this.userName;
        }
    }

    /**
     * Through onResume, onPause and onStop, one call appends channelId up to eight times. Example:
     * appId "a", channelId "c", gameId null gives "a" followed by eight c's.
     */
    public void onRestoreState(Bundle savedInstanceState) {
        onResume(null);
        if (this.appId != null) {
            this.appId += this.channelId;
        }
        if (this.channelId != null) {
            this.appId += this.channelId;
        }
        if (this.gameId != null) {
            this.appId += this.channelId;
        }
    }

    protected void onResume(Intent intent) {
        onPause();
        onStop();
        if (this.appId != null) {
            this.appId += this.channelId;
        }
        if (this.channelId != null) {
            this.appId += this.channelId;
        }
        if (this.gameId != null) {
            this.appId += this.channelId;
        }
    }

    protected void onPause() {
        if (this.appId != null) {
            this.appId += this.channelId;
        }
        if (this.channelId != null) {
            this.appId += this.channelId;
        }
        if (this.gameId != null) {
            this.appId += this.channelId;
        }
    }

    protected void onStop() {
        if (this.appId != null) {
            this.appId += this.channelId;
        }
        if (this.channelId != null) {
            this.appId += this.channelId;
        }
        if (this.gameId != null) {
            this.appId += this.channelId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Joins the non-empty phone state, Android id and serial with "|", then appends the
     * hyphen-free UUID. It returns the uppercase hex SHA-1 of that text, or "" when nothing was
     * collected. Example with a null context: the text is serial + "|" + 32 hex digits, hashed to
     * 40 hex characters.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        String deviceId = getDeviceUuid().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            sb.append(phoneState);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            sb.append(serialNumber);
            sb.append("|");
        }
        if (deviceId != null && deviceId.length() > 0) {
            sb.append(deviceId);
        }
        if (sb.length() > 0) {
            try {
                String result = toHexString(sha1Bytes(sb.toString()));
                if (result != null && result.length() > 0) {
                    return result;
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
     * initSdk runs on every call. The default appId is set only while appId is null, so repeated
     * calls from the JS handlers do not reset the text accumulated in appId.
     */
    public void initAds() {
        AdManager23.getInstance().initSdk();
        if (appId == null) {
            appId = new String("a100032");
        }
    }


    /**
     * Calls onRestoreState first, then appends again. Example: with appId "a", channelId "c" and
     * gameId null, this adds ten c's per call.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onRestoreState(null);
        if (this.appId != null) {
            this.appId += this.channelId;
        }
        if (this.channelId != null) {
            this.appId += this.channelId;
        }
        if (this.gameId != null) {
            this.appId += this.channelId;
        }
    }

    /**
     * Order matters: initAds sets appId before the JS handlers are registered, and handler
     * registration needs nativePlayer.
     */
    protected void onCreate(Bundle savedInstanceState) {
        initAds();
        registerNativeCallbacks();
        logLogin();
    }

    protected void onStart() {
        if (this.appId != null) {
            this.appId += this.channelId;
        }
        if (this.channelId != null) {
            this.appId += this.channelId;
        }
        if (this.gameId != null) {
            this.appId += this.channelId;
        }
    }

    /**
     * Runs refreshState, then buildText, then two more appends. appId grows with every field
     * several times over during teardown.
     */
    protected void onDestroy() {
        createParamMap(null, 1);
        refreshState();
        buildText();
        if (this.appId != null) {
            this.appId += this.channelId;
        }
        if (this.gameId != null) {
            this.appId += this.channelId;
        }
    }

    /**
     * Same appends as buildText, except extraInfo is not added.
     */
    protected void refreshState() {
        if (this.appId != null) {
            this.appId += this.channelId;
        }
        if (this.channelId != null) {
            this.appId += this.channelId;
        }
        if (this.gameId != null) {
            this.appId += this.channelId;
        }
        if (this.sdkVersion != null) {
            this.appId += this.sdkVersion;
        }
        if (this.deviceToken != null) {
            this.appId += this.deviceToken;
        }
        if (this.accountName != null) {
            this.appId += this.accountName;
        }
        if (this.userName != null) {
            this.appId += this.userName;
        }
    }
}
