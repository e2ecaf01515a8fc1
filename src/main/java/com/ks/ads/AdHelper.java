/*
 * Connects an Egret native player to the Android host for ad signals and a device-derived user id.
 * Strings arriving on "sendToNative" are routed in registerBridgeCallbacks by exact or substring
 * match, and most routes end in initSdk on the static instance. "userid" is answered with a SHA-1
 * hex digest that buildUserId makes from device values. The static chain from refreshAdState or
 * closeAd passes through three 3000 ms gates that send "adClose" back to JS. Lifecycle-style
 * methods grow statusText from the prefix and suffix fields. Every path that touches bridge goes
 * through instance.bridge or this.bridge, so both must be non-null before any of them runs.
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

/**
 * Holds a lazily created shared instance plus static timestamps; instance state is only the bridge
 * and the statusText string the lifecycle methods build.
 */
public class AdHelper {

    /**
     * The log calls below repeat this same literal inline instead of referring to the constant.
     */
    private static final String TAG = "a1000181";
    /**
     * Set on the first getInstance call; static methods and bridge handlers dereference it with no
     * null check.
     */
    public static AdHelper instance = null;
    /**
     * Receives handler registrations in registerBridgeCallbacks and carries every "sendToJS"
     * message.
     */
    protected NativeBridge bridge = null;
    /**
     * This and the other prefix and suffix fields are only read here, as pieces that lifecycle
     * methods append to statusText when the field is non-null.
     */
    private String prefixA;
    private String prefixB;
    private String suffixD;
    private String suffixE;
    private String suffixF;
    private String suffixJ;
    private String suffixM;
    private long startTime = 0;
    private long elapsed = 0;
    private long lastRequestTime = 0;
    private boolean loaded = false;
    private boolean paused = false;
    private boolean enabled = false;
    /**
     * Starts null and initSdk sets it once. When it is still null but a field is set,
     * StringBuilder.append writes the text "null" first, so a null statusText with suffixD "d"
     * becomes "nulld".
     */
    private String statusText = null;
    /**
     * Shared by notifyAdClosed and notifyAdClosedAndUpdate; zero means no close has been recorded
     * yet.
     */
    private static long lastCloseTime = 0L;
    /**
     * Used only by throttleAdRequest's gate and separate from lastCloseTime, so the two windows
     * run independently.
     */
    private static long lastHookTime = 0L;
    private static long lastShowTime = 0L;

