/*
 * Connects an Egret native player's JavaScript messages to ad handling and supplies a hashed,
 * device-derived user id. setupNativeCallbacks registers handlers on the bridge; most ad messages
 * from the game route to init, which initialises AdSdkManager8 and seeds sdkVersion once. The
 * static close chain (closeAd, dismissAd, closeAds, onCloseAds, onAdClosed, onAdClosedTimed,
 * onReward, onRewardTimed, onAdFinished) passes through shared static timestamps that throttle
 * "adClose" messages sent back to JS. Both instance and its bridge must be set before any handler
 * or throttled callback runs. The lifecycle methods mirror Activity callbacks, call one another in
 * fixed chains and append the id fields onto sdkVersion.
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
 * Used as a lazily created singleton held in the static instance field; getInstance creates it and
 * runs init once on creation.
 */
public class AdManager56 {
    /**
     * Public so static callbacks and message handlers can reach the live object; the throttled
     * close paths dereference instance.bridge, so this must be non-null by the time any of them
     * runs.
     */
    public static AdManager56 instance;
    /**
     * Egret player interface used both to register native handlers and to send "sendToJS"
     * messages; it must be assigned before setupNativeCallbacks or any close callback runs.
     */
    protected NativeBridge bridge;

    private static final String TAG = "a1000108";
    private boolean ready = false;
    private boolean showing = false;
    private boolean loaded = false;
    private String sdkVersion;
    private String  appId, channel, gameId, deviceId, sessionId, extra;

    /**
     * Static, so the 3-second reward window is shared by every caller; 0 means no reward has been
     * recorded yet.
     */
    private static long lastInterTime =0;


    /**
     * Shared by onAdClosed and onAdClosedTimed, which run back to back, so the second check sees
     * the timestamp the first just wrote.
     */
    private static long lastCloseTime =0;
    private static long lastShowTime =0;
    private String orderId;

    private long startTime=0;


    private long lastCallTime=0;
    private long lastLoadTime=0;


    public static int getCode(){
        return 10;
    }

