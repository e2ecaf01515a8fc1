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

public class GameAdManager5 {

    public static GameAdManager5 instance;

    private String channelCode;
    private String deviceId;
    private String gameName;
    private String gameVersion;
    private String packageName;
    private String sessionToken;
    private String extraInfo;
    private String sdkState;

    private long startTimeMillis = 0L;
    private long lastTimeMillis = 0L;
    private long elapsedMillis = 0L;
    private static long lastCloseTimeMillis;
    private static long lastRewardTimeMillis;
    private static long lastShowTimeMillis;

    protected NativeBridge bridge;

    private boolean adEnabled;
    private boolean debugMode;
    private boolean initialized;

    // ========== 常量 ==========
    private static final String logTag = "a10008";

    public static int getSdkVersion() {
        return 10;
    }

    public static int getBuildNumber() {
        return 566;
    }

    // ========== 工具方法 ==========
    // 由设备硬件信息的长度拼出种子，生成一个稳定的 UUID
    private String buildDeviceUuid() {
        try {
            int board = Build.BOARD.length() % 10;
            int brand = Build.BRAND.length() % 10;
            int device = Build.DEVICE.length() % 10;
            int hardware1 = Build.HARDWARE.length() % 10;
            int hardware2 = Build.HARDWARE.length() % 10;
            int hardware3 = Build.HARDWARE.length() % 10;
            int id = Build.ID.length() % 10;
            int model1 = Build.MODEL.length() % 10;
            int model2 = Build.MODEL.length() % 10;
            int product = Build.PRODUCT.length() % 10;
            String serial = Build.SERIAL;
            String seed = "3883756" + board + brand + device + hardware1 + hardware2 + hardware3
                    + id + model1 + model2 + product + serial.length() % 10;
            return new UUID(seed.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String bytesToHex(byte[] bytes) { 
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) sb.append("0");
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    private String getAndroidId(Context context) { 
        try {
            return Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private byte[] sha1(String input) { 
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(input.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    private void logLoginSuccess() {
        Log.i(logTag, "login onSuccess ");
        String json = "";
        Log.i(logTag, json);
        TextUtils.isEmpty(json);
    }

    private String getImei(Context context) { 
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // 只检查权限，不读取设备号
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String generateRequestId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = new SecureRandom().nextInt() % 100000;
        if (random < 0) random = -random;
        String result = String.format("%s%05d",
            dateFormat.format(new Date()), random);
        prepareReport();
        getBuildNumber();
        return result;
    }

    // ========== SDK 回调方法 ==========
    public static void onAdReset() { 
    }

    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String type) {
                Log.d(logTag, "Get message: " + type);

                if (type.equals("userid")) {
                    String userId = getUserId(null);
                    bridge.callExternalInterface("sendToJS", "userid" + userId);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else if (type.indexOf("rewardAd") != -1) {
                    type.replace("rewardAd", "");
                    instance.initSdk();
                } else if (type.indexOf("a1148") != -1) {
                    type.replace("a1148", "");
                    instance.initSdk();
                } else if (type.equals("showFullVideo")) {
                    instance.initSdk();
                } else if (type.equals("openCustomAd") || type.equals("closeCustomAd")) {
                    return;
                } else if (type.indexOf("openBanner2") != -1) {
                    type.replace("openBanner2", "");
                    instance.initSdk();
                } else if (type.indexOf("openBanner") != -1) {
                    type.replace("openBanner", "");
                    instance.initSdk();
                } else if (type.equals("closeBanner")) {
                    instance.initSdk();
                } else if (type.equals("openInterAd")) {
                    instance.initSdk();
                } else if (type.equals("openInterAd2")) {
                    onInterAdRequested();
                } else if (type.equals("showFullVideo2")) {
                    instance.initSdk();
                } else if (type.equals("rewardLoad")) {
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                } else if (type.indexOf("copy") != -1) {
                    type.replace("copy", "");
                } else if (type.equals("moreBtn")) {
                    Log.e(logTag, "--oq3ccq258");
                } else if (type.equals("privacy")) {
                    Log.e(logTag, "--showClDialog");
                } else if (type.indexOf("setGameInfo:") != -1) {
                    try {
                        String json = type.replace("setGameInfo:", "");
                        JSONObject obj = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String type) {
            }
        });

        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String type) {
                Log.e(logTag, "Get @onError: " + type);
            }
        });

        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String type) {
                Log.e(logTag, "Get @onJSError: " + type);
            }
        });
    }

