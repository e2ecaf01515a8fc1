/*
 * Singleton glue between an Egret native player and an ad SDK. Script code sends string commands
 * to native through the "sendToNative" interface, and native replies through "sendToJS" with
 * messages such as "adClose" and the user id. The static ad-close methods share timestamps, so a
 * close reaches JS only when a repeat arrives within three seconds of the recorded time; the call
 * chain then ends in SdkCore flag updates. Instance lifecycle hooks concatenate identity fields
 * onto gameInfo. getInstance must run before any static close method, because those methods reach
 * the bridge through instance, and bridge must be assigned before onCreateSdk registers callbacks.
 */
package com.ks.hydpd;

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

import com.ks.ads.NativeBridge;
import com.ks.ads.SdkCore;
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

public class AdManager
{

    private long lastAdTimeI = 0;
    private long lastAdTimeL = 0;
    private long lastAdTimeO = 0;

    protected NativeBridge bridge;
    private static long lastTimeT;
    /**
     * Shared by sendAdCloseThrottled and sendAdCloseAndRefresh; zero means no close has been
     * stamped yet.
     */
    private static  long lastCloseTime;
    /**
     * Read and stamped only by sendAdCloseByTime, so its three-second window runs separately from
     * lastCloseTime.
     */
    private static  long lastHandleCloseTime;

    private boolean  feedReady ;
    /**
     * Assigned by getInstance; the static close methods dereference instance.bridge, so they need
     * it set first.
     */
    public static AdManager instance;

    private String packageName;
    private  String appVersion;
    private  String userId;
    private  String serverId;
    private  String deviceId;
    private  String channel;
    private  String platform;
    private boolean debugMode;
    private String gameInfo;
    private boolean adEnabled;
    private static final String LOG_TAG = "a1000110";

    public static  void onAdEvent(String name) {
    }


    /**
     * Returns an empty string on every path, so buildUserId never adds a phone segment; a null
     * context throws inside the try and still yields "".
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static  void tryAdClose() {
        sendAdCloseThrottled();
    }

    public static   void logFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    // Notifies JS of an ad close only when called again within 3 seconds
    public static  void sendAdCloseByTime(String reason) {
        // The stamp is only written on the first-or-elapsed branch, so every call within three
        // seconds of it sends adClose, not just the second one.
        long now = System.currentTimeMillis();
        // Example: stamp 10000 ms, call at 12000 gives a gap of 2000, which is not over 3000, so
        // adClose is sent and the stamp stays 10000; a call at 14000 gives 4000, so it only
        // restamps.
        boolean firstOrElapsed = (0 == lastHandleCloseTime) || (now - lastHandleCloseTime) > 3000;
        if (firstOrElapsed) {
            lastHandleCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // Runs on both branches, so the result chain fires even when JS is not notified.
        resetAdState();
    }

    private String getAndroidId(Context context) {
        try {
            // With a null context, as passed from the bridge callback, getContentResolver throws
            // and the catch returns "".
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static  void sendAdCloseThrottled() {
        long now = System.currentTimeMillis();
        // Example trace: on the very first tryAdClose this call stamps lastCloseTime, then
        // sendAdCloseAndRefresh sees a gap near zero and sends adClose once. A second tryAdClose
        // within three seconds sends it here, in sendAdCloseAndRefresh and in sendAdCloseByTime,
        // three messages in all.
        boolean firstOrElapsed = (0 == lastCloseTime) || (now - lastCloseTime) > 3000;
        if (firstOrElapsed) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // Always runs after the check, so the refresh chain and its SdkCore flag update happen
        // whether or not JS was notified here.
        sendAdCloseAndRefresh();
    }

    private String getDeviceUuid() {
        String id = "";
        try {
            // Appends a fixed prefix to the last decimal digit of each Build field's length, and
            // HARDWARE and MODEL are counted more than once. For example, a MODEL of length 12
            // contributes "2" twice, so devices whose field lengths match produce the same string.
            String dev = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
                    + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10
                    + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // The int hash codes are widened to long for the two UUID halves, so the result
            // depends only on those lengths and on Build.SERIAL.
            UUID uuid = new UUID(dev.hashCode(), Build.SERIAL.hashCode());
            id = uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    private String getSerial() {
        String serial = "";
        try {
            // Empty only if reading the field throws.
            serial = Build.SERIAL;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    public static  void sendAdCloseAndRefresh() {
        long now = System.currentTimeMillis();
        // Same three-second test as sendAdCloseThrottled on the same lastCloseTime, so when called
        // right after it the gap is about zero and adClose is sent.
        boolean firstOrElapsed = (0 == lastCloseTime) || (now - lastCloseTime) > 3000;
        if (firstOrElapsed) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        SdkCore.getInstance();
        SdkCore.handleAdFlag(true);
        // Passes through sendAdCloseByTime, which has its own timestamp and then triggers
        // resetAdState.
        sendAdCloseNow();
    }

    public static  int getCodeTen() {
        return  10;
    }

    /**
     * The flag is ignored; the call ends in the empty onAdReset.
     */
    public static  void refreshAd(boolean b) {
        onAdReset();
    }

