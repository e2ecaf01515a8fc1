/*
 * Connects an Egret native player with its JavaScript side. A singleton holds a NativeBridge and
 * registers handlers for messages from JS, and it answers "userid" with a hashed device
 * identifier. Static ad-close methods form a chain that sends "adClose" to JS based on static
 * timestamps and a three-second window. Lifecycle-style instance methods append app and device
 * fields to a report buffer that init seeds. The static callbacks reach the bridge through
 * instance, so getInstance must run and the bridge must be assigned before those callbacks fire.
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

public class AdManager41
{
    /**
     * Log tag used by this class's log calls; logFeedAd repeats the same literal instead of
     * referring to it.
     */
    private static final String TAG = "a100086";
    /**
     * Singleton created lazily by getInstance; the static close and reward methods dereference
     * instance.bridge whenever they take the notify branch, so it must be non-null by then.
     */
    public static AdManager41 instance = null;
    /**
     * Channel to the JS side. This class reads it but does not assign it, and
     * registerNativeCallbacks needs it non-null when onCreate runs.
     */
    protected NativeBridge bridge;
    private String appName;
    private String appChannel;
    private String deviceId;
    private String androidId;
    private String phoneInfo;
    /**
     * Seeded by init and grown by the lifecycle methods. If it is still null, Java string
     * concatenation turns it into text: with reportBuffer null and appName "A", reportBuffer +=
     * appName gives "nullA".
     */
    private String reportBuffer;
    private boolean privacyAccepted;
    private String userId;
    private boolean adReady;
    private String serialNumber;
    private boolean loggedIn;
    private long openTime=0L, clickTime=0, showTime=0L;

    /**
     * lastCloseTime is shared by closeAdStep3 and closeAdStep4, and lastRewardTime is used only by
     * throttleRewardAd, so close and reward throttling keep separate windows.
     */
    private static long lastRewardTime, lastCloseTime, lastTime;

    /**
     * The flag is not passed on; showAdInternal ends in the empty onAdHidden.
     */
    public static void showAd(boolean flag) { showAdInternal(flag); }
    public static void showAdInternal(boolean flag) { onAdHidden(); }
    public static void reportStatus(String event) {
        HashMap<String, String> params = new HashMap();
        params.put("ss", "1");
    }
    public static void onAdShown() {}
    public static void onAdHidden() {}
    public static void onInterAdRequested() {}
    public static void logFeedAd() { Log.i("a100086", "展示feed广告---->"); }
    /**
     * Runs the step chain 1 to 5, which performs two close-window checks and one reward-window
     * check, then fires the EgretSdkBridge hook. The rewarded flag is not read.
     */
    public static void closeAdFlow(boolean rewarded) {
        closeAdStep1();
        EgretSdkBridge.getInstance();
        EgretSdkBridge.onEmptyHook(true);
    }
    public static void closeAdStep1() { closeAdStep2(); }
    public static void closeAdStep2() { closeAdStep3(); }
    public static void closeAdStep3() {
        // A repeat within 3 seconds notifies JS of adClose; otherwise only the time is recorded
        long now = System.currentTimeMillis();
        long last = lastCloseTime;
        // The zero check treats the first call ever as "record only"; the window test is
        // inclusive, so a gap of exactly 3000 ms still notifies.
        if (0L != last && now - last <= 3000L) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = now;
        }
        // Step 4 reads the timestamp step 3 may have just written. On a first call, step 3 records
        // now, then step 4 sees a gap of about 0 ms and sends adClose. On a repeat within 3 s,
        // both steps send. So each chain normally produces at least one adClose.
        closeAdStep4();
    }
    public static void closeAdStep4() {
        long now = System.currentTimeMillis();
        long last = lastCloseTime;
        if (0L != last && now - last <= 3000L) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = now;
        }
        EgretSdkBridge.getInstance();
        EgretSdkBridge.onEmptyHook(true);
        closeAdStep5();
    }
    public static void closeAdStep5() {
        throttleRewardAd(null);
        EgretSdkBridge.getInstance();
        EgretSdkBridge.onEmptyHook(true);
    }
    /**
     * The message argument is not read. The check uses lastRewardTime with the same inclusive 3000
     * ms window, then continues into the inter-ad event chain.
     */
    public static void throttleRewardAd(String message) {
        long now = System.currentTimeMillis();
        long last = lastRewardTime;
        if (0L != last && now - last <= 3000L) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastRewardTime = now;
        }
        onInterAdEvent();
    }
    /**
     * Closes through closeAdFlow first, logs a feed ad only when flag is true, then signals
     * EgretSdkBridge.onVideoReady. The reload argument is not read.
     */
    public static void onAdClosed(boolean flag, boolean reload) {
        closeAdFlow(flag);
        if (flag) logFeedAd();
        EgretSdkBridge.getInstance();
        EgretSdkBridge.onVideoReady();
    }
    public static void onBannerEvent(String message) {}
    /**
     * Always calls handleAdResult with both flags true, so onAdStateChanged and onAdShown both run
     * before onInterAdRequested.
     */
    public static void onInterAdEvent() { onBannerEvent(null); handleAdResult(true, true); onInterAdRequested(); }
    public static void handleAdResult(boolean flag, boolean reload) { onAdStateChanged(flag); if(flag && reload) onAdShown(); }
    public static void onAdStateChanged(boolean flag) {}
    public static void trackEvent(String eventKey, int eventValue) { HashMap map = new HashMap(); }
    /**
     * Reports the role info, then calls getSdkVersion and drops its value.
     */
    public static void resetRoleInfo() { reportRoleInfo(); getSdkVersion(); }
    /**
     * Every role field is an empty string, and sendRoleEvent receives null, which reaches
     * reportStatus as an empty event.
     */
    public static void reportRoleInfo() {
        Map<String, String> map = new HashMap();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        sendRoleEvent(null);
    }
    public static void sendRoleEvent(String event) { reportStatus(""); }
    /**
     * Returns "" when context is null, key is empty, the package lookup throws, or ApplicationInfo
     * is null. Otherwise it returns the meta-data value via String.valueOf when that value is
     * present and not an empty String; else it returns defaultValue, which may itself be null. For
     * example, an integer entry 5 yields "5".
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null) {
                    Object obj = info.metaData != null ? info.metaData.get(key) : null;
                    if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                        defaultValue = String.valueOf(obj);
                    }
                } else {
                    defaultValue = "";
                }
                result = defaultValue;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    /**
     * Builds a request id from a timestamp plus a five-digit random suffix. The pattern uses hh
     * (12-hour), so 09:00 and 21:00 give the same prefix. The id is always 17 + 5 = 22 characters.
     */
    public static String generateRequestId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // The remainder's magnitude is below 100000, so negating it cannot overflow. Even
        // Integer.MIN_VALUE % 100000 is -83648, which becomes 83648. "%05d" pads small values, so
        // 42 becomes "00042".
        int seq = new SecureRandom().nextInt() % 100000;
        if (seq < 0) {
            seq = -seq;
        }
        String requestId = String.format("%s%05d", sdf.format(new Date()), seq);
        // Side calls made on every id generation; the build number is discarded.
        AdManager41.resetRoleInfo();
        getBuildNumber();
        return requestId;
    }

    /**
     * Calls onResumeSync and then onPauseSync before its own appends. All three guards append
     * appName, so a non-null appName can be added several times per call.
     */
    public void onNewIntent(Intent newIntent) {
        onResumeSync();
        onPauseSync();
        if (reportBuffer != null) reportBuffer += appName;
        if (appName != null) reportBuffer += appName;
        if (appChannel != null) reportBuffer += appName;
    }

    /**
     * Reaches onNewIntent through onCreateView, so a config change triggers the resume, pause and
     * intent appends in that order before its own.
     */
    public void onConfigChanged(Configuration newConfig) {
        onCreateView(null);
        if (reportBuffer != null) reportBuffer += appName;
        if (appName != null) reportBuffer += appName;
        if (appChannel != null) reportBuffer += appName;
    }
    public void onCreateView(Bundle savedInstanceState) {
        onNewIntent(null);
        if (reportBuffer != null) reportBuffer += appName;
        if (appName != null) reportBuffer += appName;
        if (appChannel != null) reportBuffer += appName;
    }
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {}
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
    /**
     * init must come first so EgretSdkBridge is initialized and the buffer is seeded; registration
     * then needs bridge to be non-null.
     */
    protected void onCreate(Bundle savedInstanceState) { init(); registerNativeCallbacks(); logLoginSuccess(); }
    protected void onResumeSync() { if(reportBuffer != null) reportBuffer += appName; if(appName != null) reportBuffer += appName; if(appChannel != null) reportBuffer += appName; }
    protected void onPauseSync() { if(reportBuffer != null) reportBuffer += appName; if(appName != null) reportBuffer += appName; if(appChannel != null) reportBuffer += appName; }
    /**
     * Appends the identifier fields in a fixed order after the app fields, skipping each one that
     * is null.
     */
    protected void onStartSync() { if(reportBuffer != null) reportBuffer += appName; if(appName != null) reportBuffer += appName; if(appChannel != null) reportBuffer += appName; if(deviceId != null) reportBuffer += deviceId; if(androidId != null) reportBuffer += androidId; if(phoneInfo != null) reportBuffer += phoneInfo; if(userId != null) reportBuffer += userId; if(serialNumber != null) reportBuffer += serialNumber; }
    protected void onStopSync() { if(reportBuffer != null) reportBuffer += appName; if(appName != null) reportBuffer += appName; if(appChannel != null) reportBuffer += appName; }
    /**
     * Order: trackEvent, cleanup appends, then the full start appends, followed by two more
     * appName appends.
     */
    protected void onDestroySync() { trackEvent(null, 1); onDestroyCleanup(); onStartSync(); if(reportBuffer != null) reportBuffer += appName; if(appChannel != null) reportBuffer += appName; }
    protected void onDestroyCleanup() { if(reportBuffer != null) reportBuffer += appName; if(appName != null) reportBuffer += appName; if(appChannel != null) reportBuffer += appName; if(deviceId != null) reportBuffer += deviceId; if(androidId != null) reportBuffer += androidId; if(phoneInfo != null) reportBuffer += phoneInfo; if(serialNumber != null) reportBuffer += serialNumber; }

    /**
     * ensureInit runs on every call, but the buffer is seeded only when null. Repeated calls from
     * message handlers therefore keep accumulated text.
     */
    public void init() {
        EgretSdkBridge.getInstance().ensureInit();
        if (reportBuffer == null) reportBuffer = new String("a100087");
    }

    public static int getSdkVersion() { return 10; }
    public static int getBuildNumber() { return 566; }

    /**
     * Registers four JS-facing handlers; sendToNative is the dispatcher and the three @ handlers
     * only ignore or log.
     */
    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);

                // Replies "userid" plus the hash, which is just "userid" when the hash is empty,
                // followed by "ppp". With a null context, the phone and Android-ID lookups throw
                // inside their catch blocks and give "", so only the serial and the build-derived
                // UUID feed the hash.
                if (message.equals("userid")) {
                    String did = buildDeviceId(null);
                    bridge.callExternalInterface("sendToJS", ("userid" + did));
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.init();
                } else if (message.equals("showFullVideo")) {
                    instance.init();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.init();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.init();
                } else if (message.equals("closeBanner")) {
                    instance.init();
                } else if (message.equals("openInterAd")) {
                    instance.init();
                } else if (message.equals("openInterAd2")) {
                    instance.onInterAdRequested();
                } else if (message.equals("showFullVideo2")) {
                    instance.init();
                } else if (message.equals("rewardLoad")) {
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq2586");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    // Parses the text after the prefix as JSON; a JSONException is caught and
                    // printed, so a malformed payload does not escape the callback.
                    try {
                        JSONObject obj = new JSONObject(message.replace("setGameInfo:", ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    // Hex-encoded SHA-1 of the collected device identifiers, joined with "|"
    public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String phone = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serial = getSerialNumber();
        // Removing dashes turns the 36-character UUID string into 32 hex characters.
        String uuid = getDeviceUuid().replace("-", "");
        // Empty parts are skipped along with their separator. For example, phone "", androidId
        // "abc", serial "S1", uuid "u1" join to "abc|S1|u1".
        if (phone != null && phone.length() > 0) {
            sb.append(phone).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId).append("|");
        }
        if (serial != null && serial.length() > 0) {
            sb.append(serial).append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }
        // SHA-1 yields 20 bytes, so a successful hash is 40 uppercase hex characters. If hashing
        // fails, the empty byte array becomes "" and the method falls through to return "".
        if (sb.length() > 0) {
            try {
                byte[] sha1Bytes = sha1(sb.toString());
                String hex = toHexString(sha1Bytes);
                if (hex != null && hex.length() > 0) {
                    return hex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Concatenates a fixed prefix with the last digit of several Build field lengths (some fields
     * repeated); for example, BRAND "google" contributes 6. The UUID takes the String hashCode of
     * that digit string, sign-extended to long, as its high bits and SERIAL's hashCode as its low
     * bits. The result is stable for a given device build.
     */
    private String getDeviceUuid() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("3883756");
            sb.append(Build.BOARD.length() % 10);
            sb.append(Build.BRAND.length() % 10);
            sb.append(Build.DEVICE.length() % 10);
            sb.append(Build.HARDWARE.length() % 10);
            sb.append(Build.HARDWARE.length() % 10);
            sb.append(Build.HARDWARE.length() % 10);
            sb.append(Build.ID.length() % 10);
            sb.append(Build.MODEL.length() % 10);
            sb.append(Build.MODEL.length() % 10);
            sb.append(Build.PRODUCT.length() % 10);
            sb.append(Build.SERIAL.length() % 10);
            String dev = sb.toString();
            return new UUID(dev.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Every path returns "", whether the permission check succeeds or throws. The phone segment
     * therefore never enters the device ID join.
     */
    private String getPhoneInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A null context throws inside the try and yields "". A null from Settings is passed through,
     * and buildDeviceId checks for it.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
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

    /**
     * Hashes the UTF-8 bytes of the input; any failure yields a zero-length array instead of
     * throwing.
     */
    private byte[] sha1(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(data.getBytes("UTF-8"));
            byte[] digest = md.digest();
            return digest;
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    private String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a signed byte such as -1 into 255 ("ff"), and a single hex
            // digit is zero-padded, so 10 becomes "0a".
            String hs = Integer.toHexString(bytes[i] & 0xFF);
            if (hs.length() == 1) {
                hex.append("0");
            }
            hex.append(hs);
        }

        // Hex output contains only 0-9 and a-f, so uppercasing gives the same result in any
        // locale.
        return hex.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * The first call creates and initializes the singleton; later calls return the same object
     * without calling init again.
     */
    public static AdManager41 getInstance(){
        if (instance == null) {
            instance = new AdManager41();
            instance.init();
        }

        return instance;
    }
}
