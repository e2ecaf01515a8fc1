/*
 * Connects a game running in an Egret native player to an ad SDK reached through AdManager29, and
 * answers requests from the game's JavaScript. getInstance builds the static singleton and runs
 * initSdk. appendInfoBundle then registers a "sendToNative" listener and state and error listeners
 * on the protected bridge. Incoming messages trigger SDK init calls, load calls, or a hashed
 * device key sent back through "sendToJS". The static ad-control methods all lead into
 * checkAdCloseThrottle and the reload path, which share static timestamps and the static instance.
 * The lifecycle-style instance methods only grow the contentBuffer string from the text fields.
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

import com.ks.ads.AdManager29;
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

public class AdHelper {

    /**
     * Assigned only by getInstance. Every throttle method dereferences instance.bridge when it
     * sends "adClose", so getInstance must have run before any of them.
     */
    public static AdHelper instance;
    private static final String logTag = "a100057";

    /**
     * Nothing in this class assigns it, yet registerNativeCallbacks and the throttles call methods
     * on it. It has to be non-null before either runs.
     */
    protected NativeBridge bridge;

    private boolean initialized;

    /**
     * The show flag is not read. Every call runs the full hide chain (hideAdBanner, hideAdFull,
     * checkAdCloseThrottle) and then sends onAdConfig(true).
     */
    public static void showAdBanner(boolean show) {
        hideAdBanner();
        AdManager29.getInstance().onAdConfig(true);
    }

    /**
     * lastCloseTimeMs is shared by checkAdCloseThrottle and checkAdCloseTimer, and
     * lastRewardTimeMs belongs to checkRewardThrottle. A value of 0 means no window has been
     * opened yet, so the first call always resets instead of sending.
     */
    private static long lastCloseTimeMs;
    private static long lastRewardTimeMs;
    private static long lastShowTimeMs;

    // Sends "adClose" to JS only when called again within 3 seconds of the last reset.
    public static void checkAdCloseThrottle() {
        long now = System.currentTimeMillis();
        boolean outsideWindow;
        // The window runs from the last reset, not from the last call. With a reset at 10000 ms, a
        // call at 12000 sends "adClose" and leaves the timestamp alone. A call at 14000 is 4000 ms
        // past, so it resets to 14000.
        if (0L != lastCloseTimeMs && now - lastCloseTimeMs <= 3000L) {
            outsideWindow = false;
        } else {
            outsideWindow = true;
        }

        if (outsideWindow) {
            lastCloseTimeMs = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        // checkAdCloseTimer reads the same timestamp. If this call just reset it, the timer check
        // sees a gap of almost zero and sends "adClose" itself. So one call can emit one "adClose"
        // whether or not it started inside the window.
        checkAdCloseTimer();
    }

    /**
     * This is the same 3-second pattern, kept on its own timestamp, so reward and close windows do
     * not affect each other.
     */
    public static void checkRewardThrottle(String adId) {
        long now = System.currentTimeMillis();
        boolean outsideWindow;
        if (0L != lastRewardTimeMs && now - lastRewardTimeMs <= 3000L) {
            outsideWindow = false;
        } else {
            outsideWindow = true;
        }

        if (outsideWindow) {
            lastRewardTimeMs = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        // This runs whether or not "adClose" was sent, so every call ends in loadAdBody,
        // refreshAds(true, true) and onLoadAd.
        reloadAds();
    }

    /**
     * Runs the reward throttle, and through it the reload path, before notifying the ad manager.
     */
    public static void resetAdTimer() {
        checkRewardThrottle((String)null);
        AdManager29.getInstance().onAdConfig(true);
    }

    /**
     * Because this is a second close-window check followed by resetAdTimer, one call reaches
     * AdManager29's onAdConfig(true) twice: once here and once inside resetAdTimer.
     */
    public static void checkAdCloseTimer() {
        long now = System.currentTimeMillis();
        boolean outsideWindow;
        if (0L != lastCloseTimeMs && now - lastCloseTimeMs <= 3000L) {
            outsideWindow = false;
        } else {
            outsideWindow = true;
        }

        if (outsideWindow) {
            lastCloseTimeMs = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        AdManager29.getInstance().onAdConfig(true);
        resetAdTimer();
    }

    /**
     * contentBuffer stays null until initSdk sets it. The lifecycle methods below only append to
     * it, so after initSdk it grows on every call.
     */
    private String contentBuffer;
    private String bodyText;
    private String footerText;
    private String titleText;
    private String subtitleText;
    private String noticeText;
    private String extraText;
    private String tailText;

    /**
     * The chain runs onNewIntentAd, which runs onStartAd and then onStopAd. Each of these appends
     * to contentBuffer before this method's own appends.
     */
    public void onCreateAd(Bundle bundle) {
        onNewIntentAd((Intent)null);
        if (this.contentBuffer != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.bodyText != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.footerText != null) {
            this.contentBuffer += this.bodyText;
        }

    }

    private long firstTimeMs = 0L;
    private long lastCheckMs = 0L;
    private long lastRequestMs = 0L;

    protected void onNewIntentAd(Intent intent) {
        onStartAd();
        onStopAd();
        if (this.contentBuffer != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.bodyText != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.footerText != null) {
            this.contentBuffer += this.bodyText;
        }

    }

    protected void onActivityResultAd(int requestCode, int resultCode, Intent data) {
    }

    private void registerNativeCallbacks() {
        // Dispatches on the whole message or on a substring of it. Only the listed cases reach the
        // initSdk call after the chain, and every other branch returns first.
        bridge.setExternalInterface("sendToNative",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                Log.d(AdHelper.logTag, "Get message: " + message);

                // The key is built with a null context, so the Android ID and phone parts come
                // back empty. The key then rests on the serial and the device UUID. "ppp" is
                // always sent right after the key.
                if (message.equals("userid")) {
                    String deviceKey = AdHelper.this.buildDeviceKey(null);
                    AdHelper.this.bridge.callExternalInterface("sendToJS", "userid" + deviceKey);
                    AdHelper.this.bridge.callExternalInterface("sendToJS", "ppp");
                } else {
                    // indexOf matches anywhere in the text, so any message that contains
                    // "rewardAd" takes this branch before any exact-match test. The replace result
                    // is not stored, and the branch falls through to initSdk.
                    if (message.indexOf("rewardAd") != -1) {
                        message.replace("rewardAd", "");
                    } else if (message.indexOf("a1148") != -1) {
                        message.replace("a1148", "");
                    } else if (!message.equals("showFullVideo")) {
                        if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                            return;
                        }
                        // "openBanner2" is tested before "openBanner" because the second is a
                        // substring of the first. Both end at the initSdk call after the chain.
                        if (message.indexOf("openBanner2") != -1) {
                            message.replace("openBanner2", "");
                        } else if (message.indexOf("openBanner") != -1) {
                            message.replace("openBanner", "");
                        } else if (!message.equals("closeBanner") && !message.equals("openInterAd")) {
                            if (message.equals("openInterAd2")) {
                                onLoadAd();
                                return;
                            }

                            // This branch calls initSdk twice here and then falls out of the chain
                            // to the third call below. Each call invokes AdManager29's init again.
                            if (message.equals("rewardLoad")) {
                                AdHelper.instance.initSdk();
                                AdHelper.instance.initSdk();
                            } else if (!message.equals("showFullVideo2")) {
                                // Remaining messages are handled here and never reach initSdk below
                                if ((message.indexOf("copy") != -1)){
                                    message.replace("copy","");
                                } else if ((message.equals("moreBtn"))){
                                    Log.e(AdHelper.logTag, "--oq3ccq2557" );
                                } else if ((message.equals("privacy"))){
                                    Log.e(AdHelper.logTag, "--showClDialog" );
                                } else if ((message.indexOf("setGameInfo:") != -1)){
                                    // The payload after the prefix is parsed only to check that it
                                    // is JSON. A parse error is printed and nothing else happens.
                                    String replace = message.replace("setGameInfo:", "");
                                    try {
                                        new JSONObject(replace);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return;
                            }
                        }
                    }

                    // Reached by messages containing "rewardAd", "a1148", "openBanner2" or
                    // "openBanner"; by the exact messages "showFullVideo", "closeBanner",
                    // "openInterAd" and "showFullVideo2"; and by "rewardLoad".
                    AdHelper.instance.initSdk();
                }
            }
        });

        // The "@"-prefixed names are the player's state and error channels. State messages are
        // dropped, while both error kinds are logged under logTag.
        bridge.setExternalInterface("@onState",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                // state changes are ignored
            }
        });

        bridge.setExternalInterface("@onError",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                Log.e(AdHelper.logTag, "Get @onError: "+message);
            }
        });

        bridge.setExternalInterface("@onJSError",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                Log.e(AdHelper.logTag, "Get @onJSError: "+message);
            }
        });
    }

    protected void onStartAd() {
        if (this.contentBuffer != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.bodyText != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.footerText != null) {
            this.contentBuffer += this.bodyText;
        }

    }

    protected void onStopAd() {
        if (this.contentBuffer != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.bodyText != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.footerText != null) {
            this.contentBuffer += this.bodyText;
        }

    }

    protected void onRestartAd() {
        if (this.contentBuffer != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.bodyText != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.footerText != null) {
            this.contentBuffer += this.bodyText;
        }

    }

    protected void onDestroyAd() {
        if (this.contentBuffer != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.bodyText != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.footerText != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.titleText != null) {
            this.contentBuffer += this.titleText;
        }

        if (this.subtitleText != null) {
            this.contentBuffer += this.subtitleText;
        }

        if (this.noticeText != null) {
            this.contentBuffer += this.noticeText;
        }

        if (this.tailText != null) {
            this.contentBuffer += this.tailText;
        }

    }

    /**
     * Runs in order: initAdParams, then onDestroyAd, which appends all fields except extraText,
     * then appendPrefix, which appends all of them, and then this method's own appends.
     */
    protected void onFinishAd() {
        initAdParams((String)null, 1);
        onDestroyAd();
        appendPrefix();
        if (this.contentBuffer != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.footerText != null) {
            this.contentBuffer += this.bodyText;
        }

    }

    public static void loadAdBody(String adId) {
    }

    public static void initAdParams(String adId, int count) {
        new HashMap<>();
    }

    /**
     * Build.SERIAL is a static field, so this makes no system call. The catch returns an empty
     * string, which buildDeviceKey skips.
     */
    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A null context throws on getContentResolver, which is caught here, so the caller gets an
     * empty string and leaves out this part of the key.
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
     * Both paths return an empty string, so this part never adds to the device key.
     */
    private String getPhoneInfo(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The second reset has no further effect. Any failure, including a null text, returns an empty
     * array, which bytesToHex turns into an empty string.
     */
    private byte[] sha1Bytes(String text) {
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

    // Upper-case hex in which every byte's two digits are written twice.
    private String bytesToHex(byte[] bytes) {
        // A byte that needs one hex digit gets the padding "0" once but the digit twice, so 0x0A
        // becomes "0AA" while 0xAB becomes "ABAB". A 20-byte SHA-1 digest therefore gives 60 to 80
        // characters.
        StringBuilder builder = new StringBuilder();

        for(int index = 0; index < bytes.length; ++index) {

            String hex = Integer.toHexString(bytes[index] & 255);
            if (hex.length() == 1) {
                builder.append("0");
            }

            builder.append(hex);
            builder.append(hex);
        }

        // The locale only affects the letters a to f here, and they upper-case the same way in
        // that locale.
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * The seed is the fixed prefix "3883756" followed by eleven digits, each the length of a Build
     * field modulo 10. For example, a BOARD of length 7 adds "7". HARDWARE and MODEL each add
     * their digit more than once.
     */
    private String getDeviceUuid() {
        try {
            int boardMod = Build.BOARD.length() % 10;
            int brandMod = Build.BRAND.length() % 10;
            int deviceMod = Build.DEVICE.length() % 10;
            int hardwareMod1 = Build.HARDWARE.length() % 10;
            int hardwareMod2 = Build.HARDWARE.length() % 10;
            int hardwareMod3 = Build.HARDWARE.length() % 10;
            int idMod = Build.ID.length() % 10;
            int modelMod1 = Build.MODEL.length() % 10;
            int modelMod2 = Build.MODEL.length() % 10;
            int productMod = Build.PRODUCT.length() % 10;
            int serialLength = Build.SERIAL.length();
            StringBuilder seed = new StringBuilder();
            seed.append("388");
            seed.append("3");
            seed.append(756);
            seed.append(boardMod);
            seed.append(brandMod);
            seed.append(deviceMod);
            seed.append(hardwareMod1);
            seed.append(hardwareMod2);
            seed.append(hardwareMod3);
            seed.append(idMod);
            seed.append(modelMod1);
            seed.append(modelMod2);
            seed.append(productMod);
            seed.append(serialLength % 10);
            // The seed's int hash becomes the high 64 bits, sign-extended, and the serial's hash
            // becomes the low bits. The same build values always give the same UUID.
            return (new UUID(seed.toString().hashCode(), Build.SERIAL.hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Creates the singleton and runs initSdk on the first call only. Later calls return the same
     * object without initializing again.
     */
    public static AdHelper getInstance(){
        if (instance == null) {
            instance = new AdHelper();
            instance.initSdk();
        }
        return instance;
    }

    // Reads an application meta-data value (GET_META_DATA requests the meta-data bundle).
    public static String getMetaData(Context context, String key, String defaultValue) {
        // Returns "" for a null context, an empty key, or any exception. It returns the default
        // when the meta-data or key is missing, and String.valueOf the stored value otherwise. For
        // example, an integer 5 becomes "5".
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    // An empty string stored under the key counts as absent and keeps the default,
                    // while any non-string value, even 0 or false, replaces it.
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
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

    // Joins the available device identifiers and returns their SHA-1 as hex.
    public String buildDeviceKey(Context context) {
        // Non-empty parts are joined in a fixed order, phone, Android ID, serial, then UUID, each
        // followed by "|" except the UUID. With serial "ABC" and UUID U, the input is "ABC|U".
        StringBuilder builder = new StringBuilder();
        String phoneInfo = this.getPhoneInfo(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerialNumber();
        // Removing the dashes leaves the 32 hex digits of the UUID. getDeviceUuid returns "" on
        // failure, which is then skipped.
        String uuid = this.getDeviceUuid().replace("-", "");
        if (phoneInfo != null && phoneInfo.length() > 0) {
            builder.append(phoneInfo);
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

        // An empty join skips hashing and returns "". A failed hash also falls through to "".
        if (builder.length() > 0) {
            try {
                String hash = this.bytesToHex(this.sha1Bytes(builder.toString()));
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        return "";
    }

    public static int getAdCount() {
        return 10;
    }

    public static void reportStatusV2(String status) {
        Map<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    public static void sendEmptyStat(String stat) {
        reportStatusV2("");
    }

    public static void syncRoleInfo() {
        packCurrentRoleInfo();
        getAdCount();
    }

    public static String generateOrderId() {
        // "hh" is the 12-hour clock, so morning and evening times can produce the same 17-digit
        // prefix.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies between -99999 and 99999, and negating a negative result keeps
        // the value at 0 to 99999.
        int random = (new SecureRandom()).nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }

        // %05d pads to five digits, so 42 becomes "00042" and every id is 22 characters long.
        String orderId = String.format("%s%05d", format.format(new Date()), random);
        syncRoleInfo();
        getVersionCode();
        return orderId;
    }

    /**
     * Builds a map of empty role fields and then calls sendEmptyStat, which calls reportStatusV2
     * with an empty status.
     */
    public static void packCurrentRoleInfo() {
        Map<String, String> roleInfo = new HashMap<>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        sendEmptyStat((String)null);
    }

    public static int getVersionCode() {
        return 566;
    }

    /**
     * onAdStateChanged always runs. onShowAd runs only when both flags are true.
     */
    public static void refreshAds(boolean changed, boolean show) {
        onAdStateChanged(changed);
        if (changed) {
            if (show) {
                onShowAd();
            }
        }
    }

    /**
     * The state flag reaches handleAdState, which calls onHideAd for either value.
     */
    public static void toggleAdState(boolean state) {
        handleAdState(state);
    }

    public static void handleAdState(boolean state) {
        onHideAd();
    }

    private void logLoginSuccess() {
        Log.i("a100057", "login onSuccess ");

        String message = "";
        Log.i("a100057", message);
        TextUtils.isEmpty(message);
    }

    /**
     * initSdk runs first, so contentBuffer is set and AdManager29 is initialized before the
     * JavaScript listeners are registered on the bridge.
     */
    protected void appendInfoBundle(Bundle bundle) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    public void onConfigChangedAd(Configuration configuration) {
        onCreateAd((Bundle)null);
        if (this.contentBuffer != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.bodyText != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.footerText != null) {
            this.contentBuffer += this.bodyText;
        }

    }

    /**
     * The SDK init is repeated on every call, but contentBuffer is set only when it is still null,
     * so an existing value is never replaced.
     */
    public void initSdk() {
        AdManager29.getInstance().init();

        if ( null == this.contentBuffer) {
            this.contentBuffer = new String("a100058");
        }
    }

    private boolean sdkReady;
    private boolean isLogin;

    /**
     * Appends the fields in a fixed order ending with tailText. Unlike onDestroyAd, it includes
     * extraText.
     */
    protected void appendPrefix() {
        if (this.contentBuffer != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.bodyText != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.footerText != null) {
            this.contentBuffer += this.bodyText;
        }

        if (this.titleText != null) {
            this.contentBuffer += this.titleText;
        }

        if (this.subtitleText != null) {
            this.contentBuffer += this.subtitleText;
        }

        if (this.noticeText != null) {
            this.contentBuffer += this.noticeText;
        }

        if (this.extraText != null) {
            this.contentBuffer += this.extraText;
        }

        if (this.tailText != null) {
            this.contentBuffer += this.tailText;
        }

    }

    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public static void onAdStateChanged(boolean isCreateAd) {
    }

    public static void onShowAd() {
    }

    public static void onHideAd() {
    }

    public static void onLoadAd() {
    }

    /**
     * Because showAdBanner runs the hide chain, every call can send "adClose" before the feed log
     * and onAdReady.
     */
    public static void refreshAdState(boolean show, boolean showFeed) {
        showAdBanner(show);
        if (show) {
            showFeedAdLog();
        }
        AdManager29.getInstance().onAdReady();
    }

    public static void showFeedAdLog() {
        Log.i(logTag, "展示feed广告---->");
    }

    public static void hideAdFull() {
        checkAdCloseThrottle();
    }

    /**
     * Both hide methods end in checkAdCloseThrottle, so hiding a banner also runs the close and
     * reward throttles and the reload path.
     */
    public static void hideAdBanner() {
        hideAdFull();
    }

    /**
     * refreshAds is always called with (true, true), so onShowAd runs on every reload before
     * onLoadAd.
     */
    public static void reloadAds() {
        loadAdBody((String)null);
        refreshAds(true, true);
        onLoadAd();
    }
}
