/*
 * Connects a game's JavaScript side, reached through nativeBridge, to ad handling in AdManager18,
 * and derives a hashed device identifier for it. getInstance lazily creates the single shared
 * instance and runs initAds; onStartup then registers the callbacks through which JavaScript
 * messages arrive, so nativeBridge must be set before that. Most ad-related messages route to
 * initAds, while a userid request is answered with a SHA-1 based ID built from the Android ID, the
 * build serial and a UUID derived from build fields. A chain of static methods throttles close and
 * reward events using static timestamps shared by every caller, sending adClose to JavaScript when
 * events come three seconds apart or less.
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

public class GameAdSdk {

    private static final String LOG_TAG = "a1000186";
    /**
     * Set only by getInstance; the static throttle methods and the message callbacks dereference
     * it, so it must exist before any of them runs.
     */
    public static GameAdSdk instance;
    /**
     * Needed by registerNativeCallbacks and by every adClose send; it is expected to be assigned
     * before onStartup.
     */
    protected NativeBridge nativeBridge;
    private long lastSyncTime = 0;
    private long creationTime = 0;
    private long lastPauseTime = 0;
    /**
     * Starts null; initAds gives it a fixed text, and the append methods grow it by concatenation,
     * where a null operand becomes the text null.
     */
    private String payload;
    private String deviceId;
    private String channelId;
    private String appId;
    private String versionName;
    private String packageName;
    private String extraInfoM;
    private String extraInfo;
    private boolean adEnabled;
    private boolean initialized;
    private boolean consentGiven;
    private static long lastTime;
    /**
     * Shared by throttleClose and throttleCloseAndRefresh; zero means no close has been accepted
     * yet.
     */
    private static long lastCloseTime;
    /**
     * Kept apart from lastCloseTime, so reward throttling has its own three-second window.
     */
    private static long lastAdTime;


    /**
     * Called with a null context from the userid callback, getContentResolver throws
     * NullPointerException, which is caught, so the result is the empty string.
     */
    private String getAndroidId(Context context) {
        String result = "";
        try {
            result = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    private String getSerialNumber() {
        String result = "";
        try {
            result = Build.SERIAL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the empty string on every path, so buildHashedId never adds an IMEI segment.
     */
    private String getImei(Context context) {

        String result = "";
        try {

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Yields the same UUID on each call for a given device, since it depends only on build fields;
     * any exception, such as a null field, gives the empty string.
     */
    private String generateDeviceUuid() {
        String result = "";
        try {
            // Each field adds one digit, its length modulo 10; a BOARD of 13 characters adds 3,
            // and HARDWARE is counted three times and MODEL twice.
            String seed = "3883756"+
                    (Build.BOARD.length() % 10) +
                    (Build.BRAND.length() % 10) +
                    (Build.DEVICE.length() % 10) +
                    (Build.HARDWARE.length() % 10) +
                    (Build.HARDWARE.length() % 10) +
                    (Build.HARDWARE.length() % 10) +
                    (Build.ID.length() % 10) +
                    (Build.MODEL.length() % 10) +
                    (Build.MODEL.length() % 10) +
                    (Build.PRODUCT.length() % 10) +
                    (Build.SERIAL.length() % 10);

            // The seed hash fills the most significant 64 bits and the serial hash the least
            // significant.
            result = new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static int getSdkLevel() {
        return 10;
    }

    public static void onStartHook() {
    }

    public static void onToggle(boolean enable) {
    }

    /**
     * onStopHook runs only when both flags are true; loadRewardAd always passes true, true.
     */
    public static void applyFlags(boolean enable, boolean force) {
        onToggle(enable);
        if (enable) {
            if (force) {
                onStopHook();
            }
        }
    }

    public static void onStopHook() {
    }

    public static void initAdState() {
        initRoleInfo();
        getSdkLevel();
    }

    /**
     * The map is filled with empty values and not passed on; only the recordEmptyStat call has an
     * effect beyond the method.
     */
    public static void initRoleInfo() {
        Map<String, String> roleInfo = new HashMap<String, String>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        recordEmptyStat(null);
    }

    public static void recordEmptyStat(String event) {
        recordStat("");
    }

    public static void recordStat(String data) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ss", "1");
    }

    public static void createStatMap(String key, int value) {
        Map<String, String> params = new HashMap<String, String>();
    }


    public static void reset(boolean force) {
        onStartHook();
    }

    public static void restart(boolean force) {
        reset(force);
    }



    /**
     * onCreateAd runs first and itself runs onNewIntent, appendBaseFields and appendExtraFields,
     * so one call appends through several nested blocks before these three.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        onCreateAd(null);
        if (payload != null) {
            payload += deviceId;
        }
        if (deviceId != null) {
            payload += deviceId;
        }
        if (channelId != null) {
            payload += deviceId;
        }

    }

    /**
     * With payload a1000187, deviceId X and channelId null, the first two checks pass, giving
     * a1000187XX.
     */
    protected void appendExtraFields() {
        if (payload != null) {
            payload += deviceId;
        }
        if (deviceId != null) {
            payload += deviceId;
        }
        if (channelId != null) {
            payload += deviceId;
        }
    }

    protected void appendBaseFields() {
        if (payload != null) {
            payload += deviceId;
        }
        if (deviceId != null) {
            payload += deviceId;
        }
        if (channelId != null) {
            payload += deviceId;
        }
    }

    public void onCreateAd(final Bundle savedInstanceState) {

        onNewIntent(null);
        if (payload != null) {
            payload += deviceId;
        }
        if (deviceId != null) {
            payload += deviceId;
        }
        if (channelId != null) {
            payload += deviceId;
        }

    }

    /**
     * Like appendAllFields but leaves out extraInfo, so the two give different strings for the
     * same fields.
     */
    protected void appendPrefix() {
        if (payload != null) {
            payload += deviceId;
        }
        if (deviceId != null) {
            payload += deviceId;
        }
        if (channelId != null) {
            payload += deviceId;
        }
        if (appId != null) {
            payload += appId;
        }
        if (versionName != null) {
            payload += versionName;
        }
        if (packageName != null) {
            payload += packageName;
        }
        if (extraInfoM != null) {
            payload += extraInfoM;
        }
    }


    protected void onNewIntent(final Intent intent) {

        appendBaseFields();

        appendExtraFields();
        if (payload != null) {
            payload += deviceId;
        }
        if (deviceId != null) {
            payload += deviceId;
        }
        if (channelId != null) {
            payload += deviceId;
        }

    }


    /**
     * Order matters because every step concatenates: appendPrefix's fields come before
     * appendAllFields' fields, followed by up to two more copies of deviceId.
     */
    protected void buildPayload() {
        createStatMap(null, 1);
        appendPrefix();
        appendAllFields();

        if (payload != null) {
            payload += deviceId;
        }
        if (channelId != null) {
            payload += deviceId;
        }
    }

    /**
     * Appends extraInfo before extraInfoM; skipping a null field leaves no gap or separator.
     */
    protected void appendAllFields() {
        if (payload != null) {
            payload += deviceId;
        }
        if (deviceId != null) {
            payload += deviceId;
        }
        if (channelId != null) {
            payload += deviceId;
        }
        if (appId != null) {
            payload += appId;
        }
        if (versionName != null) {
            payload += versionName;
        }
        if (packageName != null) {
            payload += packageName;
        }
        if (extraInfo != null) {
            payload += extraInfo;
        }
        if (extraInfoM != null) {
            payload += extraInfoM;
        }
    }


    protected void appendVersion() {
        if (payload != null) {
            payload += deviceId;
        }
        if (deviceId != null) {
            payload += deviceId;
        }
        if (channelId != null) {
            payload += deviceId;
        }
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {


    }

    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {

    }


    /**
     * The digest is 20 bytes; on any exception the empty array is returned, and toHex turns it
     * into the empty string.
     */
    private byte[] sha1Bytes(String digestString) {
        byte[] result = new byte[0];
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(digestString.getBytes("UTF-8"));
            result = md.digest();
        } catch (Exception ex) {
        }

        return result;
    }

    // Each byte's hex digits are written twice.
    private String toHex(byte[] bs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bs.length; i++) {
            int value = bs[i] & 0xFF;
            String hex = Integer.toHexString(value);
            if (hex.length() == 1) {
                sb.append("0");
            }

            sb.append(hex).append(hex);
        }

        return sb.toString().toUpperCase(Locale.CHINA);
    }


    public static void showInterstitialAd() {
    }

    /**
     * The call sinks through scheduleRefresh, throttleClose, throttleCloseAndRefresh,
     * throttleReward and loadRewardAd before returning here; logFeedAdShown and onAdRewarded run
     * only after that whole chain has finished.
     */
    public static void refreshAds(boolean refreshBanner, boolean refreshInter) {
        scheduleRefresh(refreshBanner);
        if (refreshBanner) {
            logFeedAdShown();
        }
        AdManager18.getInstance().onAdRewarded();
    }

    public static void scheduleRefresh(boolean refreshBanner) {

        startAdFlow();
        AdManager18.getInstance().setAdFlag(true);

    }

    public static void startAdFlow() {
        continueAdFlow();
    }

    public static void continueAdFlow() {
        throttleClose();
    }

    // A second call within 3 seconds tells JS to close the ad instead of resetting the timer.
    public static void throttleClose() {
        long currentTime = System.currentTimeMillis();
        boolean cond = true;
        if (0 != lastCloseTime) {
            if (currentTime - lastCloseTime <= 3000) {
                cond = false;
            }
        }
        if (cond) {
            lastCloseTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        // throttleCloseAndRefresh then tests the same lastCloseTime, which this method may have
        // just written.
        throttleCloseAndRefresh();
    }

    public static void throttleCloseAndRefresh() {
        long currentTime = System.currentTimeMillis();
        boolean cond = true;
        if (0 != lastCloseTime) {
            if (currentTime - lastCloseTime <= 3000) {
                cond = false;
            }
        }
        if (cond) {
            lastCloseTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        // The flag is set whether or not the close was throttled.
        AdManager18.getInstance().setAdFlag(true);
        refreshAfterThrottle();
    }

    public static void refreshAfterThrottle() {
        throttleReward(null);
        AdManager18.getInstance().setAdFlag(true);
    }

    /**
     * Same three-second rule as throttleClose, but measured against lastAdTime; the item argument
     * is not read.
     */
    public static void throttleReward(String item) {
        long currentTime = System.currentTimeMillis();
        boolean cond = true;
        if (0 != lastAdTime) {
            if (currentTime - lastAdTime <= 3000) {
                cond = false;
            }
        }
        if (cond) {
            lastAdTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        loadRewardAd();
    }

    public static void loadRewardAd() {
        onRewardLoad(null);

        applyFlags(true, true);
        showInterstitialAd();
    }

    public static void onRewardLoad(String item) {
    }

    /**
     * Binds handlers for four message names on the native player; each handler runs whenever
     * JavaScript posts to that name.
     */
    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);
                // The reply is userid followed directly by the hash with no separator, then a
                // separate ppp message; the null context leaves the Android ID empty.
                if (message.equals("userid")) {
                    String USER_ID = buildHashedId(null);
                    nativeBridge.callExternalInterface("sendToJS", "userid" + USER_ID);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");

                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.initAds();

                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initAds();

                } else if (message.equals("showFullVideo")) {
                    instance.initAds();
                } else if (message.equals("openCustomAd")) {

                } else if (message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.initAds();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.initAds();
                } else if (message.equals("closeBanner")) {
                    instance.initAds();
                } else if (message.equals("openInterAd")) {
                    instance.initAds();
                } else if (message.equals("openInterAd2")) {
                    showInterstitialAd();
                } else if (message.equals("showFullVideo2")) {
                    instance.initAds();
                } else if (message.equals("rewardLoad")) {
                    instance.initAds();
                    instance.initAds();
                    instance.initAds();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");

                } else if (message.equals("moreBtn")) {
                    Log.e(LOG_TAG, "--oq3ccq25186");
                } else if (message.equals("privacy")) {
                    Log.e(LOG_TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        message = message.replace("setGameInfo:", "");
                        JSONObject jsonObject = new JSONObject(message);

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        // Messages under this name are accepted and discarded.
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
     * initAds runs before the callbacks are registered, so payload is non-null by the time the
     * first JavaScript message is handled.
     */
    protected void onStartup(final Bundle savedInstanceState) {

        initAds();

        registerNativeCallbacks();

        logLoginSuccess();
    }

    public static void logFeedAdShown() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");
        TextUtils.isEmpty("");
    }


    /**
     * Returns the empty string, not defaultValue, when context is null, key is empty or the lookup
     * throws; defaultValue is used only when the key is absent or maps to null or an empty string.
     */
    public static String readMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                String packageName = context.getPackageName();
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (null != appInfo) {
                    Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if (null != obj && !(obj instanceof String && TextUtils.isEmpty((String) obj))) {
                        // Non-string metadata is converted to text, so an integer 5 yields 5.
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

    public static String generateTimestampId() {
        // hh is the 12-hour clock, so 01 PM and 01 AM give the same hour digits; the formatted
        // time is always 17 characters.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom secureRandom = new SecureRandom();
        // Java's remainder keeps the sign, so the value is in the range -99999 to 99999 before
        // negation and 0 to 99999 after.
        int val = secureRandom.nextInt() % 100000;
        if (val < 0)
            val = -val;
        // Zero-padded to five digits, so 42 becomes 00042 and the whole ID is 22 characters.
        String timestampId = String.format("%s%05d", dateformat.format(new Date()), val);
        // These calls run after the ID is built and do not change it.
        initAdState();
        getBuildNumber();
        return timestampId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * initAds runs only on the call that creates the instance; later calls return it unchanged.
     */
    public static GameAdSdk getInstance() {
        if (null == instance) {
            instance = new GameAdSdk();
            instance.initAds();

        }
        return instance;
    }

    /**
     * The AdManager18 call runs on every invocation, but payload is set only while it is null, so
     * repeated calls keep any text already appended.
     */
    public void initAds() {
        AdManager18.getInstance().initAds();
        if (payload == null) {
            payload = new String("a1000187");
        }

    }

    /**
     * Non-empty parts are joined with a pipe after each of the first three, so androidId abc,
     * serial S1 and uuid u give abc|S1|u; if every part is empty the result is the empty string
     * and nothing is hashed.
     */
    public String buildHashedId(Context context) {
        String result = "";
        StringBuilder sb = new StringBuilder();
        String imeiText = getImei(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        // Dashes are dropped so the 36-character UUID adds 32 hex characters to the hashed text.
        String uuid = generateDeviceUuid().replace("-", "");
        if (null != imeiText && imeiText.length() > 0) {
            sb.append(imeiText);
            sb.append("|");
        }

        if (null != androidId && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }

        if (null != serialNumber && serialNumber.length() > 0) {
            sb.append(serialNumber);
            sb.append("|");
        }

        if (null != uuid && uuid.length() > 0) {
            sb.append(uuid);
        }

        if (sb.length() > 0) {
            try {
                byte[] hashBytes = sha1Bytes(sb.toString());
                result = toHex(hashBytes);
                if (null == result || result.length() <= 0) {
                    result = "";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result = "";
            }
        }

        return result;
    }

}
