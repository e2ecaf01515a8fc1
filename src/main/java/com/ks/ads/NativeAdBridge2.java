/*
 * Connects an Egret native player to its JavaScript side for ad events. The "sendToNative" handler
 * dispatches on the message text: it answers "userid" with a hashed device id and forwards other
 * commands to the shared instance. The static ad methods form a fixed call chain (refresh, close
 * notice, reward request, reward show, interstitial). Along that chain, per-event timestamps
 * decide when to send "adClose" back to JS if a second trigger comes within 3 seconds. A lazily
 * created static instance holds the bridge, which must be set before any path reaches
 * callExternalInterface, and the lifecycle hooks call one another while appending part fields to
 * one combined string.
 */
package com.ks.ads;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdBridge2 {

    private boolean enabled;
    /**
     * Shared singleton created by getInstance; the static ad methods read instance.bridge from it,
     * so both it and its bridge must be set before any "adClose" branch runs.
     */
    public static NativeAdBridge2 instance;
    protected NativeBridge bridge;
    private boolean ready;

    private String combined;
    private String firstPart;
    private String secondPart;
    private String thirdPart;
    private String fourthPart;
    private String fifthPart;
    private String sixthPart;

    private String seventhPart;

    public NativeAdBridge2() { }

    private boolean loaded;
    private long lastLoadTime = 0L;
    private long lastShowTime = 0L;
    private long lastCheckTime = 0L;
    private static long lastUpdateTime;
    /**
     * Milliseconds of the last stored close trigger, or 0 if none yet; it is shared by
     * notifyAdClosed and notifyAdClosedAndUpdate, so the outer call's store makes the inner call
     * see a gap under 3 s.
     */
    private static long lastCloseTime;
    /**
     * Separate timestamp used only by showRewardThrottled, so its 3 s window is independent of the
     * close timestamp.
     */
    private static long lastBannerTime;

    public static int getRetryCount() {
        return 10;
    }

    /**
     * Builds a 22-character id from a 17-digit local timestamp (12-hour "hh" field, milliseconds
     * last) and a 5-digit random suffix, then runs the role-data and channel-code helpers before
     * returning.
     */
    public static String generateRequestId() {
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMddhhmmssSSS");
        java.security.SecureRandom random = new java.security.SecureRandom();
        // nextInt may be negative, so the remainder lies in -99999..99999; negating below brings
        // it to 0..99999, which %05d pads, e.g. 42 becomes "00042".
        int r = random.nextInt() % 100000;
        if (r < 0) r = -r;
        String requestId = String.format("%s%05d", sdf.format(new java.util.Date()), r);
        NativeAdBridge2.initRoleData();
        NativeAdBridge2.getChannelCode();
        return requestId;
    }

    /**
     * Builds a map of empty role fields, then continues the chain through sendEmptyEvent to
     * sendStatus.
     */
    public static void setRoleInfo() {
        java.util.HashMap roleInfo = new java.util.HashMap();
        roleInfo.put("roleId", "");
        roleInfo.put("roleName", "");
        roleInfo.put("roleLevel", "");
        roleInfo.put("areaId", "");
        roleInfo.put("areaName", "");
        roleInfo.put("chapter", "");
        roleInfo.put("combatValue", "");
        roleInfo.put("pointValue", "");
        NativeAdBridge2.sendEmptyEvent(null);
    }

    public static int getChannelCode() {
        return 566;
    }

    // Stores the time when the previous call is unset or more than 3 s old; otherwise tells JS the ad closed.
    public static void notifyAdClosed() {
        long now = System.currentTimeMillis();
        long lastState = lastCloseTime;
        boolean needUpdate = 0L == lastState || now - lastState > 3000L;
        if (needUpdate) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        // Whichever branch ran, control always passes on to notifyAdClosedAndUpdate, which
        // re-checks the same timestamp.
        NativeAdBridge2.notifyAdClosedAndUpdate();
    }

    /**
     * Repeats the 3 s check on the shared lastCloseTime. Called right after notifyAdClosed stored
     * a time of 10000, it sees a gap of 0 and sends "adClose". A later close at 11000 sends
     * "adClose" from both methods, because neither updates the stored time inside the window. The
     * adClose branch runs before getInstance, so the instance must already exist.
     */
    public static void notifyAdClosedAndUpdate() {
        long now = System.currentTimeMillis();
        long lastState = lastCloseTime;
        boolean needUpdate = 0L == lastState || now - lastState > 3000L;
        if (needUpdate) {
            lastCloseTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        NativeAdBridge2.getInstance();
        NativeAdBridge2.updateState(true);
        NativeAdBridge2.requestRewardAd();
    }

    /**
     * Runs the throttled reward show first, then makes sure the singleton exists and reports state
     * true.
     */
    public static void requestRewardAd() {
        showRewardThrottled(null);
        NativeAdBridge2.getInstance();
        NativeAdBridge2.updateState(true);
    }

    /**
     * The first call, or one more than 3000 ms after the stored time, records now. A call within
     * the window sends "adClose" instead and keeps the stored time, so the window counts from the
     * last recorded call. Either way showRewardAd runs next.
     */
    public static void showRewardThrottled(String adGroup) {
        long now = System.currentTimeMillis();
        long lastState = lastBannerTime;
        boolean needUpdate = 0L == lastState || now - lastState > 3000L;
        if (needUpdate) {
            lastBannerTime = now;
        } else {
            instance.bridge.callExternalInterface("sendToJS", "adClose");
        }
        NativeAdBridge2.showRewardAd();
    }

    /**
     * Runs the reward-ready hook, then handleAdState(true, true), which with both flags true also
     * resets the reward state, then showInterstitial.
     */
    public static void showRewardAd() {
        onRewardReady(null);
        handleAdState(true, true);
        NativeAdBridge2.showInterstitial();
    }

    public static void updateState(boolean state) {
    }

    /**
     * Always forwards adAvailable to updateState; resetRewardState runs only when both flags are
     * true.
     */
    public static void handleAdState(boolean adAvailable, boolean loaded) {
        NativeAdBridge2.updateState(adAvailable);
        if (adAvailable && loaded) {
            NativeAdBridge2.resetRewardState();
        }
    }

    public static void resetRewardState() {
    }

    public static void onRewardReady(String adGroup) {
    }

    /**
     * Hides the banner whatever removeLayer is.
     */
    public static void resetAdState(boolean removeLayer) {
        NativeAdBridge2.hideBanner();
    }

    public static void resetAd(boolean refresh) {
        NativeAdBridge2.resetAdState(refresh);
    }

    /**
     * Starts the refresh chain, which ends in notifyAdClosed and so runs the whole close, reward
     * and interstitial sequence, then reports state true.
     */
    public static void scheduleRefresh(boolean showFeed) {
        NativeAdBridge2.startRefresh();
        NativeAdBridge2.getInstance();
        NativeAdBridge2.updateState(true);
    }

    public static void startRefresh() {
        NativeAdBridge2.dispatchAdRefresh();
    }

    public static void dispatchAdRefresh() {
        NativeAdBridge2.notifyAdClosed();
    }

    public static void logFeedAdShown() {
        Log.i("a100075", "展示feed广告---->");
    }

    /**
     * The refresh chain runs before the feed log line, so the log follows a completed close and
     * reward sequence; the singleton is then ensured and refresh runs last.
     */
    public static void refreshAds(boolean showFeed, boolean force) {
        NativeAdBridge2.scheduleRefresh(showFeed);
        if (showFeed) {
            NativeAdBridge2.logFeedAdShown();
        }
        NativeAdBridge2.getInstance();
        NativeAdBridge2.refresh();
    }

    public static void initRoleData() {
        NativeAdBridge2.setRoleInfo();
        NativeAdBridge2.getRetryCount();
    }

    public static void sendStatus(String status) {
        java.util.HashMap params = new java.util.HashMap();
        params.put("ss", "1");
    }

    /**
     * Returns the build serial, or "" if reading it throws.
     */
    private String getSerialNumber() {
        String serial = "";
        try {
            serial = android.os.Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * Each build field's length mod 10 gives one digit, so a 13-character field gives 3, and
     * eleven such digits follow a fixed 7-digit prefix. The seed's hashCode, sign-extended from
     * int, becomes the high 64 bits and the serial's hashCode the low bits. The same build values
     * therefore yield the same UUID, and any exception yields "".
     */
    private String getDeviceUuid() {
        try {
            int boardDigit = android.os.Build.BOARD.length() % 10;
            int brandDigit = android.os.Build.BRAND.length() % 10;
            int deviceDigit = android.os.Build.DEVICE.length() % 10;
            int hardwareDigit1 = android.os.Build.HARDWARE.length() % 10;
            int hardwareDigit2 = android.os.Build.HARDWARE.length() % 10;
            int hardwareDigit3 = android.os.Build.HARDWARE.length() % 10;
            int idDigit = android.os.Build.ID.length() % 10;
            int modelDigit1 = android.os.Build.MODEL.length() % 10;
            int modelDigit2 = android.os.Build.MODEL.length() % 10;
            int productDigit = android.os.Build.PRODUCT.length() % 10;
            int serialDigit = android.os.Build.SERIAL.length() % 10;
            StringBuilder sb = new StringBuilder();
            sb.append("3883756");
            sb.append(boardDigit).append(brandDigit).append(deviceDigit).append(hardwareDigit1).append(hardwareDigit2).append(hardwareDigit3).append(idDigit).append(modelDigit1).append(modelDigit2).append(productDigit).append(serialDigit);
            String seed = sb.toString();
            UUID uuid = new UUID(seed.hashCode(), android.os.Build.SERIAL.hashCode());
            return uuid.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Every path returns "", whether the permission check passes, fails or throws, so
     * buildDeviceId adds no phone segment.
     */
    private String getPhoneInfo(Context context) {
        try {
            String imei = "";
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (android.support.v4.content.ContextCompat.checkSelfPermission(null, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return imei;
            }
            return imei;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" when the lookup throws, which includes the null context passed from the "userid"
     * callback.
     */
    private String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Returns "" for a null context, an empty key, a null ApplicationInfo or any lookup failure,
     * since metaData keeps its initial "". Otherwise it returns the stored value as text, e.g. an
     * Integer 42 as "42"; a missing key or an empty String value falls back to defaultValue.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String metaData = "";
        if (context == null || android.text.TextUtils.isEmpty(key)) {
            return "";
        }

        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                Object o = ai.metaData != null ? ai.metaData.get(key) : null;
                // Non-string values always count as present; a String counts only when it is
                // non-empty.
                if (o != null &&(!(o instanceof String) || !((String) o).isEmpty()))
                    defaultValue = String.valueOf(o);
            } else {
                defaultValue = "";
            }
            metaData = defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return metaData;
    }

    /**
     * Joins the non-empty segments in a fixed order, with "|" after each but the UUID, then hashes
     * the result with SHA-1 into 40 uppercase hex digits. It returns "" if nothing was collected
     * or hashing gave no bytes. With a null context only the serial and UUID contribute, e.g.
     * serial "X1" gives "X1|" followed by 32 UUID digits.
     */
    public String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String phoneInfo = getPhoneInfo(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        // Removing the dashes leaves the UUID segment as 32 hex characters.
        String deviceUuid = this.getDeviceUuid().replace("-", "");

        if (phoneInfo != null && phoneInfo.length() > 0) {
            sb.append(phoneInfo);
            sb.append("|");
        }

        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }

        if (serialNumber != null && serialNumber.length() > 0) {
            sb.append(serialNumber);
            sb.append("|");
        }

        if (deviceUuid != null && deviceUuid.length() > 0) {
            sb.append(deviceUuid);
        }

        // Stays "" if hashing throws or returns an empty array, because bytesToHex of zero bytes
        // is "".
        String sha1 = "";
        if (sb.length() > 0) {
            try {
                String rawSha1 = this.bytesToHex(this.sha1(sb.toString()));
                if (rawSha1 != null && rawSha1.length() > 0) {
                    sha1 = rawSha1;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return sha1;
    }

    /**
     * Hashes the UTF-8 bytes; on any exception it returns a zero-length array instead of throwing,
     * which callers see as an empty hex string.
     */
    private byte[] sha1(String input) {
        try {
            // generate the SHA1 hash
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.reset();
            messageDigest.update(input.getBytes("UTF-8"));
            return messageDigest.digest();
        } catch (Exception ex) {
            return "".getBytes();
        }
    }

    /**
     * Masking with 255 turns a signed byte into 0..255, e.g. -1 becomes 255 and "ff", and
     * one-digit results get a leading 0, e.g. 10 gives "0a". Uppercasing uses a fixed locale, so
     * the letters do not depend on the device locale.
     */
    private String bytesToHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buffer.length; ++i) {
            String hexStr = Integer.toHexString(buffer[i] & 255);
            if (hexStr.length() == 1) {
                sb.append("0");
            }
            sb.append(hexStr);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Creates the instance on first use and runs initialize on it; a new instance has no bridge
     * yet, so the bridge has to be set before any bridge call.
     */
    public static NativeAdBridge2 getInstance() {
        if (NativeAdBridge2.instance == null) {
            NativeAdBridge2.instance = new NativeAdBridge2();
            instance.initialize();
        }
        return NativeAdBridge2.instance;
    }

    /**
     * Sets the prefix only while combined is null, so the repeated calls from the message handler
     * keep whatever has been appended since.
     */
    public void initialize() {
        if (combined == null) {
            combined = new String("a100076");
        }
    }

    /**
     * Each of the three conditions that holds appends secondPart, so one call can add up to three
     * copies.
     */
    protected void onStart() {
        if (combined != null) {
            combined += secondPart;
        }
        if (secondPart != null) {
            combined += secondPart;
        }
        if (thirdPart != null) {
            combined += secondPart;
        }
    }

    protected void onResume() {
        if (combined != null) {
            combined += secondPart;
        }
        if (secondPart != null) {
            combined += secondPart;
        }
        if (thirdPart != null) {
            combined += secondPart;
        }
    }

    protected void onPause() {
        if (combined != null) {
            combined += secondPart;
        }
        if (secondPart != null) {
            combined += secondPart;
        }
        if (thirdPart != null) {
            combined += secondPart;
        }
    }

    /**
     * Does the same three appends as onStart, then appends fourthPart, fifthPart, sixthPart and
     * firstPart when they are non-null; seventhPart is added only by joinFields.
     */
    protected void onStop() {
        if (combined != null) {
            combined += secondPart;
        }
        if (secondPart != null) {
            combined += secondPart;
        }
        if (thirdPart != null) {
            combined += secondPart;
        }
        if (fourthPart != null) {
            combined += fourthPart;
        }
        if (fifthPart != null) {
            combined += fifthPart;
        }
        if (sixthPart != null) {
            combined += sixthPart;
        }
        if (firstPart != null) {
            combined += firstPart;
        }
    }

    public static void buildParams(String event, int value) {
        java.util.HashMap params = new java.util.HashMap();
    }

    /**
     * Runs the parameter builder, onStop and joinFields, then two more checks that can each append
     * secondPart, so one destroy call appends every part field that is set.
     */
    protected void onDestroy() {
        NativeAdBridge2.buildParams(null, 1);
        onStop();
        joinFields();
        if (combined != null) {
            combined += secondPart;
        }
        if (thirdPart != null) {
            combined += secondPart;
        }
    }

    /**
     * Follows onStop's sequence but also appends seventhPart before firstPart.
     */
    protected void joinFields() {
        if (combined != null) {
            combined += secondPart;
        }
        if (secondPart != null) {
            combined += secondPart;
        }
        if (thirdPart != null) {
            combined += secondPart;
        }
        if (fourthPart != null) {
            combined += fourthPart;
        }
        if (fifthPart != null) {
            combined += fifthPart;
        }
        if (sixthPart != null) {
            combined += sixthPart;
        }
        if (seventhPart != null) {
            combined += seventhPart;
        }
        if (firstPart != null) {
            combined += firstPart;
        }
    }

    public static void hideBanner() {
    }

    public static void showInterstitial() {
    }

    /**
     * Ignores event and sends an empty status.
     */
    public static void sendEmptyEvent(final String event) {
        NativeAdBridge2.sendStatus("");
    }

    /**
     * Registers four handlers on the bridge, so bridge must be non-null before this runs;
     * initActivity calls it after initialize.
     */
    private void registerNativeCallbacks() {
        bridge.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a100075", "Get message: " + message);
                String content = message;
                // Exact commands use equals, while commands that carry an argument use indexOf, so
                // "rewardAd3" takes the "rewardAd" branch; only the first matching branch runs.
                if (content.equals("userid")) {
                    // With a null context the hash comes only from the serial and the
                    // build-derived UUID; the reply is "userid" followed by the hex id, then a
                    // separate "ppp" message.
                    String userId = buildDeviceId(null);
                    bridge.callExternalInterface("sendToJS", "userid" + userId);
                    bridge.callExternalInterface("sendToJS", "ppp");
                } else if (content.indexOf("rewardAd") != -1) {
                    String tmp = content.replace("rewardAd", "");
                    instance.initialize();
                } else if (content.indexOf("a1148") != -1) {
                    String tmp = content.replace("a1148", "");
                    instance.initialize();
                } else if (content.equals("showFullVideo")) {
                    instance.initialize();
                } else if (content.equals("openCustomAd")) {
                } else if (content.equals("closeCustomAd")) {
                } else if (content.indexOf("openBanner2") != -1) {
                    String tmp = content.replace("openBanner2", "");
                    instance.initialize();
                } else if (content.indexOf("openBanner") != -1) {
                    String tmp = content.replace("openBanner", "");
                    instance.initialize();
                } else if (content.equals("closeBanner")) {
                    instance.initialize();
                } else if (content.equals("openInterAd")) {
                    instance.initialize();
                } else if (content.equals("openInterAd2")) {
                    NativeAdBridge2.showInterstitial();
                } else if (content.equals("showFullVideo2")) {
                    instance.initialize();
                } else if (content.equals("rewardLoad")) {
                    instance.initialize();
                    instance.initialize();
                    instance.initialize();
                } else if (content.indexOf("copy") != -1) {
                    String tmp = content.replace("copy", "");
                } else if (content.equals("moreBtn")) {
                    Log.e("a100075", "--oq3ccq2575");
                } else if (content.equals("privacy")) {
                    Log.e("a100075", "--showClDialog");
                } else if (content.indexOf("setGameInfo:") != -1) {
                    try {
                        String json = content.replace("setGameInfo:", "");
                        JSONObject params = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        bridge.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        bridge.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String errorMessage) {
                // Errors from the runtime and from JS are only logged.
                Log.e("a100075", "Get @onError: " + errorMessage);
            }
        });
        bridge.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String errorMessage) {
                Log.e("a100075", "Get @onJSError: " + errorMessage);
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) { }

    /**
     * Order matters here: initialize sets the prefix, registerNativeCallbacks needs the bridge,
     * and the login hook logs last.
     */
    protected void initActivity(Bundle savedInstanceState) {
        initialize();
        registerNativeCallbacks();
        onLoginSuccess();
    }

    /**
     * Runs the full create chain (onCreate, onNewIntent, onStart, onResume) and then its own
     * checks, so one configuration change passes through five stages of up to three appends each.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate(null);
        if (combined != null) {
            combined += secondPart;
        }
        if (secondPart != null) {
            combined += secondPart;
        }
        if (thirdPart != null) {
            combined += secondPart;
        }
    }

    /**
     * Calls onNewIntent first, which itself runs onStart then onResume, before doing its own
     * appends.
     */
    public void onCreate(Bundle savedInstanceState) {
        onNewIntent(null);
        if (combined != null) {
            combined += secondPart;
        }
        if (secondPart != null) {
            combined += secondPart;
        }
        if (thirdPart != null) {
            combined += secondPart;
        }
    }

    protected void onNewIntent(Intent intent) {
        onStart();
        onResume();
        if (combined != null) {
            combined += secondPart;
        }
        if (secondPart != null) {
            combined += secondPart;
        }
        if (thirdPart != null) {
            combined += secondPart;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Logs a login marker and then the token, which is empty here.
     */
    private void onLoginSuccess() {
        Log.i("a100075", "login onSuccess ");
        String token = "";
        Log.i("a100075", token);
        boolean tokenEmpty = TextUtils.isEmpty(token);
    }

    public static void refresh() {
    }
}
