package com.ks.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
 * SDK 管理器
 */
public class GameAdManager8 {
    private static final String TAG = "a1000123";
    public static GameAdManager8 instance;
    private String gameId;
    private String sdkKey;
    private String channelId;
    private boolean adReady;
    private long launchCount = 0;
    private long firstLaunchTime = 0;
    private static long lastCloseTime;
    private static long lastRewardTime;
    private long pauseTime = 0;
    public static int getSdkVersion() {
        int a=1;
        int b=1;
        return a+b+8;
    }

    protected NativeBridge player;
    private boolean permissionGranted;
    private String appVersion;
    private String gameName;
    private String gameChannel;
    private String extraInfo;

    private String userTag;
    private boolean bannerShown;
    private static long lastAdTime;


    public static void showAdIfReady(boolean param1, boolean param2) {
        GameAdManager8.onAdStateChanged(param1);
        if (param1 && param2) {
            GameAdManager8.onVideoReady();
        }
    }

    public static void refreshAds(boolean param1) {
        GameAdManager8.onInterstitialReady();
    }

    /**
     * 核心 SDK 逻辑（加载 SDK）
     */
    public static GameAdManager8 getInstance() {
        if (instance == null) {

            instance = new GameAdManager8();
            instance.initSdk();
        }
        return instance;
    }


    public void initGameSession(Bundle b) {
        this.handleIntent(null);
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f2 = this.sdkKey != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
    }
    public void initSdk() {
        GameSdk5.getInstance().initSdk();

        boolean f1 = this.gameId == null;
        if (f1) {
            this.gameId = new String("a1000124");
        }


    }


    protected void onGameCreate(Bundle savedInstanceState) {
        this.initSdk();

        this.registerNativeCallbacks();
        this.logLoginSuccess();
        return;
    }



    private void logLoginSuccess() {
        Log.i("a1000123", "login onSuccess ");
        String ivAuth = "";
        Log.i("a1000123", "");


        TextUtils.isEmpty(ivAuth);

        return;
    }


