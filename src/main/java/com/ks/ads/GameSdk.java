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

public class GameSdk {
    public static GameSdk instance = null;
    protected NativeBridge bridge;
    private String platform;
    private String appVersion;
    private String deviceId;
    private String imei;
    private String macAddress;
    private String gameVersion;
    private String sdkVersion;
    private String channelCode;
    private boolean debugMode;
    private long loadTime = 0;
    private long resumeTime = 0;
    private long startTime = 0;
    private boolean loginDone;
    private boolean adEnabled;


    private static final String logTag = "a100095";
    private static long lastClickTime = 0l;
    private static long lastCloseTime = 0l;
    private static long lastShowTime = 0l;

    public static int getSdkCode() {
        return 10;
    }

    private String bytesToHexUpper(byte[] bArr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bArr.length; i++) {
            String toHexString = Integer.toHexString(bArr[i] & 255);
            if (toHexString.length() == 1) {
                sb.append("0");
            }
            sb.append(toHexString);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    private String getDeviceUuid() {
        try {
            String str =
                    ("3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                            + (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10)
                            + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10)
                            + (Build.ID.length() % 10) + (Build.MODEL.length() % 10)
                            + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)) +
                            (Build.SERIAL.length() % 10);
            return new UUID((long) str.hashCode(), (long) Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logEvent(String str) {
        HashMap hashMap = new HashMap();
        hashMap.put("ss", "1");
    }

    public static void updateAdState(boolean z, boolean z2) {
        onAdChecked(z);
        if (z && z2) {
            onAdShown();
        }
    }

    public static void clearState(boolean z) {
        onAdHidden();
    }

    public static void resetState(boolean z) {
        clearState(z);
    }


    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logFeedAd() {
        Log.i(logTag, "展示feed广告---->");
    }

    public static void prepareReport() {
        sendRoleData();
        getSdkCode();
    }


    public static void onAdChecked(boolean z) {
    }

    public static int getBuildCode() {
        return 566;
    }


    public static String generateOrderId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int nextInt = new SecureRandom().nextInt() % 100000;
        if (nextInt < 0) {
            nextInt = -nextInt;
        }
        String format = String.format("%s%05d", new Object[]{
                dateFormat.format(new Date()), Integer.valueOf(nextInt)
        });
        prepareReport();
        getBuildCode();
        return format;
    }

    // Registers the handlers for messages sent from the JS side.
    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(final String str) {
                Log.d(GameSdk.logTag, "Get message: " + str);
                if (str.equals("userid")) {
                    String computeDeviceHash = GameSdk.this.computeDeviceHash(null);
                    StringBuilder sb = new StringBuilder();
                    sb.append("userid");
                    sb.append(computeDeviceHash);
                    GameSdk.this.bridge.callExternalInterface("sendToJS", sb.toString());
                    GameSdk.this.bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                String str2 = "rewardAd";
                if (str.indexOf(str2) != -1) {
                    str.replace(str2, "");
                    GameSdk.instance.initSdk();
                    return;
                }
                String str3 = "a1148";
                if (str.indexOf(str3) != -1) {
                    str.replace(str3, "");
                    GameSdk.instance.initSdk();
                    return;
                }
                if (!str.equals("showFullVideo")) {
                    if (str.equals("openCustomAd")) {
                        return;
                    }
                    if (str.equals("closeCustomAd")) {
                        return;
                    }
                    String str4 = "openBanner2";
                    if (str.indexOf(str4) != -1) {
                        str.replace(str4, "");
                        GameSdk.instance.initSdk();
                        return;
                    }
                    String str5 = "openBanner";
                    if (str.indexOf(str5) != -1) {
                        str.replace(str5, "");
                        GameSdk.instance.initSdk();
                        return;
                    }
                    if (str.equals("closeBanner")) {
                        GameSdk.instance.initSdk();
                        return;
                    }
                    if (str.equals("openInterAd")) {
                        GameSdk.instance.initSdk();
                        return;
                    }
                    if (str.equals("openInterAd2")) {
                        GameSdk gameSdk = GameSdk.instance;
                        GameSdk.onAdClicked();
                        return;
                    }
                    if (!str.equals("showFullVideo2")) {
                        if (!str.equals("rewardLoad")) {
                            String str6 = "copy";
                            if (str.indexOf(str6) != -1) {
                                str.replace(str6, "");
                                return;
                            }
                            if (str.equals("moreBtn")) {
                                Log.e(GameSdk.logTag, "--oq3ccq2595");
                                return;
                            }
                            if (str.equals("privacy")) {
                                Log.e(GameSdk.logTag, "--showClDialog");
                                return;
                            }
                            String str7 = "setGameInfo:";
                            if (str.indexOf(str7) != -1) {
                                try {
                                    new JSONObject(str.replace(str7, ""));
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                        GameSdk.instance.initSdk();
                        GameSdk.instance.initSdk();
                    }
                }
                GameSdk.instance.initSdk();
            }
        });
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String str) {
            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String str) {
                Log.e(GameSdk.logTag, "Get @onError: " + str);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String str) {
                Log.e(GameSdk.logTag, "Get @onJSError: " + str);
            }
        });
    }

    public static void onAdShown() {
    }

    public static void onAdHidden() {
    }

    public static void onAdClicked() {
    }

    public static void handleAdResult(boolean z, boolean z2) {
        closeAd(z);
        if (z) {
            logFeedAd();
        }
        BaseGameActivity.getInstance();
        BaseGameActivity.onAdHidden();
    }

    public static void closeAd(boolean z) {
        onCloseAd();
        BaseGameActivity.getInstance();
        BaseGameActivity.setAdFlag(true);
    }

    public static void onCloseAd() {
        onHideAd();
    }

    public static void onHideAd() {
        onDismissAd();
    }

    public static void onDismissAd() {
        boolean z = true;
        long currentTimeMillis = System.currentTimeMillis();
        long j = lastCloseTime;
        if (j != 0 && currentTimeMillis - j <= 3000) {
            z = false;
        }
        if (z) {
            lastCloseTime = currentTimeMillis;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        onDismissAdTimed();
    }

    public static void onDismissAdTimed() {
        boolean z = true;
        long currentTimeMillis = System.currentTimeMillis();
        long j = lastCloseTime;
        if (j != 0 && currentTimeMillis - j <= 3000) {
            z = false;
        }
        if (z) {
            lastCloseTime = currentTimeMillis;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        BaseGameActivity.getInstance();
        BaseGameActivity.setAdFlag(true);
        onRefreshAd();
    }

    public static void onRefreshAd() {
        onClickAdTimed(null);
        BaseGameActivity.getInstance();
        BaseGameActivity.setAdFlag(true);
    }

    public static void onClickAdTimed(String str) {
        boolean z = true;
        long currentTimeMillis = System.currentTimeMillis();
        long j = lastClickTime;
        if (j != 0 && currentTimeMillis - j <= 3000) {
            z = false;
        }
        if (z) {
            lastClickTime = currentTimeMillis;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        onAdFinished();
    }

    public static void onAdEvent(String str) {
    }

    public static void onAdFinished() {
        onAdEvent(null);
        updateAdState(true, true);
        onAdClicked();
    }


    public static void trackEvent(String str, int i) {
        HashMap hashMap = new HashMap();
    }

    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getImei(Context context) {
        String str = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }
    }

    public static GameSdk getInstance(){
        if(instance==null){
            instance=new GameSdk();
            instance.initSdk();
        }
        return instance;
    }

    public static String getMetaData(Context context, String str, String str2) {
        String str3 = "";
        if (context == null || TextUtils.isEmpty(str)) {
            return str3;
        }
        String str4 = str2;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), 128);
            if (applicationInfo != null) {
                Object obj = applicationInfo.metaData != null ? applicationInfo.metaData.get(str) : null;
                if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                    str4 = String.valueOf(obj);
                }
            } else {
                str4 = str3;
            }
            return str4;
        } catch (Exception e) {
            e.printStackTrace();
            return str3;
        }
    }

    private void logLoginSuccess() {
        Log.i(logTag, "login onSuccess ");
        String deviceId2 = "";
        Log.i(logTag, deviceId2);
        TextUtils.isEmpty(deviceId2);
    }

    public static void sendRoleInfo(String str) {
        logEvent("");
    }

    private byte[] sha1Bytes(String str) {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA1");
            instance.reset();
            instance.reset();
            instance.update(str.getBytes("UTF-8"));
            return instance.digest();
        } catch (Exception unused) {
            return "".getBytes();
        }
    }

    public static void sendRoleData() {
        Map map = new HashMap();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        sendRoleInfo((String) null);
    }

    protected void buildInfoString() {
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (appVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (deviceId != null) {
            gameVersion = gameVersion + deviceId;
        }
        if (imei != null) {
            gameVersion = gameVersion + imei;
        }
        if (macAddress != null) {
            gameVersion = gameVersion + macAddress;
        }
        if (sdkVersion != null) {
            gameVersion = gameVersion + sdkVersion;
        }
        if (channelCode != null) {
            gameVersion = gameVersion + channelCode;
        }
    }

    public void onCreateSdk(Bundle bundle) {
        onNewIntentSdk(null);
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (appVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
    }

    protected void onNewIntentSdk(Intent intent) {
        onStartSdk();
        onResumeSdk();
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (appVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
    }

    protected void onStartSdk() {
        if (gameVersion != null) {
            gameVersion += appVersion;
        }
        if (appVersion != null) {
            gameVersion += appVersion;
        }
        if (platform != null) {
            gameVersion += appVersion;
        }
    }

    protected void onActivityResult(int i, int i2, Intent intent) {
    }

    protected void onResumeSdk() {
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (appVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
    }

    public String computeDeviceHash(Context context) {
        String imeiValue = getImei(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        String deviceUuid = getDeviceUuid().replace("-", "");
        StringBuilder sb = new StringBuilder();
        if (imeiValue != null && imeiValue.length() > 0) {
            sb.append(imeiValue);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            sb.append(serialNumber);
            sb.append("|");
        }
        if (deviceUuid != null && deviceUuid.length() > 0) {
            sb.append(deviceUuid);
        }
        if (sb.length() > 0) {
            try {
                byte[] sha1Bytes = sha1Bytes(sb.toString());
                String bytesToHexUpper = bytesToHexUpper(sha1Bytes);
                if (bytesToHexUpper != null && bytesToHexUpper.length() > 0) {
                    return bytesToHexUpper;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void initSdk() {
        BaseGameActivity.getInstance().initSdk();
        if (gameVersion == null) {
            gameVersion = new String("a100096");
        }
    }

    public void onConfigChangedSdk(Configuration newConfig) {
        onCreateSdk(null);
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (appVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
    }

    protected void onPostCreateSdk(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onPauseSdk() {
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (appVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
    }

    protected void onDestroySdk() {
        trackEvent(null, 1);
        onStopSdk();
        buildInfoString();
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
    }

    protected void onStopSdk() {
        if (gameVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (appVersion != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (platform != null) {
            gameVersion = gameVersion + appVersion;
        }
        if (deviceId != null) {
            gameVersion = gameVersion + deviceId;
        }
        if (imei != null) {
            gameVersion = gameVersion + imei;
        }
        if (macAddress != null) {
            gameVersion = gameVersion + macAddress;
        }
        if (channelCode != null) {
            gameVersion = gameVersion + channelCode;
        }
    }
}
