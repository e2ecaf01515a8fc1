/*
 * Connects an Egret native player to ad, stat and session hooks, and builds a SHA-1 device
 * identifier. JS messages arrive through callbacks registered on nativeBridge and are routed to
 * init, onAdClosed or an early return. Every close path runs the same chain: closeAd,
 * closeAdQuick, notifyAdClose, notifyAdCloseAndStop, stopAds, closeBanner, resetAds, then initAds
 * and onAdClosed. Along the way, 3-second throttles decide whether "adClose" is sent to JS. The
 * static chain reaches the shared instance and its nativeBridge, so getInstance must have run and
 * nativeBridge must be set first. The lifecycle methods keep appending gameId and other fields to
 * the payload string.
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

public class AdSdkManager8 {
    private static final String logTag="a1000109";
    /**
     * Shared by notifyAdClose and notifyAdCloseAndStop. Zero means no close has been recorded yet,
     * and it is reset whenever more than 3000 ms have passed since the last recorded close.
     */
    private static long lastAdCloseTime=0L;//记录广告关闭的时间
    private String channelId;
    private String versionName;
    private String sessionId;
    /**
     * init sets this to a fixed string when it is null. The lifecycle methods then grow it with
     * +=, so calling them before init starts the text from "null".
     */
    private String payload;

    private static long lastShowTime=0l;
    private long lastFullVideoTime=0l;
    /**
     * Separate throttle timestamp, read and written only by closeBanner, so the banner window runs
     * independently of lastAdCloseTime.
     */
    private static long lastCloseTime=0l;
    private String platform;
    private  boolean initialized;
    private  boolean debugEnabled;
    private String userName;
    private long lastRewardTime=0l;
    private long lastInterTime=0l;
    private boolean running;

    private String gameId;

    /**
     * Set by getInstance on first use. The static close chain dereferences it without a null
     * check.
     */
    public static AdSdkManager8 instance;

    /**
     * 转为16进制
     */
    private String toHexString(byte[] sha1) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sha1.length; i++) {
            // The & 0xFF mask drops sign extension, so byte -1 becomes "ff" and not "ffffffff".
            // Single-digit results such as "a" for 0x0A are padded to "0a", which keeps a 20-byte
            // SHA-1 at 40 characters after upper-casing.
            String hexStr = Integer.toHexString(sha1[i] & 0xFF);
            if (hexStr.length() == 1) {
                sb.append("0");
            }
            sb.append(hexStr);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static  int getVersionCode(){
        return 10;
    }

    /**
     * 由设备信息生成UUID
     */
    private  String getDeviceUuid() {
        String uuid = "";
        try {
            // Each Build field contributes the last digit of its length. For example, a
            // 7-character BOARD adds "7", and a 12-character MODEL adds "2", twice. The result is
            // a fixed prefix followed by eleven digits.
            int boardLen= Build.BOARD.length()%10;
            int brandLen= Build.BRAND.length()%10;
            int deviceLen= Build.DEVICE.length()%10;
            int hardwareLen= Build.HARDWARE.length()%10;
            int hardwareLen2= Build.HARDWARE.length()%10;
            int hardwareLen3= Build.HARDWARE.length()%10;
            int idLen= Build.ID.length()%10;
            int modelLen= Build.MODEL.length()%10;
            int modelLen2= Build.MODEL.length()%10;
            int productLen= Build.PRODUCT.length()%10;
            int serialLen= Build.SERIAL.length()%10;
            String seed="3883756"+boardLen+brandLen+deviceLen+hardwareLen+hardwareLen2+hardwareLen3+idLen+modelLen+modelLen2+productLen+serialLen;
            // The int hash of the seed becomes the high 64 bits and the serial's hash the low 64
            // bits, each sign-extended to long. A null field throws inside the try, and the method
            // then returns "".
            uuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }



    public static void logStat(String eventName) {
        HashMap ext = new HashMap();
        ext.put("ss", "1");
    }


    /**
     * Always passes show to setAdFlag. onAdReady runs only when both flags are true, as resetAds
     * does with (true, true).
     */
    public static void initAds(boolean show,boolean interstitial) {
        setAdFlag(show);

        if (show && interstitial) {
            onAdReady();
        }
    }


    public static void showAds(boolean show) {

        onAdShown();



    }

    /**
     *  再次显示广告
     * @param preLoad
     */
    public static void showAdsAgain(boolean preLoad) {
        showAds(preLoad);
    }


    private  String getSerial() {
        String sn = "";
        try {
            sn = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sn;
    }
    /**
     * 显示feed 动态广告
     */
    public static void logFeedAd() {
        Log.i(logTag,"展示feed广告---->");
    }

    /**
     * 发送角色信息
     */
    public static void prepareRole() {
        sendRoleInfo();
        getVersionCode();
    }
    /**
     * 支付订单号
     */
    public static String createOrderId() {
        // The hh pattern gives the 12-hour clock hour, so the 17-character timestamp carries no
        // AM/PM marker.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        String out_trade_no = "";
        // nextInt() % 100000 lies in -99999..99999, and the sign flip maps it to 0..99999. %05d
        // then pads it, so 42 becomes "00042" and the id is always 22 characters long.
        int ran = new SecureRandom().nextInt() % 100000;
        ran = (ran < 0) ? -ran : ran;
        out_trade_no = String.format("%s%05d", format.format(new Date()), ran);
        prepareRole();
        getSdkCode();
        return out_trade_no;
    }

    public static int getSdkCode() {
        return 566;
    }




    public static void setAdFlag(boolean result) {

    }

    private void registerNativeCallbacks() {
        // Every message is compared with equals, so a null message throws before any routing
        // happens.
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(logTag, "Get message: " + message);

                // Builds the id with a null context, so getAndroidId fails and returns "". The
                // hash input is then just the serial and the UUID digits. JS receives "userid"
                // plus the 40-character hex id (or nothing after it if that is empty), followed by
                // "ppp".
                if (message.equals("userid")) {
                    String deviceId = buildDeviceId(null);
                    nativeBridge.callExternalInterface("sendToJS", "userid" + deviceId);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");

                    return;
                }

                // Substring matches are checked first. Messages containing rewardAd, a1148,
                // openBanner2 or openBanner, and exact showFullVideo, closeBanner, openInterAd or
                // showFullVideo2, all fall through to the single instance.init() at the end.
                if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                } else if (!message.equals("showFullVideo")) {
                    // Custom-ad open and close messages return here without touching the ad state.
                    if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                        return;
                    }

                    if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                    } else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                    } else if (!message.equals("closeBanner") && !message.equals("openInterAd")) {
                        if (message.equals("openInterAd2") ) {

                            instance.onAdClosed();
                            return;
                        }
                        if (!message.equals("showFullVideo2")) {
                            // rewardLoad calls init twice and then returns, so it never reaches
                            // the trailing init call.
                            if (message.equals("rewardLoad")) {
                                instance.init();

                                instance.init();
                            } else {
                                // Every remaining message (copy, moreBtn, privacy, setGameInfo and
                                // anything unrecognised) only logs or parses and then returns.
                                if (message.indexOf("copy") != -1) {
                                    message.replace("copy", "");

                                    // 更多按钮
                                } else if (message.equals("moreBtn")) {
                                    Log.e(logTag, "--oq3ccq25109");

                                    // 隐私政策
                                } else if (message.equals("privacy")) {
                                    Log.e(logTag, "--showClDialog");

                                } else if (message.indexOf("setGameInfo:") != -1) {
                                    // The text after the "setGameInfo:" prefix must be a JSON
                                    // object. Malformed input only prints the JSONException.
                                    try {
                                        String replace = message.replace("setGameInfo:", "");
                                        JSONObject jsonObject = new JSONObject(replace);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return;
                            }
                        }
                    }
                }
                // Reached only by the fall-through group listed above.
                instance.init();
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
                Log.e(logTag, "Get @onError: " + message);
            }
        });

        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });
    }
    public static void onAdReady() {
    }
    public static void onAdShown() {
    }

    public static void onAdClosed() {

    }

    /**
     * Runs the whole close chain through closeAdFlow before logging the feed ad, then reports the
     * load to AdManager.
     */
    public static void showAdFlow(boolean show,boolean reset) {
        closeAdFlow(show);
        if ( show) {
            logFeedAd();
        }

        AdManager.getInstance();
        AdManager.onAdLoaded();

    }

    public static void closeAdFlow(boolean close ) {
        closeAd();
        AdManager.getInstance();
        AdManager.onAdStateChanged(true);
    }



    public static void closeAd() {
            closeAdQuick();
    }

    public static void closeAdQuick() {
            notifyAdClose();
    }

    /**
     * If nothing has been recorded, or more than 3 s have passed, only the time is stored.
     * Otherwise JS gets "adClose". On the first call the time is stored here, and
     * notifyAdCloseAndStop re-checks within the same millisecond, so a single close still sends
     * "adClose" once.
     */
    public static void notifyAdClose() {
        long curreTime= System.currentTimeMillis();
        if( lastAdCloseTime==0L || (curreTime-lastAdCloseTime)>3*1000){
            lastAdCloseTime=curreTime;
        }else{
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        notifyAdCloseAndStop();
    }

    /**
     * Shares the lastAdCloseTime window with notifyAdClose. Two closes 1000 ms apart send
     * "adClose" from both checks on the second close.
     */
    public static void notifyAdCloseAndStop() {
        long curreTime=System.currentTimeMillis();
        if( lastAdCloseTime==0L || (curreTime-lastAdCloseTime)>3*1000){
            lastAdCloseTime=curreTime;
        }else{
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager.getInstance();
        AdManager.onAdStateChanged(true);
        stopAds();
    }

    public static void stopAds() {

        closeBanner(null);
        AdManager.getInstance();
        AdManager.onAdStateChanged(true);
    }

    /**
     * Uses its own lastCloseTime window. A call 3001 ms after the previous one only records the
     * time, while a call 2000 ms after it sends "adClose".
     */
    public static void closeBanner(String result) {
        long curreTime=System.currentTimeMillis();
        if( lastCloseTime==0L || (curreTime-lastCloseTime)>3*1000){
            lastCloseTime=curreTime;
        }else{
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        resetAds();
    }

    public static void onBannerEvent(String result) {

    }
    /**
     * Ends the close chain by re-running initAds(true, true), so every close path also triggers
     * onAdReady.
     */
    public static void resetAds() {
        onBannerEvent(null);
        initAds(true,true);
        onAdClosed();
    }



    public static void logEvent(String type, int eventType) {
        HashMap ext = new HashMap();
    }




    /**
     * Must be assigned before onCreateBase runs registerNativeCallbacks and before any throttled
     * close sends to JS.
     */
    protected NativeBridge nativeBridge;


    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            // A null context throws inside the try, so callers that pass null get "".
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }


    private  String getPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Both the success path and the catch return "", so the phone-state part of
            // buildDeviceId is always empty.
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Lazily creates the shared instance and runs init once at creation. Later calls return the
     * same object.
     */
    public static AdSdkManager8 getInstance() {
        if (instance == null) {

            instance = new AdSdkManager8();
            instance.init();
        }
        return instance;
    }


    /**
     * Returns "" when the context is null, the key is empty or the lookup throws. A missing key,
     * or a value that is an empty string, yields defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (null != context && !TextUtils.isEmpty(key)) {
            try {
                PackageManager pckMan = context.getPackageManager();
                ApplicationInfo appInfo = pckMan.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);

                if (null != appInfo) {
                    Object v = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if (null != v) {
                        // Non-string values are stringified, so an integer meta-data value of 123
                        // returns "123".
                        if (v instanceof String && ((String) v).isEmpty()) {
                            value = defaultValue;
                        } else {
                            value = String.valueOf(v);
                        }
                    } else {
                        value = defaultValue;
                    }
                } else {
                    value = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    private void onLoginSuccess() {
        Log.i(logTag,"login onSuccess ");

        Log.i(logTag,"");
        TextUtils.isEmpty("");
    }

    public static void sendEmptyStat(String event) {
        AdSdkManager8.logStat("");
    }


    private String serverId;

    /**
     * sha1编码
     *
     * @param content
     * @return
     */
    private byte[] sha1Bytes(String content) {
        try {
            // Resetting before update ensures no earlier input leaks into the digest.
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception ex) {
            // On failure this returns an empty array, so toHexString gives "" and buildDeviceId
            // returns "".
            return "".getBytes();
        }
    }

    /**
     * 发送角色信息
     */
    public static void sendRoleInfo() {
        // Fills every role field with an empty string, then sends a stat through sendEmptyStat,
        // which calls logStat.
        HashMap ext = new HashMap();

        ext.put("roleId", "");
        ext.put("roleName", "");
        ext.put("roleLevel", "");
        ext.put("areaId", "");
        ext.put("areaName", "");
        ext.put("chapter", "");
        ext.put("combatValue", "");
        ext.put("pointValue", "");

        sendEmptyStat(null);
    }

    /**
     * 刷新payload
     */
    protected void refreshPayload() {
        // Appends in a fixed order: gameId (up to three times, guarded by payload, gameId and
        // serverId), then platform, channelId, versionName, userName and sessionId. Null fields
        // are skipped individually.
        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (serverId != null) {
            payload += gameId;
        }
        if (platform != null) {
            payload += platform;
        }
        if (channelId != null) {
            payload += channelId;
        }
        if (versionName != null) {
            payload += versionName;
        }
        if (userName != null) {
            payload += userName;
        }
        if (sessionId != null) {
            payload += sessionId;
        }
    }
    /**
     * Runs onNewIntent (which calls onPauseBase and onResumeBase) before its own appends, so one
     * call grows the payload through three methods.
     */
    public void onRestoreState(Bundle savedInstanceState) {
        onNewIntent(null);
        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (serverId != null) {
            payload += gameId;
        }
    }


    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    protected void onNewIntent(Intent intent) {
        onPauseBase();
        onResumeBase();
        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (serverId != null) {
            payload += gameId;
        }
    }

    protected void onPauseBase() {
        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (serverId != null) {
            payload += gameId;
        }
    }

    protected void onResumeBase() {
        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (serverId != null) {
            payload += gameId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 由设备信息生成的SHA1标识
     *
     * @param context
     * @return
     */
    public String buildDeviceId(Context context) {
        // Parts are joined in a fixed order, imei|androidId|serial|uuid, with a "|" after each
        // non-empty part except the UUID.
        StringBuilder buffer = new StringBuilder();
        String imei = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNo = getSerial();
        String deviceId = getDeviceUuid();
        // Dashes are removed so only the 32 hex digits of the UUID enter the hash.
        deviceId = deviceId.replace("-", "");

        if (imei != null && imei.length() > 0) {
            buffer.append(imei).append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            buffer.append(androidId).append("|");
        }

        if (serialNo != null && serialNo.length() > 0) {
            buffer.append(serialNo).append("|");
        }

        if (deviceId != null && deviceId.length() > 0) {
            buffer.append(deviceId);
        }

        // When every part is empty, hashing is skipped and the result is "".
        if (buffer.length() > 0) {
            try {
                byte[] sha1 = sha1Bytes(buffer.toString());
                String encoded = toHexString(sha1);
                if (encoded != null && encoded.length() > 0) {
                    return encoded;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Cascades through onRestoreState, onNewIntent, onPauseBase and onResumeBase, each appending
     * before this method appends again.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onRestoreState(null);
        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (serverId != null) {
            payload += gameId;
        }
    }
        /**
         * The AdManager game state is initialised on every call, but payload is seeded only when
         * it is still null, so repeated calls keep the accumulated text.
         */
        public void init() {
            AdManager.getInstance().initGameState();
            if (payload ==null) {
                payload = new String("a1000110");
            }

        }



       /**
        * init runs before the callbacks are registered, so payload is seeded before any JS message
        * can call instance.init again.
        */
       protected void onCreateBase(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        onLoginSuccess();


    }

    protected void onStartBase() {
        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (serverId != null) {
            payload += gameId;
        }
    }

    /**
     * Calls onDestroyBase and refreshPayload before its own appends, so gameId can be added many
     * times in one stop.
     */
    protected void onStopBase() {
        logEvent(null, 1);
        onDestroyBase();
        refreshPayload();
        if (payload != null) {
            payload += gameId;
        }
        if (serverId != null) {
            payload += gameId;
        }

    }

    protected void onDestroyBase() {
        if (payload != null) {
            payload += gameId;
        }
        if (gameId != null) {
            payload += gameId;
        }
        if (serverId != null) {
            payload += gameId;
        }
        if (platform != null) {
            payload += platform;
        }
        if (channelId != null) {
            payload += channelId;
        }
        if (versionName != null) {
            payload += versionName;
        }
        if (sessionId != null) {
            payload += sessionId;
        }
    }
}
