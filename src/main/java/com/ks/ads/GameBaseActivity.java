/*
 * Bridges a JavaScript game running in the Egret runtime to native Android code through a lazily
 * created singleton. Its NativeBridge player receives "sendToNative" messages and answers through
 * "sendToJS". getInstance builds the object and runs initPlayer. onStart then registers the
 * message handlers, so player must already be assigned by then. The static ad-close and ad-show
 * methods call each other in a chain and share static timestamps that throttle repeated calls
 * within 3000 ms. buildUserId hashes device identifiers into a hex id. Several lifecycle methods
 * append the info fields onto gameInfo.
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

public class GameBaseActivity {
    /**
     * Stays null until getInstance runs; the throttled ad methods dereference instance.player, so
     * calling them before getInstance, or before player is set, throws NullPointerException.
     */
    public static GameBaseActivity instance = null;

    private static final String TAG = "a1000137";

    private long startTime = 0L;
    private long lastTime = 0L;
    private long elapsedTime = 0L;

    /**
     * initPlayer sets this once when it is null. infoB through infoM are private and never
     * assigned in this class, so they stay null. Each append that runs therefore adds the literal
     * text "null", because Java string concatenation renders a null operand that way.
     */
    private String gameInfo;
    private String infoB;
    private String infoC;
    private String infoD;
    private String infoE;
    private String infoF;
    private String infoJ;
    private String infoM;

    private boolean indicator = false;
    private boolean debugMode = false;
    private boolean ready = false;

    protected NativeBridge player;

    /**
     * Masking with 255 turns a signed byte into 0..255, and the zero pad keeps every value at two
     * digits: byte -1 gives "ff", byte 10 gives "0a". Because of the doubling, a 20-byte SHA-1
     * digest becomes 80 characters.
     */
    private String toHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        int len = data.length;

        for(int j = 0; j < len; ++j) {
            String hex = Integer.toHexString(data[j] & 255);
            if (hex.length() == 1) {
                buf.append("0");
            }

            // each hex pair is written twice
            buf.append(hex);
            buf.append(hex);
        }
        return (buf.toString()).toUpperCase(Locale.CHINA);
    }

    public static int getVersion() {
        return 10;
    }

    /**
     * Builds a digit string from a fixed prefix followed by one digit per Build field, each digit
     * being that field's length mod 10. HARDWARE contributes three digits and MODEL two; for
     * example, a MODEL of "Pixel 5" (length 7) adds "77". Any exception yields "".
     */
    private String getDeviceUuid() {
        try {
            StringBuilder buf = new StringBuilder();
            buf.append("3883756");

            buf.append(Build.BOARD.length() % 10);
            buf.append(Build.BRAND.length() % 10);
            buf.append(Build.DEVICE.length() % 10);

            String tmp = Build.HARDWARE;
            buf.append(tmp.length() % 10);
            buf.append(tmp.length() % 10);
            buf.append(tmp.length() % 10);

            buf.append(Build.ID.length() % 10);
            tmp = Build.MODEL;
            buf.append(tmp.length() % 10);
            buf.append(tmp.length() % 10);
            buf.append(Build.PRODUCT.length() % 10);
            tmp = Build.SERIAL;
            buf.append(tmp.length() % 10);
            // Both hashCode values are ints widened to long with sign extension, so each half of
            // the UUID has its upper 32 bits all zeros or all ones.
            return new UUID(buf.toString().hashCode(), tmp.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getSubVersion() {
        return 566;
    }

    public static void sendStat(String event) {
        Map<String, String> customData = new HashMap<>();
        customData.put("ss", "1");
    }
    public static void onVoid() {}

    public static void onAdEvent(boolean pPlayAd,boolean pIntAd) {
        onNotify(pPlayAd);
        if(pPlayAd && pIntAd) {
            onVoid();
        }
    }

    public static void onNotify(boolean pPlayed) {
    }
    public static void onVoidW() {
    }

    private String getSerial(){
        String serial = "";
        try{
            serial = Build.SERIAL;
        }catch(Exception e){
            e.printStackTrace();
        }
        return serial;
    }

    public static void logShowFeed(){
        Log.i(TAG, "展示feed广告---->");
    }
    /**
     * Calls reportRoleInfo, which continues through sendEmptyStat to sendStat; the getVersion
     * result is discarded.
     */
    public static void resetRoles() {
        reportRoleInfo();
        getVersion();
    }

    public static void onLoadAd(boolean pPlayed) {
        onVoidW();
    }

    public static void onReloadAd(boolean pPlayed) {
        onLoadAd(pPlayed);
    }
    /**
     * The id is 17 timestamp characters plus 5 zero-padded digits. The pattern uses "hh", the
     * 12-hour field with no AM/PM marker, so a morning time and the matching afternoon time format
     * the same way.
     */
    public static String generateId() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        int number = new SecureRandom().nextInt() % 100000;
        // Java's % keeps the dividend's sign, so the remainder lies in -99999..99999 and the
        // negation maps it into 0..99999. For example, nextInt() = -1234567 gives -34567, which
        // becomes 34567.
        if(number < 0) {
            number = -number;
        }

        Object[] args = new Object[]{formatter.format(new Date()), Integer.valueOf(number)};
        String id = String.format("%s%05d", args);
        GameBaseActivity.resetRoles();
        GameBaseActivity.getSubVersion();
        return id;
    }
    /**
     * A null ctx throws inside the try block; the exception is printed and "" is returned.
     */
    private String getAndroidId(Context ctx) {
        String id = "";
        try{
            id = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
        }catch(Exception e){
            e.printStackTrace();
        }

        return id;
    }

    /**
     * phoneState is never reassigned, so this returns "" on every path, and buildUserId never adds
     * a phone-state segment.
     */
    private String getPhoneState(Context ctx) {

        String phoneState = "";
        try{
            TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);

            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        }catch(Exception e){
            e.printStackTrace();
        }
        return phoneState;
    }
    /**
     * initPlayer runs only when the singleton is first created; every later call returns that same
     * object.
     */
    public static GameBaseActivity getInstance(){
        if(instance == null){
            instance = new GameBaseActivity();
            instance.initPlayer();
        }

        return instance;
    }

    /**
     * Zero means no time has been recorded yet. lastCloseTime is shared by closeAdThrottled and
     * closeAdWithState; lastBannerTime is used only by showAdThrottled.
     */
    private static long lastCloseTime = 0;
    private static long lastBannerTime = 0;
    private static long lastRewardTime = 0;

    /**
     * Starts the chain closeAdNow, closeAdThrottled, closeAdWithState, showAdDefault,
     * showAdThrottled, showInterAd.
     */
    public static void closeAd(){
        closeAdNow();
    }
    /**
     * Appends in a fixed order; note that the infoC check appends infoB. With only gameInfo set,
     * one "null" is added.
     */
    protected void appendInfoA(){
        if(gameInfo != null){
            gameInfo += infoB;
        }

        if(infoB != null){
            gameInfo += infoB;
        }

        if(infoC!= null){
            gameInfo += infoB;
        }

        if(infoD!= null){
            gameInfo += infoD;
        }

        if(infoE!= null){
            gameInfo += infoE;
        }

        if(infoF!= null){
            gameInfo += infoF;
        }

        if(infoJ!= null){
            gameInfo += infoJ;
        }

        if(infoM!= null){
            gameInfo += infoM;
        }
    }
    /**
     * Returns "" when context is null, key is empty, ai is null or the lookup throws. defaultValue
     * is used only when the key is absent or maps to an empty String. Non-String values go through
     * String.valueOf, so an integer 5 becomes "5".
     */
    public static String readMetaData(Context context, String key, String defaultValue) {

        String result = "";
        if(context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    Object value = ai.metaData != null ? ai.metaData.get(key) : null;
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
        }
        return result;
    }

    private void onLoginSuccess(){
        Log.i(TAG, "login onSuccess ");

        String info = "";
        Log.i(TAG, info);

        TextUtils.isEmpty(info);
    }
    public static void sendEmptyStat(String event) {
        sendStat("");
    }

    /**
     * onNewIntent runs onResume and onPause, then makes its own append, and this method adds one
     * more. Starting from "a1000138", the result is therefore "a1000138nullnullnullnull".
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);

        if(gameInfo != null){
            gameInfo += infoB;
        }

        if(infoB != null){
            gameInfo += infoB;
        }

        if(infoC!= null){
            gameInfo += infoB;
        }
    }

    /**
     * "SHA1" is an alias the standard providers accept and yields 20 bytes. On any failure a
     * zero-length array comes back, which toHex turns into "".
     */
    private byte[] sha1(String data) {
        MessageDigest msgDigest = null;
        byte[] bytes;
        try {
            msgDigest = MessageDigest.getInstance("SHA1");
            msgDigest.reset();
            msgDigest.reset();
            msgDigest.update(data.getBytes("UTF-8"));
            bytes = msgDigest.digest();
        }
        catch(Exception e) {
            bytes = "".getBytes();
        }
        return bytes;
    }

    /**
     * The eight empty role fields stay in a local raw map that is not passed on; the call chain
     * continues with sendEmptyStat(null).
     */
    public static void reportRoleInfo() {
        Map customData = new HashMap();
        customData.put("roleId", "");
        customData.put("roleName", "");
        customData.put("roleLevel", "");
        customData.put("areaId", "");

        customData.put("areaName","");
        customData.put("chapter", "");
        customData.put("combatValue", "");
        customData.put("pointValue", "");
        GameBaseActivity.sendEmptyStat(null);
    }
    /**
     * The intent is ignored. onResume runs before onPause, and each appends once when gameInfo is
     * non-null.
     */
    protected void onNewIntent(Intent intent) {
        onResume();
        onPause();

        if(gameInfo != null){
            gameInfo += infoB;
        }

        if(infoB != null){
            gameInfo += infoB;
        }

        if(infoC!= null){
            gameInfo += infoB;
        }
    }

    protected void onResume() {
        if(gameInfo != null){
            gameInfo += infoB;
        }

        if(infoB != null){
            gameInfo += infoB;
        }

        if(infoC!= null){
            gameInfo += infoB;
        }
    }
    protected void onPause() {
        if(gameInfo != null){
            gameInfo += infoB;
        }

        if(infoB != null){
            gameInfo += infoB;
        }

        if(infoC!= null){
            gameInfo += infoB;
        }
    }
    public static void closeAdNow(){
        closeAdThrottled();
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Trace: on the first call lastCloseTime is 0, so it is set to now. closeAdWithState then sees
     * a gap of about 0 ms and sends "adClose". A call 2500 ms later sends "adClose" in both
     * methods and leaves the timestamp unchanged, so the window stays anchored at the first call.
     * A call 3001 ms after that anchor records a new time.
     */
    public static void closeAdThrottled(){
        long now = System.currentTimeMillis();
        // a second call within 3 seconds tells the JS side the ad was closed
        boolean recent = 0 != lastCloseTime && (now - lastCloseTime) <= 3000;
        if(!recent){
            lastCloseTime = now;
        }else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        closeAdWithState();
    }

    /**
     * Re-checks the same lastCloseTime that closeAdThrottled may have just set, then calls AdSdk
     * and continues the chain.
     */
    public static void closeAdWithState(){
        long now = System.currentTimeMillis();

        boolean recent = 0 != lastCloseTime && (now - lastCloseTime) <= 3000;

        if(!recent){
            lastCloseTime = now;
        }else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
        AdSdk.getInstance().setTrackingEnabled(true);

        showAdDefault();
    }

    /**
     * pIntAd is ignored. hideBanner runs the whole close chain before the optional feed log and
     * the clearAdCache call.
     */
    public static void refreshAd(boolean pPlayed,boolean pIntAd){
        hideBanner(pPlayed);
        if(pPlayed) {
            logShowFeed();
        }
        AdSdk.getInstance().clearAdCache();
    }

    public static void onAdShown(String event) {
    }

    public static void showAdDefault(){
        showAdThrottled(null);
        AdSdk.getInstance().setTrackingEnabled(true);
    }

    public static void noop(){}
    /**
     * event is ignored. This uses its own lastBannerTime window: the first call only records the
     * time, and any call within 3000 ms of that time sends "adClose".
     */
    public static void showAdThrottled(String event){
        long now = System.currentTimeMillis();

        boolean recent = 0 != lastBannerTime && (now - lastBannerTime) <= 3000;

        if(!recent){
            lastBannerTime = now;
        }else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        showInterAd();
    }

    public static void showInterAd() {
        onAdShown(null);
        onAdEvent(true, true);
        noop();
    }

    /**
     * loadConfig runs on every call, but gameInfo is set only while it is null, so the repeated
     * calls from the handlers keep any appended text. player is not assigned here.
     */
    public void initPlayer(){
        AdSdk.getInstance().loadConfig();
        if(gameInfo == null) {
            gameInfo = new String("a1000138");
        }
    }

    public static void logEvent(String key, int value) {
        Map customData = new HashMap();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
    }
    /**
     * Non-empty parts are joined, each followed by "|" except the dash-free UUID. For example,
     * "abc" and "XYZ" plus the UUID give "abc|XYZ|<32 hex>". That string is hashed to 20 bytes and
     * hex-encoded into 80 uppercase characters. With a null ctx, as the handler passes, only the
     * serial and UUID parts can appear.
     */
    public String buildUserId(Context ctx) {

        StringBuilder buf = new StringBuilder();

        String uid = "";

        String phoneState = getPhoneState(ctx);
        String androidId = getAndroidId(ctx);
        String serial = getSerial();
        String uuid = getDeviceUuid();

        uuid = uuid.replace("-", "");
        if(phoneState != null && phoneState.length() > 0) {
            buf.append(phoneState);
            buf.append("|");
        }

        if(androidId != null && androidId.length() > 0) {
            buf.append(androidId);
            buf.append("|");
        }

        if(serial != null && serial.length() > 0) {
            buf.append(serial);
            buf.append("|");
        }

        if(uuid != null && uuid.length() > 0) {
            buf.append(uuid);
        }
        if(buf.length() > 0) {
            try {
                byte[] result = sha1(buf.toString());
                uid = toHex(result);
                return uid;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uid;
    }

    /**
     * Runs onCreate's four appends and then its own one, adding five in total when gameInfo is
     * non-null.
     */
    public void onConfigurationChanged(Configuration newConfig){
        onCreate(null);
        if(gameInfo != null){
            gameInfo += infoB;
        }

        if(infoB != null){
            gameInfo += infoB;
        }

        if(infoC!= null){
            gameInfo += infoB;
        }
    }

    /**
     * pRemove is ignored; this starts the closeAd chain and then sets tracking through AdSdk.
     */
    public static void hideBanner(boolean pRemove){
        closeAd();
        AdSdk.getInstance().setTrackingEnabled(true);
    }
    /**
     * initPlayer must precede registerNativeHandlers, and player must be non-null before the
     * registration call.
     */
    protected void onStart(Bundle savedInstanceState){
        initPlayer();


        registerNativeHandlers();
        onLoginSuccess();
    }

    /**
     * The checks run in order and the first match wins. Because indexOf matches anywhere in the
     * message, "openBanner2" is tested before "openBanner", since any message containing the first
     * also contains the second.
     */
    private void registerNativeHandlers() {
        //region 处理消息
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // An exact "userid" request gets two replies: "userid" with the hashed id
                // appended, then "ppp".
                if ( message.equals("userid")) {
                    String uid = buildUserId(null);
                    player.callExternalInterface("sendToJS", "userid" + uid);
                    player.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message = message.replace("rewardAd", "");
                    GameBaseActivity.instance.initPlayer();
                } else if (message.indexOf("a1148") != -1) {
                    message = message.replace("a1148", "");
                    GameBaseActivity.instance.initPlayer();
                } else if (message.equals("showFullVideo")) {
                    GameBaseActivity.instance.initPlayer();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message = message.replace("openBanner2", "");
                    GameBaseActivity.instance.initPlayer();
                } else if (message.indexOf("openBanner") != -1) {
                    message = message.replace("openBanner", "");
                    GameBaseActivity.instance.initPlayer();
                } else if (message.equals("closeBanner")) {
                    GameBaseActivity.instance.initPlayer();
                } else if (message.equals("openInterAd")) {
                    GameBaseActivity.instance.initPlayer();
                } else if (message.equals("openInterAd2")) {
                    GameBaseActivity.instance.noop();
                } else if (message.equals("showFullVideo2")) {
                    GameBaseActivity.instance.initPlayer();
                } else if (message.equals("rewardLoad")) {
                    GameBaseActivity.instance.initPlayer();
                    GameBaseActivity.instance.initPlayer();
                    GameBaseActivity.instance.initPlayer();
                } else if (message.indexOf("copy") != -1) {
                    message = message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(TAG, "--oq3ccq25137");
                } else if (message.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    message = message.replace("setGameInfo:", "");
                    try {
                        new JSONObject(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // State messages are accepted and ignored; error and JS-error messages are only logged.
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
        //endregion
    }

    /**
     * With only gameInfo set, this adds one "null".
     */
    protected void onStop(){
        if(gameInfo != null){
            gameInfo += infoB;
        }

        if(infoB != null){
            gameInfo += infoB;
        }

        if(infoC!= null){
            gameInfo += infoB;
        }
    }

    /**
     * logEvent has no effect beyond building a local map. appendInfoY, then appendInfoA, then this
     * method's own check each add one "null" when only gameInfo is set.
     */
    protected void onDestroy(){
        logEvent(null,1);
        appendInfoY();


        appendInfoA();
        if(gameInfo != null){
            gameInfo += infoB;
        }

        if(infoC!= null){
            gameInfo += infoB;
        }
    }

    /**
     * Same as appendInfoA except that infoJ is not checked.
     */
    protected void appendInfoY(){

        if(gameInfo != null){
            gameInfo += infoB;
        }

        if(infoB != null){
            gameInfo += infoB;
        }

        if(infoC!= null){
            gameInfo += infoB;
        }

        if(infoD!= null){
            gameInfo += infoD;
        }

        if(infoE != null){
            gameInfo += infoE;
        }

        if(infoF!= null){
            gameInfo += infoF;
        }

        if(infoM!= null){
            gameInfo += infoM;
        }
    }
}
