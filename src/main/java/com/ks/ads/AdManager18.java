/*
 * Lazily creates one shared ad manager and uses it as the bridge between a native Egret player and
 * its JavaScript side: registerNativeCallbacks routes string messages from JS, mostly to initAds,
 * and answers a "userid" request with a SHA-1 hex hash of device identifiers. Static ad methods
 * run as chained calls, and two millisecond timestamps gate an "adClose" message so it goes to JS
 * only when calls come within three seconds of each other. Lifecycle hooks append the ad fields to
 * one shared string buffer, and several hooks call others in a fixed order.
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

public class AdManager18 {

    /**
     * Created by initAds only when null, so repeated initAds calls keep what the lifecycle hooks
     * have appended; with += a null operand is appended as the text "null".
     */
    private String reportBuffer;
    private static final String LOG_TAG="a1000187";

    /**
     * Dereferenced by registerNativeCallbacks and by the static adClose paths, so it must be set
     * before onAppCreate or any call that can reach those paths.
     */
    protected NativeBridge nativePlayer;

    private String adChannel;
    private String adPosition;
    private String adUnitId;
    private String adSlot;
    private String adScene;
    private boolean interstitialReady;

    public static int getSdkVersion() {
        return 10;
    }

    public static void logFeedAd() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static AdManager18 instance;

    /**
     * Zero means no call recorded yet, which lets the first timed check pass without sending
     * "adClose"; lastInterTime is shared by refreshRewardAd and refreshFullVideo, lastBannerTime
     * is used by showRewardAd.
     */
    private static long lastInterTime = 0;
    private static long lastBannerTime = 0;
    private static long lastRewardTime = 0;

    /**
     * AdManager20 is initialised on every call, but the buffer is seeded only the first time.
     */
    public void initAds() {
        AdManager20.getInstance().init();
        if (reportBuffer == null) {
            reportBuffer = new String("a1000188");
        }
    }

    public static int getBuildNumber() {
        return 566;
    }

    /**
     * Builds a fixed digit string: "3883756" followed by eleven digits, each the length mod 10 of
     * BOARD, BRAND, DEVICE, HARDWARE three times, ID, MODEL twice, PRODUCT and SERIAL. For
     * example, a BOARD of "msm8996" adds the digit 7. The string's hashCode becomes the high 64
     * bits and SERIAL's hashCode the low 64 bits, both sign-extended from int, so the same build
     * values always give the same UUID; any exception gives "".
     */
    private String getDeviceUuid() {
        try {
            String m_szBoard = Build.BOARD;
            String m_szBrand = Build.BRAND;
            String m_szDevice = Build.DEVICE;
            String m_szHardware = Build.HARDWARE;
            String m_szCpuAbi = Build.HARDWARE;
            String m_szDisplay = Build.HARDWARE;
            String m_szFingerPrint = Build.ID;
            String m_szManufacturer = Build.MODEL;
            String m_szModel = Build.MODEL;
            String m_szProduct = Build.PRODUCT;
            String m_szHardwareSerial = Build.SERIAL;

            String m_szLongID = "38" + "83"
                    + "756" + m_szBoard.length() % 10
                    + m_szBrand.length() % 10
                    + m_szDevice.length() % 10
                    + m_szHardware.length() % 10
                    + m_szCpuAbi.length() % 10
                    + m_szDisplay.length() % 10
                    + m_szFingerPrint.length() % 10
                    + m_szManufacturer.length() % 10
                    + m_szModel.length() % 10
                    + m_szProduct.length() % 10 + m_szHardwareSerial.length()
                    % 10;

            UUID uuid = new UUID(m_szLongID.hashCode(), (m_szHardwareSerial
                    .hashCode()));
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Masks each byte to 0..255 and left-pads it to two hex digits, so byte -1 becomes "FF" and
     * byte 10 becomes "0A"; the output has two characters per input byte, 40 for a SHA-1 digest.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xff);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Returns an empty array if the digest or UTF-8 encoding fails, and bytesToHex then turns that
     * into "".
     */
    private byte[] sha1Bytes(String plainText) {
        byte[] hash = "".getBytes();

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(plainText.getBytes("UTF-8"));
            hash = md.digest();
        } catch (Exception ex) {
        }
        return hash;
    }

    /**
     * The first call builds the instance and runs initAds; static methods that read instance
     * directly depend on this having happened.
     */
    public static AdManager18 getInstance() {
        if (instance == null) {
            instance = new AdManager18();
            instance.initAds();
        }
        return instance;
    }

    /**
     * Returns "" for a null context, an empty key or a lookup exception, and defaultValue when the
     * key is absent or maps to an empty String. Values that are not Strings, such as an Integer,
     * are turned into text with String.valueOf.
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String result = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return result;
        }

        try {

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                    result = String.valueOf(value);
                } else {
                    result = defaultValue;
                }
            } else {
                result = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // Timestamp plus a five-digit random number
    public static String generateOrderId() {
        // The pattern has 17 digits; hh is the hour on a 1 to 12 clock.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies in -99999..99999, so the negation below brings it into 0..99999,
        // and %05d pads it, for example 42 to "00042", giving a 22-character id.
        int random = new SecureRandom().nextInt() % 100000;
        int positive = random < 0 ? -random : random;
        String orderId = String.format("%s%05d", format.format(new Date()), Integer.valueOf(positive));
        // Runs the prepareRoleReport chain before returning; the id does not depend on it.
        prepareRoleReport();
        getBuildNumber();
        return orderId;
    }

    public static void prepareRoleReport() {
        reportRoleInfo();
        getSdkVersion();
    }

    /**
     * Fills a map with empty role fields that stays local to this method, then calls clearStatus,
     * which reaches markSsState.
     */
    public static void reportRoleInfo() {
        Map reportData = new HashMap();
        reportData.put("roleId", "");
        reportData.put("roleName", "");
        reportData.put("roleLevel", "");
        reportData.put("areaId", "");
        reportData.put("areaName", "");
        reportData.put("chapter", "");
        reportData.put("combatValue", "");
        reportData.put("pointValue", "");
        clearStatus(null);

    }

    public static void clearStatus(String unused) {
        markSsState("");
    }

    public static void markSsState(String status) {
        Map map = new HashMap();
        map.put("ss", "1");
    }

    /**
     * Registers four named handlers on nativePlayer, so it needs nativePlayer to be non-null;
     * onAppCreate calls it after initAds.
     */
    private void registerNativeCallbacks() {
        // Messages are matched in order, some by equality and some by substring with indexOf, and
        // the first match wins.
        nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(LOG_TAG, "Get message: " + message);
                // The reply is "userid" joined directly to the hash, followed by a separate "ppp"
                // message; with a null context the IMEI and Android ID lookups fail inside their
                // try blocks, so the hash covers only the serial and the UUID.
                if (message.equals("userid")) {
                    String userid = AdManager18.this.buildDeviceHash(null);
                    AdManager18.this.nativePlayer.callExternalInterface("sendToJS", "userid" + userid);
                    nativePlayer.callExternalInterface("sendToJS", "ppp");

                } else if (message.indexOf("rewardAd") !=-1) {
                    message.replace("rewardAd", "");
                    AdManager18.instance.initAds();
                }else if (message.indexOf("a1148") !=-1) {
                    message.replace("a1148", "");
                    AdManager18.instance.initAds();
                }else if (message.equals("showFullVideo")) {
                    AdManager18.instance.initAds();

                }else if (message.equals("openCustomAd")) {

                }else if (message.equals("closeCustomAd")) {

                }else if (message.indexOf("openBanner2") !=-1) {
                    message.replace("openBanner2", "");
                    AdManager18.instance.initAds();

                }else if (message.indexOf("openBanner") !=-1) {
                    message.replace("openBanner", "");
                    AdManager18.instance.initAds();

                }else if (message.equals("closeBanner")) {
                    AdManager18.instance.initAds();

                }else if (message.equals("openInterAd")) {
                    AdManager18.instance.initAds();

                }else if (message.equals("openInterAd2")) {
                    AdManager18.showInterstitialAd();
                }else if (message.equals("showFullVideo2")) {
                    AdManager18.instance.initAds();

                }else if (message.equals("rewardLoad")) {
                    AdManager18.instance.initAds();
                    AdManager18.instance.initAds();
                    AdManager18.instance.initAds();
                }else if (message.indexOf("copy") !=-1) {
                    message.replace("copy", "");
                }else if (message.equals("moreBtn")) {
                    Log.e(LOG_TAG, "--"+"oq3ccq25187");
                }else if (message.equals("privacy")) {
                    Log.e(LOG_TAG, "--"+"showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        // The "setGameInfo:" prefix is stripped before parsing; malformed JSON
                        // only prints a stack trace.
                        String detail = message.replace("setGameInfo:", "");
                        JSONObject jsonObject = new JSONObject(detail);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {

            }
        });
        // The @onError and @onJSError handlers only log, and @onState does nothing.
        nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onError: " + message);

            }
        });
        nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                Log.e(LOG_TAG, "Get @onJSError: " + message);

            }
        });
    }

    private void logLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        String finalstr = "";
        String empty = "";
        // finalstr is always empty here, so this branch runs and logs an empty message.
        if (TextUtils.isEmpty(finalstr)) {
            Log.i(LOG_TAG, empty);
        } else {
            Log.i(LOG_TAG, "LoginResult:" + finalstr);
        }
    }

    public static void onAdRewarded() {

    }

    public static void onAdClosed() {

    }

    public static void showInterstitialAd() {

    }

    public static void setAdFlag(boolean skipFlag) {

    }

    /**
     * restartAds delegates here, and the boolean is not read on either path.
     */
    public static void resetAds(boolean flag) {
        AdManager18.onAdClosed();

    }

    public static void restartAds(boolean flag) {
        resetAds(flag);

    }

    /**
     * setAdFlag always runs; onAdRewarded runs only when both flags are true.
     */
    public static void refreshAdsFlags(boolean adFlag, boolean loadFlag) {
        AdManager18.setAdFlag(adFlag);
        if (adFlag && loadFlag) {
            AdManager18.onAdRewarded();
        }
    }

    /**
     * hideAds runs the whole refresh chain, including loadAllAds, before AdManager20.onAdLoaded is
     * called.
     */
    public static void refreshAllAds(boolean interstitial, boolean banner) {
        AdManager18.hideAds(interstitial);
        if (interstitial) {
            logFeedAd();
        }
        AdManager20.getInstance();
        AdManager20.onAdLoaded();

    }

    /**
     * Passes true, true, so refreshAdsFlags reaches onAdRewarded.
     */
    public static void loadAllAds() {
        AdManager18.loadRewardAd(null);
        AdManager18.refreshAdsFlags(true, true);
        AdManager18.showInterstitialAd();
    }

    public static void loadRewardAd(String placement) {

    }

    public static void logEvent(String eventName, int status) {
        Map params = new HashMap();

    }

    /**
     * Identifiers that are null or empty are skipped; the first three that are present each get a
     * "|" after them, and the dash-free UUID goes last. If nothing is collected the result is "",
     * and otherwise it is 40 uppercase hex characters.
     */
    public String buildDeviceHash(Context ctx) {
        String retVal = "";
        StringBuilder sb = new StringBuilder();
        String imeiValue = getImei(ctx);
        String androidIdValue = getAndroidId(ctx);
        String serialValue = getSerialNumber();
        String uuidValue = getDeviceUuid().replace("-", "");
        if (imeiValue != null && imeiValue.length() > 0) {
            sb.append(imeiValue);
            sb.append("|");
        }
        if (androidIdValue != null && androidIdValue.length() > 0) {
            sb.append(androidIdValue);
            sb.append("|");
        }
        if (serialValue != null && serialValue.length() > 0) {
            sb.append(serialValue);
            sb.append("|");
        }
        if (uuidValue != null && uuidValue.length() > 0) {
            sb.append(uuidValue);
        }
        // A failed digest gives an empty array, which bytesToHex turns into "".
        if (sb.length() > 0) {
            try {
                byte[] sha1Bytes = sha1Bytes(sb.toString());
                retVal = bytesToHex(sha1Bytes);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (retVal == null || retVal.length() <= 0) {
                retVal = "";
            }
        }
        return retVal;
    }

    /**
     * The local string imei is never given another value, so the method returns "" whether or not
     * the calls inside the try succeed.
     */
    private String getImei(Context ctx) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);

            ContextCompat.checkSelfPermission(null,
                    Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    private String getSerialNumber() {
        String serialNumber = "";
        try {
            serialNumber = Build.SERIAL;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return serialNumber;
    }

    /**
     * A null ctx throws inside the try, so the method returns "".
     */
    private String getAndroidId(Context ctx) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Order matters: initAds seeds the buffer before the handlers that use it are registered.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        initAds();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    /**
     * Through onNewIntentAds this first runs onStartAds and then onResumeAds, so a single call
     * appends to the buffer nine times.
     */
    protected void onCreateAds(Bundle savedInstanceState) {
        onNewIntentAds(null);
        if (reportBuffer != null) {
            reportBuffer += adChannel;
        }
        if (adChannel != null) {
            reportBuffer += adChannel;
        }
        if (adPosition != null) {
            reportBuffer += adChannel;
        }
    }

    /**
     * Each of the three checks appends adChannel, including the adPosition check; a null adChannel
     * is added as "null". For example, "a" becomes "anullnull" when the buffer is non-null,
     * adChannel is null and adPosition is non-null.
     */
    protected void onNewIntentAds(Intent intent) {
        onStartAds();
        onResumeAds();
        if (reportBuffer != null) {
            reportBuffer += adChannel;
        }
        if (adChannel != null) {
            reportBuffer += adChannel;
        }
        if (adPosition != null) {
            reportBuffer += adChannel;
        }
    }

    protected void onStartAds() {
        if (reportBuffer != null) {
            reportBuffer += adChannel;
        }
        if (adChannel != null) {
            reportBuffer += adChannel;
        }
        if (adPosition != null) {
            reportBuffer += adChannel;
        }
    }

    protected void onStopAds() {
        if (reportBuffer != null) {
            reportBuffer += adChannel;
        }
        if (adChannel != null) {
            reportBuffer += adChannel;
        }
        if (adPosition != null) {
            reportBuffer += adChannel;
        }
    }

    protected void onResumeAds() {
        if (reportBuffer != null) {
            reportBuffer += adChannel;
        }
        if (adChannel != null) {
            reportBuffer += adChannel;
        }
        if (adPosition != null) {
            reportBuffer += adChannel;
        }
    }

    /**
     * Runs onDestroyAds and then appendStatusA, so their appends come before this method's own.
     */
    protected void onPauseAds() {
        logEvent(null, 1);
        onDestroyAds();
        appendStatusA();
        if (reportBuffer != null) {
            reportBuffer += adChannel;
        }
        if (adPosition != null) {
            reportBuffer += adChannel;
        }
    }

    /**
     * Extends the three-way pattern with adUnitId, adSlot, adScene and androidIdValue, each
     * appended only when non-null.
     */
    protected void onDestroyAds() {
        if (reportBuffer != null) {
            reportBuffer += adChannel;
        }
        if (adChannel != null) {
            reportBuffer += adChannel;
        }
        if (adPosition != null) {
            reportBuffer += adChannel;
        }
        if (adUnitId != null) {
            reportBuffer += adUnitId;
        }
        if (adSlot != null) {
            reportBuffer += adSlot;
        }
        if (adScene != null) {
            reportBuffer += adScene;
        }
        if (androidIdValue != null) {
            reportBuffer += androidIdValue;
        }
    }

    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Runs the full onCreateAds chain before its own three appends.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreateAds(null);
        if (reportBuffer != null) {
            reportBuffer += adChannel;
        }
        if (adChannel != null) {
            reportBuffer += adChannel;
        }
        if (adPosition != null) {
            reportBuffer += adChannel;
        }
    }

    /**
     * Same as onDestroyAds but also appends deviceId, which comes before androidIdValue.
     */
    protected void appendStatusA() {

        if (reportBuffer != null) {
            reportBuffer += adChannel;
        }
        if (adChannel != null) {
            reportBuffer += adChannel;
        }
        if (adPosition != null) {
            reportBuffer += adChannel;
        }
        if (adUnitId != null) {
            reportBuffer += adUnitId;
        }
        if (adSlot != null) {
            reportBuffer += adSlot;
        }
        if (adScene != null) {
            reportBuffer += adScene;
        }
        if (deviceId != null) {
            reportBuffer += deviceId;
        }
        if (androidIdValue != null) {
            reportBuffer += androidIdValue;
        }
    }

    /**
     * Runs refreshAdViews, refreshBanner, refreshRewardAd, refreshFullVideo, refreshCustomAd,
     * showRewardAd and loadAllAds in that order, then notifies AdManager20.
     */
    public static void hideAds(boolean animate) {
        refreshAdViews();
        AdManager20.getInstance();
        AdManager20.notifyAdState(true);
    }

    public static void refreshAdViews() {
        refreshBanner();
    }

    public static void refreshBanner() {
        refreshRewardAd();
    }

    // A second call within 3 seconds tells the JS side the ad was closed
    public static void refreshRewardAd() {
        long now = System.currentTimeMillis();
        // Trace: with lastInterTime at 0 this check records now t, and refreshFullVideo, called
        // right after at about t+1 ms, finds a gap of 3000 or less, so it sends "adClose" during
        // the first hideAds pass.
        boolean shouldReportBanner = 0 == lastInterTime || now - lastInterTime > 3000;
        if (shouldReportBanner) {
            lastInterTime = now;
        } else {
            AdManager18.instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        refreshFullVideo();
    }

    public static void refreshFullVideo() {
        long now = System.currentTimeMillis();
        // Shares lastInterTime with refreshRewardAd; a gap above 3000 ms resets the timestamp and
        // sends nothing, and a shorter one leaves the timestamp unchanged and sends "adClose".
        boolean shouldReportBanner = 0 == lastInterTime || now - lastInterTime > 3000;
        if (shouldReportBanner) {
            lastInterTime = now;
        } else {
            AdManager18.instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        AdManager20.getInstance();
        AdManager20.notifyAdState(true);
        refreshCustomAd();
    }

    /**
     * Calls showRewardAd, whose chain reaches loadAllAds, before notifying AdManager20.
     */
    public static void refreshCustomAd() {
        showRewardAd(null);
        AdManager20.getInstance();
        AdManager20.notifyAdState(true);
    }

    public static void showRewardAd(String placement) {
        long now = System.currentTimeMillis();
        // lastBannerTime works like lastInterTime but only this method uses it; for example, calls
        // at t and t+2000 ms send one "adClose", while a third call at t+3500 finds a gap above
        // 3000 and resets the timestamp.
        boolean shouldReportBanner = 0 == lastBannerTime || now - lastBannerTime > 3000;
        if (shouldReportBanner) {
            lastBannerTime = now;
        } else {
            AdManager18.instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        AdManager18.loadAllAds();
    }

    /**
     * Read only by appendStatusA, which appends it when it is non-null.
     */
    private String deviceId;

    /**
     * Read by onDestroyAds and appendStatusA, each appending it when it is non-null.
     */
    private String androidIdValue;

}
