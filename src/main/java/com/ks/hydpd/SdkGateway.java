/*
 * Bridges an Egret game's JavaScript side to native code. registerNativeCallbacks installs
 * handlers on the player, so string messages from JS such as "userid" or ad requests trigger
 * native work, and replies go back through "sendToJS". A static singleton holds the player, and
 * static timestamps throttle "adClose" replies along a chain of static close handlers that ends in
 * refreshAds. buildDeviceInfo joins the device identifiers it can read, hashes them with SHA-1 and
 * hex-encodes the digest to form the user id sent to JS. init seeds productId when it is null, and
 * the lifecycle hooks then grow it by concatenating the other string fields.
 */
package com.ks.hydpd;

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

import com.ks.ads.AdManager33;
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

public class SdkGateway {
    /**
     * Tag passed to every Log call in this class.
     */
    private static final String LOG_TAG = "a1000121";
    /**
     * Lazily created by getInstance. The JS handlers and the static close chain go through
     * instance.player rather than this, so they throw NullPointerException unless both instance
     * and its player are non-null.
     */
    public static SdkGateway instance = null;
    /**
     * Used both to register the JS-to-native handlers and to send replies to JS through
     * callExternalInterface.
     */
    protected NativeBridge player;
    private boolean initialized;
    private boolean adEnabled;
    private boolean pendingFlag;
    /**
     * Millisecond timestamps shared by all instances. A value of 0 means nothing has been recorded
     * yet, and the 3000 ms throttle windows are measured from these values.
     */
    private static long lastInterstitialTime;
    private static long lastVideoTime;
    private static long lastTime;
    /**
     * Null until init seeds it. The hook methods then append to it, so its value depends on how
     * many hooks have run and in what order.
     */
    private String productId;
    private String platformId;
    private String channelTag;
    private String versionName;
    private String buildTag;
    private String packageTag;
    private String deviceInfo;
    private String sdkVersion;
    private long lastFullVideoTime = 0;
    private long lastBannerTime = 0;
    private long lastOpenAdTime = 0;


