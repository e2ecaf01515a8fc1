/*
 * Connects an Egret native player to ad handling and to a device-derived user id.
 * registerNativeCallbacks installs a "sendToNative" handler that dispatches on message text,
 * mostly to initSdk. It answers "userid" with an uppercase SHA-1 hex digest of device identifiers,
 * sent back through "sendToJS". A chain of static methods runs two three-second throttles, one for
 * close and one for reward, whose timestamps live in static fields. These methods read
 * instance.player, so the shared instance and its player must exist before they run. Several
 * instance methods only concatenate string fields onto info.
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
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAdManager11 {

    private static final String TAG = "a100063";
    private static final String KEY = "a100064";
    public static GameAdManager11 instance;
    protected NativeBridge player;
    private String info;
    private String channelId;
    private String userId;
    private String sdkVersion;
    private String deviceName;
    /**
     * Static, so every caller shares one close throttle. Zero means no close has passed yet, which
     * lets the first call through.
     */
    private static long lastCloseTime = 0;
    private static long lastRewardTime = 0;
    private long lastEventTime = 0;
    private long lastAdTime = 0;
    private long lastLoadTime = 0;
    private String versionName;
    private String extraM;
    private String extraJ;
    private boolean debugMode;
    private boolean enabled;
    private boolean ready;

    private static final int BUILD_NUMBER = 566;
    private static final int VERSION_CODE = 10;
    private static long lastTime = 0;

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    /**
     * Masking with 255 turns each signed byte into 0..255. Single digits are zero-padded, so the
     * output is always two characters per byte: byte -1 gives "ff" and then "FF", and 0x0A gives
     * "0a". Uppercasing with a fixed locale keeps the result independent of the device's default
     * locale.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String s = Integer.toHexString(bytes[i] & 255);
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * The seed is a fixed prefix followed by the last digit of the length of several Build fields,
     * some of them repeated. For example, a 7-character BOARD contributes "7". The seed's hash
     * becomes the high 64 bits, sign-extended from int, and SERIAL's hash becomes the low 64 bits.
     * The same build values therefore always yield the same UUID. Any exception yields "", which
     * buildUserId skips.
     */
    private String getDeviceUuid() {
        try {
            String seed = "3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                    (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) +
                    (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) +
                    (Build.ID.length() % 10) + (Build.MODEL.length() % 10) +
                    (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                    (Build.SERIAL.length() % 10);
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void reportEvent(String eventName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ss", "1");
    }

    /**
     * onVideoStart runs only when both flags are true. onAdComplete passes true, true, so its
     * calls always reach it.
     */
    public static void processAdState(boolean interstitialReady, boolean rewardedVideoReady) {
        notifyAdState(interstitialReady);
        if (interstitialReady && rewardedVideoReady) {
            onVideoStart();
        }
    }
    //重置广告
    public static void resetAd(boolean flush) {
        onInterstitialReady();
    }

    /**
     * resetAd does not read flush; it only calls onInterstitialReady.
     */
    public static void refreshAd(boolean flush) {
        resetAd(flush);
    }

    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logFeedAd() {
        Log.i("a100063", "展示feed广告---->");
    }

    public static void reportRoleInfo() {
        buildRoleInfo();
        getVersionCode();
    }

    /**
     * The timestamp pattern is 17 digits long. nextInt() % 100000 lies in -99999..99999, and
     * negating it gives 0..99999. %05d then pads to five digits, so 42 becomes "00042" and the id
     * is 22 characters. The reportRoleInfo and getBuildNumber calls that follow do not change the
     * returned value.
     */
    public static String generateOrderId() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int rand = random.nextInt() % 100000;
        if (rand < 0) {
            rand = -rand;
        }
        String orderId = String.format("%s%05d", formatter.format(new Date()), rand);
        reportRoleInfo();
        getBuildNumber();
        return orderId;
    }



    public static int getBuildNumber() {
        return BUILD_NUMBER;
    }

    public static void notifyAdState(boolean interstitialReady) {
    }

    /**
     * Needs player to be assigned first, since every registration dereferences it. The branches
     * use contains checks in order, so the first match wins. "openBanner2" must stay ahead of
     * "openBanner", because any message containing the former also contains the latter.
     */
    private void registerNativeCallbacks() {
         this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
             @Override
             public void callback(String msg) {
                 Log.d("a100063", "Get message: " + msg);
                 if(msg.equals("userid")) {
                     // With a null context, getPhoneState and getAndroidId catch the resulting
                     // exception and return "". The id is therefore built from the serial and the
                     // device UUID alone.
                     String id = buildUserId((Context)null);
                     // The prefix and the 40-character hex id are sent joined with no separator,
                     // followed by a separate "ppp" message.
                     player.callExternalInterface("sendToJS", "userid" + id);

                     // send another message
                     player.callExternalInterface("sendToJS", "ppp");
                 } else if(msg.indexOf("rewardAd") != -1) {
                     // replace strips every occurrence of the marker, so "rewardAdcoins" becomes
                     // "coins".
                     String rewardAd = msg.replace("rewardAd", "");
                     instance.initSdk();
                 } else if(msg.indexOf("a1148") != -1) {
                     String rewardAd = msg.replace("a1148", "");
                     instance.initSdk();
                 } else if(msg.equals("showFullVideo")) {
                     instance.initSdk();
                 } else if(msg.equals("openCustomAd")) {
                 } else if(msg.equals("closeCustomAd")) {
                 } else if(msg.indexOf("openBanner2") != -1) {
                     String banner2 = msg.replace("openBanner2", "");
                     instance.initSdk();
                 } else if(msg.indexOf("openBanner") != -1) {
                     String banner = msg.replace("openBanner", "");
                     instance.initSdk();
                 } else if(msg.equals("closeBanner")) {
                     instance.initSdk();
                 } else if(msg.equals("openInterAd")) {
                     instance.initSdk();
                 } else if(msg.equals("openInterAd2")) {
                     instance.onFullVideoReady();
                 } else if(msg.equals("showFullVideo2")) {
                     instance.initSdk();
                 } else if(msg.equals("rewardLoad")) {
                     // Each call reaches AdManager44 initialize again. info is assigned only on
                     // the first, because later calls find it non-null.
                     instance.initSdk();
                     instance.initSdk();
                     instance.initSdk();
                 } else if(msg.indexOf("copy") != -1) {
                     String text = msg.replace("copy", "");
                 } else if(msg.equals("moreBtn")) {
                     Log.e("a100063", "--oq3ccq2563");
                 } else if(msg.equals("privacy")) {
                     Log.e("a100063", "--showClDialog");
                 } else if(msg.indexOf("setGameInfo:") != -1) {
                     // The prefix is removed wherever it appears. Malformed JSON only prints a
                     // stack trace, and the handler returns normally.
                     String gameInfo = msg.replace("setGameInfo:", "");
                     try {
                         JSONObject jsonObject = new JSONObject(gameInfo);
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                 }
             }
         });

         this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {

             @Override
             public void callback(String msg) {
             }

         });

         this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {

             @Override
             public void callback(String msg) {
                 Log.e("a100063", "Get @onError: " + msg);
             }

         });

         this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {

             @Override
             public void callback(String msg) {
                 Log.e("a100063", "Get @onJSError: " + msg);
             }

         });
    }

    public static void onVideoStart() {
    }

    public static void onInterstitialReady() {
    }

    public static void onFullVideoReady() {
    }

    /**
     * Control runs closeAdFlow, then startAdClose, startAdShow, checkCloseThrottle,
     * checkCloseThrottleAndGo, triggerAdHide, checkRewardThrottle and onAdComplete. It then
     * returns to log the feed ad when showFeed is set, and ends with onAdEmpty.
     */
    public static void showAdSequence(boolean showFeed, boolean videoReady) {
        closeAdFlow(showFeed);
        if (showFeed) {
            logFeedAd();
        }

        AdManager44.getInstance().onAdEmpty();
    }

    public static void closeAdFlow(boolean closed) {
        startAdClose();
        AdManager44.getInstance().notifyStatus(true);

    }

    public static void startAdClose() {
        startAdShow();

    }

    public static void startAdShow() {
        checkCloseThrottle();
    }

    /**
     * A call passes if no close was recorded or more than 3000 ms have elapsed; it stores the
     * time. Otherwise it posts "adClose" to JS. Both branches continue to checkCloseThrottleAndGo,
     * which repeats the test against the freshly stored time. Trace: a first call at t=10000 sets
     * lastCloseTime to 10000. The second test then sees a gap near 0 ms, which is not over 3000,
     * so it posts "adClose".
     */
    public static void checkCloseThrottle() {
        long cTime = System.currentTimeMillis();
        if (0 == lastCloseTime || (cTime - lastCloseTime) > 3 * 1000) {
            //可以点击
            lastCloseTime = cTime;
            checkCloseThrottleAndGo();
        } else {
            //不可频繁点击
            instance.player.callExternalInterface("sendToJS","adClose");
            checkCloseThrottleAndGo();
        }

    }

    /**
     * Uses the same lastCloseTime and 3000 ms rule as checkCloseThrottle. Whichever branch runs,
     * it then notifies AdManager44 and moves on to triggerAdHide.
     */
    public static void checkCloseThrottleAndGo() {
        long cTime = System.currentTimeMillis();
        if (0 == lastCloseTime || (cTime - lastCloseTime) > 3 * 1000) {
            //可以点击
            lastCloseTime = cTime;
        } else {
            //不可频繁点击
            instance.player.callExternalInterface("sendToJS","adClose");
        }
        AdManager44.getInstance().notifyStatus(true);
        triggerAdHide();
    }

    public static void triggerAdHide() {
        checkRewardThrottle(null);
        AdManager44.getInstance().notifyStatus(true);
    }

    /**
     * Keeps its own lastRewardTime, separate from the close throttle, under the same 3000 ms rule.
     * eventName is not read. Both branches end in onAdComplete, so the throttle only decides
     * whether "adClose" is also posted.
     */
    public static void checkRewardThrottle(String eventName) {
        long cTime = System.currentTimeMillis();
        if (0 == lastRewardTime || (cTime - lastRewardTime) > 3 * 1000) {
            //可以点击
            lastRewardTime = cTime;
            onAdComplete();
        } else {
            //不可频繁点击
            instance.player.callExternalInterface("sendToJS","adClose");
            onAdComplete();
        }

    }

    public static void onCustomEvent(String eventName) {
    }

    public static void onAdComplete() {
        onCustomEvent(null);
        processAdState(true, true);
        onFullVideoReady();

    }

    public static void initEventMap(String eventName, int count) {
        HashMap<String, Integer> map = new HashMap<>();
    }

    /**
     * A null context throws inside the try, and the catch turns that into "".
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both the try path and the catch path return "", so buildUserId does not append a phone-state
     * segment.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Lazily creates the shared instance and runs initSdk on it once; later calls return the same
     * object. The static throttle methods read instance directly rather than through this method.
     */
    public static GameAdManager11 getInstance() {
        if (instance == null) {
            instance = new GameAdManager11();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * A null context or empty key returns "", not defaultValue. A found value replaces the default
     * unless it is an empty string; a non-string such as the integer 5 becomes "5". If the package
     * lookup throws, result stays "", so the default is returned only when the lookup itself
     * succeeds.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        if (context == null) {
            return "";
        }
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        String result = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (value != null) {
                    if ((!(value instanceof String)) || (!((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                }
            } else {
                defaultValue = result;
            }

            result = defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void onLoginSuccess() {
        Log.i("a100063", "login onSuccess ");
        Log.i("a100063", "");
        TextUtils.isEmpty("");
    }

    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public static void sendEmptyEvent(String eventName) {
        reportEvent("");
    }

    /**
     * AdManager44 initialize runs on every call, while info is seeded from KEY only while it is
     * null.
     */
    public void initSdk() {
        AdManager44.getInstance().initialize();
        if (info == null) {
            info = new String(KEY);
        }
    }

    /**
     * Fills eight role keys with empty strings in a local map, then calls sendEmptyEvent.
     */
    public static void buildRoleInfo() {
        HashMap<String, String> roleInfo = new HashMap<>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        sendEmptyEvent(null);
    }

    /**
     * Java string concatenation turns a null operand into "null". With info null and channelId
     * "c1", the second check sets info to "nullc1". With channelId null and info "k", the first
     * check appends "null".
     */
    protected void appendAllFields() {
        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
        if (userId != null) {
            info = info + userId;
        }
        if (sdkVersion != null) {
            info = info + sdkVersion;
        }
        if (deviceName != null) {
            info = info + deviceName;
        }
        if (extraJ != null) {
            info = info + extraJ;
        }

        if (extraM != null) {
            info = info + extraM;
        }
    }

    /**
     * handleIntent runs setupBase and setupSecondary, each of which appends again before this
     * method's own appends. Repeated calls keep lengthening info, because no method shown resets
     * it.
     */
    public void initBundle(Bundle savedInstanceState) {
        this.handleIntent(null);
        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
    }

    protected void handleIntent(Intent intent) {
        this.setupBase();
        this.setupSecondary();

        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
    }

    protected void setupBase() {
        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
    }

    protected void setupSecondary() {
        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // Hashes the available device identifiers into a hex user id
    public String buildUserId(Context context) {
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNo = getSerialNumber();
        String uuid = getDeviceUuid().replace("-", "");
        // Parts are joined with "|" in a fixed order: phone state, android id, serial, then the
        // 32-character UUID with its dashes removed. Empty parts are skipped. For example, android
        // id "abc" and serial "XYZ" give "abc|XYZ|" followed by the UUID.
        StringBuilder sb = new StringBuilder();
        if (phoneState != null && phoneState.length() > 0) {
            sb.append(phoneState).append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId).append("|");
        }

        if (serialNo != null && serialNo.length() > 0) {
            sb.append(serialNo).append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }
        // With every part empty nothing is hashed and the result is "".
        if (sb.length() > 0) {
            try {
                // SHA-1 yields 20 bytes, giving 40 uppercase hex characters. On failure sha1Bytes
                // returns an empty array, which encodes to "", so the method falls through to
                // return "".
                String val = bytesToHex(sha1Bytes(sb.toString()));
                if (val != null && val.length() > 0) {
                    return val;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * newConfig is not read. The call runs the whole initBundle append chain and then appends once
     * more.
     */
    public void onConfigChanged(Configuration newConfig) {
        initBundle(null);
        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
    }

    /**
     * initSdk runs before the callbacks are registered, so the shared state it seeds is in place
     * before the first message from JS arrives. registerNativeCallbacks dereferences player, so
     * player must be set before this method runs.
     */
    protected void onGameCreate(Bundle savedInstanceState) {
        this.initSdk();
        this.registerNativeCallbacks();
        this.onLoginSuccess();
    }

    protected void onStartBase() {
        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
    }

    /**
     * Nothing is cleared here: initEventMap builds a throwaway map, and both cleanupFields and
     * appendAllFields only append more text to info.
     */
    protected void cleanupAll() {
        initEventMap(null, 1);
        cleanupFields();
        appendAllFields();
        if (info != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
    }

    protected void cleanupFields() {
        if (info != null) {
            info = info + channelId;
        }
        if (channelId != null) {
            info = info + channelId;
        }
        if (versionName != null) {
            info = info + channelId;
        }
        if (userId != null) {
            info = info + userId;
        }
        if (sdkVersion != null) {
            info = info + sdkVersion;
        }
        if (deviceName != null) {
            info = info + deviceName;
        }
        if (extraM != null) {
            info = info + extraM;
        }
    }

    /**
     * Encodes the input as UTF-8 before digesting. Any exception, such as the algorithm or charset
     * being unavailable, returns an empty array instead of throwing, and callers treat that as no
     * result.
     */
    private byte[] sha1Bytes(String input) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(input.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public void init() {
    }
}
