/*
 * Connects a JavaScript game runtime to native ad handling. It registers handlers on jsBridge,
 * answers a "userid" request with a hash built from device identifiers, and routes ad messages
 * either to init or to a chain of static methods. The static methods reach the bridge through the
 * shared static instance, so instance and its jsBridge must both be set before any of them posts
 * to JS. Two static timestamps decide when "adClose" is sent to JS. Several lifecycle-style
 * methods append optional string parts onto dataBuffer, which init seeds.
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

public class AdManager3 {
    private static final String LOG_TAG = "a100047";
    public static AdManager3 instance;
    /**
     * Start of the current 3-second reward window in epoch milliseconds. Zero means no window has
     * opened yet. Being static, it is shared by every caller of throttleReward.
     */
    private static long lastRewardTime;
    /**
     * Shared by checkCloseThrottle and checkCloseAndRefresh. trackClick runs them back to back, so
     * on the very first call the first one stores now and the second sees a gap near 0 ms and
     * sends "adClose".
     */
    private static long lastCloseTime;
    private static long lastTime;
    private String dataPart1;
    private String dataPart2;
    private String dataPart3;
    private String dataPart4;
    private String dataPart5;
    private String dataPart6;
    private String dataPart7;
    /**
     * Stays null until init seeds it. The append methods below only ever grow it.
     */
    private String dataBuffer;
    private long lastReportTime = 0;
    private long lastCheckTime = 0;
    private long lastUpdateTime = 0;
    private boolean adsLoaded;
    private boolean adsReady;
    private boolean adsEnabled;

    /**
     * Dereferenced with no null check by registerCallbacks and the throttle methods, so it must be
     * assigned before either runs.
     */
    protected NativeBridge jsBridge;

    // Each hex pair is written twice; single-digit bytes get one leading zero.
    private String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for (int index = 0; index < bytes.length; ++index) {
            // Masking with 255 turns the signed byte into 0..255. For example, byte 0xF0 gives
            // "f0", written as "f0f0", and byte 0x0A gives "a", written as "0aa". A 20-byte SHA-1
            // digest therefore yields between 60 and 80 characters.
            String hex = Integer.toHexString(bytes[index] & 255);
            if (hex.length() == 1) {
                builder.append("0");
            }

            builder.append(hex).append(hex);
        }

        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static int getSdkVersion() {
        return 10;
    }

    private String getDeviceUuid() {
        String deviceId = "";

        try {
            // Because the string literal comes first, each following + is string concatenation,
            // and % binds tighter. Each field adds one digit, its length mod 10; for example, a
            // BOARD of length 12 adds "2". HARDWARE adds three digits and MODEL two.
            deviceId = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() %
                    10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() %
                    10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() %
                    10 + Build.ID.length() % 10 + Build.MODEL.length() % 10
                    + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;
            // The two int hash codes are sign-extended to the UUID's high and low longs, so the
            // same Build values give the same UUID on every call. If Build.SERIAL is null, the
            // length() call above throws first and "" is returned.
            deviceId = (new UUID(deviceId.hashCode(), Build.SERIAL.hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    public static void reportStatus(String status) {
        HashMap params = new HashMap();
        params.put("ss", "1");
    }


    /**
     * onAdStart runs only when both flags are true; setAdEnabled is always called first.
     */
    public static void maybeShowAd(boolean enabled, boolean show) {
        setAdEnabled(enabled);
        if (enabled && show) {
            onAdStart();
        }

    }

    /**
     * The flag is not read, so every call reaches onAdReset. requestRefresh forwards here the same
     * way.
     */
    public static void resetAndShow(boolean flag) {
        onAdReset();
    }

    public static void requestRefresh(boolean flag) {
        resetAndShow(flag);
    }

    private String getSerialNumber() {
        String serial = "";

        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serial;
    }

    public static void setAdEnabled(boolean enabled) {
    }


    public static void logFeedAd() {
        Log.i("a100047", "展示feed广告---->");
    }

    public static void prepareReport() {
        buildRoleData();
        getSdkVersion();
    }

    public static String createTimestampId() {
        // "hh" is the 12-hour field (01 to 12) with no AM/PM marker, so the date prefix is always
        // 17 digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999, and negating moves it into 0..99999. %05d then
        // pads it, so 42 becomes "00042" and the id is always 22 characters.
        int random = (new SecureRandom()).nextInt() % 100000;
        if (random < 0) {
            random = -random;
        }

        String id = String.format("%s%05d", format.format(new Date()), random);
        // Both calls run after the id is formatted, and neither result is used in it.
        prepareReport();
        getBuildNumber();
        return id;
    }

    public static int getBuildNumber() {
        return 566;
    }

    private void registerCallbacks() {
        // Messages are matched in a fixed order of equality and substring tests. "userid" is
        // checked first. The ad messages "rewardAd", "a1148", "openBanner2", "openBanner"
        // (substrings), and "showFullVideo", "closeBanner", "openInterAd", "showFullVideo2"
        // (exact) all fall through to instance.init() at the end. "openCustomAd" and
        // "closeCustomAd" return with no action.
        jsBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                String marker = "rewardAd";
                Log.d("a100047", "Get message: " + s);
                if (s.equals("userid")) {
                    // The context passed is null, so getPhoneState and getAndroidId each catch the
                    // resulting exception and return "". The hash then comes from the serial and
                    // the UUID only. JS receives two messages in order: "userid" followed by the
                    // hash, then "ppp".
                    String deviceId = getDeviceIdHash(null);
                    jsBridge.callExternalInterface("sendToJS", "userid" + deviceId);
                    jsBridge.callExternalInterface("sendToJS",  "ppp");
                } else {
                    if (s.indexOf("rewardAd") == -1) {
                        marker = "a1148";
                        if (s.indexOf("a1148") == -1) {
                            if (!s.equals("showFullVideo")) {
                                if (!s.equals("openCustomAd") && !s.equals("closeCustomAd")) {
                                    marker = "openBanner2";
                                    if (s.indexOf("openBanner2") == -1) {
                                        marker = "openBanner";
                                        if (s.indexOf("openBanner") == -1) {
                                            if (!s.equals("closeBanner") && !s.equals("openInterAd")) {
                                                if (s.equals("openInterAd2")) {
                                                    onAdEnd();
                                                    return;
                                                }

                                                if (!s.equals("showFullVideo2")) {
                                                    if (s.equals("rewardLoad")) {
                                                        // Control continues to the init at the bottom after
                                                        // these two calls. "rewardLoad" therefore calls init
                                                        // three times, and each call reaches
                                                        // AdSdkManager.initSdk.
                                                        instance.init();
                                                        instance.init();
                                                    } else {
                                                        // Any message containing "copy" that got past the ad
                                                        // tests above ends here. All remaining cases return
                                                        // at the end of this block without calling init.
                                                        if (s.indexOf("copy") != -1) {
                                                            s.replace("copy", "");
                                                            return;
                                                        }

                                                        if (s.equals("moreBtn")) {
                                                            Log.e("a100047", "--oq3ccq2547");
                                                        } else if (s.equals("privacy")) {
                                                            Log.e("a100047", "--showClDialog");
                                                        } else if (s.indexOf("setGameInfo:") != -1) {
                                                            try {
                                                                // A malformed payload is printed and ends the
                                                                // callback. A parsed object is not kept after this
                                                                // block.
                                                                marker = s.replace("setGameInfo:", "");
                                                                JSONObject gameInfo = new JSONObject(marker);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                return;
                                                            }
                                                        }

                                                        return;
                                                    }
                                                }
                                            }
                                        } else {
                                            s.replace(marker, "");
                                        }
                                    } else {
                                        s.replace(marker, "");
                                    }
                                } else {
                                    return;
                                }
                            }
                        } else {
                            s.replace(marker, "");
                        }
                    } else {
                        s.replace(marker, "");
                    }

                    instance.init();
                }

            }
        });
        // State messages are accepted and ignored. The two error channels below only log.
        jsBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String state) {
            }
        });
        jsBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e("a100047", "Get @onError: " + error);
            }
        });
        jsBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String error) {
                Log.e("a100047", "Get @onJSError: " + error);
            }
        });
    }

    public static void onAdStart() {
    }


    public static void onAdReset() {
    }

    public static void onAdEnd() {
    }

    /**
     * The second flag is not read. The whole trackAd chain, including any "adClose" messages,
     * finishes before the feed log and the reward-completed notice.
     */
    public static void rewardReady(boolean showFeed, boolean flag) {
        trackAd(showFeed);
        if (showFeed) {
            logFeedAd();
        }

        AdSdkManager.getInstance().onRewardCompleted();
    }

    /**
     * The flag is not read. One trackAd call reaches onAdFlagChanged(true) three times: in
     * checkCloseAndRefresh, in checkRewardAd, and here.
     */
    public static void trackAd(boolean flag) {
        trackDefault();
        AdSdkManager.getInstance().onAdFlagChanged(true);
    }

    public static void trackDefault() {
        trackClick();
    }

    public static void trackClick() {
        checkCloseThrottle();
    }

    // Tells JS "adClose" only when called again within 3 seconds.
    public static void checkCloseThrottle() {
        // Trace: a stored 10,000 and now at 12,500 gives a gap of 2,500, which is not over 3,000,
        // so "adClose" is sent and the stored time is left unchanged. A gap of exactly 3,000 also
        // sends it; 3,001 restarts the window instead.
        long now = System.currentTimeMillis();
        boolean expired = 0L == lastCloseTime || now - lastCloseTime > 3000L;
        if (expired) {
            lastCloseTime = now;
        } else {
            instance.jsBridge.callExternalInterface("sendToJS", "adClose");
        }

        checkCloseAndRefresh();
    }

    public static void checkCloseAndRefresh() {
        // Uses the same window test and the same lastCloseTime as checkCloseThrottle. When called
        // straight after it, this check almost always finds the window still open.
        long now = System.currentTimeMillis();
        boolean expired = 0L == lastCloseTime || now - lastCloseTime > 3000L;
        if (expired) {
            lastCloseTime = now;
        } else {
            instance.jsBridge.callExternalInterface("sendToJS", "adClose");
        }

        AdSdkManager.getInstance().onAdFlagChanged(true);
        checkRewardAd();
    }

    public static void checkRewardAd() {
        throttleReward(null);
        AdSdkManager.getInstance().onAdFlagChanged(true);
    }

    /**
     * The tag is not read. This works like the close checks but keeps its own timestamp, so one
     * close can send "adClose" while the reward window is just starting.
     */
    public static void throttleReward(String tag) {
        long now = System.currentTimeMillis();
        boolean expired = 0L == lastRewardTime || now - lastRewardTime > 3000L;
        if (expired) {
            lastRewardTime = now;
        } else {
            instance.jsBridge.callExternalInterface("sendToJS", "adClose");
        }

        refreshAll();
    }

    /**
     * Of these three calls, only maybeShowAd(true, true) does anything here: it reaches onAdStart.
     */
    public static void refreshAll() {
        onAdInfo(null);
        maybeShowAd(true, true);
        onAdEnd();
    }

    public static void onAdInfo(String info) {
    }


    public static void recordEvent(String event, int count) {
        HashMap params = new HashMap();
    }

    private String getAndroidId(Context context) {
        String androidId = "";

        try {
            // A null context throws inside the try and yields "". Settings.Secure.getString can
            // itself return null, which getDeviceIdHash checks for.
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidId;
    }

    private String getPhoneState(Context context) {
        String phoneState = "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return phoneState;
    }

    public static AdManager3 getInstance() {
        // The instance is created lazily and init runs once, at creation. registerCallbacks is not
        // called here; that happens only in onCreated.
        if (instance == null) {
            instance = new AdManager3();
            instance.init();
        }

        return instance;
    }


    /**
     * A non-string value is converted with String.valueOf, so an Integer 5 returns "5". A missing
     * key or an empty string returns defaultValue. A null context, an empty key, or a
     * package-lookup failure returns "".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        return String.valueOf(value);
                    }

                    result = defaultValue;
                } else {
                    result = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private void logLoginSuccess() {
        Log.i("a100047", "login onSuccess ");
        Log.i("a100047", "");
        TextUtils.isEmpty("");
    }

    public static void sendRoleInfo(String info) {
        reportStatus("");
    }

    private byte[] sha1(String text) {
        byte[] digest;
        try {
            // Any failure, such as an unknown algorithm or encoding, returns an empty array.
            // toHexString then gives "", and getDeviceIdHash returns "".
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            messageDigest.update(text.getBytes("UTF-8"));
            digest = messageDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }

        return digest;
    }

    public static void buildRoleData() {
        // The eight keys get empty values. sendRoleInfo receives null, not this map.
        Map roleData = new HashMap();
        roleData.put("roleId", "");
        roleData.put("roleName", "");
        roleData.put("roleLevel", "");
        roleData.put("areaId", "");
        roleData.put("areaName", "");
        roleData.put("chapter", "");
        roleData.put("combatValue", "");
        roleData.put("pointValue", "");
        sendRoleInfo(null);
    }


    protected void appendFields() {
        // Java concatenation turns a null String into "null". With dataBuffer null and dataPart1
        // "x", the second step gives "nullx". appendAll repeats this sequence without the
        // dataPart6 step.
        if (dataBuffer != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart1 != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart2 != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart3 != null) {
            dataBuffer +=   dataPart3;
        }

        if (dataPart4 != null) {
            dataBuffer +=   dataPart4;
        }

        if (dataPart5 != null) {
            dataBuffer +=   dataPart5;
        }

        if (dataPart6 != null) {
            dataBuffer +=   dataPart6;
        }

        if (dataPart7 != null) {
            dataBuffer +=   dataPart7;
        }

    }


    public void onCreateSetup(Bundle bundle) {
        // onNewIntent first runs appendBase and appendExtras, so one call here applies the
        // three-step append pattern four times. With dataBuffer non-null, dataPart1 "p" and
        // dataPart2 null, that adds "p" eight times.
        onNewIntent(null);
        if (dataBuffer != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart1 != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart2 != null) {
            dataBuffer +=   dataPart1;
        }

    }

    protected void onNewIntent(Intent intent) {
        appendBase();
        appendExtras();
        if (dataBuffer != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart1 != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart2 != null) {
            dataBuffer +=   dataPart1;
        }

    }

    protected void appendBase() {
        if (dataBuffer != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart1 != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart2 != null) {
            dataBuffer +=   dataPart1;
        }

    }

    protected void appendExtras() {
        if (dataBuffer != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart1 != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart2 != null) {
            dataBuffer +=   dataPart1;
        }

    }


    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    /**
     * Parts are joined in the order phone, android id, serial, UUID. Empty or null parts are
     * skipped, and the UUID has no trailing "|". With serial "ABC" and only the UUID besides, the
     * input is "ABC|" followed by 32 hex digits. The result is "" only when every part is empty or
     * hashing fails.
     */
    public String getDeviceIdHash(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serial = getSerialNumber();
        // The dashes are removed so only the UUID's hex digits go into the hashed string.
        String deviceId = this.getDeviceUuid().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            builder.append(phoneState);
            builder.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId);
            builder.append("|");
        }

        if (serial != null && serial.length() > 0) {
            builder.append(serial);
            builder.append("|");
        }

        if (deviceId != null && deviceId.length() > 0) {
            builder.append(deviceId);
        }

        if (builder.length() > 0) {
            try {
                String hash = this.toHexString(this.sha1(builder.toString()));
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * initSdk is called on every init, but the buffer is seeded only while it is null, so repeated
     * calls do not reset accumulated data.
     */
    public void init() {
        AdSdkManager.getInstance().initSdk();
        if (dataBuffer == null) {
            dataBuffer = new String("a100048");
        }

    }


    public void onConfigChanged(Configuration configuration) {
        // Runs onCreateSetup, then its own three steps, so the pattern is applied five times per
        // configuration change.
        onCreateSetup(null);
        if (dataBuffer != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart1 != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart2 != null) {
            dataBuffer +=   dataPart1;
        }

    }

    protected void onCreated(Bundle bundle) {
        // init must come before registerCallbacks so dataBuffer is seeded before any message can
        // trigger more init calls. jsBridge must already be assigned here.
        init();
        registerCallbacks();
        logLoginSuccess();
    }


    protected void onResumeAppend() {
        if (dataBuffer != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart1 != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart2 != null) {
            dataBuffer +=   dataPart1;
        }

    }


    protected void onPauseAppend() {
        // The append order is appendAll, then appendFields, then two final steps; each step
        // depends on the buffer state the previous ones left.
        recordEvent(null, 1);
        appendAll();
        appendFields();
        if (dataBuffer != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart2 != null) {
            dataBuffer +=   dataPart1;
        }

    }

    protected void appendAll() {
        if (dataBuffer != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart1 != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart2 != null) {
            dataBuffer +=   dataPart1;
        }

        if (dataPart3 != null) {
            dataBuffer +=   dataPart3;
        }

        if (dataPart4 != null) {
            dataBuffer +=   dataPart4;
        }

        if (dataPart5 != null) {
            dataBuffer +=   dataPart5;
        }

        if (dataPart7 != null) {
            dataBuffer +=   dataPart7;
        }

    }

    public static void clearAdCache() {
    }

    public static void setAdVisible(boolean visible) {
    }

    /**
     * This instance method has an empty body. init calls AdSdkManager's initSdk, not this one.
     */
    public void initSdk() {
    }
}
