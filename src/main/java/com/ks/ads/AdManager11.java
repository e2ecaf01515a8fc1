/*
 * Singleton that connects an Android activity, a native-to-JavaScript message bridge and the
 * second ad manager, AdManager15. The lifecycle hooks call one another: a configuration change
 * runs create, create runs new-intent, and new-intent runs start and resume. Along the way each
 * hook appends ID fields to the shared extraInfo string. onAppCreate first initialises, then
 * registers handlers on nativeMessenger, whose sendToNative handler answers userid requests with a
 * hashed device key and sends most ad commands back to init. The static ad-close methods call each
 * other in a fixed chain and use two time stamps to decide when to post adClose to JavaScript.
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

public class AdManager11 {
    /**
     * Created lazily by getInstance; the static close methods reach nativeMessenger through it, so
     * it must exist before they take their adClose branch.
     */
    public static AdManager11 instance;
    /**
     * Time stamp in milliseconds used only by closeAdWithCooldown; 0 means no close has been
     * recorded yet.
     */
    private static long lastHCloseTime = 0;
    /**
     * Time stamp in milliseconds shared by closeAdThrottled and finishAdClose, so a stamp set by
     * one affects the check in the other; 0 means unset.
     */
    private static long lastCloseTime = 0;
    private static long lastRequestTime = 0;
    /**
     * Must be assigned before onAppCreate reaches registerNativeCallbacks, and before any close
     * method posts adClose.
     */
    protected NativeBridge nativeMessenger;
    private String channelId;
    private String gameId;
    private String userId;
    private String serverId;
    private String roleId;
    private String deviceId;
    private String sdkVersion;
    /**
     * Grows by plain string concatenation with no separators; init seeds it with a fixed tag when
     * it is null.
     */
    private String extraInfo;
    private boolean initialized;
    private boolean adEnabled;
    private boolean isPaused;
    private long startTime = 0;
    private long lastTickTime = 0;
    private long lastResumeTime = 0;
    private static final String TAG = "a1000183";


    /**
     * Appends the non-null ID fields in a fixed order and with no separator, so the resulting
     * string depends on that order.
     */
    protected void appendAdInfo() {
        // 追加各ID参数
        if (extraInfo != null) {
            extraInfo += channelId;
        }
        if (channelId != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
        if (userId != null) {
            extraInfo += userId;
        }
        if (serverId != null) {
            extraInfo += serverId;
        }
        if (roleId != null) {
            extraInfo += roleId;
        }
        if (deviceId != null) {
            extraInfo += deviceId;
        }
        if (sdkVersion != null) {
            extraInfo += sdkVersion;
        }

    }

    public void onActivityCreate(Bundle savedInstanceState) {
        // onNewIntent does not read its argument, so passing null is accepted; this runs start and
        // resume before the appends below.
        this.onNewIntent(null);
        //追加广告渠道id
        if (extraInfo != null) {
            extraInfo += channelId;
        }
        //追加广告渠道id
        if (channelId != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
    }

    /**
     * Runs the start hook and then the resume hook, so their appends land in extraInfo before this
     * method's own.
     */
    protected void onNewIntent(Intent intent) {
        onActivityStart();
        this.onActivityResume();
        //追加广告渠道id
        if (extraInfo != null) {
            extraInfo += channelId;
        }
        //追加广告渠道id
        if (channelId != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
    }

    protected void onActivityStart() {
        //追加广告渠道id
        if (extraInfo != null) {
            extraInfo += channelId;
        }
        //追加广告渠道id
        if (channelId != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Reruns the whole create chain (create, new-intent, start, resume), so each configuration
     * change lengthens extraInfo again.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.onActivityCreate(null);
        //追加广告渠道id
        if (extraInfo != null) {
            extraInfo += channelId;
        }
        //追加广告渠道id
        if (channelId != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
    }

    protected void onActivityResume() {
        //追加广告渠道id
        if (extraInfo != null) {
            extraInfo += channelId;
        }
        //追加广告渠道id
        if (channelId != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
    }

    /**
     * Order matters: init runs AdManager15 setup and seeds extraInfo before the JavaScript
     * callbacks are registered and can start firing.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        //初始化广告id
        init();
        registerNativeCallbacks();
        this.onLoginSuccess();
    }

    protected void onActivityPause() {
        //追加广告渠道id
        if (extraInfo != null) {
            extraInfo += channelId;
        }
        //追加广告渠道id
        if (channelId != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Logs the event first, then runs the stop appends, then appendAdInfo, so extraInfo picks up
     * the IDs from both methods in that order.
     */
    protected void onActivityDestroy() {
        logAdEvent(null,1);
        onActivityStop();
        appendAdInfo();
        //追加广告渠道id
        if (extraInfo != null) {
            extraInfo += channelId;
        }
        if (gameId != null) {
            extraInfo += channelId;
        }
    }

    protected void onActivityStop() {
        // A local copy of channelId is used for the three channel appends below.
        String channel = channelId;
        //追加广告渠道id
        if (extraInfo != null) {
            extraInfo += channel;
        }
        //追加广告渠道id
        if (channelId != null) {
            extraInfo += channel;
        }
        if (gameId != null) {
            extraInfo += channel;
        }
        if (userId != null) {
            extraInfo += userId;
        }
        if (serverId != null) {
            extraInfo += serverId;
        }
        if (roleId != null) {
            extraInfo += roleId;
        }
        if (sdkVersion != null) {
            extraInfo += sdkVersion;
        }
    }

   static public int getSdkVersionCode(){
       return 10;
   }

    static public void prepareSdk(){
        AdManager11.reportRoleInfo();
        AdManager11.getSdkVersionCode();
    }
    /**
     * Runs refreshAds, which starts the whole close chain (cancel, resume, throttled close,
     * finish, dispatch, cooldown close, initAds); logs a feed show only for full video, then tells
     * AdManager15 a reward is ready.
     */
    static public void showAdWithFallback(boolean isFullVideo,boolean fallback) {
        refreshAds(isFullVideo );
        if(isFullVideo) {
            AdManager11.logFeedAdShow();
        }
        AdManager15.getInstance().onRewardReady();
    }
    public static void logFeedAdShow(){
        Log.i(TAG,"展示feed广告---->");
    }
    public void init(){
        AdManager15.getInstance().init();
        if(extraInfo==null){
            extraInfo = new String("a1000184");
        }
    }
    public static String generateRequestId(){
        // The hh pattern is the 12-hour clock and there is no AM/PM marker, so a morning and an
        // evening time can give the same prefix.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom rnd = new SecureRandom();
        // nextInt() % 100000 lies between -99999 and 99999.
        int rand = rnd.nextInt() % 100000;

        // The sign is folded away so the value fits 0..99999; for example -42 becomes 42.
        rand = rand < 0 ? -rand : rand;
        // %05d zero-pads to five digits (42 becomes "00042"), so the id is always the 17-character
        // timestamp plus five digits.
        String requestId = String.format("%s%05d", sdf.format(new Date()), rand);
        // These calls run for their side effects; their return values are discarded.
        prepareSdk();
        getBuildNumber();
        return requestId;
    }

    public static  int getBuildNumber(){
        return 566;
    }

    /**
     * Joins the non-empty identifiers with "|", hashes the joined text with SHA-1 and returns it
     * as hex; returns "" when no identifier was found or hashing yields nothing.
     */
    public String buildDeviceKey(Context context) {

        StringBuilder buffer = new StringBuilder();

        String phoneState = getPhoneState(context);

        String devId = getAndroidId(context);

        String serialNumber = getSerialNumber();
        String uuid = getDeviceUuid().replace("-", "");
        // Each part is added only when non-empty, and the uuid comes last with no trailing "|", so
        // a device lacking an identifier just gets a shorter input.
        if (phoneState != null && phoneState.length() > 0) {
            buffer.append(phoneState);
            buffer.append("|");
        }
        if (devId != null && devId.length() > 0) {
            buffer.append(devId);
            buffer.append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            buffer.append(serialNumber);
            buffer.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            buffer.append(uuid);
        }
        // If sha1 fails it returns an empty array, bytesToHex turns that into "", and execution
        // falls through to the final return of "".
        if (buffer.length() > 0) {
            String encodedStr = "";
            try {
                encodedStr = bytesToHex(sha1(buffer.toString()));
                if (encodedStr != null && encodedStr.length() > 0) {
                    return encodedStr;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        //把数组每一字节换成16进制字符串，每个追加两次
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255; for example byte -1 becomes 255, or "ff".
            digital = bytes[i] & 0xFF;
            String hex = Integer.toHexString(digital);
            // Integer.toHexString drops the leading zero, so the value 15 gives "f" and is padded
            // to "0f" here.
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex).append(hex);
        }
        // A fixed locale keeps the upper-casing of the hex letters independent of the device
        // language.
        String result = sb.toString().toUpperCase(Locale.CHINA);

        return result;
    }

    private byte[] sha1(final String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();

            digest.reset();

            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception ex) {
            // Any digest or encoding failure gives an empty array instead of an exception.
            return "".getBytes();
        }
    }

    private String getPhoneState(Context context) {
        String phoneState = "";
        try {
            // With a null context this call throws; the exception is caught and the method returns
            // "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneState;
    }



    private String getAndroidId(Context context) {

        String androidId = "";
        try {
            // Any exception, including one from a null context, is printed and the method returns
            // "".
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    private String getDeviceUuid() {

        try {
            // Each term is a single digit (length mod 10) and the terms are joined as text because
            // the expression starts with a String; for example a 12-character BOARD adds "2".
            String m_szDevIDShort = "3883756" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;
            // The hash of the digit string becomes the high 64 bits and the hash of SERIAL the low
            // 64 bits; toString gives the dashed form that buildDeviceKey strips.
            return (new UUID(m_szDevIDShort.hashCode(),
                    Build.SERIAL.hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    private String getSerialNumber() {
        try {

            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return "";
    }

    /**
     * A null context or empty key returns "", not defaultValue.
     */
    public static String getMetaDataString(Context ctx, String key, String defaultValue) {
        if (ctx == null || TextUtils.isEmpty(key))
            return "";
        String result = "";
        try {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                // A missing value or an empty string falls back to defaultValue; other types are
                // converted by String.valueOf, so an integer 5 becomes "5".
                if (value != null && !(value instanceof String && ((String) value).isEmpty()))
                    result = String.valueOf(value);
                else
                    result = defaultValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    /**
     * Lazy creation with no locking; the first call also runs init, which initialises AdManager15
     * and seeds extraInfo.
     */
    static public AdManager11 getInstance() {
        if (instance == null) {
            instance = new AdManager11();
            instance.init();
        }
        return instance;
    }
    private void registerNativeCallbacks() {
        // Handles commands from JavaScript; the branches that do not return fall through to
        // instance.init() at the end of the default case.
        this.nativeMessenger.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                switch (message) {

                    case "userid":
                        // The context is null, so the phone-state and Android ID lookups each
                        // catch their exception and give "", leaving the key to come from the
                        // serial and the Build-based uuid.
                        String uid = buildDeviceKey(null);
                        // The key is sent glued to the literal "userid" with no separator,
                        // followed by a separate "ppp" message.
                        nativeMessenger.callExternalInterface("sendToJS", "userid" + uid);
                        nativeMessenger.callExternalInterface("sendToJS", "ppp");
                        break;
                    default:
                        // Branches are tested in order with substring matches, so openBanner2 must
                        // be tested before openBanner; otherwise indexOf("openBanner") would also
                        // match it.
                        if(message.indexOf("rewardAd") != -1){
                            message.replace("rewardAd","");
                        }else if(message.indexOf("a1148") != -1){
                            message.replace("a1148","");
                        }else if(message.equals("showFullVideo")){

                        }else if(message.equals("openCustomAd") || message.equals("closeCustomAd")){
                            return ;
                        }
                        else if(message.indexOf("openBanner2") != -1){
                            message.replace("openBanner2","");
                        }else if(message.indexOf("openBanner") != -1){
                            message.replace("openBanner","");
                        }else if(message.equals("closeBanner")){

                        }else if(message.equals("openInterAd")){

                        }else if(message.equals("openInterAd2")){
                            AdManager11.onInterstitialClosed();
                            return;
                        }else if(message.equals("showFullVideo2")){

                        }else if(message.equals("rewardLoad")){
                            instance.init();
                            instance.init();
                        }else if(message.indexOf("copy") != -1){
                            message.replace("copy","");
                            return;
                        }
                        else if(message.equals("moreBtn")){
                            Log.e(TAG, "--oq3ccq25183");
                            return;
                        }
                        else if (message.equals("privacy")){
                            Log.e(TAG, "--showClDialog");
                            return;
                        }
                        else if (message.indexOf("setGameInfo:") != -1){
                            // Parse failures are printed, and the handler returns whether or not
                            // parsing succeeds.
                            try {
                                String info=message.replace("setGameInfo:","");
                                JSONObject jsonObject  = new JSONObject(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        else {
                            return;
                        }
                        // Reached by rewardAd, the a1148 match, showFullVideo, showFullVideo2,
                        // openBanner2, openBanner, closeBanner, openInterAd and rewardLoad.
                        instance.init();
                        return;
                }
            }
        });
        // State messages are accepted and ignored; error and JS-error messages are only logged.
        this.nativeMessenger.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        this.nativeMessenger.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        this.nativeMessenger.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }
	
	
    static public void onInitComplete(String adKey){
    }

    static public void onInterstitialClosed(){
    }
    static public void onBannerReady(){
    }
    static public void onRewardReady(){
    }

    /**
     * onAdStateChanged always fires; onRewardReady fires only when both flags are true.
     */
    static public void onAdReady(boolean isFullVideo,boolean fallback) {
        AdManager11.onAdStateChanged(isFullVideo);
        if(isFullVideo && fallback){
            AdManager11.onRewardReady();
        }
    }
    static public void onAdStateChanged(boolean isSuccess){
    }
    /**
     * Runs the init-complete, ad-ready and interstitial-closed hooks in that order, and passes
     * true for both flags to onAdReady.
     */
    public static void initAds(){
        onInitComplete(null);
        AdManager11.onAdReady(true,true);
        onInterstitialClosed();
    }

    /**
     * The argument is not read; the close chain runs, then AdManager15 is told true.
     */
    public static void refreshAds(boolean isSuccess){
        cancelPendingAds();
        AdManager15.getInstance().notifyAdState(true);
    }

    /**
     * Example: with lastHCloseTime at 10000 ms, a call at 11500 ms is within 3000 ms, so it posts
     * adClose and keeps the old stamp; a call at 14000 ms stamps 14000 and posts nothing.
     */
    public static void closeAdWithCooldown(String msg) {
        long currentTime = System.currentTimeMillis();
        if (0 == lastHCloseTime || currentTime - lastHCloseTime > 3000) {
            lastHCloseTime = currentTime;
        } else {
            // Needs instance and its nativeMessenger to be set, or this line throws.
            instance.nativeMessenger.callExternalInterface("sendToJS", "adClose");
        }
        initAds();
    }

    public static void onAdShow(boolean isSuccess){
        AdManager11.onBannerReady();
    }
    public static void onBannerEvent(boolean isSuccess){
        AdManager11.onAdShow(isSuccess);
    }
    /**
     * Head of the chain: resumeAds, closeAdThrottled, finishAdClose, dispatchAdClose,
     * closeAdWithCooldown, initAds.
     */
    public static void cancelPendingAds() {
        resumeAds();
    }

    public static void resumeAds() {
        closeAdThrottled();
    }

    public static void closeAdThrottled() {

        long currentTime = System.currentTimeMillis();
        // A first call, or one more than 3000 ms after the last stamp, records the time; a call
        // inside the window posts adClose instead.
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3000) {
            lastCloseTime = currentTime;
        }else {
            instance.nativeMessenger.callExternalInterface("sendToJS", "adClose");
        }
        finishAdClose();
    }


    public static void finishAdClose() {
        long currentTime = System.currentTimeMillis();
        // When closeAdThrottled has just stamped lastCloseTime, this check sees a gap near 0 ms
        // and so posts adClose.
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3000) {
            lastCloseTime = currentTime;
        } else {
            instance.nativeMessenger.callExternalInterface("sendToJS", "adClose");
        }
        AdManager15.getInstance().notifyAdState(true);
        dispatchAdClose();
    }


    static public void dispatchAdClose(){
        // Both the cooldown close and the AdManager15 notice run on every call.
        closeAdWithCooldown(null);
        AdManager15.getInstance().notifyAdState(true);
    }

    /**
     * The argument is not passed on; sendStat always receives "".
     */
    static public void sendEmptyStat(String otherParams) {
        sendStat("");
    }
	
    public static void logAdEvent(String eventName, int adType){
        new HashMap<String, String>();
    }

    /**
     * Builds a local map holding the single entry "ss"="1".
     */
    static public void sendStat(String jsonParams){
        Map<String, String> statParams = new HashMap<String, String>();
        statParams.put("ss","1");
    }

    /**
     * Fills the eight role and area keys with empty strings, then sends an empty stat.
     */
    public static void reportRoleInfo() {
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("roleId", "");
        extraParams.put("roleName", "");
        extraParams.put("roleLevel", "");
        extraParams.put("areaId", "");
        extraParams.put("areaName", "");
        extraParams.put("chapter", "");
        extraParams.put("combatValue", "");
        extraParams.put("pointValue", "");
        sendEmptyStat(null);
    }

}
