/*
 * Links an Egret game's JavaScript side to native ad hooks through one lazily created instance,
 * whose nativeBridge receives string messages on "sendToNative" and sends replies such as
 * "adClose" back through "sendToJS". The static ad methods call each other in a fixed chain:
 * dismissing any ad runs through the reward, banner, full-video and throttled dismissals into a
 * state reset. Two static timestamps, lastCloseTime and lastRewardTime, are shared by the
 * throttled steps and decide when "adClose" is sent. A device key is built by joining whatever
 * device identifiers can be read and turning their SHA-1 digest into hex. The lifecycle methods
 * each append channel, user or package fields to gameVersion, so the string grows with every
 * callback.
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

public class GameSdk5 {

   /**
     * 初始化广告
     */
    public static void initAds(final boolean force) {
        // The force flag is not read; initialising reduces to a call to onBannerReady.
        onBannerReady();
    }

    /**
     * Log tag for every Log call in the class, including the native message handlers below.
     */
    private static final String TAG = "a1000124";

    private long lastAdTime = 0;
    private long lastLogTime = 0;

    private long lastRequestTime = 0;

    // 成员变量
    public static GameSdk5 instance;

    private boolean initialized;
    private boolean loggedIn;
    private String userId;
    private String roleName;
    private String serverId;
    private String channelId;
    private String versionName;
    private String deviceId;
    private String gameVersion;
    private String packageName;
    private boolean adShowing;


 /**
     * 获取版本号
     * @return 版本号
     */
    public static int getVersion() {
        // Fixed version number; reportDefaultRole reads it and discards the result.
        return 10;
    }
    public static void initAdsDelayed(final boolean force) {
        initAds(force);
    }

 public static void updateAdState(boolean reset, boolean showReward) {
        // The flag always gets the reset value, but onRewardReady runs only when both arguments
        // are true: (true, false) just updates the flag, and (false, true) does nothing more.
        // resetAdState always passes (true, true).
        updateAdFlag(reset);
        if (reset) {
            if (showReward) {
                onRewardReady();
            }
        }
    }

    public static void reportSession(String sessionId) {
        Map<String, Object> session = new HashMap<>();
        session.put("ss", "1");
    }

    /**
     * Builds an id from a 17-digit timestamp and a 5-digit random suffix, so each result is 22
     * characters.
     */
    public static String generateUniqueId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // nextInt can be negative, so the remainder lies in -99999..99999 and is flipped to
        // 0..99999; Integer.MIN_VALUE gives -83648 here, so negation cannot overflow.
        int rndNo = random.nextInt() % 100000;
        if (rndNo < 0) {
            rndNo = -rndNo;
        }

        // %05d zero-pads the suffix, so 42 becomes "00042". The pattern uses hh, a 12-hour clock,
        // so 14:05:09.007 formats as 020509007 in the time part.
        String uniqueId = String.format("%s%05d", sdf.format(new Date()), rndNo);
        // Both calls run only for their side effects; the build number they return is dropped.
        reportDefaultRole();
        getBuildNumber();
        return uniqueId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void updateAdFlag(boolean enabled) {
    }

 public static void onAdEvent(String event) {
    }
        public static void onRewardReady() {
    }

    public static void onBannerReady() {
    }

    public static void onInterAdReady() {
    }

