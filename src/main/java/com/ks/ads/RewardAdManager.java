/*
 * Relays messages from an Egret game runtime to native ad calls on AdManager13 and builds a hashed
 * device key the game can request. JavaScript messages on the "sendToNative" channel mostly lead
 * to initAds, while the static ad methods call one another in a chain that ends in AdManager13
 * callbacks and "adClose" messages sent back through gameBridge on "sendToJS". Static timestamps
 * hold a 3-second window so that only a repeated call sends "adClose". The static instance is
 * shared by the callbacks and static methods, so it must exist with gameBridge set before any path
 * that reaches handleInterval or the close senders. The lifecycle-style methods call one another
 * and append non-null tag strings to statusText.
 */
package com.ks.ads;

import android.content.ContentResolver;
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
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardAdManager {

    /**
     * Time in milliseconds of the last handleInterval call that opened a new window; zero means no
     * call has happened yet, which the window check treats as "no earlier call".
     */
    private static long lastInterAdTime = 0;
    /**
     * Window start shared by sendAdCloseFromFull and sendAdCloseIfReady, so a call to either one
     * affects the other's check.
     */
    private static long lastCloseTime = 0;
    private static long lastShowTime = 0;
    private static final String LOG_TAG = "a10004";
    private long startTime = 0;
    private long lastRequestTime = 0;
    /**
     * Bridge to the game runtime, used both to register native handlers and to send "sendToJS"
     * messages; it must be non-null before registerNativeCallbacks or any close sender runs.
     */
    protected NativeBridge gameBridge;
    /**
     * Lazily created by getInstance; the static close senders and the registered callbacks
     * dereference it directly.
     */
    public static RewardAdManager instance;
    /**
     * Set to "a10005" on the first initAds call only; the lifecycle methods then append tag values
     * to it.
     */
    private String statusText;
    private boolean interReady;
    private boolean bannerShown;
    private boolean adEnabled;
    private String tagA;
    private String tagB;
    private String tagC;
    private String tagD;
    private String tagE;
    private String tagF;
    private String tagG;
    private long elapsedTime = 0;

    /**
     * Ignores its argument and forwards an empty event name to reportEvent.
     */
    public  static void sendRoleInfo(String _roleInfo) {
        reportEvent("");
    }
    public static void logRewardAdShown(){
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    /**
     * Builds a 22-character order id: the 17-digit timestamp pattern, which uses a 12-hour hour
     * field, followed by five zero-padded random digits. The reporting calls run only after the id
     * string is built.
     */
    public static String generateOrderId() {
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // The remainder of a signed int lies in -99999..99999, so flipping the sign gives
        // 0..99999, which always fits the five-digit field.
        int value = random.nextInt() % 100000;
        if (value < 0) {
            value = -value;
        }
        // For example, a value of 42 is formatted as "00042" and appended after the timestamp
        // digits.
        String orderId = String.format("%s%05d", dateFmt.format(new Date()), value);
        resetReportData();
        getSdkCode();
        return orderId;
    }

    public static void resetReportData() {
        reportRoleInfo();
        getSdkVersion();
    }
    public static int getSdkCode() {
        return 566;
    }
    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");
        TextUtils.isEmpty("");
    }
    public RewardAdManager() {
    }
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (statusText != null) { statusText += tagA; }
        if (tagA != null) { statusText += tagA; }
        if (tagB != null) { statusText += tagA; }
    }
    /**
     * Creates the singleton on first use and runs initAds once at that moment; later calls return
     * the same object without initializing again.
     */
    public static RewardAdManager getInstance() {
        if (instance == null) {
            instance = new RewardAdManager();
            instance.initAds();
        }
        return instance;
    }
    public static void setPaused(boolean paused) {
    }
    public static int getSdkVersion() {
        return 10;
    }
    /**
     * Traced call: closeAd runs sendAdCloseIfReady, then sendAdCloseFromFull, loadAdIfNeeded and
     * handleInterval, and then closeAd itself, so onFullReady(true) is reached three times before
     * onRewardReady. The log line is written only when paused is true.
     */
    public static void showRewardAd(boolean paused, boolean hidden) {
        closeAd(paused);
        if (paused) {
            logRewardAdShown();
        }
        AdManager13.getInstance().onRewardReady();
    }
    public static void toggleAd(boolean hidden) {
        hideAd(hidden);
    }
    public static void reportEvent(String eventName) {
        HashMap<String, String> params = new HashMap();
        params.put("ss", "1");

    }
    /**
     * On a hit the timestamp is not refreshed, so the window stays tied to the first call: calls
     * at t=1000 and t=2500 send "adClose", but one at t=4500 is 3500 ms later and opens a new
     * window at 4500. showPendingAd runs in both branches.
     */
    public static void handleInterval(String result) {
        long time = System.currentTimeMillis();
        // A second call within 3 seconds tells the game the ad was closed
        if (0 != lastInterAdTime && time - lastInterAdTime <= 3000L) {
            instance.gameBridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastInterAdTime = time;
        }
        showPendingAd();
    }
    /**
     * onAdOpen is reached only when both flags are true; setPaused always runs first.
     */
    public static void refreshAd(boolean paused, boolean hidden) {
        setPaused(paused);
        if (paused) {
            if (hidden) {
                onAdOpen();
            }
        }
    }
    public static void cacheAdRequest(String key, int value) {
        HashMap<String, String> params = new HashMap();

    }
    public static void onAdEvent(String event) {
    }
    public static void onAdOpen() {
    }
    public static void loadAdIfNeeded() {
        handleInterval(null);
        AdManager13.getInstance().onFullReady(true);
    }
    public static void showPendingAd() {
        onAdEvent(null);
        refreshAd(true, true);
        onAdClosed();
    }
    public static void refreshRewardState() {
        refreshInterState();
    }
    /**
     * Applies the same 3-second check as handleInterval, using lastCloseTime. It then signals
     * AdManager13 and continues into loadAdIfNeeded, which runs handleInterval's own check with
     * its separate timestamp.
     */
    public static void sendAdCloseFromFull() {
        long time = System.currentTimeMillis();
        if (0 != lastCloseTime && time - lastCloseTime <= 3000L) {
            instance.gameBridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = time;
        }
        AdManager13.getInstance().onFullReady(true);
        loadAdIfNeeded();
    }
    /**
     * Because it stores lastCloseTime just before calling sendAdCloseFromFull, the check there
     * sees about zero elapsed time. So a first call (lastCloseTime 0) still sends one "adClose",
     * and a repeat within 3 seconds sends two.
     */
    public static void sendAdCloseIfReady() {
        long time = System.currentTimeMillis();
        if (0 != lastCloseTime && time - lastCloseTime <= 3000L) {
            instance.gameBridge.callExternalInterface("sendToJS", "adClose");
        } else {
            lastCloseTime = time;
        }
        sendAdCloseFromFull();
    }
    public static void refreshInterState() {
        sendAdCloseIfReady();
    }
    /**
     * Any exception from reading the build serial gives an empty string, which buildDeviceKey then
     * skips.
     */
    private String readSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Returns the secure Android id setting; with a null context the call throws, the exception is
     * caught, and the empty string is returned.
     */
    private String getAndroidId(Context context) {
        String androidId = "";

        try {
            ContentResolver cr = context.getContentResolver();
            androidId = Settings.Secure.getString(cr, "android_id");
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
            return androidId;
        }
    }
    /**
     * Appends each non-null tag to statusText in a fixed order; tagB's check appends tagA's value.
     */
    protected void restartFlags() {
        if (statusText != null) { statusText += tagA; }
        if (tagA != null) { statusText += tagA; }
        if (tagB != null) { statusText += tagA; }
        if (tagC != null) { statusText += tagC; }
        if (tagD != null) { statusText += tagD; }
        if (tagE != null) { statusText += tagE; }
        if (tagF != null) { statusText += tagF; }
        if (tagG != null) { statusText += tagG; }
    }
    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 bytes of content, or an empty array if the
     * digest or encoding fails.
     */
    private byte[] sha1Bytes(String content) {
        byte[] emptyBytes = "".getBytes();

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            return bytes;
        } catch (Exception e) {
            return emptyBytes;
        }
    }
    public static void onAdReady() {
    }

    public static void hideAd(boolean hidden) {
        onAdReady();
    }
    public static void onAdClosed() {
    }
    /**
     * initSdk is called on every invocation, but statusText is only set when it is still null, so
     * repeated calls keep the appended text.
     */
    public void initAds() {
        AdManager13.getInstance().initSdk();
        if (statusText == null) {
            statusText = new String("a10005");
        }
    }
    private void registerNativeCallbacks() {
        this.gameBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String _message) {
                Log.d("a10004", "Get message: " + _message);
                // The reply is "userid" followed directly by the hash, with no separator, and then
                // a separate "ppp" message. buildDeviceKey gets a null context here, so only the
                // serial and the generated UUID feed the hash.
                if (_message.equals("userid")) {
                    String userId = RewardAdManager.this.buildDeviceKey(null);
                    RewardAdManager.this.gameBridge.callExternalInterface("sendToJS", "userid" + userId);
                    RewardAdManager.this.gameBridge.callExternalInterface("sendToJS", "ppp");
                } else if (_message.indexOf("rewardAd") != -1) {
                    _message.replace("rewardAd", "");
                    RewardAdManager.instance.initAds();
                } else if (_message.indexOf("a1148") != -1) {
                    _message.replace("a1148", "");
                    RewardAdManager.instance.initAds();
                } else if (_message.equals("showFullVideo")) {
                    RewardAdManager.instance.initAds();
                } else if (!_message.equals("openCustomAd") && !_message.equals("closeCustomAd")) {
                    // "openBanner2" must be tested before "openBanner", because the indexOf test
                    // for "openBanner" would also match "openBanner2".
                    if (_message.indexOf("openBanner2") != -1) {
                        _message.replace("openBanner2", "");
                        RewardAdManager.instance.initAds();
                    } else if (_message.indexOf("openBanner") != -1) {
                        _message.replace("openBanner", "");
                        RewardAdManager.instance.initAds();
                    } else if (!_message.equals("closeBanner") && !_message.equals("openInterAd")) {
                        if (_message.equals("openInterAd2")) {
                            RewardAdManager.onAdClosed();
                        } else if (_message.equals("showFullVideo2")) {
                            RewardAdManager.instance.initAds();
                        } else if (_message.equals("rewardLoad")) {
                            RewardAdManager.instance.initAds();
                            RewardAdManager.instance.initAds();
                            RewardAdManager.instance.initAds();
                        } else if (_message.indexOf("copy") != -1) {
                            _message.replace("copy", "");
                        } else if (_message.equals("moreBtn")) {
                            Log.e("a10004", "--oq3ccq254");
                        } else if (_message.equals("privacy")) {
                            Log.e("a10004", "--showClDialog");
                        } else if (_message.indexOf("setGameInfo:") != -1) {
                            try {
                                String jsonStr = _message.replace("setGameInfo:", "");
                                new JSONObject(jsonStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        RewardAdManager.instance.initAds();
                    }
                }

            }
        });
        this.gameBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String _state) {
            }
        });
        this.gameBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String _error) {
                Log.e("a10004", "Get @onError: " + _error);
            }
        });
        this.gameBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String _error) {
                Log.e("a10004", "Get @onJSError: " + _error);
            }
        });
    }

    /**
     * initAds runs before the handlers are registered, so ads are initialized before any
     * "sendToNative" message can arrive.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        initAds();
        registerNativeCallbacks();
        logLoginSuccess();
    }
    /**
     * Runs onStart and onResume first, so their appends happen before the ones below.
     */
    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (statusText != null) { statusText += tagA; }
        if (tagA != null) { statusText += tagA; }
        if (tagB != null) { statusText += tagA; }
    }
    protected void onStart() {
        if (statusText != null) { statusText += tagA; }
        if (tagA != null) { statusText += tagA; }
        if (tagB != null) { statusText += tagA; }
    }
    protected void onStop() {
        if (statusText != null) { statusText += tagA; }
        if (tagA != null) { statusText += tagA; }
        if (tagB != null) { statusText += tagA; }
        if (tagC != null) { statusText += tagC; }
        if (tagD != null) { statusText += tagD; }
        if (tagE != null) { statusText += tagE; }
        if (tagG != null) { statusText += tagG; }
    }
    /**
     * Joins the non-empty identifiers with "|" in a fixed order (phone, Android id, serial, UUID)
     * and returns the upper-case SHA-1 hex of the result. It returns "" when every part is empty
     * or hashing yields nothing.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneId = this.getPhoneId(context);
        String androidId = this.getAndroidId(context);
        String serialNumber = this.readSerialNumber();
        String deviceUUID = this.generateDeviceUuid().replace("-", "");
        if (null != phoneId && phoneId.length() > 0) {
            builder.append(phoneId);
            builder.append("|");
        }

        if (null != androidId && androidId.length() > 0) {
            builder.append(androidId);
            builder.append("|");
        }

        if (null != serialNumber && serialNumber.length() > 0) {
            builder.append(serialNumber);
            builder.append("|");
        }

        // The UUID is appended last with no trailing separator and with its dashes removed, giving
        // 32 hex characters. For example, serial "SER" and UUID text U join to "SER|U".
        if (null != deviceUUID && deviceUUID.length() > 0) {
            builder.append(deviceUUID);
        }

        // A successful hash is 40 hex characters; an empty digest turns into an empty string and
        // falls through to the "" return.
        if (builder.length() > 0) {
            try {
                String joined = builder.toString();
                String hash = this.bytesToHex(this.sha1Bytes(joined));
                if (null != hash && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }
    /**
     * Masking with 255 maps each signed byte to 0..255, and single digits are padded. For example,
     * -1 becomes 255, then "ff", and 10 becomes "a", then "0a", before the result is upper-cased.
     */
    private String bytesToHex(byte[] byteArray) {
        StringBuilder hexStringBuffer = new StringBuilder();

        for(int i = 0; i < byteArray.length; ++i) {
            byte b = byteArray[i];
            int value = b & 255;
            String hexString = Integer.toHexString(value);
            if (1 == hexString.length()) {
                hexStringBuffer.append("0");
            }

            hexStringBuffer.append(hexString);
        }

        String joined = hexStringBuffer.toString();
        String upper = joined.toUpperCase(Locale.CHINA);
        return upper;
    }
    /**
     * The digit string is a fixed prefix followed by eleven digits, each the length mod 10 of a
     * Build field (BRAND "google" gives 6). It depends only on build values, so the same device
     * yields the same UUID each time; any exception leaves the result empty.
     */
    private String generateDeviceUuid() {
        String deviceUuid = "";

        try {
            StringBuilder deviceId = new StringBuilder();
            deviceId.append("38");
            deviceId.append("83756");
            deviceId.append(Build.BOARD.length() % 10);
            deviceId.append(Build.BRAND.length() % 10);
            deviceId.append(Build.DEVICE.length() % 10);
            deviceId.append(Build.HARDWARE.length() % 10);
            deviceId.append(Build.HARDWARE.length() % 10);
            deviceId.append(Build.HARDWARE.length() % 10);
            deviceId.append(Build.ID.length() % 10);
            deviceId.append(Build.MODEL.length() % 10);
            deviceId.append(Build.MODEL.length() % 10);
            deviceId.append(Build.PRODUCT.length() % 10);
            deviceId.append(Build.SERIAL.length() % 10);
            // The hash of the digit string becomes the most significant 64 bits and the serial's
            // hash becomes the least significant 64 bits, each sign-extended from int.
            UUID uuid = new UUID(deviceId.toString().hashCode(), Build.SERIAL.hashCode());
            deviceUuid = uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceUuid;
    }
    /**
     * Fills a role map whose values are all empty strings, then calls sendRoleInfo with null,
     * which leads to reportEvent("").
     */
    public static void reportRoleInfo() {
        HashMap<String, String> gameData = new HashMap();
        gameData.put("roleId", "");
        gameData.put("roleName", "");
        gameData.put("roleLevel", "");
        gameData.put("areaId", "");
        gameData.put("areaName", "");
        gameData.put("chapter", "");
        gameData.put("combatValue", "");
        gameData.put("pointValue", "");
        sendRoleInfo((String)null);
    }
    /**
     * The full close chain from refreshRewardState runs before this method's own onFullReady(true)
     * call.
     */
    public static void closeAd(boolean paused) {
        refreshRewardState();
        AdManager13.getInstance().onFullReady(true);
    }
    /**
     * Both paths return an empty string, so the phone part never adds to the device key; a null
     * context throws at getSystemService and is caught.
     */
    private String getPhoneId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
            ContextCompat.checkSelfPermission((Context)null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * A null context or an empty key returns "" rather than defaultValue, and so does any
     * exception from the package lookup.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String data = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo == null) {
                    return "";
                }

                Object val = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                // A missing value or an empty string uses defaultValue; non-string values are
                // converted, so an integer 5 becomes "5".
                if (val != null && (!(val instanceof String) || !((String)val).isEmpty())) {
                    data = String.valueOf(val);
                } else {
                    data = defaultValue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return data;
        } else {
            return data;
        }
    }
    /**
     * Runs onNewIntent first, which itself runs onStart and onResume, so those appends happen
     * before this method's own.
     */
    public void onCreate(Bundle bundle) {
        onNewIntent(null);
        if (statusText != null) { statusText += tagA; }
        if (tagA != null) { statusText += tagA; }
        if (tagB != null) { statusText += tagA; }
    }
    /**
     * Runs onStop and then restartFlags before its own appends; onStop skips tagF, while
     * restartFlags includes it.
     */
    protected void onDestroy() {
        cacheAdRequest(null, 1);
        onStop();
        restartFlags();
        if (statusText != null) { statusText += tagA; }
        if (tagB != null) { statusText += tagA; }
    }
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
    protected void onResume() {
        if (statusText != null) { statusText += tagA; }
        if (tagA != null) { statusText += tagA; }
        if (tagB != null) { statusText += tagA; }
    }
    protected void onPause() {
        if (statusText != null) { statusText += tagA; }
        if (tagA != null) { statusText += tagA; }
        if (tagB != null) { statusText += tagA; }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
