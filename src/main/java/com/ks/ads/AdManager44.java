/*
 * Connects an Egret native player's JavaScript messages to ad calls in AdBridge9, and builds a
 * hashed device identifier for the page. registerNativeCallbacks installs a "sendToNative" handler
 * that answers "userid" with a SHA-1 hex id and sends most ad messages to initialize. The static
 * close methods form one chain: closeAd, finishAd, closeAdChain, closeAdStep, notifyAdClose,
 * notifyAdCloseAndRefresh, notifyAdDone, throttleAdClose, onAdComplete, loadAndShow. Three of
 * these methods keep static timestamps and send "adClose" to JS on a repeat call within three
 * seconds. The lifecycle hooks append identifier fields to info, and any path that reaches
 * instance.player needs instance and player to be set first.
 */
package com.ks.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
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

public class AdManager44 {
    /**
     * Set only by getInstance; the static adClose paths dereference it, so it must exist before
     * any close chain runs.
     */
    public static AdManager44 instance;
    /**
     * Egret player used both to register native handlers and to push "sendToJS" messages; it must
     * be non-null before registerNativeCallbacks or any throttled close call.
     */
    protected NativeBridge player;
    private static final String TAG = "a100064";

    private boolean loaded;
    private boolean ready;
    private boolean enabled;

    //拼接到 info 的一些参数
    private String deviceId, version, channel,sign,info,token,platform,userId;

    private long pauseTime = 0 ,resumeTime = 0,elapsedTime = 0;

    public static int getSdkCode() {
        return 10;
    }

