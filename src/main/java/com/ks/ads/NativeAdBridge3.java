/*
 * Connects an Egret JavaScript runtime to a native ad helper and provides device-ID and order-ID
 * utilities. Two registration methods install handlers on the bridge; their "sendToNative" handler
 * matches command strings from JS and mostly calls init(), which starts the ad SDK helper. A chain
 * of static methods, started by preloadAds, throttles "adClose" messages to JS using static
 * timestamps and notifies AdSdkHelper2 several times. The static methods and callbacks reach
 * shared state through the static instance, so getInstance must run and its bridge must be set
 * before they are used. Several helpers grow appId by concatenating the prefix and suffix fields.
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

public class NativeAdBridge3
{
    private static final String TAG = "a1000140";
    /**
     * Used both to register JS-to-native handlers and to send "sendToJS" messages; it must be
     * non-null before any registration or throttle method runs.
     */
    protected NativeBridge bridge;

    /**
     * init sets this only when it is null; every append method lengthens it and never resets it,
     * so repeated calls keep growing it.
     */
    private String appId;
    private String prefixA;
    private String prefixB;
    private String suffixA;
    private String suffixB;
    private String suffixC;
    private String suffixD;
    private String suffixE;
    private boolean adShowing;
    private static long lastCallTime;
    /**
     * Milliseconds of the last recorded banner-close call; 0 means none yet. As a static field it
     * is shared by all instances.
     */
    private static long lastBannerTime;
    /**
     * Shared by throttleAdClose and throttleAdCloseAndLoad; 0 means no close has been recorded.
     */
    private static long lastCloseTime;
    /**
     * Read by static methods and callbacks; set only by getInstance.
     */
    public static NativeAdBridge3 instance;
    private boolean privacyAccepted;
    private boolean initialized;
    private long createTime = 0L;
    private long resumeTime = 0L;
    private long pauseTime = 0L;
    private long lastInterTime = 0L;
    private long lastRewardLoadTime = 0L;
    private long lastVideoTime = 0L;

    private String getSerial() {
        try {
            String serialnum = "";
            serialnum = android.os.Build.SERIAL;
            return serialnum;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both the try path and the catch path return "", so buildDeviceId never gets a SIM part from
     * this method.
     */
    private String getSimInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A null context throws inside the try, so this returns "". Settings.Secure.getString can
     * return null, which buildDeviceId checks for.
     */
    private String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getDeviceUuid() {
        try {
            // Appends one digit per term, the last digit of each field's length, giving 11 digits
            // after the prefix. HARDWARE is counted three times and MODEL twice. For example, a
            // MODEL of length 12 adds "2" twice.
            String dev = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
                    + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10
                    + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // Each int hash code is sign-extended to a long, giving the most and least significant
            // halves of the UUID. The same build fields therefore always give the same UUID.
            UUID uuid = new UUID(dev.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private byte[] sha1Bytes(String text) {
        try {
            // If the algorithm lookup or the encoding fails, the catch returns an empty array,
            // which toHex turns into "".
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    // 每个字节的十六进制写两次
    private String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < buffer .length; n++) {
            // Masking with 0xFF reads the byte as unsigned, so (byte)-1 becomes 255 and gives "ff"
            // rather than a negative value.
            String str = Integer.toHexString( buffer [n] & 0xFF);
            // The zero pad is added once but the digits are added twice, so byte 0x0A gives "0AA"
            // and byte 0xAB gives "ABAB". Output length therefore varies with the digest bytes.
            if (str.length() == 1) {
                sb.append("0");
            }
            sb.append(str);
            sb.append(str);
        }
        // Hex digits are ASCII, so the locale does not change the result.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Joins the non-empty parts with "|" separators, hashes the result with SHA-1, and expands it
     * with toHex. Callers in this class pass null, so the Android ID is "" and the ID comes from
     * the serial and the build-derived UUID only.
     */
    public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();

        String simInfo = getSimInfo(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid();

        // Dropping the dashes leaves 32 hex characters.
        uuid = uuid.replace("-", "");

        if (simInfo != null && 0 < simInfo.length()) {
            sb.append(simInfo);
            sb.append("|");
        }

        if (androidId != null && 0 < androidId.length()) {
            sb.append(androidId);
            sb.append("|");
        }

        if (serial != null && 0 < serial.length()) {
            sb.append(serial);
            sb.append("|");
        }

        // The UUID is appended last and gets no trailing "|", e.g. "SERIAL|0123…".
        if (uuid != null && 0 < uuid.length()) {
            sb.append(uuid);
        }

        // If no part is present, or the hash gives an empty string, the method returns "".
        if (0 < sb.length()) {
            try {
                String deviceId = toHex(sha1Bytes(sb.toString()));

                if (deviceId != null && 0 < deviceId.length()) return deviceId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }


    public static int getMinVersion(){
        return 10;      
    }
    public static int getBuildCode() {
        return 566;
    }


    public static void onVideoReady() {
    }

    public static void onBannerReady() {
    }

    public static void sendStat(String event){
        HashMap params = new HashMap<>();
        params.put("ss","1");

    }



    // 获取唯一订单号
    public static String buildOrderId() {
        // yyyyMMddhhmmssSSS + 5位随机数
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // nextInt() % 100000 lies between -99999 and 99999. Negating a negative value keeps it in
        // 0..99999, so %05d always yields five digits, e.g. -42 becomes "00042".
        int number = random.nextInt() % 100000;
        if (0 > number ) number = -number;
        String orderId = String.format("%s%05d", format.format(new Date()), number);
        // initReport and getBuildCode run after the ID is formed, and their results do not affect
        // it.
        initReport();
        getBuildCode();

        return orderId;//订单号
    }

    public static void initReport(){
        initRoleInfo();
        getMinVersion();
    }


    /**
     * Builds a local map of empty role and server fields, then hands control to sendEmptyStat.
     */
    public static void initRoleInfo(){
        String roleId = "";   //角色ID
        String roleName = "";    //角色名称
        String roleLevel = "";    //角色等级
        String areaId = "";   //服务器id
        String areaName = "";    //服务器名称
        String chapter = "";
        String combatValue = "";
        String pointValue = "";
        Map roleInfoMap =  new HashMap<>();
        roleInfoMap.put("roleId",roleId);
        roleInfoMap.put("roleName",roleName);
        roleInfoMap.put("roleLevel",roleLevel);
        roleInfoMap.put("areaId",areaId);
        roleInfoMap.put("areaName",areaName);
        roleInfoMap.put("chapter",chapter);
        roleInfoMap.put("combatValue",combatValue);
        roleInfoMap.put("pointValue",pointValue);
        sendEmptyStat(null);
    }

    public static void  sendEmptyStat(String event) {
        sendStat("");
    }

    /**
     * handleAdState always runs; onVideoReady runs only when both flags are true, which showAds
     * always passes.
     */
    public static void refreshAds(boolean checkInterval, boolean reset) {
        handleAdState(checkInterval);

        if (checkInterval && reset) {
            onVideoReady();
        }
    }

    public static void handleAdState(boolean checkInterval)
    {
    }

    public static void clearState(boolean clearInter){
        onBannerReady();
    }

    public static void resetAll(boolean clearInter){
        clearState(clearInter);
    }


    public static void logFeedAd() {
        Log.i(TAG,"展示feed广告---->");

    }

    /**
     * Runs the whole static chain synchronously through handleBanner. That chain sends up to three
     * "adClose" messages to JS and calls notifyAdStatus(true) three times. It then logs a feed-ad
     * message only when ignoreFrequency is true, and finally clears the ad cache.
     */
    public static void preloadAds( boolean ignoreFrequency, boolean forceRefresh) {
        handleBanner(ignoreFrequency);

        if (ignoreFrequency) {
            logFeedAd();
        }

        AdSdkHelper2.getInstance().clearAdCache();
    }


    public static void showInterstitial() {
    }

    /**
     * Runs the chain before its own notifyAdStatus call, so this notification comes after those
     * made deeper in the chain.
     */
    public static void handleBanner(boolean isMob) {
        startAdChain();


        AdSdkHelper2.getInstance().notifyAdStatus(true);
    }

    public static void startAdChain() {
        runAdChain();
    }


    public static void runAdChain(){
        throttleAdClose();
    }

    /**
     * Requires instance and its bridge to be non-null when a message is sent. The skip branch does
     * not update the time, so the window runs from the last recorded call. For example, with a
     * record at 1000 ms, a call at 3900 sends adClose, while a call at 4100 (3100 ms later)
     * records 4100 instead.
     */
    public static void throttleAdClose() {
        // 距上次记录不足 3 秒时才通知 JS 关闭广告，否则只更新时间
        boolean skip = false;
        long currTime = System.currentTimeMillis();
        if (0 != lastCloseTime && currTime - lastCloseTime <= 3000) {
            skip = true;
        }

        if (!skip) {
            lastCloseTime = currTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS","adClose");
        }

        // Because the next method tests the same lastCloseTime, a time just recorded here falls
        // within its 3 s window. So that method sends adClose, e.g. a record at t, then a check at
        // t+0 gives 0 ≤ 3000.
        throttleAdCloseAndLoad();
    }

    public static void throttleAdCloseAndLoad(){
        boolean skip = false;
        long currTime = System.currentTimeMillis();
        if (0 != lastCloseTime && currTime - lastCloseTime <= 3000) {
            skip = true;
        }

        if (!skip) {
            lastCloseTime = currTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS","adClose");
        }

        AdSdkHelper2.getInstance().notifyAdStatus(true);

        // The chain continues after the notification, so each step notifies before its callees
        // run.
        loadDefaultAd();
    }

    public static void loadDefaultAd(){
        throttleBannerClose(null);

        AdSdkHelper2.getInstance().notifyAdStatus(true);
    }

    public static void onAdLoaded(String adId) {
    }



    /**
     * Uses its own lastBannerTime, so it throttles separately from the two close methods. It
     * follows the same rule: within 3000 ms of the last record it sends adClose without updating
     * the time.
     */
    public static void throttleBannerClose(String adId) {
        boolean skip = false;
        long currTime = System.currentTimeMillis();
        if (0 != lastBannerTime && currTime - lastBannerTime <= 3000) {
            skip = true;
        }

        if (!skip) {
            lastBannerTime = currTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        showAds();

    }

    /**
     * Ends the chain. refreshAds(true, true) makes both handleAdState and onVideoReady run.
     */
    public static void showAds(){
        onAdLoaded(null);

        refreshAds(true, true);

        showInterstitial();
    }




    /**
     * Installs four named handlers on the bridge. The main "sendToNative" handler tests the
     * message against the commands in a fixed order and runs only the first branch that matches,
     * so branch order decides which command wins.
     */
    private void registerNativeCallbacks() {

        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String msg) {
                Log.d(TAG, "Get message: " + msg);

                // The handler calls methods on msg directly, so msg must be non-null.
                if(msg.equals("userid"))//获取用户唯一标识
                {
                    // A null context makes the Android ID step fail and return "", so only the
                    // serial and UUID feed the ID. The ID is sent prefixed with "userid", followed
                    // by a separate "ppp" message.
                    String userid = buildDeviceId(null);
                    bridge.callExternalInterface("sendToJS","userid"+userid);
                    bridge.callExternalInterface("sendToJS","ppp");
                }
                else if(msg.indexOf("rewardAd") != -1 || msg.indexOf("rewardAd") != -1){
                    msg.replace("rewardAd","");
                    instance.init();
                }
                else if(msg.indexOf("a1148") != -1 || msg.indexOf("a1148") != -1){
                    msg.replace("a1148","");
                    instance.init();
                }
                else if(msg.equals("showFullVideo"))
                {
                    instance.init();
                }
                else if(msg.equals("openCustomAd") || msg.equals("closeCustomAd"))
                {


                }
                else if(msg.indexOf("openBanner2") != -1 || msg.indexOf("openBanner2") != -1)
                {
                    msg.replace("openBanner2","");
                    instance.init();
                }
                else if(msg.indexOf("openBanner") != -1 || msg.indexOf("openBanner") != -1)
                {
                    msg.replace("openBanner","");
                    instance.init();
                }
                else if(msg.equals("closeBanner") ||msg.equals("openInterAd"))
                {
                    instance.init();
                }
                else if(msg.equals("openInterAd2")){
                    instance.showInterstitial();
                }
                else if(msg.equals("showFullVideo2")){
                    instance.init();
                }
                else if(msg.equals("rewardLoad")){

                    // Each call runs initSdk again. appId changes only on the first call, and only
                    // if it was null.
                    instance.init();
                    instance.init();
                    instance.init();

                }
                else if(msg.indexOf("copy") != -1){
                    msg.replace("copy","");
                }
                else if(msg.equals("moreBtn")){
                    Log.e(TAG,"--oq3ccq25140");
                }
                else if(msg.equals("privacy")){
                    Log.e(TAG,"--showClDialog");
                }
                else if(msg.indexOf("setGameInfo:") != -1){
                    try {
                        String jsonStr = msg.replace("setGameInfo:","");
                        JSONObject jsonObject = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Registered with an empty body, so state messages are received and ignored.
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String msg) {

            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String msg) {
                Log.e(TAG, "Get @onError: " + msg);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String msg) {
                Log.e(TAG, "Get @onJSError: " + msg);
            }
        });
    }

    /**
     * Calls initSdk on every call. appId is assigned a fixed value only when it is still null, so
     * later calls keep whatever the append methods have built.
     */
    public void init() {
            AdSdkHelper2 helper = AdSdkHelper2.getInstance();
            helper.initSdk();
            if (appId == null) {
                appId = new String("a1000141");
            }
    }



    /**
     * Applies three rounds of the prefix steps (prepareState, finishState, then inline), so appId
     * grows three times per call.
     */
    protected void handleIntent(Intent intent) {
        prepareState();
        finishState();

        appId = appId == null ? appId : appId + prefixA;
        appId = prefixA == null ? appId : appId + prefixA;
        appId = prefixB == null ? appId : appId + prefixA;
    }





    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    /**
     * Order matters: the bridge handlers are installed after init and before the login step.
     */
    protected void onCreate(Bundle savedInstanceState){

        init();
        registerNativeCallbacks();
        onLoginSuccess();

    }

    /**
     * accessToken is the empty string, so isEmpty is true and the block is skipped.
     */
    private void onLoginSuccess() {
        Log.i(TAG,"login onSuccess ");
        String accessToken = "";
        Log.i(TAG, "");


        if (!TextUtils.isEmpty(accessToken)) {
        }

    }

    /**
     * Four rounds in total: three from handleIntent plus this one. With appId "X", prefixA "p" and
     * prefixB "q", each round adds "ppp", giving "X" followed by 12 p's.
     */
    public void onCreateEx(Bundle bundle) {
        handleIntent(null);

        appId = appId == null ? appId : appId + prefixA;
        appId = prefixA == null ? appId : appId + prefixA;
        appId = prefixB == null ? appId : appId + prefixA;

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Five rounds per call: four through onCreateEx plus this one. Each configuration change grows
     * appId again.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreateEx(null);

        appId = appId == null ? appId : appId + prefixA;
        appId = prefixA == null ? appId : appId + prefixA;
        appId = prefixB == null ? appId : appId + prefixA;
    }

    /**
     * Creates and initializes the shared object on the first call; later calls return the same
     * object.
     */
    public static NativeAdBridge3 getInstance(){
        if(instance == null){
            instance = new NativeAdBridge3();
            instance.init();
        }
        return instance;
    }
    /**
     * Does no setup and does not set instance, so static methods do not see objects created
     * directly.
     */
    public NativeAdBridge3(){
    }

    /**
     * Returns "" when the context is null, the key is empty, the app info is null, or any
     * exception occurs. defValue is returned only when the app info was read but the value is
     * missing or an empty string.
     */
    public static String getMetaData(Context context, String key, String defValue) {
        String result = "";

        try {
            if (context != null && !TextUtils.isEmpty(key)) {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                if (appInfo != null) {
                    Object object = appInfo.metaData != null ? appInfo.metaData.get(key) : null;

                    if (null != object
                            && !(object instanceof String && ((String) object).isEmpty())) {
                        // Non-string meta values become text, e.g. an Integer 42 gives "42".
                        result = String.valueOf(object);
                    } else {
                        result = defValue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * One round: append prefixA if appId is non-null, again if prefixA is non-null, and a third
     * time if prefixB is non-null; all three steps append prefixA. While prefixA is null, the
     * first step appends the text "null", because Java string concatenation turns null into
     * "null".
     */
    protected void appendSuffix(){
        appId = appId == null ? appId : appId + prefixA;
        appId = prefixA == null ? appId : appId + prefixA;
        appId = prefixB == null ? appId : appId + prefixA;
    }

    protected void prepareState(){
        appId = appId == null ? appId : appId + prefixA;
        appId = prefixA == null ? appId : appId + prefixA;
        appId = prefixB == null ? appId : appId + prefixA;
    }

    protected void finishState(){
        appId = appId == null ? appId : appId + prefixA;
        appId = prefixA == null ? appId : appId + prefixA;
        appId = prefixB == null ? appId : appId + prefixA;
    }

    /**
     * One prefix round, then each non-null suffix A through E in that order.
     */
    protected void appendAll(){
        appId = appId == null ? appId : appId + prefixA;
        appId = prefixA == null ? appId : appId + prefixA;
        appId = prefixB == null ? appId : appId + prefixA;

        appId = suffixA == null ? appId : appId + suffixA;
        appId = suffixB == null ? appId : appId + suffixB;
        appId = suffixC == null ? appId : appId + suffixC;
        appId = suffixD == null ? appId : appId + suffixD;
        appId = suffixE == null ? appId : appId + suffixE;
    }

    /**
     * Runs appendTail and then appendAll, so suffixes are added twice, except D, which only
     * appendAll adds. It then adds up to two more copies of prefixA.
     */
    protected void finishAll(){
        createEmptyMap(null, 1);
        appendTail();

        appendAll();

        appId = appId == null ? appId : appId + prefixA;
        appId = prefixB == null ? appId : appId + prefixA;
    }

    /**
     * Like appendAll but without suffixD.
     */
    protected void appendTail(){
        appId = appId == null ? appId : appId + prefixA;
        appId = prefixA == null ? appId : appId + prefixA;
        appId = prefixB == null ? appId : appId + prefixA;
        appId = suffixA == null ? appId : appId + suffixA;
        appId = suffixB == null ? appId : appId + suffixB;
        appId = suffixC == null ? appId : appId + suffixC;
        appId = suffixE == null ? appId : appId + suffixE;
    }

    public static void createEmptyMap(String cnt, int ocpxActionType) {
        Map params = new HashMap<>();
    }

    /**
     * Dispatches the same commands in the same order as registerNativeCallbacks, but uses early
     * returns and logs under its own tag. It registers the same four interface names.
     */
    private void registerCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.d("a100018", "Get message: " + s);

                // ========== userid ==========
                if (s.equals("userid")) {
                    String deviceId = buildDeviceId(null);
                    bridge.callExternalInterface("sendToJS", "userid" + deviceId);
                    bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }

                // ========== ad actions ==========
                int idx1 = s.indexOf("rewardAd");
                // Any message containing "rewardAd" returns here, before the exact-match tests
                // below.
                if (idx1 != -1) { s.replace("rewardAd", ""); instance.init(); return; }

                int idx2 = s.indexOf("a1148");
                if (idx2 != -1) { s.replace("a1148", ""); instance.init(); return; }

                if (s.equals("showFullVideo")) { instance.init(); return; }
                if (s.equals("openCustomAd") || s.equals("closeCustomAd")) return;

                int idx3 = s.indexOf("openBanner2");
                if (idx3 != -1) { s.replace("openBanner2", ""); instance.init(); return; }

                // Reached only when "openBanner2" is absent, so this matches "openBanner" and any
                // other text that contains it.
                int idx4 = s.indexOf("openBanner");
                if (idx4 != -1) { s.replace("openBanner", ""); instance.init(); return; }

                if (s.equals("closeBanner") || s.equals("openInterAd")) { instance.init(); return; }

                // ========== openInterAd2 — show interstitial ==========
                if (s.equals("openInterAd2")) {
                    instance.showInterstitial();
                    return;
                }

                // ========== showFullVideo2 / rewardLoad ==========
                if (s.equals("showFullVideo2")) { instance.init(); return; }

                // Three init calls, each running initSdk again.
                if (s.equals("rewardLoad")) {
                    instance.init();
                    instance.init();
                    instance.init();
                    return;
                }

                // ========== copy ==========
                if (s.indexOf("copy") != -1) {
                    s.replace("copy", "");
                    return;
                }

                // ========== moreBtn ==========
                if (s.equals("moreBtn")) {
                    Log.e("a100018", "--oq3ccq2518");
                    return;
                }

                // ========== privacy ==========
                if (s.equals("privacy")) {
                    Log.e("a100018", "--showClDialog");
                    return;
                }

                // ========== setGameInfo ==========
                if (s.indexOf("setGameInfo:") != -1) {
                    try {
                        // Only the text after removing the prefix is parsed, so "setGameInfo:{}"
                        // parses "{}".
                        s = s.replace("setGameInfo:", "");
                        new JSONObject(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e("a100018", "Get @onError: " + s);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e("a100018", "Get @onJSError: " + s);
            }
        });
    }
}
