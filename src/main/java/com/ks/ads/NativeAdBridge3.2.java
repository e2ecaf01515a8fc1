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

public class NativeAdBridge3
{
    private static final String TAG = "a100018";
    public static NativeAdBridge3 instance = null;
    private String appId;
    private String prefixA;
    protected NativeBridge bridge;
    private String prefixB;
    private String suffixA;
    private String suffixB;
    private String suffixC;
    private String suffixD;
    private String suffixE;

    private boolean initialized;
    private boolean adShowing;
    private boolean privacyAccepted;

    // Every byte is written twice as hex
    private String toHex(byte[] paramArrayOfByte) {
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0; ; i++) {
            if (i >= paramArrayOfByte.length)
                return localStringBuilder.toString().toUpperCase(Locale.CHINA);
            String str = Integer.toHexString(0xFF & paramArrayOfByte[i]);
            if (str.length() == 1)
                localStringBuilder.append("0");
            localStringBuilder.append(str);
            localStringBuilder.append(str);
        }
    }

    public static int getMinVersion() {
        return 10;
    }

    private String getDeviceUuid() {
        try {
            int k = Build.BOARD.length() % 10;
            int m = Build.BRAND.length() % 10;
            int n = Build.DEVICE.length() % 10;
            int i1 = Build.HARDWARE.length() % 10;
            int i2 = Build.HARDWARE.length() % 10;
            int i3 = Build.HARDWARE.length() % 10;
            int i4 = Build.ID.length() % 10;
            int i5 = Build.MODEL.length() % 10;
            int i6 = Build.MODEL.length() % 10;
            int i7 = Build.PRODUCT.length() % 10;
            int i8 = Build.SERIAL.length() % 10;
            String str = "3883756" + k + m + n + i1 + i2 + i3 + i4 + i5 + i6 + i7 + i8;
            return new UUID(str.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception localException) {
            localException.printStackTrace();
            return "";
        }
    }

    public static void sendStat(String paramString) {
        new java.util.HashMap().put("ss", "1");
    }

    public static void refreshAds(boolean paramString, boolean paramBoolean) {
        handleAdState(paramString);
        if (paramString == false || paramBoolean == false)
            return;
        onVideoReady();
    }

    public static void handleAdState(boolean flag) {
    }

    public static void clearState(boolean flag) {
        onBannerReady();
    }

    public static void resetAll(boolean flag) {
        clearState(flag);
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logFeedAd() {
        Log.i("a100018", "展示feed广告---->");
    }

    public static void initReport() {
        initRoleInfo();
        getMinVersion();
    }

    public static String buildOrderId() {
        String str = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
        int j = new SecureRandom().nextInt() % 100000;
        if (j < 0)
            j = -j;
        String s = String.format("%s%05d", str, Integer.valueOf(j));
        initReport();
        NativeAdBridge3.getBuildCode();
        return s;
    }

    public static int getBuildCode() {
        return 566;
    }

    public static void onVideoReady() {
    }

    public static void onBannerReady() {
    }

    public static void showInterstitial() {
    }

    public static void preloadAds(boolean flag, boolean flag2) {
        handleBanner(flag);
        if (flag) logFeedAd();
        AdManager22.getInstance();
        AdManager22.onVideoReady();
    }

    public static void handleBanner(boolean flag) {
        startAdChain();
        AdManager22.getInstance();
        AdManager22.onInit(true);
    }

    public static void startAdChain() {
        runAdChain();
    }

    public static void runAdChain() {
        throttleAdClose();
    }

    private static long lastCloseTime = 0L;

    // Sends adClose when called again within 3 seconds of the last recorded time
    public static void throttleAdClose() {
        long now = System.currentTimeMillis();
        final long MIN_INTERVAL = 3000;
        if (0L != lastCloseTime && now - lastCloseTime <= MIN_INTERVAL) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = now;
        }
        throttleAdCloseAndLoad();
    }

    public static void throttleAdCloseAndLoad() {
        long now = System.currentTimeMillis();
        final long MIN_INTERVAL = 3000;

        if (0L != lastCloseTime && now - lastCloseTime <= MIN_INTERVAL) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = now;
        }

        AdManager22.getInstance();
        AdManager22.onInit(true);
        loadDefaultAd();
    }

    public static void loadDefaultAd() {
        throttleBannerClose(null);
        AdManager22.getInstance();
        AdManager22.onInit(true);
    }

    private static long lastBannerTime = 0;

    public static void throttleBannerClose(String className) {
        long now = System.currentTimeMillis();
        final long MIN_INTERVAL = 3000;
        if (0L != lastBannerTime && now - lastBannerTime <= MIN_INTERVAL) {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastBannerTime = now;
        }
        NativeAdBridge3.showAds();
    }

    public static void onAdLoaded(String newOrderId) {
    }

    public static void showAds() {
        onAdLoaded(null);
        refreshAds(true, true);
        showInterstitial();
    }

    public static void createEmptyMap(String paramString, int paramInt) {
        new HashMap();
    }

    private static long lastCallTime = 0L;

    private String getAndroidId(Context paramContext) {
        try {
            return Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getSimInfo(Context paramContext) {
        try {
            TelephonyManager tm = (TelephonyManager) paramContext.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static NativeAdBridge3 getInstance() {
        if (instance == null) {
            instance = new NativeAdBridge3();
            instance.init();
        }
        return instance;
    }

    public static String getMetaData(Context paramContext, String paramString1, String paramString2) {
        String str = "";
        if (paramContext == null || TextUtils.isEmpty(paramString1))
            return str;
        try {
            ApplicationInfo localApplicationInfo = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), 128);
            if (localApplicationInfo != null) {
                Object localObject = localApplicationInfo.metaData != null ? localApplicationInfo.metaData.get(paramString1) : null;
                if (localObject != null && (!(localObject instanceof String) || !((String) localObject).isEmpty()))
                    paramString2 = String.valueOf(localObject);
            } else {
                paramString2 = "";
            }
            str = paramString2;
            return str;
        } catch (Exception localException) {
            localException.printStackTrace();
            return str;
        }
    }

    private void onLoginSuccess() {
        Log.i("a100018", "login onSuccess ");
        Log.i("a100018", "");
        if (TextUtils.isEmpty("")) {
        }
    }

    public static void sendEmptyStat(String paramString) {
        sendStat("");
    }

    private byte[] sha1Bytes(String paramString) {
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance("SHA1");
            localMessageDigest.reset();
            localMessageDigest.reset();
            localMessageDigest.update(paramString.getBytes("UTF-8"));
            return localMessageDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void initRoleInfo() {
        Map localHashMap = new HashMap();
        localHashMap.put("roleId", "");
        localHashMap.put("roleName", "");
        localHashMap.put("roleLevel", "");
        localHashMap.put("areaId", "");
        localHashMap.put("areaName", "");
        localHashMap.put("chapter", "");
        localHashMap.put("combatValue", "");
        localHashMap.put("pointValue", "");
        sendEmptyStat(null);
    }

    protected void appendAll() {
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
        if (this.suffixA != null)
            this.appId += this.suffixA;
        if (this.suffixB != null)
            this.appId += this.suffixB;
        if (this.suffixC != null)
            this.appId += this.suffixC;
        if (this.suffixD != null)
            this.appId += this.suffixD;
        if (this.suffixE != null)
            this.appId += this.suffixE;
    }

    public void onCreateEx(Bundle paramBundle) {
        handleIntent(null);
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
    }

    protected void handleIntent(Intent paramIntent) {
        prepareState();
        finishState();
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
    }

    protected void prepareState() {
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
    }

    protected void finishState() {
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
    }

    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
    }

    public String buildDeviceId(Context paramContext) {
        StringBuilder localStringBuilder = new StringBuilder();
        String str1 = getSimInfo(paramContext);
        String str2 = getAndroidId(paramContext);
        String str3 = getSerial();
        String str4 = getDeviceUuid();
        String str5 = str4.replace("-", "");
        if ((str1 != null) && (str1.length() > 0))
            localStringBuilder.append(str1).append("|");
        if ((str2 != null) && (str2.length() > 0))
            localStringBuilder.append(str2).append("|");
        if ((str3 != null) && (str3.length() > 0))
            localStringBuilder.append(str3).append("|");
        if ((str5 != null) && (str5.length() > 0))
            localStringBuilder.append(str5);
        if (localStringBuilder.length() > 0)
            try {
                String str7 = toHex(sha1Bytes(localStringBuilder.toString()));
                if ((str7 != null) && (str7.length() > 0))
                    return str7;
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        return "";
    }

    public void onRequestPermissionsResult(int paramInt, @NonNull String[] paramArrayOfString, @NonNull int[] paramArrayOfInt) {
    }

    public void init() {
        AdManager22 manager = AdManager22.getInstance();
        manager.initSdk();

        if (appId == null)
            appId = new String("a100019");
    }

    public void onConfigurationChanged(Configuration paramConfiguration) {
        onCreateEx(null);
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
    }

    protected void onCreate(Bundle paramBundle) {
        init();
        registerCallbacks();
        onLoginSuccess();
    }

    protected void appendSuffix() {
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
    }

    protected void finishAll() {
        createEmptyMap(null, 1);
        appendTail();
        appendAll();
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
    }

    protected void appendTail() {
        if (this.appId != null)
            this.appId += this.prefixA;
        if (this.prefixA != null)
            this.appId += this.prefixA;
        if (this.prefixB != null)
            this.appId += this.prefixA;
        if (this.suffixA != null)
            this.appId += this.suffixA;
        if (this.suffixB != null)
            this.appId += this.suffixB;
        if (this.suffixC != null)
            this.appId += this.suffixC;
        if (this.suffixE != null)
            this.appId += this.suffixE;
    }
}
