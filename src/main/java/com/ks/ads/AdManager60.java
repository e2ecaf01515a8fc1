/*
 * Connects an Egret native player to ad hooks, device identification and a few game-info helpers.
 * The static ad entry points call one another in a chain and into GameAdManager6. Two static
 * timestamps, lastBannerTime and lastCloseTime, gate repeat calls within a 3-second window, and a
 * call that comes too soon sends "adClose" to JavaScript. A lazily created singleton from
 * getInstance holds the string fields, and its lifecycle hooks append those fields onto content.
 * onAppCreate runs init and then registers the JavaScript message handlers on player. A device id
 * is built from the IMEI, Android ID, serial and a Build-derived UUID, joined with "|", then
 * hashed into an upper-case SHA-1 hex string that is sent back to JavaScript on request.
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

public class AdManager60 {

    private static final String TAG = "a10007";
    /**
     * Shared singleton set by getInstance; the static cooldown branches and the message handlers
     * reach player through it, so it must exist before any of them runs.
     */
    public static AdManager60 instance;
    /**
     * Millisecond time of the last accepted showRewardIfReady call; zero means no call yet, so the
     * first call always passes the cooldown.
     */
    private static long lastBannerTime;
    /**
     * Shared by closeAds and closeAdFlow, so either method's accepted call also restarts the
     * window for the other.
     */
    private static long lastCloseTime;
    private static long lastTime;
    private String userId;
    private String gameId;
    private String serverId;
    private String channelId;
    private String deviceId;
    private String versionName;
    private String packageName;
    private String content;
    public static int getVersionCode() {
        return 10;
    }
    private long lastAdTime = 0;
    private long lastShowTime = 0;
    private long lastRewardTime= 0;

    /**
     * Cooldown window in milliseconds; the gap since the last accepted call must be strictly
     * greater than this, so a gap of exactly 3000 is still treated as too soon.
     */
    private static final long BANNER_CD = 3000L;

    private boolean initialized;
    /**
     * No method in this class assigns it; it must be non-null before registerNativeCallbacks or a
     * too-soon cooldown call dereferences it.
     */
    protected NativeBridge player;
    private boolean flag;
    private boolean enabled;
    public static void refreshAds(boolean force) {
        onBannerReady();
    }
    public static void loadRewardAd() {
        closeAds();
    }
    /**
     * hideAds runs whatever show is, and it starts the long chain through closeAds and
     * showRewardIfReady; show only adds the feed log line before GameAdManager6 is told the ad is
     * ready.
     */
    public static void showAdsInternal(boolean show, boolean isTest) {
        hideAds(show);
        if (show) {
            logFeedAd();
        }
        GameAdManager6.getInstance();
        GameAdManager6.onAdReady();
    }
    public static void showInterstitial() {
        trackDummyEvent(null);
        // Both flags are true, so handleAdState goes on to call onRewardReady after
        // onAdStateChanged.
        handleAdState(true, true);
        onInterstitialShown();
    }
    public static void trackDummyEvent(String unused) {
    }
    public static void showFullVideo() {
        loadRewardAd();
    }

    public static void showRewardIfReady(String unused) {
        long now = System.currentTimeMillis();
        long last = AdManager60.lastBannerTime;
        // Example: with lastBannerTime 0 the call passes and stamps the current time, say 10000; a
        // call at 11500 sees a gap of 1500, which is not over 3000, so it only notifies JavaScript
        // and leaves the stamp at 10000; a call at 13001 passes again.
        boolean allowShow = (0 == last) || (now - last > BANNER_CD);
        if (allowShow) {
            AdManager60.lastBannerTime = now;
        } else {
            // 3秒内再次调用时通知JS广告已关闭
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        // Runs whether or not the cooldown passed; the cooldown only decides between stamping the
        // time and sending "adClose".
        showInterstitial();
    }

    /**
     * onAdStateChanged is notified on every call, while onRewardReady runs only when both
     * requestRewardFlow and success are true.
     */
    public static void handleAdState(boolean requestRewardFlow, boolean success) {
        onAdStateChanged(requestRewardFlow);
        if (!requestRewardFlow) {
            return;
        }
        if (success) {
            onRewardReady();
        }
    }

    public static void onRewardReady() {
    }
    public static void onBannerReady() {
    }
    public static void onInterstitialShown() {
    }
    public static void onAdStateChanged(boolean isVideo) {
    }
    /**
     * Entry to the chain showFullVideo, loadRewardAd, closeAds, closeAdFlow, showRewardAd,
     * showRewardIfReady and showInterstitial, which runs before GameAdManager6 is notified here.
     */
    public static void hideAds(boolean releaseResources) {
        showFullVideo();
        GameAdManager6.getInstance();
        GameAdManager6.notifyAdState(true);
    }

    public static void closeAds() {
        long now = System.currentTimeMillis();
        long lastClose = AdManager60.lastCloseTime;
        // Same rule as the banner cooldown: a zero stamp or a gap above 3000 ms is accepted and
        // stamped, and anything else sends "adClose" to JavaScript.
        boolean allowClose = (0 == lastClose) || (now - lastClose > BANNER_CD);
        if (allowClose) {
            AdManager60.lastCloseTime = now;
        } else {
            // 3秒内再次调用时通知JS广告已关闭
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        closeAdFlow();
    }

    public static void closeAdFlow() {
        long now = System.currentTimeMillis();
        long last = AdManager60.lastCloseTime;
        // When closeAds is the caller, it has just stamped lastCloseTime, so the gap here is near
        // zero and this check takes the "adClose" branch unless that call took over three seconds.
        boolean allowClose = (0 == last) || (now - last > BANNER_CD);
        if (allowClose) {
            AdManager60.lastCloseTime = now;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        GameAdManager6.getInstance();
        GameAdManager6.notifyAdState(true);
        // Continues into the banner-cooldown path, so one closeAds call passes through both
        // timestamps.
        showRewardAd();
    }
    public static void showRewardAd() {
        showRewardIfReady(null);
        GameAdManager6.getInstance();
        GameAdManager6.notifyAdState(true);
    }

    public static void reloadAds(boolean forceBanner) {
        refreshAds(forceBanner);
    }

    private String getDeviceUuid() {
        try {
            // The left operand is a String, so each length % 10 is appended as a single digit
            // rather than summed; for example, a BOARD name of length 13 adds "3".
            String mSzDevIDShort = "3883756" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 + Build.MODEL.length() % 10 +
                    Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;
            // The two int hash codes are widened to the UUID's most and least significant longs;
            // any exception yields an empty string, which buildDeviceId then skips.
            return new UUID(mSzDevIDShort.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getImei(Context context) {
        try {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * A null context or a failing lookup is caught and gives an empty string.
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    public static void reportRoleInfo() {
        buildRoleInfo();
        getVersionCode();
    }
    /**
     * Builds an order number from a 17-character timestamp (12-hour "hh" field) followed by five
     * random digits, so the result is 22 characters.
     */
    public static String generateTradeNo() {

        SimpleDateFormat dvdFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // The remainder of a signed int falls in -99999..99999, so negating negatives gives
        // 0..99999 with no overflow.
        int r = random.nextInt() % 100000;
        if (r < 0) r = -r;
        // Example: r of -42 becomes 42 and is zero-padded to "00042" after the formatted date.
        String rv = String.format("%s%05d", dvdFormat.format(new Date()), r);

        reportRoleInfo();
        getBuildNumber();
        return rv;
    }


    public static int getBuildNumber() {
        return 566;
    }

    /**
     * Each byte is masked to 0..255 before conversion, so byte -1 gives "ff" and 0x0a gives "a",
     * which is padded to "0a"; a 20-byte SHA-1 digest becomes 40 upper-case characters.
     */
    private String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            int value = buf[i] & 0xFF;
            String s = Integer.toHexString(value);
            if (s.length() == 1) {
                result.append("0");
            }
            result.append(s);
        }
        return result.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Called by getInstance on first creation and again by several message handlers, so each call
     * re-runs GameAdManager6's init; content is only seeded when still null.
     */
    public void init() {
        GameAdManager6.getInstance().init();
        if (content == null) {
            content = new String("a10008");
        }
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void prepareAdCache(String scene, int action) {
        HashMap<String, String> map = new HashMap<>();
    }

    /**
     * Lazily creates the singleton and runs init once on creation; later calls return the same
     * object.
     */
    public static AdManager60 getInstance() {
        if (instance == null) {
            instance = new AdManager60();
            instance.init();
        }
        return instance;
    }

    /**
     * Returns "" when ctx is null, name is empty or the package lookup throws; returns defaultVal
     * when the key is absent or holds an empty string.
     */
    public static String getMetaData(Context ctx, String name, String defaultVal) {
        if (ctx == null || TextUtils.isEmpty(name)) {
            return "";
        }
        String value = "";
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Object v = applicationInfo.metaData != null ? applicationInfo.metaData.get(name) : null;
                // Non-string values pass through String.valueOf, so an integer meta-data entry of
                // 123 yields "123".
                if (v != null
                        && (!(v instanceof String) || (!((String) v).isEmpty()))) {
                    value = String.valueOf(v);
                } else {
                    value = defaultVal;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;

    }

    /**
     * init must precede handler registration, and registerNativeCallbacks needs player already
     * set.
     */
    protected void onAppCreate(Bundle bundle) {
        init();

        registerNativeCallbacks();
        logLoginSuccess();
    }
    /**
     * onNewIntent itself runs onStart and onResume first, so one onCreate appends through three
     * methods; Java concatenation turns a null operand into the text "null".
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (content != null) {
            content += userId;
        }
        if (userId != null) {
            content += userId;
        }
        if (gameId != null) {
            content += userId;
        }
    }
    protected void onStart() {
        if (content != null) {
            content += userId;
        }
        if (userId != null) {
            content += userId;
        }
        if (gameId != null) {
            content += userId;
        }
    }
    protected void onPause() {
        if (content != null) {
            content += userId;
        }
        if (userId != null) {
            content += userId;
        }
        if (gameId != null) {
            content += userId;
        }
    }
    /**
     * Runs onTearDown and appendAll before its own appends, so content grows in that order.
     */
    protected void onDestroy() {
        prepareAdCache(null, 1);
        onTearDown();
        appendAll();
        if (content != null) {
            content += userId;
        }
        if (gameId != null) {
            content += userId;
        }
    }
    protected void onTearDown() {
        if (content != null) {
            content += userId;
        }
        if (userId != null) {
            content += userId;
        }
        if (gameId != null) {
            content += userId;
        }
        if (channelId != null) {
            content += channelId;
        }
        if (serverId != null) {
            content += serverId;
        }
        if (deviceId != null) {
            content += deviceId;
        }
        if (packageName != null) {
            content += packageName;
        }
    }

    protected void appendAll() {
        if (content != null) {
            content += userId;
        }
        if (userId != null) {
            content += userId;
        }
        if (gameId != null) {
            content += userId;
        }
        if (channelId != null) {
            content += channelId;
        }
        if (serverId != null) {
            content += serverId;
        }
        if (deviceId != null) {
            content += deviceId;
        }
        if (versionName != null) {
            content += versionName;
        }
        if (packageName != null) {
            content += packageName;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (content != null) {
            content += userId;
        }
        if (userId != null) {
            content += userId;
        }
        if (gameId != null) {
            content += userId;
        }
    }
    protected void onResume() {

        if (content != null) {
            content += userId;
        }
        if (userId != null) {
            content += userId;
        }
        if (gameId != null) {
            content += userId;
        }
    }

    /**
     * Re-runs the whole onCreate sequence before adding its own appends.
     */
    public void onConfigurationChanged(Configuration configuration) {
        onCreate(null);
        if (content != null) {
            content += userId;
        }
        if (userId != null) {
            content += userId;
        }
        if (gameId != null) {
            content += userId;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }
    /**
     * Non-empty parts are joined with "|", with the dash-free UUID last and no trailing separator,
     * for example "abc|XYZ|<uuid>"; that text is hashed and hex-encoded.
     */
    public String buildDeviceId(Context context) {

        StringBuilder sb = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid().replace("-", "");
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
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }
        // If every part is empty, nothing is hashed and the result is "".
        if (sb.length() > 0) {
            try {
                byte[] bytes = sha1(sb.toString());
                String hex = toHex(bytes);
                if (null != hex && hex.length() > 0) {
                    return hex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";

    }
    /**
     * Hashes the UTF-8 bytes; on any failure it returns an empty array, which toHex turns into "",
     * so buildDeviceId returns "".
     */
    private byte[] sha1(String content) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            byte[] buf = content.getBytes("UTF-8");
            md.update(buf);
            return md.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }
    /**
     * Any exception reading the field falls back to "".
     */
    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void trackRoleEvent(String strParam) {
        trackEvent("");
    }

    /**
     * Builds a role map whose values are all empty strings, with combatValue copying the chapter
     * value, then calls trackRoleEvent.
     */
    public static void buildRoleInfo() {
        Map<String, String> dataMap = new HashMap<String, String>();
        String roleId = "";
        dataMap.put("roleId", roleId);

        String roleName =  "";
        // 角色名称
        dataMap.put("roleName", roleName);

        String roleLevel = "";
        // 角色等级
        dataMap.put("roleLevel", roleLevel);

        String serverId = "";
        dataMap.put("areaId", serverId);

        String serverName = "";
        // 服务器名称
        dataMap.put("areaName", serverName);

        String vipValue = "";
        dataMap.put("chapter", vipValue);

        String combat = vipValue;
        // 角色战力
        dataMap.put("combatValue", combat);

        String pointValue = "";
        dataMap.put("pointValue", pointValue);

        trackRoleEvent(null);

    }

    public static void trackEvent(String logLevel) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ss", "1");
    }

    /**
     * Registers four handlers on player: the main message dispatcher, one ignored state channel
     * and two that only log errors.
     */
    private void registerNativeCallbacks(){
        //监听JS调用Egret Runtime的JS方法 在这里通过NativeBridge监听JS调用。提供和H5交互的监听接口--start-
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Branches are tested in order and the first match wins; the substring checks put
                // openBanner2 ahead of openBanner because any message containing "openBanner2"
                // also contains "openBanner".
                if (message.equals("userid")) {
                    // With a null context, the Context calls inside getImei and getAndroidId throw
                    // within their try blocks, so the id rests on the serial and the Build UUID.
                    String deviceId = buildDeviceId(null);
                    //将userid传到egret
                    player.callExternalInterface("sendToJS", "userid" + deviceId);
                    player.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {//激励视频
                    message.replace("rewardAd","");
                    instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148","");
                    instance.init();
                } else if (message.equals("showFullVideo")) {//全屏视频
                    instance.init();
                } else if (message.equals("openCustomAd")) {

                } else if (message.equals("closeCustomAd")) {//

                } else if (message.indexOf("openBanner2") != -1) {//banner
                    message.replace("openBanner2","");
                    instance.init();
                } else if (message.indexOf("openBanner") != -1) {//
                    message.replace("openBanner","");
                    instance.init();
                } else if (message.equals("closeBanner")) {
                    instance.init();
                } else if (message.equals("openInterAd")) {//插屏
                    instance.init();
                } else if (message.equals("openInterAd2")) {//插屏
                    onInterstitialShown();
                } else if (message.equals("showFullVideo2")) {//全屏视频
                    instance.init();
                } else if (message.equals("rewardLoad")) {//激励视频预加载
                    instance.init();
                    instance.init();
                    instance.init();
                } else if (message.indexOf("copy") != -1 ){
                    // Strips every "copy" occurrence, so "copyhello" gives "hello".
                    String text = message.replace("copy","");

                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq257");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    // The text after the "setGameInfo:" prefix must be a JSON object; malformed
                    // input only prints a stack trace.
                    String info = message.replace("setGameInfo:", "");
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        // Native errors and JavaScript errors are logged on separate channels so the two sources
        // can be told apart.
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }
}
