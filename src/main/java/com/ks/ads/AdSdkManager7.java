/*
 * Bridges an Egret native player's JavaScript side to native ad handling. onStartAds runs initSdk
 * so AdHelper2 is initialized, registers bridge callbacks that route string messages from JS, then
 * logs a login message. Most routed messages end in another initSdk call, and a "userid" request
 * is answered with a SHA-1 hex device key. A chain of static close and banner notifications
 * decides whether to send "adClose" to JS by comparing the current time with static timestamps
 * over a 3000 ms window, and signals AdHelper2 along the way. Lifecycle hooks append the stored
 * part strings onto infoBuffer. Static methods that reach the bridge need instance and its
 * playerBridge to be set beforehand.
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
import com.ks.hydpd.AdHelper2;

public class AdSdkManager7 {
    private static final String TAG           = "a100067";
    /**
     * Shared object returned by getInstance; the static notification methods reach playerBridge
     * through it, so it must be non-null before they take their send branch.
     */
    public static AdSdkManager7 instance = null;
    /**
     * 原生和游戏交互类
     */
    protected NativeBridge          playerBridge;
    private   boolean                  initialized;
    private   boolean                  secondFlag;
    private   boolean                  thirdFlag;
    private long lastClickTime = 0L;
    private long lastLoadTime   = 0L;
    private long lastInterTime = 0L;
    /**
     * Static epoch-millisecond timestamps shared by all callers; 0 means nothing has been recorded
     * yet, and the throttle checks treat that like an expired window. lastCloseTime serves
     * notifyAdClosed and notifyAdClosedAndLoad, and lastBannerTime serves showBanner.
     */
    private static long lastCloseTime = 0;
    private static long lastBannerTime = 0;
    private static long lastShowTime = 0;
    /**
     * Text pieces that the lifecycle hooks concatenate onto infoBuffer; Java string concatenation
     * writes a null operand as the letters "null", so appending a part whose value is null still
     * grows the buffer.
     */
    private String firstPart;
    private String infoBuffer;
    private String secondPart;
    private String sixthPart;
    private String thirdPart;
    private String fifthPart;
    private String seventhPart;
    private String fourthPart;

    public static int getSdkVersion() {
        return 10;
    }


    /**
     * Turns each byte into two hex digits. Masking with 0xFF keeps negative bytes in 0..255, so
     * byte -1 becomes "ff", and a single digit such as "a" for 10 is padded to "0a". The result is
     * uppercased at the end, so a 20-byte SHA-1 digest gives 40 characters.
     */
    private String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i){
            String hex  = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }

        return hexString.toString().toUpperCase(Locale.CHINA);
    }


    /**
     * Builds a seed from a fixed prefix followed by one digit per Build field, each being that
     * field's length mod 10, so a 12-character BOARD adds "2". It then makes a UUID from the
     * seed's hash as the high 64 bits and the serial's hash as the low 64 bits. If anything
     * throws, the empty string is returned.
     */
    private  String getDeviceUuid()  {
        try {
            //硬件信息
            String seed = "3883756"+ Build.BOARD.length()%10
                    + Build.BRAND.length()%10 + Build.DEVICE.length()%10
                    + Build.HARDWARE.length()%10 + Build.HARDWARE.length()%10 + Build.HARDWARE.length()%10
                    + Build.ID.length()%10 + Build.MODEL.length()%10 + Build.MODEL.length()%10
                    + Build.PRODUCT.length()%10 + Build.SERIAL.length()%10;
            // Each int hashCode is widened to long with sign extension, so a negative hash fills
            // the upper 32 bits of its half with ones.
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static void saveUserFlag(String event) {
        Map<String, String> map = new HashMap<>();
        map.put("ss", "1");
    }

    /**
     * onRewardClosed runs only when both arguments are true; setAdEnabled is called either way.
     */
    public static void showAdIfEligible(boolean showAd, boolean isFirstNotVideo) {
        //是否展示广告
        setAdEnabled(showAd);
        if (showAd && isFirstNotVideo) {
            onRewardClosed();
        }
    }

    public static void setAdEnabled(boolean enabled) {

    }



    /**
     * Must run after playerBridge is set, since every registration goes through it. The
     * sendToNative handler tests the message against each pattern in order and returns on the
     * first match, so a message matching several patterns is handled only by the earliest one.
     */
    private void bindNativeCallbacks() {
        playerBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // The reply puts the key straight after the "userid" prefix with no separator, so
                // the JS side must strip those six characters; a second, separate message follows.
                if (message.equals("userid")) {
                    // With a null context, getImei and getAndroidId throw inside their try blocks
                    // and return empty, so this key comes from the build serial and the
                    // build-derived UUID only.
                    String userId = buildDeviceKey(null);
                    playerBridge.callExternalInterface("sendToJS", "userid" + userId);
                    playerBridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                // Any message containing "rewardAd", such as "rewardAdShow", lands here;
                // "rewardLoad" does not, because it differs right after "reward".
                if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.initSdk();
                    return;
                }
                if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initSdk();
                    return;
                }
                if (message.equals("showFullVideo")) {
                    instance.initSdk();
                    return;
                }
                if (message.equals("openCustomAd")) {
                    return;
                }
                if (message.equals("closeCustomAd")) {
                    return;
                }
                // This contains-check must stay ahead of the "openBanner" one, because
                // "openBanner2" also contains "openBanner" and would otherwise be taken by that
                // branch.
                if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.initSdk();
                    return;
                }
                if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.initSdk();
                    return;
                }

                if (message.equals("closeBanner")) {
                    instance.initSdk();
                    return;
                }
                if (message.equals("openInterAd")) {
                    instance.initSdk();
                    return;
                }
                if (message.equals("openInterAd2")) {
                    onVideoClosed();
                    return;
                }
                if (message.equals("showFullVideo2")) {
                    instance.initSdk();
                    return;
                }
                //激励视频
                if (message.equals("rewardLoad")) {
                    // ensureInit is called three times here, while infoBuffer is set only by the
                    // first call, since it is no longer null afterwards.
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                    return;
                }
                if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                    return;
                }
                if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq2567");
                    return;
                }
                if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                    return;
                }
                // The text after the prefix is parsed only to check that it is valid JSON; a
                // JSONException is printed and the handler simply ends.
                if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        String gameInfo = message.replace("setGameInfo:", "");
                        new JSONObject(gameInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        /**
         * 监听Egret的状态
         */
        playerBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        // The error listeners only log at error level under TAG; "@onState" messages are ignored.
        playerBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        playerBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void onRewardClosed() {
    }

    public static void onInterstitialClosed() {
    }

    public static void onVideoClosed() {
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * Returns a 17-digit local timestamp (yyyyMMddhhmmssSSS, where hh is the 01-12 hour) followed
     * by a five-digit random suffix, 22 characters in all. nextInt() % 100000 lies in
     * -99999..99999; negating a negative value gives 0..99999, and %05d pads it, so 42 becomes
     * "00042". A new SimpleDateFormat is made per call, so no formatter is shared across threads.
     */
    public static String generateTransactionId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom sr = new SecureRandom();
        int nextInt = sr.nextInt() % 100000;
        if (nextInt < 0) {
            nextInt = -nextInt;
        }
        String transactionId = String.format("%s%05d", sdf.format(new Date()), nextInt);
        // Also runs the refreshConfig chain before returning.
        AdSdkManager7.refreshConfig();
        AdSdkManager7.getBuildNumber();
        return transactionId;
    }

    public static void refreshAds(boolean free) {
        onInterstitialClosed();
    }


    /**
     * Forwards to refreshAds, which calls onInterstitialClosed whatever the flag.
     */
    public static void reloadAds(boolean checkFrequency) {
        refreshAds(checkFrequency);
    }
    /**
     * A null context or an empty name returns the empty string, not defaultValue. Otherwise an
     * Integer value of 123 comes back as "123", and a missing key or an empty string yields
     * defaultValue. Any exception, such as the package not being found, leaves the empty string.
     */
    public static String getMetaData(Context context, String name, String defaultValue) {
        String metaValue = "";
        if (context == null || TextUtils.isEmpty(name)) {
            return metaValue;
        }
        String stringMetaData = "";
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != appInfo) {
                Object obj = appInfo.metaData != null ? appInfo.metaData.get(name) : null;
                // non-string values are accepted, empty strings fall back to the default
                if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                    stringMetaData = String.valueOf(obj);
                    return stringMetaData;
                }
                stringMetaData = defaultValue;
            } else {
                stringMetaData = "";
            }
            metaValue = stringMetaData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaValue;
    }

    /**
     * Runs last in onStartAds and only writes log lines.
     */
    private void onLoginSuccess() {

        Log.i(TAG, "login onSuccess ");

        Log.i(TAG, "");
        TextUtils.isEmpty("");

    }


    /**
     * Each non-empty source is added in the order IMEI, Android ID, serial, dash-free UUID, with
     * "|" after each of the first three. For example, serial "ABC" plus a 32-character UUID gives
     * "ABC|" followed by the UUID. The joined text is SHA-1 hashed and returned as 40 uppercase
     * hex characters.
     */
    public String buildDeviceKey(Context ctx) {
        StringBuilder key = new StringBuilder();

        String imei = getImei(ctx);
        String androidId = getAndroidId(ctx);
        String sn = getSerialNumber();
        String uuid = getDeviceUuid().replace("-", "");

        // We prefer IMEI, if not we will pick another.
        if (imei != null && imei.length() > 0) {
            key.append(imei);
            key.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            key.append(androidId);
            key.append("|");
        }
        if (sn != null && sn.length() > 0) {
            key.append(sn);
            key.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            key.append(uuid);
        }

        // Has the device key ?
        if (key.length() > 0) {
            // If sha1Bytes fails it returns an empty array, and toHexString turns that into an
            // empty string. The length check then fails, so the method falls through to return "".
            try {
                byte[] bytes = sha1Bytes(key.toString());

                String hex = toHexString(bytes);
                if (hex != null && hex.length() > 0) {
                    return hex;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Every path returns the empty string, so the IMEI never adds to the device key; a null
     * context makes getSystemService throw, and that exception is caught.
     */
    private String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Settings.Secure.getString can return null, which the null checks in buildDeviceKey handle; a
     * null context throws and is caught, giving "".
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

    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Called by showAds only when showAd is true.
     */
    public static void logAdShown() {
        Log.i(TAG, "展示feed广告---->");
    }
    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes; any failure is swallowed and an empty array is
     * returned instead.
     */
    private byte[] sha1Bytes(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(text.getBytes("UTF-8"));
            byte[] bytes = md.digest();
            return bytes;
        } catch (Exception e) {

        }
        return "".getBytes();
    }
    /**
     * Runs reportRoleInfo, which goes on to saveUserFlagDefault and then saveUserFlag.
     */
    public static void refreshConfig() {
        reportRoleInfo();
        getSdkVersion();
    }

    public static void saveUserFlagDefault(String flag) {

        saveUserFlag("");
    }

    /**
     * Fills a local map with eight role and area keys, all set to empty strings, then calls
     * saveUserFlagDefault.
     */
    public static void reportRoleInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        saveUserFlagDefault(null);
    }
    /**
     * 初始化SDK
     */
    public void initSdk() {
        // ensureInit is called on every call, while infoBuffer gets its starting value only when
        // null, so repeated calls from the JS handler never reset text already appended.
        AdHelper2.getInstance().ensureInit ();
        if (infoBuffer == null) {
            infoBuffer= new String("a100068");
        }
    }

    protected void onStartAds(Bundle savedInstanceState) {
        // initSdk runs before bindNativeCallbacks, so AdHelper2 and infoBuffer are set up before
        // any JS handler exists.
        initSdk();
        /**
         * 监听js与原生通信
         */
        bindNativeCallbacks();
        onLoginSuccess();
    }

    protected void onDestroyAds() {
        // Runs onRestartAds and then appendPartsA, each appending to infoBuffer, followed by two
        // more appends here. With infoBuffer non-null and every part null, each append adds
        // "null".
        logEvent(null, 1);

        onRestartAds();
        appendPartsA();
        if (infoBuffer != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (secondPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
    }

    /**
     * Checks infoBuffer and then the parts in field order, so the order of these blocks sets the
     * order of text in the result. onRestartAds runs the same sequence minus the sixthPart step.
     */
    protected void appendPartsA() {
        if (infoBuffer != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (firstPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (secondPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (thirdPart != null) {
            infoBuffer= infoBuffer + thirdPart;
        }
        if (fourthPart != null) {
            infoBuffer= infoBuffer + fourthPart;
        }
        if (fifthPart != null) {
            infoBuffer= infoBuffer + fifthPart;
        }
        if (sixthPart != null) {
            infoBuffer= infoBuffer + sixthPart;
        }
        if (seventhPart != null) {
            infoBuffer= infoBuffer + seventhPart;
        }
    }

    protected void onNewIntentAds(Intent intent) {
        // onPauseAds and onStopAds run before this method's own block, so one call runs the same
        // three-check block three times in a row.
        onPauseAds();
        onStopAds();
        if (infoBuffer != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (firstPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (secondPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
    }

    protected void onRestartAds() {
        if (infoBuffer != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (firstPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (secondPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (thirdPart != null) {
            infoBuffer= infoBuffer + thirdPart;
        }
        if (fourthPart != null) {
            infoBuffer= infoBuffer + fourthPart;
        }
        if (fifthPart != null) {
            infoBuffer= infoBuffer + fifthPart;
        }
        if (seventhPart != null) {
            infoBuffer= infoBuffer + seventhPart;
        }
    }

    /**
     * Uses the same three checks as onStopAds, onResumeAds and the tail of onNewIntentAds.
     */
    protected void onPauseAds() {
        if (infoBuffer != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (firstPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (secondPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
    }

    protected void onStopAds() {
        if (infoBuffer != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (firstPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (secondPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
    }

    protected void onResumeAds() {
        if (infoBuffer != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (firstPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (secondPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
    }

    public void onCreateAds(Bundle savedInstanceState) {
        // Through onNewIntentAds this runs the three-check block three times, then once more here,
        // four times in all.
        onNewIntentAds(null);
        if (infoBuffer != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (firstPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (secondPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
    }

    public void onConfigChanged(Configuration newConfig) {
        // Nests onCreateAds, so a configuration change runs the three-check block five times. With
        // infoBuffer "X" and all parts null, the buffer ends as "X" followed by "null" five times.
        onCreateAds(null);
        if (infoBuffer != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (firstPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
        if (secondPart != null) {
            infoBuffer= infoBuffer + firstPart;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    protected void onActivityResultAds(int requestCode, int resultCode, Intent data) {
    }

    public static void logEvent(String eventId, int status) {
        Map<String, Object> params = new HashMap<>();
    }


    public static void closeAllAds() {
        closeFullScreenAd();
    }

    public static void closeFullScreenAd() {
        notifyAdClosed();
    }

    /**
     * 通知广告关闭
     */
    public static void notifyAdClosed() {
        // In the send branch lastCloseTime is left unchanged, so the window counts from the last
        // call that fell outside it. notifyAdClosedAndLoad repeats the check on the same timestamp
        // right away. On a first call this method records now, then the second check sees a gap
        // under 3000 ms and sends "adClose", so entering here normally sends at least one.
        long now = System.currentTimeMillis();
        // a call within 3 seconds of the recorded time forwards adClose to JS
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            AdSdkManager7.lastCloseTime= now;
        } else {
            AdSdkManager7.instance.playerBridge.callExternalInterface("sendToJS", "adClose");
        }
        notifyAdClosedAndLoad();
    }

    public static void notifyAdClosedAndLoad() {
        long now = System.currentTimeMillis();
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            AdSdkManager7.lastCloseTime= now;
        } else {
            AdSdkManager7.instance.playerBridge.callExternalInterface("sendToJS", "adClose");
        }

        // After the close check, AdHelper2 is signalled with notifyFlag(true) before the chain
        // continues to notifyBannerClosed.
        AdHelper2.getInstance().notifyFlag(true);
        notifyBannerClosed();
    }

    public static void notifyBannerClosed() {
        // Runs the banner check through showBanner first, then signals AdHelper2 again, so one
        // pass of the close chain calls notifyFlag(true) twice.
        showBanner(null);
        AdHelper2.getInstance().notifyFlag(true);
    }

    public static void showBanner(String message) {
        // Uses its own lastBannerTime, so banner sends are timed apart from close sends, and the
        // first call only records the time. It then continues to showInterstitial, which calls
        // showAdIfEligible(true, true) and so onRewardClosed.
        long now = System.currentTimeMillis();
        if (0 == lastBannerTime || now - lastBannerTime > 3000) {
            AdSdkManager7.lastBannerTime= now;
        } else {
            AdSdkManager7.instance.playerBridge.callExternalInterface("sendToJS", "adClose");
        }
        showInterstitial();
    }


    public static void showAds(boolean showAd, boolean isFirstNotVideo) {
        // closeAds runs first, so the whole close chain, with any "adClose" sends, finishes before
        // the log line and before onAdReady on AdHelper2.
        closeAds(showAd);
        if (showAd) {
            logAdShown();
        }
        AdHelper2.getInstance().onAdReady();
    }

    public static void closeAds(boolean isFirstNotVideo) {
        // Runs the close chain and then a third notifyFlag(true).
        closeAllAds();
        AdHelper2.getInstance().notifyFlag(true);
    }

    public static void showInterstitial() {
        onBannerStart(null);
        showAdIfEligible(true, true);
        onVideoClosed();
    }
    public static void onBannerStart(String showChannel) {
    }

    public static AdSdkManager7 getInstance() {
        // Creates the object on the first call and runs initSdk once at that point; later calls
        // return the same object. playerBridge is not assigned here.
        if (instance == null) {
            instance = new AdSdkManager7();
            instance.initSdk();
        }
        return instance;
    }

}