private String getAndroidId(Context context) {
        String androidId = "";

        try {
            // Getting the content resolver from a null context throws; the exception is caught and
            // "" is returned. buildDeviceKey(null) relies on that.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidId;
    }

    private String getDeviceUuid() {
        String uuid = "";

        try {
            // A fixed digit prefix followed by one digit per field, each the field's length mod
            // 10; a 7-character MODEL adds "7". HARDWARE is counted three times and MODEL twice,
            // so eleven digits follow the prefix.
            String seed = "3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10)
                    + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                    + (Build.SERIAL.length() % 10);
            // The high 64 bits come from the seed's hash and the low 64 bits from the serial's
            // hash, so the same build fields always give the same UUID.
            UUID deviceUuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            uuid = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uuid;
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

    private String getImei(Context context) {
        String ret = "";

        try {
            // The returned value stays the empty string it starts as. Any exception from the
            // service lookup or the permission check is printed and swallowed.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, android.Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static void reportDefaultRole() {
        // Runs the role report first, then reads the version number and discards it.
        setRoleInfo();
        getVersion();
    }

    /**
     * 上报角色信息方法
     */
    public static void setRoleInfo() {
        // Every role field is set to an empty string. The call after it leads through sendRoleInfo
        // to reportSession("").
        Map<String, Object> roles = new HashMap<>();

        roles.put("roleId", "");
        roles.put("roleName", "");
        roles.put("roleLevel", "");
        roles.put("areaId", "");
        roles.put("areaName", "");
        roles.put("chapter", "");
        roles.put("combatValue", "");
        roles.put("pointValue", "");
        sendRoleInfo(null);
    }

    /**
     * 获取Applicaion元数据
     * @param context 上下文
     * @param key 数据的key
     * @param defaultValue 取不到有效值时返回的默认值
     * @return 元数据的值, 出错时为空字符串
     */
    public static String getMetaDataValue(final Context context, final String key, String defaultValue) {
        // Stays "" when context is null, when key is empty, when the lookup throws or when no
        // ApplicationInfo comes back; defaultValue is returned only when the lookup succeeds but
        // gives no usable value.
        String metaValue = "";

        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info != null) {
                    Object value = info.metaData != null ? info.metaData.get(key) : null;
                    // A missing key or an empty String yields defaultValue. Other types are
                    // stringified: an Integer 3 gives "3" and a Boolean gives "true".
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        metaValue = String.valueOf(value);
                    } else {
                        metaValue = defaultValue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return metaValue;
    }

public static void preloadAds(boolean showInterstitial, boolean showRewardVideo) {
        // hideAds runs the whole dismissal chain first. The feed-ad log follows only when
        // showInterstitial is true, and AdController6 is notified in every case.
        hideAds(showInterstitial);
        if (showInterstitial) {
            logFeedAd();
        }
        AdController6.getInstance().notifyAdsReady();
    }

    public static void logFeedAd() {
        Log.i(TAG, "展示feed广告---->");
        return;
    }

 public static void logEvent(String eventId, int value) {
        HashMap<String, Object> extras = new HashMap<>();
    }

    public static void dismissAllAds() {
        // Enters the chain dismissInterAd → dismissRewardAd → dismissBannerAd → dismissFullVideo →
        // dismissAdThrottled → resetAdState.
        dismissInterAd();
    }

    public static void hideAds(boolean preload) {
        dismissAllAds();
        // Ads are re-enabled only after the whole dismissal chain has returned.
        AdController6.getInstance().setAdEnabled(true);
    }


    public static void dismissFullVideo() {
        dismissAdThrottled(null);
        AdController6.getInstance().setAdEnabled(true);
    }

    public static void dismissInterAd() {
        dismissRewardAd();
    }

    public static void dismissRewardAd() {
        long currentTime = System.currentTimeMillis();
        // A first call, or one more than 3000 ms after the stored time, only records the time. A
        // repeat within the window sends "adClose" and leaves the stored time unchanged, so the
        // window is counted from the first call.
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3000) {
            lastCloseTime = currentTime;
        } else {
            // Requires instance to exist with nativeBridge assigned; otherwise this line throws
            // NullPointerException.
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        dismissBannerAd();
    }

public static void dismissBannerAd() {
        long currentTime = System.currentTimeMillis();
        // Shares lastCloseTime with dismissRewardAd, which always calls this method right after
        // updating it. When the chain first runs at time t, the reward step stores t, and this
        // check sees about 0 ms elapsed, so it sends one "adClose". A run at t+1000 sends two (one
        // from each step). A run at t+5000 stores the new time and sends one.
        if (0 == lastCloseTime || currentTime - lastCloseTime > 3000) {
            lastCloseTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        AdController6.getInstance().setAdEnabled(true);
        // Goes on to dismissAdThrottled, which has its own timestamp, so a single chain run can
        // send up to three "adClose" messages.
        dismissFullVideo();
    }

 /**
  * Timestamp for dismissAdThrottled only. It stays 0 until the first call, and 0 counts as "never
  * called".
  */
 private static long lastRewardTime;
    /**
     * Window start shared by dismissRewardAd and dismissBannerAd.
     */
    private static long lastCloseTime;
    private static long lastShowTime;

    public static void dismissAdThrottled(String adType) {
        long currentTime = System.currentTimeMillis();
        // Same 3000 ms rule as the close throttle, but on lastRewardTime. The adType argument does
        // not change it.
        if (0 == lastRewardTime || currentTime - lastRewardTime > 3000) {
            lastRewardTime = currentTime;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        resetAdState();
    }

    public static void resetAdState() {
        // The reset fires the ad event, then updateAdState(true, true), which sets the flag and
        // signals reward readiness, then signals interstitial readiness.
        onAdEvent(null);
        updateAdState(true, true);
        onInterAdReady();
    }


    private byte[] sha1(String value) {
        try {
            // "SHA1" is an accepted JCA alias and gives a 20-byte digest. On any failure an empty
            // array is returned, which makes buildDeviceKey fall back to "".
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.reset();
            sha1.reset();
            byte[] bytes = value.getBytes("UTF-8");
            sha1.update(bytes);
            return sha1.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

  private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF treats the byte as unsigned: -1 gives "ff" rather than a
            // sign-extended value, and 0x0A gives "a", which is padded to "0a".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }

        // Hex letters a–f upper-case the same in every locale. A 20-byte digest gives 40
        // characters.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

 public static void sendRoleInfo(String roleInfo) {
        // The roleInfo argument is not read; the call always ends in reportSession("").
        reportSession("");
    }

/**
 * Must be assigned before registerNativeCallbacks runs and before any throttled dismissal finds a
 * repeat, since both use it without a null check.
 */
protected NativeBridge nativeBridge;

    public String buildDeviceKey(Context context) {
        // Joins the non-empty identifiers in a fixed order (IMEI, Android ID, serial, UUID), then
        // hashes the result.
        StringBuilder buffer = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serialNo = getSerialNumber();
        // Removing the dashes turns the 36-character UUID text into 32 hex characters.
        String deviceUuid = getDeviceUuid().replace("-", "");

        if (null != imei && imei.length() > 0) {
            buffer.append(imei).append("|");
        }

        if (null != androidId && androidId.length() > 0) {
            buffer.append(androidId).append("|");
        }

        if (null != serialNo && serialNo.length() > 0) {
            buffer.append(serialNo).append("|");
        }

        if (null != deviceUuid && deviceUuid.length() > 0) {
            // The UUID gets no trailing separator. If it is empty, the key text ends with the "|"
            // left by the part before it, as in "abc|S1|".
            buffer.append(deviceUuid);
        }

        if (buffer.length() > 0) {
            try {
                // For example, "S1|" followed by the 32 UUID characters is hashed to 20 bytes,
                // which become a 40-character upper-case hex key.
                byte[] sha1 = sha1(buffer.toString());
                String code = bytesToHex(sha1);
                if (code != null && code.length() > 0) {
                    return code;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when no identifier was read or the digest came back empty.
        return "";
    }

    // ==================== Activity生命周期 ====================

protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public static GameSdk5 getInstance() {
        // Created on first access, and initSdk runs only at that point. Later calls return the
        // same object.
        if (instance == null) {
            instance = new GameSdk5();
            instance.initSdk();
        }
        return instance;
    }
/**
     * 初始化SDK
     */
    public void initSdk() {
            AdController6.getInstance().initSdk();
          // gameVersion is set only while it is null, so later initSdk calls keep any suffixes
          // already appended. AdController6's initSdk still runs on every call.
          if (this.gameVersion == null) {
            this.gameVersion = new String("a1000125");
        }
    }

protected void onInit(Bundle savedInstanceState) {
        // Order matters here: registerNativeCallbacks needs nativeBridge already set, and the
        // login log runs last.
        initSdk();
        registerNativeCallbacks();
        onLoginSuccess();
    }

public void onCreate(Bundle savedInstanceState) {
        // onNewIntent runs onStart and onResume first, and each step appends. With gameVersion "v"
        // and channelId and versionName null, one onCreate leaves "vnullnullnullnull".
        onNewIntent(null);

        if (gameVersion != null) {
            // Java string concatenation turns a null channelId into the text "null".
            gameVersion = gameVersion + channelId;
        }

        if (channelId != null) {
            gameVersion = gameVersion + channelId;
        }

        if (versionName != null) {
            gameVersion = gameVersion + channelId;
        }
    }

    /**
     * 化为横屏/竖屏等
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Replays onCreate, so one configuration change appends at least five more times.
        onCreate(null);

        if (gameVersion != null) {
            gameVersion = gameVersion + channelId;
        }

        if (channelId != null) {
            gameVersion = gameVersion + channelId;
        }

        if (versionName != null) {
            gameVersion = gameVersion + channelId;
        }
    }

    protected void onStart() {
        if (gameVersion != null) {
            gameVersion = gameVersion + channelId;
        }

        if (channelId != null) {
            gameVersion = gameVersion + channelId;
        }

        if (versionName != null) {
            gameVersion = gameVersion + channelId;
        }
    }

 protected void onStop() {
        if (gameVersion != null) {
            gameVersion = gameVersion + channelId;
        }

        if (channelId != null) {
            gameVersion = gameVersion + channelId;
        }

        if (versionName != null) {
            gameVersion = gameVersion + channelId;
        }

        // Unlike the other callbacks, stop also appends userId, roleName, serverId and deviceId
        // whenever they are non-null.
        if (userId != null) {
            gameVersion = gameVersion + userId;
        }

        if (roleName != null) {
            gameVersion = gameVersion + roleName;
        }

        if (serverId != null) {
            gameVersion = gameVersion + serverId;
        }

        if (deviceId != null) {
            gameVersion = gameVersion + deviceId;
        }

    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();

        if (gameVersion != null) {
            gameVersion = gameVersion + channelId;
        }

        if (channelId != null) {
            gameVersion = gameVersion + channelId;
        }

        if (versionName != null) {
            gameVersion = gameVersion + channelId;
        }
    }
    protected void onPause() {
        if (gameVersion != null) {
            gameVersion = gameVersion + channelId;
        }

        if (channelId != null) {
            gameVersion = gameVersion + channelId;
        }

        if (versionName != null) {
            gameVersion = gameVersion + channelId;
        }
    }
    protected void onResume() {
        if (gameVersion != null) {
            gameVersion = gameVersion + channelId;
        }

        if (channelId != null) {
            gameVersion = gameVersion + channelId;
        }

        if (versionName != null) {
            gameVersion = gameVersion + channelId;
        }
    }
    protected void onDestroy() {
        // Runs the stop and extras appends before its own two checks, so gameVersion grows in
        // three stages.
        logEvent(null, 1);
        onStop();
        appendExtras();

        if (gameVersion != null) {
            gameVersion = gameVersion + channelId;
        }

        if (versionName != null) {
            gameVersion = gameVersion + channelId;
        }
    }

  private void registerNativeCallbacks() {
        // Dispatches on the message text. Most cases are substring matches, so earlier branches
        // win over later ones on overlapping text.
        nativeBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {
                Log.d(TAG, "Get message: " + param);

                if (param.equals("userid")) {
                    // With a null context, the IMEI and Android ID lookups catch their exceptions
                    // and return "", so the key comes only from the serial and the UUID. The JS
                    // side receives "userid" followed by the key, then "ppp".
                    String deviceKey = buildDeviceKey(null);
                    nativeBridge.callExternalInterface("sendToJS", "userid" + deviceKey);
                    nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else if (param.indexOf("rewardAd") != -1) {
                    param = param.replace("rewardAd", "");
                    instance.initSdk();
                } else if (param.indexOf("a1148") != -1) {
                    param = param.replace("a1148", "");
                    instance.initSdk();
                } else if (param.equals("showFullVideo")) {
                    instance.initSdk();
                } else if ((param.equals("openCustomAd") || param.equals("closeCustomAd"))) {
                } else if (param.indexOf("openBanner2") != -1) {
                    param = param.replace("openBanner2", "");
                    instance.initSdk();
                } else if (param.indexOf("openBanner") != -1) {
                    param = param.replace("openBanner", "");
                    instance.initSdk();
                } else if (param.equals("closeBanner") || param.equals("openInterAd")) {
                    instance.initSdk();
                } else if (param.equals("openInterAd2")) {
                    // onInterAdReady is static; calling it through instance does not use the
                    // object.
                    instance.onInterAdReady();
                } else if (param.equals("showFullVideo2")) {
                    instance.initSdk();
                } else if (param.equals("rewardLoad")) {
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                } else if (param.indexOf("copy") != -1) {
                    param.replace("copy", "");
                } else if (param.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25124");
                } else if (param.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (param.indexOf("setGameInfo:") != -1) {
                    try {
                        // Only the first "setGameInfo:" prefix needs stripping, and the rest must
                        // be a JSON object. Invalid JSON is printed and the message is otherwise
                        // ignored.
                        String jsonStr = param.replace("setGameInfo:", "");
                        JSONObject json = new JSONObject(jsonStr);
                      } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Engine state messages are accepted without action, while errors and JS errors below are
        // logged at error level.
        nativeBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {

            }
        });

        nativeBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {
                Log.e(TAG, "Get @onError: " + param);
            }
        });

        nativeBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {
                Log.e(TAG, "Get @onJSError: " + param);
            }
        });

    }

    private void onLoginSuccess() {
        // The token is always empty here, so only the two log lines run.
        Log.i(TAG, "login onSuccess ");

        String token = "";
        Log.i(TAG, token);
        if (!TextUtils.isEmpty(token)) {
            ;
        }
    }

    protected void appendExtras() {
        // Appends up to eight fields, including packageName, which no other callback appends. A
        // null channelId still adds "null" through the first check.
        if (gameVersion != null) {
            gameVersion = gameVersion + channelId;
        }

        if (channelId != null) {
            gameVersion = gameVersion + channelId;
        }

        if (versionName != null) {
            gameVersion = gameVersion + channelId;
        }

        if (userId != null) {
            gameVersion = gameVersion + userId;
        }

        if (roleName != null) {
            gameVersion = gameVersion + roleName;
        }

        if (serverId != null) {
            gameVersion = gameVersion + serverId;
        }

        if (packageName != null) {
            gameVersion = gameVersion + packageName;
        }

        if (deviceId != null) {
            gameVersion = gameVersion + deviceId;
        }
    }


}