    /**
     * Writes each byte as two uppercase hex digits, so a 20-byte SHA-1 digest becomes 40
     * characters. For example, byte -1 masks to 0xFF and gives "FF", and byte 10 gives "a", which
     * is padded to "0A".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    private String getDeviceUuid() {
        String serial = null;

        try {

            // Appends one digit per Build field length mod 10 (eleven digits) to a fixed prefix,
            // so a BOARD of length 7 adds "7". The string's hash fills the UUID's high half and
            // the serial's hash fills the low half.
            String m_szDevIDShort = "3883756" + Build.BOARD.length() % 10 +
                    Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;
            serial = Build.SERIAL;
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" when the resolver lookup throws, including when context is null, as it is when
     * registerNativeCallbacks calls buildDeviceId.
     */
    private String getAndroidId(Context context) {
        try {
            return android.provider.Settings.Secure.getString(
                    context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" on every path, so buildDeviceId never adds a phone segment.
     */
    private String getPhoneInfo(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            int permissionCheck = ContextCompat.checkSelfPermission(null,
                    android.Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns an empty array if the digest or the encoding fails, which makes bytesToHex return ""
     * and buildDeviceId fall back to "".
     */
    private byte[] sha1(String data) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.reset();
            sha1.reset();
            sha1.update(data.getBytes("UTF-8"));
            return sha1.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * The role map stays local; the only effect outside the method is sendEmptyEvent(null), which
     * ends in recordEvent.
     */
    public static void resetRoleInfo() {
        Map<String, Object> roleInfo = new HashMap<>();

        roleInfo.put("roleId", "");
        roleInfo.put("roleName","");
        roleInfo.put("roleLevel","");

        roleInfo.put("areaId","");
        roleInfo.put("areaName","");

        roleInfo.put("chapter", "");
        roleInfo.put("combatValue","");
        roleInfo.put("pointValue","");
        AdManager44.sendEmptyEvent(null);
    }

    public static void closeAdChain() {

        closeAdStep();

    }

    /**
     * finishAd(refresh) runs the whole close chain first; the feed log and the AdBridge9 preload
     * come afterwards, and isReward is not read.
     */
    public static void closeAd(boolean refresh, boolean isReward) {

        finishAd(refresh);

        if (refresh){
            logFeedAd();
        }

        AdBridge9.getInstance().preloadAd();
    }

    public static void refreshAd(boolean isRefresher){
        prepareAd(isRefresher);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * onNewIntent runs onStartInternal and onRestartInternal, so one onCreate call can append
     * deviceId up to nine times in total. When info is null but deviceId is set, += produces the
     * text "null" followed by deviceId.
     */
    public void onCreate(Bundle savedInstanceState) {

        onNewIntent(null);

        if  (info != null){
            info += deviceId;
        }

        if  (deviceId != null){
            info += deviceId;
        }

        if  (channel != null){
            info += deviceId;
        }

    }

    protected void onNewIntent(Intent intent) {

        onStartInternal();
        onRestartInternal();

        if  (info != null){
            info += deviceId;
        }

        if  (deviceId != null){
            info += deviceId;
        }

        if  (channel != null){
            info += deviceId;
        }
    }

    protected void onStartInternal(){

        if  (info != null){
            info += deviceId;
        }

        if  (deviceId != null){
            info += deviceId;
        }

        if  (channel != null){
            info += deviceId;
        }
    }

    protected void onRestartInternal(){

        if  (info != null){
            info += deviceId;
        }

        if  (deviceId != null){
            info += deviceId;
        }

        if  (channel != null){
            info += deviceId;
        }
    }

    /**
     * Re-runs the whole onCreate chain before appending again, so each configuration change makes
     * info longer.
     */
    public void onConfigurationChanged(Configuration config) {

        onCreate(null);

        if  (info != null){
            info += deviceId;
        }

        if  (deviceId != null){
            info += deviceId;
        }

        if  (channel != null){
            info += deviceId;
        }

    }

    protected void onStart() {

        if  (info != null){
            info += deviceId;
        }

        if  (deviceId != null){
            info += deviceId;
        }

        if  (channel != null){
            info += deviceId;
        }
    }

    /**
     * Runs onStop and then onPause, each of which appends several fields, before this method's own
     * appends.
     */
    protected void onDestroy() {

        recordParam(null,1);
        onStop();
        onPause();

        if  (info != null){
            info += deviceId;
        }

        if  (channel != null){
            info += deviceId;
        }

    }

    /**
     * Unlike onStop, this also appends token when it is set.
     */
    protected void onPause() {
        if  (info != null){
            info += deviceId;
        }

        if  (deviceId != null){
            info += deviceId;
        }

        if  (channel != null){
            info += deviceId;
        }

        if  (userId != null){
            info += userId;
        }

        if  (platform != null){
            info += platform;
        }

        if  (version != null){
            info += version;
        }

        if  (token != null){
            info += token;
        }

        if  (sign != null){
            info += sign;
        }
    }

    protected void onStop() {

        if  (info != null){
            info += deviceId;
        }

        if  (deviceId != null){
            info += deviceId;
        }

        if  (channel != null){
            info += deviceId;
        }

        if  (userId != null){
            info += userId;
        }

        if  (platform != null){
            info += platform;
        }

        if  (version != null){
            info += version;
        }

        if  (sign != null){
            info += sign;
        }

    }

    /**
     * Joins the non-empty segments with "|", and uuid comes last with no trailing separator. With
     * android id "abc", serial "XYZ" and a 32-character uuid, the input is "abc|XYZ|<uuid>" and
     * the result is 40 uppercase hex characters. With a null context only the serial and uuid
     * contribute, and with no segments the result is "".
     */
    public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneInfo = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        // Removing the hyphens leaves the 32 hex digits of the UUID.
        String uuid = getDeviceUuid().replace("-", "");

        if (phoneInfo != null && phoneInfo.length() > 0) {
            sb.append(phoneInfo);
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
        if (sb.length() > 0) {
            try {
                byte[] sha1 = sha1(sb.toString());
                String sha1Hex = bytesToHex(sha1);
                if (sha1Hex != null && sha1Hex.length() > 0) {
                    return sha1Hex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * initialize runs before registration so that AdBridge9 and info are ready when the first JS
     * message arrives.
     */
    protected void onAppCreate(Bundle savedInstanceState) {

        initialize();
        AdManager44.this.registerNativeCallbacks();

        AdManager44.this.onLoginSuccess();
    }

    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        String productName = "";
        TextUtils.isEmpty(productName);

    }

    public static void recordEvent(String name) {

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("ss","1");
    }


    public static void sendEmptyEvent(String name){
        recordEvent("");
    }

    public static void notifyStatus(boolean isSuccess) {

    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    /**
     * Handlers are keyed by interface name, and "sendToNative" carries every ad command from JS.
     */
    private void registerNativeCallbacks() {

        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // message is dereferenced at once, so a null message throws in this handler.
                Log.d(TAG, "Get message: " + message);

                if (message.equals("userid")){

                    // Passing null as the context makes the android id and phone lookups fail and
                    // return "", so only the serial and the Build-based uuid feed the hash.
                    String result = AdManager44.this.buildDeviceId(null);
                    // The reply is "userid" followed directly by the hash, with no separator, and
                    // "ppp" is sent right after it.
                    AdManager44.this.player.callExternalInterface("sendToJS", "userid"+result);
                    AdManager44.this.player.callExternalInterface("sendToJS", "ppp");
                }
                else if (message.indexOf("rewardAd") != -1){
                    message.replace("rewardAd","");
                    AdManager44.instance.initialize();
                }
                else if (message.indexOf("a1148") != -1){
                    message.replace("a1148","");
                    AdManager44.instance.initialize();
                }
                else if (message.equals("showFullVideo")){
                    AdManager44.instance.initialize();
                }
                else if (message.equals("openCustomAd") || message.equals("closeCustomAd")){
                    return;
                }
                else if (message.indexOf("openBanner2") != -1){
                    message.replace("openBanner2","");
                    AdManager44.instance.initialize();
                }
                else if (message.indexOf("openBanner") != -1){
                    message.replace("openBanner","");
                    AdManager44.instance.initialize();
                }
                else if (message.equals("closeBanner") || message.equals("openInterAd")){
                    AdManager44.instance.initialize();
                }
                else if (message.equals("openInterAd2")){
                    AdManager44.onInterAd();
                    return;
                }
                else if (message.equals("showFullVideo2")){
                    AdManager44.instance.initialize();
                }
                else if (message.equals("rewardLoad")){
                    AdManager44.instance.initialize();
                    AdManager44.instance.initialize();
                    AdManager44.instance.initialize();
                }
                else if (message.indexOf("copy") != -1){
                    String groupTxt = message.replace("copy","");

                    return;
                }
                else if (message.equals("moreBtn")){
                    Log.e(TAG, "--oq3ccq2564");

                    return;
                }
                else if (message.equals("privacy")){
                    Log.e(TAG, "--showClDialog");

                    return;
                }
                else if (message.indexOf("setGameInfo:") != -1){
                    try {
                        String jsonStr = message.replace("setGameInfo:","");
                        JSONObject roleObj = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        });
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

            }
        });

        // The engine's error channels are only logged, and "@onState" is accepted and ignored.
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);

            }
        });
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);

            }
        });
    }

    /**
     * AdBridge9 is initialized on every call, while info is assigned only while it is null.
     */
    public void initialize() {
        AdBridge9.getInstance().initialize();
        if  (info == null){
            info = new String("a100065");
        }
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * onAdEmpty runs only when both flags are true, which is the case when onAdComplete calls
     * this.
     */
    public static void loadAndShow(boolean isPlaying, boolean isPortrait) {
        
        notifyStatus(isPlaying);
        if (isPlaying){
            if (isPortrait){
                onAdEmpty();
            }
        }

    }

    /**
     * Throttle: the first call (lastCloseTime 0) only records the time. A call 1000 ms later sends
     * "adClose" without moving the stamp, so the window counts from the first call. A call 3001 ms
     * after the stamp records a new time.
     */
    public static void notifyAdCloseAndRefresh() {

        long currentTimeMillis = System.currentTimeMillis();

        // 三秒内重复调用时通知 JS 广告关闭
        if ((0 == lastCloseTime || currentTimeMillis - lastCloseTime > 3000)) {
            lastCloseTime = currentTimeMillis;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        AdBridge9.getInstance().setBannerVisible(true);

        notifyAdDone();
    }

    public static void prepareAd(boolean isPlaying) {
        
        onVideoStart();
    }

    public static void sendEmpty(String eventID) {
        
    }

    /**
     * This shares lastCloseTime with notifyAdCloseAndRefresh, which it calls next. After this
     * method records the time, the inner check sees a gap near 0 ms and sends "adClose".
     */
    public static void notifyAdClose() {

        long currentTimeMillis = System.currentTimeMillis();

        // 三秒内重复调用时通知 JS 广告关闭
        if ((0 == lastCloseTime || currentTimeMillis - lastCloseTime > 3000)) {
            lastCloseTime = currentTimeMillis;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        notifyAdCloseAndRefresh();
    }

    /**
     * isExit is not read; the close chain runs first and the banner is then made visible.
     */
    public static void finishAd(boolean isExit) {

        closeAdChain();

        AdBridge9.getInstance().setBannerVisible(true);
    }

    public static void onAdEmpty() {

    }

    public static void onVideoStart() {

    }

    public static void onInterAd() {

    }

    public static void closeAdStep() {
       
        notifyAdClose();
    }

    /**
     * The banner is set visible only after throttleAdClose and its onAdComplete chain return.
     */
    public static void notifyAdDone() {
        throttleAdClose(null);
        AdBridge9.getInstance().setBannerVisible(true);
    }

    public static void onAdEvent(String type) {

    }

    /**
     * Ends the close chain: loadAndShow(true, true) reaches onAdEmpty, and onInterAd follows.
     */
    public static void onAdComplete() {

        onAdEvent(null);

        loadAndShow(true,true);

        onInterAd();
    }

    public static void recordParam(String roleId, int idx){
        Map<String,Object> map = new HashMap<>();
    }

    /**
     * lastHandleTime throttles throttleAdClose, and lastCloseTime is shared by notifyAdClose and
     * notifyAdCloseAndRefresh; zero means never called.
     */
    private static long lastHandleTime,lastCloseTime,lastShowTime;
    /**
     * Creates and initializes the singleton on the first call only; later calls return the same
     * object.
     */
    public static  AdManager44 getInstance(){
        if (instance == null){
            instance = new AdManager44();
            instance.initialize();
        }
        return instance;
    }

    /**
     * Uses its own timestamp, so it throttles apart from the lastCloseTime pair, with the same
     * three-second window.
     */
    public static void throttleAdClose(String eventName) {

        long currentTimeMillis = System.currentTimeMillis();

        // 三秒内重复调用时通知 JS 广告关闭
        if ((0 == lastHandleTime || currentTimeMillis - lastHandleTime > 3000)) {
            lastHandleTime = currentTimeMillis;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        onAdComplete();
    }

    /**
     * Returns "" when context is null, key is empty or the lookup throws. A missing key or missing
     * meta-data gives defaultValue, an empty string value also falls back to defaultValue, and a
     * non-string such as the Integer 5 comes back as "5".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object object = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if (object != null) {
                        if (object instanceof String) {
                            if (!((String) object).isEmpty()) {
                                defaultValue = String.valueOf(object);
                            }
                        } else {
                            defaultValue = String.valueOf(object);
                        }
                    }
                } else {
                    defaultValue = "";
                }
                value = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    private String getSerial() {
        try {
            return android.os.Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns 17 timestamp digits followed by 5 random digits. hh is the 12-hour field, so morning
     * and afternoon hours share values.
     */
    public static String generateRequestId(){
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom gen = new SecureRandom();
        // nextInt() % 100000 lies in -99999..99999, and the sign flip maps it to 0..99999; %05d
        // then pads 42 to "00042".
        int pre = gen.nextInt() % 100000;
        int next = pre;
        if (pre < 0) {
            next = -pre;
        }
        String res = String.format("%s%05d", dataFormat.format(new Date()), next);
        // Each id also resets role info through clearRoleInfo, which ends in an empty recordEvent.
        AdManager44.clearRoleInfo();
        AdManager44.getBuildNumber();

        return res;
    }

    public static void clearRoleInfo() {
        AdManager44.resetRoleInfo();
        AdManager44.getSdkCode();
    }

}
