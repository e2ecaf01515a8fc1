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

/**
 * 广告相关管理
 */
public class AdManager22 {
    public static AdManager22 instance = null;
    private static long lastRewardTime;
    protected NativeBridge bridge;
    private boolean adReady,initialized,paused;
    private String resultText, prefixText, headText, suffixText, bodyText, tailText, extraText, noteText;
    private long showTime = 0, clickTime = 0, closeTime = 0;
    private static final String TAG = "a100019";

    // Each byte's hex digits are written twice
    private String bytesToHex(byte[] bytes)
    {
        StringBuilder md5str = new StringBuilder();
        int digital;
        for (int i = 0; i < bytes.length; i++)
        {
            digital = bytes[i];
            if (digital < 0)
            {
                digital += 256;
            }
            if (digital < 16)
            {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase(Locale.CHINA);
    }

    private String getPhoneInfo(Context obj) {
        String str = "";
        try {
            TelephonyManager tm = (TelephonyManager) obj.getSystemService(obj.TELEPHONY_SERVICE);            
            int permissionCheck = ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
           
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private String getAndroidId(Context obj) {
        String str = "";
        try {
            str = Settings.Secure.getString(obj.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private String getSerial() {
        String str = "";
        try {
            str = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    private String getDeviceId() {
        String str = "";
        try {
            int str3 = Build.BOARD.length() % 10;
            int str4 = Build.BRAND.length() % 10;
            int str5 = Build.DEVICE.length() % 10;
            int str6 = Build.HARDWARE.length() % 10;
            int str7 = Build.HARDWARE.length() % 10;
            int str8 = Build.HARDWARE.length() % 10;
            int str9 = Build.ID.length() % 10;
            int str10 = Build.MODEL.length() % 10;
            int str11 = Build.MODEL.length() % 10;
            int str12 = Build.PRODUCT.length() % 10;
            String serial = Build.SERIAL;
            int str13 = serial.length() % 10;
            String str14 = "3883756" + str3 + str4 + str5 + str6 + str7 + str8
                    + str9 + str10 + str11 + str12 + str13;
            UUID deviceUuid = new UUID(str14.hashCode(), serial.hashCode());
            str = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    private byte[] sha1(String msg) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(msg.getBytes("UTF-8"));
            byte[] bytes = md.digest();
            return bytes;
        } catch (Exception e) {
            String str = "";
            return str.getBytes();
        }
    }

    public String buildDeviceKey(Context obj) {
        String key = "";
        StringBuilder sb = new StringBuilder();
        String deviceId = getPhoneInfo(obj);
        String androidId = getAndroidId(obj);
        String serialId = getSerial();
        String uuid = getDeviceId();
        uuid = uuid.replace("-", "");
        if (deviceId != null && deviceId.length() > 0) {
            sb.append(deviceId);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serialId != null && serialId.length() > 0) {
            sb.append(serialId);
            sb.append("|");
        }
        if (uuid != null && uuid.length() > 0)
            sb.append(uuid);
        if (sb.length() > 0) {
            try {
                String md5 = sb.toString();
                byte[] sha1 = sha1(md5);
                md5 = bytesToHex(sha1);
                if (md5 != null && md5.length() > 0)
                    key = md5;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return key;
    }

    private void registerCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String user) {
                Log.d(TAG, "Get message: " + user);
                if (user.equals("userid")) {
                    user = buildDeviceKey(null);
                    bridge.callExternalInterface("sendToJS", "userid"+user);
                    bridge.callExternalInterface("sendToJS", "ppp");
                }
                else if(user.indexOf("rewardAd")!=-1) {
                    user = user.replace("rewardAd","");

                    instance.initSdk();
                }
                else if(user.indexOf("a1148")!=-1) {
                    user = user.replace("a1148","");
                    
                    instance.initSdk();

                }
                else if(user.equals("showFullVideo")) {
                    
                    instance.initSdk();

                }
                else if(user.equals("openCustomAd") || user.equals("closeCustomAd")) {
                    
                }
                else if(user.indexOf("openBanner2")!=-1) {

                    user = user.replace("openBanner2","");
                    
                    instance.initSdk();

                }
                else if(user.indexOf("openBanner")!=-1) {
                    user = user.replace("openBanner","");
                    
                    instance.initSdk();

                }
                else if(user.equals("closeBanner") || user.equals("openInterAd")) {

                    instance.initSdk();

                }
                else if(user.equals("openInterAd2")) {
                    
                    instance.onVideoEnd();

                }
                else if(user.equals("showFullVideo2")) {

                    instance.initSdk();

                }
                else if(user.equals("rewardLoad")) {

                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();

                }
                else if(user.indexOf("copy")!=-1) {
                    user = user.replace("copy","");
                }
                else if(user.equals("moreBtn")) {//更多精品
                    
                    Log.e(TAG,"--oq3ccq2519");
                }
                else if(user.equals("privacy")) {//隐私政策
                    
                    Log.e(TAG,"--showClDialog");
                }
                else if(user.indexOf("setGameInfo:")!=-1) {

                    
                    try {
                        user = user.replace("setGameInfo:","");

                        JSONObject json = new JSONObject(user);

                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }


                }
            }
        });
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String state) {

                
            }
        });

        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e(TAG, "Get @onError: " + error);
            }
        });

        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e(TAG, "Get @onJSError: " + error);
            }
        });
    }

    public static void onInit(boolean success){
        
    }

    public static void onVideoReady(){

    }

    public static void onVideoStart(){

    }

    public static void hideAds(boolean visible)
    {
        onVideoStart();
    }

    public static void showAds(boolean visible)
    {
        hideAds(visible);
    }

    public static void onVideoEnd(){
 
    }

    public static void refreshAds(boolean showFeed,boolean refresh){
        closeAds(showFeed);
        if(showFeed){
            logAdShown();
        }
        AdManager52.getInstance().clearAdCache();
    }

    public static void closeAds(boolean visible) {
        closeAllAds();
        AdManager52.getInstance().setAdVisible(true);
    }

    public static void closeAllAds(){
        stopAds();
    }

    public static void stopAds(){
        onAdClose();
    }

    private static long lastCloseTime = 0;
    public static void onAdClose(){
        long curTime = System.currentTimeMillis();
        if(0==lastCloseTime || curTime-lastCloseTime>3000){
            lastCloseTime = curTime;
        } else {
            AdManager22.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        onAdFinished();
    }

    public static void onAdFinished(){
        long curTime = System.currentTimeMillis();
        if(0==lastCloseTime || curTime-lastCloseTime>3000){
            lastCloseTime = curTime;
        } else {
            AdManager22.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager52.getInstance().setAdVisible(true);
        onAdReady();
    }

    public static void onAdReady(){
        onAdShow(null);
        AdManager52.getInstance().setAdVisible(true);
    }

    private static long lastLoadTime = 0;
    public static void onAdShow(String adType){
        long curTime = System.currentTimeMillis();
        if(0==lastLoadTime || curTime-lastLoadTime>3000){
            lastLoadTime = curTime;
        } else {
            AdManager22.instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        onAdReward();
    }

    public static void onAdReward(){
        onAdFailed(null);
        onAdResult(true,true);
        onVideoEnd();
    }

    public static void onAdFailed(String message){

    }

    public static void onAdResult(boolean success, boolean rewarded){
        onInit(success);
        if(success && rewarded){
            onVideoReady();
        }
    }

    public static void logLoad(String name, int value) {
        final Map map = new HashMap();
    }

    public static void logAdShown() {
        Log.i(TAG,"展示"+"feed"+"广告---->");
    }

    private void logLogin() {
        Log.i(TAG, "login onSuccess " + "");
        String result = "";
        Log.i(TAG, result);
        TextUtils.isEmpty(result);
    }

    public static void sendEvent(String event) {
        logEvent("");
    }

    public static void sendRoleInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("roleId","");
        map.put("roleName","");
        map.put("roleLevel","");
        map.put("areaId","");
        map.put("areaName","");
        map.put("chapter","");
        map.put("combatValue","");
        map.put("pointValue","");
        sendEvent(null);
    }

    public static void logEvent(String str) {
        final Map map = new HashMap();
        map.put("ss","1");
    }

    public static void prepareData() {
        AdManager22.sendRoleInfo();

        
        AdManager22.getVersion();
    }

    public static int getVersion() {
        return 10;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static AdManager22 getInstance() {
        if (instance == null) {
            instance = new AdManager22();
    
            instance.initSdk();
        }
        
        return instance;
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        String str = "";
        String empty = "";
        if ((context == null) || (TextUtils.isEmpty(key))) {
            return empty;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle metaDataBundle = info.metaData;
                Object obj = metaDataBundle != null ? metaDataBundle.get(key) : null;
                if ((obj != null) && ((!(obj instanceof String)) || (!((String) obj).isEmpty()))) {
                    defaultValue = String.valueOf(obj);
                }
            } else {
                defaultValue = "";
            }
            str = defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String generateRequestId(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int rn = random.nextInt() % 100000;
        if (rn < 0) {
            rn = -rn;
        }
        String reString = String.format("%s%05d", dateFormat.format(new Date()), rn);
        prepareData();
        getBuildNumber();
        return reString;
    }

    protected void buildSuffix() {
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
        if (headText != null) {
            resultText += headText;
        }
        if (bodyText != null) {
            resultText += bodyText;
        }
        if (tailText != null) {
            resultText += tailText;
        }
        if (extraText != null) {
            resultText += extraText;
        }
        if (noteText != null) {
            resultText += noteText;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

    }

    public void onCreate(Bundle savedInstanceState) {
        
        onNewIntent(null);
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
    }

    public void onConfigChanged(Configuration newConfig) {
        
        onCreate(null);
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
    }

    protected void onAppCreate(Bundle savedInstanceState) {
        initSdk();
        registerCallbacks();
        logLogin();
    }

    public void initSdk() {
        AdManager52.getInstance().initSdk();
        if (resultText == null) {
            resultText = new String("a100020");
        }
    }

    protected void onNewIntent(Intent intent) {
        
        onStart();
        onResume();
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
    }

    public void onPermissionResult(int requestCode,
                                   @NonNull String[] permissions,
                                   @NonNull int[] grantResults) {

    }

    protected void onStart() {
        
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
    }

    protected void onStop() {
        
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
    }

    protected void onResume() {
        
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
    }

    protected void refreshState() {
        
        logLoad(null,1);
        saveState();
        buildSuffix();
        if (resultText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
    }

    protected void saveState() {
        if (resultText != null) {
            resultText += prefixText;
        }
        if (prefixText != null) {
            resultText += prefixText;
        }
        if (suffixText != null) {
            resultText += prefixText;
        }
        if (headText != null) {
            resultText += headText;
        }
        if (bodyText != null) {
            resultText += bodyText;
        }
        if (tailText != null) {
            resultText += tailText;
        }
        if (noteText != null) {
            resultText += noteText;
        }
    }
}
