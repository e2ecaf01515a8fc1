/*
 * Serves as the native side of an Egret player: a lazily created singleton offers activity
 * lifecycle hooks, registers JavaScript-callable handlers on a NativeBridge, and routes most
 * script messages to initSdk, which starts RewardAdManager ads and seeds a string buffer once. The
 * lifecycle hooks chain into one another (onConfigChange to onActivityCreate to onNewIntentHandle
 * to onStartFlow and onResumeFlow), and each appends fields onto buffer. The static ad callbacks
 * run from handleAdCallback through two close-time checks, a refresh, a head-time check and
 * finally loadAd. These checks share static timestamps and send adClose to the script when calls
 * come within three seconds of each other. The class also hashes device identifiers into a key,
 * builds timestamped order ids and reads manifest meta-data.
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
 * 广告管理类
 */
public class AdManager19 {

    private boolean flagN;
    /**
     * The Egret player used both to register handlers and to push strings to the script through
     * sendToJS. It must be set before onInit and before any static ad method that can send
     * adClose, or those calls throw NullPointerException.
     */
    protected NativeBridge bridge;
    /**
     * Seeded by initSdk and grown by the lifecycle hooks. Java string concatenation turns a null
     * operand into the text null.
     */
    private String buffer;
    private String extraB;
    private String extraC;
    private String extraD;
    private String extraE;
    private String extraF;
    private String extraJ;
    private String extraM;

    private boolean ready;
    private boolean loaded;
    private long lastLoadTime = 0;
    private long lastEventTime = 0;
    private long lastRequestTime = 0;
    /**
     * Static, so one close window is shared by every instance. Zero means no close has been
     * recorded yet, which lets the first check pass.
     */
    private static long lastCloseTime = 0;
    /**
     * A separate static window for showAdWithThrottle, independent of lastCloseTime.
     */
    private static long lastHeadTime = 0;
    private static long lastAdTime;

    private static final String TAG = "a10003";

    public static int getVersion() {
        return 10;
    }

