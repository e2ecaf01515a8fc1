/*
 * Connects an Egret native player bridge to ad handling and device identification. Incoming
 * "sendToNative" messages are routed mostly to init(), and "adClose" notices go back to JS through
 * the same bridge. The static close methods form one fixed chain: closeAllAds, hideAds,
 * refreshAds, checkCloseAd, sendAdCloseThrottled, sendAdCloseThrottledAndLoad, refreshBanner,
 * sendAdCloseRate, showBannerAd. That chain shares the static timestamps that gate a 3000 ms
 * window. Device IDs are SHA-1 hex of joined identifiers. The static instance and its bridge must
 * exist before any message handler runs or a throttled method reaches its else branch.
 */
package com.ks.ads;

import android.Manifest;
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
import java.util.Map;
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance is created lazily by getInstance. Lifecycle hooks keep appending text
 * to fullInfo, and the static methods mostly chain into one another.
 */
public class GameAdHelper {

    /**
     * Protected and never assigned in this class, so it must be set before setupSdk registers
     * handlers or any throttled close method sends "adClose".
     */
    protected NativeBridge bridge;

    /**
     * Assigned only by getInstance; the static close methods dereference it without a null check.
     */
    public static GameAdHelper instance;

    /**
     * Starts null, and init sets it only while it is still null. With the info fields left null,
     * each guarded append adds the text "null", e.g. "a100074" becomes "a100074null".
     */
    private String fullInfo;

    private static final String LOG_TAG = "a100073";

    private long bannerDelay = 0;
    private long loadDelay = 0;
    private long closeDelay = 0;

    private String infoB;

    private String infoC;

    private String infoD;

    private String infoE;

    private String infoF;

    private String infoJ;

    private String infoM;

    private boolean bannerShown;
    private boolean adReady = false;
    private boolean loginDone = false;

    /**
     * Fixed value; prepareReport calls it and drops the result.
     */
    public static int getSdkVersion() {
        return 10;
    }

    /**
     * 0 means no close was recorded yet. It is shared by sendAdCloseThrottled and
     * sendAdCloseThrottledAndLoad, while sendAdCloseRate uses lastBannerTime instead.
     */
    private static long lastCloseTime = 0L;
    private static long lastBannerTime = 0L;
    private static long lastLoadTime = 0L;

    public static void onInterReady() {
    }

    /**
     * onVideoClosed runs only when both flags are true. Both callees are empty here, as is
     * onAdStatus.
     */
    public static void showAdIfReady(boolean type, boolean force) {
        onAdStatus(type);
        if (type && force) {
            onVideoClosed();
        }
    }

    public static void onVideoClosed() {
    }

