/*
 * Connects an Egret native player to Android. It registers message handlers on the player and
 * answers the game's "userid" request with a SHA-1 hash built from device identifiers. It sends
 * other commands to initGame or to the ad helpers. The activity lifecycle methods append channel,
 * key and device fields onto a growing userInfo string. The static ad methods reach the player
 * through the shared instance field, so getInstance must have created it, and its player must be
 * non-null, before any of them sends "adClose" to JavaScript. Two timestamps limit those close
 * messages to a 3-second window.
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

public class EgretAdBridge2 {

    private static final String TAG = "a100024";

    /**
     * Created lazily by getInstance; the static ad methods dereference it with no null check, so
     * they require getInstance to have run first.
     */
    public static EgretAdBridge2 instance;
    /**
     * Egret player used both to receive game messages and to send replies; registerNativeCallbacks
     * and every adClose send read it, so it must be assigned before onCreate.
     */
    protected NativeBridge player;

    public static int getVersionCode() {
        return 10;
    }

    public static int getSdkCode() {
        return 566;
    }

    /**
     * Adds 256 to negative bytes to get 0–255 and pads values below 16 with a leading zero, so
     * each byte becomes exactly two digits, then uppercases; e.g. bytes {-1, 10} give "FF0A".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(digital));
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }


    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 bytes of info; if the algorithm or encoding
     * fails, the empty array is returned, which bytesToHex turns into an empty string.
     */
    private byte[] sha1(String info) {
        byte[] signDigest = "".getBytes();
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA1");
            sha.reset();
            sha.reset();
            sha.update(info.getBytes("UTF-8"));
            signDigest = sha.digest();
        } catch (Exception ex) {

        }
        return signDigest;
    }

    /**
     * Builds a UUID whose high half is the hash code of a digit string made from build-property
     * lengths and whose low half is the hash code of the serial, each int widened to long; any
     * exception, such as a null property, is printed and yields an empty string.
     */
    private String getDeviceUuid() {
        try {
            // Each build property adds one digit, its length modulo 10; e.g. a BOARD value 12
            // characters long adds "2".
            String m_szDevIDShort = "3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10)
                    + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10)
                    + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10)
                    + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);
            String serial = Build.SERIAL;

            return new UUID(m_szDevIDShort.hashCode(),
                    serial.hashCode()).toString();
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return "";
    }

    private String getSerialNumber() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return serial;
    }

    /**
     * With a null context the call throws inside the try, so callers passing null get the empty
     * string.
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return androidId;
    }

    private String deviceId;
    private String sdkVersion;
    private String channelId;
    private String appKey;

    private String packageName;
    private boolean loginFlag;

    private String extraInfo;

    /**
     * Seeded by initGame when null and lengthened by the lifecycle methods; Java string
     * concatenation writes a null field as the text "null".
     */
    private String userInfo;
    private boolean adReady;
    private String platformTag;
    private boolean exitFlag;

    private long loginTime = 0L;
    private long payTime = 0L;
    private long exitTime = 0L;

    public static void sendStatus(String status) {
        Map m = new HashMap();
        m.put("ss", "1");
    }

    public static void sendEmptyStatus(String status) {
        sendStatus("");
    }

    public static void applyAdState(boolean showAd) {
    }

    /**
     * applyAdState runs on every call, but onAdFinished only when both state and reset are true.
     */
    public static void refreshAds(boolean state, boolean reset) {
        applyAdState(state);
        if (state && reset) {
            onAdFinished();
        }
    }

    public static void resetAds(boolean refresh) {
        onAdCancelled();
    }

    public static void reloadAds(boolean refresh) {
        resetAds(refresh);
    }

    private void onLoginSuccess() {

        Log.i(TAG, "login onSuccess ");

        String newUid = "";
        Log.i(TAG, newUid);
        TextUtils.isEmpty(newUid);

    }

    /**
     * Runs onNewIntent, which runs onStart and onResume, before its own round; with userInfo "u"
     * and channelId "c" and appKey "k" each round adds "ccc", so one call leaves "u" followed by
     * twelve c's.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        onNewIntent(null);

        if (this.userInfo != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.channelId != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.appKey != null) {
            this.userInfo = this.userInfo + this.channelId;
        }

    }

    /**
     * The intent is not read; the method runs onStart and onResume before its own round, adding up
     * to nine channelId copies per call.
     */
    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (this.userInfo != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.channelId != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.appKey != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
    }

    /**
     * Each of the three checks tests a different field but appends channelId; if channelId is
     * null, the first check appends the text "null" and the second is skipped.
     */
    protected void onStart() {

        if (this.userInfo != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.channelId != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.appKey != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
    }

    protected void onResume() {
        if (this.userInfo != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.channelId != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.appKey != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Order matters: initGame seeds userInfo and sets up the ad manager, registerNativeCallbacks
     * then needs player already set, and onLoginSuccess only logs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        initGame();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    protected void onPause() {

        if (this.userInfo != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.channelId != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.appKey != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
    }

    /**
     * Runs buildAdParams, onStop and appendFieldsA in that order, then two more checks; unlike the
     * other lifecycle methods it has no channelId check of its own.
     */
    protected void onDestroy() {
        buildAdParams(null, 1);
        onStop();
        appendFieldsA();
        if (this.userInfo != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.appKey != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
    }

    /**
     * Extends the common three-check round with deviceId, sdkVersion, packageName, extraInfo and
     * platformTag, each appended only when non-null and in this fixed order.
     */
    protected void appendFieldsA() {

        if (this.userInfo != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.channelId != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.appKey != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.deviceId != null) {
            this.userInfo = this.userInfo + this.deviceId;
        }
        if (this.sdkVersion != null) {
            this.userInfo = this.userInfo + this.sdkVersion;
        }
        if (this.packageName != null) {
            this.userInfo = this.userInfo + this.packageName;
        }
        if (this.extraInfo != null) {
            this.userInfo = this.userInfo + this.extraInfo;
        }
        if (this.platformTag != null) {
            this.userInfo = this.userInfo + this.platformTag;
        }
    }

    /**
     * Same as appendFieldsA except that extraInfo is left out.
     */
    protected void onStop() {

        if (this.userInfo != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.channelId != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.appKey != null) {
            this.userInfo = this.userInfo + this.channelId;
        }
        if (this.deviceId != null) {
            this.userInfo = this.userInfo + this.deviceId;
        }
        if (this.sdkVersion != null) {
            this.userInfo = this.userInfo + this.sdkVersion;
        }
        if (this.packageName != null) {
            this.userInfo = this.userInfo + this.packageName;
        }
        if (this.platformTag != null) {
            this.userInfo = this.userInfo + this.platformTag;
        }
    }

    /**
     * Sets up the ad manager on every call but seeds userInfo only while it is null, so the
     * repeated calls from the message handler keep the accumulated value.
     */
    public void initGame() {
        AdManager8.getInstance().initAds();

        if (userInfo == null) {
            userInfo = new String("a100025");
        }
    }

    public void onPermissionResult(int requestCode/* 授权结果之请求码 */,
                                   @NonNull String[] permissions/* 授权结果之权限数组 */,
                                   @NonNull int[] grantResults/* 授权结果之授权值数组 */) {
    }

    /**
     * Delegates to onPostCreate and then adds one more round, so with all three fields set a
     * configuration change appends fifteen channelId copies.
     */
    public void onConfigurationChanged(Configuration config) {
        onPostCreate(null);

        if (userInfo != null) {
            this.userInfo = userInfo + channelId;
        }
        if (channelId != null) {
            this.userInfo = userInfo + channelId;
        }
        if (appKey != null) {
            this.userInfo = userInfo + channelId;
        }
    }

    /**
     * The first call creates the shared object and runs initGame on it; later calls return the
     * same object without initialising again.
     */
    public static EgretAdBridge2 getInstance() {
        if (instance == null) {
            instance = new EgretAdBridge2();
            instance.initGame();//初始化对接参数
        }
        return instance;
    }

    public static void showInterstitialAd() {

    }

    /**
     * Returns "" when context is null, key is empty or the lookup throws; otherwise a present
     * value is converted with String.valueOf, and a missing key or empty string returns
     * defaultValue, e.g. an integer entry 5 gives "5".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    // Numbers and booleans are accepted as they are; only an empty String counts
                    // as absent.
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty()))
                        defaultValue = String.valueOf(value);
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
     * phoneInfo is never reassigned, so the result is the empty string whether or not the calls in
     * the try succeed.
     */
    private String getPhoneInfo(Context context) {
        String phoneInfo = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneInfo;
    }

    /**
     * Joins the non-empty identifiers with "|" and hashes them into 40 uppercase hex characters;
     * e.g. androidId "a1", serial "S9" and UUID hex H give the input "a1|S9|H". With the null
     * context the message handler passes, both context lookups fail inside their own try blocks
     * and only serial and UUID remain.
     */
    public String buildHashedId(Context context) {
        String phoneInfo = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        // Removing the hyphens leaves the UUID as 32 hex digits.
        String deviceIdent = getDeviceUuid().replace("-", "");

        StringBuilder sb = new StringBuilder();

        if (phoneInfo != null && phoneInfo.length() > 0) {
            sb.append(phoneInfo).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId).append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            sb.append(serialNumber).append("|");
        }
        // The UUID goes last with no separator after it; if it is empty, the input ends with the
        // "|" left by the previous part.
        if (deviceIdent != null && deviceIdent.length() > 0) {
            sb.append(deviceIdent);
        }
        if (sb != null && sb.length() > 0) {
            try {
                String sha1 = bytesToHex(sha1(sb.toString()));
                if (sha1 != null && sha1.length() > 0) {
                    return sha1;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reached when every identifier is empty or the digest produced no bytes.
        return "";
    }

    public static void buildAdParams(String ReportID, int SDKType) {

        HashMap adparams = new HashMap();
    }

    /**
     * Ends the close chain; of its callees only refreshAds does anything, and with (true, true) it
     * runs applyAdState and then onAdFinished.
     */
    public static void onAdRefresh() {
        onAdLoaded(null);
        refreshAds(true, true);
        showInterstitialAd();
    }

    public static void onAdLoaded(String from) {
    }

    public static void onAdCancelled() {
    }

    public static void onAdFinished() {
    }

    public static void tryCloseAd() {

        // a repeated call within 3 seconds tells the JS side to close the ad
        boolean willClose = true;
        long curTime = System.currentTimeMillis();
        // Zero means no earlier call; the first call, or one more than 3000 ms after the stored
        // time, only records the time. E.g. calls at 1000 and 2500 ms: the second sees a 1500 ms
        // gap and sends adClose without moving the stored time.
        if (0L == lastCloseTime
                || curTime - lastCloseTime > 3000) {
            lastCloseTime = curTime;
            willClose = false;
        }

        if (willClose) {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        // checkCloseAd reads the same lastCloseTime that this call has just set or checked, so the
        // gap it sees is normally under 3000 ms and it sends adClose as well.
        checkCloseAd();
    }

    /**
     * Applies the same window test on lastCloseTime, then logs ad state and continues to
     * checkRewardAd.
     */
    public static void checkCloseAd() {
        boolean willClose = true;
        long curTime = System.currentTimeMillis();
        if (0L == lastCloseTime
                || curTime - lastCloseTime > 3000) {
            lastCloseTime = curTime;
            willClose = false;
        }
        if (willClose) {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        AdManager8 ad = AdManager8.getInstance();
        ad.logAdState(true);
        checkRewardAd();
    }

    /**
     * Runs the throttled check with no placement before logging ad state through the ad manager.
     */
    public static void checkRewardAd() {
        checkThrottledAd(null);
        AdManager8 ad = AdManager8.getInstance();
        ad.logAdState(true);

    }

    /**
     * Uses its own stored time, lastHandleTime, so this window is independent of the close window;
     * it always continues to onAdRefresh whether or not adClose was sent.
     */
    public static void checkThrottledAd(String placeId) {
        boolean willClose = true;
        long curTime = System.currentTimeMillis();
        if (0L == lastHandleTime
                || curTime - lastHandleTime > 3000) {
            lastHandleTime = curTime;
            willClose = false;
        }

        if (willClose) {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        onAdRefresh();
    }

    /**
     * stopAds, resumeAds and scheduleAds pass straight through to tryCloseAd; the state log here
     * runs only after that whole chain returns.
     */
    public static void stopAds(boolean overlay) {
        resumeAds();
        AdManager8 ad = AdManager8.getInstance();
        ad.logAdState(true);
    }

    public static void resumeAds() {
        scheduleAds();
    }

    public static void scheduleAds() {
        tryCloseAd();
    }

    /**
     * The full path runs through stopAds, resumeAds, scheduleAds, tryCloseAd, checkCloseAd,
     * checkRewardAd, checkThrottledAd and onAdRefresh; afterwards the feed-ad line is logged only
     * when ignoreFrequency is true, and onVideoEnd is then called.
     */
    public static void closeAds(boolean ignoreFrequency, boolean forceRefresh) {
        stopAds(ignoreFrequency);
        if (ignoreFrequency) {
            logFeedAdShown();
        }
        AdManager8.getInstance().onVideoEnd();
    }

    /**
     * Time at which the current close window opened, shared by tryCloseAd and checkCloseAd; 0
     * means none yet.
     */
    private static long lastCloseTime = 0l;
    /**
     * Separate stored time read only by checkThrottledAd.
     */
    private static long lastHandleTime = 0l;

    private static long lastShowTime = 0l;


    public static void reportRoleInfo() {
        Map map = new HashMap();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        // Ends by calling sendEmptyStatus, which in turn calls sendStatus with an empty string.
        sendEmptyStatus(null);
    }

    public static String generateRequestId() {
        // The pattern gives 17 digits; hh is the 12-hour clock, so morning and evening times
        // produce the same digits.
        String format = "yyyyMMddhhmmssSSS";
        String pattern = "%s%05d";
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        String currentDate = dateFormat.format(new Date());
        // nextInt() % 100000 lies in -99999..99999; negating gives 0..99999 and %05d pads it, e.g.
        // -42 becomes "00042", for a 22-character ID.
        int randomNumber = new SecureRandom().nextInt() % 100000;
        if (randomNumber < 0) {
            randomNumber = -randomNumber;
        }
        String trackingId = String.format(pattern, currentDate, randomNumber);
        // Runs after the ID is fixed, so it cannot change the returned value.
        initAdData();
        getSdkCode();

        return trackingId;
    }

    public static void initAdData() {

        reportRoleInfo();
        getVersionCode();
    }

    public static void logFeedAdShown() {
        Log.i(TAG, "展示feed广告---->");
    }

    private void registerNativeCallbacks() {

        // Registers four handlers on player: "sendToNative" takes the game's commands, and the
        // three "@" channels receive player state and error reports.
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {

            public void callback(String message) {

                Log.d(TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    String userId = buildHashedId(null);
                    // The reply is the literal "userid" followed directly by the hash, and a
                    // separate "ppp" message follows it.
                    player.callExternalInterface("sendToJS", "userid" + userId);
                    player.callExternalInterface("sendToJS", "ppp");
                } else if (-1 != message.indexOf("rewardAd")) {
                    message.replace("rewardAd", "");
                    instance.initGame();
                } else if (-1 != message.indexOf("a1148")) {
                    message.replace("a1148", "");
                    instance.initGame();
                } else if (message.equals("showFullVideo")) {
                    instance.initGame();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                } else if (-1 != message.indexOf("openBanner2")) {
                    // This branch must stay ahead of the "openBanner" check below, since any
                    // message containing "openBanner2" also contains "openBanner".
                    message.replace("openBanner2", "");
                    instance.initGame();
                } else if (-1 != message.indexOf("openBanner")) {
                    message.replace("openBanner", "");
                    instance.initGame();
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    instance.initGame();
                } else if (message.equals("openInterAd2")) {
                    showInterstitialAd();
                } else if (message.equals("showFullVideo2")) {
                    instance.initGame();
                } else if (message.equals("rewardLoad")) {
                    instance.initGame();
                    instance.initGame();
                    instance.initGame();
                } else if (-1 != message.indexOf("copy")) {
                    // Contains-checks like this one match the word anywhere in a message that no
                    // earlier branch took, e.g. "copyText".
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq2524");
                    //更多游戏
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");

                } else if (-1 != message.indexOf("setGameInfo:")) {
                    // The text after "setGameInfo:" must be a JSON object; malformed input is only
                    // logged, and the parsed object is not kept.
                    try {
                        String data = message;
                        data = data.replace("setGameInfo:", "");
                        new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String message) {
            }
        });

        // Player errors and JavaScript errors arrive on separate channels and are both logged at
        // error level.
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });

    }
}
