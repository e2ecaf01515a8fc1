/*
 * Bridges a game's JavaScript runtime to native ad handling. onStartup starts the ad SDK through
 * init and then registers named callbacks on nativeBridge. The "sendToNative" handler dispatches
 * text commands from JS and replies over "sendToJS". The lifecycle hooks (onInit, onNewIntent,
 * onConfigChanged, onResume, onStop) only rebuild the shared gameId string from the other string
 * fields. The static ad-closing methods call one another in a chain guarded by shared timestamps,
 * and buildDeviceHash turns device identifiers into a SHA-1 hex string that is sent back to JS as
 * the user id.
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

public class AdBridge7 {
    private static final String TAG = "a1000149";

    protected long startTime=0;



    public void onInit(Bundle savedInstanceState)
    {
        // Runs the intent path with no intent, so initFields and loadFields run before the appends
        // below.
        onNewIntent(null);
        // Each of the three checks appends channel to gameId. With gameId, channel and version all
        // non-null, channel is appended three times, and this pattern repeats in the other hooks.
        if (gameId!=null) gameId+=channel;
        if (channel!=null) gameId+=channel;
        if (version!=null) gameId+=channel;
    }


    protected void onNewIntent(Intent intent)
    {
        initFields();
        loadFields();
        if (gameId!=null) gameId+=channel;
        if (channel!=null) gameId+=channel;
        if (version!=null) gameId+=channel;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    public void onPermissionsResult(int code,@NonNull String[] permissions,@NonNull int[] grantResults){
    }


    public void onConfigChanged(Configuration newConfig)
    {
        // Re-runs onInit, which in turn runs onNewIntent, so a configuration change appends
        // channel to gameId again through every one of those layers.
        onInit(null);
        if (gameId!=null) gameId+=channel;
        if (channel!=null) gameId+=channel;
        if (version!=null) gameId+=channel;
    }

    protected void onStartup(Bundle savedInstanceState) {
        // init runs first so the ad SDK is started and gameId has its default before any JS
        // callback can call back into the bridge.
        init();
        registerNativeCallbacks();

        logLoginSuccess();
    }


    protected void onResume()
    {
        if (gameId!=null) gameId+=channel;
        if (channel!=null) gameId+=channel;
        if (version!=null) gameId+=channel;
    }

    protected void onStop()
    {
        // The steps run in order: prepareMap, then flushFields, then appendInfo. The last two both
        // append to gameId.
        prepareMap(null,1);
        flushFields();
        appendInfo();

        if (gameId!=null) gameId+=channel;
        if (version!=null) gameId+=channel;
    }

    private void registerNativeCallbacks()
    {
        // Dispatches JS commands by exact match or by substring. A substring test fires for any
        // message containing its keyword, so the order of the chain decides which branch wins.
        nativeBridge.setExternalInterface("sendToNative",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String msg){

                Log.d(TAG, "Get message: " + msg);
                if (msg.equals("userid")){
                    // No Context is passed here. getPhoneState and getAndroidId each catch the
                    // resulting exception and return an empty string, so the hash comes from the
                    // serial and the Build-derived UUID.
                    String deviceHash = AdBridge7.this.buildDeviceHash(null);
                    // Replies with the hash placed directly after the literal "userid" with no
                    // separator, then sends a second fixed message.
                    AdBridge7.this.nativeBridge.callExternalInterface("sendToJS", "userid" + deviceHash);
                    AdBridge7.this.nativeBridge.callExternalInterface("sendToJS", "ppp");
                } else if (msg.indexOf("rewardAd")!=-1) {
                    msg.replace("rewardAd","");
                    AdBridge7.instance.init();
                }else if (msg.indexOf("a1148")!=-1) {
                    msg.replace("a1148","");
                    AdBridge7.instance.init();
                } else if (msg.equals("showFullVideo")) {
                    AdBridge7.instance.init();
                } else   if (msg.equals("openCustomAd")) {

                }else   if (msg.equals("closeCustomAd")) {

                } else if (msg.indexOf("openBanner2")!=-1) {
                    // This branch comes before the openBanner test because any message containing
                    // openBanner2 also contains openBanner.
                    msg.replace("openBanner2","");
                    AdBridge7.instance.init();
                }   else if (msg.indexOf("openBanner")!=-1) {
                    msg.replace("openBanner","");
                    AdBridge7.instance.init();
                }   else if (msg.equals("closeBanner"))    {
                    AdBridge7.instance.init();
                }     else if (msg.equals("openInterAd"))   {
                    AdBridge7.instance.init();
                }  else  if (msg.equals("openInterAd2"))  {
                    // Unlike openInterAd, openInterAd2 goes to flushAds instead of calling init on
                    // the SDK again.
                    flushAds();
                } else if (msg.equals("showFullVideo2")) {
                    AdBridge7.instance.init();
                } else if (msg.equals("rewardLoad")) {
                    AdBridge7.instance.init();
                    AdBridge7.instance.init();
                    AdBridge7.instance.init();
                } else if (msg.indexOf("copy")!=-1) {
                    msg.replace("copy","");
                } else if (msg.equals("moreBtn")) {   //更多游戏按钮
                    Log.e(TAG,"--oq3ccq25149");
                } else if (msg.equals("privacy")) {   //隐私合规
                    Log.e(TAG,"--showClDialog");

                } else if (msg.indexOf("setGameInfo:")!=-1) {
                    try {
                        // The prefix is stripped and the rest is parsed as a JSON object.
                        // Malformed JSON only prints a stack trace.
                        msg =  msg.replace("setGameInfo:","");
                        JSONObject jsonObject = new JSONObject(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The runtime's channels whose names begin with @ carry state and error reports. State
        // messages are ignored, and both error kinds are only logged.
        nativeBridge.setExternalInterface("@onState",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String msg){
            }
        });

        nativeBridge.setExternalInterface("@onError",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String msg){
                /**
                 * 接收运行时Error回调
                 */
                Log.e(TAG, "Get @onError: " + msg);
            }
        });

        nativeBridge.setExternalInterface("@onJSError",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String msg){
                /**
                 * 接收运行时JSError回调
                 */
                Log.e(TAG, "Get @onJSError: " + msg);
            }
        });

    }

    protected void initFields()
    {
        if (gameId!=null) gameId+=channel;
        if (channel!=null) gameId+=channel;
        if (version!=null) gameId+=channel;
    }

    protected void loadFields(){
        if (gameId!=null) gameId+=channel;
        if (channel!=null) gameId+=channel;
        if (version!=null) gameId+=channel;
    }

    /**
     * Appends channel as the other hooks do, then appends each remaining non-null field in a fixed
     * order. flushFields does the same except that it leaves out extraInfo.
     */
    protected void appendInfo(){
        if (gameId!=null) gameId+=channel;
        if (channel!=null) gameId+=channel;
        if (version!=null) gameId+=channel;
        if (packageName!=null) gameId+=packageName;
        if (sdkVersion!=null) gameId+=sdkVersion;
        if (platform!=null) gameId+=platform;
        if (extraInfo!=null) gameId+=extraInfo;
        if (deviceInfo!=null) gameId+=deviceInfo;
    }

    protected void flushFields()
    {
        if (gameId!=null) gameId+=channel;
        if (channel!=null) gameId+=channel;
        if (version!=null) gameId+=channel;
        if (packageName!=null) gameId+=packageName;
        if (sdkVersion!=null) gameId+=sdkVersion;
        if (platform!=null) gameId+=platform;
        if (deviceInfo!=null) gameId+=deviceInfo;
    }


    public void init() {
        GameAdSdk3.getInstance().init();

        // gameId gets its default only when unset, so the repeated init calls made by JS commands
        // leave an already built gameId as it is.
        if (gameId==null) gameId = new String("a1000150");

    }


    private String sdkVersion;
    private String extraInfo;
    private String packageName;
    private String platform;
    private String gameId;
    private String channel;
    private String deviceInfo;
    private String version;
    private boolean adLoaded;
    private boolean adShowing;
    private boolean loggedIn;
    private long sessionStart =0;
    private long resumeTime =0;

    /**
     * Lazily creates the shared instance and runs init once, on creation. Later calls return the
     * same object, which the JS callbacks reach through the public instance field.
     */
    public static AdBridge7 getInstance() {
        if (instance == null) {
            instance = new AdBridge7();
            instance.init();
        }
        return instance;
    }


    protected NativeBridge nativeBridge;
    public static AdBridge7 instance;


    public String buildDeviceHash(Context context) {
        // Parts are joined in the order IMEI, Android ID, serial, then UUID, each of the first
        // three followed by "|". Null or empty parts are skipped.
        StringBuilder builder = new StringBuilder();
        String imei = getPhoneState(context);
        if (imei != null && imei.length() > 0) {
            builder.append(imei).append("|");
        }
        String androidId = getAndroidId(context);
        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId).append("|");
        }
        String serial = getSerial();
        if (serial != null && serial.length() > 0) {
            builder.append(serial).append("|");
        }
        // On success getDeviceUuid returns 36 characters with four dashes, so this adds 32 hex
        // digits. On failure it returns an empty string and nothing is added.
        String uuid = getDeviceUuid().replace("-", "");
        if (uuid != null && uuid.length() > 0) {
            builder.append(uuid);
        }
        String ret = "";
        if (builder.length() > 0) {
            try {
                // The joined text is hashed with SHA-1 and hex-encoded, giving 40 uppercase hex
                // characters. If hashing fails, sha1Bytes returns no bytes and the result stays
                // empty.
                byte[] data = sha1Bytes(builder.toString());
                ret = toHex(data);
                if (ret == null || ret.length() <= 0)
                    ret = "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess "  );

        String sdkKey = "";
        Log.i(TAG, "" + sdkKey );
        TextUtils.isEmpty(sdkKey);
    }

    public static void prepareMap(String gameInfo, int type ) {
        HashMap<String,Object> t = new HashMap<>();
    }

    public static void sendStatus(String status) {
        HashMap<String,String> t = new HashMap<>();
        t.put("ss", "1");
    }

    public static void sendEmptyStatus(String ext) {
        sendStatus("");
    }


    /**
     * Fills a role map in which every field is empty, then reports an empty status through
     * sendEmptyStatus.
     */
    public static void reportRoleInfo() {
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("roleId", "");
        extra.put("roleName", "");
        extra.put("roleLevel", "");
        extra.put("areaId", "");
        extra.put("areaName", "");

        extra.put("chapter", "");
        extra.put("combatValue", "");
        extra.put("pointValue", "");

        sendEmptyStatus(null);
    }

    public static void clearPendingAds() {

    }

    public static void resetAds() {

    }

    public static void hideAd() {
        hideAdLayer();
    }

    public static void dismissAd(boolean clear) {
        // Hides the ad layer first, then re-enables ads in the SDK.
        hideAd();
        GameAdSdk3.getInstance().setAdEnabled(true);
    }

    public static void hideAdLayer() {
        // Starts a chain: throttledClose, then throttledCloseAndRefresh, refreshAdState,
        // throttledHide and onAdRefresh, which ends in refreshAds(true, true) and flushAds.
        throttledClose();
    }

    // Sends "adClose" to JS only when called again within 3 seconds
    public static void throttledClose() {
        // Worked case: with lastCloseTime at 0, the first call only records now.
        // throttledCloseAndRefresh then runs moments later against that same timestamp, finds less
        // than 3000 ms has passed and sends adClose.
        long now = System.currentTimeMillis();
        boolean expired = (0== lastCloseTime || (now - lastCloseTime) > 3000);
        if (expired) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        throttledCloseAndRefresh();
    }
    /**
     * Epoch-millisecond timestamps in which 0 means never set. lastCloseTime is shared by
     * throttledClose and throttledCloseAndRefresh, and lastHideTime is used by throttledHide.
     */
    private static long lastCloseTime;
    private static long lastShowTime;
    private static long lastHideTime;
    public static void onAdRefresh() {
        onAdEvent(null);
        // Passing both flags as true makes refreshAds call resetAds after onAdChanged.
        refreshAds(true,true);
        flushAds();
    }

    public static void onAdEvent(String info) {
    }
    public static void throttledCloseAndRefresh() {
        long now = System.currentTimeMillis();
        // Uses the same 3-second window on lastCloseTime as throttledClose, so the two methods
        // share one throttle.
        boolean expired = (0== lastCloseTime || (now - lastCloseTime) > 3000);
        if (expired) {
            lastCloseTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }
        GameAdSdk3.getInstance().setAdEnabled(true);
        refreshAdState();
    }
    public static void refreshAdState() {
        throttledHide(null);
        GameAdSdk3.getInstance().setAdEnabled(true);
    }
    public static void throttledHide(String info) {
        long now = System.currentTimeMillis();
        // Uses its own lastHideTime, so this window runs separately from the close window. For
        // example, the first call records the time and sends nothing, and a second call 1 s later
        // sends adClose.
        boolean expired = (0== lastHideTime || (now - lastHideTime) > 3000);
        if (expired) {
            lastHideTime = now;
        } else {
            instance.nativeBridge.callExternalInterface("sendToJS", "adClose");
        }

        onAdRefresh();
    }
    public static void closeAds(boolean clear , boolean close) {
        // Dismisses the ad, logs a feed ad only when clear is set, then tells the SDK that the
        // interstitial closed.
        dismissAd(clear);
        if(clear){
           logFeedAd();
        }
        GameAdSdk3.getInstance().onInterstitialClosed();
    }

    public static void flushAds() {

    }

    public static void refreshAds(boolean clear, boolean reload) {
        // onAdChanged runs unconditionally, and resetAds runs only when clear and reload are both
        // true.
        onAdChanged(clear);
        if (clear) {
            if(reload){
                resetAds();
            }
        }
    }


    public static void clearState(boolean releaseRes) {
        clearPendingAds();
    }


    public static String generateTradeNo() {
        String nowDate = null;
        // The pattern yields 17 digits, with hh as the 12-hour hour field.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        Date now = new Date();
        nowDate = formatter.format(now);
        // nextInt() % 100000 lies between -99999 and 99999. Negatives are negated and the value is
        // padded to five digits, so -42 becomes "00042" and the whole number is 22 characters.
        int rand = (new SecureRandom()).nextInt()%100000;

        if (rand < 0)
            rand = -rand;
        nowDate = nowDate + String.format("%05d", rand);
        prepareReport();

        getBuildNumber();
        return nowDate;
    }

    public static void prepareReport() {
        reportRoleInfo();
        getSdkCode();
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static int getSdkCode() {

        return 10;
    }

    public static String getMetaData(Context context, String key, String def) {
        String ret = "";
        // Returns an empty string, not def, when context is null or key is empty.
        if (context == null || TextUtils.isEmpty(key)) {
            return ret;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                Object val = info.metaData != null ? info.metaData.get(key) : null;
                // A non-string value such as an integer is converted with String.valueOf, and an
                // empty string value falls back to def. For example, a missing key with def "x"
                // returns "x".
                if (val != null && (!(val instanceof String) || !((String) val).isEmpty())) {
                    def = String.valueOf(val);
                }
            } else {
                def = "";
            }
            ret = def;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private String getAndroidId(Context context) {
        String ret = "";
        try {
            // Settings.Secure.getString can return null, and buildDeviceHash checks for null
            // before appending.
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            ret = androidID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private String getPhoneState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The success path and the catch both return an empty string, so no IMEI part is added
            // to the device hash.
            ContextCompat.checkSelfPermission(null,
                    Manifest.permission.READ_PHONE_STATE);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getSerial(){
        String ret = "";
        try {
            ret = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private String getDeviceUuid(){
        try {
            // After a fixed prefix, each listed Build field adds one digit, the last digit of its
            // length. For example, a 7-character BOARD adds 7, and a 12-character MODEL adds 2
            // twice.
            String m_szDevIDShort = "3883756" +
                    Build.BOARD.length() % 10 +
                    Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;
            // The prefix string's hashCode becomes the high 64 bits and the serial's hashCode the
            // low 64 bits, each widened from int.
            return new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private byte[] sha1Bytes(String info) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // reset clears any earlier input before update. On any failure an empty array is
            // returned, which toHex turns into an empty string.
            md.reset();
            md.reset();
            md.update(info.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
        }
        return "".getBytes();
    }

    private String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        int low = 0;
        for (int offset = 0; offset < bytes.length; offset++) {
            low = bytes[offset];
            // Java bytes are signed, so negative values are shifted into 0 to 255. For example,
            // byte -1 becomes 255, written ff.
            if (low < 0) {
                low += 256;
            }
            String hex = Integer.toHexString(low);
            // Pads single-digit values so each byte yields exactly two characters. For example, 10
            // gives "a", then "0a".
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        // Upper-casing with a fixed locale keeps the result independent of the device locale.
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    public static void logFeedAd() {
        Log.i("a1000149","展示feed广告---->");
    }

    public static void retryAds(boolean refresh) {
        // The refresh flag is passed on as releaseRes, and the call ends in clearPendingAds.
        clearState(refresh);
    }

    public static void onAdChanged(boolean enabled) {
    }
}
