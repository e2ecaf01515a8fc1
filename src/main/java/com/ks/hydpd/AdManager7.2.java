/*
 * Bridges a JavaScript game running in an Egret native player to native code:
 * registerNativeCallbacks installs handlers on the bridge, and the sendToNative handler routes
 * each incoming message string to initGame, onInterstitialShown, a log entry or a reply sent back
 * through sendToJS. The handlers call through the static instance, which getInstance creates and
 * initialises once, so it must exist before messages arrive. Helpers read the Android ID and
 * manifest meta-data, and sha1 with toHex turns text into an uppercase hex digest.
 */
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

    /**
     * Shared object that the bridge handlers call through; it stays null until getInstance runs,
     * so handlers must not fire before then.
     */
    public static AdManager7 instance;

    private static long lastCloseTime = 0;

    /**
     * Masks each byte with 255 to get its unsigned value, so byte -1 becomes 255 and "ff", and
     * pads single digits, so 10 becomes "0a". The output is always twice the input length,
     * uppercased, e.g. a 20-byte SHA-1 digest gives 40 characters.
     */
    private String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static void logFeedAd(){
        Log.i(TAG, "展示feed广告---->");
    }

    // Timestamp followed by five random digits

    public static void refreshAdState() {
        onAdRequest(null);
        refreshAds(true, true);
        onInterstitialShown();
    }

    private void registerNativeCallbacks() {
        // 注册客户端监听接口回调
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // 根据消息id区分Native调用消息
                String key = "--oq3ccq25174";
                // Exact match only: the reply is "userid" followed directly by the id, then a
                // separate "ppp" message.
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
                    instance.onInterstitialShown();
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
        // Engine and script errors are only logged; no recovery or reply to the game follows.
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

    /**
     * Reads the "android_id" secure setting; if the lookup throws, the exception is printed and
     * the initial empty string is returned.
     */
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
        // Lazily creates the shared instance and runs initGame on it once; later calls return the
        // same object without initialising it again.
        if (instance == null) {
            instance = new AdManager7();
            instance.initGame();
        }
        return instance;
    }

    public static String getMetaData(Context context, String key, String defaultValue) {

        String result = "";

        // A null context or empty key skips the lookup and returns the empty result.
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // Any non-null value other than an empty String replaces the default, and
                    // non-string values are converted, so an Integer 5 becomes "5"; a missing key
                    // or an empty string keeps defaultValue.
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
        // The token is stored only when it has at least two characters; otherwise the method just
        // logs.
        if (!TextUtils.isEmpty(token) && token.length() > 1) {
            Log.i(TAG, "");
            this.userToken = token;
        } else {
            Log.i(TAG, "");
        }
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes of text; any exception, including a null
     * argument, yields a zero-length array instead of propagating.
     */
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

    // 获取用户Android设备唯一标识

    public void onConfigChanged(Configuration configuration) {
        // restoreState runs first so that the appends below act on the restored fields. Each
        // non-null check appends deviceId, so with gameInfo "g", deviceId "d" and a non-null
        // channelId the result is "gddd".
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

}
