/*
 * Bridges an Egret native player's JavaScript side to native ad calls and to a device id. The
 * static ad methods form one call chain from showFeedAd down to showAllAds. Two static millisecond
 * timestamps gate parts of that chain at three seconds, and a call that comes too soon posts
 * "adClose" to JS through the shared instance's player. getInstance makes the single instance;
 * onCreate runs init, then registers handlers on the player for "sendToNative" and three status
 * channels, where many commands lead back to init and "userid" is answered with a SHA-1 hash of
 * device identifiers. The lifecycle methods call into one another and extend the platformId
 * string, and static helpers read manifest meta-data and build order ids.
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

/**
 * The ad methods are static and reach the player only through the shared object kept in the static
 * instance field, so that field and its player must be set before any gate below can post a
 * message.
 */
public class SdkBridge {
    private static final String LOG_TAG = "a10001";
    protected NativeBridge player;
    public static SdkBridge instance;
    private boolean initialized;
    /**
     * Millisecond time of the last showOpenAd call that passed its gate; the value 0 means none
     * yet and lets the next call through.
     */
    private static long lastInterstitialTime;
    /**
     * Shared by reportAdClose and reportAdCloseAndRefresh, so a call that passes the gate in one
     * also stamps the time the other checks.
     */
    private static long lastVideoTime;
    private static long lastAdTime;
    private long lastFullVideoTime = 0;
    private long lastBannerTime = 0;
    private long lastOpenAdTime = 0;

    public static void sendEmptyEvent(String s) {
        sendStatEvent("");
    }

    public static void sendStatEvent(String s) {
        HashMap stat = new HashMap();
        stat.put("ss", "1");
    }

    public static void sendCountEvent(String key, int count) {
        HashMap stat = new HashMap();
    }

    public static int getVersionCode() {
        return 566;
    }


    public static void reportRoleInfo() {
        Map launcherInfoMap = new HashMap();
        launcherInfoMap.put("roleId", "");
        launcherInfoMap.put("roleName", "");
        launcherInfoMap.put("roleLevel", "");
        launcherInfoMap.put("areaId", "");
        launcherInfoMap.put("areaName", "");
        launcherInfoMap.put("chapter", "");
        launcherInfoMap.put("combatValue", "");
        launcherInfoMap.put("pointValue", "");
        sendEmptyEvent(null);
    }

    public static void setMuted(boolean silence) {
    }

    public static void clearAndLoadAds(boolean immediate) {
        clearAdCache();
    }

    public static void prepareInterstitial() {
    }

    /**
     * prepareInterstitial runs only when both flags are true; setMuted receives showSplash
     * whatever preloadNext is.
     */
    public static void preloadAds(boolean showSplash, boolean preloadNext) {
        setMuted(showSplash);
        if (showSplash && preloadNext) {
            prepareInterstitial();
        }
    }

    public static void clearAdCache() {
    }

    public static void loadAds(boolean immediate) {
        clearAndLoadAds(immediate);
    }

    public static void onInterstitialReady() {
    }

    /**
     * Each show method calls the next, so one call here runs showInterstitial, showRewardedAd,
     * showVideoAd, reportAdClose, reportAdCloseAndRefresh, showSplashAd, showOpenAd and showAllAds
     * in that order. Only after that whole chain returns does logFeedAd run, and only when
     * keepScreenOn is true.
     */
    public static void showFeedAd(boolean keepScreenOn, boolean forceLandscape) {
        showInterstitial(keepScreenOn);
        if (keepScreenOn) {
            logFeedAd();
        }
        AdSdkHelper3.getAdManager();
        AdManager17.onAdReady();
    }

    public static void logFeedAd() {
        Log.i("a10001", "展示feed广告---->");
    }

    public static void showInterstitial(boolean silence) {
        showRewardedAd();
        AdSdkHelper3.getAdManager();
        AdManager17.onAdStateChange(true);
    }

    public static void showRewardedAd() {
        showVideoAd();
    }

    public static void showVideoAd() {
        reportAdClose();
    }

