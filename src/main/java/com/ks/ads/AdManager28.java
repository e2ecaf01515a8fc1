/*
 * Connects an Egret native player to ad calls and to a device key built from hashed device fields.
 * registerJsCallbacks listens for JS messages on sendToNative and answers on sendToJS. Most ad
 * messages end in initAd. Closing an ad runs a chain of static methods. Two static timestamps in
 * that chain apply 3-second windows that decide when adClose is sent back to JS. The lazily
 * created static instance carries the bridge for those static methods. The lifecycle hooks keep
 * appending piece fields onto appId.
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
 * Bridge, appId and the piece fields belong to one object, normally the singleton in instance. The
 * close timers are static and shared by every caller.
 */
public class AdManager28 {
    private static long lastRequestTime;
    private static final String TAG = "a100034";
    /**
     * Time in milliseconds of the last close recorded by closeRewardAd. The initial 0 counts as an
     * expired window.
     */
    private static long lastAdTime;
    /**
     * Not assigned in this class, so it must be set before onStartAd or before any close call that
     * reaches the adClose branch; otherwise those calls throw a NullPointerException.
     */
    protected NativeBridge bridge;
    /**
     * Shared by closeAdThrottled and closeAdThrottledOnce. 0 means no close has been recorded yet.
     */
    private static long lastCloseTime;
    /**
     * Created by getInstance. The static close methods reach the bridge through it, and the
     * rewardLoad message reaches initAd through it.
     */
    public static AdManager28 instance;
    private String pieceB;
    private String pieceC;
    private String pieceD;
    private String pieceE;

    private String pieceF;
    private boolean isPaused;
    private String pieceJ;
    private long elapsedTime = 0L;
    private String pieceM;
    private long startTime = 0L;
    /**
     * initAd gives it a fixed default when null. The setup, configuration and resume hooks then
     * keep appending to it.
     */
    private String appId;

    private boolean isLoaded;
    private long endTime = 0L;
    private boolean isInitialized;

    private String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        int i;
        for(i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF maps a negative byte to 0..255, so no sign-extended ffffff prefix
            // appears.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // Single digits get a leading zero, so byte 0x0A gives "0a", which becomes "0A" below.
            // A 20-byte SHA-1 digest therefore always gives 40 characters.
            if(hex.length() == 1) {
                builder.append("0");
            }

            builder.append(hex);
        }

        // A fixed locale keeps the case mapping independent of the device default.
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersionNumber() {
        return 10;
    }

    /**
     * Needs no permission, only build constants, so the same build values always give the same
     * UUID. Any exception, for example from a null field, gives an empty string.
     */
    private String getDeviceUuid() {
        try {
            String hardware = Build.HARDWARE;
            String model = Build.MODEL;
            String serial = Build.SERIAL;

            // Seed built from the last digit of each build field's length
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + hardware.length() % 10 + hardware.length() % 10 + hardware.length() % 10 + Build.ID.length() % 10 + model.length() % 10 + model.length() % 10 + Build.PRODUCT.length() % 10 + serial.length() % 10;
            // The seed hash fills the high 64 bits and the serial hash the low 64, each
            // sign-extended from int. The 36-character text has four hyphens, which buildDeviceKey
            // strips.
            return new UUID(seed.hashCode(), serial.hashCode()).toString();
        }
        catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void reportStatus(String status) {
        HashMap statusMap = new HashMap();
        statusMap.put("ss", "1");

    }

    /**
     * setAdEnabled always runs. onAdShown follows only when both flags are true.
     */
    public static void onAdResult(boolean enabled, boolean shown) {
        AdManager28.setAdEnabled(enabled);
        if(enabled && shown) {
            AdManager28.onAdShown();
        }
    }

    public static void resetAd(boolean flag) {
        AdManager28.onAdClosed();
    }

    /**
     * resetAd and restartAd both end in onAdClosed whatever the flag holds.
     */
    public static void restartAd(boolean flag) {
        AdManager28.resetAd(flag);
    }

    private String getSerialNumber() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return serial;
    }

