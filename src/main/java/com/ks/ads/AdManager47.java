/*
 * Drives ad-related messaging between an Egret game's JavaScript and native code. getInstance
 * lazily creates the shared object and runs initSdk, which initialises GameAdManager12 and gives
 * gameId a default. onAppCreate registers handlers on bridge, so strings the game sends to
 * "sendToNative" are matched by content and mostly answered by re-running initSdk. Closing ads
 * runs a fixed chain of static calls from closeAd down to resetAdState, where static timestamps
 * decide whether an "adClose" message goes back through "sendToJS". getDeviceKey hashes available
 * hardware IDs into a device identifier, and lifecycle hooks keep appending field values onto
 * gameId.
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

public class AdManager47
{
    /**
     * Egret player bridge used to register native handlers and to send strings back to the game;
     * the static close methods reach it through instance, so both instance and this field must be
     * set before any of them runs.
     */
    protected NativeBridge bridge;

    private String userName;
    private boolean adShowing;
    /**
     * Starts as the fixed string set in initSdk when null, then grows on every lifecycle hook and
     * in buildGameInfo, since each appends to it and nothing here shortens or resets it.
     */
    private String gameId;
    private boolean hasPhonePermission;
    private String channelId;
    private String sdkName;
    private String platformName;
    private String versionName;
    private String packageName;
    private String deviceModel;
    private long lastInitTime = 0;
    private long lastShowTime = 0;
    private long lastRequestTime = 0;

    /**
     * Close timestamps in milliseconds, where 0 means no close has been recorded yet;
     * lastAdCloseTime is shared by dismissFullVideo and dismissInterAd, and lastRewardCloseTime is
     * used only by sendAdClosed.
     */
    private static long lastAdCloseTime;
    private static long lastRewardCloseTime;
    private static long lastLoadTime;

    private boolean initialized;

    /**
     * Shared object created by getInstance; the static dismiss methods and the sendToNative
     * handler go through this field rather than through the enclosing object.
     */
    public static AdManager47 instance;
    private static final String logTag = "a1000128";


    /**
     * Appends each non-null field to gameId. String concatenation turns a null operand into the
     * text "null", so with gameId "a1000129" and channelId null the first step alone gives
     * "a1000129null".
     */
    protected void buildGameInfo() {
        if (gameId != null) gameId += channelId;
        if (channelId != null) gameId += channelId;
        if (versionName != null) gameId += channelId;
        if (sdkName != null) gameId += sdkName;
        if (platformName != null) gameId += platformName;
        if (packageName != null) gameId += packageName;
        if (deviceModel != null) gameId += deviceModel;
        if (userName != null) gameId += userName;
    }

    /**
     * Returns an empty string on every path: the try block ends with return "", and any exception,
     * such as a null context making getSystemService throw, is printed and also ends in "".
     * getDeviceKey therefore never adds an IMEI part.
     */
    private String getIMEI(Context context)
    {
        try
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            boolean retriveImei = ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Hashes the UTF-8 bytes of the input with SHA-1, giving 20 bytes; any failure, including a
     * null input, yields an empty array, which toHex turns into "" and getDeviceKey then treats as
     * no key.
     */
    private byte[] sha1(String inStr)
    {
        byte[] buf;
        try
        {
            MessageDigest digest =  MessageDigest.getInstance("SHA1");
            digest.reset();

            digest.reset();
            digest.update(inStr.getBytes("UTF-8"));
            byte[] bytes = digest.digest();

            buf = bytes;
        }
        catch (Exception ex)
        {
            buf = "".getBytes();
        }
        return buf;
    }
    /**
     * Writes each byte as two hex digits, masking with 0xFF so negative bytes are not
     * sign-extended and padding one-digit values with a leading zero: bytes 10 and -1 become "0A"
     * and "FF". Twenty SHA-1 bytes give 40 uppercase characters.
     */
    private String toHex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
        {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }
    /**
     * Reads the Settings.Secure android_id; a failure such as a null context is printed and gives
     * "".
     */
    private String getAndroidID(Context context)
    {
        try
        {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
    private String getSerialNumber() {
        try
        {
            return Build.SERIAL;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Builds a repeatable UUID from build properties. The fixed prefix gets eleven digits
     * appended, each the length of a Build field modulo 10 (a 13-character BOARD adds 3; HARDWARE
     * and MODEL are counted more than once). That string's hashCode becomes the high 64 bits and
     * Build.SERIAL's hashCode the low 64 bits, both sign-extended from int. Any exception gives
     * "".
     */
    private String getDeviceUuid() {
        try {
            String seed = "3883756";
            int boardLen = Build.BOARD.length() % 10;
            int brandLen = Build.BRAND.length() % 10;
            int deviceLen = Build.DEVICE.length() % 10;
            int hardwareLen = Build.HARDWARE.length() % 10;
            int hardwareLen2 = Build.HARDWARE.length() % 10;
            int hardwareLen3 = Build.HARDWARE.length() % 10;
            int idLen = Build.ID.length() % 10;
            int modelLen = Build.MODEL.length() % 10;
            int modelLen2 = Build.MODEL.length() % 10;
            int productLen = Build.PRODUCT.length() % 10;
            int serialLen = Build.SERIAL.length() % 10;
            seed = seed + boardLen + brandLen + deviceLen + hardwareLen + hardwareLen2 + hardwareLen3 + idLen + modelLen + modelLen2 + productLen + serialLen;

            UUID deviceUuid = new UUID(seed.hashCode(), (Build.SERIAL.hashCode()));
            String returnId = deviceUuid.toString();
            return returnId;
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static int getSdkVersion() {
        return 10;
    }

    /**
     * Builds a 22-character id from a 17-digit timestamp and a five-digit random part; hh is the
     * 12-hour clock, so the timestamp carries no AM/PM distinction. nextInt() % 100000 lies
     * between -99999 and 99999; negating makes it 0 to 99999 and %05d pads it, so -42 becomes
     * "00042". Before returning it also runs initRoleInfo and getAppCode.
     */
    public static String generateRequestId() {
        //用于产生随机数
        SecureRandom rand = new SecureRandom();
        //使用java.text.SimpleDateFormat 获取时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int number = rand.nextInt() % 100000;
        if (number < 0) {
            number = 0 - number;
        }
        String requestId = sdf.format(new Date()) + String.format("%05d", number);
        initRoleInfo();
        getAppCode();
        return requestId;
    }

    public static int getAppCode() {
        return 566;
    }

    /**
     * Runs sendRoleInfo, whose chain continues through reportEvent into reportStatus; the
     * getSdkVersion result is discarded.
     */
    public static void initRoleInfo() {
        sendRoleInfo();
        getSdkVersion();
    }
    public static void logFeedAdShow() {
                Log.i(logTag, "展示feed广告---->");

    }

    public static void loadAd(boolean checkFrequency) {

        refreshAd(checkFrequency);
    }
    public static void refreshAd(boolean checkFrequency) {
        onAdLoaded();
    }
    public static void onAdLoaded() {
    }

    public static void prepareParams(String eventType, int eventId) {
        Map<String, String> map = new HashMap<String, String>();
    }
    public static void reportStatus(String event) {
        Map<String,String> map = new HashMap<String,String>();
        map.put("ss", "1");

    }
    public static void reportEvent(String event) {

        reportStatus("");
    }
    /**
     * Fills a map with eight role keys, all set to empty strings, then calls reportEvent with
     * null, which passes "" on to reportStatus; the map itself is not passed on.
     */
    public static void sendRoleInfo() {
        String roleId = "";
        String roleName = "";
        String roleLevel = "";
        String areaId = "";
        String areaName = "";
        String chapter = "";
        String combatValue = "";
        String pointValue = "";
        Map<String, String> map = new HashMap<String, String>();
        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("roleLevel", roleLevel);
        map.put("areaId", areaId);
        map.put("areaName", areaName);
        map.put("chapter", chapter);
        map.put("combatValue", combatValue);
        map.put("pointValue", pointValue);
        reportEvent(null);
    }

    /**
     * Creates the shared object on the first call, stores it in instance before running initSdk on
     * it, and returns that same object on later calls.
     */
    public static AdManager47 getInstance()
    {
        if (instance == null)
        {
            instance = new AdManager47();
            instance.initSdk();
        }
        return instance;
    }
    /**
     * Calls GameAdManager12's init on every run, not only the first, and sets gameId to the
     * default only while it is null, so repeated calls from the message handlers keep any text
     * already appended.
     */
    public void initSdk() {
        GameAdManager12.getInstance().init();
        if (this.gameId == null) this.gameId = new String("a1000129");
    }

    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Joins the non-empty IMEI, Android ID and serial with "|" separators, then the hyphen-free
     * UUID, and returns the SHA-1 of that text as 40 uppercase hex digits. With serial "ABC" and
     * the other IDs empty, the input is "ABC|" followed by 32 UUID hex digits. If every part is
     * empty or hashing fails, "" is returned.
     */
    public String getDeviceKey(Context context)
    {
        StringBuilder sb = new StringBuilder();
        String imei = getIMEI(context);
        String androidId = getAndroidID(context);
        String serial = getSerialNumber();
        String uuid = getDeviceUuid().replace("-", "");
        if ((imei != null) && (imei.length() > 0)) {
            sb.append(imei).append("|");
        }
        if ((androidId != null) && (androidId.length() > 0)) {
            sb.append(androidId).append("|");
        }
        if ((serial != null) && (serial.length() > 0)) {
            sb.append(serial).append("|");
        }
        if ((uuid != null) && (uuid.length() > 0)) {
            sb.append(uuid);
        }
        if (sb.length() > 0) {
            try
            {
                byte[] sha1 = sha1(sb.toString());
                String hash = toHex(sha1);
                if ((hash != null) && (hash.length() > 0)) {
                    return hash;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return "";
    }
    /**
     * Registers four named handlers on bridge, so bridge must be set first; onAppCreate calls this
     * right after initSdk.
     */
    private void registerNativeCallbacks() {
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String content) {
                String msg = content;
                Log.d(logTag, "Get message: " + content);
                // For "userid" the handler replies twice on "sendToJS": first "userid" plus the
                // device key, then "ppp". Passing a null context makes the IMEI and Android ID
                // parts empty, so the key comes from the serial and UUID only.
                if(msg.equals("userid")){
                    String userId = AdManager47.this.getDeviceKey(null);
                    AdManager47.this.bridge.callExternalInterface("sendToJS", "userid"+userId);

                    AdManager47.this.bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }

                // The remaining checks run in order and the first match wins; indexOf finds the
                // token anywhere in the message, so a message containing both "rewardAd" and
                // "copy" takes the first branch. Most branches simply call initSdk on instance.
                if(msg.indexOf("rewardAd")!=-1){
                    msg.replace("rewardAd", "");
                    AdManager47.instance.initSdk();
                }else if(msg.indexOf("a1148")!=-1) {
                    msg.replace("a1148", "");
                    AdManager47.instance.initSdk();
                }else if(msg.equals("showFullVideo")){
                    AdManager47.instance.initSdk();
                }else if(msg.equals("openCustomAd")){
                    return;
                }else if(msg.equals("closeCustomAd")){
                    return;
                }else if(msg.indexOf("openBanner2")!=-1) {
                    msg.replace("openBanner2", "");
                    AdManager47.instance.initSdk();
                }else if(msg.indexOf("openBanner")!=-1) {
                    msg.replace("openBanner", "");
                    AdManager47.instance.initSdk();
                }else if(msg.equals("closeBanner")){
                    AdManager47.instance.initSdk();
                }else if(msg.equals("openInterAd")){
                    AdManager47.instance.initSdk();
                }else if(msg.equals("openInterAd2")){
                    AdManager47.instance.onRewardReady();
                    return;
                }else if(msg.equals("showFullVideo2")){
                    AdManager47.instance.initSdk();
                }else if(msg.equals("rewardLoad")){
                    // Runs initSdk three times in a row, so GameAdManager12's init runs three
                    // times for this message.
                    AdManager47.instance.initSdk();
                    AdManager47.instance.initSdk();
                    AdManager47.instance.initSdk();
                }else if(msg.indexOf("copy")!=-1) {
                    String id = msg.replace("copy", "");
                }else if(msg.equals("moreBtn")){
                    Log.e(logTag, "--oq3ccq25128");
                }else if(msg.equals("privacy")){
                    Log.e(logTag, "--showClDialog");
                }else if(msg.indexOf("setGameInfo:")!=-1){
                    // Strips the prefix and parses the rest as JSON; a malformed payload is
                    // printed and jsonObject stays null.
                    String jsonStr = msg.replace("setGameInfo:", "");
                    JSONObject jsonObject = null;
                    try
                    {
                        jsonObject=new JSONObject(jsonStr);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }


            }
        });
        // Platform handlers: @onState ignores its content, while @onError and @onJSError log
        // theirs at error level.
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String content) {

            }
        });
        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String content) {

                Log.e(logTag, "Get @onError: "+content);
            }

        });
        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String content) {
                Log.e(logTag, "Get @onJSError: "+content);

            }
        });
    }

    public static void setAdEnabled(boolean enable){

    }

    /**
     * Start of the close chain: hideAd, dismissAd, dismissBanner, dismissFullVideo,
     * dismissInterAd, dismissRewardAd, sendAdClosed and resetAdState each call the next, so any
     * close runs every step. releaseBanner runs only after the whole chain returns.
     */
    public static void closeAd(boolean closeFeedAd, boolean closeBanner) {
        hideAd(closeFeedAd);
        // Logs the feed-ad message only when closeFeedAd is true.
        if(closeFeedAd){
            AdManager47.logFeedAdShow();
        }
        GameAdManager12.getInstance().releaseBanner();
    }
    public static void hideAd(boolean animation) {
        dismissAd();
        GameAdManager12.getInstance().setAdEnabled(true);
    }
    public static void dismissAd() {
        dismissBanner();

    }
    public static void dismissBanner()
    {
        dismissFullVideo();
    }
    public static void dismissFullVideo()
    {
        // a second close within 3 seconds is reported to the game
        long now = System.currentTimeMillis();
        // Because dismissInterAd runs right after this and shares lastAdCloseTime, a single chain
        // can send adClose: on a first close at time 10000 this step stores 10000, then
        // dismissInterAd sees a gap under 3000 ms and sends the message.
        if (0 == lastAdCloseTime || (now - lastAdCloseTime) > 3000) {
            lastAdCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        dismissInterAd();
    }

    /**
     * Uses the same 3000 ms window and field as dismissFullVideo, then re-enables GameAdManager12
     * ads before continuing to dismissRewardAd.
     */
    public static void dismissInterAd() {
        long now = System.currentTimeMillis();
        if (0 == lastAdCloseTime || (now - lastAdCloseTime) > 3000) {
            lastAdCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        GameAdManager12.getInstance().setAdEnabled(true);

        dismissRewardAd();
    }

    public static void dismissRewardAd() {
        sendAdClosed(null);
        GameAdManager12.getInstance().setAdEnabled(true);
    }

    /**
     * Calls onAdEvent, then onAdComplete with both flags true, which leads to setAdEnabled and
     * onAdClosed, then onRewardReady.
     */
    public static void resetAdState() {
        onAdEvent(null);
        onAdComplete(true, true);
        onRewardReady();
    }

    /**
     * Keeps its own timestamp, so its window is independent of the earlier steps: the first chain
     * only records the time here, and another chain within 3000 ms sends adClose from this step as
     * well. A null instance or bridge makes the send throw.
     */
    public static void sendAdClosed(String error) {
        long now = System.currentTimeMillis();
        if (0 == lastRewardCloseTime || (now - lastRewardCloseTime) > 3000) {
            lastRewardCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        resetAdState();
    }

    public static void onRewardReady() {

    }

    /**
     * onAdClosed runs only when both flags are true.
     */
    public static void onAdComplete(boolean rewardSuccess, boolean dismiss) {
        setAdEnabled(rewardSuccess);
        if (rewardSuccess && dismiss) {
            onAdClosed();
        }
    }

    public static void onAdEvent(String s)
    {
    }

    public static void onAdClosed() {
    }
    /**
     * Runs onNewIntent first, whose hooks already append to gameId, then appends again here.
     */
    public void onActivityCreate(Bundle savedInstanceState)
    {
        onNewIntent(null);
        if (gameId != null) gameId += channelId;
        if (channelId != null) gameId += channelId;
        if (versionName != null) gameId += channelId;
    }

    protected void onNewIntent(Intent intent)
    {
        onStartAds();
        onResumeAds();
        if (gameId != null) gameId += channelId;
        if (channelId != null) gameId += channelId;
        if (versionName != null) gameId += channelId;
    }

    /**
     * Initialises the SDK, registers the bridge handlers, then logs a login message; registering
     * needs bridge to be set by this point.
     */
    protected void onAppCreate(Bundle savedInstanceState)
    {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onStartAds()
    {
        if (gameId != null) gameId += channelId;
        if (channelId != null) gameId += channelId;
        if (versionName != null) gameId += channelId;
    }

    protected void onResumeAds()
    {
        if (gameId != null) gameId += channelId;
        if (channelId != null) gameId += channelId;
        if (versionName != null) gameId += channelId;
    }

    protected void onActivityResultAd(int requestCode, int resultCode, Intent data)
    {}

    /**
     * Runs onActivityCreate and through it onNewIntent, onStartAds and onResumeAds, so one
     * configuration change appends to gameId several times.
     */
    public void onConfigChanged(Configuration newConfig)
    {
        onActivityCreate(null);
        if (gameId != null) gameId += channelId;
        if (channelId != null) gameId += channelId;
        if (versionName != null) gameId += channelId;
    }

    /**
     * Calls prepareParams, onStop and buildGameInfo in turn, the last two of which append to
     * gameId, then appends channelId up to twice more.
     */
    protected void onPause()
    {
        prepareParams(null, 1);
        onStop();
        buildGameInfo();
        if (gameId != null) gameId += channelId;
        if (versionName != null) gameId += channelId;
    }

    protected void onStop()
    {
        if (gameId != null) gameId += channelId;
        if (channelId != null) gameId += channelId;
        if (versionName != null) gameId += channelId;
        if (sdkName != null) gameId += sdkName;
        if (platformName != null) gameId += platformName;
        if (packageName != null) gameId += packageName;
        if (userName != null) gameId += userName;
    }

    protected void onDestroyAd()
    {
        if (gameId != null) gameId += channelId;
        if (channelId != null) gameId += channelId;
        if (versionName != null) gameId += channelId;

    }

    private void logLoginSuccess() {
        Log.i(logTag, "login onSuccess ");
        Log.i(logTag, "");
        TextUtils.isEmpty("");
    }

    /**
     * Returns "" when context is null or key is empty, not defaultValue. Otherwise an entry that
     * exists and is not an empty string is converted with String.valueOf, so an integer 5 gives
     * "5"; a missing or empty entry gives defaultValue. Any exception, such as the package not
     * being found, leaves the result as "".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String metaData = "";
        if (context == null || TextUtils.isEmpty(key)) return metaData;
        try {
            String value = defaultValue;
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != appInfo) {
                Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (obj != null && (!(obj instanceof String) || !((String)obj).isEmpty())) {
                    value = String.valueOf(obj);
                }
            } else {
                value = "";
            }
            metaData = value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }


}
