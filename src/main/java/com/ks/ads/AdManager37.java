/*
 * Bridges an Egret native player to JavaScript. It registers handlers on the player's
 * "sendToNative" channel and on its error channels, answers a "userid" request with a SHA-1 hash
 * of device identifiers, and sends many other messages to initContent, which initializes
 * SdkController and seeds the content string. Lifecycle-style methods (handleConfigChange →
 * restoreState → handleIntent → startSession/resumeSession, and destroySession) append token and
 * other fields onto content. The static ad methods form one call chain, closeAds → hideAds →
 * dismissAds → dismissAdsNow → checkCloseThrottle → checkCloseThrottleAndClose → closeBannerAd →
 * checkTapThrottle → showAdsIfReady, and two static timestamps throttle the "adClose" messages
 * sent to JS.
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
 * Held as a process-wide singleton. getInstance creates it lazily, but the callbacks and throttles
 * read the public static instance directly, so it must be set before they run.
 */
public class AdManager37 {
    private static final String LOG_TAG = "a1000100";
    public static AdManager37 instance;
    /**
     * Must be non-null before registerNativeCallbacks or any throttle method runs. Every message
     * to JS goes through it.
     */
    protected NativeBridge player;
    /**
     * Accumulates text. initContent seeds it, then the session methods keep appending token and
     * the other fields to it.
     */
    private String content;
    private String deviceInfo;
    private String extraInfo;
    private String packageName;

    private String channelId;

    private String gameId;

    private String sessionId;

    private String token;
    private long lastRequestTime = 0L;
    private boolean loaded;
    private long lastShowTime = 0L;
    private long lastClickTime = 0L;
    private boolean initialized;
    private boolean enabled;
    /**
     * Shared by checkTapThrottle. Zero means no open has been recorded yet, so the first call
     * passes the 3-second check.
     */
    private static long lastOpenTime;
    /**
     * Shared by checkCloseThrottle and checkCloseThrottleAndClose. Because both read and write it
     * in sequence, the second check sees the timestamp the first one just wrote.
     */
    private static long lastCloseTime;
    private static long lastSyncTime;

