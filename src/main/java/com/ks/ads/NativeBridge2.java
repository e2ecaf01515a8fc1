/*
 * Connects an Egret native player's JavaScript messages to native code and builds a hashed device
 * identifier. getInstance creates one shared instance and runs initPlayer, which initialises
 * SdkManager2 and seeds combinedInfo. onInit then installs the "sendToNative", "@onState",
 * "@onError" and "@onJSError" handlers on nativePlayer. The "userid" message is answered with a
 * SHA-1 hex digest of device properties sent back over "sendToJS". The static ad methods call each
 * other in one long chain in which 3-second windows on lastCloseTime and lastHandleTime decide
 * when "adClose" goes to JS. The lifecycle-style methods mostly append field strings to
 * combinedInfo.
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

public class NativeBridge2
{
    /**
     * These optional pieces are appended to combinedInfo by the lifecycle methods. Being private
     * and never assigned in this class, each stays null.
     */
    private String extraB;
    private String extraC;
    private String extraD;
    private String extraE;
    private String extraF;
    /**
     * Accumulated text that is null until initPlayer seeds it once; after that every lifecycle
     * call makes it longer.
     */
    private String combinedInfo;
    private boolean isReady;
    private String extraJ;
    private boolean isLoaded;
    private String extraM;
    private boolean isVisible;
    private long firstTimestamp = 0L;
    private long secondTimestamp = 0L;
    private long thirdTimestamp = 0L;
    private static final String TAG = "a100078";
    /**
     * Shared instance created by getInstance. The static throttle methods reach nativePlayer
     * through it, so it must exist before they run.
     */
    public static NativeBridge2 instance;
    /**
     * Player used to register JS handlers and to send "sendToJS" messages. It is not assigned in
     * this class, so it must be set before onInit or any throttled "adClose" send, or those calls
     * throw NullPointerException.
     */
    protected NativeBridge nativePlayer;
    /**
     * Epoch milliseconds of the last checkAdTimeout call that passed its window; 0 means none yet.
     */
    private static long lastHandleTime = 0L;
    /**
     * Shared by checkCloseCooldown and tryCloseAd, so a pass recorded by one shortens the window
     * for the other.
     */
    private static long lastCloseTime = 0L;
    private static long lastRewardTime = 0L;

    public static int getVersionCode() {
        return 10;
    }

    /**
     * Masking with 0xFF maps a negative byte into 0–255, and one-digit values get a leading zero,
     * e.g. byte -16 → 240 → "f0" → "F0" and byte 5 → "05". A 20-byte digest becomes 40 uppercase
     * characters.
     */
    private String toHex(byte[] bytes) {
        String hex;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            int value = bytes[i] & 0xFF;
            hex = Integer.toHexString(value);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * The seed is "3883756" plus the last digit of eleven Build string lengths (HARDWARE three
     * times, MODEL twice), e.g. a 12-character BOARD adds "2". The seed's hashCode, sign-extended
     * to long, gives the high 64 bits and SERIAL's hashCode the low bits. A null field throws and
     * yields "".
     */
    private String getDeviceUuid() {
        try {
            String seed = "3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);
            UUID deviceUuid = new UUID(seed.hashCode(), Build.SERIAL.hashCode());
            return deviceUuid.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void logEvent(String event) {
        Map<String, String> map = new HashMap<>();
        map.put("ss", "1");
    }

    /**
     * onAdEvent always gets the visible flag; onAdReady runs only when both flags are true.
     */
    public static void onAdStateChanged(boolean visible, boolean hasAd) {
        onAdEvent(visible);
        if (hasAd && visible) onAdReady();
    }

    public static void pauseAds(boolean paused) {
        preloadAds();
    }

    public static void toggleAds(boolean enable) {
        pauseAds(enable);
    }

    /**
     * If reading the field throws, the serial part is left out of buildDeviceId because an empty
     * result is skipped there.
     */
    private String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    public static void logFeedAd() {
        Log.i("a100078", "\u5c55\u793afeed\u5e7f\u544a----\u003e");
    }

    public static void initRoleInfo() {
        reportRoleInfo();
        getVersionCode();
    }

    /**
     * The id is a 17-digit "yyyyMMddhhmmssSSS" timestamp followed by 5 zero-padded digits.
     * nextInt() % 100000 lies in -99999..99999 and negation folds it into 0..99999, e.g. -4321 →
     * 4321 → "04321". The two calls after it do not affect the returned value.
     */
    public static String generateUniqueId() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int num = random.nextInt() % 100000;
        if (num < 0) num = -num;
        String id = String.format("%s%05d", timeFormat.format(new Date()), num);
        initRoleInfo();
        getBuildNumber();
        return id;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void onAdEvent(boolean hasAd) {
    }

    private void registerNativeCallbacks() {

        nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a100078", "Get message: " + message);
                // A null message would throw on this first equals call.
                if (message.equals("userid")) {
                    // With a null context, the context-based lookups throw inside their own catch
                    // blocks and return "", so the id rests on the serial and the Build-derived
                    // UUID.
                    String deviceId = NativeBridge2.this.buildDeviceId(null);
                    NativeBridge2.this.nativePlayer.callExternalInterface("sendToJS", "userid" + deviceId);
                    NativeBridge2.this.nativePlayer.callExternalInterface("sendToJS", "ppp");
                    return;
                }
                // Substring tests run in this order, so a message containing "rewardAd" is handled
                // here even if it also holds a later keyword. This branch and the next two fall
                // through to the single initPlayer call at the end.
                if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                } else if (!message.equals("showFullVideo")) {
                    if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                        return;
                    }
                    // "openBanner2" is tested before "openBanner" because the shorter keyword is
                    // its prefix and would also match.
                    if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                    } else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                    } else if (!message.equals("closeBanner") && !message.equals("openInterAd")) {
                        if (message.equals("openInterAd2")) {
                            NativeBridge2.showInterstitial();
                            return;
                        }
                        // "showFullVideo2" skips this block and gets one initPlayer call;
                        // "rewardLoad" gets two here plus the final one, three in all.
                        if (!message.equals("showFullVideo2")) {
                            if (!message.equals("rewardLoad")) {
                                if (message.indexOf("copy") != -1) {
                                    message.replace("copy", "");
                                    return;
                                }
                                if (message.equals("moreBtn")) {
                                    Log.e("a100078", "--oq3ccq2578");
                                    return;
                                }
                                if (message.equals("privacy")) {
                                    Log.e("a100078", "--showClDialog");
                                    return;
                                }
                                // A malformed payload after the "setGameInfo:" prefix raises
                                // JSONException, which is printed and not rethrown.
                                if (message.indexOf("setGameInfo:") != -1) {
                                    try {
                                        String gameInfo = message.replace("setGameInfo:", "");
                                        JSONObject jsonObject = new JSONObject(gameInfo);
                                    } catch (JSONException exception) {
                                        exception.printStackTrace();
                                    }
                                }
                                // Unmatched messages, and those handled in this block, return here
                                // without calling initPlayer.
                                return;
                            }
                            NativeBridge2.instance.initPlayer();
                            NativeBridge2.instance.initPlayer();
                        }
                    }
                }
                // Each initPlayer call repeats SdkManager2 initialisation, while combinedInfo is
                // seeded only the first time.
                NativeBridge2.instance.initPlayer();
            }
        });
        nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a100078", "Get @onError: " + message);
            }
        });
        nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a100078", "Get @onJSError: " + message);
            }
        });
    }

    public static void onAdReady() {
    }

    public static void preloadAds() {
    }

    public static void showInterstitial() {
    }

    /**
     * Runs the chain hideAdFlow → retryAd → refreshAd → checkCloseCooldown → tryCloseAd →
     * closeAllAds → checkAdTimeout → showAdChain, so the close windows are checked before the feed
     * log and before notifyReady. The refresh flag is not read.
     */
    public static void showAdFlow(boolean show, boolean refresh) {
        hideAdFlow(show);
        if (show) logFeedAd();
        SdkManager2.getInstance().notifyReady();
    }

    /**
     * The whole throttle chain runs first; SdkManager2 is then enabled regardless of the argument.
     */
    public static void hideAdFlow(boolean hide) {
        retryAd();
        SdkManager2.getInstance().setEnabled(true);
    }

    public static void retryAd() {
        refreshAd();
    }

    public static void refreshAd() {
        checkCloseCooldown();
    }

    /**
     * tryCloseAd repeats the same test against the same lastCloseTime straight away, so a call
     * that passes here records now and then fails there. For example, a first call at t=10000
     * stores 10000, tryCloseAd sees a gap of 0 and sends "adClose". Each call through this method
     * therefore sends "adClose" at least once, and twice inside the window.
     */
    public static void checkCloseCooldown() {
        long currentTime = System.currentTimeMillis();
        // 1 when no close happened yet or the last one is more than 3 seconds ago
        long cooldownOver = 0L == NativeBridge2.lastCloseTime ?
                1 :
                (currentTime - NativeBridge2.lastCloseTime > 3000L ? 1 : 0);
        // The gap must exceed 3000 ms strictly: a call exactly 3000 ms after the last accepted one
        // still counts as a repeat.
        if (cooldownOver != 0) {
            NativeBridge2.lastCloseTime = currentTime;
        } else {
            // This line dereferences instance and its nativePlayer, so it throws
            // NullPointerException if either is unset.
            NativeBridge2.instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        tryCloseAd();
    }

    public static void tryCloseAd() {
        long currentTime = System.currentTimeMillis();
        long cooldownOver = 0L == NativeBridge2.lastCloseTime ?
                1 :
                (currentTime - NativeBridge2.lastCloseTime > 3000L ? 1 : 0);
        if (cooldownOver != 0) {
            NativeBridge2.lastCloseTime = currentTime;
        } else {
            NativeBridge2.instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        SdkManager2.getInstance().setEnabled(true);
        closeAllAds();
    }

    public static void closeAllAds() {
        checkAdTimeout(null);
        SdkManager2.getInstance().setEnabled(true);
    }

    /**
     * Uses the same 3000 ms rule as the close checks but its own lastHandleTime, so it passes on
     * the first call even right after a close was recorded. The adInfo argument is not read.
     */
    public static void checkAdTimeout(String adInfo) {
        long currentTime = System.currentTimeMillis();
        long cooldownOver = 0L == NativeBridge2.lastHandleTime ?
                1 :
                (currentTime - NativeBridge2.lastHandleTime > 3000L ? 1 : 0);
        if (cooldownOver != 0) {
            NativeBridge2.lastHandleTime = currentTime;
        } else {
            NativeBridge2.instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
        }
        // showAdChain runs whether or not the window passed.
        showAdChain();
    }

    public static void onAdClick(String adInfo) {
    }

    /**
     * onAdStateChanged(true, true) reaches both onAdEvent and onAdReady. Like onAdClick and
     * showInterstitial, they have empty bodies here, so the chain ends at this point.
     */
    public static void showAdChain() {
        onAdClick(null);
        onAdStateChanged(true, true);
        showInterstitial();
    }

    public static void buildParams(String key, int value) {
        HashMap<String, String> map = new HashMap<>();
    }

    /**
     * A null ctx throws inside the try and yields "", which buildDeviceId then leaves out.
     */
    private String getAndroidId(Context ctx) {
        try {
            return Settings.Secure.getString(ctx.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Every path returns "", so buildDeviceId never includes a phone-state part.
     */
    private String getPhoneState(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager)ctx.getSystemService("phone");
            int permission = ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The instance is created and seeded on the first call only. Handlers are not installed here;
     * that needs onInit.
     */
    public static NativeBridge2 getInstance() {
        if (NativeBridge2.instance == null) {
            NativeBridge2.instance = new NativeBridge2();
            NativeBridge2.instance.initPlayer();
        }
        return NativeBridge2.instance;
    }
    /**
     * Returns "" when context is null, key is empty or the lookup throws. Returns defaultValue
     * when the metadata or key is missing or the value is an empty string. Any other value goes
     * through String.valueOf, e.g. integer 5 → "5".
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if(context != null && !TextUtils.isEmpty(key)) {
            String value;
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(appInfo != null) {
                    Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    if(obj == null || obj instanceof String && ((String)obj).isEmpty()) {
                        value = defaultValue;
                    } else {
                        value = String.valueOf(obj);
                    }
                    result = value;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void onLoginSuccess() {
        Log.i("a100078", "login onSuccess ");
        String uid = "";
        Log.i("a100078", uid);
        boolean empty = TextUtils.isEmpty(uid);
    }

    public static void reportEmptyEvent(String serverId) {
        logEvent("");
    }

    /**
     * SHA-1 of the UTF-8 bytes gives 20 bytes. Any exception returns a zero-length array, which
     * toHex turns into "", so buildDeviceId reaches its final return.
     */
    private byte[] sha1Bytes(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.reset();
            md.update(input.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static void reportRoleInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("roleId", "");
        map.put("roleName", "");
        map.put("roleLevel", "");
        map.put("areaId", "");
        map.put("areaName", "");
        map.put("chapter", "");
        map.put("combatValue", "");
        map.put("pointValue", "");
        reportEmptyEvent(null);
    }

    /**
     * Each guarded += uses Java string concatenation, which turns a null operand into the text
     * "null". With combinedInfo null and extraD "d", the extraD step leaves "nulld".
     */
    protected void appendExtras() {
        if (this.combinedInfo != null) {
            this.combinedInfo += extraB;
        }
        if (extraB != null) {
            this.combinedInfo += extraB;
        }
        if (extraC != null) {
            this.combinedInfo += extraB;
        }
        if (extraD != null) {
            this.combinedInfo += extraD;
        }
        if (extraE != null) {
            this.combinedInfo += extraE;
        }
        if (extraF != null) {
            this.combinedInfo += extraF;
        }
        if (extraJ != null) {
            this.combinedInfo += extraJ;
        }
        if (extraM != null) {
            this.combinedInfo += extraM;
        }
    }

    /**
     * onNewIntent runs onStart and onResume before its own appends, so one onCreate performs four
     * rounds of appends on combinedInfo.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.onNewIntent(null);
        if (this.combinedInfo != null) {
            this.combinedInfo += extraB;
        }
        if (extraB != null) {
            this.combinedInfo += extraB;
        }
        if (extraC != null) {
            this.combinedInfo += extraB;
        }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onNewIntent(Intent newIntent) {
        this.onStart();
        this.onResume();
        if (this.combinedInfo != null) {
            this.combinedInfo += extraB;
        }
        if (extraB != null) {
            this.combinedInfo += extraB;
        }
        if (extraC != null) {
            this.combinedInfo += extraB;
        }
    }

    protected void onStart() {
        if (combinedInfo != null) {
            combinedInfo += extraB;
        }
        if (extraB != null) {
            combinedInfo += extraB;
        }
        if (extraC != null) {
            combinedInfo += extraB;
        }
    }

    protected void onResume() {
        if (combinedInfo != null) {
            combinedInfo += extraB;
        }
        if (extraB != null) {
            combinedInfo += extraB;
        }
        if (extraC != null) {
            combinedInfo += extraB;
        }
    }

    /**
     * initPlayer runs first, so SdkManager2 is initialised and combinedInfo seeded before the
     * handlers are installed; nativePlayer must already be set.
     */
    protected void onInit(Bundle savedInstanceState) {
        this.initPlayer();
        this.registerNativeCallbacks();
        this.onLoginSuccess();
    }

    /**
     * Non-empty parts are joined in the fixed order phone state, Android id, serial, UUID, with
     * "|" after each but the last. For example, "abc|XYZ|" plus a 32-digit UUID hashes to 40
     * uppercase hex characters. If every part is empty, or hashing fails, the result is "".
     */
    public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneState = this.getPhoneState(context);
        String androidId = this.getAndroidId(context);
        String sn = this.getSerial();
        String uuid = this.getDeviceUuid().replace("-", "");
        if (phoneState != null && phoneState.length() > 0) {
            sb.append(phoneState);
            sb.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (sn != null && sn.length() > 0) {
            sb.append(sn);
            sb.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }
        if (sb.length() > 0) {
            try {
                String hexString = this.toHex(this.sha1Bytes(sb.toString()));
                if (hexString != null && hexString.length() > 0) {
                    return hexString;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    protected void onStop() {
        if (combinedInfo != null) {
            combinedInfo += extraB;
        }
        if (extraB != null) {
            combinedInfo += extraB;
        }
        if (extraC != null) {
            combinedInfo += extraB;
        }
    }

    /**
     * buildParams only builds a local map. onCleanup and appendExtras then each append their
     * fields, followed by two more guarded appends.
     */
    protected void onDestroy() {
        buildParams(null, 1);
        this.onCleanup();
        this.appendExtras();
        if (combinedInfo != null) {
            combinedInfo += extraB;
        }
        if (extraC != null) {
            combinedInfo += extraB;
        }
    }

    protected void onCleanup() {
        if (combinedInfo != null) {
            combinedInfo += extraB;
        }
        if (extraB != null) {
            combinedInfo += extraB;
        }
        if (extraC != null) {
            combinedInfo += extraB;
        }
        if (extraD != null) {
            combinedInfo += extraD;
        }
        if (extraE != null) {
            combinedInfo += extraE;
        }
        if (extraF != null) {
            combinedInfo += extraF;
        }
        if (extraM != null) {
            combinedInfo += extraM;
        }
    }

    /**
     * SdkManager2 init runs on every call. The null check seeds combinedInfo only once, so
     * repeated calls from the message handler keep the accumulated text.
     */
    public void initPlayer() {
        SdkManager2.getInstance().init();
        if (this.combinedInfo == null) {
            this.combinedInfo = new String("a100079");
        }
    }

    /**
     * Repeats the whole onCreate chain of four append rounds, then adds one more.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (combinedInfo != null) {
            combinedInfo += extraB;
        }
        if (extraB != null) {
            combinedInfo += extraB;
        }
        if (extraC != null) {
            combinedInfo += extraB;
        }
    }
}
