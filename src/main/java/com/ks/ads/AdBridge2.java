/*
 * Bridges an Egret native player's JS messages to an ad controller and derives a hashed device
 * identifier for the game. registerNativeCallbacks installs a "sendToNative" handler that mostly
 * calls initSdk on the shared instance and answers "userid" with a SHA-1 hex string built from
 * Build fields. A chain of static methods runs in a fixed order: refreshAd, reloadAds, requestAd,
 * onAdClosed, onRewardClosed, closeInterstitial, onVideoClosed, hideBanner, then handleAdResult.
 * Along that chain, onAdClosed and onRewardClosed share lastCloseTime and onVideoClosed uses
 * lastHookTime, each sending "adClose" to JS when a call lands within 3 seconds of the last
 * accepted one. The lifecycle methods append the extra* strings onto sdkVersion.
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

public class AdBridge2 {
    /**
     * Lazily created by getInstance. The JS callbacks and the static close handlers read it
     * directly, so it and its nativeBridge must be set before they run.
     */
    public static AdBridge2 instance;
    private static final String LOG_TAG = "a1000160";
    /**
     * Channel for setExternalInterface and callExternalInterface. registerNativeCallbacks needs it
     * non-null, and so does any close handler that takes its "adClose" branch.
     */
    protected NativeBridge nativeBridge;

    /**
     * Always returns 10, and the callers shown drop the value.
     */
    public static int GetFixedCode() {
        return 10;
    }

    /**
     * Millisecond timestamp of the last accepted onVideoClosed call. Zero means no call has been
     * accepted yet.
     */
    private static long lastHookTime = 0;
    /**
     * Shared by onAdClosed and onRewardClosed, so one call's update shortens the other's window.
     */
    private static long lastCloseTime = 0;
    private static long lastLaunchTime = 0;
    private String extraB;
    private String extraC;
    private String extraD;
    private String extraE;
    private String extraF;
    /**
     * initSdk sets this to "a1000161" once, and every lifecycle method then appends to it, so it
     * grows on each callback. When extraB is null, Java concatenation appends the text "null".
     */
    private String sdkVersion;
    private boolean isInitialized;
    private String extraJ;
    private String extraM;
    private boolean isReady;
    private boolean isLoaded;
    private long startTime = 0L;
    private long lastShowTime = 0L;
    private long lastRewardTime = 0L;

    // Every byte is written twice as two hex digits.
    private String BytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 255 turns the signed byte into 0..255; for example byte -1 becomes 255
            // and then "ff".
            String hex = Integer.toHexString(bytes[i] & 255);
            // Values below 16 get the zero once, ahead of the doubled digit: byte 10 gives "0"
            // then "aa", which is "0AA" after upper-casing.
            if (hex.length() == 1) {
                result.append("0");
            }

            result.append(hex + hex);
        }

        // Only the letters a to f can occur, and the upper-case conversion maps them to A to F.
        return result.toString().toUpperCase(Locale.CHINA);
    }

    private String getDeviceUuid() {
        try {
            // The prefix is a String, so each length % 10 is appended as one digit rather than
            // summed; a BRAND of length 6, for example, contributes "6".
            String dev = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // Both int hash codes are widened to long with sign extension. The same build fields
            // always give the same UUID, and any exception yields "".
            UUID deviceUuid = new UUID(dev.hashCode(), Build.SERIAL.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * useCache is ignored, and the call goes to onBannerReady, whose body is empty.
     */
    public static void refreshAdState(boolean useCache) {
        onBannerReady();
    }

    public static void logFeedAdShown() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static void reportRoleAndFlush() {
        reportRoleInfo();
        GetFixedCode();
    }

    public static String generateUniqueId() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999, and the negation below folds it into 0..99999.
        int rand = (new SecureRandom()).nextInt() % 100000;
        if (rand < 0) {
            rand = -rand;
        }

        // %05d pads to five digits, so 42 becomes "00042". The pattern gives 17 characters, with
        // hh as the 12-hour field, so the result is 22 characters long.
        String result = String.format("%s%05d", new Object[]{formatter.format(new Date()), rand});
        // Runs the report chain reportRoleInfo, sendEvent, reportStatus before returning the ID.
        reportRoleAndFlush();
        getBuildCode();
        return result;
    }

    public static int getBuildCode() {
        return 566;
    }

    /**
     * The event argument is ignored, and the map lives only inside this call.
     */
    public static void reportStatus(String event) {
        HashMap map = new HashMap();
        map.put("ss", "1");
    }

    public static void onAdStateChanged(boolean state) {
    }

    /**
     * The controller's init runs on every call, while sdkVersion is set only while it is still
     * null. Messages that call this repeatedly therefore re-run init each time.
     */
    public void initSdk() {
        AdController2.getInstance().init();
        if (this.sdkVersion == null) {
            this.sdkVersion = new String("a1000161");
        }

    }

    private void registerNativeCallbacks() {
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.d("a1000160", "Get message: " + message);

                // equals is called on message, so a null message throws here before any branch is
                // tried.
                if (message.equals("userid")) {
                    // With a null context, getImei and getAndroidId both fall into their catch
                    // blocks and return "". The ID therefore rests on the serial and the
                    // Build-derived UUID.
                    String userid = AdBridge2.this.buildDeviceId(null);
                    // The hash follows "userid" with no separator, and a separate "ppp" message
                    // follows it.
                    nativeBridge.callExternalInterface("sendToJS", "userid" + userid);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.initSdk();

                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    instance.initSdk();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    instance.initSdk();
                    message.replace("openBanner2", "");
                } else if (message.indexOf("openBanner") != -1) {
                    instance.initSdk();
                    message.replace("openBanner", "");
                } else if (message.equals("closeBanner")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd")) {
                    instance.initSdk();
                } else if (message.equals("openInterAd2")) {
                    onInterstitialReady();
                } else if (message.equals("showFullVideo2")) {
                    instance.initSdk();
                } else if (message.equals("rewardLoad")) {
                    // Each of the three calls runs the controller's init again.
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e("a1000160", "--oq3ccq25160");
                } else if (message.equals("privacy")) {
                    Log.e("a1000160", "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        // Only the text after the "setGameInfo:" prefix is parsed. A JSONException
                        // is printed and swallowed, and the parsed object is not stored.
                        String info = message.replace("setGameInfo:", "");
                        new JSONObject(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // State messages are accepted and ignored, while the two error channels below only log.
        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a1000160", "Get @onError: " + message);
            }
        });
        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a1000160", "Get @onJSError: " + message);
            }
        });
    }

    public static void onVideoReady() {
    }

    public static void onBannerReady() {

    }

    public static void onInterstitialReady() {
    }

    /**
     * isInitialized is ignored. The whole close chain runs via refreshAd before the feed log and
     * the reward-state reset.
     */
    public static void checkAndReport(boolean showFeed, boolean isInitialized) {
        refreshAd(showFeed);
        if (showFeed) {
            logFeedAdShown();
        }

        AdController2.getInstance();
        AdController2.resetRewardState();
    }

    public static void resetAds(boolean useCache) {
        refreshAdState(useCache);
    }

    /**
     * showFeed is ignored, and the full close chain runs before the ad is marked visible.
     */
    public static void refreshAd(boolean showFeed) {
        reloadAds();
        AdController2.getInstance();
        AdController2.setAdVisible(true);
    }

    public static void reloadAds() {
        requestAd();
    }

    public static void requestAd() {
        onAdClosed();
    }

    // Records the time when none is set or the last one is older than 3 seconds; otherwise tells JS the ad closed.
    public static void onAdClosed() {
        long timeout = 3000L;
        final long current = System.currentTimeMillis();
        // Example: with lastCloseTime at 10000 and a call at 12000, the gap is 2000, which is not
        // over 3000. The call sends "adClose" and leaves the timestamp unchanged, so the window is
        // counted from the last accepted call.
        boolean flag = 0L == lastCloseTime || current - lastCloseTime > timeout;
        if (flag) {
            lastCloseTime = current;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        // onRewardClosed checks the same lastCloseTime. Right after this method accepts and stores
        // a time, the gap there is near zero, so it sends "adClose".
        onRewardClosed();
    }

    public static void onRewardClosed() {
        long timeout = 3000L;
        final long current = System.currentTimeMillis();
        // When entered from onAdClosed, which has just stored the time, this check fails at once
        // and takes the "adClose" branch.
        boolean flag = 0L == lastCloseTime || current - lastCloseTime > timeout;
        if (flag) {
            lastCloseTime = current;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        AdController2.getInstance();
        AdController2.setAdVisible(true);
        closeInterstitial();
    }

    public static void closeInterstitial() {
        // Passes null, and onVideoClosed ignores its argument.
        onVideoClosed((String) null);
        AdController2.getInstance();
        AdController2.setAdVisible(true);
    }

    public static void onVideoClosed(String event) {
        long timeout = 3000L;
        final long current = System.currentTimeMillis();
        // Keeps its own timestamp, so its 3-second window runs independently of the close pair
        // above.
        boolean flag = 0L == lastHookTime || current - lastHookTime > timeout;
        if (flag) {
            lastHookTime = current;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        hideBanner();
    }

    public static void showInterstitial(String event) {
    }

    public static void hideBanner() {
        showInterstitial((String) null);
        // Both flags are true, so handleAdResult always reaches onVideoReady from here.
        handleAdResult(true, true);
        onInterstitialReady();
    }

    public static void handleAdResult(boolean isLoaded, boolean isReady) {
        onAdStateChanged(isLoaded);
        // onVideoReady runs only when both flags are true; onAdStateChanged runs in every case.
        if (isLoaded && isReady) {
            onVideoReady();
        }

    }

    public static void logEvent(String key, int value) {
        HashMap map = new HashMap();
    }

    private String getAndroidId(Context context) {
        try {
            // A null context throws, and the catch block turns that into "".
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getSerial() {
        try {
            String serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            // Both paths return "", so the IMEI part is never appended in buildDeviceId.
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * initSdk runs once, on the call that creates the instance.
     */
    public static AdBridge2 getInstance() {
        if (instance == null) {
            instance = new AdBridge2();
            instance.initSdk();
        }

        return instance;
    }

    private void onLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        String empty = "";
        Log.i(LOG_TAG, empty);
        String money = "";
        // The result of the emptiness check is discarded, so this method only logs.
        TextUtils.isEmpty(money);
    }

    public static void sendEvent(String event) {
        reportStatus("");
    }

    public static void reportRoleInfo() {
        // Every value is empty, and the map stays local; only sendEvent(null) has further effect.
        Map<String, String> roleInfo = new HashMap();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        sendEvent((String) null);
    }

    private byte[] sha1Bytes(String src) {
        try {
            // The digest is 20 bytes. Any exception, including an unknown algorithm, yields an
            // empty array, which BytesToHex turns into "".
            MessageDigest sha1Digest = MessageDigest.getInstance("SHA1");
            sha1Digest.reset();
            sha1Digest.reset();
            sha1Digest.update(src.getBytes("UTF-8"));
            byte[] bytes = sha1Digest.digest();
            return bytes;
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    // Joins the available device identifiers with "|" and hashes them with SHA-1.
    public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serialCode = getSerial();
        String uuid = this.getDeviceUuid().replace("-", "");
        // Parts are joined as imei|androidId|serial|uuid, with empty ones skipped and no bar after
        // the uuid; for example androidId "abc" with uuid "1234" gives "abc|1234".
        if (imei != null && imei.length() > 0) {
            sb.append(imei).append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId).append("|");
        }

        if (serialCode != null && serialCode.length() > 0) {
            sb.append(serialCode).append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }

        // If all four parts are empty, nothing is hashed and "" is returned.
        if (sb.length() > 0) {
            try {
                byte[] bytes = this.sha1Bytes(sb.toString());
                String returnData = this.BytesToHex(bytes);
                if (returnData != null && returnData.length() > 0) {
                    return returnData;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * The extraC test still appends extraB; each non-null test adds one more copy.
     */
    protected void onPause() {
        if (this.sdkVersion != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraB != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraC != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

    }

    /**
     * initSdk runs before the callbacks are registered, so the controller is initialized and
     * sdkVersion is set before any JS message can reach a handler.
     */
    protected void onCreate(Bundle savedInstanceState) {
        initSdk();
        this.registerNativeCallbacks();
        this.onLoginSuccess();
    }

    public void onPostCreate(Bundle savedInstanceState) {
        // onNewIntent calls onStart then onResume, so one onPostCreate appends to sdkVersion
        // through four methods.
        this.onNewIntent((Intent) null);
        if (this.sdkVersion != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraB != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraC != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

    }

    /**
     * Unlike onPause, this method also appends extraD, extraE, extraF, extraJ and extraM when they
     * are set.
     */
    protected void onStop() {
        if (this.sdkVersion != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraB != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraC != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraD != null) {
            this.sdkVersion = this.sdkVersion + this.extraD;
        }

        if (this.extraE != null) {
            this.sdkVersion = this.sdkVersion + this.extraE;
        }

        if (this.extraF != null) {
            this.sdkVersion = this.sdkVersion + this.extraF;
        }

        if (this.extraJ != null) {
            this.sdkVersion = this.sdkVersion + this.extraJ;
        }

        if (this.extraM != null) {
            this.sdkVersion = this.sdkVersion + this.extraM;
        }

    }

    /**
     * Same as onStop except that extraJ is not appended.
     */
    protected void onSaveState() {
        if (this.sdkVersion != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraB != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraC != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraD != null) {
            this.sdkVersion = this.sdkVersion + this.extraD;
        }

        if (this.extraE != null) {
            this.sdkVersion = this.sdkVersion + this.extraE;
        }

        if (this.extraF != null) {
            this.sdkVersion = this.sdkVersion + this.extraF;
        }

        if (this.extraM != null) {
            this.sdkVersion = this.sdkVersion + this.extraM;
        }

    }

    protected void onNewIntent(Intent intent) {
        this.onStart();
        this.onResume();
        if (this.sdkVersion != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraB != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraC != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Runs onSaveState before onStop, so sdkVersion collects both sets of appends before the final
     * two here.
     */
    protected void onDestroy() {
        logEvent((String) null, 1);
        this.onSaveState();
        this.onStop();
        if (this.sdkVersion != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraC != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

    }

    protected void onResume() {
        if (this.sdkVersion != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraB != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraC != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

    }

    protected void onStart() {
        if (this.sdkVersion != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraB != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraC != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

    }

    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String result = "";
        // A null context or an empty key returns "" without calling PackageManager.
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object obj = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    // A missing value or an empty String falls back to defaultValue. Other types
                    // go through String.valueOf, so an Integer 5 becomes "5".
                    if (obj != null && (!(obj instanceof String) || !((String) obj).isEmpty())) {
                        result = String.valueOf(obj);
                    } else {
                        result = defaultValue;
                    }
                }
            } catch (Exception e) {
                // A lookup failure such as NameNotFoundException leaves result as "", not
                // defaultValue.
                e.printStackTrace();
            }

            return result;
        } else {
            return result;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Runs the whole onPostCreate, onNewIntent, onStart, onResume chain before appending its
        // own copies.
        this.onPostCreate((Bundle) null);
        if (this.sdkVersion != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraB != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

        if (this.extraC != null) {
            this.sdkVersion = this.sdkVersion + this.extraB;
        }

    }
}
