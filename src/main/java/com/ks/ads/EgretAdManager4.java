/*
 * Connects an Egret native player to ad handling through static entry points and one shared
 * instance. Messages on the sendToNative interface are matched by exact text or substring, and
 * most are answered by rerunning init, which starts the AdManager55 SDK and seeds a string buffer.
 * Ad lifecycle calls chain statically from checkAdState through to showAd, and three-second
 * timestamp windows decide when to send adClose back to JavaScript. Lifecycle hooks append
 * identifier fields to the buffer, and buildDeviceKey hashes device identifiers into the key sent
 * for a userid request. Static paths that reach instance.player need getInstance to have run and
 * player to have been set.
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

public class EgretAdManager4 {
    /**
     * Log tag for most calls here; registerCallbacks and onLoginSuccess repeat the same literal
     * instead of using it.
     */
    private static final String TAG = "a100090";

    /**
     * Its external interfaces are registered in registerCallbacks and it sends every adClose
     * message. Nothing shown assigns it, so it must be set before onCreate or any throttled close.
     */
    protected NativeBridge player;
    private long lastTick = 0;
    private long elapsedTime = 0;
    private long lastPauseTime = 0;

    /**
     * Created lazily by getInstance and null until then, so the static close paths and the JS
     * callback depend on getInstance running first.
     */
    public static EgretAdManager4 instance;

    public static int getVersion() {
        return 10;
    }

    /**
     * The id is a 17-character timestamp followed by a five-digit random suffix; hh is the 12-hour
     * field.
     */
    public static String generateOrderId() {
        //生成订单号部分
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        String time = formatter.format(new Date());
        //截取后五位
        SecureRandom generator = new SecureRandom();
        // Java's remainder keeps the dividend's sign, so n lies in -99999..99999, e.g. -1234567 %
        // 100000 is -34567, which becomes 34567. Negating cannot overflow because the remainder is
        // bounded, and %05d pads 42 to 00042.
        int n = generator.nextInt() % 100000;
        n = n < 0 ? -n : n;
        String randStr = String.format("%s%05d", time, n);
        // Both calls run only for their side effects, and the build number is discarded;
        // prepareReward leads through reportRoleInfo and submitRoleInfo to sendStats.
        prepareReward();
        getBuildNumber();
        return randStr;
    }

    public static void prepareReward() {
        reportRoleInfo();

        getVersion();
    }

    public static void prepareRewardCallback(boolean success, boolean getReward) {
        // The state is reported on every call, but onAdReady fires only when both the load
        // succeeded and a reward is granted.
        notifyAdState(success);
        if (success && getReward) {
            onAdReady();
        }
    }

    public static int getBuildNumber(){
        return 566;
    }

    public static void notifyAdState(boolean show) {
    }

    public static void logFeedAd() {

        Log.i(TAG, "展示feed广告---->");
    }

    public static void reportRoleInfo() {

        // Every role field is filled with an empty value, and the submission that follows passes
        // null data, which reaches sendStats as an empty string.
        Map<String, String> extend = new HashMap<>();
        extend.put("roleId", "");
        extend.put("roleName", "");
        extend.put("roleLevel", "");
        extend.put("areaId", "");
        extend.put("areaName", "");
        extend.put("chapter", "");
        extend.put("combatValue", "");
        extend.put("pointValue", "");

        submitRoleInfo(null);
    }

    public static void submitRoleInfo(String data) {
        sendStats("");
    }

    public void onAppCreate(Bundle extras){
        // onNewIntent already runs onStart and onResume, and each of the three does its own round
        // of appends, so one onAppCreate call appends four rounds in total.
        onNewIntent(null);
        if(buffer!=null){
            buffer += channelId;
        }
        if(channelId!=null){
            buffer += channelId;
        }
        if(appId!=null){
            buffer += channelId;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // init must come first so the SDK is started and buffer is seeded; registerCallbacks then
        // needs player to be non-null.
        init();
        registerCallbacks();
        onLoginSuccess();
    }

    private void registerCallbacks(){
        // The first matching branch wins. Exact equals checks and indexOf substring checks are
        // mixed, so openBanner2 must be tested before openBanner, which would also match it.
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                Log.d("a100090", "Get message: "+data);
                // A null message throws here, before any branch runs.
                if(data.equals("userid")){
                    // With a null context, the phone and Android ID lookups fail inside their own
                    // catch blocks, so the key comes only from the serial and the built UUID.
                    String deviceId = buildDeviceKey(null);
                    // The reply is the literal userid followed directly by the 40-character hex
                    // key, or nothing if no key was built, and then a separate ppp message.
                    player.callExternalInterface("sendToJS", "userid"+deviceId);
                    player.callExternalInterface("sendToJS", "ppp");
                } else if(data.indexOf("rewardAd")!=-1){
                    data.replace("rewardAd", "");
                    instance.init();
                } else if(data.indexOf("a1148")!=-1){
                    data.replace("a1148", "");
                    instance.init();
                } else if(data.equals("showFullVideo")){
                    instance.init();
                } else if(data.indexOf("openBanner2")!=-1){
                    data.replace("openBanner2", "");
                    instance.init();
                } else if(data.indexOf("openBanner")!=-1){
                    data.replace("openBanner", "");
                    instance.init();
                } else if(data.equals("closeBanner")|| data.equals("openInterAd")){
                    instance.init();
                } else if(data.equals("openInterAd2")){
                    onInterstitialReady();
                } else if(data.equals("showFullVideo2")){
                    instance.init();
                } else if(data.equals("rewardLoad")){
                    // Because init seeds buffer only while it is null, the repeats here only rerun
                    // initSdk.
                    instance.init();
                    instance.init();
                    instance.init();
                } else if(data.equals("openCustomAd") || data.equals("closeCustomAd")){
                    // 不做处理
                } else if(data.equals("moreBtn")){
                    Log.e(TAG, "--oq3ccq2590");
                } else if(data.equals("privacy")){
                    Log.e(TAG, "--showClDialog");
                } else if(data.indexOf("copy")!=-1){
                    data.replace("copy", "");
                } else if(data.indexOf("setGameInfo:")!=-1){
                    try {
                        // Only the text after the prefix is parsed; malformed JSON is caught and
                        // printed instead of propagating to the player.
                        String jsonStr = data.replace("setGameInfo:", "");
                        new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // State events are accepted and ignored, while the two error interfaces below only log the
        // payload.
        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
            }
        });
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                //运行错（Native）
                Log.e(TAG, "Get @onError: "+data);
            }
        });
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                //运行错（JS）
                Log.e(TAG, "Get @onJSError: "+data);
            }
        });
    }

    /**
     * Mark激励广告准备好
     */
    public static void onAdReady() {
    }

    /**
     * Mark激励广告关闭
     */
    public static void onAdClosed() {
    }
    /**
     * Mark插屏广告准备好
     */
    public static void onInterstitialReady() {
    }

    public static void notifyAdClosed(boolean closed) {
        // The closed flag passed down the dispatchAdClosed chain does not change the outcome;
        // onAdClosed always runs.
        onAdClosed();
    }

    public static void dispatchAdClosed(boolean closed) {
        notifyAdClosed(closed);
    }

    // 检查广告状态
    public static void checkAdState() {
        // Entering here runs the whole chain: pollAd, closeAdIfTimeout, closeAdIfNeeded,
        // refreshBanner, throttleAdClose and then showAd.
        pollAd();
    }

    // 轮询广告
    public static void pollAd() {
        closeAdIfTimeout();
    }

    public static void closeAdIfTimeout() {

        // The else branch keeps the old timestamp, so the window is measured from the last
        // recorded call. For example, with a record at 10000 ms, a call at 11500 ms sends adClose
        // and a call at 13001 ms records a new time.
        long now = System.currentTimeMillis();
        // 距上一次调用超过3秒时只记录时间，3秒内再次调用时通知小游戏关闭广告
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now; // 更新调用时间
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        // closeAdIfNeeded tests the same lastCloseTime straight away, so a call that has just
        // recorded a time here usually lands inside the window there and sends adClose.
        closeAdIfNeeded();
    }

    /**
     * Zero means no call has been recorded yet; this value is shared by closeAdIfTimeout and
     * closeAdIfNeeded.
     */
    private static long lastCloseTime;

    public static void closeAdIfNeeded() {

        long now = System.currentTimeMillis();
        // 距上一次调用超过3秒时只记录时间，3秒内再次调用时通知小游戏关闭广告
        if (0 == lastCloseTime || now - lastCloseTime > 3000) {
            lastCloseTime = now; // 更新调用时间
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        // 设置广告状态
        AdManager55.getInstance();
        AdManager55.setAdEnabled(true);
        refreshBanner();
    }

    /**
     * A separate window from lastCloseTime, used only by throttleAdClose.
     */
    private static long lastShowTime;

    public static void refreshBanner() {

        throttleAdClose(null);

        AdManager55.getInstance();
        AdManager55.setAdEnabled(true);
    }

    public static void throttleAdClose(String pos) {

        long now = System.currentTimeMillis();

        // 距上一次调用超过3秒时只记录时间，3秒内再次调用时通知小游戏关闭广告
        if (0 == lastShowTime || now - lastShowTime > 3000) {
            // As in the close checks, only the first call or one arriving more than 3000 ms later
            // moves the timestamp.
            lastShowTime = now; // 更新调用时间
        } else {
            instance.player.callExternalInterface("sendToJS", "adClose");
        }

        // 显示广告
        showAd();
    }

    public static void showAd() {
        onAdLoaded(null);

        // Passing true twice makes this always reach onAdReady after notifyAdState.
        prepareRewardCallback(true, true);

        onInterstitialReady();
    }

    // 结束广告
    public static void finishAd(boolean reward, boolean isCustom) {
        // The reward flag is handed to releaseAds, whose parameter is named isCustom. That call
        // runs the full polling chain before the feed log and the pending-ad clear.
        releaseAds(reward);
        if (reward) {
            logFeedAd();
        }

        // 设置广告状态
        AdManager55.getInstance();
        // Clearing comes last, after releaseAds has already set the ad state to enabled.
        AdManager55.clearPendingAd();
    }

    // 广告关闭
    public static void releaseAds(boolean isCustom) {
        // Running the polling chain first may send adClose messages before ads are enabled again.
        checkAdState();


        // 设置广告状态
        AdManager55.getInstance();
        AdManager55.setAdEnabled(true);
    }

    public static void onAdLoaded(String pos) {
    }

    public static EgretAdManager4 getInstance() {
        // init runs only when the instance is first created; player is not set here.
        if (instance == null) {
            instance = new EgretAdManager4();
            instance.init();
        }
        return instance;
    }

    private static long lastLoadTime;

    // 游戏数据统计
    public static void sendStats(String params) {
        // The map is built locally and only ever holds ss set to 1.
        Map<String, String> map = new HashMap<>();
        map.put("ss", "1");
    }

    // 统计事件日志
    public static void logEvent(String event, int eventValue) {
        Map<String, String> map = new HashMap<>();
    }

    protected void appendAll(){
        // The first three checks each append channelId, while the others append their own field.
        // For example, buffer x with channelId c and appId a set and every other field null
        // becomes xccc.
        if(buffer!=null){
            buffer += channelId;
        }
        if(channelId!=null){
            buffer += channelId;
        }
        if(appId!=null){
            buffer += channelId;
        }
        if(gameId!=null){
            buffer += gameId;
        }
        if(serverId!=null){
            buffer += serverId;
        }
        if(sdkVersion!=null){
            buffer += sdkVersion;
        }
        if(extra!= null){
            buffer += extra;
        }
        if (token!=null) {
            buffer += token;
        }
    }

    public static String getMetaData(Context context, String key, String channel){
        String value = "";
        // With a null context or an empty key, the method returns the empty string without
        // consulting channel.
        if(context == null || TextUtils.isEmpty(key))
            return value;
        try{
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo != null)
            {
                Object objValue = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                // 没有配置或为空字符串时使用 channel
                if(objValue != null && !(objValue instanceof String && ((String)objValue).isEmpty())){
                    channel = String.valueOf(objValue);
                }
            }else{
                channel = "";
            }
            value = channel;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void onLoginSuccess(){
        Log.i("a100090", "login onSuccess ");
        Log.i("a100090", "");
        TextUtils.isEmpty("");
    }

    protected void onNewIntent(Intent intent){
        // The intent is not read; each of the three methods appends channelId up to three times.
        onStart();
        onResume();
        if(buffer!=null){
            buffer += channelId;
        }
        if(channelId!=null){
            buffer += channelId;
        }
        if(appId!=null){
            buffer += channelId;
        }
    }

    protected void onStart(){
        // The += operator on a null buffer yields the text null followed by the value, so these
        // appends assume init has already seeded buffer.
        if(buffer!=null){
            buffer += channelId;
        }
        if(channelId!=null){
            buffer += channelId;
        }
        if(appId!=null){
            buffer += channelId;
        }
    }

    protected void onResume(){
        if(buffer!=null){
            buffer += channelId;
        }
        if(channelId!=null){
            buffer += channelId;
        }
        if(appId!=null){
            buffer += channelId;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){

    }

    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){

    }

    protected void onPause(){
        if(buffer!=null){
            buffer += channelId;
        }
        if(channelId!=null){
            buffer += channelId;
        }
        if(appId!=null){
            buffer += channelId;
        }
    }

    public void  onConfigChanged(Configuration newConfig){
        // onAppCreate itself runs four rounds of appends through onNewIntent, so a configuration
        // change adds five rounds.
        onAppCreate(null);
        if(buffer!=null){
            buffer += channelId;
        }
        if(channelId!=null){
            buffer += channelId;
        }
        if(appId!=null){
            buffer += channelId;
        }
    }

    private String extra;
    private String token;
    private String gameId;
    private String serverId;
    private String sdkVersion;
    private String appId;
    private String channelId;
    /**
     * This is the accumulator for every lifecycle append; it is seeded only by init and otherwise
     * grows only.
     */
    private String buffer;
    private boolean started;
    private boolean paused;
    private boolean resumed;

    protected void onStop(){
        // Unlike appendAll, extra is never appended here.
        if(buffer!=null){
            buffer += channelId;
        }
        if(channelId!=null){
            buffer += channelId;
        }
        if(appId!=null){
            buffer += channelId;
        }
        if(gameId!=null){
            buffer += gameId;
        }
        if(serverId!=null){
            buffer += serverId;
        }
        if(sdkVersion!=null){
            buffer += sdkVersion;
        }
        if (token!=null) {
            buffer += token;
        }

    }

    protected void onDestroy(){
        // logEvent runs before the appends; onStop followed by appendAll adds most fields twice,
        // and the checks below add channelId up to twice more.
        logEvent(null, 1);

        onStop();
        appendAll();
        if(buffer!=null){
            buffer += channelId;
        }
        if(appId!=null){
            buffer += channelId;
        }
    }

    public void init() {
        // initSdk runs on every call, but buffer is seeded only once, so later calls keep whatever
        // has already been appended.
        AdManager55.getInstance().initSdk();
        if(buffer == null)
            buffer = new String("a100091");
    }


    public String buildDeviceKey(Context context){
        // Non-empty parts are joined with a | after each identifier, and the UUID is appended last
        // without one. The joined text is hashed with SHA-1 into 20 bytes, which become a
        // 40-character uppercase hex string.
        StringBuilder sb = new StringBuilder();

        // IMEI  
        String phoneId = getPhoneState(context);
        if (null != phoneId && phoneId.length() > 0) {
            sb.append(phoneId);
            sb.append("|");
        }
        // Android ID  
        String androidId = getAndroidId(context);
        if (null != androidId && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        // 硬件序列号  
        String serial = getSerial();
        if (null != serial && serial.length() > 0) {
            sb.append(serial);
            sb.append("|");
        }
        // 设备硬件uuid  
        String uuid = getDeviceUuid();
        // getDeviceUuid returns the empty string rather than null when it fails, so this call is
        // safe and leaves 32 hex digits on success.
        uuid = uuid.replace("-", "");
        if (null != uuid && uuid.length() > 0) {
            sb.append(uuid);
        }
        String result = "";
        if (sb.length() > 0) {
            try {
                // If hashing fails, an empty array comes back, which converts to an empty string,
                // so the result stays empty.
                byte[] raw = sha1Bytes(sb.toString());
                result = bytesToHex(raw);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null == result || result.length() <= 0) {
            result = "";
        }

        return result;
    }
    
    /** 
     * SHA1加密 
     */
    private byte[] sha1Bytes(String content) {
        // The text is encoded as UTF-8 bytes before digesting, so the key does not depend on the
        // platform charset.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");// SHA1
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    private String bytesToHex(byte[] bytes) {  
        StringBuilder sb = new StringBuilder();  
        for (int i = 0; i < bytes.length; i++) {  
            // Masking with 0xFF turns a signed byte into 0..255, e.g. -1 becomes ff. A single
            // digit such as a is padded to 0a, and uppercasing gives FF and 0A.
            String hex = Integer.toHexString(bytes[i] & 0xFF);  
            if (hex.length() == 1) {  
                sb.append("0");  
            }  
            sb.append(hex);
        }  
        return sb.toString().toUpperCase(Locale.CHINA);  
    }

    /**
     * 读取电话状态，始终返回空字符串
     * @return: 设备IMEI
     */
    private String getPhoneState(Context context){
        // The returned value starts empty and is never reassigned, whatever the lookup does.
        String imeiStr = "";
        try {
            // A null context throws here, the exception is caught, and the empty string is still
            // returned.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ContextCompat.checkSelfPermission(null,
                    Manifest.permission.READ_PHONE_STATE);
        }catch(Exception e){
            e.printStackTrace();
        }
        return imeiStr;
    }

    /**
     * 获取Android ID
     */
    private String getAndroidId(Context context){
        String androidId = "";
        try {
            // A null context throws inside the try block, so the caller sees the empty string.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch(Exception e){
            e.printStackTrace();
        }
        return androidId;
    }

    private String getSerial(){
        String serialStr = "";
        try {
            serialStr = Build.SERIAL;
        }catch(Exception e){
            e.printStackTrace();
        }
        return serialStr;
    }

    /**
     * 获取设备硬件UUID
     */
    private String getDeviceUuid() {
        String deviceUni = "";

        try {
            // Because % binds tighter than +, each term appends one decimal digit, the length mod
            // 10, to the string. For example, a BOARD length of 13 adds 3, and HARDWARE
            // contributes three digits and MODEL two.
            String seed = "3883756"+Build.BOARD.length() % 10+Build.BRAND.length() % 10
                    +Build.DEVICE.length() % 10
                    +Build.HARDWARE.length() % 10
                    +Build.HARDWARE.length() % 10
                    +Build.HARDWARE.length() % 10
                    +Build.ID.length() % 10
                    +Build.MODEL.length() % 10
                    +Build.MODEL.length() % 10
                    +Build.PRODUCT.length() % 10
                    +Build.SERIAL.length() % 10;
            // Each int hash is sign-extended to a long, so a negative hash fills the upper 32 bits
            // with ones. The same build properties always give the same UUID string.
            UUID deviceUuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            deviceUni = deviceUuid.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return deviceUni;
    }
}
