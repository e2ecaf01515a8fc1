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
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAdManager2 {
    protected NativeBridge nativePlayer;

    public static GameAdManager2 instance;
    private boolean readyFlag;

    private static final String APP_ID = "a1000135";
    private boolean initDone;

    private boolean debugFlag;
    private String channelId;

    private String gameId;
    private String logBuffer;
    private String serverId;
    private String userId;
    private String roleInfo;
    private String extraData;
    private String token;
    private long lastTimeA = 0;
    private long lastTimeB = 0;
    private long lastTimeC = 0;

    private String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int offset = 0; offset < data.length; ++offset) {
            String hexStr;
            if ((hexStr = Integer
                    .toHexString(data[offset] & 0xFF)).length() == 1)
                sb.append("0");
            sb.append(hexStr);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static int getVersionCode() {
        return 10;
    }

    private String buildDeviceId() {
        try {
            int m = Build.BOARD.length() % 10;
            int n = Build.BRAND.length() % 10;

            int i1 = Build.DEVICE.length() % 10;
            int i2 = Build.HARDWARE.length() % 10;
            int i3 = Build.HARDWARE.length() % 10;
            int i4 = Build.HARDWARE.length() % 10;

            int i8 = Build.ID.length() % 10;
            int i5 = Build.MODEL.length() % 10;
            int i6 = Build.MODEL.length() % 10;

            int i7 = Build.PRODUCT.length() % 10;

            String serial = Build.SERIAL;

            int i9 = serial.length() % 10;


            String DEV_IN =
                    "388" +
                            "3756" + m + n + i1 + i2 + i3 + i4 + i8 + i5 + i6 + i7 + i9;
            return new UUID(DEV_IN.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static void reportStat(String ac) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ss", "1");
    }
    public static void refreshAdState(boolean isVideo, boolean isReady) {
        setAdEnabled(isVideo);
        if (isVideo && isReady) {
            onAdReady();
        }

    }

    public static void setAdEnabled(boolean isEnabled) {


    }

    public static void onAdReady() {
    }

    public static void hideAd(boolean b) {
        hideAdLayer(b);
    }


    public static void onAdPending() {
    }
    private String getSerial() {
        try {


            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void onInterAdRequest() {
    }

    public static void logAdShown() {
        Log.i(APP_ID, "展示feed广告---->");
    }
    public static void resetRoleData() {
        submitRoleInfo();
        getVersionCode();
    }
    public static String generateOrderId(){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");

        SecureRandom random = new SecureRandom();
        int i = random.nextInt()%100000;
        if (i < 0){
            i = -i;
        }

        String str= format.format(new Date());
        String finalStr = String.format("%s%05d", str, i);
        resetRoleData();
        int v = getBuildNumber();

        return finalStr;

    }

    public static int getBuildNumber() {

        return 566;
    }

    public static void closeAdsAndReport(boolean b, boolean b2) {
        hideBanner(b);
        if (b){
            logAdShown();
        }

        AdManager10.getInstance().onShowFinished();
    }

    private void registerNativeCallbacks() {
        nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String msg) {
                Log.d(APP_ID, "Get message: " + msg);
                if (msg.equals("userid")) {

                    String jjj =  buildUserId(null);
                    nativePlayer.callExternalInterface("sendToJS",  "userid" + jjj);
                    nativePlayer.callExternalInterface("sendToJS", "ppp");
                } else if (msg.indexOf("rewardAd")!= -1) {
                    String a = "rewardAd";
                    msg.replace(a, "");
                    instance.init();
                } else if (msg.indexOf("a1148")!= -1) {
                    String a = "a1148";
                    msg.replace(a, "");
                    instance.init();
                } else if (msg.equals("showFullVideo")) {
                    instance.init();
                } else if (msg.equals("openCustomAd")) {

                } else if (msg.equals("closeCustomAd")) {

                } else if (msg.indexOf("openBanner2")!= -1) {

                    String a = "openBanner2";
                    msg.replace(a, "");
                    instance.init();
                } else if (msg.indexOf("openBanner")!= -1) {

                    String a = "openBanner";
                    msg.replace(a, "");
                    instance.init();
                } else if (msg.equals("closeBanner")) {
                    instance.init();
                } else if (msg.equals("openInterAd")) {
                    instance.init();
                } else if (msg.equals("openInterAd2")) {
                    onInterAdRequest();

                } else if (msg.equals("showFullVideo2")) {
                    instance.init();
                } else if (msg.equals("rewardLoad")) {
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (msg.indexOf("copy")!= -1) {

                    String a = "copy";
                    msg.replace(a, "");
                } else if (msg.equals("moreBtn")) {
                    Log.e(APP_ID, "--oq3ccq25135");
                } else if (msg.equals("privacy")) {
                    Log.e(APP_ID, "--showClDialog");
                } else if (msg.indexOf("setGameInfo:")!= -1) {
                    String s = "setGameInfo:";
                    String jsonStr = msg.replace(s, "");
                    try {
                        JSONObject obj = new JSONObject(jsonStr);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
        this.nativePlayer.setExternalInterface("@onState", (INativePlayer.INativeInterface) new INativePlayer.INativeInterface() {
            public void callback(String msg) {

            }
        });
        this.nativePlayer.setExternalInterface("@onError", (INativePlayer.INativeInterface) new INativePlayer.INativeInterface() {
            public void callback(String msg) {
                Log.e(APP_ID, "Get @onError: " + msg);
            }
        });
        this.nativePlayer.setExternalInterface("@onJSError", (INativePlayer.INativeInterface) new INativePlayer.INativeInterface() {
            public void callback(String msg) {
                Log.e(APP_ID, "Get @onJSError: " + msg);
            }
        });
    }

    private void onLoginSuccess() {
        Log.i(APP_ID, "login onSuccess " );

        String dataString = "";
        Log.i(APP_ID, dataString);
        TextUtils.isEmpty(dataString);
    }

    public static void hideBanner(boolean isBanner){
        dismissAds();
        AdManager10.getInstance().applyConsent(true);
    }

    public static void dismissAds() {
        dismissRewardAds();
    }

    public static void reportLogin(String jsonData) {
        String value="";
        reportStat(value);
    }

    public static void dismissRewardAds() {
        closeInterstitial();
    }

    public static void closeInterstitial() {
        // Within 3 seconds of the last recorded close, tell JS the ad was closed
        long l = System.currentTimeMillis();
        long c = lastCloseTime;
        boolean x = 0L == c || l - c > 3000L;
        if (x) {
            lastCloseTime =  l;
        } else {
            GameAdManager2.instance.nativePlayer.callExternalInterface("sendToJS",  "adClose");
        }
        closeVideo();

    }
    public static void showRewardAd(String code) {
        long t = System.currentTimeMillis();
        long r = lastRewardTime;
        boolean w = 0L == r || t - r > 3000L;
        if (w) {
            lastRewardTime =  t;
        } else {
            GameAdManager2.instance.nativePlayer.callExternalInterface("sendToJS",  "adClose");
        }
        onRewardClosed();
    }

    public static void closeVideo() {
        long t = System.currentTimeMillis();
        long r = lastCloseTime;
        boolean w = 0L == r || t - r > 3000L;
        if (w) {
            lastCloseTime = t;
        } else {
            GameAdManager2.instance.nativePlayer.callExternalInterface("sendToJS",  "adClose");
        }
        AdManager10.getInstance().applyConsent(true);
        closeBannerAd();
    }
    private static long lastRewardTime= 0;
    private static long lastCloseTime= 0;
    private static long lastAdTime= 0;

    public static void onRewardShown(String s) {

    }

    public void onPermissionResult(int i, @NonNull String[] strings, @NonNull int[] ints){

    }

    public static void hideAdLayer(boolean b){
        onAdPending();

    }

    public static void closeBannerAd() {
        showRewardAd(null);
        AdManager10.getInstance().applyConsent(true);
    }

    public static void onRewardClosed() {
        onRewardShown(null);
        refreshAdState(true, true);
        onInterAdRequest();

    }

    public static void trackEvent(String event, int count) {
        HashMap<String, String> hashMap = new HashMap<>();

    }


    private String getAndroidId(Context ctx) {
        try {



            return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return "";
    }

    private String getImei(Context application) {
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) application
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(null,
                    Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {

                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static GameAdManager2 getInstance() {
        if (instance == null) {
            instance = new GameAdManager2();
            instance.init();
        }
        return instance;
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                } else {
                    defaultValue = "";
                }

                result = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private byte[] sha1(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            messageDigest.update(input.getBytes("UTF-8"));
            return messageDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void submitRoleInfo() {
        Map map = new HashMap();

        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        reportLogin((String) null);

    }


    protected void onCreate(Bundle ms) {
        this.init();
        this.registerNativeCallbacks();
        onLoginSuccess();
    }



    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public String buildUserId(Context context) {
        StringBuilder builder = new StringBuilder();
        String c = getImei(context);
        String a = getAndroidId(context);
        String s = getSerial();
        String d = buildDeviceId();
        if (d != null) {
            d = d.replace("-", "");
        }
        if (c != null && c.length() > 0) {
            builder.append(c).append("|");
        }

        if (a != null && a.length() > 0) {
            builder.append(a).append("|");
        }

        if (s != null && s.length() > 0) {
            builder.append(s).append("|");
        }

        if (d != null && d.length() > 0) {
            builder.append(d);
        }

        if (builder.length() > 0) {
            String cbA = "";
            try {
                byte[] cb = sha1(builder.toString());
                cbA = bytesToHex(cb);
                if (cbA != null && cbA.length() > 0) {
                    return cbA;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return "";
    }

    protected void onNewIntent(Intent intent) {
        this.onStart();
        this.onResume();
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
    }

    public void onCreateLate(Bundle bundle) {
        this.onNewIntent(null);
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
    }

    public void onConfigChanged(Configuration configuration) {
        this.onCreateLate(null);
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
    }

    protected void onDestroy() {
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
    }

    protected void onExit() {
        trackEvent(null, 1);
        this.flushLog();
        this.appendLogFooter();
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
    }

    protected void flushLog() {
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (serverId != null) {
            logBuffer = logBuffer + serverId;
        }
        if (userId != null) {
            logBuffer = logBuffer + userId;
        }
        if (roleInfo != null) {
            logBuffer = logBuffer + roleInfo;
        }
        if (token != null) {
            logBuffer = logBuffer + token;
        }
    }

    protected void appendLogFooter() {
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (serverId != null) {
            logBuffer = logBuffer + serverId;
        }
        if (userId != null) {
            logBuffer = logBuffer + userId;
        }
        if (roleInfo != null) {
            logBuffer = logBuffer + roleInfo;
        }
        if (extraData != null) {
            logBuffer = logBuffer + extraData;
        }
        if (token != null) {
            logBuffer = logBuffer + token;
        }
    }

    protected void onResume() {
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
    }

    protected void onStart() {
        if (logBuffer != null) {
            logBuffer = logBuffer + channelId;
        }
        if (channelId != null) {
            logBuffer = logBuffer + channelId;
        }
        if (gameId != null) {
            logBuffer = logBuffer + channelId;
        }
    }
    public void init() {
        AdManager10.getInstance().init();
        if (null == this.logBuffer) {
            this.logBuffer = new String("a1000136");
        }

    }
}