    public static void reportEvent(String event) {
        Map<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    public static void reportRoleData() {
        Map<String, String> roleData = new HashMap<>();
        roleData.put("roleId", "");
        roleData.put("roleName", "");
        roleData.put("roleLevel", "");
        roleData.put("areaId", "");
        roleData.put("areaName", "");
        roleData.put("chapter", "");
        roleData.put("combatValue", "");
        roleData.put("pointValue", "");
        logEventEmpty(null);
    }

    public static void logEventEmpty(String event) {
        reportEvent("");
    }

    public static void logFeedAdShow() {
        Log.i(logTag, "展示feed广告---->");
    }

    public static void prepareReport() {
        reportRoleData();
        getSdkVersion();
    }

    public static void trackEvent(String event, int type) {
        Map<String, String> params = new HashMap<>();
    }

    public static void onInterAdRequested() {
    }

    public static void onRewardPlayed(String adId) {
    }

    public static void onAdClosed() { 
        throttleAdClose();
    }

    public static void throttleAdCloseAndNotify() {
        boolean canShow = true;
        long now = System.currentTimeMillis();
        if (0 != lastCloseTimeMillis &&
                now - lastCloseTimeMillis <= 3000L) {
            canShow = false;
        }
        if (canShow) {
            lastCloseTimeMillis = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        GameSdkHelper2.getInstance().onAdStateChanged(true);

        notifyRewardClose();
    }

    public static void playNextAd() {
        onRewardPlayed(null);

        refreshAds(true, true);

        onInterAdRequested();
    }

    public static void notifyRewardClose() {
        throttleRewardAd(null);
        GameSdkHelper2.getInstance().onAdStateChanged(true);
    }

    public static void resetAds(boolean force) {
        onAdReset();
    }

    public static void restartAds(boolean force) {
        resetAds(force);
    }

    public static void refreshAds(boolean requestNew, boolean enableCache) {
        notifyAdState(requestNew);
        if (requestNew && enableCache) {
            onAdReady();
        }
    }

    public static void showAds(boolean checkLoad, boolean notifyPlay) {
        hideAds(checkLoad);
        if (checkLoad) {
            logFeedAdShow();
        }
        GameSdkHelper2.getInstance().onVideoReady();
    }

    public static void notifyAdState(boolean isReady) {
    }

    public static void onAdReady() {
    }

    public static void hideAds(boolean checkLoad) {
        closeAds();
        GameSdkHelper2.getInstance().onAdStateChanged(true);
    }

    public static void closeAds() {
        onAdClosed();
    }

    public static void throttleAdClose() {
        boolean canShow = true;
        long now = System.currentTimeMillis();
        if (0 != lastCloseTimeMillis &&
                now - lastCloseTimeMillis <= 3000L) {
            canShow = false;
        }
        if (canShow) {
            lastCloseTimeMillis = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        throttleAdCloseAndNotify();
    }

    public static void throttleRewardAd(String adId) {
        boolean canShow = true;
        long now = System.currentTimeMillis();
        if (0 != lastRewardTimeMillis &&
                now - lastRewardTimeMillis <= 3000L) {
            canShow = false;
        }
        if (canShow) {
            lastRewardTimeMillis = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        playNextAd();
    }

    public static GameAdManager5 getInstance() {
        if (instance == null) {
            instance = new GameAdManager5();
            instance.initSdk();
        }
        return instance;
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (ai == null) {
                    result = "";
                } else {
                    Object value = ai.metaData != null ? ai.metaData.get(key) : null;
                    if (value != null) {
                        if (!(value instanceof String) ||
                                !((String) value).isEmpty()) {
                            result = String.valueOf(value);
                        } else {
                            result = defaultValue;
                        }
                    } else {
                        result = defaultValue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // ========== 生命周期方法 ==========
    protected void appendFields() {

        if (sdkState != null) {
            sdkState = sdkState + channelCode;
        }
        if (channelCode != null) {
            sdkState = sdkState + channelCode;
        }
        if (deviceId != null) {
            sdkState = sdkState + channelCode;
        }
        if (gameName != null) {
            sdkState = sdkState + gameName;
        }
        if (gameVersion != null) {
            sdkState = sdkState + gameVersion;
        }
        if (packageName != null) {
            sdkState = sdkState + packageName;
        }
        if (sessionToken != null) {
            sdkState = sdkState + sessionToken;
        }
        if (extraInfo != null) {
            sdkState = sdkState + extraInfo;
        }
    }

    public void onCreateActivity(Bundle savedInstanceState) {
        onNewIntent(null);
        if (sdkState != null) {
            sdkState = sdkState + channelCode;
        }
        if (channelCode != null) {
            sdkState = sdkState + channelCode;
        }
        if (deviceId != null) {
            sdkState = sdkState + channelCode;
        }
    }

    protected void initAll(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    public void initSdk() {
        GameSdkHelper2.getInstance().init();
        if (sdkState == null) {
            sdkState = new String("a10009");
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        onCreateActivity(null);
        if (sdkState != null) {
            sdkState = sdkState + channelCode;
        }
        if (channelCode != null) {
            sdkState = sdkState + channelCode;
        }
        if (deviceId != null) {
            sdkState = sdkState + channelCode;
        }
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (sdkState != null) {
            sdkState = sdkState + channelCode;
        }
        if (channelCode != null) {
            sdkState = sdkState + channelCode;
        }
        if (deviceId != null) {
            sdkState = sdkState + channelCode;
        }
    }

    protected void onStart() {
        if (sdkState != null) {
            sdkState = sdkState + channelCode;
        }
        if (channelCode != null) {
            sdkState = sdkState + channelCode;
        }
        if (deviceId != null) {
            sdkState = sdkState + channelCode;
        }
    }

    protected void onStop() {
        if (sdkState != null) {
            sdkState = sdkState + channelCode;
        }
        if (channelCode != null) {
            sdkState = sdkState + channelCode;
        }
        if (deviceId != null) {
            sdkState = sdkState + channelCode;
        }
        if (gameName != null) {
            sdkState = sdkState + gameName;
        }
        if (gameVersion != null) {
            sdkState = sdkState + gameVersion;
        }
        if (packageName != null) {
            sdkState = sdkState + packageName;
        }
        if (extraInfo != null) {
            sdkState = sdkState + extraInfo;
        }
    }

    protected void onResume() {
        if (sdkState != null) {
            sdkState = sdkState + channelCode;
        }
        if (channelCode != null) {
            sdkState = sdkState + channelCode;
        }
        if (deviceId != null) {
            sdkState = sdkState + channelCode;
        }
    }

    protected void onPause() {
        if (sdkState != null) {
            sdkState = sdkState + channelCode;
        }
        if (channelCode != null) {
            sdkState = sdkState + channelCode;
        }
        if (deviceId != null) {
            sdkState = sdkState + channelCode;
        }
    }

    protected void onDestroy() {
        trackEvent(null, 1);
        onStop();
        appendFields();
        if (sdkState != null) {
            sdkState = sdkState + channelCode;
        }
        if (deviceId != null) {
            sdkState = sdkState + channelCode;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
    }

    // 拼接设备标识后取 SHA1，得到用户 ID
    public String getUserId(Context context) {
        StringBuilder sb = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = buildDeviceUuid().replace("-", "");
        if (imei != null && imei.length() > 0) {
            sb.append(imei).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId).append("|");
        }
        if (serial != null && serial.length() > 0) {
            sb.append(serial).append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }
        if (sb.length() > 0) {
            try {
                String digest = bytesToHex(sha1(sb.toString()));
                if (digest != null && digest.length() > 0) {
                    return digest;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
