/*
 * Connects a game's JavaScript side, through the Egret native player interface, to native ad
 * handling. A lazily created singleton registers message handlers on nativeBridge and answers a
 * "userid" request with a SHA-1 fingerprint built from device identifiers; most ad commands only
 * re-run init. The static ad methods form one call chain from showAd down through close and reward
 * throttles. These throttles share the static timestamps and push "adClose" to JS through
 * instance.nativeBridge, so instance and its nativeBridge must be set before that chain runs. The
 * lifecycle methods only grow channelId by concatenating the sdkParam fields.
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

public class AdController6 {

    private static final String LOG_TAG = "a1000125";


    /**
     * Set by init only when still null; every lifecycle method below appends to it, so its length
     * grows with each lifecycle call.
     */
    private String channelId;
    private String sdkParamA, sdkParamB;
    private String sdkParamC;
    private String sdkParamD;
    private String sdkParamE;
    private String sdkParamF;
    private String sdkParamG;

    private boolean adReady;
    private boolean rewardReady;
    private boolean privacyAccepted;
    private long lastBannerTime = 0;
    private long lastFullVideoTime = 0;
    private long lastInterTime = 0;

    protected NativeBridge nativeBridge;
    public static AdController6 instance;


    /**
     * Static, so every caller of the ad chain shares these millisecond timestamps; zero means no
     * event has been recorded yet, which the throttles treat as outside the 3000 ms window.
     */
    private static long lastRewardTime;
    private static long lastCloseTime;
    private static long lastLoadTime;

    /**
     * Turns each byte into two uppercase hex digits, so a SHA-1 digest of 20 bytes becomes 40
     * characters; an empty array gives an empty string.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 maps the signed byte to 0..255, so byte -1 becomes "ff" rather than
            // a negative value.
            String hex = Integer.toHexString(255 & bytes[i]);
            // Single-digit values are zero-padded, so byte 10 gives "0a" and every byte takes
            // exactly two characters.
            if (hex.length() == 1) {
                stringBuilder.append('0');
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Returns an empty string on both paths: the try returns the empty imei, and any exception
     * (for example from a null context) is caught and also yields "". buildDeviceId therefore
     * never appends an imei part.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = "";
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 bytes of content. On any exception it returns
     * a zero-length array, which bytesToHex turns into "" and buildDeviceId then reports as "".
     */
    private byte[] sha1Bytes(String content) {
        try {

            MessageDigest digest;
            digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();

        } catch (Exception e) {

        }
        return "".getBytes();
    }

    /**
     * Returns the ANDROID_ID setting. A null context throws inside the try and is caught, so the
     * callback's buildDeviceId(null) gets "" here.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Derives a UUID from build properties, with no stored state, so repeated calls on the same
     * device give the same value.
     */
    private String getDeviceUuid() {
        try {

            // Each appended term is one decimal digit (a property length mod 10). For example, a
            // BOARD of 7 characters adds "7" and a MODEL of 12 characters adds "2" twice, giving
            // the fixed prefix followed by 11 digits.
            String szDevIDShort = "3883756"

                    + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10)
                    + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10)
                    + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10)
                    + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);
            // The digit string's hashCode fills the high 64 bits and the SERIAL hashCode fills the
            // low 64 bits; both are ints widened to long.
            UUID uuid = new UUID(szDevIDShort.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();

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
     * Generate deviceId
     *
     * @return deviceId
     */
    public String buildDeviceId(Context context) {

        StringBuilder sb = new StringBuilder();

        String imei = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serial = getSerialNumber();
        // Dashes are stripped so the UUID part is 32 hex characters; it is always last and so
        // carries no trailing separator.
        String uuid = getDeviceUuid().replace("-", "");

        if (imei != null && imei.length() > 0) {
            sb.append(imei);
            sb.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }

        if (serial != null && serial.length() > 0) {
            sb.append(serial);
            sb.append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }

        // With no identifiers gathered, hashing is skipped and the method falls through to "".
        if (sb.length() > 0) {
            try {

                byte[] sha1 = sha1Bytes(sb.toString());
                String sha1Hex = bytesToHex(sha1);
                if (sha1Hex != null && sha1Hex.length() > 0) {
                    return sha1Hex;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Reads an application meta-data entry from the manifest. It returns "" for a null context, an
     * empty key, or a lookup that throws. It returns defaultValue when the key is absent or holds
     * an empty String. Any other value is stringified, so an Integer 5 yields "5".
     */
    public static String getMetaDataValue(Context context, String metaKey, String defaultValue) {
        String value = "";
        if (context == null || TextUtils.isEmpty(metaKey)) {
            return "";
        } else {
            try {
                ApplicationInfo appInfo = context
                        .getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object obj = appInfo.metaData != null ? appInfo.metaData.get(metaKey) : null;
                    // A non-String object is accepted as is; a String is accepted only when
                    // non-empty, so an empty string falls back to defaultValue.
                    if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                        value = String.valueOf(obj);
                    } else {
                        value = defaultValue;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static int getSdkVersion() {
        return 10;
    }

    public static void logFeedAdShow() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    /**
     * Always forwards show to setAdEnabled; the reward state is cleared only when both flags are
     * true, which is how notifyRewardAdEvent calls it.
     */
    public static void refreshAd(boolean show, boolean close) {
        setAdEnabled(show);
        if (show && close) {
            clearRewardState();
        }
    }

    public static void setAdEnabled(boolean enabled) {
    }

    public static void clearBannerState() {
    }


    public static void resetAds(boolean refresh) {
        clearBannerState();
    }

    public static void clearRewardState() {
    }

    public static void restartAds(boolean fullScreen) {
        resetAds(fullScreen);

    }

    /**
     * Runs the whole close/reward throttle chain before reporting the ad event, so any "adClose"
     * messages reach JS first. The success flag is not read here.
     */
    public static void handleAdResult(boolean success) {
        prepareAdCycle();
        AdBridge8.getInstance().onAdEvent(true);
    }

    /**
     * Per call, this triggers AdBridge8.onAdEvent(true) three times (twice inside the chain, once
     * in handleAdResult), logs a feed show only on success, and then sends onVideoEvent.
     */
    public static void showAd(boolean success, boolean feed) {
        handleAdResult(success);
        if (success) {
            logFeedAdShow();
        }
        AdBridge8.getInstance().onVideoEvent();
    }

    public static void showInterstitialAd() {

    }

    public static void prepareAdCycle() {
        runAdCycle();
    }


    public static void runAdCycle() {
        checkCloseThrottle();
    }

    /**
     * The first call with lastCloseTime at zero only records the time.
     * checkCloseThrottleAndRefresh then tests the same timestamp. For example, at time T the first
     * check stores T, and the second check sees now - T near 0, not above 3000, so it sends
     * "adClose". Any call within 3000 ms of the last recorded close sends "adClose" from both
     * checks.
     */
    public static void checkCloseThrottle() {
        long now = System.currentTimeMillis();
        if (lastCloseTime == 0 || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            // Requires instance and instance.nativeBridge to be non-null; otherwise this throws
            // NullPointerException.
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        checkCloseThrottleAndRefresh();
    }

    public static void checkCloseThrottleAndRefresh() {
        long now = System.currentTimeMillis();
        if (lastCloseTime == 0 || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdBridge8.getInstance().onAdEvent(true);
        refreshAdState();
    }

    /**
     * Passes null because checkRewardThrottle does not read rewardInfo.
     */
    public static void refreshAdState() {
        checkRewardThrottle(null);
        AdBridge8.getInstance().onAdEvent(true);
    }

    /**
     * Works like the close throttle but keys on lastRewardTime. A reward event within 3000 ms of
     * the previous recorded one sends "adClose" and keeps the old timestamp, so the window is
     * measured from the last accepted event, not the last call.
     */
    public static void checkRewardThrottle(String rewardInfo) {
        long now = System.currentTimeMillis();
        if (lastRewardTime == 0 || now - lastRewardTime > 3000) {
            lastRewardTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        notifyRewardAdEvent();
    }

    public static void notifyAdEvent(String rewardInfo) {


    }

    /**
     * Ends the chain: refreshAd(true, true) reaches both setAdEnabled and clearRewardState before
     * the interstitial call.
     */
    public static void notifyRewardAdEvent() {
        notifyAdEvent(null);
        refreshAd(true, true);
        showInterstitialAd();
    }

    public static void buildAdParams(String page, int action) {
        Map<String, String> params = new HashMap<>();
    }

    public static void trackEvent(String event) {
        Map<String, String> props = new HashMap<>();
        props.put("ss", "1");
    }

    public static void uploadRoleInfo() {
        Map<String, String> roleInfo = new HashMap<>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");

        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        trackEmptyEvent(null);
    }

    /**
     * Builds a 22-character id: a 17-digit timestamp (with a 12-hour hour field from "hh")
     * followed by a 5-digit random suffix. The side calls that follow do not affect the returned
     * value.
     */
    public static String generateRequestId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom rand = new SecureRandom();
        // The remainder lies in -99999..99999 and is taken before negation, so even
        // Integer.MIN_VALUE yields -83648, and negating it cannot overflow.
        int r = rand.nextInt() % 100000;
        if (r < 0) {
            r = -r;
        }
        // %05d pads the suffix, so r = 42 gives "00042" and every id has the same length.
        String requestId = String.format("%s%05d", sdf.format(new Date()), r);
        reportRoleInfo();
        getBuildNumber();
        return requestId;
    }

    public static void reportRoleInfo() {
        uploadRoleInfo();
        getSdkVersion();
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void trackEmptyEvent(String eventKey) {
        trackEvent("");
    }

    /**
     * AdBridge8 is initialised on every call, but channelId is assigned only the first time.
     * Repeated init calls from the JS handlers re-run only the bridge setup.
     */
    public void init() {
        AdBridge8.getInstance().init();

        if (this.channelId == null) {
            this.channelId = new String("a1000126");
        }
    }

    /**
     * Creates and initialises the singleton on the first call; later calls return the same object
     * without calling init again.
     */
    public static AdController6 getInstance() {
        if (instance == null) {
            instance = new AdController6();
            instance.init();
        }
        return instance;
    }

    /**
     * nativeBridge must already be set, because each registration dereferences it. The JS side
     * then sends commands on "sendToNative", and the runtime's state and error channels are wired
     * as well.
     */
    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);
                // Messages are compared without a null check, so a null message throws here. Exact
                // matches and substring matches are mixed, and the first matching branch wins.
                if (message.equals("userid")) {
                    // A null context makes the phone-state and ANDROID_ID parts come back empty,
                    // so this id is the hash of the serial and UUID parts only.
                    String deviceId = buildDeviceId(null);
                    // The reply is the literal "userid" prefix followed directly by the
                    // 40-character hex id, or by nothing when hashing produced "".
                    nativeBridge.callExternalInterface("sendToJS", "userid" + deviceId);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message = message.replace("rewardAd", "");
                    instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    message = message.replace("a1148", "");
                    instance.init();
                } else if (message.equals("showFullVideo")) {
                    instance.init();
                } else if (message.equals("openCustomAd")) {

                } else if (message.equals("closeCustomAd")) {

                } else if (message.equals("openBanner2") || message.indexOf("openBanner2") != -1) {
                    message = message.replace("openBanner2", "");
                    instance.init();
                } else if (message.equals("openBanner") || message.indexOf("openBanner") != -1) {
                    message = message.replace("openBanner", "");
                    instance.init();
                } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                    instance.init();
                } else if (message.equals("openInterAd2")) {
                    instance.showInterstitialAd();
                } else if (message.equals("showFullVideo2")) {
                    instance.init();
                } else if (message.equals("rewardLoad")) {
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(LOG_TAG, "--oq3ccq25125");
                } else if (message.equals("privacy")) {
                    Log.e(LOG_TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    message = message.replace("setGameInfo:", "");
                    try {
                        JSONObject json = new JSONObject(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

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


    /**
     * Order matters: init assigns channelId, and registerNativeCallbacks needs nativeBridge
     * already set before JS messages can be handled.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        this.init();
        this.registerNativeCallbacks();
        this.onLoginSuccess();
    }

    private void onLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");
        TextUtils.isEmpty("");
    }

    /**
     * Each branch uses string concatenation, so a null sdkParamA appends the text "null". For
     * example, "a1000126" with all params null becomes "a1000126null" after this call. The second
     * and third branches both append sdkParamA, keyed on sdkParamA and sdkParamB being non-null.
     */
    protected void onResume() {
        if (this.channelId != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamA != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamB != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
    }

    protected void onPause() {
        if (this.channelId != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamA != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamB != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
    }

    protected void onStart() {
        if (this.channelId != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamA != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamB != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
    }

    /**
     * Runs onStart and onResume first, so one call can append sdkParamA up to nine times across
     * the three methods.
     */
    protected void onNewIntent(Intent intent) {
        this.onStart();
        this.onResume();
        if (this.channelId != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamA != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamB != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
    }

    /**
     * Extends the common pattern with sdkParamC, sdkParamD, sdkParamE and sdkParamG, each appended
     * only when non-null; sdkParamF is not used here.
     */
    protected void onRestart() {
        if (this.channelId != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamA != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamB != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamC != null) {
            this.channelId = this.channelId + this.sdkParamC;
        }
        if (this.sdkParamD != null) {
            this.channelId = this.channelId + this.sdkParamD;
        }
        if (this.sdkParamE != null) {
            this.channelId = this.channelId + this.sdkParamE;
        }
        if (this.sdkParamG != null) {
            this.channelId = this.channelId + this.sdkParamG;
        }
    }

    /**
     * Runs onRestart and then appendExtras before its own appends, so all sdkParam fields,
     * including sdkParamF through appendExtras, can be appended in one call.
     */
    protected void onDestroy() {
        buildAdParams(null, 1);
        this.onRestart();
        this.appendExtras();
        if (this.channelId != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamB != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
    }

    /**
     * Calls onCreate, which calls onNewIntent, which calls onStart and onResume, so a single
     * configuration change runs the append pattern five times.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.onCreate(null);
        if (this.channelId != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamA != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamB != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        this.onNewIntent(null);
        if (this.channelId != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamA != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamB != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
    }

    /**
     * Covers every sdkParam field, A through G, each appended only when non-null, after the
     * sdkParamA-based branches.
     */
    protected void appendExtras() {
        if (this.channelId != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamA != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamB != null) {
            this.channelId = this.channelId + this.sdkParamA;
        }
        if (this.sdkParamC != null) {
            this.channelId = this.channelId + this.sdkParamC;
        }
        if (this.sdkParamD != null) {
            this.channelId = this.channelId + this.sdkParamD;
        }
        if (this.sdkParamE != null) {
            this.channelId = this.channelId + this.sdkParamE;
        }
        if (this.sdkParamF != null) {
            this.channelId = this.channelId + this.sdkParamF;
        }
        if (this.sdkParamG != null) {
            this.channelId = this.channelId + this.sdkParamG;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void notifyAdsReady() {
    }

    public void initSdk() {
    }
}
