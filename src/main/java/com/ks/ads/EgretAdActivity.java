/*
 * Bridges an Egret native player and its JavaScript side for ad and login events, with one shared
 * instance reached through getInstance. registerNativeCallbacks installs handlers on the player;
 * most "sendToNative" messages end in initSdk, and "userid" is answered with a hashed device
 * fingerprint built from Android ID, build serial and a UUID derived from build fields. The static
 * close-ad methods call one another in a fixed chain (closeAdsAll, closeAdsFast, closeAdsQuick,
 * closeAdsTimed, closeAdsTimedB, closeAdsTimedC, closeAdsWithTag, hideAdsAll). Two static
 * timestamps rate-limit that chain to 3 seconds, and a repeat inside the window posts "adClose"
 * through instance.player. The appendInfo methods grow the shared info string from the identity
 * fields.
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

public class EgretAdActivity {
    private static final String TAG = "a100054";
    /**
     * Target of every external-interface registration and every "sendToJS" call, so it must be
     * non-null before registerNativeCallbacks runs or a close is repeated within 3 seconds.
     */
    protected NativeBridge player;
    /**
     * Shared instance created lazily by getInstance; the native callbacks and the close-throttling
     * methods reach the player through it.
     */
    public static EgretAdActivity instance;
    private boolean inited;

    private long lastActiveTime=0;
    private long lastRewardTime=0;
    private long lastInterTime=0;
    private boolean loggedIn;
    private boolean debugMode;
    /**
     * Null until initSdk sets it to "a100055"; the appendInfo methods then concatenate identity
     * fields onto it.
     */
    private String info;
    private String channelId;
    private String versionName;
    private String userId;
    private String sdkVersion;
    private String deviceName;
    private String gameName;
    private String extraInfo;

    private static long lastShownTime;

    /**
     * Last accepted time of closeAdsWithTag in milliseconds; 0 means it has never run, and it is
     * kept apart from lastCloseTime so both windows run independently.
     */
    private static long lastCallTimeH;

    /**
     * Last accepted close in milliseconds, read and written by both closeAdsTimed and
     * closeAdsTimedB; 0 means no close yet.
     */
    private static long lastCloseTime;


    public static void cacheAdRequest(String tag, int count) {
        Map<String, String> params = new HashMap<>();
    }

    public  static void sendStat(String key) {
        Map<String, String> params = new HashMap<>();
        params.put("ss", "1");
    }

    public  static int getVersionCode() {
        return 10;
    }
    /**
     * notifyState always runs, but onVideoReady is only reached when both flags are true; for
     * example refreshAds(true, false) skips it.
     */
    public static void refreshAds(boolean interAd, boolean videoAd) {
        notifyState(interAd);
        if (interAd && videoAd) {
            EgretAdActivity.onVideoReady();
        }
    }

    public static void showAds(boolean bannerAd) {
        EgretAdActivity.onBannerReady();
    }



    public static void showAdsAlt(boolean splashAd) {
        showAds(splashAd);
    }

    public static void hideAds(String bannerId) {
    }

    // Note: every hex pair is appended twice.
    private String toHex(byte[] hash) {
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < hash.length; i++) {
            String hex = Integer.toHexString(hash[i] & 255);
            if (hex.length() == 1) {
                builder.append("0");
            }

            builder.append(hex);
            builder.append(hex);
        }

        // Hex digits only change case here, so the locale does not alter them; a 20-byte SHA-1
        // digest becomes 80 uppercase characters because of the doubling.
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Reached at the end of the close chain from closeAdsWithTag; calls refreshAds with both flags
     * set, so onVideoReady also fires.
     */
    public static void hideAdsAll() {
        EgretAdActivity.hideAds((String)null);
        EgretAdActivity.refreshAds(true, true);
        EgretAdActivity.onInterReady();
    }

    public static void onVideoReady() {
    }

    public static void onInterReady() {
    }

    public static void onBannerReady() {
    }

    public static void logFeedAd() {
        Log.i("a100054", "展示feed广告---->");
    }

    /**
     * Build.SERIAL is read as a static field; if the read throws, the empty string is returned and
     * buildDeviceId leaves the serial out.
     */
    private String getSerial() {
        String serial = "";

        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serial;
    }

    public static void notifyState(boolean interAd) {
    }

    /**
     * Entry point of the close chain: closeAdsFast leads down through every timed step before
     * notifyState runs here.
     */
    public static void closeAdsAll(boolean splashAd) {
        EgretAdActivity.closeAdsFast();
        EgretAdActivity.getInstance();
        EgretAdActivity.notifyState(true);
    }

    /**
     * Runs the whole close chain first; logFeedAd is only added when videoAd is true, and
     * loadingAd does not change the flow.
     */
    public static void closeAds(boolean videoAd, boolean loadingAd) {
        EgretAdActivity.closeAdsAll(videoAd);
        if (videoAd) {
            EgretAdActivity.logFeedAd();
        }

        EgretAdActivity.getInstance();
        EgretAdActivity.onVideoReady();
    }

    public static void closeAdsFast() {
        EgretAdActivity.closeAdsQuick();
    }

    public static void closeAdsQuick() {
        EgretAdActivity.closeAdsTimed();
    }

    // A second close within 3 seconds is reported to the JS side as "adClose".
    public static void closeAdsTimed() {
        long currentTime = System.currentTimeMillis();
        boolean valid = 0L == EgretAdActivity.lastCloseTime || currentTime - EgretAdActivity.lastCloseTime > 3000L;
        if (valid) {
            EgretAdActivity.lastCloseTime = currentTime;
        } else {
            // Dereferences instance and its player directly, without getInstance, so both must
            // already exist when a close repeats inside the window.
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        EgretAdActivity.closeAdsTimedB();
    }

    /**
     * Same 3-second rule as closeAdsTimed on the shared lastCloseTime: a call more than 3000 ms
     * after the last accepted one is stamped, otherwise "adClose" is sent and the stamp is left
     * alone.
     */
    public static void closeAdsTimedB() {
        long currentTime = System.currentTimeMillis();
        boolean valid = 0L == EgretAdActivity.lastCloseTime || currentTime - EgretAdActivity.lastCloseTime > 3000L;
        if (valid) {
            EgretAdActivity.lastCloseTime = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        EgretAdActivity.getInstance();
        EgretAdActivity.notifyState(true);

        EgretAdActivity.closeAdsTimedC();
    }

    /**
     * Hands off to closeAdsWithTag, which uses its own timestamp, and then notifies state once the
     * tag step returns.
     */
    public static void closeAdsTimedC() {
        EgretAdActivity.closeAdsWithTag((String)null);
        EgretAdActivity.getInstance();
        EgretAdActivity.notifyState(true);
    }

    /**
     * The window is measured from the last accepted call, not the last attempt. With lastCallTimeH
     * at 0, a call at 5000 ms is stamped; one at 7000 ms is 2000 ms later, so "adClose" is sent
     * and the stamp stays 5000; one at 8001 ms is 3001 ms later and is stamped.
     */
    public static void closeAdsWithTag(String adId) {
        long currentTime = System.currentTimeMillis();
        boolean valid = 0L == EgretAdActivity.lastCallTimeH || currentTime - EgretAdActivity.lastCallTimeH > 3000L;
        if (valid) {
            EgretAdActivity.lastCallTimeH = currentTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        EgretAdActivity.hideAdsAll();
    }

    public static void sendEmptyStat(String key) {
        EgretAdActivity.sendStat("");
    }

    public static void sendRoleInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("roleLevel", "");
        params.put("areaId", "");
        params.put("areaName", "");
        params.put("chapter", "");
        params.put("combatValue", "");
        params.put("pointValue", "");
        EgretAdActivity.sendEmptyStat((String)null);
    }

    /**
     * instance is assigned before initSdk runs, so the getInstance call inside initSdk finds it
     * set and returns instead of recursing.
     */
    public static EgretAdActivity getInstance() {
        if (EgretAdActivity.instance == null) {
            EgretAdActivity.instance = new EgretAdActivity();
            EgretAdActivity.instance.initSdk();
        }

        return EgretAdActivity.instance;
    }

    /**
     * Any exception, including one from a null context, is caught and gives the empty string,
     * which buildDeviceId then skips.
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
     * Must run after initSdk: the handlers call EgretAdActivity.instance.initSdk, and initSdk is
     * what makes instance non-null. Every handler calls message methods directly, so a null
     * message throws inside the callback.
     */
    private void registerNativeCallbacks() {
        this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a100054", "Get message: " + message);
                // Replies with two messages in order: "userid" followed by the fingerprint, then
                // "ppp".
                if (message.equals("userid")) {
                    // With a null context, getAndroidId and getPhoneState both catch their
                    // failures and return "", so the fingerprint here comes only from the serial
                    // and the derived UUID.
                    String deviceId = EgretAdActivity.this.buildDeviceId((Context)null);
                    EgretAdActivity.this.player.callExternalInterface("sendToJS", "userid" + deviceId);
                    EgretAdActivity.this.player.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    EgretAdActivity.instance.initSdk();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    EgretAdActivity.instance.initSdk();
                } else if (message.equals("showFullVideo")) {
                    EgretAdActivity.instance.initSdk();
                } else {
                    if (message.equals("openCustomAd")) {
                        return;
                    }

                    if (message.equals("closeCustomAd")) {
                        return;
                    }

                    // "openBanner2" is tested before "openBanner" because a contains-check for
                    // "openBanner" would also match "openBanner2".
                    if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                        EgretAdActivity.instance.initSdk();
                    } else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                        EgretAdActivity.instance.initSdk();
                    } else if (message.equals("closeBanner")) {
                        EgretAdActivity.instance.initSdk();
                    } else if (message.equals("openInterAd")) {
                        EgretAdActivity.instance.initSdk();
                    } else {
                        // Unlike the other ad messages, "openInterAd2" notifies onInterReady and
                        // returns without calling initSdk.
                        if (message.equals("openInterAd2")) {
                            EgretAdActivity.onInterReady();
                            return;
                        }

                        if (message.equals("showFullVideo2")) {
                            EgretAdActivity.instance.initSdk();
                        } else if (message.equals("rewardLoad")) {
                            EgretAdActivity.instance.initSdk();
                            EgretAdActivity.instance.initSdk();
                            EgretAdActivity.instance.initSdk();
                        } else {
                            // Messages that match no branch, such as "moreBtn" and "privacy" past
                            // their log lines, end the callback with no reply to JavaScript.
                            if (message.indexOf("copy") != -1) {
                                message.replace("copy", "");
                                return;
                            }

                            if (message.equals("moreBtn")) {
                                Log.e("a100054", "--oq3ccq2554");
                            } else if (message.equals("privacy")) {
                                Log.e("a100054", "--showClDialog");
                            } else {
                                // The prefix is removed and the rest parsed as JSON; malformed
                                // JSON is caught, its stack trace printed, and the callback
                                // returns.
                                if (message.indexOf("setGameInfo:") != -1) {
                                    try {
                                        message = message.replace("setGameInfo:", "");
                                        JSONObject gameInfo = new JSONObject(message);
                                        return;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        });
        // State events are accepted and ignored; error and JS-error events are only written to the
        // log under the class tag.
        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a100054", "Get @onError: " + message);
            }
        });
        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a100054", "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Both the normal path and the exception path return the empty string, so buildDeviceId always
     * leaves this part out.
     */
    private String getPhoneState(Context context) {
        String phone = "";

        try {
            TelephonyManager tel = (TelephonyManager)context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return phone;
        } catch (Exception e) {
            e.printStackTrace();
            return phone;
        }
    }

    /**
     * Starts a chain: appendInfoBundle calls appendInfoIntent, which calls appendInfoBase and
     * appendInfoExtra before its own appends, so one call runs the append block five times.
     */
    public void applyConfig(Configuration newConfig) {
        this.appendInfoBundle(null);
        if (this.info != null) {
            // The compound assignment concatenates in place; string concatenation turns a null
            // channelId into the text "null", so an info of "a100055" becomes "a100055null".
            this.info = this.info += this.channelId;
        }

        if (this.channelId != null) {
            this.info = this.info += this.channelId;
        }

        if (this.versionName != null) {
            this.info = this.info += this.channelId;
        }

    }

    public void appendInfoBundle(Bundle savedInstanceState) {
        this.appendInfoIntent((Intent)null);
        if (this.info != null) {
            this.info = this.info += this.channelId;
        }

        if (this.channelId != null) {
            this.info = this.info += this.channelId;
        }

        if (this.versionName != null) {
            this.info = this.info += this.channelId;
        }

    }

    private void logLogin() {
        Log.i("a100054", "login onSuccess ");
        String userId = "";
        Log.i("a100054", userId);
        TextUtils.isEmpty(userId);
    }

    protected void appendInfoV() {
        if (this.info != null) {
            this.info = this.info += this.channelId;
        }

        if (this.channelId != null) {
            this.info = this.info += this.channelId;
        }

        if (this.versionName != null) {
            this.info = this.info += this.channelId;
        }

    }

    /**
     * Appends each non-null identity field in a fixed order; each append works on the result of
     * the step before, so reordering the blocks changes the final string.
     */
    protected void appendInfoY() {
        if (this.info != null) {
            this.info = this.info += this.channelId;
        }

        if (this.channelId != null) {
            this.info = this.info += this.channelId;
        }

        if (this.versionName != null) {
            this.info = this.info += this.channelId;
        }

        if (this.userId != null) {
            this.info = this.info += this.userId;
        }

        if (this.sdkVersion != null) {
            this.info = this.info += this.sdkVersion;
        }

        if (this.deviceName != null) {
            this.info = this.info += this.deviceName;
        }

        if (this.extraInfo != null) {
            this.info = this.info += this.extraInfo;
        }

    }

    /**
     * Runs appendInfoY and then appendInfoProtected on the same info, so the shared fields are
     * appended twice before the two closing blocks here.
     */
    protected void appendInfoW() {
        EgretAdActivity.cacheAdRequest((String)null, 1);
        this.appendInfoY();
        this.appendInfoProtected();
        if (this.info != null) {
            this.info = this.info += this.channelId;
        }

        if (this.versionName != null) {
            this.info = this.info += this.channelId;
        }

    }

    /**
     * Same sequence as appendInfoY with gameName inserted before extraInfo.
     */
    protected void appendInfoProtected() {
        if (this.info != null) {
            this.info = this.info += this.channelId;
        }

        if (this.channelId != null) {
            this.info = this.info += this.channelId;
        }

        if (this.versionName != null) {
            this.info = this.info += this.channelId;
        }

        if (this.userId != null) {
            this.info = this.info += this.userId;
        }

        if (this.sdkVersion != null) {
            this.info = this.info += this.sdkVersion;
        }

        if (this.deviceName != null) {
            this.info = this.info += this.deviceName;
        }

        if (this.gameName != null) {
            this.info = this.info += this.gameName;
        }

        if (this.extraInfo != null) {
            this.info = this.info += this.extraInfo;
        }

    }

    protected void appendInfoIntent(Intent intent) {
        this.appendInfoBase();
        this.appendInfoExtra();
        if (this.info != null) {
            this.info = this.info += this.channelId;
        }

        if (this.channelId != null) {
            this.info = this.info += this.channelId;
        }

        if (this.versionName != null) {
            this.info = this.info += this.channelId;
        }

    }

    protected void appendInfoBase() {
        if (this.info != null) {
            this.info = this.info += this.channelId;
        }

        if (this.channelId != null) {
            this.info = this.info += this.channelId;
        }

        if (this.versionName != null) {
            this.info = this.info += this.channelId;
        }

    }

    protected void appendInfoExtra() {
        if (this.info != null) {
            this.info = this.info += this.channelId;
        }

        if (this.channelId != null) {
            this.info = this.info += this.channelId;
        }

        if (this.versionName != null) {
            this.info = this.info += this.channelId;
        }

    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Calling getInstance first makes sure the shared instance exists; the null check means only
     * the first call sets info, and later calls leave any appended text in place.
     */
    public void initSdk() {
        EgretAdActivity.getInstance();
        if (this.info == null) {
            this.info = new String("a100055");
        }

    }

    /**
     * Order matters: initSdk creates the shared instance that the callbacks use, and registration
     * must happen before any JavaScript message can arrive.
     */
    protected void startup(Bundle savedInstanceState) {
        this.initSdk();
        this.registerNativeCallbacks();
        this.logLogin();
    }

    // Joins the available device identifiers and hashes them into a hex fingerprint.
    public String buildDeviceId(Context context) {
        StringBuilder buf = new StringBuilder();
        String phoneState = this.getPhoneState(context);
        String androidId = this.getAndroidId(context);
        String serial = this.getSerial();
        // The UUID is 36 characters with dashes, so this part is always 32 hex characters when
        // getDeviceUuid succeeds.
        String uuid = this.getDeviceUuid().replace("-", "");
        // Each non-empty part is followed by "|" except the UUID, so with only serial S and UUID U
        // present the input is "S|U".
        if (phoneState != null && phoneState.length() > 0) {
            buf.append(phoneState);
            buf.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            buf.append(androidId);
            buf.append("|");
        }

        if (serial != null && serial.length() > 0) {
            buf.append(serial);
            buf.append("|");
        }

        if (uuid != null && uuid.length() > 0) {
            buf.append(uuid);
        }

        // If sha1 fails it returns an empty array, toHex then gives an empty string, and the
        // method falls through to return "".
        if (buf.length() > 0) {
            try {
                String hash = this.toHex(this.sha1(buf.toString()));
                if (hash != null && hash.length() > 0) {
                    return hash;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public static void prepareRoleInfo() {
        EgretAdActivity.sendRoleInfo();
        EgretAdActivity.getVersionCode();
    }

    /**
     * Result is a 17-character timestamp using a 12-hour "hh" field followed by five digits, 22
     * characters in all.
     */
    public static String generateRequestId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int number = (new SecureRandom()).nextInt();
        // The remainder lies between -99999 and 99999, and negating it keeps it in range even for
        // Integer.MIN_VALUE, whose remainder is -83648.
        number %= 100000;
        if (number < 0) {
            number = -number;
        }

        // %05d left-pads with zeros, so a number of 42 becomes "00042" and the suffix is always
        // five digits.
        String requestId = String.format("%s%05d", new Object[]{sdf.format(new Date()), Integer.valueOf(number)});
        EgretAdActivity.prepareRoleInfo();
        EgretAdActivity.getBuildNumber();


        return requestId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    private String getDeviceUuid() {
        String uuid = "";

        try {
            int count = 10;
            String seed = "";
            // Each term is a length modulo 10, so it adds exactly one digit; with eleven terms the
            // seed is the seven-character prefix plus eleven digits.
            seed = seed + "3883756" + Build.BOARD.length() % count + Build.BRAND.length() % count + Build.DEVICE.length() % count + Build.HARDWARE.length() % count + Build.HARDWARE.length() % count + Build.HARDWARE.length() % count + Build.ID.length() % count + Build.MODEL.length() % count + Build.MODEL.length() % count + Build.PRODUCT.length() % count + Build.SERIAL.length() % count;
            // Both hash codes are ints widened to long with sign extension, so the same build
            // values always give the same UUID.
            UUID deviceUuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            uuid = deviceUuid.toString();
            return uuid;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" when the context is null, the key is empty, the package lookup throws or no
     * application info is returned; returns defValue when the key is absent or maps to an empty
     * string; otherwise converts the value, so an integer entry of 5 becomes "5".
     */
    public static String readMetaData(Context con, String key, String defValue) {
        String value = "";
        if (con != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appinfo = con.getPackageManager().getApplicationInfo(con.getPackageName(), PackageManager.GET_META_DATA);
                if (appinfo != null) {
                    Object obj = appinfo.metaData != null ? appinfo.metaData.get(key) : null;
                    if (obj == null) {
                        value = defValue;
                    } else if (obj instanceof String && ((String)obj).isEmpty()) {
                        value = defValue;
                    } else {
                        value = String.valueOf(obj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 bytes; any failure yields an empty array
     * instead of throwing, which buildDeviceId treats as no hash.
     */
    private byte[] sha1(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }
}
