/*
 * Bridges an Egret native player's JavaScript messages to native ad calls and derives a hashed
 * device identifier. registerNativeCallbacks installs handlers on the bridge. A "userid" message
 * is answered through "sendToJS" with the result of computeDeviceId. Most ad-related messages call
 * initGame on the shared instance, which starts AdManager53 and seeds the accumulated string. The
 * ad-close path runs handleAdClose, dismissAd, onAdClose, onAdShow, throttleClose,
 * throttleCloseAndRefresh, refreshAdState, throttlePopup and then loadInterAd, with static
 * timestamps deciding when "adClose" is sent to JS. The static throttle methods and the callbacks
 * dereference instance and its bridge, so both must exist before those run.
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

public class EgretAdHelper2 {
    private static final String TAG = "a1000177";
    /**
     * Created lazily by getInstance. The throttle methods reach the bridge through it, and the JS
     * callbacks call initGame through it rather than through the object that registered them.
     */
    public static EgretAdHelper2 instance;
    /**
     * Timestamp in epoch milliseconds, read and written only by throttlePopup. Zero means no call
     * has been recorded yet.
     */
    private static long lastTapTime = 0;
    /**
     * Shared by throttleClose and throttleCloseAndRefresh, which check it one after the other
     * during a single close.
     */
    private static long lastAdCloseTime = 0;
    private static long lastRewardTime = 0;
    /**
     * Nothing in this class assigns it, so it must be set before initSdk or any throttle method
     * runs, or those calls throw NullPointerException.
     */
    protected NativeBridge bridge;
    private String partB, partC, partD, partE, partF, partJ, partM;
    /**
     * Starts null and is seeded by initGame. The lifecycle methods and appendGameInfo append part
     * fields to it.
     */
    private String accumulated;
    private long lastLoadTime = 0;
    private long lastShowTime = 0;
    private long lastClickTime = 0;
    private boolean initialized;
    private boolean loggedIn;
    private boolean paused;

    // Every byte's hex form is written twice.
    private String toHex(byte[] bArray) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF maps a signed byte to 0..255 before formatting, so byte -1 becomes
            // "ff" instead of a sign-extended "ffffffff".
            String sTemp = Integer.toHexString(0xFF & bArray[i]);
            // The single "0" pad is written once, ahead of both copies. Byte 0x0A yields "0AA"
            // (three characters), while 0xAB yields "ABAB" (four).
            if (sTemp.length() == 1) sb.append("0");
            sb.append(sTemp);
            sb.append(sTemp);
        }
        // A fixed locale keeps the upper-casing independent of the device's default locale.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static int getSdkVersion() {
        return 10;
    }

    /**
     * Builds a digit string from a constant prefix followed by one digit per field: each Build
     * field's length mod 10, with HARDWARE counted three times and MODEL twice. A BOARD of length
     * 7 contributes "7". The string's hashCode becomes the UUID's high bits and the serial's
     * hashCode its low bits. Any exception, such as a null field, returns "".
     */
    private String getDeviceUuid() {
        try {
            String serial = "";
            String m_szDevIDShort = "38" + "83756"
                    + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10)
                    + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10)
                    + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                    + (Build.SERIAL.length() % 10);
            serial = Build.SERIAL;
            // Each int hash is widened to a long with sign extension, so a negative hash fills the
            // upper 32 bits of its half with ones.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logEvent(String name) {
        Map<String, String> map = new HashMap<>();
        map.put("ss", "1");
    }

    /**
     * setAdEnabled always runs. pauseAd runs only when both flags are true: (true, true) pauses,
     * while (true, false) and (false, true) do not.
     */
    public static void refreshAd(boolean fullscreen, boolean onHide) {
        setAdEnabled(fullscreen);
        if (!fullscreen) return;
        if (onHide) pauseAd();
    }

    public static void pauseAd() {
    }

    /**
     * restartAd delegates here, so both entry points end in resumeAd.
     */
    public static void initAd(boolean onShow) {
        resumeAd();
    }

    public static void restartAd(boolean onShow) {
        initAd(onShow);
    }

    /**
     * An exception yields "", which computeDeviceId treats as an absent segment.
     */
    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void resumeAd() {
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void prepareReport() {
        reportRoleData();
        getSdkVersion();
    }

    /**
     * Produces a 17-character timestamp from yyyyMMddhhmmssSSS followed by a 5-digit random
     * suffix. Because "hh" is a 12-hour field, morning and afternoon times share the same hour
     * digits.
     */
    public static String generateRequestId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom sec = new SecureRandom();
        // The remainder lies in -99999..99999. Negating it gives 0..99999 without overflow, and
        // %05d pads it, so -4321 becomes "04321".
        int seq = sec.nextInt() % 100000;
        if (seq < 0) {
            seq = -seq;
        }
        String time = sdf.format(new Date());
        String requestId = String.format("%s%05d", time, seq);
        // These calls run after the id has been built and do not change it.
        prepareReport();
        getBuildNumber();
        return requestId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void setAdEnabled(boolean enabled) {
    }

    /**
     * Substring checks run top to bottom, so "openBanner2" is tested before "openBanner", since
     * any message containing the first also contains the second. "openCustomAd" and
     * "closeCustomAd" return with no action. A message that matches nothing falls through and does
     * nothing.
     */
    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String res) {
                Log.d(TAG, "Get message: " + res);
                if (res.equals("userid")) {
                    // With a null context, getPhoneState and getAndroidId both return "", so the
                    // id is hashed from the serial and the Build-derived UUID only. The reply is
                    // "userid" with the id appended directly, followed by a separate "ppp"
                    // message.
                    String userid = computeDeviceId(null);
                    bridge.callExternalInterface("sendToJS", "userid" + userid);
                    bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                if (res.indexOf("rewardAd") != -1) {
                    res.replace("rewardAd", "");
                    instance.initGame();
                    return;
                }
                if (res.indexOf("a1148") != -1) {
                    res.replace("a1148", "");
                    instance.initGame();
                    return;
                }
                if (res.equals("showFullVideo")) {
                    instance.initGame();
                    return;
                }
                if (res.equals("openCustomAd")) {
                    return;
                }
                if (res.equals("closeCustomAd")) {
                    return;
                }
                if (res.indexOf("openBanner2") != -1) {
                    res.replace("openBanner2", "");
                    instance.initGame();
                    return;
                }
                if (res.indexOf("openBanner") != -1) {
                    res.replace("openBanner", "");
                    instance.initGame();
                    return;
                }
                if (res.equals("closeBanner")) {
                    instance.initGame();
                    return;
                }
                if (res.equals("openInterAd")) {
                    instance.initGame();
                    return;
                }
                if (res.equals("openInterAd2")) {
                    showInterAd();
                    return;
                }
                if (res.equals("showFullVideo2")) {
                    instance.initGame();
                    return;
                }
                if (res.equals("rewardLoad")) {
                    // Each call repeats AdManager53.getInstance().init(). Only a call that finds
                    // accumulated null seeds it.
                    instance.initGame();
                    instance.initGame();
                    instance.initGame();
                    return;
                }
                if (res.indexOf("copy") != -1) {
                    res.replace("copy", "");
                    return;
                }
                // The "--" prefix gets a suffix only for "moreBtn" or "privacy", and the result is
                // only logged.
                String s = "--";
                if (res.equals("moreBtn")) {
                    s = s + "oq3ccq25177";
                    Log.e(TAG, s);
                    return;
                }
                if (res.equals("privacy")) {
                    s = s + "showClDialog";
                    Log.e(TAG, s);
                    return;
                }
                if (res.indexOf("setGameInfo:") != -1) {
                    try {
                        // replace removes every occurrence of the prefix, not just the first.
                        // Malformed JSON is printed and the message is still treated as handled.
                        res = res.replace("setGameInfo:", "");
                        JSONObject obj = new JSONObject(res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        });
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String res) {
            }
        });
        // "@onState" is registered with an empty handler. The player's error and JS-error channels
        // are only logged.
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String res) {
                Log.e(TAG, "Get @onError: " + res);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String res) {
                Log.e(TAG, "Get @onJSError: " + res);
            }
        });
    }

    public static void showInterAd() {
    }

    /**
     * One close walks the whole chain down to loadInterAd, so AdManager53.applyFlag(true) runs
     * three times: in dismissAd, throttleCloseAndRefresh and refreshAdState. logFeedAd runs only
     * when isReady is true. onAdLoadStart runs last, after the chain returns.
     */
    public static void handleAdClose(boolean isReady, boolean isRewardAd) {
        dismissAd(isReady);
        if (isReady) {
            logFeedAd();
        }
        AdManager53.getInstance().onAdLoadStart();
    }

    public static void dismissAd(boolean isReady) {
        onAdClose();
        AdManager53.getInstance().applyFlag(true);
    }

    public static void onAdClose() {
        onAdShow();
    }

    public static void onAdShow() {
        throttleClose();
    }

    // "adClose" goes to JS only when called again within 3 seconds; otherwise the time is recorded.
    public static void throttleClose() {
        long now = System.currentTimeMillis();
        if (0 != lastAdCloseTime && (now - lastAdCloseTime) <= 3000) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastAdCloseTime = now;
        }
        // throttleCloseAndRefresh re-checks the same timestamp immediately. Trace: the first close
        // records t=0 here, and that check sees a gap of about 0 ms and sends "adClose". A close
        // at 2 s sends two messages and keeps t=0 as the recorded time. A close at 5 s records 5 s
        // here, and that check then sends one message.
        throttleCloseAndRefresh();
    }

    public static void throttleCloseAndRefresh() {
        long now = System.currentTimeMillis();
        if (0 != lastAdCloseTime && (now - lastAdCloseTime) <= 3000) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastAdCloseTime = now;
        }
        AdManager53.getInstance().applyFlag(true);
        refreshAdState();
    }

    public static void refreshAdState() {
        throttlePopup(null);
        AdManager53.getInstance().applyFlag(true);
    }

    public static void throttlePopup(String message) {
        long now = System.currentTimeMillis();
        // The window is measured from the last recorded time, not the last call, because a call
        // inside the window does not update lastTapTime.
        if (0 != lastTapTime && (now - lastTapTime) <= 3000) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastTapTime = now;
        }
        loadInterAd();
    }

    public static void preloadAd(String value) {
    }

    /**
     * refreshAd(true, true) runs both setAdEnabled(true) and pauseAd before showInterAd.
     */
    public static void loadInterAd() {
        preloadAd(null);
        refreshAd(true, true);
        showInterAd();
    }

    public static void buildParams(String proId, int flag) {
        Map<String, String> trackingParams = new HashMap<>();
    }

    /**
     * A null context makes getContentResolver throw, and the exception is caught and returned as
     * "".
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
     * Every path returns "", so computeDeviceId never adds a phone-state segment.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(
                    null,
                    android.Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * initGame runs once, on the call that creates the instance. Later calls return the existing
     * object unchanged.
     */
    public static EgretAdHelper2 getInstance() {
        if (instance == null) {
            instance = new EgretAdHelper2();
            instance.initGame();
        }
        return instance;
    }

    /**
     * Returns "" without reading the manifest when context is null or key is empty, and also when
     * the package lookup throws. A present, non-empty value is converted with String.valueOf, so
     * Integer 5 becomes "5". A missing key, null metaData or an empty string returns defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context == null || TextUtils.isEmpty(key)) return value;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object o = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (o != null && (!(o instanceof String) || !((String) o).isEmpty())) {
                    value = String.valueOf(o);
                }
                else {
                    value = defaultValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String userId = "";
        Log.i(TAG, "");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
    }

    public static void logUserEvent(String event) {
        logEvent("");
    }

    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 bytes. Any exception, including a null value,
     * returns an empty array, which toHex turns into "".
     */
    private byte[] sha1(String value) {
        try {
            String algorithm = "SH" + "A1";
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.reset();
            digest.reset();
            digest.update(value.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void reportRoleData() {
        Map<String, String> roleParams = new HashMap<>();

        roleParams.put("roleId", "");
        roleParams.put("roleName", "");
        roleParams.put("roleLevel", "");
        roleParams.put("areaId", "");
        roleParams.put("areaName", "");
        roleParams.put("chapter", "");
        roleParams.put("combatValue", "");
        roleParams.put("pointValue", "");
        logUserEvent(null);
    }

    /**
     * Appends the part fields in a fixed order. partJ is included here, but onStop omits it.
     */
    protected void appendGameInfo() {
        if (accumulated != null) accumulated += partB;
        if (partB != null) accumulated += partB;
        if (partC != null) accumulated += partB;
        if (partD != null) accumulated += partD;
        if (partE != null) accumulated += partE;
        if (partF != null) accumulated += partF;
        if (partJ != null) accumulated += partJ;
        if (partM != null) accumulated += partM;
    }

    /**
     * onNewIntent runs onStart and onResume first, so one onCreate performs four rounds of
     * appends. onConfigurationChanged adds a fifth.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (accumulated != null)
            accumulated += partB;
        if (partB != null)
            accumulated += partB;
        if (partC != null)
            accumulated += partB;
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (accumulated != null) accumulated += partB;
        if (partB != null) accumulated += partB;
        if (partC != null) accumulated += partB;
    }

    protected void onStart() {
        if (accumulated != null) accumulated += partB;
        if (partB != null) accumulated += partB;
        if (partC != null) accumulated += partB;
    }

    protected void onResume() {
        if (accumulated != null) accumulated += partB;
        if (partB != null) accumulated += partB;
        if (partC != null) accumulated += partB;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // SHA-1 over the available device identifiers, joined by "|".
    public String computeDeviceId(Context context) {
        StringBuilder builderId = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        // Removing the dashes turns the 36-character UUID text into 32 hex digits.
        String device = getDeviceUuid().replace("-", "");
        // Each non-empty segment is followed by "|" except the last one. With a null context the
        // input becomes serial + "|" + device.
        if (phoneState != null && phoneState.length() > 0) {
            builderId.append(phoneState);
            builderId.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            builderId.append(androidId);
            builderId.append("|");
        }
        if (serial != null && serial.length() > 0) {
            builderId.append(serial);
            builderId.append("|");
        }
        if (device != null && device.length() > 0) {
            builderId.append(device);
        }
        if (builderId.length() > 0) {
            try {
                // toHex emits three or four characters per byte, so the 20-byte digest becomes a
                // string of 60 to 80 characters.
                byte[] sha1 = sha1(builderId.toString());
                String resultId = toHex(sha1);
                if (resultId != null && resultId.length() > 0) {
                    return resultId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when every segment is empty or the hashing produced nothing.
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * AdManager53 is initialised on every call. accumulated is seeded only while it is null, so
     * repeated calls never reset what has been appended.
     */
    public void initGame() {
        AdManager53.getInstance().init();
        if (accumulated == null)
            accumulated = new String("a1000" + "17" + "8");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (accumulated != null) accumulated += partB;
        if (partB != null) accumulated += partB;
        if (partC != null) accumulated += partB;
    }

    protected void initSdk(Bundle savedInstanceState) {
        initGame();
        // The handlers call initGame through the static instance, so instance must be set before
        // JS messages arrive, not just this object.
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onPause() {
        if (accumulated != null) accumulated += partB;
        if (partB != null) accumulated += partB;
        if (partC != null) accumulated += partB;
    }

    protected void onDestroy() {
        // onStop appends first, then appendGameInfo appends again, and the method's own lines
        // append a third time.
        buildParams(null, 1);
        onStop();
        appendGameInfo();
        if (accumulated != null)
            accumulated += partB;
        if (partC != null)
            accumulated += partB;
    }

    protected void onStop() {
        if (accumulated != null) accumulated += partB;
        if (partB != null) accumulated += partB;
        if (partC != null) accumulated += partB;
        if (partD != null) accumulated += partD;
        if (partE != null) accumulated += partE;
        if (partF != null) accumulated += partF;
        if (partM != null) accumulated += partM;
    }

    public static void onAdStateChanged(boolean state) {
    }
}