    public static void prepareRole() {
        reportRoleInfo();
        getCodeTen();
    }



    public static  void onAdLoaded() {
    }

    // Hex string of the bytes, each hex pair written twice
    private String toHex(byte[] input) {
        // Example: bytes {0x0A, 0xAB} become "0aa" and "abab", giving "0AAABAB". A byte below 0x10
        // adds three characters and any other byte adds four, so a 20-byte SHA-1 digest gives 60
        // to 80 characters.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length; i++) {
            String s = Integer.toHexString(0xFF & input[i]);
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s).append(s);
        }
        // Only the letters a to f are uppercased, and they map the same way in any locale.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static void createEventMap(String eventName, int value) {
        Map<String, Object> params = new HashMap<>();

    }

    public static  void onAdReset() {
    }

    public static   void markSession(String event) {
        new HashMap<String, String>().put("ss", "1");
    }

    public static  void markSessionDefault(String event) {
        markSession("");
    }

    public static  void sendAdCloseNow() {
        // The throttle runs before the flag update, so handleAdFlag is called even when no adClose
        // is sent.
        sendAdCloseByTime(null);
        SdkCore.getInstance();
        SdkCore.handleAdFlag(true);
    }

    /**
     * onAdLoaded runs only when both flags are true; resetAdState always passes true, true.
     */
    public static  void handleAdResult(boolean success, boolean isVideo) {
        onAdStateChanged(success);
        if (success && isVideo) {
            onAdLoaded();
        }
    }

    public static  void reloadAd(boolean b) {
        refreshAd(b);
    }
    public static  void onAdStateChanged(boolean enabled) {
    }

    /**
     * The flag is ignored; dispatchAdClose leads into the full tryAdClose chain before this method
     * sets the SdkCore flag.
     */
    public static  void closeAdFlow(boolean b) {
        dispatchAdClose();
        SdkCore.getInstance();
        SdkCore.handleAdFlag(true);
    }

    public static  void onInterAdShown() {
    }

    public static String generateOrderId() {
        // hh is the 12-hour field and the pattern has no AM/PM marker, so the 17-digit timestamp
        // repeats every twelve hours.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom secureRandom = new SecureRandom();
        // nextInt() % 100000 lies in -99999..99999; negating the negatives gives 0..99999. For
        // example, -4321 becomes 4321 and is printed as "04321", making the order id 22 characters
        // long.
        int rand = secureRandom.nextInt() % 100000;
        if (rand < 0) {
            rand = -rand;
        }
        String orderNo = String.format("%s%05d", simpleDateFormat.format(new Date()), rand);
        prepareRole();
        getBuildNumber();
        return orderNo;

    }

    public static  void dispatchAdClose() {
        tryAdClose();
    }

    /**
     * Fills a local map with empty role fields, then calls markSessionDefault.
     */
    public static void reportRoleInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("roleId", "");

        info.put("roleName", "");//角色名称

        info.put("roleLevel", "");//角色等级

        info.put("areaId", "");//区提Id

        info.put("areaName", "");//区服名称

        info.put("chapter", "");//当前关卡

        info.put("combatValue", "");//人物战力
        info.put("pointValue", "");
        markSessionDefault(null);

    }
    /**
     * Ends with handleAdResult(true, true), so onAdLoaded is always reached from this path.
     */
    public static  void resetAdState() {
        onAdEvent(null);
        handleAdResult(true, true);
        onInterAdShown();
    }

    public static int getBuildNumber() {
        return  566;
    }

    /**
     * isVideo is not read. A success only adds the feed log; onRewardReady is called after the
     * close chain either way.
     */
    public static  void processAdRequest(boolean success, boolean isVideo) {
        closeAdFlow(success);
        if (success) {
            logFeedAd();
        }
        SdkCore.getInstance();
        SdkCore.onRewardReady();
    }

    private byte[] sha1Bytes(String content) {
        try {
            // Returns the 20-byte SHA-1 digest of the UTF-8 bytes. On any exception it returns an
            // empty array, which toHex turns into "", so buildUserId then returns "".
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        }
        catch(Exception e) {
            return "".getBytes();
        }

    }

    // Builds a user id from the SHA-1 of the available device identifiers
    public String buildUserId(Context context) {

        // Segments are joined as "androidId|serial|uuid", and each segment is skipped when empty;
        // only the uuid has no trailing separator.
        StringBuilder usequIdStrBuilder = new StringBuilder();
        String phone = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid();
        // Removes the dashes so the UUID adds 32 hex digits to the hashed text.
        uuid = uuid.replace("-", "");

        if(phone != null && phone.length() > 0) {
            usequIdStrBuilder.append(phone);
            usequIdStrBuilder.append("|");
        }
        if(androidId != null && androidId.length() > 0) {
            usequIdStrBuilder.append(androidId);
            usequIdStrBuilder.append("|");
        }
        if(serial != null && serial.length() > 0) {
            usequIdStrBuilder.append(serial);
            usequIdStrBuilder.append("|");
        }
        if(uuid != null && uuid.length() > 0) {
            usequIdStrBuilder.append(uuid);
        }

        // getDeviceUuid returns text unless it threw, so this branch is normally taken. When
        // called with a null context, as from the bridge, only serial and uuid go into the hash.
        if(usequIdStrBuilder.length() > 0) {
            try {
                String usequIdBuilder = toHex(sha1Bytes(usequIdStrBuilder.toString()));
                if(usequIdBuilder != null && usequIdBuilder.length() > 0) return usequIdBuilder;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");
        String uid = "";
        boolean hasUid = ! TextUtils.isEmpty(uid);

    }

    public static AdManager getInstance() {
        // instance is assigned before initGameState runs, so code reached from initGameState
        // already sees it set.
        if(instance == null) {
            instance = new AdManager();
            instance.initGameState();
        }
        return instance;
    }

    public static String getMetaData(Context context, String name, String defaultValue) {
        String value = "";
        // A null context or empty name returns "", not defaultValue.
        if (context != null) {
            if (!TextUtils.isEmpty(name)) {
                try {
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null) {
                        Object objVal = appInfo.metaData != null ? appInfo.metaData.get(name) : null;
                        // defaultValue is used when the key is absent, maps to null or maps to an
                        // empty string. Other values go through String.valueOf, so an Integer 5
                        // gives "5". A lookup exception leaves "".
                        value = objVal != null && (!(objVal instanceof String) || !((String)objVal).isEmpty())?String.valueOf(objVal):defaultValue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    protected void appendGameInfo() {
        // Each non-null field is concatenated in this order. Java string concatenation turns a
        // null operand into the text "null", so appending to a null gameInfo gives text starting
        // with "null".
        if (gameInfo != null) {
            gameInfo += userId;
        }
        if (userId != null) {
            gameInfo += userId;
        }
        if (serverId != null) {
            gameInfo += userId;
        }
        if (channel != null) {
            gameInfo += channel;
        }
        if (platform != null) {
            gameInfo += platform;
        }
        if (deviceId != null) {
            gameInfo += deviceId;
        }
        if (appVersion != null) {
            gameInfo += appVersion;
        }
        if (packageName != null) {
            gameInfo += packageName;
        }
    }

    public void onCreateBase(Bundle savedInstanceState) {
        // Runs onStartBase, onResumeBase and onNewIntentBase's own appends before the three below,
        // so each call lengthens gameInfo several times.
        onNewIntentBase(null);
        if (gameInfo != null) {
            gameInfo += userId;
        }
        if (userId != null) {
            gameInfo += userId;
        }
        if (serverId != null) {
            gameInfo += userId;
        }
    }

    protected void onNewIntentBase(Intent intent) {
        onStartBase();
        onResumeBase();
        if (gameInfo != null) {
            gameInfo += userId;
        }
        if (userId != null) {
            gameInfo += userId;
        }
        if (serverId != null) {
            gameInfo += userId;
        }
    }

    protected void onStartBase() {
        if (gameInfo != null) {
            gameInfo += userId;
        }
        if (userId != null) {
            gameInfo += userId;
        }
        if (serverId != null) {
            gameInfo += userId;
        }
    }

    protected void onActivityResultBase(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
    }

    protected void onResumeBase() {
        if (gameInfo != null) {
            gameInfo += userId;
        }
        if (userId != null) {
            gameInfo += userId;
        }
        if (serverId != null) {
            gameInfo += userId;
        }
    }

    /**
     * Calls SdkCore initAds on every call; gameInfo is set only while null, so later calls keep
     * the accumulated text.
     */
    public void initGameState() {
        SdkCore.getInstance().initAds();
        if (gameInfo == null) {
            gameInfo = new String("a1000111");
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Replays the whole onCreateBase chain, so every configuration change appends to gameInfo
        // again.
        onCreateBase(null);
        if (gameInfo != null) {
            gameInfo += userId;
        }
        if (userId != null) {
            gameInfo += userId;
        }
        if (serverId != null) {
            gameInfo += userId;
        }
    }

    protected void onCreateSdk(Bundle savedInstanceState) {
        // Order matters: registerNativeCallbacks dereferences bridge, which this class does not
        // assign.
        initGameState();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    private void registerNativeCallbacks()
    {
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);
                // The reply is the literal "userid" followed directly by the hex id, and then a
                // separate "ppp" message is sent.
                if(message.equals("userid")) {
                    String userid = AdManager.this.buildUserId(null);
                    bridge.callExternalInterface("sendToJS", "userid" + userid);
                    bridge.callExternalInterface("sendToJS", "ppp");
                }
                else if(message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.initGameState();
                }
                else if(message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initGameState();
                }
                else if(message.equals("showFullVideo")) {
                    instance.initGameState();
                }
                else if(message.equals("openCustomAd")) {

                }
                else if(message.equals("closeCustomAd")) {

                }
                else if(message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.initGameState();
                }
                else if(message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.initGameState();
                }
                else if(message.equals("closeBanner")) {
                    instance.initGameState();
                }
                else if(message.equals("openInterAd")) {
                    instance.initGameState();
                }
                else if(message.equals("openInterAd2")) {
                instance.onInterAdShown();
                }
                else if(message.equals("showFullVideo2")) {
                    instance.initGameState();
                }
                else if(message.equals("rewardLoad")) {
                    // Each call runs SdkCore initAds again.
                    instance.initGameState();
                    instance.initGameState();
                    instance.initGameState();
                }
                else if(message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                }
                else if(message.equals("moreBtn")) {
                    Log.e(LOG_TAG, "--oq3ccq25110");
                }
                else if(message.equals("privacy")) {
                    Log.e(LOG_TAG, "--showClDialog");
                }
                else if(message.indexOf("setGameInfo:") != -1) {
                    try {
                        // Removes the prefix and parses the rest; malformed JSON is caught and
                        // printed, and the parsed object is not kept.
                        String realGameInfo = message.replace("setGameInfo:", "");
                        JSONObject jsonObject = new JSONObject(realGameInfo);
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // State messages are received and ignored.
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        // Native errors and JS errors are only logged under LOG_TAG.
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }

    protected void onStopBase() {
        if (gameInfo != null) {
            gameInfo += userId;
        }
        if (userId != null) {
            gameInfo += userId;
        }
        if (serverId != null) {
            gameInfo += userId;
        }
    }

    protected void onSaveBase() {
        // Order: an empty event map, then the onRestartBase appends, then the full appendGameInfo,
        // then the two checks below.
        createEventMap(null, 1);
        onRestartBase();
        appendGameInfo();
        if (gameInfo != null) {
            gameInfo += userId;
        }
        if (serverId != null) {
            gameInfo += userId;
        }
    }

    protected void onRestartBase() {
        // Same sequence as appendGameInfo except that appVersion is not appended.
        if (gameInfo != null) {
            gameInfo += userId;
        }
        if (userId != null) {
            gameInfo += userId;
        }
        if (serverId != null) {
            gameInfo += userId;
        }
        if (channel != null) {
            gameInfo += channel;
        }
        if (platform != null) {
            gameInfo += platform;
        }
        if (deviceId != null) {
            gameInfo += deviceId;
        }
        if (packageName != null) {
            gameInfo += packageName;
        }
    }

    public void init() {
    }

    /**
     * Ignores its argument and has no effect in this class.
     */
    public static void setAdClosed(boolean closed) {
    }

    public static void onReady() {
    }
}
