/*
 * Lazily created singleton that connects an Egret native player's JavaScript bridge to ad handling
 * in EgretAdActivity3 and throttles repeated ad show and close requests. getInstance builds the
 * object and runs init, which starts the ad SDK. onPostCreate registers the "sendToNative"
 * handler, which answers "userid" with a SHA-1 device hash and sends most ad commands back to
 * init. The static timestamps lastBannerTime and lastCloseTime are shared by every caller, and the
 * throttling paths send "adClose" to JavaScript when the previous accepted call was within 3000
 * ms. The lifecycle-style methods append the string fields onto extraInfo.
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

public class EgretAdHost {
    /**
     * Set only by getInstance. The static throttling methods read instance.player, so getInstance
     * must have run before them or they throw a NullPointerException.
     */
    public static EgretAdHost instance = null;
    private boolean isInitialized = false;
    private long spareTime = 0;
    private long lastEventTime = 0;
    private boolean adReady = false;
    private boolean adShowing;
    private long lastRequestTime = 0L;
    /**
     * Bridge to the game's JavaScript. registerNativeCallbacks and the throttling methods use it
     * without a null check, so it must be assigned before either runs.
     */
    protected NativeBridge player;


    /**
     * Epoch milliseconds of the last showAdWithTimeout call that passed the 3000 ms window. Zero
     * means no call has passed yet.
     */
    private static long lastBannerTime = 0;
    /**
     * Shared by closeAdThrottled and closeAdsIfNeeded, so each one's update changes the other's
     * window.
     */
    private static long lastCloseTime = 0;
    private static long idleTime = 0;


    private static final String TAG = "a100014";

    /**
     * init runs only when the object is first created. Later calls return the same object without
     * re-running init.
     */
    public static EgretAdHost getInstance() {
        if (instance == null) {
            instance = new EgretAdHost();
            instance.init();
        }
        return instance;
    }


    /**
     * Each call runs initSdk again on the EgretAdActivity3 singleton. Many bridge messages route
     * here, so SDK initialization repeats once per such message. extraInfo is seeded only when it
     * is null, so repeated calls keep the text already appended to it.
     */
    public void init() {

        EgretAdActivity3 adPlayer = EgretAdActivity3.getInstance();
        adPlayer.initSdk();
        if(extraInfo == null){
            extraInfo = new String("a100015");
        }
    }


    /**
     * Registers four handlers on player. It dereferences player, so player must already be set.
     */
    private void registerNativeCallbacks() {
        // 监听游戏H5发过来的消息
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Exact commands use equals, while the others use indexOf, so those keywords match
                // anywhere in the message. Order matters here: "openBanner2" is tested before
                // "openBanner" because any message containing the first also contains the second.
                if (message.equals("userid")) {

                    // With a null context, getPhoneInfo and getAndroidId hit a
                    // NullPointerException. Their catch blocks turn it into an empty string, so
                    // this hash is built only from the serial and the build-derived UUID.
                    String did = buildDeviceHash(null);
                    // The reply is "userid" followed directly by 40 uppercase hex digits, or by
                    // nothing if hashing failed. A separate "ppp" message follows it.
                    player.callExternalInterface("sendToJS", "userid" + did);
                    player.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.init();
                } else if (message.equals("showFullVideo")) {
                    instance.init();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                    // no native handling
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.init();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.init();
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    instance.init();
                } else if (message.equals("openInterAd2")) {
                    // This command calls the static hook onFullVideoReady instead of init.
                    onFullVideoReady();
                } else if (message.equals("showFullVideo2")) {
                    instance.init();
                } else if (message.equals("rewardLoad")) {
                    // This re-initializes the SDK three times in a row.
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq2514");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        // Parsing only checks that the text after the prefix is valid JSON.
                        // Malformed input prints a stack trace and is otherwise ignored.
                        String gameInfo = message.replace("setGameInfo:", "");
                        new JSONObject(gameInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // 监听Bridge的一些状态和错误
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



    /**
     * onRewardReady is reached only when both flags are true. onAdToggle always receives
     * isVideoReady.
     */
    public static void onAdState(boolean isVideoReady, boolean isAdCached) {
        onAdToggle(isVideoReady);
        if (isAdCached && isVideoReady) {
            onRewardReady();
        }
    }
    public static void onAdToggle(boolean isVideoReady) {
    }

    public static void onRewardReady() {
    }

    public static void onInterReady() {
    }

    public static void onFullVideoReady() {
    }

    public static void onAdClosed(String adName) {
    }


    /**
     * Passes (true, true), so onAdState always goes on to onRewardReady.
     */
    public static void onAdReady()
    {
        onAdClosed(null);
        onAdState(true,true);
        onFullVideoReady();
    }



    public static void buildParams(String adType, int scene) {
        new HashMap();
    }

    /**
     * Builds a digit string from a fixed prefix plus the last decimal digit of several Build field
     * lengths. For example, a MODEL of "Pixel 5" has length 7 and adds '7' twice. The result is
     * deterministic for a given device build, and any exception yields "".
     */
    private String getDeviceUuid() {
        try {
            StringBuilder sb = new StringBuilder("3883756")
                    .append(	Build.BOARD.length() % 10)
                    .append(	Build.BRAND.length() % 10)
                    .append(	Build.DEVICE.length() % 10)
                    .append(	Build.HARDWARE.length() % 10)
                    .append(	Build.HARDWARE.length() % 10)
                    .append(	Build.HARDWARE.length() % 10)
                    .append(	Build.ID.length() % 10)
                    .append(	Build.MODEL.length() % 10)
                    .append(	Build.MODEL.length() % 10)
                    .append(	Build.PRODUCT.length() % 10)
                    .append(	Build.SERIAL.length() % 10);
            // Both halves are int hashCodes widened to long, so a negative hash sign-extends. A
            // hash of -1 gives most significant bits that print as "ffffffff-ffff-ffff".
            UUID deviceUuid = new UUID(sb.toString().hashCode(),
                    Build.SERIAL.hashCode());
            return deviceUuid.toString();
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the 20-byte SHA-1 digest. On any failure it returns an empty array, which makes
     * bytesToHex return "" and buildDeviceHash fall back to "".
     */
    private byte[] sha1(String sourceData) {
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA1");
            crypt.reset();
            crypt.reset();
            crypt.update(sourceData.getBytes("UTF-8"));
            return crypt.digest();
        }catch (Exception e){
        }
        return "".getBytes();
    }

    private String bytesToHex(byte[] hash) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            // Masking with 0xFF maps a signed byte to 0..255. For example, byte -1 becomes 255,
            // which is "ff".
            int halfByte = hash[i] & 0xFF;
            String hex = Integer.toHexString(halfByte);
            // Single-digit values are zero-padded, so byte 10 becomes "0a". Every byte gives
            // exactly two characters, which is 40 for a SHA-1 digest.
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        // Upper-casing only affects the letters a to f, which map to A to F under this locale.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * A failing lookup, including one with a null context, is logged and returns "".
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            e.printStackTrace();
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
     * Every path returns an empty string, so buildDeviceHash never gets a phone segment from here.
     */
    private String getPhoneInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Returns "" rather than defaultValue when context is null, when key is empty, when
     * getApplicationInfo throws, or when appInfo is null. Non-string values go through
     * String.valueOf, so an integer entry of 123 comes back as "123".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // empty string values keep the default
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

    public static String createTimestampId() {
        // "hh" is the 12-hour field, so 01:00 and 13:00 both print "01". The pattern yields 17
        // digits in the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // The remainder ranges from -99999 to 99999. Its magnitude never exceeds 99999, so the
        // negation below cannot overflow.
        int random = new SecureRandom().nextInt() % 100000;
        int suffix = random < 0 ? -random : random;
        // The %05d format pads the suffix, so 42 becomes "00042" and the id is always 22
        // characters long.
        String id = String.format("%s%05d", format.format(new Date()), Integer.valueOf(suffix));
        // Neither of these calls changes the returned id.
        initReport();
        getBuildNumber();
        return id;
    }

    /**
     * Java string concatenation turns a null operand into the text "null". Because init seeds
     * extraInfo, extraInfo itself is only null if init never ran.
     */
    protected void onPause() {
        if(extraInfo!=null){
            extraInfo += channel;
        }
        if(channel!=null){
            extraInfo += channel;
        }
        if(version!=null){
            extraInfo += channel;
        }
        if(gameId!=null){
            extraInfo += gameId;
        }
        if(adSlot!=null){
            extraInfo += adSlot;
        }
        if(token!=null){
            extraInfo += token;
        }
        if(deviceId!=null){
            extraInfo += deviceId;
        }
        if(extraParams!=null){
            extraInfo += extraParams;
        }

    }

    public static int getBuildNumber() {
        return 566;
    }

    private String channel;
    private String version;
    private String gameId;
    private String adSlot;
    private String token;
    /**
     * Appends the same fields as onPause, except deviceId.
     */
    protected void onStart() {
        if(extraInfo!=null){
            extraInfo += channel;
        }
        if(channel!=null){
            extraInfo += channel;
        }
        if(version!=null){
            extraInfo += channel;
        }
        if(gameId!=null){
            extraInfo += gameId;
        }
        if(adSlot!=null){
            extraInfo += adSlot;
        }
        if(token!=null){
            extraInfo += token;
        }
        if(extraParams!=null){
            extraInfo += extraParams;
        }
    }
    /**
     * This field is only ever appended to, so each lifecycle call makes it longer.
     */
    private String extraInfo;
    /**
     * Runs onStart and then onPause, so one call appends most fields twice before its own appends.
     */
    protected void onDestroy() {
        buildParams(null, 1);
        onStart();
        onPause();
        if(extraInfo!=null){
            extraInfo += channel;
        }
        if(version!=null){
            extraInfo += channel;
        }
    }
    private String deviceId;
    protected void onStop() {
        if(extraInfo!=null){
            extraInfo += channel;
        }
        if(channel!=null){
            extraInfo += channel;
        }
        if(version!=null){
            extraInfo += channel;
        }
    }

    protected void onResume() {
        if(extraInfo!=null){
            extraInfo += channel;
        }
        if(channel!=null){
            extraInfo += channel;
        }
        if(version!=null){
            extraInfo += channel;
        }
    }

    private String extraParams;
    protected void onRestart() {
        if(extraInfo!=null){
            extraInfo += channel;
        }
        if(channel!=null){
            extraInfo += channel;
        }
        if(version!=null){
            extraInfo += channel;
        }
    }

    /**
     * Order matters. init starts the SDK before registerNativeCallbacks lets JavaScript messages
     * arrive, and registration needs player to be set. onLoginSuccess only logs.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    /**
     * Joins the non-empty segments (phone info, Android ID, serial, and the UUID without dashes)
     * with "|" and hashes the result. For example, Android ID "abc" and serial "XYZ" give
     * "abc|XYZ|" followed by 32 hex digits, which SHA-1 reduces to 40 uppercase hex characters.
     */
    public String buildDeviceHash(Context context) {
        StringBuilder sb = new StringBuilder();
        String value = getPhoneInfo(context);
        if (value != null && value.length() > 0) {
            sb.append(value);
            sb.append("|");
        }
        value = getAndroidId(context);
        if (value != null && value.length() > 0) {
            sb.append(value);
            sb.append("|");
        }
        value = getSerialNumber();
        if (value != null && value.length() > 0) {
            sb.append(value);
            sb.append("|");
        }
        value = getDeviceUuid();
        if (value != null && value.length() > 0) {
            sb.append(value.replace("-",""));
        }
        // If every segment was empty, nothing is hashed and "" is returned.
        if (sb.length() > 0) {
            try {
                String hash = bytesToHex(sha1(sb.toString()));
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void onConfigurationChanged(Configuration newConfig) {

        // Calls onCreate, which calls onNewIntent, which calls onStop and then onResume. One
        // configuration change therefore appends to extraInfo four times over.
        onCreate(null);
        if(extraInfo!=null){
            extraInfo += channel;
        }
        if(channel!=null){
            extraInfo += channel;
        }
        if(version!=null){
            extraInfo += channel;
        }
    }

    protected void onNewIntent(Intent intent) {
        // onStop and onResume each append before this method's own appends.
        onStop();
        onResume();
        if(extraInfo!=null){
            extraInfo += channel;
        }
        if(channel!=null){
            extraInfo += channel;
        }
        if(version!=null){
            extraInfo += channel;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // The Bundle is not read, and a null intent is passed along.
        onNewIntent(null);
        if(extraInfo!=null){
            extraInfo += channel;
        }
        if(channel!=null){
            extraInfo += channel;
        }
        if(version!=null){
            extraInfo += channel;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }


    public static int getSdkLevel() {
        return 10;
    }

    /**
     * The event argument is not read, and reportStatus always receives "".
     */
    public static void reportEmpty(String event) {
        reportStatus("");
    }

    /**
     * Runs reportRoleInfo, then reportEmpty, then reportStatus, each of which builds only a local
     * map.
     */
    public static void initReport() {
        reportRoleInfo();
        getSdkLevel();
    }

    public static void reportRoleInfo() {

        Map hashMapRoleInfo = new HashMap();

        String empty = "";
        hashMapRoleInfo.put ("roleId", empty);
        hashMapRoleInfo.put ("roleName", empty);
        hashMapRoleInfo.put ("roleLevel", empty);
        hashMapRoleInfo.put ("areaId", empty);
        hashMapRoleInfo.put ("areaName", empty);
        hashMapRoleInfo.put ("chapter", empty);
        hashMapRoleInfo.put ("combatValue", empty);
        hashMapRoleInfo.put ("pointValue", empty);
        reportEmpty(null);
    }
    public static void reportStatus(String event) {
        Map hashMapStatus = new HashMap();
        hashMapStatus.put("ss", "1");
    }

    /**
     * Runs the banner throttle and then sets the ad flag on the EgretAdActivity3 singleton.
     */
    public static void showDefaultAd() {
        showAdWithTimeout(null);
        EgretAdActivity3.getInstance().setAdFlag(true);
    }


    /**
     * Example: the first call sees 0, is accepted, and stores the current time. A call 2000 ms
     * later falls inside the window and sends "adClose" without moving lastBannerTime, so a call
     * at 3001 ms is accepted. Every call ends in onAdReady, and adType is not read.
     */
    public static void showAdWithTimeout(String adType) {
        long currentTime = System.currentTimeMillis();
        boolean isTimeout = false;
        if (0 == lastBannerTime) {
            isTimeout = true;
        } else {
            long refreshTime = currentTime - lastBannerTime;
            if (refreshTime <= 3000) {
                isTimeout = false;
            } else {
                isTimeout = true;
            }
        }
        // repeated within 3 seconds: tell the game the ad was closed
        if (isTimeout) {
            lastBannerTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS","adClose");
        }
        onAdReady();
    }
    /**
     * The flag is not read. The call chain runs refreshAd, refreshBanner, closeAdThrottled,
     * closeAdsIfNeeded, showDefaultAd, and finally showAdWithTimeout.
     */
    public static void dismissAd(boolean isDefaultAd) {
        refreshAd();
        EgretAdActivity3.getInstance().setAdFlag(true);
    }


    public static void refreshAd(){
        refreshBanner();
    }
    /**
     * The state value is not read. The chain ends in the empty onInterReady hook.
     */
    public static void toggleAds(boolean state) {
        hideAds(state);
    }
    public static void hideAds(boolean state) {
        onInterReady();
    }
    /**
     * dismissAd runs its full throttling chain first. The feed log appears only when showFeed is
     * true, and onAdShown always runs last.
     */
    public static void finishAd(boolean showFeed, boolean reserved) {
        dismissAd(showFeed);
        if (showFeed) {
            logFeedAdShow();
        }
        EgretAdActivity3.getInstance().onAdShown();
    }

    public static void logFeedAdShow() {
        Log.i(TAG,"展示feed广告---->");
        return;
    }


    public static void refreshBanner() {
        closeAdThrottled();
    }
    /**
     * Shares lastCloseTime with closeAdsIfNeeded, which runs immediately afterward. An accepted
     * call stores the current time, so the next check finds under 3000 ms elapsed and sends
     * "adClose". A call rejected here sends it twice.
     */
    public static void closeAdThrottled() {
        long currentTime = System.currentTimeMillis();
        boolean isTimeout = false;
        if (0 == lastCloseTime) {
            isTimeout = true;
        } else {
            long refreshTime = currentTime - lastCloseTime;
            if (refreshTime <= 3000) {
                isTimeout = false;
            } else {
                isTimeout = true;
            }
        }
        if (isTimeout) {
            lastCloseTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS","adClose");
        }
        closeAdsIfNeeded();
    }
    /**
     * Uses the same 3000 ms window on lastCloseTime. It then sets the ad flag and goes through
     * showDefaultAd, which applies the separate lastBannerTime window.
     */
    public static void closeAdsIfNeeded() {
        long currentTime = System.currentTimeMillis();
        boolean isTimeout = false;
        if (0 == lastCloseTime) {
            isTimeout = true;
        } else {
            long refreshTime = currentTime - lastCloseTime;
            if (refreshTime <= 3000) {
                isTimeout = false;
            } else {
                isTimeout = true;
            }
        }
        if (isTimeout) {
            lastCloseTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS","adClose");
        }
        EgretAdActivity3.getInstance().setAdFlag(true);
        showDefaultAd();
    }


}
