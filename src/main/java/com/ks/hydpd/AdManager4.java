/*
 * Connects an Egret game runtime's JavaScript side to native ad handling. getInstance builds one
 * shared object whose init starts GameAdManager7 and seeds payload. onCreate then registers
 * handlers on nativePlayer for "sendToNative" and for the runtime's state and error channels. The
 * static ad methods call one another in a single chain, where two static timestamps decide when
 * "adClose" is sent back to JS. The lifecycle methods append the instance's string fields onto
 * payload, and buildDeviceKey hashes device identifiers into the key returned for a "userid"
 * message.
 */
package com.ks.hydpd;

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

import com.ks.ads.GameAdManager7;
import com.ks.ads.NativeBridge;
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

public class AdManager4 {

    /**
     * Tag used by every Log call in this class.
     */
    private static final String logTag = "a1000191";
    /**
     * Time in milliseconds of the last stored reward pass; 0 means none yet, and it is read and
     * written only by rewardAdLimited.
     */
    private static long lastRewardTime;
    /**
     * Shared by closeAdRateLimited and closeAdTimed, which each compare against it and may
     * overwrite it.
     */
    private static long lastCloseTime;
    private static long lastShowTime;
    private String sdkKey;
    private String channelId;
    private String gameId;
    private String publisherId;
    private String appVersion;
    /**
     * Starts null and is set by init; the lifecycle methods only ever lengthen it by
     * concatenation.
     */
    private  String payload;
    private long lastAdTime = 0L;
    private String userId;
    private String token;
    private boolean ready;
    private boolean enabled;
    private long lastBannerTime = 0L;
    private long lastInterTime = 0L;
    private boolean initialized;
    protected NativeBridge nativePlayer;

    /**
     * Masks each byte with 255 so negative bytes map to 0–255, then left-pads single digits. For
     * example, byte -1 gives "ff" and byte 10 gives "a" then "0a". After uppercasing the result is
     * "FF0A", two characters per input byte.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hexString = Integer.toHexString(bytes[i] & 255);
            if (hexString.length() == 1) {
                sb.append("0");
            }
            sb.append(hexString);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Constant read by reportRole, which discards the result.
     */
    public static int getCodeVersion() {
        return 10;
    }

