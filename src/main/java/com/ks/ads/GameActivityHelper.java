/*
 * Serves an Egret game activity as a singleton held in a public static field, with most behaviour
 * in static methods. It turns device identifiers into an uppercase SHA-1 device code and answers
 * string messages from the game's JavaScript over the native bridge. It also limits repeated
 * ad-close notices with time windows kept in static fields. The throttle path is one chain:
 * throttleAds leads through the close checks and the reward check into loadInterstitial, each step
 * calling the next. Lifecycle callbacks mostly append tag fields onto sdkTag and call one another,
 * and the bridge must be set before setup or any throttle step that sends to JavaScript runs.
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

/**
 * Static methods reach per-instance state, such as the bridge, only through the shared instance
 * field.
 */
public class GameActivityHelper {
    private static final String TAG = "a100043";

    private boolean initDone;
    protected NativeBridge bridge;
    private String orderTag;
    private String deviceTag;
    private String sdkTag;
    private String channelTag;
    private String userTag;
    private String serverTag;
    private String regionTag;
    private String sdkVersionTag;

    /**
     * Assigned by getInstance; the throttle checks dereference it, so they need it non-null with a
     * bridge set.
     */
    public static GameActivityHelper instance;

    private long startTime = 0;
    private long lastLoadTime = 0;
    private long lastShowTime = 0;
    private boolean adShowing;
    private boolean rewardReady;

    private static long lastFeedTime;
    /**
     * Millisecond timestamps from System.currentTimeMillis; zero means no event recorded yet,
     * which lets the first check through.
     */
    private static long lastAdTime;
    private static long lastCloseTime;

    /**
     * Last link of the throttle chain; nothing it calls leads back into the throttle methods, so
     * the chain ends here.
     */
    public static void loadInterstitial() {
        onTagChanged(null);
        handleAdFlags(true, true);
        onInterstitialShown();
    }

    private void logLogin() {
        Log.i("a100043", "login onSuccess ");
        Log.i("a100043", "");
        TextUtils.isEmpty("");
    }

