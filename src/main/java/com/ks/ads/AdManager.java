/*
 * Singleton glue between a native game player and an ad SDK wrapper: onAppCreate runs init and
 * then registers handlers on player, whose "sendToNative" handler maps text messages from the
 * game's script mostly to init, sometimes to showInterstitial, a log line or a reply. For the
 * "userid" message it builds a device key by SHA-1 hashing the phone state, Android ID, serial and
 * a Build-derived UUID. A cascade of static check methods, entered through refreshAds or checkAds,
 * keeps two 3-second windows in the static lastCloseTime and lastRewardTime and sends "adClose" to
 * the script inside a window. Several protected hooks grow the shared accumulated string from the
 * non-null part fields.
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

public class AdManager {
    /**
     * Tag
     */
    private static final String logTag = "a100011";
    /**
     * Created lazily by getInstance; the player callbacks and the static check methods reach
     * instance state through this field.
     */
    public static AdManager instance = null;
    private long firstTime = 0;
    private long secondTime = 0;
    private long thirdTime = 0;
    /**
     * accumulated is seeded by init when null and lengthened by the append hooks; firstPart is the
     * part most of those hooks append.
     */
    private String firstPart, accumulated;
    private String secondPart, thirdPart, fourthPart, fifthPart, sixthPart, seventhPart;
    private boolean thirdFlag, secondFlag, firstFlag;
    /**
     * Target of the handler registrations in registerNativeCallbacks and of every
     * callExternalInterface("sendToJS", ...) reply.
     */
    protected NativeBridge player;

    /**
     * Masks each byte with 255 to get 0..255 and pads to two digits, so bytes -1 and 10 become
     * "ff" and "0a"; the result is upper-cased, here "FF0A", with a fixed locale so device
     * settings can't change it.
     */
    private String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for (int index = 0; index < bytes.length; ++index) {
            String hex = Integer.toHexString(bytes[index] & 255);
            if (hex.length() == 1) {
                builder.append("0");
            }

            builder.append(hex);
        }

        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getConfigVersion() {
        return 10;
    }

    /**
     * The seed is fixed digits plus the last digit of the length of each Build field, so a MODEL
     * of length 7 adds "7" twice because MODEL appears twice, and HARDWARE appears three times.
     * The seed's hash fills the high 64 bits of the UUID and the serial's hash the low 64, so
     * repeated calls on one device give the same text; any exception yields "".
     */
    private String getDeviceUuid() {
        try {
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            UUID uuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void reportEvent(String event) {
        HashMap params = new HashMap();
        params.put("ss", "1");
    }

    /**
     * The flag is always reported first; loadAd runs only when enabled and load are both true.
     */
    public static void applyFlags(boolean enabled, boolean load) {
        onFlagChanged(enabled);
        if (enabled && load) {
            loadAd();
        }

    }

    public static void resetState(boolean reset) {
        hideBanner();

    }

    public static void resetAndRecheck(boolean reset) {
        resetState(reset);
    }

    private String getSerial() {
        try {
            String serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logAdShown() {
        Log.i(logTag, "展示feed广告---->");
    }

    /**
     * generateId calls this for every ID it builds, so each ID also sends the role info event.
     */
    public static void refreshState() {
        sendRoleInfo();
        getConfigVersion();
    }

    /**
     * Joins a 17-digit timestamp, whose hh field is the 12-hour clock, with a 5-digit random
     * suffix. nextInt() % 100000 lies in -99999..99999 and is negated when below zero, leaving
     * 0..99999; %05d pads 42 to "00042", giving 22 characters in all. refreshState and
     * getBuildNumber run before the result is returned.
     */
    public static String generateId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int id = (new SecureRandom()).nextInt() % 100000;
        if (id < 0) {
            id = -id;
        }

        String result = String.format("%s%05d", format.format(new Date()), id);
        refreshState();
        getBuildNumber();
        return result;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void onFlagChanged(boolean enabled) {
    }


    /**
     * Registers four named interfaces on player. The "sendToNative" handler tests each message
     * against fixed texts in order and returns after the first match; the indexOf tests also catch
     * a name inside a longer message, which is why "openBanner2" is tested before "openBanner",
     * which it contains. A message that matches nothing falls through with no action.
     */
    private void registerNativeCallbacks(){
        this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(logTag, "Get message: " + message);

                if(message.equals("userid")){
                    String userId;

                    // With a null context, getAndroidId fails inside its try block and returns "",
                    // and getPhoneState returns "" anyway, so this key comes from the serial and
                    // the Build-based UUID.
                    userId = buildDeviceKey(null);

                    // The key follows the "userid" prefix with no separator, and a second "ppp"
                    // message is sent after it.
                    player.callExternalInterface("sendToJS", "userid" + userId);
                    player.callExternalInterface("sendToJS", "ppp");
                    return;
                }


                int index ;
                index = message.indexOf("rewardAd");
                if (index != -1) {
                    String messageAlt = message.replace("rewardAd", "");
                    instance.init();
                    return;
                }

                index = message.indexOf("a1148");
                if (index != -1) {
                    String messageAlt = message.replace("a1148", "");
                    instance.init();
                    return;
                }

                if(message.equals("showFullVideo")){
                    instance.init();
                    return;
                }

                if(message.equals("openCustomAd")){
                    return;
                }

                if(message.equals("closeCustomAd")){
                    return;
                }

                if(message.indexOf("openBanner2") != -1){
                    message.replace("openBanner2", "");
                    instance.init();
                    return;
                }

                if(message.indexOf("openBanner") != -1){
                    message.replace("openBanner", "");
                    instance.init();
                    return;
                }

                if(message.equals("closeBanner")){
                    instance.init();
                    return;
                }

                if(message.equals("openInterAd")){
                    instance.init();
                    return;
                }

                if(message.equals("openInterAd2")){
                    instance.showInterstitial();
                    return;
                }

                if(message.equals("showFullVideo2")){
                    instance.init();
                    return;
                }


                // Runs init three times; each run calls initSdk again but leaves an existing
                // accumulated value unchanged.
                if (message.equals("rewardLoad")) {
                    instance.init();
                    instance.init();
                    instance.init();
                    return;
                }


                if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                    return;
                }

                if (message.equals("moreBtn")) {
                    Log.e(logTag, "--oq3ccq2511");
                    return;
                }


                if (message.equals("privacy")) {
                    Log.e(logTag, "--showClDialog");
                    return;
                }


                // A payload that is not valid JSON is printed as a stack trace, and the handler
                // then returns exactly as for a valid one.
                if (message.indexOf("setGameInfo:") != -1){
                    try {
                        String gameInfo = message.replace("setGameInfo:", "");
                        new JSONObject(gameInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                }
            }
        });

        // The state callback ignores its message; the two error callbacks below only log theirs at
        // error level.
        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onError: " + message);
            }
        });

        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });
    }


    public static void loadAd(){

    }

    public static void hideBanner(){


    }

    public static void showInterstitial(){

    }


    /**
     * Starts a chain of static calls: checkAds, checkAdTimeout, checkAdClose, checkCloseInterval,
     * checkCloseAndRefresh, refreshBanner, checkRewardInterval and then showBanner, which ends in
     * applyFlags(true, true) and showInterstitial. The feed log and onRewardEarned run only after
     * the whole chain returns.
     */
    public static void refreshAds(boolean showFeed, boolean reload) {
        checkAds(showFeed);
        if (showFeed) {
            logAdShown();
        }
        AdSdkManager.getInstance().onRewardEarned();
    }

    public static void checkAds(boolean enabled) {
        checkAdTimeout();
        AdSdkManager.getInstance().setAdEnabled(true);
    }

    public static void checkAdTimeout() {
        checkAdClose();
    }

    public static void checkAdClose() {
        checkCloseInterval();
    }

    /**
     * Debounces on lastCloseTime: a call within 3000 ms of the recorded time sends "adClose" and
     * leaves the time unchanged, otherwise the time becomes now. With lastCloseTime 10000, now
     * 12500 is a gap of 2500 and sends "adClose", while now 13001 passes and stores 13001. A zero
     * time means no close is recorded yet, so the first call always passes.
     */
    public static void checkCloseInterval() {
        long now = System.currentTimeMillis();
        boolean intervalPassed;
        if (0L != lastCloseTime && now - lastCloseTime <= 3000L) {
            intervalPassed = false;
        } else {
            intervalPassed = true;
        }

        if (intervalPassed) {
            lastCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        checkCloseAndRefresh();
    }

    /**
     * Repeats the same test on lastCloseTime. When checkCloseInterval has just stored now, the gap
     * here is near zero, so within one chain run "adClose" is sent either by the caller or here,
     * and by both when the caller was already inside the window.
     */
    public static void checkCloseAndRefresh() {
        long now = System.currentTimeMillis();
        boolean intervalPassed;
        if (0L != lastCloseTime && now - lastCloseTime <= 3000L) {
            intervalPassed = false;
        } else {
            intervalPassed = true;
        }

        if (intervalPassed) {
            lastCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdSdkManager.getInstance().setAdEnabled(true);
        refreshBanner();
    }

    public static void refreshBanner() {
        checkRewardInterval(null);
        AdSdkManager.getInstance().setAdEnabled(true);
    }

    /**
     * Same 3000 ms window as the close checks but kept in its own field, lastRewardTime;
     * showBanner runs whether or not the window has passed.
     */
    public static void checkRewardInterval(String adId) {
        long now = System.currentTimeMillis();
        boolean intervalPassed;
        if (0L != lastRewardTime && now - lastRewardTime <= 3000L) {
            intervalPassed = false;
        } else {
            intervalPassed = true;
        }

        if (intervalPassed) {
            lastRewardTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        showBanner();
    }

    public static void loadBanner(String adId) {

    }

    /**
     * Ends the chain: applyFlags(true, true) reaches loadAd, and showInterstitial follows.
     */
    public static void showBanner() {
        loadBanner(null);
        AdManager.applyFlags(true, true);
        AdManager.showInterstitial();
    }

    public static void recordStat(String event, int type) {
        HashMap params = new HashMap();

    }

    /**
     * Times in milliseconds of the last accepted reward and close checks; 0 means none yet, which
     * lets the next check pass.
     */
    private static long lastRewardTime = 0;
    private static long lastCloseTime = 0;
    private static long lastTime = 0;

    /**
     * Returns "" instead of throwing when the lookup fails, including when context is null.
     */
    private String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" on every path, so buildDeviceKey never gets a phone-state part.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");

            return "";

        } catch (Exception e) {

            e.printStackTrace();
            return "";

        }

    }

    /**
     * The first call creates the object and runs init; later calls return that same object without
     * running init again.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
            instance.init();
        }

        return instance;
    }

    /**
     * Returns "" when context is null, key is empty or the lookup throws, and defaultValue when
     * the key is absent or maps to an empty string. Any other value is turned into text, so an
     * Integer 5 gives "5".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";

        try {
            if (context != null && !TextUtils.isEmpty(key)) {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    result = defaultValue;
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        result = String.valueOf(value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void logLogin() {
        Log.i(logTag, "login onSuccess ");
        Log.i(logTag, "");
        TextUtils.isEmpty("");
    }

    public static void sendEmptyEvent(String event) {

        reportEvent("");
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes of text, or an empty array if the digest or the
     * encoding fails.
     */
    private byte[] sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            return hash;
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void sendRoleInfo() {

        Map roleInfo = new HashMap();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");

        sendEmptyEvent(null);
    }

    /**
     * appendExtendedFields runs the same checks as this method except the one on sixthPart.
     */
    protected void appendAllFields() {
        if (accumulated != null) {
            accumulated = accumulated + firstPart;
        }

        if (firstPart != null) {
            accumulated = accumulated + firstPart;
        }

        if (secondPart != null) {
            accumulated = accumulated + firstPart;
        }

        if (thirdPart != null) {
            accumulated = accumulated + thirdPart;
        }

        if (fourthPart != null) {
            accumulated = accumulated + fourthPart;
        }

        if (fifthPart != null) {
            accumulated = accumulated + fifthPart;
        }

        if (sixthPart != null) {
            accumulated = accumulated + sixthPart;
        }

        if (seventhPart != null) {
            accumulated = accumulated + seventhPart;
        }

    }

    /**
     * onNewIntentHandled runs first and itself runs appendIntentFields and appendIntentExtras, so
     * one call here lengthens accumulated through four rounds of the same three checks.
     */
    public void onRestoreState(Bundle bundle) {
        onNewIntentHandled((Intent) null);
        if (accumulated != null) {
            accumulated = accumulated + firstPart;
        }

        if (firstPart != null) {
            accumulated = accumulated + firstPart;
        }

        if (secondPart != null) {
            accumulated = accumulated + firstPart;
        }

    }

    protected void onNewIntentHandled(Intent intent) {
        this.appendIntentFields();
        this.appendIntentExtras();
        if (accumulated != null) {
            accumulated = accumulated + firstPart;
        }

        if (firstPart != null) {
            accumulated = accumulated + firstPart;
        }

        if (secondPart != null) {
            accumulated = accumulated + firstPart;
        }

    }

    protected void appendIntentFields() {
        if (accumulated != null) {
            accumulated = accumulated + firstPart;
        }

        if (firstPart != null) {
            accumulated = accumulated + firstPart;
        }

        if (secondPart != null) {
            accumulated = accumulated + firstPart;
        }

    }

    protected void appendIntentExtras() {
        if (accumulated != null) {
            accumulated = accumulated + firstPart;
        }

        if (firstPart != null) {
            accumulated = accumulated + firstPart;
        }

        if (secondPart != null) {
            accumulated = accumulated + firstPart;
        }

    }

    protected void onActivityResultHandled(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Joins the non-empty phone state, Android ID and serial, each followed by "|", then the UUID
     * without dashes, as in id|SER| followed by 32 hex digits, and returns the SHA-1 of that text
     * as 40 uppercase hex digits. When every part is empty nothing is hashed and "" is returned.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = this.getPhoneState(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerial();
        String deviceId = getDeviceUuid().replace("-", "");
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

        if (deviceId != null && deviceId.length() > 0) {
            builder.append(deviceId);
        }

        if (builder.length() > 0) {
            try {
                deviceId = this.toHex(this.sha1(builder.toString()));
                if (deviceId != null && deviceId.length() > 0) {
                    return deviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Can run many times, from getInstance, onAppCreate and the message handler; initSdk runs on
     * each call, while accumulated is seeded only while it is still null.
     */
    public void init() {
        /*环境初始化*/


        AdSdkManager.getInstance().initSdk();
        if (this.accumulated == null) {
            this.accumulated = new String("a100012");
        }

    }

    /**
     * onRestoreState runs first, so one configuration change passes through five rounds of the
     * three part checks in all.
     */
    public void onConfigChanged(Configuration configuration) {
        this.onRestoreState((Bundle) null);
        if (accumulated != null) {
            accumulated = accumulated + firstPart;
        }

        if (firstPart != null) {
            accumulated = accumulated + firstPart;
        }

        if (secondPart != null) {
            accumulated = accumulated + firstPart;
        }

    }

    /**
     * init runs before the handlers are registered, so accumulated is already seeded when the
     * first message arrives; the login log lines come last.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        /*环境初始化*/
        this.init();

        registerNativeCallbacks();

        this.logLogin();
    }

    protected void appendCommonFields() {
        if (accumulated != null) {
            accumulated = accumulated + firstPart;
        }

        if (firstPart != null) {
            accumulated = accumulated + firstPart;
        }

        if (secondPart != null) {
            accumulated = accumulated + firstPart;
        }

    }

    /**
     * Records the stat, then runs appendExtendedFields and appendAllFields before its own two
     * checks, so firstPart can be appended several times in one call.
     */
    protected void appendWithStats() {
        recordStat((String) null, 1);
        this.appendExtendedFields();
        this.appendAllFields();
        if (accumulated != null) {
            accumulated = accumulated + firstPart;
        }

        if (secondPart != null) {
            accumulated = accumulated + firstPart;
        }

    }

    protected void appendExtendedFields() {
        if (accumulated != null) {
            accumulated = accumulated + firstPart;
        }

        if (firstPart != null) {
            accumulated = accumulated + firstPart;
        }

        if (secondPart != null) {
            accumulated = accumulated + firstPart;
        }

        if (thirdPart != null) {
            accumulated = accumulated + thirdPart;
        }

        if (fourthPart != null) {
            accumulated = accumulated + fourthPart;
        }

        if (fifthPart != null) {
            accumulated = accumulated + fifthPart;
        }

        if (seventhPart != null) {
            accumulated = accumulated + seventhPart;
        }

    }

    public void initSdk() {
    }

    public static void onRewardReady() {
    }

    public static void onAdStateChanged(boolean state) {
    }

    public static void doShowAd() {
    }

    public static void clearAdState(boolean state) {
    }

    public static void onAdLoaded() {
    }

    public void initGameState() {
    }

    public static void setAdEnabled(boolean enabled) {
    }

    public static void clearPendingAds() {
    }

    public static void onAdToggle(boolean show) {
    }

    public static void onAdPrepare() {
    }
}
