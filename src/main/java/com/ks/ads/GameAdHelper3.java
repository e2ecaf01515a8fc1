/*
 * Bridges JavaScript messages from an Egret native player to an ad manager (AdManager4) and a
 * device-id routine. registerNativeCallbacks installs handlers on bridge. Most ad messages end in
 * initSdk, which starts AdManager4 and seeds statusText, while "userid" hashes phone state,
 * Android id, serial and a build-derived UUID with SHA-1 and sends the hex back. A chain of static
 * refresh and close methods shares the lastCloseTime and lastRewardTime timestamps and sends
 * "adClose" through the static instance's bridge, so instance and its bridge must exist first. The
 * lifecycle hooks mostly append sdkVersion and other fields onto statusText.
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
import java.util.Random;
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAdHelper3 {
    private static final String TAG = "a1000190";

    /**
     * Accumulating status string: initSdk seeds it only while it is null, and the lifecycle hooks
     * append to it.
     */
    private String statusText;
    private String gameId;
    private String gameName;
    private String channel;
    private String sdkVersion;
    private String serverId;
    private String extraInfo;
    private String deviceInfo;
    private boolean debugMode;

    private boolean loggedIn;
    private boolean initialized;
    private long startTime = 0;
    private long lastTime = 0;
    private long lastPauseTime = 0;

    /**
     * Must be set before registerNativeCallbacks runs or any adClose path sends, or those calls
     * throw NullPointerException.
     */
    protected NativeBridge bridge;
    /**
     * Read by the static methods and by the JS callbacks, which use it rather than the enclosing
     * object; getInstance fills it lazily.
     */
    public static GameAdHelper3 instance;
    public GameAdHelper3()
    {
    }

    // Every hex digit pair is written twice.
    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 255);
            // For bytes below 16 the pad zero is appended once but the digit twice, so 0x0A gives
            // 0AA while 0xAB gives ABAB, and a 20-byte SHA-1 becomes 60 to 80 characters.
            if (hex.length() == 1) {
                builder.append("0");
            }

            builder.append(hex);
            builder.append(hex);
        }

        return builder.toString().toUpperCase(Locale.CHINA);
    }
    public static int getVersionCode() {
        return 10;
    }

    private String getDeviceUuid() {
        String uuid = "";

        try {
            // The literal prefix is followed by one digit per build-string length mod 10, with
            // HARDWARE counted three times and MODEL twice; a BOARD of length 12, for example,
            // contributes 2.
            String seed = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // Both int hash codes widen to long with sign extension, so a negative hash fills the
            // high half of its long with ones; the result stays the same for a device while its
            // build strings stay the same.
            UUID deviceUuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            uuid = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uuid;
    }
    public static void sendStat(String event) {
        HashMap<String, String> params = new HashMap();
        params.put("ss", "1");
    }
    public static void showAdIfReady(boolean flag, boolean reload) {
        setAdEnabled(flag);
        // The loaded notification happens only when both flags are true; setAdEnabled runs either
        // way.
        if (flag!=false && reload!=false) {
            notifyAdLoaded();
        }
    }
    public static void resetAdState(boolean state) {
        // The state argument is not used here.
        notifyAdStarted();
    }
    public static void resetAd(boolean state){
        resetAdState(state);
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
    public static void logFeedAdShown() {
        Log.i(TAG, "展示feed广告---->");

    }
    public static void initRoleData(){
        reportRoleInfo();
        int code = GameAdHelper3.getVersionCode();
    }
    public static String generateOrderId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");

        Random random = new SecureRandom();
        // nextInt may be negative, so the remainder lies in -99999..99999; negating maps it into
        // 0..99999, and %05d pads it, so -42 becomes 00042, giving a 22-character id after the
        // 17-digit timestamp.
        int randomNumber = random.nextInt()%100000;
        if (randomNumber < 0) randomNumber = -randomNumber;
        String serialNum = String.format("%s%05d", new Object[]{format.format(new Date()),
                randomNumber });
        // This also triggers reportRoleInfo through initRoleData; the returned id does not depend
        // on it.
        initRoleData();
        int code = GameAdHelper3.getBuildNumber();
        return serialNum;
    }
    public static int getBuildNumber() {
        return 566;
    }
    public static void setAdEnabled(boolean state) {

    }
    private void registerNativeCallbacks() {
        // message must be non-null, because the first test calls equals on it.
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                if (message.equals("userid")) {
                    // Passes a null Context, so getPhoneState and getAndroidId catch their
                    // exceptions and return empty, and the id rests on the serial and the
                    // build-derived UUID.
                    String userId = GameAdHelper3.this.buildDeviceId((Context)null);
                    // Sends the id right after the userid prefix, with no separator, then a fixed
                    // ppp message; the return skips all ad branches.
                    GameAdHelper3.this.bridge.callExternalInterface("sendToJS", "userid" + userId);
                    GameAdHelper3.this.bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                // Containment tests come before the equality tests, so any message containing
                // rewardAd, such as rewardAdX, takes this branch first.
                if ((message.indexOf("rewardAd") != -1)) {
                    message.replace("rewardAd", "");
                    instance.initSdk();
                }
                else if ((message.indexOf("a1148") != -1)) {
                    message.replace("a1148", "");
                    instance.initSdk();
                }
                else{
                    if (message.equals("showFullVideo")) {
                        instance.initSdk();
                    }
                    else if (message.equals("openCustomAd")) {
                    }
                    else if (message.equals("closeCustomAd")) {
                    }
                    else if ((message.indexOf("openBanner2") != -1)) {
                        message.replace("openBanner2", "");
                        instance.initSdk();
                    }
                    else if ((message.indexOf("openBanner") != -1)) {
                        message.replace("openBanner", "");
                        instance.initSdk();
                    }
                    else if (message.equals("closeBanner")) {
                        instance.initSdk();
                    }
                    else if (message.equals("openInterAd")) {
                        instance.initSdk();
                    }
                    else if (message.equals("openInterAd2")) {
                        GameAdHelper3.showInterstitial();
                    }
                    else if (message.equals("showFullVideo2")) {
                        instance.initSdk();
                    }
                    else if (message.equals("rewardLoad")) {
                        // Each of the three calls re-inits AdManager4; statusText is left alone
                        // once it is set.
                        instance.initSdk();
                        instance.initSdk();
                        instance.initSdk();
                    }
                    else if (message.indexOf("copy") != -1) {
                        message.replace("copy", "");

                    }
                    else if (message.equals("moreBtn")) {
                        Log.e(TAG, "--oq3ccq25190");
                    }
                    else if (message.equals("privacy")) {
                        Log.e(TAG, "--showClDialog");

                    }
                    else if (message.indexOf("setGameInfo:") != -1) {
                        try {
                            // Only the text after the setGameInfo: prefix is parsed; malformed
                            // JSON is printed and otherwise ignored.
                            message = message.replace("setGameInfo:", "");
                            JSONObject json = new JSONObject(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
        // @onState gets a handler that does nothing, while @onError and @onJSError only log.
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
    public static void notifyAdLoaded() {

    }
    public static void notifyAdStarted() {

    }
    public static void showInterstitial() {

    }
    public static void refreshAds(boolean flag, boolean reload) {
        refreshAdsWithFlag(flag);

        // The feed-ad log is written only when flag is true; the close chain above runs either
        // way, and onRewardReady always runs last.
        if (flag == true) {
            logFeedAdShown();
        }

        AdManager4.getInstance().onRewardReady();
    }
    public static void refreshAdsWithFlag(boolean flag) {
        refreshAdsAll();

        AdManager4.getInstance().setAdEnabled(true);
    }
    public static void refreshAdsAll() {
        refreshAdsNow();
    }
    public static void refreshAdsNow() {
        notifyAdCloseThrottled();
    }
    // The first call only records the time; a call within 3 seconds sends adClose.
    public static void notifyAdCloseThrottled() {
        long currentTime = System.currentTimeMillis();

        if (0==lastCloseTime || (currentTime - lastCloseTime) > 3000) {
            lastCloseTime = currentTime;
        } else {
            // Requires instance and its bridge to be set; otherwise this throws
            // NullPointerException.
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        // This runs after the check above, against the same lastCloseTime. A first call at time T
        // records T, and this nested call a moment later sees a gap under 3000 ms and sends
        // adClose.
        notifyAdCloseThenRefresh();
    }
    public static void notifyAdCloseThenRefresh() {
        long currentTime = System.currentTimeMillis();
        if (0==lastCloseTime || (currentTime - lastCloseTime) > 3000) {
            lastCloseTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        // Enables ads, then continues to notifyAdCloseFull, which calls setAdEnabled again after
        // the reward check.
        AdManager4.getInstance().setAdEnabled(true);


        notifyAdCloseFull();
    }
    public static void notifyAdCloseFull() {
        notifyRewardClosed(null);

        AdManager4.getInstance().setAdEnabled(true);
    }

    public static void notifyRewardClosed(String msg) {

        long currentTime = System.currentTimeMillis();

        // Uses lastRewardTime, kept apart from lastCloseTime, so close and reward notifications
        // don't suppress each other; 0 means there was no earlier call.
        if (0==lastRewardTime || (currentTime - lastRewardTime) > 3000) {
            lastRewardTime = currentTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }

        // Ends the chain: handleAdTimeout calls showAdIfReady(true, true) and then
        // showInterstitial.
        handleAdTimeout();
    }
    public static void onAdEvent(String event) {
    }
    public static void handleAdTimeout() {
        onAdEvent(null);


        showAdIfReady(true, true);
        showInterstitial();
    }
    /**
     * Millisecond timestamps shared by every caller of the static methods; 0 means not yet set.
     */
    private static long lastRewardTime;
    private static long lastCloseTime;
    private static long lastShowTime;

    public static void initAdConfig(String appId, int versionCode) {

        Map<String, String> params = new HashMap();
    }

    private String getAndroidId(Context context) {
        String androidid = "";
        try {
            androidid = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidid;
    }

    private String getPhoneState(Context context) {
        String phoneState = "";
        try {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // phoneState is never reassigned, so this returns the empty string; the permission
            // result is discarded, and any exception, including one from a null context, is
            // printed and swallowed.
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneState;
    }
    public static GameAdHelper3 getInstance() {
        // Created on the first call, with initSdk run once at creation; later calls return the
        // same object.
        if (instance == null) {
            instance = new GameAdHelper3();

            GameAdHelper3.instance.initSdk();
        }

        return instance;
    }
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        // Returns empty for a null context or an empty key, a missing ApplicationInfo or any
        // lookup failure. defaultValue is used only when the key is absent or maps to an empty
        // string, and other types are turned into strings, so an integer 5 gives "5".
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if (value != null && (!(value instanceof String) || !((String)value).isEmpty())) {
                        result = String.valueOf(value);
                    } else {
                        result = defaultValue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    private void onLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        Log.i(TAG, "");
        TextUtils.isEmpty("");
    }
    public static void reportEvent(String encodedData) {
        sendStat("");
    }
    private byte[] sha1Bytes(String content) {
        try {
            // Returns the 20-byte digest of the UTF-8 text, or an empty array on any failure;
            // bytesToHex then yields an empty string, and buildDeviceId falls through to its empty
            // result.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(content.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }
    public static void reportRoleInfo()
    {
        // Every role field is put in as an empty string, and reportEvent(null) only reaches
        // sendStat.
        Map<String, String> param = new HashMap();
        param.put("roleId", "");
        param.put("roleName", "");
        param.put("roleLevel", "");
        param.put("areaId", "");
        param.put("areaName", "");
        param.put("chapter", "");
        param.put("combatValue", "");
        param.put("pointValue", "");
        GameAdHelper3.reportEvent(null);
    }
    protected void appendAllInfo() {
        // Each check tests one field but mostly appends sdkVersion; when statusText is null and
        // sdkVersion is set, Java concatenation yields the text null followed by sdkVersion.
        if (statusText != null) statusText += sdkVersion;
        if (sdkVersion != null) statusText += sdkVersion;
        if (channel != null) statusText += sdkVersion;
        if (gameId != null) statusText += gameId;
        if (gameName != null) statusText += gameName;
        if (serverId != null) statusText += serverId;
        if (extraInfo != null) statusText += extraInfo;
        if (deviceInfo != null) statusText += deviceInfo;
    }
    public void onCreateAd(Bundle savedInstanceState) {
        handleIntent(null);
        if (statusText != null) statusText += sdkVersion;
        if (sdkVersion != null) statusText += sdkVersion;
        if (channel != null) statusText += sdkVersion;
    }
    protected void handleIntent(Intent intent) {
        // The intent is ignored; initStatus and finalizeStatus run before this method's own
        // appends, so one call can add sdkVersion up to nine times.
        initStatus();
        finalizeStatus();
        if (statusText != null) statusText += sdkVersion;
        if (sdkVersion != null) statusText += sdkVersion;
        if (channel != null) statusText += sdkVersion;
    }
    protected void initStatus() {
        if (statusText != null) statusText += sdkVersion;
        if (sdkVersion != null) statusText += sdkVersion;
        if (channel != null) statusText += sdkVersion;
    }
    protected void finalizeStatus() {
        if (statusText != null) statusText += sdkVersion;
        if (sdkVersion != null) statusText += sdkVersion;
        if (channel != null) statusText += sdkVersion;
    }
    protected void onActivityResultAd(int requestCode, int resultCode, Intent data) {
    }
    public String buildDeviceId(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneNum = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serialNum = getSerialNumber();
        // The UUID has its dashes removed and, unlike the other parts, gets no trailing |
        // separator.
        String deviceUuid = getDeviceUuid().replace("-", "");
        if (phoneNum != null && phoneNum.length() > 0) {
            builder.append(phoneNum).append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId).append("|");
        }

        if (serialNum != null && serialNum.length() > 0) {
            builder.append(serialNum).append("|");
        }

        if (deviceUuid != null && deviceUuid.length() > 0) {
            builder.append(deviceUuid);
        }

        // Hashes only when at least one part is non-empty; if every part is empty or hashing
        // fails, the result is the empty string.
        if (builder.length() > 0) {
            try {
                byte[] sha = sha1Bytes(builder.toString());
                String sha1 = bytesToHex(sha);
                if (sha1 != null && sha1.length() > 0) {
                    return sha1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }
    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
    public void initSdk() {
        // Runs on every call, so each routed ad message repeats AdManager4.init.
        AdManager4.getInstance().init();

        if (statusText == null) {
            statusText = new String("a1000191");
        }
    }
    public void onConfigChanged(Configuration config) {
        // Through onCreateAd and handleIntent, one call adds sdkVersion up to 15 times when
        // statusText, sdkVersion and channel are all set: 3 each from initStatus, finalizeStatus,
        // handleIntent, onCreateAd and this method.
        onCreateAd(null);
        if (statusText != null) statusText += sdkVersion;
        if (sdkVersion != null) statusText += sdkVersion;
        if (channel != null) statusText += sdkVersion;
    }
    protected void onAppCreate(Bundle savedInstanceState) {
        // Order matters: initSdk runs first, then the JS handlers that route to it are installed,
        // then the login log is written.
        initSdk();
        registerNativeCallbacks();
        onLoginSuccess();
    }
    protected void onDestroyAd() {
        if (statusText != null) statusText += sdkVersion;
        if (sdkVersion != null) statusText += sdkVersion;
        if (channel != null) statusText += sdkVersion;
    }
    protected void releaseResources() {
        // initAdConfig only builds a local map. cleanupState and appendAllInfo then append in
        // sequence, so gameId, gameName, serverId and deviceInfo each land twice and extraInfo
        // once.
        initAdConfig(null, 1);
        cleanupState();
        appendAllInfo();
        if (statusText != null) statusText += sdkVersion;
        if (channel != null) statusText += sdkVersion;
    }
    protected void cleanupState() {
        if (statusText != null) statusText += sdkVersion;
        if (sdkVersion != null) statusText += sdkVersion;
        if (channel != null) statusText += sdkVersion;
        if (gameId != null) statusText += gameId;
        if (gameName != null) statusText += gameName;
        if (serverId != null) statusText += serverId;
        if (deviceInfo != null) statusText += deviceInfo;
    }


}
