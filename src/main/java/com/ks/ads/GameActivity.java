/*
 * Connects an Egret native player to Android-side ad, device-identity and bookkeeping routines
 * through a lazily created static singleton. startApp registers the "sendToNative" handler, which
 * matches JS messages by string and routes them to loadGameSdk, showInterstitial or logging. For
 * the "userid" request it sends a SHA-1 hex device id back over "sendToJS". Ad-close handling is a
 * fixed chain of static calls that share two timestamps, which suppress or send "adClose" replies
 * within three seconds, and it calls BaseActivity.getInstance() along the way. The lifecycle-style
 * instance methods do little beyond concatenating string fields onto info.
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

public  class GameActivity {
    /**
     * Log tag used by every Log call in this class.
     */
    private static final String TAG = "a1000117";

    // 公共静态实例
    public static GameActivity instance;

    /**
     * Used by registerNativeCallbacks and the ad-close throttles, so it must be assigned before
     * startApp runs or before any throttle reaches its else branch.
     */
    protected NativeBridge nativeBridge;

    /**
     * Accumulator that the state methods grow by string concatenation; loadGameSdk seeds it only
     * while it is still null.
     */
    private String info;
    private String userId;
    private String sessionId;
    private String channel;
    private String version;
    private String packageName;
    private String token;
    private String deviceId;

    private boolean permissionGranted;
    private boolean adReady;
    private boolean initialized;

    private long startTime = 0;
    private long lastCheckTime = 0;
    private long lastLoadTime = 0;
    /**
     * Timestamp for throttleAdClose only, kept separate from lastCloseTime so the two throttles do
     * not reset each other.
     */
    private static long lastAdTime = 0;
    /**
     * Shared by notifyAdClose and notifyAdCloseAndReset, so a call to one changes the window the
     * other sees.
     */
    private static long lastCloseTime = 0;
    private static long lastTimestamp = 0;

    /**
     * Creates the singleton on first call and runs loadGameSdk once for it. Later calls return the
     * same object without reloading.
     */
    public static GameActivity getInstance() {
        if (instance == null) {
            instance = new GameActivity();
            instance.loadGameSdk();
        }
        return instance;
    }

    /**
     * The role map is filled with empty strings but never passed on; the method's only outward
     * effect is the recordEvent call.
     */
    public static void initRoleData() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("roleId", "");
        data.put("roleName", "");
        data.put("roleLevel", "");
        data.put("areaId", "");
        data.put("areaName", "");
        data.put("chapter", "");
        data.put("combatValue", "");
        data.put("pointValue", "");
        recordEvent(null);
    }

    /**
     * eventName is ignored, and recordStat always receives an empty string.
     */
    public static void recordEvent(String eventName) {
        recordStat("");
    }

    /**
     * Each passing null check appends userId, not the checked field. With info "a", userId "u" and
     * sessionId null the result is "auu". If info is null but userId is set, Java concatenation
     * yields "nullu".
     */
    protected void prepareState() {
        if (info != null) info = info + userId;
        if (userId != null) info = info + userId;
        if (sessionId != null) info = info + userId;
    }

    protected void finishState() {
        if (info != null) info = info + userId;
        if (userId != null) info = info + userId;
        if (sessionId != null) info = info + userId;
    }

    /**
     * 构建配置参数
     */
    public static void buildParams(String key, int value) {
        Map<String, Object> params = new HashMap<String, Object>();
    }

    public static void refreshAds(boolean notify) {
        clearAdCache();
    }

    public static void clearAdCache() {

    }

    public static void loadAds(boolean notify) {
        refreshAds(notify);
    }

    public static void resetAdQueue() {

    }

    public static void setRoleInfo() {
        initRoleData();
        getRetryCount();
    }

    /**
     * 分发广告关闭事件
     */
    public static void dispatchAdClose(boolean notify) {
        // The close chain runs fully, including its throttles and nested onAdLoaded calls, before
        // this final onAdLoaded(true).
        closeAdInternal();
        BaseActivity.getInstance().onAdLoaded(true);
    }

    /**
     * The flag is always passed to setAdFlag, but the queue reset needs both arguments true.
     */
    public static void applyAdState(boolean ready, boolean notify) {
        setAdFlag(ready);
        if (ready && notify) {
            resetAdQueue();
        }
    }

    public static void showInterstitial() {

    }

    /**
     * The order matters: registerNativeCallbacks uses nativeBridge, and its handlers call through
     * the static instance rather than this object.
     */
    protected void startApp(Bundle savedInstanceState) {
        loadGameSdk();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    private void registerNativeCallbacks() {
        // JS 发往原生层的消息入口
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // Exact matches use equals and substring matches use indexOf, so the first branch
                // that matches wins.
                if (message.equals("userid"))
                {  // 把设备标识返回给JS

                    // With a null context, getPhoneState and getAndroidId hit a caught exception
                    // and return "", so only the serial and the UUID feed the hash.
                    String id = buildDeviceId(null);
                    // The id is appended directly after the literal "userid" with no separator,
                    // and a second fixed message follows it.
                    nativeBridge.callExternalInterface("sendToJS", "userid" + id);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    String params = message.replace("rewardAd", "");
                    // Calls go through the static instance, which getInstance must have set, not
                    // through the object that registered the handler.
                    instance.loadGameSdk();
                } else if (message.indexOf("a1148") != -1) {
                    String params = message.replace("a1148", "");
                    instance.loadGameSdk();
                } else if (message.equals("showFullVideo")) {//全屏视频
                    instance.loadGameSdk();
                } else if (message.equals("openCustomAd")) {//悬浮开关
                } else if (message.equals("closeCustomAd")) {//悬浮开关
                } else if (message.indexOf("openBanner2") != -1) {//banner 开关
                    // This branch must stay above the "openBanner" check, since "openBanner2" also
                    // contains "openBanner" and would otherwise be caught there.
                    String params = message.replace("openBanner2", "");
                    instance.loadGameSdk();
                } else if (message.indexOf("openBanner") != -1) {//banner 开关
                    String params = message.replace("openBanner", "");
                    instance.loadGameSdk();
                } else if (message.equals("closeBanner")) {//banner 关闭
                    instance.loadGameSdk();
                } else if (message.equals("openInterAd")) {//开启插屏
                    instance.loadGameSdk();
                } else if (message.equals("openInterAd2")) {//开启插屏
                    instance.showInterstitial();
                } else if (message.equals("showFullVideo2")) {//全屏视频
                    instance.loadGameSdk();

                } else if (message.equals("rewardLoad")) {//预加载广告
                    // Three calls in a row: each one invokes BaseActivity.getInstance().initSdk()
                    // again, while info is seeded only on the first.
                    instance.loadGameSdk();
                    instance.loadGameSdk();
                    instance.loadGameSdk();

                } else if (message.indexOf("copy") != -1) {//复制
                    String params = message.replace("copy", "");
                } else if (message.equals("moreBtn")) { //更多游戏界面显示
                    Log.e(TAG, "--oq3ccq25117");
                } else if (message.equals("privacy")) {//查看隐私政策
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) { //设置上报数据
                    // Strips every occurrence of the prefix before parsing. Malformed JSON is
                    // printed and ignored, and the handler returns normally.
                    String jsonStr = message.replace("setGameInfo:", "");
                    try {
                        JSONObject infodata = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // 状态回调
        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        // Egret原生错误回调
        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        // 脚本错误回调
        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 bytes. On any failure it returns the bytes of
     * an empty string, which toHex turns into "".
     */
    private byte[] sha1(String content)  {
        String result="";
        MessageDigest md = null;
        try{
            // "SHA1" is an alias that standard Java providers resolve to SHA-1.
            md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(content.getBytes("UTF-8"));
            return md.digest();
        }catch (Exception e){
            return result.getBytes();
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void pauseState() {
        if (info != null) info = info + userId;
        if (userId != null) info = info + userId;
        if (sessionId != null) info = info + userId;
    }

    /**
     * Unlike prepareState, the later checks append their own field, so non-null channel, version,
     * packageName and deviceId each add their value once.
     */
    protected void cleanupState() {
        if (info != null) info = info + userId;
        if (userId != null) info = info + userId;
        if (sessionId != null) info = info + userId;

        if (channel != null) info = info + channel;
        if (version != null) info = info + version;
        if (packageName != null) info = info + packageName;

        if (deviceId != null) info = info + deviceId;
    }

    /**
     * The order is buildParams, cleanupState, appendAllFields, then two more userId appends, so
     * info grows with each step.
     */
    protected void releaseResources() {
        buildParams(null, 1);
        cleanupState();
        appendAllFields();
        if (info != null) info = info + userId;
        if (sessionId != null) info = info + userId;
    }

    /**
     * Same as cleanupState, but it also appends token.
     */
    protected void appendAllFields() {
        if (info != null) info = info + userId;
        if (userId != null) info = info + userId;
        if (sessionId != null) info = info + userId;
        if (channel != null) info = info + channel;
        if (version != null) info = info + version;
        if (packageName != null) info = info + packageName;
        if (token != null) info = info + token;
        if (deviceId != null) info = info + deviceId;
    }

    /**
     * Runs restoreState, then handleIntent, then prepareState and finishState, before its own
     * appends. A single call can therefore add userId many times.
     */
    public void handleConfigChange(Configuration newConfig) {
        restoreState(null);
        if (info != null) info = info + userId;
        if (userId != null) info = info + userId;
        if (sessionId != null) info = info + userId;
    }

    public void handlePermissions(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void restoreState(Bundle savedInstanceState) {
        handleIntent(null);
        if (info != null) info = info + userId;
        if (userId != null) info = info + userId;
        if (sessionId != null) info = info + userId;
    }

    protected void handleIntent(Intent intent) {
        prepareState();
        finishState();
        if (info != null) info = info + userId;
        if (userId != null) info = info + userId;
        if (sessionId != null) info = info + userId;
    }

    /**
     * Converts each byte to two hex digits, so a 20-byte SHA-1 digest becomes 40 characters, and
     * an empty array gives "".
     */
    private String toHex(byte[] buf) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            // The 0xFF mask stops negative bytes from sign-extending. Byte -1 becomes "ff", and
            // byte 10 becomes "a", which is padded to "0a".
            String tempStr = Integer.toHexString(buf[i] & 0xFF);
            if (tempStr.length() == 1) {
                strBuilder.append("0");
            }
            strBuilder.append(tempStr);

        }
        // Uppercases with a fixed locale so the result does not depend on the device's default
        // locale.
        return strBuilder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Reads a manifest meta-data entry as a string. A null context or empty key returns "", not
     * defValue, and lookup failures are printed and also return "".
     */
    public static String getMetaData(Context context, String key, String defValue) {
        String value = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return value;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info != null) {
                Object obj = info.metaData != null ? info.metaData.get(key) : null;
                // Both a missing key and an empty string value fall back to defValue.
                if (obj == null || ((obj instanceof String) && ((String) obj).isEmpty())) {
                    value = defValue;
                } else {
                    // Non-string entries are stringified, so integer meta-data 5 yields "5".
                    value = String.valueOf(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Runs BaseActivity initialization on every call, including repeated calls from the JS
     * handler.
     */
    public void loadGameSdk() {

        BaseActivity.getInstance().initSdk();
        if (info == null) {
            info = new String("a1000118");
        }

    }

    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String nickName = "";
        Log.i(TAG, "");
        if (!TextUtils.isEmpty(nickName)) {

        }
    }

    /**
     * Builds a local map with a fixed entry; eventName is not read.
     */
    public static void recordStat(String eventName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ss", "1");
    }


    /**
     * 获取设备唯一标识
     */
    private String getDeviceUuid() {
        String serial = null;
        try {
            // Starts with a fixed prefix, then adds one digit per term: a Build field's length
            // modulo 10. A BOARD of length 12 adds "2". HARDWARE and MODEL are counted several
            // times.
            String m_szDevIDShort =
                    "3883756" +
                            Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                            Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 +
                            Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 +
                            Build.ID.length() % 10 + Build.MODEL.length() % 10 +
                            Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                            Build.SERIAL.length() % 10;

            serial = Build.SERIAL;

            // The hash codes of the built string and of the serial become the UUID's high and low
            // 64 bits, so the same device values always give the same UUID.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    public static int getRetryCount() {
        return 10;
    }

    public static int getAppCode() {
        return 566;
    }

    public static void setAdFlag(boolean flag) {

    }

    /**
     * Runs onAdReady, then applyAdState(true, true), which always reaches resetAdQueue, then
     * showInterstitial.
     */
    public static void onAdFinished() {
        onAdReady(null);
        applyAdState(true, true);
        showInterstitial();
    }

    /**
     * dispatchAdClose runs first, feed logging happens only on success, and hideBanner is called
     * in every case.
     */
    public static void onAdResult(boolean success, boolean closed) {
        dispatchAdClose(success);
        if (success) {
            logFeedAd();
        }
        BaseActivity.getInstance().hideBanner();
    }

    /**
     * Outside the 3000 ms window it only records the time. Inside it, it sends "adClose" to JS
     * through instance.nativeBridge.
     */
    public static void notifyAdCloseAndReset() {
        long currentTime = System.currentTimeMillis();
        if ((0 == lastCloseTime || currentTime - lastCloseTime > 3000)) {
            lastCloseTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        BaseActivity.getInstance().onAdLoaded(true);
        resetAdAndNotify();
    }

    public static void resetAdAndNotify() {
        throttleAdClose(null);
        BaseActivity.getInstance().onAdLoaded(true);
    }

    public static void closeAdInternal() {
        handleAdClose();
    }

    public static void handleAdClose() {
        notifyAdClose();
    }

    /**
     * Example: on the first call it records now, then at once calls notifyAdCloseAndReset. That
     * method finds less than 3000 ms passed and sends "adClose", then continues through
     * resetAdAndNotify, throttleAdClose and onAdFinished.
     */
    public static void notifyAdClose() {
        long currentTime = System.currentTimeMillis();
        if ((0 == lastCloseTime || currentTime - lastCloseTime > 3000)) {
            lastCloseTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        notifyAdCloseAndReset();
    }

    /**
     * Same 3000 ms window as the close throttles, but it uses lastAdTime and always continues to
     * onAdFinished.
     */
    public static void throttleAdClose(String adStatus) {
        long currentTime = System.currentTimeMillis();
        if ((0 == lastAdTime || currentTime - lastAdTime > 3000)) {
            lastAdTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        onAdFinished();
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
    }

    public static void onAdReady(String params) {

    }

    /**
     * Builds a timestamp followed by a five-digit random suffix. The pattern uses "hh", a 12-hour
     * field.
     */
    public static String createOrderId() {
        //时间 + 随机数
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies between -99999 and 99999, so the negation below keeps the value
        // between 0 and 99999.
        int number = (new SecureRandom().nextInt() % 100000);
        if (number < 0) {
            number = -number;
        }
        // %05d zero-pads the suffix, so 42 becomes "00042" and the id has 22 characters.
        String orderId = String.format("%s%05d", sdf.format(new Date()), number);
        setRoleInfo();
        getAppCode();
        return orderId;
    }

    /**
     * Returns the ANDROID_ID setting. Any exception, including a null context, is printed and
     * yields "".
     */
    private String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns Build.SERIAL directly, and "" only if reading it throws.
     */
    private String getSerial() {
        try {
            String serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Every path shown returns "", so phone state never adds to buildDeviceId's input.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * DeviceID = SHA1(PhoneState + "|" + AndroidId + "|" + Serial + "|" + DeviceUuid) 的十六进制串
     */
    public String buildDeviceId(Context context) {
        // Joins the non-empty parts with "|" and hashes the result. With only a serial "ABC" and
        // the dash-free UUID, the input is "ABC|" followed by the 32 UUID hex digits.
        StringBuilder builder = new StringBuilder();
        String deviceId = "";

        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String localSerial = getSerial();
        // Removing dashes leaves 32 hex digits for a UUID, or "" when getDeviceUuid failed.
        String deviceUUid = getDeviceUuid().replace("-", "");

        if (phoneState != null && phoneState.length() > 0) {
            builder.append(phoneState);
            builder.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId);
            builder.append("|");
        }

        if (localSerial != null && localSerial.length() > 0) {
            builder.append(localSerial);
            builder.append("|");
        }

        // The UUID is the last part and gets no trailing "|", but a serial still keeps its "|"
        // when the UUID is empty.
        if (deviceUUid != null && deviceUUid.length() > 0) {
            builder.append(deviceUUid);
        }


        // When every part is empty, no hash is computed and "" is returned.
        if (builder.length() > 0) {
            try {
                String joined = builder.toString();
                deviceId = toHex(sha1(joined));
                if (deviceId == null || deviceId.length() <= 0) {
                    deviceId = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceId;
    }

}