    // Each byte's two hex digits are written twice.
    private String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        String hex;
        for (int i = 0; i < data.length; ++i) {
            // Masking with 0xFF turns the signed byte into 0..255, so a byte of -1 gives "ff"
            // rather than a negative hex string.
            hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex).append(hex);
        }
        // Hex letters are ASCII, so the locale passed here does not change the result.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static int getMinVersion() {
        return 10;
    }

    private String getDeviceUuid() {
        try {
            // Each term adds one digit, the last decimal digit of a Build string's length, after
            // the fixed prefix. For example, a BOARD of length 7 adds '7', and a length of 12 adds
            // '2'.
            String seed = "3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                    + (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10)
                    + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10) + (Build.MODEL.length() % 10)
                    + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);
            // The seed's hashCode supplies the most significant bits and SERIAL's hashCode the
            // least. Both ints are sign-extended to long, so the same device always yields the
            // same UUID.
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception yields "", which buildDeviceInfo treats as a missing segment.
            return "";
        }
    }

    public static void logEvent(String event) {
        Map params = new HashMap();
        params.put("ss", "1");
    }

    public static void refreshAds(boolean show, boolean notifyReady) {
        // onAdReady runs only when show and notifyReady are both true.
        notifyAdState(show);
        if (show && notifyReady) {
            onAdReady();
        }
    }

    public static void clearAds(boolean quiet) {
        onAdShown();
    }

    public static void clearAdsQuietly(boolean quiet) {
        clearAds(quiet);
    }

    private String getSerialNumber() {
        try {
            // Any exception while reading the serial falls through to the "" return below.
            return Build.SERIAL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static void logFeedAdShown() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static void prepareReport() {
        buildRoleMap();
        getMinVersion();
    }

    public static String generateRequestId() {
        // The 17-character pattern uses hh, the 12-hour clock, so 09:00 and 21:00 give the same
        // hour digits.
        SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // The remainder lies in -99999..99999, and the negation below maps it into 0..99999.
        int randomNum = random.nextInt() % 100000;
        if (randomNum < 0) {
            randomNum = -randomNum;
        }
        String id = timeFormatter.format(new Date());
        // %05d zero-pads the random part. For example, 42 becomes "00042", so the id is always 22
        // characters.
        id = String.format("%s%05d", id, randomNum);
        // Runs the prepareReport → buildRoleMap → sendEmptyEvent → logEvent chain before
        // returning. The return of getBuildNumber is not used.
        prepareReport();
        getBuildNumber();
        return id;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void notifyAdState(boolean show) {
    }

    private void registerNativeCallbacks() {
        // Branches are tested in order with equals or indexOf. The order matters: a message
        // containing "openBanner2" also contains "openBanner", so the more specific test must come
        // first. Substring branches strip every occurrence of their marker, so "rewardAdshop"
        // leaves "shop".
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    // With a null context, getPhoneInfo and getAndroidId catch their exceptions
                    // and return "", so the hash here comes only from the serial and UUID
                    // segments.
                    String userId = buildDeviceInfo((Context) null);
                    // The hash is sent with "userid" prefixed in one message, followed by a
                    // separate "ppp" message.
                    player.callExternalInterface("sendToJS", "userid" + userId);
                    player.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    String rewardScene = message.replace("rewardAd", "");
                    instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    String rewardScene = message.replace("a1148", "");
                    instance.init();
                } else if (message.equals("showFullVideo")) {
                    instance.init();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {

                } else if (message.indexOf("openBanner2") != -1) {
                    String bannerArgs = message.replace("openBanner2", "");
                    instance.init();

                } else if (message.indexOf("openBanner") != -1) {
                    String bannerArgs = message.replace("openBanner", "");
                    instance.init();

                } else if (message.equals("closeBanner")) {
                    instance.init();
                } else if (message.equals("openInterAd")) {
                    instance.init();
                } else if (message.equals("openInterAd2")) {
                    // Unlike the neighbouring ad messages, this branch calls onAdClosed instead of
                    // init.
                    onAdClosed();
                } else if (message.equals("showFullVideo2")) {
                    instance.init();
                } else if (message.equals("rewardLoad")) {
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (message.indexOf("copy") != -1) {
                    String copyText = message.replace("copy", "");

                } else if (message.equals("moreBtn")) {
                    Log.e(LOG_TAG, "--oq3ccq25121");
                } else if (message.equals("privacy")) {
                    Log.e(LOG_TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    // The text after the "setGameInfo:" prefix must be a JSON object. Malformed
                    // input is caught and printed here and never reaches JS.
                    String gameInfo = message.replace("setGameInfo:", "");
                    try {
                        JSONObject jsonObject = new JSONObject(gameInfo);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        // Both error channels are only logged at error level; nothing is sent back to JS.
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });

    }

    public static void onAdReady() {
    }

    public static void onAdShown() {
    }

    public static void onAdClosed() {
    }

    public static void showInterstitial(boolean fromFeed, boolean throwError) {
        // The whole close chain runs, including any "adClose" reply and the final refreshAds,
        // before the feed log and AdManager33's onAdReady.
        closeAd(fromFeed);
        if (fromFeed) {
            logFeedAdShown();
        }
        AdManager33.getInstance().onAdReady();
    }

    /**
     * Entry to the chain closeAd → onCloseRequest → onCloseDispatch → sendCloseEvent →
     * onCloseAfterDelay → onRewardClose → onRewardEvent → onDefaultAdDone → refreshAds(true,
     * true). The chain is synchronous and runs in this order on every call.
     */
    public static void closeAd(boolean fromFeed) {
        onCloseRequest();
        AdManager33.getInstance().setAdFlag(true);
    }

    public static void onCloseRequest() {
        onCloseDispatch();
    }

    public static void onCloseDispatch() {
        sendCloseEvent();
    }

    // The first call (or one after more than 3 seconds) only records the time;
    // a repeated call within 3 seconds sends adClose to JS.
    public static void sendCloseEvent() {
        long curTime = System.currentTimeMillis();
        if ((lastVideoTime == 0 || (curTime - lastVideoTime) > 3000)) {
            lastVideoTime = curTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        onCloseAfterDelay();
    }

    public static void onCloseAfterDelay() {
        long curTime = System.currentTimeMillis();
        // This method checks the same lastVideoTime that sendCloseEvent may have just set. Trace,
        // from lastVideoTime 0 at t=10000: sendCloseEvent records 10000, then this check sees a
        // gap of 0 and sends "adClose". At t=11000 both checks see a gap of 1000 and each sends
        // one.
        if ((lastVideoTime == 0 || (curTime - lastVideoTime) > 3000)) {
            lastVideoTime = curTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdManager33.getInstance().setAdFlag(true);
        onRewardClose();
    }

    public static void onRewardClose() {
        onRewardEvent((String) null);
        AdManager33.getInstance().setAdFlag(true);
    }

    public static void onRewardEvent(String event) {
        long curTime = System.currentTimeMillis();
        // Uses its own lastInterstitialTime, so its 3000 ms window runs independently of
        // lastVideoTime. The first closeAd records the time, and a second one within 3 seconds
        // sends one more "adClose" from here.
        if ((lastInterstitialTime == 0 || (curTime - lastInterstitialTime) > 3000)) {
            lastInterstitialTime = curTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        onDefaultAdDone();
    }

    public static void onStateChanged(String state) {
    }

    public static void onDefaultAdDone() {
        // Finishes the chain: the state hook, then refreshAds with show and notifyReady both true
        // (so onAdReady runs), then onAdClosed.
        onStateChanged(null);
        refreshAds(true, true);
        onAdClosed();
    }

    public static void recordAdLoad(String adId, int state) {
        Map<String, String> params = new HashMap<String, String>();
    }

    private String getAndroidId(Context context) {
        try {
            // The lookup needs a non-null context. Any exception returns "", and a null result is
            // left for buildDeviceInfo's null check.
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    private String getPhoneInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            String deviceid = "";
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return deviceid;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public SdkGateway() {
    }

    public static SdkGateway getInstance() {
        // The first call creates the singleton and runs init on it once; later calls return the
        // same object without calling init again.
        if (instance == null) {
            instance = new SdkGateway();
            instance.init();
        }
        return instance;
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";

        // Returns "" rather than defaultValue when the context is null or the key is empty, when
        // appInfo is null, or when an exception occurs.
        if (null != context && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object object = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // A missing key or an empty String value gives defaultValue. Any other value
                    // is converted with string concatenation, so integer meta-data 5 returns "5".
                    value = object == null ? defaultValue :
                            (object instanceof String && ((String) object).isEmpty()) ? defaultValue : object + "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        String info = "";
        Log.i(LOG_TAG, info);
        TextUtils.isEmpty(info);
    }

    public static void sendEmptyEvent(String event) {
        logEvent("");

    }

    private byte[] sha1Bytes(String src) {
        byte[] bytes = null;
        String output = "";
        try {
            // A successful digest is 20 bytes. If an exception occurs, bytes stays null and the
            // method returns the bytes of "", an empty array, which toHexString turns into "".
            // buildDeviceInfo then returns "".
            MessageDigest md = MessageDigest.getInstance("SHA1");
            if (null == md) {
                output = "";
            } else {
                md.reset();
                md.reset();
                md.update(src.getBytes("UTF-8"));
                bytes = md.digest();
            }
        } catch (Exception ex) {
            output = "";
        }
        if (null == bytes) {
            bytes = output.getBytes();
        }
        return bytes;
    }

    public static void buildRoleMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        // Forwards to sendEmptyEvent, which calls logEvent with "".
        sendEmptyEvent(null);
    }

    protected void appendAll() {
        if (this.productId != null) {
            this.productId += this.platformId;
        }
        // Only the first check guards productId itself. If productId is null and platformId is
        // "p", += builds "nullp", because Java string concatenation renders null as "null".
        if (this.platformId != null) {
            this.productId += this.platformId;
        }
        if (this.channelTag != null) {
            this.productId += this.platformId;
        }
        if (this.versionName != null) {
            this.productId += this.versionName;
        }
        if (this.buildTag != null) {
            this.productId += this.buildTag;
        }
        if (this.packageTag != null) {
            this.productId += this.packageTag;
        }
        if (this.deviceInfo != null) {
            this.productId += this.deviceInfo;
        }
        if (this.sdkVersion != null) {
            this.productId += this.sdkVersion;
        }

    }

    public void onCreateHook(Bundle savedInstanceState) {
        // onIntentHook first runs onStartHook and onResumeHook, then its own checks, and this
        // method's checks come last. With productId, platformId and channelTag all non-null, one
        // call appends platformId twelve times.
        onIntentHook(null);
        if (this.productId != null) {
            this.productId += this.platformId;
        }
        if (this.platformId != null) {
            this.productId += this.platformId;
        }
        if (this.channelTag != null) {
            this.productId += this.platformId;
        }

    }

    protected void onIntentHook(Intent intent) {
        onStartHook();
        onResumeHook();
        if (this.productId != null) {
            this.productId += this.platformId;
        }
        if (this.platformId != null) {
            this.productId += this.platformId;
        }
        if (this.channelTag != null) {
            this.productId += this.platformId;
        }

    }

    protected void onStartHook() {
        if (this.productId != null) {
            this.productId += this.platformId;
        }
        if (this.platformId != null) {
            this.productId += this.platformId;
        }
        if (this.channelTag != null) {
            this.productId += this.platformId;
        }
    }

    protected void onResumeHook() {
        if (this.productId != null) {
            this.productId += this.platformId;
        }
        if (this.platformId != null) {
            this.productId += this.platformId;
        }
        if (this.channelTag != null) {
            this.productId += this.platformId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String buildDeviceInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        // Segments are joined in a fixed order: phone, Android ID, serial, then the dash-free
        // UUID. A null or empty segment is skipped, and only the UUID gets no trailing "|". For
        // example, with android ID "abc", serial "S1" and UUID "12ab" the input is "abc|S1|12ab".
        String phoneInfo = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serial = getSerialNumber();
        String uuid = getDeviceUuid();
        // getDeviceUuid never returns null, because it gives "" on failure, so replace is reached
        // without a null check.
        uuid = uuid.replace("-", "");
        if (null != phoneInfo && phoneInfo.length() > 0) {
            builder.append(phoneInfo).append("|");
        }
        if (null != androidId && androidId.length() > 0) {
            builder.append(androidId).append("|");
        }
        if (null != serial && serial.length() > 0) {
            builder.append(serial).append("|");
        }
        if (null != uuid && uuid.length() > 0) {
            builder.append(uuid);
        }
        // Only a non-empty joined string is hashed. With no segments, or with an empty hash, the
        // result is "".
        if (builder.length() > 0) {
            try {
                String hash = toHexString(sha1Bytes(builder.toString()));
                if (null != hash && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }
        return "";
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }

    public void init() {

        // AdManager33's init runs on every call. productId is seeded only while it is null, so
        // repeated calls, such as from the JS handlers, keep the value the hooks have built up.
        AdManager33.getInstance().init();
        if (null == this.productId) {
            this.productId = new String("a1000122");
        }
    }

    public void onConfigChanged(Configuration newConfig) {
        // Runs the whole onCreateHook cascade first, then three more checks, so appends in one
        // call can reach fifteen.
        onCreateHook(null);
        if (this.productId != null) {
            this.productId += this.platformId;
        }
        if (this.platformId != null) {
            this.productId += this.platformId;
        }
        if (this.channelTag != null) {
            this.productId += this.platformId;
        }
    }

    protected void onAppCreate(Bundle savedInstanceState) {
        // init seeds productId before the handlers are registered. The handlers call init through
        // the static instance, not this, so they rely on instance having been set.
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onPauseHook() {
        if (this.productId != null) {
            this.productId += this.platformId;
        }
        if (this.platformId != null) {
            this.productId += this.platformId;
        }
        if (this.channelTag != null) {
            this.productId += this.platformId;
        }
    }

    protected void onDestroyHook() {
        // Appends run in order: appendTail, then appendAll, then the two checks below, each adding
        // to the result of the previous one.
        recordAdLoad(null, 1);
        appendTail();
        appendAll();
        if (this.productId != null) {
            this.productId += this.platformId;
        }
        if (this.channelTag != null) {
            this.productId += this.platformId;
        }
    }

    /**
     * Same append sequence as appendAll, except that deviceInfo is not appended.
     */
    protected void appendTail() {
        if (this.productId != null) {
            this.productId += this.platformId;
        }
        if (this.platformId != null) {
            this.productId += this.platformId;
        }
        if (this.channelTag != null) {
            this.productId += this.platformId;
        }
        if (this.versionName != null) {
            this.productId += this.versionName;
        }
        if (this.buildTag != null) {
            this.productId += this.buildTag;
        }
        if (this.packageTag != null) {
            this.productId += this.packageTag;
        }
        if (this.sdkVersion != null) {
            this.productId += this.sdkVersion;
        }
    }
}