    public static void reportAdClose() {
        long currentTime = System.currentTimeMillis();
        // a repeated call within 3 seconds tells the JS side that the ad closed
        boolean allowInterstitial = 0L == lastVideoTime || currentTime - lastVideoTime > 3000L;
        if (allowInterstitial) {
            lastVideoTime = currentTime;
        } else {
            // Dereferences instance and its player, so both must be non-null here or this throws
            // NullPointerException.
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        // On a first call this method has just stamped lastVideoTime, so the same gate in
        // reportAdCloseAndRefresh sees a gap near 0 ms and posts adClose. For example, a first
        // call at t=10000 sets the stamp to 10000 here, then 10000-10000=0 is not over 3000 there.
        reportAdCloseAndRefresh();
    }

    /**
     * Uses the same three-second gate on the same lastVideoTime, then goes on to showSplashAd
     * whether or not the gate passed.
     */
    public static void reportAdCloseAndRefresh() {
        long currentTime = System.currentTimeMillis();
        boolean allowInterstitial = 0L == lastVideoTime || currentTime - lastVideoTime > 3000L;
        if (allowInterstitial) {
            lastVideoTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdSdkHelper3.getAdManager();
        AdManager17.onAdStateChange(true);
        showSplashAd();
    }

    public static void showSplashAd() {
        showOpenAd(null);
        AdSdkHelper3.getAdManager();
        AdManager17.onAdStateChange(true);
    }

    /**
     * Gates on its own timestamp, so it is independent of the video gate. Calls at t=5000 and
     * t=7000 are 2000 ms apart, not over 3000, so the second posts adClose and leaves the stamp at
     * 5000.
     */
    public static void showOpenAd(String adType) {
        long currentTime = System.currentTimeMillis();
        boolean allowInterstitial = 0L == lastInterstitialTime || currentTime - lastInterstitialTime > 3000L;
        if (allowInterstitial) {
            lastInterstitialTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        showAllAds();
    }

    public static void hideAd(String adType) {
    }

    /**
     * Ends the chain. preloadAds gets true for both flags, so prepareInterstitial is always
     * reached from here.
     */
    public static void showAllAds() {
        hideAd(null);
        preloadAds(true, true);
        onInterstitialReady();
    }

    /**
     * Dereferences player at once, so player must be non-null when this runs; onCreate calls it
     * right after init.
     */
    private void registerNativeCallbacks() {
        this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a10001", "Get message: " + message);
                // Branches are tried in order and the first match wins. Exact equals tests and
                // substring indexOf tests are mixed, so a message such as "xrewardAdcopy" takes
                // the rewardAd branch and never reaches the copy branch.
                if (message.equals("userid")) {
                    // With a null Context the Android id and phone parts of getDeviceId come back
                    // empty, so the id is built from the serial and the build-derived UUID. JS
                    // receives "userid" followed directly by the 40-character hex hash, or by
                    // nothing if hashing fails.
                    String uuid = SdkBridge.this.getDeviceId((Context) null);
                    SdkBridge.this.player.callExternalInterface("sendToJS", "userid" + uuid);

                    SdkBridge.this.player.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    SdkBridge.instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    SdkBridge.instance.init();
                } else if (message.equals("showFullVideo")) {
                    SdkBridge.instance.init();
                } else if (!message.equals("openCustomAd") && !message.equals("closeCustomAd")) {
                    // openBanner2 has to be tested before openBanner, because
                    // indexOf("openBanner") also matches "openBanner2".
                    if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                        SdkBridge.instance.init();
                    } else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                        SdkBridge.instance.init();
                    } else if (message.equals("closeBanner") || message.equals("openInterAd")) {
                        SdkBridge.instance.init();
                    } else if (message.equals("openInterAd2")) {
                        SdkBridge.onInterstitialReady();
                    } else if (message.equals("showFullVideo2")) {
                        SdkBridge.instance.init();
                    } else if (message.equals("rewardLoad")) {
                        // Each init call repeats initAds on the ad manager, while platformId is
                        // assigned only on the first, because init sets it only while it is null.
                        SdkBridge.instance.init();
                        SdkBridge.instance.init();
                        SdkBridge.instance.init();
                    } else if (message.indexOf("copy") != -1) {
                        final String copyText = message.replace("copy", "");

                    } else if (message.equals("moreBtn")) {
                        Log.e("a10001", "--jumpSpecialArea");
                    } else if (message.equals("privacy")) {
                        Log.e("a10001", "--showClDialog");
                    } else if (message.indexOf("setGameInfo:") != -1) {
                        try {
                            final String roleInfo = message.replace("setGameInfo:", "");
                            JSONObject jsonObject = new JSONObject(roleInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
        // @onState ignores its message, while @onError and @onJSError below only log theirs under
        // the a10001 tag.
        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

            }
        });
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a10001", "Get @onError: " + message);
            }
        });
        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a10001", "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Builds a digit string from a fixed prefix plus each Build field's length modulo 10; a MODEL
     * of "Pixel 5", length 7, adds "7". The string's hashCode becomes the UUID's high 64 bits and
     * the serial's hashCode its low 64 bits, each int sign-extended to long. Any exception yields
     * "".
     */
    private String getDeviceUuid() {
        try {
            String dev = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            UUID deviceUuid = new UUID(dev.hashCode(), Build.SERIAL.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 bytes. On any failure it returns a zero-length
     * array, which bytesToHex turns into "", and getDeviceId then returns "".
     */
    private byte[] sha1(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(data.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Masks each byte to 0-255 and pads one-digit values, so byte -1 gives "ff" and byte 10 gives
     * "0a". The result has two characters per byte and is upper-cased at the end, so {-1, 10}
     * becomes "FF0A".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int digital = bytes[i] & 0xFF;
            String hexstr = Integer.toHexString(digital);
            if (hexstr.length() == 1) {
                md5str.append("0");
            }
            md5str.append(hexstr);
        }
        return md5str.toString().toUpperCase(Locale.CHINA);
    }

    public static int getSdkType() {
        return 10;
    }

    /**
     * A null context throws inside the try and yields "". Settings.Secure.getString returns null
     * when the setting is absent, which getDeviceId treats like empty.
     */
    private String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" when context is null or key is empty, without using defaultValue. Otherwise a
     * present, non-empty value wins via String.valueOf, so an integer 5 gives "5". A missing key
     * or empty string gives defaultValue, and a null ApplicationInfo gives "". An exception such
     * as NameNotFoundException also gives "" because metaData is still unset.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String metaData = "";
        try {
            if (context != null && !TextUtils.isEmpty(key)) {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                } else {
                    defaultValue = "";
                }
                metaData = defaultValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return metaData;
    }

    /**
     * Produces 22 digits: 17 from the time pattern, where hh is the 12-hour field (01-12), then
     * five from a SecureRandom int. nextInt() % 100000 lies in -99999..99999, so flipping the sign
     * cannot overflow. %05d pads the value, so a remainder of -42 becomes 42 and is written
     * "00042" after the timestamp.
     */
    public static String generateOrderId() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        String ranNum = "" + new SecureRandom().nextInt() % 100000;
        if (Integer.parseInt(ranNum) < 0) {
            ranNum = Integer.parseInt(ranNum) * -1 + "";
        }

        String finalRanNum = String.format("%s%05d", df.format(new Date()), Integer.parseInt(ranNum));

        resetState();
        getVersionCode();
        return finalRanNum;
    }

    private String getSerial() {
        try {
            String serial = "";
            serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void resetState() {
        reportRoleInfo();
        getSdkType();
    }

    private void onLoginSuccess() {
        Log.i("a10001", "login onSuccess ");
        Log.i("a10001", "");
        TextUtils.isEmpty("");
    }

    /**
     * Runs onPostCreate, which runs onNewIntent, which in turn runs onRestart and onResume, so one
     * call here passes through that whole chain. Every null test that passes in each of these
     * methods appends to platformId, so the string grows with each lifecycle call.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.onPostCreate((Bundle) null);
        if (platformId != null) {
            platformId = platformId + versionName;
        }
        if (versionName != null) {
            platformId = platformId + versionName;
        }
        if (channelTag != null) {
            platformId = platformId + versionName;
        }
    }


    /**
     * init runs first and gives platformId its starting value if it was null. Only then are the
     * handlers registered on player, which must already be non-null.
     */
    protected void onCreate(Bundle savedInstanceState) {
        init();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onDestroy() {
        if (platformId != null) {
            platformId = platformId + versionName;
        }
        if (versionName != null) {
            platformId = platformId + versionName;
        }
        if (channelTag != null) {
            platformId = platformId + versionName;
        }
        if (productId != null) {
            platformId = platformId + productId;
        }
        if (packageTag != null) {
            platformId = platformId + packageTag;
        }
        if (deviceInfo != null) {
            platformId = platformId + deviceInfo;
        }
        if (sdkVersion != null) {
            platformId = platformId + sdkVersion;
        }
        if (buildTag != null) {
            platformId = platformId + buildTag;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }


    protected void onStart() {
        if (platformId != null) {
            platformId = platformId + versionName;
        }
        if (versionName != null) {
            platformId = platformId + versionName;
        }
        if (channelTag != null) {
            platformId = platformId + versionName;
        }
    }

    protected void onResume() {
        if (platformId != null) {
            platformId = platformId + versionName;
        }
        if (versionName != null) {
            platformId = platformId + versionName;
        }
        if (channelTag != null) {
            platformId = platformId + versionName;
        }
    }

    protected void onPause() {
        if (platformId != null) {
            platformId = platformId + versionName;
        }
        if (versionName != null) {
            platformId = platformId + versionName;
        }
        if (channelTag != null) {
            platformId = platformId + versionName;
        }
        if (productId != null) {
            platformId = platformId + productId;
        }
        if (packageTag != null) {
            platformId = platformId + packageTag;
        }
        if (deviceInfo != null) {
            platformId = platformId + deviceInfo;
        }
        if (buildTag != null) {
            platformId = platformId + buildTag;
        }
    }

    /**
     * Runs onPause and then onDestroy, so platformId receives all of their appends before the two
     * below.
     */
    protected void onStop() {
        sendCountEvent(null, 1);
        this.onPause();
        this.onDestroy();
        if (platformId != null) {
            platformId = platformId + versionName;
        }
        if (channelTag != null) {
            platformId = platformId + versionName;
        }
    }

    protected void onRestart() {
        if (platformId != null) {
            platformId = platformId + versionName;
        }
        if (versionName != null) {
            platformId = platformId + versionName;
        }
        if (channelTag != null) {
            platformId = platformId + versionName;
        }
    }

    /**
     * Calls onRestart and then onResume before its own appends.
     */
    protected void onNewIntent(Intent intent) {
        this.onRestart();
        this.onResume();
        if (platformId != null) {
            platformId = platformId + versionName;
        }
        if (versionName != null) {
            platformId = platformId + versionName;
        }
        if (channelTag != null) {
            platformId = platformId + versionName;
        }
    }

    public void onPostCreate(Bundle savedInstanceState) {
        this.onNewIntent((Intent) null);
        if (platformId != null) {
            platformId = platformId + versionName;
        }
        if (versionName != null) {
            platformId = platformId + versionName;
        }
        if (channelTag != null) {
            platformId = platformId + versionName;
        }
    }

    /**
     * Creates the shared object on the first call and runs init on it once; later calls return the
     * same object. Its player field is not assigned here, so code that reaches instance.player
     * needs player set separately.
     */
    public static SdkBridge getInstance() {
        if (instance == null) {
            instance = new SdkBridge();
            instance.init();
        }

        return instance;
    }


    private String getPhoneState(Context context) {
        try {
            TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Joins the non-empty parts in the fixed order phone, Android id, serial, UUID, with "|" after
     * each of the first three, such as "abc|SER1|" followed by the 32 UUID hex digits with dashes
     * stripped. It returns the SHA-1 of that string as 40 uppercase hex characters. getPhoneState
     * returns "" on both its paths, so the phone part never appears. If every part is empty the
     * result is "".
     */
    public String getDeviceId(Context context) {
        StringBuilder deviceId = new StringBuilder();
        String phoneId = this.getPhoneState(context);
        String androidId = this.getAndroidId(context);
        String serialId = this.getSerial();
        String deviceUuid = this.getDeviceUuid().replace("-", "");
        if (phoneId != null && phoneId.length() > 0) {
            deviceId.append(phoneId);
            deviceId.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            deviceId.append(androidId);
            deviceId.append("|");
        }

        if (serialId != null && serialId.length() > 0) {
            deviceId.append(serialId);
            deviceId.append("|");
        }

        if (deviceUuid != null && deviceUuid.length() > 0) {
            deviceId.append(deviceUuid);
        }

        try {
            if (deviceId.length() > 0) {
                String sh1DeviceId = this.bytesToHex(this.sha1(deviceId.toString()));
                if (sh1DeviceId != null && sh1DeviceId.length() > 0) {
                    return sh1DeviceId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Calls initAds on every run; only the platformId default is guarded, so later calls keep
     * whatever platformId already holds.
     */
    public void init() {
        AdSdkHelper3.getAdManager().initAds();
        if (this.platformId == null) {
            this.platformId = new String("a10002");
        }

    }

    /**
     * String state read by the lifecycle methods, which append to platformId according to which of
     * these fields are non-null.
     */
    private String versionName;
    private String channelTag;
    private String productId;
    private String packageTag;
    private String deviceInfo;
    /**
     * Starts as "a10002" from init and afterwards only grows through concatenation in the
     * lifecycle methods.
     */
    private String platformId;
    private String sdkVersion;
    private String buildTag;
    private boolean adEnabled;
    private boolean debugMode;

    public static void refreshAd() {
    }

    public static void setAdShown(boolean shown) {
    }
}
