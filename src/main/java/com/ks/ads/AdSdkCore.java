/*
 * Connects an Egret native player's script bridge to a game activity and sends "adClose" notices
 * back to the game script. The static ad methods call one another in a fixed chain: closeAllAds,
 * closeAdsAndReport, closeAdsNow, closeAdsDelayed, reportAdClose, reportAdCloseAndHide,
 * showBannerAds, showBannerAd, showInterstitialAds, checkAds. GameAdActivity is notified along the
 * way, and two static timestamps with a three-second window decide when "adClose" goes to the
 * script. Lifecycle hooks append the id fields onto gameId, which initSdk seeds when it is null.
 * buildDeviceIdentity hashes Android ID, build serial and a build-derived UUID into an uppercase
 * SHA-1 hex token, which the bridge returns for a "userid" request.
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

public class AdSdkCore {
    private static final String logTag = "a1000119";

    /**
     * Singleton created lazily by getInstance. The static relays dereference instance.nativeBridge
     * whenever a throttle sends "adClose", so both must be set before any close or banner call.
     */
    public static AdSdkCore instance;

    private static long lastEventTime;

    /**
     * Seeded by initSdk when null, then grown by every lifecycle hook. String concatenation turns
     * a null gameId plus text into text that begins with "null".
     */
    private String gameId;
    private String appId;
    private String channelId;
    private boolean debugMode;
    private String userId;
    private String serverId;
    private String platform;
    private String deviceToken;
    private String extraInfo;
    private boolean adEnabled;
    private long startTime = 0;
    private long lastSendTime = 0;
    private long sessionStart = 0;
    /**
     * Masks each byte with 0xFF so it reads as 0..255, and pads single digits to two. For example,
     * byte -1 becomes 255, then "ff", then "FF", and byte 10 becomes "a", then "0A". The output is
     * twice as long as the input.
     */
    private String toHexString(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                buffer.append("0");
            }
            buffer.append(hex);
        }
        return buffer.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersion() {
        return 10;
    }

    /**
     * Keeps only the last decimal digit of each Build string's length, with HARDWARE used three
     * times and MODEL twice, and appends the digits after the fixed prefix. A MODEL of length 17
     * adds "77". Any exception, such as a null SERIAL, yields "".
     */
    private String getDeviceUuid() {
        try {
            int board_len = Build.BOARD.length() % 10;
            int brand_len = Build.BRAND.length() % 10;
            int device_len = Build.DEVICE.length() % 10;
            int hardware_len1 = Build.HARDWARE.length() % 10;
            int hardware_len2 = Build.HARDWARE.length() % 10;
            int hardware_len3 = Build.HARDWARE.length() % 10;
            int id_len = Build.ID.length() % 10;
            int model_len1 = Build.MODEL.length() % 10;
            int model_len2 = Build.MODEL.length() % 10;
            int product_len = Build.PRODUCT.length() % 10;
            int serial_len = Build.SERIAL.length() % 10;
            String dev = "3883756" + board_len + brand_len + device_len + hardware_len1 + hardware_len2
                    + hardware_len3 + id_len + model_len1 + model_len2 + product_len + serial_len;

            // Each int hashCode is sign-extended to a long, so the upper 32 bits of each UUID half
            // are either all ones or all zeros.
            UUID u = new UUID(dev.hashCode(), Build.SERIAL.hashCode());
            return u.toString();
        } catch (Exception err) {
            err.printStackTrace();
        }

        return "";
    }

    /**
     * Fills a local one-entry map that goes out of scope, and no call leaves the method, so
     * eventName has no effect.
     */
    public static void trackEvent(String eventName) {
        Map<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    /**
     * noopToggle and onAdDismissed have empty bodies, so only show && reload reaches a call, and
     * that call does nothing.
     */
    public static void checkAds(boolean show, boolean reload) {
        noopToggle(show);
        if (show && reload) {
            onAdDismissed();
        }
    }

    public static void hideAds(boolean fullscreen) {
        onAdShown();
    }

    public static void dismissAds(boolean fullscreen) {
        hideAds(fullscreen);
    }

    protected NativeBridge nativeBridge;

    /**
     * Returns "" if reading Build.SERIAL throws, so callers receive a non-null string from this
     * path.
     */
    private String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception err) {
            err.printStackTrace();
        }
        return serial;
    }

    public static void logFeedAdShown() {
        Log.i(logTag, "展示feed广告---->");
    }

    public static void initRoleData() {
        sendRoleInfo();
        getVersion();
    }

    /**
     * The pattern uses 12-hour "hh" and gives 17 digits. nextInt() % 100000 lies in -99999..99999
     * and is negated into 0..99999, and %05d pads it, so 42 becomes "00042" and the id has 22
     * characters. The later calls do not change the returned value.
     */
    public static String generateOrderId() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom r = new SecureRandom();
        int randomInt = r.nextInt() % 100000;
        if (randomInt < 0) {
            randomInt = -randomInt;
        }
        String order_id = String.format("%s%05d",simpleDateFormat.format(new Date()), randomInt);
        initRoleData();
        getBuildNumber();
        return order_id;
    }

    /**
     * initSdk runs first, then registerNativeCallbacks, which needs nativeBridge to be non-null,
     * or it throws before any handler is registered.
     */
    protected void onCreateSdk(Bundle savedInstanceState) {
        this.initSdk();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    public static int getBuildNumber() {
        return 566;
    }

    /** @noinspection EmptyMethod*/
    public static void noopToggle(boolean value) {}

    public static void onAdDismissed() {
    }

    public static void onAdShown() {
    }

    private boolean isFeed;

    public static void onAdLoaded() {
    }

    /**
     * Starts the whole close chain. A feed log line is written only when no_animation is true, and
     * onReadyHook runs after the chain returns.
     */
    public static void closeAllAds(boolean no_animation, boolean hide_after_close) {
        closeAdsAndReport(no_animation);
        if (no_animation) {
            logFeedAdShown();
        }
        final GameAdActivity activity = GameAdActivity.getInstance();
        activity.onReadyHook();
    }

    public static void closeAdsAndReport(boolean no_animation) {
        closeAdsNow();
        GameAdActivity.getInstance().onAdStateChanged(true);
    }

    public static void closeAdsNow() {
        closeAdsDelayed();
    }

    public static void closeAdsDelayed() {
        reportAdClose();
    }

    private static long lastAdCloseTime;
    /**
     * Shares lastAdCloseTime with reportAdCloseAndHide, which runs right after. On the first
     * close, this method stores t and the next method sees a difference of 0, which is within 3000
     * ms, so "adClose" is sent. That means even the first close needs instance and nativeBridge
     * set.
     */
    public static void reportAdClose() {
        long now = System.currentTimeMillis();
        // The first close, or one more than 3 s after the last, only stores the time; a repeat within 3 s is sent to JS
        if ((0 == lastAdCloseTime || now - lastAdCloseTime > 3000) != false) {
            lastAdCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        reportAdCloseAndHide();

    }

    /**
     * Applies the same three-second test as reportAdClose, then notifies the activity before the
     * banner step. When the difference is exactly 3000 ms, "adClose" is sent, because only values
     * above 3000 reset the time.
     */
    public static void reportAdCloseAndHide() {
        long now = System.currentTimeMillis();
        if ((0 == lastAdCloseTime || now - lastAdCloseTime > 3000) != false) {
            lastAdCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        GameAdActivity.getInstance().onAdStateChanged(true);
        showBannerAds();
    }

    /**
     * The activity is notified again after the banner chain returns, so a single closeAllAds call
     * reports onAdStateChanged(true) three times.
     */
    public static void showBannerAds() {
        showBannerAd(null);

        GameAdActivity.getInstance().onAdStateChanged(true);
    }

    private static long lastBannerTime;
    /**
     * Uses its own timestamp, lastBannerTime. The first call since start only stores the time, and
     * a second call within three seconds sends "adClose". The position argument is not read.
     */
    public static void showBannerAd(String position) {
        long now = System.currentTimeMillis();
        if ((0 == lastBannerTime || now - lastBannerTime > 3000) != false) {
            lastBannerTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        showInterstitialAds();
    }

    public static void onBannerEvent(String eventName) {
    }

    /**
     * Last link of the chain. onBannerEvent and onAdLoaded are empty, and checkAds(true, true)
     * ends in the empty onAdDismissed.
     */
    public static void showInterstitialAds() {
        onBannerEvent(null);
        checkAds(true, true);
        onAdLoaded();
    }

    public static void recordAdEvent(String type, int count) {
        new HashMap<>();
    }

    /**
     * A null context throws inside the try and returns "". buildDeviceIdentity(null) from the
     * bridge takes this path, so Android ID never enters that token.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception err) {
            err.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" on every path, so the phone-state part is never added to the identity key.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception err) {
            err.printStackTrace();
        }

        return "";
    }

    /**
     * Creates the instance and runs initSdk once, but does not set nativeBridge, so bridge relays
     * still fail until it is assigned.
     */
    public static AdSdkCore getInstance() {
        if (instance == null) {
            instance = new AdSdkCore();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * Reads manifest meta-data for the package. A non-null value that is not an empty string is
     * returned through String.valueOf, so integer 5 gives "5". A missing key or empty string gives
     * defaultValue. A null context, an empty key or a lookup exception gives "", not defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";

        if (context != null && !TextUtils.isEmpty(key)) {
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);

                if (applicationInfo != null) {
                    Object result = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    if (result != null && (!(result instanceof String) || !((String) result).isEmpty())) {
                        value = String.valueOf(result);
                        return value;
                    }

                    value = defaultValue;
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        return value;
    }

    private void logLoginSuccess() {
        Log.i(logTag, "login onSuccess ");
        Log.i(logTag, "");
        if (!TextUtils.isEmpty("")) {
        }
    }

    public static void sendUserInfo(String uid) {
        trackEvent("");
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes. On an exception it returns an empty array,
     * which toHexString turns into "".
     */
    private byte[] sha1Bytes(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            return bytes;
        } catch (Exception err) {

        }
        return "".getBytes();
    }

    /**
     * Fills a map with empty role fields that is not passed on, then goes through sendUserInfo to
     * trackEvent, which also has no effect.
     */
    public static void sendRoleInfo() {
        Map<String, String> data = new HashMap<>();

        data.put("roleId", "");
        data.put("roleName", "");
        data.put("roleLevel", "");
        data.put("areaId", "");
        data.put("areaName", "");
        data.put("chapter", "");
        data.put("combatValue", "");
        data.put("pointValue", "");

        sendUserInfo(null);
    }

    /**
     * The first three checks each append appId. With gameId "g", appId "a", channelId null and
     * userId "u", the result is "g", then "ga", then "gaa", then "gaau". deviceToken is appended
     * here but not in onStopStep.
     */
    protected void applyPendingFields() {
        if (this.gameId != null) {
            this.gameId += this.appId;
        }

        if (this.appId != null) {
            this.gameId += this.appId;
        }

        if (this.channelId != null) {
            this.gameId += this.appId;
        }

        if (this.userId != null) {
            this.gameId += this.userId;
        }

        if (this.serverId != null) {
            this.gameId += this.serverId;
        }

        if (this.platform != null) {
            this.gameId += this.platform;
        }

        if (this.deviceToken != null) {
            this.gameId += this.deviceToken;
        }

        if (this.extraInfo != null) {
            this.gameId += this.extraInfo;
        }
    }

    /**
     * Calls onNewIntent first, which runs the start and resume hooks. With gameId "g" and both
     * appId "a" and channelId non-null, one call appends "a" twelve times: three each from
     * onStartStep, onResumeStep, onNewIntent and this method.
     */
    public void onRestoreState(Bundle savedInstanceState) {
        this.onNewIntent(null);

        if (this.gameId != null) {
            this.gameId += this.appId;
        }

        if (this.appId != null) {
            this.gameId += this.appId;
        }

        if (this.channelId != null) {
            this.gameId += this.appId;
        }
    }

    /**
     * The intent is not read. The order is start hook, resume hook, then this method's own three
     * appends.
     */
    protected void onNewIntent(Intent intent) {
        this.onStartStep();
        this.onResumeStep();

        if (this.gameId != null) {
            this.gameId += this.appId;
        }

        if (this.appId != null) {
            this.gameId += this.appId;
        }

        if (this.channelId != null) {
            this.gameId += this.appId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onStartStep() {
        if (this.gameId != null) {
            this.gameId += this.appId;
        }

        if (this.appId != null) {
            this.gameId += this.appId;
        }

        if (this.channelId != null) {
            this.gameId += this.appId;
        }
    }

    protected void onResumeStep() {
        if (this.gameId != null) {
            this.gameId += this.appId;
        }

        if (this.appId != null) {
            this.gameId += this.appId;
        }

        if (this.channelId != null) {
            this.gameId += this.appId;
        }
    }

    /**
     * Joins the non-empty parts with "|". For example, serial "S1" and a 32-character hyphen-free
     * UUID give "S1|<uuid>". That key is hashed into 40 uppercase hex characters, and an empty key
     * returns "".
     */
    public String buildDeviceIdentity(Context context) {
        StringBuilder keyBuilder = new StringBuilder();

        String phoneState = this.getPhoneState(context);
        String androidId = this.getAndroidId(context);
        String deviceSerial = this.getSerial();
        // Removing the hyphens leaves the 32 hex digits of UUID.toString().
        String deviceUuid = this.getDeviceUuid().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            keyBuilder.append(phoneState);
            keyBuilder.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            keyBuilder.append(androidId);
            keyBuilder.append("|");
        }

        if (deviceSerial != null && deviceSerial.length() > 0) {
            keyBuilder.append(deviceSerial);
            keyBuilder.append("|");
        }

        if (deviceUuid != null && deviceUuid.length() > 0) {
            keyBuilder.append(deviceUuid);
        }

        if (keyBuilder.length() > 0) {
            try {
                String deviceToken = this.toHexString(this.sha1Bytes(keyBuilder.toString()));
                if (deviceToken != null && deviceToken.length() > 0) {
                    return deviceToken;
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        return "";
    }

    protected void onPauseStep() {
        if (this.gameId != null) {
            this.gameId += this.appId;
        }

        if (this.appId != null) {
            this.gameId += this.appId;
        }

        if (this.channelId != null) {
            this.gameId += this.appId;
        }
    }

    /**
     * Appends appId under the first three checks, then userId, serverId, platform and extraInfo,
     * but not deviceToken.
     */
    protected void onStopStep() {
        if (this.gameId != null) {
            this.gameId += this.appId;
        }

        if (this.appId != null) {
            this.gameId += this.appId;
        }

        if (this.channelId != null) {
            this.gameId += this.appId;
        }

        if (this.userId != null) {
            this.gameId += this.userId;
        }

        if (this.serverId != null) {
            this.gameId += this.serverId;
        }

        if (this.platform != null) {
            this.gameId += this.platform;
        }

        if (this.extraInfo != null) {
            this.gameId += this.extraInfo;
        }

    }

    /**
     * The order is recordAdEvent, which has no effect, then onStopStep, then applyPendingFields,
     * then two more appId appends. So userId and the fields after it are appended twice per call.
     */
    protected void onDestroyStep() {
        recordAdEvent(null, 1);
        this.onStopStep();
        this.applyPendingFields();

        if (this.gameId != null) {
            this.gameId += this.appId;
        }

        if (this.channelId != null) {
            this.gameId += this.appId;
        }
    }

    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * ensureInit runs on every call. gameId is seeded only when it is null, so repeated calls from
     * bridge messages keep any value the hooks have built up.
     */
    public void initSdk() {
        GameAdActivity.getInstance().ensureInit();
        if (this.gameId == null) {
            this.gameId = new String("a1000120");
        }
    }

    /**
     * Registers four named handlers on nativeBridge. Callbacks reach other state through the
     * singleton instance, not through this.
     */
    private void registerNativeCallbacks() {
        this.nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a1000119", "Get message: " + message);
                // Only the exact text "userid" matches. The reply is "userid" followed by the
                // device token, and then a separate "ppp" message is sent.
                if (message.equals("userid")) {
                    String device = buildDeviceIdentity(null);
                    nativeBridge.callExternalInterface("sendToJS", "userid" + device);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    instance.initSdk();
                } else if (message.equals("openCustomAd")) {
                    return;
                } else if (message.equals("closeCustomAd")) {
                    return;
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.initSdk();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.initSdk();
                } else if (message.equals("closeBanner")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd2")) {
                    onAdLoaded();
                } else if (message.equals("showFullVideo2")) {
                    instance.initSdk();
                } else if (message.equals("rewardLoad")) {
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(logTag, "--oq3ccq25119");
                } else if (message.equals("privacy")) {
                    Log.e(logTag, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    message = message.replace("setGameInfo:", "");

                    try {
                        JSONObject json = new JSONObject(message);
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }
                }
            }
        });
        // State messages are ignored, while the two error channels below log at error level with
        // the message text.
        this.nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                return;
            }
        });
        this.nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onError: " + message);
            }
        });
        this.nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Runs onRestoreState, which appends appId twelve times in the case above, then three more, so
     * fifteen appends per configuration change.
     */
    public void onConfigChanged(Configuration newConfig) {
        this.onRestoreState(null);

        if (this.gameId != null) {
            this.gameId += this.appId;
        }

        if (this.appId != null) {
            this.gameId += this.appId;
        }

        if (this.channelId != null) {
            this.gameId += this.appId;
        }
    }
}
