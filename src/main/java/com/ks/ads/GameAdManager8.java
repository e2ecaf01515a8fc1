/*
 * Connects an Egret native player to ad and game-session handling through one shared instance.
 * getInstance creates that instance and runs initSdk, and the player must be assigned before
 * onGameCreate registers the message handlers. Messages from the game arrive on "sendToNative" and
 * lead to SDK init calls, a hashed device key sent back on "sendToJS", or log lines. The static
 * ad-close chain reaches the same player through instance and sends "adClose" when two closes fall
 * within 3 seconds, timed by static timestamps. The lifecycle methods repeatedly grow gameId by
 * appending the other string fields to it.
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

/**
 * SDK 管理器
 */
public class GameAdManager8 {
    private static final String TAG = "a1000123";
    /**
     * Shared object reached by the static close methods through instance.player, so it and its
     * player must be non-null before any close inside the 3-second window.
     */
    public static GameAdManager8 instance;
    private String gameId;
    private String sdkKey;
    private String channelId;
    private boolean adReady;
    private long launchCount = 0;
    private long firstLaunchTime = 0;
    /**
     * Zero means no close has been recorded yet. notifyAdCloseThrottled and notifyAdCloseAndLoad
     * both read and write it, one right after the other.
     */
    private static long lastCloseTime;
    /**
     * A separate 3-second window, read and written only by notifyAdCloseByReward, so it does not
     * interfere with lastCloseTime.
     */
    private static long lastRewardTime;
    private long pauseTime = 0;
    /**
     * Returns 1 + 1 + 8 = 10. reportRoleInfo calls it and discards the value.
     */
    public static int getSdkVersion() {
        int a=1;
        int b=1;
        return a+b+8;
    }

    /**
     * Must be set before registerNativeCallbacks and before any throttled close sends "adClose",
     * since both call methods on it directly.
     */
    protected NativeBridge player;
    private boolean permissionGranted;
    private String appVersion;
    private String gameName;
    private String gameChannel;
    private String extraInfo;

    private String userTag;
    private boolean bannerShown;
    private static long lastAdTime;


    /**
     * onAdStateChanged runs on every call, and onVideoReady runs only when both flags are true.
     * Both hooks have empty bodies here.
     */
    public static void showAdIfReady(boolean enabled, boolean forceRefresh) {
        GameAdManager8.onAdStateChanged(enabled);
        if (enabled && forceRefresh) {
            GameAdManager8.onVideoReady();
        }
    }

    /**
     * The flag is not read, so every call reaches onInterstitialReady.
     */
    public static void refreshAds(boolean checkFrequency) {
        GameAdManager8.onInterstitialReady();
    }

    /**
     * 核心 SDK 逻辑（加载 SDK）
     */
    public static GameAdManager8 getInstance() {
        // The object is created lazily on the first call. initSdk runs once at creation, and later
        // calls return the same object without running it again.
        if (instance == null) {

            instance = new GameAdManager8();
            instance.initSdk();
        }
        return instance;
    }


    /**
     * Runs handleIntent(null) first, which does its own prepareState, resumeState and appends, and
     * then three more appends. Each guarded block replaces gameId with gameId + sdkKey, and a null
     * sdkKey is appended as the text "null". For example, gameId "g" with sdkKey "k" and channelId
     * set becomes "gkkk" after these three blocks. The savedInstanceState argument is not read.
     */
    public void initGameSession(Bundle savedInstanceState) {
        this.handleIntent(null);
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f2 = this.sdkKey != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        // The guard tests channelId, but the block appends sdkKey, the same as the blocks above.
        // The other lifecycle methods repeat this pattern.
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
    }
    /**
     * Every call forwards to GameSdk5 before anything else, so each caller here, including the
     * message handler, re-runs that init. gameId gets its default only while it is still null, so
     * an id already grown by appends is kept.
     */
    public void initSdk() {
        GameSdk5.getInstance().initSdk();

        boolean f1 = this.gameId == null;
        if (f1) {
            this.gameId = new String("a1000124");
        }


    }


    /**
     * initSdk comes first so gameId is non-null before any append. registerNativeCallbacks
     * dereferences player, so player must already be assigned.
     */
    protected void onGameCreate(Bundle savedInstanceState) {
        this.initSdk();

        this.registerNativeCallbacks();
        this.logLoginSuccess();
        return;
    }



