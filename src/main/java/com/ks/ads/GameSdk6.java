/*
 * Bridges a game running in an Egret native player to an ad manager and answers its requests for a
 * hashed device identifier. JavaScript messages arrive through callbacks registered on the player.
 * Each message is matched by exact text or by substring, and most ad requests run `initSdk` on the
 * shared `INSTANCE`. A `userid` request replies with a SHA-1 hex digest built from the Android ID,
 * the build serial and a UUID derived from build properties. Static timestamps shared by the
 * ad-close helpers throttle the `adClose` messages sent back to JavaScript. The player must be set
 * and `onCreateSdk` called before any message can arrive.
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

public class GameSdk6 {
    private static final String TAG = "a100038";
    /**
     * Shared instance created on the first `getInstance` call; the message callbacks reach the ad
     * methods through it, so it must exist before JavaScript sends ad requests.
     */
    public static GameSdk6 INSTANCE;
    /**
     * Millisecond timestamp used only by `sendAdCloseByRequest`; zero means no request has been
     * seen yet.
     */
    private static long lastHandleTime;
    /**
     * Millisecond timestamp read and written by both `sendAdCloseThrottled` and
     * `sendAdCloseAndRefresh`, so a call to one affects the other's window.
     */
    private static long lastCloseTime;
    private static long lastTime;
    /**
     * Player whose external interfaces carry messages in both directions; it must be non-null
     * before `registerNativeCallbacks` runs.
     */
    protected NativeBridge player;

    private String sceneTag;
    private String pageTag;
    private String userTag;
    private String sessionTag;
    private String channelTag;
    /**
     * Set once by `initSdk`; each lifecycle method then appends tag strings to it.
     */
    private String buffer;
    private boolean rewardFlag;
    private String extraTag;
    private boolean loaded;
    private String versionTag;
    private boolean initialized;
    private long startTime = 0;
    private long lastClickTime = 0;
    private long lastLoadTime = 0;

    /**
     * Builds a seed of the text "3883756" followed by one digit per build property, each digit
     * being that property's length modulo 10. It then turns the seed's hash and the serial's hash
     * into a UUID string. Returns an empty string if any build property read throws.
     */
    private String getDeviceUuid() {
        try {
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;
            // Both int hash codes are widened to long, which sign-extends negative hashes into the
            // UUID's high bits. The result is the usual 36-character form with hyphens.
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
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
     * Every path returns an empty string, so the phone-state part never appears in the device
     * identifier; any exception thrown here is caught.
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
     * With a null context, the call on `context` throws a NullPointerException, which is caught,
     * so the result is an empty string.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes of `base`, or an empty array if the digest or
     * the encoding fails.
     */
    private byte[] sha1(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(base.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Writes each byte as two hex digits, so 20 SHA-1 bytes give 40 characters. For example, byte
     * 0x0A gives "a", is padded to "0a" and ends up as "0A".
     */
    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        // Only the digits 0-9 and a-f occur here, so the locale given to the uppercasing does not
        // change the result.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    /**
     * Joins the non-empty parts in a fixed order, each followed by "|" except the last UUID part,
     * then returns the uppercase SHA-1 hex. For example, "abc|S1|<32 hex>" becomes 40 hex
     * characters. Returns an empty string when every part is empty or the digest is empty.
     */
    public String buildDeviceId(final Context context) {
        StringBuilder rawBuilder = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        String deviceUuid = getDeviceUuid();
        // Removing the hyphens leaves the 32 hex characters of the UUID.
        String modifiedDeviceUuid = deviceUuid.replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            rawBuilder.append(phoneState).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            rawBuilder.append(androidId).append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            rawBuilder.append(serialNumber).append("|");
        }
        // Placed last with no separator, so the raw string never ends in "|" when this part is
        // present.
        if (modifiedDeviceUuid != null && modifiedDeviceUuid.length() > 0) {
            rawBuilder.append(modifiedDeviceUuid);
        }
        // If `sha1` fails it returns an empty array, `toHex` then gives an empty string, and
        // execution falls through to the empty return below.
        if (rawBuilder.length() > 0) {
            try {
                byte[] shaBytes = sha1(rawBuilder.toString());
                String hashHex = toHex(shaBytes);
                if (hashHex != null && hashHex.length() > 0) {
                    return hashHex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Registers four named handlers on `player`. Only `sendToNative` carries game requests; the
     * three names starting with "@" receive player state and error reports. Each call replaces any
     * earlier handler with the same name, so calling it again is harmless.
     */
    private void registerNativeCallbacks() {
        this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                Log.d("a100038", "Get message: " + msg);
                // Exact match on "userid". The reply is the text "userid" with the digest appended
                // directly, followed by a separate "ppp" message.
                if (msg.equals("userid")) {
                    // A null context makes the Android ID part empty, so the digest comes only
                    // from the serial and the derived UUID.
                    String deviceId = buildDeviceId(null);
                    GameSdk6.this.player.callExternalInterface("sendToJS", "userid" + deviceId);
                    GameSdk6.this.player.callExternalInterface("sendToJS", "ppp");
                } else if (msg.indexOf("rewardAd") != -1) {
                    String placement = msg.replace("rewardAd", "");
                    GameSdk6.INSTANCE.initSdk();
                } else if (msg.indexOf("a1148") != -1) {
                    String tag = msg.replace("a1148", "");
                    GameSdk6.INSTANCE.initSdk();
                } else if (msg.equals("showFullVideo")) {
                    GameSdk6.INSTANCE.initSdk();
                } else if (msg.equals("openCustomAd")) {
                } else if (msg.equals("closeCustomAd")) {
                } else if (msg.indexOf("openBanner2") != -1) {
                    String banner = msg.replace("openBanner2", "");
                    GameSdk6.INSTANCE.initSdk();
                } else if (msg.indexOf("openBanner") != -1) {
                    String banner = msg.replace("openBanner", "");
                    GameSdk6.INSTANCE.initSdk();
                } else if (msg.equals("closeBanner")) {
                    GameSdk6.INSTANCE.initSdk();
                } else if (msg.equals("openInterAd")) {
                    GameSdk6.INSTANCE.initSdk();
                } else if (msg.equals("openInterAd2")) {
                    // Unlike "openInterAd", this exact message goes to the static close handler
                    // instead of `initSdk`.
                    GameSdk6.INSTANCE.onInterAdClosed();
                } else if (msg.equals("showFullVideo2")) {
                    GameSdk6.INSTANCE.initSdk();
                } else if (msg.equals("rewardLoad")) {
                    GameSdk6.INSTANCE.initSdk();
                    GameSdk6.INSTANCE.initSdk();
                    GameSdk6.INSTANCE.initSdk();
                } else if (msg.indexOf("copy") != -1) {
                    String copied = msg.replace("copy", "");
                } else if (msg.equals("moreBtn")) {
                    Log.e("a100038", "--oq3ccq2538");
                } else if (msg.equals("privacy")) {
                    Log.e("a100038", "--showClDialog");
                } else if (msg.indexOf("setGameInfo:") != -1) {
                    try {
                        // Everything after the "setGameInfo:" prefix must be a JSON object;
                        // malformed text is caught and only its stack trace is printed.
                        String data = msg.replace("setGameInfo:", "");
                        JSONObject obj = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String state) {
            }
        });
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e(TAG, "Get @onError: " + error);
            }
        });
        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e(TAG, "Get @onJSError: " + error);
            }
        });
    }


    /**
     * Runs `reportRoleInfo` and `getSdkLevel` in that order.
     */
    public static void preloadConfig() {
        reportRoleInfo();
        getSdkLevel();
    }

    /**
     * Throttle rule: when no time has been recorded yet, or more than 3000 ms have passed, only
     * the time is recorded. Otherwise "adClose" is sent and the recorded time is left unchanged.
     */
    public static void sendAdCloseThrottled() {
        final long now = System.currentTimeMillis();
        long lastTimestamp = lastCloseTime;
        if (lastTimestamp == 0L || now - lastTimestamp > 3000) {
            lastCloseTime = now;
        } else {
            INSTANCE.player.callExternalInterface("sendToJS", "adClose");
        }
        // The chained call reads the `lastCloseTime` just set. On a first call, that time was
        // recorded a moment ago, so the chained call sends "adClose" right away.
        sendAdCloseAndRefresh();
    }

    /**
     * Applies the same 3000 ms window to the same `lastCloseTime`, then sets the ad flag and
     * continues into `refreshAdState`.
     */
    public static void sendAdCloseAndRefresh() {
        long now = System.currentTimeMillis();
        String message = "adClose";
        long lastTimestamp = lastCloseTime;
        // Example: with the time recorded at t=10000, a call at t=12000 sends "adClose", and a
        // call at t=13001 records 13001 instead.
        if (lastTimestamp == 0 || now - lastTimestamp > 3000) {
            lastCloseTime = now;
        } else {
            INSTANCE.player.callExternalInterface("sendToJS", message);
        }
        EgretAdManager2.getInstance().setAdFlag(true);
        refreshAdState();
    }

    /**
     * Runs the request-throttled close path first, then sets the ad flag again after that path
     * returns.
     */
    public static void refreshAdState() {
        sendAdCloseByRequest(null);
        EgretAdManager2.getInstance().setAdFlag(true);
    }

    /**
     * Starts the chain startAdCycle → tickAdCycle → sendAdCloseThrottled → sendAdCloseAndRefresh →
     * refreshAdState → sendAdCloseByRequest → finishAdFlow, then sets the ad flag.
     */
    public static void dispatchAd(boolean flag) {
        startAdCycle();
        EgretAdManager2.getInstance().setAdFlag(true);
    }

    /**
     * Uses its own timestamp, `lastHandleTime`, so its window is separate from the `lastCloseTime`
     * window.
     */
    public static void sendAdCloseByRequest(final String adType) {
        final long now = System.currentTimeMillis();
        long lastTimestamp = lastHandleTime;
        // Evaluates to 1 when no time has been recorded or the window has passed, and to 0 when
        // "adClose" should be sent.
        final int expired = (0L == lastTimestamp) || now - lastTimestamp > 3000 ? 1 : 0;
        if (expired != 0) {
            lastHandleTime = now;
        } else {
            INSTANCE.player.callExternalInterface("sendToJS", "adClose");
        }
        finishAdFlow();
    }

    public static void startAdCycle() {
        tickAdCycle();
    }

    /**
     * Calls the event hook, then the result handler with success and reward both true, then the
     * interstitial close hook.
     */
    public static void finishAdFlow() {
        onAdEvent(null);
        handleAdResult(true, true);
        onInterAdClosed();
    }

    public static void tickAdCycle() {
        sendAdCloseThrottled();
    }

    public static int getSdkLevel() {
        return 10;
    }

    public static void showAdLoop(boolean retry) {
        showAdSafely(retry);
    }

    /**
     * Delegates to the ad manager on every call. The buffer is assigned only while it is still
     * null, so later calls keep whatever text has been appended to it.
     */
    public void initSdk() {
        EgretAdManager2.getInstance().initSdk();
        if (buffer == null) {
            buffer = new String("a100039");
        }
    }

    /**
     * Returns the manifest meta-data value for `key` as a string, the default when the key is
     * absent or holds an empty string, and "" for a null context, an empty key or any lookup
     * failure. For example, an integer entry 5 becomes "5".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        ApplicationInfo appInfo;
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // A non-string value, such as a boolean or a number, always replaces the
                    // default; an empty string does not.
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                } else {
                    // With no application info, the default is discarded and the result is "".
                    defaultValue = "";
                }
                result = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * Appends each non-null tag to the buffer in a fixed order. The buffer check and the page
     * check both append `sceneTag`.
     */
    protected void appendAllTags() {
        // In Java, string concatenation with a null operand writes "null", so appending to a null
        // buffer produces text starting with "null".
        if (this.buffer != null) this.buffer += this.sceneTag;
        if (this.sceneTag != null) this.buffer += this.sceneTag;
        if (this.pageTag != null) this.buffer += this.sceneTag;
        if (this.userTag != null) this.buffer += this.userTag;
        if (this.sessionTag != null) this.buffer += this.sessionTag;
        if (this.channelTag != null) this.buffer += this.channelTag;
        if (this.extraTag != null) this.buffer += this.extraTag;
        if (this.versionTag != null) this.buffer += this.versionTag;
    }

    /**
     * Runs the `onNewIntent` chain (which runs `onStart` and `onResume`) before its own appends,
     * so one call appends tags three times.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.onNewIntent(null);
        if (this.buffer != null) this.buffer += this.sceneTag;
        if (this.sceneTag != null) this.buffer += this.sceneTag;
        if (this.pageTag != null) this.buffer += this.sceneTag;
    }

    /**
     * Calls `onStart` then `onResume` before appending, so one call appends tags three times.
     */
    protected void onNewIntent(Intent intent) {
        this.onStart();
        this.onResume();
        if (this.buffer != null) this.buffer += this.sceneTag;
        if (this.sceneTag != null) this.buffer += this.sceneTag;
        if (this.pageTag != null) this.buffer += this.sceneTag;
    }

    protected void onStart() {
        if (this.buffer != null) this.buffer += this.sceneTag;
        if (this.sceneTag != null) this.buffer += this.sceneTag;
        if (this.pageTag != null) this.buffer += this.sceneTag;
    }

    protected void onResume() {
        if (this.buffer != null) this.buffer += this.sceneTag;
        if (this.sceneTag != null) this.buffer += this.sceneTag;
        if (this.pageTag != null) this.buffer += this.sceneTag;
    }

    public static void onRewardReady() {
    }

    public static void reportRoleInfo() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("roleId", "");
        param.put("roleName", "");
        param.put("roleLevel", "");
        param.put("areaId", "");
        param.put("areaName", "");
        param.put("chapter", "");
        param.put("combatValue", "");
        param.put("pointValue", "");
        reportEmpty(null);
    }

    public static void reportEmpty(String tag) {
        sendStatus("");
    }

    public static void onInterAdClosed() {
    }

    public static void sendStatus(String status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ss", "1");
    }

    /**
     * Same appends as `appendAllTags` except `extraTag`.
     */
    protected void onStop() {
        if (this.buffer != null) this.buffer += this.sceneTag;
        if (this.sceneTag != null) this.buffer += this.sceneTag;
        if (this.pageTag != null) this.buffer += this.sceneTag;
        if (this.userTag != null) this.buffer += this.userTag;
        if (this.sessionTag != null) this.buffer += this.sessionTag;
        if (this.channelTag != null) this.buffer += this.channelTag;
        if (this.versionTag != null) this.buffer += this.versionTag;
    }

    public static void logRequest(String eventName, int eventId) {
        Map<String, String> params = new HashMap<String, String>();
    }

    /**
     * Always passes `success` to `notifyAdState`; calls `onRewardReady` only when `success` and
     * `reward` are both true.
     */
    public static void handleAdResult(boolean success, boolean reward) {
        notifyAdState(success);
        if (success && reward) {
            onRewardReady();
        }
    }

    public static void logFeedAdShown() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void showAdSafely(boolean full) {
        onBannerReady();
    }

    public static void onBannerReady() {
    }

    public static void notifyAdState(boolean state) {
    }

    public static void onAdEvent(String eventId) {
    }

    /**
     * Runs the full close chain through `dispatchAd`, logs the feed-ad message only when `reload`
     * is true, then tells the ad manager a reward is ready.
     */
    public static void runAdFlow(boolean reload, boolean refresh) {
        dispatchAd(reload);
        if (reload){
            logFeedAdShown();
        }
        EgretAdManager2.getInstance().onRewardReady();
    }

    /**
     * Order: request log, `onStop` appends, `appendAllTags`, then two more appends of `sceneTag`.
     */
    protected void onDestroy() {
        logRequest(null, 1);
        this.onStop();
        this.appendAllTags();
        if (this.buffer != null) this.buffer += this.sceneTag;
        if (this.pageTag != null) this.buffer += this.sceneTag;
    }

    /**
     * Produces a 17-digit timestamp followed by a five-digit number. The "hh" pattern is a 12-hour
     * clock, so morning and evening times can repeat.
     */
    public static String generateTradeId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // The remainder lies between -99999 and 99999, so its absolute value always fits in five
        // digits.
        int random = new SecureRandom().nextInt() % 100000;
        // Example: a remainder of -42 is made positive and zero-padded to "00042".
        String tradeId = String.format("%s%05d", dateFormat.format(new Date()), random < 0 ? -random : random);
        preloadConfig();
        getBuildNumber();
        return tradeId;
    }

    /**
     * Setup order: initialize the ad manager, register the JavaScript handlers on `player`, then
     * log the login message. `player` must already be set before this runs.
     */
    protected void onCreateSdk(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Runs the whole `onCreate` chain before its own appends, so one call appends tags four times.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (this.buffer != null) this.buffer += this.sceneTag;
        if (this.sceneTag != null) this.buffer += this.sceneTag;
        if (this.pageTag != null) this.buffer += this.sceneTag;
    }


    /**
     * Creates the instance on the first call only and initializes the ad manager at that point;
     * later calls return the same object without calling `initSdk` again.
     */
    public static GameSdk6 getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GameSdk6();
            INSTANCE.initSdk();
        }
        return INSTANCE;

    }

    /**
     * Appends `sceneTag` when the buffer is non-null, again when `sceneTag` is non-null, and again
     * when `pageTag` is non-null.
     */
    protected void onPause() {
        if (this.buffer != null) this.buffer += this.sceneTag;
        if (this.sceneTag != null) this.buffer += this.sceneTag;
        if (this.pageTag != null) this.buffer += this.sceneTag;
    }
}