    /**
     * Joins the non-empty identifiers with a pipe, hashes the result with SHA-1 and returns it as
     * hex, or an empty string when nothing was collected or hashing yields nothing.
     */
    public String buildDeviceCode(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        // A UUID string has 36 characters with four dashes, so this leaves 32 hex digits.
        String deviceUuid = getDeviceUuid().replace("-", "");
        // Each present part is followed by a pipe except the UUID, so with an Android ID, a serial
        // and a UUID the input reads id|serial|uuid; without the UUID it ends in a pipe.
        if (phoneState != null && phoneState.length() > 0) {
            builder.append(phoneState);
            builder.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId);
            builder.append("|");
        }
        if (serial != null && serial.length() > 0) {
            builder.append(serial);
            builder.append("|");
        }
        if (deviceUuid != null && deviceUuid.length() > 0) {
            builder.append(deviceUuid);
        }
        // An empty builder skips hashing and falls through to the empty string.
        if (builder.length() > 0) {
            try {
                byte[] sha1 = sha1(builder.toString());
                String code = toHex(sha1);
                if (code != null && code.length() > 0) {
                    return code;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Each byte becomes exactly two hex digits, so a 20-byte SHA-1 digest gives 40 characters.
     */
    private String toHex(byte[] input) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < input.length; i++) {
            // Masking turns a signed byte such as -1 into 255, so it prints as ff rather than a
            // negative value; a byte of 10 prints as a, padded to 0a, and ends as 0A.
            int value = (input[i] & 0xFF);
            String hex = Integer.toHexString(value);
            if (hex.length() == 1) {
                buf.append("0");
            }
            buf.append(hex);
        }
        return buf.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * On any failure this returns an empty array, which toHex turns into an empty string, so
     * buildDeviceCode returns an empty string too.
     */
    private byte[] sha1(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(data.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static int getVersionCode() {
        return 10;
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * A null context throws inside the try and yields an empty string.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns an empty string on every path, so it never adds to the device code.
     */
    private String getPhoneState(Context context) {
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
     * Builds a 22-character id: a 17-digit timestamp followed by a five-digit random number.
     */
    public static String generateRequestId() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // The remainder lies between -99999 and 99999, and the sign flip below keeps it between 0
        // and 99999.
        int num = random.nextInt() % 100000;
        if (num < 0) {
            num = -num;
        }
        // For example, 42 is padded to 00042; hh gives the hour on a 12-hour clock with no AM or
        // PM marker.
        String requestId = String.format("%s%05d", fmt.format(new Date()), num);
        prepareReport();
        getBuildNumber();
        return requestId;
    }

    /**
     * The whole throttle chain runs first, and the feed ad is logged only when playing is true.
     */
    public static void showAdsIfNeeded(boolean playing, boolean active) {
        throttleAds(playing);
        if (playing) {
            showFeedAd();
        }
        SdkHelper.getInstance();
        SdkHelper.onAdReady();
    }

    /**
     * onAdReady runs only when both flags are true.
     */
    public static void handleAdFlags(boolean dialogShowing, boolean serviceReady) {
        applyFlag(dialogShowing);
        if(dialogShowing && serviceReady){
            onAdReady();
        }
    }

    public static void applyFlag(boolean flag) {

    }

    public static void onTagChanged(String tag) {

    }

    public static void reportEvent(String event) {
        Map<String, String> data = new HashMap<>();
        data.put("ss", "1");
    }

    public static void reportTag(String tag) {
        reportEvent("");
    }

    public static void logAdEvent(String type, int position) {
        Map<String, String> data = new HashMap<>();
    }

    public static void prepareReport() {
        reportRoleInfo();
        getVersionCode();
    }

    public static void reportRoleInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("roleId", "");
        info.put("roleName", "");
        info.put("roleLevel", "");
        info.put("areaId", "");
        info.put("areaName", "");
        info.put("chapter", "");
        info.put("combatValue", "");
        info.put("pointValue", "");
        reportTag(null);
    }

    // //////////////////////////////// 广告节流 ////////////////////////////////
    public static void throttleAds(boolean playing) {
        throttleCloseAd();
        SdkHelper.getInstance();
        SdkHelper.applyFlag(true);
    }

    public static void throttleCloseAd() {
        throttleCloseAdStep();
    }

    public static void throttleCloseAdStep() {
        throttleCloseAdCheck();
    }

    /**
     * Passes when no close was recorded or more than 3000 ms have passed, and then records the
     * time; otherwise it sends adClose to JavaScript.
     */
    public static void throttleCloseAdCheck() {
        long now = System.currentTimeMillis();
        // With the last close at 10000 and now at 12500 the gap is 2500, so adClose is sent; a gap
        // of exactly 3000 also sends it, since the test is strictly greater.
        boolean shouldReport = lastCloseTime == 0 || now - lastCloseTime > 3000;
        if (shouldReport) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        throttleCloseAdNotify();
    }

    /**
     * Reads the lastCloseTime the check before it may have just written, so right after that check
     * passes, this one falls inside the 3000 ms window and sends adClose.
     */
    public static void throttleCloseAdNotify() {
        long now = System.currentTimeMillis();
        boolean shouldReport = lastCloseTime == 0 || now - lastCloseTime > 3000;
        if (shouldReport) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        SdkHelper.getInstance();
        SdkHelper.applyFlag(true);
        throttleRewardAd();
    }

    public static void throttleRewardAd() {
        throttleRewardCheck(null);
        SdkHelper.getInstance();
        SdkHelper.applyFlag(true);
    }

    /**
     * Uses lastAdTime, a window separate from the close checks, with the same 3000 ms rule.
     */
    public static void throttleRewardCheck(String tag) {
        long now = System.currentTimeMillis();
        boolean shouldReport = lastAdTime == 0 || now - lastAdTime > 3000;
        if (shouldReport) {
            lastAdTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        loadInterstitial();
    }

    public static void showFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void refreshAds(boolean manual) {
        onAdClosed();
    }

    public static void refreshAdsAlias(boolean manual) {
        refreshAds(manual);
    }

    public static void onAdClosed() {

    }

    public static void onAdReady() {

    }

    public static void onInterstitialShown() {

    }

    /**
     * Derives a UUID from build properties, so the same build values always give the same UUID.
     */
    private String getDeviceUuid() {
        try {
            // Because the expression starts with a string, each length remainder is appended as
            // one digit; a MODEL of Pixel, five characters long, adds 5, twice here.
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                    + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10
                    + Build.ID.length() % 10 + Build.MODEL.length() % 10
                    + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                    + Build.SERIAL.length() % 10;
            // The seed's hash fills the high 64 bits and the serial's hash fills the low 64 bits,
            // each int sign-extended to long.
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Creates the instance on first call, and init runs only on that call.
     */
    public static GameActivityHelper getInstance() {
        if (instance == null) {
            // The field is assigned before init, so code reached from init already sees the
            // instance.
            instance = new GameActivityHelper();
            instance.init();
        }
        return instance;
    }

    /**
     * sdkTag is set only while it is null, so a later init keeps whatever lifecycle calls have
     * appended.
     */
    public void init() {
        SdkHelper.getInstance().init();
        if (sdkTag == null) {
            sdkTag = new String("a100044");
        }
    }

    /**
     * Also runs onNewIntent, which in turn runs onStop and onDestroy, so one onCreate appends to
     * sdkTag several times.
     */
    public void onCreate(final Bundle savedInstanceState) {
        onNewIntent(null);
        if (sdkTag != null) {
            // Concatenating a null field appends the four characters null, so with sdkVersionTag
            // unset each step adds that text.
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (sdkVersionTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (channelTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
    }

    protected void onNewIntent(Intent intent) {
        onStop();
        onDestroy();
        if (sdkTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (sdkVersionTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (channelTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
    }

    /**
     * Appends every non-null tag field in a fixed order, so sdkTag grows on each call with no
     * bound.
     */
    protected void onRestart() {
        if (sdkTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (sdkVersionTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (channelTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (userTag != null) {
            sdkTag = sdkTag + userTag;
        }
        if (serverTag != null) {
            sdkTag = sdkTag + serverTag;
        }
        if (regionTag != null) {
            sdkTag = sdkTag + regionTag;
        }
        if (orderTag != null) {
            sdkTag = sdkTag + orderTag;
        }
        if (deviceTag != null) {
            sdkTag = sdkTag + deviceTag;
        }
    }

    protected void onStop() {
        if (sdkTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (sdkVersionTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (channelTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
    }

    protected void onDestroy() {
        if (sdkTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (sdkVersionTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (channelTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Runs the whole onCreate chain before its own three appends.
     */
    public void onConfigChanged(Configuration newConfig) {
        onCreate(null);
        if (sdkTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (sdkVersionTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (channelTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
    }

    /**
     * init runs before registerNativeCallbacks; registering dereferences the bridge, so it must
     * already be set.
     */
    protected void setup(Bundle savedInstanceState) {
        this.init();
        registerNativeCallbacks();
        logLogin();
    }

    protected void onResume() {
        if (sdkTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (sdkVersionTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (channelTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
    }

    /**
     * Calls onPause and then onRestart before its own appends, so one start adds tags from all
     * three methods.
     */
    protected void onStart() {
        logAdEvent(null, 1);
        onPause();
        onRestart();
        if (sdkTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (channelTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
    }

    protected void onPause() {
        if (sdkTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (sdkVersionTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (channelTag != null) {
            sdkTag = sdkTag + sdkVersionTag;
        }
        if (userTag != null) {
            sdkTag = sdkTag + userTag;
        }
        if (serverTag != null) {
            sdkTag = sdkTag + serverTag;
        }
        if (regionTag != null) {
            sdkTag = sdkTag + regionTag;
        }
        if (deviceTag != null) {
            sdkTag = sdkTag + deviceTag;
        }
    }

    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Registers the sendToNative handler and three @-prefixed handlers on the bridge; each handler
     * is an anonymous class reading the enclosing instance.
     */
    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                Log.d("a100043", "Get message: " + message);
                // A null message throws at this first comparison, so callers must send a string.
                if (message.equals("userid")) {
                    // With a null context the Android ID lookup fails and gives an empty string,
                    // so the code rests on the serial and the build-derived UUID.
                    String userId = buildDeviceCode(null);
                    bridge.callExternalInterface("sendToJS", "userid"+userId);
                    bridge.callExternalInterface("sendToJS", "ppp");
                }
                else if(message.indexOf("rewardAd") != -1){
                    message.replace("rewardAd","");
                    instance.init();
                }
                else if(message.indexOf("a1148") != -1){
                    message.replace("a1148","");
                    instance.init();
                }
                else if(message.equals("showFullVideo")){
                    instance.init();
                }
                else if(message.equals("openCustomAd")){

                }
                else if(message.equals("closeCustomAd")){}
                else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2","");
                    instance.init();
                }
                else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner","");
                    instance.init();
                }else if (message.equals("closeBanner")) {instance.init();}
                else if (message.equals("openInterAd")) {instance.init();}
                else if (message.equals("openInterAd2")) {onInterstitialShown();}
                else if (message.equals("showFullVideo2")) {instance.init();}
                else if (message.equals("rewardLoad")) {
                    instance.init();
                    instance.init();
                    instance.init();
                }
                else if (message.indexOf("copy") != -1) {
                    message.replace("copy","");
                }
                else if (message.equals("moreBtn")) {
                    Log.e("a100043", "--oq3ccq2543");
                }
                else if (message.equals("privacy")) {
                    Log.e("a100043", "--showClDialog");
                }
                else{
                    // Messages with this prefix have it stripped and the rest parsed as JSON; a
                    // parse failure is only printed.
                    if(message.indexOf("setGameInfo:") != -1){
                        String gameInfo = message.replace("setGameInfo:","");
                        try {
                            new JSONObject(gameInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // State messages are accepted and ignored.
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                Log.e("a100043", "Get @onError: " + message);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                Log.e("a100043", "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Returns an empty string for a null context or empty name, and the fallback when the key is
     * missing, which is null when the fallback is null.
     */
    public static String getMetaData(Context ctx, String name, String fallback) {
        if (ctx == null || TextUtils.isEmpty(name)) {
            return "";
        }
        String ret = "";
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                Object value = info.metaData != null ? info.metaData.get(name) : null;
                // An empty string value counts as absent and gives the fallback.
                if (value instanceof String && ((String) value).isEmpty()) {
                    value = fallback;
                }
                // Non-string values are turned into text, so an integer value of 5 comes back as
                // 5.
                ret = value == null ? fallback : String.valueOf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