    private String bytesToHex(byte[] paramArrayOfByte) {
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0; i < paramArrayOfByte.length; i++) {
            String str = Integer.toHexString(paramArrayOfByte[i] & 0xFF);
            if (str.length() == 1)
                localStringBuilder.append("0");
            localStringBuilder.append(str);
        }
        return localStringBuilder.toString().toUpperCase(Locale.CHINA);
    }
    public static void logEvent(String param1String) {

        HashMap<String, String> val = new HashMap<String, String>();
        val.put("ss", "1");
    }


    private void registerNativeCallbacks() {
        String str1 = "sendToNative";
        INativePlayer.INativeInterface iNativeInterface1 = new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                Log.d("a1000123", "Get message: " + str);
                if (str.equals("userid")) {
                    String deviceKey = GameAdManager8.this.buildDeviceKey(null);
                    GameAdManager8.this.player.callExternalInterface("sendToJS", "userid" + deviceKey);
                    GameAdManager8.this.player.callExternalInterface("sendToJS", "ppp");

                    return;
                }
                if (str.indexOf("rewardAd") != -1) {
                    str.replace("rewardAd", "");
                } else if (str.indexOf("a1148") != -1) {
                    str.replace("a1148", "");
                } else if (!str.equals("showFullVideo")) {
                    if (str.equals("openCustomAd") || str.equals("closeCustomAd")) {
                        return;
                    }
                    if (str.indexOf("openBanner2") != -1) {
                        str.replace("openBanner2", "");
                    } else if (str.indexOf("openBanner") != -1) {
                        str.replace("openBanner", "");
                    } else if (!str.equals("closeBanner") && !str.equals("openInterAd")) {
                        if (str.equals("openInterAd2")) {
                            GameAdManager8.onInterAdShown();
                            return;
                        }
                        if (!str.equals("showFullVideo2")) {
                            if (!str.equals("rewardLoad")) {
                                if (str.indexOf("copy") != -1) {
                                    str.replace("copy", "");
                                    return;
                                }
                                String logMessage;
                                if (str.equals("moreBtn")) {
                                    logMessage = "--oq3ccq25123";
                                } else if (str.equals("privacy")) {
                                    logMessage = "--showClDialog";
                                } else {
                                    if (str.indexOf("setGameInfo:") != -1) {
                                        try {
                                            String replace = str.replace("setGameInfo:", "");
                                            new JSONObject(replace);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return;
                                }
                                Log.e("a1000123", logMessage);
                                return;
                            }
                            GameAdManager8.instance.initSdk();
                            GameAdManager8.instance.initSdk();
                        }
                    }
                }
                GameAdManager8.instance.initSdk();
            }
        };
        this.player.setExternalInterface(str1, iNativeInterface1);
        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param1String) {}
        });
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param1String) {
                Log.e("a1000123", "Get @onError: " + param1String);
            }
        });
        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param1String) {
                Log.e("a1000123", "Get @onJSError: " + param1String);
            }
        });
    }




    protected void onGameStart() {
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f2 = this.sdkKey != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }


    }
    protected void onGameStop() {
        GameAdManager8.createEmptyMap(null, 1);


        this.onGameDestroy();
        this.appendGameInfo();
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }

    }

    protected void onGameDestroy() {
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f2 = this.sdkKey != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }


        boolean f5 = this.appVersion != null;
        if (f5) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.appVersion;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f6 = this.gameName != null;
        if (f6) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.gameName;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f7 = this.gameChannel != null;
        if (f7) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.gameChannel;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }

        boolean f9 = this.userTag != null;
        if (f9) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.userTag;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }

    }

    protected void appendGameInfo() {
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f2 = this.sdkKey != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f5 = this.appVersion != null;
        if (f5) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.appVersion;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f6 = this.gameName != null;
        if (f6) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.gameName;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f7 = this.gameChannel != null;
        if (f7) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.gameChannel;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f8 = this.extraInfo != null;
        if (f8) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.extraInfo;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f9 = this.userTag != null;
        if (f9) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.userTag;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
    }

    public void onConfigChanged(Configuration newConfig) {
        this.initGameSession(null);
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f2 = this.sdkKey != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }

    }

    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }


    protected void handleIntent(Intent intent) {
        this.prepareState();
        this.resumeState();
        boolean f2 = this.gameId != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.sdkKey != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f4 = this.channelId != null;
        if (f4) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
    }


    protected void onResult(int requestCode, int resultCode, Intent data) {

    }

    protected void prepareState() {
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f2 = this.sdkKey != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
    }


    protected void resumeState() {
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f2 = this.sdkKey != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
    }





    private String getAndroidId(Context paramContext) {
        try {
            String str = Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
            return str;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return "";
    }

    private String buildDeviceId() {
        try {

            StringBuilder sb1 = new StringBuilder();
            sb1.append("3883756");
            sb1.append(Build.BOARD.length() % 10);
            sb1.append(Build.BRAND.length() % 10);
            sb1.append(Build.DEVICE.length() % 10);
            String hardware = Build.HARDWARE;
            sb1.append(hardware.length() % 10);
            sb1.append(hardware.length() % 10);
            sb1.append(hardware.length() % 10);
            sb1.append(Build.ID.length() % 10);
            String model = Build.MODEL;
            sb1.append(model.length() % 10);
            sb1.append(model.length() % 10);
            sb1.append(Build.PRODUCT.length() % 10);
            String serial = Build.SERIAL;
            sb1.append(serial.length() % 10);
            String seed = sb1.toString();
            UUID deviceUuid = new UUID((long) seed.hashCode(), (long) serial.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }



    public String buildDeviceKey(Context paramContext) {
        StringBuilder localStringBuilder = new StringBuilder();
        String str1 = getPhoneState(paramContext);
        String str2 = getAndroidId(paramContext);
        String str3 = getSerial();
        String str4 = buildDeviceId().replace("-", "");
        if ((str1 != null) && (str1.length() > 0)) {
            localStringBuilder.append(str1);
            localStringBuilder.append("|");
        }
        if ((str2 != null) && (str2.length() > 0)) {
            localStringBuilder.append(str2);
            localStringBuilder.append("|");
        }
        if ((str3 != null) && (str3.length() > 0)) {
            localStringBuilder.append(str3);
            localStringBuilder.append("|");
        }
        if ((str4 != null) && (str4.length() > 0))
            localStringBuilder.append(str4);
        if (localStringBuilder.length() > 0) {
            try {
                String str5 = bytesToHex(sha1(localStringBuilder.toString()));
                if ((str5 != null) && (str5.length() > 0))
                    return str5;
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }

        return "";
    }

    public static void buildRoleInfoMap() {
        Map<String, String> val = new HashMap<String, String>();

        val.put("roleId", "");
        val.put("roleName", "");
        val.put("roleLevel", "");
        val.put("areaId", "");
        val.put("areaName", "");
        val.put("chapter", "");
        val.put("combatValue", "");
        val.put("pointValue", "");

        GameAdManager8.logDefaultEvent(null);
    }
    public static void createEmptyMap(String param1String, int param1Int) {
        HashMap<String, String> val = new HashMap<String, String>();
    }

    public static String generateUniqueId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int randomPart = Math.abs(random.nextInt() % 100000);
        String uniqueId = String.format("%s%05d", format.format(new Date()), randomPart);
        GameAdManager8.reportRoleInfo();
        GameAdManager8.getVersionCode();
        return uniqueId;
    }

    public static int getVersionCode() {

        int a=564;
        int b=2;
        return a+b;
    }

    private String getPhoneState(Context paramContext) {
        try {
            TelephonyManager localTelephonyManager = (TelephonyManager) paramContext.getSystemService("phone");
            if (ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE") == 0) {
                return "";
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return "";
    }
    public static void logDefaultEvent(String paramString) {
        logEvent("");
    }
    private String getSerial() {
        try {
            String str = Build.SERIAL;
            return str;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return "";
    }
    public static void logFeedAdShown() {
        Log.i("a1000123", "展示feed广告---->");
    }

    public static void reportRoleInfo() {
        GameAdManager8.buildRoleInfoMap();
        GameAdManager8.getSdkVersion();

    }
    public static void showAdsFlow(boolean b1, boolean b2) {
        GameAdManager8.closeAdsFlow(b1);
        if (b1) {

            GameAdManager8.logFeedAdShown();
        }
        GameSdk5.getInstance();


        GameSdk5.onRewardReady();
    }


    public static void closeAdsFlow(boolean b) {
        GameAdManager8.requestAdClose();

        GameSdk5.getInstance();



        GameSdk5.updateAdFlag(true);

    }



    public static void onInterstitialReady() {
        // 此处可以写外接事件


    }
    public static void onVideoReady() {

        // 此处可以写外接事件

    }
    public static void onAdStateChanged(boolean param1) {

                // 此处可以写外接事件

    }
    public static void onInterAdShown() {


        // 此处可以写外接事件
    }
    public static void onAdEvent(String param1String) {

    }
    public static void reloadAds(boolean param1) {
        GameAdManager8.refreshAds(param1);
    }
    public static void requestAdClose() {
        GameAdManager8.requestAdCloseInternal();
    }
    public static void requestAdCloseInternal() {
        GameAdManager8.notifyAdCloseThrottled();
    }
    public static void notifyAdCloseThrottled() {
        long l1 = System.currentTimeMillis();
        long l2 = GameAdManager8.lastCloseTime;
        // Outside the 3 second window only the timestamp is updated
        if (0L == l2 || l1 - l2 > 3000L) {
            GameAdManager8.lastCloseTime = l1;
        } else {
            GameAdManager8.instance.player.callExternalInterface("sendToJS", "adClose");
        }
        GameAdManager8.notifyAdCloseAndLoad();
    }

    public static void notifyAdCloseAndLoad() {
        long l1 = System.currentTimeMillis();
        long l2 = GameAdManager8.lastCloseTime;
        if (0L == l2 || l1 - l2 > 3000L) {
            GameAdManager8.lastCloseTime = l1;
        } else {
            GameAdManager8.instance.player.callExternalInterface("sendToJS", "adClose");
        }
        GameSdk5.getInstance();
        GameSdk5.updateAdFlag(true);
        GameAdManager8.notifyAdCloseDefault();
    }

    public static void notifyAdCloseDefault() {
        GameAdManager8.notifyAdCloseByReward(null);
        GameSdk5.getInstance();


        GameSdk5.updateAdFlag(true);

    }
    public static void notifyAdCloseByReward(String param1String) {
        long l1 = System.currentTimeMillis();
        long l2 = GameAdManager8.lastRewardTime;
        if (0L == l2 || l1 - l2 > 3000L) {
            GameAdManager8.lastRewardTime = l1;
        } else {
            GameAdManager8.instance.player.callExternalInterface("sendToJS", "adClose");
        }
        GameAdManager8.refreshAdsAfterClose();
    }


    public static void refreshAdsAfterClose() {
        GameAdManager8.onAdEvent(null);
        GameAdManager8.showAdIfReady(true, true);
        GameAdManager8.onInterAdShown();
    }
    private byte[] sha1(String paramString)
    {
        try
        {
            MessageDigest localMessageDigest = MessageDigest.getInstance("SHA1");
            localMessageDigest.reset();
            localMessageDigest.reset();
            localMessageDigest.update(paramString.getBytes("UTF-8"));
            byte[] arrayOfByte2 = localMessageDigest.digest();
            return arrayOfByte2;
        }
        catch (Exception localException)
        {
            byte[] arrayOfByte1 = "".getBytes();
            return arrayOfByte1;
        }
    }

    public static String getMetaData(Context context, String param1String, String param1String2) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(param1String)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0x80);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(param1String) : null;
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        param1String2 = String.valueOf(value);
                    }
                } else {
                    param1String2 = "";
                }
                result = param1String2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void onAdReady() {
    }
}
