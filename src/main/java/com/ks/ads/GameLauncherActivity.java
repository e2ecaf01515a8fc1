/*
 * Connects an Egret native player to the ad helper AdBridge3, and works as a process-wide
 * singleton held in the static instance field. onCreate runs init, registers handlers for messages
 * from the game script, then logs a login line. The "sendToNative" handler answers a "userid"
 * request with a SHA-1 hex fingerprint built from device identifiers, and sends most ad commands
 * to init. An ad close runs a chain of static methods ending in hideAd, which throttles through
 * the shared timestamps lastAdTime and lastBannerTime and sends "adClose" to the script on a
 * repeat within 3 seconds. Those paths dereference instance.player, so both must be set before any
 * close call arrives.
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

public class GameLauncherActivity {

    private static final String TAG = "a100029";
    /**
     * Milliseconds of the last close that was not throttled, shared by closeAdCheck and
     * closeAdCheckTimed; 0 means no close yet, so the first close is never treated as too soon.
     */
    private static long lastAdTime = 0;
    private long startTime = 0;
    /**
     * Same throttle timestamp as lastAdTime, but used only by showAdFrame, so banner throttling
     * runs apart from the close chain.
     */
    private static long lastBannerTime = 0;
    /**
     * Every handler in registerNativeCallbacks and the static close paths call through this
     * player, so it must be non-null before onCreate runs.
     */
    protected NativeBridge player;
    /**
     * Set lazily by getInstance; the message handlers and the close chain reach the player through
     * this field rather than through the enclosing object.
     */
    public static GameLauncherActivity instance = null;
    private static long lastTime = 0;

    private long resumeTime =0;
    private long pauseTime =0;


    private String segmentB;
    private String segmentC;
    private String segmentD;
    private String segmentE;
    private String segmentF;
    /**
     * init gives this a fixed string when it is null; the append methods then concatenate segment
     * fields onto it.
     */
    private String buffer;
    private boolean adLoaded;
    private String segmentJ;
    private boolean flagK;
    private String segmentM;
    private boolean flagN;

    /**
     * Each byte is masked with 255 to get 0..255, written as two hex digits with a leading zero
     * when needed, then uppercased; for example bytes {0x0A, 0xFF} give "0AFF", and a 20-byte
     * SHA-1 digest gives 40 characters.
     */
    private String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() == 1) {
                ret.append("0");
            }
            ret.append(hex);
        }
        return ret.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersion() {
        return 10;
    }

    /**
     * Any exception, such as a null Build field making length() throw, yields "", which
     * buildDeviceFingerprint then leaves out.
     */
    private String getDeviceUuid() {
        try {
            String serial = Build.SERIAL;
            // Seed built from the lengths of the device build properties
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + serial.length() % 10;
            // Both int hash codes are sign-extended into the UUID's two longs, so the same build
            // properties and serial always give the same UUID string.
            return new UUID(seed.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void reportStat(String data) {
        Map<String, String> map = new HashMap<>();
        map.put("ss", "1");
    }

    /**
     * onAdState always gets the enabled flag, while onAdReady runs only when both flags are true,
     * as in the handleAd(true, true) call from hideAd.
     */
    public static void handleAd(boolean enabled, boolean forceRefresh) {
        onAdState(enabled);
        if(enabled && forceRefresh) {
            onAdReady();
        }
    }

    public static void refreshAd(boolean checkFrequency) {
        onAdShow();
    }

    public static void refresh(boolean checkFrequency) {
        refreshAd(checkFrequency);
    }

    /**
     * Build.SERIAL is read directly; any exception gives "", which buildDeviceFingerprint skips.
     */
    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logShowFeed() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void prepareRoleInfo() {
        GameLauncherActivity.reportRoleInfo();
        GameLauncherActivity.getVersion();
    }

    /**
     * The id is the pattern yyyyMMddhhmmssSSS (17 digits, with hh as 01–12) plus five random
     * digits. nextInt() % 100000 lies in -99999..99999, the sign is dropped, and %05d pads it; for
     * example r = -42 becomes "00042", giving 22 characters in all.
     */
    public static String createTimestampId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int r = new SecureRandom().nextInt() % 100000;
        if (r < 0) {
            r = -r;
        }
        String id = String.format("%s%05d", sdf.format(new Date()), Integer.valueOf(r));
        // These calls run after the id is formed, so the returned id does not depend on them.
        GameLauncherActivity.prepareRoleInfo();
        GameLauncherActivity.getBuild();
        return id;
    }

    public static int getBuild() {
        return 566;
    }

    public static void onAdState(boolean enabled) {

    }

    public static void onAdReady() {

    }

    public static void onAdShow() {

    }

    public static void onAdSkip() {

    }

    /**
     * closeAdInternal runs the whole close chain first; only then is the feed log written, when
     * ignoreFrequency is true, and AdBridge3 is told the ad is ready.
     */
    public static void closeAd(boolean ignoreFrequency, boolean forceRefresh) {
        closeAdInternal(ignoreFrequency);
        if (ignoreFrequency) {
            logShowFeed();
        }
        AdBridge3.getInstance().onAdReady();
    }

    /**
     * Together with the calls in closeAdCheckTimed and closeBanner, one close sends
     * onAdChanged(true) to AdBridge3 three times.
     */
    public static void closeAdInternal(boolean ignoreFrequency) {
        closeAdSimple();
        AdBridge3.getInstance().onAdChanged(true);
    }

    public static void closeAdSimple() {
        closeAdDelayed();
    }

    public static void closeAdDelayed() {
        closeAdCheck();
    }

    /**
     * tooSoon holds when a previous close exists and at most 3000 ms have passed. For example,
     * with a last close at 10,000 and now at 12,500, the gap of 2,500 is too soon: "adClose" is
     * sent and lastAdTime stays 10,000, so the window is not extended. At 13,500 the close passes
     * and lastAdTime becomes 13,500.
     */
    public static void closeAdCheck() {
        boolean tooSoon = true;
        long currentTime = System.currentTimeMillis();
        // Within 3 seconds of the last close, notify the game instead of restarting the timer
        if (!(0 != lastAdTime && currentTime - lastAdTime <= 3000)) {
            tooSoon = false;
        }
        if (!tooSoon) {
            lastAdTime = currentTime;
        } else{
            GameLauncherActivity.instance.player.callExternalInterface("sendToJS", "adClose");
        }
        closeAdCheckTimed();
    }

    /**
     * This repeats the check on the same lastAdTime. When closeAdCheck has just stored the current
     * time, the gap here is a few milliseconds, so this check sends "adClose"; a close that passes
     * the first check still sends one "adClose", and a throttled one sends two.
     */
    public static void closeAdCheckTimed() {
        boolean tooSoon = true;
        long currentTime = System.currentTimeMillis();
        if (!(0 != lastAdTime && currentTime - lastAdTime <= 3000)) {
            tooSoon = false;
        }
        if (!tooSoon) {
            lastAdTime = currentTime;
        } else{
            GameLauncherActivity.instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdBridge3.getInstance().onAdChanged(true);
        closeBanner();
    }

    public static void closeBanner() {
        showAdFrame(null);
        AdBridge3.getInstance().onAdChanged(true);
    }

    /**
     * The throttle works like closeAdCheck but on lastBannerTime, so it answers separately from
     * the ad-close timestamps; it always ends in hideAd.
     */
    public static void showAdFrame(String code) {
        boolean tooSoon = true;
        long currentTime = System.currentTimeMillis();
        if (!(0 != lastBannerTime && currentTime - lastBannerTime <= 3000)) {
            tooSoon = false;
        }
        if (!tooSoon) {
            lastBannerTime = currentTime;
        } else{
            GameLauncherActivity.instance.player.callExternalInterface("sendToJS", "adClose");
        }
        hideAd();
    }

    public static void onStartEvent(String evt) {

    }

    /**
     * handleAd(true, true) runs both onAdState and onAdReady before onAdSkip; all these hooks have
     * empty bodies here.
     */
    public static void hideAd() {
        onStartEvent(null);
        handleAd(true, true);
        onAdSkip();
    }

    public static void logWithCode(String eventName, int eventType) {
        Map<String, String> map = new HashMap<>();
    }

    /**
     * With a null context, getContentResolver throws a NullPointerException, which is caught, so
     * the "userid" path, which passes null, gets "" here.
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
     * Both the normal path and the exception path return "", so buildDeviceFingerprint never gets
     * a phone segment from this method.
     */
    private String getPhoneInfo(Context context) {
        try {
            TelephonyManager phoneManager =  (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The first call creates the object and runs init; later calls return the same object without
     * running init again.
     */
    public static GameLauncherActivity getInstance() {
        if (instance == null) {
            instance = new GameLauncherActivity();
            instance.init();
        }
        return instance;
    }

    /**
     * Returns "" when the context is null or the key is empty, without using defaultValue. A
     * meta-data value that is non-null and not an empty String replaces defaultValue through
     * String.valueOf, so an Integer 5 becomes "5". A missing key keeps defaultValue, a null
     * ApplicationInfo gives "", and an exception such as NameNotFoundException leaves "".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String resultData = "";
        if (context != null) {
            if (!TextUtils.isEmpty(key)) {
                try {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (ai != null) {
                        Object value = ai.metaData != null ? ai.metaData.get(key) : null;
                        if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                            defaultValue = String.valueOf(value);
                        }
                    } else {
                        defaultValue = "";
                    }
                    resultData = defaultValue;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return resultData;
    }

    private void logLogin() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void logStart(String roleId) {
        reportStat("");
    }

    /**
     * If hashing fails, the empty array becomes "" in toHex, and buildDeviceFingerprint then
     * returns "".
     */
    private byte[] sha1(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            messageDigest.update(text.getBytes("UTF-8"));
            return messageDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Requires player to be non-null. Messages are matched in a fixed order and the first match
     * returns, so the substring tests win over the exact matches below them; for example
     * "rewardAdLoaded" is taken by the "rewardAd" branch.
     */
    private void registerNativeCallbacks() {
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String data) {
                Log.d(TAG, "Get message: " + data);
                // The context passed is null, so only the serial and the dashless UUID feed the
                // hash. The reply is "userid" joined to the 40-character hex string, followed by a
                // separate "ppp" message.
                if (data.equals("userid")) {
                    String userId = GameLauncherActivity.this.buildDeviceFingerprint(null);
                    GameLauncherActivity.this.player.callExternalInterface("sendToJS", "userid" + userId);
                    GameLauncherActivity.this.player.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                String releaseMark = "rewardAd";
                int markIdx = data.indexOf(releaseMark);
                if(markIdx != -1) {
                    data.replace(releaseMark, "");
                    // Repeated init calls re-run AdBridge3 init but keep buffer, because buffer is
                    // already non-null.
                    GameLauncherActivity.instance.init();
                    return;
                }
                releaseMark = "a1148";
                markIdx = data.indexOf(releaseMark);
                if(markIdx != -1) {
                    data.replace(releaseMark, "");
                    GameLauncherActivity.instance.init();
                    return;
                }
                if(data.equals("showFullVideo")) {
                    GameLauncherActivity.instance.init();
                    return;
                }
                if(data.equals("openCustomAd") || data.equals("closeCustomAd")) {
                    return;
                }
                releaseMark = "openBanner2";
                markIdx = data.indexOf(releaseMark);
                if(markIdx != -1) {
                    data.replace(releaseMark, "");
                    GameLauncherActivity.instance.init();
                    return;
                }
                releaseMark = "openBanner";
                markIdx = data.indexOf(releaseMark);
                if(markIdx != -1) {
                    data.replace(releaseMark, "");
                    GameLauncherActivity.instance.init();
                    return;
                }
                if(data.equals("closeBanner") ||  data.equals("openInterAd")) {
                    GameLauncherActivity.instance.init();
                    return;
                }
                if(data.equals("openInterAd2")) {
                    GameLauncherActivity.onAdSkip();
                    return;
                }
                if(data.equals("showFullVideo2")) {
                    GameLauncherActivity.instance.init();
                    return;
                }
                // Each of the three calls runs AdBridge3.getInstance().init() again.
                if(data.equals("rewardLoad")) {
                    GameLauncherActivity.instance.init();
                    GameLauncherActivity.instance.init();
                    GameLauncherActivity.instance.init();
                    return;
                }
                markIdx = data.indexOf("copy");
                if(markIdx != -1) {
                    data.replace("copy", "");
                    return;
                }
                if(data.equals("moreBtn")) {
                    Log.e("a100029","--oq3ccq2529");
                    return;
                }
                if(data.equals("privacy")) {
                    Log.e("a100029","--showClDialog");
                    return;
                }
                // Only checks that the text after the prefix parses as JSON; a JSONException is
                // printed and the handler returns normally.
                markIdx = data.indexOf("setGameInfo:");
                if(markIdx != -1) {
                    String res = data.replace("setGameInfo:","");
                    try
                    {
                        new JSONObject(res);
                    }
                    catch (JSONException e) {e.printStackTrace();}
                }
            }
        });
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {

            }
        });
        // Player and script errors are logged at error level under TAG; @onState above takes no
        // action.
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * The role map holds only empty values; then logStart(null) reaches reportStat(""), ending the
     * chain that createTimestampId starts through prepareRoleInfo.
     */
    public static void reportRoleInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        logStart(null);
    }

    /**
     * A null field is skipped, except that the buffer and segmentC branches append segmentB. Java
     * string concatenation turns null into "null", so a null buffer with segmentB "x" becomes
     * "nullx".
     */
    protected void appendAllFields() {
        if(buffer != null) {
            buffer += segmentB;
        }
        if(segmentB != null) {
            buffer += segmentB;
        }
        if(segmentC != null) {
            buffer += segmentB;
        }
        if(segmentD != null) {
            buffer += segmentD;
        }
        if(segmentE != null) {
            buffer += segmentE;
        }
        if(segmentF != null) {
            buffer += segmentF;
        }
        if(segmentJ != null) {
            buffer += segmentJ;
        }
        if(segmentM != null) {
            buffer += segmentM;
        }
    }
    /**
     * handleIntent runs first, and it already runs appendBase and appendExtra, so one call makes
     * the same three-step append four times.
     */
    public void handleCreate(Bundle savedInstanceState) {
        handleIntent(null);
        if(buffer != null) {
            buffer += segmentB;
        }
        if(segmentB != null) {
            buffer += segmentB;
        }
        if(segmentC != null) {
            buffer += segmentB;
        }
    }
    protected void handleIntent(Intent intent) {
        appendBase();
        appendExtra();
        if(buffer != null) {
            buffer += segmentB;
        }
        if(segmentB != null) {
            buffer += segmentB;
        }
        if(segmentC != null) {
            buffer += segmentB;
        }
    }
    protected void appendBase() {
        if(buffer != null) {
            buffer += segmentB;
        }
        if(segmentB != null) {
            buffer += segmentB;
        }
        if(segmentC != null) {
            buffer += segmentB;
        }
    }
    protected void appendExtra() {
        if(buffer != null) {
            buffer += segmentB;
        }
        if(segmentB != null) {
            buffer += segmentB;
        }
        if(segmentC != null) {
            buffer += segmentB;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * A "|" follows each non-empty phone, Android id and serial part, and the dashless UUID goes
     * last with no separator. For example, Android id "abc", an empty serial and UUID "12ab..."
     * hash "abc|12ab...". When every part is empty, the method returns "" without hashing.
     */
    public String buildDeviceFingerprint(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneInfo = this.getPhoneInfo(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerial();
        String uuid = this.getDeviceUuid();
        uuid = uuid.replace("-", "");
        if(phoneInfo != null && phoneInfo.length() > 0) {
            builder.append(phoneInfo);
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

        if(builder.length() > 0) {
            try {
                byte[] digest = this.sha1(builder.toString());
                String fingerprint = this.toHex(digest);
                if(fingerprint != null && fingerprint.length() > 0) {
                    return fingerprint;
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
     * AdBridge3 init runs on every call, but buffer is assigned only while it is null.
     */
    public void init() {
        AdBridge3.getInstance().init();
        if(buffer == null) {
            buffer = new String("a100030");
        }
    }
    public void onConfigurationChanged(Configuration newConfig) {
        handleCreate(null);
        if(buffer != null) {
            buffer += segmentB;
        }
        if(segmentB != null) {
            buffer += segmentB;
        }
        if(segmentC != null) {
            buffer += segmentB;
        }
    }
    /**
     * init must come before the callbacks, so buffer and AdBridge3 are ready when the first script
     * message arrives; registerNativeCallbacks dereferences player.
     */
    protected void onCreate(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        logLogin();
    }
    protected void appendTail() {
        if(buffer != null) {
            buffer += segmentB;
        }
        if(segmentB != null) {
            buffer += segmentB;
        }
        if(segmentC != null) {
            buffer += segmentB;
        }
    }
    /**
     * logWithCode comes first, then appendTailFields and appendAllFields, then two more appends of
     * segmentB.
     */
    protected void onPauseInternal() {
        logWithCode(null, 1);
        appendTailFields();
        appendAllFields();
        if(buffer != null) {
            buffer += segmentB;
        }
        if(segmentC != null) {
            buffer += segmentB;
        }
    }
    /**
     * Matches appendAllFields, except that segmentJ is not appended.
     */
    protected void appendTailFields() {
        if(buffer != null) {
            buffer += segmentB;
        }
        if(segmentB != null) {
            buffer += segmentB;
        }
        if(segmentC != null) {
            buffer += segmentB;
        }
        if(segmentD != null) {
            buffer += segmentD;
        }
        if(segmentE != null) {
            buffer += segmentE;
        }
        if(segmentF != null) {
            buffer += segmentF;
        }
        if(segmentM != null) {
            buffer += segmentM;
        }

    }

}
