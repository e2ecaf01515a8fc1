/*
 * Builds a device key from the Android ID, the build serial and a UUID derived from build-field
 * lengths, then hashes it with SHA-1. It sends that key back to the script when the script asks
 * for "userid" through the bridge. Script messages arriving on "sendToNative" are matched against
 * command strings, and most of them call initSdk, which delegates to AdManager52 and seeds
 * resultText. The static ad callbacks form one chain: refreshAds goes through closeAds, stopAds,
 * onAdClose, onAdFinished, onAdReady, onAdShow and onAdReward, ending at onAdResult and
 * onVideoEnd. lastCloseTime and lastLoadTime persist across those calls, so "adClose" is sent when
 * two events land within three seconds. The lifecycle-style methods append the text fields onto
 * resultText.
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

/**
 * 广告相关管理
 */
public class AdManager22 {
    /**
     * Created lazily by getInstance; the static ad callbacks and the bridge message handler reach
     * the bridge and initSdk through it, so it must be set before they run.
     */
    public static AdManager22 instance = null;
    private static long lastRewardTime;
    /**
     * Native player bridge used both to register script handlers and to send "sendToJS" messages;
     * it has to be non-null before registerCallbacks or any "adClose" send.
     */
    protected NativeBridge bridge;
    private boolean adReady,initialized,paused;
    private String resultText, prefixText, headText, suffixText, bodyText, tailText, extraText, noteText;
    private long showTime = 0, clickTime = 0, closeTime = 0;
    /**
     * Tag used for every log line written here.
     */
    private static final String TAG = "a100019";

