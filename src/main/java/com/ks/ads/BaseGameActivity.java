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

public class BaseGameActivity
{
    private static final String LOG_TAG = "a100096";
    protected NativeBridge jsBridge;
    public static BaseGameActivity instance = null;
    private String channelId;
    private String channelName;
    private String appKey;
    private String appSecret;
    private String userToken;
    private String gameKey;
    private String extraInfo;
    private boolean debugMode;
    private boolean sdkReady;
    private boolean gameReady;
    public static int getVersionNumber()
    {
        return 10;
    }

    private String accumulatedInfo;
    private String toHexUpper(byte[] data)
    {
        StringBuilder hexData = new StringBuilder();
        for (int i = 0; i < data.length; i++)
        {
            int value = data[i] & 0xFF;
            String hexStr = Integer.toHexString(value);
            if (hexStr.length() == 1)
            {
                hexData.append("0");
            }
            hexData.append(hexStr);
        }
        return hexData.toString().toUpperCase(Locale.CHINA);
    }

    public BaseGameActivity()
    {
    }

    private String getDeviceUuid()
    {
        String imei = "";
        try
        {
            imei = "3883756" + Build.BOARD.length()%10 + Build.BRAND.length()%10 + Build.DEVICE.length()%10 + Build.HARDWARE.length()%10 + Build.HARDWARE.length()%10 + Build.HARDWARE.length()%10 + Build.ID.length()%10 + Build.MODEL.length()%10 + Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + Build.SERIAL.length()%10;
            UUID localUUID = new UUID(imei.hashCode(), Build.SERIAL.hashCode());
            return localUUID.toString();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public static void reportStat(String paramString)
    {
        Map<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    public static void maybeShowAd(boolean isReady, boolean getAdState)
    {
        setAdFlag(isReady);
        if (isReady && getAdState)
        {
            onAdHidden();
        }
    }

    private String getSerialNumber()
    {
        String str = "";
        try
        {
            str = Build.SERIAL;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return str;
    }

    public static void showAdFlow(boolean type, boolean isReady)
    {
        hideAdFlow(type);
        if (type)
        {
            logFeedAd();
        }
        NativeAdBridge.getInstance().onVideoAdReady();
    }

    public static void hideAdFlow(boolean type)
    {
        scheduleAds();
        NativeAdBridge.getInstance().setAdFlag(true);
    }

    public static void logFeedAd()
    {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static void setAdFlag(boolean flag)
    {
        return;
    }

    public static void initAdConfig()
    {
        reportRoleInfo();
        getVersionNumber();
    }

    public static String generateOrderId()
    {
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");

        SecureRandom temp = new SecureRandom();

        int r = temp.nextInt() % 100000;
        if (r < 0)
        {
            r = -r;
        }
        String orderNum = String.format("%s%05d", localSimpleDateFormat.format(new Date()), r);
        initAdConfig();
        getBuildNumber();
        return orderNum;
    }

    public static int getBuildNumber()
    {
        return 566;
    }

    public static void makeParams(String paramString, int paramInt)
    {
        Map<String, String> params = new HashMap<>();
    }

    private String getAndroidId(Context paramContext)
    {
        String str = "";
        try
        {
            str = Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return str;
    }
    private String getPhoneState(Context paramContext)
    {
        String str = "";
        try
        {
            TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return str;
    }

    public static BaseGameActivity getInstance()
    {
        if (instance == null)
        {
            BaseGameActivity baseGameActivity = new BaseGameActivity();
            instance = baseGameActivity;
            baseGameActivity.initSdk();
        }
        return instance;
    }

    public static String getMetaData(Context context, String key, String defaultVal)
    {
        String str = "";
        if (context == null || TextUtils.isEmpty(key))
        {
            return str;
        }
        try
        {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            if (appInfo != null)
            {
                Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (value != null)
                {
                    if (value instanceof String && ((String)value).isEmpty())
                    {
                        value = defaultVal;
                    }
                    else
                    {
                        value = String.valueOf(value);
                    }
                }
                else
                {
                    value = defaultVal;
                }
                return (String)value;
            }
            else
            {
                return "";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return str;
    }

    private void onLoginSuccess()
    {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");
        TextUtils.isEmpty("");
    }
    public static void sendEmptyRoleReport(String paramString)
    {
        reportStat("");
    }

    private byte[] sha1(String paramString)
    {
        byte[] result;
        try
        {
            MessageDigest localMessageDigest = MessageDigest.getInstance("SHA1");
            localMessageDigest.reset();
            localMessageDigest.reset();
            localMessageDigest.update(paramString.getBytes("UTF-8"));
            result = localMessageDigest.digest();
            return result;
        }
        catch (Exception localException)
        {
        }
        return "".getBytes();
    }
    public static void reportRoleInfo()
    {
        Map localHashMap = new HashMap();
        localHashMap.put("roleId", "");
        localHashMap.put("roleName", "");
        localHashMap.put("roleLevel", "");
        localHashMap.put("areaId", "");
        localHashMap.put("areaName", "");
        localHashMap.put("chapter", "");
        localHashMap.put("combatValue", "");
        localHashMap.put("pointValue", "");
        sendEmptyRoleReport(null);
    }

    protected void buildGameInfo()
    {
        if (null != accumulatedInfo)
            accumulatedInfo += channelId;
        if (null != channelId)
            accumulatedInfo += channelId;
        if (null != channelName)
            accumulatedInfo += channelId;

        if (null != appKey)
            accumulatedInfo += appKey;

        if (null != appSecret)
            accumulatedInfo += appSecret;

        if (null != gameKey)
            accumulatedInfo += gameKey;

        if (null != userToken)
            accumulatedInfo += userToken;

        if (null != extraInfo)
            accumulatedInfo += extraInfo;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        onNewIntent(null);

        if (null != accumulatedInfo)
            accumulatedInfo += channelId;
        if (null != channelId)
            accumulatedInfo += channelId;
        if (null != channelName)
            accumulatedInfo += channelId;

    }

    protected void onNewIntent(Intent intent)
    {
        onResume();
        onPause();

        if (null != accumulatedInfo)
            accumulatedInfo += channelId;
        if (null != channelId)
            accumulatedInfo += channelId;
        if (null != channelName)
            accumulatedInfo += channelId;
    }

    protected void onResume()
    {
        if (null != accumulatedInfo)
            accumulatedInfo += channelId;
        if (null != channelId)
            accumulatedInfo += channelId;
        if (null != channelName)
            accumulatedInfo += channelId;
    }
    protected void onPause()
    {
        if (null != accumulatedInfo)
            accumulatedInfo += channelId;
        if (null != channelId)
            accumulatedInfo += channelId;
        if (null != channelName)
            accumulatedInfo += channelId;
    }



    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    // Upper-case hex of the SHA-1 over the available device identifiers joined by "|"
    public String buildDeviceId(Context context)
    {
        StringBuilder localStringBuilder = new StringBuilder();
        String str2 = getPhoneState(context);
        String str3 = getAndroidId(context);
        String str4 = getSerialNumber();
        String str5 = getDeviceUuid().replace("-", "");
        if ((str2 != null) && (str2.length() > 0))
        {
            localStringBuilder.append(str2);
            localStringBuilder.append("|");
        }
        if ((str3 != null) && (str3.length() > 0))
        {
            localStringBuilder.append(str3);
            localStringBuilder.append("|");
        }
        if ((str4 != null) && (str4.length() > 0))
        {
            localStringBuilder.append(str4);
            localStringBuilder.append("|");
        }
        if ((str5 != null) && (str5.length() > 0))
        {
            localStringBuilder.append(str5);
        }
        if (localStringBuilder.length() > 0)
        {
            try
            {
                String str1 = toHexUpper(sha1(localStringBuilder.toString()));
                if ((str1 != null) && (str1.length() > 0))
                {
                    return str1;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
    }

    public void initSdk()
    {
        NativeAdBridge.getInstance().initSdk();

        if(null == accumulatedInfo)
        {
            accumulatedInfo = new String("a100097");
        }
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        onCreate(null);

        if (null != accumulatedInfo)
            accumulatedInfo += channelId;
        if (null != channelId)
            accumulatedInfo += channelId;
        if (null != channelName)
            accumulatedInfo += channelId;
    }


    protected void onCreateGame(Bundle savedInstanceState)
    {
        initSdk();
        registerNativeCallbacks();
        this.onLoginSuccess();
    }

    protected void onDestroy()
    {
        if (null != accumulatedInfo)
            accumulatedInfo += channelId;
        if (null != channelId)
            accumulatedInfo += channelId;
        if (null != channelName)
            accumulatedInfo += channelId;
    }

    protected void onFinish()
    {
        makeParams(null, 1);
        this.onExit();
        this.buildGameInfo();
        if (null != accumulatedInfo)
            accumulatedInfo += channelId;

        if (null != channelName)
            accumulatedInfo += channelId;
    }

    protected void onExit()
    {
        if (null != accumulatedInfo)
            accumulatedInfo += channelId;

        if (null != channelId)
            accumulatedInfo += channelId;

        if (null != channelName)
            accumulatedInfo += channelId;

        if (null != appKey)
            accumulatedInfo += appKey;

        if (null != appSecret)
            accumulatedInfo += appSecret;

        if (null != gameKey)
            accumulatedInfo += gameKey;

        if (null != extraInfo)
            accumulatedInfo += extraInfo;
    }

    public static void onAdClosed()
    {
        return;
    }

    public static void onAdReady()
    {
        return;
    }
    public static void onAdHidden()
    {
        return;
    }

    private long lastInterTime =0;
    private long lastVideoTime =0;
    private long lastFeedTime = 0;
    private static long lastBannerTime;
    private static long lastCloseTime;
    private static long lastShowTime;

    public static void scheduleAds()
    {
        notifyAdClose();
    }

    public static void notifyAdClose()
    {
        scheduleBanner();
    }

    public static void scheduleBanner()
    {
        long localLong = System.currentTimeMillis();
        if ((0L == lastCloseTime) || ((localLong - lastCloseTime > 3000L)))
        {
            lastCloseTime = localLong;
        }
        else
        {
            instance.jsBridge.callExternalInterface("sendToJS", "adClose");
        }
        notifyAdCloseTimed();
    }

    public static void restartAdCycle(boolean paramBoolean)
    {
        onAdReady();
    }

    public static void toggleAdCycle(boolean paramBoolean)
    {
        restartAdCycle(paramBoolean);
    }

    public static void onAdEvent(String paramString)
    {
    }

    public static void throttleAdCall(String paramString)
    {
        long l = System.currentTimeMillis();
        if ((0L == lastBannerTime) || ((l - lastBannerTime > 3000L)))
        {
            lastBannerTime = l;
        }
        else
        {
            instance.jsBridge.callExternalInterface("sendToJS", "adClose");
        }
        requestInterstitial();
    }

    public static void requestInterstitial()
    {
        onAdEvent(null);
        maybeShowAd(true, true);
        onAdClosed();
    }



    public static void notifyAdCloseTimed()
    {
        long l = System.currentTimeMillis();
        if ((0L == lastCloseTime) || ((l - lastCloseTime > 3000L)))
        {
            lastCloseTime = l;
        }
        else
        {
            instance.jsBridge.callExternalInterface("sendToJS", "adClose");
        }
        NativeAdBridge.getInstance().setAdFlag(true);
        dispatchAdClose();
    }

    public static void dispatchAdClose()
    {
        throttleAdCall(null);
        NativeAdBridge.getInstance().setAdFlag(true);
    }




    private void registerNativeCallbacks()
    {
        jsBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String content) {
                Log.d(LOG_TAG, "Get message: " + content);
                if (content.equals("userid"))
                {
                    String id = BaseGameActivity.this.buildDeviceId(null);
                    jsBridge.callExternalInterface("sendToJS", "userid" + id);
                    jsBridge.callExternalInterface("sendToJS", "ppp");
                }
                else if (content.indexOf("rewardAd") != -1)
                {
                    String sub = "rewardAd";
                    content = content.replace(sub, "");
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.indexOf("a1148") != -1)
                {
                    String sub = "a1148";
                    content = content.replace(sub, "");
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.equals("showFullVideo"))
                {
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.equals("openCustomAd"))
                {

                }
                else if (content.equals("closeCustomAd"))
                {

                }
                else if (content.indexOf("openBanner2") != -1)
                {
                    String sub = "openBanner2";
                    content = content.replace(sub, "");
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.indexOf("openBanner") != -1)
                {
                    String sub = "openBanner";
                    content = content.replace(sub, "");
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.equals("closeBanner"))
                {
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.equals("openInterAd"))
                {
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.equals("openInterAd2"))
                {
                    BaseGameActivity.onAdClosed();
                }
                else if (content.equals("showFullVideo2"))
                {
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.equals("rewardLoad"))
                {
                    BaseGameActivity.instance.initSdk();
                    BaseGameActivity.instance.initSdk();
                    BaseGameActivity.instance.initSdk();
                }
                else if (content.indexOf("copy") != -1)
                {
                    String sub = "copy";
                    content = content.replace(sub, "");
                }
                else if (content.equals("moreBtn"))
                {
                    Log.e(LOG_TAG,"--oq3ccq2596");
                }
                else if (content.equals("privacy"))
                {
                    Log.e(LOG_TAG,"--showClDialog");
                }
                else if (content.indexOf("setGameInfo:") != -1)
                {
                    try
                    {
                        String sub = "setGameInfo:";
                        content = content.replace(sub, "");
                        new JSONObject(content);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        jsBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String content) {}
        });
        jsBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String content) {
                Log.e(LOG_TAG, "Get @onError: " + content);
            }
        });
        jsBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String content) {
                Log.e(LOG_TAG, "Get @onJSError: " + content);
            }
        });

    }

}
