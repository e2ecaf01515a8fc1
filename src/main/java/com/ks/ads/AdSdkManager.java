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

public class AdSdkManager {
    private static final String LOG_TAG = "a100048";
    public static AdSdkManager instance = null;
    private static final int AD_SDK_VERSION = 10;
    private static long lastLoadTime = 0;
    private static long lastBannerTime = 0;
    private static long lastCloseTime = 0;

    protected NativeBridge nativeBridge;
    private String appCode; // 应用标识
    private String sceneId; // 场景标识
    private String channelId; // 渠道标识
    private String deviceSerial; // 设备序列号
    private String platformTag; // 平台标识
    private String sdkTag; // SDK标识
    private String userInfo; // 用户信息
    private String extraInfo; // 额外信息
    private long startTime = 0;
    private long lastEventTime = 0;
    private long lastAdTime = 0;
    private boolean adEnabled;
    private boolean loggedIn;
    private boolean initialized;

    public static String getMetaData(Context paramContext,
                                     String paramString1, String paramString2) {
        String str = "";
        if (paramContext == null) {
            return str;
        }
        if (TextUtils.isEmpty(paramString1)) {
            return str;
        }
        try {
            ApplicationInfo localApplicationInfo = paramContext
                    .getPackageManager().getApplicationInfo(
                            paramContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (localApplicationInfo != null) {
                Object localObject = localApplicationInfo.metaData != null
                        ? localApplicationInfo.metaData.get(paramString1) : null;
                // 元数据缺失或为空字符串时使用默认值
                if (localObject != null && (!(localObject instanceof String)
                        || !((String) localObject).isEmpty())) {
                    paramString2 = String.valueOf(localObject);
                }
            } else {
                paramString2 = "";
            }
            str = paramString2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 登录状态处理
     */
    private void logLoginSuccess(){
        String errorMsg = "";
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, errorMsg);
        TextUtils.isEmpty(errorMsg);
    }

    private byte[] sha1Bytes(String paramString) {
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance("SHA1");
            localMessageDigest.reset();
            localMessageDigest.reset();
            localMessageDigest.update(paramString.getBytes("UTF-8"));
            byte[] arrayOfByte = localMessageDigest.digest();
            return arrayOfByte;
        } catch (Exception e) {
            String str = "";
            return str.getBytes();
        }
    }

    public static void reportRoleInfo(){
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("roleId", "");
            map1.put("roleName", "");
            map1.put("roleLevel","");
            map1.put("areaId", "");
            map1.put("areaName", "");
            map1.put("chapter", "");
            map1.put("combatValue", "");
            map1.put("pointValue", "");
            AdSdkManager.initAnalytics(null);
    }
    public static void prepareReport() {
        reportRoleInfo();
        getSdkVersion();
    }

    // 每个字节的十六进制文本写入两次
    private String bytesToHex(byte[] paramArrayOfByte) {
        int i = 0;
        StringBuilder localStringBuilder = new StringBuilder();
        while (i < paramArrayOfByte.length) {
            int j = 0xFF & paramArrayOfByte[i];
            String str = Integer.toHexString(j);
            if (str.length() == 1) {
                localStringBuilder.append("0");
            }
            localStringBuilder.append(str);
            localStringBuilder.append(str);
            i += 1;
        }
        return localStringBuilder.toString().toUpperCase(Locale.CHINA);
    }
    // 获取SDK版本
    public static int getSdkVersion() {
        return AD_SDK_VERSION;
    }

    public static void initAnalytics(String message) {
        logEvent("");
    }

    public static void logEvent(String message) {
        Map<String, String> map = new HashMap<>();
        map.put("ss", "1");
    }

    public static void showFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static void handleAdResult(boolean s, boolean sdkFlag) {
        onAdFlagChanged(s);
        if (s && sdkFlag) {
            onRewardCompleted();
        }
    }

    public static void onRewardCompleted() {
    }

    public static void refreshAds(boolean sdkFlag) {
        onBannerEvent();
    }

    public static void refreshAdsAgain(boolean sdkFlag) {
        refreshAds(sdkFlag);
    }

    public static void onInterstitialEvent() {
    }

    public static void onBannerEvent() {
    }

    public static void resetAdState() {
        onAdEvent(null);
        handleAdResult(true, true);
        onInterstitialEvent();
    }

    public static void onAdEvent(String adContent) {
    }

    public static void trackAdRequest(String name, int status) {
        Map<String, String> hashMap = new HashMap<String, String>();
    }

    public static void notifyAdClosed() {
        long currentTime = System.currentTimeMillis();
        boolean isValid = AdSdkManager.lastCloseTime == 0
                || (currentTime - AdSdkManager.lastCloseTime) > 3000;
        if (isValid) {
            AdSdkManager.lastCloseTime = currentTime;
        } else {
            // 3秒内的重复调用才通知JS关闭
            AdSdkManager.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        EgretAdBridge3.getInstance();
        EgretAdBridge3.setAdVisible(true);
        notifyBannerClosed();
    }

    public static void dismissAd(boolean flag) {
        onAdClose();
        EgretAdBridge3.getInstance();
        EgretAdBridge3.setAdVisible(true);
    }

    public static void onAdClose() {
        onAdDismiss();
    }

    public static void onAdDismiss() {
        checkCloseDebounce();
    }

    public static void checkCloseDebounce() {
        long currentTime = System.currentTimeMillis();
        boolean isValid = AdSdkManager.lastCloseTime == 0
                || (currentTime - AdSdkManager.lastCloseTime) > 3000;
        if (isValid) {
            AdSdkManager.lastCloseTime = currentTime;
        } else {
            // 3秒内的重复调用才通知JS关闭
            AdSdkManager.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdSdkManager.notifyAdClosed();
    }

    public static void hideAds(boolean status, boolean isMaudTimeClosed) {
        dismissAd(status);
        if (status) {
            showFeedAd();
        }
        EgretAdBridge3.getInstance();
        EgretAdBridge3.notifyAdReady();
    }

    public static void notifyBannerClosed() {
        notifyAdEvent(null);
        EgretAdBridge3.getInstance();
        EgretAdBridge3.setAdVisible(true);
    }

    public static void notifyAdEvent(String name) {
        long currentTime = System.currentTimeMillis();
        boolean isValid = AdSdkManager.lastBannerTime == 0
                || (currentTime - AdSdkManager.lastBannerTime) > 3000;
        if (isValid) {
            AdSdkManager.lastBannerTime = currentTime;
        } else {
            // 3秒内的重复调用才通知JS关闭
            AdSdkManager.instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        resetAdState();
    }

    private String getAndroidId(Context paramContext) {
        String str;
        try {
            str = Settings.Secure.getString(paramContext.getContentResolver(),
                    "android_id");
        } catch (Exception e) {
            str = "";
            e.printStackTrace();
        }
        return str;
    }

    private String getPhoneInfo(Context paramContext) {
        try {
            TelephonyManager localTelephonyManager = (TelephonyManager) paramContext.
                    getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null,
                    "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getSerialNumber() {
        String connect;
        try {
            connect = Build.SERIAL;
        } catch (Exception e) {
            connect = "";
            e.printStackTrace();
        }
        return connect;
    }

    private String getDeviceUuid() {
        String connect = "";
        try {
            int boardLen = Build.BOARD.length() % 10;
            int brandLen = Build.BRAND.length() % 10;
            int deviceLen = Build.DEVICE.length() % 10;
            int hardwareLen = Build.HARDWARE.length() % 10;
            int hardwareLen2 = Build.HARDWARE.length() % 10;

            int hardwareLen3 = Build.HARDWARE.length() % 10;
            int idLen = Build.ID.length() % 10;
            int modelLen = Build.MODEL.length() % 10;
            int modelLen2 = Build.MODEL.length() % 10;
            int productLen = Build.PRODUCT.length() % 10;

            int serialLen = Build.SERIAL.length() % 10;
            String connectString = "3883756" + boardLen + brandLen + deviceLen + hardwareLen + hardwareLen2
                    + hardwareLen3 + idLen + modelLen + modelLen2 + productLen
                    + serialLen;
            return new UUID(connectString.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connect;
    }

    public void onConfigurationChanged(Configuration paramConfiguration) {
        onCreate(null);
        if (appCode != null) {
            appCode = appCode + sceneId;
        }
        if (sceneId != null) {
            appCode = appCode + sceneId;
        }
        if (channelId != null) {
            appCode = appCode + sceneId;
        }
    }

    protected void onStop() {
        if (appCode != null) {
            appCode = appCode + sceneId;
        }
        if (sceneId != null) {
            appCode = appCode + sceneId;
        }
        if (channelId != null) {
            appCode = appCode + sceneId;
        }
        if (deviceSerial != null) {
            appCode = appCode + deviceSerial;
        }
        if (platformTag != null) {
            appCode = appCode + platformTag;
        }
        if (sdkTag != null) {
            appCode = appCode + sdkTag;
        }
        if (userInfo != null) {
            appCode = appCode + userInfo;
        }
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void onAdFlagChanged(boolean b) {
    }

    // 生成订单号
    public static String generateOrderId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        String orderId = "", strRandom = "";
        SecureRandom rand = new SecureRandom();
        int n = rand.nextInt() % 100000;
        if (n < 0) {
            n = -n;
        }
        strRandom = String.format("%s%05d", sdf.format(new Date()), n);
        orderId = strRandom;
        prepareReport();
        getBuildNumber();
        return orderId;
    }

    // 获取SDK实例
    public static AdSdkManager getInstance() {
        if (instance == null) {
            instance = new AdSdkManager();
            instance.initSdk();
        }
        return instance;
    }

    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
    }

    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
    }

    protected void appendAll() {
        if (appCode != null) {
            appCode = (appCode + sceneId);
        }

        if (sceneId != null) {
            appCode = (appCode + sceneId);
        }

        if (channelId != null) {
            appCode = (appCode + sceneId);
        }
        if (deviceSerial != null) {
            appCode = (appCode + deviceSerial);
        }

        if (platformTag != null) {
            appCode = (appCode + platformTag);
        }

        if (sdkTag != null) {
            appCode = (appCode + sdkTag);
        }

        if (extraInfo != null) {
            appCode = (appCode + extraInfo);
        }

        if (userInfo != null) {
            appCode = (appCode + userInfo);
        }

    }

    public void onCreate(Bundle paramBundle) {
        onNewIntent(null);
        if (appCode != null) {
            appCode = (appCode + sceneId);
        }

        if (sceneId != null) {
            appCode = (appCode + sceneId);
        }

        if (channelId != null) {
            appCode = (appCode + sceneId);
        }
    }

    protected void onPause() {
        if (appCode != null) {
            appCode = (appCode + sceneId);
        }

        if (sceneId != null) {
            appCode = (appCode + sceneId);
        }

        if (channelId != null) {
            appCode = (appCode + sceneId);
        }
    }

    protected void onResume() {
        if (appCode != null) {
            appCode = (appCode + sceneId);
        }

        if (sceneId != null) {
            appCode = (appCode + sceneId);
        }

        if (channelId != null) {
            appCode = (appCode + sceneId);
        }
    }

    // 注册原生回调
    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                Log.d(LOG_TAG, "Get message: " + str);
                // 处理用户ID请求
                if (str.equals("userid")) {
                    // 获取唯一ID
                    String uniqueId = buildDeviceId(null);
                    // 发送用户ID到JS端
                    nativeBridge.callExternalInterface("sendToJS", "userid" + uniqueId);

                    nativeBridge.callExternalInterface("sendToJS", "ppp");


                } else if (str.indexOf("rewardAd") != -1) {
                    str.replace("rewardAd", "");
                    instance.initSdk();
                } else if (str.indexOf("a1148") != -1) {
                    str.replace("a1148", "");
                    instance.initSdk();
                } else if (str.equals("showFullVideo")) {
                    instance.initSdk();
                } else if (str.equals("openCustomAd") || str.equals("closeCustomAd")) {
                } else if (str.indexOf("openBanner2") != -1) {
                    str.replace("openBanner2", "");
                    instance.initSdk();
                } else if (str.indexOf("openBanner") != -1) {
                    str.replace("openBanner", "");
                    instance.initSdk();
                } else if (str.equals("closeBanner") || str.equals("openInterAd")) {
                    instance.initSdk();
                } else if (str.equals("openInterAd2")) {

                    AdSdkManager.onInterstitialEvent();

                } else if (str.equals("showFullVideo2") ) {
                    instance.initSdk();
                } else if (str.equals("rewardLoad") ) {
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                } else if (str.indexOf("copy") != -1) {
                    str.replace("copy", "");

                } else if (str.equals("moreBtn")) {
                    Log.e(LOG_TAG, "--oq3ccq2548");
                } else if (str.equals("privacy")) {

                    Log.e(LOG_TAG, "--showClDialog");


                } else if (str.indexOf("setGameInfo:") != -1) {
                    try {
                        String repValue = str.replace("setGameInfo:", "");
                        new JSONObject(repValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        });
        // 注册状态回调
        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
            }
        });
        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                Log.e(LOG_TAG, "Get @onError: " + str);
            }
        });
        // 注册错误回调
        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                Log.e(LOG_TAG, "Get @onJSError: " + str);
            }
        });
    }

    protected void onStart() {
        if (appCode != null) {
            appCode = (appCode + sceneId);
        }

        if (sceneId != null) {
            appCode = (appCode + sceneId);
        }

        if (channelId != null) {
            appCode = (appCode + sceneId);
        }
    }

    protected void onNewIntent(Intent paramIntent) {
        onStart();
        onResume();

        if (appCode != null) {
            appCode = (appCode + sceneId);
        }
        if (sceneId != null) {
            appCode = (appCode + sceneId);
        }
        if (channelId != null) {
            appCode = (appCode + sceneId);
        }
    }


    protected void onDestroy() {
        trackAdRequest(null, 1);
        onStop();
        appendAll();
        if (appCode != null) {
            appCode = (appCode + sceneId);
        }
        if (channelId != null) {
            appCode = (appCode + sceneId);
        }
    }

    public String buildDeviceId(Context context) {
        String modelValue = "";
        StringBuilder connect = new StringBuilder();

        String str2 = getPhoneInfo(context);
        String str3 = getAndroidId(context);
        String str4 = getSerialNumber();
        String str5 = getDeviceUuid().replace("-", "");
        if ((str2 != null) && (str2.length() > 0)) {
            connect.append(str2).append("|");
        }
        if ((str3 != null) && (str3.length() > 0)) {
            connect.append(str3).append("|");
        }
        if ((str4 != null) && (str4.length() > 0)) {
            connect.append(str4).append("|");
        }
        if ((str5 != null) && (str5.length() > 0)) {
            connect.append(str5);
        }
        if (connect.length() > 0) {
            try {
                byte[] bytes = sha1Bytes(connect.toString());
                String connectString = bytesToHex(bytes);
                if ((connectString != null) && (connectString.length() > 0)) {
                    return connectString;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return modelValue;
    }

    protected void onAppCreate(Bundle paramBundle) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    public void initSdk() {
        EgretAdBridge3.getInstance().ensureSession();
        if (appCode == null) {
            appCode = new String("a100049");
        }
    }

    public static void onRewardEarned() {
    }

    public static void setAdEnabled(boolean enabled) {
    }

    public static void onRewardReady() {
    }

    public static void handleAdFlag(boolean flag) {
    }

    public static void onAdClosed() {
    }
}