    // Each byte's hex digits are written twice
    private String bytesToHex(byte[] bytes)
    {
        // Example: byte -6 becomes 250, hex "fa", giving "FAFA"; byte 10 gets one leading "0" and
        // then "a" twice, giving "0AA", so bytes under 16 yield three characters and the rest
        // four.
        StringBuilder sb = new StringBuilder();
        int digital;
        for (int i = 0; i < bytes.length; i++)
        {
            digital = bytes[i];
            if (digital < 0)
            {
                digital += 256;
            }
            if (digital < 16)
            {
                sb.append("0");
            }
            sb.append(Integer.toHexString(digital));
            sb.append(Integer.toHexString(digital));
        }
        // Upper-casing with a fixed locale keeps the hex letters independent of the device
        // language.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Returns the string held in result, which is only ever set to "", so buildDeviceKey leaves
     * this part out of the key.
     */
    private String getPhoneInfo(Context context) {
        String result = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);            
            int permissionCheck = ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
           
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the ANDROID_ID secure setting; any exception is printed and an empty string returned,
     * which buildDeviceKey then skips.
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Returns Build.SERIAL, or "" if reading it throws.
     */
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
     * Each digit is a build field's length modulo 10, e.g. a MODEL of length 12 gives 2; HARDWARE
     * and MODEL are each counted more than once. Any exception, such as a null field, leaves the
     * result "".
     */
    private String getDeviceUuid() {
        String result = "";
        try {
            int boardDigit = Build.BOARD.length() % 10;
            int brandDigit = Build.BRAND.length() % 10;
            int deviceDigit = Build.DEVICE.length() % 10;
            int hardwareDigit = Build.HARDWARE.length() % 10;
            int hardwareDigit2 = Build.HARDWARE.length() % 10;
            int hardwareDigit3 = Build.HARDWARE.length() % 10;
            int idDigit = Build.ID.length() % 10;
            int modelDigit = Build.MODEL.length() % 10;
            int modelDigit2 = Build.MODEL.length() % 10;
            int productDigit = Build.PRODUCT.length() % 10;
            String serial = Build.SERIAL;
            int serialDigit = serial.length() % 10;
            String seed = "3883756" + boardDigit + brandDigit + deviceDigit + hardwareDigit + hardwareDigit2 + hardwareDigit3
                    + idDigit + modelDigit + modelDigit2 + productDigit + serialDigit;
            // The seed's hashCode becomes the UUID's high 64 bits and the serial's hashCode the
            // low 64 bits, each sign-extended from int, so the same device fields always give the
            // same UUID.
            UUID deviceUuid = new UUID(seed.hashCode(), serial.hashCode());
            result = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Resetting before update makes the digest cover only msg, giving 20 bytes that bytesToHex
     * turns into 60 to 80 characters; on any failure an empty array comes back, which hex-encodes
     * to "" so buildDeviceKey keeps its empty key.
     */
    private byte[] sha1(String msg) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(msg.getBytes("UTF-8"));
            byte[] bytes = md.digest();
            return bytes;
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Joins the non-empty parts in the order phone info, Android ID, serial, dashless UUID, with
     * "|" after each of the first three, e.g. Android ID "abc" and serial "XYZ" give "abc|XYZ|"
     * followed by 32 hex digits. The joined text is SHA-1 hashed and hex-encoded; if nothing was
     * gathered or hashing yields nothing, the key stays "".
     */
    public String buildDeviceKey(Context context) {
        String key = "";
        StringBuilder sb = new StringBuilder();
        String phoneInfo = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serialId = getSerial();
        String uuid = getDeviceUuid();
        // Dashes are stripped so the UUID contributes 32 hex characters instead of 36.
        uuid = uuid.replace("-", "");
        if (phoneInfo != null && phoneInfo.length() > 0) {
            sb.append(phoneInfo);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serialId != null && serialId.length() > 0) {
            sb.append(serialId);
            sb.append("|");
        }
        if (uuid != null && uuid.length() > 0)
            sb.append(uuid);
        if (sb.length() > 0) {
            try {
                String hash = sb.toString();
                byte[] bytes = sha1(hash);
                hash = bytesToHex(bytes);
                if (hash != null && hash.length() > 0)
                    key = hash;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return key;
    }

    private void registerCallbacks() {
        // Every script request for native work arrives here as a plain string; branches test
        // whole-string equality or substring presence in a fixed order, and the first match wins.
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // The reply is the literal "userid" immediately followed by the key, then a
                // separate "ppp" message.
                if (message.equals("userid")) {
                    message = buildDeviceKey(null);
                    bridge.callExternalInterface("sendToJS", "userid"+message);
                    bridge.callExternalInterface("sendToJS", "ppp");
                }
                else if(message.indexOf("rewardAd")!=-1) {
                    // Stripping the command word leaves any trailing argument in message; this
                    // branch then calls initSdk.
                    message = message.replace("rewardAd","");

                    instance.initSdk();
                }
                else if(message.indexOf("a1148")!=-1) {
                    message = message.replace("a1148","");
                    
                    instance.initSdk();

                }
                else if(message.equals("showFullVideo")) {
                    
                    instance.initSdk();

                }
                else if(message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                    
                }
                else if(message.indexOf("openBanner2")!=-1) {

                    message = message.replace("openBanner2","");
                    
                    instance.initSdk();

                }
                else if(message.indexOf("openBanner")!=-1) {
                    // Reached only for messages containing "openBanner" but not "openBanner2",
                    // since the earlier branch takes those; swapping the two branches would send
                    // "openBanner2" here.
                    message = message.replace("openBanner","");
                    
                    instance.initSdk();

                }
                else if(message.equals("closeBanner") || message.equals("openInterAd")) {

                    instance.initSdk();

                }
                else if(message.equals("openInterAd2")) {
                    
                    // Unlike the neighbouring ad commands, this one calls the static onVideoEnd
                    // rather than initSdk.
                    instance.onVideoEnd();

                }
                else if(message.equals("showFullVideo2")) {

                    instance.initSdk();

                }
                else if(message.equals("rewardLoad")) {

                    // initSdk runs three times; AdManager52.initSdk is called on each pass, but
                    // resultText is seeded only while it is still null.
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();

                }
                else if(message.indexOf("copy")!=-1) {
                    // Any message containing "copy" anywhere matches here, which is why it is
                    // tested after the specific ad commands.
                    message = message.replace("copy","");
                }
                else if(message.equals("moreBtn")) {//更多精品
                    
                    Log.e(TAG,"--oq3ccq2519");
                }
                else if(message.equals("privacy")) {//隐私政策
                    
                    Log.e(TAG,"--showClDialog");
                }
                else if(message.indexOf("setGameInfo:")!=-1) {

                    
                    try {
                        // The text after the "setGameInfo:" prefix must be a JSON object;
                        // malformed text raises JSONException, which is printed and otherwise
                        // ignored.
                        message = message.replace("setGameInfo:","");

                        JSONObject json = new JSONObject(message);

                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }


                }
            }
        });
        // State strings are accepted and dropped; the "@onError" and "@onJSError" handlers below
        // only log.
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String state) {

                
            }
        });

        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e(TAG, "Get @onError: " + error);
            }
        });

        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e(TAG, "Get @onJSError: " + error);
            }
        });
    }

    public static void onInit(boolean success){
        
    }

    public static void onVideoReady(){

    }

    public static void onVideoStart(){

    }

    /**
     * showAds and hideAds both end in onVideoStart whatever the flag says.
     */
    public static void hideAds(boolean visible)
    {
        onVideoStart();
    }

    public static void showAds(boolean visible)
    {
        hideAds(visible);
    }

    public static void onVideoEnd(){
 
    }

    /**
     * Runs the full close chain first, which may send "adClose" to the script, logs a feed
     * impression only when showFeed is true, then clears AdManager52's ad cache.
     */
    public static void refreshAds(boolean showFeed,boolean refresh){
        closeAds(showFeed);
        if(showFeed){
            logAdShown();
        }
        AdManager52.getInstance().clearAdCache();
    }

    /**
     * Whatever visible holds, the chain through closeAllAds runs and AdManager52 is then marked
     * visible with true.
     */
    public static void closeAds(boolean visible) {
        closeAllAds();
        AdManager52.getInstance().setAdVisible(true);
    }

    public static void closeAllAds(){
        stopAds();
    }

    public static void stopAds(){
        onAdClose();
    }

    /**
     * Shared with onAdFinished: the first call, or one more than 3000 ms after the stored time,
     * just records the time, while a call within 3000 ms sends "adClose" through the instance's
     * bridge.
     */
    private static long lastCloseTime = 0;
    /**
     * onAdFinished runs straight after and reads the same timestamp, so a first close at time T
     * records T and onAdFinished then sees a gap under 3000 ms and sends "adClose". A second close
     * within 3000 ms sends it twice, once from each method, because neither updates the time in
     * that case.
     */
    public static void onAdClose(){
        long curTime = System.currentTimeMillis();
        if(0==lastCloseTime || curTime-lastCloseTime>3000){
            lastCloseTime = curTime;
        } else {
            AdManager22.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        onAdFinished();
    }

    public static void onAdFinished(){
        long curTime = System.currentTimeMillis();
        if(0==lastCloseTime || curTime-lastCloseTime>3000){
            lastCloseTime = curTime;
        } else {
            AdManager22.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // After the timestamp check, AdManager52 is marked visible and the chain continues to
        // onAdReady.
        AdManager52.getInstance().setAdVisible(true);
        onAdReady();
    }

    public static void onAdReady(){
        onAdShow(null);
        AdManager52.getInstance().setAdVisible(true);
    }

    /**
     * Load-side timestamp read only by onAdShow, with the same 3000 ms rule. Example: calls at
     * t=5000 and t=7000 send "adClose" on the second, and the stored time stays 5000.
     */
    private static long lastLoadTime = 0;
    public static void onAdShow(String adType){
        long curTime = System.currentTimeMillis();
        if(0==lastLoadTime || curTime-lastLoadTime>3000){
            lastLoadTime = curTime;
        } else {
            AdManager22.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        onAdReward();
    }

    /**
     * onAdFailed gets null and onAdResult gets true for both flags, so onVideoReady is reached on
     * every reward.
     */
    public static void onAdReward(){
        onAdFailed(null);
        onAdResult(true,true);
        onVideoEnd();
    }

    public static void onAdFailed(String message){

    }

    /**
     * onInit receives the success flag on every call; onVideoReady runs only when both flags are
     * true.
     */
    public static void onAdResult(boolean success, boolean rewarded){
        onInit(success);
        if(success && rewarded){
            onVideoReady();
        }
    }

    public static void logLoad(String name, int value) {
        final Map map = new HashMap();
    }

    public static void logAdShown() {
        Log.i(TAG,"展示"+"feed"+"广告---->");
    }

    /**
     * Writes a login line and then an empty line under TAG.
     */
    private void logLogin() {
        Log.i(TAG, "login onSuccess " + "");
        String result = "";
        Log.i(TAG, result);
        TextUtils.isEmpty(result);
    }

    public static void sendEvent(String event) {
        logEvent("");
    }

    /**
     * Fills a local map with empty values for each role field, then calls sendEvent with null,
     * which passes "" on to logEvent.
     */
    public static void sendRoleInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("roleId","");
        map.put("roleName","");
        map.put("roleLevel","");
        map.put("areaId","");
        map.put("areaName","");
        map.put("chapter","");
        map.put("combatValue","");
        map.put("pointValue","");
        sendEvent(null);
    }

    public static void logEvent(String name) {
        final Map map = new HashMap();
        map.put("ss","1");
    }

    public static void prepareData() {
        AdManager22.sendRoleInfo();

        
        AdManager22.getVersion();
    }

    public static int getVersion() {
        return 10;
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * Creates the instance and runs initSdk only on the first call; later calls return the same
     * object.
     */
    public static AdManager22 getInstance() {
        if (instance == null) {
            instance = new AdManager22();
    
            instance.initSdk();
        }
        
        return instance;
    }

    /**
     * Returns "" when context is null, the key is empty, the package lookup throws or application
     * info is null. A non-string value is turned into text, e.g. Integer 5 gives "5"; a missing
     * key or an empty string value yields defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        String empty = "";
        if ((context == null) || (TextUtils.isEmpty(key))) {
            return empty;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle metaDataBundle = info.metaData;
                Object obj = metaDataBundle != null ? metaDataBundle.get(key) : null;
                if ((obj != null) && ((!(obj instanceof String)) || (!((String) obj).isEmpty()))) {
                    defaultValue = String.valueOf(obj);
                }
            } else {
                defaultValue = "";
            }
            result = defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The timestamp uses hh, the 12-hour clock field, and ends in milliseconds, then a zero-padded
     * five-digit number follows. nextInt() % 100000 lies in -99999..99999 and negatives are
     * flipped, e.g. -42 becomes "00042", giving 22 characters in all.
     */
    public static String generateRequestId(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int rn = random.nextInt() % 100000;
        if (rn < 0) {
            rn = -rn;
        }
        String requestId = String.format("%s%05d", dateFormat.format(new Date()), rn);
        // prepareData and getBuildNumber run before the id is returned; neither changes it.
        prepareData();
        getBuildNumber();
        return requestId;
    }

    /**
     * Appends non-null text fields to resultText in a fixed order. In Java, += with a null String
     * operand adds the text "null", so a null resultText becomes "null" plus the appended field,
     * and a null prefixText appends "null".
     */
    protected void buildSuffix() {
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
        if (headText != null) {
            resultText += headText;
        }
        if (bodyText != null) {
            resultText += bodyText;
        }
        if (tailText != null) {
            resultText += tailText;
        }
        if (extraText != null) {
            resultText += extraText;
        }
        if (noteText != null) {
            resultText += noteText;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

    }

    /**
     * Runs onNewIntent, which runs onStart and onResume, then its own checks. Example: resultText
     * "a100020", prefixText "p" and suffixText null give two "p" appends in each of the four
     * methods, eight in all.
     */
    public void onCreate(Bundle savedInstanceState) {
        
        onNewIntent(null);
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
    }

    /**
     * Calls onCreate first, so that whole chain of appends runs before these three checks.
     */
    public void onConfigChanged(Configuration newConfig) {
        
        onCreate(null);
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
    }

    /**
     * initSdk runs first, so resultText already holds "a100020" before anything appends;
     * registerCallbacks then needs bridge to be set.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        initSdk();
        registerCallbacks();
        logLogin();
    }

    /**
     * Delegates to AdManager52 on every call but assigns resultText only while it is null, so
     * later calls keep any appended text.
     */
    public void initSdk() {
        AdManager52.getInstance().initSdk();
        if (resultText == null) {
            resultText = new String("a100020");
        }
    }

    protected void onNewIntent(Intent intent) {
        
        onStart();
        onResume();
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
    }

    public void onPermissionResult(int requestCode,
                                   @NonNull String[] permissions,
                                   @NonNull int[] grantResults) {

    }

    protected void onStart() {
        
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
    }

    protected void onStop() {
        
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
    }

    protected void onResume() {
        
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
    }

    /**
     * Runs logLoad, saveState and buildSuffix in that order, then two more checks, so prefixText
     * can land in resultText many times per call.
     */
    protected void refreshState() {
        
        logLoad(null,1);
        saveState();
        buildSuffix();
        if (resultText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
    }

    /**
     * Appends the same fields in the same order as buildSuffix, except that extraText is left out.
     */
    protected void saveState() {
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
        if (headText != null) {
            resultText += headText;
        }
        if (bodyText != null) {
            resultText += bodyText;
        }
        if (tailText != null) {
            resultText += tailText;
        }
        if (noteText != null) {
            resultText += noteText;
        }
    }
}
