/*
 * Connects an Egret native player to ad controls and to a hashed device identifier. String
 * messages from JavaScript arrive through callbacks registered on nativePlayer: "userid" is
 * answered with a SHA-1 hex digest built from device values, and most other recognized messages
 * re-run init. The static close and show methods call one another in a fixed chain, and share
 * millisecond timestamps that decide when "adClose" is sent back to JavaScript. Those sends go
 * through instance.nativePlayer, so the singleton and its player must both be set first. The
 * lifecycle methods append session strings to logBuffer.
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

public class GameAdManager2 {
    /**
     * Used to register JavaScript interfaces and to send "sendToJS" messages. Nothing in this
     * class assigns it, so it must be set before registerNativeCallbacks or any static method
     * reaches a send.
     */
    protected NativeBridge nativePlayer;

    /**
     * Lazily created by getInstance. The static throttle methods reach the player through this
     * reference.
     */
    public static GameAdManager2 instance;
    private boolean readyFlag;

    private static final String TAG = "a1000135";
    private boolean initDone;

    private boolean debugFlag;
    private String channelId;

    private String gameId;
    /**
     * Seeded by init with a fixed string. Java string concatenation turns a null operand into
     * "null", so appending an unset field adds those four characters.
     */
    private String logBuffer;
    private String serverId;
    private String userId;
    private String roleInfo;
    private String extraData;
    private String token;
    private long lastTimeA = 0;
    private long lastTimeB = 0;
    private long lastTimeC = 0;

    /**
     * Turns each byte into two hex digits. A value below 16 gets a leading zero: byte 0x0A becomes
     * "0A", and byte -1 masked with 0xFF becomes 255, giving "ff" and then "FF". The output is
     * twice the input length, so a 20-byte SHA-1 digest gives 40 characters. The locale does not
     * change hex letters a to f.
     */
    private String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int offset = 0; offset < data.length; ++offset) {
            String hexStr;
            if ((hexStr = Integer
                    .toHexString(data[offset] & 0xFF)).length() == 1)
                sb.append("0");
            sb.append(hexStr);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersionCode() {
        return 10;
    }

    /**
     * Takes each Build field's length mod 10 as a single digit from 0 to 9, so the seed is a fixed
     * prefix plus 11 digits. For example, a seven-character BOARD contributes "7". Any exception,
     * such as one thrown by serial.length(), yields the empty string.
     */
    private String buildDeviceId() {
        try {
            int boardLen = Build.BOARD.length() % 10;
            int brandLen = Build.BRAND.length() % 10;

            int deviceLen = Build.DEVICE.length() % 10;
            int hardwareLen = Build.HARDWARE.length() % 10;
            int hardwareLen2 = Build.HARDWARE.length() % 10;
            int hardwareLen3 = Build.HARDWARE.length() % 10;

            int idLen = Build.ID.length() % 10;
            int modelLen = Build.MODEL.length() % 10;
            int modelLen2 = Build.MODEL.length() % 10;

            int productLen = Build.PRODUCT.length() % 10;

            String serial = Build.SERIAL;

            int serialLen = serial.length() % 10;


            String seed =
                    "388" +
                            "3756" + boardLen + brandLen + deviceLen + hardwareLen + hardwareLen2 + hardwareLen3 + idLen + modelLen + modelLen2 + productLen + serialLen;
            // Both int hash codes are widened to long with sign extension, so the upper 32 bits of
            // each UUID half are all zeros or all ones. Dashes are stripped later by buildUserId.
            return new UUID(seed.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static void reportStat(String event) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ss", "1");
    }
    /**
     * setAdEnabled runs for either value. onAdReady runs only when both flags are true.
     */
    public static void refreshAdState(boolean isVideo, boolean isReady) {
        setAdEnabled(isVideo);
        if (isVideo && isReady) {
            onAdReady();
        }

    }

    public static void setAdEnabled(boolean isEnabled) {


    }

    public static void onAdReady() {
    }

    public static void hideAd(boolean checkFrequency) {
        hideAdLayer(checkFrequency);
    }


    public static void onAdPending() {
    }
    private String getSerial() {
        try {


            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void onInterAdRequest() {
    }

    public static void logAdShown() {
        Log.i(TAG, "展示feed广告---->");
    }
    public static void resetRoleData() {
        submitRoleInfo();
        getVersionCode();
    }
    /**
     * The pattern gives 17 digits with "hh", a 12-hour clock, so morning and evening times can
     * repeat. The remainder of nextInt() by 100000 lies in -99999..99999, so negating it cannot
     * overflow. %05d pads it, turning 42 into "00042", which makes a 22-character id.
     */
    public static String generateOrderId(){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");

        SecureRandom random = new SecureRandom();
        int number = random.nextInt()%100000;
        if (number < 0){
            number = -number;
        }

        String date= format.format(new Date());
        String orderId = String.format("%s%05d", date, number);
        // Runs submitRoleInfo, then reportLogin, then reportStat before returning.
        resetRoleData();
        int buildNumber = getBuildNumber();

        return orderId;

    }

    public static int getBuildNumber() {

        return 566;
    }

    /**
     * hideBanner starts the close chain, which runs closeInterstitial, closeVideo, closeBannerAd,
     * showRewardAd and onRewardClosed, with applyConsent(true) called several times along the way.
     * AdManager10 is told the show finished only after that chain and the optional log.
     */
    public static void closeAdsAndReport(boolean ignoreFrequency, boolean forceRefresh) {
        hideBanner(ignoreFrequency);
        if (ignoreFrequency){
            logAdShown();
        }

        AdManager10.getInstance().onShowFinished();
    }

    /**
     * Requires nativePlayer to be set. Each interface name is bound to one callback.
     */
    private void registerNativeCallbacks() {
        nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String msg) {
                Log.d(TAG, "Get message: " + msg);
                if (msg.equals("userid")) {

                    // With a null context, getSystemService and getContentResolver throw inside
                    // try blocks that return the empty string. The id therefore rests on the
                    // serial and the Build-derived UUID.
                    String deviceId =  buildUserId(null);
                    // The prefix "userid" is followed directly by the 40-character hex id with no
                    // separator, or by nothing if buildUserId returned empty. A separate "ppp"
                    // message follows.
                    nativePlayer.callExternalInterface("sendToJS",  "userid" + deviceId);
                    nativePlayer.callExternalInterface("sendToJS", "ppp");
                } else if (msg.indexOf("rewardAd")!= -1) {
                    msg.replace("rewardAd", "");
                    instance.init();
                } else if (msg.indexOf("a1148")!= -1) {
                    msg.replace("a1148", "");
                    instance.init();
                } else if (msg.equals("showFullVideo")) {
                    instance.init();
                } else if (msg.equals("openCustomAd")) {

                } else if (msg.equals("closeCustomAd")) {

                } else if (msg.indexOf("openBanner2")!= -1) {

                    msg.replace("openBanner2", "");
                    instance.init();
                } else if (msg.indexOf("openBanner")!= -1) {

                    msg.replace("openBanner", "");
                    instance.init();
                } else if (msg.equals("closeBanner")) {
                    instance.init();
                } else if (msg.equals("openInterAd")) {
                    instance.init();
                } else if (msg.equals("openInterAd2")) {
                    onInterAdRequest();

                } else if (msg.equals("showFullVideo2")) {
                    instance.init();
                } else if (msg.equals("rewardLoad")) {
                    // init can be called repeatedly: AdManager10.init runs each time, but
                    // logBuffer is seeded only while it is null.
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (msg.indexOf("copy")!= -1) {

                    msg.replace("copy", "");
                } else if (msg.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25135");
                } else if (msg.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (msg.indexOf("setGameInfo:")!= -1) {
                    // Every occurrence of the prefix is removed before parsing. A malformed
                    // payload is reported by printStackTrace and otherwise ignored.
                    String jsonStr = msg.replace("setGameInfo:", "");
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
        this.nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String msg) {

            }
        });
        this.nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String msg) {
                Log.e(TAG, "Get @onError: " + msg);
            }
        });
        this.nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String msg) {
                Log.e(TAG, "Get @onJSError: " + msg);
            }
        });
    }

    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess " );

        String dataString = "";
        Log.i(TAG, dataString);
        TextUtils.isEmpty(dataString);
    }

    /**
     * Runs the dismiss chain first and applies consent after it returns.
     */
    public static void hideBanner(boolean isBanner){
        dismissAds();
        AdManager10.getInstance().applyConsent(true);
    }

    public static void dismissAds() {
        dismissRewardAds();
    }

    public static void reportLogin(String jsonData) {
        reportStat("");
    }

    public static void dismissRewardAds() {
        closeInterstitial();
    }

    public static void closeInterstitial() {
        // Within 3 seconds of the last recorded close, tell JS the ad was closed
        long now = System.currentTimeMillis();
        long lastTime = lastCloseTime;
        boolean expired = 0L == lastTime || now - lastTime > 3000L;
        if (expired) {
            lastCloseTime =  now;
        } else {
            GameAdManager2.instance.nativePlayer.callExternalInterface("sendToJS",  "adClose");
        }
        closeVideo();

    }
    /**
     * Uses the same 3000 ms test as closeInterstitial but its own lastRewardTime, so close and
     * reward windows do not affect each other.
     */
    public static void showRewardAd(String code) {
        long now = System.currentTimeMillis();
        long lastTime = lastRewardTime;
        boolean expired = 0L == lastTime || now - lastTime > 3000L;
        if (expired) {
            lastRewardTime =  now;
        } else {
            GameAdManager2.instance.nativePlayer.callExternalInterface("sendToJS",  "adClose");
        }
        onRewardClosed();
    }

    /**
     * Shares lastCloseTime with closeInterstitial.
     */
    public static void closeVideo() {
        long now = System.currentTimeMillis();
        long lastTime = lastCloseTime;
        boolean expired = 0L == lastTime || now - lastTime > 3000L;
        if (expired) {
            lastCloseTime = now;
        } else {
            GameAdManager2.instance.nativePlayer.callExternalInterface("sendToJS",  "adClose");
        }
        AdManager10.getInstance().applyConsent(true);
        closeBannerAd();
    }
    /**
     * Milliseconds since the epoch. Zero means no time has been recorded yet, which the throttles
     * treat as expired.
     */
    private static long lastRewardTime= 0;
    private static long lastCloseTime= 0;
    private static long lastAdTime= 0;

    public static void onRewardShown(String s) {

    }

    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){

    }

    public static void hideAdLayer(boolean checkFrequency){
        onAdPending();

    }

    public static void closeBannerAd() {
        showRewardAd(null);
        AdManager10.getInstance().applyConsent(true);
    }

    public static void onRewardClosed() {
        onRewardShown(null);
        refreshAdState(true, true);
        onInterAdRequest();

    }

    public static void trackEvent(String event, int count) {
        HashMap<String, String> hashMap = new HashMap<>();

    }


    /**
     * Any exception, including one from a null context, yields the empty string.
     * Settings.Secure.getString may itself return null, which buildUserId checks.
     */
    private String getAndroidId(Context ctx) {
        try {



            return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each path in this method returns the empty string, so buildUserId gets no IMEI segment from
     * it.
     */
    private String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(null,
                    Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {

                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The first call creates and initializes the singleton, and later calls return the same
     * object. It does not register the JavaScript callbacks; onCreate does that.
     */
    public static GameAdManager2 getInstance() {
        if (instance == null) {
            instance = new GameAdManager2();
            instance.init();
        }
        return instance;
    }

    /**
     * A null context or empty key returns "" rather than defaultValue. A missing or empty-string
     * meta value falls back to defaultValue, and a non-string value such as Integer 5 becomes "5".
     * A failed lookup returns "", and so does a null ApplicationInfo.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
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
     * If the digest cannot be made, the result is a zero-length array. bytesToHex then gives "",
     * and buildUserId returns "".
     */
    private byte[] sha1(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            messageDigest.update(input.getBytes("UTF-8"));
            return messageDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * reportLogin leads only to reportStat("").
     */
    public static void submitRoleInfo() {
        Map map = new HashMap();

        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        reportLogin((String) null);

    }


    /**
     * init runs before the callbacks are registered, so AdManager10 is initialized and logBuffer
     * is seeded before any JavaScript message is handled.
     */
    protected void onCreate(Bundle savedInstanceState) {
        this.init();
        this.registerNativeCallbacks();
        onLoginSuccess();
    }



    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Non-empty IMEI, Android ID and serial values are each followed by "|", and the dash-free
     * UUID is appended last with no separator. For example, the input "abc|XYZ|" plus 32 hex
     * digits is hashed with SHA-1 to 40 uppercase hex digits. If every part is empty, the result
     * is "".
     */
    public String buildUserId(Context context) {
        StringBuilder builder = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = buildDeviceId();
        if (uuid != null) {
            uuid = uuid.replace("-", "");
        }
        if (imei != null && imei.length() > 0) {
            builder.append(imei).append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId).append("|");
        }

        if (serial != null && serial.length() > 0) {
            builder.append(serial).append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            builder.append(uuid);
        }

        if (builder.length() > 0) {
            String hash = "";
            try {
                byte[] bytes = sha1(builder.toString());
                hash = bytesToHex(bytes);
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return "";
    }

    /**
     * Runs onStart and onResume, then its own appends. onConfigChanged calls onCreateLate, which
     * calls this method, so one onConfigChanged runs the three-step append block five times.
     */
    protected void onNewIntent(Intent intent) {
        this.onStart();
        this.onResume();
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
    }

    public void onCreateLate(Bundle bundle) {
        this.onNewIntent(null);
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
    }

    public void onConfigChanged(Configuration configuration) {
        this.onCreateLate(null);
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
    }

    protected void onDestroy() {
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
    }

    /**
     * flushLog runs before appendLogFooter, so the session fields are added twice in that order.
     * The footer also adds extraData.
     */
    protected void onExit() {
        trackEvent(null, 1);
        this.flushLog();
        this.appendLogFooter();
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
    }

    /**
     * Each non-null session field is appended after the three channel-based appends. A null
     * logBuffer becomes "null" as soon as anything is appended.
     */
    protected void flushLog() {
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (serverId != null) {
            logBuffer = logBuffer + serverId;
        }
        if (userId != null) {
            logBuffer = logBuffer + userId;
        }
        if (roleInfo != null) {
            logBuffer = logBuffer + roleInfo;
        }
        if (token != null) {
            logBuffer = logBuffer + token;
        }
    }

    protected void appendLogFooter() {
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (serverId != null) {
            logBuffer = logBuffer + serverId;
        }
        if (userId != null) {
            logBuffer = logBuffer + userId;
        }
        if (roleInfo != null) {
            logBuffer = logBuffer + roleInfo;
        }
        if (extraData != null) {
            logBuffer = logBuffer + extraData;
        }
        if (token != null) {
            logBuffer = logBuffer + token;
        }
    }

    protected void onResume() {
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
    }

    protected void onStart() {
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
    }
    /**
     * Safe to repeat for logBuffer, which is seeded only while null, but AdManager10.init is
     * called again on every invocation.
     */
    public void init() {
        AdManager10.getInstance().init();
        if (null == this.logBuffer) {
            this.logBuffer = new String("a1000136");
        }

    }
}
