/*
 * Bridges an Egret native player to a game launcher for ad messages, and builds a hashed device
 * user id. Text from JS on the "sendToNative" interface is dispatched by its content. A "userid"
 * request joins device identifiers, hashes them with SHA-1 and sends the uppercase hex back on
 * "sendToJS". The ad display path is a chain of static calls (showAllAds, showBannerAd,
 * scheduleAd, the cooldown checks, showFullVideoAd) that read and update static timestamps to
 * decide when to send "adClose" to JS. A lazily created static instance holds the bridge, so
 * static methods that use instance.bridge need that instance and its bridge set first.
 */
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

public class AdManager17 {

    /**
     * Both registerNativeCallbacks and the cooldown checks dereference this, so it must be
     * assigned before either runs.
     */
    protected NativeBridge bridge;
    private static final String LOG_TAG = "a1000114";
    private static long lastLoadTime;
    /**
     * Lazily created by getInstance; public so the static handlers and cooldown chain can reach
     * the bridge and instance methods directly.
     */
    public static AdManager17 instance;
    private String baseInfo;
    private String extraInfo;
    private String deviceInfo;
    private String sdkInfo;
    private String configInfo;
    /**
     * Accumulator string: init gives it fixed text when null, and the lifecycle and append methods
     * keep concatenating the other info fields onto it.
     */
    private String message;
    private boolean debugMode;
    private String channelInfo;
    private String sessionInfo;
    private long startTime = 0;
    private long lastCheckTime = 0;
    private long lastRequestTime = 0;
    /**
     * Epoch-millisecond timestamps for the cooldown checks; 0 means nothing has been recorded yet,
     * which always lets the first check record the current time.
     */
    private static long lastRewardTime;
    private static long lastCloseTime;
    private boolean initialized;
    private boolean rewardLoaded;
    public AdManager17() {
    }
    
    /**
     * Each byte becomes two hex digits: a negative byte gets 256 added, so -1 becomes 255 and then
     * "ff"; values below 16 get a leading zero, so 10 becomes "0a". A 20-byte SHA-1 digest gives
     * 40 characters, and an empty array gives "".
     */
    private String bytesToHex(byte[] bytes) {  
        StringBuilder builder = new StringBuilder();  
        //把数组每一字节换成16进制（每字节写两遍）连成字符串  
        int digital;  
        for (int i = 0; i < bytes.length; i++) {  
            digital = bytes[i];  
            if (digital < 0) {  
                digital += 256;  
            }  
            if (digital < 16) {  
                builder.append("0");  
            }  
            builder.append(Integer.toHexString(digital));  
        }  
        // A fixed locale keeps the uppercase step from depending on the device's default locale.
        return builder.toString().toUpperCase(Locale.CHINA);  
    }  
    
    public static int getVersion() {
        return 10;
    }
    
