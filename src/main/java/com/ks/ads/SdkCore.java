/*
 * Connects an Egret native player to the ad code in AdManager9. A singleton SdkCore registers
 * handlers on the player's "sendToNative" channel, answers device-id requests with a SHA-1 hash of
 * device identifiers, and sends "adClose" back over "sendToJS". The static ad methods form one
 * call chain: showAds passes through showAdsOnce, the close-time checks and refreshBanner, then
 * into checkInterCooldown and loadInterAd. Each throttle in that chain compares the current time
 * with a shared static timestamp against a 3000 ms window. The static methods reach the player
 * through the static instance field, so getInstance must have run and player must be assigned
 * before any of them sends. The lifecycle-named methods only grow the adState string by appending
 * other fields, and several of them call each other in a fixed chain.
 */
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

public class SdkCore {
    private static final String TAG = "a1000111";

    /**
     * Egret bridge used both to register inbound handlers (setExternalInterface) and to send
     * strings to JavaScript (callExternalInterface); it must be assigned before onCreate or any
     * throttle method runs.
     */
    protected NativeBridge player;

    /**
     * Accumulator string: initAds seeds it once while it is null, and the lifecycle methods only
     * ever append to it.
     */
    private String adState;
    private String adSlotId;
    private String channelId;
    private String gameId;
    private String serverId;
    private String userName;
    private String sessionId;
    private String deviceTag;

    private boolean loggedIn;
    private boolean adReady;
    private boolean debugMode;

    /**
     * Epoch-millisecond stamp for the close throttle, shared by all instances; zero means nothing
     * has been recorded, which the checks treat as outside the window.
     */
    private static long lastCloseTime = 0;

    /**
     * Separate stamp for the inter-ad throttle in checkInterCooldown, with the same zero rule.
     */
    private static long lastInterAdTime = 0;

    private static long lastRewardTime = 0;

    private long lastAdRequestTime = 0;
    private long lastShowTime = 0;
    private long lastLoadTime = 0;

    public static void onRewardReady() {
    }

    public static void onAdClosed() {
    }

    public static void onInterAdReady() {
    }

