/*
 * Connects an Egret native player bridge to ad handling, as a singleton whose static methods reach
 * state through the shared instance. It registers string-message handlers on the bridge, answers
 * the game's JavaScript with a hashed device id or an adClose signal, and routes most ad requests
 * to ensureInit. Lifecycle-style methods such as onAppCreate, onResumePhase and restoreState call
 * one another and append session, channel, game, version and package fields onto one shared
 * summary string. Ad closing runs as a chain of static calls where static timestamps and a
 * three-second window decide whether adClose is sent. The bridge field must be assigned before
 * onAppCreate or any close path runs, since both dereference it directly.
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

public class AdManager2 {
    private static final String TAG = "a1000157";
    public static AdManager2 instance;
    private boolean adShowing;
    protected NativeBridge bridge;
    private String appVersion;
    private String channel;
    private String deviceModel;
    private String packageName;
    private String sessionId;
    private String summary;
    private String userId;
    private String gameId;
    private boolean initialized;
    private long startTime = 0;
    private long lastClickTime = 0;
    /**
     * Shared by sendAdCloseThrottled and sendAdCloseAndRelease; zero means no close time has been
     * recorded yet.
     */
    private static long lastCloseTime;
    private static long lastTime;
    /**
     * Separate window used only by sendAdCloseTimed, so it does not interfere with the
     * lastCloseTime checks.
     */
    private static long lastRewardTime;
    private long loadTime = 0;

    /**
     * Creates the instance on the first call and runs ensureInit only at that moment; later calls
     * return the same object without initialising again.
     */
    public static AdManager2 getInstance() {
        if (instance == null) {
            instance = new AdManager2();
            instance.ensureInit();
        }
        return instance;
    }

    public static void initParams(String appid, int debugStatus){
        new HashMap<>();
    }



    /**
     * A null context or an empty key returns an empty string, not defaultValue. A missing key or
     * an empty string value gives defaultValue, and any other value is converted with
     * String.valueOf, so an integer entry 5 comes back as "5".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        if ((context == null) || TextUtils.isEmpty(key))
            return "";
        String value = defaultValue;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (obj != null) {
                    if (obj instanceof String && ((String) obj).isEmpty())
                        value = defaultValue;
                    else
                        value = String.valueOf(obj);
                }
            } else
                value = "";
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    public static void showInterstitial(){

    }

    public static void showFeedAd(String extra) {
        Map<String,String> params = new HashMap();
        params.put("ss","1");
    }




    /**
     * Goes straight to setListener, which has an empty body, so openState has no effect.
     */
    public static void resetState(boolean openState){
        setListener();
    }

    public static void reloadState(boolean openState){
        resetState(openState);
    }

    public static void showFeedAdLog(){
        Log.i(TAG,"展示feed广告---->");


    }

    /**
     * onStatusChanged always receives the flag. onAdStart runs only when both show and reload are
     * true, so flushAdState's call (true, true) reaches it.
     */
    public static void applyConsent(boolean show,boolean reload){
        onStatusChanged(show);

            if (show){
                if (reload){
                    onAdStart();
                }
            }

    }




    private void onLoginSuccess(){
        Log.i(TAG,"login onSuccess ");

        String advertId = "";
        Log.i(TAG,"");
        if (!TextUtils.isEmpty(advertId)){

        }
    }


    /**
     * Runs the full close chain through dismissAd before the feed log and before
     * AdBridge.onAdShown, so any adClose message goes to JavaScript first.
     */
    public static void onAdClosed(boolean autoPlay,boolean isVideoShow){
        dismissAd(autoPlay);
        if (autoPlay) {
            showFeedAdLog();
        }
        AdBridge.getInstance().onAdShown();
    }

    /**
     * The close chain sets AdBridge's flag to true itself on the way; this sets it once more after
     * the chain returns.
     */
    public static void dismissAd(boolean autoPlay){
        scheduleAdClose();
        AdBridge.getInstance().setAdFlag(true);
    }

    public static int getBuildNumber(){
        return 566;
    }



    /**
     * Appends each non-null field to summary in a fixed order (session, channel, game, version,
     * model, package), so every call makes the string longer rather than rebuilding it.
     */
    private void buildSummary(){
        if (this.summary  != null)
        {this.summary +=this.sessionId;}
        if ( this.sessionId  != null)
            this.summary+=this.sessionId;
        if ( this.userId!= null)
            this.summary+=this.sessionId;
        if ( this.channel!= null)
            this.summary+=this.channel;
        if ( this.gameId != null)
            this.summary+=this.gameId;
        if ( this.appVersion!= null)
            this.summary+=this.appVersion;
        if ( this.deviceModel!= null)
            this.summary+=this.deviceModel;
        if ( this.packageName!= null)
            this.summary+=this.packageName;
    }




    /**
     * Calls restoreState, which calls handleIntent, which runs prepareFields and loadFields. One
     * configuration change therefore runs the same append pattern four times.
     */
    public void onConfigurationChanged(Configuration newConfig){
        restoreState(null);
        if (this.summary  != null)
        {this.summary +=this.sessionId;}
        if ( this.sessionId  != null)
            this.summary+=this.sessionId;
        if ( this.userId!= null)
            this.summary+=this.sessionId;
    }

    public void restoreState(Bundle savedInstanceState){
        handleIntent(null);
        if (this.summary  != null)
        {this.summary +=this.sessionId;}
        if ( this.sessionId  != null)
            this.summary+=this.sessionId;
        if ( this.userId!= null)
            this.summary+=this.sessionId;
    }



    /**
     * Every path returns an empty string, so this never adds anything to the device id built in
     * buildDeviceId.
     */
    private String getPhoneInfo(Context context){
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);

            return "";
        }catch (Exception e){
            e.printStackTrace();

            return "";
        }


    }
    /**
     * Returns the Settings.Secure Android ID; a null context throws inside the try block and gives
     * an empty string.
     */
    private String getAndroidId(Context context){
        try{
            String android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);

            return android_id;
        }catch (Exception e){
            e.printStackTrace();

            return "";
        }


    }

    /**
     * Builds a fixed prefix followed by one digit per build property (its length mod 10). The UUID
     * takes that string's hashCode as its high bits and the serial's hashCode as its low bits, so
     * it stays the same for the same build values and serial.
     */
    private String getDeviceUuid(){
        try{
            String serial = Build.SERIAL;

         String m_szDevIDShort = "3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (serial.length() % 10);

            UUID uuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());

        return uuid.toString();
        }catch (Exception e){
            e.printStackTrace();

            return "";
        }

    }

    private String getSerial(){
        try {
            String serial = Build.SERIAL;
            return serial;
        }catch (Exception e){
            e.printStackTrace();

            return "";
        }


    }

    /**
     * The id is 17 date characters (12-hour hh) plus 5 random digits. For example, a nextInt
     * remainder of -42 is negated to 42 and padded to 00042. The remainder lies between -99999 and
     * 99999, so negation cannot overflow.
     */
    public static String createRequestId(){

        SimpleDateFormat dmsFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");

        int random = new SecureRandom().nextInt()%100000;

        if(random<0)random=-random;

        String requestId = String.format("%s%05d", dmsFormat.format(new Date()), random);
        // The prepare and build-number calls return nothing that reaches requestId; prepare runs
        // reportRoleData and from there showFeedAd.
        AdManager2.prepare();
        AdManager2.getBuildNumber();
        return requestId;
    }

    public static int getVersionCode(){
        return 10;
    }

    public static void prepare(){
        AdManager2.reportRoleData();
        AdManager2.getVersionCode();
    }

    /**
     * Fills the role map with empty strings, then calls logEvent(null), which reaches showFeedAd
     * with an empty extra; the map itself goes no further.
     */
    public static void reportRoleData(){
        Map<String,String> roleDataMap = new HashMap<String,String>();
        roleDataMap.put("roleId", "");
        roleDataMap.put("roleName", "");          // 角色名
        roleDataMap.put("roleLevel", "");         // 角色等级
        roleDataMap.put("areaId", "");            // 区或服
        roleDataMap.put("areaName", "");          // 区或服名称
        roleDataMap.put("chapter", "");           // 章节
        roleDataMap.put("combatValue", "");       // 角色战斗力
        roleDataMap.put("pointValue", "");        // 角色评级
        AdManager2.logEvent(null);
    }

    public static void logEvent(String eventName){
        showFeedAd("");
    }

    /**
     * AdBridge.initAd runs on every call, while summary is seeded only when it is still null.
     * Repeated calls from the message handlers therefore keep re-running initAd.
     */
    public void ensureInit(){
        AdBridge adBridge = AdBridge.getInstance();
        adBridge.initAd();
        if (summary == null) {
            summary = new String("a1000158");
        }
    }

    /**
     * Joins non-empty phone info, Android ID, serial and dash-free UUID with "|" and returns the
     * upper-case SHA-1 hex of that text (40 characters). Called with a null context, as the
     * sendToNative handler does, the first two lookups end in their catch blocks, so only serial
     * and UUID feed the hash.
     */
    public String buildDeviceId(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        String phoneInfo = this.getPhoneInfo(context);
        String androidIdInfo = this.getAndroidId(context);
        String serialInfo = this.getSerial();
        String uuid = this.getDeviceUuid();
        uuid = uuid.replace("-", "");
        if (phoneInfo != null && phoneInfo.length() > 0) {
            stringBuilder.append(phoneInfo);
            stringBuilder.append("|");
        }

        if (androidIdInfo != null && androidIdInfo.length() > 0) {
            stringBuilder.append(androidIdInfo);
            stringBuilder.append("|");
        }

        if (serialInfo != null && serialInfo.length() > 0) {
            stringBuilder.append(serialInfo);
            stringBuilder.append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            stringBuilder.append(uuid);
        }

        if (stringBuilder.length() > 0) {
            try {
                byte[] sha1 = this.sha1Bytes(stringBuilder.toString());
                String hash = this.bytesToHex(sha1);

                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty hash, which happens when sha1Bytes returns no bytes, gives an empty id
            // rather than an empty-input digest.
            return "";
        } else {
            return "";
        }
    }


    /**
     * ensureInit must run before registerNativeCallbacks so the handlers can rely on instance
     * setup, and bridge must already be set because registration dereferences it.
     */
    protected void onAppCreate(Bundle savedInstanceState) {

        ensureInit();

        registerNativeCallbacks();

        onLoginSuccess();

    }


    protected void onStartPhase(){
        if (this.summary  != null)
        {this.summary +=this.sessionId;}
        if ( this.sessionId  != null)
            this.summary+=this.sessionId;
        if ( this.userId!= null)
            this.summary +=this.sessionId;
    }


    /**
     * Runs onPausePhase, then buildSummary, then two more appends, so each resume lengthens
     * summary several times over.
     */
    protected void onResumePhase(){
        this.initParams(null, 1);
        this.onPausePhase();
        buildSummary();
        if (this.summary  != null)
        {this.summary +=this.sessionId;}

        if ( this.userId!= null)
            this.summary +=this.sessionId;


    }


    private boolean _instanceFeatureFlag;



    /**
     * Same append order as buildSummary, except that deviceModel is not included.
     */
    protected void onPausePhase(){
        if (this.summary  != null)
        {this.summary +=this.sessionId;}
        if ( this.sessionId  != null)
            this.summary +=this.sessionId;
        if ( this.userId!= null)
            this.summary +=this.sessionId;
        if ( this.channel!= null)
            this.summary +=this.channel;
        if ( this.gameId!= null)
            this.summary +=this.gameId;
        if ( this.appVersion!= null)
            this.summary +=this.appVersion;
        if ( this.packageName!= null)
            this.summary +=this.packageName;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){

    }


    /**
     * The intent is not read; the method only runs prepareFields, loadFields and then its own
     * appends, in that order.
     */
    protected void handleIntent(Intent intent){
        this.prepareFields();
        this.loadFields();
        if (this.summary  != null)
        {this.summary +=this.sessionId;}
        if ( this.sessionId  != null)
            this.summary +=this.sessionId;
        if ( this.userId!= null)
            this.summary +=this.sessionId;

    }


    protected void prepareFields() {
        if (this.summary  != null)
        {this.summary +=this.sessionId;}
        if ( this.sessionId  != null)
            this.summary+=this.sessionId;
        if ( this.userId!= null)
            this.summary+=this.sessionId;
    }

    protected void loadFields(){
        if (this.summary  != null)
        {this.summary +=this.sessionId;}
        if ( this.sessionId  != null)
            this.summary+=this.sessionId;
        if ( this.userId!= null)
            this.summary+=this.sessionId;
    }

    /**
     * Handlers are matched by exact text or by substring, top to bottom, and the first match wins.
     */
    private void registerNativeCallbacks() {


        // Receives every command string the game's JavaScript sends under the name sendToNative.
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a1000157", "Get message: " + message);
                // Replies with two sendToJS messages: "userid" with the device hash appended
                // directly, then "ppp".
                if(message.equals("userid")) {
                    String deviceId = buildDeviceId(null);
                    bridge.callExternalInterface("sendToJS","userid" + deviceId);
                    bridge.callExternalInterface("sendToJS","ppp");
                }
                else if(message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd","");
                    AdManager2.instance.ensureInit();

                }
                else if(message.indexOf("a1148") != -1) {
                    message.replace("a1148","");
                    AdManager2.instance.ensureInit();

                }
                else if(message.equals("showFullVideo")) {
                    AdManager2.instance.ensureInit();
                }
                else if(message.equals("openCustomAd")) {

                }
                else if(message.equals("closeCustomAd")) {

                }
                else if(message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2","");



                    AdManager2.instance.ensureInit();
                }
                else if(message.indexOf("openBanner") != -1) {
                    message.replace("openBanner","");
                    AdManager2.instance.ensureInit();
                }
                else if(message.equals("closeBanner")) {
                    AdManager2.instance.ensureInit();
                }
                else if(message.equals("openInterAd")) {
                    AdManager2.instance.ensureInit();
                }
                else if(message.equals("openInterAd2")) {
                    AdManager2.instance.showInterstitial();

                }
                else if(message.equals("showFullVideo2")) {
                    AdManager2.instance.ensureInit();
                }
                else if(message.equals("rewardLoad")) {
                    AdManager2.instance.ensureInit();
                    AdManager2.instance.ensureInit();
                    AdManager2.instance.ensureInit();


                }
                else if(message.indexOf("copy") != -1) {
                    message.replace("copy","");

                }
                else if(message.equals("moreBtn")) {
                    Log.e("a1000157","--oq3ccq25157");
                }
                else if(message.equals("privacy")) {

                    Log.e("a1000157","--showClDialog");

                }
                else if(message.indexOf("setGameInfo:") != -1) {
                    try{
                        String content = message.replace("setGameInfo:","");
                        JSONObject jsonObject = new JSONObject(content);

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });



        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Egret Runtime状态更新
            }
        });
        // Runtime and script errors are only logged under the shared tag; no reply goes back to
        // JavaScript.
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a1000157","Get @onError: " + message);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a1000157","Get @onJSError: " + message);
            }
        });
    }


    public static void onAdStart(){

    }

    public static void onStatusChanged(boolean showIcon){

    }

    public static void onAdEvent(String eventId){

    }

    /**
     * Ends the close chain: onAdEvent and showInterstitial have empty bodies, and
     * applyConsent(true, true) reaches onStatusChanged and onAdStart.
     */
    public static void flushAdState(){
        onAdEvent(null);
        applyConsent(true, true);
        showInterstitial();

    }


    public static void setListener(){
    }



    /**
     * Starts the chain: triggerAdClose, sendAdCloseThrottled, sendAdCloseAndRelease,
     * releaseAdResources, sendAdCloseTimed, flushAdState.
     */
    public static void scheduleAdClose(){
        triggerAdClose();


    }

    public static void triggerAdClose(){
        sendAdCloseThrottled();

    }

    // The first call only records the time; adClose is sent when called again within 3 seconds
    public static void sendAdCloseThrottled(){
        long now = System.currentTimeMillis();
        if(0 == lastCloseTime || (now - lastCloseTime > 3000)) {
            lastCloseTime = now;
        }else{
            // Requires instance to exist with bridge set, since the static method uses the field
            // directly instead of getInstance.
            instance.bridge.callExternalInterface("sendToJS","adClose");
        }

        sendAdCloseAndRelease();

    }

    /**
     * Repeats the lastCloseTime check right after sendAdCloseThrottled. If that call has just
     * recorded the time, the gap here is near zero, so this branch sends adClose; a single close
     * therefore still produces one message.
     */
    public static void sendAdCloseAndRelease(){

        long now = System.currentTimeMillis();
        if(0 == lastCloseTime || (now - lastCloseTime > 3000)) {
            lastCloseTime = now;

        }else{
            instance.bridge.callExternalInterface("sendToJS","adClose");

        }

        AdBridge.getInstance().setAdFlag(true);
        releaseAdResources();

    }

    public static void releaseAdResources(){

        sendAdCloseTimed(null);
        AdBridge.getInstance().setAdFlag(true);

    }

    /**
     * Uses lastRewardTime: the first call, or a call more than 3000 ms after the last recorded
     * time, only records the time, and a call within 3000 ms sends adClose. The _id argument is
     * not read.
     */
    public static void sendAdCloseTimed(String _id){


        long now = System.currentTimeMillis();
        if(0 == lastRewardTime || (now - lastRewardTime > 3000)) {
            lastRewardTime = now;

        }else{
            instance.bridge.callExternalInterface("sendToJS","adClose");

        }


        flushAdState();

    }




    /**
     * Masks each byte with 255 to get 0 to 255 and pads single hex digits with a zero. For example
     * -1 becomes "ff" and 10 becomes "0a", and the result is upper-cased to "FF" and "0A".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < bytes.length; ++index) {
            String hex = Integer.toHexString(bytes[index] & 255);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }

        String joined = builder.toString();
        String upper = joined.toUpperCase(Locale.CHINA);
        return upper;
    }




    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 text. On any exception it returns an empty
     * array, which makes buildDeviceId return an empty string.
     */
    private byte[] sha1Bytes (String text){
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void onAdReady() {
    }

    public static void onRewardGranted() {
    }

    public static void setAdState(boolean state) {
    }

    public void init() {
    }
}
