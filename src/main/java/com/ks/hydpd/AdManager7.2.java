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

public class AdManager7 {

    private String packageName;
    private String gameInfo;
    private String deviceId;
    private boolean loginDone;
    private String gameVersion;
    private String sdkVersion;
    private boolean permissionsGranted;
    private String channelId;
    private String userToken;
    private String extraInfo;
    private boolean adEnabled;
    protected NativeBridge bridge;

    private static final String TAG           = "a1000174";

    private static long lastTick = 0;
    public static AdManager7 instance;

    private static long lastHandleTime = 0;
    private static long lastCloseTime = 0;

    private long lastReportTime = 0;
    private long lastLoginTime = 0;
    private long lastStatTime = 0;

    private String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
            builder.append(hex);
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getRetryCount() {
        return 10;
    }

    private String buildDeviceId() {
        String id = "";
        try {
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            String uuid = (new UUID((long)seed.hashCode(), (long)Build.SERIAL.hashCode())).toString();
            id = uuid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public static void sendStat(String s) {
        HashMap params = new HashMap<String ,String>();
        params.put("ss", "1");
    }

    public static void refreshAds(boolean skipCheck, boolean forceRefresh){
        setFlag(skipCheck);
        if(skipCheck && forceRefresh) {
            onAdReady();
        }
    }

    public static void loadAd(boolean checkFrequency){
        onAdClosed();
        reloadAd(true);
    }

    public static void reloadAd(boolean checkFrequency){
        loadAd(checkFrequency);
    }

    private String getSerialNumber() {
        String serial = "";

        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    public static void logFeedAd(){
        Log.i(TAG, "展示feed广告---->");
    }

    public static void syncRoleData() {
        reportRoleData();
        getRetryCount();
    }

    // Timestamp followed by five random digits
    public static String createTimestampId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int random = new SecureRandom().nextInt() % 100000;
        int positive = random < 0 ? -random : random;
        String id = String.format("%s%05d", format.format(new Date()), Integer.valueOf(positive));
        syncRoleData();
        getBaseCode();
        return id;
    }

    public static int getBaseCode() {
        return 566;
    }

    public static void triggerAds(boolean ignoreFrequency, boolean forceRefresh){
        checkAdState(ignoreFrequency);
        if(ignoreFrequency) logFeedAd();
        AdSdkManager4.getInstance().onRewardReady();
    }

    public static void checkAdState(boolean ignoreFrequency) {
        handleClose();
        triggerAds(false, false);
        AdSdkManager4.getInstance().onAdStateChanged(true);
    }

    public static void handleClose() {
        handleAdClose();
    }

    public static void handleAdClose() {
        notifyAdClose();
    }

    public static void notifyAdClose() {
        long now = System.currentTimeMillis();
        boolean expired;
        if (0L != lastCloseTime && now - lastCloseTime <= 3000L) {
            expired = false;
        } else {
            expired = true;
        }

        // Only a repeat within 3 seconds is forwarded to JS
        if (expired) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        scheduleAdClose();
    }

    public static void scheduleAdClose() {
        long now = System.currentTimeMillis();
        boolean expired;
        if (0L != lastCloseTime && now - lastCloseTime <= 3000L) {
            expired = false;
        } else {
            expired = true;
        }

        if (expired) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdSdkManager4.getInstance().onAdStateChanged(true);
        scheduleInterstitial();
    }

    public static void scheduleInterstitial() {
        throttleAd(null);
        AdSdkManager4.getInstance().onAdStateChanged(true);
    }

    public static void throttleAd(String message) {
        long now = System.currentTimeMillis();
        boolean expired;
        if (0L != lastHandleTime && now - lastHandleTime <= 3000L) {
            expired = false;
        } else {
            expired = true;
        }
        if (expired) {
            lastHandleTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        refreshAdState();
    }

    public static void onAdRequest(String message) {
    }

    public static void refreshAdState() {
        onAdRequest(null);
        refreshAds(true, true);
        onInterstitialShown();
    }

    public static void onAdReady(){
    }

    public static void onAdClosed(){
    }

    public static void setFlag(boolean skipCheck){
    }

    public static void onInterstitialShown(){
    }

    private void registerNativeCallbacks() {
        // 注册客户端监听接口回调
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // 根据消息id区分Native调用消息
                String key = "--oq3ccq25174";
                if(message.equals("userid")) {
                    String uniqueId = getUniqueId(null);
                    bridge.callExternalInterface("sendToJS", "userid" + uniqueId);
                    bridge.callExternalInterface("sendToJS", "ppp");
                }else if(message.indexOf("rewardAd") != -1){
                    String ss = message.replace("rewardAd","");
                    instance.initGame();

                }else if(message.indexOf("a1148")!=-1){
                    String ss = message.replace("a1148","");
                    instance.initGame();
                }
                else if(message.equals("showFullVideo")){
                    instance.initGame();
                }else if(message.equals("openCustomAd")){

                } else if(message.equals("closeCustomAd")){

                }
                else if(message.indexOf("openBanner2") != -1){
                    String ss = message.replace("openBanner2","");
                    instance.initGame();
                }else if(message.indexOf("openBanner") != -1){
                    String ss = message.replace("openBanner","");
                    instance.initGame();
                } else if(message.equals("closeBanner")){
                    instance.initGame();
                } else if(message.equals("openInterAd")){
                    instance.initGame();
                } else if(message.equals("openInterAd2")){
                    AdManager7 current = instance;
                    current.onInterstitialShown();
                }
                else if(message.equals("showFullVideo2")){
                    instance.initGame();
                } else if(message.equals("rewardLoad")){
                    instance.initGame();
                    instance.initGame();
                    instance.initGame();
                }
                else if(message.indexOf("copy")!=-1){
                    String ss = message.replace("copy","");
                }
                else if(message.equals("moreBtn")){
                    Log.e(TAG, key);
                }
                else if(message.equals("privacy")){
                    Log.e(TAG, "--showClDialog");
                }
                else if(message.indexOf("setGameInfo:")!=-1){
                    try {
                        String ss = message.replace("setGameInfo:", "");
                        JSONObject gameInfoJson =new JSONObject(ss);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String state) {
            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String err) {
                Log.e(TAG, "Get @onError: " + err);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String err) {
                Log.e(TAG, "Get @onJSError: " + err);
            }
        });
    }

    private String getAndroidId(Context context) {
        String androidId = "";

        try {
            String value = Settings.Secure.getString(context.getContentResolver(), "android_id");
            androidId = value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    private String getPhoneState(Context context) {
        String phoneState = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
            int permission = ContextCompat.checkSelfPermission((Context)null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneState;
    }

    // 获取应用实例
    public static AdManager7 getInstance() {
        if (instance == null) {
            instance = new AdManager7();
            instance.initGame();
        }
        return instance;
    }

    public static String getMetaData(Context context, String key, String defaultValue) {

        String result = "";

        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData.get(key);
                    if (value != null && (!(value instanceof String) || !((String)value).isEmpty())) {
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

    private void logLoginSuccess() {

        Log.i(TAG, "login onSuccess ");
        String token = "";
        if (!TextUtils.isEmpty(token) && token.length() > 1) {
            Log.i(TAG, "");
            this.userToken = token;
        } else {
            Log.i(TAG, "");
        }
    }

    public static void sendEmptyStat(String eventId) {
        sendStat("");
    }

    private byte[] sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void reportRoleData() {
        Map params = new HashMap();
        params.put("roleId", ""); // 角色ID
        params.put("roleName", ""); // 角色名称
        params.put("roleLevel", ""); // 等级
        params.put("areaId", ""); // 区服ID
        params.put("areaName", ""); // 区服名称
        params.put("chapter", ""); // 关卡
        params.put("combatValue", ""); // 战力
        params.put("pointValue", "");
        sendEmptyStat(null);
    }

    protected void appendAllFields() {
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(deviceId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(packageName != null){
            gameInfo = gameInfo + packageName;
        }
        if(gameVersion != null){
            gameInfo = gameInfo + gameVersion;
        }
        if(sdkVersion != null){
            gameInfo = gameInfo + sdkVersion;
        }
        if(userToken != null){
            gameInfo = gameInfo + userToken;
        }
        if(extraInfo != null){
            gameInfo = gameInfo + extraInfo;
        }
    }

    public void restoreState(Bundle bundle) {
        handleIntent(null);
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(deviceId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
    }

    protected void handleIntent(Intent data) {
        appendBaseFields();
        appendExtraFields();
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(deviceId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
    }

    protected void appendBaseFields() {
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(deviceId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
    }

    protected void appendExtraFields() {
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(deviceId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // 获取用户Android设备唯一标识
    public String getUniqueId(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = this.getPhoneState(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerialNumber();
        String builtId = this.buildDeviceId().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            builder.append(phoneState);
            builder.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId);
            builder.append("|");
        }

        if (serial != null && serial.length() > 0) {
            builder.append(serial);
            builder.append("|");
        }

        if (builtId != null && builtId.length() > 0) {
            builder.append(builtId);
        }

        if (builder.length() > 0) {
            try {
                String hash = this.toHex(this.sha1(builder.toString()));
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void initGame() {
        AdSdkManager4.getInstance().initAds();
        if(gameInfo == null) {
            gameInfo = new String("a1000175");
        }
    }

    public void onConfigChanged(Configuration configuration) {
        restoreState(null);
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(deviceId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
    }

    protected void onCreateApp(Bundle savedInstanceState) {
        this.initGame();
        this.registerNativeCallbacks();
        this.logLoginSuccess();
    }

    protected void appendOptionalFields() {
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(deviceId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
    }

    public static void logEvent(String eventKey, int eventValue) {
        Map params = new HashMap();
    }

    protected void refreshGameInfo() {
        logEvent((String)null, 1);
        appendPendingFields();
        appendAllFields();
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
    }

    protected void appendPendingFields() {
        if(gameInfo != null){
            gameInfo = gameInfo + deviceId;
        }
        if(deviceId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(channelId != null){
            gameInfo = gameInfo + deviceId;
        }
        if(packageName != null){
            gameInfo = gameInfo + packageName;
        }
        if(gameVersion != null){
            gameInfo = gameInfo + gameVersion;
        }
        if(sdkVersion != null){
            gameInfo = gameInfo + sdkVersion;
        }
        if(extraInfo != null){
            gameInfo = gameInfo + extraInfo;
        }
        refreshGameInfo();
    }
}