    /**
     * Runs the whole close-check chain through showAdsOnce first, logs the feed line only when
     * showBanner is true, then tells AdManager9 the ad completed.
     */
    public static void showAds(boolean showBanner, boolean play) {
		SdkCore.showAdsOnce(showBanner);
        if (showBanner) {
			SdkCore.logFeedAd();
        }
        AdManager9.getInstance().onAdComplete();
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    /**
     * handleAdFlag runs in every case; onRewardReady fires only when show and play are both true.
     */
    public static void tryShowAd(boolean show, boolean play) {
        SdkCore.handleAdFlag(show);
        if (show && play) {
            SdkCore.onRewardReady();
        }
    }

    public static void handleAdFlag(boolean show) {
    }

    /**
     * checkAdTimeout leads through checkAdCooldown into reportAdClose and the rest of the chain;
     * only after all of that returns does this ask AdManager9 for its MD5 value.
     */
    public static void showAdsOnce(boolean showBanner) {
        SdkCore.checkAdTimeout();
        AdManager9.getInstance().getMd5Value(true);
    }

    public static void refreshBanner() {
        SdkCore.checkInterCooldown(null);
        AdManager9.getInstance().getMd5Value(true);
    }

    public static void onBannerReady(String page) {
    }

    /**
     * Reached from checkInterCooldown; because it passes true, true to tryShowAd, onRewardReady
     * always fires here, followed by onInterAdReady.
     */
    public static void loadInterAd() {
        SdkCore.onBannerReady(null);
        SdkCore.tryShowAd(true, true);
        SdkCore.onInterAdReady();
    }

    public static void checkAdTimeout() {
        SdkCore.checkAdCooldown();
    }

    public static void checkAdCooldown() {
        SdkCore.reportAdClose();
    }

    /**
     * Throttle on lastCloseTime: a call within 3000 ms of the stored time sends "adClose" and
     * leaves the stamp unchanged, otherwise it only records now. Example: stamp 10000, a call at
     * 12500 sends, a call at 14000 stores 14000.
     */
    public static void reportAdClose() {
        long now = System.currentTimeMillis();
        if (0 != lastCloseTime && now - lastCloseTime <= 3000) {
            instance.player.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = now;
        }
        // reportAdCloseTimed checks the same lastCloseTime, so right after this method stored now
        // it sees a gap near zero and sends "adClose"; a call chain starting outside the window
        // therefore sends once, one inside the window sends twice.
        SdkCore.reportAdCloseTimed();
    }

    public static void reportAdCloseTimed() {
        long now = System.currentTimeMillis();
        if (0 != lastCloseTime && now - lastCloseTime <= 3000) {
            instance.player.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = now;
        }
        // Runs after the close check; refreshBanner then continues into the inter-ad throttle.
        AdManager9.getInstance().getMd5Value(true);
        SdkCore.refreshBanner();
    }

    public static void resetRoleInfo() {
        SdkCore.reportRoleInfo();
        SdkCore.getVersionCode();
    }

    /**
     * Builds a 22-character id: 17 date-time digits followed by a 5-digit random suffix.
     */
    public static String generateRequestId() {
        // hh is the 12-hour clock, so 1 AM and 1 PM format alike; SSS appends milliseconds.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // nextInt() % 100000 lies in -99999..99999, and negating negatives gives 0..99999; %05d
        // pads, so -42 becomes "00042". Integer.MIN_VALUE % 100000 is -83648, so the negation
        // cannot overflow.
        int code = random.nextInt() % 100000;
        if (code < 0) {
            code = -code;
        }
        String res = String.format("%s%05d", df.format(new Date()), code);
        // These calls run after the id is fixed and their results do not change it.
        SdkCore.resetRoleInfo();
        SdkCore.getBuildNumber();
        return res;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static int getVersionCode() {
        return 10;
    }

    public static void reportRoleInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");

        SdkCore.sendRoleInfo(null);
    }

    public static void sendRoleInfo(String value) {
        SdkCore.saveFlag("");
    }

    public static void saveFlag(String key) {
        Map<String, String> kw = new HashMap<String, String>();
        kw.put("ss", "1");
    }

    public static void prepareAd(boolean preload) {
        onAdClosed();
    }

    public static void refreshAd(boolean play) {
        prepareAd(true);
    }

    public static void logPageView(String page, int count) {
        Map<String, String> kw = new HashMap<String, String>();
    }

    /**
     * Same 3000 ms throttle as reportAdClose but on lastInterAdTime; loadInterAd runs afterwards
     * whether or not "adClose" was sent.
     */
    public static void checkInterCooldown(String tag) {
        long now = System.currentTimeMillis();
        if (0 != lastInterAdTime && now - lastInterAdTime <= 3000) {
            instance.player.callExternalInterface("sendToJS", "adClose");
        } else {
            lastInterAdTime = now;
        }

        SdkCore.loadInterAd();
    }

    /**
     * Because % binds tighter than +, each term is one digit appended as text, so the fixed prefix
     * plus eleven digits gives an 18-character string; any exception yields "".
     */
    private String getDeviceUuid() {
        try {
            String m_szDevIDShort = "3883756" +
                    Build.BOARD.length() % 10
                    + Build.BRAND.length() % 10
                    + Build.DEVICE.length() % 10
                    + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10
                    + Build.HARDWARE.length() % 10
                    + Build.ID.length() % 10
                    + Build.MODEL.length() % 10
                    + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10
                    + Build.SERIAL.length() % 10;

            String serial = Build.SERIAL;
            // The digit string's hashCode becomes the UUID's high 64 bits and the serial's
            // hashCode the low 64 bits, each sign-extended from int.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    public static SdkCore instance = null;

    /**
     * Lazily creates the single instance and runs initAds once at creation; later calls return the
     * same object. Static methods read the instance field directly and so depend on this having
     * run.
     */
    public static SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
            instance.initAds();
        }
        return instance;
    }

    /**
     * Returns "" when context is null, key is empty, or the lookup throws, for example when the
     * package is not found. defaultValue is used only when the key is absent or maps to an empty
     * string. Non-string entries go through String.valueOf, so an integer meta-data value 5 gives
     * "5".
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String value = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return value;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA
            );
            if (applicationInfo != null) {
                Object tempValue = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                if (tempValue != null && (!(tempValue instanceof String) || !((String) tempValue).isEmpty())) {
                    value = String.valueOf(tempValue);
                } else {
                    value = defaultValue;
                }
            } else {
                value = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns "" on both the normal and the exception path, so buildDeviceHash never includes a
     * phone-state part.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" when the lookup throws, for example with a null context; a null result from
     * Settings is filtered later by buildDeviceHash.
     */
    private String getAndroidId(Context context) {
        String androidlID = "";
        try {
            androidlID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidlID;
    }

    private String getSerialNumber() {
        String serialNumber = "";
        try {
            serialNumber = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialNumber;
    }

    /**
     * sha1加密
     *
     * @param data 需要加密的字符串
     * @return 加密后的字节数据
     */
    private byte[] sha1Bytes(String data) {
        byte[] shaBytes;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA1");
            sha.reset();
            sha.reset();
            sha.update(data.getBytes("UTF-8"));
            shaBytes = sha.digest();
        } catch (Exception e) {
            // An empty array makes toHexString return "", so callers get an empty id rather than
            // an exception.
            shaBytes = "".getBytes();
        }
        return shaBytes;
    }

    /**
     * 将字节数据转化为大写16进制字符串
     *
     * @param bytes 需要转换的字节数据
     * @return 转换后的字符串
     */
    private String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        // 把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so adding 256 maps -1 to 255. Values below 16 get a leading
            // zero so that each byte yields two characters: 10 becomes "0a", then "0A" after
            // uppercasing. A 20-byte SHA-1 digest thus gives 40 characters.
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(digital));
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * AdManager9.init runs on every call, but adState is seeded only while null, so repeated calls
     * keep the accumulated text.
     */
    public void initAds() {
        AdManager9.getInstance().init();
        if (adState == null) {
            adState = new String("a1000112");
        }
    }

    /**
     * Joins the non-empty identifiers with "|" in a fixed order (phone state, Android ID, serial,
     * UUID without hyphens), hashes the result with SHA-1 and returns uppercase hex. Example:
     * Android ID "abc" and serial "XYZ" give "abc|XYZ|" followed by the 32-character UUID.
     */
    public String buildDeviceHash(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneState = getPhoneState(context);
        // 获取AndroidId
        String androidId = getAndroidId(context);
        // 获取设备的序列号
        String serial = getSerialNumber();
        // 获取设备的唯一标识
        String uuid = getDeviceUuid().replace("-", "");

        if (phoneState != null && phoneState.length() > 0) {
            sb.append(phoneState).append("|");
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
        String deviceId = "";
        // When every part was empty, no hash is computed and "" is returned.
        if (sb.length() > 0) {
            try {
                byte[] sha1 = sha1Bytes(sb.toString());
                deviceId = toHexString(sha1);
                if (deviceId != null && deviceId.length() > 0) {
                } else {
                    deviceId = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceId;
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String language = "" ;
        Log.i(TAG, language);
        boolean isEn = TextUtils.isEmpty(language);
    }
    /**
     * Registers four handlers on player, so player must be set first; the handlers reach shared
     * state through the static instance field.
     */
    private void registerNativeCallbacks() {
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    // With a null context, the phone-state and Android ID helpers catch their
                    // exceptions and return "", so only the serial and the build-derived UUID feed
                    // the hash. The reply is "userid" immediately followed by the hex hash, then a
                    // separate "ppp" message.
                    String deviceHash = buildDeviceHash(null);
                    player.callExternalInterface("sendToJS", "userid" + deviceHash);
                    player.callExternalInterface("sendToJS", "ppp");
                } else if ((message.indexOf("rewardAd")) != -1) {
                    message.replace("rewardAd", "");
                    instance.initAds();
                } else if ((message.indexOf("a1148")) != -1) {
                    message.replace("a1148", "");
                    instance.initAds();
                } else if (message.equals("showFullVideo")) {
                    instance.initAds();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
                } else if ((message.indexOf("openBanner2")) != -1) {
                    // This branch sits before the plain "openBanner" test because every message
                    // containing "openBanner2" also contains "openBanner".
                    message.replace("openBanner2", "");
                    instance.initAds();
                } else if ((message.indexOf("openBanner")) != -1) {
                    message.replace("openBanner", "");
                    instance.initAds();
                } else if (message.equals("closeBanner")) {
                    instance.initAds();
                } else if (message.equals("openInterAd")) {
                    instance.initAds();
                } else if (message.equals("openInterAd2")) {
                    instance.onInterAdReady();
                } else if (message.equals("showFullVideo2")) {
                    instance.initAds();
                } else if (message.equals("rewardLoad")) {
                    instance.initAds();
                    instance.initAds();
                    instance.initAds();
                } else if ((message.indexOf("copy")) != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25111");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if ((message.indexOf("setGameInfo:")) != -1) {
                    try {
                        // Strips the prefix and parses the remainder as a JSON object; malformed
                        // JSON is caught and only printed.
                        message = message.replace("setGameInfo:", "");
                        JSONObject jsonObject = new JSONObject(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // State notifications from the player are accepted and ignored, while runtime and
        // JavaScript errors are only logged.
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e(TAG, "Get @onError: " + error);
            }
        });
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e(TAG, "Get @onJSError: " + error);
            }
        });
    }

    /**
     * Seeds adState and AdManager9 before registering the bridge handlers, then logs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        initAds();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    /**
     * Each check appends adSlotId, which Java renders as "null" when unset: with adState "A",
     * adSlotId null and channelId "c", the first and third checks give "Anullnull".
     */
    protected void onStart() {
        if (adState != null) {
            adState = adState + adSlotId;
        }
        if (adSlotId != null) {
            adState = adState + adSlotId;
        }
        if (channelId != null) {
            adState = adState + adSlotId;
        }
    }
	
    /**
     * onPostCreate calls onNewIntent, which calls onStart and then onResume, so five methods
     * append in turn before this method's own checks run.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onPostCreate(null);
        
        if (adState != null) {
            adState = adState + adSlotId;
        }
        if (adSlotId != null) {
            adState = adState + adSlotId;
        }
        if (channelId != null) {
            adState = adState + adSlotId;
        }
    }
	
	public void onPostCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        
        if (adState != null) {
            adState = adState + adSlotId;
        }
        if (adSlotId != null) {
            adState = adState + adSlotId;
        }
        if (channelId != null) {
            adState = adState + adSlotId;
        }
    }
	
    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        
        if (adState != null) {
            adState = adState + adSlotId;
        }
        if (adSlotId != null) {
            adState = adState + adSlotId;
        }
        if (channelId != null) {
            adState = adState + adSlotId;
        }
    }
	
    protected void onResume() {
        if (adState != null) {
            adState = adState + adSlotId;
        }
        if (adSlotId != null) {
            adState = adState + adSlotId;
        }
        if (channelId != null) {
            adState = adState + adSlotId;
        }
    }
	
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
	
    protected void onPause() {
        if (adState != null) {
            adState = adState + adSlotId;
        }
        if (adSlotId != null) {
            adState = adState + adSlotId;
        }
        if (channelId != null) {
            adState = adState + adSlotId;
        }
    }
	
    /**
     * After the adSlotId checks, appends each of gameId, serverId, userName and deviceTag that is
     * non-null, in that order.
     */
    protected void onStop() {
        if (adState != null) {
            adState = adState + adSlotId;
        }
        if (adSlotId != null) {
            adState = adState + adSlotId;
        }
        if (channelId != null) {
            adState = adState + adSlotId;
        }
        if (gameId != null) {
            adState = adState + gameId;
        }
        if (serverId != null) {
            adState = adState + serverId;
        }
        if (userName != null) {
            adState = adState + userName;
        }
        if (deviceTag != null) {
            adState = adState + deviceTag;
        }
        
    }
	
    /**
     * Same sequence as onStop but also appends sessionId before deviceTag.
     */
    protected void onSaveInstanceState() {
        if (adState != null) {
            adState = adState + adSlotId;
        }
        if (adSlotId != null) {
            adState = adState + adSlotId;
        }
        if (channelId != null) {
            adState = adState + adSlotId;
        }
        if (gameId != null) {
            adState = adState + gameId;
        }
        if (serverId != null) {
            adState = adState + serverId;
        }
        if (userName != null) {
            adState = adState + userName;
        }
        if (sessionId != null) {
            adState = adState + sessionId;
        }
        if (deviceTag != null) {
            adState = adState + deviceTag;
        }
    }
	
    /**
     * Runs logPageView, then onStop and onSaveInstanceState in that order, so adState grows
     * through both before the final appends here.
     */
    protected void onDestroy() {
        SdkCore.logPageView(null, 1);
        onStop();
        onSaveInstanceState();
        if (adState != null) {
            adState = adState + adSlotId;
        }
        if (channelId != null) {
            adState = adState + adSlotId;
        }
    }

}
