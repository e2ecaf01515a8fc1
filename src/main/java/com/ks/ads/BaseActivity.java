/*
 * Bridges an Egret native player's JavaScript channel to native ad calls and a device identity
 * key. Messages on "sendToNative" are matched by exact text or by substring, and most branches
 * call initSdk, which initializes AdSdkCore and seeds stateBuffer. A "userid" message is answered
 * over "sendToJS" with an uppercase SHA-1 hex key built from device identifiers. The static ad
 * methods call each other in one long chain and send "adClose" to JS when a throttled step runs
 * twice within three seconds, using static timestamps and the static instance. Lifecycle-named
 * methods append the string fields to stateBuffer in fixed orders.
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

public class BaseActivity {
    private static final String LOG_TAG = "a1000118";
    private String channelInfo;
    private long lastTime = 0;
    /**
     * Set lazily by getInstance; the static ad methods reach the JS bridge through
     * instance.nativePlayer, so both must be non-null whenever a throttled step sends "adClose".
     */
    public static BaseActivity instance;
    private boolean paused;
    private boolean enabled;

    private String userInfo;
    private String sessionInfo;
    private String versionInfo;
    private String extraInfo;
    private boolean inited;
    private String paymentInfo;
    private String sceneInfo;
    /**
     * Starts null and is seeded by initSdk; the lifecycle methods only append to it, and Java
     * concatenation turns a null operand into the text "null".
     */
    private String stateBuffer;
    private long startTime = 0;
    private long pauseTime = 0;
    protected NativeBridge nativePlayer;
    /**
     * Shared by closeAdThrottled and closeAd, which run back to back, so the second of the pair
     * sees the time the first just recorded.
     */
    private static long lastCloseTimestamp;
    /**
     * Read and written only by throttleAd, so its three-second window is separate from the close
     * window.
     */
    private static long lastAdTimestamp;
    private static long lastTimestamp;
    /**
     * Emits two hex digits per byte, so a 20-byte SHA-1 digest becomes 40 uppercase characters; an
     * empty array yields "".
     */
    private String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a signed byte to 0..255, so byte -1 gives "ff" rather than
            // the sign-extended "ffffffff".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // Pads single-digit values, so byte 0x0A becomes "0A" and not "A".
            if (hex.length() == 1) {
                hexString.append("0");
            }
            hexString.append(hex);
        }
        return hexString.toString().toUpperCase(Locale.CHINA);
    }


    public static int getVersion() {
        return 10;
    }

    /**
     * Builds a deterministic UUID from device build fields; returns "" if any step throws.
     */
    private String getDeviceUuid() {
        try {
            // Each term is a length mod 10 appended as text, since concatenation runs left to
            // right from a String; a BOARD of length 12 adds the digit "2" rather than being
            // summed.
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10+
                    Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // The 32-bit hash codes of the seed and of the serial are sign-extended to longs and
            // used as the most and least significant UUID halves.
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static void reportEvent(String actionName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ss", "1");


    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Always forwards hasAd to onAdLoaded; hideBanner runs only when both hasAd and reload are
     * true.
     */
    public static void handleAdState(boolean hasAd, boolean reload){
      onAdLoaded(hasAd);
        if(hasAd) {
            if (reload) {
                hideBanner();
            }
        }
    }
    public static void resetAds(boolean isLand){
        hideFeedAd();
    }
    public static void showAds(boolean isLand){
        resetAds(isLand);
    }
    public static void hideFeedAd(){

    }
/**
 * Returns a 22-character id: 17 characters of time in yyyyMMddhhmmssSSS, where hh is the 12-hour
 * clock, followed by five random digits.
 */
public static String generateOrderId() {
    SimpleDateFormat  dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
    SecureRandom r = new SecureRandom();
    int randomNumber = r.nextInt();
    // The remainder keeps the sign of nextInt, so the value lies in -99999..99999;
    // Integer.MIN_VALUE gives -83648, so the negation below cannot overflow.
    randomNumber = randomNumber % 100000;
    if (randomNumber < 0) {
        randomNumber = -randomNumber;
    }

    // %05d zero-pads, so a random value of -1234 becomes 1234 and is written as "01234".
    String outTradeNo = String.format("%s%05d", dateFormat.format(new Date()), randomNumber);
    // Runs the role-report chain and the build-number lookup; neither result feeds into the
    // returned id.
    initReport();
    getBuildNumber();
    return outTradeNo;
}

    public static void initReport() {
        reportRoleInfo();
        getVersion();
    }

    public static void showInterstitial(){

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
    public static void showFeedAd() {
        Log.i("a1000118","展示feed广告---->");
    }

    /**
     * Needs nativePlayer to be non-null, because every registration dereferences it.
     */
    private void registerNativeCallbacks() {

        //调用原生方法
        this.nativePlayer
                .setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String data) {
                        Log.d(LOG_TAG, "Get message: " + data);
                        // Branch order matters where indexOf is used: "openBanner2" is tested
                        // before "openBanner", because any message containing "openBanner2" also
                        // contains "openBanner". Substring branches also match any message that
                        // merely contains the word.
                        if (data.equals("userid")) {
                            // With a null context, getPhoneState and getAndroidId both hit an
                            // exception that their catch blocks absorb, so the key rests on the
                            // serial and the build UUID.
                            String userid = buildDeviceKey(null);
                            // The key is appended directly after "userid" with no separator, and a
                            // second "ppp" message follows on the same channel.
                            nativePlayer.callExternalInterface("sendToJS", "userid" + userid);
                            nativePlayer.callExternalInterface("sendToJS", "ppp");
                        } else if (data.indexOf("rewardAd") !=-1) {
                            data.replace("rewardAd","");
                            instance.initSdk();
                        } else if (data.indexOf("a1148") != -1) {
                            data.replace("a1148","");
                            instance.initSdk();


                        }else if (data.equals("showFullVideo")) {
                            instance.initSdk();
                        }
                        else if (data.equals("openCustomAd")) {
                        } else if (data.equals("closeCustomAd")) {
                        } else if (data.indexOf("openBanner2") !=-1) {
                            data.replace("openBanner2","");
                            instance.initSdk();
                        } else if (data.indexOf("openBanner") !=-1) {
                            data.replace("openBanner","");
                            instance.initSdk();

                        } else if (data.equals("closeBanner")) {
                            instance.initSdk();
                        } else if (data.equals("openInterAd")) {
                            instance.initSdk();
                        } else if (data.equals("openInterAd2")) {
                            instance.showInterstitial();
                        } else if (data.equals("showFullVideo2")) {
                            instance.initSdk();
                        }else if (data.equals("rewardLoad")) {
                            instance.initSdk();
                            instance.initSdk();
                            instance.initSdk();
                        }else if(data.indexOf("copy") != -1){
                            data.replace("copy", "");
                        }
                        else if(data.equals("moreBtn")){
                            Log.e(LOG_TAG,"--oq3ccq25118");
                        }else if (data.equals("privacy")) {
                            Log.e(LOG_TAG,"--showClDialog");
                        } else if (data.indexOf("setGameInfo:") != -1) {
                            // replace removes every occurrence of the prefix, not only the leading
                            // one; the JSON is parsed only to check it, and a parse error is
                            // printed and dropped.
                            try {
                                String info = data.replace("setGameInfo:", "");
                                new JSONObject(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        // Registers a receiver for "@onState" that ignores its message.
        this.nativePlayer
                .setExternalInterface("@onState", new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                    }
                });
        // Error callbacks only log the payload under LOG_TAG.
        this.nativePlayer
                .setExternalInterface("@onError", new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        Log.e(LOG_TAG, "Get @onError: " + message);
                    }
                });
        this.nativePlayer
                .setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        Log.e(LOG_TAG, "Get @onJSError: " + message);
                    }
                });

    }
    public static void hideBanner() {
    }
    /**
     * One call runs loadAds, checkAds, checkAdsNow, closeAdThrottled, closeAd, closeAdWithTimer,
     * throttleAd and showRewardAd in turn, with showFeedAd only when hasInterstitial is true.
     * AdSdkCore.onAdDismissed runs last.
     */
    public static void showAdsWithFallback(boolean hasInterstitial, boolean hasBanner){
        loadAds(hasInterstitial);
        if (hasInterstitial) {
            showFeedAd();
        }
        AdSdkCore.getInstance().onAdDismissed();
    }
    public static void loadAds(boolean hasInterstitial)
    {
        checkAds();
        AdSdkCore.getInstance().noopToggle(true);
    }

    public static void checkAds(){
        checkAdsNow();
    }

    public static void checkAdsNow(){
        closeAdThrottled();
    }
    /**
     * A first call records time t and then calls closeAd at nearly the same moment, which is
     * inside the window, so closeAd sends "adClose". A repeat within three seconds sends from both
     * methods. The timestamp is only renewed in the recording branch, so the window is counted
     * from the last recorded time, not from the last call.
     */
    public static void closeAdThrottled() {
        long time = System.currentTimeMillis();
        //首次或间隔超过3秒时只记录时间，3秒内再次调用才发送adClose
        if (0 == lastCloseTimestamp || time - lastCloseTimestamp > 3000) {
            lastCloseTimestamp = time;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        closeAd();
    }
    /**
     * Uses the same window rule and the same timestamp as closeAdThrottled, then continues the
     * chain through closeAdWithTimer.
     */
    public static void closeAd(){
        long time = System.currentTimeMillis();
        //首次或间隔超过3秒时只记录时间，3秒内再次调用才发送adClose
        if (0 == lastCloseTimestamp || time - lastCloseTimestamp > 3000) {
            lastCloseTimestamp = time;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        AdSdkCore.getInstance().noopToggle(true);
        closeAdWithTimer();
    }

    public static void closeAdWithTimer(){
        throttleAd(null);
        AdSdkCore.getInstance().noopToggle(true);
    }
    /**
     * The message argument is not read. The first call, or any call more than 3000 ms after the
     * recorded time, only records the time; a call inside the window sends "adClose" and leaves
     * the time unchanged.
     */
    public static void throttleAd(String message) {
        long time = System.currentTimeMillis();
        //首次或间隔超过3秒时只记录时间，3秒内再次调用才发送adClose
        if (0 == lastAdTimestamp || time - lastAdTimestamp > 3000) {
            lastAdTimestamp = time;
        } else {
            instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        showRewardAd();
    }

    public static void onAdLoaded(boolean hasAd) {

    }

    public static void onAdEvent(String message) {
    }

    /**
     * Ends the ad chain: handleAdState(true, true) leads to hideBanner, and then showInterstitial
     * runs.
     */
    public static void showRewardAd(){
        onAdEvent(null);
        handleAdState(true, true);
        showInterstitial();
    }


    public static void createParams(String key, int value) {
        new HashMap<String, String>();
    }

    /**
     * Returns "" if the lookup throws, for example on a null context; Settings.Secure.getString
     * may also return null, which buildDeviceKey filters out.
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
     * The returned value stays the initial "", so buildDeviceKey leaves this part out of the key.
     */
    private String getPhoneState(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }


    /**
     * Creates the shared object on the first call and runs initSdk on it once; later calls return
     * the same object.
     */
    public static BaseActivity getInstance(){
        if(BaseActivity.instance == null) {
            BaseActivity.instance = new BaseActivity();
            BaseActivity.instance.initSdk();
        }
        return BaseActivity.instance;
    }
    public static int getBuildNumber() {
        return 566;
    }
    /**
     * Returns "" when context is null, when key is empty, or when the lookup throws. It returns
     * defaultValue when the key is absent or maps to an empty string. Any other value goes through
     * String.valueOf, so an integer meta-data value 5 becomes "5".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String strValue = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if (value != null) {
                        if (value instanceof String && ((String) value).isEmpty()) {
                            strValue = defaultValue;
                        } else {
                            strValue = String.valueOf(value);
                        }
                    } else {
                        strValue = defaultValue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strValue;
    }
    private void logLoginSuccess() {
        Log.i(LOG_TAG,"login onSuccess ");
        String account = "";
        Log.i(LOG_TAG, account);
        if (!TextUtils.isEmpty(account)) {

        }

    }
    public static void reportStart(String event) {
        reportEvent("");
    }

    /**
     * Hashes the UTF-8 bytes into a 20-byte digest; on any exception it returns an empty array,
     * which toHexString turns into "", and buildDeviceKey then returns "".
     */
    private byte[] sha1(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(data.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }
    /**
     * Fills a local map with empty values and then calls reportStart, which ignores its argument
     * and calls reportEvent.
     */
    public static void reportRoleInfo() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("roleId",  "");
        param.put("roleName",  ""); //角色昵称
        param.put("roleLevel", "");
        param.put("areaId", ""); //游戏区服id
        param.put("areaName", ""); //游戏区服名称
        param.put("chapter", ""); //关卡
        param.put("combatValue", ""); //战力值
        param.put("pointValue", ""); //积分
        reportStart(null);
    }

    /**
     * Appends the fields to stateBuffer in a fixed order. With stateBuffer "a", sceneInfo "s" and
     * every other field null, the first step gives "as" and the second gives "ass".
     */
    protected void buildState() {
        if (this.stateBuffer != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.sceneInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.userInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.sessionInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sessionInfo);
        }
        if (this.versionInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.versionInfo);
        }
        if (this.extraInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.extraInfo);
        }
        if (this.paymentInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.paymentInfo);
        }
        if (this.channelInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.channelInfo);
        }


    }

    /**
     * onNewIntent runs onStart and onResume before its own block, so one onCreate applies the
     * three-step sceneInfo append four times.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);


        if (this.stateBuffer != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.sceneInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.userInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }

    }
    /**
     * Calls onStart before onResume, so the three-step append runs twice before this method's own
     * block.
     */
    protected void onNewIntent(Intent intent) {
        this.onStart();
        this.onResume();
        if (this.stateBuffer != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.sceneInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.userInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }


    }
    /**
     * Same three-step append as onResume and onPause; each step adds sceneInfo when its condition
     * holds.
     */
    protected void onStart() {
        if (this.stateBuffer != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.sceneInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.userInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }


    }
    protected void onResume(){


        if (this.stateBuffer != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.sceneInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.userInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }


    }

    public  void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){

    }

    /**
     * Joins the non-empty parts with "|" in the order phone state, Android ID, serial and dashless
     * UUID, with no bar after the UUID. For example, Android ID "abc", an empty serial and UUID
     * "u" give "abc|u", which is then hashed to 40 uppercase hex characters. Returns "" when every
     * part is empty or hashing yields nothing.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder key = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNum = getSerial();
        String deviceUuid = getDeviceUuid().replace("-", "");
        if (null != phoneState && phoneState.length() > 0) {
            key.append(phoneState);
            key.append("|");
        }
        if (null != androidId && androidId.length() > 0) {
            key.append(androidId);
            key.append("|");
        }
        if (null != serialNum && serialNum.length() > 0) {
            key.append(serialNum);
            key.append("|");
        }
        if (null != deviceUuid && deviceUuid.length() > 0) {
            key.append(deviceUuid);
        }
        if (key.length() > 0) {
            try {
                byte[] passkey = sha1(key.toString());
                String deviceKey = toHexString(passkey);
                if (null != deviceKey && deviceKey.length() > 0) {
                    return deviceKey;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * AdSdkCore.initSdk runs on every call, but stateBuffer is seeded only while it is null, so
     * repeated calls keep what has already been appended.
     */
    public void initSdk() {
        AdSdkCore.getInstance().initSdk();
        if (this.stateBuffer == null) {
            this.stateBuffer = new String("a1000119");
        }

    }

    /**
     * Runs onCreate, with its four appends, and then one more block, so a single call appends
     * sceneInfo up to five times.
     */
    public void onConfigurationChanged(Configuration newConfig){
        onCreate(null);
        if (this.stateBuffer != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.sceneInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.userInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }


    }

    /**
     * initSdk runs first, so AdSdkCore is initialized and stateBuffer is seeded before any JS
     * message can reach the callbacks that registerNativeCallbacks installs.
     */
    protected void onPostCreate(Bundle savedInstanceState){
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();

    }

    protected void onPause(){
        if (this.stateBuffer != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.sceneInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.userInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }


    }

    /**
     * onStop and buildState each append the field set, and then two more conditional appends
     * follow.
     */
    protected void onDestroy(){
        createParams(null, 1);
        onStop();
        buildState();

        if (this.stateBuffer != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.userInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }


    }
    /**
     * Unlike buildState, this sequence does not append paymentInfo.
     */
    protected void onStop(){
        if (this.stateBuffer != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.sceneInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.userInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sceneInfo);
        }
        if (this.sessionInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.sessionInfo);
        }
        if (this.versionInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.versionInfo);
        }
        if (this.extraInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.extraInfo);
        }
        if (this.channelInfo != null) {
            this.stateBuffer = (this.stateBuffer + this.channelInfo);
        }
    }


}
