/*
 * Connects an Egret native player to ad handling: it registers handlers for messages that
 * JavaScript sends on "sendToNative", answers through "sendToJS", builds a hashed device token and
 * makes order ids. The instance lifecycle methods call one another and keep appending bannerId and
 * other fields onto the shared state string. Static ad methods share three timestamps and treat a
 * second call within 3000 ms as too soon; in that case they send "adClose" to JavaScript. Static
 * and instance code both reach the player through instance.bridge, so getInstance must have run
 * and bridge must be assigned before onAppCreate or any throttled repeat call.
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

public class AdManager45
{
    /**
     * Singleton set by getInstance; the throttled static methods read instance.bridge in their
     * too-soon branch.
     */
    public static AdManager45 instance;
    private static final String TAG = "a100088";
    /**
     * Channel to the Egret player; nothing here assigns it, so it must be set before onAppCreate
     * runs.
     */
    protected NativeBridge bridge;
    private boolean adShowing;
    private String bannerId;
    private String channel;
    private String deviceTag;
    private String extra;
    private String flavor;
    private String remark;
    /**
     * Accumulating string: initState seeds it only while null, and the lifecycle methods only ever
     * append to it.
     */
    private String state;
    private String userTag;
    private boolean soundEnabled;
    /**
     * Epoch millis of the last accepted close; 0 means none yet. Both notifyAdClosedAndSync and
     * closeAdsNow read and write it.
     */
    private static long lastShowTime = 0L;
    private static long lastCloseTime = 0L;
    /**
     * Epoch millis of the last accepted showAdThrottled call; 0 means none yet.
     */
    private static long lastHitTime = 0L;
    private boolean rewardFlag;
    private static final int SDK_VERSION = 10;
    private static final int BUILD_NUMBER = 566;
    private final static String PHONE_STATE = "android.permission.READ_PHONE_STATE";
    private long startTime = 0L;
    private long pauseTime = 0L;
    private long resumeTime = 0L;

    public AdManager45() {
        super();
    }

    /**
     * Order matters: initState seeds state and starts the bridge session before handlers are
     * registered on bridge, which must already be non-null.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        initState();
        this.registerNativeCallbacks();
        this.onLoginSuccess();
    }

    /**
     * Runs the chain onCreateInternal, onNewIntentInternal, onStartInternal, onPauseInternal
     * before its own appends. Each of those five methods can append bannerId up to three times.
     * Example: state "s", bannerId "b", channel null gives two appends per method, so one call
     * adds ten "b".
     */
    public void onConfigChanged(Configuration newConfig) {
        this.onCreateInternal(null);
        String current = this.state;
        if(current != null) {
            // If state is null while bannerId is not, Java concatenation produces "null" followed
            // by bannerId.
            this.state = this.state + this.bannerId;
        }

        if(this.bannerId != null) {
            this.state = this.state + this.bannerId;
        }

        // The channel test only gates the append; the value appended is still bannerId.
        if(this.channel != null) {
            this.state = this.state + this.bannerId;
        }
    }

    public void onCreateInternal(Bundle savedInstanceState) {
        // Runs before this method's own appends, so the start and pause appends land first.
        this.onNewIntentInternal(null);
        String current = this.state;
        if(current != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.bannerId != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.channel != null) {
            this.state = this.state + this.bannerId;
        }
    }

    protected void onDestroyInternal() {
        String current = this.state;
        if(current != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.bannerId != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.channel != null) {
            this.state = this.state + this.bannerId;
        }
    }

    protected void onNewIntentInternal(Intent intent) {
        // Start appends come before pause appends, then this method adds its own.
        this.onStartInternal();
        this.onPauseInternal();
        String current = this.state;
        if(current != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.bannerId != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.channel != null) {
            this.state = this.state + this.bannerId;
        }
    }

    protected void onPauseInternal() {
        String current = this.state;
        if(current != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.bannerId != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.channel != null) {
            this.state = this.state + this.bannerId;
        }
    }

    protected void onActivityResultInternal(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Adds three bannerId appends, then deviceTag, extra, flavor and remark in that fixed order;
     * userTag is appended only by appendAll.
     */
    protected void onSaveInternal() {
        String current = this.state;
        if(current != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.bannerId != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.channel != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.deviceTag != null) {
            this.state = this.state + this.deviceTag;
        }

        if(this.extra != null) {
            this.state = this.state + this.extra;
        }

        if(this.flavor != null) {
            this.state = this.state + this.flavor;
        }

        if(this.remark != null) {
            this.state = this.state + this.remark;
        }

    }

    protected void onStartInternal() {
        String current = this.state;
        if(current != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.bannerId != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.channel != null) {
            this.state = this.state + this.bannerId;
        }
    }

    protected void onStopInternal() {
        // initStats only builds a local map. Because onSaveInternal and then appendAll run,
        // deviceTag, extra, flavor and remark each get appended twice per stop.
        this.initStats(null, 1);
        this.onSaveInternal();
        this.appendAll();
        String current = this.state;
        if(current != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.channel != null) {
            this.state = this.state + this.bannerId;
        }
    }

    /**
     * Same sequence as onSaveInternal, with userTag inserted between flavor and remark.
     */
    protected void appendAll() {
        String current = this.state;
        if(current != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.bannerId != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.channel != null) {
            this.state = this.state + this.bannerId;
        }

        if(this.deviceTag != null) {
            this.state = this.state + this.deviceTag;
        }

        if(this.extra != null) {
            this.state = this.state + this.extra;
        }

        if(this.flavor != null) {
            this.state = this.state + this.flavor;
        }

        if(this.userTag != null) {
            this.state = this.state + this.userTag;
        }

        if(this.remark != null) {
            this.state = this.state + this.remark;
        }
    }

    /**
     * Returns "" when the lookup throws. Settings.Secure.getString can return null for an absent
     * setting, which buildUserToken tests for.
     */
    private String getAndroidId(Context context) {
        String value = "";
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            value = androidId;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns value, which stays ""; exceptions from the lookups are printed and swallowed.
     */
    private String getPhoneState(Context context) {
        String value = "";
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, PHONE_STATE);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The String operand on the left turns each following length into decimal text. Each length %
     * 10 adds one digit, for example a field of length 12 adds "2". HARDWARE and MODEL appear more
     * than once.
     */
    private String getDeviceUuid() {
        String uuid;
        try {
            // UUID(long, long) takes the string's hashCode as the high bits and SERIAL's hashCode
            // as the low bits, each int sign-extended to long.
            uuid = new UUID(("3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length(
                    ) % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length(
                    ) % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length(
                    ) % 10 + Build.SERIAL.length() % 10).hashCode(), (Build.SERIAL.hashCode())).toString();
        }
        catch(Exception e) {
            // Any failure, such as SERIAL being null, yields "" instead of a UUID.
            e.printStackTrace();
            uuid = "";
        }

        return uuid;
    }

    /**
     * Reads the static Build.SERIAL field and falls back to "" if that throws.
     */
    private String getSerial() {
        String serial;
        try {
            serial = Build.SERIAL;
        }
        catch(Exception e) {
            e.printStackTrace();
            serial = "";
        }

        return serial;
    }

    /**
     * Joins each non-empty part in fixed order (phone state, Android id, serial, UUID), adds "|"
     * after each of the first three, hashes the result with SHA-1 and hex-encodes it. Example:
     * only an Android id "ab" present gives "ab|", whose hash becomes 40 uppercase hex characters.
     * Returns "" when no part is present or the hash comes out empty.
     */
    public String buildUserToken(Context ctx) {
        StringBuilder sb = new StringBuilder();
        String phoneState = this.getPhoneState(ctx);
        String androidId = this.getAndroidId(ctx);
        String serial = this.getSerial();
        // Removing the four dashes leaves the UUID's 32 hex digits.
        String deviceUuid = this.getDeviceUuid().replace("-", "");
        if(phoneState != null && phoneState.length() > 0) {
            sb.append(phoneState);
            sb.append("|");
        }

        if(androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }

        if(serial != null && serial.length() > 0) {
            sb.append(serial);
            sb.append("|");
        }

        if(deviceUuid != null && deviceUuid.length() > 0) {
            sb.append(deviceUuid);
        }

        // Skips hashing entirely when every part was empty.
        if(sb.length() > 0) {
            try {
                String hash = this.bytesToHex(this.sha1Bytes(sb.toString()));
                // sha1Bytes returns an empty array on failure, which becomes "" here and falls
                // through to the final return.
                if(hash != null && hash.length() > 0) {
                    return hash;
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private byte[] sha1Bytes(String text) {
        try {
            // "SHA1" is accepted as an alias by standard Java providers. The second reset has no
            // further effect on a freshly obtained digest.
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            return digest.digest();
        }
        catch(Exception e) {
            // A zero-length array tells the caller the hash failed.
            return "".getBytes();
        }
    }

    /**
     * Encodes each byte as exactly two hex digits, so 20 SHA-1 bytes give 40 characters.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for(int index = 0; index < bytes.length; ++index) {
            // Masking with 255 maps the signed byte into 0..255; for example -1 becomes 255, which
            // is "ff".
            String hex = Integer.toHexString(bytes[index] & 255);
            // Pads single-digit values; byte 10 gives "a", which becomes "0a".
            if(hex.length() == 1) {
                stringBuilder.append("0");
            }

            stringBuilder.append(hex);
        }

        // Uppercases with a fixed locale, so the output is the same whatever the device language;
        // "0a" becomes "0A".
        return stringBuilder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * initSession runs on every call, but state is seeded only on the first call while it is still
     * null.
     */
    public void initState() {
        EgretAdBridge9.getInstance().initSession();
        if(this.state == null) {
            this.state = new String("a100089");
        }
    }
    /**
     * Throttle on lastCloseTime. A first call at T records T. A call at T+1000 sends "adClose" and
     * leaves T unchanged. A call at T+3500 records the new time. Both paths then notify the bridge
     * and call requestAd.
     */
    public static void notifyAdClosedAndSync() {
        long nowtime = System.currentTimeMillis();
        // The gap must exceed 3000 ms; exactly 3000 counts as too soon.
        if(0 == AdManager45.lastCloseTime || nowtime - AdManager45.lastCloseTime > 3000) {
            AdManager45.lastCloseTime = nowtime;
        }
        else {
            AdManager45.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        EgretAdBridge9.getInstance().onAdStateChanged(true);
        AdManager45.requestAd();
    }
    /**
     * showAdThrottled leads to onAdReady, then refreshAds and showInterstitial, before the bridge
     * is told the ad state changed.
     */
    public static void requestAd() {
        showAdThrottled(null);
        EgretAdBridge9.getInstance().onAdStateChanged(true);
    }
    public static void loadFeedAd() {
        Log.i("a100088", "展示feed广告---->");
    }
    /**
     * Same 3000 ms rule as notifyAdClosedAndSync, but keyed on lastHitTime, so closes and shows
     * are throttled separately.
     */
    public static void showAdThrottled(String adPos) {
        long nowtime = System.currentTimeMillis();
        if(0 == AdManager45.lastHitTime || nowtime - AdManager45.lastHitTime > 3000) {
            AdManager45.lastHitTime = nowtime;
        }
        else {
            AdManager45.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // Reached on both the accepted and the too-soon path.
        AdManager45.onAdReady();
    }
    /**
     * Fills the role fields with empty strings, then reports through sendEmptyReport, which calls
     * reportStatus("").
     */
    public static void reportRoleInfo() {
        Map<String, String> roleInfo = new HashMap<>();

        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");

        AdManager45.sendEmptyReport(null);
    }
    public static void sendEmptyReport(String s) {
        AdManager45.reportStatus("");
    }
    public static void reportStatus(String status) {
        Map<String, String> statusReport = new HashMap<>();
        statusReport.put("ss", "1");
    }
    /**
     * Gives 17 timestamp digits followed by 5 random digits, 22 in all. "hh" is the 12-hour clock
     * with no AM/PM marker, so a morning and an evening time share the same digits.
     */
    public static String generateOrderId() {
        SimpleDateFormat orderFormat = new SimpleDateFormat(
                "yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // The remainder lies in -99999..99999, and negation maps it into 0..99999.
        int orderInt = random.nextInt() % 100000;
        if (orderInt < 0) {
            orderInt = -orderInt;
        }
        // %05d pads the number, so 42 becomes "00042".
        String orderNo = String.format("%s%05d", orderFormat.format(new Date()), orderInt);
        // Runs the role report and reads the build number; neither result affects the id.
        AdManager45.prepareReport();
        AdManager45.getBuildNumber();
        return orderNo;
    }
    /**
     * SDK版本号
     */
    public static int getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * 编译构架版本号
     */
    public static int getBuildNumber() {
        return BUILD_NUMBER;
    }
    public static void onRewardResult(String s) {
    }
    /**
     * Chain: closeAllAds, closeAdsInstant, closeAdsNow, notifyAdClosedAndSync, requestAd.
     */
    public static void closeAllAds() {
        AdManager45.closeAdsInstant();
    }
    public static void closeAdsInstant() {
        AdManager45.closeAdsNow();
    }
    /**
     * Shares lastCloseTime with notifyAdClosedAndSync. If this call records T, the immediate
     * follow-up call sees a gap of at most 3000 ms and sends "adClose". The result is one
     * "adClose" per accepted close, or two for a close that comes too soon.
     */
    public static void closeAdsNow() {
        long nowtime = System.currentTimeMillis();
        if(0 == AdManager45.lastCloseTime || nowtime - AdManager45.lastCloseTime > 3000) {
            AdManager45.lastCloseTime = nowtime;
        }
        else {
            AdManager45.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager45.notifyAdClosedAndSync();
    }
    /**
     * onRewardResult and showInterstitial have empty bodies; refreshAds reaches onGameStart
     * because both flags are true.
     */
    public static void onAdReady() {
        AdManager45.onRewardResult(null);
        AdManager45.refreshAds(true, true);
        AdManager45.showInterstitial();
    }

    /**
     * reloadAd runs the whole close chain first. The feed log appears only for a full banner, and
     * onAdLoaded is always signalled last.
     */
    public static void refreshBanner(boolean isFullBanner, boolean reset) {
        AdManager45.reloadAd(isFullBanner);
        if(isFullBanner) {
            AdManager45.loadFeedAd();
        }

        EgretAdBridge9.getInstance().onAdLoaded();
    }

    /**
     * closeAllAds already ends in requestAd, so the bridge receives onAdStateChanged(true) at
     * least twice per reload.
     */
    public static void reloadAd(boolean fullVideo) {
        AdManager45.closeAllAds();
        EgretAdBridge9.getInstance().onAdStateChanged(true);
    }
    public static void resetAndNotify(boolean is_show) {
        AdManager45.onGameStop();
    }
    /**
     * Forwards to resetAndNotify, which calls onGameStop; the flag is not passed on.
     */
    public static void dispatchState(boolean state) {
        AdManager45.resetAndNotify(state);
    }
    /**
     * onGameStart runs only when both flags are true; markChecked always receives the first flag.
     */
    public static void refreshAds(boolean open_ads, boolean open) {
        AdManager45.markChecked(open_ads);
        if(open_ads&& open) {
            AdManager45.onGameStart();
        }
    }
    public static void markChecked(boolean value) {
    }
    public static void onGameStart() {
    }
    public static void prepareReport() {
        AdManager45.reportRoleInfo();
        AdManager45.getSdkVersion();
    }
    public static void onGameStop() {
    }
    public static void showInterstitial() {
    }
    public static void initStats(String stat_name, int stat_code) {
        Map<String, String> params = new HashMap<>();
    }
    /**
     * Lazily creates the singleton and seeds its state. The new instance has a null bridge until
     * something assigns it.
     */
    public static AdManager45 getInstance() {
        if(AdManager45.instance == null) {
            AdManager45.instance = new AdManager45();
            AdManager45.instance.initState();
        }
        return AdManager45.instance;
    }
    /**
     * Returns the manifest meta-data value as text, for example an integer 5 as "5". Absent keys
     * and empty string values keep defaultValue. A null context, an empty key or a thrown
     * exception returns "" rather than defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if(context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if(value != null && (!(value instanceof String) || !((String)value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                }
                else {
                    // A null ApplicationInfo also yields "" rather than the caller's default.
                    defaultValue = "";
                }
                result = defaultValue;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    private void onLoginSuccess() {
        // login_json is set to "" just below, so the empty check that follows always holds.
        Log.i("a100088", "login onSuccess ");
        String login_json = "";
        Log.i("a100088", login_json);
        if(TextUtils.isEmpty(login_json)) {
        }
    }
    private void registerNativeCallbacks() {
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d("a100088", "Get message: " + message);
                // Replies with "userid" plus the token, then a separate "ppp" message, in that
                // order.
                if(message.equals("userid")) {
                    String userId = AdManager45.this.buildUserToken(null);
                    AdManager45.this.bridge.callExternalInterface("sendToJS", "userid" +userId);
                    AdManager45.this.bridge.callExternalInterface("sendToJS", "ppp");
                }
                else {
                    String str_show_ad = "rewardAd";
                    // Containment checks run in sequence, so any message containing "rewardAd" is
                    // handled here before the exact matches below.
                    if(message.indexOf(str_show_ad) != -1) {
                        message.replace(str_show_ad, "");
                        AdManager45.instance.initState();
                    }
                    else if(message.indexOf("a1148") != -1) {
                        message.replace("a1148", "");
                        AdManager45.instance.initState();
                    }
                    else if(message.equals("showFullVideo")) {
                        AdManager45.instance.initState();
                    }
                    else if(message.equals("openCustomAd")) {
                    }
                    else if(message.equals("closeCustomAd")) {
                    }
                    else if(message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                        AdManager45.instance.initState();
                    }
                    else if(message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                        AdManager45.instance.initState();
                    }
                    else if(message.equals("closeBanner")) {
                        AdManager45.instance.initState();
                    }
                    else if(message.equals("openInterAd")) {
                        AdManager45.instance.initState();
                    }
                    else if(message.equals("openInterAd2")) {
                        // showInterstitial is static; calling it through instance does not use the
                        // instance.
                        AdManager45.instance.showInterstitial();
                    }
                    else if(message.equals("showFullVideo2")) {
                        AdManager45.instance.initState();
                    }
                    else if(message.equals("rewardLoad")) {
                        AdManager45.instance.initState();
                        AdManager45.instance.initState();
                        AdManager45.instance.initState();
                    }
                    else if(message.indexOf("copy") != -1) {
                        message.replace("copy", "");
                    }
                    else if( message.equals("moreBtn")) {
                        Log.e("a100088", "--oq3ccq2588");
                    }
                    else if( message.equals("privacy")) {
                        Log.e("a100088", "--showClDialog");
                    }
                else if(message.indexOf("setGameInfo:") == -1) {
                    }
                    else {
                        // Reached only when the message contains "setGameInfo:". The prefix is
                        // removed and the rest parsed as JSON; malformed JSON is printed and
                        // ignored.
                        try {
                            String jsonStr = message.replace("setGameInfo:", "");
                            JSONObject json = new JSONObject(jsonStr);

                        }
                        catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // State events from the player are accepted and ignored.
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String data) {
            }
        });
        // Errors from the player and from JavaScript are only logged, under the class's log tag.
        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String data) {
                Log.e("a100088", "Get @onError: " + data);
            }
        });
        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String data) {
                Log.e("a100088", "Get @onJSError: " + data);
            }
        });
    }
}