    /**
     * The result depends only on build properties, so it is the same on every call on a given
     * build; it is "" if reading them throws.
     */
    private String getDeviceUuid() {
        String uuid = "";
        try {
            // Only the last decimal digit of each property's length is used, so a BOARD value of
            // length 17 contributes 7.
            int boardDigit = Build.BOARD.length() % 10;
            int brandDigit = Build.BRAND.length() % 10;
            int deviceDigit = Build.DEVICE.length() % 10;
            int hardwareDigit = Build.HARDWARE.length() % 10;
            int hardwareDigit2 = Build.HARDWARE.length() % 10;
            int hardwareDigit3 = Build.HARDWARE.length() % 10;
            int idDigit = Build.ID.length() % 10;
            int modelDigit = Build.MODEL.length() % 10;
            int modelDigit2 = Build.MODEL.length() % 10;
            int productDigit = Build.PRODUCT.length() % 10;
            int serialDigit = Build.SERIAL.length() % 10;

            // The fixed prefix is followed by eleven single digits, some properties counted more
            // than once, giving a string of fixed length for any device.
            String seed = "3883756" + boardDigit + brandDigit + deviceDigit + hardwareDigit + hardwareDigit2 + hardwareDigit3 + idDigit + modelDigit + modelDigit2 + productDigit + serialDigit;
            // The int hash codes are sign-extended to long, so a negative seed hash fills the high
            // 32 bits of the most significant half with ones.
            UUID deviceUuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            uuid = deviceUuid.toString();           
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    public static void trackEvent(String variant) {
        {
            Map<String, Object> variables = new HashMap<>();
            variables.put("ss", "1");
        } 
    }

    /**
     * applyAdFlag runs on every call; clearPendingAds runs only when both flags are true.
     */
    public static void refreshAds(boolean currentEnabled, boolean canRequest) {
        applyAdFlag(currentEnabled);
        if (currentEnabled) {
            if (canRequest) {
                clearPendingAds();
            }
        }
    } 
    
    public static void prepareAd(boolean nowTime) {
        resetAdState();
    }

    public static void requestAd(boolean flag) {
        prepareAd(flag);
    }
    
    /**
     * Returns "" instead of propagating if reading Build.SERIAL throws.
     */
    private String getSerialNumber() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }
    
    public static void logFeedAdShown() {
            Log.i(LOG_TAG, "展示feed广告---->");
    }
    
    public static void initRoleInfo() {
        reportRoleInfo();
        getVersion();       
    }
    
    /**
     * Builds a 22-character id: 17 timestamp digits plus 5 random digits. The pattern uses hh, the
     * 12-hour clock, so morning and evening times share hour digits.
     */
    public static String generateRequestId() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // The remainder of a random int lies between -99999 and 99999. Negating it below keeps it
        // in 0 to 99999, and %05d pads it, so -42 is written as 00042.
        int randomInt = new SecureRandom().nextInt() % 100000;
        if (randomInt < 0) {
            randomInt = -randomInt;
        }
        String requestId = String.format("%s%05d", simpleDateFormat.format(new Date()), randomInt);
        
        // Runs role reporting before returning; neither call changes the id already built.
        initRoleInfo();
        getBuildNumber();
        
        return requestId;
    }
    
    public static int getBuildNumber() {
        return 566;
    }
    
    public static void applyAdFlag(boolean currentEnabled) {   
                 
    }
    
    /**
     * Installs four handlers on the bridge; it must run after the bridge is set, which onAppInit
     * does after init.
     */
    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                    Log.d(LOG_TAG, "Get message: " + message);
                        
