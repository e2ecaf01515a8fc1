/*
 * Connects an Egret native player's JS messages to ad, tracking and device-identity routines,
 * using one shared instance created by getInstance. The static ad methods form one call chain:
 * showAdCycle or refreshAd runs through the close, banner and interstitial steps and notifies
 * AdManager34 along the way. Three static timestamps decide whether a call inside a 3000 ms window
 * sends "adClose" back to JS. buildUserId hashes the device identifiers it can read into an
 * uppercase SHA-1 hex id, which the "sendToNative" callback returns to JS. Lifecycle hooks such as
 * onCreateSetup, onPauseSetup and handleConfigChange run initSdk and append the info fields onto
 * mGameId.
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

public class AdManager31 {

    /**
     * Epoch-millisecond timestamps, where 0 means nothing is recorded yet, so the first throttled
     * call always counts. throttleCloseAd and throttleCloseAndRefresh share lastCloseTime, and
     * throttleBannerRequest keeps its own lastBannerTime.
     */
    private static long
            lastClickTime,
            lastCloseTime,
            lastBannerTime;
    /**
     * Strings appended onto mGameId by the appendInfo and lifecycle methods, always in the same
     * field order within each method.
     */
    private String
            mSdkInfo,
            mVersionInfo,
            mPrefixInfo,
            mSuffixInfo,
            mPackageInfo,
            mBundleInfo,
            mExtraInfo;
    /**
     * Shared instance assigned by getInstance; the static throttle methods reach player through
     * it, so it must exist and hold a player before they run.
     */
    public static AdManager31 instance;
    /**
     * Native player on which registerNativeCallbacks installs handlers and through which
     * "sendToJS" replies are sent.
     */
    protected NativeBridge player;
    private long sessionStartTime = 0;
    private long lastLaunchTime = 0;
    private boolean isDebug;
    private long startTime = 0;
    private static final String TAG = "a1000145";
    private boolean initialized;
    /**
     * initSdk sets a default only while this is null; every later append call makes it longer, so
     * repeated lifecycle events keep growing it.
     */
    private String mGameId;
    private boolean networkReady;

    public static int getSdkVersion() {
        return 10;
    }

    /**
     * Returns "" when context is null or key is empty, not defaultValue; defaultValue is returned
     * only when the lookup succeeds but the key is absent or empty.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return result;
        }

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                Object obj = ai.metaData != null ? ai.metaData.get(key) : null;
                // An empty String value counts as missing; other types go through String.valueOf,
                // so an integer meta value 5 becomes "5".
                if (obj != null && !(obj instanceof String && ((String) obj).isEmpty())) {
                    result = String.valueOf(obj);
                } else {
                    result = defaultValue;
                }
            }
        } catch (Exception e) {
            // If the package lookup throws, the exception is printed and result stays "".
            e.printStackTrace();
        }
        return result;
    }

    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Any exception is printed and caught, leaving the empty default.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    private String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    private String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null,
                    Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Builds a digit string from the lengths of several Build fields taken mod 10, then derives a
     * UUID from it and the serial, for use when no other id is available.
     */
    private String getDeviceUuid() {

        String uniqueId = "";
        try {
            String m_szDevIDShort =
                    "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                            + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10
                            + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10
                            + Build.ID.length() % 10 + Build.MODEL.length() % 10
                            + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                            + Build.SERIAL.length() % 10;
            // Each int hashCode is sign-extended to a long, giving the most and least significant
            // halves of the UUID.
            uniqueId = new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uniqueId;
    }

    /**
     * Always reports the state change; onRewardReady fires only when both flags are true, so
     * (true, false) calls only onAdStateChanged.
     */
    public static void refreshAds(boolean isAdBigImgAndFeedVideoOn, boolean isLockScreenOn) {
        onAdStateChanged(isAdBigImgAndFeedVideoOn);
        if (isAdBigImgAndFeedVideoOn && isLockScreenOn) {
            onRewardReady();
        }
    }

    private byte[] sha1(String inStr) {
        try {
            // Returns the 20-byte SHA-1 digest of the UTF-8 bytes, or an empty array on any
            // exception, which buildUserId then turns into an empty id.
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(inStr.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    private String toHex(byte[] buffer) {
        StringBuffer sb = new StringBuffer();
        String s;
        String s0;
        int len_buf = buffer.length;
        for (int i = 0; i < len_buf; ++i) {
            // Masking with 0xff makes negative bytes positive; a one-digit result is zero-padded,
            // so byte 0x0A gives "a", then "0a", and finally "0A" after upper-casing.
            s = Integer.toHexString(buffer[i] & 0xff);
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s);
        }
        s = sb.toString();
        // A 20-byte digest becomes 40 uppercase hex characters.
        s0 = s.toUpperCase(Locale.CHINA);
        return s0;
    }


    /**
     * Joins every non-empty identifier in a fixed order, hashes the result with SHA-1 and returns
     * it as hex, or "" when nothing was collected or hashing gave no output.
     */
    public String buildUserId(Context context) {

        String result = "";
        StringBuilder idBuilder = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String fallbackId = getDeviceUuid();

        // Dropping the hyphens turns the 36-character UUID text into 32 hex characters.
        fallbackId = fallbackId.replace("-", "");

        // Each earlier part is followed by "|" and the fallback comes last with none; for example
        // android id "abc" and serial "X1" give "abc|X1|<fallback>".
        if (imei != null && imei.length() > 0) {
            idBuilder.append(imei).append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            idBuilder.append(androidId).append("|");
        }

        if (serial != null && serial.length() > 0) {
            idBuilder.append(serial).append("|");
        }

        if (fallbackId != null && fallbackId.length() > 0) {
            idBuilder.append(fallbackId);
        }
        // With no parts at all, hashing is skipped and the empty result is returned.
        if (idBuilder.length() > 0) {

            try {
                byte[] hash = sha1(idBuilder.toString());
                String deviceId = toHex(hash);
                if (deviceId != null && deviceId.length() > 0) {
                    result = deviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * 显示广告循环
     */

    public static  void showAdCycle(boolean showFeed,boolean reload){
        // The whole close, banner and interstitial chain runs inside refreshAd before the feed log
        // and the AdManager34 notice.
        refreshAd(showFeed);
        if(showFeed){
            logAdShown();
        }
        AdManager34.getInstance().onInterAdShown();
    }

    /**
     * 刷新广告
     */
    public static void refreshAd(boolean showFeed){
        // Entry to the chain closeAd, closeAdDelayed, throttleCloseAd, throttleCloseAndRefresh,
        // refreshBanner, throttleBannerRequest, requestInterAd; AdManager34 is then told the ad
        // state.
        closeAd();

        AdManager34.getInstance().onAdState(true);
    }

    /***
     * 关闭广告
     *
     */
    public static void closeAd(){
        closeAdDelayed();
    }

    public static void closeAdDelayed(){
        throttleCloseAd();
    }



    //关闭广告 流程
    public static void throttleCloseAd(){
        long nowTime = System.currentTimeMillis();

        // A call counts when no close was recorded or more than 3000 ms have passed: with
        // lastCloseTime 10000, a call at 12500 sends "adClose" and a call at 13500 records 13500.
        boolean canCount = 0 != AdManager31.lastCloseTime ? nowTime - AdManager31.lastCloseTime > 3000 : true;
        if(canCount){
            AdManager31.lastCloseTime = nowTime;
        }
        else{
            AdManager31.instance.player.callExternalInterface("sendToJS","adClose");
        }

        // A counted call has just set lastCloseTime to now, so the same check here sees a gap
        // under 3000 ms and sends "adClose" to JS.
        throttleCloseAndRefresh();

    }

    /**
     * 关闭广告 流程 也调用刷新
     */

    public static void throttleCloseAndRefresh(){
        long nowTime = System.currentTimeMillis();
        // Uses the same window and timestamp as throttleCloseAd.
        boolean canCount = 0 != AdManager31.lastCloseTime ? nowTime - AdManager31.lastCloseTime > 3000 : true;
        if(canCount){
            AdManager31.lastCloseTime = nowTime;
        }
        else{
            AdManager31.instance.player.callExternalInterface("sendToJS","adClose");
        }
        //调用接口刷新广告状态
        AdManager34.getInstance().onAdState(true);
        // Continues the chain toward the banner throttle and the interstitial request.
        refreshBanner();
    }

    /**
     * 刷新广告banner
     */
    public static void refreshBanner()
    {
        // Passes no event; the parameter is not read by throttleBannerRequest.
        throttleBannerRequest(null);

        AdManager34.getInstance().onAdState(true);
    }


    /**
     * 不管啥情况 都请求插页广告
     */
    public static void throttleBannerRequest(String event){

        long nowTime = System.currentTimeMillis();
        // Uses lastBannerTime, so this window runs separately from the close throttle; after a
        // banner at 5000, a call at 7000 sends "adClose" and a call at 8001 counts.
        boolean canCount = 0 != AdManager31.lastBannerTime ? (nowTime - AdManager31.lastBannerTime > 3000) : true;
        if(canCount){
            AdManager31.lastBannerTime = nowTime;
        }
        else {
            AdManager31.instance.player.callExternalInterface("sendToJS","adClose");
        }

        // Runs whether or not the call counted.
        requestInterAd();

    }

    /**
     * 发起插页广告 请求
     */


    public static void requestInterAd(){
        onAdRequest(null);

        // Both flags true, so refreshAds notifies the state change and also calls onRewardReady.
        refreshAds(true,true);
        onInterAdRequest();

    }

    public static void createParams(String key, int value){
        new HashMap<>();

    }

    public void initSdk(){
        // Forwards to AdManager34 on every call, while the mGameId default is set only the first
        // time.
        AdManager34.getInstance().initSdk();
        if(mGameId == null)
            mGameId = new String("a1000146");
    }

    @NonNull
    public static String generateOrderId() {
        // The id is a 17-character timestamp followed by 5 digits, 22 characters in total.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // The remainder lies in -99999..99999; a negative value is negated, so -4217 becomes 4217
        // and is padded by %05d to "04217".
        int randomNumber = random.nextInt() % 100000;
        if (randomNumber < 0)
        {
            randomNumber = -randomNumber;
        }
        String result = String.format("%s%05d", format.format(new Date()), randomNumber);
        // Report preparation runs after the id is formed, and the id does not depend on it.
        prepareReport();
        getBuildNumber();
        return result;
    }

    /**
     * Creates the instance lazily on first call and runs initSdk on it once.
     */
    public static AdManager31 getInstance() {
        if (instance == null) {
            instance = new AdManager31();
            instance.initSdk();

        }
        return instance;
    }

    public static void resetAds(boolean isFirstLoadDefaultVideo) {
        onInterReady();
    }

    public static void resetAdsWith(boolean isFirstLoadDefaultVideo) {

        // Forwards to resetAds, which only calls onInterReady.
        resetAds(isFirstLoadDefaultVideo);
    }

    public static void onRewardReady() {
    }

    public static void onInterReady() {

    }

    public static void onAdRequest(String key)
    {
    }

    public static void onInterAdRequest()
    {

    }

    public static void onAdStateChanged(boolean stats)
    {
    }
    //展示广告 信息
    public static void logAdShown(){

        Log.i(TAG,"展示feed广告---->");
    }


    public static void trackEvent(String key)
    {
        Map<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("ss","1");
    }

    public static void trackInit(String userId)
    {
        trackEvent("");
    }

    /**
     * Fills role fields with empty strings, then goes on through trackInit and trackEvent.
     */
    public static void reportRoleInfo()
    {
        Map<String, String> roleInfoParameter = new HashMap<String, String>();
        roleInfoParameter.put("roleId","");
        roleInfoParameter.put("roleName","");
        // 玩家对应的游戏角色的等级
        roleInfoParameter.put("roleLevel","");
        // 游戏角色所在的游戏区域的id.
        roleInfoParameter.put("areaId","");
        // 游戏角色所在的游戏区域的名称
        roleInfoParameter.put("areaName","");
        roleInfoParameter.put("chapter","");
        // 游戏角色当前的战力
        roleInfoParameter.put("combatValue","");
        roleInfoParameter.put("pointValue","");

        trackInit(null);
    }

    public static void prepareReport()
    {
        reportRoleInfo();
        getSdkVersion();
    }

    public static int getBuildNumber(){
        return 566;
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Runs appendInfoY and then appendInfoA, then appends mPrefixInfo again for each of the two
     * checks that passes.
     */
    protected void onPauseSetup() {

        createParams(null, 1);
        appendInfoY();
        appendInfoA();
        if (mGameId != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mSuffixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
    }

    /**
     * Appends in this order: prefix up to three times (for the game id, prefix and suffix checks),
     * then version, package, bundle and extra.
     */
    protected void appendInfoY() {
        if (mGameId != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mPrefixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mSuffixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mVersionInfo != null) {
            mGameId = mGameId + mVersionInfo;
        }
        if (mPackageInfo != null) {
            mGameId = mGameId + mPackageInfo;
        }
        if (mBundleInfo != null) {
            mGameId = mGameId + mBundleInfo;
        }
        if (mExtraInfo != null) {
            mGameId = mGameId + mExtraInfo;
        }
    }

    /**
     * Same order as appendInfoY, but with mSdkInfo appended before mExtraInfo.
     */
    protected void appendInfoA() {
        if (mGameId != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mPrefixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mSuffixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mVersionInfo != null) {
            mGameId = mGameId + mVersionInfo;
        }
        if (mPackageInfo != null) {
            mGameId = mGameId + mPackageInfo;
        }
        if (mBundleInfo != null) {
            mGameId = mGameId + mBundleInfo;
        }
        if (mSdkInfo != null) {
            mGameId = mGameId + mSdkInfo;
        }
        if (mExtraInfo != null) {
            mGameId = mGameId + mExtraInfo;
        }
    }

    /**
     * initSdk runs first so mGameId and AdManager34 are set up before callbacks can arrive;
     * registerNativeCallbacks needs player to be non-null.
     */
    protected void onCreateSetup(Bundle savedInstanceState) {

        initSdk();
        registerNativeCallbacks(); // 注册回调

        onLoginSuccess();
    }

    protected void appendInfoG() {
        if (mGameId != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mPrefixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mSuffixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
    }


    protected void appendInfoE() {
        if (mGameId != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mPrefixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mSuffixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
    }


    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void appendInfoD(Intent data) {
        // E and G run before this method's own three checks, so each call appends up to nine
        // times.
        appendInfoE();
        appendInfoG();
        if (mGameId != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mPrefixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mSuffixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
    }

    public void appendInfoB(Bundle savedInstanceState) {
        // Runs the whole appendInfoD chain before adding its own three appends.
        appendInfoD(null);
        if (mGameId != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mPrefixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mSuffixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
    }

    protected void onResumeSetup() {
        if (mGameId != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mPrefixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mSuffixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
    }
    //回调监听

    private void registerNativeCallbacks() {
        /**
         * 监听来自JS代码的消息回调。
         */
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                // Dispatches on the message text; tests run in order and the first match wins, so
                // more specific strings must come before shorter ones they contain.
                Log.d(TAG, "Get message: " + message);

                if (message.equals("userid")) {
                    // The reply carries the hashed device id built by buildUserId.
                    String user_id = buildUserId(null);

                    // The id is joined to "userid" with no separator, for example "userid3F2A…";
                    // "ppp" is sent right after.
                    player.callExternalInterface("sendToJS", "userid" + user_id);
                    player.callExternalInterface("sendToJS", "ppp");
                    return;
                }

                // Matches "rewardAd" or "a1148" anywhere in the message, not only as a prefix.
                if (message.indexOf("rewardAd") != -1 ||
                        message.indexOf("a1148") != -1) {
                    String showId = message.replace("rewardAd", "");
                    showId = message.replace("a1148", "");
                    instance.initSdk();
                } else if (message.equals("showFullVideo")) {

                    instance.initSdk();

                } else if (message.equals("openCustomAd")) {

                } else if (message.equals("closeCustomAd")) {

                } else if (message.indexOf("openBanner2") != -1) {
                    // "openBanner2" has to be tested before "openBanner", because "openBanner2"
                    // also contains "openBanner" and would otherwise take that branch.
                    String bannerParam = message.replace("openBanner2", "");
                    instance.initSdk();
                } else if (message.indexOf("openBanner") != -1) {
                    String bannerParam = message.replace("openBanner", "");
                    instance.initSdk();
                } else if (message.equals("closeBanner")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd2")) {
                    onInterAdRequest();
                } else if (message.equals("showFullVideo2")) {
                    instance.initSdk();
                } else if (message.equals("rewardLoad")) {
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                } else if (message.indexOf("copy") != -1) {
                    String content = message.replace("copy", "");

                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25145");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                }
                else if(message.indexOf("setGameInfo:") != -1)
                {
                    // Strips the "setGameInfo:" prefix and parses the rest as JSON; a parse
                    // failure is only printed.
                    String result = message.replace("setGameInfo:", "");
                    try {
                        JSONObject resultJsonObject = new JSONObject(result);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // State messages are received and ignored; the two error handlers that follow only log.
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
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
     * Only logs; the user id and session values are local empty strings.
     */
    private void onLoginSuccess() {

        Log.i(TAG,"login onSuccess ");
        String userid = "";

        Log.i(TAG,userid);
        String sessionID = "";
        TextUtils.isEmpty(sessionID);
    }

    public void handleConfigChange(Configuration newConfig) {
        // Runs the appendInfoB chain (B, then D, then E and G) before three more appends, so each
        // configuration change lengthens mGameId.
        appendInfoB(null);
        if (mGameId != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mPrefixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
        if (mSuffixInfo != null) {
            mGameId = mGameId + mPrefixInfo;
        }
    }
}
