/*
 * AdManager7 is a process-wide singleton that connects a NativeBridge message channel from JS to
 * ad-control calls on AdManager37 and AdSdkManager4, and derives a device identifier from hashed
 * device attributes. Most static ad entry points call one another in fixed chains that end in
 * throttle methods: each compares the current time with a static timestamp, and a repeat within
 * 3000 ms sends "adClose" to JS through a bridge. Those static paths dereference instance and its
 * nativeBridge or bridge field, so getInstance must have run and both bridges must be set before
 * they are used. The lifecycle and append methods only concatenate string fields onto combined or
 * gameInfo. The two device-id methods join phone state, Android ID, serial and a Build-derived
 * UUID with "|", hash the result with SHA-1 and return it as upper-case hex.
 */
package com.ks.hydpd;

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

import com.ks.ads.AdManager37;
import com.ks.ads.AdSdkManager4;
import com.ks.ads.NativeBridge;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager7 {
    /**
     * Bridge used by registerNativeCallbacks and by throttlePopup, throttleClose and
     * throttleCloseAndRefresh; nothing in this class assigns it, so it must be set before those
     * run.
     */
    protected NativeBridge nativeBridge;
    /**
     * Created lazily by getInstance; the static throttle methods read instance.nativeBridge or
     * instance.bridge, so they need getInstance to have run first.
     */
    public static AdManager7 instance = null;
    private static final String LOG_TAG = "a100099";
    private boolean enabled;



    private String partM;

    private String partJ;

    private long startTime = 0;

    private String partF;

    private String partE;

    private String partD;

    private String partC;

    private boolean loaded;
    private boolean initialized;
    private String partB;

    private long lastLoadTime = 0;

    private long lastShowTime = 0;

    /**
     * Set by init only while null; the lifecycle and appendAll methods concatenate part fields
     * onto it.
     */
    private String combined;
    private String packageName;
    /**
     * Set by initGame only while null; the append methods concatenate other fields onto it, and
     * Java concatenation turns a null operand into the text "null".
     */
    private String gameInfo;
    private String deviceId;
    private boolean loginDone;
    private String gameVersion;
    private String sdkVersion;
    private boolean permissionsGranted;
    private String channelId;
    private String userToken;
    private String extraInfo;
    private boolean adEnabled;
    /**
     * Second bridge reference, used by notifyAdClose, scheduleAdClose and throttleAd in place of
     * nativeBridge.
     */
    protected NativeBridge bridge;
    private static final String TAG           = "a1000174";
    private static long lastTick = 0;
    /**
     * Throttle timestamp used only by throttleAd, separate from lastCloseTime.
     */
    private static long lastHandleTime = 0;
    private long lastReportTime = 0;
    private long lastLoginTime = 0;
    private long lastStatTime = 0;

    public static int getVersionCode() {
        return 10;
    }





    /**
     * Masks each byte with 255 so negative bytes map to 00..ff, pads to two digits, then
     * upper-cases the whole string; e.g. bytes {-1, 10} give "ff" and "0a", returned as "FF0A".
     */
    private String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() == 1) {
                builder.append("0");
            }

            builder.append(hex);
        }

        return builder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Builds a UUID whose high 64 bits come from the seed string's hashCode and whose low bits
     * come from Build.SERIAL's hashCode. It depends only on Build values, so repeated calls on one
     * device give the same string, or "" if anything throws.
     */
    private String getDeviceUuid() {
        try {
            // Because the left operand is a String, each int is appended as text, not summed: the
            // seed is the prefix followed by eleven digits, each the last digit of a field length,
            // e.g. a MODEL of length 13 adds "3" twice.
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            UUID uuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Timestamps used to throttle repeated "adClose" messages to JS
    private static long lastCloseTime = 0;
    /**
     * Throttle timestamp used only by throttlePopup, kept apart from lastCloseTime.
     */
    private static long lastPopupTime = 0;


    private static long lastCallTime = 0;

    public static void logEvent(String name) {
        Map map = new HashMap();
        map.put("ss","1");
    }


    public static void setAdEnabled(boolean enabled) {
    }

    public static void pauseAd() {

    }

    public static void resumeAd() {
    }

    public static void preloadAd(String placement) {
    }

    public static void showInterAd() {

    }



    public static void restartAd(boolean enabled) {
        resumeAd();

    }

    public static void initAd(boolean enabled) {
        restartAd(enabled);
    }

    /**
     * Worked case: a first call at T stores T; a call at T+2000 sends adClose and leaves the stamp
     * at T; a call at T+3500 passes and stores T+3500. Throttled or not, execution continues into
     * loadInterAd.
     */
    public static void throttlePopup(String message) {
        long now = System.currentTimeMillis();
        // Only the first call within 3 seconds is let through; repeats tell JS to close the ad
        if (0L == lastPopupTime || now - lastPopupTime > 3000L) {
            lastPopupTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS","adClose");
        }

        loadInterAd();
    }

    /**
     * setAdEnabled always receives enabled; pauseAd runs only when both flags are true.
     */
    public static void handleFlags(boolean enabled, boolean pause) {
        setAdEnabled(enabled);
        if (enabled && pause) {
            pauseAd();
        }

    }

    /**
     * A null context throws inside the try, so the method returns "" instead of propagating the
     * exception.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" on both paths, so getDeviceId and getUniqueId never add a phone-state segment.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    private String getSerial() {
        try {
            return android.os.Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Creates the singleton and runs init on it only on the first call; later calls return the
     * same object.
     */
    public static AdManager7 getInstance() {
        if (instance == null) {
            instance = new AdManager7();
            instance.init();
        }

        return instance;
    }



    private void logLoginSuccess() {
        String message = "login onSuccess ";

        Log.i("a100099", message);
        Log.i("a100099", "");
        TextUtils.isEmpty("");

    }

    /**
     * Runs the close chain onAdClose, onAdShow, throttleClose, throttleCloseAndRefresh,
     * refreshAdState, throttlePopup, loadInterAd, then enables AdManager37; enabled is not passed
     * further.
     */
    public static void dismissAd(boolean enabled) {
        onAdClose();
        AdManager37.getInstance();
        AdManager37.setAdEnabled(true);
    }

    public static void onAdShow() {
        throttleClose();
    }


    public static void prepareReport() {
        reportRoleData();
        getVersionCode();
    }

    /**
     * Fills a role-data map with an empty string for each key, then calls logUserEvent, which ends
     * in logEvent with an empty name.
     */
    public static void reportRoleData() {
        Map<String, String> roleData = new HashMap();
        roleData.put("roleId", "");
        roleData.put("roleName", "");
        roleData.put("roleLevel", "");
        roleData.put("areaId", "");
        roleData.put("areaName", "");
        roleData.put("chapter", "");
        roleData.put("combatValue", "");
        roleData.put("pointValue", "");
        logUserEvent((String)null);
    }

    /**
     * The id is a 17-digit local timestamp (hh is the 12-hour field) followed by five digits.
     * SecureRandom's int modulo 100000 lies in -99999..99999, the sign is dropped, and %05d pads
     * the result, e.g. -42 becomes "00042". prepareReport runs before the id is returned.
     */
    public static String generateRequestId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = (new SecureRandom()).nextInt() % 100000;
        random = random < 0 ? -random : random;
        String requestId = String.format("%s%05d", format.format(new Date()), random);
        prepareReport();
        getBuildNumber();
        return requestId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * Goes through the dismissAd close chain, logs a feed ad only when ignoreFrequency is true,
     * then signals AdManager37 that an ad is prepared.
     */
    public static void handleAdClose(boolean ignoreFrequency, boolean forceRefresh) {
        dismissAd(ignoreFrequency);
        if (ignoreFrequency) {
            logFeedAd();
        }
        AdManager37.getInstance();
        AdManager37.onAdPrepared();
    }

    public static void onAdClose() {
        onAdShow();
    }

    /**
     * Shares lastCloseTime with throttleCloseAndRefresh, which it calls next. After a first call
     * here stores now, that method re-checks the same stamp a few milliseconds later and sees a
     * repeat, so even a fresh close sends adClose once.
     */
    public static void throttleClose() {
        long now = System.currentTimeMillis();
        // Only the first call within 3 seconds is let through; repeats tell JS to close the ad
        if (0L == lastCloseTime || now - lastCloseTime > 3000L) {
            lastCloseTime = now;
        }else {
            instance.nativeBridge.callExternalInterface("sendToJS","adClose");
        }
        throttleCloseAndRefresh();

    }

    /**
     * After the throttle check it enables AdManager37 and continues to refreshAdState, whose
     * throttlePopup uses its own stamp.
     */
    public static void throttleCloseAndRefresh() {
        long now = System.currentTimeMillis();
        if (0L == lastCloseTime || now - lastCloseTime > 3000L) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS","adClose");
        }
        AdManager37.getInstance();
        AdManager37.setAdEnabled(true);
        refreshAdState();
    }

    public static void refreshAdState() {
        throttlePopup((String)null);
        AdManager37.getInstance();
        AdManager37.setAdEnabled(true);
    }



    public static void logFeedAd() {

        Log.i("a100099", "展示feed广告---->");
    }

    /**
     * Calls preload, then enable-and-pause through handleFlags(true, true), then show, in that
     * order.
     */
    public static void loadInterAd() {
        preloadAd((String)null);
        handleFlags(true, true);
        showInterAd();
    }

    public static void buildParams(String proId, int styleId) {
        Map<String, String> map = new HashMap();
    }


    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {



    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    /**
     * Appends part fields to combined in a fixed order, each step guarded by a null check on a
     * part field; if combined is still null when a part is appended, the result starts with the
     * text "null".
     */
    protected void appendAll() {
        if(this.combined != null){this.combined += this.partB;}
        if(this.partB != null) {this.combined += this.partB;}
        if(this.partC != null) {this.combined += this.partB;}
        if(this.partD != null) {this.combined += this.partD;}
        if(this.partE != null) {this.combined += this.partE;}
        if(this.partF != null) {this.combined += this.partF;}
        if(this.partJ != null) {this.combined += this.partJ;}
        if(this.partM != null) {this.combined += this.partM;}
    }

    /**
     * Joins the non-empty sources in the order phone state, Android ID, serial and dashless UUID,
     * with "|" after each of the first three. For example, Android ID "abc", serial "XYZ" and UUID
     * u give "abc|XYZ|u", which is SHA-1 hashed into 40 upper-case hex characters. Returns "" when
     * every source is empty or hashing yields nothing.
     */
    public String getDeviceId(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = this.getPhoneState(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerial();
        String uuid = this.getDeviceUuid().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            builder.append(phoneState).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId).append("|");
        }
        if (serial != null && serial.length() > 0) {
            builder.append(serial).append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            builder.append(uuid);
        }
        if (builder.length() > 0) {
            try {
                String deviceId = this.toHex(this.sha1(builder.toString()));
                if (deviceId != null && deviceId.length() > 0) {
                    return deviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }


    /**
     * Hashes the UTF-8 bytes of content. On any failure it returns an empty array, which toHex
     * turns into "", so callers fall through to returning "".
     */
    private byte[] sha1(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * init runs before the handlers are registered. Those handlers call instance.init through the
     * static field, so instance must be set as well as this object.
     */
    protected void initSdk(Bundle savedInstanceState) {
        this.init();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }


    /**
     * Runs onNewIntent, which runs onStart and onResume, so one call can append partB to combined
     * several times, depending on which fields are non-null.
     */
    public void onActivityCreate(Bundle savedInstanceState) {
        this.onNewIntent((Intent)null);
        if(this.combined != null){this.combined += this.partB;}
        if(this.partB != null) {this.combined += this.partB;}
        if(this.partC != null) {this.combined += this.partB;}
    }

    protected void onNewIntent(Intent intent) {
        this.onStart();
        this.onResume();
        if(this.combined != null){this.combined += this.partB;}
        if(this.partB != null) {this.combined += this.partB;}
        if(this.partC != null) {this.combined += this.partB;}
    }

    protected void onStart() {
        if(this.combined != null){this.combined += this.partB;}
        if(this.partB != null)  {this.combined += this.partB;}
        if(this.partC != null)  {this.combined += this.partB;}
    }


    protected void onResume() {
        if(this.combined != null){this.combined += this.partB;}
        if(this.partB != null){this.combined += this.partB;}
        if(this.partC != null){this.combined += this.partB;}

    }

    protected void onPause() {
        if(this.combined != null){this.combined += this.partB;}
        if(this.partB != null){this.combined += this.partB;}
        if(this.partC != null){this.combined += this.partB;}
    }

    protected void onStop() {
        if(this.combined != null){this.combined += this.partB;}
        if(this.partB != null){this.combined += this.partB;}
        if(this.partC != null){this.combined += this.partB;}
        if(this.partD != null){this.combined += this.partD;}
        if(this.partE != null){this.combined += this.partE;}
        if(this.partF != null){this.combined += this.partF;}
        if(this.partM != null){this.combined += this.partM;}
    }

    /**
     * Runs buildParams, then onStop, then appendAll, then two more guarded appends, so combined
     * grows by each part field that passes its guard.
     */
    protected void onDestroy() {
        buildParams((String)null, 1);
        this.onStop();
        this.appendAll();
        if(this.combined != null){this.combined += this.partB;}
        if(this.partC != null){this.combined += this.partB;}
    }

    /**
     * Delegates to onActivityCreate, which cascades through onNewIntent, onStart and onResume
     * before the appends here.
     */
    public void onConfigChanged(Configuration newConfig) {
        this.onActivityCreate((Bundle)null);
        if(this.combined != null){this.combined += this.partB;}
        if(this.partB != null) {this.combined += this.partB;}
        if(this.partC != null) {this.combined += this.partB;}
    }


    /**
     * Returns "" rather than defaultValue for a null context, an empty name, a null
     * ApplicationInfo or a thrown lookup such as a missing package. Otherwise it returns the
     * meta-data value as text, or defaultValue when the key is absent or maps to an empty string.
     */
    public static String getMetaData(Context context, String metaDataName, String defaultValue) {
        String result = "";

        if (context == null || TextUtils.isEmpty(metaDataName)) {
            return result;
        }

        ApplicationInfo applicationInfo;

        try {
            applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Object metaDataValue = applicationInfo.metaData != null ? applicationInfo.metaData.get(metaDataName) : null;
                // Any non-null non-String value is used, e.g. an integer 5 becomes "5"; a String
                // is used only when it is non-empty.
                if (metaDataValue != null && (!(metaDataValue instanceof String) || !((String) metaDataValue).isEmpty())) {
                    defaultValue = String.valueOf(metaDataValue);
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
     * Registers handlers for four channels on nativeBridge, so that field must be set first. The
     * "sendToNative" handler routes JS messages by exact match or substring, and "openBanner2" is
     * tested before "openBanner", which it contains.
     */
    private void registerNativeCallbacks() {
        this.nativeBridge.setExternalInterface("sendToNative", (message) -> {
                    Log.d("a100099", "Get message: " + message);
                    // getDeviceId receives a null context, so the phone-state and Android ID
                    // lookups fall back to "" and the id comes only from the serial and the Build
                    // UUID. The reply is "userid" immediately followed by that hash.
                    if(message.equals("userid")){

                        String userid = getDeviceId(null);
                        // send the device id to JS
                        nativeBridge.callExternalInterface("sendToJS","userid" + userid);
                        nativeBridge.callExternalInterface("sendToJS","ppp");
                    }else{
                        // Messages matching rewardAd, a1148, showFullVideo, openBanner2,
                        // openBanner, closeBanner, openInterAd, showFullVideo2 or rewardLoad reach
                        // the instance.init call at the end; rewardLoad runs init three times in
                        // total.
                        String tempvar = "rewardAd";
                        if (message.indexOf("rewardAd") != -1) {
                            message.replace(tempvar, "");
                        }else if (message.indexOf("a1148") != -1) {

                            tempvar = "a1148";
                            message.replace(tempvar, "");

                        }  else if (message.equals("showFullVideo")) {

                        }else if (message.equals("openCustomAd")) {
                            return;
                        } else if (message.equals("closeCustomAd")) {
                            return;
                        } else if (message.indexOf("openBanner2") != -1) {
                            tempvar = "openBanner2";
                            message.replace(tempvar, "");
                        } else if (message.indexOf("openBanner") != -1) {
                            tempvar = "openBanner";
                            message.replace(tempvar, "");
                        } else if (message.equals("closeBanner") || message.equals("openInterAd")) {

                        } else if (message.equals("openInterAd2")) {
                            showInterAd();
                            return;
                        }else if (!message.equals("showFullVideo2")) {

                            if (message.equals("rewardLoad")) {
                                instance.init();
                                instance.init();
                            } else if (message.indexOf("copy") != -1) {
                                message.replace("copy", "");
                                return;
                            } else if (message.equals("moreBtn")) {
                                Log.e("a100099", "--oq3ccq2599");
                                return;
                            } else if (!message.equals("privacy")) {
                                // Any other message ends here: a setGameInfo: payload is parsed as
                                // JSON, a parse failure is only printed, and the handler returns
                                // without calling init.
                                if (message.indexOf("setGameInfo:") != -1) {
                                    try {
                                        String jsonStr = message.replace("setGameInfo:", "");
                                        new JSONObject(jsonStr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return;
                            } else {
                                Log.e("a100099", "--showClDialog");
                                return;
                            }
                        }

                        // every message that did not return above re-runs init
                        instance.init();

                    }

                }
        );


        this.nativeBridge.setExternalInterface("@onState", (message) -> {

        });


        // The error channels only log the message under LOG_TAG; the @onState handler above does
        // nothing.
        this.nativeBridge.setExternalInterface("@onError", (message) -> {
                    Log.e(LOG_TAG, "Get @onError: " + message);
                }
        );

        this.nativeBridge.setExternalInterface("@onJSError", (message) -> {
                    Log.e(LOG_TAG, "Get @onJSError: " + message);
                }
        );


    }

    public static void logUserEvent(String event) {
        String name = "";

        logEvent(name);

    }

    /**
     * Initialises AdManager37 on every call but sets combined only while it is null, so repeated
     * init calls from the JS handler keep the accumulated text.
     */
    public void init() {
        AdManager37.getInstance().init();
        if(this.combined == null) {
            this.combined = new String("a1" + "0001" + "00");
        }

    }

    public static int getRetryCount() {
        return 10;
    }

    /**
     * Same seed and UUID construction as getDeviceUuid, returning "" if it throws; getUniqueId
     * uses this method and getDeviceId the other, and both produce the same hash for one device.
     */
    private String buildDeviceId() {
        String id = "";
        try {
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            String uuid = (new UUID(seed.hashCode(), Build.SERIAL.hashCode())).toString();
            id = uuid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public static void sendStat(String s) {
        HashMap params = new HashMap<String ,String>();
        params.put("ss", "1");
    }

    /**
     * setFlag always receives skipCheck; onAdReady runs only when both flags are true.
     */
    public static void refreshAds(boolean skipCheck, boolean forceRefresh){
        setFlag(skipCheck);
        if(skipCheck && forceRefresh) {
            onAdReady();
        }
    }

    public static void loadAd(boolean checkFrequency){
        onAdClosed();
    }

    public static void reloadAd(boolean checkFrequency){
        loadAd(checkFrequency);
    }

    private String getSerialNumber() {
        String serial = "";

        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    public static void syncRoleData() {
        reportRoleData();
        getRetryCount();
    }

    /**
     * Same id format as generateRequestId, but runs syncRoleData instead of prepareReport before
     * returning.
     */
    public static String createTimestampId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = new SecureRandom().nextInt() % 100000;
        int positive = random < 0 ? -random : random;
        String id = String.format("%s%05d", format.format(new Date()), Integer.valueOf(positive));
        syncRoleData();
        getBaseCode();
        return id;
    }

    public static int getBaseCode() {
        return 566;
    }

    /**
     * Runs the chain checkAdState, handleClose, handleAdClose, notifyAdClose, scheduleAdClose,
     * scheduleInterstitial, throttleAd, refreshAdState, throttlePopup. That path needs both
     * instance.bridge and instance.nativeBridge. It then logs a feed ad when ignoreFrequency is
     * true and tells AdSdkManager4 a reward is ready.
     */
    public static void triggerAds(boolean ignoreFrequency, boolean forceRefresh){
        checkAdState(ignoreFrequency);
        if(ignoreFrequency) logFeedAd();
        AdSdkManager4.getInstance().onRewardReady();
    }

    public static void checkAdState(boolean ignoreFrequency) {
        handleClose();
        AdSdkManager4.getInstance().onAdStateChanged(true);
    }

    public static void handleClose() {
        handleAdClose();
    }

    public static void handleAdClose() {
        notifyAdClose();
    }

    public static void notifyAdClose() {
        long now = System.currentTimeMillis();
        // expired is true for a zero stamp or a gap over 3000 ms; e.g. with stamp T, now T+3000 is
        // still inside the window and T+3001 is expired.
        boolean expired;
        if (0L != lastCloseTime && now - lastCloseTime <= 3000L) {
            expired = false;
        } else {
            expired = true;
        }

        // Only a repeat within 3 seconds is forwarded to JS
        if (expired) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        scheduleAdClose();
    }

    /**
     * Re-checks lastCloseTime right after notifyAdClose may have stored it, so a first close
     * stamps there and sends adClose here. It then reports a state change to AdSdkManager4 before
     * scheduling the interstitial.
     */
    public static void scheduleAdClose() {
        long now = System.currentTimeMillis();
        boolean expired;
        if (0L != lastCloseTime && now - lastCloseTime <= 3000L) {
            expired = false;
        } else {
            expired = true;
        }

        if (expired) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdSdkManager4.getInstance().onAdStateChanged(true);
        scheduleInterstitial();
    }

    public static void scheduleInterstitial() {
        throttleAd(null);
        AdSdkManager4.getInstance().onAdStateChanged(true);
    }

    /**
     * Uses lastHandleTime rather than lastCloseTime, so the adClose sends from the close chain do
     * not affect this window; it always continues to refreshAdState.
     */
    public static void throttleAd(String message) {
        long now = System.currentTimeMillis();
        boolean expired;
        if (0L != lastHandleTime && now - lastHandleTime <= 3000L) {
            expired = false;
        } else {
            expired = true;
        }
        if (expired) {
            lastHandleTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        refreshAdState();
    }

    public static void onAdRequest(String message) {
    }

    public static void onAdReady(){
    }

    public static void onAdClosed(){
    }

    public static void setFlag(boolean skipCheck){
    }

    public static void onInterstitialShown(){
    }

    public static void sendEmptyStat(String eventId) {
        sendStat("");
    }

    /**
     * Concatenates fields onto gameInfo in order; the three guards on gameInfo, deviceId and
     * channelId each append deviceId, and the later guards append the field they test.
     */
    protected void appendAllFields() {
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(deviceId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(packageName != null){
            gameInfo = gameInfo + packageName;
        }
        if(gameVersion != null){
            gameInfo = gameInfo + gameVersion;
        }
        if(sdkVersion != null){
            gameInfo = gameInfo + sdkVersion;
        }
        if(userToken != null){
            gameInfo = gameInfo + userToken;
        }
        if(extraInfo != null){
            gameInfo = gameInfo + extraInfo;
        }
    }

    /**
     * With gameInfo, deviceId and channelId all non-null, one call appends deviceId twelve times:
     * three each in appendBaseFields, appendExtraFields, handleIntent and here.
     */
    public void restoreState(Bundle bundle) {
        handleIntent(null);
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(deviceId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
    }

    protected void handleIntent(Intent data) {
        appendBaseFields();
        appendExtraFields();
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(deviceId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
    }

    protected void appendBaseFields() {
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(deviceId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
    }

    protected void appendExtraFields() {
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(deviceId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Same construction as getDeviceId, but through getSerialNumber and buildDeviceId; the output
     * format and the "" fallback are the same.
     */
    public String getUniqueId(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = this.getPhoneState(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerialNumber();
        String builtId = this.buildDeviceId().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            builder.append(phoneState);
            builder.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId);
            builder.append("|");
        }

        if (serial != null && serial.length() > 0) {
            builder.append(serial);
            builder.append("|");
        }

        if (builtId != null && builtId.length() > 0) {
            builder.append(builtId);
        }

        if (builder.length() > 0) {
            try {
                String hash = this.toHex(this.sha1(builder.toString()));
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Initialises AdSdkManager4 on every call but sets gameInfo only while it is null.
     */
    public void initGame() {
        AdSdkManager4.getInstance().initAds();
        if(gameInfo == null) {
            gameInfo = new String("a1000175");
        }
    }

    /**
     * Counterpart of initSdk that initialises AdSdkManager4 instead of running init. The
     * registered handlers still call instance.init, so they also need the singleton.
     */
    protected void onCreateApp(Bundle savedInstanceState) {
        this.initGame();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    protected void appendOptionalFields() {
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(deviceId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
    }

    public static void logEvent(String eventKey, int eventValue) {
        Map params = new HashMap();
    }

    /**
     * Runs appendPendingFields before appendAllFields, then two further deviceId appends guarded
     * on gameInfo and channelId.
     */
    protected void refreshGameInfo() {
        logEvent((String)null, 1);
        appendPendingFields();
        appendAllFields();
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
    }

    /**
     * Same order as appendAllFields but without the userToken step.
     */
    protected void appendPendingFields() {
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(deviceId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(packageName != null){
            gameInfo = gameInfo + packageName;
        }
        if(gameVersion != null){
            gameInfo = gameInfo + gameVersion;
        }
        if(sdkVersion != null){
            gameInfo = gameInfo + sdkVersion;
        }
        if(extraInfo != null){
            gameInfo = gameInfo + extraInfo;
        }
    }
}