    private void logLoginSuccess() {
        Log.i("a1000123", "login onSuccess ");
        String ivAuth = "";
        Log.i("a1000123", "");


        TextUtils.isEmpty(ivAuth);

        return;
    }


    /**
     * Masks each byte to 0..255 and pads single digits to two. For example, byte -1 gives 255,
     * which becomes "ff" and then "FF", and 0x0A becomes "0a" and then "0A". The output length is
     * twice the input length.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1)
                builder.append("0");
            builder.append(hex);
        }
        // A fixed locale makes the upper-casing independent of the device's default locale.
        return builder.toString().toUpperCase(Locale.CHINA);
    }
    public static void logEvent(String name) {

        HashMap<String, String> val = new HashMap<String, String>();
        val.put("ss", "1");
    }


    private void registerNativeCallbacks() {
        String name = "sendToNative";
        INativePlayer.INativeInterface callback = new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("a1000123", "Get message: " + message);
                // Replies with "userid" directly followed by the device key, then a separate "ppp"
                // message, in that order. buildDeviceKey receives a null context here.
                if (message.equals("userid")) {
                    String deviceKey = GameAdManager8.this.buildDeviceKey(null);
                    GameAdManager8.this.player.callExternalInterface("sendToJS", "userid" + deviceKey);
                    GameAdManager8.this.player.callExternalInterface("sendToJS", "ppp");

                    return;
                }
                // The rewardAd and a1148 matches, plus showFullVideo, both banner opens,
                // closeBanner, openInterAd and showFullVideo2, all fall through to the single
                // initSdk call at the end.
                if (message.indexOf("rewardAd") != -1) {
                    message.replace("rewardAd", "");
                } else if (message.indexOf("a1148") != -1) {
                    message.replace("a1148", "");
                } else if (!message.equals("showFullVideo")) {
                    // Custom ad open and close return without any call.
                    if (message.equals("openCustomAd") || message.equals("closeCustomAd")) {
                        return;
                    }
                    if (message.indexOf("openBanner2") != -1) {
                        message.replace("openBanner2", "");
                    } else if (message.indexOf("openBanner") != -1) {
                        message.replace("openBanner", "");
                    } else if (!message.equals("closeBanner") && !message.equals("openInterAd")) {
                        // openInterAd2 is checked after openInterAd has already been excluded, and
                        // only this message reaches the onInterAdShown hook.
                        if (message.equals("openInterAd2")) {
                            GameAdManager8.onInterAdShown();
                            return;
                        }
                        if (!message.equals("showFullVideo2")) {
                            // rewardLoad calls initSdk twice here and once more at the shared
                            // tail, three times in all.
                            if (!message.equals("rewardLoad")) {
                                // Any message containing "copy" that reaches this point returns
                                // with no further action.
                                if (message.indexOf("copy") != -1) {
                                    message.replace("copy", "");
                                    return;
                                }
                                String logMessage;
                                // moreBtn and privacy only log a fixed string at error level and
                                // return.
                                if (message.equals("moreBtn")) {
                                    logMessage = "--oq3ccq25123";
                                } else if (message.equals("privacy")) {
                                    logMessage = "--showClDialog";
                                } else {
                                    // Malformed JSON after the "setGameInfo:" prefix is caught and
                                    // printed. Every message reaching this branch, whether or not
                                    // it matches, returns here.
                                    if (message.indexOf("setGameInfo:") != -1) {
                                        try {
                                            String replace = message.replace("setGameInfo:", "");
                                            new JSONObject(replace);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return;
                                }
                                Log.e("a1000123", logMessage);
                                return;
                            }
                            GameAdManager8.instance.initSdk();
                            GameAdManager8.instance.initSdk();
                        }
                    }
                }
                // Shared tail for the fall-through cases listed above.
                GameAdManager8.instance.initSdk();
            }
        };
        this.player.setExternalInterface(name, callback);
        this.player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {}
        });
        this.player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a1000123", "Get @onError: " + message);
            }
        });
        this.player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("a1000123", "Get @onJSError: " + message);
            }
        });
    }




    /**
     * Performs the same three sdkKey appends as initGameSession, but without running handleIntent
     * first.
     */
    protected void onGameStart() {
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f2 = this.sdkKey != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }


    }
    /**
     * Order matters: onGameDestroy appends first, then appendGameInfo, then two more appends here.
     * This method has no sdkKey-guarded block, so only a gameId or channelId check leads to an
     * append.
     */
    protected void onGameStop() {
        GameAdManager8.createEmptyMap(null, 1);


        this.onGameDestroy();
        this.appendGameInfo();
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }

    }

    /**
     * After the three sdkKey appends, appends appVersion, gameName, gameChannel and userTag. Each
     * of these is guarded by its own field, so a null value there is skipped rather than appended
     * as "null". extraInfo is not used here.
     */
    protected void onGameDestroy() {
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f2 = this.sdkKey != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }


        boolean f5 = this.appVersion != null;
        if (f5) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.appVersion;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f6 = this.gameName != null;
        if (f6) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.gameName;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f7 = this.gameChannel != null;
        if (f7) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.gameChannel;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }

        boolean f9 = this.userTag != null;
        if (f9) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.userTag;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }

    }

    /**
     * Same as onGameDestroy, with extraInfo added between gameChannel and userTag.
     */
    protected void appendGameInfo() {
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f2 = this.sdkKey != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f5 = this.appVersion != null;
        if (f5) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.appVersion;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f6 = this.gameName != null;
        if (f6) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.gameName;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f7 = this.gameChannel != null;
        if (f7) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.gameChannel;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f8 = this.extraInfo != null;
        if (f8) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.extraInfo;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f9 = this.userTag != null;
        if (f9) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.userTag;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
    }

    /**
     * Runs the whole initGameSession chain, then three more appends. The newConfig argument is not
     * read.
     */
    public void onConfigChanged(Configuration newConfig) {
        this.initGameSession(null);
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f2 = this.sdkKey != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }

    }

    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }


    /**
     * Runs prepareState, then resumeState, then its own three blocks; the intent is not read. With
     * gameId, sdkKey and channelId all non-null, this makes nine sdkKey appends, and
     * initGameSession adds three more, for twelve.
     */
    protected void handleIntent(Intent intent) {
        this.prepareState();
        this.resumeState();
        boolean f2 = this.gameId != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.sdkKey != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f4 = this.channelId != null;
        if (f4) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
    }


    protected void onResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * The body is identical to resumeState. Each call appends sdkKey up to three times.
     */
    protected void prepareState() {
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f2 = this.sdkKey != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
    }


    protected void resumeState() {
        boolean f1 = this.gameId != null;
        if (f1) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f2 = this.sdkKey != null;
        if (f2) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
        boolean f3 = this.channelId != null;
        if (f3) {

            StringBuilder sb1 = new StringBuilder();
            String currentId = this.gameId;
            StringBuilder sb2 = sb1.append(currentId);
            String suffix = this.sdkKey;
            StringBuilder res1 = sb2.append(suffix);
            this.gameId = res1.toString();
        }
    }





    /**
     * A null context or any other exception results in "". Settings.Secure.getString can also
     * return null, which buildDeviceKey handles.
     */
    private String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a digit string from a fixed prefix plus one digit per build property, then forms a
     * UUID from hashes. Any exception, such as a null property, results in "".
     */
    private String getDeviceUuid() {
        try {

            StringBuilder sb1 = new StringBuilder();
            sb1.append("3883756");
            // Each digit is a length mod 10. For example, a 6-character brand gives "6" and a
            // 12-character one gives "2". Hardware is added three times and model twice.
            sb1.append(Build.BOARD.length() % 10);
            sb1.append(Build.BRAND.length() % 10);
            sb1.append(Build.DEVICE.length() % 10);
            String hardware = Build.HARDWARE;
            sb1.append(hardware.length() % 10);
            sb1.append(hardware.length() % 10);
            sb1.append(hardware.length() % 10);
            sb1.append(Build.ID.length() % 10);
            String model = Build.MODEL;
            sb1.append(model.length() % 10);
            sb1.append(model.length() % 10);
            sb1.append(Build.PRODUCT.length() % 10);
            String serial = Build.SERIAL;
            sb1.append(serial.length() % 10);
            String seed = sb1.toString();
            // The seed hash becomes the high 64 bits and the serial hash the low 64 bits, each int
            // sign-extended to long. The text form is 36 characters with dashes, which become 32
            // after the caller removes the dashes.
            UUID deviceUuid = new UUID(seed.hashCode(), serial.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }



    /**
     * Joins the non-empty parts in a fixed order: phone state, Android id, serial, UUID. Each part
     * except the UUID is followed by "|". The joined string is hashed with SHA-1 and returned as
     * uppercase hex. For example, empty phone state and id, serial "abc" and uuid "u" hash
     * "abc|u". The result is "" when nothing is collected or hashing yields no bytes.
     */
    public String buildDeviceKey(Context context) {
        StringBuilder builder = new StringBuilder();
        String phoneState = getPhoneState(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getDeviceUuid().replace("-", "");
        if ((phoneState != null) && (phoneState.length() > 0)) {
            builder.append(phoneState);
            builder.append("|");
        }
        if ((androidId != null) && (androidId.length() > 0)) {
            builder.append(androidId);
            builder.append("|");
        }
        if ((serial != null) && (serial.length() > 0)) {
            builder.append(serial);
            builder.append("|");
        }
        if ((uuid != null) && (uuid.length() > 0))
            builder.append(uuid);
        if (builder.length() > 0) {
            try {
                // SHA-1 gives 20 bytes, so a successful key is 40 hex characters. If sha1 fails,
                // it returns an empty array, which becomes "" and falls through to the final
                // return.
                String deviceId = bytesToHex(sha1(builder.toString()));
                if ((deviceId != null) && (deviceId.length() > 0))
                    return deviceId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Fills eight role fields with empty strings, then goes through logDefaultEvent to
     * logEvent("").
     */
    public static void buildRoleInfoMap() {
        Map<String, String> val = new HashMap<String, String>();

        val.put("roleId", "");
        val.put("roleName", "");
        val.put("roleLevel", "");
        val.put("areaId", "");
        val.put("areaName", "");
        val.put("chapter", "");
        val.put("combatValue", "");
        val.put("pointValue", "");

        GameAdManager8.logDefaultEvent(null);
    }
    public static void createEmptyMap(String proId, int styleId) {
        HashMap<String, String> val = new HashMap<String, String>();
    }

    /**
     * Produces 17 date-time digits followed by a 5-digit zero-padded random part, 22 characters in
     * all, using the default locale.
     */
    public static String generateUniqueId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        // nextInt() % 100000 lies in -99999..99999, and abs maps it to 0..99999. For example, -42
        // becomes 42, which is formatted as "00042".
        int randomPart = Math.abs(random.nextInt() % 100000);
        String uniqueId = String.format("%s%05d", format.format(new Date()), randomPart);
        // These calls are side effects only. The version code is discarded, and they do not affect
        // the returned id.
        GameAdManager8.reportRoleInfo();
        GameAdManager8.getVersionCode();
        return uniqueId;
    }

    /**
     * Returns 564 + 2 = 566.
     */
    public static int getVersionCode() {

        int a=564;
        int b=2;
        return a+b;
    }

    /**
     * Returns "" on every path: when the permission check passes, when any exception occurs, and
     * otherwise. So buildDeviceKey never uses a phone-state part.
     */
    private String getPhoneState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * The argument is ignored, and logEvent always receives "".
     */
    public static void logDefaultEvent(String event) {
        logEvent("");
    }
    private String getSerial() {
        try {
            String serial = Build.SERIAL;
            return serial;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static void logFeedAdShown() {
        Log.i("a1000123", "展示feed广告---->");
    }

    /**
     * Runs the role-field build and the version lookup, and discards the version lookup's result.
     */
    public static void reportRoleInfo() {
        GameAdManager8.buildRoleInfoMap();
        GameAdManager8.getSdkVersion();

    }
    /**
     * Runs the full close chain first, logs the feed message only when ignoreFrequency is true,
     * then calls GameSdk5.onRewardReady. forceRefresh is not read.
     */
    public static void showAdsFlow(boolean ignoreFrequency, boolean forceRefresh) {
        GameAdManager8.closeAdsFlow(ignoreFrequency);
        if (ignoreFrequency) {

            GameAdManager8.logFeedAdShown();
        }
        GameSdk5.getInstance();


        GameSdk5.onRewardReady();
    }


    /**
     * ignoreFrequency is not read. The whole requestAdClose chain finishes before this method's
     * own updateAdFlag(true).
     */
    public static void closeAdsFlow(boolean ignoreFrequency) {
        GameAdManager8.requestAdClose();

        GameSdk5.getInstance();



        GameSdk5.updateAdFlag(true);

    }



    public static void onInterstitialReady() {
        // 此处可以写外接事件


    }
    public static void onVideoReady() {

        // 此处可以写外接事件

    }
    public static void onAdStateChanged(boolean enabled) {

                // 此处可以写外接事件

    }
    public static void onInterAdShown() {


        // 此处可以写外接事件
    }
    public static void onAdEvent(String event) {

    }
    /**
     * Forwards to refreshAds, which does not read the flag.
     */
    public static void reloadAds(boolean checkFrequency) {
        GameAdManager8.refreshAds(checkFrequency);
    }
    /**
     * Entry point of the close chain: Throttled, AndLoad, Default, ByReward, then
     * refreshAdsAfterClose.
     */
    public static void requestAdClose() {
        GameAdManager8.requestAdCloseInternal();
    }
    public static void requestAdCloseInternal() {
        GameAdManager8.notifyAdCloseThrottled();
    }
    /**
     * On the very first close, last is 0, so only the time is stored. notifyAdCloseAndLoad then
     * sees a gap of about 0 ms and sends "adClose". A second close within 3 seconds sends
     * "adClose" here and again in notifyAdCloseAndLoad.
     */
    public static void notifyAdCloseThrottled() {
        long now = System.currentTimeMillis();
        long last = GameAdManager8.lastCloseTime;
        // Outside the 3 second window only the timestamp is updated
        if (0L == last || now - last > 3000L) {
            GameAdManager8.lastCloseTime = now;
        } else {
            GameAdManager8.instance.player.callExternalInterface("sendToJS", "adClose");
        }
        GameAdManager8.notifyAdCloseAndLoad();
    }

    /**
     * Uses the same window and timestamp as notifyAdCloseThrottled, then sets the GameSdk5 flag
     * and continues to notifyAdCloseDefault.
     */
    public static void notifyAdCloseAndLoad() {
        long now = System.currentTimeMillis();
        long last = GameAdManager8.lastCloseTime;
        if (0L == last || now - last > 3000L) {
            GameAdManager8.lastCloseTime = now;
        } else {
            GameAdManager8.instance.player.callExternalInterface("sendToJS", "adClose");
        }
        GameSdk5.getInstance();
        GameSdk5.updateAdFlag(true);
        GameAdManager8.notifyAdCloseDefault();
    }

    /**
     * Runs the reward-window check and the refresh before setting the flag once more.
     */
    public static void notifyAdCloseDefault() {
        GameAdManager8.notifyAdCloseByReward(null);
        GameSdk5.getInstance();


        GameSdk5.updateAdFlag(true);

    }
    /**
     * Uses lastRewardTime, so its first call only stores the time. A repeat call within 3 seconds
     * sends "adClose" through instance.player. Either way, it continues to the refresh.
     */
    public static void notifyAdCloseByReward(String message) {
        long now = System.currentTimeMillis();
        long last = GameAdManager8.lastRewardTime;
        if (0L == last || now - last > 3000L) {
            GameAdManager8.lastRewardTime = now;
        } else {
            GameAdManager8.instance.player.callExternalInterface("sendToJS", "adClose");
        }
        GameAdManager8.refreshAdsAfterClose();
    }


    /**
     * Reaches the onAdEvent, onAdStateChanged, onVideoReady and onInterAdShown hooks, which all
     * have empty bodies here.
     */
    public static void refreshAdsAfterClose() {
        GameAdManager8.onAdEvent(null);
        GameAdManager8.showAdIfReady(true, true);
        GameAdManager8.onInterAdShown();
    }
    /**
     * Hashes the UTF-8 bytes, so the same text gives the same digest whatever the default charset
     * is. Any exception returns a zero-length array rather than null.
     */
    private byte[] sha1(String content)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            return bytes;
        }
        catch (Exception e)
        {
            byte[] bytes = "".getBytes();
            return bytes;
        }
    }

    /**
     * Returns "" when context is null, when key is empty, or when any exception occurs. Otherwise
     * it returns the meta-data value as text, or defaultValue when the value is missing. The flag
     * passed as 0x80 is PackageManager.GET_META_DATA, which makes metaData available.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0x80);
                if (appInfo != null) {
                    Object value = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
                    // A non-string value is converted with valueOf, so an integer 5 becomes "5".
                    // An empty string counts as missing and keeps defaultValue.
                    if (value != null && (!(value instanceof String) || !((String) value).isEmpty())) {
                        defaultValue = String.valueOf(value);
                    }
                } else {
                    defaultValue = "";
                }
                // result is assigned only inside the try, so an exception leaves it as "" and
                // defaultValue is not used.
                result = defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void onAdReady() {
    }
}
