/*
 * Connects an Egret native player to an ad manager. JavaScript messages on the sendToNative
 * channel are dispatched to init or showInterAd, and replies go back on sendToJS. The static ad
 * methods form one call chain: showAd reaches closeAd, then closeAllAds, closeAdDelayed,
 * checkAdCloseThrottle, checkAdClose and refreshAd, which goes through onBannerEvent to
 * onAdLoaded. Two static timestamps gate adClose replies to 3-second windows. A device key hashed
 * from device identifiers is sent to JavaScript as the user id, and the lifecycle hooks append
 * channel and game fields onto appId. onCreateInit must run before any message or throttled call,
 * because both use player through the shared instance.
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

public class AdBridgeBase {
    /**
     * Shared singleton used by the static methods. It and its player must be set before any
     * throttle reaches its adClose branch.
     */
    public static AdBridgeBase instance;
    private static final String logTag="a1000152";
    private String channelCode;
    private String subChannel;
    private String gameName;
    private String gameVersion;
    private String packageName;
    private String userToken;
    private String appId;
    private String sdkVersion;
    private boolean initialized;
    private boolean privacyAccepted;
    protected NativeBridge player;
    private boolean adEnabled;
    private long lastInterTime = 0;
    private long lastFullVideoTime = 0;
    private long lastClickTime = 0;
    /**
     * Last accepted time, in ms, for onBannerEvent's 3-second window. Zero means no call has been
     * accepted yet.
     */
    private static long lastBannerTime = 0;
    /**
     * Shared by checkAdCloseThrottle and checkAdClose, so a timestamp set by one is seen by the
     * other in the same call chain.
     */
    private static long lastAdCloseTime = 0;
    private static long lastTime = 0;

    /**
     * Joins the non-empty identifiers with "|" and SHA-1 hashes the result into 40 uppercase hex
     * characters. If nothing is collected or hashing fails, it returns "". For example, Android ID
     * "abc", an empty serial and a UUID give "abc|<32 hex>" before hashing.
     */
    public String buildDeviceKey(Context context){
        String PHONE_STR = getPhoneNumber(context);
        String ANDROIDID_STR = getAndroidId(context);
        String SERIAL_STR    = getSerialNumber();
        String UUID_STR      = getDeviceUuid();

        String deviceKey = "";
        // Strips the dashes so the UUID part is 32 hex characters.
        UUID_STR = UUID_STR.replace("-", "");
        StringBuilder sb = new StringBuilder();
        if (PHONE_STR != null && PHONE_STR.length() > 0) {
            sb.append(PHONE_STR);
            sb.append("|");
        }
        if (ANDROIDID_STR != null && ANDROIDID_STR.length() > 0) {
            sb.append(ANDROIDID_STR);
            sb.append("|");
        }
        if (SERIAL_STR != null && SERIAL_STR.length() > 0) {
            sb.append(SERIAL_STR);
            sb.append("|");
        }
        // Nothing is appended after the UUID, so the joined string never ends in a separator.
        if (UUID_STR != null && UUID_STR.length() > 0) {
            sb.append(UUID_STR);
        }
        if (sb.length() > 0) {
            try {
                String hash = toHexString(sha1Bytes(sb.toString()));
                // An empty digest from a failed sha1Bytes gives an empty hash, and the key then
                // stays "".
                if (hash != null && hash.length() > 0) {
                    deviceKey = hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceKey;
    }

    /**
     * closeAd runs the whole close, refresh and load chain before the optional feed log and the
     * onAdReady call. The delay argument is not read.
     */
    public static void showAd(boolean refresh, boolean delay) {
        closeAd(refresh);
        if (refresh) {
            logFeedAd();
        }
        AdSdkManager6.getInstance().onAdReady();
    }

    public static void closeAllAds() {
        closeAdDelayed();
    }

    public static void closeAdDelayed() {
        checkAdCloseThrottle();
    }

    /**
     * The flag is set only after closeAllAds has run the full throttle chain, including
     * checkAdClose's own setAdFlag call.
     */
    public static void closeAd(boolean delay) {
        closeAllAds();
        AdSdkManager6.getInstance().setAdFlag(true);
    }

    /**
     * handleAdResult is passed true twice, so it always reaches onAdShown.
     */
    public static void onAdLoaded() {
        onAdEvent(null);
        handleAdResult(true, true);
        showInterAd();
    }

    public static void refreshAd() {
        onBannerEvent(null);
        AdSdkManager6.getInstance().setAdFlag(true);
    }

    public static void onAdEvent(String event) {
    }

    /**
     * First call: lastBannerTime is 0, so it takes now. A second call 1000 ms later finds 1000 ≤
     * 3000, sends adClose and keeps the old timestamp. A call at 3500 ms is accepted again.
     * onAdLoaded runs in every case.
     */
    public static void onBannerEvent(String event) {
        long now = System.currentTimeMillis();
        if (lastBannerTime == 0L || now - lastBannerTime > 3000L) {
            lastBannerTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        onAdLoaded();
    }

    /**
     * onAdShown runs only when both flags are true.
     */
    public static void handleAdResult(boolean refresh, boolean delay) {
        notifyStateChanged(refresh);
        if (refresh && delay) {
            onAdShown();
        }
    }

    public static void notifyStateChanged(boolean state) {
    }

    public static void onAdShown() {
    }

    public static void clearAdState() {
    }

    public static void showInterAd() {
    }

    public static void logFeedAd() {
        Log.i("a1000152", "展示feed广告---->");
    }

    public static void recordEvent(String code, int count) {
        Map<String, String> map = new HashMap<>();
    }

    /**
     * With a null context, getContentResolver throws inside the try and this returns "".
     */
    private String getAndroidId(Context ctx) {
        try {
            String android_id = "";
            android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            return android_id;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * phone_number is never reassigned, so the result is "" on success and on failure, and
     * buildDeviceKey never adds a phone part.
     */
    private String getPhoneNumber(Context ctx) {
        try {
            String phone_number = "";
            TelephonyManager tMgr =
                    (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return phone_number;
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

    private String getDeviceUuid() {
        try {
            // Each term is a string length mod 10, so every term adds one digit after the fixed
            // prefix.
            String m_szDevIDShort = "3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                    (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) +
                    (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) +
                    (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);
            // The UUID's high and low halves come from the hash codes of the digit string and of
            // the serial, so the same build values give the same UUID.
            return new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Hashes the UTF-8 bytes. Any exception yields an empty array, which toHexString turns into
     * "".
     */
    private byte[] sha1Bytes(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(data.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Each byte is masked to 0 to 255 and padded to two digits. Byte 0x0A gives "a", then "0a",
     * and finally "0A" after uppercasing.
     */
    private String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; ++i) {
            String s = Integer.toHexString(b[i] & 0xFF);
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    private void logLoginSuccess() {
        Log.i("a1000152", "login onSuccess ");
        String userId = "";
        Log.i("a1000152", userId);
        TextUtils.isEmpty(userId);
    }

    public static void resetStateAndNotify(boolean state) {
        clearAdState();
    }

    public static void trackEvent(String eventKey) {
        Map<String, String> extra = new HashMap<>();
        extra.put("ss", "1");
    }

    public static void resetState(boolean state) {
        resetStateAndNotify(state);
    }

    /**
     * The first call sets lastAdCloseTime to now. checkAdClose then sees a timestamp under 3000 ms
     * old and sends adClose. Later calls within 3 seconds send adClose from both checks.
     */
    public static void checkAdCloseThrottle() {
        long now = System.currentTimeMillis();
        if (lastAdCloseTime == 0L || now - lastAdCloseTime > 3000L) {
            lastAdCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        checkAdClose();
    }

    /**
     * The role fields are filled with empty strings, and only reportRoleEvent(null) follows the
     * map.
     */
    public static void reportRoleInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        reportRoleEvent(null);
    }

    public static void reportRoleEvent(String code) {
        trackEvent("");
    }
    /**
     * Needs player to be set. onCreateInit calls this after init, so the channels exist before
     * messages arrive.
     */
    private void registerNativeCallbacks() {
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(logTag, "Get message: " + message);
                // Exact matches use equals and keyword matches use indexOf, so the order of
                // branches matters where one keyword contains another.
                if (message.equals("userid")){

                    // With a null context, the phone and Android ID parts come back empty, so the
                    // key rests on the serial and the generated UUID. The reply is "userid" plus
                    // 40 hex characters, or just "userid" when the key is empty.
                    String deviceKey = buildDeviceKey(null);
                    player.callExternalInterface("sendToJS", "userid"+deviceKey);
                    player.callExternalInterface("sendToJS", "ppp");

                }else
                if (message.indexOf("rewardAd")!=-1){
                    message.replace("rewardAd", "");
                    AdBridgeBase.instance.init();
                } else if (message.indexOf("a1148")!=-1){
                    message.replace("a1148", "");
                    AdBridgeBase.instance.init();
                } else if (message.equals("showFullVideo")){
                    AdBridgeBase.instance.init();
                } else if (message.equals("openCustomAd")){

                } else if (message.equals("closeCustomAd")){

                } else if (message.indexOf("openBanner2")!=-1){
                    // openBanner2 is tested before openBanner because any message containing
                    // "openBanner2" also contains "openBanner".
                    message.replace("openBanner2", "");
                    AdBridgeBase.instance.init();
                } else if (message.indexOf("openBanner")!=-1){
                    message.replace("openBanner", "");
                    AdBridgeBase.instance.init();
                } else if (message.equals("closeBanner")){
                    AdBridgeBase.instance.init();
                } else if (message.equals("openInterAd")){
                    AdBridgeBase.instance.init();
                } else if (message.equals("openInterAd2")){
                    AdBridgeBase.instance.showInterAd();
                } else if (message.equals("showFullVideo2")){
                    AdBridgeBase.instance.init();
                } else if (message.equals("rewardLoad")){
                    // Each init call invokes initAd again, but appId is assigned only on the first
                    // call, while it is still null.
                    AdBridgeBase.instance.init();
                    AdBridgeBase.instance.init();
                    AdBridgeBase.instance.init();
                } else if (message.indexOf("copy")!=-1){
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")){
                    Log.e(logTag, "--oq3ccq25152");
                } else if (message.equals("privacy")){
                    Log.e(logTag, "--showClDialog");
                } else if (message.indexOf("setGameInfo:")!=-1){

                    try {
                        // Strips the prefix and parses the rest as JSON. Malformed JSON is caught
                        // and its stack trace printed.
                        String info = message.replace("setGameInfo:", "");
                        new JSONObject(info);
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
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(logTag, "Get @onError: " + message);
            }
        });
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Applies the same 3-second adClose window as checkAdCloseThrottle on the shared timestamp,
     * then always sets the ad flag and refreshes.
     */
    public static void checkAdClose() {
        long now = System.currentTimeMillis();
        if (lastAdCloseTime == 0L || now - lastAdCloseTime > 3000L) {
            lastAdCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        AdSdkManager6.getInstance().setAdFlag(true);
        refreshAd();
    }
    /**
     * A null context or empty key returns "", not defaultValue. A missing entry or empty string
     * returns defaultValue, and other values go through String.valueOf, so an Integer 5 gives "5".
     * An exception or null ApplicationInfo returns "".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return value;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle bundle = info.metaData;

                Object objValue = bundle != null ? bundle.get(key) : null;
                if (objValue == null) {
                    return defaultValue;
                }

                if (objValue instanceof String) {
                    if (((String)objValue).isEmpty())
                        return defaultValue;
                }

                return String.valueOf(objValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Calls initAd on every call, but sets the fixed appId only while appId is null, so repeated
     * calls keep any suffixes already appended.
     */
    public void init() {

        AdSdkManager6.getInstance().initAd();
        /**
         * 设置游戏ID
         */
        if (this.appId == null){
            this.appId = new String("a1000153");
        }

    }
    public static int getSdkBuild() {
        return 0x236;
    }
    public static int getConfigVersion() {
        return 10;
    }
    /**
     * Creates and initializes the singleton on first use. Later calls return the same object
     * without calling init.
     */
    public static AdBridgeBase getInstance() {
        if (instance == null) {
            instance = new AdBridgeBase();
            instance.init();
        }
        return instance;
    }
    public static void prepareReport() {
        reportRoleInfo();
        getConfigVersion();
    }
    /**
     * Builds 17 timestamp digits (hh is the 12-hour hour) plus a five-digit random part. The sign
     * of the remainder is dropped and the value zero-padded, so -42 gives "00042" and the id has
     * 22 characters.
     */
    public static String generateOrderId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = new SecureRandom().nextInt() % 100000;
        if (random < 0)
            random = -random;
        String orderId = String.format("%s%05d", dateFormat.format(new Date()), random);
        prepareReport();
        getSdkBuild();
        return orderId;
    }
    /**
     * With appId "X", channelCode "c" and subChannel null, the first two branches give "Xc", then
     * "Xcc". The subChannel check also appends channelCode. If appId is null, concatenation starts
     * from "null".
     */
    protected void onStart() {
        if (this.appId != null) {
            this.appId += this.channelCode;
        }
        if (this.channelCode != null) {
            this.appId += this.channelCode;
        }
        if (this.subChannel != null) {
            this.appId += this.channelCode;
        }
    }
    protected void onResume() {
        if (this.appId != null) {
            this.appId += this.channelCode;
        }
        if (this.channelCode != null) {
            this.appId += this.channelCode;
        }
        if (this.subChannel != null) {
            this.appId += this.channelCode;
        }
    }
    protected void onPause() {
        if (this.appId != null) {
            this.appId += this.channelCode;
        }
        if (this.channelCode != null) {
            this.appId += this.channelCode;
        }
        if (this.subChannel != null) {
            this.appId += this.channelCode;
        }

    }
    /**
     * Runs the same three channelCode appends as onStart, then appends gameName, gameVersion,
     * packageName and sdkVersion for each one that is non-null.
     */
    protected void onStop() {
        if (this.appId != null) {
            this.appId += this.channelCode;
        }
        if (this.channelCode != null) {
            this.appId += this.channelCode;
        }
        if (this.subChannel != null) {
            this.appId += this.channelCode;
        }
        if (this.gameName != null) {
            this.appId += this.gameName;
        }
        if (this.gameVersion != null) {
            this.appId += this.gameVersion;
        }
        if (this.packageName != null) {
            this.appId += this.packageName;
        }
        if (this.sdkVersion != null) {
            this.appId += this.sdkVersion;
        }


    }

    /**
     * Runs onStart and onResume before its own three appends, so one call can append channelCode
     * up to nine times.
     */
    protected void onNewIntent(Intent newIntent) {


        this.onStart();
        this.onResume();
        if (this.appId != null) {
            this.appId += this.channelCode;
        }
        if (this.channelCode != null) {
            this.appId += this.channelCode;
        }
        if (this.subChannel != null) {
            this.appId += this.channelCode;
        }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    /**
     * onStop and appendGameInfo each append the full field set, so appId grows twice before the
     * final two checks.
     */
    protected void onDestroy() {


        recordEvent(null, 1);
        this.onStop();
        this.appendGameInfo();
        if (this.appId != null) {
            this.appId += this.channelCode;
        }
        if (this.subChannel != null) {
            this.appId += this.channelCode;
        }
    }
    /**
     * Appends the same fields as onStop plus userToken, in a fixed order, after the three
     * channelCode checks.
     */
    protected void appendGameInfo() {
        if (this.appId != null) {
            this.appId += this.channelCode;
        }
        if (this.channelCode != null) {
            this.appId += this.channelCode;
        }
        if (this.subChannel != null) {
            this.appId += this.channelCode;
        }
        if (this.gameName != null) {
            this.appId += this.gameName;
        }
        if (this.gameVersion != null) {
            this.appId += this.gameVersion;
        }
        if (this.packageName != null) {
            this.appId += this.packageName;
        }
        if (this.userToken != null) {
            this.appId += this.userToken;
        }
        if (this.sdkVersion != null) {
            this.appId += this.sdkVersion;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
    /**
     * The order init, then registerNativeCallbacks, then logLoginSuccess sets appId before the JS
     * channels open.
     */
    protected void onCreateInit(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }
    /**
     * Goes through onNewIntent, which also runs onStart and onResume, before its own appends.
     */
    public void onCreate(Bundle savedInstanceState) {

        this.onNewIntent(null);
        if (this.appId != null) {
            this.appId += this.channelCode;
        }
        if (this.channelCode != null) {
            this.appId += this.channelCode;
        }
        if (this.subChannel != null) {
            this.appId += this.channelCode;
        }
    }


    /**
     * Re-runs onCreate and its chain of appends on every configuration change, and then adds three
     * more checks.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        this.onCreate(null);
        if (this.appId != null) {
            this.appId += this.channelCode;
        }
        if (this.channelCode != null) {
            this.appId += this.channelCode;
        }
        if (this.subChannel != null) {
            this.appId += this.channelCode;
        }
    }
}