    /**
     * Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than "ffffffff". The
     * single-digit pad turns 0x0A into "0a". A 20-byte SHA-1 yields 40 uppercase characters, and
     * an empty array yields "".
     */
    private String toHex(byte[] input) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length; i++) {
            String hex = Integer.toHexString(input[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * The seed is the fixed prefix followed by the last digit of each Build field's length; some
     * fields are counted twice or three times. For example, MODEL "Pixel 5" has length 7 and adds
     * "77". The UUID's high bits come from the seed hash and its low bits from the SERIAL hash, so
     * the result is stable for one device. Any exception gives "".
     */
    private String getDeviceUuid() {
        try {
            String seed = "";
            seed = "3883756" + Build.BOARD.length()%10 +
                    Build.BRAND.length()%10 +
                    Build.DEVICE.length()%10 +
                    Build.HARDWARE.length()%10 +
                    Build.HARDWARE.length()%10 +
                    Build.HARDWARE.length()%10+
                    Build.ID.length()%10 +
                    Build.MODEL.length()%10 +
                    Build.MODEL.length()%10 +
                    Build.PRODUCT.length()%10 +
                    Build.SERIAL.length()%10;
            // 使用硬件信息拼凑出来的号码
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Any exception while reading Build.SERIAL is printed and gives "".
     */
    private String getSerial() {
        try {
            return android.os.Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Every path returns "", so buildDeviceId never gets a phone-state part. The TelephonyManager
     * lookup result is not read.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * A null context, as passed from the "userid" handler, throws inside the try and is caught, so
     * the result is "".
     */
    private String getAndroidId(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Non-empty parts are joined in order with "|" after each part except the UUID. For example,
     * Android ID "abc", serial "XYZ" and UUID "12ab…" give "abc|XYZ|12ab…", which is then SHA-1
     * hashed to 40 hex characters. The result is "" when all parts are empty or hashing yields
     * nothing.
     */
    public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        // Dashes are removed, so the 36-character UUID text contributes 32 hex digits.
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
        // Empty only when every source returned "" or null, in which case no hash is taken.
        if (sb.length() > 0) {
            try {
                String sha1 = toHex(sha1(sb.toString()));
                if (sha1 != null && sha1.length() > 0) {
                    return sha1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Hashes the UTF-8 bytes of the input. On any exception it returns an empty array, which toHex
     * turns into "", so buildDeviceId then returns "".
     */
    private byte[] sha1(String value) {
        String type = "SHA1";
        try {
            MessageDigest md = MessageDigest.getInstance(type);
            md.reset();
            md.reset();
            md.update(value.getBytes("UTF-8"));
            byte[] bytes = md.digest();
            return bytes;
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * The stat argument is not read; the map is built locally and not passed on.
     */
    public static void sendStat(String stat) {
        Map<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    /**
     * Runs buildRoleInfo, which leads to reportEmpty and then sendStat. No value reaches the
     * caller.
     */
    public static void prepareReport() {
        buildRoleInfo();
        getSdkVersion();
    }

    public static void retryLoad(boolean type) {
        reloadAd(type);
    }

    public static void onAdClick(String format) {
    }

    /**
     * All role fields are empty strings, and the map stays local; reportEmpty is then called with
     * null.
     */
    public static void buildRoleInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        reportEmpty((String) null);
    }

    public static void reportEmpty(String stat) {
        sendStat("");
    }

    /**
     * type is not read; the only effect is the call to the empty onBannerReady.
     */
    public static void reloadAd(boolean type) {
        onBannerReady();
    }

    public static void onBannerReady() {
    }

    /**
     * Produces a 17-digit timestamp followed by a 5-digit random suffix, 22 characters in all. The
     * pattern's hh is the 12-hour clock field.
     */
    public static String generateTradeNo() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // Java's remainder keeps the sign, so the value lies in -99999..99999. The negation below
        // maps it into 0..99999.
        int number = new SecureRandom().nextInt() % 100000;
        if (number < 0) {
            number = -number;
        }
        // %05d pads the suffix, so 42 becomes "00042".
        String tradeNo = String.format("%s%05d", sdf.format(new Date()), number);
        // These calls run after the number is built and do not change it.
        prepareReport();
        getBuildCode();
        return tradeNo;
    }

    /**
     * Fixed value; its only caller here, generateTradeNo, ignores it.
     */
    public static int getBuildCode() {
        return 566;
    }

    /**
     * force is not read. type chooses only whether showFeedAd logs. The whole close chain runs
     * before AdManager16 gets onVideoReady.
     */
    public static void closeAllAds(boolean type, boolean force) {
        hideAds(type);
        if (type) {
            showFeedAd();
        }
        AdManager16.getInstance().onVideoReady();
    }

    /**
     * type is not read. The close chain runs first, then ads are enabled on AdManager16.
     */
    public static void hideAds(boolean type) {
        refreshAds();
        AdManager16.getInstance().setAdEnabled(true);
    }

    public static void refreshAds() {
        checkCloseAd();
    }

    public static void checkCloseAd() {
        sendAdCloseThrottled();
    }

    // Once the 3 second interval has passed only the timestamp is updated; within it "adClose" is sent to JS.
    public static void sendAdCloseThrottled() {
        final long curTime = System.currentTimeMillis();
        final long lastCloseTime = GameAdHelper.lastCloseTime;
        // The window has passed if no close was ever recorded or more than 3000 ms have elapsed
        // since the last one.
        final boolean intervalPassed = 0L == lastCloseTime || curTime - lastCloseTime > 3000L;
        if (intervalPassed) {
            GameAdHelper.lastCloseTime = curTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // This repeats the same check against the same timestamp. When the first check has just
        // stored curTime, the second sees about 0 ms and sends "adClose". For example, a
        // first-ever call at t=10000 stores 10000, and the follow-up check then sends. Within the
        // window, JS receives "adClose" twice.
        sendAdCloseThrottledAndLoad();
    }

    public static void sendAdCloseThrottledAndLoad() {
        final long curTime = System.currentTimeMillis();
        final long lastCloseTime = GameAdHelper.lastCloseTime;
        // Same 3000 ms rule as sendAdCloseThrottled, using the shared lastCloseTime.
        final boolean intervalPassed = 0L == lastCloseTime || curTime - lastCloseTime > 3000L;
        if (intervalPassed) {
            GameAdHelper.lastCloseTime = curTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // Ads are enabled before refreshBanner, and refreshBanner enables them once more after
        // sendAdCloseRate returns.
        AdManager16.getInstance().setAdEnabled(true);
        refreshBanner();
    }

    public static void refreshBanner() {
        // The null adType is never read by sendAdCloseRate.
        sendAdCloseRate(null);
        AdManager16.getInstance().setAdEnabled(true);
    }

    public static void sendAdCloseRate(String adType) {
        final long curTime = System.currentTimeMillis();
        final long lastBannerTime = GameAdHelper.lastBannerTime;
        // Gated by lastBannerTime, which only this method touches. A first call therefore passes
        // even when lastCloseTime was just set.
        final boolean intervalPassed = 0L == lastBannerTime || curTime - lastBannerTime > 3000L;
        if (intervalPassed) {
            GameAdHelper.lastBannerTime = curTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // Runs on both branches, so the chain always ends at showBannerAd.
        showBannerAd();
    }

    /**
     * All three callees have empty bodies here except showAdIfReady, which reaches onAdStatus and
     * onVideoClosed, both also empty.
     */
    public static void showBannerAd() {
        onAdClick(null);
        showAdIfReady(true, true);
        onInterReady();
    }

    /**
     * eventKey and eventValue are not read; the map stays local.
     */
    public static void logEvent(String eventKey, int eventValue) {
        Map<String, String> params = new HashMap<>();
    }

    /**
     * On the first call this creates the instance and runs init before returning it. Later calls
     * return the same object without calling init again.
     */
    public static GameAdHelper getInstance() {
        if (GameAdHelper.instance == null) {
            GameAdHelper.instance = new GameAdHelper();
            GameAdHelper.instance.init();
        }
        return GameAdHelper.instance;
    }

    /**
     * A null context or empty key returns "" rather than defaultValue. A missing key or empty
     * string value returns defaultValue. A non-string value such as Integer 5 returns "5". A
     * lookup exception, or a null ApplicationInfo, returns "".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }

        String value = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                Object property = ai.metaData != null ? ai.metaData.get(key) : null;
                String result = defaultValue;
                if (property != null) {
                    if ((property instanceof String)) {
                        String stringValue = (String) property;
                        if (!stringValue.isEmpty()) {
                            result = stringValue;
                        }
                    } else {
                        result = String.valueOf(property);
                    }
                }
                value = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Only writes a log line.
     */
    public static void showFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    /**
     * The isEmpty result is not used, so the method's only effect is the two log lines.
     */
    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");
        TextUtils.isEmpty("");
    }

    /**
     * Registers four handlers on bridge, so bridge must be set first. Messages are compared in the
     * order written. Substring checks such as "rewardAd" match any message that contains them, and
     * "openBanner2" is tested before "openBanner", which is a substring of it.
     */
    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a100073", "Get message: " + message);
                // buildDeviceId gets a null context, so the Android ID part is empty. The hash
                // then comes from the serial and the hardware UUID, and it is sent as "userid"
                // plus the hash, followed by "ppp".
                if (message.equals("userid")) {
                    String res = buildDeviceId(null);
                    bridge.callExternalInterface("sendToJS", "userid" + res);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.init();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.init();
                } else if (message.equals("showFullVideo")) {
                    instance.init();
                } else if (!message.equals("openCustomAd") && !message.equals("closeCustomAd")) {
                    if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                        instance.init();
                    } else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                        instance.init();
                    } else if (!message.equals("closeBanner") && !message.equals("openInterAd")) {
                        if (message.equals("openInterAd2")) {
                            instance.onInterReady();

                        } else if (message.equals("showFullVideo2")) {
                            instance.init();
                        } else if (message.equals("rewardLoad")) {
                            //reward ads
                            instance.init();
                            instance.init();
                            instance.init();
                        } else if (message.indexOf("copy") != -1) {
                            message.replace("copy", "");
                        } else if (message.equals("moreBtn")) {
                            Log.e(LOG_TAG, "--oq3ccq2573");
                        } else if (message.equals("privacy")) {
                            Log.e(LOG_TAG, "--showClDialog");
                        } else if (message.indexOf("setGameInfo:") != -1) {
                            try {
                                String infoCacheString = message.replace("setGameInfo:", "");
                                JSONObject infoCacheJson = new JSONObject(infoCacheString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        instance.init();
                    }
                }
            }
        });
        // State messages are accepted and ignored.
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        // Native and JS errors are only logged.
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onError: " + message);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Appends to fullInfo in a fixed order, so each call lengthens it again. Because the info
     * fields are private and never assigned in this class, only the first branch runs, adding
     * "null" once per call.
     */
    protected void appendExtras() {
        if (this.fullInfo != null) {
            final GameAdHelper instance = this;
            instance.fullInfo += instance.infoB;
        }
        if (this.infoB != null) {
            final GameAdHelper instance2 = this;
            instance2.fullInfo += instance2.infoB;
        }
        if (this.infoC != null) {
            final GameAdHelper instance3 = this;
            instance3.fullInfo += instance3.infoB;
        }
        if (this.infoD != null) {
            final GameAdHelper instance4 = this;
            instance4.fullInfo += instance4.infoD;
        }
        if (this.infoE != null) {
            final GameAdHelper instance5 = this;
            instance5.fullInfo += instance5.infoE;
        }
        if (this.infoF != null) {
            final GameAdHelper instance6 = this;
            instance6.fullInfo += instance6.infoF;
        }
        if (this.infoJ != null) {
            final GameAdHelper instance7 = this;
            instance7.fullInfo += instance7.infoJ;
        }
        if (this.infoM != null) {
            final GameAdHelper instance8 = this;
            instance8.fullInfo += instance8.infoM;
        }
    }

    public static void onAdStatus(boolean type) {
    }

    /**
     * savedInstanceState is not read. onNewIntentExtras runs onStartExtras, onResumeExtras and its
     * own appends, and then this method appends again. After init, one call turns "a100074" into
     * "a100074" plus four "null"s.
     */
    public void onActivityCreate(final Bundle savedInstanceState) {
        onNewIntentExtras((Intent) null);
        if (this.fullInfo != null) {
            final GameAdHelper instance = this;
            instance.fullInfo += instance.infoB;
        }
        if (this.infoB != null) {
            final GameAdHelper instance2 = this;
            instance2.fullInfo += instance2.infoB;
        }
        if (this.infoC != null) {
            final GameAdHelper instance3 = this;
            instance3.fullInfo += instance3.infoB;
        }
    }

    /**
     * Empty; results are not handled here.
     */
    protected void handleActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    }

    /**
     * Empty; permission results are not handled here.
     */
    public void handlePermissionResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
    }

    /**
     * AdManager16.init runs on every call. fullInfo is reset only while null, so text built up by
     * earlier appends survives repeated init calls.
     */
    public void init() {
        AdManager16.getInstance().init();
        if (this.fullInfo == null) {
            this.fullInfo = new String("a100074");
        }
    }

    /**
     * configuration is not read. onActivityCreate adds four appends and this method adds one more,
     * five in all per call.
     */
    public void onConfigChanged(final Configuration configuration) {
        this.onActivityCreate((Bundle) null);
        if (this.fullInfo != null) {
            final GameAdHelper instance = this;
            instance.fullInfo += instance.infoB;
        }
        if (this.infoB != null) {
            final GameAdHelper instance2 = this;
            instance2.fullInfo += instance2.infoB;
        }
        if (this.infoC != null) {
            final GameAdHelper instance3 = this;
            instance3.fullInfo += instance3.infoB;
        }
    }

    /**
     * intent is not read. The start hook runs, then the resume hook, then this method's own
     * appends.
     */
    protected void onNewIntentExtras(final Intent intent) {
        this.onStartExtras();
        this.onResumeExtras();
        if (this.fullInfo != null) {
            final GameAdHelper instance = this;
            instance.fullInfo += instance.infoB;
        }
        if (this.infoB != null) {
            final GameAdHelper instance2 = this;
            instance2.fullInfo += instance2.infoB;
        }
        if (this.infoC != null) {
            final GameAdHelper instance3 = this;
            instance3.fullInfo += instance3.infoB;
        }
    }

    /**
     * Same guarded appends as the other lifecycle hooks; with the info fields null, one "null" is
     * added per call.
     */
    protected void onPauseExtras() {
        if (this.fullInfo != null) {
            final GameAdHelper instance = this;
            instance.fullInfo += instance.infoB;
        }
        if (this.infoB != null) {
            final GameAdHelper instance2 = this;
            instance2.fullInfo += instance2.infoB;
        }
        if (this.infoC != null) {
            final GameAdHelper instance3 = this;
            instance3.fullInfo += instance3.infoB;
        }
    }

    /**
     * Called from onNewIntentExtras after onStartExtras.
     */
    protected void onResumeExtras() {
        if (this.fullInfo != null) {
            final GameAdHelper instance = this;
            instance.fullInfo += instance.infoB;
        }
        if (this.infoB != null) {
            final GameAdHelper instance2 = this;
            instance2.fullInfo += instance2.infoB;
        }
        if (this.infoC != null) {
            final GameAdHelper instance3 = this;
            instance3.fullInfo += instance3.infoB;
        }
    }

    /**
     * Runs first in the onNewIntentExtras sequence.
     */
    protected void onStartExtras() {
        if (this.fullInfo != null) {
            final GameAdHelper instance = this;
            instance.fullInfo += instance.infoB;
        }
        if (this.infoB != null) {
            final GameAdHelper instance2 = this;
            instance2.fullInfo += instance2.infoB;
        }
        if (this.infoC != null) {
            final GameAdHelper instance3 = this;
            instance3.fullInfo += instance3.infoB;
        }
    }

    /**
     * logEvent has no effect. collectInfo, appendExtras and this method's own branch each append
     * once, so one call adds three "null"s.
     */
    protected void refreshAll() {
        logEvent(null, 1);
        collectInfo();
        appendExtras();
        if (this.fullInfo != null) {
            final GameAdHelper instance = this;
            instance.fullInfo += instance.infoB;
        }
        if (this.infoC != null) {
            final GameAdHelper instance2 = this;
            instance2.fullInfo += instance2.infoB;
        }
    }

    /**
     * init runs before the handlers are registered, so AdManager16 and fullInfo are ready when the
     * first message arrives. savedInstanceState is not read.
     */
    protected void setupSdk(Bundle savedInstanceState) {
        init();

        registerNativeCallbacks();


        logLoginSuccess();
    }

    /**
     * Like appendExtras but without the infoJ step; with the info fields null, each call adds one
     * "null".
     */
    protected void collectInfo() {
        if (this.fullInfo != null) {
            final GameAdHelper instance = this;
            instance.fullInfo += instance.infoB;
        }
        if (this.infoB != null) {
            final GameAdHelper instance2 = this;
            instance2.fullInfo += instance2.infoB;
        }
        if (this.infoC != null) {
            final GameAdHelper instance3 = this;
            instance3.fullInfo += instance3.infoB;
        }
        if (this.infoD != null) {
            final GameAdHelper instance4 = this;
            instance4.fullInfo += instance4.infoD;
        }
        if (this.infoE != null) {
            final GameAdHelper instance5 = this;
            instance5.fullInfo += instance5.infoE;
        }
        if (this.infoF != null) {
            final GameAdHelper instance6 = this;
            instance6.fullInfo += instance6.infoF;
        }
        if (this.infoM != null) {
            final GameAdHelper instance7 = this;
            instance7.fullInfo += instance7.infoM;
        }
    }
}