    public static void logFeedAd() {
        Log.i("a100034", "\u5c55\u793afeed\u5e7f\u544a---->");
    }

    public static void prepareRoleInfo() {
        AdManager28.setRoleInfo();
        AdManager28.getVersionNumber();

    }

    /**
     * Builds a 17-digit timestamp followed by five random digits. hh is the 12-hour clock, so
     * morning and evening times share hour values.
     */
    public static String generateRequestId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int rnd = new SecureRandom().nextInt() % 100000;
        // nextInt() % 100000 lies in -99999..99999. Taking the absolute value and padding with
        // %05d turns -42 into 00042, so the ID is 22 characters.
        String requestId = String.format("%s%05d", format.format(new Date()), rnd<0 ? -rnd : rnd);
        // Neither call feeds into the returned ID.
        AdManager28.prepareRoleInfo();
        AdManager28.getBuildNumber();

        return requestId;
    }

    public static int getBuildNumber() {
        return 0 + 566;
    }

    public static void setAdEnabled(boolean enabled) {
    }

    /**
     * Registers four named callbacks on bridge, so bridge must be non-null before this runs.
     */
    private void registerJsCallbacks() {
        final AdManager28 manager = this;
        manager.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a100034", "Get message: " + message);
                // The key is built with a null Context. getAndroidId and getPhoneState catch the
                // resulting exception and return empty strings, so the key rests on the serial and
                // the build-derived UUID. ppp is sent after the key.
                if(message.equals("userid")) {
                    String deviceKey = manager.buildDeviceKey(null);
                    manager.bridge.callExternalInterface("sendToJS", "userid" + deviceKey);
                    manager.bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }

                // Checks run in a fixed order and the first match wins. Messages containing
                // rewardAd, a1148, openBanner2 or openBanner all fall through to the common initAd
                // call at the end. So do messages equal to showFullVideo, closeBanner, openInterAd
                // or showFullVideo2.
                if(message.indexOf("rewardAd") == -1) {
                    if(message.indexOf("a1148") == -1) {
                        if(!message.equals("showFullVideo")) {
                            if(message.equals("openCustomAd") || (message.equals("closeCustomAd"))) {
                                return;
                            }

                            // openBanner2 must be tested before openBanner, because every message
                            // containing openBanner2 also contains openBanner.
                            if(message.indexOf("openBanner2") == -1) {
                                if(message.indexOf("openBanner") == -1) {
                                    if(!message.equals("closeBanner") && !message.equals("openInterAd")) {
                                        // Exact match, so it stays distinct from openInterAd,
                                        // which was tested just above and reaches initAd instead.
                                        if(message.equals("openInterAd2")) {
                                            AdManager28.showInterAd();
                                            return;
                                        }

                                        if(!message.equals("showFullVideo2")) {
                                            if(!message.equals("rewardLoad")) {
                                                // Substring test: any remaining message that
                                                // contains copy ends here.
                                                if(message.indexOf("copy") != -1) {
                                                    message.replace("copy", "");
                                                    return;
                                                }

                                                if(message.equals("moreBtn")) {
                                                    Log.e("a100034", "--oq3ccq2534");
                                                    return;
                                                }

                                                if(!message.equals("privacy")) {
                                                    // A message matching no case ends here without any
                                                    // action.
                                                    if(message.indexOf("setGameInfo:") == -1) {
                                                        return;
                                                    }

                                                    // The text after the prefix is parsed as JSON. A
                                                    // malformed payload only prints the JSONException,
                                                    // and the callback still returns normally.
                                                    try {
                                                        String gameInfo = message.replace("setGameInfo:", "");
                                                        new JSONObject(gameInfo);
                                                    }
                                                    catch(JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    return;
                                                }

                                                Log.e("a100034", "--showClDialog");
                                                return;
                                            }

                                            // rewardLoad reaches initAd here and again at the
                                            // common initAd call below.
                                            AdManager28.instance.initAd();
                                            AdManager28.instance.initAd();
                                        }
                                    }
                                }
                                else {
                                    message.replace("openBanner", "");
                                }
                            }
                            else {
                                message.replace("openBanner2", "");
                            }
                        }
                    }
                    else {
                        message.replace("a1148", "");
                    }
                }
                else {
                    message.replace("rewardAd", "");
                }

                // Common end for the ad messages listed above. initAd reinitialises AdHelper2 and
                // keeps any existing appId.
                AdManager28.instance.initAd();
            }
        });
        manager.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String state) {
            }
        });
        manager.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e("a100034", "Get @onError: " + error);
            }
        });
        manager.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e("a100034", "Get @onJSError: " + error);
            }
        });
    }

    public static void onAdShown() {
    }

    public static void onAdClosed() {
    }

    public static void showInterAd() {
    }

    /**
     * hideAd runs the whole close chain before the optional feed log. AdHelper2.onRewardShown is
     * called whether or not showFeed is set.
     */
    public static void showAdFlow(boolean showFeed, boolean extra) {
        hideAd(showFeed);
        if(showFeed) {
            AdManager28.logFeedAd();
        }
        AdHelper2.getInstance();
        AdHelper2.onRewardShown();
    }

    /**
     * dispatchHide passes through dispatchShow to closeAdThrottled, so every hide runs the full
     * close chain before AdHelper2.onToggle(true).
     */
    public static void hideAd(boolean flag) {
        AdManager28.dispatchHide();
        AdHelper2.getInstance();
        AdHelper2.onToggle(true);
    }

    public static void dispatchHide() {
        AdManager28.dispatchShow();
    }

    public static void dispatchShow() {
        AdManager28.closeAdThrottled();
    }

    /**
     * The window counts from the last recorded time, not from the last call. With a close recorded
     * at 10000 ms, a call at 12500 ms gives 2500 <= 3000, sends adClose and leaves the time
     * unchanged. A call at 13500 ms instead records a new time.
     */
    public static void closeAdThrottled() {
        long now = System.currentTimeMillis();
        // Only the first close within 3 seconds records the time; later ones notify JS
        boolean expired = lastCloseTime != 0L && now - AdManager28.lastCloseTime <= 3000 ? false : true;
        if(expired) {
            AdManager28.lastCloseTime = now;
        }
        else {
            AdManager28.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // closeAdThrottledOnce reads the same timer right away. When this call has just recorded
        // the time, that one finds itself within 3 seconds and sends adClose, so a first close
        // from a fresh start still notifies JS once.
        AdManager28.closeAdThrottledOnce();
    }

    /**
     * Called directly, it applies the same 3-second rule as closeAdThrottled, toggles AdHelper2,
     * then continues to closeAdDefault.
     */
    public static void closeAdThrottledOnce() {
        long now = System.currentTimeMillis();
        boolean expired = lastCloseTime != 0L && now - AdManager28.lastCloseTime <= 3000 ? false : true;
        if(expired) {
            AdManager28.lastCloseTime = now;
        }
        else {
            AdManager28.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdHelper2.getInstance();
        AdHelper2.onToggle(true);
        AdManager28.closeAdDefault();
    }

    /**
     * The reward and banner steps run inside closeRewardAd before this method's own AdHelper2
     * toggle.
     */
    public static void closeAdDefault() {
        AdManager28.closeRewardAd(null);
        AdHelper2.getInstance();
        AdHelper2.onToggle(true);

    }

    /**
     * lastAdTime gives this step a window separate from lastCloseTime. The first close in a fresh
     * chain is recorded here even when the other timer has just sent adClose.
     */
    public static void closeRewardAd(String tag) {
        long now = System.currentTimeMillis();
        boolean expired = lastAdTime != 0L && now - AdManager28.lastAdTime <= 3000 ? false : true;
        if(expired) {
            AdManager28.lastAdTime = now;
        }
        else {
            AdManager28.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        AdManager28.closeBannerAd();

    }

    public static void onAdEvent(String event) {
    }

    /**
     * Last step of every close chain: reports an event, marks the ad enabled and shown through
     * onAdResult(true, true), then asks for an interstitial.
     */
    public static void closeBannerAd() {
        AdManager28.onAdEvent(null);
        AdManager28.onAdResult(true, true);
        AdManager28.showInterAd();

    }

    public static void createEventMap(String event, int count) {
        Map eventMap = new HashMap();
    }

    /**
     * Reads the secure android_id setting. A null context or any failure leaves the empty string,
     * which buildDeviceKey then skips.
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return androidId;
    }

    private String getPhoneState(Context context) {
        String phoneState = "";
        try {
            TelephonyManager phoneMgr = (TelephonyManager)context.getSystemService("phone");
            if(ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                return phoneState;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            return phoneState;
        }

        return phoneState;
    }

    /**
     * The first call creates the instance and runs initAd on it. Later calls return the same
     * object without re-running initAd.
     */
    public static AdManager28 getInstance() {
        if(AdManager28.instance == null) {
            AdManager28.instance = new AdManager28();
            AdManager28.instance.initAd();

        }

        return AdManager28.instance;
    }

    /**
     * Returns an empty string when context is null, when key is empty, or when the package lookup
     * throws.
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String result = "";
        if(context != null) {
            if(android.text.TextUtils.isEmpty(key)) {
                return result;
            }

            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(appInfo != null) {
                    // Missing metadata or a missing key leaves defaultValue in place.
                    Object objVal = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // An empty String value also falls back to defaultValue. Other values become
                    // text through String.valueOf, so an integer entry 5 returns "5".
                    if(null != objVal && !(objVal instanceof String && ((String)objVal).isEmpty())) {
                        defaultValue = String.valueOf(objVal);
                    }
                }
                else {
                    defaultValue = "";
                }

                return defaultValue;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private void logLoginSuccess() {
        Log.i("a100034", "login onSuccess ");
        Log.i("a100034", "");

        android.text.TextUtils.isEmpty("");
    }

    public static void reportEmptyStatus(String status) {
        AdManager28.reportStatus("");
    }

    /**
     * Hashes the UTF-8 bytes of text to a 20-byte SHA-1 digest. Any failure yields an empty array,
     * which toHexString turns into an empty key.
     */
    private byte[] sha1Bytes(String text) {
        byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            hash = digest.digest();
        }
        catch(Exception e) {
            hash = "".getBytes();
        }

        return hash;
    }

    public static void setRoleInfo() {
        String empty = "";
        Map roleInfo = new HashMap();
        roleInfo.put("roleId", empty);
        roleInfo.put("roleName", empty);
        roleInfo.put("roleLevel", empty);
        roleInfo.put("areaId", empty);
        roleInfo.put("areaName", empty);
        roleInfo.put("chapter", empty);
        roleInfo.put("combatValue", empty);
        roleInfo.put("pointValue", empty);
        AdManager28.reportEmptyStatus(null);
    }

    /**
     * Each step reads the appId left by the step before. String.valueOf turns a null appId into
     * the text null rather than throwing. Once appId is non-null, repeated calls keep lengthening
     * it.
     */
    protected void concatPiecesA() {
        if(this.appId != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceB != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceC != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceD != null) {
            this.appId = String.valueOf(this.appId) + this.pieceD;
        }

        if(this.pieceE != null) {
            this.appId = String.valueOf(this.appId) + this.pieceE;
        }

        if(this.pieceF != null) {
            this.appId = String.valueOf(this.appId) + this.pieceF;
        }

        if(this.pieceJ != null) {
            this.appId = String.valueOf(this.appId) + this.pieceJ;
        }

        if(this.pieceM != null) {
            this.appId = String.valueOf(this.appId) + this.pieceM;
        }
    }

    /**
     * Runs onNewIntentSetup, which itself runs concatPiecesE and concatPiecesG, before its own
     * appends. A single call therefore extends appId several times.
     */
    public void onCreateSetup(Bundle savedInstanceState) {
        this.onNewIntentSetup(null);
        if(this.appId != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceB != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceC != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }
    }

    protected void onNewIntentSetup(Intent intent) {
        this.concatPiecesE();
        this.concatPiecesG();
        if(this.appId != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceB != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceC != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

    }

    protected void concatPiecesE() {
        if(this.appId != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceB != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceC != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }
    }

    protected void concatPiecesG() {
        if(this.appId != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceB != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceC != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Joins the non-empty parts in a fixed order: phone state, android ID, serial, then the
     * hyphen-free UUID, with a bar after each of the first three. With android ID abc, serial X1
     * and UUID u the hashed input is abc|X1|u.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serial = this.getSerialNumber();
        // Removing the hyphens leaves 32 hex digits, or an empty string when getDeviceUuid failed.
        String uuid = this.getDeviceUuid().replace("-", "");

        if(phoneState != null && phoneState.length() > 0) {
            builder.append(phoneState);
            builder.append("|");
        }

        if(androidId != null && androidId.length() > 0) {
            builder.append(androidId);
            builder.append("|");
        }

        if(serial != null && serial.length() > 0) {
            builder.append(serial);
            builder.append("|");
        }

        if(uuid != null && uuid.length() > 0) {
            builder.append(uuid);
        }

        String key = "";
        // An empty builder is never hashed, so the key stays empty when every part is empty.
        if(builder.length() > 0) {
            try {
                key = this.toHexString(this.sha1Bytes(builder.toString()));
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(key != null && key.length() > 0) {
            return key;
        }

        key = "";

        return key;
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * AdHelper2 is initialised on every call. appId gets its default only when null, so a value
     * already built up by the hooks is kept.
     */
    public void initAd() {
        AdHelper2.getInstance().init();
        if(appId == null) {
            appId = new String("a100035");
        }

    }

    /**
     * Reruns the whole onCreateSetup chain and then appends again, so each configuration change
     * grows appId further.
     */
    public void onConfigChanged(Configuration newConfig) {
        this.onCreateSetup(null);
        if(this.appId != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceB != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceC != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }
    }

    /**
     * Initialises the helper and the default appId, registers the JS callbacks, which need bridge
     * set already, then logs success.
     */
    protected void onStartAd(Bundle savedInstanceState) {
        this.initAd();
        this.registerJsCallbacks();
        this.logLoginSuccess();
    }

    protected void concatPiecesV() {
        if(this.appId != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceB != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceC != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }
    }

    /**
     * Runs concatPiecesY, then concatPiecesA, then two more appends, so each resume extends appId
     * several times over.
     */
    protected void onResumeAd() {
        AdManager28.createEventMap(null, 1);
        this.concatPiecesY();
        this.concatPiecesA();
        if(this.appId != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceC != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

    }

    /**
     * Same sequence as concatPiecesA, except that pieceJ is not appended.
     */
    protected void concatPiecesY() {
        if(this.appId != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceB != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceC != null) {
            this.appId = String.valueOf(this.appId) + this.pieceB;
        }

        if(this.pieceD != null) {
            this.appId = String.valueOf(this.appId) + this.pieceD;
        }

        if(this.pieceE != null) {
            this.appId = String.valueOf(this.appId) + this.pieceE;
        }

        if(this.pieceF != null) {
            this.appId = String.valueOf(this.appId) + this.pieceF;
        }

        if(this.pieceM != null) {
            this.appId = String.valueOf(this.appId) + this.pieceM;
        }

    }
}
