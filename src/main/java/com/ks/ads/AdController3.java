/*
 * Keeps one lazily created controller that links a native player bridge to ad handling, plus
 * static helpers that call one another in chains. Messages from JavaScript arrive through the
 * "sendToNative" handler set up in registerNativeCallbacks and are matched as strings; replies go
 * back through "sendToJS". A device identifier is built by joining several device values and a
 * build-derived UUID, then hashing the join with SHA-1 into uppercase hex. Static timestamps used
 * by the throttle methods send "adClose" when a call repeats inside a three-second window. Several
 * lifecycle-style methods grow the payload string by concatenating info fields.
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

public class AdController3
{
    /**
     * Shared controller created by getInstance. The throttle methods reach the bridge through it,
     * so it must exist and hold a non-null nativeBridge before any of them takes its repeat
     * branch.
     */
    public static AdController3 instance;
    private static final String LOG_TAG = "a1000185";
    /**
     * Link to the JS side: setExternalInterface registers a handler under a name, and
     * callExternalInterface sends a string to a named JS function.
     */
    protected NativeBridge nativeBridge;
    /**
     * Built by string concatenation: init seeds it when null and the append methods add to it.
     * Java turns a null operand into the text "null", so if payload is set and infoB is null, the
     * first check of each append method adds those four letters.
     */
    private String payload;
    private boolean adEnabled;
    private String infoB;
    private String infoC;
    private String infoF;
    private String infoD;
    private String infoE;
    private boolean initialized;

    private String infoM;
    private String extraInfo;
    private boolean consentGiven;
    private static long lastTime;
    /**
     * Time in milliseconds of the last accepted throttleReward call; zero means there has been
     * none yet.
     */
    private static long lastCallTime;
    /**
     * Used by both throttleClose and throttleCloseAndRefresh, so a call to either one restarts the
     * window for both.
     */
    private static long lastCloseTime;
    private long creationTime = 0;
    private long lastSyncTime = 0;
    private long lastPauseTime = 0;

    public static void onBannerReady() {
        return;
    }
    
    /**
     * Returns a 22-character id: 17 digits of date and time down to milliseconds, followed by five
     * random digits. "hh" is the 12-hour clock, so 1 am and 1 pm give the same hour field.
     * initAdState and getBuildNumber run before the return, and their results do not change the
     * id.
     */
    public static String generateTimestampId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt may be negative, so the remainder lies between -99999 and 99999. Taking the
        // remainder before negating keeps the negation from overflowing; for example,
        // Integer.MIN_VALUE gives -83648, which becomes 83648.
        int suffix = new SecureRandom().nextInt() % 100000;
        if (suffix < 0) {
            suffix = -suffix;
        }
        // %05d left-pads with zeros, so a suffix of 42 becomes "00042" and the id length stays
        // fixed.
        String result = String.format("%s%05d", dateFormat.format(new Date()), suffix);
        initAdState();
        getBuildNumber();
        return result;
    }

    public static int getSdkLevel() {
        return 10;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void applyFlags(boolean flagA, boolean flagB) {
        AdController3.onToggle(flagA);
        if (flagA && flagB) {
            AdController3.onVideoReady();
        }
    }

    /**
     * Runs buildRoleMap, which goes on to sendEmptyStat and then recordStat; the value returned by
     * getSdkLevel is discarded.
     */
    public static void initAdState() {
        AdController3.buildRoleMap();
        AdController3.getSdkLevel();
    }

    public static void buildRoleMap() {
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("roleId", "");
        stringMap.put("roleName", "");
        stringMap.put("roleLevel", "");
        stringMap.put("areaId", "");
        stringMap.put("areaName", "");
        stringMap.put("chapter", "");
        stringMap.put("combatValue", "");
        stringMap.put("pointValue", "");
        AdController3.sendEmptyStat(null);
    }

    public static void onRewardLoad(String _placeholder) {
    }

    public static void throttleReward(String _placeholder) {
        long now = System.currentTimeMillis();
        // A repeated call within 3 seconds tells the JS side the ad closed
        boolean shouldUpdate = (0L == AdController3.lastCallTime)
                || (now - AdController3.lastCallTime > 3000L);
        // Example: calls come at 10000 ms and 12000 ms. The gap is 2000, not over 3000, so
        // lastCallTime stays 10000 and "adClose" is sent. A third call at 13500 ms is 3500 ms
        // after the stored time and is accepted. A gap of exactly 3000 ms counts as a repeat,
        // because the test is strictly greater-than.
        if (shouldUpdate) {
            AdController3.lastCallTime = now;
        } else {
            // Dereferences instance and its nativeBridge; if either is null here, a
            // NullPointerException is thrown.
            AdController3.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        // Runs whether or not the call fell inside the window.
        AdController3.loadRewardAd();
    }

    public static void sendEmptyStat(String _placeholder) {
        AdController3.recordStat("");
    }

    public static void scheduleRefresh(boolean forceRefresh) {
        // Starts the chain startAdFlow, continueAdFlow, throttleClose, throttleCloseAndRefresh,
        // refreshAfterThrottle, throttleReward and loadRewardAd, and only then toggles AdHelper.
        AdController3.startAdFlow();
        AdHelper.getInstance();
        AdHelper.onToggle(true);
    }

    public static void onToggle(boolean show) {
        return;
    }

    public static void refreshAfterThrottle() {
        AdController3.throttleReward(null);
        AdHelper.getInstance();
        AdHelper.onToggle(true);
    }

    public static void throttleClose() {
        long now = System.currentTimeMillis();
        // Same three-second test as throttleReward, but on lastCloseTime; throttleCloseAndRefresh
        // runs afterwards in both branches.
        boolean shouldUpdate = (0L == AdController3.lastCloseTime)
                || (now - AdController3.lastCloseTime > 3000L);
        if (shouldUpdate) {
            AdController3.lastCloseTime = now;
        } else {
            AdController3.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        // The next method tests the same lastCloseTime, which may have just been set above. On an
        // accepted call the gap it sees is about 0 ms, so its repeat branch sends "adClose".
        AdController3.throttleCloseAndRefresh();
    }

    public static void loadRewardAd() {
        AdController3.onRewardLoad(null);
        // With both flags true, applyFlags calls onToggle and then onVideoReady, before
        // showInterstitialAd.
        AdController3.applyFlags(true, true);
        AdController3.showInterstitialAd();
    }

    public static void restart(boolean show) {
        AdController3.reset(show);
    }

    public static void startAdFlow() {
        AdController3.continueAdFlow();
    }

    public static void continueAdFlow() {
        AdController3.throttleClose();
    }

    public static void showInterstitialAd() {
        return;
    }

    public static void logFeedAdShown() {
        Log.i("a1000185", "展示feed广告---->");
    }

    public static void reset(boolean show) {
        AdController3.onBannerReady();
    }

    public static void throttleCloseAndRefresh() {
        long now = System.currentTimeMillis();
        boolean shouldUpdate = (0L == AdController3.lastCloseTime)
                || (now - AdController3.lastCloseTime > 3000L);
        if (shouldUpdate) {
            AdController3.lastCloseTime = now;
        } else {
            AdController3.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        // After the throttle test, AdHelper is toggled on and refreshAfterThrottle continues into
        // the reward cooldown through throttleReward.
        AdHelper.getInstance();
        AdHelper.onToggle(true);
        AdController3.refreshAfterThrottle();
    }

    public static void onVideoReady() {
        return;
    }

    public static void refreshAds(boolean show, boolean secondFlag) {
        // Runs the whole close-and-reward chain first. The feed ad line is logged only when show
        // is true, and AdHelper.onVideoReady runs in every case.
        AdController3.scheduleRefresh(show);
        if (show) {
            AdController3.logFeedAdShown();
        }
        AdHelper.getInstance();
        AdHelper.onVideoReady();
    }

    public static void createStatMap(String _placeholder, int _index) {
        Map<String, String> stringMap = new HashMap<String, String>();
    }

    public static void recordStat(String _placeholder) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("ss", "1");
    }

    public static AdController3 getInstance() {
        // Creates the controller on first use and runs init on it once; later calls return the
        // same object.
        if (AdController3.instance == null) {
            instance = new AdController3();
            AdController3.instance.init();
        }
        return instance;
    }

    /**
     * Returns "" when context is null, when key is empty, or when the package lookup throws.
     * Otherwise it returns the meta-data value as a string, or defaultValue when the key is
     * missing or maps to an empty string. For example, an integer entry of 5 yields "5".
     */
    public static String readMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    // A missing metaData bundle is handled the same way as a missing key, so
                    // defaultValue is kept.
                    Object metaValue = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    if (metaValue != null) {
                        // Non-string values pass through String.valueOf; only an empty string
                        // leaves defaultValue in place.
                        if (!(metaValue instanceof String) || !((String) metaValue).isEmpty()) {
                            defaultValue = String.valueOf(metaValue);
                        }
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

    /**
     * Appends in a fixed order, each only when its field is non-null: infoB for each of the first
     * three checks, then infoD, infoE, infoF, extraInfo and infoM.
     */
    protected void appendAllFields() {
        if (payload != null) {
            payload = payload + infoB;
        }
        if (infoB != null) {
            payload = payload + infoB;
        }
        if (infoC != null) {
            payload = payload + infoB;
        }
        if (infoD != null) {
            payload = payload + infoD;
        }
        if (infoE != null) {
            payload = payload + infoE;
        }
        if (infoF != null) {
            payload = payload + infoF;
        }
        if (extraInfo != null) {
            payload = payload + extraInfo;
        }
        if (infoM != null) {
            payload = payload + infoM;
        }
    }

    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 bytes of text. If hashing fails it returns an
     * empty array, and toHex then yields "".
     */
    private byte[] sha1Bytes(String text) {
        try { 
          MessageDigest algorithm = MessageDigest.getInstance("SHA1"); //$NON-NLS-1$
          algorithm.reset(); 
          algorithm.reset();
          algorithm.update(text.getBytes("UTF-8")); //$NON-NLS-1$
          byte[] sha1hash = algorithm.digest(); 
          return sha1hash;
        } catch (Exception e) {
            return "".getBytes();
        }
    }


    private String getSerialNumber() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * A null context makes getContentResolver throw; the exception is caught and "" is returned.
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure
                    .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    private String generateDeviceUuid() {
        String uniqueId = "";
        try {
            // Seed string: a fixed prefix followed by one digit per build property length
            String seed = "3883756"
                    + Build.BOARD.length() % 10
                    + Build.BRAND.length() % 10
                    + Build.DEVICE.length() % 10
                    + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10
                    + Build.ID.length() % 10
                    + Build.MODEL.length() % 10
                    + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10
                    + Build.SERIAL.length() % 10;
            // The seed is the fixed prefix plus eleven digits, each the last decimal digit of a
            // property length; for example, a BOARD of length 12 adds "2". The seed's int hash
            // fills the high 64 bits and the serial's hash fills the low 64 bits, each
            // sign-extended from int, so the same device gives the same UUID each time.
            UUID deviceUuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            // toString gives 36 characters with four dashes; getDeviceIdentifier strips the
            // dashes, leaving 32 hex digits.
            uniqueId = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uniqueId;
    }

    private String getPhoneState(Context context) {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Joins the non-empty parts with "|" in a fixed order: phone state, Android ID, serial, then
     * the dashless UUID. It returns the 40-character uppercase hex SHA-1 of that join. For
     * example, an Android ID of "a1", a serial of "s2" and UUID hex U are hashed as "a1|s2|U".
     * Returns "" if every part is empty or the digest is empty.
     */
    public String getDeviceIdentifier(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        String deviceUuid = generateDeviceUuid().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            builder.append(phoneState).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId).append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            builder.append(serialNumber).append("|");
        }
        if (deviceUuid != null && deviceUuid.length() > 0) {
            builder.append(deviceUuid);
        }
        if (builder.length() > 0) {
            try {
                byte[] sha1Hash = sha1Bytes(builder.toString());
                builder = new StringBuilder(toHex(sha1Hash));
                if (builder.length() > 0) {
                    return builder.toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    private String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Masking maps each signed byte to 0–255, so negative bytes do not print as eight hex
            // digits. A single-digit result gets a leading zero, so byte -1 becomes "FF" and byte
            // 10 becomes "0A".
            int low = data[i] & 0x00ff;
            String item = Integer.toHexString(low);
            if (item.length() == 1) {
                sb.append("0");
            }
            sb.append(item);
        }
        // Uppercasing only affects the letters a–f, which come out the same in any locale.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public void onCreateAd(Bundle savedInstanceState) {
        // One call can append up to twelve infoB segments: three each from appendBaseFields,
        // appendExtraFields, onNewIntent's own checks and this method's own checks.
        onNewIntent(null);
        if (payload != null) {
            payload = payload + infoB;
        }
        if (infoB != null) {
            payload = payload + infoB;
        }
        if (infoC != null) {
            payload = payload + infoB;
        }
    }

    protected void onNewIntent(Intent intent) {
        appendBaseFields();
        appendExtraFields();
        if (payload != null) {
            payload = payload + infoB;
        }
        if (infoB != null) {
            payload = payload + infoB;
        }
        if (infoC != null) {
            payload = payload + infoB;
        }
    }

    protected void appendBaseFields() {
        if (payload != null) {
            payload = payload + infoB;
        }
        if (infoB != null) {
            payload = payload + infoB;
        }
        if (infoC != null) {
            payload = payload + infoB;
        }
    }

    protected void appendExtraFields() {
        if (payload != null) {
            payload = payload + infoB;
        }
        if (infoB != null) {
            payload = payload + infoB;
        }
        if (infoC != null) {
            payload = payload + infoB;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Extendable hook
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Extendable hook
    }

    public void init() {
        // AdHelper is initialised on every call, but payload is seeded only while it is still
        // null, so a later call keeps the text already appended.
        AdHelper.getInstance().init();
        if (payload == null) {
            payload = new String("a1000186");
        }
    }

    public void onConfigChanged(Configuration newConfig) {
        // Adds three more checks after onCreateAd, so one configuration change can append up to
        // fifteen infoB segments.
        onCreateAd(null);
        if (payload != null) {
            payload = payload + infoB;
        }
        if (infoB != null) {
            payload = payload + infoB;
        }
        if (infoC != null) {
            payload = payload + infoB;
        }
    }

    private void logLoginSuccess() {
        Log.i("a1000185", "login onSuccess ");
        String logMessage = "";
        Log.i("a1000185", logMessage);
        boolean isEmpty = TextUtils.isEmpty(logMessage);
    }

    /**
     * Registers four named handlers on nativeBridge, so nativeBridge must be non-null at this
     * point. Each handler runs when the JS side calls its name.
     */
    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);

                // message is dereferenced without a null check, so the JS side must send a string.
                if (message.equals("userid")) {
                    // With a null context, the phone state and Android ID lookups throw and are
                    // caught, so the hash covers only the serial and UUID parts. The reply is
                    // "userid" followed directly by the hash, then a separate "ppp" message.
                    String userId = getDeviceIdentifier(null);
                    nativeBridge.callExternalInterface("sendToJS", "userid" + userId);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }

                // indexOf checks match the marker anywhere in the message, while equals checks
                // need the whole message. Messages matched as rewardAd, a1148, showFullVideo,
                // openBanner, openBanner2, closeBanner, openInterAd or showFullVideo2 reach the
                // single init call at the end.
                if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                } else if (!message.equals("showFullVideo")) {
                    if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                        return;
                    }
                    // openBanner2 must be tested before openBanner, because any message containing
                    // openBanner2 also contains openBanner.
                    if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                    } else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                    } else if (!message.equals("closeBanner") && !message.equals("openInterAd")) {
                        // openInterAd2 is handled before the closeBanner and openInterAd group
                        // only by exclusion; an exact match runs showInterstitialAd and stops.
                        if (message.equals("openInterAd2")) {
                            showInterstitialAd();
                            return;
                        }
                        if (!message.equals("showFullVideo2")) {
                            if (!message.equals("rewardLoad")) {
                                if (message.indexOf("copy") != -1) {
                                    message.replace("copy", "");
                                    return;
                                }
                                if (message.equals("moreBtn")) {
                                    Log.e(LOG_TAG, "--oq3ccq25185");
                                    return;
                                }
                                if (message.equals("privacy")) {
                                    Log.e(LOG_TAG, "--showClDialog");
                                    return;
                                }
                                // Any message that matches none of the checks above and lacks
                                // "setGameInfo:" is ignored.
                                if (message.indexOf("setGameInfo:") == -1) {
                                    return;
                                }
                                try {
                                    // replace removes every "setGameInfo:" marker. What remains
                                    // must be a JSON object; a parse failure is printed and the
                                    // handler returns.
                                    String gameInfo = message.replace("setGameInfo:", "");
                                    JSONObject gameObj = new JSONObject(gameInfo);
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                            // Reached only for "rewardLoad", which calls init twice here and then
                            // falls through to the trailing init, three calls in all.
                            instance.init();
                            instance.init();
                        }
                    }
                }
                instance.init();
            }
        });
        // Handlers for state, error and JS error events; the two error handlers only log the
        // message under LOG_TAG.
        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });
        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }

    protected void onStartup(Bundle savedInstanceState) {
        // init must run first, so AdHelper and payload are ready before any JS message can trigger
        // init again. registerNativeCallbacks then needs nativeBridge to be set.
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void appendVersion() {
        if (payload != null) {
            payload = payload + infoB;
        }
        if (infoB != null) {
            payload = payload + infoB;
        }
        if (infoC != null) {
            payload = payload + infoB;
        }
    }

    protected void buildPayload() {
        // After appendPrefix and appendAllFields, up to two more infoB segments are appended; the
        // createStatMap call does not touch payload.
        createStatMap(null, 1);
        appendPrefix();
        appendAllFields();
        if (payload != null) {
            payload = payload + infoB;
        }
        if (infoC != null) {
            payload = payload + infoB;
        }
    }

    /**
     * Uses the same order as appendAllFields, except that extraInfo is not appended.
     */
    protected void appendPrefix() {
        if (payload != null) {
            payload = payload + infoB;
        }
        if (infoB != null) {
            payload = payload + infoB;
        }
        if (infoC != null) {
            payload = payload + infoB;
        }
        if (infoD != null) {
            payload = payload + infoD;
        }
        if (infoE != null) {
            payload = payload + infoE;
        }
        if (infoF != null) {
            payload = payload + infoF;
        }
        if (infoM != null) {
            payload = payload + infoM;
        }
    }

    public static void onRewardReady() {
    }

    public static void notifyAdState(boolean state) {
    }
}
