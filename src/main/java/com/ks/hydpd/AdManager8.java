/*
 * Bridges an Egret game's JavaScript side to native ad calls and derives a hashed device user id.
 * A single shared instance holds the bridge and the identity fields. onCreate seeds gameId through
 * initSdk and registers named callbacks, so JS messages on "sendToNative" route to initSdk,
 * showInterAd or a reply on "sendToJS". The static close chain (hideAd → hideAllAds → hideInterAd
 * → notifyAdClosed → notifyAdClosedWithReport → refreshBannerAd → throttleBannerClose →
 * onAdEventDefault) shares static timestamps that gate "adClose" messages to a 3-second window.
 * Every lifecycle method appends fields onto gameId each time it runs.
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

import com.ks.ads.AdManager54;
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

public class AdManager8 {
    private static final String TAG = "a1000199";
    private String openId;
    private String token;
    private String imei ;
    private String deviceId;
    private String gameId;
    private String packageName;
    private String channelName;
    private String sdkVersion;
    private boolean bannerShown;
    private boolean interShown;
    private boolean videoShown;
    /**
     * Shared instance created lazily by getInstance; the static close methods dereference
     * instance.bridge, so both must be non-null before any of them runs.
     */
    public static AdManager8 instance = null;
    /**
     * Used both to register callbacks and to send "sendToJS" messages, so it must be assigned
     * before onCreate or any close method runs.
     */
    protected NativeBridge bridge;
    private long startTime = 0L;
    private long lastInitTime = 0L;
    private long lastReportTime = 0L;
    /**
     * Per-window start times for the adClose gating; 0 means no window has started yet.
     * lastCloseTime is read and written by both notifyAdClosed and notifyAdClosedWithReport.
     */
    private static long lastBannerTime = 0L;
    private static long lastShowTime = 0L;
    private static long lastCloseTime = 0L;


    /**
     * Each byte is masked with 0xFF so negative bytes do not sign-extend, e.g. (byte)-1 gives
     * "ff", not "ffffffff". One-digit values are zero-padded, e.g. 0x0A gives "a" then "0a". A
     * 20-byte SHA-1 digest therefore yields 40 uppercase hex characters.
     */
    private String toHex(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() == 1){
                stringBuilder.append("0");
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersionCode() {
        return 10;
    }



    /**
     * Each Build field contributes the last digit of its length, e.g. a BOARD of length 7 adds
     * '7', so the fixed prefix gains eleven digits. The UUID takes that string's hashCode as its
     * high bits and SERIAL's hashCode as its low bits, both sign-extended from int. Any exception
     * yields "".
     */
    private String getDeviceUuid() {
        try {
            String m_szDevIDShort = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            return new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void recordStat(String statKey) {
        HashMap<String, String> infoMap = new HashMap();
        infoMap.put("ss", "1");
    }
    

    /**
     * notifyAdState always runs; onAdShown runs only when both flags are true.
     */
    public static void handleAdResult(boolean state, boolean flag) {
        notifyAdState(state);
        if (state && flag) {
            onAdShown();
        }
    }

    public static void refreshAd(boolean immediate) {
        onAdClosed();
    }

    public static void refreshAdAsync(boolean immediate) {
        refreshAd(immediate);
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void showFeedAd() {

        Log.i(TAG, "展示feed广告---->");
    }

    public static void prepareRoleInfo() {
        reportRoleInfo();
        getVersionCode();
    }

    /**
     * The 17-digit timestamp uses "hh", a 12-hour clock field. nextInt() % 100000 lies in
     * -99999..99999 and is negated to 0..99999; %05d pads it, e.g. 42 becomes "00042", giving a
     * 22-character id. prepareRoleInfo and getBuildNumber run before the return, and their results
     * are discarded.
     */
    public static String generateRequestId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int randomValue = random.nextInt() % 100000;
        if (randomValue < 0) {
            randomValue = -randomValue;
        }
        String requestId = String.format("%s%05d", dateFormat.format(new Date()), randomValue);
        prepareRoleInfo();
        getBuildNumber();
        return requestId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void notifyAdState(boolean state) {
    }

    private void registerNativeCallbacks() {
        // Branches are tested in order, and several use indexOf, so a message matches if it
        // contains the key anywhere. "openBanner2" must stay before "openBanner", since any
        // message containing the former also contains the latter.
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(AdManager8.TAG, "Get message: " + message);
                // buildUserId(null) makes the IMEI and Android ID lookups fail inside their try
                // blocks, so the id is built only from serial and UUID. It is sent as "userid"
                // followed by the hex, then a separate "ppp" message.
                if (message.equals("userid")) {
                    String uid = AdManager8.this.buildUserId(null);
                    AdManager8.this.bridge.callExternalInterface("sendToJS", "userid" + uid);
                    AdManager8.this.bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    AdManager8.instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    AdManager8.instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    AdManager8.instance.initSdk();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    AdManager8.instance.initSdk();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    AdManager8.instance.initSdk();
                } else if (message.equals("closeBanner")) {
                    AdManager8.instance.initSdk();
                } else if (message.equals("openInterAd")) {
                    AdManager8.instance.initSdk();
                } else if (message.equals("openInterAd2")) {
                    AdManager8.instance.showInterAd();
                } else if (message.equals("showFullVideo2")) {
                    AdManager8.instance.initSdk();
                } else if (message.equals("rewardLoad")) {
                    AdManager8.instance.initSdk();
                    AdManager8.instance.initSdk();
                    AdManager8.instance.initSdk();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(AdManager8.TAG, "--oq3ccq25199");
                } else if (message.equals("privacy")) {
                    Log.e(AdManager8.TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        String gameInfo = message.replace("setGameInfo:", "");
                        new JSONObject(gameInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // State notifications are accepted and ignored; the two error channels below are only
        // logged.
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(AdManager8.TAG, "Get @onError: " + message);
            }
        });

        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(AdManager8.TAG, "Get @onJSError: " + message);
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
     * hideAd runs the whole close chain before showFeedAd; clearAds runs last, whatever the flags.
     */
    public static void dismissAd(boolean state, boolean flag) {
        hideAd(state);
        if (state) {
            showFeedAd();
        }
        AdManager54.getInstance().clearAds();
    }

    /**
     * setAdEnabled(true) runs after hideAllAds, which also calls it several times further down the
     * chain.
     */
    public static void hideAd(boolean state) {
        hideAllAds();
        AdManager54.getInstance().setAdEnabled(true);
    }

    public static void hideAllAds() {
        hideInterAd();
    }

    public static void hideInterAd() {
        notifyAdClosed();
    }

    public static void notifyAdClosed() {
        long time = System.currentTimeMillis();
        // adClose is sent only on a repeated call within 3 s; otherwise the timestamp is reset
        if (0L != lastCloseTime && time - lastCloseTime <= 3000L) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = time;
        }
        notifyAdClosedWithReport();
    }

    /**
     * Shares lastCloseTime with notifyAdClosed. The window is measured from the call that stored
     * the time, not from the latest send.
     */
    public static void notifyAdClosedWithReport() {
        long time = System.currentTimeMillis();
        if (0L != lastCloseTime && time - lastCloseTime <= 3000L) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = time;
        }
        AdManager54.getInstance().setAdEnabled(true);
        refreshBannerAd();
    }

    /**
     * Its own throttle uses lastBannerTime, so banner gating is independent of the close window.
     */
    public static void refreshBannerAd() {
        throttleBannerClose(null);
        AdManager54.getInstance().setAdEnabled(true);
    }

    /**
     * adType is not read. A first call only stores the time; a repeat within 3000 ms sends
     * adClose.
     */
    public static void throttleBannerClose(String adType) {
        long time = System.currentTimeMillis();
        if (0L != lastBannerTime && time - lastBannerTime <= 3000L) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastBannerTime = time;
        }
        onAdEventDefault();
    }

    public static void onAdEvent(String adType) {
    }

    /**
     * handleAdResult(true, true) reaches notifyAdState and onAdShown, whose bodies are empty in
     * this class, and then showInterAd.
     */
    public static void onAdEventDefault() {
        onAdEvent(null);
        handleAdResult(true, true);
        showInterAd();
    }

    public static void reportParams(String eventKey, int eventValue) {
        new HashMap<String, String>();
    }

    /**
     * A null context throws inside the try and returns "". Settings.Secure.getString can return
     * null, which buildUserId checks for.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both paths return "", so buildUserId never gets an IMEI part; the TelephonyManager and
     * permission results are not used.
     */
    private String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * initSdk runs only when the instance is first created, which also seeds gameId. The bridge is
     * not set here.
     */
    public static AdManager8 getInstance() {
        if (instance == null) {
            instance = new AdManager8();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * Returns "" rather than defaultValue when context is null or key is empty, and also after any
     * exception, since result starts as "". defaultValue replaces a missing key or an empty
     * string. Non-string values go through toString, e.g. integer meta-data 5 becomes "5".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) return "";
        String result = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                Object value = ai.metaData != null ? ai.metaData.get(key) : null;
                result = (value == null || (value instanceof String && ((String) value).isEmpty())) ? defaultValue : value.toString();
            } else return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void reportStatus(String eventType) {
        recordStat("");
    }

    /**
     * reset is called before update, so each call hashes only this input. A failure returns an
     * empty array, which toHex turns into "", and buildUserId then falls through to "".
     */
    private byte[] sha1Bytes(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(input.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void reportRoleInfo() {
        Map<String, String> roleInfo = new HashMap<>();
        roleInfo.put("roleId",    "");
        roleInfo.put("roleName",  "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId",    "");
        roleInfo.put("areaName",  "");
        roleInfo.put("chapter",   "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue",  "");
        reportStatus(null);
    }

    /**
     * Java string concatenation turns a null operand into "null". With gameId "g" and sdkVersion
     * null, the first step gives "gnull"; if gameId is null and sdkVersion non-null, it becomes
     * "null" plus sdkVersion. Each call lengthens gameId further.
     */
    protected void mergeInfo() {
        // 拼接新信息至原字段
        if (gameId != null) {
            gameId += sdkVersion;
        }
        if (sdkVersion != null) {
            gameId += sdkVersion;
        }
        if (channelName != null) {
            gameId += sdkVersion;
        }
        if (packageName != null) {
            gameId += packageName;
        }
        if (deviceId != null) {
            gameId += deviceId;
        }
        if (imei != null) {
            gameId += imei;
        }
        if (openId != null) {
            gameId += openId;
        }
        if (token != null) {
            gameId += token;
        }
    }

    /**
     * onNewIntent itself runs onResume and onPause, so a single onAppStart runs the append block
     * four times.
     */
    public void onAppStart(Bundle savedInstanceState) {
        onNewIntent(null);
        // 拼接新信息至原字段
        if (gameId != null) {
            gameId += sdkVersion;
        }
        if (sdkVersion != null) {
            gameId += sdkVersion;
        }
        if (channelName != null) {
            gameId += sdkVersion;
        }
    }

    protected void onNewIntent(Intent intent) {
        onResume();
        onPause();
        // 拼接新信息至原字段
        if (gameId != null) {
            gameId += sdkVersion;
        }
        if (sdkVersion != null) {
            gameId += sdkVersion;
        }
        if (channelName != null) {
            gameId += sdkVersion;
        }
    }

    protected void onResume() {
        // 拼接新信息至原字段
        if (gameId != null) {
            gameId += sdkVersion;
        }
        if (sdkVersion != null) {
            gameId += sdkVersion;
        }
        if (channelName != null) {
            gameId += sdkVersion;
        }
    }

    protected void onPause() {
        // 拼接新信息至原字段
        if (gameId != null) {
            gameId += sdkVersion;
        }
        if (sdkVersion != null) {
            gameId += sdkVersion;
        }
        if (channelName != null) {
            gameId += sdkVersion;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Non-empty parts are joined with "|", with the UUID last and no trailing separator. The
     * joined string is SHA-1 hashed and hex-encoded. Example with a null context: "" IMEI, ""
     * Android ID, serial "ABC123" gives "ABC123|" plus the 32-character UUID, hashed to 40 hex
     * characters. If every part is empty, it returns "".
     */
    public String buildUserId(Context context) {
        StringBuilder builder = new StringBuilder();
        String imei = this.getImei(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerial();
        // Removing the dashes shortens the 36-character UUID form to 32 hex characters before
        // hashing.
        String uuid = this.getDeviceUuid().replace("-", "");

        if (imei != null && imei.length() > 0) {
            builder.append(imei).append("|");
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
                String hex = this.toHex(this.sha1Bytes(builder.toString()));
                if (hex != null && hex.length() > 0) {
                    return hex;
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
     * gameId is seeded only while null, so repeated calls, including the triple call on
     * "rewardLoad", keep whatever has been appended.
     */
    public void initSdk() {
        AdManager54.getInstance().initSdk();
        if (gameId == null) {
            gameId = new String("a1000200");
        }
    }

    /**
     * onAppStart runs the append block four times and this method adds a fifth.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onAppStart(null);
        // 拼接新信息至原字段
        if (gameId != null) {
            gameId += sdkVersion;
        }
        if (sdkVersion != null) {
            gameId += sdkVersion;
        }
        if (channelName != null) {
            gameId += sdkVersion;
        }
    }

    /**
     * initSdk runs before the callbacks are registered; registration dereferences bridge, so it
     * must already be set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        this.initSdk();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    protected void onStop() {
        // 拼接新信息至原字段
        if (gameId != null) {
            gameId += sdkVersion;
        }
        if (sdkVersion != null) {
            gameId += sdkVersion;
        }
        if (channelName != null) {
            gameId += sdkVersion;
        }
    }

    /**
     * releaseResources and mergeInfo each append a full set of fields, and the block below appends
     * again. The block adds sdkVersion when channelName is non-null, even when sdkVersion itself
     * is null.
     */
    protected void onDestroy() {
        reportParams(null, 1);
        releaseResources();
        mergeInfo();
        // 拼接新信息至原字段
        if (gameId != null) {
            gameId += sdkVersion;
        }
        if (channelName != null) {
            gameId += sdkVersion;
        }
    }

    protected void releaseResources() {
        // 拼接新信息至原字段
        if (gameId != null) {
            gameId += sdkVersion;
        }
        if (sdkVersion != null) {
            gameId += sdkVersion;
        }
        if (channelName != null) {
            gameId += sdkVersion;
        }
        if (packageName != null) {
            gameId += packageName;
        }
        if (deviceId != null) {
            gameId += deviceId;
        }
        if (imei != null) {
            gameId += imei;
        }
        if (token != null) {
            gameId += token;
        }
    }
}
