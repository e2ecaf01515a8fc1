/*
 * Connects an Egret game to native ad handling through a shared singleton whose bridge carries
 * string messages both ways. Messages from the script side arrive through "sendToNative", and most
 * of them lead to initSdk, which forwards to AdManager8's singleton and seeds gameId when it is
 * null. On request, a device identifier is built by joining the available settings and hardware
 * identifiers, hashing them with SHA-1 and returning upper-case hex. The lifecycle hooks keep
 * appending the info strings onto gameId. The static close methods call one another in a chain and
 * are gated by two shared close timestamps.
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

public class AdManager54
{
    /**
     * Shared singleton, created by instance() or getInstance(); the callbacks and the close chain
     * dereference it, so it and its bridge must exist before either runs.
     */
    public static AdManager54 instance;
    /**
     * Player bridge: callbacks are registered on it, and replies go back to the script side
     * through "sendToJS".
     */
    protected NativeBridge bridge;
    private long lastRewardTime = 0L;

    private long lastLoadTime = 0L;

    /**
     * Close timestamps in epoch milliseconds, where 0 means no close yet; B is shared by
     * closeRewardAd and closeFeedAd, and A is used only by closeInterstitial.
     */
    private static long lastAdCloseTimeB;
    private static long lastAdCloseTimeA;
    private static long lastAdShowTime;

    private static final String TAG = "a1000200";

    /**
     * Accumulator that initSdk seeds when null and that the lifecycle methods then grow by
     * appending the info fields.
     */
    private String gameId;
    private String buildInfo;

    private String channelInfo;
    private String deviceInfo;
    private String sdkInfo;
    private String packageInfo;
    private String userInfo;
    private String sessionInfo;

    private boolean loginFlag = false;
    private boolean adVisible;
    private boolean bannerVisible;



    /**
     * Each term is a length taken mod 10, a single digit from 0 to 9, and it is concatenated as
     * text rather than added, because seed is already a String. HARDWARE's digit goes in three
     * times and MODEL's twice. For example, a BOARD of length 12 appends "2". Any exception leaves
     * the empty string, which buildUserId skips.
     */
    private String getDeviceUuid(){
        String seed = "3883756";
        try{
            seed = seed + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10;
            seed = seed + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10 + Build.HARDWARE.length() % 10;
            seed = seed + Build.ID.length() % 10;
            seed = seed + Build.MODEL.length() % 10 + Build.MODEL.length() % 10;
            seed = seed + Build.PRODUCT.length() % 10;
            seed = seed + Build.SERIAL.length() % 10;
            // The int hash codes are widened to long and used as the two 64-bit halves: the seed
            // gives the most significant half and SERIAL the least.
            return new UUID(seed.hashCode(),Build.SERIAL.hashCode()).toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" if the lookup throws; getString itself may return null, which buildUserId checks
     * for.
     */
    private String getAndroidId(Context context){
        String androidId = "";
        try{
            androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Exceptions from the service lookup or the permission check are printed and swallowed,
     * leaving the empty default.
     */
    private String getImei(Context context){
        String imei = "";
        try{
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);


            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");

        }catch (Exception e){
            e.printStackTrace();
        }

        return imei;
    }

    private String getSerial(){
        String serial = "";
        try {
            serial = Build.SERIAL;
        }catch (Exception e){
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * Returns the 20-byte digest, or an empty array if hashing or UTF-8 encoding fails, in which
     * case toHex produces "".
     */
    private byte[] sha1(String content){
        byte[] ret = "".getBytes();
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.reset();
            byte[] data = content.getBytes("UTF-8");
            sha1.reset();
            sha1.update(data);
            ret = sha1.digest();
        }catch (Exception e){
        }

        return ret;
    }

    /**
     * Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than "ffffffff". A
     * single digit is padded: 0x0A gives "a" and then "0a". A SHA-1 digest therefore always yields
     * 40 characters, and upper-casing hex digits gives the same result in any locale.
     */
    private String toHex(byte[] buffer){
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0;i < buffer.length;i++){
            String hex = Integer.toHexString(buffer[i] & 0xFF);
            if (hex.length() == 1) {
                stringBuilder.append('0');
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Skips null or empty parts and puts "|" after each part but the last. The UUID's dashes are
     * removed. For example, androidId "abc", serial "XYZ" and a UUID give "abc|XYZ|" followed by
     * 32 hex digits, which is hashed to 40 upper-case hex characters. Returns "" when no part is
     * present or the hash comes back empty.
     */
    public String buildUserId(Context context){
        StringBuilder stringBuilder = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid().replace("-","");
        if(imei != null && imei.length() > 0){
            stringBuilder.append(imei);
            stringBuilder.append("|");
        }
        if(androidId != null && androidId.length() > 0){
            stringBuilder.append(androidId);
            stringBuilder.append("|");
        }
        if(serial != null && serial.length() > 0){
            stringBuilder.append(serial);
            stringBuilder.append("|");
        }
        if(uuid != null && uuid.length() > 0){
            stringBuilder.append(uuid);
        }
        if(stringBuilder.length() > 0){
            try {
                byte[] data = sha1(stringBuilder.toString());
                String hexData = toHex(data);
                if(hexData != null && hexData.length() > 0){
                    return hexData;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return "";
    }
    private void logLoginSuccess()
    {
        Log.i("a1000200", "login onSuccess ");
        Log.i("a1000200", "");
        if(TextUtils.isEmpty(""))
        {

        }

    }
    private long lastTimestamp= 0;
    public static void trackEvent(String param, int value){
        Map<String, String> sparam = new HashMap<String, String>();

    }



    public static int getSdkVersionCode()
    {
        return 566;
    }

    public static int getBuildNumber()
    {
        return 10;
    }

    public static void setAdEnabled(boolean b) {
    }

    /**
     * Registers four handlers on the bridge, so bridge must be set before this is called; onCreate
     * calls it after initSdk.
     */
    private void registerNativeCallbacks()
    {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String param) {
                // The branch order matters. Substring tests such as "rewardAd" run before the
                // exact matches that follow them, and "openBanner2" must be tested before
                // "openBanner", because indexOf("openBanner") also matches "openBanner2".
                Log.d("a1000200", "Get message: " + param);
                if (param.equals("userid")) {
                    String userId = buildUserId(null);
                    // The id is appended straight after "userid" with no separator, e.g. "userid"
                    // followed by the 40 hex characters, and "ppp" is sent as a second message
                    // afterwards.
                    bridge.callExternalInterface("sendToJS","userid" + userId);
                    bridge.callExternalInterface("sendToJS","ppp");
                } else if(param.indexOf("rewardAd") != -1){
                    param.replace("rewardAd","");
                    instance.initSdk();
                }else if(param.indexOf("a1148") != -1){
                    param.replace("a1148","");
                    instance.initSdk();
                } else if(param.equals("showFullVideo")){
                    instance.initSdk();
                } else if(param.equals("openCustomAd")){
                    // Both custom-ad messages return without doing anything.
                    return;
                }else if(param.equals("closeCustomAd")){
                    return;
                }else if(param.indexOf("openBanner2") != -1){
                    param.replace("openBanner2","");
                    instance.initSdk();
                }else if(param.indexOf("openBanner") != -1){
                    param.replace("openBanner","");
                    instance.initSdk();
                }else if(param.equals("closeBanner")){
                    instance.initSdk();
                }else if(param.equals("openInterAd")){
                    instance.initSdk();
                }else if(param.equals("openInterAd2")){
                    // Unlike its neighbours, this message goes to pauseAds rather than initSdk.
                    pauseAds();
                }else if(param.equals("showFullVideo2")){
                    instance.initSdk();
                }else if(param.equals("rewardLoad")){
                    // Three calls forward to AdManager8 three times, but gameId is seeded only on
                    // the first call, while it is still null.
                    instance.initSdk();
                    instance.initSdk();
                    instance.initSdk();
                }else if(param.indexOf("copy") != -1){
                    param.replace("copy","");
                }else if(param.equals("moreBtn")){
                    Log.e("a1000200","--oq3ccq25200");
                }else if(param.equals("privacy")){
                    Log.e("a1000200","--showClDialog");
                }else if(param.indexOf("setGameInfo:") != -1){
                    try{
                        // Every occurrence of the prefix is removed before parsing, so
                        // "setGameInfo:{...}" leaves "{...}". Malformed JSON is printed and
                        // ignored.
                        String strJson = param.replace("setGameInfo:", "");
                        JSONObject jsonObject = new JSONObject(strJson);

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }
        });
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            // State notifications are accepted and their payload is ignored.
            public void callback(String param){

            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String param){
                Log.e("a1000200","Get @onError: " + param);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String param){
                Log.e("a1000200","Get @onJSError: " + param);
            }
        });
    }

    /**
     * The bundle is not read. handleIntent runs both check methods before this method adds its own
     * three appends.
     */
    public void restoreState(Bundle state) {
        handleIntent(null);
        if (this.gameId != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.buildInfo != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.channelInfo != null)
        {
            this.gameId += this.buildInfo;
        }
    }

    /**
     * initSdk runs first so gameId is seeded before any script message can arrive through the
     * callbacks registered next.
     */
    protected void onCreate(Bundle savedInstanceState) {
        initSdk();
        registerNativeCallbacks();
        logLoginSuccess();
    }



    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Each non-null check appends buildInfo, including the channelInfo check. With gameId "g",
     * buildInfo "b" and all three fields non-null, the result is "gbbb". If gameId is null but
     * buildInfo is set, += turns the null into the text "null", giving "nullbb".
     */
    protected void onStart() {
        if (this.gameId != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.buildInfo != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.channelInfo != null)
        {
            this.gameId += this.buildInfo;
        }
    }
    /**
     * Same three appends as onStart, so repeated calls keep lengthening gameId.
     */
    protected void onStartChecks()
    {
        if (this.gameId != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.buildInfo != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.channelInfo != null)
        {
            this.gameId += this.buildInfo;
        }
    }
    /**
     * The intent is not read. Running both check methods and then its own gives up to nine appends
     * of buildInfo per call.
     */
    protected void handleIntent(Intent intent)
    {
        onStartChecks();
        onResumeChecks();
        if (this.gameId != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.buildInfo != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.channelInfo != null)
        {
            this.gameId += this.buildInfo;
        }
    }
    /**
     * Every call forwards to AdManager8. The null check keeps later calls from replacing a gameId
     * that has already grown.
     */
    public void initSdk()
    {
        AdManager8.getInstance().initSdk();
        if(this.gameId == null){
            this.gameId = new String("a1000199");
        }
    }

    protected void onResumeChecks()
    {
        if (this.gameId != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.buildInfo != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.channelInfo != null)
        {
            this.gameId += this.buildInfo;
        }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Goes through restoreState, which calls handleIntent, so with all fields set one call appends
     * buildInfo 15 times: 9 from handleIntent, 3 from restoreState and 3 here.
     */
    public void onConfigurationChanged(Configuration cfg) {
        restoreState(null);
        if (this.gameId != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.buildInfo != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.channelInfo != null)
        {
            this.gameId += this.buildInfo;
        }
    }

    /**
     * Order: trackEvent, the pause appends, the full appends, then two more appends of buildInfo.
     */
    protected void onDestroy() {
        trackEvent(null, 1);
        onPauseChecks();

        appendAllInfo();
        if (this.gameId != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.channelInfo != null)
        {
            this.gameId += this.buildInfo;
        }
    }

    /**
     * Extends the three buildInfo appends with deviceInfo, sdkInfo, packageInfo and sessionInfo,
     * each only when non-null. Unlike appendAllInfo, it leaves out userInfo.
     */
    protected void onPauseChecks()
    {
        if (this.gameId != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.buildInfo != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.channelInfo != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.deviceInfo != null)
        {
            this.gameId += this.deviceInfo;
        }
        if (this.sdkInfo != null)
        {
            this.gameId += this.sdkInfo;
        }
        if (this.packageInfo != null)
        {
            this.gameId += this.packageInfo;
        }
        if (this.sessionInfo != null)
        {
            this.gameId += this.sessionInfo;
        }
    }
    /**
     * Appends the same fields as onPauseChecks, plus userInfo between packageInfo and sessionInfo.
     */
    protected void appendAllInfo()
    {
        if (this.gameId != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.buildInfo != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.channelInfo != null)
        {
            this.gameId += this.buildInfo;
        }
        if (this.deviceInfo != null)
        {
            this.gameId += this.deviceInfo;
        }
        if (this.sdkInfo != null)
        {
            this.gameId += this.sdkInfo;
        }
        if (this.packageInfo != null)
        {
            this.gameId += this.packageInfo;
        }
        if (this.userInfo != null)
        {
            this.gameId += this.userInfo;
        }
        if (this.sessionInfo != null)
        {
            this.gameId += this.sessionInfo;
        }
    }


    /**
     * Builds 17 digits of local time plus 5 random digits, 22 characters in all. "hh" is the 01 to
     * 12 hour field with no AM/PM marker.
     */
    public static String createRequestId() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies between -99999 and 99999. The sign is then dropped and the value
        // padded, so -4321 becomes "04321".
        int random = new SecureRandom().nextInt() % 100000;
        String requestId = String.format("%s%05d", new Object[]{simpleDateFormat.format(new Date()), Integer.valueOf((random < 0) ? (-random) : random)});
        // The id is computed before the report chain runs, and that chain does not change it.
        prepareReport();
        getSdkVersionCode();
        return requestId;
    }

    public static void prepareReport() {
        reportRoleInfo();
        getBuildNumber();
    }

    /**
     * Fills every role field with "", then goes on to trackUser and logStat.
     */
    public static void reportRoleInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        trackUser(null);
    }

    public static void trackUser(String event) {
        logStat("");
    }


    public static void logStat(final String name) {
        Map<String, String> map = new HashMap<>();
        map.put("ss", "1");
    }

    /**
     * Called by closeAds only when its commercial flag is true.
     */
    public static void logFeedAdShow() {
        Log.i(TAG, "展示feed广告---->");
    }


    public static void pauseAds(){
    }

    /**
     * refreshAds(true, true) takes the branch that calls both setAdEnabled(true) and clearAds.
     */
    public static void closeAllAds() {
        onAdClosed(null);
        refreshAds(true, true);
        pauseAds();
    }

    public static void onAdClosed(String param) {

    }

    /**
     * The first call, or any call more than 3000 ms after the recorded time, records the time and
     * sends nothing. A call within the window sends "adClose" and leaves the timestamp alone. For
     * example, a record at 10000 leads to a send at 12000 and a fresh record at 14000. closeAllAds
     * runs in every case.
     */
    public static void closeInterstitial(String param) {
        long currentTimeMillis = System.currentTimeMillis();
        boolean expired;
        if (0L != AdManager54.lastAdCloseTimeA && currentTimeMillis - AdManager54.lastAdCloseTimeA <= 3000L) {
            expired = false;
        } else {
            expired = true;
        }
        if (expired) {
            AdManager54.lastAdCloseTimeA = currentTimeMillis;
        }
        else {
            instance.bridge.callExternalInterface("sendToJS","adClose");
        }
        closeAllAds();
    }


    /**
     * Goes through the interstitial gate first, then notifies AdManager8 with true.
     */
    public static void closeBanner() {
        closeInterstitial(null);
        AdManager8.getInstance().notifyAdState(true);
    }


    /**
     * Uses timestamp B, notifies AdManager8 and then continues into closeBanner, so one call also
     * passes the A gate and notifies twice.
     */
    public static void closeRewardAd(){
        long currentTimeMillis = System.currentTimeMillis();
        boolean expired;
        if (0L != AdManager54.lastAdCloseTimeB && currentTimeMillis - AdManager54.lastAdCloseTimeB <= 3000L) {
            expired = false;
        } else {
            expired = true;
        }
        if (expired) {
            AdManager54.lastAdCloseTimeB = currentTimeMillis;
        }
        else {
            instance.bridge.callExternalInterface("sendToJS","adClose");
        }
        AdManager8.getInstance().notifyAdState(true);
        closeBanner();
    }

    /**
     * Shares timestamp B with closeRewardAd, which it calls next. On a first call B is 0, so this
     * method records time t. closeRewardAd then sees a gap of 0 ms, which is at most 3000, and
     * sends "adClose" in the same call.
     */
    public static void closeFeedAd(){
        long currentTimeMillis = System.currentTimeMillis();
        boolean expired;
        if (0L != AdManager54.lastAdCloseTimeB && currentTimeMillis - AdManager54.lastAdCloseTimeB <= 3000L) {
            expired = false;
        } else {
            expired = true;
        }
        if (expired) {
            AdManager54.lastAdCloseTimeB = currentTimeMillis;
        }
        else {
            instance.bridge.callExternalInterface("sendToJS","adClose");
        }
        closeRewardAd();
    }


    /**
     * Entry point to the close chain: closeFeedAd, closeRewardAd, closeBanner, closeInterstitial,
     * then closeAllAds.
     */
    public static void hideAds() {
        closeFeedAd();

    }
    public static void dismissAdsNow(){
        hideAds();
    }

    /**
     * The flag does not change the path. The notify here comes after the chain's own two notifies.
     */
    public static void dismissAds(boolean ignoreFrequency){
        dismissAdsNow();
        AdManager8.getInstance().notifyAdState(true);
    }

    /**
     * Runs the whole close chain, logs only for commercial, and then calls AdManager8's
     * onAdLoaded.
     */
    public static void closeAds(boolean commercial, boolean withDelay) {
        dismissAds(commercial);
        if (commercial) {
            logFeedAdShow();
        }
        AdManager8.getInstance().onAdLoaded();
    }


    /**
     * setAdEnabled always receives skipCheck, and clearAds runs only when both flags are true.
     */
    public static void refreshAds(boolean skipCheck, boolean forceRefresh){

        setAdEnabled(skipCheck);
        if (skipCheck) {
            if (forceRefresh) {
                clearAds();
            }
        }
    }

    public static void resetAds(){
    }

    public static void resetAndShow(boolean checkFrequency){
        resetAds();
    }

    public static void clearAds(){
    }

    /**
     * The flag is passed on to resetAndShow, which calls resetAds without it.
     */
    public static void relayShow(boolean checkFrequency){
        resetAndShow(checkFrequency);
    }


    /**
     * Unlike getInstance, this calls initSdk on the new object. Whichever accessor creates the
     * instance first therefore decides whether initSdk ran, and a later call here on an existing
     * instance does not call it.
     */
    public static AdManager54 instance() {
        if (AdManager54.instance == null) {
            instance = new AdManager54();
            AdManager54.instance.initSdk();
        }
        return AdManager54.instance;
    }

    /**
     * Returns "" for a null context or an empty key without using defaultValue. A missing value,
     * or an empty string value, gives defaultValue. Other values go through String.valueOf, so
     * integer meta-data 5 becomes "5". A null ApplicationInfo gives "".
     */
    public static String getMetaData(final Context context, final String key, String defaultValue) {
        String result = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return result;
        }
        try {
            final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                final Object metaValue = applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
                // empty strings fall back to the given default
                if (metaValue != null && (!(metaValue instanceof String) || !((String)metaValue).isEmpty())) {
                    defaultValue = String.valueOf(metaValue);
                }
            }
            else {
                defaultValue = "";
            }
            result = defaultValue;
        }
        catch (Exception ex) {
            // result is assigned only after a successful lookup, so a thrown exception returns ""
            // rather than defaultValue.
            ex.printStackTrace();
        }
        return result;
    }



    /**
     * Creates the instance without calling initSdk, leaving gameId null until something calls
     * initSdk.
     */
    public static AdManager54 getInstance() {
        if (instance == null) {
            instance = new AdManager54();
        }
        return instance;
    }
}