    /**
     * The first UUID half is the hashCode of "3883756" plus eleven digits, each a Build field's
     * length mod 10 (HARDWARE three times, MODEL twice), widened to long. The second half is
     * Build.SERIAL's hashCode. For example, a BOARD of length 12 contributes "2". Returns "" if
     * reading the Build fields throws.
     */
    private String getDeviceUuid() {
        try {
            return new UUID(("3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10)).hashCode(), (Build.SERIAL.hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a map and drops it; eventName is not read.
     */
    public static void reportEventStub(String eventName) {
        Map<String, String> eventMap = new HashMap();
        eventMap.put("ss", "1");
    }

    /**
     * setAdEnabled and onRewardReady both have empty bodies, so this only branches. onRewardDone
     * calls it with both flags true.
     */
    public static void handleAdClosed(boolean success, boolean reward) {
        setAdEnabled(success);
        if (success && reward) {
            onRewardReady();
        }
    }

    /**
     * The immediate flag is not read.
     */
    public static void resetAd(boolean immediate) {
        onInterReady();
    }

    public static void refreshAd(boolean immediate) {
        resetAd(immediate);
    }

    /**
     * Returns "" only if reading Build.SERIAL throws; the value itself is passed on unchanged.
     */
    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void setAdEnabled(boolean enabled) {
    }

    public static void logFeedAd() {
        Log.i(logTag, "展示feed广告---->");
    }

    public static void reportRole() {
        buildRoleMap();
        getCodeVersion();
    }

    public static void onInterReady() {
    }

    /**
     * Runs the whole close chain through hideAdFlow before logging, and logs only when show is
     * true. GameAdManager7 is notified either way, and force is not read.
     */
    public static void showAdFlow(boolean show, boolean force) {
        hideAdFlow(show);
        if (show) {
            logFeedAd();
        }
        GameAdManager7.getInstance().onAdShown();
    }

    public static void onVideoReady() {
    }

    /**
     * The hide flag is not read; it closes everything and then re-enables ads in GameAdManager7.
     */
    public static void hideAdFlow(boolean hide) {
        closeAllAds();
        GameAdManager7.getInstance().setAdEnabled(true);
    }

    public static void closeAllAds() {
        closeAdChain();
    }

    public static void closeAdChain() {
        closeAdRateLimited();
    }

    /**
     * Trace: a first call at t=10000 stores 10000. A call at 11500 is within 3000 ms, so it sends
     * "adClose" and leaves the stored time at 10000. A call at 14000 is 4000 ms later, so it
     * stores 14000. Either way closeAdTimed runs next against the same field.
     */
    public static void closeAdRateLimited() {
        long now = System.currentTimeMillis();
        // first call or more than 3 seconds since the last stored time: store it; otherwise tell JS the ad closed
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            // Needs getInstance to have run and nativePlayer to be set on that instance.
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        closeAdTimed();
    }

    private void onLoginSuccess() {
        Log.i(logTag, "login onSuccess ");
        String sessionStr = "";
        Log.i(logTag, sessionStr);
        TextUtils.isEmpty(sessionStr);
    }

    /**
     * Called right after closeAdRateLimited has stored or kept a time under 3000 ms old. Its own
     * check therefore takes the else branch, so one pass of the chain sends at least one
     * "adClose".
     */
    public static void closeAdTimed() {
        long now = System.currentTimeMillis();
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        GameAdManager7.getInstance().setAdEnabled(true);
        showRewardAd();
    }

    /**
     * Passes null, which rewardAdLimited never reads.
     */
    public static void showRewardAd() {
        rewardAdLimited(null);
        GameAdManager7.getInstance().setAdEnabled(true);
    }

    /**
     * Same 3-second window as the close methods but on lastRewardTime, so reward and close
     * throttling do not affect each other.
     */
    public static void rewardAdLimited(String rewardInfo) {
        long now = System.currentTimeMillis();
        if (0 == lastRewardTime || now - lastRewardTime > 3000) {
            lastRewardTime = now;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        onRewardDone();
    }

    public static void onRewardCallback(String rewardInfo) {
    }

    public static void onRewardReady() {
    }

    /**
     * handleAdClosed(true, true) is the only shown path that reaches onRewardReady.
     */
    public static void onRewardDone() {
        onRewardCallback(null);
        handleAdClosed(true, true);
        onVideoReady();
    }

    /**
     * The 17-character date uses hh, a 12-hour clock, so 3 AM and 3 PM give the same hour digits.
     * nextInt() % 100000 falls in -99999..99999 and is negated to 0..99999, then padded to five
     * digits. For example, -42 becomes "00042", making a 22-character id. reportRole and
     * getSdkBuild run before returning, and their results are unused.
     */
    public static String generateRequestId() {
        String dateStr = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
        int rand = new SecureRandom().nextInt() % 100000;
        if (rand < 0) {
            rand = -rand;
        }
        String reqId = String.format("%s%05d", dateStr, Integer.valueOf(rand));
        reportRole();
        getSdkBuild();
        return reqId;
    }

    public static int getSdkBuild() {
        return 566;
    }

    /**
     * Neither argument is read and the map is dropped.
     */
    public static void createStatsMap(String token, int count) {
        Map statsMap = new HashMap();
    }

    /**
     * Returns "" when the lookup throws, for example on a null context. Settings.Secure.getString
     * may also return null, which buildDeviceKey checks for.
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return androidId;
        }
    }

    /**
     * Both paths return the empty imei string, so buildDeviceKey never receives an IMEI segment
     * from here. The TelephonyManager and the permission result are not used.
     */
    private String getImei(Context context) {
        String imei = "";

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
            return imei;
        }
    }

    /**
     * Set by getInstance; the static close and reward methods reach nativePlayer through it.
     */
    public static AdManager4 instance;

    /**
     * Creates and initializes the object only on the first call; later calls return that same
     * object without running init again.
     */
    public static AdManager4 getInstance() {
        if (null == instance) {
            instance = new AdManager4();
            instance.init();
        }
        return instance;
    }

    /**
     * Returns "" when context is null, key is empty, or the package lookup throws. It returns
     * defaultValue only when the key is absent or maps to an empty string. Other values pass
     * through String.valueOf, so integer meta-data 123 yields "123".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";

        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    Object value = ai.metaData != null ? ai.metaData.get(key) : null;
                    if (value == null || value instanceof String && value.toString().isEmpty()) {
                        result = defaultValue;
                    } else {
                        result = String.valueOf(value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static void clearEventData(String token) {
        reportEventStub("");
    }

    /**
     * On any failure it returns a zero-length array, which bytesToHex turns into "".
     * buildDeviceKey then returns its empty fallback.
     */
    private byte[] sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * The map is built and dropped. The call chain generateRequestId → reportRole → buildRoleMap →
     * clearEventData → reportEventStub ends here.
     */
    public static void buildRoleMap() {
        Map roleMap = new HashMap();
        roleMap.put("roleId", "");
        roleMap.put("roleName", "");
        roleMap.put("roleLevel", "");
        roleMap.put("areaId", "");
        roleMap.put("areaName", "");
        roleMap.put("chapter", "");
        roleMap.put("combatValue", "");
        roleMap.put("pointValue", "");
        clearEventData(null);
    }

    /**
     * Java string concatenation turns a null operand into "null". If payload is null and sdkKey is
     * "k", the sdkKey check gives "nullk". A non-null channelId appends sdkKey, not channelId.
     */
    protected void appendAllFields() {
        if (payload != null)
            payload = payload + sdkKey;
        if (sdkKey != null)
            payload = payload + sdkKey;
        if (channelId != null)
            payload = payload + sdkKey;
        if (gameId != null)
            payload = payload + gameId;
        if (publisherId != null)
            payload = payload + publisherId;
        if (appVersion != null)
            payload = payload + appVersion;
        if (userId != null)
            payload = payload + userId;
        if (token != null)
            payload = payload + token;
    }

    /**
     * onNewIntent first runs onStart and onResume, so one call here applies the three appends four
     * times in all.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (payload != null)
            payload = payload + sdkKey;
        if (sdkKey != null)
            payload = payload + sdkKey;
        if (channelId != null)
            payload = payload + sdkKey;
    }

    /**
     * Runs onStart and then onResume before its own appends; onPostCreate relies on this order.
     */
    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (payload != null)
            payload = payload + sdkKey;
        if (sdkKey != null)
            payload = payload + sdkKey;
        if (channelId != null)
            payload = payload + sdkKey;
    }

    protected void onStart() {
        if (payload != null)
            payload = payload + sdkKey;
        if (sdkKey != null)
            payload = payload + sdkKey;
        if (channelId != null)
            payload = payload + sdkKey;
    }

    protected void onResume() {
        if (payload != null)
            payload = payload + sdkKey;
        if (sdkKey != null)
            payload = payload + sdkKey;
        if (channelId != null)
            payload = payload + sdkKey;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // SHA1 hex of the joined device identifiers, or "" when none are available
    public String buildDeviceKey(Context context) {
        String ret = "";

            String imei = this.getImei(context);
            String androidId = this.getAndroidId(context);
            String serial = this.getSerial();
            // Removing the hyphens leaves 32 hex characters; when getDeviceUuid returned "" the
            // result stays "".
            String deviceUuid = this.getDeviceUuid().replace("-", "");
            StringBuilder sb = new StringBuilder();
            // Segments are joined with "|" after each present value except the UUID. For example,
            // android id "abc", serial "XYZ" and an empty UUID give "abc|XYZ|", trailing bar
            // included.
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

            if (deviceUuid != null && deviceUuid.length() > 0) {
                sb.append(deviceUuid);
            }

            // With no identifiers at all, hashing is skipped and "" is returned.
            if (sb.length() > 0) {
                try {
                    byte[] sha1Bytes = this.sha1(sb.toString());
                    String deviceKey = this.bytesToHex(sha1Bytes);
                    // A successful SHA-1 digest is 20 bytes, so the key is 40 uppercase hex
                    // characters.
                    if (deviceKey != null && deviceKey.length() > 0) {
                        return deviceKey;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return ret;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Called many times from the JS handlers; each call re-runs GameAdManager7.initialize. payload
     * is seeded only when null, so existing content is kept.
     */
    public void init() {
        GameAdManager7.getInstance().initialize();

        if (payload == null) {
            payload = new String("a1000192");
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Runs the full onPostCreate → onNewIntent → onStart/onResume chain before its own three
        // appends.
        onPostCreate(null);
        if (payload != null)
            payload = payload + sdkKey;
        if (sdkKey != null)
            payload = payload + sdkKey;
        if (channelId != null)
            payload = payload + sdkKey;
    }
    /**
     * init must come before registerNativeCallbacks, and nativePlayer must already be non-null
     * because setExternalInterface is called on it directly.
     */
    protected void onCreate(Bundle savedInstanceState) {
        this.init();

        registerNativeCallbacks();

        onLoginSuccess();
    }

    protected void onPause() {
        if (payload != null)
            payload = payload + sdkKey;
        if (sdkKey != null)
            payload = payload + sdkKey;
        if (channelId != null)
            payload = payload + sdkKey;
    }

    /**
     * Runs onStop, then appendAllFields, then two more checks, so sdkKey can be appended many
     * times in one destroy.
     */
    protected void onDestroy() {
        createStatsMap(null, 1);
        onStop();
        appendAllFields();
        if (payload != null)
            payload = payload + sdkKey;
        if (channelId != null)
            payload = payload + sdkKey;
    }

    protected void onStop() {
        if (payload != null)
            payload = payload + sdkKey;
        if (sdkKey != null)
            payload = payload + sdkKey;
        if (channelId != null)
            payload = payload + sdkKey;
        if (gameId != null)
            payload = payload + gameId;
        if (publisherId != null)
            payload = payload + publisherId;
        if (appVersion != null)
            payload = payload + appVersion;
        if (token != null)
            payload = payload + token;
    }

    /**
     * Messages are matched in order, some by substring with indexOf. "openBanner2" is tested
     * before "openBanner" because every message containing the first also contains the second.
     */
    private void registerNativeCallbacks() {
        this.nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String userKey;
                Log.d(logTag, "Get message: " + message);
                // With a null context, getAndroidId and getImei fall into their catch blocks and
                // return "". The key then comes from the serial and the build-derived UUID, sent
                // as "userid" plus the key and followed by "ppp".
                if(message.equals("userid")) {
                    userKey = buildDeviceKey(null);
                    nativePlayer.callExternalInterface("sendToJS", "userid" + userKey);
                    nativePlayer.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    // The remainder after removing "rewardAd" is stored in userKey but not passed
                    // on; only init runs.
                    userKey = message.replace("rewardAd", "");
                    instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    userKey = message.replace("a1148", "");
                    instance.init();
                } else if (message.equals("showFullVideo")) {
                    instance.init();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                    // ignored
                } else if (message.indexOf("openBanner2") != -1) {
                    userKey = message.replace("openBanner2", "");
                    instance.init();
                } else if (message.indexOf("openBanner") != -1) {
                    userKey = message.replace("openBanner", "");
                    instance.init();
                } else if (!message.equals("closeBanner") && !message.equals("openInterAd")) {
                    // "showFullVideo2" skips the inner chain and reaches the else that runs init.
                    if (message.equals("openInterAd2")) {
                        instance.onVideoReady();
                    } else if (!message.equals("showFullVideo2")) {
                        if (message.equals("rewardLoad")) {
                            instance.init();
                            instance.init();
                            instance.init();
                        } else if (message.indexOf("copy") != -1) {
                            String copyStr = message.replace("copy", "");
                        } else if (message.equals("moreBtn")) {
                            Log.e(logTag, "--oq3ccq25191");
                        } else if (message.equals("privacy")) {
                            Log.e(logTag, "--showClDialog");
                        } else if (message.indexOf("setGameInfo:") != -1) {
                            String gameInfoStr = message.replace("setGameInfo:", "");

                            try {
                                JSONObject gameInfo = new JSONObject(gameInfoStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        instance.init();
                    }
                } else {
                    instance.init();
                }

            }
        });
        // State notifications are accepted and ignored.
        this.nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        // Runtime and script errors on the next two channels are only logged at error level.
        this.nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onError: " + message);
            }
        });
        this.nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });
    }
}
