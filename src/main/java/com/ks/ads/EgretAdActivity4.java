/*
 * Connects an Egret native player to a set of ad-control entry points and builds a hashed device
 * identifier for the game's JS side. A shared instance is created lazily by getInstance, whose
 * initSdk asks AdManager46 to initialize and seeds combinedTag; initSdkPart then registers the
 * JS-facing handlers on bridge. Messages on "sendToNative" are matched by substring or exact text:
 * "userid" is answered with a SHA-1 hex digest, ad keywords end in initSdk, and the rest are
 * logged or dropped. The static close chain uses static timestamps to send "adClose" to JS on
 * repeat calls within 3000 ms, and the lifecycle hooks keep appending the tag fields onto
 * combinedTag.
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

public class EgretAdActivity4 {
    /**
     * Log tag used by every Log call in this class.
     */
    private static final String logTag = "a1000103";
    /**
     * Player wrapper used to register handlers and to send messages to JS; registerNativeCallbacks
     * and the static close methods (through instance) dereference it, so it must be set before
     * they run.
     */
    protected NativeBridge bridge;
  
    private boolean initialized;
   
    private boolean ready;
    private long startTime = 0;
    private long lastShownTime = 0;
    private long elapsedTime = 0;

    /**
     * Shared object set by getInstance; the static methods reach bridge only through it, so it
     * must exist before any of them sends "adClose".
     */
    public static EgretAdActivity4 instance;

    /**
     * Tag fields that the lifecycle methods concatenate onto combinedTag when they are non-null.
     */
    private String gameTag;
    private String areaTag;
    private String channelTag;
    private String sceneTag;
    private String userTag;
    private String extraTag;
    private String adTag;

    /**
     * Seeded by initSdk only while null, then grown by each lifecycle method; no method here
     * shortens it.
     */
    private String combinedTag;

    /**
     * Start of throttleBanner's 3000 ms window; 0 means no call has been recorded yet.
     */
    private static long lastBannerTime;
    /**
     * Shared by closeAdsThrottled and closeAdsAndCheck, so the second method measures against a
     * timestamp the first may have just written.
     */
    private static long lastCloseTime;
    private boolean adShowing;
   
    private static long pendingTime;

    /**
     * Masks each byte with 0xFF so negative bytes are not sign-extended, and pads single digits;
     * for example byte -1 gives "ff" and byte 10 gives "a" padded to "0a", and upper-casing yields
     * "FF0A" with two characters per input byte.
     */
    private String toHexString(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                result.append('0');
            }
            result.append(hex);
        }
        return result.toString().toUpperCase(Locale.CHINA);
    }
    /**
     * Returns a constant; resetState20 calls it without reading the result.
     */
    public static int getCode20(){
        return 10;
    }
    /**
     * 根据设备构建信息生成UUID
     */
    private String getDeviceUuid() {
        // Builds a digit string from a fixed prefix plus the last digit of the length of several
        // Build fields (some repeated), so a BOARD of length 7 adds "7" and one of length 12 adds
        // "2". Any exception yields "".
        try {
            String m_szDevIDShort =
               "3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10)
               +(Build.ID.length() % 10)
               + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
               + (Build.SERIAL.length() % 10);
            // Both hashCode values are ints widened to long, so each half of the UUID carries the
            // int in its low 32 bits and sign bits above.
            return new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
    private String getSerial(){
        try {
            // Any exception falls through to "".
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    private String getAndroidId(Context applicationContext) {
        try {
            // Reads ANDROID_ID through the content resolver; a null context throws inside the try
            // and the method returns "".
            String androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    private String getImei(Context context) {
        try {
            // Both paths end by returning "", so getDeviceHash never gets an IMEI part from this
            // method.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Registers four handlers on bridge; bridge must be non-null before this runs.
     */
    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {

                Log.d(logTag, "Get message: " + message);
                // Exact match: replies with "userid" followed by the hash, then sends "ppp". With
                // a null context getImei and getAndroidId return "", so the hash rests on the
                // serial and the build-derived UUID.
                if (message.equals("userid")){
                    String userid = getDeviceHash(null);
                    EgretAdActivity4.this.bridge.callExternalInterface("sendToJS", "userid"+userid);
                    EgretAdActivity4.this.bridge.callExternalInterface("sendToJS","ppp");
                    return;
                        }
                        String adID = "";
                        boolean bFlag = false;

                        // Substring tests run before most exact tests, so a message containing
                        // "rewardAd" wins over any later branch.
                        if (message.indexOf("rewardAd") != -1){
                            adID = "rewardAd";
                            bFlag = true;
                        }else if (message.indexOf("a1148") != -1){
                            adID = "a1148";
                            bFlag = true;
                        }else if (message.equals("showFullVideo")){
                            bFlag = true;
                        }else if (message.equals("openCustomAd")){
                            return;
                        }else if (message.equals("closeCustomAd")){
                            return;
                        }else if (message.indexOf("openBanner2") != -1){
                            adID = "openBanner2";
                            bFlag = true;
                        }else if (message.indexOf("openBanner") != -1){
                            adID = "openBanner";
                            bFlag = true;
                        }else if (message.equals("closeBanner")){
                            bFlag = true;
                        }else if (message.equals("openInterAd")){
                            bFlag = true;
                        }else if (message.equals("openInterAd2")){
                            // Goes through the static field instance, which must already be set.
                            EgretAdActivity4.instance.showInterstitial();
                            return;
                        }else if (message.equals("showFullVideo2")){
                            bFlag = true;
                        }else if (message.equals("rewardLoad")){
                            // initSdk seeds combinedTag only while it is null, so these extra
                            // calls, plus the one in the bFlag branch, only repeat AdManager46's
                            // ensureInit.
                            EgretAdActivity4.this.instance.initSdk();
                            EgretAdActivity4.this.instance.initSdk();
                            bFlag = true;
                        }
                        if (bFlag){
                            // Reference comparison works here because adID only ever holds string
                            // literals, which are interned.
                            if (adID != ""){
                                message = message.replace(adID, "");
                            }
                            // Every flagged ad message, whatever its adID, ends here in initSdk
                            // and returns.
                            EgretAdActivity4.this.instance.initSdk();
                            return;
                        }
                        // Any message containing "copy" returns after removing that word, before
                        // the log branches below are reached.
                        if (message.indexOf("copy") != -1){
                            message = message.replace("copy", "");
                            return;
                }else if (message.equals("moreBtn")) {
                    Log.e(logTag, "--oq3ccq25103");
                } else if (message.equals("privacy")) {
                    Log.e(logTag, "--showClDialog");
                }else if (message.indexOf("setGameInfo:") != -1){
                    try {
                        message = message.replace("setGameInfo:", "");
                        JSONObject data = new JSONObject(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;


            }
        });
        // State events are accepted and ignored; the two error channels below log at error level.
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
            }
        });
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
     * 读取应用清单中的meta-data值，取不到时使用默认值
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        // Stays "" when context is null, key is empty, or the lookup throws. Otherwise a present
        // value is converted with String.valueOf (integer meta-data 5 gives "5"), while a missing
        // value or empty String returns defaultValue.
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                // 128 = PackageManager.GET_META_DATA
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                } else {
                    // A null ApplicationInfo yields "" rather than the caller's default.
                    defaultValue = "";
                }
                result = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * Both strings are fixed as "" here, so the check below always sees empty values.
     */
    private void onLoginSuccess() {

        String userId = "";
        Log.i(logTag, "login onSuccess " );
        String gameInfo = "";
        Log.i(logTag, "" + gameInfo);

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(gameInfo)) {
        }
    }
    /**
     * Runs the banner-tag, ad-ready and interstitial hooks in that order; throttleBanner calls
     * this method, but this method does not call back into throttleBanner.
     */
    public static void showAd(){
        onBannerTag(null);
        handleAd(true,true);
        showInterstitial();
    }
    public static void handleAd(boolean autoHide, boolean showImmediately){
        onAdReady(autoHide);
        // onVideoClosed runs only when both flags are true.
        if(autoHide && showImmediately) {
            onVideoClosed();
        }
    }
    static public void onAdReady(boolean enabled) {

    }
    public static void onVideoClosed(){

    }
    public static void onBannerTag(String tag){

    }
    public static void showInterstitial(){

    }
    /**
     * checkFrequency is passed in but not read; the call ends in onBannerHidden.
     */
    public static void refreshAd( boolean checkFrequency){
        onBannerHidden();
    }
    public static void prepareAd(boolean checkFrequency){
        refreshAd(checkFrequency);
    }
    public static void onBannerHidden(){

    }
    public static void recordEvent(String event, int count){
        // Builds a map that is not filled or passed on before returning.
        HashMap params = new HashMap();

    }
    /**
     * Entry to the close chain: closeAdsThrottled, closeAdsAndCheck, closeAdsDelayed,
     * throttleBanner, then showAd.
     */
    public static void dismissAds(){
        closeAdsNow();
    }
    public static void closeAdsNow(){
        closeAdsThrottled();
    }
    /**
     * Example: first call at t=10000 with lastCloseTime 0 only records 10000; closeAdsAndCheck
     * then sees a gap of about 0 ms with a non-zero timestamp and sends "adClose". A repeat within
     * 3000 ms sends "adClose" here, again in closeAdsAndCheck, and from throttleBanner.
     */
    public static void closeAdsThrottled(){
        long currentTime = System.currentTimeMillis();
        // 首次或距上次记录超过3000毫秒时只记录时间，否则通知JS关闭广告
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3000) {
            lastCloseTime = currentTime;
        } else {
            EgretAdActivity4.instance.bridge.callExternalInterface("sendToJS","adClose");
        }
        closeAdsAndCheck();
    }
    public static void closeAdsAndCheck(){
        long currentTime = System.currentTimeMillis();
        // 首次或距上次记录超过3000毫秒时只记录时间，否则通知JS关闭广告
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3000) {
            lastCloseTime = currentTime;
        } else {
            EgretAdActivity4.instance.bridge.callExternalInterface("sendToJS","adClose");
        }
        // Calls onFlagSet(true) here and again in closeAdsDelayed, so one pass through the chain
        // calls it twice.
        AdManager46.getInstance().onFlagSet(true);

        closeAdsDelayed();
    }
    public static void closeAdsDelayed(){

        throttleBanner(null);
        AdManager46.getInstance().onFlagSet(true);

    }
    /**
     * The tag argument is not read; a call within 3000 ms of the last recorded one sends
     * "adClose", and showAd runs in both cases.
     */
    public static void throttleBanner(String tag){

        long currentTime = System.currentTimeMillis();
        // 首次或距上次记录超过3000毫秒时只记录时间，否则通知JS关闭广告
        if (0 == lastBannerTime || currentTime - lastBannerTime > 3000) {
            lastBannerTime = currentTime;
        } else {
            EgretAdActivity4.instance.bridge.callExternalInterface("sendToJS","adClose");
        }
        EgretAdActivity4.showAd();

    }
    public static String generateId20(){
        // "hh" is the 12-hour clock, so morning and evening times format alike; the pattern gives
        // 17 digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999; the sign flip below makes it 0..99999, and
        // %05d pads it, so 42 becomes "00042" and the id is 22 characters.
        int lPIntRandom = new SecureRandom().nextInt() % 100000;
        if (lPIntRandom < 0) {

            lPIntRandom = -lPIntRandom;
        }
        String lPStrOrderTimeStamp = String.format("%s%05d", sdf.format(new Date()), lPIntRandom);
        // These two calls run for their side effects; their results are not read here.
        resetState20();
        getBuildNumberPosition();
        return lPStrOrderTimeStamp;

    }
    public static void stopAds(boolean ignoreFrequency){
        dismissAds();
        AdManager46.getInstance().onFlagSet(true);
    }
    /**
     * The feed-ad log runs only when ignoreFrequency is true; onAdsClosed runs after the close
     * chain in both cases.
     */
    public static void shutdownAds(boolean ignoreFrequency, boolean forceRefresh){
        stopAds(ignoreFrequency);
        if (ignoreFrequency){
            logFeedAd();
        }
        AdManager46.getInstance().onAdsClosed();
    }

    public static void logFeedAd(){
        Log.i(logTag, "展示feed广告---->" );
    }
    public static  void resetState20(){
        reportRoleInfo();
        getCode20();
    }
    public static int getBuildNumberPosition(){
        return 566;
    }
    /**
     * The map is filled with one entry and then dropped when the method returns.
     */
    public static void recordState(String state){
        HashMap params = new HashMap();
        params.put("ss","1");
    }
    public static void reportStatus(String status){

        recordState("");
    }
    /**
     * 角色上报
     */
    public static void reportRoleInfo(){
        // Fills a role map with empty values and then calls reportStatus(null), which reaches
        // recordState; the map is not passed on.
        Map<String, Object> roleInfo = new HashMap<String, Object>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        reportStatus(null);
    }
    /**
     * 获取唯一识别码
     */
    public String getDeviceHash(Context context){

        // Non-empty parts are joined with "|" and deviceId comes last without a separator, e.g.
        // "abc|XYZ|" plus 32 hex digits; SHA-1 gives 20 bytes, i.e. 40 hex characters.
        StringBuilder sb =  new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        // Removing dashes turns the 36-character UUID into 32 hex digits; a failed UUID stays "".
        String deviceId = getDeviceUuid().replace("-","");

        if (imei != null && imei.length()>0){
            sb.append(imei);
            sb.append("|");
        }
        if (androidId != null && androidId.length()>0){
            sb.append(androidId);
            sb.append("|");
        }
        if (serial != null && serial.length()>0){
            sb.append(serial);
            sb.append("|");
        }
        if (deviceId != null && deviceId.length()>0){
            sb.append(deviceId);
        }

        if (sb.length()>0) {
            try {
                byte[] digest = sha1(sb.toString());
                String shaData = toHexString(digest);
                // A failed sha1 returns an empty array, which toHexString turns into "", so the
                // method falls through and returns "".
                if(shaData != null && shaData.length() > 0)
                    return shaData;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return "";
    }
    private byte[] sha1(String content) {
        byte[] digest ;
        try {
            // Any failure, including an unknown algorithm name or encoding, returns a zero-length
            // array instead of throwing.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(content.getBytes("UTF-8"));
            digest = md.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
        return digest;
    }
    public  void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){

    }
    /**
     * Creates the object on the first call and runs initSdk for it; later calls return the same
     * object without re-initializing.
     */
    public  static EgretAdActivity4 getInstance(){

        if (null == instance){
            instance = new EgretAdActivity4();
            instance.initSdk();
        }
        return instance;

    }
    /**
     * ensureInit runs on every call, while combinedTag keeps whatever it has accumulated once
     * seeded.
     */
    public void initSdk(){
        AdManager46.getInstance().ensureInit();
        if (null == combinedTag){
            combinedTag = new String("a1000104");
        }
    }
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {

    }
    /**
     * Calls initPage, which calls handleIntent, which calls onStartGame and onResumeGame, so one
     * configuration change appends to combinedTag at each of those levels.
     */
    public  void onConfigChanged(Configuration newConfig){
        initPage(null);
        if(combinedTag != null) {
            // String concatenation turns a null sceneTag into "null": with only combinedTag set,
            // each of these methods appends "null" once.
            combinedTag += sceneTag;
        }
        if(sceneTag != null) {
            combinedTag += sceneTag;
        }
        if(channelTag != null) {
            combinedTag += sceneTag;
        }
    }
    protected void initPage(Bundle savedInstanceState)
    {
       handleIntent(null);
        if(combinedTag != null) {
            combinedTag += sceneTag;
        }
        if(sceneTag != null) {
            combinedTag += sceneTag;
        }
        if(channelTag != null) {
            combinedTag += sceneTag;
        }
    }
    protected void handleIntent(Intent intent)
    {
        onStartGame();
        onResumeGame();
        if(combinedTag != null) {
            combinedTag += sceneTag;
        }
        if(sceneTag != null) {
            combinedTag += sceneTag;
        }
        if(channelTag != null) {
            combinedTag += sceneTag;
        }
    }
    /**
     * initSdk runs first so combinedTag is seeded, then handlers are registered on bridge, then
     * the login hook runs.
     */
    protected void initSdkPart(Bundle savedInstanceState)
    {
       initSdk();
       registerNativeCallbacks();
       onLoginSuccess();

    }
    protected void pauseGame()
    {
        if(combinedTag != null) {
            combinedTag += sceneTag;
        }
        if(sceneTag != null) {
            combinedTag += sceneTag;
        }
        if(channelTag != null) {
            combinedTag += sceneTag;
        }
    }
    protected void onStartGame()
    {
        if(combinedTag != null) {
            combinedTag += sceneTag;
        }
        if(sceneTag != null) {
            combinedTag += sceneTag;
        }
        if(channelTag != null) {
            combinedTag += sceneTag;
        }
    }
    protected void onResumeGame()
    {
        if(combinedTag != null) {
            combinedTag += sceneTag;
        }
        if(sceneTag != null) {
            combinedTag += sceneTag;
        }
        if(channelTag != null) {
            combinedTag += sceneTag;
        }
    }
    /**
     * recordEvent runs first, then saveState and appendTags each extend combinedTag before the two
     * appends below.
     */
    protected void destroyGame()
    {
        recordEvent(null,1);
        saveState();
        appendTags();
        if(combinedTag != null) {
            combinedTag += sceneTag;
        }
        if(channelTag != null) {
            combinedTag += sceneTag;
        }
    }
    /**
     * Appends sceneTag up to three times, then adTag, extraTag, userTag and areaTag, each only
     * when non-null.
     */
    protected void saveState()
    {
        if(combinedTag != null) {
            combinedTag += sceneTag;
        }
        if(sceneTag != null) {
            combinedTag += sceneTag;
        }
        if(channelTag != null) {
            combinedTag += sceneTag;
        }
        if(adTag != null) {
            combinedTag += adTag;
        }
        if(extraTag != null) {
            combinedTag += extraTag;
        }
        if(userTag != null) {
            combinedTag += userTag;
        }
        if(areaTag != null) {
            combinedTag += areaTag;
        }
    }
    /**
     * Same sequence as saveState, with gameTag added just before areaTag.
     */
    protected void appendTags()
    {
        if(combinedTag != null) {
            combinedTag += sceneTag;
        }
        if(sceneTag != null) {
            combinedTag += sceneTag;
        }
        if(channelTag != null) {
            combinedTag += sceneTag;
        }
        if(adTag != null) {
            combinedTag += adTag;
        }
        if(extraTag != null) {
            combinedTag += extraTag;
        }
        if(userTag != null) {
            combinedTag += userTag;
        }
        if(gameTag != null) {
            combinedTag += gameTag;
        }
        if(areaTag != null) {
            combinedTag += areaTag;
        }
    }

}