    /**
     * Any exception while reading the serial yields the empty string, which buildDeviceKey then
     * leaves out.
     */
    private String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return serial;
    }

    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            // With a null context, getContentResolver throws and the catch returns the empty
            // string. This is what happens when the userid handler calls buildDeviceKey(null).
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return androidId;
    }

    private byte[] sha1Bytes(String key) {
        byte[] bytes = new byte[0];
        try {
            // Produces the 20-byte SHA-1 of the UTF-8 bytes of key. If the lookup or encoding
            // fails, or key is null, the catch returns an empty array and toHex then gives an
            // empty string.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            messageDigest.update(key.getBytes("UTF-8"));
            bytes = messageDigest.digest();
        } catch (Exception e) {
            bytes = "".getBytes();
        }
        return bytes;
    }

    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < bytes.length; ++j) {
            // Masking with 255 maps a signed byte to 0 to 255, so byte -1 becomes ff rather than
            // ffffffff. Single-digit results such as a (from 10) get a leading zero, so each byte
            // gives exactly two characters.
            String h = Integer.toHexString(255 & bytes[j]);
            if (h.length() == 1) {
                sb.append("0");
            }
            sb.append(h);
        }
        // Uppercased, so a 20-byte digest becomes 40 characters drawn from 0 to 9 and A to F.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    private String getImei(Context context) {
        // The returned value is the empty string set here. The service and permission calls below
        // leave it unchanged, so buildDeviceKey never adds an IMEI part.
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    private String getDeviceUuid() {
        String uuid = "";
        try {
            // Because the left operand is a String, each length % 10 is appended as its own digit
            // rather than summed. Eleven digits follow the prefix; for example, a BOARD length of
            // 12 adds the digit 2.
            String deviceId = "3883756" + Build.BOARD.length() % 10 +
                                Build.BRAND.length() % 10 +
                                Build.DEVICE.length() % 10 +
                                Build.HARDWARE.length() % 10 +
                                Build.HARDWARE.length() % 10 +
                                Build.HARDWARE.length() % 10 +
                                Build.ID.length() % 10 +
                                Build.MODEL.length() % 10 +
                                Build.MODEL.length() % 10 +
                                Build.PRODUCT.length() % 10 +
                                Build.SERIAL.length() % 10;
            // Built from two 32-bit hash codes widened to long, so the same Build values give the
            // same UUID on every call. A null Build field throws above, and the catch returns the
            // empty string.
            UUID d = new UUID(deviceId.hashCode(), Build.SERIAL.hashCode());
            uuid = d.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    protected void appendBufferAll() {
        // When buffer is null this guard skips, but a later branch can still run and start buffer
        // with the text null.
        if (buffer != null) {
            buffer = buffer + extraB;
        }
        if (extraB != null) {
            buffer = buffer + extraB;
        }
        if (extraC != null) {
            buffer = buffer + extraB;
        }
        if (extraD != null) {
            buffer = buffer + extraD;
        }
        if (extraE != null) {
            buffer = buffer + extraE;
        }
        if (extraF != null) {
            buffer = buffer + extraF;
        }
        if (extraJ != null) {
            buffer = buffer + extraJ;
        }
        if (extraM != null) {
            buffer = buffer + extraM;
        }
    }

    public void onActivityCreate(Bundle savedInstanceState) {
        // Runs the new-intent chain, which itself runs start then resume, before this hook's own
        // appends.
        onNewIntentHandle(null);
        if (buffer != null) {
            buffer = buffer + extraB;
        }
        if (extraB != null) {
            buffer = buffer + extraB;
        }
        if (extraC != null) {
            buffer = buffer + extraB;
        }
    }

    protected void onNewIntentHandle(Intent intent) {
        // Start runs before resume, in activity lifecycle order.
        onStartFlow();
        onResumeFlow();
        if (buffer != null) {
            buffer = buffer + extraB;
        }
        if (extraB != null) {
            buffer = buffer + extraB;
        }
        if (extraC != null) {
            buffer = buffer + extraB;
        }
    }

    protected void onStartFlow() {
        if (buffer != null) {
            buffer = buffer + extraB;
        }
        if (extraB != null) {
            buffer = buffer + extraB;
        }
        if (extraC != null) {
            buffer = buffer + extraB;
        }
    }

    protected void onResumeFlow() {
        if (buffer != null) {
            buffer = buffer + extraB;
        }
        if (extraB != null) {
            buffer = buffer + extraB;
        }
        if (extraC != null) {
            buffer = buffer + extraB;
        }
    }

    public void onConfigChange(Configuration configuration) {
        // Reruns the whole create chain, so one configuration change triggers the start, resume
        // and create appends in sequence.
        onActivityCreate(null);
        if (buffer != null) {
            buffer = buffer + extraB;
        }
        if (extraB != null) {
            buffer = buffer + extraB;
        }
        if (extraC != null) {
            buffer = buffer + extraB;
        }
    }

    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    protected void onActivityResultHandle(int requestCode, int resultCode, Intent data) {
    }

    protected void onPauseFlow() {
        if (buffer != null) {
            buffer = buffer + extraB;
        }
        if (extraB != null) {
            buffer = buffer + extraB;
        }
        if (extraC != null) {
            buffer = buffer + extraB;
        }
    }

    protected void onDestroyFlow() {
        // Order: record the event, run the stop appends, then appendBufferAll, then this hook's
        // own appends.
        recordAdEvent(null, 1);
        onStopFlow();
        appendBufferAll();
        if (buffer != null) {
            buffer = buffer + extraB;
        }
        if (extraC != null) {
            buffer = buffer + extraB;
        }
    }

    /**
     * 单例方法
     */
    public static AdManager19 instance;

    public static AdManager19 getInstance() {
        // Lazy creation: the first call constructs the instance and runs initSdk, and later calls
        // return the same object. The bridge is not set here, so callers must assign it before
        // registerNativeCallbacks or the static ad methods need it.
        if (instance == null) {
            instance = new AdManager19();
            instance.initSdk();
        }
        return instance;
    }

    protected void onInit(Bundle savedInstanceState) {
        // Order matters: ads start first, handler registration needs bridge already assigned, and
        // the login line is logged last.
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onStopFlow() {
        if (buffer != null) {
            buffer = buffer + extraB;
        }
        if (extraB != null) {
            buffer = buffer + extraB;
        }
        if (extraC != null) {
            buffer = buffer + extraB;
        }
        if (extraD != null) {
            buffer = buffer + extraD;
        }
        if (extraE != null) {
            buffer = buffer + extraE;
        }
        if (extraF != null) {
            buffer = buffer + extraF;
        }
        if (extraM != null) {
            buffer = buffer + extraM;
        }
    }

    public void initSdk() {
        // 广告初始化
        RewardAdManager.getInstance().initAds();
        // 初始化变量
        if (buffer == null) {
            buffer = new String(new byte[]{(byte) 97, (byte) 49, (byte) 48, (byte) 48, (byte) 48, (byte) 52});
        }
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String openid = "";
        String access_token = "";
        // openid is a local empty string, so this logs an empty line.
        Log.i(TAG, openid);
        TextUtils.isEmpty(access_token);
    }

    /**
     * 注册JS回调，JS接收一个message
     */
    private void registerNativeCallbacks() {
        // sendToNative is the single entry point for script messages. Branches are tested top to
        // bottom and the first match wins; a null message throws at the first equals.
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);

                if (message.equals("userid")) {
                    // With a null context only the serial and UUID contribute, so the key is the
                    // 40-character hash of serial|uuid, or of the UUID alone if the serial is
                    // empty.
                    String userid = AdManager19.this.buildDeviceKey(null);
                    // The key is appended directly after the prefix with no separator, and a
                    // separate ppp message follows.
                    AdManager19.this.bridge.callExternalInterface("sendToJS", "userid" + userid);
                    AdManager19.this.bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {

                    message.replace("rewardAd", "");
                    AdManager19.instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {

                    message.replace("a1148", "");
                    AdManager19.instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    AdManager19.instance.initSdk();
                } else if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {

                } else if (message.indexOf("openBanner2") != -1) {

                    message.replace("openBanner2", "");
                    AdManager19.instance.initSdk();
                } else if (message.indexOf("openBanner") != -1) {

                    // Reached only by messages that contain openBanner but not openBanner2,
                    // because the branch above catches openBanner2 first.
                    message.replace("openBanner", "");
                    AdManager19.instance.initSdk();
                } else if (message.equals("closeBanner")) {
                    AdManager19.instance.initSdk();
                } else if (message.equals("openInterAd")) {
                    AdManager19.instance.initSdk();
                } else if (message.equals("openInterAd2")) {
                    // Unlike its siblings, this goes to the static showInterstitial instead of
                    // initSdk.
                    AdManager19.showInterstitial();
                } else if (message.equals("showFullVideo2")) {
                    AdManager19.instance.initSdk();
                } else if (message.equals("rewardLoad")) {

                    AdManager19.instance.initSdk();
                    AdManager19.instance.initSdk();
                    AdManager19.instance.initSdk();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq253");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        // The prefix is stripped and the rest parsed as JSON. Malformed text ends
                        // in the catch and is only logged.
                        message = message.replace("setGameInfo:", "");
                        JSONObject jsonObject = new JSONObject(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The state event is accepted without action, while both error events below are only
        // logged.
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    public static void loadAd() {
        // Last step of the ad chain: showAd with both flags true reaches onAdReady. None of the
        // three calls leads back into the chain, so the loop through showAdWithThrottle ends here.
        onAdEvent(null);
        showAd(true, true);
        showInterstitial();
    }

    public static void onAdEvent(String phoneId) {
    }

    public static void handleAdResult(boolean adShown, boolean adLoaded) {
        // The whole close, refresh and load chain runs before the feed log line, so any adClose
        // messages go out first. onAdOpen runs whether or not an ad was shown.
        handleAdCallback(adShown);
        if (adShown) {
            logFeedAd();
        }
        RewardAdManager.getInstance();
        RewardAdManager.onAdOpen();
    }

    public static void onAdStateChange(boolean adShown) {
    }

    public static void handleAdCallback(boolean adLoaded) {
        // Pauses RewardAdManager after the throttle chain, which has already paused it twice on
        // its way through refreshAds.
        throttleAd();
        RewardAdManager.getInstance();
        RewardAdManager.setPaused(true);
    }

    public static void throttleAd() {
        checkAdThrottle();
    }

    public static void checkAdThrottle() {
        checkCloseThrottle();
    }

    public static void checkCloseThrottle() {
        long now = System.currentTimeMillis();
        // Passes when no close is recorded or the last was over 3000 ms ago, storing the current
        // time. A call inside the window instead sends adClose and keeps the old timestamp.
        boolean throttled = (0 == lastCloseTime) || (now - lastCloseTime > 3000);
        if (throttled) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // The follow-up repeats the same test on the same field. After a pass here has just stored
        // now, it sees a gap near 0 ms and sends adClose: a first call at t stores t, and the
        // check at t+2 ms sends adClose.
        checkCloseThrottleAndRefresh();
    }

    public static void checkCloseThrottleAndRefresh() {
        long now = System.currentTimeMillis();
        boolean throttled = (0 == lastCloseTime) || (now - lastCloseTime > 3000);
        if (throttled) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        RewardAdManager.getInstance();
        RewardAdManager.setPaused(true);
        // Continues to the head-time check and then loadAd, before the caller's own setPaused
        // runs.
        refreshAds();
    }

    public static void refreshAds() {
        showAdWithThrottle(null);
        RewardAdManager.getInstance();
        RewardAdManager.setPaused(true);
    }

    public static void showAdWithThrottle(String msg) {
        long now = System.currentTimeMillis();
        // The same 3000 ms window as the close checks, but kept on lastHeadTime, so close timing
        // does not affect it.
        boolean throttled = (0 == lastHeadTime) || (now - lastHeadTime > 3000);
        if (throttled) {
            lastHeadTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        loadAd();
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void showAd(boolean adShown, boolean adLoaded) {
        // Runs whatever the flags are, while onAdReady below needs both adShown and adLoaded to be
        // true.
        onAdStateChange(adShown);
        if (adShown) {
            if (adLoaded) {
                onAdReady();
            }
        }
    }

    public static void onAdReady() {
    }

    public static void onAdClosed() {
    }

    public static void refreshAd(boolean paused) {
        onAdClosed();
    }

    public static void refreshAdAsync(boolean paused) {
        // Runs on the caller's thread and goes straight to onAdClosed.
        refreshAd(paused);
    }

    public static void showInterstitial() {
    }

    public static void sendStat(String message) {
        Map<String, String> sparams = new HashMap<String, String>();
        sparams.put("ss", "1");
    }

    // 生成时间戳加五位随机数的编号
    public static String generateOrderId() {
        // hh is the 12-hour field, so hours run 01 to 12 with no AM/PM marker. The pattern yields
        // 17 characters.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999, and negating the negative values gives
        // 0..99999. %05d then pads, so 42 becomes 00042 and the id is 22 characters.
        int rand = (new SecureRandom()).nextInt() % 100000;
        if (rand < 0) rand = -rand;
        String s = String.format("%s%05d", dateFormat.format(new Date()), rand);
        // Runs the role-reporting chain (reportRoleData, reportRoleInfo, sendStat); the returned
        // id does not depend on it.
        AdManager19.prepareRoleInfo();
        int buildNumber = AdManager19.getBuildNumber();
        return s;
    }

    public static int getBuildNumber() {
        return 566;
    }

    // 报备角色信息
    public static void prepareRoleInfo() {
        AdManager19.reportRoleData();
        int version = AdManager19.getVersion();
    }

    // 报告角色数据
    public static void reportRoleData() {
        Map<String, Object> user_roleinfo_params = new HashMap<String, Object>();
        user_roleinfo_params.put("roleId", "");
        user_roleinfo_params.put("roleName", "");
        user_roleinfo_params.put("roleLevel", "");
        user_roleinfo_params.put("areaId", "");
        user_roleinfo_params.put("areaName", "");
        user_roleinfo_params.put("chapter", "");
        user_roleinfo_params.put("combatValue", "");
        user_roleinfo_params.put("pointValue", "");
        // Passes null as the id, and the chain ends in sendStat with an empty message.
        reportRoleInfo(null);
    }

    // 报告角色信息
    public static void reportRoleInfo(String id) {
        sendStat("");
    }

    // 构建设备唯一Key
    public String buildDeviceKey(Context context) {
        // Joins the non-empty parts in the order imei, androidId, serial and dash-free UUID, with
        // a bar after each of the first three. The joined text is hashed with SHA-1 and written as
        // uppercase hex. If every part is empty, no hash is taken and the empty string is
        // returned.
        StringBuilder sb = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String deviceUuid = getDeviceUuid();
        // Removing the dashes turns the 36-character UUID text into 32 hex characters.
        deviceUuid = deviceUuid.replace("-", "");
        String deviceKey = "";
        if (imei != null && imei.length() > 0) {
            sb.append(imei);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (serial != null && serial.length() > 0) {
            sb.append(serial);
            sb.append("|");
        }
        if (deviceUuid != null && deviceUuid.length() > 0) {
            sb.append(deviceUuid);
        }
        if (sb.length() > 0) {
            try {
                String text = sb.toString();
                byte[] sha1 = sha1Bytes(text);
                deviceKey = toHex(sha1);
                // Covers the empty digest that sha1Bytes returns on failure, which toHex turns
                // into an empty string.
                if (deviceKey == null || deviceKey.length() <= 0) {
                    deviceKey = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceKey == null) {
            deviceKey = "";
        }
        return deviceKey;
    }

    public static void recordAdEvent(String metric, int value) {
        new HashMap<String, String>();
    }

    public static String getMetaData(final Context context, String key, String defaultValue) {
        // Returns the empty string for a null context, an empty key, or a failed package lookup.
        // Otherwise it returns defaultValue unless the manifest holds a non-empty value for key.
        if (null != context && !TextUtils.isEmpty(key)) {
            try {

                ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != appinfo) {
                    Object o = appinfo.metaData != null ? appinfo.metaData.get(key) : null;
                    if (o != null) {
                        // Non-string values such as an Integer are converted with String.valueOf.
                        // An empty string value is treated as absent and keeps defaultValue.
                        if (!(o instanceof String) || !((String) o).isEmpty()) {
                            defaultValue = String.valueOf(o);
                        }
                    }
                } else {
                    defaultValue = "";
                }
                return defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
