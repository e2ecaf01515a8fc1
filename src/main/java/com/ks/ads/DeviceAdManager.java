/*
 * Connects a JavaScript game runtime to native ad and SDK calls, and derives a device identifier
 * for the page to use. One static instance, created lazily by getInstance, holds the bridge.
 * registerNativeCallbacks installs handlers that route string messages from the page, mostly into
 * initialize, and answer a userid request with a hashed device identifier. The static cooldown
 * methods call one another in a chain, share the lastCloseTime and lastAdTime timestamps, and send
 * adClose back to the page when calls land within three seconds of each other. The lifecycle-style
 * methods append the page string fields onto pageBuffer.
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

public class DeviceAdManager {
    private void logLoginSuccess() {
        Log.i(TAG, "login onSuccess ");
        String uid = "";
        Log.i(TAG, uid);
        boolean isEmpty = TextUtils.isEmpty(uid);
    }

    /**
     * Every call runs the SDK's initSdk again, but pageBuffer is seeded only while it is null, so
     * later calls keep whatever text has been appended. Many branches of the sendToNative handler
     * end up here.
     */
    public void initialize() {
        GameSdk7.getInstance().initSdk();
        if(this.pageBuffer == null) {
            this.pageBuffer = new String("a100085");
        }
    }
    private static final String TAG = "a100084";
    private String pageUrl;
    private long lastUpdateTime = 0;
    private long lastCheckTime = 0;
    private static long lastAdTime;
    private static long lastCloseTime;
    private String pageParam;
    private String pageExtra;
    private String pageTail;
    private boolean initialized;
    private String pageFooter;
    private long lastPauseTime = 0;
    protected NativeBridge bridge;

    private String pageName;
    private String pageBuffer;
    private String pageTitle;
    private boolean privacyAccepted;

    private boolean adEnabled;


    /**
     * Each Build field contributes one digit, its length modulo 10. For example, a BRAND of length
     * 6 gives 6 and a MODEL of length 12 gives 2. The fixed prefix plus eleven such digits forms
     * the seed. The seed's hashCode becomes the UUID's high 64 bits and the serial's hashCode the
     * low 64 bits, each sign-extended from int. Any exception yields "", which getDeviceIdentifier
     * then leaves out.
     */
    private String buildDeviceUuid() {
        try {
            int m1 = Build.BOARD.length()%10;
            int m2 = Build.BRAND.length()%10;
            int m3 = Build.DEVICE.length()%10;
            int m4 = Build.HARDWARE.length()%10;
            int m5 = Build.HARDWARE.length()%10;
            int m6 = Build.HARDWARE.length()%10;
            int m7 = Build.ID.length()%10;
            int m8 = Build.MODEL.length()%10;
            int m9 = Build.MODEL.length()%10;
            int m10 = Build.PRODUCT.length()%10;
            int m11 = Build.SERIAL.length()%10;
            // HARDWARE and MODEL each appear more than once, so their digits carry more weight in
            // the seed than the other fields.
            String seed = "3883756" + m1+m2+m3+m4+m5+m6+m7+m8+m9+m10+m11;
            return new UUID( seed.hashCode(),Build.SERIAL.hashCode()).toString();

        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }


    protected void appendAllFields() {

        if(this.pageBuffer != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageUrl != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageTitle != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if( this.pageName != null) {
            this.pageBuffer+=this.pageName;
        }
        if( this.pageParam != null) {
            this.pageBuffer+=this.pageParam;
        }
        if( this.pageExtra != null) {
            this.pageBuffer+=this.pageExtra;
        }
        if( this.pageFooter != null) {
            this.pageBuffer+=this.pageFooter;
        }
        if( this.pageTail != null) {
            this.pageBuffer+=this.pageTail;
        }

    }

     /**
      * Assigned by getInstance. The static cooldown methods and the callbacks read instance.bridge
      * directly, so getInstance must have run and bridge must be non-null before any of them fire.
      */
     public static DeviceAdManager instance;



    public static void onInterstitialReady() {

    }



    public static void onBannerReady() {

    }

    public static void onVideoReady() {

    }

    private static long lastSyncTime;

    public static int getSdkVersion() {
        return 10;
    }


    // Each byte's hex digits are appended twice
    private String bytesToHex(byte[] bArray) {
        // The output length depends on the byte values. A byte below 0x10, such as 0x0A, yields
        // "0AA" (3 chars), while 0xAB yields "ABAB" (4 chars). A 20-byte SHA-1 digest therefore
        // becomes 60 to 80 characters.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bArray.length; i++) {
            String sTemp = Integer.toHexString(255 & bArray[i]);
            if (sTemp.length() == 1) {
                sb.append("0");
            }
            sb.append(sTemp);
            sb.append(sTemp);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void recordStatus(String name) {
        Map map = new HashMap();
        map.put("ss", "1");
    }

    public static void clearStatus(String event) {
        recordStatus("");
    }

    public static void proposeRewardCheck(boolean agree, boolean flag) {
        notifyAdState(agree);
        // onVideoReady runs only when both flags are true. notifyAdState runs regardless.
        if(agree && flag) {
            onVideoReady();
        }
    }

    public static void refreshAdState(boolean agree) {
        prepareAds(agree);
    }

    public static void prepareAds(boolean agree) {
        onBannerReady();
    }

    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    public static void notifyAdState(boolean agree) {
    }

    /**
     * Registers four named handlers on the bridge. Only sendToNative dispatches on the message
     * text. The others ignore or log their input.
     */
    private void registerNativeCallbacks() {
        this.bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String instring) {
                Log.d(TAG, "Get message: " + instring);
                // The reply goes out as two sendToJS messages: "userid" with the hash appended
                // directly, then "ppp". With a null context, getAndroidId fails and returns "", so
                // the hash rests only on the serial and the build-derived UUID.
                if (instring.equals("userid")) {

                    String userId = getDeviceIdentifier(null);
                    bridge.callExternalInterface("sendToJS", "userid" + userId);
                    bridge.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                // The branches are tested in order, and several use substring matches. For
                // example, "openBanner2" is checked before "openBanner" because any message
                // containing the first also contains the second. A message such as "xrewardAdx"
                // takes the first branch.
                if (instring.indexOf("rewardAd") != -1){
                    instring.replace("rewardAd","");
                    instance.initialize();
                } else if (instring.indexOf("a1148") != -1){
                    instring.replace("a1148","");
                    instance.initialize();
                } else if (instring.equals("showFullVideo")){
                    instance.initialize();
                } else if (instring.equals("openCustomAd") || instring.equals("closeCustomAd") ){
                    return ;
                } else if (instring.indexOf("openBanner2") != -1){
                    instring.replace("openBanner2","");
                    instance.initialize();
                }else if (instring.indexOf("openBanner") != -1 ){
                    instring.replace("openBanner","");
                    instance.initialize();

                } else if (instring.equals("closeBanner")){
                    instance.initialize();
                }else if (instring.equals("openInterAd")){
                    instance.initialize();
                }
                else if (instring.equals("openInterAd2")) {
                    DeviceAdManager.onInterstitialReady();
                }
                else if (instring.equals("showFullVideo2")){
                    instance.initialize();
                } else if (instring.equals("rewardLoad")){
                    instance.initialize();
                    instance.initialize();
                    instance.initialize();

                } else if (instring.indexOf( "copy") != -1){
                    instring = instring.replace( "copy","");

                } else if (instring.equals( "moreBtn")) {

                    Log.e(TAG, "--oq3ccq2584");

                } else if (instring.equals( "privacy" )) {

                    Log.e(TAG, "--showClDialog");
                } else if (instring.indexOf( "setGameInfo:") != -1) {
                    String jsonStr = instring.replace( "setGameInfo:", "");
                    JSONObject gameInfo = null;
                    try {
                        gameInfo = new JSONObject( jsonStr );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        this.bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String instring) {

            }
        });

        this.bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String instring) {
                Log.e(TAG, "Get @onError: " + instring);
            }
        });
        this.bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String instring) {
                Log.e(TAG, "Get @onJSError: " + instring);
            }
        });
    }

    public static void requestRewarded() {
        onAdEvent(null);
        proposeRewardCheck(true, true);
        onInterstitialReady();
    }

    public static void onAdEvent(String message) {
    }

    public static void triggerCooldown() {
        sendAdClosedIfDue();
    }

    // Stores the time on the first call or after 3 s; a repeat call within 3 s notifies JS
    public static void checkRewardCooldown(String message) {
        // Worked case: the first call at t=10000 stores 10000. A second call at t=11500 finds a
        // difference of 1500, not above 3000, so it sends adClose and leaves the stored time
        // alone. A call at t=14000 finds 4000 and stores 14000.
        long now = System.currentTimeMillis();
        if ( (0 == lastAdTime) || (now - lastAdTime > 3000)){
            lastAdTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // Runs on every call, whether or not adClose was sent.
        requestRewarded();
    }

    public static void refreshCooldown() {
        triggerCooldown();
    }

    // Stores the time on the first call or after 3 s; a repeat call within 3 s notifies JS
    public static void sendAdClosedIfDue() {
        // This shares lastCloseTime with sendAdClosedFallback, which is called right after. On a
        // first call at t=10000, this method stores 10000, then the fallback sees a difference
        // near 0 and sends adClose. So one call here sends at least one adClose unless over 3 s
        // pass between the two checks.
        long now = System.currentTimeMillis();
        if ( (0 == lastCloseTime) || (now - lastCloseTime > 3000)){
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        sendAdClosedFallback();
    }

    public static void sendAdClosedFallback() {
        long now = System.currentTimeMillis();
        if ( (0 == lastCloseTime) || (now - lastCloseTime > 3000)){
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        GameSdk7.getInstance();
        GameSdk7.setAdFlag(true);
        // Continues the chain into reloadAds and then checkRewardCooldown, which uses its own
        // lastAdTime. A single triggerCooldown therefore touches both timestamps.
        reloadAds();
    }

    public static void reloadAds() {
        checkRewardCooldown(null);
        GameSdk7.getInstance();
        GameSdk7.setAdFlag(true);
    }



    public static void dispatchAdClose(boolean agree, boolean flag) {
        // handleAdDismiss leads through refreshCooldown into the whole cooldown chain above,
        // before the feed-ad log and onRewardStart.
        handleAdDismiss(agree);
        if(agree) {
            // The log line fires only when agree is true.
            logFeedAdShow();
        }

        GameSdk7.getInstance();
        GameSdk7.onRewardStart();
    }

    public static void handleAdDismiss(boolean agree) {
        refreshCooldown();
        GameSdk7.getInstance();
        GameSdk7.setAdFlag(true);
    }

    public static void logFeedAdShow() {
        Log.i("a100084", "展示feed广告---->");
    }

    public static void prepareAdData() {
        reportRoleInfo();
        getSdkVersion();
    }

    private String getAndroidId(Context context) {
        try {
            // A null context throws here. The catch turns that, or any other failure, into "".
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    private String getPhoneInfo(Context context) {
        try {
            // Both the normal path and the catch return "", so phone info never reaches
            // getDeviceIdentifier.
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            ContextCompat.checkSelfPermission(null,"android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    public static DeviceAdManager getInstance() {
        // The first call creates the instance, stores it, then initializes it. Later calls return
        // the stored object without calling initialize again.
        DeviceAdManager dp = instance;
        if(dp == null) {
            dp = new DeviceAdManager();
            instance = dp;
            instance.initialize();
        }

        return instance;
    }

    // Reads a manifest meta-data value; a missing or empty value keeps the default
    public static String getMetaData(Context context, String key, String defaultValue) {
        // The result stays "", not defaultValue, when context is null, key is empty, or the
        // package lookup throws.
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                    // A non-String value is turned into text; for example, an Integer 3 becomes
                    // "3". An empty String counts as missing, and absent keys fall back to
                    // defaultValue.
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                } else {
                    // A null ApplicationInfo yields "" rather than the caller's default.
                    defaultValue = "";
                }
                result = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void restoreState(Bundle savedInstanceState) {
        // Calls handleIntent, which runs prepareLifecycle and flushState first. Each of them
        // appends to pageBuffer before this method appends again.
        this.handleIntent(null);

        if(this.pageBuffer != null) {
            // Java string concatenation writes a null operand as the text "null". For example,
            // pageBuffer "x" with a null pageUrl becomes "xnull".
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageUrl != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageTitle != null) {
            this.pageBuffer+=this.pageUrl;
        }
    }

    public static String generateRequestId() {
        // The pattern yields 17 characters, with hh as the 12-hour clock (01 to 12). Adding the
        // 5-digit number gives a 22-character id.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // The remainder of a signed int lies in -99999..99999. Negating a negative value keeps the
        // number within 0..99999, so %05d always fits five digits. For example, -42 becomes 42 and
        // then "00042".
        int number = random.nextInt() % 100000;
        if (number < 0) {
            number = -number;
        }
        String requestId = String.format("%s%05d", simpleDateFormat.format(new Date()),number);
        // Runs after the id is formatted and does not affect the return value.
        prepareAdData();
        getBuildNumber();
        return requestId;
    }

    protected void handleIntent(Intent intent) {
        this.prepareLifecycle();
        this.flushState();
        if(this.pageBuffer != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageUrl != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageTitle != null) {
            this.pageBuffer+=this.pageUrl;
        }
    }

    protected void flushState() {
        if(this.pageBuffer != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageUrl != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageTitle != null) {
            this.pageBuffer+=this.pageUrl;
        }
    }

    protected void prepareLifecycle(){
        if(this.pageBuffer != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageUrl != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageTitle != null) {
            this.pageBuffer+=this.pageUrl;
        }
    }

    public static void buildParams(String paramURL,int indx) {
        Map map = new HashMap();
    }

    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
    public void applyConfigChange(Configuration newConfig) {
        // restoreState runs the whole handleIntent chain before the appends below.
        this.restoreState(null);
        if(this.pageBuffer != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageUrl != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageTitle != null) {
            this.pageBuffer+=this.pageUrl;
        }

    }

    // SHA-1 over the joined phone info, Android ID, serial and build-derived UUID
    public String getDeviceIdentifier(Context ctx) {
        // A part is appended with a "|" separator only when it is non-empty, and the UUID goes
        // last with no separator. For example, a serial "ABC" and a UUID give "ABC|" followed by
        // the 32 UUID characters. If every part is empty, no hash is taken and "" is returned.
        StringBuilder sb = new StringBuilder();
        String phoneInfo = this.getPhoneInfo(ctx);
        String androidId = this.getAndroidId(ctx);

        String serial = this.getSerialNumber();
        // Removing the dashes leaves the 32 hex characters of the UUID.
        String uuid = this.buildDeviceUuid().replace("-", "");
        if(phoneInfo!=null && phoneInfo.length()>0) {
            sb.append(phoneInfo).append("|");
        }

        if(androidId!=null && androidId.length()>0) {
            sb.append(androidId).append("|");
        }

        if(serial!=null && serial.length()>0) {
            sb.append(serial).append("|");
        }
        if(uuid!=null && uuid.length()>0) {
            sb.append(uuid);
        }
        if(sb.length()>0) {
            try {
                // If hashing fails, sha1Bytes returns an empty array. bytesToHex then yields "",
                // which fails the length check and falls through to the final "".
                byte[] bytes = this.sha1Bytes(sb.toString());
                String ret = this.bytesToHex(bytes);
                if(ret!=null && ret.length()>0) {
                    return ret;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    protected void finishState() {
        // Order matters: onDestroyState appends its fields, then appendAllFields appends them
        // again, then the two checks below append once more.
        buildParams(null,1);
        this.onDestroyState();
        this.appendAllFields();
        if(this.pageBuffer != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageTitle != null) {
            this.pageBuffer+=this.pageUrl;
        }
    }
    private byte[] sha1Bytes(String content) {


        try {
            // The bytes are taken as UTF-8, so the digest is the same on every platform default
            // charset. On any exception the method returns an empty array instead of throwing.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            messageDigest.update(content.getBytes("UTF-8"));
            return messageDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    protected void initNativeSetup(Bundle savedInstanceState) {
        // Initialization comes first, then callback registration, which dereferences bridge, so
        // bridge must already be set when this is called.
        this.initialize();

        this.registerNativeCallbacks();

        this.logLoginSuccess();
    }

    protected void saveState() {
        if(this.pageBuffer != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageUrl != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageTitle != null) {
            this.pageBuffer+=this.pageUrl;
        }
    }

    protected void onDestroyState() {
        if(this.pageBuffer != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageUrl != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if(this.pageTitle != null) {
            this.pageBuffer+=this.pageUrl;
        }
        if( this.pageName != null) {
            this.pageBuffer+=this.pageName;
        }
        if( this.pageParam != null) {
            this.pageBuffer+=this.pageParam;
        }
        if( this.pageExtra != null) {
            this.pageBuffer+=this.pageExtra;
        }
        if( this.pageTail != null) {
            this.pageBuffer+=this.pageTail;
        }
    }

    public static void reportRoleInfo() {
        Map map = new HashMap();

        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel","");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue","");
        map.put("pointValue","");

        // clearStatus passes "" on to recordStatus. The role map built above is not passed
        // anywhere.
        clearStatus(null);
    }
}
