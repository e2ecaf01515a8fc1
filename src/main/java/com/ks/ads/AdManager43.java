/*
 * Singleton that links an Egret game's JavaScript side to native ad hooks and builds a hashed
 * device key. getInstance creates the shared object, and initState sets up the string buffer and
 * calls AdHelper4's channel setup. initAfterCreate then registers the sendToNative handler, which
 * maps game messages to native calls and answers "userid" with the SHA-1-based key. The static
 * close-reporting chain shares the lastCloseTime and lastHAdTime timestamps to decide when to send
 * "adClose" back to JavaScript. It goes from handleAd through reportAdClose, reportAdCloseTimed,
 * pollAds and reportRewardClose to onAdFinished, and it reads instance.gameBridge, so the instance
 * and its bridge must exist first.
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

public class AdManager43 {

    private static final String logTag = "a100040";
    /**
     * Shared object created lazily by getInstance; the static close reporters dereference it and
     * its gameBridge without a null check.
     */
    public static AdManager43 instance;
    private boolean rewarded;
    private String valueM;
    private String valueJ;
    private String valueF;
    private String valueE;
    private String valueD;
    private String valueC;
    private String valueB;
    /**
     * Seeded once by initState and then grown by each lifecycle-style method below.
     */
    private String buffer;
    private boolean loaded;
    private boolean closed;
    private long loadStartTime = 0;
    private long loadEndTime = 0;
    private long pausedTime = 0;
    /**
     * Time in milliseconds of the last close accepted by reportAdClose or reportAdCloseTimed; 0
     * means no close has been recorded yet.
     */
    private static long lastCloseTime;
    private static long lastTime;
    /**
     * Separate timestamp used only by reportRewardClose, so reward closes are timed independently
     * of other closes.
     */
    private static long lastHAdTime;

    /**
     * Bridge to the game's JavaScript; registerNativeCallbacks and the close reporters call into
     * it, so it must be assigned before either runs.
     */
    protected NativeBridge gameBridge;

    /**
     * Builds a device key from the available identifiers and returns its SHA1 as hex.
     */
    public String getDeviceKey(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneInfo = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        String uuid = getDeviceUuid();
        // getDeviceUuid returns "" rather than null on failure, so this replace cannot throw; a
        // built UUID loses its four hyphens and becomes 32 hex characters.
        uuid = uuid.replace("-", "");
        // Each non-empty part is followed by "|", and the UUID comes last without one, e.g.
        // androidId "abc" and serial "xyz" give "abc|xyz|<uuid>".
        if (phoneInfo != null && phoneInfo.length() > 0) {
            builder.append(phoneInfo).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            builder.append(androidId).append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            builder.append(serialNumber).append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            builder.append(uuid);
        }

        // When every part is empty nothing is hashed and the method falls through to return "".
        if (builder.length() > 0) {
            try {
                // A SHA-1 digest is 20 bytes, so bytesToHex yields 60 to 80 characters; the empty
                // array returned on hashing failure becomes "" and also falls through to the final
                // return.
                byte[] result = sha1Bytes(builder.toString());
                String sha = bytesToHex(result);
                if (sha != null && sha.length() > 0) {
                    return sha;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Returns phoneInfo at its starting value; the TelephonyManager lookup and permission call do
     * not change it, and any exception they throw is printed and swallowed.
     */
    private String getPhoneInfo(Context context) {
        String phoneInfo = "";
        try {
            TelephonyManager managerPhone = (TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE));
            ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneInfo;
    }

    /**
     * 获取android ID
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            // With a null context, as passed from the "userid" handler, getContentResolver throws,
            // the exception is caught and "" is returned.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * 获取序列号
     */
    private String getSerialNumber() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * 获取UUID
     */
    private String getDeviceUuid() {
        String uuid = "";
        try {
            // Each build field contributes only the last digit of its length, e.g. a BOARD of
            // length 7 gives "7" and one of length 12 gives "2".
            Integer mm = Build.BOARD.length() % 10;
            Integer nn = Build.BRAND.length() % 10;
            Integer oo = Build.DEVICE.length() % 10;
            Integer pp = Build.HARDWARE.length() % 10;
            Integer qq = Build.HARDWARE.length() % 10;
            Integer rr = Build.HARDWARE.length() % 10;
            Integer ss = Build.ID.length() % 10;
            Integer tt = Build.MODEL.length() % 10;
            Integer uu = Build.MODEL.length() % 10;
            Integer vv = Build.PRODUCT.length() % 10;
            Integer xx = Build.SERIAL.length() % 10;
            // Fixed prefix followed by the eleven single digits below, giving an 18-character
            // string.
            String yy = "3883756";

            yy += mm.toString();
            yy += nn.toString();
            yy += oo.toString();
            yy += pp.toString();
            yy += qq.toString();
            yy += rr.toString();
            yy += ss.toString();
            yy += tt.toString();
            yy += uu.toString();
            yy += vv.toString();
            yy += xx.toString();

            // The digit string's int hash, sign-extended, fills the high 64 bits and the serial's
            // hash the low 64 bits, so the same build fields always produce the same UUID.
            UUID deviceUuid = new UUID(yy.hashCode(), Build.SERIAL.hashCode());
            uuid = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    public static String createTimestampId() {
        // "hh" is the 12-hour clock, so 9 AM and 9 PM format the same; the pattern yields 17
        // digits.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        //生成一个随机数
        SecureRandom random = new SecureRandom();
        // nextInt() % 100000 lies in -99999..99999, and negating gives 0..99999, e.g. -42 becomes
        // 42.
        int number = random.nextInt() % 100000;
        number = number < 0 ? -number : number;
        // %05d pads to five digits, so 42 becomes "00042" and the id is always 22 characters.
        String timestamp = String.format("%s%05d", timeStampFormat.format(new Date()), number);
        // Both calls run only for their side effects; their results are discarded.
        prepareReport();
        getBuildNumber();
        return timestamp;
    }

    public static int getSdkVersion() {
        return 10;
    }

    /**
     * Only the call that creates the instance runs initState here; later calls return the same
     * object untouched.
     */
    public static AdManager43 getInstance() {
        if (instance == null) {
            instance = new AdManager43();
            instance.initState();
        }
        return instance;
    }
    
    private byte[] sha1Bytes(String data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            // Encoding as UTF-8 keeps the digest the same for a given string whatever the platform
            // default charset.
            messageDigest.update(data.getBytes("UTF-8"));
            return messageDigest.digest();
        } catch (Exception e) {
            // Any failure yields an empty array, which bytesToHex turns into "".
            return "".getBytes();
        }
    }
    
    // Every byte's hex pair is written twice.
    private String bytesToHex(byte[] bts) {
        String des = "";
        String hex = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF reads the byte as unsigned, e.g. -1 becomes 255 and prints as
            // "ff".
            hex = (Integer.toHexString(bts[i] & 0xFF));
            // Only one zero is added before the doubled digit, so 0x0A becomes "0AA" while 0xAB
            // becomes "ABAB".
            if (hex.length() == 1) {
                des += "0";
            }
            des += hex + hex;
        }
        // A fixed locale makes the upper-casing independent of the device language.
        des = des.toUpperCase(Locale.CHINA);
        return des;
    }

    public void initState() {
       // Runs on every initState call, including each one made by the message handler.
       AdHelper4.getInstance().initChannel();

        // Only the first call seeds buffer; later calls keep whatever the lifecycle methods have
        // appended.
        if (buffer == null) {
            buffer = new String("a100041");
        }
    }

    public static void logFeedAd() {
        Log.i(logTag, "展示feed广告---->");
    }

    private void registerNativeCallbacks() {
        gameBridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                Log.d(logTag, "Get message: " + message);
                // Some branches match the whole message and others any substring, and the first
                // matching branch wins, so branch order decides the outcome.
                if (message.equals("userid")) {
                    // No Context is passed, so the Android ID and phone lookups fail inside their
                    // catch blocks and the key is built from the serial and build-derived UUID
                    // only.
                    String userId = getDeviceKey(null);
                    // The key is sent directly after "userid" with no separator, followed by a
                    // second "ppp" message.
                    gameBridge.callExternalInterface("sendToJS", "userid" + userId);
                    gameBridge.callExternalInterface("sendToJS", "ppp");
                } else if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                    instance.initState();
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                    instance.initState();
                } else if (message.equals("showFullVideo")) {
                    instance.initState();
                } else if (message.equals("openCustomAd")) {
                } else if (message.equals("closeCustomAd")) {
                } else if (message.indexOf("openBanner2") != -1) {
                    message.replace("openBanner2", "");
                    instance.initState();
                } else if (message.indexOf("openBanner") != -1) {
                    message.replace("openBanner", "");
                    instance.initState();
                } else if (message.equals("closeBanner")) {
                    instance.initState();
                } else if (message.equals("openInterAd")) {
                    instance.initState();
                } else if (message.equals("openInterAd2")) {
                    showInterAd();
                } else if (message.equals("showFullVideo2")) {
                    instance.initState();
                } else if (message.equals("rewardLoad")) {
                    // The channel setup in AdHelper4 runs three times, but buffer is seeded only
                    // on the first initState ever made.
                    instance.initState();
                    instance.initState();
                    instance.initState();
                } else if (message.indexOf("copy") != -1) {
                    message.replace("copy", "");
                } else if (message.equals("moreBtn")) {
                    Log.e(logTag, "--oq3ccq2540");
                } else if (message.equals("privacy")) {
                    Log.e(logTag, "--showClDialog");
                } else if (message.indexOf("setGameInfo:") != -1) {
                    try {
                        String jsonStr = message.replace("setGameInfo:", "");
                        new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Registered with an empty body, so state notifications are accepted and ignored.
        gameBridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        gameBridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onError: " + message);
            }
        });

        gameBridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(logTag, "Get @onJSError: " + message);
            }
        });

    }

    protected void initAfterCreate(Bundle savedInstanceState) {
        // initState runs before the handlers are registered so that buffer and the AdHelper4
        // channel are ready when the first message arrives.
        initState();
        registerNativeCallbacks();
        onLoginSuccess();

    }

    private void onLoginSuccess() {
        Log.i(logTag, "login onSuccess ");

        String userId = "";
        Log.i(logTag, userId);
        TextUtils.isEmpty(userId);
    }
    public static void clearFlags(String userId) {
        putFlag("");
    }

    public static void putFlag(String value) {
        HashMap<String, String> gameInfo = new HashMap<>();
        gameInfo.put("ss", "1");
    }
    public static void notifyAd(boolean hasAd) {

    }

    public static void clearRewardCache() {

    }
    public static void refreshAd(boolean isSuccess, boolean isRewarded) {
        notifyAd(isSuccess);
        // The reward cache is cleared only when the ad both succeeded and was rewarded; notifyAd
        // runs in every case.
        if (isSuccess && isRewarded) {
            clearRewardCache();
        }
    }
    public static void showInterAd() {

    }
    public static void resetBanner() {

    }
    public static void toggleAds(boolean closeBanner) {
        resetAds(closeBanner);
    }

    public static void resetAds(boolean status) {

        resetBanner();

    }

    public static void trackAdEvent(String key, int counter) {
        Map<String, String> map = new HashMap<>();

    }

    public static void prepareReport() {

        sendRoleData();

        getSdkVersion();
    }
    public static void sendRoleData() {

        String roleId = "";
        String name = "";
        String level = "";
        String areaId = "";
        String areaName = "";
        String chapter = "";
        String combatValue = "";
        String vipLevel = "";

        Map<String, String> dataInfo = new HashMap<>();

        dataInfo.put("roleId", roleId);
        dataInfo.put("roleName", name);
        dataInfo.put("roleLevel", level);
        dataInfo.put("areaId", areaId);
        dataInfo.put("areaName", areaName);
        dataInfo.put("chapter", chapter);
        dataInfo.put("combatValue", combatValue);
        dataInfo.put("pointValue", vipLevel);

        clearFlags(null);
    }

    /**
     * Leads into reportRewardClose, then onAdFinished, which calls none of the close reporters, so
     * the chain ends there.
     */
    public static void pollAds() {
        reportRewardClose(null);
        AdHelper4.getInstance();
        AdHelper4.onAdStateChanged(true);
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        // A null context or empty key returns "" rather than defaultValue.
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                if (value != null) {
                    // An empty String value counts as absent and falls through to defaultValue;
                    // non-String values are converted, e.g. integer meta-data 5 becomes "5".
                    if (!(value instanceof String) || !((String) value).isEmpty()) {
                        return String.valueOf(value);
                    }
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup failure, such as an unknown package, returns "" rather than defaultValue.
            return "";
        }
        return defaultValue;
    }

    protected void onNewIntent(Intent intent) {
       // The intent is ignored; onStart and onResume each append to buffer before this method adds
       // its own values.
       onStart();
        onResume();

        // Java string concatenation turns a null valueB into the text "null", e.g. "a100041"
        // becomes "a100041null".
        if (buffer != null) {
            buffer += valueB;
        }
        if (valueB != null) {
            buffer += valueB;
        }
        // This branch tests valueC but appends valueB.
        if (valueC != null) {
            buffer += valueB;
        }
    }
    protected void onResume() {

        if (buffer != null) {
            buffer += valueB;
        }
        if (valueB != null) {
            buffer += valueB;
        }
        if (valueC != null) {
            buffer += valueB;
        }

    }
    protected void onStart() {

        if (buffer != null) {
            buffer += valueB;
        }
        if (valueB != null) {
            buffer += valueB;
        }
        if (valueC != null) {
            buffer += valueB;
        }

    }
    public void onCreate(Bundle savedInstanceState) {
        // Runs the whole onNewIntent chain first, so one onCreate can append up to twelve times:
        // three each in onStart, onResume, onNewIntent and here.
        onNewIntent(null);

        if (buffer != null) {
            buffer += valueB;
        }
        if (valueB != null) {
            buffer += valueB;
        }
        if (valueC != null) {
            buffer += valueB;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onPause() {

        if (buffer != null) {
            buffer += valueB;
        }
        if (valueB != null) {
            buffer += valueB;
        }
        if (valueC != null) {
            buffer += valueB;
        }

    }
    protected void onDestroy() {
        // Calls onRestart and then appendFields, so the D, E, F and M values are appended twice
        // per call.
        trackAdEvent(null, 1);
        onRestart();
        appendFields();

        if (buffer != null) {
            buffer += valueB;
        }
        if (valueC != null) {
            buffer += valueB;
        }
    }
    protected void onRestart() {

        if (buffer != null) {
            buffer += valueB;
        }
        if (valueB != null) {
            buffer += valueB;
        }
        if (valueC != null) {
            buffer += valueB;
        }
        // Beyond the shared B/C steps, also appends valueD, valueE and valueF, then valueM, each
        // only when non-null.
        if (valueD != null) {
            buffer += valueD;
        }
        if (valueE != null) {
            buffer += valueE;
        }
        if (valueF != null) {
            buffer += valueF;
        }
        if (valueM != null) {
            buffer += valueM;
        }
    }
    protected void appendFields() {

        if (buffer != null) {
            buffer += valueB;
        }
        if (valueB != null) {
            buffer += valueB;
        }
        if (valueC != null) {
            buffer += valueB;
        }
        if (valueD != null) {
            buffer += valueD;
        }
        if (valueE != null) {
            buffer += valueE;
        }
        if (valueF != null) {
            buffer += valueF;
        }
        // Unlike onRestart, also appends valueJ, placed before valueM.
        if (valueJ != null) {
            buffer += valueJ;
        }
        if (valueM != null) {
            buffer += valueM;
        }

    }

    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
    public static void onAdFinished() {
        // Marks the ad as succeeded and rewarded, so refreshAd also clears the reward cache.
        onAdEvent(null);
        refreshAd(true, true);
        showInterAd();
    }

    public static void onAdEvent(String key) {
    }
    public static void finishAd(boolean isSuccess, boolean isRewarded) {
        // Runs the full close chain before the feed-ad log and the reward-ready notice.
        handleAd(isSuccess);
        if (isSuccess){
            logFeedAd();
        }
        AdHelper4.getInstance();
        AdHelper4.onRewardReady();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Re-runs the whole onCreate chain before appending, so each configuration change grows
        // buffer by the same amount as a fresh onCreate plus three more steps.
        onCreate(null);

        if (buffer != null) {
            buffer += valueB;
        }
        if (valueB != null) {
            buffer += valueB;
        }
        if (valueC != null) {
            buffer += valueB;
        }
    }
    public static void handleAd(boolean isSuccess) {
        // Enters the close chain, which reads instance.gameBridge, so getInstance and the bridge
        // assignment must come first.
        processClose();
        AdHelper4.getInstance();
        AdHelper4.onAdStateChanged(true);
    }

    public static void reportAdClose() {
        // Example: with lastCloseTime at 0 the close is accepted and the timestamp set; a second
        // call 2000 ms later is inside the 3000 ms window and sends "adClose".
        long timeStamp = System.currentTimeMillis();
        boolean shouldClose = true;

        if (0 != lastCloseTime && timeStamp - lastCloseTime <= 3000) {
            shouldClose = false;
        }

        // The timestamp is refreshed outside the window; "adClose" is only sent inside it.
        if (shouldClose) {
            lastCloseTime = timeStamp;
        } else {
            instance.gameBridge.callExternalInterface("sendToJS", "adClose");
        }
        // Because lastCloseTime was just refreshed, this call sees a gap near 0 and sends
        // "adClose" even on the very first close.
        reportAdCloseTimed();
    }

    public static void processClose() {
        processCloseStep();
    }

    public static void processCloseStep() {
        reportAdClose();
    }
    public static void reportAdCloseTimed() {
        long timeStamp = System.currentTimeMillis();

        boolean shouldClose = true;

        // Uses the same 3000 ms window and the same timestamp as reportAdClose, so the two calls
        // interact as in that method.
        if (0 != lastCloseTime && timeStamp - lastCloseTime <= 3000) {
            shouldClose = false;
        }

        if (shouldClose) {
            lastCloseTime = timeStamp;
        } else {
            instance.gameBridge.callExternalInterface("sendToJS", "adClose");
        }
        AdHelper4.getInstance();
        AdHelper4.onAdStateChanged(true);
        pollAds();
    }

    public static void reportRewardClose(String key) {
        long timeStamp = System.currentTimeMillis();

        boolean shouldClose = true;

        // Same 3000 ms window rule, applied to lastHAdTime.
        if (0 != lastHAdTime && timeStamp - lastHAdTime <= 3000) {
            shouldClose = false;
        }

        if (shouldClose) {
            lastHAdTime = timeStamp;
        } else {
            instance.gameBridge.callExternalInterface("sendToJS", "adClose");
        }
        // Runs whether or not "adClose" was sent, so each reward close ends in onAdFinished.
        onAdFinished();
    }

    public static int getBuildNumber() {
        return 566;
    }
}
