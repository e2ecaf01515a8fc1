/*
 * Acts as the Android-side hub for a game running in an Egret native player: it answers script
 * messages, drives an ad bridge, derives a device identifier and builds order ids. The instance is
 * created lazily through getInstance, and init is called on it. On the instance, onPostCreate
 * calls init and then registers the script callbacks, so the bridge field must be non-null by
 * then. The lifecycle-style methods call one another in a fixed chain and append session, user,
 * channel and package fields onto payloadState. The static ad-closing methods form a long call
 * chain that shares two static timestamps and sends "adClose" to the script through
 * instance.bridge.
 */
package com.ks.hydpd;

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

import com.ks.ads.NativeAdBridge3;
import com.ks.ads.NativeBridge;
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
 * Exposes a single shared instance through the public static field and getInstance, plus static
 * helpers that read that instance's bridge.
 */
public class SdkManager {

    /**
     * Stays null until getInstance runs; the static ad-close helpers dereference it, so they need
     * getInstance (and a set bridge) first.
     */
    public static SdkManager instance = null;

    private String platformName;
    private String packageTag;
    private String channelName;
    private boolean debugEnabled;

    private boolean enabled;
    private  long elapsedTime = 0L;
    private  long startTime = 0L;
    private boolean loggedIn;
    private static final String LOG_TAG = "a1000139";
    /**
     * Player bridge used both to register script callbacks and to push "sendToJS" messages;
     * nothing in this class assigns it.
     */
    protected NativeBridge bridge;

    private  long lastCheckTime = 0L;
    /**
     * Text that the lifecycle methods keep extending; init seeds it only while it is null, so
     * later init calls leave accumulated text in place.
     */
    private String payloadState;
    private String sessionId;
    private String userTag;
    private String gameName;
    private String versionName;
    /**
     * Millisecond time of the last recorded ad close, with 0 meaning none yet; it is shared by
     * notifyAdClosed and notifyAdClosedAndStop.
     */
    private static long lastAdCloseTime = 0L;
    /**
     * Separate 3 second window used only by notifyAdClosedFor, so it does not interfere with
     * lastAdCloseTime.
     */
    private static long lastBannerOpenTime = 0L;


    private static long lastShowTime = 0L;

    /**
     * Turns each byte into two hex digits, for example -1 becomes 255 and then "FF", and 10
     * becomes "a", is padded to "0a", and ends as "0A"; an empty array gives "".
     */
    private String toHexString(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();
        for(int i = 0; i < bytes.length; ++i) {
            // Masking with 255 makes negative bytes unsigned before formatting, otherwise -1 would
            // print as "ffffffff".
            int v = bytes[i] & 255;
            String hex = Integer.toHexString(v);
            if (hex.length() == 1) {
                buffer.append(0);
            }
            buffer.append(hex);
        }
        return buffer.toString().toUpperCase(Locale.CHINA);
    }

    public static int getSdkVersion() {
        return 10;
    }

