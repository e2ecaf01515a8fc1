/*
 * Connects a game's JavaScript layer to native ad handling through one shared instance.
 * getInstance creates that instance on first use and runs init on it. onAppCreate registers
 * string-message handlers on the player, so JS messages such as "userid", "rewardAd" or
 * "rewardLoad" either reply through "sendToJS" or lead into init. Closing an ad runs a fixed chain
 * of static calls (closeAd, closeAdSafely, closeAdChain1 to 5, throttleReward, showAdChain), and
 * static timestamps in that chain decide when "adClose" goes back to JS within 3-second windows.
 * buildUniqueId hashes device identifiers into an uppercase SHA-1 hex string, and the lifecycle
 * methods keep appending field values onto extraInfo.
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

public class SdkManager3 {
    private String userId;
    private String appId;
    private String channelId;
    private String sessionTag;
    private boolean permissionGranted;
    private String packageId;
    private String gameId;
    private boolean initialized;
    private static final String logTag = "a1000143";
    /**
     * Shared singleton. The static close chain reads instance.player in its "adClose" branches, so
     * both instance and its player must be set before an ad close reaches those branches.
     */
    public static SdkManager3 instance;
    private String deviceTag;
    private boolean adReady;
    private long lastLoadTime = 0L;
    private long firstTime = 0L;
    private String extraInfo;
    private long lastEventTime = 0L;

    /**
     * Masks each byte with 0xff so negative bytes do not sign-extend (byte -1 becomes "ff", not
     * "ffffffff"), and pads one-digit values with a leading zero (10 gives "0a"). The output is
     * two characters per byte, so a 20-byte SHA-1 digest becomes 40 uppercase characters.
     */
    private String toHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xff);
            if (hex.length() == 1) {
                result.append("0");
            }
            result.append(hex);
        }
        return result.toString().toUpperCase(Locale.CHINA);
    }
    public static int getVersion() {
        return 10;
    }
    /**
     * Builds the seed from the fixed prefix plus one digit per Build field, taken as that field's
     * length mod 10; some fields appear more than once. For example, a BOARD value of length 7
     * adds "7". Any exception yields an empty string, and buildUniqueId then skips this piece.
     */
    private String getDeviceUuid() {
        try {
            String seed = "3883756";
            seed = seed + String.valueOf(Build.BOARD.length() % 10)
                    + String.valueOf(Build.BRAND.length() % 10)
                    + String.valueOf(Build.DEVICE.length() % 10)
                    + String.valueOf(Build.HARDWARE.length() % 10)
                    + String.valueOf(Build.HARDWARE.length() % 10)
                    + String.valueOf(Build.HARDWARE.length() % 10)
                    + String.valueOf(Build.ID.length() % 10)
                    + String.valueOf(Build.MODEL.length() % 10)
                    + String.valueOf(Build.MODEL.length() % 10)
                    + String.valueOf(Build.PRODUCT.length() % 10)
                    + String.valueOf(Build.SERIAL.length() % 10);
            // The seed's String.hashCode becomes the most significant half and SERIAL's hashCode
            // the least significant half. Each int is sign-extended to a long, so the upper 32
            // bits of each half are either all zeros or all ones.
            return new UUID(seed.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    protected NativeBridge player;
    public static void reportEvent(String eventId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ss", "1");
    }
    /**
     * noopToggle runs on every call, but noopRefresh runs only when both flags are true;
     * showAdChain passes true for both.
     */
    public static void refreshAd(boolean isRefresh, boolean loginSuc) {
        noopToggle(isRefresh);
        if ( isRefresh && loginSuc) {
            noopRefresh();
        }
    }
    public static void resetAd(final boolean isCanClick) {
        noopReset();
    }

    public static void resetAdDelegate(boolean isCanClick) {
        resetAd(isCanClick);
    }
    /**
     * Any exception gives an empty string, which buildUniqueId leaves out.
     */
    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logFeedAd() {
        Log.i(logTag,"展示feed广告---->");
    }

    public static void prepareReport()
    {
        sendRoleInfo();
        int version = getVersion();
    }
    /**
     * The date part is 17 digits, and hh is the 12-hour field. nextInt() % 100000 lies between
     * -99999 and 99999, so the sign flip brings it into 0 to 99999, and %05d pads it (-42 becomes
     * "00042"). The result is 22 characters. Each call also runs prepareReport and, through it,
     * sendRoleInfo.
     */
    public static String generateRequestId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int randomInt = new SecureRandom().nextInt() % 100000;
        randomInt = (randomInt >= 0 ? randomInt : -randomInt);
        String requestId = String.format("%s%05d", dateFormat.format(new Date()), randomInt);
        prepareReport();
        int buildNumber = getBuildNumber();
        return requestId;
    }
    public static int getBuildNumber()
    {
        return 566;
    }

    public static void noopToggle(final boolean isRefresh) {
    }

    /**
     * Registers four handlers on player, so player must already be assigned or the first
     * setExternalInterface call throws NullPointerException.
     */
    private void registerNativeCallbacks() {
        this.player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a1000143", "Get message: " + message);
                // buildUniqueId(null) passes a null context, so the IMEI and Android ID lookups
                // throw inside their try blocks and return empty strings. The reply therefore
                // depends only on the serial and the Build-derived UUID, and "ppp" follows it as a
                // second message.
                if (message.equals("userid")) {
                    String uid = SdkManager3.this.buildUniqueId(null);
                    SdkManager3.this.player.callExternalInterface("sendToJS", "userid" + uid);
                    SdkManager3.this.player.callExternalInterface("sendToJS", "ppp");
                    return;
                } else if (message.indexOf("rewardAd") == -1) {
                    if (message.indexOf("a1148") == -1) {
                        if (message.equals("showFullVideo")) {

                        } else if (message.equals("openCustomAd")) {
                            return;
                        } else if (message.equals("closeCustomAd")) {
                            return;
                        } else if (message.indexOf("openBanner2") == -1) {
                            if (message.indexOf("openBanner") == -1) {
                                if (message.equals("closeBanner")) {
                                } else if (message.equals("openInterAd")) {
                                } else if (message.equals("openInterAd2")) {
                                    noopInterAd();
                                    return;
                                } else if (message.equals("showFullVideo2")) {

                                } else if (message.equals("rewardLoad")) {
                                    // With the call after the chain, "rewardLoad" runs init three
                                    // times. extraInfo is seeded only on the first of these, but
                                    // EgretAdSdk2.getInstance().init() is invoked each time.
                                    SdkManager3.instance.init();
                                    SdkManager3.instance.init();
                                } else if (message.indexOf("copy") != -1) {
                                    String copyMsg = message.replace("copy", "");
                                    return;
                                } else if (message.equals("moreBtn")) {

                                    Log.e(logTag, "--oq3ccq25143");
                                    return;
                                } else if (message.equals("privacy")) {

                                    Log.e(logTag, "--showClDialog");
                                    return;
                                } else if (message.indexOf("setGameInfo:") != -1) {
                                    try {
                                        String msg = message.replace("setGameInfo:", "");
                                        JSONObject jobj = new JSONObject(msg);
                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }
                                    return;
                                } else {
                                    return;
                                }
                            } else {
                                String msg = message.replace("openBanner", "");

                            }
                        } else {
                            String msg = message.replace("openBanner2", "");

                        }
                    } else {
                        String msg = message.replace("a1148", "");
                    }
                } else {
                    String msg = message.replace("rewardAd", "");
                }
                SdkManager3.instance.init();
            }
        });
        // State messages are accepted and ignored, while both error channels only log the message
        // under the fixed tag.
        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a1000143", "Get @onError: " + message);
            }
        });
        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a1000143", "Get @onJSError: " + message);
            }
        });
    }
    public static void noopRefresh() {
    }

    public static void noopReset() {
    }


    public static void noopInterAd() {

    }


    /**
     * The whole close chain runs first; the feed log and onAdShown come after it.
     */
    public static void closeAd(boolean isFirst,boolean flag) {
        closeAdSafely(isFirst);
        if (isFirst) {
            SdkManager3.logFeedAd();
        }


        EgretAdSdk2.getInstance().onAdShown();
    }
    public static void closeAdSafely(boolean flag) {
        closeAdChain1();
        EgretAdSdk2.getInstance().setAdEnabled(true);
    }
    public static void closeAdChain1(){
        closeAdChain2();
    }
    public static void closeAdChain2(){
        closeAdChain3();
    }
    /**
     * closeAdChain3 and closeAdChain4 run back to back and share lastCloseTime. On a first close
     * at t=10000, chain3 records the time and chain4 sees a gap of about 0 ms, so it sends
     * "adClose". A second close at t=11000 is within 3 s for both, so JS gets two "adClose"
     * messages.
     */
    public static void closeAdChain3(){
        long curTime = System.currentTimeMillis();
        // Records the time when more than 3 s have passed, otherwise notifies JS
        if (0 == lastCloseTime || curTime - lastCloseTime > 3000) {
            lastCloseTime = curTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        SdkManager3.closeAdChain4();
    }

    public static void closeAdChain4(){
        long curTime = System.currentTimeMillis();
        if (0 == lastCloseTime || curTime - lastCloseTime > 3000) {
            lastCloseTime = curTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        EgretAdSdk2.getInstance().setAdEnabled(true);
        SdkManager3.closeAdChain5();
    }
    public static void closeAdChain5(){
        SdkManager3.throttleReward(null) ;
        EgretAdSdk2.getInstance().setAdEnabled(true);
    }
    /**
     * Applies the same 3-second rule as the close steps, but keeps its own lastRewardTime, so its
     * window is separate from the close window.
     */
    public static void throttleReward(final String message)
    {
        long curTime = System.currentTimeMillis();
        if (0 == lastRewardTime || curTime - lastRewardTime > 3000) {
            lastRewardTime = curTime;
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        showAdChain();
    }


    public static void noopShow(final String message) {
    }
    /**
     * Passing true twice makes refreshAd reach noopRefresh.
     */
    public static void showAdChain() {
        noopShow(null);

        refreshAd(true, true);
        noopInterAd();
        return;

    }

    public static void createCache(String eventKey, int eventValue) {
        Map<String, String> map = new HashMap<String, String>();
    }

    /**
     * Epoch-millisecond timestamps. A value of 0 means no earlier event, which the throttle checks
     * treat as outside the window.
     */
    private static long lastShowTime;

    private static long lastCloseTime;
    private static long lastRewardTime;

    /**
     * A null context or any lookup failure returns an empty string.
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
    private String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int permission = ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
                return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * The first call creates the instance and runs init; later calls return the same object
     * without running init again.
     */
    public static SdkManager3 getInstance() {
        if (null == instance) {
            instance = new SdkManager3();
            instance.init();
        }
        return instance;
    }
    /**
     * Returns an empty string for a null context, an empty key, null ApplicationInfo or any
     * exception, such as the package not being found. Non-string meta-data is converted with
     * String.valueOf (an integer 123 becomes "123"). A missing key or an empty string value falls
     * back to defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String rs = "";
        if (null == context || TextUtils.isEmpty(key)) {
            return rs;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                if (null != value) {
                    if (value instanceof String) {
                        if (!((String)value).isEmpty()) {
                            return String.valueOf(value);
                        }
                    } else {
                        return String.valueOf(value);
                    }
                }
            } else {
                return rs;
            }
            rs = defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rs;
    }

    private void logLoginSuccess() {
        String uid = "";
        Log.i(logTag, "login onSuccess " + uid );
        Log.i(logTag, uid);

        if (TextUtils.isEmpty(uid)) {
            return;
        }
    }

    public static void sendEmptyEvent(final String event) {
        reportEvent("");
    }

    /**
     * Hashes the UTF-8 bytes with a freshly reset digest. On any exception it returns a
     * zero-length array, which toHex turns into an empty result.
     */
    private byte[] sha1(String info) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(info.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }
    /**
     * The role keys are filled with blank values; the call then goes through sendEmptyEvent to
     * reportEvent.
     */
    public static void sendRoleInfo()
    {
        Map<String,String> map = new HashMap<>();
        map.put("roleId","");
        map.put("roleName","");
        map.put("roleLevel","");
        map.put("areaId","");
        map.put("areaName","");
        map.put("chapter","");
        map.put("combatValue","");
        map.put("pointValue","");
        sendEmptyEvent(null);
    }

    /**
     * Uses String concatenation, so if extraInfo is still null when a later field is non-null, the
     * result starts with the text "null". The order of the checks fixes the order in which the
     * fields are appended.
     */
    protected void appendExtraInfo() {
        if (null != extraInfo) {
            extraInfo += userId;
        }

        if (null != userId) {
            extraInfo += userId;
        }

        if (null != channelId) {
            extraInfo += userId;
        }

        if (null != gameId) {
            extraInfo += gameId;
        }

        if (null != appId) {
            extraInfo += appId;
        }

        if (null != packageId) {
            extraInfo += packageId;
        }

        if (null != deviceTag) {
            extraInfo += deviceTag;
        }

        if (null != sessionTag) {
            extraInfo += sessionTag;
        }
    }

    /**
     * onNewIntent first runs onStart and onResume, and each of them has its own append block. One
     * onCreate call therefore applies the append block four times: onStart, onResume, onNewIntent
     * and then onCreate itself.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (null != extraInfo) {
            extraInfo += userId;
        }

        if (null != userId) {
            extraInfo += userId;
        }

        if (null != channelId) {
            extraInfo += userId;
        }
    }

    protected void onNewIntent(Intent intent) {
        this.onStart();
        this.onResume();
        if (null != extraInfo) {
            extraInfo += userId;
        }

        if (null != userId) {
            extraInfo += userId;
        }

        if (null != channelId) {
            extraInfo += userId;
        }
    }

    protected void onStart() {
        if (null != extraInfo) {
            extraInfo += userId;
        }

        if (null != userId) {
            extraInfo += userId;
        }

        if (null != channelId) {
            extraInfo += userId;
        }
    }

    protected void onResume() {
        if (null != extraInfo) {
            extraInfo += userId;
        }

        if (null != userId) {
            extraInfo += userId;
        }

        if (null != channelId) {
            extraInfo += userId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Joins the non-empty pieces in the order IMEI, Android ID, serial and dashless UUID, with a
     * "|" after each of the first three. The joined string is hashed to 40 uppercase hex
     * characters. For example, serial "ABC" plus a UUID gives "ABC|<32 hex>" before hashing. If
     * every piece is empty, it returns an empty string without hashing.
     */
    public String buildUniqueId(Context context) {
        String uniqueId = "";
        StringBuilder sb = new StringBuilder();
        String tempStr = getImei(context);
        if (null != tempStr && tempStr.length() > 0) {
            sb.append(tempStr);
            sb.append("|");
        }

        tempStr = getAndroidId(context);
        if (null != tempStr && tempStr.length() > 0) {
            sb.append(tempStr);
            sb.append("|");
        }

        tempStr = getSerial();
        if (null != tempStr && tempStr.length() > 0) {
            sb.append(tempStr);
            sb.append("|");
        }

        tempStr = getDeviceUuid();
        // Removing the dashes leaves the 32 hex digits of the UUID.
        tempStr = tempStr.replace("-", "");
        if (null != tempStr && tempStr.length() > 0) {
            sb.append(tempStr);
        }

        if (sb.length() > 0) {
            try {
                uniqueId = toHex(sha1(sb.toString()));
                if (null != uniqueId && uniqueId.length() > 0) {
                } else {
                    uniqueId = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uniqueId;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Seeds extraInfo only when it is null, so later calls keep the text already built up, while
     * the EgretAdSdk2 init call repeats on every call.
     */
    public void init() {
        EgretAdSdk2.getInstance().init();
        if (null == this.extraInfo) {
            extraInfo = new String("a1000144");
        }
    }

    /**
     * Because onCreate runs first, a configuration change applies the append block five times.
     * With extraInfo "X", userId "u" and channelId null, each pass appends "u" twice, which adds
     * ten copies of "u".
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.onCreate(null);

        if (null != extraInfo) {
            extraInfo += userId;
        }

        if (null != userId) {
            extraInfo += userId;
        }

        if (null != channelId) {
            extraInfo += userId;
        }
    }

    /**
     * init must run before registerNativeCallbacks, since the handlers call init on instance.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
        this.init();

        this.registerNativeCallbacks();

        this.logLoginSuccess();
    }

    protected void onPause() {
        if (null != extraInfo) {
            extraInfo += userId;
        }

        if (null != userId) {
            extraInfo += userId;
        }

        if (null != channelId) {
            extraInfo += userId;
        }
    }

    /**
     * The order of steps fixes the concatenation order: onStop appends first, then
     * appendExtraInfo, then this method's own checks.
     */
    protected void onDestroy() {
        this.createCache(null, 1);
        this.onStop();

        this.appendExtraInfo();
        if (null != extraInfo) {
            extraInfo += userId;
        }

        if (null != channelId) {
            extraInfo += userId;
        }
    }

    /**
     * Appends more fields than onPause does, but unlike appendExtraInfo it does not add deviceTag.
     */
    protected void onStop() {
        if (null != extraInfo) {
            extraInfo += userId;
        }

        if (null != userId) {
            extraInfo += userId;
        }

        if (null != channelId) {
            extraInfo += userId;
        }

        if (null != gameId) {
            extraInfo += gameId;
        }

        if (null != appId) {
            extraInfo += appId;
        }

        if (null != packageId) {
            extraInfo += packageId;
        }

        if (null != sessionTag) {
            extraInfo += sessionTag;
        }

    }

    public static void noopV() {
    }
}