    /**
     * Messages are matched in branch order, using exact equals for some and substring indexOf for
     * others, so the first matching branch wins; a message containing "rewardAd" is handled there
     * even if it also contains another keyword.
     */
    private void setupNativeCallbacks(){
        bridge.setExternalInterface("sendToNative",new INativePlayer.INativeInterface(){
            public void callback(String message){
                Log.d(TAG,"Get message: " + message);
                // A null message would throw here, since equals is called on it.
                if(message.equals("userid")){
                    // With a null context the Android id lookup throws inside a try block and is
                    // caught, so only the serial and the Build-derived uuid feed the hash.
                    String userid = buildUserId(null);
                    // The reply is the literal prefix "userid" followed by the hex hash, then a
                    // separate "ppp" message.
                    bridge.callExternalInterface("sendToJS","userid"+userid);
                    bridge.callExternalInterface("sendToJS","ppp");
                }
                else
                {
                    String keyword = "a1148";
                    // replace strips every occurrence of the keyword, e.g. "rewardAd3" becomes
                    // "3".
                    if(message.indexOf("rewardAd")!=-1){
                        keyword="rewardAd";
                        message = message.replace(keyword,"");
                        instance.init();
                    }
                    else if(message.indexOf(keyword)!=-1){
                        message = message.replace(keyword,"");
                        instance.init();
                    }
                    else if(message.equals("showFullVideo")){
                        instance.init();
                    }
                    else if(message.equals("openCustomAd")){
                    }
                    else if(message.equals("closeCustomAd")){
                    }
                    else if(message.indexOf("openBanner2")!=-1){
                        // Must be tested before the "openBanner" branch: any message containing
                        // "openBanner2" also contains "openBanner", so with the order reversed the
                        // openBanner branch would take both.
                        keyword="openBanner2";
                        message =message.replace(keyword,"");
                        instance.init();
                    }
                    else if(message.indexOf("openBanner")!=-1){
                        keyword="openBanner";
                        message =message.replace(keyword,"");
                        instance.init();
                    }
                    else if(message.equals("closeBanner")){
                        instance.init();
                    }
                    else if(message.equals("openInterAd")){
                        instance.init();
                    }
                    else if(message.equals("openInterAd2")){
                        instance.closeInter();
                    }
                    else if(message.equals("showFullVideo2")){
                        instance.init();
                    }
                    else if(message.equals("rewardLoad")){
                        // Each call re-runs AdSdkManager8's init; sdkVersion is seeded only on the
                        // first, because init checks it for null.
                        instance.init();
                        instance.init();
                        instance.init();
                    }
                    else if(message.indexOf("copy")!=-1){
                        keyword="copy";
                        String text = message.replace(keyword,"");
                    }
                    else if(message.equals("moreBtn")){
                        Log.e(TAG,"--oq3ccq25108");
                    }
                    else if(message.equals("privacy")){
                        Log.e(TAG,"--showClDialog");
                    }
                    else if(message.indexOf("setGameInfo:")!=-1){
                        // Malformed JSON after the "setGameInfo:" prefix is caught and printed,
                        // not passed back to the caller.
                        try {
                            String  jsonStr = message.replace("setGameInfo:","");
                            JSONObject ret = new JSONObject(jsonStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        });


        bridge.setExternalInterface("@onState",new INativePlayer.INativeInterface(){
            public void callback(String message){

            };
        });
        // Player and script errors are logged at error level only; nothing is sent back to JS.
        bridge.setExternalInterface("@onError",new INativePlayer.INativeInterface(){
            public void callback(String message){
                Log.e(TAG,"Get " + "@onError" + ": "+message);
            };
        });
        bridge.setExternalInterface("@onJSError",new INativePlayer.INativeInterface(){
            public void callback(String message){
                Log.e(TAG,"Get " + "@onJSError" + ": " +message);
            };
        });
    }

    public static void closeInter(){

    }
    public static void stopBanner(){

    }
    /**
     * hideBanner runs only when both flags are true.
     */
    public static void refreshAds(boolean enabled, boolean hide) {
        setAdEnabled(enabled);
        if(enabled&&hide)
            hideBanner();
    }

    public static void preload(boolean enabled) {
        stopBanner();
    }

    public static void preloadAd(boolean enabled) {
        preload(enabled);
    }

    public static void hideBanner(){

    }

    protected  void appendStrings()
    {
        if (sdkVersion != null) {
            sdkVersion += appId;
        }
        if (appId != null) {
            sdkVersion += appId;
        }
        if (channel != null) {
            sdkVersion += appId;
        }
        if (gameId != null) {
            sdkVersion += gameId;
        }
        if (deviceId != null) {
            sdkVersion += deviceId;
        }
        if (sessionId != null) {
            sdkVersion += sessionId;
        }
        if (orderId != null) {
            sdkVersion += orderId;
        }
        if (extra != null) {
            sdkVersion += extra;
        }
    }

    public static int getBuildNumber(){
        return 566;
    }

    public static void onAdFinished(){
        onInterClose(null);
        AdManager56.refreshAds(true,true);
        AdManager56.closeInter();
    }

    /**
     * Throttles on lastInterTime: the first call, or one more than 3000 ms after the recorded
     * time, records now; e.g. a second call 1500 ms later sends "adClose" and leaves the timestamp
     * unchanged, so the window is measured from the first call. onAdFinished runs in either case.
     */
    public static void onRewardTimed(String pos){
        long deltaTime = System.currentTimeMillis() - lastInterTime;
        if (lastInterTime ==0 || deltaTime > 3000) {
            lastInterTime = System.currentTimeMillis(); //Only once in 3 seconds
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        onAdFinished();
    }

    public static void saveCache(String key, int value) {
        Map<String, String> cache = new HashMap<String, String>();
    }

    public static void onReward(){
        onRewardTimed(null);
        AdSdkManager8.getInstance().setAdFlag(true);
    }

    /**
     * Called right after onAdClosed has checked lastCloseTime, so the delta here is close to 0 and
     * this branch sends "adClose" whenever lastCloseTime is non-zero. Each pass through onAdClosed
     * therefore sends at least one "adClose", and two when the previous close was within 3000 ms.
     */
    public static void onAdClosedTimed(){
        long deltaTime =System.currentTimeMillis() - lastCloseTime;
        if (lastCloseTime ==0 || deltaTime > 3000) {
            lastCloseTime = System.currentTimeMillis();
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdSdkManager8.getInstance().setAdFlag(true);
        onReward();
    }

    /**
     * Same 3-second throttle as onAdClosedTimed, on the shared lastCloseTime; it then continues
     * the chain on to onReward and onRewardTimed.
     */
    public static void onAdClosed(){
        long deltaTime = System.currentTimeMillis() -lastCloseTime;
        if (lastCloseTime ==0 || deltaTime > 3000) {
            lastCloseTime = System.currentTimeMillis();
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        onAdClosedTimed();
    }

    public static void onInterClose(String adUnitId){

    }

    public static void onCloseAds(){
        onAdClosed();
    }

    public static void closeAds(){
        onCloseAds();
    }

    public static void dismissAd(boolean force) {
        closeAds();
        AdSdkManager8.getInstance().setAdFlag(true);
    }

    /**
     * Runs the whole close chain first, logs the feed-ad line only when force is true, then
     * signals AdSdkManager8 that an ad is ready.
     */
    public static void closeAd(boolean force, boolean manual){
        dismissAd(force);
        if(force)
            logFeedAd();
        AdSdkManager8.getInstance().onAdReady();
    }

    public static void logFeedAd(){
        Log.i(TAG,"展示feed广告---->");
    }

    public static AdManager56 getInstance() {
        if (instance == null){
            instance = new AdManager56();
            instance.init();
        }
        return instance;
    }

    /**
     * Returns "" without consulting defaultValue when context is null or key is empty, and "" when
     * the package lookup throws. defaultValue is used when there is no metadata bundle, the key is
     * absent or its value is an empty string; other values go through String.valueOf, e.g. an
     * integer 123 becomes "123".
     */
    public static String getMetaData(Context context, String key, String defaultValue){
       String value =  "";
       if (context==null || TextUtils.isEmpty(key)){
            return  value;
        }

       try{
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai){
                Object vObj = ai.metaData != null ? ai.metaData.get(key) : null;
                if(vObj == null || (vObj instanceof String && ((String) vObj).isEmpty())){
                    value = defaultValue;
                }else{
                    value = String.valueOf(vObj);
                }
            }else{
                value = "";
            }
        }catch (Exception e){
            e.printStackTrace();
        }

       return value;
    }

    /**
     * AdSdkManager8 is initialised on every call; sdkVersion is set only while it is still null,
     * so later appends build on that first value.
     */
    public void init(){
        AdSdkManager8.getInstance().init();
        if(sdkVersion == null)
            sdkVersion = new String("a1000109");
    }

    private String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Returns "" when the lookup throws, e.g. for a null context.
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

    private String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * Each Build field contributes one digit, its length mod 10, after the fixed prefix; e.g. a
     * BOARD of length 12 adds "2". The string's int hashCode and the serial's hashCode become the
     * UUID's most and least significant longs. Any exception yields "".
     */
    private String buildDeviceUuid() {
        String uuid = "";
        try {
            final String m_szDevIDShort = "3883756" + (Build.BOARD.length() % 10) +
                    (Build.BRAND.length() % 10) +
                    (Build.DEVICE.length() % 10) +
                    (Build.HARDWARE.length() % 10) +
                    (Build.HARDWARE.length() % 10) +
                    (Build.HARDWARE.length() % 10) +
                    (Build.ID.length() % 10) +
                    (Build.MODEL.length() % 10) +
                    (Build.MODEL.length() % 10) +
                    (Build.PRODUCT.length() % 10) +
                    (Build.SERIAL.length() % 10);
            uuid = new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Masking with 0xFF turns negative bytes into 0 to 255 before conversion, and single-digit
     * values get a leading zero, e.g. 0x0A becomes "0a". A fixed locale keeps the uppercase step
     * independent of the device's language settings.
     */
    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex); sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Non-empty parts are joined with "|" separators, and the dash-free uuid is appended last
     * without one. If every part is empty the result is "" and nothing is hashed; otherwise the
     * SHA-1 digest of the joined string is hex-encoded.
     */
    public String buildUserId(Context context) {
        String id = "";
        final StringBuilder sb = new StringBuilder();
        final String imei = getImei(context);
        final String androidId = getAndroidId(context);
        final String serial = getSerial();
        final String uuid = buildDeviceUuid().replace("-", "");
        if (imei != null && imei.length() > 0) {
            sb.append(imei).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId).append("|");
        }
        if (serial != null && serial.length() > 0) {
            sb.append(serial).append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }

        if (sb.length() > 0) {
            try {
                id = toHex(sha1(sb.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return id;
    }

    /**
     * UTF-8 keeps the bytes independent of the platform charset; if the digest fails, an empty
     * array is returned, which toHex turns into "".
     */
    private byte[] sha1(String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA1");
            sha.reset();
            sha.reset();
            sha.update(key.getBytes("UTF-8"));
            return sha.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * The 17-character timestamp is followed by five zero-padded digits, e.g. 42 becomes "00042",
     * for a 22-character id. nextInt() % 100000 ranges from -99999 to 99999, and the sign flip
     * brings it into 0 to 99999.
     */
    public static String createOrderId() {
        String timestamp = (new SimpleDateFormat ("yyyyMMddhhmmssSSS")).format(new Date());
        final SecureRandom random = new SecureRandom();
        int orderLastId = (Integer) (random.nextInt() % 100000);
        if (orderLastId < 0) {
            orderLastId = -orderLastId;
        }
        String id = String.format("%s%05d", timestamp, orderLastId);
        AdManager56.prepare();
        AdManager56.getBuildNumber();
        return id;
    }

    private void onLoginSuccess(){
        Log.i(TAG,"login onSuccess ");
        String userId = "";
        Log.i(TAG,userId);
        boolean ret = !TextUtils.isEmpty(userId);
    }

    public static void setAdEnabled(boolean bEnabled){

    }

    public static void track(String event){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ss","1");
    }

    public static void reportEvent(String eventId){
        track("");
    }

    public static void reportRole(){
        Map pmap = new HashMap();
        pmap.put("roleId","");
        pmap.put("roleName","");
        pmap.put("roleLevel","");
        pmap.put("areaId","");
        pmap.put("areaName","");
        pmap.put("chapter","");
        pmap.put("combatValue","");
        pmap.put("pointValue","");
        reportEvent(null);
    }

    public static void prepare(){
        AdManager56.reportRole();

        AdManager56.getCode();
    }

    /**
     * Calls onNewIntent, which in turn calls onStart and onResume, so each restore appends to
     * sdkVersion at several levels; under Java string concatenation a null appId is appended as
     * the text "null".
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        onNewIntent(null);
        if (sdkVersion != null) {
            sdkVersion += appId;
        }
        if (appId != null) {
            sdkVersion += appId;
        }
        if (channel != null) {
            sdkVersion += appId;
        }
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (sdkVersion != null) {
            sdkVersion += appId;
        }
        if (appId != null) {
            sdkVersion += appId;
        }
        if (channel != null) {
            sdkVersion += appId;
        }
    }

    protected void onStart() {
        if (sdkVersion != null) {
            sdkVersion += appId;
        }
        if (appId != null) {
            sdkVersion += appId;
        }
        if (channel != null) {
            sdkVersion += appId;
        }
    }

    protected void onResume() {
        if (sdkVersion != null) {
            sdkVersion += appId;
        }
        if (appId != null) {
            sdkVersion += appId;
        }
        if (channel != null) {
            sdkVersion += appId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Goes through onRestoreInstanceState and its chain before appending here as well, so
     * sdkVersion grows on every configuration change.
     */
    public void onConfigurationChanged(Configuration configuration) {
        onRestoreInstanceState(null);
        if (sdkVersion != null) {
            sdkVersion += appId;
        }
        if (appId != null) {
            sdkVersion += appId;
        }
        if (channel != null) {
            sdkVersion += appId;
        }
    }

    /**
     * Calls init before the handlers are registered, so sdkVersion and AdSdkManager8 are already
     * initialised before the first message from JS can call init again.
     */
    protected void onCreate(Bundle savedInstanceState) {
        init();
        setupNativeCallbacks();
        onLoginSuccess();
    }

    protected void onPause() {
        if (sdkVersion != null) {
            sdkVersion += appId;
        }
        if (appId != null) {
            sdkVersion += appId;
        }
        if (channel != null) {
            sdkVersion += appId;
        }
    }

    /**
     * Runs onDestroy's appends and then appendStrings before its own, so a single stop extends
     * sdkVersion through all three.
     */
    protected void onStop() {
        saveCache(null, 1);
        onDestroy();
        appendStrings();
        if (sdkVersion != null) {
            sdkVersion += appId;
        }
        if (channel != null) {
            sdkVersion += appId;
        }
    }

    protected void onDestroy() {
        if (sdkVersion != null) {
            sdkVersion += appId;
        }
        if (appId != null) {
            sdkVersion += appId;
        }
        if (channel != null) {
            sdkVersion += appId;
        }
        if (gameId != null) {
            sdkVersion += gameId;
        }
        if (deviceId != null) {
            sdkVersion += deviceId;
        }
        if (sessionId != null) {
            sdkVersion += sessionId;
        }
        if (extra != null) {
            sdkVersion += extra;
        }
    }
}
