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

import com.ks.ads.AdManager59;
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

public class AdManager10 {

    private static final String TAG = "a1000155";
    private long startTime = 0;
    private long elapsedTime = 0;
    private long lastTime = 0;
    private static long pendingTime = 0;
    private static long lastCloseAdTime = 0;
    private static long lastHomeAdTime = 0;
    private String deviceId;
    private String channelId;
    private String gameId;
    private String serverId;
    private String areaId;
    private String roleId;
    private String packageName;
    private String userId;
    private boolean initialized;

    protected NativeBridge bridge;
    private boolean enabled;
    private boolean paused;

    private String toHex(byte[] paramArrayOfByte) {
        int i = 0;
        StringBuilder localStringBuilder = new StringBuilder();
        while (i < paramArrayOfByte.length) {
            String str = Integer.toHexString(0xFF & paramArrayOfByte[i]);
            if (str.length() == 1) {
                localStringBuilder.append("0");
            }
            localStringBuilder.append(str);
            i += 1;
        }
        return localStringBuilder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getRetryLimit() {
        return 10;
    }

    private String getDeviceUuid() {
        try {
            String str1 = "3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);
            UUID localUUID = new UUID(str1.hashCode(), Build.SERIAL.hashCode());
            String str2 = localUUID.toString();
            return str2;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return "";
    }

    public static void trackEvent(String paramString) {
        Map localMap = new HashMap<>();
        localMap.put("ss", "1");
    }

    public static void maybeShowAd(boolean paramBoolean1, boolean paramBoolean2) {
        onAdStateChanged(paramBoolean1);
        if (paramBoolean1) {
            if (!paramBoolean2) {
                return;
            }
            onRewardReady();
        }
    }

    public static void reloadAds(boolean paramBoolean) {
        onInterReady();
    }

    public static void onAdStateChanged(boolean paramBoolean) {
    }

    public static void onRewardReady() {
    }

    public static void requestReload(boolean paramBoolean) {
        reloadAds(paramBoolean);
    }

    public String buildDeviceId(Context context) {
        StringBuilder localStringBuilder = new StringBuilder();
        String str1 = getPhoneState(context);
        String str2 = getAndroidId(context);
        String str3 = getSerial();
        String str4 = getDeviceUuid().replace("-", "");
        if ((str1 != null) && (str1.length() > 0)) {
            localStringBuilder.append(str1).append("|");
        }
        if ((str2 != null) && (str2.length() > 0)) {
            localStringBuilder.append(str2).append("|");
        }
        if ((str3 != null) && (str3.length() > 0)) {
            localStringBuilder.append(str3).append("|");
        }
        if ((str4 != null) && (str4.length() > 0)) {
            localStringBuilder.append(str4);
        }
        if (localStringBuilder.length() > 0) {
            try {
                String deviceId = toHex(sha1(localStringBuilder.toString()));
                if (deviceId != null && deviceId.length() > 0) {
                    return deviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private String getSerial() {
        try {
            String str = Build.SERIAL;
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void onInterReady() {

    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void prepareReport() {
        reportRoleInfo();
        getRetryLimit();
    }

    public static String generateRequestId() {
        String timestamp = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
        int randomValue = new SecureRandom().nextInt() % 100000;
        if (randomValue < 0) {
            randomValue = -randomValue;
        }
        String uniqueId = String.format("%s%05d", timestamp, randomValue);
        prepareReport();
        getBuildNumber();
        return uniqueId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    private String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void registerNativeCallbacks() {
        this.bridge.setExternalInterface("sendToNative", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {
                Log.d(TAG, "Get message: " + param);
                if(param.equals("userid")){
                    String str = AdManager10.this.buildDeviceId(null);
                    AdManager10.this.bridge.callExternalInterface("sendToJS", "userid" + str);
                    AdManager10.this.bridge.callExternalInterface("sendToJS", "ppp");
                }else if(param.indexOf("rewardAd") != -1){
                    param.replace("rewardAd", "");
                    AdManager10.instance.init();
                }
                else if(param.indexOf("a1148") != -1){
                    param.replace("a1148", "");
                    AdManager10.instance.init();
                }
                else if(param.equals("showFullVideo")){
                    AdManager10.instance.init();
                }
                else if(param.equals("openCustomAd")){

                }
                else if(param.equals("closeCustomAd")){

                }
                else if(param.indexOf("openBanner2") != -1){
                    param.replace("openBanner2", "");
                    AdManager10.instance.init();
                }
                else if(param.indexOf("openBanner") != -1){
                    param.replace("openBanner", "");
                    AdManager10.instance.init();
                }
                else if(param.equals("closeBanner")){
                    AdManager10.instance.init();
                }
                else if(param.equals("openInterAd")){
                    AdManager10.instance.init();
                }
                else if(param.equals("openInterAd2")){
                    AdManager10.onBannerReady();
                }
                else if(param.equals("showFullVideo2")){
                    AdManager10.instance.init();
                }
                else if(param.equals("rewardLoad")){
                    AdManager10.instance.init();
                    AdManager10.instance.init();
                    AdManager10.instance.init();
                }
                else if(param.indexOf("copy") != -1){
                    param.replace("copy", "");
                }
                else if(param.equals("moreBtn")){
                    Log.e(TAG, "--oq3ccq25155");
                }
                else if(param.equals("privacy")){
                    Log.e(TAG, "--showClDialog");
                }
                else if(param.indexOf("setGameInfo:") != -1){
                    try {
                        String jsonStr = param.replace("setGameInfo:", "");
                        JSONObject json = new JSONObject(jsonStr);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            }
        });
        this.bridge.setExternalInterface("@onState", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface()  {
            @Override
            public void callback(String param) {
            }
        });
        this.bridge.setExternalInterface("@onError", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface()  {
            @Override
            public void callback(String param) {
                Log.e(TAG, "Get @onError: " + param);
            }
        });
        this.bridge.setExternalInterface("@onJSError", new org.egret.runtime.launcherInterface.INativePlayer.INativeInterface()  {
            @Override
            public void callback(String param) {
                Log.e(TAG, "Get @onJSError: " + param);
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public void init() {
        AdManager59.getInstance().initSdk();

        if(gameId == null) {
            gameId = new String("a1000156");
        }
    }

    public static void onBannerReady() {

    }

    public static void handleAdClose(boolean paramBoolean1, boolean paramBoolean2) {
        dismissAd(paramBoolean1);
        if (paramBoolean1) {
            logFeedAd();
        }

        AdManager59.getInstance().onFullVideoReady();

    }

    public static void dismissAd(boolean paramBoolean) {
        dismissAll();
        AdManager59.getInstance().setInitFlag(true);

    }

    public static void dismissAll() {
        dismissRewards();
    }

    public static void dismissRewards() {
        dismissInterstitial();
    }

    public static void dismissInterstitial() {
        long l = System.currentTimeMillis();
        // adClose goes out only on a repeat call within 3 seconds; otherwise the time is recorded
        if (0L != lastCloseAdTime && l - lastCloseAdTime <= 3000L) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseAdTime = l;
        }
        dismissBanner();
    }

    public static void dismissBanner() {
        long  l = System.currentTimeMillis();
        if (0L != lastCloseAdTime && l - lastCloseAdTime <= 3000L) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseAdTime = l;
        }
        AdManager59.getInstance().setInitFlag(true);
        resetAdState();
    }

    public static void resetAdState() {
        checkAdTimeout(null);
        AdManager59.getInstance().setInitFlag(true);
    }

    public static void checkAdTimeout(String paramString) {
        long l = System.currentTimeMillis();
        if (0L != lastHomeAdTime && l - lastHomeAdTime <= 3000L) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastHomeAdTime = l;
        }
        notifyAdTimeout();
    }

    public static void onAdEvent(String paramString) {
    }

    public static void notifyAdTimeout() {
        onAdEvent(null);
        maybeShowAd(true, true);
        onBannerReady();
    }

    public static void buildParams(String paramString, int paramInt) {
        Map localMap = new HashMap<>();
    }

    public static AdManager10 instance;
    public static AdManager10 getInstance() {
        if (instance == null) {
            instance = new AdManager10();
            instance.init();
        }
        return instance;
    }

    private String getPhoneState(Context paramContext) {
        String str = "";
        try {
            TelephonyManager localTelephonyManager = (TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return str;
    }

    public static String getMetaData(Context paramContext, String paramString1, String paramString2) {
        String str = "";
        if ((paramContext != null) && (!TextUtils.isEmpty(paramString1))) {
            try {
                ApplicationInfo localApplicationInfo = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), PackageManager.GET_META_DATA);
                if (localApplicationInfo != null) {
                    Object localObject = localApplicationInfo.metaData != null ? localApplicationInfo.metaData.get(paramString1) : null;
                    if ((localObject != null) && ((!(localObject instanceof String)) || (!((String) localObject).isEmpty())))
                        paramString2 = String.valueOf(localObject);
                } else {
                    paramString2 = "";
                }
                str = paramString2;
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        return str;
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void trackSession(String paramString) {
        trackEvent("");
    }

    private byte[] sha1(String paramString) {
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance("SHA1");
            localMessageDigest.reset();
            localMessageDigest.reset();
            localMessageDigest.update(paramString.getBytes("UTF-8"));
            byte[] arrayOfByte = localMessageDigest.digest();
            return arrayOfByte;
        } catch (Exception localException) {
        }
        return "".getBytes();
    }

    public static void reportRoleInfo() {
        Map localMap = new HashMap<>();
        localMap.put("roleId", "");
        localMap.put("roleName", "");
        localMap.put("roleLevel", "");
        localMap.put("areaId", "");
        localMap.put("areaName", "");
        localMap.put("chapter", "");
        localMap.put("combatValue", "");
        localMap.put("pointValue", "");
        trackSession(null);
    }

    protected void composeInfo() {
        if (gameId != null) {
            gameId = gameId + channelId;
        }

        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
        if (serverId != null) {
            gameId = gameId + serverId;
        }

        if (roleId != null) {
            gameId = gameId + roleId;
        }

        if(areaId != null){
            gameId = gameId + areaId;
        }

        if(deviceId != null){
            gameId = gameId + deviceId;
        }

        if(packageName != null){
            gameId = gameId + packageName;
        }
    }

    protected void onDestroy() {
        buildParams(null, 1);
        onStop();
        composeInfo();
        if (gameId != null) {
            gameId = gameId + channelId;
        }


        if (this.userId != null) {
            gameId = gameId + channelId;
        }
    }

    public void onConfigurationChanged(Configuration paramConfiguration) {
        this.onPostCreate(null);
        if (gameId != null) {
            gameId = gameId + channelId;
        }
        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
    }

    public void onPostCreate(Bundle paramBundle) {
        onNewIntent(null);
        if (gameId != null) {
            gameId = gameId + channelId;
        }
        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
    }

    protected void onNewIntent(Intent paramIntent) {
        onStart();
        onResume();
        if (gameId != null) {
            gameId = gameId + channelId;
        }
        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
    }

    protected void onStart() {
        if (gameId != null) {
            gameId = gameId + channelId;
        }
        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
    }

    protected void onStop() {
        if (gameId != null) {
            gameId = gameId + channelId;
        }
        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
        if (serverId != null) {
            gameId = gameId + serverId;
        }

        if (roleId != null) {
            gameId = gameId + roleId;
        }

        if(areaId != null){
            gameId = gameId + areaId;
        }

        if(packageName != null){
            gameId = gameId + packageName;
        }

    }

    protected void onPause() {
        if (gameId != null) {
            gameId = gameId + channelId;
        }
        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
    }

    protected void onResume() {
        if (gameId != null) {
            gameId = gameId + channelId;
        }
        if(channelId != null){
            gameId = gameId + channelId;
        }
        if (this.userId != null) {
            gameId = gameId + channelId;
        }
    }

    protected void onCreate(Bundle paramBundle) {
        this.init();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    protected void handleActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
    }

}