    private void registerNativeCallbacks() {
        // Dispatches on the message text. Most checks use equals, but the banner and reward checks
        // use indexOf, so those match anywhere in the string.
        this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {
                Log.d("a1000100", "Get message: " + param);
                // The device key is built with a null context. getPhoneState and getAndroidId then
                // hit a NullPointerException, catch it and return "", so the hash covers only the
                // serial and the generated UUID.
                if (param.equals("userid")) {
                    String deviceKey = AdManager37.this.buildDeviceKey((Context) null);
                    // The hash is sent straight after the "userid" prefix with no separator, and
                    // "ppp" follows as a second message.
                    AdManager37.this.player.callExternalInterface("sendToJS", "userid" + deviceKey);
                    AdManager37.this.player.callExternalInterface("sendToJS", "ppp");
                } else if (param.indexOf("rewardAd") != -1) {
                    param.replace("rewardAd", "");
                    AdManager37.instance.initContent();
                } else if (param.indexOf("a1148") != -1) {
                    param.replace("a1148", "");
                    AdManager37.instance.initContent();
                } else if (param.equals("showFullVideo")) {
                    AdManager37.instance.initContent();
                } else if (param.equals("openCustomAd")) {
                    ;
                } else if (param.equals("closeCustomAd")) {
                    ;
                } else if (param.indexOf("openBanner2") != -1) {
                    param.replace("openBanner2", "");
                    AdManager37.instance.initContent();
                } else if (param.indexOf("openBanner") != -1) {
                    param.replace("openBanner", "");
                    AdManager37.instance.initContent();
                } else if (!param.equals("closeBanner") && !param.equals("openInterAd")) {
                    // Compared with equals, so "openInterAd2" reaches this branch and not the
                    // "openInterAd" one.
                    if (param.equals("openInterAd2")) {
                        AdManager37.onAdClosedHook();
                    } else if (!param.equals("showFullVideo2")) {
                        String message;
                        // initContent seeds content only once, but each of these calls also calls
                        // SdkController.init again.
                        if (param.equals("rewardLoad")) {
                            AdManager37.instance.initContent();
                            AdManager37.instance.initContent();
                            AdManager37.instance.initContent();
                        } else if (param.indexOf("copy") != -1) {
                            param.replace("copy", "");
                        } else {
                            // Only "moreBtn" and "privacy" set message, and those two are logged
                            // at error level below.
                            if (param.equals("moreBtn")) {
                                message = "--oq3ccq25100";
                            } else if (param.equals("privacy")) {
                                message = "--showClDialog";
                            } else {
                                // Any message that matches nothing earlier ends here and returns
                                // silently. A "setGameInfo:" message is parsed as JSON, and a
                                // parse failure is only printed.
                                if (param.indexOf("setGameInfo:") != -1) {
                                    try {
                                        String gameInfo = param.replace("setGameInfo:", "");
                                        new JSONObject(gameInfo);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return;
                            }
                            Log.e("a1000100", message);
                        }
                    } else {
                        AdManager37.instance.initContent();
                    }
                } else {
                    AdManager37.instance.initContent();
                }

            }
        });
        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {

            }
        });
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e("a1000100", "Get @onError: " + s);
            }
        });
        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e("a1000100", "Get @onJSError: " + s);
            }
        });
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 text. On any exception it returns an empty array, and
     * bytesToHex then turns that into "".
     */
    private byte[] sha1Bytes(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(text.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Each byte is masked to 0–255 and padded to two hex digits, then the whole string is
     * upper-cased. Byte -1 becomes "FF" and byte 10 becomes "0A", so a SHA-1 digest gives 40
     * characters.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int digital = bytes[i] & 0xFF;

            String hexstring = Integer.toHexString(digital);
            if (hexstring.length() == 1) {
                builder.append("0");
            }
            builder.append(hexstring);
        }
        String result = builder.toString().toUpperCase(Locale.CHINA);
        return result;
    }

    public static int getCodeVersion() {
        return 10;
    }

    /**
     * Order matters: content is seeded first, then the callbacks are registered on player, which
     * must already be set.
     */
    protected void initialize(Bundle state) {
        initContent();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    /**
     * Runs startSession and resumeSession, then appends token once more per non-null check.
     * Example: content "X", token "T" and sessionId null give "XTTTTTT" after this call.
     */
    protected void handleIntent(Intent intent) {
        startSession();
        resumeSession();
        if (this.content != null) {
            this.content = (this.content + this.token);
        }
        if (this.token != null) {
            this.content = (this.content + this.token);
        }
        if (this.sessionId != null) {
            this.content = (this.content + this.token);
        }
    }

    /**
     * Adds two more appends after handleIntent. handleConfigChange on top of this adds two more,
     * so from content "X" with token "T" and sessionId null it produces "X" followed by ten "T"s.
     */
    public void restoreState(Bundle state) {
        handleIntent((Intent) null);
        if (this.content != null) {
            this.content = (this.content + this.token);
        }
        if (this.token != null) {
            this.content = (this.content + this.token);
        }
        if (this.sessionId != null) {
            this.content = (this.content + this.token);
        }
    }

    public void handleConfigChange(Configuration newConfig) {
        restoreState((Bundle) null);
        if (this.content != null) {
            this.content = (this.content + this.token);
        }
        if (this.token != null) {
            this.content = (this.content + this.token);
        }
        if (this.sessionId != null) {
            this.content = (this.content + this.token);
        }
    }

    public static void initRoleData() {
        //获取角色信息
        reportRoleInfo();
        getCodeVersion();
    }

    /**
     * Each check appends token, not the field it tests. With a null token each append adds the
     * text "null", because Java string concatenation turns null into that text.
     */
    protected void startSession() {
        if (this.content != null) {
            this.content = (this.content + this.token);
        }
        if (this.token != null) {
            this.content = (this.content + this.token);
        }
        if (this.sessionId != null) {
            this.content = (this.content + this.token);
        }
    }

    /**
     * If content is still null, the first append that runs turns it into the text "null" followed
     * by the appended value.
     */
    protected void appendAllFields() {
        if (this.content != null) {
            this.content = (this.content + this.token);
        }
        if (this.token != null) {
            this.content = (this.content + this.token);
        }
        if (this.sessionId != null) {
            this.content = (this.content + this.token);
        }
        if (this.gameId != null) {
            this.content = (this.content + this.gameId);
        }
        if (this.channelId != null) {
            this.content = (this.content + this.channelId);
        }
        if (this.packageName != null) {
            this.content = (this.content + this.packageName);
        }
        if (this.deviceInfo != null) {
            this.content = (this.content + this.deviceInfo);
        }
        if (this.extraInfo != null) {
            this.content = (this.content + this.extraInfo);
        }
    }

    /**
     * Calls releaseResources and then appendAllFields, so every non-null field except deviceInfo
     * is appended twice in one call.
     */
    protected void destroySession() {
        createEmptyMap((String) null, 1);
        releaseResources();
        appendAllFields();
        if (this.content != null) {
            this.content = (this.content + this.token);
        }
        if (this.sessionId != null) {
            this.content = (this.content + this.token);
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void pauseSession() {
        if (this.content != null) {
            this.content = (this.content + this.token);
        }
        if (this.token != null) {
            this.content = (this.content + this.token);
        }
        if (this.sessionId != null) {
            this.content = (this.content + this.token);
        }
    }

    protected void resumeSession() {
        if (this.content != null) {
            this.content = (this.content + this.token);
        }
        if (this.token != null) {
            this.content = (this.content + this.token);
        }
        if (this.sessionId != null) {
            this.content = (this.content + this.token);
        }
    }

    /**
     * Same as appendAllFields except that deviceInfo is not appended.
     */
    protected void releaseResources() {
        if (this.content != null) {
            this.content = (this.content + this.token);
        }
        if (this.token != null) {
            this.content = (this.content + this.token);
        }
        if (this.sessionId != null) {
            this.content = (this.content + this.token);
        }
        if (this.gameId != null) {
            this.content = (this.content + this.gameId);
        }
        if (this.channelId != null) {
            this.content = (this.content + this.channelId);
        }
        if (this.packageName != null) {
            this.content = (this.content + this.packageName);
        }
        if (this.extraInfo != null) {
            this.content = (this.content + this.extraInfo);
        }
    }

    public static void setAdEnabled(boolean enabled) {

    }

    public static void prepareAds(boolean checkFrequency) {
        beforeAdsStart();
    }

    /**
     * Both flags must be true for onAdPrepared to run. showAdsIfReady passes true for both.
     */
    public static void maybeShowInterstitial(boolean adEnabled, boolean forceRefresh) {
        setAdEnabled(adEnabled);
        if (adEnabled && forceRefresh) {
            onAdPrepared();
        }
    }

    /**
     * hideAds runs first and starts the whole close/throttle chain. After it returns, the feed log
     * runs if ignoreFrequency is set, and then SdkController is told an ad is prepared.
     */
    public static void closeAds(boolean ignoreFrequency, boolean forceRefresh) {
        hideAds(ignoreFrequency);
        if (ignoreFrequency) {
            logFeedAdShow();
        }
        SdkController.getInstance().onAdPrepared();
    }

    public static void dismissAdsNow() {
        checkCloseThrottle();
    }

    public static void startAds(boolean checkFrequency) {
        prepareAds(checkFrequency);
    }

    /**
     * Calls SdkController.setAdEnabled(true) after the dismiss chain returns. The throttle steps
     * inside that chain have already made the same call.
     */
    public static void hideAds(boolean ignoreFrequency) {
        dismissAds();
        SdkController.getInstance().setAdEnabled(true);
    }

    public static void dismissAds() {
        dismissAdsNow();
    }

    public static void onAdPrepared() {

    }

    public static void beforeAdsStart() {

    }

    public static void onAdClosedHook() {

    }

    public static void logFeedAdShow() {
        Log.i("a1000100", "展示feed广告---->");
        return;
    }

    public static void reportStatus(String s) {
        new HashMap().put("ss", "1");
    }

    public static String buildTimestampId() {
        // "hh" is the 12-hour clock field. For example, 3 p.m. and 3 a.m. both format as "03".
        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999, and the next line makes it 0..99999. %05d then
        // pads it, so 42 becomes "00042" and the id is always 17 + 5 = 22 characters.
        int randomValue = new SecureRandom().nextInt() % 100000;
        int positiveValue = randomValue < 0 ? -randomValue : randomValue;
        String result = String.format("%s%05d", format.format(new Date()), Integer.valueOf(positiveValue));
        initRoleData();
        getSdkVersion();
        return result;
    }

    /**
     * Any failure, including a null context, is caught and returns "".
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Joins the non-empty phone, Android ID and serial values, each followed by "|", then appends
     * the dash-free UUID and hashes the result. With serial "ABC" and an empty UUID the hashed
     * text is "ABC|". If every part is empty the method returns "" without hashing.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder builderId = new StringBuilder();
        String phone = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNo = getSerialNumber();
        String deviceUuid = getDeviceUuid();
        String deviceUuid2 = deviceUuid.replace("-", "");
        if (phone != null && phone.length() > 0) {
            builderId.append(phone);
            builderId.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            builderId.append(androidId);
            builderId.append("|");
        }
        if (serialNo != null && serialNo.length() > 0) {
            builderId.append(serialNo);
            builderId.append("|");
        }
        if (deviceUuid2 != null && deviceUuid2.length() > 0) {
            builderId.append(deviceUuid2);
        }
        if (builderId.length() > 0) {
            try {
                byte[] sha1 = sha1Bytes(builderId.toString());
                String hash = bytesToHex(sha1);
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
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
     * Builds a map of role fields that are all empty strings, then goes through sendEmptyReport to
     * reportStatus("").
     */
    public static void reportRoleInfo() {
        Map infoMap = new HashMap();
        infoMap.put("roleId", "");
        infoMap.put("roleName", "");
        infoMap.put("roleLevel", "");
        infoMap.put("areaId", "");
        infoMap.put("areaName", "");
        infoMap.put("chapter", "");
        infoMap.put("combatValue", "");
        infoMap.put("pointValue", "");
        sendEmptyReport((String) null);
    }

    public static void sendEmptyReport(String s) {
        reportStatus("");
    }

    public static int getSdkVersion() {
        return 566;
    }

    private String getDeviceUuid() {
        try {
            // The seed is a fixed digit prefix followed by the length mod 10 of each Build field
            // in turn. HARDWARE appears three times and MODEL twice, so the seed has ten digits
            // after the prefix.
            String seed = new StringBuilder().append("3883756").append(Build.BOARD.length() % 10).append(Build.BRAND.length() % 10).append(Build.DEVICE.length() % 10).append(Build.HARDWARE.length() % 10).append(Build.HARDWARE.length() % 10).append(Build.HARDWARE.length() % 10).append(Build.ID.length() % 10).append(Build.MODEL.length() % 10).append(Build.MODEL.length() % 10).append(Build.PRODUCT.length() % 10).append(Build.SERIAL.length() % 10).toString();
            // seed.hashCode() becomes the UUID's high 64 bits and SERIAL's hash its low 64 bits.
            // Each int is widened to long with sign extension. The result has dashes, which
            // buildDeviceKey strips.
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Sends "adClose" to JS when called again within 3 seconds of the last recorded call.
    public static void checkCloseThrottle() {
        long now = System.currentTimeMillis();
        // Passes on the first call ever (timestamp 0) or when more than 3000 ms have elapsed.
        // Exactly 3000 ms still counts as too soon.
        int allowed = ((0 == AdManager37.lastCloseTime || now - AdManager37.lastCloseTime > 3000) ? 1 : 0);
        if (allowed != 0) {
            AdManager37.lastCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        // This re-checks lastCloseTime, which the block above may have just set to now. Example: a
        // first call at t=0 stores t, then the second check sees a gap of about 0 ms and sends
        // "adClose". So every call through here sends at least one "adClose".
        checkCloseThrottleAndClose();
    }

    /**
     * The message argument is not read. The throttle works like the close one but uses
     * lastOpenTime, and it then continues the chain into showAdsIfReady.
     */
    public static void checkTapThrottle(String message) {
        long now = System.currentTimeMillis();
        int allowed = ((0 == AdManager37.lastOpenTime || now - AdManager37.lastOpenTime > 3000) ? 1 : 0);
        if (allowed != 0) {
            AdManager37.lastOpenTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        showAdsIfReady();
    }

    /**
     * Also reached directly, not only through checkCloseThrottle. It continues the chain through
     * closeBannerAd into checkTapThrottle.
     */
    public static void checkCloseThrottleAndClose() {
        long now = System.currentTimeMillis();
        int allowed = ((0 == AdManager37.lastCloseTime || now - AdManager37.lastCloseTime > 3000) ? 1 : 0);
        if (allowed != 0) {
            AdManager37.lastCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        SdkController.getInstance().setAdEnabled(true);
        closeBannerAd();
    }

    public static void closeBannerAd() {
        checkTapThrottle((String) null);
        SdkController.getInstance().setAdEnabled(true);
    }

    public static void onAdShown(String message) {
        return;
    }

    public static void showAdsIfReady() {
        onAdShown((String) null);
        maybeShowInterstitial(true, true);
        onAdClosedHook();
    }

    public static void createEmptyMap(String key, int value) {
        new HashMap();
    }

    /**
     * Both the normal path and the exception path return "", so the phone part never contributes
     * to the device key.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission((Context) null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Creates the instance on the first call and seeds its content. Later calls return the same
     * object.
     */
    public static AdManager37 getInstance() {
        if (AdManager37.instance == null) {
            AdManager37.instance = new AdManager37();
            AdManager37.instance.initContent();
        }
        return AdManager37.instance;
    }

    /**
     * Returns "" when context is null, when metaKey is empty, or when the lookup throws;
     * defaultValue is ignored in those cases. Otherwise a missing key or an empty-string value
     * yields defaultValue, and a non-String value is converted, so an Integer 5 gives "5".
     */
    public static String getMetaDataValue(Context context, String metaKey, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(metaKey)) {
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != applicationInfo) {
                    Object obj = applicationInfo.metaData == null ? null : applicationInfo.metaData.get(metaKey);
                    if (null != obj) {
                        if (!(obj instanceof String) || !((String) obj).isEmpty()) {
                            defaultValue = String.valueOf(obj);
                        }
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

    private void onLoginSuccess() {
        Log.i("a1000100", "login onSuccess ");
        Log.i("a1000100", "");
        TextUtils.isEmpty("");
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Calls SdkController.init on every call, but assigns content only while it is null, so
     * repeated calls keep the existing text.
     */
    public void initContent() {
        SdkController.getInstance().init();
        if (this.content == null) {
            this.content = new String("a1000101");
        }
    }

    public void init() {
    }
}
