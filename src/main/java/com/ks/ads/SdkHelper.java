/*
 * Builds a SHA-1 hex device identifier from device traits, creates trade numbers, reads manifest
 * meta-data, and routes messages from the Egret JavaScript side to native code through the
 * NativeBridge. A singleton from getInstance runs initSession, which initialises AdManager and
 * seeds sessionId. onCreateSession then registers the bridge callbacks, which dispatch on the
 * message text and mostly call initSession on the shared static instance. Static ad-close helpers
 * call each other in a fixed chain and throttle "adClose" messages to JS using timestamps kept in
 * lastCloseTime and lastRewardTime. Several lifecycle-style methods append userId and other fields
 * onto sessionId, so the order of those calls decides the resulting string.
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

public class SdkHelper {

    /**
     * Used as the Log tag and as the prefix of the sessionId seed in initSession.
     */
    private static final String logTag = "a1000182";
    private static long lastShowTime = 0L;
    private static long lastRewardTime = 0L;

    /**
     * Shared singleton set by getInstance. The bridge callbacks and the static throttle methods
     * read it, so it and its bridge must be set before those paths send "adClose".
     */
    public static SdkHelper instance = null;
    private long lastInitTime = 0L;

    /**
     * Egret native player bridge used by registerNativeHandlers and the throttle methods. Nothing
     * in this class assigns it, so it must be set before onCreateSession runs.
     */
    protected NativeBridge bridge;
    private boolean rewardReady;
    private boolean interstitialReady;
    private boolean enabled;
    private long lastVideoTime = 0L;
    private long lastBannerTime = 0L;
    private static long lastCloseTime = 0L;
    private String userId;
    private String channel;

    private String orderId;
    private String extraInfo;
    /**
     * Starts null. initSession seeds it once, and the append methods then lengthen it by string
     * concatenation.
     */
    private String sessionId;

    private String deviceModel;
    private String sdkVersion;
    private String appVersion;

    /**
     * Joins the non-empty phone state, Android ID, serial and dash-free UUID with "|" after each
     * of the first three parts. It hashes the joined text with SHA-1 and returns 40 uppercase hex
     * characters, or "" when nothing was collected or hashing fails. For example, Android ID "a"
     * and serial "s" with empty phone state hash "a|s|" followed by the UUID digits.
     */
    public String buildDeviceId(Context context){
        StringBuilder sb = new StringBuilder();

        String phoneState = this.getPhoneState(context);
        String androidId = this.getAndroidId(context);
        String serialNumber = this.getSerialNumber();
        // getDeviceUuid returns "" rather than null when it fails, so replace always has a string
        // to work on.
        String uuid = this.getDeviceUuid().replace("-", "");

        // 拼装deviceId
        if (phoneState != null && phoneState.length() > 0) {
            sb.append(phoneState);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            sb.append(serialNumber);
            sb.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }

        // Hashing happens only when at least one part was present; an empty builder falls through
        // to the "" result.
        if (sb.length() > 0) {
            try {
                // On failure sha1Bytes gives a zero-length array, which toHexString turns into "",
                // so the length check below rejects it.
                byte[] sha1Bytes = this.sha1Bytes(sb.toString());
                String deviceIdString = this.toHexString(sha1Bytes);
                if (deviceIdString != null && deviceIdString.length() > 0) {
                    return deviceIdString;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Digests the UTF-8 bytes with SHA-1, giving 20 bytes. Any exception yields a zero-length
     * array instead of propagating.
     */
    private byte[] sha1Bytes(final String info) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(info.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Masks each byte with 0xFF so negative bytes map to 0..255, and pads single-digit results
     * with a leading zero so each byte takes exactly two characters. For example, byte -1 becomes
     * "ff" and 10 becomes "0a", which uppercase to "FF" and "0A".
     */
    private String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String s = Integer.toHexString(bytes[i] & 0xFF);
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static int getSdkVersionCode() {
        return 10;
    }

    /**
     * Returns "" on both the normal and the exception path, so phone state never adds a part to
     * buildDeviceId.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" when the lookup throws; otherwise it returns whatever Settings.Secure gives,
     * which can be null. buildDeviceId checks for both cases.
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidId;
    }

    // 由Build各字段长度拼出的设备标识
    private String getDeviceUuid(){
      String deviceUuidString = "";
      try {
          // The seed is a fixed prefix followed by one digit per listed Build field, each being
          // that field's length mod 10, with HARDWARE counted three times and MODEL twice. For
          // example, a BOARD of length 12 contributes the digit 2.
          String seed = "3883756"
                  + (Build.BOARD.length()%10) + (Build.BRAND.length()%10) + (Build.DEVICE.length()%10)
                  + (Build.HARDWARE.length()%10) + (Build.HARDWARE.length()%10) + (Build.HARDWARE.length()%10)
                  + (Build.ID.length()%10) + (Build.MODEL.length()%10) + (Build.MODEL.length()%10)
                  + (Build.PRODUCT.length()%10) + (Build.SERIAL.length()%10);
          // The seed's String hash forms the most significant 64 bits and the serial's hash the
          // least significant. Both are int hashes widened to long, so the same Build fields
          // always give the same UUID.
          deviceUuidString = new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
      } catch (Exception e) {
          e.printStackTrace();
      }

      return deviceUuidString;
    }

    /**
     * buildDeviceId leaves the serial out when this returns "" or null.
     */
    private String getSerialNumber() {
        String serialNumber = "";
        try {
            serialNumber = Build.SERIAL;
        } catch (Exception e) {
          e.printStackTrace();
        }

        return serialNumber;
    }

    /**
     * Logs the callback and an empty string; it changes no fields.
     */
    private void onLoginSuccess() {
        Log.i(logTag, "login onSuccess " );
        String loginStr = "";
        Log.i(logTag, loginStr);
        TextUtils.isEmpty(loginStr);
    }

    /**
     * Ignores its argument and passes an empty event to logStat.
     */
    public static void sendUserInfo(String loginSuccessJsonStr) {
        logStat("");
    }

    /**
     * The one-entry map stays local to this call.
     */
    public static void logStat(String event) {
        Map<String, String> kv = new HashMap<String, String>();
        kv.put("ss", "1");
    }

    /**
     * Fills a local map with empty role fields, then calls sendUserInfo with null; the map is not
     * passed on.
     */
    public static void reportRoleInfo() {
        Map<String, String> kv = new HashMap<String, String>();
        kv.put("roleId", "");
        kv.put("roleName", "");
        kv.put("roleLevel", "");
        kv.put("areaId", "");
        kv.put("areaName", "");
        kv.put("chapter", "");
        kv.put("combatValue", "");
        kv.put("pointValue", "");

        sendUserInfo(null);
    }

    public static void initReport(){
        reportRoleInfo();
        getSdkVersionCode();
    }

    public static int getBuildCode() {
        return 566;
    }

    /**
     * Returns a 17-character timestamp to the millisecond followed by five digits, 22 characters
     * in all.
     */
    public static String createTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt can be negative, so % 100000 gives -99999..99999. Negating puts it in 0..99999,
        // which %05d pads to five digits; for example -42 becomes 42 and then "00042".
        int rand = new SecureRandom().nextInt() % 100000;
        if (rand < 0) {
            rand = -rand;
        }

        String tradeNo = String.format("%s%05d", format.format(new Date()), rand);

        // Reporting runs after the number is formatted and does not alter it.
        initReport();
        SdkHelper.getBuildCode();

        return tradeNo;
    }

    /**
     * Returns the manifest meta-data value for key as text, or defaultValue when the key is absent
     * or maps to an empty String. It returns "" when context is null, key is empty or the package
     * lookup throws. For example, an integer meta-data value 5 comes back as "5".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String mMetaData = "";
        if (null != context && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != info) {
                    Object value = info.metaData != null ? info.metaData.get(key) : null;
                    // Values that are not strings, such as Integer or Boolean, go through
                    // String.valueOf; only an empty String value falls back to the default.
                    if (null != value && !(value instanceof String && ((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                } else {
                    defaultValue = "";
                }
                mMetaData = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mMetaData;
    }

    /**
     * Appends userId once for each of sessionId, userId and channel that is non-null. It then
     * appends each non-null app version, device model, SDK version, order ID and extra info in
     * that fixed order. For example, sessionId "S", userId "u" and channel "c" with the rest null
     * give "Suuu".
     */
    protected void appendAllState() {
        if (this.sessionId != null) this.sessionId += this.userId;
        if (this.userId != null) this.sessionId += this.userId;
        if (this.channel != null) this.sessionId += this.userId;
        if (!(this.appVersion == null)) this.sessionId += this.appVersion;
        if (!(this.deviceModel == null)) this.sessionId += this.deviceModel;
        if (!(this.sdkVersion == null)) this.sessionId += this.sdkVersion;
        if (!(this.orderId == null)) this.sessionId += this.orderId;
        if (!(this.extraInfo == null)) this.sessionId += this.extraInfo;
    }

    /**
     * Appends userId once for each non-null field among sessionId, userId and channel; "S", "u"
     * and "c" give "Suuu".
     */
    protected void appendIntentState() {
        if (this.sessionId != null) this.sessionId += this.userId;
        if (this.userId != null) this.sessionId += this.userId;
        if (this.channel != null) this.sessionId += this.userId;
    }

    /**
     * Same userId appends as appendIntentState.
     */
    protected void appendExtraIntentState() {
        if (this.sessionId != null) this.sessionId += this.userId;
        if (this.userId != null) this.sessionId += this.userId;
        if (this.channel != null) this.sessionId += this.userId;
    }

    /**
     * Same userId appends as appendIntentState.
     */
    protected void appendPendingState() {
        if (this.sessionId != null) this.sessionId += this.userId;
        if (this.userId != null) this.sessionId += this.userId;
        if (this.channel != null) this.sessionId += this.userId;
    }

    /**
     * Runs logEvent, then appendDeviceState, then appendAllState, then two more appends. One call
     * can therefore add userId up to eight times and the version, model, SDK and extra fields
     * twice each.
     */
    protected void appendEventState() {
        logEvent(null, 1);
        this.appendDeviceState();
        this.appendAllState();
        if (this.sessionId != null) this.sessionId += this.userId;
        if (this.channel != null) this.sessionId += this.userId;
    }

    /**
     * Same sequence as appendAllState except that orderId is not appended.
     */
    protected void appendDeviceState() {
        if (this.sessionId != null) this.sessionId += this.userId;
        if (this.userId != null) this.sessionId += this.userId;
        if (this.channel != null) this.sessionId += this.userId;
        if (!(this.appVersion == null)) this.sessionId += this.appVersion;
        if (!(this.deviceModel == null)) this.sessionId += this.deviceModel;
        if (!(this.sdkVersion == null)) this.sessionId += this.sdkVersion;
        if (!(this.extraInfo == null)) this.sessionId += this.extraInfo;
    }

    private void registerNativeHandlers() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(logTag, "Get message: " + message);

                //返回userid给js
                if (message.equals("userid")) {
                    // A null context makes getPhoneState and getAndroidId catch their exceptions
                    // and return "", so this ID comes from the serial and UUID parts.
                    String userid = SdkHelper.this.buildDeviceId(null);
                    // The reply is the literal "userid" immediately followed by the hex ID with no
                    // separator; a second message follows it.
                    SdkHelper.this.bridge.callExternalInterface("sendToJS", "userid" + userid);
                    SdkHelper.this.bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }

                //播放激励视频广告
                if (message.indexOf("rewardAd") != -1) {
                    // indexOf matches the key anywhere in the message; for example, "rewardAd7"
                    // strips to "7".
                    String sid = message.replace("rewardAd", "");
                    instance.initSession();
                    return;
                }

                if (message.indexOf("a1148") != -1) {
                    String sid = message.replace("a1148", "");
                    instance.initSession();
                    return;
                }

                if (message.equals("showFullVideo")) {
                    instance.initSession();
                    return;
                }

                //打开自定义原生广告
                if (message.equals("openCustomAd")) {
                    return;
                }

                //关闭自定义原生广告
                if (message.equals("closeCustomAd")) {
                    return;
                }

                //展示Banner2
                if (message.indexOf("openBanner2") != -1) {
                    // This test must stay before the openBanner one, because a message containing
                    // "openBanner2" also contains "openBanner" and would otherwise take that
                    // branch.
                    String sid = message.replace("openBanner2", "");
                    instance.initSession();
                    return;
                }

                //展示Banner
                if (message.indexOf("openBanner") != -1) {
                    String sid = message.replace("openBanner", "");
                    instance.initSession();
                    return;
                }

                //隐藏Banner
                if (message.equals("closeBanner")) {
                    instance.initSession();
                    return;
                }

                //展示插屏广告
                if (message.equals("openInterAd")) {
                    instance.initSession();
                    return;
                }

                if (message.equals("openInterAd2")) {
                    // Calls the static onInterstitialShown through instance, where the other show
                    // messages call initSession.
                    instance.onInterstitialShown();
                    return;
                }

                if (message.equals("showFullVideo2")) {
                    instance.initSession();
                    return;
                }

                if (message.equals("rewardLoad")) {
                    // AdManager.init runs on each of the three calls, but sessionId is seeded only
                    // on the first call that finds it null.
                    instance.initSession();
                    instance.initSession();
                    instance.initSession();
                    return;
                }

                if (message.indexOf("copy") != -1) {
                    String sid = message.replace("copy", "");
                    return;
                }

                if (message.equals("moreBtn")) {
                    Log.e(logTag, "--oq3ccq25182");
                    return;
                }

                //隐私政策
                if (message.equals("privacy")) {
                    Log.e(logTag, "--showClDialog");
                    return;
                }

                //解析游戏信息
                if (message.indexOf("setGameInfo:") != -1) {
                    // Strips the prefix and parses the rest as JSON. Malformed text is printed and
                    // the message still counts as handled.
                    String sid = message.replace("setGameInfo:", "");
                    try {
                        JSONObject json = new JSONObject(sid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        });

        // State notifications from the engine are accepted and ignored.
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
            }
        });

        // Engine errors and JS errors are only logged.
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onError: " + message);
            }
        });

        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Runs the whole close chain through refreshAd, logs for feed ads, then notifies AdManager
     * that a reward is ready.
     */
    public static void closeAd(boolean isFeedAd, boolean immediately){
        refreshAd(isFeedAd);
        if(isFeedAd){
            logFeedAd();
        }

        AdManager.getInstance().onRewardReady();
    }

    /**
     * Runs the throttled close chain, then reports an ad state change to AdManager.
     */
    public static void refreshAd(boolean loadIfNeeded){
        dispatchCloseAd();

        AdManager.getInstance().onAdStateChanged(true);
    }

    public static void resetAdState(boolean loadIfNeeded) {
        onAdLoaded();
    }

    public static void refreshAdState(boolean loadIfNeeded){
        resetAdState(loadIfNeeded);
    }

    /**
     * onAdState always runs; onAdReady runs only when both flags are true.
     */
    public static void handleAdFlag(boolean enabled, boolean matched) {
        onAdState(enabled);
        if(enabled){
            if(matched){
                onAdReady();
            }
        }
    }

    public static void onRewardClosed(String event){

    }

    public static void onAdReady() {}

    public static void onAdLoaded() {
    }

    public static void onAdState(boolean enabled) {}

    public static void onInterstitialShown() {
    }

    /**
     * Last step of the throttle chain; it reaches onRewardClosed, handleAdFlag(true,true) and
     * onInterstitialShown, all of which have empty bodies here.
     */
    public static void showInterstitialChain(){
        onRewardClosed(null);
        handleAdFlag(true,true);
        onInterstitialShown();
    }

    public static void dispatchCloseAd(){
        dispatchCloseAdOnce();
    }

    public static void dispatchCloseAdOnce(){
        throttleCloseAd();
    }

    // 3秒内再次调用时才通知js关闭广告
    public static void throttleCloseAd(){
        long now = System.currentTimeMillis();
        boolean elapsed = 0==lastCloseTime ||now-lastCloseTime>3000;
        if(elapsed){
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        // The next method reads the lastCloseTime just written. On a first call it therefore sees
        // about 0 ms elapsed and sends "adClose" straight away.
        throttleCloseAdAndRefresh();
    }

    public static void throttleCloseAdAndRefresh(){
        long now = System.currentTimeMillis();
        boolean elapsed = 0==lastCloseTime ||now-lastCloseTime>3000;
        if(elapsed){
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        AdManager.getInstance().onAdStateChanged(true);

        refreshRewardAd();
    }

    public static void refreshRewardAd(){
        throttleRewardAd(null);
        AdManager.getInstance().onAdStateChanged(true);
    }

    /**
     * Applies the same 3000 ms rule to the separate lastRewardTime, so the close and reward
     * windows do not affect each other.
     */
    public static void throttleRewardAd(String adLocation){
        long now = System.currentTimeMillis();
        boolean elapsed = 0==lastRewardTime ||now-lastRewardTime>3000;
        if(elapsed){
            lastRewardTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        showInterstitialChain();
    }

    public static void logEvent(String eventKey, int eventValue) {
        new HashMap<String, String>();
    }

    public static void logFeedAd(){
        Log.i(logTag, "展示feed广告---->");
    }

    /**
     * Runs onSaveState, which itself runs onNewIntent, before its own appends. One call can add
     * userId up to 15 times.
     */
    public void onConfigChanged(Configuration config) {
        onSaveState(null);

        if (this.sessionId != null) this.sessionId += this.userId;
        if (this.userId != null) this.sessionId += this.userId;
        if (this.channel != null) this.sessionId += this.userId;
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }

    /**
     * initSession runs before the handlers are registered, so AdManager and sessionId are ready
     * before JS messages arrive; bridge must already be set.
     */
    protected void onCreateSession(Bundle saveInstanceBundle) {
        this.initSession();
        // register handlers for messages from javascript
        this.registerNativeHandlers();

        onLoginSuccess();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The two append methods plus the appends below can add userId up to nine times; the intent is
     * not read.
     */
    protected void onNewIntent(Intent intent) {
        this.appendIntentState();
        this.appendExtraIntentState();

        if (this.sessionId != null) this.sessionId += this.userId;
        if (this.userId != null) this.sessionId += this.userId;
        if (this.channel != null) this.sessionId += this.userId;
    }

    /**
     * Runs onNewIntent first, so one call can add userId up to 12 times.
     */
    public void onSaveState(Bundle outState) {
        this.onNewIntent(null);

        if (this.sessionId != null) this.sessionId += this.userId;
        if (this.userId != null) this.sessionId += this.userId;
        if (this.channel != null) this.sessionId += this.userId;
    }

    /**
     * Creates the singleton on first use and runs initSession on it; later calls return the same
     * object.
     */
    public static SdkHelper getInstance(){
        if(instance==null){
            instance = new SdkHelper();
            instance.initSession();
        }
        return instance;
    }

    /**
     * Initialises AdManager on every call but seeds sessionId only while it is null, so repeated
     * calls keep the string built up so far.
     */
    public void initSession(){
        AdManager.getInstance().init();

        if (this.sessionId == null) {
            this.sessionId = new String(logTag+"3");
        }
    }

    public static void applyFlag(boolean flag) {
    }

    public void init() {
    }
}
