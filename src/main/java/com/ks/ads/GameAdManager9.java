/*
 * Manages ads and native messaging for a game running in an Egret native player, and derives a
 * hashed device key for the script side. A "sendToNative" handler routes script messages by text
 * to ad hooks, to initGame, or sends a device key back over "sendToJS". The static close methods
 * form one chain (C, A, E, F, G, throttleAdClose, showAdChain). Two of its steps share
 * lastCloseTime and one uses lastThrottleTimeH, and each can send "adClose" to the script side
 * through the static instance's nativeBridge. Lifecycle hooks call one another and extend
 * channelId with token fields, and generateTradeNo builds time-based order numbers.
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
import java.util.Random;
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAdManager9 {
    /**
     * Shared by getInstance and by every static step that sends messages, so it must exist, with
     * nativeBridge set, before the close chain runs.
     */
    public static GameAdManager9 instance;
    private long timeI;
    private long timeL;
    private long timeO;
    private String tokenC;
    private String tokenD;
    private String tokenE;
    private String tokenF;
    private String tokenJ;
    private String tokenM;
    protected NativeBridge nativeBridge;
    /**
     * Time in milliseconds of the last pass through throttleAdClose's 3000 ms window; 0 means no
     * pass yet.
     */
    private static long lastThrottleTimeH;

    private String tokenB;
    private static long lastUnusedTime;
    private static final String appTag;
    /**
     * Shared by closeAdStepE and closeAdStepF, so a time stored by E is what F measures against in
     * the same chain.
     */
    private static long lastCloseTime;
    private boolean isReady;
    private boolean isShown;
    private String channelId;
    private boolean isLoaded;

    /**
     * Converts each byte to two uppercase hex digits, so a 20-byte SHA-1 digest becomes 40
     * characters. For example, byte -1 masks to 0xFF and gives "FF", and byte 10 gives "a", padded
     * to "0a", then "0A".
     */
    private String toHexString(byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            final String s = Integer.toHexString(bytes[i] & 0xFF);
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Joins the non-empty IMEI, Android ID and serial, each followed by "|", then the dashless
     * build-derived UUID. For example, "abc|X|<32 hex chars>" is SHA-1 hashed and returned as 40
     * uppercase hex characters. With a null context, the getters that need it fall into their
     * catch blocks, so the key rests on the serial and the UUID.
     */
    public String buildDeviceKey(Context context) {
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serialNum = getSerialNumber();
        String uuid = getDeviceUuid().replace("-", "");
        StringBuilder sb = new StringBuilder();
        if (imei != null && imei.length() > 0) {
            sb.append(imei);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serialNum != null && serialNum.length() > 0) {
            sb.append(serialNum);
            sb.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }
        // An empty joined string, a digest failure (sha1Bytes then yields no bytes, so the hex is
        // empty) or any exception all end in the empty string returned below.
        if (sb.length() > 0) {
            try {
                byte[] sha1 = sha1Bytes(sb.toString());
                String devicekey = toHexString(sha1);
                if (null != devicekey && devicekey.length() > 0) {
                    return devicekey;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private String getAndroidId(Context context) {
        String androidID = "";
        try {
            androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return androidID;
    }

    private String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null,
                    Manifest.permission.READ_PHONE_STATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imei;
    }

    /**
     * Lazily creates the shared instance and runs initGame on it once. The null check is
     * unsynchronized, so first use is expected from a single thread.
     */
    public static GameAdManager9 getInstance() {
        if (null == instance) {
            instance = new GameAdManager9();
            instance.initGame();
        }

        return instance;
    }

    /**
     * Reads a manifest meta-data entry as a string. It returns "" for a null context, an empty
     * key, or a failed package lookup. It returns def when the key is absent or maps to an empty
     * string. Non-string values go through String.valueOf, so an Integer 5 gives "5".
     */
    public static String getMetaDataValue(Context context, String key, String def) {
        String value = "";
        if (context == null || (TextUtils.isEmpty(key))) {
            return value;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            value = "";
            if (null != ai) {
                Object obj = ai.metaData != null ? ai.metaData.get(key) : null;
                if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty()))
                    value = String.valueOf(obj);
                else
                    value = def;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void onAdStart() {

    }

    /**
     * Entry point of the static close chain: C runs A, A runs E, E runs F, F runs G, G runs
     * throttleAdClose, and that runs showAdChain.
     */
    public static void closeAdStepC() {
        showAdStepA();
    }

    public static void reportStat(String data) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ss", "1");
    }

    private String getSerialNumber() {
        try {
            return android.os.Build.SERIAL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a pseudo-ID from build properties. The prefix string is followed by eleven single
     * digits, each a property length mod 10. For example, a BOARD of length 7 appends "7". That
     * string's hashCode becomes the high 64 bits and the serial's hashCode the low 64 bits of a
     * UUID. The value depends only on the build, so it is stable across calls on one device.
     */
    private String getDeviceUuid() {
        String devId = "";
        try {

            String m_szDevIDShort = "3883756" + android.os.Build.BOARD.length() % 10 +
                    android.os.Build.BRAND.length() % 10 + android.os.Build.DEVICE.length() % 10
                    + android.os.Build.HARDWARE.length() % 10 + android.os.Build.HARDWARE.length() % 10
                    + android.os.Build.HARDWARE.length() % 10 + android.os.Build.ID.length() % 10 +
                    android.os.Build.MODEL.length() % 10 + android.os.Build.MODEL.length() % 10
                    + android.os.Build.PRODUCT.length() % 10 +
                    android.os.Build.SERIAL.length() % 10;

            UUID uuid = new UUID(m_szDevIDShort.hashCode(), android.os.Build.SERIAL.hashCode());
            devId = uuid.toString();
            return devId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static int getSdkVersion() {
        return 10;
    }

    public static int getSdkBuildNumber() {
        return 566;
    }

    public static void onAdEnd() {

    }

    public static void logAdRequest(String mediaSource, int gameid) {

        Map<String, String> eventMap = new HashMap<String, String>();
    }

    public static void refreshAd(boolean checkFrequency) {
        toggleAd(checkFrequency);
    }

    public static void logFeedAd() {
        Log.i(appTag, "展示feed广告---->");
    }

    private void registerNativeCallbacks() {
        // Handles script messages. Replies to "userid" with the device key. Ad messages that fall
        // through the chain below end in one initGame call on the shared instance. The last else
        // branch (copy, moreBtn, privacy, setGameInfo and anything unmatched) always returns
        // before that call.
        this.nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String msg) {
                Log.d(GameAdManager9.appTag, "Get message: " + msg);
                // A null message would throw here, since equals is called on msg.
                if (msg.equals("userid")) {
                    String userid;
                    userid = GameAdManager9.this.buildDeviceKey(null);
                    final String message = "userid" + userid;
                    GameAdManager9.this.nativeBridge.callExternalInterface("sendToJS", message);
                    GameAdManager9.this.nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else {
                    String par = "";
                    if (msg.indexOf("rewardAd") != -1) {
                        par = "rewardAd";
                        msg.replace(par, "");
                    } else if (msg.indexOf("a1148") != -1) {
                        par = "a1148";
                        msg.replace(par, "");
                    } else if (msg.equals("showFullVideo")) {
                    } else if (msg.equals("openCustomAd") || msg.equals("closeCustomAd")) {
                        return;
                    } else if (msg.indexOf("openBanner2") != -1) {
                        par = "openBanner2";
                        msg.replace(par, "");
                    } else if (msg.indexOf("openBanner") != -1) {
                        par = "openBanner";
                        msg.replace(par, "");
                    } else if (msg.equals("closeBanner") || msg.equals("openInterAd")) {
                    } else if (msg.equals("openInterAd2")) {
                        GameAdManager9.onAdEnd();
                        return;
                    } else if (msg.equals("showFullVideo2")) {
                    } else if (msg.equals("rewardLoad")) {
                        // Together with the call after the chain, "rewardLoad" runs initGame three
                        // times on the shared instance.
                        GameAdManager9.instance.initGame();
                        GameAdManager9.instance.initGame();
                    } else {
                        if (msg.indexOf("copy") != -1) {
                            msg.replace("copy", "");
                            return;
                        }
                        if (msg.equals("moreBtn")) {
                            Log.e(GameAdManager9.appTag, "--oq3ccq25147");
                        } else if (msg.equals("privacy")) {
                            Log.e(GameAdManager9.appTag, "--showClDialog");
                        } else if (msg.indexOf("setGameInfo:") != -1) {
                            try {
                                String jsonStr = msg.replace("setGameInfo:", "");
                                new JSONObject(jsonStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                    GameAdManager9.instance.initGame();
                }
            }
        });
        this.nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String msg) {
            }
        });
        this.nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String msg) {
                Log.e(GameAdManager9.appTag, "Get @onError: " + msg);
            }
        });
        this.nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String msg) {
                Log.e(GameAdManager9.appTag, "Get @onJSError: " + msg);
            }
        });
    }

    /**
     * Last link of the close chain. It reports the event, runs updateAdState with both flags true
     * so onAdReady fires, then calls onAdEnd.
     */
    public static void showAdChain() {
        reportAdEvent(null);
        updateAdState(true, true);
        onAdEnd();
    }

    public static void handleAdState(boolean skipCheck) {
    }

    private void logLoginSuccess() {
        Log.i(appTag, "login onSuccess ");
        Log.i(appTag, "");
        TextUtils.isEmpty("");
    }

    /**
     * Digests the UTF-8 bytes of value with SHA-1. On any exception it returns an empty array,
     * which buildDeviceKey turns into an empty key.
     */
    private byte[] sha1Bytes(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(value.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * onAdReady runs only when both flags are true. handleAdState always runs first.
     */
    public static void updateAdState(final boolean skipCheck, boolean forceRefresh) {
        handleAdState(skipCheck);
        if (skipCheck && forceRefresh) {
            onAdReady();
        }
    }

    public static void showAdStepA() {
        closeAdStepE();
    }

    /**
     * Runs the whole close chain through showAdStep first, logs a feed ad only when
     * ignoreFrequency is true, then signals full-video readiness to the bridge.
     */
    public static void showAdSequence(final boolean ignoreFrequency, final boolean forceRefresh) {
        showAdStep(ignoreFrequency);
        if (ignoreFrequency) {
            logFeedAd();
        }
        EgretAdBridge7.getInstance().onFullVideoReady();
    }

    public static void uploadStat(String logData) {

        reportStat("");
    }

    public static void onAdReady() {

    }

    /**
     * The bridge is notified only after the full close chain returns, so the "adClose" messages it
     * may send go out first.
     */
    public static void showAdStep(final boolean ignoreFrequency) {
        closeAdStepC();
        EgretAdBridge7.getInstance().notifyAdState(true);
    }

    /**
     * Triggers reportRoleInfo, which fills a role map with empty strings and then calls
     * uploadStat(null), which calls reportStat(""). The version value is read but not used.
     */
    public static void prepareRoleData() {
        reportRoleInfo();
        getSdkVersion();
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

        uploadStat(null);
    }

    public static void toggleAd(boolean checkFrequency) {
        onAdStart();
    }

    public static void closeAdStepE() {
        // Starts as "window elapsed" so the first call after startup, while lastCloseTime is still
        // 0, stores the time and sends nothing.
        long currentTime = System.currentTimeMillis();
        boolean timeDiffGreaterThan3000 = true;
        if (0 != lastCloseTime) {
            long diff = currentTime - lastCloseTime;
            // A negative diff, for example after the clock moves back, counts as inside the
            // window, so "adClose" is sent and the stored time is kept.
            if (Long.signum(diff) < 0) {
                timeDiffGreaterThan3000 = false;
            } else {
                timeDiffGreaterThan3000 = diff > 3000;
            }
        }

        if (timeDiffGreaterThan3000) {
            lastCloseTime = currentTime;
        } else {
            // Inside 3000 ms of the last stored close, the script side is told "adClose" and
            // lastCloseTime is left unchanged.
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        closeAdStepF();
    }

    public static void closeAdStepG() {
        throttleAdClose(null);
        EgretAdBridge7.getInstance().notifyAdState(true);
    }

    /**
     * Same 3000 ms window logic as closeAdStepE, but on its own timestamp, so its timing does not
     * interact with lastCloseTime.
     */
    public static void throttleAdClose(String unused) {

        long currentTime = System.currentTimeMillis();
        boolean timeDiffGreaterThan3000 = true;
        if (0 != lastThrottleTimeH) {
            long diff = currentTime - lastThrottleTimeH;
            if (Long.signum(diff) < 0) {
                timeDiffGreaterThan3000 = false;
            } else {
                timeDiffGreaterThan3000 = diff > 3000;
            }
        }

        if (timeDiffGreaterThan3000) {
            lastThrottleTimeH = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        showAdChain();
    }

    public static void reportAdEvent(String path) {

    }

    /**
     * Builds an order number from the 17-character timestamp plus five random digits. The "hh"
     * pattern is the 12-hour clock, so morning and evening times share digits. It also runs
     * prepareRoleData as a side step.
     */
    public static String generateTradeNo() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        String orderTime = sdf.format(new Date());
        String orderNO = "";
        Random random = new SecureRandom();
        // The remainder lies in -99999..99999, so negation gives 0..99999. For example, -42
        // becomes 42, formatted as "00042", for a 22-character result.
        int number = (random.nextInt() % 100000);
        if (number < 0) {
            number = -number;
        }
        orderNO = String.format("%s%05d", orderTime, number);
        GameAdManager9.prepareRoleData();
        GameAdManager9.getSdkBuildNumber();
        return orderNO;
    }

    /**
     * Runs right after closeAdStepE. If E just stored the current time, diff here is about 0, so
     * this branch sends "adClose" unless more than 3000 ms passed between the two. If E was inside
     * its window, this one is too.
     */
    public static void closeAdStepF() {
        long currentTime = System.currentTimeMillis();
        boolean timeDiffGreaterThan3000 = true;
        if (0 != lastCloseTime) {
            long diff = currentTime - lastCloseTime;
            if (Long.signum(diff) < 0) {
                timeDiffGreaterThan3000 = false;
            } else {
                timeDiffGreaterThan3000 = diff > 3000;
            }
        }

        if (timeDiffGreaterThan3000) {
            lastCloseTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        EgretAdBridge7.getInstance().notifyAdState(true);
        closeAdStepG();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Runs onPauseStep and onResumeStep before its own appends, so one call lengthens channelId
     * several times.
     */
    protected void onNewIntent(Intent intent) {


        onPauseStep();
        onResumeStep();

        // String concatenation turns a null token into the text "null". For example, "a1000148"
        // with a null tokenB becomes "a1000148null". A null channelId with a non-null tokenB
        // starts as "null" followed by the token.
        if (this.channelId != null) {
            this.channelId += this.tokenB;
        }
        if (this.tokenB != null) {

            this.channelId += this.tokenB;
        }
        if (this.tokenC != null) {

            this.channelId += this.tokenB;
        }
    }

    /**
     * Initializes the ad bridge and sets the default channel id only when none is set, so later
     * appends are kept across repeated calls.
     */
    public void initGame() {
        EgretAdBridge7.getInstance().init();


        if (this.channelId == null) {
            this.channelId = new String("a1000148");
        }
    }

    protected void onPauseStep() {


        if (this.channelId != null) {
            this.channelId += this.tokenB;
        }
        if (this.tokenB != null) {

            this.channelId += this.tokenB;
        }
        if (this.tokenC != null) {

            this.channelId += this.tokenB;
        }
    }


    protected void onResumeStep() {

        if (this.channelId != null) {
            this.channelId += this.tokenB;
        }
        if (this.tokenB != null) {

            this.channelId += this.tokenB;
        }
        if (tokenC != null) {

            this.channelId += this.tokenB;
        }
    }

    protected void onStartStep() {
        if (this.channelId != null) {
            this.channelId += this.tokenB;
        }
        if (this.tokenB != null) {

            this.channelId += this.tokenB;
        }
        if (this.tokenC != null) {

            this.channelId += this.tokenB;
        }

    }

    /**
     * Calls onDestroyStep and then refreshTokens before its own appends, so each stop extends
     * channelId through all three methods.
     */
    protected void onStopStep() {
        logAdRequest(null, 1);
        this.onDestroyStep();
        this.refreshTokens();
        if (channelId != null) {
            this.channelId += this.tokenB;
        }
        if (this.tokenC != null) {

            this.channelId += this.tokenB;
        }
    }

    /**
     * Appends tokenB up to three times, then each non-null token from D to M in a fixed order.
     */
    protected void refreshTokens() {
        if (this.channelId != null) {
            this.channelId += this.tokenB;
        }
        if (this.tokenB != null) {

            this.channelId += this.tokenB;
        }
        if (this.tokenC != null) {

            this.channelId += this.tokenB;
        }


        if (this.tokenD != null) {

            this.channelId += this.tokenD;
        }
        if (this.tokenE != null) {

            this.channelId += this.tokenE;
        }
        if (this.tokenF != null) {

            this.channelId += this.tokenF;
        }
        if (this.tokenJ != null) {

            this.channelId += this.tokenJ;
        }
        if (this.tokenM != null) {

            this.channelId += this.tokenM;
        }
    }

    /**
     * Same appends as refreshTokens, except tokenJ is not added.
     */
    protected void onDestroyStep() {

        if (this.channelId != null) {
            this.channelId += this.tokenB;
        }
        if (this.tokenB != null) {

            this.channelId += this.tokenB;
        }
        if (this.tokenC != null) {

            this.channelId += this.tokenB;
        }


        if (this.tokenD != null) {

            this.channelId += this.tokenD;
        }
        if (tokenE != null) {

            this.channelId += this.tokenE;
        }
        if (this.tokenF != null) {

            this.channelId += this.tokenF;
        }

        if (this.tokenM != null) {

            this.channelId += this.tokenM;
        }

    }


    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }

    static {
        // Zero timestamps mean "never", which lets the first close and throttle checks pass their
        // windows.
        instance = null;
        lastUnusedTime = 0;
        lastCloseTime = 0;
        lastThrottleTimeH = 0;
        appTag = "a1000147";
    }

    /**
     * Starts with every status flag false and every time field 0. No token, channel id or bridge
     * is set here.
     */
    public GameAdManager9() {
        this.isReady = false;
        this.isLoaded = false;
        this.isShown = false;
        this.timeI = 0L;
        this.timeL = 0L;
        this.timeO = 0L;
    }


    /**
     * Runs onCreateView (which runs onNewIntent, onPauseStep and onResumeStep) before its own
     * appends, so one configuration change extends channelId many times.
     */
    public void onConfigurationChanged(final Configuration configuration) {

        this.onCreateView(null);
        if (this.channelId != null) {
            this.channelId += this.tokenB;
        }
        if (this.tokenB != null) {

            this.channelId += this.tokenB;
        }
        if (this.tokenC != null) {

            this.channelId += this.tokenB;
        }
    }

    /**
     * nativeBridge must already be set before this runs, since registerNativeCallbacks calls it
     * directly. initGame runs first, so channelId has its default before any message arrives.
     */
    protected void onCreate(Bundle savedInstanceState) {

        this.initGame();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    /**
     * Called with null from onConfigurationChanged. onNewIntent runs first, then this method
     * appends tokenB under the same three conditions.
     */
    public void onCreateView(final Bundle bundle) {

        this.onNewIntent(null);

        if (this.channelId != null) {
            this.channelId += this.tokenB;
        }
        if (this.tokenB != null) {

            this.channelId += this.tokenB;
        }
        if (this.tokenC != null) {

            this.channelId += this.tokenB;
        }
    }
}
