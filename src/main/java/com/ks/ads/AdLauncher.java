/*
 * Bridges a hosted game runtime to native ad and device-identity handling. getInstance lazily
 * creates the shared AdLauncher and runs initPlayer, and onLaunch then registers named callbacks
 * on the player. Messages from the script side arrive through the "sendToNative" callback, which
 * either replies with a hashed device key or routes to initPlayer. A chain of static show and
 * check methods stamps times into static fields and sends "adClose" back to the script when two
 * stamps fall within three seconds. The lifecycle-style methods concatenate several string fields
 * onto accumulated.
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

public class AdLauncher {
    private static final String TAG = "a100028";
    /**
     * The static ad-close paths reach the player through this field, so it must hold an instance
     * whose player is set before showAd or the check methods run.
     */
    public static AdLauncher instance = null;

    static public int getVersion() {
        return 10;
    }
    /**
     * The runtime bridge that registerNativeCallbacks and every "adClose" reply go through, so it
     * must be assigned before either is used.
     */
    protected NativeBridge player;
    private String appendValue;
    private String checkValue;
    private String detailValue;
    private String extraValue;
    private String footerValue;
    /**
     * Seeded by the first initPlayer call and grown by each lifecycle method. Java string
     * concatenation turns a null operand into the text "null", so an append made while a value is
     * null adds those four letters.
     */
    private String accumulated;
    private boolean phoneStatePermitted;
    private String joinValue;
    private boolean initialized;
    private String markValue;
    private boolean restarted;

    private long startTime = 0L;
    private long lastTime = 0L;
    private long elapsedTime = 0L;

    /**
     * Times come from System.currentTimeMillis, and zero means no event has been recorded yet.
     */
    private static long lastHeadlineAdTime = 0;
    private static long lastAdCloseTime = 0;
    private static long lastAdShowTime;

    /**
     * Builds a pseudo-unique id from the lengths of the device's build properties and its serial.
     */
    private String getDeviceUuid() {
        // Any exception, such as a null Build field failing on length(), leaves the result empty,
        // and buildDeviceKey then drops this part.
        String uuid = "";
        try {
            StringBuilder deviceId = new StringBuilder();

            // Each following digit is a property length mod 10; a model string of 12 characters
            // contributes "2". The result is this fixed prefix plus 11 digits.
            deviceId.append("3883756");
            deviceId.append(Build.BOARD.length() % 10);
            deviceId.append(Build.BRAND.length() % 10);
            deviceId.append(Build.DEVICE.length() % 10);
            deviceId.append(Build.HARDWARE.length() % 10);
            deviceId.append(Build.HARDWARE.length() % 10);
            deviceId.append(Build.HARDWARE.length() % 10);
            deviceId.append(Build.ID.length() % 10);
            deviceId.append(Build.MODEL.length() % 10);
            deviceId.append(Build.MODEL.length() % 10);
            deviceId.append(Build.PRODUCT.length() % 10);
            deviceId.append(Build.SERIAL.length() % 10);

            // The two int hash codes are widened to long and used as the high and low halves, and
            // toString yields the 36-character hyphenated form.
            UUID deviceUuid = new UUID(deviceId.toString().hashCode(), Build.SERIAL.hashCode());
            uuid = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    private void logLoginSuccess() {
        Log.i(TAG,"login onSuccess ");

        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void logAdShown(){
        Log.i(TAG,"展示feed广告---->");
    }
    public static void reportEvent(String eventId) {
        Map<String, Object> extInfo = new HashMap<>();

        extInfo.put("ss", "1");


    }

    /**
     * Hashes the UTF-8 bytes with SHA-1 and returns a 20-byte digest. On any exception it returns
     * a fallback array instead of throwing.
     */
    private byte[] sha1Bytes(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void reportUserInfo(String id) {
        reportEvent("");
    }

   /**
    * Builds a 22-character id from a 17-character time stamp and a 5-digit random suffix. Because
    * the pattern uses hh, a 12-hour clock, 1 a.m. and 1 p.m. give the same hour digits. It also
    * runs the prepareOrder chain and ignores getSdkVersion's result.
    */
   static public  String generateOrderId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // Java's % keeps the sign of the dividend, so the value lies between -99999 and 99999 and
        // is flipped to non-negative below.
        int random = new SecureRandom().nextInt() % 100000;
        if(random < 0) {
            random = -random;
        }

        // %05d zero-pads the suffix, so a random value of 42 becomes "00042".
        String orderId = String.format("%s%05d", new Object[]{format.format(new Date()), Integer.valueOf(random)});
        prepareOrder();
        getSdkVersion();
        return orderId;
    }
    private String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for(int index = 0; index < bytes.length; ++index) {
            // Masking with 255 reads the byte as unsigned: byte -1 becomes 255, or "ff", and 0x0A
            // becomes "a", which the next check pads to "0a".
            String hex = Integer.toHexString(bytes[index] & 255);
            if(hex.length() == 1) {
                builder.append("0");
            }

            builder.append(hex);
        }
        // Hex output is only digits and a–f, so the locale only uppercases those letters. A
        // 20-byte digest gives 40 characters.
        return builder.toString().toUpperCase(Locale.CHINA);
    }
    static public int getSdkVersion() {
        return 566;
    }
    private String getSerial() {
        try {
            String serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Joins the non-empty sources in a fixed order (telephony id, Android ID, serial, hyphen-free
     * UUID) with "|" after each of the first three, then returns the SHA-1 of the result as
     * uppercase hex. Changing the order or the separator changes every key produced.
     */
    public String buildDeviceKey(final Context context) {
        StringBuilder builder = new StringBuilder();
        String telephonyId = getTelephonyId(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String deviceId = getDeviceUuid().replace("-", "");
        if(telephonyId != null && telephonyId.length() > 0) {
            builder.append(telephonyId);
            builder.append("|");
        }

        if(androidId != null && androidId.length() > 0) {
            builder.append(androidId);
            builder.append("|");
        }

        if(serial != null && serial.length() > 0) {
            builder.append(serial);
            builder.append("|");
        }

        if(deviceId != null && deviceId.length() > 0) {
            builder.append(deviceId);
        }

        // With no parts at all it skips hashing and returns the empty string.
        if(builder.length() > 0) {
            try {
                String key = this.toHex(this.sha1Bytes(builder.toString()));
                if(key != null && key.length() > 0) {
                    return key;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    /**
     * Ignores isFirstTime and just calls prepareAds.
     */
    public static void loadAds(final boolean isFirstTime) {
        prepareAds();
    }
    public static void refreshAds(final boolean isFirstTime){
        loadAds(isFirstTime);
    }

    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Reads the "android_id" secure setting. Any exception, including one from a null context,
     * yields the empty string.
     */
    private String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both paths return the empty string, so buildDeviceKey never includes a telephony part.
     */
    private String getTelephonyId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void prepareAds() {

    }


    /**
     * Runs submitRoleInfo, which ends in reportUserInfo and reportEvent, then calls getVersion and
     * ignores its result.
     */
    static public void prepareOrder() {
        submitRoleInfo();
        getVersion();
    }

    public static void submitRoleInfo() {
        Map roleInfo = new HashMap();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        reportUserInfo(null);
    }

    static public void recordAdEvent(String eventId, int eventCode) {

        Map params = new HashMap();

    }


    /**
     * Registers four named handlers on the player, so player must be non-null here. Handlers are
     * looked up by the exact names given.
     */
    private void registerNativeCallbacks() {
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // An exact "userid" request is answered with two messages in order: "userid"
                // followed directly by the device key, then "ppp".
                if(message.equals("userid")){
                    String userId=  buildDeviceKey(null);
                    player.callExternalInterface("sendToJS","userid"+userId);
                    player.callExternalInterface("sendToJS","ppp");
                }else if(message.indexOf("rewardAd")!=-1){
                    message.replace("rewardAd", "");
                    instance.initPlayer();
                }else if(message.indexOf("a1148")!=-1){
                    message.replace("a1148", "");
                    instance.initPlayer();
                }else if(message.equals("showFullVideo")){
                    instance.initPlayer();
                }else if(message.equals("openCustomAd") || message.equals("closeCustomAd")){
                    // custom ads need no handling
                }else if(message.indexOf("openBanner2")!=-1){
                    message.replace("openBanner2", "");
                    instance.initPlayer();
                }else if(message.indexOf("openBanner")!=-1){
                    message.replace("openBanner", "");
                    instance.initPlayer();
                }else if(message.equals("closeBanner") || message.equals("openInterAd")){
                    instance.initPlayer();
                }else if(message.equals("openInterAd2")){
                    // Routes to onAdFailed, whose body is empty, so this message has no visible
                    // effect.
                    onAdFailed();
                }else if(message.equals("showFullVideo2")){
                    instance.initPlayer();
                }else if(message.equals("rewardLoad")){
                    // Triggers three initPlayer calls in a row; each one calls
                    // GameLauncherActivity's init again.
                    instance.initPlayer();
                    instance.initPlayer();
                    instance.initPlayer();
                }else if(message.indexOf("copy")!=-1){
                    message.replace("copy", "");
                }else if(message.equals("moreBtn")){
                    Log.e(TAG, "--oq3ccq2528");
                }else if(message.equals("privacy")){
                    Log.e(TAG, "--showClDialog");
                }else if(message.indexOf("setGameInfo:")!=-1){
                    // For a message like setGameInfo:{"a":1}, the prefix is stripped and the rest
                    // is parsed. Its only effect is a printed stack trace when the text is not
                    // valid JSON.
                    try {
                        String gameInfo = message.replace("setGameInfo:", "");
                        new JSONObject(gameInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // State notifications are accepted and ignored.
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

            }
        });
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }
    public static void onAdStateChanged(boolean cache) {
    }
    public static void onAdReady() {
    }
    /**
     * Runs the whole static chain: checkAdTimeout, checkAdStatus, checkAdReady, checkCloseAd,
     * checkCloseAdAndRefresh, showHeadlineAd, checkHeadlineAd and showInterstitialAd. It logs a
     * feed display only when showFeed is true, then notifies GameLauncherActivity that an ad is
     * ready.
     */
    public static void showAd(final boolean showFeed, final boolean cache){
        checkAdTimeout(showFeed);
        if (showFeed) {
            logAdShown();
        }

        GameLauncherActivity.getInstance();
        GameLauncherActivity.onAdReady();
    }

    public static void checkAdTimeout(boolean showFeed) {
        checkAdStatus();
        GameLauncherActivity.getInstance();
        GameLauncherActivity.onAdState(true);
    }
    public static void checkAdStatus() {
        checkAdReady();
    }
    public static void checkAdReady() {
        checkCloseAd();
    }
    /**
     * Uses a 3000 ms window. If nothing has been recorded, or more than 3000 ms have passed, it
     * stores the time; otherwise it sends "adClose" and leaves the stored time unchanged. Starting
     * from zero at t=5000, it stores 5000, and the checkCloseAdAndRefresh call that follows sees a
     * gap near 0 and sends "adClose".
     */
    public static void checkCloseAd() {
        final long currentTime = System.currentTimeMillis();
        if (0 == lastAdCloseTime || currentTime - lastAdCloseTime > 3000) {
            lastAdCloseTime = currentTime;
        } else {
            //ad close
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        checkCloseAdAndRefresh();
    }

    /**
     * Shares lastAdCloseTime with checkCloseAd. Because it runs right after that method in the
     * same pass, a first pass already sends one "adClose" from here.
     */
    public static void checkCloseAdAndRefresh() {
        final long currentTime = System.currentTimeMillis();
        if (0 == lastAdCloseTime || currentTime - lastAdCloseTime > 3000) {
            lastAdCloseTime = currentTime;
        } else {
            //ad close
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        GameLauncherActivity.getInstance();
        GameLauncherActivity.onAdState(true);
        showHeadlineAd();
    }

    public static void showHeadlineAd() {
        checkHeadlineAd(null);
        GameLauncherActivity.getInstance();
        GameLauncherActivity.onAdState(true);
    }

    /**
     * Keeps its own stamp in lastHeadlineAdTime with the same 3000 ms rule, and the key argument
     * is ignored. Each call then continues to showInterstitialAd.
     */
    public static void checkHeadlineAd(String key) {
        final long currentTime = System.currentTimeMillis();
        if (0 == lastHeadlineAdTime || currentTime - lastHeadlineAdTime > 3000) {
            lastHeadlineAdTime = currentTime;
        } else {
            //ad close
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        showInterstitialAd();
    }

    public static void showInterstitialAd() {
        onHeadlineReady(null);
        showAdIfReady(true, true);
        onAdFailed();
    }

    public static void onHeadlineReady(String key) {
    }

    public static void onAdFailed() {
    }


    /**
     * Always forwards enabled to onAdStateChanged and calls onAdReady only when both flags are
     * true. Both targets have empty bodies.
     */
    public static void showAdIfReady(final boolean enabled, final boolean ready) {
        onAdStateChanged(enabled);
        if (enabled && ready) {
            onAdReady();
        }
    }


    /**
     * Calls GameLauncherActivity's init on every call; it runs from getInstance, onLaunch and many
     * message handlers. The seed is applied only while accumulated is null.
     */
    public void initPlayer() {
        GameLauncherActivity.getInstance().init();
        if (this.accumulated == null) {
            accumulated = new String("a100029");
        }


    }


    /**
     * Calls onCreate, which goes through onNewIntent, onStart and onResume, so one configuration
     * change applies the append sequence four times before the three appends here.
     */
    public void onConfigChanged(Configuration config) {
        onCreate(null);
        if (this.accumulated != null) {
            // If accumulated is "x", appendValue is "v" and checkValue is non-null, these three
            // steps give "xv", "xvv", then "xvvv". The third step adds appendValue, not
            // checkValue.
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.appendValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.checkValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }


    }

    /**
     * Seeds state through initPlayer before registering callbacks, so a message arriving right
     * after registration finds accumulated set.
     */
    protected void onLaunch(Bundle savedInstanceState) {
        this.initPlayer();
        this.registerNativeCallbacks();

        this.logLoginSuccess();
    }

    /**
     * Ignores the bundle and first runs onNewIntent, which itself runs onStart and onResume.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.onNewIntent(null);

        if (this.accumulated != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.appendValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.checkValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }


    }

    protected void onStart() {
        if (this.accumulated != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.appendValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.checkValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }


    }

    protected void onPause() {

        if (this.accumulated != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.appendValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.checkValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }


    }

    protected void onResume() {
        if (this.accumulated != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.appendValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.checkValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }


    }

    /**
     * The intent is ignored. Calls onStart, then onResume, then applies its own appends, so the
     * order of growth is fixed.
     */
    protected void onNewIntent(Intent intent) {
        this.onStart();

        this.onResume();
        if (this.accumulated != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.appendValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.checkValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }

    }

    protected void onActivityResultHandler(int requestCode, int resultCode, Intent data) {
    }
     /**
      * Applies the three shared steps, then adds detailValue, extraValue, footerValue, joinValue
      * and markValue, each once when non-null.
      */
     protected void appendAccumulated() {
        if (this.accumulated != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.appendValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.checkValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.detailValue != null) {
            this.accumulated = this.accumulated + this.detailValue;
        }
        if (this.extraValue != null) {
            this.accumulated = this.accumulated + this.extraValue;
        }
        if (this.footerValue != null) {
            this.accumulated = this.accumulated + this.footerValue;
        }
        if (this.joinValue != null) {
            this.accumulated = this.accumulated + this.joinValue;
        }
        if (this.markValue != null) {
            this.accumulated = this.accumulated + this.markValue;
        }
    }

     /**
      * Same sequence as appendAccumulated except that joinValue is never appended.
      */
     protected void onStop() {
        if (this.accumulated != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.appendValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.checkValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.detailValue != null) {
            this.accumulated = this.accumulated + this.detailValue;
        }
        if (this.extraValue != null) {
            this.accumulated = this.accumulated + this.extraValue;
        }
        if (this.footerValue != null) {
            this.accumulated = this.accumulated + this.footerValue;
        }
        if (this.markValue != null) {
            this.accumulated = this.accumulated + this.markValue;
        }


    }
    /**
     * Order matters for the final string: onStop's appends come first, then appendAccumulated's,
     * then two more appendValue additions, the second only when checkValue is non-null.
     */
    protected void onDestroyHandler(){
        recordAdEvent(null,1);
        onStop();
        appendAccumulated();
        if (this.accumulated != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }
        if (this.checkValue != null) {
            this.accumulated = this.accumulated + this.appendValue;
        }


    }
    /**
     * The first call creates the instance and runs initPlayer on it; later calls return the stored
     * object without re-initialising it.
     */
    public static AdLauncher getInstance() {
        if(instance==null){
            instance = new AdLauncher();
            instance.initPlayer();
        }

        return instance;
    }

    /**
     * Returns the manifest meta-data value as text, so an integer 5 becomes "5". A missing, null
     * or empty-string entry yields defaultValue. A null context, an empty key, a null
     * ApplicationInfo or an exception during lookup yields the empty string.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if (obj != null && !(obj instanceof String && ((String)obj).isEmpty())) {
                        defaultValue = String.valueOf(obj);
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
}
