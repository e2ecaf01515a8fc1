/*
 * Connects an Egret game's JavaScript to native ad handling: handlers registered on the native
 * player's "sendToNative" channel read text messages, and replies go back on "sendToJS". Most ad
 * requests end in initAds, which starts the AdManager6 SDK, while "userid" answers with a SHA-1
 * hex id built from device identifiers. Static callbacks chain into one another and throttle
 * "adClose" notices to JS with a 3-second window kept in static timestamps. The lifecycle-named
 * instance methods append key fields onto sessionInfo. Callbacks and throttles act on the static
 * instance, so its bridge must be set before they run.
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

public class EgretAdBridge {
    private String deviceKey;
    private String appKey;
    private String trackInfo;
    /**
     * Grows by concatenation in initAds and every lifecycle method; nothing ever trims it, so
     * repeated lifecycle calls keep lengthening it.
     */
    private String sessionInfo;
    private String sdkKey;
    private String channelKey;
    private String gameKey;
    private String extraInfo;
    private static long lastTickTime;
    /**
     * Player channel used to register JS handlers and to send "sendToJS" replies; every path that
     * messages JS dereferences it.
     */
    protected NativeBridge bridge;
    private long lastLoadTime = 0L;
    private long lastShowTime = 0L;
    private long lastClickTime = 0L;
    private boolean initialized;
    /**
     * Time of the last reward request that opened a new 3-second window; 0 means none has been
     * accepted yet.
     */
    private static long lastRewardTime;
    /**
     * Lazily created by getInstance; the static callbacks and the message handler use this rather
     * than the receiving object.
     */
    public static EgretAdBridge instance;
    private boolean adReady;
    /**
     * Shared by throttleAdClose and throttleAdCloseStep, so the first call's update decides what
     * the second one sees.
     */
    private static long lastAdCloseTime;
    private boolean debugMode;

    /**
     * The sendToNative handler's debug log uses the same text as a literal rather than this
     * constant.
     */
    private static final String logTag = "a1000133";

    // Upper-case hex of the bytes; each byte's hex pair is written twice.
    private String toHexString(byte[] bytes) {
        // Trace: byte 0xAB gives "ab" twice, "ABAB"; byte 0x05 gives "5", padded once to "0" then
        // "5" twice, "055". A 20-byte SHA-1 therefore yields 60 to 80 characters. An empty array
        // returns "".
        StringBuilder buf = new StringBuilder();

        for(int i = 0; i < bytes.length; ++i) {
            int v = bytes[i] & 255;
            String hex = Integer.toHexString(v);
            if (hex.length() == 1) {
                buf.append("0");
            }

            buf.append(hex);
            buf.append(hex);
        }

        return buf.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Must run after bridge is set; onCreate calls it after initAds. Only "sendToNative"
     * dispatches on content, while the three "@" handlers just log or ignore their message.
     */
    private void registerNativeCallbacks() {
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a1000133", "Get message: " + message);
                String msg = message;
                // Replies in two separate sendToJS calls: first "userid" followed by the hex id,
                // then "ppp". A null context is passed, so context-based identifier lookups land
                // in their catch blocks.
                if (message.equals("userid")) {
                    String user = EgretAdBridge.this.getUserId(null);

                    EgretAdBridge.this.bridge.callExternalInterface("sendToJS", "userid" + user);
                    EgretAdBridge.this.bridge.callExternalInterface("sendToJS", "ppp");

                } else if (message.indexOf("rewardAd") != -1) {
                    // Substring checks, so "xrewardAdx" also matches; replace strips every
                    // occurrence. The rewardAd test runs before a1148, so a message containing
                    // both takes this branch.
                    msg = msg.replace("rewardAd", "");
                    instance.initAds();
                } else if (message.indexOf("a1148") != -1) {
                    msg = msg.replace("a1148", "");
                    instance.initAds();
                } else {
                    if(message.equals("showFullVideo")) {
                        instance.initAds();
                    } else if(message.equals("openCustomAd")) {
                    } else if(message.equals("closeCustomAd")) {
                    } else if(message.indexOf("openBanner2") != -1) {
                        // Must stay ahead of the openBanner test, because any message containing
                        // "openBanner2" also contains "openBanner" and would otherwise be caught
                        // there.
                        msg = msg.replace("openBanner2", "");
                        instance.initAds();
                    } else if(message.indexOf("openBanner") != -1) {
                        msg = msg.replace("openBanner", "");
                        instance.initAds();
                    } else if(message.equals("closeBanner")) {
                        instance.initAds();
                    } else if(message.equals("openInterAd")) {
                        instance.initAds();
                    } else if(message.equals("openInterAd2")) {
                        EgretAdBridge.onInterAdOpened();
                    } else if(message.equals("showFullVideo2")) {
                        instance.initAds();
                    } else if(message.equals("rewardLoad")) {
                        // Each call restarts AdManager6's SDK init; sessionInfo is only set on the
                        // first, since initAds assigns it only when null.
                        instance.initAds();
                        instance.initAds();
                        instance.initAds();
                    }
                    else if (message.indexOf("copy") != -1) {
                        msg = msg.replace("copy", "");
                    } else if (message.equals("moreBtn")) {
                        Log.e(logTag, "--oq3ccq25133");
                    } else if (message.equals("privacy")) {
                        Log.e(logTag, "--showClDialog");
                    } else if (message.indexOf("setGameInfo:") != -1) {
                        try {
                            // Everything after removing the prefix must parse as one JSON object;
                            // malformed text only prints a stack trace and the message is
                            // otherwise dropped.
                            msg = msg.replace("setGameInfo:", "");
                            JSONObject jsObj = new JSONObject(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onError: " + message);
            }
        });
        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });
    }

    public static void onInterAdOpened() {
    }

    /**
     * Entry to the chain throttleAdClose, throttleAdCloseStep, dismissAdsStep, onRewardRequest,
     * refreshAll, so one load event can send up to three "adClose" messages.
     */
    public static void onAdLoaded() {
        throttleAdClose();
    }

    public static void onBannerLoad(String data) {
    }

    public static void onBannerClosed() {
    }

    public static void onRewardRequest(String data) {
        // Trace: first call sees last = 0, opens a window and stores now. A call 1200 ms later is
        // inside 3000 ms, so it sends "adClose" and leaves the timestamp unchanged. A call at 3500
        // ms opens a new window. refreshAll runs in every case.
        long now = System.currentTimeMillis();
        long last = lastRewardTime;
        boolean expired;
        if (0L != last && now - last <= 3000L) {
            expired = false;
        } else {
            expired = true;
        }

        if (expired) {
            lastRewardTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        refreshAll();
    }

    public static void onRewardAdCompleted() {
    }

    public static void onAdStateChanged(boolean show) {
    }

    public static void onAdFlowFinished(boolean showFeed, boolean ready) {
        // Runs the dismiss/throttle chain before logging and before signalling AdManager6 that
        // video is ready, so any "adClose" reaches JS first.
        onNetAdInfoChanged(showFeed);
        if (showFeed)
            logAdShown();

        AdManager6.getInstance().onVideoAdReady();
    }

    public static void logAdShown() {
        Log.i(logTag, "展示feed广告---->");
    }

    public static void onNetAdInfoChanged(boolean changed) {
        // The changed flag is ignored; every call runs the full throttle chain and then notifies
        // AdManager6 with true.
        dismissAds();
        AdManager6.getInstance().notifyStateChanged(true);
    }

    protected void appendCoreInfo() {
        // Java string concatenation turns a null operand into "null", so when sessionInfo is null
        // the second and third appends start from "null". With all three guarded fields set, each
        // call adds deviceKey three times.
        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.deviceKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.channelKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

    }

    protected void appendBaseInfo() {
        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.deviceKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.channelKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

    }

    protected void appendExtraInfo() {
        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.deviceKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.channelKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        // Appends in a fixed order: deviceKey up to three times, then appKey, gameKey, sdkKey,
        // extraInfo, trackInfo; each null field is skipped.
        if (this.appKey != null) {
            this.sessionInfo = this.sessionInfo + this.appKey;
        }

        if (this.gameKey != null) {
            this.sessionInfo = this.sessionInfo + this.gameKey;
        }

        if (this.sdkKey != null) {
            this.sessionInfo = this.sessionInfo + this.sdkKey;
        }

        if (this.extraInfo != null) {
            this.sessionInfo = this.sessionInfo + this.extraInfo;
        }

        if (this.trackInfo != null) {
            this.sessionInfo = this.sessionInfo + this.trackInfo;
        }

    }

    public static void refreshAll() {
        onBannerLoad(null);
        // Both flags true, so showInterstitial also reaches onRewardAdCompleted.
        showInterstitial(true,true);
        onInterAdOpened();
    }

    public static void trackEvent(String event, int count) {
        new HashMap<String, String>();
    }

    private String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Both paths return an empty string, so getUserId never gets an IMEI segment.
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getAndroidId(Context context) {
        try {
            // Any exception, including a null context, yields "" and getUserId then omits this
            // segment.
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getSerialNumber() {
        try {
            String serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getDeviceUuid() {
        try {
            // Each Build field contributes only its length modulo 10, a single digit; for example
            // a MODEL of "Pixel 5" has length 7 and adds "7".
            int board = Build.BOARD.length() % 10;
            int brand = Build.BRAND.length() % 10;
            int device = Build.DEVICE.length() % 10;
            String hardware = Build.HARDWARE;
            int hardware1 = hardware.length() % 10;
            int hardware2 = hardware.length() % 10;
            int hardware3 = hardware.length() % 10;
            int buildId = Build.ID.length() % 10;
            String model = Build.MODEL;
            int model1 = model.length() % 10;
            int model2 = model.length() % 10;
            int product = Build.PRODUCT.length() % 10;
            String serial = Build.SERIAL;
            // HARDWARE's digit is appended three times and MODEL's twice, so the seed is the fixed
            // prefix followed by 11 digits.
            String seed = "3883756" + board + brand + device + hardware1 + hardware2 + hardware3 + buildId + model1 + model2 + product + serial.length() % 10;
            // The int hash codes are sign-extended to long, so a negative hash fills the upper 32
            // bits with ones. toString gives 36 characters; getUserId strips the hyphens, leaving
            // 32.
            UUID uuid = new UUID(seed.hashCode(), serial.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private byte[] sha1(String text) {
        try {
            // Any failure, including an unknown algorithm or a null text, falls through to the
            // empty-array result.
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            return hash;
        } catch (Exception e) {
            // An empty array makes toHexString return "", so getUserId ends up returning "".
            return "".getBytes();
        }
    }

    // Joins the available device identifiers and returns their SHA-1 as hex.
    public String getUserId(Context context) {
        // Segments are joined with "|" in a fixed order (IMEI, Android ID, serial, UUID), each
        // added only when non-empty; the UUID never gets a trailing separator. Example: android id
        // "abc", serial "S1", uuid U hashes "abc|S1|U".
        StringBuilder builder = new StringBuilder();
        String imei = this.getImei(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerialNumber();
        String uuid = this.getDeviceUuid().replace("-", "");
        if (imei != null && imei.length() > 0) {
            builder.append(imei);
            builder.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId);
            builder.append("|");
        }

        if (serial != null && serial.length() > 0) {
            builder.append(serial);
            builder.append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            builder.append(uuid);
        }

        // If every segment was empty, hashing is skipped and "" is returned.
        if (builder.length() > 0) {
            try {
                byte[] hash = this.sha1(builder.toString());
                String hex = this.toHexString(hash);
                if (hex != null && hex.length() > 0) {
                    return hex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public static int getVersion() {
        return 10;
    }

    public void initAds() {
        AdManager6.getInstance().initSdk();
        // Only the first call seeds sessionInfo, so later lifecycle appends build on this starting
        // text instead of "null".
        if (this.sessionInfo == null) {
            this.sessionInfo = new String("a1000134");
        }

    }


    public static void showInterstitial(boolean show, boolean force) {
        onAdStateChanged(show);
        // onAdStateChanged runs for every call; onRewardAdCompleted only when both flags are true.
        if (show && force) {
            onRewardAdCompleted();
        }
    }

    public static void reloadAds(boolean show) {
        hideAds(show);
    }

    public static void dismissAds() {
        onAdLoaded();
    }

    public static void hideAds(boolean show) {
        onBannerClosed();
    }

    public static EgretAdBridge getInstance() {
        // Creates the object once and runs initAds on it immediately; later calls return the same
        // object without re-running initAds.
        if (instance == null) {
            instance = new EgretAdBridge();
            instance.initAds();
        }

        return instance;
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        // Returns "" when context is null, key is empty, ApplicationInfo is null or the lookup
        // throws. Missing metadata or an empty string value returns defaultValue; other values are
        // stringified, so an Integer 5 gives "5".
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object data = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if (data != null && (!(data instanceof String) || !((String) data).isEmpty())) {
                        defaultValue = String.valueOf(data);
                    }
                } else {
                    defaultValue = "";
                }
                value = defaultValue;
            } catch (Exception e) {
                // value keeps its initial "", so a failed lookup returns "" rather than
                // defaultValue.
                e.printStackTrace();
            }
        }

        return value;
    }

    protected void onNewIntent(Intent intent) {
        // With deviceKey, channelKey and sessionInfo all set, this appends deviceKey 9 times: 3
        // each from appendBaseInfo, appendCoreInfo and the blocks below.
        this.appendBaseInfo();
        this.appendCoreInfo();
        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.deviceKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.channelKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

    }

    protected void onStart() {
        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.deviceKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.channelKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRestoreState(Bundle savedState) {
        // Adds 3 appends to onNewIntent's 9, so one call appends deviceKey 12 times when all three
        // guarded fields are set.
        this.onNewIntent((Intent) null);
        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.deviceKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.channelKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    protected void onPause() {
        trackEvent(null, 1);
        // onStop runs before appendExtraInfo, so its fields appear first in sessionInfo, then
        // appendExtraInfo's, then the two trailing deviceKey appends.
        this.onStop();
        this.appendExtraInfo();
        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.channelKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

    }

    protected void onStop() {
        // Same sequence as appendExtraInfo except extraInfo is never appended here.
        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.deviceKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.channelKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.appKey != null) {
            this.sessionInfo = this.sessionInfo + this.appKey;
        }

        if (this.gameKey != null) {
            this.sessionInfo = this.sessionInfo + this.gameKey;
        }

        if (this.sdkKey != null) {
            this.sessionInfo = this.sessionInfo + this.sdkKey;
        }

        if (this.trackInfo != null) {
            this.sessionInfo = this.sessionInfo + this.trackInfo;
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Builds on onRestoreState's 12 appends, reaching 15 deviceKey appends per call when all
        // guarded fields are set.
        this.onRestoreState((Bundle) null);
        if (this.sessionInfo != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.deviceKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

        if (this.channelKey != null) {
            this.sessionInfo = this.sessionInfo + this.deviceKey;
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        // initAds runs first so sessionInfo is seeded before callbacks can trigger appends;
        // registration needs bridge already set.
        this.initAds();
        this.registerNativeCallbacks();
        onLoginSuccess();
    }

    private void onLoginSuccess() {
        Log.i(logTag, "login onSuccess " );
        String userId = "";
        Log.i(logTag, userId );
        TextUtils.isEmpty(userId);
    }

    public static void reportEvent(String event) {
        new HashMap<String, String>().put("ss", "1");
    }

    public static void throttleAdClose() {
        long now = System.currentTimeMillis();
        // Same 3-second window as onRewardRequest, but on lastAdCloseTime.
        long last = lastAdCloseTime;
        boolean expired;
        if (0L != last && now - last <= 3000L) {
            expired = false;
        } else {
            expired = true;
        }

        if (expired) {
            lastAdCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        // Trace on a first-ever call: this method stores now, then the step sees a timestamp from
        // moments ago, under 3000 ms, and sends "adClose". So an accepted call here still yields
        // one "adClose" from the step.
        throttleAdCloseStep();
    }

    public static void throttleAdCloseStep() {
        long now = System.currentTimeMillis();
        long last = lastAdCloseTime;
        boolean expired;
        if (0L != last && now - last <= 3000L) {
            expired = false;
        } else {
            expired = true;
        }

        if (expired) {
            lastAdCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        // Runs whether or not the step was throttled.
        AdManager6.getInstance().notifyStateChanged(true);
        dismissAdsStep();
    }

    public static void dismissAdsStep() {
        // Continues into the reward throttle and refreshAll before the final AdManager6
        // notification.
        onRewardRequest(null);
        AdManager6.getInstance().notifyStateChanged(true);
    }

    public static void sendRoleInfo() {
        //初始化相应数据并赋值，调用
        Map<String, String> m2 = new HashMap();
        m2.put("roleId", "");//角色ID
        m2.put("roleName", "");//角色名称
        m2.put("roleLevel", "");//角色等级
        m2.put("areaId", "");//游戏区服ID
        m2.put("areaName", "");//游戏区服名称
        m2.put("chapter", "");//副本或章节
        m2.put("combatValue", "");//战力
        m2.put("pointValue", "");//充值金额
        sendUserEvent(null);
    }

    public static void sendUserEvent(String event) {
        reportEvent("");
    }

    public static void prepareReport() {
        sendRoleInfo();
        getVersion();
    }

    public static int getSdkCode() {
        return 566;
    }

    public static String generateOrderId() {
        // hh is the 12-hour field with no AM/PM marker, so morning and afternoon times at the same
        // clock reading share digits; the full pattern always gives 17 digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // The remainder lies in -99999..99999; negation maps it into 0..99999, and -4321 becomes
        // 4321.
        int random = (new SecureRandom()).nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }

        // %05d zero-pads, so 4321 prints as "04321" and every id is 22 characters: 17 timestamp
        // digits plus 5 random digits.
        String orderId = String.format("%s%05d", format.format(new Date()), random);
        // The id is fixed before these calls, so the report chain and getSdkCode cannot change
        // what is returned.
        prepareReport();
        getSdkCode();
        return orderId;
    }
}