    /**
     * Each byte is masked with 255 so negative bytes map to 128..255 instead of sign-extending.
     * One-digit results get a leading zero, so byte -1 gives "ff" and byte 10 gives "0a". A fixed
     * locale keeps the upper-casing independent of the device default.
     */
    private String bytesToHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < data.length; i++) {
            int value = data[i] & 255;
            String hex = Integer.toHexString(value);
            if(hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Returns the constant 10; the only caller shown drops the value.
     */
    public static int getCodeLength() {
        return 10;
    }

    /**
     * Builds an 18-character seed: seven fixed digits, then eleven digits that are each a Build
     * field's length mod 10, with HARDWARE counted three times and MODEL twice. A 13-character
     * BOARD contributes 3. The result is stable for a given device's build values, and any
     * exception, such as a null field, yields "".
     */
    private String getDeviceUuid() {
        try {
            String seed = "3883756";
            StringBuilder builder = new StringBuilder();
            builder.append(seed);
            int n = Build.BOARD.length()%10;
            builder.append(n);
            n = Build.BRAND.length()%10;
            builder.append(n);
            n = Build.DEVICE.length()%10;
            builder.append(n);
            n = Build.HARDWARE.length()%10;
            builder.append(n);
            n = Build.HARDWARE.length()%10;
            builder.append(n);
            n = Build.HARDWARE.length()%10;
            builder.append(n);
            n = Build.ID.length()%10;
            builder.append(n);
            n = Build.MODEL.length()%10;
            builder.append(n);
            n = Build.MODEL.length()%10;
            builder.append(n);
            n = Build.PRODUCT.length()%10;
            builder.append(n);
            n = Build.SERIAL.length()%10;
            builder.append(n);
            seed = builder.toString();
            // Both int hash codes widen to long by sign extension, so the upper 32 bits of each
            // UUID half are all zeros or all ones.
            UUID uuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The argument is ignored; the map holding "ss" is built and dropped, so nothing persists.
     */
    public static void recordSessionState(String state) {
        new HashMap().put("ss", "1");
    }

    /**
     * onAdHandled always runs with ready; onAdReadyEvent fires only when both flags are true. Both
     * targets have empty bodies here.
     */
    public static void showAdIfReady(boolean ready, boolean loaded) {
        onAdHandled(ready);
        if(ready && loaded) {
            onAdReadyEvent();
        }
    }

    /**
     * The flag is ignored; only onAdLoadEvent is fired.
     */
    public static void dismissAd(boolean flag) {
        onAdLoadEvent();
    }

    public static void toggleAd(boolean state) {
        dismissAd(state);
    }

    /**
     * buildUserId checks the result for null and empty before using it.
     */
    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logFeedAd() {
        Log.i("a1000181", "展示feed广告---->");
    }

    /**
     * Runs reportRoleInfo for its side calls; the getCodeLength result is discarded.
     */
    public static void prepareAdData() {
        AdHelper.reportRoleInfo();
        AdHelper.getCodeLength();
    }

    /**
     * Yields a 22-character id: a 17-character local timestamp plus five digits. The hour uses the
     * 12-hour "hh", so morning and evening times print the same hour digits.
     */
    public static String createUniqueId() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int value = random.nextInt();
        // Taking the remainder before negating keeps the magnitude below 100000 and avoids
        // negating Integer.MIN_VALUE. For example, -1234567 gives -34567, which becomes 34567.
        int id = (value % 100000 < 0 ? -(value % 100000) : value % 100000);
        // %05d pads small values, so 42 becomes "00042".
        String result = String.format("%s%05d", formatter.format(new Date()), id);
        AdHelper.prepareAdData();
        AdHelper.getVersionCode();
        return result;
    }

    public static int getVersionCode() {
        return 566;
    }

    public static void onAdHandled(boolean state) {
    }

    /**
     * Registers four named handlers on bridge, which therefore must already be set; onSdkCreate
     * calls this right after initSdk.
     */
    private void registerBridgeCallbacks() {
        // A null message throws at the first equals call. The handler calls initSdk on the static
        // instance, not necessarily on the helper that registered it.
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                Log.d("a1000181", "Get message: " + data);
                // buildUserId gets a null context, so the Android id and phone lookups fail inside
                // their catch blocks and yield "". The token then comes from the serial and the
                // build-derived UUID only, and is sent as "userid" plus 40 hex characters,
                // followed by "ppp".
                if(data.equals("userid")) {
                    String token = AdHelper.this.buildUserId(null);
                    AdHelper.this.bridge.callExternalInterface("sendToJS", "userid" + token);
                    AdHelper.this.bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                // Substring checks come first, so any message containing "rewardAd" or "a1148"
                // skips every exact-match test below and reaches the initSdk call at the end.
                String key = "rewardAd";
                if(data.indexOf(key) == -1) {
                    key = "a1148";
                    if(data.indexOf(key) == -1) {
                        // An exact "showFullVideo" also falls through to the shared initSdk call,
                        // while "openCustomAd" and "closeCustomAd" return without any effect.
                        if(data.equals("showFullVideo")) {
                            // handled by the shared call at the end
                        }
                        else if((data.equals("openCustomAd")) || (data.equals("closeCustomAd"))) {
                            return;
                        }
                        else {
                            // "openBanner2" is tested before "openBanner" because every string
                            // containing the first also contains the second. The longer match
                            // falls through to the final initSdk, while the shorter one calls
                            // initSdk and returns early.
                            key = "openBanner2";
                            if(data.indexOf(key) == -1) {
                                key = "openBanner";
                                if(data.indexOf(key) == -1) {
                                    // These exact matches are reached only when none of the
                                    // substrings above occur. "rewardLoad" runs initSdk three
                                    // times, which starts the SdkHelper session three times but
                                    // sets statusText at most once.
                                    if((data.equals("closeBanner")) || (data.equals("openInterAd"))) {
                                        AdHelper.instance.initSdk();
                                    }
                                    else if(data.equals("openInterAd2")) {
                                        AdHelper.onAdDismissed();
                                    }
                                    else if(data.equals("showFullVideo2")) {
                                        AdHelper.instance.initSdk();
                                    }
                                    else {
                                        if(data.equals("rewardLoad")) {
                                            AdHelper.instance.initSdk();
                                            AdHelper.instance.initSdk();
                                            AdHelper.instance.initSdk();
                                        }
                                        else {
                                            // A message containing "copy" is matched before
                                            // "moreBtn" and "privacy", so such a message produces
                                            // no log line.
                                            key = "copy";
                                            if(data.indexOf(key) != -1) {
                                                data.replace(key, "");
                                            }
                                            else if(data.equals("moreBtn")) {
                                                Log.e("a1000181", "--oq3ccq25181");
                                            }
                                            else {
                                                if(data.equals("privacy")) {
                                                    Log.e("a1000181", "--showClDialog");
                                                    return;
                                                }
                                                // The text after the prefix must parse as a JSON
                                                // object. Valid input returns right away; invalid
                                                // input prints the parse error and then reaches the
                                                // return below.
                                                key = "setGameInfo:";
                                                if(data.indexOf(key) != -1) {
                                                    try {
                                                        String gameInfo = data.replace(key, "");
                                                        new JSONObject(gameInfo);
                                                        return;
                                                    } catch(JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Every message that reaches the innermost branch returns
                                    // here, so none of them triggers the shared initSdk call.
                                    return;
                                }
                                data.replace(key, "");
                                AdHelper.instance.initSdk();
                                return;
                            }
                            data.replace(key, "");
                        }
                    }
                    else {
                        data.replace(key, "");
                    }
                }
                else {
                    data.replace(key, "");
                }
                // Reached by the "rewardAd", "a1148", "showFullVideo" and "openBanner2" routes.
                AdHelper.instance.initSdk();
            }
        });
        // State notifications are accepted and ignored.
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
            }
        });
        // Player and script errors are only logged at error level.
        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                Log.e("a1000181", "Get @onError: " + data);
            }
        });
        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                Log.e("a1000181", "Get @onJSError: " + data);
            }
        });
    }

    /**
     * This hook and the two below have empty bodies, so the chains that call them have no effect
     * here.
     */
    public static void onAdReadyEvent() {
    }

    public static void onAdLoadEvent() {
    }

    public static void onAdDismissed() {
    }

    /**
     * The refresh flag is ignored. One call runs the whole close chain through to requestAd, and
     * that chain calls SdkHelper.onAdState(true) three times: in showInterstitial,
     * notifyAdClosedAndUpdate and closeAdAndRefresh. onAdReady then fires after the optional feed
     * log line.
     */
    public static void refreshAdState(boolean show, boolean refresh) {
        AdHelper.closeAdAndRefresh(show);
        if(show) {
            AdHelper.logFeedAd();
        }
        SdkHelper.getInstance();
        SdkHelper.onAdReady();
    }

    /**
     * The parameter is ignored; onAdState is called after the full closeAd chain returns.
     */
    public static void closeAdAndRefresh(boolean refresh) {
        AdHelper.closeAd();
        SdkHelper.getInstance();
        SdkHelper.onAdState(true);
    }

    /**
     * Forwards through closeAdInternal to notifyAdClosed; both hops add nothing.
     */
    public static void closeAd() {
        AdHelper.closeAdInternal();
    }

    public static void closeAdInternal() {
        AdHelper.notifyAdClosed();
    }

    /**
     * The gate counts as expired when no close has been recorded or more than 3000 ms have passed.
     * Only an expired call moves the timestamp, so a burst is timed from its first call. With
     * calls at t=1000, 2500 and 4001, the first records 1000, the second sends "adClose", and the
     * third records 4001.
     */
    public static void notifyAdClosed() {
        long now = System.currentTimeMillis();
        long delta = now - AdHelper.lastCloseTime;
        boolean expired = (0L != AdHelper.lastCloseTime && delta <= 3000L ? false : true);
        if(expired) {
            AdHelper.lastCloseTime = now;
        }
        else {
            AdHelper.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdHelper.notifyAdClosedAndUpdate();
    }

    public static void notifyAdClosedAndUpdate() {
        long now = System.currentTimeMillis();
        long delta = now - AdHelper.lastCloseTime;
        // Because notifyAdClosed has just stored now, this second check on the same timestamp
        // usually sees a delta near zero. So even the first close in a window sends "adClose"
        // once, and a repeat within 3000 ms sends it twice.
        boolean expired = (0L != AdHelper.lastCloseTime && delta <= 3000L ? false : true);
        if(expired) {
            AdHelper.lastCloseTime = now;
        }
        else {
            AdHelper.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        SdkHelper.getInstance();
        SdkHelper.onAdState(true);
        AdHelper.showInterstitial();
    }

    /**
     * Passes a null source, which throttleAdRequest ignores, then reports the state to SdkHelper.
     */
    public static void showInterstitial() {
        AdHelper.throttleAdRequest(null);
        SdkHelper.getInstance();
        SdkHelper.onAdState(true);
    }

    /**
     * Same 3000 ms rule as the close gate but on lastHookTime. The first call only records the
     * time; a repeat inside the window sends "adClose". Either way requestAd runs afterwards.
     */
    public static void throttleAdRequest(String source) {
        long now = System.currentTimeMillis();
        long delta = now - AdHelper.lastHookTime;
        boolean expired = (0L != AdHelper.lastHookTime && delta <= 3000L ? false : true);
        if(expired) {
            AdHelper.lastHookTime = now;
        }
        else {
            AdHelper.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdHelper.requestAd();
    }

    public static void onAdRequest(String tag) {
    }

    /**
     * Calls the empty request hook, then showAdIfReady with both flags true, then the empty
     * dismissed hook.
     */
    public static void requestAd() {
        AdHelper.onAdRequest(null);
        AdHelper.showAdIfReady(true, true);
        AdHelper.onAdDismissed();
    }

    /**
     * Both arguments are ignored, and the map is created and dropped.
     */
    public static void createEventMap(String event, int count) {
        new HashMap();
    }

    /**
     * Reads the "android_id" secure setting, which may be null. A null context fails inside the
     * try block and yields "".
     */
    private String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return androidId;
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * result is never reassigned, so both paths return "" and buildUserId never adds a phone
     * segment.
     */
    private String getPhoneInfo(Context context) {
        String result = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(((Context) null), "android.permission.READ_PHONE_STATE");
            return result;
        }
        catch(Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Creates the instance on the first call and runs initSdk on it; later calls return the same
     * object. bridge is not set here.
     */
    public static AdHelper getInstance() {
        if(AdHelper.instance == null) {
            AdHelper helper = new AdHelper();
            AdHelper.instance = helper;
            helper.initSdk();
        }

        return AdHelper.instance;
    }

    /**
     * Returns "" when context is null, the key is empty, the package lookup throws, or
     * ApplicationInfo is null. Otherwise it returns the metadata value as text, or fallback when
     * the value is missing or an empty string. For example, integer metadata 5 gives "5", and a
     * missing key with fallback "x" gives "x".
     */
    public static String getMetaData(Context context, String key, String fallback) {
        String result = "";
        if(context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(ai != null) {
                    Object value = ai.metaData != null ? ai.metaData.get(key) : null;
                    if(value != null && !(value instanceof String && ((String)value).isEmpty())) {
                        fallback = String.valueOf(value);
                    }
                }
                else {
                    fallback = "";
                }
                result = fallback;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Logs a fixed line and then an empty line; the isEmpty result is discarded.
     */
    private void onLoginSuccess() {
        Log.i("a1000181", "login onSuccess ");
        String sessionId = "";
        Log.i("a1000181", sessionId);
        TextUtils.isEmpty(sessionId);
    }

    /**
     * The id is ignored and recordSessionState gets "".
     */
    public static void resetState(String sessionId) {
        AdHelper.recordSessionState("");
    }

    /**
     * The digest is 20 bytes, which bytesToHex renders as 40 characters. Any failure returns a
     * zero-length array instead, which becomes "" after hex conversion, so buildUserId returns "".
     */
    private byte[] sha1Bytes(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        }
        catch(Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Eight role keys are filled with empty strings and the map is dropped; the call ends in
     * resetState(null).
     */
    public static void reportRoleInfo() {
        Map extra = new HashMap();
        extra.put("roleId", "");
        extra.put("roleName", "");
        extra.put("roleLevel", "");
        extra.put("areaId", "");
        extra.put("areaName", "");
        extra.put("chapter", "");
        extra.put("combatValue", "");
        extra.put("pointValue", "");
        AdHelper.resetState(null);
    }

    /**
     * Appends fields in declaration order, but both the statusText check and the prefixB check
     * append prefixA. With statusText "s", prefixA "a", prefixB "b" and all others null, the
     * result is "saaa".
     */
    protected void appendExtras() {
        if(this.statusText != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixA != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixB != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.suffixD != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.suffixD);
            this.statusText = builder.toString();
        }

        if(this.suffixE != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.suffixE);
            this.statusText = builder.toString();
        }

        if(this.suffixF != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.suffixF);
            this.statusText = builder.toString();
        }

        if(this.suffixJ != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.suffixJ);
            this.statusText = builder.toString();
        }

        if(this.suffixM != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.suffixM);
            this.statusText = builder.toString();
        }
    }

    /**
     * onNewIntent runs first and in turn runs onPauseCore and onDestroyCore, so one call applies
     * the three-step block four times. With statusText "s", prefixA "a" and prefixB null, each
     * block adds "aa", giving "s" followed by eight "a".
     */
    public void onAppCreate(Bundle savedInstanceState) {
        this.onNewIntent(null);
        if(this.statusText != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixA != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixB != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }
    }

    /**
     * The intent is ignored; the pause and destroy blocks run before this one's own block.
     */
    protected void onNewIntent(Intent intent) {
        this.onPauseCore();
        this.onDestroyCore();
        if(this.statusText != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixA != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixB != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }
    }

    /**
     * The same three-step block: append prefixA when statusText is set, again when prefixA is set,
     * and again when prefixB is set.
     */
    protected void onPauseCore() {
        if(this.statusText != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixA != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixB != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }
    }

    /**
     * Identical to onPauseCore's block, so the order between the two calls does not change the
     * result.
     */
    protected void onDestroyCore() {
        if(this.statusText != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixA != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixB != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }
    }

    /**
     * Empty; result codes are not handled.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * Joins the non-empty parts in the order phone, Android id, serial and dash-free UUID (32 hex
     * chars), with "|" after every part but the UUID. The joined text is hashed with SHA-1 and
     * returned as 40 uppercase hex characters. It returns "" when every part is empty or the
     * digest fails. Serial "ABC" with a null context hashes "ABC|" plus the UUID.
     */
    public String buildUserId(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneInfo = this.getPhoneInfo(context);
        String androidId = this.getAndroidId(context);
        String serialNumber = this.getSerialNumber();
        String uuid = this.getDeviceUuid().replace("-","");
        if(phoneInfo != null && phoneInfo.length() > 0) {
            builder.append(phoneInfo);
            builder.append("|");
        }

        if(androidId != null && androidId.length() > 0) {
            builder.append(androidId);
            builder.append("|");
        }

        if(serialNumber != null && serialNumber.length() > 0) {
            builder.append(serialNumber);
            builder.append("|");
        }

        if(uuid != null && uuid.length() > 0) {
            builder.append(uuid);
        }

        String id = "";
        if(builder.length() > 0) {
            try {
                String sha1 = this.bytesToHex(this.sha1Bytes(builder.toString()));
                if(sha1 != null && sha1.length() > 0) {
                    id = id + sha1;
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        return id;
    }

    /**
     * Empty; permission outcomes are not processed.
     */
    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * The SdkHelper session is started on every call, but statusText gets its fixed starting text
     * only while it is null, so later appends build on it.
     */
    public void initSdk() {
        SdkHelper.getInstance().initSession();
        if(this.statusText == null) {
            this.statusText = new String("a1000182");
        }
    }

    /**
     * Runs onAppCreate, which applies four blocks, then its own, so one configuration change
     * applies five blocks.
     */
    public void onConfigChanged(Configuration newConfig) {
        this.onAppCreate(null);
        if(this.statusText != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixA != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixB != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }
    }

    /**
     * initSdk must come first so statusText is set before later appends. registerBridgeCallbacks
     * needs bridge to be non-null, or it throws before the login log runs.
     */
    protected void onSdkCreate(Bundle savedInstanceState) {
        this.initSdk();
        this.registerBridgeCallbacks();
        this.onLoginSuccess();
    }

    /**
     * Applies the three-step block once.
     */
    protected void onSdkStart() {
        if(this.statusText != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixA != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixB != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

    }

    /**
     * Runs onSdkPause and appendExtras, then checks statusText and prefixB, both appending
     * prefixA. There is no prefixA check in this tail.
     */
    protected void onSdkStop() {
        AdHelper.createEventMap(null, 1);
        this.onSdkPause();
        this.appendExtras();
        if(this.statusText != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixB != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }
    }

    /**
     * Same sequence as appendExtras except that suffixJ is not appended.
     */
    protected void onSdkPause() {
        if(this.statusText != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixA != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.prefixB != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.prefixA);
            this.statusText = builder.toString();
        }

        if(this.suffixD != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.suffixD);
            this.statusText = builder.toString();
        }

        if(this.suffixE != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.suffixE);
            this.statusText = builder.toString();
        }

        if(this.suffixF != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.suffixF);
            this.statusText = builder.toString();
        }

        if(this.suffixM != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.statusText);
            builder.append(this.suffixM);
            this.statusText = builder.toString();
        }

    }

    /**
     * This method and the remaining ones below have empty bodies and no effect when called.
     */
    public void ensureGameId() {
    }

    public static void onToggle(boolean enabled) {
    }

    public static void onVideoReady() {
    }

    public void init() {
    }

    public static void onAdClosed() {
    }

    public static void notifyAdState(boolean state) {
    }
}
