/*
 * Bridges an Egret native player and the app's ad layer. Messages on the sendToNative interface
 * are matched by their text, and most branches answer by calling init, which starts the SDK
 * through AdBaseActivity. A lazily created static instance holds the bridge and a set of string
 * fields. The static helpers reach the bridge through that instance, so getInstance must run and
 * the bridge must be assigned before any helper sends to JS. The helpers form one call chain from
 * notifyAdEvent through the close and banner timers, which share static timestamps to throttle
 * adClose messages. A device identifier is built by hashing build properties and sent to JS on
 * request.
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

public class AdController2 {
    private static final String TAG = "a1000161";
    /**
     * Singleton set by getInstance; static helpers dereference it directly, so it stays null until
     * getInstance has run.
     */
    public static AdController2 instance = null;

    /**
     * Epoch-millisecond stamps; 0 means no event has been recorded yet and sends the next timer
     * check down its first-time branch.
     */
    private static long lastBannerTime = 0;
    private static long lastCloseTime = 0;
    private static long lastTime = 0;

    /**
     * Native player bridge; registerNativeCallbacks and the timer helpers call through it, so it
     * must be non-null before either of them runs.
     */
    protected NativeBridge nativeBridge;

    private long lastRequestTime = 0L;

    private boolean initialized;

    private boolean adEnabled;

    private boolean debugEnabled;

    private long lastLoadTime = 0L;

    private long lastShowTime = 0L;

    /**
     * Set once by init; the lifecycle methods keep appending to it, and Java string concatenation
     * turns any null operand into the text null.
     */
    private String sdkVersion;

    private String appId;

    private String channelId;

    private String gameId;

    private String extraInfo;
    private String userId;
    private String deviceId;

    private String sessionId;

    // Each byte is written as two hex digits, appended twice
    private String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            String hex = Integer.toHexString(buffer[i] & 0xFF);
            if (hex.length() == 1)
                sb.append("0");
            sb.append(hex);
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersion() {
        int sdkVersion = 10;
        return sdkVersion;
    }

    /**
     * Builds the seed from "3883756" plus one digit per property, the length modulo 10, so a
     * 12-character BOARD adds 2; HARDWARE counts three times and MODEL twice. Any exception
     * returns an empty string.
     */
    private String getDeviceUuid() {
        try {
            String seed = "3883756"
                    + Build.BOARD.length() % 10
                    + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
                    + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10 + Build.ID.length() % 10
                    + Build.MODEL.length() % 10 + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            String serial = Build.SERIAL;
            // Both hashCode ints widen to long, giving the UUID's high and low halves.
            return new UUID(seed.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void reportState(String event) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ss", "1");
    }

    /**
     * Reward state is reset only when adVisible and reload are both true.
     */
    public static void trackAdState(boolean adVisible, boolean reload) {
        setAdVisible(adVisible);
        if (adVisible)
            if (reload) {
                resetRewardState();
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

    public static void setAdVisible(boolean visible) {
    }

    public static void logFeedAdShow() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void prepareReport() {
        reportRoleInfo();
        getVersion();
    }

    // Date/time stamp followed by a five-digit random number
    public static String createTimestampId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt modulo 100000 lies in -99999..99999; the sign is dropped and %05d pads, so -4321
        // becomes 04321 and the id is always 22 characters. The hh pattern is a 12-hour clock, so
        // morning and evening stamps share hour digits.
        int random = new SecureRandom().nextInt() % 100000;
        int positive = random < 0 ? -random : random;
        String id = String.format("%s%05d", format.format(new Date()), Integer.valueOf(positive));
        prepareReport();
        getFixedCode();
        return id;
    }

    public static int getFixedCode() {
        return 566;
    }

    public static void resetAdState(boolean adVisible) {
        clearAdCache();
    }

    public static void checkAdTimers() {
        checkAdTimer();
    }

    public static void checkAdTimer() {
        checkCloseTimer();
    }

    public static void resetRewardState() {

    }

    // Within 3 seconds of the last recorded close, JS is told "adClose"
    public static void checkCloseTimer() {
        long now = System.currentTimeMillis();
        long diff = now - lastCloseTime;
        boolean firstTime = (0L == lastCloseTime);
        // Trace: with lastCloseTime 10000 and now 12500, diff is 2500, so adClose is sent and the
        // stamp is left alone. Repeated calls keep sending adClose until more than 3000 ms have
        // passed since the last stored stamp.
        if (firstTime || (diff > 3000)) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        // Continues the chain. Because lastCloseTime may have just been set to now, the next
        // method often sees a diff near 0 and sends adClose.
        checkCloseTimerAndLog();
    }

    public static void refreshAd(boolean adVisible) {
        resetAdState(adVisible);
    }

    /**
     * Repeats the same 3-second close check on the shared lastCloseTime, then toggles the activity
     * and moves on to the banner timer.
     */
    public static void checkCloseTimerAndLog() {
        long now = System.currentTimeMillis();
        long diff = now - lastCloseTime;
        boolean firstTime = (0L == lastCloseTime);
        if (firstTime || (diff > 3000)) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdBaseActivity.getInstance().onToggle(true);
        triggerAdRefresh();
    }

    public static void triggerAdRefresh() {
        checkBannerTimer(null);
        AdBaseActivity.getInstance().onToggle(true);
    }

    /**
     * Same 3-second window as the close check but on its own lastBannerTime stamp, so banner and
     * close throttling do not affect each other.
     */
    public static void checkBannerTimer(String data) {
        long now = System.currentTimeMillis();
        long diff = now - lastBannerTime;
        boolean firstTime = (0L == lastBannerTime);
        if (firstTime || (diff > 3000)) {
            lastBannerTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        onBannerReady();
    }

    public static void onBannerStateChanged(String data) {
    }

    /**
     * Ends the timer chain: it marks the ad visible with reload set, so the reward reset runs,
     * then calls showInterAd.
     */
    public static void onBannerReady() {
        onBannerStateChanged(null);
        trackAdState(true, true);
        showInterAd();
    }

    public static void showInterAd() {
    }

    public static void buildParams(String interAdBtn, int adLeft) {
        HashMap<String, String> params = new HashMap<>();
    }

    /**
     * Entry to the ad chain: dispatchAdEvent runs the close and banner timers before the feed log
     * and onAdShown, so any adClose message goes out first.
     */
    public static void notifyAdEvent(boolean showBanner, boolean showVideo) {
        dispatchAdEvent(showBanner);
        if (showBanner) {
            logFeedAdShow();
        }
        AdBaseActivity.getInstance().onAdShown();
    }

    public static void clearAdCache() {
    }

    public static void dispatchAdEvent(boolean show) {
        checkAdTimers();
        AdBaseActivity.getInstance().onToggle(true);
    }

    public static void reportDefault(String event) {
        reportState("");
    }

    /**
     * With a null context the getContentResolver call throws, and the exception is caught and
     * turned into an empty string.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(
                    context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 text, or a zero-length array if anything
     * throws.
     */
    private byte[] sha1Bytes(String content) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            byte[] buffer = content.getBytes("UTF-8");
            md.update(buffer);
            byte[] digest = md.digest();
            return digest;
        } catch (Exception e) {
            return "".getBytes();
        }
    }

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
        reportDefault(null);
    }

    /**
     * Returns an empty string on every path, so buildUniqueId never includes a phone-state part.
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
     * Creates the singleton and runs init only on the first call; later calls return the same
     * object without calling init again.
     */
    public static AdController2 getInstance() {
        if (instance == null) {
            instance = new AdController2();
            instance.init();
        }
        return instance;
    }

    /**
     * Returns an empty string when context is null, key is empty, or the lookup throws. Otherwise
     * it returns the manifest value as text, or defaultValue when the key is absent or maps to an
     * empty string. For example, an integer 42 yields "42".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    Object object = ai.metaData != null ? ai.metaData.get(key) : null;
                    // A null or empty-string entry leaves defaultValue as passed in.
                    if (object == null || (object instanceof String && ((String) object).isEmpty())) {
                    } else {
                        defaultValue = String.valueOf(object);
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

    /**
     * Registers four handlers on the bridge; nativeBridge must already be set, which onPostCreate
     * relies on.
     */
    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                Log.d(TAG, "Get message: " + data);

                // Exact matches use equals, while the tag-prefixed commands use indexOf, so text
                // around those tags still reaches the branch.
                if (data.equals("userid")) {
                    String uid = buildUniqueId(null);
                    // Replies with the hashed id prefixed by userid, then a separate ppp message.
                    nativeBridge.callExternalInterface("sendToJS", "userid" + uid);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else if (data.indexOf("rewardAd") != -1) {
                    data.replace("rewardAd", "");
                    instance.init();
                } else if (data.indexOf("a1148") != -1) {
                    data.replace("a1148", "");
                    instance.init();
                } else if (data.equals("showFullVideo")) {
                    instance.init();
                } else if (data.equals("openCustomAd")) {
                    return;
                } else if (data.equals("closeCustomAd")) {
                    return;
                } else if (data.indexOf("openBanner2") != -1) {
                    data.replace("openBanner2", "");
                    instance.init();
                } else if (data.indexOf("openBanner") != -1) {
                    data.replace("openBanner", "");
                    instance.init();
                } else if (data.equals("closeBanner")) {
                    instance.init();
                } else if (data.equals("openInterAd")) {
                    instance.init();
                } else if (data.equals("openInterAd2")) {
                    instance.showInterAd();
                    return;
                } else if (data.equals("showFullVideo2")) {
                    instance.init();
                    return;
                } else if (data.equals("rewardLoad")) {
                    instance.init();
                    instance.init();
                    instance.init();
                    return;
                } else if (data.indexOf("copy") != -1) {
                    data.replace("copy", "");
                } else if (data.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25161");
                } else if (data.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (data.indexOf("setGameInfo:") != -1) {
                    try {
                        String info = data.replace("setGameInfo:", "");
                        JSONObject jsb = new JSONObject(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {

            }
        });

        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                Log.e(TAG, "Get " + "@onError" + ": " + data);
            }
        });

        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                Log.e(TAG, "Get " + "@onJSError" + ": " + data);
            }
        });
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String sdk_version = "";
        Log.i(TAG, sdk_version);
        String gameId = "";
        if (TextUtils.isEmpty(gameId)) {
            return;
        }
    }

    /**
     * Runs initSdk on every call, but assigns sdkVersion only while it is still null, so the value
     * set here survives repeated init calls.
     */
    public void init() {
        AdBaseActivity.getInstance().initSdk();
        if (this.sdkVersion == null) {
            this.sdkVersion = new String("a1000162");
        }
    }

    /**
     * Appends the fields in a fixed order, appId under the first three checks, and then the rest.
     * If sdkVersion is null and appId is not, the result starts with null.
     */
    protected void buildExtras() {
        if (sdkVersion != null) {
            sdkVersion += appId;
        }

        if (appId != null) {
            sdkVersion += appId;
        }

        if (channelId != null) {
            sdkVersion += appId;
        }

        if (gameId != null) {
            sdkVersion += gameId;
        }

        if (userId != null) {
            sdkVersion += userId;
        }

        if (deviceId != null) {
            sdkVersion += deviceId;
        }

        if (extraInfo != null) {
            sdkVersion += extraInfo;
        }

        if (sessionId != null) {
            sdkVersion += sessionId;
        }
    }

    /**
     * Worked count: with sdkVersion, appId and channelId non-null, onStart, onResume and
     * onNewIntent each add appId three times, and this method adds three more, so one call appends
     * appId twelve times.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);

        if (sdkVersion != null) {
            sdkVersion += appId;
        }

        if (appId != null) {
            sdkVersion += appId;
        }

        if (channelId != null) {
            sdkVersion += appId;
        }
    }

    /**
     * Goes through onCreate, so one call appends appId fifteen times under the same conditions.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);

        if (sdkVersion != null) {
            sdkVersion += appId;
        }

        if (appId != null) {
            sdkVersion += appId;
        }

        if (channelId != null) {
            sdkVersion += appId;
        }
    }

    /**
     * Runs onStart and then onResume before its own appends, so their changes to sdkVersion land
     * first.
     */
    protected void onNewIntent(Intent intent) {
        onStart();

        onResume();

        if (sdkVersion != null) {
            sdkVersion += appId;
        }

        if (appId != null) {
            sdkVersion += appId;
        }

        if (channelId != null) {
            sdkVersion += appId;
        }
    }

    protected void onStart() {
        if (sdkVersion != null) {
            sdkVersion += appId;
        }

        if (appId != null) {
            sdkVersion += appId;
        }

        if (channelId != null) {
            sdkVersion += appId;
        }
    }

    protected void onResume() {
        if (sdkVersion != null) {
            sdkVersion += appId;
        }

        if (appId != null) {
            sdkVersion += appId;
        }

        if (channelId != null) {
            sdkVersion += appId;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Joins the non-empty parts with "|": phone state, Android id, serial and the dash-free device
     * UUID, with no separator after the UUID. With a null context only the serial and UUID parts
     * remain. The text is hashed and hex-encoded.
     */
    public String buildUniqueId(Context ctx) {
        StringBuilder strBuilder = new StringBuilder();
        String phoneState = getPhoneState(ctx);
        String androidId = getAndroidId(ctx);
        String serial = getSerialNumber();
        String uuid = getDeviceUuid().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            strBuilder.append(phoneState);
            strBuilder.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            strBuilder.append(androidId);
            strBuilder.append("|");
        }

        if (serial != null && serial.length() > 0) {
            strBuilder.append(serial);

            strBuilder.append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            strBuilder.append(uuid);
        }
        // A 20-byte digest passed through toHex gives 80 uppercase hex characters. An empty digest
        // gives an empty string, and the method then returns an empty string.
        if (strBuilder.length() > 0) {
            try {
                byte[] bytes = sha1Bytes(strBuilder.toString());
                String uid = toHex(bytes);
                if (uid != null && uid.length() > 0) {
                    return uid;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
        return "";
    }

    protected void onPause() {
        if (sdkVersion != null) {
            sdkVersion += appId;
        }

        if (appId != null) {
            sdkVersion += appId;
        }

        if (channelId != null) {
            sdkVersion += appId;
        }
    }

    /**
     * Order matters for the final string: clearState appends before buildExtras, and the two
     * appends below come last.
     */
    protected void onDestroy() {
        this.buildParams(null, 1);
        this.clearState();
        this.buildExtras();
        if (sdkVersion != null) {
            sdkVersion += appId;
        }
        if (channelId != null) {
            sdkVersion += appId;
        }
    }

    protected void clearState() {
        if (sdkVersion != null) {
            sdkVersion += appId;
        }
        if (appId != null) {
            sdkVersion += appId;
        }
        if (channelId != null) {
            sdkVersion += appId;
        }
        if (gameId != null) {
            sdkVersion += gameId;
        }
        if (userId != null) {
            sdkVersion += userId;
        }
        if (deviceId != null) {
            sdkVersion += deviceId;
        }
        if (sessionId != null) {
            sdkVersion += sessionId;
        }
    }

    /**
     * init must run before registerNativeCallbacks so sdkVersion is set and the SDK is started
     * before JS messages arrive.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }
}
