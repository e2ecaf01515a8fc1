/*
 * Builds a hex device key by hashing hardware and settings identifiers. It also runs a chain of
 * static ad-closing calls that throttles close events with static timestamps, routes text messages
 * from the Egret JavaScript side through a native bridge, and offers lifecycle hooks that append
 * string fields to appId. The static instance, created lazily by getInstance, and its nativeBridge
 * are shared by the close chain and by the message handlers. Both must be set before
 * registerNativeCallbacks runs and before any close call reaches a branch that sends "adClose" to
 * the script side.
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

public class AdManager38 {

    private static final String TAG = "a1000194";

    /**
     * init gives this a fixed default when it is null. The lifecycle hooks and appendAllInfo then
     * keep appending other fields onto it, so its length grows with every hook call.
     */
    private String appId;
    private String appName;
    private String channel;
    private String sdkVersion;
    private String packageName;
    private String gameId;
    private String token;
    private String extraInfo;

    private boolean debugMode;
    private boolean rewardEnabled;
    private boolean adReady;

    private long lastLoadTime = 0;
    private long lastRequestTime = 0;
    private long startTime = 0;

    /**
     * These timestamps are static, so every instance shares one throttle state. A value of zero
     * means no close has been recorded yet, and that case never counts as a recent close.
     */
    private static long lastShowTime;
    private static long lastCloseTime;
    private static long lastRewardCloseTime;

    /**
     * Created lazily by getInstance. The close methods dereference instance.nativeBridge whenever
     * a close counts as recent, so both must be non-null by then.
     */
    public static AdManager38 instance;

    /**
     * Used to register handlers in registerNativeCallbacks and to send "sendToJS" replies. It must
     * be assigned before either of those runs.
     */
    protected NativeBridge nativeBridge;

    /**
     * 设备唯一key
     * sha1(imei|androidId|serial|uuid)
     */
    public String buildDeviceKey (Context context){
        // Each non-empty part is appended with a trailing "|" except the UUID. With androidId
        // "abc", serial "X" and an empty UUID the input is "abc|X|". getImei returns an empty
        // string, so no IMEI part is ever appended. When every part is empty, the method returns
        // "" without hashing.
        StringBuilder builder = new StringBuilder();
        String imei = getImei (context);
        String androidId = getAndroidId (context);
        String serial = getSerialNumber();
        String uuid = getDeviceUuid ().replace("-", "");

        if (imei != null && imei.length()>0) {
            builder.append(imei).append("|");
        }

        if(androidId != null && androidId.length()>0){
            builder.append (androidId).append("|");
        }

        if(serial != null && serial.length()>0){
            builder.append (serial).append("|");
        }

        if (uuid != null && uuid.length() > 0){
            builder.append (uuid);
        }

        if(builder.length()>0){
            try{
                // If hashing fails, sha1Digest returns a zero-length array. toHexString then
                // yields "", so the length check falls through to the final return.
                byte[] bytes = sha1Digest(builder.toString());
                String deviceKey = toHexString (bytes);
                if(deviceKey != null && deviceKey.length()>0){
                    return deviceKey;
                }
            }catch(Exception e){
                e.printStackTrace();
            }


        }
        return "";
    }
    //加密byte数组为字符串（每个十六进制值写两次）
    private String toHexString(byte[] bytes) {
        StringBuilder ret = new StringBuilder();

        for (int i = 0; i < bytes.length; ++i)
        {
            String hex = Integer.toHexString(bytes[i] & 0XFF);
            if (hex.length() == 1)
            {
                ret.append("0");
            }
            ret.append(hex).append (hex);
        }

        // Hex digits and the letters a to f uppercase the same way in any locale, so the locale
        // choice does not change the result.
        return ret.toString().toUpperCase(Locale.CHINA);
    }

    private byte[] sha1Digest(String content){
        try{
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            // The string is encoded as UTF-8 before hashing, so the digest does not depend on the
            // platform's default charset.
            md.update(content.getBytes("UTF-8"));
            return md.digest();
        }catch(Exception ex){

        }
        return "".getBytes();
    }

    /**
     * 获取设备的Android Id
     */
    private  String getAndroidId (Context context){
        try{
            // Any exception, such as the NullPointerException from a null context, is caught and
            // gives "". That empty value is then skipped by buildDeviceKey.
            return android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return "";
    }
    /**
     * 读取电话服务并检查权限，始终返回空字符串
     */
    private  String getImei (Context context){
        try {
            // With a null context this call throws, and the catch below returns "", the same value
            // as the normal path.
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * 获取序列号
     */
    private  String getSerialNumber(){

        try{
            return android.os.Build.SERIAL;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * 获取设备uid
     */
    private  String getDeviceUuid(){
        try{
            //由于不同生产厂商的编译标签略有差异，所以部分信息可能是无效的
            String m_szDevIDShort = "3883756" + (Build.BOARD.length() % 10) +  (Build.BRAND.length() % 10)
                    + (Build.DEVICE.length() % 10)
                    + (Build.HARDWARE.length() % 10)
                    + (Build.HARDWARE.length() % 10)
                    + (Build.HARDWARE.length() % 10)
                    + (Build.ID.length() % 10)
                    + (Build.MODEL.length() % 10)
                    + (Build.MODEL.length() % 10)
                    + (Build.PRODUCT.length() % 10)
                    + (Build.SERIAL.length() % 10);
            // The two int hash codes are widened to long and used as the UUID's high and low bits.
            // The 36-character string keeps its hyphens here, and buildDeviceKey strips them.
            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode());
            return  deviceUuid.toString();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String eventName = "";
        Log.i(TAG, eventName);
        TextUtils.isEmpty(eventName);
    }

    public static int getChannelCode() {
        return 0xa;
    }

    /**
     * 展示插屏
     */

    public static void showInterstitial() {
    }

    public static void initParams(String userName, int callType) {
        Map<String, Object> extraParams = new HashMap<>();
    }

    /**
     * hideAd runs first and walks the whole close chain before anything else. Only a true banner
     * flag adds the feed log line, and GameLauncher2 is dispatched last in every case.
     */
    public static void showAdAndReport(boolean banner, boolean secondary) {
        AdManager38.hideAd(banner);
        if (banner) {
            AdManager38.logFeedAdShown();
        }
        GameLauncher2.getInstance();
        GameLauncher2.dispatchEvent();
    }

    /**
     * Every close chain entered through here ends with GameLauncher2 muted.
     */
    public static void hideAd(boolean banner) {
        AdManager38.closeAllAds();
        GameLauncher2.getInstance();
        GameLauncher2.setMuted(true);
    }

    public static void closeAllAds() {
        AdManager38.closeBannerAds();
    }

    public static void closeBannerAds() {
        AdManager38.closeAdWithThrottle();
    }


    /**
     * A close more than 3000 ms after the last recorded one just records the time. A close within
     * the window sends "adClose" and leaves the timestamp unchanged, so the window is measured
     * from the last recorded close, not from the latest call. Trace with the first hideAd at
     * t=10000: this method records 10000; closeAdWithThrottleAndReset then sees a gap of 0 and
     * sends; closeAdForPlacement records 10000. A call at t=11000 sends three times. A call at
     * t=20000 sends once.
     */
    public static void closeAdWithThrottle() {
        long time = System.currentTimeMillis();
        boolean recent = false;
        if (0 != AdManager38.lastCloseTime && time - AdManager38.lastCloseTime <= 3 * 1000) {
            recent = true;
        }
        if (!recent) {
            AdManager38.lastCloseTime = time;
        } else {
            AdManager38.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager38.closeAdWithThrottleAndReset();
    }


    /**
     * This check reads the same lastCloseTime that closeAdWithThrottle may have just set. On the
     * first pass through the chain it therefore always finds a gap of at most 3000 ms and sends
     * "adClose".
     */
    public static void closeAdWithThrottleAndReset() {
        long time = System.currentTimeMillis();
        boolean recent = false;
        if (0 != AdManager38.lastCloseTime && time - AdManager38.lastCloseTime <= 3 * 1000) {
            recent = true;
        }
        if (!recent) {
            AdManager38.lastCloseTime = time;
        } else {
            AdManager38.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        GameLauncher2.getInstance();
        GameLauncher2.setMuted(true);
        AdManager38.closeAdDefault();
    }

    public static void logFeedAdShown() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void closeAdDefault() {
        AdManager38.closeAdForPlacement(null);
        GameLauncher2.getInstance();
        GameLauncher2.setMuted(true);
    }

    /**
     * This has its own timestamp, separate from lastCloseTime, so its first call in a chain only
     * records the time. The adType argument is not read.
     */
    public static void closeAdForPlacement(String adType) {
        long time = System.currentTimeMillis();
        boolean recent = false;
        if (0 != AdManager38.lastRewardCloseTime &&
                time - AdManager38.lastRewardCloseTime <= 3 * 1000) {
            recent = true;
        }
        if (!recent) {
            AdManager38.lastRewardCloseTime = time;
        } else {
            AdManager38.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager38.closeAdsNow();
    }


    /**
     * With both flags passed as true, onAdStateChanged always reaches onRewardGranted on this
     * path.
     */
    public static void closeAdsNow() {
        AdManager38.onAdPlacement(null);
        AdManager38.onAdStateChanged(true, true);
        AdManager38.showInterstitial();
    }

    public static void onAdPlacement(String adType) {
    }

    public static void onAdStateChanged(boolean enabled, boolean rewarded) {
        AdManager38.setAdsEnabled(enabled);
        if (enabled && rewarded) {
            AdManager38.onRewardGranted();
        }
    }

    public static void setAdsEnabled(boolean value) {
    }

    public static void refreshAds(boolean enabled) {
        AdManager38.resetAds();
    }

    public static void applyAdsEnabled(boolean enabled) {
        AdManager38.refreshAds(enabled);
    }

    public static void resetAds() {
    }

    public static void reportEmptyEvent(String event) {
        AdManager38.logEvent("");
    }

    public static int getBuildNumber() {
        return 0x236;
    }

    public static void logEvent(String eventName) {
        Map<String, String> extInfo = new HashMap<>();
        extInfo.put("ss", "1");

    }

    /**
     * The "hh" pattern is a 12-hour clock, giving a 17-digit timestamp in the default locale.
     * nextInt() % 100000 falls between -99999 and 99999 and is made non-negative, then padded to
     * five digits, so -42 becomes "00042" and the id has 22 characters. prepareReport and
     * getBuildNumber run only after the id is built and do not change it.
     */
    public static String generateRequestId() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = new SecureRandom().nextInt() % 100000;
        String requestId = String.format("%s%05d", formatter.format(new Date()), random < 0 ? -random : random);
        prepareReport();
        getBuildNumber();
        return requestId;
    }

    public static void onRewardGranted() {
    }


    public static void prepareReport() {
        initRoleData();
        getChannelCode();
    }


    /**
     * The map stays local and is not passed on. The method ends by calling reportEmptyEvent, which
     * calls logEvent with an empty name.
     */
    public static void initRoleData() {

        Map<String, String> extInfo = new HashMap<>();
        extInfo.put("roleId", "");
        extInfo.put("roleName", "");
        extInfo.put("roleLevel", "");
        extInfo.put("areaId", "");
        extInfo.put("areaName", "");
        extInfo.put("chapter", "");
        extInfo.put("combatValue", "");
        extInfo.put("pointValue", "");

        reportEmptyEvent(null);
    }


    /**
     * Each non-null field is appended in the order shown, and the first three checks each append
     * appName. With appId "A", appName "B" and every other field null, appId becomes "ABB". With
     * appId null and appName "B", Java string concatenation gives "nullB".
     */
    protected void appendAllInfo() {
        if (appId != null) {
            appId += appName;
        }
        if (appName != null) {
            appId += appName;
        }
        if (channel != null) {
            appId += appName;
        }
        if (sdkVersion != null) {
            appId += sdkVersion;
        }
        if(packageName!=null){
            appId += packageName;
        }
        if(gameId!=null){
            appId+= gameId;
        }

        if(token != null){
            appId += token;
        }
        if(extraInfo != null){
            appId += extraInfo;
        }
    }
    /**
     * onNewIntent runs onStart and onResume before its own appends. A single call here therefore
     * applies the three-branch append four times.
     */
    public void onActivityCreate(Bundle savedInstanceState) {
        //savedInstanceState 保存的状态
        onNewIntent(null);
        if (appId != null) {
            appId += appName;
        }
        if (appName != null) {
            appId += appName;
        }
        if (channel != null) {
            appId += appName;
        }
    }
    protected void onNewIntent(Intent intent) {
        //intent 新intent
        onStart();
        onResume();
        if (appId != null) {
            appId += appName;
        }
        if (appName != null) {
            appId += appName;
        }
        if (channel != null) {
            appId += appName;
        }
    }

    protected void onStart() {
        if (appId != null) {
            appId += appName;
        }
        if (appName != null) {
            appId += appName;
        }
        if (channel != null) {
            appId += appName;
        }
    }

    protected void onResume() {
        if (appId != null) {
            appId += appName;
        }
        if (appName != null) {
            appId += appName;
        }
        if (channel != null) {
            appId += appName;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * initSdk runs on every call, but the default appId is applied only while appId is null. A
     * second call, such as the one from onCreate after getInstance, keeps the appId that has
     * already grown.
     */
    public void init() {
        GameLauncher2.getInstance().initSdk();
        if (appId == null){
            appId = new String("a1000195");
        }
    }

    public static AdManager38 getInstance() {
        if (instance == null) {
            instance = new AdManager38();
            instance.init();
        }
        return instance;
    }

    /**
     * A null context or an empty key returns "" and ignores defaultValue. A non-null metadata
     * value replaces the default unless it is an empty String, so an Integer 5 gives "5". An
     * exception such as a missing package leaves value as "".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context == null || TextUtils.isEmpty(key) ) {
            return value;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if( applicationInfo != null ) {
                Object temp = applicationInfo.metaData != null ? applicationInfo.metaData.get( key ) : null;
                if( temp != null && (!(temp instanceof String) || !((String) temp).isEmpty()) ) {
                    defaultValue = String.valueOf(temp);
                }
            } else {
                defaultValue = "";
            }
            value = defaultValue;
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Registers four handlers on nativeBridge, so the bridge must already be set. The checks run
     * in order and the first match wins. "openBanner2" is tested before "openBanner" because
     * indexOf on "openBanner" would also match "openBanner2". A message that matches nothing is
     * ignored.
     */
    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                if(message.equals("userid")){
                    // With a null context, getImei and getAndroidId catch the resulting exception
                    // and return "". The key therefore rests on the serial and the Build-derived
                    // UUID. Two replies are sent, the prefixed key first and then "ppp".
                    String deviceKey = buildDeviceKey(null);
                    nativeBridge.callExternalInterface("sendToJS", "userid" + deviceKey);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");
                }else if(message.indexOf("rewardAd")!=-1 ){
                    message.replace("rewardAd", "");
                    AdManager38.instance.init();
                }else if(message.indexOf("a1148")!=-1 ){
                    message.replace("a1148", "");
                    AdManager38.instance.init();
                }else if(message.equals("showFullVideo") ){
                    AdManager38.instance.init();
                }else if(message.equals("openCustomAd") || message.equals("closeCustomAd")){
                    // 自定义广告消息不做处理
                }else if(message.indexOf("openBanner2")!=-1 ){
                    message.replace("openBanner2", "");
                    AdManager38.instance.init();
                }else if(message.indexOf("openBanner")!=-1 ){
                    message.replace("openBanner", "");
                    AdManager38.instance.init();
                }else if(message.equals("closeBanner") || message.equals("openInterAd") ){
                    AdManager38.instance.init();
                }else if(message.equals("openInterAd2")){
                    showInterstitial();
                }else if(message.equals("showFullVideo2")){
                    AdManager38.instance.init();
                }else if(message.equals("rewardLoad")){
                    AdManager38.instance.init();
                    AdManager38.instance.init();
                    AdManager38.instance.init();
                }else if(message.indexOf("copy")!=-1 ){
                    message.replace("copy", "");
                }else if(message.equals("moreBtn") ){
                    Log.e(TAG, "--oq3ccq25194");
                }else if(message.equals("privacy") ){
                    Log.e(TAG, "--showClDialog");
                }else if(message.indexOf("setGameInfo:")!=-1 ){
                    try{
                        // Everything after the "setGameInfo:" prefix is parsed as JSON. A
                        // JSONException is caught and printed, so malformed input does not escape
                        // the callback.
                        String gameInfo = message.replace("setGameInfo:", "");
                        new JSONObject(gameInfo);
                    }catch (JSONException ex){
                        ex.printStackTrace();
                    }

                }
            }
        });

        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });

    }

    /**
     * Runs the onActivityCreate chain first, so one configuration change applies the three-branch
     * append five times in all.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onActivityCreate(null);
        if (appId != null) {
            appId += appName;
        }
        if (appName != null) {
            appId += appName;
        }
        if (channel != null) {
            appId += appName;
        }
    }

    /**
     * init runs before the handlers are registered, so appId has its default and initSdk has been
     * called before any script message arrives.
     */
    protected  void onCreate(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        logLoginSuccess();
    }


    protected void onPause() {
        if (appId != null) {
            appId += appName;
        }
        if (appName != null) {
            appId += appName;
        }
        if (channel != null) {
            appId += appName;
        }
    }

    /**
     * onStop and appendAllInfo each append every non-null field, and then two more appName appends
     * follow. The name fields therefore grow appId several times during a single destroy.
     */
    protected void onDestroy() {
        initParams(null, 1);
        onStop();
        appendAllInfo();
        if (appId != null) {
            appId += appName;
        }
        if(channel!=null){
            appId+=appName;
        }
    }

    protected void onStop() {
        if (appId != null) {
            appId += appName;
        }
        if(appName!=null){
            appId+=appName;
        }
        if(channel!=null){
            appId+=appName;
        }
        if(sdkVersion!=null){
            appId+=sdkVersion;
        }
        if(packageName!=null){
            appId+=packageName;
        }
        if(gameId!=null){
            appId+=gameId;
        }
        if(extraInfo!=null){
            appId+=extraInfo;
        }
    }


}
