/*
 * Connects a game running in the Egret native player to ad and SDK hooks, and derives a hashed
 * device identifier for it. One shared object, reached through getInstance or the public static
 * instance field, holds a sessionInfo string. init seeds that string, and the lifecycle-named
 * methods keep appending the id, channel, app, package, version, user and extra parts to it.
 * Messages from JavaScript arrive through callbacks that registerNativeCallbacks installs; most of
 * them re-run init, and "userid" is answered with the digest from buildDeviceId. The static ad
 * chain from showAd down to showInterstitial uses two timestamps to send "adClose" to JavaScript
 * when calls come within three seconds, and it reads instance.player, so the instance and its
 * player must exist first.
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

public class GameAdBridge2 {
    private boolean sdkReady;
    private static final String LOG_TAG = "a100050";
    protected NativeBridge player;
    private boolean adReady;
    private boolean loggedIn;
    private long bannerTime = 0;
    private long feedTime = 0;
    private long videoTime = 0;
    private String appPart;
    private String channelPart;
    private String deviceIdPart;
    private String extraPart;
    private String packagePart;
    /**
     * Null until init seeds it. Every later append uses string concatenation, so appending to a
     * null value, or appending a null part, adds the literal text "null".
     */
    private String sessionInfo;
    private String userPart;
    private String versionPart;
    /**
     * Assigned by getInstance on its first call. The static throttle methods dereference
     * instance.player, so they throw NullPointerException if they run before the instance exists.
     */
    public static GameAdBridge2 instance;
    private static long lastAdTime;

    // Each byte's hex digits are written twice.
    private String bytesToHex(byte[] bytes) {
        // Masking with 255 maps a signed byte to 0–255, for example -1 becomes 255 and gives "ff".
        // Output length varies per byte: 0x3F gives "3f3f", while 0x05 gives "0" followed by "5"
        // twice, so "055". A 20-byte SHA-1 therefore yields 60 to 80 characters.
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < bytes.length) {
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
            sb.append(hex);
            i++;
        }
        // A fixed locale keeps the upper-casing independent of the device's default language.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static int getPlatformId() {
        return 10;
    }

    private String getDeviceUuid() {
        try {
            // Concatenation runs left to right from a string, so each length mod 10 is appended as
            // one digit rather than summed. Eleven digits follow the prefix, because HARDWARE is
            // counted three times and MODEL twice. For example, a BOARD of length 7 contributes
            // "7".
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // The seed's hashCode becomes the high 64 bits and SERIAL's hashCode the low 64 bits,
            // each an int widened to long. The result stays the same while those Build values stay
            // the same.
            return (new UUID(seed.hashCode(), Build.SERIAL.hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public static void recordStat(String name) {
        Map stats = new HashMap();
        stats.put("ss", "1");
    }
    /**
     * onVideoReady runs only when both flags are true; showInterstitial passes true, true.
     */
    public static void handleAdResult(boolean skipCheck, boolean forceRefresh) {
        onAdShown(skipCheck);
        if (skipCheck && forceRefresh) {
            onVideoReady();
        }
    }
    public static void onAdFinished(boolean checkFrequency) {
        onBannerReady();
    }
    public static void notifyAdFinished(boolean checkFrequency) {
        onAdFinished(checkFrequency);
    }

    private String getSerialNumber() {
        try {
            return android.os.Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static void syncGameInfo() {
        reportRoleInfo();
        getPlatformId();
    }

    public static String generateOrderId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // The remainder is taken before negating, so the value lies in -99999..99999 and negation
        // cannot overflow. For example, -42 becomes 42 and is padded by %05d to "00042". The id is
        // the 17-digit timestamp followed by these five digits.
        int random = new SecureRandom().nextInt() % 100000;
        int positive = random < 0 ? -random : random;
        String orderId = String.format("%s%05d", format.format(new Date()), positive);
        syncGameInfo();
        getSdkCode();
        return orderId;
    }

    public static int getSdkCode() {
        return 566;
    }

    public static void onAdShown(boolean skipCheck) {
    }

    private void registerNativeCallbacks() {
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d("a100050", "Get message: " + message);

                // A null message would throw at this equals call. The branches are tested top to
                // bottom, so a message containing "rewardAd" anywhere takes the first substring
                // branch even if it also matches a later one.
                if (message.equals("userid")) {
                    String id = GameAdBridge2.this.buildDeviceId(null);
                    // buildDeviceId gets a null context. getImei and getAndroidId then return "",
                    // so the reply is "userid" followed by a digest built only from the serial and
                    // the Build-derived UUID, and "ppp" is sent right after it.
                    GameAdBridge2.this.player.callExternalInterface("sendToJS", "userid"+id);
                    GameAdBridge2.this.player.callExternalInterface("sendToJS", "ppp");
                }
                else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    // Each init call reaches GameSdk3's init again; sessionInfo is seeded only on
                    // the first.
                    GameAdBridge2.instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    GameAdBridge2.instance.init();
                } else if (message.equals("showFullVideo")) {
                    GameAdBridge2.instance.init();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                    // custom ads need no handling
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    GameAdBridge2.instance.init();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    GameAdBridge2.instance.init();
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    GameAdBridge2.instance.init();
                } else if (message.equals("openInterAd2")) {
                    GameAdBridge2.instance.onInterstitialReady();
                } else if (message.equals("showFullVideo2")) {
                    GameAdBridge2.instance.init();
                } else if (message.equals("rewardLoad")) {
                    GameAdBridge2.instance.init();
                    GameAdBridge2.instance.init();
                    GameAdBridge2.instance.init();
                } else if (message.indexOf("copy") != -1) {
                    message = message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(LOG_TAG, "--oq3ccq2550");
                } else if (message.equals("privacy")) {
                    Log.e(LOG_TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        String info = message.replace("setGameInfo:", "");
                        // Malformed JSON raises JSONException, which the catch below prints.
                        JSONObject json = new JSONObject(info);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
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
                Log.e("a100050", "Get @onError: " + message);
            }
        });
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e("a100050", "Get @onJSError: " + message);
            }
        });

    }

    private String getAndroidId(Context context) {
        try {
            // Any exception, including one from a null context, yields "". The setting itself may
            // come back null, which buildDeviceId checks for.
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both the normal path and the exception path return "", so IMEI never contributes to
     * buildDeviceId.
     */
    private String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void onVideoReady() {

    }
    public static void onBannerReady() {

    }
    public static void onInterstitialReady() {

    }

    /**
     * showAdDelayed runs first, so the throttling chain and its possible "adClose" messages happen
     * before the feed log and the GameSdk3 video call.
     */
    public static void showAd(boolean result, boolean skipCheck) {
        showAdDelayed(result);
        if(result) {
            logFeedAd();
        }
        GameSdk3.getInstance().onVideoReady();
    }

    public static void showAdDelayed(boolean result) {
        guardClick();
        GameSdk3.getInstance().onAdState(true);
    }
    public static void guardClick() {
        guardClickInner();
    }
    public static void guardClickInner() {
        throttleClose();
    }
    private static long lastCloseTime = 0L;
    /**
     * A call is accepted on the first run (timestamp 0) or when more than 3000 ms have passed
     * since the last accepted call. Otherwise "adClose" goes to JavaScript and the timestamp is
     * left as it was. For example, if a call is accepted at 10000 ms, a call at 12000 sends
     * adClose, and one at 13001 is accepted.
     */
    public static void throttleClose() {
        long startTime = System.currentTimeMillis();
        long lastTime = lastCloseTime;
        // The conditional operator binds looser than ||, so the whole || test is evaluated first
        // and the ?: only turns it into true or false.
        boolean flushOk = 0L == lastTime || startTime - lastTime > 3000L?true:false;
        if (flushOk) {
            lastCloseTime = startTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        // This checks the same lastCloseTime again straight away. If the check above just accepted
        // and stored the current time, the difference here is about 0 ms, so this second check
        // sends "adClose".
        throttleCloseAndRefresh();
    }
    public static void throttleCloseAndRefresh() {
        long startTime = System.currentTimeMillis();
        long lastTime = lastCloseTime;
        boolean flushOk = 0L == lastTime || startTime - lastTime > 3000L?true:false;
        if (flushOk) {
            lastCloseTime = startTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        GameSdk3.getInstance().onAdState(true);
        refreshAds();
    }
    public static void refreshAds() {
        throttleInterstitial(null);
        GameSdk3.getInstance().onAdState(true);
    }

    private static long lastInterstitialTime  = 0L;
    /**
     * Uses its own timestamp, separate from lastCloseTime, with the same 3000 ms rule.
     * showInterstitial runs whichever branch was taken.
     */
    public static void throttleInterstitial(String tag) {
        long startTime = System.currentTimeMillis();
        long lastTime = lastInterstitialTime;
        boolean condInter = 0L == lastTime || startTime - lastTime > 3000L?true:false;
        if (condInter) {
            lastInterstitialTime = startTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        showInterstitial();
    }
    public static void onInterstitialShown(String tag) {

    }
    public static void showInterstitial() {
        onInterstitialShown(null);
        handleAdResult(true, true);
        onInterstitialReady();
    }

    public static void createStats(String name,int stub) {
        Map stats = new HashMap();
    }

    public static void reportRole(String role) {
        recordStat("");
    }


    /**
     * Creates the object and runs init only when instance is null. Later calls return the same
     * object without running init again.
     */
    public static GameAdBridge2 getInstance(){
        if (instance == null) {
            instance = new GameAdBridge2();
            instance.init();
        }
        return instance;
    }
    /**
     * Returns "" when context is null or key is empty, whatever defaultValue is. A present
     * metadata value that is not an empty string is converted with String.valueOf, so an Integer 5
     * gives "5"; otherwise defaultValue is returned. Any exception, such as the package not being
     * found, returns "" rather than defaultValue, because res is assigned only after the lookup
     * succeeds.
     */
    public static String getMetaData(Context context,String key,String defaultValue){
        String res = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return res ;
        }
        try{
            ApplicationInfo appInfo  = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo != null){
                Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if(value != null && !(value instanceof String && ((String) value).isEmpty())){
                    defaultValue = String.valueOf(value);
                }
            }
            else{
                defaultValue = "";
            }
            res = defaultValue;
        }
        catch(Exception e){e.printStackTrace();}

        return res;
    }
    private void logLogin() {
        Log.i("a100050","login onSuccess ");
        String loginInfo = "";
        Log.i("a100050",loginInfo);

        TextUtils.isEmpty("");
    }

    /**
     * Returns the 20-byte digest of the input's UTF-8 bytes. Any exception, including a null
     * input, returns an empty array, which bytesToHex turns into "" and buildDeviceId then answers
     * with "".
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
     * 角色上报
     */
    public static void reportRoleInfo() {
        //角色上报字段
        HashMap<String, String> roleInfo = new HashMap<String, String>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");

        // reportRole ignores its argument and calls recordStat with an empty name.
        reportRole(null);
    }

    /**
     * Each non-null part is appended in a fixed order, and nothing here trims or resets
     * sessionInfo, so repeated calls keep lengthening it. init should run first so the string
     * starts from its seed instead of "null".
     */
    protected void appendFields() {
        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.deviceIdPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.channelPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.appPart != null) {
            this.sessionInfo = this.sessionInfo + this.appPart;
        }


        if (this.packagePart != null) {
            this.sessionInfo = this.sessionInfo + this.packagePart;
        }


        if (this.versionPart != null) {
            this.sessionInfo = this.sessionInfo + this.versionPart;
        }


        if (this.userPart != null) {
            this.sessionInfo = this.sessionInfo + this.userPart;
        }


        if (this.extraPart != null) {
            this.sessionInfo = this.sessionInfo + this.extraPart;
        }
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Present parts are joined in the order IMEI, Android ID, serial, UUID, with "|" after each
     * one except the UUID. For example, an Android ID "abc" and serial "XYZ" give "abc|XYZ|"
     * followed by the 32 hex characters of the UUID. That text is hashed and hex-encoded.
     */
    public String buildDeviceId(Context context) {
        final StringBuilder sb = new StringBuilder();
        String imei = getImei(context);

        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        // Removing the hyphens leaves 32 hex characters. On failure getDeviceUuid returns "", and
        // replace leaves it empty.
        String deviceUuid = getDeviceUuid().replace("-", "");

        if (imei != null && imei.length() > 0) {
            sb.append(imei);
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

        if (deviceUuid != null && deviceUuid.length() > 0) {
            sb.append(deviceUuid);
        }

        // With no usable part the builder stays empty and the method returns "" without hashing.
        if (sb.length() > 0) {
            try {
                byte[] bytes = sha1(sb.toString());
                String hash = bytesToHex(bytes);

                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * GameSdk3 is initialised on every call, but sessionInfo gets its seed only while it is still
     * null.
     */
    public void init() {
        GameSdk3.getInstance().init();

        if (this.sessionInfo == null) {
            this.sessionInfo = new String("a100051");
        }
    }



    public void onConfigurationChanged(Configuration newConfig) {
        // The calls nest: onCreate runs onNewIntent, which runs onStart and onResume, and each
        // level appends three times. When sessionInfo, deviceIdPart and channelPart are all
        // non-null, one call here appends deviceIdPart fifteen times.
        onCreate(null);

        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.deviceIdPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.channelPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);

        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.deviceIdPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.channelPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }

    }

    /**
     * init runs before the callbacks are registered, so sessionInfo is seeded before any
     * JavaScript message can trigger further appends.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        this.init();
        this.registerNativeCallbacks();

        this.logLogin();
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();

        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.deviceIdPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.channelPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }

    }

    protected void onStart() {
        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.deviceIdPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.channelPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }

    }

    /**
     * Makes the same three appends as onStart and onResume, so every call lengthens sessionInfo.
     */
    protected void onPause() {
        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.deviceIdPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.channelPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }

    }

    protected void onResume() {
        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.deviceIdPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.channelPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }

    }

    protected void onDestroy() {
        // onRestart appends every part except userPart, then appendFields appends them all
        // including userPart, and two more appends follow. The order matters only for the content
        // of the resulting string.
        createStats(null, 1);
        onRestart();

        appendFields();

        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.channelPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }

    }

    protected void onRestart() {
        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.deviceIdPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.channelPart != null) {
            this.sessionInfo = this.sessionInfo + this.deviceIdPart;
        }


        if (this.appPart != null) {
            this.sessionInfo = this.sessionInfo + this.appPart;
        }


        if (this.packagePart != null) {
            this.sessionInfo = this.sessionInfo + this.packagePart;
        }


        if (this.versionPart != null) {
            this.sessionInfo = this.sessionInfo + this.versionPart;
        }


        if (this.extraPart != null) {
            this.sessionInfo = this.sessionInfo + this.extraPart;
        }
    }
}
