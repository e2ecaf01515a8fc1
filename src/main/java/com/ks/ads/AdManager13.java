/*
 * Connects an Egret native player's JS messages to an ad SDK wrapper, answers JS requests for a
 * device-derived user id, and sends "adClose" notices back to JS. registerNativeCallbacks installs
 * handlers on nativeBridge, and most ad messages end in initSdk, which initializes the
 * AdSdkManager singleton and seeds sentInfo. The static close methods form a single call chain
 * from closeAllAds down to notifyInterClosed, timed with static timestamps, and reach JS through
 * the static instance, so getInstance must have run and nativeBridge must be set first.
 * Activity-style lifecycle methods call one another and append the ad id fields onto sentInfo.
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

public class AdManager13 {


    private static final String TAG = "a10005";

    /**
     * Singleton set by getInstance; the static close methods and the JS callbacks reach
     * nativeBridge and initSdk through this field rather than through a passed-in object.
     */
    public static AdManager13 instance = null;

    /**
     * Channel to the game's JS side; it must be assigned before onCreate runs, because
     * registerNativeCallbacks dereferences it.
     */
    protected NativeBridge nativeBridge;
    private long lastLoadTime = 0L;
    private long lastShowTime = 0L;
    private long lastRewardTime = 0L;
    private String interId;
    private String rewardId;
    private String bannerId;
    private String videoId;
    private String feedId;
    private boolean rewardReady;
    private boolean bannerShown;
    private boolean interShown;
    private String sentInfo;
    private String adParams;
    private String extraInfo;

    private static long lastMiscCallTime = 0L;
    /**
     * Shared by closeVideo and closeFeed, so one close chain passes through both checks against
     * the same stamp.
     */
    private static long lastCloseCallTime = 0L;
    /**
     * Used only by notifyBannerClosed, so its 3-second window is tracked separately from the close
     * window.
     */
    private static long lastBannerCallTime = 0L;

    /**
     * Masking with 255 turns a signed byte into 0–255 before conversion, and single digits get a
     * leading zero so every byte is two characters: byte -1 gives "ff" and byte 10 gives "0a",
     * uppercased to "FF" and "0A".
     */
    private String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < bytes.length; ++index) {
            String hexByte = Integer.toHexString(bytes[index] & 255);
            if (hexByte.length() == 1) {
                builder.append("0");
            }
            builder.append(hexByte);
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getSdkVersion() {
        return 10;
    }

    /**
     * Builds a string from a fixed digit prefix followed by the last digit of each Build field's
     * length, for example a BOARD of length 12 adds "2". HARDWARE is counted three times and MODEL
     * twice. The UUID takes that string's hashCode as its high 64 bits and SERIAL's hashCode as
     * its low bits, each int sign-extended to a long. Any exception gives "".
     */
    private String getDeviceUuid() {
        try {
            String deviceKey = "3883756"
                    + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            UUID deviceUuid = new UUID(deviceKey.hashCode(), Build.SERIAL.hashCode());
            return deviceUuid.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static void recordStat(String eventName) {
        HashMap<String, String> params = new HashMap();
        params.put("ss", "1");
    }

    /**
     * handleAdFlag always runs; onRewardReady runs only when both flags are true.
     */
    public static void showAdIfReady(boolean isReady, boolean shouldShow) {
        handleAdFlag(isReady);

        if (isReady && shouldShow) {
            onRewardReady();
        }
    }

    public static void refreshAds(boolean force) {
        onInterReady();
    }

    public static void refreshAdsNow(boolean force) {
        refreshAds(force);
    }

    private String readSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static void logAdShown() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void prepareReport() {
        reportRoleInfo();
        getSdkVersion();
    }

    /**
     * Produces a 22-character id: 17 timestamp characters, where "hh" is the 12-hour clock hour
     * (01–12), followed by five digits. nextInt() % 100000 lies in -99999..99999, so the sign flip
     * keeps 0..99999, and %05d pads it, for example 42 becomes "00042".
     */
    public static String generateOrderId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();

        int num = random.nextInt() % 100000;
        if (num < 0) {
            num = -num;
        }

        String result = String.format("%s%05d", format.format(new Date()), num);

        // Runs after the id string is built; neither call's result changes the returned value.
        prepareReport();
        getBuildNumber();

        return result;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void handleAdFlag(boolean flag) {
    }

    // Registers the handlers for messages coming from the game's JS side
    private void registerNativeCallbacks() {
        // Each message from JS is matched in order against the branches below, and only the first
        // match runs. Substring checks such as "openBanner2" must come before "openBanner",
        // because a message containing the first also contains the second. The message must be
        // non-null, since the first branch calls equals on it.
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String param) {
                Log.d(TAG, "Get message: " + param);
                if (param.equals("userid")) {
                    // With a null context, getAndroidId and getPhoneInfo catch their exceptions
                    // and give "", so this id rests on the serial and the generated UUID.
                    String uid = buildHashedId((Context) null);
                    // The id is appended directly after "userid" with no separator, so the JS side
                    // must strip that prefix; "ppp" is sent as a second, separate message.
                    nativeBridge.callExternalInterface("sendToJS", "userid" + uid);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");

                } else if (param.indexOf("rewardAd") != -1 && param.replace("rewardAd", "") != null) {
                    instance.initSdk();
                } else if (param.indexOf("a1148") != -1 && param.replace("a1148", "") != null) {
                    instance.initSdk();
                } else if (param.equals("showFullVideo")) {
                    instance.initSdk();
                } else if (param.equals("openCustomAd")) {
                } else if (param.equals("closeCustomAd")) {
                } else if (param.indexOf("openBanner2") != -1 && param.replace("openBanner2", "") != null) {
                    instance.initSdk();
                } else if (param.indexOf("openBanner") != -1 && param.replace("openBanner", "") != null) {
                    instance.initSdk();
                } else if (param.equals("closeBanner")) {
                    instance.initSdk();
                } else if (param.equals("openInterAd")) {
                    instance.initSdk();
                } else if (param.equals("openInterAd2")) {
                    onInterStart();
                } else if (param.equals("showFullVideo2")) {
                    instance.initSdk();
                } else if (param.equals("rewardLoad")) {
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                } else if (param.indexOf("copy") != -1) {
                    param.replace("copy", "");
                } else if (param.equals("moreBtn")) {
                    Log.e("a10005", "--oq3ccq255");
                } else if (param.equals("privacy")) {
                    Log.e("a10005", "--showClDialog");
                } else if (param.indexOf("setGameInfo:") != -1) {
                    try {
                        // Everything after the prefix is taken as the JSON text; a malformed
                        // payload is only logged and the message is otherwise dropped.
                        String jsonStr = param.replace("setGameInfo:", "");
                        // only checks that the game info is valid JSON
                        new JSONObject(jsonStr);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });


        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String param) {
            }
        });
        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String param) {
                Log.e("a10005","Get @onError: " + param);
            }
        });
        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String param) {
                Log.e("a10005","Get @onJSError: " + param);
            }
        });
    }

    public static void onRewardReady() {
    }

    public static void onInterReady() {
    }

    public static void onInterStart() {
    }

    /**
     * Starts the chain closeBanner → closeInter → closeReward → closeVideo → closeFeed →
     * closeAllCallbacks → notifyBannerClosed → notifyRewardClosed. Each link calls the next, so
     * calling any one of them also runs every later link.
     */
    public static void closeAllAds(boolean isTriggered, boolean visible) {
        closeBanner(isTriggered);
        if (isTriggered) {
            logAdShown();
        }

        AdSdkManager.getInstance();
        AdSdkManager.onRewardReady();
    }

    public static void closeBanner(boolean isTriggered) {
        closeInter();
        AdSdkManager.getInstance();
        AdSdkManager.handleAdFlag(true);
    }

    public static void closeInter() {
        closeReward();
    }

    public static void closeReward() {
        closeVideo();
    }

    /**
     * The stamp is reset only when the window has lapsed, so a repeat call within 3000 ms of the
     * last reset sends "adClose" instead of resetting. Example: the first call at t=10000 stores
     * 10000, then closeFeed runs immediately with a gap of 0 and sends "adClose". A later chain at
     * t=11000 sends "adClose" from both methods.
     */
    public static void closeVideo() {
        long currentTime = System.currentTimeMillis();
        if (0L == lastCloseCallTime || currentTime - lastCloseCallTime > 3000L) {
            lastCloseCallTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        closeFeed();
    }

    /**
     * Within one chain this check always follows closeVideo's, so when closeVideo has just reset
     * the stamp, this call falls inside the window and sends "adClose".
     */
    public static void closeFeed() {
        long currentTime = System.currentTimeMillis();
        if (0L == lastCloseCallTime || currentTime - lastCloseCallTime > 3000L) {
            lastCloseCallTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        AdSdkManager.getInstance();
        AdSdkManager.handleAdFlag(true);
        closeAllCallbacks();
    }

    public static void closeAllCallbacks() {
        notifyBannerClosed((String) null);
        AdSdkManager.getInstance();
        AdSdkManager.handleAdFlag(true);
    }

    /**
     * Same 3-second rule as closeVideo but with its own stamp: the first call only records the
     * time, and a second chain within 3000 ms sends "adClose" from here.
     */
    public static void notifyBannerClosed(String extra) {
        long currentTime = System.currentTimeMillis();
        if (0L == lastBannerCallTime || currentTime - lastBannerCallTime > 3000L) {
            lastBannerCallTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        notifyRewardClosed();
    }

    public static void notifyInterClosed(String extra) {
    }

    /**
     * showAdIfReady(true, true) passes both flags, so onRewardReady is reached at the end of every
     * close chain.
     */
    public static void notifyRewardClosed() {
        notifyInterClosed((String) null);
        showAdIfReady(true, true);
        onInterStart();
    }

    public static void logAdEvent(String eventName, int count) {
        HashMap<String, String> params = new HashMap();
    }

    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Every path returns an empty string; a null context throws inside the try and is caught.
     */
    private String getPhoneInfo(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int permission = ContextCompat.checkSelfPermission((Context) null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Creates the object and runs initSdk only on the first call; later calls return the same
     * object without initializing again.
     */
    public static AdManager13 getInstance() {
        if (null == instance) {
            instance = new AdManager13();
            instance.initSdk();
        }
        return instance;
    }

    /**
     * Returns "" when the context is null, the key is empty, or the package lookup throws. It
     * returns defaultVal when the key is absent or holds an empty String. Any other value goes
     * through String.valueOf, so an integer 5 gives "5".
     */
    public static String getMetaData(Context context, String key, String defaultVal) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null) {
                    Object meta = info.metaData != null ? info.metaData.get(key) : null;
                    if (meta != null && (!(meta instanceof String) || !((String) meta).isEmpty())) {
                        value = String.valueOf(meta);
                    } else {
                        value = defaultVal;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return value;
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }

    public static void reportSimpleEvent(String preset) {
        recordStat("");
    }

    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 bytes of data; any exception is swallowed and
     * an empty-string byte array is returned instead.
     */
    private byte[] sha1Bytes(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            byte[] dataBytes = data.getBytes("UTF-8");
            digest.update(dataBytes);
            return digest.digest();
        } catch (Exception ex) {
            return "".getBytes();
        }
    }

    public static void reportRoleInfo() {
        Map<String, String> params = new HashMap();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        reportSimpleEvent((String) null);
    }


    /**
     * String concatenation turns a null sentInfo into "null" followed by the appended id, so with
     * sentInfo null and bannerId "b" the second step yields "nullb". The interId branch appends
     * bannerId, not interId.
     */
    protected void appendExtraInfo() {
        if (sentInfo != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (bannerId != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (interId != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (rewardId != null) {
            sentInfo = sentInfo + rewardId;
        }

        if (videoId != null) {
            sentInfo = sentInfo + videoId;
        }

        if (feedId != null) {
            sentInfo = sentInfo + feedId;
        }

        if (adParams != null) {
            sentInfo = sentInfo + adParams;
        }

        if (extraInfo != null) {
            sentInfo = sentInfo + extraInfo;
        }

    }

    /**
     * Runs the whole onNewIntent → onStart → onResume sequence before its own appends, so one call
     * applies the three-step append four times.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        onNewIntent((Intent) null);

        if (sentInfo != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (bannerId != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (interId != null) {
            sentInfo = sentInfo + bannerId;
        }
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (sentInfo != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (bannerId != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (interId != null) {
            sentInfo = sentInfo + bannerId;
        }
    }

    /**
     * Example with sentInfo "s", bannerId "b" and interId set: the three steps give "sb", then
     * "sbb", then "sbbb".
     */
    protected void onStart() {
        if (sentInfo != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (bannerId != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (interId != null) {
            sentInfo = sentInfo + bannerId;
        }
    }

    protected void onResume() {
        if (sentInfo != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (bannerId != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (interId != null) {
            sentInfo = sentInfo + bannerId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Joins each non-empty part with a trailing "|" except the generated UUID, which has its
     * dashes removed and ends the string, for example "id|SERIAL|<32 hex chars>". The joined text
     * is hashed with SHA-1 and returned as 40 uppercase hex characters; if nothing was gathered or
     * hashing gives no text, "" is returned.
     */
    public String buildHashedId(Context context) {
        StringBuilder combined = new StringBuilder();
        String phone = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serial = readSerial();
        String generatedId = getDeviceUuid().replace("-", "");
        if (phone != null && phone.length() > 0) {
            combined.append(phone);
            combined.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            combined.append(androidId);
            combined.append("|");
        }

        if (serial != null && serial.length() > 0) {
            combined.append(serial);
            combined.append("|");
        }

        if (generatedId != null && generatedId.length() > 0) {
            combined.append(generatedId);
        }

        if (combined.length() > 0) {
            try {
                byte[] hashedBytes = sha1Bytes(combined.toString());
                String hashedHex = toHex(hashedBytes);
                if (hashedHex != null && hashedHex.length() > 0) {
                    return hashedHex;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Every call initializes AdSdkManager again; sentInfo is seeded only while it is null, so
     * later calls keep what has been appended to it.
     */
    public void initSdk() {
        AdSdkManager.getInstance().initSdk();

        if (sentInfo == null) {
            sentInfo = new String("a10006");
        }
    }

    /**
     * Goes through onPostCreate and therefore the whole onNewIntent chain first, then appends once
     * more.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onPostCreate((Bundle) null);

        if (sentInfo != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (bannerId != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (interId != null) {
            sentInfo = sentInfo + bannerId;
        }
    }

    /**
     * initSdk runs before the callbacks are registered, so sentInfo is already seeded when the
     * first JS message arrives; nativeBridge must be set by this point.
     */
    protected void onCreate(Bundle savedInstanceState) {
        initSdk();

        registerNativeCallbacks();//游戏回调处理
        logLoginSuccess();
    }

    protected void onPause() {
        if (sentInfo != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (bannerId != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (interId != null) {
            sentInfo = sentInfo + bannerId;
        }
    }

    /**
     * onStop and appendExtraInfo each append the full set of ids, so one destroy adds every
     * non-null id at least twice before the final two appends.
     */
    protected void onDestroy() {
        logAdEvent((String) null, 1);
        onStop();
        appendExtraInfo();

        if (sentInfo != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (interId != null) {
            sentInfo = sentInfo + bannerId;
        }
    }

    protected void onStop() {
        if (sentInfo != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (bannerId != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (interId != null) {
            sentInfo = sentInfo + bannerId;
        }

        if (rewardId != null) {
            sentInfo = sentInfo + rewardId;
        }

        if (videoId != null) {
            sentInfo = sentInfo + videoId;
        }

        if (feedId != null) {
            sentInfo = sentInfo + feedId;
        }

        if (extraInfo != null) {
            sentInfo = sentInfo + extraInfo;
        }

    }

    public static void onFullReady(boolean ready) {
    }
}
