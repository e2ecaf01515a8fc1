/*
 * Connects an Egret game's JavaScript to native code for ads and a device identifier. getInstance
 * lazily creates the shared instance and runs initSdk. onCreateHandle then registers handlers on
 * the bridge: "sendToNative" messages mostly re-run initSdk, and "userid" is answered with a SHA-1
 * fingerprint of device properties. A chain of static close methods throttles close events with
 * static timestamps and sends "adClose" back to JS when two come within three seconds. The
 * lifecycle handlers keep appending the string fields onto appText.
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

public class AdManager14 {

    private String gs;
    private String gss;
    private String mmms;

    protected NativeBridge bridge;
    /**
     * initSdk sets appText when it is null, and the lifecycle and appending methods then grow it
     * by concatenating the other string fields.
     */
    private String appText,appText2,appText3,appText4,appText5;

    private long openTime = 0L;
    private long rewardTime = 0L;
    private long lastOpenTime = 0L;
    private static final String LOG_TAG = "a1000113";

    /**
     * Shared instance created by getInstance. The static throttle paths dereference
     * instance.bridge, so instance and its bridge must both be set before any close or
     * interstitial call reaches an "adClose" branch.
     */
    public static AdManager14 instance;
    private boolean rewardReady;
    private boolean bannerShown;
    private boolean interstitialShown;

    /**
     * Masking with 0xFF stops sign extension, and single digits are zero-padded so each byte gives
     * exactly two characters. For example, byte -1 becomes 255, then "ff", then "FF"; byte 10
     * becomes "a", then "0a", then "0A".
     */
    private String bytesToHex(byte[] bytes){
        StringBuilder sb = new StringBuilder();
        for (int i = 0;i < bytes.length;i++){
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if(hex.length()==1){
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }
    public static int getVersionNumber(){
        return 10;
    }
    /**
     * Builds a fixed prefix followed by one digit per build field (its length mod 10), with some
     * fields repeated. For example, a BOARD value of length 7 contributes "7". That string's
     * hashCode becomes the UUID's high 64 bits and the serial's hashCode its low 64 bits, each int
     * sign-extended to long. Any exception gives "".
     */
    private String getDeviceUuid(){
        try{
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

            return new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode()).toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes. On failure it returns an empty array, which
     * bytesToHex turns into "", so buildDeviceId then returns "".
     */
    private byte[] sha1Bytes(String data){
        try{
            MessageDigest msgDigest = MessageDigest.getInstance("SHA1");
            msgDigest.reset();
            msgDigest.reset();
            msgDigest.update(data.getBytes("UTF-8"));
            return msgDigest.digest();
        }catch (Exception e){
            return "".getBytes();
        }
    }

    /**
     * The map is local and discarded, so the call has no lasting effect.
     */
    public static void buildFlagMap(String args){
        new HashMap<String, String>().put("ss", "1");
    }

    /**
     * onAdReady runs only when both flags are true. Both callees have empty bodies here.
     */
    public static void showAdIfReady(boolean shouldShow, boolean shouldDiscard){
        onAdToggle(shouldShow);
        if (shouldShow && shouldDiscard){
            onAdReady();
        }
    }

    public static void toggleState(boolean state){
        refreshState(state);
    }

    /**
     * Runs reportRoleInfo, which leads to clearData and then buildFlagMap; each builds only local
     * maps. The version number is fetched and discarded.
     */
    public static void resetStats(){
        reportRoleInfo();
        getVersionNumber();
    }

    public static void refreshState(boolean isNew){
        onAdShown();
    }

    public static void reportRoleInfo(){
        Map<String ,String > dict =new HashMap<>();

        dict.put("roleId", String.valueOf(""));
        dict.put("roleName", String.valueOf(""));
        dict.put("roleLevel", String.valueOf(""));
        dict.put("areaId", String.valueOf(""));
        dict.put("areaName", String.valueOf(""));
        dict.put("chapter", String.valueOf(""));
        dict.put("combatValue", String.valueOf(""));
        dict.put("pointValue", String.valueOf(""));
        clearData(null);
    }

    /**
     * Runs the full onNewIntentHandle chain first, then the same three checks again. Each check
     * appends gs, not gss. For example, with appText "a" and gs "x" non-null, one block gives
     * "axxx". Concatenating onto a null appText yields "null" followed by gs.
     */
    public void onRestoreState(Bundle savedInstanceState){
        onNewIntentHandle(null);
        if(appText!=null)
        {
            appText+= gs;
        }
        if(gs!=null)
        {
            appText+= gs;
        }
        if(gss!=null)
        {
            appText+= gs;
        }
    }

    /**
     * "hh" is the 12-hour clock with no AM/PM marker. The 17-character timestamp is followed by
     * five digits, giving 22 characters in total.
     */
    public static String generateOrderId(){
        String date = (new SimpleDateFormat("yyyyMMddhhmmssSSS")).format(new Date());
        SecureRandom random = new SecureRandom();

        // nextInt() % 100000 lies in -99999..99999. Negating makes it 0..99999, and %05d pads it,
        // so -42 becomes "00042".
        int num = random.nextInt() % 100000;
        num = num < 0 ? -num : num;
        String orderId = String.format("%s%05d", date, num);
        resetStats();
        getBuildCode();
        return orderId;
    }

    public static int  getBuildCode(){
        return 566;
    }

    protected void onActivityResultHandle(int requestCode, int resultCode, Intent data){

    }

    public static void onAdToggle(boolean show){

    }

    public static void onInit(String args){

    }

    /**
     * Applies the interstitial throttle (which also runs refreshAds), then calls into AdManager17.
     * This is the tail of the close chain that starts at closeAllAds.
     */
    public static void handleCloseNoInterval() {
        checkInterstitialInterval(null);
        AdManager17.getInstance();
        AdManager17.applyAdFlag(true);
    }

    /**
     * The first call, or any call more than 3000 ms after the last accepted one, records the time.
     * A call inside the window sends "adClose" and leaves the timestamp alone, so the window
     * counts from the last accepted call. For example, accepted at 0, then a call at 2500 sends
     * adClose, and a call at 3001 is accepted. refreshAds runs in both cases.
     */
    public static void checkInterstitialInterval(String args) {
        long curTime = System.currentTimeMillis();
        if (0 == lastInterstitialTime || curTime - lastInterstitialTime > 3000) {
            lastInterstitialTime = curTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        refreshAds();
    }

    /**
     * Each callee here, and onAdToggle and onAdReady reached through showAdIfReady, has an empty
     * body in this class.
     */
    public static void refreshAds(){
        onInit(null);
        showAdIfReady(true,true);
        onAdClosed();
    }

    public static void onAdReady()
    {

    }
    public static void onAdShown(){

    }
    public static void onAdClosed(){

    }
    /**
     * Millisecond timestamps shared by all callers. Zero means no event has been recorded yet.
     */
    private static long lastCloseTime;
    private static long lastInterstitialTime;
    private static long lastBannerTime;
    /**
     * Path taken: prepareClose, handleClose, checkCloseInterval, checkCloseIntervalAndCount,
     * handleCloseNoInterval, checkInterstitialInterval, refreshAds, then the AdManager17 calls.
     * The show argument is not read.
     */
    public static void closeAllAds(boolean show){
        prepareClose();
        AdManager17.getInstance();
        AdManager17.applyAdFlag(true);
    }

    public static void prepareClose(){
        handleClose();
    }

    /**
     * Runs the whole close chain first, logs only when show is true, then clears pending ads in
     * AdManager17. force is not read.
     */
    public static void closeAdFlow(boolean show,boolean force){
        closeAllAds(show);
        if(show){
            showAdLog();
        }
        AdManager17.getInstance();
        AdManager17.clearPendingAds();
    }

    public static void showAdLog(){
        Log.i(LOG_TAG, "展示feed广告---->");
    }

    public static void clearData(String args){
        buildFlagMap("");
    }

    public static void handleClose() {
        checkCloseInterval();
    }

    /**
     * Shares lastCloseTime with checkCloseIntervalAndCount, which runs right after it. When this
     * check accepts and stores now, the second check usually sees a gap near zero and sends
     * "adClose". So an accepted close normally still sends one "adClose", and a rejected one sends
     * two.
     */
    public static void checkCloseInterval(){
        long curTime = System.currentTimeMillis();
        if (0 == lastCloseTime || curTime - lastCloseTime > 3000) {
            lastCloseTime = curTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        checkCloseIntervalAndCount();
    }
    /**
     * Repeats the close-window test on the same timestamp, then calls AdManager17 and continues
     * into the interstitial throttle.
     */
    public static void checkCloseIntervalAndCount()
    {
        long curTime = System.currentTimeMillis();
        if (0 == lastCloseTime || curTime - lastCloseTime > 3000) {
            lastCloseTime = curTime;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        AdManager17.getInstance();
        AdManager17.applyAdFlag(true);
        handleCloseNoInterval();
    }

    /**
     * initSdk must come first so appText and AdManager17 are initialised. registerNativeCallbacks
     * dereferences bridge, which must already be assigned.
     */
    protected void onCreateHandle(Bundle savedInstanceState){
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }

    protected void onResumeHandle(){

        if(appText!=null)
        {
            appText+= gs;
        }
        if(gs!=null)
        {
            appText+= gs;
        }
        if(gss!=null)
        {
            appText+= gs;
        }
    }

    /**
     * The intent is not read. Three identical blocks run here (appended, appendedTow, then this
     * one), so one call can append gs up to nine times.
     */
    protected void onNewIntentHandle(Intent intent){
        appended();
        appendedTow();
        if(appText!=null)
        {
            appText+= gs;
        }
        if(gs!=null)
        {
            appText+= gs;
        }
        if(gss!=null)
        {
            appText+= gs;
        }
    }

    /**
     * createEmptyMap has no lasting effect. This block checks appText and gss but not gs.
     */
    protected void onPauseHandle(){

        createEmptyMap(null, 1);
        appendedC();
        xChannel();
        if(appText!=null)
        {
            appText+= gs;
        }
        if(gss!=null)
        {
            appText+= gs;
        }
    }

    public void onPermissionResult(int requestCode,@NonNull  String[] permissions,@NonNull int[] grantResults){

    }

    /**
     * Runs onRestoreState, which itself runs onNewIntentHandle, before its own three checks. So gs
     * can be appended up to fifteen times per configuration change.
     */
    public void onConfigChanged(Configuration conf){
        onRestoreState(null);
        if(appText!=null)
        {
            appText+= gs;
        }
        if(gs!=null)
        {
            appText+= gs;
        }
        if(gss!=null)
        {
            appText+= gs;
        }
    }

    protected void  appendedTow()
    {
        if(appText!=null)
        {
            appText+= gs;
        }
        if(gs!=null)
        {
            appText+= gs;
        }
        if(gss!=null)
        {
            appText+= gs;
        }

    }

    protected void appended()
    {
        if(appText!=null)
        {
            appText+= gs;
        }
        if(gs!=null)
        {
            appText+= gs;
        }
        if(gss!=null)
        {
            appText+= gs;
        }
    }
    /**
     * After the usual gs checks, each non-null extra field (mmms and appText2 through appText5) is
     * appended once, in that order.
     */
    protected void xChannel()
    {

        if(appText!=null)
        {
            appText+= gs;
        }
        if(gs!=null)
        {
            appText+= gs;
        }
        if(gss!=null)
        {
            appText+= gs;
        }
        if(mmms!=null)
        {
            appText+= mmms;
        }
        if(appText2!=null)
        {
            appText+= appText2;
        }
        if(appText3!=null)
        {
            appText+= appText3;
        }
        if(appText4!=null)
        {
            appText+= appText4;
        }
        if(appText5!=null)
        {
            appText+= appText5;
        }
    }
    /**
     * Like xChannel but without appText4.
     */
    protected  void appendedC()
    {
        if(appText!=null)
        {
            appText+= gs;
        }
        if(gs!=null)
        {
            appText+= gs;
        }
        if(gss!=null)
        {
            appText+= gs;
        }
        if(mmms!=null)
        {
            appText+= mmms;
        }
        if(appText2!=null)
        {
            appText+= appText2;
        }
        if(appText3!=null)
        {
            appText+= appText3;
        }
        if(appText5!=null)
        {
            appText+= appText5;
        }
    }


    /**
     * AdManager17 init runs on every call, but appText is set only while null, so repeated calls
     * keep what has built up. The message handlers call this many times.
     */
    public void initSdk(){
        AdManager17.getInstance().init();
        if(appText==null)
        {
            appText = new String("a1000114");
        }
    }

    /**
     * Stays "" when the lookup throws, for example with a null context. Settings.Secure.getString
     * can also return null, which buildDeviceId checks for.
     */
    private String getAndroidId(Context context){
        String androidId = "";
        try{
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            e.printStackTrace();
        }
        return androidId;
    }

    private String getDeviceSerial(){
        String serial = "";
        try{
            serial = Build.SERIAL;
        }catch (Exception e){
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * phoneState is never reassigned, so the result is always "". Exceptions from the service
     * lookup or permission check are caught and logged.
     */
    private String getPhoneState(Context context){
        String phoneState = "";
        try{
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE);
        }catch (Exception e){
            e.printStackTrace();
        }

        return phoneState;
    }
    /**
     * Joins the non-empty parts with "|", uses the UUID without dashes, and hashes the result to
     * 40 upper-case hex characters. For example, androidId "abc" and serial "XYZ" give "abc|XYZ|"
     * followed by the UUID before hashing. An empty input or empty digest returns "".
     */
    public String buildDeviceId(Context context){
        StringBuilder deviceId = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId =  getAndroidId(context);
        String deviceSerial = getDeviceSerial();
        String deviceUuid = getDeviceUuid().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            deviceId.append(phoneState);
            deviceId.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            deviceId.append(androidId);
            deviceId.append("|");
        }
        if (deviceSerial != null && deviceSerial.length() > 0) {
            deviceId.append(deviceSerial);
            deviceId.append("|");
        }
        if (deviceUuid != null && deviceUuid.length() > 0) {
            deviceId.append(deviceUuid);
        }
        if (deviceId.length() > 0){
            try{
                byte[] hash = sha1Bytes(deviceId.toString());
                String sha1 = bytesToHex(hash);
                if (sha1 == null || sha1.length() <= 0){
                    return "";
                }else{
                    return sha1;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns "" when context is null, key is empty, or the package lookup throws. It returns
     * defaultValue when the key is missing or maps to an empty String; otherwise it returns
     * String.valueOf the value, so integer meta-data 5 gives "5".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String value = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (ai != null) {
                    Object metaValue = ai.metaData != null ? ai.metaData.get(key) : null;
                    if (metaValue != null) {
                        value = String.valueOf(metaValue);
                        if (metaValue instanceof String && ((String) metaValue).isEmpty()) {
                            value = defaultValue;
                        }
                    } else {
                        value = defaultValue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Branches are tested in order, and substring tests match anywhere in the message. So
     * "openBanner2" must be checked before "openBanner", which also matches it. replace strips
     * every occurrence of the marker, so "openBanner2abc" leaves "abc".
     */
    private void registerNativeCallbacks(){
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String msg){
                Log.d(LOG_TAG, "Get message: " + msg);
                if (msg.equals("userid")) {
                    //获取id
                    String openid = buildDeviceId(null);
                    // The hash is sent directly after "userid" with no separator, followed by a
                    // separate "ppp" message.
                    bridge.callExternalInterface("sendToJS", "userid" + openid);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else if (msg.indexOf("rewardAd") != -1) {
                    //激励视频
                    String bid = msg.replace("rewardAd", "");
                    instance.initSdk();
                } else if (msg.indexOf("a1148") != -1) {
                    String bid = msg.replace("a1148", "");
                    instance.initSdk();
                } else if (msg.equals("showFullVideo")) {
                    //全屏视频
                    instance.initSdk();
                } else if (msg.equals("openCustomAd")) {
                    //自定义广告
                } else if (msg.equals("closeCustomAd")) {
                    //关闭自定义广告
                } else if (msg.indexOf("openBanner2") != -1) {
                    //banner广告
                    String bid = msg.replace("openBanner2", "");
                    instance.initSdk();
                } else if (msg.indexOf("openBanner") != -1) {
                    //banner广告
                    String bid = msg.replace("openBanner", "");
                    instance.initSdk();
                }  else if (msg.equals("closeBanner")) {
                    //关闭banner广告
                    instance.initSdk();
                } else if (msg.equals("openInterAd")) {
                    //插屏广告
                    instance.initSdk();
                } else if (msg.equals("openInterAd2")) {
                    //插屏广告
                    onAdClosed();
                } else if (msg.equals("showFullVideo2")) {
                    //全屏视频
                    instance.initSdk();
                } else if (msg.equals("rewardLoad")) {
                    //预加载激励视频广告
                    instance.initSdk();
                    // rewardLoad runs initSdk three times, so AdManager17 init runs three times.
                    instance.initSdk();
                    instance.initSdk();
                } else if (msg.indexOf("copy")!= -1) {
                    //复制参数
                    String content = msg.replace("copy", "");
                } else if (msg.equals("moreBtn")) {
                    //打开更多游戏
                    Log.e(LOG_TAG, "--oq3ccq25113");
                } else if (msg.equals("privacy")) {
                    //隐私政策
                    Log.e(LOG_TAG, "--showClDialog");
                }else if (msg.indexOf("setGameInfo:") != -1) {
                    // replace removes every "setGameInfo:" in the message, not just the prefix.
                    // Malformed JSON is only logged.
                    try {
                        String gameData = msg.replace("setGameInfo:", "");
                        JSONObject gameInfo = new JSONObject(gameData);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });

        // State events are accepted and ignored; the error handlers below only log.
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String msg){
            }
        });

        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String msg){
                Log.e(LOG_TAG, "Get @onError: " + msg);
            }
        });

        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String msg){
                Log.e(LOG_TAG, "Get @onJSError: "+ msg);
            }
        });
    }

    private void logLoginSuccess(){
        Log.i(LOG_TAG, "login onSuccess ");
        Log.i(LOG_TAG, "");
        TextUtils.isEmpty("");
    }
    /**
     * The map is local, so the call has no lasting effect.
     */
    public static void createEmptyMap(String args,int  count)
    {
        HashMap hm=new HashMap();
    }

    /**
     * Runs initSdk only when it creates the instance. It does not set bridge, which must be
     * assigned before onCreateHandle or any throttle path that posts to JS.
     */
    public static AdManager14 getInstance(){
        if (instance == null) {
            instance = new AdManager14();
            instance.initSdk();
        }
        return instance;
    }

}
