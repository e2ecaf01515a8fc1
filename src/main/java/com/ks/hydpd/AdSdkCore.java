package com.ks.hydpd;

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

import com.ks.ads.AdBridgeBase;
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

public class AdSdkCore {
    private static final String LOG_TAG = "a1000151";
    public static AdSdkCore instance = null;
    protected NativeBridge runtime;

    private String appId;
    private String channelId;
    private String userId;
    private String token;
    private String serverUrl;
    private String gameId;
    private String versionName;
    private boolean isLoggedIn;
    private boolean isShowing;
    private long startTime = 0;
    private long endTime = 0;
    private long pauseTime = 0;
    private boolean isReady;
    private static long lastCallbackTime;
    private static long lastAdCloseTime;
    private static long lastShowTime;
    private String combinedInfo;
    public static int getVersion()
    {
        return 10;
    }

    // Pseudo device id built from the lengths of several build properties
    private String getDeviceId() {
        try
        {
            String str = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            UUID localUUID = new UUID(str.hashCode(), Build.SERIAL.hashCode());
            return localUUID.toString();
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return "";
    }
    public static void reportStat(String paramString) {
        Map localHashMap = new HashMap();
        localHashMap.put("ss", "1");
    }
    public static void updateAdState(boolean param1, boolean param2) {
        setAdFlag(param1);
        if ((param1) && (param2)) {
            onAdReady();
        }
    }
    public static void toggleAds(boolean param1) {
        resetAds(param1);
    }
    public static void resetAds(boolean paramBoolean) {
        onAdHidden();
    }

    private String getSerialNumber()
    {
        String str = "";
        try
        {
            str = Build.SERIAL;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return str;
    }
    public static void logFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }
    public static void prepareAdData()
    {
        reportRoleInfo();
        getVersion();
    }
    public static String generateOrderId() {
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        Object localObject1 = new SecureRandom();
        Object localObject2 = Integer.valueOf(((SecureRandom)localObject1).nextInt());
        int i = 0;
        int j = ((Integer)localObject2).intValue() % 100000;
        if (j < 0) {
            i = -j;
        } else {
            i = j;
        }

        Object[] arrayOfObject = new Object[2];
        arrayOfObject[0] = localSimpleDateFormat.format(new Date());
        arrayOfObject[1] = Integer.valueOf(i);
        localObject2 = String.format("%s%05d", arrayOfObject);

        prepareAdData();
        getBuildNumber();
        return (String) localObject2;
    }
    public static void setAdFlag(boolean param1) {
    }
    public static int getBuildNumber() {
        return 566;
    }
    public static void onAdReady() {}

    public static void onAdHidden() {}

    public static void onAdClosed() {}
    public static void closeAllAds(boolean param1, boolean param2) {
        stopAds(param1);
        if ((param1))
            logFeedAd();
        AdBridgeBase.getInstance().onAdLoaded();
    }
    public static void stopAds(boolean param1) {
        closeAds();
        AdBridgeBase.getInstance().notifyStateChanged(true);
    }
    public static void closeAds()
    {
        closeInterstitial();
    }
    public static void closeInterstitial() {
        closeRewardAd();
    }
    public static void closeRewardAd() {
        long l = System.currentTimeMillis();
        int k = (lastAdCloseTime != 0) && (l - lastAdCloseTime <= 3000) ? 0 : 1;
        if (k == 0)
        {
            instance.runtime.callExternalInterface("sendToJS", "adClose");
        }
        else
        {
            lastAdCloseTime = l;

        }
        closeAdOnce();
    }
    public static void closeAdOnce() {
        long l = System.currentTimeMillis();
        int i = (lastAdCloseTime != 0) && (l - lastAdCloseTime <= 3000) ? 0 : 1;
        if (i == 0)
        {
            instance.runtime.callExternalInterface("sendToJS", "adClose");
        }
        else
        {
            lastAdCloseTime = l;

        }

        AdBridgeBase.getInstance().notifyStateChanged(true);
        closeAdChain();
    }
    public static void closeAdChain() {
        closeBanner(null);
        AdBridgeBase.getInstance().notifyStateChanged(true);
    }
    public static void closeBanner(String paramString) {
        long l = System.currentTimeMillis();
        int i = 0;
        if ((lastCallbackTime == 0) || (l - lastCallbackTime > 3000))
            i = 1;
        if (i == 0)
        {
            instance.runtime.callExternalInterface("sendToJS", "adClose");
        }
        else
        {
            lastCallbackTime = l;

        }
        closeAllBanners();
    }
    public static void onBannerLoaded(String param) {}
    public static void closeAllBanners() {
        onBannerLoaded(null);
        updateAdState(true, true);
        onAdClosed();
    }
    public static void logEvent(String event, int count) {
        Map localHashMap = new HashMap();
    }

    private String getAndroidId(Context context)
    {
        String str = "";
        try
        {
            str = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return str;
    }
    private String getImei(Context context)
    {
        String str = "";
        try
        {
            TelephonyManager localTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return str;
    }

    public static AdSdkCore getInstance() {
        if (instance == null) {
            instance = new AdSdkCore();
            instance.initSdk();
        }
        return instance;
    }

    public static String getMetaData(Context paramContext, String param, String paramString) {
        String str = "";
        if (paramContext != null && !TextUtils.isEmpty(param)) {
            try {
                ApplicationInfo applicationInfo = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), 128);
                if (applicationInfo != null) {
                    Object obj = applicationInfo.metaData != null ? applicationInfo.metaData.get(param) : null;
                    if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                        paramString = String.valueOf(obj);
                    }
                } else {
                    paramString = "";
                }
                str = paramString;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }
    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");
        TextUtils.isEmpty("");
    }
    public static void reportLogin(String param)
    {
        reportStat("");
    }

    private byte[] sha1(String paramString)
    {
        try
        {
            MessageDigest localMessageDigest = MessageDigest.getInstance("SHA1");
            localMessageDigest.reset();
            localMessageDigest.reset();
            localMessageDigest.update(paramString.getBytes("UTF-8"));
            return localMessageDigest.digest();
        }
        catch (Exception localException)
        {
        }
        return "".getBytes();
    }
    public static  void reportRoleInfo()
    {
        HashMap localHashMap = new HashMap();
        localHashMap.put("roleId", "");
        localHashMap.put("roleName", "");
        localHashMap.put("roleLevel", "");
        localHashMap.put("areaId", "");
        localHashMap.put("areaName", "");
        localHashMap.put("chapter", "");
        localHashMap.put("combatValue", "");
        localHashMap.put("pointValue", "");
        reportLogin(null);
    }
    protected void appendAllFields() {
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
        if (userId != null)
            combinedInfo += userId;
        if (serverUrl != null)
            combinedInfo += serverUrl;
        if (token != null)
            combinedInfo += token;
        if (gameId != null)
            combinedInfo += gameId;
        if (versionName != null) {
            combinedInfo += versionName;
        }
    }

    private void registerNativeCallbacks() {
        runtime.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String paramAnonymousString) {
                Log.d(AdSdkCore.LOG_TAG, "Get message: " + paramAnonymousString);
                if (paramAnonymousString.equals("userid")) {
                    String str = AdSdkCore.this.buildDeviceKey(null);
                    AdSdkCore.this.runtime.callExternalInterface("sendToJS", "userid" + str);
                    AdSdkCore.this.runtime.callExternalInterface("sendToJS", "ppp");
                } else {
                    if ((paramAnonymousString.indexOf("rewardAd") != -1) || (paramAnonymousString.indexOf("a1148") != -1)) {
                        paramAnonymousString.replace((paramAnonymousString.indexOf("rewardAd") != -1) ? "rewardAd" : "a1148", "");
                    } else if (paramAnonymousString.equals("showFullVideo")) {
                    } else if (paramAnonymousString.equals("openCustomAd") || paramAnonymousString.equals("closeCustomAd")) {
                        return;
                    } else if ((paramAnonymousString.indexOf("openBanner2") != -1) || (paramAnonymousString.indexOf("openBanner") != -1)) {
                        paramAnonymousString.replace((paramAnonymousString.indexOf("openBanner2") != -1) ? "openBanner2" : "openBanner", "");
                    } else if (paramAnonymousString.equals("closeBanner") || paramAnonymousString.equals("openInterAd")) {
                    } else if (paramAnonymousString.equals("openInterAd2")) {
                        AdSdkCore.instance.onAdClosed();
                        return;
                    } else if (paramAnonymousString.equals("showFullVideo2")) {
                    } else if (paramAnonymousString.equals("rewardLoad")) {
                        AdSdkCore.instance.initSdk();
                        AdSdkCore.instance.initSdk();
                    } else {
                        if (paramAnonymousString.indexOf("copy") != -1) {
                            paramAnonymousString.replace("copy", "");
                        } else if (paramAnonymousString.equals("moreBtn")) {
                            Log.e(AdSdkCore.LOG_TAG, "--oq3ccq25151");
                        } else if (paramAnonymousString.equals("privacy")) {
                            Log.e(AdSdkCore.LOG_TAG, "--showClDialog");
                        } else if (paramAnonymousString.indexOf("setGameInfo:") != -1) {
                            try {
                                String str = paramAnonymousString.replace("setGameInfo:", "");
                                JSONObject localJSONObject = new JSONObject(str);
                                return;
                            } catch (JSONException localJSONException) {
                                localJSONException.printStackTrace();
                                return;
                            }
                        }
                        return;
                    }
                    AdSdkCore.instance.initSdk();
                }
            }

        });

        runtime.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) { }
        });

        runtime.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String paramAnonymousString) {
                Log.e(AdSdkCore.LOG_TAG, "Get @onError: " + paramAnonymousString);
            }
        });

        runtime.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String paramAnonymousString) {
                Log.e(AdSdkCore.LOG_TAG, "Get @onJSError: " + paramAnonymousString);
            }
        });
    }
    public void onCreateInfo(Bundle state) {
        onNewIntentInfo(null);
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
    }



    protected void onNewIntentInfo(Intent intent) {
        appendBaseInfo();
        appendExtraInfo();
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
    }



    protected void appendBaseInfo() {
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
    }

    protected void appendExtraInfo() {
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) { }
    public String buildDeviceKey(Context context) {
        StringBuilder localStringBuilder1 = new StringBuilder();
        String deviceId = getImei(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        String genDeviceId = getDeviceId().replace("-", "");
        if ((deviceId != null) && (deviceId.length() > 0)) {
            localStringBuilder1.append(deviceId);
            localStringBuilder1.append("|");
        }
        if ((androidId != null) && (androidId.length() > 0)) {
            localStringBuilder1.append(androidId);
            localStringBuilder1.append("|");
        }
        if ((serialNumber != null) && (serialNumber.length() > 0)) {
            localStringBuilder1.append(serialNumber);
            localStringBuilder1.append("|");
        }
        if ((genDeviceId != null) && (genDeviceId.length() > 0)) {
            localStringBuilder1.append(genDeviceId);
        }
        if (localStringBuilder1.length() > 0) {
            try {
                String str = bytesToHex(sha1(localStringBuilder1.toString()));
                if ((str != null) && (str.length() > 0)) {
                    return str;
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        return "";
    }


    private String bytesToHex(byte[] paramArray) {
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0; i < paramArray.length; i++) {
            Object localObject = Integer.toHexString(paramArray[i] & 0xFF);
            if (((String) localObject).length() == 1) {
                localStringBuilder.append("0");
            }
            localStringBuilder.append((String) localObject);
        }
        return localStringBuilder.toString().toUpperCase(Locale.CHINA);
    }
    public void onPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] results) { }
    public void initSdk() {
        AdBridgeBase.getInstance().init();
        if (combinedInfo == null) {
            combinedInfo = new String("a1000152");
        }
    }

    public void onConfigChanged(Configuration newConfig) {
        onCreateInfo(null);
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
    }
    protected void initAll(Bundle savedState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }



    protected void appendStartInfo() {
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
    }

    protected void appendResumeInfo() {
        logEvent(null, 1);
        appendPauseInfo();
        appendAllFields();
        if (combinedInfo != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
    }

    protected void appendPauseInfo() {
        if (combinedInfo != null)
            combinedInfo += appId;
        if (appId != null)
            combinedInfo += appId;
        if (channelId != null)
            combinedInfo += appId;
        if (userId != null)
            combinedInfo += userId;
        if (serverUrl != null)
            combinedInfo += serverUrl;
        if (token != null)
            combinedInfo += token;
        if (versionName != null)
            combinedInfo += versionName;
    }


}
