/*
 * Keeps one shared instance that registers string-command handlers on a native bridge, derives a
 * hashed device identifier, and runs a chain of static close handlers that send "adClose" back
 * over the bridge. Script-side messages arrive at the "sendToNative" handler. Most of them re-run
 * init, which starts the AdManager59 SDK and gives gameId a default value. The static close chain
 * shares two timestamps and reads the static instance and its bridge directly, so getInstance or
 * another assignment must set instance, and bridge must be set, before any adClose can be sent.
 * The lifecycle-style methods append identity fields onto gameId, and each one calls the next in a
 * fixed order.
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

import com.ks.ads.AdManager59;
import com.ks.ads.NativeBridge;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager10 {

    /**
     * Tag used by every Log call in this class, including the bridge callbacks.
     */
    private static final String TAG = "a1000155";
    private long startTime = 0;
    private long elapsedTime = 0;
    private long lastTime = 0;
    private static long pendingTime = 0;
    /**
     * Time in milliseconds of the last close that was recorded instead of sending adClose. Zero
     * means nothing is recorded yet. It is static because the static close chain reads and writes
     * it.
     */
    private static long lastCloseAdTime = 0;
    /**
     * Timestamp kept separately from lastCloseAdTime, read and written only by checkAdTimeout,
     * with the same zero-means-unset rule.
     */
    private static long lastHomeAdTime = 0;
    private String deviceId;
    private String channelId;
    private String gameId;
    private String serverId;
    private String areaId;
    private String roleId;
    private String packageName;
    private String userId;
    private boolean initialized;

    /**
     * Used to register handlers and to send "sendToJS" messages. It is dereferenced without a null
     * check, so it must be assigned before registerNativeCallbacks or any adClose send.
     */
    protected NativeBridge bridge;
    private boolean enabled;
    private boolean paused;

    /**
     * Masks each byte with 0xFF so a negative byte maps into 0..255, then pads it to two digits.
     * For example, byte -1 becomes "ff" and byte 10 becomes "0a". The result is uppercased, so a
     * 20-byte SHA-1 digest gives 40 hex characters.
     */
    private String toHex(byte[] bytes) {
        int i = 0;
        StringBuilder builder = new StringBuilder();
        while (i < bytes.length) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
            i += 1;
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getRetryLimit() {
        return 10;
    }

    /**
     * The seed is a fixed prefix followed by one digit per Build field, each digit being that
     * field's length mod 10. HARDWARE appears three times and MODEL twice, so a 12-character MODEL
     * adds "22". Both hashCodes are ints widened to long for the UUID halves, so the same Build
     * values always give the same UUID. Any exception yields "", which buildDeviceId skips.
     */
    private String getDeviceUuid() {
        try {
            String seed = "3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);
            UUID uuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            String deviceUuid = uuid.toString();
            return deviceUuid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void trackEvent(String event) {
        Map params = new HashMap<>();
        params.put("ss", "1");
    }

    /**
     * onAdStateChanged runs on every call, but onRewardReady runs only when visibility and reload
     * are both true.
     */
    public static void maybeShowAd(boolean visibility, boolean reload) {
        onAdStateChanged(visibility);
        if (visibility) {
            if (!reload) {
                return;
            }
            onRewardReady();
        }
    }

    /**
     * Calls onInterReady whatever the value of visibility.
     */
    public static void reloadAds(boolean visibility) {
        onInterReady();
    }

    public static void onAdStateChanged(boolean visibility) {
    }

    public static void onRewardReady() {
    }

    public static void requestReload(boolean visibility) {
        reloadAds(visibility);
    }

    /**
     * Joins the non-empty parts in a fixed order (phone state, Android ID, serial, then the UUID
     * without dashes), puts "|" after each of the first three, and returns the uppercase SHA-1 hex
     * of the result. For example, phone state "", Android ID "abc", serial "xyz" and UUID "u1"
     * hash the string "abc|xyz|u1". Reordering the parts changes every ID this produces. A null
     * context still works, because getPhoneState and getAndroidId catch the resulting exception
     * and return "".
     */
    public String buildDeviceId(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid().replace("-", "");
        if ((phoneState != null) && (phoneState.length() > 0)) {
            builder.append(phoneState).append("|");
        }
        if ((androidId != null) && (androidId.length() > 0)) {
            builder.append(androidId).append("|");
        }
        if ((serial != null) && (serial.length() > 0)) {
            builder.append(serial).append("|");
        }
        if ((uuid != null) && (uuid.length() > 0)) {
            builder.append(uuid);
        }
        // With no parts, or when sha1 fails and returns an empty array, toHex gives "" and the
        // method returns "".
        if (builder.length() > 0) {
            try {
                String deviceId = toHex(sha1(builder.toString()));
                if (deviceId != null && deviceId.length() > 0) {
                    return deviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Any exception while reading Build.SERIAL yields "", which buildDeviceId then leaves out.
     */
    private String getSerial() {
        try {
            String serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void onInterReady() {

    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void prepareReport() {
        reportRoleInfo();
        getRetryLimit();
    }

    /**
     * nextInt() % 100000 lies in -99999..99999. After negation it lies in 0..99999, and %05d pads
     * it to five digits, so -42 becomes "00042". The ID is the 17-character timestamp plus these 5
     * digits. prepareReport and getBuildNumber run before the ID is returned.
     */
    public static String generateRequestId() {
        String timestamp = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
        int randomValue = new SecureRandom().nextInt() % 100000;
        if (randomValue < 0) {
            randomValue = -randomValue;
        }
        String uniqueId = String.format("%s%05d", timestamp, randomValue);
        prepareReport();
        getBuildNumber();
        return uniqueId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * A null context or a lookup failure is caught and yields "".
     */
    private String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void registerNativeCallbacks() {
        this.bridge.setExternalInterface("sendToNative", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                if(message.equals("userid")){
                    // The null context is handled inside the helpers, so this ID comes only from
                    // the serial and the UUID parts. The reply is "userid" followed directly by
                    // the ID with no separator, and then a second message is sent.
                    String uid = AdManager10.this.buildDeviceId(null);
                    AdManager10.this.bridge.callExternalInterface("sendToJS", "userid" + uid);
                    AdManager10.this.bridge.callExternalInterface("sendToJS", "ppp");
                }else if(message.indexOf("rewardAd") != -1){
                    message.replace("rewardAd", "");
                    AdManager10.instance.init();
                }
                else if(message.indexOf("a1148") != -1){
                    message.replace("a1148", "");
                    AdManager10.instance.init();
                }
                else if(message.equals("showFullVideo")){
                    AdManager10.instance.init();
                }
                else if(message.equals("openCustomAd")){

                }
                else if(message.equals("closeCustomAd")){

                }
                else if(message.indexOf("openBanner2") != -1){
                    message.replace("openBanner2", "");
                    AdManager10.instance.init();
                }
                else if(message.indexOf("openBanner") != -1){
                    message.replace("openBanner", "");
                    AdManager10.instance.init();
                }
                else if(message.equals("closeBanner")){
                    AdManager10.instance.init();
                }
                else if(message.equals("openInterAd")){
                    AdManager10.instance.init();
                }
                else if(message.equals("openInterAd2")){
                    // Unlike its neighbours, this branch calls the static onBannerReady instead of
                    // init.
                    AdManager10.onBannerReady();
                }
                else if(message.equals("showFullVideo2")){
                    AdManager10.instance.init();
                }
                else if(message.equals("rewardLoad")){
                    // Each init call starts the SDK again. Only a call that finds gameId null sets
                    // the default, so repeated calls do not reset a gameId that has already been
                    // built up.
                    AdManager10.instance.init();
                    AdManager10.instance.init();
                    AdManager10.instance.init();
                }
                else if(message.indexOf("copy") != -1){
                    message.replace("copy", "");
                }
                else if(message.equals("moreBtn")){
                    Log.e(TAG, "--oq3ccq25155");
                }
                else if(message.equals("privacy")){
                    Log.e(TAG, "--showClDialog");
                }
                else if(message.indexOf("setGameInfo:") != -1){
                    try {
                        String jsonStr = message.replace("setGameInfo:", "");
                        JSONObject json = new JSONObject(jsonStr);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            }
        });
        this.bridge.setExternalInterface("@onState", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface()  {
            @Override
            public void callback(String message) {
            }
        });
        this.bridge.setExternalInterface("@onError", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface()  {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        this.bridge.setExternalInterface("@onJSError", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface()  {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Calls initSdk on the AdManager59 singleton each time. The default gameId applies only while
     * gameId is still null.
     */
    public void init() {
        AdManager59.getInstance().initSdk();

        if(gameId == null) {
            gameId = new String("a1000156");
        }
    }

    public static void onBannerReady() {

    }

    /**
     * reload is not read. logFeedAd runs only when visibility is true, while dismissAd and
     * onFullVideoReady run on every call.
     */
    public static void handleAdClose(boolean visibility, boolean reload) {
        dismissAd(visibility);
        if (visibility) {
            logFeedAd();
        }

        AdManager59.getInstance().onFullVideoReady();

    }

    /**
     * Runs the whole chain dismissAll, dismissRewards, dismissInterstitial, dismissBanner,
     * resetAdState, checkAdTimeout, notifyAdTimeout, and only then sets the init flag.
     */
    public static void dismissAd(boolean visibility) {
        dismissAll();
        AdManager59.getInstance().setInitFlag(true);

    }

    public static void dismissAll() {
        dismissRewards();
    }

    public static void dismissRewards() {
        dismissInterstitial();
    }

    /**
     * This method and dismissBanner share lastCloseAdTime, and this one always calls
     * dismissBanner. So even a first call with lastCloseAdTime at 0 records time T here.
     * dismissBanner then sees a gap of about 0 ms, which is at most 3000, and sends adClose. In
     * practice, every pass through this method sends adClose once.
     */
    public static void dismissInterstitial() {
        long now = System.currentTimeMillis();
        // adClose goes out only on a repeat call within 3 seconds; otherwise the time is recorded
        if (0L != lastCloseAdTime && now - lastCloseAdTime <= 3000L) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseAdTime = now;
        }
        dismissBanner();
    }

    public static void dismissBanner() {
        long  now = System.currentTimeMillis();
        if (0L != lastCloseAdTime && now - lastCloseAdTime <= 3000L) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseAdTime = now;
        }
        AdManager59.getInstance().setInitFlag(true);
        resetAdState();
    }

    /**
     * Passes null to checkAdTimeout, whose message argument is never read.
     */
    public static void resetAdState() {
        checkAdTimeout(null);
        AdManager59.getInstance().setInitFlag(true);
    }

    /**
     * Uses its own timestamp. With calls at 1000 and 2500 ms, the second sends adClose because the
     * gap of 1500 is at most 3000. With calls at 1000 and 5000 ms, the second records 5000
     * instead.
     */
    public static void checkAdTimeout(String message) {
        long now = System.currentTimeMillis();
        if (0L != lastHomeAdTime && now - lastHomeAdTime <= 3000L) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastHomeAdTime = now;
        }
        notifyAdTimeout();
    }

    public static void onAdEvent(String message) {
    }

    /**
     * Through maybeShowAd(true, true), both onAdStateChanged and onRewardReady run, followed by
     * onBannerReady.
     */
    public static void notifyAdTimeout() {
        onAdEvent(null);
        maybeShowAd(true, true);
        onBannerReady();
    }

    public static void buildParams(String proId, int styleId) {
        Map map = new HashMap<>();
    }

    /**
     * Created lazily by getInstance, which also calls init once. Static code in this class reads
     * the field directly, not through getInstance.
     */
    public static AdManager10 instance;
    public static AdManager10 getInstance() {
        if (instance == null) {
            instance = new AdManager10();
            instance.init();
        }
        return instance;
    }

    /**
     * phoneState is never reassigned, so every path returns "". Exceptions, including one from a
     * null context, are caught.
     */
    private String getPhoneState(Context context) {
        String phoneState = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneState;
    }

    /**
     * Returns "" when context is null, key is empty, applicationInfo is null, or an exception
     * occurs. A present value is converted with String.valueOf, so an integer 5 becomes "5". A
     * missing value or an empty string returns defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if ((context != null) && (!TextUtils.isEmpty(key))) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    if ((value != null) && ((!(value instanceof String)) || (!((String) value).isEmpty())))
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
     * Called last in onCreate, after the bridge handlers are registered.
     */
    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void trackSession(String event) {
        trackEvent("");
    }

    /**
     * Hashes the UTF-8 bytes of content into a 20-byte digest. On any exception it returns an
     * empty array, which toHex turns into "" and buildDeviceId treats as failure.
     */
    private byte[] sha1(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            return bytes;
        } catch (Exception e) {
        }
        return "".getBytes();
    }

    /**
     * Sets every role field to an empty string before calling trackSession(null).
     */
    public static void reportRoleInfo() {
        Map params = new HashMap<>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        trackSession(null);
    }

    /**
     * Appends fields in a fixed order. channelId can be added up to three times, through the
     * gameId, channelId and userId checks. For example, gameId "g", channelId "c", serverId "s"
     * and the rest null give "gccs". A null field appended to a non-null gameId adds the text
     * "null".
     */
    protected void composeInfo() {
        if (gameId != null) {
            gameId = gameId + channelId;
        }

        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
        if (serverId != null) {
            gameId = gameId + serverId;
        }

        if (roleId != null) {
            gameId = gameId + roleId;
        }

        if(areaId != null){
            gameId = gameId + areaId;
        }

        if(deviceId != null){
            gameId = gameId + deviceId;
        }

        if(packageName != null){
            gameId = gameId + packageName;
        }
    }

    /**
     * Order matters: onStop appends first, then composeInfo, then two more channelId checks. A
     * single call therefore grows gameId several times.
     */
    protected void onDestroy() {
        buildParams(null, 1);
        onStop();
        composeInfo();
        if (gameId != null) {
            gameId = gameId + channelId;
        }


        if (this.userId != null) {
            gameId = gameId + channelId;
        }
    }

    /**
     * newConfig is not read. This calls onPostCreate, which calls onNewIntent, which calls onStart
     * and onResume. Each of these appends, so one call here appends from five methods.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.onPostCreate(null);
        if (gameId != null) {
            gameId = gameId + channelId;
        }
        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
    }

    public void onPostCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (gameId != null) {
            gameId = gameId + channelId;
        }
        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (gameId != null) {
            gameId = gameId + channelId;
        }
        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
    }

    protected void onStart() {
        if (gameId != null) {
            gameId = gameId + channelId;
        }
        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
    }

    /**
     * Appends the same fields as composeInfo, except deviceId.
     */
    protected void onStop() {
        if (gameId != null) {
            gameId = gameId + channelId;
        }
        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
        if (serverId != null) {
            gameId = gameId + serverId;
        }

        if (roleId != null) {
            gameId = gameId + roleId;
        }

        if(areaId != null){
            gameId = gameId + areaId;
        }

        if(packageName != null){
            gameId = gameId + packageName;
        }

    }

    protected void onPause() {
        if (gameId != null) {
            gameId = gameId + channelId;
        }
        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
    }

    protected void onResume() {
        if (gameId != null) {
            gameId = gameId + channelId;
        }
        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
    }

    /**
     * init runs before registerNativeCallbacks, so the SDK is started and gameId defaulted before
     * any script message can arrive.
     */
    protected void onCreate(Bundle savedInstanceState) {
        this.init();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
