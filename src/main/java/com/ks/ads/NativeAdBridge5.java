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

import com.ks.hydpd.AdManager5;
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

public class NativeAdBridge5 {
    private static final String logTag = "a100093";
    protected NativeBridge playerBridge;
    public static NativeAdBridge5 instance;
    private String packageName;

    private long lastLoadTime = 0;
    private long lastRequestTime = 0;
    private long lastPingTime = 0;
    public static int getVersionCode() {
        return 10;
    }

    public static void logFeedAdShow() {
        Log.i(logTag, "展示feed广告---->");

    }

    public static void prepareReport() {
        reportRoleInfo();
        getVersionCode();
    }
    public static String generateUniqueId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int randomNum = random.nextInt() % 100000;
        if(randomNum < 0){
            randomNum = -randomNum;
        }
        String id = String.format("%s%05d",dateFormat.format(new Date()), randomNum);
        prepareReport();
        getConfigCode();

        return id;
    }
    public static int getConfigCode() {
        return 566;
    }


    public static void showInterAd() {
    }


    public static void triggerAdLoad() {
        triggerAdShow();
    }

    public static void triggerAdShow() {
        checkAdCloseThrottle();
    }

    // 3秒内重复调用时通知JS关闭广告，否则记录本次时间
    public static void checkAdCloseThrottle() {
        long l = System.currentTimeMillis();
        long lastReqTime = lastAdCloseTime;
        boolean isExpired = (0 != lastReqTime && l - lastReqTime <= 3000);
        if (!isExpired) {
            lastAdCloseTime = l;
        } else {
            instance.playerBridge.callExternalInterface("sendToJS", "adClose");
        }
        checkAdCloseAndLoad();
    }

    // 3秒内重复调用时通知JS关闭广告，否则记录本次时间
    public static void checkAdCloseAndLoad() {
        long l = System.currentTimeMillis();
        long lastReqTime = lastAdCloseTime;
        boolean isExpired = (0 != lastReqTime && l - lastReqTime <= 3000);
        if (!isExpired) {
            lastAdCloseTime = l;
        } else {
            instance.playerBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager5.getInstance().setAdFlag(true);
        loadAllAds();
    }

    public static void loadAllAds() {
        checkRewardThrottle(null);
        AdManager5.getInstance().setAdFlag(true);
    }

    // 3秒内重复调用时通知JS关闭广告，否则记录本次时间
    public static void checkRewardThrottle(String s) {
        long l = System.currentTimeMillis();
        long lastReqTime = lastHomeCloseTime;
        boolean isExpired = (0 != lastReqTime && l - lastReqTime <= 3000);
        if (!isExpired) {
            lastHomeCloseTime = l;
        } else {
            instance.playerBridge.callExternalInterface("sendToJS", "adClose");
        }
        requestReward();
    }

    public static void notifyRewardEvent(String s) {
    }

    public static void requestReward() {
        notifyRewardEvent(null);
        handleAdState(true, true);
        showInterAd();
    }

    public static void logAdEvent(String s, int j) {
        Map<String, String> map = new HashMap<>();
    }

    public static void refreshAdState(boolean flag) {
        resetAdState(flag);
    }

    public static void resetAdState(boolean flag) {
        resetPlayerState();
    }

    public static void checkAllAds() {
    }


    public static void hideAds(boolean show, boolean isHideBanner) {
        stopAds(show);
        if(show){
            logFeedAdShow();
        }
        AdManager5.getInstance().notifyReady();

    }

    public static void stopAds(boolean feed) {
        triggerAdLoad();
        AdManager5.getInstance().setAdFlag(true);
    }

    private static long lastHomeCloseTime = 0;
    private static long lastAdCloseTime = 0;

    public static void handleAdState(boolean flag, boolean isShow) {


        applyAdFlag(flag);

        if (flag) {
            if (isShow) {
                notifyAdReady();
            }
        }
    }

    public static void resetPlayerState() {
    }

    public static void applyAdFlag(boolean b) {
    }

    public static void notifyAdReady() {

    }
    private String getDeviceUuid() {
        try {
            return new UUID(("3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10).hashCode(), ((long) Build.SERIAL.hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getDeviceImei(Context context) {
        try {
            TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String computeDeviceKey(Context context){
        StringBuilder uqBuilder = new StringBuilder();
        String dis = "";
        String androidId = "";
        dis = getDeviceImei(context);
        androidId = getAndroidId(context);
        String serial = getSerialNumber();
        String uuid = getDeviceUuid();
        uuid = uuid.replace("-", "");
        if(dis != null && dis.length() > 0){
            uqBuilder.append(dis);
            uqBuilder.append("|");
        }

        if(androidId != null && androidId.length() > 0){
            uqBuilder.append(androidId);
            uqBuilder.append("|");
        }

        if(serial != null && serial.length() > 0){
            uqBuilder.append(serial);
            uqBuilder.append("|");
        }

        if(uuid != null && uuid.length() > 0){
            uqBuilder.append(uuid);
        }

        if (uqBuilder.length()>0) {
            try {
                byte[] byteDatas = sha1Bytes(uqBuilder.toString());
                String cipText = toHexString(byteDatas);
                if (cipText != null && cipText.length() > 0) {
                    return cipText;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    private String toHexString(byte[] bds) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bds.length; i++) {
            String sTmp = Integer.toHexString(0xFF & bds[i]);
            if (sTmp.length() == 1) sb.append("0");
            sb.append(sTmp);
        }

        return sb.toString().toUpperCase(Locale.CHINA);
    }

    private byte[] sha1Bytes(String cipherText) {
        byte[] bytes = "".getBytes();
        try {
            MessageDigest shaHex = MessageDigest.getInstance("SHA1");
            shaHex.reset();
            shaHex.reset();
            shaHex.update(cipherText.getBytes("UTF-8"));
            bytes = shaHex.digest();
        } catch (Exception e) {
        }
        return bytes;
    }


    public static void sendStatus(String s) {
        Map<String, String> uploadParams = new HashMap<>();
        uploadParams.put("ss", "1");
    }

    public static void reportGameStart(String s) {
        sendStatus("");
    }

    public static void reportRoleInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        reportGameStart(null);
    }

    public void onActivityCreate(Bundle bundle) {
        onNewIntentHandle(null);
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
    }
    public void onConfigChanged(Configuration arg1) {
        onActivityCreate(null);
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
    }

    public static NativeAdBridge5 getInstance(){
        if(instance == null){
            instance = new NativeAdBridge5();
            instance.initAds();
        }
        return instance;
    }

    public void initAds(){
        AdManager5.getInstance().init();
        if(this.buildInfo == null){
            this.buildInfo = new String("a100094");
        }
    }

    protected void onGameCreate(Bundle savedInstanceState) {
        initAds();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onNewIntentHandle(Intent intent) {
        onStartHandle();
        onResumeHandle();
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
    }

    protected void onStartHandle(){
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
    }

    protected void onResumeHandle(){
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
    }

    protected void onPauseHandle(){
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
    }

    protected void onDestroyHandle (){
        logAdEvent(null, 1);
        onStopHandle();
        buildGameInfo();
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
    }

    protected void onStopHandle(){
        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.gameId != null){
            this.buildInfo += this.gameId;
        }
        if(this.packageName != null){
            this.buildInfo += this.packageName;
        }
        if(this.versionName != null){
            this.buildInfo += this.versionName;
        }
        if(this.deviceInfo != null){
            this.buildInfo += this.deviceInfo;
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data){
    }
    public void handlePermissionResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults){

    }

    private String sdkTag;
    private String channelId;
    private String gameId;
    private String buildInfo;
    private String versionName;
    private String userAgent;
    private String deviceInfo;
    private boolean isInitialized;
    private boolean isRewardReady;
    private boolean isLoading;

    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String ff = "";
        if (context != null) {
            if (TextUtils.isEmpty(key)) {
                return "";
            } else {
                try {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (ai != null) {
                        Object tag = ai.metaData != null ? ai.metaData.get(key) : null;
                        ff = tag != null && (!(tag instanceof String) || !((String) tag).isEmpty()) ? String.valueOf(tag) : defaultValue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return ff;
    }

    private void registerNativeCallbacks() {
        this.playerBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String param1) {
                Log.d("a100093", "Get message: " + param1);
                if (param1.equals("userid")) {
                    String userId = computeDeviceKey(null);
                    playerBridge.callExternalInterface("sendToJS", "userid" + userId);
                    playerBridge.callExternalInterface("sendToJS", "ppp");
                } else if (param1.indexOf("rewardAd") != -1) {
                    param1.replace("rewardAd", "");
                    NativeAdBridge5.instance.initAds();
                } else if (param1.indexOf("a1148") != -1) {
                    param1.replace("a1148", "");
                    NativeAdBridge5.instance.initAds();
                } else if (param1.equals("showFullVideo")) {
                    NativeAdBridge5.instance.initAds();
                } else if (param1.equals("openCustomAd") || param1.equals("closeCustomAd")) {

                } else if (param1.indexOf("openBanner2") != -1) {
                    param1.replace("openBanner2", "");
                    NativeAdBridge5.instance.initAds();
                } else if (param1.indexOf("openBanner") != -1) {
                    param1.replace("openBanner", "");
                    NativeAdBridge5.instance.initAds();
                } else if (!param1.equals("closeBanner") && !param1.equals("openInterAd")) {
                    if (param1.equals("openInterAd2")) {
                        showInterAd();
                    } else if (!param1.equals("showFullVideo2")) {
                        if (param1.equals("rewardLoad")) {
                            instance.initAds();
                            instance.initAds();
                            instance.initAds();
                        } else if (param1.indexOf("copy") != -1) {
                            param1.replace("copy", "");
                        } else if (!param1.equals("moreBtn")) {
                            if (param1.equals("privacy")) {
                                Log.e("a100093", "--showClDialog");
                            } else if (param1.indexOf("setGameInfo:") != -1) {
                                try {
                                    param1 = param1.replace("setGameInfo:", "");
                                    JSONObject jsonObject = new JSONObject(param1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Log.e("a100093", "--oq3ccq2593");
                        }
                    } else {
                        NativeAdBridge5.instance.initAds();
                    }
                } else {
                    NativeAdBridge5.instance.initAds();
                }
            }

        });
        this.playerBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String param1) {
            }
        });
        this.playerBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String param1) {
                Log.e("a100093", "Get @onError: " + param1);
            }
        });
        this.playerBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String param1) {
                Log.e("a100093", "Get @onJSError: " + param1);
            }
        });
    }

    private void logLoginSuccess() {
        Log.i(logTag,"login onSuccess ");
        String openId = "";
        Log.i(logTag, openId);
        if (!TextUtils.isEmpty(openId)) {
        }
    }

    protected void buildGameInfo(){

        if(this.buildInfo != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.sdkTag != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.channelId != null){
            this.buildInfo += this.sdkTag;
        }
        if(this.gameId != null){
            this.buildInfo += this.gameId;
        }
        if(this.packageName != null){
            this.buildInfo += this.packageName;
        }
        if(this.versionName != null){
            this.buildInfo += this.versionName;
        }
        if(this.userAgent != null){
            this.buildInfo += this.userAgent;
        }
        if(this.deviceInfo != null){
            this.buildInfo += this.deviceInfo;
        }
    }
    private static long lastShowTime = 0;

}