    // Builds a pseudo device id from the lengths of the build properties
    private String getDeviceUuid() {
        try {
            int board = Build.BOARD.length() % 10;
            int brand = Build.BRAND.length() % 10;
            int device = Build.DEVICE.length() % 10;
            int hardware1 = Build.HARDWARE.length() % 10;
            int hardware2 = Build.HARDWARE.length() % 10;
            int hardware3 = Build.HARDWARE.length() % 10;
            int id = Build.ID.length() % 10;
            int model1 = Build.MODEL.length() % 10;
            int model2 = Build.MODEL.length() % 10;
            int product = Build.PRODUCT.length() % 10;
            // Each appended value is a single digit, a property length modulo 10, so a 7 character
            // BOARD adds "7"; HARDWARE is counted three times and MODEL twice.
            String seed = "3883756" + board
                    + brand + device
                    + hardware1 + hardware2
                    + hardware3 + id
                    + model1 + model2
                    + product + Build.SERIAL.length() % 10;
            // The seed's int hash fills the high 64 bits, sign-extended to a long, and the
            // serial's hash fills the low 64 bits, so devices whose property lengths and serial
            // match give the same id.
            UUID deviceUuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Runs onStart and then onResume before its own appends, so one call extends payloadState
     * through all three methods in that order.
     */
    protected void onNewIntent(Intent intent) {
        this.onStart();
        this.onResume();
        // If payloadState is still null while sessionId is set, string concatenation produces the
        // text "null" followed by the session id.
        if (this.payloadState != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.sessionId != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.userTag != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

    }

    protected void onStart() {
        if (this.payloadState != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.sessionId != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.userTag != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

    }

    protected void onResume() {
        if (this.payloadState != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.sessionId != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.userTag != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

    }

    protected void onPause() {
        if (this.payloadState != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.sessionId != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.userTag != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

    }

    /**
     * Beyond the three appends shared with the other lifecycle methods, it adds channel, game,
     * version and package values, each only when non-null.
     */
    protected void onStop() {
        if (this.payloadState != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.sessionId != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.userTag != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.channelName != null) {
            this.payloadState = this.payloadState + this.channelName;
        }

        if (this.gameName != null) {
            this.payloadState = this.payloadState + this.gameName;
        }

        if (this.versionName != null) {
            this.payloadState = this.payloadState + this.versionName;
        }

        if (this.packageTag != null) {
            this.payloadState = this.payloadState + this.packageTag;
        }

    }

    /**
     * Matches onStop but also appends platformName before packageTag.
     */
    protected void appendStateOnDestroy() {
        if (this.payloadState != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.sessionId != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.userTag != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.channelName != null) {
            this.payloadState = this.payloadState + this.channelName;
        }

        if (this.gameName != null) {
            this.payloadState = this.payloadState + this.gameName;
        }

        if (this.versionName != null) {
            this.payloadState = this.payloadState + this.versionName;
        }

        if (this.platformName != null) {
            this.payloadState = this.payloadState + this.platformName;
        }

        if (this.packageTag != null) {
            this.payloadState = this.payloadState + this.packageTag;
        }

    }

    /**
     * Order matters here: onStop's appends go in before appendStateOnDestroy's, so one destroy
     * adds the stop fields and then the destroy fields on top.
     */
    protected void onDestroy() {
        initStatsMap((String)null, 1);
        this.onStop();
        this.appendStateOnDestroy();
        if (this.payloadState != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.userTag != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

    }

    /**
     * init comes first because the callbacks registered next call instance.init and use bridge.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        this.init();

        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    /**
     * Calls onCreate, which calls onNewIntent, which calls onStart and onResume, so one
     * configuration change triggers four rounds of appends before this method's own.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.onCreate((Bundle)null);
        if (this.payloadState != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.sessionId != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.userTag != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        this.onNewIntent((Intent)null);
        if (this.payloadState != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.sessionId != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

        if (this.userTag != null) {
            this.payloadState = this.payloadState + this.sessionId;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Creates the instance on first call and runs init once; later calls return the same object
     * without re-running init.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
            instance.init();
        }

        return instance;
    }

    public static void logEvent(String lastEvent) {
        Map<String,String> map = new HashMap<String, String>();
        map.put("ss","1");
    }

    public static void logFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static void logAction(String lastEvent) {
        logEvent("");
    }

    /**
     * Builds 17 timestamp digits plus 5 random digits, for 22 characters in all, with hh giving a
     * 12-hour clock.
     */
    public static String generateOrderId() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 falls in -99999..99999, and the sign flip below maps it into
        // 0..99999.
        int id = (new SecureRandom()).nextInt() % 100000;
        if (id < 0) {
            id = -id;
        }

        // %05d zero-pads, so a random value of 42 becomes "00042".
        String orderId = String.format("%s%05d", df.format(new Date()), id);
        prepareReport();
        getBuildCode();
        return orderId;
    }

    public static void prepareReport() {
        reportRoleInfo();
        getSdkVersion();
    }

    public static int getBuildCode() {
        return 566;
    }

    public static void onAdState(boolean adState) {
    }

    /**
     * The first hook runs only when both flags are true; adState is always forwarded to onAdState.
     */
    public static void refreshAds(boolean adState, boolean refresh) {
        onAdState(adState);
        if (adState && refresh) {
            onFeedHookA();
        }

    }

    public static void resetAds(boolean adState) {
        onFeedHookB();
    }

    public static void resetAdsWithFlag(boolean adState) {
        resetAds(adState);
    }

    /**
     * Runs the whole forced-close chain first, logs a feed-ad line only when adState is true, and
     * then notifies the ad bridge that video is ready.
     */
    public static void closeAds(boolean adState, boolean refresh) {
        closeAdsForced(adState);
        if (adState) {
            logFeedAd();
        }

        NativeAdBridge3.getInstance();
        NativeAdBridge3.onVideoReady();
    }

    public static void closeAdsForced(boolean adState) {
        closeAllAds();
        NativeAdBridge3.getInstance();
        NativeAdBridge3.handleAdState(true);
    }

    public static void closeAllAds() {
        closeAdsDelayed();
    }

    public static void closeAdsDelayed() {
        notifyAdClosed();
    }

    /**
     * Example: with lastAdCloseTime at 0, this call only records the time t, and
     * notifyAdClosedAndStop, called right after, sees a gap near 0 ms, which is within 3000, so it
     * sends "adClose".
     */
    public static void notifyAdClosed() {
        long check = System.currentTimeMillis();
        // Outside the 3 second window only the time is recorded; inside it "adClose" is sent to JS
        if ((lastAdCloseTime==0 || (check - lastAdCloseTime > 3000) ? 1 : 0) != 0) {
            lastAdCloseTime = check;
        }else{
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        notifyAdClosedAndStop();
    }

    /**
     * Uses the same window and timestamp as notifyAdClosed; when reached through that method, it
     * decides whether "adClose" is sent, and it then tells the ad bridge the ad state.
     */
    public static void notifyAdClosedAndStop() {
        long check = System.currentTimeMillis();
        if ((lastAdCloseTime==0 || (check - lastAdCloseTime > 3000) ? 1 : 0) != 0) {
            lastAdCloseTime = check;
        }else{
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        NativeAdBridge3.getInstance();
        NativeAdBridge3.handleAdState(true);

        stopAdsDefault();
    }

    public static void stopAdsDefault() {
        notifyAdClosedFor((String)null);
        NativeAdBridge3.getInstance();
        NativeAdBridge3.handleAdState(true);
    }

    /**
     * Outside its own 3 second window it records lastBannerOpenTime and sends nothing; inside it,
     * "adClose" goes to the script, and the chain continues into closeAllAdsBoth either way.
     */
    public static void notifyAdClosedFor(String adId) {
        long check = System.currentTimeMillis();
        if ((lastBannerOpenTime==0 || (check - lastBannerOpenTime > 3000) ? 1 : 0) != 0) {
            lastBannerOpenTime = check;
        }else{
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        closeAllAdsBoth();
    }

    /**
     * Passes true for both flags, so refreshAds always reaches onFeedHookA on this path.
     */
    public static void closeAllAdsBoth() {
        onFeedHookD((String)null);
        refreshAds(true, true);
        onFeedHookC();
    }

    public static void onFeedHookC() {
    }

    public static void onFeedHookD(String placementId) {
    }

    public static void initStatsMap(String key, int value) {
        Map<String, Object> map = new HashMap<String, Object>();
    }

    private String getSerialNumber() {
        try {
            String serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Any exception, including one from a null ctx, is printed and turned into an empty string, so
     * callers see "" rather than a failure.
     */
    private String getAndroidId(Context ctx) {
        try {
            String androidId = Settings.Secure.getString(ctx.getContentResolver(),"android_id");
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Every path here returns "", so this value never adds a segment to getUniqueId.
     */
    private String getSimInfo(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager)ctx.getSystemService("phone");
            ContextCompat.checkSelfPermission((Context)null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Joins the non-empty sources with "|", hashes the result with SHA-1 and returns 40 uppercase
     * hex characters; for example, the parts "abc", "XYZ" and a 32 character UUID hash as
     * "abc|XYZ|<uuid>".
     */
    public String getUniqueId(Context ctx) {
        StringBuilder sb = new StringBuilder();
        String simInfo = this.getSimInfo(ctx);
        String androidId = this.getAndroidId(ctx);
        String serialNumber = this.getSerialNumber();
        // Dashes are removed so the UUID segment is plain hex and cannot be confused with the "|"
        // separators.
        String deviceUUID = this.getDeviceUuid().replace("-", "");
        if (simInfo != null && simInfo.length() > 0) {
            sb.append(simInfo);
            sb.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }

        if (serialNumber != null && serialNumber.length() > 0) {
            sb.append(serialNumber);
            sb.append("|");
        }

        if (deviceUUID != null && deviceUUID.length() > 0) {
            sb.append(deviceUUID);
        }

        int len = sb.length();
        // An empty buffer skips hashing and returns "", and so does an empty digest, since
        // toHexString then yields "".
        if (0 < len) {
            try {
                String hash = this.toHexString(this.sha1Bytes(sb.toString()));
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public static void reportRoleInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        logAction((String)null);
    }

    /**
     * Runs last in onPostCreate, after the callbacks are registered.
     */
    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        String label = "";
        Log.i(LOG_TAG, "");
        TextUtils.isEmpty(label);
    }

    /**
     * On any failure, such as a missing algorithm, it returns an empty array rather than throwing,
     * and getUniqueId then falls through to "".
     */
    private byte[] sha1Bytes(String data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            messageDigest.update(data.getBytes("UTF-8"));
            return messageDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Returns "" when ctx is null, metaKey is empty, the lookup throws or no application info
     * comes back; fallback is used only when the key is missing or maps to an empty string.
     */
    public static String readMetaData(Context ctx, String metaKey, String fallback) {
        String result = "";
        if (ctx != null && !TextUtils.isEmpty(metaKey)) {
            try {
                ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    Object v = ai.metaData != null ? ai.metaData.get(metaKey) : null;
                    // Non-string values such as an integer 123 become "123", while an empty string
                    // counts as missing and gives fallback.
                    if (v != null && (!(v instanceof String) || !((String)v).isEmpty())) {
                        result = String.valueOf(v);
                    } else {
                        result = fallback;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Requires a non-null bridge; it registers one handler for "sendToNative" and three for the
     * player's state, error and script-error channels.
     */
    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                Log.d("a1000139","Get message: "+data);
                // Called with a null context, so the id is built only from the sources that do not
                // need one, and the reply is "userid" plus the hash followed by a separate "ppp"
                // message.
                if(data.equals("userid")){
                    String userid = getUniqueId(null);
                    bridge.callExternalInterface("sendToJS","userid"+userid);
                    bridge.callExternalInterface("sendToJS","ppp");
                }else{
                    // Substring checks strip the tag but keep the rest of the message, so
                    // "rewardAd1" becomes "1"; the stripped text is not read after this, and
                    // control reaches the final init.
                    if(data.indexOf("rewardAd")!=-1){
                        data = data.replace("rewardAd","");
                    }else if(data.indexOf("a1148")!=-1){
                        data = data.replace("a1148","");
                    }else if(data.equals("showFullVideo")){

                    }else if(data.equals("openCustomAd")){
                        return;
                    }else if(data.equals("closeCustomAd")){
                        return;
                    }else if(data.indexOf("openBanner2")!=-1){
                        data = data.replace("openBanner2","");
                    }else if(data.indexOf("openBanner")!=-1){
                        data = data.replace("openBanner","");
                    }else if(data.equals("closeBanner")){

                    }else if(data.equals("openInterAd")){

                    }else if(data.equals("openInterAd2")){
                        // This branch calls the hook and returns, so unlike "openInterAd" it skips
                        // the final init.
                        instance.onFeedHookC();
                        return;
                    }else if(data.equals("showFullVideo2")){

                    }else if(data.equals("rewardLoad")){
                        // Together with the init after the chain, a "rewardLoad" message runs init
                        // three times; only the ad bridge setup repeats, because payloadState is
                        // seeded just once.
                        instance.init();
                        instance.init();
                    }else if(data.indexOf("copy")!=-1){
                        data = data.replace("copy","");
                        return;
                    }else if(data.equals("moreBtn")){
                        Log.e(LOG_TAG,"--oq3ccq25139");
                        return;
                    }else if(data.equals("privacy")){
                        Log.e(LOG_TAG,"--showClDialog");
                        return;
                    }else if(data.indexOf("setGameInfo:")!=-1){
                        data = data.replace("setGameInfo:","");
                        // The JSON is only parsed; a malformed payload is printed and the message
                        // returns the same way as a well-formed one.
                        try {
                            JSONObject json = new JSONObject(data);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                        return;
                    }else{
                        // Unknown messages are dropped with no reply and no re-init.
                        return;
                    }

                    // Every ad message that falls through ends with a re-init
                    instance.init();
                }


            }
        });
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // Player errors are only logged under LOG_TAG, and nothing is sent back to the
                // script.
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void onFeedHookA() {
    }

    public static void onFeedHookB() {
    }

    /**
     * Each call re-runs the ad bridge's init, but payloadState is assigned only when null, so
     * calling this again is harmless to accumulated state.
     */
    public void init() {
        NativeAdBridge3.getInstance().init();
        if (this.payloadState == null) {
            this.payloadState = new String("a1000140");
        }
    }




}