                    // Exact matches are tested before the substring branches, so "userid" is
                    // answered here and never reaches the indexOf tests below.
                    if (message.equals("userid")) {
                        // With a null context, the phone and Android ID lookups throw inside their
                        // own try blocks and yield "", so the id comes only from the serial and
                        // the derived UUID.
                        String userid = buildUserId(null);
                        // The hash is appended directly after "userid" with no separator, and a
                        // second "ppp" message follows on the same interface.
                        bridge.callExternalInterface("sendToJS", "userid" + userid);
                        bridge.callExternalInterface("sendToJS", "ppp");
                        return;
                    }
                    else if (message.indexOf("rewardAd") != -1) {
                        message.replace("rewardAd", ""); 
                        
                    }
                    else if (message.indexOf("a1148") != -1) {
                        message.replace("a1148", "");    
                    }
                    else if (message.equals("showFullVideo")) {                                                
                    }
                    else if (message.equals("openCustomAd")) {
                        return;
                    }
                    else if (message.equals("closeCustomAd")) {
                        return;
                    }
                    else if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", ""); 
                    }
                    else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", ""); 
                    }
                    else if (message.equals("closeBanner") ) {
                    }
                    else if (message.equals("openInterAd")) {
                    }
                    else if (message.equals("openInterAd2")) {
                        instance.showInterAd();
                        return;
                    }
                    else if (message.equals("showFullVideo2")) {
                    }
                    else if (message.equals("rewardLoad")) {
                        // Together with the call after the chain, a "rewardLoad" message runs init
                        // three times.
                        instance.init();
                        instance.init();
                    } 
                    else if (message.indexOf("copy") != -1) {
                        message = message.replace("copy", "");
                        return;
                    }
                    else if (message.equals("moreBtn")) {
                        Log.e(LOG_TAG, "--oq3ccq25114");
                        return;
                    } 
                    else if (message.equals("privacy")) {
                        Log.e(LOG_TAG, "--showClDialog");
                        return;
                    } 
                    else if (message.indexOf("setGameInfo:") != -1) {
                        message = message.replace("setGameInfo:", "");
                        try  {
                             new JSONObject(message);  
                        }  
                        catch (JSONException e) {  
                            e.printStackTrace(); 
                        } 
                        return;
                    }
                    else {
                        return;
                    }
                    // Reached only by the branches that do not return: rewardAd, a1148,
                    // showFullVideo, openBanner2, openBanner, closeBanner, openInterAd,
                    // showFullVideo2 and rewardLoad.
                    instance.init();
                }
            }
        );

        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {

                }
            }
        );
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                    Log.e(LOG_TAG, "Get @onError: " + message);
                }
            }
        );

        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                    Log.e(LOG_TAG, "Get @onJSError: " + message);
                }
            }
        );
    }

    public static void clearPendingAds() {

    }

    public static void resetAdState() {

    }
    
    public static void showInterAd() {   
            
    }
    
    /**
     * canRequest is not read; the whole cooldown chain runs inside showBannerAd before the feed
     * log and the launcher's onAdReady.
     */
    public static void showAllAds(boolean currentEnabled, boolean canRequest) {
        showBannerAd(currentEnabled);
        if (currentEnabled) { 
            logFeedAdShown();
        } 
        
        GameLauncher.getInstance().onAdReady(); 
                          
    }
    
    /**
     * The full scheduling and cooldown chain completes before the launcher's ad flag is set.
     */
    public static void showBannerAd(boolean currentEnabled) {
        scheduleAd();
        
        GameLauncher.getInstance().applyAdFlag(true);
        
    }
    
    public static void scheduleAd() {
        scheduleAdNow();
    }
    
    public static void scheduleAdNow() {
        checkAdCooldown();
    }
    
    /**
     * If a close was recorded within the last 3000 ms, this sends "adClose" and leaves the
     * timestamp unchanged; otherwise it records now. With calls at t=1000, 3500 and 4500 and a
     * starting value of 0, the first call records 1000, the second sends adClose because 2500 ≤
     * 3000, and the third records 4500 because 3500 exceeds the window.
     */
    public static void checkAdCooldown() {
        long currentime = System.currentTimeMillis();
        boolean bNeedClose = false;
        if (0 != lastCloseTime && (currentime - lastCloseTime) <= 3*1000) {
            bNeedClose = true;
        } 
        else {
            bNeedClose = false;
        }
        if (bNeedClose) {
                instance.bridge.callExternalInterface("sendToJS", "adClose");
        } 
        else {
            lastCloseTime = currentime;
        }
        // The next check tests the same field. When this one has just stored the current time, the
        // difference there is about 0, so that check sends "adClose".
        checkAdCooldownAndRefresh();
    }
    
    public static void checkAdCooldownAndRefresh() {
        long currentime = System.currentTimeMillis();
        boolean bNeedClose = false;
        if (0 != lastCloseTime && (currentime - lastCloseTime) <= 3*1000) {
            bNeedClose = true;
        } 
        else {
            bNeedClose = false;
        }
        if (bNeedClose) {
                instance.bridge.callExternalInterface("sendToJS", "adClose");
        } 
        else {
            lastCloseTime = currentime;
        }
        GameLauncher.getInstance().applyAdFlag(true);
        refreshRewardAd();
    }
    
    public static void refreshRewardAd() { 
        checkRewardCooldown(null);
        GameLauncher.getInstance().applyAdFlag(true);  
    }
    
    /**
     * Same three-second test as the close checks, but on lastRewardTime; adSource is not read.
     */
    public static void checkRewardCooldown(String adSource) {
        long currentime = System.currentTimeMillis();
        boolean bNeedClose = false;
        if (0 != lastRewardTime && (currentime - lastRewardTime) <= 3*1000) {
            bNeedClose = true;
        } 
        else {
            bNeedClose = false;
        }
        if (bNeedClose) {
                instance.bridge.callExternalInterface("sendToJS", "adClose");
        } 
        else {
            lastRewardTime = currentime;
        }
        showFullVideoAd();
    }
    
    public static void onAdStarted(String adSource) {  
    }
    
    /**
     * showInterAd is static, so calling it through instance does not need a non-null instance.
     */
    public static void showFullVideoAd() {
        onAdStarted(null);
        refreshAds (true, true);
        instance.showInterAd();
    }
    
    
    public static void buildAdParams(String adType, int adStatus) {     
        Map<String, Object> adParams = new HashMap<>();
    }
    
    /**
     * Returns "" on any exception, including a null context.
     */
    private String getAndroidId(Context context) {
        String androidid = "";
        try {
            androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidid;
    }
    
    private String getPhoneInfo(Context context) {
        String phoneInfo = "";
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return phoneInfo;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Not synchronized: concurrent first calls could each create an instance, and the last
     * assignment wins. The bridge is not set here.
     */
    public static AdManager17 getInstance() {
        if (instance == null) {
            instance = new AdManager17();
            instance.init();
        }
        return instance;
    } 

    /**
     * Returns "" when context is null, key is empty, the application info is null or the lookup
     * throws. A present meta-data value is converted with String.valueOf, so an integer 5 gives
     * "5". A missing value or an empty string gives defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue)
    {
        String result = "";
        if (context == null || TextUtils.isEmpty(key))
            return result;

        try
        {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null)
            {
                Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty()))
                {
                    String value = String.valueOf(obj);
                    defaultValue = value;
                }
            }
            else
            {
                defaultValue = "";
            }
            result = defaultValue;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }
    
    private void onLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");

        String channel = "";
        boolean channelExisted = !TextUtils.isEmpty(channel);
    }
    
    public static void trackDefaultEvent(String variant) {
        trackEvent("");

    }

    /**
     * On failure it returns the bytes of "", which bytesToHex turns into "", so buildUserId then
     * returns "".
     */
    private byte[] sha1(String data) {
        byte[] bytes = null;
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(data.getBytes("UTF-8"));
            bytes = md.digest();
        } catch (Exception e) {
            bytes = "".getBytes();
        }
        return bytes;
    }
    
    /**
     * Fills eight role keys with empty strings, then triggers default event tracking.
     */
    public static void reportRoleInfo() {
        Map<String, Object> roleInfo = new HashMap<String, Object>();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        // 跟踪上报角色信息
        trackDefaultEvent(null);
    }
    /**
     * The intent passed on is null. Java string concatenation turns a null operand into "null", so
     * a null message becomes "null" followed by baseInfo.
     */
    public void onCreate(Bundle savedInstanceState) {
              
        Intent intent = null;
        onNewIntent(intent);
        if (message != null) {
            message = message + baseInfo;
        }
        if (baseInfo != null) {
            message = message + baseInfo;
        }
        if (extraInfo != null) {
            message = message + baseInfo;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * init runs first so message is set and the launcher state is initialised before JS callbacks
     * can arrive.
     */
    protected void onAppInit(Bundle resumeState) {
        init();
        registerNativeCallbacks(); 
        onLoginSuccess();
    }
    
    /**
     * The intent is not read; the two append helpers run before the same three checks are repeated
     * here.
     */
    protected void onNewIntent(Intent intent) {
        appendBaseInfo();
        appendExtraInfo();
        if (message != null) {
            message = message + baseInfo;
        }
        if (baseInfo != null) {
            message = message + baseInfo;
        }
        if (extraInfo != null) {
            message = message + baseInfo;
        }
    }
    

    protected void onResume() {          
        if (message != null) {
            message = message + baseInfo;
        }
        if (baseInfo != null) {
            message = message + baseInfo;
        }
        if (extraInfo != null) {
            message = message + baseInfo;
        }
    }
    
    protected void appendDeviceInfo() {        
        if (message != null) {
            message = message + baseInfo;
        }
        if (baseInfo != null) {
            message = message + baseInfo;
        }
        if (extraInfo != null) {
            message = message + baseInfo;
        }
        if (deviceInfo != null) {
            message = message + deviceInfo;
        }
        if (sdkInfo != null) {
            message = message + sdkInfo;
        }
        if (configInfo != null) {
            message = message + configInfo;
        }
        if (sessionInfo != null) {
            message = message + sessionInfo;
        }
    }
    
    protected void appendInfo() {
        if (message != null) {
            message = message + baseInfo;
        }
        if (baseInfo != null) {
            message = message + baseInfo;
        }
        if (extraInfo != null) {
            message = message + baseInfo;
        }
        if (deviceInfo != null) {
            message = message + deviceInfo;
        }
        if (sdkInfo != null) {
            message = message + sdkInfo;
        }
        if (configInfo != null) {
            message = message + configInfo;
        }
        if (channelInfo != null) {
            message = message + channelInfo;
        }
        if (sessionInfo != null) {
            message = message + sessionInfo;
        }
    }
    
    /**
     * Once init has run, message is non-null, so each helper called here appends baseInfo at least
     * once and message grows on every call.
     */
    protected void initAdSdk() {
        buildAdParams(null, 1);
        appendDeviceInfo();
        appendInfo();
        if (message != null) {
            message = message + baseInfo;
        }
        if (extraInfo != null) {
            message = message + baseInfo;
        }
    }
    protected void appendExtraInfo() {
        if (message != null) {
            message = message + baseInfo;
        }
        if (baseInfo != null) {
            message = message + baseInfo;
        }
        if (extraInfo != null) {
            message = message + baseInfo;
        }
    }

    protected void appendBaseInfo() {
        if (message != null) {
            message = message + baseInfo;
        }
        if (baseInfo != null) {
            message = message + baseInfo;
        }
        if (extraInfo != null) {
            message = message + baseInfo;
        }
    }
    
    /**
     * Runs the whole onCreate path, including onNewIntent, before appending again, so one
     * configuration change appends several times.
     */
    public void onConfigurationChanged(Configuration config) {
        onCreate(null);
        if (message != null) {
            message = message + baseInfo;
        }
        if (baseInfo != null) {
            message = message + baseInfo;
        }
        if (extraInfo != null) {
            message = message + baseInfo;
        }
    }

	/**
	 * Non-empty parts are joined with "|" in a fixed order: phone, Android ID, serial, then the
	 * UUID without dashes. A serial of "ABC" and a 32-character UUID give "ABC|" followed by the
	 * 32 characters. That string is hashed with SHA-1 into 40 uppercase hex characters.
	 */
	public String buildUserId(Context context) {
		StringBuilder sb = new StringBuilder();
		final String phoneInfo = getPhoneInfo(context); // 设备Id
		if (phoneInfo != null && phoneInfo.length() > 0) {
			sb.append(phoneInfo);
			sb.append("|");
		}
		final String androidId = getAndroidId(context); // Android
		if (androidId != null && androidId.length() > 0) {
			sb.append(androidId);
			sb.append("|");
		}
		final String serialNumber = getSerialNumber(); // SerialNumber
		if (serialNumber != null && serialNumber.length() > 0) {
			sb.append(serialNumber);
			sb.append("|");
		}
		// Removing the four dashes leaves 32 hex characters; the string is empty only when
		// getDeviceUuid caught an exception.
		final String uuid = getDeviceUuid().replace("-", "");
		if (uuid != null && uuid.length() > 0) {
			sb.append(uuid);
		}
		if (sb.length() > 0) {
			try {
				byte[] hashBytes = sha1(sb.toString());
				final String hashHex = bytesToHex(hashBytes);
				if (hashHex != null && hashHex.length() > 0) {
					return hashHex;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

    
    /**
     * The launcher state is initialised on every call, but message is set only when null, so
     * repeated calls keep the text already accumulated.
     */
    public void init() {
        GameLauncher.getInstance().initState(); 

        if (message == null) { 

            message = new String("a1000115"); 

        } 

    }

    public static void onAdReady() {
    }

    public static void onAdStateChange(boolean adShown) {
    }
}
