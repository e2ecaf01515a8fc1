/*
 * Bridges a game runtime's JavaScript layer to native ad calls and derives a hashed device key.
 * getInstance creates the one shared instance and runs init, which initialises AdManager and gives
 * sdkId a default value; onCreatePart then registers the "sendToNative" and error handlers on
 * nativeBridge, and most incoming messages lead back to init. The static close chain runs a fixed
 * sequence of steps that send "adClose" to JavaScript, throttled by the lastCloseTime and
 * lastLoadTime timestamps, and ends in onLoad. Lifecycle methods append appKey and other string
 * fields onto sdkId each time they run, so with sdkId set the value grows with every call.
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
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager32 {

    private static final String TAG = "a100010";


    /**
     * Assigned by getInstance; the static throttled senders read instance.nativeBridge, so
     * getInstance must have run and nativeBridge must be set before any of them can send.
     */
    public static AdManager32 instance;

    protected NativeBridge nativeBridge;

    /**
     * Zero means no call has been recorded yet. lastCloseTime is shared by sendAdCloseThrottled
     * and sendAdCloseThrottledAgain, while lastLoadTime gives sendRewardCloseThrottled its own
     * separate window.
     */
    private static long lastCloseTime = 0L;
    private static long lastLoadTime = 0L;
    private static long lastRetryTime = 0L;

    private boolean adsEnabled;
    private boolean debugMode;
    private boolean initialized;

    private String appKey;
    private String channel;
    private String extra;
    private String platform;
    private String region;
    private String sdkId;
    private String userTag;
    private String version;

    private long loadTime = 0L;
    private long showTime = 0L;
    private long closeTime = 0L;

    /**
     * 十六进制转换
     */
    private String toHex(byte[] buf) {
        // Produces two uppercase hex digits per byte, so a 20-byte SHA-1 digest becomes 40
        // characters; an empty array gives "".
        StringBuilder sb = new StringBuilder();
        String hx = "";

        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF maps a negative byte to 0..255, so -1 becomes "ff" instead of a
            // sign-extended "ffffffff"; a value such as 0x0A gives the single digit "a", which the
            // check below pads to "0a".
            hx = Integer.toHexString(buf[i] & 0xFF);
            if (hx.length() == 1) {
                sb.append("0");
            }
            sb.append(hx);
        }

        return sb.toString().toUpperCase(Locale.CHINA);
    }



    /**
     * sdk 版本
     */
    public static int getSdkCode() {
        return 10;
    }

    /**
     *
     * @return a new uuid of device
     */
    private String getDeviceUuid() {
        // Each Build field contributes one digit, its length modulo 10; HARDWARE is read three
        // times and MODEL twice, giving eleven digits. For example, a BOARD of length 12
        // contributes the digit 2. Any exception makes the method return "".
        try{
            // digits are concatenated, not summed
            String code = "" + (Build.BOARD.length()%10)+
                    (Build.BRAND.length()%10)+
                    (Build.DEVICE.length()%10)+
                    (Build.HARDWARE.length()%10)+
                    (Build.HARDWARE.length()%10)+
                    (Build.HARDWARE.length()%10)+
                    (Build.ID.length()%10)+
                    (Build.MODEL.length()%10)+
                    (Build.MODEL.length()%10)+
                    (Build.PRODUCT.length()%10)+
                    (Build.SERIAL.length()%10);
            String serial ="3883756"+code;
            // The hash of the fixed prefix plus the digits becomes the UUID's high 64 bits and the
            // hash of Build.SERIAL its low 64 bits; each int hash is sign-extended to a long.
            return new UUID(serial.hashCode(),
                    Build.SERIAL.hashCode()).toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 上报数据
     */
    public static void reportEvent(String key) {
        trackEvent("");
        return;
    }
    public static void trackEvent(String event){
        HashMap<String, String> gameData0 = new HashMap<>();
        gameData0.put("ss", "1");
        return;
    }
    public static void reportRoleData() {
        HashMap<String, String> roleData = new HashMap<>();
        roleData.put("roleId", "");
        roleData.put("roleName", "");
        roleData.put("roleLevel", "");
        roleData.put("areaId", "");
        roleData.put("areaName", "");
        roleData.put("chapter", "");
        roleData.put("combatValue", "");
        roleData.put("pointValue", "");

        reportEvent(null);
        return;
    }
    public static void logParams(String parms, int length){
        HashMap<String, String> gameD = new HashMap<>();
    }

    public static void onAdResult(boolean stat, boolean forceRefresh) {
        setDebug(stat);
        // onAdShown runs only when both flags are true.
        if (stat && forceRefresh){
            onAdShown();
        }
    }
    public static void prepareStats(){
        reportRoleData();
        getSdkCode();
    }

    /**
     * 登录
     */
    private void logLogin() {
        Log.i(TAG, "login onSuccess "+"");
        if(TextUtils.isEmpty("")){
            Log.i(TAG, "");
        }
        return;
    }
    public static void setDebug(boolean value){
        return;
    }
    private String getAndroidId(Context context) {
        // Returns the platform ANDROID_ID, or "" when the lookup throws, for example when context
        // is null.
        try{
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Returns the 20-byte SHA-1 of the key's UTF-8 bytes. Any exception, including a null key,
     * yields an empty array, which buildDeviceKey turns into "" through its length check.
     */
    private byte[] sha1(String key) {
        byte[] bKey = {};
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            // 添加要进行计算摘要的信息
            digest.update(key.getBytes("UTF-8"));
            bKey = digest.digest();
            return bKey;
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Joins each non-empty source with "|" and returns the uppercase SHA-1 hex of the result, 40
     * characters, or "" when every source is empty. For example, an Android ID "abc", serial "XYZ"
     * and a device UUID give "abc|XYZ|" followed by 32 hex characters before hashing. A separator
     * follows only the first three parts, never the UUID.
     */
    public String buildDeviceKey(Context context) {

        StringBuilder sb = new StringBuilder();

        String imei = getImei(context);
        String android = getAndroidId(context);
        String serial = getSerial();

        // The 36-character UUID text loses its four dashes, leaving 32 hex characters.
        String duuid = getDeviceUuid().replace("-","");

        if (imei != null && imei.length() > 0) {
            sb.append(imei).append("|");
        }
        if (android != null && android.length() > 0) {
            sb.append(android).append("|");
        }
        if (serial != null && serial.length() > 0) {
            sb.append(serial).append("|");
        }
        if (duuid != null && duuid.length() > 0) {
            sb.append(duuid);
        }

        if(sb.length() > 0){
            try {
                byte[] sha1 =  sha1(sb.toString());
                String key = toHex(sha1);
                if(key != null && key.length() > 0) {
                    return key;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return "";
    }
    /**
     * 初始化
     */
    public static AdManager32 getInstance() {
        // Creates the instance on the first call and runs init on it once; later calls return the
        // same object without running init again.
        if(instance == null){
            instance = new AdManager32();
            instance.init();
        }
        return instance;
    }

    public static void refreshAds(boolean checkFrequency){
        onAdHidden();
    }
    public static void refreshAdsAgain(boolean checkFrequency){
        refreshAds(checkFrequency);
    }

    public static void onAdHidden(){

    }

    /**
     * Falls back to "" when reading Build.SERIAL throws.
     */
    private String getSerial(){
        String serial = "";
        try{
             serial = Build.SERIAL;
        }catch (Exception e){
            e.printStackTrace();
        }
        return serial;
    }

    public static void onAdShown(){

    }
    /**
     * 初始化
     */
    public void init() {
        // AdManager's init runs on every call to this method, while sdkId is set only when it is
        // still null, so later calls keep whatever has already been appended to it.
        AdManager.getInstance().init();
        if (this.sdkId == null) {
            this.sdkId = new String("a100011");
        }
    }
    /**
     * resetAds runs the whole close chain first, the feed log follows only when status is true,
     * and the AdManager ad load comes last; done is not read.
     */
    public static void initAds(boolean status, boolean done) {
        resetAds(status);
        if(status){
            logFeedAdShown();
        }
        AdManager.getInstance().loadAd();
    }
    public static void resetAds(boolean status) {
        // Starts the chain closeAdsNow, closeAdsDelayed, sendAdCloseThrottled,
        // sendAdCloseThrottledAgain, sendAdCloseOnRetry, sendRewardCloseThrottled and onLoad, then
        // signals AdManager.
        closeAdsNow();
        AdManager.getInstance().onFlagChanged(true);
    }
    public static void closeAdsNow() {
        closeAdsDelayed();
    }
    public static void closeAdsDelayed() {
        sendAdCloseThrottled();
    }
    // "adClose" is only sent when called again within 3 seconds
    public static void sendAdCloseThrottled() {
        long now = System.currentTimeMillis();
        // Allowed means no earlier call has been recorded or more than 3000 ms have passed;
        // exactly 3000 ms still counts as inside the window. An allowed call only records the
        // time.
        boolean allow = 0L == lastCloseTime || now - lastCloseTime > 3000L ? true : false;
        if (allow) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        sendAdCloseThrottledAgain();
    }
    public static void sendAdCloseThrottledAgain() {
        long now = System.currentTimeMillis();
        // Worked trace with lastCloseTime at 0: the chain at T=10000 records 10000 in the first
        // step, and this step, 0 ms later, sends "adClose". Running again at 12000 makes both
        // steps send. At 14000, 4000 ms have passed, so the first step records 14000 and this step
        // sends.
        boolean allow = 0L == lastCloseTime || now - lastCloseTime > 3000L ? true : false;
        if (allow) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager.getInstance().onFlagChanged(true);
        sendAdCloseOnRetry();
    }
    public static void sendAdCloseOnRetry() {
        sendRewardCloseThrottled(null);
        AdManager.getInstance().onFlagChanged(true);
    }
    /**
     * Uses lastLoadTime, not lastCloseTime, so its first call only records the time and a second
     * call within 3000 ms sends "adClose"; option is not read.
     */
    public static void sendRewardCloseThrottled(String option) {
        long now = System.currentTimeMillis();
        boolean allow = 0L == lastLoadTime || now - lastLoadTime > 3000L ? true : false;
        if (allow) {
            lastLoadTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        onLoad();
    }
    public static void onEvent(String value) {
    }
    /**
     * onAdResult(true, true) always reaches onAdShown, since both flags are true.
     */
    public static void onLoad() {
        onEvent(null);
        onAdResult(true, true);
        onAdLoaded();
    }
    public static void onAdLoaded() {

    }
    /**
     * One call runs five append blocks: its own, plus those reached through onRestoreState,
     * onNewIntent, onStartPart and onResumePart. Each block appends appKey once for every one of
     * its three checks that passes; with sdkId set, appKey "k" and channel null, that is two per
     * block, so ten copies of "k" in all.
     */
    public void onConfigChanged(Configuration newConfig) {
        onRestoreState(null);
        if (this.sdkId != null) {
            this.sdkId += appKey;
        }
        if (appKey != null) {
            this.sdkId += appKey;
        }
        if (channel != null) {
            this.sdkId += appKey;
        }
    }



    /**
     * Returns the manifest meta-data value for key as text, or def when the key is absent or maps
     * to an empty string. It returns "" when context is null, key is empty, or the lookup throws.
     * A non-string value such as the integer 5 becomes "5".
     */
    public static String getMetaData(Context context, String key, String def) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().
                        getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != appInfo) {
                    Object tmp = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    boolean valid = null != tmp;
                    // Empty strings count as absent, so def is returned for them too.
                    if(valid && tmp instanceof String){valid = !((String)tmp).isEmpty();}
                    if(valid){
                        value = String.valueOf(tmp);
                    }else{
                        value = def;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }


    /**
     * Appends appKey for each of the first three checks that passes, then version, platform,
     * extra, userTag and region, each only when it is non-null.
     */
    protected void appendAllFields() {

        if (this.sdkId != null) {
            this.sdkId += appKey;
        }
        if (appKey != null) {
            this.sdkId += appKey;
        }
        if (channel != null) {
            this.sdkId += appKey;
        }
        if (this.version != null) {
            this.sdkId += version;
        }
        if (this.platform != null) {
            this.sdkId += platform;
        }
        if (this.extra != null) {
            this.sdkId += extra;
        }
        if (this.userTag != null) {
            this.sdkId += userTag;
        }
        if (this.region != null) {
            this.sdkId += region;
        }
    }

    public void onRestoreState(Bundle savedInstanceState) {
        onNewIntent(null);

        if (this.sdkId != null) {
            this.sdkId += appKey;
        }
        if (appKey != null) {
            this.sdkId += appKey;
        }
        if (channel != null) {
            this.sdkId += appKey;
        }
    }

    private String getImei(Context context) {
        String gets = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gets;
    }

    /**
     * Registers four handlers on nativeBridge, so nativeBridge must be non-null when this runs.
     */
    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.d(TAG, "Get message: " + message);
                // Replies with "userid" followed directly by the 40-character key, then sends
                // "ppp". With a null context, the Android ID and IMEI lookups throw inside their
                // own try blocks and yield "", so the key comes from the serial and the device
                // UUID.
                if (message.equals("userid")) {
                    String key = buildDeviceKey(null);
                    nativeBridge.callExternalInterface("sendToJS",  "userid" + key);
                    nativeBridge.callExternalInterface("sendToJS",  "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.init();
                } else if (message.equals("showFullVideo")) {
                    instance.init();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {


                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.init();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.init();
                } else if (message.equals("closeBanner")) {
                    instance.init();
                } else if (message.equals("openInterAd")) {
                    instance.init();
                } else if (message.equals("openInterAd2")) {
                   instance.onAdLoaded();
                } else if (message.equals("showFullVideo2")) {
                    instance.init();
                } else if (message.equals("rewardLoad")) {
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq2510");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    // Everything after removing the "setGameInfo:" prefix is parsed as JSON, and a
                    // parse error is only logged.
                    String info = message.replace("setGameInfo:", "");
                    try {
                        JSONObject gameInfo = new JSONObject(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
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
                // Runtime errors and JavaScript errors are both logged at error level under TAG.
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
     * Returns a 17-digit timestamp (year to milliseconds, with a 12-hour hour field) followed by
     * five random digits, 22 characters in all.
     */
    public static String generateRequestId() {

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");

        SecureRandom rand = new SecureRandom();
        // nextInt() % 100000 lies in -99999..99999; negating a negative value gives 0..99999, and
        // %05d pads it, so -42 becomes "00042".
        int rannum = rand.nextInt() % 100000;
        rannum = (rannum < 0) ? -rannum : rannum;
        String req =  String.format("%s%05d",format.format(new Date()),rannum);
        prepareStats();
        getBuildNumber();
        return req;
    }
    /**
     * Always returns 566.
     */
    public static int getBuildNumber(){
        int build = 566;
        try{
            build = 566;
        }catch (Exception e){

        }
        return build;
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }



    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * onStartPart and onResumePart append before this method's own three checks, so one call runs
     * three append blocks.
     */
    protected void onNewIntent(Intent intent) {
        onStartPart();
        onResumePart();
        if (this.sdkId != null) {
            this.sdkId += appKey;
        }
        if (appKey != null) {
            this.sdkId += appKey;
        }
        if (channel != null) {
            this.sdkId += appKey;
        }
    }

    protected void onStartPart() {
        if (this.sdkId != null) {
            this.sdkId += appKey;
        }
        if (appKey != null) {
            this.sdkId += appKey;
        }
        if (channel != null) {
            this.sdkId += appKey;
        }
    }

    protected void onResumePart() {
        if (this.sdkId != null) {
            this.sdkId += appKey;
        }
        if (appKey != null) {
            this.sdkId += appKey;
        }
        if (channel != null) {
            this.sdkId += appKey;
        }
    }


    /**
     * init must come first so that sdkId and AdManager are set up before the handlers can be
     * triggered.
     */
    protected void onCreatePart(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        logLogin();
    }

    protected void onPausePart() {
        if (this.sdkId != null) {
            this.sdkId += appKey;
        }
        if (appKey != null) {
            this.sdkId += appKey;
        }
        if (channel != null) {
            this.sdkId += appKey;
        }
    }

    /**
     * Runs onDestroyPart and appendAllFields before its own two checks, so a single stop call
     * appends several full rounds of fields.
     */
    protected void onStopPart() {
        logParams(null, 1);
        onDestroyPart();
        appendAllFields();
        if (this.sdkId != null) {
            this.sdkId += appKey;
        }
        if (channel != null) {
            this.sdkId += appKey;
        }
    }

    /**
     * Appends the same fields as appendAllFields in the same order, except userTag.
     */
    protected void onDestroyPart() {

        if (this.sdkId != null) {
            this.sdkId += appKey;
        }
        if (appKey != null) {
            this.sdkId += appKey;
        }
        if (channel != null) {
            this.sdkId += appKey;
        }
        if (this.version != null) {
            this.sdkId += version;
        }
        if (this.platform != null) {
            this.sdkId += platform;
        }
        if (this.extra != null) {
            this.sdkId += extra;
        }

        if (this.region != null) {
            this.sdkId += region;
        }


    }
    static public void logFeedAdShown() {
        Log.i(TAG, "展示feed广告---->");
    }
}
