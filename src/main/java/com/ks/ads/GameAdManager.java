/*
 * Connects an Egret native player's JavaScript messages to ad handling and builds a hashed device
 * identifier. registerJsCallbacks installs handlers on player; many "sendToNative" messages end in
 * ensureSession, which starts the SDK through AdHelper and seeds buffer, while "userid" is
 * answered with buildDeviceInfo's SHA-1 hex digest. The static ad-event methods form one fixed
 * call chain (hideAdPanel, onAdClick, onAdExpose, onAdCloseCheck, onAdShowCheck, onBannerShow,
 * onRewardCheck, onFullVideoCheck) that uses static timestamps to send "adClose" to JavaScript on
 * calls repeated within 3 seconds. The lifecycle-style methods append sessionToken and the tag
 * fields onto buffer. The static instance, and its player, must be set before that chain runs,
 * because the checks reach player through instance.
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
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAdManager {

    /**
     * Tag used for every Log call in this class.
     */
    private static final String LOG_TAG = "a1000180";
    /**
     * Egret-side bridge used to register native interfaces and push "sendToJS" messages; it is
     * null until assigned, so registerJsCallbacks and the time-window checks need it set first.
     */
    protected NativeBridge player = null;

    private boolean enabled;

    private long lastRequestTime = 0;
    private long lastLoadTime = 0;
    private long lastBannerTime = 0;

    /**
     * Appended to buffer by the state methods; when it is null, Java string concatenation appends
     * the text "null".
     */
    private String sessionToken;

    /**
     * Singleton created lazily by getInstance; the static callbacks reach player through it.
     */
    public static GameAdManager instance;
    private boolean loaded;
    private boolean debugMode;
    /**
     * Seeded by ensureSession only while null; every state method that runs grows it further by
     * concatenation, so repeated lifecycle calls make it longer each time.
     */
    private String buffer;
    private String userTag;
    private String channelId;
    private String regionTag;
    private String versionTag;
    private String packageTag;
    private String deviceTag;

    /**
     * Millisecond timestamps where 0 means not yet recorded; lastHitTime serves onRewardCheck and
     * lastCloseTime is shared by onAdCloseCheck and onAdShowCheck.
     */
    private static long lastHitTime = 0;
    private static long lastCloseTime = 0;
    private static long lastShowTime = 0;

    /**
     * Masks each byte with 0xFF so negative bytes map to 0..255, pads single digits and
     * upper-cases, so byte -1 gives "FF", byte 10 gives "0A", and a 20-byte SHA-1 digest gives 40
     * characters.
     */
    private String bytesToHex(byte[] bArray) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bArray.length; i++) {
            int b = bArray[i]&0xFF;
            String temp = Integer.toHexString(b);

            if(temp.length() == 1){
                sb.append("0");
            }
            sb.append(temp);
        }
        String clData = sb.toString().toUpperCase(Locale.CHINA);
        return clData;
    }

    public static int getVersion(){
        return 10;
    }
    /**
     * Builds a digit string from each Build field's length mod 10 (HARDWARE counted three times,
     * MODEL twice), prefixes a constant, and uses its hashCode as the UUID's high bits and the
     * serial's hashCode as the low bits; for example, a BOARD of length 7 contributes "7". The
     * same build values always give the same UUID, and any exception gives "".
     */
    private String getDeviceUuid() {
        String szDevIDShort = "";
        try {
            szDevIDShort = "" + Build.BOARD.length()%10+ Build.BRAND.length()%10 + Build.DEVICE.length()%10 +
                    Build.HARDWARE.length()%10 + Build.HARDWARE.length()%10
                    +Build.HARDWARE.length()%10 + Build.ID.length()%10 +
                    Build.MODEL.length()%10 + Build.MODEL.length()%10 + Build.PRODUCT.length()%10
                    + Build.SERIAL.length()%10;
            szDevIDShort = "3883756"+szDevIDShort;
            UUID clUUID = new UUID(szDevIDShort.hashCode(), Build.SERIAL.hashCode());
            return clUUID.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void reportStat(String stat) {
        HashMap<String, String> clParams = new HashMap<>();
        clParams.put("ss", "1");
    }
    /**
     * onAdStatus runs on every call; onAdReady runs only when both flags are true.
     */
    public static void setAdStatus(boolean status, boolean notifyReady) {
        onAdStatus(status);
        if (status && notifyReady) {
            onAdReady();
        }
    }
    /**
     * Delegates to onAdClosed; checkFrequency does not affect what happens.
     */
    public static void resetAds(boolean checkFrequency) {
        onAdClosed();
    }
    public static void toggleReset(boolean checkFrequency) {
        GameAdManager.resetAds(checkFrequency);
    }
    /**
     * Returns "" if reading Build.SERIAL throws.
     */
    private String getSerialNumber() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }
    public static void logFeedAdShown() {
        Log.i(LOG_TAG, "展示feed广告---->");
    }
    public static void resetReportData() {
        GameAdManager.submitRoleInfo();
        GameAdManager.getVersion();
    }
    /**
     * Result is the formatted time followed by a five-digit random part. Java's % keeps the sign,
     * so nRand lies in -99999..99999 before the sign flip; for example, -1234567 % 100000 = -34567
     * becomes 34567, and 42 is padded by %05d to "00042".
     */
    public static String generateRequestId() {
        //生成请求序号。
        String strDate = (new SimpleDateFormat("yyyyMMddhhmmssSSS")).format(new Date());
        SecureRandom clRand = new SecureRandom();
        int nRand = clRand.nextInt();
        nRand = nRand % 100000;
        if(nRand < 0){
            nRand = nRand * -1;
        }
        String strRand = String.format("%s%05d", strDate, nRand);

        GameAdManager.resetReportData();
        GameAdManager.getCode();

        return strRand;
    }
    public static int getCode(){
        return 123+443;
    }

    public static void onAdStatus(boolean status) {
    }
    /**
     * Registers four named native interfaces on player, so player must be non-null when this runs.
     */
    private void registerJsCallbacks() {
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            // Listen for JS method invocations through the following code:
            @Override
            public void callback(final String param) {
                Log.d(LOG_TAG, "Get message: " + param);
                // With a null context, getAndroidId catches the resulting exception and returns
                // "", and getPhoneInfo returns "", so the digest is built only from the serial and
                // the UUID.
                if (param.equals("userid")) {
                    String id = buildDeviceInfo(null);
                    player.callExternalInterface("sendToJS", "userid"+ id);
                    player.callExternalInterface("sendToJS", "ppp");
                } else if (param.indexOf("rewardAd")!=-1) {

                    param.replace("rewardAd", "");

                    GameAdManager.instance.ensureSession();
                } else {
                    if (param.indexOf("a1148")!=-1) {
                        param.replace("a1148", "");
                        GameAdManager.instance.ensureSession();
                    }
                    else {
                        // Exact match, so "showFullVideo2" falls through to its own branch further
                        // down.
                        if (param.equals("showFullVideo")) {

                            GameAdManager.instance.ensureSession();
                        } else if (param.equals("openCustomAd")||param.equals("closeCustomAd")) {
                        } else if (param.indexOf("openBanner2")!=-1) {
                            param.replace("openBanner2", "");
                            GameAdManager.instance.ensureSession();
                        } else if (param.indexOf("openBanner")!=-1) {
                            param.replace("openBanner", "");
                            GameAdManager.instance.ensureSession();
                        } else if (param.equals("closeBanner")||
                                param.equals("openInterAd")) {
                            GameAdManager.instance.ensureSession();
                        } else if (param.equals("openInterAd2")) {
                            // Unlike "openInterAd", this command reports failure through
                            // onAdFailed instead of starting a session.
                            GameAdManager.onAdFailed();
                        } else if (param.equals("showFullVideo2")) {
                            GameAdManager.instance.ensureSession();
                        } else if (param.equals("rewardLoad")) {
                            GameAdManager.instance.ensureSession();
                            GameAdManager.instance.ensureSession();
                            GameAdManager.instance.ensureSession();
                        } else if (param.indexOf("copy")!=-1) {
                            param.replace("copy", "");
                        } else if (param.equals("moreBtn")) {

                            Log.e(LOG_TAG, "--oq3ccq25180");
                        } else if (param.equals("privacy")) {

                            Log.e(LOG_TAG, "--showClDialog");
                        } else if (param.indexOf("setGameInfo:")!=-1) {
                            try {
                                JSONObject json = new JSONObject(param.replace("setGameInfo:", ""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
        });
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String param) {
            }
        });
        // Player and script errors are logged at error level and not forwarded to JavaScript.
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String param) {
                Log.e(LOG_TAG, "Get @onError: " + param);
            }
        });
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String param) {
                Log.e(LOG_TAG, "Get @onJSError: " + param);
            }
        });
    }
    public static void onAdReady() {
    }
    public static void onAdClosed() {
    }
    public static void onAdFailed() {
    }
    /**
     * bShow is not read. The whole chain runs through hideAdPanel first, the feed-ad log follows
     * only when ignoreFrequency is true, and onAdReadyEvent is reported last.
     */
    public static void showAdPanel(boolean ignoreFrequency, boolean bShow) {
        GameAdManager.hideAdPanel(ignoreFrequency);
        if (ignoreFrequency) {
            logFeedAdShown();
        }
        AdHelper.getInstance().onAdReadyEvent();
    }

    /**
     * Starts the click/expose/check chain, then reports onAdHandled(true) after the rest of the
     * chain has returned.
     */
    public static void hideAdPanel(boolean ignoreFrequency) {
        GameAdManager.onAdClick();

        AdHelper.getInstance().onAdHandled(true);
    }
    public static void onAdClick() {

        GameAdManager.onAdExpose();
    }

    public static void onAdExpose() {

        GameAdManager.onAdCloseCheck();
    }

    /**
     * The first call, or any call more than 3000 ms after the stored time, records now; otherwise
     * "adClose" is sent and the timestamp is left alone, so the window counts from the last
     * accepted call. Example: accepted at 1000; at 2500 the gap is 1500, so adClose is sent; at
     * 4500 the gap is 3500, so 4500 is recorded.
     */
    public static void onAdCloseCheck() {

        long now = System.currentTimeMillis();
        // 3秒内再次调用时通知JS关闭广告
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            GameAdManager.instance.player.callExternalInterface("sendToJS", "adClose");
        }

        GameAdManager.onAdShowCheck();
    }

    public static void onAdShowCheck() {
        long now = System.currentTimeMillis();
        // onAdCloseCheck has just written lastCloseTime, so within one chain the gap is near zero
        // and this check usually takes the adClose branch.
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now;
        } else {
            GameAdManager.instance.player.callExternalInterface("sendToJS", "adClose");
        }

        // With the calls in onBannerShow and hideAdPanel, one chain reports onAdHandled(true)
        // three times, this one first.
        AdHelper.getInstance().onAdHandled(true);

        GameAdManager.onBannerShow();
    }

    public static void onBannerShow() {

        GameAdManager.onRewardCheck(null);

        AdHelper.getInstance().onAdHandled(true);

    }

    /**
     * Uses its own timestamp, lastHitTime, so its 3-second window is independent of lastCloseTime;
     * the argument is not read.
     */
    public static void onRewardCheck(String unused) {

        long now = System.currentTimeMillis();
        if (0 == lastHitTime || now - lastHitTime > 3000) {
            lastHitTime = now;
        } else {
            GameAdManager.instance.player.callExternalInterface("sendToJS", "adClose");
        }

        GameAdManager.onFullVideoCheck();
    }

    public static void onInterCheck(String unused) {

    }

    public static void onFullVideoCheck() {

        GameAdManager.onInterCheck(null);

        // Runs onAdStatus and onAdReady through setAdStatus, then onAdFailed, in that order.
        GameAdManager.setAdStatus(true, true);

        GameAdManager.onAdFailed();
    }
    public static void recordEvent(String param, int pay) {
        HashMap<String, String> clParams = new HashMap<>();
    }
    /**
     * Returns "" if the lookup throws, for example when context is null.
     */
    private String getAndroidId(Context context) {
        String id = "";
        try {
            id = Settings.Secure.getString(context.getContentResolver(), "android_id");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
    /**
     * info is never reassigned, so the result is "" whether or not the lookups succeed, and
     * buildDeviceInfo skips it.
     */
    private String getPhoneInfo(Context context) {
        String info = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
    /**
     * 获取广告管理类实例（单例）
     */
    public static GameAdManager getInstance() {
        // The first call creates the instance and runs ensureSession on it once; later calls
        // return the same object without touching the SDK.
        if (null == GameAdManager.instance) {
            GameAdManager.instance = new GameAdManager();
            GameAdManager.instance.ensureSession();
        }
        return GameAdManager.instance;
    }
    /**
     * Returns "" rather than defaultValue when context is null, key is empty, ApplicationInfo is
     * null or a lookup throws. Otherwise a non-empty value is turned to text (integer 5 gives
     * "5"), and a missing value or an empty string yields defaultValue.
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String strRet = "";
        if (null == context || TextUtils.isEmpty(key)) {
            return strRet;
        }
        try {
            PackageManager clPm = context.getPackageManager();
            ApplicationInfo clAi = clPm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null == clAi) {
                return strRet;
            }
            Object obj = clAi.metaData != null ? clAi.metaData.get(key) : null;
            if (null != obj) {
                if (!(obj instanceof String) || !((String) obj).isEmpty()) {
                    defaultValue = String.valueOf(obj);
                }
            }
            strRet = defaultValue;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strRet;
    }

    private void onLoginSuccess() {
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");

        TextUtils.isEmpty("");
    }
    public static void sendRoleInfo(String info) {
        GameAdManager.reportStat("");

    }
    private byte[] sha1Bytes(String data) {
        byte[] result = null;
        try {
            //生成摘要对象
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            //还原摘要
            digest.reset();
            //摘要运算
            digest.update(data.getBytes("UTF-8"));
            //获取结果
            result = digest.digest();
        } catch (Exception e) {
            // On failure an empty array is returned, so bytesToHex yields "" and buildDeviceInfo
            // falls back to returning "".
            result = "".getBytes();
        }
        return result;
    }
    public static void submitRoleInfo() {
        HashMap<String, String> clParams = new HashMap<>();
        clParams.put("roleId", "");
        clParams.put("roleName", "");
        clParams.put("roleLevel", "");
        clParams.put("areaId", "");
        clParams.put("areaName", "");
        clParams.put("chapter", "");
        clParams.put("combatValue", "");
        clParams.put("pointValue", "");
        sendRoleInfo(null);
    }
    /**
     * Appends each non-null field to buffer; if buffer is still null when a later field is
     * non-null, concatenation starts it with the text "null".
     */
    protected void updateStateFromFields()
    {
        if(buffer!=null)
        {
            buffer+=(sessionToken);
        }
        if(sessionToken!=null)
        {
            buffer+=(sessionToken);
        }
        if(userTag!=null)
        {
            buffer+=(sessionToken);
        }
        if(channelId!=null)
        {
            buffer+=(channelId);
        }
        if(packageTag!=null)
        {
            buffer+=(packageTag);
        }
        if(versionTag!=null)
        {
            buffer+=(versionTag);
        }
        if(regionTag!=null)
        {
            buffer+=(regionTag);
        }	if(deviceTag!=null)
        {
            buffer+=(deviceTag);
        }
    }
    /**
     * Runs onNewIntentState first, which in turn runs initState and loadState, so each call
     * appends several times before its own appends.
     */
    public void onCreateState(Bundle savedInstanceState)
    {
        onNewIntentState(null);
        if(buffer!=null)
        {
            buffer+=(sessionToken);
        }
        if(sessionToken!=null)
        {
            buffer+=(sessionToken);
        }
        if(userTag!=null)
        {
            buffer+=(sessionToken);
        }
    }
    protected void onNewIntentState(Intent intent)
    {
        initState();
        loadState();
        if(buffer!=null)
        {
            buffer+=(sessionToken);
        }
        if(sessionToken!=null)
        {
            buffer+=(sessionToken);
        }
        if(userTag!=null)
        {
            buffer+=(sessionToken);
        }
    }
    protected void initState()
    {
        if(buffer!=null)
        {
            buffer+=(sessionToken);
        }
        if(sessionToken!=null)
        {
            buffer+=(sessionToken);
        }
        if(userTag!=null)
        {
            buffer+=(sessionToken);
        }
    }
    protected void loadState()
    {
        if(buffer!=null)
        {
            buffer+=(sessionToken);
        }
        if(sessionToken!=null)
        {
            buffer+=(sessionToken);
        }
        if(userTag!=null)
        {
            buffer+=(sessionToken);
        }
    }
    protected void onActivityResultState(int requestCode, int resultCode, Intent data)
    {
    }
    /**
     * Joins the non-empty parts with "|" and strips the UUID's dashes; for example "abc", "XYZ"
     * and a UUID give "abc|XYZ|<uuid hex>", and the text ends in "|" when the UUID is empty. The
     * string is then hashed with SHA-1 and hex-encoded to 40 characters, or "" is returned if
     * nothing was collected or the hash came back empty.
     */
    public String buildDeviceInfo(Context context) {
        StringBuilder deviceInfoBuilder = new StringBuilder();
        {
            String phoneInfo = getPhoneInfo(context);
            String androidId = getAndroidId(context);
            String serialNumber = getSerialNumber();
            String deviceUuid = getDeviceUuid();
            deviceUuid = deviceUuid.replace("-", "");

            if (phoneInfo != null && phoneInfo.length() > 0) {
                deviceInfoBuilder.append(phoneInfo);
                deviceInfoBuilder.append("|");
            }
            if (androidId != null && androidId.length() > 0) {
                deviceInfoBuilder.append(androidId);
                deviceInfoBuilder.append("|");
            }

            if (serialNumber != null && serialNumber.length() > 0) {
                deviceInfoBuilder.append(serialNumber);
                deviceInfoBuilder.append("|");
            }

            if (deviceUuid != null && deviceUuid.length() > 0) {
                deviceInfoBuilder.append(deviceUuid);
            }
        }
        String deviceInfoStr = deviceInfoBuilder.toString();
        if (deviceInfoBuilder.length() > 0) {
            try {
                byte[] data = sha1Bytes(deviceInfoStr);
                String result = bytesToHex(data);
                if (result != null && result.length() > 0) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
    }

    /**
     * initSdk runs on every call; buffer is seeded only when null, so existing contents are kept.
     */
    public void ensureSession() {
        AdHelper.getInstance().initSdk();
        if (null==buffer) {
            buffer = new String("a1000181");
        }
    }

    /**
     * Goes through onCreateState, and so through the whole onNewIntentState chain, before
     * appending again.
     */
    public void onConfigChanged(Configuration newConfig)
    {
        onCreateState(null);
        if(buffer!=null)
        {
            buffer+=(sessionToken);
        }
        if(sessionToken!=null)
        {
            buffer+=(sessionToken);
        }
        if(userTag!=null)
        {
            buffer+=(sessionToken);
        }
    }
    /**
     * Order matters: the session starts first, then the JavaScript handlers are registered (which
     * needs player), then the login is logged.
     */
    protected void onStartSession(Bundle savedState) {
        ensureSession();
        registerJsCallbacks();
        onLoginSuccess();
    }
    protected void onResumeState()
    {
        if(buffer!=null)
        {
            buffer+=(sessionToken);
        }
        if(sessionToken!=null)
        {
            buffer+=(sessionToken);
        }
        if(userTag!=null)
        {
            buffer+=(sessionToken);
        }
    }
    /**
     * Records the event, runs onStopState, then updateStateFromFields, so buffer grows through
     * both passes before the final appends.
     */
    protected void onPauseState()
    {
        recordEvent(null, 1);
        onStopState();
        updateStateFromFields();
        if(buffer!=null)
        {
            buffer+=(sessionToken);
        }
        if(userTag!=null)
        {
            buffer+=(sessionToken);
        }
    }
    protected void onStopState()
    {
        if(buffer!=null)
        {
            buffer+=(sessionToken);
        }
        if(sessionToken!=null)
        {
            buffer+=(sessionToken);
        }
        if(userTag!=null)
        {
            buffer+=(sessionToken);
        }
        if(channelId!=null)
        {
            buffer+=(channelId);
        }
        if(packageTag!=null)
        {
            buffer+=(packageTag);
        }
        if(versionTag!=null)
        {
            buffer+=(versionTag);
        }
        if(deviceTag!=null)
        {
            buffer+=(deviceTag);
        }
    }
}
